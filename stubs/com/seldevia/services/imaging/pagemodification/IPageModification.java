// Stand-in for the imaging services library: changes the pages of imaging documents (a module of the imaging server).
package com.seldevia.services.imaging.pagemodification;

import com.seldevia.fc.client.IDfModule;
import com.seldevia.fc.client.IDfSessionManager;

public interface IPageModification extends IDfModule
{
    boolean init(String repository, String networkLocation, IDfSessionManager sessionManager) throws PageModificationException;

    String mergeDocuments(String[] documentIds, String objectName, String folderPath, String versionLabel,
                          boolean moveMergedDocuments, boolean includeAnnotations, String rendition) throws PageModificationException;

    String deletePages(String documentId, int[] pageNumbers, CheckinDirections checkin, String rendition) throws PageModificationException;

    String extractPages(String documentId, int[] pageNumbers, boolean removePages, CheckinDirections checkin, String rendition,
                        boolean includeAnnotations, String objectName, String folderPath, String versionLabel) throws PageModificationException;

    String insertPages(String sourceDocumentId, String documentId, int fromPageNumber, CheckinDirections checkin, String rendition) throws PageModificationException;

    String reorderPages(String documentId, String pageOrder, CheckinDirections checkin, String rendition) throws PageModificationException;
}

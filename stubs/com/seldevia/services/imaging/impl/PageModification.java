// Stand-in for the imaging services library: the page modification module, work of the imaging server (not present).
package com.seldevia.services.imaging.impl;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.services.imaging.pagemodification.CheckinDirections;
import com.seldevia.services.imaging.pagemodification.IPageModification;
import com.seldevia.services.imaging.pagemodification.PageModificationException;
import com.seldevia.services.impl.AbstractService;

/**
 * Merging, splitting and reordering pages is done by the imaging server; without it every change reports so.
 */
public class PageModification extends AbstractService implements IPageModification
{
    private static final String NO_SERVER = "Changing pages needs the imaging server, which is not available";

    public boolean init(String repository, String networkLocation, IDfSessionManager sessionManager)
    {
        initService(sessionManager, repository);
        return true;
    }

    public String mergeDocuments(String[] documentIds, String objectName, String folderPath, String versionLabel,
                                 boolean moveMergedDocuments, boolean includeAnnotations, String rendition) throws PageModificationException
    {
        throw new PageModificationException(NO_SERVER);
    }

    public String deletePages(String documentId, int[] pageNumbers, CheckinDirections checkin, String rendition) throws PageModificationException
    {
        throw new PageModificationException(NO_SERVER);
    }

    public String extractPages(String documentId, int[] pageNumbers, boolean removePages, CheckinDirections checkin, String rendition,
                               boolean includeAnnotations, String objectName, String folderPath, String versionLabel) throws PageModificationException
    {
        throw new PageModificationException(NO_SERVER);
    }

    public String insertPages(String sourceDocumentId, String documentId, int fromPageNumber, CheckinDirections checkin, String rendition)
        throws PageModificationException
    {
        throw new PageModificationException(NO_SERVER);
    }

    public String reorderPages(String documentId, String pageOrder, CheckinDirections checkin, String rendition) throws PageModificationException
    {
        throw new PageModificationException(NO_SERVER);
    }
}

// Stand-in for the imaging services library: gives the pages of imaging documents.
package com.seldevia.services.imaging.pageaccess;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfService;

public interface IPageAccess extends IDfService
{
    boolean init(String repository, String networkLocation) throws PageAccessException;

    boolean isPageServingEnabled(String objectId) throws PageAccessException;

    int getPageCount(String objectId) throws PageAccessException;

    IDfEnumeration getImageFileUrlsEx(String objectId, String format, String pageModifier, boolean usePageServing) throws PageAccessException;
}

// Stand-in for the imaging services library: the pages of imaging documents (page serving is a server not present).
package com.seldevia.services.imaging.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.imaging.pageaccess.IPageAccess;
import com.seldevia.services.imaging.pageaccess.PageAccessException;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.impl.ListEnumeration;

import java.util.ArrayList;

/**
 * The page count is the document's. Page serving and content-server URLs need the imaging and content servers,
 * which the stand-in has not: page serving is off and no URL is handed out.
 */
public class PageAccess extends AbstractService implements IPageAccess
{
    public boolean init(String repository, String networkLocation)
    {
        setDocbase(repository);
        return true;
    }

    public boolean isPageServingEnabled(String objectId)
    {
        return false;
    }

    public int getPageCount(String objectId) throws PageAccessException
    {
        try
        {
            IDfSession session = session(new DfId(objectId));
            try
            {
                return ((IDfSysObject) session.getObject(new DfId(objectId))).getPageCount();
            }
            finally
            {
                release(session);
            }
        }
        catch (DfException e)
        {
            throw new PageAccessException(e.getMessage(), e);
        }
    }

    public IDfEnumeration getImageFileUrlsEx(String objectId, String format, String pageModifier, boolean usePageServing)
    {
        return new ListEnumeration(new ArrayList<Object>());
    }
}

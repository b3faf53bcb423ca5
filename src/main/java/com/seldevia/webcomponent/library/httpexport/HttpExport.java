/*
 * Prepares one repository object for content download. onInit checks that the object id passed in
 * loads and tests whether the object has content. If it does, onInit replaces the id with the one
 * found through its chronicle id, shows the "checkoutok" panel and stores that id in the HTTP
 * session under "docId". The page then reads getObjectId, getContentType and doDownload to decide
 * what to transfer. Each private check opens the object through the component's session and turns
 * a DfException into a fallback result instead of throwing.
 */
package com.seldevia.webcomponent.library.httpexport;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.httpcheckout.DocumentActionHelper;

public class HttpExport extends Component
{
    /**
     * Starts as the requested id and is overwritten in onInit with the resolved version id, so the
     * getters and isObjectContentless see the resolved one.
     */
    private String m_strObjectId = null;
    private boolean m_fDoDownload = true;
    private String m_strContentType = null;
    private static DocumentActionHelper s_helper = new DocumentActionHelper();

    public void onInit(ArgumentList arg)
    {
        super.onInit(arg);
        m_strObjectId = arg.get("objectId");
        m_strContentType = arg.get("contentType");
        // An id that fails to load skips every check below and returns straight to the caller.
        if (doesObjectExist(this, m_strObjectId))
        {
            // Test that the selected object does have some content
            // if it does not then signal that we should return to
            // the calling component without doing the content transfer
            if (!hasContent(this, m_strObjectId))
                m_fDoDownload = false;
            else
            {
                // Assume that we are attempting to export a document's
                // content
                // so get the current version of the object being displayed
                m_strObjectId = getCurrentVersion(this, m_strObjectId);
                m_fDoDownload = true;
                ((Panel) getControl(
                        "checkoutok",
                        (panelClass == null) ? (panelClass = loadClass("com.seldevia.web.form.control.Panel"))
                                : panelClass)).setVisible(true);
                // Stored after the version lookup, so the session holds the resolved id, not the
                // one from the arguments.
                getPageContext().getSession().putValue("docId", m_strObjectId);
            }
        }
        else
        {
            setComponentReturn();
        }
    }

    public void onClickExit(Link link, ArgumentList args)
    {
        setComponentReturn();
    }

    public String getObjectId()
    {
        return m_strObjectId;
    }

    public String getContentType()
    {
        return m_strContentType;
    }

    public boolean doDownload()
    {
        return m_fDoDownload;
    }

    private boolean doesObjectExist(Component component, String strObjectId)
    {
        boolean bResult = true;

        IDfSession dfSession = component.getDfSession();
        try
        {
            // Only the exception matters; the loaded object is discarded, so any id that getObject
            // accepts counts as existing.
            dfSession.getObject(new DfId(strObjectId));
        }
        catch (DfException e)
        {
            bResult = false;
        }

        return bResult;
    }

    private String getCurrentVersion(Component component, String strObjectId)
    {
        String strResult = strObjectId;

        IDfSession dfSession = component.getDfSession();
        try
        {
            IDfSysObject sysObj = (IDfSysObject) dfSession.getObject(new DfId(strObjectId));
            // Objects whose has-folder flag is set keep the given id, and only the others are
            // looked up again by chronicle id. Any DfException along the way also leaves the given
            // id as the result.
            if (!sysObj.getHasFolder())
            {
                // Document has been passed so find the current version
                IDfId chronId = sysObj.getChronicleId();
                sysObj = (IDfSysObject) dfSession.getObjectByQualification("dm_sysobject where i_chronicle_id='"
                        + chronId.toString() + "'");
                strResult = sysObj.getObjectId().toString();
            }
        }
        catch (DfException e)
        {
        }
        return strResult;
    }

    public boolean isObjectContentless()
    {
        return !hasContent(this, m_strObjectId);
    }

    private boolean hasContent(Component component, String strObjectId)
    {
        boolean bResult = false;

        IDfSession dfSession = component.getDfSession();
        try
        {
            IDfSysObject sysObj = (IDfSysObject) dfSession.getObject(new DfId(strObjectId));
            // Content is judged by page count alone, so zero pages or a failed load both give
            // false.
            int iPageCount = sysObj.getPageCount();
            if (iPageCount > 0)
                bResult = true;
        }
        catch (DfException e)
        {
            bResult = false;
        }

        return bResult;
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            // Missing classes surface as an Error rather than a checked exception, so callers need
            // no try block.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static Class panelClass;
}

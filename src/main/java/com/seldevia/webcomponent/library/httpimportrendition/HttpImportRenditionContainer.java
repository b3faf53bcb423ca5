/*
 * Attaches uploaded files as renditions of one repository object, gathering a file and a format
 * from each contained import component. onInit stores the target object id, which onOk reads
 * later. onOk opens a session from the HTTP-bound session manager and loads the object. It then
 * finds each component's uploaded file through the multipart request and adds it as a rendition.
 * It saves with saveLock when the object is checked out and with save otherwise.
 */
package com.seldevia.webcomponent.library.httpimportrendition;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.multipart.MultipartRequest;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.ComboContainer;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.importrendition.ImportRendition;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public class HttpImportRenditionContainer extends ComboContainer
{

    /**
     *  Initializes the component with the supplied argument list.  <P>
     *
     *  Stores the id of the object that the renditions are added to.
     */

    public void onInit(ArgumentList args)
    {
        // The superclass is initialised first so the container's state exists before the arguments
        // are read.
        super.onInit(args);
        String []strObjectIds = args.getValues("objectId");
        // Only the first objectId value is kept, so every rendition goes to that one object.
        m_strObjectId = strObjectIds[0];
    }



    public void onOk(Control button, ArgumentList args)
    {
        // The && means onCommitChanges runs only when canCommitChanges returns true, and the
        // import starts only if both succeed.
        if(canCommitChanges() && onCommitChanges())
        {
            ImportRendition component = (ImportRendition)getContainedComponent();
            IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
            IDfSession session = null;
            try
            {
                session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
                boolean bRenditionAdded = false;
                IDfId objectID = new DfId(m_strObjectId);
                IDfSysObject sysObj = (IDfSysObject)session.getObject(objectID);
                ArrayList components = getContainedComponents();
                for(int i = 0; i < components.size(); i++)
                {
                    // The loop index i is also the control index given to getControl below, so
                    // each component is matched to its browse control by position.
                    ImportRendition comp = (ImportRendition)components.get(i);
                    if(component instanceof ImportRendition)
                    {
                        String strFilename = comp.getFilePath();
                        HttpServletRequest request = (HttpServletRequest)getPageContext().getRequest();
                        MultipartRequest mp = (MultipartRequest)request.getAttribute("com.seldevia.web.env.multipartRequest");
                        Control c = component.getControl("fileBrowse", i);
                        String strId = c.getFocusId();
                        // With a focus id, the multipart request supplies the uploaded file's name
                        // on the server in place of the path the component reports.
                        if(strId != null)
                        {
                            strFilename = mp.getFilesystemName(strId);
                        }
                        // A component with no file stops the whole loop with a non-fatal error,
                        // and no component return is set.
                        if(strFilename == null)
                        {
                            setReturnError("MSG_NO_FILES_SELECTED", null, null);
                            WebComponentErrorService.getService().setNonFatalError(this, "MSG_NO_FILES_SELECTED", null);
                            return;
                        }
                        String strFormat = comp.getFormat();
                        // A null or empty format means no rendition is added for this component.
                        if(strFormat != null && strFormat.length() > 0)
                        {
                            sysObj.addRendition(strFilename, strFormat);
                            bRenditionAdded = true;
                        }
                        if(bRenditionAdded)
                        {
                            // saveLock is used on a checked-out object and plain save otherwise.
                            if(sysObj.isCheckedOut())
                                sysObj.saveLock();
                            else
                                sysObj.save();
                        }
                    }
                }

                if(bRenditionAdded)
                {
                    if(sysObj.isCheckedOut())
                        sysObj.saveLock();
                    else
                        sysObj.save();
                }
                // Reached only when no DfException was thrown above.
                setComponentReturn();
            }
            catch(DfException e)
            {
                setReturnError("MSG_ERROR_IMPORT", null, e);
                // A message starting with this error code gets its own message key, and any other
                // failure uses the generic import message.
                if(e.getMessage().startsWith("[DM_SYSOBJECT_E_RENDITION_FMT_SAMEAS]"))
                    WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_IMPORT_SAMEAS", e);
                else
                    WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_IMPORT", e);
            }
            finally
            {
                // The session is still null when getSession threw, so there is nothing to release.
                if(session != null)
                    sessionManager.release(session);
            }
        }
    }

    /**
     * Set once in onInit and read in onOk to build the DfId.
     */
    private String m_strObjectId = null;
    private static final String STR_FORMAT_ERROR = "[DM_SYSOBJECT_E_RENDITION_FMT_SAMEAS]";
}

/*
 * Creates a new document in the user's home cabinet and checks it out, then returns details of the
 * checked-out object. onInit starts the newdocument action with this component as its completion
 * listener. onComplete stores the new object id in m_strObjectId and starts checkout. The checkout
 * callback, onReturnFromCheckout, reads that shared id to report the client path, lock owner, type
 * and content type before the component returns.
 */
package com.seldevia.webcomponent.library.appintgnewfromtemplate;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.CallbackDoneListener;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.navigation.homecabinet.HomeCabinetService;

import java.util.HashMap;
import java.util.Map;

public class AppIntgNewFromTemplate extends Component
    implements IActionCompleteListener
{
	/**
	 * Id of the created document: set in onComplete, read by onReturnFromCheckout, and null until
	 * newdocument reports one.
	 */
	private String m_strObjectId;

    public AppIntgNewFromTemplate()
    {
        m_strObjectId = null;
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        String folderId = null;
        // The new document goes in the home cabinet folder when it resolves; otherwise no objectId
        // or type is added, and newdocument, which needs its folder, refuses to run.
        String folderPath = HomeCabinetService.getHomeCabinetPath();
        if(folderPath != null)
            folderId = FolderUtil.getFolderId(folderPath);
        if(folderId != null)
        {
            args.add("objectId", folderId);
            args.add("type", "dm_folder");
        }
        // editAfterCreate is false, so creation alone does not start editing; the checkout started
        // in onComplete follows instead.
        args.add("editAfterCreate", "false");
        ActionService.execute("newdocument", args, getContext(), this, this);
    }

    public void onComplete(String strAction, boolean bSuccess, Map actionResult)
    {
        if(bSuccess)
        {
            // A successful action other than newdocument is ignored, and the component stays open.
            if(strAction.equals("newdocument"))
            {
                m_strObjectId = (String)actionResult.get("newObjectId");
                // Without a new object id, checkout is skipped and the component returns with
                // success null. With one, checkout runs without launching a viewer and reports
                // back through onReturnFromCheckout instead of onComplete.
                if(m_strObjectId != null)
                {
                    ArgumentList settings = new ArgumentList();
        			settings.add("objectId",m_strObjectId);
					settings.add("launchViewer","false");					
                    ActionService.execute("checkout", settings, this.getContext(), this, new CallbackDoneListener(this, "onReturnFromCheckout"));
                } else
                {
                    setComponentReturn();
    				setReturnValue("success", null);
                }
            }
        } else
        {
            // Any failed action returns its exception entry and success false.
            setReturnValue("exception", actionResult.get("exception"));
            setReturnValue("success", "false");
            setComponentReturn();
        }
    }

    public void onReturnFromCheckout(String strAction, boolean bSuccess, Map actionResult)
    {
        // Checkout's own success flag is not read here. The object id is always returned, and each
        // later value is set only when it is present.
        setReturnValue("objectId", m_strObjectId);
        HashMap clientPaths = (HashMap)actionResult.get("newClientPaths");
        if(clientPaths != null)
        {
            // newClientPaths is looked up by the created document's id to get its file path.
            String content_path = (String)clientPaths.get(m_strObjectId);
            if(content_path != null)
                setReturnValue("filenamewithpath", content_path);
        }
        IDfSession session = getDfSession();
        try
        {
            // The object is fetched after the checkout action has run, so its lock owner is read
            // once checkout has finished.
            IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(m_strObjectId));
            if(sysObject != null)
            {
                String strLockOwner = sysObject.getLockOwner();
                if(strLockOwner != null)
                    setReturnValue("lockOwner", strLockOwner);
                String strType = sysObject.getTypeName();
                if(strType != null)
                    setReturnValue("objectType", strType);
                String strContentType = sysObject.getContentType();
                if(strContentType != null)
                    setReturnValue("contentType", strContentType);
            }
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException("Failed to get objectId: " + m_strObjectId, dfe);
        }
        setComponentReturn();
    }
}

/*
 * Lets the user pick a repository object through a nested locator and then downloads its content.
 * onInit opens the locator container with the caller's locator component, content type and folder
 * id, and names this component as the return listener. onReturn receives the choice, checks view
 * permission against the object's permit and either starts the download action or returns with an
 * error.
 */
package com.seldevia.webcomponent.library.appintginsert;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.webcomponent.library.appintgopenfrom.AppIntgOpen;
import com.seldevia.webcomponent.library.appintgopenfrom.AppIntgOpenFrom;

import java.util.Map;

public class AppIntgInsertObject extends AppIntgOpen implements IReturnListener
{
	

	public AppIntgInsertObject()
    {
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        ArgumentList aSettings = new ArgumentList();
        aSettings.add("component", args.get("locatorcomponent"));
        aSettings.add("contentType", args.get("contentType"));
        aSettings.add("folderId", args.get("folderId"));
        setComponentNested("appintginsertlocatorcontainer", aSettings, getContext(), this);
    }

    public void onReturn(Form callerForm, Map args)
    {
        m_strObjectId = AppIntgOpenFrom.getChosenObjectId(args);
        // A null or empty choice ends the component with success set to null rather than false.
        if(m_strObjectId == null || m_strObjectId.length() <= 0)
        {
            setComponentReturn();
            setReturnValue("success", null);
            return;
        }
        try
        {
            IDfSysObject sysObject = (IDfSysObject)ObjectCacheUtil.getObject(getDfSession(), m_strObjectId);
            ArgumentList settings = new ArgumentList();
            settings.add("objectId", m_strObjectId);
            // Without view access the component returns at once with success false and an error
            // message. With access, the download action is started and the component does not
            // return at this point.
            if(canView(settings, sysObject.getPermit()))
            {
                ActionService.execute("downloadcontent", settings, getContext(), this, this);
            } else
            {
                setReturnError("MSG_DO_NOT_HAVE_VIEW_PERMISSON", null, null);
                setReturnValue("success", "false");
                setComponentReturn();
            }
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException("Failed to get objectId: " + m_strObjectId, dfe);
        }
    }

    /**
     * Argument and component names used when nesting the locator.
     */
    public static final String COMPONENT = "component";
    public static final String LOCATORCOMPONENT = "locatorcomponent";
    public static final String APPINTGINSERTLOCATOR = "appintginsertlocatorcontainer";
  
}

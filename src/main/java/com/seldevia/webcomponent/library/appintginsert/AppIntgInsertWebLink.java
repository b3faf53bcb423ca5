/*
 * Lets the user pick an object through a nested locator and returns a full web link to it along
 * with its object name. onInit opens the locator container. onReturn reads the link style from the
 * application configuration, loads the chosen object's name and builds either a folder-path link
 * or a DRL link. Either link is passed through makeFullUrl with the current request before it is
 * returned.
 */
package com.seldevia.webcomponent.library.appintginsert;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.drl.DRLComponent;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.appintgopenfrom.AppIntgOpenFrom;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class AppIntgInsertWebLink extends Component
    implements IReturnListener
{

    public AppIntgInsertWebLink()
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
        // The link style defaults to drl when the configuration has no insert_link element; any
        // configured value other than virtual_link, in any letter case, also yields a DRL.
        String strType = "drl";
        IConfigElement elem = ConfigService.getConfigLookup().lookupElement("application.appintg_link.insert_link", new Context());
        if(elem != null)
            strType = elem.getValue();
        String strObjectId = AppIntgOpenFrom.getChosenObjectId(args);
        // A null or empty choice ends the component with success null and sets no ObjectName or
        // WebLink values.
        if(strObjectId == null || strObjectId.length() <= 0)
        {
            setComponentReturn();
            setReturnValue("success", null);
            return;
        }
        String objectName;
        try
        {
            IDfSysObject object = (IDfSysObject)ObjectCacheUtil.getObject(getDfSession(), strObjectId);
            objectName = object.getObjectName();
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException("Failed to get object name for: " + strObjectId, dfe);
        }
        // ObjectName is set before the link is built, so it is present for both link styles.
        setReturnValue("ObjectName", objectName);
        HttpServletRequest request = (HttpServletRequest)getPageContext().getRequest();
        if(strType.equalsIgnoreCase("virtual_link"))
        {
            // The folder-path link is the base URL, a slash, the current docbase, a colon, the
            // object's primary folder path, a slash and the object name; for docbase D, folder
            // path P and name N that is base + "/D:" + P + "/N". The initial capacity of 20 only
            // sizes the buffer and does not limit the link's length.
            StringBuffer url = new StringBuffer(20);
            url.append(getBaseUrl());
            url.append("/");
            url.append(SessionManagerHttpBinding.getCurrentDocbase());
            url.append(":");
            url.append(FolderUtil.getPrimaryFolderPath(strObjectId));
            url.append("/");
            url.append(objectName);
            String finalUrl = makeFullUrl(request, url.toString());
            setReturnValue("WebLink", finalUrl);
        } else
        {
            // The DRL is built from the object id alone, with both optional arguments null.
            String str = DRLComponent.constructDRL(strObjectId, null, null, this);
            String finalUrl = makeFullUrl(request, str);
            setReturnValue("WebLink", finalUrl);
        }
        setComponentReturn();
    }

    /**
     * Names of arguments, return values and the configuration path used above.
     */
    public static final String APPINTGINSERTLOCATOR = "appintginsertlocatorcontainer";
    public static final String COMPONENT = "component";
	public static final String CONTENTTYPE = "contentType";
    public static final String OBJECTID = "objectId";
	public static final String FOLDERID = "folderId";
	public static final String OBJECT_NAME = "ObjectName";
    public static final String LOCATORCOMPONENT = "locatorcomponent";
    public static final String DRL = "drl";
    public static final String WEB_LINK = "WebLink";
    public static final String VIRTUAL_LINK = "virtual_link";
    public static final String INSERT_LINK_CONFIG_PATH = "application.appintg_link.insert_link";
}

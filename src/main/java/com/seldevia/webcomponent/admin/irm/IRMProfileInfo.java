/*
 * Edit form for a rights-management profile. onInit finds the profile in session state under the
 * objectId argument, or else takes it from the enclosing typed-object container. It wraps the
 * profile in an adapter bound to the profileobject control and fills the name, the permission-set
 * label and the server drop-down. An ACL chosen in the nested locator is kept only as an id until
 * onCommitChanges, which applies it together with the selected server and then saves the bound
 * object. getString and stringExists supply MSG_OBJECT from the profile's name.
 */
package com.seldevia.webcomponent.admin.irm;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.irm.IIRMProfile;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.control.docbase.IObjectAdapter;
import com.seldevia.webcomponent.admin.container.ITypedObjectContainer;
import com.seldevia.webcomponent.admin.docbase.ObjectAdapter;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Map;

public class IRMProfileInfo extends Component
{

    private IIRMProfile m_objProfile;
    private IObjectAdapter m_objAptProfile;
    /**
     * Id of the ACL picked in the locator. It stays null until a selection returns, and commit
     * sets the ACL only when the id is non-empty.
     */
    private String m_strAclId;
    public static final String PROFILE_DOCBASE_OBJECT = "profileobject";
    public static final String PROFILE_NAME = "profilename";
    public static final String SERVER_NAME_LIST = "servernamelist";
    public static final String DISABLE_OLD_VERSIONS = "disableoldversions";
    public static final String REPLACE_CONTENT = "replacecontent";
    public static final String PROTECT_IMMEDIATELY = "protectimmediately";
    public static final String PERMISSION_SET = "permissionset";
    public static final String m_srvListQuery = "select r_object_id,object_name FROM irm_server order by object_name";

    public IRMProfileInfo()
    {
        m_strAclId = null;
        m_objProfile = null;
        m_objAptProfile = null;
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        String strObjId = args.get("objectId");
        try
        {
            // Session state is checked first under the objectId argument. When it holds nothing,
            // the profile comes from the container, which must implement ITypedObjectContainer for
            // the cast to succeed.
            m_objProfile = (IIRMProfile)SessionState.getAttribute(strObjId);
            if(m_objProfile == null)
            {
                ITypedObjectContainer container = (ITypedObjectContainer)getContainer();
                m_objProfile = (IIRMProfile)container.getDfTypedObject();
            }
            m_objAptProfile = new ObjectAdapter(m_objProfile);
            DocbaseObject docObject = (DocbaseObject)getControl("profileobject", DocbaseObject.class);
            docObject.setObjectAdapter(m_objAptProfile);
            // The context's objectId is replaced with the profile's real id, for example instead
            // of the argument value newobject.
            getContext().set("objectId", m_objProfile.getObjectId().toString());
            if(!strObjId.equals("newobject"))
            {
                DocbaseAttributeValue nameValue = (DocbaseAttributeValue)getControl("profilename", DocbaseAttributeValue.class);
                nameValue.setValue(m_objProfile.getObjectName());
                initACLLabel(m_objProfile.getACLName());
            }
            // Runs for new profiles too, so the drop-down always gets its query. Only existing
            // profiles get a preselected server.
            initServerName(strObjId);
        }
        catch(DfException e)
        {
            setReturnError("MSG_ERROR", null, e);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
        }
    }

    public boolean onCommitChanges()
    {
        boolean ret = true;
        super.onCommitChanges();
        try
        {
            // A validation failure returns before anything is written to the profile.
            validate();
            if(!getIsValid())
                return false;
            DataDropDownList serverList = (DataDropDownList)getControl("servernamelist", DataDropDownList.class);
            // The drop-down value is the selected server's r_object_id, taken from the list query.
            m_objProfile.setServer(new DfId(serverList.getValue()));
            if(m_strAclId != null && m_strAclId.length() > 0)
            {
                // The ACL is fetched by id through the current session and is assigned only when
                // one was picked. Otherwise the profile keeps its current ACL.
                IDfACL acldocObj = (IDfACL)getDfSession().getObject(new DfId(m_strAclId));
                m_objProfile.setACL(acldocObj);
            }
            DocbaseObject profObject = (DocbaseObject)getControl("profileobject");
            // Saving the bound control writes the profile, including the server and ACL set just
            // above.
            profObject.save();
            MessageService.addMessage(this, "MSG_PROFILE_SAVE_SUCCESS");
        }
        catch(DfException e)
        {
            setReturnError("MSG_ERROR", null, e);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
        }
        return ret;
    }

    private void initServerName(String strObjId)
    {
        DataDropDownList serverList = (DataDropDownList)getControl("servernamelist", DataDropDownList.class);
        try
        {
            serverList.getDataProvider().setDfSession(getDfSession());
            serverList.getDataProvider().setQuery("select r_object_id,object_name FROM irm_server order by object_name");
            if(!strObjId.equals("newobject"))
                serverList.setValue(m_objProfile.getServer().getObjectId().toString());
        }
        catch(Exception exp)
        {
            // Any exception, not only DfException, is reported as a non-fatal error, so init
            // carries on without a preselection.
            setReturnError("MSG_ERROR", null, exp);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", exp);
        }
    }

    public void onChangeACL(Link control, ArgumentList args)
    {
        // Opens the ACL locator nested in its container as a flat list. The listener below
        // receives the selection when the locator closes.
        ArgumentList nestedArgs = new ArgumentList();
        nestedArgs.add("component", "aclobjectlocator");
        nestedArgs.add("flatlist", "true");
        IReturnListener listener = new IReturnListener() {

            public void onReturn(Form source, Map returnArgs)
            {
                if(returnArgs != null)
                {
                    LocatorItemResultSet results = (LocatorItemResultSet)returnArgs.get("_locator_sel");
                    // Only the first selected row is used. Its id is stored for commit and its
                    // name is shown in the label at once, while the profile itself stays unchanged
                    // until commit.
                    if(results != null && results.first())
                    {
                        m_strAclId = (String)results.getObject("r_object_id");
                        String aclName = (String)results.getObject("object_name");
                        if(aclName != null && aclName.length() > 0)
                            initACLLabel(aclName);
                    }
                }
            }

        }
;
        setComponentNested("aclobjectlocatorcontainer", nestedArgs, getContext(), listener);
    }

    private void initACLLabel(String aclName)
    {
        Label objectACLLabel = (Label)getControl("permissionset", Label.class);
        objectACLLabel.setLabel(aclName);
    }

    // MSG_OBJECT resolves to the edited profile's name when one is available
    public String getString(String strName)
    {
        String text = null;
        // The id is read from the top-level container's contained-component args, and the profile
        // is looked up the same way as in onInit.
        if(strName.equals("MSG_OBJECT"))
        {
            String strObjectName = null;
            Form form = getTopForm();
            if(form instanceof Container)
            {
                Container myContainer = (Container)form;
                ArgumentList containedArgs = myContainer.getContainedComponentArgs();
                String strObjId = containedArgs.get("objectId");
                // Missing, empty or newobject ids skip the lookup, and the method falls back to
                // the resource string.
                if(strObjId != null && !strObjId.equals("") && !strObjId.equals("newobject"))
                    try
                    {
                        IIRMProfile profObject = (IIRMProfile)SessionState.getAttribute(strObjId);
                        if(profObject == null)
                        {
                            ITypedObjectContainer container = (ITypedObjectContainer)form;
                            profObject = (IIRMProfile)container.getDfTypedObject();
                        }
                        if(profObject != null)
                            strObjectName = profObject.getObjectName();
                    }
                    catch(DfException e)
                    {
                        // Rethrown unchecked, because getString declares no checked exceptions.
                        throw new RuntimeException(e);
                    }
            }
            if(strObjectName != null && strObjectName.length() > 0)
                text = strObjectName;
        }
        // Example: an existing profile named Finance makes MSG_OBJECT return Finance. A new
        // profile or an empty name returns the MSG_OBJECT resource text.
        if(text == null || text.length() == 0)
            text = super.getString(strName);
        return text;
    }

    public boolean stringExists(String strName)
    {
        // Reports MSG_OBJECT as present so that callers reach the getString override.
        if(strName.equals("MSG_OBJECT"))
            return true;
        else
            return super.stringExists(strName);
    }
}

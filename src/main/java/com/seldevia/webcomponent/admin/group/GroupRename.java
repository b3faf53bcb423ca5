/*
 * Component for renaming a group or role. onInit stores the objectId argument, loads the group
 * through the session and shows its current name. onCommitChanges reads the new name and three
 * radio choices and passes them to the group's renameGroup call. doneGroupBrowse fills the
 * new-name field from a locator selection. getString chooses the role or group resource bundle on
 * each call, by the class of the object named in the top container's arguments.
 */
package com.seldevia.webcomponent.admin.group;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Container;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.Map;

public class GroupRename extends GroupComponent
{
    /**
     * Id string from the init arguments; getGroupObject turns it into a repository object again on
     * each call.
     */
    private String m_strObjectId;
    /**
     * Bundle reused across getString calls; it is replaced whenever the top form is a Container.
     */
    private NlsResourceClass m_nls;
    public static final String GROUP_NAME = "groupname";
    public static final String GROUP_RENAME_TEXTBOX = "grouprenametextbox";
    public static final String RENAME_AS_SCHEDULED = "renameasscheduled";
    public static final String RENAME_NOW = "renamenow";
    public static final String CHECKEDOUT_OBJECTS_UNLOCK = "checkedoutobjectsunlock";
    public static final String CHECKEDOUT_OBJECTS_IGNORE = "checkedoutobjectsignore";
    public static final String SAVE_CHANGES_AND_REPORT = "savechanges";
    public static final String ONLY_REPORT = "onlyreport";

    public GroupRename()
    {
        m_strObjectId = null;
        m_nls = null;
    }

    public void onInit(ArgumentList argList)
    {
        // super.onInit runs first so that the controls and the session exist before the group is
        // fetched and its name is put in the label.
        super.onInit(argList);
        m_strObjectId = argList.get("objectId");
        try
        {
            IDfGroup group = getGroupObject();
            String groupName = group.getGroupName();
            Label grpNameControl = (Label)getControl("groupname", Label.class);
            grpNameControl.setLabel(groupName);
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    public boolean onCommitChanges()
    {
        // validate() must run before getIsValid() so that the flag reflects the current control
        // values; an invalid form returns false and nothing is renamed.
        validate();
        if(getIsValid())
        {
            try
            {
                Text renameGroupName = (Text)getControl("grouprenametextbox");
                String strNewGroupName = renameGroupName.getValue();
                // Only the renamenow, checkedoutobjectsunlock and onlyreport radios are read, and
                // each one's selected state is passed as a boolean, so the other option constants
                // declared above are not consulted here.
                Radio renameRadio = (Radio)getControl("renamenow");
                boolean renameNow = renameRadio.getValue();
                Radio unlockRadio = (Radio)getControl("checkedoutobjectsunlock");
                boolean unlockCheckedOutObjs = unlockRadio.getValue();
                Radio reportRadio = (Radio)getControl("onlyreport");
                boolean reportOnly = reportRadio.getValue();
                IDfGroup group = getGroupObject();
                group.renameGroup(strNewGroupName, renameNow, unlockCheckedOutObjs, reportOnly);
            }
            catch(DfException e)
            {
                // A repository failure is recorded both as the return error and as a non-fatal
                // message, and the method still returns true.
                setReturnError("MSG_ERROR_RENAME_GROUP", null, e);
                ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_RENAME_GROUP", e);
            }
            return true;
        } else
        {
            return false;
        }
    }

    public void doneGroupBrowse(String command, boolean success, Map params)
    {
        String strObjName = null;
        // Only the "groupbrowse" callback is handled, and its selection is read from the
        // _locator_sel entry of params.
        if(command.equals("groupbrowse"))
        {
            Text control = (Text)getControl("grouprenametextbox", Text.class);
            LocatorItemResultSet locset = (LocatorItemResultSet)params.get("_locator_sel");
            if(locset != null)
            {
                // Only the first selected row is used; a null selection or an empty object_name
                // leaves the text box unchanged.
                if(locset.next())
                    strObjName = locset.getObject("object_name").toString();
                if(strObjName != null && !strObjName.equals(""))
                    control.setValue(strObjName);
            }
        }
    }

    private IDfGroup getGroupObject()
        throws DfException
    {
        IDfGroup group = null;
        // Returns null without any session lookup when the id is null or empty.
        if(m_strObjectId != null && m_strObjectId.length() > 0)
        {
            IDfId idGroup = new DfId(m_strObjectId);
            group = (IDfGroup)getDfSession().getObject(idGroup);
        }
        return group;
    }

    /**
     * On every call, picks the role or group rename bundle by the class of the contained
     * component's objectId. Only MSG_OBJECT goes to the superclass. When the top form is not a
     * Container, m_nls keeps whatever bundle an earlier call set, or the group bundle if none was set.
     */
    public String getString(String name)
    {
        Object retValue = null;
        Form topForm = getTopForm();
        if(topForm instanceof Container)
            try
            {
                Container topContainer = (Container)topForm;
                ArgumentList argList = topContainer.getContainedComponentArgs();
                // The id comes from the contained component's arguments on the top container, not
                // from m_strObjectId.
                String objId = argList.get("objectId");
                IDfId idObject = new DfId(objId);
                IDfGroup group = (IDfGroup)getDfSession().getObject(idObject);
                String grpClass = group.getGroupClass();
                // A null or empty class falls back to the group bundle, as does any class other
                // than "role".
                if(grpClass != null && grpClass.length() > 0)
                {
                    if(grpClass.equals("role"))
                        m_nls = new NlsResourceBundle("com.seldevia.webcomponent.admin.role.RoleRenameNlsProp");
                    else
                        m_nls = new NlsResourceBundle("com.seldevia.webcomponent.admin.group.GroupRenameNlsProp");
                } else
                {
                    m_nls = new NlsResourceBundle("com.seldevia.webcomponent.admin.group.GroupRenameNlsProp");
                }
            }
            catch(DfException e)
            {
                throw new WrapperRuntimeException(e);
            }
        if(m_nls == null)
            m_nls = new NlsResourceBundle("com.seldevia.webcomponent.admin.group.GroupRenameNlsProp");
        // MSG_OBJECT is resolved by the superclass; every other key comes from the chosen bundle
        // in the current locale.
        if(!name.equals("MSG_OBJECT"))
            retValue = m_nls.getString(name, LocaleService.getLocale());
        else
            retValue = super.getString(name);
        return (String)retValue;
    }
}

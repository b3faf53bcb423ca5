/*
 * Edits one repository group object on a web form, covering both creating a new group and changing
 * an existing one. onInit takes the group from the enclosing typed-object container and hides the
 * optional panels. It then fills the controls from the object and re-shows panels according to
 * which attributes the object type has, the server version, federation and collaboration. Browse
 * callbacks and erase handlers update name labels and the chosen native room id between requests.
 * onCommitChanges runs validate (a duplicate-name query), copies changed control and label values
 * back onto the group, and saves through the docbase object control. onInit must run first,
 * because every other method reads the fields it sets.
 */
package com.seldevia.webcomponent.admin.group;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfAliasSet;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.admin.DfAdminUtils;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.ListResultSet;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.control.docbase.IObjectAdapter;
import com.seldevia.webcomponent.admin.container.ITypedObjectContainer;
import com.seldevia.webcomponent.admin.control.erasevalueimage.EraseValueImage;
import com.seldevia.webcomponent.admin.utilities.AdminUtils;
import com.seldevia.webcomponent.admin.utilities.ContentServerVersion;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * One instance edits exactly one group, held in m_groupObject. Its flags m_isNewGroup,
 * m_IsDisplayNameAndNativeIdSupported, m_canBeModified and m_nativeRoomId carry state from onInit
 * and the browse callbacks into validate and commit.
 */
public class GroupAttributes extends GroupComponent
{

    /**
     * Step order matters here. m_groupObject must be set before the adapter and before any call
     * that reads it. updateControls must run before the try block, because it may clear
     * m_IsDisplayNameAndNativeIdSupported, and that flag picks the branches taken below.
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        args.get("objectname");
        // The literal "newobject" marks creation of a new group; any other value is treated as the
        // id of an existing object.
        m_ObjectId = args.get("objectId");
        Control container = getContainer();
        if(container instanceof ITypedObjectContainer)
            m_groupObject = (IDfGroup)((ITypedObjectContainer)container).getDfTypedObject();
        getContext().set("objectId", m_ObjectId);
        // The adapter goes to the docbase object control, whose save() in onCommitChanges writes
        // the group.
        m_groupObjectAdapter = new GroupObjectAdapter(m_groupObject);
        DocbaseObject docbaseobject = (DocbaseObject)getControl("groupdocbaseobject", DocbaseObject.class);
        docbaseobject.setObjectAdapter(m_groupObjectAdapter);
        // These panels start hidden. updateControls and validate re-enable only the ones that
        // apply to the current object and state.
        disablePanel("listpanel");
        disablePanel("textpanel");
        disablePanel("favoritespanel");
        disablePanel("domainpanel");
        disablePanel("groupnamevalidatorpanel");
        // Both panels follow the same test, whether the group type has a group_class attribute,
        // even though each is passed by its own name.
        setPanelProperties("groupclasspanel");
        setPanelProperties("groupadminpanel");
        // Read before setNativeRoomId and validate, which both need this flag.
        m_isColloborationEnabled = AdminUtils.isAppColloborationAndRoomEnabled(getDfSession());
        // For an existing group the name becomes read-only and m_isNewGroup is cleared. A new
        // group keeps the field's default of true, which makes commit write every field.
        if(!m_ObjectId.equals("newobject"))
        {
            DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl("groupnametextbox", DocbaseAttributeValue.class);
            docbaseattributevalue.setReadonly(true);
            m_isNewGroup = false;
        }
        updateControls();
        // The owner drop-down is hidden by default. Only for a new group can updateOwnerControls
        // show it again, and only for a user whose privilege value is not 16.
        disablePanel("ownerdropdownpanel");
        try
        {
            if(m_ObjectId.equals("newobject"))
            {
                updateOwnerControls();
                if(m_IsDisplayNameAndNativeIdSupported)
                {
                    // A new group has no directory id to show, so that panel stays hidden. For an
                    // existing group the label below shows the stored group_directory_id.
                    disablePanel("groupdirecotryidpanel");
                    setNativeRoomId();
                }
            } else
            {
                if(m_IsDisplayNameAndNativeIdSupported)
                {
                    Label label = (Label)getControl("groupdirectoryidlabel", Label.class);
                    label.setLabel(m_groupObject.getString("group_directory_id"));
                    setNativeRoomId();
                }
                // When the precondition refuses, m_canBeModified is cleared, which
                // canCommitChanges reports. disableControls also greys out the editing controls,
                // so commit skips them through their isEnabled checks.
                GroupUpdatePrecondition groupupdateprecondition = new GroupUpdatePrecondition();
                boolean canModify = groupupdateprecondition.canGroupBeModified(m_ObjectId, getDfSession(), null);
                if(canModify)
                {
                    m_canBeModified = true;
                } else
                {
                    m_canBeModified = false;
                    disableControls();
                }
            }
        }
        catch(DfException dfexception)
        {
            // Repository errors are wrapped in the unchecked WrapperRuntimeException, as in every
            // method of this class that catches them.
            throw new WrapperRuntimeException(dfexception);
        }
    }

    /**
     * Shows the stored native room by name. A null or null-valued group_native_room_id leaves the
     * MSG_NONE_SELECTED text in the label. A stored id is also copied into m_nativeRoomId, so
     * validate and setLabelProperties compare against it. With collaboration off, the panel is
     * hidden and m_nativeRoomId is not touched.
     */
    private void setNativeRoomId()
        throws DfException
    {
        if(m_isColloborationEnabled)
        {
            enablePanel("groupnativeidpanel");
            String roomName = getString("MSG_NONE_SELECTED");
            IDfId roomId = m_groupObject.getId("group_native_room_id");
            if(roomId != null && !roomId.isNull())
            {
                IDfPersistentObject roomObject = getDfSession().getObject(roomId);
                roomName = roomObject.getString("object_name");
                m_nativeRoomId = roomId;
            }
            Label roomLabel = (Label)getControl("groupnativeroomname", Label.class);
            roomLabel.setLabel(roomName);
        } else
        {
            disablePanel("groupnativeidpanel");
        }
    }

    /**
     * Returns the flag set in onInit by GroupUpdatePrecondition. It is true for new groups, since
     * the field's default is never changed on that path.
     */
    public boolean canCommitChanges()
    {
        return m_canBeModified;
    }

    /**
     * Runs the uniqueness check only for new groups or for types with display-name support. It
     * builds a qualification such as: dm_group where group_name = 'g1' and r_object_id != '<id>'.
     * For a new group the id is the literal "newobject", so no stored object is excluded. Quotes
     * in both values are passed through DfUtil.escapeQuotedString.
     */
    public void validate()
    {
        super.validate();
        if(m_isNewGroup || m_IsDisplayNameAndNativeIdSupported)
        {
            IDfId duplicateId = null;
            String qualificationPrefix = "dm_group where";
            String qualification = "";
            DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl("groupnametextbox", DocbaseAttributeValue.class);
            String groupName = docbaseattributevalue.getValue();
            qualification += qualificationPrefix;
            qualification += " group_name = '";
            qualification += DfUtil.escapeQuotedString(groupName);
            qualification += "'";
            qualification += " and r_object_id != '";
            qualification += DfUtil.escapeQuotedString(m_ObjectId);
            qualification += "'";
            // With a native room chosen, the check narrows to that room. The same name in a
            // different room therefore does not count as a duplicate.
            if(m_IsDisplayNameAndNativeIdSupported && m_isColloborationEnabled && m_nativeRoomId != null && !m_nativeRoomId.isNull())
            {
                qualification += " and group_native_room_id = '";
                qualification += m_nativeRoomId.getId();
                qualification += "'";
            }
            try
            {
                duplicateId = getDfSession().getIdByQualification(qualification);
                // Any match marks the form invalid. Exactly one of the two validator panels is
                // then shown: the room-specific message when the room clause was added, and the
                // plain duplicate-name message otherwise.
                if(duplicateId != null && !duplicateId.isNull())
                {
                    String message = "";
                    setInvalid();
                    if(m_IsDisplayNameAndNativeIdSupported && m_isColloborationEnabled && m_nativeRoomId != null && !m_nativeRoomId.isNull())
                    {
                        enablePanel("grouproomnamevalidatorpanel");
                        message = getString("MSG_DUPLICATE_NATIVE_NAME");
                        Label roomLabel = (Label)getControl("duplicategrouproomerrormessagelabel", Label.class);
                        roomLabel.setLabel(message);
                        disablePanel("groupnamevalidatorpanel");
                    } else
                    {
                        enablePanel("groupnamevalidatorpanel");
                        message = getString("MSG_DUPLICATE_NAME");
                        Label label = (Label)getControl("duplicategrouperrormessagelabel", Label.class);
                        label.setLabel(message);
                        disablePanel("grouproomnamevalidatorpanel");
                    }
                }
            }
            catch(DfException dfexception)
            {
                throw new WrapperRuntimeException(dfexception);
            }
        }
    }

    /**
     * Nothing is written unless validate leaves the form valid. setLabelProperties first applies
     * the label-based values (alias set, owner, admin, native room). Each control value below is
     * then written always for a new group, and for an existing one only when its control is
     * enabled and the value differs. The method returns true only when the whole block finishes. A
     * DfException instead becomes the non-fatal error MSG_COMMIT_ERROR, and false is returned.
     */
    public boolean onCommitChanges()
    {
        boolean committed = false;
        validate();
        if(getIsValid())
        {
            setLabelProperties();
            try
            {
                TextArea textarea = (TextArea)getControl("groupdescription");
                String newValue;
                String oldValue;
                if(m_isNewGroup || textarea.isEnabled())
                {
                    newValue = textarea.getValue();
                    oldValue = m_groupObject.getDescription();
                    if(m_isNewGroup || hasStringChanged(oldValue, newValue))
                        m_groupObject.setDescription(newValue);
                }
                // m_bCheckGlobal is set by updateControls only on a federated governing docbase,
                // so the global flag is never written elsewhere.
                if(m_bCheckGlobal)
                {
                    Checkbox checkbox = (Checkbox)getControl("groupisglobalcheckbox");
                    if(m_isNewGroup || checkbox.isEnabled() && m_groupObject.isGloballyManaged() != checkbox.getValue())
                        m_groupObject.setGloballyManaged(checkbox.getValue());
                }
                if(hasAttribute("group_class"))
                {
                    oldValue = m_groupObject.getGroupClass();
                    Text text;
                    // The group class is read from whichever control updateControls revealed: the
                    // drop-down for "group"/"role" or an empty class, and the text box for any
                    // other class.
                    if(isPanelEnabled("listpanel"))
                    {
                        DropDownList dropdownlist = (DropDownList)getControl("groupclasslist");
                        if(m_isNewGroup || dropdownlist.isEnabled())
                        {
                            newValue = dropdownlist.getValue();
                            if(m_isNewGroup || hasStringChanged(oldValue, newValue))
                                m_groupObject.setGroupClass(newValue);
                        }
                    } else
                    {
                        text = (Text)getControl("groupclasstext");
                        if(m_isNewGroup || text.isEnabled())
                        {
                            newValue = text.getValue();
                            if(m_isNewGroup || hasStringChanged(oldValue, newValue))
                                m_groupObject.setGroupClass(newValue);
                        }
                    }
                }
                DataDropDownList datadropdownlist;
                if(isPanelEnabled("ownerdropdownpanel"))
                {
                    datadropdownlist = (DataDropDownList)getControl("ownerdropdownlist");
                    if(m_isNewGroup || datadropdownlist.isEnabled())
                    {
                        oldValue = m_groupObject.getOwnerName();
                        newValue = datadropdownlist.getValue();
                        if(m_isNewGroup || hasStringChanged(oldValue, newValue))
                            getDfSession().apiSet("set", "" + m_groupObject.getObjectId() + ",owner_name", newValue);
                    }
                }
                Checkbox checkbox;
                checkbox = (Checkbox)getControl("groupisprivate");
                // By operator precedence this reads: new group, or (enabled and value differs).
                if(m_isNewGroup || checkbox.isEnabled() && m_groupObject.isPrivate() != checkbox.getValue())
                    m_groupObject.setPrivate(checkbox.getValue());
                if(isPanelEnabled("domainpanel"))
                {
                    Checkbox domainCheckbox = (Checkbox)getControl("roleisdomaincheckbox");
                    if(m_isNewGroup || domainCheckbox.isEnabled())
                    {
                        boolean isDomain = domainCheckbox.getValue();
                        // The checkbox can only set the class to "domain"; clearing it never
                        // reverts the class. For an existing group the write happens only when
                        // group_class exists and is not already "domain".
                        if(isDomain && (m_isNewGroup || hasAttribute("group_class") && !"domain".equals(m_groupObject.getGroupClass())))
                            m_groupObject.setGroupClass("domain");
                    }
                }
                if(m_IsDisplayNameAndNativeIdSupported)
                {
                    checkbox = (Checkbox)getControl("isgroupdynamic");
                    if(m_isNewGroup || checkbox.isEnabled() && checkbox.getValue() != m_groupObject.getDynamic())
                        m_groupObject.setBoolean("is_dynamic", checkbox.getValue());
                }
                // is_protected is handled only when the VERSION60 server check passes. A null
                // stored Boolean counts as changed, so the checkbox value is written.
                if(AdminUtils.isServerVersion(ContentServerVersion.VERSION60, getDfSession()))
                {
                    checkbox = (Checkbox)getControl("isprotected");
                    Boolean isProtected = m_groupObject.getBoolean("is_protected");
                    if(m_isNewGroup || checkbox.isEnabled() && (isProtected == null || isProtected.booleanValue() != checkbox.getValue()))
                        m_groupObject.setBoolean("is_protected", checkbox.getValue());
                }
                DocbaseObject docbaseobject = (DocbaseObject)getControl("groupdocbaseobject");
                // The save happens only when the control reports edits or the group is dirty. When
                // neither holds, nothing is written, yet committed still becomes true.
                if(docbaseobject.hasChanged() || m_groupObject.isDirty())
                    docbaseobject.save();
                committed = true;
            }
            catch(DfException dfexception)
            {
                ErrorMessageService.getService().setNonFatalError(this, "MSG_COMMIT_ERROR", dfexception);
            }
        }
        return committed;
    }

    /**
     * Fills the controls from m_groupObject and sets flags that later steps read. The absence of
     * group_display_name clears m_IsDisplayNameAndNativeIdSupported. That flag then gates the
     * dynamic checkbox, the directory id, the native room, validate and the dynamic write in
     * commit.
     */
    private void updateControls()
    {
        try
        {
            getDefaultLabels();
            if(!m_groupObject.hasAttr("group_display_name"))
            {
                disablePanel("groupdirecotryidpanel");
                disablePanel("groupnativeidpanel");
                disablePanel("groupisdynamicpanel");
                m_IsDisplayNameAndNativeIdSupported = false;
            } else
            {
                Checkbox dynamicCheckbox = (Checkbox)getControl("isgroupdynamic", Checkbox.class);
                dynamicCheckbox.setValue(m_groupObject.getBoolean("is_dynamic"));
            }
            // For an existing group, m_subType becomes "group" or "role" by a case-insensitive
            // match on the class. Any other class leaves it at its default of "group".
            if(!m_ObjectId.equals("newobject"))
                if(m_groupObject.getGroupClass().equalsIgnoreCase("group"))
                    m_subType = "group";
                else
                if(m_groupObject.getGroupClass().equalsIgnoreCase("role"))
                    m_subType = "role";
            if(m_IsDisplayNameAndNativeIdSupported)
            {
                Checkbox dynamicCheckbox = (Checkbox)getControl("isgroupdynamic", Checkbox.class);
                dynamicCheckbox.setValue(m_groupObject.getBoolean("is_dynamic"));
            }
            if(AdminUtils.isServerVersion(ContentServerVersion.VERSION60, getDfSession()))
            {
                Checkbox checkbox2 = (Checkbox)getControl("isprotected", Checkbox.class);
                checkbox2.setValue(m_groupObject.getBoolean("is_protected"));
                // The protected checkbox is editable only while the stored group is dynamic.
                // dynamicClicked keeps the same rule when the user toggles the dynamic checkbox.
                if(m_groupObject.getBoolean("is_dynamic"))
                    checkbox2.setEnabled(true);
                else
                    checkbox2.setEnabled(false);
            } else
            {
                disablePanel("isgroupprotected");
            }
            Panel panel = (Panel)getControl("groupisglobalpanel", Panel.class);
            // The global panel appears only on a federated docbase. Its checkbox stays editable,
            // and m_bCheckGlobal is set, only when that docbase is also the governing one.
            boolean federationFlag = DfAdminUtils.isDocbaseFederated(getDfSession());
            if(federationFlag)
            {
                panel.setVisible(true);
                panel.setEnabled(true);
                Checkbox checkbox3 = (Checkbox)getControl("groupisglobalcheckbox", Checkbox.class);
                boolean isGlobal = m_groupObject.isGloballyManaged();
                if(isGlobal)
                    checkbox3.setValue(true);
                federationFlag = DfAdminUtils.isDocbaseGoverning(getDfSession());
                if(federationFlag)
                    m_bCheckGlobal = true;
                else
                    checkbox3.setEnabled(false);
            } else
            {
                panel.setVisible(false);
                panel.setEnabled(false);
            }
            if(hasAttribute("group_class"))
            {
                DropDownList dropdownlist = (DropDownList)getControl("groupclasslist", DropDownList.class);
                String groupClass = m_groupObject.getGroupClass();
                // Example: class "role" selects "role" in the list panel, while class "domain"
                // shows the text panel holding "domain". A null or empty class shows the list
                // preset to "group".
                if(groupClass != null && groupClass.length() > 0)
                {
                    if(groupClass.equals("group") || groupClass.equals("role"))
                    {
                        enablePanel("listpanel");
                        dropdownlist.setValue(groupClass);
                    } else
                    {
                        enablePanel("textpanel");
                        Text text = (Text)getControl("groupclasstext", Text.class);
                        text.setValue(groupClass);
                    }
                } else
                {
                    enablePanel("listpanel");
                    dropdownlist.setValue("group");
                }
            }
            TextArea textarea1 = (TextArea)getControl("groupdescription", TextArea.class);
            textarea1.setValue(m_groupObject.getDescription());
            Checkbox checkbox4 = (Checkbox)getControl("groupisprivate", Checkbox.class);
            checkbox4.setValue(m_groupObject.isPrivate());
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException(dfexception);
        }
    }

    // implements the Is Dynamic functionality
    public void dynamicClicked(Checkbox checkbox, ArgumentList args)
    {
        Checkbox dynamicCheckbox = (Checkbox)getControl("isgroupdynamic",com.seldevia.web.form.control.Checkbox.class);
        Checkbox isProtectedCheckbox = (Checkbox)getControl("isprotected",com.seldevia.web.form.control.Checkbox.class);
        // Unchecking dynamic also clears protected, matching updateControls, which enables
        // protected only for dynamic groups.
        if(dynamicCheckbox.getValue())
            isProtectedCheckbox.setEnabled(true);
        else {
            isProtectedCheckbox.setEnabled(false);
            isProtectedCheckbox.setValue(false);
        }
    }
    
    /**
     * Turns the name labels back into attribute values. A label holding the MSG_NONE_SELECTED text
     * means "clear the attribute", and an empty label leaves it untouched. An alias set name is
     * resolved to its id by an object_name lookup in dm_alias_set. An unknown name returns
     * whatever getIdByQualification gives for no match.
     */
    private void setLabelProperties()
    {
        try
        {
            Label aliasSetLabel = (Label)getControl("groupaliasset");
            String labelValue = aliasSetLabel.getLabel();
            String value;
            if(labelValue != null && labelValue.length() > 0)
            {
                IDfId aliasSetId = m_groupObject.getAliasSetId();
                if(!labelValue.equals(getString("MSG_NONE_SELECTED")))
                {
                    value = "dm_alias_set where object_name = '";
                    value += DfUtil.escapeQuotedString(labelValue);
                    value += "'";
                    IDfId newAliasSetId = getDfSession().getIdByQualification(value);
                    if(m_isNewGroup || aliasSetId == null || aliasSetId.isNull() || !aliasSetId.equals(newAliasSetId))
                        m_groupObject.setAliasSetId(newAliasSetId);
                } else
                if(m_isNewGroup || aliasSetId != null && !aliasSetId.isNull())
                    m_groupObject.setAliasSetId(null);
            }
            String currentValue;
            // The owner label is applied only when the login user passes canChangeOwner. For other
            // users the owner can only come from the drop-down branch in onCommitChanges.
            if(canChangeOwner())
            {
                Label label = (Label)getControl("groupownername");
                value = label.getLabel();
                if(value != null && !value.equals(getString("MSG_NONE_SELECTED")) && value.length() > 0)
                {
                    currentValue = m_groupObject.getOwnerName();
                    if(m_isNewGroup || !value.equals(currentValue))
                        m_groupObject.setOwnerName(value);
                }
            }
            // The admin label is applied for new groups, or for existing ones when canChangeOwner
            // passes (see canUpdateGroupAdmin).
            if(hasAttribute("group_admin") && canUpdateGroupAdmin())
            {
                Label adminLabel = (Label)getControl("groupadminname");
                value = adminLabel.getLabel();
                if(value != null && value.length() > 0)
                {
                    currentValue = m_groupObject.getGroupAdmin();
                    if(!value.equals(getString("MSG_NONE_SELECTED")))
                    {
                        if(m_isNewGroup || !value.equals(currentValue))
                            m_groupObject.setGroupAdmin(value);
                    } else
                    if(m_isNewGroup || currentValue != null && currentValue.length() > 0)
                        m_groupObject.setGroupAdmin(null);
                }
            }
            if(hasAttribute("group_native_room_id") && m_isColloborationEnabled)
            {
                Label roomLabel = (Label)getControl("groupnativeroomname");
                labelValue = roomLabel.getLabel();
                IDfId groupNativeRoomId = m_groupObject.getGroupNativeRoomId();
                // The room id comes from m_nativeRoomId, not from the label text. That field is
                // set by setNativeRoomId or doneNativeRoomBrowse and cleared by
                // eraseNativeRoomValue. The label is only checked so the none text is never
                // written as a room.
                if(m_nativeRoomId != null && !m_nativeRoomId.isNull())
                {
                    if(!labelValue.equals(getString("MSG_NONE_SELECTED")) && (m_isNewGroup || !m_nativeRoomId.equals(groupNativeRoomId)))
                        m_groupObject.setId("group_native_room_id", m_nativeRoomId);
                } else
                if(m_isNewGroup || groupNativeRoomId != null && !groupNativeRoomId.isNull())
                    m_groupObject.setId("group_native_room_id", null);
            }
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException(dfexception);
        }
    }

    /**
     * Shows the owner, the admin (when the type has group_admin) and the alias set, each as a name
     * or the MSG_NONE_SELECTED text. The alias set is stored as an id and is resolved to its
     * object name by fetching the object.
     */
    protected void getDefaultLabels()
    {
        Label label = (Label)getControl("groupownername", Label.class);
        Label aliasSetLabel = (Label)getControl("groupaliasset", Label.class);
        try
        {
            String ownerName = m_groupObject.getOwnerName();
            if(ownerName == null || ownerName.equals(""))
                label.setLabel(getString("MSG_NONE_SELECTED"));
            else
                label.setLabel(ownerName);
            if(hasAttribute("group_admin"))
            {
                Label adminLabel = (Label)getControl("groupadminname", Label.class);
                String groupAdmin = m_groupObject.getGroupAdmin();
                if(groupAdmin == null || groupAdmin.equals(""))
                    adminLabel.setLabel(getString("MSG_NONE_SELECTED"));
                else
                    adminLabel.setLabel(groupAdmin);
            }
            IDfId aliasSetId = m_groupObject.getAliasSetId();
            if(aliasSetId == null || aliasSetId.isNull())
            {
                aliasSetLabel.setLabel(getString("MSG_NONE_SELECTED"));
            } else
            {
                IDfAliasSet idfaliasset = (IDfAliasSet)getDfSession().getObject(aliasSetId);
                aliasSetLabel.setLabel(idfaliasset.getObjectName());
            }
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException(dfexception);
        }
    }

    /**
     * Every done*Browse callback follows the same shape. It acts only for its own action name,
     * reads the first row of the "_locator_sel" result set, and copies one column into a label. An
     * absent or empty selection changes nothing.
     */
    public void doneOwnerBrowse(String action, boolean success, Map map)
    {
        if(action.equals("ownerbrowse"))
        {
            LocatorItemResultSet locatoritemresultset = (LocatorItemResultSet)map.get("_locator_sel");
            if(locatoritemresultset != null && locatoritemresultset.first())
            {
                String name = (String)locatoritemresultset.getObject("object_name");
                setLabelValue("groupownername", name);
            }
        }
    }

    /**
     * Writes into the owner label like doneOwnerBrowse, but takes the user_name column instead of
     * object_name.
     */
    public void doneUserBrowse(String action, boolean success, Map map)
    {
        if(action.equals("userbrowse"))
        {
            LocatorItemResultSet locatoritemresultset = (LocatorItemResultSet)map.get("_locator_sel");
            if(locatoritemresultset != null && locatoritemresultset.first())
            {
                String name = (String)locatoritemresultset.getObject("user_name");
                setLabelValue("groupownername", name);
            }
        }
    }

    public void doneAliasSetBrowse(String action, boolean success, Map map)
    {
        if(action.equals("aliassetbrowse"))
        {
            LocatorItemResultSet locatoritemresultset = (LocatorItemResultSet)map.get("_locator_sel");
            if(locatoritemresultset != null && locatoritemresultset.first())
            {
                String name = (String)locatoritemresultset.getObject("object_name");
                setLabelValue("groupaliasset", name);
            }
        }
    }

    /**
     * Also keeps the selected r_object_id in m_nativeRoomId. setLabelProperties and validate use
     * that id, not the room name shown in the label.
     */
    public void doneNativeRoomBrowse(String action, boolean success, Map map)
    {
        if(action.equals("nativeroombrowse"))
        {
            LocatorItemResultSet locatoritemresultset = (LocatorItemResultSet)map.get("_locator_sel");
            if(locatoritemresultset != null && locatoritemresultset.first())
            {
                String name = (String)locatoritemresultset.getObject("object_name");
                setLabelValue("groupnativeroomname", name);
                String roomId = (String)locatoritemresultset.getObject("r_object_id");
                m_nativeRoomId = new DfId(roomId);
            }
        }
    }

    public void doneAdminBrowse(String action, boolean success, Map map)
    {
        if(action.equals("adminbrowse"))
        {
            LocatorItemResultSet locatoritemresultset = (LocatorItemResultSet)map.get("_locator_sel");
            if(locatoritemresultset != null && locatoritemresultset.first())
            {
                String name = (String)locatoritemresultset.getObject("object_name");
                setLabelValue("groupadminname", name);
            }
        }
    }

    protected void setLabelValue(String controlName, String value)
    {
        Label label = (Label)getControl(controlName);
        label.setLabel(value);
    }

    /**
     * Visibility and the enabled flag move together here. isPanelEnabled reads only the enabled
     * flag, and onCommitChanges relies on it to decide which controls to read.
     */
    protected void enablePanel(String panelName)
    {
        Panel panel = (Panel)getControl(panelName, Panel.class);
        panel.setEnabled(true);
        panel.setVisible(true);
    }

    protected void disablePanel(String panelName)
    {
        Panel panel = (Panel)getControl(panelName, Panel.class);
        panel.setEnabled(false);
        panel.setVisible(false);
    }

    protected boolean isPanelEnabled(String panelName)
    {
        boolean enabled = false;
        Panel panel = (Panel)getControl(panelName, Panel.class);
        if(panel.isEnabled())
            enabled = true;
        return enabled;
    }

    /**
     * Returns false for a null or empty name without asking the object. Otherwise it asks
     * m_groupObject, so it needs the group to be set.
     */
    protected boolean hasAttribute(String attrName)
    {
        boolean hasAttr = false;
        if(attrName != null && attrName.length() > 0)
            try
            {
                hasAttr = m_groupObject.hasAttr(attrName);
            }
            catch(DfException dfexception)
            {
                throw new WrapperRuntimeException(dfexception);
            }
        return hasAttr;
    }

    /**
     * The shown state depends only on whether group_class exists, whatever panel name is passed.
     */
    protected void setPanelProperties(String panelName)
    {
        Panel panel = (Panel)getControl(panelName, Panel.class);
        if(hasAttribute("group_class"))
        {
            panel.setEnabled(true);
            panel.setVisible(true);
        } else
        {
            panel.setEnabled(false);
            panel.setVisible(false);
        }
    }

    /**
     * A user not found yields false. The test is exact equality with 16, so any other privilege
     * value gives false.
     */
    protected boolean canChangeOwner()
    {
        boolean canChange = false;
        try
        {
            String loginUserName = getDfSession().getLoginUserName();
            IDfUser idfuser = getDfSession().getUser(loginUserName);
            if(idfuser != null)
            {
                int privileges = idfuser.getUserPrivileges();
                // 16 is the superuser privilege level
                if(privileges == 16)
                    canChange = true;
                else
                    canChange = false;
            }
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException(dfexception);
        }
        return canChange;
    }

    /**
     * A new object may always get an admin. For an existing one the answer is the same as
     * canChangeOwner.
     */
    protected boolean canUpdateGroupAdmin()
    {
        boolean canUpdate = false;
        try
        {
            boolean isNew = m_groupObject.isNew();
            if(!isNew)
            {
                boolean canChange = canChangeOwner();
                if(canChange)
                    canUpdate = true;
            } else
            {
                canUpdate = true;
            }
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException(dfexception);
        }
        return canUpdate;
    }

    /**
     * The user is fetched before its privileges are read. A privilege value of 16 gets the
     * browse-link panel. Any other value gets a drop-down limited to the groups that contain the
     * login user plus the user's own name, served as the column user_and_groups_name.
     */
    protected void updateOwnerControls()
    {
        try
        {
            String loginUserName = getDfSession().getLoginUserName();
            IDfUser idfuser = getDfSession().getUser(loginUserName);
            idfuser.fetch(null);
            int privileges = idfuser.getUserPrivileges();
            if(privileges == 16)
            {
                enablePanel("ownerlinkpanel");
                disablePanel("ownerdropdownpanel");
            } else
            {
                enablePanel("ownerdropdownpanel");
                disablePanel("ownerlinkpanel");
                DataDropDownList datadropdownlist = (DataDropDownList)getControl("ownerdropdownlist", DataDropDownList.class);
                List list = getUserAndGroupName(loginUserName);
                ListResultSet listresultset = new ListResultSet(list, "user_and_groups_name");
                datadropdownlist.getDataProvider().setDfSession(getDfSession());
                datadropdownlist.getDataProvider().setScrollableResultSet(listresultset);
            }
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException(dfexception);
        }
    }

    /**
     * Lists the group names whose i_all_users_names include the given user, skipping null or empty
     * names, then appends the user's own name if it is not already present. Example: user u1 in
     * groups g1 and g2 gives [g1, g2, u1]. The collection is closed only after it has been read to
     * the end.
     */
    private List getUserAndGroupName(String userName)
    {
        Vector names = new Vector();
        try
        {
            StringBuffer stringbuffer = new StringBuffer(512);
            stringbuffer.append("SELECT group_name FROM dm_group where ANY i_all_users_names = '");
            stringbuffer.append(DfUtil.escapeQuotedString(userName));
            stringbuffer.append("'");
            DfQuery dfquery = new DfQuery();
            dfquery.setDQL(stringbuffer.toString());
            IDfCollection idfcollection = dfquery.execute(getDfSession(), 0);
            if(idfcollection != null)
            {
                while(idfcollection.next())
                {
                    String groupName = idfcollection.getString("group_name");
                    if(groupName != null && groupName.length() > 0)
                        names.add(groupName);
                }
                idfcollection.close();
            }
            if(!names.contains(userName))
                names.add(userName);
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException(dfexception);
        }
        return names;
    }

    /**
     * Disables the class, description, private, global and email controls. Owner, admin and alias
     * labels are left as they are.
     */
    protected void disableControls()
    {
        DropDownList dropdownlist = (DropDownList)getControl("groupclasslist", DropDownList.class);
        dropdownlist.setEnabled(false);
        Text text = (Text)getControl("groupclasstext", Text.class);
        text.setEnabled(false);
        text = (Text)getControl("groupclasstext", Text.class);
        text.setEnabled(false);
        TextArea textarea = (TextArea)getControl("groupdescription", TextArea.class);
        textarea.setEnabled(false);
        Checkbox privateCheckbox = (Checkbox)getControl("groupisprivate", Checkbox.class);
        privateCheckbox.setEnabled(false);
        Checkbox globalCheckbox = (Checkbox)getControl("groupisglobalcheckbox", Checkbox.class);
        globalCheckbox.setEnabled(false);
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl("groupemailtextbox", DocbaseAttributeValue.class);
        docbaseattributevalue.setEnabled(false);
    }

    /**
     * For the four checkbox caption keys, the text comes from the role bundle or the group bundle,
     * chosen by the class of the group that the top container's arguments name. Other keys go to
     * super.getString. m_nls is cached, so a later call with "newobject" or an empty class reuses
     * the earlier bundle. With no bundle chosen yet, these keys fall back to super.
     */
    public String getString(String key)
    {
        String result = null;
        if(key.equals("MSG_GROUP_IS_GLOBAL") || key.equals("MSG_IS_PROTECTED") || key.equals("MSG_IS_GROUP_DYNAMIC") || key.equals("MSG_GROUP_IS_PRIVATE"))
        {
            Form form = getTopForm();
            if(form instanceof Container)
                try
                {
                    ArgumentList arglist = ((Container)form).getContainedComponentArgs();
                    String objectId = arglist.get("objectId");
                    if(objectId != null && !objectId.equals("newobject"))
                    {
                        IDfGroup idfgroup = (IDfGroup)getDfSession().getObject(new DfId(objectId));
                        if(idfgroup.hasAttr("group_class"))
                        {
                            String groupClass = idfgroup.getGroupClass();
                            if(groupClass != null && groupClass.length() > 0)
                                if(groupClass.equals("role"))
                                    m_nls = new NlsResourceBundle("com.seldevia.webcomponent.admin.role.RoleAttributesNlsProp");
                                else
                                    m_nls = new NlsResourceBundle("com.seldevia.webcomponent.admin.group.GroupAttributesNlsProp");
                        } else
                        {
                            m_nls = new NlsResourceBundle("com.seldevia.webcomponent.admin.group.GroupAttributesNlsProp");
                        }
                    }
                }
                catch(DfException dfexception)
                {
                    throw new WrapperRuntimeException(dfexception);
                }
            if(m_nls != null)
                result = m_nls.getString(key, LocaleService.getLocale());
            else
                result = super.getString(key);
        } else
        {
            result = super.getString(key);
        }
        return result;
    }

    /**
     * Clearing m_nativeRoomId matters because setLabelProperties reads the id. With it null,
     * commit clears group_native_room_id on an existing group that had a room.
     */
    public void eraseNativeRoomValue(Control control, ArgumentList arglist)
    {
        EraseValueImage erasevalueimage = (EraseValueImage)control;
        Label label = (Label)erasevalueimage.getControlToErase();
        if(label != null)
            label.setLabel(getString("MSG_NONE_SELECTED"));
        m_nativeRoomId = null;
    }

    /**
     * Resets only the label. setLabelProperties later treats the none text as clearing that value.
     */
    public void eraseLabelValue(Control control, ArgumentList arglist)
    {
        EraseValueImage erasevalueimage = (EraseValueImage)control;
        Label label = (Label)erasevalueimage.getControlToErase();
        if(label != null)
            label.setLabel(getString("MSG_NONE_SELECTED"));
    }

    /**
     * Checking dynamic enables both default-membership radios and selects "members by default".
     * Unchecking disables both and clears both. Focus then returns to the dynamic checkbox.
     */
    public void onDynamicSelected(Checkbox checkbox, ArgumentList arglist)
    {
        Radio membersRadio = (Radio)getControl("usersasmembersbydefault");
        Radio notMembersRadio = (Radio)getControl("usersnotmembersbydefault");
        boolean isDynamic = checkbox.getValue();
        if(isDynamic)
        {
            membersRadio.setEnabled(true);
            notMembersRadio.setEnabled(true);
            membersRadio.setValue(true);
        } else
        {
            membersRadio.setEnabled(false);
            notMembersRadio.setEnabled(false);
            membersRadio.setValue(false);
            notMembersRadio.setValue(false);
        }
        Checkbox dynamicCheckbox = (Checkbox)getControl("isgroupdynamic");
        dynamicCheckbox.setFocus();
    }

    /**
     * Treats null and empty as the same when the old value is null. Examples: null to "" is
     * unchanged, null to "x" is changed, "a" to null is changed, and "a" to "a" is unchanged.
     */
    private boolean hasStringChanged(String oldValue, String newValue)
    {
        boolean changed = false;
        if(oldValue == null && newValue != null && newValue.length() > 0 || oldValue != null && !oldValue.equals(newValue))
            changed = true;
        return changed;
    }

    /**
     * Set only for existing groups, from a class of "group" or "role"; otherwise it keeps this
     * default.
     */
    public String m_subType = "group";
    protected IDfGroup m_groupObject = null;
    protected IObjectAdapter m_groupObjectAdapter = null;
    private String m_ObjectId = null;
    /**
     * Stays true until onInit sees an object id other than "newobject". While true, commit writes
     * every field without comparing.
     */
    protected boolean m_isNewGroup = true;
    protected boolean m_bCheckGlobal = false;
    protected boolean m_canBeModified = true;
    /**
     * Starts true and is cleared by updateControls when the group type has no group_display_name
     * attribute.
     */
    private boolean m_IsDisplayNameAndNativeIdSupported = true;
    /**
     * The native room chosen on the form, kept as an id because commit and validate need the id
     * rather than the displayed name.
     */
    private IDfId m_nativeRoomId = null;
    protected boolean m_isColloborationEnabled = false;
    /**
     * Caches the bundle picked by getString for the checkbox captions.
     */
    private NlsResourceClass m_nls = null;
    /**
     * The methods above spell these control, panel and attribute names as literals, so renaming a
     * control means changing both places.
     */
    public static final String USER_AND_GROUP_NAME = "user_and_groups_name";
    public static final String GROUP_NAME_UNIQUE_QUERY = "dm_group where";
    public static final String GROUP_TITLE = "grouptitle";
    public static final String GROUP_DOCBASE_OBJECT = "groupdocbaseobject";
    public static final String GROUP_NAME_TEXTBOX = "groupnametextbox";
    public static final String GROUP_EMAIL_TEXTBOX = "groupemailtextbox";
    public static final String GROUP_OWNERNAME = "groupownername";
    public static final String GROUP_ISGLOBAL_PANEL = "groupisglobalpanel";
    public static final String GROUP_ALIAS_SET = "groupaliasset";
    public static final String GROUP_ISGLOBAL_CHECKBOX = "groupisglobalcheckbox";
    public static final String GROUP_DESCRIPTION = "groupdescription";
    public static final String GROUP_ADMINNAME = "groupadminname";
    public static final String GROUP_CLASS_LIST = "groupclasslist";
    public static final String GROUP_CLASS_TEXT = "groupclasstext";
    public static final String GROUP_PANEL_LIST = "listpanel";
    public static final String GROUP_PANEL_TEXT = "textpanel";
    public static final String CLASS_GROUP = "group";
    public static final String CLASS_ROLE = "role";
    public static final String CLASS_SYSTEM_ROLE = "systemrole";
    public static final String GROUP_CLASS_ATTRIBUTE_PANEL = "groupclasspanel";
    public static final String GROUP_ADMIN_ATTRIBUTE_PANEL = "groupadminpanel";
    public static final String FAVORITES_LINK_PANEL = "favoritespanel";
    public static final String GROUP_NAME_VALIDATOR_PANEL = "groupnamevalidatorpanel";
    public static final String GROUP_ROOM_NAME_VALIDATOR_PANEL = "grouproomnamevalidatorpanel";
    public static final String GROUP_DISPLAY_NAME_PANEL = "groupdisplaynamepanel";
    public static final String IS_DYNAMIC_PANEL = "groupisdynamicpanel";
    public static final String GROUP_DIRECTORY_ID_PANEL = "groupdirecotryidpanel";
    public static final String GROUP_DIRECTORY_ID_LABEL = "groupdirectoryidlabel";
    public static final String GROUP_NAME_VALIDATOR_LABEL = "duplicategrouperrormessagelabel";
    public static final String GROUP_ROOM_NAME_VALIDATOR_LABEL = "duplicategrouproomerrormessagelabel";
    public static final String GROUP_DISPLAY_NAME_ATTRIBUTE = "group_display_name";
    public static final String GROUP_DISPLAY_NAME = "groupdisplayname";
    public static final String GROUP_ISPRIVATE_CHECKBOX = "groupisprivate";
    public static final String GROUP_IS_DYAMIC_CHECKBOX = "isgroupdynamic";
    public static final String GROUP_IS_PROTECTED_PANEL = "isgroupprotected";
    public static final String USERS_AS_MEMBERS_BY_DEFAULT = "usersasmembersbydefault";
    public static final String USERS_NOT_MEMBERS_BY_DEFAULT = "usersnotmembersbydefault";
    public static final String GROUP_OWNER_LINK_PANEL = "ownerlinkpanel";
    public static final String GROUP_OWNER_DROPDOWN_PANEL = "ownerdropdownpanel";
    public static final String GROUP_OWNER_DROPDOWN_LIST = "ownerdropdownlist";
    public static final String DOMAIN_PANEL = "domainpanel";
    public static final String ROLE_IS_DOMAIN_CHECKBOX = "roleisdomaincheckbox";
    public static final String GROUP_NATIVE_ROOM_NAME = "groupnativeroomname";
    public static final String GROUP_NATIVE_ID_PANEL = "groupnativeidpanel";
    public static final String GROUP_IS_PROTECTED = "isprotected";
    public static final String IS_PROTECTED = "is_protected";
    public static final String IS_DYNAMIC = "is_dynamic";
}

/*
 * Drives a form for setting one accessor's basic permission level and extended permissions, or the
 * matching restrictions, when an ACL entry is added or edited. onInit reads the arguments,
 * rebuilds any permits passed in as a serialized working set, and fills the drop-down and
 * checkboxes. It also decides whether the delete and folder-links panels are shown and colours
 * every row to match. The two event handlers recolour rows as the user changes values.
 * onCommitChanges reads the controls back, builds a fresh working set and appends it to the top
 * container's "permissions" return vector. The type chosen in onInit drives colouring and commit
 * alike, and the folder-links flag set there gates every later touch of that checkbox.
 */
package com.seldevia.webcomponent.admin.acl;

import com.seldevia.fc.client.IDfPermit;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Row;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.docbase.ServerUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.webcomponent.library.permissions.PermissionsWorkingSet;
import com.seldevia.webcomponent.library.permissions.Permit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class ExtendedAddAccessor extends Component
{
    /**
     * Starts true and is cleared by onInit when the folder-links panel is hidden. Every method
     * that sets the change_folder_links checkbox or its row checks this flag first, so the hidden
     * control is never set, enabled or recoloured.
     */
    private boolean                     m_bShowChangeFolderLinksPermit;
    /**
     * Taken from the "accessorName" argument; it selects the permits to show in onInit and names
     * the accessor on every permit built in onCommitChanges.
     */
    protected String                    m_accessorName;
    /**
     * Every branch on this field tests only for the access-permit string, so any other value,
     * including the restriction string, is handled as a restriction.
     */
    protected String                    m_permitType;
    public static final String          ACCESSOR_NAME                    = "accessor_name";
    public static final String          ACL_NONE                         = "None";
    public static final String          ACL_BROWSE                       = "Browse";
    public static final String          ACL_READ                         = "Read";
    public static final String          ACL_RELATE                       = "Relate";
    public static final String          ACL_VERSION                      = "Version";
    public static final String          ACL_WRITE                        = "Write";
    public static final String          ACL_DELETE                       = "Delete";
    public static final String          ACL_EXT_EP                       = "execute_proc";
    public static final String          ACL_EXT_CL                       = "change_location";
    public static final String          ACL_EXT_CS                       = "change_state";
    public static final String          ACL_EXT_CP                       = "change_permit";
    public static final String          ACL_EXT_CO                       = "change_owner";
    public static final String          ACL_EXT_DELETE                   = "delete_object";
    public static final String          ACL_EXT_CFL                      = "change_folder_links";
    public static final String          PERMISSIONS_INACTIVE_CSS         = "permissionsInactive";
    public static final String          PERMISSIONS_ACTIVE_CSS           = "permissionsActive";
    public static final String          PERMISSIONS_RESTRICTION_CSS      = "restrictions";
    public static final String          PERMISSIONS_STRIKETHROUGH_CSS    = "strikethrough";
    public static final String          ACL_EXTENDED_DELETE_PANEL        = "extendeddeletepanel";
    public static final String          ACL_EXTENDED_FOLDER_LINKS_PANEL  = "extendedfolderlinkspanel";
    public static final String          ACL_EXT_EPACL_ALLOW_EP           = "_allow_execute_proc";
    public static final String          ACL_ALLOW_CL                     = "_allow_change_location";
    public static final String          ACL_ALLOW_CS                     = "_allow_change_state";
    public static final String          ACL_ALLOW_CP                     = "_allow_change_permit";
    public static final String          ACL_EXT_COACL_ALLOW_CO           = "_allow_change_owner";
    public static final String          BASIC_PERMISSION                 = "basicpermission";
    public static final String          ACL_NONE_ROW                     = "aclnonerow";
    public static final String          ACL_BROWSE_ROW                   = "aclbrowserow";
    public static final String          ACL_READ_ROW                     = "aclreadrow";
    public static final String          ACL_RELATE_ROW                   = "aclrelaterow";
    public static final String          ACL_WRITE_ROW                    = "aclwriterow";
    public static final String          ACL_VERSION_ROW                  = "aclversionrow";
    public static final String          ACL_DELETE_ROW                   = "acldeleterow";
    public static final String          BASIC_PERMISSION_LABEL           = "basicpermissionlabel";
    public static final String          EXTENDED_PERMISSION_LABEL        = "extendedpermissionlabel";
    /**
     * Appended to a checkbox name to get its row name, as changeExtendedRowColor does:
     * "change_state" + "_Row" gives "change_state_Row", the value of ACL_EXT_CS_ROW.
     */
    public static final String          ROW_TAG                          = "_Row";
    public static final String          ACL_EXT_EP_ROW                   = "execute_proc_Row";
    public static final String          ACL_EXT_CL_ROW                   = "change_location_Row";
    public static final String          ACL_EXT_CS_ROW                   = "change_state_Row";
    public static final String          ACL_EXT_CP_ROW                   = "change_permit_Row";
    public static final String          ACL_EXT_CO_ROW                   = "change_owner_Row";
    public static final String          ACL_EXT_DELETE_ROW               = "delete_object_Row";
    public static final String          ACL_EXT_CFL_ROW                  = "change_folder_links_Row";
    public static final int             EXECUTE_PROCEDURE_BIT            = 0;
    public static final int             CHANGE_LOCATION_BIT              = 1;
    public static final int             CHANGE_STATE_BIT                 = 16;
    public static final int             CHANGE_PERMISSIONS_BIT           = 17;
    public static final int             TAKE_OWNERSHIP_BIT               = 18;
    public static final int             EXTENDED_DELETE_BIT              = 19;
    public static final int             DEFAULT_BASIC_PERMISSION         = 3;
    public static final int             DEFAULT_EXTENDED_PERMISSION      = 0;
    protected static final String       BASIC_PERMIT                     = "basicpermit";
    protected static final String       EXT_PERMIT                       = "extpermit";
    /**
     * These defaults hold only until onInit, which overwrites both the accessor name and the
     * permit type from the arguments.
     */
    public ExtendedAddAccessor()
    {
	m_bShowChangeFolderLinksPermit = true;
	m_accessorName = null;
	m_permitType = IDfPermit.DF_ACCESS_PERMIT_STR;
    }

    public void onInit(ArgumentList argumentlist)
    {
	super.onInit(argumentlist);
	// Boolean.valueOf accepts only "true", in any letter case, so "TRUE" makes the form read-only
	// while "yes" or "1" leaves it editable.
	String readOnlyArg = argumentlist.get("extpermit_readonly");
	int readOnly = 0;
	if(readOnlyArg != null && Boolean.valueOf(readOnlyArg).booleanValue())
	    readOnly = 1;
	// A missing or empty "permit" argument leaves the working set null, which sends onInit to the
	// default branch below.
	String serializedPermit = argumentlist.get("permit");
	PermissionsWorkingSet permissionsworkingset = null;
	if(serializedPermit != null && serializedPermit.length() > 0)
	    permissionsworkingset = PermissionsWorkingSet.deSerialize(serializedPermit);
	m_accessorName = argumentlist.get("accessorName");
	m_permitType = argumentlist.get("permitType");
	Object unusedBasic = null;
	Object unusedExtended = null;
	String accessorDisplayName = m_accessorName;
	Label basicLabel = (Label)getControl("basicpermissionlabel", com.seldevia.web.form.control.Label.class);
	Label extendedLabel = (Label)getControl("extendedpermissionlabel", com.seldevia.web.form.control.Label.class);
	String basicPermitValue;
	String extendedPermitValues;
	// Default branch, taken when either the type or the permit data is missing. A restriction type
	// with no permit data is reset to the access-permit type here, so the form then offers Read
	// plus execute_proc and change_location as a new access entry.
	if(m_permitType == null || permissionsworkingset == null)
	{
	    m_permitType = IDfPermit.DF_ACCESS_PERMIT_STR;
	    basicPermitValue = "Read";
	    extendedPermitValues = "EXECUTE_PROC,CHANGE_LOCATION";
	    basicLabel.setLabel(getString("MSG_BASIC_PERMISSION"));
	    extendedLabel.setLabel(getString("MSG_EXTENDED"));
	} else
	{
	    Object unusedBasicPermit = null;
	    Object unusedExtendedPermit = null;
	    Collection basicPermits;
	    Collection extendedPermits;
	    // Access permits pair with extended permits and access restrictions pair with extended
	    // restrictions, and the two labels switch between permission and restriction wording to
	    // match.
	    if(m_permitType.equals(IDfPermit.DF_ACCESS_PERMIT_STR))
	    {
		basicPermits = permissionsworkingset.getPermitsByTypeandName(IDfPermit.DF_ACCESS_PERMIT_STR, m_accessorName);
		extendedPermits = permissionsworkingset.getPermitsByTypeandName(IDfPermit.DF_EXTENDED_PERMIT_STR, m_accessorName);
		basicLabel.setLabel(getString("MSG_BASIC_PERMISSION"));
		extendedLabel.setLabel(getString("MSG_EXTENDED"));
	    } else
	    {
		basicPermits = permissionsworkingset.getPermitsByTypeandName(IDfPermit.DF_ACCESS_RESTRICTION_STR, m_accessorName);
		extendedPermits = permissionsworkingset.getPermitsByTypeandName(IDfPermit.DF_EXTENDED_RESTRICTION_STR, m_accessorName);
		basicLabel.setLabel(getString("MSG_BASIC_RESTRICTION"));
		extendedLabel.setLabel(getString("MSG_EXTENDED_RESTRICTION"));
	    }
	    // Both collections are flattened with "," as the separator, the same delimiter
	    // setCheckBoxValue splits on when it checks the boxes.
	    basicPermitValue = PermissionsWorkingSet.getPermitValuesString(basicPermits, ",");
	    extendedPermitValues = PermissionsWorkingSet.getPermitValuesString(extendedPermits, ",");
	    // The label shows the display name stored on the first basic permit found for this
	    // accessor, not the raw accessor name.
	    Permit permit = (Permit)basicPermits.iterator().next();
	    accessorDisplayName = permit.getAccessorDisplayName();
	}
	Label accessorLabel = (Label)getControl("accessor_name", com.seldevia.web.form.control.Label.class);
	accessorLabel.setLabel(accessorDisplayName);
	accessorLabel.setEnabled(false);
	DropDownList basicPermissionList = (DropDownList)getControl("basicpermission", com.seldevia.web.form.control.DropDownList.class);
	// Focus moves to the drop-down only when every accessibility option is enabled.
	if(AccessibilityService.isAllAccessibilitiesEnabled())
	    basicPermissionList.setFocus();
	// The row colours must follow the value just set, because onBasicPermissionChanged fires only
	// on user changes and would otherwise leave the rows uncoloured at load.
	basicPermissionList.setValue(basicPermitValue);
	changeBasePermissionRowColor(basicPermitValue);
	// Stays false unless the docbase config check below succeeds. It is passed to every later
	// checkbox method, so the delete checkbox is set, enabled and coloured only when its panel is
	// shown.
	boolean showDelete = false;
	Panel deletePanel = (Panel)getControl("extendeddeletepanel", com.seldevia.web.form.control.Panel.class);
	try
	{
	    // The extended delete permit is offered only when the docbase config knows macl_security_disabled
	    IDfPersistentObject docbaseConfig = (IDfPersistentObject)getDfSession().getDocbaseConfig();
	    if(docbaseConfig.hasAttr("macl_security_disabled"))
	    {
		deletePanel.setEnabled(true);
		deletePanel.setVisible(true);
		showDelete = true;
	    } else
	    {
		deletePanel.setEnabled(false);
		deletePanel.setVisible(false);
	    }
	}
	catch(DfException dfexception)
	{
	    // Wrapping as a runtime exception lets the DfException leave onInit, which declares no
	    // checked exceptions, and the form stops initialising at this point.
	    throw new WrapperRuntimeException(dfexception);
	}
	// When objectType is null the type tests are skipped, so on a docbase that passes the version
	// check the folder-links panel stays visible.
	String objectType = argumentlist.get("objectType");
	Panel folderLinksPanel = (Panel)getControl("extendedfolderlinkspanel", com.seldevia.web.form.control.Panel.class);
	// Change folder links applies only to folders and cabinets on docbase version 6.0 or later
	if(!ServerUtil.compareDocbaseVersion(6, 0) || objectType != null && !objectType.equals("dm_folder") && !objectType.equals("dm_cabinet") && !TypeUtil.isSubtypeOf(objectType, "dm_folder") && !TypeUtil.isSubtypeOf(objectType, "dm_cabinet"))
	{
	    folderLinksPanel.setEnabled(false);
	    folderLinksPanel.setVisible(false);
	    m_bShowChangeFolderLinksPermit = false;
	}
	// Checkbox values are set before the rows are coloured, because setCheckboxRowStatus reads
	// those values. Read-only disabling runs last, after the controls hold their final values.
	setCheckBoxValue(extendedPermitValues, showDelete);
	setCheckboxRowStatus(showDelete);
	if(readOnly == 1)
	    setCheckBoxEnabledStatus(false, showDelete);
    }

    /**
     * Toggles the five checkboxes that are always present. The delete and folder-links checkboxes
     * are touched only when their panels were kept visible in onInit.
     */
    protected void setCheckBoxEnabledStatus(boolean enabled, boolean showDelete)
    {
	((Checkbox)getControl("execute_proc", com.seldevia.web.form.control.Checkbox.class)).setEnabled(enabled);
	((Checkbox)getControl("change_location", com.seldevia.web.form.control.Checkbox.class)).setEnabled(enabled);
	((Checkbox)getControl("change_state", com.seldevia.web.form.control.Checkbox.class)).setEnabled(enabled);
	((Checkbox)getControl("change_permit", com.seldevia.web.form.control.Checkbox.class)).setEnabled(enabled);
	((Checkbox)getControl("change_owner", com.seldevia.web.form.control.Checkbox.class)).setEnabled(enabled);
	if(showDelete)
	    ((Checkbox)getControl("delete_object", com.seldevia.web.form.control.Checkbox.class)).setEnabled(enabled);
	if(m_bShowChangeFolderLinksPermit)
	    ((Checkbox)getControl("change_folder_links", com.seldevia.web.form.control.Checkbox.class)).setEnabled(enabled);
    }

    /**
     * Each comma-separated token is lowercased to find its checkbox, so "CHANGE_OWNER" sets
     * "change_owner". Boxes are only ever checked, never cleared. Tokens for the delete or
     * folder-links permit are skipped while their panels are hidden.
     */
    protected void setCheckBoxValue(String permitValues, boolean showDelete)
    {
	if(permitValues != null && permitValues.length() > 0)
	{
	    for(StringTokenizer tokenizer = new StringTokenizer(permitValues, ","); tokenizer.hasMoreTokens();)
	    {
		String token = tokenizer.nextToken();
		if(token != null && token.length() > 0)
		    if(token.equals("DELETE_OBJECT"))
		    {
			if(showDelete)
			    ((Checkbox)getControl(token.toLowerCase(), com.seldevia.web.form.control.Checkbox.class)).setValue(true);
		    } else
		    if(token.equals("CHANGE_FOLDER_LINKS"))
		    {
			if(m_bShowChangeFolderLinksPermit)
			    ((Checkbox)getControl(token.toLowerCase(), com.seldevia.web.form.control.Checkbox.class)).setValue(true);
		    } else
		    {
			((Checkbox)getControl(token.toLowerCase(), com.seldevia.web.form.control.Checkbox.class)).setValue(true);
		    }
	    }

	}
    }

    /**
     * Reads each checkbox's current value and colours its row to match, using the same gating as
     * the other checkbox methods.
     */
    private void setCheckboxRowStatus(boolean showDelete)
    {
	changeExtendedRowColor("execute_proc", ((Checkbox)getControl("execute_proc", com.seldevia.web.form.control.Checkbox.class)).getValue());
	changeExtendedRowColor("change_location", ((Checkbox)getControl("change_location", com.seldevia.web.form.control.Checkbox.class)).getValue());
	changeExtendedRowColor("change_state", ((Checkbox)getControl("change_state", com.seldevia.web.form.control.Checkbox.class)).getValue());
	changeExtendedRowColor("change_permit", ((Checkbox)getControl("change_permit", com.seldevia.web.form.control.Checkbox.class)).getValue());
	changeExtendedRowColor("change_owner", ((Checkbox)getControl("change_owner", com.seldevia.web.form.control.Checkbox.class)).getValue());
	if(showDelete)
	    changeExtendedRowColor("delete_object", ((Checkbox)getControl("delete_object", com.seldevia.web.form.control.Checkbox.class)).getValue());
	if(m_bShowChangeFolderLinksPermit)
	    changeExtendedRowColor("change_folder_links", ((Checkbox)getControl("change_folder_links", com.seldevia.web.form.control.Checkbox.class)).getValue());
    }

    /**
     * Returns false and records nothing when the form is invalid. Otherwise it builds one basic
     * permit from the drop-down value and one extended permit per checked box, all sharing the
     * same accessor name and label display name.
     */
    public boolean onCommitChanges()
    {
	if(getIsValid())
	{
	    PermissionsWorkingSet permissionsworkingset = new PermissionsWorkingSet();
	    DropDownList basicPermissionList = (DropDownList)getControl("basicpermission");
	    String basicValue = basicPermissionList.getValue();
	    Label accessorLabel = (Label)getControl("accessor_name", com.seldevia.web.form.control.Label.class);
	    List selected = getSelectedExtPermission();
	    // The type pair follows m_permitType, as in onInit, so an access entry commits with
	    // extended permits and a restriction entry commits with extended restrictions.
	    if(m_permitType.equals(IDfPermit.DF_ACCESS_PERMIT_STR))
	    {
		permissionsworkingset.addNewPermit(new Permit(IDfPermit.DF_ACCESS_PERMIT_STR, m_accessorName, basicValue, accessorLabel.getLabel()));
		if(selected != null && selected.size() > 0)
		{
		    for(int i = 0; i < selected.size(); i++)
			permissionsworkingset.addNewPermit(new Permit(IDfPermit.DF_EXTENDED_PERMIT_STR, m_accessorName, (String)selected.get(i), accessorLabel.getLabel()));

		}
	    } else
	    {
		permissionsworkingset.addNewPermit(new Permit(IDfPermit.DF_ACCESS_RESTRICTION_STR, m_accessorName, basicValue, accessorLabel.getLabel()));
		if(selected != null && selected.size() > 0)
		{
		    for(int j = 0; j < selected.size(); j++)
			permissionsworkingset.addNewPermit(new Permit(IDfPermit.DF_EXTENDED_RESTRICTION_STR, m_accessorName, (String)selected.get(j), accessorLabel.getLabel()));

		}
	    }
	    // The entry is recorded only when the top form is a Container. Otherwise nothing is
	    // recorded, though the method still returns true.
	    Form topForm = getTopForm();
	    if(topForm instanceof Container)
	    {
		Container container = (Container)topForm;
		// An existing vector is reused rather than replaced, so entries from earlier commits stay
		// and each commit adds one more.
		Vector permissions = (Vector)container.getReturnValue("permissions");
		if(permissions == null)
		    permissions = new Vector();
		// The keys match the argument names onInit reads, so an entry carries the accessor name,
		// the type and the working set's string form under the same names.
		Hashtable hashtable = new Hashtable();
		hashtable.put("accessorName", m_accessorName);
		hashtable.put("permitType", m_permitType);
		hashtable.put("permit", permissionsworkingset.toString());
		permissions.add(hashtable);
		container.setReturnValue("permissions", permissions);
	    }
	    return true;
	} else
	{
	    return false;
	}
    }

    /**
     * Builds the upper-case permit names in a fixed order, the reverse of the lowercasing done in
     * setCheckBoxValue. For example, with execute_proc and change_owner checked the list is
     * ["EXECUTE_PROC", "CHANGE_OWNER"].
     */
    private List getSelectedExtPermission()
    {
	ArrayList selected = new ArrayList();
	Checkbox executeProc = (Checkbox)getControl("execute_proc");
	Checkbox changeLocation = (Checkbox)getControl("change_location");
	Checkbox changeState = (Checkbox)getControl("change_state");
	Checkbox changePermit = (Checkbox)getControl("change_permit");
	Checkbox changeOwner = (Checkbox)getControl("change_owner");
	if(executeProc.getValue())
	    selected.add("EXECUTE_PROC");
	if(changeLocation.getValue())
	    selected.add("CHANGE_LOCATION");
	if(changeState.getValue())
	    selected.add("CHANGE_STATE");
	if(changePermit.getValue())
	    selected.add("CHANGE_PERMIT");
	if(changeOwner.getValue())
	    selected.add("CHANGE_OWNER");
	// A checked delete or folder-links box counts only while its panel is visible, so a value left
	// on a hidden panel is never committed.
	if(((Panel)getControl("extendeddeletepanel")).isVisible() && ((Checkbox)getControl("delete_object")).getValue())
	    selected.add("DELETE_OBJECT");
	if(((Panel)getControl("extendedfolderlinkspanel")).isVisible() && ((Checkbox)getControl("change_folder_links")).getValue())
	    selected.add("CHANGE_FOLDER_LINKS");
	return selected;
    }

    /**
     * Overrides two keys. MSG_OBJECT uses the container's objectName argument, or its accessorName
     * argument when objectName is empty. MSG_TITLE picks the access or restriction title from the
     * container's permitType argument. Any key that yields nothing, including MSG_TITLE with no
     * permitType, falls back to the superclass lookup.
     */
    public String getString(String key)
    {
	String value = null;
	if(key.equals("MSG_OBJECT"))
	{
	    Form topForm = getTopForm();
	    if(topForm instanceof Container)
	    {
		Container container = (Container)topForm;
		value = (String)container.getContainedComponentArgs().get("objectName");
		if(value == null || value.length() == 0)
		    value = (String)container.getContainedComponentArgs().get("accessorName");
	    }
	} else
	if(key.equals("MSG_TITLE"))
	{
	    Form topForm = getTopForm();
	    if(topForm instanceof Container)
	    {
		Container container = (Container)topForm;
		String permitType = (String)container.getContainedComponentArgs().get("permitType");
		if(permitType != null && permitType.length() > 0)
		    if(permitType.equals(IDfPermit.DF_ACCESS_PERMIT_STR))
			value = getString("MSG_TITLE_ACCESS");
		    else
			value = getString("MSG_TITLE_RESTRICTION");
	    }
	}
	if(value == null || value.length() == 0)
	    value = super.getString(key);
	return value;
    }

    /**
     * MSG_OBJECT is reported as present because getString builds it from container arguments
     * rather than from the resource lookup.
     */
    public boolean stringExists(String key)
    {
	if(key.equals("MSG_OBJECT"))
	    return true;
	else
	    return super.stringExists(key);
    }

    /**
     * Runs when the user picks a new basic level and recolours the seven basic rows for that
     * level.
     */
    public void onBasicPermissionChanged(DropDownList dropdownlist, ArgumentList argumentlist)
    {
	changeBasePermissionRowColor(dropdownlist.getValue());
    }

    /**
     * The checkbox's own name becomes the row prefix, so every extended checkbox needs a row named
     * after it with "_Row" appended.
     */
    public void onExtendedPermissionSelected(Checkbox checkbox, ArgumentList argumentlist)
    {
	changeExtendedRowColor(checkbox.getName(), checkbox.getValue());
    }

    /**
     * Null or empty values change nothing. Otherwise the permit type chooses between the access
     * colouring and the restriction colouring.
     */
    private void changeBasePermissionRowColor(String permission)
    {
	if(permission != null && permission.length() > 0)
	    if(m_permitType.equals(IDfPermit.DF_ACCESS_PERMIT_STR))
		changeAccessPermitBasePermissionRow(permission);
	    else
		changeAccessRestrictionPermissionRow(permission);
    }

    /**
     * Colours the rows cumulatively from None up to Delete in the order none, browse, read,
     * relate, version, write, delete. Rows up to and including the chosen level are active and the
     * rest are inactive. For example, "Relate" makes the none, browse, read and relate rows
     * active. "None" makes all seven rows inactive, and any other value leaves the rows unchanged.
     */
    private void changeAccessPermitBasePermissionRow(String permission)
    {
	if(permission.equals("None"))
	{
	    makeRowInactiveForBasicPermission("aclnonerow");
	    makeRowInactiveForBasicPermission("aclbrowserow");
	    makeRowInactiveForBasicPermission("aclreadrow");
	    makeRowInactiveForBasicPermission("aclrelaterow");
	    makeRowInactiveForBasicPermission("aclversionrow");
	    makeRowInactiveForBasicPermission("aclwriterow");
	    makeRowInactiveForBasicPermission("acldeleterow");
	}
	if(permission.equals("Browse"))
	{
	    makeRowActiveForBasicPermission("aclnonerow");
	    makeRowActiveForBasicPermission("aclbrowserow");
	    makeRowInactiveForBasicPermission("aclreadrow");
	    makeRowInactiveForBasicPermission("aclrelaterow");
	    makeRowInactiveForBasicPermission("aclversionrow");
	    makeRowInactiveForBasicPermission("aclwriterow");
	    makeRowInactiveForBasicPermission("acldeleterow");
	}
	if(permission.equals("Read"))
	{
	    makeRowActiveForBasicPermission("aclnonerow");
	    makeRowActiveForBasicPermission("aclbrowserow");
	    makeRowActiveForBasicPermission("aclreadrow");
	    makeRowInactiveForBasicPermission("aclrelaterow");
	    makeRowInactiveForBasicPermission("aclversionrow");
	    makeRowInactiveForBasicPermission("aclwriterow");
	    makeRowInactiveForBasicPermission("acldeleterow");
	}
	if(permission.equals("Relate"))
	{
	    makeRowActiveForBasicPermission("aclnonerow");
	    makeRowActiveForBasicPermission("aclbrowserow");
	    makeRowActiveForBasicPermission("aclreadrow");
	    makeRowActiveForBasicPermission("aclrelaterow");
	    makeRowInactiveForBasicPermission("aclversionrow");
	    makeRowInactiveForBasicPermission("aclwriterow");
	    makeRowInactiveForBasicPermission("acldeleterow");
	}
	if(permission.equals("Version"))
	{
	    makeRowActiveForBasicPermission("aclnonerow");
	    makeRowActiveForBasicPermission("aclbrowserow");
	    makeRowActiveForBasicPermission("aclreadrow");
	    makeRowActiveForBasicPermission("aclrelaterow");
	    makeRowActiveForBasicPermission("aclversionrow");
	    makeRowInactiveForBasicPermission("aclwriterow");
	    makeRowInactiveForBasicPermission("acldeleterow");
	}
	if(permission.equals("Write"))
	{
	    makeRowActiveForBasicPermission("aclnonerow");
	    makeRowActiveForBasicPermission("aclbrowserow");
	    makeRowActiveForBasicPermission("aclreadrow");
	    makeRowActiveForBasicPermission("aclrelaterow");
	    makeRowActiveForBasicPermission("aclversionrow");
	    makeRowActiveForBasicPermission("aclwriterow");
	    makeRowInactiveForBasicPermission("acldeleterow");
	}
	if(permission.equals("Delete"))
	{
	    makeRowActiveForBasicPermission("aclnonerow");
	    makeRowActiveForBasicPermission("aclbrowserow");
	    makeRowActiveForBasicPermission("aclreadrow");
	    makeRowActiveForBasicPermission("aclrelaterow");
	    makeRowActiveForBasicPermission("aclversionrow");
	    makeRowActiveForBasicPermission("aclwriterow");
	    makeRowActiveForBasicPermission("acldeleterow");
	}
    }

    /**
     * Marks the chosen level and every level above it as restricted and leaves the levels below it
     * plain. For example, "Read" leaves the none and browse rows plain and restricts read through
     * delete. "None" restricts all seven rows, and "Delete" restricts only the delete row.
     */
    private void changeAccessRestrictionPermissionRow(String permission)
    {
	if(permission.equals("None"))
	{
	    permissionDeniedForRow("aclnonerow");
	    permissionDeniedForRow("aclbrowserow");
	    permissionDeniedForRow("aclreadrow");
	    permissionDeniedForRow("aclrelaterow");
	    permissionDeniedForRow("aclversionrow");
	    permissionDeniedForRow("aclwriterow");
	    permissionDeniedForRow("acldeleterow");
	}
	if(permission.equals("Browse"))
	{
	    permissionAvailableForRow("aclnonerow");
	    permissionDeniedForRow("aclbrowserow");
	    permissionDeniedForRow("aclreadrow");
	    permissionDeniedForRow("aclrelaterow");
	    permissionDeniedForRow("aclversionrow");
	    permissionDeniedForRow("aclwriterow");
	    permissionDeniedForRow("acldeleterow");
	}
	if(permission.equals("Read"))
	{
	    permissionAvailableForRow("aclnonerow");
	    permissionAvailableForRow("aclbrowserow");
	    permissionDeniedForRow("aclreadrow");
	    permissionDeniedForRow("aclrelaterow");
	    permissionDeniedForRow("aclversionrow");
	    permissionDeniedForRow("aclwriterow");
	    permissionDeniedForRow("acldeleterow");
	}
	if(permission.equals("Relate"))
	{
	    permissionAvailableForRow("aclnonerow");
	    permissionAvailableForRow("aclbrowserow");
	    permissionAvailableForRow("aclreadrow");
	    permissionDeniedForRow("aclrelaterow");
	    permissionDeniedForRow("aclversionrow");
	    permissionDeniedForRow("aclwriterow");
	    permissionDeniedForRow("acldeleterow");
	}
	if(permission.equals("Version"))
	{
	    permissionAvailableForRow("aclnonerow");
	    permissionAvailableForRow("aclbrowserow");
	    permissionAvailableForRow("aclreadrow");
	    permissionAvailableForRow("aclrelaterow");
	    permissionDeniedForRow("aclversionrow");
	    permissionDeniedForRow("aclwriterow");
	    permissionDeniedForRow("acldeleterow");
	}
	if(permission.equals("Write"))
	{
	    permissionAvailableForRow("aclnonerow");
	    permissionAvailableForRow("aclbrowserow");
	    permissionAvailableForRow("aclreadrow");
	    permissionAvailableForRow("aclrelaterow");
	    permissionAvailableForRow("aclversionrow");
	    permissionDeniedForRow("aclwriterow");
	    permissionDeniedForRow("acldeleterow");
	}
	if(permission.equals("Delete"))
	{
	    permissionAvailableForRow("aclnonerow");
	    permissionAvailableForRow("aclbrowserow");
	    permissionAvailableForRow("aclreadrow");
	    permissionAvailableForRow("aclrelaterow");
	    permissionAvailableForRow("aclversionrow");
	    permissionAvailableForRow("aclwriterow");
	    permissionDeniedForRow("acldeleterow");
	}
    }

    /**
     * Colours the row named permitName + "_Row". A checked box gets the active class for access
     * permits or the restrictions class for restrictions. An unchecked box always gets the
     * inactive class.
     */
    private void changeExtendedRowColor(String permitName, boolean selected)
    {
	if(permitName != null && permitName.length() > 0)
	{
	    Row row = (Row)getControl(permitName + "_Row", com.seldevia.web.form.control.Row.class);
	    if(selected)
	    {
		if(m_permitType.equals(IDfPermit.DF_ACCESS_PERMIT_STR))
		    row.setCssClass("permissionsActive");
		else
		    row.setCssClass("restrictions");
	    } else
	    {
		row.setCssClass("permissionsInactive");
	    }
	}
    }

    /**
     * Skips null or empty names and otherwise applies the inactive class to the named row.
     */
    private void makeRowInactiveForBasicPermission(String rowName)
    {
	if(rowName != null && rowName.length() > 0)
	{
	    Row row = (Row)getControl(rowName, com.seldevia.web.form.control.Row.class);
	    row.setCssClass("permissionsInactive");
	}
    }

    /**
     * Skips null or empty names and otherwise applies the active class to the named row.
     */
    private void makeRowActiveForBasicPermission(String rowName)
    {
	if(rowName != null && rowName.length() > 0)
	{
	    Row row = (Row)getControl(rowName, com.seldevia.web.form.control.Row.class);
	    row.setCssClass("permissionsActive");
	}
    }

    /**
     * Skips null or empty names and otherwise applies the restrictions class to the named row.
     */
    private void permissionDeniedForRow(String rowName)
    {
	if(rowName != null && rowName.length() > 0)
	{
	    Row row = (Row)getControl(rowName, com.seldevia.web.form.control.Row.class);
	    row.setCssClass("restrictions");
	}
    }

    /**
     * Uses the same permissionsInactive class as makeRowInactiveForBasicPermission, so a row left
     * open by a restriction looks the same as an unselected permission row.
     */
    private void permissionAvailableForRow(String rowName)
    {
	if(rowName != null && rowName.length() > 0)
	{
	    Row row = (Row)getControl(rowName, com.seldevia.web.form.control.Row.class);
	    row.setCssClass("permissionsInactive");
	}
    }

}

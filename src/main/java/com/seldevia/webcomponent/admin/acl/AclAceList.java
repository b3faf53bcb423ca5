/*
 * Shows and edits the entries of one ACL: basic and extended access permits, access restrictions,
 * required groups and required group sets. onInit takes the ACL from the container and copies its
 * permits into a PermissionsWorkingSet, and every grid, filter and edit reads that snapshot.
 * Actions either grant or revoke permits directly on the ACL object or open nested components
 * (editor combocontainer, locators, conflict dialog) with this form as listener. The component
 * fields hold what is needed until onReturn runs when those components come back. After each
 * change onRefreshData rebuilds the snapshot and the grids from the ACL object.
 */
package com.seldevia.webcomponent.admin.acl;

import com.seldevia.fc.client.DfPermit;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPermit;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.PromptedText;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.ComboContainer;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.webcomponent.admin.container.ITypedObjectContainer;
import com.seldevia.webcomponent.admin.databound.ObjectResultSet;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.permissions.PermissionsWorkingSet;
import com.seldevia.webcomponent.library.permissions.Permit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements IReturnListener so each component opened with setComponentNested(..., this) reports
 * back through onReturn, which decides what to do from the keys in the returned map.
 */
public class AclAceList extends AclComponent implements IReturnListener {
/**
 * Snapshot of the ACL's permits built by initDataGrids; lookups by type and by accessor name go
 * here, not to the repository, and it is replaced on every onRefreshData.
 */
protected PermissionsWorkingSet m_permissionWorkingSet = null;
/**
 * Accessor names picked in the locator by doneAddAccessor, kept so
 * launchAcessorPermissionComponent can still run after the conflict dialog returns.
 */
protected ArrayList m_selectedAccessorList = null; 
public ObjectResultSet m_resultSet = null;
/**
 * Set only when the container is an ITypedObjectContainer; when it stays null initDataGrids binds
 * no grid, and the grant and revoke helpers call into it directly.
 */
private IDfACL m_aclObject = null;
/**
 * Holds addaceaction or addrestriction as recorded by doneAddAccessor, reused by onReturn when the
 * conflict dialog or a later locator selection comes back.
 */
private String m_lastActionLaunched = null;
/**
 * Accessor names chosen for addgroupmembership; while non-empty, the next locator return adds them
 * to groups instead of adding accessors, and updateAccessorGroupMembership empties it.
 */
private ArrayList m_updateAccessorGroupMembershipList = null;
/**
 * Cached result of isMACLEnabled from onInit; it selects the conflict column and whether the
 * restriction and required-group grids are filled.
 */
protected boolean m_bIsMACLEnabled = false;
/**
 * Column keys for grid rows; each row is a list whose cells follow the order of the attribute
 * array it is bound with.
 */
public static final String ACCESSOR_NAME = "r_accessor_name";
public static final String ACCESSOR_PERMIT = "r_accessor_permit";
public static final String ACCESSOR_XPERMIT = "r_accessor_xpermit";
public static final String ACCESSOR_CONFLICT = "conflict";
public static final String CONTROL_GRID = "aclacegrid";
/**
 * Row layout from getAccessPermissions and getRestrictionPermissions: name, basic permit label,
 * extended permit labels; the conflict variant adds the fourth cell appended by
 * updateListWithConflictResults.
 */
protected String [] ATTRIBUTE_NAMES = {ACCESSOR_NAME, ACCESSOR_PERMIT, ACCESSOR_XPERMIT};
protected String [] ATTRIBUTE_NAMES_WITHC_CONFLICT = {ACCESSOR_NAME, ACCESSOR_PERMIT, ACCESSOR_XPERMIT, ACCESSOR_CONFLICT}; 
/**
 * Single column for required-group and group-set rows, each row a one-element list holding the
 * accessor name.
 */
public static final String [] ATTRIBUTE_NAMES_GROUP = {"groupname"};
public static final String ACL_EXT_EP = "execute_proc";
public static final String ACL_EXT_CL = "change_location";
/**
 * Ends with a space so a clause can be appended directly after the table name.
 */
protected static final String BASE_QUERY = "select r_accessor_name, r_accessor_permit, r_accessor_xpermit " + 
                                         "from dm_acl ";
//constants
public static final String JUMPTO_TEXTBOX = "jumptotextbox";
public static final String JUMPTO_GO_BUTTON = "jumptogobutton";
public static final String MULTISELECT_CONTROL = "multiselect";
public static final String RESTRICTION_CONTROL_GRID = "restrictioncontrolgrid";
public static final String REQUIRED_GROUP_CONTROL_GRID = "requiredgroupcontrolgrid";
public static final String REQUIRED_GROUP_SET_CONTROL_GRID = "requiredgroupsetcontrolgrid";
public static final String REQUIRED_GROUP_PANEL = "requiredgrouppanel";
public static final String REQUIRED_GROUP_LINK = "requiredgrouplink";
public static final String REQUIRED_GROUPSET_LINK = "requiredgroupsetlink";
public static final String REQUIRED_GROUPSET_PANEL = "requiredgroupsetpanel";
public static final String ACCESS_PERMISSION_LINK = "accesspermissionlink";
public static final String ACCESS_PERMISSION_PANEL = "accesspermissionpanel";
public static final String ACCESS_PERMISSION_STARTSWITH_PANEL = "accesspermissionstartswithpanel";
public static final String ACCESS_RESTRICTION_LINK = "accessrestictionlink";
public static final String ACCESS_RESTRICTION_PANEL = "accessrestrictionpanel";
public static final String REQUIRED_GROUP_53_PANEL = "reqgroup53panel";
public static final String REQUIRED_GROUPSET_53_PANEL = "reqgroupset53panel";
public static final String ACCESS_RESTRICTION_53_PANEL = "accessrestriction53panel";
public static final String ADD_TO_GROUP_PANEL = "addtogrouppanel";

/**
 * EXECUTE_PROC and CHANGE_LOCATION are the extended permits launchAcessorPermissionComponent
 * grants by default and revokeAllCurrentExtendedPermission revokes when none are on record.
 */
public static final String DF_XPERMIT_EXECUTE_PROC_STR = "EXECUTE_PROC";
public static final String DF_XPERMIT_CHANGE_LOCATION_STR = "CHANGE_LOCATION";
public static final String DF_XPERMIT_CHANGE_STATE_STR = "CHANGE_STATE";
public static final String DF_XPERMIT_CHANGE_PERMIT_STR = "CHANGE_PERMIT";
public static final String DF_XPERMIT_CHANGE_OWNER_STR = "CHANGE_OWNER";
public static final String DF_XPERMIT_DELETE_OBJECT_STR = "DELETE_OBJECT";

/**
 * Component name put into every per-accessor argument set and into the combocontainer arguments
 * when editors are opened.
 */
protected String EXTENDED_ADD_ACCESSOR = "extendedaddaccessor";

/* (non-Javadoc)
 * @see com.seldevia.webcomponent.admin.acl.AclComponent#onInit(com.seldevia.web.common.ArgumentList)
 */
public void onInit(ArgumentList args) {
	super.onInit(args);
	// Order matters: the flag and the ACL object must be set before initDataGrids reads them; the
	// link labels are set last.
	m_bIsMACLEnabled = isMACLEnabled();
	Control c = getContainer();
	if(c instanceof ITypedObjectContainer) {
		// The container supplies the object being edited; the cast assumes its typed object is an
		// IDfACL.
		m_aclObject = (IDfACL)((ITypedObjectContainer)c).getDfTypedObject();
	}
	initDataGrids();	
	initLinkLabels();
}

/**
 * Method isMACLEnabled.
 * @return boolean
 */
protected boolean isMACLEnabled() {
	// True only when the docbase config exists, has the macl_security_disabled attribute and that
	// attribute is false; a missing attribute counts as not enabled. DfException is rethrown
	// unchecked.
	boolean bIsMACLEnabled = false;
	try {
		IDfTypedObject docbaseConfig = getDfSession().getDocbaseConfig();
		if(docbaseConfig != null) {
			if(docbaseConfig.hasAttr("macl_security_disabled") &&
			   !docbaseConfig.getBoolean("macl_security_disabled")) {
				bIsMACLEnabled = true;
			}
		}		
	}
	catch (DfException ex) {
		throw new WrapperRuntimeException(ex);
	}
	
	return bIsMACLEnabled;
}

/**
 * Rebuilds the working set from the ACL and binds the grids; with no ACL object it leaves an empty
 * working set and does not touch any grid.
 */
private void initDataGrids() {
	Datagrid dgridACE = null;
	dgridACE = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
	
	try {
		m_permissionWorkingSet = new PermissionsWorkingSet();
		if(m_aclObject != null) {
			// Publishes the ACL id under objectId in the component context.
			getContext().set("objectId", m_aclObject.getObjectId().toString());
			// Each IDfPermit is wrapped in a Permit; afterwards the working set answers all
			// per-type and per-name lookups without further repository calls.
			IDfList permits = m_aclObject.getPermissions();
			if(permits != null && permits.getCount() > 0){
				for (int index = 0; index < permits.getCount(); index++) {
					IDfPermit permit = (IDfPermit)permits.get(index);
					m_permissionWorkingSet.addNewPermit(new Permit(permit));
				}			
			}	
			String [] visibleAttributes = null;		
			// With MACL on, the restriction, required-group and group-set grids are filled;
			// restriction rows pass through updateListWithApplicationPermits, which does nothing
			// in this class.
			if(m_bIsMACLEnabled) {
				Datagrid restrictionGrid = (Datagrid) getControl(RESTRICTION_CONTROL_GRID, Datagrid.class);
				Datagrid requiredGroupsGrid = (Datagrid) getControl(REQUIRED_GROUP_CONTROL_GRID, Datagrid.class);
				Datagrid requiredGroupSetsGrid = (Datagrid) getControl(REQUIRED_GROUP_SET_CONTROL_GRID, Datagrid.class);
				
				List restrictions = getRestrictionPermissions(m_permissionWorkingSet);
				updateListWithApplicationPermits(restrictions, IDfPermit.DF_ACCESS_RESTRICTION_STR);
				List requiredGroups = getRequiredGroups(m_permissionWorkingSet);
				List requiredGroupSets = getRequiredGroupSet(m_permissionWorkingSet);
				
				TableResultSet restrictionrs = new TableResultSet(restrictions, ATTRIBUTE_NAMES_WITHC_CONFLICT);
				restrictionGrid.getDataProvider().setScrollableResultSet(restrictionrs);
		
				TableResultSet rgrs = new TableResultSet(requiredGroups, ATTRIBUTE_NAMES_GROUP);
				requiredGroupsGrid.getDataProvider().setScrollableResultSet(rgrs);
				
				TableResultSet rgsrs = new TableResultSet(requiredGroupSets, ATTRIBUTE_NAMES_GROUP);			
				requiredGroupSetsGrid.getDataProvider().setScrollableResultSet(rgsrs);
				
			} else {
				// Without MACL the panels for those features are hidden, and their grids keep
				// whatever they held.
				hidePanel(REQUIRED_GROUP_53_PANEL);
				hidePanel(ACCESS_RESTRICTION_53_PANEL);
				hidePanel(ADD_TO_GROUP_PANEL);
			}
			
			if (m_bIsMACLEnabled){
				visibleAttributes= ATTRIBUTE_NAMES_WITHC_CONFLICT;
			}
			else {
				visibleAttributes= ATTRIBUTE_NAMES;
			}
		
			// Visible columns come from the same array used for the result set, so the conflict
			// column shows only when MACL is on.
			HashSet visibleColumns = new HashSet();
			for (int i = 0; i < visibleAttributes.length; i++) {
			    String att = visibleAttributes[i];
			    visibleColumns.add(att);
			}
			dgridACE.setVisibleColumns(visibleColumns);
			// A null prefix disables the name filter, so every accessor with a basic or extended
			// access permit gets a row.
			List userAccessorList = getAccessPermissions(m_permissionWorkingSet, null);
			updateListWithApplicationPermits(userAccessorList, IDfPermit.DF_ACCESS_PERMIT_STR);
	
			TableResultSet rs = new TableResultSet(userAccessorList, visibleAttributes);
			dgridACE.getDataProvider().setScrollableResultSet(rs);
		}	
	}
	catch (DfException ex) {
		throw new WrapperRuntimeException(ex);
	}
}

/**
 * Sets the starting labels of the four show/hide links; the click handlers below change them on
 * each toggle.
 */
private void initLinkLabels() {
	Link rgLink = (Link)getControl(REQUIRED_GROUP_LINK, Link.class);
	Link rgsLink = (Link)getControl(REQUIRED_GROUPSET_LINK, Link.class);
	Link accessPermissionLink = (Link)getControl(ACCESS_PERMISSION_LINK, Link.class);
	Link restrictionLink = (Link)getControl(ACCESS_RESTRICTION_LINK, Link.class);
		
	rgLink.setLabel(getString("MSG_REQUIRED_GROUP_SHOW"));    	// link to required group panel
	rgsLink.setLabel(getString("MSG_REQUIRED_GROUP_SET_SHOW" ));			// link to required group set panel
	accessPermissionLink.setLabel(getString("MSG_ACCESS_PERMISSION_SHOW"));	// link to access permission list
	restrictionLink.setLabel(getString("MSG_ACCESS_RESTRICTION_SHOW" ));	// link to access restriction list
			
}

//build the access permission rows, filtered by accessor name prefix
protected List getAccessPermissions(PermissionsWorkingSet permissionlist, String accessorName) {
	// Builds rows of [name, localized basic permit, extended permit labels joined by <br>]. For
	// accessor a1 with basic Read and extended EXECUTE_PROC and CHANGE_LOCATION, the cells are a1,
	// the text for MSG_READ, and the two MSG_ texts separated by <br>.
	List accessorPermisionList = new ArrayList();
	Collection dfPermits = permissionlist.getPermitsByType(IDfPermit.DF_ACCESS_PERMIT_STR);
	if(dfPermits != null) {
		Iterator it = dfPermits.iterator();
		while(it.hasNext()){
			Permit permit = (Permit)it.next();
			String objectName = permit.getAccessorName();
			// Rows follow the access permits returned by getPermitsByType; the two name lookups
			// then gather every basic and extended value that accessor holds.
			Collection dfAccessList = permissionlist.getPermitsByTypeandName(IDfPermit.DF_ACCESS_PERMIT_STR, objectName);
			Collection dfExtAccessList = permissionlist.getPermitsByTypeandName(IDfPermit.DF_EXTENDED_PERMIT_STR, objectName);
			
			String accesspermission = permissionlist.getPermitValuesString(dfAccessList, ",");
			StringBuffer xAccessPermitBuffer = new StringBuffer(256);
			Iterator xItr = dfExtAccessList.iterator();
			while(xItr.hasNext()) {
				Permit xPermit = (Permit)xItr.next();
				String xAccessPermit = xPermit.getPermitValue();
				if(xAccessPermitBuffer.length() > 0)
					xAccessPermitBuffer.append("<br>");
				// Each extended value is shown through its message key, e.g. EXECUTE_PROC becomes
				// the text for MSG_EXECUTE_PROC.
				xAccessPermitBuffer.append(getString("MSG_" + xAccessPermit));
			}	
			
			if((accesspermission != null && accesspermission.length() > 0) || 
			   (xAccessPermitBuffer != null && xAccessPermitBuffer.length() > 0)) {
				
				boolean isValidName = false;
				// The prefix match ignores case: filter ad keeps Admins and admin2 but not
				// sysadmin.
				if(accessorName!=null && accessorName.length() > 0) {
					if(objectName.toLowerCase().startsWith(accessorName.toLowerCase()))
						isValidName = true;
				}else
					isValidName = true;
					
				if(isValidName) {
					ArrayList rowList = new ArrayList();
					rowList.add(objectName);			
					rowList.add(getString("MSG_" + accesspermission.toUpperCase()));
					rowList.add(xAccessPermitBuffer.toString());			
					accessorPermisionList.add(rowList);
				}					
			}
		}
		// get the conflicts info
		if (m_bIsMACLEnabled)
			updateListWithConflictResults(accessorPermisionList);	
	}
	return (accessorPermisionList);
}

//This method calls the DM_ACL_VALIDATE_REQUIRED_GROUPS procedure to show the conflicts.
private void updateListWithConflictResults(List accessorPermisionList) {
	// Appends a cell to every row in place: that accessor's conflict text, or an empty string, so
	// each row matches the four-column array. All names go to validateRequiredGroups in one batch
	// with the dialog turned off.
	if(accessorPermisionList != null && accessorPermisionList.size() > 0) {
		//Create a list of accessors.
		ArrayList accessorList = new ArrayList();
		
		Iterator accessorItr = accessorPermisionList.iterator();
		while(accessorItr.hasNext()) {
			ArrayList tmp = (ArrayList)accessorItr.next();
			String accessor = (String)tmp.get(0);
			accessorList.add(accessor);			
		}
		// Null comes back when the ACL has no required groups or sets, or the procedure reports no
		// failures; every row then gets an empty cell.
		List validationList = validateRequiredGroups(accessorList, false);
		Map accessorConflicts = getMapofAccessorConflict(validationList);
		//adjust accessorList
		accessorItr = accessorPermisionList.iterator();
		while(accessorItr.hasNext()) {//iterator through all accessors from the original list.
			ArrayList tmp = (ArrayList)accessorItr.next();
			String accessorname = (String)tmp.get(0);
			if(accessorConflicts != null && accessorConflicts.size()>0) {
				String conflicts = (String)accessorConflicts.get(accessorname);
				if(conflicts != null && conflicts.length() > 0)
					tmp.add(conflicts);
				else 
					tmp.add("");
			}else {
				tmp.add("");///this accessor does not have any conflicts.
			}
		}
	}
}

/**
 * Groups the procedure's records by username, then turns each record into display text:
 * required-group failures after MSG_CONFLICT_REQUIRED_GROUP, set failures after
 * MSG_CONFLICT_REQUIRED_GROUP_SET, joined by <br> when both exist. Null input returns null.
 */
private Map getMapofAccessorConflict(List validationList) {
	Hashtable accessorMap = null;
	if(validationList != null) {
		accessorMap = new Hashtable(); //maps accessor name to its validation record, later replaced by the conflict text
		Iterator validationItr = validationList.iterator();
		while(validationItr.hasNext()) {
			ArgumentList argList = (ArgumentList)validationItr.next();
			String name = argList.get("username");
			String permitfailed = argList.get("permitfailed");
			String groupname = argList.get("groupname");
			// A second record for the same accessor is merged into the first through addGroupEntry
			// instead of replacing it.
			AccessorValidationRecord record = (AccessorValidationRecord)accessorMap.get(name);
			if(record == null) {//it might have Required Group validation and Required Group Set validation.
				accessorMap.put(name, new AccessorValidationRecord(name, permitfailed, groupname));
			} else {
				record.addGroupEntry(permitfailed, groupname);
			}			
		}
		if(accessorMap!=null && accessorMap.size() > 0) {
			Enumeration accessorEnum =  accessorMap.keys();
			while(accessorEnum.hasMoreElements()) {
				String accessor = (String)accessorEnum.nextElement();
				StringBuffer sb = new StringBuffer(512);
				AccessorValidationRecord record = (AccessorValidationRecord)accessorMap.get(accessor);
				String requiredGroupValidation = record.getRequiredGroupValidation();
				String requiredGroupSetValidation = record.getRequiredGroupSetValidation();
				
				if(requiredGroupValidation != null && requiredGroupValidation.length() > 0) {
					sb.append(getString("MSG_CONFLICT_REQUIRED_GROUP"));
					sb.append(" ");
					sb.append(requiredGroupValidation);
				}
				if(requiredGroupSetValidation != null && requiredGroupSetValidation.length() > 0){
					if(sb.length() > 0) sb.append("<br>");
					sb.append(getString("MSG_CONFLICT_REQUIRED_GROUP_SET"));
					sb.append(" ");
					sb.append(requiredGroupSetValidation);
				}				
				// Each value is replaced by its String text, which is what
				// updateListWithConflictResults reads back by accessor name.
				accessorMap.remove(accessor);
				accessorMap.put(accessor, sb.toString());
			}		
		}
	}
	return (accessorMap);
}

/**
 * Same row shape as getAccessPermissions but built from restriction and extended-restriction
 * permits with no name filter; conflict cells are appended whenever any restriction permits exist.
 */
protected List getRestrictionPermissions(PermissionsWorkingSet permissionlist) {
	List accessorPermisionList = new ArrayList();
	Collection dfPermits = permissionlist.getPermitsByType(IDfPermit.DF_ACCESS_RESTRICTION_STR);
	if(dfPermits != null) {
		Iterator it = dfPermits.iterator();
		while(it.hasNext()){
			Permit permit = (Permit)it.next();
			String objectName = permit.getAccessorName();
			
			Collection dfAccessList = permissionlist.getPermitsByTypeandName(IDfPermit.DF_ACCESS_RESTRICTION_STR, objectName);
			Collection dfExtAccessList = permissionlist.getPermitsByTypeandName(IDfPermit.DF_EXTENDED_RESTRICTION_STR, objectName);
			
			String accesspermission = permissionlist.getPermitValuesString(dfAccessList, ",");
			Iterator xItr = dfExtAccessList.iterator();
			StringBuffer xAccessPermitBuffer = new StringBuffer(256);
			while(xItr.hasNext()) {
				Permit xPermit = (Permit)xItr.next();
				String xAccessPermit = xPermit.getPermitValue();
				if(xAccessPermitBuffer.length() > 0)
					xAccessPermitBuffer.append("<br>");
				xAccessPermitBuffer.append(getString("MSG_" + xAccessPermit));		
			}			
			
			if((accesspermission != null && accesspermission.length() > 0) ||
			   (xAccessPermitBuffer != null && xAccessPermitBuffer.length() > 0)) {
				ArrayList rowList = new ArrayList();			
				rowList.add(objectName);
				// The basic restriction label uses the MSG_ key of the uppercased joined value,
				// e.g. Read gives MSG_READ.
				rowList.add(getString("MSG_" + accesspermission.toUpperCase()));			
				rowList.add(xAccessPermitBuffer.toString());			
				accessorPermisionList.add(rowList);						
			}
		}
	// get the conflicts info
	updateListWithConflictResults(accessorPermisionList);
	}
	return (accessorPermisionList);
}

private List getRequiredGroups(PermissionsWorkingSet permissionlist) {
   	// One single-cell row per required-group permit with a non-empty accessor name; the same list
   	// feeds the grid and, through convertGroupListToString, the validation call.
   	ArrayList rgList = new ArrayList();
    Collection dfPermits = permissionlist.getPermitsByType(IDfPermit.DF_REQUIRED_GROUP_STR);
    if(dfPermits != null) {
	    Iterator it = dfPermits.iterator();
	    while(it.hasNext()){
	    	Permit permit = (Permit)it.next();
	    	String accessorName = permit.getAccessorName();
	    	if(accessorName != null && accessorName.length() > 0) {
	    		ArrayList rowList = new ArrayList();
	    		rowList.add(accessorName);
	    		rgList.add(rowList);
	    	}
	    }    	
    }
    return rgList;
}   

private List getRequiredGroupSet(PermissionsWorkingSet permissionlist) {
	// Same as getRequiredGroups but for required-group-set permits.
	ArrayList rgsList = new ArrayList();
	Collection dfPermits = permissionlist.getPermitsByType(IDfPermit.DF_REQUIRED_GROUP_SET_STR);
	if(dfPermits != null) {
		Iterator it = dfPermits.iterator();
		while(it.hasNext()){
			Permit permit = (Permit)it.next();
			String accessorName = permit.getAccessorName();
			if(accessorName != null && accessorName.length() > 0) {
				ArrayList rowList = new ArrayList();
				rowList.add(accessorName);
				rgsList.add(rowList);
			}
		}    	
	}
	return rgsList;
}

/**
 * Method onClickJumpTo.
 * @param c
 * @param args
 */
public void onClickJumpTo(Control c, ArgumentList args) {	
	// Filters the access grid to names starting with the trimmed text; an empty box leaves the
	// grid unchanged.
	PromptedText textCtrl = (PromptedText)getControl(JUMPTO_TEXTBOX);
	String txtCtrlValue = (textCtrl.getValue()).trim();
	if(txtCtrlValue != null && !txtCtrlValue.equals("")) {
		List userAccessorList = getAccessPermissions(m_permissionWorkingSet, txtCtrlValue);
		updateListWithApplicationPermits(userAccessorList, IDfPermit.DF_ACCESS_PERMIT_STR);
		Datagrid dgridACE = (Datagrid) getControl(CONTROL_GRID);	
		// The column set must match the row width, which includes the conflict cell only when MACL
		// is on.
		TableResultSet rs = new TableResultSet(userAccessorList, m_bIsMACLEnabled ? ATTRIBUTE_NAMES_WITHC_CONFLICT : ATTRIBUTE_NAMES);
		dgridACE.getDataProvider().setScrollableResultSet(rs);
	}
}

/**
 * Discards the snapshot and rebuilds it and every grid from the ACL object so grants and revokes
 * made on it show up; each edit path in this class ends here.
 */
public void onRefreshData() {
	super.onRefreshData();
	m_permissionWorkingSet = null;
	initDataGrids();
}


/**
 * Handles three kinds of return: a permissions vector from the accessor editor, a locator
 * selection, or an answer from the conflict dialog. If none match, a comma list of names in the
 * session attribute accessorlist reopens the locator.
 */
public void onReturn(Form form, Map evnt){
	String accessorName = null, permitType = null;
	if (evnt != null){
		// Each element is a Hashtable with accessorName, permitType and permit, a serialized
		// working set of that accessor's chosen permits.
		Vector selectedObjects = (Vector)evnt.get("permissions");
		//update the acl object with newly created permissions
		if(selectedObjects != null) {
			Enumeration selectedObjectsEnum = selectedObjects.elements();
			while (selectedObjectsEnum.hasMoreElements()) {
				Hashtable o = (Hashtable)selectedObjectsEnum.nextElement();
				accessorName = (String)o.get("accessorName");
				permitType = (String)o.get("permitType");
				String serializedPerm = (String)o.get("permit");
				PermissionsWorkingSet permitChanges = PermissionsWorkingSet.deSerialize(serializedPerm);
				try {
					// For access permits the basic value is granted, extended permits in the
					// snapshot are revoked, then each chosen extended permit is granted, so
					// extended permits not chosen again are dropped.
					if(permitType.equals(IDfPermit.DF_ACCESS_PERMIT_STR)) {
						String basicPermissionStr = PermissionsWorkingSet.getPermitValuesString(permitChanges.getPermitsByTypeandName(
										IDfPermit.DF_ACCESS_PERMIT_STR, accessorName), ",");
																			
						grantPermission(accessorName, basicPermissionStr, 0);
					
						//revoke all extended permissions first ...
						revokeAllCurrentExtendedPermission(accessorName, IDfPermit.DF_EXTENDED_PERMIT_STR);
					
						Collection extAccessPermitlist = permitChanges.getPermitsByTypeandName(IDfPermit.DF_EXTENDED_PERMIT_STR, accessorName);
						if(extAccessPermitlist != null && extAccessPermitlist.size() > 0) {
							Iterator xItr = extAccessPermitlist.iterator();
							while(xItr.hasNext()) {
								Permit perm =(Permit)xItr.next();
								String extendedPermitStr = perm.getPermitValue();
								grantPermission(accessorName, extendedPermitStr, 1);						
							}
						}
					}
					else if (permitType.equals(IDfPermit.DF_ACCESS_RESTRICTION_STR)) {										
						//revoke all restricted permission before granting ...
						revokeAllCurrentExtendedPermission(accessorName, IDfPermit.DF_EXTENDED_RESTRICTION_STR);
						String restrictionStr = PermissionsWorkingSet.getPermitValuesString(permitChanges.getPermitsByTypeandName(
											IDfPermit.DF_ACCESS_RESTRICTION_STR, accessorName), ",");
						// Restrictions revoke the extended restrictions first, then grant the
						// basic restriction with code 3 and each chosen extended restriction with
						// code 4, the same codes removerestriction revokes with.
						grantPermission(accessorName, restrictionStr, 3);

						Collection extRestrictionPermitlist = permitChanges.getPermitsByTypeandName(IDfPermit.DF_EXTENDED_RESTRICTION_STR, accessorName);
						if(extRestrictionPermitlist != null && extRestrictionPermitlist.size() > 0) {
							Iterator xItr = extRestrictionPermitlist.iterator();
							while(xItr.hasNext()) {
								Permit perm =(Permit)xItr.next();
								String extendedPermitStr = perm.getPermitValue();
								grantPermission(accessorName, extendedPermitStr, 4);	
							}
						}
					}
				}
				catch(DfException e) {
					throw new WrapperRuntimeException(e);
				}
			}
			// One refresh after all entries, so revokeAllCurrentExtendedPermission read the same
			// snapshot for every accessor in the vector.
			onRefreshData(); //refreshes Datagrid etc.
		}
		else {
			LocatorItemResultSet locatorResultSet = (LocatorItemResultSet)evnt.get("_locator_sel");
			if (locatorResultSet != null) {
				// A pending membership list means the locator was opened by addgroupmembership;
				// otherwise the selection belongs to the add action in m_lastActionLaunched.
				if(m_updateAccessorGroupMembershipList != null && m_updateAccessorGroupMembershipList.size() > 0)
					updateAccessorGroupMembership(evnt);
				else
					doneAddAccessor(m_lastActionLaunched , true, evnt);
			}
			else {
				String nextstep = (String)evnt.get("validation");
				// The conflict dialog answered ignoreconflicts, so the accessors kept in
				// m_selectedAccessorList go on to the editor despite the reported conflicts.
				if(nextstep != null && nextstep.equals("ignoreconflicts")) {
					launchAcessorPermissionComponent(m_lastActionLaunched);
				}
				else {
					// The attribute is removed before the locator opens, so one stored list
					// triggers at most one launch.
					String selectedaccessorlist = (String) SessionState.getAttribute("accessorlist");
					if (selectedaccessorlist != null && selectedaccessorlist.length() > 0) {
						SessionState.removeAttribute("accessorlist");
						launchAccessorLocatorComponent(selectedaccessorlist);
					}
				}
			}
		}
	}
}

/**
 * This method calls the locator component and replaces the currently selected accessors with the users that have been chosen
 * @param selectedaccessorlist
 */
private void launchAccessorLocatorComponent(final String selectedaccessorlist) {
	// Resolves each comma-separated name to a dm_user id, skips names with no match, and opens the
	// user-or-group locator with those ids preselected and multiselect on; if none resolve,
	// nothing opens.
	if (selectedaccessorlist != null && selectedaccessorlist.length() > 0) {
		StringBuffer ids = new StringBuffer(512);
		StringTokenizer stringTokenizer = new StringTokenizer(selectedaccessorlist,",");
		while (stringTokenizer.hasMoreTokens()) {
			String name = stringTokenizer.nextToken();
			if (name != null && name.length() > 0) {
				try {
					//user_name named accessor
					IDfId id = getDfSession().getIdByQualification("dm_user where user_name = '" + DfUtil.escapeQuotedString(name) + "'");
					if (id != null && !id.isNull()) {
						if (ids.length() > 0)
							ids.append(",");
						ids.append(id.toString());	
					}					
				}
				catch (DfException ex) {
					throw new WrapperRuntimeException(ex);
				}
			}
		}
		if (ids.length() > 0) {
			ArgumentList args = new ArgumentList();
			args.add("selectedobjectids", ids.toString());
			args.add(MULTISELECT_CONTROL, "true");					
			setComponentNested("userorgrouplocatorcontainer", args, getContext(), this);
		}
	}
}

/**
 * Builds a permit from name, type code and value and grants it on m_aclObject; the grids show the
 * change only after onRefreshData.
 */
protected void grantPermission(String accName, String permitStr, int permitType) throws DfException {
	IDfPermit perm = new DfPermit();
	perm.setAccessorName(accName);
	perm.setPermitType(permitType);
	perm.setPermitValue(permitStr);
	m_aclObject.grantPermit(perm);
}

/**
 * Revokes a permit built from name, type code and value; revokeBasicPermission below builds and
 * revokes it in the same way.
 */
protected void revokeExtPermission(String accName, String xPermitStr, int permitType) throws DfException {
	IDfPermit perm = new DfPermit();		
	perm.setAccessorName(accName);				
	perm.setPermitType(permitType);
	perm.setPermitValue(xPermitStr);
	m_aclObject.revokePermit(perm);	
}

/**
 * Callers pass the basic values joined by commas, with code 0 for access and 3 for restrictions.
 */
protected void revokeBasicPermission(String accName, String permitStr, int permitType) throws DfException {
	IDfPermit perm = new DfPermit();
	perm.setAccessorName(accName);
	perm.setPermitType(permitType);
	perm.setPermitValue(permitStr);
	m_aclObject.revokePermit(perm);	
}


/**
 * Revokes every permit of the given extended type that the snapshot holds for one accessor, with
 * code 1 for extended permits and 4 for anything else. When the snapshot holds none and the type
 * is extended permit, CHANGE_LOCATION and EXECUTE_PROC are still revoked; for other types with
 * none, nothing happens.
 */
public void revokeAllCurrentExtendedPermission(String accName, String extPermitType) throws DfException {
	Collection dfPermList = m_permissionWorkingSet.getPermitsByTypeandName(extPermitType, accName);
	if(dfPermList != null) {
		Iterator xItr = dfPermList.iterator();
		if(xItr.hasNext()) {
			while(xItr.hasNext()) {
				Permit perm =(Permit)xItr.next();
				String extendedPermitStr = perm.getPermitValue();
				if(extPermitType.equals(IDfPermit.DF_EXTENDED_PERMIT_STR)) {
					revokeExtPermission(accName, extendedPermitStr, 1);
				}
				else {
					revokeExtPermission(accName, extendedPermitStr, 4);	
				}
			}
		}
		else {
			if(extPermitType.equals(IDfPermit.DF_EXTENDED_PERMIT_STR)) {
				revokeExtPermission(accName, DF_XPERMIT_CHANGE_LOCATION_STR, 1);
				revokeExtPermission(accName, DF_XPERMIT_EXECUTE_PROC_STR, 1);
			}
		}
	}
}

/**
 * Re-filters the access grid by the ownerlink argument: ALL in any case clears the filter, any
 * other value is a name prefix. The jump-to box is cleared every time, even when ownerlink is
 * empty.
 */
public void onSortOwnerList(Control c, ArgumentList args) {
	Datagrid dgridACE = null;
	String ownerLink = args.get("ownerlink");
	if(ownerLink != null && !ownerLink.equals("")) {
		List userAccessorList = null;
		if(ownerLink.equalsIgnoreCase("ALL")) {
			userAccessorList = getAccessPermissions(m_permissionWorkingSet, null);
		} else {
			userAccessorList = getAccessPermissions(m_permissionWorkingSet, ownerLink);	
		}
		updateListWithApplicationPermits(userAccessorList, IDfPermit.DF_ACCESS_PERMIT_STR);
		
		dgridACE = (Datagrid) getControl(CONTROL_GRID);
				
		TableResultSet rs = new TableResultSet(userAccessorList, m_bIsMACLEnabled ? ATTRIBUTE_NAMES_WITHC_CONFLICT : ATTRIBUTE_NAMES);
		dgridACE.getDataProvider().setScrollableResultSet(rs);	
	}
	clearTextBox();		
}

private void clearTextBox() {
	PromptedText textCtrl = (PromptedText)getControl(JUMPTO_TEXTBOX);
	textCtrl.setValue("");	
}

/**
 * Hook for subclasses to add entries to each editor argument set; it runs before the component
 * entry is added and does nothing here.
 */
protected void addMoreArgs(ArgumentList execArgs) {
}

/**
 * Method onaction.
 * @param control
 * @param args
 */
public void onaction(ActionControl control, ArgumentList args) {
	// Only the seven listed commands from an ActionMultiselect are handled here; any other control
	// or command goes to the superclass.
	boolean processed = false;	
	if(control instanceof ActionMultiselect) {
		String cmd = args.get("action");
		//if the command is anyone of these the switch into processing state ...
		//Otherwise give a chance to other actions to do there thing ...
		if(cmd.equals("rmaccessor") || 
		   cmd.equals("editaceaction") || 
		   cmd.equals("editrestriction") || 
		   cmd.equals("removerestriction") ||
		   cmd.equals("removerequiredgroup") ||
		   cmd.equals("removerequiredgroupset") || 
		   cmd.equals("addgroupmembership")
		 ) {
			processed = true;
			// selection holds one character per multiselect item, and 1 marks a selected item
			// whose index picks its ArgumentList from outerArglist; for 0101 items 1 and 3 are
			// processed.
			String selection = args.get("selection");
			ArgumentList outerArglist[] = ((ActionMultiselect)control).getMultiselectItemArgs();
			
			// Starting addgroupmembership drops names left from an earlier selection so only the
			// current one is used.
			if(cmd.equals("addgroupmembership")) {
				if(m_updateAccessorGroupMembershipList != null)
					m_updateAccessorGroupMembershipList.clear();	
			}
			
			
			if(selection != null) {
				int len = 0;
				for(int i=0; i < selection.length(); i++) {
					if(selection.charAt(i) == '1')
						len++;
				}				
				//Now add each arglist to the cumulative list to be included in grid 
				//for normal execution of actions ...					
				String args1[] = new String[len];
				// counter fills args1 densely: the nth selected item takes slot n, so for 0101 the
				// edit arguments land in slots 0 and 1.
				int counter = 0;
				for(int i=0; i < selection.length(); i++) {
					if(selection.charAt(i) == '1') {
						ArgumentList retArgs1 = outerArglist[i];
						String accessor = retArgs1.get("accessorName");
						String permitType = retArgs1.get("permitType");

						if(cmd.equals("addgroupmembership")) {
							if(m_updateAccessorGroupMembershipList == null)
								m_updateAccessorGroupMembershipList = new ArrayList();
							m_updateAccessorGroupMembershipList.add(accessor);
						}							
							
						if(cmd.equals("rmaccessor")) {							
							//removes all access & extended permits.	
							try {
								Collection dfAccessPermitList = m_permissionWorkingSet.getPermitsByTypeandName(IDfPermit.DF_ACCESS_PERMIT_STR, accessor);
								// The docbase config is queried again here instead of using
								// m_bIsMACLEnabled; without MACL, one revoke call takes the
								// accessor and its extended values joined into a single string.
								if(!isMACLEnabled()) {
									Collection dfExtAccessPermitList = m_permissionWorkingSet.getPermitsByTypeandName(IDfPermit.DF_EXTENDED_PERMIT_STR, accessor);
										StringBuffer xAccessPermitBuffer = new StringBuffer(512);
										if(dfExtAccessPermitList != null && dfExtAccessPermitList.size() > 0) {
											Iterator xItr = dfExtAccessPermitList.iterator();
											while(xItr.hasNext()) {
												Permit xPermit  = (Permit)xItr.next();
												String permitValue = xPermit.getPermitValue();
												if(permitValue.length() > 0) {
													xAccessPermitBuffer.append(",");
												}
												xAccessPermitBuffer.append(permitValue);
											}
										}
										m_aclObject.revoke(accessor, xAccessPermitBuffer.toString());
								}
								else {
									//revoke the basic permission, then each extended permission
									String permitValues = PermissionsWorkingSet.getPermitValuesString(dfAccessPermitList, ",");
									// Code 0 matches the basic access grant in onReturn; each
									// extended value is then revoked separately with code 1.
									revokeBasicPermission(accessor, permitValues, 0);											
									
									Collection dfExtAccessPermitList = m_permissionWorkingSet.getPermitsByTypeandName(IDfPermit.DF_EXTENDED_PERMIT_STR, accessor);									
									if(dfExtAccessPermitList != null && dfExtAccessPermitList.size() > 0) {
										Iterator extItr = dfExtAccessPermitList.iterator();
										while (extItr.hasNext()) {
											Permit perm = (Permit)extItr.next();
											String permitStr = perm.getPermitValue();
											revokeExtPermission(accessor, permitStr, 1);
										}
									}
								}								
							}catch(DfException e) {
								throw new WrapperRuntimeException(e);
							}															
						}
						else if(cmd.equals("removerestriction")) {
							//removes all restriction & extended restriction permits.								
							try {
								// Revokes the joined basic restriction values with code 3 and each
								// extended restriction with code 4, the codes onReturn grants
								// with.
								String restrictionsStr = PermissionsWorkingSet.getPermitValuesString(m_permissionWorkingSet.getPermitsByTypeandName(
											IDfPermit.DF_ACCESS_RESTRICTION_STR, accessor), ",");
								revokeBasicPermission(accessor, restrictionsStr, 3);
								Collection dfExtAccessRestrictionList = m_permissionWorkingSet.getPermitsByTypeandName(IDfPermit.DF_EXTENDED_RESTRICTION_STR, accessor);
								if(dfExtAccessRestrictionList != null && dfExtAccessRestrictionList.size() > 0) {
									Iterator extItr = dfExtAccessRestrictionList.iterator();
									while (extItr.hasNext()) {
										 Permit perm = (Permit)extItr.next();
									 	 String permitStr = perm.getPermitValue();
										 revokeExtPermission(accessor, permitStr, 4);
									}	
								} 						
							}catch(DfException e) {
								throw new WrapperRuntimeException(e);
							}
						}
						else if(cmd.equals("editaceaction") || cmd.equals("editrestriction")) {
							// Each selected accessor gets its own encoded set: accessorName,
							// permitType, permit (its current permits serialized), subclass
							// extras, then the editor component name.
							ArgumentList editArgs = new ArgumentList();
							editArgs.add("accessorName",accessor);
							String permitStr = null;									
							if(cmd.equals("editaceaction")) {
								permitStr = handleAceAction(accessor, editArgs);
							}
							else {//edit restriction called ....
								permitStr = handleEditRestriction(accessor, editArgs);								
							}
							editArgs.add("permit", permitStr);
							addMoreArgs(editArgs);
							editArgs.add("component", EXTENDED_ADD_ACCESSOR);
							String encodedArgs = ArgumentList.encode(editArgs);
							args1[counter] = encodedArgs;	
						}
						else if(cmd.equals("removerequiredgroup") || cmd.equals("removerequiredgroupset")) {
							// Required groups and sets are revoked by accessor name and type code
							// alone; no permit value is set.
							DfPermit perm = new DfPermit();
							perm.setAccessorName(accessor);
							if(cmd.equals("removerequiredgroup"))
								perm.setPermitType(6);//remove required group
							else
								perm.setPermitType(7);//remove required group set
							try {	
								m_aclObject.revokePermit(perm);
							}
							catch(DfException e) {
								throw new WrapperRuntimeException(e);
							}
						}
						// counter moves only for selected items, keeping it within the selection
						// count that sized args1.
						counter++;
					}
				}
				// After the loop, edits open one combocontainer over all encoded sets, group
				// membership opens the group locator, and removals refresh the grids once.
				if(cmd.equals("editaceaction") || cmd.equals("editrestriction")) {
					String componentArgs = ComboContainer.storeComponentArgs(args1);
					ArgumentList nestedContainerArgs = new ArgumentList();
					nestedContainerArgs.add("componentArgs", componentArgs);
					nestedContainerArgs.add("component", EXTENDED_ADD_ACCESSOR);
					setComponentNested("combocontainer", nestedContainerArgs, getContext(), this);
				}
				else if(cmd.equals("addgroupmembership")) {
					ArgumentList nestedContainerArgs = new ArgumentList();					
					nestedContainerArgs.add("multiselect", "true");
					setComponentNested("grouplocatorcontainer", nestedContainerArgs, getContext(), this);
				}
				else if(cmd.equals("rmaccessor") || cmd.equals("removerestriction") || cmd.equals("removerequiredgroup") || cmd.equals("removerequiredgroupset")) {				
					onRefreshData();
				}	
			}
		}
	}
	if(!processed) {
		super.onaction(control, args);	
	}
}

/**
 * Method handleEditRestriction.
 * @param accessor
 * @param retArgs1
 * @return String
 */
protected String handleEditRestriction(String accessor, ArgumentList retArgs1) {
	// Merges the accessor's restriction and extended-restriction permits into a new working set
	// and returns its toString form, the serialized permit text the editor gets under permit; the
	// arguments are also tagged with the restriction type.
	String permitStr;
	Collection dfRestrictionPermitList = m_permissionWorkingSet.getPermitsByTypeandName(IDfPermit.DF_ACCESS_RESTRICTION_STR, accessor);
	dfRestrictionPermitList.addAll(m_permissionWorkingSet.getPermitsByTypeandName(IDfPermit.DF_EXTENDED_RESTRICTION_STR, accessor));
	PermissionsWorkingSet newWorkingSet = new PermissionsWorkingSet();
	newWorkingSet.addAll(dfRestrictionPermitList);
	permitStr = newWorkingSet.toString();	
	retArgs1.add("permitType", IDfPermit.DF_ACCESS_RESTRICTION_STR);
	return permitStr;
}

/**
 * Method handleAceAction.
 * @param accessor
 * @param retArgs1
 * @return String
 */
protected String handleAceAction(String accessor, ArgumentList retArgs1) {
	// Same as handleEditRestriction but for basic and extended access permits, tagging the
	// arguments with the access permit type.
	String permitStr;
	Collection dfAccessPermitList = m_permissionWorkingSet.getPermitsByTypeandName(IDfPermit.DF_ACCESS_PERMIT_STR, accessor);
	dfAccessPermitList.addAll(m_permissionWorkingSet.getPermitsByTypeandName(IDfPermit.DF_EXTENDED_PERMIT_STR, accessor));
	PermissionsWorkingSet newWorkingSet = new PermissionsWorkingSet();
	newWorkingSet.addAll(dfAccessPermitList);
	permitStr = newWorkingSet.toString();	
	retArgs1.add("permitType", IDfPermit.DF_ACCESS_PERMIT_STR);
	return permitStr;
}

// New Accessor have been selected so invoke Add Accessor component on each one of them
public void doneAddAccessor(String cmd, boolean success, Map argumentValueMap){
	// Only addaceaction and addrestriction are handled; the command is stored so onReturn can
	// continue after the conflict dialog or a later locator return.
	if(((cmd.equals("addaceaction")) || (cmd.equals("addrestriction"))) && argumentValueMap!= null){
		m_lastActionLaunched = cmd;
		LocatorItemResultSet locatorResultSet = (LocatorItemResultSet)argumentValueMap.get("_locator_sel");
		if (locatorResultSet != null ) {
			if (locatorResultSet.first()) {
				String attrValue = null;	
				String id = null;
				int count = locatorResultSet.getResultsCount();
				int i = 0;
				//store the selected accessors for the extended add accessor component to work on
				m_selectedAccessorList = new ArrayList();
				// Collects object_name from every selected locator row, starting at first(), into
				// a fresh m_selectedAccessorList that replaces any earlier one.
				do {
					attrValue = (String)locatorResultSet.getObject("object_name");
					m_selectedAccessorList.add(attrValue);
				} while (locatorResultSet.next());
				List  accessorpermits = null;
				// With MACL on, validateRequiredGroups opens the conflict dialog and returns a
				// non-null list when failures are reported, and the editor waits until onReturn
				// gets ignoreconflicts. With MACL off or no failures, the editor opens at once.
				if(m_bIsMACLEnabled) {
					accessorpermits = validateRequiredGroups(m_selectedAccessorList, true);
				}
				if(accessorpermits == null) {
					launchAcessorPermissionComponent(m_lastActionLaunched);
					argumentValueMap.remove("_locator_sel");
				}
			}
		}
	}
}

protected void launchAcessorPermissionComponent(String cmd) {
	// Builds one encoded argument set per selected accessor with default permits and opens them
	// together in a combocontainer. addaceaction defaults to basic Read plus EXECUTE_PROC and
	// CHANGE_LOCATION; addrestriction to a Read restriction only; any other command gets an empty
	// set and no permitType.
	if(m_selectedAccessorList != null && m_selectedAccessorList.size() > 0) {					
		String args1[] = new String[m_selectedAccessorList.size()];
		for(int k=0; k < m_selectedAccessorList.size(); k++) {
			ArgumentList retArgs1 = new ArgumentList();
			String name = (String)m_selectedAccessorList.get(k);
			PermissionsWorkingSet newWorkingSet = new PermissionsWorkingSet();			
			if(cmd.equals("addaceaction")) {	
				newWorkingSet.addNewPermit(new Permit(IDfPermit.DF_ACCESS_PERMIT_STR,
									    name,
										"Read",
										name));
				newWorkingSet.addNewPermit(new Permit(IDfPermit.DF_EXTENDED_PERMIT_STR,
												name,
												DF_XPERMIT_EXECUTE_PROC_STR, //command execution
												name));
				newWorkingSet.addNewPermit(new Permit(IDfPermit.DF_EXTENDED_PERMIT_STR,
												name,
												DF_XPERMIT_CHANGE_LOCATION_STR, //changes default folder location
												name));
				retArgs1.add("permitType", IDfPermit.DF_ACCESS_PERMIT_STR);
			}
			else if(cmd.equals("addrestriction")) {
				newWorkingSet.addNewPermit(new Permit(IDfPermit.DF_ACCESS_RESTRICTION_STR,
														name,
														"Read",
														name));					
				retArgs1.add("permitType", IDfPermit.DF_ACCESS_RESTRICTION_STR);
			}
			retArgs1.add("accessorName", name);
			retArgs1.add("permit", newWorkingSet.toString());
			addMoreArgs(retArgs1);
			retArgs1.add("component", EXTENDED_ADD_ACCESSOR );
			String encodedArgs = ArgumentList.encode(retArgs1);
			args1[k] = encodedArgs;
		}
		String componentArgs = ComboContainer.storeComponentArgs(args1);
		ArgumentList nestedContainerArgs = new ArgumentList();
		nestedContainerArgs.add("componentArgs", componentArgs);
		nestedContainerArgs.add("component", EXTENDED_ADD_ACCESSOR);
		setComponentNested("combocontainer", nestedContainerArgs, getContext(), this);
	}	
}
//Required groups or group sets have been selected; grant them and refresh the DataGrid list
public void doneAddGroup(String cmd, boolean success ,Map argumentValueMap){
	// Grants a required group (code 6) or required group set (code 7) for each selected row by
	// object_name, then refreshes once; a DfException on any row stops the remaining rows.
	if((cmd.equals("addrequiredgroup") || cmd.equals("addrequiredgroupset")) && argumentValueMap!= null){
		LocatorItemResultSet locatorResultSet = (LocatorItemResultSet)argumentValueMap.get("_locator_sel");
		if (locatorResultSet != null ) {
			if (locatorResultSet.first()) {
				String attrValue = null;	
				String id = null;
				do {
					attrValue = (String)locatorResultSet.getObject("object_name");
					try {
						IDfPermit reqgrp = new DfPermit();
						reqgrp.setAccessorName(attrValue);
						if(cmd.equals("addrequiredgroup"))
							reqgrp.setPermitType(6);
						else if(cmd.equals("addrequiredgroupset"))
							reqgrp.setPermitType(7);
						m_aclObject.grantPermit(reqgrp);
					}
					catch (DfException ex) {
						throw new WrapperRuntimeException(ex);	
					}
				} while (locatorResultSet.next());
				onRefreshData();
			}				
		}			
	}
}


/**
 * Returns null unless the ACL has required groups or sets and the procedure reports at least one
 * failure. Each failure becomes an ArgumentList with username, permitfailed and groupname; with
 * showDialog set, the encoded entries also open the aclvalidate dialog.
 */
private List validateRequiredGroups(ArrayList selectedAccessorList, boolean showDialog) {
	List accessorsPermitsList = null;
	
	if(selectedAccessorList != null && selectedAccessorList.size() > 0) {

		List requiredGroups = getRequiredGroups(m_permissionWorkingSet); //REQUIRED_GROUP
		List requiredGroupSets = getRequiredGroupSet(m_permissionWorkingSet); //REQUIRED_GROUP_SET
		String requiredGroupsStr = convertGroupListToString(requiredGroups);
		String requiredGroupSetsStr = convertGroupListToString(requiredGroupSets);
		
		String accessorsStr = convertListToString(selectedAccessorList);
			
		if((requiredGroupsStr != null && requiredGroupsStr.length() > 0)
			|| (requiredGroupSetsStr != null && requiredGroupSetsStr.length() > 0)){
		
			String procName = "DM_ACL_VALIDATE_REQUIRED_GROUPS";                //$NON-NLS-1$

			IDfCollection result = null;
			IDfList argNames = new DfList();
			IDfList argTypes = new DfList();
			IDfList argValues = new DfList();
		
		
			try {
				argNames.appendString("ACCESSORS");        	//$NON-NLS-1$
				argTypes.appendString("S");                 //$NON-NLS-1$
				// Each value is passed as a quoted string argument of type S; accessors a1 and a2
				// become 'a1,a2'. The group and set arguments are added only when non-empty.
				argValues.appendString("'" + accessorsStr + "'");      //$NON-NLS-1$ //$NON-NLS-2$
			
				if(requiredGroupsStr != null && requiredGroupsStr.length() > 0){
					argNames.appendString("REQUIRED_GROUPS");   //$NON-NLS-1$
					argTypes.appendString("S");                 //$NON-NLS-1$
					argValues.appendString("'" + requiredGroupsStr + "'");  //$NON-NLS-1$ //$NON-NLS-2$
				}
				if(requiredGroupSetsStr != null && requiredGroupSetsStr.length() > 0){
					argNames.appendString("REQUIRED_GROUP_SET"); //$NON-NLS-1$
					argTypes.appendString("S");                  //$NON-NLS-1$
					argValues.appendString("'" + requiredGroupSetsStr + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			
				result = getDfSession().apply(null, procName, argNames, argTypes, argValues);
				if(result != null) {
					while(result.next()) {
						// accessor_name, permit_type and group_name are parallel repeating
						// attributes read at the same index, so index i of each describes one
						// failure.
						int arrCount = result.getValueCount("accessor_name");
						String args1[] = new String[arrCount];
						if(arrCount > 0) {
							accessorsPermitsList = new ArrayList();
							for(int i=0; i < arrCount; i++) {
								ArgumentList retArgs1 = new ArgumentList();
								String name = result.getRepeatingString("accessor_name", i);
								int permit = result.getRepeatingInt("permit_type", i);
								String groupName = result.getRepeatingString("group_name", i);
								retArgs1.add("username", name);
								retArgs1.add("permitfailed", Integer.toString(permit));
								retArgs1.add("groupname", groupName);
								accessorsPermitsList.add(retArgs1);//added to List
								String encodedArgs = ArgumentList.encode(retArgs1);
								args1[i] = encodedArgs;
							}
						}
						if(args1.length > 0 && showDialog) {
							ArgumentList nestedContainerArgs1 = new ArgumentList();
							nestedContainerArgs1.add("validation", args1);
							nestedContainerArgs1.add("component", "aclvalidate");
							setComponentNested("dialogcontainer", nestedContainerArgs1, getContext(), this);
						}
					}                 	
				}         
			}
			catch (DfException ex) {
				throw new WrapperRuntimeException(ex);	
			}
			finally {
				// The collection is closed in finally so it is released on both the success and
				// the error path.
				if(result != null) {
					try {
						result.close(); //free up memory;
					}catch(DfException ex) {
						throw new WrapperRuntimeException(ex);		
					}			
				}
			}				
		}//end of first if logic    
	}
	return accessorsPermitsList;
} 

/**
 * Joins the first cell of each row with commas: rows [[g1],[g2]] give g1,g2, and an empty list
 * gives an empty string, which validateRequiredGroups treats as no groups.
 */
private String convertGroupListToString(List grouplist) {
	StringBuffer sb = new StringBuffer(512);
	if(grouplist != null && grouplist.size() > 0) {
		Iterator grouplistItr = grouplist.iterator();
		while(grouplistItr.hasNext()) {
			List groupEntry = (List)grouplistItr.next();
			if(groupEntry != null) {
				String name = (String)groupEntry.get(0);
				if(sb.length() > 0)
				{
					sb.append(",");
				}
				sb.append(name);
			}
		}
	}	
	return (sb.toString());
} 

/**
 * Joins non-null strings with commas; a null entry is skipped without leaving an empty slot.
 */
private String convertListToString(List list) {
	StringBuffer usersStr = new StringBuffer(512);
	if(list != null && list.size() > 0) {
		Iterator iter = list.iterator();
		while(iter.hasNext()) {
			String attrValue = (String)iter.next();
			if(attrValue !=null){
				if(usersStr.length() > 0) {//string is  not empty
					usersStr.append(",");
				}
				usersStr.append(attrValue);
			}
		}
	}
	return (usersStr.toString());
}	

/**
 * Toggles the panel's visibility and enabled state together and switches the link between the HIDE
 * and SHOW message keys.
 */
public void onRequiredGroupsClick(Link link, ArgumentList argl) {
	Panel panelControl = (Panel)getControl(REQUIRED_GROUP_PANEL);
	if (panelControl.isVisible()) {
		panelControl.setEnabled(false);
		panelControl.setVisible(false);
		link.setLabel(getString("MSG_REQUIRED_GROUP_HIDE"));
	}
	else {
		panelControl.setEnabled(true);
		panelControl.setVisible(true);
		link.setLabel(getString("MSG_REQUIRED_GROUP_SHOW"));
	}
}

/**
 * Same toggle as onRequiredGroupsClick, for the required group set panel.
 */
public void onRequiredGroupSetClick(Link link, ArgumentList argl) {
	Panel panelControl = (Panel)getControl(REQUIRED_GROUPSET_PANEL);
	if (panelControl.isVisible()) {
		panelControl.setEnabled(false);
		panelControl.setVisible(false);
		link.setLabel(getString("MSG_REQUIRED_GROUP_SET_HIDE"));
	}
	else {
		panelControl.setEnabled(true);
		panelControl.setVisible(true);
		link.setLabel(getString("MSG_REQUIRED_GROUP_SET_SHOW"));
	}
}

/**
 * Same toggle for the access permission panel; the starts-with filter panel, when it exists, is
 * shown or hidden along with it.
 */
public void onAccessPermissionClick(Link link, ArgumentList argl) {
	Panel panelControl = (Panel)getControl(ACCESS_PERMISSION_PANEL);
	Panel textBoxPanel = (Panel)getControl(ACCESS_PERMISSION_STARTSWITH_PANEL);

	if (panelControl.isVisible()) {
		panelControl.setEnabled(false);
		panelControl.setVisible(false);
		if(textBoxPanel!=null)
			textBoxPanel.setVisible(false);// hide the "accessors starts with" textbox panel
		link.setLabel(getString("MSG_ACCESS_PERMISSION_HIDE"));
	}
	else {
		panelControl.setEnabled(true);
		panelControl.setVisible(true);
		if(textBoxPanel!=null)
			textBoxPanel.setVisible(true);// show the "accessors starts with" textbox panel
		link.setLabel(getString("MSG_ACCESS_PERMISSION_SHOW"));
	}
}

/**
 * Same toggle for the access restriction panel.
 */
public void onAccessRestrictionClick(Link link, ArgumentList argl) {
	Panel panelControl = (Panel)getControl(ACCESS_RESTRICTION_PANEL);
	if (panelControl.isVisible()) {
		panelControl.setEnabled(false);
		panelControl.setVisible(false);
		link.setLabel(getString("MSG_ACCESS_RESTRICTION_HIDE"));
	}
	else {
		panelControl.setEnabled(true);
		panelControl.setVisible(true);
		link.setLabel(getString("MSG_ACCESS_RESTRICTION_SHOW"));
	}
}

//Do not show the panel for 5.3 ACL's	
private void hidePanel(String panelId) {
	// Hides and disables the panel only when it is visible; a hidden panel is left as it is.
	Panel panelCtrl = (Panel)getControl(panelId, Panel.class);
	if(panelCtrl.isVisible()) {
		panelCtrl.setVisible(false);
		panelCtrl.setEnabled(false);
	}
}

/**
 * Adds each name in m_updateAccessorGroupMembershipList to every dm_group in the locator selection
 * and saves each changed group. A first pass reads r_is_group for each name so that groups are
 * added with addGroup and users with addUser.
 */
private void updateAccessorGroupMembership(Map map) {
	LocatorItemResultSet resultSet = (LocatorItemResultSet)map.get("_locator_sel");
	try {
		if(resultSet != null) {
			if(resultSet.first()) {
				// Maps each name to group or user, filled before any group is touched so each name
				// is queried only once.
				Hashtable accessorKinds = new Hashtable();	
				for(int i = 0; i < m_updateAccessorGroupMembershipList.size(); i++) {
					String userName = (String)m_updateAccessorGroupMembershipList.get(i);
					IDfCollection col = null;
					IDfQuery userQuery = new DfQuery();
					try {
						userQuery.setDQL("select r_is_group from dm_user where user_name = '" + DfUtil.escapeQuotedString(userName) + "'");
						col = userQuery.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
						if(col != null) {
							if(col.next()) {
								boolean isGroup = col.getBoolean("r_is_group");
								if(isGroup)
									accessorKinds.put(userName, "group");
								else
									accessorKinds.put(userName, "user");
							}
						}					
					}
					catch(DfException e) {
						throw new WrapperRuntimeException(e);	
					}
					finally {
						if(col != null) {
							try {
								col.close();
							}
							catch(DfException e) {
								throw new WrapperRuntimeException(e);	
							}
						}
						
					}
				} //end prep work
				do{
					String objectId = (String)resultSet.getObject("r_object_id");
					String objectType = (String)resultSet.getObject("r_object_type");
					// Only rows of type dm_group are changed; rows of any other type are skipped.
					if(objectType != null && objectType.equals("dm_group")) {
						DfId id = new DfId(objectId);										
						IDfGroup group = (IDfGroup)getDfSession().getObject(id);
						for(int i = 0; i < m_updateAccessorGroupMembershipList.size(); i++) {
							String userName = (String)m_updateAccessorGroupMembershipList.get(i);
							String userGroupState = (String)accessorKinds.get(userName);
							if(userGroupState.equals("group"))
								group.addGroup(userName);
							else
								group.addUser(userName);
						}
						group.save();
					}
				}while(resultSet.next());			
			}
		}
	}
	catch(DfException e) {
		// A repository error becomes a non-fatal message on the form instead of an exception; the
		// finally block still clears the list and refreshes.
		ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_GROUP", e);	
	}
	finally {
		// Clearing the list makes the next locator return take the add-accessor path again.
		m_updateAccessorGroupMembershipList.clear();
		onRefreshData();	
	}
}

/**
 * Hook called with the access and restriction rows before they are bound; subclasses may change
 * the list, and here it does nothing.
 */
protected void updateListWithApplicationPermits(List aceList, String permitType) {
}

/**
 * A request for the jump-to box as Text with flags 0 is turned into a request for PromptedText,
 * the type onClickJumpTo and clearTextBox cast it to.
 */
public Control getControl(String sID, int flags, Class classType) {
		if(sID != null && flags == 0 && sID.equals(JUMPTO_TEXTBOX))
		{
			if(classType.equals(Text.class))
				classType = PromptedText.class;
		}
		return super.getControl(sID, flags, classType);
}

}

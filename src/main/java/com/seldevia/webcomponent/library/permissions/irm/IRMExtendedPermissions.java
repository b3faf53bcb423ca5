/*
 * Adds IRM application permits and an IRM policy template to the ACL permissions page, on top of
 * the ACL handling in the base class. onInit, and onRender after an ACL change, read the ACL into
 * a working set of permits and fill the permit grid, the server dropdown and the template
 * dropdown. Nested "irmaccessor" components, opened from addIRMAccessor or the grid's edit action,
 * return new permits through onReturn, which replaces any existing permits for the same accessor.
 * The remove action takes an accessor's permits out of the working set. onCommitChanges then
 * writes the pending changes to the object and saves it.
 */
package com.seldevia.webcomponent.library.permissions.irm;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPermit;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.irm.IIRMActionPermit;
import com.seldevia.services.irm.IIRMServiceInternal;
import com.seldevia.services.irm.IIRMTemplatePermit;
import com.seldevia.services.irm.IRMServerPolicyTemplate;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.irm.IRMAccessor;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.permissions.ExtendedPermissions;
import com.seldevia.webcomponent.library.permissions.PermissionsWorkingSet;
import com.seldevia.webcomponent.library.permissions.Permit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class IRMExtendedPermissions extends ExtendedPermissions {

	/**
	 * Set by onChangeAcl and read by onRender, which reloads the IRM controls from the newly
	 * chosen ACL and then clears it; onInit skips its own load while it is set.
	 */
	private boolean aclChanged = false;

	//	This is the control name of the IRM permit grid object
	public static final String IRM_CONTROL_GRID = "irmgrid";

	//	This is the key name in the Permission Work Set object
	public static final String IRM_PERMIT = "irmpermits";
	public static final String IRM_ACCESSOR_NAME = "irmaccessors";

	/**
	 * Control names of the server and template dropdowns, looked up with getControl wherever the
	 * current server id or template name is needed.
	 */
	public static final String SERVER_NAME_LIST = "irmserverlist";
	public static final String TEMPLATE_NAME_LIST = "irmtemplatelist";

	//	This is the working set for IRM permits
	private PermissionsWorkingSet m_irmPermissions;

	/**
	 * Object id taken from the "objectId" argument in onInit; onCommitChanges grants and revokes
	 * permits and sets the template on this object.
	 */
	private String m_strIrmObjId;
	/**
	 * Template name read from the ACL by initServerName, or null when the ACL has none; commit
	 * changes the template only when the dropdown value differs from it.
	 */
	private String m_irmTemplateName;

	/**
	 * Column names of the grid's TableResultSet; each row built by initIRMDataGrid holds the
	 * accessor name, then the permit string.
	 */
	private static final String[] IRM_ATTRIBUTE_NAMES = {"r_accessor_name",
			"r_application_permit"};

	private static final String m_strServicename = "com.seldevia.services.irm.IIRMService";

	/**
	 * Ordering by name makes getFirstQueryResult return the alphabetically first server, which
	 * initTemplateName uses when no server is selected.
	 */
	public static final String m_srvListQuery = "select r_object_id,object_name FROM irm_server order by object_name";

	/**
	 * Asks the session's client for a new service object on each call, passing the session
	 * manager; no caller keeps the result between calls.
	 */
	private IIRMServiceInternal getIRMService() throws DfException {
		IIRMServiceInternal fs = (IIRMServiceInternal) getDfSession()
				.getClient().newService(m_strServicename,
						getDfSession().getSessionManager());
		return fs;
	}

	public IRMExtendedPermissions() {
		m_strIrmObjId = null;
		m_irmTemplateName = null;
	}

	public void onInit(ArgumentList arglist) {
		super.onInit(arglist);
		m_strIrmObjId = arglist.get("objectId");
		try {
			IIRMServiceInternal irmService = getIRMService();
			if (irmService != null) {
				// Runs before the object and its ACL are read; a failure here or in the lookup is
				// reported as a non-fatal MSG_ERROR rather than stopping initialisation.
				irmService.prepareForACLSave(getDfSession());
			}
			IDfSysObject ido = (IDfSysObject) getDfSession().getObject(
					new DfId(m_strIrmObjId));
			// When an ACL change is pending, the load is left to onRender so that the controls
			// reflect the newly chosen ACL.
			if (!aclChanged) {
				updateIRMControls(ido.getACL());
			}
		} catch (Exception e) {
			setReturnError("MSG_ERROR", null, e);
			WebComponentErrorService.getService().setNonFatalError(this,
					"MSG_ERROR", e);
		}
	}

	public void onReturn(Form returnContext, Map returnData) {
		super.onReturn(returnContext, returnData);
		try {
			if (returnData != null) {
				// The nested component returns a Vector of Hashtables, each holding an
				// "accessorName" string and a "permit" entry cast to IRMAccessor.AccessorValues.
				Vector newPermits = (Vector) returnData.get("irmpermissions");
				if (newPermits != null) {
					Enumeration enu = newPermits.elements();
					Permit newPermit = null;
					IIRMServiceInternal irmService = getIRMService();
					while (enu.hasMoreElements()) {
						Hashtable permitht = (Hashtable) enu.nextElement();
						String accessorName = (String) permitht
								.get("accessorName");
						Object permitValue = permitht.get("permit");
						IRMAccessor.AccessorValues accessorValues = (IRMAccessor.AccessorValues) permitValue;
						String watermarkName = accessorValues.getWatermarkName();
						// The stored permit value is the service's string form of the chosen
						// actions plus the watermark name.
						String permitStr = irmService.getIRMPermitString(accessorValues
								.getActions(), watermarkName);
						//  We are not allowing the user to create a new permit for
						//  the same accessor name.  Instead, we'll replace the old one.
						removeIRMActionPermit(accessorName);
						// The accessor name is passed twice, in the second and fourth constructor
						// arguments.
						newPermit = new Permit(
								IDfPermit.DF_APPLICATION_PERMIT_STR,
								accessorName, permitStr, accessorName);
						// Adding the permit as new means onCommitChanges grants it; nothing
						// reaches the repository before commit.
						m_irmPermissions.addNewPermit(newPermit);
					}
				}
			}
			// Runs even when no permits came back, so the base permit data and the IRM grid are
			// always redrawn after a nested component returns.
			onRefreshData();
		} catch (Exception e) {
			setReturnError("MSG_GRANT_PERM_FAILED", null, e);
			WebComponentErrorService.getService().setNonFatalError(this,
					"MSG_GRANT_PERM_FAILED", null, e);
		}
	}

	//	Refreshes all permit data, including the IRM permit grid
	public void onRefreshData() {
		super.onRefreshData();
		initIRMDataGrid();
	}

	/**
	 * Collects the "object_name" of each row in the "_locator_sel" result set, then opens one
	 * nested "irmaccessor" component per accessor inside a "combocontainer". If nothing was
	 * selected, no component is opened.
	 */
	public void addIRMAccessor(String permitType, boolean addMode, Map context) {
		LocatorItemResultSet resultset = null;
		Vector accessors = new Vector();
		resultset = (LocatorItemResultSet) context.get("_locator_sel");
		if (resultset != null && resultset.first()) {
			do {
				String accessorName = (String) resultset
						.getObject("object_name");
				accessors.add(accessorName);
			} while (resultset.next());
		}
		if (accessors != null && accessors.size() > 0) {
			DataDropDownList serverCmb = (DataDropDownList) getControl(
					SERVER_NAME_LIST, DataDropDownList.class);
			String serverName = serverCmb.getValue();

			int size = accessors.size();
			String[] componentArgs = new String[size];
			String accessorName;
			for (int i = 0; i < size; i++) {
				ArgumentList componentArg = new ArgumentList();
				accessorName = (String) accessors.get(i);
				componentArg.add("permitType",
						IDfPermit.DF_APPLICATION_PERMIT_STR);
				componentArg.add("accessorName", accessorName);
				componentArg.add("component", "irmaccessor");
				// The selected server id is passed only when the dropdown has a value, so the
				// nested component receives "irmserver" only if a server is chosen.
				if (serverName != null) {
					componentArg.add("irmserver", serverName);
				}
				String args = ArgumentList.encode(componentArg);
				componentArgs[i] = args;
			}
			ArgumentList argList = new ArgumentList();

			argList.add("componentArgs", componentArgs);
			argList.add("component", "irmaccessor");
			// When the container closes, onReturn receives the resulting permits under
			// "irmpermissions".
			setComponentNested("combocontainer", argList, getContext(), this);
		}
	}

	/**
	 * Order is base ACL changes first, then revoking removed IRM permits, granting new ones,
	 * applying the template and saving. Any IRM failure is reported as MSG_IRM_ERROR, but the
	 * method still returns true.
	 */
	public boolean onCommitChanges() {
		//	Handle generic ACL permits
		super.onCommitChanges();

		//  Handle IRM permits -- r_application_permit
		//
		IDfSysObject ido = null;
		if (m_strIrmObjId != null) {
			try {
				ido = (IDfSysObject) getDfSession()
						.getObject(new DfId(m_strIrmObjId));
			} catch (DfException e) {
			}
		}
		try {
			// Remove removed IRM permits
			Collection removedPermits = m_irmPermissions.getRemovedPermits();
			// Revocation runs before granting, so an accessor that onReturn removed and re-added
			// ends up holding only its new permit.
			for (Iterator it = removedPermits.iterator(); it.hasNext();) {
				Permit element = (Permit) it.next();
				ido.revokePermit(element.getIdfPermit());
			}

			// Grant New IRM permits
			Collection newPermits = m_irmPermissions.getNewPermits();
			for (Iterator it = newPermits.iterator(); it.hasNext();) {
				Permit newPermit = (Permit) it.next();
				ido.grantPermit(newPermit.getIdfPermit());
			}
			DataDropDownList serverCmb = (DataDropDownList) getControl(
					SERVER_NAME_LIST, DataDropDownList.class);
			DropDownList templateCmb = (DropDownList) getControl(
					TEMPLATE_NAME_LIST, DropDownList.class);

			IIRMServiceInternal irmService = getIRMService();
			// With no template loaded (null) and the dropdown left on the MSG_NO_TEMPLATE entry,
			// the values differ and the equals check below takes the remove branch; any other
			// difference sets the selected template on the chosen server.
			if (!templateCmb.getValue().equals(m_irmTemplateName)) {
				if (templateCmb.getValue().equals(getString("MSG_NO_TEMPLATE"))) {
					//	Remove template
					irmService.removeObjectIRMTemplate(ido, new DfId(serverCmb
							.getValue()));
				} else {
					//	Set template name
					irmService.setObjectIRMTemplate(ido, new DfId(serverCmb
							.getValue()), templateCmb.getValue());
				}
			}
			// Persists the permit and template changes made above in one save.
			ido.saveLock();
		} catch (Exception e) {
			setReturnError("MSG_IRM_ERROR", null, e);
			WebComponentErrorService.getService().setNonFatalError(this,
					"MSG_IRM_ERROR", e);
		}

		return true;
	}

	public void onChangeAcl(Link link, ArgumentList args) {
		super.onChangeAcl(link, args);
		//	IRM controls are updated on the next render:
		//		Server Name
		//		Template Name
		//		IRM Permits
		aclChanged = true;
	}

	public void onRender() {
		super.onRender();
		try {
			if (aclChanged) {
				Label permsetLabel = (Label) getControl(
						"permissionset", Label.class);
				// The newly chosen ACL is found by the name shown in the "permissionset" label,
				// which is quoted with DfUtil.toQuotedString before it goes into the
				// qualification.
				IDfACL acl = (IDfACL) getDfSession().getObjectByQualification(
						"dm_acl where object_name = "
								+ DfUtil.toQuotedString(permsetLabel.getLabel()));
				updateIRMControls(acl);
			}
			// Cleared on every successful render, so the reload happens once per ACL change.
			aclChanged = false;
		} catch (Exception e) {
			setReturnError("MSG_IRM_ERROR", null, e);
			WebComponentErrorService.getService().setNonFatalError(this,
					"MSG_IRM_ERROR", e);
		}

	}

	//	Handle edit and remove IRM events
	public void onaction(ActionControl control, ArgumentList args) {
		// Only ActionMultiselect events for "editirmaccessor" or "rmirmaccessor" get IRM handling;
		// every event is also passed to the base class first.
		super.onaction(control, args);
		try {
			if (control instanceof ActionMultiselect) {
				String strAction = args.get("action");
				if (strAction.equals("editirmaccessor")
						|| strAction.equals("rmirmaccessor")) {
					String strCtrlSelection = args.get("selection");
					ArgumentList[] itemArgs = ((ActionMultiselect) control)
							.getMultiselectItemArgs();
					if (strCtrlSelection != null) {
						//	Calculate how many elements are selected
						int iArraySize = 0;
						for (int i = 0; i < strCtrlSelection.length(); i++) {
							if (strCtrlSelection.charAt(i) == '1') {
								iArraySize++;
							}
						}
						int iArrayInx = 0;
						String accessorName, permit;
						ArgumentList componentArg;
						DataDropDownList serverCmb = (DataDropDownList) getControl(
								SERVER_NAME_LIST, DataDropDownList.class);
						String serverName = serverCmb.getValue();

						String[] componentArgs = new String[iArraySize];
						for (int i = 0; i < strCtrlSelection.length(); i++) {
							if (strCtrlSelection.charAt(i) == '1') {
								// itemArgs is indexed by grid row i, while componentArgs is filled
								// by iArrayInx, the count of selected rows seen so far.
								accessorName = itemArgs[i].get("accessorName");
								permit = itemArgs[i].get("permit");
								if (strAction.equals("rmirmaccessor")) {
									// Drops this accessor's IRM action permits from the working
									// set; no component is opened for removal.
									removeIRMActionPermit(accessorName);
								} else if (strAction.equals("editirmaccessor")) {
									//	Process IRM actions...	
									componentArg = new ArgumentList();
									componentArg.add("permitType",
											IDfPermit.DF_APPLICATION_PERMIT_STR);
									componentArg.add("accessorName",
											accessorName);
									componentArg.add("permit", permit);
									if (serverName != null) {
										componentArg.add("irmserver",
												serverName);
									}

									componentArg.add("component",
											"irmaccessor");
									String args2 = ArgumentList
											.encode(componentArg);
									componentArgs[iArrayInx] = args2;

								}
								iArrayInx++;
							} //	if
						} //	for
						// All selected accessors are edited in a single nested container, as in
						// addIRMAccessor.
						if (strAction.equals("editirmaccessor")) {

							ArgumentList argList = new ArgumentList();
							argList.add("componentArgs", componentArgs);
							argList.add("component", "irmaccessor");
							setComponentNested("combocontainer", argList,
									getContext(), this);
						}
					}
				} //	if action - edit or remove
			} //	if control is an action multiselect
		} catch (Exception ex) {
			// Any failure, including one raised by removeIRMActionPermit, is rethrown unchecked
			// rather than reported as a page error.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Removes only those permits of this accessor whose value is a non-empty string that the
	 * service parses into an IRM action permit; other application permits for the accessor are
	 * kept.
	 */
	private void removeIRMActionPermit(String accessorName) {
		Collection col = m_irmPermissions.getPermitsByTypeandName(
				IDfPermit.DF_APPLICATION_PERMIT_STR, accessorName);
		try {
			IIRMServiceInternal irmService = getIRMService();
			String permitStr;
			for (Iterator it = col.iterator(); it.hasNext();) {
				Permit element = (Permit) it.next();
				permitStr = element.getPermitValue();
				IIRMActionPermit actionPermit = irmService.getIRMPermitFromString(permitStr);
				if (permitStr != null && permitStr.length() > 0
						&& actionPermit != null) {
					m_irmPermissions.removePermit(element);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	//	========================================
	//		IRM Permit Helpers
	//	========================================

	private void updateIRMControls(IDfACL acl) {
		// The order matters: initServerName sets the server value and m_irmTemplateName, and
		// initTemplateName reads both to build and preselect the template list.
		try {
			initIRMPermissions(acl);
			initServerName(acl);
			initTemplateName();
		} catch (Exception e) {
			setReturnError("MSG_IRM_ERROR", null, e);
			WebComponentErrorService.getService().setNonFatalError(this,
					"MSG_IRM_ERROR", e);
		}
	}

	private void initIRMPermissions(IDfACL acl) {
		// A fresh working set per ACL load discards any pending new or removed IRM permits.
		m_irmPermissions = new PermissionsWorkingSet();
		try {
			if (acl != null) {
				IDfList permits = acl.getPermissions();
				if (permits != null && permits.getCount() > 0) {
					for (int i = 0; i < permits.getCount(); i++) {
						IDfPermit idfPermit = (IDfPermit) permits.get(i);
						// Every permit in the ACL is loaded as an original, whatever its type; the
						// grid filters them afterwards.
						m_irmPermissions.addOrigPermit(new Permit(idfPermit));
					}
				}
			}
			initIRMDataGrid();
		} catch (DfException e) {
			throw new RuntimeException(e);
		}
	}

	private void initIRMDataGrid() {
		Datagrid gridIRM = (Datagrid) getControl(IRM_CONTROL_GRID,
				Datagrid.class);
		try {
			List rows = new ArrayList();
			// Only application permits are considered, and a row is added only if its value parses
			// as an IRM action permit, matching the test in removeIRMActionPermit.
			Collection col = m_irmPermissions.getPermitsByType(IDfPermit.DF_APPLICATION_PERMIT_STR);
			IIRMServiceInternal irmService = getIRMService();
			String permitStr;
			for (Iterator it = col.iterator(); it.hasNext();) {
				Permit element = (Permit) it.next();
				List cols = new ArrayList();
				cols.add(element.getAccessorName());
				permitStr = element.getPermitValue();
				IIRMActionPermit irmPermit = irmService.getIRMPermitFromString(permitStr);
				if (permitStr != null && permitStr.length() > 0
						&& irmPermit != null) {
					cols.add(permitStr);
					rows.add(cols);
				}
			}
			TableResultSet data = new TableResultSet(rows, IRM_ATTRIBUTE_NAMES);
			gridIRM.getDataProvider().setDfSession(getDfSession());
			gridIRM.getDataProvider().refresh(data);
			// The view is reset to the first page after each rebuild so that it never points past
			// the end of a shorter list.
			gridIRM.getDataProvider().setCurrentPage(1);
		} catch (DfException e) {
			throw new RuntimeException(e);
		}
	}

	private void initServerName(IDfACL acl) {
		DataDropDownList serverNameCmb = (DataDropDownList) getControl(
				SERVER_NAME_LIST, DataDropDownList.class);
		try {
			serverNameCmb.getDataProvider().setDfSession(getDfSession());
			// The dropdown's options come from the server query; each option's value is a server
			// object id, which commit and initTemplateName turn into a DfId.
			serverNameCmb.getDataProvider().setQuery(m_srvListQuery);
			IIRMServiceInternal irmService = getIRMService();
			IIRMTemplatePermit irmTemplate = irmService.getACLIRMTemplate(acl);
			// When the ACL has no IRM template, the server combo and m_irmTemplateName are
			// cleared.
			if (irmTemplate != null) {
				serverNameCmb.setValue(irmTemplate.getServerId().toString());
				m_irmTemplateName = irmTemplate.getTemplateName();
			} else {
				serverNameCmb.setValue(null);
				m_irmTemplateName = null;
			}
		} catch (Exception e) {
			setReturnError("MSG_IRM_ERROR", null, e);
			WebComponentErrorService.getService().setNonFatalError(this,
					"MSG_IRM_ERROR", e);
		}
	}

	private void initTemplateName() {
		DropDownList templateNameCmb = (DropDownList) getControl(
				TEMPLATE_NAME_LIST, DropDownList.class);
		DataDropDownList serverNameCmb = (DataDropDownList) getControl(
				SERVER_NAME_LIST, DataDropDownList.class);
		try {
			// The dropdown is made mutable so that its options can be cleared and rebuilt on each
			// call, including each server change.
			templateNameCmb.setMutable(true);
			templateNameCmb.clearOptions();
			Option option = new Option();
			// The localized MSG_NO_TEMPLATE string serves as both value and label of the first
			// option; onCommitChanges compares the selected value with it to choose removal.
			option.setValue(getString("MSG_NO_TEMPLATE"));
			option.setLabel(getString("MSG_NO_TEMPLATE"));
			templateNameCmb.addOption(option);
			IIRMServiceInternal irmService = getIRMService();
			Collection irmTemplates = null;
			// When no server is selected, templates come from the first server in name order. If
			// there are no servers at all, queryResult is null, and the resulting failure is reported as
			// MSG_IRM_ERROR.
			if (serverNameCmb.getValue() != null) {
				irmTemplates = irmService.getIRMTemplates(getDfSession(),
						new DfId(serverNameCmb.getValue()));
			} else {
				IDfTypedObject queryResult = getFirstQueryResult(m_srvListQuery);
				String serverId = queryResult.getString("r_object_id");
				irmTemplates = irmService.getIRMTemplates(getDfSession(), new DfId(serverId));
			}
			if (irmTemplates != null) {
				for (Iterator it = irmTemplates.iterator(); it.hasNext();) {
					IRMServerPolicyTemplate element = (IRMServerPolicyTemplate) it
							.next();
					option = new Option();
					option.setValue(element.getName());
					option.setLabel(element.getName());
					templateNameCmb.addOption(option);
				}
			}
			// The stored name is selected only when it is non-empty, otherwise the
			// MSG_NO_TEMPLATE entry.
			if (m_irmTemplateName != null && m_irmTemplateName.length() > 0) {
				templateNameCmb.setValue(m_irmTemplateName);
			} else {
				templateNameCmb.setValue(getString("MSG_NO_TEMPLATE"));
			}
		} catch (Exception e) {
			setReturnError("MSG_IRM_ERROR", null, e);
			WebComponentErrorService.getService().setNonFatalError(this,
					"MSG_IRM_ERROR", null, e);
		}
	}

	//	Event listeners for Server Name Combo Box...
	public void onSelectServer(DataDropDownList ctrl, ArgumentList args) {
	}

	public void onChangeServer(DataDropDownList ctrl) {
		// Rebuilds the template options for the newly selected server; m_irmTemplateName is not
		// changed, so it is preselected again if non-empty.
		initTemplateName();
	}

	/**
	 * Executes a DQL query and returns the first result.
	 * @param queryStr DQL query to execute
	 * @return the first result, or null if there is no result
	 * @throws DfException upon execution error
	 */
	private IDfTypedObject getFirstQueryResult(String queryStr)
			throws DfException {
		// Returns only the first row of the query's result; the collection is closed in the
		// finally block whether or not a row was read or an exception was thrown.
		IDfTypedObject result = null;
		DfQuery query = new DfQuery();
		IDfCollection col = null;
		try {
			query.setDQL(queryStr);
			col = query.execute(getDfSession(), 0);
			if (col != null && col.next()) {
				result = col.getTypedObject();
			}
		} finally {
			if (col != null) {
				col.close();
			}
		}
		return result;
	}

}

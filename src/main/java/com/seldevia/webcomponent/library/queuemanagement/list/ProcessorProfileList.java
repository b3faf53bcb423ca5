/*
 * Reuses the user-list component to show only users in the "queue_processor" role group, using a
 * fixed query from getBaseQuery that labels each row with type "dm_queueprocessor". Init sets the
 * same type in the context after the base init, then applies the "showbreadcrumb" rule. The
 * breadcrumb trail ends in skill management, and a clicked segment maps back to a fixed component
 * id.
 */
package com.seldevia.webcomponent.library.queuemanagement.list;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.webcomponent.admin.user.UserList;

public class ProcessorProfileList extends UserList {
	/**
	 * Selects the constant 'dm_queueprocessor' as r_object_type for every row; the subquery keeps
	 * only users in the group named queue_processor whose group_class is 'role'.
	 */
	private static String m_profileQuery = "select 'dm_queueprocessor' as r_object_type,r_object_id,user_name,user_group_name,home_docbase,user_address,user_state FROM dm_user where user_name in (select i_all_users_names from dm_group where group_class='role' and group_name='queue_processor')";
	
	public static final String ACTION_PROCESSOR_PROPERTIES = "properties";
	public static final String ACTION_PROPERTIES = "properties";
	public static final String ACTION_ATTRIBUTES = "attributes";

	
	public ProcessorProfileList(){}
	
	public void onInit(ArgumentList arglist){
		super.onInit(arglist);
		// Set after super.onInit, so it replaces any "type" value stored earlier in the context.
		getContext().set("type", "dm_queueprocessor");
		initShowBreadcrumb();
	}
	
	private void initShowBreadcrumb(){
		String showBreadcrumb = lookupString("showbreadcrumb");
		// Hides the "breadcrumb" control when the setting starts with "f" in any case, e.g.
		// "false" or "F"; null leaves it shown.
		if (showBreadcrumb != null && showBreadcrumb.toLowerCase().startsWith("f")){
			Breadcrumb dpbs = (Breadcrumb)getControl("breadcrumb", Breadcrumb.class);
			dpbs.setVisible(false);
		}
	}
	
	protected void updateBreadCrumb(){
		Breadcrumb breadcrumb = (Breadcrumb)getControl("breadcrumb", Breadcrumb.class);
        String MSG_ADMINISTRATION_LINK = getString("MSG_ADMINISTRATION_LINK");
        String MSG_QUEUEMANAGEMENT_LINK = getString("MSG_QUEUEMANAGEMENT_LINK");
        String MSG_SKILLMANAGEMENT_LINK = getString("MSG_SKILLMANAGEMENT_LINK");
        String MSG_COMPONENT_ID = getString("MSG_COMPONENT_ID");
        // Builds a trail like A/Q/S/C with '/' separators, which updateQuery splits on when a
        // segment is clicked.
        String breadcrumbRoot = (new StringBuilder()).append(MSG_ADMINISTRATION_LINK).append("/").append(MSG_QUEUEMANAGEMENT_LINK).append("/").append(MSG_SKILLMANAGEMENT_LINK).append("/").append(MSG_COMPONENT_ID).toString();
        breadcrumb.setValue(breadcrumbRoot);
	}
	
	public void onClickBreadcrumb(Breadcrumb db, ArgumentList args){
		updateQuery(db.getValue());
	}
	
	protected String getBaseQuery(){
		return m_profileQuery;
	}
	
	private void updateQuery(String breadcrumbPath){
		int lastSlashIndex = breadcrumbPath.lastIndexOf(47);
		// A trail without '/' is accepted only when it equals "Administration". In that case lastSlashIndex is
		// -1, and substring(0) uses the whole string.
		if(lastSlashIndex != -1 || breadcrumbPath.equals("Administration")){
			String lastSegment = breadcrumbPath.substring(lastSlashIndex + 1);
			if(lastSegment != null && !lastSegment.equals("")){
				String MSG_ADMINISTRATION_LINK = "administration";
                String MSG_QUEUEMANAGEMENT_LINK = "queuemanagement";
                String MSG_SKILLMANAGEMENT_LINK = "wqskillmanagement";
                // Localized labels map to fixed component ids; the final label, this component's
                // own, matches none and causes no jump.
                if(lastSegment.equals(getString("MSG_ADMINISTRATION_LINK"))){
                    invokeComponentJump(MSG_ADMINISTRATION_LINK);
                }else if(lastSegment.equals(getString("MSG_QUEUEMANAGEMENT_LINK"))){
                    invokeComponentJump(MSG_QUEUEMANAGEMENT_LINK);
                }else if(lastSegment.equals(getString("MSG_SKILLMANAGEMENT_LINK"))){
                    invokeComponentJump(MSG_SKILLMANAGEMENT_LINK);
                }
			}
		}
	}
	
	protected void invokeComponentJump(String componentId){
		setComponentJump(componentId, getContext());
	}

}

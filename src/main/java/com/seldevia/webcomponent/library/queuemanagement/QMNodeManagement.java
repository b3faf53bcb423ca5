/*
 * Node management page for queue administration. It can hide its breadcrumb by config, offers
 * skill-related child components only when the docbase supports work queue skill info, and maps
 * breadcrumb clicks to jumps to administration pages.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.webcomponent.admin.nodemanagement.NodeManagement;

public class QMNodeManagement extends NodeManagement 
{
    public QMNodeManagement()
    {
    }
    
    public void onInit(ArgumentList args) {
        super.onInit(args);
        initShowBreadcrumb();
    }
    
	/**
	 * The breadcrumb is hidden when showbreadcrumb starts with "f" in any case, such as "false" or
	 * "F"; a missing value keeps it visible.
	 */
	private void initShowBreadcrumb() {
		String showbreadcrumb = lookupString("showbreadcrumb");
		if (showbreadcrumb != null &&
			(showbreadcrumb.toLowerCase()).startsWith("f")) {
			Breadcrumb breadcrumb = (Breadcrumb)
					getControl("breadcrumb", Breadcrumb.class);
			breadcrumb.setVisible(false);
		}
    }
    
    protected boolean canAddComponent(String strComponentName) 
    {
    	boolean canAdd = true;
    	// The three skill-related components are allowed only when skill info is supported; every
    	// other name is allowed.
    	if ("wqskillmanagement".equals(strComponentName) ||
    		"skillinfolist".equals(strComponentName) ||
    		"processorprofilelist".equals(strComponentName)) {
    		try {
				canAdd = QueueManagementUtil.isWQSkillInfoSupported(
																getDfSession());
			} catch (DfException e) {
				//convert exception
				throw new WrapperRuntimeException(e);
			}
    	}
    	return canAdd;
    }

    protected void updateBreadCrumb() {
		Breadcrumb breadcrumb = (Breadcrumb) getControl("breadcrumb", Breadcrumb.class);

		String strPath = getString("MSG_ADMINISTRATION_LINK");
    	strPath += "/" + getString("MSG_NODE_LABEL");

		breadcrumb.setValue(strPath);

    }    

    public void onClickBreadcrumb(Breadcrumb breadcrumb, ArgumentList args) {
        // Reads this component's own "breadcrumb" control rather than the passed one and matches
        // its last path segment. A value without a slash is matched whole, and a label that
        // matches none of the four, such as the node label, does nothing.
        Breadcrumb crumb = (Breadcrumb)getControl("breadcrumb", Breadcrumb.class);
        String strLabel = crumb.getValue();
        int nPos = strLabel.lastIndexOf('/');

        if (nPos != -1)
            strLabel = strLabel.substring(nPos + 1);

        if (strLabel != null && !strLabel.equals("")) {        	
            if (strLabel.equals(getString("MSG_ADMINISTRATION_LINK"))) {
                invokeComponentJump("administration");
            } else if (strLabel.equals(getString("MSG_QUEUEMANAGEMENT_LINK"))) {
                invokeComponentJump("queuemanagement");
           } else if (strLabel.equals(getString("MSG_POLICYMANAGEMENT_LINK"))) {
                invokeComponentJump("wqpolicymanagement");
           } else if (strLabel.equals(getString("MSG_SKILLMANAGEMENT_LINK"))) {
                invokeComponentJump("wqskillmanagement");
           }

        }
    }

    protected void invokeComponentJump(String componentName)
    {
        setComponentJump(componentName, getContext());
    }

}

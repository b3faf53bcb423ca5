/*
 * Node management page reached from queue management; its breadcrumb reads "<admin>/<queue
 * management>/<node>" instead of the parent's "<admin>/<node>".
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.web.form.control.Breadcrumb;

public class QMChildNodeManagement extends QMNodeManagement 
{
    public QMChildNodeManagement()
    {
    }
    
    protected void updateBreadCrumb() {
		Breadcrumb breadcrumb = (Breadcrumb) getControl("breadcrumb", Breadcrumb.class);

		String strPath = getString("MSG_ADMINISTRATION_LINK");
		strPath += "/" + getString("MSG_QUEUEMANAGEMENT_LINK");
    	strPath += "/" + getString("MSG_NODE_LABEL");
    	
		breadcrumb.setValue(strPath);
    }
}

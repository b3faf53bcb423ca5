/*
 * Extends a node-management page for rights-management administration and only changes breadcrumb
 * handling, since init goes straight to the parent. When the last segment of the breadcrumb path
 * matches the localized administration link text, the page jumps to the administration component
 * and raises an onClickAbsolutePath client event that names it.
 */
package com.seldevia.webcomponent.admin.irm;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.webcomponent.admin.nodemanagement.NodeManagement;

public class IRMManagement extends NodeManagement
{
    public IRMManagement()
    {
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
    }

    public void onClickBreadcrumb(Breadcrumb control, ArgumentList args)
    {
        Breadcrumb objBreadCrumb = (Breadcrumb)getControl(IRMObjectList.CONTROL_BREADCRUMB, Breadcrumb.class);
        String path = objBreadCrumb.getValue();
        // The end token is the text after the last slash. With no slash, lastIndexOf returns -1,
        // so the whole path is compared.
        int nLastToken = path.lastIndexOf('/');
        String endToken = path.substring(nLastToken + 1);
        String strComponentId = "";
        if(endToken.equals(getString("MSG_ADMINISTRATION_LINK")))
        {
            strComponentId = "administration";
            setComponentJump(strComponentId, getContext());
            ArgumentList params = new ArgumentList();
            params.add("ids", "");
            params.add("componentId", strComponentId);
            setClientEvent("onClickAbsolutePath", params);
        }
    }
}

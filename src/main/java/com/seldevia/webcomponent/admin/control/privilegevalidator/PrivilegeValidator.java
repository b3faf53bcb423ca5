/*
 * Form control that checks, through PrivilegeService, whether the current user holds the privilege
 * set by setPrivilege, and that can disable every control on its form except Tabbar and Tab. If no
 * privilege is set before isUserAssignedPrivilege runs, a null name is passed to the service.
 */
package com.seldevia.webcomponent.admin.control.privilegevalidator;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.privilege.PrivilegeService;

import java.util.Iterator;

public class PrivilegeValidator extends Control
{

    public void disableFormControls()
    {
        Iterator it = getForm().getControlsByElement();
        // The loop exits only through the break once the iterator runs out.
        do
        {
            if (!it.hasNext())
                break;
            Control control = (Control)it.next();
            if ((control instanceof Tabbar) || (control instanceof Tab))
                continue;
            control.setEnabled(false);
        } while (true);
    }

    public boolean isUserAssignedPrivilege()
    {        
        boolean b = PrivilegeService.isUserAssignedPrivilege(null, m_strPrivilege, null, null);
        return b;
    }

    public void setPrivilege(String strPrivilege)
    {
        m_strPrivilege = strPrivilege;
    }

    private String m_strPrivilege;
}

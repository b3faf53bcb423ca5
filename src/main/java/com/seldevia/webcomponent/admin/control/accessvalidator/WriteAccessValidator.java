package com.seldevia.webcomponent.admin.control.accessvalidator;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;

import java.util.Iterator;

/**
 * This control ensures that a Webtop user has write access to the displayed page. If the user does not 
 * have write permission on an <IDfSysObject> (permission is less than DF_PERMIT_WRITE) all controls in the  
 * forms are disabled (except for Tabbar and Tab), so that the form is essentially read-only.<br><br>
 * After an object is set for this control (with the setObject() method), the isWritePermit() method is called 
 * to make sure the user has required permission. A new object is always treated as writable.
 */
public class WriteAccessValidator extends Control
{
    private IDfSysObject m_sysObject = null ;
    
    /**
     * Disables every control on the form except Tabbar and Tab, so the user can still switch tabs
     * while nothing else accepts input.
     */
    public void disableFormControls()
    {
        for (Iterator it=getForm().getControlsByElement(); it.hasNext();)
        {
            Control control = (Control) it.next();
            if (control instanceof Tabbar)
                continue;
            if (control instanceof Tab)
                continue;
            
            control.setEnabled(false);
        }
    }
    
    /**
     * Returns false when no object has been set, so a validator without an object always leaves
     * the form read-only.
     */
    public boolean isWritePermit()
    {
        boolean writePermit = false;
        
        if (m_sysObject != null)
        {
            try
            {
                // A new object has no stored permission yet, so it is treated as writable instead
                // of being checked against its ACL.
                if (!m_sysObject.isNew())
                {
                    if (m_sysObject.getPermit() >= IDfACL.DF_PERMIT_WRITE)
                       writePermit = true;
                }
                else
                {
                    writePermit = true;
                }
            }
            catch(DfException dfe)
            {
                // DfException is checked; wrapping it lets the check run from rendering code that
                // declares only IOException.
                throw new WrapperRuntimeException(dfe);
            }
        }
        
        return writePermit;
    }

    /**
     * set the object whose permission is checked
     */
    public void setObject(IDfSysObject sysObject)
    {
        m_sysObject = sysObject;
    }
}

/*
 * Exposes an embedded XForms control, found on the same form under this control's "value" element
 * name, and forwards request updates, saving and unlocking to it. The forwarding methods look the
 * embedded control up again on each call and treat its absence as nothing to do.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

/**
 * The control class for XFormsInnerForm web control.
 */
public class XFormsInnerFormControl extends XFormsControl
{
    public XFormsInnerFormControl()
    {
    }

    public void updateXFormsElement()
    {
        XForms xFormsControl = (XForms) getForm().getControl(getElementName("value"));        
        if (xFormsControl != null)
        {
            xFormsControl.updateStateFromRequest();
        }
    }
    
    /**
     * With no embedded form there is nothing to save, so this reports success; any exception from
     * the save is rethrown unchecked inside a WrapperRuntimeException.
     */
    public boolean saveForm()
    {
        try
        {
            XForms xFormsControl = (XForms) getForm().getControl(getElementName("value"));
            if (xFormsControl == null)
            {
                return true;
            }
       
            return xFormsControl.saveForm();
        }
        catch (Exception e)
        {
            throw new WrapperRuntimeException(e);
        }        
    }
    
    /**
     * Cancels the checkout of the embedded form's object only when the current session user is its
     * lock owner, so a lock held by someone else is left alone; a null or null-valued object id
     * means there is nothing to unlock.
     */
    public void unlockForm()
    {
        XForms xFormsControl = (XForms) getForm().getControl(getElementName("value"));
        if (xFormsControl == null)
        {
            return;
        }
        
        IDfId objectId = xFormsControl.getObjectId();
        if (objectId == null || objectId.isNull())
        {
            return;
        }
        
        IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
        String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
        IDfSession dfSession = null;
        // The session is released in finally whether or not the lookup or cancelCheckout throws; a
        // DfException is rethrown wrapped.
        try
        {
            dfSession = sMgr.getSession(docbaseName);
            IDfPersistentObject object = dfSession.getObject(objectId);
            if (object != null && object instanceof IDfSysObject)
            {                
                if (dfSession.getUser(null).getUserName().equals(
                    ((IDfSysObject) object).getLockOwner()))
                {
                    ((IDfSysObject) object).cancelCheckout();
                }
            }
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        finally
        {
            if (dfSession != null)
            {
                sMgr.release(dfSession);
            }
        }
     
    }
    
    public XForms getEmbeddedXForms()
    {
        return (XForms) getForm().getControl(getElementName("value"));
    }
}

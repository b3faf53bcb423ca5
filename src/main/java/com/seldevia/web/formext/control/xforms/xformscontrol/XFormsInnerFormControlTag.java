/*
 * Prepares an embedded XForms form inside a parent XForms form. It resolves the form template by
 * name and passes on the bound object id. It also decides whether the embedded form is read-only,
 * from the element's own read-only state, a lock held by another user and the user's permit on the
 * object. Every String and String[] entry of the parent's external context is copied into the
 * embedded form's context. After rendering, postEndTag checks the object out when the parent asks
 * for inner forms to be locked, using the isReadOnly result stored by setControlTagProperties, so
 * the two must run in that order.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.tools.context.ExternalContext;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.control.xforms.XFormsTag;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.xforms.engine.chiba.InnerFormControl;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.jsp.JspTagException;

import org.chiba.xml.xforms.ui.AbstractFormControl;

public class XFormsInnerFormControlTag extends XFormsControlTag
{
    /**
     * Combined read-only decision from setControlTagProperties, kept for postEndTag so a read-only
     * embedded form is not checked out.
     */
    private boolean isReadOnly = false;
    
    public XFormsInnerFormControlTag()
    {
    }

    protected Class getControlClass()
    {
        return XFormsInnerFormControl.class;
    }

    protected void setControlTagProperties(ControlTag ctrlTag)
    {
        super.setControlTagProperties(ctrlTag);
        XForms xFormsControl = (XForms) getForm().getControl(getXFormsId());
        AbstractFormControl formControl = xFormsControl.getXFormsElementById(getXFormsElementId());        
        String objectId = formControl.getValue();
        String formstemplateName = ((InnerFormControl)formControl).getFormstemplate();        
        boolean lockedByOther = false;
        // Starts as true, so the embedded form is read-only unless a sys object is actually found
        // and checked. It stays true with no object id, with a read-only element, or when the id
        // does not resolve to a sys object.
        boolean insufficientPermit = true;
        boolean readonly = getIsReadOnly(xFormsControl, formControl);
        
        IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
        String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
        IDfSession dfSession = null;
        try
        {
            dfSession = sMgr.getSession(docbaseName);
            // Looks up the dm_xfm_form whose object_name equals the template name, with quotes
            // escaped via DfUtil; when none is found the template is not set on the embedded tag.
            IDfId formstemplateId = dfSession.getIdByQualification("dm_xfm_form where object_name='" +
                                                                   DfUtil.escapeQuotedString(formstemplateName) +
                                                                   "'");
            if (formstemplateId != null && !formstemplateId.isNull())
            {
                ((XFormsTag) ctrlTag).setFormstemplate(formstemplateId.getId());
            }
            if (objectId != null && objectId.length() > 0)
            {
                ((XFormsTag) ctrlTag).setObjectid(objectId);
                if (!readonly)
                {
                    IDfPersistentObject object = dfSession.getObject(new DfId(objectId));
                    if (object != null && object instanceof IDfSysObject)
                    {
                        String lockOwner = ((IDfSysObject) object).getLockOwner();
                        // Locked by another means a non-empty owner that differs from the session
                        // user's name; a null or empty owner, or the user's own lock, does not
                        // force read-only.
                        lockedByOther = lockOwner != null && lockOwner.length() > 0 &&
                            !lockOwner.equals(dfSession.getUser(null).getUserName());
                        // 6 is the write permit level
                        insufficientPermit = ((IDfSysObject) object).getPermit() < 6;
                    }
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
        ((XForms) ctrlTag.getControl()).setEmbedded(true);
        ((XForms) ctrlTag.getControl()).setReadOnly(readonly || lockedByOther || insufficientPermit);
        this.isReadOnly = readonly || lockedByOther || insufficientPermit;
        
        // The embedded form takes the tab index of the delegated tag.
        XForms embededForm = (XForms) ctrlTag.getControl();
        embededForm.setEmbedded(true);
        embededForm.setTabIndex(ctrlTag.getTabIndex());
        
        ExternalContext parentContext = xFormsControl.getExternalContext();
        // Only String and String[] context values are copied; entries of any other type stay with
        // the parent form only.
        Iterator contextNames = parentContext.getContextNames();
        while (contextNames.hasNext())
        {
            String name = (String) contextNames.next();
            Object value = parentContext.get(name);
            if (value instanceof String)
            {
                embededForm.getExternalContext().set(name, (String) value);
            }
            else if (value instanceof String[])
            {
                embededForm.getExternalContext().set(name, (String[]) value);
            }                
        }
    }

    /**
     * Runs after the parent end-tag handling. Hidden controls and read-only embedded forms are
     * skipped. Otherwise the object is checked out only when the parent requests inner-form
     * locking, the bound object id is non-empty and the object has no lock owner yet.
     */
    public void postEndTag() throws IOException, JspTagException
    {
        super.postEndTag();
        if (getControl().isVisible() == false)
        {
            return;
        }
        
        if (getDelegationControlTag() != null && !isReadOnly)
        {
            //lock embedded form if it is not already locked
            XForms xFormsControl = (XForms) getForm().getControl(getXFormsId());
            AbstractFormControl formControl = xFormsControl.getXFormsElementById(getXFormsElementId());
            
            if (xFormsControl.isLockInnerForm())
            {
                String objectId = formControl.getValue();
                if (objectId == null || objectId.length() == 0)
                {
                    return;
                }
                IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
                String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
                IDfSession dfSession = null;                
                try
                {                    
                    dfSession = sMgr.getSession(docbaseName);
                    IDfPersistentObject object = dfSession.getObject(new DfId(objectId));
                    if (object != null && object instanceof IDfSysObject)
                    {
                        String lockOwner = ((IDfSysObject) object).getLockOwner();
                        // An existing lock by anyone, including the current user, leaves the
                        // object as it is; a DfException from the checkout is ignored, and the
                        // session is still released.
                        if (lockOwner == null || lockOwner.length() == 0)
                        {
                            ((IDfSysObject) object).checkout();
                        }
                    }
                }
                catch (DfException e)
                {
                }
                finally
                {
                    if(dfSession != null)
                    {
                        sMgr.release(dfSession);
                    }
                }
            }
        }
    }
    
    public boolean containEmbeddedForm()
    {
        return true;
    }
}

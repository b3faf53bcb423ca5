/*
 * Keeps an XForms attachment field's value as the attachment-id string read from its child control
 * named getElementName("value"). The ids come from that child's public no-argument
 * getAttachmentIds method, called by reflection. When the locator returns, onReturnFromLocator
 * refreshes the value and fires onChangeAttachmentFromLocator with the ids added to the argument
 * list. onInit seeds the value from the XForms page's external context.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.Util;
import com.seldevia.web.formext.control.xforms.XForms;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class XFormsAttachmentControl extends XFormsControl
{
    /**
     * Event name fired after a locator return; getEventNames also adds it to the inherited event
     * names.
     */
    public static String ON_CHANGE_ATTACHMENT = "onChangeAttachmentFromLocator";

    public XFormsAttachmentControl()
    {
    }

    /**
     * If there is no value child, the current value is kept.
     */
    public void updateXFormsElement()
    {
        Control control = getForm().getControl(getElementName("value"));
        if(control != null) setValue(getAttachmentIds(control));
    }

    public void onReturnFromLocator(Control control, ArgumentList list)
    {
        updateXFormsElement();
        Control valCtrl = getForm().getControl(getElementName("value"));
        if(valCtrl == null) return;
        // The caller's argument list is changed in place, with attachmentIds added before the
        // event is fired.
        list.add("attachmentIds", getAttachmentIds(valCtrl));
        fireEvent(ON_CHANGE_ATTACHMENT, list);
    }

    /**
     * Returns "" when the child has no public getAttachmentIds or it returns null, otherwise the
     * result's toString; failures inside the call or of access are rethrown wrapped.
     */
    private String getAttachmentIds(Control control)
    {
        String attachmentIds = "";
        Class objClass = control.getClass();
        try
        {
            Method method = objClass.getMethod("getAttachmentIds", null);
            Object idValues = method.invoke(control, null);
            if(idValues != null)
                attachmentIds = idValues.toString();
        }
        catch(NoSuchMethodException e)
        {
            Trace.println("Unable to find getAttachmentIds of class " + objClass.getName());
        }
        catch(InvocationTargetException e)
        {
            throw new WrapperRuntimeException(e);
        }
        catch(IllegalAccessException e)
        {
            throw new WrapperRuntimeException(e);
        }
        return attachmentIds;
    }
    
    public String[] getEventNames()
    {
        return Util.concatarray(super.getEventNames(), new String[] {
            ON_CHANGE_ATTACHMENT
        });
    }

    public void onInit(ArgumentList argList)
    {
        super.onInit(argList);
        XForms theXFormsPage = (XForms)getForm().getControl(getXFormsId());
        String attachmentIds = (String)theXFormsPage.getExternalContext().get("attachmentIds");
        if(attachmentIds != null)
        {
            String asAttachment = (String)theXFormsPage.getExternalContext().get("asattachment");
            // Boolean.valueOf accepts "true" in any letter case, so "TRUE" seeds the value but
            // "yes" or a missing flag does not.
            if(asAttachment != null && Boolean.valueOf(asAttachment).booleanValue())
                setValue(attachmentIds);
        }
    }
}

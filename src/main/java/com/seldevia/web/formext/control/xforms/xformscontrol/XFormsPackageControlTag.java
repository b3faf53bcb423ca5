/*
 * Tag for the package control. It names XFormsPackageControl as the control class and delegates
 * rendering to a tag class loaded by name. It also sets three boolean tag properties from
 * package-name lists in the XForms external context, each "true" only when this control's package
 * name is in the matching list.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.xforms.engine.chiba.PackageControl;

public class XFormsPackageControlTag extends XFormsAttachmentControlTag
{

	@Override
	protected Class getControlClass()
	{
		return XFormsPackageControl.class;
	}

	@Override
	protected ControlTag getDelegationControlTag()
	{
		ControlTag tag;
        tag = null;
        try
        {
            // The class is loaded and instantiated reflectively. Each of the three reflection
            // failures is rethrown wrapped in WrapperRuntimeException, so a failed load never
            // returns null.
            tag = (ControlTag)Class.forName("com.seldevia.webcomponent.xforms.xformscontrol.PackageTag").newInstance();
        }
        catch(ClassNotFoundException e)
        {
            throw new WrapperRuntimeException(e);
        }
        catch(IllegalAccessException e)
        {
            throw new WrapperRuntimeException(e);
        }
        catch(InstantiationException e)
        {
            throw new WrapperRuntimeException(e);
        }
        return tag;
	}
	
	@Override
	protected void setControlTagProperties(ControlTag tag)
	{
		// Base properties are set first. When the XForms control or the package element is not
		// found, the three flags below are not set at all.
		super.setControlTagProperties(tag);
        XForms xFormsElement = (XForms)(((ControlTag) this).getForm().getControl(getXFormsId()));
        if (xFormsElement != null)
        {
            PackageControl inputPackageControl = (PackageControl)(Object)(xFormsElement.getXFormsElementById(getXFormsElementId()));
            if (inputPackageControl != null)
            {
                String packageName = inputPackageControl.getPackageName();
                setProperty((String[])(String[])xFormsElement.getExternalContext()
                        .get("addablePackages"), packageName, "setIsShowAddLink", tag);
                setProperty((String[])(String[])xFormsElement.getExternalContext()
                        .get("removablePackages"), packageName, "setIsShowRemoveLink", tag);
                setProperty((String[])(String[])xFormsElement.getExternalContext()
                        .get("mandatoryPackages"), packageName, "setIsMandatory", tag);
            }
        }
	}
	
	
	/**
	 * Invokes propertyName on the tag with "true" when elementName equals any array entry, else
	 * "false". For example, addablePackages {"A","B"} with package "B" passes "true" to
	 * setIsShowAddLink. A null array returns without invoking anything.
	 */
	private void setProperty(String packageNamesFromCSC6[], String elementName, String propertyName, ControlTag tag)
    {
        if (packageNamesFromCSC6 == null)
            return;
        boolean isFirstValueTrue = false;
        for (String packageName : packageNamesFromCSC6)
        {
            if (packageName.equals(elementName))
            {
                isFirstValueTrue = true;
                break;
            }
        }

        invokeMethod(tag, propertyName, Boolean.toString(isFirstValueTrue));
    }
}

package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.form.Util;

/**
 * Single checkbox XForms control.
 *
 */
public class XFormsSingleCheckboxControl extends XFormsControl
{
    public final static String EVENT_ONVALUECHANGE = "onvaluechange";

    public String[] getEventNames()
    {
        return Util.concatarray(super.getEventNames(), new String[] { EVENT_ONVALUECHANGE });
    }


    /**
     * Updates the XForms control's associated Chiba class instance.
     * <p/>
     * Takes the first value of this control from the request and sets it on the control.
     */
    public void updateXFormsElement()
    {
        String strValue = null;

        Object value = getPageContext().getRequest().getParameterMap().get(getElementName());

        // The parameter map normally holds String arrays; a plain String is accepted too.
        if (value != null && value instanceof String)
        {
            strValue = (String) value;
        }
        else if (value != null && value instanceof String[] && ((String[]) value).length > 0)
        {
            // Only the first submitted value is used; no parameter leaves the current value
            // unchanged.
            strValue = ((String[]) value)[0];
        }

        if (strValue != null)
            setValue(strValue);
    }
}

/*
 * Configures the delegated input control for an XForms input element with autocomplete off and,
 * when needed, a client-side onvaluechange handler. If the control has a value-change JavaScript
 * function, the handler is XFormsValidator.run, given that function, the element id and the custom
 * error message flag. For an xforms-value-changed action it also gets a ready-made
 * xformsPostInlineServerEvent call as doServerCall. Without such a function, an
 * xforms-value-changed action wires xformsPostInlineServerEvent directly, with the top form,
 * source control, handler control and onInputChange as separate arguments.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.tools.util.StringUtility;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.formext.control.xforms.XForms;

import org.chiba.xml.xforms.ui.AbstractFormControl;

public class XFormsInputControlTag extends XFormsControlTag
{
    public XFormsInputControlTag()
    {
    }

    protected Class getControlClass()
    {
        return XFormsInputControl.class;
    }

    protected void setControlTagProperties(ControlTag ctrlTag)
    {
        super.setControlTagProperties(ctrlTag);
        XForms xFormsControl = (XForms) getForm().getControl(getXFormsId());
        Control control = ctrlTag.getControl();
        if (control != null)
        {
            control.setAutoCompleteEnabled(false);
            AbstractFormControl formControl = xFormsControl.getXFormsElementById(getXFormsElementId());
            String inputEvent = formControl.getAction();
            String sFunction = ((XFormsControl)getControl()).getValueChangeJSFunction();
            if (!StringUtility.isEmptyOrNull(sFunction))
            {
                control.setRunAtClient(true);
                control.setEventHandler("onvaluechange", "XFormsValidator.run", getControl());
                ctrlTag.addEventArg("showCustomErrMsg", Boolean.toString(m_showCustomErrMsg));
                ctrlTag.addEventArg("sFunction", sFunction);
                ctrlTag.addEventArg("xformsElementId", getXFormsElementId());
                if ("xforms-value-changed".equals(inputEvent))
                {
                    // Builds the call text, for example xformsPostInlineServerEvent(this,
                    // 'top','src','handler','onInputChange') for top form top, source control src
                    // and handler control handler.
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder.append("xformsPostInlineServerEvent");
                    strBuilder.append("(this, ");
                    strBuilder.append("'").append(getControl().getForm().getTopForm().getElementName()).append("',");
                    strBuilder.append("'").append(control.getElementName()).append("',");
                    strBuilder.append("'").append(getControl().getElementName()).append("',");
                    strBuilder.append("'").append("onInputChange").append("'");                    
                    strBuilder.append(")");
                    ctrlTag.addEventArg("doServerCall", strBuilder.toString());
                }
            }
            else if ("xforms-value-changed".equals(inputEvent))
            {
                control.setRunAtClient(true);
                control.setEventHandler("onvaluechange", "xformsPostInlineServerEvent", getControl());
                ctrlTag.addEventArg("strFormId", getControl().getForm().getTopForm().getElementName());
                ctrlTag.addEventArg("strSrcCtrl", control.getElementName());
                ctrlTag.addEventArg("strHandlerCtrl", getControl().getElementName());
                ctrlTag.addEventArg("strHandlerMethod", "onInputChange");
            }
           
        }
    }
    
    public boolean canReRenderAsEventSource() {

        return true;
    }    
}

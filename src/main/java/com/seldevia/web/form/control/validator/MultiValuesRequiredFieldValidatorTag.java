/*
 * Builds a MultiValuesRequiredFieldValidator from JSP tag attributes and renders its
 * required-field marker. The attribute setters store strings in fields, and setControlProperties
 * copies the non-null ones onto the validator. renderEnd then prints either the base validator's
 * output, when the form is initialized and the validator reports invalid, or the indicator span.
 * release clears all four fields so a reused tag instance carries no earlier attribute values.
 */
package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class MultiValuesRequiredFieldValidatorTag extends BaseValidatorTag
{
    /**
     * In all four fields, null means the attribute was not given, so the validator keeps its own
     * default.
     */
    private String m_strIndicator = null;
    private String m_strIndicatorStyle = null;
    private String m_strIndicatorCssClass = null;
    private String m_strIndicatorNlsid;

    public MultiValuesRequiredFieldValidatorTag()
    {
        m_strIndicatorNlsid = null;
    }

    public void release()
    {
        super.release();
        m_strIndicator = null;
        m_strIndicatorStyle = null;
        m_strIndicatorCssClass = null;
        m_strIndicatorNlsid = null;
    }

    protected Class getControlClass()
    {
        return com.seldevia.web.form.control.validator.MultiValuesRequiredFieldValidator.class;
    }

    public void setIndicator(String strIndicator)
    {
        m_strIndicator = strIndicator;
    }

    public void setIndicatorstyle(String strIndicatorStyle)
    {
        m_strIndicatorStyle = strIndicatorStyle;
    }

    public void setIndicatorcssclass(String strIndicatorCssClass)
    {
        m_strIndicatorCssClass = strIndicatorCssClass;
    }

    public void setIndicatornlsid(String nlsid)
    {
        m_strIndicatorNlsid = nlsid;
    }

    protected String getIndicatorNlsid()
    {
        return m_strIndicatorNlsid;
    }

    /**
     * setControlProperties passes this exact class literal, so this body returns true there.
     * Overriding it changes whether the NLS id is used.
     */
    protected boolean isIndicatorNlsidHandlerClass(Class cls)
    {
        return cls.equals(MultiValuesRequiredFieldValidatorTag.class);
    }

    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        MultiValuesRequiredFieldValidator requiredFieldValidator = (MultiValuesRequiredFieldValidator) control;
        if (m_strIndicatorStyle != null)
        {
            requiredFieldValidator.setIndicatorStyle(m_strIndicatorStyle);
        }
        if (m_strIndicatorCssClass != null)
        {
            requiredFieldValidator.setIndicatorCssClass(m_strIndicatorCssClass);
        }

        // An NLS id takes priority over a plain indicator attribute, and its text is looked up
        // through the form's getString. If neither is set, the validator keeps its " *" default.
        if ((getIndicatorNlsid() != null) && isIndicatorNlsidHandlerClass(MultiValuesRequiredFieldValidatorTag.class))
        {
            requiredFieldValidator.setIndicator(getForm().getString(getIndicatorNlsid()));
        }
        else if (m_strIndicator != null)
        {
            requiredFieldValidator.setIndicator(m_strIndicator);
        }
    }

    protected void renderEnd(JspWriter out) throws IOException
    {
        BaseValidator validator = (BaseValidator) getControl();
        if (validator.isVisible())
        {
            boolean bIsValid = true;
            IValidator ival = validator;
            Form f = getForm();
            // Before the form is initialized the validator is treated as valid, so the indicator
            // shows instead of error output.
            if (f != null && f.isInitialized())
            {
                bIsValid = ival.getIsValid();
            }
            if (!bIsValid)
            {
                // if input control is not valid, fall back to the base
                // validator rendering
                super.renderEnd(out);
            }
            else
            {
                // With the default class and no style, this builds <b><span
                // class=requiredFieldAsterisk> *</span></b>. The double space comes from "<span "
                // followed by " class=". Only the indicator text goes through escapeText.
                MultiValuesRequiredFieldValidator multiValuesValidator = (MultiValuesRequiredFieldValidator) getControl();
                String strIndicatorCssClass = multiValuesValidator.getIndicatorCssClass();
                String strIndicatorStyle = multiValuesValidator.getIndicatorStyle();
                StringBuffer sbml = new StringBuffer(64);
                sbml.append("<b><span ");
                if (strIndicatorCssClass != null)
                {
                    sbml.append(" class=");
                    sbml.append(strIndicatorCssClass);
                }
                if (strIndicatorStyle != null)
                {
                    sbml.append(" style='");
                    sbml.append(strIndicatorStyle);
                    sbml.append('\'');
                }
                sbml.append('>');
                sbml.append(SafeHTMLString.escapeText(multiValuesValidator.getIndicator()));
                sbml.append("</span></b>");
                out.print(sbml.toString());
            }
        }
    }
}

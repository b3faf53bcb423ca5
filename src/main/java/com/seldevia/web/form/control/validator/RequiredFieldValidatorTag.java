package com.seldevia.web.form.control.validator;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspWriter;

/**
 * Implements JSP tag for required-field validator.
 *
 */
public class RequiredFieldValidatorTag extends BaseValidatorTag
{
    private String m_strIndicator = null;
    private String m_strIndicatorStyle = null;
    private String m_strIndicatorCssClass = null;
    private String m_strIndicatorNlsid;

    // private
    private NlsResourceBundle s_bundle = new NlsResourceBundle("com.seldevia.web.form.control.validator.RequiredFieldValidatorNlsProp");
    
    /**
     * Default constructor.
     */
    public RequiredFieldValidatorTag()
    {
        m_strIndicatorNlsid = null;
    }

    /**
     * Releases tag resources.
     */
    public void release()
    {
        super.release();
        m_strIndicator = null;
        m_strIndicatorStyle = null;
        m_strIndicatorCssClass = null;
        m_strIndicatorNlsid = null;
    }

    /**
     * Returns class of the control that is represented by tag.
     * @return Class object
     */
    protected Class getControlClass()
    {
        return RequiredFieldValidator.class;
    }

    /**
     * Sets indicator for a control.
     * @param strIndicator String containing the asterisk marker to indicate
     * required field
     */
    public void setIndicator(String strIndicator)
    {
        m_strIndicator = strIndicator;
    }

    /**
     * Sets indicator style for a control.
     * @param strIndicatorStyle String containing the CSS style for the asterisk
     * marker.
     */
    public void setIndicatorstyle(String strIndicatorStyle)

    {
        m_strIndicatorStyle = strIndicatorStyle;
    }

    /**
     * Sets indicator CSS class for a control
     * @param strIndicatorCssClass String containing the CSS class for the
     * asterisk marker.
     */
    public void setIndicatorcssclass(String strIndicatorCssClass)
    {
        m_strIndicatorCssClass = strIndicatorCssClass;
    }

    /**
     * NLS ID for getting indicator
     * @param nlsid the NLS ID particular to this tag
     */
    public void setIndicatornlsid(String nlsid)
    {
        m_strIndicatorNlsid = nlsid;
    }

    /**
     * returns NLS ID for getting indicator
     */
    protected String getIndicatorNlsid()
    {
        return m_strIndicatorNlsid;
    }

    /**
     * Indicates whether this class is the one to take the indicator from the NLS ID
     */
    protected boolean isIndicatorNlsidHandlerClass(Class cls)
    {
        // Overrides of this in subclass tags decide which tag class resolves the indicator NLS id.
        return cls.equals(RequiredFieldValidatorTag.class);
    }

    /**
     * Sets properties specific to required-field validator.
     * @param control Refererence to control
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);

        RequiredFieldValidator requiredFieldValidator = (RequiredFieldValidator) control;
        if (m_strIndicatorStyle != null)
            requiredFieldValidator.setIndicatorStyle(m_strIndicatorStyle);
        if (m_strIndicatorCssClass != null)
            requiredFieldValidator.setIndicatorCssClass(m_strIndicatorCssClass);

        // Precedence is NLS id first, then an accessibility message built from the target's
        // tooltip, then the literal indicator.
        if(getIndicatorNlsid() != null && isIndicatorNlsidHandlerClass(RequiredFieldValidatorTag.class))
            requiredFieldValidator.setIndicator(getForm().getString(getIndicatorNlsid()));
        else if (AccessibilityService.isAllAccessibilitiesEnabled())
        {
            Control target = requiredFieldValidator.getControlToValidate();
            // A missing target or tooltip becomes an empty string, so the message argument is
            // never null.
            String toolTip = target != null ? target.getToolTip() : "";
            toolTip = (toolTip != null) ? toolTip : "";
            Locale defaultLocale = LocaleService.getLocale();
            String m_strIndicator = s_bundle.getString("MSG_IS_REQUIRED", new Object[]{toolTip} ,defaultLocale);
            requiredFieldValidator.setIndicator(m_strIndicator);
        }
        else if (m_strIndicator != null)
            requiredFieldValidator.setIndicator(m_strIndicator);
    }

    /**
     * Renders required-field marker.
     * @param out JspWriter object
     */
    protected void renderEnd(JspWriter out) throws IOException
    {
        BaseValidator  validator = (BaseValidator)getControl();

        // With accessibility mode on, a label is rendered even when the validator is hidden.
        if(validator.isVisible() || AccessibilityService.isAllAccessibilitiesEnabled())
        {
            boolean bIsValid = true;
            IValidator ival = validator;
            Form f = getForm();
            if (f != null && f.isInitialized())
            {
                bIsValid = ival.getIsValid();
            }

            if (!bIsValid)
            {
                // if input control is not valid, fall back to the base validator rendering
                super.renderEnd(out);
            }
            else if(AccessibilityService.isAllAccessibilitiesEnabled())
            {
                RequiredFieldValidator requiredValidator = (RequiredFieldValidator) getControl();
                // In accessibility mode the label uses the validator's general CSS class and
                // style, not the indicator ones.
                String strIndicatorCssClass = requiredValidator.getCssClass();
                String strIndicatorStyle = requiredValidator.getCssStyle();
                Control inputToValidate = validator.getControlToValidate();
                String idOfinputToValidate = inputToValidate != null ? inputToValidate.getId() : null;
                StringBuffer sbml = new StringBuffer(50);
                sbml.append("<label ");
                if (idOfinputToValidate != null)
                {
                    // Links the label to the validated input through its id so assistive
                    // technology can associate the two.
                    sbml.append(" for='" + idOfinputToValidate + "' ");
                }
                if (strIndicatorCssClass != null)
                {
                    sbml.append(" class=");
                    sbml.append(strIndicatorCssClass);
                }
                if ( strIndicatorStyle != null)
                {
                    sbml.append(" style='");
                    sbml.append(strIndicatorStyle);
                    sbml.append('\'');
                }
                sbml.append(" >");
                sbml.append(SafeHTMLString.escapeText(requiredValidator.getIndicator()));
                sbml.append("</label>");

                out.print(sbml);
            }
            else
            {
                RequiredFieldValidator requiredValidator = (RequiredFieldValidator) getControl();
                String strIndicator = requiredValidator.getIndicator();
                String strIndicatorCssClass = requiredValidator.getIndicatorCssClass();
                String strIndicatorStyle = requiredValidator.getIndicatorStyle();

                // A null or empty indicator produces no markup at all in the normal mode.
                if (strIndicator != null && strIndicator.length() != 0)
                {
                    StringBuffer sbml = new StringBuffer(64);
                    sbml.append("<span");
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
                    sbml.append(SafeHTMLString.escapeText(strIndicator));
                    sbml.append("</span>");
                    out.print(sbml.toString());
                }
            }
        }
    }
}

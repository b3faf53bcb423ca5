package com.seldevia.web.formext.control.validator;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.StringInputControl;

/**
 * Validator to make sure that either the value assistance field or the input field is not empty.
 */
public class VARequiredFieldValidator extends ValueAssistanceBaseValidator
{
    /**
     * The default indicator has a leading space so it does not touch the control it marks.
     */
    private static final String DEFAULT_INDICATOR = " *";
    private static final String DEFAULT_INDICATOR_CSSCLASS = "requiredFieldAsterisk";
    private String m_strIndicator = DEFAULT_INDICATOR;
    private String m_strIndicatorStyle = null;
    private String m_strIndicatorCssClass = DEFAULT_INDICATOR_CSSCLASS;

    /**
     * Sets a String which will be displayed next to the
     * validator's associated controls, in order to mark
     * that control as being required.
     *
     * @param indicator the marker string
     */
    public void setIndicator(String indicator)
    {
        m_strIndicator = indicator;
    }


    /**
     * Returns the marker string which will be displayed next to
     * the validator's associated control.
     *
     * @return the marker string
     */
    public String getIndicator()
    {

        return m_strIndicator;
    }

    /**
     * Sets a CSS style String which will be applied on the
     * indicator to be used by this control.
     *
     * @param indicatorStyle the CSS style
     */
    public void setIndicatorStyle(String indicatorStyle)
    {
        m_strIndicatorStyle = indicatorStyle;
    }


    /**
     * Returns the CSS style applied on the indicator.
     *
     * @return a CSS style
     */
    public String getIndicatorStyle()
    {
        return m_strIndicatorStyle;
    }


    /**
     * Sets a CSS class name to be applied on the
     * indicator to be used by this control.
     *
     * @param indicatorCssClass the CSS style
     */
    public void setIndicatorCssClass(String indicatorCssClass)
    {
        m_strIndicatorCssClass = indicatorCssClass;
    }


    /**
     * Returns the CSS class name applied on the indicator.
     *
     * @return a CSS style
     */
    public String getIndicatorCssClass()
    {
        return m_strIndicatorCssClass;
    }


    /**
     * Server-side Validator implementation. This checks if EITHER the value
     * assistance or the regular input field is not empty.
     *
     * @return <code>true</code> if the control is valid
     */
    protected boolean doValidate()
    {
        // Invalid until either field proves non-empty.
        boolean bValid = false;
        String strLabel = null;

        // check label field from value assistance
        Control ctrlToValidate = getControlToValidate();
        // The label side is read from the main control to validate, when that control is a Label.
        if (ctrlToValidate instanceof Label)
        {
            strLabel = ((Label) ctrlToValidate).getLabel();
        }
        
        // check value from input field
        String strValue = null;
        // Throws IllegalArgumentException if the VA control id does not name an existing control.
        Control vaCtrlToValidate = getVaControlToValidate();
        if (vaCtrlToValidate instanceof StringInputControl)
        {
            strValue = ((StringInputControl) vaCtrlToValidate).getValue();
        }

        // either label or value is ok, we are ok
        if ((strLabel != null && strLabel.trim().length() > 0) || (strValue != null && strValue.trim().length() > 0))
        {
            bValid = true;
        }

        return bValid;
    }
}

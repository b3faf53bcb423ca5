package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.form.Util;
import com.seldevia.web.formext.control.xforms.XForms;

import org.chiba.xml.xforms.ui.AbstractFormControl;

/**
 * Custom XForms control for slider bar UI control.
 *
 */
public class XFormsSliderControl extends XFormsControl
{
    // control width, for horizontal layout
    private int m_controlWidth = 400;

    // control height, for horizontal layout
    private int m_controlHeight = 60;

    // flag to show or not the N/A label
    private boolean m_naShown = true;

    // flag to control whether ticks shown above or below the slider bar
    private boolean m_ticksAbove = true;

    // flag to control whether the slider stops at ticks
    private boolean m_snapToTicks = true;

    // labels
    private String m_labelStrings[] = null;

    // nullable label
    private String m_naString = null;

    // nullable value
    private String m_naValue = null;

    private String m_leftmostValue = null;

    private int m_majorTicks = 4;

    private int m_minorTicks = 3;

    private String m_increment = null;

    private static final String HIDDEN_FIELD_SUFFIX = "_output";
    public final static String EVENT_ONVALUECHANGE = "onvaluechange";

    /**
     * override super class to extract value out of a hidden field.
     *
     * @see XFormsControl#updateXFormsElement()
     */
    public void updateXFormsElement()
    {
        super.updateXFormsElement();
        // get the slider value from its hidden field.
        String[] values;
        String sliderValue;

        // The slider value arrives in a separate hidden field named after the control with
        // "_output" appended.
        String sliderValueFld = getNonRenderElementName() + HIDDEN_FIELD_SUFFIX;
        values = getPageContext().getRequest().getParameterValues(sliderValueFld);
        // Exactly one value is required; none or several leave the value set by the base update.
        if (values != null && values.length == 1)
        {
            sliderValue = convertToUTF8(values[0]);

            XForms xForms = (XForms)getForm().getControl(getXFormsId());
            AbstractFormControl sliderXFormsCtrl = xForms.getXFormsElementById(getXFormsElementId());
            if (sliderXFormsCtrl != null)
            {
                if (sliderValue != null)
                {
                    Number newValue = 0;

                    // Any datatype other than "integer" or "int" in any case is parsed as a float;
                    // a bad number there throws NumberFormatException, not caught.
                    if ("integer".compareToIgnoreCase(sliderXFormsCtrl.getDatatype()) != 0 &&
                        "int".compareToIgnoreCase(sliderXFormsCtrl.getDatatype()) != 0)
                    {
                        // A null datatype makes compareToIgnoreCase throw NullPointerException.
                        newValue = Float.parseFloat(sliderValue);
                    }
                    else
                    {
                        try
                        {
                          newValue = Double.valueOf(Double.parseDouble(sliderValue));
                          // Integer types are rounded, so "2.5" becomes 3 and "-2.5" becomes -2;
                          // the result is a Long, written without a decimal point.
                          newValue = Math.round(newValue.doubleValue());
                        }
                        catch (NumberFormatException e)
                        {
                            // An unparsable integer value falls back to 0 instead of failing.
                            newValue = 0;
                        }
                    }

                    setValue( newValue.toString() );
                }
            }
        }
    }

    public int getControlWidth()
    {
        return m_controlWidth;
    }

    public void setControlWidth(int controlWidth)
    {
        m_controlWidth = controlWidth;
    }

    public int getControlHeight()
    {
        return m_controlHeight;
    }

    public void setControlHeight(int controlHeight)
    {
        m_controlHeight = controlHeight;
    }

    public boolean isNaShown()
    {
        return m_naShown;
    }

    public void setNaShown(boolean naShown)
    {
        m_naShown = naShown;
    }

    public boolean isTicksAbove()
    {
        return m_ticksAbove;
    }

    public void setTicksAbove(boolean ticksAbove)
    {
        m_ticksAbove = ticksAbove;
    }

    public boolean isSnapToTicks()
    {
        return m_snapToTicks;
    }

    public void setSnapToTicks(boolean snapToTicks)
    {
        m_snapToTicks = snapToTicks;
    }

    public String[] getLabelStrings()
    {
        return m_labelStrings;
    }

    public void setLabelStrings(String[] labelStrings)
    {
        m_labelStrings = labelStrings;
    }

    public String getNaString()
    {
        return m_naString;
    }

    public void setNaString(String naString)
    {
        m_naString = naString;
    }

    public String getNaValue()
    {
        return m_naValue;
    }

    public void setNaValue(String naValue)
    {
        m_naValue = naValue;
    }

    public String getLeftmostValue()
    {
        return m_leftmostValue;
    }

    public void setLeftmostValue(String leftmostValue)
    {
        m_leftmostValue = leftmostValue;
    }

    public int getMajorTicks()
    {
        return m_majorTicks;
    }

    public void setMajorTicks(int majorTicks)
    {
        m_majorTicks = majorTicks;
    }

    public int getMinorTicks()
    {
        return m_minorTicks;
    }

    public void setMinorTicks(int minorTicks)
    {
        m_minorTicks = minorTicks;
    }

    public String getIncrement()
    {
        return m_increment;
    }

    public void setIncrement(String increment)
    {
        m_increment = increment;
    }

    /**
     * Returns the id used to set focus to this control.
     * @return the element name of the control.
     */
    public String getFocusId()
    {
        return getElementName();
    }


    /**
     * Get an array of event names available.
     * @return a string array representing the available events
     */
    public String[] getEventNames()
    {
        return Util.concatarray(super.getEventNames(),
            new String[] { EVENT_ONVALUECHANGE});
    }
}

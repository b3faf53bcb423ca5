/*
 * Holds the item data for a control that renders either a label or a dropdown. onInit splits the
 * label_list and value_list arguments into arrays and records the value count, which the rendering
 * tag reads to choose the form. The tag then stores the control it rendered through
 * setActualControl. Values and labels are matched by index, so the label array needs at least as
 * many entries as the value array.
 */
package com.seldevia.web.form.control.format;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Util;

/**
 * 
 * Control that will render a dropdown when the provided input is larger than 1, and a label, which is more neutral
 * (not as visually agressive), if input = 1
 */

public class DropdownOrLabel extends Control
{
    /**
     * Suffixes appended to this control's name to form the names of the generated dropdown, label
     * and hidden field.
     */
    public static final String DROPDOWNORLABEL_DROPDOWN_CONTROL = "_dropdownorlabel_dropdown";
    public static final String DROPDOWNORLABEL_LABEL_CONTROL = "_dropdownorlabel_label";
    public static final String HIDDEN = "_hidden";

    private Control m_actualControl = null;
    private String m_tokenizedValues = null;
    private String m_tokenizedLabels = null;
    private String[] m_values = null;
    private String[] m_labels = null;
    private int m_no_items = 0;

    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        m_tokenizedLabels = arglist.get("label_list");
        m_tokenizedValues = arglist.get("value_list");
        String token_separator = arglist.get("token_separator");
        // wrap a single-character separator in a character class so it is taken literally by split
        if (token_separator != null && token_separator.length() == 1)
            token_separator = "[" + token_separator + "]";

        // Without a separator the whole string is one item. With one, a separator of "," becomes
        // "[,]", so "a,b,c" splits into three values and the item count is 3. Longer separators
        // are used as a regular expression as given.
        if (m_tokenizedValues != null)
            m_values = token_separator != null ? m_tokenizedValues.split(token_separator) : new String[] { m_tokenizedValues };
        if (m_tokenizedLabels != null)
            m_labels = token_separator != null ? m_tokenizedLabels.split(token_separator) : new String[] { m_tokenizedLabels };
        if(m_values!=null)
            m_no_items = m_values.length;
        else
            m_no_items = 0;
    }
    
    public String[] getValues()
    {
        return m_values;
    }

    /**
     * Copies the given array, and null leaves the current values in place; the item count is not
     * changed here.
     */
    public void setValues(String[] values)
    {
        if (values != null)
        {
            m_values = new String[values.length];
            if(values.length > 0)
                System.arraycopy(values, 0, m_values, 0, values.length);
        }
    }

    public String getTokenizedValues()
    {
        return m_tokenizedValues;
    }

    public void setTokenizedValues(String tokenizedValues)
    {
        this.m_tokenizedValues = tokenizedValues;
    }

    public int getNo_items()
    {
        return m_no_items;
    }

    public void setNo_items(int num_items)
    {
        this.m_no_items = num_items;
    }
    
    public String[] getEventNames() 
    {
        return Util.concatarray(super.getEventNames(), new String[] { "onselect" });
    }

    public String[] getLabels()
    {
        return m_labels;
    }

    public void setLabels(String[] labels)
    {
        if (labels != null)
        {
            m_labels = new String[labels.length];
            if(labels.length > 0)
                System.arraycopy(labels, 0, m_labels, 0, labels.length);
        }
    }

    public Control getActualControl()
    {
        return m_actualControl;
    }

    public void setActualControl(Control actualControl)
    {
        this.m_actualControl = actualControl;
    }

}

/*
 * Checks that a list-box target holds at least one option and that every option has a non-empty
 * value. It also stores the indicator text, inline style and CSS class that the matching tag
 * prints beside the field. A target that is not a ListBox, including a null target, always passes.
 */
package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;

import java.util.Iterator;

public class MultiValuesRequiredFieldValidator extends BaseValidator
{
    private String m_strIndicator = DEFAULT_INDICATOR;
    /**
     * A null style means the tag writes no style attribute. The other two indicator fields start
     * with the defaults below.
     */
    private String m_strIndicatorStyle = null;
    private String m_strIndicatorCssClass = DEFAULT_INDICATOR_CSSCLASS;

    // private
    private final static String DEFAULT_INDICATOR = " *";
    private final static String DEFAULT_INDICATOR_CSSCLASS = "requiredFieldAsterisk";

    public MultiValuesRequiredFieldValidator()
    {
    }

    public void setIndicator(String strIndicator)
    {
        m_strIndicator = strIndicator;
    }

    public String getIndicator()
    {
        return m_strIndicator;
    }

    public void setIndicatorStyle(String strIndicatorStyle)
    {
        m_strIndicatorStyle = strIndicatorStyle;
    }

    public String getIndicatorStyle()
    {
        return m_strIndicatorStyle;
    }

    public void setIndicatorCssClass(String strIndicatorCssClass)
    {
        m_strIndicatorCssClass = strIndicatorCssClass;
    }

    public String getIndicatorCssClass()
    {
        return m_strIndicatorCssClass;
    }

    /**
     * Walks the list's contained controls and counts only Option children. The loop stops at the
     * first option whose value is null or empty. For example, options "a", "", "b" fail once "" is
     * reached, and "b" is never checked.
     */
    protected boolean doValidate()
    {
        boolean bIsValid = true;
        Control target = getControlToValidate();
        if (target instanceof ListBox)
        {
            int item_count = 0;
            ListBox list = (ListBox) target;
            Iterator iterator = list.getContainedControls();
            while (iterator.hasNext() && bIsValid)
            {
                Control control = (Control) iterator.next();
                if (control instanceof Option)
                {
                    item_count++;
                    String value = ((Option) control).getValue();
                    if (value == null || value.length() <= 0)
                    {
                        bIsValid = false;
                    }
                }
            }
            // A list with no Option children fails, because item_count stays 0 even though no
            // empty value was seen.
            if (bIsValid && (item_count == 0))
            {
                bIsValid = false;
            }
        }
        return bIsValid;
    }
}

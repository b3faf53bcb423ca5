/*
 * A date-input control for search templates that turns its typed date into a query bound. The tag
 * sets an operator on it, which decides whether the date is widened to the start or the end of
 * that day. Reset clears the date and resets its contained validators.
 */
package com.seldevia.web.formext.control.searchtemplate;

import com.seldevia.web.form.control.DateInput;
import com.seldevia.web.form.control.validator.BaseValidator;

import java.util.Iterator;

/** The date picker (drop down) allowing selection of dates.
 * <br>
 * <br>
 * This control extends DateInput and adds the operator.
 * <br>
 * @see com.seldevia.web.form.control.DateInput
 */
public class SearchTemplateDate extends DateInput
        implements ISearchTemplateControl {


/////////////////////////////////////////////////////////////////////////////
// Fields
/////////////////////////////////////////////////////////////////////////////

    public static final int FROM_OPERATOR = 0;
    public static final int TO_OPERATOR = 1;
    /**
     * Stays -1 unless setOperator is called, and -1 means no time suffix is added.
     */
    private int m_operator = -1;

    /**
     * Appended to a from-date so the bound covers the whole first day.
     */
    private static final String START_HOUR = " 00:00:00";
    /**
     * Appended to a to-date so the bound includes the whole last day.
     */
    private static final String END_HOUR = " 23:59:59";


/////////////////////////////////////////////////////////////////////////////
// Public Methods
/////////////////////////////////////////////////////////////////////////////

    public String getTemplateValue() {
        String value = super.getValue();

        if (value != null) {
            // Blank or invalid input gives null, so callers skip this field instead of querying on
            // bad text.
            if (value.trim().length() == 0 || !isValidDate() ) {
                value = null;
            } else if (m_operator == FROM_OPERATOR) {
                // A date D with the from operator yields D followed by " 00:00:00"; with the to
                // operator it yields D followed by " 23:59:59".
                value = super.getValue() + START_HOUR;
            } else if (m_operator == TO_OPERATOR){
                value = super.getValue() + END_HOUR;
            } else {
                // No operator set: the raw date is returned with no time part.
                value = super.getValue();
            }
        }
        
        return value;
    }

    public void resetValue(){
        super.clear();
        // Resets every contained BaseValidator as well as clearing the value.
        Iterator it = getContainedControlsList().iterator();
        while(it.hasNext()){
            Object o =it.next();
            if(o instanceof BaseValidator)
                ((BaseValidator)o).reset();
        }
    }

/////////////////////////////////////////////////////////////////////////////
// Protected Methods
/////////////////////////////////////////////////////////////////////////////
    protected void setOperator(int operator) {
        // Expected to be FROM_OPERATOR or TO_OPERATOR, and is set by SearchTemplateDateTag.
        m_operator = operator;
    }
}

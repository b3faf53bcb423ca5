/*
 * Required-field validator that treats a Label as filled only when its text is non-blank and
 * differs from the form's MSG_NONE_SELECTED string. Any other control is checked by the inherited
 * RequiredFieldValidator logic.
 */
package com.seldevia.webcomponent.admin.control.validator;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.validator.RequiredFieldValidator;

/**
 * 
 * the registered JspTag uses this class to operate. 
 *
 */
public class AdminRequiredFieldValidator extends RequiredFieldValidator
{
    /**
     * validate the contents.
     */
    protected boolean doValidate()
    {
        boolean isValidate = false;
        
        String value = null;
        Control controlToValidate = getControlToValidate();
       
        if (controlToValidate instanceof Label)
        {
            Label label = (Label) controlToValidate;
            String strLabel = label.getLabel();
            // For example, a label reading "   " fails after trim, and a label showing the
            // none-selected message fails even though it has text.
            if ( strLabel != null &&
                    strLabel.trim().length() > 0 &&
                    !strLabel.equals(getForm().getString("MSG_NONE_SELECTED")))
                isValidate = true;
        }
        else
        {
            /*
             * Make use of the super class' doValidate method
             */
            isValidate = super.doValidate();
        }
        
        return isValidate;
    }   
}

/*
 * Reports the page sizes offered by a DataPageSize control as one comma-separated string, and
 * offers a plain edit box as input assistance for any property.
 */
package com.seldevia.web.test.validation.ui.fieldhandler;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.DataPageSize;
import com.seldevia.web.test.validation.ui.inputassistance.Editbox;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;

import java.util.Iterator;

public class DataPageSizeFieldHandler
	extends UIValidationFieldHandler
{
    public String getValue(Control control, String strProperty, ArgumentList arglistParameters)
    {
        // Any other property or control type gets this empty string back.
        String strValue = "";
        
        // allowed values
        if (DataPageSizeFieldHandler.DATA_PAGE_SIZE_VALUES.equals(strProperty) &&
            control instanceof DataPageSize)
        {
            // Each Integer from the control's page-size iterator is appended with a trailing
            // comma, so values 10, 25 and 50 build "10,25,50,".
            for (Iterator iValues = ((DataPageSize) control).getPageSizeValues(); iValues.hasNext(); )
                strValue += String.valueOf(((Integer) iValues.next()).intValue()) + ',';
                
            // Drops the final comma, giving "10,25,50".
            strValue = strValue.substring(0, strValue.length() - 1);
        }
        
        return strValue;
    }

    public InputAssistance getInputAssistance(Control control, String strProperty, ArgumentList arglistParameters)
    {
        return new Editbox();
    }

    public static final String DATA_PAGE_SIZE_VALUES = "pageSizeValues";
    public static final String VALUE = "value";
}

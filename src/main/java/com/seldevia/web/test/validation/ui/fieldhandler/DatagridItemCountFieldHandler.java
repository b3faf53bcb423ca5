/*
 * Reports the number of rows a datagrid holds, as a decimal string, and offers a plain edit box as
 * input assistance.
 */
package com.seldevia.web.test.validation.ui.fieldhandler;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.test.validation.ui.inputassistance.Editbox;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;

/**
 * A field handler class that encapsulates determination and generation
 * of the number of items in a datagrid.
 */
public class DatagridItemCountFieldHandler
	extends UIValidationFieldHandler
{
    public String getValue(Control control, String strProperty, ArgumentList arglistParameters)
    {
        String strValue = null;

        // The property and parameters are ignored; a control that is not a Datagrid yields null,
        // and an empty grid yields "0".
        if (control instanceof Datagrid)
            strValue = String.valueOf(((Datagrid) control).getDatagridRows().size());

        return strValue;
    }

    public InputAssistance getInputAssistance(Control control, String strProperty, ArgumentList arglistParameters)
    {
        return new Editbox();
    }
}

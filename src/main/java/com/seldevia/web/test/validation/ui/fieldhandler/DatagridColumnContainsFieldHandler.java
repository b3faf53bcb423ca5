/*
 * Tells whether a given item occurs among the values of a datagrid column, answering "true" or
 * "false" as text, and offers a column selector for choosing the column. getValue reads the
 * column's values through ControlHelper from the form and the grid's name. getInputAssistance
 * builds its choices from the form's "columns" descriptor list via the inherited getAllMetaData,
 * so hidden columns are offered too.
 */
package com.seldevia.web.test.validation.ui.fieldhandler;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.reporting.ColumnInfo;
import com.seldevia.web.common.reporting.MetaData;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.validation.ui.inputassistance.ColumnContainmentSelector;
import com.seldevia.web.test.validation.ui.inputassistance.ColumnSelector;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;

import java.util.Iterator;
import java.util.List;

/**
 * A field handler class that encapsulates determination of whether a value
 * is contained in the column of the data grid.
 */
public class DatagridColumnContainsFieldHandler
	extends DatagridColumnFieldHandler
{
    public String getValue(Control control, String strProperty, ArgumentList arglistParameters)
    {
        String strValue = null;

        // Without parameters, or for a control that is not a Datagrid, the result stays null
        // rather than "false".
        if (arglistParameters != null && !arglistParameters.isEmpty() && control instanceof Datagrid)
        {
            String strItem = arglistParameters.get("item");
            String strColumn = arglistParameters.get("column");
            // The form is cast to Component, so the datagrid must sit on a component form.
            Object aobValues[] = ControlHelper.getDataFieldValues((Component) control.getForm(), control.getName(), strColumn);

            // assume true (item present) and then try to disprove by not finding the item in the column
            strValue = VALUE_TRUE;
            for (int iColumnValue = 0; iColumnValue < aobValues.length; iColumnValue++)
            {
                // Each column value's own equals is used against the item string, and the first
                // match returns "true"; for example, column values a, b, c with item "b" stop at
                // the second value.
                if (aobValues[iColumnValue].equals(strItem))
                    return strValue;
            }

            // Reached only when no value matched, which includes an empty column.
            strValue = VALUE_FALSE;
        }

        return strValue;
    }

    public InputAssistance getInputAssistance(Control control, String strProperty, ArgumentList arglistParameters)
    {
        InputAssistance assistance =  null;

        if (control instanceof Datagrid)
        {
            Form form = control.getForm();

            ComponentColumnDescriptorList cdl = new ComponentColumnDescriptorList(
                (Component)form, "columns", null);

            // use all columns to generate meta data
            MetaData md = getAllMetaData(cdl.getColumnDescriptors());
            
            ColumnSelector colSelector = new ColumnContainmentSelector();

            List listColumns = md.getAllColumnInfo();
            ColumnInfo columnInfo;
            for(Iterator iColumns = listColumns.iterator(); iColumns.hasNext();)
            {
                columnInfo = (ColumnInfo)iColumns.next();
                // Each choice is registered with the column's label for display and its attribute
                // name as the value.
                colSelector.addColumn( columnInfo.getLabel(), columnInfo.getName());
            }

            assistance = colSelector;
        }
        
        return assistance;
    }

    /**
     * Logical true value to use.
     */
    private static final String VALUE_TRUE = "true";
    /**
     * Logical false value to use.
     */
    private static final String VALUE_FALSE = "false";
}

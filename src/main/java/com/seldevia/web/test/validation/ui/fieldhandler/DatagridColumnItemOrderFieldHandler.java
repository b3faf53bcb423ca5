/*
 * Checks whether a datagrid column holds exactly the given items in the same order, answering
 * "true" or "false" as text, and offers a column selector for choosing the column. getValue takes
 * every "item" parameter and compares them position by position with the values ControlHelper
 * reads for the named column. getInputAssistance lists all columns from the form's "columns"
 * descriptors, hidden ones included.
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
import com.seldevia.web.test.validation.ui.inputassistance.ColumnContentOrderSelector;
import com.seldevia.web.test.validation.ui.inputassistance.ColumnSelector;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;

import java.util.Iterator;
import java.util.List;

/**
 * A field handler class that encapsulates determination of whether the values
 * in a column of the data grid match the given items in the same order.
 */
public class DatagridColumnItemOrderFieldHandler
	extends DatagridColumnFieldHandler
{
    public String getValue(Control control, String strProperty, ArgumentList arglistParameters)
    {
        String strValue = null;

        // Null comes back when there are no parameters or the control is not a Datagrid.
        if (arglistParameters != null && !arglistParameters.isEmpty() && control instanceof Datagrid)
        {
            String astrItems[] = arglistParameters.getValues("item");
            String strColumn = arglistParameters.get("column");
            Object aobValues[] = ControlHelper.getDataFieldValues((Component) control.getForm(), control.getName(), strColumn);

            // A length mismatch settles the answer at once, so items x, y against column values x,
            // y, z give "false" without any comparison.
            if (astrItems.length != aobValues.length)
                return VALUE_FALSE;

            // at this point we have the same number of items in the datagrid, let's see if all the values are the same too
            strValue = VALUE_TRUE;
            for (int iItem = 0; iItem < aobValues.length; iItem++)
            {
                // Each column value is cast to String and compared with the item at the same
                // index; items y, x against values x, y fail at index 0.
                if (!((String) aobValues[iItem]).equals(astrItems[iItem]))
                    return VALUE_FALSE;
            }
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
            
            ColumnSelector colSelector = new ColumnContentOrderSelector();

            List listColumns = md.getAllColumnInfo();
            ColumnInfo columnInfo;
            for(Iterator iColumns = listColumns.iterator(); iColumns.hasNext();)
            {
                columnInfo = (ColumnInfo)iColumns.next();
                colSelector.addColumn( columnInfo.getLabel(), columnInfo.getName());
            }

            assistance = colSelector;
        }
        
        return assistance;
    }

    private static final String VALUE_TRUE = "true";
    private static final String VALUE_FALSE = "false";
}

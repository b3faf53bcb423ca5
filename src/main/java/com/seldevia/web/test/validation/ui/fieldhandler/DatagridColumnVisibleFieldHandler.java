/*
 * Answers whether a named datagrid column is present in the grid's column metadata, as "true" or
 * "false" text, and offers a column selector for choosing the column. Both methods start from the
 * form's "columns" descriptor list. getValue builds its metadata with TableDataProviderUtil, while
 * getInputAssistance uses the inherited getAllMetaData, which keeps hidden columns, so the
 * selector lists every column regardless of visibility.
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
import com.seldevia.web.formext.reporting.TableDataProviderUtil;
import com.seldevia.web.test.validation.ui.inputassistance.ColumnSelector;
import com.seldevia.web.test.validation.ui.inputassistance.ColumnVisibilitySelector;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;

import java.util.Iterator;
import java.util.List;

/**
 * A field handler class that encapsulates determination and generation
 * of visibility of a column.
 */
public class DatagridColumnVisibleFieldHandler
	extends DatagridColumnFieldHandler
{
    public String getValue(Control control, String strProperty, ArgumentList arglistParameters)
    {
        String strValue = null;

        // Needs non-empty parameters and a Datagrid control; otherwise null is returned.
        if (arglistParameters != null && !arglistParameters.isEmpty() && control instanceof Datagrid)
        {
            Form form = control.getForm();

            ComponentColumnDescriptorList cdl = new ComponentColumnDescriptorList(
                (Component)form, "columns", null);

            MetaData md = TableDataProviderUtil.getMetaData(cdl.getColumnDescriptors());
            
            String strName = arglistParameters.get("column");
            // A null lookup for the "column" parameter is what makes the answer "false".
            ColumnInfo columnInfo = md.getColumnInfo(strName);

            // String.valueOf turns the null check into "true" or "false".
            strValue = String.valueOf(columnInfo != null);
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
            
            // A visibility selector is filled with each column's label for display and its
            // attribute name as the value.
            ColumnSelector colSelector = new ColumnVisibilitySelector();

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
}

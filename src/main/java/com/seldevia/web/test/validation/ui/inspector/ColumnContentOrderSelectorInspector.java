package com.seldevia.web.test.validation.ui.inspector;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.web.test.validation.ui.inputassistance.ColumnSelector;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;

import java.util.ArrayList;
import java.util.List;

/**
 * ColumnContentOrderSelectorInspector is an InputAssistanceInspector that can be attached to a
 * ColumnSelector InputAssistance. This InputAssistanceInspector uses the
 * dialog's MultiSelector control to populate a listview. Each selected item represents a 
 * value for the column chosen in the columns dropdown list.
 */
public class ColumnContentOrderSelectorInspector extends InputAssistanceInspector
{
    private String m_columnsDropDownControlName = null;
    private String m_valueEditBoxControlName = null;
    private String m_itemListBoxControlName = null;

    /**
     * Updates the JS validation state.
     *
     * @param form the form
     * @param controlName the hidden input field
     * @param mgr the validation manager
     * @param args arguments for the state entry
     */
    public void updateState(Form form, String controlName, IValidationManager mgr, ArgumentList args)
    {
        // Every item in the list is used in order, not only highlighted ones; their order is the
        // content order being stored.
        List items = ((MultiSelector)form.getControl(m_itemListBoxControlName)).getSelectedItems();
        
        // All items and the column share one argument list, so the whole order is a single entry.
        ArgumentList iaArgs = new ArgumentList();
        
        // iterate through all items and create the argument list
        for(String[] item : (List<String[]>)items)
            iaArgs.add("item",item[0]);

        // add the column
        iaArgs.add("column",((DropDownList)form.getControl(m_columnsDropDownControlName)).getValue());

        // update the ia state with "true" as the value.
        mgr.removeEntries(controlName);
        // Earlier entries are cleared first, so only one entry with value "true" ever exists for
        // this control name.
        mgr.addEntry(controlName, "true", iaArgs);
    }

    /**
     * Initializes the UI.
     *
     * @param form the form
     * @param controlName the hidden input field
     * @param mgr the validation manager
     * @param args arguments for the state entry
     * @param contextValue input field value
     */
    public void initControl(Form form, String controlName, IValidationManager mgr, ArgumentList args, String contextValue)
    {
        // add the ColumnSelector.Columns as options in the dropdownlist
        DropDownList dropDownList = (DropDownList)form.getControl(m_columnsDropDownControlName,DropDownList.class);

        // Options are appended on each call; a column without a label shows its value.
        for(ColumnSelector.Column column : ((ColumnSelector)getInputAssistance()).getColumns())
        {
            Option o = new Option();
            o.setValue(column.getValue());
            String label = column.getLabel();
            if (label == null)
            {
                label = column.getValue();
            }
            o.setLabel(label);

            // add the option
            dropDownList.addOption(o);
        }

        // turn off the buttons so the user is not able to modify
        MultiSelector listView = (MultiSelector)form.getControl(m_itemListBoxControlName,MultiSelector.class);
        // The add, remove and source-list controls are hidden while the up and down buttons stay
        // visible, so the user can reorder items but not change them.
        listView.getAddButtonControl().setVisible(false);
        listView.getRemoveButtonControl().setVisible(false);
        listView.getItemsListBoxControl().setVisible(false);
        
        // reduce the width of the user viewable selected items list
        listView.setListBoxWidth("400");

        Text editBox = (Text)form.getControl(m_valueEditBoxControlName,Text.class);

        // Items from every entry with parameters are merged into one list in entry order; the
        // stored column is restored to the dropdown.
        if((mgr != null) && (mgr.getEntries(controlName) != null))
        {
            List list = new ArrayList();
            for(com.seldevia.web.test.validation.ui.inspector.IValidationManager.IValidationEntry entry : mgr.getEntries(controlName))
            {
                ArgumentList iaArgs = entry.getParameters();
               
                if(iaArgs != null)
                {
                    String column = iaArgs.get("column");
                    if(column != null)
                        dropDownList.setValue(column);

                    // If the entry has no "item" values, the items array may be null and is skipped.
                    String[] items = iaArgs.getValues("item");

                    for(int i = 0; items != null && i < items.length; ++i)
                    {
                        String item = items[i];

                        String[] cells = new String[2];

                        cells[0] = item;
                        cells[1] = item;

                        list.add(cells);
                    }
                }
            }

            listView.setSelectedItems(list);
        }
    }

    public void initInspector(InputAssistance ia, IInputAssistanceContainer container)
    {
        m_columnsDropDownControlName = container.generateName();
        m_valueEditBoxControlName = container.generateName();
        m_itemListBoxControlName = container.generateName();
    }

    public String getColumnsDropDownControlName()
    {
        return m_columnsDropDownControlName;
    }

    public String getValueEditBoxControlName()
    {
        return m_valueEditBoxControlName;
    }

    public String getItemListBoxControlName()
    {
        return m_itemListBoxControlName;
    }
}

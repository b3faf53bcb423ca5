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
 * ColumnContainmentSelectorInspector is an InputAssistanceInspector that can be attached to a
 * ColumnSelector InputAssistance. This InputAssistanceInspector uses the
 * dialog's MultiSelector control to populate a listview. Each selected item represents a 
 * column - containment value tuple.
 */
public class ColumnContainmentSelectorInspector extends InputAssistanceInspector
{ 

    /**
     * All control names below are null until initInspector assigns them in a fixed order.
     */
    String m_columnsDropDownControlName = null;
    String m_userViewableListBoxControlName = null;
    String m_columnsListControlName = null;
    String m_trueOrFalseListControlName = null;
    String m_itemListControlName = null;
    String m_valueEditBoxControlName = null;
    String m_containsOrNotContainsDropDownControlName = null;

    /**
     * Updates the JS validation state.
     *
     * @param form the form
     * @param controlName the hidden input field
     * @param mgr the validation manager
     * @param args arguments for the state entry
     */
    public void updateState(Form form, String controlName, com.seldevia.web.test.validation.ui.inspector.IValidationManager mgr, ArgumentList args)
    {
        // remove all entries since we are forming entry groups based on the
        // number of selected items
        mgr.removeEntries(controlName);

        // iterate through all the selected items and find the tuple of values that we can use
        // to assemble the ia argument lists.
        List userViewableSelectedItems = ((MultiSelector)form.getControl(m_userViewableListBoxControlName)).getSelectedItems();
        // The three hidden lists are read by index alongside the visible list, so they must hold
        // the same number of items in the same order; a shorter one throws
        // IndexOutOfBoundsException.
        List columnValues = ((MultiSelector)form.getControl(m_columnsListControlName)).getSelectedItems();
        List trueOrFalseValues = ((MultiSelector)form.getControl(m_trueOrFalseListControlName)).getSelectedItems();
        List itemValues = ((MultiSelector)form.getControl(m_itemListControlName)).getSelectedItems();

        // Each selected row becomes its own entry with the containment flag as value, so N rows
        // give N entries under one control name.
        for(int i = 0; i < userViewableSelectedItems.size(); ++i)
        {
            ArgumentList iaArgs = new ArgumentList();

            // column
            String columnName = ((String[])columnValues.get(i))[0];
            
            // since we're storing both label and value in each option, we must get
            // the value to form serializable argument lists.
            for(Option o : (List<Option>)((DropDownList)form.getControl(m_columnsDropDownControlName)).getOptions())
            {
                // The hidden list stores labels, so each label is mapped back to the column value;
                // with duplicate labels the last matching option wins, and an unmatched label is
                // kept as is.
                if(o.getLabel().equals(columnName))
                {
                    columnName = o.getValue();
                }
            }

            // item
            String item = ((String[])itemValues.get(i))[0];

            // containment
            String trueOrFalse = ((String[])trueOrFalseValues.get(i))[0];
           
            // add the corresponding argument list to the validation manager.
            iaArgs.add("column",columnName);
            // Entries carry only column and item; the containment flag travels as the entry value.
            iaArgs.add("item",item);
            
            // update the ia state
            mgr.addEntry(controlName, trueOrFalse, iaArgs);
        }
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
        // The visible list only displays the summary rows, so its editing buttons and source list
        // are hidden.
        MultiSelector userViewableListBox = (MultiSelector)form.getControl(m_userViewableListBoxControlName,MultiSelector.class); 

        // set the width of the user viewable list
        userViewableListBox.setListBoxWidth("400");
        
        // set the properties that we do not want shown to the user
        userViewableListBox.getAddButtonControl().setVisible(false);
        userViewableListBox.getRemoveButtonControl().setVisible(false);
        userViewableListBox.getItemsListBoxControl().setVisible(false);
        userViewableListBox.getUpButtonControl().setVisible(false);
        userViewableListBox.getDownButtonControl().setVisible(false);

        MultiSelector columnsListBox = (MultiSelector)form.getControl(m_columnsListControlName,MultiSelector.class);
        MultiSelector trueOrFalseListBox = (MultiSelector)form.getControl(m_trueOrFalseListControlName,MultiSelector.class);
        MultiSelector itemListBox = (MultiSelector)form.getControl(m_itemListControlName,MultiSelector.class);
        Text valueEditBox = (Text)form.getControl(m_valueEditBoxControlName,Text.class);
        DropDownList containsDropDown = (DropDownList)form.getControl(m_containsOrNotContainsDropDownControlName,DropDownList.class);

        // hard code contains and does not contain items
        Option containsOption = new Option();
        containsOption.setLabel("Contains");
        containsOption.setValue("true");

        Option notContainsOption = new Option();
        notContainsOption.setLabel("Does not contain");
        notContainsOption.setValue("false");

        // These options are appended on every initControl call, so calling it twice on the same
        // form gives duplicate options.
        containsDropDown.addOption(containsOption);
        containsDropDown.addOption(notContainsOption);
        
        // add the ColumnSelector.Columns as options in the dropdownlist
        DropDownList dropDownList = (DropDownList)form.getControl(m_columnsDropDownControlName,DropDownList.class);

        // Dropdown options must exist before the stored entries are restored below, because the
        // value-to-label lookup reads them.
        for(ColumnSelector.Column column : ((ColumnSelector)getInputAssistance()).getColumns())
        {
            // setupColumnsDropDown
            Option option = new Option();
            option.setValue(column.getValue());
            String label = column.getLabel();
            // A column without a label shows its value as the label.
            if (label == null)
            {
                label = column.getValue();
            }
            option.setLabel(label);
            dropDownList.addOption(option);
        }

        // Nothing is restored when there is no manager or no entries for this control name.
        if((mgr != null) && (mgr.getEntries(controlName) != null))
        {
            // populate the UI with the entries
            List columnSelectorlist = new ArrayList();
            List itemSelectorlist = new ArrayList();
            List trueOrFalseselectorlist = new ArrayList();
            List userviewableselectorlist = new ArrayList();

            for(com.seldevia.web.test.validation.ui.inspector.IValidationManager.IValidationEntry entry : mgr.getEntries(controlName))
            {

                ArgumentList iaArgs = entry.getParameters();

                // Entries without parameters are skipped entirely, so all four lists stay the same
                // length.
                if(iaArgs!= null)
                {
                    // column
                    String columnName = iaArgs.get("column");

                    // hydrate the columns list box
                    for(Option o : (List<Option>)((DropDownList)form.getControl(m_columnsDropDownControlName)).getOptions())
                    {
                        // Reverse of the mapping in updateState: stored column values are shown as
                        // labels, and an unknown value is shown unchanged.
                        if(o.getValue().equals(columnName))
                        {
                            columnName = o.getLabel();
                        }
                    }

                    String[] columnCells = new String[2]; 
                    columnCells[0] = columnName;
                    columnCells[1] = columnName;

                    columnSelectorlist.add(columnCells);
                    
                    // item
                    String item = iaArgs.get("item");

                    String[] itemCells = new String[2];
                    itemCells[0] = item;
                    itemCells[1] = item;

                    itemSelectorlist.add(itemCells);
                    
                    // containsValue
                    String[] userviewableCells = new String[2];
                    String[] visibilityCells = new String[2];

                    // An entry whose value is neither "true" nor "false" still adds a column, item
                    // and empty summary row but no flag row, which leaves the flag list shorter
                    // than the others.
                    if(entry.getValue().equals("true"))
                    {
                        userviewableCells[0] = columnName + " " + form.getString("MSG_DATAGRID_CONTAINS")  + " " + item;
                        userviewableCells[1] = columnName + " " + form.getString("MSG_DATAGRID_CONTAINS")  + " " + item;

                        visibilityCells[0] = "true";
                        visibilityCells[1] = "true";

                        trueOrFalseselectorlist.add(visibilityCells);
                        
                    }
                    else if(entry.getValue().equals("false"))
                    {
                        userviewableCells[0] = columnName + " " + form.getString("MSG_DATAGRID_DOESNOTCONTAIN") + " " + item;
                        userviewableCells[1] = columnName + " " + form.getString("MSG_DATAGRID_DOESNOTCONTAIN") + " " + item;
                        visibilityCells[0] = "false";
                        visibilityCells[1] = "false";
                        trueOrFalseselectorlist.add(visibilityCells);
                    }   

                    userviewableselectorlist.add(userviewableCells);
                }

            }

            // The four lists are set in entry order so that index i refers to the same tuple in
            // each.
            columnsListBox.setSelectedItems(columnSelectorlist);
            itemListBox.setSelectedItems(itemSelectorlist);
            trueOrFalseListBox.setSelectedItems(trueOrFalseselectorlist);
            userViewableListBox.setSelectedItems(userviewableselectorlist);

        }

    }

    public void initInspector(InputAssistance ia, IInputAssistanceContainer container)
    {
        // generate the control id names
        m_columnsDropDownControlName = container.generateName();
        m_userViewableListBoxControlName = container.generateName();
        m_columnsListControlName = container.generateName();
        m_trueOrFalseListControlName = container.generateName();
        m_itemListControlName = container.generateName();
        m_valueEditBoxControlName = container.generateName();
        m_containsOrNotContainsDropDownControlName = container.generateName();
    }

    public String getColumnsDropDownControlName()
    {
        return m_columnsDropDownControlName;
    }

    public String getUserViewableListBoxControlName()
    {
        return m_userViewableListBoxControlName;
    }

    public String getColumnsListControlName()
    {
        return m_columnsListControlName;
    }

    public String getTrueOrFalseListControlName()
    {
        return m_trueOrFalseListControlName;
    }

    public String getItemListControlName()
    {
        return m_itemListControlName;
    }

    public String getValueEditBoxControlName()
    {
        return m_valueEditBoxControlName;
    }

    public String getContainsOrNotContainsDropDownControlName()
    {
        return m_containsOrNotContainsDropDownControlName;
    }

}

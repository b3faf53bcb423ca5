/*
 * Lets the user pick columns and mark each one visible or not visible, stored as one validation
 * entry per column. initInspector generates four control names. initControl fills the column
 * drop-down and rebuilds three MultiSelector lists from stored entries: readable text, column
 * labels and "true"/"false" flags. updateState reads the column and flag lists back by position.
 * Those two lists must stay aligned index by index. Entries hold column values, while the lists
 * show labels, so each direction converts through the drop-down's options.
 */
package com.seldevia.web.test.validation.ui.inspector;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.web.test.validation.ui.inputassistance.ColumnSelector;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;

import java.util.ArrayList;
import java.util.List;

/**
 * ColumnVisibilitySelectorInspector is an InputAssistanceInspector that can be attached to a
 * ColumnSelector InputAssistance. This InputAssistanceInspector uses the
 * dialog's MultiSelector control to populate a listview. Each selected item represents a 
 * column - visibility value tuple.
 */
public class ColumnVisibilitySelectorInspector extends InputAssistanceInspector
{
    /**
     * The drop-down's options pair each column's value with its display label, and both methods
     * use them to convert between the two.
     */
    String m_columnsDropDownControlName = null;
    /**
     * Shows only the readable text, such as a label followed by the visible message.
     */
    String m_userViewableListBoxControlName = null;
    String m_columnsListControlName = null;
    String m_trueOrFalseListControlName = null;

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
       
        // remove all entries for this control since we are generating multiple entries
        mgr.removeEntries(controlName);

        // These lists are parallel: position i in each describes the same column.
        MultiSelector columnsListBox = (MultiSelector)form.getControl(m_columnsListControlName);
        MultiSelector trueOrFalseListBox = (MultiSelector)form.getControl(m_trueOrFalseListControlName);

        // The flag list must hold at least as many selected items as the column list, in the same
        // order.
        for(int i = 0; i < columnsListBox.getSelectedItems().size(); ++i)
        {
            String val = ((String[])columnsListBox.getSelectedItems().get(i))[0];

            // Converts a shown label back to its value. For example, label "Name" with value
            // "name_col" turns "Name" into "name_col". If no label matches, the label is kept, and
            // if several match, the last one wins.
            for(Option o : (List<Option>)((DropDownList)form.getControl(m_columnsDropDownControlName)).getOptions())
            {
                if(o.getLabel().equals(val))
                {
                    val = o.getValue();
                }
            }
            // Cell 0 of the flag item at the same position holds "true" or "false".
            String[] string = (String[])trueOrFalseListBox.getSelectedItems().get(i);
            
            String trueOrFalse = string[0];

            // add an entry to the validation manager
            ArgumentList iaArgs = new ArgumentList();           
            iaArgs.add("column",val);
            // Stores one entry per column, with the flag as its value and only "column" as its
            // argument. The earlier removeEntries stops entries from an earlier save from staying.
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

        // add the ColumnSelector.Columns as options in the dropdownlist
        DropDownList dropDownList = (DropDownList)form.getControl(m_columnsDropDownControlName,DropDownList.class);
     
        // The attached input assistance must be a ColumnSelector, or this cast fails.
        for(ColumnSelector.Column column : ((ColumnSelector)getInputAssistance()).getColumns())
        {
            // setupColumnsDropDown
            Option option = new Option();
            option.setValue(column.getValue());
            String label = column.getLabel();
            // A column with no label shows its value instead.
            if (label == null)
            {
                label = column.getValue();
            }
            option.setLabel(label);
            dropDownList.addOption(option);
        }
        
        MultiSelector userViewableListBox = (MultiSelector)form.getControl(m_userViewableListBoxControlName,MultiSelector.class);

        // set the width of the user viewable selector
        userViewableListBox.setListBoxWidth("400");

        // set the properties that we do not want shown to the user
        userViewableListBox.getAddButtonControl().setVisible(false);
        // All editing controls are hidden, so this list only displays what the other lists hold.
        userViewableListBox.getRemoveButtonControl().setVisible(false);
        userViewableListBox.getItemsListBoxControl().setVisible(false);
        userViewableListBox.getUpButtonControl().setVisible(false);
        userViewableListBox.getDownButtonControl().setVisible(false);

        MultiSelector columnsListBox = (MultiSelector)form.getControl(m_columnsListControlName,MultiSelector.class);
        MultiSelector trueOrFalseListBox = (MultiSelector)form.getControl(m_trueOrFalseListControlName,MultiSelector.class);

        // With no manager, or no entries for this control, the selected lists are left as they
        // are.
        if((mgr != null) && (mgr.getEntries(controlName) != null))
        {
            // populate the selectedItems
            List userViewableValues = new ArrayList();
            List trueOrFalseValues = new ArrayList();
            List columnValues = new ArrayList();

            for(com.seldevia.web.test.validation.ui.inspector.IValidationManager.IValidationEntry e : mgr.getEntries(controlName))
            {

                ArgumentList iaArgs = e.getParameters();
             
                if(iaArgs != null)
                {
                    String string = iaArgs.get("column");

                    // Converts the stored value to its label, the reverse of the mapping in
                    // updateState. A value with no matching option is shown as is.
                    for(Option o : (List<Option>)((DropDownList)form.getControl(m_columnsDropDownControlName)).getOptions())
                    {
                        if(o.getValue().equals(string))
                        {
                            string = o.getLabel();
                        }
                    }

                    String[] userviewableCells = new String[2];
                    String[] visibilityCells = new String[2];

                    // An entry whose value is neither "true" nor "false" adds no readable or flag
                    // row, but it still adds a column row below.
                    if(e.getValue().equals("true"))
                    {
                        // Both cells get the same text, for example "Name" plus a space and the
                        // localized visible message.
                        userviewableCells[0] = string + " " + form.getString("MSG_IS_VISIBLE");
                        userviewableCells[1] = string + " " + form.getString("MSG_IS_VISIBLE");

                        userViewableValues.add(userviewableCells);

                        visibilityCells[0] = "true";
                        visibilityCells[1] = "true";

                        trueOrFalseValues.add(visibilityCells);
                    }
                    else if (e.getValue().equals("false"))
                    {
                        userviewableCells[0] = string + " " + form.getString("MSG_IS_NOT_VISIBLE");
                        userviewableCells[1] = string + " " + form.getString("MSG_IS_NOT_VISIBLE");
                        userViewableValues.add(userviewableCells);

                        visibilityCells[0] = "false";
                        visibilityCells[1] = "false";
                        trueOrFalseValues.add(visibilityCells);
                    }

                    String[] columnCells = new String[2];
                    columnCells[0] = string;
                    columnCells[1] = string;

                    columnValues.add(columnCells);
                }
            }

            // All three lists are replaced together so their positions match what updateState
            // reads.
            userViewableListBox.setSelectedItems(userViewableValues);
            trueOrFalseListBox.setSelectedItems(trueOrFalseValues);
            columnsListBox.setSelectedItems(columnValues);
        }
    }

    public void initInspector(InputAssistance ia, IInputAssistanceContainer container)
    {
        // Each call returns a new name from the container, giving the four controls separate
        // names.
        m_columnsDropDownControlName = container.generateName();
        m_userViewableListBoxControlName = container.generateName();
        m_columnsListControlName = container.generateName();
        m_trueOrFalseListControlName = container.generateName();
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
}

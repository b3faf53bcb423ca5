/*
 * Edits a rule's tab/value pairs, where each pair becomes one validation manager entry whose value
 * is the tab value and whose "name" argument is the tab name. The form holds three parallel
 * multi-selectors (display text, tab names and tab values), plus a drop-down of the assisted
 * component's tabs and a value edit box. initControl rebuilds the selectors from stored entries,
 * and updateState clears the rule's entries and writes one per row. initInspector must run first,
 * because it generates every control name the other methods look up.
 */
package com.seldevia.web.test.validation.ui.inspector;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;
import com.seldevia.web.test.validation.ui.inputassistance.TabValueSelector;

import java.util.ArrayList;
import java.util.List;

public class TabValueSelectorInspector extends InputAssistanceInspector{

    /**
     * The names stay null until initInspector assigns them.
     */
    public TabValueSelectorInspector() {
        m_tabNamesDropDownControlName = null;
        m_userViewableListBoxControlName = null;
        m_tabNamesListControlName = null;
        m_tabValuesListControlName = null;
        m_valueEditBoxControlName = null;
    }

    public void updateState(Form form, String validationRuleName, IValidationManager manager, ArgumentList args){
        // All entries for the rule are dropped before rewriting. Rows removed in the form
        // therefore disappear from the manager, and no duplicates build up.
        manager.removeEntries(validationRuleName);
        List userViewableItems = ((MultiSelector)form.getControl(m_userViewableListBoxControlName)).getSelectedItems();
        List tabNamesItems = ((MultiSelector)form.getControl(m_tabNamesListControlName)).getSelectedItems();
        List tabValuesItems = ((MultiSelector)form.getControl(m_tabValuesListControlName)).getSelectedItems();
        // The row count comes from the display list, and names and values are read at the same
        // index. The three lists must therefore hold equally many items in the same order, which
        // is how initControl builds them.
        for(int i = 0; i < userViewableItems.size(); i++){
            ArgumentList argList = new ArgumentList();
            // Each selected item is a String[] pair whose element 0 holds the stored text.
            String tabName = ((String[])tabNamesItems.get(i))[0];
            String tabValue = ((String[])tabValuesItems.get(i))[0];
            argList.add("name", tabName);
            // The incoming args are not used here. Each entry gets its own argument list holding
            // only the tab name.
            manager.addEntry(validationRuleName, tabValue, argList);
        }
    }

    public void initControl(Form form, String validationRuleName, IValidationManager manager, ArgumentList args, String mode){
        MultiSelector userViewableListBox = (MultiSelector)form.getControl(m_userViewableListBoxControlName, com.seldevia.web.form.control.multiselector.MultiSelector.class);
        userViewableListBox.setListBoxWidth("400");
        // With its buttons and items list hidden, the display selector has no editing controls of
        // its own. Its rows come from the stored entries restored below.
        userViewableListBox.getUpButtonControl().setVisible(false);
        userViewableListBox.getDownButtonControl().setVisible(false);
        userViewableListBox.getRemoveButtonControl().setVisible(false);
        userViewableListBox.getItemsListBoxControl().setVisible(false);
        userViewableListBox.getAddButtonControl().setVisible(false);
        MultiSelector tabNamesList = (MultiSelector)form.getControl(m_tabNamesListControlName, com.seldevia.web.form.control.multiselector.MultiSelector.class);
        MultiSelector tabValuesList = (MultiSelector)form.getControl(m_tabValuesListControlName, com.seldevia.web.form.control.multiselector.MultiSelector.class);
        Text valueEditBox = (Text)form.getControl(m_valueEditBoxControlName, Text.class);

        DropDownList tabNamesDropDown = (DropDownList)form.getControl(m_tabNamesDropDownControlName, com.seldevia.web.form.control.DropDownList.class);
        Option option;
        // The option is added in the loop's update clause, after the body has set its value and
        // label. Each tab thus becomes an option whose value and label are both the tab string.
        for(java.util.Iterator tabIter = ((TabValueSelector)getInputAssistance()).getTabs().iterator(); tabIter.hasNext(); tabNamesDropDown.addOption(option)){
            String tab = (String)tabIter.next();
            option = new Option();
            option.setValue(tab);
            option.setLabel(tab);
        }

        // With no manager or no entries, the drop-down is still filled but the selectors keep no
        // selected items.
        if(manager == null || manager.getEntries(validationRuleName) == null)
            return;
        List tabNamesListItems = new ArrayList();
        List tabValuesListItems = new ArrayList();
        List userViewableListBoxItems = new ArrayList();
        for(java.util.Iterator entryIter = manager.getEntries(validationRuleName).iterator(); entryIter.hasNext();){
            IValidationManager.IValidationEntry validationEntry = (IValidationManager.IValidationEntry)entryIter.next();
            ArgumentList entryArgs = validationEntry.getParameters();
            // An entry without parameters is skipped in all three lists at once, which keeps the
            // rows aligned.
            if(entryArgs != null){
                String tabName = entryArgs.get("name");
                tabNamesListItems.add(new String[] {
                    tabName, tabName
                });
                String tabValue = validationEntry.getValue();
                tabValuesListItems.add(new String[] {
                    tabValue, tabValue
                });
                // The display text joins name, a localized message and value with spaces. For
                // example, tab "General" with value "5" reads "General", then the message, then
                // "5".
                userViewableListBoxItems.add(new String[] {
                    tabName + " " + form.getString("MSG_TABVALUE_IS") + " " + tabValue, tabName + " " + form.getString("MSG_TABVALUE_IS") + " " + tabValue
                });
            }
        }

        // The lists are set in the same order they were built, so row i matches across the three
        // selectors.
        tabNamesList.setSelectedItems(tabNamesListItems);
        tabValuesList.setSelectedItems(tabValuesListItems);
        userViewableListBox.setSelectedItems(userViewableListBoxItems);
    }

    public void initInspector(InputAssistance inputAssistance, IInputAssistanceContainer inputAssistanceContainer){
        // Names are generated in a fixed order, one per control.
        m_tabNamesDropDownControlName = inputAssistanceContainer.generateName();
        m_userViewableListBoxControlName = inputAssistanceContainer.generateName();
        m_tabNamesListControlName = inputAssistanceContainer.generateName();
        m_tabValuesListControlName = inputAssistanceContainer.generateName();
        m_valueEditBoxControlName = inputAssistanceContainer.generateName();
    }

    public String getTabNamesDropDownControlName(){
        return m_tabNamesDropDownControlName;
    }

    public String getUserViewableListBoxControlName(){
        return m_userViewableListBoxControlName;
    }

    public String getTabNamesListControlName(){
        return m_tabNamesListControlName;
    }

    public String getTabValuesListControlName(){
        return m_tabValuesListControlName;
    }

    public String getValueEditBoxControlName(){
        return m_valueEditBoxControlName;
    }

    private String m_tabNamesDropDownControlName;
    private String m_userViewableListBoxControlName;
    private String m_tabNamesListControlName;
    private String m_tabValuesListControlName;
    private String m_valueEditBoxControlName;
}

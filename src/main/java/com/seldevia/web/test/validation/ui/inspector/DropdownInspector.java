package com.seldevia.web.test.validation.ui.inspector;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.test.validation.ui.inputassistance.Dropdown;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;

/**
 * DropdownInspector is an InputAssistanceInspector that can be attached to the
 * <code>Dropdown</code> InputAssistance. This InputAssistanceInspector attaches a
 * dropdown list to the Dropdown InputAssistance.
 * @see Dropdown
 */
public class DropdownInspector extends InputAssistanceInspector {
    /**
     * Null until initInspector assigns it.
     */
    private String m_dropDownControlName = null;
    
    public void updateState(Form form, String controlName,
            IValidationManager mgr, ArgumentList args) {
        DropDownList dropDown = (DropDownList) form
                .getControl(m_dropDownControlName);
        mgr.removeEntry(controlName, args);
        // An entry is stored only when the drop-down has a selection.
        if (dropDown.getValue() != null)
            mgr.addEntry(controlName, String.valueOf(dropDown.getValue()), args);
    }

    public void initControl(Form form, String controlName,
            IValidationManager mgr, ArgumentList args, String contextValue) {
        // Initialize the dropdown selection from the IEntry state if it exists
        if ((mgr != null) && (mgr.getEntry(controlName, args) != null))
            contextValue = mgr.getEntry(controlName, args).getValue();

        // Populate the dropdown options from the InputAssistance
        DropDownList dropDown = (DropDownList) form.getControl(m_dropDownControlName, DropDownList.class);
        Dropdown ia = (Dropdown) getInputAssistance();
        // Options are appended on each call, so a second call duplicates them.
        for (Dropdown.Choice choice : ia.getChoices()) {
            Option option = new Option();
            option.setValue(choice.getValue());
            option.setLabel(choice.getLabel());
            dropDown.addOption(option);
        }
        
        // The stored value overrides the context value; it is set after the options are added so
        // it can match one.
        dropDown.setValue(contextValue);
    }

    public void initInspector(InputAssistance ia, IInputAssistanceContainer m_iaDialog) {
        m_dropDownControlName = m_iaDialog.generateName();
    }
    
    public String getDropDownControlName() {
        return m_dropDownControlName;
    }
}

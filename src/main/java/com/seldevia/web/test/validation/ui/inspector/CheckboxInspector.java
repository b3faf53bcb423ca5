/*
 * Connects a single checkbox to one validation entry, keyed by control name and argument list.
 * initInspector must run first, because it takes the checkbox's control name from the container.
 * initControl then sets the box from the stored entry, or from contextValue when there is none.
 * updateState writes the box's value back as the entry's string value.
 */
package com.seldevia.web.test.validation.ui.inspector;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;

/**
 * CheckboxInspector is an InputAssistanceInspector that can be attached to the
 * Checkbox InputAssistance. This InputAssistanceInspector attaches a Checkbox
 * to the Table Input Assistance dialog.
 */
public class CheckboxInspector extends InputAssistanceInspector {
    /**
     * Stays null until initInspector runs, so both form lookups depend on that call happening
     * first.
     */
    private String m_checkBoxControlName = null;

    public void updateState(Form form, String controlName,
            IValidationManager mgr, ArgumentList args) {
        com.seldevia.web.form.control.Checkbox checkBox = (com.seldevia.web.form.control.Checkbox) form
                .getControl(m_checkBoxControlName);
        // The old entry for this name and argument list is removed first, so the stored value is
        // replaced.
        mgr.removeEntry(controlName, args);
        mgr.addEntry(controlName, String.valueOf(checkBox.getValue()), args);
    }

    /**
     * A stored entry takes priority over the passed contextValue.
     */
    public void initControl(Form form, String controlName,
            IValidationManager mgr, ArgumentList args, String contextValue) {
        // Initialize the checkbox state from the IEntry state if it exists
        if ((mgr != null) && (mgr.getEntry(controlName, args) != null))
            contextValue = mgr.getEntry(controlName, args).getValue();

        com.seldevia.web.form.control.Checkbox checkBox = (com.seldevia.web.form.control.Checkbox) form
                .getControl(m_checkBoxControlName,
                        com.seldevia.web.form.control.Checkbox.class);
        // parseBoolean is true only for "true" in any letter case; null or any other text unchecks
        // the box.
        checkBox.setValue(Boolean.parseBoolean(contextValue));
    }

    public void initInspector(InputAssistance ia,
            IInputAssistanceContainer m_iaDialog) {
        m_checkBoxControlName = m_iaDialog.generateName();
    }

    public String getCheckBoxControlName() {
        return m_checkBoxControlName;
    }
}

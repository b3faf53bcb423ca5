package com.seldevia.web.test.validation.ui.inspector;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;

/**
 * EditboxInspector is an InputAssistanceInspector that can be attached to the
 * <code>Editbox</code> InputAssistance. This InputAssistanceInspector attaches an
 * edit box to the Editbox InputAssistance.
 */
public class EditboxInspector extends InputAssistanceInspector {
    /**
     * Null until initInspector assigns it.
     */
    private String m_editBoxControlName = null;
    
    public void updateState(Form form, String controlName,
            IValidationManager mgr, ArgumentList args) {
        Text editBox = (Text) form
                .getControl(m_editBoxControlName);
        // Replaces any earlier entry for the same control name and arguments, so there is one
        // value per pair.
        mgr.removeEntry(controlName, args);
        mgr.addEntry(controlName, editBox.getValue(), args);
    }

    public void initControl(Form form, String controlName,
            IValidationManager mgr, ArgumentList args, String contextValue) {
        // Initialize the edit box value from the IEntry state if it exists
        if ((mgr != null) && (mgr.getEntry(controlName, args) != null))
            contextValue = mgr.getEntry(controlName, args).getValue();

        Text editBox = (Text) form
                .getControl(m_editBoxControlName, Text.class);
        editBox.setValue(contextValue);
    }

    public void initInspector(InputAssistance ia, IInputAssistanceContainer m_iaDialog) {
        m_editBoxControlName = m_iaDialog.generateName();
    }
    
    public String getEditBoxControlName() {
        return m_editBoxControlName;
    }
}

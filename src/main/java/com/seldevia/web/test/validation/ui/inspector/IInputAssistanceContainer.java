package com.seldevia.web.test.validation.ui.inspector;

import com.seldevia.web.form.Control;

/**
 * Interface that the InputAssistanceInspector class uses to access the information
 * it needs about the container.
 */
public interface IInputAssistanceContainer {

    /**
     * Generates a unique name.
     * @return a unique name
     */
    public String generateName();

    /**
     * Gets a control with the given name
     * @param name the name (NOT the client id) of the control to be returned
     * @return null if the control does not exist, the control otherwise
     */
    public Control getControl(String name);
    /**
     * Returns the display string for the given NLS id.
     */
    public String getString(String nlsId);
    
    /**
     * Gets the InputAssistanceInspector associated with the controlName.
     * @param controlName 
     * @return null if the <code>InputAssistanceInspector</code> associated with
     * the given <code>InputAssistance</code> is not found, the InputAssistanceInspector 
     * otherwise
     */
    public InputAssistanceInspector getInputAssistanceInspector(String controlName);
}

package com.seldevia.web.test.validation.ui.fieldhandler;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;

/**
 * Interface for defining UI validation field handlers for
 * various types of Documentum controls.
 */
public interface IUIValidationFieldHandler
{
    /**
     * Generates a value in string representation for a property of a given control.
     * Control scope is determined by the use case context (script, page or action).
     * @param control Control that is in the current UI scope.
     * @param strProperty Property to generate the value string for.
     * @param arglistParameters Generator-specific parameters.
     * @return String Control's property value.
     */
    public abstract String getValue(Control control, String strProperty, ArgumentList arglistParameters);

    /**
     * Retrieves input assistance in a given scope (action, use case, script) that is
     * applicable for a given property of a control.
     * @param control Control that is in the current UI scope.
     * @param strProperty Property to generate the assistance for. 
     * @param arglistParameters Generator-specific parameters.
     * @return InputAssistance object that can be used to generate
     * input in UI scripts (e.g. entry in a dropdown or text box).
     */
    public abstract InputAssistance getInputAssistance(Control control, String strProperty, ArgumentList arglistParameters);

    
    /**
     * Normalizes the raw input value returned by validation scripts.
     * @param targetControl Control that is used when normalizing input.
     * @param strValueType Valid value type being requested.
     * @param strField Field that is being normalized.
     * @param strValue Value to be normalized.
     * @return String Normalized input value.
     */
    public abstract String normalizeParameterValue(Control targetControl, 
    	String strValueType, String strField, String strValue);
    
}

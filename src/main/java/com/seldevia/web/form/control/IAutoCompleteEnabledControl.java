/*
 * Declares one method that gives a control's current input value for autocomplete.
 */
package com.seldevia.web.form.control;

public interface IAutoCompleteEnabledControl {

	public abstract String getInputValue();

}

package com.seldevia.web.test.validation.ui.fieldhandler;

import com.seldevia.web.form.Control;

/**
 * Abstract base class for a Field Handler
 */
public abstract class UIValidationFieldHandler implements IUIValidationFieldHandler
{

	/**
	 * See {@link IUIValidationFieldHandler#normalizeParameterValue(Control, String, String, String)}
	 */
	public String normalizeParameterValue(
	                                      Control control,
	                                      String property,
	                                      String parameterName,
	                                      String parameterValue)
	{
		// Subclasses override this to rewrite a parameter into a stable form. By default the value
		// is returned unchanged.
		return parameterValue;
	}
}

/*
 * Declares a validator contract: a validity flag, a validation action and an error message.
 */
package com.seldevia.web.form.control.validator;

public interface IValidator
{

    public abstract boolean getIsValid();

    public abstract void validate();

    public abstract String getErrorMessage();
}

package com.seldevia.web.test.validation.ui;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.TestCase;

/**
 * Validates the rendering of the controls of one class (or, as the default
 * validator, of any class) against the control validation configuration of a
 * teststep. The test framework configuration maps each control class to its
 * validator (uivalidation.controls.control: class, validator).
 */
public interface ITestStepUIValidator
{
    /**
     * Finds the control that the identity configuration describes.
     *
     * @param form the form to search
     * @param controlClass the class of the control
     * @param identity the identity element of the control configuration
     * @param bFailIfNotFound true to fail the test when no control matches; false to return null
     * @return the control, or null
     */
    public Control resolveControl(Form form, String controlClass, IConfigElement identity, boolean bFailIfNotFound);

    /**
     * Checks the rendered control against the validation entries of its
     * configuration.
     *
     * @param testCase the running test case
     * @param form the form of the control
     * @param control the control, or null if it could not be resolved
     * @param controlElement the control element of the validation configuration
     * @exception UIValidationFailure if the control does not render as configured
     */
    public void verifyInitialRendering(TestCase testCase, Form form, Control control, IConfigElement controlElement)
        throws UIValidationFailure;
}

package com.seldevia.web.test.validation.ui;

import com.seldevia.web.test.TestCaseFailure;

/**
 * Failure of the validation of a control's rendering. Depending on the test
 * framework configuration it either fails the test at once or is collected
 * with the test case and reported when the test completes.
 */
public class UIValidationFailure extends TestCaseFailure
{
    /**
     * Reported for a test case whose only failures are collected UI validation
     * failures.
     */
    public static final UIValidationFailure UI_VALIDATION_ONLY_FAILURE =
        new UIValidationFailure("The test case completed with UI validation failures");

    /**
     * The shared UI_VALIDATION_ONLY_FAILURE instance is also built through this constructor.
     */
    public UIValidationFailure(String message)
    {
        super(message);
    }
}

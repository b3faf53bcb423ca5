package com.seldevia.web.test.validation.ui;

import java.io.PrintWriter;

/**
 * Interface used to represent a class that builds the control validation
 * configuration of a teststep element while a test is recorded.
 */
public interface ITestStepUIValidationProducer
{
    /**
     * Writes the control element (see UIValidationProducerHelper) of the
     * validations chosen for one control.
     */
    public void produceUIValidationConfiguration(PrintWriter writer);
}

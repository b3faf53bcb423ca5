package com.seldevia.webcomponent.testcase.validation;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.test.validation.ITestStepActionValidationProducer;

import java.io.PrintWriter;
import java.util.Map;

/**
 * Validation producer for the delete action.  It produces no dynamic validation.
 *
 */
public class DeleteValidationProducer implements ITestStepActionValidationProducer
{
    /**
     * Sets the name of the step.
     *
     * @param strStepName The name of the step
     */
    public void setStepName(String strStepName)
    {
        //Not needed
    }

    /**
     * Creates any dynamic validation associated with this pre action event
     * @param actionName
     * @param args
     * @param context
     * @param form
     */
    public void onPreAction(String actionName,ArgumentList args,Context context, Form form)
    {
        //Not needed
    }

    /**
     * Creates any dynamic validation associated with this post action event
     * @param actionName
     * @param args
     * @param context
     * @param form
     */
    public void onPostAction(String actionName,ArgumentList args,Context context, Form form)
    {
        //Not needed
    }

    /**
     * Creates any dynamic validation associated with this complete action event
     * @param actionName
     * @param bSuccess
     * @param returnValues
     */
    public void onComplete(String actionName, boolean bSuccess, Map returnValues)
    {
        //Not needed
    }

    /**
     * Adds any additional xml nodes to the dynamic validator.
     * @param out
     */
    public void produceValidationConfiguration(PrintWriter out)
    {
        //Not needed
    }
}

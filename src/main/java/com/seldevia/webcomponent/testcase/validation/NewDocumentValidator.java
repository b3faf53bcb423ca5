/*
 * Checks that a new-document action that reports success returned exactly one new object id. The
 * id comes from the "newObjectId" return value or, failing that, from the return values read by
 * CheckoutContainer. Nothing is checked when the return values are null or have no "success"
 * entry, and the bSuccess flag is never read.
 */
package com.seldevia.webcomponent.testcase.validation;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.test.TestCase;
import com.seldevia.webcomponent.library.contenttransfer.checkout.CheckoutContainer;

import java.util.Map;

/**
 * Used to validate a NewDocument action.
 * 
 */
public class NewDocumentValidator extends AbstractDocbaseActionValidator
{
    /**
     * No saved / initial state is needed
     */
    public void saveInitialState(String actionName, ArgumentList args, Context context, Form form)
    {
        //nothing to do
    }
    
    /**
     * Make sure the creation was successful and that a new object id was
     * returned
     */
    public void validateDocbaseAction(IDfSession session, String operationName, boolean bSuccess, Map returnValues)
    {
        if (returnValues != null)
        {
            String strSuccess = (String) returnValues.get("success");
           
            if (strSuccess != null)
            {
                // Only "true", ignoring case, passes.
                TestCase.assertTrue("The " + operationName + " action did not have a successful return!", Boolean.valueOf(strSuccess).booleanValue());

                String objectId = (String) returnValues.get("newObjectId");

                if (objectId == null)
                {
                	// Fallback when "newObjectId" is absent: the ids are read from the return
                	// values by CheckoutContainer.
                	String[] allIds = CheckoutContainer.retrieveReturnObjectIds(returnValues);
                	// Only a single returned id is accepted; zero ids, two ids or a null array
                	// leave objectId null, so the assertion below fails.
                	if (allIds != null && allIds.length == 1)
                	{
	                	objectId = allIds[0];
                	}
                }

                // Only the presence of an id is checked, not whether the object exists in the
                // repository.
                TestCase.assertNotNull("The " + operationName + " action did not return a new object id!", objectId);
            }
        }
    }
}

/*
 * Writes a validation element that expects the object's r_is_virtual_doc attribute to equal "1"
 * once the action ends. onComplete keeps nothing, so the written output is always the same,
 * whatever the action name, outcome or return values.
 */
package com.seldevia.webcomponent.testcase.validation;

import com.seldevia.web.test.validation.AbstractValidationProducer;
import com.seldevia.web.test.validation.ObjectAttributeEqualOperator;

import java.io.PrintWriter;
import java.util.Map;

/**
* Produces the validation that expects the object to end up as a virtual
* document.
* 
*/
public class MakeVirtualValidationProducer extends AbstractValidationProducer
{
    private static final String IS_VIRTUAL_DOCUMENT_ATTRIBUTE = "r_is_virtual_doc";
    private static final String VALID_VALUE                   = "1";
    
    public MakeVirtualValidationProducer()
    {
    }
    
    public void onComplete(String actionName, boolean bSuccess, Map returnValues)
    {
    }
    
    public void produceValidationConfiguration(PrintWriter out)
    {
        // The attribute name, the "<endvalue/>" marker, the equality operator and the expected
        // value go to the inherited produceTestStepElement, which writes them to out.
        produceTestStepElement(out,
                IS_VIRTUAL_DOCUMENT_ATTRIBUTE,
                "<endvalue/>",
                new ObjectAttributeEqualOperator(),
                VALID_VALUE);
    }
}

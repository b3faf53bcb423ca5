package com.seldevia.webcomponent.testcase.validation;

import com.seldevia.web.test.validation.AbstractValidationProducer;
import com.seldevia.web.test.validation.IObjectAttributeOperator;
import com.seldevia.web.test.validation.ObjectAttributeEqualOperator;
import com.seldevia.web.test.validation.ObjectAttributeNotEqualOperator;

import java.io.PrintWriter;
import java.util.Map;

/**
 * @exclude
 */
public class CancelCheckoutValidationProducer extends AbstractValidationProducer 
{
  /**
   * False unless the result map carries "success" parsing as true.
   */
  private boolean m_clickedOk = false;
  
  /** 
   * Constant for empty 
   */
  private static final String EMPTY_VALUE = "";
  
  /** 
   * Value of Lock owner attribute as validation
   */
  private static final String LOCK_OWNER_ATTRIBUTE = "r_lock_owner";  
  
  
  /**
   * Check the return map for the success value. If the success is true then
   * we have succeeded in canceling the checkout. Otherwise we did not
   * end up canceling the check out operation.
   * @param action
   * @param succeeded
   * @param returnMap
   */
  public void onComplete(String action, boolean succeeded, Map returnMap)
  {
    String successStr = null; 
    if (returnMap != null)
      successStr = (String) returnMap.get("success");
    if (successStr != null && Boolean.valueOf(successStr).booleanValue())
      m_clickedOk = true;
  }

  
  /**
   * At this moment, we assume the check out operation has succeeded.
   * If the cancel was succesful, then the checked out documents were canceled.
   * Check for the lock owner to be empty. Otherwise the lock owner should/will not 
   * be empty.
   * @param writer
   */
  public void produceValidationConfiguration(PrintWriter writer)
  {
    IObjectAttributeOperator operator = null;
    
    // After a confirmed cancel the lock owner must be empty; otherwise it must remain set.
    if (m_clickedOk)
      operator = new ObjectAttributeEqualOperator();
    else
      operator = new ObjectAttributeNotEqualOperator();
    
    produceTestStepElement(writer, LOCK_OWNER_ATTRIBUTE, "<endvalue/>", operator, EMPTY_VALUE);
  }
}

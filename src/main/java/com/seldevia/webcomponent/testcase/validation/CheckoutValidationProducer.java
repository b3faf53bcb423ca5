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
public class CheckoutValidationProducer extends AbstractValidationProducer
{
  /**
   * False unless the result map carries "success" parsing as true.
   */
  private boolean m_clickedOk = false;
  
  /** 
   * Constants 
   */
  private static final String EMPTY_VALUE = "";
  
  /** 
   * Value of Lock owner attribute as validation
   */
  private static final String LOCK_OWNER_ATTRIBUTE = "r_lock_owner";  

  /**
   * Use the value from Component Dialog, that is "Ok" or "Cancel", to determine
   * if the checkout was successfull (assume the checkout operation was not canceled).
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
   * If m_clickedOK is true (successfull checkout) then make sure the document
   * is checked out.
   * If m_clickedOK is false (failed checkout) then make sure document was not
   * checked out.
   * @param writer
   */
  public void produceValidationConfiguration(PrintWriter writer)
  {
    IObjectAttributeOperator operator = null;
    
    // The operators are the reverse of check-in: a confirmed checkout must leave a non-empty lock
    // owner.
    if (m_clickedOk)
      operator = new ObjectAttributeNotEqualOperator();
    else
      operator = new ObjectAttributeEqualOperator();
    
    produceTestStepElement(writer, LOCK_OWNER_ATTRIBUTE, "<endvalue/>", operator, EMPTY_VALUE);
  }
}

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
public class CheckinValidationProducer extends AbstractValidationProducer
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
   * If the clickedOK flag is set to true then check whether the document has been 
   * no more checked out. If the clickedOK is set to false then mark whether the
   * document is still checked out.
   * @param writer
   */
  public void produceValidationConfiguration(PrintWriter writer)
  {
    IObjectAttributeOperator operator = null;

    // After a confirmed check-in the lock owner must be empty; otherwise the document stays
    // locked.
    if(m_clickedOk)
    {
      operator = new ObjectAttributeEqualOperator();
    }
    else
    {
      operator = new ObjectAttributeNotEqualOperator();
    }

    produceTestStepElement(writer, LOCK_OWNER_ATTRIBUTE, "<endvalue/>", operator, EMPTY_VALUE);
    
  }
  
  /**
   * If success value is true then we were able to check in the file 
   * successfully. Otherwise wse could not successfully check in the file or was
   * unable to successfully finish operation.
   */
  public void onComplete(String action, boolean succeeded, Map returnMap)
  {
    String successStr = null; 
    if(returnMap != null)
    {
      successStr = (String) returnMap.get("success");
    }

    if(successStr != null && new Boolean(successStr).booleanValue())
    {
      m_clickedOk = true;
    }
    
  }

}

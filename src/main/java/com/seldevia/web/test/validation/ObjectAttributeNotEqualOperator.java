package com.seldevia.web.test.validation;

import com.seldevia.web.test.TestCaseFailure;

/**
 * Represents an operator for testing for inequality between two values
 * related to a repository object's attribute.
 */
public class ObjectAttributeNotEqualOperator
    implements IObjectAttributeOperator
{
  public static final String OPERATOR_NAME = "noteq";

  public String getName()
  {
    return OPERATOR_NAME;
  }

  public void validate(String objId, String attrName, String firstOperand, String secondOperand)
  {
    // Same equality rule as the equal operator, with the result inverted: two nulls are equal, so
    // they fail here.
    if( (firstOperand == null && secondOperand == null) || (firstOperand != null && firstOperand.equals(secondOperand)))
    {
      String msg = "Validation failed for attribute '" + attrName +
          "' of object '" + objId + "' since the values '" +
          firstOperand + "' and '" + secondOperand + "' are equal.";

      throw new TestCaseFailure(msg);
    }
    else
    {
      // Do nothing - the condition is true.
    }
  }
}

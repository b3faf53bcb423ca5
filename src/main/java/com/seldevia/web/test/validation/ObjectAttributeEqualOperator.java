package com.seldevia.web.test.validation;

import com.seldevia.web.test.TestCaseFailure;

/**
 * Represents an operator for testing for equality between two values
 * related to a repository object's attribute.
 */
public class ObjectAttributeEqualOperator
    implements IObjectAttributeOperator
{
  public static final String OPERATOR_NAME = "eq";

  public String getName()
  {
    return OPERATOR_NAME;
  }

  public void validate(String objId, String attrName, String firstOperand, String secondOperand)
  {
    // Two nulls count as equal; null and a non-null value count as not equal.
    if( (firstOperand == null && secondOperand == null) || (firstOperand != null && firstOperand.equals(secondOperand)))
    {
      // Do nothing - the condition is true.
    }
    else
    {
      String msg = "Validation failed for attribute '" + attrName +
          "' of object '" + objId + "' since the values '" +
          firstOperand + "' and '" + secondOperand + "' are not equal.";

      // TestCaseFailure marks a failed check rather than a broken configuration.
      throw new TestCaseFailure(msg);
    }
  }
}

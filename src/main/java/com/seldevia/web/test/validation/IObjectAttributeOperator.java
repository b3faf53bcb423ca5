package com.seldevia.web.test.validation;

/**
 * Interface used to represent an operator used for comparing two values
 * related to a repository object's attribute.
 */
public interface IObjectAttributeOperator
{
  /**
   * Must match the text of the operator element in the validation configuration; it is also the
   * text written to that element.
   */
  public String getName();

  /**
   * Throws TestCaseFailure when the comparison does not hold. Either operand may be null.
   */
  public void validate(String objId, String attrName, String firstOperand, String secondOperand);
}

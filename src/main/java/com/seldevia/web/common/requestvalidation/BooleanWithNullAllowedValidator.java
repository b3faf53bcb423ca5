/*
 * Accepts a request parameter that is null, blank, or the word true or false in any letter case.
 */
package com.seldevia.web.common.requestvalidation;

public final class BooleanWithNullAllowedValidator implements IRequestParameterValidator
{
  public boolean validate(String strName, String strValue) {
    if (strValue != null && !strValue.trim().equals(""))
    {
      return ("true".equalsIgnoreCase(strValue) || "false".equalsIgnoreCase(strValue));
    }
    
    return true;
  }
}

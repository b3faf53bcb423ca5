/*
 * Accepts a request parameter that is null, blank, or a value Long.parseLong reads; any other
 * value is logged through Trace and rejected.
 */
package com.seldevia.web.common.requestvalidation;

import com.seldevia.web.form.Trace;

public final class LongWithNullAllowedValidator implements IRequestParameterValidator 
{
  public boolean validate(String strName, String strValue) 
  {
    if (strValue != null && !strValue.trim().equals(""))
    {
      // The untrimmed value is parsed, so surrounding spaces make it fail.
      try
      {
        /** Lets make sure it was parsed as an long **/
        Long.parseLong(strValue);
        return true;
      }
      catch (NumberFormatException e)
      {
        Trace.error("Invalid value for request parameter '" + strName + "': " + strValue, e);
        return false;
      }
    }
    return true;
  }
}

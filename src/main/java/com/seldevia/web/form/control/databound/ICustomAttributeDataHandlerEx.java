/*
 * Adds a map-based applicability check to the custom attribute data handler contract.
 */
package com.seldevia.web.form.control.databound;

import java.util.Map;

public abstract interface ICustomAttributeDataHandlerEx extends ICustomAttributeDataHandler
{
  public abstract boolean isApplicable(Map paramMap);
}

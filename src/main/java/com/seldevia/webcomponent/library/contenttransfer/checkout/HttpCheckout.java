/*
 * HTTP-mode checkout that refuses to commit changes when the object is a complex XML document. It
 * records the refusal both as this component's return error and as a non-fatal error on the error
 * service. Otherwise it defers to the base checkout.
 */
package com.seldevia.webcomponent.library.contenttransfer.checkout;

import com.seldevia.webcomponent.common.WebComponentErrorService;

public class HttpCheckout extends Checkout
{
  public boolean canCommitChanges()
  {
    if (isObjectComplexXmlDoc())
    {
      setReturnError("MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE", null, null);
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE", null);
      return false;
    }
    return super.canCommitChanges();
  }

  public boolean onCommitChanges()
  {
    if (isObjectComplexXmlDoc())
    {
      setReturnError("MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE", null, null);
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE", null);
      return false;
    }
    return super.onCommitChanges();
  }

  /**
   * Always false, whatever the object.
   */
  public boolean isLockOnly()
  {
    return false;
  }
}

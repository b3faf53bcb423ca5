/*
 * HTTP-mode edit that blocks committing changes for complex XML documents, setting the same
 * message as the return error and as a non-fatal error. Otherwise it uses the base edit's checks
 * and commit.
 */
package com.seldevia.webcomponent.library.contenttransfer.edit;

import com.seldevia.webcomponent.common.WebComponentErrorService;

public class HttpEdit extends Edit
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
    // The check is repeated here, so the commit is refused even when canCommitChanges was not
    // called first.
    if (isObjectComplexXmlDoc())
    {
      setReturnError("MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE", null, null);
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE", null);
      return false;
    }
    return super.onCommitChanges();
  }
}

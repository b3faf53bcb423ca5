/*
 * JSP body tag that, for IE on Windows and Safari on Mac OS, captures its body and emits it as a
 * string argument to activateXAutoActivate inside a script element; for other clients the body is
 * written straight through.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ActiveXAutoActivate extends BodyTagSupport
{
  @Override
  public int doStartTag()
    throws JspException
  {
    // Reset because the container may reuse handlers; doEndTag treats a non-null bodyContent as
    // the buffered case.
    this.bodyContent = null;
    ClientInfo clientInfo = ClientInfoService.getInfo();
    // Buffer the body for IE on Windows and Safari on Mac OS, include it directly otherwise
    if (((clientInfo.isPlatform(ClientInfo.WIN)) && (clientInfo.isBrowser(ClientInfo.MSIE))) || ((clientInfo.isPlatform(ClientInfo.MACOS)) && (clientInfo.isBrowser(ClientInfo.SAFARI))))
      return 2;
    return 1;
  }

  @Override
  public int doAfterBody()
    throws JspException
  {
    // SKIP_BODY: the body is evaluated once.
    return 0;
  }

  @Override
  public int doEndTag()
    throws JspException
  {
    if (this.bodyContent != null)
      try
      {
        String body = SafeHTMLString.escapeScriptLiteral(this.bodyContent.getString());
        JspWriter enclosingWriter = this.bodyContent.getEnclosingWriter();
        enclosingWriter.write("<script type=\"text/javascript\">activateXAutoActivate(\"");
        enclosingWriter.write(body);
        enclosingWriter.write("\");</script>");
      }
      catch (IOException e)
      {
        throw new JspException(e);
      }
    // EVAL_PAGE: the rest of the page continues.
    return 6;
  }
}

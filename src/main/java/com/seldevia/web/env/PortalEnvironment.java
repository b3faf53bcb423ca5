package com.seldevia.web.env;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.common.FragmentBundleService;
import com.seldevia.web.layout.BodyTag;
import com.seldevia.web.util.SafeHTMLString;

import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.portlet.PortletRequest;
import javax.portlet.RenderResponse;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * Implementation for the PORTAL environment.
 *
 *
 */
public class PortalEnvironment extends Environment
implements IRender, ITag, IMessageService, ILogin
{
  /**
   * The bundle is optional; when it is missing this stays null and the settings it holds fall back
   * to their defaults.
   */
  private static ResourceBundle s_portalenv = null;

  static
  {
    if (s_portalenv == null)
    {
      try
      {
        s_portalenv = ResourceBundle.getBundle("com.seldevia.web.env.PortalEnvironment");
      }
      catch(MissingResourceException e)
      {
        // Do nothing
      }
    }
  }

	public PortalEnvironment()
	{
    super();
	}

  /**
   * Checks if the environment is a portal.
   * @return true
   */
  public boolean isPortalEnvironment()
  {
    return true;
  }

  /**
   * Determines whether render contract wants the framework to pre-process the request.
   * @return false
   */
  public boolean preProcess()
  {
    // No preprocessing needed
    return false;
  }

  /**
   * Encodes URL with context specific data or leaves as is.
   *
   * @param strTagName the tag name whose URL is to be encoded
   * @param strAttrName the URL attribute name
   * @param strURL the URL to be encoded
   * @return The new encoded URL.
   */
  public String encodeURL(String strTagName, String strAttrName, String strURL)
  {
    // No URL modification required
    return strURL;
  }

  /**
   * Rewrites the specified HTML element name to a namespace sensitive name.
   *
   * @param strElement The HTML element name to rewrite.
   * @return The namespaced HTML element name.
   */
  public String namespaceHtmlElement(String strElement)
  {
    // No namespacing required
    return strElement;
  }

   /**
    * Rewrites the specified JS method name to a namespace sensitive name.
    *
    * @param strElement The JS method name to rewrite.
    * @return The namespaced JS method name.
    */
   public String namespaceJsMethodName(String strElement) {
     //No namespacing required
     return strElement;
   }

  /**
   * Determines whether render contract wants the framework to post-process the request.
   * @return true
   */
  public boolean postProcess()
  {
    return true;
  }

  public void rewriteDivTag(Tag tag)
  {
    Attribute cssclass = tag.getAttribute("class");
    rewriteCssAttribute(cssclass);
  }

  public void rewriteSpanTag(Tag tag)
  {
    Attribute cssclass = tag.getAttribute("class");
    rewriteCssAttribute(cssclass);
  }

  public void rewriteTableTag(Tag tag)
  {
    Attribute cssclass = tag.getAttribute("class");
    rewriteCssAttribute(cssclass);
  }

  public void rewriteTdTag(Tag tag)
  {
    Attribute cssclass = tag.getAttribute("class");
    rewriteCssAttribute(cssclass);
  }

  public void rewriteThTag(Tag tag)
  {
    Attribute cssclass = tag.getAttribute("class");
    rewriteCssAttribute(cssclass);
  }

  public void rewriteTrTag(Tag tag)
  {
    Attribute cssclass = tag.getAttribute("class");
    rewriteCssAttribute(cssclass);
  }

  public void rewriteATag(Tag tag)
  {
    Attribute cssclass = tag.getAttribute("class");
    rewriteCssAttribute(cssclass);
  }

  /**
   * Each space-separated class name is mapped through the theme one at a time. For example "a  b"
   * becomes "A B": tokenizing drops empty tokens, so runs of spaces collapse to one.
   */
  private void rewriteCssAttribute(Attribute cssclass)
  {
    if (cssclass != null)
    {
      String strOldVal = cssclass.getValue();
      String strNewVal = strOldVal;
      ITheme itheme = getThemeContract();
      // With no theme contract the value is written back unchanged.
      if (itheme != null)
      {
        StringTokenizer tokens = new StringTokenizer(strOldVal, " ");
        StringBuffer    buf    = new StringBuffer(64);
        while (tokens.hasMoreTokens())
        {
          if (buf.length() > 0)
            buf.append(" ");
          buf.append(itheme.mapCssClass(tokens.nextToken()));
        }
        strNewVal = buf.toString();
      }
      cssclass.setValue(strNewVal);
    }
  }

  /**
   * Render the starting tag
   * @param strTagName tag name
   * @param propTag A Properties object containing the unhandled attributes associated with this tag
   * @param bufRendition page buffer
   * @return A StringBuffer containing any code to add to the page or null if none
   */
  public StringBuffer renderStartTag(String strTagName, Properties propTag, StringBuffer bufRendition)
  {
    StringBuffer bufNewRendition = null;

    if(strTagName.equals("html"))
      bufNewRendition = renderHtmlStartTag(propTag, bufRendition);
    else if(strTagName.equals("head"))
      bufNewRendition = renderHeadStartTag(propTag, bufRendition);
    else if(strTagName.equals("title"))
      bufNewRendition = renderTitleStartTag(propTag, bufRendition);
    else if(strTagName.equals("body"))
      bufNewRendition = renderBodyStartTag(propTag, bufRendition);

    return bufNewRendition;
  }

  /**
   * Render the ending tag
   * @param strTagName tag name
   * @param propTag A Properties object containing the unhandled attributes associated with this tag
   * @param bufRendition page buffer
   * @return A StringBuffer containing any code to add to the page or null if none
   */
  public StringBuffer renderEndTag(String strTagName, Properties propTag, StringBuffer bufRendition)
  {
    StringBuffer bufNewRendition = null;

    if(strTagName.equals("html"))
      bufNewRendition = renderHtmlEndTag(propTag, bufRendition);
    else if(strTagName.equals("head"))
      bufNewRendition = renderHeadEndTag(propTag, bufRendition);
    else if(strTagName.equals("title"))
      bufNewRendition = renderTitleEndTag(propTag, bufRendition);
    else if(strTagName.equals("body"))
      bufNewRendition = renderBodyEndTag(propTag, bufRendition);


    return bufNewRendition;
  }

  /**
   * Render the tag Body
   * @param strTagName tag name
   * @param bufRendition page buffer
   * @return A StringBuffer containing any code to add to the page or null if none
   */
  public StringBuffer renderTagBody(String strTagName, StringBuffer bufRendition)
  {
    StringBuffer bufNewRendition = null;

    String strTag = null;

    if(strTagName.equals("title"))
      bufNewRendition = renderTitleTagBody(bufRendition);

    return bufNewRendition;
  }


  /**
   * Render the starting html tag
   * @param propTag A Properties object containing the unhandled attributes associated with this tag
   * @param bufRendition page buffer
   * @return A StringBuffer containing any code to add to the page or null if none
   */
  protected StringBuffer renderHtmlStartTag(Properties propTag, StringBuffer bufRendition)
  {
    StringBuffer bufNewRendition = new StringBuffer(1);

    return bufNewRendition;
  }


  /**
   * Render the starting head tag
   * @param propTag A Properties object containing the unhandled attributes associated with this tag
   * @param bufRendition page buffer
   * @return A StringBuffer containing any code to add to the page or null if none
   */
  protected StringBuffer renderHeadStartTag(Properties propTag, StringBuffer bufRendition)
  {
    StringBuffer bufNewRendition = new StringBuffer(1);

    return bufNewRendition;
  }


  /**
   * Render the starting title tag
   * @param propTag A Properties object containing the unhandled attributes associated with this tag
   * @param bufRendition page buffer
   * @return A StringBuffer containing any code to add to the page or null if none
   */
  protected StringBuffer renderTitleStartTag(Properties propTag, StringBuffer bufRendition)
  {
    StringBuffer bufNewRendition = new StringBuffer(1);

    return bufNewRendition;
  }


  /**
   * Render the starting body tag
   * @param propTag A Properties object containing the unhandled attributes associated with this tag
   * @param bufRendition page buffer
   * @return A StringBuffer containing any code to add to the page or null if none
   */
  protected StringBuffer renderBodyStartTag(Properties propTag, StringBuffer bufRendition)
  {
    // The flag defaults to true when the bundle or its key is missing.
    String strUseSafeAddOnloadFlag = "true";
    
    try
    {
      // If the bundle failed to load, s_portalenv is null and the default is kept.
      if (s_portalenv != null)
        strUseSafeAddOnloadFlag = s_portalenv.getString("use.safeaddonload");
    }
    catch(MissingResourceException mse)
    {
    }

  	if (strUseSafeAddOnloadFlag == null)
  	{
  	  strUseSafeAddOnloadFlag = "true";
  	}

    StringBuffer sb = new StringBuffer(256);

    // Expose the flag to the page as a JavaScript global variable
    if (strUseSafeAddOnloadFlag != null)
    {
      // The flag is written into the script as it stands, so the bundle value must be a valid
      // JavaScript expression such as true or false.
      sb.append("<script>" + "var df_fUseSafeAddOnload = " + strUseSafeAddOnloadFlag + ";</script>");
    }

  	return sb;
  }


  /**
   * Render the ending html tag
   * @param propTag A Properties object containing the unhandled attributes associated with this tag
   * @param bufRendition page buffer
   * @return A StringBuffer containing any code to add to the page or null if none
   */
  protected StringBuffer renderHtmlEndTag(Properties propTag, StringBuffer bufRendition)
  {
    StringBuffer bufNewRendition = new StringBuffer(1);

    return bufNewRendition;
  }


  /**
   * Render the ending head tag
   * @param propTag A Properties object containing the unhandled attributes associated with this tag
   * @param bufRendition page buffer
   * @return A StringBuffer containing any code to add to the page or null if none
   */
  protected StringBuffer renderHeadEndTag(Properties propTag, StringBuffer bufRendition)
  {
    StringBuffer bufNewRendition = new StringBuffer(1);

    return bufNewRendition;
  }


  /**
   * Render the ending title tag
   * @param propTag A Properties object containing the unhandled attributes associated with this tag
   * @param bufRendition page buffer
   * @return A StringBuffer containing any code to add to the page or null if none
   */
  protected StringBuffer renderTitleEndTag(Properties propTag, StringBuffer bufRendition)
  {
    StringBuffer bufNewRendition = new StringBuffer(1);

    return bufNewRendition;
  }


  /**
   * Render the ending body tag
   * @param propTag A Properties object containing the unhandled attributes associated with this tag
   * @param bufRendition page buffer
   * @return A StringBuffer containing any code to add to the page or null if none
   */
  protected StringBuffer renderBodyEndTag(Properties propTag, StringBuffer bufRendition)
  {
    StringBuffer sb = new StringBuffer(128);

    // The onload handler is run through a timer instead of through the body tag. Its text goes
    // between single quotes, escaped as a JavaScript string literal.
    String strOnLoad = propTag.getProperty(BodyTag.ONLOAD);

    if (strOnLoad != null)
    {
      // Run the body tag onload handler through a short timeout
      sb.append("<script>setTimeout('" + SafeHTMLString.escapeScriptLiteral(strOnLoad) + "', 10);</script>");
    }

    return sb;
  }


  /**
   * Render the body contents for a title tag
   * @param bufRendition page buffer
   * @return A StringBuffer containing any code to add to the page or null if none
   */
  protected StringBuffer renderTitleTagBody(StringBuffer bufRendition)
  {
    StringBuffer bufNewRendition = new StringBuffer(1);

    return bufNewRendition;
  }

  public void handleError(String strError)
  {
    // Errors are kept only when a form is attached to the request. They are stored in the session,
    // keyed by the client request id, until the footer renders them.
    Form form = (Form)getRequest().getAttribute("__dmfForm");
    if (form != null)
    {
      getSession().setAttribute("portleterror_" + getClientRequestID(), strError);
    }
  }

  public String getComponentName(String docbase, ArgumentList outArgs)
  {
    String strCompName = "portal_login";
    return strCompName;
  }

  protected void renderErrors(String strMessage, StringBuffer sb)
  {
    Form form = (Form)getRequest().getAttribute("__dmfForm");
    // Without a form there is no element name to tie the dialog to, so nothing is rendered.
    if (form == null)
      return;

    String strFormId = form.getTopForm().getElementName();

    NlsResourceBundle nlsResourceBundle = new NlsResourceBundle("com.seldevia.web.env.PortalEnvironmentNlsProp");

    String strTitle  = nlsResourceBundle.getString("MSG_ERRDIALOG_TITLE", LocaleService.getLocale());
    String strButton = nlsResourceBundle.getString("MSG_ERRDIALOG_BUTTON", LocaleService.getLocale());

    // The title, message and button text are escaped because all three are placed inside
    // single-quoted JavaScript string literals.
    strTitle   = SafeHTMLString.escapeScriptLiteral(SafeHTMLString.escapeAttribute(strTitle));
    strMessage = SafeHTMLString.escapeScriptLiteral(SafeHTMLString.escapeAttribute(strMessage));
    strButton  = SafeHTMLString.escapeScriptLiteral(SafeHTMLString.escapeAttribute(strButton));

    sb.append("<script>function doShowPortalError")
      .append(strFormId).append("() {")
      .append(" showPortalError('").append(strFormId).append("',")
      .append("'").append(strTitle).append("',")
      .append("'").append(strMessage).append("',")
      .append("'").append(strButton).append("');}");

    // The dialog is shown through SafeAddOnload, so it appears only after the page has loaded.
    sb.append("SafeAddOnload(doShowPortalError").append(strFormId).append(");");
    sb.append("</script>");
  }

  protected int getPortletId()
  {
      Integer integer = (Integer)getSession().getAttribute("portlet_id");
      // Zero is returned when the session holds no portlet id.
      int i = 0;
      if(integer != null)
          i = integer.intValue();
      return i;
  }

  protected String getNamespace(RenderResponse res)
  {
    return res.getNamespace();
  }

  public void renderHeaderDecoration(Form form, StringBuffer buf)
  {
    try
    {
      PortletRequest preq = (PortletRequest)getRequest().getAttribute("javax.portlet.request");

      if (preq != null)
      {
        // The preference value overrides the default fragment; when it is null or empty, the
        // default path from the fragment bundle service is used.
        String strHeaderJSP = preq.getPreferences().getValue(STR_PREF_HEADER_DECORATION, null);
        if (strHeaderJSP == null || strHeaderJSP.length() == 0)
          strHeaderJSP = FragmentBundleService.getInstance().getFragmentPath(STR_DEF_HEADER_DECORATION, form.getPageContext().getServletContext(), false);

        if (strHeaderJSP != null && strHeaderJSP.length() > 0)
          form.getPageContext().include(strHeaderJSP);
      }
    }
    catch(Exception e)
    {
      // Any failure, including one in the included JSP, is rethrown unchecked because the method
      // signature declares no exceptions.
      throw new WrapperRuntimeException(e);
    }
  }

  public void renderFooterDecoration(Form form, StringBuffer buf)
  {
    try
    {
      PortletRequest preq = (PortletRequest)getRequest().getAttribute("javax.portlet.request");

      if (preq != null)
      {
        String strFooterJSP = preq.getPreferences().getValue(STR_PREF_FOOTER_DECORATION, null);
        if (strFooterJSP == null || strFooterJSP.length() == 0)
          strFooterJSP = FragmentBundleService.getInstance().getFragmentPath(STR_DEF_FOOTER_DECORATION, form.getPageContext().getServletContext(), false);

        if (strFooterJSP != null && strFooterJSP.length() > 0)
          form.getPageContext().include(strFooterJSP);
      }

      // The stored error is read and then removed, so it is rendered in one footer only.
      String strErrId = "portleterror_" + getClientRequestID();
      String strError = (String)getSession().getAttribute(strErrId);
      getSession().removeAttribute(strErrId);

      if (strError != null && strError.length() > 0)
        renderErrors(strError, buf);
    }
    catch(Exception e)
    {
      throw new WrapperRuntimeException(e);
    }
  }

  /**
   * Checks whether a request is the portlet request or not. If this is a factoring based on clientenv
   * then we need to resort back to the request attribute set in the portal request filter
  */
  public static boolean isPortletRequest(ServletRequest request)
  {
    // A request counts as a portlet request only in a portal environment and only when the filter
    // has not marked it standalone.
    return EnvironmentService.getEnvironment().isPortalEnvironment() && PortalRequestFilter.isPortletRequest(request);
  }

  protected String getClientRequestID()
  {
    // An empty client id is used when no form is attached, so errors from every form-less request
    // share the key "portleterror_".
    String strClientId = "";
    Form form = (Form)getRequest().getAttribute("__dmfForm");
    if (form != null)
    {
      strClientId = form.getFormRequest().getRequestId().getClientId();
    }
    return strClientId;
  }
  
  public boolean useComponentController()
  {
  	HttpServletRequest request = getRequest();
    // The controller is used outside portlets, and inside a portlet only when the request has an
    // authenticated user.
    return request == null || ! isPortletRequest(request) || request.getRemoteUser() != null || request.getUserPrincipal() != null;
  }

  private String STR_PREF_HEADER_DECORATION = "header";
  private String STR_DEF_HEADER_DECORATION = "decoration/portletHeader.jsp";
  private String STR_PREF_FOOTER_DECORATION = "footer";
  private String STR_DEF_FOOTER_DECORATION = "decoration/portletFooter.jsp";
  private static final String CLASS = "class";
}

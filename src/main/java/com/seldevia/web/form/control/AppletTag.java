/*
 * JSP tag handler that copies its string attributes onto an Applet control and writes that control
 * as an HTML applet or object element. setControlProperties converts the raw attribute text
 * (flags, integers, sizes, encoded value) into control state, and the render methods read that
 * state back through getControl(). renderStart opens the element, choosing object markup for tag
 * mode 2 and changing the attribute set for Internet Explorer on Windows. renderEnd writes a
 * fallback message for browsers without Java and then closes the element. The other protected
 * helpers write param elements that subclasses can call between start and end: localized strings,
 * themed image paths, base64 resources, the session id and form handler data.
 */
package com.seldevia.web.form.control;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.IThemeResolver;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.env.AbstractEnvironment;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IRender;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.ucf.LaunchRuntimeApplet;
import com.seldevia.web.formext.control.ucf.LaunchRuntimeAppletTag;
import com.seldevia.web.util.Base64;
import com.seldevia.web.util.SafeHTMLString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.commons.io.IOUtils;

public class AppletTag extends ControlTag
{
  public AppletTag()
  {
  }

  /**
   * Tells the base tag which control class to create; setControlProperties and every render method
   * cast the control to Applet, so this class and those casts must stay in step.
   */
  protected Class<? extends Control> getControlClass()
  {
    return com.seldevia.web.form.control.Applet.class;
  }

  /**
   * Clears every attribute field after the base release, so values from one use of this handler
   * instance do not carry into its next configuration.
   */
  public void release()
  {
    super.release();
    m_strAlign = null;
    m_strAlt = null;
    m_strArchive = null;
    m_strCode = null;
    m_strCodebase = null;
    m_strHeight = null;
    m_strHspace = null;
    m_strObject = null;
    m_strValue = null;
    m_strVspace = null;
    m_strWidth = null;
    m_strTagMode = null;
    m_strActiveXClsid = null;
    m_strActiveXDownloadUrl = null;
    m_strActiveXMayscript = null;
    m_strActiveXScriptable = null;
    m_strMayscript = null;
  }

  public void setAlign(String align)
  {
    m_strAlign = align;
  }

  public void setArchive(String archive)
  {
    m_strArchive = archive;
  }

  public void setCode(String code)
  {
    m_strCode = code;
  }

  public void setCodebase(String codebase)
  {
    m_strCodebase = codebase;
  }

  public void setAlt(String alt)
  {
    m_strAlt = alt;
  }

  public void setHeight(String height)
  {
    m_strHeight = height;
  }

  public void setHspace(String hspace)
  {
    m_strHspace = hspace;
  }

  public void setObject(String object)
  {
    m_strObject = object;
  }

  public void setValue(String value)
  {
    m_strValue = value;
  }

  public void setVspace(String vspace)
  {
    m_strVspace = vspace;
  }

  public void setWidth(String width)
  {
    m_strWidth = width;
  }

  /**
   * Kept as text; setControlProperties parses it as an integer, and mode 2 selects object markup
   * in renderStart and renderEnd.
   */
  public void setTagmode(String tagMode)
  {
    m_strTagMode = tagMode;
  }

  public void setActivexclsid(String activeXClsid)
  {
    m_strActiveXClsid = activeXClsid;
  }

  public void setActivexdownloadurl(String activeXDownloadUrl)
  {
    m_strActiveXDownloadUrl = activeXDownloadUrl;
  }

  public void setActiveXScriptable(String activeXScriptable)
  {
    m_strActiveXScriptable = activeXScriptable;
  }

  public void setActivexmayscript(String activeXMayscript)
  {
    m_strActiveXMayscript = activeXMayscript;
  }

  public void setMayscript(String mayscript)
  {
    m_strMayscript = mayscript;
  }

  /**
   * Returns true only for exactly this class, not for subclasses, because the check compares Class
   * objects with equals.
   */
  protected boolean isNlsidHandlerClass(Class handlerClass)
  {
    return handlerClass.equals(com.seldevia.web.form.control.AppletTag.class);
  }

  /**
   * Always false, so this tag never acts as the datafield handler.
   */
  protected boolean isDatafieldHandlerClass(Class handlerClass)
  {
    return false;
  }

  protected void setControlProperties(Control control)
  {
    super.setControlProperties(control);
    com.seldevia.web.form.control.Applet applet = (com.seldevia.web.form.control.Applet) control;
    applet.setAlign(m_strAlign);
    applet.setAlt(m_strAlt);
    applet.setArchive(m_strArchive);
    applet.setCode(m_strCode);
    applet.setCodebase(m_strCodebase);
    applet.setObject(m_strObject);
    applet.setActiveXDownloadUrl(m_strActiveXDownloadUrl);
    // Boolean.valueOf gives true only for the text true, in any letter case; a missing or other
    // value gives false, so these flags default to off.
    applet.setActiveXMayScript(Boolean.valueOf(m_strActiveXMayscript));
    applet.setActiveXScriptable(Boolean.valueOf(m_strActiveXScriptable));
    applet.setMayScript(Boolean.valueOf(m_strMayscript));
    // An empty or missing classid, tag mode, size or spacing leaves the control's own value
    // untouched.
    if(m_strActiveXClsid != null && m_strActiveXClsid.length() > 0)
      applet.setActiveXClsid(m_strActiveXClsid);
    if(m_strTagMode != null && m_strTagMode.length() > 0)
      try
      {
        applet.setTagMode(Integer.parseInt(m_strTagMode));
      }
      catch(NumberFormatException _ex) { }
    // Height and width are passed as text, so values such as 100% or 300 reach the markup
    // unchanged.
    if(m_strHeight != null && m_strHeight.length() > 0)
      applet.setHeightStr(m_strHeight);
    if(m_strHspace != null && m_strHspace.length() > 0)
      try
      {
        applet.setHspace(Integer.parseInt(m_strHspace));
      }
      catch(NumberFormatException _ex) { }
    if(m_strVspace != null && m_strVspace.length() > 0)
      try
      {
        applet.setVspace(Integer.parseInt(m_strVspace));
      }
      catch(NumberFormatException _ex) { }
    if(m_strWidth != null && m_strWidth.length() > 0)
      applet.setWidthStr(m_strWidth);
    // decodeValue is the counterpart of the encodeValue used in renderValue, which writes the
    // value back out as the APPLT_VAL parameter.
    if(m_strValue != null && m_strValue.length() > 0)
      applet.setValue(com.seldevia.web.form.control.Applet.decodeValue(m_strValue));
  }

  protected void renderStart(JspWriter jspwriter)
    throws IOException, JspTagException
  {
    // When the control is disabled, no opening element is written.
    Applet applet = (Applet)getControl();
    // tag mode 2 renders an <object> tag, anything else an <applet> tag
    if(applet.isEnabled())
      if(applet.getTagMode() == 2)
        renderStartObjectTag(jspwriter);
      else
        renderStartAppletTag(jspwriter);
    // Written after the opening element, so it becomes the first param inside it; the call runs
    // whether or not the control is enabled.
    renderLanguageDirection(jspwriter);
  }

  protected void renderEnd(JspWriter jspwriter)
    throws IOException, JspTagException
  {
    Applet applet = (Applet)getControl();
    // The message is printed before the closing element, so inside applet or object it becomes
    // alternate content, which browsers show only when they cannot run the applet; when the
    // control is disabled it is printed on its own.
    renderNoJvmMessage(jspwriter);
    if(applet.isEnabled())
      if(applet.getTagMode() == 2)
        renderEndObjectTag(jspwriter);
      else
        renderEndAppletTag(jspwriter);
  }

  private void renderLanguageDirection(JspWriter writer)
    throws IOException
  {
    String dir = LocaleService.isRightToLeftLocale()? "rtl" : "ltr";
    renderAppletParameter("LANG_DIR", dir, writer);
  }

  private void renderNoJvmMessage(JspWriter w)
    throws IOException
  {
    // A null or empty configured URL drops the install link and leaves only the message text.
    String installedUrl = getInstalledUrl();
    w.print("<div class='validatorMessageStyle' style='margin: 5px 5px 5px 5px; padding: 5px 10px 5px 10px; border: thin dotted; text-align: center'>");
    w.print(SafeHTMLString.escapeText(getNlsString("MSG_NO_JVM_INSTALLED")));
    if(installedUrl != null && installedUrl.length() > 0)
    {
      w.print("<br><a href='");
      w.print(SafeHTMLString.escapeAttribute(installedUrl));
      w.print("' target='_top'>");
      w.print(SafeHTMLString.escapeText(getNlsString("MSG_NO_JVM_INSTALLED_LINK")));
      w.print("</a>");
    }
    w.println("</div>");
  }

  protected String getInstalledUrl()
  {
    // Looked up in the session context under application.applet-tag.plugin-manual-install; a null
    // result means no link is shown.
    String installedUrl = ConfigService.getConfigLookup().lookupString("application.applet-tag.plugin-manual-install", Context.getSessionContext());
    return installedUrl;
  }

  protected void renderStartAppletTag(JspWriter w)
    throws IOException
  {
    w.print("<applet ");
    renderAppletAttributes(w);
    w.print(">");
  }

  protected void renderEndAppletTag(JspWriter w)
    throws IOException
  {
    w.print("</applet>");
  }

  protected void renderStartObjectTag(JspWriter w)
    throws IOException
  {
    w.print("<object ");
    renderObjectAttributes(w);
    w.print(">");
    // On Internet Explorer for Windows the object attributes carry only the ActiveX classid and
    // download URL, so code and archive must follow as param elements.
    if(isIEWin())
      renderActiveXObjectTagAppletParameters(w);
    Applet control = (Applet)getControl();
    // The codebase param is written for every browser; on Internet Explorer the codebase attribute
    // holds the ActiveX download URL instead.
    if(control.getCodebase() != null)
      renderAppletParameter("codebase", control.getCodebase(), w);
    if(control.isMayScript())
      renderAppletParameter("MAYSCRIPT", "true", w);
  }

  protected void renderEndObjectTag(JspWriter w)
    throws IOException
  {
    w.print("</object>");
  }

  protected void renderAppletAttributes(JspWriter w)
    throws IOException
  {
    Applet control = (Applet)getControl();
    if(control.getArchive() != null)
      renderAttribute("archive", control.getArchive(), w);
    if(control.getCode() != null)
      renderAttribute("code", control.getCode(), w);
    if(control.getCodebase() != null)
      renderAttribute("codebase", control.getCodebase(), w);
    if(control.getObject() != null)
      renderAttribute("object", control.getObject(),w);
    renderCommonTagAttributes(control, w);
    // Internet Explorer on Windows gets MAYSCRIPT="true"; other browsers get the bare attribute,
    // written directly with surrounding spaces rather than through renderAttribute.
    if(control.isMayScript())
      if(isIEWin())
        renderAttribute("MAYSCRIPT", "true", w);
      else
        w.write(" MAYSCRIPT ");
  }

  protected void renderObjectAttributes(JspWriter w)
    throws IOException
  {
    Applet control = (Applet)getControl();
    // The browser decides how the applet is identified: by ActiveX classid and download codebase
    // on Internet Explorer for Windows, and by Java MIME types everywhere else.
    if(isIEWin())
    {
      if(control.getActiveXClsid() != null)
        renderAttribute("classid", control.getActiveXClsid(), w);
      if(control.getActiveXDownloadUrl() != null)
        renderAttribute("codebase", control.getActiveXDownloadUrl(), w);
    } else
    {
      if(control.getArchive() != null)
        renderAttribute("archive", control.getArchive(), w);
      if(control.getCode() != null)
        renderAttribute("code", control.getCode(), w);
      if(control.getCodebase() != null)
        renderAttribute("codebase", control.getCodebase(), w);
      // Builds a Java classid from the class name; for example, code a.b.Clock gives classid
      // java:a.b.Clock.
      if(control.getCode() != null)
        renderAttribute("classid", "java:" + control.getCode(), w);
      renderAttribute("codetype", "application/java", w);
      renderAttribute("type", "application/x-java-applet", w);
    }
    renderCommonTagAttributes(control, w);
  }

  protected void renderCommonTagAttributes(Applet applet, JspWriter w)
    throws IOException
  {
    // The space separates the name and id text from the preceding attribute, because
    // renderNameAndId output is written as it is.
    w.write(' ');
    w.write(renderNameAndId());
    if(applet.getCssClass() != null)
      renderAttribute("class", applet.getCssClass(), w);
    if(applet.getCssStyle() != null)
      renderAttribute("style", applet.getCssStyle(), w);
    // Alt falls back to the control name when no alt text is set; if neither is set, no alt
    // attribute is written.
    if(applet.getAlt() != null)
      renderAttribute("alt", applet.getAlt(), w);
    else
    if(applet.getName() != null)
      renderAttribute("alt", applet.getName(), w);
    if(applet.getAlign() != null)
      renderAttribute("align", applet.getAlign(), w);
    // A spacing of zero or less is left out of the markup.
    if(applet.getHspace() > 0)
      renderAttribute("hspace", String.valueOf(applet.getHspace()), w);
    if(applet.getVspace() > 0)
      renderAttribute("vspace", String.valueOf(applet.getVspace()), w);
    renderWidthHeightAttributes(applet, w);
  }

  protected void renderWidthHeightAttributes(Applet applet, JspWriter w)
    throws IOException
  {
    // Both sizes are written unconditionally; subclasses can override this method to change how
    // sizes are emitted.
    renderAttribute("height", applet.getHeightStr(), w);
    renderAttribute("width", applet.getWidthStr(), w);
  }

  protected void renderActiveXObjectTagAppletParameters(JspWriter w)
    throws IOException
  {
    Applet control = (Applet)getControl();
    if(control.getCode() != null)
      renderAppletParameter("code", control.getCode(), w);
    if(control.getArchive() != null)
      renderAppletParameter("archive", control.getArchive(), w);
    // Both flags are always sent as the text true or false, taken from the activexscriptable and
    // activexmayscript attributes in setControlProperties.
    renderAppletParameter("scriptable", String.valueOf(control.isActiveXScriptable()), w);
    renderAppletParameter("mayscript", String.valueOf(control.isActiveXMayScript()), w);
  }

  /**
   * Final, so subclasses cannot change the encoding; nothing is written when the control has no
   * value.
   */
  protected final void renderValue(JspWriter w)
    throws IOException
  {
    Applet applet = (Applet)getControl();
    if(applet.getValue() != null)
      renderAppletParameter("APPLT_VAL", com.seldevia.web.form.control.Applet.encodeValue(applet.getValue()), w);
  }

  /**
   * The name and value are printed without escaping, so callers escape text that may hold quotes
   * or markup, as renderNlsStrings and renderJSessionId do; each parameter ends with a newline.
   */
  protected void renderAppletParameter(String name, String value, JspWriter w)
    throws IOException
  {
    w.print("<param name=\"");
    w.print(name);
    w.print("\" value=\"");
    w.print(value);
    w.print("\">\n");
  }

  public void renderNlsStrings(String baseName, JspWriter w)
    throws IOException
  {
    // Writes one param for each key the bundle reports for the current locale, with the localized
    // text escaped for use inside the quoted value.
    NlsResourceBundle bundle = new NlsResourceBundle(baseName);
    Locale locale = LocaleService.getLocale();
    for(Iterator iter = bundle.getKeys(locale); iter.hasNext();)
    {
      String key = (String)iter.next();
      renderAppletParameter(key, SafeHTMLString.escapeAttribute(bundle.getString(key, locale)), w);
    }
  }

  protected void renderResourceAsAppletParameter(String strResName, String strPath, JspWriter w)
    throws IOException
  {
    // Resolves the path inside the web application, for example /images/logo.gif, and throws an
    // IOException when nothing is mapped there.
    URL url = pageContext.getServletContext().getResource(strPath);
    if(url == null)
      throw new IOException("No resource can be mapped to path: " + strPath);
    URLConnection conn = url.openConnection();
    // getContentLength may return -1 when the length is unknown; the default buffer size is used
    // then.
    ByteArrayOutputStream os = conn.getContentLength() > 0 ? new ByteArrayOutputStream(conn.getContentLength()) : new ByteArrayOutputStream();
    InputStream is = conn.getInputStream();
    try
    {
      IOUtils.copy(is, os);
    }
    finally
    {
      // Only the input needs closing, because closing a ByteArrayOutputStream has no effect.
      IOUtils.closeQuietly(is);
    }
    // The whole resource is inlined as base64, whose characters need no attribute escaping; the
    // text is about four thirds the size of the file.
    String data = Base64.encodeBytes(os.toByteArray());
    renderAppletParameter(strResName, data, w);
  }

  protected void renderBrandedImageProperties(String basename, JspWriter w)
    throws IOException
  {
    // Turns a class-style name into a classpath resource; for example, a.b.AppletImageProp becomes
    // /a/b/AppletImageProp.properties. When that file is missing, nothing is written.
    String path = basename.replace('.', '/');
    InputStream stream = getClass().getResourceAsStream('/' + path + ".properties");
    if(stream == null)
      return;
    IThemeResolver themeResolver = BrandingService.getThemeResolver();
    PageContext pageContext = getForm().getPageContext();
    Properties props = new Properties();
    try
    {
      props.load(stream);
    }
    finally
    {
      IOUtils.closeQuietly(stream);
    }
    String key;
    String value;
    // each property maps a parameter name to a themed resource path
    for(Enumeration enuKey = props.keys(); enuKey.hasMoreElements(); renderAppletParameter(key, value == null? "" : SafeHTMLString.escapeAttribute(value), w))
    {
      // Runs before the render call in the for header's update part, which then writes the key
      // with the resolved path escaped, or an empty value when the resolver returns null.
      key = (String)enuKey.nextElement();
      value = themeResolver.getResourcePath(props.getProperty(key), pageContext, false);
    }

  }

  protected void renderNlsStrings(JspWriter w)
    throws IOException
  {
    // Walks from the control's class up to Object and uses only the first class that has a NlsProp
    // bundle for the current locale, so a subclass bundle hides its superclass bundles.
    for(Class cls = getControl().getClass(); cls != null; cls = cls.getSuperclass())
    {
      String baseName = cls.getName();
      String nlsName = baseName + "NlsProp";
      if(NlsResourceBundle.getBundle(nlsName, LocaleService.getLocale()) != null)
      {
        renderNlsStrings(nlsName, w);
        break;
      }
    }

  }

  protected void renderImageURLs(JspWriter w)
    throws IOException
  {
    // Unlike renderNlsStrings, every class in the hierarchy contributes its own ImageProp file,
    // subclass first, so a key present at two levels is written twice.
    for(Class cls = getControl().getClass(); cls != null; cls = cls.getSuperclass())
    {
      String baseName = cls.getName();
      renderBrandedImageProperties(baseName + "ImageProp", w);
    }

  }

  protected void renderAttribute(String name, String value, JspWriter w)
    throws IOException
  {
    // Writes name="value" with a leading space so that calls can be chained; the value is not
    // escaped here.
    w.print(' ');
    w.print(name);
    w.print("=\"");
    w.print(value);
    w.print("\"");
  }

  protected void renderResultServletURL(JspWriter w)
    throws IOException
  {
    HttpServletRequest request = (HttpServletRequest)getControl().getPageContext().getRequest();
    // For example, a context path of /app gives /app/wdk5-appletresultsink.
    String url = request.getContextPath() + "/wdk5-appletresultsink";
    renderAppletParameter("RSLT_SRVLT", SafeHTMLString.escapeAttribute(url), w);
  }

  protected void renderJSessionId(JspWriter w)
    throws IOException
  {
    HttpServletRequest request = (HttpServletRequest)getForm().getPageContext().getRequest();
    // getSession() creates a session when none exists, so a server id is always there as the
    // fallback.
    String id = request.getSession().getId();
    Cookie cookie[] = request.getCookies();
    // A JSESSIONID cookie sent by the browser replaces the server session id, and the first
    // matching cookie wins.
    if(cookie != null && cookie.length > 0)
    {
      for(int i = 0; i < cookie.length; i++)
      {
        if(cookie[i].getName() == null || !cookie[i].getName().equals("JSESSIONID"))
          continue;
        id = cookie[i].getValue();
        break;
      }

    }
    renderAppletParameter("JSESSN_ID", SafeHTMLString.escapeAttribute(id), w);
  }

  protected void renderPostServerEventHandlerSupport(JspWriter w)
    throws IOException
  {
    Form form = getControl().getForm();
    // Sends the form action URL without its query, the form element name, the current form request
    // id and the target window name.
    renderAppletParameter("HNDLR_URL", getFormActionURL(), w);
    renderAppletParameter("HNDLR_ID", form.getElementName(), w);
    renderAppletParameter("RQST_ID", form.getFormRequest().getRequestId().toString(), w);
    renderAppletParameter("TARGET_NAME", getControl().getForm().getFormRequest().getTargetWindowName(), w);
    // For any tag other than LaunchRuntimeAppletTag, when LaunchRuntimeApplet reports resident
    // use, the request-scoped flag named with LaunchRuntimeApplet's class name plus
    // .isUsingResident is set to false.
    if(!(this instanceof LaunchRuntimeAppletTag) && LaunchRuntimeApplet.isUsingResident(pageContext))
      pageContext.setAttribute(LaunchRuntimeApplet.class.getName() + ".isUsingResident", Boolean.FALSE, PageContext.REQUEST_SCOPE);
  }

  private boolean isIEWin()
  {
    // True only when the client is detected as Internet Explorer on Windows; every
    // browser-specific branch in this class depends on it.
    ClientInfo cinfo = ClientInfoService.getInfo();
    return cinfo.isBrowser(ClientInfo.MSIE) && cinfo.isPlatform(ClientInfo.WIN);
  }

  protected String getFormActionURL()
  {
    String url = getForm().getUrl();
    // strip the query string
    int iParamPos = url.indexOf('?');
    // For example, /app/page.jsp?id=3 becomes /app/page.jsp.
    if(iParamPos != -1)
      url = url.substring(0, iParamPos);
    AbstractEnvironment env = EnvironmentService.getEnvironment();
    // The URL is re-encoded only when the environment implements IRender and preProcess returns
    // true; portal environments use the action_get variant, and all others use action.
    if(env != null && (env instanceof IRender) && ((IRender)env).preProcess())
      if(!env.isPortalEnvironment())
        url = ((IRender)env).encodeURL("form", "action", url);
      else
        url = ((IRender)env).encodeURL("form", "action_get", url);
    return url;
  }

  protected String getNlsString(String nlsid)
  {
    // Always reads from the AppletTagNlsProp resource, whatever the subclass or control class.
    return NlsResourceClass.getResource("com.seldevia.web.form.control.AppletTagNlsProp").getString(nlsid, LocaleService.getLocale());
  }

  /**
   * Raw attribute text from the JSP page; setControlProperties converts it onto the control, and
   * release resets every field to null.
   */
  private String m_strAlign;
  private String m_strAlt;
  private String m_strArchive;
  private String m_strCode;
  private String m_strCodebase;
  private String m_strHeight;
  private String m_strHspace;
  private String m_strObject;
  private String m_strValue;
  private String m_strVspace;
  private String m_strWidth;
  private String m_strTagMode;
  private String m_strActiveXClsid;
  private String m_strActiveXDownloadUrl;
  private String m_strActiveXMayscript;
  private String m_strActiveXScriptable;
  private String m_strMayscript;
}

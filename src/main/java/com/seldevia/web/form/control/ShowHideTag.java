/*
 * Configures a ShowHide control from JSP attributes and, at the end of the tag, renders two links
 * that toggle a named Panel. setControlProperties copies the given attributes onto the control and
 * fills defaults for the three CSS classes. renderEnd then sets the panel's visibility, writes an
 * image link and a label link through nested LinkTag instances and, under inline refresh, appends
 * the JavaScript those links call. Without inline refresh each link posts onShowOrHideMore to the
 * control on the server; with it the script posts that event inline and updates the links and
 * panel from the JSON reply.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class ShowHideTag extends ControlTag
{
  /**
   * Attribute values are kept here until setControlProperties. Null means the attribute was not
   * given, so the control keeps its own value; Boolean wrappers are used so that flags can also be
   * left unset.
   */
  private Boolean m_bShow;
  private String m_strPanelName;
  private Boolean m_bInlineRefresh;
  private String m_strShowNlsid;
  private String m_strHideNlsid;
  private String m_strShowToolTipNlsid;
  private String m_strHideToolTipNlsid;
  private String m_strImageStyle;
  private String m_strImageShowCssClass;
  private String m_strImageHideCssClass;
  private String m_strLabelStyle;
  private String m_strLabelCssClass;
  private static final String IMAGE_LINK = "IMAGE_LINK";
  private static final String LABEL_LINK = "LABEL_LINK";

  public ShowHideTag()
  {
    m_bShow = null;
    m_strPanelName = null;
    m_bInlineRefresh = null;
    m_strShowNlsid = null;
    m_strHideNlsid = null;
    m_strShowToolTipNlsid = null;
    m_strHideToolTipNlsid = null;
    m_strImageStyle = null;
    m_strImageShowCssClass = null;
    m_strImageHideCssClass = null;
    m_strLabelStyle = null;
    m_strLabelCssClass = null;
  }

  /**
   * Resets every attribute to null so that a reused tag instance does not carry values from an
   * earlier use into the next control.
   */
  public void release()
  {
    super.release();
    m_bShow = null;
    m_strPanelName = null;
    m_bInlineRefresh = null;
    m_strShowNlsid = null;
    m_strHideNlsid = null;
    m_strShowToolTipNlsid = null;
    m_strHideToolTipNlsid = null;
    m_strImageStyle = null;
    m_strImageShowCssClass = null;
    m_strImageHideCssClass = null;
    m_strLabelStyle = null;
    m_strLabelCssClass = null;
  }

  /**
   * Boolean.valueOf gives true only for "true" in any letter case, so any other text sets show to
   * false rather than leaving it unset; setInlinerefresh behaves the same way.
   */
  public void setShow(String show)
  {
    m_bShow = Boolean.valueOf(show);
  }

  public void setPanelname(String value)
  {
    m_strPanelName = value;
  }

  public void setInlinerefresh(String value)
  {
    m_bInlineRefresh = Boolean.valueOf(value);
  }

  public void setShownlsid(String nlsid)
  {
    m_strShowNlsid = nlsid;
  }

  public void setHidenlsid(String nlsid)
  {
    m_strHideNlsid = nlsid;
  }

  public void setShowtooltipnlsid(String nlsid)
  {
    m_strShowToolTipNlsid = nlsid;
  }

  public void setHidetooltipnlsid(String nlsid)
  {
    m_strHideToolTipNlsid = nlsid;
  }

  public void setImagestyle(String value)
  {
    m_strImageStyle = value;
  }

  public void setImageshowcssclass(String value)
  {
    m_strImageShowCssClass = value;
  }

  public void setImagehidecssclass(String value)
  {
    m_strImageHideCssClass = value;
  }

  public void setLabelstyle(String value)
  {
    m_strLabelStyle = value;
  }

  public void setLabelcssclass(String value)
  {
    m_strLabelCssClass = value;
  }

  protected Class<? extends Control> getControlClass()
  {
    return (ShowHide.class);
  }

  /**
   * Only the attributes that were given are copied, so unset ones leave the ShowHide control's
   * values alone. The three CSS classes are the exception: when absent, they are overwritten with
   * built-in defaults on every call.
   */
  protected void setControlProperties(Control control)
  {
    super.setControlProperties(control);
    ShowHide showhide = (ShowHide)control;
    if(m_bShow != null)
      showhide.setShow(m_bShow.booleanValue());
    if(m_strPanelName != null)
      showhide.setPanelName(m_strPanelName);
    if(m_bInlineRefresh != null)
      showhide.setInlineRefresh(m_bInlineRefresh.booleanValue());
    if(m_strShowNlsid != null)
      showhide.setShowNlsId(m_strShowNlsid);
    if(m_strHideNlsid != null)
      showhide.setHideNlsId(m_strHideNlsid);
    if(m_strShowToolTipNlsid != null)
      showhide.setShowToolTipNlsId(m_strShowToolTipNlsid);
    if(m_strHideToolTipNlsid != null)
      showhide.setHideToolTipNlsId(m_strHideToolTipNlsid);
    if(m_strImageStyle != null)
      showhide.setImageStyle(m_strImageStyle);
    if(m_strImageShowCssClass != null)
      showhide.setImageShowCssClass(m_strImageShowCssClass);
    else
      showhide.setImageShowCssClass("disclosureTriangleClosed");
    if(m_strImageHideCssClass != null)
      showhide.setImageHideCssClass(m_strImageHideCssClass);
    else
      showhide.setImageHideCssClass("disclosureTriangleOpen");
    if(m_strLabelStyle != null)
      showhide.setLabelStyle(m_strLabelStyle);
    if(m_strLabelCssClass != null)
      showhide.setLabelCssClass(m_strLabelCssClass);
    else
      showhide.setLabelCssClass("showMoreHideMoreLink");
  }

  /**
   * Nothing is rendered when the control is invisible. The panel is configured first, and
   * setShowHideDisplayProperties runs before either link reads the label, tooltip and classes. The
   * helper is created only under inline refresh; the branches that run without it never touch it,
   * so passing null there is expected.
   */
  protected void renderEnd(JspWriter jspwriter)
      throws IOException, JspTagException
  {
    ShowHide showhide = (ShowHide)getControl();
    if(showhide.isVisible())
    {
      setShowHidePanel(showhide);
      showhide.setShowHideDisplayProperties();
      InlineRefreshHelper inlinerefreshhelper = null;
      if(showhide.isInlineRefresh())
        inlinerefreshhelper = new InlineRefreshHelper(showhide.getName());
      renderImageLink(showhide, inlinerefreshhelper);
      renderLabelLink(showhide, inlinerefreshhelper);
      if(showhide.isInlineRefresh())
        renderInlineRefreshJS(jspwriter, showhide, inlinerefreshhelper);
    }
  }

  private void setShowHidePanel(ShowHide showhide)
  {
    // Looks up the panel on the form by the configured name, typed as Panel. Under inline refresh
    // the panel is asked to render even when invisible, because the emitted script shows or hides
    // it on the client by that same name.
    Panel panel = (Panel)getForm().getControl(showhide.getPanelName(), Panel.class);
    panel.setVisible(showhide.isShow());
    panel.setRenderIfInvisible(showhide.isInlineRefresh());
  }

  private void renderImageLink(ShowHide showhide, InlineRefreshHelper inlinerefreshhelper)
      throws JspTagException
  {
    // Drives a nested LinkTag by hand. The page context and the parent are set before doStartTag,
    // as a container would do for a tag written in the page, and doStartTag and doEndTag then
    // produce the link.
    LinkTag linktag = new LinkTag();
    linktag.setPageContext(pageContext);
    linktag.setParent(this);
    // For a ShowHide named "details" the link is named "details_IMAGE_LINK". The form is searched
    // for that same name below.
    String linkName = showhide.getName() + "_" + "IMAGE_LINK";
    linktag.setName(linkName);
    linktag.setEnabled(String.valueOf(showhide.isEnabled()));
    linktag.setStyle(showhide.getImageStyle());
    linktag.setTabindex(String.valueOf(getTabIndex()));
    Control control = getForm().getControl(linkName);
    // The image shows the action that is available. When the panel is shown, the link gets the
    // hide class (default disclosureTriangleOpen); otherwise it gets the show class (default
    // disclosureTriangleClosed).
    String imageCssClass = showhide.isShow() ? showhide.getImageHideCssClass() : showhide.getImageShowCssClass();
    // If the form has no control by this name yet, the class and tooltip go onto the tag as
    // initial attributes. Otherwise they are written onto the existing control, so each render
    // refreshes them.
    if(control == null)
    {
      linktag.setCssclass(imageCssClass);
      linktag.setTooltip(showhide.getToolTip());
    } else
    {
      control.setCssClass(imageCssClass);
      control.setToolTip(showhide.getToolTip());
    }
    // Under inline refresh the click runs the generated client function, and the link gets the id
    // that the callback script looks it up by. Otherwise the click posts onShowOrHideMore to the
    // ShowHide control on the server.
    if(showhide.isInlineRefresh())
    {
      linktag.setRunatclient("true");
      linktag.setOnclick(inlinerefreshhelper.getClientHandlerFuncName());
      linktag.setId(inlinerefreshhelper.getImageLinkId());
    } else
    {
      linktag.getControl().setEventHandler("onclick", "onShowOrHideMore", showhide);
    }
    linktag.doStartTag();
    linktag.doEndTag();
  }

  private void renderLabelLink(ShowHide showhide, InlineRefreshHelper inlinerefreshhelper)
      throws JspTagException
  {
    LinkTag linktag = new LinkTag();
    linktag.setPageContext(pageContext);
    linktag.setParent(this);
    // Follows the same pattern as the image link, except that the CSS class is always passed as a
    // tag attribute and an existing control's label is set through a cast to Link.
    String linkName = showhide.getName() + "_" + "LABEL_LINK";
    linktag.setName(linkName);
    linktag.setEnabled(String.valueOf(showhide.isEnabled()));
    linktag.setStyle(showhide.getLabelStyle());
    linktag.setCssclass(showhide.getLabelCssClass());
    linktag.setTabindex(String.valueOf(getTabIndex()));
    Control control = getForm().getControl(linkName);
    if(control == null)
    {
      linktag.setLabel(showhide.getLabel());
      linktag.setTooltip(showhide.getToolTip());
    } else
    {
      ((Link)control).setLabel(showhide.getLabel());
      control.setToolTip(showhide.getToolTip());
    }
    if(showhide.isInlineRefresh())
    {
      linktag.setRunatclient("true");
      linktag.setOnclick(inlinerefreshhelper.getClientHandlerFuncName());
      linktag.setId(inlinerefreshhelper.getLabelLinkId());
    } else
    {
      linktag.getControl().setEventHandler("onclick", "onShowOrHideMore", showhide);
    }
    linktag.doStartTag();
    linktag.doEndTag();
  }

  /**
   * Emits three functions named by the helper. The click handler pauses test events if that hook
   * exists, requests JSON preferences that name both callbacks, and posts onShowOrHideMore for the
   * control's element name. The success callback reads the show flag, image class, label and
   * tooltip under the literal keys written here, applies them to the two link ids, toggles the
   * panel, releases the posting lock and resumes test events. The error callback only releases the
   * lock and resumes test events.
   */
  private void renderInlineRefreshJS(Appendable appendable, ShowHide showhide, InlineRefreshHelper inlinerefreshhelper)
    throws IOException
  {
    String clientHandlerFuncName = inlinerefreshhelper.getClientHandlerFuncName();
    String callBackFuncName = inlinerefreshhelper.getCallBackFuncName();
    String errorCallBackFuncName = inlinerefreshhelper.getErrorCallBackFuncName();
    String imageLinkId = inlinerefreshhelper.getImageLinkId();
    String labelLinkId = inlinerefreshhelper.getLabelLinkId();
    appendable.append("<script type=\"text/javascript\">\n");
    appendable.append("function ");
    appendable.append(clientHandlerFuncName);
    appendable.append("() {");
    appendable.append("if (window.suspendTestEvents)");
    appendable.append("{");
    appendable.append("   window.suspendTestEvents();");
    appendable.append("}");
    appendable.append("var prefs = InlineRequestEngine.getPreferences(InlineRequestType.JSON);");
    appendable.append("prefs.setCallback(\"");
    appendable.append(callBackFuncName);
    appendable.append("\");");
    appendable.append("prefs.setErrorCallback(\"");
    appendable.append(errorCallBackFuncName);
    appendable.append("\");");
    appendable.append("postInlineServerEvent(null, prefs, '");
    appendable.append(showhide.getElementName());
    appendable.append("', '");
    appendable.append(showhide.getElementName());
    appendable.append("', '");
    appendable.append("onShowOrHideMore");
    appendable.append("');");
    appendable.append("}");
    appendable.append("function ");
    appendable.append(callBackFuncName);
    appendable.append("(data) {");
    appendable.append("var bShowMore = data['");
    appendable.append("JSON_KEY_IS_SHOW_MORE");
    appendable.append("'];");
    appendable.append("var strShowHideImageCSS = data['");
    appendable.append("JSON_KEY_SHOWHIDE_IAMGE_CSS");
    appendable.append("'];");
    appendable.append("var strShowHideLinkLabel = data['");
    appendable.append("JSON_KEY_SHOWHIDE_LINK_LABEL");
    appendable.append("'];");
    appendable.append("var strShowHideToolTip = data['");
    appendable.append("JSON_KEY_SHOWHIDE_TOOLTIP");
    appendable.append("'];");
    appendable.append("var imageElem = wdk.dom.get('");
    appendable.append(imageLinkId);
    appendable.append("');");
    appendable.append("imageElem.className = strShowHideImageCSS;");
    appendable.append("imageElem.title = strShowHideToolTip;");
    appendable.append("var linkElem = wdk.dom.get('");
    appendable.append(labelLinkId);
    appendable.append("');");
    appendable.append("linkElem.innerHTML = strShowHideLinkLabel;");
    appendable.append("linkElem.title = strShowHideToolTip;");
    appendable.append("wdk.control.Panel.setVisible('");
    appendable.append(showhide.getPanelName());
    appendable.append("', bShowMore);");
    appendable.append("releaseEventPostingLock();");
    appendable.append("if (window.resumeTestEvents)");
    appendable.append("{");
    appendable.append("   window.resumeTestEvents();");
    appendable.append("}");
    // Notifies a host application through window.external when it offers AppIntgProcessEvent; any
    // error that call throws is caught and ignored.
    appendable.append("if (window.external && typeof window.external.AppIntgProcessEvent != 'undefined') ");
    appendable.append("{");
    appendable.append("  try");
    appendable.append("     {");
    appendable.append("        window.external.AppIntgProcessEvent(\"event=ShowDefaultCursor\");");
    appendable.append("     }");
    appendable.append("     catch(sError){}");
    appendable.append("}");
    appendable.append("}");
    appendable.append("function ");
    appendable.append(errorCallBackFuncName);
    appendable.append("(data) {");
    appendable.append("releaseEventPostingLock();");
    appendable.append("if (window.resumeTestEvents)");
    appendable.append("{");
    appendable.append("   window.resumeTestEvents();");
    appendable.append("}");
    appendable.append("}");
    appendable.append("</script>\n");
  }

  /**
   * Builds every client-side id and function name from the control name plus "_", so several
   * ShowHide controls on one page get distinct names. For "details" the handler is
   * "details_onShowOrHideMore" and the callbacks are "details_onShowOrHideMoreCallBack" and
   * "details_onShowOrHideMoreErrorCallBack".
   */
  private static class InlineRefreshHelper
  {
    /**
     * The result equals the link control name built in renderImageLink, for example
     * "details_IMAGE_LINK".
     */
    String getImageLinkId()
    {
      return m_strPrefix + "IMAGE_LINK";
    }

    String getLabelLinkId()
    {
      return m_strPrefix + "LABEL_LINK";
    }

    String getClientHandlerFuncName()
    {
      return m_strPrefix + "onShowOrHideMore";
    }

    String getCallBackFuncName()
    {
      return m_strPrefix + "onShowOrHideMoreCallBack";
    }

    String getErrorCallBackFuncName()
    {
      return m_strPrefix + "onShowOrHideMoreErrorCallBack";
    }

    InlineRefreshHelper(String name)
    {
      m_strPrefix = null;
      m_strPrefix = name + "_";
    }

    String m_strPrefix;
  }

}

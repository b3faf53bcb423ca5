/*
 * A JSP tag that renders an XForms trigger as a button, or as a tab for toggle triggers. It
 * configures the button's click handling, hotkey, enablement and default flag from the
 * ContextAwareTrigger looked up in the Chiba processor. preStartTag marks toggle triggers as tabs,
 * hides a tab whose case is hidden, and decides whether this tab is the selected one or should
 * warn about invalid content. For the selected tab, the delegate button's start and end tags are
 * skipped and renderEnd writes a static table instead. The flags m_isTabTrigger, m_isPrintTrigger
 * and m_isSelectedTab carry this state between calls and are reset in release.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.xforms.ui.ContextAwareCase;
import com.seldevia.xforms.ui.ContextAwareTrigger;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.chiba.xml.xforms.XFormsElement;
import org.chiba.xml.xforms.exception.XFormsException;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XFormsTriggerControlTag extends XFormsControlTag
{
  protected Class getControlClass()
  {
    return XFormsTriggerControl.class;
  }
  
  protected void setControlTagProperties(ControlTag controltag)
  {
    super.setControlTagProperties(controltag);
    XFormsTriggerControl xftc = (XFormsTriggerControl)getControl();
    // The trigger is looked up in the Chiba bean of the XForms control named by getXFormsId, using
    // this tag's element id; the cast requires that element to be a ContextAwareTrigger.
    ContextAwareTrigger xfto = (ContextAwareTrigger)((XForms)getForm().getControl(getXFormsId())).getXFormsProcessor().getChibaBean().lookup(getXFormsElementId());
    String runtimeEvent = xfto.getRuntimeEvent();
    // Only button tags get the xforms id, the runtime event and the inline-request flag, which is
    // passed as the string "true" or "false".
    if (controltag instanceof XFormsButtonTag)
    {
      ((XFormsButtonTag)controltag).setXformsid(getXFormsId());
      ((XFormsButtonTag)controltag).setXformsRuntimeEvent(runtimeEvent);
      ((XFormsButtonTag)controltag).setTriggerInlineRequest(Boolean.toString(isTriggerInlineRequest(runtimeEvent, xfto)));
    }
    
    // The delegate's control is cast to XFormsButton whether or not the tag itself is an
    // XFormsButtonTag.
    XFormsButton button = (XFormsButton)controltag.getControl();
    // Print trigger: printing runs on the client against the content or docking panel.
    if ("onClickPrint".equals(runtimeEvent))
    {
      try
      {
        // getPanelInfo yields {name, "false"} for a full content group or {name, "true"} for a
        // docking group; on null or on any exception, this branch attaches no onclick handler.
        String[] panelInfo = getPanelInfo();
        if (panelInfo != null)
        {
          button.setRunAtClient(true);
          button.setEventHandler("onclick", "printXforms", null);
          controltag.addEventArg("contentId", panelInfo[0]);
          controltag.addEventArg("topdocking", panelInfo[1]);
          // This flag keeps the button enabled later, in setDelegationControlEnabled.
          m_isPrintTrigger = true;
        }
      }
      catch(Exception ex){}
    }
    else if (isTriggerInlineRequest(runtimeEvent, xfto))
    {
      // Inline triggers post from the client through xformsPostInlineServerEvent, passing the top
      // form name, the source button, the handler control and onButtonClick, so the server routes
      // the event to this control.
      button.setRunAtClient(true);
      button.setEventHandler("onclick", "xformsPostInlineServerEvent", xftc);
      controltag.addEventArg("strFormId", xftc.getForm().getTopForm().getElementName());
      controltag.addEventArg("strSrcCtrl", button.getElementName());
      controltag.addEventArg("strHandlerCtrl", xftc.getElementName());
      controltag.addEventArg("strHandlerMethod", ONCLICK_BUTTON); 
    }
    else
    {
      // All other triggers bind onclick straight to the control's onButtonClick handler.
      button.setEventHandler("onclick", ONCLICK_BUTTON, xftc);
    }

    String hotkey = null;
    ClientInfo ci = ClientInfoService.getInfo();
    // Any of the three Mac platform identifiers selects the hotkey_mac value; every other platform
    // uses hotkey_windows, and the same string serves as both key and label.
    if(ci.isPlatform(ClientInfo.MACOS)||ci.isPlatform(ClientInfo.MACOS_9)||ci.isPlatform(ClientInfo.MACOS_X))
      hotkey = xfto.getHotkey("hotkey_mac");
    else
      hotkey = xfto.getHotkey("hotkey_windows");
    
    if(hotkey != null)
    {
      button.setHotKey(hotkey);
      button.setHotKeyLabel(hotkey);
    }
    
    // Tab and print triggers are forced enabled on both the button and the tag, whatever state the
    // base class set.
    if (xfto.isToggleTrigger())
    {
      button.setEnabled(true);
      controltag.setEnabled("true");
      m_isTabTrigger = true;
    }
    else if ("onClickPrint".equals(runtimeEvent))
    {
      button.setEnabled(true);
      controltag.setEnabled("true");
    }
    
    // Go and search triggers become the default button.
    if (xfto.isGoTrigger() || xfto.isSearchTrigger())
    {
      button.setDefault(true);
    }
  }

  protected void setDelegationControlEnabled(Control control, boolean isEnabled)
  {
    // Tabs and print triggers ignore a requested disabled state, so they stay usable even when the
    // base class would disable them.
    if (m_isTabTrigger || m_isPrintTrigger)
      isEnabled = true;
    super.setDelegationControlEnabled(control, isEnabled);
  }

  public void release()
  {
    super.release();
    // Tag instances can be reused by the JSP container, so the flags must not carry over to the
    // next trigger.
    m_isTabTrigger = false;
    m_isPrintTrigger = false;
    m_isSelectedTab = false;
  }

  protected void renderEnd(JspWriter out) throws IOException, JspTagException
  {
    if (!getControl().isVisible())
    {
      return;
    }
    
    // Layout type 1 writes no closing markup from this tag.
    if (m_layoutType == 1)
    {
      return;
    }
    
    // Ordinary triggers and unselected tabs use the parent's end rendering; only the selected tab
    // is drawn here as plain, non-clickable markup.
    if (!m_isSelectedTab)
    {
      super.renderEnd(out);
      return;
    }
    
    // Label and hint are escaped before they are written into the HTML.
    String tabLabel = SafeHTMLString.escapeText(((ContextAwareTrigger)m_xformsElement).getLabel());
    String tabHint = SafeHTMLString.escapeText(((ContextAwareTrigger)m_xformsElement).getHint());
    String tabBufferLeftCss = "tabbufferselectedleft";
    String tabCss = "defaultTabbarSelectedStyle";
    String tabBufferRightCss = "tabbufferselectedright";

    // A parent widget constrained to "bottom" adds "-bottom" to each class, for example
    // "tabbufferselectedleft" becomes "tabbufferselectedleft-bottom".
    if ( (m_widgetElement != null) && (m_widgetElement.getParentWidgetElement() != null) 
        && ("bottom".equals(m_widgetElement.getParentWidgetElement().getConstraints())) )
    {
      tabBufferLeftCss += "-bottom";
      tabCss += "-bottom";
      tabBufferRightCss += "-bottom";
    }

    // The result is a one-row table: a left buffer cell, the label cell with the hint as its
    // title, and a right buffer cell.
    StringBuffer sb = new StringBuffer(512);
    sb.append("<table border=0 cellspacing=0 cellpadding=0>");
    sb.append("<tr><td class='").append(tabBufferLeftCss).append("' nowrap width='10'>");
    sb.append("&nbsp;</td>");
    sb.append("<td title=\"").append(tabHint).append("\" valign='middle' align=left height=10 ");
    sb.append("class=").append(tabCss).append(" nowrap><nobr>");
    sb.append(tabLabel).append("</nobr></td>");
    sb.append("<td class='").append(tabBufferRightCss).append("' nowrap width='10'>&nbsp;</td></tr></table>");
    out.print(sb.toString());
  }

  protected void renderNonLayoutStartTag(JspWriter out) throws IOException, JspTagException, XFormsException
  {
    StringBuilder content = new StringBuilder();
    content.append(renderHtmlElementStartTag("table", getControl().getName(), 
        getWidgetCssStyle(), getWidgetCssClass(), getHtmlTableDefaultProperties()));
    content.append("<tr>");
    // Only tabs carry the control CSS style and class on the cell; other triggers get a bare td.
    if (m_isTabTrigger)
    {
      content.append(renderHtmlElementStartTag("td", null, 
          getControlCssStyle(), getControlCssClass(), null));
    }
    else
    {
    	content.append("<td>");
    }
    
    out.print(content);
  }

  protected void renderNonLayoutCloseTag(JspWriter out) throws IOException
  {
    // Closing tags are written only when there is no widget element, there is an XForms element,
    // and the control is visible.
    if (m_widgetElement == null && m_xformsElement != null)
    {
      if (getControl().isVisible())
      {
        out.print("</td></tr>");
        out.print("</table>");
      }
    }
  }

  protected void preStartTag()
  {
    super.preStartTag();
    
    // Without an XForms element, none of the tab handling below can run.
    if (m_xformsElement == null)
      return;
    
    XFormsControl xftc = (XFormsControl)getControl();
    // Tab triggers are hidden when their case is hidden.
    
    if (((ContextAwareTrigger)m_xformsElement).isToggleTrigger())
    {
      String caseVal = ((ContextAwareTrigger)m_xformsElement).getToggleCase();
      XForms xForm = (XForms)getForm().getControl(getXFormsId());
      // The toggle target case is resolved by id; if the lookup returns anything other than a
      // ContextAwareCase, the visibility check is skipped.
      XFormsElement tabCase = xForm.getXFormsProcessor().getChibaBean().lookup(caseVal);
      // Make sure we actually found the case to prevent NullPointerException when accessing tabCase.isVisible()
      if (tabCase instanceof ContextAwareCase)
      {
        if (!((ContextAwareCase)tabCase).isVisible())
          xftc.setVisible(false);
      }
    }
    
    if (m_xformsElement instanceof ContextAwareTrigger)
    {
      if (((ContextAwareTrigger)m_xformsElement).isToggleTrigger())
      {
        // setControlTagProperties sets the same flag for toggle triggers.
        m_isTabTrigger = true;
      }
    }
    
    if (m_isTabTrigger && m_xformsElement instanceof ContextAwareTrigger)
    {
      String caseVal = ((ContextAwareTrigger)m_xformsElement).getToggleCase();
      if (caseVal != null)
      {
        XForms xForm = (XForms)getForm().getControl(getXFormsId());
        // Establish whether this tab is the one that is "selected".
        String selectedCaseId = (String)xForm.getUIGenerator().getParameter("__SELECTED_CASE_ID");
        m_isSelectedTab = caseVal.equals(selectedCaseId);
        if (!m_isSelectedTab)
        {
          // An unselected tab whose case holds an invalid control shows an exclamation mark and
          // the localized MSG_TAB_CONTAINS_INVALID_CONTROL tooltip.
          ContextAwareCase caseControl = (ContextAwareCase)m_chibaBean.lookup(caseVal);
          if ((caseControl != null) && (caseControl.containsInvalidControl()))
          {
            ((XFormsButtonTag)m_delegationControlTag).setRenderExclamation(true);
            m_delegationControlTag.setTooltip(((XFormsTriggerControl)xftc).getNlsResourceBundle().getString(
                    "MSG_TAB_CONTAINS_INVALID_CONTROL", LocaleService.getLocale()));
          }
        }
      }
    }

  }

  protected void delegationControlDoStartTag() throws JspTagException
  {
    // The selected tab renders no delegate button; renderEnd supplies its markup.
    if (m_isSelectedTab)
      return;
    super.delegationControlDoStartTag();
  }

  protected void delegationControlDoEndTag() throws JspTagException
  {
    if (m_isSelectedTab)
      return;
    super.delegationControlDoEndTag();
  }

  private String[] getPanelInfo() throws Exception
  {
    NodeList nl = m_chibaBean.getXMLContainer().getElementsByTagName("body");
    String[] panelInfo = null;
    String contentControlName = null;
    String dockingControlName = null;
    String full_id = null;
    String docking_id = null;
    // The first body element must exist; only its direct children are scanned, and a later full or
    // docking group overwrites an earlier id.
    Node body = nl.item(0);
    Node nd = body.getFirstChild();
    for ( ; nd != null; nd = nd.getNextSibling())
    {
      if ("group".equals(nd.getLocalName()))
      {
        NamedNodeMap nnm = nd.getAttributes();
        Node id = nnm.getNamedItem("id");
        // The appearance attribute is read in the group element's own namespace.
        Node appearance = nnm.getNamedItemNS(nd.getNamespaceURI(), "appearance");
        if ((id != null) && (appearance != null)  && ("full".equals(appearance.getNodeValue())))
        {
          full_id = id.getNodeValue();
        }
        else if ((id != null) && (appearance != null) && ("docking".equals(appearance.getNodeValue())))
        {
          docking_id = id.getNodeValue();
        }
      }
    }

    // Form controls are matched by XForms element id; a full match ends the loop, while a docking
    // match is recorded and scanning continues.
    Iterator iter = getForm().getContainedControls();
    while (iter.hasNext())
    {
      Object control = iter.next();
      if (!(control instanceof XFormsControl))
        continue;
      String elementId = ((XFormsControl)control).getXFormsElementId();
      if (elementId == null)
        continue;
      if (elementId.equals(full_id))
      {
        contentControlName = ((XFormsControl)control).getName();
        break;
      }
      else if (elementId.equals(docking_id))
      {
        dockingControlName = ((XFormsControl)control).getName();
      }
    }

    // The content panel wins over the docking panel; for example, matches for both give
    // {contentName, "false"}, and the second value becomes the topdocking argument.
    if (contentControlName != null)
      panelInfo = new String[] {contentControlName, "false"};
    else if (dockingControlName != null)
      panelInfo = new String[] {dockingControlName, "true"};

    return panelInfo;
  }

  protected void initDefaultCssProperties()
  {
    super.initDefaultCssProperties();
    // The control style is cleared for every trigger; tabs also lose the default control and
    // widget classes.
    m_controlCssStyle = null;
    if (m_isTabTrigger)
    {
      // Tabs use no default control or widget CSS class
      m_controlCssClass = null;
      m_widgetCssClass = null;
    }
  }

  protected String renderAlertIcon()
  {
    if (m_isTabTrigger)
    {
      // Tabs render no alert icon
      return "";
    }
    return super.renderAlertIcon();
  }

  private boolean isTriggerInlineRequest(String xfRuntime, ContextAwareTrigger trigger)
  {
    // An inline request is made for the calculate click event or for table, calculate, toggle, go,
    // search or set-value triggers.
    boolean isRequest = ((XForms.ON_CLICK_CALCULATE.equals(xfRuntime))
    || (trigger.isTableTrigger())
    || (trigger.isCalculateTrigger())
    || (trigger.isToggleTrigger())
    || (trigger.isGoTrigger()) 
    || (trigger.isSearchTrigger())
    || (trigger.isSetValueTrigger()));

    return isRequest;
  }
  
  protected boolean getIsReadOnly(XForms form, XFormsElement xforms_element)
  {
    boolean isReadOnly = false;
    if (xforms_element instanceof AbstractFormControl)
    {
      isReadOnly = ((AbstractFormControl) xforms_element).isReadOnly();
    }
    isReadOnly = isReadOnly || form.isReadOnly();
    // A read-only task makes the trigger read-only unless its runtime event is workflow related or
    // is the cancel event, so those buttons stay active.
    if (!XFormsTriggerControl.isWorkflowRelatedEvent(((ContextAwareTrigger)xforms_element).getRuntimeEvent()) 
         && (!XForms.ON_CLICK_CANCEL.equals(((ContextAwareTrigger)xforms_element).getRuntimeEvent())))
    {
      // This is not related to the workflow command buttons
      isReadOnly = isReadOnly || form.isReadOnlyTask();
    }  
    
    return isReadOnly;
  }
  
  /**
   * Used both as the direct onclick handler name and as the strHandlerMethod argument for inline
   * posts.
   */
  private static final String  ONCLICK_BUTTON = "onButtonClick";
  private static final String PRINT_XFORMS = "printXforms";
  private boolean m_isTabTrigger = false;
  private boolean m_isPrintTrigger = false;
  private boolean m_isSelectedTab = false;
}

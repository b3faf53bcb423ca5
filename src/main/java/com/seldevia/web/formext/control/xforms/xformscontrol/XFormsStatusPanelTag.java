/*
 * Renders a status panel for an XForms form. preStartTag looks up the status element under the
 * first body element of the Chiba XML container and collects its message children. renderEnd
 * writes a table that, when there are messages, shows the localized status label in black and each
 * localized message as a red list item. It then adds the status messages of every embedded inner
 * form, unlocalized. Nothing is written when no status element was found, and renderStart and
 * postEndTag write nothing, so all output comes from renderEnd.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.tools.util.DOMUtility;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.control.xforms.XForms;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.chiba.xml.xforms.exception.XFormsException;
import org.w3c.dom.Element;

public class XFormsStatusPanelTag extends XFormsControlTag
{

  public static final String XFORMS_STATUS_PANEL_CONTROL_DEFAULT_NAME = "xformsStatusPanel";

  /**
   * Set in preStartTag; null suppresses the whole panel.
   */
  private Element            statusElement                            = null;

  /**
   * Stays empty when there is no status element, in which case neither the label nor the top-level
   * messages are shown.
   */
  private List<Element>      msgElements                              = new LinkedList<Element>();

  @Override
  protected void renderEnd(JspWriter out) throws IOException, JspTagException
  {
    if (statusElement != null)
    {
      StringBuilder sb = new StringBuilder();
      Element label = DOMUtility.getChild(statusElement, "label");
      sb.append(renderHtmlElementStartTag("table", getControl().getName(), null, null, getHtmlTableDefaultProperties())).append("<tr><td>");
      if (!msgElements.isEmpty())
      {
        String message = label.getTextContent();
        // The message text itself is the bundle key; a null or empty translation falls back to the
        // raw text.
        String localizedMessage = s_nlsResourceClass.getString(message, LocaleService.getLocale());
        message = (localizedMessage != null && localizedMessage.length() != 0) ? localizedMessage : message;

        sb.append("<span style=\"color:black\">").append(escapeHtml(message)).append("</span>");

        for (Element e : msgElements)
        {
          message = e.getTextContent();
          localizedMessage = s_nlsResourceClass.getString(message, LocaleService.getLocale());
          message = (localizedMessage != null && localizedMessage.length() != 0) ? localizedMessage : message;

          sb.append("<li>").append("<span style=\"color:red\">").append(escapeHtml(message)).append("</span>").append("</li>");
        }
      }

      // Embedded-form messages are listed even when the outer form has none.
      Collection controls = m_xforms.getIncludedFormsControls().values();
      XForms embeddedXForms;
      for (Object control : controls)
      {
        if (control instanceof XFormsInnerFormControl)
        {          
          embeddedXForms = ((XFormsInnerFormControl) control).getEmbeddedXForms();
          // A failure while reading one embedded form skips only that form's messages; the rest of
          // the panel still renders.
          try
          {
            Element e = (Element) embeddedXForms.getXFormsProcessor().getChibaBean().getXMLContainer().getElementsByTagName("body").item(0);            
            Element statusElement = DOMUtility.getChild(e, "status");         

            if (statusElement != null)
            {
              List<Element> messages = DOMUtility.getChildren(statusElement, "message");
              for(Element el : messages)
              {
                sb.append("<li>").append("<span style=\"color:red\">").append(escapeHtml(el.getTextContent())).append("</span>").append("</li>");
              }
            }
          }
          catch (Exception ex)
          {
            // swallow
          }
        }
      }

      sb.append("</td></tr></table>"); // end of table

      out.print(sb);
    }
  }

  /**
   * Null gives an empty string; a<b becomes a&lt;b.
   */
  private static String escapeHtml(String text)
  {
    if (text == null)
      return "";
    StringBuilder sb = new StringBuilder(text.length() + 16);
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  protected void renderStart(JspWriter out) throws IOException, JspTagException
  {
    // no-opp
  }

  public void postEndTag() throws IOException, JspTagException
  {
    // no-opp
  }

  /**
   * Skips the lookup when no XForms is attached; an XFormsException from the container is rethrown
   * unchecked.
   */
  protected void preStartTag()
  {
    super.preStartTag();
    try
    {
      if (m_xforms != null)
      {
        statusElement = DOMUtility.getChild((Element) (super.m_chibaBean.getXMLContainer().getElementsByTagName("body").item(0)), "status");
        if (statusElement != null)
        {
          msgElements = DOMUtility.getChildren(statusElement, "message");
        }
      }
    }
    catch (XFormsException e)
    {
      throw new WrapperRuntimeException(e);

    }
  }

  /**
   * Clears the per-use state so a reused tag does not show stale messages.
   */
  public void release()
  {
    statusElement = null;
    msgElements.clear();
  }

  /**
   * Supplies the translations looked up with the label and message texts as keys.
   */
  private static NlsResourceBundle s_nlsResourceClass = new NlsResourceBundle("com.seldevia.web.formext.control.xforms.xformscontrol.XFormsStatusPanelTagNlsProp");
}

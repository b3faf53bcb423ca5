/*
 * Turns the text attributes of a rich text JSP tag into settings on a RichText control, then
 * writes that control into the page as HTML and script. The page sets attributes through the
 * setters. setControlProperties parses each non-empty one onto the control. renderEnd reads the
 * control back and chooses between an editable toolbar-and-frame editor and a read-only frame. In
 * the editable path, addToolbar calls one helper per widget, and most of them feed addButton and
 * generateStyle; it then appends the colour palette, table drawer and editing frame. The control's
 * element name prefixes every generated id, script variable and function name, and getString
 * supplies all visible labels from one lazily created message bundle.
 */
package com.seldevia.web.formext.control.xforms.richtext;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.ResourceFileUtil;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormRequest;
import com.seldevia.web.form.control.StringInputControlTag;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Each attribute is held as the raw text the page supplied, with null meaning not given. Nothing
 * is parsed until setControlProperties runs, and the rendering code reads the control rather than
 * these fields.
 */
public class RichTextTag extends StringInputControlTag
{
  /**
   * indicates presence of outline level heading combo
   */
  private String m_sHasHeading = null;

  /**
   * indicates presence of font family combo
   */
  private String m_sHasFontFamily = null;

  /**
   * indicates presence of font size combo
   */
  private String m_sHasFontSize = null;

  /**
   * indicates presence of bold button
   */
  private String m_sHasBold = null;

  /**
   * indicates presence of italic button
   */
  private String m_sHasItalic = null;

  /**
   * indicates presence of underline button
   */
  private String m_sHasUnderline = null;

  /**
   * indicates presence of left alignment button
   */
  private String m_sHasLeftAlignment =  null;

  /**
   *  indicates presence of center alignment button
   */
  private String m_sHasCenterAlignment =  null;

  /**
   * indicates presence of right alignment button
   */
  private String m_sHasRightAlignment =  null;

  /**
   * indicates presence of justify alignment button
   */
  private String m_sHasJustifyAlignment =  null;

  /**
   * indicates presence of ordered list button
   */
  private String m_sHasOrderedList =  null;

  /**
   * indicates presence of unordered list button
   */
  private String m_sHasUnorderedList =  null;

  /**
   * indicates presence of indent button
   */
  private String m_sHasIndent =  null;

  /**
   * indicates presence of outdent button
   */
  private String m_sHasOutdent =  null;

  /**
   * indicates presence of subscript button
   */
  private String m_sHasSubscript =  null;

  /**
   * indicates presence of superscript button
   */
  private String m_sHasSuperscript =  null;

  /**
   * indicates presence of text color button
   */
  private String m_sHasTextColor =  null;

  /**
   * indicates presence of background color button
   */
  private String m_sHasBackgroundColor =  null;

  /**
   * indicates presence of image insertion button
   */
  private String m_sHasImage =  null;

  /**
   * indicates presence of link creation button
   */
  private String m_sHasLink =  null;

  /**
   * indicates presence of table creation button
   */
  private String m_sHasTable =  null;

  /**
   * indicates presence of spell check button
   */
  private String m_sHasSpellCheck =  null;

  /**
   * indicates presence of undo button
   */
  private String m_sHasUndo =  null;

  /**
   * indicates presence of redo button
   */
  private String m_sHasRedo =  null;

  /**
   * indicates the presence of view html source button
   */
  private String m_sHasViewHtmlSource = null;

  /**
   * indicates border around text area
   */
  private String m_sBorder = null;

  /**
   * width of the text editor area
   */
  private String m_sWidth = null;

  /**
   * height of the text editor area
   */
  private String m_sHeight = null;

  /**
   * scrolling of text area
   */
  private String m_sScrolling = null;

  /**
   * frame alignment
   */
  private String m_sFrameAlignment = null;

  /**
   * indicates if the control is read only or not
   */

  private String m_sReadOnly = null;

  /**
   * resource bundle to look up localized messages
   */
  private NlsResourceBundle m_nlsResourceClass = null;

  /**
   * Base name of the client message script. renderEnd appends an optional "_" plus locale suffix
   * and then ".js". It falls back to this name plus ".js" when the localized file is not found.
   */
  private static final String DEFAULT_SCRIPT_MESSAGE = "scriptmessage";

  /**
   * Returning RichText makes the inherited tag machinery supply a control of that class.
   * setControlProperties, renderEnd and every add helper cast getControl() to RichText and rely on
   * this.
   */
  protected Class getControlClass()
  {
    return RichText.class;
  }

  /**
   * Puts the toolbar flags, border, size and frame alignment fields back to null after the
   * superclass releases its own state. These attributes then count as not given the next time this
   * tag instance is used.
   */
  public void release()
  {
    super.release();
    m_sHasHeading = null;
    m_sHasFontFamily = null;
    m_sHasFontSize = null;
    m_sHasBold = null;
    m_sHasItalic = null;
    m_sHasUnderline = null;
    m_sHasLeftAlignment = null;
    m_sHasCenterAlignment = null;
    m_sHasRightAlignment = null;
    m_sHasJustifyAlignment = null;
    m_sHasOrderedList = null;
    m_sHasUnorderedList = null;
    m_sHasIndent = null;
    m_sHasOutdent = null;
    m_sHasSubscript = null;
    m_sHasSuperscript = null;
    m_sHasTextColor = null;
    m_sHasBackgroundColor = null;
    m_sHasImage = null;
    m_sHasLink = null;
    m_sHasTable = null;
    m_sHasSpellCheck = null;
    m_sHasUndo = null;
    m_sHasRedo = null;
    m_sHasViewHtmlSource = null;
    m_sBorder = null;
    m_sWidth = null;
    m_sHeight = null;
    m_sFrameAlignment = null;
  }

  /**
   * Getters return the attribute text exactly as it was set, or null when the attribute was not
   * given or release has cleared it. Setters store the text without checks, and parsing happens
   * later in setControlProperties.
   */
  public String getHasHeading()
  {
    return m_sHasHeading;
  }

  public void setHasHeading(String sHasHeading)
  {
    m_sHasHeading = sHasHeading;
  }

  public String getHasFontFamily()
  {
    return m_sHasFontFamily;
  }

  public void setHasFontFamily(String sHasFontFamily)
  {
    m_sHasFontFamily = sHasFontFamily;
  }

  public String getHasFontSize()
  {
    return m_sHasFontSize;
  }

  public void setHasFontSize(String sHasFontSize)
  {
    m_sHasFontSize = sHasFontSize;
  }

  public String getHasBold()
  {
    return m_sHasBold;
  }

  public void setHasBold(String sHasBold)
  {
    m_sHasBold = sHasBold;
  }

  public String getHasItalic()
  {
    return m_sHasItalic;
  }

  public void setHasItalic(String sHasItalic)
  {
    m_sHasItalic = sHasItalic;
  }

  public String getHasUnderline()
  {
    return m_sHasUnderline;
  }

  public void setHasUnderline(String sHasUnderline)
  {
    m_sHasUnderline = sHasUnderline;
  }

  public String getHasLeftAlignment()
  {
    return m_sHasLeftAlignment;
  }

  public void setHasLeftAlignment(String sHasLeftAlignment)
  {
    m_sHasLeftAlignment = sHasLeftAlignment;
  }

  public String getHasRightAlignment()
  {
    return m_sHasRightAlignment;
  }

  public void setHasRightAlignment(String sHasRightAlignment)
  {
    m_sHasRightAlignment = sHasRightAlignment;
  }

  public String getHasJustifyAlignment()
  {
    return m_sHasJustifyAlignment;
  }

  public void setHasJustifyAlignment(String sHasJustifyAlignment)
  {
    m_sHasJustifyAlignment = sHasJustifyAlignment;
  }

  public String getHasOrderedList()
  {
    return m_sHasOrderedList;
  }

  public void setHasOrderedList(String sHasOrderedList)
  {
    m_sHasOrderedList = sHasOrderedList;
  }

  public String getHasUnorderedList()
  {
    return m_sHasUnorderedList;
  }

  public void setHasUnorderedList(String sHasUnorderedList)
  {
    m_sHasUnorderedList = sHasUnorderedList;
  }

  public String getHasIndent()
  {
    return m_sHasIndent;
  }

  public void setHasIndent(String sHasIndent)
  {
    m_sHasIndent = sHasIndent;
  }

  public String getHasOutdent()
  {
    return m_sHasOutdent;
  }

  public void setHasOutdent(String sHasOutdent)
  {
    m_sHasOutdent = sHasOutdent;
  }

  public String getHasSubscript()
  {
    return m_sHasSubscript;
  }

  public void setHasSubscript(String sHasSubscript)
  {
    m_sHasSubscript = sHasSubscript;
  }

  public String getHasSuperscript()
  {
    return m_sHasSuperscript;
  }

  public void setHasSuperscript(String sHasSuperscript)
  {
    m_sHasSuperscript = sHasSuperscript;
  }

  public String getHasTextColor()
  {
    return m_sHasTextColor;
  }

  public void setHasTextColor(String sHasTextColor)
  {
    m_sHasTextColor = sHasTextColor;
  }

  public String getHasBackgroundColor()
  {
    return m_sHasBackgroundColor;
  }

  public void setHasBackgroundColor(String sHasBackgroundColor)
  {
    m_sHasBackgroundColor = sHasBackgroundColor;
  }

  public String getHasImage()
  {
    return m_sHasImage;
  }

  public void setHasImage(String sHasImage)
  {
    m_sHasImage = sHasImage;
  }

  public String getHasTable()
  {
    return m_sHasTable;
  }

  public void setHasTable(String sHasTable)
  {
    m_sHasTable = sHasTable;
  }

  public String getHasLink()
  {
    return m_sHasLink;
  }

  public void setHasLink(String sHasLink)
  {
    m_sHasLink = sHasLink;
  }

  public String getHasSpellCheck()
  {
    return m_sHasSpellCheck;
  }

  public void setHasSpellCheck(String sHasSpellCheck)
  {
    m_sHasSpellCheck = sHasSpellCheck;
  }

  public String getHasUndo()
  {
    return m_sHasUndo;
  }

  public void setHasUndo(String sHasUndo)
  {
    m_sHasUndo = sHasUndo;
  }

  public String getHasRedo()
  {
    return m_sHasRedo;
  }

  public void setHasRedo(String sHasRedo)
  {
    m_sHasRedo = sHasRedo;
  }

  public String getHasViewHtmlSource()
  {
    return m_sHasViewHtmlSource;
  }

  public void setHasViewHtmlSource(String sHasViewHtmlSource)
  {
    m_sHasViewHtmlSource = sHasViewHtmlSource;
  }

  public String getBorder()
  {
    return m_sBorder;
  }

  public void setBorder(String sBorder)
  {
    m_sBorder = sBorder;
  }

  public String getWidth()
  {
    return m_sWidth;
  }

  public void setWidth(String sWidth)
  {
    m_sWidth = sWidth;
  }

  public String getHeight()
  {
    return m_sHeight;
  }

  public void setHeight(String sHeight)
  {
    m_sHeight = sHeight;
  }

  public String getFrameAlignment()
  {
    return m_sFrameAlignment;
  }

  public void setFrameAlignment(String sFrameAlignment)
  {
    m_sFrameAlignment = sFrameAlignment;
  }

  public String getHasCenterAlignment()
  {
    return m_sHasCenterAlignment;
  }

  public void setHasCenterAlignment(String sHasCenterAlignment)
  {
    m_sHasCenterAlignment = sHasCenterAlignment;
  }

  public String getReadOnly()
  {
    return m_sReadOnly;
  }

  public void setReadOnly(String sReadOnly)
  {
    m_sReadOnly = sReadOnly;
  }

  public String getScrolling()
  {
    return m_sScrolling;
  }

  public void setScrolling(String sScolling)
  {
    m_sScrolling = sScolling;
  }

  /**
   * Copies the parsed attributes onto the control. Each attribute is skipped when it is null or
   * empty, so the control keeps whatever value it already had. An attribute therefore acts only as
   * an override and never resets a control property to unset.
   */
  protected void setControlProperties(Control control)
  {
    // Base properties are applied first, so the values set below win wherever both touch the same
    // control property.
    super.setControlProperties(control);

    // The cast holds because getControlClass makes the framework supply a RichText.
    RichText richtext = (RichText)control;

    // Boolean.valueOf gives true only for "true" in any letter case. "TRUE" turns the heading
    // combo on, while "yes", "1" or "on" all give false and hide it instead of being rejected.
    if (m_sHasHeading != null && m_sHasHeading.length() > 0)
    {
      richtext.setHasHeading(Boolean.valueOf(m_sHasHeading));
    }

    // The remaining toolbar flags follow the same test and parse one by one. A flag left off the
    // tag keeps whatever default the RichText control already holds.
    if (m_sHasFontFamily != null && m_sHasFontFamily.length() > 0)
    {
      richtext.setHasFontFamily(Boolean.valueOf(m_sHasFontFamily));
    }

    if (m_sHasFontSize != null && m_sHasFontSize.length() > 0)
    {
      richtext.setHasFontSize(Boolean.valueOf(m_sHasFontSize));
    }

    if (m_sHasBold != null && m_sHasBold.length() > 0)
    {
      richtext.setHasBold(Boolean.valueOf(m_sHasBold));
    }

    if (m_sHasItalic != null && m_sHasItalic.length() > 0)
    {
      richtext.setHasItalic(Boolean.valueOf(m_sHasItalic));
    }

    if (m_sHasUnderline != null && m_sHasUnderline.length() > 0)
    {
      richtext.setHasUnderline(Boolean.valueOf(m_sHasUnderline));
    }

    if (m_sHasLeftAlignment != null && m_sHasLeftAlignment.length() > 0)
    {
      richtext.setHasLeftAlignment(Boolean.valueOf(m_sHasLeftAlignment));
    }

    if (m_sHasCenterAlignment != null && m_sHasCenterAlignment.length() > 0)
    {
      richtext.setHasCenterAlignment(Boolean.valueOf(m_sHasCenterAlignment));
    }

    if (m_sHasRightAlignment != null && m_sHasRightAlignment.length() > 0)
    {
      richtext.setHasRightAlignment(Boolean.valueOf(m_sHasRightAlignment));
    }

    if (m_sHasJustifyAlignment != null && m_sHasJustifyAlignment.length() > 0)
    {
      richtext.setHasJustifyAlignment(Boolean.valueOf(m_sHasJustifyAlignment));
    }

    if (m_sHasOrderedList != null && m_sHasOrderedList.length() > 0)
    {
      richtext.setHasOrderedList(Boolean.valueOf(m_sHasOrderedList));
    }

    if (m_sHasUnorderedList != null && m_sHasUnorderedList.length() > 0)
    {
      richtext.setHasUnorderedList(Boolean.valueOf(m_sHasUnorderedList));
    }

    if (m_sHasIndent != null && m_sHasIndent.length() > 0)
    {
      richtext.setHasIndent(Boolean.valueOf(m_sHasIndent));
    }
    if (m_sHasOutdent != null && m_sHasOutdent.length() > 0)
    {
      richtext.setHasOutdent(Boolean.valueOf(m_sHasOutdent));
    }
    if (m_sHasSubscript != null && m_sHasSubscript.length() > 0)
    {
      richtext.setHasSubscript(Boolean.valueOf(m_sHasSubscript));
    }
    if (m_sHasSuperscript != null && m_sHasSuperscript.length() > 0)
    {
      richtext.setHasSuperscript(Boolean.valueOf(m_sHasSuperscript));
    }
    if (m_sHasTextColor != null && m_sHasTextColor.length() > 0)
    {
      richtext.setHasTextColor(Boolean.valueOf(m_sHasTextColor));
    }
    if (m_sHasBackgroundColor != null && m_sHasBackgroundColor.length() > 0)
    {
      richtext.setHasBackgroundColor(Boolean.valueOf(m_sHasBackgroundColor));
    }
    if (m_sHasImage != null && m_sHasImage.length() > 0)
    {
      richtext.setHasImage(Boolean.valueOf(m_sHasImage));
    }
    if (m_sHasLink != null && m_sHasLink.length() > 0)
    {
      richtext.setHasLink(Boolean.valueOf(m_sHasLink));
    }
    if (m_sHasTable != null && m_sHasTable.length() > 0)
    {
      richtext.setHasTable(Boolean.valueOf(m_sHasTable));
    }
    if (m_sHasSpellCheck != null && m_sHasSpellCheck.length() > 0)
    {
      richtext.setHasSpellCheck(Boolean.valueOf(m_sHasSpellCheck));
    }
    if (m_sHasUndo != null && m_sHasUndo.length() > 0)
    {
      richtext.setHasUndo(Boolean.valueOf(m_sHasUndo));
    }
    if (m_sHasRedo != null && m_sHasRedo.length() > 0)
    {
      richtext.setHasRedo(Boolean.valueOf(m_sHasRedo));
    }
    if (m_sHasViewHtmlSource != null && m_sHasViewHtmlSource.length() > 0)
    {
      richtext.setHasViewHtmlSource(Boolean.valueOf(m_sHasViewHtmlSource));
    }
    // Integer.valueOf throws NumberFormatException for text such as "2px" or " 2", and the
    // exception leaves this method. Border, width and height must therefore be plain decimal
    // integers like "1" or "400".
    if (m_sBorder != null && m_sBorder.length() > 0)
    {
      richtext.setBorder(Integer.valueOf(m_sBorder));
    }

    // Width follows the same integer rule. For example, "600" becomes 600, which renderEnd later
    // writes into the toolbar cell style and addIFrame writes into the frame width attribute.
    if (m_sWidth != null && m_sWidth.length() > 0)
      richtext.setWidth(Integer.valueOf(m_sWidth));

    if (m_sHeight != null && m_sHeight.length() > 0)
      richtext.setHeight(Integer.valueOf(m_sHeight));

    // Frame alignment and scrolling pass through as text without any check. addIFrame later writes
    // them into the frame's align and scrolling attributes.
    if (m_sFrameAlignment != null && m_sFrameAlignment.length() > 0)
    {
      richtext.setFrameAlignment(m_sFrameAlignment);
    }

    if (m_sScrolling != null && m_sScrolling.length() > 0)
    {
      richtext.setScrolling(m_sScrolling);
    }

    // Read-only works in one direction only. "true" in any case disables the control. "false",
    // empty or null leave the enabled state as it was, so this attribute never re-enables a
    // control.
    if (m_sReadOnly != null && Boolean.valueOf(m_sReadOnly).booleanValue())
    {
      richtext.setEnabled(false);
    }
  }


  /**
   * Builds the whole control in one buffer and prints it once at the end of the tag. An enabled,
   * visible control becomes the toolbar, hidden textarea, frame and editor start-up script. A
   * disabled, visible control becomes a read-only frame filled from the hidden contents field. An
   * invisible control writes nothing.
   */
  protected void renderEnd(JspWriter jspwriter) throws IOException
  {

    RichText control = (RichText) getControl();

    // A local copy is taken so the Safari case can switch to the read-only markup without changing
    // the control's own enabled state.
    boolean bEnabled = control.isEnabled();
    // Everything goes into this buffer, including the Safari alert script, so no output reaches
    // the writer unless the control is visible.
    final StringBuffer srcBuffer = new StringBuffer(128);

    // When ClientInfoService reports a Safari client, an enabled editor is rendered through the
    // read-only branch. An alert showing the localized MSG_CAN_NOT_SET_DESIGN_MODE text is queued
    // ahead of it.
    if( bEnabled && ClientInfoService.getInfo().isBrowser(ClientInfo.SAFARI))
    {
      // designMode can't be set in Safari, so fall back to a read-only view
      bEnabled = false;

      srcBuffer.append("<script type=\"text/javascript\" >");
      // The localized message is placed between single quotes inside the alert call, so the text
      // ends up inside a script string literal.
      srcBuffer.append("alert('").append(getString("MSG_CAN_NOT_SET_DESIGN_MODE")).append("')");
      srcBuffer.append("</script>");

    }
    // For an invisible control the buffer is dropped, alert included, and nothing is printed.
    if (control.isVisible())
    {
      //construct the javascript src string
      final String elementName = control.getElementName();
      // Absolute script base built from the current request and the kupu folder. Every script
      // include below, and the existence check for the localized message file, hangs off this
      // prefix.
      final String urlPrefix = Form.makeUrl(getForm().getPageContext().getRequest(), "webcomponent/xforms/scripts/kupu");
      if (bEnabled)
      {
        // Marks the control as needing a client pre-submit step. This matches the prepare_
        // function registered further down, which hands the editor contents to the form before it
        // is sent.
        control.setPreSubmitClientEvent();

        // For inline requests the pre-submit event is marked as already set.
        FormRequest frmreqHelper = (FormRequest)getForm().getPageContext().getAttribute( "__dmfFormRequest", PageContext.REQUEST_SCOPE);
        // The form request is read from the request-scope attribute "__dmfFormRequest". For an
        // inline request the control is flagged, so the pre-submit event is not expected to be set
        // again.
        if( frmreqHelper.isInlineRequest() ) 
        {
          control.setIsPreSubmitEventSet(true);
        }
              
        // The actual richtext html-editor.
        // Renderer specific JS
        srcBuffer.append("<script type=\"text/javascript\" >");
        // The inline script reads a g_clientInfo object and ClientInfo constants that must already
        // exist on the page when it runs. Any client matching none of the listed checks gets a
        // sentinel string as BROWSER_NAME instead of a browser name.
        srcBuffer.append("var BROWSER_NAME;\n")
                 .append("if (g_clientInfo.isBrowser(ClientInfo.NETSCAPE) || g_clientInfo.isBrowser(ClientInfo.MOZILLA)) {\n")
                 .append("BROWSER_NAME = \"Mozilla\";\n")
                 .append("} else if (g_clientInfo.isBrowser(ClientInfo.MSIE)) {\n")
                 .append("BROWSER_NAME = \"IE\";\n")
                 .append("} else {\n")
                 .append("BROWSER_NAME = \"Browser not supported!\";\n")
                 .append("}");
        srcBuffer.append("</script>");

        // Kupu editor scripts
        srcBuffer.append("<script type=\"text/javascript\" src=\"")
                 .append(urlPrefix)
                 .append("/common/kupucontentfilters.js\"></script>\n");
        // The three core editor files load as plain script tags in a fixed order: content filters,
        // helpers, then the editor. All of them come ahead of the message file and the files under
        // the dctm folder.
        srcBuffer.append("<script type=\"text/javascript\" src=\"")
                 .append(urlPrefix)
                 .append("/common/kupuhelpers.js\"></script>\n");
        srcBuffer.append("<script type=\"text/javascript\" src=\"")
                 .append(urlPrefix)
                 .append("/common/kupueditor.js\"></script>\n");

        // Dctm specific stuff
        // check whether there is a specific scriptmessage_<locale>.js file for the
        // locale of the current request. if no such file exists then default to
        // using the non-localized file.

        StringBuffer scriptMsgFileName = new StringBuffer();
        // Builds the message script name from the default base and the request locale. For
        // example, locale fr_FR gives "scriptmessage_fr_FR.js" and en_US gives plain
        // "scriptmessage.js". A locale whose string form is empty but has variant V gives
        // "scriptmessage_V.js".
        scriptMsgFileName.append(DEFAULT_SCRIPT_MESSAGE);

        Locale locale = LocaleService.getLocale();
        String language = locale.toString();

        // en_US is treated like no locale: it never gets a language suffix and uses the neutral
        // file, plus a variant suffix when the variant is set.
        if ((language.length() == 0) || "en_US".equalsIgnoreCase(language))
        {
          if (locale.getVariant().length() != 0)
          scriptMsgFileName.append('_').append(locale.getVariant());
        }
        else
        {
            // Any other locale appends its full toString, so "de_DE" yields
            // "scriptmessage_de_DE.js". There is no step down to a language-only name such as
            // "scriptmessage_de.js"; the only fallback is the neutral file.
            scriptMsgFileName.append("_").append(language);
        }
        // ".js" is appended last, after whichever suffix was chosen, so the name checked and the
        // name loaded have the same form.
        scriptMsgFileName.append(".js");

        // check for the resource file.
        HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
        // The context path goes with the candidate path to ResourceFileUtil.resourceExists, and
        // the result decides whether the localized file is used.
        String ctxPath = request.getContextPath();

        // The path checked is urlPrefix + "/dctm/" + the candidate name. That is the same path the
        // script tag below will request, so a found file is exactly the one the browser loads.
        boolean fileFound = ResourceFileUtil.resourceExists(
                                 urlPrefix + "/dctm/" + scriptMsgFileName, ctxPath);
        // fall back to using the non-localized scriptmessage.js file if a locale
        // specific file is not found
        if (!fileFound)
        {
          // The neutral name replaces the buffer without a second existence check, so
          // scriptmessage.js is expected to be present.
          scriptMsgFileName = new StringBuffer().append(DEFAULT_SCRIPT_MESSAGE).append(".js");
        }

        // The src is built from the same prefix and folder as the existence check, ending in
        // whichever name survived it.
        srcBuffer.append("<script type=\"text/javascript\" src=\"")
                 .append(urlPrefix)
                 .append("/dctm/")
        // Add the file name to the script element with specific locale or neutral
                 .append(scriptMsgFileName)
                 .append("\"></script>\n");

        // The remaining dctm scripts load after the message file in a fixed order. initKupu is
        // called as soon as the start-up script below runs, so it must already be defined by one
        // of the scripts included before that point.
        srcBuffer.append("<script type=\"text/javascript\" src=\"")
                 .append(urlPrefix)
                 .append("/dctm/dctmhelpers.js\"></script>\n");
        srcBuffer.append("<script type=\"text/javascript\" src=\"")
                 .append(urlPrefix)
                 .append("/dctm/dctmeditor.js\"></script>\n");
        srcBuffer.append("<script type=\"text/javascript\" src=\"")
                 .append(urlPrefix)
                 .append("/dctm/dctminit.js\"></script>\n");
        srcBuffer.append("<script type=\"text/javascript\" src=\"")
                 .append(urlPrefix)
                 .append("/dctm/dctmcontextmenu.js\"></script>\n");
        srcBuffer.append("<script type=\"text/javascript\" src=\"")
                 .append(urlPrefix)
                 .append("/dctm/dctmbasetools.js\"></script>\n");
        srcBuffer.append("<script type=\"text/javascript\" src=\"")
                 .append(urlPrefix)
                 .append("/dctm/dctmdialogs.js\"></script>\n");
        srcBuffer.append("<script type=\"text/javascript\" src=\"")
                 .append(urlPrefix)
                 .append("/dctm/dctmhtmlcontentfilters.js\"></script>\n");

        // add the toolbar table
        srcBuffer.append("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\">")
                 .append("<tr><td style=\"{width: ")
                 .append(control.getWidth())
                 .append("}\"");

        // don't allow wrapping of the toolbar for MSIE
        if (ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE))
        {
          // Only clients reported as MSIE get nowrap on the toolbar cell. Others may wrap buttons
          // onto several lines when the cell width, taken from control.getWidth(), is narrower
          // than the toolbar.
          srcBuffer.append(" nowrap");
        }
        // The cell tag is closed only after the optional nowrap, so nowrap lands among the td
        // attributes.
        srcBuffer.append(">");

        // addToolbar writes more than the toolbar: the colour palette, the table drawer and the
        // editing frame all end up inside this one table cell.
        addToolbar(srcBuffer, elementName);

        srcBuffer.append("</td></tr></table>");

        // add a hidden textarea that will take the contents when the form is submitted.
        // The name and the id is set to the controls element name suffixed with '_hiddentextarea'
        srcBuffer.append("<textarea style='display: none' name='")
                 .append(elementName)
                 .append("_hiddentextarea' ")
                 .append(" id='")
                 .append(elementName)
                 .append("_hiddentextarea' ");
         // The hidden textarea takes the control's tab index through the inherited renderTabIndex.
         // With elementName "body", its name and id are both "body_hiddentextarea".
         renderTabIndex(srcBuffer);
         srcBuffer.append(" ></textarea>");

        // Initialize the html editor
        // Create a variable to identify this rteditor instance.
        srcBuffer.append("<script language=\"JavaScript\">\n");
        // Each editor gets its own global script names derived from the element name. For
        // elementName "rt1" this writes "var frame_rt1 = document.getElementById('rt1');" and "var
        // rteditor_rt1= initKupu(frame_rt1);", so the element name must be usable inside a script
        // identifier.
        srcBuffer.append("var frame_");
        srcBuffer.append(elementName);
        srcBuffer.append(" = document.getElementById('");
        srcBuffer.append(elementName);
        // The element looked up is the frame written by addIFrame, whose id is the bare element
        // name. It was appended earlier in the buffer, so it already exists when this script runs.
        srcBuffer.append("');\n");
        srcBuffer.append("var rteditor_");
        srcBuffer.append(elementName);
        srcBuffer.append("= initKupu(frame_");
        srcBuffer.append(elementName);
        srcBuffer.append(");\n");
        srcBuffer.append("rteditor_");
        srcBuffer.append(elementName);
        // initialize() runs immediately as the page parses this script. It relies on the toolbar,
        // palette, drawer and frame above having already been written into the page.
        srcBuffer.append(".initialize();\n");

        // Provide the updated contents for form submission using the prepareForm function.
        // This function is registered as a pre-submit client event handler.
        srcBuffer.append("function prepare_");
        srcBuffer.append(elementName);
        srcBuffer.append("()\n");
        srcBuffer.append("{\n");
        srcBuffer.append("if (document.getElementById('").append(elementName).append("')) {");
        srcBuffer.append("rteditor_");
        srcBuffer.append(elementName);
        // prepareForm is always given document.forms[0], the first form on the page, together with
        // the element name. The editor must therefore sit in the page's first form for its
        // contents to reach the right form.
        srcBuffer.append(".prepareForm(document.forms[0], '");
        srcBuffer.append(elementName);
        srcBuffer.append("');\n");
        srcBuffer.append("}\n");
        srcBuffer.append("}\n");
        srcBuffer.append("</script>\n");

        // The handler is registered under the key "prepareForm_<name>" only if nothing is
        // registered there yet. This keeps a second run of this script for the same element name
        // from adding a duplicate handler.
        srcBuffer.append("<script type=\"text/javascript\">")
                 .append("if (!hasRegisteredClientEventHandler(null, \"prepareForm_")
                 .append(elementName)
                 .append("\", prepare_")
                 .append(elementName)
                 .append(")){")
                 .append("registerPreSubmitClientEventHandler(null, \"prepareForm_")
                 .append(elementName)
                 .append("\", prepare_")
                 .append(elementName)
                 .append(");}\n")
                 .append("</script>");
      }
      else
      {
        // read-only iframe view of the content
        srcBuffer.append("<div style=\"{width: ").append(control.getWidth()).append("}\">");
        // Read-only branch: addIFrame writes the frame and the hidden field holding the control
        // value, and the script below copies that field into the frame body as HTML. In the Safari
        // case the control is still enabled, so addIFrame omits the readonly attribute there.
        addIFrame(srcBuffer, elementName);
        srcBuffer.append("</div>");
        srcBuffer.append("<script language=\"JavaScript\">\n");
        // The contents come from the <name>_HIDDEN_CONTENTS field, and nothing is copied when that
        // field is missing. The frame document is found through contentDocument, falling back to
        // contentWindow.document for clients that lack it.
        srcBuffer.append("var hiddenContents = window.document.getElementById('")
                 .append(elementName).append("_HIDDEN_CONTENTS');")
                 .append("if(hiddenContents){\n");
        srcBuffer.append("var rtIFrame = window.document.getElementById('")
                 .append(elementName).append("');")
                 .append("var doc = (rtIFrame.contentDocument) ?")
                 .append(" rtIFrame.contentDocument : rtIFrame.contentWindow.document;")
                 .append("doc.body.innerHTML = hiddenContents.value;\n")
                 .append("}");
        srcBuffer.append("</script>\n");

      }
      // This is the only write to the page. An exception while building the buffer therefore
      // leaves no partial editor in the output.
      jspwriter.print(srcBuffer.toString());
    }
    //end of rendering for rich text
  }

  /**
   * Writes the complete quoted style value, quotes and braces included, so callers append only "
   * style=" before it. true gives "{display: inline}" and false gives "{display: none}", each
   * wrapped in double quotes.
   */
  private void generateStyle(StringBuffer buffer, boolean visible)
  {
    if (visible)
    {
      buffer.append("\"{display: inline}\"");
    }
    else
    {
      buffer.append("\"{display: none}\"");
    }
  }

  /**
   * Outline level combo with id <name>_dctm-tb-styles. It is always written and takes its display
   * from the control's heading flag, so turning the flag off hides it rather than leaving it out.
   */
  private void addHeading(StringBuffer buffer, String elementName)
  {//---------------outline level combo-----------------------//
    RichText control = (RichText) getControl();

    buffer.append("<select id=\"");
    buffer.append(elementName);
    buffer.append("_dctm-tb-styles\"");
    renderTabIndex(buffer);

    buffer.append(" style=");
    generateStyle(buffer, control.getHasHeading());

    buffer.append(" title=\"")
          .append(getString("MSG_OUTLINE_LEVEL"))
          .append("\"")
          .append(">");
    // The option names are fixed, these are HTML tags.
    buffer.append("<option value=\"P\">").append(getString("MSG_NORMAL")).append("</option>");
    // The option values P, H1 to H6 and PRE are block tag names, and only the labels are
    // localized. MSG_HEADING is reused with the level after it, so H3 shows as the localized
    // heading word followed by " 3".
    buffer.append("<option value=\"H1\">");
    buffer.append("<span>").append(getString("MSG_HEADING")).append("</span> 1");
    buffer.append("</option>");
    buffer.append("<option value=\"H2\">");
    buffer.append("<span>").append(getString("MSG_HEADING")).append("</span> 2");
    buffer.append("</option>");
    buffer.append("<option value=\"H3\">");
    buffer.append("<span>").append(getString("MSG_HEADING")).append("</span> 3");
    buffer.append("</option>");
    buffer.append("<option value=\"H4\">");
    buffer.append("<span>").append(getString("MSG_HEADING")).append("</span> 4");
    buffer.append("</option>");
    buffer.append("<option value=\"H5\">");
    buffer.append("<span>").append(getString("MSG_HEADING")).append("</span> 5");
    buffer.append("</option>");
    buffer.append("<option value=\"H6\">");
    buffer.append("<span>").append(getString("MSG_HEADING")).append("</span> 6");
    buffer.append("</option>");
    buffer.append("<option value=\"PRE\">").append(getString("MSG_FORMATTED")).append("</option>");
    buffer.append("</select>");
  }

  /**
   * Font family combo with id <name>_dctm-font-name, shown according to the control's font family
   * flag. Option values are the font names themselves; all texts are fixed except the localized
   * first entry.
   */
  private void addFontFamily(StringBuffer buffer, String elementName)
  {

    //-----Font face combo---------------------------------------//
    RichText control = (RichText) getControl();

    buffer.append("<select id=\"");
    buffer.append(elementName);
    buffer.append("_dctm-font-name\"");
    renderTabIndex(buffer);

    buffer.append(" style=");
    generateStyle(buffer, control.getHasFontFamily());

    buffer.append(" title=\"")
          .append(getString("MSG_FONT_FAMILY"))
          .append("\"").append(">");
    // The localized default entry and a later named entry carry the same value, so choosing either
    // sends the same font name. Being first, the default entry is the one selected when the page
    // loads.
    buffer.append("<option value=\"Times New Roman\">").append(getString("MSG_DEFAULT_FONT")).append("</option>");
    //The option names and values are fixed. they are font names.
    buffer.append("<option value=\"Arial\">");
    buffer.append("<span>Arial</span>");
    buffer.append("</option>");
    buffer.append("<option value=\"Comic Sans MS\">");
    buffer.append("<span>Comic Sans MS</span>");
    buffer.append("</option>");
    buffer.append("<option value=\"Courier\">");
    buffer.append("<span>Courier</span>");
    buffer.append("</option>");
    buffer.append("<option value=\"Courier New\">");
    buffer.append("<span>Courier New</span>");
    buffer.append("</option>");
    buffer.append("<option value=\"Georgia\">");
    buffer.append("<span>Georgia</span>");
    buffer.append("</option>");
    buffer.append("<option value=\"Helvetica\">");
    buffer.append("<span>Helvetica</span>");
    buffer.append("</option>");
    buffer.append("<option value=\"Impact\">");
    buffer.append("<span>Impact</span>");
    buffer.append("</option>");
    buffer.append("<option value=\"Times New Roman\">");
    buffer.append("<span>Times New Roman</span>");
    buffer.append("</option>");
    buffer.append("<option value=\"Trebuchet MS\">");
    buffer.append("<span>Trebuchet MS</span>");
    buffer.append("</option>");
    buffer.append("<option value=\"Verdana\">");
    buffer.append("<span>Verdana</span>");
    buffer.append("</option>");
    buffer.append("<option value=\"Webdings\">");
    buffer.append("<span>Webdings</span>");
    buffer.append("</option>");
    buffer.append("</select>");
  }

  /**
   * Font size combo with id <name>_dctm-font-size. Values 1 to 7 are size steps, and the point
   * figures in the labels are display text only; for example, value 5 is shown as 18 pt.
   */
  private void addFontSize(StringBuffer buffer, String elementName)
  {
    RichText control = (RichText) getControl();

    buffer.append("<select id=\"");

    buffer.append(elementName);
    buffer.append("_dctm-font-size\"");
    renderTabIndex(buffer);

    buffer.append(" style=");
    generateStyle(buffer, control.getHasFontSize());

    buffer.append(" title=\"")
          .append(getString("MSG_FONT_SIZE"))
          .append("\"")
          .append(">");
    //The option names and values are fixed. they are font sizes.
    buffer.append("<option value=\"3\">").append(getString("MSG_NORMAL")).append("</option>");
    // The localized normal entry just written shares value 3 with the 12 pt entry below, so both
    // select the same size.
    buffer.append("<option value=\"1\">");
    buffer.append("<span>8 pt</span>");
    buffer.append("</option>");
    buffer.append("<option value=\"2\">");
    buffer.append("<span>10 pt</span>");
    buffer.append("</option>");
    buffer.append("<option value=\"3\">");
    buffer.append("<span>12 pt</span>");
    buffer.append("</option>");
    buffer.append("<option value=\"4\">");
    buffer.append("<span>14 pt</span>");
    buffer.append("</option>");
    buffer.append("<option value=\"5\">");
    buffer.append("<span>18 pt</span>");
    buffer.append("</option>");
    buffer.append("<option value=\"6\">");
    buffer.append("<span>24 pt</span>");
    buffer.append("</option>");
    buffer.append("<option value=\"7\">");
    buffer.append("<span>36 pt</span>");
    buffer.append("</option>");
    buffer.append("</select>");
  }

  /**
   * Each add...Button helper only fills in the arguments for addButton. Traced for elementName
   * "rt1": class dctm-bold, id rt1_dctm-bold-button, and title of the localized MSG_BOLD text
   * followed by ": alt-b". It also gets accesskey b, a style from the control's bold flag, and
   * onClick FormatText('rt1', 'rt1_dctm-bold-button', 'bold', '').
   */
  private void addBoldButton(StringBuffer buffer, String elementName)
  {
    RichText control = (RichText) getControl();

    String cmd = "bold";
    String cssClass = "dctm-bold";
    String idSfx = "dctm-bold-button";
    String title = getString("MSG_BOLD");
    String accKey = "b";
    Boolean bVisible = control.getHasBold();
    // idSfx and targetSfx are equal here, so the button passes its own id to FormatText as the
    // target.
    String targetSfx = "dctm-bold-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  /**
   * Same pattern as bold, with the italic command, class dctm-italic and access key i.
   */
  private void addItalicButton(StringBuffer buffer, String elementName)
  {
    RichText control = (RichText) getControl();

    String cmd = "italic";
    String cssClass = "dctm-italic";
    String idSfx = "dctm-italic-button";
    String title = getString("MSG_ITALIC");
    String accKey = "i";
    Boolean bVisible = control.getHasItalic();
    String targetSfx = "dctm-italic-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  /**
   * Same pattern again for underline, with access key u and the control's underline flag deciding
   * display.
   */
  private void addUnderlineButton(StringBuffer buffer, String elementName)
  {
    RichText control = (RichText) getControl();

    String cmd = "underline";
    String cssClass = "dctm-underline";
    String idSfx = "dctm-underline-button";
    String title = getString("MSG_UNDERLINE");
    String accKey = "u";
    Boolean bVisible = control.getHasUnderline();
    String targetSfx = "dctm-underline-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  /**
   * The four alignment buttons send the commands justifyleft, justifycenter, justifyright and
   * justifyfull. Their access keys l, c, r and j appear both in the title suffix and in the
   * accesskey attribute.
   */
  private void addLeftAlignmentButton(StringBuffer buffer, String elementName)
  {
    RichText control = (RichText) getControl();

    String cmd = "justifyleft";
    String cssClass = "dctm-justifyleft";
    String idSfx = "dctm-justifyleft-button";
    String title = getString("MSG_LEFT_JUSTIFY");
    String accKey = "l";
    Boolean bVisible = control.getHasLeftAlignment();
    String targetSfx = "dctm-justifyleft-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  private void addCenterAlignmentButton(StringBuffer buffer, String elementName)
  {
    RichText control = (RichText) getControl();

    String cmd = "justifycenter";
    String cssClass = "dctm-justifycenter";
    String idSfx = "dctm-justifycenter-button";
    String title = getString("MSG_CENTER_JUSTIFY");
    String accKey = "c";
    Boolean bVisible = control.getHasCenterAlignment();
    String targetSfx = "dctm-justifycenter-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  private void addRightAlignmentButton(StringBuffer buffer, String elementName)
  {
    RichText control = (RichText) getControl();

    String cmd = "justifyright";
    String cssClass = "dctm-justifyright";
    String idSfx = "dctm-justifyright-button";
    String title = getString("MSG_RIGHT_JUSTIFY");
    String accKey = "r";
    Boolean bVisible = control.getHasRightAlignment();
    String targetSfx = "dctm-justifyright-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  private void addJustifyAlignmentButton(StringBuffer buffer, String elementName)
  {
    RichText control = (RichText) getControl();

    String cmd = "justifyfull";
    String cssClass = "dctm-justifyfull";
    String idSfx = "dctm-justifyfull-button";
    String title = getString("MSG_FULL_JUSTIFY");
    String accKey = "j";
    Boolean bVisible = control.getHasJustifyAlignment();
    String targetSfx = "dctm-justifyfull-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  /**
   * Both list buttons send the shared target suffix dctm-list-button instead of their own id
   * suffix. For elementName "rt1", the ordered list button has id rt1_dctm-list-ol-addbutton but
   * passes rt1_dctm-list-button as its target.
   */
  private void addOrderedListButton(StringBuffer buffer, String elementName)
  {
    RichText control = (RichText) getControl();

    String cmd = "insertorderedlist";
    String cssClass = "dctm-insertorderedlist";
    String idSfx = "dctm-list-ol-addbutton";
    String title = getString("MSG_NUMBERED_LIST");
    // A symbol access key works like a letter, so the title ends in ": alt-#".
    String accKey = "#";
    Boolean bVisible = control.getHasOrderedList();
    String targetSfx = "dctm-list-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  /**
   * Besides the unordered list button, this writes two selects that are always hidden:
   * <name>_dctm-ulstyles and <name>_dctm-olstyles, holding bullet and numbering style values. They
   * are written only here, not by addOrderedListButton.
   */
  private void addUnorderedListButton(StringBuffer buffer, String elementName)
  {
    RichText control = (RichText) getControl();

    String cmd = "insertunorderedlist";
    String cssClass = "dctm-insertunorderedlist";
    String idSfx = "dctm-list-ul-addbutton";
    String title = getString("MSG_UNORDERED_LIST");
    String accKey = "*";
    Boolean bVisible = control.getHasUnorderedList();
    String targetSfx = "dctm-list-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);

    // Styles for unordered lists.
    buffer.append("<select style=\"display: none\"");
    buffer.append(" id=\"");
    buffer.append(elementName);
    buffer.append("_dctm-ulstyles");
    buffer.append("\">");
    // The option texts are numeric character references shown as bullet marks. The values disc,
    // square, circle and none are the actual style names.
    buffer.append("<option value=\"disc\">&#x25CF;</option>");
    buffer.append("<option value=\"square\">&#x25A0;</option>");
    buffer.append("<option value=\"circle\">&#x25CB;</option>");
    buffer.append("<option value=\"none\">no bullet</option>");
    buffer.append("</select>");

    // Styles for ordered lists
    buffer.append("<select style=\"display: none\"");
    buffer.append(" id=\"");
    buffer.append(elementName);
    buffer.append("_dctm-olstyles");
    buffer.append("\">");
    // Ordered list values are list style names. The texts 1, I, i, A and a show a sample numeral
    // for each.
    buffer.append("<option value=\"decimal\">1</option>");
    buffer.append("<option value=\"upper-roman\">I</option>");
    buffer.append("<option value=\"lower-roman\">i</option>");
    buffer.append("<option value=\"upper-alpha\">A</option>");
    buffer.append("<option value=\"lower-alpha\">a</option>");
    buffer.append("</select>");
  }

  /**
   * Indent button with the indent command and class dctm-indent, shown according to the control's
   * indent flag.
   */
  private void addIndentButton(StringBuffer buffer, String elementName)
  {
    RichText control = (RichText) getControl();

    String cmd = "indent";
    String cssClass = "dctm-indent";
    String idSfx = "dctm-indent-button";
    String title = getString("MSG_INDENT");
    // The access key is written as the entity &gt; into both the title and the accesskey
    // attribute. Since both sit inside HTML attributes, the browser decodes it to the greater-than
    // sign.
    String accKey = "&gt;";
    Boolean bVisible = control.getHasIndent();
    String targetSfx = "dctm-indent-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  private void addOutdentButton(StringBuffer buffer, String elementName)
  {
    RichText control = (RichText) getControl();

    String cmd = "outdent";
    String cssClass = "dctm-outdent";
    String idSfx = "dctm-outdent-button";
    String title = getString("MSG_OUTDENT");
    // Same as indent, with &lt;, which the browser decodes to the less-than sign.
    String accKey = "&lt;";
    Boolean bVisible = control.getHasOutdent();
    String targetSfx = "dctm-outdent-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  /**
   * Subscript and superscript follow the common pattern, with access keys "-" and "+" and separate
   * control flags.
   */
  private void addSubscriptButton(StringBuffer buffer, String elementName)
  {
    RichText control = (RichText) getControl();

    String cmd = "subscript";
    String cssClass = "dctm-subscript";
    String idSfx = "dctm-subscript-button";
    String title = getString("MSG_SUBSCRIPT");
    String accKey = "-";
    Boolean bVisible = control.getHasSubscript();
    String targetSfx = "dctm-subscript-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  private void addSuperscriptButton(StringBuffer buffer, String elementName)
  {
    RichText control = (RichText) getControl();

    String cmd = "superscript";
    String cssClass = "dctm-superscript";
    String idSfx = "dctm-superscript-button";
    String title = getString("MSG_SUPERSCRIPT");
    String accKey = "+";
    Boolean bVisible = control.getHasSuperscript();
    String targetSfx = "dctm-superscript-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  // Split the text color button in the main button and the selector arrow
  private void addTextColorButtons(StringBuffer buffer, String elementName)
  {
    // The main and arrow buttons sit inside one nowrap span so they stay together on a line.
    buffer.append("<span style=\"white-space:nowrap\">");

    // Wrap them in a container for grouping
    buffer.append("<span id=\"dctm-col-buttons\">");
    // Both buttons share the title, access key f, visibility flag and target suffix
    // dctm-color-palette. For elementName "rt1" both pass rt1_dctm-color-palette. Only the command
    // differs: forecolor on the main button, choseforecolor on the arrow.
    RichText control = (RichText) getControl();

    String cmd = "forecolor";
    String cssClass = "dctm-forecolor";
    String idSfx = "dctm-forecolor-button";
    String title = getString("MSG_TEXT_COLOR");
    String accKey = "f";
    Boolean bVisible = control.getHasTextColor();
    String targetSfx = "dctm-color-palette";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
    // The first inner span closes before the arrow span opens, so the main and arrow buttons sit
    // in sibling spans dctm-col-buttons and dctm-arrow-buttons.
    buffer.append("</span>");

    buffer.append("<span id=\"dctm-arrow-buttons\">");
    // Only cmd, cssClass and idSfx are reassigned, so the arrow keeps the main button's title,
    // access key and visibility.
    cmd = "choseforecolor";
    cssClass = "dctm-forecolor-arrow";
    idSfx = "dctm-forecolor-arrow-button";

    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
    buffer.append("</span>");
    buffer.append("</span>");
  }

  // Split the background button in the main button and the selector arrow
  private void addBackgroundColorButtons(StringBuffer buffer, String elementName)
  {
    // The background colour pair mirrors the text colour pair, with hilitecolor and
    // chosehilitecolor and access key h.
    buffer.append("<span style=\"white-space:nowrap\">");

    // Wrap them in a container for grouping
    buffer.append("<span id=\"dctm-col-buttons\">");
    RichText control = (RichText) getControl();

    String cmd = "hilitecolor";
    String cssClass = "dctm-hilitecolor";
    String idSfx = "dctm-hilitecolor-button";
    String title = getString("MSG_BACKGROUND_COLOR");
    String accKey = "h";
    Boolean bVisible = control.getHasBackgroundColor();
    // It passes the same dctm-color-palette target, so both colour features refer to the single
    // palette written by addColorPalette.
    String targetSfx = "dctm-color-palette";

    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);

    buffer.append("</span>");

    buffer.append("<span id=\"dctm-arrow-buttons\">");
    cmd = "chosehilitecolor";
    cssClass = "dctm-hilitecolor-arrow";
    idSfx = "dctm-hilitecolor-arrow-button";

    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
    buffer.append("</span>");
    buffer.append("</span>");

  }

  private void addImageButton(StringBuffer buffer, String elementName)
  {
    RichText control = (RichText) getControl();

    String cmd = "InsertImage";
    String cssClass = "dctm-image";
    String idSfx = "dctm-image-button";
    String title = getString("MSG_CREATE_IMAGE");
    // A null access key leaves out both the ": alt-" title suffix and the accesskey attribute.
    String accKey = null;
    Boolean bVisible = control.getHasImage();
    String targetSfx = "dctm-image-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  private void addLinkButton(StringBuffer buffer, String elementName)
  {
    RichText control = (RichText) getControl();

    String cmd = "createlink";
    String cssClass = "dctm-hyperlink";
    String idSfx = "dctm-link-button";
    String title = getString("MSG_CREATE_LINK");
    String accKey = null;
    Boolean bVisible = control.getHasLink();
    String targetSfx = "dctm-link-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  private void addTableButton(StringBuffer buffer, String elementName)
  {
    RichText control = (RichText) getControl();

    String cmd = "createTable";
    String cssClass = "dctm-table";
    String idSfx = "dctm-table-button";
    String title = getString("MSG_CREATE_TABLE");
    String accKey = null;
    Boolean bVisible = control.getHasTable();
    String targetSfx = "dctm-table-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  /**
   * The command string changes with the platform, while visibility still follows the spell check
   * flag. On clients reported as WIN, WIN2K, WINNT or WINXP the button sends spellcheck; on all
   * others it sends nospellchecker.
   */
  private void addSpellCheckButton(StringBuffer buffer, String elementName)
  {
    // Spell checking is only offered on Windows platforms
    String cmd = "nospellchecker";
    // Client details come from ClientInfoService, the same source renderEnd uses for its browser
    // checks.
    ClientInfo clientInfo = ClientInfoService.getInfo();

    if (clientInfo.isPlatform(ClientInfo.WIN)
        || clientInfo.isPlatform(ClientInfo.WIN2K)
        || clientInfo.isPlatform(ClientInfo.WINNT)
        || clientInfo.isPlatform(ClientInfo.WINXP))
    {
      cmd = "spellcheck";
    }

    RichText control = (RichText) getControl();
    String cssClass = "dctm-spellcheck";
    String idSfx = "dctm-spellcheck-button";
    String title = getString("MSG_SPELL_CHECK");
    String accKey = null;
    Boolean bVisible = control.getHasSpellCheck();
    String targetSfx = "dctm-spellcheck-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  private void addUndoButton(StringBuffer buffer, String elementName)
  {
    RichText control = (RichText) getControl();

    String cmd = "undo";
    String cssClass = "dctm-undo";
    String idSfx = "dctm-undo-button";
    String title = getString("MSG_UNDO");
    String accKey = "z";
    Boolean bVisible = control.getHasUndo();
    String targetSfx = "dctm-undo-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  private void addRedoButton(StringBuffer buffer, String elementName)
  {
    RichText control = (RichText) getControl();

    String cmd = "redo";
    String cssClass = "dctm-redo";
    String idSfx = "dctm-redo-button";
    String title = getString("MSG_REDO");
    String accKey = "y";
    // Undo and redo use access keys z and y, and each is shown according to its own control flag.
    Boolean bVisible = control.getHasRedo();
    String targetSfx = "dctm-redo-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  private void addViewHtmlSourceButton(StringBuffer buffer, String elementName)
  {
    RichText control = (RichText) getControl();

    // A null command means the source button gets no onClick attribute. Any click behaviour for it
    // has to be attached by script finding the id <name>_dctm-source-button.
    String cmd = null;
    String cssClass = "dctm-source";
    String idSfx = "dctm-source-button";
    String title = getString("MSG_EDIT_SOURCE");
    String accKey = null;
    Boolean bVisible = control.getHasViewHtmlSource();
    String targetSfx = "dctm-source-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  /**
   * The remove link button takes no flag from the control. A null visibility makes addButton write
   * no style attribute, and the class list "dctm-removelink invisible" adds an invisible class
   * instead.
   */
  private void addRemoveLinkButton(StringBuffer buffer, String elementName)
  {
    String cmd = "unlink";
    String cssClass = "dctm-removelink invisible";
    String idSfx = "dctm-removelink-button";
    String title = getString("MSG_REMOVE_LINK");
    String accKey = null;
    Boolean bVisible = null;
    String targetSfx = "dctm-removelink-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  /* The cut, copy, paste and delete buttons are always visible.
   */
  private void addCutButton(StringBuffer buffer, String elementName)
  {
    // Autoboxed true always renders display inline. Cut, copy, paste and delete take no flag from
    // the control.
    String cmd = "cut";
    String cssClass = "dctm-cut";
    String idSfx = "dctm-cut-button";
    String title = getString("MSG_CUT");
    String accKey = "x";
    Boolean bVisible = true;
    String targetSfx = "dctm-cut-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  private void addCopyButton(StringBuffer buffer, String elementName)
  {
    String cmd = "copy";
    String cssClass = "dctm-copy";
    String idSfx = "dctm-copy-button";
    String title = getString("MSG_COPY");
    String accKey = "c";
    Boolean bVisible = true;
    String targetSfx = "dctm-copy-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  private void addPasteButton(StringBuffer buffer, String elementName)
  {
    String cmd = "paste";
    String cssClass = "dctm-paste";
    String idSfx = "dctm-paste-button";
    String title = getString("MSG_PASTE");
    String accKey = "v";
    Boolean bVisible = true;
    String targetSfx = "dctm-paste-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  private void addDeleteButton(StringBuffer buffer, String elementName)
  {
    String cmd = "delete";
    String cssClass = "dctm-delete";
    String idSfx = "dctm-delete-button";
    String title = getString("MSG_DELETE");
    // Delete has no access key, so its title carries no shortcut suffix.
    String accKey = null;
    Boolean bVisible = true;
    String targetSfx = "dctm-delete-button";
    addButton(buffer, elementName, cmd, cssClass,
              idSfx, title, accKey, bVisible, targetSfx);
  }

  /* add a button to the toolbar
   * the arguments are
   * the element name of the control
   * the command executed on click (no click handler if null)
   * the style class for the button
   * the id suffix for the button
   * the title for the button
   * the access key for the button (none if null)
   * the visibility (no style if null)
   * the target suffix passed to the click handler
   */
  private void addButton(StringBuffer buffer,
                         String elementName, String cmd,
                         String cssClass,
                         String idSfx,
                         String title,
                         String accKey,
                         Boolean bVisible,
                         String targetSfx)
  {

    // Attributes come in this order: class, title with optional shortcut suffix, optional
    // accesskey, id, tab index, optional style, optional onClick. Class and title values are
    // appended as given, so they must not contain double quotes.
    buffer.append("<button type=\"button\" class=\"");
    buffer.append(cssClass);
    buffer.append("\" title=\"");
    buffer.append(title);
    // With accKey "b" and a title of Bold, this yields title="Bold: alt-b" accesskey="b". The
    // accesskey attribute opens before the title's quote is closed, which is why the single
    // closing quote below serves both cases.
    if (accKey != null)
    {
      buffer.append(": alt-");
      buffer.append(accKey);
      buffer.append("\" accesskey=\"");
      buffer.append(accKey);
    }
    buffer.append("\"");
    // The id is elementName + "_" + idSfx, for example rt1_dctm-undo-button.
    buffer.append(" id=\"");
    buffer.append(elementName);
    buffer.append("_");
    buffer.append(idSfx);
    buffer.append("\"");
    renderTabIndex(buffer);

    // A null visibility writes no style and leaves display to the class. Any other value goes
    // through generateStyle and gives display inline or none.
    if (bVisible != null)
    {
      buffer.append(" style=");
      generateStyle(buffer, bVisible.booleanValue());
    }
    // FormatText receives four quoted strings: the element name, the element name joined to
    // targetSfx by "_", the command, and an empty string.
    if (cmd != null)
    {
      buffer.append(" onClick=\"FormatText(")
            .append("'").append(elementName).append("', ")
            .append("'").append(elementName).append("_").append(targetSfx).append("', ")
            .append("'").append(cmd).append("', ")
            .append("'')\"");
    }
    buffer.append(">");
    // A non-breaking space is the button's only content, so it has a body while its look comes
    // from the class.
    buffer.append("&nbsp;");
    buffer.append("</button>");
  }

  /**
   * The call order here is the left-to-right order of the toolbar. It runs from the three combos
   * through cut/copy/paste/delete, character styles, alignment, lists, indent, colours, insert
   * buttons, spell check, undo/redo and source to remove link. The palette, table drawer and
   * editing frame follow the toolbar's closing div.
   */
  private void addToolbar(StringBuffer buffer, String elementName)
  {
    buffer.append("<div style=\"border:0;margin:0;padding:0\">\n");

    // Create the toolbar
    buffer.append("<div style=\"padding:5px\" class=\"rte_toolbar\"");
    buffer.append(" id=\"");
    buffer.append(elementName);
    // The toolbar container id is <name>_dctm_rte_toolbar, with an underscore after dctm where
    // most other ids here use a hyphen.
    buffer.append("_dctm_rte_toolbar\">");

    // The buttons span uses the fixed id dctm-tb-buttons, not prefixed by the element name.
    buffer.append("<span id=\"dctm-tb-buttons\">\n");

    addHeading(buffer, elementName);

    addFontFamily(buffer, elementName);

    addFontSize(buffer, elementName);

    addCutButton(buffer, elementName);

    addCopyButton(buffer, elementName);

    addPasteButton(buffer, elementName);

    addDeleteButton(buffer, elementName);

    addBoldButton(buffer, elementName);

    addItalicButton(buffer, elementName);

    addUnderlineButton(buffer, elementName);

    addSubscriptButton(buffer, elementName);

    addSuperscriptButton(buffer, elementName);

    addLeftAlignmentButton(buffer, elementName);

    addCenterAlignmentButton(buffer, elementName);

    addRightAlignmentButton(buffer, elementName);

    addJustifyAlignmentButton(buffer, elementName);

    addOrderedListButton(buffer, elementName);

    addUnorderedListButton(buffer, elementName);

    addIndentButton(buffer, elementName);

    addOutdentButton(buffer, elementName);

    addTextColorButtons(buffer, elementName);

    addBackgroundColorButtons(buffer, elementName);

    addImageButton(buffer, elementName);

    addLinkButton(buffer, elementName);

    addTableButton(buffer, elementName);

    addSpellCheckButton(buffer, elementName);

    addUndoButton(buffer, elementName);

    addRedoButton(buffer, elementName);

    addViewHtmlSourceButton(buffer, elementName);

    addRemoveLinkButton(buffer, elementName);

    buffer.append("</span>\n");

    buffer.append("</div>\n");

    // Palette and drawer are written after the toolbar but before the frame. Both start hidden and
    // absolutely positioned.
    addColorPalette(buffer, elementName);

    addTableDrawer(buffer, elementName);

    addIFrame(buffer, elementName);
  }

  /**
   * Writes the hidden table insertion drawer with id <name>_dctm-table-drawer. It has row and
   * column counts, alignment, border, cell spacing and padding, an optional width with unit, and
   * Add and Cancel buttons. Every input id is built from the element name so createTable can be
   * handed those ids as strings.
   */
  private void addTableDrawer(StringBuffer buffer, String elementName)
  {
    buffer.append("<div style=\"border:0;margin:0;padding:0\">");
    buffer.append("<table cellpadding=\"0\" cellspacing=\"1\" border=\"1\" align=\"center\" id=\"");
    buffer.append(elementName);
    buffer.append("_dctm-table-drawer\"");
    // display none keeps the drawer hidden until script shows it, and absolute position with
    // z-index 100 lets it sit over the editor.
    buffer.append(" style=\"display: none; background-color:#E6E7ED; position: absolute; z-index:100\" width=\"300\" >");
    // The row and column inputs accept at most three characters, so up to 999 can be typed, and
    // nothing here checks that they are numbers. The alignment select sends an empty value for the
    // localized default, or left, center or right.
    buffer.append("<tr>")
          .append("<td>")
          .append("<fieldset>")
          .append("<legend>")
          .append(getString("MSG_TABLE_SIZE"))
          .append("</legend>")
          .append("<table border=0 cellpadding=0 cellspacing=0>")
          .append("<tr>")
          .append("<td width=7></td>")
          .append("<td>")
          .append(getString("MSG_ROWS"))
          .append("</td>")
          .append("<td width=5></td>")
          .append("<td><input type=text id=\"").append(elementName)
          .append("_dctm_tabledrawer_newrows\" name=\"")
          .append(elementName).append("_dctm_tabledrawer_newrows\" ")
          .append(" size=10 maxlength=3></td>")
          .append("<td width=40></td>")
          .append("<td>")
          .append(getString("MSG_COLUMNS"))
          .append("</td>")
          .append("<td width=5></td>")
          .append("<td><input type=text id=\"").append(elementName)
          .append("_dctm_tabledrawer_newcols\" name=\"")
          .append(elementName).append("_dctm_tabledrawer_newcols\" ")
          .append(" size=10 maxlength=3></td>")
          .append("<td width=7></td>")
          .append("</tr>")
          .append("</table>")
          .append("</fieldset>")
          .append("</td>")
          .append("</tr>");

    // Layout
    buffer.append("<tr>")
          .append("<td>")
          .append("<fieldset>")
          .append("<legend>")
          .append(getString("MSG_TABLE_LAYOUT"))
          .append("</legend>")
          .append("<table border=0 cellpadding=0 cellspacing=0>")
          .append("<tr>")
          .append("<td width=7></td>")
          .append("<td>")
          .append(getString("MSG_ALIGNMENT"))
          .append("</td>")
          .append("<td width=5></td>")
          .append("<td>")
          .append("<select id=\"").append(elementName).append("_dctm_tabledrawer_align\"")
          .append(" style=\"width:72px\">")
          .append("<option value=''>").append(getString("MSG_TABLE_ALIGN_DEFAULT")).append("</option>")
          .append("<option value='left'>").append(getString("MSG_TABLE_ALIGN_LEFT")).append("</option>")
          .append("<option value='center'>").append(getString("MSG_TABLE_ALIGN_CENTER")).append("</option>")
          .append("<option value='right'>").append(getString("MSG_TABLE_ALIGN_RIGHT")).append("</option>")
          .append("</select>")
          .append("</td>")
          .append("<td width=40></td>")
          .append("<td>")
          .append(getString("MSG_TABLE_BORDER"))
          .append("</td>")
          .append("<td width=5></td>")
          .append("<td><input type=text id=\"").append(elementName).append("_dctm_tabledrawer_border\"")
          .append(" size=10 ></td>")
          .append("<td width=7></td>")
          .append("</tr>")
          .append("<tr>")
          .append("<td width=7></td>")
          .append("<td>")
          .append(getString("MSG_TABLE_CELL_SPACING"))
          .append("</td>")
          .append("<td width=5></td>")
          .append("<td><input type=text id=\"").append(elementName).append("_dctm_tabledrawer_cellspacing\"")
          .append(" size=10 maxlength=3></td>")
          .append("<td width=40></td>")
          .append("<td>")
          .append(getString("MSG_TABLE_CELL_PADDING"))
          .append("</td>")
          .append("<td width=5></td>")
          .append("<td><input type=text id=\"").append(elementName).append("_dctm_tabledrawer_cellpadding\"")
          .append(" size=10 maxlength=3></td>")
          .append("<td width=7></td>")
          .append("</tr>")
          .append("</table>")
          .append("</fieldset>")
          .append("</td>")
          .append("</tr>");

    // Width
    buffer.append("<tr>")
          .append("<td>")
          .append("<fieldset>")
          .append("<legend>")
          .append(getString("MSG_TABLE_WIDTH"))
          .append("</legend>")
          .append("<table border=0 cellpadding=0 cellspacing=0 width='100%'>")
          .append("<tr>")
          .append("<td width=7></td>")
          .append("<td noWrap valign=middle><input id=\"")
          .append(elementName)
          .append("_dctm_tabledrawer_check\"")
          .append(" name=\"")
          .append(elementName)
          .append("_dctm_tabledrawer_check\"")
          .append(" type=\"checkbox\" onclick=\"")
          .append(elementName)
          .append("_dctm_tabledrawer_widthvalue")
          .append(".disabled=(!this.checked);")
          .append(elementName)
          .append("_dctm_tabledrawer_widthunit")
          .append(".disabled=(!this.checked);\" value=\"1\">")
          .append(getString("MSG_SPECIFY_TABLE_WIDTH"))
          .append("</td>")
          .append("<td class='rightAlignment' width=\"60%\">")
          .append("<input name=\"")
          .append(elementName).append("_dctm_tabledrawer_widthvalue\"")
          .append(" id=\"")
          .append(elementName).append("_dctm_tabledrawer_widthvalue\"")
          .append(" type=\"text\" size=\"5\" maxlength=\"4\">")
          .append("&nbsp;")
          .append("<select name=\"").append(elementName).append("_dctm_tabledrawer_widthunit\"")
          .append(" id=\"").append(elementName).append("_dctm_tabledrawer_widthunit\"")
          .append(">")
          .append("<option value='px'>").append(getString("MSG_TABLE_WIDTH_UNIT_PIXEL"))
          .append("</option><option value='%'>")
          .append(getString("MSG_TABLE_WIDTH_UNIT_PERCENTAGE"))
          .append("</option>")
          .append("</select>")
          .append("</td>")
          .append("<td width=7></td>")
          .append("</tr>")
          .append("</table>")
          .append("</fieldset>")
          .append("</td>")
          .append("</tr>");

    // Add/Cancel
    buffer.append("<tr>")
          .append("<td class='rightAlignment'>")
          .append("    <button type=\"button\" onclick=\"createTable(")
          .append("'").append(elementName).append("', ")
          .append("'").append(elementName).append("_dctm-table-button").append("', ")
          .append("'").append(elementName).append("_dctm_tabledrawer_newrows").append("', ")
          .append("'").append(elementName).append("_dctm_tabledrawer_newcols").append("', ")
          .append("'").append(elementName).append("_dctm_tabledrawer_align").append("', ")
          .append("'").append(elementName).append("_dctm_tabledrawer_border").append("', ")
          .append("'").append(elementName).append("_dctm_tabledrawer_cellspacing").append("', ")
          .append("'").append(elementName).append("_dctm_tabledrawer_cellpadding").append("', ")
          .append("'").append(elementName).append("_dctm_tabledrawer_check").append("', ")
          .append("'").append(elementName).append("_dctm_tabledrawer_widthvalue").append("', ")
          .append("'").append(elementName).append("_dctm_tabledrawer_widthunit").append("', ")
          .append("'").append(elementName).append("_dctm_tabledrawer_hiddencommand").append("'")
          .append(")\">")
          .append(getString("MSG_BUTTON_ADD_TABLE"))
          .append("</button>")
          .append("    <button type=\"button\" onclick=\"closeDrawer(")
          .append("'").append(elementName).append("', ")
          .append("'").append(elementName).append("_dctm-table-button'")
          .append(")\">")
          .append(getString("MSG_BUTTON_CANCEL"))
          .append("</button>")
          .append("  </td>")
          .append("</tr>");

    // In the width section above, the checkbox refers to the width value and unit fields by their
    // bare ids and disables both whenever it is unchecked; neither starts disabled. The Add button
    // passes twelve ids to createTable, ending with the hidden command input written next.
    buffer.append("</table>");
    // The hidden input <name>_dctm_tabledrawer_hiddencommand has no name attribute, so it does not
    // travel with the form; only script reaches it by id.
    buffer.append("<input type=\"hidden\" id=\"").append(elementName).append("_dctm_tabledrawer_hiddencommand\" >");
    buffer.append("</div>");
    // A blank frame <name>_dctm-table-drawer-cover follows the drawer, hidden and absolutely
    // placed at the top left, with a src of javascript:false rather than a page address.
    buffer.append(" <iframe id=\"").append(elementName).append("_dctm-table-drawer-cover\"")
          .append(" src=\"javascript:false;\" scrolling=\"no\" frameborder=\"0\" ")
          .append("style=\"position:absolute; top:0px; left:0px; display:none;\"></iframe>");
  }

  /**
   * Writes the colour palette <name>_dctm-colorchooser as a fixed grid of 7 rows by 10 cells,
   * hidden and absolutely positioned. Each cell's id, bgcolor and handler argument are the same
   * hex string, so a click calls, for example, setColor('#FF0000'). colorMouseOver and
   * colorMouseOut receive the same string.
   */
  private void addColorPalette(StringBuffer buffer, String elementName)
  {
    buffer.append("<div style=\"border:0;margin:0;padding:0\">");
    buffer.append("<table cellpadding=\"0\" cellspacing=\"1\" border=\"1\" align=\"center\" id=\"");
    buffer.append(elementName);
    buffer.append("_dctm-colorchooser\"");
    buffer.append(" style=\"display: none; position: absolute\" bgcolor=\"#FFFFFF\" width=\"150\" height=\"94\">");
    buffer.append("<tr>")
          .append("<td id=\"#FFFFFF\" bgcolor=\"#FFFFFF\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#FFFFFF')\" onmouseout=\"colorMouseOut('#FFFFFF')\" onclick=\"setColor('#FFFFFF')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#FFCCCC\" bgcolor=\"#FFCCCC\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#FFCCCC')\" onmouseout=\"colorMouseOut('#FFCCCC')\" onclick=\"setColor('#FFCCCC')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#FFCC99\" bgcolor=\"#FFCC99\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#FFCC99')\" onmouseout=\"colorMouseOut('#FFCC99')\" onclick=\"setColor('#FFCC99')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#FFFF99\" bgcolor=\"#FFFF99\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#FFFF99')\" onmouseout=\"colorMouseOut('#FFFF99')\" onclick=\"setColor('#FFFF99')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#FFFFCC\" bgcolor=\"#FFFFCC\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#FFFFCC')\" onmouseout=\"colorMouseOut('#FFFFCC')\" onclick=\"setColor('#FFFFCC')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#99FF99\" bgcolor=\"#99FF99\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#99FF99')\" onmouseout=\"colorMouseOut('#99FF99')\" onclick=\"setColor('#99FF99')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#99FFFF\" bgcolor=\"#99FFFF\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#99FFFF')\" onmouseout=\"colorMouseOut('#99FFFF')\" onclick=\"setColor('#99FFFF')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#CCFFFF\" bgcolor=\"#CCFFFF\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#CCFFFF')\" onmouseout=\"colorMouseOut('#CCFFFF')\" onclick=\"setColor('#CCFFFF')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#CCCCFF\" bgcolor=\"#CCCCFF\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#CCCCFF')\" onmouseout=\"colorMouseOut('#CCCCFF')\" onclick=\"setColor('#CCCCFF')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#FFCCFF\" bgcolor=\"#FFCCFF\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#FFCCFF')\" onmouseout=\"colorMouseOut('#FFCCFF')\" onclick=\"setColor('#FFCCFF')\"><img width=\"1\" height=\"1\"></td>")
          .append("</tr>")
          .append("<tr>")
          .append("<td id=\"#CCCCCC\" bgcolor=\"#CCCCCC\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#CCCCCC')\" onmouseout=\"colorMouseOut('#CCCCCC')\" onclick=\"setColor('#CCCCCC')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#FF6666\" bgcolor=\"#FF6666\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#FF6666')\" onmouseout=\"colorMouseOut('#FF6666')\" onclick=\"setColor('#FF6666')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#FF9966\" bgcolor=\"#FF9966\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#FF9966')\" onmouseout=\"colorMouseOut('#FF9966')\" onclick=\"setColor('#FF9966')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#FFFF66\" bgcolor=\"#FFFF66\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#FFFF66')\" onmouseout=\"colorMouseOut('#FFFF66')\" onclick=\"setColor('#FFFF66')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#FFFF33\" bgcolor=\"#FFFF33\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#FFFF33')\" onmouseout=\"colorMouseOut('#FFFF33')\" onclick=\"setColor('#FFFF33')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#66FF99\" bgcolor=\"#66FF99\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#66FF99')\" onmouseout=\"colorMouseOut('#66FF99')\" onclick=\"setColor('#66FF99')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#33FFFF\" bgcolor=\"#33FFFF\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#33FFFF')\" onmouseout=\"colorMouseOut('#33FFFF')\" onclick=\"setColor('#33FFFF')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#66FFFF\" bgcolor=\"#66FFFF\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#66FFFF')\" onmouseout=\"colorMouseOut('#66FFFF')\" onclick=\"setColor('#66FFFF')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#9999FF\" bgcolor=\"#9999FF\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#9999FF')\" onmouseout=\"colorMouseOut('#9999FF')\" onclick=\"setColor('#9999FF')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#FF99FF\" bgcolor=\"#FF99FF\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#FF99FF')\" onmouseout=\"colorMouseOut('#FF99FF')\" onclick=\"setColor('#FF99FF')\"><img width=\"1\" height=\"1\"></td>")
          .append("</tr>")
          .append("<tr>")
          .append("<td id=\"#C0C0C0\" bgcolor=\"#C0C0C0\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#C0C0C0')\" onmouseout=\"colorMouseOut('#C0C0C0')\" onclick=\"setColor('#C0C0C0')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#FF0000\" bgcolor=\"#FF0000\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#FF0000')\" onmouseout=\"colorMouseOut('#FF0000')\" onclick=\"setColor('#FF0000')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#FF9900\" bgcolor=\"#FF9900\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#FF9900')\" onmouseout=\"colorMouseOut('#FF9900')\" onclick=\"setColor('#FF9900')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#FFCC66\" bgcolor=\"#FFCC66\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#FFCC66')\" onmouseout=\"colorMouseOut('#FFCC66')\" onclick=\"setColor('#FFCC66')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#FFFF00\" bgcolor=\"#FFFF00\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#FFFF00')\" onmouseout=\"colorMouseOut('#FFFF00')\" onclick=\"setColor('#FFFF00')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#33FF33\" bgcolor=\"#33FF33\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#33FF33')\" onmouseout=\"colorMouseOut('#33FF33')\" onclick=\"setColor('#33FF33')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#66CCCC\" bgcolor=\"#66CCCC\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#66CCCC')\" onmouseout=\"colorMouseOut('#66CCCC')\" onclick=\"setColor('#66CCCC')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#33CCFF\" bgcolor=\"#33CCFF\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#33CCFF')\" onmouseout=\"colorMouseOut('#33CCFF')\" onclick=\"setColor('#33CCFF')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#6666CC\" bgcolor=\"#6666CC\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#6666CC')\" onmouseout=\"colorMouseOut('#6666CC')\" onclick=\"setColor('#6666CC')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#CC66CC\" bgcolor=\"#CC66CC\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#CC66CC')\" onmouseout=\"colorMouseOut('#CC66CC')\" onclick=\"setColor('#CC66CC')\"><img width=\"1\" height=\"1\"></td>")
          .append("</tr>")
          .append("<tr>")
          .append("<td id=\"#999999\" bgcolor=\"#999999\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#999999')\" onmouseout=\"colorMouseOut('#999999')\" onclick=\"setColor('#999999')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#CC0000\" bgcolor=\"#CC0000\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#CC0000')\" onmouseout=\"colorMouseOut('#CC0000')\" onclick=\"setColor('#CC0000')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#FF6600\" bgcolor=\"#FF6600\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#FF6600')\" onmouseout=\"colorMouseOut('#FF6600')\" onclick=\"setColor('#FF6600')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#FFCC33\" bgcolor=\"#FFCC33\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#FFCC33')\" onmouseout=\"colorMouseOut('#FFCC33')\" onclick=\"setColor('#FFCC33')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#FFCC00\" bgcolor=\"#FFCC00\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#FFCC00')\" onmouseout=\"colorMouseOut('#FFCC00')\" onclick=\"setColor('#FFCC00')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#33CC00\" bgcolor=\"#33CC00\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#33CC00')\" onmouseout=\"colorMouseOut('#33CC00')\" onclick=\"setColor('#33CC00')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#00CCCC\" bgcolor=\"#00CCCC\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#00CCCC')\" onmouseout=\"colorMouseOut('#00CCCC')\" onclick=\"setColor('#00CCCC')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#3366FF\" bgcolor=\"#3366FF\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#3366FF')\" onmouseout=\"colorMouseOut('#3366FF')\" onclick=\"setColor('#3366FF')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#6633FF\" bgcolor=\"#6633FF\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#6633FF')\" onmouseout=\"colorMouseOut('#6633FF')\" onclick=\"setColor('#6633FF')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#CC33CC\" bgcolor=\"#CC33CC\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#CC33CC')\" onmouseout=\"colorMouseOut('#CC33CC')\" onclick=\"setColor('#CC33CC')\"><img width=\"1\" height=\"1\"></td>")
          .append("</tr>")
          .append("<tr>")
          .append("<td id=\"#666666\" bgcolor=\"#666666\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#666666')\" onmouseout=\"colorMouseOut('#666666')\" onclick=\"setColor('#666666')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#990000\" bgcolor=\"#990000\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#990000')\" onmouseout=\"colorMouseOut('#990000')\" onclick=\"setColor('#990000')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#CC6600\" bgcolor=\"#CC6600\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#CC6600')\" onmouseout=\"colorMouseOut('#CC6600')\" onclick=\"setColor('#CC6600')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#CC9933\" bgcolor=\"#CC9933\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#CC9933')\" onmouseout=\"colorMouseOut('#CC9933')\" onclick=\"setColor('#CC9933')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#999900\" bgcolor=\"#999900\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#999900')\" onmouseout=\"colorMouseOut('#999900')\" onclick=\"setColor('#999900')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#009900\" bgcolor=\"#009900\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#009900')\" onmouseout=\"colorMouseOut('#009900')\" onclick=\"setColor('#009900')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#339999\" bgcolor=\"#339999\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#339999')\" onmouseout=\"colorMouseOut('#339999')\" onclick=\"setColor('#339999')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#3333FF\" bgcolor=\"#3333FF\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#3333FF')\" onmouseout=\"colorMouseOut('#3333FF')\" onclick=\"setColor('#3333FF')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#6600CC\" bgcolor=\"#6600CC\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#6600CC')\" onmouseout=\"colorMouseOut('#6600CC')\" onclick=\"setColor('#6600CC')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#993399\" bgcolor=\"#993399\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#993399')\" onmouseout=\"colorMouseOut('#993399')\" onclick=\"setColor('#993399')\"><img width=\"1\" height=\"1\"></td>")
          .append("</tr>")
          .append("<tr>")
          .append("<td id=\"#333333\" bgcolor=\"#333333\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#333333')\" onmouseout=\"colorMouseOut('#333333')\" onclick=\"setColor('#333333')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#660000\" bgcolor=\"#660000\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#660000')\" onmouseout=\"colorMouseOut('#660000')\" onclick=\"setColor('#660000')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#993300\" bgcolor=\"#993300\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#993300')\" onmouseout=\"colorMouseOut('#993300')\" onclick=\"setColor('#993300')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#996633\" bgcolor=\"#996633\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#996633')\" onmouseout=\"colorMouseOut('#996633')\" onclick=\"setColor('#996633')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#666600\" bgcolor=\"#666600\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#666600')\" onmouseout=\"colorMouseOut('#666600')\" onclick=\"setColor('#666600')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#006600\" bgcolor=\"#006600\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#006600')\" onmouseout=\"colorMouseOut('#006600')\" onclick=\"setColor('#006600')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#336666\" bgcolor=\"#336666\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#336666')\" onmouseout=\"colorMouseOut('#336666')\" onclick=\"setColor('#336666')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#000099\" bgcolor=\"#000099\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#000099')\" onmouseout=\"colorMouseOut('#000099')\" onclick=\"setColor('#000099')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#333399\" bgcolor=\"#333399\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#333399')\" onmouseout=\"colorMouseOut('#333399')\" onclick=\"setColor('#333399')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#663366\" bgcolor=\"#663366\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#663366')\" onmouseout=\"colorMouseOut('#663366')\" onclick=\"setColor('#663366')\"><img width=\"1\" height=\"1\"></td>")
          .append("</tr>")
          .append("<tr>")
          .append("<td id=\"#000000\" bgcolor=\"#000000\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#000000')\" onmouseout=\"colorMouseOut('#000000')\" onclick=\"setColor('#000000')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#330000\" bgcolor=\"#330000\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#330000')\" onmouseout=\"colorMouseOut('#330000')\" onclick=\"setColor('#330000')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#663300\" bgcolor=\"#663300\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#663300')\" onmouseout=\"colorMouseOut('#663300')\" onclick=\"setColor('#663300')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#663333\" bgcolor=\"#663333\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#663333')\" onmouseout=\"colorMouseOut('#663333')\" onclick=\"setColor('#663333')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#333300\" bgcolor=\"#333300\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#333300')\" onmouseout=\"colorMouseOut('#333300')\" onclick=\"setColor('#333300')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#003300\" bgcolor=\"#003300\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#003300')\" onmouseout=\"colorMouseOut('#003300')\" onclick=\"setColor('#003300')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#003333\" bgcolor=\"#003333\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#003333')\" onmouseout=\"colorMouseOut('#003333')\" onclick=\"setColor('#003333')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#000066\" bgcolor=\"#000066\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#000066')\" onmouseout=\"colorMouseOut('#000066')\" onclick=\"setColor('#000066')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#330099\" bgcolor=\"#330099\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#330099')\" onmouseout=\"colorMouseOut('#330099')\" onclick=\"setColor('#330099')\"><img width=\"1\" height=\"1\"></td>")
          .append("<td id=\"#330033\" bgcolor=\"#330033\" width=\"12\" height=\"12\" style=\"border: 1px solid gray\" onmouseover = \"colorMouseOver('#330033')\" onmouseout=\"colorMouseOut('#330033')\" onclick=\"setColor('#330033')\"><img width=\"1\" height=\"1\"></td>")
          .append("</tr>");
    buffer.append("</table>");
    buffer.append("</div>");
  }

  /**
   * Writes the editing frame inside its own div and is used by both the editable and read-only
   * paths. The frame's id and name are the bare element name, which is what the frame_<name>
   * lookup and the read-only copy script search for. Its title, frameborder, width, height,
   * scrolling and align come from the control.
   */
  public void addIFrame(StringBuffer buffer, String elementName)
  {
    RichText control = (RichText) getControl();
    buffer.append("<div style=\"border:0;margin:0;padding:0\">\n");
    buffer.append("<iframe id=\"");
    buffer.append(elementName);
    buffer.append("\"");
    buffer.append(" name=\"");
    buffer.append(elementName);
    buffer.append("\"");
    buffer.append(" title=\"");
    buffer.append(control.getToolTip());
    buffer.append("\"");
    buffer.append(" frameborder=\"");
    buffer.append(control.getBorder());
    buffer.append("\"");
    buffer.append(" width=\"");
    buffer.append(control.getWidth());
    buffer.append("\"");
    buffer.append(" height=\"");
    buffer.append(control.getHeight());
    buffer.append("\"");
    buffer.append(" scrolling=\"");
    buffer.append(control.getScrolling());
    buffer.append("\"");

    // Only a disabled control gets readonly="true". The flag comes from the control itself, not
    // from renderEnd's local enabled copy.
    if (!control.isEnabled())
    buffer.append(" readonly=\"true\"");

    // The frame shares the control's tab index through the inherited renderTabIndex.
    renderTabIndex(buffer);

    buffer.append(" align=\"");
    buffer.append(control.getFrameAlignment());
    // The inherited renderEventArg adds the onchange event, mapped to onvaluechange, before the
    // white background style is appended.
    renderEventArg(buffer, "onchange", "onvaluechange");

    buffer.append("\" style=\"background-color:#FFFFFF\"" + " ></iframe>");
    // The inline script opens the frame document and writes an empty body, so the frame holds a
    // document for the editor or the read-only copy to fill. It also assigns the element name to a
    // page-level variable called name.
    buffer.append("<script>\n");
    buffer.append("var name=\"");
    buffer.append(elementName);
    buffer.append("\";\n");

    // The frame document is taken from contentDocument where present, otherwise from
    // contentWindow.document.
    buffer.append("var iframe = document.getElementById('")
          .append(elementName).append("');")
          .append("var doc = (iframe.contentDocument) ?")
          .append(" iframe.contentDocument : iframe.contentWindow.document;")
          .append("doc.open();");
    // A right-to-left locale from LocaleService gets dir="rtl" on the written body, so text in the
    // frame runs right to left.
    if (LocaleService.isRightToLeftLocale())
    {
      buffer.append("doc.write('<body dir=\"rtl\"></body>');");
    }
    else
    {
      buffer.append("doc.write('<body></body>');");
    }
    buffer.append("doc.close();");
    // Once the script is closed, the control value goes into a hidden input <name>_HIDDEN_CONTENTS
    // whose value is in single quotes. formatAttribute runs first, then each apostrophe becomes
    // &#39;, so "it's" is written as it&#39;s and cannot end the attribute early. The read-only
    // path copies this field into the frame body.
    buffer.append("</script>\n");
    //save the control's value to a hidden input with a suffix of _HIDDEN_CONTENTS
    buffer.append("<input type='hidden' id='").append(elementName).append(
        "_HIDDEN_CONTENTS").append("' value='").append(formatAttribute(
        control.getValue()).replaceAll("'", "&#39;")).append("' >");

    buffer.append("</div>\n");
  }

  /**
   * Localized label lookup shared by every helper here. A null or empty key throws
   * IllegalArgumentException before any lookup.
   */
  protected String getString(String key)
  {
    if(key == null || key.length() == 0)
    {
      throw new IllegalArgumentException(
        "Null or empty NLS id specified!");
    }

    // The bundle is created on first use and kept on this tag instance, because release does not
    // clear it.
    if (m_nlsResourceClass == null)
    {
      m_nlsResourceClass =
        new NlsResourceBundle("com.seldevia.web.formext.control.xforms" +
          ".RichTextNlsProp");
    }
    // The locale is read from LocaleService on every call, so one bundle serves whichever locale
    // the current request has.
    return m_nlsResourceClass.getString(key, LocaleService.getLocale());
  }
}

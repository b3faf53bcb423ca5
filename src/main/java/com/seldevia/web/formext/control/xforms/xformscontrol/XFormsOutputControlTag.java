/*
 * Renders an XForms output element as an HTML fragment inside a JSP form, in one of six shapes:
 * bound text, a bound link, unbound text, an unbound link, a repository image, or a rule or spacer
 * image. preStartTag inspects the output's binding, mediatype, label and layout widget and stores
 * the chosen kind in m_controlType. The start-tag methods, renderControl (reached through
 * renderEnd), the close tag and initDefaultCssProperties all branch on that value, so
 * classification must happen first. Text and link labels are printed by a delegated LabelTag.
 * Images are found by folder and name in the repository and served through a download servlet. A
 * locally cached copy, keyed by object id and version stamp, supplies pixel sizes for percentage
 * dimensions.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.tools.util.DOMUtility;
import com.seldevia.tools.util.DateUtility;
import com.seldevia.tools.util.XMLUtility;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.LabelTag;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.xforms.ui.ContextAwareOutput;
import com.seldevia.xforms.web.layout.WIDGET;
import com.seldevia.xforms.web.layout.cssstyle.CSSProperty;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.swing.ImageIcon;

import org.chiba.xml.xforms.exception.XFormsException;
import org.chiba.xml.xforms.ui.Output;
import org.exolab.castor.types.DateTime;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * One instance carries the classification from preStartTag through to the end-tag rendering, so
 * the kind chosen for an element holds for every render step of that element.
 */
public class XFormsOutputControlTag extends XFormsControlTag
{
    private static final int CONTROL_TYPE_BOUND_LINK = 1;
    private static final int CONTROL_TYPE_UNBOUND_LINK = 2;
    private static final int CONTROL_TYPE_BOUND_TEXT = 3;
    private static final int CONTROL_TYPE_UNBOUND_TEXT = 4;
    private static final int CONTROL_TYPE_UNBOUND_IMAGE = 5;
    private static final int CONTROL_TYPE_RULE_OR_SPACER = 6;
    private static final String CACHE_FOLDER_NAME = "FormsImages";
    /**
     * Holds -1 until preStartTag runs, then one of the values 1 to 6 listed above. It stays -1
     * when no case matches, for example an unbound non-image output without a label, or an image
     * output whose widget is neither rule, spacer nor image link. Such elements then take the
     * fallback branches of every render method.
     */
    private int m_controlType = -1;

    public XFormsOutputControlTag()
    {
    }

    /**
     * renderControl casts getControl() to XFormsControl, so the class returned here must stay
     * compatible with that cast.
     */
    protected Class getControlClass()
    {
        return XFormsControl.class;
    }

    protected void preStartTag()
    {
        // The superclass step runs before classification, which then reads m_xformsElement and
        // m_widgetElement.
        super.preStartTag();
        Output xformsobject = (Output)m_xformsElement;
        // Bound outputs are checked first: an anyURI datatype makes a bound link (1) and any other
        // datatype makes bound text (3). The last condition below is always true when reached,
        // because only unbound outputs get past the first two tests.
        if(xformsobject.isBound() && "anyURI".equals(xformsobject.getDatatype()))
            m_controlType = 1;
        else
        if(xformsobject.isBound())
            m_controlType = 3;
        else
        if(!xformsobject.isBound())
        {
            String mediatype = xformsobject.getElement().getAttributeNS("http://www.w3.org/2002/xforms", "mediatype");
            if(mediatype == null || !"image/*".equalsIgnoreCase(mediatype))
            {
                Element label = DOMUtility.getChild(xformsobject.getElement(), "http://www.w3.org/2002/xforms", "label");
                if(label != null)
                {
                    // Only an "a" element directly under the xforms label makes an unbound link
                    // (2). Any other label gives plain unbound text (4), and no label at all
                    // leaves the value at -1.
                    Element a = DOMUtility.getChild(label, "a");
                    if(a != null)
                        m_controlType = 2;
                    else
                        m_controlType = 4;
                }
            } else
            if(m_widgetElement != null)
            {
                // For image outputs the layout widget decides. Rule or spacer becomes 6, image
                // link becomes 5, and any other widget leaves -1.
                if(m_widgetElement.getWidget().equals(WIDGET.RULE) || m_widgetElement.getWidget().equals(WIDGET.SPACER))
                    m_controlType = 6;
                else
                if(m_widgetElement.getWidget().equals(WIDGET.IMAGELINK))
                    m_controlType = 5;
            } else
            {
                // An image output with no layout widget element is always treated as a repository
                // image.
                m_controlType = 5;
            }
        }
    }

    protected void renderNonLayoutStartTag(JspWriter jspwriter)
        throws IOException, JspTagException, XFormsException
    {
        StringBuilder htmlBuf = new StringBuilder();
        String nowrap = "";
        // The nowrap attribute goes only to Internet Explorer clients. Other clients get an empty
        // string, which adds nothing to the td attributes.
        if(ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE))
            nowrap = "nowrap";
        htmlBuf.append(renderHtmlElementStartTag("table", getControl().getName(), getWidgetCssStyle(), getWidgetCssClass(), getHtmlTableDefaultProperties()));
        // A compact table inside a repeated group gets a single bare cell with no caption. Its
        // closing markup comes from the superclass close tag.
        if("repeated".equals(m_parentAppearance) && "compact".equals(m_tableAppearance))
        {
            htmlBuf.append("<tr>");
            htmlBuf.append("<td>");
        } else
        if("compact".equals(m_parentAppearance))
        {
            htmlBuf.append("<tr>");
            // In compact groups the caption sits in its own row above the control. Bound text
            // shows its label there; other kinds get an empty caption cell so rows stay aligned.
            // Unbound text instead opens a cell spanning two rows with no caption row, and
            // renderNonLayoutCloseTag closes that case itself with "</tr></table>".
            if(m_controlType == 3)
            {
                htmlBuf.append(renderTextCell(getXFormsLabel(), getLabelCssStyle(), getLabelCssClass(), null, null, null, m_showAsteriskInLabel));
                htmlBuf.append("</tr>");
            } else
            if(m_controlType == 4)
                htmlBuf.append(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), (new StringBuilder()).append(nowrap).append(" rowspan=\"2\"").toString()));
            else
            {
                htmlBuf.append(renderTextCell("", getLabelCssStyle(), getLabelCssClass(), null, null, null, m_showAsteriskInLabel));
                htmlBuf.append("</tr>");
            }
            // Every compact kind except unbound text needs a second row to hold the control cell
            // after its caption row.
            if(m_controlType != 4)
            {
                htmlBuf.append("<tr>");
                htmlBuf.append(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), nowrap));
            }
        } else
        if("minimal".equals(m_parentAppearance))
        {
            // Minimal groups keep caption and control in one row. Only bound text renders its
            // label; the other kinds start the control cell directly.
            htmlBuf.append("<tr>");
            if(m_controlType == 3)
            {
                htmlBuf.append(renderTextCell(getXFormsLabel(), getLabelCssStyle(), getLabelCssClass(), null, null, null, m_showAsteriskInLabel));
                htmlBuf.append(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), nowrap));
            } else
            {
                htmlBuf.append(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), nowrap));
            }
        } else
        {
            // In the full layout, bound text gets a label cell, and links get an empty label cell
            // to keep the two-column grid. Every other kind fills both columns with colspan="2".
            htmlBuf.append("<tr>");
            if(m_controlType == 3)
            {
                htmlBuf.append(renderTextCell(getXFormsLabel(), getLabelCssStyle(), getLabelCssClass(), null, null, null, m_showAsteriskInLabel));
                htmlBuf.append(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), null));
            } else
            if(m_controlType == 1 || m_controlType == 2)
            {
                htmlBuf.append(renderTextCell("", getLabelCssStyle(), getLabelCssClass(), null, null, null, m_showAsteriskInLabel));
                htmlBuf.append(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), null));
            } else
            {
                htmlBuf.append(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), " colspan=\"2\""));
            }
        }
        // The whole opening markup is built in memory and written in one print. The table, row and
        // cell stay open for the content that renderControl prints later.
        jspwriter.print(htmlBuf);
    }

    protected void renderRelativeLayoutStartTag(JspWriter jspwriter)
        throws IOException, JspTagException, XFormsException
    {
        StringBuilder htmlBuf = new StringBuilder();
        String nowrap = null;
        // Here nowrap stays null unless the client is Internet Explorer and the parent layout
        // widget is a horizontal box. In that case control cells laid out side by side do not
        // wrap.
        if(ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE) && m_widgetElement != null && m_widgetElement.getParentWidgetElement().getWidget() == WIDGET.HORIZONTAL_BOX)
            nowrap = "nowrap";
        htmlBuf.append(renderHtmlElementStartTag("table", getControl().getName(), getWidgetCssStyle(), getWidgetCssClass(), getHtmlTableDefaultProperties()));
        // With a top caption the label gets its own row above the control cell. The caption's
        // layout styles are filtered twice: text-decoration goes into one renderTextCell argument,
        // and display and width go into another.
        if("top".equals(m_captionOrientation))
        {
            htmlBuf.append("<tr>");
            htmlBuf.append(renderTextCell(getXFormsLabel(), getFilteredCssStylesFromLayoutElement(m_layoutCaptionElement, Arrays.asList(new CSSProperty[] {
                CSSProperty.TEXT_DECORATION
            })), getLabelCssClass(), null, getFilteredCssStylesFromLayoutElement(m_layoutCaptionElement, Arrays.asList(new CSSProperty[] {
                CSSProperty.DISPLAY, CSSProperty.WIDTH
            })), null, m_showAsteriskInLabel));
            htmlBuf.append("</tr>");
            htmlBuf.append("<tr>");
            htmlBuf.append(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), nowrap));
            renderAsteriskStartTagInControl(htmlBuf);
        } else
        if("bottom".equals(m_captionOrientation))
        {
            // For bottom and right orientations only the control cell is opened here, and no
            // caption is rendered by this method.
            htmlBuf.append("<tr>");
            htmlBuf.append(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), nowrap));
            renderAsteriskStartTagInControl(htmlBuf);
        } else
        if("right".equals(m_captionOrientation))
        {
            htmlBuf.append("<tr>");
            htmlBuf.append(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), nowrap));
            renderAsteriskStartTagInControl(htmlBuf);
        } else
        if("left".equals(m_captionOrientation))
        {
            htmlBuf.append("<tr>");
            // A left caption shares the row with the control: the label cell comes first, then the
            // control cell, using the same style split as the top case.
            htmlBuf.append(renderTextCell(getXFormsLabel(), getFilteredCssStylesFromLayoutElement(m_layoutCaptionElement, Arrays.asList(new CSSProperty[] {
                CSSProperty.TEXT_DECORATION
            })), getLabelCssClass(), null, getFilteredCssStylesFromLayoutElement(m_layoutCaptionElement, Arrays.asList(new CSSProperty[] {
                CSSProperty.DISPLAY, CSSProperty.WIDTH
            })), null, m_showAsteriskInLabel));
            htmlBuf.append(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), nowrap));
            renderAsteriskStartTagInControl(htmlBuf);
        } else
        {
            htmlBuf.append("<tr>");
            htmlBuf.append(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), nowrap));
            renderAsteriskStartTagInControl(htmlBuf);
        }
        jspwriter.print(htmlBuf);
    }

    /**
     * This hook and its end counterpart do nothing in this class. The relative layout calls this
     * one right after opening the control cell.
     */
    protected void renderAsteriskStartTagInControl(StringBuilder buf)
        throws IOException, JspTagException
    {
    }

    protected void renderAsteriskEndTagInControl(StringBuilder buf)
        throws IOException, JspTagException
    {
    }

    private void renderControl(JspWriter jspwriter)
        throws IOException, JspTagException, DfException
    {
        XFormsControl xformscontrol = (XFormsControl)getControl();
        // All output happens only when the delegated tag is a LabelTag; with any other delegate
        // this method prints nothing.
        if(m_delegationControlTag instanceof LabelTag)
        {
            Output xformsobject = (Output)m_xformsElement;
            Element labelElement = DOMUtility.getChild(xformsobject.getElement(), "http://www.w3.org/2002/xforms", "label");
            String intrinsicWidth = null;
            String intrinsicHeight = null;
            String image_name = null;
            String image_location = null;
            String description = null;
            // Image metadata is read only for repository images. For every other kind these stay
            // null, including description, which the rule/spacer branch also writes into its alt
            // and title.
            if(m_controlType == 5)
            {
                intrinsicWidth = getImageDisplayAttribute(xformsobject.getElement(), "width");
                intrinsicHeight = getImageDisplayAttribute(xformsobject.getElement(), "height");
                image_name = getImageName(xformsobject.getElement());
                image_location = getImageLocation(xformsobject.getElement());
                description = ((ContextAwareOutput)m_xformsElement).getHint();
            }
            Element headerProps = null;
            StringBuilder txtBuf = new StringBuilder();
            // The delegate is named after the control's "value" element and shares this tag's page
            // context and tab index, so its label renders as part of this control.
            m_delegationControlTag.setName(xformscontrol.getElementName("value"));
            m_delegationControlTag.setPageContext(pageContext);
            m_delegationControlTag.setTabindex(Integer.toString(getTabIndex()));
            setControlTagProperties(m_delegationControlTag);
            XForms xForm = (XForms)getForm().getControl(getXFormsId());
            Control delegationControl = m_delegationControlTag.getControl();
            if(delegationControl instanceof Label)
            {
                // The label text depends on the kind. Bound text shows the formatted bound value.
                // Unbound text and bound links show the xforms label text. Unbound links show the
                // text of the label's "a" child. Any other kind ends up with an empty label.
                String resultLabel = "";
                Label xfCtrl = (Label)delegationControl;
                if(m_controlType == 3)
                    resultLabel = formatText(xformsobject.getValue(), xformsobject.getDatatype());
                else
                if(m_controlType == 4)
                {
                    if(labelElement != null)
                        resultLabel = labelElement.getTextContent();
                } else
                if(m_controlType == 1)
                {
                    // For a bound link the bound value becomes the href of an anchor that opens in
                    // a new window. The delegated label's text is printed between this opening tag
                    // and the "</a>" written after the delegate finishes.
                    txtBuf = new StringBuilder();
                    txtBuf.append("<a alt=\"alt\" href=\"");
                    txtBuf.append(encodeHrefAttribute(xformsobject.getValue()));
                    txtBuf.append("\" tabindex=\"");
                    txtBuf.append(getTabIndex());
                    txtBuf.append("\" target=\"_new\">");
                    if(labelElement != null)
                        resultLabel = labelElement.getTextContent();
                } else
                if(m_controlType == 2)
                    if(labelElement != null)
                    {
                        // headerProps holds the label's "a" element. It is reused below to rebuild
                        // the anchor's opening tag, and its presence decides whether a closing
                        // "</a>" is printed.
                        headerProps = DOMUtility.getChild(labelElement, "a");
                        if(headerProps != null)
                            resultLabel = headerProps.getTextContent();
                    }
                xfCtrl.setLabel(resultLabel);
                // The delegate takes the "default" entries of the child style and class maps, so
                // it follows this control's styling.
                xfCtrl.setCssStyle((String)getChildCssStyles().get("default"));
                xfCtrl.setCssClass((String)getChildCssClasses().get("default"));
            }
            // A control is read-only when the output itself or the whole XForms form is read-only.
            // In that case both link kinds print their label as plain text with no anchor around
            // it.
            final boolean controlIsReadOnly = xformsobject.isReadOnly() || xForm.isReadOnly();
            setDelegationControlEnabled(delegationControl, !controlIsReadOnly);
            // When the asterisk goes inside the control, bound text and bound links are wrapped in
            // a one-row table. The asterisk sits in a top-aligned first cell and the content in a
            // second cell, which is closed after the delegate renders.
            if(m_controlType == 3)
            {
                if(m_showAsteriskInControl)
                {
                    jspwriter.print("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td valign=\"top\">");
                    jspwriter.print(renderAsterisk());
                    jspwriter.print("&nbsp;");
                    jspwriter.print("</td><td>");
                }
            } else
            if(m_controlType == 1)
            {
                if(m_showAsteriskInControl)
                {
                    jspwriter.print("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td valign=\"top\">");
                    jspwriter.print(renderAsterisk());
                    jspwriter.print("&nbsp;");
                    jspwriter.print("</td><td>");
                }
                // txtBuf is non-empty only for bound links, so this guard also keeps the anchor
                // from being printed for any other kind.
                if(!controlIsReadOnly && txtBuf.length() > 0)
                    jspwriter.print(txtBuf);
            } else
            if(!controlIsReadOnly && m_controlType == 2)
            {
                if(headerProps != null)
                {
                    // The anchor is rebuilt from the label's "a" element: its local name plus
                    // every attribute, each value escaped for an attribute context and
                    // double-quoted. The element's own children are not copied, because the
                    // delegate prints the text.
                    StringBuilder linkBuf = new StringBuilder();
                    linkBuf.append("<").append(headerProps.getLocalName());
                    NamedNodeMap attrs = headerProps.getAttributes();
                    for(int index = 0; index < attrs.getLength(); index++)
                    {
                        Attr attr = (Attr)attrs.item(index);
                        linkBuf.append(" ").append(attr.getName()).append("=\"").append(SafeHTMLString.escapeAttribute(attr.getValue())).append("\"");
                    }

                    linkBuf.append(">");
                    jspwriter.print(linkBuf);
                }
            } else
            if(m_controlType == 5 && image_name != null && image_location != null && intrinsicWidth != null && intrinsicHeight != null)
            {
                // A repository image is drawn only when name, folder, width and height are all
                // present. The src points to the download servlet under this web application's
                // context path, with the object id as docId.
                String contextPath = ((HttpServletRequest)getForm().getPageContext().getRequest()).getContextPath();
                StringBuilder imageBuf = new StringBuilder();
                String image_name_id = getImageObject(image_location, image_name);
                // Both dimensions must be percentages to be converted. For example "50%" and "25%"
                // become 50 and 25, which convertPercentageImageToPx scales against the cached
                // image's real size. A single percentage dimension is written unchanged.
                if(intrinsicWidth.indexOf("%") >= 0 && intrinsicHeight.indexOf("%") >= 0)
                {
                    String percWidth = intrinsicWidth.substring(0, intrinsicWidth.indexOf("%"));
                    String percHeight = intrinsicHeight.substring(0, intrinsicHeight.indexOf("%"));
                    int dim[] = {
                        Integer.parseInt(percWidth), Integer.parseInt(percHeight)
                    };
                    convertPercentageImageToPx(image_name_id, dim);
                    intrinsicWidth = String.valueOf(dim[0]);
                    intrinsicHeight = String.valueOf(dim[1]);
                }
                // Single-quoted attribute values hold the width, height, servlet URL and the hint
                // text, which serves as both alt and title.
                imageBuf.append("<img").append(" width='").append(intrinsicWidth).append("'").append(" height='").append(intrinsicHeight).append("'").append(" src='").append(contextPath).append("/servlet/XFormsDownloadServlet?docId=").append(image_name_id).append("'").append(" alt='").append(description).append("'").append(" title='").append(description).append("'").append(">");
                jspwriter.print(imageBuf);
            } else
            if(m_controlType == 6)
            {
                // A rule or spacer draws its picture from the text of the element's first
                // dmxfm:url child.
                Element resourceElem = XMLUtility.findFirstChild(m_xformsElement.getElement(), (new StringBuilder()).append("dmxfm:").append("url").toString());
                String resourcePath = resourceElem.getTextContent();
                // A non-empty path is resolved through the current branding theme, so the image
                // follows the active theme. An empty path stays empty.
                if(resourcePath != null && resourcePath.length() != 0)
                    resourcePath = BrandingService.getThemeResolver().getResourcePath(resourcePath, getForm().getPageContext(), false);
                StringBuilder ruleBuf = new StringBuilder();
                ruleBuf.append("<img").append(" src=\"").append(resourcePath).append("\"").append(" alt='").append(description).append("'").append(" title='").append(description).append("'");
                String cssStyle = (String)getChildCssStyles().get("default");
                String cssClass = (String)getChildCssClasses().get("default");
                // Style and class attributes are added only when the default child entries are
                // non-empty, so no empty attribute is written.
                if(cssStyle != null && cssStyle.length() != 0)
                    ruleBuf.append(" style=\"").append(cssStyle).append("\"");
                if(cssClass != null && cssClass.length() != 0)
                    ruleBuf.append(" class=\"").append(cssClass).append("\"");
                ruleBuf.append(">");
                jspwriter.print(ruleBuf);
            }
            // Images print their own markup, so the delegated label renders only for the text and
            // link kinds. Its output falls between the wrapper opening printed above and the
            // closing printed below.
            if(m_controlType != 5 && m_controlType != 6)
            {
                m_delegationControlTag.doStartTag();
                m_delegationControlTag.doEndTag();
            }
            // Closing markup mirrors the opening conditions exactly: the anchor closes before the
            // asterisk table for bound links. An unbound link closes only if its opening tag was
            // printed, that is when it is not read-only and headerProps exists.
            if(m_controlType == 3)
            {
                if(m_showAsteriskInControl && m_showAsteriskInControl)
                    jspwriter.print("</td></tr></table>");
            } else
            if(m_controlType == 1)
            {
                if(!controlIsReadOnly && txtBuf.length() > 0)
                    jspwriter.print("</a>");
                if(m_showAsteriskInControl)
                    jspwriter.print("</td></tr></table>");
            } else
            if(!controlIsReadOnly && m_controlType == 2 && headerProps != null)
                jspwriter.print("</a>");
        }
    }

    private static String encodeHrefAttribute(String value)
    {
        // A null value becomes an empty href.
        if(value == null)
            return "";
        // The scheme test ignores case and any control characters or spaces up to U+0020 anywhere
        // in the value. For example " Java Script:x" reduces to "javascript:x" and yields "#". The
        // escaped href keeps the original characters.
        String scheme = value.replaceAll("[\\x00-\\x20]", "").toLowerCase(Locale.ENGLISH);
        if(scheme.startsWith("javascript:") || scheme.startsWith("vbscript:"))
            return "#";
        // Only the five HTML-significant characters are replaced with entities, so "a&b" becomes
        // "a&amp;b". Other characters, including non-ASCII ones, pass through unchanged.
        StringBuilder buf = new StringBuilder(value.length());
        for(int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch(c)
            {
            case '&': buf.append("&amp;"); break;
            case '"': buf.append("&quot;"); break;
            case '\'': buf.append("&#39;"); break;
            case '<': buf.append("&lt;"); break;
            case '>': buf.append("&gt;"); break;
            default: buf.append(c); break;
            }
        }
        return buf.toString();
    }

    private String formatText(String str, String type)
    {
        // A missing bound value displays as an empty label.
        if(str == null)
            return "";
        StringBuffer result = new StringBuffer();
        // A comma-separated value is formatted item by item. StringTokenizer skips empty items, so
        // "a,,b" yields "a, b". Only the datatypes "date" and "dateTime" trigger reformatting.
        for(StringTokenizer tokenizer = new StringTokenizer(str, ","); tokenizer.hasMoreTokens();)
        {
            String token = tokenizer.nextToken();
            String formattedToken;
            if(type != null && type.equals("date"))
                formattedToken = getDateAsString(token);
            else
            if(type != null && type.equals("dateTime"))
                formattedToken = getDatetimeAsString(token);
            else
                formattedToken = token;
            // Items that format to null or an empty string are dropped rather than leaving a stray
            // separator. For dates that includes any item that fails to parse.
            if(formattedToken != null && !formattedToken.equals(""))
            {
                if(result.length() > 0)
                    result.append(", ");
                result.append(formattedToken);
            }
        }

        return result.toString();
    }

    private String getDateAsString(String time)
    {
        String result = null;
        Locale locale = LocaleService.getLocale();
        try {
            // The token is parsed as a Castor date and formatted with the locale's four-digit-year
            // date pattern for the current request locale.
            org.exolab.castor.types.Date dateVal = new org.exolab.castor.types.Date(time);
            Date dt = dateVal.toDate();
            Calendar cal = Calendar.getInstance(locale);
            if(cal != null)
            {
                cal.setTime(dt);
                int fourDigitYear = 2;
                String pattern = DateUtility.getDateFormatPattern4DigitYear(fourDigitYear, locale);
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
                result = sdf.format(cal.getTime());
            } else
            {
                result = time;
            }
        } catch(Exception ex)
        {
            // Any parse or format failure turns the token into an empty string, which formatText
            // then drops.
            result = "";
        }
        return result;
    }

    private String getDatetimeAsString(String time)
    {
        // result starts as the raw input, so a failure anywhere below, which the empty catch
        // swallows, shows the original text unchanged.
        String result = time;
        Locale locale = LocaleService.getLocale();
        try {
            Date dt = null;
            // A 'T' after the first character marks a full date-time; anything else is parsed as a
            // plain date. A null token leaves dt null, and the raw value is returned.
            if(time != null && time.indexOf('T') > 0)
            {
                DateTime dateVal = new DateTime(time);
                dt = dateVal.toDate();
            } else
            if(time != null)
            {
                org.exolab.castor.types.Date dateVal = new org.exolab.castor.types.Date(time);
                dt = dateVal.toDate();
            }
            Calendar cal = Calendar.getInstance(locale);
            if(cal != null && dt != null)
            {
                cal.setTime(dt);
                int fourDigitYear = 2;
                int longStyle = 2;
                // Date-times use the locale's four-digit-year date-time pattern, so a value parsed
                // as a plain date still prints with a time part.
                String pattern = DateUtility.getDateTimeFormatPattern4DigitYear(fourDigitYear, longStyle, locale);
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
                result = sdf.format(cal.getTime());
            } else
            {
                result = time;
            }
        }
        catch(Exception ex) { }
        return result;
    }

    protected void renderNonLayoutCloseTag(JspWriter jspwriter)
        throws IOException, JspTagException
    {
        // Compact unbound text opened a two-row cell without a second row, so it closes its own
        // row and table. Every other case uses the superclass closing.
        if(m_controlType == 4 && "compact".equals(m_parentAppearance))
        {
            jspwriter.print("</tr>");
            jspwriter.print("</table>");
        } else
        {
            super.renderNonLayoutCloseTag(jspwriter);
        }
    }

    private String getImageObject(String folder, String name)
        throws DfException
    {
        StringBuilder dql = new StringBuilder();
        // single quotes are doubled so the values stay inside the DQL string literals
        dql.append("dm_sysobject where folder ('").append(folder.replace("'", "''")).append("') and object_name = '").append(name.replace("'", "''")).append("'");
        // The repository session comes from the form component that contains this control. The
        // qualification selects an object by exact name inside the given folder.
        Component formComp = (Component)getControl().getContainer();
        IDfId imageObjectId = formComp.getDfSession().getIdByQualification(dql.toString());
        // The returned id string is what the download servlet receives as docId and what the image
        // cache uses as its file name prefix.
        return imageObjectId.getId();
    }

    private String getImageDisplayAttribute(Element outputElement, String attribute)
    {
        Element display = null;
        String Attr_Value = null;
        // Image sizes come from a display element in the seldevia xforms namespace under the
        // output. A missing display or dimension element returns null, which suppresses the image
        // entirely.
        display = DOMUtility.getChild(outputElement, "http://www.seldevia.com/schemas/xforms", "display");
        if(display != null)
        {
            display = DOMUtility.getChild(display, "http://www.seldevia.com/schemas/xforms", attribute);
            // The value is the element text with its unit attribute appended, such as "50" plus
            // "%" giving "50%". DOM returns an empty string for a missing unit, so "120" stays
            // "120".
            if(display != null)
                Attr_Value = (new StringBuilder()).append(display.getTextContent()).append(display.getAttribute("unit")).toString();
        }
        return Attr_Value;
    }

    private String getImageName(Element outputElement)
    {
        Element name = null;
        String name_text = null;
        // The image's repository object name is the text of the object_name child; without that
        // child the image is not rendered.
        name = DOMUtility.getChild(outputElement, "http://www.seldevia.com/schemas/xforms", "object_name");
        if(name != null)
            name_text = name.getTextContent();
        return name_text;
    }

    private String getImageLocation(Element outputElement)
    {
        Element location = null;
        String location_text = null;
        // The folder searched for the image is the text of the path child; a missing path also
        // suppresses the image.
        location = DOMUtility.getChild(outputElement, "http://www.seldevia.com/schemas/xforms", "path");
        if(location != null)
            location_text = location.getTextContent();
        return location_text;
    }

    protected void initDefaultCssProperties()
    {
        super.initDefaultCssProperties();
        StringBuilder labelCss = new StringBuilder();
        StringBuilder controlCss = new StringBuilder();
        // Compact and minimal parents pick classes from the group appearance alone. The widget
        // class is also overridden so the whole table takes the group's column size.
        if("compact".equals(m_parentAppearance))
        {
            m_widgetCssClass = "compact-group-minimal-column-size";
            labelCss.append("compact-group-minimal-column-size").append(" ").append("compact-group-label").append(" ").append("listlabel");
            controlCss.append("compact-group-minimal-column-size").append(" ").append("compact-group-ctrl");
        } else
        if("minimal".equals(m_parentAppearance))
        {
            labelCss.append("minimal-group-label").append(" ").append("shortfieldlabel");
            controlCss.append("minimal-group-minimal-column-size").append(" ").append("minimal-group-ctrl");
            m_widgetCssClass = "minimal-group-minimal-column-size";
        } else
        if(m_controlType == 3 || m_controlType == 1 || m_controlType == 2)
        {
            // In the full layout, the kinds that render a label cell (bound text and both links)
            // get label classes. This reads m_controlType, so it depends on classification having
            // run.
            labelCss.append("full-group-label").append(" ").append("fieldlabel");
            controlCss.append("full-group-ctrl");
        } else
        {
            // Kinds without a label cell get only control classes, plus a default label style for
            // the text the delegate prints.
            controlCss.append("full-group-ctrl").append(" ").append("defaultlabelStyle");
        }
        m_labelCssClass = labelCss.toString();
        m_controlCssClass = controlCss.toString();
    }

    protected void renderEnd(JspWriter jspwriter)
        throws IOException, JspTagException
    {
        try
        {
            // renderControl can raise DfException from the repository lookup, which this signature
            // cannot declare, so it is rethrown unchecked.
            renderControl(jspwriter);
        }
        catch(DfException dfEx)
        {
            throw new WrapperRuntimeException(dfEx);
        }
    }

    private void convertPercentageImageToPx(String imageId, int dim[])
    {
        try
        {
            // The cached copy lives under the servlet container's temp directory, which the
            // servlet context exposes as a File attribute.
            String cachedImagePath = getCachedImageFilePath(imageId, (File)getForm().getPageContext().getServletContext().getAttribute("javax.servlet.context.tempdir"));
            File imageFile = new File(cachedImagePath);
            if(imageFile.exists())
            {
                ImageIcon imageIcon = new ImageIcon(cachedImagePath);
                // Each percentage is scaled against the cached image's pixel size and rounded half
                // up. For example 50% of a 201 px width gives 100.5 + 0.5, truncated to 101.
                // Without a cached file, or on any exception, dim is left unchanged.
                dim[0] = (int)((double)dim[0] / 100D * (double)imageIcon.getIconWidth() + 0.5D);
                dim[1] = (int)((double)dim[1] / 100D * (double)imageIcon.getIconHeight() + 0.5D);
            }
        }
        catch(Exception ex) { }
    }

    // Cached files are named "<objectId>.<i_vstamp>"; an older cached version is removed before fetching the new one.
    public static String getCachedImageFilePath(String imageId, File tempDir)
    {
        String cachedImagePath = null;
        IDfSession session = null;
        IDfSessionManager sessionManager = null;
        try
        {
            // A session for the current repository is taken from the HTTP-bound session manager.
            // The finally block returns it whatever happens.
            sessionManager = SessionManagerHttpBinding.getSessionManager();
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfSysObject imageSysObject = (IDfSysObject)session.getObject(new DfId(imageId));
            // The object's i_vstamp goes into the cache file name, so a changed repository object
            // gets a new file name and is fetched again.
            int newImageVStamp = imageSysObject.getInt("i_vstamp");
            // The cache folder is created on first use with mkdir, which creates only the last
            // directory level.
            File imageFolder = new File((new StringBuilder()).append(tempDir.getAbsolutePath()).append(File.separator).append("FormsImages").toString());
            if(!imageFolder.exists())
                imageFolder.mkdir();
            cachedImagePath = (new StringBuilder()).append(imageFolder.getAbsolutePath()).append(File.separator).append(imageId).append(".").append(Integer.toString(newImageVStamp)).toString();
            File cachedImageFile = new File(cachedImagePath);
            // A file for the current version stamp is reused without contacting the content store
            // again.
            if(cachedImageFile.exists())
                return cachedImagePath;
            // Candidates are files whose lower-cased name starts with the id followed by a dot.
            // The id itself is used as given, so the match depends on its case.
            final String imageFileNameFilter = (new StringBuilder()).append(imageId).append(".").toString();
            FileFilter filter = new FileFilter() {

                public boolean accept(File file)
                {
                    return !file.isDirectory() && file.getName().toLowerCase().startsWith(imageFileNameFilter);
                }

            };
            File oldImages[] = imageFolder.listFiles(filter);
            if(oldImages.length > 0)
            {
                // Only the first listed candidate is examined. Its version is the text after the
                // first dot, so "<id>.2" gives 2 and is deleted when the new stamp is 3. A name
                // that does not parse ends the method through the catch block.
                String oldImageName = oldImages[0].getName();
                String oldImagePath = (new StringBuilder()).append(imageFolder.getAbsolutePath()).append(File.separator).append(oldImageName).toString();
                int oldVStamp = Integer.parseInt(oldImageName.substring(oldImageName.indexOf('.') + 1));
                File oldImageFile = new File(oldImagePath);
                if(newImageVStamp > oldVStamp && oldImageFile.exists())
                    oldImageFile.delete();
            }
            // The content is written to the versioned path before the path is returned.
            imageSysObject.getFile(cachedImagePath);
        }
        catch(Exception ex) { }
        finally
        {
            if(session != null)
                sessionManager.release(session);
        }
        // Any exception is swallowed. The caller then gets null if the failure came before the
        // path was built, or otherwise a path whose file may not exist.
        return cachedImagePath;
    }
}

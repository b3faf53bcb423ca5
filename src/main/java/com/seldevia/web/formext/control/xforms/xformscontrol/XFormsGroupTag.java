/*
 * Renders an XForms group as HTML tables from a JSP tag. renderStart wraps a root group of a
 * non-embedded form in an outer div that carries the form's element id and CSS style. postEndTag
 * closes that div after a status panel and, when docking is off and auto-resize is on, emits
 * scripts that resize the form when the window resizes. renderEnd, after the superclass, skips
 * invisible groups and otherwise picks a layout: with m_layoutType 0 every XForms child control of
 * the group element gets a cell, and otherwise the widget chooses a horizontal, vertical or table
 * box built from the layout tree in m_widgetElement. Children whose bound element is not visible
 * get display:none, toggle triggers are skipped everywhere except the table layout, and
 * m_uiGenerator writes each child's own markup.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.xforms.engine.util.XFormsUtility;
import com.seldevia.xforms.ui.ContextAwareGroup;
import com.seldevia.xforms.ui.ContextAwareTrigger;
import com.seldevia.xforms.web.layout.WIDGET;
import com.seldevia.xforms.web.layout.WidgetElement;
import com.seldevia.xforms.web.layout.cssstyle.CSSProperty;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.chiba.xml.xforms.XFormsElement;
import org.chiba.xml.xforms.exception.XFormsException;
import org.chiba.xml.xforms.ui.BoundElement;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XFormsGroupTag extends XFormsControlTag
{
    /**
     * Renders control label and opening tag.
     *
     * @param out
     * @throws IOException, JspTagException
     */
    protected void renderStart( JspWriter out )
        throws IOException, JspTagException
    {
        // Only a root group (no parent object) of a form that is not embedded gets the outer div.
        // postEndTag tests the same condition, so the opening tag here and its closing tag there
        // stay paired.
        if(m_xformsElement.getParentObject() == null && !m_xforms.isEmbedded()){
            out.print("<div");
            out.print(" id=\"");
            out.print(getForm().getElementName(getXFormsId()));
            out.print("\"");


            // Holds the form's CSS style string, which is written as the div's style attribute
            // only when it is non-null and non-empty.
            String xformsElementId = m_xforms.getCssStyle();
            if (xformsElementId != null && xformsElementId.length() != 0)
            {
                out.print(" style=\"");
                out.print(xformsElementId);
                out.print("\"");
            }
            out.print(">");

        }

        // The div is written before the superclass start rendering, so everything the control
        // renders lands inside it.
        super.renderStart(out);
    }

    /**
     * Renders group control when in non-layout mode.
     *
     * @param out
     * @throws IOException, JspTagException, XFormsException
     */
    protected void renderNonLayoutStartTag( JspWriter out )
            throws IOException, JspTagException, XFormsException
    {
        //helper table to align label and data
        out.print(renderHtmlElementStartTag("table", getControl().getName(),
                                            getWidgetCssStyle(), getWidgetCssClass(),
                                            getHtmlTableDefaultProperties()));
        // The outer table opened above is left open here. renderNonLayoutCloseTag writes its
        // matching close tag, and this first row holds only the label.
        out.print("<tr><td>");
                //render group label
        renderNonLayoutGroupLabel(out);

        //close label table
        out.print("</td></tr>");
    }

    /**
     * renders group label in non-layout mode
     *
     * @param out
     * @throws IOException, JspTagException
     */
    private void renderNonLayoutGroupLabel( JspWriter out )
            throws IOException, JspTagException
    {
        // The emptiness test reads the group's own label, while the rendered text comes from
        // getXFormsLabel(). A null or empty label writes nothing, which leaves the first row's
        // cell empty.
        String groupLabel = ((ContextAwareGroup)m_xformsElement).getLabel();
        if ( !(groupLabel == null || groupLabel.length() == 0))
        {
            out.print(renderHtmlElementStartTag("table", null,
                        null, null, getHtmlTableDefaultProperties()));
            out.print("<tr>");
	        // m_showAsteriskInLabel is passed straight through to the label cell renderer.
	        out.print(renderTextCell(getXFormsLabel(),
                                     getLabelCssStyle(), getLabelCssClass(),
                                     null, getLabelCssStyle(), getLabelCssClass(), m_showAsteriskInLabel));
            out.print("</tr>");
            out.print("</table>");
        }
    }

    /**
     * renders close tag for form group
     *
     * @param out
     * @throws IOException, JspTagException
     */
    protected void renderEnd( JspWriter out )
            throws IOException, JspTagException
    {
        // Superclass end rendering runs even for invisible groups; only the child content written
        // below depends on visibility.
        super.renderEnd(out);

        if (!getControl().isVisible())
        {
            return;
        }

        // XFormsException is checked and not declared by this method, so it is rethrown wrapped in
        // the unchecked WrapperRuntimeException.
        try
        {
            // Layout type 0 means no layout tree. For any other value the widget decides, and a
            // widget matching none of the three boxes writes nothing. The box methods also write
            // nothing unless the layout type is exactly 2.
            if (m_layoutType == 0){
                renderNonLayoutControl(out);
            }
            else if (WIDGET.HORIZONTAL_BOX.equals(m_widget))
            {
                renderHorizontalBox(out);
            }
            else if (WIDGET.VERTICAL_BOX.equals(m_widget))
            {
                renderVerticalBox(out);
            }
            else if (WIDGET.TABLE_BOX.equals(m_widget))
            {
                renderTableBox(out);
            }
        }
        catch (XFormsException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Render child controls. Each child control is rendered into separate row of group table.
     *
     * @param out
     * @throws IOException, JspTagException, XFormsException
     */
    protected void renderNonLayoutControl( JspWriter out)
        throws IOException, JspTagException, XFormsException
    {
        // Compact and minimal appearances put all children side by side in one shared row; any
        // other appearance, null included, gives each child its own row. Example: three visible
        // children under compact give one tr with three td cells, and under full they give three
        // tr, each with one td.
        if ("compact".equals(m_appearance) || "minimal".equals(m_appearance)) {
            out.print("<tr>");
        }
        // Walks the DOM children of the group element in document order and skips nodes that are
        // not XForms controls, such as text and whitespace.
        for (Node node = m_xformsElement.getElement().getFirstChild(); node!=null; node = node.getNextSibling())
        {
            if(!XFormsUtility.isXFormsControl(node))
            {
                continue;
            }

            // The default style and class are fetched again for each child because the hidden
            // prefix below changes the style of that child only. The class comes from the default
            // set in initDefaultCssProperties.
            String controlCssStyle = (String)getChildCssStyles().get("default");
            String controlCssClass = (String)getChildCssClasses().get("default");

            // The child's id attribute is used to find its live XFormsElement in m_chibaBean.
            // Visibility and trigger type are read from that element, not from the DOM node.
            String xformsElementId =  ((Element)node).getAttribute("id");
            if (xformsElementId != null)
            {
                XFormsElement xfe = m_chibaBean.lookup(xformsElementId);

                // Hide the xforms control when the i2binding is not visible
                if( xfe != null &&  xfe instanceof BoundElement
                			&& !(((BoundElement)xfe).isVisible()))
                {
                    // display:none; is prepended rather than replacing the style, so the cell
                    // keeps its other rules but stays hidden. Example: a default style of
                    // width:100% becomes display:none;width:100%.
                    String str = "display:none;";
                    controlCssStyle =   str + (controlCssStyle != null ? controlCssStyle : "");
                }

                //don't generate default trigger controls
                if( xfe != null &&  xfe instanceof ContextAwareTrigger
                			&& ((ContextAwareTrigger)xfe).isToggleTrigger())
                {
                    // A toggle trigger is skipped entirely: no td is written and the generator is
                    // never called for it.
                    continue;
                }
            }
            if ("compact".equals(m_appearance) || "minimal".equals(m_appearance)) {
            	out.print(renderHtmlElementStartTag("td", null,
                                                    controlCssStyle, controlCssClass, null));
            } else {
                out.print("<tr>");
                out.print(renderHtmlElementStartTag("td", null,
                                                        controlCssStyle, controlCssClass, null));
            }
            // The generator writes the child's markup between the td opened above and the one
            // closed below, so the order of these three steps matters.
            m_uiGenerator.generate(node);
            if ("compact".equals(m_appearance) || "minimal".equals(m_appearance)) {
            	out.print("</td>");
            } else {
            	out.print("</td>");
            	out.print("</tr>");
            }
        }

        // Closes the shared row opened before the loop. When no child qualifies, an empty row is
        // still written.
        if ("compact".equals(m_appearance) || "minimal".equals(m_appearance)) {
            out.print("</tr>");
        }
    }

    /**
     * Writes one table with one row and a td for each WidgetElement child of m_widgetElement, in
     * order. It writes nothing unless m_layoutType is 2.
     */
    protected void renderHorizontalBox( JspWriter out )
            throws IOException, JspTagException, XFormsException
    {
        if (m_layoutType == 2)
        {
            out.print(renderHtmlElementStartTag("table", null,
                                                    getControlCssStyle(), getControlCssClass(),
                                                    getHtmlTableDefaultProperties()));
            out.print("<tr>");
            for( Node node = m_widgetElement.getFirstChild() ; node != null ; node = node.getNextSibling())
            {
                if (node instanceof WidgetElement)
                {
                    String cellCssStyle = null;

                    // The widget's text-align and vertical-align CSS values become HTML align and
                    // valign attributes, and an empty or missing value adds nothing. Example:
                    // center and top give align="center" valign="top".
                    String ctrlAlign = "";
                    String textAlign = ((WidgetElement)node).getCssPropertyValue(CSSProperty.TEXT_ALIGN);
                    String verticalAlign = ((WidgetElement)node).getCssPropertyValue(CSSProperty.VERTICAL_ALIGN);
                    if (textAlign != null && textAlign.length() != 0)
                    {
                        ctrlAlign += " align=\"" + textAlign + "\"";
                    }
                    if (verticalAlign != null && verticalAlign.length() != 0)
                    {
                        ctrlAlign += " valign=\"" + verticalAlign + "\"";
                    }

                    // Layout widgets refer to their XForms control through the control attribute
                    // rather than id.
                    String xformsElementId =  ((Element)node).getAttribute("control");
                    if (xformsElementId != null)
                    {
                        XFormsElement xfe = m_chibaBean.lookup(xformsElementId);

                        // Hide the xforms control when the i2binding is not visible
                        if( xfe != null &&  xfe instanceof BoundElement
                                            && !(((BoundElement)xfe).isVisible()))
                        {
                            // Here display:none replaces the cell style outright, since the cell
                            // has no other style of its own.
                            cellCssStyle = "display:none;";
                        }

                        //don't generate default trigger controls
                        if( xfe != null &&  xfe instanceof ContextAwareTrigger
                                    && ((ContextAwareTrigger)xfe).isToggleTrigger())
                        {
                            continue;
                        }
                    }

                    // The alignment string goes in the argument slot that the table calls use for
                    // extra attributes.
                    out.print(renderHtmlElementStartTag("td", null, cellCssStyle, null, ctrlAlign));
                    m_uiGenerator.generate(node);
                    out.print("</td>");
                }
            }

            out.print("</table>");
        }
    }

    /**
     * Works like the horizontal box, except that each widget child gets its own tr and the left
     * and right alignments are swapped for right-to-left locales.
     */
    protected void renderVerticalBox( JspWriter out )
            throws IOException, JspTagException, XFormsException
    {
        if (m_layoutType == 2)
        {
            out.print(renderHtmlElementStartTag("table", null,
                                                    getControlCssStyle(), getControlCssClass(),
                                                    getHtmlTableDefaultProperties()));

            for( Node node = m_widgetElement.getFirstChild() ; node != null ; node = node.getNextSibling())
            {
                if (node instanceof WidgetElement)
                {
                    WidgetElement widgetElement = (WidgetElement)node;

                    String cellCssStyle = null;

                    String ctrlAlign = "";
                    String textAlign = widgetElement.getCssPropertyValue(CSSProperty.TEXT_ALIGN);
                    String verticalAlign = widgetElement.getCssPropertyValue(CSSProperty.VERTICAL_ALIGN);
                    if (textAlign != null && textAlign.length() != 0)
                    {
                        //Invert the alignment when RTL
                        if(LocaleService.isRightToLeftLocale())
                        {
                            if("left".equals(textAlign))
                            {
                                textAlign = "right";
                            }
                            else if("right".equals(textAlign))
                            {
                                textAlign = "left";
                            }
                        }

                        ctrlAlign += " align=\"" + textAlign + "\"";
                    }
                    if (verticalAlign != null && verticalAlign.length() != 0)
                    {
                        ctrlAlign += " valign=\"" + verticalAlign + "\"";
                    }

                    String xformsElementId =  ((Element)node).getAttribute("control");
                    if (xformsElementId != null)
                    {
                        XFormsElement xfe = m_chibaBean.lookup(xformsElementId);

                        // Hide the xforms control when the i2binding is not visible
                        if( xfe != null &&  xfe instanceof BoundElement
                                            && !(((BoundElement)xfe).isVisible()))
                        {
                            cellCssStyle = "display:none;";
                        }

                        //don't generate default trigger controls
                        if( xfe != null &&  xfe instanceof ContextAwareTrigger
                                    && ((ContextAwareTrigger)xfe).isToggleTrigger())
                        {
                            continue;
                        }
                    }

                    out.print("<tr>");
                    out.print(renderHtmlElementStartTag("td", null, cellCssStyle, null, ctrlAlign));

                    m_uiGenerator.generate(node);
                    out.print("</td>");
                    out.print("</tr>");
                }
            }

            out.print("</table>");
        }
    }

    /**
     * Each WidgetElement child of the layout element becomes a row, and each WidgetElement inside
     * that row becomes a cell. Other node types are ignored at both levels.
     */
    protected void renderTableBox( JspWriter out )
            throws IOException, JspTagException, XFormsException
    {
        if (m_layoutType == 2)
        {
            out.print(renderHtmlElementStartTag("table", null,
                                                    getControlCssStyle(), getControlCssClass(),
                                                    getHtmlTableDefaultProperties()));

            for( Node rowNode = m_widgetElement.getFirstChild() ; rowNode != null ; rowNode = rowNode.getNextSibling())
            {
                if (rowNode instanceof WidgetElement)
                {
                    renderTableRow(out, (WidgetElement)rowNode);
                }
            }

            out.print("</table>");
        }
    }

    /**
     * Renders layout table row.
     *
     * @param out
     * @param widgetElement
     * @throws IOException, JspTagException, XFormsException
     */
    protected void renderTableRow( JspWriter out, WidgetElement widgetElement)
            throws IOException, JspTagException, XFormsException
    {
        // A null row writes nothing, not even an empty tr.
        if (widgetElement == null)
        {
            return;
        }

        String rowCssStyle = widgetElement.getCssStyle();
        String rowCssClass = widgetElement.getCssClasses();

        // Unlike the box layouts, toggle triggers are not skipped here. A row tied to a hidden
        // control is hidden as a whole, together with its cells.
        String xformsElementId =  widgetElement.getAttribute("control");
        if (xformsElementId != null)
        {
            XFormsElement xfe = m_chibaBean.lookup(xformsElementId);

            // Hide the xforms control when the i2binding is not visible
            if( xfe != null &&  xfe instanceof BoundElement
                                && !(((BoundElement)xfe).isVisible()))
            {
                String str = "display:none;";
                // The row keeps its own style after the hidden prefix. Example: color:red becomes
                // display:none;color:red.
                rowCssStyle = str + (rowCssStyle != null ? rowCssStyle : "");
            }
        }

        // The control id, which may be null, is passed to the tr start tag.
        out.print(renderHtmlElementStartTag("tr", xformsElementId, rowCssStyle, rowCssClass, null));

        for( Node node = widgetElement.getFirstChild() ; node != null ; node = node.getNextSibling())
        {
            if (node instanceof WidgetElement)
            {
                renderTableCell(out, (WidgetElement) node);
            }
        }

        out.print("</tr>");
    }

    /**
     * Renders layout table cell.
     *
     * @param out
     * @param widgetElement
     * @throws IOException, JspTagException, XFormsException
     */
    protected void renderTableCell( JspWriter out, WidgetElement widgetElement)
            throws IOException, JspTagException, XFormsException
    {
        // The cell style starts as the widget's own style, but a hidden bound control replaces it
        // with display:none alone. Alignment is not flipped for right-to-left locales here.
        String cellCssStyle = widgetElement.getCssStyle();
        String ctrlAlign = "";
        String textAlign = widgetElement.getCssPropertyValue(CSSProperty.TEXT_ALIGN);
        String verticalAlign = widgetElement.getCssPropertyValue(CSSProperty.VERTICAL_ALIGN);
        if (textAlign != null && textAlign.length() != 0)
        {
            ctrlAlign += " align=\"" + textAlign + "\"";
        }
        if (verticalAlign != null && verticalAlign.length() != 0)
        {
            ctrlAlign += " valign=\"" + verticalAlign + "\"";
        }

        String xformsElementId =  widgetElement.getAttribute("control");
        if (xformsElementId != null)
        {
            XFormsElement xfe = m_chibaBean.lookup(xformsElementId);

            // Hide the xforms control when the i2binding is not visible
            if( xfe != null &&  xfe instanceof BoundElement
                                && !(((BoundElement)xfe).isVisible()))
            {
                cellCssStyle = "display:none;";
            }
        }

        out.print(renderHtmlElementStartTag("td", xformsElementId, cellCssStyle, null, ctrlAlign));

        // Every WidgetElement child of the cell is generated, in order, into the same td.
        for( Node node = widgetElement.getFirstChild() ; node != null ; node = node.getNextSibling())
        {
            if (node instanceof WidgetElement)
            {
                m_uiGenerator.generate(node);
            }
        }
        out.print("</td>");
    }

    /**
     * Renderes group close tag
     *
     * @throws IOException, JspTagException
     */
    protected void renderNonLayoutCloseTag( JspWriter out ) throws IOException, JspTagException
    {
        // Closes the outer table opened by renderNonLayoutStartTag.
        out.print("</table>");
    }

    /**
     * Superclass defaults are set first, so the label class and the child default class chosen
     * here override them. renderNonLayoutControl reads the child class under the key default.
     */
    protected void initDefaultCssProperties()
    {
        super.initDefaultCssProperties();

        m_labelCssClass = "group-label";
        if ("compact".equals(m_appearance)) {
        	m_childCssClasses.put("default", "compact-group");
        } else if ("minimal".equals(m_appearance)) {
            m_childCssClasses.put("default", "minimal-group");
        } else {
        	m_childCssClasses.put("default", "full-group");
        }
    }

    protected void renderStatusPanel(JspWriter out) throws JspTagException, IOException{
        // Renders a separate status panel tag built on the spot, sharing this tag's page context
        // and the form's name, inside a one-cell table. postEndTag calls it only for a root group
        // of a non-embedded form.
        out.print(renderHtmlElementStartTag("table", null, null, null, getHtmlTableDefaultProperties()));
        out.print("<tr><td>");
        XFormsStatusPanelTag xFormsStatusPanelTag = new XFormsStatusPanelTag();
        xFormsStatusPanelTag.setPageContext(pageContext);
        xFormsStatusPanelTag.setXFormsId(m_xforms.getName());
        xFormsStatusPanelTag.setName(m_xforms.getElementName("xformsStatusPanel"));
        xFormsStatusPanelTag.renderXFormsControl();
        out.print("</td></tr></table>");
    }

    public void postEndTag()
        throws IOException, JspTagException
    {
        super.postEndTag();

        // Output is collected in a StringBuilder and printed once at the end. When the condition
        // below fails the builder stays empty, so nothing extra is written.
        StringBuilder str = new StringBuilder();
        JspWriter out = pageContext.getOut();

        if(m_xformsElement.getParentObject() == null && !m_xforms.isEmbedded()){
            renderStatusPanel(out);
            //render the div end tag
            str.append("</div>");

            // The resize scripts are emitted only when docking is off and auto-resize is on. The
            // status panel and closing div are written in either case.
            if(!m_xforms.evaluateShowDocking() && m_xforms.isAutoResize()){
                str.append("<script type=\"text/javascript\"" + " " + "src=\"")
                                 .append(Form.makeUrl(getForm().getPageContext().getRequest(), "wdk/include/paneset.js"))
                                 .append("\"></" + "script>");

                str.append("<script type=\"text/javascript\"" + " " + "src=\"")
                                 .append(Form.makeUrl(getForm().getPageContext().getRequest(), "webcomponent/xforms/scripts/xformsdockingpanel.js"))
                                 .append("\"></" + "script>");

                str.append("<script type=\"text/javascript\">\n");

                // Registers the client handler resizeXForms once per page and points it at a
                // function whose name ends with the form's element name, so each form defines its
                // own distinct function.
                str.append("if (!isClientEventHandlerRegistered(\"resizeXForms\")){\n")
                   .append("registerClientEventHandler(null, \"resizeXForms\", resizeXForms")
                   .append(getForm().getElementName())
                   .append(")\n")
                   .append("}\n");

                // Both the window resize listener and the named function call resizeXForms with
                // the div id and the right and bottom offset lists. Each list is trimmed and ", "
                // is collapsed to ",", so " 10, 20 " becomes "10,20".
                str.append("var eTarget = wdk.events.getEventTarget(window);\n")
                   .append("eTarget.addEventListener(\"resize\", function")
                   .append("(){")
                   .append("resizeXForms(")
                   .append("'" + getForm().getElementName(getXFormsId()) + "'")
                   .append(", ")
                   .append("'" + m_xforms.getOffsetRights().trim().replaceAll(", ", ",") + "'")
                   .append(", ")
                   .append("'" + m_xforms.getOffsetBottoms().trim().replaceAll(", ", ",") + "'")
                   .append(")" + "}" + ", false);\n")
                   .append("function resizeXForms").append(getForm().getElementName()).append("(){\n")
                   .append("resizeXForms(")
                   .append("'" + getForm().getElementName(getXFormsId()) + "'")
                   .append(", ")
                   .append("'" + m_xforms.getOffsetRights().trim().replaceAll(", ", ",") + "'")
                   .append(", ")
                   .append("'" + m_xforms.getOffsetBottoms().trim().replaceAll(", ", ",") + "'")
                   .append(");\n")
                   .append("}");
                str.append("</" + "script>");
                // Queues the resizeXForms client event with no arguments, so the handler
                // registered in the script above runs.
                getForm().setClientEvent("resizeXForms", new ArgumentList());
            }
        }

        out.print(str);
    }
}

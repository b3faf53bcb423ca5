/*
 * Renders a docking panel as nested HTML tables, with one cell per child layout widget, and a
 * label placed on the side given by the caption orientation. The m_xforms.evaluateShowDocking()
 * setting picks between two layouts. With docking shown, renderRelativeLayoutStartTag opens a div
 * and renderEnd writes the tables and closes that div. Without docking, renderEnd writes a single
 * table. When docking is shown and auto-resize is on, postEndTag adds client scripts that resize
 * the XForms area on window resize and that hide or show the panel by its id.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.xforms.ui.ContextAwareTrigger;
import com.seldevia.xforms.web.layout.LayoutElement;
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

public class XFormsDockingPanelTag extends XFormsControlTag
{
    /**
     * The div takes the trimmed control name as its id. Its matching </div> is written at the end
     * of the docking branch of renderEnd.
     */
    protected void renderRelativeLayoutStartTag(JspWriter out) throws IOException, JspTagException, XFormsException
    {
        if (m_xforms.evaluateShowDocking())
        {
            out.print(renderHtmlElementStartTag("div", getControl().getName().trim(), getWidgetCssStyle(), getWidgetCssClass(), null));
        }
    }

    /**
     * Writes nothing; the div opened by renderRelativeLayoutStartTag is closed inside renderEnd.
     */
    protected void renderRelativeLayoutCloseTag(JspWriter out) throws IOException, JspTagException
    {
    }

    @Override
    protected void renderEnd(JspWriter out) throws IOException, JspTagException
    {
        // Nothing is written when there is no layout element or the control is hidden.
        if (m_widgetElement != null && getControl().isVisible())
        {
            try
            {
                //layout open or closed
                if (!m_xforms.evaluateShowDocking())
                {
                    // Without docking, this table carries the control name as its id and uses the
                    // widget's style and class.
                    out.print(renderHtmlElementStartTag("table", getControl().getName().trim(), getWidgetCssStyle(), getWidgetCssClass(), getHtmlTableDefaultProperties()));
                    renderDockingLabelStart(out);
                }
                else
                {
                    // With docking, the id is on the enclosing div, so this full-width table has
                    // no id. It uses the control style, which getControlCssStyle extends with
                    // float or centering.
                    out.print(renderHtmlElementStartTag("table", null, getControlCssStyle(), getControlCssClass(), getHtmlTableDefaultProperties() + " width=\"100%\""));
                    renderDockingLabelStart(out);
                    // Cell alignment combines the widget's text-align with the vertical-align of
                    // its sub-controls element. For example, "right" and "top" give align="right"
                    // vAlign="top" before correctRightToLeft is applied. With no sub-controls
                    // element, the cell gets no alignment even if the widget has text-align.
                    String sTlAttr = "";
                    LayoutElement layoutSubcontrol = m_widgetElement.getSubControlsElement();
                    if (layoutSubcontrol != null)
                    {
                        String horizontalPosition = m_widgetElement.getCssPropertyValue(CSSProperty.TEXT_ALIGN);
                        String verticalPosition = layoutSubcontrol.getCssPropertyValue(CSSProperty.VERTICAL_ALIGN);
                        if (horizontalPosition != null && horizontalPosition.length() != 0)
                            sTlAttr = "align=\"" + horizontalPosition + "\"";
                        if (verticalPosition != null && verticalPosition.length() != 0)
                            sTlAttr = sTlAttr + " vAlign=\"" + verticalPosition + "\"";
                    }
                    out.print(renderHtmlElementStartTag("td", null, null, null, correctRightToLeft(sTlAttr)));
                    // The inner table holds a single row, so the child widgets are laid out side
                    // by side.
                    out.print(renderHtmlElementStartTag("table", null, null, null, getHtmlTableDefaultProperties()));
                    out.print("<tr>");
                }

                // Only WidgetElement children are rendered; any other child node is passed over.
                Node node = m_widgetElement.getFirstChild();
                for (; node != null; node = node.getNextSibling())
                    if (node instanceof WidgetElement)
                    {
                        // sTAttr becomes the cell's inline style and stays null unless the bound
                        // control is hidden.
                        String sTAttr = null;
                        String sTdAttr = "";
                        String horPos = ((WidgetElement) node).getCssPropertyValue(CSSProperty.TEXT_ALIGN);
                        String verPos = ((WidgetElement) node).getCssPropertyValue(CSSProperty.VERTICAL_ALIGN);
                        if (horPos != null && horPos.length() != 0)
                            sTdAttr = " align=\"" + horPos + "\"";
                        if (verPos != null && verPos.length() != 0)
                            sTdAttr = sTdAttr + " valign=\"" + verPos + "\"";
                        String controlId = ((Element) node).getAttribute("control");
                        if (controlId != null)
                        {
                            XFormsElement chibaControl = m_chibaBean.lookup(controlId);
                            // A hidden bound control still gets its cell and its generated markup,
                            // only styled with display:none.
                            if (chibaControl != null && (chibaControl instanceof BoundElement) && !((BoundElement) chibaControl).isVisible())
                                sTAttr = "display:none;";
                            // Toggle triggers are skipped before their cell is opened, so they
                            // produce no td at all.
                            if (chibaControl != null && (chibaControl instanceof ContextAwareTrigger) && ((ContextAwareTrigger) chibaControl).isToggleTrigger())
                                continue;
                        }
                        out.print(renderHtmlElementStartTag("td", null, sTAttr, null, sTdAttr));
                        m_uiGenerator.generate(node);
                        out.print("</td>");
                    }

                // Tags close in the reverse order they were opened: row, inner table, cell, label
                // rows, outer table, then the div from renderRelativeLayoutStartTag.
                if (m_xforms.evaluateShowDocking())
                {
                    out.print("</tr>");
                    out.print("</table>");
                    out.print("</td>");
                    renderDockingLabelEnd(out);
                    out.print("</table>");
                    out.print("</div>");
                }
                else
                {
                    renderDockingLabelEnd(out);
                    out.print("</table>");
                }
            }
            catch (XFormsException xfe)
            {
                // XFormsException is not declared by this method, so it is rethrown wrapped in an
                // unchecked exception.
                throw new WrapperRuntimeException(xfe);
            }
        }
    }

    /**
     * For example, a widget with text-align "left" yields the parent style plus " float:left;",
     * and "center" adds " margin:0 auto;". Any other value, including null, returns the parent
     * style unchanged.
     */
    protected String getControlCssStyle()
    {
        String sTextAlignAttr = m_widgetElement.getCssPropertyValue(CSSProperty.TEXT_ALIGN);
        String sCssStyle = super.getControlCssStyle();
        if ("left".equals(sTextAlignAttr))
            sCssStyle += " float:left;";
        else if ("right".equals(sTextAlignAttr))
            sCssStyle += " float:right;";
        else if ("center".equals(sTextAlignAttr))
            sCssStyle += " margin:0 auto;";
        return sCssStyle;
    }

    /**
     * Opens the label and control rows according to m_captionOrientation, and
     * renderDockingLabelEnd closes them. "top" writes a label row and then opens the control row.
     * "left" opens one row with the label cell first. "bottom" and "right" only open the control
     * row. A null orientation writes no row tags.
     */
    private void renderDockingLabelStart(JspWriter out) throws IOException, JspTagException
    {
        if ("top".equals(m_captionOrientation))
        {
            out.print("<tr>");
            out.print(renderTextCell(getXFormsLabel(), getLabelCssStyle(), getLabelCssClass(), null, null, null, m_showAsteriskInLabel));
            out.print("</tr>");
        }
        else if ("bottom".equals(m_captionOrientation))
        {
            // write label later (after control rendering)
        }
        else if ("left".equals(m_captionOrientation))
        {
            out.print("<tr>");
            out.print(renderTextCell(getXFormsLabel(), getLabelCssStyle(), getLabelCssClass(), null, null, null, m_showAsteriskInLabel));
        }
        else if ("right".equals(m_captionOrientation))
        {
            // write label later (after control rendering)
        }

        // "left" already opened its row above, so only the other set orientations open one here.
        if (m_captionOrientation != null && !"left".equals(m_captionOrientation))
            out.print("<tr>");
    }

    /**
     * Mirrors renderDockingLabelStart. For "right", the row stays open until the label cell is
     * added after the controls. For "bottom", the control row is closed and a separate label row
     * follows.
     */
    private void renderDockingLabelEnd(JspWriter out) throws IOException, JspTagException
    {
        if (m_captionOrientation != null && !"right".equals(m_captionOrientation))
            out.print("</tr>");

        if ("top".equals(m_captionOrientation))
        {
            // write label earlier (before control rendering)
        }
        else if ("bottom".equals(m_captionOrientation))
        {
            out.print("<tr>");
            out.print(renderTextCell(getXFormsLabel(), getLabelCssStyle(), getLabelCssClass(), null, null, null, m_showAsteriskInLabel));
            out.print("</tr>");
        }
        else if ("left".equals(m_captionOrientation))
        {
            // write label earlier (before control rendering)
        }
        else if ("right".equals(m_captionOrientation))
        {
            out.print(renderTextCell(getXFormsLabel(), getLabelCssStyle(), getLabelCssClass(), null, null, null, m_showAsteriskInLabel));
            out.println("</tr>");
        }
    }

    /**
     * Runs the parent's end-tag work first; the scripts are written only when docking is shown and
     * auto-resize is on.
     */
    public void postEndTag() throws IOException, JspTagException
    {
        super.postEndTag();
        if (m_xforms.evaluateShowDocking() && m_xforms.isAutoResize())
        {
            StringBuilder outer = new StringBuilder();
            // The space after each comma is removed, so "hdr, ftr" becomes "hdr,ftr". When a
            // preceding sibling widget exists, this panel's name is appended, giving
            // "hdr,ftr,panel1".
            String extendedOffsetBottoms = m_xforms.getOffsetBottoms().trim().replaceAll(", ", ",");
            if (getPreviousSiblingWidget() != null)
            {
                extendedOffsetBottoms = extendedOffsetBottoms + "," + getControl().getName().trim();
            }
            // Includes the two script files that the generated calls below use.
            outer.append("<script type=\"text/javascript\" src=\"")
                    .append(Form.makeUrl(getForm().getPageContext().getRequest(), "wdk/include/paneset.js"))
                    .append("\"></script>");
            outer.append("<script type=\"text/javascript\" src=\"")
                    .append(Form.makeUrl(getForm().getPageContext().getRequest(), "webcomponent/xforms/scripts/xformsdockingpanel.js"))
                    .append("\"></script>");
            outer.append("<script type=\"text/javascript\">\n");
            // The resizeXForms client handler is registered only if it is not already registered.
            // It points at the per-form function defined below.
            outer.append("if (!isClientEventHandlerRegistered(\"resizeXForms\")){\n")
                    .append("registerClientEventHandler(null, \"resizeXForms\", resizeXForms")
                    .append(getForm().getElementName()).append(")\n")
                    .append("}\n");
            // On each window resize, resizeXForms is called with the XForms element name and the
            // normalized right and bottom offsets.
            outer.append("var eTarget = wdk.events.getEventTarget(window);\n")
                    .append("eTarget.addEventListener(\"resize\", function(){")
                    .append("resizeXForms(")
                    .append("'").append(getForm().getElementName(getXFormsId())).append("'")
                    .append(", ")
                    .append("'").append(m_xforms.getOffsetRights().trim().replaceAll(", ", ",")).append("'")
                    .append(", ")
                    .append("'").append(extendedOffsetBottoms).append("'")
                    .append(")")
                    .append("}, false);\n");
            // The function name ends with the form's element name, so each form gets its own
            // function.
            outer.append("function resizeXForms").append(getForm().getElementName()).append("(){\n")
                    .append("resizeXForms(")
                    .append("'").append(getForm().getElementName(getXFormsId())).append("'")
                    .append(", ")
                    .append("'").append(m_xforms.getOffsetRights().trim().replaceAll(", ", ",")).append("'")
                    .append(", ")
                    .append("'").append(extendedOffsetBottoms).append("'")
                    .append(");\n")
                    .append("}");
            // The hide and show functions find the panel by the control name and switch its
            // display style.
            outer.append("function hideDockingPanel").append(getForm().getElementName()).append("(){\n")
                    .append("var el = document.getElementById('").append(getControl().getName()).append("');\n")
                    .append("if (el) { el.style.display='none';}\n")
                    .append("}\n");
            outer.append("function showDockingPanel").append(getForm().getElementName()).append("(){\n")
                    .append("var el = document.getElementById('").append(getControl().getName()).append("');\n")
                    .append("if (el) { el.style.display='';}\n")
                    .append("}\n");
            outer.append("</script>");
            pageContext.getOut().print(outer);
            // Queues the resizeXForms client event with an empty argument list.
            getForm().setClientEvent("resizeXForms", new ArgumentList());
        }
    }
}

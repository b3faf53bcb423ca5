/*
 * Renders a container control as an HTML table whose children are laid out according to their
 * XForms types. In non-layout mode the start hook opens a named <table> and an optional label row,
 * renderEnd writes the child rows, and renderNonLayoutCloseTag closes the table. The non-layout
 * body keeps a stack holding only the previously rendered control and uses it to open and close
 * rows. Consecutive triggers share one row of a nested table, while repeats and groups get their
 * own rows padded at the top. Relative layout writes a complete table of its own with one row per
 * widget child, and absolute layout writes nothing.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.xforms.engine.util.XFormsUtility;
import com.seldevia.xforms.ui.ContextAwareGroup;
import com.seldevia.xforms.web.layout.WidgetElement;
import com.seldevia.xforms.web.layout.cssstyle.CSSProperty;

import java.io.IOException;
import java.util.Stack;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.chiba.xml.xforms.XFormsElement;
import org.chiba.xml.xforms.exception.XFormsException;
import org.chiba.xml.xforms.ui.Group;
import org.chiba.xml.xforms.ui.Repeat;
import org.chiba.xml.xforms.ui.Trigger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class renders a control tag in HTML.
 */
public class XFormsTableTag extends XFormsControlTag {

	@Override
    protected void renderEnd(JspWriter out) throws IOException, JspTagException {
		super.renderEnd(out);
		// A hidden control produces nothing beyond what the superclass end rendering writes.
		if (!(getControl().isVisible()))
			return;
		try {
			if (m_layoutType == 1) {
				renderAbsoluteLayoutControl(out);
			} else if (m_layoutType == 2) {
				renderRelativeLayoutControl(out);
			} else
				renderNonLayoutControl(out);
		} catch (XFormsException ex) {
			// XFormsException is checked and renderEnd cannot declare it, so it is wrapped in an
			// unchecked exception.
			throw new WrapperRuntimeException(ex);
		}
	}

	private void renderAbsoluteLayoutControl(JspWriter out) {
	}

	@Override
    protected void renderNonLayoutStartTag(JspWriter out) throws IOException,
			JspTagException, XFormsException {
		// The table takes the control's name and the widget style and class, and the label row is
		// written straight after it.
		out.print(renderHtmlElementStartTag("table",
				getControl().getName(), getWidgetCssStyle(),
				getWidgetCssClass(), getHtmlTableDefaultProperties()));
		renderNonLayoutTableLabel(out);
	}

	/**
	 * Example trace for Trigger, Trigger, Repeat: the first opens <tr><td><table><tr><td>T1</td>,
	 * the second adds <td>T2</td>, and the repeat closes </tr></table></td></tr> and then writes
	 * its own padded row. The stack never holds more than the last rendered control.
	 */
	protected void renderNonLayoutControl(JspWriter out) throws IOException,
			JspTagException, XFormsException {

		Stack stack = new Stack();
		for (Node node = m_xformsElement.getElement().getFirstChild(); node != null; node = node
				.getNextSibling()) {
			if (XFormsUtility.isXFormsControl(node)) {
				String id = ((Element) node)
						.getAttribute("id");
				XFormsElement xformsElement = m_xforms.getXFormsElement(id);
				// An id unknown to m_xforms is skipped without touching the stack, so the next
				// control is compared with the one before it.
				if (xformsElement == null) {
					continue;
				}

				// For the first control, a trigger opens a nested table whose row and outer cell
				// stay open for the triggers that follow; any other control gets a complete,
				// closed row.
				if (stack.isEmpty()) {
					out.print("<tr>");

					out.print("<td>");

					if (xformsElement instanceof Trigger) {
						out.print(renderHtmlElementStartTag(
								"table", null, getWidgetCssStyle(),
								getWidgetCssClass(),
								getHtmlTableDefaultProperties()));
						out.print("<tr>");
						out.print(renderHtmlElementStartTag(
								"td", null,
								"padding-right:5px", null, null));
					}

					m_uiGenerator.generate(node);
					out.print("</td>");

					if (!(xformsElement instanceof Trigger))
						out.print("</tr>");

					stack.push(xformsElement);
				} else if (stack.peek() instanceof Trigger
						&& xformsElement instanceof Trigger) {
					out.print("<td>");
					m_uiGenerator.generate(node);
					out.print("</td>");

					stack.pop();
					stack.push(xformsElement);
				} else if (stack.peek() instanceof Trigger
						&& xformsElement instanceof Repeat) {
					out.print("</tr>");
					out.print("</table>");
					out.print("</td>");
					out.print("</tr>");

					out.print(renderHtmlElementStartTag("tr", null,
							"padding-top:5px", null, null));
					out.print("<td>");
					m_uiGenerator.generate(node);
					out.print("</td>");
					out.print("</tr>");
					stack.pop();
					stack.push(xformsElement);
				} else if (stack.peek() instanceof Repeat
						&& xformsElement instanceof Trigger) {
					out.print(renderHtmlElementStartTag("tr", null,
							"padding-top:5px", null, null));
					out.print("<td>");
					out.print(renderHtmlElementStartTag(
							"table", null, getWidgetCssStyle(),
							getWidgetCssClass(),
							getHtmlTableDefaultProperties()));
					out.print(renderHtmlElementStartTag("tr", null,
							"padding-top:5px", null, null));
					out.print("<td>");
					m_uiGenerator.generate(node);
					out.print("</td>");
					stack.pop();
					stack.push(xformsElement);
				} else if (stack.peek() instanceof Group
						&& xformsElement instanceof Repeat) {
					out.print(renderHtmlElementStartTag("tr", null,
							"padding-top:5px", null, null));
					out.print("<td>");
					m_uiGenerator.generate(node);
					out.print("</td>");
					out.print("</tr>");

					stack.pop();
					stack.push(xformsElement);
				} else if (stack.peek() instanceof Repeat
						&& xformsElement instanceof Group) {
					out.print(renderHtmlElementStartTag("tr", null,
							"padding-top:5px", null, null));
					out.print("<td>");
					m_uiGenerator.generate(node);
					out.print("</td>");
					out.print("</tr>");

					stack.pop();
					stack.push(xformsElement);
				}
			}
		}
		// If the last rendered control was a trigger, its nested row and table and the outer cell
		// and row are still open, so they are closed here.
		if (!stack.isEmpty()) {
			Object lastControl = stack.pop();
			if (lastControl instanceof Trigger) {
				out.println("</tr>");
				out.println("</table>");
				out.println("</td>");
				out.println("</tr>");
			}
		}
	}

	@Override
    protected void renderNonLayoutCloseTag(JspWriter out) throws IOException,
			JspTagException {
		// Closes the table opened in renderNonLayoutStartTag.
		out.print("</table>");
	}

	/**
	 * Writes a whole table with one row per WidgetElement child; unlike the row tag, no valign is
	 * added when vertical-align is missing.
	 */
	protected void renderRelativeLayoutControl(JspWriter out)
			throws IOException, JspTagException, XFormsException {
		out.print(renderHtmlElementStartTag("table", null,
				getControlCssStyle(), getControlCssClass(),
				getHtmlTableDefaultProperties()));
		for (Node node = m_widgetElement.getFirstChild(); node != null; node = node
				.getNextSibling()) {
			if (node instanceof WidgetElement) {
				// render child control
				String childAttributes = "";
				String alignment = ((WidgetElement) node)
						.getCssPropertyValue(CSSProperty.TEXT_ALIGN);
				String valignment = ((WidgetElement) node)
						.getCssPropertyValue(CSSProperty.VERTICAL_ALIGN);
				// With text-align "left" and vertical-align "middle", the cell attributes become '
				// align="left" valign="middle"'.
				if (alignment != null && alignment.length() != 0)
					childAttributes = " align=\"" + alignment + "\"";
				if (valignment != null && valignment.length() != 0)
					childAttributes = childAttributes + " valign=\""
							+ valignment + "\"";
				out.print("<tr>");
				out.print(renderHtmlElementStartTag("td", null, null, null,
						childAttributes));
				m_uiGenerator.generate(node);
				out.print("</td>");
				out.print("</tr>");
			}
		}
		out.print("</table>");
	}

	private void renderNonLayoutTableLabel(JspWriter out) throws IOException,
			JspTagException {
		// UI Enhancement for repeating is done through label in the group.
		// So if label is there render it.
		String label = ((ContextAwareGroup) this.m_xformsElement).getLabel();
		if (label == null || label.length() == 0)
			return;
		out.print("<tr><td>");
		out.print(renderHtmlElementStartTag("table", null, null,
				null, getHtmlTableDefaultProperties()));
		out.print("<tr>");
		// The label sits in its own one-row nested table inside a row and cell of the outer table.
		out.print(renderTextCell(getXFormsLabel(), getLabelCssStyle(),
				getLabelCssClass(), null, getLabelCssStyle(),
				getLabelCssClass(), m_showAsteriskInLabel));
		out.print("</tr>");
		out.print("</table>");
		out.print("</td></tr>");

	}

	/**
	 * Method for creating the correct CSS for the page.
	 * <p>
	 *
	 * @return CSS string.
	 */
	@Override
    protected String getLabelCssClass() {
		// In layout type 0 the class is always "group-label", whatever the superclass returns.
		String css = super.getLabelCssClass();
		if (m_layoutType == 0)
			css = "group-label";
		return css;
	}
}

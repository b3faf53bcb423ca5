/*
 * Renders one repeat item as an HTML table row. The row starts with a radio-button cell that
 * selects the item and then holds a cell for each child control. The start-tag hooks are empty, so
 * all markup is written from renderEnd, which picks relative-layout or non-layout rendering from
 * m_layoutType and writes nothing for absolute layout. Children either sit side by side in the row
 * or stack in a nested table inside a second cell. In non-layout mode the parent appearance "full"
 * makes that choice; in relative layout, m_isYAxisConstraint, set in preStartTag and cleared in
 * release, makes it.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.xforms.engine.util.XFormsUtility;
import com.seldevia.xforms.web.layout.WidgetElement;
import com.seldevia.xforms.web.layout.cssstyle.CSSProperty;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.chiba.xml.xforms.XFormsElement;
import org.chiba.xml.xforms.exception.XFormsException;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.chiba.xml.xforms.ui.RepeatItem;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class renders a control tag in HTML.
 */
public class XFormsTableRowTag extends XFormsControlTag {

	/**
	 * For Relative Layout, this is true when the widget has a parent widget
	 * and its constraints are "Y_AXIS", so the children are stacked in rows.
	 */
	boolean m_isYAxisConstraint = false;

	/**
	 * Empty on purpose: no start markup is written here, because the whole row is emitted by
	 * renderEnd.
	 */
	@Override
    protected void renderRelativeLayoutStartTag(JspWriter out)
			throws IOException, JspTagException, XFormsException {
	}

	@Override
    protected void renderNonLayoutStartTag(JspWriter out) throws IOException,
			JspTagException, XFormsException {
	}

	/**
	 * Absolute layout writes nothing at the start or the end for a row.
	 */
	@Override
    protected void renderAbsoluteLayoutStart(JspWriter out) throws IOException,
			JspTagException, XFormsException {
	}

	@Override
    protected void renderEnd(JspWriter out) throws IOException, JspTagException {
		// The superclass end rendering runs before the visibility check, so it happens whether or
		// not this row is visible.
		super.renderEnd(out);
		if (!(getControl().isVisible()))
			return;
		try {
			// Any layout type other than 1 or 2 falls through to non-layout rendering.
			if (m_layoutType == 1) {
				// absolute layout: nothing is rendered here
			} else if (m_layoutType == 2) {
				renderRelativeLayoutControl(out);
			} else
				renderNonLayoutControl(out);
		} catch (XFormsException ex) {
			// renderEnd cannot declare XFormsException, so it is rethrown inside the unchecked
			// WrapperRuntimeException.
			throw new WrapperRuntimeException(ex);
		}
	}

	/**
	 * With appearance "full" the output is
	 * <tr><td>radio</td><td><table><tr><td>child</td></tr>...</table></td></tr>, so the children
	 * stack vertically; with any other appearance each child gets its own <td> in the same row,
	 * after the radio cell.
	 */
	protected void renderNonLayoutControl(JspWriter out) throws IOException,
			JspTagException, XFormsException {
		out.print("<tr>");
		out.print(renderHtmlElementStartTag("td", null, getControlCssStyle(),
				getControlCssClass(), null));
		// The element must be a RepeatItem, because the radio name and value come from its parent
		// repeat and its position.
		out.print(renderRadio((RepeatItem) m_xformsElement));
		out.print("</td>");
		if ("full".equals(m_parentAppearance)) {
			out.println("<td>");
			out.print("<table cellpadding='0' cellspacing='0' border='0'> ");
		}

		// The style and class stored under the key "default" apply to every child cell; no
		// per-child entries are read.
		String nonLayoutChildDefaultCssStyle = (String) getChildCssStyles()
				.get("default");
		String nonLayoutChildDefaultCssClass = (String) getChildCssClasses()
				.get("default");
		// Only DOM children recognised as XForms controls get a cell; text nodes and other
		// elements are skipped.
		for (Node node = m_xformsElement.getElement().getFirstChild(); node != null; node = node
				.getNextSibling())
			if (XFormsUtility.isXFormsControl(node)) {
				String nonLayoutChildCssStyle = nonLayoutChildDefaultCssStyle;
				XFormsElement xformsElement = m_chibaBean
						.lookup(((Element) node)
								.getAttribute("id"));
				// A hidden AbstractFormControl still gets its cell and content, but display:none;
				// is put before the default style: "width:90px" becomes "display:none;width:90px",
				// and a null default becomes "display:none;".
				if (xformsElement != null
						&& (xformsElement instanceof AbstractFormControl)
						&& !((AbstractFormControl) xformsElement).isVisible()) {
					nonLayoutChildCssStyle = "display:none;"
							+ (nonLayoutChildDefaultCssStyle != null ? nonLayoutChildDefaultCssStyle
									: "");
				}
				if ("full".equals(m_parentAppearance)) {
					out.print("<tr>");
				}

				out.print(renderHtmlElementStartTag("td", null,
						nonLayoutChildCssStyle, nonLayoutChildDefaultCssClass,
						null));
				// The UI generator produces the child's markup between this cell's start and end
				// tags, so the cell must be opened first.
				m_uiGenerator.generate(node);
				if ("full".equals(m_parentAppearance)) {
					out.print("</td>");
					out.print("</tr>");
				} else {
					out.print("</td>");
				}
			}

		if ("full".equals(m_parentAppearance)) {
			out.println("</table>");
			out.println("</td>");
		}
		out.print("</tr>");
	}

	/**
	 * Same row shape as the non-layout version, but the children are the widget element's
	 * WidgetElement children rather than XForms DOM nodes, and nesting is chosen by the Y-axis
	 * flag.
	 */
	protected void renderRelativeLayoutControl(JspWriter out)
			throws IOException, JspTagException, XFormsException {
		out.print("<tr>");
		out.print(renderHtmlElementStartTag("td", null, getControlCssStyle(),
				getControlCssClass(), null));
		out.print(renderRadio((RepeatItem) m_xformsElement));
		out.print("</td>");
		if (m_isYAxisConstraint) {
			out.println("<td>");
			out.print("<table cellpadding='0' cellspacing='0' border='0'> ");
		}
		for (Node node = m_widgetElement.getFirstChild(); node != null; node = node
				.getNextSibling()) {
			if (node instanceof WidgetElement) {
				// render child control
				String childCssStyle = null;
				StringBuilder sbProperties = new StringBuilder();
				String alignment = ((WidgetElement) node)
						.getCssPropertyValue(CSSProperty.TEXT_ALIGN);
				String valignment = ((WidgetElement) node)
						.getCssPropertyValue(CSSProperty.VERTICAL_ALIGN);
				// With text-align "center" and no vertical-align, the cell gets ' align="center"
				// valign="top"'; an empty or missing vertical-align always falls back to top.
				if (alignment != null && alignment.length() != 0)
					sbProperties.append(" align=\"").append(alignment)
							.append("\"");
				if (valignment != null && valignment.length() != 0)
					sbProperties.append(" valign=\"").append(valignment)
							.append("\"");
				else
					sbProperties.append(" valign=\"top\"");
				// Visibility is found through the widget's UI control name; a hidden control's
				// cell gets only "display:none;" and no other style.
				XFormsElement xFormsElement = m_chibaBean
						.lookup(((WidgetElement) node).getUIControlName());
				if (xFormsElement != null
						&& (xFormsElement instanceof AbstractFormControl)
						&& !((AbstractFormControl) xFormsElement).isVisible())
					childCssStyle = "display:none;";
				if (m_isYAxisConstraint)
					out.print("<tr>");
				out.print(renderHtmlElementStartTag("td", null, childCssStyle,
						null, sbProperties.toString()));
				m_uiGenerator.generate(node);

				if (m_isYAxisConstraint) {
					out.print("</td>");
					out.print("</tr>");
				} else {
					out.print("</td>");
				}
			}
		}
		if (m_isYAxisConstraint) {
			out.println("</table>");
			out.println("</td>");
		}
		out.print("</tr>");
	}

	/**
	 * Every item of one repeat shares the radio name "s_" plus the parent's id, so the browser
	 * lets only one be checked; the value is the item's position, and the selected item is
	 * pre-checked.
	 */
	private String renderRadio(RepeatItem repeatItem) {
		StringBuilder sb = new StringBuilder();
		int position = repeatItem.getPosition();
		boolean isSelected = repeatItem.isSelected();
		sb.append("<INPUT type=\"radio\" ");
		sb.append("name=\"");
		sb.append("s_").append(repeatItem.getParentObject().getId());
		sb.append("\"");
		sb.append(" value=\"");
		sb.append(position);
		sb.append("\"");
		// The base class adds the tab index between the value and the optional checked attribute.
		renderTabIndex(sb);
		if (isSelected)
			sb.append(" checked");
		sb.append(">");
		return sb.toString();
	}

	@Override
    protected void preStartTag() {
		super.preStartTag();
		// Y_AXIS counts only for a widget with a parent widget; a top-level widget with Y_AXIS
		// constraints still lays its children out in one row.
		if (m_widgetElement != null
				&& m_widgetElement.getParentWidgetElement() != null
				&& "Y_AXIS"
						.equals(m_widgetElement.getConstraints()))
			m_isYAxisConstraint = true;
	}

	/**
	 * Does nothing, so no extra work runs after the end tag for a row.
	 */
	@Override
    public void postEndTag() throws IOException, JspTagException {
	}

	@Override
    public void release() {
		super.release();
		// Reset so a reused tag instance does not keep the previous row's stacking mode.
		m_isYAxisConstraint = false;
	}

	/**
	 * Method for creating the correct CSS for the page.
	 * <p>
	 *
	 * @return CSS string.
	 */
	@Override
    protected String getControlCssClass() {
		// When no class is set, one is chosen from the parent appearance ("minimal", "compact",
		// else "selector-cell") and stored in m_controlCssClass, so later calls keep it; the
		// superclass getter then supplies the result.
		if ((m_controlCssClass == null) || m_controlCssClass.length() == 0) {
			if ("minimal".equals(m_parentAppearance))
				m_controlCssClass = "minimal-repeat-selector";
			else if ("compact".equals(m_parentAppearance))
				m_controlCssClass = "compact-repeat-ctrl";
			else
				m_controlCssClass = "selector-cell";
		}
		return super.getControlCssClass();
	}
}

/*
 * Renders one search-template row for a SearchTemplateVA control: a label cell holding the
 * attribute text, an operator cell, and a cell holding a dropdown list built by a nested
 * DropDownListTag. setControlProperties fills empty styling fields with defaults and passes the
 * input CSS class to the control. renderEnd then writes the row using those fields, hands the
 * options and any previous value to the dropdown, and stores the dropdown on the control.
 */
package com.seldevia.web.formext.control.searchtemplate;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.DropDownListTag;
import com.seldevia.web.form.control.Option;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class SearchTemplateVATag extends ControlTag {
	private String m_strAttr = null;

	private String m_strOp = null;

	private String m_cssClassLabel = null;

	private String m_cssClassInputText = null;

	private String m_width = null;

	private String m_oldValue = null;

	/**
	 * Passed to the dropdown as is in renderEnd.
	 */
	private List<Option> m_options = null;

	protected void setAttribute(String strAttr) {
		m_strAttr = strAttr;
	}

	protected void setOperator(String strOp) {
		m_strOp = strOp;
	}

	protected void setWidth(String width) {
		m_width = width;
	}

	protected void setOldValue(String oldValue) {
		m_oldValue = oldValue;
	}

	protected void setOptions(List<Option> options) {
		m_options = options;
	}

	protected List<Option> getOptions() {
		return m_options;
	}

	protected void setCssclassLabel(String cssClassLabel) {
		m_cssClassLabel = cssClassLabel;
	}
	
	protected void setCssclassInputText(String cssClassInputText) {
		m_cssClassInputText = cssClassInputText;
	}

	protected Class getControlClass() {
		return SearchTemplateVA.class;
	}

	protected void setControlProperties(Control ctrl) {
		super.setControlProperties(ctrl);
		SearchTemplateVA va = (SearchTemplateVA) ctrl;
		// Defaults are written back into the tag's own fields, so renderEnd prints these values;
		// for example, a width left null or empty by the page becomes "250".
		if (m_cssClassLabel == null || m_cssClassLabel.length() == 0) {
			m_cssClassLabel = "fieldlabel rightAlignment";
		}
		if (m_cssClassInputText == null || m_cssClassInputText.length() == 0) {
			m_cssClassInputText = "defaultDocbaseAttributeStyle leftAlignment";
		}
		if (m_width == null || m_width.length() == 0) {
			m_width = "250";
		}
		va.setCssClass(m_cssClassInputText);
	}

	protected void renderEnd(JspWriter out) throws IOException, JspTagException {
		SearchTemplateVA control = (SearchTemplateVA) getControl();
		out.print("<tr><td class='" + m_cssClassLabel + "'>");
		out.print(m_strAttr);
		out.print("</td><td class='" + m_cssClassInputText + "'>");
		// With no operator the cell still gets a single &nbsp;, so the table row keeps four cells.
		if (m_strOp != null && m_strOp.length() > 0) {
			out.print("&nbsp;" + m_strOp + "&nbsp;");
		} else {
			out.print("&nbsp;");
		}
		out.print("</td><td>&nbsp;</td><td>");

		// The dropdown is named after the control plus "_DROPDOWNLIST" and has this tag as its
		// parent. Its select handler is the control's onchange handler, so choosing an option
		// fires the same event as the control.
		DropDownListTag singleListTag = new DropDownListTag();
		singleListTag.setParent(this);
	    singleListTag.setName(control.getName() + "_DROPDOWNLIST");
	    singleListTag.setPageContext(pageContext);
	    singleListTag.setOnselect(control.getEventHandlerMethod("onchange"));
	    DropDownList singleList = (DropDownList)singleListTag.getControl();
	    singleList.setOptions(getOptions());
	    singleList.setMutable(true);
	    singleList.setWidth(m_width);
	    singleList.setCssClass(m_cssClassInputText);
	    // A null or empty previous value leaves the dropdown's own default selection in place.
	    if(m_oldValue != null && m_oldValue.length() > 0 ){
	    	singleList.setValue(m_oldValue);
	    }
	    // Running the nested tag's start and end writes the dropdown into the page. The list is
	    // then kept on the control so it can be read back later.
	    singleListTag.doStartTag();
	    singleListTag.doEndTag();
	    control.setDropDownListControl(singleList);

		out.println("</td><td>&nbsp;</td></tr>");

	}
}

/*
 * JSP tag that builds a SearchTemplateDate and renders it as one table row: a label cell, an
 * operator cell, a spacer, the date input, and a generated date-validator cell.
 * setControlProperties maps the internal operator text onto the control. It also fills in default
 * CSS classes, storing them in the tag's fields so renderEnd's cells use the same classes. The
 * validator is driven by hand as a child tag bound to this control's name.
 */
package com.seldevia.web.formext.control.searchtemplate;

import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DateInputTag;
import com.seldevia.web.form.control.validator.DateValidatorTag;
import com.seldevia.web.formext.control.docbase.search.SearchControl;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * The tag creates the SearchTemplateDate control.
 * 
 * @see com.seldevia.web.form.control.DateInput
 */
public class SearchTemplateDateTag
        extends DateInputTag {


    // ////////////////////////////////////////////////////
    // Fields
    // ////////////////////////////////////////////////////
    private String m_strAttr = null;

    /**
     * Operator text that is displayed in the row, separate from the internal operator.
     */
    private String m_strOp = null;

    /**
     * Only ">=" or "<=" have an effect; any other value leaves the control with no operator.
     */
    private String m_strInternalOp = null;

    private String m_cssClassLabel = null;

    private String m_cssClassInputText = null;

    // ////////////////////////////////////////////////////
    // Setters
    // ////////////////////////////////////////////////////
    protected void setAttribute(final String attribute) {
        m_strAttr = attribute;
    }

    protected void setOperator(final String operator) {
        m_strOp = operator;
    }

    protected void setInternalOperator(final String internalOperator) {
        m_strInternalOp = internalOperator;
    }

    protected void setCssclassLabel(final String cssClass) {
        m_cssClassLabel = cssClass;
    }

    protected void setCssclassInputText(final String cssClass) {
        m_cssClassInputText = cssClass;
    }

    // ////////////////////////////////////////////////////
    // Protected Methods
    // ////////////////////////////////////////////////////
    protected Class getControlClass() {
        return SearchTemplateDate.class;
    }

    protected void setControlProperties(final Control control) {
        super.setControlProperties(control);

        final SearchTemplateDate dInput = (SearchTemplateDate) control;

        // ">=" marks a lower bound (day start) and "<=" an upper bound (day end).
        if (">=".equals(m_strInternalOp)) {
            dInput.setOperator(SearchTemplateDate.FROM_OPERATOR);
        } else if ("<=".equals(m_strInternalOp)) {
            dInput.setOperator(SearchTemplateDate.TO_OPERATOR);
        }

        // Null or empty falls back to the default label class, written back to the field for
        // renderEnd.
        if (m_cssClassLabel == null || m_cssClassLabel.length() == 0) {
            m_cssClassLabel = "fieldlabel rightAlignment";
        }

        if (m_cssClassInputText == null || m_cssClassInputText.length() == 0) {
            m_cssClassInputText = "defaultDocbaseAttributeStyle leftAlignment";
        }

        // Only the input-text class reaches the control; the label class is used just in the
        // rendered label cell.
        dInput.setCssClass(m_cssClassInputText);
    }

    protected void renderEnd(final JspWriter writer)
            throws IOException {
        // The attribute text and class values are printed without escaping.
        writer.print("<tr><td class='" + m_cssClassLabel + "'>");
        writer.print(m_strAttr);
        writer.print("</td>");

        writer.print("<td class='" + m_cssClassInputText + "'>");
        // With no operator text the cell still gets a non-breaking space, so the row keeps its
        // column count.
        if (m_strOp != null && m_strOp.length() > 0) {
            writer.print("&nbsp;");
            writer.print(m_strOp);
            writer.print("&nbsp;");

        } else {
            writer.print("&nbsp;");
        }
        writer.print("</td>");

        writer.print("<td>&nbsp;</td>");
        writer.print("<td>");
        // The parent prints the date input itself inside the fourth cell.
        super.renderEnd(writer);
        writer.println("</td>");

        // Adds a fifth cell after the input and before the row closes.
        renderDateValidator(writer);

        writer.println("</tr>");
    }

    private void renderDateValidator(final JspWriter writer) throws IOException {
        writer.println("<td>");
        writer.println("&nbsp;");
        if (Trace.SEARCH) {
            Trace.println(this,"renderDateValidator -- getControl().getName() = " + getControl().getName());
        }
        // Built and run in code rather than written in the page: the name is derived from the
        // control name plus "_datevalidator", and it validates this control.
        DateValidatorTag dateValidator = new DateValidatorTag();
        dateValidator.setName(getControl().getName() + "_datevalidator");
        dateValidator.setLabel( SearchControl.getString("MSG_INVALID_DATE",getControl()));
        dateValidator.setPageContext(pageContext);
        dateValidator.setParent(this);
        dateValidator.setValidatecontrol(getControl().getName());

        // The start and end tag calls are made in order as the JSP lifecycle expects.
        // JspTagException is wrapped unchecked because this method and renderEnd only declare
        // IOException.
        try {
            dateValidator.doStartTag();
            dateValidator.doEndTag();
        } catch (final JspTagException e) {
            throw new WrapperRuntimeException(e);
        }
        writer.println("</td>");
    }
}

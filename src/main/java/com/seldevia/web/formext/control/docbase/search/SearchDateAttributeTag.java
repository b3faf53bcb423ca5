package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.web.form.control.DateInputTag;
import com.seldevia.web.form.control.RadioTag;
import com.seldevia.web.form.control.validator.DateValidatorTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * Tag implementation (renderer) for SearchDateAttribute
 */
public class SearchDateAttributeTag extends SearchAttributeTag {
    private static final String VALUESPOS_PROP_NAME = "valuespos";
    /**
     * This is the fallback position when the control properties hold no "valuespos" entry.
     */
    private String m_valuesPos = "bottom";

    public static final String VALUESPOS_RIGHT = "right";
    public static final String VALUESPOS_BOTTOM = "bottom";

    /**
     * Returns the control class
     *
     * @return java.lang.Class
     */
    protected Class getControlClass() {
        return (SearchDateAttribute.class);
    }

    /**
     * Generates the HTML.
     *
     * @param out the writer to render to
     * @throws java.io.IOException
     */
    protected void doRender(JspWriter out) throws IOException {

        // get the associated control
        SearchDateAttribute ctl = (SearchDateAttribute) getControl();
        out.println("<table class=\"leftAlignment\" valign=top border=0 cellpadding=0>");

        // if values on the right, render it left->right
        // otherwise, the logical operator and attribute selection combo
        // in first row, and the value operator below
        if (getValuesPos().equals(VALUESPOS_RIGHT)) {
            out.println("<tr class=\"leftAlignment\" valign=top><td class=\"leftAlignment\" valign=top>");

            renderLogicalControl(out);

            SearchDropDownList dropdown = ctl.getAttributeDropDownList();

            if (dropdown.isVisible())
                renderInternalChildControl(dropdown, SearchDropDownListTag.class);

            out.println("</td>");

            out.println("<td>&nbsp;&nbsp;&nbsp;</td>");

            out.println("<td>");

            doRenderValues(out);

            out.println("</td></tr>");
        } else {
            out.println("<tr class=\"leftAlignment\" valign=top><td class=\"leftAlignment\" valign=top>");

            renderLogicalControl(out);

            SearchDropDownList dropdown = ctl.getAttributeDropDownList();

            if (dropdown.isVisible()) {
                renderInternalChildControl(dropdown, SearchDropDownListTag.class);
                // Spacing follows the attribute dropdown only when it is visible, so a hidden
                // dropdown leaves no gap.
                out.println("&nbsp;&nbsp;");
            }

            out.println("</td></tr>");

            out.println("<tr class=\"leftAlignment\" valign=top><td class=\"leftAlignment\" valign=top>");

            doRenderValues(out);

            out.println("</td></tr>");
        }

        out.println("</table>");
    }

    /**
     * Generates the value HTML.
     *
     * @param out the writer to render to
     * @throws java.io.IOException
     */
    protected void doRenderValues(JspWriter out) throws IOException {

        // get the associated control
        SearchDateAttribute ctl = (SearchDateAttribute) getControl();
        // The value table has three columns: radio, label and input. The range dropdown spans the
        // label and input columns.
        out.println("<table class=\"leftAlignment\" valign=top border=0 cellpadding=0>");
        out.println("<tr class=\"leftAlignment\"><td class=\"leftAlignment\">");

        //first row, the date range selection
        renderInternalChildControl(ctl.getDateRangeRadio(), RadioTag.class);
        out.println("</td><td class=\"leftAlignment\" colspan=2>");
        // The range dropdown is fetched after the radio so that its enabled state reflects the
        // radio's current value.
        renderInternalChildControl(ctl.getDateRangeDropDown(), SearchDropDownListTag.class);
        out.println("</td></tr>");
        out.println("<tr class=\"leftAlignment\"><td class=\"leftAlignment\">");

        // second row, the between options
        renderInternalChildControl(ctl.getBetweenRadio(), RadioTag.class);

        out.println("</td>");
        out.println("<td class=\"leftAlignment\">");

        out.println(SearchControl.getString("MSG_FROM_DATE", ctl));

        out.println("</td>");
        out.println("<td class=\"leftAlignment\" nowrap>");

        renderInternalChildControl(ctl.getFromDate(), DateInputTag.class);

        // validator for the from date
        DateValidatorTag dValidator = new DateValidatorTag();
        // The validator name is derived from the input name, so the from and to validators get
        // distinct names.
        dValidator.setName(ctl.getFromDate().getName() + "_validator");
        dValidator.setLabel(ctl.getString("MSG_INVALID_DATE"));
        dValidator.setPageContext(pageContext);
        dValidator.setParent(this);
        dValidator.setControltovalidate(ctl.getFromDate().getName());

        renderInternalChildControl(dValidator);

        out.println("</td></tr>");

        // the to date row
        out.println("<tr class=\"leftAlignment\"><td>&nbsp;</td><td class=\"leftAlignment\">");

        out.println(SearchControl.getString("MSG_TO_DATE", ctl));

        out.println("</td>");
        out.println("<td class=\"leftAlignment\" nowrap>");

        renderInternalChildControl(ctl.getToDate(), DateInputTag.class);

        // validator for the to date
        dValidator = new DateValidatorTag();
        dValidator.setLabel(ctl.getString("MSG_INVALID_DATE"));
        dValidator.setName(ctl.getToDate().getName() + "_validator");
        dValidator.setPageContext(pageContext);
        dValidator.setParent(this);
        dValidator.setControltovalidate(ctl.getToDate().getName());

        renderInternalChildControl(dValidator);

        out.println("</td></tr>");
        out.println("</table>");
    }

    /**
     * Setter of the property <tt>valuesPos</tt>
     *
     * @param valuesPos the position of the values ("right" or "bottom")
     */
    public void setValuespos(String valuesPos) {
        m_valuesPos = valuesPos;
        // The value is also stored in the control properties. Those take precedence in
        // getValuesPos(), so the choice outlasts this tag instance.
        getControlProperties().put(VALUESPOS_PROP_NAME, m_valuesPos);
    }

    /**
     * Getter of the property <tt>valuesPos</tt>
     *
     * @return java.lang.String
     */
    public String getValuesPos() {
        // A value in the control properties wins over the tag field. The field applies only when
        // no property is set.
        if (getControlProperties().get(VALUESPOS_PROP_NAME) == null)
            return m_valuesPos;
        else
            return (String) getControlProperties().get(VALUESPOS_PROP_NAME);
    }

}

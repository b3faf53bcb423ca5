/*
 * Renders the text box that holds a search value for a SearchAttribute and, for two attribute
 * types, adds a regular-expression validator after it. The owning attribute must be set with
 * setSearchAttribute before properties are applied or the tag renders, since both read its width,
 * size, tool tip, type and operation.
 */
package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextTag;
import com.seldevia.web.form.control.validator.RegExpValidatorTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class SearchAttributeTextValueTag extends TextTag
    implements ISearchAttributeValueTag
{

    /**
     * A null value clears the text; otherwise the value is cleared and then set to its toString
     * form, so the number 42 becomes "42".
     */
    public void setSearchValue(Object value)
    {
        if (value == null)
        {
            setValue(null);
        } else
        {
            setValue(null);
            setValue(value.toString());
        }
    }

    /**
     * Once setControlProperties has bound the Text control, its live value is returned; before
     * that, the tag's own value attribute is used.
     */
    public Object getSearchValue()
    {
        Object value = null;
        if (m_textValueControl != null)
            value = m_textValueControl.getValue();
        else
            value = getValue();
        return value;
    }

    /**
     * No value is rejected here; number checking is left to the validator written in renderEnd.
     */
    public boolean isSearchValueAllowed(Object value)
    {
        return true;
    }

    public void setSearchAttribute(SearchAttribute attribute)
    {
        m_searchAttribute = attribute;
    }

    protected void setControlProperties(Control control)
    {
        // These tag settings are made before the base call so that it copies them to the control;
        // a CSS style already on the control keeps the attribute width from overriding it.
        if (control.getCssStyle() == null && m_searchAttribute.getWidth() != null)
            setStyle("width:" + m_searchAttribute.getWidth());
        setSize(m_searchAttribute.getSize());
        super.setControlProperties(control);
        m_textValueControl = (Text)control;
        if (AccessibilityService.isAllAccessibilitiesEnabled())
        {
            String toolTip = m_searchAttribute.getAttributeDropDownList().getToolTip();
            m_textValueControl.setToolTip(toolTip);
        }
    }

    /**
     * Returns null without a page context or form, which is why the attribute row binds the page
     * context before asking for the control.
     */
    public Control getControl()
    {
        Control control = null;
        if (pageContext != null && getForm() != null)
            control = super.getControl();
        return control;
    }

    protected void renderEnd(JspWriter writer)
        throws IOException
    {
        super.renderEnd(writer);
        try
        {
            String regExp = null;
            String regExpLabel = null;
            int attrType = m_searchAttribute.getAttributeType();
            int searchOp = m_searchAttribute.getSearchOperation();
            // numeric attributes get a validator; operations 11 and 12 accept a list of values
            if (attrType == 5)
            {
                if (searchOp == 11 || searchOp == 12)
                    regExp = "([:space:]*[\\-+]?[0-9]*\\.?[0-9]+[,;:space:]*)+";
                else
                    regExp = "[:space:]*[\\-+]?[0-9]*\\.?[0-9]+";
                regExpLabel = SearchControl.getString("MSG_INVALID_NUMBER", m_searchAttribute);
            } else
            if (attrType == 1)
            {
                if (searchOp == 11 || searchOp == 12)
                    regExp = "([:space:]*[\\-+]?[:space:]*[0-9]+[,;:space:]*)+";
                else
                    regExp = "[:space:]*[\\-+]?[:space:]*[0-9]+";
                regExpLabel = SearchControl.getString("MSG_INVALID_INTEGER", m_searchAttribute);
            }
            // The validator is named after this control plus "_numval", so a control named val1
            // gets val1_numval. It runs inline through doStartTag and doEndTag, so it writes
            // directly after the text box.
            if (regExp != null)
            {
                writer.println("&nbsp;");
                RegExpValidatorTag regExpValidatorTag = new RegExpValidatorTag();
                regExpValidatorTag.setName(getName() + "_numval");
                regExpValidatorTag.setExpression(regExp);
                regExpValidatorTag.setControltovalidate(getName());
                regExpValidatorTag.setPageContext(pageContext);
                regExpValidatorTag.setLabel(regExpLabel);
                regExpValidatorTag.setParent(this);
                regExpValidatorTag.doStartTag();
                regExpValidatorTag.doEndTag();
            }
        }
        catch (JspTagException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    private SearchAttribute m_searchAttribute;
    private Text m_textValueControl;
}

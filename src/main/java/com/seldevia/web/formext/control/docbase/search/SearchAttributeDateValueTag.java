/*
 * Edits a search attribute's value either as free text held by the tag itself or as a Date held by
 * a separate DateInput control from the attribute's form. setSearchValue chooses where to store
 * the value by its type. getSearchValue reads from the date control whenever one is remembered,
 * and from the text otherwise. The date control is either created lazily or captured in
 * setControlProperties, and renderEnd adds a date validator for it after the input.
 */
package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DateInput;
import com.seldevia.web.form.control.DateInputTag;
import com.seldevia.web.form.control.validator.DateValidatorTag;

import java.io.IOException;
import java.util.Date;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class SearchAttributeDateValueTag extends DateInputTag implements ISearchAttributeValueTag
{
    //~ Instance fields ==================================================

    private SearchAttribute m_searchAttribute;
    /**
     * Null means the value lives in the tag's text; non-null makes getSearchValue read a date from
     * this control.
     */
    private DateInput m_dateValueControl;

    //~ Methods ==========================================================

    /**
     * If we have a date, lazily create the date value control, then set.
     */
    private void createValueControl()
    {
        // Looked up on the attribute's form by this tag's name and control class.
        if (m_dateValueControl == null)
            m_dateValueControl = (DateInput) (m_searchAttribute.getForm().getControl(getName(), getControlClass()));

        // The attribute's width is applied only while the control is not yet initialized.
        if (!m_dateValueControl.isInitialized())
        {
            // match the width of the search attribute
            m_dateValueControl.setWidth(m_searchAttribute.getWidth());
        }
    }

    /*-----SearchAttributeValueTag interface methods-----*/

    public void setSearchValue(Object objValue)
    {
        if (!(objValue instanceof Date) && (m_dateValueControl != null))
        {
            // a non-date value replaces any date held by the date control
            m_dateValueControl.setValue((Date) null);
            m_dateValueControl = null;
        }

        // Null clears the text value; any remembered date control has already been dropped above.
        if (objValue == null)
        {
            setValue(null);
        }
        else
        {
            if (!(objValue instanceof Date))
            {
                setValue(objValue.toString());
            }
            else
            {
                // For a Date the text is cleared first, so only the date control carries the
                // value.
                setValue(null);
                createValueControl();
                m_dateValueControl.setValue((Date) objValue);
            }
        }
    }

    public Object getSearchValue()
    {
        Object objValue = null;

        if (m_dateValueControl != null)
            objValue = m_dateValueControl.toDate(); //from date control
        else
            objValue = getValue(); //from text control

        return (objValue);
    }

    public boolean isSearchValueAllowed(Object objValue)
    {
        // any value is accepted
        return (true);
    }

    public void setSearchAttribute(SearchAttribute saAttribute)
    {
        m_searchAttribute = saAttribute;
    }

    /*-----DateInputTag implementor methods-----*/

    public Control getControl()
    {
        Control c = null;

        // Without a page context or form there is nothing to resolve against, so null is returned
        // instead of calling the base lookup.
        if ((pageContext != null) && (getForm() != null))
            c = super.getControl();

        return c;
    }

    protected void setControlProperties(Control control)
    {
        // The tag width follows the search attribute before the base properties are applied to the
        // control.
        setWidth(m_searchAttribute.getWidth());
        super.setControlProperties(control);

        // remember the date control
        m_dateValueControl = (DateInput) control;
    }

    /**
     * Generate an invalid date message by rendering a date validator
     * for the value control.
     */
    protected void renderEnd(JspWriter out)
        throws IOException
    {
        // m_dateValueControl must be set by now, through setControlProperties or a Date passed to
        // setSearchValue, because its name is used for the validator.
        super.renderEnd(out);

        try
        {
            String strMessage = m_searchAttribute.getString("MSG_INVALID_DATE");
            String strName = m_dateValueControl.getName();

            out.println("&nbsp;");
            DateValidatorTag dateValidatorTag = new DateValidatorTag();

            dateValidatorTag.setLabel(strMessage);
            // Example: a date control named from_date gets a validator named from_date_validator
            // that checks from_date.
            dateValidatorTag.setName(strName + "_validator");
            dateValidatorTag.setPageContext(pageContext);
            dateValidatorTag.setParent(this);
            dateValidatorTag.setControltovalidate(strName);

            dateValidatorTag.doStartTag();
            dateValidatorTag.doEndTag();
        }
        catch (JspTagException jte)
        {
            // The validator's tag exception is rethrown unchecked, because renderEnd declares only
            // IOException.
            throw new WrapperRuntimeException(jte);
        }
    }
}

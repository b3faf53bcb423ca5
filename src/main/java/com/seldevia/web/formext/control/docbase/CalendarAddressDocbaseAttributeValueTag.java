/*
 * Renders the calendar address control as a link. The value comes from the control's generated URL
 * rather than from an object attribute, and each single value is drawn through a LinkTag whose
 * label is that URL.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.control.LinkTag;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * Dumb docbase attribute that displays the calendar address for a calendar object.
 * This is not real attribute of a docbase object
 */
public class CalendarAddressDocbaseAttributeValueTag extends DocbaseAttributeValueTag
{
    @Override
    protected Class getControlClass()
    {
        return CalendarAddressDocbaseAttributeValue.class;
    }

    @Override
    protected String getValueFromDocbaseObject()
    {
        // Replaces the attribute read, so the rendered value is always the generated URL.
        return getCalendarAddress();
    }
    
    private String getCalendarAddress()
    {
        String calendarAddress = ((CalendarAddressDocbaseAttributeValue)getControl()).getCalendarAddress();

        // Turns a null URL into an empty string so the link label is never null.
        if (calendarAddress == null)
          calendarAddress = "";

        return calendarAddress;
    }

    @Override
    protected void renderSingleAttribute(String strName, String strValue, boolean isNonexisting, boolean isBusinessPolicy, JspWriter out)
    {
        // The name, existence and policy flags and the writer are ignored; output goes through the
        // nested link tag.
        renderCalendarAddress(strValue);
    }

    protected void renderCalendarAddress(String value)
    {
        CalendarAddressDocbaseAttributeValue structure = (CalendarAddressDocbaseAttributeValue)getControl();

        LinkTag link = new LinkTag();
        link.setPageContext(this.pageContext);
        link.setParent(this);
        // The link's element name is derived from the control with the suffix value, while its id
        // comes from this tag.
        link.setName(structure.getElementName("value"));
        link.setId(getId());
        link.setTooltip(structure.getToolTip());
        link.setLabel(value);

        // clear the onClick property
        link.setOnclick(null);

        // Tag exceptions are only printed, so the page keeps rendering without the link.
        try
        {
            link.doStartTag();
            link.doEndTag();
        }
        catch (JspTagException je)
        {
            je.printStackTrace();
        }
    }
}

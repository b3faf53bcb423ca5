package com.seldevia.web.formext.control.docbase;

public class CalendarAddressDocbaseAttributeTag extends DocbaseAttributeTag
{
    /**
     * Gets the class of the control associated with this tag.
     */
    @Override
    protected Class getControlClass()
    {
        // Binds this tag to the calendar address attribute control.
        return CalendarAddressDocbaseAttribute.class;
    }
}

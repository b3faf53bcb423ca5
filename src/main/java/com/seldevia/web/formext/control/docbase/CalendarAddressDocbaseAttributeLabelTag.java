package com.seldevia.web.formext.control.docbase;

public class CalendarAddressDocbaseAttributeLabelTag extends DocbaseAttributeLabelTag
{
    /**
     * Gets the class of the control associated with this tag.
     */
    @Override
    protected Class getControlClass()
    {
        // Binds this tag to the calendar address label control.
        return CalendarAddressDocbaseAttributeLabel.class;
    }
}

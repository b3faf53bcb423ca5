/*
 * A read-only value control for an attribute that the object does not store: its value is a full
 * URL to the owning DocbaseObject's content in icalendar format. Its label comes from that
 * object's pseudo attribute labels. Overrides always report the attribute as existing, read-only
 * and with a complete list, and never offer value assistance.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Form;

public class CalendarAddressDocbaseAttributeValue extends DocbaseAttributeValue
{
    /**
     * Single-valued, visible, read-only, not required and without a mask, so no input checking
     * applies to the generated URL.
     */
    public CalendarAddressDocbaseAttributeValue()
    {
        // defaults
    	setRepeating(false);
        setIsHidden(false);
        setVisible(true);
        setReadonly(true);

        setRequired(false);

        setMask(null);
    }

    /**
     * Gets the URL of the calendar address
     */
    public String getCalendarAddress()
    {
        DocbaseObject dbObject = (DocbaseObject)getForm().getControl(getObject());
        // The path carries the object id; e.g. id X yields
        // /component/getcontent?objectId=X&format=icalendar, which makeFullUrl then expands using
        // the same request.
        String url = Form.makeUrl(getPageContext().getRequest(), "/component/getcontent?objectId=" + dbObject.getObjectId() + "&format=icalendar");
        url = Form.makeFullUrl(getPageContext().getRequest(), url);
        return url;
    }

    @Override
    public boolean isReadonly()
    {
        // Fixed to true, so a later setReadonly(false) has no effect on this control.
        return true;
    }

    protected boolean isControlInitialized()
    {
        return true;
    }

    @Override
    public String getAttributeLabel()
    {
        DocbaseObject dbObject = (DocbaseObject)getForm().getControl(getObject());

        String pseudoAttrLabel = dbObject.getPseudoAttributeLabel(getAttribute());

        // Falls back to the raw attribute name when the object has no pseudo label for it.
        if (pseudoAttrLabel == null)
            pseudoAttrLabel = getAttribute();

        return pseudoAttrLabel;
    }

    @Override
    public boolean isAttributeExists()
    {
        return true;
    }

    @Override
    public boolean hasCompleteList()
    {
        return true;
    }

    @Override
    public boolean hasValueAssistance()
    {
        return false;
    }

    @Override
    public String getDisplayValue(String strAttributeValue)
    {
        // Returned unchanged because the stored value is already the URL meant for display.
        return strAttributeValue;
    }
}

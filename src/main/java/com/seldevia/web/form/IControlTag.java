package com.seldevia.web.form;

/**
 * Interface for JSP Custom Tags that wrap controls
 */
public interface IControlTag
{
    /**
     * Controls have to release any open resources associated with them
     */
    public void release();

    /**
     * Gets the wrapped Control
     */
    public Control getControl();
}

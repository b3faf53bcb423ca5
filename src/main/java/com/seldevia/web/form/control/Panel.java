package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;

/**
 *
 * This class represents a rectangular-shaped panel on the page.
 * Controls dropped into the panel can be shown/hidden by setting the
 * panel's visibility state.
 *
 */
public class Panel extends Control
{
    /**
     * Defines the handler mode for string expressions.
     */
    public static final String MODE_STRING = "string";
    /**	 	
     * Defines the handler mode for boolean expressions.
     */	
    public static final String MODE_BOOLEAN = "boolean";

    /**
     * Defaults to false, so an invisible panel writes nothing unless this is set.
     */
    private boolean m_bRenderIfInvisible = false;

    /**
     * Defines the behaviour of rendering the Panel element if it is not visible.
     *
     * @param bRenderIfInvisible
     */
    public void setRenderIfInvisible(boolean bRenderIfInvisible)
    {
        m_bRenderIfInvisible = bRenderIfInvisible;
    }

    /**
     * Checks if the Panel element will be rendered even if it is not visible.
     *
     * @return bIsRenderedIfInvisible
     */
    public boolean isRenderIfInvisible()
    {
        return m_bRenderIfInvisible;
    }

}

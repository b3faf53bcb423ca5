package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Control;

/**
 * Wrapper Control class. There are no event handlers of its own.
 *
 */
public class DocbasePriorityIcon extends Control
{
	/**
	 * Both values are held as raw strings set by the tag. The tag parses them and applies defaults
	 * only when rendering.
	 */
	private String m_size = null;
	private String m_priority = null;

    /**
     * Simple data access method.
     *
     * @return
     */
    public String getSize()
    {
        return m_size;
    }

    /**
     * Simple data access method.
     *
     * @param size
     */
    public void setSize(String size)
    {
        m_size = size;
    }

    /**
     * Simple data access method.
     *
     * @return
     */
    public String getPriority()
    {
        return m_priority;
    }

    /**
     * Simple data access method.
     *
     * @param priority
     */
    public void setPriority(String priority)
    {
        m_priority = priority;
    }
}

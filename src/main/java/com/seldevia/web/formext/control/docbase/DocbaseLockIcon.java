/*
 * Control that stores a lock owner value and an icon size as strings, exposed through plain
 * getters and setters.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Control;

public class DocbaseLockIcon extends Control
{
    public String getLockowner()
    {
        return m_strLockowner;
    }

    public void setLockowner(String strValue)
    {
        m_strLockowner = strValue;
    }

    public String getSize()
    {
        return m_strSize;
    }

    public void setSize(String strValue)
    {
        m_strSize = strValue;
    }

    /**
     * The size starts as "16" and the lock owner as null.
     */
    public DocbaseLockIcon()
    {
        m_strLockowner = null;
        m_strSize = "16";
    }

    private String m_strLockowner;
    private String m_strSize;
}

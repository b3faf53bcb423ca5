package com.seldevia.web.common;

/**
 * A named value held separately for each thread, used to bind the current request, response
 * or session to the thread that serves it.
 */
public class ThreadLocalVariable
{
    private final String m_name;

    /**
     * One ThreadLocal per variable, so each instance holds its own value on every thread.
     */
    private final ThreadLocal m_value = new ThreadLocal();

    /**
     * @param name name of the variable, for tracing
     */
    public ThreadLocalVariable(String name)
    {
        m_name = name;
    }

    /**
     * @return the value set on the current thread, or null
     */
    public Object getThreadValue()
    {
        return m_value.get();
    }

    /**
     * Sets the value for the current thread; null clears it.
     */
    public void setThreadValue(Object value)
    {
        if (value == null)
        {
            // remove() rather than set(null), so the thread keeps no entry for this variable once
            // cleared.
            m_value.remove();
        }
        else
        {
            m_value.set(value);
        }
    }

    /**
     * @return the name of the variable
     */
    public String getName()
    {
        return m_name;
    }

    public String toString()
    {
        // Shows the current thread's value only.
        return m_name + "=" + m_value.get();
    }
}

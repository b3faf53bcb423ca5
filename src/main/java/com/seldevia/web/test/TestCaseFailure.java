/*
 * Error marking a failed test-case check, optionally carrying a failure path that callers attach
 * after construction and read back unchanged.
 */
package com.seldevia.web.test;

public class TestCaseFailure extends Error
{
    private String m_failurePath = null;

    public TestCaseFailure()
    {
        super();
    }

    public TestCaseFailure(String msg)
    {
        super(msg);
    }

    public TestCaseFailure(String message, Throwable cause)
    {
        super(message, cause);
    }

    public String getFailurePath()
    {
        return m_failurePath;
    }

    public void setFailurePath(String path)
    {
        m_failurePath = path;
    }
}

// Stand-in for the process-editor library: a plain answer (success or error) to a process-editor request.
package com.seldevia.workflow.http;

import com.seldevia.workflow.common.EditorException;

public class ResponseResult implements IResponse
{
    private boolean m_success;
    private EditorException m_exception;

    public boolean isSuccess()
    {
        return m_success;
    }

    public void setSuccess(boolean success)
    {
        m_success = success;
    }

    public EditorException getException()
    {
        return m_exception;
    }

    public void setException(EditorException exception)
    {
        m_exception = exception;
    }
}

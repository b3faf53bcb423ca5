// Stand-in for the process-editor library: the server's (serialised) answer to a process-editor request.
package com.seldevia.workflow.http;

import com.seldevia.workflow.common.EditorException;

import java.io.Serializable;

public interface IResponse extends Serializable
{
    boolean isSuccess();

    void setSuccess(boolean success);

    EditorException getException();

    void setException(EditorException exception);
}

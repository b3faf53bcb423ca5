// Stand-in for the process-editor library: the server side of the process editor's requests other than resource
// requests (reading and saving process definitions). That server part is not in this build: each such request is
// answered with a failed response naming the request.
package com.seldevia.workflow.docbase.server;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.workflow.common.EditorException;
import com.seldevia.workflow.http.IRequest;
import com.seldevia.workflow.http.IResponse;
import com.seldevia.workflow.http.ResponseResult;

public class RequestDispatcher
{
    public static IResponse dispatchRequest(IDfSessionManager sessionManager, IDfSession session, IRequest request)
    {
        ResponseResult response = new ResponseResult();
        response.setSuccess(false);
        response.setException(new EditorException("The process editor request "
            + (request == null ? "(none)" : request.getClass().getName()) + " is not supported by this server"));
        return response;
    }
}

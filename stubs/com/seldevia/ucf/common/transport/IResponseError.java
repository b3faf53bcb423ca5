// Stand-in for the content-transfer framework: an error the client runtime reported for a request.
package com.seldevia.ucf.common.transport;

public interface IResponseError
{
    String getCode();

    String getMessage();
}

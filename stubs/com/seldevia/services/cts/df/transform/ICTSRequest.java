// Stand-in for the media transformation service library: a transformation request sent as a job to the transformation server.
package com.seldevia.services.cts.df.transform;

import com.seldevia.services.dam.df.transform.ITransformRequest;

public interface ICTSRequest extends ITransformRequest
{
    boolean getNotifyUser();

    void setNotifyUser(boolean notify);

    String getNotifyResult();

    void setNotifyResult(String result);
}

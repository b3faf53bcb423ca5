// Stand-in for the media transformation service library: makes transformation requests (jobs) for a repository.
package com.seldevia.services.dam.df.transform.impl;

import com.seldevia.services.cts.df.transform.ICTSAddJobService;
import com.seldevia.services.cts.df.transform.ICTSRequest;
import com.seldevia.services.impl.AbstractService;

public class CTSAddJobService extends AbstractService implements ICTSAddJobService
{
    public ICTSRequest getNewCTSRequest(String docbase)
    {
        return new CTSRequest();
    }
}

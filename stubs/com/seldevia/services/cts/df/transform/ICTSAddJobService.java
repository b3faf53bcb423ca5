// Stand-in for the media transformation service library: makes transformation jobs for a repository.
package com.seldevia.services.cts.df.transform;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;

public interface ICTSAddJobService extends IDfService
{
    ICTSRequest getNewCTSRequest(String docbase) throws DfException;
}

// Stand-in for the media transformation service library: finds the transformation profiles the transformation server offers.
package com.seldevia.services.dam.df.transform;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

public interface IProfileService extends IDfService
{
    IMediaProfile[] getProfiles(IDfSession session, String sourceFormat, String objectId, String[] profileTypes) throws DfException;
}

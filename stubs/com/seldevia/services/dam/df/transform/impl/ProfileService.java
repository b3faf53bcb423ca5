// Stand-in for the media transformation service library: the profiles a transformation server offers (none here).
package com.seldevia.services.dam.df.transform.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.services.dam.df.transform.IMediaProfile;
import com.seldevia.services.dam.df.transform.IProfileService;
import com.seldevia.services.impl.AbstractService;

/**
 * Without a transformation server there are no transformation profiles.
 */
public class ProfileService extends AbstractService implements IProfileService
{
    public IMediaProfile[] getProfiles(IDfSession session, String sourceFormat, String objectId, String[] profileTypes)
    {
        return new IMediaProfile[0];
    }
}

// Stand-in for the media transformation service library: the client of a transformation server (none here).
package com.seldevia.services.dam.df.transform.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.dam.df.transform.ICTSService;
import com.seldevia.services.dam.df.transform.IParameterContent;
import com.seldevia.services.dam.df.transform.IParameterContentAttribute;
import com.seldevia.services.dam.df.transform.ITransformRequest;
import com.seldevia.services.impl.AbstractService;

/**
 * No transformation server is reachable from the stand-in: it is reported unavailable and a request sent to it
 * throws DfException.
 */
public class CTSService extends AbstractService implements ICTSService
{
    public boolean isCTSServiceAvailable(IDfSession session)
    {
        return false;
    }

    public IParameterContentAttribute getNewParameterContentAttribute(final String name, final String token, final String value)
    {
        return new IParameterContentAttribute()
        {
            public String getName()
            {
                return name;
            }

            public String getToken()
            {
                return token;
            }

            public String getValue()
            {
                return value;
            }
        };
    }

    public IParameterContent getNewParameterContent(final IParameterContentAttribute[] attributes)
    {
        return new IParameterContent()
        {
            public IParameterContentAttribute[] getParameterContentAttributes()
            {
                return attributes;
            }
        };
    }

    public void submitRequest(IDfSession session, ITransformRequest request, boolean addRendition, boolean replace, boolean asynchronous)
        throws DfException
    {
        throw new DfException("No transformation server is available");
    }
}

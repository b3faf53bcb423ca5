// Stand-in for the media transformation service library: the client of the transformation server (no such server is reachable here).
package com.seldevia.services.dam.df.transform;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

public interface ICTSService extends IDfService
{
    boolean isCTSServiceAvailable(IDfSession session) throws DfException;

    IParameterContentAttribute getNewParameterContentAttribute(String name, String token, String value) throws DfException;

    IParameterContent getNewParameterContent(IParameterContentAttribute[] attributes) throws DfException;

    void submitRequest(IDfSession session, ITransformRequest request, boolean addRendition, boolean replace, boolean asynchronous) throws DfException;
}

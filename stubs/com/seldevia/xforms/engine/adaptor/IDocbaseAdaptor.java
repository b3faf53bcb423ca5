// Stand-in for the forms engine: an adaptor that reads the repository (it is given the session manager and
// repository name to use).
package com.seldevia.xforms.engine.adaptor;

import com.seldevia.fc.client.IDfSessionManager;

public interface IDocbaseAdaptor
{
    void setSessionManager(IDfSessionManager sessionManager);

    void setDocbaseName(String docbaseName);
}

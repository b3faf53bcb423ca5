// Stand-in for the repository client library: supplies credentials for a principal (a user logged in elsewhere).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfLoginInfo;

public interface IDfPrincipalSupport
{
    public IDfLoginInfo getLoginInfo(String principalName, String docbaseName) throws DfException;
}

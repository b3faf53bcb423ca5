// Stand-in for the repository client library: the process-wide client (repository map, sessions, services).
package com.seldevia.fc.client;

import com.seldevia.fc.client.search.IDfSearchService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfLoginInfo;

public interface IDfClient
{
    public IDfSessionManager newSessionManager();

    public IDfSession newSession(String docbaseName, IDfLoginInfo loginInfo) throws DfException;

    public IDfDocbaseMap getDocbaseMap() throws DfException;

    public IDfDocbaseMap getDocbaseMapEx(String protocol, String docbrokerHost, String docbrokerPort) throws DfException;

    public IDfTypedObject getDocbrokerMap() throws DfException;

    public String getDocbaseNameFromId(IDfId id) throws DfException;

    public IDfTypedObject getClientConfig();

    public IDfGlobalModuleRegistry getModuleRegistry() throws DfException;

    public IDfService newService(String serviceName, IDfSessionManager sessionManager) throws DfServiceException;

    public IDfModule newModule(String docbaseName, String moduleName, IDfSessionManager sessionManager) throws DfServiceException;

    public IDfSearchService newSearchService(IDfSessionManager sessionManager, String docbaseName) throws DfException;

    public IDfTypedObject getServerMap(String docbaseName) throws DfException;

    public void setPrincipalSupport(IDfPrincipalSupport principalSupport);

    public IDfPrincipalSupport getPrincipalSupport();

    /** the network locations (of the global registry) whose address ranges hold the client address */
    public IDfEnumeration getClientNetworkLocations(String clientIpAddress, String locale) throws DfException;

    /** the network location of an id; null when there is none */
    public IDfNetworkLocationEntry getNetworkLocation(String networkLocationId, String locale) throws DfException;
}

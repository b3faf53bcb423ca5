// Stand-in for the repository client library: the client's runtime context; it reaches the global registry
// repository as the registry user named in the settings (client.global_registry.user / .password).
package com.seldevia.fc.internal;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.DfPreferences;
import com.seldevia.fc.repository.RepositorySettings;

public final class RuntimeContextInternal
{
    private static final RuntimeContextInternal s_instance = new RuntimeContextInternal();

    private RuntimeContextInternal()
    {
    }

    public static RuntimeContextInternal getInstance()
    {
        return s_instance;
    }

    /** the factory of the global registry */
    public GlobalRegistryInternalFactory getGlobalRegistryInternalFactory()
    {
        return new GlobalRegistryInternalFactory();
    }

    public static class GlobalRegistryInternalFactory
    {
        public GlobalRegistryInternal getGlobalRegistryInternal()
        {
            return new GlobalRegistryInternal();
        }
    }

    public static class GlobalRegistryInternal
    {
        /** a session with the global registry repository as its registry user */
        public IDfSession getSession() throws DfException
        {
            String docbase = DfPreferences.getInstance().getGlobalRegistryRepository();
            RepositorySettings s = RepositorySettings.get();
            String user = s.getProperty("client.global_registry.user", null);
            if (docbase == null || user == null)
                throw new DfException("DM_VEL_NO_REGISTRY", "No global registry repository or user is set");
            String password = s.getProperty("client.global_registry.password", s.getPassword(docbase, user));
            return DfClient.getLocalClient().newSession(docbase, new DfLoginInfo(user, password));
        }
    }
}

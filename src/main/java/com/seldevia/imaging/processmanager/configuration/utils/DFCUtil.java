/*
 * Keeps one DFC client object for the whole process and builds session managers whose login
 * identity for one repository comes from a user, password and domain.
 */
package com.seldevia.imaging.processmanager.configuration.utils;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfLoginInfo;

public class DFCUtil
{
    /**
     * Created once when the class loads, and getClientX hands the same instance to every caller.
     */
    private static final IDfClientX s_clientX = new DfClientX();

    public static IDfClientX getClientX()
    {
        return s_clientX;
    }

    /**
        * Create a new session manager
        */
    public static IDfSessionManager newDfSessionManager(String userId, String password,
                                                        String docbase, String domain)
    {
        try
        {
            IDfSessionManager sessMgr = DfClient.getLocalClient().newSessionManager();

            IDfLoginInfo li = new DfLoginInfo();
            li.setUser(userId);
            li.setPassword(password);
            li.setDomain(domain);
            sessMgr.setIdentity(docbase, li);

            return sessMgr;
        }
        catch (Exception e)
        {
            DfLogger.error(DFCUtil.class, "Error creating new DfSessionManager: ", null, e);
            // Any failure is logged and returned as null instead of thrown, so callers must check
            // for null.
            return null;
        }
    }
}

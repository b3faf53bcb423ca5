package com.seldevia.web.formext.config;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.Trace;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.Map;

/**
 * Base of the entitlement services of licensed modules. A module is available in a repository
 * when the repository's server configuration lists the module as licensed (a positive mode for
 * the module name in r_module_name / r_module_mode) and the module is installed there. The result
 * is kept per repository in the license map of the module.
 */
public abstract class EntitlementService implements IEntitlementService
{
    private static final String MODULE_NAME_ATTR = "r_module_name";
    private static final String MODULE_MODE_ATTR = "r_module_mode";

    /**
     * @return true if the module is licensed and installed in the current repository
     */
    public boolean isAvailable()
    {
        if (!SessionManagerHttpBinding.isConnected())
        {
            // No repository, nothing available; this result is not cached.
            return false;
        }
        String docbase = SessionManagerHttpBinding.getCurrentDocbase();
        Map licenseMap = getLicenseMap();
        Boolean available;
        // The lock is not held while the license and installation checks run, so slow repository
        // calls do not block other readers. Two threads may check at once and both store a result.
        synchronized (licenseMap)
        {
            available = (Boolean)licenseMap.get(docbase);
        }
        if (available == null)
        {
            // The result is kept for the repository even when it is false, including false after a
            // failed read, until the map is cleared.
            available = Boolean.valueOf(isLicensed() && isInstalled());
            synchronized (licenseMap)
            {
                licenseMap.put(docbase, available);
            }
        }
        return available.booleanValue();
    }

    /**
     * @return true if the repository's server configuration lists the module with a positive
     *         mode
     */
    protected boolean isLicensed()
    {
        boolean licensed = false;
        IDfSessionManager manager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = manager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfTypedObject serverConfig = session.getDocbaseConfig();
            int index = serverConfig.findString(MODULE_NAME_ATTR, getModuleName());
            // findString gives -1 when the module is not listed; a mode of zero or less counts as
            // unlicensed.
            licensed = index != -1 && serverConfig.getRepeatingInt(MODULE_MODE_ATTR, index) > 0;
        }
        catch (DfException e)
        {
            if (Trace.RECORDSMANAGER)
                Trace.error("Could not read the license of module " + getModuleName(), e);
        }
        finally
        {
            // The session is released only if it was obtained.
            if (session != null)
                manager.release(session);
        }
        if (Trace.RECORDSMANAGER)
            Trace.println("Module " + getModuleName() + (licensed ? " is" : " is not") + " licensed in the repository.");
        return licensed;
    }

    /**
     * @return true if the module is installed in the current repository
     */
    public abstract boolean isInstalled();

    public abstract String getEntitlement();

    /**
     * @return the map (repository name to Boolean) in which the availability of the module is
     *         kept
     */
    protected abstract Map getLicenseMap();

    /**
     * @return the name under which the repository lists the module
     */
    protected abstract String getModuleName();
}

/*
 * Maps each user's client capability, read from the repository user object, onto a fixed ladder of
 * four roles and answers role queries against that ladder. The constructor builds the role table,
 * in which each role points to the role below it as its parent, and starts a daemon thread that
 * periodically calls refresh to empty the capability cache. getUserRole and isUserAssignedRole
 * borrow a session for the current docbase, read the capability through a cache shared by all
 * threads and keyed per docbase and user, and release the session in finally. Repository errors
 * are rethrown as WrapperRuntimeException.
 */
package com.seldevia.web.formext.role;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.HashMap;

public class ClientCapabilityRoleModel
    implements IRoleModelAdaptor
{

    public ClientCapabilityRoleModel()
    {
        // Keys must stay lowercase because findRole lowercases and trims every name before looking
        // it up.
        m_hashRoleName2Role = new HashMap();
        // Capabilities double at each step (1, 2, 4, 8), so isUserAssignedRole can test a role
        // with a single <= comparison, and the parent links give getParentRole its answer.
        ClientCapabilityRole roleConsumer = new ClientCapabilityRole("consumer", null, 1);
        m_hashRoleName2Role.put("consumer", roleConsumer);
        ClientCapabilityRole roleContributor = new ClientCapabilityRole("contributor", roleConsumer, 2);
        m_hashRoleName2Role.put("contributor", roleContributor);
        ClientCapabilityRole roleCoordinator = new ClientCapabilityRole("coordinator", roleContributor, 4);
        m_hashRoleName2Role.put("coordinator", roleCoordinator);
        ClientCapabilityRole roleAdmin = new ClientCapabilityRole("administrator", roleCoordinator, 8);
        m_hashRoleName2Role.put("administrator", roleAdmin);
        // Background daemon that clears the capability cache every ten minutes
        Runnable refreshTask = new Runnable() {

            public void run()
            {
                do
                {
                    try
                    {
                        // An interrupt is swallowed and only makes the next refresh happen early;
                        // the loop never exits.
                        Thread.sleep(600000L);
                    }
                    catch(InterruptedException ie) { }
                    refresh();
                } while(true);
            }

        };
        Thread thread = new Thread(refreshTask);
        // As a daemon, the thread does not keep the JVM alive on shutdown.
        thread.setDaemon(true);
        thread.start();
    }

    public void refresh()
    {
        // Locks the same monitor as getClientCapability, so a clear cannot fall between a cache
        // miss and the insert that follows it.
        synchronized(m_capabilityMap)
        {
            if(Trace.ROLESERVICE)
                Trace.println("ClientCapabilityRoleModel - clearing role cache");
            m_capabilityMap.clear();
        }
    }

    public String getUserRole(String sUsername)
    {
        IDfSessionManager smgr = null;
        IDfSession session = null;
        String role = null;
        try
        {
            smgr = SessionManagerHttpBinding.getSessionManager();
            session = smgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            // A user stored with capability 4 yields "coordinator"; a missing user is cached as
            // -1, which getClientCapabilityRole also turns into "consumer".
            role = getClientCapabilityRole(getClientCapability(session, sUsername));
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException("Failed  to get client capability", dfe);
        }
        finally
        {
            // smgr is always set before session, so a non-null session means there is a manager to
            // release it to.
            if(session != null)
                smgr.release(session);
        }
        return role;
    }

    public boolean isUserAssignedRole(String userName, String roleName, ArgumentList arglist, Context context)
    {
        IDfSessionManager smgr = null;
        IDfSession session = null;
        boolean result = false;
        try
        {
            smgr = SessionManagerHttpBinding.getSessionManager();
            session = smgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            // A null role name leaves the result false, but a session is still taken and released.
            if(roleName != null)
            {
                int clientCapability = getClientCapability(session, userName);
                // Any existing user passes an exact "consumer" check. A missing user (-1) falls to
                // the else branch, where consumer's 1 exceeds -1, so the answer is false. Example:
                // capability 4 and roleName " Contributor" normalize to contributor, and 2 <= 4
                // gives true.
                if(clientCapability != -1 && roleName.equals("consumer"))
                    result = true;
                else
                {
                    ClientCapabilityRole role = findRole(roleName);
                    if(role != null && role.getClientCapability() <= clientCapability)
                        result = true;
                }
            }
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException("Failed to get client capability", dfe);
        }
        finally
        {
            if(session != null)
                smgr.release(session);
        }
        return result;
    }

    /**
     * Returns the next lower built-in role, e.g. coordinator gives contributor. Consumer, an
     * unknown name or null gives null.
     */
    public String getParentRole(String customRoleName, String builtinRoleName)
    {
        String parentRoleName = null;
        ClientCapabilityRole builtinRole = findRole(builtinRoleName);
        if(builtinRole != null)
        {
            ClientCapabilityRole parentRole = builtinRole.getParentRole();
            if(parentRole != null)
                parentRoleName = parentRole.getName();
        }
        return parentRoleName;
    }

    private ClientCapabilityRole findRole(String roleName)
    {
        ClientCapabilityRole role = null;
        if(roleName != null)
        {
            String normalizedName = roleName.toLowerCase().trim();
            role = (ClientCapabilityRole)m_hashRoleName2Role.get(normalizedName);
        }
        return role;
    }

    private int getClientCapability(IDfSession session, String userName)
        throws DfException
    {
        Integer capability = null;
        String docbaseId = session.getDocbaseId();
        // The key is the docbase id followed by the user name, so the same user in different
        // docbases gets separate cache entries.
        StringBuffer sb = new StringBuffer(docbaseId.length() + userName.length());
        sb.append(docbaseId).append(userName);
        String capabilityKey = sb.toString();
        synchronized(m_capabilityMap)
        {
            capability = (Integer)m_capabilityMap.get(capabilityKey);
            if(capability == null)
            {
                // A miss reads the repository while holding the cache lock, so concurrent lookups
                // wait behind it.
                IDfUser user = session.getUser(userName);
                if(user != null)
                {
                    user.fetch(null);
                    capability = new Integer(getValidClientCapability(user.getClientCapability()));
                } else
                {
                    // Missing users are cached too, so repeated lookups of an unknown name stay
                    // off the repository until the next refresh.
                    capability = new Integer(-1);
                }
                m_capabilityMap.put(capabilityKey, capability);
                if(Trace.ROLESERVICE)
                {
                    StringBuffer buf = new StringBuffer(100);
                    buf.append("ClientCapabilityRoleModel - caching client capability, user: '");
                    buf.append(userName);
                    buf.append("', docbase: '");
                    buf.append(session.getDocbaseName());
                    buf.append("', client capability: '");
                    buf.append(getClientCapabilityRole((int)capability.longValue()));
                    buf.append("'");
                    Trace.println(buf.toString());
                }
            }
        }
        return (int)capability.longValue();
    }

    // Unknown capability values fall back to consumer
    private static int getValidClientCapability(int clientCapability)
    {
        // For example, 3 or 0 is stored as 1, so only the four ladder values ever enter the cache.
        boolean valid = clientCapability == 8 || clientCapability == 4 || clientCapability == 2 || clientCapability == 1;
        if(!valid)
            clientCapability = 1;
        return clientCapability;
    }

    /**
     * Every value other than 8, 4 or 2, including -1, maps to "consumer".
     */
    private static String getClientCapabilityRole(int clientCapability)
    {
        String role = null;
        if(clientCapability == 8)
            role = "administrator";
        else
        if(clientCapability == 4)
            role = "coordinator";
        else
        if(clientCapability == 2)
            role = "contributor";
        else
            role = "consumer";
        return role;
    }

    protected static final String CONSUMER_ROLE = "consumer";
    protected static final String CONTRIBUTOR_ROLE = "contributor";
    protected static final String COORDINATOR_ROLE = "coordinator";
    protected static final String ADMINISTRATOR_ROLE = "administrator";
    protected static final int ADMINISTRATOR_CLIENT_CAPABILITY = 8;
    protected static final int COORDINATOR_CLIENT_CAPABILITY = 4;
    protected static final int CONTRIBUTOR_CLIENT_CAPABILITY = 2;
    protected static final int CONSUMER_CLIENT_CAPABILITY = 1;
    /**
     * Sentinel cached by getClientCapability for a name with no user object.
     */
    protected static final int NOT_A_USER = -1;
    private HashMap m_hashRoleName2Role;
    /**
     * Shared by request threads and the refresh thread, and guarded by its own monitor; being
     * final keeps that lock object fixed. With capacity 89 and load factor 1.0, the map grows only
     * once it holds more than 89 entries.
     */
    private final HashMap m_capabilityMap = new HashMap(89, 1.0F);

    /**
     * Immutable node of the role ladder, holding a name, the next lower role and the capability
     * threshold that role requires.
     */
    static class ClientCapabilityRole
    {

        ClientCapabilityRole(String roleName, ClientCapabilityRole parentRole, int clientCapability)
        {
            m_strName = null;
            m_roleParent = null;
            m_clientCapability = 0;
            m_strName = roleName;
            m_roleParent = parentRole;
            m_clientCapability = clientCapability;
        }

        String getName()
        {
            return m_strName;
        }

        ClientCapabilityRole getParentRole()
        {
            return m_roleParent;
        }

        int getClientCapability()
        {
            return m_clientCapability;
        }

        private String m_strName;
        private ClientCapabilityRole m_roleParent;
        private int m_clientCapability;
    }

}

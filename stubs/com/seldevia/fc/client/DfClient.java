// Stand-in for the repository client library: the client of this process. Its connection broker is the in-process
// one (RepositoryStore) on this machine; it makes session managers and sessions, and creates services and modules
// through the service stand-ins' registry (ServiceRegistry), else by class name (settings keys service.<name> /
// module.<name> in repository.properties name the implementing class; without such a key the class
// <package>.impl.<Name without its leading I> is used).
package com.seldevia.fc.client;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import com.seldevia.fc.client.impl.DfDocbaseMap;
import com.seldevia.fc.client.impl.DfEnumeration;
import com.seldevia.fc.client.impl.DfNetworkLocationEntry;
import com.seldevia.fc.client.impl.DfSession;
import com.seldevia.fc.client.impl.DfSessionManager;
import com.seldevia.fc.client.impl.DfTypedObject;
import com.seldevia.fc.client.impl.bof.registry.GlobalModuleRegistry;
import com.seldevia.fc.client.search.IDfSearchService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfPreferences;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.fc.common.IDfValue;
import com.seldevia.fc.repository.AttrData;
import com.seldevia.fc.repository.AttrDef;
import com.seldevia.fc.repository.ObjectRecord;
import com.seldevia.fc.repository.Repository;
import com.seldevia.fc.repository.RepositorySettings;
import com.seldevia.fc.repository.RepositoryStore;
import com.seldevia.services.ServiceRegistry;

public class DfClient implements IDfDocbrokerClient
{
    private static final DfClient s_local = new DfClient();

    private final List m_docbrokers = new ArrayList();   // String[]{host, port}
    private IDfPrincipalSupport m_principalSupport;
    private boolean m_modificationEnabled;

    public DfClient()
    {
        RepositorySettings s = RepositorySettings.get();
        m_docbrokers.add(new String[] { s.getDocbrokerHost(), Integer.toString(s.getDocbrokerPort()) });
        m_modificationEnabled = "true".equalsIgnoreCase(s.getProperty("docbroker.modification_enabled", "true"));
    }

    public static DfClient getLocalClient() throws DfException
    {
        return s_local;
    }

    public static DfClient getLocalClientEx()
    {
        return s_local;
    }

    public static DfClient getInstance()
    {
        return s_local;
    }

    /* --------------------------------------------------------------- sessions */

    public IDfSessionManager newSessionManager()
    {
        return new DfSessionManager(this);
    }

    /** a session of its own (with a session manager holding the identity, so that release() works) */
    public IDfSession newSession(String docbaseName, IDfLoginInfo loginInfo) throws DfException
    {
        IDfSessionManager m = newSessionManager();
        m.setIdentity(docbaseName, loginInfo);
        return m.newSession(docbaseName);
    }

    public void setPrincipalSupport(IDfPrincipalSupport principalSupport)
    {
        m_principalSupport = principalSupport;
    }

    public IDfPrincipalSupport getPrincipalSupport()
    {
        return m_principalSupport;
    }

    /* ------------------------------------------------------ connection broker */

    private static boolean isThisMachine(String host)
    {
        if (host == null || host.length() == 0)
            return true;
        String h = host.trim().toLowerCase();
        if (h.equals("localhost") || h.startsWith("127.") || h.equals("::1") || h.equals("[::1]"))
            return true;
        try
        {
            InetAddress local = InetAddress.getLocalHost();
            return h.equalsIgnoreCase(local.getHostName()) || h.equals(local.getHostAddress());
        }
        catch (java.io.IOException e)
        {
            return false;
        }
    }

    public IDfDocbaseMap getDocbaseMap() throws DfException
    {
        return new DfDocbaseMap(RepositoryStore.getRepositoryNames());
    }

    /** the repositories a broker knows: only the one on this machine at the settings' port answers */
    public IDfDocbaseMap getDocbaseMapEx(String protocol, String docbrokerHost, String docbrokerPort) throws DfException
    {
        RepositorySettings s = RepositorySettings.get();
        String port = docbrokerPort == null || docbrokerPort.trim().length() == 0 ? Integer.toString(s.getDocbrokerPort()) : docbrokerPort.trim();
        if (!isThisMachine(docbrokerHost) || !port.equals(Integer.toString(s.getDocbrokerPort())))
            throw new DfDocbrokerException("DM_DOCBROKER_E_CONNECT_FAILED", "No connection broker at " + docbrokerHost + ":" + port);
        return getDocbaseMap();
    }

    public IDfTypedObject getDocbrokerMap() throws DfException
    {
        AttrData d = new AttrData();
        String[] names = { "host_name", "port_number", "protocol", "i_host_addr" };
        for (int i = 0; i < names.length; i++)
            d.define(new AttrDef(names[i], IDfValue.DF_STRING, true, 0));
        d.define(new AttrDef("r_docbroker_count", IDfValue.DF_INTEGER, false, 0));
        synchronized (m_docbrokers)
        {
            for (int i = 0; i < m_docbrokers.size(); i++)
            {
                String[] b = (String[])m_docbrokers.get(i);
                d.append("host_name", b[0]);
                d.append("port_number", b[1]);
                d.append("protocol", "rpc_static");
                d.append("i_host_addr", isThisMachine(b[0]) ? "127.0.0.1" : "");
            }
            d.set("r_docbroker_count", Integer.valueOf(m_docbrokers.size()));
        }
        return new DfTypedObject(d, null);
    }

    public void addDocbroker(String host, int port) throws DfException
    {
        if (!m_modificationEnabled)
            throw new DfException("DM_DOCBROKER_E_MODIFICATION_DISABLED", "The connection broker list may not be changed");
        synchronized (m_docbrokers)
        {
            for (int i = 0; i < m_docbrokers.size(); i++)
            {
                String[] b = (String[])m_docbrokers.get(i);
                if (b[0].equalsIgnoreCase(host) && b[1].equals(Integer.toString(port)))
                    return;
            }
            m_docbrokers.add(new String[] { host, Integer.toString(port) });
        }
    }

    public void removeDocbroker(String host, int port) throws DfException
    {
        if (!m_modificationEnabled)
            throw new DfException("DM_DOCBROKER_E_MODIFICATION_DISABLED", "The connection broker list may not be changed");
        synchronized (m_docbrokers)
        {
            for (int i = m_docbrokers.size() - 1; i >= 0; i--)
            {
                String[] b = (String[])m_docbrokers.get(i);
                if (b[0].equalsIgnoreCase(host) && b[1].equals(Integer.toString(port)))
                    m_docbrokers.remove(i);
            }
        }
    }

    public boolean isDocbrokerModificationEnabled()
    {
        return m_modificationEnabled;
    }

    /** only a superuser may change whether the broker list may be changed */
    public void setDocbrokerModificationEnabled(boolean enabled, IDfSession session) throws DfException
    {
        if (session == null || !DfSession.of(session).getRepository().isSuperUser(session.getLoginUserName()))
            throw new DfException("DM_SESSION_E_NOT_SUPERUSER", "Only a superuser may change this setting");
        m_modificationEnabled = enabled;
    }

    public String getDocbaseNameFromId(IDfId id) throws DfException
    {
        if (id == null || id.isNull())
            throw new DfException("DM_API_E_BADID", "No object id given");
        Repository r = RepositoryStore.byIdHex(id.getDocbaseId());
        if (r == null)
            throw new DfDocbrokerException("DM_DOCBROKER_E_NO_SERVERS_FOR_DOCBASE", "No repository with id " + id.getDocbaseId());
        return r.getName();
    }

    /** the client's settings (keys client.config.<attr> in repository.properties, plus host and process user) */
    public IDfTypedObject getClientConfig()
    {
        AttrData d = new AttrData();
        String[] names = { "object_name", "r_host_name", "r_process_user_name", "dfc_version", "primary_host", "primary_port" };
        for (int i = 0; i < names.length; i++)
            d.define(new AttrDef(names[i], IDfValue.DF_STRING, false, 0));
        RepositorySettings s = RepositorySettings.get();
        d.set("object_name", "client_config");
        d.set("r_host_name", s.getDocbrokerHost());
        d.set("r_process_user_name", System.getProperty("user.name", ""));
        d.set("dfc_version", s.getProperty("client.version", "1.0"));
        d.set("primary_host", s.getDocbrokerHost());
        d.set("primary_port", Integer.toString(s.getDocbrokerPort()));
        return new DfTypedObject(d, null);
    }

    /** the id of this client: the host name and the settings' client id (client.id) */
    public String getClientId()
    {
        return RepositorySettings.get().getProperty("client.id", "client_" + RepositorySettings.get().getDocbrokerHost());
    }

    public IDfGlobalModuleRegistry getModuleRegistry() throws DfException
    {
        return new GlobalModuleRegistry(null);
    }

    /* --------------------------------------------------------------- services */

    /**
     * The class implementing a service or module: the settings key &lt;kind&gt;.&lt;name&gt;, else
     * &lt;package&gt;.impl.&lt;name without its leading I&gt; (IDfSearchService -&gt; impl.DfSearchService,
     * IInbox -&gt; impl.Inbox).
     */
    private static String implementationOf(String kind, String name)
    {
        String cls = RepositorySettings.get().getProperty(kind + "." + name, null);
        if (cls != null)
            return cls;
        int dot = name.lastIndexOf('.');
        String simple = name.substring(dot + 1);
        if (simple.length() > 1 && simple.charAt(0) == 'I' && Character.isUpperCase(simple.charAt(1)))
            simple = simple.substring(1);
        return (dot > 0 ? name.substring(0, dot) + "." : "") + "impl." + simple;
    }

    private static Object instantiate(String kind, String name, IDfSessionManager sessionManager) throws DfServiceException
    {
        String cls = implementationOf(kind, name);
        try
        {
            Class c = Class.forName(cls);
            Object o;
            try
            {
                Constructor k = c.getConstructor(new Class[] { IDfSessionManager.class });
                o = k.newInstance(new Object[] { sessionManager });
            }
            catch (NoSuchMethodException e)
            {
                o = c.getConstructor(new Class[0]).newInstance(new Object[0]);
                try
                {
                    Method m = c.getMethod("setSessionManager", new Class[] { IDfSessionManager.class });
                    m.invoke(o, new Object[] { sessionManager });
                }
                catch (NoSuchMethodException e2)
                {
                }
            }
            return o;
        }
        catch (ClassNotFoundException e)
        {
            throw new DfServiceInstantiationException("DM_VEL_SERVICE_NOT_FOUND", "No " + kind + " " + name + " (class " + cls + ")");
        }
        catch (Exception e)
        {
            Throwable t = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            DfServiceInstantiationException x = new DfServiceInstantiationException("DM_VEL_INSTANTIATION_ERROR",
                "Cannot create " + kind + " " + name + ": " + t);
            x.initCause(t);
            throw x;
        }
    }

    public IDfService newService(String serviceName, IDfSessionManager sessionManager) throws DfServiceException
    {
        IDfService served = ServiceRegistry.newService(serviceName, sessionManager, null);
        if (served != null)
            return served;
        Object o = instantiate("service", serviceName, sessionManager);
        if (!(o instanceof IDfService))
            throw new DfServiceInstantiationException("DM_VEL_INSTANTIATION_ERROR", o.getClass().getName() + " is no service");
        return (IDfService)o;
    }

    public IDfModule newModule(String docbaseName, String moduleName, IDfSessionManager sessionManager) throws DfServiceException
    {
        IDfModule served = ServiceRegistry.newModule(docbaseName, moduleName, sessionManager);
        if (served != null)
            return served;
        Object o = instantiate("module", moduleName, sessionManager);
        if (!(o instanceof IDfModule))
            throw new DfServiceInstantiationException("DM_VEL_INSTANTIATION_ERROR", o.getClass().getName() + " is no module");
        return (IDfModule)o;
    }

    /** the search service of the search stand-in for a session manager and repository */
    public IDfSearchService newSearchService(IDfSessionManager sessionManager, String docbaseName) throws DfException
    {
        String name = IDfSearchService.class.getName();
        String cls = implementationOf("service", name);
        try
        {
            Class c = Class.forName(cls);
            try
            {
                return (IDfSearchService)c.getConstructor(new Class[] { IDfSessionManager.class, String.class })
                    .newInstance(new Object[] { sessionManager, docbaseName });
            }
            catch (NoSuchMethodException e)
            {
                return (IDfSearchService)instantiate("service", name, sessionManager);
            }
        }
        catch (DfServiceException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            Throwable t = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            DfServiceInstantiationException x = new DfServiceInstantiationException("DM_VEL_INSTANTIATION_ERROR",
                "Cannot create the search service (" + cls + "): " + t);
            x.initCause(t);
            throw x;
        }
    }

    /** the servers of a repository (one, in this process) */
    public IDfTypedObject getServerMap(String docbaseName) throws DfException
    {
        Repository repo = RepositoryStore.get(docbaseName);
        AttrData d = new AttrData();
        String[] names = { "r_server_name", "r_host_name", "r_last_status", "r_server_version", "r_docbroker_name" };
        for (int i = 0; i < names.length; i++)
            d.define(new AttrDef(names[i], IDfValue.DF_STRING, true, 0));
        d.define(new AttrDef("r_process_id", IDfValue.DF_INTEGER, true, 0));
        RepositorySettings s = RepositorySettings.get();
        d.append("r_server_name", repo.getName());
        d.append("r_host_name", s.getDocbrokerHost());
        d.append("r_last_status", "Open");
        d.append("r_server_version", s.getProperty("server.version", "1.0 Stand-in"));
        d.append("r_docbroker_name", s.getDocbrokerHost());
        d.append("r_process_id", Integer.valueOf(0));
        return new DfTypedObject(d, null);
    }

    public IDfDocbaseMap getDocbaseMapFromSpecificDocbroker(String protocol, String docbrokerHost, String docbrokerPort) throws DfException
    {
        return getDocbaseMapEx(protocol, docbrokerHost, docbrokerPort);
    }

    /* ------------------------------------------------------ network locations */

    private static final String NETLOC_TYPE = "dm_network_location_map";

    /** the global registry repository, which keeps the network locations */
    private static Repository registryRepository() throws DfException
    {
        String name = DfPreferences.getInstance().getGlobalRegistryRepository();
        if (name == null)
            throw new DfException("DM_VEL_NO_REGISTRY", "No global registry repository is set");
        return RepositoryStore.get(name);
    }

    /**
     * The network locations (dm_network_location_map objects of the global registry repository) whose address
     * ranges (ip_address_ranges: "from-to" or one address; none means every client) hold the client address.
     */
    public IDfEnumeration getClientNetworkLocations(String clientIpAddress, String locale) throws DfException
    {
        Repository repo = registryRepository();
        List found = new ArrayList();
        if (repo.getType(NETLOC_TYPE) != null)
        {
            List all = repo.allOf(NETLOC_TYPE);
            for (int i = 0; i < all.size(); i++)
            {
                ObjectRecord r = (ObjectRecord)all.get(i);
                if (inRanges(clientIpAddress, r.getStrings("ip_address_ranges")))
                    found.add(networkLocationOf(r, locale));
            }
        }
        return new DfEnumeration(found);
    }

    public IDfNetworkLocationEntry getNetworkLocation(String networkLocationId, String locale) throws DfException
    {
        Repository repo = registryRepository();
        if (networkLocationId == null || repo.getType(NETLOC_TYPE) == null)
            return null;
        ObjectRecord r = repo.findFirst(NETLOC_TYPE, "netloc_ident", networkLocationId);
        return r == null ? null : networkLocationOf(r, locale);
    }

    /** the entry of a location; its name is the display name of the locale (netloc_display_locale), else the first */
    private static IDfNetworkLocationEntry networkLocationOf(ObjectRecord r, String locale)
    {
        List names = r.getStrings("netloc_display_name");
        List locales = r.getStrings("netloc_display_locale");
        String name = names.isEmpty() ? r.getString("netloc_ident") : (String)names.get(0);
        if (locale != null)
        {
            String language = locale.indexOf('_') > 0 ? locale.substring(0, locale.indexOf('_')) : locale;
            int match = -1;
            for (int i = 0; i < locales.size() && i < names.size(); i++)
            {
                if (locale.equalsIgnoreCase((String)locales.get(i)))
                {
                    match = i;
                    break;
                }
                if (match < 0 && language.equalsIgnoreCase((String)locales.get(i)))
                    match = i;
            }
            if (match >= 0)
                name = (String)names.get(match);
        }
        return new DfNetworkLocationEntry(r.getString("netloc_ident"), name);
    }

    /** whether an address lies in one of the ranges (no ranges: every address) */
    private static boolean inRanges(String address, List ranges)
    {
        if (ranges.isEmpty())
            return true;
        BigInteger a = addressValue(address);
        if (a == null)
            return false;
        for (int i = 0; i < ranges.size(); i++)
        {
            String range = ((String)ranges.get(i)).trim();
            int dash = range.indexOf('-');
            BigInteger from = addressValue(dash < 0 ? range : range.substring(0, dash));
            BigInteger to = dash < 0 ? from : addressValue(range.substring(dash + 1));
            if (from != null && to != null && a.compareTo(from) >= 0 && a.compareTo(to) <= 0)
                return true;
        }
        return false;
    }

    /** an address literal as a number (IPv4 and IPv6 literals only; no name lookup) */
    private static BigInteger addressValue(String literal)
    {
        if (literal == null)
            return null;
        String trimmed = literal.trim();
        if (trimmed.length() == 0 || !(trimmed.indexOf(':') >= 0 || trimmed.matches("[0-9.]+")))
            return null;
        try
        {
            byte[] b = InetAddress.getByName(trimmed).getAddress();
            if (b.length == 16 && isV4Mapped(b))
                b = new byte[] { b[12], b[13], b[14], b[15] };
            return new BigInteger(1, b).add(BigInteger.valueOf(b.length).shiftLeft(128));
        }
        catch (java.net.UnknownHostException e)
        {
            return null;
        }
    }

    private static boolean isV4Mapped(byte[] b)
    {
        for (int i = 0; i < 10; i++)
            if (b[i] != 0)
                return false;
        return b[10] == (byte)0xff && b[11] == (byte)0xff;
    }
}

/*
 * Static helpers for a repository admin web UI, in three groups. The first group takes a session
 * for the current docbase from the HTTP-bound session manager, does one read or action, wraps any
 * failure in WrapperRuntimeException and releases the session in a finally block. The second group
 * takes a caller's session and reads the docbase or server config for license bits, attribute
 * presence and version thresholds. The docbroker helpers build a map from lowercased docbase name
 * to DocBroker. They cache it in SessionState under DOCBASE_DOCBROKER_MAP and rebuild it whenever
 * a lookup misses.
 */
package com.seldevia.webcomponent.admin.utilities;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfDocbaseMap;
import com.seldevia.fc.client.IDfGlobalModuleRegistry;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.fc.internal.RuntimeContextInternal;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.repository.Repository;
import com.seldevia.web.formext.repository.VisibleRepositoryService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class TSAdminUtils
{
    private static HashMap s_superTypes = new HashMap(89);
    private static String m_strDocbaseName = null;
    private static final Object s_nullSentinel = new Object();
    /**
     * The license checks below spell these attribute names out as literals rather than reading
     * them through these constants.
     */
    public static final String m_LicenceAttrName = "r_storage_mode";
    public static final String m_RepeatingLicenceAttrName = "r_module_name";
    public static final String m_RepeatingLicenceValueName = "r_module_mode";
    public static final String s_DocbrokerName = "host_name";
    public static final String s_DocbrokerPort = "port_number";
    /**
     * SessionState key for the cached docbase-to-docbroker Hashtable that getDocbrokerForDocbase
     * reads and setDocbaseDocbrokerMap writes.
     */
    public static final String DOCBASE_DOCBROKER_MAP = "DOCBASE_DOCBROKER_MAP";
    public static final String SERVER_VERSION = "r_server_version";
    /**
     * Module name that isSnaplockStoreEnabled looks up among the r_module_name values.
     */
    public static final String SNAPLOCKLICENSEMODULENAME = "Snaplock";

    /**
     * Returns the session's login user name; the finally block hands the session back to the
     * manager even when the lookup throws.
     */
    public static String getUser() {
        final IDfSession session = null;
        SessionManagerHttpBinding sessionMgr = new SessionManagerHttpBinding();
        IDfSessionManager mgr = sessionMgr.getSessionManager();
        IDfSession sess = null;
        try {
            sess = mgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            return sess.getLoginUserName();
        }
        catch (Exception e) {
            throw new WrapperRuntimeException("Failed to get user name", e);
        }
        finally {
            if (sess != null) {
                mgr.release(sess);
            }
        }
    }

    /**
     * Looks up the user object by the given name in the current docbase and returns its client
     * capability; any failure comes back unchecked as WrapperRuntimeException.
     */
    public static int getUserClientCapability(final String name) {
        final int value = 0;
        SessionManagerHttpBinding sessionMgr = new SessionManagerHttpBinding();
        IDfSessionManager mgr = sessionMgr.getSessionManager();
        IDfSession sess = null;
        try {
            sess = mgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            return sess.getUser(name).getClientCapability();
        }
        catch (Exception e) {
            throw new WrapperRuntimeException("Failed to get client capability", e);
        }
        finally {
            if (sess != null) {
                mgr.release(sess);
            }
        }
    }

    /**
     * Reads r_process_user_name from the session's client config, which is a different source from
     * the session login name that getUser returns.
     */
    public static String getLoginName() {
        final IDfSession session = null;
        SessionManagerHttpBinding sessionMgr = new SessionManagerHttpBinding();
        IDfSessionManager mgr = sessionMgr.getSessionManager();
        IDfSession sess = null;
        try {
            sess = mgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfTypedObject clientConfig;
            clientConfig = (IDfTypedObject)sess.getClientConfig();
            return clientConfig.getString("r_process_user_name");
        }
        catch (Exception e) {
            throw new WrapperRuntimeException("Failed to get login name", e);
        }
        finally {
            if (sess != null) {
                mgr.release(sess);
            }
        }
    }

    /**
     * Same pattern as getLoginName, reading r_process_domain_name from the client config instead.
     */
    public static String getLoginDomain() {
        final IDfSession session = null;
        SessionManagerHttpBinding sessionMgr = new SessionManagerHttpBinding();
        IDfSessionManager mgr = sessionMgr.getSessionManager();
        IDfSession sess = null;
        try {
            sess = mgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfTypedObject clientConfig;
            clientConfig = (IDfTypedObject)sess.getClientConfig();
            return clientConfig.getString("r_process_domain_name");
        }
        catch (Exception e) {
            throw new WrapperRuntimeException("Failed to get domain name", e);
        }
        finally {
            if (sess != null) {
                mgr.release(sess);
            }
        }
    }

    /**
     * getUser takes and releases its own session from the same manager while this method still
     * holds sess, so two sessions are open briefly.
     */
    public static String getDefaultFolder() {
        final IDfSession session = null;
        SessionManagerHttpBinding sessionMgr = new SessionManagerHttpBinding();
        IDfSessionManager mgr = sessionMgr.getSessionManager();
        IDfSession sess = null;
        try {
            sess = mgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            return sess.getUser(getUser()).getDefaultFolder();
        }
        catch (Exception e) {
            throw new WrapperRuntimeException("Failed to get default folder", e);
        }
        finally {
            if (sess != null) {
                mgr.release(sess);
            }
        }
    }

    /**
     * Although DfException is declared, the catch turns every failure into an unchecked
     * WrapperRuntimeException.
     */
    public static void dequeueObject(final String itemId) throws DfException {
        SessionManagerHttpBinding sessionMgr = new SessionManagerHttpBinding();
        IDfSessionManager mgr = sessionMgr.getSessionManager();
        IDfSession sess = null;
        try {
            sess = mgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            sess.dequeue(new DfId(itemId));
        }
        catch (Exception e) {
            throw new WrapperRuntimeException("Failed to get domain name", e);
        }
        finally {
            if (sess != null) {
                mgr.release(sess);
            }
        }
    }

    /**
     * The loaded object is cast to IDfWorkflow, so an id of another type fails with
     * ClassCastException, which is also wrapped.
     */
    public static void abortWorkflow(final String workflowId) throws DfException {
        SessionManagerHttpBinding sessionMgr = new SessionManagerHttpBinding();
        IDfSessionManager mgr = sessionMgr.getSessionManager();
        IDfSession sess = null;
        try {
            sess = mgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            final IDfWorkflow wf = (IDfWorkflow)sess.getObject(new DfId(workflowId));
            wf.abort();
        }
        catch (Exception e) {
            throw new WrapperRuntimeException("Failed to abort workflow", e);
        }
        finally {
            if (sess != null) {
                mgr.release(sess);
            }
        }
    }

    /**
     * Follows queue item to work item to workflow id, then delegates to abortWorkflow, which opens
     * a second session while this one is held; inner failures arrive wrapped twice.
     */
    public static void abortWorkflowOfQueueitem(final String queueItemId) throws DfException {
        SessionManagerHttpBinding sessionMgr = new SessionManagerHttpBinding();
        IDfSessionManager mgr = sessionMgr.getSessionManager();
        IDfSession sess = null;
        try {
            sess = mgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            final IDfQueueItem item = (IDfQueueItem)sess.getObject(new DfId(queueItemId));
            final IDfWorkitem iwf = item.getWorkitem();
            abortWorkflow(iwf.getWorkflowId().getId());
        }
        catch (Exception e) {
            throw new WrapperRuntimeException("Failed to abort workflow", e);
        }
        finally {
            if (sess != null) {
                mgr.release(sess);
            }
        }
    }

    /**
     * Uses the same queue item to workflow chain as abortWorkflowOfQueueitem, but destroys the
     * workflow object itself, and only when the runtime-state check passes.
     */
    public static void deleteWorkflowOfQueueitem(final String queueItemId) throws DfException {
        SessionManagerHttpBinding sessionMgr = new SessionManagerHttpBinding();
        IDfSessionManager mgr = sessionMgr.getSessionManager();
        IDfSession sess = null;
        try {
            sess = mgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            final IDfQueueItem item = (IDfQueueItem)sess.getObject(new DfId(queueItemId));
            final IDfWorkitem iwf = item.getWorkitem();
            final IDfWorkflow wf = (IDfWorkflow)sess.getObject(iwf.getWorkflowId());
            final int runtimeState = wf.getRuntimeState();
            // Any state other than 4 stops here before destroy; the IllegalArgumentException is
            // caught just below and reaches callers wrapped in WrapperRuntimeException.
            if (runtimeState != 4) {
                throw new IllegalArgumentException("Cannot delete workflow with runtime state: " + runtimeState);
            }
            wf.destroy();
        }
        catch (Exception e) {
            throw new WrapperRuntimeException("Failed to delete item", e);
        }
        finally {
            if (sess != null) {
                mgr.release(sess);
            }
        }
    }

    /**
     * The presence check makes a docbase config without r_storage_mode return false instead of
     * failing; otherwise bit 0 decides, e.g. 5 (binary 101) gives true and 4 gives false.
     */
    public static boolean isAppStorageAware(final IDfSession session) {
        boolean result = false;
        try {
            if (isDocBaseAttrPresent(session, "r_storage_mode")) {
                final IDfTypedObject sessionObj = session.getDocbaseConfig();
                final int licenseValue = sessionObj.getInt("r_storage_mode");
                if ((licenseValue & 0x1) == 0x1) {
                    result = true;
                }
            }
        }
        catch (Exception e) {
            throw new WrapperRuntimeException(e);
        }
        return result;
    }

    /**
     * Both low bits of the Collaboration mode must be set: 3 or 7 give true, 1 or 2 give false,
     * and a missing module gives -1 and false.
     */
    public static boolean isAppColloborationAndRoomEnabled(final IDfSession session) {
        boolean result = false;
        try {
            if (isDocBaseAttrPresent(session, "r_module_name")) {
                final int licenseValue = getLicenceValue(session, "Collaboration");
                // This guard is needed because -1 has every bit set, so -1 & 0x3 equals 0x3 and
                // the mask test alone would report an absent module as licensed.
                if (licenseValue > -1) {
                    if ((licenseValue & 0x3) == 0x3) {
                        result = true;
                    }
                }
            }
        }
        catch (Exception e) {
            throw new WrapperRuntimeException(e);
        }
        return result;
    }

    /**
     * r_module_name and r_module_mode are parallel repeating attributes, so the index where the
     * name is found selects its mode; a name that is not listed returns -1.
     */
    public static int getLicenceValue(final IDfSession session, final String license) {
        int licenseValue = -1;
        try {
            final IDfTypedObject sessionObj = session.getDocbaseConfig();
            final int modeIndex = sessionObj.findString("r_module_name", license);
            if (modeIndex > -1) {
                licenseValue = sessionObj.getRepeatingInt("r_module_mode", modeIndex);
            }
        }
        catch (Exception e) {
            throw new WrapperRuntimeException(e);
        }
        return licenseValue;
    }

    /**
     * This and the wrappers below compare against 5.3; isFileStoreFullTextIndexSupported negates
     * the result, so it is true only below 5.3.
     */
    public static boolean isFullTextIndexManagementSupported(final String serverVersion) throws NumberFormatException {
        return checkServerVersion(serverVersion, 5.3);
    }

    public static boolean isGlobalLoginTicketSupported(final String serverVersion) throws NumberFormatException {
        return checkServerVersion(serverVersion, 5.3);
    }

    public static boolean isFileStoreFullTextIndexSupported(final String serverVersion) throws NumberFormatException {
        return !checkServerVersion(serverVersion, 5.3);
    }

    public static boolean isLicensingSupported(final String serverVersion) throws NumberFormatException {
        return checkServerVersion(serverVersion, 5.3);
    }

    public static boolean isJobSequencingSupported(final String serverVersion) throws NumberFormatException {
        return checkServerVersion(serverVersion, 5.3);
    }

    /**
     * Only the first three characters are parsed: "5.3.0 ..." gives 5.3, which passes a 5.3
     * threshold; "5.2.5 ..." gives 5.2, which fails; "10.0 ..." gives "10." and 10.0. A string
     * shorter than three characters throws StringIndexOutOfBoundsException, and a non-numeric
     * prefix throws NumberFormatException.
     */
    public static boolean checkServerVersion(final String serverVersion, final double version) throws NumberFormatException {
        boolean result = false;
        final double serverVer = Double.parseDouble(serverVersion.substring(0, 3));
        if (serverVer >= version) {
            result = true;
        }
        return result;
    }

    /**
     * Returns null when the server config has no such attribute, so callers can tell an absent
     * attribute from one whose value is an empty string.
     */
    public static String getServerAttrValueAsString(final IDfSession session, final String attrName) {
        String value = null;
        try {
            final IDfTypedObject sessionServerConfig = session.getServerConfig();
            if (!sessionServerConfig.hasAttr(attrName)) {
                value = null;
            }
            else {
                value = sessionServerConfig.getString(attrName);
            }
        }
        catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
        return value;
    }

    public static boolean isDocBaseAttrPresent(final IDfSession session, final String attrName) {
        final boolean isPresent = false;
        try {
            final IDfTypedObject docbaseConfig = session.getDocbaseConfig();
            return docbaseConfig.hasAttr(attrName);
        }
        catch (DfException de) {
            throw new WrapperRuntimeException(de);
        }
    }

    /**
     * Decides by whether the dm_acs_config object has an is_cache_acs attribute, not by parsing
     * the version string.
     */
    public static boolean is53Sp1Docbase(final IDfSession session) {
        return isNetlocAttrPresent(session, "is_cache_acs");
    }

    /**
     * Each call builds a fresh TSContentServerVersion, which reads and parses the session's server
     * version string again.
     */
    public static TSContentServerVersion getContentServerVersion(final IDfSession session) throws DfException {
        final TSContentServerVersion ver = new TSContentServerVersion(session);
        return ver;
    }

    /**
     * Compares against values such as TSContentServerVersion.VERSION53SP1 (5.301); a numeric
     * version of 5.3011 meets that threshold, while 5.3 does not.
     */
    public static boolean isServerVersion(final double version, final IDfSession session) throws DfException {
        boolean result = false;
        final double sessionVersion = getContentServerVersion(session).getServerNumericVersion();
        if (sessionVersion >= version) {
            result = true;
        }
        return result;
    }

    /**
     * When no object matches the dm_acs_config qualification, or any exception is thrown, the
     * result is false, so a failed lookup reads the same as an absent attribute.
     */
    public static boolean isNetlocAttrPresent(final IDfSession session, final String attrName) {
        boolean isPresent = false;
        try {
            final IDfTypedObject netlocConfig = session.getObjectByQualification("dm_acs_config");
            if (netlocConfig != null) {
                isPresent = netlocConfig.hasAttr(attrName);
            }
            else {
                isPresent = false;
            }
        }
        catch (Exception e) {}
        return isPresent;
    }

    /**
     * Parses the first three characters as a float and returns true from 5.2 upward: "5.2.5 ..."
     * gives true and "5.1 ..." gives false; a parse failure is rethrown carrying only its message.
     */
    public static boolean isFileStoreDescriptionEnabled(final IDfSession ifsession) {
        final boolean fileStoreDescriptionEnabled = false;
        try {
            final String versionPlusOS = ifsession.getServerVersion();
            final String version = versionPlusOS.substring(0, 3);
            float ver = 0.0f;
            try {
                ver = Float.parseFloat(version);
            }
            catch (NumberFormatException e) {
                throw new WrapperRuntimeException(e.getLocalizedMessage());
            }
            boolean result = true;
            if (ver < 5.2f) {
                result = false;
            }
            return result;
        }
        catch (DfException dfEx) {
            throw new WrapperRuntimeException(dfEx);
        }
    }

    /**
     * Converts the port text from VisibleRepositoryService to an int; text that does not parse as
     * an int surfaces as a DfException wrapping the NumberFormatException.
     */
    public static int getDocbrokerPort(final String docbrokerHostName) throws DfException {
        final VisibleRepositoryService vrService = VisibleRepositoryService.getInstance();
        final int defaultPort = 1489;
        final String docbrokerPort = vrService.getDocbrokerPort(docbrokerHostName);
        int port = defaultPort;
        try {
            port = Integer.parseInt(docbrokerPort);
        }
        catch (NumberFormatException e) {
            throw new DfException(e);
        }
        return port;
    }

    /**
     * Appends one projection entry to the named server config. The port is parsed before anything
     * is appended, so a bad port leaves the object untouched. If no server config matches, the
     * method does nothing and reports nothing.
     */
    public static void addDocbrokerToProjectionList(final IDfSession session, final String docbrokerHost, final String docbrokerPort, final String note) throws DfException {
        final IDfTypedObject currentServerConfig = session.getServerConfig();
        final String serverName = ((IDfSysObject)currentServerConfig).getObjectName();
        final IDfSysObject serverConfig = (IDfSysObject)session.getObjectByQualification("dm_server_config where object_name='" + serverName + "'");
        if (serverConfig != null) {
            final int defaultPort = 1489;
            int port = defaultPort;
            try {
                port = Integer.parseInt(docbrokerPort);
            }
            catch (NumberFormatException e) {
                throw new DfException(e);
            }
            // Each projection_* repeating attribute gets exactly one value here, keeping them
            // parallel so that index i in each describes the same target; save persists all the
            // appends together.
            serverConfig.appendString("projection_targets", docbrokerHost);
            serverConfig.appendInt("projection_ports", port);
            serverConfig.appendInt("projection_proxval", 1);
            serverConfig.appendString("projection_notes", note);
            serverConfig.appendBoolean("projection_enable", true);
            // The netloc lists are extended only on configs that carry them, which keeps their
            // length in step with projection_targets.
            if (serverConfig.hasAttr("projection_netloc_enable")) {
                serverConfig.appendString("projection_netloc_id", "");
                serverConfig.appendBoolean("projection_netloc_enable", false);
            }
            serverConfig.save();
        }
    }

    /**
     * Matches on host name only: a host already projected on another port still returns true.
     */
    public static boolean isAlreadyProjecting(final IDfSession session, final String docbrokerHost) throws DfException {
        boolean result = false;
        final IDfTypedObject currentServerConfig = session.getServerConfig();
        final String serverName = ((IDfSysObject)currentServerConfig).getObjectName();
        final IDfSysObject serverConfig = (IDfSysObject)session.getObjectByQualification("dm_server_config where object_name='" + serverName + "'");
        if (serverConfig != null && serverConfig.hasAttr("projection_targets")) {
            final int index = serverConfig.findString("projection_targets", docbrokerHost);
            if (index != -1) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Splits at the last colon, so "a:b:1489" gives host "a:b" and port "1489"; a name without a
     * colon returns null, and "host:" gives an empty port string.
     */
    public static DocBroker getDocbroker(final String docbrokerName) {
        String docbrokerPort = null;
        DocBroker docbrokerEntity = null;
        String docbrokerHostName = null;
        final int lastIndexOfColon = docbrokerName.lastIndexOf(":");
        if (lastIndexOfColon != -1) {
            docbrokerHostName = docbrokerName.substring(0, lastIndexOfColon);
            docbrokerPort = docbrokerName.substring(lastIndexOfColon + 1, docbrokerName.length());
            docbrokerEntity = new DocBroker(docbrokerHostName, docbrokerPort);
        }
        return docbrokerEntity;
    }

    /**
     * Builds the list from the client's docbroker map. If the map lacks host_name or port_number,
     * or lists no hosts, it falls back to the local client's primary_host and primary_port, so the
     * list holds at least one entry whenever no exception is thrown.
     */
    public static Vector<DocBroker> getDocbrokerMap() throws DfException {
        final Vector<DocBroker> vector = new Vector<DocBroker>();
        final IDfClient client = SessionManagerHttpBinding.getDocbrokerClient();
        final IDfTypedObject map = client.getDocbrokerMap();
        if (!map.hasAttr("host_name") || !map.hasAttr("port_number")) {
            final IDfClient defaultClient = DfClient.getLocalClient();
            final IDfTypedObject defaultClientConfig = defaultClient.getClientConfig();
            final String primaryHostName = defaultClientConfig.getString("primary_host");
            final int primaryPort = defaultClientConfig.getInt("primary_port");
            final String primaryPortStr = primaryPort + "";
            vector.add(new DocBroker(primaryHostName, primaryPortStr));
        }
        else {
            final int hostNameCount = map.getValueCount("host_name");
            if (hostNameCount != 0) {
                for (int i = 0; i < hostNameCount; ++i) {
                    // Host and port are read at the same index on the assumption that the two
                    // repeating attributes are parallel.
                    vector.add(new DocBroker(map.getRepeatingString("host_name", i), map.getRepeatingString("port_number", i)));
                }
            }
            else {
                final IDfClient defaultClient = DfClient.getLocalClient();
                final IDfTypedObject defaultClientConfig = defaultClient.getClientConfig();
                final String primaryHostName = defaultClientConfig.getString("primary_host");
                final int primaryPort = defaultClientConfig.getInt("primary_port");
                final String primaryPortStr = primaryPort + "";
                vector.add(new DocBroker(primaryHostName, primaryPortStr));
            }
        }
        return vector;
    }

    /**
     * Resolves through the cached docbase map, so it shares its miss-and-rebuild behaviour.
     */
    public static String getCurrentDocbrokerName(final IDfSession session) throws DfException {
        final String docbaseName = session.getDocbaseName();
        return getDocbrokerForDocbase(docbaseName).getDocbrokerHost();
    }

    public static String getCurrentDocbrokerPort(final IDfSession session) throws DfException {
        final String docbaseName = session.getDocbaseName();
        return getDocbrokerForDocbase(docbaseName).getDocbrokerPort();
    }

    /**
     * Keys are stored lowercased, so lookup ignores case. A miss rebuilds the map once, so newly
     * reachable docbases are picked up. A name still absent returns null, and each such lookup
     * queries every docbroker again.
     */
    public static DocBroker getDocbrokerForDocbase(final String docbaseName) throws DfException {
        final String docbase = docbaseName.toLowerCase();
        Hashtable table = (Hashtable)SessionState.getAttribute("DOCBASE_DOCBROKER_MAP");
        if (table == null) {
            table = setDocbaseDocbrokerMap();
        }
        DocBroker broker = (DocBroker)table.get(docbase);
        if (broker == null) {
            table = setDocbaseDocbrokerMap();
            broker = (DocBroker)table.get(docbase);
        }
        return broker;
    }

    /**
     * Asks each docbroker for its docbase map. When several docbrokers list the same docbase, the
     * later one in vector order overwrites the earlier one in the table.
     */
    private static Hashtable setDocbaseDocbrokerMap() throws DfException {
        final Hashtable table = new Hashtable();
        final IDfClient client = DfClient.getLocalClient();
        final Vector<DocBroker> docbrokerMap = getDocbrokerMap();
        final Iterator<DocBroker> i = docbrokerMap.iterator();
        while (i.hasNext()) {
            final DocBroker broker = i.next();
            final String docbrokerName = broker.getDocbrokerHost();
            final String docbrokerPort = broker.getDocbrokerPort();
            IDfDocbaseMap map = null;
            try {
                map = client.getDocbaseMapEx(null, docbrokerName, docbrokerPort);
            }
            catch (DfException ex) {}
            if (map != null) {
                for (int docbaseCount = map.getDocbaseCount(), j = 0; j < docbaseCount; ++j) {
                    final String name = map.getDocbaseName(j).toLowerCase();
                    table.put(name, broker);
                }
            }
        }
        // The new table replaces any earlier one for this session state; later lookups in
        // getDocbrokerForDocbase read it.
        SessionState.removeAttribute("DOCBASE_DOCBROKER_MAP");
        SessionState.setAttribute("DOCBASE_DOCBROKER_MAP", table);
        return table;
    }

    /**
     * Returns the repository names in the order the visible-repository service lists them.
     */
    public static Vector getAllKnownDocbases() throws DfException {
        final List docbases = VisibleRepositoryService.getInstance().getAvailableRepositories();
        final Vector docbaseVector = new Vector();
        for (int i = 0; i < docbases.size(); ++i) {
            docbaseVector.add(((Repository)docbases.get(i)).getRepositoryName());
        }
        return docbaseVector;
    }

    /**
     * Runs the server-side TIME apply method and reads "result" from the first row; with no row it
     * returns null, and the collection is closed in finally either way.
     */
    public static IDfTime getServerTime(final IDfSession session) throws DfException {
        IDfCollection col = null;
        IDfTime date = null;
        try {
            col = session.apply(null, "TIME", null, null, null);
            if (col.next()) {
                date = col.getTime("result");
            }
        }
        finally {
            if (col != null) {
                col.close();
            }
        }
        return date;
    }

    public static String getComponentNLSName(final String name) {
        String nlsName = null;
        // 47 is the character code of '/': "admin/users/list" gives "list", a name without a slash
        // is returned unchanged, and a trailing slash gives "".
        final int slash = name.lastIndexOf(47);
        if (slash == -1) {
            nlsName = name;
        }
        else {
            nlsName = name.substring(slash + 1);
        }
        return nlsName;
    }

    /**
     * True only when the local client has a module registry with a non-empty host name and the
     * global registry yields a session; any exception along the way yields false.
     */
    public static boolean getGlobalRepository() {
        boolean isGlobal = false;
        IDfGlobalModuleRegistry globalRegistry = null;
        IDfSession session = null;
        try {
            final DfClientX clientX = new DfClientX();
            final IDfClientX client = clientX;
            final IDfClient localClient = client.getLocalClient();
            globalRegistry = localClient.getModuleRegistry();
            if (globalRegistry != null && !globalRegistry.getRegistryHostName().equals("")) {
                session = RuntimeContextInternal.getInstance().getGlobalRegistryInternalFactory().getGlobalRegistryInternal().getSession();
                if (session != null) {
                    isGlobal = true;
                }
            }
        }
        catch (Exception ex) {}
        return isGlobal;
    }

    public static boolean isWindowsServer(final IDfSession session) {
        try {
            final IDfTypedObject sessionObj = session.getServerConfig();
            final String serverver = sessionObj.getString("r_server_version");
            // The test is a case-sensitive substring search for "Win" anywhere in
            // r_server_version.
            if (serverver.indexOf("Win") == -1) {
                return false;
            }
            return true;
        }
        catch (DfException dfe) {
            throw new WrapperRuntimeException(dfe);
        }
    }

    /**
     * Same scheme as the Collaboration check, but only bit 0 of the "Archive Service" mode is
     * required.
     */
    public static boolean isArchiveServerEnabled(final IDfSession session) {
        boolean result = false;
        try {
            if (isDocBaseAttrPresent(session, "r_module_name")) {
                final int licenseValue = getLicenceValue(session, "Archive Service");
                if (licenseValue > -1) {
                    if ((licenseValue & 0x1) == 0x1) {
                        result = true;
                    }
                }
            }
        }
        catch (Exception e) {
            throw new WrapperRuntimeException(e);
        }
        return result;
    }

    /**
     * Unlike the other license checks, this calls getLicenceValue without first confirming that
     * r_module_name exists.
     */
    public static boolean isSnaplockStoreEnabled(final IDfSession session) {
        boolean result = false;
        try {
            final int licenseValue = getLicenceValue(session, "Snaplock");
            if (licenseValue > -1) {
                if ((licenseValue & 0x1) == 0x1) {
                    result = true;
                }
            }
        }
        catch (Exception e) {
            throw new WrapperRuntimeException(e);
        }
        return result;
    }

    /**
     * Maps attr_name to label_text for the type in the current language. Because rows come ordered
     * by label, an attribute with several labels keeps the one that sorts last. A null type is
     * appended as the text "null".
     */
    public static HashMap loadAttributesNameLabel(final String type, final IDfSession session) {
        final Locale locale = LocaleService.getLocale();
        final String nlsKey = locale.getLanguage();
        final IDfQuery query = new DfQuery();
        final StringBuffer retval = new StringBuffer(145);
        retval.append("SELECT DISTINCT label_text,attr_name FROM dmi_dd_attr_info");
        retval.append(" WHERE type_name = '");
        // single quotes are doubled so the type name stays inside the DQL literal
        retval.append(type != null ? type.replace("'", "''") : type);
        retval.append("' AND nls_key = '");
        // Only the language part of the locale is used, so a Canadian French locale queries with
        // "fr".
        retval.append(nlsKey);
        retval.append("' ORDER BY 1");
        query.setDQL(retval.toString());
        final HashMap labels = new HashMap();
        IDfCollection cur = null;
        try {
            cur = query.execute(session, 0);
            while (cur.next()) {
                final String value = cur.getString("attr_name");
                final String label = cur.getString("label_text");
                labels.put(value, label);
            }
        }
        catch (DfException dfe) {
            throw new WrapperRuntimeException(dfe);
        }
        finally {
            // A close failure is wrapped too; if it is thrown, it replaces any exception already
            // leaving the try block.
            try {
                if (cur != null) {
                    cur.close();
                }
            }
            catch (DfException dfe2) {
                throw new WrapperRuntimeException(dfe2);
            }
        }
        return labels;
    }
}

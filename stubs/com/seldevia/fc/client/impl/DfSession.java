// Stand-in for the repository client library: a session of one user with one in-process repository. It hands out
// working copies of objects (kept per session), runs queries through the repository's DQL evaluator and issues
// login tickets.
package com.seldevia.fc.client.impl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfIdNotFoundException;
import com.seldevia.fc.client.IDfAuditTrailManager;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.fc.common.IDfValue;
import com.seldevia.fc.repository.AttrData;
import com.seldevia.fc.repository.AttrDef;
import com.seldevia.fc.repository.Dql;
import com.seldevia.fc.repository.ObjectRecord;
import com.seldevia.fc.repository.Repository;
import com.seldevia.fc.repository.RepositorySettings;
import com.seldevia.fc.repository.ResultRows;
import com.seldevia.fc.repository.TypeDef;
import com.seldevia.services.ServiceRegistry;

public class DfSession implements IDfSession
{
    private static int s_counter;

    private final Repository m_repo;
    private final String m_user;
    private final IDfLoginInfo m_loginInfo;
    private final String m_id;
    private IDfSessionManager m_manager;
    private boolean m_connected = true;
    private final Map m_cache = new HashMap();
    private Map m_txSnapshot;
    private String m_scope;
    private final List m_messages = new ArrayList();

    public DfSession(Repository repo, String userName, IDfLoginInfo loginInfo, IDfSessionManager manager)
    {
        m_repo = repo;
        m_user = userName;
        m_loginInfo = loginInfo;
        m_manager = manager;
        synchronized (DfSession.class)
        {
            m_id = "s" + (++s_counter);
        }
        m_scope = repo.getName();
    }

    /** the stand-in session behind a session */
    public static DfSession of(IDfSession session) throws DfException
    {
        if (session instanceof DfSession)
            return (DfSession)session;
        throw new DfException("DM_API_E_BAD_SESSION", "Not a session of this client: " + session);
    }

    public Repository getRepository()
    {
        return m_repo;
    }

    public String getUserName()
    {
        return m_user;
    }

    void setSessionManager(IDfSessionManager manager)
    {
        m_manager = manager;
    }

    private void checkConnected() throws DfException
    {
        if (!m_connected)
            throw new DfException("DM_API_E_NO_SESSION", "Session " + m_id + " is disconnected");
    }

    /* ---------------------------------------------------------------- objects */

    private static final String[] KINDS = { "dm_folder", "dm_document", "dm_process", "dm_activity", "dm_sysobject",
        "dm_user", "dm_group", "dm_acl", "dm_type", "dm_format", "dm_relation_type", "dm_relation", "dm_workflow",
        "dmi_workitem", "dmi_queue_item", "dm_router", "dmi_package", "dm_alias_set", "dm_store_policy" };

    private static final Map s_classes = new HashMap();   // type name -> Constructor

    /**
     * Registers the class of the client objects of a type and its subtypes (for other stand-ins whose objects are
     * repository objects). The class extends DfPersistentObject (or one of its subclasses) and has a public
     * constructor (ObjectRecord, DfSession, boolean isNew).
     */
    public static void registerObjectClass(String typeName, Class cls)
    {
        try
        {
            java.lang.reflect.Constructor k = cls.getConstructor(new Class[] { ObjectRecord.class, DfSession.class, boolean.class });
            synchronized (s_classes)
            {
                s_classes.put(typeName.toLowerCase(), k);
            }
        }
        catch (NoSuchMethodException e)
        {
            throw new IllegalArgumentException(cls.getName() + " has no constructor (ObjectRecord, DfSession, boolean)");
        }
    }

    /** the client object for a stored object's working copy */
    DfPersistentObject wrap(ObjectRecord rec, boolean isNew)
    {
        synchronized (s_classes)
        {
            for (TypeDef t = rec.getType(); t != null && !s_classes.isEmpty(); t = t.getSuper())
            {
                java.lang.reflect.Constructor k = (java.lang.reflect.Constructor)s_classes.get(t.getName());
                if (k != null)
                {
                    try
                    {
                        return (DfPersistentObject)k.newInstance(new Object[] { rec, this, Boolean.valueOf(isNew) });
                    }
                    catch (Exception e)
                    {
                        throw new IllegalStateException("Cannot make the object of type " + rec.getType().getName() + ": " + e, e);
                    }
                }
            }
        }
        String kind = rec.getType().kindOf(KINDS);
        if (kind == null)
            return new DfPersistentObject(rec, this, isNew);
        if (kind.equals("dm_folder")) return new DfFolder(rec, this, isNew);
        if (kind.equals("dm_document")) return new DfDocument(rec, this, isNew);
        if (kind.equals("dm_process")) return new DfProcess(rec, this, isNew);
        if (kind.equals("dm_activity")) return new DfActivity(rec, this, isNew);
        if (kind.equals("dm_sysobject")) return new DfSysObject(rec, this, isNew);
        if (kind.equals("dm_user")) return new DfUser(rec, this, isNew);
        if (kind.equals("dm_group")) return new DfGroup(rec, this, isNew);
        if (kind.equals("dm_acl")) return new DfACL(rec, this, isNew);
        if (kind.equals("dm_type")) return new DfType(rec, this, isNew);
        if (kind.equals("dm_format")) return new DfFormat(rec, this, isNew);
        if (kind.equals("dm_relation_type")) return new DfRelationType(rec, this, isNew);
        if (kind.equals("dm_relation")) return new DfRelation(rec, this, isNew);
        if (kind.equals("dm_workflow")) return new DfWorkflow(rec, this, isNew);
        if (kind.equals("dmi_workitem")) return new DfWorkitem(rec, this, isNew);
        if (kind.equals("dmi_queue_item")) return new DfQueueItem(rec, this, isNew);
        if (kind.equals("dm_router")) return new DfRouter(rec, this, isNew);
        if (kind.equals("dmi_package")) return new DfPackage(rec, this, isNew);
        if (kind.equals("dm_alias_set")) return new DfAliasSet(rec, this, isNew);
        if (kind.equals("dm_store_policy")) return new DfStorageAllocationPolicy(rec, this, isNew);
        return new DfPersistentObject(rec, this, isNew);
    }

    void cache(DfPersistentObject o)
    {
        synchronized (m_cache)
        {
            m_cache.put(o.getRecord().getIdString(), o);
        }
    }

    void uncache(String id)
    {
        synchronized (m_cache)
        {
            m_cache.remove(id);
        }
    }

    /**
     * The object of an id as handed out to callers: objects of the service stand-ins' types come as objects of their
     * service interfaces too (ServiceRegistry.wrap).
     */
    public IDfPersistentObject getObject(IDfId id) throws DfException
    {
        return handOut(getObjectRaw(id));
    }

    /** an object of this client as the callers get it (see ServiceRegistry.wrap); type objects stay as they are */
    static IDfPersistentObject handOut(DfPersistentObject o)
    {
        if (o == null || o.getRecord().getType().isTypeOf("dm_type"))
            return o;
        return ServiceRegistry.wrap((IDfPersistentObject)o);
    }

    /** the object of an id as this client's own object (for the client's internal use) */
    public DfPersistentObject getObjectRaw(IDfId id) throws DfException
    {
        checkConnected();
        if (id == null || id.isNull())
            throw new DfIdNotFoundException("DM_API_E_EXIST", "No object id given");
        ObjectRecord rec = m_repo.get(id);
        if (rec == null)
        {
            // the session's own new objects, not saved yet
            synchronized (m_cache)
            {
                DfPersistentObject own = (DfPersistentObject)m_cache.get(id.getId());
                if (own != null && own.m_new && !own.m_deleted)
                    return own;
            }
            throw new DfIdNotFoundException("DM_API_E_EXIST", "Object " + id.getId() + " does not exist in repository " + m_repo.getName());
        }
        if (rec.getType().isTypeOf("dm_sysobject") && m_repo.permit(rec, m_user) < Repository.PERMIT_BROWSE)
            throw new DfException("DM_SYSOBJECT_E_NO_BROWSE_ACCESS", "User " + m_user + " may not see object " + id.getId());
        synchronized (m_cache)
        {
            DfPersistentObject cached = (DfPersistentObject)m_cache.get(rec.getIdString());
            if (cached != null && !cached.m_deleted && !cached.m_new
                && (cached.m_dirty || cached.getRecord().getInt("i_vstamp") == rec.getInt("i_vstamp")))
                return cached;
            DfPersistentObject o = wrap(rec.copy(), false);
            m_cache.put(rec.getIdString(), o);
            return o;
        }
    }

    public IDfPersistentObject newObject(String typeName) throws DfException
    {
        return handOut(newObjectRaw(typeName));
    }

    /** a new object as this client's own object (for the client's internal use) */
    public DfPersistentObject newObjectRaw(String typeName) throws DfException
    {
        checkConnected();
        ObjectRecord rec = m_repo.newRecord(typeName);
        AttrData d = rec.getData();
        if (rec.getType().isTypeOf("dm_sysobject"))
        {
            d.set("owner_name", m_user);
            ObjectRecord u = m_repo.user(m_user);
            if (u != null && d.has("acl_name") && u.getString("acl_name").length() > 0)
            {
                d.set("acl_domain", u.getString("acl_domain"));
                d.set("acl_name", u.getString("acl_name"));
            }
            d.set("i_chronicle_id", rec.getId());
            List labels = new ArrayList();
            labels.add("1.0");
            labels.add("CURRENT");
            d.setAll("r_version_label", labels);
            d.set("i_has_folder", Boolean.TRUE);
            if (d.has("i_latest_flag"))
                d.set("i_latest_flag", Boolean.TRUE);
            if (d.has("r_resume_state"))
                d.set("r_resume_state", Integer.valueOf(-1));
        }
        else if (d.has("owner_name") && !rec.getType().isTypeOf("dm_acl"))
        {
            d.set("owner_name", m_user);
        }
        if (rec.getType().isTypeOf("dm_user") && d.has("home_docbase"))
            d.set("home_docbase", m_repo.getName());
        DfPersistentObject o = wrap(rec, true);
        cache(o);
        return o;
    }

    private ObjectRecord first(String qualification) throws DfException
    {
        List rows = Dql.execute(m_repo, "select r_object_id from " + qualification, m_user);
        if (rows.isEmpty())
            return null;
        return m_repo.get(((AttrData)rows.get(0)).text("r_object_id"));
    }

    public IDfPersistentObject getObjectByQualification(String qualification) throws DfException
    {
        checkConnected();
        ObjectRecord r = first(qualification);
        return r == null ? null : getObject(r.getId());
    }

    public IDfId getIdByQualification(String qualification) throws DfException
    {
        checkConnected();
        ObjectRecord r = first(qualification);
        return r == null ? DfId.DF_NULLID : r.getId();
    }

    public IDfPersistentObject getObjectByPath(String path) throws DfException
    {
        checkConnected();
        ObjectRecord r = m_repo.objectByPath(path);
        return r == null ? null : getObject(r.getId());
    }

    public IDfFolder getFolderByPath(String path) throws DfException
    {
        checkConnected();
        ObjectRecord r = m_repo.folderByPath(path);
        return r == null ? null : (IDfFolder)getObject(r.getId());
    }

    /** the paths of the folders holding the object (none for a cabinet) */
    public IDfEnumeration getObjectPaths(IDfId id) throws DfException
    {
        ObjectRecord r = m_repo.get(id);
        if (r == null)
            throw new DfIdNotFoundException("DM_API_E_EXIST", "Object " + id + " does not exist");
        List paths = new ArrayList();
        List parents = r.getStrings("i_folder_id");
        for (int i = 0; i < parents.size(); i++)
        {
            ObjectRecord p = m_repo.get((String)parents.get(i));
            if (p == null)
                continue;
            List pp = p.getStrings("r_folder_path");
            for (int j = 0; j < pp.size(); j++)
                paths.add(new DfObjectPath(this, (String)pp.get(j)));
        }
        return new DfEnumeration(paths);
    }

    public IDfType getType(String typeName) throws DfException
    {
        checkConnected();
        if (typeName == null || m_repo.getType(typeName) == null)
            return null;
        ObjectRecord r = m_repo.findFirst("dm_type", "name", typeName.trim().toLowerCase());
        return r == null ? null : (IDfType)getObjectRaw(r.getId());
    }

    public IDfFormat getFormat(String formatName) throws DfException
    {
        checkConnected();
        ObjectRecord r = formatName == null ? null : m_repo.findFirst("dm_format", "name", formatName);
        return r == null ? null : (IDfFormat)getObjectRaw(r.getId());
    }

    public IDfUser getUser(String userName) throws DfException
    {
        checkConnected();
        ObjectRecord r = m_repo.user(userName == null || userName.length() == 0 ? m_user : userName);
        return r == null ? null : (IDfUser)getObject(r.getId());
    }

    public IDfGroup getGroup(String groupName) throws DfException
    {
        checkConnected();
        ObjectRecord r = m_repo.group(groupName);
        return r == null ? null : (IDfGroup)getObject(r.getId());
    }

    /** the attributes of a type or attribute description that come from a data dictionary entry */
    private static final String[] DD_ATTRS = { "label_text", "help_text", "comment_text", "category_name", "format_pattern",
        "is_required", "read_only", "is_hidden", "not_null", "ignore_immutable", "default_expr_value", "map_data_string",
        "map_display_string", "map_description" };

    /**
     * Data dictionary information of a type or one of its attributes (label_text, ..., the value assistance list
     * map_data_string/map_display_string/map_description and the defaults default_expr_value). An attribute's
     * values come from its dictionary entry (dmi_dd_attr_info of the type or the nearest supertype, see
     * DfValidator.entry); without one the lists are empty and default_expr_value of a single attribute holds "".
     */
    public IDfTypedObject getTypeDescription(String typeName, String attrName, IDfId policyId, String stateName) throws DfException
    {
        TypeDef t = m_repo.getType(typeName);
        if (t == null)
            throw new DfException("DM_API_E_BADTYPE", "Type " + typeName + " does not exist");
        AttrData d = new AttrData();
        String[] strs = { "type_name", "attr_name", "label_text", "help_text", "comment_text", "super_name", "category_name",
            "format_pattern" };
        for (int i = 0; i < strs.length; i++)
            d.define(new AttrDef(strs[i], IDfValue.DF_STRING, false, 0));
        String[] bools = { "is_required", "read_only", "is_hidden", "is_repeating", "not_null", "ignore_immutable", "is_searchable" };
        for (int i = 0; i < bools.length; i++)
            d.define(new AttrDef(bools[i], IDfValue.DF_BOOLEAN, false, 0));
        String[] lists = { "default_expr_value", "map_data_string", "map_display_string", "map_description" };
        for (int i = 0; i < lists.length; i++)
            d.define(new AttrDef(lists[i], IDfValue.DF_STRING, true, 0));
        d.define(new AttrDef("domain_type", IDfValue.DF_INTEGER, false, 0));
        d.define(new AttrDef("domain_length", IDfValue.DF_INTEGER, false, 0));
        d.define(new AttrDef("type_category", IDfValue.DF_INTEGER, false, 0));
        d.set("type_name", t.getName());
        d.set("super_name", t.getSuperName());
        d.set("type_category", Integer.valueOf(t.getCategory()));
        if (attrName != null && attrName.length() > 0)
        {
            AttrDef a = t.getAttr(attrName);
            if (a == null)
                throw new DfException("DM_API_E_BADATTRNAME", "Type " + typeName + " has no attribute " + attrName);
            d.set("attr_name", a.getName());
            d.set("label_text", a.getLabel());
            d.set("domain_type", Integer.valueOf(a.getDataType()));
            d.set("domain_length", Integer.valueOf(a.getLength()));
            d.set("is_repeating", Boolean.valueOf(a.isRepeating()));
            d.set("is_searchable", Boolean.TRUE);
            ObjectRecord entry = DfValidator.entry(m_repo, t.getName(), a.getName(), policyId, stateName);
            for (int i = 0; entry != null && i < DD_ATTRS.length; i++)
            {
                AttrData e = entry.getData();
                if (!e.has(DD_ATTRS[i]) || (DD_ATTRS[i].equals("label_text") && entry.getString("label_text").length() == 0))
                    continue;
                if (d.getDef(DD_ATTRS[i]).isRepeating())
                    d.setAll(DD_ATTRS[i], new ArrayList(e.values(DD_ATTRS[i])));
                else
                    d.set(DD_ATTRS[i], e.first(DD_ATTRS[i]));
            }
            if (a.getName().startsWith("r_") || a.getName().startsWith("i_"))
                d.set("read_only", Boolean.TRUE);
            if (!a.isRepeating() && d.values("default_expr_value").isEmpty())
                d.append("default_expr_value", "");
        }
        else
        {
            d.set("label_text", t.getLabel());
        }
        return new DfTypeInfo(d, this);
    }

    public IDfAuditTrailManager getAuditTrailManager() throws DfException
    {
        return new DfAuditTrailManager(this);
    }

    /* ---------------------------------------------------------------- queries */

    /** runs a statement and returns its rows */
    public IDfCollection executeQuery(String dql, int queryType) throws DfException
    {
        checkConnected();
        return new DfCollection(Dql.execute(m_repo, dql, m_user), this);
    }

    /** the content of a content object (or the primary content of an object) */
    ByteArrayInputStream readContent(String id, int index) throws DfException
    {
        ObjectRecord r = m_repo.get(id);
        if (r == null)
            throw new DfIdNotFoundException("DM_API_E_EXIST", "Object " + id + " does not exist");
        if (!r.getType().isTypeOf("dmr_content"))
        {
            List cs = m_repo.contentsOf(id);
            if (index < 0 || index >= cs.size())
                throw new DfException("DM_SYSOBJECT_E_NO_CONTENT", "Object " + id + " has no content " + index);
            r = (ObjectRecord)cs.get(index);
        }
        List parents = r.getStrings("parent_id");
        if (!parents.isEmpty())
        {
            ObjectRecord parent = m_repo.get((String)parents.get(0));
            if (parent != null && m_repo.permit(parent, m_user) < Repository.PERMIT_READ)
                throw new DfException("DM_SYSOBJECT_E_NO_READ_ACCESS", "User " + m_user + " may not read " + parent.getIdString());
        }
        try
        {
            return new ByteArrayInputStream(java.nio.file.Files.readAllBytes(new File(r.getString("set_file")).toPath()));
        }
        catch (java.io.IOException e)
        {
            throw new DfException("DM_CONTENT_E_READ", "Cannot read content " + r.getIdString() + ": " + e.getMessage());
        }
    }

    /* ---------------------------------------------------------------- session */

    public String getSessionId() throws DfException
    {
        return m_id;
    }

    public String getDMCLSessionId() throws DfException
    {
        return m_id;
    }

    public boolean isConnected()
    {
        return m_connected;
    }

    public void disconnect() throws DfException
    {
        m_connected = false;
        synchronized (m_cache)
        {
            m_cache.clear();
        }
    }

    public IDfSessionManager getSessionManager()
    {
        return m_manager;
    }

    public IDfClient getClient()
    {
        return DfClient.getLocalClientEx();
    }

    public IDfLoginInfo getLoginInfo() throws DfException
    {
        DfLoginInfo li = new DfLoginInfo(m_user, null);
        if (m_loginInfo != null)
        {
            li.setUser(m_loginInfo.getUser());
            li.setDomain(m_loginInfo.getDomain());
        }
        return li;
    }

    public String getLoginUserName() throws DfException
    {
        return m_user;
    }

    public String getLoginTicket() throws DfException
    {
        return m_repo.issueTicket(m_user, 5, false);
    }

    public String getLoginTicketEx(String userName, String scope, int timeoutMinutes, boolean singleUse, String serverName)
        throws DfException
    {
        String u = userName == null || userName.length() == 0 ? m_user : userName;
        if (!u.equals(m_user) && !m_repo.isSuperUser(m_user))
            throw new DfException("DM_SESSION_E_NOT_SUPERUSER", "Only a superuser may get a login ticket for " + u);
        return m_repo.issueTicket(u, timeoutMinutes <= 0 ? 5 : timeoutMinutes, singleUse);
    }

    public String getLoginTicketForUser(String userName) throws DfException
    {
        return getLoginTicketEx(userName, "docbase", 5, false, null);
    }

    /* ------------------------------------------------------------- repository */

    public String getDocbaseName() throws DfException
    {
        return m_repo.getName();
    }

    public String getDocbaseId() throws DfException
    {
        return Integer.toString(m_repo.getDocbaseId());
    }

    public String getDocbaseOwnerName() throws DfException
    {
        return m_repo.ownerName();
    }

    public String getServerVersion() throws DfException
    {
        IDfTypedObject config = getServerConfig();
        return config != null && config.hasAttr("r_server_version") ? config.getString("r_server_version")
            : RepositorySettings.get().getProperty("server.version", "1.0 Stand-in");
    }

    private IDfTypedObject config(String type) throws DfException
    {
        List l = m_repo.allOf(type);
        if (l.isEmpty())
            throw new DfException("DM_API_E_EXIST", "Repository " + m_repo.getName() + " has no " + type + " object");
        return getObject(((ObjectRecord)l.get(0)).getId());
    }

    public IDfTypedObject getDocbaseConfig() throws DfException
    {
        return config("dm_docbase_config");
    }

    public IDfTypedObject getServerConfig() throws DfException
    {
        return config("dm_server_config");
    }

    public IDfTypedObject getClientConfig() throws DfException
    {
        return DfClient.getLocalClientEx().getClientConfig();
    }

    public IDfTypedObject getDocbrokerMap() throws DfException
    {
        return DfClient.getLocalClientEx().getDocbrokerMap();
    }

    public String getDocbaseScope() throws DfException
    {
        return m_scope;
    }

    public void setDocbaseScope(String docbaseName) throws DfException
    {
        m_scope = docbaseName == null || docbaseName.length() == 0 ? m_repo.getName() : docbaseName;
    }

    public void setDocbaseScopeById(IDfId id) throws DfException
    {
        setDocbaseScope(DfClient.getLocalClientEx().getDocbaseNameFromId(id));
    }

    /* ------------------------------------------------------------ transactions */

    public void beginTrans() throws DfException
    {
        if (m_txSnapshot != null)
            throw new DfException("DM_SESSION_E_TRANSACTION_ACTIVE", "A transaction is already open");
        m_txSnapshot = m_repo.snapshot();
    }

    public void commitTrans() throws DfException
    {
        if (m_txSnapshot == null)
            throw new DfException("DM_SESSION_E_NO_TRANSACTION", "No transaction is open");
        m_txSnapshot = null;
    }

    /** undoes the changes made since beginTrans (in this stand-in: all changes to the repository since then) */
    public void abortTrans() throws DfException
    {
        if (m_txSnapshot == null)
            throw new DfException("DM_SESSION_E_NO_TRANSACTION", "No transaction is open");
        m_repo.restore(m_txSnapshot);
        m_txSnapshot = null;
        synchronized (m_cache)
        {
            m_cache.clear();
        }
    }

    public boolean isTransactionActive() throws DfException
    {
        return m_txSnapshot != null;
    }

    /* ----------------------------------------------------------- server calls */

    private static AttrData row(String[] names, int[] types)
    {
        AttrData d = new AttrData();
        for (int i = 0; i < names.length; i++)
            d.define(new AttrDef(names[i], types[i], false, 0));
        return d;
    }

    public IDfCollection apply(String objectId, String functionName, IDfList argNames, IDfList argTypes, IDfList argValues)
        throws DfException
    {
        String f = functionName == null ? "" : functionName.toUpperCase();
        AttrData d;
        if (f.equals("TIME"))
        {
            d = row(new String[] { "result", "time_now" }, new int[] { IDfValue.DF_TIME, IDfValue.DF_TIME });
            d.set("result", new DfTime());
            d.set("time_now", new DfTime());
        }
        else if (f.equals("LIST_AUTH_PLUGINS"))
        {
            d = new AttrData();
            d.define(new AttrDef("plugin_id", IDfValue.DF_STRING, true, 0));
            d.define(new AttrDef("plugin_filepath", IDfValue.DF_STRING, true, 0));
        }
        else if (f.equals("GET_LAST_SQL"))
        {
            d = row(new String[] { "result" }, new int[] { IDfValue.DF_STRING });
        }
        else
        {
            throw new DfException("DM_API_E_BADAPI", "The repository cannot run the server function " + functionName);
        }
        return new DfCollection(ResultRows.of(d), this);
    }

    /** drops the working copies this session holds */
    void clearCache()
    {
        synchronized (m_cache)
        {
            m_cache.clear();
        }
    }

    /** drops the session's copy of one object, so that the next getObject reads it anew */
    public void flushObject(IDfId id) throws DfException
    {
        if (id != null)
            uncache(id.getId());
    }

    /** the messages of the given severity and above the repository gave this session since the last call */
    public String getMessage(int severity) throws DfException
    {
        StringBuffer b = new StringBuffer();
        synchronized (m_messages)
        {
            for (int i = 0; i < m_messages.size(); i++)
            {
                Object[] m = (Object[])m_messages.get(i);
                if (((Integer)m[0]).intValue() >= severity)
                {
                    if (b.length() > 0)
                        b.append('\n');
                    b.append(m[1]);
                }
            }
            m_messages.clear();
        }
        return b.toString();
    }

    /** records a message for getMessage */
    void addMessage(int severity, String text)
    {
        synchronized (m_messages)
        {
            m_messages.add(new Object[] { Integer.valueOf(severity), text });
        }
    }

    /** changes the password of the session's user (the old one must be right) */
    public void changePassword(String oldPassword, String newPassword) throws DfException
    {
        m_repo.authenticate(m_user, oldPassword);
        if (newPassword == null || newPassword.length() == 0)
            throw new DfException("DM_USER_E_BAD_PASSWORD", "The new password is empty");
        m_repo.setPassword(m_user, newPassword);
    }

    public void flush(String flushType, String cacheKey) throws DfException
    {
        synchronized (m_cache)
        {
            m_cache.clear();
        }
    }

    /** get (id,attr[,index]) and the type/id descriptions; other calls throw */
    public String apiGet(String api, String args) throws DfException
    {
        String a = api == null ? "" : api.trim().toLowerCase();
        String[] p = args == null ? new String[0] : args.split(",");
        if (a.equals("get") && p.length >= 2)
        {
            IDfPersistentObject o = getObject(new DfId(p[0].trim()));
            String attr = p[1].trim();
            int index = p.length > 2 ? Integer.parseInt(p[2].trim()) : 0;
            return o.isAttrRepeating(attr) ? o.getRepeatingString(attr, index) : o.getString(attr);
        }
        if (a.equals("id") && p.length >= 1)
            return getIdByQualification(args.substring(args.indexOf(',') + 1)).getId();
        if (a.equals("getlogin"))
            return getLoginTicketForUser(p.length > 1 ? p[1].trim() : null);
        throw new DfException("DM_API_E_BADAPI", "The repository cannot run the server call " + api + "," + args);
    }

    public boolean apiSet(String api, String args, String value) throws DfException
    {
        String a = api == null ? "" : api.trim().toLowerCase();
        String[] p = args == null ? new String[0] : args.split(",");
        if ((a.equals("set") || a.equals("append")) && p.length >= 2)
        {
            IDfPersistentObject o = getObject(new DfId(p[0].trim()));
            String attr = p[1].trim();
            if (a.equals("append"))
                o.appendValue(attr, new com.seldevia.fc.common.DfValue(value, o.getAttrDataType(attr)));
            else if (p.length > 2)
                o.setRepeatingValue(attr, Integer.parseInt(p[2].trim()), new com.seldevia.fc.common.DfValue(value, o.getAttrDataType(attr)));
            else
                o.setValue(attr, new com.seldevia.fc.common.DfValue(value, o.getAttrDataType(attr)));
            o.save();
            return true;
        }
        throw new DfException("DM_API_E_BADAPI", "The repository cannot run the server call " + api + "," + args);
    }

    public boolean apiExec(String api, String args) throws DfException
    {
        String[] p = args == null ? new String[0] : args.split(",");
        if (p.length >= 1 && DfId.isObjectId(p[0].trim()))
            return getObject(new DfId(p[0].trim())).apiExec(api, args);
        throw new DfException("DM_API_E_BADAPI", "The repository cannot run the server call " + api + "," + args);
    }

    /**
     * Describes a server call of those above ("name,c,..."): its name, the count of its arguments after the session,
     * its kind (0 apiGet, 1 apiSet, 2 apiExec; -1 a call the repository does not run) and 1 (it needs a session).
     */
    public IDfList apiDesc(String api) throws DfException
    {
        String name = api == null ? "" : api.split(",")[0].trim().toLowerCase();
        String[] names = { "get", "id", "getlogin", "set", "append", "fetch", "save", "revert", "destroy" };
        int[] counts = { 2, 1, 1, 2, 2, 1, 1, 1, 1 };
        int[] kinds = { 0, 0, 0, 1, 1, 2, 2, 2, 2 };
        int at = java.util.Arrays.asList(names).indexOf(name);
        DfList desc = new DfList();
        desc.appendString(name);
        desc.appendInt(at < 0 ? 0 : counts[at]);
        desc.appendInt(at < 0 ? -1 : kinds[at]);
        desc.appendInt(1);
        return desc;
    }

    /** marks an inbox entry as removed */
    public void dequeue(IDfId queueItemId) throws DfException
    {
        DfPersistentObject item = getObjectRaw(queueItemId);
        if (!item.isInstanceOf("dmi_queue_item"))
            throw new DfException("DM_API_E_BADOBJ", "Object " + queueItemId + " is no inbox entry");
        item.setBoolean("delete_flag", true);
        if (item.hasAttr("dequeued_by"))
            item.setString("dequeued_by", m_user);
        if (item.hasAttr("dequeued_date"))
            item.setTime("dequeued_date", new DfTime());
        item.save();
    }

    /** puts an inbox entry for each user (and each member of the groups) for the first object */
    public IDfId sendToDistributionListEx(IDfList userNames, IDfList groupNames, String instructions, IDfList objectIds,
                                          int priority, int flags) throws DfException
    {
        List users = new ArrayList();
        for (int i = 0; userNames != null && i < userNames.getCount(); i++)
            if (!users.contains(userNames.getString(i)))
                users.add(userNames.getString(i));
        for (int i = 0; groupNames != null && i < groupNames.getCount(); i++)
        {
            ObjectRecord g = m_repo.group(groupNames.getString(i));
            if (g == null)
                throw new DfException("DM_GROUP_E_UNKNOWN_GROUP", "Group " + groupNames.getString(i) + " does not exist");
            List members = g.getStrings("i_all_users_names");
            for (int j = 0; j < members.size(); j++)
                if (!users.contains(members.get(j)))
                    users.add(members.get(j));
        }
        if (objectIds == null || objectIds.getCount() == 0)
            throw new DfException("DM_API_E_BADARG", "No objects to send");
        IDfId first = null;
        for (int o = 0; o < objectIds.getCount(); o++)
        {
            IDfId id = objectIds.getId(o);
            ObjectRecord obj = m_repo.get(id);
            for (int u = 0; u < users.size(); u++)
            {
                DfPersistentObject item = newObjectRaw("dmi_queue_item");
                item.setString("name", (String)users.get(u));
                item.setString("event", "sendto");
                item.setId("item_id", id);
                item.setString("item_name", obj == null ? "" : obj.getString("object_name"));
                item.setInt("priority", priority);
                item.setString("sent_by", m_user);
                item.setTime("date_sent", new DfTime());
                item.setString("message", instructions == null ? "" : instructions);
                item.setString("source_docbase", m_repo.getName());
                item.save();
                if (first == null)
                    first = item.getObjectId();
            }
        }
        return first == null ? DfId.DF_NULLID : first;
    }

    public String toString()
    {
        return "session " + m_id + " (" + m_user + "@" + m_repo.getName() + ")";
    }
}

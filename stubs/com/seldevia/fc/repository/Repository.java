// Stand-in for the repository server: one repository kept in memory in this process. It holds the types, the
// objects (with minted ids), the content files (in a temporary folder), the login tickets, and evaluates queries
// (see Dql). It is made at first use from the data file named in the settings (default repository-data.xml).
package com.seldevia.fc.repository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.DfValue;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfValue;

public class Repository
{
    /* basic permit levels */
    public static final int PERMIT_NONE = 1;
    public static final int PERMIT_BROWSE = 2;
    public static final int PERMIT_READ = 3;
    public static final int PERMIT_RELATE = 4;
    public static final int PERMIT_VERSION = 5;
    public static final int PERMIT_WRITE = 6;
    public static final int PERMIT_DELETE = 7;

    /** user_privileges at or above which a user is a superuser */
    public static final int PRIV_SUPERUSER = 16;
    public static final int PRIV_SYSADMIN = 8;

    private final String m_name;
    private final int m_docbaseId;
    private final String m_description;
    private final LinkedHashMap m_types = new LinkedHashMap();     // name -> TypeDef
    private final Map m_byType = new HashMap();                    // type name -> its objects and its subtypes'
    private final LinkedHashMap m_objects = new LinkedHashMap()    // id -> ObjectRecord; a change empties m_byType
    {
        public Object put(Object id, Object rec) { m_byType.clear(); return super.put(id, rec); }
        public void putAll(Map m) { m_byType.clear(); super.putAll(m); }
        public Object remove(Object id) { m_byType.clear(); return super.remove(id); }
        public void clear() { m_byType.clear(); super.clear(); }
    };
    private final Map m_tickets = new HashMap();
    private final Map m_passwords = new HashMap();                 // user -> password set by changePassword                   // ticket -> String[]{user, expiry millis}
    private final File m_contentDir;
    private long m_serial = 0x100;
    private final SecureRandom m_random = new SecureRandom();
    private boolean m_loading;

    Repository(String name, int docbaseId, String description)
    {
        m_name = name;
        m_docbaseId = docbaseId;
        m_description = description;
        File base = new File(System.getProperty("java.io.tmpdir"), "repository-content");
        m_contentDir = new File(base, name + "-" + Long.toHexString(System.nanoTime()));
        m_contentDir.mkdirs();
        m_contentDir.deleteOnExit();
    }

    public String getName()
    {
        return m_name;
    }

    public int getDocbaseId()
    {
        return m_docbaseId;
    }

    public String getDocbaseIdHex()
    {
        String h = Integer.toHexString(m_docbaseId);
        while (h.length() < 6)
            h = "0" + h;
        return h;
    }

    public String getDescription()
    {
        return m_description;
    }

    public Object lock()
    {
        return this;
    }

    /* ----------------------------------------------------------------- types */

    public synchronized TypeDef getType(String name)
    {
        return name == null ? null : (TypeDef)m_types.get(name.trim().toLowerCase());
    }

    public synchronized List getTypes()
    {
        return new ArrayList(m_types.values());
    }

    /** defines a type (its dm_type object is made too, unless the repository is still loading its types) */
    public synchronized TypeDef defineType(String name, String superName, int tag, List attrs) throws DfException
    {
        if (getType(name) != null)
            throw new DfException("DM_TYPE_MGR_E_EXISTING_TYPE", "Type " + name + " already exists");
        TypeDef sup = null;
        if (superName != null && superName.length() > 0)
        {
            sup = getType(superName);
            if (sup == null)
                throw new DfException("DM_TYPE_MGR_E_BAD_SUPERTYPE", "Supertype " + superName + " of " + name + " does not exist");
        }
        TypeDef t = new TypeDef(name, sup, tag);
        if (sup == null)
        {
            t.addAttr(new AttrDef("r_object_id", IDfValue.DF_ID, false, 16));
            t.addAttr(new AttrDef("r_object_type", IDfValue.DF_STRING, false, 40));
            t.addAttr(new AttrDef("i_vstamp", IDfValue.DF_INTEGER, false, 0));
            t.addAttr(new AttrDef("i_is_replica", IDfValue.DF_BOOLEAN, false, 0));
            t.addAttr(new AttrDef("i_is_reference", IDfValue.DF_BOOLEAN, false, 0));
        }
        if (attrs != null)
            for (int i = 0; i < attrs.size(); i++)
                t.addAttr((AttrDef)attrs.get(i));
        m_types.put(t.getName(), t);
        if (!m_loading && getType("dm_type") != null)
            writeTypeObject(t);
        return t;
    }

    /**
     * Adds an attribute to a type and the types below it, unless the type has one of that name (used while loading,
     * before objects are made).
     */
    synchronized void addAttribute(String typeName, AttrDef def)
    {
        TypeDef t = getType(typeName);
        if (t == null || t.getAttr(def.getName()) != null)
            return;
        t.addAttr(def);
        for (Iterator it = m_types.values().iterator(); it.hasNext();)
        {
            TypeDef sub = (TypeDef)it.next();
            if (sub != t && sub.isTypeOf(t.getName()))
                sub.inheritAttr(def);
        }
    }

    /** adds an attribute to a type and its subtypes and to their stored objects (ALTER TYPE ... ADD) */
    synchronized void addAttributeNow(String typeName, AttrDef def) throws DfException
    {
        addAttribute(typeName, def);
        refreshTypeAndObjects(typeName, def, null);
    }

    /** removes an attribute from a type, its subtypes and their stored objects (ALTER TYPE ... DROP) */
    synchronized void dropAttribute(String typeName, String attrName) throws DfException
    {
        for (Iterator it = m_types.values().iterator(); it.hasNext();)
        {
            TypeDef t = (TypeDef)it.next();
            if (t.isTypeOf(typeName))
                t.dropAttr(attrName);
        }
        refreshTypeAndObjects(typeName, null, attrName);
    }

    private void refreshTypeAndObjects(String typeName, AttrDef added, String dropped) throws DfException
    {
        List droppedRows = new ArrayList();
        for (Iterator it = m_objects.values().iterator(); it.hasNext();)
        {
            ObjectRecord r = (ObjectRecord)it.next();
            TypeDef of = dropped != null && r.getType().getName().equals("dmi_dd_attr_info") ? getType(r.getString("type_name")) : null;
            if (of != null && of.isTypeOf(typeName) && r.getString("attr_name").equals(dropped))
                droppedRows.add(r.getIdString());
            if (!r.getType().isTypeOf(typeName))
                continue;
            if (added != null && !r.getData().has(added.getName()))
                r.getData().define(added);
            if (dropped != null && r.getData().has(dropped))
                r.getData().undefine(dropped);
        }
        // removed through the map itself, which also forgets the objects kept per type
        for (int i = 0; i < droppedRows.size(); i++)
            m_objects.remove(droppedRows.get(i));
        List types = getTypes();
        for (int i = 0; i < types.size(); i++)
        {
            TypeDef t = (TypeDef)types.get(i);
            if (t.isTypeOf(typeName) && getType("dm_type") != null)
            {
                ObjectRecord rec = writeTypeObject(t);
                rec.getData().set("i_vstamp", Integer.valueOf(rec.getInt("i_vstamp") + 1));
            }
        }
    }

    /** the dm_type object of a type (made or refreshed from its definition) */
    synchronized ObjectRecord writeTypeObject(TypeDef t) throws DfException
    {
        TypeDef dmType = getType("dm_type");
        ObjectRecord rec = findFirst("dm_type", "name", t.getName());
        if (rec == null)
            rec = new ObjectRecord(dmType, mintId(dmType));
        AttrData d = rec.getData();
        setIf(d, "name", t.getName());
        setIf(d, "super_name", t.getSuperName());
        setIf(d, "owner", ownerName());
        setIf(d, "type_category", Integer.valueOf(t.getCategory()));
        setIf(d, "description", t.getLabel());
        List attrs = t.getAttrs();
        setIf(d, "attr_count", Integer.valueOf(attrs.size()));
        setIf(d, "start_pos", Integer.valueOf(attrs.size() - t.getOwnAttrs().size()));
        List names = new ArrayList(), types = new ArrayList(), lengths = new ArrayList(), reps = new ArrayList();
        for (int i = 0; i < attrs.size(); i++)
        {
            AttrDef a = (AttrDef)attrs.get(i);
            names.add(a.getName());
            types.add(Integer.valueOf(a.getDataType()));
            lengths.add(Integer.valueOf(a.getLength()));
            reps.add(Boolean.valueOf(a.isRepeating()));
        }
        setAllIf(d, "attr_name", names);
        setAllIf(d, "attr_type", types);
        setAllIf(d, "attr_length", lengths);
        setAllIf(d, "attr_repeating", reps);
        List sups = new ArrayList();
        for (TypeDef s = t; s != null; s = s.getSuper())
            sups.add(0, s.getName());
        setAllIf(d, "r_supertype", sups);
        m_objects.put(rec.getIdString(), rec);
        TypeDef infoType = getType("dmi_type_info");
        if (infoType != null)
        {
            ObjectRecord info = findFirst("dmi_type_info", "r_type_name", t.getName());
            if (info == null)
                info = new ObjectRecord(infoType, mintId(infoType));
            AttrData in = info.getData();
            setIf(in, "r_type_name", t.getName());
            setIf(in, "type_name", t.getName());
            setIf(in, "label_text", t.getLabel());
            setAllIf(in, "r_supertype", sups);
            m_objects.put(info.getIdString(), info);
            setIf(d, "info", info.getId());
        }
        TypeDef ddType = getType("dmi_dd_type_info");
        if (ddType != null)
        {
            ObjectRecord dd = findFirst("dmi_dd_type_info", "type_name", t.getName());
            if (dd == null)
                dd = new ObjectRecord(ddType, mintId(ddType));
            AttrData dt = dd.getData();
            setIf(dt, "type_name", t.getName());
            setIf(dt, "r_type_name", t.getName());
            setIf(dt, "label_text", t.getLabel());
            setIf(dt, "nls_key", "en");
            setIf(dt, "life_cycle", Integer.valueOf(0));
            setAllIf(dt, "r_supertype", sups);
            m_objects.put(dd.getIdString(), dd);
            // a type made at run time publishes its display: a display config (category named after the type) naming
            // its own attributes and those of its supertype's display config, in a scope config for the application
            // webtop that the type's data dictionary row names (read by DocbaseScopeConfigService)
            TypeDef dcType = getType("dm_display_config"), scType = getType("dm_scope_config");
            ObjectRecord sc = get(dd.getIdValue("scope_config"));
            if (!m_loading && dcType != null && scType != null && (sc != null || !t.getOwnAttrs().isEmpty()))
            {
                ObjectRecord sdd = t.getSuper() == null ? null : findFirst("dmi_dd_type_info", "type_name", t.getSuperName());
                ObjectRecord ssc = sdd == null ? null : get(sdd.getIdValue("scope_config"));
                ObjectRecord sdc = ssc == null ? null : get(ssc.getIdValue("display_config"));
                List shown = sdc == null ? new ArrayList() : new ArrayList(sdc.getStrings("attribute_name"));
                for (Iterator it = t.getOwnAttrs().iterator(); it.hasNext();)
                    shown.add(((AttrDef)it.next()).getName());
                ObjectRecord dc = sc == null ? new ObjectRecord(dcType, mintId(dcType)) : get(sc.getIdValue("display_config"));
                if (sc == null)
                    sc = new ObjectRecord(scType, mintId(scType));
                dc.getData().set("object_name", t.getName());
                dc.getData().setAll("attribute_name", shown);
                dc.getData().setAll("attribute_display_hint", Collections.nCopies(shown.size(), "0"));
                sc.getData().set("object_name", t.getName());
                sc.getData().setAll("scope_class", Collections.singletonList("application"));
                sc.getData().setAll("scope_value", Collections.singletonList("webtop"));
                sc.getData().setAll("display_config", Collections.singletonList(dc.getId()));
                dt.set("scope_config", sc.getId());
                setIf(dc.getData(), "i_has_folder", Boolean.TRUE);
                setIf(sc.getData(), "i_has_folder", Boolean.TRUE);
                m_objects.put(dc.getIdString(), dc);
                m_objects.put(sc.getIdString(), sc);
            }
        }
        TypeDef ddAttr = getType("dmi_dd_attr_info");
        if (ddAttr != null)
        {
            // the data dictionary of each attribute, inherited ones too; rows there stay, and lend their label; an
            // inherited attribute's row is a copy of the nearest supertype's (plain) row, so its settings still apply
            Set own = new HashSet();
            Map labels = new HashMap();
            Map plain = new HashMap();
            for (Iterator it = allOf("dmi_dd_attr_info").iterator(); it.hasNext();)
            {
                ObjectRecord r = (ObjectRecord)it.next();
                if (r.getString("type_name").equals(t.getName()))
                    own.add(r.getString("attr_name"));
                labels.putIfAbsent(r.getString("attr_name"), r.getString("label_text"));
                String p = r.getString("business_policy_id");
                if (p.length() == 0 || p.equals(DfId.DF_NULLID_STR))
                    plain.putIfAbsent(r.getString("type_name") + "." + r.getString("attr_name"), r);
            }
            for (int i = 0; i < attrs.size(); i++)
            {
                AttrDef a = (AttrDef)attrs.get(i);
                if (own.contains(a.getName()))
                    continue;
                ObjectRecord from = null;
                for (TypeDef s = t.getSuper(); s != null && from == null; s = s.getSuper())
                    from = (ObjectRecord)plain.get(s.getName() + "." + a.getName());
                if (from != null)
                {
                    ObjectRecord ai = from.copy();
                    ai.getData().set("r_object_id", mintId(ddAttr));
                    ai.getData().set("type_name", t.getName());
                    m_objects.put(ai.getIdString(), ai);
                    continue;
                }
                String label = (String)labels.get(a.getName());
                ObjectRecord ai = new ObjectRecord(ddAttr, mintId(ddAttr));
                AttrData ad = ai.getData();
                setIf(ad, "type_name", t.getName());
                setIf(ad, "attr_name", a.getName());
                setIf(ad, "label_text", label != null ? label : a.getLabel());
                setIf(ad, "nls_key", "en");
                setIf(ad, "state_name", " ");
                setIf(ad, "is_hidden", Integer.valueOf(0));
                m_objects.put(ai.getIdString(), ai);
            }
        }
        return rec;
    }

    private static void setIf(AttrData d, String attr, Object value)
    {
        if (d.has(attr))
            d.set(attr, value);
    }

    private static void setAllIf(AttrData d, String attr, List values)
    {
        if (d.has(attr) && d.getDef(attr).isRepeating())
            d.setAll(attr, values);
    }

    /* ---------------------------------------------------------------- objects */

    /** mints a new object id: type tag (2 hex), repository id (6 hex), serial (8 hex) */
    public synchronized IDfId mintId(TypeDef type)
    {
        String tag = Integer.toHexString(type.getTag() & 0xff);
        if (tag.length() < 2)
            tag = "0" + tag;
        String serial = Long.toHexString(++m_serial);
        while (serial.length() < 8)
            serial = "0" + serial;
        return new DfId(tag + getDocbaseIdHex() + serial);
    }

    /** a new object of a type (not stored until saved) */
    public synchronized ObjectRecord newRecord(String typeName) throws DfException
    {
        TypeDef t = getType(typeName);
        if (t == null)
            throw new DfException("DM_API_E_BADTYPE", "Type " + typeName + " does not exist in repository " + m_name);
        return new ObjectRecord(t, mintId(t));
    }

    public synchronized ObjectRecord get(String id)
    {
        return id == null ? null : (ObjectRecord)m_objects.get(id.toLowerCase());
    }

    public synchronized ObjectRecord get(IDfId id)
    {
        return id == null ? null : get(id.getId());
    }

    public synchronized boolean exists(String id)
    {
        return get(id) != null;
    }

    /** all stored objects (a snapshot) */
    public synchronized List all()
    {
        return new ArrayList(m_objects.values());
    }

    /** the objects of a type and its subtypes */
    public synchronized List allOf(String typeName)
    {
        return new ArrayList(ofType(typeName));
    }

    /** the objects of a type and its subtypes, kept until the next object is stored or removed */
    private List ofType(String typeName)
    {
        List out = (List)m_byType.get(typeName.toLowerCase());
        if (out != null)
            return out;
        out = new ArrayList();
        for (Iterator it = m_objects.values().iterator(); it.hasNext();)
        {
            ObjectRecord r = (ObjectRecord)it.next();
            if (r.getType().isTypeOf(typeName))
                out.add(r);
        }
        m_byType.put(typeName.toLowerCase(), out);
        return out;
    }

    /** the first object of a type whose (single or any repeating) attribute has the text value */
    public synchronized ObjectRecord findFirst(String typeName, String attr, String value)
    {
        for (Iterator it = ofType(typeName).iterator(); it.hasNext();)
        {
            ObjectRecord r = (ObjectRecord)it.next();
            if (!r.getData().has(attr))
                continue;
            List v = r.getData().values(attr);
            for (int i = 0; i < v.size(); i++)
                if (DfValue.asText(v.get(i)).equals(value))
                    return r;
        }
        return null;
    }

    /**
     * Stores a changed object. The object's i_vstamp must be the stored one (else another session changed it first);
     * it is raised by one.
     */
    public synchronized ObjectRecord store(ObjectRecord working) throws DfException
    {
        String id = working.getIdString();
        ObjectRecord old = get(id);
        AttrData d = working.getData();
        if (old != null && old.getInt("i_vstamp") != working.getInt("i_vstamp"))
            throw new DfException("DM_OBJ_MGR_E_VERSION_MISMATCH",
                "Version mismatch on save of " + id + ": the object was changed by another session (stored "
                + old.getInt("i_vstamp") + ", yours " + working.getInt("i_vstamp") + ")");
        checkUnique(working, old);
        // a user's login name is its user name unless one is given (as the server does)
        if (working.getType().isTypeOf("dm_user") && d.has("user_login_name") && working.getString("user_login_name").length() == 0)
            d.set("user_login_name", working.getString("user_name"));
        if (working.getType().isTypeOf("dm_group"))
            checkGroupUserName(working, old);
        d.set("i_vstamp", Integer.valueOf(working.getInt("i_vstamp") + (old == null ? 0 : 1)));
        ObjectRecord stored = working.copy();
        m_objects.put(id, stored);
        afterStore(stored, old);
        return stored;
    }

    /** names that must be unique: users, groups, types, formats, ACLs per domain, cabinets */
    private void checkUnique(ObjectRecord rec, ObjectRecord old) throws DfException
    {
        TypeDef t = rec.getType();
        String[][] keys = { { "dm_user", "user_name" }, { "dm_group", "group_name" }, { "dm_format", "name" },
                            { "dm_relation_type", "relation_name" } };
        for (int k = 0; k < keys.length; k++)
        {
            if (t.isTypeOf(keys[k][0]))
            {
                ObjectRecord other = findFirst(keys[k][0], keys[k][1], rec.getString(keys[k][1]));
                if (other != null && !other.getIdString().equals(rec.getIdString()))
                    throw new DfException("DM_OBJ_MGR_E_UNIQUE_NAME", keys[k][0] + " " + rec.getString(keys[k][1]) + " already exists");
            }
        }
        if (t.isTypeOf("dm_acl"))
        {
            for (Iterator it = allOf("dm_acl").iterator(); it.hasNext();)
            {
                ObjectRecord a = (ObjectRecord)it.next();
                if (!a.getIdString().equals(rec.getIdString()) && a.getString("object_name").equals(rec.getString("object_name"))
                    && a.getString("owner_name").equals(rec.getString("owner_name")))
                    throw new DfException("DM_OBJ_MGR_E_UNIQUE_NAME", "ACL " + rec.getString("owner_name") + "." + rec.getString("object_name") + " already exists");
            }
        }
        if (t.isTypeOf("dm_cabinet"))
        {
            for (Iterator it = allOf("dm_cabinet").iterator(); it.hasNext();)
            {
                ObjectRecord c = (ObjectRecord)it.next();
                if (!c.getIdString().equals(rec.getIdString()) && c.getString("object_name").equals(rec.getString("object_name")))
                    throw new DfException("DM_OBJ_MGR_E_UNIQUE_NAME", "Cabinet " + rec.getString("object_name") + " already exists");
            }
        }
    }

    /** keeps derived attributes in step: folder paths, link counts, group memberships */
    private void afterStore(ObjectRecord rec, ObjectRecord old)
    {
        TypeDef t = rec.getType();
        if (t.isTypeOf("dm_folder"))
            refreshFolderPaths(rec);
        if (t.isTypeOf("dm_sysobject"))
        {
            Set parents = new HashSet(rec.getStrings("i_folder_id"));
            if (old != null)
                parents.addAll(old.getStrings("i_folder_id"));
            parents.add(rec.getIdString());
            for (Iterator it = parents.iterator(); it.hasNext();)
                refreshLinkCount((String)it.next());
        }
        if (t.isTypeOf("dmr_containment"))
        {
            refreshLinkCount(rec.getString("parent_id"));
            if (old != null)
                refreshLinkCount(old.getString("parent_id"));
        }
        if (t.isTypeOf("dm_group"))
        {
            refreshGroupMembers();
            writeGroupUser(rec, old);
        }
        if (t.isTypeOf("dm_user") && !m_loading)
            refreshGroupMembers();
    }

    public synchronized void destroy(String id) throws DfException
    {
        ObjectRecord rec = get(id);
        if (rec == null)
            throw new DfException("DM_API_E_EXIST", "Object " + id + " does not exist");
        if (rec.getType().isTypeOf("dm_folder"))
        {
            for (Iterator it = m_objects.values().iterator(); it.hasNext();)
            {
                ObjectRecord r = (ObjectRecord)it.next();
                if (r.getData().has("i_folder_id") && r.getStrings("i_folder_id").contains(id))
                    throw new DfException("DM_FOLDER_E_DESTROY_NON_EMPTY", "Folder " + rec.getString("object_name") + " is not empty");
            }
        }
        m_objects.remove(id.toLowerCase());
        // its content objects go with it
        for (Iterator it = allOf("dmr_content").iterator(); it.hasNext();)
        {
            ObjectRecord c = (ObjectRecord)it.next();
            List parents = c.getStrings("parent_id");
            if (parents.contains(id))
            {
                parents.remove(id);
                if (parents.isEmpty())
                    m_objects.remove(c.getIdString());
                else
                    c.getData().setAll("parent_id", parents);
            }
        }
        if (rec.getType().isTypeOf("dm_sysobject"))
        {
            List parents = rec.getStrings("i_folder_id");
            for (int i = 0; i < parents.size(); i++)
                refreshLinkCount((String)parents.get(i));
        }
        if (rec.getType().isTypeOf("dmr_containment"))
            refreshLinkCount(rec.getString("parent_id"));
        if (rec.getType().isTypeOf("dm_group"))
        {
            refreshGroupMembers();
            ObjectRecord row = groupUser(rec.getString("group_name"));
            if (row != null)
                m_objects.remove(row.getIdString());
        }
    }

    /* ---------------------------------------------------------------- folders */

    /** the paths of a folder (r_folder_path) and, when changed, those of the folders below it */
    private void refreshFolderPaths(ObjectRecord folder)
    {
        List paths = computeFolderPaths(folder, new HashSet());
        List oldPaths = folder.getStrings("r_folder_path");
        if (folder.getData().has("r_folder_path"))
            folder.getData().setAll("r_folder_path", paths);
        if (!paths.equals(oldPaths))
        {
            String fid = folder.getIdString();
            for (Iterator it = new ArrayList(m_objects.values()).iterator(); it.hasNext();)
            {
                ObjectRecord r = (ObjectRecord)it.next();
                if (r != folder && r.getType().isTypeOf("dm_folder") && r.getStrings("i_folder_id").contains(fid))
                    refreshFolderPaths(r);
            }
        }
    }

    private List computeFolderPaths(ObjectRecord folder, Set seen)
    {
        List out = new ArrayList();
        if (!seen.add(folder.getIdString()))
            return out;
        String name = folder.getString("object_name");
        List parents = folder.getStrings("i_folder_id");
        if (folder.getType().isTypeOf("dm_cabinet") || parents.isEmpty())
        {
            out.add("/" + name);
            return out;
        }
        for (int i = 0; i < parents.size(); i++)
        {
            ObjectRecord p = get((String)parents.get(i));
            if (p == null)
                continue;
            List pp = p.getData().has("r_folder_path") && p.getStrings("r_folder_path").size() > 0
                ? p.getStrings("r_folder_path") : computeFolderPaths(p, seen);
            for (int j = 0; j < pp.size(); j++)
                out.add(pp.get(j) + "/" + name);
        }
        return out;
    }

    /** r_link_cnt: the objects linked to a folder, or the components (dmr_containment) of a virtual document */
    private void refreshLinkCount(String folderId)
    {
        ObjectRecord f = get(folderId);
        if (f == null || !f.getData().has("r_link_cnt"))
            return;
        int n = 0;
        for (Iterator it = m_objects.values().iterator(); it.hasNext();)
        {
            ObjectRecord r = (ObjectRecord)it.next();
            if (r.getData().has("i_folder_id") && r.getStrings("i_folder_id").contains(folderId) && r.getBoolean("i_has_folder"))
                n++;
            else if (r.getType().isTypeOf("dmr_containment") && r.getString("parent_id").equals(folderId))
                n++;
        }
        f.getData().set("r_link_cnt", Integer.valueOf(n));
    }

    /** the folder or cabinet at a path, or null */
    public synchronized ObjectRecord folderByPath(String path)
    {
        String p = normalizePath(path);
        if (p == null)
            return null;
        for (Iterator it = m_objects.values().iterator(); it.hasNext();)
        {
            ObjectRecord r = (ObjectRecord)it.next();
            if (r.getType().isTypeOf("dm_folder") && r.getStrings("r_folder_path").contains(p))
                return r;
        }
        return null;
    }

    /** the current version of the object at a path (a folder, or an object linked to the path's folder), or null */
    public synchronized ObjectRecord objectByPath(String path)
    {
        String p = normalizePath(path);
        if (p == null)
            return null;
        ObjectRecord f = folderByPath(p);
        if (f != null)
            return f;
        int slash = p.lastIndexOf('/');
        if (slash <= 0)
            return null;
        ObjectRecord parent = folderByPath(p.substring(0, slash));
        if (parent == null)
            return null;
        String name = p.substring(slash + 1);
        String pid = parent.getIdString();
        for (Iterator it = m_objects.values().iterator(); it.hasNext();)
        {
            ObjectRecord r = (ObjectRecord)it.next();
            if (r.getType().isTypeOf("dm_sysobject") && r.getBoolean("i_has_folder")
                && r.getString("object_name").equals(name) && r.getStrings("i_folder_id").contains(pid))
                return r;
        }
        return null;
    }

    public static String normalizePath(String path)
    {
        if (path == null)
            return null;
        String p = path.trim();
        if (p.length() == 0)
            return null;
        if (!p.startsWith("/"))
            p = "/" + p;
        while (p.length() > 1 && p.endsWith("/"))
            p = p.substring(0, p.length() - 1);
        return p;
    }

    /** the folder ids from the cabinet down to the folder itself, along its first path */
    public synchronized List folderChain(ObjectRecord folder)
    {
        List chain = new ArrayList();
        Set seen = new HashSet();
        ObjectRecord f = folder;
        while (f != null && seen.add(f.getIdString()))
        {
            chain.add(0, f.getId());
            List parents = f.getStrings("i_folder_id");
            f = parents.isEmpty() || f.getType().isTypeOf("dm_cabinet") ? null : get((String)parents.get(0));
        }
        return chain;
    }

    /** true if the object is linked to the folder (or, if descend, to a folder below it) */
    public synchronized boolean isInFolder(ObjectRecord r, String folderId, boolean descend)
    {
        if (!r.getData().has("i_folder_id"))
            return false;
        List parents = r.getStrings("i_folder_id");
        if (parents.contains(folderId))
            return true;
        if (!descend)
            return false;
        Set seen = new HashSet();
        List todo = new ArrayList(parents);
        while (!todo.isEmpty())
        {
            String id = (String)todo.remove(0);
            if (!seen.add(id))
                continue;
            ObjectRecord p = get(id);
            if (p == null)
                continue;
            List pp = p.getStrings("i_folder_id");
            if (pp.contains(folderId))
                return true;
            todo.addAll(pp);
        }
        return false;
    }

    /* ---------------------------------------------------------- users, groups */

    public synchronized ObjectRecord user(String name)
    {
        if (name == null)
            return null;
        // dm_dbo names the repository owner (the owner of the repository's own ACLs)
        if (name.equals("dm_dbo"))
            name = ownerName();
        ObjectRecord u = findFirst("dm_user", "user_name", name);
        if (u == null)
            u = findFirst("dm_user", "user_os_name", name);
        if (u == null)
            u = findFirst("dm_user", "user_login_name", name);
        return u;
    }

    public synchronized ObjectRecord group(String name)
    {
        return name == null ? null : findFirst("dm_group", "group_name", name.toLowerCase());
    }

    /** the dm_user row of a group (r_is_group true, user_name the group's name), or null */
    private ObjectRecord groupUser(String groupName)
    {
        ObjectRecord u = findFirst("dm_user", "user_name", groupName);
        return u != null && u.getBoolean("r_is_group") ? u : null;
    }

    /** a group's name must not be a user's (its dm_user row takes that name) */
    private void checkGroupUserName(ObjectRecord group, ObjectRecord old) throws DfException
    {
        String name = group.getString("group_name");
        ObjectRecord u = findFirst("dm_user", "user_name", name);
        if (u != null && !(u.getBoolean("r_is_group") && old != null && old.getString("group_name").equals(name)))
            throw new DfException("DM_OBJ_MGR_E_UNIQUE_NAME", "dm_user " + name + " already exists");
    }

    /**
     * Keeps the dm_user row of a group in step with it (as the server does): made with the group, renamed with it;
     * destroy removes it.
     */
    private void writeGroupUser(ObjectRecord group, ObjectRecord old)
    {
        TypeDef userType = getType("dm_user");
        if (userType == null || userType.getAttr("r_is_group") == null)
            return;
        ObjectRecord row = groupUser(old != null ? old.getString("group_name") : group.getString("group_name"));
        if (row == null)
            row = new ObjectRecord(userType, mintId(userType));
        else
            row.getData().set("i_vstamp", Integer.valueOf(row.getInt("i_vstamp") + 1));
        AttrData d = row.getData();
        d.set("user_name", group.getString("group_name"));
        setIf(d, "user_login_name", group.getString("group_name"));
        d.set("r_is_group", Boolean.TRUE);
        setIf(d, "user_address", group.getData().has("group_address") ? group.getString("group_address") : "");
        setIf(d, "description", group.getData().has("description") ? group.getString("description") : "");
        setIf(d, "home_docbase", m_name);
        setIf(d, "r_modify_date", new DfTime());
        m_objects.put(row.getIdString(), row);
    }

    public String ownerName()
    {
        return RepositorySettings.get().getRepositoryProperty(m_name, "owner", "dmadmin");
    }

    /** recomputes i_all_users_names and i_supergroups_names of all groups */
    private void refreshGroupMembers()
    {
        List groups = allOf("dm_group");
        for (int i = 0; i < groups.size(); i++)
        {
            ObjectRecord g = (ObjectRecord)groups.get(i);
            Set users = new LinkedHashSet();
            collectUsers(g, users, new HashSet());
            if (g.getData().has("i_all_users_names"))
                g.getData().setAll("i_all_users_names", new ArrayList(users));
            if (g.getData().has("i_supergroups_names"))
            {
                Set sup = new LinkedHashSet();
                collectSupergroups(g.getString("group_name"), sup, groups);
                g.getData().setAll("i_supergroups_names", new ArrayList(sup));
            }
        }
    }

    private void collectUsers(ObjectRecord g, Set users, Set seen)
    {
        if (!seen.add(g.getIdString()))
            return;
        users.addAll(g.getStrings("users_names"));
        List sub = g.getStrings("groups_names");
        for (int i = 0; i < sub.size(); i++)
        {
            ObjectRecord sg = group((String)sub.get(i));
            if (sg != null)
                collectUsers(sg, users, seen);
        }
    }

    private void collectSupergroups(String name, Set out, List groups)
    {
        for (int i = 0; i < groups.size(); i++)
        {
            ObjectRecord g = (ObjectRecord)groups.get(i);
            if (g.getStrings("groups_names").contains(name) && out.add(g.getString("group_name")))
                collectSupergroups(g.getString("group_name"), out, groups);
        }
    }

    /** the names of the groups the user belongs to, directly or through other groups */
    public synchronized Set groupsOf(String userName)
    {
        Set out = new HashSet();
        for (Iterator it = allOf("dm_group").iterator(); it.hasNext();)
        {
            ObjectRecord g = (ObjectRecord)it.next();
            if (g.getStrings("i_all_users_names").contains(userName) || g.getStrings("users_names").contains(userName))
                out.add(g.getString("group_name"));
        }
        return out;
    }

    public synchronized boolean isSuperUser(String userName)
    {
        ObjectRecord u = user(userName);
        return u != null && u.getInt("user_privileges") >= PRIV_SUPERUSER;
    }

    /* ------------------------------------------------------------ logins */

    /**
     * Checks a user's password (or a login ticket issued by this repository). The password is the one the
     * settings name for the user, else the user's user_password attribute.
     * @return the user's user_name
     */
    public synchronized String authenticate(String userName, String password) throws DfException
    {
        ObjectRecord u = user(userName);
        if (u == null)
            throw new DfException("DM_SESSION_E_AUTHENTICATION", "Authentication failed for user " + userName
                + " with repository " + m_name + ": no such user");
        String name = u.getString("user_name");
        if (u.getInt("user_state") == 1)
            throw new DfException("DM_SESSION_E_AUTHENTICATION", "Authentication failed for user " + userName
                + " with repository " + m_name + ": the user is inactive");
        if (password != null && password.startsWith("DM_TICKET="))
        {
            String[] t = (String[])m_tickets.get(password);
            if (t != null && t[0].equals(name) && Long.parseLong(t[1]) > System.currentTimeMillis())
            {
                if ("1".equals(t[2]))
                    m_tickets.remove(password);
                return name;
            }
            throw new DfException("DM_SESSION_E_AUTHENTICATION", "Authentication failed for user " + userName
                + " with repository " + m_name + ": the login ticket is not valid");
        }
        String expected = (String)m_passwords.get(name);
        if (expected == null)
            expected = RepositorySettings.get().getPassword(m_name, name);
        if (expected == null && !name.equals(userName))
            expected = RepositorySettings.get().getPassword(m_name, userName);
        if (expected == null && u.getData().has("user_password"))
        {
            String stored = u.getString("user_password");
            expected = stored.length() > 0 ? stored : null;
        }
        if (expected == null || password == null || !expected.equals(password))
            throw new DfException("DM_SESSION_E_AUTHENTICATION", "Authentication failed for user " + userName
                + " with repository " + m_name);
        return name;
    }

    /** sets a user's password (it takes the place of the one in the settings) */
    public synchronized void setPassword(String userName, String password)
    {
        m_passwords.put(userName, password);
    }

    /** issues a login ticket for a user, good for the given minutes */
    public synchronized String issueTicket(String userName, int minutes, boolean singleUse)
    {
        byte[] b = new byte[18];
        m_random.nextBytes(b);
        String ticket = "DM_TICKET=" + java.util.Base64.getEncoder().encodeToString(b);
        long expiry = System.currentTimeMillis() + Math.max(minutes, 1) * 60000L;
        m_tickets.put(ticket, new String[] { userName, Long.toString(expiry), singleUse ? "1" : "0" });
        return ticket;
    }

    /* ------------------------------------------------------------ permits */

    /** the ACL object named by an object's acl_domain and acl_name, or null */
    public synchronized ObjectRecord aclOf(ObjectRecord rec)
    {
        if (!rec.getData().has("acl_name"))
            return null;
        return acl(rec.getString("acl_domain"), rec.getString("acl_name"));
    }

    public synchronized ObjectRecord acl(String domain, String name)
    {
        if (name == null || name.length() == 0)
            return null;
        for (Iterator it = allOf("dm_acl").iterator(); it.hasNext();)
        {
            ObjectRecord a = (ObjectRecord)it.next();
            if (a.getString("object_name").equals(name) && (domain == null || domain.length() == 0
                || a.getString("owner_name").equals(domain)))
                return a;
        }
        return null;
    }

    /**
     * The basic permit (1 none .. 7 delete) a user has on an object. Superusers have delete. Objects that are no
     * sysobjects and sysobjects without an ACL give the owner and everyone delete. Otherwise the highest of the
     * ACL's access entries for dm_world, dm_owner (if the user owns the object), the user and the user's groups,
     * capped by the lowest access restriction that names the user or one of the groups.
     */
    public synchronized int permit(ObjectRecord rec, String userName)
    {
        if (isSuperUser(userName))
            return PERMIT_DELETE;
        if (!rec.getType().isTypeOf("dm_sysobject"))
            return PERMIT_DELETE;
        ObjectRecord acl = aclOf(rec);
        if (acl == null)
            return PERMIT_DELETE;
        boolean owner = rec.getString("owner_name").equals(userName);
        Set groups = groupsOf(userName);
        if (groups.contains(rec.getString("owner_name")))
            owner = true;
        List names = acl.getStrings("r_accessor_name");
        List permits = acl.getData().values("r_accessor_permit");
        List types = acl.getData().has("r_permit_type") ? acl.getData().values("r_permit_type") : Collections.EMPTY_LIST;
        int best = PERMIT_NONE;
        int cap = PERMIT_DELETE;
        for (int i = 0; i < names.size(); i++)
        {
            String n = (String)names.get(i);
            boolean applies = n.equals("dm_world") || n.equals(userName) || groups.contains(n) || (owner && n.equals("dm_owner"));
            if (!applies)
                continue;
            int p = i < permits.size() ? ((Integer)DfValue.convert(permits.get(i), IDfValue.DF_INTEGER)).intValue() : PERMIT_NONE;
            int type = i < types.size() ? ((Integer)DfValue.convert(types.get(i), IDfValue.DF_INTEGER)).intValue() : 0;
            if (type == 0)
                best = Math.max(best, p);
            else if (type == 3 && !n.equals("dm_owner"))
                cap = Math.min(cap, Math.max(p - 1, PERMIT_NONE));
        }
        if (owner)
            best = Math.max(best, PERMIT_BROWSE);
        return Math.max(PERMIT_NONE, Math.min(best, cap));
    }

    /** the extended permit bits a user has on an object (or-ed over the entries that apply) */
    public synchronized int xpermit(ObjectRecord rec, String userName)
    {
        int all = 0x1F0000;
        if (isSuperUser(userName) || !rec.getType().isTypeOf("dm_sysobject"))
            return all;
        ObjectRecord acl = aclOf(rec);
        if (acl == null)
            return all;
        boolean owner = rec.getString("owner_name").equals(userName);
        Set groups = groupsOf(userName);
        List names = acl.getStrings("r_accessor_name");
        List xp = acl.getData().values("r_accessor_xpermit");
        int bits = 0;
        for (int i = 0; i < names.size(); i++)
        {
            String n = (String)names.get(i);
            if (n.equals("dm_world") || n.equals(userName) || groups.contains(n) || (owner && n.equals("dm_owner")))
                bits |= i < xp.size() ? ((Integer)DfValue.convert(xp.get(i), IDfValue.DF_INTEGER)).intValue() : 0;
        }
        if (owner)
            bits |= 0x20000 | 0x40000;
        return bits;
    }

    /* ------------------------------------------------------------ content */

    /** the folder of the content files */
    public File getContentDir()
    {
        return m_contentDir;
    }

    /** writes content to a new file in the content folder */
    public synchronized File writeContent(InputStream in) throws DfException
    {
        File f = new File(m_contentDir, "c" + Long.toHexString(++m_serial) + ".bin");
        OutputStream out = null;
        try
        {
            out = new FileOutputStream(f);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
        }
        catch (IOException e)
        {
            throw new DfException("DM_CONTENT_E_WRITE", "Cannot write content: " + e.getMessage());
        }
        finally
        {
            try { if (out != null) out.close(); } catch (IOException e) { }
            try { in.close(); } catch (IOException e) { }
        }
        f.deleteOnExit();
        return f;
    }

    /** the content objects (dmr_content) of an object, primary first then renditions */
    public synchronized List contentsOf(String objectId)
    {
        List out = new ArrayList();
        for (Iterator it = allOf("dmr_content").iterator(); it.hasNext();)
        {
            ObjectRecord c = (ObjectRecord)it.next();
            if (c.getStrings("parent_id").contains(objectId))
                out.add(c);
        }
        Collections.sort(out, new java.util.Comparator() {
            public int compare(Object a, Object b)
            {
                ObjectRecord x = (ObjectRecord)a, y = (ObjectRecord)b;
                int r = x.getInt("rendition") - y.getInt("rendition");
                return r != 0 ? r : x.getInt("page") - y.getInt("page");
            }
        });
        return out;
    }

    /** the content object of an object for a format (null: the primary format) and page, or null */
    public synchronized ObjectRecord content(String objectId, String format, int page)
    {
        List cs = contentsOf(objectId);
        for (int i = 0; i < cs.size(); i++)
        {
            ObjectRecord c = (ObjectRecord)cs.get(i);
            if (c.getInt("page") != page)
                continue;
            if (format == null || format.length() == 0 ? c.getInt("rendition") == 0 : c.getString("full_format").equals(format))
                return c;
        }
        return null;
    }

    /**
     * Records content for an object: replaces the content object of the same format and page or makes a new one.
     * @return the content object
     */
    public synchronized ObjectRecord putContent(String objectId, String format, int page, File file, boolean rendition)
        throws DfException
    {
        ObjectRecord c = content(objectId, format, page);
        if (c != null && c.getStrings("parent_id").size() > 1)
        {
            // shared with another version: that one keeps the old content
            List parents = c.getStrings("parent_id");
            parents.remove(objectId);
            c.getData().setAll("parent_id", parents);
            c = null;
        }
        if (c == null)
        {
            c = newRecord("dmr_content");
            c.getData().append("parent_id", new DfId(objectId));
        }
        AttrData d = c.getData();
        d.set("full_format", format == null ? "" : format);
        d.set("page", Integer.valueOf(page));
        d.set("rendition", Integer.valueOf(rendition ? 1 : 0));
        d.set("content_size", Integer.valueOf((int)file.length()));
        if (d.has("full_content_size"))
            d.set("full_content_size", Double.valueOf(file.length()));
        d.set("set_file", file.getAbsolutePath());
        d.set("set_time", new DfTime());
        if (d.has("storage_id"))
        {
            // the store the object names (a_storage_type), else the first one
            ObjectRecord o = get(objectId);
            ObjectRecord store = o == null || !o.getData().has("a_storage_type") ? null
                : findFirst("dm_store", "name", o.getString("a_storage_type"));
            if (store == null)
            {
                List stores = allOf("dm_store");
                store = stores.isEmpty() ? null : (ObjectRecord)stores.get(0);
            }
            if (store != null)
                d.set("storage_id", store.getId());
        }
        m_objects.put(c.getIdString(), c);
        return c;
    }

    /** the content objects of one version are shared with a new version */
    public synchronized void shareContents(String fromId, String toId)
    {
        List cs = contentsOf(fromId);
        for (int i = 0; i < cs.size(); i++)
            ((ObjectRecord)cs.get(i)).getData().append("parent_id", new DfId(toId));
    }

    public synchronized void removeContent(String objectId, ObjectRecord content)
    {
        List parents = content.getStrings("parent_id");
        parents.remove(objectId);
        if (parents.isEmpty())
            m_objects.remove(content.getIdString());
        else
            content.getData().setAll("parent_id", parents);
    }

    /* ------------------------------------------------------------ transactions */

    /** a copy of all objects, to go back to on abort */
    public synchronized Map snapshot()
    {
        LinkedHashMap copy = new LinkedHashMap();
        for (Iterator it = m_objects.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry)it.next();
            copy.put(e.getKey(), ((ObjectRecord)e.getValue()).copy());
        }
        return copy;
    }

    /** goes back to a snapshot (changes made since, by any session, are undone) */
    public synchronized void restore(Map snapshot)
    {
        m_objects.clear();
        m_objects.putAll(snapshot);
    }

    /* ------------------------------------------------------------ loading */

    void setLoading(boolean loading)
    {
        m_loading = loading;
    }

    /** puts an object into the store as it is (used while loading) */
    synchronized void put(ObjectRecord rec)
    {
        m_objects.put(rec.getIdString(), rec);
    }

    /** while loading: the folder paths of the folders loaded so far */
    synchronized void finishLoadingPaths()
    {
        for (Iterator it = allOf("dm_folder").iterator(); it.hasNext();)
            refreshFolderPaths((ObjectRecord)it.next());
    }

    /** after loading: dm_type objects, folder paths, link counts, group members */
    synchronized void finishLoading() throws DfException
    {
        List types = getTypes();
        if (getType("dm_type") != null)
            for (int i = 0; i < types.size(); i++)
                writeTypeObject((TypeDef)types.get(i));
        for (Iterator it = allOf("dm_folder").iterator(); it.hasNext();)
            refreshFolderPaths((ObjectRecord)it.next());
        for (Iterator it = allOf("dm_folder").iterator(); it.hasNext();)
            refreshLinkCount(((ObjectRecord)it.next()).getIdString());
        refreshGroupMembers();
        for (Iterator it = allOf("dm_group").iterator(); it.hasNext();)
        {
            ObjectRecord g = (ObjectRecord)it.next();
            if (groupUser(g.getString("group_name")) == null)
                writeGroupUser(g, null);
        }
        m_loading = false;
    }

    public String toString()
    {
        return "repository " + m_name;
    }
}

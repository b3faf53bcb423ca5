// Stand-in for the preset service library: keeps preset packages as repository objects and finds them again.
package com.seldevia.services.preset;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.preset.definition.ConfigTargetDefinition;
import com.seldevia.services.preset.definition.PresetPackageDefinition;
import com.seldevia.services.preset.definition.ScopeDefinition;
import com.seldevia.services.preset.instance.ItemData;
import com.seldevia.services.preset.instance.PresetItem;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.preset.instance.Scope;
import com.seldevia.services.preset.instance.ScopeSet;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A preset package is saved as one object of type dmc_preset_package in the preset repository of the context:
 * object_name and title hold name and description, the repeating attributes item_keys, item_targets, item_ops
 * and item_data one entry per item data, scope_names, scope_values and scope_descriptors one entry per scope.
 * The definitions of preset packages (the configuration elements their items change) are read from
 * preset_definitions.xml beside this class; scopes not defined there are known by name only.
 * The service works in the preset repository as the user of the context when its session manager has no
 * identity there (outside a request).
 */
public class PresetService extends AbstractService
{
    static final String TYPE = "dmc_preset_package";
    static final String INFO_TYPE = "dmc_preset_info";
    private static final char SEP = '\u0001';
    private static final char PAIR = '\u0002';
    private static final char ITEM = '\u0003';

    private PresetContext m_context;

    public PresetService()
    {
    }

    public void setContext(PresetContext context) throws PresetServiceException
    {
        if (context == null)
            throw new PresetServiceException("No preset context");
        m_context = context;
    }

    PresetContext getContext()
    {
        return m_context;
    }

    // ------------------------------------------------------------------ definitions

    private static Map<String, PresetPackageDefinition> s_definitions;

    public PresetPackageDefinition getPresetPackageDefinition(String name)
    {
        return definition(name);
    }

    /**
     * The target definition of a package definition; null when it is not defined.
     */
    public static ConfigTargetDefinition findConfigTargetDefinition(String packageDefinitionName, String targetId)
    {
        PresetPackageDefinition def = definition(packageDefinitionName);
        return (def == null) ? null : def.getConfigTargetDefinition(targetId);
    }

    private static synchronized PresetPackageDefinition definition(String name)
    {
        if (s_definitions == null)
        {
            Map<String, PresetPackageDefinition> definitions = new HashMap<String, PresetPackageDefinition>();
            try (InputStream in = PresetService.class.getResourceAsStream("preset_definitions.xml"))
            {
                NodeList packages = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("preset_package_definition");
                for (int i = 0; i < packages.getLength(); i++)
                {
                    Element p = (Element) packages.item(i);
                    PresetPackageDefinition def = new PresetPackageDefinition(p.getAttribute("name"));
                    NodeList targets = p.getElementsByTagName("config_target");
                    for (int t = 0; t < targets.getLength(); t++)
                    {
                        Element e = (Element) targets.item(t);
                        def.addConfigTargetDefinition(new ConfigTargetDefinition(e.getAttribute("id"), e.getAttribute("name"),
                            e.getAttribute("input_source"), e.getAttribute("path")));
                    }
                    definitions.put(def.getName(), def);
                }
            }
            catch (Exception e)
            {
                throw new IllegalStateException("The preset definitions can't be read", e);
            }
            s_definitions = definitions;
        }
        return s_definitions.get(name);
    }

    public ScopeDefinition getScopeDefinition(String packageDefinitionName, String scopeName)
    {
        PresetPackageDefinition def = getPresetPackageDefinition(packageDefinitionName);
        ScopeDefinition scope = (def == null) ? null : def.getScopeDefinition(scopeName);
        return (scope != null || scopeName == null) ? scope : new ScopeDefinition(scopeName);
    }

    // ------------------------------------------------------------------ new objects

    public PresetPackage newPresetPackage() throws PresetServiceException
    {
        return new PresetPackage();
    }

    public PresetPackage newPresetPackageFromTemplate(PresetPackage template) throws PresetServiceException
    {
        PresetPackage pp = new PresetPackage();
        if (template == null)
            return pp;
        pp.setDescription(template.getDescription());
        for (PresetItem item : template.getItems())
        {
            for (ItemData data : item.getItemData())
                pp.setConfigData(item.getPackageDefinitionName(), item.getItemDefinitionId(), data.getBindingId(),
                                 data.getConfigTargetIds(), data.getModifyOperation(), data.getConfigData());
        }
        ScopeSet scopes = template.getConfigScope();
        if (scopes != null)
        {
            ScopeSet copy = new ScopeSet();
            for (Scope scope : scopes.getScopes())
            {
                Scope scopeCopy = new Scope(scope.getScopeDefinition());
                scopeCopy.addAll(scope.getValues());
                scopeCopy.getValueDescriptor().putAll(scope.getValueDescriptor());
                copy.add(scopeCopy);
            }
            pp.setConfigScope(copy);
        }
        return pp;
    }

    public Scope newScope(ScopeDefinition definition)
    {
        return new Scope(definition);
    }

    public ScopeSet newScopeSet()
    {
        return new ScopeSet();
    }

    public PresetEventNotificationService newPresetEventNotificationService()
    {
        return new PresetEventNotificationService();
    }

    public PresetSyncService newPresetSyncService()
    {
        return new PresetSyncService(this);
    }

    // ------------------------------------------------------------------ repository

    private String repository() throws PresetServiceException
    {
        if (m_context == null)
            throw new PresetServiceException("The preset service has no context");
        String repo = m_context.getPresetRepository();
        if (repo == null || repo.length() == 0)
            repo = getDocbase();
        if (repo == null || repo.length() == 0)
            throw new PresetServiceException("No preset repository is set");
        return repo;
    }

    private IDfSession presetSession() throws PresetServiceException
    {
        try
        {
            String repo = repository();
            IDfSessionManager manager = getSessionManager();
            if (manager == null || !manager.hasIdentity(repo))
            {
                manager = DfClient.getLocalClient().newSessionManager();
                DfLoginInfo login = new DfLoginInfo(m_context.getPresetRepositoryUserName(), m_context.getPresetRepositoryUserPassword());
                login.setDomain(m_context.getPresetRepositoryUserDomain());
                manager.setIdentity(repo, login);
                setSessionManager(manager);
            }
            return session(repo);
        }
        catch (DfException e)
        {
            throw new PresetServiceException(e.getMessage(), e);
        }
    }

    private IDfSysObject findObject(IDfSession session, String name) throws DfException
    {
        return (IDfSysObject) Dql.first(session, TYPE + " where object_name = ?", name);
    }

    private IDfSysObject findObject(IDfSession session, PresetPackage pp) throws DfException
    {
        if (pp.getObjectId() != null && !pp.getObjectId().isNull())
        {
            IDfSysObject o = (IDfSysObject) Dql.first(session, TYPE + " where r_object_id = ?", pp.getObjectId());
            if (o != null)
                return o;
        }
        return (pp.getName() == null) ? null : findObject(session, pp.getName());
    }

    static PresetPackage read(IDfSysObject o) throws DfException, PresetServiceException
    {
        PresetPackage pp = new PresetPackage();
        pp.setObjectId(o.getObjectId());
        pp.setName(o.getObjectName());
        pp.setDescription(o.getTitle());
        String auth = o.getString("last_auth_repository");
        pp.setLastAuthenticationRepository((auth == null || auth.length() == 0) ? null : auth);
        int n = o.getValueCount("item_keys");
        for (int i = 0; i < n; i++)
        {
            String[] key = split(o.getRepeatingString("item_keys", i), SEP);
            if (key.length < 3)
                continue;
            String targets = o.getRepeatingString("item_targets", i);
            List<String> targetIds = (targets == null || targets.length() == 0)
                                     ? new ArrayList<String>() : Arrays.asList(split(targets, SEP));
            // item data saved without config data (null, written as "") comes back as null
            String data = o.getRepeatingString("item_data", i);
            pp.setConfigData(key[0], key[1], key[2], targetIds, o.getRepeatingInt("item_ops", i),
                             (data == null || data.length() == 0) ? null : data);
        }
        int scopes = o.getValueCount("scope_names");
        if (scopes > 0)
        {
            ScopeSet set = new ScopeSet();
            for (int i = 0; i < scopes; i++)
            {
                Scope scope = new Scope(new ScopeDefinition(o.getRepeatingString("scope_names", i)));
                String values = o.getRepeatingString("scope_values", i);
                if (values != null && values.length() > 0)
                    scope.addAll(Arrays.asList(split(values, SEP)));
                String desc = o.getRepeatingString("scope_descriptors", i);
                if (desc != null && desc.length() > 0)
                {
                    for (String pair : split(desc, SEP))
                    {
                        int p = pair.indexOf(PAIR);
                        if (p > 0)
                        {
                            String items = pair.substring(p + 1);
                            scope.getValueDescriptor().put(pair.substring(0, p), items.length() == 0 ? new ArrayList<String>()
                                : new ArrayList<String>(Arrays.asList(split(items, ITEM))));
                        }
                    }
                }
                set.add(scope);
            }
            pp.setConfigScope(set);
        }
        return pp;
    }

    private void write(IDfSysObject o, PresetPackage pp) throws DfException
    {
        o.setObjectName(pp.getName());
        o.setTitle(pp.getDescription() == null ? "" : pp.getDescription());
        o.setString("last_auth_repository", pp.getLastAuthenticationRepository() == null ? "" : pp.getLastAuthenticationRepository());
        o.setString("last_modifier_repository", repositoryOrEmpty());
        o.removeAll("item_keys");
        o.removeAll("item_targets");
        o.removeAll("item_ops");
        o.removeAll("item_data");
        for (PresetItem item : pp.getItems())
        {
            for (ItemData data : item.getItemData())
            {
                o.appendString("item_keys", item.getPackageDefinitionName() + SEP + item.getItemDefinitionId() + SEP + data.getBindingId());
                o.appendString("item_targets", join(data.getConfigTargetIds(), SEP));
                o.appendInt("item_ops", data.getModifyOperation());
                o.appendString("item_data", data.getConfigData() == null ? "" : data.getConfigData());
            }
        }
        o.removeAll("scope_names");
        o.removeAll("scope_values");
        o.removeAll("scope_descriptors");
        if (pp.getConfigScope() != null)
        {
            for (Scope scope : pp.getConfigScope().getScopes())
            {
                ScopeDefinition def = scope.getScopeDefinition();
                o.appendString("scope_names", def == null ? "" : def.getName());
                o.appendString("scope_values", join(scope.getValues(), SEP));
                List<String> pairs = new ArrayList<String>();
                for (Map.Entry<String, List<String>> e : scope.getValueDescriptor().entrySet())
                    pairs.add(e.getKey() + PAIR + join(e.getValue(), ITEM));
                o.appendString("scope_descriptors", join(pairs, SEP));
            }
        }
    }

    private String repositoryOrEmpty()
    {
        try
        {
            return repository();
        }
        catch (PresetServiceException e)
        {
            return "";
        }
    }

    static String join(List<String> values, char sep)
    {
        StringBuilder b = new StringBuilder();
        if (values != null)
        {
            boolean first = true;
            for (String v : values)
            {
                if (!first)
                    b.append(sep);
                b.append(v);
                first = false;
            }
        }
        return b.toString();
    }

    static String[] split(String text, char sep)
    {
        List<String> out = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i <= text.length(); i++)
        {
            if (i == text.length() || text.charAt(i) == sep)
            {
                out.add(text.substring(start, i));
                start = i + 1;
            }
        }
        return out.toArray(new String[out.size()]);
    }

    // ------------------------------------------------------------------ packages

    public PresetPackage getPresetPackageByName(String name) throws PresetServiceException
    {
        IDfSession session = presetSession();
        try
        {
            IDfSysObject o = findObject(session, name);
            return (o == null) ? null : read(o);
        }
        catch (DfException e)
        {
            throw new PresetServiceException(e.getMessage(), e);
        }
        finally
        {
            release(session);
        }
    }

    public PresetPackage getPresetPackageById(IDfId id) throws PresetServiceException
    {
        IDfSession session = presetSession();
        try
        {
            IDfSysObject o = (IDfSysObject) Dql.first(session, TYPE + " where r_object_id = ?", id);
            if (o == null)
                throw new PresetServiceException("No preset package " + id);
            return read(o);
        }
        catch (DfException e)
        {
            throw new PresetServiceException(e.getMessage(), e);
        }
        finally
        {
            release(session);
        }
    }

    public PresetPackage[] getAllPresetPackages() throws PresetServiceException
    {
        IDfSession session = presetSession();
        try
        {
            // the packages of the context: those in its preset folder, where savePresetPackage puts them (a
            // TaskSpace application's, /System/Applications/<application>/Presets, apart from the others)
            String path = m_context.getPresetRepositoryPath();
            boolean inFolder = path != null && path.length() > 0 && session.getFolderByPath(path) != null;
            List<PresetPackage> out = new ArrayList<PresetPackage>();
            for (IDfPersistentObject o : inFolder ? Dql.objects(session, "select r_object_id from " + TYPE + " where folder(?) order by object_name", path)
                : Dql.objects(session, "select r_object_id from " + TYPE + " order by object_name"))
                out.add(read((IDfSysObject) o));
            return out.toArray(new PresetPackage[out.size()]);
        }
        catch (DfException e)
        {
            throw new PresetServiceException(e.getMessage(), e);
        }
        finally
        {
            release(session);
        }
    }

    public PresetPackageCollection getPresetPackageCollection(QueryConfigurator configurator) throws PresetServiceException
    {
        IDfSession session = presetSession();
        try
        {
            List<IDfId> ids = Dql.ids(session, "select r_object_id from " + TYPE + " order by object_name");
            List<PresetPackageCollectionItem> items = new ArrayList<PresetPackageCollectionItem>();
            for (IDfId id : ids)
                items.add(new PresetPackageCollectionItem((IDfSysObject) session.getObject(id)));
            return new PresetPackageCollection(items);
        }
        catch (DfException e)
        {
            throw new PresetServiceException(e.getMessage(), e);
        }
        finally
        {
            release(session);
        }
    }

    /**
     * Saves the package (a new object when it was never saved) and tells the listeners.
     * @param notify whether the listeners are told
     */
    public void savePresetPackage(PresetPackage pp, boolean notify) throws PresetServiceException
    {
        if (pp.getName() == null || pp.getName().length() == 0)
            throw new PresetServiceException("A preset package needs a name");
        IDfSession session = presetSession();
        try
        {
            IDfSysObject o = findObject(session, pp);
            PresetPackage old = (o == null) ? null : read(o);
            if (o == null)
            {
                IDfSysObject other = findObject(session, pp.getName());
                if (other != null)
                    throw new PresetServiceException("A preset package named " + pp.getName() + " already exists");
                o = (IDfSysObject) session.newObject(TYPE);
                String path = m_context.getPresetRepositoryPath();
                if (path != null && path.length() > 0)
                {
                    IDfFolder folder = session.getFolderByPath(path);
                    if (folder != null)
                        o.link(path);
                }
                String acl = m_context.getPresetPackageACLName();
                if (acl != null && acl.length() > 0)
                {
                    o.setACLName(acl);
                    String domain = m_context.getPresetPackageACLDomain();
                    if (domain != null && domain.length() > 0)
                        o.setACLDomain(domain);
                }
            }
            else
            {
                String owner = o.getString("lock_owner");
                if (owner != null && owner.length() > 0 && !owner.equals(session.getLoginUserName()))
                    throw new PresetServiceException("The preset package " + pp.getName() + " is locked by " + owner);
            }
            write(o, pp);
            o.save();
            pp.setObjectId(o.getObjectId());
            if (notify)
                PresetEventNotificationService.fire(new PresetEvent[] {new PresetEvent(old, read(o))});
        }
        catch (DfException e)
        {
            throw new PresetServiceException(e.getMessage(), e);
        }
        finally
        {
            release(session);
        }
    }

    public void destroyPresetPackageByName(String name) throws PresetServiceException
    {
        IDfSession session = presetSession();
        try
        {
            IDfSysObject o = findObject(session, name);
            if (o == null)
                throw new PresetServiceException("No preset package named " + name);
            PresetPackage old = read(o);
            o.destroy();
            PresetEventNotificationService.fire(new PresetEvent[] {new PresetEvent(old, null)});
        }
        catch (DfException e)
        {
            throw new PresetServiceException(e.getMessage(), e);
        }
        finally
        {
            release(session);
        }
    }

    public int getPresetPackageVStamp(PresetPackage pp) throws PresetServiceException
    {
        IDfSession session = presetSession();
        try
        {
            IDfSysObject o = findObject(session, pp);
            return (o == null) ? -1 : o.getVStamp();
        }
        catch (DfException e)
        {
            throw new PresetServiceException(e.getMessage(), e);
        }
        finally
        {
            release(session);
        }
    }

    /**
     * Marks the saved package as being edited by the current user; false when another user holds it.
     */
    public boolean lockPresetPackage(PresetPackage pp) throws PresetServiceException
    {
        IDfSession session = presetSession();
        try
        {
            IDfSysObject o = findObject(session, pp);
            if (o == null)
                return true;
            String owner = o.getString("lock_owner");
            String me = session.getLoginUserName();
            if (owner != null && owner.length() > 0 && !owner.equals(me))
                return false;
            if (!me.equals(owner))
            {
                o.setString("lock_owner", me);
                o.save();
            }
            return true;
        }
        catch (DfException e)
        {
            throw new PresetServiceException(e.getMessage(), e);
        }
        finally
        {
            release(session);
        }
    }

    public void unlockPresetPackage(PresetPackage pp) throws PresetServiceException
    {
        IDfSession session = presetSession();
        try
        {
            IDfSysObject o = findObject(session, pp);
            if (o != null && session.getLoginUserName().equals(o.getString("lock_owner")))
            {
                o.setString("lock_owner", "");
                o.save();
            }
        }
        catch (DfException e)
        {
            throw new PresetServiceException(e.getMessage(), e);
        }
        finally
        {
            release(session);
        }
    }

    /**
     * Records, for each folder of the package's location scopes, that the package applies there
     * (one dmc_preset_info object per folder).
     */
    public void updatePresetPackageLocationScope(PresetPackage pp) throws DfException, PresetServiceException
    {
        IDfSession session = presetSession();
        try
        {
            for (IDfPersistentObject info : Dql.objects(session, "select r_object_id from " + INFO_TYPE + " where preset_package_name = ?", pp.getName()))
                info.destroy();
            if (pp.getConfigScope() == null)
                return;
            for (Scope scope : pp.getConfigScope().getScopes())
            {
                ScopeDefinition def = scope.getScopeDefinition();
                if (def == null || !"location".equalsIgnoreCase(def.getName()))
                    continue;
                for (String location : scope.getValues())
                {
                    IDfPersistentObject info = session.newObject(INFO_TYPE);
                    info.setString("preset_package_name", pp.getName());
                    info.setString("preset_location", location);
                    info.save();
                }
            }
        }
        finally
        {
            release(session);
        }
    }

    /**
     * Removes the location records of packages that no longer exist.
     */
    public void updatePresetInfoForDeletedPackages() throws PresetServiceException
    {
        IDfSession session = presetSession();
        try
        {
            IDfCollection c = Dql.query(session, "select r_object_id, preset_package_name from " + INFO_TYPE);
            List<IDfId> orphans = new ArrayList<IDfId>();
            List<String> names = new ArrayList<String>();
            try
            {
                while (c.next())
                {
                    orphans.add(c.getId("r_object_id"));
                    names.add(c.getString("preset_package_name"));
                }
            }
            finally
            {
                c.close();
            }
            for (int i = 0; i < orphans.size(); i++)
            {
                if (findObject(session, names.get(i)) == null)
                    session.getObject(orphans.get(i)).destroy();
            }
        }
        catch (DfException e)
        {
            throw new PresetServiceException(e.getMessage(), e);
        }
        finally
        {
            release(session);
        }
    }
}

package com.seldevia.web.formext.config;

import com.seldevia.web.formext.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One loaded state of the configuration: the configuration roots (files and elements added at
 * run time) and the index of their primary elements.
 * <p>
 * A root is a <code>&lt;config&gt;</code> element whose <code>&lt;scope&gt;</code> children hold
 * the primary elements (<code>application</code>, <code>component</code>, <code>action</code>,
 * ...). The attributes of a scope element name the scope values its primary elements apply to,
 * e.g. <code>&lt;scope type="dm_document" role="admin"&gt;</code>; elements from a file of an
 * application layer get that layer as their "application" scope unless the scope names one.
 * A primary element with a <code>modifies</code> attribute is a modification of another primary
 * element rather than a definition.
 */
final class ConfigTree
{
    static final String SCOPE = "scope";
    static final String ID = "id";
    static final String EXTENDS = "extends";
    static final String MODIFIES = "modifies";
    static final String APPLICATION = "application";
    static final String PATH = "path";

    static final String OP_INSERT = "insert";
    static final String OP_INSERT_BEFORE = "insertbefore";
    static final String OP_INSERT_AFTER = "insertafter";
    static final String OP_REPLACE = "replace";
    static final String OP_REMOVE = "remove";

    /**
     * Caps getExtendsChain.
     */
    private static final int MAX_EXTENDS_DEPTH = 32;

    /**
     * A primary element with its scope.
     */
    static final class PrimaryEntry
    {
        final IConfigElement m_element;
        final IConfigElement m_scopeElement;
        final Map m_scope;
        final String m_strApp;
        final int m_nOrder;

        PrimaryEntry(IConfigElement element, IConfigElement scopeElement, Map scope, String strApp, int nOrder)
        {
            m_element = element;
            m_scopeElement = scopeElement;
            m_scope = scope;
            m_strApp = strApp;
            m_nOrder = nOrder;
        }

        String getId()
        {
            return m_element.getAttributeValue(ID);
        }

        /**
         * @return the scope as text: name='value' pairs separated by spaces
         */
        String getScopeString()
        {
            StringBuffer buf = new StringBuffer(64);
            for (Iterator it = m_scope.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry entry = (Map.Entry)it.next();
                if (buf.length() > 0)
                {
                    buf.append(' ');
                }
                buf.append(entry.getKey()).append("='").append(joinValues((List)entry.getValue())).append('\'');
            }
            return buf.toString();
        }
    }

    /**
     * A primary element after the modifications that apply to it, with the directive each
     * modified element comes from.
     */
    static final class ModifiedElement
    {
        final IConfigElement m_element;
        final Map m_directives;

        ModifiedElement(IConfigElement element, Map directives)
        {
            m_element = element;
            m_directives = directives;
        }
    }

    private final String m_strAppName;
    private final List m_appChain;
    private final Map m_appParents;
    private final IQualifier[] m_qualifiers;
    private final List m_fileRoots;
    private final List m_dynamicRoots;
    private final Map m_primaries = new HashMap(503);
    private final Map m_primariesById = new HashMap(1009);
    private final Map m_modifications = new HashMap(31);
    /**
     * Synchronized because modify adds copies to this map during lookups. The other indices are
     * filled only in the constructor.
     */
    private final Map m_entriesByElement = Collections.synchronizedMap(new IdentityHashMap(1009));
    private final Map m_modifiedCache = Collections.synchronizedMap(new HashMap(101));

    /**
     * @param strAppName the running application layer, null when nothing is loaded
     * @param appChain the application layers from the running one to the top
     * @param appParents the parent layer of each layer
     * @param qualifiers the qualifiers in order of precedence
     * @param fileRoots the ConfigFile roots, in loading order
     * @param dynamicRoots roots added at run time, in adding order
     */
    ConfigTree(String strAppName, List appChain, Map appParents, IQualifier[] qualifiers, List fileRoots, List dynamicRoots)
    {
        m_strAppName = strAppName;
        m_appChain = appChain;
        m_appParents = appParents;
        m_qualifiers = qualifiers;
        m_fileRoots = fileRoots;
        m_dynamicRoots = dynamicRoots;

        int order = 0;
        for (Iterator it = fileRoots.iterator(); it.hasNext();)
        {
            ConfigFile file = (ConfigFile)it.next();
            // Files are indexed before dynamic roots and order continues across both, so dynamic
            // roots count as loaded last.
            order = indexRoot(file, file.getAppName(), order);
        }
        for (Iterator it = dynamicRoots.iterator(); it.hasNext();)
        {
            // Dynamic roots get no application layer; their scope names one only if the scope
            // element does.
            order = indexRoot((IConfigElement)it.next(), null, order);
        }
    }

    /**
     * @return an empty tree
     */
    static ConfigTree empty()
    {
        return new ConfigTree(null, Collections.EMPTY_LIST, Collections.EMPTY_MAP, new IQualifier[0],
                              Collections.EMPTY_LIST, Collections.EMPTY_LIST);
    }

    /**
     * @return a tree with the same files and the dynamic roots given
     */
    ConfigTree withDynamicRoots(List dynamicRoots)
    {
        // Builds a new tree with fresh indices, so its cache of modified elements starts empty.
        return new ConfigTree(m_strAppName, m_appChain, m_appParents, m_qualifiers, m_fileRoots, dynamicRoots);
    }

    String getAppName()
    {
        return m_strAppName;
    }

    String getParentAppName(String strAppName)
    {
        return (String)m_appParents.get(strAppName);
    }

    List getAppChain()
    {
        return m_appChain;
    }

    IQualifier[] getQualifiers()
    {
        return m_qualifiers;
    }

    List getFileRoots()
    {
        return m_fileRoots;
    }

    List getDynamicRoots()
    {
        return m_dynamicRoots;
    }

    private int indexRoot(IConfigElement root, String strApp, int order)
    {
        // A root may itself be a scope element, in which case its children are the primary
        // elements.
        if (SCOPE.equals(root.getName()))
        {
            return indexScope(root, strApp, order);
        }
        for (Iterator it = root.getChildElements(); it.hasNext();)
        {
            IConfigElement child = (IConfigElement)it.next();
            if (SCOPE.equals(child.getName()))
            {
                order = indexScope(child, strApp, order);
            }
            else
            {
                // a primary element outside any scope element applies everywhere
                order = indexPrimary(child, root, makeScope(null, strApp), strApp, order);
            }
        }
        return order;
    }

    private int indexScope(IConfigElement scopeElement, String strApp, int order)
    {
        Map scope = makeScope(scopeElement, strApp);
        for (Iterator it = scopeElement.getChildElements(); it.hasNext();)
        {
            order = indexPrimary((IConfigElement)it.next(), scopeElement, scope, strApp, order);
        }
        return order;
    }

    /**
     * @return the scope of a scope element: scope name to the list of values, with the
     *         application layer first
     */
    private static Map makeScope(IConfigElement scopeElement, String strApp)
    {
        Map scope = new LinkedHashMap(7);
        // An explicit application attribute replaces the file's layer rather than adding to it.
        if (scopeElement != null && scopeElement.getAttributeValue(APPLICATION) != null)
        {
            scope.put(APPLICATION, ConfigPath.splitValues(scopeElement.getAttributeValue(APPLICATION)));
        }
        else if (strApp != null)
        {
            scope.put(APPLICATION, Collections.singletonList(strApp));
        }
        if (scopeElement != null)
        {
            for (Iterator it = scopeElement.getAttributeNames(); it.hasNext();)
            {
                String name = (String)it.next();
                // The application was put first above; skipping it here keeps that position and
                // value.
                if (!APPLICATION.equals(name))
                {
                    scope.put(name, ConfigPath.splitValues(scopeElement.getAttributeValue(name)));
                }
            }
        }
        return scope;
    }

    private int indexPrimary(IConfigElement element, IConfigElement scopeElement, Map scope, String strApp, int order)
    {
        PrimaryEntry entry = new PrimaryEntry(element, scopeElement, scope, strApp, order);
        String modifies = element.getAttributeValue(MODIFIES);
        if (modifies != null)
        {
            String[] target = parseReference(modifies);
            // A modification is indexed under its target's name and id, not its own. Its target
            // file is checked only when the modification is applied.
            addToIndex(m_modifications, key(element.getName(), target[0]), entry);
        }
        else
        {
            addToIndex(m_primaries, element.getName(), entry);
            // key() yields the bare name for an element without id, so such elements are also
            // found here under their name.
            addToIndex(m_primariesById, key(element.getName(), entry.getId()), entry);
        }
        // Modifications are registered too, so getEntry and getScopeValues also cover them.
        m_entriesByElement.put(element, entry);
        return order + 1;
    }

    private static void addToIndex(Map index, String strKey, PrimaryEntry entry)
    {
        List list = (List)index.get(strKey);
        if (list == null)
        {
            list = new ArrayList(2);
            index.put(strKey, list);
        }
        list.add(entry);
    }

    private static String key(String strName, String strId)
    {
        return (strId == null) ? strName : strName + "[id=" + strId + "]";
    }

    /**
     * Splits a reference to a primary element, as used by the extends and modifies attributes:
     * "id:path/to/file.xml", "id", "path/to/file.xml" or "name[id=x]".
     *
     * @return { id or null, file path or null }
     */
    static String[] parseReference(String strReference)
    {
        String ref = strReference.trim();
        int idx = ref.indexOf("[id=");
        if (idx != -1)
        {
            // The "[id=" form is parsed as a path segment and never names a file.
            return new String[] { ConfigPath.parseSegment(ref).getFilterValue(ID), null };
        }
        idx = ref.indexOf(':');
        if (idx != -1)
        {
            String id = ref.substring(0, idx).trim();
            String path = ref.substring(idx + 1).trim();
            // An empty side becomes null, e.g. ":forms/a.xml" gives { null, "forms/a.xml" }.
            return new String[] { id.length() > 0 ? id : null, path.length() > 0 ? path : null };
        }
        // Any reference with '/' or ending in ".xml" is taken as a file path, so an id containing
        // '/' cannot be referenced without the "id:" form.
        if (ref.indexOf('/') != -1 || ref.endsWith(".xml"))
        {
            return new String[] { null, ref };
        }
        // An empty reference gives { null, null }.
        return new String[] { ref.length() > 0 ? ref : null, null };
    }

    /**
     * @return the primary entry of an element of this tree (the element itself or one of its
     *         ancestors), or null
     */
    PrimaryEntry getEntry(IConfigElement element)
    {
        // The index compares keys by identity, so the element is unwrapped before the lookup.
        IConfigElement current = ContextConfigElement.unwrap(element);
        while (current != null)
        {
            PrimaryEntry entry = (PrimaryEntry)m_entriesByElement.get(current);
            if (entry != null)
            {
                return entry;
            }
            current = current.getParent();
        }
        return null;
    }

    /**
     * @return all primary definitions (not modifications) matching the segment, in load order
     */
    List getPrimaries(ConfigPath.Segment segment)
    {
        List candidates;
        String id = segment.getFilterValue(ID);
        if (id != null)
        {
            candidates = (List)m_primariesById.get(key(segment.m_name, id));
        }
        else
        {
            candidates = (List)m_primaries.get(segment.m_name);
        }
        if (candidates == null)
        {
            return Collections.EMPTY_LIST;
        }
        List result = new ArrayList(candidates.size());
        for (Iterator it = candidates.iterator(); it.hasNext();)
        {
            PrimaryEntry entry = (PrimaryEntry)it.next();
            if (segment.matches(entry.m_element))
            {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * @return the ids of all primary definitions of the given name
     */
    String[] getPrimaryIds(String strName)
    {
        // An id defined in several scopes is listed once, in first-loaded order.
        Set ids = new LinkedHashSet();
        List list = (List)m_primaries.get(strName);
        if (list != null)
        {
            for (Iterator it = list.iterator(); it.hasNext();)
            {
                String id = ((PrimaryEntry)it.next()).getId();
                if (id != null)
                {
                    ids.add(id);
                }
            }
        }
        return (String[])ids.toArray(new String[ids.size()]);
    }

    /**
     * @return all scope values of the given scope name used in the configuration
     */
    List getScopeValues(String strScopeName)
    {
        Set values = new LinkedHashSet();
        // Iterating a synchronized map needs its lock held, or a concurrent modify could break the
        // iteration.
        synchronized (m_entriesByElement)
        {
            for (Iterator it = m_entriesByElement.values().iterator(); it.hasNext();)
            {
                List list = (List)((PrimaryEntry)it.next()).m_scope.get(strScopeName);
                if (list != null)
                {
                    values.addAll(list);
                }
            }
        }
        return new ArrayList(values);
    }

    /**
     * Ranks an entry against the scope values.
     *
     * @return the rank per qualifier (lower is better), or null when the entry does not apply
     */
    private static int[] rank(PrimaryEntry entry, ScopeValues scopeValues)
    {
        IQualifier[] qualifiers = scopeValues.getQualifiers();
        // An entry whose scope names a scope the scope values do not know never applies, whatever
        // its other values.
        for (Iterator it = entry.m_scope.keySet().iterator(); it.hasNext();)
        {
            if (scopeValues.indexOfScope((String)it.next()) == -1)
            {
                return null;
            }
        }
        int[] ranks = new int[qualifiers.length];
        for (int i = 0; i < qualifiers.length; i++)
        {
            List values = (List)entry.m_scope.get(qualifiers[i].getScopeName());
            if (values == null)
            {
                // An unspecified scope gets the worst possible rank, so any matching value (index
                // 0 or more) beats it. An entry that specifies nothing for a qualifier still
                // applies.
                ranks[i] = Integer.MAX_VALUE;
            }
            else
            {
                int idx = scopeValues.match(i, values);
                // A specified scope with no value matching the current one excludes the entry
                // entirely rather than ranking it last.
                if (idx == -1)
                {
                    return null;
                }
                ranks[i] = idx;
            }
        }
        return ranks;
    }

    /**
     * Selects the entry whose scope applies best: qualifiers are compared in order of
     * precedence, a scope value nearer the current value beats a farther one and a specified
     * scope beats an unspecified one. Among equal entries the one loaded last wins.
     *
     * @return the best entry, or null when none applies
     */
    static PrimaryEntry selectBest(List candidates, ScopeValues scopeValues)
    {
        PrimaryEntry best = null;
        int[] bestRanks = null;
        for (Iterator it = candidates.iterator(); it.hasNext();)
        {
            PrimaryEntry entry = (PrimaryEntry)it.next();
            int[] ranks = rank(entry, scopeValues);
            // The <= lets an entry that ranks equal to the best replace it, so among equal entries
            // the one later in the candidate list wins. Candidates are in indexing order (files,
            // then dynamic roots), so a later load overrides an earlier one; using < would make
            // the first one win.
            if (ranks != null && (best == null || compare(ranks, bestRanks) <= 0))
            {
                best = entry;
                bestRanks = ranks;
            }
        }
        return best;
    }

    /**
     * @return true if the scope of the entry applies to the scope values
     */
    static boolean applies(PrimaryEntry entry, ScopeValues scopeValues)
    {
        return rank(entry, scopeValues) != null;
    }

    private static int compare(int[] ranks1, int[] ranks2)
    {
        // Both arrays have one slot per qualifier of the same scope values, so they have equal
        // length. The first qualifier that differs decides, e.g. {0, MAX} beats {1, 0}.
        for (int i = 0; i < ranks1.length; i++)
        {
            if (ranks1[i] != ranks2[i])
            {
                return (ranks1[i] < ranks2[i]) ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Finds the element a primary entry extends.
     *
     * @param scopeValues selects among several candidates
     * @return the extended entry, or null
     */
    PrimaryEntry getExtendedEntry(PrimaryEntry entry, ScopeValues scopeValues)
    {
        String strExtends = entry.m_element.getAttributeValue(EXTENDS);
        if (strExtends == null || strExtends.trim().length() == 0)
        {
            return null;
        }
        String[] ref = parseReference(strExtends);
        // A reference that names only a file extends the definition with the entry's own id in
        // that file.
        String id = (ref[0] != null) ? ref[0] : entry.getId();
        String name = entry.m_element.getName();
        List all = (List)((id != null) ? m_primariesById.get(key(name, id)) : m_primaries.get(name));
        if (all == null)
        {
            return null;
        }
        // sameId is true when the reference resolves to the entry's own id, including both being
        // null.
        boolean sameId = (id == null) ? entry.getId() == null : id.equals(entry.getId());
        int appLevel = m_appChain.indexOf(entry.m_strApp);

        List candidates = new ArrayList(all.size());
        for (Iterator it = all.iterator(); it.hasNext();)
        {
            PrimaryEntry candidate = (PrimaryEntry)it.next();
            // The entry itself is in its own index list and must never extend itself.
            if (candidate == entry)
            {
                continue;
            }
            if (ref[1] != null)
            {
                if (!isInFile(candidate, ref[1]))
                {
                    continue;
                }
            }
            else if (sameId && appLevel != -1 && m_appChain.indexOf(candidate.m_strApp) <= appLevel)
            {
                // the same element extended without a file: an element of a lower layer
                continue;
            }
            candidates.add(candidate);
        }
        PrimaryEntry extended = selectBest(candidates, scopeValues);
        if (extended == null && ref[1] != null && !candidates.isEmpty())
        {
            // the file names the element explicitly, so its first definition is used even when
            // its scope does not apply
            extended = (PrimaryEntry)candidates.get(0);
        }
        return extended;
    }

    /**
     * @return the chain of extended entries of an entry, starting with the entry itself
     */
    List getExtendsChain(PrimaryEntry entry, ScopeValues scopeValues)
    {
        List chain = new ArrayList(4);
        PrimaryEntry current = entry;
        // contains() stops at a cycle of extends references and MAX_EXTENDS_DEPTH caps the length.
        // The chain therefore always ends, at most 32 entries long.
        while (current != null && !chain.contains(current) && chain.size() < MAX_EXTENDS_DEPTH)
        {
            chain.add(current);
            current = getExtendedEntry(current, scopeValues);
        }
        return chain;
    }

    private static boolean isInFile(PrimaryEntry entry, String strPath)
    {
        IConfigElement root = entry.m_scopeElement;
        while (root != null && root.getParent() != null)
        {
            root = root.getParent();
        }
        // Only elements loaded from a ConfigFile can match a file reference; dynamic roots never
        // do.
        if (!(root instanceof ConfigFile))
        {
            return false;
        }
        // Backslashes are normalized and a leading slash added so a name matches whole path
        // segments, e.g. "a.xml" becomes "/a.xml" and matches ".../forms/a.xml" but not
        // ".../forms/xa.xml".
        String path = strPath.replace('\\', '/');
        if (!path.startsWith("/"))
        {
            path = "/" + path;
        }
        ConfigFile file = (ConfigFile)root;
        String resourcePath = file.getResourcePath();
        return (resourcePath != null && resourcePath.endsWith(path))
            || file.getPathName().replace('\\', '/').endsWith(path);
    }

    /**
     * Applies the modifications whose scope applies to a primary entry.
     *
     * @return the modified element, or the element itself when no modification applies
     */
    ModifiedElement applyModifications(PrimaryEntry entry, ScopeValues scopeValues)
    {
        List mods = (List)m_modifications.get(key(entry.m_element.getName(), entry.getId()));
        if (mods == null)
        {
            return new ModifiedElement(entry.m_element, Collections.EMPTY_MAP);
        }
        List applying = new ArrayList(mods.size() + 1);
        // The base entry goes first so that two elements modified by the same modifications get
        // separate cache entries.
        applying.add(entry);
        for (Iterator it = mods.iterator(); it.hasNext();)
        {
            PrimaryEntry mod = (PrimaryEntry)it.next();
            String[] ref = parseReference(mod.m_element.getAttributeValue(MODIFIES));
            // The file in a modifies reference is checked against the file of the target entry,
            // not of the modification.
            if ((ref[1] == null || isInFile(entry, ref[1])) && applies(mod, scopeValues))
            {
                applying.add(mod);
            }
        }
        if (applying.size() == 1)
        {
            return new ModifiedElement(entry.m_element, Collections.EMPTY_MAP);
        }
        // The key is the list of the base entry followed by the applying modifications.
        // PrimaryEntry does not override equals, so two lookups share a copy only when the same
        // entries apply in the same order. The list is stored as the key and is not changed
        // afterwards.
        ModifiedElement modified = (ModifiedElement)m_modifiedCache.get(applying);
        if (modified == null)
        {
            modified = modify(entry, applying.subList(1, applying.size()));
            m_modifiedCache.put(applying, modified);
        }
        return modified;
    }

    private ModifiedElement modify(PrimaryEntry entry, List mods)
    {
        // The copy keeps the original parent, so walking up from it reaches the same scope element
        // and file as the original.
        ConfigElement copy = ConfigElement.copy(entry.m_element, entry.m_element.getParent(), null);
        Map directives = new IdentityHashMap();
        for (Iterator it = mods.iterator(); it.hasNext();)
        {
            PrimaryEntry mod = (PrimaryEntry)it.next();
            for (Iterator ops = mod.m_element.getChildElements(); ops.hasNext();)
            {
                applyOperation(copy, (IConfigElement)ops.next(), directives);
            }
        }
        // Registers the copy so getEntry on the copy or any of its descendants finds the original
        // primary entry. The map is synchronized because this happens at lookup time, after
        // construction.
        m_entriesByElement.put(copy, entry);
        if (Trace.CONFIGMODIFICATION)
        {
            Trace.println("ConfigService: applied " + mods.size() + " modification(s) to "
                          + key(entry.m_element.getName(), entry.getId()));
        }
        return new ModifiedElement(copy, directives);
    }

    private static void applyOperation(ConfigElement target, IConfigElement operation, Map directives)
    {
        String op = operation.getName();
        String path = operation.getAttributeValue(PATH);
        ConfigElement element = target;
        if (path != null && path.trim().length() > 0)
        {
            element = (ConfigElement)target.getDescendantElement(path.trim());
        }
        if (element == null)
        {
            if (Trace.CONFIGMODIFICATION)
            {
                Trace.println("ConfigService: modification path '" + path + "' not found in " + target.getName());
            }
            return;
        }

        // A null parent means the operation targets the modified element itself. Only insert can
        // work there, since the other operations need a position among siblings.
        ConfigElement parent = (element == target) ? null : (ConfigElement)element.getParent();
        List content = new ArrayList(2);
        for (Iterator it = operation.getChildElements(); it.hasNext();)
        {
            // Every element recorded in copies is mapped to the operation that produced it;
            // directives compares keys by identity.
            Map copies = new IdentityHashMap();
            ConfigElement copy = ConfigElement.copy((IConfigElement)it.next(), null, copies);
            for (Iterator c = copies.keySet().iterator(); c.hasNext();)
            {
                directives.put(c.next(), operation);
            }
            content.add(copy);
        }

        if (OP_INSERT.equals(op))
        {
            // insert appends the content after the element's existing children.
            insert(element, element.getChildList().size(), content);
        }
        else if (parent == null)
        {
            if (Trace.CONFIGMODIFICATION)
            {
                Trace.println("ConfigService: modification '" + op + "' needs a path below " + target.getName());
            }
        }
        else
        {
            List siblings = parent.getChildList();
            int idx = siblings.indexOf(element);
            if (OP_INSERT_BEFORE.equals(op))
            {
                insert(parent, idx, content);
            }
            else if (OP_INSERT_AFTER.equals(op))
            {
                insert(parent, idx + 1, content);
            }
            else if (OP_REPLACE.equals(op))
            {
                // Removing first and inserting at the same index puts the replacement where the
                // old element was. An operation without children therefore just removes the
                // element.
                siblings.remove(idx);
                insert(parent, idx, content);
            }
            else if (OP_REMOVE.equals(op))
            {
                siblings.remove(idx);
            }
        }
    }

    private static void insert(ConfigElement parent, int idx, List content)
    {
        List children = parent.getChildList();
        for (int i = 0; i < content.size(); i++)
        {
            ConfigElement child = (ConfigElement)content.get(i);
            // Reparenting before adding makes inserted copies belong to the modified tree rather
            // than to the modification.
            child.setParent(parent);
            // idx + i keeps the content in the order the operation lists it.
            children.add(idx + i, child);
        }
    }

    static String joinValues(List values)
    {
        StringBuffer buf = new StringBuffer();
        for (Iterator it = values.iterator(); it.hasNext();)
        {
            if (buf.length() > 0)
            {
                buf.append(',');
            }
            String value = (String)it.next();
            // Commas inside a value are doubled so the joined list stays unambiguous, e.g. ["a,b",
            // "c"] becomes "a,,b,c".
            buf.append(value.replaceAll(",", ",,"));
        }
        return buf.toString();
    }
}

package com.seldevia.web.formext.config;

import com.seldevia.web.formext.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The configuration service: loads the XML configuration of the web application, answers lookups
 * by path within a context and notifies listeners when the configuration is reloaded.
 * <p>
 * The configuration is read through a config reader (see HttpConfigReaderFactory) from the
 * application layers: the running application and the layers it extends, each naming its parent
 * layer in its app.xml. Configuration elements added at run time (presets, repository data) are
 * kept until the next refresh.
 * <p>
 * The qualifiers, which select among the definitions of an element by scope, are listed in app.xml
 * under <code>application.qualifiers</code>, highest precedence first.
 */
public class ConfigService
{
    private static final String APP_XML = "/app.xml";
    private static final String QUALIFIERS = "qualifiers";
    private static final String QUALIFIER = "qualifier";
    private static final String VERSION = "version";
    private static final String LATEST_VERSION = "latest";
    private static final String FIXED_VERSION_PREFIX = "fixed_";
    /**
     * These are used when no app.xml in the layer chain lists qualifiers.
     */
    private static final String[] DEFAULT_QUALIFIERS = {
        AppQualifier.class.getName(), ClientEnvQualifier.class.getName()
    };
    /**
     * Bounds the layer chain, so an overly long chain of parents stops here.
     */
    private static final int MAX_APP_LAYERS = 32;

    /**
     * Every change assigns a new tree under s_lock, while readers take one snapshot of it without
     * locking; methods that need the tree twice copy it into a local first.
     */
    private static volatile ConfigTree s_tree = ConfigTree.empty();
    private static IConfigReader s_reader = null;
    private static final List s_listeners = new ArrayList();
    /**
     * This map is used only from load, which runs under s_lock.
     */
    private static final Map s_qualifierInstances = new HashMap();
    private static final IConfigLookup s_lookup = new ConfigLookup();
    private static final IConfigContext s_configContext = new ConfigContext();
    private static final Object s_lock = new Object();

    private ConfigService()
    {
    }

    /**
     * Sets the reader of the configuration files and loads the configuration; null unloads it.
     */
    public static void setConfigReader(IConfigReader reader)
    {
        // Setting the reader and loading happen under one lock, so concurrent calls to
        // setConfigReader and refresh cannot interleave.
        synchronized (s_lock)
        {
            s_reader = reader;
            load();
        }
    }

    /**
     * Reloads the configuration files, drops the elements added at run time and notifies the
     * refresh listeners.
     */
    public static void refresh()
    {
        synchronized (s_lock)
        {
            load();
        }
        // Listeners run after the lock is released, so other threads changing the configuration
        // are not held up while listeners run.
        notifyRefreshListeners();
    }

    /**
     * Removes the elements added at run time that modify other elements (presets) and notifies
     * the refresh listeners, which add them again as needed.
     */
    public static void removeAllModifications()
    {
        synchronized (s_lock)
        {
            // Keeps only the runtime roots with no modifies attribute, whether on the root, on a
            // direct child, or on an element inside a scope element.
            List roots = new ArrayList();
            for (Iterator it = s_tree.getDynamicRoots().iterator(); it.hasNext();)
            {
                IConfigElement root = (IConfigElement)it.next();
                if (!containsModification(root))
                {
                    roots.add(root);
                }
            }
            s_tree = s_tree.withDynamicRoots(roots);
        }
        notifyRefreshListeners();
    }

    /**
     * Adds configuration built at run time: a <code>&lt;config&gt;</code> element holding scope
     * elements, a scope element, or a primary element that then applies in every scope.
     */
    public static void addConfigDOMObject(IConfigElement root)
    {
        if (root == null)
        {
            return;
        }
        synchronized (s_lock)
        {
            // The list is copied and a new tree is built, so lookups holding the previous tree
            // keep seeing a consistent set of roots.
            List roots = new ArrayList(s_tree.getDynamicRoots());
            roots.add(root);
            s_tree = s_tree.withDynamicRoots(roots);
            // Qualifiers are told again about every scope value of the new tree, not only the
            // values of the added root.
            addScopeValues(s_tree.getQualifiers());
        }
    }

    /**
     * Tells the qualifiers that want to know them the scope values of the configuration.
     */
    private static void addScopeValues(IQualifier[] qualifiers)
    {
        for (int i = 0; i < qualifiers.length; i++)
        {
            if (qualifiers[i] instanceof IInquisitiveQualifier)
            {
                ((IInquisitiveQualifier)qualifiers[i]).onAddScopeValues(s_tree.getScopeValues(qualifiers[i].getScopeName()));
            }
        }
    }

    public static void addRefreshListener(IConfigRefreshListener listener)
    {
        synchronized (s_listeners)
        {
            // A listener already present, as judged by equals, is not added twice and so is
            // notified only once.
            if (!s_listeners.contains(listener))
            {
                s_listeners.add(listener);
            }
        }
    }

    public static void removeRefreshListener(IConfigRefreshListener listener)
    {
        synchronized (s_listeners)
        {
            s_listeners.remove(listener);
        }
    }

    /**
     * @return the configuration lookup
     */
    public static IConfigLookup getConfigLookup()
    {
        return s_lookup;
    }

    /**
     * @return the description of the context values the qualifiers use
     */
    public static IConfigContext getConfigContext()
    {
        return s_configContext;
    }

    /**
     * @return the name of the running application layer, null before the configuration is loaded
     */
    public static String getAppName()
    {
        return s_tree.getAppName();
    }

    /**
     * @return the layer the given application layer extends, or null
     */
    public static String getParentAppName(String strAppName)
    {
        return s_tree.getParentAppName(strAppName);
    }

    /**
     * @param strPath a primary element path, e.g. "component[id=search]"
     * @return every definition of the element, whatever its scope, in loading order
     */
    public static IConfigElement[] getPrimaryElements(String strPath)
    {
        List entries = getPrimaryEntries(strPath);
        IConfigElement[] elements = new IConfigElement[entries.size()];
        for (int i = 0; i < elements.length; i++)
        {
            elements[i] = ((ConfigTree.PrimaryEntry)entries.get(i)).m_element;
        }
        return elements;
    }

    /**
     * @return the scopes of the definitions returned by getPrimaryElements, in the same order
     */
    public static String[] getPrimaryElementScopes(String strPath)
    {
        List entries = getPrimaryEntries(strPath);
        String[] scopes = new String[entries.size()];
        for (int i = 0; i < scopes.length; i++)
        {
            scopes[i] = ((ConfigTree.PrimaryEntry)entries.get(i)).getScopeString();
        }
        return scopes;
    }

    /**
     * @param strName a primary element name, e.g. "component"
     * @return the ids of all definitions of elements of that name
     */
    public static String[] getPrimaryElementIds(String strName)
    {
        return s_tree.getPrimaryIds(strName);
    }

    /**
     * @param element a primary element or an element within one
     * @return the scope of the primary element as name='value' pairs separated by spaces,
     *         starting with the application layer, e.g. "application='webtop' type='dm_document'";
     *         null when the element is not part of the configuration
     */
    public static String getPrimaryElementScopeEx(IConfigElement element)
    {
        ConfigTree.PrimaryEntry entry = (element == null) ? null : s_tree.getEntry(element);
        return (entry == null) ? null : entry.getScopeString();
    }

    /**
     * @param element a primary element or an element within one
     * @return the version scope of the primary element ("latest" when it has none)
     */
    public static String getPrimaryElementVersion(IConfigElement element)
    {
        ConfigTree.PrimaryEntry entry = (element == null) ? null : s_tree.getEntry(element);
        String version = LATEST_VERSION;
        if (entry != null)
        {
            // Only the first version value counts; a "fixed_" prefix is removed, so "fixed_2"
            // gives "2".
            List values = (List)entry.m_scope.get(VERSION);
            if (values != null && !values.isEmpty())
            {
                version = (String)values.get(0);
                if (version.startsWith(FIXED_VERSION_PREFIX))
                {
                    version = version.substring(FIXED_VERSION_PREFIX.length());
                }
            }
        }
        return version;
    }

    /**
     * @param element a primary element
     * @return the element it extends, chosen within the session's context, or null
     */
    public static IConfigElement getExtendedElement(IConfigElement element)
    {
        ConfigTree tree = s_tree;
        ConfigTree.PrimaryEntry entry = (element == null) ? null : tree.getEntry(element);
        if (entry == null)
        {
            return null;
        }
        ConfigTree.PrimaryEntry extended = tree.getExtendedEntry(entry, getScopeValues(tree, new Context()));
        return (extended == null) ? null : extended.m_element;
    }

    /**
     * @return the children of the element, with the content of every filter child included
     *         whatever its scope
     */
    public static Iterator getUnfilteredChildElements(IConfigElement element)
    {
        List children = new ArrayList();
        // A wrapper is unwrapped first; null scope values include the content of every filter
        // child.
        ContextConfigElement.collectChildren(ContextConfigElement.unwrap(element), null, children);
        return children.iterator();
    }

    static ConfigTree getTree()
    {
        return s_tree;
    }

    /**
     * @return the scope values of a lookup context, shared within a started BoundedContextCache
     */
    static ScopeValues getScopeValues(ConfigTree tree, Context context)
    {
        // Without a started cache, every lookup computes its scope values again.
        BoundedContextCache cache = BoundedContextCache.getStartedInstance();
        if (cache != null)
        {
            return cache.getScopeValues(tree.getQualifiers(), context);
        }
        return new ScopeValues(tree.getQualifiers(), context);
    }

    private static List getPrimaryEntries(String strPath)
    {
        ConfigPath.Segment[] segments = ConfigPath.parse(strPath);
        if (segments.length == 0)
        {
            return Collections.EMPTY_LIST;
        }
        return s_tree.getPrimaries(segments[0]);
    }

    private static boolean containsModification(IConfigElement root)
    {
        if (root.getAttributeValue(ConfigTree.MODIFIES) != null)
        {
            return true;
        }
        for (Iterator it = root.getChildElements(); it.hasNext();)
        {
            IConfigElement child = (IConfigElement)it.next();
            // Scope elements are searched recursively; other children are checked only for their
            // own modifies attribute.
            if (ConfigTree.SCOPE.equals(child.getName()) ? containsModification(child)
                                                         : child.getAttributeValue(ConfigTree.MODIFIES) != null)
            {
                return true;
            }
        }
        return false;
    }

    private static void notifyRefreshListeners()
    {
        List listeners;
        synchronized (s_listeners)
        {
            // Listeners are notified from a copy, so they can add or remove listeners while being
            // notified, and s_listeners is not held while they run.
            listeners = new ArrayList(s_listeners);
        }
        for (Iterator it = listeners.iterator(); it.hasNext();)
        {
            ((IConfigRefreshListener)it.next()).onPostRefresh();
        }
    }

    /**
     * Reads the configuration of all application layers through the reader.
     */
    private static void load()
    {
        // No listeners are notified here; only refresh and removeAllModifications notify them.
        if (s_reader == null)
        {
            s_tree = ConfigTree.empty();
            return;
        }
        long start = System.currentTimeMillis();
        String appName = s_reader.getAppName();
        List chain = new ArrayList(4);
        Map parents = new HashMap();
        // The walk stops at a layer with no parent, at a layer already seen, or at MAX_APP_LAYERS;
        // for example, A→B→A gives the chain [A, B].
        for (String app = appName; app != null && !chain.contains(app) && chain.size() < MAX_APP_LAYERS;)
        {
            chain.add(app);
            String parent = s_reader.getParentAppName(app);
            if (parent != null)
            {
                parents.put(app, parent);
            }
            app = parent;
        }

        List files = new ArrayList();
        // Files are read from the outermost layer inward, so the running application's files come
        // last in loading order.
        for (int i = chain.size() - 1; i >= 0; i--)
        {
            files.addAll(s_reader.readConfigFiles((String)chain.get(i)));
        }

        // If a qualifier cannot be created, the exception leaves the current tree in place.
        IQualifier[] qualifiers = createQualifiers(readQualifierClasses(chain, files));
        s_tree = new ConfigTree(appName, Collections.unmodifiableList(chain), parents, qualifiers, files, Collections.EMPTY_LIST);

        // This must follow the assignment, because addScopeValues reads the scope values from
        // s_tree.
        addScopeValues(qualifiers);
        if (Trace.CONFIGSERVICE)
        {
            Trace.println("ConfigService: loaded " + files.size() + " configuration files of " + chain
                          + " in " + (System.currentTimeMillis() - start) + " ms");
        }
    }

    /**
     * @return the qualifier class names listed in the app.xml of the nearest layer that lists
     *         them
     */
    private static List readQualifierClasses(List chain, List files)
    {
        // The chain starts with the running layer, so the nearest app.xml that lists qualifiers
        // wins; an empty list counts as listed and replaces the defaults.
        for (Iterator apps = chain.iterator(); apps.hasNext();)
        {
            String app = (String)apps.next();
            for (Iterator it = files.iterator(); it.hasNext();)
            {
                ConfigFile file = (ConfigFile)it.next();
                if (app.equals(file.getAppName()) && file.getResourcePath() != null
                    && file.getResourcePath().endsWith(APP_XML))
                {
                    List classes = readQualifierClasses(file);
                    if (classes != null)
                    {
                        return classes;
                    }
                }
            }
        }
        List defaults = new ArrayList();
        Collections.addAll(defaults, DEFAULT_QUALIFIERS);
        return defaults;
    }

    private static List readQualifierClasses(IConfigElement root)
    {
        List elements = new ArrayList();
        ContextConfigElement.collectChildren(root, null, elements);
        for (Iterator it = elements.iterator(); it.hasNext();)
        {
            IConfigElement element = (IConfigElement)it.next();
            // Qualifiers may sit under application either at the top level or inside a scope
            // element; the first one found is used.
            IConfigElement application = ConfigTree.SCOPE.equals(element.getName())
                                         ? element.getChildElement(ConfigTree.APPLICATION) : element;
            IConfigElement qualifiers = (application == null) ? null : application.getChildElement(QUALIFIERS);
            if (qualifiers != null)
            {
                List classes = new ArrayList();
                for (Iterator q = qualifiers.getChildElements(QUALIFIER); q.hasNext();)
                {
                    String className = ((IConfigElement)q.next()).getValue();
                    if (className.length() > 0)
                    {
                        classes.add(className);
                    }
                }
                return classes;
            }
        }
        return null;
    }

    /**
     * Creates the qualifiers; an instance is kept for every class, so a refresh reuses it.
     */
    private static IQualifier[] createQualifiers(List classNames)
    {
        List qualifiers = new ArrayList(classNames.size());
        for (Iterator it = classNames.iterator(); it.hasNext();)
        {
            String className = (String)it.next();
            IQualifier qualifier = (IQualifier)s_qualifierInstances.get(className);
            if (qualifier == null)
            {
                try
                {
                    // Every qualifier class needs a public no-argument constructor; a failure
                    // aborts the whole load.
                    qualifier = (IQualifier)Class.forName(className).newInstance();
                }
                catch (Exception e)
                {
                    throw new IllegalStateException("Cannot create configuration qualifier " + className + ": " + e);
                }
                // Instances are cached by class name across loads, so a qualifier keeps its state
                // through a refresh.
                s_qualifierInstances.put(className, qualifier);
            }
            qualifiers.add(qualifier);
        }
        return (IQualifier[])qualifiers.toArray(new IQualifier[qualifiers.size()]);
    }

    /**
     * The context names and scope names of the current qualifiers.
     */
    private static final class ConfigContext implements IConfigContext
    {
        public boolean isContextName(String strName)
        {
            IQualifier[] qualifiers = s_tree.getQualifiers();
            for (int i = 0; i < qualifiers.length; i++)
            {
                String[] names = qualifiers[i].getContextNames();
                // A qualifier may return null context names; it then claims no context name.
                if (names != null)
                {
                    for (int j = 0; j < names.length; j++)
                    {
                        if (names[j].equals(strName))
                        {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        public String[] getScopeNames()
        {
            IQualifier[] qualifiers = s_tree.getQualifiers();
            String[] names = new String[qualifiers.length];
            for (int i = 0; i < qualifiers.length; i++)
            {
                names[i] = qualifiers[i].getScopeName();
            }
            return names;
        }
    }
}

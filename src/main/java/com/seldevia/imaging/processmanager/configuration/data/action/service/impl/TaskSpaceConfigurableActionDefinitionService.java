/*
 * Builds and caches, per application and repository, the configurable action definitions, and
 * serves them to code that generates WDK action XML and resolves action arguments. Loading parses
 * each data object's XML into config elements and fills four ordered maps in a fixed order.
 * Selection methods come first, then writers, then configured actions, which refer to both by
 * name, and plain actions last. Configured actions are kept as a list per action id, with one
 * entry per distinct primary scope, and lookups match the requested scope against those entries.
 * At run time getWDKActionDefinition picks a definition and hands it to a writer created by
 * reflection. setSuppliedArgumentsForTargetAction and lookupMappedParamValue turn configured
 * parameter values into call arguments through the selection methods.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.configmanager.ITaskSpaceApplication;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.TaskSpaceConfigData;
import com.seldevia.imaging.processmanager.configuration.data.action.ActionScope;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceActionDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceActionDefinitionWriter;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceActionParamLookup;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceActionParameterDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceConfigurableActionDefinitionService;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpacePlainActionDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceRequiredInputParameterDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParamValueSelectionMethodType;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.imaging.processmanager.configuration.utils.TaskSpaceActionUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.Trace;
import com.seldevia.web.formext.action.RequiredArgumentException;
import com.seldevia.web.formext.config.ConfigElement;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.imaging.uiframework.context.ITaskSpaceTabContext;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds the configurable action definitions of one TaskSpace application: the selection methods
 * (dmc_ts_selection_methods), the action definition writers (dmc_ts_action_writers), the default
 * configured action definitions and the plain action definitions (both dmc_ts_actions). One
 * instance is kept per application and repository; {@link #getInstance(String)} loads it on first
 * use from the data objects related to the application.
 * <p>
 * Content of the data objects (XML, any root element):
 * <pre>
 * dmc_ts_selection_methods:
 *   &lt;selection-method id="..."&gt; ... &lt;/selection-method&gt;   (read by TaskSpaceSelectionMethodDefinitionFactory)
 * dmc_ts_action_writers:
 *   &lt;action-writer id="standard" class="...TaskSpaceActionStandardDefWriter"/&gt;
 * dmc_ts_actions:
 *   &lt;action-definition id="target action id"&gt;
 *     &lt;label&gt;&lt;nlsid&gt;KEY&lt;/nlsid&gt;&lt;/label&gt;  &lt;callback&gt;method&lt;/callback&gt;
 *     &lt;scope&gt;application=taskspace type=dm_document&lt;/scope&gt;  &lt;writer&gt;standard&lt;/writer&gt;
 *     &lt;params&gt;
 *       &lt;param name="p"&gt;&lt;label/&gt;&lt;desc/&gt;&lt;value&gt;default&lt;/value&gt;
 *         &lt;maps&gt;&lt;map&gt;selection method id&lt;/map&gt;&lt;/maps&gt;
 *         &lt;dependants&gt;&lt;dependant key="value" param="p2" map="m2"/&gt;&lt;/dependants&gt;
 *       &lt;/param&gt;
 *     &lt;/params&gt;
 *     &lt;required-inputs&gt;&lt;required-input name="objectId" required="true"/&gt;&lt;/required-inputs&gt;
 *     &lt;return-values&gt;&lt;value&gt;objectId&lt;/value&gt;&lt;/return-values&gt;
 *     &lt;open-item container="..." component="..."/&gt;
 *   &lt;/action-definition&gt;
 *   &lt;plain-action id="..." callback="..."&gt;&lt;description&gt;...&lt;/description&gt;&lt;/plain-action&gt;
 * </pre>
 */
public class TaskSpaceConfigurableActionDefinitionService implements ITaskSpaceConfigurableActionDefinitionService
{
    /** Writer used when a definition names none, or names one that is not configured. */
    public static final String STANDARD_WRITER = "standard";

    /**
     * Built-in writer id registered next to the standard one by addDefaultWriters. A configured
     * writer with the same id replaces it.
     */
    private static final String LAUNCH_COMPONENT_WRITER = "launchcomponent";

    /**
     * Cache of loaded services, keyed by application name, '@' and docbase. Every access is
     * synchronized on this map.
     */
    private static final Map<String, TaskSpaceConfigurableActionDefinitionService> s_instances =
            new HashMap<String, TaskSpaceConfigurableActionDefinitionService>();

    private final String m_appName;
    private final String m_docbase;

    /**
     * Keyed by selection method id, in load order. Parameters of configured actions copy their
     * methods from here while the actions are loaded.
     */
    private final Map<String, ITaskSpaceSelectionMethodDefinition> m_selectionMethods =
            new LinkedHashMap<String, ITaskSpaceSelectionMethodDefinition>();
    /**
     * Keyed by writer id. It holds the two default writers unless the configuration registers
     * other writers under the same ids.
     */
    private final Map<String, TaskSpaceActionWriter> m_writers = new LinkedHashMap<String, TaskSpaceActionWriter>();
    /** Action id to its definitions, one per scope. */
    private final Map<String, List<ITaskSpaceActionDefinition>> m_configuredActions =
            new LinkedHashMap<String, List<ITaskSpaceActionDefinition>>();
    /**
     * Keyed by plain action id; a later element with the same id replaces the earlier one.
     */
    private final Map<String, ITaskSpacePlainActionDefinition> m_plainActions =
            new LinkedHashMap<String, ITaskSpacePlainActionDefinition>();

    /**
     * These flags are reset at the start of each load and set once their part has finished. A part
     * that threw therefore leaves its flag false.
     */
    private boolean m_bSelectionMethodsLoaded;
    private boolean m_bConfiguredActionsLoaded;
    private boolean m_bPlainActionsLoaded;

    protected TaskSpaceConfigurableActionDefinitionService(String appName, String docbase)
    {
        m_appName = appName;
        m_docbase = docbase;
        // The default writers exist even before any load, so writer lookups never start from an
        // empty map.
        addDefaultWriters();
    }

    /**
     * Returns the definition service of an application in the current repository, loading its
     * definitions the first time.
     *
     * @param appName the TaskSpace application name
     */
    public static TaskSpaceConfigurableActionDefinitionService getInstance(String appName)
            throws TaskSpaceActionException
    {
        String docbase = SessionManagerHttpBinding.getCurrentDocbase();
        // Outside a request the docbase is null, which gives a key such as myapp@null.
        String key = appName + "@" + docbase;
        synchronized (s_instances)
        {
            TaskSpaceConfigurableActionDefinitionService service = s_instances.get(key);
            // Outside a request (the preset listener reloading the configured actions after a save)
            // no repository is current and no session holds an application manager: the service
            // a request loaded for the application serves.
            for (Iterator<TaskSpaceConfigurableActionDefinitionService> it = s_instances.values().iterator();
                 docbase == null && service == null && it.hasNext(); )
            {
                TaskSpaceConfigurableActionDefinitionService loaded = it.next();
                // The first cached service with the same application name wins, whichever
                // repository it was loaded for. The loop runs only while the docbase is null and
                // no service has been found.
                if (loaded.m_appName.equals(appName))
                    service = loaded;
            }
            if (service == null)
            {
                service = new TaskSpaceConfigurableActionDefinitionService(appName, docbase);
                // Loading runs while the cache lock is held, so concurrent first calls for the
                // same key load only once. If loading fails, the exception propagates and nothing
                // is cached.
                service.loadFromApplication();
                s_instances.put(key, service);
            }
            return service;
        }
    }

    /**
     * Drops the cached service of an application so that the next getInstance reads the
     * definitions again.
     */
    public static void clearInstance(String appName)
    {
        // The key is built from the current docbase, so only the entry for the current repository
        // is dropped.
        String key = appName + "@" + SessionManagerHttpBinding.getCurrentDocbase();
        synchronized (s_instances)
        {
            s_instances.remove(key);
        }
    }

    /*------------------------------------------------------------------------------------------
     * Loading
     *----------------------------------------------------------------------------------------*/

    private void loadFromApplication() throws TaskSpaceActionException
    {
        try
        {
            // The application manager supplies both the listing of the data objects and, where
            // needed, their content.
            TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(m_appName, m_docbase);
            List<IConfigElement> selectionMethodRoots = readDataObjects(appManager, ITaskSpaceApplication.TYPE_SELECTION_METHOD);
            List<IConfigElement> writerRoots = readDataObjects(appManager, ITaskSpaceApplication.TYPE_WRITER);
            List<IConfigElement> actionRoots = readDataObjects(appManager, ITaskSpaceApplication.TYPE_ACTION);
            // Plain actions live in the same dmc_ts_actions objects as configured actions, which
            // is why actionRoots is passed for both.
            loadDefinitions(selectionMethodRoots, writerRoots, actionRoots, actionRoots);
        }
        catch (ConfigServiceException e)
        {
            // Only the message of the ConfigServiceException is kept; the cause itself is not
            // attached.
            throw new TaskSpaceActionException("Failed to load the action definitions of application "
                    + m_appName + ": " + e.getMessage());
        }
    }

    private List<IConfigElement> readDataObjects(TaskSpaceApplicationManager appManager, String type)
            throws ConfigServiceException
    {
        List<IConfigElement> roots = new ArrayList<IConfigElement>();
        List<ApplicationComponent> components = appManager.getTSDataObjects(type);
        // A null listing is treated as no objects.
        if (components == null)
            return roots;
        for (ApplicationComponent component : components)
        {
            // A component that already carries its data is parsed directly. Otherwise its content
            // is loaded by name, which costs one repository round trip per component.
            String xml = component.getData();
            if (xml == null || xml.length() == 0)
                xml = appManager.loadTSDataObject(type, component.getName());
            IConfigElement root = toConfigElement(xml);
            // Components with blank content are skipped instead of failing the load.
            if (root != null)
                roots.add(root);
        }
        return roots;
    }

    private static IConfigElement toConfigElement(String xml) throws ConfigServiceException
    {
        // Blank XML yields null so that callers can skip it. Errors in non-blank XML are left to
        // TaskSpaceConfigData.getDocument.
        if (xml == null || xml.trim().length() == 0)
            return null;
        Document doc = TaskSpaceConfigData.getDocument(xml);
        // Only the root element is wrapped; elementsNamed later decides whether the root itself or
        // its children are the definitions.
        return new ConfigElement(doc.getDocumentElement(), null);
    }

    private static IConfigElement toConfigElement(ApplicationComponent component) throws TaskSpaceActionException
    {
        // A null component stands for a missing data object and gives null, which asList turns
        // into an empty list.
        if (component == null)
            return null;
        try
        {
            return toConfigElement(component.getData());
        }
        catch (ConfigServiceException e)
        {
            // Parse errors are rethrown with the component name, so the failing data object can be
            // identified.
            throw new TaskSpaceActionException("Invalid action definition data in " + component.getName()
                    + ": " + e.getMessage());
        }
    }

    private static List<IConfigElement> asList(IConfigElement root)
    {
        List<IConfigElement> list = new ArrayList<IConfigElement>();
        // Returning an empty list for null lets loadDefinitions loop over every part without null
        // checks.
        if (root != null)
            list.add(root);
        return list;
    }

    /**
     * Loads selection methods, writers, default configured actions and plain actions, in that
     * order (actions refer to the first two by name).
     */
    @Override
    public synchronized void loadConfiguredActionDefinitions(ApplicationComponent selectionMethods,
            ApplicationComponent actionWriters, ApplicationComponent configuredActions,
            ApplicationComponent plainActions) throws TaskSpaceActionException
    {
        // Each component contributes at most one root, so each part is loaded from a list of zero
        // or one element.
        loadDefinitions(asList(toConfigElement(selectionMethods)), asList(toConfigElement(actionWriters)),
                asList(toConfigElement(configuredActions)), asList(toConfigElement(plainActions)));
    }

    private synchronized void loadDefinitions(List<IConfigElement> selectionMethodRoots,
            List<IConfigElement> writerRoots, List<IConfigElement> actionRoots,
            List<IConfigElement> plainActionRoots) throws TaskSpaceActionException
    {
        // The flags are cleared first so that callers see a part as not loaded while its map is
        // being rebuilt.
        m_bSelectionMethodsLoaded = false;
        m_bConfiguredActionsLoaded = false;
        m_bPlainActionsLoaded = false;

        // Each map is cleared just before its part is refilled. If a part throws, the parts after
        // it keep their previous contents and their flags stay false.
        m_selectionMethods.clear();
        for (IConfigElement root : selectionMethodRoots)
            loadSelectionMethods(root);
        m_bSelectionMethodsLoaded = true;

        m_writers.clear();
        // Clearing also removed the default writers, so they are added back before the configured
        // writers, which may replace them by id.
        addDefaultWriters();
        for (IConfigElement root : writerRoots)
            loadWriters(root);

        m_configuredActions.clear();
        // Selection methods and writers must already be loaded here, because
        // createParameterDefinition and createActionDefinition resolve them by name.
        for (IConfigElement root : actionRoots)
            loadConfiguredActions(root);
        m_bConfiguredActionsLoaded = true;

        m_plainActions.clear();
        for (IConfigElement root : plainActionRoots)
            loadPlainActions(root);
        m_bPlainActionsLoaded = true;
    }

    /**
     * Registers the standard and launch-component writers under fixed ids. Each entry stores only
     * a class name, which createWriter instantiates when a definition is written.
     */
    private void addDefaultWriters()
    {
        TaskSpaceActionWriter standard = new TaskSpaceActionWriter();
        standard.setName(STANDARD_WRITER);
        standard.setClassName(TaskSpaceActionStandardDefWriter.class.getName());
        m_writers.put(STANDARD_WRITER, standard);

        TaskSpaceActionWriter launch = new TaskSpaceActionWriter();
        launch.setName(LAUNCH_COMPONENT_WRITER);
        launch.setClassName(TaskSpaceActionLaunchComponentDefWriter.class.getName());
        m_writers.put(LAUNCH_COMPONENT_WRITER, launch);
    }

    /** Collects the elements of the given name: the root itself or its children. */
    private static List<IConfigElement> elementsNamed(IConfigElement root, String name)
    {
        List<IConfigElement> elements = new ArrayList<IConfigElement>();
        // A data object whose root is the element itself holds exactly one definition. Any other
        // root is treated as a container whose direct children are searched; for example, a root
        // with three selection-method children yields three elements.
        if (name.equals(root.getName()))
        {
            elements.add(root);
            return elements;
        }
        Iterator it = root.getChildElements(name);
        // A null iterator is treated as having no children.
        while (it != null && it.hasNext())
            elements.add((IConfigElement) it.next());
        return elements;
    }

    private void loadSelectionMethods(IConfigElement root) throws TaskSpaceActionException
    {
        for (IConfigElement elem : elementsNamed(root, "selection-method"))
        {
            ITaskSpaceSelectionMethodDefinition method =
                    TaskSpaceSelectionMethodDefinitionFactory.getSelectionMethodDefinition(elem, m_appName, m_docbase);
            // The method's name becomes its map key, so a missing or empty id is rejected. A
            // duplicate id replaces the earlier method.
            if (method.getName() == null || method.getName().length() == 0)
                throw new TaskSpaceActionException("A selection method without id was found in application " + m_appName + ".");
            m_selectionMethods.put(method.getName(), method);
        }
    }

    private void loadWriters(IConfigElement root)
    {
        for (IConfigElement elem : elementsNamed(root, "action-writer"))
        {
            // The class may be given as an attribute or else as a child element; the attribute
            // wins when both are present.
            String name = elem.getAttributeValue("id");
            String className = elem.getAttributeValue("class");
            if (className == null)
                className = elem.getChildValue("class");
            if (name == null || className == null)
            {
                // Incomplete writer entries are logged and skipped rather than failing the load.
                // Actions that name such a writer later fall back to the standard writer.
                Trace.error(this, "Action writer without id or class ignored in application " + m_appName + ".", null);
                continue;
            }
            TaskSpaceActionWriter writer = new TaskSpaceActionWriter();
            writer.setName(name);
            // The class name is trimmed, but the id is stored as written, while
            // createActionDefinition trims the writer name it looks up.
            writer.setClassName(className.trim());
            m_writers.put(name, writer);
        }
    }

    private void loadConfiguredActions(IConfigElement root) throws TaskSpaceActionException
    {
        for (IConfigElement elem : elementsNamed(root, "action-definition"))
        {
            TaskSpaceActionDefinition def = createActionDefinition(elem);
            // Definitions are grouped by action id, and the first definition of an id starts a new
            // list.
            List<ITaskSpaceActionDefinition> defs = m_configuredActions.get(def.getName());
            if (defs == null)
            {
                defs = new ArrayList<ITaskSpaceActionDefinition>();
                m_configuredActions.put(def.getName(), defs);
            }
            // A later definition with the same primary scope replaces the earlier one.
            for (Iterator<ITaskSpaceActionDefinition> it = defs.iterator(); it.hasNext();)
            {
                if (sameScope(it.next().getActionScope(), def.getActionScope()))
                    it.remove();
            }
            // The new definition is appended after any same-scope entry has been removed, so each
            // list holds at most one definition per primary scope. For example, two definitions of
            // open for type=dm_document leave only the second, while one for dm_folder stays
            // beside it.
            defs.add(def);
        }
    }

    private TaskSpaceActionDefinition createActionDefinition(IConfigElement elem) throws TaskSpaceActionException
    {
        // The id names the target action and is the map key, so it is mandatory.
        String id = elem.getAttributeValue("id");
        if (id == null || id.length() == 0)
            throw new TaskSpaceActionException("An action definition without id was found in application " + m_appName + ".");

        IConfigElement labelElem = elem.getChildElement("label");
        // Without a label element, the id also serves as the label.
        String label = labelElem != null ? TaskSpaceActionUtil.getElementString(labelElem, m_appName, m_docbase) : id;
        String callback = elem.getChildValue("callback");

        String scopeString = elem.getChildValue("scope");
        // A missing or blank scope defaults to the scope built from ActionScope.APPLICATION and
        // ActionScope.TASKSPACE.
        if (scopeString == null || scopeString.trim().length() == 0)
            scopeString = ActionScope.APPLICATION + "=" + ActionScope.TASKSPACE;
        ActionScope scope = new ActionScope(scopeString.trim());

        List<ITaskSpaceActionParameterDefinition> params = new ArrayList<ITaskSpaceActionParameterDefinition>();
        IConfigElement paramsElem = elem.getChildElement("params");
        if (paramsElem != null)
        {
            // Each param becomes a parameter definition in document order. A param that names an
            // undefined selection method fails the whole load.
            for (Iterator it = paramsElem.getChildElements("param"); it.hasNext();)
                params.add(createParameterDefinition(id, (IConfigElement) it.next()));
        }

        List<ITaskSpaceRequiredInputParameterDefinition> requiredInputs = new ArrayList<ITaskSpaceRequiredInputParameterDefinition>();
        IConfigElement inputsElem = elem.getChildElement("required-inputs");
        if (inputsElem != null)
        {
            for (Iterator it = inputsElem.getChildElements("required-input"); it.hasNext();)
            {
                IConfigElement inputElem = (IConfigElement) it.next();
                TaskSpaceRequiredInputParameterDefinition input = new TaskSpaceRequiredInputParameterDefinition();
                input.setParamName(inputElem.getAttributeValue("name"));
                // Only an explicit false, in any letter case, makes an input optional; a missing
                // attribute means required.
                input.setRequiredForActionExecution(!"false".equalsIgnoreCase(inputElem.getAttributeValue("required")));
                requiredInputs.add(input);
            }
        }

        TaskSpaceActionDefinition def = new TaskSpaceActionDefinition(id, label, callback, scope, params, requiredInputs);

        String writerName = elem.getChildValue("writer");
        // The writer name is trimmed before the lookup, and the definition receives the cached
        // writer entry itself.
        TaskSpaceActionWriter writer = writerName != null ? m_writers.get(writerName.trim()) : null;
        if (writer == null)
        {
            // The error is logged only when a writer name was given; an absent writer element uses
            // the standard writer silently.
            if (writerName != null)
                Trace.error(this, "Action writer " + writerName + " of action " + id + " is not configured; the standard writer is used.", null);
            writer = m_writers.get(STANDARD_WRITER);
        }
        def.setActionDefinitionWriter(writer);

        // Return values keep document order, and the list is empty when there is no return-values
        // element.
        List<String> returnValues = new ArrayList<String>();
        IConfigElement returnsElem = elem.getChildElement("return-values");
        if (returnsElem != null)
        {
            for (Iterator it = returnsElem.getChildElements("value"); it.hasNext();)
                returnValues.add(((IConfigElement) it.next()).getValue());
        }
        def.setActionReturnValues(returnValues);

        IConfigElement openElem = elem.getChildElement("open-item");
        if (openElem != null)
        {
            // The open-item element alone enables opening an item, even when neither attribute is
            // set.
            def.setCanLaunchOpenItem(true);
            // The component goes first: a container given alone is treated as the component.
            def.setOpenItemComponentId(openElem.getAttributeValue("component"));
            String container = openElem.getAttributeValue("container");
            if (container != null)
                def.setOpenItemContainerId(container);
        }
        return def;
    }

    private ITaskSpaceActionParameterDefinition createParameterDefinition(String actionId, IConfigElement paramElem)
            throws TaskSpaceActionException
    {
        String name = paramElem.getAttributeValue("name");
        // A parameter without a name aborts loading of the whole action definition.
        if (name == null || name.length() == 0)
            throw new TaskSpaceActionException("A parameter without name was found in action definition " + actionId + ".");
        IConfigElement labelElem = paramElem.getChildElement("label");
        IConfigElement descElem = paramElem.getChildElement("desc");
        // The label defaults to the parameter name, while a missing description stays null.
        String label = labelElem != null ? TaskSpaceActionUtil.getElementString(labelElem, m_appName, m_docbase) : name;
        String desc = descElem != null ? TaskSpaceActionUtil.getElementString(descElem, m_appName, m_docbase) : null;

        TaskSpaceActionParameterDefinition param = new TaskSpaceActionParameterDefinition(name, label, desc);

        IConfigElement mapsElem = paramElem.getChildElement("maps");
        if (mapsElem != null)
        {
            for (Iterator it = mapsElem.getChildElements("map"); it.hasNext();)
            {
                String mapName = ((IConfigElement) it.next()).getValue();
                // Each map name must exactly match the id of a selection method loaded earlier.
                ITaskSpaceSelectionMethodDefinition method = m_selectionMethods.get(mapName);
                if (method == null)
                    throw new TaskSpaceActionException("Selection method " + mapName + " of parameter " + name
                            + " in action definition " + actionId + " is not defined.");
                // Each parameter gets its own copy, so changes made through one parameter do not
                // alter the cached method.
                param.addParameterMapDefinition(copyOf(method));
            }
        }

        List<ParameterDependant> dependants = new ArrayList<ParameterDependant>();
        IConfigElement dependantsElem = paramElem.getChildElement("dependants");
        if (dependantsElem != null)
        {
            for (Iterator it = dependantsElem.getChildElements("dependant"); it.hasNext();)
            {
                IConfigElement depElem = (IConfigElement) it.next();
                // Dependant attributes are stored as given, and missing ones become null.
                dependants.add(new ParameterDependant(depElem.getAttributeValue("key"),
                        depElem.getAttributeValue("param"), depElem.getAttributeValue("map")));
            }
        }
        param.setParameterDependants(dependants);

        String value = paramElem.getChildValue("value");
        List<ITaskSpaceSelectionMethodDefinition> maps = param.getParamMapDefinitions();
        // Only the first map decides how the configured value is looked up. Any further maps are
        // stored on the parameter but not used for the lookup.
        ITaskSpaceSelectionMethodDefinition firstMap = maps.isEmpty() ? null : maps.get(0);
        param.setActionParamLookup(createLookup(value, firstMap));
        return param;
    }

    private static ITaskSpaceSelectionMethodDefinition copyOf(ITaskSpaceSelectionMethodDefinition method)
    {
        try
        {
            // If cloning is not supported, the cached instance is returned instead of failing.
            return method.clone();
        }
        catch (CloneNotSupportedException e)
        {
            return method;
        }
    }

    private static ITaskSpaceActionParamLookup createLookup(String value, ITaskSpaceSelectionMethodDefinition method)
    {
        if (method == null)
        {
            // Without a selection method the value is used as given.
            TaskSpaceActionParamLookup lookup = new TaskSpaceActionParamLookup();
            lookup.setLookupValue(value);
            return lookup;
        }
        // With a selection method, the factory chooses the kind of lookup for the value.
        return TaskSpaceParamLookupFactory.createParamLookup(value, method);
    }

    private void loadPlainActions(IConfigElement root)
    {
        for (IConfigElement elem : elementsNamed(root, "plain-action"))
        {
            String id = elem.getAttributeValue("id");
            // Plain actions without an id are skipped silently, whereas a configured action
            // without an id aborts the load.
            if (id == null || id.length() == 0)
                continue;
            String callback = elem.getAttributeValue("callback");
            // The callback may be an attribute or a child element, and it stays null when neither
            // is present.
            if (callback == null)
                callback = elem.getChildValue("callback");
            // A description attribute is used as written, and a description element is resolved
            // through TaskSpaceActionUtil.getElementString. With neither, the id is used.
            String desc = elem.getAttributeValue("description");
            if (desc == null)
            {
                IConfigElement descElem = elem.getChildElement("description");
                desc = descElem != null ? TaskSpaceActionUtil.getElementString(descElem, m_appName, m_docbase) : id;
            }
            // A later plain action with the same id replaces the earlier one.
            m_plainActions.put(id, new TaskSpacePlainActionDefinition(id, desc, callback));
        }
    }

    /*------------------------------------------------------------------------------------------
     * Loaded state
     *----------------------------------------------------------------------------------------*/

    @Override
    public boolean areDefaultConfiguredActionsLoaded()
    {
        // These getters are not synchronized, and they report only whether the last load finished
        // each part.
        return m_bConfiguredActionsLoaded;
    }

    @Override
    public boolean areSelectionMethodDefintionsLoaded()
    {
        return m_bSelectionMethodsLoaded;
    }

    @Override
    public boolean arePlainActionDefinitionsLoaded()
    {
        return m_bPlainActionsLoaded;
    }

    /*------------------------------------------------------------------------------------------
     * Configured actions
     *----------------------------------------------------------------------------------------*/

    @Override
    public synchronized boolean hasDefaultConfiguredActionDefintions()
    {
        // True when at least one action id has a definition.
        return !m_configuredActions.isEmpty();
    }

    @Override
    public synchronized boolean doesDefaultConfiguredActionExists(String actionId)
    {
        // A null id gives false instead of being passed to the map.
        return actionId != null && m_configuredActions.containsKey(actionId);
    }

    /**
     * Scopes compare by their primary elements (everything but application and version); a
     * "generic" or empty scope matches the definitions without primary elements.
     */
    private static ActionScope toScope(String actionScope)
    {
        // A string without '=' cannot name a scope element, so it is handled like generic; for
        // example, both generic and xyz give null.
        if (actionScope == null)
            return null;
        String trimmed = actionScope.trim();
        if (trimmed.length() == 0 || trimmed.equals("generic") || trimmed.indexOf('=') < 0)
            return null;
        return new ActionScope(trimmed);
    }

    private static boolean sameScope(ActionScope defScope, ActionScope scope)
    {
        // A null scope matches only definitions with no scope or a generic one. A generic scope on
        // either side matches only a generic scope on the other side. Otherwise compareTo must
        // report equal primary elements.
        if (scope == null)
            return defScope == null || defScope.isGeneric();
        if (defScope == null)
            return scope.isGeneric();
        if (defScope.isGeneric() || scope.isGeneric())
            return defScope.isGeneric() && scope.isGeneric();
        return defScope.compareTo(scope) == ActionScope.PRIMARY_SCOPE_ELEMENTS_EQUAL;
    }

    private ITaskSpaceActionDefinition findDefinition(String actionId, String actionScope)
    {
        List<ITaskSpaceActionDefinition> defs = m_configuredActions.get(actionId);
        if (defs == null)
            return null;
        // Definitions are checked in load order, and the first matching scope wins.
        ActionScope scope = toScope(actionScope);
        for (ITaskSpaceActionDefinition def : defs)
        {
            if (sameScope(def.getActionScope(), scope))
                return def;
        }
        return null;
    }

    @Override
    public synchronized boolean doesConfiguredActionDefinitionWithScopeExist(String actionId, String actionScope)
            throws TaskSpaceActionException
    {
        if (actionId == null)
            throw new TaskSpaceActionException("The action id cannot be null.");
        // A null or generic scope string finds the generic definition, if there is one.
        return findDefinition(actionId, actionScope) != null;
    }

    @Override
    public synchronized List<String> getDefaultConfiguredActionDefintionsScopes(String actionId) throws TaskSpaceActionException
    {
        List<ITaskSpaceActionDefinition> defs = m_configuredActions.get(actionId);
        // Unlike the other queries, an unknown id is an error here rather than an empty result.
        if (defs == null)
            throw new TaskSpaceActionException("No configured action definition exists for action " + actionId + ".");
        List<String> scopes = new ArrayList<String>();
        for (ITaskSpaceActionDefinition def : defs)
            scopes.add(def.getActionScope().getFullScopeString());
        return scopes;
    }

    /**
     * Returns a copy of the definition, so callers may fill in its lookup values.
     */
    @Override
    public synchronized ITaskSpaceActionDefinition getDefaultConfiguredAction(String actionId, String actionScope)
            throws TaskSpaceActionException
    {
        ITaskSpaceActionDefinition def = findDefinition(actionId, actionScope);
        if (def == null)
            throw new TaskSpaceActionException("No configured action definition exists for action " + actionId
                    + " with scope " + actionScope + ".");
        try
        {
            // The caller receives a clone, so changes to it leave the cached definition untouched.
            return def.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new TaskSpaceActionException("Failed to copy the definition of action " + actionId + ": " + e.getMessage());
        }
    }

    @Override
    public synchronized List<String> getAllDefaultConfiguredActionsIds()
    {
        // Returns a new list in load order, so callers cannot change the cache through it.
        return new ArrayList<String>(m_configuredActions.keySet());
    }

    @Override
    public synchronized String getConfiguredActionNlsLabelKeyFromId(String actionId)
    {
        List<ITaskSpaceActionDefinition> defs = m_configuredActions.get(actionId);
        if (defs == null || defs.isEmpty())
            return actionId;
        // The label of the first kept definition is used, whatever its scope, and an unknown id is
        // returned as its own label.
        return defs.get(0).getLabel();
    }

    /*------------------------------------------------------------------------------------------
     * Plain actions
     *----------------------------------------------------------------------------------------*/

    @Override
    public synchronized List<String> getAllPlainActionsIds()
    {
        return new ArrayList<String>(m_plainActions.keySet());
    }

    @Override
    public synchronized List<ITaskSpacePlainActionDefinition> getAllPlainActions()
    {
        // Returns a new list of the cached definitions in load order.
        return new ArrayList<ITaskSpacePlainActionDefinition>(m_plainActions.values());
    }

    @Override
    public synchronized ITaskSpacePlainActionDefinition getPlainActionDefinition(String name)
    {
        // A null or unknown name gives null.
        return name == null ? null : m_plainActions.get(name);
    }

    /*------------------------------------------------------------------------------------------
     * Selection methods
     *----------------------------------------------------------------------------------------*/

    @Override
    public synchronized boolean hasSelectionMethodDefinitions()
    {
        return !m_selectionMethods.isEmpty();
    }

    @Override
    public synchronized boolean doesSelectionMethodExist(String selectionMethodName)
    {
        return selectionMethodName != null && m_selectionMethods.containsKey(selectionMethodName);
    }

    @Override
    public synchronized ITaskSpaceSelectionMethodDefinition getSelectionMethodDefinitionByName(String selectionMethodName)
            throws TaskSpaceActionException
    {
        // Unlike doesSelectionMethodExist, a null or unknown name is an error here.
        ITaskSpaceSelectionMethodDefinition method = selectionMethodName == null ? null
                : m_selectionMethods.get(selectionMethodName);
        if (method == null)
            throw new TaskSpaceActionException("Selection method " + selectionMethodName + " is not defined in application "
                    + m_appName + ".");
        // The cached instance is returned rather than a copy, so all callers share it.
        return method;
    }

    @Override
    public synchronized List<ITaskSpaceSelectionMethodDefinition> getAllSelectionMethodDefinitions()
    {
        return new ArrayList<ITaskSpaceSelectionMethodDefinition>(m_selectionMethods.values());
    }

    /*------------------------------------------------------------------------------------------
     * Values and WDK definitions
     *----------------------------------------------------------------------------------------*/

    @Override
    public synchronized String getParamLookupValue(String actionId, String paramName) throws TaskSpaceActionException
    {
        // Definitions are searched in load order, and the first one that has the parameter
        // answers, whatever its scope.
        List<ITaskSpaceActionDefinition> defs = m_configuredActions.get(actionId);
        if (defs != null)
        {
            for (ITaskSpaceActionDefinition def : defs)
            {
                ITaskSpaceActionParameterDefinition param = def.getConfiguredActionParameter(paramName);
                // Parameters of other implementations are skipped, because only this
                // implementation offers lookupValue.
                if (param instanceof TaskSpaceActionParameterDefinition)
                    return ((TaskSpaceActionParameterDefinition) param).lookupValue();
            }
        }
        throw new TaskSpaceActionException("Parameter " + paramName + " is not defined for action " + actionId + ".");
    }

    @Override
    public synchronized Element getWDKActionDefinition(Document xmldoc, TaskSpaceAction theTSA) throws TaskSpaceActionException
    {
        if (theTSA == null)
            throw new TaskSpaceActionException("The TaskSpace action cannot be null.");
        String targetAction = theTSA.getTargetAction();
        ActionScope scope = theTSA.getActionScope();
        ITaskSpaceActionDefinition def = null;
        // An exact primary-scope match is preferred. The generic definition of the target action
        // is used only when no exact match exists.
        List<ITaskSpaceActionDefinition> defs = m_configuredActions.get(targetAction);
        if (defs != null)
        {
            for (ITaskSpaceActionDefinition candidate : defs)
            {
                if (sameScope(candidate.getActionScope(), scope))
                {
                    def = candidate;
                    break;
                }
            }
            // Fall back to the generic definition of the target action.
            if (def == null)
            {
                for (ITaskSpaceActionDefinition candidate : defs)
                {
                    if (candidate.getActionScope().isGeneric())
                    {
                        def = candidate;
                        break;
                    }
                }
            }
        }
        if (def == null)
            throw new TaskSpaceActionException("No configured action definition exists for target action "
                    + targetAction + " of action " + theTSA.getName() + ".");

        // A new writer instance is created for every call, so no writer state carries over from
        // one action to the next.
        ITaskSpaceActionDefinitionWriter writer = createWriter(def.getActionDefinitionWriter());
        // The action and the definition must both be set before createTaskSpaceActionDefinition,
        // which receives only the document.
        writer.setTaskSpaceAction(theTSA);
        writer.setTaskSpaceActionDefinition(def);
        return writer.createTaskSpaceActionDefinition(xmldoc);
    }

    private static ITaskSpaceActionDefinitionWriter createWriter(TaskSpaceActionWriter writerDef)
            throws TaskSpaceActionException
    {
        // A missing writer entry or class name falls back to a new standard writer.
        if (writerDef == null || writerDef.getClassName() == null)
            return new TaskSpaceActionStandardDefWriter();
        try
        {
            Class<?> cls = Class.forName(writerDef.getClassName());
            // The writer class needs a public no-argument constructor. Any failure, including a
            // class that does not implement the writer interface, becomes a
            // TaskSpaceActionException.
            return (ITaskSpaceActionDefinitionWriter) cls.newInstance();
        }
        catch (Exception e)
        {
            throw new TaskSpaceActionException("Failed to create action writer " + writerDef.getName() + " ("
                    + writerDef.getClassName() + "): " + e);
        }
    }

    @Override
    public void setSuppliedArgumentsForTargetAction(IConfigElement targetActionArgs, ArgumentList callingArgs)
            throws RequiredArgumentException, TaskSpaceActionException
    {
        if (targetActionArgs == null)
            return;
        // Each param-value names an argument together with either a fixed value or, through its
        // map attribute, a selection method that resolves the value.
        for (Iterator it = targetActionArgs.getChildElements("param-value"); it.hasNext();)
        {
            IConfigElement paramValue = (IConfigElement) it.next();
            String name = paramValue.getAttributeValue("name");
            String mapName = paramValue.getAttributeValue("map");
            String value = paramValue.getAttributeValue("value");
            // Entries without a name are ignored.
            if (name == null)
                continue;

            String resolved;
            // getSelectionMethodDefinitionByName throws for an unknown map name, so a
            // misconfigured map fails the whole call.
            if (mapName != null && mapName.length() > 0)
                resolved = lookupMappedParamValue(callingArgs, getSelectionMethodDefinitionByName(mapName), value, name);
            else
                resolved = value;

            // For example, name=objectId with an empty configured value keeps the objectId the
            // caller passed. If the caller passed none, the argument is reported as missing.
            if (resolved == null || resolved.length() == 0)
            {
                // A value passed by the caller stands in for an empty configured one.
                if (callingArgs.get(name) != null && callingArgs.get(name).length() > 0)
                    continue;
                throw new RequiredArgumentException("No value could be found for the required argument '" + name + "'.");
            }
            // A resolved value replaces any argument of the same name, including one the caller
            // passed.
            if (callingArgs.get(name) != null)
                callingArgs.replace(name, resolved);
            else
                callingArgs.add(name, resolved);
        }
    }

    @Override
    public String lookupMappedParamValue(ArgumentList callingArgsList, ITaskSpaceSelectionMethodDefinition selectionMapDef,
            String tsaParamName, String paramDefName) throws RequiredArgumentException
    {
        // Without a selection method, the configured value is returned unchanged.
        if (selectionMapDef == null)
            return tsaParamName;

        ParamValueSelectionMethodType type = selectionMapDef.getSelectionMethod();
        if (type == ParamValueSelectionMethodType.INPUT)
        {
            // The configured value says whether the user supplies it, it is ignored, or it is fixed.
            if (tsaParamName == null || TaskSpaceActionUtil.REQUEST_INPUT_PARAM.equals(tsaParamName))
            {
                // A null configured value or the request-input marker means the user must supply
                // the argument, so an empty caller value is an error.
                String input = callingArgsList.get(paramDefName);
                if (input == null || input.length() == 0)
                    throw new RequiredArgumentException("The user input for argument '" + paramDefName + "' is missing.");
                return input;
            }
            // The ignore-input marker takes whatever the caller passed, or an empty string, and
            // never fails.
            if (TaskSpaceActionUtil.IGNORE_INPUT_PARAM.equals(tsaParamName))
            {
                String input = callingArgsList.get(paramDefName);
                return input != null ? input : "";
            }
            // Any other configured value is fixed and overrides whatever the user entered.
            return tsaParamName;
        }

        if (selectionMapDef instanceof ParameterValueContextSelectionMethod)
        {
            // Context lists name a value of the calling arguments or of the tab context.
            String value = callingArgsList.get(tsaParamName);
            // Caller arguments take precedence, and the tab context is consulted only when the
            // caller's value is null or empty.
            if (value == null || value.length() == 0)
            {
                ITaskSpaceTabContext context = TaskSpaceUtil.getTaskSpaceTabContext();
                if (context != null && context.getContextValues() != null)
                    value = context.getContextValues().get(tsaParamName);
            }
            if (value == null || value.length() == 0)
                throw new RequiredArgumentException("The context value '" + tsaParamName + "' for argument '"
                        + paramDefName + "' is missing.");
            return value;
        }

        // All other selection methods need a configured value to look up.
        if (tsaParamName == null || tsaParamName.length() == 0)
            throw new RequiredArgumentException("No value is configured for argument '" + paramDefName + "'.");
        try
        {
            ITaskSpaceActionParamLookup lookup = TaskSpaceParamLookupFactory.createParamLookup(tsaParamName, selectionMapDef);
            String value = lookup.lookupActionParamterValue();
            // When the lookup finds nothing, the configured value itself is returned.
            return value != null ? value : tsaParamName;
        }
        catch (TaskSpaceActionException e)
        {
            // Lookup failures are reported as a missing argument, so callers handle a single
            // exception type.
            throw new RequiredArgumentException("Failed to resolve argument '" + paramDefName + "' through map '"
                    + selectionMapDef.getName() + "': " + e.getMessage());
        }
    }

    @Override
    public void setTabContextValuesInArguments(ArgumentList callingArgsList)
    {
        ITaskSpaceTabContext context = TaskSpaceUtil.getTaskSpaceTabContext();
        // Nothing is added when there is no tab context or it holds no values.
        if (context == null || context.getContextValues() == null)
            return;
        ArgumentList contextValues = context.getContextValues();
        for (Iterator<String> it = contextValues.nameIterator(); it.hasNext();)
        {
            String name = it.next();
            String value = contextValues.get(name);
            // For example, if the caller's docId is empty and the context holds docId=5, docId
            // becomes 5, while a caller value of 7 stays 7. A name the caller lacks is added even
            // when its context value is null.
            String current = callingArgsList.get(name);
            // Values the caller passed win over the tab context.
            if (current == null)
                callingArgsList.add(name, value);
            else if (current.length() == 0 && value != null)
                callingArgsList.replace(name, value);
        }
    }
}

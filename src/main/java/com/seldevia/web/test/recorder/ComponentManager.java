package com.seldevia.web.test.recorder;

import com.seldevia.web.failover.TransientObjectWrapper;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.TestFrameworkBootstrapService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The component manager maintains component data across requests. <br>
 * 
 */
class ComponentManager
{
    /**
     * Components listed as static in configuration are kept without limit; all others go to the
     * bounded dynamic map.
     */
    private Map m_staticComponentData = null;
    private Map m_dynamicComponentData = null;

    private static Map g_componentIdToFrameMap = null;
    private static Set g_staticComponents = null;

    private static final String RECORDER_COMPONENT_MANAGER = "recorderComponentManager";
    private static final String DEFAULT_COMPONENT = "__default__";

    private static final int MAX_NUMBER_DYNAMIC_COMPONENT = 10;


    /**
     * DO NOT use default constructor. Use getInstance() to obtain an instance.
     */
    private ComponentManager()
    {
        super();
        initMap();
    }

    /**
     * Static getter of the session's component manager.
     * 
     * @return the component manager
     */
    private static synchronized ComponentManager getInstance()
    {
        // The manager is kept per client session; the transient wrapper may come back empty after
        // failover, in which case a fresh manager replaces it.
        TransientObjectWrapper wrapper = (TransientObjectWrapper) ClientSessionState.getAttribute(RECORDER_COMPONENT_MANAGER);
        ComponentManager result = null;
        if (wrapper != null)
        {
            result = (ComponentManager) wrapper.get();
        }
        if (result == null)
        {
            result = new ComponentManager();
            ClientSessionState.setAttribute(RECORDER_COMPONENT_MANAGER,
                    new TransientObjectWrapper(result));
        }
        return result;
    }

    /**
     * Archive component manager for failover.
     * 
     * @return the component manager
     */
    static final synchronized Object getArchive()
    {
        // Returns the live instance, so the archive is the same object the session keeps using.
        return getInstance();
        // currently componentManager is made transient.
    }

    /**
     * Restore component manager after failover.
     * 
     * @param archive
     *            the component manager archived earlier.
     */
    static final synchronized void restoreArchive(Object archive)
    {
        // Any other archive type is rejected with IllegalStateException instead of being ignored.
        if (archive instanceof ComponentManager)
        {
            ClientSessionState.setAttribute(RECORDER_COMPONENT_MANAGER, new TransientObjectWrapper(archive));
            // currently componentManager is made transient.
        }
        else
        {
            throw new IllegalStateException("ComponentManager.restore can't restore with the specified archive");
        }
    }

    /**
     * Process a component.<br>
     * <ol>
     * <li>Convert its component id to the corresponding frame id.</li>
     * <li>Save the component data.</li>
     * </ol>
     * 
     * @param component
     *            The component associated with an event.
     */
    static synchronized void processComponent(Form component)
    {
        ComponentManager instance = getInstance();
        String compId = component.getId();
        String frameId = null;

        Map componentFrameMap = getComponentFrameMap();
        // Components with no entry of their own fall back to the default entry; with no default
        // entry either, the frame is null.
        if (componentFrameMap.containsKey(compId))
        {
            frameId = (String) componentFrameMap.get(compId);
        }
        else
        {
            frameId = (String) componentFrameMap.get(DEFAULT_COMPONENT);
        }
        // A component id is stored in only one of the two maps, chosen by the static component
        // configuration.
        if (getStaticComponents().contains(compId))
        {
            instance.m_staticComponentData.put(compId, new ComponentData(component, frameId));
        }
        else
        {
            instance.m_dynamicComponentData.put(compId, new ComponentData(component, frameId));
        }
    }

    /**
     * Get record of the specific component.
     * 
     * @param componentId
     *            The component Id.
     * @return the component wrapper.
     */
    static synchronized ComponentData getComponentData(String componentId)
    {
        ComponentManager instance = getInstance();
        // Dynamic data is checked first, so a dynamic entry shadows a static one with the same id.
        ComponentData result = (ComponentData) instance.m_dynamicComponentData.get(componentId);
        if (result == null)
        {
            result = (ComponentData) instance.m_staticComponentData.get(componentId);
        }
        return result;
    }

    /**
     * Get record of the specific component.
     * 
     * @param component
     *            The component.
     * @return the component wrapper.
     */
    static synchronized ComponentData getComponentData(Form component)
    {
        return getComponentData(component.getId());
    }

    private void initMap()
    {
        m_staticComponentData = new HashMap();

        // keeps only the most recently added dynamic components
        m_dynamicComponentData = new LinkedHashMap()
        {

            @SuppressWarnings("unchecked") //$NON-NLS-1$
            protected boolean removeEldestEntry(final Map.Entry eldest)
            {
                // Keeps at most 10 dynamic components; adding an 11th evicts the oldest inserted
                // one. Re-putting an id does not refresh its age, because insertion order is used.
                return size() > MAX_NUMBER_DYNAMIC_COMPONENT;
            }
        };
    }

    /**
     * A synchronized method to lazy initialize the static g_componentIdToFrameMap. <br>
     * The map is initialized with the following records: <br>
     * testframeworkconfig.componentframemap.(list of)entry <br>
     * Each entry contains a component and a frame child element. <br>
     * 
     * @return Map componentIdToFrameMap.
     */
    private static synchronized Map getComponentFrameMap()
    {
        // Built once per class load from configuration; later configuration changes are not picked
        // up.
        if (g_componentIdToFrameMap == null)
        {
            g_componentIdToFrameMap = new HashMap();
            IConfigElement mapTag = TestFrameworkBootstrapService.getService().getConfigChildElement("componentframemap");

            if (mapTag != null)
            {
                for (Iterator i = mapTag.getChildElements("entry");
                        i.hasNext();)
                {
                    IConfigElement entryTag = (IConfigElement) i.next();
                    String compId = entryTag.getChildValue("component");
                    String frameId = entryTag.getChildValue("frame");
                    if (compId == null || compId.length() == 0)
                    {
                        // An entry with a missing or empty component id becomes the default
                        // mapping used by processComponent.
                        compId = DEFAULT_COMPONENT;
                    }
                    // An empty frame is stored as null, so the same value is used as when no frame
                    // is configured.
                    if (frameId != null && frameId.length() == 0)
                    {
                        frameId = null;
                    }
                    g_componentIdToFrameMap.put(compId, frameId);
                }
            }
        }
        return g_componentIdToFrameMap;
    }

    /**
     * A synchronized method to lazy initialize g_staticComponents. <br>
     * This method bootstraps the following configuration information into the static componentId Set. <br>
     * testframeworkconfig.staticcomponents.(list of)component <br>
     * 
     * @return Set static component ids to be registered with the recorder.
     */
    private static synchronized Set getStaticComponents()
    {
        if (g_staticComponents == null)
        {
            g_staticComponents = new HashSet();
            IConfigElement staticComponentsTag = TestFrameworkBootstrapService.getService().getConfigChildElement("staticcomponents");
            if (staticComponentsTag != null)
            {
                Iterator i = staticComponentsTag.getChildElements("component");
                while (i.hasNext())
                {
                    IConfigElement element = (IConfigElement) i.next();
                    String compId = element.getValue();
                    if (compId == null || compId.length() == 0)
                    {
                        // An empty static component id is treated as a configuration error and
                        // stops initialization with an Error.
                        throw new Error("ComponentManager: testframeworkconfig.staticcomponents.component element can't be null or empty."); //$NON-NLS-1$
                    }
                    g_staticComponents.add(compId);
                }
            }
        }
        return g_staticComponents;
    }

    /**
     * Structure of a component data entry.
     */
    static class ComponentData
    {
        // private member variables
        private WeakReference m_component = null;
        private String m_componentId = null;
        private String m_frame = null;

        // constructors
        private ComponentData(Form component, String frameId)
        {
            super();
            // Weak reference, so a released component can be collected; getComponent then returns
            // null while the id and frame remain.
            m_component = new WeakReference(component);
            m_componentId = component.getId();
            m_frame = frameId;
        }

        // accessor
        /**
         * @return The referenced component.
         */
        Component getComponent()
        {
            return (Component) m_component.get();
        }

        /**
         * @return The id of the component.
         */
        String getId()
        {
            return m_componentId;
        }

        /**
         * @return The frame associated with the component.
         */
        String getFrame()
        {
            return m_frame;
        }
    }
}

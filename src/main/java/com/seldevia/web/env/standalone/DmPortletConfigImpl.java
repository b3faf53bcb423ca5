package com.seldevia.web.env.standalone;

import com.seldevia.web.common.ResourceFileUtil;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;

/**
 * One configuration per component ID; building it loads and initialises the portlet that
 * implements the component.
 */
public final class DmPortletConfigImpl implements PortletConfig, IStandaloneConstants {

    private String m_strPortletName = null;

    private String m_strComponentId = null;

    private Portlet m_portlet = null;

    /**
     * Shared by all threads; entries are never removed, so each component's portlet lives as long
     * as the class.
     */
    private static HashMap m_mapInstanceByComponent = new HashMap(23);

    //////////////////////////////////////////////////////////////////////////
    // static methods
    //////////////////////////////////////////////////////////////////////////

    /**
     * Retrieve an instance of the PortletConfigImpl for a given component ID.
     *
     * @param strComponentId The ID for the component for which
     *                       a portlet configuration is desired.
     */
    public static PortletConfig getInstance(String strComponentId) {
        // The read and the create both happen under the lock, so each component ID gets one
        // portlet.
        PortletConfig instance;

        synchronized (m_mapInstanceByComponent) {
            instance = (PortletConfig) m_mapInstanceByComponent.
                    get(strComponentId);
            // if instance of config for this component
            // does not yet exists create and store it.
            if (instance == null) {
                instance = new DmPortletConfigImpl(strComponentId);
                m_mapInstanceByComponent.put(strComponentId, instance);
            }
        }
        return instance;
    }

    /**
     * Retrieve the Portlet implementation for a given component ID.
     *
     * @param strComponentId The ID for the component for which
     *                       a portlet implementation is desired.
     *
     * @return A Portlet instance which implements the behavior of the
     *         identified component.
     */
    public static Portlet getPortletImplementation(String strComponentId) {
        // Creates and initialises the portlet on first call for an unknown component ID.
        return ((DmPortletConfigImpl) getInstance(strComponentId)).m_portlet;
    }


    //////////////////////////////////////////////////////////////////////////
    // constructors
    //////////////////////////////////////////////////////////////////////////

    /**
     * Private constructor; instances are obtained through getInstance.
     * Takes a component ID, loads the implementing class and initializes it
     * so that it can be retrieved using the getPortletImplementation method.
     *
     * @param componentId The ID for the component which is to be
     *                    created and have its Portlet lifecycle managed.
     *
     * @throws WrapperRuntimeException if the implementing class cannot be instantiated.
     */
    private DmPortletConfigImpl(String componentId) {
        m_strComponentId = componentId;

        // The component ID is used as the portlet name.
        m_strPortletName = componentId;

        try {
            // Requires DmPortletContextImpl.setServletContext to have run first; otherwise
            // getInstance returns null and the call fails with a wrapped exception.
            PortletContext context = DmPortletContextImpl.getInstance();

            // The implementing class is loaded through the context's class loader by its fixed
            // name rather than from configuration.
            Class implementorClass = context.getClass().getClassLoader().
                    loadClass("com.seldevia.web.env.jsr168.DocumentumComponent");

            m_portlet = (Portlet) implementorClass.newInstance();

            // init runs inside the constructor, so any failure there means no instance is stored
            // for the ID.
            m_portlet.init(this);
        } catch (Exception e) {
            throw new WrapperRuntimeException(e);
        }
    }


    //////////////////////////////////////////////////////////////////////////
    // instance methods
    //////////////////////////////////////////////////////////////////////////

    /**
     * Get the value of the specified initialization parameter.
     * Initialization parameters are not supported, so this always returns null.
     *
     * @param strName the name of the initialization parameter
     *
     * @return null
     *
     * @exception IllegalArgumentException Thrown to indicate that an
     *            illegal user argument has been specified.
     */
    public String getInitParameter(String strName)
            throws IllegalArgumentException {
        return null;
    }

    /**
     * Get the names of all initialization parameters of the
     * portlet. Initialization parameters are not supported, so this
     * always returns null.
     *
     * @return null
     */
    public Enumeration getInitParameterNames() {
        return null;
    }

    /**
     * Get the portlet context.
     *
     * @return      Portlet context.
     */
    public PortletContext getPortletContext() {
        return DmPortletContextImpl.getInstance();
    }

    /**
     * Get the portlet name.
     *
     * @return Name of the portlet
     */
    public String getPortletName() {
        return m_strPortletName;
    }

    /**
     * Get the resource bundle.
     *
     * @return Resource bundle of the portlet
     */
    public ResourceBundle getResourceBundle(Locale locale) {
        ResourceBundle resources = null;

        try {
            // The bundle name comes from the component's nlsbundle setting and may be null when
            // none is configured.
            resources = new PropertyResourceBundle(ResourceFileUtil.
                    getPropertiesAsStream(getPropertyBundleName(m_strComponentId)));

            // check to see if the bundle returned from the prefs was valid... if it's missing
            // the title key mentioned in the spec we assume that somewhere the key wasn't specified
            // and use the default bundle instead of throwing an exception.
            if (resources != null) {
                try {
                    // A bundle lacking javax.portlet.title is replaced by the standard environment
                    // bundle rather than failing later.
                    resources.getString("javax.portlet.title");
                } catch (MissingResourceException e) {
                    // fall back on the standard bundle
                    resources = new PropertyResourceBundle(ResourceFileUtil.
                            getPropertiesAsStream("com.seldevia.web.env.standalone.StandaloneJsr168Environment"));
                }
            }
        } catch (IOException e) {
            throw new WrapperRuntimeException(e);
        }

        // The locale argument is ignored; the same properties are used for every locale.
        return resources;
    }

    private String getPropertyBundleName(String strComponentID) {
        String strPropertyBundleName = null;

        if (strComponentID != null) {
            // The lookup uses the current session context, so this must be called on a thread that
            // has one.
            IConfigElement config =
                    ConfigService.getConfigLookup().lookupElement("component[id="
                    + strComponentID + "].nlsbundle",
                    Context.getSessionContext());
            if (config != null) {
                strPropertyBundleName = config.getValue();
            }
        }

        return strPropertyBundleName;
    }

}

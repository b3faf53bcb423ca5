/*
 * A component that hosts another component, named by the component argument and held under the
 * control name body, starting on its start page. The contained component is looked up among this
 * form's controls by that name, or created on demand through createComponent. createComponent also
 * enforces version binding: when the container's configuration has bindingcomponentversion, the
 * contained component is requested with that preferredVersion, and a mismatch throws
 * WrapperRuntimeException. The static enforceComponentBinding adjusts arguments ahead of creation
 * so that a container and its contained component resolve to matching versions. String lookups,
 * parameter names and failover support combine the contained component's answers with the
 * container's own.
 */
package com.seldevia.web.formext.component;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigContext;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.control.component.ComponentIncludeTag;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.ServletRequest;

public class Container extends Component
{

    public Container()
    {
        m_containedComponentArgs = null;
    }

    /**
     * The contained settings are filled only when a component argument is present. The whole init
     * argument list is passed on as the contained component's arguments, and the page and name are
     * fixed to start and body.
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        String componentId = args.get("component");
        if(componentId != null)
        {
            setContainedComponentId(componentId);
            setContainedComponentPage("start");
            setContainedComponentArgs(args);
            setContainedComponentName("body");
        }
    }

    public String getContainedComponentId()
    {
        return m_strContainedComponentId;
    }

    public String getContainedComponentPage()
    {
        return m_strContainedComponentPage;
    }

    public ArgumentList getContainedComponentArgs()
    {
        return m_containedComponentArgs;
    }

    public String getContainedComponentName()
    {
        return m_strContainedComponentName;
    }

    /**
     * With bindingcomponentversion 2.0, args gain preferredVersion=2.0 (a new ArgumentList is made
     * if args is null). If the created component still reports a version other than 2.0, the
     * binding exception is thrown. With no binding value or an empty one, args pass through
     * unchanged and no check is made.
     */
    public Component createComponent(String componentName, String componentId, String componentPage, ArgumentList args)
    {
        String boundComponentVersion = lookupString("bindingcomponentversion");
        if(boundComponentVersion != null && boundComponentVersion.length() > 0)
        {
            if(args == null)
                args = new ArgumentList();
            args.add("preferredVersion", boundComponentVersion);
            if(Trace.COMPONENT)
                Trace.println("Container: " + getComponentId() + " container is bound to version '" + boundComponentVersion + "' of " + componentId + " component");
        } else
        {
            boundComponentVersion = null;
        }
        Component component = super.createComponent(componentName, componentId, componentPage, args);
        if(boundComponentVersion != null && !boundComponentVersion.equals(component.getVersion()))
            throwBindingRuntimeException(componentId, component.getVersion(), getComponentId(), boundComponentVersion);
        return component;
    }

    /**
     * Runs only when args name a contained component and carry no preferredVersion. Example: the
     * container is bound to 6.0 but the contained component resolves only to 5.3 under that
     * preference. The container's binding is then looked up again with preferredVersion 5.3, and
     * if that lookup is null or gives 5.3, preferredVersion=5.3 is added to args so both sides
     * resolve to 5.3.
     */
    public static void enforceComponentBinding(String componentId, ArgumentList args, Context context)
    {
        boolean fValidationNeeded = false;
        String containedComponentId = args != null ? args.get("component") : null;
        if(containedComponentId != null && containedComponentId.length() > 0)
        {
            String containedComponentVersion = args.get("preferredVersion");
            if(containedComponentVersion == null || containedComponentVersion.length() == 0)
                fValidationNeeded = true;
        }
        if(fValidationNeeded)
        {
            // Context-name arguments are layered into resolvedContext, so the version lookups see
            // the same context values the component would.
            Context resolvedContext = new Context(context);
            IConfigContext configContext = ConfigService.getConfigContext();
            for(Iterator argIt = args.nameIterator(); argIt.hasNext();)
            {
                String argNames = (String)argIt.next();
                if(configContext.isContextName(argNames))
                    resolvedContext.set(argNames, args.get(argNames));
            }

            ComponentDef componentDef = new ComponentDef(componentId, null, resolvedContext);
            IConfigLookup configLookup = ConfigService.getConfigLookup();
            String componentVersion = configLookup.lookupString(componentDef.getConfigBase() + "." + "bindingcomponentversion", resolvedContext);
            if(componentVersion != null && componentVersion.length() >= 0)
            {
                resolvedContext.set("preferredVersion", componentVersion);
                componentDef = new ComponentDef(containedComponentId, null, resolvedContext);
                IConfigElement element = ConfigService.getConfigLookup().lookupElement(componentDef.getConfigBase(), resolvedContext);
                // This is the version the contained component actually resolves to when the
                // container's bound version is preferred.
                String containedComponentVersion = ConfigService.getPrimaryElementVersion(element);
                if(!containedComponentVersion.equals(componentVersion))
                {
                    resolvedContext.set("preferredVersion", containedComponentVersion);
                    componentDef = new ComponentDef(componentId, null, resolvedContext);
                    String containerVersion = configLookup.lookupString(componentDef.getConfigBase() + "." + "bindingcomponentversion", resolvedContext);
                    if(containerVersion == null || containedComponentVersion.equals(containerVersion))
                    {
                        args.add("preferredVersion", containedComponentVersion);
                        if(Trace.COMPONENT)
                            Trace.println("Container: added preferred-version '" + containedComponentVersion + "' to context " + "for " + componentId + " container to bind to " + containedComponentId + " correctly");
                    }
                }
            }
        }
    }

    /**
     * Always throws; the message names both sides of the mismatch and the two versions that would
     * resolve it.
     */
    private static void throwBindingRuntimeException(String containedComponentId, String containedVersion, String componentId, String containerVersion)
    {
        throw new WrapperRuntimeException("Try to include the '" + containedVersion + "' version of " + containedComponentId + " component" + " for " + componentId + " container that is bound to component-version of '" + containerVersion + "'." + "  You need to construct, at the custom or your application " + "layer, either the '" + containerVersion + "' version of " + containedComponentId + " component" + " or " + componentId + " container that is bound to component-version of '" + containedVersion + "'.");
    }

    protected void setContainedComponentId(String containedComponentId)
    {
        m_strContainedComponentId = containedComponentId;
    }

    protected void setContainedComponentPage(String containedComponentPage)
    {
        m_strContainedComponentPage = containedComponentPage;
    }

    protected void setContainedComponentArgs(ArgumentList containedComponentArgs)
    {
        m_containedComponentArgs = containedComponentArgs;
    }

    protected void setContainedComponentName(String containedComponentName)
    {
        m_strContainedComponentName = containedComponentName;
    }

    /**
     * Returns null when no contained name is set, as after an init without a component argument.
     * Otherwise it reuses the control already registered under that name or creates one, and
     * createComponent may throw on a version mismatch.
     */
    protected Component getContainedComponent()
    {
        Component containedComponent = null;
        String containedComponentName = getContainedComponentName();
        if(containedComponentName != null && containedComponentName.length() > 0)
        {
            containedComponent = (Component)getControl(containedComponentName);
            if(containedComponent == null)
                containedComponent = createComponent(containedComponentName, getContainedComponentId(), getContainedComponentPage(), getContainedComponentArgs());
        }
        return containedComponent;
    }

    /**
     * A key the contained component defines hides the container's value for the same key, and
     * other keys fall back to the container. The call may create the contained component as a side
     * effect.
     */
    public String getString(String key)
    {
        String result = null;
        Component containedComponent = getContainedComponent();
        if(containedComponent != null && containedComponent.stringExists(key))
            result = containedComponent.getString(key);
        else
            result = super.getString(key);
        return result;
    }

    /**
     * Reads the component request parameter, builds a context from the request's context-name
     * parameters, and collects every name and alias from that component's params configuration.
     * For example, a param with name objectId and alias id yields both. Without a component
     * parameter or params element, an empty array is returned, and duplicates are kept here.
     */
    private String[] getContainedComponentParameterNames()
    {
        ArrayList parameterNames = new ArrayList(5);
        ServletRequest servletRequest = getPageContext().getRequest();
        String containedComponentId = servletRequest.getParameter("component");
        if(containedComponentId != null)
        {
            IConfigContext configContext = ConfigService.getConfigContext();
            IConfigLookup configLookup = ConfigService.getConfigLookup();
            Context context = new Context();
            for(Enumeration enumeration = servletRequest.getParameterNames(); enumeration.hasMoreElements();)
            {
                String paramName = (String)enumeration.nextElement();
                if(configContext.isContextName(paramName))
                {
                    String paramValue = servletRequest.getParameter(paramName);
                    if(paramValue != null)
                        context.set(paramName, paramValue);
                }
            }

            IConfigElement paramsElement = configLookup.lookupElement("component[id=" + containedComponentId + "].params", context);
            if(paramsElement != null)
            {
                for(Iterator paramIterator = paramsElement.getChildElements(); paramIterator.hasNext();)
                {
                    IConfigElement paramElement = (IConfigElement)paramIterator.next();
                    String name = paramElement.getAttributeValue("name");
                    if(name != null && name.length() > 0)
                        parameterNames.add(name);
                    name = paramElement.getAttributeValue("alias");
                    if(name != null && name.length() > 0)
                        parameterNames.add(name);
                }

            }
        }
        String result[] = new String[parameterNames.size()];
        for(int i = 0; i < parameterNames.size(); i++)
            result[i] = (String)parameterNames.get(i);

        return result;
    }

    /**
     * Union of the container's and the contained component's parameter names with duplicates
     * removed. A null array from super counts as empty, and the order of the result is not defined
     * because a HashSet is used.
     */
    public String[] getParameterNames()
    {
        String containerParameterNames[] = super.getParameterNames();
        if(containerParameterNames == null)
            containerParameterNames = new String[0];
        String containedComponentParameterNames[] = getContainedComponentParameterNames();
        HashSet parameterNames = new HashSet(containerParameterNames.length);
        for(int i = 0; i < containerParameterNames.length; i++)
            parameterNames.add(containerParameterNames[i]);

        for(int i = 0; i < containedComponentParameterNames.length; i++)
            parameterNames.add(containedComponentParameterNames[i]);

        return (String[])parameterNames.toArray(new String[0]);
    }

    /**
     * Delegates to the enclosing form when it is a Container, walking up through nested
     * containers; the walk stops when the form is absent or not a Container.
     */
    public void updateControls()
    {
        Form parentForm = getForm();
        if(parentForm != null && (parentForm instanceof Container))
        {
            Container parentContainer = (Container)parentForm;
            parentContainer.updateControls();
        }
    }

    /**
     * Failover stays enabled only if every contained form supports it. The first form that does
     * not turns it off for this container through setFailoverEnabled, and the loop stops there.
     * Contained controls that are not forms are ignored.
     */
    public synchronized boolean isFailoverEnabled()
    {
        boolean fEnabled = super.isFailoverEnabled();
        if(fEnabled)
        {
            for(Iterator it = getContainedControls(); it.hasNext();)
            {
                Control control = (Control)it.next();
                if(control instanceof Form)
                {
                    Form form = (Form)control;
                    fEnabled = form.isFailoverEnabled();
                    if(!fEnabled)
                    {
                        setFailoverEnabled(false);
                        if(com.seldevia.web.common.Trace.FAILOVER)
                            com.seldevia.web.common.Trace.println("Failover support for the Container: id=" + getId() + ", name=" + getName() + " is disabled, Reason: Contained Component " + "id=" + form.getId() + ", name=" + form.getName() + " does not support failover");
                        break;
                    }
                }
            }

        }
        return fEnabled;
    }

    /**
     * Binds the contained component to the current request and response on every call, but fires
     * its onInit only while it is not yet initialized. Without stored contained args, the
     * container's own init args are used.
     */
    protected void initCurrentComponent()
    {
        Component containedComponent = getContainedComponent();
        if(containedComponent != null)
        {
            ArgumentList args = getContainedComponentArgs();
            if(args == null)
                args = getInitArgs();
            containedComponent.bind(getFormRequest(), getFormResponse());
            if(!containedComponent.isInitialized())
            {
                fireContainedComponentOnInitEvent(containedComponent, args);
            }
        }
    }

    /**
     * The local subclass exists to reach fireFormOnInitEvent, which it inherits from
     * ComponentIncludeTag, so the contained component gets the same onInit handling as a component
     * included by that tag.
     */
    private void fireContainedComponentOnInitEvent(Component component, ArgumentList args)
    {
        class FormProcessorAccessor extends ComponentIncludeTag
        {

            private void forceFireFormOnInitEvent(Component component, ArgumentList args)
            {
                fireFormOnInitEvent(component, args);
            }

            FormProcessorAccessor()
            {
            }
        }

        FormProcessorAccessor formProcessorAccessor = new FormProcessorAccessor();
        formProcessorAccessor.forceFireFormOnInitEvent(component, args);
    }

    /**
     * Settings for the hosted component, filled by onInit or the protected setters and read by
     * getContainedComponent.
     */
    private String m_strContainedComponentId;
    private String m_strContainedComponentPage;
    private ArgumentList m_containedComponentArgs;
    private String m_strContainedComponentName;
    private static final String BINDING_COMPONENT_VERSION_CONFIG_PATH = "bindingcomponentversion";




}

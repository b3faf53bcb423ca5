/*
 * Turns an HTTP request into a running component. The component name and start page are read from
 * the request path info, a configuration context is built from the request parameters, and a
 * dispatch bridge is chosen for the component's implementation class. mapRequestToComponent does
 * the name, definition and bridge work while holding the session lock. It then releases the lock
 * and calls onDispatchStart, the bridge's dispatch and onDispatchFinish in that order. The bridge
 * factory is a nested class named ComponentBridgeFactory, found on the component class or its
 * nearest superclass that declares one; a plain URLDispatchBridgeFactory is used when no class is
 * configured.
 */
package com.seldevia.web.formext.component;

import com.seldevia.web.common.SessionSync;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigContext;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComponentDispatcherHelper implements ComponentConstants
{

    public ComponentDispatcherHelper()
    {
    }

    /**
     * Hook that runs after the session lock is released and before the bridge dispatches; it is
     * empty here so subclasses may override it.
     */
    protected void onDispatchStart(DispatchContext context)
        throws ServletException, IOException
    {
    }

    /**
     * Hook that runs only after the bridge's dispatch returns normally; an exception thrown from
     * dispatch skips it.
     */
    protected void onDispatchFinish(DispatchContext context)
        throws ServletException, IOException
    {
    }

    /**
     * A null componentName is derived from the path info, but the start page is always taken from
     * the path info, whatever name is passed in. An empty or underivable name ends in
     * IllegalArgumentException from createComponentDef, and a bad implementation class in
     * IllegalStateException. Both are raised inside the lock, which the finally block still
     * releases.
     */
    public void mapRequestToComponent(ServletContext context, HttpServletRequest request, HttpServletResponse response, String componentName)
        throws ServletException, IOException
    {
        DispatchContext dispatchContext = new DispatchContext(request, response);
        URLDispatchBridge dispatchBridge;
        try
        {
            // Building the definition and bridge under the session lock stops requests of the same
            // session from running this setup at the same time; the dispatch itself runs outside
            // the lock.
            SessionSync.lock(dispatchContext.getSession());
            if(componentName == null)
                componentName = deriveComponentName(request);
            ComponentDef componentDef = createComponentDef(dispatchContext, componentName, deriveComponentStartPage(request));
            dispatchBridge = createDispatchBridge(componentDef, dispatchContext);
        }
        finally
        {
            SessionSync.unlock(dispatchContext.getSession());
        }
        onDispatchStart(dispatchContext);
        dispatchBridge.dispatch();
        onDispatchFinish(dispatchContext);
    }

    private final ComponentDef createComponentDef(DispatchContext context, String componentName, String componentPage)
    {
        // Null and empty names are rejected before any context work is done.
        if(componentName == null || componentName.length() == 0)
            throw new IllegalArgumentException("Component Name has not been specified");
        Context dispatchContext = createDispatchContext(context);
        ComponentDef def = new ComponentDef(componentName, componentPage, dispatchContext);
        return def;
    }

    private final Context createDispatchContext(DispatchContext context)
    {
        // A context already stored on the request under this attribute is reused and extended;
        // otherwise a fresh one is started.
        Context dispatchContext = (Context)context.getRequest().getAttribute("com.seldevia.web.formext.COMPONENT_CONTEXT");
        if(dispatchContext == null)
            dispatchContext = new Context();
        IConfigContext configContext = ConfigService.getConfigContext();
        ServletRequest request = context.getRequest();
        Enumeration hsRequestEnum = request.getParameterNames();
        if(hsRequestEnum != null)
        {
            for(; hsRequestEnum.hasMoreElements();)
            {
                String strKey = (String)hsRequestEnum.nextElement();
                // Only parameters that the configuration knows as context names are copied, and
                // only their first value: for ?type=doc&type=folder, where type is a context name,
                // type is set to doc.
                if(configContext.isContextName(strKey))
                {
                    String astrValue[] = request.getParameterValues(strKey);
                    if(astrValue != null && astrValue.length > 0)
                        dispatchContext.set(strKey, astrValue[0]);
                }
            }

        }
        if(Trace.COMPONENT)
            Trace.println("Component: Dispatch context = " + dispatchContext.toString());
        return dispatchContext;
    }

    private final URLDispatchBridge createDispatchBridge(ComponentDef def, DispatchContext context)
    {
        String dispatchClassName = null;
        Class dispatchClass = null;
        dispatchClassName = def.getImplClass();
        // With no implementation class configured, dispatchClass stays null and
        // createBridgeFactory falls back to the default factory.
        if(dispatchClassName != null && dispatchClassName.length() > 0)
            try
            {
                dispatchClass = Class.forName(dispatchClassName);
                if(!Component.class.isAssignableFrom(dispatchClass))
                    throw new IllegalStateException("The class " + dispatchClassName + " is not an implementation of " + Component.class.getName());
            }
            catch(ClassNotFoundException classnotfoundexception)
            {
                throw new IllegalStateException(classnotfoundexception.toString());
            }
        URLDispatchBridgeFactory dispatchFactory = createBridgeFactory(dispatchClass);
        URLDispatchBridge dispatchBridge = dispatchFactory.create(def, context);
        if(Trace.COMPONENT)
            Trace.println("Component: Class = " + dispatchClassName);
        if(Trace.COMPONENT)
            Trace.println("Component: Dispatch Bridge = " + dispatchBridge.getClass().getName());
        return dispatchBridge;
    }

    private final URLDispatchBridgeFactory createBridgeFactory(Class componentClass)
    {
        URLDispatchBridgeFactory dispatchFactory = null;
        if(componentClass == null)
        {
            dispatchFactory = new URLDispatchBridgeFactory();
        } else
        {
            Class bridgeClass = null;
            Class baseClass;
            // Walks up the hierarchy until a factory class loads or getSuperclass returns null
            // past Object. For a class B extending A, where only A declares the nested factory,
            // A$ComponentBridgeFactory is used.
            for(baseClass = componentClass; baseClass != null && bridgeClass == null; baseClass = baseClass.getSuperclass())
                try
                {
                    bridgeClass = Class.forName(baseClass.getName() + "$" + "ComponentBridgeFactory");
                }
                // not declared here, try the superclass next
                catch(ClassNotFoundException classnotfoundexception) { }

            if(bridgeClass == null)
                throw new IllegalStateException(componentClass.getName() + "$" + "ComponentBridgeFactory" + " not found");
            try
            {
                // The factory class needs an accessible no-argument constructor; instantiation
                // failures are rewrapped as IllegalStateException.
                dispatchFactory = (URLDispatchBridgeFactory)bridgeClass.newInstance();
            }
            catch(InstantiationException instantiationexception)
            {
                throw new IllegalStateException(instantiationexception.toString());
            }
            catch(IllegalAccessException illegalaccessexception)
            {
                throw new IllegalStateException(illegalaccessexception.toString());
            }
        }
        return dispatchFactory;
    }

    /**
     * Takes the first path segment after the leading slash: /search/start.jsp gives search,
     * /search gives search, and / gives an empty string, which createComponentDef then rejects. A
     * null path info gives null.
     */
    private final String deriveComponentName(HttpServletRequest request)
    {
        String componentName = null;
        String servletPath = request.getPathInfo();
        if(servletPath != null)
        {
            int slashIndex = servletPath.indexOf('/');
            if(slashIndex != -1)
            {
                int startIndex = slashIndex + 1;
                slashIndex = servletPath.indexOf('/', startIndex);
                if(slashIndex == -1)
                    componentName = servletPath.substring(startIndex);
                else
                    componentName = servletPath.substring(startIndex, slashIndex);
            }
            if(Trace.COMPONENT)
                Trace.println("Component: Name = '" + componentName + "'");
        }
        return componentName;
    }

    /**
     * Takes everything after the second slash: /search/start.jsp gives start.jsp, /search/a/b.jsp
     * gives a/b.jsp, and /search gives null.
     */
    private final String deriveComponentStartPage(HttpServletRequest request)
    {
        String componentStartPage = null;
        String servletPath = request.getPathInfo();
        if(servletPath != null)
        {
            int slashIndex = servletPath.indexOf('/');
            if(slashIndex != -1)
            {
                slashIndex = servletPath.indexOf('/', slashIndex + 1);
                if(slashIndex != -1)
                    componentStartPage = servletPath.substring(slashIndex + 1);
            }
            if(Trace.COMPONENT)
                Trace.println("Component: Start Page = '" + componentStartPage + "'");
        }
        return componentStartPage;
    }

    /**
     * Returns false only for the login and errormessage names.
     */
    private boolean isDocbaseComponent(String componentName)
    {
        boolean returnValue = true;
        if(componentName.equals(LOGIN_COMPONENT_ID) || componentName.equals("errormessage"))
            returnValue = false;
        return returnValue;
    }

    /**
     * Creates one shared instance lazily on the first call. The field is protected and not final,
     * so subclasses and code in this package can replace the instance.
     */
    public static ComponentDispatcherHelper getInstance()
    {
        if(m_singleton == null)
            m_singleton = new ComponentDispatcherHelper();
        return m_singleton;
    }

    protected static ComponentDispatcherHelper m_singleton = null;
    private static final String URL_DISPATCH_BRIDGE_FACTORY = "ComponentBridgeFactory";
    private static final String LOGIN_COMPONENT_ID = "login";
    private static final String LOGIN_COMPONENT_NAME_ARG = "component";
    private static final String LOGIN_COMPONENT_PAGE_ARG = "page";
    public static final String SERVLET_NAME = "component";

}

// Stand-in for the service libraries: a dynamic proxy that joins a service-side object to a repository object.
package com.seldevia.services.impl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds objects that implement a service interface (e.g. IRoom, ITask) on top of an object of the repository
 * client (the target). A call goes to the service-side implementation (the extension) when it has a public
 * method of the same name and parameters, otherwise to the target.
 */
public final class Delegation implements InvocationHandler
{
    /**
     * Implemented by extensions that need to know the proxy that stands for them.
     */
    public interface Aware
    {
        void setDelegationProxy(Object proxy, Object target);
    }

    private final Object m_ext;
    private final Object m_target;
    private final Map<Method, Method> m_extMethods = new HashMap<Method, Method>();

    private Delegation(Object ext, Object target)
    {
        m_ext = ext;
        m_target = target;
    }

    /**
     * Returns a proxy implementing the given interfaces.
     * @param ifaces the interfaces of the proxy
     * @param ext the service-side implementation
     * @param target the repository object the remaining calls go to (may be null)
     */
    public static Object proxy(Class<?>[] ifaces, Object ext, Object target)
    {
        ClassLoader loader = ifaces[0].getClassLoader();
        if (loader == null)
            loader = Delegation.class.getClassLoader();
        Object proxy = Proxy.newProxyInstance(loader, ifaces, new Delegation(ext, target));
        if (ext instanceof Aware)
            ((Aware) ext).setDelegationProxy(proxy, target);
        return proxy;
    }

    /**
     * Returns the repository object behind a proxy made here, or the object itself.
     */
    public static Object target(Object o)
    {
        if (o != null && Proxy.isProxyClass(o.getClass()))
        {
            InvocationHandler h = Proxy.getInvocationHandler(o);
            if (h instanceof Delegation && ((Delegation) h).m_target != null)
                return ((Delegation) h).m_target;
        }
        return o;
    }

    /**
     * Returns the service-side implementation behind a proxy made here, or null.
     */
    public static Object extension(Object o)
    {
        if (o != null && Proxy.isProxyClass(o.getClass()))
        {
            InvocationHandler h = Proxy.getInvocationHandler(o);
            if (h instanceof Delegation)
                return ((Delegation) h).m_ext;
        }
        return null;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        if (method.getDeclaringClass() == Object.class)
        {
            String name = method.getName();
            Object self = (m_target != null) ? m_target : m_ext;
            if (name.equals("equals"))
            {
                Object other = target(args[0]);
                return Boolean.valueOf(other == self || (other != null && self.equals(other)) || args[0] == proxy);
            }
            if (name.equals("hashCode"))
                return Integer.valueOf(self.hashCode());
            return self.toString();
        }
        Method m = findExtMethod(method);
        Object on = m_ext;
        if (m == null)
        {
            if (m_target == null)
                throw new UnsupportedOperationException(method.getName());
            on = m_target;
            m = method.getDeclaringClass().isInstance(m_target)
                ? method : m_target.getClass().getMethod(method.getName(), method.getParameterTypes());
        }
        try
        {
            return m.invoke(on, args);
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
    }

    private Method findExtMethod(Method method)
    {
        synchronized (m_extMethods)
        {
            if (m_extMethods.containsKey(method))
                return m_extMethods.get(method);
            Method m = null;
            try
            {
                m = m_ext.getClass().getMethod(method.getName(), method.getParameterTypes());
                if (m.getDeclaringClass() == Object.class)
                    m = null;
                else
                    m.setAccessible(true);
            }
            catch (NoSuchMethodException e)
            {
                m = null;
            }
            m_extMethods.put(method, m);
            return m;
        }
    }
}

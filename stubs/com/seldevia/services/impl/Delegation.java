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

    private final Object[] m_exts;
    private final Object m_target;
    private final Map<Method, Object[]> m_extMethods = new HashMap<Method, Object[]>();

    private Delegation(Object[] exts, Object target)
    {
        m_exts = exts;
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
        return proxy(ifaces, new Object[] {ext}, target);
    }

    /**
     * Returns a proxy implementing the given interfaces; a call goes to the first extension that has the method.
     */
    public static Object proxy(Class<?>[] ifaces, Object[] exts, Object target)
    {
        ClassLoader loader = ifaces[0].getClassLoader();
        if (loader == null)
            loader = Delegation.class.getClassLoader();
        Object proxy = Proxy.newProxyInstance(loader, ifaces, new Delegation(exts, target));
        for (Object ext : exts)
        {
            if (ext instanceof Aware)
                ((Aware) ext).setDelegationProxy(proxy, target);
        }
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
     * Returns the (first) service-side implementation behind a proxy made here, or null.
     */
    public static Object extension(Object o)
    {
        if (o != null && Proxy.isProxyClass(o.getClass()))
        {
            InvocationHandler h = Proxy.getInvocationHandler(o);
            if (h instanceof Delegation)
                return ((Delegation) h).m_exts[0];
        }
        return null;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        if (method.getDeclaringClass() == Object.class)
        {
            String name = method.getName();
            Object self = (m_target != null) ? m_target : m_exts[0];
            if (name.equals("equals"))
            {
                Object other = target(args[0]);
                return Boolean.valueOf(other == self || (other != null && self.equals(other)) || args[0] == proxy);
            }
            if (name.equals("hashCode"))
                return Integer.valueOf(self.hashCode());
            return self.toString();
        }
        Object[] found = findExtMethod(method);
        Method m = (found == null) ? null : (Method) found[0];
        Object on = (found == null) ? null : found[1];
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

    private Object[] findExtMethod(Method method)
    {
        synchronized (m_extMethods)
        {
            if (m_extMethods.containsKey(method))
                return m_extMethods.get(method);
            Object[] found = null;
            for (Object ext : m_exts)
            {
                try
                {
                    Method m = ext.getClass().getMethod(method.getName(), method.getParameterTypes());
                    if (m.getDeclaringClass() != Object.class)
                    {
                        m.setAccessible(true);
                        found = new Object[] {m, ext};
                        break;
                    }
                }
                catch (NoSuchMethodException e)
                {
                    // try the next one
                }
            }
            m_extMethods.put(method, found);
            return found;
        }
    }
}

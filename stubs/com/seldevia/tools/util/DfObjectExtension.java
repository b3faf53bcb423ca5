// Stand-in helper (own code, used by several of the maker-library stand-ins): gives a repository object an extra
// interface of a library (e.g. a process object seen as IDfProcessEx). The result is a proxy that implements the
// extra interface and all interfaces of the object; a call goes to the extension when the extension class has a
// public method of that name and parameter types, else to the object itself.
package com.seldevia.tools.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

public final class DfObjectExtension
{
    private DfObjectExtension()
    {
    }

    /** The object behind a proxy made here (or the object itself when it is no such proxy). */
    public static Object unwrap(Object object)
    {
        if (object != null && Proxy.isProxyClass(object.getClass()))
        {
            InvocationHandler handler = Proxy.getInvocationHandler(object);
            if (handler instanceof Handler)
                return ((Handler) handler).m_base;
        }
        return object;
    }

    public static <T> T extend(Object base, Class<T> extraInterface, Object extension)
    {
        if (extraInterface.isInstance(base))
            return extraInterface.cast(base);
        Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
        interfaces.add(extraInterface);
        for (Class<?> c = base.getClass(); c != null; c = c.getSuperclass())
        {
            for (Class<?> i : c.getInterfaces())
            {
                if (java.lang.reflect.Modifier.isPublic(i.getModifiers()))
                    interfaces.add(i);
            }
        }
        ClassLoader loader = extraInterface.getClassLoader();
        Object proxy = Proxy.newProxyInstance(loader, interfaces.toArray(new Class<?>[interfaces.size()]),
            new Handler(base, extension));
        return extraInterface.cast(proxy);
    }

    private static class Handler implements InvocationHandler
    {
        private final Object m_base;
        private final Object m_extension;

        Handler(Object base, Object extension)
        {
            m_base = base;
            m_extension = extension;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            Object target = m_base;
            Method toCall = method;
            if (m_extension != null)
            {
                try
                {
                    Method m = m_extension.getClass().getMethod(method.getName(), method.getParameterTypes());
                    if (m.getDeclaringClass() != Object.class)
                    {
                        target = m_extension;
                        toCall = m;
                    }
                }
                catch (NoSuchMethodException e)
                {
                    // not extended: the object itself answers
                }
            }
            if (target == m_base && method.getDeclaringClass() == Object.class)
            {
                if (method.getName().equals("equals"))
                    return Boolean.valueOf(args[0] == proxy || m_base.equals(unwrap(args[0])));
            }
            try
            {
                if (target == m_base && !method.getDeclaringClass().isInstance(m_base))
                {
                    try
                    {
                        toCall = m_base.getClass().getMethod(method.getName(), method.getParameterTypes());
                    }
                    catch (NoSuchMethodException e)
                    {
                        throw new UnsupportedOperationException(method.getName() + " is not supported by " + m_base.getClass().getName());
                    }
                }
                toCall.setAccessible(true);
                return toCall.invoke(target, args);
            }
            catch (InvocationTargetException e)
            {
                throw e.getCause();
            }
        }
    }
}

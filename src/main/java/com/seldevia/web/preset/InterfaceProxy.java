package com.seldevia.web.preset;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Implements an interface with the methods of a subclass.
 *
 * <p>
 * A subclass declares public methods with the names and parameter types of
 * the interface methods it implements (it does not implement the interface
 * itself); getProxy() returns an object that implements the interface and
 * passes each call to the method of the subclass. An interface method the
 * subclass does not declare is handed to invokeUndeclared(), which throws
 * UnsupportedOperationException here.
 * </p>
 */
public class InterfaceProxy implements InvocationHandler
{
    /**
     * @param proxiedInterface the interface the proxy implements
     */
    protected InterfaceProxy(Class proxiedInterface)
    {
        m_interface = proxiedInterface;
        m_proxy = Proxy.newProxyInstance(proxiedInterface.getClassLoader(), new Class[] {proxiedInterface}, this);
    }

    /**
     * @return the object implementing the interface
     */
    public Object getProxy()
    {
        return m_proxy;
    }

    /**
     * @return the interface the proxy implements
     */
    protected Class getProxiedInterface()
    {
        return m_interface;
    }

    /**
     * Tests whether an object is a proxy made by an InterfaceProxy for the given
     * interface.
     */
    public static boolean isInterfaceProxy(Object object, Class proxiedInterface)
    {
        if (object == null || !Proxy.isProxyClass(object.getClass()))
            return false;
        InvocationHandler handler = Proxy.getInvocationHandler(object);
        return (handler instanceof InterfaceProxy) && ((InterfaceProxy) handler).m_interface == proxiedInterface;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        // equals, hashCode and toString of the proxy reach this handler too. They are answered
        // here and never looked up on the subclass.
        if (method.getDeclaringClass() == Object.class)
            return invokeObjectMethod(proxy, method, args);

        Method declared = getDeclaredMethod(method);
        if (declared == null)
            return invokeUndeclared(method, args);
        try
        {
            // The method is invoked on this handler, not on the proxy. Unwrapping lets the caller
            // see the exception the method threw. A checked exception the interface method does
            // not declare reaches the caller as UndeclaredThrowableException.
            return declared.invoke(this, args);
        }
        catch (InvocationTargetException e)
        {
            throw e.getTargetException();
        }
    }

    /**
     * Handles a call of an interface method the subclass does not declare.
     *
     * @exception UnsupportedOperationException always; ObjectProxy passes the call on instead
     */
    protected Object invokeUndeclared(Method method, Object[] args) throws Throwable
    {
        throw new UnsupportedOperationException(getClass().getName() + " does not implement " + method.getName());
    }

    /**
     * equals, hashCode and toString of the proxy: it is equal only to itself.
     */
    private Object invokeObjectMethod(Object proxy, Method method, Object[] args)
    {
        String name = method.getName();
        if (name.equals("equals"))
            return Boolean.valueOf(proxy == args[0]);
        if (name.equals("hashCode"))
            return Integer.valueOf(System.identityHashCode(proxy));
        return m_interface.getName() + " proxy of " + getClass().getName();
    }

    /**
     * @return the public method of the subclass with the name and parameter types of the
     *         interface method, or null if there is none
     */
    private Method getDeclaredMethod(Method method)
    {
        try
        {
            // getMethod finds public methods only, inherited ones included, matching exact
            // parameter types. It is looked up on every call.
            Method declared = getClass().getMethod(method.getName(), method.getParameterTypes());
            Class declaringClass = declared.getDeclaringClass();
            // the methods of this class and of ObjectProxy are no implementations
            if (declaringClass == InterfaceProxy.class || declaringClass == ObjectProxy.class
                || declaringClass == Object.class)
                return null;
            // the subclasses are usually not public
            declared.setAccessible(true);
            return declared;
        }
        catch (NoSuchMethodException e)
        {
            return null;
        }
    }

    private final Class m_interface;
    private final Object m_proxy;
}

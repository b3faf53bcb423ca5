package com.seldevia.web.preset;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Wraps an object implementing an interface: the methods the subclass
 * declares replace those of the object, every other interface method is
 * passed on to the object (see InterfaceProxy).
 */
public class ObjectProxy extends InterfaceProxy
{
    /**
     * @param proxiedInterface the interface the proxy implements
     * @param originalObject the wrapped object, which implements the interface
     */
    protected ObjectProxy(Class proxiedInterface, Object originalObject)
    {
        super(proxiedInterface);
        m_originalObject = originalObject;
    }

    /**
     * @return the wrapped object
     */
    protected Object getOriginalObject()
    {
        return m_originalObject;
    }

    /**
     * Passes the call to the wrapped object.
     */
    protected Object invokeUndeclared(Method method, Object[] args) throws Throwable
    {
        try
        {
            // The interface's own Method is invoked on the wrapped object, so that object must
            // implement the interface.
            return method.invoke(m_originalObject, args);
        }
        catch (InvocationTargetException e)
        {
            // This unwraps to rethrow the wrapped object's own exception, as InterfaceProxy does
            // for declared methods.
            throw e.getTargetException();
        }
    }

    private final Object m_originalObject;
}

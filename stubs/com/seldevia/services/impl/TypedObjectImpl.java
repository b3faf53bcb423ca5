// Stand-in for the service libraries: base of the service-side part of typed repository objects (rooms, queues...).
package com.seldevia.services.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

/**
 * The service-side part of a repository object of a service type. The object itself (attributes, save, destroy...)
 * is the repository client's; this part adds the service's methods and reaches the object through
 * {@link #obj()} and the proxy that stands for both through {@link #self()}.
 * Public methods of subclasses are the service methods; helpers must stay protected.
 */
public abstract class TypedObjectImpl implements Delegation.Aware
{
    private IDfPersistentObject m_obj;
    private Object m_self;

    public final void setDelegationProxy(Object proxy, Object target)
    {
        m_self = proxy;
        m_obj = (IDfPersistentObject) target;
    }

    protected IDfPersistentObject obj()
    {
        return m_obj;
    }

    protected Object self()
    {
        return m_self;
    }

    protected IDfSession objSession() throws DfException
    {
        return m_obj.getSession();
    }
}

package com.seldevia.web.failover;

import java.io.Serializable;

/**
 * Contains an object that will not be serialized.  This allows the contained object
 * to be stored without causing serialization to fail.
 */
public class TransientObjectWrapper implements Serializable {
    /**
     * Not serialized, so on a deserialized copy get() returns null.
     */
    private final transient Object m_object;

    public TransientObjectWrapper(Object object) {
        // A null from get() therefore only ever means the wrapper was deserialized.
        if (object == null)
            throw new NullPointerException();

        m_object = object;
    }

    public Object get() {
        return m_object;
    }
}

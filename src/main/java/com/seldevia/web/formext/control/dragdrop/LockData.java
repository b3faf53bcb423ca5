/*
 * Extends object id drag data with a lock owner string, from which isLocked is derived.
 */
package com.seldevia.web.formext.control.dragdrop;

/**
 * A LockData object is meant to store object ids as well as lock owner.
 */
public class LockData extends ObjectIdData
{
    private String m_lockOwner = null;

    public LockData(String objectId, String lockOwner) {
        super(objectId);
        m_lockOwner = lockOwner;
    }

    public String getLockOwner()
    {
        return m_lockOwner;
    }

    public boolean isLocked()
    {
        // Locked only when the owner is non-null and not blank, so an owner of "  " gives false.
        boolean locked = false;
        if (m_lockOwner != null && m_lockOwner.trim().length() > 0)
            locked = true;
        return locked;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString()
    {
        // Produces, for example, objectId=a,lockOwner=b; a null owner prints as null.
        StringBuffer buffer = new StringBuffer();
        buffer.append(super.toString());
        buffer.append(",lockOwner=").append(getLockOwner());

        return buffer.toString();
    }
}

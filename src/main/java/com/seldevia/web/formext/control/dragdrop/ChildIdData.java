package com.seldevia.web.formext.control.dragdrop;

/**
 * Carries the id of an object together with the id of the object (folder or virtual document)
 * that contains it, for a drag or drop out of a tree.
 */
public class ChildIdData extends ObjectIdData
{
    /**
     * May be null; it is not checked.
     */
    private String m_parentObjectId;

    public ChildIdData(String objectId, String parentObjectId)
    {
        super(objectId);
        m_parentObjectId = parentObjectId;
    }

    public String getParentObjectId()
    {
        return m_parentObjectId;
    }

    @Override
    public String toString()
    {
        // The ObjectIdData form plus the parent id, which shows as "null" when missing.
        StringBuffer buffer = new StringBuffer();
        buffer.append(super.toString()).append(", parentObjectId=").append(getParentObjectId());
        return buffer.toString();
    }
}

/*
 * Holds one object id as drag-and-drop data; it is set only in the constructor.
 */
package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.web.dragdrop.IDragDropData;

public class ObjectIdData
    implements IDragDropData
{

    public ObjectIdData(String objectId)
    {
        m_objectId = objectId;
    }

    public String getObjectId()
    {
        return m_objectId;
    }

    @Override
    public String toString()
    {
        // Yields, for example, objectId=a; LockData appends its owner to this text.
        StringBuffer buffer = new StringBuffer();
        buffer.append("objectId=").append(getObjectId());
        return buffer.toString();
    }

    private String m_objectId;
}

// Stand-in for the process-reporting client library: base of the data objects the reporting server hands out.
package com.emc.documentum.bpm.common.domain;

import java.io.Serializable;

public abstract class RootDO implements Serializable
{
    private ObjectID m_id;
    private String m_name;

    public ObjectID getId()
    {
        return m_id;
    }

    public void setId(ObjectID id)
    {
        m_id = id;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }
}

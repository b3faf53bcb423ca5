/*
 * Holds six strings naming one drilled-to diagram and its parent: a process id, an instance id and
 * a name for each. It is a plain bean with no checks, so each getter returns what its setter
 * stored (null until set) and nothing ties one field to another.
 */
package com.seldevia.webcomponent.library.imaging.dashboard.diagram;

import java.io.Serializable;

/**
 * A subprocess diagram the user drilled down to from a parent process diagram; kept in the
 * session to lead back to the parents.
 */
public class ProcessNavigationTree implements Serializable
{
    /**
     * Fixed stream version, so serialized copies read back only while the class stays compatible
     * with it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The m_parent fields describe the diagram one level up and the others describe this one.
     */
    private String m_id;
    private String m_parentId;
    private String m_instanceId;
    private String m_parentInstanceId;
    private String m_name;
    private String m_parentName;

    public String getId()
    {
        return m_id;
    }

    public void setId(String id)
    {
        m_id = id;
    }

    public String getParentId()
    {
        return m_parentId;
    }

    public void setParentId(String parentId)
    {
        m_parentId = parentId;
    }

    public String getInstanceId()
    {
        return m_instanceId;
    }

    public void setInstanceId(String instanceId)
    {
        m_instanceId = instanceId;
    }

    public String getParentInstanceId()
    {
        return m_parentInstanceId;
    }

    public void setParentInstanceId(String parentInstanceId)
    {
        m_parentInstanceId = parentInstanceId;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public String getParentName()
    {
        return m_parentName;
    }

    public void setParentName(String parentName)
    {
        m_parentName = parentName;
    }
}

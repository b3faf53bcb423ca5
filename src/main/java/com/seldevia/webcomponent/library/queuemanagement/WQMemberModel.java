/*
 * Keeps the membership state of login names for one work queue in three lists: possible, indirect
 * and direct members. Each init method puts a name into its own list and removes it from the other
 * two, so through these methods a name sits in at most one list. Blank or null names are ignored
 * by the init methods. changeMember and addMember drive the same moves from user selections, and
 * the getters build combined lists from them.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the model used for managing membership to a workqueue.
 */
public class WQMemberModel implements Serializable
{
    private List m_possible;
    private List m_indirectMember;
    private List m_directMember;

    public WQMemberModel()
    {
        m_possible = new ArrayList();
        m_indirectMember = new ArrayList();
        m_directMember = new ArrayList();
    }

    /**
     * Marks a name as a non-member that may still be chosen.
     */
    void initPossibleMember(String loginName)
    {
        if(loginName == null || loginName.trim().length() == 0)
            return;
        if(!m_possible.contains(loginName))
            m_possible.add(loginName);
        m_indirectMember.remove(loginName);
        m_directMember.remove(loginName);
    }

    /**
     * Marks a name as an indirect member.
     */
    void initMember(String loginName)
    {
        if(loginName == null || loginName.trim().length() == 0)
            return;
        if(!m_indirectMember.contains(loginName))
            m_indirectMember.add(loginName);
        m_possible.remove(loginName);
        m_directMember.remove(loginName);
    }

    /**
     * Runs the query with one parameter and makes each row's columnName value a direct member; the
     * collection is closed in finally even when the query or a read fails.
     */
    void initDirectMember(String sqlQuery, String paramName, String columnName)
        throws DfException
    {
        IDfCollection coll = null;
        try
        {
            coll = WorkflowUtil.runQuery(sqlQuery, paramName, 0);
            while(coll.next()) 
                initDirectMember(coll.getString(columnName));
        }
        finally
        {
            WorkflowUtil.closeCollection(coll);
        }
    }

    /**
     * Returns true only when the name was newly added to the direct list; a blank name or one
     * already there gives false.
     */
    private boolean initDirectMember(String loginName)
    {
        if(loginName == null || loginName.trim().length() == 0)
            return false;
        boolean changed = false;
        if(!m_directMember.contains(loginName))
        {
            m_directMember.add(loginName);
            changed = true;
        }
        m_possible.remove(loginName);
        m_indirectMember.remove(loginName);
        return changed;
    }

    List getMembers()
    {
        // Indirect members come first, then direct ones, in a new list.
        List members = new ArrayList(m_indirectMember);
        members.addAll(m_directMember);
        return members;
    }

    List getAllMembers()
    {
        // Direct, then indirect, then possible members, in a new list.
        List members = new ArrayList(m_directMember);
        members.addAll(m_indirectMember);
        members.addAll(m_possible);
        return members;
    }

    List getDirectMembers()
    {
        // Returns the live list, so changes by a caller change the model.
        return m_directMember;
    }

    boolean isMember(String loginName)
    {
        if(loginName == null)
            return false;
        if(m_indirectMember.contains(loginName))
            return true;
        return isDirectMember(loginName);
    }

    boolean isDirectMember(String loginName)
    {
        if(loginName == null)
            return false;
        return m_directMember.contains(loginName);
    }

    /**
     * Selecting a name makes it a direct member, and clearing it makes it possible again, even if
     * it was an indirect member before.
     */
    void changeMember(String name, boolean selected)
    {
        if(selected)
            initDirectMember(name);
        else
            initPossibleMember(name);
    }

    /**
     * Removes the name from every list, so it no longer counts as a member or a possible member.
     */
    void removeMember(String name)
    {
        m_possible.remove(name);
        m_indirectMember.remove(name);
        m_directMember.remove(name);
    }

    boolean addMember(String loginName)
    {
        return initDirectMember(loginName);
    }
}

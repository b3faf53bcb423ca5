// Stand-in for the work queue service library: a work queue (dmc_workqueue) and the group of its processors.
package com.seldevia.services.workqueue.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.impl.TypedObjectImpl;
import com.seldevia.services.workqueue.IWorkQueueSkillSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue's attributes: wq_name, wq_category_id, wq_policy_id, wq_manager, skill_info_ids, the description in
 * title. Its processors are the members of the dm_group of the same name (group_class queue); its tasks the open
 * queue items whose a_wq_name is the queue.
 */
public class WorkQueueImpl extends TypedObjectImpl
{
    private IDfSysObject o()
    {
        return (IDfSysObject) obj();
    }

    public String getWQName() throws DfException
    {
        return o().getString("wq_name");
    }

    /** Refuses a name another queue (or its processors' group) has, as the repository's unique group names do. */
    public void setWQName(String name) throws DfException
    {
        String old = getWQName();
        if (name != null && !name.equals(old) && (objSession().getGroup(name) != null
            || !Dql.objects(objSession(), "select r_object_id from dmc_workqueue where wq_name = ?", name).isEmpty()))
            throw new DfException("DM_OBJ_MGR_E_UNIQUE_NAME", "The work queue name " + name + " is already in use");
        o().setString("wq_name", name);
        o().setObjectName(name);
        IDfGroup g = WQ.group(objSession(), old, false);
        if (g != null && old != null && old.length() > 0 && !old.equals(name))
        {
            g.setGroupName(name);
            g.save();
        }
    }

    public String getDescription() throws DfException
    {
        return o().getTitle();
    }

    public void setDescription(String description) throws DfException
    {
        o().setTitle(description);
    }

    public String getWorkQueueAdmin() throws DfException
    {
        return o().getString("wq_manager");
    }

    public void setWorkQueueAdmin(String admin) throws DfException
    {
        o().setString("wq_manager", admin);
    }

    public IDfId getWQPolicyId() throws DfException
    {
        return o().getId("wq_policy_id");
    }

    public void setWQPolicyId(IDfId policyId) throws DfException
    {
        o().setId("wq_policy_id", policyId);
    }

    /** Sets the category and files the queue in the category's folder. */
    public void setWQCategoryId(IDfId categoryId) throws DfException
    {
        IDfId old = o().getId("wq_category_id");
        o().setId("wq_category_id", categoryId);
        if (old != null && !old.isNull() && !old.equals(categoryId) && o().findId("i_folder_id", old) >= 0)
            o().unlink(old.getId());
        if (categoryId != null && !categoryId.isNull() && o().findId("i_folder_id", categoryId) < 0)
            o().link(categoryId.getId());
    }

    public IWorkQueueSkillSet getSkillSet()
    {
        return new SkillSet(obj());
    }

    private IDfGroup group(boolean make) throws DfException
    {
        return WQ.group(objSession(), getWQName(), make);
    }

    private List<String> direct(boolean groups) throws DfException
    {
        List<String> out = new ArrayList<String>();
        IDfGroup g = group(false);
        if (g == null)
            return out;
        IDfCollection c = groups ? g.getGroupsNames() : g.getUsersNames();
        try
        {
            while (c.next())
                out.add(c.getString(groups ? "groups_names" : "users_names"));
        }
        finally
        {
            c.close();
        }
        return out;
    }

    public int getUsersNamesCount() throws DfException
    {
        return direct(false).size();
    }

    public String getUsersNames(int index) throws DfException
    {
        return direct(false).get(index);
    }

    public int getGroupsNamesCount() throws DfException
    {
        return direct(true).size();
    }

    public String getGroupsNames(int index) throws DfException
    {
        return direct(true).get(index);
    }

    public int getAllUsersNamesCount() throws DfException
    {
        IDfGroup g = group(false);
        return (g == null) ? 0 : g.getAllUsersNamesCount();
    }

    public String getAllUsersNames(int index) throws DfException
    {
        return group(false).getAllUsersNames(index);
    }

    public void addUser(String userName) throws DfException
    {
        IDfGroup g = group(true);
        g.addUser(userName);
        g.save();
    }

    public void removeUser(String userName) throws DfException
    {
        IDfGroup g = group(false);
        if (g != null)
        {
            g.removeUser(userName);
            g.save();
        }
    }

    public void removeAllUsers() throws DfException
    {
        IDfGroup g = group(false);
        if (g == null)
            return;
        for (String u : direct(false))
            g.removeUser(u);
        g.save();
    }

    public void addGroup(String groupName) throws DfException
    {
        IDfGroup g = group(true);
        g.addGroup(groupName);
        g.save();
    }

    public void removeGroup(String groupName) throws DfException
    {
        IDfGroup g = group(false);
        if (g != null)
        {
            g.removeGroup(groupName);
            g.save();
        }
    }

    public void removeAllGroups() throws DfException
    {
        IDfGroup g = group(false);
        if (g == null)
            return;
        for (String n : direct(true))
            g.removeGroup(n);
        g.save();
    }

    /** Gives the open tasks of the work items to a processor. */
    public void reassignTasks(IDfList workitemIds, String userName) throws DfException
    {
        IDfSession session = objSession();
        for (int i = 0; workitemIds != null && i < workitemIds.getCount(); i++)
        {
            IDfId id = workitemIds.getId(i);
            IDfPersistentObject wi = session.getObject(id);
            wi.setString("r_performer_name", userName);
            wi.save();
            for (IDfPersistentObject qi : Dql.objects(session, "select r_object_id from dmi_queue_item where item_id = ? and delete_flag = false", id))
            {
                qi.setString("name", userName);
                qi.setString("a_held_by", "");
                qi.save();
            }
        }
    }

    /** Nothing to prepare: the queue's tasks are read from the repository when asked for. */
    public void initInbox(IDfSessionManager sessionManager, String docbase)
    {
    }

    public IDfList canDestroy() throws DfException
    {
        List<Reason> reasons = new ArrayList<Reason>();
        WQ.checkDeletePermit(obj(), reasons);
        List<String> tasks = WQ.names(objSession(), "task_name",
            "select task_name from dmi_queue_item where a_wq_name = ? and delete_flag = false", getWQName());
        if (!tasks.isEmpty())
            reasons.add(new Reason(Reason.IN_USE, tasks));
        List<String> users = WQ.names(objSession(), "user_name",
            "select user_name from dmc_workqueue_user_profile where any workqueue_name = ?", getWQName());
        if (!users.isEmpty())
            reasons.add(new Reason(Reason.PROCESSORS, users));
        return Reason.list(reasons);
    }

    /** Removes the queue and its group. */
    public void destroy() throws DfException
    {
        IDfGroup g = group(false);
        o().destroy();
        if (g != null)
            g.destroy();
    }
}

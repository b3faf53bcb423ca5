// Stand-in for the work queue service library: manages the work queues, categories, policies and processors.
package com.seldevia.services.workqueue.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.ServiceRegistry;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.impl.Delegation;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.subscriptions.impl.Subscriptions;
import com.seldevia.services.workflow.impl.Tasks;
import com.seldevia.services.workqueue.IUserQueue;
import com.seldevia.services.workqueue.IWorkQueue;
import com.seldevia.services.workqueue.IWorkQueueCategory;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.services.workqueue.IWorkQueueMonitorCollection;
import com.seldevia.services.workqueue.IWorkQueueTask;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Categories are folders (dmc_workqueue_category) below /System/Queue Management/Work Queue Categories; queues
 * (dmc_workqueue) are filed in their category. The listing methods return query collections.
 */
public class WorkQueueMgmt extends AbstractService implements IWorkQueueMgmt
{
    private static final String QUEUE_COLUMNS = "r_object_id, wq_name, object_name, r_object_type, wq_category_id, wq_policy_id, wq_manager, title";
    private static final String CATEGORY_COLUMNS = "r_object_id, object_name, r_object_type, r_link_cnt, r_folder_path";

    private static String columns(String base, String extra)
    {
        if (extra == null || extra.trim().length() == 0)
            return base;
        StringBuilder b = new StringBuilder(base);
        for (String a : extra.split(","))
        {
            String t = a.trim();
            if (t.length() > 0 && t.matches("[A-Za-z_][A-Za-z0-9_.]*") && !(", " + base + ",").contains(", " + t + ","))
                b.append(", ").append(t);
        }
        return b.toString();
    }

    /** A category path is a folder's path, or a path below the categories folder (as the category lists pass it). */
    private String folderCondition(String path, boolean recursive) throws DfException
    {
        path = categoryFolderPath(path);
        return recursive ? Dql.format("folder(?, descend)", path) : Dql.format("folder(?)", path);
    }

    public IWorkQueue getWorkQueue(String name) throws DfException
    {
        return (IWorkQueue) ServiceRegistry.wrap(Dql.first(session(), "dmc_workqueue where wq_name = ?", name));
    }

    public boolean isWorkQueue(String name) throws DfException
    {
        return Dql.first(session(), "dmc_workqueue where wq_name = ?", name) != null;
    }

    private String categoryFolderPath(String path) throws DfException
    {
        if (!path.startsWith("/") && session().getFolderByPath("/" + path) == null)
            path = WQ.CATEGORY_ROOT + "/" + path;
        return path;
    }

    public IWorkQueueCategory getWorkQueueCategory(String path) throws DfException
    {
        IDfFolder f = session().getFolderByPath(categoryFolderPath(path));
        return (IWorkQueueCategory) ServiceRegistry.wrap(f);
    }

    public IDfCollection getWorkQueueCategories(String parentPath, boolean recursive, boolean adminOnly, String attributes) throws DfException
    {
        String path = (parentPath == null || parentPath.length() == 0) ? WQ.CATEGORY_ROOT : parentPath;
        StringBuilder q = new StringBuilder("select ").append(columns(CATEGORY_COLUMNS, attributes)).append(" from dmc_workqueue_category where ")
            .append(folderCondition(path, recursive));
        if (adminOnly)
            q.append(Dql.format(" and owner_name = ?", session().getLoginUserName()));
        return Dql.query(session(), q.append(" order by object_name").toString());
    }

    public IDfCollection getWorkQueueCategoriesByUserSubscriptions(String userName, String attributes) throws DfException
    {
        IDfSession session = session();
        String user = (userName == null) ? session.getLoginUserName() : userName;
        return Dql.query(session, "select " + columns(CATEGORY_COLUMNS, attributes) + " from dmc_workqueue_category where r_object_id in "
                         + Subscriptions.subscribedIds(session, user) + " order by object_name");
    }

    public IDfCollection getWorkQueuesOfCategories(String categoryPath, boolean recursive, String attributes) throws DfException
    {
        String where = (categoryPath == null || categoryPath.length() == 0) ? "" : " where " + folderCondition(categoryPath, recursive);
        return Dql.query(session(), "select " + columns(QUEUE_COLUMNS, attributes) + " from dmc_workqueue" + where + " order by wq_name");
    }

    /** The queues the user (the current user when null) manages. */
    public IDfCollection getWorkQueuesAdminBy(String adminName, String categoryPath, boolean recursive, String attributes) throws DfException
    {
        List<String> conds = new ArrayList<String>();
        if (adminName == null)
            adminName = session().getLoginUserName();
        if (adminName.length() > 0)
            conds.add(Dql.format("wq_manager = ?", adminName));
        if (categoryPath != null && categoryPath.length() > 0)
            conds.add(folderCondition(categoryPath, recursive));
        StringBuilder q = new StringBuilder("select ").append(columns(QUEUE_COLUMNS, attributes)).append(" from dmc_workqueue");
        for (int i = 0; i < conds.size(); i++)
            q.append(i == 0 ? " where " : " and ").append(conds.get(i));
        return Dql.query(session(), q.append(" order by wq_name").toString());
    }

    public IDfCollection getWorkQueuesForUser(String userName, String attributes) throws DfException
    {
        IDfSession session = session();
        String user = (userName == null) ? session.getLoginUserName() : userName;
        return Dql.query(session, "select " + columns(QUEUE_COLUMNS, attributes) + " from dmc_workqueue where wq_name in "
                         + "(select group_name from dm_group where group_class = 'queue' and any i_all_users_names = ?) order by wq_name", user);
    }

    public IDfCollection getWorkQueuePolicies() throws DfException
    {
        return Dql.query(session(), "select policy_name, r_object_id from dmc_workqueue_policy order by policy_name");
    }

    public IDfCollection getWorkQueueDocProfiles() throws DfException
    {
        return Dql.query(session(), "select doc_profile_name, r_object_id from dmc_workqueue_doc_profile order by doc_profile_name");
    }

    public IDfCollection getWorkQueueSkillInfos() throws DfException
    {
        return Dql.query(session(), "select skill_name, r_object_id from dmc_wq_skill_info order by skill_name");
    }

    public IWorkQueueTask getWorkQueueTask(IDfId workitemId, boolean lock) throws DfException
    {
        return (IWorkQueueTask) Tasks.task(session(workitemId), workitemId, lock);
    }

    /**
     * The queue of a processor (the current user when null): the processor's profile, a new unsaved one when the
     * processor has none yet.
     */
    public IUserQueue getUserQueue(String userName) throws DfException
    {
        IDfSession session = session();
        String user = (userName == null) ? session.getLoginUserName() : userName;
        IDfPersistentObject profile = Dql.first(session, "dmc_workqueue_user_profile where user_name = ?", user);
        if (profile == null)
        {
            profile = session.newObject("dmc_workqueue_user_profile");
            profile.setString("user_name", user);
            profile.setString("object_name", user);
        }
        Object target = ServiceRegistry.unwrap(profile);
        Set<Class<?>> ifaces = new LinkedHashSet<Class<?>>();
        ifaces.add(IUserQueue.class);
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
        {
            for (Class<?> i : c.getInterfaces())
                ifaces.add(i);
        }
        return (IUserQueue) Delegation.proxy(ifaces.toArray(new Class<?>[ifaces.size()]),
                                             new UserQueueImpl(getSessionManager(), getDocbase(), user), target);
    }

    public void addUserToWorkQueues(String userName, IDfList workQueueNames, boolean directMember) throws DfException
    {
        IDfSession session = session();
        for (int i = 0; workQueueNames != null && i < workQueueNames.getCount(); i++)
        {
            IDfGroup g = WQ.group(session, workQueueNames.getString(i), true);
            if (!g.isUserInGroup(userName))
            {
                g.addUser(userName);
                g.save();
            }
        }
    }

    public IWorkQueueMonitorCollection monitorQueues(IDfList workQueueNames, int flags, int options) throws DfException
    {
        List<String> names = new ArrayList<String>();
        for (int i = 0; workQueueNames != null && i < workQueueNames.getCount(); i++)
            names.add(workQueueNames.getString(i));
        return new MonitorCollection(session(), names);
    }

    /**
     * @param workQueueQuery a query whose rows have wq_name
     */
    public IWorkQueueMonitorCollection monitorQueues(String workQueueQuery, int flags, int options) throws DfException
    {
        IDfSession session = session();
        return new MonitorCollection(session, Dql.rawStrings(session, "wq_name", workQueueQuery));
    }
}

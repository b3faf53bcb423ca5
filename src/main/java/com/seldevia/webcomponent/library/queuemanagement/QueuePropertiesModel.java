package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.workqueue.IWorkQueue;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.services.workqueue.IWorkQueueSkillSet;
import com.seldevia.services.workqueue.IWorkQueueUserProfile;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents the underlying model for a workqueue within the webtop UI.
 * This class encapsulates access to the workqueue so that its containing
 * components can modify and manage their state correctly.
 */
public class QueuePropertiesModel implements Serializable
{

    /**
     * These fields cache what the repository holds; each stays null until read or set, and
     * saveChanges writes them back.
     */
    private String m_wqName = null;
    private String m_wqDescription = null;
    private String m_wqAdmin = null;

    private IDfId m_policyId = null;

    private IDfId m_wqCategoryId = null;

    /**
    * This list contains IDfIds
    */
    private List m_skillInfoIds = new ArrayList();

    /**
     * Users and groups are kept in separate member models because they are saved as separate lists
     * on the workqueue.
     */
    WQMemberModel m_memberModelForUser = null;
    WQMemberModel m_memberModelForGroup = null;

    private Component m_component = null;

    /** Indicates that the data being presented is for a new workqueue  */
    private boolean m_bIsNew = false;

    /**
     * Only read for an existing workqueue; for a new one no object is loaded by id.
     */
    private String m_wqIdStr = null;

    // stores the map "memberName" => Map of skill infos
    Map m_memberSkillMap = new HashMap();

    private IWorkQueueMgmt m_wqMgmt = null;
    private IWorkQueue m_wq = null;

    /**
     * MessageFormat turns each doubled quote into one, so {0} ends up inside a single-quoted DQL
     * literal.
     */
    private static final String m_queryPossibleWorkQueueMember =
            "select DISTINCT user_name from dmc_workqueue_user_profile where any workqueue_name = ''{0}''";

    private static final String m_queryDirectWorkQueueUserMember =
            "select DISTINCT users_names from dm_group where group_name = ''{0}''";

    private static final String m_queryDirectWorkQueueGroupMember =
            "select DISTINCT groups_names from dm_group where group_name = ''{0}''";

    /**
     * Counts unfinished tasks in this queue that need the skill; runtime state 2 is left out as
     * finished work.
     */
    private static final String m_queryTaskCountUsingSkills =
            "select count(DISTINCT ts.r_object_id) as c from "
            + "dmc_wq_task_skill ts, dmi_workitem wi where "
            + "wi.r_object_id=ts.workitem_id and "
            + "wi.a_wq_name = ''{0}'' and "
            + "wi.r_runtime_state != 2 and " // exclude finished tasks
            + "ts.skill_info_id = ''{1}''";

    /**
    * Setup the model by referring to the specified object in the repository.
    */
    QueuePropertiesModel(
            Component component,
            boolean bIsNew,
            String strWQId) throws DfException
    {
        m_component = component;
        m_bIsNew = bIsNew;
        m_wqIdStr = strWQId;
        // The policy is checked first so that creating a queue fails early when the repository has
        // no policies at all.
        initPolicy();
        initSkillInfo();
        initMember();
    }

    boolean isNew()
    {
        return m_bIsNew;
    }

    private void initSkillInfo() throws DfException
    {
        m_skillInfoIds = new ArrayList();
        IWorkQueue wq = getWorkQueue();
        // A new workqueue has no object yet, so it starts with no skills.
        if (wq == null)
            return;
        IWorkQueueSkillSet wqSkillSet = wq.getSkillSet();
        for (int i = 0, count = wqSkillSet.getCount(); i < count; i ++)
        {
            IDfId skillInfoId = wqSkillSet.getSkillInfoId(i);
            m_skillInfoIds.add(skillInfoId);
        }
    }

    private void initPolicy() throws DfException
    {
        if (!m_bIsNew)
        {
            IWorkQueue wq = getWorkQueue();
            // An existing queue keeps its stored policy; a new queue starts with a null policy id.
            m_policyId = wq.getWQPolicyId();
        }
        else
        {
            IWorkQueueMgmt workQueueService = getWorkQueueMgmtService();
            IDfCollection collection = null;
            boolean hasNext = false;
            try
            {
                collection = workQueueService.getWorkQueuePolicies();
                // Only the presence of a policy is checked here; no policy is chosen for the new
                // queue.
                hasNext = collection.next();
            }
            finally
            {
                // The collection is closed before a possible throw so the query resource is not
                // held.
                WorkflowUtil.closeCollection(collection);
            }
            if (!hasNext)
            {
                String strError = m_component.getString("MSG_ERROR_NO_POLICY");
                throw new DfException(strError);
            }
        }
    }

    private void initMember() throws DfException
    {
        m_memberModelForUser = new WQMemberModel();
        // Possible members must be loaded before the queue's own users and direct members, which
        // refine the same user model.
        initPossibleMember();
        initWQMember();
        initDirectMember();

        m_memberModelForGroup = new WQMemberModel();
        initDirectGroupMember();
    }


    /**
    * This method initialize with the member of work queue.
    * The member will be put into m_memberModelForUser
    */
    private void initWQMember() throws DfException
    {
        IWorkQueue wq = getWorkQueue();
        if (wq == null)
            return;
        for (int i = 0, count = wq.getAllUsersNamesCount(); i < count; i ++)
        {
            String memberName = wq.getAllUsersNames(i);
            m_memberModelForUser.initMember(memberName);
        }
    }

    /**
    * Doubles single quotes so the value can be placed inside a quoted DQL literal.
    */
    private static String escapeQuotes(String value)
    {
        // Example: O'Brien becomes O''Brien; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    private String getPossibleMemberQuery() throws DfException
    {
        Object[] query_params = {
                escapeQuotes(getWQName()) // can throw exception. Do not put this line in the next line
        };
        // For a new queue the name is null, and MessageFormat writes the text "null" inside the
        // quotes.
        return MessageFormat.format(m_queryPossibleWorkQueueMember, query_params);
    }


    /**
    * This method initialize the m_memberModelForUser with possible user members.
    */
    private void initPossibleMember() throws DfException
    {
        // initialize with possible members
        String strQuery = getPossibleMemberQuery();

        IDfCollection col = null;
        try
        {
            col = WorkflowUtil.runQuery(m_component.getCurrentDocbase(), strQuery,
                IDfQuery.DF_READ_QUERY);
            while (col.next())
            {
                String strName = col.getString("user_name");
                m_memberModelForUser.initPossibleMember(strName);
            }
        }
        finally
        {
            WorkflowUtil.closeCollection(col);
        }
    }

    private String getDirectUserMemberQuery() throws DfException
    {
        Object[] query_params =
        {
            escapeQuotes(getWQName()) // can throw exception. Do not put this line in the next line
        };
        return MessageFormat.format(m_queryDirectWorkQueueUserMember, query_params);
    }


    /**
    * This method initialize with the direct member of work queue.
    * The direct member will be put into m_memberModelForUser
    */
    private void initDirectMember() throws DfException
    {
        String query = getDirectUserMemberQuery();
        m_memberModelForUser.initDirectMember(m_component.getCurrentDocbase(), query,
            "users_names");
    }

    private String getDirectGroupMemberQuery() throws DfException
    {
        Object[] query_params =
        {
            escapeQuotes(getWQName()) // can throw exception. Do not put this line in the next line
        };
        return MessageFormat.format(m_queryDirectWorkQueueGroupMember, query_params);
    }

    /**
    * This method initialize the direct group member
    */
    private void initDirectGroupMember() throws DfException
    {
        // initialize with direct group members
        String strQuery = getDirectGroupMemberQuery();
        m_memberModelForGroup.initDirectMember(m_component.getCurrentDocbase(), strQuery,
            "groups_names");
    }

    List getGroupMembers()
    {
        return m_memberModelForGroup.getDirectMembers();
    }

    void changeGroupMember(String strMember, boolean bIsDirectMember)
    {
        m_memberModelForGroup.changeMember(strMember, bIsDirectMember);
    }

    void removeGroupMember(String strMember)
    {
        m_memberModelForGroup.removeMember(strMember);
    }

    boolean addGroupMember(String strMember)
    {
        return m_memberModelForGroup.addMember(strMember);
    }

    List getUserMembers()
    {
        return m_memberModelForUser.getAllMembers();
    }

    boolean isMember(String strName)
    {
        return m_memberModelForUser.isMember(strName);
    }

    boolean isDirectMember(String strName)
    {
        return m_memberModelForUser.isDirectMember(strName);
    }
    void changeMember(String strMember, boolean bIsDirectMember)
    {
        m_memberModelForUser.changeMember(strMember, bIsDirectMember);
    }

    void removeMember(String strMember)
    {
        m_memberModelForUser.removeMember(strMember);
    }

    boolean addMember(String strMember)
    {
        return m_memberModelForUser.addMember(strMember);
    }

    /**
    * This methods maintain the skill infos for a member.
    * The passed "skillInfoIds" map is merged into the member's existing map.
    */
    void addMemberSkill(String strMember, Map skillInfoIds)
    {
        // The first map given for a member is stored as is, so later merges modify that same map
        // object.
        Map currentSkillInfoIds = (Map) m_memberSkillMap.get(strMember);
        if (currentSkillInfoIds == null)
            m_memberSkillMap.put(strMember, skillInfoIds);
        else
            currentSkillInfoIds.putAll(skillInfoIds);
    }

    IDfId getPolicyId()
    {
        return m_policyId;
    }

    void setPolicyId(IDfId policyId)
    {
        m_policyId = policyId;
    }

    String getWQName() throws DfException
    {
        if (m_wqName == null)
        {
            IWorkQueue wq = getWorkQueue();
            if (wq != null)
                m_wqName = wq.getWQName();
        }
        return m_wqName;
    }

    void setWQName(String wqName)
    {
        m_wqName = wqName;
    }

    String getWQDescription() throws DfException
    {
        if (m_wqDescription == null)
        {
            IWorkQueue wq = getWorkQueue();
            if (wq != null)
                m_wqDescription = wq.getDescription();
        }
        return m_wqDescription;
    }

    void setWQDescription(String wqDesc)
    {
        m_wqDescription = wqDesc;
    }

    String getWQAdmin() throws DfException
    {
        if (m_wqAdmin == null)
        {
            IWorkQueue wq = getWorkQueue();
            if (wq != null)
                m_wqAdmin = wq.getWorkQueueAdmin();
        }
        return m_wqAdmin;
    }

    void setWQAdmin(String admin)
    {
        m_wqAdmin = admin;
    }

    void setWQCategoryPath(String catPath) throws DfException
    {
        // Only new workqueues take a category; for existing queues this call does nothing.
        if (m_bIsNew)
        {
            IWorkQueueMgmt workQueueService = getWorkQueueMgmtService();
            m_wqCategoryId = workQueueService.getWorkQueueCategory(catPath).getObjectId();
        }
    }

    int getSkillCount()
    {
        return m_skillInfoIds.size();
    }

    IDfId getSkillId(int i)
    {
        return (IDfId)m_skillInfoIds.get(i);
    }

    String[] getSkillIds()
    {
        int cnt = getSkillCount();
        // Returns null rather than an empty array when there are no skills.
        if (0 == cnt)
          return null;
        String[] skillIds = new String[cnt];
        for (int i = 0; i < cnt; i++)
        {
            skillIds[i] = getSkillId(i).getId();
        }
        return skillIds;
    }

    void addSkill(IDfId skillId)
    {
        // Null or invalid ids are ignored, and duplicates are added only once.
        if ((skillId == null) || !skillId.isObjectId())
            return;
        if (!m_skillInfoIds.contains(skillId))
            m_skillInfoIds.add(skillId);
    }

    private String getTasksUsingSkillQuery(IDfId id) throws DfException
    {
        Object[] query_params = {
            escapeQuotes(getWQName()), /* {0} */
            id.toString() /* {1} */
        };
        // The id is not escaped, because object ids are expected to contain no quotes.
        return MessageFormat.format(m_queryTaskCountUsingSkills, query_params);
    }

    /**
    * Get the number of tasks that is using this skill
    */
    public int getCountTaskSkillUsingSkill(IDfId id) throws DfException
    {
        // A null skill id counts as used by no tasks, and no query is run.
        if (id == null)
            return 0;

        int result = 0;
        String queryStr = getTasksUsingSkillQuery(id);
        IDfCollection collection = null;
        try
        {
            collection = WorkflowUtil.runQuery(m_component.getCurrentDocbase(), queryStr,
                IDfQuery.DF_READ_QUERY);
            // A count query returns one row; zero is kept if no row comes back.
            if (collection.next())
            {
                result = collection.getInt("c");
            }
        }
        finally
        {
            WorkflowUtil.closeCollection(collection);
        }
        return result;
    }

    void removeSkill(IDfId skillId)
    {
        if ((skillId == null) || !skillId.isObjectId())
            return;
        m_skillInfoIds.remove(skillId);
    }

    /**
    * This method check if all users in the workqueue are associated with all the workqueue
    * required skills
    * @return List of names whose skillInfos are not associated with all required skills
    */
    List validateRequiredSkillSet() throws DfException
    {
        List result = new ArrayList();
        List members = m_memberModelForUser.getMembers();
        for (int i = 0, cnt = members.size(); i < cnt; i++)
        {
            String memberName = (String)members.get(i);
            // The service is created once and cached, so calling it inside the loop does not
            // rebuild it.
            IWorkQueueMgmt wqMgmt = getWorkQueueMgmtService();
            IWorkQueueUserProfile wqUser = wqMgmt.getUserQueue(memberName);
            IWorkQueueSkillSet skillSetUser = wqUser.getSkillSet();
            if (!skillSetUser.containsAllSkills(QueueManagementUtil.toIDfListOfId(m_skillInfoIds)))
            {
                result.add(memberName);
            }
        }
        // An empty result is turned into null, which is what the container checks for.
        if (result.size() == 0)
            result = null;
        return result;
    }

    void saveChanges() throws DfException
    {
        IWorkQueue wq = getWorkQueue();
        if (m_bIsNew)
        {
            // The new object is stored in m_wq so getWorkQueueId and the later name lookups see
            // it.
            wq = createWorkQueue();
            wq.setWQCategoryId(m_wqCategoryId);
            updateWorkQueueObject(wq);
        }

        // At this point, both new and existing case are the same
        wq.setWQName(m_wqName);
        wq.setDescription(m_wqDescription);
        wq.setWorkQueueAdmin(m_wqAdmin);
        // The stored policy may still be null for a new queue if no policy was selected.
        wq.setWQPolicyId(m_policyId);

        saveSkill(wq);
        saveMember(wq);

        // Profile saves in saveMember happen before this save, so a failure here leaves the
        // profiles changed but the queue unsaved.
        wq.save();
    }

    IDfId getWorkQueueId() throws DfException
    {
    	return getWorkQueue().getObjectId();
    }

    /**
    * If it is a new Work queue, after creation, update the internal m_wq
    */
    private void updateWorkQueueObject(IWorkQueue wq)
    {
        m_wq = wq;
    }

    private void saveMember(IWorkQueue wq) throws DfException
    {
        // save to work queue object
        saveMemberToWorkQueue(wq);
        // save to work queue object to user's work queue profiles
        saveMemberToUserProfiles();
    }

    private void saveMemberToUserProfiles() throws DfException
    {
        // Read before the queue's list is rebuilt; for a new queue this is the name set by the
        // user.
        String wqName = getWQName();
        List currentPossibleMember = m_memberModelForUser.getAllMembers();
        List processedMember = new ArrayList();
        // The query runs against the stored profiles, so it returns the members from before this
        // edit.
        String strQuery = getPossibleMemberQuery();
        IDfCollection col = null;
        try
        {
            // we start with the collection of original possible members.
            col = WorkflowUtil.runQuery(m_component.getCurrentDocbase(), strQuery,
                IDfQuery.DF_READ_QUERY);
            while (col.next())
            {
                String strName = col.getString("user_name");
                // Members who were dropped lose only the skill tied to this workqueue; the rest of
                // their profile is kept.
                if (!currentPossibleMember.contains(strName)) // this member is no longer possible members.
                {
                    // Assume that 1) all member must have at least one skill.
                    //   2) this member originally belonged to the workqueue.
                    //   So we only need to remove it from the skill info id
                    IWorkQueueUserProfile wqUserProfile = getWorkQueueUserProfileObject(strName);
                    if (wqUserProfile != null)
                    {
                        // remove the skill info id to this wokrqueue only
                        wqUserProfile.removeSkill(wqName, null);
                        wqUserProfile.save();
                    }
                }
                processedMember.add(strName);
            }
        }
        finally
        {
            WorkflowUtil.closeCollection(col);
        }
        // iterate over the remaining members
        List remainingMember = new ArrayList(currentPossibleMember);
        // Whatever is left is a member who is new to this queue, and each gets a profile entry.
        remainingMember.removeAll(processedMember);
        for (int i = 0, cnt = remainingMember.size(); i < cnt; i ++)
        {
            IWorkQueueUserProfile wqUserProfile =
                    getWorkQueueUserProfileObject((String)remainingMember.get(i));
            if (wqUserProfile != null)
            {
                // just add it to the workqueueprofile
                wqUserProfile.addSkill(wqName, null, 0);
                wqUserProfile.save();
            }
        }
    }

    private void saveMemberToWorkQueue(IWorkQueue wq) throws DfException
    {
        List lst = m_memberModelForUser.getDirectMembers();

        // Users and groups are fully replaced, so the lists in the model are the complete new
        // membership.
        wq.removeAllUsers();
        for (int i = 0, cnt = lst.size(); i < cnt; i++)
        {
            wq.addUser((String)lst.get(i));
        }

        lst = m_memberModelForGroup.getDirectMembers();
        wq.removeAllGroups();
        for (int i = 0, cnt = lst.size(); i < cnt; i++)
        {
            wq.addGroup((String)lst.get(i));
        }
    }

    private void saveSkill(IWorkQueue wq) throws DfException
    {
        IWorkQueueSkillSet skillSet = wq.getSkillSet();
        // clear the original skill
        skillSet.removeAllSkills();
        for (int i = 0, cnt = m_skillInfoIds.size(); i < cnt; i++)
        {
            skillSet.addSkill((IDfId)m_skillInfoIds.get(i));
        }
    }

    protected String getWorkQueueTypeName()
    {
        return QueuePropertiesContainer.TYPE_WORKQUEUE;
    }

    protected String getWQUserProfileTypeName()
    {
        return "dmc_workqueue_user_profile";
    }


    private IWorkQueue createWorkQueue() throws DfException
    {
        IWorkQueue wq = (IWorkQueue)m_component.getDfSession().newObject(this.getWorkQueueTypeName());
        return wq;
    }

    private IWorkQueue getWorkQueue() throws DfException
    {
        // For a new queue this stays null until saveChanges creates the object.
        if (!m_bIsNew && m_wq == null)
            m_wq = (IWorkQueue)m_component.getDfSession().getObject(DfcUtils.getClientX().getId(m_wqIdStr));

        return m_wq;
    }

    private IWorkQueueUserProfile getWorkQueueUserProfileObject(String strMemberName) throws DfException
    {
        // if strMemberName is null, this is an error.
        if (strMemberName == null)
            return null;
        // toQuotedString quotes the name so it can be used safely in the qualification.
        String predicate = "dmc_workqueue_user_profile where user_name =" + DfUtil.toQuotedString(strMemberName);
        IWorkQueueUserProfile wqUserProfile = (IWorkQueueUserProfile)m_component.getDfSession().getObjectByQualification(predicate);
        // A member with no profile gets a new, unsaved one, which the caller saves after adding
        // skills.
        if (wqUserProfile == null)
        {
            // perhaps this is a user that just created the new workqueue. This user did not have a user profile object.
            wqUserProfile = (IWorkQueueUserProfile)m_component.getDfSession().newObject(getWQUserProfileTypeName());
            wqUserProfile.setUserName(strMemberName);

        }
        return wqUserProfile;
    }

    private IWorkQueueMgmt getWorkQueueMgmtService() throws DfException
    {
        if (m_wqMgmt == null)
            m_wqMgmt = QueueManagementUtil.createWorkQueueService(SessionManagerHttpBinding.getSessionManager(), m_component.getCurrentDocbase());
        return m_wqMgmt;
    }
}

package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workqueue.IUserQueue;
import com.seldevia.services.workqueue.IUserSkillSet;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.services.workqueue.IWorkQueueUserProfile;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Mediate between UI objects and backend object for user profile.
 */
public class ProcessorProfileModel implements Serializable {

    private Component m_component = null;

    WQMemberModel m_memberModel = null;       // maintain WQ Membership for user

    // ==== following fields are used to in-memory cache of skill Info
    private List m_skillInfoIds = new ArrayList();
    private List m_skillNames = new ArrayList();
    private List m_skillDataTypes = new ArrayList();
    private List m_skillDisplayTextValues = new ArrayList();
    private List m_skillValues = new ArrayList();


    private String m_userProfileId = null;
    private String m_userName = null;
    private String m_userEmail = null;

    private IWorkQueueUserProfile m_userProfile = null;
    private IWorkQueueMgmt m_wqMgmt = null;
    private IUserQueue m_userQueue = null;
    private IUserSkillSet m_userSkillSet = null;

    private WorkQueueSkillInfoStore m_skillInfoStore = null;

    /**
     * MessageFormat treats a doubled single quote as one literal quote, so the pattern yields a
     * DQL literal such as 'jdoe'; the user name is escaped for DQL before it is substituted.
     */
    private final String m_queryDirectWorkQueueMember = "select DISTINCT group_name from dm_group where group_class=''queue'' and any users_names = ''{0}''";
    /**
     * The doubled quotes become the DQL literal ' ' after formatting, so only queues whose
     * skill_info_ids hold something other than a single blank are read.
     */
    private final String m_queryWorkQueueRequiredSkill = "select DISTINCT skill_info_ids from dmc_workqueue where wq_name in ({0}) and any skill_info_ids <> '' ''";
    /**
     * Two placeholders: {0} takes an already quoted, comma separated list of queue names and {1}
     * takes the skill info id as text.
     */
    private final String m_queryWorkQueueForRequiredSkill = "select DISTINCT wq_name from dmc_workqueue where wq_name in ({0}) and any skill_info_ids = ''{1}''";

    /**
     * create a ProcessorProfileModel object
     *
     * @param component - presentation layer component for the owner of this model
     * @param userName  - name of user
     * @throws DfException
     */
    ProcessorProfileModel(Component component, String userName)
            throws DfException {
        m_component = component;
        m_userName = userName;

        // Init WQ Member
        initMember();
        // Init Skill
        initSkill();
    }

    // --- Member Information Methods
    /***********************************************************************************
     * Initialize WorkQueue Member Information
     * ==== get Possible WQ membership for this user
     * ==== copy Queue membership for this user
     * ==== get direct WQ membership for this user
     ***********************************************************************************/
    private void initMember() throws DfException {
        //  Init WQ Member
        m_memberModel = new WQMemberModel();
        //  get possible membership for user from dmc_workqueue_user_profile
        initPossibleMember();
        //  get actual membership for user with IWorkQueueMgmt service
        initProcessorMember();
        //  get direct membership for user
        initDirectMember();
    }

    /*****************************************************************************
     * Copy WQ membership for user to the member Model
     *****************************************************************************/
    private void initProcessorMember() throws DfException {
        IWorkQueueMgmt wqMgmt = getWorkQueueMgmtService();
        // The collection is closed in finally even when initMember throws, which releases the
        // query resources.
        IDfCollection col = wqMgmt.getWorkQueuesForUser(m_userName, null);
        try {
            while (col.next()) {
                String queueName = col.getString("wq_name");
                m_memberModel.initMember(queueName);
            }
        } finally {
            if (col != null) {
                col.close();
            }
        }

    }

    /***************************************************************************
     * get user profile and populate possible membership
     ***************************************************************************/
    private void initPossibleMember() throws DfException {
        IDfSession session = m_component.getDfSession();
        String query = "dmc_workqueue_user_profile where user_name=" +
                DfUtil.toQuotedString(m_userName);
        IWorkQueueUserProfile profile = (IWorkQueueUserProfile) session.
                getObjectByQualification(query);
        // if profile does not exist, create user profile
        if (profile == null) {
            // When no profile exists for the user, one is created and saved right away, so
            // building this model can write to the repository.
            profile = (IWorkQueueUserProfile) session.newObject(
                    "dmc_workqueue_user_profile");
            profile.setUserName(m_userName);
            // The new profile is owned by queue_manager, not by the user it describes.
            profile.setOwnerName("queue_manager");
            profile.save();
        }
        // record profile Id for future use
        m_userProfileId = profile.getObjectId().toString();

        // record possible WQ membership to the member Model
        int count = profile.getSkillLevelCount();
        // The loop reads WQ names by index up to getSkillLevelCount, so each skill level entry of
        // the profile counts as one possible queue.
        for (int i = 0; i < count; i++) {
            String name = profile.getWQName(i);
            m_memberModel.initPossibleMember(name);
        }

    }

    /**
     * get the query to retrieve the direct membership in the workqueue
     *
     * @return query string
     */

    private String getDirectMemberQuery() {
        // escape single quotes so the user name stays inside the DQL literal
        String userName = m_userName == null ? null : m_userName.replace("'", "''");
        // A null user name is passed through to MessageFormat, which renders it as the text "null"
        // inside the literal.
        return MessageFormat.format(m_queryDirectWorkQueueMember, userName);
    }

    /*****************************************************************************
     * Copy direct WQ membership for user to the member Model
     *****************************************************************************/
    private void initDirectMember() throws DfException {

        String query = getDirectMemberQuery();
        m_memberModel.initDirectMember(m_component.getCurrentDocbase(), query,
                "group_name");

    }


    /*************************************************************
     * Initialize Skill Information
     * ==== read skill info for user, get display string, get skill
     * ==== ID, convert values to object wrappers, copy data into
     * ==== internal data structures
     * *******************************************************************/
    private void initSkill() throws DfException {
        IUserSkillSet skillSet = getUserSkillSet(); // retrieves the skillset
        int skillCount = skillSet.getCount();  // get number of skills
        for (int i = 0; i < skillCount; i++) {
            // get the skill properties
            List displays =
                    QueueManagementUtil.toListOfString(skillSet.
                    getValuesInDisplayText(i));
            List values =
                    QueueManagementUtil.toListOfString(skillSet.getValues(i));

            // copy data into internal skill stores
            m_skillInfoIds.add(i, skillSet.getSkillInfoId(i));
            m_skillNames.add(i, skillSet.getSkillName(i));
            m_skillDataTypes.add(i, Integer.valueOf(skillSet.getSkillDataType(i)));
            m_skillDisplayTextValues.add(i, displays);
            m_skillValues.add(i, values);
        }
    }

    /*****************************************************************************
     * User info accessors and mutators
     ****************************************************************************/
    String getEmailAddress() throws DfException {
        // The address is cached after the first lookup, so later calls do not see changes made in
        // the repository.
        if (m_userEmail == null) {
            IDfUser user = m_component.getDfSession().getUser(m_userName);
            m_userEmail = user.getUserAddress();
        }
        return m_userEmail;
    }


    /*****************************************************************************
     * Skill information accessors and mutators
     ****************************************************************************/
    int getSkillCount() {
        return m_skillInfoIds.size();
    }

    IDfId getSkillId(int i) {
        return (IDfId) m_skillInfoIds.get(i);
    }

    String getSkillName(int i) {
        return (String) m_skillNames.get(i);
    }

    List getSkillValues(int i) {
        return (List) m_skillValues.get(i);
    }

    List getSkillDisplayTextValues(int i) {
        return (List) m_skillDisplayTextValues.get(i);
    }

    /**
     * check if user already has the skill
     *
     * @param skillId - Id of skill
     * @return position of skill in skillset
     */
    int hasSkill(IDfId skillId) {
        // This returns the position, or -1 if the user lacks the skill; it is not a boolean.
        return m_skillInfoIds.indexOf(skillId);
    }

    /**
     * add new skill or edit the skill
     *
     * @param skillId       - Id of skill being added or modified
     * @param skillName     - Name of skill
     * @param dataType      - type of returned value
     * @param skillValue    - value of the skill data
     * @param displayValues - extended text for value
     */
    void addOrEditSkill(String skillId, String skillName, int dataType,
                        List skillValue, List displayValues) {
        // A null or empty name is ignored silently, with nothing added or removed.
        if (skillName == null || skillName.length() == 0) {
            return;
        }
        // remove old value, always adding new value
        int skillPos = removeSkill(skillName);
        if (skillPos < 0) {  // if Skill is not there already, then add to end
            skillPos = m_skillInfoIds.size();
        }
        // The string id is turned into an IDfId, so that hasSkill and contains compare against
        // IDfId values like those read from the skill set.
        IDfId skillInfoId = DfcUtils.getClientX().getId(skillId);
        m_skillInfoIds.add(skillPos, skillInfoId);
        m_skillNames.add(skillPos, skillName);
        m_skillDataTypes.add(skillPos, Integer.valueOf(dataType));
        m_skillDisplayTextValues.add(skillPos, displayValues);
        m_skillValues.add(skillPos, skillValue);
    }

    /**
     * remove the skill from list
     *
     * @param skillName
     * @return former position of the skill, or -1 if it was not found
     */
    int removeSkill(String skillName) {
        int skillPos;
        skillPos = m_skillNames.indexOf(skillName);
        if (skillPos >= 0) {
            m_skillInfoIds.remove(skillPos);
            m_skillNames.remove(skillPos);
            m_skillDataTypes.remove(skillPos);
            m_skillDisplayTextValues.remove(skillPos);
            m_skillValues.remove(skillPos);
        }
        return skillPos;
    }


    /*****************************************************************************
     * WorkQueue Member information accessors and mutators
     ****************************************************************************/
    /**
     * get list of WqMember
     *
     * @return list of all work queue names of the member model
     */
    List getWQMembers() {
        return m_memberModel.getAllMembers();
    }

    /**
     * check if given WQ is the user' work queues
     *
     * @param wqName - name of work queue
     * @return true if it is the user's direct or possible work queue
     */
    boolean isWQMember(String wqName) {
        return m_memberModel.isMember(wqName);
    }

    /**
     * check if given WQ is a direct membership of the user
     *
     * @param wqName - name of work queue
     * @return true if it is the user's direct work queue
     */
    boolean isWQDirectMember(String wqName) {
        return m_memberModel.isDirectMember(wqName);
    }

    /**
     * change type of WQ membership
     *
     * @param wqName   - name of work queue name
     * @param isDirect - direct or possible
     */
    void changeMember(String wqName, boolean isDirect) {
        m_memberModel.changeMember(wqName, isDirect);
    }

    /**
     * remove member from WQ
     *
     * @param wqName - name of work queue name
     */
    void removeWorkQueue(String wqName) {
        m_memberModel.removeMember(wqName);
    }

    /**
     * adds the WQ to model
     *
     * @param wqName
     * @return result of adding the WQ to the member model
     */
    boolean addWorkQueue(String wqName) {
        return m_memberModel.addMember(wqName);
    }

    /*****************************************************************************
     * Skill Analysis Methods
     ****************************************************************************/
    // ======= WQ Member Retrieval Methods
    /**
     * get the query string to retrieve WQ members requiring a skill
     *
     * @param memberList - list of WQName for this user
     * @param skillId    - skill Info Id
     * @param startIndex - index of member list
     * @param endIndex   - index of member list
     * @return query string
     */
    private String getWorkQueueForRequiredSkillQuery(List memberList,
                                                     IDfId skillId, int startIndex,
                                                     int endIndex) {
        List al = new ArrayList();
        // The end index is clamped to the list size, so the last batch may be shorter than 200;
        // with 450 queues the batches are [0,200), [200,400) and [400,450).
        int max = endIndex > memberList.size() ? memberList.size() : endIndex;
        al.addAll(memberList.subList(startIndex, max));
        StringBuffer buf = new StringBuffer();
        // The quoting and escaping of each queue name happen in WorkflowUtil.buildValueList, not
        // here.
        WorkflowUtil.buildValueList(al.iterator(), buf);
        String query = MessageFormat.format(m_queryWorkQueueForRequiredSkill,
                buf.toString(), skillId.getId());
        return query;
    }

    /**
     * get the query string to retrieve the skills required by a range of WQs
     *
     * @param wqList     - list of wq names
     * @param startIndex - index of wq list
     * @param endIndex   - index of wq list
     * @return query string
     */
    private String getRequiredSkillSetQuery(List wqList, int startIndex,
                                            int endIndex) {
        StringBuffer buf = new StringBuffer();
        int max = wqList.size();
        // Both bounds are checked, so an end index past the list only shortens the batch. For 450
        // names and a start of 400 the loop stops at index 449.
        for (int i = startIndex; i < endIndex && i < max; i++) {
            if (i > startIndex) {
                buf.append(",");
            }
            buf.append("'");
            // Quotes inside a queue name are doubled for DQL, so a name like O'Hara becomes
            // 'O''Hara'. The literal also passes through MessageFormat next, so the caller's
            // pattern decides how the quotes survive formatting.
            buf.append(String.valueOf(wqList.get(i)).replace("'", "''"));
            buf.append("'");
        }
        String query = MessageFormat.format(m_queryWorkQueueRequiredSkill,
                buf.toString());
        return query;
    }

    /**
     * method to retrieve set of skill required by WQ list
     *
     * @param wqList - list of wq names for a user
     * @return set of skill
     * @throws DfException
     */
    Set getRequiredSkillSet(List wqList) throws DfException {
        Set set = new HashSet();
        // sanity check
        if (wqList == null || wqList.size() == 0) {
            return set;
        }

        // query in batches of 200 work queues
        int len = wqList.size();
        for (int index = 0; index < len; index += 200) {
            String query = getRequiredSkillSetQuery(wqList, index, index + 200);

            IDfCollection col = null;
            try {
                col = WorkflowUtil.runQuery(
                        m_component.getCurrentDocbase(),
                        query, 0);

                while (col.next()) {
                    // The result is a set, so a skill required by several queues or batches is
                    // recorded only once.
                    set.add(col.getId("skill_info_ids"));
                }
            } finally {
                WorkflowUtil.closeCollection(col);
            }
        }
        return set;
    }

    /**
     * get list of WQ that requires given skill
     *
     * @param skillId - Id of skill to search with
     * @return list of WQ requiring that skill
     * @throws DfException
     */
    List getWorkQueueForRequiredSkill(IDfId skillId) throws DfException {
        // A null skill id gives null rather than an empty list, and callers must tell these cases
        // apart.
        if (skillId == null) {
            return null;
        }
        List workQueues = new ArrayList();
        // retrieve list of wqName of the queues that might have required skill
        List workQueueList = m_memberModel.getMembers();

        // query in batches of 200 work queues
        int len = workQueueList.size();
        for (int index = 0; index < len; index += 200) {
            String query = getWorkQueueForRequiredSkillQuery(workQueueList,
                    skillId, index,
                    index + 200);
            IDfCollection col = null;
            try {
                col = WorkflowUtil.runQuery(m_component.getCurrentDocbase(),
                        query,
                        0);
                while (col.next()) {
                    workQueues.add(col.getString("wq_name"));
                }
            } finally {
                WorkflowUtil.closeCollection(col);
            }
        }
        return workQueues;
    }

    /**
     * retrieve the skill info store
     *
     * @return the skill info store, created on first use
     */
    WorkQueueSkillInfoStore getSkillInfoStore() {
        if (m_skillInfoStore == null) {
            m_skillInfoStore = new WorkQueueSkillInfoStore(m_component);
        }
        return m_skillInfoStore;
    }

    /**
     * check whether this user has all the skills required by the WQ members else returns list of
     * names of skills that cannot be found (can be used to test feasibility of  proposed change
     * in member model before committing it.
     *
     * @return list of skills that do not match.
     */
    List validateRequiredSkillSet() throws DfException {
        return validateRequiredSkillSet(false);
    }

    /**
     * check whether this user has all the skills required by the WQ members else returns list of
     * names of skills that cannot be found (can be used to test feasibility of  proposed change
     * in member model before committing it.
     *
     * @param getId - if true, return list of IDfId object else return list of String
     * @return list of skills that do not match.
     */
    List validateRequiredSkillSet(boolean getId) throws DfException {
        // set = list of skills required by the member work queues
        Set set = getRequiredSkillSet(this.m_memberModel.getMembers());

        // if user has all the skill then return null
        if (m_skillInfoIds.containsAll(set)) {
            return null;
        }

        // Otherwise compare list of skills required with list of skill owned and
        // return list of failed skills

        set.removeAll(m_skillInfoIds);
        WorkQueueSkillInfoStore store = getSkillInfoStore();
        int size = set.size();
        List failedSkillNames = new ArrayList(size);
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            IDfId id = (IDfId) iterator.next();
            if (getId) {
                failedSkillNames.add(id);
            } else {
                // The lookup resolves names through the lazily created store, so the first failure
                // can trigger its construction.
                failedSkillNames.add(store.getWQSkillNameById(id));
            }
        }

        return failedSkillNames;
    }


    /***************************************************************************************
     * Save or commit the settings on the application
     **************************************************************************************/
    /**
     * Save the profile, membership and skill.
     */
    void saveChanges() throws DfException {
        // Skills are saved before membership. If saveSkill throws, the profile and membership
        // updates are not attempted.
        saveSkill();
        saveMember();
    }

    private void saveSkill() throws DfException {
        IUserSkillSet skillSet = getUserSkillSet();
        // get list of all exiting skill
        int count = skillSet.getCount();
        int len = m_skillInfoIds.size();
        // two-pass process: the first pass removes dropped skills and records
        // the kept ones, the second pass updates kept skills and adds new ones
        List editIds = new ArrayList();
        // Iterating in reverse keeps the indexes of entries not yet visited valid while
        // removeSkill shrinks the backend skill set.
        for (int i = count - 1; i >= 0; i--) {
            // if skill exists then try to modify it
            IDfId skillInfoId = skillSet.getSkillInfoId(i);

            // This is a match by skill info id, not by name. A skill renamed in memory with the
            // same id is updated, not re-added.
            if (m_skillInfoIds.contains(skillInfoId)) {
                editIds.add(skillInfoId);
            } else { // else if skill does not exist, remove it
                skillSet.removeSkill(skillInfoId);
            }
        }
        // This pass runs in the in-memory order. Ids seen in the first pass are updated and all
        // others are added as new skills.
        for (int i = 0; i < len; i++) {
            // if skill is already in then updateSkill
            IDfId id = (IDfId) m_skillInfoIds.get(i);
            int dataType = ((Integer) m_skillDataTypes.get(i)).intValue();
            IDfList value = null;
            // The data type codes map as follows: 0 is an integer list, 1 is a double list and 2
            // is a string list. Any other code leaves value null, and that null is passed on to
            // updateSkill or addSkill.
            switch (dataType) {
                case 0:
                    value = QueueManagementUtil.toIDfListOfInt((List) m_skillValues.
                            get(i));
                    break;
                case 1:
                    value = QueueManagementUtil.toIDfListOfDouble((List) m_skillValues.
                            get(i));
                    break;
                case 2:
                    value = QueueManagementUtil.toIDfListOfString((List) m_skillValues.
                            get(i));
                    break;
            }
            if (editIds.contains(id)) {
                skillSet.updateSkill(id, value);
            } else {
                skillSet.addSkill(id, value);
            }
        }
    }

    /**
     * Write the membership information to the repository.
     * To implement the direct/possible membership, add or remove the user to/from the property
     * 'users_names' of queue type.
     *
     * @throws DfException
     */
    private void saveMember() throws DfException {
        // ==== Changes to Profile AND Membership ============
        // Update User Profile
        IWorkQueueUserProfile m_profile = getWorkQueueUserProfileObject();
        // The profile's WQ entries are rebuilt from scratch on every save: all are cleared, then
        // one entry is added per queue in the member model.
        m_profile.removeAllSkills();

        // copy possible membership to user profile object
        // get all possible WQ
        List allMemberList = m_memberModel.getAllMembers();
        int craters = allMemberList.size();
        for (int i = 0; i < craters; i++) {
            String wqName = (String) allMemberList.get(i);
            // Each queue goes into the profile with no skill data and level 0; initPossibleMember
            // reads these names back through getWQName.
            m_profile.addSkill(wqName, null, 0);
        }

        m_profile.save();  // Save the changes of possible membership

        // Update Membership
        IWorkQueueMgmt workQueueMgmtService = getWorkQueueMgmtService();

        // Add member (= the user) to the direct membership of the queue type group
        IDfList directMemberList =
                QueueManagementUtil.toIDfListOfString(m_memberModel.
                getDirectMembers());
        // Only the direct members are pushed to the work queue groups here, and the call passes
        // true as the third argument.
        workQueueMgmtService.addUserToWorkQueues(m_userName, directMemberList, true);

    }

    // ========================================================
    // ==== overhead - lookups Methods ========================
    // ========================================================
    private IWorkQueueUserProfile getWorkQueueUserProfileObject() throws
            DfException {
        if (m_userProfile == null) {
            IDfSession session = m_component.getDfSession();
            IDfId id = DfcUtils.getClientX().getId(m_userProfileId);
            m_userProfile = (IWorkQueueUserProfile) session.getObject(id);
        }
        return m_userProfile;
    }

    private IWorkQueueMgmt getWorkQueueMgmtService() throws DfException {
        if (m_wqMgmt == null) {
            m_wqMgmt =
                    QueueManagementUtil.createWorkQueueService(SessionManagerHttpBinding.
                            getSessionManager(),
                            m_component.getCurrentDocbase());
        }
        return m_wqMgmt;
    }

    private IUserQueue getUserQueue() throws DfException {
        if (m_userQueue == null) {
            IWorkQueueMgmt wqMgmt = getWorkQueueMgmtService();
            m_userQueue = wqMgmt.getUserQueue(m_userName);
        }
        return m_userQueue;
    }

    private IUserSkillSet getUserSkillSet() throws DfException {
        // The skill set is fetched once and reused. saveSkill therefore works on the same instance
        // that initSkill read.
        if (m_userSkillSet == null) {
            m_userSkillSet = getUserQueue().getSkillSet();
        }
        return m_userSkillSet;
    }
}

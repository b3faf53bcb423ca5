package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfValue;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.component.ComboContainer;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Static helpers for work queue management screens, plus per-instance caches of the policy list
 * and the skill-level mapping, each loaded from the repository once.
 */
public class QueueManagementUtil {

    /**
     * Action to invoke to select the user or group members.
     */
    public static final String ACTION_SELECT_USER_OR_GROUP = "userorgroupchooser";

    /**
     * The work queue category folder path
     */
    public static final String WORK_QUEUE_CATEGORY_FOLDER = "/System/Queue Management/Work Queue Categories";

    final static String TYPE_USER_PROFILE = "dmc_workqueue_user_profile";
    final static String TYPE_USER_SKILL = "dmc_wq_user_skill";
    final static String ATTR_SKILL_LEVEL = "skill_level";
    final static String ATTR_MAP_DISPLAY_STRING = "map_display_string";
    final static String ATTR_MAP_DATA_STRING = "map_data_string";

    protected Hashtable m_policyHash = null;
    protected Vector m_skillData = null;
    protected Vector m_skillNls = null;

    /**
     * Check whether dynamic priority is supported or not.
     *
     * @param session A valid session.
     */
    public static boolean isDynamicPrioritySupported(IDfSession session)
        throws DfException {
        // A missing session reports the feature as unsupported, so callers need no null check.
        if (session == null) {
            return false;
        }
        IDfId id = session.getIdByQualification(
                "dm_relation_type where relation_name='dm_act_priority_module'");
        // The feature counts as present only if the relation type exists; a null or non-object id
        // means it does not.
        return id != null && id.isObjectId();
    }

    /**
     * Check whether or not Work Queue Skill Information (i.e., capability and
     * requiredSkill) is supported
     * 
     * @param session
     *            A valid session.
     */
    public static boolean isWQSkillInfoSupported(IDfSession session)
            throws DfException {
        if (session == null) {
            return false;
        }
        // The skill information is available only if the repository defines this type.
        return session.getType(TYPE_USER_SKILL) != null;
    }

    /**
     * Check whether or not the process engine is installed and configured on
     * the current docbase.
     * 
     * @param session
     *            A valid session.
     */
    public static boolean isProcessEngineInstalledOnDocbase(IDfSession session)
            throws DfException {
        if (session == null) {
            return false;
        }
        // When skill data is not supported, the check is skipped and the engine is reported as
        // installed.
        if (!isWQSkillInfoSupported(session)) {
            // return true if skill data feature is not supported.
            return true;
        }
        final String MODULE_NAME = "Process Engine";
        boolean isRegistered = false; // flag to return
        IDfTypedObject docbaseConfig = session.getDocbaseConfig();
        // findString returns -1 when the module is not listed, and then the result stays false.
        int index = docbaseConfig.findString("r_module_name", MODULE_NAME);
        if (index >= 0) {
            // "r_module_mode" = 1 means "installed/configured"
            isRegistered = (1 == docbaseConfig.getRepeatingInt("r_module_mode",
                    index));
        }
        return isRegistered;
    }

    /**
     * Retrieves the work queue category folder object id.
     */
    public static String getWQCategoryFolderObjectId(IDfSession session)
        throws DfException {
        return getFolderId(session, WORK_QUEUE_CATEGORY_FOLDER);
    }

    /**
     * Returns null for a missing session or an empty path, so no lookup is tried.
     */
    protected static String getFolderId(IDfSession session, String folderPath)
        throws DfException {
        if (session == null || folderPath == null || folderPath.length() == 0) {
            return null;
        }
        IDfFolder folder = session.getFolderByPath(folderPath);
        return folder.getObjectId().toString();
    }

    public static IWorkQueueMgmt createWorkQueueService(IDfSessionManager sMgr,
                                                        String docbase)
        throws DfException {
        // create work queue service
        IDfClientX clientX = DfcUtils.getClientX();
        // The service is bound to the given session manager, and the docbase must be set before
        // any call on it.
        IWorkQueueMgmt workQueueService = (IWorkQueueMgmt)
                clientX.getLocalClient().newService(
                        IWorkQueueMgmt.class.getName(), sMgr);

        workQueueService.setDocbase(docbase);

        return workQueueService;
    }

    /**
     * Returns the object_name of the selected object from the locator.
     */
    public static String getSelectedObjectNameFromLocator(Map args) {
        // Only the first selected locator row is read; with no selection, or an empty one, the
        // result is null.
        String object_name = null;
        LocatorItemResultSet resultSet = (LocatorItemResultSet) args
                .get("_locator_sel");
        if (resultSet != null) {
            if (resultSet.first()) {
                object_name = (String) resultSet.getObject("object_name");
            }
        }
        return object_name;
    }

    // returns a clone of the policy hashtable.
    // The hashtable is maintained locally so that if this method were called
    // in a loop, the round trip to repository is minimized.
    public Hashtable getWorkQueuePolicyHash(IWorkQueueMgmt workQueueService)
        throws DfException {
        // The policies are fetched once per instance, and later calls reuse them until this object
        // is discarded.
        if (m_policyHash == null) {

            m_policyHash = new Hashtable();
            IDfCollection policyCollection = workQueueService.getWorkQueuePolicies();
            // The collection is closed in finally so it is released even if reading a row throws.
            try {
                while (policyCollection.next()) {
                    // Keys are the policy object ids (IDfId) and values are the policy names.
                    m_policyHash.put(policyCollection.getId("r_object_id"),
                            policyCollection.getString("policy_name"));
                }
            } finally {
                policyCollection.close();
            }
        }
        // A clone is returned so callers may change it without altering the cache.
        return (Hashtable) m_policyHash.clone();
    }

    /**
     * Fills two parallel vectors from the skill_level value map. Index i in m_skillData and index
     * i in m_skillNls describe the same level.
     */
    protected void initSkillLevelMapping(IDfSession session)
        throws DfException {
        if (session == null) {
            return;
        }
        // The vectors are only created when absent, so running this again on a filled instance
        // appends a second copy of every entry.
        if (m_skillData == null) {
            m_skillData = new Vector();
            m_skillNls = new Vector();
        }
        IDfTypedObject typeObj = session.getTypeDescription(TYPE_USER_PROFILE,
                ATTR_SKILL_LEVEL, null /* language */, null /* context */);
        // The count comes from the data strings, and the display strings are read at the same
        // indexes.
        int cnt = typeObj.getValueCount(ATTR_MAP_DATA_STRING);
        for (int ii = 0; ii < cnt; ii++) {
            m_skillData.addElement(new Integer(typeObj.getRepeatingInt(
                    ATTR_MAP_DATA_STRING, ii)));
            m_skillNls.addElement(typeObj.getRepeatingString(
                    ATTR_MAP_DISPLAY_STRING, ii));
        }
    }

    /**
     * Returns the possible integer values for the skill level. Currently these
     * values are returned from dmc_workqueue_user_profile.skill_level map
     * attribute.
     */
    public Vector getSkillData(IDfSession session)
        throws DfException {
        // initialization
        if (m_skillData == null) {
            initSkillLevelMapping(session);
        }
        // A clone is returned so callers cannot change the cached values.
        return (Vector) m_skillData.clone();
    }

    /**
     * Returns the local translation for the skill level.
     */
    public Vector getSkillNls(IDfSession session)
        throws DfException {
        // initialization
        if (m_skillNls == null) {
            initSkillLevelMapping(session);
        }
        // A clone is returned so callers cannot change the cached display strings.
        return (Vector) m_skillNls.clone();
    }

    /**
     * Returns the skill data value from the display value.
     */
    public int getSkillDataFromNls(IDfSession session,
                                   String nls)
        throws DfException {
        // initialization
        if (m_skillNls == null) {
            initSkillLevelMapping(session);
        }
        // The lookup is an exact equals match on the display string, and the first match wins.
        int index = m_skillNls.indexOf(nls);
        if (index < 0) {
            // A display string that is not found maps to 0.
            return 0;
        } else {
            Integer data = (Integer) m_skillData.elementAt(index);
            return data.intValue();
        }
    }

    /**
     * Returns the display value of the skill data.
     */
    public String getSkillNlsFromData(IDfSession session,
                                      int data)
        throws DfException {
        // initialization
        if (m_skillData == null) {
            initSkillLevelMapping(session);
        }
        // The int is boxed so that indexOf compares with Integer.equals. An unknown value returns
        // null.
        int index = m_skillData.indexOf(new Integer(data));
        if (index < 0) {
            return null;
        } else {
            return (String) m_skillNls.elementAt(index);
        }
    }

    /**
     * Helper method to build comma separated list from a IDfList of string
     * values.
     * 
     * @param l
     *            The IDfList to build the list from.
     * @return String A comma separated list as a java string
     * @throws DfException
     *             if any error occurs while reading from IDfList.
     */
    static String buildCommaSeparatedList(IDfList l) throws DfException {
        // Joins with a bare comma. For example, a, b, c gives "a,b,c", and an empty list gives "".
        StringBuffer buf = new StringBuffer();
        int cnt = l.getCount();
        if (cnt > 0) {
            buf.append(l.getString(0));
        }
        for (int i = 1; i < cnt; ++i) {
            buf.append(',').append(l.getString(i));
        }
        return buf.toString();
    }

    /**
     * Helper method to build comma separated list from a List of arbitrary
     * objects, whose toString() method can be used for the purpose to convert
     * them to printable strings.
     * 
     * @param l
     *            The {@link List} to build the list from.
     * @return String A comma separated list as a java string
     * @throws DfException
     *             if any error occurs while reading from <code>List</code>.
     */
    static String buildCommaSeparatedList(List l) throws DfException {
        // Joins with a comma and a space, unlike the IDfList overload. For example, a, b, c gives
        // "a, b, c", and null elements print as "null".
        StringBuffer buf = new StringBuffer();
        int cnt = l.size();
        if (cnt > 0) {
            buf.append(l.get(0));
        }
        for (int i = 1; i < cnt; ++i) {
            buf.append(", ").append(l.get(i));
        }
        return buf.toString();
    }

    /**
     * Convert an IDfList to List of string.
     * 
     * @param objList
     *            The IDfList
     * @return List
     * @throws DfException
     */
    static List toListOfString(IDfList objList) throws DfException {
        // A null input gives null rather than an empty list. Each element is converted with
        // String.valueOf.
        if (objList == null) {
            return null;
        }
        List ret = new ArrayList();
        int cnt = objList.getCount();
        for (int i = 0; i < cnt; ++i) {
            ret.add(String.valueOf(objList.get(i)));
        }
        return ret;
    }

    /**
     * Convert a List of int values into IdfList of int.
     * 
     * @param intList
     *            A List of string each of which can be parsed into an
     *            <code>int</code> value.
     * @return IDfList The IDfList of int converted from the List of string.
     * @throws DfException
     */
    static IDfList toIDfListOfInt(List intList) throws DfException {
        // Every element must be a String that parses as an int. For example, "42" becomes 42, and
        // "4.2" throws NumberFormatException.
        if (intList == null) {
            return null;
        }
        IDfList ret = DfcUtils.getClientX().getList();
        ret.setElementType(IDfValue.DF_INTEGER);
        int cnt = intList.size();
        for (int i = 0; i < cnt; ++i) {
            ret.appendInt(Integer.valueOf((String) intList.get(i)).intValue());
        }
        return ret;
    }

    /**
     * Convert a List of double values into IDfList of double.
     * 
     * @param dblList
     *            A List of string each of which can be parsed into a
     *            <code>double</code> value.
     * @return IDfList The IDfList of double converted from the List of string.
     * @throws DfException
     */
    static IDfList toIDfListOfDouble(List dblList) throws DfException {
        // Every element must be a String that Double.valueOf accepts. For example, "1.5" becomes
        // 1.5.
        if (dblList == null) {
            return null;
        }
        IDfList ret = DfcUtils.getClientX().getList();
        ret.setElementType(IDfValue.DF_DOUBLE);
        int cnt = dblList.size();
        for (int i = 0; i < cnt; ++i) {
            ret.appendDouble(
                    Double.valueOf((String) dblList.get(i)).doubleValue());
        }
        return ret;
    }

    /**
     * Convert a List of String to IDfList of String.
     * 
     * @param strList
     *            A List of String.
     * @return IDfList The IDfList of String converted from the List of string.
     * @throws DfException
     */
    static IDfList toIDfListOfString(List strList) throws DfException {
        if (strList == null) {
            return null;
        }
        IDfList ret = DfcUtils.getClientX().getList();
        ret.setElementType(IDfValue.DF_STRING);
        int cnt = strList.size();
        for (int i = 0; i < cnt; ++i) {
            // toString is called on each element, so a null element throws NullPointerException.
            ret.appendString(strList.get(i).toString());
        }
        return ret;
    }

    /**
     * Convert a List of <code>IDfId</code>s into IDfList of ID.
     * 
     * @param idfIdList
     *            A List of <code>IDfId</code> objects.
     * @return IDfList The IDfList of ID converted from the List of
     *         <code>IDfId</code>s.
     * @throws DfException
     */
    static IDfList toIDfListOfId(List idfIdList) throws DfException {
        if (idfIdList == null) {
            return null;
        }
        IDfList ret = DfcUtils.getClientX().getList();
        ret.setElementType(IDfValue.DF_ID);
        int cnt = idfIdList.size();
        for (int i = 0; i < cnt; ++i) {
            // Every element must be an IDfId, otherwise a ClassCastException is thrown.
            ret.appendId((IDfId) idfIdList.get(i));
        }
        return ret;
    }

    /**
     * Adds the group's user names into the caller's set. The set removes duplicates and collects
     * across repeated calls.
     */
    static void extractAllUsersNames(IDfSession session,
                                     String groupName,
                                     Set/* <String> */userNames)
        throws DfException {
        if (session == null || userNames == null || groupName == null
                || groupName.length() == 0) {
            return;
        }
        IDfGroup group = session.getGroup(groupName);
        int usersCount = group.getAllUsersNamesCount();
        for (int i = 0; i < usersCount; ++i) {
            userNames.add(group.getAllUsersNames(i));
        }
    }

    /**
     * Edit Skill (Work Queue Skill) for the new queue members. If one or more
     * members had got their Capability or Required Skill, then ask the user to
     * specify them.
     * 
     * @param parent
     *            The parent component where the edit command is being fired
     * @param returnListener
     *            The return listener
     * @param wqName
     *            The current queue's name
     * @param newMemberNames
     *            The new queue members' names.
     * @param prioritySkillIds
     *            The required skill ids.
     * @return boolean If editing Skill is not required, returns
     *         <code>true</code>
     * @throws DfException
     */
    static boolean editSkillForNewMembers(Component parent,
                                          IReturnListener returnListener,
                                          String wqName,
                                          Set /* <String> */newMemberNames,
                                          String[] prioritySkillIds)
        throws DfException {
        // Returns true when the caller can go on at once. Returns false when an editor has been
        // opened and the members will be finished through returnListener.
        int cnt = newMemberNames.size();
        if (cnt == 0) {
            // no new members confirmed.
            return true;
        }

        // check with arguments sent by current component
        final boolean isWQSkillInfoSupported = QueueManagementUtil
                .isWQSkillInfoSupported(parent.getDfSession());
        // With skill info supported and no required skills, no member needs editing.
        if (isWQSkillInfoSupported
                && (prioritySkillIds == null || prioritySkillIds.length == 0)) {
            // No required skills, so capability must match the priority skills.
            // This means all members are sufficiently skill-rich to handle the
            // priority job.
            return true;
        }

        boolean needEdit = false;
        List encodedArgs = new ArrayList();
        ArgumentList processorSkillArg = null;
        // Without skill info every new member gets the authentication editor. With it, only
        // members missing a required skill get the skill editor.
        final String action = isWQSkillInfoSupported ? QueueMember.ACTION_PROCESSOR_SKILL
                : QueueMember.ACTION_PROCESSOR_AUTHENTICATION;
        Object[] nameArr = newMemberNames.toArray();
        for (int ii = 0; ii < cnt; ++ii) {
            processorSkillArg = new ArgumentList();
            if (isWQSkillInfoSupported) {
                processorSkillArg.add("objectname",
                        (String) nameArr[ii]);
                processorSkillArg.add("requiredSkillIds",
                        prioritySkillIds);
            } else {
                processorSkillArg.add("username",
                        (String) nameArr[ii]);
                processorSkillArg.add("wq_name",
                        wqName);
            }
            processorSkillArg.add("component", action);

            // is editing Skill required for current processor?
            if (isWQSkillInfoSupported
                    && !UpdateProcessorSkillPrecondition.hasRequiredSkills(
                            processorSkillArg, parent)) {
                continue;
            }

            needEdit = true;
            // Each member's arguments are encoded separately so the combo container can show one
            // page per member.
            encodedArgs.add(ArgumentList.encode(processorSkillArg));
        }

        // Open the editor dialog if any member needs editing
        if (needEdit) {
            String[] arrArgs = new String[encodedArgs.size()];
            encodedArgs.toArray(arrArgs);
            // launch the processor editor inside a combo container.
            String args = ComboContainer.storeComponentArgs(arrArgs);
            ArgumentList nestedArgs = new ArgumentList();
            nestedArgs.add("componentArgs", args);
            nestedArgs.add("component", action);
            parent.setComponentNested(
                    "combocontainer",
                    nestedArgs, parent.getContext(), returnListener);
        }
        // False exactly when the nested container was launched.
        return !needEdit;
    }

}

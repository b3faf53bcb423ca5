/*
 * Works out which work items may be assigned to a given user or work queue and appends the ones
 * that fall short to two caller-supplied lists of ids and names. canAssign picks one of three
 * checks. A work-queue target has each task's required skill ids compared with the queue's skill
 * set. A user on a repository with skill info is checked through the task list factory's skill
 * match. Otherwise each work item's skill level is compared with the user's profile level.
 * getWorkitemIds and getWorkQueueMgmt give callers the work item ids and a service bound to the
 * current repository.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.bpm.tasklist.ITaskListFactory;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.workqueue.IWorkQueue;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.services.workqueue.IWorkQueueSkillSet;
import com.seldevia.services.workqueue.IWorkQueueUserProfile;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;

import java.util.ArrayList;
import java.util.List;

public class AssignQueuedTaskUtil {
	/**
	 * Returns true early, leaving the lists untouched, when any list or the user name is missing.
	 * It also returns true for user targets and for queues on repositories without skill info. For
	 * a queue on a skill-info repository it returns false even when every task qualifies.
	 */
	public static boolean canAssign(IDfSession session, 
			List workitemIds, List unqualifiedTaskIds, List unqualifiedTaskNames,
			String queueName, String userName) throws DfException {
		if (workitemIds == null || userName == null || userName.length() == 0
				|| unqualifiedTaskIds == null || unqualifiedTaskNames == null)
			return true;

		IWorkQueueMgmt mgr = getWorkQueueMgmt();
		boolean skillInfoSupported = QueueManagementUtil.isWQSkillInfoSupported(session);
		if (mgr.isWorkQueue(userName)) {
			return canAssignToWQ(mgr, session, skillInfoSupported, workitemIds,
					unqualifiedTaskIds, unqualifiedTaskNames, queueName, userName);
		} else {
			if (skillInfoSupported) {
				canAssignToUser(mgr, session, workitemIds, unqualifiedTaskIds, 
					unqualifiedTaskNames, queueName, userName);
			} else { // pre-skillset docbase
				canAssignToUserPreSkillSetDocbase(mgr, session, workitemIds, unqualifiedTaskIds, 
						unqualifiedTaskNames, queueName, userName);
			}
			
			return true;
		}
	}

	private static ITaskListFactory getTaskListFactory() throws DfException {
		return (ITaskListFactory)DfClient.getLocalClient().newService(
				ITaskListFactory.class.getName(), 
				SessionManagerHttpBinding.getSessionManager());
	}
	
	private static void canAssignToUser(
			IWorkQueueMgmt mgr, IDfSession session, 
			List workitemIds, List unqualifiedTaskIds,
			List unqualifiedTaskNames, String queueName, String userName) throws DfException {
		ITaskListFactory factory = getTaskListFactory();
		
		int cnt = workitemIds.size();
		for (int i=0; i<cnt; i++) {
			IDfId taskId = (IDfId)workitemIds.get(i);
			// The factory decides the match from the repository name, the user name and the work
			// item id as a string.
			if (!factory.isSkillMatching(session.getDocbaseName(), userName, taskId.toString())) {
				addWorkitemInfo(mgr, unqualifiedTaskIds,
						unqualifiedTaskNames, taskId);
			}
		}
	}
	
	private static void canAssignToUserPreSkillSetDocbase(
			IWorkQueueMgmt mgr, IDfSession session, 
			List workitemIds, List unqualifiedTaskIds,
			List unqualifiedTaskNames, String queueName, String userName) throws DfException {
		// With no matching profile row the cast yields null, so the user's skill counts as 0
		// below.
		Object profile = session.getObjectByQualification(
			"dmc_workqueue_user_profile where " + 
				"user_name=" + DfUtil.toQuotedString(userName));
		IWorkQueueUserProfile wqProfile = (IWorkQueueUserProfile)profile;
		
		int cnt = workitemIds.size();
		for (int i=0; i<cnt; i++) {
			IDfId taskId = (IDfId)workitemIds.get(i);
			IDfWorkitem witem = (IDfWorkitem)session.getObject(taskId);
			int skillLev = witem.getSkillLevel();
			// Work items with skill level 0 or less have no requirement and are never reported.
			if (skillLev > 0) {
				String wqName = witem.getString("a_wq_name");
				String category = witem.getString("a_wq_doc_profile");
				int userSkillLev = (wqProfile == null) ? 0 : 
					wqProfile.findSkillLevel(wqName, category);
				// For example, a task needing level 2 against a user level of 1 is unqualified,
				// since 2 > 1; an equal level passes.
				if (skillLev > userSkillLev)
					addWorkitemInfo(mgr, unqualifiedTaskIds,
							unqualifiedTaskNames, taskId);
			}
		}
	}
	
	private static boolean canAssignToWQ(
			IWorkQueueMgmt mgr, IDfSession session, 
			boolean skillInfoSupported, 
			List workitemIds, List unqualifiedTaskIds,
			List unqualifiedTaskNames, String queueName,String userName) throws DfException {
		if (!skillInfoSupported)
			return true; // allow assign to wq
		
		IWorkQueue wq = mgr.getWorkQueue(userName);
		IWorkQueueSkillSet skillSet = wq.getSkillSet();
		int skillSetCnt = skillSet.getCount();
		// Holds the queue's skill ids so each task skill can be tested with contains, which relies
		// on IDfId equality.
		List skillSetIds = new ArrayList(skillSetCnt);
		for (int j=0; j<skillSetCnt; j++) {
			skillSetIds.add(skillSet.getSkillInfoId(j));
		}
		
		IDfCollection resultCollection;
		int cnt = workitemIds.size();
		for (int i=0; i<cnt; i++) {
			IDfId taskId = (IDfId)workitemIds.get(i);
			String query = "select skill_info_id from dmc_wq_task_skill where workitem_id = '" + 
				taskId.getId() + "'";
			resultCollection = WorkflowUtil.runQuery(session.getDocbaseName(), query, 0);
			try {
				// One required skill missing from the queue's set marks the task; the break keeps
				// it from being added twice. A task with no skill rows passes.
				while(resultCollection.next()) {
					IDfId taskSkillId = resultCollection.getId("skill_info_id");
					if (!skillSetIds.contains(taskSkillId)) {
						addWorkitemInfo(mgr, unqualifiedTaskIds,
								unqualifiedTaskNames, taskId);
						break;
					}
				}
			}
			finally {
				// Closing in finally releases the collection even when addWorkitemInfo throws
				// mid-loop.
				WorkflowUtil.closeCollection(resultCollection);
			}
		}
		
		return false;
	}
	
	private static void addWorkitemInfo(
			IWorkQueueMgmt mgr,
			List unqualifiedTaskIds,
			List unqualifiedTaskNames, 
			IDfId workitemId) throws DfException {
		// Ids and names are appended together so both lists stay index-aligned; with no manager
		// the id string stands in for the task name.
		unqualifiedTaskIds.add(workitemId);
		if (mgr != null) {
			unqualifiedTaskNames.add(mgr.getWorkQueueTask(workitemId, false).getTaskName());
		}
		else {
			unqualifiedTaskNames.add(workitemId.toString());
		}
	}
	
	public static List getWorkitemIds(IDfSession session, String[] taskIds) throws DfException {
		List workitemIds = new ArrayList();
		IDfQueueItem queueItem;
		// Maps each queue item id to its work item id, keeping input order; an empty array gives
		// an empty list.
		for (int i=0; i<taskIds.length; i++) {
	    	queueItem = (IDfQueueItem)session.getObject(new DfId(taskIds[i]));
	    	workitemIds.add(queueItem.getItemId());
		}
		return workitemIds;
	}

	public static IWorkQueueMgmt getWorkQueueMgmt() throws DfException {
	    // A new service instance is created on each call rather than cached.
	    IWorkQueueMgmt workQueueMgmt = (IWorkQueueMgmt)DfcUtils.getClientX().getLocalClient().newService(
			IWorkQueueMgmt.class.getName(),
			SessionManagerHttpBinding.getSessionManager()
		);
	    workQueueMgmt.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());                    
		return workQueueMgmt;
	}
}

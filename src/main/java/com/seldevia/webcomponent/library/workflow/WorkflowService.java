/*
 * Answers permission questions about repository workflows and work items for the current user, and
 * performs lifecycle actions on them. Each method that touches the repository gets its own session
 * for the current docbase from the request-bound session manager and releases it in a finally
 * block, so no session is shared between calls. The can* checks first filter on an integer runtime
 * state and then often call isWorkflowSupervisorOrSuperUserOrSysAdmin, which opens a further
 * session. The overloads that take only an id read the state first through
 * getWorkflowRuntimeState. Action methods fetch the object before changing it, and most of them
 * wrap DfException in WrapperRuntimeException.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

public class WorkflowService {

	/**
	 * Returns false both when the user returned by getUser(null) has workflow disabled and when
	 * any repository call fails, because the DfException is swallowed.
	 */
	public static boolean isWorkflowAvailable() {
		boolean workflowAvailable = false;
		IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
		IDfSession dfSession = null;
		try {
			dfSession = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());

			IDfUser user = dfSession.getUser(null);
			workflowAvailable = !user.isWorkflowDisabled();
		} catch (DfException e) {
		} finally {
			// The null check covers a getSession call that threw before any session was assigned.
			if (dfSession != null)
				sessionMgr.release(dfSession);
		}
		return workflowAvailable;
	}

	/**
	 * Returns the user's delegation name only while that user's workflow is disabled; it returns
	 * null otherwise, on any DfException, or when the delegation is empty.
	 */
	public static String getWorkflowUnavailableDelegatedUserName() {
		String delegateUserName = null;
		IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
		IDfSession dfSession = null;
		try {
			dfSession = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			IDfUser user = dfSession.getUser(null);
		
			if (user.isWorkflowDisabled())
				delegateUserName = user.getUserDelegation();
		
			// An empty delegation is turned into null, so callers have only one "no delegate"
			// value to test.
			if (delegateUserName != null && delegateUserName.length() == 0)
				delegateUserName = null;
		} catch (DfException e) {
		} finally {
			if (dfSession != null)
				sessionMgr.release(dfSession);
		}
		return delegateUserName;
	}

	/**
	 * Unlike the two readers above, this method lets DfException reach the caller.
	 */
	public static void setWorkflowAvailability(boolean workflowAvailable, String delegatedUserName) throws DfException {
		IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
		IDfSession dfSession = null;
		try {
			dfSession = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			IDfUser user = dfSession.getUser(null);
		
			// The user object is fetched before its attributes are set and saved; the action
			// methods below follow the same fetch-then-modify order.
			user.fetch(null);
		
			user.setWorkflowDisabled(!workflowAvailable);
			user.setUserDelegation(delegatedUserName);
		
			user.save();
		} finally {
			if (dfSession != null)
				sessionMgr.release(dfSession);
		}
	}

	/**
	 * Allowed only for runtime states 0, 1 or 3 and only when currentTaskIndex is -1; after that
	 * the caller must pass the supervisor check. Example: state 1 with index 2 returns false
	 * without any repository access.
	 */
	public static boolean canChangePerformer(String dfObjectId, int wfRuntimeState, int currentTaskIndex, String supervisorName) {
		if ((wfRuntimeState != 0) && (wfRuntimeState != 1) && (wfRuntimeState != 3)) {
			return false;
		}
		if (currentTaskIndex != -1) {
			return false;
		}
		return isWorkflowSupervisorOrSuperUserOrSysAdmin(dfObjectId, supervisorName);
	}

	/**
	 * Uses the same state filter as canChangePerformer, but the workflow's creator is also
	 * allowed. A failing getObject yields false; any other DfException becomes
	 * WrapperRuntimeException.
	 */
	public static boolean canChangeSupervisor(String dfObjectId, int wfRuntimeState) {
		if ((wfRuntimeState != 0) && (wfRuntimeState != 1) && (wfRuntimeState != 3)) {
			return false;
		}
		IDfWorkflow wf = null;
		IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
		IDfSession dfSession = null;
		try {
			dfSession = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			IDfId wfID = new DfId(dfObjectId);
			try {
				wf = (IDfWorkflow) dfSession.getObject(wfID);
			} catch (DfException e) {
				return false;
			}
			// The supervisor name is passed from the loaded workflow, so the helper does not have
			// to load the workflow again.
			return (dfSession.getLoginUserName().equals(wf.getCreatorName()))
					|| (isWorkflowSupervisorOrSuperUserOrSysAdmin(dfObjectId, wf.getSupervisorName()));
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		} finally {
			if (dfSession != null)
				sessionMgr.release(dfSession);
		}
	}

	/**
	 * The task checks test only the state and do no permission lookup.
	 */
	public static boolean canHaltTask(int wfRuntimeState) {
		return (wfRuntimeState == 0);
	}

	public static boolean canResumeTask(int wfRuntimeState) {
		return (wfRuntimeState == 3);
	}

	/**
	 * The three canHalt forms differ in how much they check. This form adds the permission check,
	 * the int form tests only state 1, and the id form reads the state and passes a null
	 * supervisor so the helper reads it from the workflow.
	 */
	public static boolean canHalt(String dfObjectId, int wfRuntimeState, String supervisorName) {
		if (wfRuntimeState != 1) {
			return false;
		}
		return isWorkflowSupervisorOrSuperUserOrSysAdmin(dfObjectId, supervisorName);
	}

	public static boolean canHalt(int wfRuntimeState) {
		return (wfRuntimeState == 1);
	}

	public static boolean canHalt(String objectID) {
		return (canHalt(objectID, getWorkflowRuntimeState(objectID), null));
	}

	/**
	 * Abort is allowed in state 1 or 3, in the same three forms as canHalt.
	 */
	public static boolean canAbort(String dfObjectId, int wfRuntimeState, String supervisorName) {
		if ((wfRuntimeState != 1) && (wfRuntimeState != 3)) {
			return false;
		}
		return isWorkflowSupervisorOrSuperUserOrSysAdmin(dfObjectId, supervisorName);
	}

	public static boolean canAbort(int wfRuntimeState) {
		return ((wfRuntimeState == 1) || (wfRuntimeState == 3));
	}

	public static boolean canAbort(String objectID) {
		return (canAbort(objectID, getWorkflowRuntimeState(objectID), null));
	}

	public static boolean canResume(String dfObjectId, int wfRuntimeState, String supervisorName) {
		if (wfRuntimeState != 3) {
			return false;
		}
		return isWorkflowSupervisorOrSuperUserOrSysAdmin(dfObjectId, supervisorName);
	}

	public static boolean canResume(int wfRuntimeState) {
		return (wfRuntimeState == 3);
	}

	public static boolean canResume(String objectID) {
		return (canResume(objectID, getWorkflowRuntimeState(objectID), null));
	}

	/**
	 * Delete depends only on the state being 0 or 4; neither overload checks permissions.
	 */
	public static boolean canDelete(int wfRuntimeState) {
		return (wfRuntimeState == 0) || (wfRuntimeState == 4);
	}

	public static boolean canDelete(String objectID) {
		return canDelete(getWorkflowRuntimeState(objectID));
	}

	public static void halt(String dfObjectId) {
		IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
		IDfSession dfSession = null;
		try {
			dfSession = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
	
			IDfId wfID = new DfId(dfObjectId);
			// The cast assumes the id names a workflow; any other object type fails with
			// ClassCastException, which the DfException handler does not catch.
			IDfWorkflow wf = (IDfWorkflow) dfSession.getObject(wfID);
	
			wf.fetch(null);
			wf.haltAll();
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		} finally {
			if (dfSession != null)
				sMgr.release(dfSession);
		}
	}

	/**
	 * Replaces the performers of the activity named by planId with the given list.
	 */
	public static void changePerformer(String dfObjectId, String planId, IDfList performer) {
		IDfWorkflow wf = null;
		IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
		IDfSession dfSession = null;
		try {
			dfSession = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
	
			IDfId wfID = new DfId(dfObjectId);
			wf = (IDfWorkflow) dfSession.getObject(wfID);
			wf.fetch(null);
			wf.setPerformers(planId, performer);
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		} finally {
			if (dfSession != null)
				sMgr.release(dfSession);
		}
	}

	/**
	 * Wraps the checked exception for callers that cannot declare DfException;
	 * changeWorkflowSupervisor itself propagates it.
	 */
	public static void changeSupervisor(String dfObjectId, String supervisorName) {
		try {
			changeWorkflowSupervisor(dfObjectId, supervisorName);
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		}
	}

	public static void changeWorkflowSupervisor(String dfObjectId, String supervisorName) throws DfException {
		IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
		IDfSession dfSession = null;
		try {
			dfSession = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			IDfId wfID = new DfId(dfObjectId);
			IDfWorkflow wf = (IDfWorkflow) dfSession.getObject(wfID);
		
			wf.fetch(null);
		
			wf.updateSupervisorName(supervisorName);
		} finally {
			if (dfSession != null)
				sMgr.release(dfSession);
		}
	}

	public static void haltTask(String dfObjectId) {
		IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
		IDfSession dfSession = null;
		try {
			dfSession = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			IDfId wfID = new DfId(dfObjectId);
			// Here the id must name a work item, not a workflow, because the object is cast to
			// IDfWorkitem.
			IDfWorkitem wf = (IDfWorkitem) dfSession.getObject(wfID);
		
			wf.fetch(null);
		
			wf.pause();
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		} finally {
			if (dfSession != null)
				sMgr.release(dfSession);
		}
	}

	public static void resumeTask(String dfObjectId) {
		IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
		IDfSession dfSession = null;
		try {
			dfSession = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			IDfId wfID = new DfId(dfObjectId);
			IDfWorkitem wf = (IDfWorkitem) dfSession.getObject(wfID);
		
			wf.fetch(null);
		
			wf.resume();
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		} finally {
			if (dfSession != null)
				sMgr.release(dfSession);
		}
	}

	public static void abort(String dfObjectId) {
		IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
		IDfSession dfSession = null;
		try {
			dfSession = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			IDfId wfID = new DfId(dfObjectId);
			IDfWorkflow wf = (IDfWorkflow) dfSession.getObject(wfID);
			wf.fetch(null);
		
			wf.abort();
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		} finally {
			if (dfSession != null)
				sMgr.release(dfSession);
		}
	}

	public static void resume(String dfObjectId) {
		IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
		IDfSession dfSession = null;
		try {
			dfSession = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			IDfId wfID = new DfId(dfObjectId);
			IDfWorkflow wf = (IDfWorkflow) dfSession.getObject(wfID);
		
			wf.fetch(null);
		
			wf.resumeAll();
		} catch (DfException e) {
			throw new WrapperRuntimeException("Failed to resume", e);
		} finally {
			if (dfSession != null)
				sMgr.release(dfSession);
		}
	}

	public static void delete(String dfObjectId) {
		IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
		IDfSession dfSession = null;
		try {
			dfSession = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			IDfId wfID = new DfId(dfObjectId);
		
			IDfWorkflow wf = (IDfWorkflow) dfSession.getObject(wfID);
		
			wf.fetch(null);
		
			wf.destroy();
		} catch (DfException e) {
			throw new WrapperRuntimeException("Failed to delete", e);
		} finally {
			if (dfSession != null)
				sMgr.release(dfSession);
		}
	}

	/**
	 * Returns true when dm_portinfo has no INPUT port row with the given package name for
	 * processID. If objectID belongs to another docbase, the session's docbase scope is switched
	 * to it for the query and restored afterwards.
	 */
	public static boolean isPackageManufactured(String objectID, String processID, String pkgname) {
		IDfId pID = new DfId(objectID);
		boolean changeDocbases = false;
		String sessionDocbase = null;
		IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
		IDfSession dfSession = null;
		IDfCollection queryCollection = null;
		try {
			dfSession = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			sessionDocbase = dfSession.getDocbaseScope();
			String targetDocbase = DocbaseUtils.getDocbaseNameFromId(pID);
			// Example: when the id's docbase matches the session scope, changeDocbases stays false
			// and neither the switch nor the restore runs.
			changeDocbases = !targetDocbase.equals(sessionDocbase);
			if (changeDocbases)
				dfSession.setDocbaseScopeById(pID);
			IDfClientX dfClientX = DfcUtils.getClientX();
			IDfQuery query = dfClientX.getQuery();
			StringBuffer sbQuery = new StringBuffer(160);
			sbQuery.append("SELECT r_package_name FROM dm_portinfo ");
			// Both values go through WorkflowUtil.escapeQuotedString before being placed between
			// single quotes in the DQL.
			sbQuery.append("WHERE r_object_id='")
					.append(processID == null ? null : WorkflowUtil.escapeQuotedString(processID)).append("'");
			sbQuery.append(" AND r_package_name='").append(WorkflowUtil.escapeQuotedString(pkgname)).append("'");
			sbQuery.append(" AND r_port_type='INPUT'");
			query.setDQL(sbQuery.toString());
		
			queryCollection = query.execute(dfSession, IDfQuery.DF_READ_QUERY);
		
			// next() returns false when there is no matching row, which this method reports as
			// true.
			return !queryCollection.next();
		} catch (DfException dfe) {
			throw new WrapperRuntimeException("Failed to read package name", dfe);
		} finally {
			// The cleanup is nested so that the collection is closed first, then the scope is
			// restored, and the session is still released even if either earlier step throws.
			try {
				if (queryCollection != null)
					queryCollection.close();
			} catch (DfException dfe) {
				throw new WrapperRuntimeException("Failed to close collection", dfe);
			} finally {
				if (dfSession != null) {
					try {
						if (changeDocbases)
							dfSession.setDocbaseScope(sessionDocbase);
					} catch (DfException dfe) {
						throw new WrapperRuntimeException("Failed to set docbase scope", dfe);
					} finally {
						if (dfSession != null)
							sMgr.release(dfSession);
					}
				}
			}
		}
	}

	/**
	 * Each id check requires a non-null 16-character string before it compares the first two
	 * characters. Example: a 15-character string returns false before charAt runs, so no
	 * StringIndexOutOfBoundsException occurs.
	 */
	public static boolean isWorkflowId(String dfObjectId) {
		return (isValidId(dfObjectId)) && (dfObjectId.charAt(0) == '4') && (dfObjectId.charAt(1) == 'd');
	}

	public static boolean isActivityId(String dfObjectId) {
		return (isValidId(dfObjectId)) && (dfObjectId.charAt(0) == '4') && (dfObjectId.charAt(1) == 'c');
	}

	public static boolean isProcessId(String dfObjectId) {
		return (isValidId(dfObjectId)) && (dfObjectId.charAt(0) == '4') && (dfObjectId.charAt(1) == 'b');
	}

	public static boolean isWorkitemId(String dfObjectId) {
		return (isValidId(dfObjectId)) && (dfObjectId.charAt(0) == '4') && (dfObjectId.charAt(1) == 'a');
	}

	public static boolean isPackageId(String dfObjectId) {
		return (isValidId(dfObjectId)) && (dfObjectId.charAt(0) == '4') && (dfObjectId.charAt(1) == '9');
	}

	public static boolean isQueueitemId(String dfObjectId) {
		return (isValidId(dfObjectId)) && (dfObjectId.charAt(0) == '1') && (dfObjectId.charAt(1) == 'b');
	}

	public static boolean isRouterId(String dfObjectId) {
		return (isValidId(dfObjectId)) && (dfObjectId.charAt(0) == '1') && (dfObjectId.charAt(1) == '8');
	}

	/**
	 * The only validation is null and length; the characters are not checked as hex.
	 */
	private static boolean isValidId(String sID) {
		return (sID != null) && (sID.length() == 16);
	}

	/**
	 * Used by the id-only overloads. A failed load raises WrapperRuntimeException instead of
	 * returning a default state.
	 */
	private static int getWorkflowRuntimeState(String objectID) {
		IDfWorkflow wf = null;
		IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
		IDfSession dfSession = null;
		try {
			dfSession = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
		
			IDfId wfID = new DfId(objectID);
			wf = (IDfWorkflow) dfSession.getObject(wfID);
		
			return wf.getRuntimeState();
		} catch (DfException ex) {
			throw new WrapperRuntimeException("Failed to read workflow", ex);
		} finally {
			if (dfSession != null)
				sMgr.release(dfSession);
		}
	}

	/**
	 * A null or empty supervisorName is replaced by the workflow's own supervisor; if the workflow
	 * cannot be loaded the result is false. A superuser or system administrator always passes.
	 * Otherwise the login user must belong to the supervisor group, or must have exactly the
	 * supervisor's name when the supervisor is a single user.
	 */
	public static boolean isWorkflowSupervisorOrSuperUserOrSysAdmin(String dfObjectId, String supervisorName) {
		IDfWorkflow wf = null;
	
		IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
		boolean result;
		IDfSession dfSession = null;
		try {
			dfSession = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
		
			if ((supervisorName == null) || (supervisorName.length() == 0)) {
				IDfId wfID = new DfId(dfObjectId);
				try {
					wf = (IDfWorkflow) dfSession.getObject(wfID);
				} catch (DfException e) {
					return false;
				}
				supervisorName = wf.getSupervisorName();
			}
		
			// getUser is used for groups too; isGroup on the result decides which branch runs.
			IDfUser supervisor = dfSession.getUser(supervisorName);
			String loginUserName = dfSession.getLoginUserName();
			IDfUser loginUser = dfSession.getUser(loginUserName);
		
			// Example: if supervisorName names a group, membership of the login user in that group
			// is enough, even when the user name differs.
			if (supervisor.isGroup()) {
				IDfGroup supervisorGroup = dfSession.getGroup(supervisorName);
				if (supervisorGroup.isUserInGroup(loginUserName)
						|| (loginUser.isSuperUser()) || (loginUser.isSystemAdmin()))
					result = true;
				else
					result = false;
			} else if ((loginUserName.equals(supervisorName))
					|| (loginUser.isSuperUser()) || (loginUser.isSystemAdmin())) {
				result = true;
			} else {
				result = false;
			}
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		} finally {
			if (dfSession != null)
				sMgr.release(dfSession);
		}
		return result;
	}
}

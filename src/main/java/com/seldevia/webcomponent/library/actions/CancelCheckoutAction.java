/*
 * Enables cancel-checkout for a non-folder object that is locked, either by the logged-in user or
 * while the user holds super-user privilege. The lock owner is taken from the arguments when
 * supplied, otherwise read from the repository object. Repository errors are rethrown unchecked.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.role.RoleService;

import java.util.Map;

public class CancelCheckoutAction implements IActionPrecondition, IActionExecution {
	public String[] getRequiredParams() {
		return new String[] { "objectId" };
	}

	public boolean queryExecute(String strActionName, IConfigElement config, ArgumentList args, Context context, Component comp) {
		boolean blAllow = false;
		IDfSession session = comp.getDfSession();
		try {
			String objectId = args.get("objectId");

			// Folders are ruled out before any repository access, so they always return false.
			if (!FolderUtil.isFolderType(objectId)) {
				String lockOwner = args.get("lockOwner");

				// Only a missing argument triggers the lookup; a supplied "" is taken as not
				// locked, with no repository read.
				if (lockOwner == null) {
					IDfSysObject object = (IDfSysObject) session.getObject(new DfId(objectId));
					if (object != null) {
						lockOwner = object.getLockOwner();
					}
				}

				// An unlocked object can never be cancelled, even by a super user, because both
				// grants sit inside this check.
				if (lockOwner != null && lockOwner.length() > 0) {
					String userName = session.getLoginUserName();

					// If user is lock owner, enable.
					if (userName != null && userName.equals(lockOwner)) {
						blAllow = true;
					} else if (RoleService.hasSuperUserPrivilege(session)) {
						// If user has super user privilege, enable.
						blAllow = true;
					}
				}
			}

			return blAllow;
		} catch (DfException e) {
			// DfException is checked, so it is wrapped to fit the precondition signature, and the
			// caller sees a runtime failure instead of false.
			throw new WrapperRuntimeException("Failed to get object state", e);
		}
	}

	public boolean execute(String actionName, IConfigElement config, ArgumentList args, Context context, Component comp, Map params) {
		return true;
	}
}

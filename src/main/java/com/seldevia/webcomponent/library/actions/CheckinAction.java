/*
 * Enables check-in only for a non-folder object whose lock owner is the logged-in user. The lock
 * owner comes from the arguments, or from the repository object when the argument is missing and
 * an id is given. A repository failure is wrapped in an unchecked exception.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;

public class CheckinAction implements IActionPrecondition {
	public String[] getRequiredParams() {
		return new String[] { "objectId" };
	}

	public boolean queryExecute(String strName, IConfigElement element, ArgumentList args, Context context, Component comp) {
		boolean bEnable = false;
		IDfSession session = comp.getDfSession();
		try {
			String objectId = args.get("objectId");

			// Checked first, so folders return false without a repository read.
			if (FolderUtil.isFolderType(objectId)) {
				return false;
			}

			String lockOwner = args.get("lockOwner");

			// A supplied lock owner, even "", is trusted as is, and the object is fetched only
			// when the argument is absent.
			if (lockOwner == null && objectId != null) {
				IDfSysObject object = (IDfSysObject) session.getObject(new DfId(objectId));
				if (object != null) {
					lockOwner = object.getLockOwner();
				}
			}

			String currentUserName = session.getLoginUserName();
			// Exact, case-sensitive match: an unlocked object leaves lockOwner null or empty and
			// so stays disabled.
			if (currentUserName != null && lockOwner != null && currentUserName.equals(lockOwner)) {
				bEnable = true;
			}
			
		} catch (DfException e) {
			throw new WrapperRuntimeException("Failed to get lock owner", e);
		}

		return bEnable;
	}
}

/*
 * Enables and performs checkout. The precondition allows any non-folder object with no lock owner.
 * A locked one is allowed only for a lock-only request on a compound document whose lock owner is
 * the logged-in user. Execution loads the object by id and runs a checkout operation on it.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.operations.IDfCheckoutOperation;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.web.util.DfcUtils;

import java.util.Map;

public class CheckoutAction implements IActionPrecondition, IActionExecution {
	public String[] getRequiredParams() {
		return new String[] { "objectId" };
	}

	public boolean queryExecute(String strMethodName, IConfigElement config, ArgumentList args, Context context, Component comp) {
		boolean bAllow = false;
		IDfSession session = comp.getDfSession();
		try {
			String objectId = args.get("objectId");

			if (FolderUtil.isFolderType(objectId)) {
				return false;
			}

			String lockOwner = args.get("lockOwner");

			if (lockOwner == null) {
				IDfSysObject object = (IDfSysObject) session.getObject(new DfId(objectId));

				if (objectId != null) {
					lockOwner = object.getLockOwner();
				}
			}

			// A null or "" lock owner both mean unlocked, so checkout is open to anyone.
			if ((lockOwner == null || lockOwner.length() == 0)) {
				bAllow = true;
			} else {
				// An already locked compound document may still be checked out lock-only by its lock owner.
				String sIsLockOnly = args.get("isLockOnly");
				// Boolean.valueOf is true only for "true" ignoring case, so "1" or "yes" fall
				// through to false.
				if (sIsLockOnly != null && Boolean.valueOf(sIsLockOnly).booleanValue()) {
					// checked out by itself?
					if (VdmUtil.isCompoundDoc(args.get("compoundArchitecture")) && lockOwner.equals(session.getLoginUserName())) {
						bAllow = true;
					}
				}
			}

			return bAllow;
		} catch (DfException e) {
			throw new WrapperRuntimeException("Failed to get object state", e);
		}
	}

	public boolean execute(String actionName, IConfigElement config, ArgumentList args, Context context, Component comp, Map params) {
		IDfSession session = comp.getDfSession();
		try {
			String objectId = args.get("objectId");
			// Get a new checkout operation from the client factory, add the one object, then run
			// it.
			IDfCheckoutOperation checkout = DfcUtils.getClientX().getCheckoutOperation();
			IDfSysObject object = (IDfSysObject) session.getObject(new DfId(objectId));
			checkout.add(object);
			checkout.execute();
			// Success is reported only after execute() returns; a DfException from loading or
			// checkout is rethrown wrapped and nothing is returned.
			return true;
		} catch (DfException e) {
			throw new WrapperRuntimeException("Failed to checkout", e);
		}
	}
}

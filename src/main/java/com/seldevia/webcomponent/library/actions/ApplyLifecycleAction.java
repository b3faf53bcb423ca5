/*
 * Decides whether the lifecycle action is offered, using only the request arguments with no
 * repository lookup. The result is true only when no lock owner is given and the replica flag does
 * not mark a replica.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class ApplyLifecycleAction implements IActionPrecondition {

	public String[] getRequiredParams() {
		return new String[] { "objectId" };
	}

	public boolean queryExecute(String strName, IConfigElement config, ArgumentList args, Context context, Component component) {
		// Starts false, so an object with a non-empty lock owner is never offered the action.
		boolean blArrowVisiable = false;

		String lockOwner = args.get("lockOwner");
		if (lockOwner == null || lockOwner.length() == 0) {
			blArrowVisiable = true;
		}

		String isReplica = args.get("isReplica");
		// The flag is read only by its first character and case matters: "1" or "true" hide the
		// action, while "0", "false" or "T" leave it as it was.
		if (isReplica != null && isReplica.length() > 0) {
			char ch = isReplica.charAt(0);
			if (ch == '1' || ch == 't') {
				blArrowVisiable = false;
			}
		}

		return blArrowVisiable;
	}
}

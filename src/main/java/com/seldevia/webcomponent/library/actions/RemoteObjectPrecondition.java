/*
 * Decides whether an action applies to an object held outside the session's current repository.
 * The object counts as remote when the isReference argument begins with '1' or 't'. Otherwise it
 * counts as remote when the repository name derived from the object id differs from the container
 * component's current docbase. Any DfException leaves the answer false.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.DocbaseUtils;

public class RemoteObjectPrecondition implements IActionPrecondition {

	private static final String[] s_requiredParams = { "objectId" };

	public String[] getRequiredParams() {
		// A clone is returned, so a caller that changes the array leaves the shared static list
		// untouched.
		return (String[]) s_requiredParams.clone();
	}

	public boolean queryExecute(String actionId, IConfigElement config, ArgumentList args,
			Context actionContext, Component containerComponent) {
		boolean exec = false;
		try {
			String objId = args.get("objectId");
			String isReference = args.get("isReference");
			// "1" or "true" marks the object as a reference
			if (isReference != null && isReference.length() > 0 && (isReference.charAt(0) == '1' || isReference.charAt(0) == 't'))
				exec = true;
			else {
				// Only reached when isReference is missing, empty or starts with another
				// character, such as "false" or "0".
				String targetDocbaseName = DocbaseUtils.getDocbaseNameFromId(new DfId(objId));
				if (targetDocbaseName != null && !targetDocbaseName.equals(containerComponent.getCurrentDocbase())) {
					exec = true;
				}
			}
		} catch (DfException e) {
		}
		// A DfException from the repository-name lookup ends the check with this still false.
		return exec;
	}

}

/*
 * Enables a save-changes command from the shared ModifiedVDMNodes registry. With an objectId it
 * checks whether that virtual document or object is marked modified. Without one it checks whether
 * any modified node exists.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.navigation.vdm.ModifiedVDMNodes;

public class SaveChangesPrecondition
    implements IActionPrecondition {

	public SaveChangesPrecondition() {}

	public boolean queryExecute(String action, IConfigElement cfgElement, ArgumentList execParams, Context context, Component caller) 
	{
		boolean enabled = false;
		String objectId = execParams.get("objectId");
		ModifiedVDMNodes modifiedNodes = ModifiedVDMNodes.getInstance();
		// A missing or empty objectId switches to the global check, so the command can still be
		// enabled when another node has pending changes.
		if ((objectId) != null && (objectId.length() > 0))
			enabled = modifiedNodes.isVdmModified(objectId) || modifiedNodes.isObjectModified(objectId);
		else
			enabled = modifiedNodes.doModifiedNodesExist();
		return enabled;
	}

	public String[] getRequiredParams() 
	{
		// Returns null rather than an array of names.
		return null;
	}
}

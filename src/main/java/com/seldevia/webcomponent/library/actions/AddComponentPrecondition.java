/*
 * Enables the add-component action for a virtual document only when these checks pass in order:
 * the object is not locked by another user, it is not a compound document, and the current
 * component is a VDM list whose clipboard holds items that all come from the docbase of the
 * current session. The first check that fails returns false at once.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.clipboard.IClipboard;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.VdmUtil;

public class AddComponentPrecondition implements IActionPrecondition
{
	public AddComponentPrecondition() {
	}

	public String[] getRequiredParams() {
		return null;
	}

	public boolean queryExecute(String actionId, IConfigElement cfg, ArgumentList args, Context context,
		Component comp) {

		boolean enable = false;
		IDfSession session = comp.getDfSession();
		try {
			String lockOwner = args.get("lockOwner");
			String loginName = session.getLoginUserName();
			// A lock counts as foreign only when both names are known and differ; an absent or
			// empty lockOwner argument passes this check.
			if(loginName != null && lockOwner != null && lockOwner.length() > 0 && !loginName.equals(lockOwner)) {
				return enable;
			}
		} catch(DfException dfe) {
			// ignored, the remaining checks still apply
		}

		String vdmType = args.get("compoundArchitecture");
		if (VdmUtil.isCompoundDoc(vdmType))
		{
			return enable;
		}

		// Only supported if the component is a VDM List.
		String componentId = comp.getComponentId(AccessibilityService.isAllAccessibilitiesEnabled());
		// Only these two component ids can lead to true; any other component leaves enable false.
		if (componentId.equals("vdmlist") || componentId.equals("vdmliststreamline"))
		{
			IClipboard clipboard = comp.getClipboard();
			if (clipboard.hasItems())
			{
				try
				{
					String loginDocbaseName = session.getDocbaseName();
					String[] paths = clipboard.getItemIds();
					boolean enableForType = true;
                    // Example: with clipboard items from docbases A, A and B and a session on A,
                    // the loop stops at the third item and the action stays disabled.
                    for (int i = 0; i < paths.length; i++)
					{
						// Retrive clipboard item's docbase name
						String docbase = clipboard.getDocbaseForItem(paths[i]);
						if (!loginDocbaseName.equals(docbase))
						{
							// Object comes from a distribured docbase - add-component
                            // not supported.
							enableForType = false;
							break;
						}
					}

					if (enableForType)// This parent can be a Virtual Document
					{
						enable = true;
					}
				}
				catch (DfException dfe)
				{
	               // not enabled on failure
				}
			}
		}

		return enable;
	}
}

/*
 * Once the superclass removes a task attachment, it returns the package name in a map under
 * "__PARAM_REMOVED_TS_ATTACHMENT". On failure nothing is returned and false is passed on.
 */
package com.seldevia.webcomponent.xforms.workflow;

import com.seldevia.webcomponent.library.workflow.removeattachment.RemoveTaskAttachment;

import java.util.Hashtable;
import java.util.Map;

public class XFormsRemoveTaskAttachment extends RemoveTaskAttachment {

	@Override
	protected boolean removeAttachment() {
		if (super.removeAttachment()) {
			Map<String, String> returnMap = new Hashtable<String, String>();
			returnMap.put("__PARAM_PACKAGE_NAME", m_strPackageName);
			setReturnValue("__PARAM_REMOVED_TS_ATTACHMENT", returnMap);
			return true;
		}
		
		return false;
	}
}

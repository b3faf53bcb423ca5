/*
 * Removes a workflow attachment and returns the removed document's id in a map under
 * "PARAM_REMOVED_WF_ATTACHMENT". The id comes from the attachment's r_component_id, read before
 * the superclass removes it.
 */
package com.seldevia.webcomponent.xforms.workflow;

import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.webcomponent.library.workflow.removeattachment.RemoveWorkflowAttachment;

import java.util.Hashtable;
import java.util.Map;

public class XFormsRemoveWorkflowAttachment extends RemoveWorkflowAttachment {

	@Override
	protected boolean removeAttachment() {
		try {
			String documentId = this.getDfSession().getObject(new DfId(this.m_wfAttachmentId)).getString("r_component_id");
			// True only when removal succeeds and the id is non-empty. An empty id yields false
			// even after a successful removal.
			if (super.removeAttachment()
					&& documentId != null && documentId.length() > 0) {
				
				Map<String, String> returnMap = new Hashtable<String, String>();
				returnMap.put("__PARAM_DOCUMENT_ID", documentId);
				setReturnValue("PARAM_REMOVED_WF_ATTACHMENT", returnMap);
				
				return true;
			}
		} catch (Exception e) {
			// Any failure, including in the lookup, is rethrown unchecked.
			throw new WrapperRuntimeException(e);
		}
		
		return false;
	}
}

/*
 * Decides whether an action launches the XForms properties view, returning the text "true" or
 * "false" rather than a boolean. It returns "true" only when the caller asks for forms through
 * preferForms and the user passes the forms permission check. On top of that, either the object
 * must already be the parent of a dm_xfm_instance_form relation, or a template id must be supplied
 * for a new form. Repository errors are rethrown unchecked.
 */
package com.seldevia.webcomponent.xforms.action;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.workflow.WorkflowFormsUtil;

public class XFormsLaunchPropertiesEvaluator implements ILaunchComponentEvaluator {
	
	/**
	 * Relation name whose parent is a form instance; the checkout processor reads the same
	 * relation's child_id as the instance's template.
	 */
	private static final String RELATIONSHIP_TYPE_DM_XFM_INSTANCE_FORM = "dm_xfm_instance_form";
	
	/* (non-Javadoc)
	 * @see com.seldevia.web.formext.action.ILaunchComponentEvaluator#evaluate(java.lang.String, java.lang.String, com.seldevia.web.formext.config.IConfigElement, com.seldevia.web.common.ArgumentList, com.seldevia.web.formext.config.Context, com.seldevia.web.formext.component.Component)
	 */
	public String evaluate(String strActionName, String strPathName, IConfigElement config, ArgumentList argList, Context context, Component component) {
		// Default answer, returned by every path that does not set "true".
		String shouldLaunchXFormsProperties = "false";
		String shouldBypassFormsDialog = argList.get("preferForms");
		if ((shouldBypassFormsDialog != null) && shouldBypassFormsDialog.equals("true")) {
		
			String strObjectId = argList.get("objectId");
		
			// make sure user can execute forms (has permissions etc)
			if (WorkflowFormsUtil.canExecuteExistingForms(argList, context, component)) {
				IDfSession session = component.getDfSession();
				try {
					// escape quotes for the DQL string literal
					String escapedObjectId = (strObjectId != null) ? strObjectId.replace("'", "''") : null;
					// Looks for any dm_relation of this type with the object as parent. A non-null
					// id that is not a null id means the object is already a form instance, so
					// templateId is not consulted.
					IDfId objectId = session.getIdByQualification("dm_relation where relation_name='" + RELATIONSHIP_TYPE_DM_XFM_INSTANCE_FORM + "' and parent_id='" + escapedObjectId + "'");
					if (objectId != null && !objectId.isNull()) {
						// object has metadata association
						shouldLaunchXFormsProperties = "true";
					} else {
						// check to see if we're creating new forms
						String templateId = argList.get("templateId");
						// An empty templateId counts as absent, so only a non-empty value starts a
						// new form.
						if (templateId != null && templateId.length() > 0) {
							shouldLaunchXFormsProperties = "true";
						}
					}
				} catch (DfException dfe) {
					throw new WrapperRuntimeException("Unable to get document information: ", dfe);
				}
			}
		}
		return shouldLaunchXFormsProperties;
	}
}

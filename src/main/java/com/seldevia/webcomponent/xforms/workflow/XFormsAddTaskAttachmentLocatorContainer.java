/*
 * Extends the add-attachment step for a task: once the superclass commits, it collects details of
 * the added document and hands them back as a map under "__PARAM_ADDED_TS_ATTACHMENT". The task id
 * and package name come from the "objectId" and "packageName" arguments at init.
 */
package com.seldevia.webcomponent.xforms.workflow;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.webcomponent.library.workflow.addattachment.AddTaskAttachmentLocatorContainer;

import java.util.Hashtable;
import java.util.Map;

public class XFormsAddTaskAttachmentLocatorContainer extends
		AddTaskAttachmentLocatorContainer {
	private String m_strTaskId;
	private String m_strPackageName;

	public void onInit(ArgumentList args) {
		super.onInit(args);
		m_strTaskId = args.get("objectId");
		m_strPackageName = args.get("packageName");
	}

	public boolean onCommitChanges() {
		try {
			// The lookups and the return value happen only after a successful commit; repository
			// errors are rethrown unchecked.
			boolean committed = super.onCommitChanges();
			if (committed) {
				IDfSession session = getDfSession();
				String documentId = readSelectedDocument();
				String documentName = session.getObject(new DfId(documentId))
						.getString("object_name");
				// The optional flag comes from the attachment definition whose name is the package
				// name.
				boolean optional = findAttachmentByName(m_strPackageName).isOptional();
				IDfWorkitem workitem = (IDfWorkitem) session
						.getObject(getTaskObject(m_strTaskId).getItemId());
				// Stays empty when no package on the work item carries the requested name.
				String packageId = "";
				IDfCollection collection = null;
				try {
					// use the first package with the requested name
					for (collection = workitem.getPackages(null); collection
							.next();) {
						if (m_strPackageName.equals(collection
								.getString("r_package_name"))) {
							packageId = collection.getString("r_object_id");
							break;
						}
					}
				} finally {
					// A failure while closing is logged and does not change the result.
					if (collection != null) {
						try {
							collection.close();
						} catch (Exception e) {
							Trace.error("Error closing collection", e);
						}
					}
				}
				// Hashtable throws NullPointerException on a null value, so every value put here
				// must be non-null. The two flags are boxed Booleans, not strings.
				Map map = new Hashtable();
				map.put("__PARAM_PACKAGE_NAME", m_strPackageName);
				map.put("__PARAM_PACKAGE_ID", packageId);
				map.put("__PARAM_DOCUMENT_NAME", documentName);
				map.put("__PARAM_DOCUMENT_ID", documentId);
				map.put("__PARAM_IS_OPTIONAL", optional);
				map.put("__PARAM_IS_ATTACHMENT", true);
				setReturnValue("__PARAM_ADDED_TS_ATTACHMENT", map);
			}
			return committed;
		} catch (DfException dfexception) {
			throw new WrapperRuntimeException(dfexception);
		}
	}
}

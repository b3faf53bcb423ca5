package com.seldevia.webcomponent.library.discussion;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

/**
 * Component that deletes a single comment.
 */
public class DeleteComment extends Component {
	/** The objectId of the comment to delete */
	private String m_strObjectId = null;

	/**
	 * Title of the deleted comment, captured in deleteComment before destroy() so the success
	 * message can still name it.
	 */
	private String m_strObjectName = null;

	/**
	 * Overrides onInit() from class Component. Reads the object id from the
	 * init args.
	 * 
	 * @param args
	 *            component initialization parameters
	 */
	public void onInit(ArgumentList args) {
		super.onInit(args);

		m_strObjectId = args.get("objectId");
	}

	/**
	 * Overrides onCommitChanges(). If the form is valid, deletes the comment
	 * and adds a success message; a failure is reported as a non-fatal error.
	 * 
	 * @return true if the form was valid, otherwise false.
	 */
	public boolean onCommitChanges() {
		boolean fSuccess = false;
		if (getIsValid()) {
			try {
				// If this throws, the success message is skipped but the method still returns true
				// because the form was valid.
				deleteComment(m_strObjectId);

				// Include the comment title in the success message
				Object[] name = { m_strObjectName };
				MessageService.addMessage(this, "MSG_DELETE_SUCCESS", name);
			} catch (DfException e) {
				setReturnError("MSG_DELETE_COMMENT_ERROR", null, e);
				WebComponentErrorService.getService().setNonFatalError(this,
						"MSG_DELETE_COMMENT_ERROR", e);
			}
			fSuccess = true;
		}
		return fSuccess;
	}

	/**
	 * Delete the comment.
	 */
	public void deleteComment(String objectId) throws DfException {
		IDfSysObject comment;
		// The id comes from the objectId init argument; a null or malformed id surfaces as a
		// failure from the session lookup.
		comment = (IDfSysObject) getDfSession().getObject(new DfId(objectId));

		// Grab the title for the success message.
		m_strObjectName = comment.getTitle();

		// Destroy runs after the title is read, since the object cannot be queried once destroyed.
		comment.destroy();
	}

	/**
	 * Reimplement to return the comment title for MSG_OBJECT.
	 * 
	 * @return The string referenced by keyName.
	 * @param keyName
	 *            The string key.
	 */
	public String getString(String keyName) {
		String value = "";

		// Only MSG_OBJECT is resolved here; for it the value is the comment title, or an empty
		// string when there is no form or the lookup fails.
		if (keyName != null && keyName.equals("MSG_OBJECT")) {
			Form form = getForm();
			if (form != null) {
				String objectId = form.getInitArgs().get("objectId");
				try {
					IDfSysObject sysObject = (IDfSysObject) getDfSession().getObject(
							new DfId(objectId));
					value = sysObject.getTitle();
				} catch (DfException e) {
				}
			}
		} else {
			value = super.getString(keyName);
		}
		return value;
	}
}

/*
 * A dialog that renames a user. onInit takes the current name from the "objectname" argument and
 * shows it. onCommitChanges validates, reads the new name and three radio choices, and asks the
 * repository to rename the user. doneUserBrowse fills the new-name box from a user locator
 * selection.
 */
package com.seldevia.webcomponent.admin.user;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.Map;

public class UserRename extends UserComponent {
	private String m_userName = null;

	public static final String USER_NAME_LABEL = "usernamelabel";
	public static final String USER_RENAME_TEXTBOX = "userrenametextbox";
	public static final String RENAME_AS_SCHEDULED = "renameasscheduled";
	public static final String RENAME_NOW = "renamenow";
	public static final String CHECKEDOUT_OBJECTS_UNLOCK = "checkedoutobjectsunlock";
	public static final String CHECKEDOUT_OBJECTS_IGNORE = "checkedoutobjectsignore";
	public static final String SAVE_CHANGES_AND_REPORT = "savechanges";
	public static final String ONLY_REPORT = "onlyreport";

	
	public void onInit(ArgumentList arglist) {
		super.onInit(arglist);

		// The name is stored even when empty or null, and onCommitChanges looks up the user by it.
		// The label is set only for a non-empty name.
		String userName = arglist.get("objectname");
		m_userName = userName;
		if (userName != null && !userName.equals("")) {
			((Label) getControl(USER_NAME_LABEL, Label.class)).setLabel(m_userName);
		}
	}

	/**
	 * Returns true only when validation passes and renameUser throws no DfException. On a
	 * DfException it records both a return error and a non-fatal message and returns false.
	 */
	public boolean onCommitChanges() {
		boolean isValid = false;
		validate();
		if (getIsValid())
			try {
				String newUserName = ((Text) getControl(USER_RENAME_TEXTBOX)).getValue();
				// Each option is a pair of radios, and only one radio of each pair is read: rename
				// now rather than as scheduled, unlock checked-out objects rather than ignore
				// them, and only report rather than save changes.
				boolean isRenameNow = ((Radio) getControl(RENAME_NOW)).getValue();
				boolean isUnlock = ((Radio) getControl(CHECKEDOUT_OBJECTS_UNLOCK)).getValue();
				boolean isReportOnly = ((Radio) getControl(ONLY_REPORT)).getValue();
				IDfSession session = getDfSession();
				session.getUser(m_userName).renameUser(newUserName, isRenameNow, isUnlock, isReportOnly);
				isValid = true;
			} catch (DfException dfexception) {
				setReturnError("MSG_ERROR_USER_RENAME", null, dfexception);
				ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_USER_RENAME", dfexception);
			}
		return isValid;
	}

	/**
	 * Handles only the "userbrowse" action and uses the first selected row's object_name. A
	 * missing, empty or nameless selection leaves the text box unchanged.
	 */
	public void doneUserBrowse(String action, boolean success, Map map) {
		if (action.equals("userbrowse")) {
			Text text = (Text) getControl(USER_RENAME_TEXTBOX, Text.class);
			String userName = null;
			LocatorItemResultSet locatoritemresultset = (LocatorItemResultSet) map.get("_locator_sel");
			if (locatoritemresultset != null) {
				if (locatoritemresultset.next())
					userName = locatoritemresultset.getObject("object_name").toString();
				if (userName != null && !userName.equals(""))
					text.setValue(userName);
			}
		}
	}
}

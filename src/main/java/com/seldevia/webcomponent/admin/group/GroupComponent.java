package com.seldevia.webcomponent.admin.group;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;

/**
 * Supplies the "MSG_OBJECT" label from the container's "objectname" argument, so titles show the
 * group name instead of a fixed string.
 */
public class GroupComponent extends Component {

	// Override to return a custom label for the component.
	@Override
	public String getString(String stringName) {
		String labelString = null;
		// Get the Group name from the calling form's "objectname" argument
		if (stringName.equals("MSG_OBJECT")) {
			// A null, empty or "newobject" name leaves labelString null, which drops through to
			// the resource lookup below.
			String localString = null;
			Form form = this.getTopForm();
			if (form instanceof Container) {
				Container containerForm = (Container) form;
				ArgumentList argList = containerForm.getContainedComponentArgs();
				localString = argList.get("objectname");
				// Check for empty string or the string "newobject"
				if (localString != null 
						&& (localString.length() > 0) 
						&& !(localString.equals("newobject")))
					labelString = localString;
			}
		}
		// If the group name was not found then use the local properties file to find the custom property name
		if ((labelString == null) 
				|| (labelString.length() == 0))
			labelString = super.getString(stringName);
		return labelString;
	}

	// Override to report that the MSG_OBJECT string always exists
	@Override
	public boolean stringExists(final String key) {

		// Kept in step with getString, which can always produce a value for this key from the
		// container arguments.
		if (key.equals("MSG_OBJECT"))
			return true;
		else
			return super.stringExists(key);
	}
}

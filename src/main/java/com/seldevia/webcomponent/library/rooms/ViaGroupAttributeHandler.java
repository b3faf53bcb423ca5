/*
 * Fills a computed "viagroup" attribute for the user rows of a record set that holds both users
 * and groups. The group rows supply names and display names. Each user row then receives the
 * display names of those groups whose membership cache contains that user.
 */
package com.seldevia.webcomponent.library.rooms;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.form.control.databound.ICustomAttributeDataHandler;
import com.seldevia.web.form.control.databound.ICustomAttributeRecordSet;
import com.seldevia.web.formext.docbase.GroupMembershipCache;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.ArrayList;
import java.util.List;

public class ViaGroupAttributeHandler implements ICustomAttributeDataHandler  {

	public static final String	ATTRIBUTE_NAME									= "viagroup";

	private static String[]	mg_ReqAttributes = {"name", "display_name", "r_object_type", ATTRIBUTE_NAME};

	public String[] getRequiredAttributes() {
		// Returns a copy, so a caller that changes the array cannot alter the shared static list.
		return (String[]) mg_ReqAttributes.clone();
	}

	public void getData(IDfSession session, ICustomAttributeRecordSet attrset) {
		List groupNames = new ArrayList();
		List groupDisplayNames = new ArrayList();
		int[] grprows = attrset.getRows("r_object_type", "dm_group");
		int[] usrrows = attrset.getRows("r_object_type", "dm_user");
		for (int i = 0; i < grprows.length; i++) {
			groupNames.add(attrset.getAttributeValue(grprows[i], "name"));
			groupDisplayNames.add(attrset.getAttributeValue(grprows[i], "display_name"));
		}
		for (int i = 0; i < usrrows.length; i++) {
			String docbase = SessionManagerHttpBinding.getCurrentDocbase();
			String userName = attrset.getAttributeValue(usrrows[i], "name");
			StringBuffer val = new StringBuffer();
			// Example: with group rows A ("Alpha") and B ("Beta") and a user in both, the value is
			// "Alpha, Beta", in group-row order. A user in neither group, or a set with no group
			// rows, gets an empty string.
			for (int j = 0; j < groupNames.size(); j++) {
				String groupDisplayName = (String) groupDisplayNames.get(j);
				GroupMembershipCache cache = GroupMembershipCache.getCache((String) groupNames.get(j), docbase);
				if (cache.isUserInGroup(userName)) {
					if (val.length() > 0) {
						val.append(", ");
					}
					val.append(groupDisplayName);
				}
			}
			attrset.setCustomAttributeValue(usrrows[i], ATTRIBUTE_NAME, val.toString());
		}
	}

}

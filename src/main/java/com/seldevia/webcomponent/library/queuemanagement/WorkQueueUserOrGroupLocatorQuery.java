package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.webcomponent.library.workflow.UserOrGroupFromGroupLocatorQuery;

import java.util.List;
import java.util.Vector;

/**
 * A query class that is used by the WorkQueueUserOrGroupLocator to set up a
 * list of groups that the server is to search.
 */
public class WorkQueueUserOrGroupLocatorQuery extends UserOrGroupFromGroupLocatorQuery
{

	private List m_groupNames;

	/**
	 * Invoke the superclass to set the attribute and save a copy of the list in this class.
	 */
	public void setGroupNames(List groupNames)
	{
		super.setGroupNames(groupNames);
		m_groupNames = new Vector(groupNames);
	}

	/**
	 * Builds the expression restricting the search to the first group
	 * and the groups listed in its groups_names.
	 */
	protected String getGroupBaseExpression()
	{
		// Only the first group name is read, and an empty list throws. For a'b the literal becomes
		// 'a''b'.
		String groupName = (String)m_groupNames.get(0);
		// quotes are doubled so the name stays a DQL literal
		if (groupName != null)
			groupName = groupName.replace("'", "''");
		return "a.group_name in (select group_name from dm_group where group_name='"
			+ groupName + "' or group_name in (select groups_names from dm_group where group_name='" + groupName + "'))";
	}

}

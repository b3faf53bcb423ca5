package com.seldevia.webcomponent.library.actions.queuemanagement;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

/**
 * This precondition determines whether the selected object name belongs to a user,
 * that is, a dm_user object that is not a group.
 */
public class QueueUserWorkloadPrecondition implements IActionPrecondition
{

    /**
     * Argument key holding the name to look up as a user.
     */
    public final String PARAM_OBJECT_NAME = "objectname";
    
    /**
     * Get all required parameters
     */
    public String[] getRequiredParams()
    {
        // No parameters are required, so a missing objectname reaches the query as null.
        return new String[] {};        
    }
    
	/**
	 * This method will set the return value to true if a non-group user with the
	 * given name exists
	 * 
	 * @param name					name of the check action
	 * @param element				action element
	 * @param args					arguments for the action
	 * @param context				action context
	 * @param component				component for the action
     * @return						boolean indicating if the action should be enabled
	 */
    public boolean queryExecute(String name, IConfigElement element, ArgumentList args, Context context, Component component)
    {
    	boolean isUser = false;
    	
    	// When the argument is missing, the query is built with the text null and finds no
    	// matching user.
    	String userName = args.get(PARAM_OBJECT_NAME);
    	// Quotes are doubled so the name stays a DQL string literal
    	String escapedUserName = userName != null ? userName.replace("'", "''") : null;
    	
    	try {
    		IDfSession session = component.getDfSession();
			// A group shares dm_user with users, so r_is_group=false excludes groups; for example
			// O'Neil becomes O''Neil inside the literal.
			if( session.getObjectByQualification("dm_user where user_name='" + escapedUserName + "' and r_is_group=false") !=null )
			{
				isUser = true;
			}
		} catch (DfException e) {
			// do nothing
		}
		    	
    	return isUser;
    }	
}

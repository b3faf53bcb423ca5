package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.collaboration.ICommentManager;
import com.seldevia.services.collaboration.ITopic;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.util.TopicService;

/**
* The precondition returns true if there is a topic currently avaliable
* for the objet for this action
*/
public class CurrentObjectTopicActionPrecondition implements IActionPrecondition {
	public String[] getRequiredParams() {
		String []      arrArgNames = { "objectId" };
		return arrArgNames;
	}
	
	/**
	* Check if there is a currently avaliable topic
	* valid topic statuses are READ(3), UNREAD(4) or EMPTY(2)
	* boolean does not apply to disabled(0) or UNINITIALIZED(1) topics
	*/
	public boolean queryExecute (String action, IConfigElement configArgs, ArgumentList setAllArgs, Context context, Component component) {
        boolean enable = false;
        String status = null;        
        String itemId = null;
       // A caller-supplied topicStatus skips the repository lookup entirely.
       status = setAllArgs.get("topicStatus");
       
       if(status == null){
	        // Defaults to 1, which never enables, so a missing topic or a lookup failure leaves
	        // the action disabled.
	        status = Integer.toString(1);

	        // test if topic exists
	        itemId = setAllArgs.get("objectId");
	        ITopic topic = null;

	        ICommentManager commentManager = TopicService.getInstance().getCommentManager();
	        if (commentManager != null) {
	
	            try {
	                // No null check on objectId; an unusable id surfaces from DfId or getTopic.
	                topic = commentManager.getTopic("topic", new DfId(itemId));
	
	                if (topic != null) {
	                	if(topic.getIsDisabled())
	                	{
	                		status = Integer.toString(0);
	                	}
	                	else if(topic.isUnread())
	                	{
	                		status = Integer.toString(4);
	                	}
	                	else{
	                		IDfCollection comments = null; 
	                		// The topic is read, so its status depends only on whether it has
	                		// comments: none gives 2, any gives 3.
	                		comments = topic.getComments("r_object_id, comment_id", "", "r_creation_date");
	                		int count = comments.getCount();
	                		if(count == 0)
	                		{
	                		status = Integer.toString(2);
	                		}
	                		else
	                		{
	                		status = Integer.toString(3);
	                		}
	                	}
	               }
	            } catch (DfException ex) {
	               
	            }
	        }	
       }	        
        // only enable for read, unread or empty topics, and only if the server supports comments
        int nStatus = new Integer(status).intValue();

        // Status 0 or 1 always disables; for 2, 3 or 4 the server must also have comment threads
        // enabled.
        if (nStatus == 3 || nStatus == 4 || nStatus == 2) {
        	enable=CollaborationService.getInstance().isCommentThreadEnabled();
        }
        return enable;
	}
}

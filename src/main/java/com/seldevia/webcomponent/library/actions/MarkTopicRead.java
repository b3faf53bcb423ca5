/*
 * Marks an object's topic as read. execute loads the object by objectId and uses its id to fetch a
 * topic of kind "topic" from the comment manager. If a topic is found, it calls markTopicRead and
 * posts MSG_MARKREAD_SUCCESS. If no topic is found, it returns false without any message. A
 * DfException is recorded both as a completion error and as a non-fatal error, from the bundle
 * named by the nlsbundle config value.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.services.collaboration.ICommentManager;
import com.seldevia.services.collaboration.ITopic;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionExecutionUtil;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.util.TopicService;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Map;

public class MarkTopicRead
    implements IActionExecution
{

    public MarkTopicRead()
    {
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId"
        });
    }

    public boolean execute(String argumentName, IConfigElement argumentDefinition, ArgumentList arguments, Context context, Component component, Map completionArgs)
    {
        boolean markTopicSuccess = false;
        // The bundle is built before the try block so that the catch block can use it for error
        // messages.
        String nlsBundle = argumentDefinition.getChildValue("nlsbundle");
        NlsResourceBundle bundle = new NlsResourceBundle(nlsBundle);
        MessageService messageService = new MessageService();
        ICommentManager commentManager = TopicService.getInstance().getCommentManager();
        try
        {
            String objId = arguments.get("objectId");
            IDfSession session = component.getDfSession();
            IDfSysObject object = (IDfSysObject)session.getObject(new DfId(objId));
            // The loaded object's own id is the key for the topic lookup.
            IDfId topicId = object.getObjectId();
            ITopic topic = commentManager.getTopic("topic", topicId);
            // With a null topic, the result stays false and no success or error message is
            // recorded.
            if(topic != null)
            {
          
                topic.markTopicRead();
                MessageService.addMessage(bundle, "MSG_MARKREAD_SUCCESS",component, null);
                // Set only after markTopicRead and the success message both complete.
                markTopicSuccess = true;
            }
        }
        catch(DfException dfException)
        {
            // The same key and exception go to the completion map and to the non-fatal error
            // service, and false is returned.
            ActionExecutionUtil.setCompletionError(completionArgs, bundle, "MSG_MARKREAD_ERROR", component, null, dfException);
            WebComponentErrorService.getService().setNonFatalError(bundle, "MSG_MARKREAD_ERROR", component, null, dfException);
        }
        return markTopicSuccess;
    }
}

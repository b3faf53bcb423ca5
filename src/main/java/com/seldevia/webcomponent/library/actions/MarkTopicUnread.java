/*
 * Marks an object's topic as unread. It mirrors the read action: load the object by objectId,
 * fetch its "topic" from the comment manager by the object's id, then call markTopicUnRead and
 * post MSG_MARKUNREAD_SUCCESS. A missing topic yields false with no message. A DfException is
 * recorded as both a completion error and a non-fatal error, using the bundle named by the
 * nlsbundle config value.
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

public class MarkTopicUnread
    implements IActionExecution 
{

    public MarkTopicUnread()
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
        // The bundle is created ahead of the try block so that the error path in the catch block
        // can reach it.
        String nlsBundle = argumentDefinition.getChildValue("nlsbundle");
        NlsResourceBundle bundle = new NlsResourceBundle(nlsBundle);
        MessageService messageService = new MessageService();
        ICommentManager commentManager = TopicService.getInstance().getCommentManager();
        try
        {
            String objId = arguments.get("objectId");
            IDfSession session = component.getDfSession();
            IDfSysObject object = (IDfSysObject)session.getObject(new DfId(objId));
            // The topic is looked up by the id read back from the loaded object.
            IDfId topicId = object.getObjectId();            
            ITopic topic = commentManager.getTopic("topic", topicId);           
            // When no topic exists, nothing is changed or reported and the method returns false.
            if(topic != null)
            {
            
                topic.markTopicUnRead();
                MessageService.addMessage(bundle, "MSG_MARKUNREAD_SUCCESS",component, null);
                // Becomes true only after markTopicUnRead and the success message both finish
                // without an exception.
                markTopicSuccess = true;
            }
        }
        catch(DfException dfException)
        {
            // One MSG_MARKUNREAD_ERROR entry goes into the completion map and one to the non-fatal
            // error service, and false is returned.
            ActionExecutionUtil.setCompletionError(completionArgs, bundle, "MSG_MARKUNREAD_ERROR", component, null, dfException);
            WebComponentErrorService.getService().setNonFatalError(bundle, "MSG_MARKUNREAD_ERROR", component, null, dfException);
        }
        return markTopicSuccess;
    }
}

package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.Map;

/**
 * Delete Queue Item action.
 */
public class DeleteQueueItemAction implements IActionExecution {

    /**
     * Invokes IDfSession.dequeue() on the item in the queue specified by given arguments.
     * List of arguments contains queue's item id of the object for which operation is requested to be invoked.
     */
    public boolean execute(
            String actionName,
            IConfigElement actionElement,
            ArgumentList arguments,
            Context context,
            Component component,
            Map outParams) {

        // The session comes from the HTTP-bound manager for the current repository, not from the
        // component, so it must be released here.
        IDfSessionManager docbaseSessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession reposSession = null;
        try {
            // Get repository session
            reposSession = docbaseSessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());

            // Get queue item id from the arguments
            String itemObjectId = arguments.get("objectId");

            // Call DFC method to remove the item from the queue
            reposSession.dequeue(new DfId(itemObjectId));

        } catch( DfException df ) {
            // Failures propagate unchecked, so this method never returns false.
            throw new WrapperRuntimeException(df);
        } finally {
            // The null check covers getSession throwing before a session was assigned.
            if ( reposSession != null ) {
                docbaseSessionManager.release(reposSession);
            }
        }

        // Return true for unqualified success
        return true;
    }

    /**
     * Action requires the item object id parameter, besides those that are in the execute() signature.
     */
    public String[] getRequiredParams() {
        return new String[] {"objectId"};
    }
}

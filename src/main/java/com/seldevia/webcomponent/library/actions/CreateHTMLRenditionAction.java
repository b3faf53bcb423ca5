/*
 * Queues an HTML rendition request for one repository object, behind a precondition that decides
 * whether the action is offered. queryExecute rules out folders and accepts other objects only
 * when they are unlocked or locked by the current login user. execute loads the object through the
 * component's session and refuses it if its permit level is too low or it has no content pages.
 * For a replica, when configured, it sends the request to the source object's id instead, then
 * queues the id to the rendition service. Each failure is written to the out-parameter map and
 * also shown through the non-fatal error service.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.ActionExecutionUtil;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.renditions.RenditionService;

import java.util.Map;

public class CreateHTMLRenditionAction implements IActionPrecondition, IActionExecution
{
    /**
     * Action requires the object id parameter, besides those that are in the execute() signature.
     */
    public String[] getRequiredParams()
    {
        // Both queryExecute and execute read objectId from the argument list; lockOwner is
        // optional because queryExecute can look it up.
        return new String[] {"objectId"};
    }

    public boolean queryExecute(String actionName,
                                IConfigElement iconfigelement,
                                ArgumentList argumentlist,
                                Context context,
                                Component component)
    {
        boolean bool = false;
        IDfSession idfsession = null;
        idfsession = component.getDfSession();
        try
        {
            String objectId = argumentlist.get("objectId");
            // A folder id turns the action off without any repository access.
            if (FolderUtil.isFolderType(objectId))
            {
                bool = false;
            }
            else
            {
                // A lockOwner passed by the caller is used as is and avoids loading the object;
                // the object is fetched only when the argument is absent.
                String lockOwner = argumentlist.get("lockOwner");
                if (lockOwner == null)
                {
                    IDfSysObject idfsysobject = (IDfSysObject)idfsession.getObject(new DfId(objectId));
                    lockOwner = idfsysobject.getLockOwner();
                }
                // Enabled when the owner is null or empty (unlocked) or equals the session's login
                // name; for example, owner "user1" with login "user1" gives true, and owner
                // "user2" gives false.
                bool = lockOwner == null || lockOwner.length() == 0 || lockOwner.equals(idfsession.getLoginUserName());
            }

        }
        catch(DfException dfexception)
        {
            // A repository error cannot be expressed as true or false here, so it is rethrown
            // unchecked instead of quietly disabling the action.
            throw new WrapperRuntimeException("Failed to get object state", dfexception);
        }
        return bool;
    }

    /**
     * Invokes Rendering Engine job on the object specified by given arguments.
     * List of arguments contains object's id for which operation is requested to be invoked.
     */
    public boolean execute(String actionName,
                              IConfigElement actionElement,
                              ArgumentList arguments,
                              Context context,
                              Component component,
                              Map outParams)
    {
        String objectId = arguments.get("objectId");

        // Get message bundle and session
        String nlsBundleName = actionElement.getChildValue("nlsbundle");
        // Every message below needs the bundle, so a missing nlsbundle element stops the action
        // before the repository is touched.
        if (nlsBundleName==null)
        {
            throw new RuntimeException("Nlsbundle is not found in the configuration");
        }
        NlsResourceBundle resources = new NlsResourceBundle(nlsBundleName);
        IDfSession session = component.getDfSession();

        try
        {
            // Get object
            IDfSysObject object = (IDfSysObject) session.getObject(new DfId(objectId));

            // Check permission
            int permit = object.getPermit();
            // A permit level below 5 is refused; the error goes into outParams for the caller and
            // to the non-fatal error service, and false ends the action.
            if (permit < 5)
            {
                ActionExecutionUtil.setCompletionError(outParams, resources, "MSG_ERROR_INSUFFICIENT_PERMISSION", component, null, null);
                WebComponentErrorService.getService().setNonFatalError(resources, "MSG_ERROR_INSUFFICIENT_PERMISSION", component, null, null);
                return false;
            }

            // Check if object contentless
            int pageCount = object.getPageCount();
            // Zero pages means there is no content to render, so nothing is queued.
            if (pageCount == 0)
            {
                ActionExecutionUtil.setCompletionError(outParams, resources, "MSG_ERROR_CONTENTLESS", component, null, null);
                WebComponentErrorService.getService().setNonFatalError(resources, "MSG_ERROR_CONTENTLESS", component, null, null);
                return false;
            }

            // Process object
            RenditionService renditionService = RenditionService.getInstance();
            String message = "MSG_CREATE_HTML_SUCCESS";
            String[] param = null;
            // A replica with updatereplicasource not set to false is redirected to its source
            // through the remote id, and the replica success message carries the object name as
            // its parameter.
            if (DocbaseUtils.isReplica(objectId) && getUpdateReplicaSource(actionElement))
            {
                 objectId = object.getRemoteId().getId();
                 message = "MSG_CREATE_HTML_REPLICA_SUCCESS";
                 param = new String[]{object.getObjectName()};
            }
            // Success is reported once the request is queued, not once the HTML rendition exists.
            renditionService.queueToObjectsRenderingEngine(objectId, "html");

            // Set success status message
            MessageService.addMessage(resources, message, component, param);

            // Return true for unqualified success
            return true;
        }
        catch (DfException ex)
        {
            // Issue status message
            ActionExecutionUtil.setCompletionError(outParams, resources, "MSG_CREATE_HTML_ERROR", component, null, ex);
            WebComponentErrorService.getService().setNonFatalError(resources, "MSG_CREATE_HTML_ERROR", component, null, ex);
            return false;
        }
    }

    /**
     * When the updatereplicasource child is absent, the value comes back null and the default true
     * applies, so replicas are redirected unless the configuration says false.
     */
    protected boolean getUpdateReplicaSource(IConfigElement aActionElement) {
        boolean updateReplicaSource = true;
        Boolean updateReplicaSrc = aActionElement.getChildValueAsBoolean("updatereplicasource");
        if (updateReplicaSrc != null)
        {
            updateReplicaSource = updateReplicaSrc.booleanValue();
        }
        return updateReplicaSource;
    }
}

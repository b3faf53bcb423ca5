package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionExecutionUtil;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Map;

/**
 * Delete Rendition action.
 */
public class DeleteRenditionAction implements IActionExecution
{

    public DeleteRenditionAction()
    {
    }

    /**
     * Invokes IDfSysObject.removeRendition() on the object specified by given arguments.
     * Arguments contains rendition's object id and rendition's content type to be removed.
     */
    public boolean execute( String actionName,
                            IConfigElement actionElement,
                            ArgumentList arguments,
                            Context context,
                            Component component,
                            Map outParams)
    {
        // pageModifier is optional. When it is null or blank, the primary-content check below
        // applies.
        String objectId = arguments.get("objectId");
        String contentType = arguments.get("contentType");
        String pageModifier = arguments.get("pageModifier");
        IDfSysObject object = null;
        // Get message bundle and session
        String nlsBundleName = actionElement.getChildValue("nlsbundle");
        if (nlsBundleName==null)
        {
           throw new RuntimeException("Nlsbundle is not found in the configuration");
        }
        NlsResourceBundle resources = new NlsResourceBundle(nlsBundleName);
        try
        {
            IDfSession session = component.getDfSession();
            object = (IDfSysObject) session.getObject(new DfId(objectId));

            // Check permission
            int permit = object.getPermit();
            // Deleting requires permit level 6 or higher, one level above what creating a
            // rendition needs.
            if (permit < 6)
            {
                ActionExecutionUtil.setCompletionError(outParams, resources, "MSG_ERROR_INSUFFICIENT_PERMISSION", component, null, null);
                WebComponentErrorService.getService().setNonFatalError(resources, "MSG_ERROR_INSUFFICIENT_PERMISSION", component, null, null);
                return false;
            }

            // Check if present rendition is not primary. Do not allow deleting of primary rendition.
            if (object.getContentType().equals(contentType) &&
                   (pageModifier == null || pageModifier.trim().equalsIgnoreCase(""))) {
                ActionExecutionUtil.setCompletionError(outParams, resources, "MSG_ERROR_PRIMARY_RENDITION", component, null, null);
                WebComponentErrorService.getService().setNonFatalError(resources, "MSG_ERROR_PRIMARY_RENDITION", component, null, null);
                return false;
            }

            boolean updateReplicaSource = true;
            Boolean updateReplicaSrc = actionElement.getChildValueAsBoolean("updatereplicasource");
            if (updateReplicaSrc != null) {
                updateReplicaSource = updateReplicaSrc.booleanValue();
            }

            // For a replica, the rendition is removed from the source by default, with local
            // removal used only as a fallback.
            if (object.isReplica() && updateReplicaSource) {
                // Need to update the source of the replica instead.
                IDfSysObject remoteObject = (IDfSysObject)session.getObject(object.getRemoteId());
                try {
                    removeRendition(remoteObject, contentType, pageModifier);
                    // Refresh reference so we don't get object not found error later.
                    IDfSysObject refreshObject = (IDfSysObject)session.getObject(new DfId(objectId));
                    // Reloads the local replica so later use does not hit an object-not-found
                    // error after the source changed.
                    refreshObject.refreshReference();
                } catch (DfException ex) {
                    // Since we're removing the rendition from the source, do not worry if the source does not have the rendition.
                    if (ex.getMessage().indexOf("[DM_SYSOBJECT_E_CANT_REMOVE_RENDITION]", 0)<0) {
                        throw ex;
                    }
                    // Remove the rendition on the local copy.
                    removeRendition(object, contentType, pageModifier);
                }
            } else {
                removeRendition(object, contentType, pageModifier);
            }

            // Set success status message
            MessageService.addMessage(resources, "MSG_DELETE_RENDITION_SUCCESS", component, null);

            // Return true for unqualified success
            return true;
        }
        catch(DfException ex)
        {
            // Check if it is a replica and we need to inform the user differently.
            if (ex.getMessage().indexOf("[DM_FOREIGN_E_REPLICA_GLOBAL]", 0)>=0 && object != null)
            {
                try {
                    // Discards unsaved local changes before the message is shown. A failure to
                    // revert is ignored.
                    object.revert();
                } catch (DfException revertEx) {
                   // Simply ignore any exceptions for now.
                }
                // Issue status message
                WebComponentErrorService.getService().setNonFatalError(resources, "MSG_DELETE_RENDITION_ERROR_NOT_LOCAL_RENDITION", component, null, ex);
            } else {
                // Issue status message
                ActionExecutionUtil.setCompletionError(outParams, resources, "MSG_DELETE_RENDITION_ERROR", component, null, ex);
                WebComponentErrorService.getService().setNonFatalError(resources, "MSG_DELETE_RENDITION_ERROR", component, null, ex);
            }

            // Return false to indicate unsuccessful execution
            return false;
        }
    }

    /**
     * Action requires rendition's object id and rendition's content type parameters, besides those that are in the execute() signature.
     */
    public String[] getRequiredParams()
    {
        return new String[] {"objectId", "contentType"};
    }

    /**
     * Removes the rendition of the given content type, using the page modifier when one is given, and saves the object.
     */
    private void removeRendition(IDfSysObject object, String contentType, String pageModifier) throws DfException
    {
        // An empty page modifier follows the plain removeRendition path. A whitespace-only
        // modifier does not, because this check does not trim.
        if (pageModifier != null && ! pageModifier.equals(""))
        {
            object.removeRenditionEx2(contentType, 0, pageModifier, true);
            // Both branches save with saveLock so the object keeps its lock after saving.
            object.saveLock();
        }
        else
        {
            object.removeRendition(contentType);
            object.saveLock();
        }
    }

}

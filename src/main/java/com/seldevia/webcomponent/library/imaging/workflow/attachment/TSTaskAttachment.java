/*
 * Task attachment view whose executeAction ignores the requested action name and always runs
 * "taskspaceview". Viewing an attachment checks the object id against isRefFolder first, then
 * against folder types, and otherwise falls back to the parent's handling.
 */
package com.seldevia.webcomponent.library.imaging.workflow.attachment;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.library.workflow.attachment.TaskAttachment;

public class TSTaskAttachment extends TaskAttachment {

	
    protected void executeAction(String action, ArgumentList arguments, Context context, Component component, IActionCompleteListener actionCompleteListener)
    {
        // The action parameter is not used; every call runs "taskspaceview" with the given
        // arguments, context, component and listener.
        ActionService.execute("taskspaceview", arguments, context, component, actionCompleteListener);
    }

    public void onViewAttachment(Control control, ArgumentList arglist)
    {
        String docId = arglist.get("objectId");
        // A null or empty objectId does nothing. The checks run in order: an id accepted by
        // isRefFolder goes to handlRefFolder even if it is also a folder type; other folders open
        // through the "viewfolder" action with no completion listener.
        if(docId != null && docId.length() != 0)
        	if (isRefFolder(docId))
                handlRefFolder(docId, arglist);        	
        	else if(FolderUtil.isFolderType(docId))
                ActionService.execute("viewfolder", arglist, getContext(), this, null);
            else
                super.onViewAttachment(control, arglist);
       
    }

}

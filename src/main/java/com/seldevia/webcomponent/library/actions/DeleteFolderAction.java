/*
 * Guards a folder delete by counting everything beneath the folder with a DQL query and comparing
 * the count with a configured maximum. Within the limit, a plain LaunchComponent runs with the
 * same arguments and out-parameter map, so the launched component carries out the delete. Above
 * the limit, an error naming the folder is reported and false is returned. Any failure while
 * counting also aborts, with a generic delete-folder error.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionExecutionUtil;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.LaunchComponent;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.Map;

public class DeleteFolderAction implements IActionExecution {
    /**
     * Config child whose integer value is the largest descendant count allowed before launch.
     */
    private static final String MAX_DELETE_FILES_AND_FOLDERS_ELE_NAME = "max-delete-files-and-folders";

    /**
     * Maximum descendants - files and folders check is done before invoking default launch component execute action.
     */
    public boolean execute(String actionName,
                           IConfigElement actionElement,
                           ArgumentList arguments,
                           Context context,
                           Component component,
                           Map outParams) {

        String objectId = arguments.get("objectId");

        // Check the limit for the number of descendants before delete it.
        boolean retVal = false;
        int descendantsCount = 0;
        String nlsBundleName = actionElement.getChildValue("nlsbundle");
        NlsResourceClass resources = NlsResourceClass.getResource(nlsBundleName);
        IDfSession session = component.getDfSession();
        IDfSysObject sysObject = null;
        try
        {
            //count the number of files and folders that will be deleted
            descendantsCount = getDescendantsCount(objectId, component);
        }
        catch(Exception ex)
        {
            // Any exception from the count, not only repository errors, reports a generic error
            // and returns false without launching.
            ActionExecutionUtil.setCompletionError(outParams, resources, "MSG_DELETE_FOLDER_ERROR", component, null, null);
            WebComponentErrorService.getService().setNonFatalError(resources, "MSG_DELETE_FOLDER_ERROR", component, null, null);
            return retVal;
        }
        // The comparison is strictly greater than, so with a limit of 100, a folder with exactly
        // 100 descendants still launches and one with 101 is refused.
        if (descendantsCount > actionElement.getChildValueAsInteger(MAX_DELETE_FILES_AND_FOLDERS_ELE_NAME).intValue())
        {
            // Maximum descendants exceeded
            String folderName = null;
            // The name is used only in the message; if the lookup fails, it stays null and the
            // error is still reported.
            try
            {
                sysObject = (IDfSysObject)session.getObject(new DfId(objectId));
                folderName = sysObject.getObjectName();
            }
            catch(DfException dfe) {}
            String[] sparams = new String[] {folderName};
            ActionExecutionUtil.setCompletionError(outParams, resources, "MSG_MAX_DESCENDANTS_EXCEED", component, sparams, null);
            WebComponentErrorService.getService().setNonFatalError(resources, "MSG_MAX_DESCENDANTS_EXCEED", component, sparams, null);
        }
        else
        {
            // The launched component's result becomes this action's result.
            retVal = (new LaunchComponent()).execute(actionName, actionElement, arguments, context, component, outParams);
        }

        return retVal;
    }

    /**
     * No parameters are declared as required, although objectId is read from the arguments.
     */
    public String[] getRequiredParams() {
        return new String[0];
    }

    private int getDescendantsCount(String objectId, Component component) throws Exception{
        int descendantsCount = 0;
        StringBuffer dql = new StringBuffer(512);
        // The descend form of folder() counts objects at every depth below the folder, not only
        // its direct children.
        dql.append("select count(*) as descendantscount from dm_sysobject");
        // Quotes are doubled so the id cannot break out of the DQL string literal
        dql.append(" where folder(id('"+String.valueOf(objectId).replace("'", "''")+"'), descend)");
        IDfCollection collection = null;
        try {
            IDfSession session = component.getDfSession();
            IDfQuery query = DfcUtils.getClientX().getQuery();
            query.setDQL(dql.toString());
            collection = query.execute(session, IDfQuery.DF_READ_QUERY);
            // If the query returns no row, the count stays 0 and passes any non-negative limit.
            if(collection.next())
            {
                descendantsCount = collection.getInt("descendantscount");
            }
        }
        finally {
            // Closing in finally releases the result whether or not reading the count throws.
            collection.close();
        }
        return descendantsCount;
    }
}

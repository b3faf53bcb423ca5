/*
 * Handles the action that opens a discussion topic. It first decides whether the user may take
 * part: either the caller passed a non-empty topicStatus, or the object's permit reaches
 * IDfACL.DF_PERMIT_RELATE. A folder object then leads to a component jump to that folder's object
 * list, carrying its path, id and node ids. Any other object is handed to the view or showtopic
 * action through ActionService. A permit that is too low leaves a non-fatal error on the component
 * and returns false.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.Map;

public class ViewTopic implements IActionExecution
{

	private static final String PARAM_FOLDERPATH = "folderPath";
	private static final String PARAM_FOLDERID = "folderId";

	/**
	 * @return the names of the arguments needed by this action
	 */
	public String[] getRequiredParams()
	{
		// Only objectId is required; topicStatus, type and folderId are read when present.
		return new String[]{"objectId"};
	}

    /**
     * Opens the topic, or the folder holding it, if the user may take part in the discussion.
     *
     * @param actionName
     * @param config
     * @param arguments
     * @param ctx
     * @param component
     * @return true if the action was executed
     */
    @SuppressWarnings("unchecked")
    public boolean execute(String actionName, IConfigElement config, ArgumentList arguments, Context ctx,
                           Component component, Map mCtx)
    {
    	boolean actionExecuted = false;
        int permitType = 0;
        String topicCid = arguments.get("objectId");

        String strPermitType = arguments.get("topicStatus");
        boolean bCanStartDiscussion;//allow to execute the action
        // Any non-empty topicStatus counts as permission and skips the repository lookup; a null
        // or empty one falls back to the permit check.
        if( strPermitType != null && strPermitType.length() != 0 )
            bCanStartDiscussion = true;
        else   //check if need to be initiate a discussion
            bCanStartDiscussion = canStartDiscussion(topicCid, component, permitType);
        // A folder with permission goes to the object list, and a non-folder with permission is
        // delegated below. Without permission nothing runs and false is returned.
        if ( FolderUtil.isFolderType(topicCid) && bCanStartDiscussion)
        {
            doSetComponentJump(component, ctx, arguments);
            actionExecuted = true;
        }
        else if ( bCanStartDiscussion )
        {
            String topicType = arguments.get("type");
            String folderId = arguments.get(PARAM_FOLDERID);
            // When folderId names a folder, its primary path is added as folderPath, so the
            // delegated action receives it with the other arguments.
            if (folderId != null && FolderUtil.isFolderType(folderId))
            {
                arguments.add(PARAM_FOLDERPATH, FolderUtil.getPrimaryFolderPath(folderId, true));
            }
            // Removing the listener from mCtx hands it to the delegated action and leaves no entry
            // under that key in the map.
            IActionCompleteListener iacl = (IActionCompleteListener) mCtx.remove("__dmfCompleteListener");
            // Note pages go to the view action with their type set in the context; every other
            // type, including a missing one, goes to showtopic.
            if ("dmc_notepage".equals(topicType))
            {
                ctx.set("type", topicType);
                actionExecuted = ActionService.execute("view", arguments, ctx, component, iacl);
            }
            else
            {
                actionExecuted = ActionService.execute("showtopic", arguments, ctx, component, iacl);
            }
        }
        return actionExecuted;

    }

    /**
    *   Jumps to the object list of the folder given by the objectId argument,
    *   passing along its path, its id and its node ids.
    *
    *   @param  component  The component that this handler was invoked from.
    *   @param  context    The current context; copied and given the folder path.
    *   @param  arguments  Holds the objectId of the folder we're moving into.
    */
    protected void doSetComponentJump(Component component, Context context,
                                            ArgumentList arguments)
    {
    	String folderObjectId = arguments.get("objectId");
    	
        String basePath = FolderUtil.getPrimaryFolderPath(folderObjectId, true);
        // newCtx is built from the current context and carries folderPath for the objectlist
        // component.
        Context newCtx = new Context(context);
        newCtx.set(PARAM_FOLDERPATH, basePath);
        ArgumentList args = new ArgumentList();
        args.add(PARAM_FOLDERPATH, basePath);
        args.add(PARAM_FOLDERID, folderObjectId);
        // nodeIds is derived from the same basePath, so the path and the id list describe one
        // folder.
        args.add("nodeIds", getNodeIds(basePath));
        args.add("onTopicAction", "true");
        component.setComponentJump("objectlist", args, newCtx);
    }

    protected  boolean canStartDiscussion(String topicCid, Component component, int permitType)
    {
        boolean bPermit = true;
        try
        {
            permitType = checkPermission(topicCid, component.getDfSession());//throw exception
            // Permit levels are compared as ordered numbers. Anything below
            // IDfACL.DF_PERMIT_RELATE blocks the action and posts MSG_LACK_RELATE as a non-fatal
            // error.
            if (permitType < IDfACL.DF_PERMIT_RELATE)
            {
                bPermit = false;
                WebComponentErrorService.getService().setNonFatalError(component,
                                                       "MSG_LACK_RELATE", null);
            }
        }
        catch(DfException e)
        {}
        return bPermit;
    }

    protected int checkPermission(String topicCid, IDfSession session) throws DfException
    {
    	// Fetches the object by id and returns its permit; lookup errors propagate as DfException
    	// to canStartDiscussion.
    	IDfSysObject topic = (IDfSysObject) session.getObject(new DfId(topicCid));
        return topic.getPermit();

    }

    /**
     * Parses the path into its folder objectId components
     * (each interior folder id gets a dot in front of it)
     * and returns the part from the first dot on.
     */
    protected String getNodeIds(String sFolderPath)
    {
        String path = sFolderPath;
        String nodeIds = "";
        String elementPath = FolderUtil.getFolderIdsFromPath(path);
        // Only a dot after the first character counts. For an id string A.B.C the result is .B.C,
        // while A alone, a string starting with a dot, or a null result all give an empty string.
        if (elementPath != null && elementPath.indexOf('.') > 0)
            nodeIds = elementPath.substring(elementPath.indexOf('.'));
        return nodeIds;
    }
}

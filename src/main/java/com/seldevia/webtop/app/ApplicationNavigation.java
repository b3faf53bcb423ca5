package com.seldevia.webtop.app;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.docbase.FolderUtil;

/**
 * Utility class which makes navigating to folders between streamline and classic components easier.
 */
public class ApplicationNavigation
{
    /**
     * Causes direct navigation to the specified component within the current application.
     * @param component the component to deliver the event and do the jump.
     * @param strFolderPath the folder path to navigate to.
     * @param bShowAllVersions if true then all versions of objects will be shown.
     */
    public static void navigateToFolderPath(Component component, String strFolderPath, boolean bShowAllVersions)
    {
        // Falls back to the default view so that the view comparisons below have a value to work
        // with.
        String strView = AppSessionContext.getView();
	if (strView == null)
	{
	    strView = AppSessionContext.getDefaultView();
	}

        //Compute the folder identifier.
        String strFolderIdPath = FolderUtil.getFolderIdsFromPath(strFolderPath);
	if (strFolderIdPath == null)
	{
	    // An unresolved path becomes the empty string, so the folder id below is "" rather than
	    // null.
	    strFolderIdPath = "";
	}
        String strFolderId = null;
        // The id path is dot-separated and its last segment is the target folder. Example: "A.B.C"
        // gives "C".
        int lastSeparator = strFolderIdPath.lastIndexOf(".");
        if (lastSeparator != -1)
        {
            strFolderId = strFolderIdPath.substring(lastSeparator + 1);
        }
        else
        {
            strFolderId	= strFolderIdPath;
        }

        //Determine the component to jump to based on the current view.
        String strComponent	= null;
        // For any view other than "streamline" or "classic", strComponent stays null and no client
        // event is set.
        if (strView.equals("streamline"))
        {
            strComponent = "streamlineview";
        }
        else if (strView.equals("classic"))
        {
            strComponent = "objectlist";
        }

        if (strView.equals("streamline"))
        {
            //update the view entry point
            AppSessionContext.setEntryPointInView("streamlineview");

            //select the streamline view tab in the component bar
            ArgumentList clientArgs = new ArgumentList();
            clientArgs.add("compid", "streamlineview");
            component.setClientEvent("selectComponentTab", clientArgs);
        }
	else if (strView.equals("classic"))
	{
            //navigate the browser to the selected folder
	    ArgumentList clientArgs = new ArgumentList();
	    clientArgs.add("ids", strFolderIdPath);
	    // The component ID for the classic browser is the current docbase name prefixed with "/".
	    clientArgs.add("compId", "/" + component.getCurrentDocbase());
	    component.setClientEvent("onClickAbsolutePath", clientArgs);
        }

        //Remove any existing type and objectId entries from the context
        Context jumpContext	= new Context(component.getContext());
        jumpContext.remove("type");
        jumpContext.remove("objectId");

        ArgumentList jumpArgs = new ArgumentList();
        jumpArgs.add("folderId", strFolderId);
        //the path is passed as well
        jumpArgs.add("folderPath", strFolderPath);
        if (bShowAllVersions)
        {
            // The argument is added only when true; when it is absent, the target uses its own
            // default.
            jumpArgs.add("showAllVersions", "true");
        }
        component.setComponentJump(strComponent, jumpArgs, jumpContext);
    }

    /**
     * Causes direct navigation to the specified component within the current application.
     * @param component the component to deliver the event and do the jump.
     * @param strFolderPath the folder path to navigate to.
     */
    public static void navigateToFolderPath(Component component, String strFolderPath)
    {
        navigateToFolderPath(component, strFolderPath, false);
	}

    /**
     * Causes direct navigation to the specified component within the current application.
     * @param component the component to deliver the event and do the jump.
     * @param strFolderId the object id referencing the folder to navigate to.
     */
    public static void navigateToFolderId(Component component, String strFolderId)
    {
	String strFolderPath = FolderUtil.getPrimaryFolderPath(strFolderId, true);
        // Does nothing when the folder has no resolvable primary path.
        if (strFolderPath != null)
        {
            navigateToFolderPath(component, strFolderPath);
        }
    }
}

package com.seldevia.webcomponent.environment.actions;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.clipboard.Clipboard;
import com.seldevia.web.formext.clipboard.IClipboard;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;

import java.util.Map;

import javax.servlet.jsp.PageContext;

/**
 * Moves clipboard items to the paste handler's destination and first records which tree nodes the
 * UI should collapse.
 */
public class MoveAction implements IActionPrecondition, IActionExecution
{

    public static final String ID_DCTM_ROOT = "_ROOT";

    /**
     * Defines property for hiddencollapse determination
     */
    final public static String PROPERTY_HIDDEN_COLLAPSE =
        "PROPERTY_HIDDEN_COLLAPSE";

    /**
     * Returns a list of parameters (String[]) that must be included in the
     * action definition at runtime.
     *
     * @return String[]
     */
    @Override
    public String[] getRequiredParams()
    {
        return null;
    }

    /**
     * Determines whether the action should be enabled.
     *
     * @param actionName String Name used to reference the action.
     *                          This is the name as defined in an XML
     *                          configuration file.
     * @param actionDef IConfigElement This configuration element describes
     *                                 the action.
     * @param args ArgumentList A list of parameters associated with this
     *                          action invocation.
     * @param context Context The context from which this action is called.
     * @param component Component The component that calls this action.
     * @return boolean
     */
    @Override
    public boolean queryExecute(final String actionName,
                                IConfigElement actionDef,
                                ArgumentList args,
                                Context context,
                                Component component)
    {
        boolean retval = false;
        String currentDocbase = component.getCurrentDocbase();
        // Moving needs items and also Clipboard.canCut for the current repository, which Copy and
        // Link do not check.
        if (component.getClipboard().hasItems()
            &&
            Clipboard.canCut(component.getClipboard(), currentDocbase))
        {
            retval = true;
            // even if component has items in clipboard, if all the selected items are locked then move
            // should be disabled.
            boolean allLocked = true;
            // Same lock scan as LinkAction: at least one unlocked, loadable sysobject keeps move
            // enabled.
            String[] cutList = component.getClipboard().getItemIds();
            for (int nCtr=0; nCtr < cutList.length; nCtr++)
            {
                try
                {
                    IDfPersistentObject dfCheckObj = component.getDfSession().getObject(new DfId(cutList[nCtr]));
                    String strLockedBy = (dfCheckObj instanceof IDfSysObject) ? ((IDfSysObject)dfCheckObj).getLockOwner() : null;
                    if (strLockedBy == null || strLockedBy.length() == 0)
                    {
                        allLocked = false;
                        break;
                    }
                }
                catch (DfException dfe)
                {
                    // noop
                }
            }
            if (allLocked)
                retval = false;
        }

        if (retval == false) return retval;

        String componentID = component.getComponentId(AccessibilityService.isAllAccessibilitiesEnabled());

        if(componentID.equals("vdmlist") || componentID.equals("vdmliststreamline") || componentID.equals("assemblylist") || componentID.equals("assemblyliststreamline"))
            retval=false;
        return retval;
    }


    /**
     * Executes the action. This is the implementation of the action.
     *
     * @param actionName String Name used to reference the action. This is
     *                          the name as defined in an XML configuration
     *                          file.
     * @param actionDef IConfigElement This configuration element describes the
     *                                 action.
     * @param args ArgumentList A list of parameters associated with this
     *                          action invocation.
     * @param context Context The context from which this action is called.
     * @param component Component The component that calls this action.
     * @param statusMap Map This is used to set return values.
     */
    @Override
    public boolean execute(final String actionName,
                           IConfigElement actionDef,
                           ArgumentList args,
                           Context   context,
                           Component   component,
                           Map   statusMap)
    {
        boolean retval = false;
        IClipboard clip = component.getClipboard();

        IClipboardPasteHandler handler = getClipboardPasteHandler(args, component);

        if(handler != null)
        {
            if(clip.hasItems())
            {
                String[] itemIds = clip.getItemIds();
                if (itemIds != null)
                {
                    String   componentID =
                        component.getComponentId();
                    String   curDocbase  = component.getCurrentDocbase();
                    // The source folder paths are saved before the move, since afterwards the
                    // items no longer sit in their primary folders.
                    String[] hiddenCollapsePaths = getFolderPaths(
                        componentID, curDocbase, itemIds);
                    // Stored in session scope so a later request can read the paths to collapse.
                    component.getPageContext().setAttribute(
                        PROPERTY_HIDDEN_COLLAPSE,
                        hiddenCollapsePaths,
                        PageContext.SESSION_SCOPE);
                }
                // Ids are fetched again rather than reusing itemIds; both reads happen in the same
                // request.
                clip.pasteAsMove(clip.getItemIds(), handler);
                retval = true;
            }
        }
        else
            throw new IllegalArgumentException("Component must implement IClipboardPasteHandler!");

        return retval;
    }

    private String[] getFolderPaths(String componentID,
        String curDocbase, String[] itemIds){
        // Entries stay null for items whose folder id cannot be resolved.
        String[] hiddenCollapsePaths = new String[itemIds.length];
        for (int ind = 0; ind < itemIds.length; ind++){
            String folderPath = FolderUtil.getPrimaryFolderPath(itemIds[ind]);
            String folderId =
                FolderUtil.getFolderIdsFromPath(folderPath);
            if (folderId != null){
                // The text from ".0b" onward is kept without its leading dot; if ".0b" is absent,
                // indexOf gives -1 and the whole id is kept.
                String folderIdWithoutDocbase = folderId.substring(
                    folderId.indexOf(".0b")+1,folderId.length());
                // Key shape is _ROOT.<docbase>.<componentID>.<trimmed id>, with "_ROOT" written
                // out instead of ID_DCTM_ROOT.
                StringBuffer buffer = new StringBuffer("_ROOT");
                buffer.append(".").append(curDocbase).append(".");
                // objectlist keys instead use "/<docbase>.<full folderId>" after the docbase
                // prefix.
                if (componentID.equals("objectlist")){
                    buffer.append("/").append(curDocbase).append(".").append(folderId);
                }
                else{
                    buffer.append(componentID).append(".").append(folderIdWithoutDocbase);
                }
                hiddenCollapsePaths[ind] = buffer.toString();
            }
        }
        return hiddenCollapsePaths;
    }


    IClipboardPasteHandler getClipboardPasteHandler(ArgumentList args, Component component)
    {
        return component.getClipboardPasteHandler();
    }

}

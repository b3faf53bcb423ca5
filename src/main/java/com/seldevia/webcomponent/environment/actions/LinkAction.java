package com.seldevia.webcomponent.environment.actions;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.clipboard.ClipboardUtil;
import com.seldevia.web.formext.clipboard.IClipboard;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * Links clipboard items into the destination folder, handling items from the same repository
 * directly and others through a nested linkcontainer.
 */
public class LinkAction implements IActionPrecondition, IActionExecution
{
    /**
     * Returns a list of parameters (String[]) that must be included in the action definition at runtime
     */
    public String[] getRequiredParams()
    {
        return null;
    }

    /**
     * Determines whether the action should be enabled
     * @param actionName String Name used to reference the action. This is the name as defined in an XML configuration file.
     * @param actionDef IConfigElement This configuration element describes the action.
     * @param args ArgumentList A list of paramaters associated with this action invocation.
     * @param context Context The context from which this action is called.
     * @param component Component The component that calls this action.
     * @return boolean
     */
    public boolean queryExecute(String actionName, IConfigElement actionDef, ArgumentList args, Context context, Component component)
    {
        boolean retval = false;
        if(component.getClipboard().hasItems())
        {
            retval = true;
            // even if component has items in clipboard, if all the selected items are locked then link
            // should be disabled.
            boolean allLocked = true;
            // If any item has no lock owner the action stays enabled; objects that fail to load
            // are skipped and count neither way.
            String[] cutList = component.getClipboard().getItemIds();
            for (int nCtr=0; nCtr < cutList.length; nCtr++)
            {
                try
                {
                    IDfPersistentObject dfCheckObj = component.getDfSession().getObject(new DfId(cutList[nCtr]));
                    // Objects that are not sysobjects have no lock owner and so count as unlocked.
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
            // allLocked also stays true when every lookup failed, which disables the action.
            if (allLocked)
                retval = false;
        }

        if (retval == false) return retval;

        String componentID = component.getComponentId(AccessibilityService.isAllAccessibilitiesEnabled());

        // Same exclusion of virtual document and assembly lists as in CopyAction.
        if(componentID.equals("vdmlist") || componentID.equals("vdmliststreamline") ||componentID.equals("assemblylist") || componentID.equals("assemblyliststreamline"))
                    retval=false;
        return retval;
    }


    /**
     * Executes the action. This is the implementation of the action.
     * @param actionName String Name used to reference the action. This is the name as defined in an XML configuration file.
     * @param actionDef IConfigElement This configuration element describes the action.
     * @param args ArgumentList A list of paramaters associated with this action invocation.
     * @param context Context The context from which this action is called.
     * @param component Component The component that calls this action.
     * @param statusMap Map This is used to set return values.
     */
    public boolean execute(final String actionName,
                                 IConfigElement actionDef,
                                 ArgumentList args,
                                 Context context,
                                 Component component,
                                 Map statusMap)
    {
        IClipboard clip = component.getClipboard();
        boolean retval = false;

        IClipboardPasteHandler handler = getClipboardPasteHandler(args, component);

        if(handler != null)
        {
            if(clip.hasItems())
            {
                String folderId = handler.getDestinationId();
                String items[] = clip.getItemIds();

                int itemCount = items.length;

                // build up a basis for a componentArgs list to pass to a linkcontainer to process nested links
                ArgumentList theLinkArgs = new ArgumentList();
                theLinkArgs.add("component", "link");

                int newCount = 0;
                ArrayList aLocalItems = new ArrayList();
                ArrayList aNestedArgList = new ArrayList();
                for(int ctr = 0; ctr < itemCount; ctr++)
                {
                    // Items are split by whether they live in the destination folder's repository;
                    // only those can be pasted directly.
                    if (ClipboardUtil.objectIdsMatchDocbase(items[ctr], folderId))
                    {
                        aLocalItems.add(items[ctr]);
                        // Local ids are recorded in the nested arguments too, so linkcontainer can
                        // also process them when a mix is present.
                        theLinkArgs.add("localItems", items[ctr]);
                        newCount++;
                    }
                    else
                    {
                        // add item to be added nestedly by a linkcontainer
                        ArgumentList argList = new ArgumentList();
                        argList.add("folderId", folderId);
                        argList.add("objectId", items[ctr]);
                        argList.add("component", "link");
                        aNestedArgList.add(ArgumentList.encode(argList));
                    }
                }

                // For example, 3 items with 3 local are pasted here; 3 items with 2 local send
                // everything to linkcontainer.
                if (itemCount == newCount)
                {
                    // all items are local so we can process them right here
                    String[] localItems = new String[newCount];
                    for (int inx=0;inx<newCount;inx++)
                    {
                        localItems[inx] = (String)aLocalItems.get(inx);
                    }
                    clip.pasteAsLink(localItems, handler);
                    // The folder cache is cleared so folder listings show the new links.
                    FolderUtil.clearFolderCache();
                }
                else
                {
                    // some items are non-local, so we need to push it off to linkcontainer
                    int nestCount = aNestedArgList.size();
                    // The array length equals the non-local count, which is the same as nestCount.
                    String [] componentArgs = new String[itemCount - newCount];
                    for (int inx=0;inx<nestCount;inx++)
                    {
                        componentArgs[inx] = (String)aNestedArgList.get(inx);
                    }

                    theLinkArgs.add("componentArgs", componentArgs);
                    // Control passes to linkcontainer, so the links are created later, not by the
                    // time this returns.
                    component.setComponentNested("linkcontainer", theLinkArgs, component.getContext(), null);
                }
            }
            // True is returned even for an empty clipboard or a deferred nested paste, unlike
            // CopyAction.
            retval = true;
        }
        else
            throw new IllegalArgumentException("Component must implement IClipboardPasteHandler!");

        return retval;

    }

    IClipboardPasteHandler getClipboardPasteHandler(ArgumentList args, Component component)
    {
        return component.getClipboardPasteHandler();
    }

}

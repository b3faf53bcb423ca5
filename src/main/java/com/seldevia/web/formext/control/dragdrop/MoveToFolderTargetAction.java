/*
 * Moves dragged repository objects into a folder or cabinet. Each source should be child data
 * naming its containing object. For every item, execute takes the component's cut handler for the
 * source and container and its paste handler for the target, and uses a DragDropClipboard to paste
 * the item as a move.
 */
package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.FolderUtil;

public class MoveToFolderTargetAction extends AbstractFolderTargetAction
{

    public MoveToFolderTargetAction()
    {
    }

    public String getName()
    {
        return "move";
    }

    public String getLabel()
    {
        return getString("MSG_ACTION_MOVE");
    }

    @Override
    public Class[] getSourceFormats()
    {
        // Narrows the accepted sources to ChildIdData, whose parent id is given to the cut handler
        // lookup; a copy of the static array is returned.
        return (Class[])(Class[])m_supportedSourceFormats.clone();
    }

    public com.seldevia.web.dragdrop.IDropTargetAction.DropOptions getDropOptionsForItem(Form form, IDragDropDataProvider targetProvider, String targetContext)
    {
        boolean insertBefore = false;
        boolean insertOver = false;
        boolean insertAfter = false;
        boolean insertInside = false;
        IDragDropData targetData = getTargetDataFromProvider(targetProvider, targetContext);
        String targetObjectId = getObjectIdFromData(targetData);
        // A folder or cabinet target allows dropping over or inside it; no other target gets any
        // option.
        if(targetObjectId != null && (FolderUtil.isFolderType(targetObjectId) || FolderUtil.isCabinetType(targetObjectId)))
        {
            insertOver = true;
            insertInside = true;
        }
        return new com.seldevia.web.dragdrop.IDropTargetAction.DropOptions(insertBefore, insertOver, insertAfter, insertInside);
    }

    public boolean execute(Form form, String insertPos, IDragDropDataProvider sourceProviders[], IDragDropDataProvider targetProvider, 
            String sourceContexts[], String targetContext)
    {
        if(!(form instanceof Component))
            throw new IllegalArgumentException("MoveToFolderTargetAction.execute() expects a Component as the first argument");
        IDragDropData targetData = getTargetDataFromProvider(targetProvider, targetContext);
        // Sources are paired with providers by index; unequal array lengths skip every item yet
        // still return true.
        for(int i = 0; i < sourceContexts.length && sourceContexts.length == sourceProviders.length; i++)
        {
            IDragDropData sourceData = getSourceDataFromProvider(sourceProviders[i], sourceContexts[i]);
            Component component = (Component)form;
            String targetObjectId = getObjectIdFromData(targetData);
            IClipboardPasteHandler pasteHandler = component.getClipboardPasteHandler(targetObjectId);
            // A missing paste handler throws, after any earlier items in the loop were already
            // processed.
            if(pasteHandler == null)
                throw new IllegalArgumentException("Component must implement IClipboardPasteHandler!");
            DragDropClipboard clipboard = new DragDropClipboard();
            String containingObjectId = getSourceContainerObjectId(sourceData);
            String sourceObjectId = getObjectIdFromData(sourceData);
            // The cut handler is set before pasteAsMove, which runs on the same clipboard; the
            // containing id is null when the source is not ChildIdData.
            clipboard.setCutHandler(component.getClipboardCutHandler(sourceObjectId, containingObjectId));
            clipboard.pasteAsMove(sourceObjectId, pasteHandler);
        }

        return true;
    }

    /**
     * Returns the parent object id for ChildIdData, and null for any other data, including null.
     */
    protected String getSourceContainerObjectId(IDragDropData sourceData)
    {
        String containingObjectId = null;
        if(sourceData instanceof ChildIdData)
            containingObjectId = ((ChildIdData)sourceData).getParentObjectId();
        return containingObjectId;
    }

    private static final String ACTION_NAME = "move";
    private static final Class m_supportedSourceFormats[] = {
        com.seldevia.web.formext.control.dragdrop.ChildIdData.class
    };

}

/*
 * Links dragged repository objects into a folder or cabinet by pasting each one as a link through
 * the target component's clipboard paste handler. Drop options allow only a drop over a folder or
 * cabinet, and execute walks the source items in order, one link per item.
 */
package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.FolderUtil;

public class LinkToFolderTargetAction extends AbstractFolderTargetAction
{

    public String getName()
    {
        return "link";
    }

    public String getLabel()
    {
        return getString("MSG_ACTION_LINK");
    }

    /**
     * Only insertOver can be set, and only when the target resolves to a folder or cabinet id; a
     * target without an id allows no drop at all.
     */
    public com.seldevia.web.dragdrop.IDropTargetAction.DropOptions getDropOptionsForItem(Form form, IDragDropDataProvider targetProvider, String targetContext)
    {
        boolean insertBefore = false;
        boolean insertOver = false;
        boolean insertAfter = false;
        boolean insertInside = false;
        IDragDropData targetData = getTargetDataFromProvider(targetProvider, targetContext);
        String targetObjectId = getObjectIdFromData(targetData);
        if(targetObjectId != null && (FolderUtil.isFolderType(targetObjectId) || FolderUtil.isCabinetType(targetObjectId)))
            insertOver = true;
        return new com.seldevia.web.dragdrop.IDropTargetAction.DropOptions(insertBefore, insertOver, insertAfter, insertInside);
    }

    public boolean execute(Form form, String insertPos, IDragDropDataProvider sourceProviders[], IDragDropDataProvider targetProvider, 
            String sourceContexts[], String targetContext)
    {
        if(!(form instanceof Component))
            throw new IllegalArgumentException("LinkToFolderTargetAction.execute() expects a Component as the first argument");
        IDragDropData targetData = getTargetDataFromProvider(targetProvider, targetContext);
        // Source contexts and providers are paired by index; when the two arrays differ in length
        // the loop body never runs and true is still returned.
        for(int i = 0; i < sourceContexts.length && sourceContexts.length == sourceProviders.length; i++)
        {
            IDragDropData sourceData = getSourceDataFromProvider(sourceProviders[i], sourceContexts[i]);
            String sourceObjectId = getObjectIdFromData(sourceData);
            String targetObjectId = getObjectIdFromData(targetData);
            Component component = (Component)form;
            // The paste handler is looked up for each item; if the component has none, an
            // exception is thrown after any earlier items were already linked.
            IClipboardPasteHandler pasteHandler = component.getClipboardPasteHandler(targetObjectId);
            if(pasteHandler == null)
            {
                throw new IllegalArgumentException("Component must implement IClipboardPasteHandler!");
            } else
            {
                // A fresh DragDropClipboard per item performs the link paste.
                DragDropClipboard clipboard = new DragDropClipboard();
                clipboard.pasteAsLink(sourceObjectId, pasteHandler);
            }
        }

        return true;
    }

    private static final String ACTION_NAME = "link";
}

/*
 * Copies dragged objects into a folder or cabinet by pasting each source id through the
 * component's clipboard paste handler for the target.
 */
package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.dragdrop.IDropTargetAction;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.FolderUtil;

/**
 * Target Action that copies documents from a drag source into a folder or
 * cabinet.
 */
public class CopyToFolderTargetAction extends AbstractFolderTargetAction {
  //~ Static fields/initializers ---------------------------------------------

  private static final String ACTION_NAME = "copy";

  //~ Methods ----------------------------------------------------------------

  public String getName() {
    return ACTION_NAME;
  }

  public String getLabel() {
    return getString("MSG_ACTION_COPY");
  }

  public IDropTargetAction.DropOptions getDropOptionsForItem(
      Form form,
      IDragDropDataProvider targetDragDropDataProvider,
      String targetDataItem) {
    boolean dropOver = false;
    boolean dropPrev = false;
    boolean dropNext = false;
    boolean dropLink = false;

    IDragDropData targetData =
        getTargetDataFromProvider(targetDragDropDataProvider, targetDataItem);

    String targetObjectId = getObjectIdFromData(targetData);

    // Only over is offered, and only when the target id is a folder or cabinet.
    if ((targetObjectId != null)
        && (FolderUtil.isFolderType(targetObjectId) || FolderUtil.isCabinetType(targetObjectId))) {
      dropOver = true;
    }

    IDropTargetAction.DropOptions dropOptions =
        new IDropTargetAction.DropOptions(dropPrev, dropOver, dropNext, dropLink);
    return dropOptions;
  }

  public boolean execute(
      Form form,
      String dropPosition,
      IDragDropDataProvider[] sourceDragDropDataProviders,
      IDragDropDataProvider targetDragDropDataProvider,
      String[] sourceDataItems,
      String targetDataItem) {
    if (!(form instanceof Component))
      throw new IllegalArgumentException(
          "CopyToFolderTargetAction.execute() expects a Component as the first argument");

    IDragDropData targetData =
        getTargetDataFromProvider(targetDragDropDataProvider, targetDataItem);

    String targetObjectId = getObjectIdFromData(targetData);

    // The length check sits in the loop condition, so arrays of different lengths copy nothing and
    // the method still returns true.
    for (int i = 0;
        (i < sourceDataItems.length)
        && (sourceDataItems.length == sourceDragDropDataProviders.length); i++) {
      IDragDropData sourceData =
          getSourceDataFromProvider(
              sourceDragDropDataProviders[i],
              sourceDataItems[i]);

      String sourceObjectId = getObjectIdFromData(sourceData);

      // The handler is looked up for each source but always for the same target; a null handler
      // raises IllegalArgumentException.
      IClipboardPasteHandler pasteHandler =
          ((Component)form).getClipboardPasteHandler(targetObjectId);

      if (null == pasteHandler) {
        throw new IllegalArgumentException(
            "Component must implement IClipboardPasteHandler!");
      } else {
        (new DragDropClipboard()).pasteAsCopy(sourceObjectId, pasteHandler);
      }
    }

    // True whenever no exception was thrown.
    return true;
  }
}

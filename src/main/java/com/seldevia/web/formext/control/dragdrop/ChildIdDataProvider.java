/*
 * Decodes an encoded argument string into ChildIdData that carries an object id and its parent's
 * id. isFormatSupportedForItem allows dragging when both ids are present and non-empty, and also
 * dropping unless the object id is a cabinet; getDragDropData returns data only when dropping is
 * allowed, and null otherwise.
 */
package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.formext.docbase.FolderUtil;

/**
 * IDragDropDataProvider implementation that supports ChildIdData objects
 */
public class ChildIdDataProvider implements IDragDropDataProvider {
  //~ Static fields/initializers ---------------------------------------------

  private static String ARG_OBJECT_ID = "objectId";
  private static String ARG_PARENT_OBJECT_ID = "parentObjectId";

  //~ Methods ----------------------------------------------------------------

  public IDragDropData getDragDropData(Class dataFormat, String dataItem) {
    IDragDropData result = null;
    SupportOptions options = isFormatSupportedForItem(dataFormat, dataItem);

    if (options.canDrop()) {
      ArgumentList args = ArgumentList.decode(dataItem);
      String objectId_in = args.get(ARG_OBJECT_ID);
      String parentObjectId_in = args.get(ARG_PARENT_OBJECT_ID);

      result = new ChildIdData(objectId_in, parentObjectId_in);
    }

    return result;
  }

  public SupportOptions isFormatSupportedForItem(
      Class dataFormat,
      String dataItem) {
    boolean canDrag = false;
    boolean canDrop = false;

    if (dataFormat.equals(ChildIdData.class)) {
      ArgumentList args = ArgumentList.decode(dataItem);
      String objectId_in = args.get(ARG_OBJECT_ID);
      String parentObjectId_in = args.get(ARG_PARENT_OBJECT_ID);

      // Example: an item with objectId but no parentObjectId allows neither drag nor drop.
      if ((objectId_in != null) && (objectId_in.length() > 0)
          && (parentObjectId_in != null) && (parentObjectId_in.length() > 0)) {
        canDrag = true;

        if (false == FolderUtil.isCabinetType(objectId_in)) {
          canDrop = true;
        }
      }
    }

    SupportOptions result = new SupportOptions(canDrop, canDrag);
    return result;
  }

  public Class[] getFormats() {
    return (new Class[] {ChildIdData.class});
  }
}

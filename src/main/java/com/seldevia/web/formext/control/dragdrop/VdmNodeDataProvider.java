/*
 * Turns drag item strings into VdmNodeData. Each item is an encoded ArgumentList, and it qualifies
 * only when objectId, nodeId, parentObjectId, parentNodeId and vdmRootObjectId are all present and
 * non-empty. isFormatSupportedForItem performs this check. getDragDropData consults it, checks the
 * arguments again and builds the object, returning null otherwise.
 */
package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;

public class VdmNodeDataProvider

implements IDragDropDataProvider

{
  /**
   * Argument names looked up in the decoded item string.
   */
  private static String ARG_OBJECT_ID = "objectId";
  private static String ARG_NODE_ID = "nodeId";
  private static String ARG_PARENT_OBJECT_ID = "parentObjectId";
  private static String ARG_PARENT_NODE_ID = "parentNodeId";
  private static String ARG_VDM_ROOT_OBJECT_ID = "vdmRootObjectId";

  public IDragDropData getDragDropData(Class format, String item)
  {
    String objectId = null;
    String nodeId = null;
    String parentObjectId = null;
    String parentNodeId = null;
    String vdmRootObjectId = null;

    SupportOptions options = isFormatSupportedForItem(format, item);
    // The item is decoded only when the support check allows a drop.
    if (options.canDrop())
    {
      ArgumentList args = ArgumentList.decode(item);
      objectId = args.get(ARG_OBJECT_ID);
      nodeId = args.get(ARG_NODE_ID);
      parentObjectId = args.get(ARG_PARENT_OBJECT_ID);
      parentNodeId = args.get(ARG_PARENT_NODE_ID);
      vdmRootObjectId = args.get(ARG_VDM_ROOT_OBJECT_ID);

      // A single missing or empty argument makes the result null.
      if ((objectId != null) && (objectId.length() > 0) && (nodeId != null) && (nodeId.length() > 0) && (parentObjectId != null) && (parentObjectId.length() > 0)
        && (parentNodeId != null) && (parentNodeId.length() > 0) && (vdmRootObjectId != null) && (vdmRootObjectId.length() > 0))
      {
        return new VdmNodeData(objectId, nodeId, parentObjectId, parentNodeId, vdmRootObjectId);
      }
    }

    return null;
  }

  public SupportOptions isFormatSupportedForItem(Class format, String item)
  {
    boolean supportedFormat = false;
    String objectId = null;
    String nodeId = null;
    String parentObjectId = null;
    String parentNodeId = null;
    String vdmRootObjectId = null;

    // Any format other than VdmNodeData skips decoding and is reported unsupported.
    if (format.equals(VdmNodeData.class))
    {
      ArgumentList args = ArgumentList.decode(item);
      objectId = args.get(ARG_OBJECT_ID);
      nodeId = args.get(ARG_NODE_ID);
      parentObjectId = args.get(ARG_PARENT_OBJECT_ID);
      parentNodeId = args.get(ARG_PARENT_NODE_ID);
      vdmRootObjectId = args.get(ARG_VDM_ROOT_OBJECT_ID);

      if ((objectId != null) && (objectId.length() > 0) && (nodeId != null) && (nodeId.length() > 0) && (parentObjectId != null) && (parentObjectId.length() > 0)
        && (parentNodeId != null) && (parentNodeId.length() > 0) && (vdmRootObjectId != null) && (vdmRootObjectId.length() > 0))
      {
        supportedFormat = true;
      }
    }

    // The first flag is always true here; the second is true only for VdmNodeData items with all
    // five arguments filled.
    return new SupportOptions(true, supportedFormat);
  }

  public Class[] getFormats()
  {
    return new Class[] { VdmNodeData.class };
  }

}

/*
 * Provides the "reposition" drop action for nodes in a virtual document tree.
 * getDropOptionsForItem reads a dragged VdmNodeData and decides whether the node may be
 * restructured. execute joins the node ids of all dragged items into one comma-separated string
 * and keeps the first root object id it finds. When both documents are XML compound documents, it
 * refuses to move a child-link node to a different parent. doRepositionComponent turns the drop
 * position into parent and insert-after arguments, checks that source and target share one root
 * and that no source is the root, then runs the "repositioncomponent" action once its queryExecute
 * check passes.
 */
package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.operations.impl.DfOpConstants;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.dragdrop.IDropTargetAction;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmUtil;

/**
 * Implements the IDropTargetAction interface for reposition component for
 * virtual document.
 */

public class RepositionVirtualDocumentNodeTargetAction extends AbstractVirtualDocumentTargetAction

{
  /**
   * Name of the action run through ActionService, distinct from the drop-action name that getName
   * returns.
   */
  private static final String ACTION_REPOSITION_COMPONENT = "repositioncomponent";
  private static final String ACTION_NAME = "reposition";
  private static final String ACTION_ARG_TARGET_PARENT_NODE_ID = "targetParentNodeId";
  private static final String ACTION_ARG_PRECONDITION_SHOULD_DISPLAY_ERRORS = "preconditionShouldDisplayErrors";
  /**
   * Only format accepted, both as source and as target; the getters hand out clones so callers
   * cannot change this shared array.
   */
  private static final Class[] m_supportedFormats = { VdmNodeData.class };

  public String getName()
  {
    return ACTION_NAME;
  }

  public String getLabel()
  {
    return getString("MSG_ACTION_REPOSITION");
  }

  public Class[] getSourceFormats()
  {
    return (Class[]) m_supportedFormats.clone();
  }

  public Class[] getTargetFormats()
  {
    return (Class[]) m_supportedFormats.clone();
  }

  /**
   * Returns allowed drop options.
   *
   * @see IDropTargetAction#getDropOptionsForItem
   */
  public DropOptions getDropOptionsForItem(Form form, IDragDropDataProvider provider, String item)
  {
    // Drop and move start allowed and no path here turns them off; link is never allowed, and only
    // restructure depends on the dragged node.
    boolean dropAllowed = true;
    boolean moveAllowed = true;
    boolean restructureAllowed = false;
    boolean linkAllowed = false;

    VdmNodeData dragDropData = (VdmNodeData) provider.getDragDropData(VdmNodeData.class, item);

    if (dragDropData != null)
    {
      String objectId = dragDropData.getObjectId();
      String vdmRootObjectId = dragDropData.getVdmRootObjectId();
      IDfVirtualDocument virtualDocument = null;

      // Without a root object id the defaults stand: drop and move allowed, restructure not.
      if ((vdmRootObjectId != null) && (vdmRootObjectId.length() > 0))
      {
        try
        {
          String nodeId = dragDropData.getNodeId();

          // The form type is checked only when a root id is present.
          if (!(form instanceof Component))
          {
            throw new IllegalArgumentException();
          }

          Component component = (Component) form;
          IDfSession session = component.getDfSession();
          virtualDocument = VdmStore.getInstance().get(session, vdmRootObjectId, true);

          // Restructure of a root entry is allowed only when the dragged object differs from the
          // tree's root object, e.g. objectId "A" under root "B" gives true.
          if ((nodeId == null) || (nodeId.length() <= 0))
          {
            // this is the root node
            if (!objectId.equals(vdmRootObjectId))
            {
              restructureAllowed = true;
            }
          }
          else
          {
            dropAllowed = true;
            moveAllowed = true;
            restructureAllowed = true;

            // A node that cannot be found, or that refuses restructuring, leaves restructure
            // false.
            IDfVirtualDocumentNode sourceNode = virtualDocument.getNodeFromNodeId(new DfId(nodeId));

            if ((sourceNode == null) || (!sourceNode.canBeRestructured()))
            {
              restructureAllowed = false;
            }
          }
        }
        catch (DfException dfe)
        {
          // Repository errors are rethrown unchecked, so the interface method need not declare
          // DfException.
          throw new WrapperRuntimeException(dfe.getMessage(), dfe);
        }
      }
    }

    return new DropOptions(dropAllowed, restructureAllowed, moveAllowed, linkAllowed);
  }

  /**
   * Executes the action.
   *
   * @see IDropTargetAction#execute
   */

  public boolean execute(Form form, String position, IDragDropDataProvider[] sourceProviders, IDragDropDataProvider targetProvider, String[] sourceItems, String targetItem)
  {
    if (!(form instanceof Component))
    {
      throw new IllegalArgumentException("RepositionVirtualDocumentNodeTargetAction.execute() expects a Component as the first argument");
    }

    IDragDropData dropData = getTargetDataFromProvider(targetProvider, targetItem);
    ArgumentList targetDataArgs = getDropTargetArguments(form, dropData, position);
    ArgumentList sourceDataArgs = new ArgumentList();

    String nodeId = null;
    String vdmRootObjectId = null;

    // When item and provider counts differ, nothing is collected and both ids stay null.
    if (sourceItems.length == sourceProviders.length)
    {
      for (int i = 0; i < sourceItems.length; i++)
      {
        IDragDropData sourceData = getSourceDataFromProvider(sourceProviders[i], sourceItems[i]);
        ArgumentList sourceArgs = getDragSourceArguments(form, sourceData);

        // Node ids of all items are joined with commas, e.g. items "n1" and "n2" give "n1,n2";
        // items without a node id are skipped.
        if (sourceArgs.get("nodeId") != null)
          if (nodeId == null)
            nodeId = sourceArgs.get("nodeId");
          else
            nodeId = nodeId + "," + sourceArgs.get("nodeId");

        // Only the first root id found is kept; the same-document check in doRepositionComponent
        // compares against this single id.
        if (sourceArgs.get("vdmRootObjectId") != null)
          if (vdmRootObjectId == null)
            vdmRootObjectId = sourceArgs.get("vdmRootObjectId");
      }
    }

    sourceDataArgs.add("nodeId", nodeId);
    sourceDataArgs.add("vdmRootObjectId", vdmRootObjectId);

    if ((sourceDataArgs != null) && (targetDataArgs != null))
    {
      try
      {
        nodeId = null;
        vdmRootObjectId = null;
        String targetNodeId = null;
        String targetVdmRootObjectId = null;

        String sourceRootId = sourceDataArgs.get("vdmRootObjectId");
        String destinationRootId = targetDataArgs.get("vdmRootObjectId");

        if ((sourceRootId != null) && (destinationRootId != null))
        {
          Component component = (Component) form;
          IDfSession session = component.getDfSession();

          VdmStore store = VdmStore.getInstance();
          IDfVirtualDocument sourceDocument = store.get(session, sourceRootId, true);
          IDfVirtualDocument destinationDocument = store.get(session, destinationRootId, true);
          // The child-link rule below applies only when the root nodes of both documents have an
          // XML compound architecture.
          String sourceCompoundArch = sourceDocument.getRootNode().getBasicAttributes().getCompoundArchitecture();
          String destCompoundArch = destinationDocument.getRootNode().getBasicAttributes().getCompoundArchitecture();

          if (VdmUtil.isXMLCompoundDoc(sourceCompoundArch) && VdmUtil.isXMLCompoundDoc(destCompoundArch))
          {
            // Splits the joined id list back into single node ids.
            String[] sourceNodeId = sourceDataArgs.get("nodeId").split(",");

            for (int i = 0; i < sourceNodeId.length; i++)
            {
              nodeId = sourceNodeId[i];

              if (nodeId != null)
              {
                IDfVirtualDocumentNode sourceNode = sourceDocument.getNodeFromNodeId(new DfId(nodeId));

                if (sourceNode != null)
                {
                  // Target parent is the target's parentNodeId or, lacking one, the target
                  // document's root node.
                  String destParentId = getParentNodeId(session, targetDataArgs);
                  String sourceParentId = sourceNode.getParent().getId().getId();

                  // A child link node cannot be moved to a different parent; an error message is displayed
                  if (!destParentId.equals(sourceParentId))
                  {
                    // Containment type is checked only when the parent would change; one
                    // child-link node stops the whole drop with a non-fatal error before anything
                    // is moved, even if other dragged nodes are valid.
                    String containmentType = VdmUtil.getContainmentType(sourceNode);

                    if ((containmentType != null) && (containmentType.equals(DfOpConstants.CHILD_LINK)))
                    {
                      ErrorMessageService.getService()
                        .setNonFatalError(getResourceBundle(), "MSG_CHILD_LINK_ERROR", form, null, null);
                      return false;
                    }
                  }
                }
              }
            }
          }
        }
      }
      catch (DfException dfe)
      {
        throw new WrapperRuntimeException(dfe.getMessage(), dfe);
      }

      // Reached once every node passes the child-link check, or when the documents are not both
      // XML compound documents.
      return doRepositionComponent((Component) form, sourceDataArgs, targetDataArgs, position);
    }
    else
    {
      ErrorMessageService.getService().setNonFatalError(getResourceBundle(), "MSG_SOURCE_TARGET_DATA_ERROR", form, null, null);
    }

    return false;
  }

  /**
   * Returns true only when its own checks hold and the action reports success. "above" inserts
   * after the target's previous sibling, "below" inserts after the target itself, and both use the
   * target's parent. "over" makes the target the new parent.
   */
  protected boolean doRepositionComponent(Component c, ArgumentList sourceArgs, ArgumentList targetArgs, String position)
  {
    boolean conditionMet = false;
    boolean docResult = false;
    ArgumentList actionArgs = new ArgumentList();
    Context context = null;

    String targetVdmRootObjectId = targetArgs.get("vdmRootObjectId");
    IDfSession session = c.getDfSession();

    if (position.equals("above"))
    {
      actionArgs.add(ACTION_ARG_TARGET_PARENT_NODE_ID, getParentNodeId(session, targetArgs));
      // Inserting after the previous sibling places the moved nodes directly before the target.
      actionArgs.add("insertAfterNodeId", targetArgs.get("prevSibNodeId"));
    }
    else if (position.equals("below"))
    {
      actionArgs.add(ACTION_ARG_TARGET_PARENT_NODE_ID, getParentNodeId(session, targetArgs));
      actionArgs.add("insertAfterNodeId", targetArgs.get("nodeId"));
    }
    else if (position.equals("over"))
    {
      String targetParentNodeId = targetArgs.get("nodeId");

      // If the target node id is null, then we know the target is the root node, so get the root node id
      if ((targetParentNodeId == null) || (targetParentNodeId.length() == 0))
      {
        VdmStore store = VdmStore.getInstance();

        try
        {
          IDfVirtualDocument targetDocument = store.get(session, targetVdmRootObjectId, true);
          targetParentNodeId = targetDocument.getRootNode().getId().getId();
        }
        catch (DfException dfe)
        {
          throw new WrapperRuntimeException(dfe.getMessage(), dfe);
        }
      }
      actionArgs.add(ACTION_ARG_TARGET_PARENT_NODE_ID, targetParentNodeId);
    }
    else
    {
      // A blank position gives an empty message argument; anything else is quoted, e.g. "left"
      // becomes "'left'".
      String whoops;

      if (position.trim().length() == 0)
        whoops = "";
      else
        whoops = "'" + position + "'";

      ErrorMessageService.getService().setNonFatalError(getResourceBundle(), "MSG_UNKNOWN_DROP_POSITION", c, new String[] { whoops }, null);

      return false;
    }

    actionArgs.add("vdmRootObjectId", targetVdmRootObjectId);
    String sourceNodeIds = sourceArgs.get("nodeId");
    // With no source node ids the array holds one null, which the loop below reports as a
    // root-node move.
    String[] sourceIds = (sourceNodeIds == null) ? new String[] { null } : sourceNodeIds.split(",");
    actionArgs.add("nodeId", sourceNodeIds);

    conditionMet = true;
    String errKey = "MSG_ACTION_UNSUPPORTED_SOURCE_TARGET";
    String[] errArgs = new String[] { getLabel() };

    String sourceVdmId = sourceArgs.get("vdmRootObjectId");

    // Repositioning works only inside one virtual document; a different target root sets that
    // error and skips the action.
    if (!(sourceVdmId.equals(targetVdmRootObjectId)))
    {
      conditionMet = false;
      errKey = "MSG_DIFFERENT_VDM_REPOSITION_ERROR";
      errArgs = null;
    }
    else if (sourceIds.length != 0)
    {

      for (int i = 0; i < sourceIds.length; i++)
      {
        // A null id stands for the root node, which cannot be repositioned.
        if (sourceIds[i] == null)
        {
          conditionMet = false;
          errKey = "MSG_ROOT_NODE_REPOSITION_ERROR";
          errArgs = null;
          break;
        }
      }

    }

    boolean safeToExecuteDocbaseAction = false;

    // Works on a copy of the component context, so setting the type to dm_sysobject leaves the
    // component's own context unchanged.
    context = new Context(c.getContext());
    context.set("type", "dm_sysobject");

    boolean showPreconditionError = true;

    if (conditionMet)
    {
      // Once these checks pass, the action's precondition is told to display its own errors, so
      // this method shows none.
      actionArgs.add(ACTION_ARG_PRECONDITION_SHOULD_DISPLAY_ERRORS, "true");
      showPreconditionError = false;
      safeToExecuteDocbaseAction = ActionService.queryExecute(ACTION_REPOSITION_COMPONENT, actionArgs, context, c);
    }

    if (safeToExecuteDocbaseAction)
    {
      docResult = ActionService.execute(ACTION_REPOSITION_COMPONENT, actionArgs, context, c, null);
    }
    else if (showPreconditionError)
    {
      ErrorMessageService.getService().setNonFatalError(getResourceBundle(), errKey, c, errArgs, null);
    }

    // Both flags are needed: docResult stays false when the action never ran.
    return (conditionMet && docResult);

  }

  /**
   * Prefers the explicit parentNodeId from the target arguments; when it is missing, the root node
   * id of the target's virtual document is used.
   */
  private String getParentNodeId(IDfSession session, ArgumentList targetDataArgs)
  {
    String targetId = targetDataArgs.get("parentNodeId");

    if (targetId == null)
    {
      VdmStore store = VdmStore.getInstance();

      try
      {
        IDfVirtualDocument vdmDoc = store.get(session, targetDataArgs.get("vdmRootObjectId"), true);
        targetId = vdmDoc.getRootNode().getId().getId();
      }
      catch (DfException dfe)
      {
        throw new WrapperRuntimeException(dfe.getMessage(), dfe);
      }
    }

    return targetId;
  }
}

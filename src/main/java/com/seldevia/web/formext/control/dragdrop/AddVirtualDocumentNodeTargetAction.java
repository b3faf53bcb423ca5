/*
 * Adds dragged repository objects or virtual-document nodes to a node of a virtual document tree
 * by building arguments for the addcomponent action. getDropOptionsForItem decides which drop
 * positions a target node offers, loading its virtual document from VdmStore with the form's
 * session. execute merges the object, root and node ids of all dragged items into comma-joined
 * lists. When the target document has an XML compound architecture, execute checks each source and
 * rejects non-XML sources and child-link nodes with a non-fatal error. Accepted drops go to
 * doAddComponent, which maps the drop position to parent and insert-after ids and runs the action
 * only if ActionService says it qualifies.
 */
package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.operations.IDfXMLUtils;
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
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.web.util.DfcUtils;

public class AddVirtualDocumentNodeTargetAction extends AbstractVirtualDocumentTargetAction {
  //~ Static fields/initializers ---------------------------------------------

  private static final String ACTION_ADD_COMPONENT = "addcomponent";
  private static final String ACTION_NAME = "add";

  /**
   * Argument keys for addcomponent; the three new-node keys carry the comma-joined id lists
   * gathered from the dragged items.
   */
  private static final String ACTION_ARG_NEW_NODE_OBJECT_IDS =
      "newNodeObjectIds";
  private static final String ACTION_ARG_NEW_VD_ROOT_NODE_IDS =
      "newVDRootNodeIds";
  private static final String ACTION_ARG_NEW_NODE_IDS = "newNodeIds";
  private static final String ACTION_ARG_OBJECT_ID = "objectId";
  private static final String ACTION_ARG_PRECONDITION_SHOULD_DISPLAY_ERRORS =
      "preconditionShouldDisplayErrors";

  /**
   * Sources may be virtual-document nodes or plain object ids, while only virtual-document nodes
   * are accepted as targets.
   */
  private static final Class[] m_supportedSourceFormats = {VdmNodeData.class,
      ObjectIdData.class};

  private static final Class[] m_supportedTargetFormats = {VdmNodeData.class};

  //~ Methods ----------------------------------------------------------------

  public String getName() {
    return ACTION_NAME;
  }

  public String getLabel() {
    return getString("MSG_ACTION_ADD");
  }

  public Class[] getSourceFormats() {
    // A clone is returned, so a caller that changes the array leaves the shared static array
    // intact.
    return (Class[])m_supportedSourceFormats.clone();
  }

  public Class[] getTargetFormats() {
    return (Class[])m_supportedTargetFormats.clone();
  }

  /**
   * Above and below are offered for every target, and link for none; over is withdrawn only when
   * the target node is found in its virtual document and cannot be restructured. A target with no
   * data, no root id or an unknown node keeps the defaults.
   */
  public IDropTargetAction.DropOptions getDropOptionsForItem(
      Form form,
      IDragDropDataProvider targetDragDropDataProvider,
      String targetDataItem) {
    boolean dropOver = true;
    boolean dropAbove = true;
    boolean dropBelow = true;
    boolean dropLink = false;

    VdmNodeData targetData =
        (VdmNodeData)targetDragDropDataProvider.getDragDropData(
            VdmNodeData.class,
            targetDataItem);

    if (targetData != null) {
      String targetObjectId = targetData.getObjectId();
      String targetVdmRootObjectId = targetData.getVdmRootObjectId();

      if ((targetVdmRootObjectId != null)
          && (targetVdmRootObjectId.length() > 0)) {
        String targetNodeId;

        try {
          targetNodeId = targetData.getNodeId();

          // A node id means the target lies inside a virtual document; the form must be a
          // Component to supply the session, otherwise IllegalArgumentException is thrown.
          if ((targetNodeId != null) && (targetNodeId.length() > 0)) {
            VdmStore vdmStore = VdmStore.getInstance();
            if (!(form instanceof Component))
              throw new IllegalArgumentException();
            IDfVirtualDocument vdm =
                vdmStore.get(((Component)form).getDfSession(),
                    targetVdmRootObjectId, true);

            IDfVirtualDocumentNode vdmNode =
                vdm.getNodeFromNodeId(new DfId(targetNodeId));

            // When no node matches the id, over stays allowed.
            if (vdmNode != null) {
              if (!vdmNode.canBeRestructured())
                dropOver = false;
            }
          } else {
            if (!targetObjectId.equals(targetVdmRootObjectId))
              dropOver = dropAbove = dropBelow = true;
          }
        } catch (DfException dfx) {
          // Repository errors surface as an unchecked WrapperRuntimeException that keeps the
          // original message and cause.
          throw new WrapperRuntimeException(dfx.getMessage(), dfx);
        }
      }
    }

    // Flags are passed in the order above, over, below, link.
    IDropTargetAction.DropOptions dropOptions =
        new IDropTargetAction.DropOptions(dropAbove, dropOver, dropBelow, dropLink);
    return dropOptions;
  }

  /**
   * Returns false when a source is rejected or no target arguments exist, and otherwise the result
   * of doAddComponent.
   */
  public boolean execute(
      Form form,
      String dropPosition,
      IDragDropDataProvider[] sourceDragDropDataProviders,
      IDragDropDataProvider targetDragDropDataProvider,
      String[] sourceDataItems,
      String targetDataItem) {

    IDragDropData targetData =
        getTargetDataFromProvider(
            targetDragDropDataProvider,
            targetDataItem);

    // The target arguments supply vdmRootObjectId, nodeId, objectId, parentNodeId, parentObjectId
    // and prevSibNodeId, which the code below and doAddComponent read.
    ArgumentList clientTargetNodeArguments =
        getDropTargetArguments(form, targetData, dropPosition);

    ArgumentList clientSourceNodeArguments = new ArgumentList();

    String objectIdArgValue = null;
    String vdmRootObjectIdArgValue = null;
    String nodeIdArgValue = null;

    ArgumentList clientDragNodeArgs = null;

    // Sources are gathered only when items and providers line up one to one; otherwise the three
    // lists stay null. For two dragged nodes with node ids n1 and n2, nodeIdArgValue becomes
    // "n1,n2"; an item lacking a key adds nothing, so the lists can end up with different lengths.
    if (sourceDataItems.length == sourceDragDropDataProviders.length) {
      for (int i = 0; i < sourceDataItems.length; i++) {
        IDragDropData dragData =
            getSourceDataFromProvider(
                sourceDragDropDataProviders[i],
                sourceDataItems[i]);
        clientDragNodeArgs = getDragSourceArguments(form, dragData);

        if (clientDragNodeArgs.get(ACTION_ARG_OBJECT_ID) != null) {
          if (objectIdArgValue == null)
            objectIdArgValue = clientDragNodeArgs.get(ACTION_ARG_OBJECT_ID);
          else
            objectIdArgValue =
                objectIdArgValue
                    + ","
                    + clientDragNodeArgs.get(ACTION_ARG_OBJECT_ID);
        }

        if (clientDragNodeArgs.get("vdmRootObjectId") != null) {
          if (vdmRootObjectIdArgValue == null)
            vdmRootObjectIdArgValue =
                clientDragNodeArgs.get("vdmRootObjectId");
          else
            vdmRootObjectIdArgValue =
                vdmRootObjectIdArgValue
                    + ","
                    + clientDragNodeArgs.get("vdmRootObjectId");
        }

        if (clientDragNodeArgs.get("nodeId") != null) {
          if (nodeIdArgValue == null)
            nodeIdArgValue =
                clientDragNodeArgs.get("nodeId");
          else
            nodeIdArgValue =
                nodeIdArgValue
                    + ","
                    + clientDragNodeArgs.get("nodeId");
        }
      }
    }

    // The joined lists form the single source argument set handed to doAddComponent.
    clientSourceNodeArguments.add(ACTION_ARG_OBJECT_ID, objectIdArgValue);
    clientSourceNodeArguments.add(
        "vdmRootObjectId",
        vdmRootObjectIdArgValue);
    clientSourceNodeArguments.add("nodeId", nodeIdArgValue);

    // For an XML compound target, reject sources that are not XML or are child links.

    if ((clientSourceNodeArguments != null)
        && (clientTargetNodeArguments != null)) {
      String vdmRootObjectId =
          (String)clientTargetNodeArguments.get("vdmRootObjectId");

      try {
        // With no root id on the target, validation is skipped and the add goes ahead.
        if (vdmRootObjectId != null) {
          IDfSession session = null;

          if (form instanceof Component) {
            session = ((Component)form).getDfSession();
          } else {
            throw new IllegalArgumentException();
          }

          IDfVirtualDocument vds =
              (IDfVirtualDocument)VdmStore.getInstance().get(
                  session,
                  vdmRootObjectId,
                  true);

          // The architecture of the target's root node decides whether the XML rules apply.
          String vdmRootType =
              vds.getRootNode().getBasicAttributes().getCompoundArchitecture();
          boolean isXML = VdmUtil.isXMLCompoundDoc(vdmRootType);

          if (isXML) {
            // Splitting on commas restores one entry per dragged item; a null list becomes an
            // empty array.
            String[] vdmRootIds =
                (vdmRootObjectIdArgValue == null) ? new String[0] : vdmRootObjectIdArgValue.split(",");
            String[] nodeIds =
                (nodeIdArgValue == null) ? new String[0] : nodeIdArgValue.split(",");

            // Node-by-node checks run only when the root-id and node-id lists have the same
            // non-zero length; otherwise the sources are checked by object id and content format.
            if ((vdmRootIds.length == nodeIds.length)
                && (vdmRootIds.length != 0) && (nodeIds.length != 0)) {
              for (int i = 0; i < vdmRootIds.length; i++) {
                // The root id and node id at the same index identify one dragged node.
                String vdmId = vdmRootIds[i];
                IDfVirtualDocument virtualDocument =
                    VdmStore.getInstance().get(session, vdmId, true);
                IDfVirtualDocumentNode vdmNode = null;
                String nodeId = nodeIds[i];

                if (nodeId != null)
                  vdmNode =
                      virtualDocument.getNodeFromNodeId(new DfId(nodeId));
                else
                  vdmNode = virtualDocument.getRootNode();

                // An XML source node passes unless its containment type is a child link; a non-XML
                // node is refused; a node that cannot be found is skipped.
                if (vdmNode != null) {
                  String type =
                      vdmNode.getBasicAttributes().getCompoundArchitecture();

                  if (VdmUtil.isXMLCompoundDoc(type)) {
                    String linkType = VdmUtil.getContainmentType(vdmNode);

                    if ((linkType != null)
                        && (linkType.equals(DfOpConstants.CHILD_LINK))) {
                      String[] msgParams = null;
                      ErrorMessageService.getService().setNonFatalError(
                          getResourceBundle(),
                          "MSG_CHILD_LINK_ERROR",
                          (Component)form,
                          msgParams,
                          null);

                      return false; // reject the drop
                    }
                  } else {
                    ErrorMessageService.getService().setNonFatalError(
                        getResourceBundle(),
                        "MSG_ADD_NON_XML_TO_XML_COMPOUND_ERROR",
                        (Component)form,
                        null,
                        null);

                    return false; // reject the drop
                  }
                }
              }
            } else {
              // Plain object drops: each object is loaded by id and its format is tested with the
              // XML utilities.
              String[] objectIds =
                  ((String)clientSourceNodeArguments.get(ACTION_ARG_OBJECT_ID)).split(
                      ",");

              if (objectIds.length != 0) {
                String objectId = null;
                IDfSysObject srcObject = null;
                for (int i = 0; i < objectIds.length; i++) {
                  objectId = objectIds[i];

                  if (objectId != null) {
                    srcObject =
                        (IDfSysObject)session.getObject(new DfId(objectId));

                    if (srcObject != null) {
                      IDfXMLUtils doctype = DfcUtils.getClientX().getXMLUtils();
                      // The XML utilities are bound to the source object's own session before
                      // isXML is asked.
                      doctype.setSession(srcObject.getSession());

                      // check if the format is XML
                      IDfFormat doc_format = srcObject.getFormat();
                      // Objects with no format pass this check.
                      if (doc_format != null) {
                        if (!doctype.isXML(doc_format)) {
                          String[] msgParams = null;
                          ErrorMessageService.getService().setNonFatalError(
                              getResourceBundle(),
                              "MSG_ADD_NON_XML_TO_XML_COMPOUND_ERROR",
                              (Component)form,
                              msgParams,
                              null);

                          return false; // reject the drop.
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      } catch (DfException dfx) {
        throw new WrapperRuntimeException(dfx.getMessage(), dfx);
      }

      // Reached only when every source passed or validation was skipped.
      return doAddComponent(
          (Component)form,
          clientSourceNodeArguments,
          clientTargetNodeArguments,
          dropPosition);
    }

    return false;
  }

  /**
   * Above and below both insert under the target's parent, above after the previous sibling and
   * below after the target itself; over makes the target the parent. For example, dropping below
   * node N whose parent is P gives nodeId=P and insertAfterNodeId=N.
   */
  protected boolean doAddComponent(
      Component currentComponent,
      ArgumentList clientSourceNodeArguments,
      ArgumentList clientTargetNodeArguments,
      String dropPosition) {
    ArgumentList addArguments = new ArgumentList();

    if (dropPosition.equals("above")) {
      addArguments.add(
          "nodeId",
          clientTargetNodeArguments.get("parentNodeId"));
      addArguments.add(
          ACTION_ARG_OBJECT_ID,
          clientTargetNodeArguments.get("parentObjectId"));
      addArguments.add(
          "insertAfterNodeId",
          clientTargetNodeArguments.get("prevSibNodeId"));
    } else 
      if (dropPosition.equals("below")) {
        addArguments.add(
            "nodeId",
            clientTargetNodeArguments.get("parentNodeId"));
        addArguments.add(
            ACTION_ARG_OBJECT_ID,
            clientTargetNodeArguments.get("parentObjectId"));
        addArguments.add(
            "insertAfterNodeId",
            clientTargetNodeArguments.get("nodeId"));
      } else 
        if (dropPosition.equals("over")) {
          addArguments.add(
              "nodeId",
              clientTargetNodeArguments.get("nodeId"));
          addArguments.add(
              ACTION_ARG_OBJECT_ID,
              clientTargetNodeArguments.get(ACTION_ARG_OBJECT_ID));
        } else {
          // The position is shown quoted, e.g. left becomes 'left', and a blank position becomes
          // an empty string.
          String[] msgParams = new String[1];
          msgParams[0] =
              (dropPosition.trim().length() == 0) ? "" : "'" + dropPosition
                  + "'";
          ErrorMessageService.getService().setNonFatalError(getResourceBundle(),
              "MSG_UNKNOWN_DROP_POSITION",
              currentComponent,
              msgParams,
              null);
          return false;
        }

    // now fill in all of the other necessary values (some passed in on initial
    // drop
    // arguments)
    addArguments.add(
        "vdmRootObjectId",
        clientTargetNodeArguments.get("vdmRootObjectId"));
    // The source lists are passed under the new-node keys, so addcomponent receives the object,
    // root and node ids of every dragged item.
    addArguments.add(
        ACTION_ARG_NEW_NODE_OBJECT_IDS,
        clientSourceNodeArguments.get(ACTION_ARG_OBJECT_ID));
    addArguments.add(
        ACTION_ARG_NEW_VD_ROOT_NODE_IDS,
        clientSourceNodeArguments.get("vdmRootObjectId"));
    addArguments.add(
        ACTION_ARG_NEW_NODE_IDS,
        clientSourceNodeArguments.get("nodeId"));
    addArguments.add(ACTION_ARG_PRECONDITION_SHOULD_DISPLAY_ERRORS, "true");

    boolean qualified = false;
    boolean executed = false;

    // queryExecute checks whether addcomponent is available for these arguments and this context;
    // the action runs only if it is, otherwise the error names this action's label.
    qualified =
        ActionService.queryExecute(
            ACTION_ADD_COMPONENT,
            addArguments,
            currentComponent.getContext(),
            currentComponent);

    if (qualified) {
      executed =
          ActionService.execute(
              ACTION_ADD_COMPONENT,
              addArguments,
              currentComponent.getContext(),
              currentComponent,
              null);
    } else {
      String[] msgParams = new String[1];
      msgParams[0] = getLabel();
      ErrorMessageService.getService().setNonFatalError(getResourceBundle(),
          "MSG_ACTION_UNSUPPORTED_SOURCE_TARGET",
          currentComponent,
          msgParams,
          null);
    }

    // True only when the action both qualified and reported success.
    return qualified && executed;
  }
}

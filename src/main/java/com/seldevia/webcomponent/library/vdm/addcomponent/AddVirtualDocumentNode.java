package com.seldevia.webcomponent.library.vdm.addcomponent;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.navigation.vdm.ModifiedVDMNodes;

import java.util.Map;
import java.util.StringTokenizer;

/**
 * Component that adds one or more objects as children of a node in a virtual document. If the
 * current user does not already hold the selected object, it checks the object out first and adds
 * the nodes when that checkout completes.
 */
public class AddVirtualDocumentNode extends Component
  implements IActionCompleteListener
{
  public static final String NEW_COMPONENT_NODE_ID_COMPLETION_ARG = "newComponentNodeId";
  public static final String VDM_ROOT_OBJECT_ID_COMPLETION_ARG = "vdmRootObjectId";
  private static final String OBJECT_ID_ARG = "objectId";
  private static final String VDM_ROOT_OBJECT_ID_ARG = "vdmRootObjectId";
  private static final String NODE_ID_ARG = "nodeId";
  private static final String NEW_NODE_OBJECT_IDS_ARG = "newNodeObjectIds";
  private static final String NEW_VD_ROOT_NODE_IDS = "newVDRootNodeIds";
  private static final String NEW_NODE_IDS = "newNodeIds";
  private static final String INSERT_AFTER_NODE_ID_ARG = "insertAfterNodeId";
  private static final String CHECKOUT_ACTION = "checkout";
  /**
   * onRender can run more than once, so this flag limits the checkout-or-add step to the first
   * render and keeps a redisplay from checking out or adding twice.
   */
  private boolean m_checkoutProcessed = false;

  private String newComponentNodeId = null;

  // This method is the entry point into the component's execution.
  // See the Component object model documentation for more details.
  public void onRender()
  {
    super.onRender();
     
    if ( !m_checkoutProcessed)
    {
      m_checkoutProcessed = true;
      // an object that holds the node (the document itself or one of its parents) is refused
      if ( willCauseCircularLinks())
        return;
      
      try
      {
        IDfSession session = getDfSession();
        
        //The objectId of the selected node/document
        String objectId = getInitArgs().get( OBJECT_ID_ARG);

        //Get the selected object
        IDfSysObject sysobj = ( IDfSysObject)session.getObject( new DfId( objectId));
        // The architecture decides the path below. An object already checked out by this user is
        // added to directly only when it is not a compound doc. Otherwise the checkout action runs
        // and receives the architecture.
        String compoundArch = sysobj.getCompoundArchitecture();

        //Add the node directly if already checked out by the current user, otherwise check out first
        if ( sysobj.isCheckedOutBy( null) && 
            !VdmUtil.isCompoundDoc( compoundArch))
        {
          addNode();
          setComponentReturn();
        }
          
        else
        {
          //Data to carry to action
          ArgumentList preconditionArgs = new ArgumentList( getInitArgs());
          // These flags ask the checkout action for a lock only and to leave descendants alone;
          // what they do is up to that action.
          preconditionArgs.add( "isLockOnly", "true");
          preconditionArgs.add( "isIgnoreDescendents", "true");            
          preconditionArgs.add( "compoundArchitecture", compoundArch);

          boolean precondition = ActionService.queryExecute( 
                                   CHECKOUT_ACTION,
                                   preconditionArgs,
                                   getContext(),
                                   this);
          boolean successful = false;

          // If the precondition check succeeded, execute the action
          if (precondition)
          {
            // With this component as listener, the result comes back through onComplete, which
            // adds the nodes and closes the component. On this path onRender never calls addNode
            // itself.
            successful = ActionService.execute( CHECKOUT_ACTION,
                                                preconditionArgs,
                                                getContext(),
                                                this,
                                                this);
          }

          // A failed precondition means execute never ran, so the error is reported and the
          // component closed here.
          if (!precondition || !successful)
          {
            setReturnError( "MSG_CHECK_OUT_ERROR", null, null);
            WebComponentErrorService.getService().setNonFatalError( this, "MSG_CHECK_OUT_ERROR", null);
            setComponentReturn();
          }
        }
      }
      catch ( DfException e)
      {
        setReturnError( "MSG_ERROR", null, e);      
        WebComponentErrorService.getService().setNonFatalError( this, "MSG_ERROR", e);
        setComponentReturn();
      }
      
    }
  }

  /**
   * Only the checkout action is handled. Its completion always closes the component, with the
   * nodes added only when it succeeded.
   */
  public void onComplete( String actionName,
                          boolean successful,
                          Map output)
  {

    if ( actionName.equals( CHECKOUT_ACTION))
    {
      if ( successful)
      {
        addNode();
      }
      else
      {
        WebComponentErrorService.getService().setNonFatalError( this, "MSG_ERROR", null);
      }
      setComponentReturn();
    }
  }

  /**
   * Adds every id in newNodeObjectIds under the target node, but only while the selected object is
   * checked out. The target VDM is rooted at vdmRootObjectId, or at objectId when that is null.
   * The target node is the node for nodeId, or the root when nodeId is empty or not found. The
   * target node's object stays prepared for modification until the finally block releases it.
   */
  protected void addNode()
  {
    // Set just before prepareObjectForModification, so the finally block unprepares only what was
    // prepared.
    String modifiedObjectId = null;
    try {

      ArgumentList args = getInitArgs();

      //The objectId of the selected node/document
      String objectId = args.get( OBJECT_ID_ARG);

      //The objectId of the root node of the virtual document.  If null, take the objectId of
      //the selected node/document as the rootNode.
      String vdmRootObjectId = args.get( VDM_ROOT_OBJECT_ID_ARG);

      //The id of the node to add child nodes to
      String nodeId = args.get( NODE_ID_ARG);
      
      //The id of the node to add the new node after
      String insertAfterNodeId = args.get( INSERT_AFTER_NODE_ID_ARG);
      
      //The objectIds of the node's to be added
      String objectIds = args.get( NEW_NODE_OBJECT_IDS_ARG);
      
      //The vdmRootObjectId of the node's to be added
      String rootObjectIds = args.get( NEW_VD_ROOT_NODE_IDS);
      
      //The nodeIds of the nodes to be added
      String nodeIds = args.get( NEW_NODE_IDS);

      IDfSession session = getDfSession();
      IDfSysObject sysobj = ( IDfSysObject)session.getObject( new DfId( objectId));
      
      // Nothing is added to an object that is not checked out; the check-out error is returned
      // instead.
      if ( sysobj.isCheckedOut())
      {
        String docRootObjectId = null;
        // Only null falls back to objectId; an empty vdmRootObjectId is used as given.
        if (vdmRootObjectId != null)
        {
          docRootObjectId = vdmRootObjectId;
        }
        else
        {
          docRootObjectId = objectId;
        }
        IDfVirtualDocument vdm = VdmStore.getInstance().get(session, docRootObjectId, true); 

        IDfVirtualDocumentNode node = null;
        if (nodeId != null && nodeId.length() > 0)
        {
          node = vdm.getNodeFromNodeId( new DfId( nodeId));
        }
        if (node == null)
        {
          node = vdm.getRootNode();
        }
        
        IDfVirtualDocumentNode insertAfterNode = null;
        if (insertAfterNodeId != null && insertAfterNodeId.length() > 0)
        {
          insertAfterNode = vdm.getNodeFromNodeId(new DfId(insertAfterNodeId));
        }
        
        //--Mark the object as a virtual document if it is not one yet
        if ( !sysobj.isVirtualDocument())
        {
          // The virtual-document flag is set before any child is added; saveLock saves it while
          // keeping the checkout.
          sysobj.setIsVirtualDocument( true);
          sysobj.saveLock();
        }

        ModifiedVDMNodes mn =  ModifiedVDMNodes.getInstance();
        // The object prepared is the target node's own object, which can differ from objectId when
        // nodeId points below the root.
        modifiedObjectId = node.getBasicAttributes().getObjectId().getId();
        mn.prepareObjectForModification( modifiedObjectId);
        
        // The three lists pair by position: the nth object id goes with the nth root id and nth
        // node id. A missing or shorter list gives null, and that object is added whole.
        // StringTokenizer skips empty tokens, so root ids "r1,,r3" pair r3 with the second object.
        if (rootObjectIds == null)
        {
          rootObjectIds = "";
        }
        
        if (nodeIds == null)
        {
          nodeIds = "";
        }
        
        StringTokenizer rootObjectIdsEnum = new StringTokenizer(rootObjectIds, ",");
        StringTokenizer nodeIdsEnum = new StringTokenizer(nodeIds, ",");
        // newNodeObjectIds must be present: it has no empty default, and a null string makes the
        // tokenizer throw.
        StringTokenizer objectIdsEnum = new StringTokenizer(objectIds, ",");
        String objectIdToAdd = null;
        String rootObjectIdToAdd = null;
        String nodeIdToAdd = null;
        boolean nodeAdded = true;
        
        //Loop over the list of nodes to add and add them
        while (objectIdsEnum.hasMoreTokens())
        {
          objectIdToAdd = objectIdsEnum.nextToken();
          rootObjectIdToAdd = null;
          nodeIdToAdd = null;
          
          if (rootObjectIdsEnum.hasMoreTokens()) 
          {
            rootObjectIdToAdd = rootObjectIdsEnum.nextToken();
          }
          if (nodeIdsEnum.hasMoreTokens()) 
          {
            nodeIdToAdd = nodeIdsEnum.nextToken();
          }
          // The helper returns true or throws, so a DfException ends the loop after the earlier
          // objects were already added to vdm.
          nodeAdded = nodeAdded && addNode(objectIdToAdd, rootObjectIdToAdd, nodeIdToAdd, session, vdm, node, modifiedObjectId, insertAfterNode);
        }
        
        //Pass back the ids of the newly added nodes
        setReturnValue(NEW_COMPONENT_NODE_ID_COMPLETION_ARG, newComponentNodeId);

        //Pass back the objectId of the vdmRootNode
        setReturnValue(VDM_ROOT_OBJECT_ID_COMPLETION_ARG, docRootObjectId);
        
        if (nodeAdded)
        {
          MessageService.addMessage( this, "MSG_ADD_SUCCESS");
        }
        
      }
      else
      {
        setReturnError( "MSG_CHECK_OUT_ERROR", null, null);
        WebComponentErrorService.getService().setNonFatalError( this, "MSG_CHECK_OUT_ERROR", null);
      }
    } 
    catch ( DfException e) 
    {
      setReturnError( "MSG_ERROR", null, e);         
      WebComponentErrorService.getService().setNonFatalError( this, "MSG_ERROR", e);
    }
    finally
    {
        ModifiedVDMNodes mn =  ModifiedVDMNodes.getInstance();
        if (modifiedObjectId != null) 
        {
            mn.unprepareObjectForModification( modifiedObjectId);
        }
    }
  }
  
  
  /**
   * Adds one object, or one node of another virtual document, under the given node.
   */
  private boolean addNode(final String objectId, 
                          final String rootObjectId,
                          final String nodeId, 
                          final IDfSession session, 
                          final IDfVirtualDocument vdm, 
                          final IDfVirtualDocumentNode node, 
                          final String modifiedObjectId,
                          final IDfVirtualDocumentNode insertAfterNode) throws DfException
  {
    // A node from another VDM is used only when rootObjectId is given and that VDM is found. It is
    // then inserted with addNodeToNode. If no such node is resolved, the object itself is added as
    // a new node.
    IDfVirtualDocument newVdm = null;
    IDfVirtualDocumentNode newNode = null;
    IDfVirtualDocumentNode newVdmRootNode = null;
    IDfVirtualDocumentNode addedNode = null;
    
    if (rootObjectId != null)
    {
      newVdm = VdmStore.getInstance().get(session, rootObjectId, false);
      if (newVdm != null) 
      {
        if (nodeId == null)
        {
          newVdmRootNode = newVdm.getRootNode();
        }
        else 
        {
          newVdmRootNode = newVdm.getNodeFromNodeId(new DfId(nodeId));
        }
      }
    }
      
    IDfSysObject docToAdd = (IDfSysObject)session.getObject( new DfId( objectId));
      
    //--If a node is being added, add the individual node
    if (newVdmRootNode != null)
    {
      addedNode = newVdmRootNode;
    }
    //--If an object is being added, add the root node of the newly added vdm
    else
    {
      IDfVirtualDocument targetDocVdm = docToAdd.asVirtualDocument("", false);
      addedNode = targetDocVdm.getRootNode();
    }

    if (newVdmRootNode != null)
    {
      //--Insert the node
      newNode = vdm.addNodeToNode(node, insertAfterNode, newVdmRootNode);
    }
    else
    {
      // Added by chronicle id, so the node refers to the object's version tree rather than to the
      // exact version in objectId.
      newNode = vdm.addNode(node, insertAfterNode, docToAdd.getChronicleId(), null, false, false);
    }
    
    String newNodeId = newNode.getId().getId();
    if (newComponentNodeId == null)
    {
      newComponentNodeId = newNodeId;
    }
    else
    {
      // Example: after new nodes n1 and n2, newComponentNodeId is "n1,n2".
      newComponentNodeId += ( "," + newNodeId);
    }


    //--Keep track of the node that was modified
    ModifiedVDMNodes mn =  ModifiedVDMNodes.getInstance();
    ArgumentList state = getInitArgs();
    // The same prepared object id and caller root and node args are recorded on every call, once
    // per added object.
    mn.addModifiedNode(modifiedObjectId,
                        state.get(VDM_ROOT_OBJECT_ID_ARG),
                        state.get(NODE_ID_ARG));

    setClientEvent( "ChangeMade", null);
    return true;
  }  
  
  /**
   * Validate that we are not going to make a circular link by adding vdm nodes
   */
  private boolean willCauseCircularLinks()
  {
    
    try {
      ArgumentList args = getInitArgs();
      //The objectId of the selected node/document
      String objectId = args.get( OBJECT_ID_ARG);
      //The objectId of the root node of the virtual document.  If null, take the objectId of
      //the selected node/document as the rootNode.
      String vdmRootObjectId = args.get( VDM_ROOT_OBJECT_ID_ARG);
      //The id of the node to add child nodes to
      String nodeId = args.get( NODE_ID_ARG);
      //The objectIds of the node's to be added
      String objectIds = args.get( NEW_NODE_OBJECT_IDS_ARG);

      IDfSession session = getDfSession();
      String docRootObjectId = vdmRootObjectId;
      if (docRootObjectId == null)
      {
        docRootObjectId = objectId;
      }
      IDfVirtualDocument vdm = VdmStore.getInstance().get( session, docRootObjectId, true);
       
      IDfVirtualDocumentNode node = null;
      if ( nodeId != null && nodeId.length() > 0)
      {
        node = vdm.getNodeFromNodeId( new DfId( nodeId));
      }
      if ( node == null)
      {
        node = vdm.getRootNode();
      }

      //--For each object id, validate that it does not make circular links
      StringTokenizer objectIdsEnum = new StringTokenizer(objectIds, ",");
      String objectIdToAdd = null;
      IDfSysObject docToAdd = null;
      while (objectIdsEnum.hasMoreTokens()) 
      {
        objectIdToAdd = objectIdsEnum.nextToken();
        docToAdd = (IDfSysObject)session.getObject( new DfId( objectIdToAdd));
        if (VdmUtil.doesObjectCauseCircularLink(node, docToAdd.asVirtualDocument("", false).getRootNode())) 
        {
          final String objectName = docToAdd.getObjectName();
          Object[] args2 = {objectName};
          setReturnError( "MSG_CIRCULAR_LINK_ERROR", args2, null);         
          WebComponentErrorService.getService().setNonFatalError( this, "MSG_CIRCULAR_LINK_ERROR", args2, null);
          setComponentReturn();
          return true;
        }
      }
      return false;
    } 
    catch ( DfException e) 
    {
      setReturnError( "MSG_ERROR", null, e);         
      WebComponentErrorService.getService().setNonFatalError( this, "MSG_ERROR", e);
      return false;
    }
  }
}

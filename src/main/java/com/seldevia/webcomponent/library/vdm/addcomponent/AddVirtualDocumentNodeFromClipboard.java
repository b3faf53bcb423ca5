/*
 * Adds the clipboard's items to a virtual document while the component initialises. The document
 * is the one named by vdmRootObjectId, falling back to objectId, and the target node is nodeId,
 * falling back to the root. initializeInsertAfterNodeId runs first and finds the target node's
 * last child, so the new items are placed after every existing child. The clipboard ids are then
 * joined in reverse order into the same argument names that AddVirtualDocumentNode reads, and the
 * "addcomponent" action is queried and run. The component returns at once on an error or an empty
 * clipboard; after a successful run the return is left to onComplete.
 */
package com.seldevia.webcomponent.library.vdm.addcomponent;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.clipboard.IClipboard;
import com.seldevia.web.formext.clipboard.IClipboard2;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.VdmStore;

import java.util.Map;

public class AddVirtualDocumentNodeFromClipboard
  extends Component
  implements IActionCompleteListener
{
  /**
   * Copied from the init arguments so that initializeInsertAfterNodeId can read them without the
   * ArgumentList.
   */
  protected String m_objectIdArg = null;
  protected String m_vdmRootObjectIdArg = null;
  protected String m_nodeIdArg = null;
  /**
   * Stays null when the target node has no children; the insertAfterNodeId argument is then left
   * out.
   */
  protected String m_insertAfterNodeId = null;

  /**
   * Used only to presize the buffer, one id plus one comma per item: 3 ids give an initial
   * capacity of 51 characters, and the buffer still grows if the ids are longer.
   */
  private static final int OBJECT_ID_LENGTH = 16;
  private static final String ADD_COMPONENT_ACTION = "addcomponent";

  /**
   * The fields must be set before initializeInsertAfterNodeId runs, since it reads them to locate
   * the document and node.
   */
  public void onInit( ArgumentList args)
  {
    super.onInit( args);
    
    m_objectIdArg = args.get( "objectId");
    m_vdmRootObjectIdArg = args.get( "vdmRootObjectId");
    m_nodeIdArg = args.get( "nodeId");
    
    // Find the last child of the selected node to insert after
    if ( initializeInsertAfterNodeId())
    {
      IClipboard clipboard = getClipboard();
      if ( clipboard.hasItems())
      {
        //Get all the objectIds from the clipboard
        String[] ids = clipboard.getItemIds();

        ArgumentList actionArgs = new ArgumentList();          
        actionArgs.add( "objectId" , m_objectIdArg);  
        actionArgs.add( "vdmRootObjectId" , m_vdmRootObjectIdArg);  
        actionArgs.add( "nodeId" , m_nodeIdArg);

        //Format the objectIds as a comma delim String, in reverse clipboard order
        String newNodeObjectIds = "";
        // Ids are walked from the last index down to 0: clipboard ids {A, B, C} give itemCount 2
        // and the string "C,B,A".
        StringBuffer tempString = new StringBuffer( ids.length * (OBJECT_ID_LENGTH + 1));
        int itemCount = ids.length-1;
        for (int i = itemCount; i > -1; i--)
        {
          //Do not add a comma on the first iteration
          if (i != itemCount)
          {
            tempString.append("," );
          }
          tempString.append(ids[i] );
        }
        newNodeObjectIds = tempString.toString();
        actionArgs.add( "newNodeObjectIds" , newNodeObjectIds);

        // Left out when the target node has no children, so the insertAfterNodeId argument is
        // absent rather than empty.
        if (m_insertAfterNodeId != null)
        {
          actionArgs.add("insertAfterNodeId", m_insertAfterNodeId);
        }
        
        //Ask the addcomponent action to report precondition errors for display
        actionArgs.add("preconditionShouldDisplayErrors", "true");
        
        // execute runs only when this precondition passes, and both calls get the same arguments.
        boolean precondition = ActionService.queryExecute( ADD_COMPONENT_ACTION,
                                                           actionArgs,
                                                           getContext(),
                                                           this);
        
        boolean success = false;

        if ( precondition)
        {
          success = ActionService.execute( ADD_COMPONENT_ACTION,
                                           actionArgs,
                                           getContext(),
                                           this,
                                           this);
        }
        // Mark the clipboard operation as complete
        if ( precondition && success)
        {
          // The clipboard is marked complete only after both calls succeed, and only if it
          // implements IClipboard2.
          if ( clipboard instanceof IClipboard2)
          {
            ( ( IClipboard2)clipboard).setOperationComplete( true);
          }
        }
        else
        {
          // A failed precondition or execution closes the component here, since no successful run
          // is left to report back through onComplete.
          setComponentReturn();
        }
      }
      else
      {
        // An empty clipboard closes the component without querying or running the action.
        setComponentReturn();
      }
    }
  }

  /**
   * Closes the component for any action name and any outcome.
   */
  public void onComplete( String actionName, boolean successful, Map output)
  {
    setComponentReturn();
  }
  
  /**
   * Initialize the insertAfterNodeId
   * 
   * @return true if successful, false otherwise
   */
  protected boolean initializeInsertAfterNodeId()
  {
    // Becomes true whenever no DfException occurs, even if no node is found and no insert-after id
    // is set.
    boolean retVal = false;
    
    try
    {
      IDfSession session = getDfSession();
      IDfVirtualDocument vdm = null;
      IDfVirtualDocumentNode node = null;
      IDfVirtualDocumentNode insertAfterNode = null;
      String rootObjectId = null;
      // An empty vdmRootObjectId is treated like a missing one, so objectId names the document.
      if (m_vdmRootObjectIdArg != null && m_vdmRootObjectIdArg.length() > 0)
      {
        rootObjectId =  m_vdmRootObjectIdArg;
      }
      else
      {
        rootObjectId =  m_objectIdArg;
      }
      
      vdm = VdmStore.getInstance().get(session, rootObjectId, true); 
  
      //get the node to add children to
      if (m_nodeIdArg != null && m_nodeIdArg.length() > 0)
      {
        node = vdm.getNodeFromNodeId( new DfId( m_nodeIdArg));
      }
      // Falls back to the root when nodeId is absent or matches no node in the document.
      if (node == null)
      {
        node = vdm.getRootNode();
      }
      if (node != null)
      {
        //get the last child of that node
        final int numChildren = node.getChildCount();
        // The last child sits at index numChildren - 1: a node with 4 children gives index 3.
        if (numChildren > 0)
        {
          //get the nodeId of the last child as a String
          insertAfterNode = node.getChild(numChildren -1);
          m_insertAfterNodeId = insertAfterNode.getId().getId();
        }
      }
      retVal = true;
    } 
    catch ( DfException e) 
    {
      // The component is already returned here, and the false result makes onInit skip the
      // clipboard.
      setReturnError( "MSG_ERROR", null, e);         
      setComponentReturn();
    }
   return retVal;
  }
}

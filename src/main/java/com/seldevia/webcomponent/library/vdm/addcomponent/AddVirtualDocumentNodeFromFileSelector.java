/*
 * Adds objects picked in a multi-select locator to a virtual document. onInit opens the nested
 * "addchildsysobjectlocatorcontainer" with this class as return listener, and onReturn receives
 * the selection. That method finds the target node (nodeId or the root of the vdmRootObjectId or
 * objectId document) and its last child as the insert-after point. It then joins the selected
 * r_object_id values from last row to first and queries and runs the "addcomponent" action. The
 * component closes when nothing is selected, when the action fails, or later in onComplete.
 */
package com.seldevia.webcomponent.library.vdm.addcomponent;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.Map;

public class AddVirtualDocumentNodeFromFileSelector extends Component 
  implements IReturnListener, IActionCompleteListener 
{
  private static final String ADD_COMPONENT_ACTION = "addcomponent";
  // This method is the entry point into the component's execution.
  // See the Component object model documentation for more details.
  public void onInit( ArgumentList args)
  {
    super.onInit( args);
    
    ArgumentList nestedArgs = new ArgumentList();
    
    nestedArgs.add( "multiselect", "true");

    // Passing this as the listener is what routes the locator's result into onReturn.
    setComponentNested( "addchildsysobjectlocatorcontainer", nestedArgs, getContext(), this);     
  }
  
  public void onReturn( Form form, Map returnValues)
  {
    // A null returnValues map is ignored: no lookup, no action and no setComponentReturn.
    if ( returnValues != null)
    {
      ArgumentList args = getInitArgs();
      String objectId = args.get( "objectId");
      String vdmRootObjectId = args.get( "vdmRootObjectId");
      String nodeId = args.get( "nodeId");
      
      try
      {
        IDfSession session = getDfSession();
        IDfVirtualDocument vdm = null;
        IDfVirtualDocumentNode node = null;
        IDfVirtualDocumentNode insertAfterNode = null;
        String insertAfterNodeId = null;
        
        String rootObjectId = null;
        // An empty vdmRootObjectId counts as missing here, yet its raw value is still passed on in
        // the action arguments.
        if (vdmRootObjectId != null && vdmRootObjectId.length() > 0)
        {
          rootObjectId =  vdmRootObjectId;
        }
        else
        {
          rootObjectId =  objectId;
        }
        vdm = VdmStore.getInstance().get(session, rootObjectId, true); 

        //get the node to add children to
        if (nodeId != null && nodeId.length() > 0)
        {
          node = vdm.getNodeFromNodeId( new DfId( nodeId));
        }
        // Falls back to the root when nodeId is absent or matches no node.
        if (node == null)
        {
          node = vdm.getRootNode();
        }
        if (node != null)
        {
          //get the last child of that node
          final int numChildren = node.getChildCount();
          // Index numChildren - 1 is the last child: 3 children give index 2, so new nodes follow
          // every existing child.
          if (numChildren > 0)
          {
            //get the nodeId of the last child as a String
            insertAfterNode = node.getChild(numChildren -1);
            insertAfterNodeId = insertAfterNode.getId().getId();
          }
        }
        
        LocatorItemResultSet lrs = ( LocatorItemResultSet)returnValues.get( "_locator_sel");
        // There was at least one item selected
        if ( lrs != null && lrs.last())
        {
          // lrs.last() both checks that the selection has at least one row and leaves the cursor
          // on it, ready for the backward walk.
          ArgumentList actionArgs = new ArgumentList();          
          actionArgs.add( "objectId", objectId);    
          actionArgs.add( "vdmRootObjectId" , vdmRootObjectId);  
          actionArgs.add( "nodeId" , nodeId);  

          // Collect the selected ids from last to first
          StringBuffer tempString = new StringBuffer();
          // Because the cursor starts on the last row, rows X, Y, Z are read as Z, Y, X and give
          // "Z,Y,X"; the flag keeps a comma off the front.
          boolean isFirstItem = true;
          do
          {
            if (isFirstItem)
            {
              isFirstItem = false;
            }
            else
            {
              tempString.append( "," );
            }
            tempString.append(lrs.getObject( "r_object_id" ).toString());
          }
          while ( lrs.previous());
          String newNodeObjectIds = tempString.toString();
          actionArgs.add( "newNodeObjectIds" , newNodeObjectIds);
          // Omitted when the target node has no children.
          if (insertAfterNodeId != null)
          {
            actionArgs.add("insertAfterNodeId", insertAfterNodeId);
          }
        
          //Ask the addcomponent action to report precondition errors for display
          actionArgs.add("preconditionShouldDisplayErrors", "true");
            
          boolean preconditionSuccessful = ActionService.queryExecute( ADD_COMPONENT_ACTION,
                                                           actionArgs,
                                                           getContext(),
                                                           this);
          boolean successful = false;
  
          // If the precondition check succeeded, execute the action
          if ( preconditionSuccessful)
          {
            successful = ActionService.execute( ADD_COMPONENT_ACTION,
                                           actionArgs,
                                           getContext(),
                                           this,
                                           this);
          }

          // A failed precondition or execution closes the component at once.
          if ( !preconditionSuccessful || !successful)
          {
            setComponentReturn();
          }
        }
        else 
        {
          // A null result set or one with no rows closes the component without running the action.
          setComponentReturn();
        }
      }
      catch ( DfException e)
      {
        // Only the return error is set here.
        setReturnError( "MSG_ERROR", null, e);
      }
    }
  }
  
  /**
   * Called for any action name and outcome; it always closes the component.
   */
  public void onComplete( String actionName,
                          boolean successful,
                          Map output)
  {
    //Close the component
    setComponentReturn();
  }

}

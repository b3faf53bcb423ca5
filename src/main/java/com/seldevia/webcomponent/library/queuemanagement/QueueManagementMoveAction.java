/*
 * Action that checks and then runs a move-paste of queue management items. queryExecute allows it
 * only for a queue management clipboard that has items, at least one of which belongs to the
 * current docbase (any item counts when no docbase is set). It also refuses a drop with no
 * destination unless every item id has type part 11. execute then passes all item ids and the
 * paste handler to the clipboard's pasteAsMove.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.clipboard.IClipboard;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Map;

/**
 * QueueManagementMove action.
 *
 */
public class QueueManagementMoveAction implements IActionPrecondition, IActionExecution
{
  public String[] getRequiredParams()
  {
    return null;
  }

  public boolean queryExecute(String actionName, IConfigElement config, ArgumentList params, Context context, Component component)
  {
    boolean succeeded = false;

    final IClipboard clipboard = component.getClipboard();
    final String currentDocbase = component.getCurrentDocbase();
    if ((clipboard instanceof IQueueManagementClipboard) && clipboard.hasItems() && QueueManagementClipboard.canCut(clipboard, currentDocbase))
    {
    	succeeded = true;
    	
      // If dropping it in the root folder, make sure that just categories
      // are in the clipboard. In the case of work queues or other objects,
      // these operations would have no meaning outside the category(ies).
      //
      String destId = component.getClipboardPasteHandler().getDestinationId();
      
      String[] itemIds = clipboard.getItemIds();
   	  for (int i = 0; i < itemIds.length; i++)
   	  {
   	    String curItemId = itemIds[i];
   	  	// Example: with a null or empty destId, one item whose type part is not 11 sets succeeded
   	  	// to false and ends the scan. Any non-empty destId lets every item through.
   	  	if (new DfId(curItemId).getTypePart() != 11 
   	      && (destId == null || destId.length() == 0))
   	    {
   	      succeeded = false;
   	      break;
   	    }
   	  }
    }

    return succeeded;
  }

  public boolean execute(String actionName, IConfigElement config, ArgumentList params, Context context, Component component, Map extraParams)
  {
    boolean succeeded = false;

    // The cast relies on the clipboard type checked in queryExecute; any other clipboard type
    // throws ClassCastException here.
    IQueueManagementClipboard clipboard = (IQueueManagementClipboard)component.getClipboard();

    if (component.getClipboardPasteHandler() != null)
    {
      if (clipboard.hasItems())
      {
        clipboard.pasteAsMove(clipboard.getItemIds(), component.getClipboardPasteHandler());
        // True once pasteAsMove returns; the outcome of each single move is not reported here.
        succeeded = true;
      }
    }
    else
    {
      throw new IllegalArgumentException("Component must implement IClipboardPasteHandler!");
    }

    return succeeded;
  }
}

package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ModalPopupService;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.dragdrop.IModalDropTargetAction;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.action.ActionService;

/**
 * Wraps existing abstract actions with a modal action capability.
 * Example usage in getActionData method: 
 * 
 * 	public ActionInvocationData getActionInvocationData(Form sourceForm, IDragDropDataProvider dataProvider, String sourceIds)
 *	{
 * 		...
 * 		ActionInvocationData invocationData = new ActionInvocationData();
 * 		
 * 		String actionName = "delete";
 * 		ArgumentList args = new ArgumentList();
 *		
 *		// Set the arguments based on objectId in sourceId data
 *		...
 *		
 *		invocationData.setModal ( isModalAction(actionName, args) );
 *		invocationData.setPopupWindowSize ( getModalPopupWindowSize(actionName, args) );
 *		invocationData.setRefreshParentWindow ( getRefreshParentWindow(actionName, args) );
 *		
 *		return invocationData;
 *	}
 */
public abstract class AbstractModalTargetAction extends AbstractTargetAction implements IModalDropTargetAction
{
    /**
     * @return Action Id.
     */
    abstract protected String    getActionId() ;
    
    /**
     * @param      sourceForm		Source form.
     * @param      dataProvider		Data Provider.
     * @param      targetId		Target drag drop object Id.
     * @return     ArgumentList 	Includes parameters needed for the selected action.
     */
    abstract protected ArgumentList getActionArguments ( Form sourceForm, IDragDropDataProvider dataProvider, String targetId ) ;
    
    /**
     * Returns the information regarding the modal action execution.
     * @return ActionInvocationData
     */
    public ActionInvocationData getActionInvocationData(Form sourceForm, IDragDropDataProvider dataProvider, String targetId)
    {
        // The action id and arguments are resolved once and used for all three settings.
        ActionInvocationData invocationData = new ActionInvocationData();
        String  actionId        = getActionId ();
        ArgumentList args       = getActionArguments ( sourceForm, dataProvider, targetId );
        invocationData.setModal                 ( isModalAction             ( actionId, args ) ) ;
        invocationData.setPopupWindowSize       ( getModalPopupWindowSize   ( actionId, args ) ) ;
        invocationData.setRefreshParentWindow   ( getRefreshParentWindow    ( actionId, args ) ) ;
 
        return invocationData ;
    }
    
    /**
     * Returns true if action should be executed in a modal manner.
     * Modal manner means that the action is executed in a popup window; in the parent window,
     * DHTML layer is used to unable the div within the window, while the popup window is being
     * in use.  
     * @return boolean
     */ 
    protected boolean isModalAction(String actionId, ArgumentList args)
    {
        // Popups must be allowed globally before a definition can make the action modal. With no
        // definition the action is not modal.
        if ( ModalPopupService.isModalPopupAllowed ( ) )
        {
            ActionService.ActionDef actionDef = ActionService.getActionDef(actionId,args,null);
            if ( actionDef != null )
                return actionDef.getUseModalPopup ( ) ;
        }
        return false;
    }
    
    /**
     * Used to determine the popup window size. Applicable for modal popups.
     * @return       String        the action's window size, or "medium" if the action
     *                             has no definition.
     */
    protected String getModalPopupWindowSize(String actionId, ArgumentList args)
    {
        // Each call looks up the action definition again and falls back to "medium" when there is
        // none.
        ActionService.ActionDef actionDef = ActionService.getActionDef(actionId,args,null);
        if ( actionDef != null )
        {
            return actionDef.getModalPopupWindowSize ( ) ;
        }
        return "medium";
    }
    
    /**
     * Used to determine if the parent window will be refreshed after the popup is closed.
     * Applicable for modal popups.
     * @return              String	the action's refresh setting, or "always" if the action
     *                              has no definition.
     */
    protected String getRefreshParentWindow(String actionId, ArgumentList args)
    {
        // Falls back to "always" when the action has no definition, so by default the parent is
        // refreshed.
        ActionService.ActionDef actionDef = ActionService.getActionDef(actionId,args,null);
        if (actionDef != null)
        {
            return actionDef.getRefreshParentWindow ( ) ;
        }
        return "always";
    }
}

package com.seldevia.webcomponent.library.messages;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.formext.component.Component;

/**
 * <p>
 * The Messages component uses the MessageService
 * functionality to display messages to the user from the InfoMessageService in
 * the Form Extensions (FE). Here the operator is informed
 * of various errors, warnings and messages which occurred
 * during the execution of the web page.</p>
 * <p>
 * The component itself is very simple as it actually has only a single
 * Datagrid to be displayed. The messages themselves are collected by the
 * InfoMessageService in the FE and stored in this component's middle layer.
 * The Datagrid is backed by a ResultSet obtained from the MessageService class.</p>
 **/
public class Messages extends Component
{

    //--------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------
    public static final String CONTROL_GRID = "msgGrid";
    
    //---------------------------------------------------------------
    // Methods
    //---------------------------------------------------------------
    
    /**
     * Override initialize of component and set the result set for the
     * Datagrid.
     */
    public void onInit( ArgumentList args )
    {
    	// Call superclass onInit
        super.onInit(args);
        // Get the Datagrid for the message display
		Datagrid msgGrid = (Datagrid)getControl(Messages.CONTROL_GRID, Datagrid.class);
		// Get the ResultSet for the Datagrid
		MessageResultSet resultSet = MessageService.getResultSet();
        // Set the ResultSet on the Datagrid's data provider
		msgGrid.getDataProvider().setScrollableResultSet((ScrollableResultSet)resultSet);
    }

	/**
	 * Overrides superclass's canCommitChanges().
	 * @return false this component contains no changes to commit
	 */
    public boolean canCommitChanges()
    {
		// This component only displays messages through a read-only grid, so there is never
		// anything to commit.
		return false;
	}
	
	/**
	 * Overrides superclass's canCancelChanges().
	 * @return false this component contains no changes to cancel
	 */
    public boolean canCancelChanges()
	{
		// For the same reason there is never anything to cancel; both checks always return false
		// whatever the grid's state.
		return false;
	}
	
    
}

package com.seldevia.webcomponent.library.modalerrordialog;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.messages.MessageResultSet;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.ArrayList;

/**
 * <p>
 * The ModalErrorDialog component presents the user with up to three errors
 * (with additional detail) and an OK button.  Additional errors are presented in a collapsible
 * Datagrid with a "Show All" / "Hide Additional" link to show and hide the datagrid.</p>
 * <p>
 * The component understands an optional argument in its
 * ArgumentList, "forceModal": if this is true (String)
 * then the OK button is only active when the component has been displayed modally.</p>
 * <p>
 * This is a useful in use-cases where we have a set of unacceptable
 * errors and we need to let the user know _why_ these errors have occurred.</p>
 * @see MessageService#acknowledgeLastMessage
 * @see MessageService#getLastMessageAcknowledged
 * @see MessageService.Message#getMessageAcknowledged
 * @see MessageService.Message#acknowledgeMessage
 **/
public class ModalErrorDialog extends Component
{

    //--------------------------------------------------------------------------
    // Attributes
    //--------------------------------------------------------------------------
    private ArrayList m_errorMessages = null;

    //--------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------
	
    public static final String CONTROL_FIRST_ERROR_MESSAGE = "firstErrorMessage";
    public static final String CONTROL_FIRST_ERROR_DETAIL = "firstErrorDetail";
    public static final String CONTROL_SECOND_ERROR_PANEL = "secondErrorPanel";
    public static final String CONTROL_SECOND_ERROR_MESSAGE = "secondErrorMessage";
    public static final String CONTROL_SECOND_ERROR_DETAIL = "secondErrorDetail";
    public static final String CONTROL_THIRD_ERROR_PANEL = "thirdErrorPanel";
    public static final String CONTROL_THIRD_ERROR_MESSAGE = "thirdErrorMessage";
    public static final String CONTROL_THIRD_ERROR_DETAIL = "thirdErrorDetail";
    public static final String CONTROL_MORE_ERRORS_PANEL = "moreErrorsPanel";
    public static final String CONTROL_SHOW_OR_HIDE_LINK = "showOrHideLink";
    public static final String CONTROL_SHOW_OR_HIDE_PANEL = "showOrHidePanel";
    public static final String CONTROL_MORE_ERRORS_DATAGRID = "moreErrorsDataGrid";
    public static final String CONTROL_OK_BUTTON = "errorDialogOkButton";
    public static final String CONTROL_FORCE_MODAL_PANEL = "forceModalJs";

    
    //---------------------------------------------------------------
    // Methods
    //---------------------------------------------------------------
    
    /**
     * Override init of component and set the control states, errors, short details
     * and detailed information (for those errors that have a string in the
     * detail attribute of the message - see MessageService.Message).
     */
    public void onInit( ArgumentList args )
    {
        // Call superclass onInit
        super.onInit(args);
		// Check whether or not the OK button should be
		// "Modal" disabled.
		setupForcedModality( args );
		// Setup all the error messages that are being presented to the
		// user - the first three errors are displayed
		// in panels and the rest go into an expandable Datagrid.
		setupErrorControls();
	}
    
	/**
	 * The method that is executed when the OK button is clicked.
	 * All displayed errors are acknowledged and the component returns.
     */
    public void onOk( Button btnOk, ArgumentList args )
    {

		// This dialog just displays error information, the user
		// simply has to dismiss the dialog by clicking on the OK button ...
        
        // The user has pressed the OK button to acknowledge that the
        // errors have been seen.  We need to note the message as being
        // acknowledged in the MessageService.Messages we've been using.
        
        // First we need to get all the messages we've been displaying
		ArrayList arrMessages = getErrorMessages();
		// This is the list cached when the dialog was built, so OK acknowledges exactly the errors
		// that were shown, even if new ones arrived since. These are the session's own Message
		// objects, so acknowledged errors drop out the next time the dialog is built.
		int iNoOfMessages = arrMessages.size();
		// Now acknowledge that we've seen them
		for( int iMsg = 0; iMsg < iNoOfMessages; ++iMsg )
		{
			(((MessageService.Message)arrMessages.get(iMsg))).acknowledgeMessage();
		}
		
		// ... by doing this ... 
        this.setComponentReturn();
        // ... Indeed we return no useful information here - this is
        // a "display only" component.
    }

	/**
	 * The method that is executed when the "Show All" / "Hide Additional"
	 * link is clicked.  Toggles the link label and the visibility of the
	 * panel containing the additional errors.
     */
    public void onClickShowOrHideLink( Link linkShowOrHide, ArgumentList args )
    {
		// The link's current label holds the toggle state. If it reads "Show All" the panel is
		// hidden now and is about to be shown; any other label hides it.
		boolean bShowPanel = false;
		// We need to see whether we need to expand or collapse
		// the panel containing the Datagrid.
		
		// Get the translatable strings for "Show All" and "Hide Additional".
		String strShowAll = getString( "MSG_SHOW_ALL" );
		String strHideAdditional= getString( "MSG_HIDE_ADDITONAL" );
		// Attempt to find this in the label associated with this link
		if( linkShowOrHide.getLabel().equals(strShowAll) )
		{
			bShowPanel = true;
			linkShowOrHide.setLabel(strHideAdditional);
		}
		else
		{
			bShowPanel = false;
			linkShowOrHide.setLabel(strShowAll);
		}
		
		// Get panel and set visibility
		Panel pnlShowHide = (Panel)getControl(
			ModalErrorDialog.CONTROL_SHOW_OR_HIDE_PANEL, Panel.class );
		if( null != pnlShowHide )
		{
			pnlShowHide.setVisible(bShowPanel);
		}
		
    }
     
	/**
	 * The method that is invoked to setup this component before
	 * rendering it.
	 * @param args the ArgumentList that was passed to this component
	 */
	protected void setupForcedModality( ArgumentList args )
	{
		// Boolean.valueOf accepts only "true", ignoring case. A missing forceModal argument or any
		// other value leaves the script panel hidden and the OK button running on the server.
		boolean bForceModal = false;
		
		// Get the Panel which contains the javascript for managing the OK button
		Panel pnlForceModal = (Panel)getControl(CONTROL_FORCE_MODAL_PANEL, Panel.class);
	
		// Get OK button ...
 		Button btnOk = (Button)getControl(CONTROL_OK_BUTTON, Button.class);

		// Read ForceModal for setVisible and setRunAtClient
		bForceModal = Boolean.valueOf(args.get("forceModal")).booleanValue();
		// Set visibility of panel accordingly (false means no modal popup)
		pnlForceModal.setVisible(bForceModal);
		btnOk.setRunAtClient(bForceModal);
	}
	
	/**
	 * This method
	 * 1) first creates an array containing all the error messages by
	 * obtaining all messages from MessageService and then removing all
	 * messages that are warnings or have already been acknowledged;
	 * 2) next the first error is presented in a Panel or block;
	 * 3) next the optional second is presented in another Panel;
	 * 4) next the optional third error is also presented in another Panel;
	 * 5) finally, if additional errors are also available they are
	 * presented in the "more errors" Datagrid
	 */
	protected void setupErrorControls()
	{
		// Get all the messages, just errors
		ArrayList arrMessages = getErrorMessages();
		// Only high-priority, unacknowledged messages are counted here, newest first.
		int iNoOfMessages = arrMessages.size();
			
		// If there are no messages then should never have appeared!!
		if( iNoOfMessages == 0 )
		{
			// With no errors the method returns before the panels are hidden, so every control
			// keeps the state the page gives it.
			return;
		}
		
		// Get the first error message
		MessageService.Message firstError = (((MessageService.Message)arrMessages.get(0)));
				
		// Set the first error text and
		// details, even if we've got a blank.
		Label labelFirstErrorMessage = (Label)
			getControl(CONTROL_FIRST_ERROR_MESSAGE, Label.class);
		labelFirstErrorMessage.setLabel(firstError.getMessage());
		Label labelFirstErrorDetail = (Label)
			getControl(CONTROL_FIRST_ERROR_DETAIL, Label.class);
		// Unlike the grid's result set, a null detail is passed to the label as is, with no
		// empty-string substitution.
		labelFirstErrorDetail.setLabel(firstError.getDetail());
		
		// Get all the panels
		Panel pnlSecondError = (Panel)
			getControl(CONTROL_SECOND_ERROR_PANEL, Panel.class);
		Panel pnlThirdError = (Panel)
			getControl(CONTROL_THIRD_ERROR_PANEL, Panel.class);
		Panel pnlMoreErrors = (Panel)
			getControl(CONTROL_MORE_ERRORS_PANEL, Panel.class);
		Panel pnlShowOrHide = (Panel)
			getControl(CONTROL_SHOW_OR_HIDE_PANEL, Panel.class);
		// Set them all to invisible
		pnlSecondError.setVisible(false);
		pnlThirdError.setVisible(false);
		pnlMoreErrors.setVisible(false);
		pnlShowOrHide.setVisible(false);
		
		// Example: two errors show the first and second panels. Five errors show all three panels
		// plus the more-errors panel, with errors four and five in the grid.
		if( iNoOfMessages == 1 )
		{
			return;
		}
		
		// Make the second panel visible
		pnlSecondError.setVisible(true);

		// Get the second error message
		MessageService.Message secondError = (((MessageService.Message)arrMessages.get(1)));
						
		// Set the second error
		Label labelSecondErrorMessage = (Label)
			getControl(CONTROL_SECOND_ERROR_MESSAGE, Label.class);
		labelSecondErrorMessage.setLabel(secondError.getMessage());
		Label labelSecondErrorDetail = (Label)
			getControl(CONTROL_SECOND_ERROR_DETAIL, Label.class);
		labelSecondErrorDetail.setLabel(secondError.getDetail());

		if( iNoOfMessages == 2 )
		{
			return;
		}
		
		// Make the third panel visible
		pnlThirdError.setVisible(true);
		
		// Get the third error message
		MessageService.Message thirdError = (((MessageService.Message)arrMessages.get(2)));
		
		// Set the third error
		Label labelThirdErrorMessage = (Label)
			getControl(CONTROL_THIRD_ERROR_MESSAGE, Label.class);
		labelThirdErrorMessage.setLabel(thirdError.getMessage());
		Label labelThirdErrorDetail = (Label)
			getControl(CONTROL_THIRD_ERROR_DETAIL, Label.class);
		labelThirdErrorDetail.setLabel(thirdError.getDetail());

		// Past three, errors from index 3 onward go to the grid. They are copied into a new
		// ArrayList because MessageResultSet takes an ArrayList and subList gives only a view.
		if( iNoOfMessages == 3 )
		{
			return;
		}

		// Make the "more errors Panel" visible; the panel holding the
		// Datagrid stays hidden until the "Show All" link is clicked.
		pnlMoreErrors.setVisible(true);

		// Create an error list containing any additional errors by
		// copying them from the existing list.
		ArrayList arrListOfErrors = new ArrayList( arrMessages.subList(3, iNoOfMessages) );
		// Now we create a new MessageResultSet with the ArrayList of additional errors
		MessageResultSet resultSetOfErrors = new MessageResultSet(arrListOfErrors);
		
		// With this we can now populate the Datagrid
		Datagrid datagridMoreErrors = (Datagrid)
			getControl( CONTROL_MORE_ERRORS_DATAGRID, Datagrid.class );
		// Set the Datagrid to use this new ResultSet of additional errors
		datagridMoreErrors.getDataProvider().setScrollableResultSet(resultSetOfErrors);
	}

	/**
	 * Create the ArrayList containing all messages by getting ist from the
	 * MessageService and then removing all messages that aren't errors or
	 * that have already been acknowledged.
	 */
	protected ArrayList getErrorMessages()
	{
		// The list is built once per component instance, so onInit and onOk work on the same
		// errors.
		if( null == m_errorMessages )
		{
			// Get the messages for this error dialog
			ArrayList arrMessages = MessageService.getAllMessages();
			m_errorMessages = new ArrayList();
			// Go through whole list ...
			int iNoOfMessages = arrMessages.size();
			// getAllMessages() returns the newest first, so the first panel always shows the
			// newest unacknowledged error.
			for( int iMsg = 0; iMsg < iNoOfMessages; ++iMsg )
			{
				MessageService.Message message =
					(MessageService.Message) arrMessages.get(iMsg);
					
				// ... finding only those that are (still) errors
				if(    
                       ( message.getPriority() == true )
					&& ( message.getMessageAcknowledged() == false ) 
					)
				{
					// Warnings, and errors already acknowledged through OK or
					// acknowledgeLastMessage(), are skipped.
					m_errorMessages.add(message);
                }
            }
        }
        // Never null; with no errors an empty list is returned.
        return m_errorMessages;
    }
}

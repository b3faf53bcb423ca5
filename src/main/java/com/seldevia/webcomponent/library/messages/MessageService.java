package com.seldevia.webcomponent.library.messages;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.IFormRenderListener;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.common.InfoMessageService;

import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This is the Middle Layer component for the InfoMessageService
 * It is used in conjunction with the InfoMessageService
 * to display info/warning messages by form extensions (FE)
 * as well as any other client-side validation.
 */
public class MessageService
	implements
		Serializable
{
	//---------------------------------------------------------------
	// Attributes - Static
	//---------------------------------------------------------------
	/** Session attribute set while the form needs to show the new message */
	private static final String DISPLAY_MESSAGE_FLAG_VAR = "__dmfDisplayMessageFlag";
	
	//---------------------------------------------------------------
	// Attributes - Static Final
	//---------------------------------------------------------------
	
	/** Session attribute holding the message list */
	private static final String MESSAGELIST_SESSION_VAR = "__dmfMessageList";
	
	/** Attribute to remember if a newMessage javascript event needs to be fired to the client or not */
	private static final String NEW_MESSAGE_FLAG_VAR = "__dmfNewMessageFlag";
	
	/** Javascript event name that is fired so that the client knows when new messages arrive */
	private static final String ON_NEW_MESSAGE = "NewMessage";
	
	/** Javascript event name that is used to prompt the component to display any new message that arrive */
	private static final String ON_HANDLE_NEW_MESSAGES = "HandleNewMessages";
	
	//---------------------------------------------------------------
	// Inner Classes
	//---------------------------------------------------------------
	
	/**
	 * This inner class is used by MessageService for each individual message that is added to the message list.
	 */
	public static class Message
		implements
			Serializable
	{
		//---------------------------------------------------------------
		// Attributes
		//---------------------------------------------------------------
		private String m_strDate = null;
		private String m_strMessage = null;
		private String m_strDetail = null;
		private boolean m_bHighPriority = false;
		/**
		 * Acknowledgement is one-way: acknowledgeMessage() sets it and nothing in these classes
		 * clears it.
		 */
		private boolean m_bMessageAcknowledged = false;
		
		//---------------------------------------------------------------
		// Methods
		//---------------------------------------------------------------
		/**
		 * Constructor.
		 * @param strMessage the message to display
		 * @param strDetail the message detail
		 * @param bHighPriority true if this message should be high-priority, false otherwise.
		 */
		public Message( String strMessage, String strDetail, boolean bHighPriority )
		{
		    // Store the time the message was logged
		    m_strDate = DateFormat.getTimeInstance().format(new Date());
			// The date set above holds only the time of day in the default locale's format, so
			// messages from different days can show the same value.
			m_strMessage = strMessage;
			m_strDetail = strDetail;
			m_bHighPriority = bHighPriority;
		}
		
		/**
		 * Returns the time that the message was logged.
		 */
		public String getDate()
		{
			return m_strDate;
		}
		
		/**
		 * Returns the message.
		 * @return the message
		 */
		public String getMessage()
		{
			return m_strMessage;
		}
		
		/**
		 * Returns the message detail.
		 * @return the message detial
		 */
		public String getDetail()
		{
			return m_strDetail;
		}
		
		/**
		 * Returns the priority of this message.
		 * @return true if high-priority, false if low-priority
		 */
		public boolean getPriority()
		{
			return m_bHighPriority;
		}	
		
		/**
		* Has the user acknowledged that this message has been mentioned
		* @return true if message has been acknowledged, otherwise false
		*/  
		public boolean getMessageAcknowledged()
		{
			return m_bMessageAcknowledged;
		}
			
		/**
		* User can use this to acknowledge that the message has been mentioned
		*/
		public void acknowledgeMessage()
		{
			m_bMessageAcknowledged = true;
		}
		
	} // End of message class
    
	/**
	 * This inner class is used to contain all the collected messages.
	 */
	private static class MessageList
		implements
			Serializable
	{
		//---------------------------------------------------------------
		// Attributes
		//---------------------------------------------------------------
		private ArrayList m_arrMessages = new ArrayList(32); ///TODO:  constant for size

		//---------------------------------------------------------------
		// Methods
		//---------------------------------------------------------------		
		
		/**
		 * Adds a message to the message list.
		 * @param strMessage the message to add
		 * @param strDetail the message detail
		 * @param bHighPriority <code>true</code> if the mssage is high-priority, otherwise <code>false</code>
		 */
		protected void addMessage( String strMessage, String strDetail, boolean bHighPriority )
		{
			// Create a new message and add it to the array list
			Message message = new Message(strMessage, strDetail, bHighPriority);
			// Messages are appended, so the list runs oldest first and the last element is always
			// the newest.
			m_arrMessages.add(message);
		}
		
		/**
		 * Returns the last message from the message list that has been logged.
		 * @return the last message
		 */
		protected Message getLastMessage()
		{
			// Will be null if no messages available
			Message message = null;
			// With an empty list this returns null rather than indexing at -1.
			if( getMessageCount() > 0 )
			{
				message = (Message) m_arrMessages.get(m_arrMessages.size() - 1);
			}
		    return message;
		}
	
		/**
		 * Returns all messages from the message list, newest first.
		 * @return ArrayList containing all messages
		 */
		protected ArrayList getAllMessages()
		{
			// A new list is built on every call, so reversing or trimming it leaves the session
			// list untouched. The Message objects are shared, though, so acknowledging one through
			// this list also marks the stored one.
			ArrayList arrMessages = new ArrayList();
		    if( getMessageCount() > 0 )
		    {
		    	// Enter in reverse order			    	
				for( int iMsg = (getMessageCount() - 1); iMsg >= 0; --iMsg )
				{
					// Example: messages stored as [A, B, C] in arrival order are returned as [C,
					// B, A].
					arrMessages.add((Message)m_arrMessages.get(iMsg));	
				}
			}
			return arrMessages;
		}

		/**
		 * Returns the number of messages currently stored in the message list.
		 * @return number of messages
		 */
		protected int getMessageCount()
		{
			return m_arrMessages.size();
		}

		/**
		 * Clears all messages out of the message list.
		 */
		protected void clear()
		{
			// Only the messages are removed; the new-message session flag and the display flag are
			// left as they are.
			m_arrMessages.clear();
		}
	} // End of MessageList Inner Class
	
	/**
	 * This inner class writes the script that fires the HandleNewMessages
	 * client event once a form has been rendered.
	 */
	public static class RequestListener
		implements
			IFormRenderListener
	{

    	/**
		 * Mandatory method to implement IFormRenderListener.
		 * We do not need to do anything here.
		 * @param form the Form being rendered. 
		 */
		public void notifyFormRenderStart( Form form )
    	{
			return;
		}
	                   
		/**
		 * Mandatory method to implement IFormRenderListener.
		 * @param form the Form being rendered. 
		 */
		public void notifyFormRenderFinish( Form form )
		{
	    	// We need to signal to the InfoMessageService that it can now
			// causes the component to display the new
			// message(s)  ...
			if( SessionState.getAttribute(NEW_MESSAGE_FLAG_VAR)!= null )
			{
			    // The flag is removed before anything is written, so the script is emitted at most
			    // once for each time the flag is set, even if the write then fails.
			    try
			    {
					SessionState.removeAttribute(NEW_MESSAGE_FLAG_VAR);
					// ... but we need to use a hidden flag to signal the
					// javascript in the component to display
					// the message(s) and from this javascript it is
					// necessary to delay it slightly in order for
					// everything to settle down.
					StringBuffer strBuf = new StringBuffer(64);
					StringBuffer strNewMessageGlobalFnName = new StringBuffer(32);
					strNewMessageGlobalFnName.append( form.getTopForm().getElementName() );
					// The name already carries "()", so the same text serves as the function
					// header, the string handed to setTimeout and the immediate call. For example,
					// a top form named "main" yields main_handleMessages().
					strNewMessageGlobalFnName.append( "_handleMessages" + "(" + ")" );
					strBuf.append( "<script>function " );
					strBuf.append( strNewMessageGlobalFnName );
					strBuf.append( "{" );
			        // Until the window is initialised, the function reschedules itself every 100
			        // ms. Only after that does it fire HandleNewMessages.
			        strBuf.append( " if (isWindowInitialised(window)) {" );
					strBuf.append( "fireClientEvent(" );
				   	strBuf.append( "'" );
			        strBuf.append( ON_HANDLE_NEW_MESSAGES );
			        strBuf.append( "'" );
					strBuf.append( ");} else { setTimeout(" );
					strBuf.append( "'"  );
					strBuf.append( strNewMessageGlobalFnName );
					strBuf.append( "'" );
					strBuf.append( ", 100); } }" );
					strBuf.append( strNewMessageGlobalFnName );
					strBuf.append( ";</script>" );
					form.getPageContext().getOut().write( strBuf.toString() );
				}
				catch( IOException e )
				{
		        	// This method declares no checked exceptions, so the IOException from the page
		        	// writer is wrapped in an unchecked one.
		        	throw new WrapperRuntimeException(
				    		"Error writing HandleNewMessages client event to response",
				    		e);
				}
			}
		}
	
	}// End of RequestListener Inner Class

	
	//---------------------------------------------------------------
	// Methods
	//---------------------------------------------------------------
	
	/**
	 * Adds the specified message to the message list,
	 *
	 * @param form the Form
	 * @param strMessage the message to display
	 */
	public static void addMessage( Form form, String strMessage )
	{
		// These static wrappers only forward to the service returned by
		// InfoMessageService.getService(); none of them touches the message list directly.
		__getService().addMessage(form, strMessage);
	}
	
	/**
	 * Adds the specified message to the message list,
	 *
	 * @param form the Form
	 * @param strMessage the message to display
	 * @param arguments for i18n messaging
	 */
	public static void addMessage( Form form, String strMessage, Object[] arguments )
	{
		__getService().addMessage(form, strMessage, arguments);
	}

	/**
	 * Adds the specified message to the message list,
	 *
	 * @param nrc a NlsResourceClass
	 * @param strMessageID This is the property key for the message.
	 * @param form the Form
	 * @param arguments for i18n messaging
	 */
	public static void addMessage( NlsResourceClass nrc, String strMessageID, Form form, Object[] arguments )
	{
		__getService().addMessage(nrc, strMessageID, form, arguments);
	}
    
	/**
	 * Adds the specified message to the message list,
	 *
	 * @param form the Form
	 * @param strMessage the message to display
	 * @param strDetail the message detail
	 * @param bHighPriority true high-priority, false low-priority
	 */
	public static void addDetailedMessage( Form form, String strMessage, String strDetail, boolean bHighPriority )
	{
		__getService().addDetailedMessage(form, strMessage, strDetail, bHighPriority);
	}
	
	/**
	 * Adds the specified message to the message list,
	 *
	 * @param form the Form
	 * @param strMessage the message to display
	 * @param arguments for i18n messaging
	 * @param strDetail the message detail
	 * @param bHighPriority true high-priority, false low-priority
	 */
	public static void addDetailedMessage( Form form, String strMessage, Object[] arguments, String strDetail, boolean bHighPriority )
	{
		__getService().addDetailedMessage(form, strMessage, arguments, strDetail, bHighPriority);
	}

	/**
	 * Adds the specified message to the message list,
	 *
	 * @param nrc a NlsResourceClass
	 * @param strMessageID This is the property key for the message.
	 * @param form the Form
	 * @param arguments for i18n messaging
	 * @param strDetail the message detail
	 * @param bHighPriority true high-priority, false low-priority
	 */
	public static void addDetailedMessage( NlsResourceClass nrc, String strMessageID, Form form, Object[] arguments, String strDetail, boolean bHighPriority )
	{
		__getService().addDetailedMessage(nrc, strMessageID, form, arguments, strDetail, bHighPriority);
	}
	
	/**
	 * If new messages have been flagged in the session, clears the flag
	 * and sends the client-side event that prompts the component to
	 * display them.
	 *
	 * @param form the Form
	 */
	public static void showNewMessages( Form form )
	{
		// Does the form need to show a new message?
		boolean bNewMessage = ( SessionState.getAttribute(NEW_MESSAGE_FLAG_VAR) != null );
	
		// If new message ...
		if( bNewMessage == true )
		{
			// ... remove the flag
			SessionState.removeAttribute(NEW_MESSAGE_FLAG_VAR);
			// ... and fire the client event that is
			// used by the component to display the message
			// to the user.
			form.setClientEvent( ON_HANDLE_NEW_MESSAGES, new ArgumentList() );
		}
	}
	
	/**
	 * Returns the message text of the last message logged.
	 * @return the message text
	 */
	public static String getLastMessage()
	{
		String strMessage = null;
		// Check that we have a message
		Message lastMessage = getMessageList().getLastMessage();
		// With no messages this returns null.
		if( null != lastMessage )
		{
		 	strMessage = lastMessage.getMessage();
		} 
		return strMessage;
	}
    
	/**
	 * Returns the priority of the last message logged.
	 * @return <code>true</code> if the message is high-priority, <code>false</code> if low-priority
	 */
	public static boolean getLastMessagePriority() 
	{
		// With no messages this returns false, the same value as a low-priority message.
		boolean bHighPriority = false;
		// Check that we have a message
		Message lastMessage = getMessageList().getLastMessage();
		if( null != lastMessage )
		{
			bHighPriority = lastMessage.getPriority();
		} 
		return bHighPriority;
	}

	/**
	 * Has the message been mentioned already
	 * @return <code>true</code> if the message has been acknowledged , <code>false</code> if not
	 */
	public static boolean getLastMessageAcknowledged() 
	{
		// With no messages this returns false, the same as an unacknowledged message.
		boolean bMessageAcknowledged = false;
		// Check that we have a message
		Message lastMessage = getMessageList().getLastMessage();
		if( null != lastMessage )
		{
			bMessageAcknowledged = lastMessage.getMessageAcknowledged();
		}
		return bMessageAcknowledged;
	}
	/**
	 * Acknowledge that the last message has been dealt with already
	 */
	public static void acknowledgeLastMessage()
	{
		// Only the newest message is acknowledged; older messages keep their state. With no
		// messages this does nothing.
		Message lastMessage = getMessageList().getLastMessage();
		if( null != lastMessage )
		{
			lastMessage.acknowledgeMessage();
		}
	}
	/**
	 * Returns a ArrayList containing all messages in the message list.
	 * @return ArrayList of all messages
	 */
	public static ArrayList getAllMessages()
	{
    	// The list is newest first and freshly built on each call.
    	return getMessageList().getAllMessages();
	}
		
	/**
	 * Returns the number of messages currently logged.
	 * @return the number of messages
	 */
	public static int getMessageCount()
	{
		return getMessageList().getMessageCount();
	}

	/**
	 * Clear the message list.
	 */
	public static void clearMessageList()
	{
		getMessageList().clear();
	}
	
	/**
	 * Resets the display flag and, if a message was pending, triggers
	 * the form to update itself to include information about the new message.
	 */
	public static void clear( Form form )
	{
		// This acts only while a message is pending, so a second call does nothing. With a null
		// form the pending state is still cleared, but no session flag or client event is set.
		if( SessionState.getAttribute(DISPLAY_MESSAGE_FLAG_VAR) != null )
		{
			SessionState.removeAttribute(DISPLAY_MESSAGE_FLAG_VAR);
			if( null != form )
			{
				// This value is used by
				// the InfoMessageService (FE) to signal that it's
				// time for the servlet connector to send back a newMessage javascript
				// event.
				SessionState.setAttribute(NEW_MESSAGE_FLAG_VAR, Boolean.TRUE);
				// Here the newMessage pseudo event is delivered to the client
				form.setClientEvent( ON_NEW_MESSAGE, new ArgumentList() );
			}
        }
    }
	
	/** 
	 * Returns the result set. The result set is needed to display
	 * the messages in a data grid.
	 * @return the Result Set
	 */
	public static MessageResultSet getResultSet()
	{
		// The result set is a snapshot taken at this call; messages added later are not in it.
		ArrayList arrMessages = getMessageList().getAllMessages();
		return new MessageResultSet( arrMessages );
	}

	/** 
	 * Indicates whether the message window should be displayed to the user
	 * @return The Flag indicating if a new message has been displayed.
	 */
	public static boolean isDisplayMessage() 
	{
		// This flag is stored in the session, like the message list.
		return SessionState.getAttribute(DISPLAY_MESSAGE_FLAG_VAR) != null;
	}
	
	/**
	 * Helper method to gain access to the InfoMessageService.
	 * @return the InfoMessageService
	*/
	private static InfoMessageService __getService()
	{
		return InfoMessageService.getService();
	}
	
	/**
	 * Adds the specified message to the message list,
	 * if <code>form</code> is not <code>null</code> then the newMessage
	 * client event is set on it.
	 *
	 * @param strMessage the message to display
	 * @param form the Form
	 * @param strDetail The information returned with this string needs to contain certain information to provide users with information about subsequent exeptions
	 * @param bHighPriority Boolean flag indicating if this message is an error or just a warning or info message
	 */
	static void addNewMessageHelper( String strMessage, Form form, String strDetail, boolean bHighPriority )
	{
		// The message needs to be added to the collection of messages 
		getMessageList().addMessage( strMessage, strDetail, bHighPriority );
		// Indicate that it's necessary to update the form
		SessionState.setAttribute(DISPLAY_MESSAGE_FLAG_VAR, Boolean.TRUE);
		// Without a form the message is still stored and the display flag set, but no session flag
		// or client event is produced.
		if( null != form )
		{
			// This value is used by
			// the InfoMessageService (FE) to signal that it's
			// time for the servlet connector to send back a newMessage javascript
			// event.
			SessionState.setAttribute(NEW_MESSAGE_FLAG_VAR, Boolean.TRUE);
			// Here the newMessage pseudo event is delivered to the client
			// The priority of this message is also sent to the client so
			// that the browser can display this in a different colour.
			ArgumentList al = new ArgumentList();
			// The priority is sent as the string "true" or "false".
			al.add( "isHighPriority", Boolean.toString(bHighPriority) );
			form.setClientEvent( ON_NEW_MESSAGE, al );
		}
	}
	
	/**
	 * Returns the message list. If no message list is stored
	 * in session scope, an empty message list is created and
	 * placed in session scope.
	 *
	 * @return message list
	 */
	private static MessageList getMessageList()
	{
		// The list lives in the session under MESSAGELIST_SESSION_VAR and is created on first use,
		// so callers never receive null.
		MessageList messageList = (MessageList) SessionState.getAttribute(
			MESSAGELIST_SESSION_VAR);

		if (messageList == null)
		{
			// Create a message list and store it in the session.
			messageList = createMessageListOnSession();
		}
		return messageList;
	}
	    
	/**
	 * Creates a message list and stores it in the session.
	 *  
	 * @return message list
	 */
	private static MessageList createMessageListOnSession()
	{
		MessageList messageList = new MessageList();
		// The list is stored before it is returned, so later lookups in the same session get this
		// same instance.
		SessionState.setAttribute(MESSAGELIST_SESSION_VAR, messageList);
		return messageList;
	}

} // End of MessageService Class

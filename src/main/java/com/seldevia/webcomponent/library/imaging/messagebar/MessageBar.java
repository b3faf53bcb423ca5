package com.seldevia.webcomponent.library.imaging.messagebar;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.IFormRenderListener;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.ArrayList;

/**
 * MessageBar - This is an error message bar implementation that displays the last
 * message of the MessageService. It goes on to acknowledge all pending
 * messages and clear the message service stack.
 */
public class MessageBar extends Component implements IFormRenderListener
{

    public static final String CONTROL_FIRST_ERROR_MESSAGE = "_firstErrorMessage";

    public MessageBar()
    {

    }

    public void onInit( ArgumentList args )
    {
        super.onInit( args );
    }

    public void onExit( )
    {
        super.onExit( );
    }

    public void onRender( )
    {
        super.onRender( );

        updateLabel( );
    }

    /**
     * Shows the last message from MessageService, acknowledges all messages
     * and clears them.
     *
     * @param control
     * @param arguments
     * @throws Exception
     */
    public void onRefresh( Control control, ArgumentList arguments ) throws Exception
    {
        updateLabel( );
    }

    /**
     * Only the first message decides the outcome: none closes the bar; acknowledged clears and
     * closes; detail or priority opens the detailed dialog; otherwise the last message is shown,
     * and all messages are acknowledged and cleared.
     */
    private void updateLabel( )
    {
        MessageService.Message messageObj = null;
        ArrayList errorMsg = MessageService.getAllMessages( );

        // if there isn't an error message available, hide the error region
        if ( errorMsg == null || errorMsg.size( ) == 0 )
        {
            setClientEvent( "closeMessageBar", new ArgumentList( ) );
        }
        else
        {
            messageObj = (MessageService.Message) errorMsg.get( 0 );
        }
        if ( messageObj != null )
        {
            if ( messageObj.getMessageAcknowledged( ) )
            {
                // Once all the errors from a session are acknowledged
                // assume we are done with them and hide the error
                // message region
                MessageService.clearMessageList( );
                setClientEvent( "closeMessageBar", new ArgumentList( ) );
                return;
            }
            // if the message has a detail or is flagged as priority
            // we pop up the detailed error dialog instead of showing
            // the message in the bar
            if ( ( messageObj.getDetail( ) != null || messageObj
                    .getPriority( ) ) && !messageObj.getMessageAcknowledged( ) )
            {
                // Messages are neither acknowledged nor cleared here, so the detailed dialog can
                // still list them.
                setClientEvent( "detailedErrorMessage", new ArgumentList( ) );
                return;
            }

            // only show a single message to the user for
            // the error region to keep from swamping them with error
            // messages
            String errMsg = MessageService.getLastMessage( );

            // display the label and then acknowledge all messages
            Label lb = (Label) getControl( CONTROL_FIRST_ERROR_MESSAGE, Label.class );
            lb.setLabel( errMsg );

            // Now acknowledge all errors
            acknowledgeAllNonAcknowledgedMessages( errorMsg );

            // clear all the messages from the error service so that they won't pop again
            MessageService.clearMessageList( );
        }
    }

    protected void acknowledgeAllNonAcknowledgedMessages( ArrayList messages )
    {
        MessageService.Message messageObj = null;
        for ( int i = 0; i < messages.size( ); i++ )
        {
            messageObj = (MessageService.Message) messages.get( i );
            // Messages already acknowledged are left untouched.
            if ( !messageObj.getMessageAcknowledged( ) )
            {
                messageObj.acknowledgeMessage( );
            }
        }
    }

    /*
     * Clears the messages if the last one was acknowledged before the
     * form is rendered again.
     */
    public void notifyFormRenderStart( Form form )
    {
        // Messages already acknowledged when a form starts rendering are discarded entirely.
        if ( MessageService.getLastMessageAcknowledged( )
                && MessageService.getMessageCount( ) > 0 )
        {
            // reset the error list completely
            MessageService.clear( form );
        }
    }

    public void notifyFormRenderFinish( Form form )
    {
    }
}

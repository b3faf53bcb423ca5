package com.seldevia.webcomponent.library.imaging.messagebar;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.modalerrordialog.ModalErrorDialog;

import java.util.ArrayList;

/**
 * TaskSpaceErrorDialog - This sets up the ModalErrorDialog so that it displays
 * error messages using the TaskSpace MessageService
 */
public class TaskSpaceErrorDialog extends ModalErrorDialog
{

    /**
     * All the messages to display to the user.
     */
    private java.util.ArrayList m_errorMessages = null;

    public TaskSpaceErrorDialog()
    {

    }

    public void onInit( ArgumentList args )
    {
        super.onInit( args );
    }

    /**
     * overrides the protected getErrorMessages from ModalErrorDialog. This
     * caches the list of non acknowledged messages. It does not acknowledge
     * messages itself.
     */

    protected java.util.ArrayList getErrorMessages( )
    {
        // The list is built once per dialog instance, so messages added later are not shown.
        if ( m_errorMessages == null )
        {
            // ArrayList of every message in the error service
            MessageService.Message messageObj = null;
            ArrayList allMessages = MessageService.getAllMessages( );
            m_errorMessages = new ArrayList( );
            int nTotalMsg = allMessages.size( );
            for ( int i = 0; i < nTotalMsg; i++ )
            {
                messageObj = (MessageService.Message) allMessages.get( i );

                // add every non acknowledged message
                if ( !messageObj.getMessageAcknowledged( ) )
                {
                    m_errorMessages.add( messageObj );
                }
            }
        }
        return m_errorMessages;
    }
}

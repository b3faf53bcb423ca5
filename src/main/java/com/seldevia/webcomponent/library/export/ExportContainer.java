package com.seldevia.webcomponent.library.export;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.contentxfer.control.ExportApplet;
import com.seldevia.web.contentxfer.control.ServiceProgressFeedback;
import com.seldevia.web.contentxfer.server.ContentTransferService;
import com.seldevia.web.contentxfer.server.IContentXferServiceListener;
import com.seldevia.web.form.Control;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.contentxfer.ContentTransferContainer;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.ArrayList;

/**
 * Container that exports one or more selected objects to the client machine.
 * <br>
 * If any of the selected objects is a virtual document, the contained Export
 * components are shown first so the user can choose whether to include
 * descendants; otherwise the export starts directly. The export runs through
 * the ContentTransferService and, when a ticket is returned, the content is
 * downloaded through the ExportApplet.
 */
public class ExportContainer extends ContentTransferContainer
{
    /**
     * Member data
     */
    private boolean m_bNeedUserInput = false;
    /**
     * Set in onInit; the other handlers assume onInit has already run.
     */
    private ExportApplet m_appletExport = null;
    private ServiceProgressFeedback    m_progress  = null;
    private String m_strTicket = null;

    /**
     * Constant Lookup Cache
     */
    static Class exportAppletClass;
    static Class serviceProgressFeedbackClass;

    /*===================================================================
    *          Overridden Methods Section - BEGIN
    *==================================================================*/
    /**
     * Overridden to setup the download applet
     *
     * @param args the arguments passed to this component.
    */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        // Setup the ExportApplet
        m_appletExport = (ExportApplet) getControl( "exportapplet",
            (exportAppletClass
             == null ? (exportAppletClass = loadClass("com.seldevia.web.contentxfer.control.ExportApplet")) :
             exportAppletClass) );
        // The flag is passed as the string "true", not a boolean.
        m_appletExport.setExportConfirmReplacement( "true" );

        // Setup the Service Progress Feedback control for
        // the ContentTransferService
        m_progress  =
            (ServiceProgressFeedback) getControl( "serviceprogressfeedback",
            (serviceProgressFeedbackClass
             == null ? (serviceProgressFeedbackClass = loadClass("com.seldevia.web.contentxfer.control.ServiceProgressFeedback")) :
             serviceProgressFeedbackClass) );

        // Check whether there are any virtual docs in the selection
        if( anyVirtualDocs() == true )
        {
            //User Input is required if there is a virtual doc in the selection
            m_bNeedUserInput = true;
        }
    } // End of onInit(ArgumentList args)

    /*===================================================================
    *          Public Method Section - BEGIN
    *==================================================================*/
    /**
     * Event Handler called when the user selects the 'Ok' button.  If the
     * changes can be committed, the service progress page is shown.
     * <br>
     * @param source is the instance of the Button Control
     * that was selected
     * @param args the data passed into this event handler
     */
    public final void onOk(Control source,ArgumentList args)
    {
        // Both checks must pass; if either fails the user stays on the current page with no
        // message.
        if ( canCommitChanges() && onCommitChanges() )
        {
            //set the session manager for the service progress
            m_progress.setServiceMgr(this);
            // The service manager is set before the page switch so the progress page can call
            // startService on this container.
            setComponentPage( "serviceprogress" );
            return;
        }

        //// TODO Handle failure
    }

    /**
     * Runs after startExport; a null or empty ticket, including one left by a failed export, ends
     * the component without downloading.
     */
    public void onContentTransferServiceComplete( Control source, ArgumentList args )
    {
        // If there's a ticket, we start the download, otherwise we return to the caller.
        if ( m_strTicket != null && m_strTicket.length() > 0 )
        {
            m_appletExport.setContentTicket( m_strTicket );
            setComponentPage( "exportdownload" );
        }
        else
        {
            setComponentReturn();
        }
    } // End of onContentTransferServiceComplete(Control source, ArgumentList args)

    /**
     * Adds the export success message and returns from the component.
     */
    public void onExportClientSideDone(Control source, ArgumentList arg)
    {
        // The message is added before returning so it reaches the caller's page.
        MessageService.addMessage( this, "MSG_EXPORT_SUCCESS");
        super.onComponentReturn( source, arg );
    }

    /**
     * The listener is registered before the export starts so it receives every progress event.
     */
    public void startService( IContentXferServiceListener listener )
    {
        // Create the ContentTransferService and register the listener
        com.seldevia.web.contentxfer.server.ContentTransferService service = new ContentTransferService();
        service.addContentXferServiceListener( listener );

        // Begin the Service
        startExport( service );
    } // End of startService( IContentXferServiceListener listener )

    /**
     * The two lists stay aligned by position: the n-th descendants flag applies to the n-th object
     * id.
     */
    protected void startExport( com.seldevia.web.contentxfer.server.ContentTransferService service )
    {
        String strObjectIds = null;
        String strExportDescendants = null;
        String strContentTypes = getContentTypes();
        String strPageModifiers = getPageModifiers();

        // Contained Export components exist only on the user-input path, so the selection is read
        // from them here and from the container arguments otherwise.
        if ( m_bNeedUserInput )
        {
            // The cast below assumes every contained component is an Export; any other type throws
            // ClassCastException.
            ArrayList components = getContainedComponents();

            // Build comma-separated lists of object IDs and exportDescendants
            for (int i = 0;i < components.size();i++)
            {
                //loop each export and call it's getId,
                Export component = (Export)components.get(i);

                // The first entry starts both lists without a leading comma; e.g. ids a,b with
                // flags true,false become "a,b" and "true,false".
                if (strObjectIds == null)
                {
                    strObjectIds = component.getObjectId();
                    strExportDescendants = Boolean.valueOf( component.getExportDescendants() ).toString();
                }
                else
                {
                    strObjectIds = new StringBuffer().append( strObjectIds ).append( "," ).append( component.getObjectId() ).toString();
                    strExportDescendants = new StringBuffer().append( strExportDescendants ).append( "," ).append( Boolean.valueOf( component.getExportDescendants() ).toString() ).toString();
                }
            }
        }
        else
        {
            // Without user input the container's own id and flag lists are passed through
            // unchanged.
            strObjectIds = getObjectIds();
            strExportDescendants = getDescendantsFlags();
        }

        //now call the export on the content transfer service
        m_strTicket = export( strObjectIds, strExportDescendants, strContentTypes, strPageModifiers, service );
    } // End of startExport( com.seldevia.web.contentxfer.server.ContentTransferService service )

    /**
     * Stops at the first virtual document; a DfException returns whatever was found so far, which
     * is false when it fails before any match.
     */
    protected boolean anyVirtualDocs()
    {
        boolean bAnyVirtualDocs = false;
        String [] strArrayObjectIds = getObjectIdArray();
        try
        {
            IDfSession dfSession = getDfSession();
            for ( int i = 0; i < strArrayObjectIds.length; i++ )
            {
                // Each selected id is fetched from the repository one at a time, so the cost grows
                // with the size of the selection.
                IDfSysObject sysObj = (IDfSysObject) dfSession.getObject( new DfId( strArrayObjectIds[i] ) );
                boolean bIsVirtualDoc = sysObj.isVirtualDocument();
                if ( bIsVirtualDoc == true )
                {
                    bAnyVirtualDocs = true;
                    break;
                }
            }
        }
        catch( DfException e )
        {
            //// TODO Work out an exeception management stategy and
            //// add exception handling code here so we can be notified
            //// of all exceptions robustly
        }
        return bAnyVirtualDocs;
    } // End of anyVirtualDocs()

    /**
     * The applet URL and locale are set on both paths, since the download page may follow either
     * one.
     */
    protected void continueAfterAppletCheck()
    {
        m_appletExport.setServiceUrl( getContentSenderUrl() );
        m_appletExport.setLocale( LocaleService.getLocale().toString() );

        if ( m_bNeedUserInput )
        {
            // Shows the per-object option pages before the export can start.
            setComponentPage( "containerstart" );
        }
        else
        {
            //set the session manager for the service progress
            m_progress.setServiceMgr(this);
            setComponentPage( "serviceprogress" );
        }
    }

    /**
     * Returns null on any failure after recording both a return error and a non-fatal error, so
     * completion falls through to setComponentReturn.
     */
    private String export( String strObjectIds, String strDescendantsFlags, String strRenditions, String strPageModifiers, ContentTransferService service )
    {
        String strTicket = null;
        try
        {
            strTicket = service.export( strObjectIds, strDescendantsFlags, strRenditions, strPageModifiers, getPageContext() );
        }
        catch ( Exception e )
        {
            setReturnError( "MSG_ERROR_EXPORT", null, e );
            WebComponentErrorService.getService().setNonFatalError( this, "MSG_ERROR_EXPORT", e );
        }
        return strTicket;
    } // End of export( String strObjectIds, String strDescendantsFlags, String strRenditions, String strPageModifiers, ContentTransferService service )

    /**
     * Same lookup as in Export: ClassNotFoundException becomes NoClassDefFoundError.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
} // End of class ExportContainer

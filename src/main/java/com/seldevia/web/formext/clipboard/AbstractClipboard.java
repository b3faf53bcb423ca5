package com.seldevia.web.formext.clipboard;

import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.services.collaboration.IDataTable;
import com.seldevia.services.collaboration.IRoom;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.common.InfoMessageService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.rooms.Governance;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.List;
import java.util.Vector;

/**
 * Base clipboard that turns paste requests into handler callbacks. Subclasses supply the cut
 * handler, the missing-object callback and the post-move cleanup. Links and moves only go ahead
 * when the source id and the destination id match the same docbase, or when there is no
 * destination id.
 */
public abstract class AbstractClipboard
{
    /**********************************************************************************************
     * Member variables
     */
    private final static String NLS_BUNDLE = "com.seldevia.web.formext.clipboard.ClipboardErrorsNlsProp";
    /**
     * Tri-state cache: null means the configuration has not been read yet. After the first call to
     * moveAllVersions() it holds TRUE or FALSE for the life of this clipboard, so configuration
     * changes made later are not picked up.
     */
    private Boolean m_bMoveAllVersions = null;

    /** Ids of the other versions of the object being moved, tracked while they are
     * pasted as links.
     */
    private List m_auxiliaryObjects = null;

    /**********************************************************************************************
     * Public methods
     */

    /***********************************************************************************************
     * Pastes the object specified by the object id as a copy. Asks the registered paste handler
     * what needs to be done and completes the paste operation. The paste handler must already
     * be set.
     * @param strObjectId Object Id of the object (must be valid)
     * @param pasteHandler Paste handler to specify what to do upon a successful paste operation.
     */
    public void pasteAsCopy(String strObjectId, IClipboardPasteHandler pasteHandler)
    {
        // A null id is rejected at once. An empty id, or the all-zero id, gets through here and is
        // reported as missing by doesObjectExistInDocbase().
        if (strObjectId == null)
            throw new IllegalArgumentException("Object Id must be valid!");
        if (pasteHandler == null)
            throw new IllegalArgumentException("Paste handler must be specified or set!");
        if (Trace.CLIPBOARD)
            Trace.println("Clipboard: Calling onPasteAsCopy on handler for item: " + strObjectId);

        // The handler is called only when the object can be fetched. Otherwise the subclass
        // callback runs and nothing is pasted.
        if (doesObjectExistInDocbase(pasteHandler, strObjectId))
            pasteHandler.onPasteAsCopy(strObjectId);
        else
            handleObjectNotExistInDocbase(strObjectId);

    }

    /***********************************************************************************************
     * Pastes the objects specified by the object ids as a copy. Asks the registered paste handler
     * what needs to be done and completes the paste operation. The paste handler must already
     * be set.
     * @param astrObjectIds Object Ids of the objects (must be valid). Each object correspond to
     * an object id in the array.
     * @param pasteHandler Paste handler to specify what to do upon a successful paste operation.
     */
    public void pasteAsCopy(String[]   astrObjectIds, 
            IClipboardPasteHandler pasteHandler)
    {
        // A null array throws, and an empty array does nothing. Each id is pasted on its own, so
        // one failure does not stop the rest of the array.
        if (astrObjectIds == null)
            throw new IllegalArgumentException("Object Ids must be valid!");

        for (int i = 0; i < astrObjectIds.length; i++)
            pasteAsCopy(astrObjectIds[i], pasteHandler);
    }

    /***********************************************************************************************
     * Pastes the object specified by the object id as a link. Asks the registered paste handler
     * what needs to be done and completes the paste operation. The paste handler must already
     * be set.
     * @param strObjectId Object Id of the object (must be valid).
     * @param pasteHandler Paste handler to specify what to do upon a successful paste operation.
     */
    public void pasteAsLink(String strObjectId, IClipboardPasteHandler pasteHandler)
    {
        // The boolean result is dropped. Callers that need to know whether the link worked must
        // call pasteAsLinkEx().
        pasteAsLinkEx(strObjectId, pasteHandler);
    }

    /**
     * Returns false only when the object is missing, when the handler component reports a
     * "success" return value other than "true", or when a cross-docbase link fails while reading
     * the object name. A cross-docbase link that is ignored but whose name can be read still
     * returns true. MoveController relies on this result to decide whether to go on to the cut.
     */
    public boolean pasteAsLinkEx(String strObjectId, IClipboardPasteHandler pasteHandler)
    {
        boolean bResultOfPasteAsLink = true;

        if (strObjectId == null)
        {
            throw new IllegalArgumentException("Object Id must be valid!");
        }
        if (pasteHandler == null)
        {
            throw new IllegalArgumentException("Paste handler must be specified or set!");
        }

        // Obtain the component from the handler for getting return values
        Component component = getHandlerComponent(pasteHandler);    

        if (Trace.CLIPBOARD)
        {
            Trace.println("Clipboard: Calling onPasteAsLink on handler for item: " + strObjectId);
        }

        // A null destination id counts as the same docbase, so the handler decides where the link
        // goes.
        String strDestinationId = pasteHandler.getDestinationId();

        boolean bSameDocbase =
            (strDestinationId == null || ClipboardUtil.objectIdsMatchDocbase(strObjectId, strDestinationId));

        // Outside the same docbase nothing is linked. The user only gets an informational error,
        // and that happens only when the handler exposes a component.
        if (bSameDocbase)
        {
            // same docbase: do it
            if (doesObjectExistInDocbase(pasteHandler, strObjectId))
            {
                //remove existing return values to allow single operation to check it below.
                if (component != null)
                    component.removeReturnValue("success");    
                // The "success" value was cleared just before this call, so any value read
                // afterwards can only have been set by this onPasteAsLink call. A missing value is
                // taken as success.
                pasteHandler.onPasteAsLink(strObjectId);

                //success defaulted to true, we are looking only to see if it is false
                if  (component != null)
                {
                    String success = (String)component.getReturnValue("success");
                    // The check is case-insensitive: "TRUE" and "True" count as success, and any
                    // other non-null value counts as failure.
                    if (success != null && !success.equalsIgnoreCase("true"))
                        bResultOfPasteAsLink = false;
                }
            }
            else
            {
                handleObjectNotExistInDocbase(strObjectId);
                bResultOfPasteAsLink = false;
            }
        }
        else
        {
            // different docbase: ignore link
            if (Trace.CLIPBOARD)
            {
                Trace.println("Clipboard: paste as link across docbases ignored for item: " + strObjectId);
            }
            //post an information message to the user
            NlsResourceBundle nlsBundle = new NlsResourceBundle(NLS_BUNDLE);

            if (component!= null)
            {
                // The object name is read through a session on the current docbase and not through
                // the component's session. The session must be released in the finally block
                // whichever branch runs.
                IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
                IDfSession dfSession = null;
                try {

                    dfSession = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
                    String strObjectName = ((IDfSysObject)dfSession.getObject(new DfId(strObjectId))).getObjectName();
                    component.setReturnError(nlsBundle, "MSG_MULTIDOCBASE_LINK_IGNORED_FORNAME", new String[] {strObjectName}, null);
                    ErrorMessageService.getService().setNonFatalError(nlsBundle, "MSG_MULTIDOCBASE_LINK_IGNORED_FORNAME", 
                            component, new String[] {strObjectName}, null);                
                }
                catch (DfException  dfe)
                {
                    // The name lookup failed, so the message falls back to the raw object id and
                    // the paste is reported as failed.
                    bResultOfPasteAsLink = false;
                    component.setReturnError(nlsBundle, "MSG_MULTIDOCBASE_LINK_IGNORED_FORID", new String[] {strObjectId}, null);
                    ErrorMessageService.getService().setNonFatalError(nlsBundle, "MSG_MULTIDOCBASE_LINK_IGNORED_FORID", 
                            component, new String[] {strObjectId}, null);
                }
                finally 
                {
                    if (dfSession != null) 
                        sessionManager.release(dfSession);
                }
            }
        }
        return bResultOfPasteAsLink;
    }

    /***********************************************************************************************
     * Pastes the objects specified by the object ids as a link. Asks the registered paste handler
     * what needs to be done and completes the paste operation. The paste handler must already
     * be set.
     * @param astrObjectIds Object Ids of the objects (must be valid). Each object correspond to
     * an object id in the array.
     * @param pasteHandler Paste handler to specify what to do upon a successful paste operation.
     */
    public void pasteAsLink(String[]   astrObjectIds, 
            IClipboardPasteHandler pasteHandler)
    {
        if (astrObjectIds == null)
            throw new IllegalArgumentException("Object Ids must be valid!");

        for (int i = 0; i < astrObjectIds.length; i++)
            pasteAsLinkEx(astrObjectIds[i], pasteHandler);
    }

    /***********************************************************************************************
     * Determines whether the object has to be governed by the destination
     * @param handler   the paste handler
     * @param objId the object that is beaing moved
     * @return true, if the object needs to be governed, otherwise false
     */
    boolean shouldObjectbeGoverned(IClipboardPasteHandler handler, String objId)
    {
        boolean result = false;
        Component comp = getHandlerComponent(handler);
        IDfSysObject movedObj;

        try
        {
            // This assumes the handler has a component. If getHandlerComponent() returns null, the
            // dereference throws a NullPointerException, which the DfException catch does not
            // handle.
            movedObj = (IDfSysObject)comp.getDfSession().getObject(new DfId(objId));
            IDfSysObject destinationObj = (IDfSysObject)comp.getDfSession().getObject(new DfId(handler.getDestinationId()));
            IDfId roomId = Governance.getRoomId(destinationObj);
            if (Governance.isGoverned(destinationObj) && !Governance.isGovernedBy(movedObj, roomId))
            {
                // Only single-folder objects qualify, so an object that is still linked elsewhere
                // keeps its current governance.
                if (movedObj.getFolderIdCount() == 1)
                {
                    if (!DocbaseUtils.canUserChangePermissions(objId))
                    {
                        //send an info message - Cannot govern object: X because you do not have admin or change permission
                        NlsResourceBundle nlsBundle = new NlsResourceBundle(NLS_BUNDLE);
                        // If permissions are missing the user is told, and false is returned, so
                        // the move still goes ahead without governance.
                        InfoMessageService.getService().addMessage(nlsBundle, "MSG_CANNOT_GOVERN", comp, new Object[] {movedObj.getObjectName()});
                    }
                    else
                        result = true;
                }
            } 

        }
        catch (DfException dfe)
        {
            //do nothing
        }

        return result;
    }

    /***********************************************************************************************
     * Makes the object governed by the room of the destination
     * @param handler   the paste handler
     * @param objId the object that is beaing moved
     */
    void handleGovernance(IClipboardPasteHandler handler, String objId)
    {
        //prepare resource bundle to be used for exception messages
        NlsResourceBundle nlsBundle = new NlsResourceBundle(NLS_BUNDLE);

        Component comp = getHandlerComponent(handler);

        IDfSysObject movedObj = null;
        try
        {
            // This method is only called after shouldObjectbeGoverned() has returned true, so the
            // component and the destination are known to resolve.
            movedObj = (IDfSysObject)comp.getDfSession().getObject(new DfId(objId));

            //we have to fetch the object as a convinient way for determining its type later
            movedObj.fetch(null);

            //get the destination object
            String destinationId = handler.getDestinationId();
            IDfSysObject destinationObj = (IDfSysObject)comp.getDfSession().getObject(new DfId(destinationId));

            // The type test depends on the fetch above. Data tables are recognised by their Java
            // interface, calendars by the type name "dmc_calendar".
            if ((movedObj instanceof IDataTable) || (movedObj.getTypeName().equalsIgnoreCase("dmc_calendar")))
            {
                // The room is looked up from the destination, because the object is not yet
                // governed by it.
                IRoom room = (IRoom)movedObj.getSession().getObject(Governance.getRoomId(destinationObj));
                room.govern(movedObj, true);
                // govern() changes the object, and the change only persists once save() is called.
                movedObj.save();
            }
            else if (movedObj instanceof IDfFolder)
            {
                //bulk operation should be applied in case the object that is dragged is a folder
                ArgumentList args = new ArgumentList();
                args.add("objectId", objId);
                args.add("folderId", destinationId);
                // The room id passed to the action is read from the moved folder itself, while the
                // other branches read it from the destination.
                args.add("roomId", Governance.getRoomId(movedObj).toString());
                // The action is passed the component, so failures inside the bulk action are
                // reported by the action and not by the catch below.
                ActionService.execute("governfolder", args, null, comp, null);
            }
            else
            {
                IRoom room = (IRoom)movedObj.getSession().getObject(Governance.getRoomId(destinationObj));
                room.govern(movedObj, false);
                movedObj.save();
            }
        }
        catch (DfException dfe)
        {
            comp.setReturnError(nlsBundle, "MSG_CANNOT_GOVERN", new String[] {objId}, null);
            ErrorMessageService.getService().setNonFatalError(nlsBundle, "MSG_CANNOT_GOVERN", comp, new String[] {objId}, null);
        }
    }

    /***********************************************************************************************
     * Moves an object specified by the given object id. Asks the registered cut handler and paste
     * handler on what needs to be done and completes the move operation.
     * The cut / paste handler must already be set.
     */
    public void pasteAsMove(final String strObjectId, IClipboardPasteHandler pasteHandler) 
    {    
        Component component = getHandlerComponent(pasteHandler);

        //determine whether we move the object in the same or in different docbases
        String strDestinationId  = pasteHandler.getDestinationId();

        // The bundle is created up front because every branch below may report an error.
        NlsResourceBundle nlsBundle = new NlsResourceBundle(NLS_BUNDLE);

        boolean bSameDocbase =
            (strDestinationId == null || 
                    ClipboardUtil.objectIdsMatchDocbase(strObjectId, strDestinationId));

        if(bSameDocbase){
            // same docbase: do it

            if (Trace.CLIPBOARD)
                Trace.println("Clipboard: Calling pasteAsLink for Move on handler for item: " + strObjectId);

            //check if user has write permission on the object that will be moved
            String arrayIds [] = new String [] {strObjectId};
            // With no component, the write-access check is skipped entirely and the move goes
            // ahead unchecked.
            if (component != null)
            {
                try
                { 
                    ClipboardUtil.checkObjectsWriteAccess(component.getDfSession(), arrayIds);
                }
                catch (DfException dfe)
                {
                    component.setReturnError(nlsBundle, "MSG_NO_WRITE_ACCESS", new String[] {dfe.getMessage()}, null);
                    ErrorMessageService.getService().setNonFatalError(nlsBundle, "MSG_NO_WRITE_ACCESS", 
                            component, new String[] {dfe.getMessage()}, null);
                    // Returning here skips both the transaction and onSuccessfulMove(), so nothing
                    // about the object is changed.
                    return;
                }
                catch (Exception e)
                {
                    component.setReturnError(nlsBundle, "MSG_NO_WRITE_ACCESS", new String[] {e.getMessage()}, null);
                    ErrorMessageService.getService().setNonFatalError(nlsBundle, "MSG_NO_WRITE_ACCESS", 
                            component, new String[] {e.getMessage()}, null);
                    return;
                }
            }

            // The controller remembers which extra versions were linked, so that cut() removes
            // exactly those from the source folder.
            MoveController moveController = new MoveController(strObjectId, pasteHandler, component);

            // Stays false unless cut() succeeds. The finally block uses it to decide whether to
            // abort.
            boolean bTransactionSuccessful = false;
            IDfSessionManager dfSessionMgr = SessionManagerHttpBinding.getSessionManager();
            try {
                //start a transaction
                dfSessionMgr.beginTransaction();

                // A failed link leaves bTransactionSuccessful false, so the finally block aborts
                // the transaction and no error is set at this point. The paste step reports its
                // own errors.
                if (moveController.pasteAsLink())
                {
                    //paste as link was successful - do cut and commit the transaction
                    //in case of error abort the transaction and send error to the user
                    if (bTransactionSuccessful = moveController.cut(bSameDocbase))
                    {
                        // The commit happens only after the cut has been confirmed by re-checking
                        // the folder links.
                        dfSessionMgr.commitTransaction();
                    }
                    else
                    {
                        // error on cut - should be aborted
                        component.setReturnError(nlsBundle, "MSG_CLIPBOARD_MOVE_ERROR", new String[] {strObjectId}, null);
                        // This branch uses setReturnError with the object id but passes no
                        // arguments to the error message service. The abort itself happens in the
                        // finally block.
                        ErrorMessageService.getService().setNonFatalError(nlsBundle, "MSG_CLIPBOARD_MOVE_ERROR", component, null, null);
                    }
                }

            } 
            catch (DfServiceException dfse) {

                // gracefully mark the transaction to be rolled back
                bTransactionSuccessful = false;
                // The component is dereferenced here without a null check, although the
                // write-access check above allowed a null component.
                component.setReturnError(nlsBundle, "MSG_CLIPBOARD_MOVE_ERROR", new String[] {strObjectId}, dfse);
                ErrorMessageService.getService().setNonFatalError(nlsBundle, "MSG_CLIPBOARD_MOVE_ERROR", 
                        component, new String[] {strObjectId}, dfse);
            }
            finally 
            {
                // if the transaction was not successful, abort it here
                if ((bTransactionSuccessful == false) && dfSessionMgr.isTransactionActive()) 
                {
                    // The transaction is aborted only while it is still active, so a committed
                    // transaction or one that never began is left alone.
                    try 
                    {
                        dfSessionMgr.abortTransaction();
                    } 
                    catch (DfServiceException dfse) 
                    {
                        component.setReturnError(nlsBundle, "MSG_CLIPBOARD_MOVE_ERROR_ABORT_TRANSACTION", 
                                new String[] {strObjectId}, dfse);                    
                        ErrorMessageService.getService().setNonFatalError(nlsBundle, "MSG_CLIPBOARD_MOVE_ERROR_ABORT_TRANSACTION", 
                                component, new String[] {strObjectId}, dfse);
                    }
                }
            }

            // Everything below runs outside the transaction. A governance or message failure here
            // does not undo the completed move.
            if (bTransactionSuccessful == true)
            {
                // flush folder cache, so the browser will show the new structure
                FolderUtil.clearFolderCache();
                String strObjectName = "";

                // Governance runs after the commit, because it checks that the object now has
                // exactly one folder, which is the destination.
                if (shouldObjectbeGoverned(pasteHandler, strObjectId))
                    handleGovernance(pasteHandler, strObjectId);

                IDfSession dfSession = null;
                try {

                    dfSession = 
                        dfSessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
                    // The name is read again after the move, from a fresh session on the current
                    // docbase, for the success message.
                    strObjectName = ((IDfSysObject)dfSession.getObject(new DfId(strObjectId))).getObjectName();
                    InfoMessageService.getService().addMessage(nlsBundle, "MSG_CLIPBOARD_MOVE_SUCCESS", component, new Object[] {strObjectName});
                } 
                catch (DfException dfe) 
                {
                    // This reuses the cross-docbase message keys as a fallback when the name
                    // lookup fails after a successful move.
                    component.setReturnError(nlsBundle, "MSG_MULTIDOCBASE_MOVE_IGNORED_FORNAME", new String[] {strObjectId}, null);                    
                    ErrorMessageService.getService().setNonFatalError(nlsBundle, "MSG_MULTIDOCBASE_MOVE_IGNORED_FORID", 
                            component, new String[] {strObjectId}, null);
                }
                finally 
                {
                    if (dfSession != null) 
                        dfSessionMgr.release(dfSession);
                }

            }

            // Only a committed move is cleaned up; after an abort the object stays on the clipboard.
            if (bTransactionSuccessful)
                onSuccessfulMove(strObjectId);

        } else {
            // different docbase: ignore
            if (Trace.CLIPBOARD)
                Trace.println("Clipboard: move across docbases ignored for item: " + strObjectId);

            // Moves across docbases are never carried out. The user only gets a message, and only
            // when the handler exposes a component.
            if (component != null)
            {
                try
                {                
                    String strObjectName = ((IDfSysObject)component.getDfSession().getObject(new DfId(strObjectId))).getObjectName();
                    component.setReturnError(nlsBundle, "MSG_MULTIDOCBASE_MOVE_IGNORED_FORNAME", new String[] {strObjectName}, null);
                    ErrorMessageService.getService().setNonFatalError(nlsBundle, "MSG_MULTIDOCBASE_MOVE_IGNORED_FORNAME", 
                            component, new String[] {strObjectName}, null);                
                }
                catch (DfException dfe)
                {
                    component.setReturnError(nlsBundle, "MSG_MULTIDOCBASE_MOVE_IGNORED_FORNAME", new String[] {strObjectId}, null);                    
                    ErrorMessageService.getService().setNonFatalError(nlsBundle, "MSG_MULTIDOCBASE_MOVE_IGNORED_FORID", 
                            component, new String[] {strObjectId}, null);
                }
            }
        }

        if (Trace.CLIPBOARD)
            Trace.println("Clipboard: Calling onCut for Move on handler for item: " + strObjectId);
    }

    /***********************************************************************************************
     * Pastes the objects specified by the object ids as move. Asks the registered paste handler
     * what needs to be done and completes the paste operation. The paste handler must already
     * be set.
     * @param astrObjectIds Object Ids of the objects (must be valid). Each object correspond to
     * an object id in the array.
     * @param pasteHandler Paste handler to specify what to do upon a successful paste operation.
     */
    public void pasteAsMove(String[]   astrObjectIds, 
            IClipboardPasteHandler pasteHandler) 
    {
        // Each id runs as its own transaction. A failed move of one id does not roll back ids that
        // were moved earlier.
        if (astrObjectIds == null)
            throw new IllegalArgumentException("Object Ids must be valid!");

        for (int i = 0; i < astrObjectIds.length; i++)
            pasteAsMove(astrObjectIds[i], pasteHandler);
    }

    /**
     * The handler is passed to each paste call, so this setter stores nothing.
     */
    public void setPasteHandler(IClipboardPasteHandler pasteHandler)
    {
    }

    /**********************************************************************************************
     * Checks that the object exists in the current docbase and reports an error to the handler
     * component if it does not.
     */
    protected boolean doesObjectExistInDocbase(IClipboardPasteHandler pasteHandler, String strObjectId)
    {
        boolean bObjectExists = true;

        // Obtain the component from the handler to obtain error context
        Component component = getHandlerComponent(pasteHandler);
        IDfSessionManager dfSessionMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession dfSession = null;

        if (component != null)
        {
            bObjectExists = false;

            boolean bIsValidType = true;
            boolean bIsObjectFromDifferentDocbase = false;
            try 
            {
                // We have to check that the object id is valid
                // on the docbase opened session

                dfSession = dfSessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());

                // strObjectId is an entered string
                // we have to check
                // (bIsValidType==false) if the type is undefined
                // (bIsObjectFromDifferentDocbase==true) if the object id is valid in another docbase
                //
                if (strObjectId != null && strObjectId.length() > 0 && !strObjectId.equals("0000000000000000"))
                {            
                    // This fetch is only a probe. The fetched object is discarded, and an
                    // exception from getObject is what signals failure.
                    dfSession.getObject(new DfId(strObjectId));
                    // everything if fine, object exists
                    bObjectExists = true;
                }
            }
            catch (DfException dfe)
            {
                // we can be on 2 cases
                //      - bad type string
                //      - valid type but bad object id from a different docbase
                //
                if (dfe.getErrorCode() == 598)
                    bIsValidType = false;
                else  
                {
                    // the type seems valid,
                    // if the object id is from a different docbase
                    // we have to rebuild the docbase session
                    IDfSession dfSessionDifferentDocbase = null;
                    try {

                        String strDocbaseFrom = DocbaseUtils.getDocbaseNameFromId(strObjectId);
                        // Another docbase is probed only when the docbase named by the id differs
                        // from the current one. If the current session could not be opened, no
                        // probe is made.
                        if ((dfSession != null) && !((dfSession.getDocbaseName().equals(strDocbaseFrom)))) 
                        {
                            // we have not the good object id docbase
                            // we have to select it
                            dfSessionDifferentDocbase = dfSessionMgr.getSession(strDocbaseFrom);
                            if (dfSessionDifferentDocbase != null)
                            {
                                //we only have to check the id is valid
                                dfSessionDifferentDocbase.getObject(new DfId(strObjectId));
                                // This is set only when the object was actually found in the other
                                // docbase, so the user is told it exists there and not that it is
                                // missing.
                                bIsObjectFromDifferentDocbase = true;
                            }
                        }
                    }
                    catch (DfException dfex)
                    {
                        // do nothing
                    }
                    finally 
                    {
                        // The extra session is always released, even when the probe fails.
                        if (dfSessionDifferentDocbase != null)
                            dfSessionMgr.release(dfSessionDifferentDocbase);
                    }
                }
            }
            finally 
            {    
                if (dfSession != null) 
                    dfSessionMgr.release(dfSession);
            }

            if (bObjectExists == false)
            {
                NlsResourceBundle nlsBundle = new NlsResourceBundle(NLS_BUNDLE);
                if (bIsValidType == false)
                {    
                    component.setReturnError(nlsBundle, "MSG_TYPE_DOES_NOT_EXIST", new String[] {strObjectId}, null);
                    ErrorMessageService.getService().setNonFatalError(nlsBundle, "MSG_TYPE_DOES_NOT_EXIST", 
                            component, new String[] {strObjectId}, null);                
                }
                else if (bIsObjectFromDifferentDocbase == true)
                {    
                    component.setReturnError(nlsBundle, "MSG_MULTIDOCBASE_NOT_IDENTICAL_CREDENTIAL_OPERATION", new String[] {strObjectId}, null);
                    ErrorMessageService.getService().setNonFatalError(nlsBundle, "MSG_MULTIDOCBASE_NOT_IDENTICAL_CREDENTIAL_OPERATION", 
                            component, new String[] {strObjectId}, null);
                }
                else
                {    
                    component.setReturnError(nlsBundle, "MSG_OBJECT_DOES_NOT_EXIST", new String[] {strObjectId}, null);
                    ErrorMessageService.getService().setNonFatalError(nlsBundle, "MSG_OBJECT_DOES_NOT_EXIST", 
                            component, new String[] {strObjectId}, null);                
                }
            }
        }

        return bObjectExists;
    }

    /**
     * Ids are added while a move is pasting extra versions as links, and cleared when that paste
     * finishes, so this returns true only during that window.
     */
    protected boolean isAuxiliaryObject(String strObjectId)
    {
        return getAuxiliaryObjects().contains(strObjectId);
    }

    private void addAuxiliaryObject(String strObjectId)
    {
        getAuxiliaryObjects().add(strObjectId);
    }

    private void removeAllAuxiliaryObjects()
    {
        getAuxiliaryObjects().clear();
    }

    /**********************************************************************************************
     * Callback for doing clean up work when the specified object does not exist in the initial
     * docbase connection. The user is notified of the missing object.
     * @param strObjectId Object Id of the object (must be valid)
     */
    protected abstract void handleObjectNotExistInDocbase(String strObjectId);

    /***********************************************************************************************
     * Returns the cut handler used for the specified object
     */
    abstract public IClipboardCutHandler getCutHandler(String strObjectId);

    /***********************************************************************************************
     * Callback after pasting an object as a move. Perform any cleanup operations
     * that are required.
     */
    protected abstract void onSuccessfulMove(String strObjectId);

    /***********************************************************************************************
     * Helper method for obtaining the handler (really a component) from the handler object
     */
    private Component getHandlerComponent(Object clipboardHandler)
    {
        // Returns null when the handler is neither a proxy nor a component itself. Callers that
        // dereference the result without a null check then fail.
        Component component = null;

        if (clipboardHandler instanceof IClipboardComponentProxy)
        {
            component = ((IClipboardComponentProxy) clipboardHandler).getComponent();
        }
        else if (clipboardHandler instanceof Component)
        {
            component =  (Component) clipboardHandler;
        }

        return component;
    }

    /**
     * check if all versions of cut object should be moved or only the one selected
     */ 
    private boolean moveAllVersions() 
    {
        if (m_bMoveAllVersions == null)
        {
            // An empty or missing setting means false. Any other text goes through
            // Boolean.valueOf, so only a case-insensitive "true" enables moving all versions.
            String strValue = ConfigService.getConfigLookup().lookupString("application.move_operation.all_versions",
            new Context());
            if (strValue == null || strValue.length() == 0)
                m_bMoveAllVersions = Boolean.FALSE;
            else
                m_bMoveAllVersions = Boolean.valueOf(strValue);
        }        
        return ((Boolean) m_bMoveAllVersions).booleanValue();
    }

    private List getAuxiliaryObjects()
    {
        if (m_auxiliaryObjects == null)
        {
            // The list is a Vector, which is synchronized, and it is created lazily on first use.
            m_auxiliaryObjects = new Vector();
        }

        return m_auxiliaryObjects;
    }

    /**************************************************************************************
     * Class: MoveController
     * Description: Controls move of all versions from one folder to another
     */
    private class MoveController 
    {
        private Vector m_processedObjectIds = null;
        private String m_strObjectId = null;
        private IClipboardPasteHandler m_handler = null;
        private Component m_component = null;

        public MoveController(String strObjectId, IClipboardPasteHandler handler, Component component)
        {
            super();
            m_processedObjectIds = new Vector();
            m_strObjectId = strObjectId;    
            m_handler = handler;
            m_component = component;
        }


        /**
         * Links the primary object to the destination, unless it is already linked there, in which
         * case only an info message is added. When all versions are to be moved, it also links
         * every other version that sits in the cut handler's source folder. Returns false as soon
         * as any link fails. A DfException from the initial linked-check is only traced, and the
         * result stays true.
         */
        public boolean pasteAsLink()
        {    
            boolean bResultOfPasteAsLink = true;  
            String strDestinationId = m_handler.getDestinationId();
            Component component = getHandlerComponent(m_handler);
            NlsResourceBundle nlsBundle = new NlsResourceBundle(NLS_BUNDLE);
            InfoMessageService infoService = InfoMessageService.getService();
            try
            {
                // check if object is already linked before action
                if (strDestinationId != null && isObjectLinked(m_strObjectId, strDestinationId))
                {
                    // An object that is already linked still counts as linked, so the move goes on
                    // to cut it from the source.
                    infoService.addMessage(nlsBundle, "MSG_OBJECT_ALREADY_LINKED", component, new Object[] {m_strObjectId, strDestinationId});
                }
                else
                    bResultOfPasteAsLink = pasteAsLinkEx(m_strObjectId, m_handler);
            }
            catch (DfException e)
            {
                if (Trace.CLIPBOARD)
                    Trace.println("AbstractClipboard: Move operation error while checking for isobjectlinked for object id: " + m_strObjectId + ": " + e );
            }

            //Check if other versions has to be moved too
            if (bResultOfPasteAsLink && moveAllVersions())
            {            

                IDfCollection versionDfCol = null;
                //get the IdfObject associated with the object id passed in
                IDfSessionManager dfSessionMgr = SessionManagerHttpBinding.getSessionManager();
                IDfSession dfSession = null;
                try {

                    dfSession = 
                        dfSessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
                    IDfSysObject dfObject = (IDfSysObject) dfSession.getObject(new DfId(m_strObjectId));

                    // Versions are picked by the cut handler's source folder, so versions stored
                    // in other folders stay where they are.
                    String strParentId = getCutHandler(m_strObjectId).getSourceFolderId();
                    //Does this object have a folder id
                    if (dfObject.getHasFolder()) {
                        // Loop through the versions of this object and put all objects in the same folder 
                        // as the actual object on the clipboard.
                        versionDfCol = dfObject.getVersions("r_object_id, i_folder_id");

                        String strSourceObjectId = null;            
                        String strObjectIdInFolder = null;
                        // Stops at the first version whose link fails, so later versions are
                        // neither linked nor recorded for the cut.
                        while (bResultOfPasteAsLink && versionDfCol.next()) {

                            //Get Object id of next object version
                            strSourceObjectId = versionDfCol.getString("r_object_id");   

                            //loop through this object versions folder ids to see if in the same folder as the actual object
                            for (int versionIndex = 0; versionIndex < versionDfCol.getValueCount("i_folder_id"); versionIndex++) {
                                //Get a folder id to look at
                                strObjectIdInFolder= versionDfCol.getRepeatingString("i_folder_id", versionIndex);
                                /*
                                 * If this object version is not the actual object, and this object version is in the same folder
                                 * as the actual object, paste it as a link too so it is cut along with the actual object.
                                 */
                                if (!m_strObjectId.equals(strSourceObjectId) && strParentId.equals(strObjectIdInFolder)) {                   
                                    // The version is marked as auxiliary before pasting, so code
                                    // that calls isAuxiliaryObject() during the paste can tell it
                                    // apart from the primary object.
                                    addAuxiliaryObject(strSourceObjectId);

                                    if (!isObjectLinked(strSourceObjectId, strDestinationId))
                                    {
                                        bResultOfPasteAsLink = pasteAsLinkEx(strSourceObjectId, m_handler);
                                    }
                                    else
                                        infoService.addMessage(nlsBundle, "MSG_OBJECT_ALREADY_LINKED", component, new Object[] {strSourceObjectId, strDestinationId});

                                    if (bResultOfPasteAsLink)
                                    {
                                        // Only versions that were linked successfully, or were
                                        // already linked, are recorded, and only recorded versions
                                        // are cut later.
                                        m_processedObjectIds.add(strSourceObjectId);
                                    }

                                    // A version needs linking only once, even if it appears in
                                    // several matching folder slots.
                                    break;
                                }
                            }
                        }
                    }
                } 
                catch (DfException dfe) {
                    bResultOfPasteAsLink = false;
                    m_component.setReturnError(nlsBundle, "MSG_CLIPBOARD_MOVE_ERROR", new String[] {m_strObjectId}, dfe);
                    ErrorMessageService.getService().setNonFatalError(nlsBundle, "MSG_CLIPBOARD_MOVE_ERROR", 
                            m_component, new String[] {m_strObjectId}, dfe);
                    if (Trace.CLIPBOARD)
                        Trace.println("AbstractClipboard: Move operation error when pasting as link object id: " + m_strObjectId + ": " + dfe);
                } 
                finally {
                    try
                    {
                        // The auxiliary list is cleared unconditionally, so it never carries over
                        // into the next move.
                        removeAllAuxiliaryObjects();
                    }
                    catch(Throwable th)
                    {
                        //if something occurs here in order not to alter the flow 
                        //of the method we will ignore it and proceed
                    }
                    if (versionDfCol != null)
                        try { versionDfCol.close(); } catch (DfException dfeClose) {} //gracefully ignore
                        // Despite the indentation, this release is not inside the if block above.
                        // It runs whenever a session was obtained.
                        if (dfSession != null)	
                            dfSessionMgr.release(dfSession);
                }
            }
            return bResultOfPasteAsLink;   
        }


        /**
         * Removes the primary object from the source folder, then removes each recorded version.
         * Success is judged only by whether the object is still linked to the source folder
         * afterwards. The caller aborts the transaction when this returns false.
         */
        public boolean cut(boolean bSameDocbase)
        {    
            boolean bSuccess = true; 
            int loopIndex = 0;

            //cut object first
            IClipboardCutHandler cutHandler = getCutHandler(m_strObjectId);
            // The source folder is read before onCut, because the cut may change what the handler
            // reports.
            String strSourceFolderId = cutHandler.getSourceFolderId();

            String strObjectIdToRemove = m_strObjectId;         

            cutHandler.onCut(m_strObjectId, bSameDocbase);

            try
            {
                //the cut is successful only if the object is no longer linked to the source folder
                bSuccess = !isObjectLinked(m_strObjectId, strSourceFolderId);

                if (bSuccess && moveAllVersions())
                {
                    for (loopIndex = 0; loopIndex < m_processedObjectIds.size(); loopIndex++)
                    {
                        // The current id is kept up to date so that an error message names the
                        // object that failed.
                        strObjectIdToRemove = (String) m_processedObjectIds.elementAt(loopIndex);
                        cutHandler.onCut(strObjectIdToRemove, bSameDocbase);

                        //the version must no longer be linked to the source folder
                        bSuccess = !isObjectLinked(strObjectIdToRemove, strSourceFolderId);
                        if (!bSuccess)
                            break;
                    }
                }
            } 
            catch (DfException dfe) {
                bSuccess = false;
                NlsResourceBundle nlsBundle = new NlsResourceBundle(NLS_BUNDLE);
                m_component.setReturnError(nlsBundle, "MSG_CLIPBOARD_MOVE_ERROR", new String[] {strObjectIdToRemove}, dfe);
                ErrorMessageService.getService().setNonFatalError(nlsBundle, "MSG_CLIPBOARD_MOVE_ERROR", 
                        m_component, new String[] {strObjectIdToRemove}, dfe);
                if (Trace.CLIPBOARD)
                    Trace.println("AbstractClipboard: Move operation error when cutting object id: " + m_strObjectId + ": " + dfe);
            }

            return bSuccess;
        }


        /**
         * Checks whether the object is linked to the given folder.
         */
        private boolean isObjectLinked(String strObjectId, String strFolderId)
        throws DfException {

            boolean bResult = false;
            IDfSessionManager dfSessionMgr = SessionManagerHttpBinding.getSessionManager();
            IDfSession dfSession = null;
            try {
                dfSession = dfSessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
                int iNumAssociatedFolders = 0;
                IDfSysObject objectToReturn = null;

                objectToReturn = (IDfSysObject) dfSession.getObject(new DfId(strObjectId));
                iNumAssociatedFolders = objectToReturn.getFolderIdCount();

                for (int index = 0; index < iNumAssociatedFolders; index++) 
                {
                    if (objectToReturn.getRepeatingString("i_folder_id", index).equals(strFolderId)) 
                    {
                        bResult = true;
                        break;
                    }                        
                }
            } 
            catch (DfException ex) 
            {
                bResult = false;
            }
            finally 
            {    
                if (dfSession != null) 
                    dfSessionMgr.release(dfSession);
            }

            return bResult;
        }
    }
}

/*
 * Handles paste-from-clipboard requests for one component by copying or linking repository objects
 * into a destination folder given by id. A paste as copy reads the object's name and the user's
 * virtual-document copy preference. Under the "Prompt" preference a virtual document is queued in
 * the inner listener and the vdmcopyoption action runs; the action's completion callback later
 * copies each queued object with the option that was chosen. Every other paste as copy, and each
 * object copied from the queue, goes through copyObject. That method copies the object, clears the
 * subscriptions cache, places a copied folder under the room governing its new parent, and posts a
 * success message. Repository failures are reported on the component as a return error and a
 * non-fatal error, not thrown.
 */
package com.seldevia.webcomponent.navigation;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.services.collaboration.IRoom;
import com.seldevia.services.subscriptions.ISubscriptions;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.clipboard.ClipboardUtil;
import com.seldevia.web.formext.clipboard.IClipboardComponentProxy;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.rooms.Governance;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.environment.preferences.vdm.VdmPreferences;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.subscription.SubscriptionsHttpBinding;

import java.util.ArrayList;
import java.util.Map;

public class ClipboardPasteHandler implements IClipboardPasteHandler, IClipboardComponentProxy
{
    /**
     * One listener instance serves every prompted paste of this handler, so its queues collect
     * each virtual document pasted until the next completion callback empties them.
     */
    private VdmCopyPromptActionCompleteListener m_vdmCopyPromptActionCompleteListener = new VdmCopyPromptActionCompleteListener();
    /**
     * Read through getDestinationId by copyObject and onPasteAsLink; the constructor stores it
     * unchecked, so it may be null.
     */
    private String m_strDestId;
    private Component m_component;
    private static final String NLS_BUNDLE = "com.seldevia.webcomponent.ClipboardNlsProp";

    public ClipboardPasteHandler(Component component, String destId)
    {
        if (component == null)
        {
            throw new IllegalArgumentException("component is mandatory");
        }
        m_strDestId = destId;
        m_component = component;
    }


    public void onPasteAsCopy(String objectId)
    {
        // Stays empty if reading the object fails; the error path reports the object id instead.
        String objectName = "";
        try
        {
            IDfSession session = m_component.getDfSession();
            IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(objectId));
            objectName = sysObject.getObjectName();
            String strVdmCopyOptionPreference = VdmPreferences.getUserVdmCopyPreference();

            // A plain document with the "Prompt" preference takes the else branch and is copied
            // with option 2 without a prompt.
            if (sysObject.isVirtualDocument() && strVdmCopyOptionPreference.equals("Prompt"))
            {
                // Save data from this request for reference later in callback
                m_vdmCopyPromptActionCompleteListener.addObjectData(objectId, objectName);
                // The name is passed so the prompt can show it; the user's choice arrives later in
                // the listener's onComplete, not here.
                ArgumentList args = new ArgumentList();
                args.add("objectName", objectName);
                ActionService.execute("vdmcopyoption", args, m_component.getContext(),
                                      m_component, m_vdmCopyPromptActionCompleteListener);

            }
            else
            {
                // Maps the preference to the option passed to ClipboardUtil.copyObjectEx: "Root"
                // gives 0, "Reference" gives 1, and any other value keeps 2.
                int copyOption = 2; // default
                if(strVdmCopyOptionPreference.equals("Root")) 
                {
                    copyOption = 0;
                }
                else if(strVdmCopyOptionPreference.equals("Reference")) 
                {
                    copyOption = 1;
                }
                copyObject(objectId, objectName, copyOption);
            }
        }
        catch (DfException e)
        {
            NlsResourceBundle bundle = new NlsResourceBundle(NLS_BUNDLE);

            // The id fills the message argument because the name may not have been read when the
            // failure happened.
            m_component.setReturnError(bundle, "MSG_CLIPBOARD_PASTE_ERROR", new String[] {objectId}, null);
            WebComponentErrorService.getService().setNonFatalError(bundle, "MSG_CLIPBOARD_PASTE_ERROR", m_component, null, e);
        }
    }

    /**
     * Shared by the direct paste and the prompt callback; DfException propagates so each caller
     * reports it in its own way.
     */
    protected void copyObject(String objectId, String objectName, int copyOption) throws DfException
    {
        IDfSession session = m_component.getDfSession();

        // Only the first returned id is used below, as the id of the copied folder.
        String[] strArrayNewObjectIds = ClipboardUtil.copyObjectEx(session, objectId, getDestinationId(), copyOption);

        ISubscriptions subsService = new SubscriptionsHttpBinding().getSubscriptionsService();
        // When no subscriptions service is bound, the cache clear is skipped and the copy still
        // proceeds.
        if (subsService != null)
        {
            subsService.clearCache(session.getDocbaseName());
        }

        if (FolderUtil.isFolderType(objectId))
        {
            // A copied folder is governed by the room that governs its new parent
            if (strArrayNewObjectIds.length > 0)
            {
                IDfPersistentObject parentObject = session.getObject(new DfId(getDestinationId()));
                if (Governance.isGoverned(parentObject)) // Check if the parent is governed
                {
                    IRoom governingRoom = (IRoom) session.getObject(Governance.getRoomId(parentObject));
                    IDfSysObject newFolder = (IDfSysObject) session.getObject(new DfId(strArrayNewObjectIds[0]));

                    // A room is not put under another room's governance; only a plain folder is
                    // governed and then saved.
                    if (!(newFolder instanceof IRoom))
                    {
                        governingRoom.govern(newFolder, true);
                        newFolder.save();
                    }
                }
            }
        }

        NlsResourceBundle bundle = new NlsResourceBundle(NLS_BUNDLE);
        // One message is posted per copied object, so a prompted batch of three shows three
        // messages.
        MessageService.addMessage(bundle, "MSG_CLIPBOARD_COPY_SUCCESS", m_component, new Object[] {objectName});
    }

    // Callback for the vdmcopyoption action; copies the queued virtual documents with the selected options
    private class VdmCopyPromptActionCompleteListener implements IActionCompleteListener
    {
        /**
         * Parallel queues: index i in both lists describes the same object, and both lists are
         * cleared together.
         */
        private ArrayList m_idsOfVdmsToCopy = new ArrayList(0);
        private ArrayList m_namesOfVdmsToCopy = new ArrayList(0);

        public void addObjectData(String objectId, String objectName)
        {
            m_idsOfVdmsToCopy.add(objectId);
            m_namesOfVdmsToCopy.add(objectName);
        }

        public void onComplete(String actionId, boolean bSuccess, Map mResults)
        {
            // The selected options are expected in the same order as the queued objects, one
            // Integer per object; objects without a selected option are not copied.
            ArrayList selectedPreferences = bSuccess ? (ArrayList)mResults.get("selectedCopyPreference") : null;
            // Starts at the queue length; it is lowered below when fewer options come back.
            int numberOfVdmsToCopy = m_idsOfVdmsToCopy.size();

            try
            {
                // A failed action, or a result without that entry, copies nothing, but the finally
                // block still empties the queues.
                if (selectedPreferences == null)
                {
                    return;
                }
                // With three queued objects and two options, only the first two are copied and the
                // third is dropped when the queues are cleared.
                numberOfVdmsToCopy = Math.min(numberOfVdmsToCopy, selectedPreferences.size());
                for (int currentIndex = 0; currentIndex < numberOfVdmsToCopy; currentIndex++)
                {
                    String objectId = (String)m_idsOfVdmsToCopy.get(currentIndex);
                    String objectName = (String)m_namesOfVdmsToCopy.get(currentIndex);
                    int copyOption = ((Integer)selectedPreferences.get(currentIndex)).intValue();

                    // A failure here ends the loop, so later queued objects are not copied.
                    copyObject(objectId, objectName, copyOption);

                }
            }
            catch (DfException e)
            {
                NlsResourceBundle bundle = new NlsResourceBundle(NLS_BUNDLE);
                // No message argument is passed, since the failing object's id is not kept outside
                // the loop.
                m_component.setReturnError(bundle, "MSG_CLIPBOARD_PASTE_ERROR", null, null);
                WebComponentErrorService.getService().setNonFatalError(bundle, "MSG_CLIPBOARD_PASTE_ERROR", m_component, null, e);
            }
            finally
            {
                // Flush the ArrayLists
                m_idsOfVdmsToCopy.clear();
                m_namesOfVdmsToCopy.clear();
            }
        }
    }

    public void onPasteAsLink(String objectId)
    {
        String objectName = "";
        NlsResourceBundle bundle = new NlsResourceBundle(NLS_BUNDLE);
        // Unlike copying, which uses the component's session, linking takes its own session for
        // the current repository, and that session must be released.
        IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfPersistentObject argObject = session.getObject(new DfId(objectId));
            IDfSysObject sysObject = (IDfSysObject)argObject;
            objectName = sysObject.getObjectName();

            ClipboardUtil.linkObject(session, objectId, getDestinationId());
            MessageService.addMessage(bundle, "MSG_CLIPBOARD_LINK_SUCCESS", m_component, new Object[] {objectName});
        }
        catch (DfException e)
        {
            m_component.setReturnError(bundle, "MSG_CLIPBOARD_PASTE_ERROR", new String[] {objectId}, null);
            WebComponentErrorService.getService().setNonFatalError(bundle, "MSG_CLIPBOARD_PASTE_ERROR", m_component, null, e);
        }
        finally
        {
            // The session is still null if getSession threw, so there is nothing to release.
            if (session != null)
            {
                sMgr.release(session);
            }
        }
    }

    public String getDestinationId()
    {
        return m_strDestId;
    }

    /**
     * The id is read at each paste, so changing it before a prompt completes also redirects that
     * queued copy.
     */
    public void setDestinationId(String destId)
    {
        m_strDestId = destId;
    }

    public Component getComponent()
    {
        return m_component;
    }
}

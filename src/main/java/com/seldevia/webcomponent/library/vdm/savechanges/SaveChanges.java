package com.seldevia.webcomponent.library.vdm.savechanges;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.contenttransfer.checkin.CheckinContainer;
import com.seldevia.webcomponent.navigation.vdm.ModifiedVDMNodes;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *
 * <p>
 * SaveChanges contains the logic and the control for component savechanges.
 *
 *
 * <p>
 * Component Name : savechanges (SaveChanges.java) Option [startpage] :
 * savechanges.start (start.inc) Option [promptsavechanges] :
 * savechanges.prompt (prompt.inc)
 *
 */
public class SaveChanges extends Component
    implements IActionCompleteListener
{

	/**
	 *  The control id for the container/panel that is used in the application that is not included in a dialog.
	 *  The container should be initially visible and should be made invisible when the checkin has completed.
	 */
    public static final String INCLUDETIMEOUTCONTROLPANEL_CONTROL = "includetimeoutpanel";

    /**
     * Creates a new instance of SaveChanges.
     */
    public SaveChanges()
    {
        m_objectIdArg = null;
        m_checkInInvoked = false;
        m_closeUponCompletion = false;
    }

    /**
     * Initializes this component.
     * If the incoming argument list contains objectId,
     * this is an indicator that we are checking in VD members of the document
     * or folder with this id. If this condition
     * exists, we want to look at modification only within the member object
     * indicated by the objectId.
     * <p>
     * The prompt page is also set whenever there is a modified member object
     * to check in so the user will see it else the user does not
     * get prompted.
     *
     * Unless closeUponCompletion is set, the timeout panel is hidden.
     *
     * @param arglist argument list
     */
    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        m_objectIdArg = arglist.get(OBJECT_ID_ARG);
        // Boolean.valueOf yields false for a missing or non-"true" argument, so closing on
        // completion is opt-in.
        m_closeUponCompletion = Boolean.valueOf(arglist.get(CLOSE_UPON_COMPLETION_ARG)).booleanValue();
        ModifiedVDMNodes modifiedvdmnodes = ModifiedVDMNodes.getInstance();
        int i = 0;
        boolean isModified;
        // Without an objectId (null or empty) any modified node anywhere triggers the prompt; with
        // one, only that object's virtual document is checked.
        if(m_objectIdArg == null || m_objectIdArg.length() <= 0)
            isModified = modifiedvdmnodes.doModifiedNodesExist();
        else
            isModified = modifiedvdmnodes.isVdmModified(m_objectIdArg);
        // When nothing is modified the component stays on its configured start page, on which
        // canCancelChanges reports false.
        if(isModified)
        {
            setComponentPage("prompt");
        }
        // The timeout panel shows only when the window is to close on completion; otherwise it is
        // hidden from the start.
        if(!m_closeUponCompletion)
        {
            Panel pnl = (Panel)getControl(INCLUDETIMEOUTCONTROLPANEL_CONTROL, com.seldevia.web.form.control.Panel.class);
            pnl.setVisible(false);
        }
    }

    /**
     * Runs on every render but acts only after onCommitChanges has fired the checkins, telling the
     * client either that checkin finished or that the window should close.
     */
    public void onRender()
    {
        if(m_checkInInvoked && !m_closeUponCompletion)
        {
            setClientEvent("checkInCompleted", null);
        } else
        if(m_checkInInvoked && m_closeUponCompletion)
        {
            Panel pnl = (Panel)getControl(INCLUDETIMEOUTCONTROLPANEL_CONTROL, com.seldevia.web.form.control.Panel.class);
            pnl.setVisible(false);
            setClientEvent("closeWindow", null);
        }
    }

    /**
     * Overrides the behavior of canCancelChanges() in component.
     * <p>
     * Used by the ButtonContainer to compute the isEnabled state of the
     * Cancel button for the component.
     *
     * @return true if page is not start page
     */
    public boolean canCancelChanges()
    {
        return !getComponentPage().equals("start");
    }

    /**
     * Overrides the action for the Cancel button.
     *
     * Any changes done via VDM to the
     * object (member document or folder) that is either "this" or a child
     * are discarded. When nothing is modified after this change is made,
     * the AllChangesSavedOrDiscarded client event is fired. When used
     * to checkin the VD or VD descendent indicated by
     * the arg objectId that is passed to this component, the calling
     * Edit for instance, should then react to this client event by
     * checking back in the VD passed as an argument.
     *
     * @return false when closing upon completion, otherwise the result of the superclass
     */
    public boolean onCancelChanges()
    {
        setReturnValue("changesDiscarded", "true");
        try
        {
            IDfSession idfsession = getDfSession();
            ModifiedVDMNodes modifiedvdmnodes = ModifiedVDMNodes.getInstance();
            // Unlike onInit, only null counts as "no objectId" here; an empty string is passed on
            // to discardChangesForObject.
            if(m_objectIdArg == null)
            {
                modifiedvdmnodes.discardChangesForAllObjects(idfsession);
                if(!modifiedvdmnodes.doModifiedNodesExist())
                {
                    setClientEvent("AllChangesSavedOrDiscarded", null);
                }
            } else
            {
            	modifiedvdmnodes.discardChangesForObject(idfsession, m_objectIdArg);
                // The event fires only if discarding left no modified nodes at all, not just none
                // under this object.
                if(!modifiedvdmnodes.doModifiedNodesExist())
                {
                    setClientEvent("AllChangesSavedOrDiscarded", null);
                }
            }
        }
        catch(DfException dfexception)
        {
            onError(dfexception);
        }
        // When closing on completion the window is closed client-side, and false keeps the
        // component from returning normally.
        if(m_closeUponCompletion)
        {
            Panel pnl = (Panel)getControl(INCLUDETIMEOUTCONTROLPANEL_CONTROL, com.seldevia.web.form.control.Panel.class);
            pnl.setVisible(false);
            setClientEvent("closeWindow", null);
            return false;
        } else
        {
            return super.onCancelChanges();
        }
    }

    /**
     * Overrides the action for Ok button.
     * Will accept failure to complete the form. This method triggers
     * the checkin action for each doc that needs to be checked in.
     * The return value will indicate success or failure eventually.
     *
     * @return boolean success/failure
     */
    public boolean onCommitChanges()
    {
        String pagestr = getComponentPage();
        // A second Ok press, or Ok on the start page, must not start checkins again; it only
        // closes, acknowledges or defers to the superclass.
        if(m_checkInInvoked || !pagestr.equals("prompt"))
        {
            if(m_closeUponCompletion)
            {
                // False leaves closing to the client event raised in onRender.
                return false;
            }
            if(m_checkInInvoked)
            {
                return true;
            } else
            {
                return super.onCommitChanges();
            }
        }
        setReturnValue("changesDiscarded", "false");
        ModifiedVDMNodes modifiedvdmnodes = ModifiedVDMNodes.getInstance();
        // Outer map keys are virtual document root object ids; each value maps node id to the
        // object id to check in.
        Map map = modifiedvdmnodes.getVirtualDocumentNodesForCheckin(m_objectIdArg);
        // Set before the actions run so that renders and repeated commits during the asynchronous
        // checkins see it as started.
        m_checkInInvoked = true;
        String vdmRootObjectId = null;
        String nodeId = null;
        String objectId = null;
        Set set = map.entrySet();
        java.util.Map.Entry entry;
        for(Iterator iterator = set.iterator(); iterator.hasNext();)
        {
            entry = (java.util.Map.Entry)iterator.next();
            vdmRootObjectId = (String)entry.getKey();
            Map nodeIdToObjectId = (Map)entry.getValue();
            Set nodeEntries = nodeIdToObjectId.entrySet();
            java.util.Map.Entry nodeEntry;
            for(Iterator nodeIterator = nodeEntries.iterator(); nodeIterator.hasNext();)
            {
                nodeEntry = (java.util.Map.Entry)nodeIterator.next();
                nodeId = (String)nodeEntry.getKey();
                objectId = (String)nodeEntry.getValue();
                // Fire one checkin request per modified node
                ArgumentList arglist = new ArgumentList();
                arglist.add("objectId", objectId);
                arglist.add("vdmRootObjectId", vdmRootObjectId);
                arglist.add("nodeId", nodeId);
                // This component is the completion listener, so onComplete runs once per checkin
                // request.
                ActionService.execute("checkin", arglist, getContext(), this, this);
            }

        }

        // False keeps the component open until the checkins report back through onComplete.
        return false;
    }

    /**
     * The IActionCompleteListener callback.
     *
     * @param actionName : the name of the action that has been completed
     * @param success : The success/failure indicator of the run even it it was never completed.
     * @param map : The argument list from the check in operation. This will be retrieved by Check in container.
     */
    public void onComplete(String actionName, boolean success, Map map) {
        // Only checkins whose returned "success" value is the string "true" are counted; failures
        // leave their nodes marked as modified.
        if(actionName.equals("checkin") && Boolean.valueOf((String)map.get("success")).booleanValue())
        {
            ModifiedVDMNodes modifiedvdmnodes = ModifiedVDMNodes.getInstance();
            Map newObjectIds = CheckinContainer.retrieveReturnObjectIds(map);
            setReturnValue(CheckinContainer.NEW_OBJECT_IDS, newObjectIds);
            Set set = newObjectIds.keySet();
            String originalObjectId;
            // Each checked-in original object id is cleared from the modified set; the old-to-new
            // id map is also handed back to the caller.
            for(Iterator iterator = set.iterator(); iterator.hasNext(); modifiedvdmnodes.removeModifiedObject(originalObjectId))
            {
                originalObjectId = (String)iterator.next();
            }

            // With several checkins under way, only the one that clears the last modified node
            // raises this event.
            if(!modifiedvdmnodes.doModifiedNodesExist())
            {
                setClientEvent("AllChangesSavedOrDiscarded", null);
            }
        }
    }

    private static final String OBJECT_ID_ARG = "objectId";
    private static final String PROMPT_PAGE = "prompt";
    private static final String NO_CHANGES_PAGE = "start";
    private static final String CHANGES_DISCARDED = "changesDiscarded";
    private String m_objectIdArg;
    private boolean m_checkInInvoked;
    private boolean m_closeUponCompletion;
    private static final String CLOSE_UPON_COMPLETION_ARG = "closeUponCompletion";

}

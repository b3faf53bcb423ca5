/*
 * Shows and changes the IRM profile applied to one repository object. On init it looks up the
 * object's current profile and fills read-only labels from it. The remove link is enabled only
 * when the object's content is not yet protected. Picking a profile in a nested locator refreshes
 * the labels and records it in m_strSelectedProfileId, and commit applies that choice through the
 * IRM service when it differs from the current profile. Removal goes through a nested dialog; on
 * success the profile is removed and the top form is ended.
 */
package com.seldevia.webcomponent.library.irm;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.irm.IIRMProfile;
import com.seldevia.services.irm.IIRMService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Map;

public class IRMApplyProfile extends Component
{

    public IRMApplyProfile()
    {
        m_strObjectId = null;
        m_strProfileId = null;
        m_strSelectedProfileId = null;
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        String id = args.get("objectId");
        // A missing or empty objectId is rejected with IllegalArgumentException, because every
        // later lookup and update is keyed on it.
        if(id == null || id.length() == 0)
        {
            throw new IllegalArgumentException("objectId is a required parameter");
        } else
        {
            m_strObjectId = id;
            try
            {
                // Both flags start false, so an object without a profile gets a disabled, hidden
                // remove link.
                boolean visible = false;
                boolean enable = false;
                Link l = (Link)getControl("removeprotlink", com.seldevia.web.form.control.Link.class);
                IIRMService irmService = (IIRMService)getDfSession().getClient().newService("com.seldevia.services.irm.IIRMService", getDfSession().getSessionManager());
                // A null result means the object has no profile. The labels then keep their
                // initial content, and m_strProfileId stays null, which commit treats as a first
                // assignment.
                IDfId pid = irmService.getObjectIRMProfile(getDfSession(), new DfId(m_strObjectId));
                if(pid != null)
                {
                    // updateControls also sets m_strSelectedProfileId to the current profile, so
                    // committing without picking another profile changes nothing.
                    m_strProfileId = pid.toString();
                    updateControls(m_strProfileId);
                    IDfSysObject theObject = (IDfSysObject)getDfSession().getObject(new DfId(id));
                    // Removal is offered only while the object's content is unprotected; once it
                    // is protected, the link is disabled and hidden.
                    if(!irmService.hasProtectedContent(theObject))
                        enable = visible = true;
                    else
                        enable = visible = false;
                }
                l.setEnabled(enable);
                l.setVisible(visible);
            }
            catch(DfException ex)
            {
                // The error is recorded both as the return error and as a non-fatal message, and
                // init then returns normally.
                setReturnError("MSG_ERROR", null, ex);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", ex);
            }
            return;
        }
    }

    public void onRender()
    {
        super.onRender();
    }

    /**
     * Calls setObjectIRMProfile only when a profile is selected and it differs from the current
     * one, or when there is no current profile. For example: current A and selected B applies B;
     * current A and selected A does nothing; no current profile and selected B applies B. valid
     * stays true, so failures appear only as error messages.
     */
    public boolean onCommitChanges()
    {
        boolean valid = true;
        try
        {
            IIRMService irmService = (IIRMService)getDfSession().getClient().newService("com.seldevia.services.irm.IIRMService", getDfSession().getSessionManager());
            if(m_strSelectedProfileId != null && m_strSelectedProfileId.length() > 0)
                if(m_strProfileId != null)
                {
                    if(!m_strSelectedProfileId.equals(m_strProfileId))
                    {
                        irmService.setObjectIRMProfile(getDfSession(), new DfId(m_strObjectId), new DfId(m_strSelectedProfileId));
                        MessageService.addMessage(this, "MSG_APPLY_PROFILE_SUCCESS");
                    }
                } else
                {
                    irmService.setObjectIRMProfile(getDfSession(), new DfId(m_strObjectId), new DfId(m_strSelectedProfileId));
                    MessageService.addMessage(this, "MSG_APPLY_PROFILE_SUCCESS");
                }
        }
        catch(Exception ex)
        {
            // Any exception, including one from creating the service, reports
            // MSG_APPLY_PROFILE_FAILED, and the success message is then not added.
            setReturnError("MSG_APPLY_PROFILE_FAILED", null, ex);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_APPLY_PROFILE_FAILED", null, ex);
        }
        return valid;
    }

    /**
     * Opens the profile locator nested in this component; the listener below runs when the locator
     * returns.
     */
    public void onChangeProfile(com.seldevia.web.form.control.Link link, ArgumentList arg)
    {
        IReturnListener listener = new IReturnListener() {

            public void onReturn(Form container, Map returnData)
            {
                if(returnData != null)
                {
                    LocatorItemResultSet results = (LocatorItemResultSet)returnData.get("_locator_sel");
                    // Only the first selected row is used, and its r_object_id is taken as the new
                    // profile id.
                    if(results != null && results.first())
                    {
                        String objectId = (String)results.getObject("r_object_id");
                        // Picking the profile that is already selected skips the reload. Any other
                        // id reloads the labels and becomes the selection that commit will apply.
                        if(objectId != null && !objectId.equals(m_strSelectedProfileId))
                            updateControls(objectId);
                    }
                }
            }
        }
;
        setComponentNested("irmprofilelocatorcontainer", getContext(), listener);
    }

    /**
     * Does nothing when the object had no profile at init. Otherwise it opens the irmremoveprofile
     * component in a nested dialog container and passes it the object and profile ids.
     */
    public void onRemoveProfile(com.seldevia.web.form.control.Link link, ArgumentList arg)
    {
        if(m_strProfileId != null)
        {
            ArgumentList args = new ArgumentList();
            args.add("objectId", m_strObjectId);
            args.add("profileId", m_strProfileId);
            args.add("component", "irmremoveprofile");
            IReturnListener listener = new IReturnListener() {

                public void onReturn(Form container, Map returnData)
                {
                    if(returnData != null)
                    {
                        // The nested component reports its outcome as a string under success. Only
                        // the exact value true removes the profile; false, null or missing return
                        // data leave everything unchanged.
                        String success = (String)returnData.get("success");
                        if(success != null)
                        {
                            // Inside the anonymous listener, this is the listener itself, so the
                            // log entry is attributed to it.
                            DfLogger.warn(this, success, null, null);
                            if(success.equals("true"))
                            {
                                // The top form must be a Component for this cast to work; after
                                // removal it is ended with setComponentReturn.
                                removeProfile();
                                ((Component)getTopForm()).setComponentReturn();
                            }
                        }
                    }
                }
            }
;
            setComponentNested("dialogcontainer", args, getContext(), listener);
        }
    }

    /**
     * Loads the profile by id and shows its name, its server's name and three yes/no settings. The
     * id becomes the selection before loading, so it stays selected even if loading fails; in that
     * case all labels are cleared.
     */
    private void updateControls(String profileId)
    {
        m_strSelectedProfileId = profileId;
        try
        {
            IIRMProfile profile = (IIRMProfile)getDfSession().getObject(new DfId(m_strSelectedProfileId));
            initLabel("irmprofile", profile.getObjectName());
            initLabel("server_name", profile.getServer().getObjectName());
            initLabel("replace_content", profile.getReplaceContent());
            initLabel("protect_immed", profile.getProtectImmediately());
            initLabel("disable_old", profile.getDisableOldVersions());
        }
        catch(DfException ex)
        {
            setReturnError("MSG_ERROR", null, ex);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", ex);
            clearControls();
        }
    }

    /**
     * Resets all five profile labels to empty text; updateControls calls this when a profile
     * cannot be loaded.
     */
    private void clearControls()
    {
        initLabel("irmprofile", "");
        initLabel("server_name", "");
        initLabel("replace_content", "");
        initLabel("protect_immed", "");
        initLabel("disable_old", "");
    }

    private void initLabel(String id, String text)
    {
        Label label = (Label)getControl(id, com.seldevia.web.form.control.Label.class);
        label.setLabel(text);
    }

    /**
     * Boolean profile settings are shown as the localized MSG_YES or MSG_NO text.
     */
    private void initLabel(String id, boolean value)
    {
        if(value)
            initLabel(id, getString("MSG_YES"));
        else
            initLabel(id, getString("MSG_NO"));
    }

    /**
     * Removes the object's profile through the IRM service. m_strProfileId and the labels are not
     * reset here; the caller ends the top form right afterwards.
     */
    private void removeProfile()
    {
        try
        {
            IIRMService irmService = (IIRMService)getDfSession().getClient().newService("com.seldevia.services.irm.IIRMService", getDfSession().getSessionManager());
            irmService.removeObjectIRMProfile(getDfSession(), new DfId(m_strObjectId));
            MessageService.addMessage(this, "MSG_REMOVE_PROFILE_SUCCESS");
        }
        catch(Exception ex)
        {
            setReturnError("MSG_REMOVE_PROFILE_FAILED", null, ex);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_REMOVE_PROFILE_FAILED", null, ex);
        }
    }

    /**
     * Id of the object whose profile is shown; it is required and set once in onInit.
     */
    private String m_strObjectId;
    /**
     * Profile that commit will apply: the current one after init, or the one last picked in the
     * locator. It is null when the object had no profile and none has been picked.
     */
    private String m_strSelectedProfileId;
    /**
     * Profile the object had at init, or null if none. Commit uses it to decide whether to apply
     * the selection, and removal runs only when it is set.
     */
    private String m_strProfileId;
    private static final String s_strServiceName = "com.seldevia.services.irm.IIRMService";
    private static final String s_strProfileLabel = "irmprofile";
    private static final String s_strServerLabel = "server_name";
    private static final String s_strReplaceLabel = "replace_content";
    private static final String s_strProtectLabel = "protect_immed";
    private static final String s_strDisableOldLabel = "disable_old";
}

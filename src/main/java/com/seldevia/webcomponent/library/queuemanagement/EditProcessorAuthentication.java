/*
 * Edits one processor entry in a modal dialog. It shows the user name, fills drop-downs for skill
 * level, work queue and doc profile, and preselects the values passed in as arguments. On commit
 * it returns the three selected values under the same argument keys it was given. The queue list
 * is always disabled, so the queue cannot be changed. The doc profile list is enabled only when
 * docprofile_enable is "true". Skill names come from QueueManagementUtil through the session,
 * while queues and doc profiles come from a work queue service that is created lazily and cached.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.Vector;

public class EditProcessorAuthentication extends Component
{
    /**
     * Created on the first getWorkQueueService call. updateQueueNames and updateDocProfiles call
     * that method and then read this field directly.
     */
    protected IWorkQueueMgmt m_wqMgr = null;
    protected QueueManagementUtil m_qmUtil = new QueueManagementUtil();
    /**
     * Must be set in onInit before updateDocProfiles runs, because that method uses it to enable
     * or disable the doc profile list.
     */
    protected boolean m_enableDocProfile = false;

    public static final String USER_LABEL = "__USER_LABEL";
    public static final String SKILL_DROPDOWN = "__SKILL_DROPDOWN";
    public static final String SKILL_LABEL = "__SKILL_LABEL";
    public static final String QUEUE_DROPDOWN = "__QUEUE_DROPDOWN";
    public static final String QUEUE_LABEL = "__QUEUE_LABEL";
    public static final String DOCPROFILE_DROPDOWN = "__DOCPROFILE_DROPDOWN";
    public static final String DOCPROFILE_LABEL = "__DOCPROFILE_LABEL";
    /**
     * These keys name both the incoming arguments and the return values, so the caller reads its
     * answers back under the names it sent.
     */
    public static final String PARAM_SKILL_NLS = "skill";
    public static final String PARAM_WQ_NAME = "wq_name";
    public static final String PARAM_DOC_PROFILE_NAME = "docprofile_name";
    public static final String PARAM_USER_NAME = "username";
    public static final String PARAM_DOC_PROFILE_ENABLE = "docprofile_enable";

    @Override
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        String user, dpName, skill, wqName;
        user = args.get(PARAM_USER_NAME);
        dpName = args.get(PARAM_DOC_PROFILE_NAME);
        skill = args.get(PARAM_SKILL_NLS);
        wqName = args.get(PARAM_WQ_NAME);
        // Comparing against the literal means a missing argument gives false, while "TRUE" or
        // "true" gives true.
        m_enableDocProfile = "true".equalsIgnoreCase(args.get(PARAM_DOC_PROFILE_ENABLE));
        ((Label) getControl(USER_LABEL, Label.class)).setLabel(user);

        try
        {
            // The fills run in this order inside one try. If the skill fill throws, neither the
            // queue list nor the doc profile list is filled, yet the dialog still opens modal.
            updateSkillLevels(skill);
            updateQueueNames(wqName);
            updateDocProfiles(dpName);
        }
        catch (DfException e)
        {
        }
        setModal(true);
    }

    /**
     * Get the work queue service interface.
     */
    protected IWorkQueueMgmt getWorkQueueService() throws DfException
    {
        if (m_wqMgr == null)
        {
            IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
            m_wqMgr = QueueManagementUtil.createWorkQueueService(sMgr, SessionManagerHttpBinding.getCurrentDocbase());
            m_wqMgr.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
        }
        return m_wqMgr;
    }

    /**
     * Get the skill levels and set the skill that was passed in.
     */
    protected void updateSkillLevels(String skill) throws DfException
    {
        DropDownList dd = (DropDownList) getControl(SKILL_DROPDOWN, DropDownList.class);
        // Each skill name in the returned vector becomes both the label and the value of one
        // option.
        Vector nls = m_qmUtil.getSkillNls(getDfSession());
        int nLen = nls.size();
        for (int i = 0; i < nLen; i++)
        {
            String nlsName = (String) nls.elementAt(i);
            Option o = new Option();
            o.setLabel(nlsName);
            o.setValue(nlsName);
            dd.addOption(o);
        }
        // Preselects only when a non-empty skill was passed; otherwise the list keeps its default
        // selection.
        if ((skill != null) && (skill.length() > 0))
            dd.setValue(skill);
    }

    /**
     * Update the queue names in the drop-down and set the one that was passed in.
     */
    protected void updateQueueNames(String wqName) throws DfException
    {
        // Called only to make sure m_wqMgr is set; the returned reference is ignored and the field
        // is used below.
        getWorkQueueService();
        DropDownList dd = (DropDownList) getControl(QUEUE_DROPDOWN, DropDownList.class);
        IDfCollection wqCol = m_wqMgr.getWorkQueuesOfCategories(null, true, null);
        try
        {
            while (wqCol.next())
            {
                Option o = new Option();
                o.setLabel(wqCol.getString("wq_name"));
                o.setValue(wqCol.getString("wq_name"));
                dd.addOption(o);
            }
            // Unlike skill and doc profile, the queue is set even when it is null or empty. The
            // list is then disabled, so the caller's queue comes back unchanged on commit.
            dd.setValue(wqName);
            dd.setEnabled(false);
        }
        finally
        {
            // The collection is closed in finally, so it is released even if adding options or
            // setting the value throws.
            wqCol.close();
        }
    }

    /**
     * Update the doc profile names in the drop-down and set the one that was passed in.
     */
    protected void updateDocProfiles(String dpName) throws DfException
    {
        getWorkQueueService();
        DropDownList dd = (DropDownList) getControl(DOCPROFILE_DROPDOWN, DropDownList.class);
        IDfCollection wqCol = m_wqMgr.getWorkQueueDocProfiles();
        try
        {
            // The first option uses the localized "any doc profile" text as both label and value.
            // If it is chosen, the commit returns that display text rather than a real profile
            // name.
            String allDP = getString("MSG_ANY_DOC_PROFILE");
            Option o = new Option();
            o.setLabel(allDP);
            o.setValue(allDP);
            dd.addOption(o);
            while (wqCol.next())
            {
                o = new Option();
                o.setLabel(wqCol.getString("doc_profile_name"));
                o.setValue(wqCol.getString("doc_profile_name"));
                dd.addOption(o);
            }
            // With no profile passed in, the "any" option added first stays selected by default.
            if ((dpName != null) && (dpName.length() > 0))
                dd.setValue(dpName);
            dd.setEnabled(m_enableDocProfile);
        }
        finally
        {
            wqCol.close();
        }
    }

    @Override
    public boolean onCommitChanges()
    {
        // At the end of a commit, putting the return values
        // and returning true causes the dialog to close with those return
        // values
        DropDownList skill_ctl = (DropDownList) getControl(SKILL_DROPDOWN, DropDownList.class),
                queue_ctl = (DropDownList) getControl(QUEUE_DROPDOWN, DropDownList.class),
                dp_ctl = (DropDownList) getControl(DOCPROFILE_DROPDOWN, DropDownList.class);
        // docprof_name can be the localized "any" string described in updateDocProfiles.
        String skill_nls = skill_ctl.getValue(), wq_name = queue_ctl.getValue(), docprof_name = dp_ctl.getValue();
        setReturnValue(PARAM_SKILL_NLS, skill_nls);
        setReturnValue(PARAM_WQ_NAME, wq_name);
        setReturnValue(PARAM_DOC_PROFILE_NAME, docprof_name);
        return true;
    }

}

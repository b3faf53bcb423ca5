/*
 * Adds a skill entry to a named user's work queue profile. onInit records the user name and turns
 * on the document profile choice before the base setup runs. onCommitChanges reads the skill,
 * queue and document profile dropdowns and converts the skill label to a level. It then finds or
 * creates the user's profile, adds the skill and saves.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.services.workqueue.IWorkQueueUserProfile;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.form.control.DropDownList;

/**
 * The UpdateProcessorAuthentication class is used to add a skill to a user's work queue
 * profile.
 */
public class UpdateProcessorAuthentication extends EditProcessorAuthentication
{
    private String m_userName = null;

    public static final String PARAM_USER_NAME = "username";

    public UpdateProcessorAuthentication()
    {
    }

    @Override
    public void onInit(ArgumentList arglist)
    {
        // Both steps happen before super.onInit so that the base class sees the docprofile_enable
        // argument.
        m_userName = arglist.get(PARAM_USER_NAME);
        arglist.add("docprofile_enable", "true");
        super.onInit(arglist);
    }

    @Override
    public boolean onCommitChanges()
    {
        DropDownList skillDropDown =
                (DropDownList) getControl("__SKILL_DROPDOWN", DropDownList.class);
        DropDownList queueDropDown =
                (DropDownList) getControl("__QUEUE_DROPDOWN", DropDownList.class);
        DropDownList docProfileDropDown =
                (DropDownList) getControl("__DOCPROFILE_DROPDOWN", DropDownList.class);

        String value1 = skillDropDown.getValue();
        String value2 = queueDropDown.getValue();
        String value3 = docProfileDropDown.getValue();

        // The localized any-profile label is stored as an empty document profile rather than as
        // text.
        if (getString("MSG_ANY_DOC_PROFILE").equals(value3))
        {
            value3 = "";
        }

        try
        {
            IDfSession session = getDfSession();
            int skillLevel = m_qmUtil.getSkillDataFromNls(session, value1);
            IWorkQueueUserProfile profile = null;
            // The user name is quoted with DfUtil.toQuotedString before it goes into the
            // qualification; a null result means the user has no profile yet, so one is created
            // and named.
            profile =
                    (IWorkQueueUserProfile) session
                            .getObjectByQualification("dmc_workqueue_user_profile where user_name="
                                    + DfUtil.toQuotedString(m_userName));
            if (profile == null)
            {
                profile =
                        (IWorkQueueUserProfile) getDfSession().newObject(
                                "dmc_workqueue_user_profile");
                profile.setUserName(m_userName);
            }
            profile.addSkill(value2, value3, skillLevel);
            profile.save();
        } catch (DfException ex)
        {
            // Errors are reported as non-fatal, and the method still returns true.
            ErrorMessageService.getService().setNonFatalError(this,
                    "MSG_ERROR_SHOWING_USERPROFILE_ATTRIBUTES", ex);
        }
        return true;
    }
}

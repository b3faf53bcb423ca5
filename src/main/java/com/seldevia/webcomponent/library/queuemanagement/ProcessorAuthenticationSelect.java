/*
 * Offers two dropdowns for a new queue authorization: skill labels from QueueManagementUtil, and
 * document profile names from the work queue service preceded by a localized "any" entry. onInit
 * fills both, and ProcessorAuthenticationLocatorContainer reads the chosen values through the two
 * getters.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.Vector;

public class ProcessorAuthenticationSelect extends Component
{

    public static final String SKILL_CONTROL_NAME      = "__SKILL_CONTROL_NAME";
    public static final String DOCPROFILE_CONTROL_NAME = "__DOCPROFILE_CONTROL_NAME";

    /**
     * Created on first use by getWorkQueueService and reused afterwards.
     */
    private IWorkQueueMgmt m_wqMgr       = null;
    private QueueManagementUtil m_qmUtil = new QueueManagementUtil();



    /**
     *
     * @return
     */
    public String getSkillLevelNls()
    {
        DropDownList dd;
        dd = (DropDownList)getControl(SKILL_CONTROL_NAME, DropDownList.class);
        // Returns the selected skill label, since each option's value equals its label.
        return(dd.getValue());
    }

    public String getDocProfileName()
    {
        DropDownList dd;
        dd = (DropDownList)getControl(DOCPROFILE_CONTROL_NAME, DropDownList.class);
        return(dd.getValue());
    }

    /**
     *
     */
    public void onInit(ArgumentList arguments)
    {
        super.onInit(arguments);


        try
        {
            updateSkillLevels();
            updateDocProfiles();
        }
        catch (DfException e)
        {
        }
    }

    /**
     *
     */
    protected IWorkQueueMgmt getWorkQueueService() throws DfException
    {
        // The service is created once for the current session manager and docbase, then bound to
        // that docbase.
        if (m_wqMgr == null)
        {
            m_wqMgr = QueueManagementUtil
                          .createWorkQueueService(SessionManagerHttpBinding
                                                      .getSessionManager(),
                                                  SessionManagerHttpBinding
                                                      .getCurrentDocbase());
            m_wqMgr.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
        }
        return m_wqMgr;
    }

    /**
     *
     * @throws DfException
     */
    protected void updateSkillLevels() throws DfException
    {
        DropDownList              dropdown  = (DropDownList)getControl(SKILL_CONTROL_NAME,
                                                                  DropDownList.class);
        // Each skill label is used as both label and value, matching what ProcessorAttributes
        // later converts back to a level.
        Vector                    skills    = m_qmUtil.getSkillNls(getDfSession());

        int count = skills.size();
        for (int cntr=0; cntr<count; cntr++)
        {
           String skill = (String)skills.elementAt(cntr);

           Option option = new Option();
           option.setLabel(skill);
           option.setValue(skill);

           dropdown.addOption(option);
        }
    }

    /**
     *
     * @throws DfException
     */
    protected void updateDocProfiles() throws DfException
    {
        // Called only to make sure m_wqMgr is set, because the following lines use the field
        // directly.
        getWorkQueueService();
        DropDownList    dd = (DropDownList)getControl(DOCPROFILE_CONTROL_NAME,
                                                                  DropDownList.class);

        IDfCollection   coll_profile = m_wqMgr.getWorkQueueDocProfiles();
        try
        {
            // The "any" entry comes first; its value is the localized MSG_ANY_DOC_PROFILE text,
            // which ProcessorAttributes maps to an empty profile name at commit.
            String anyDocProfile = getString("MSG_ANY_DOC_PROFILE");
            Option option = new Option();
            option.setLabel(anyDocProfile);
            option.setValue(anyDocProfile);
            dd.addOption(option);
            while (coll_profile.next())
            {
                option = new Option();
                option.setLabel(coll_profile.getString("doc_profile_name"));
                option.setValue(coll_profile.getString("doc_profile_name"));
                dd.addOption(option);
            }
        }
        finally
        {
            // The collection is closed even when reading a row or adding an option throws.
            coll_profile.close();
        }
    }
}

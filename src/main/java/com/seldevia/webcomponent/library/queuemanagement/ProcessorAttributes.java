/*
 * Edits the skill entries of one user's work queue user profile: each entry pairs a skill label
 * with a queue name and a document profile name. onInit finds the profile by user name, and
 * initializeControls copies its entries into three parallel vectors. updateDataGrid then shows
 * those vectors as grid rows, each with its own skill dropdown. Adds returned from another
 * component, removals by multiselect and dropdown changes only change the vectors and rebuild the
 * grid. onCommitChanges clears the stored skills and writes the vectors back as the new list.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.services.workqueue.IWorkQueueUserProfile;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;

import java.util.Map;
import java.util.Vector;

public class ProcessorAttributes extends Component
{
    /**
     * The three vectors are parallel: index i in each describes the same row. Every add and remove
     * touches all three, so they keep equal sizes, and updateDataGrid and onCommitChanges read all
     * three by the same index.
     */
    private Vector m_skillVector = new Vector();  // need to keep these vectors in sync
    private Vector m_wqNames = new Vector();
    private Vector m_docProfileNames = new Vector();

    /**
     * True when no profile existed for the user name at init; commit then creates a new object
     * instead of loading one by m_userProfileId.
     */
    private boolean m_bNewObject            = false;
    /**
     * Stays null when m_bNewObject is true.
     */
    private String  m_userProfileId         = null;  // objectId String of dmc_workqueue_user_profile
    private String  m_userName              = null;
    private QueueManagementUtil m_qmUtil    = new QueueManagementUtil();

    /**
     * Localized "any document profile" text, stored in m_docProfileNames in place of an empty
     * profile name and turned back into "" at commit, so a real profile with the same text would
     * also be saved as "".
     */
    protected String            m_anyDocProfile;

    /**
     * Column names of the grid result set; their order must match the COL_ index constants below.
     */
    protected final String[] m_colNames =
    {
        "skill",
        "queue_name",
        "doc_profile_name"
    };
    protected final int TOTAL_COL_COUNT   = 3;
    protected final int COL_SKILL         = 0;
    protected final int COL_WQ_NAME       = 1;
    protected final int COL_DOCPROFILE_NAME = 2;

    public static final String PARAM_OBJECT_NAME       = "objectname";
    public static final String PARAM_OBJECT_ID         = "objectId";

    public static final String ACTION_NEW_USER_PROFILE = "newuserprofile";
    public static final String ACTION_NEW_AUTHENTICATION = "addprocessorauthentication";
    public static final String ACTION_EDIT_AUTHENTICATION = "editprocessorauthentication";
    public static final String ACTION_REMOVE_AUTHENTICATION = "removeprocessorauthentication";

    public static final String USER_LABEL_CONTROL      = "__USER_LABEL_CONTROL";
    public static final String CONTROL_GRID            = "__CONTROL_GRID";

    /**
     *
     * @param args
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        m_userName       = args.get(PARAM_OBJECT_NAME);
        // Must be set before initializeControls runs, because that method substitutes this text
        // for empty profile names.
        m_anyDocProfile  = getString("MSG_ANY_DOC_PROFILE");
        IWorkQueueUserProfile userProfile;
        try
        {
            String c_userProfile = "dmc_workqueue_user_profile where user_name=" +
                                   DfUtil.toQuotedString(m_userName);
            userProfile = (IWorkQueueUserProfile)
                                               getDfSession().getObjectByQualification(c_userProfile);
            // A null result means no profile exists yet for this user.
            m_bNewObject = (userProfile == null);
            if (! m_bNewObject)
                m_userProfileId = userProfile.getObjectId().toString(); // used later during commit

            Label userNameLabel = (Label)getControl(USER_LABEL_CONTROL, Label.class);
            userNameLabel.setLabel(m_userName);

            // The vectors are filled first, because updateDataGrid builds its rows from them.
            initializeControls();
            updateDataGrid();
        }
        catch (DfException dfe)
        {
            // Errors are reported as non-fatal, so the component still opens with whatever was
            // loaded.
            ErrorMessageService.getService()
                .setNonFatalError(this, "MSG_ERROR_SHOWING_USERPROFILE_ATTRIBUTES", dfe);
        }
    }

    /**
     *
     * @param actionptr
     * @param args
     */
    public void onaction(ActionControl actionptr, ArgumentList args)
    {
        boolean bProcessed = false;
        String action = args.get("action");

        // Only the remove action coming from a multiselect control is handled here; every other
        // action goes to the superclass.
        if ((actionptr instanceof ActionMultiselect) &&
            (ACTION_REMOVE_AUTHENTICATION.equals(action)))
        {
            bProcessed = true;
            String selection = args.get("selection");

            // process selections from the high row index to the low row index
            // that way, the indices are not affected by the deletes that are done at first
            if (selection != null)
            {
                // The selection string has one character per row, and '1' marks a selected row.
                // Example: "0101" removes row 3 and then row 1; removing row 1 first would shift
                // old row 3 to index 2, and the wrong row would go.
                for (int cntr=(selection.length()-1); cntr>=0; cntr--)
                {
                    if (selection.charAt(cntr) == '1')
                        onRemoveAuthenticationRow(cntr);
                }
            }
        }

        if (! bProcessed)
            super.onaction(actionptr, args);
    }

    /**
     *  helper method, involved form a relationship between
     *  existing object values and what the components use
     */
    protected void initializeControls() throws DfException
    {
        // A new profile has no stored skills, so the vectors stay empty.
        if (m_bNewObject)
            return;

        // The profile is fetched again with the same qualification as onInit rather than by its
        // id.
        String c_userProfile = "dmc_workqueue_user_profile where user_name=" +
                                   DfUtil.toQuotedString(m_userName);
        IWorkQueueUserProfile userProfile = (IWorkQueueUserProfile)
                                          getDfSession().getObjectByQualification(c_userProfile);
        IDfSession session   = getDfSession();

        // Each stored skill index yields one row in all three vectors.
        int count = userProfile.getSkillLevelCount();
        int curr;
        for (int cntr=0; cntr<count; cntr++)
        {
            curr = userProfile.getSkillLevel(cntr);

            // skill dropdown
            m_skillVector.addElement(m_qmUtil.getSkillNlsFromData(session, curr));

            // workQ names
            m_wqNames.addElement(userProfile.getWQName(cntr));

            // document profile names
            String docProfName = userProfile.getDocProfileName(cntr);
            // A null or empty profile name means any profile and is shown as the localized text.
            if ((docProfName == null) || (docProfName.length() == 0))
                docProfName = m_anyDocProfile;
            m_docProfileNames.addElement(docProfName);
        }
    }

    /**
     * fills the given skill dropdown with the skill names, if it is still empty
     */
    protected void initSkillLevelsDropDown(DropDownList dropdown) throws DfException
    {
        if (dropdown == null)
            return;

        dropdown.setMutable(true);
        dropdown.setIsRemovable(false);

        // Options are added only while the list is empty, so repeated grid rebuilds do not
        // duplicate them.
        if ((dropdown.getOptions().size()) == 0)
        {
            // Each skill label serves as both label and value, so the dropdown value equals the
            // entry kept in m_skillVector.
            Vector skills = m_qmUtil.getSkillNls(getDfSession());  // vector of Strings skill names
            int eltCount = skills.size();
            for (int cntr=0; cntr<eltCount; cntr++)
            {
               String skill = (String)skills.elementAt(cntr);

               Option option = new Option();
               option.setLabel(skill);
               option.setValue(skill);

               dropdown.addOption(option);
            }
        }
    }

    /**
     *
     * @return
     */
    public boolean onCommitChanges()
    {
        IWorkQueueUserProfile userProfile = null;
        try
        {
            // A new profile object gets the user name and a fixed owner name; otherwise the
            // profile is loaded by the id captured in onInit.
            if (m_bNewObject)
            {
                userProfile = (IWorkQueueUserProfile)
                                  getDfSession().newObject("dmc_workqueue_user_profile");
                userProfile.setUserName(m_userName);
                // either queue_manager or super_user?
                userProfile.setOwnerName("queue_manager");
            }
            else
                userProfile = (IWorkQueueUserProfile)
                                  getDfSession().getObject(new DfId(m_userProfileId));

            int      skillLevel  = -1;
            String   wqName      = null;
            String   docProfName = null;
            String   skillNls    = null;

            IDfSession session   = getDfSession();

            // remove all first, then add the current list
            userProfile.removeAllSkills();
            // The stored skills were cleared just before this loop, so the saved list matches the
            // vectors exactly, removed rows included.
            int count = m_wqNames.size();
            for (int cntr=0; cntr<count; cntr++)
            {
                wqName      = (String)m_wqNames.elementAt(cntr);
                docProfName = (String)m_docProfileNames.elementAt(cntr);
                // The localized "any" text is mapped back to an empty stored profile name.
                if (m_anyDocProfile.equals(docProfName))
                    docProfName = "";
                skillNls    = (String)m_skillVector.elementAt(cntr);
                // QueueManagementUtil converts the skill label back into the stored skill level.
                skillLevel  = m_qmUtil.getSkillDataFromNls(session, skillNls);
                userProfile.addSkill(wqName, docProfName, skillLevel);
            }
            // If save throws, the catch returns false and the superclass commit is not run.
            userProfile.save();
            return(super.onCommitChanges());
        }
        catch (DfException dfe)
        {
            ErrorMessageService.getService()
                .setNonFatalError(this, "MSG_ERROR_UPDATING_USERPROFILE_ATTRIBUTES", dfe);
            return(false);
        }
    }

    /**
     * @return
     */
    public String getUserName()
    {
        return(m_userName);
    }

    /**
     * this is called in onRefreshData() and after the list changes
     */
    protected void updateControls()
    {
        // Called from onRefreshData and after each change to the vectors; errors are reported
        // instead of thrown.
        try
        {
            updateDataGrid();
        }
        catch (DfException dfe)
        {
            ErrorMessageService.getService()
                .setNonFatalError(this, "MSG_ERROR_UPDATING_USERPROFILE_LIST", dfe);
        }
    }

    /**
     *
     */
    public void onRefreshData()
    {
        updateControls();
    }

    /**
     *
     * @throws DfException
     */
    protected void updateDataGrid() throws DfException
    {
        TableResultSet result = null;
        Datagrid           dg = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);

        // create a resultset based on the m_wqNames vector
        result = new TableResultSet(m_colNames);
        // One grid row is built per vector index.
        int count = m_wqNames.size();
        String[] a_value;
        DropDownList dropdown;
        for (int cntr=0; cntr<count; cntr++)
        {
            a_value = new String[TOTAL_COL_COUNT];
            a_value[COL_SKILL]         = (String)m_skillVector.elementAt(cntr);
            a_value[COL_WQ_NAME]       = (String)m_wqNames.elementAt(cntr);
            a_value[COL_DOCPROFILE_NAME] = (String)m_docProfileNames.elementAt(cntr);
            // After adding the row, the SKILL_DROPDOWN control for the same row index is fetched,
            // filled if empty, and set to that row's skill label.
            result.add(a_value);

            // fill in the selected options in the skill drop-down in the grid
            dropdown = (DropDownList)getControl("SKILL_DROPDOWN", cntr, DropDownList.class);

            // set up dropdown
            initSkillLevelsDropDown(dropdown);

            // set the selected element
            dropdown.setValue((String)m_skillVector.elementAt(cntr));
        }

        // The provider's old results are cleared before the new result set is given to it with the
        // current session.
        dg.getDataProvider().clearResults();
        dg.getDataProvider().setDfSession(getDfSession());
        dg.getDataProvider().setResultSet(result, null);
    }

    /**
     * both a real event and used as an utility method
     * (for getting a value from a control)
     * @param dropdown
     * @param context
     */
    public void onChangeSkillLevel(DropDownList dropdown, ArgumentList context)
    {
        // loop thru the skill dropdowns of the rows and find the one that changed;
        // update the vector with the new value that's selected.
        DropDownList  currSkillDD;
        // Finds the changed row by comparing each row's dropdown instance with the event source.
        // Only that row's skill entry is replaced; a dropdown that matches no row changes nothing.
        int count = m_wqNames.size();
        for (int cntr=0; cntr<count; cntr++)
        {
            currSkillDD = (DropDownList)getControl("SKILL_DROPDOWN", cntr, DropDownList.class);
            if (currSkillDD == dropdown)
            {
                String   value = dropdown.getValue();
                m_skillVector.setElementAt(value, cntr);
                break;
            }
        }
    }

    /**
     *
     */
    public void onReturnFromAdd(String compName, boolean bResult, Map mReturnValue)
    {
        // Cancelled or empty returns are ignored. The keys read below match the return value names
        // set by ProcessorAuthenticationLocatorContainer.
        if ((! bResult) || (mReturnValue == null) || (mReturnValue.size() == 0))
            return;

        String   skillNls          = (String)mReturnValue.get("skillNls");
        String   docprofileName    = (String)mReturnValue.get("docprofileName");
        Vector   workQueueNames    = (Vector)mReturnValue.get("wqName");
        int      count = 0;
        // count is assigned inside the condition and reused by the loop.
        if ((workQueueNames == null) || ((count = workQueueNames.size()) == 0))
            return;

        // Every selected queue gets the same skill and document profile. Example: queues Q1 and Q2
        // with skill S give two updates or additions.
        for (int cntr=0; cntr<count; cntr++)
            updateAuthentication((String)workQueueNames.elementAt(cntr), docprofileName, skillNls);

        // The grid is rebuilt once after all entries are merged.
        updateControls();
    }

    /**
     * updates the skill of an existing work queue/document profile entry,
     * or adds a new entry
     * @param workQueueName
     * @param docProfileName
     * @param skillNls
     */
    protected void updateAuthentication(String workQueueName, String docProfileName, String skillNls)
    {
        // Searches linearly for the same queue and document profile pair. Example: with an
        // existing row (Q1, any, Low), adding (Q1, any, High) changes only the skill to High,
        // while (Q1, P2, High) appends a new row; so a pair never appears twice.
        int foundIndex = -1;  // assume not found
        int count = m_wqNames.size();
        String currWQ;
        String currDOC;
        for (int cntr=0; cntr<count; cntr++)
        {
            currWQ  = (String)m_wqNames.elementAt(cntr);
            currDOC = (String)m_docProfileNames.elementAt(cntr);
            if ((workQueueName.equals(currWQ)) && (docProfileName.equals(currDOC)))
            {
                foundIndex = cntr;
                break;
            }
        }

        if (foundIndex >= 0)
            m_skillVector.setElementAt(skillNls, foundIndex);
        else  // not found, so this is a new entry
        {
            // The new entry is appended to all three vectors at the same index.
            m_wqNames.addElement(workQueueName);
            m_skillVector.addElement(skillNls);
            m_docProfileNames.addElement(docProfileName);
        }
    }

    /**
     * user has chosen to remove work queue/document profile/skill level from the
     * membership list.  Make sure the element from the wqName, docprofileName and skill
     * vectors are all removed, so that the three vectors stay in sync with
     * one another.
     */
    protected void onRemoveAuthenticationRow(int row)
    {
        // Negative rows are ignored.
        if (row < 0)
            return;

        // The same index is removed from all three vectors so they stay aligned.
        m_skillVector.removeElementAt(row);
        m_wqNames.removeElementAt(row);
        m_docProfileNames.removeElementAt(row);

        // update
        updateControls();
    }

    /**
     * for MSG_OBJECT returns the user name of the profile
     */
    public String getString(String name)
    {
        String result = null;
        // Only MSG_OBJECT is resolved here; every other key goes to the superclass.
        if (name.equals("MSG_OBJECT"))
        {
            String objectId = null;
            Form form = getTopForm();
            Container container = null;
            // The name and id come from the arguments of the component the top form contains, when
            // that form is a Container.
            if (form instanceof Container)
            {
                container = (Container) form;
                objectId = container.getContainedComponentArgs().get(PARAM_OBJECT_ID);
                result = container.getContainedComponentArgs().get(PARAM_OBJECT_NAME);
            }

            // When no name was passed, the name comes from the stored profile if an object id
            // exists; otherwise the superclass default is used.
            if (result == null || result.length() == 0)
            {
                if (objectId != null)
                {
                    try
                    {
                        result = getWorkQueueUserProfileObject().getUserName();
                    }
                    catch (DfException dfe)
                    {
                        // If loading fails, the superclass default text is used.
                        result = super.getString("MSG_OBJECT");
                    }
                }
                else
                {
                    result = super.getString("MSG_OBJECT");
                }
            }
        }
        else
        {
            result = super.getString(name);
        }
        return result;
    }

    /**
     * this is meant to serve as a private helper method
     */
    protected IWorkQueueUserProfile getWorkQueueUserProfileObject() throws DfException
    {
        // Loads the profile by the id captured in onInit.
        return (IWorkQueueUserProfile) getDfSession().getObject(new DfId(m_userProfileId));
    }

}

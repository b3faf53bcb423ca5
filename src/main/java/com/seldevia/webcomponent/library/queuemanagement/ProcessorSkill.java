package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/*
 * Implements the UI for a processor's skills
 */
public class ProcessorSkill
        extends Component
        implements IActionCompleteListener, IReturnListener, IControlListener
{
    protected WorkQueueSkillInfoStore m_skillInfoStore = null;
    protected String m_userName = null;

    protected ProcessorProfileModel m_model = null;

    // Number of skills with single and multiple select drop down lists
    protected int m_singleSelectSkillCount;
    protected int m_multiSelectSkillCount;

    // Data grid column names
    protected final String[] m_colNames = {"skill", "values", "skillInfoId", "singleSelect"};

    /**
     *  --m_colNames should correspond to the elements of this enumeration--
     */
    protected final int TOTAL_COL_COUNT = 4;
    protected final int COL_SKILL = 0;
    protected final int COL_VALUES = 1;
    protected final int COL_SKILL_INFO_ID = 2;
    protected final int COL_SINGLE_SELECT = 3;

    // A special drop-down option to be used by users
    // and re-used for resetting purposes
    // This value will be loaded from the properties file
    protected String  SKILL_VALUE_DROPDOWN_OPTION;

    // Single select grid data fields
    public static final String DATA_FIELD_SKILL = "skill";
    public static final String DATA_FIELD_VALUES = "values";
    public static final String DATA_FIELD_SKILL_INFO_ID = "skillInfoId";
    public static final String DATA_FIELD_SINGLE_SELECT = "singleSelect";

    // Action argument names
    public static final String PARAM_OBJECT_NAME = "objectname";
    public static final String PARAM_OBJECT_ID = "objectId";

    public static final String ACTION_PROCESSOR_SKILL_ATTRIBUTES = "processorskillattributes";

    // Action panels
    public static final String ADD_SKILL_ACTION_PANEL = "__ADD_SKILL_ACTION_PANEL";
    public static final String REMOVE_SKILL_ACTION_PANEL = "__REMOVE_SKILL_ACTION_PANEL";
    public static final String SKILL_INFO_PANEL = "__SKILL_INFO_PANEL";
    public static final String SKILL_INFO_EDITABLE_PANEL = "__SKILL_INFO_EDITABLE_PANEL";
            public static final String SKILL_INFO_READONLY_PANEL = "__SKILL_SKILL_INFO_READONLY_PANEL";

    // Skill control name prefixes
    public static final String SKILL_INFO_NAME_DROPDOWN = "__SKILL_INFO_NAME_DROPDOWN";
    public static final String SKILL_INFO_NAME_LABEL = "__SKILL_INFO_NAME_LABEL";
    public static final String SKILL_VALUE_DROPDOWN = "__SKILL_VALUE_DROPDOWN";
    public static final String SKILL_VALUE_EDIT_LINK = "__SKILL_VALUE_EDIT_LINK";
    public static final String SKILL_VALUE_CHECKBOX = "__SKILL_VALUE_CHECKBOX";

    public static String IS_REMOVE_LINK_VISIBLE = null;

    // Control Variables
    public static final String USER_LABEL_CONTROL = "__SKILL_USER_LABEL_CONTROL";

    // Grid to store the skills
    public static final String CONTROL_GRID = "__SKILL_CONTROL_GRID";

    // check box to select the skills
    public static final String ITEM_CHECKBOX = "__SKILL_ITEM_CHECK";

    /*
     * ---------- Life Cycle Methods ----------
     */
    public void onInit(ArgumentList args)
    {
        /*
         * Get the string depicting the value not selected
         * from the properties file
         */
        SKILL_VALUE_DROPDOWN_OPTION = getString("MSG_CHOOSE_SKILL_VALUE");
        
        // Set up the component to receive events
        addControlListener(this);

        // The placeholder text and the control listener are set before super.onInit so that any
        // drop-down initialized during it already sees both in onControlInitialized.
        super.onInit(args);
        
        //get the parameters
        m_userName = args.get(PARAM_OBJECT_NAME);
        
        // The store must exist before updateDataGrid runs, because each row asks it whether the
        // skill is multi-select.
        m_skillInfoStore = new WorkQueueSkillInfoStore(this);

        IS_REMOVE_LINK_VISIBLE = "true";

        try
        {
            // Get the model
            getModel();

            updateDataGrid();
        }
        catch (DfException dfe)
        {
            ErrorMessageService.getService()
                               .setNonFatalError(this,
                                                 "MSG_ERROR_SHOWING_USERPROFILE_ATTRIBUTES",
                                                 dfe);
        }
    }

    protected int getSelectedCheckBoxIndex()
    {
        // Scans from the last row down, so when several boxes are ticked the highest index wins;
        // returns -1 when none is ticked.
        for (int i = m_model.getSkillCount() - 1; i >= 0; i--)
        {
            Checkbox selectChkBox =
                    (Checkbox) getControl(ProcessorSkill.ITEM_CHECKBOX,
                                          i,
                                          Checkbox.class);
            if (selectChkBox.getValue())
            {
                return i;
            }
        }
        return -1;
    }

    //IReturnListener interface function
    public void onReturn(Form form, Map results)
    {
        if ((results != null) && results.get("success") != null)
        {
            onReturnFromAddOrEditSkill(results);
        }
    }

    //IActionCompleteListener interface function
    public void onComplete(String action, boolean result, Map results)
    {
        if (result && ACTION_PROCESSOR_SKILL_ATTRIBUTES.equals(action))
        {
            onReturnFromAddOrEditSkill(results);
        }
    }

    public void onAddSkill(Control c, ArgumentList args)
    {
        ArgumentList nestedArgs = new ArgumentList();
        nestedArgs.add("user_name", m_userName);
        
        ActionService.execute(ACTION_PROCESSOR_SKILL_ATTRIBUTES, nestedArgs, getContext(), this, this);
    }

    private void onReturnFromAddOrEditSkill(Map results)
    {
        if (results == null)
        {
            return;
        }

        String infoValueId = (String) results.get("skill_info_id");
        if (infoValueId == null)
        {
            return;
        }

        // Add or update the new skill value
        String attrName = (String) results.get("skill_name");
        // The result map must carry data_type as an Integer; a missing value fails on unboxing.
        int attrValueType = (Integer) results.get("data_type");

        List values = (List) results.get("skill_values");
        List displayValues = (List) results.get("skill_display_values");

        m_model.addOrEditSkill(infoValueId, attrName, attrValueType, values,
                displayValues);

        updateControls();
    }

    public void onEditSkill(Control c, ArgumentList args) throws DfException
    {
        String infoValueId = args.get(DATA_FIELD_SKILL_INFO_ID);
        // Prepare a nested component with the attributes required
        // to view the current skill
        ArgumentList nestedArgs = new ArgumentList();
        nestedArgs.add("user_name", m_userName);
        nestedArgs.add("skill_info_id", infoValueId);

        // Set the selected skill values
        Link valueCtrl = (Link) c;
        String displayVals = valueCtrl.getLabel();
        // The link label holds the display values joined by commas, such as "High, Low", which
        // gives the tokens "High" and "Low" after trimming.
        StringTokenizer values = new StringTokenizer(displayVals, ",");
        String[] selectedVals = new String[values.countTokens()];
        for (int i = 0; values.hasMoreTokens(); i++)
        {
            String displayToken = values.nextToken().trim();
            // Each display token is mapped back to its stored value for this skill before it is
            // passed to the nested dialog.
            String actualVal =
                    m_skillInfoStore.findWQSkillInfoValueById(DfcUtils.getClientX().getId(infoValueId), displayToken);
            selectedVals[i] = actualVal;
        }
        nestedArgs.add("skill_values", selectedVals);
        // Component to be nested and the required context
        nestedArgs.add("component", ACTION_PROCESSOR_SKILL_ATTRIBUTES);
        
        // The attributes dialog runs nested in a dialogcontainer; its result comes back through
        // onReturn, which needs a non-null "success" entry.
        setComponentNested("dialogcontainer", nestedArgs, getContext(),
                this);
    }

    public void onClickRemoveSkillLink(Control c, ArgumentList args)
    {
        boolean needUpdate = false;
        boolean isRequiredByWorkQueue = false;

        DfId id = new DfId( args.get(DATA_FIELD_SKILL_INFO_ID));

        StringBuffer workQueueString = new StringBuffer();
        try
        {
            String skillName = m_skillInfoStore.getWQSkillNameById(id);

            // A skill that any work queue requires is never removed here; the user gets an error
            // listing those queues.
            List workQueueList = m_model.getWorkQueueForRequiredSkill(id);

            if ((workQueueList != null) && (workQueueList.size() > 0))
            {
                isRequiredByWorkQueue = true;
                // Builds one line in the form "skillName - queue1, queue2" followed by a newline,
                // used as the single replacement in the error message.
                workQueueString.append(skillName);
                workQueueString.append(" - ");
                workQueueString.append(QueueManagementUtil.buildCommaSeparatedList(workQueueList));
                workQueueString.append("\n");
            }
            else
            {
                // The model removes by skill name, not by the id that was passed in.
                m_model.removeSkill(skillName);
                needUpdate = true;
            }
        }
        catch (DfException dfe)
        {
            ErrorMessageService.getService()
                               .setNonFatalError(this,
                                "MSG_ERROR_UPDATING_USERPROFILE_ATTRIBUTES",
                                dfe);
        }

        // Update UI if needed
        if (needUpdate)
        {
            // The grid is rebuilt only after a real removal; a refused removal leaves the rows as
            // they were.
            updateControls();
        }
        // Check for error
        if (isRequiredByWorkQueue)
        {
            Object replacements[] = new Object[1];
            replacements[0] = workQueueString.toString();
            WebComponentErrorService.getService()
                    .setNonFatalError(
                      this,
                      "MSG_ERROR_REMOVE_SKILLS_REQUIRED_BY_WORKQUEUES",
                      replacements,
                      null);
            return;
        }
    }

    public boolean onCommitChanges()
    {
        // When any shown skill still shows the placeholder, the model is not updated and false is
        // returned.
        if (!getIsValidUI())
        {
            WebComponentErrorService.getService().setNonFatalError(this,
                "MSG_ERROR_NO_SKILL_VALUE_SELECTED", null, null);
             return false;
        }
        updateModel();
        return true;
    }

    public int getSingleSelectSkillCount()
    {
        return m_singleSelectSkillCount;
    }

    public int getMultiSelectSkillCount()
    {
        return m_multiSelectSkillCount;
    }

    public String isRemoveLinkVisible()
    {
        return IS_REMOVE_LINK_VISIBLE;
    }

    // -------- model methods -----------

    private void getModel()
    {
        if (m_model == null)
        {
            // A model kept in session state under "processorProfileModel" is reused before a new
            // one is built for this user.
            m_model = (ProcessorProfileModel)SessionState.getAttribute("processorProfileModel");

        }

        if (m_model == null)
        {
            try
            {
                // When construction fails, an error is posted and m_model stays null. Inside the
                // profile container the new model is shared there, so its commit saves the edits.
                m_model = new ProcessorProfileModel(this, m_userName);
                if (getContainer() instanceof ProcessorProfileContainer)
                    SessionState.setAttribute(ProcessorProfileContainer.PARAM_PROCESSOR_PROFILE_MODEL, m_model);
            }
            catch (DfException dfe)
            {
                ErrorMessageService.getService()
                                   .setNonFatalError(this, "MSG_ERROR_SHOWING_USERPROFILE_ATTRIBUTES", dfe);
            }
        }
    }

    public void updateModel()
    {
        getModel();
        if (m_skillInfoStore == null)
        {
            m_skillInfoStore = new WorkQueueSkillInfoStore(this);
        }

        // Copy the current single select assigned skills
        // from the UI back to the model
        int skillCount = m_model.getSkillCount();
        //The index of the current single select list
        int index = 0;

        try
        {
            // Only single-select rows are copied back here; multi-select values reach the model
            // through the edit dialog in onReturnFromAddOrEditSkill.
            for (int i = 0; i < skillCount; i++)
            {
                IDfId skillInfoId = m_model.getSkillId(i);
                String skillName = m_skillInfoStore.getWQSkillNameById(skillInfoId);
                int skillDataType =
                        m_skillInfoStore.getWQSkillDataTypeById(skillInfoId);

                boolean isMultiSelect = m_skillInfoStore.isWQSkillInfoMultipleSelectById(skillInfoId);
                // Single select list
                if (!isMultiSelect && (index < m_singleSelectSkillCount))
                {
                    // Value drop-downs are named with the prefix followed by the skill info id;
                    // onControlInitialized and getIsValidUI use the same naming.
                    DropDownList skillValCtrl = (DropDownList) getControl(SKILL_VALUE_DROPDOWN
                            + skillInfoId.getId());
                    if (skillValCtrl != null)
                    {
                        String attrValue = skillValCtrl.getValue();
                        // The placeholder means no value was chosen, so the model keeps this skill
                        // as it was.
                        if (!attrValue.equals(SKILL_VALUE_DROPDOWN_OPTION))
                        {
                            List values = new ArrayList();
                            List displayValues = new ArrayList();
                            // The drop-down holds the display label; the store maps it back to the
                            // stored value, and the label is kept as the display value.
                            values.add(m_skillInfoStore.findWQSkillInfoValueById(skillInfoId,
                                    attrValue));
                            displayValues.add(attrValue);
                            m_model.addOrEditSkill(skillInfoId.getId(),
                                    skillName, skillDataType, values,
                                    displayValues);
                        }
                    }
                    // Incremented for each single-select skill, found or not, so it stays in step
                    // with the single-select row count.
                    index++;
                }
            }
        }
        catch (DfException dfe)
        {
            ErrorMessageService.getService()
                               .setNonFatalError(this, "MSG_ERROR_UPDATING_USERPROFILE_LIST", dfe);
        }
    }

    public void onRefreshData()
    {
        updateControls();
    }

    // --------- controller methods ------------

    /**
     * The function to refresh the control grids with skills
     * and their values
     */
    protected void updateControls()
    {
        try
        {
            //Update the skill grid
            updateDataGrid();
        }
        catch(DfException dfe)
        {
	        ErrorMessageService.getService()
	        .setNonFatalError(this, "MSG_ERROR_UPDATING_USERPROFILE_LIST", dfe);
        }
    }

    protected void updateDataGrid() throws DfException
    {
        // Counters to keep track of the number of active
        // single and multiple select drop down controls in the UI
        m_singleSelectSkillCount = 0;
        m_multiSelectSkillCount = 0;

        Datagrid grid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);

        // Use a TableResultSet to add the skills and their associated values
        TableResultSet results = new TableResultSet(m_colNames);

        // Get the profile's skills
        int skillCount = m_model.getSkillCount();

        for (int i = 0; i < skillCount; i++)
        {
            String skill = m_model.getSkillName(i);
            // The id is converted to a string and then parsed back, so the store is queried with
            // an IDfId built from the client.
            String id = m_model.getSkillId(i).getId();
            IDfId skillInfoId = DfcUtils.getClientX().getId(id);
            String values = QueueManagementUtil.buildCommaSeparatedList(m_model.getSkillDisplayTextValues(i));
            String[] args = new String[TOTAL_COL_COUNT];

            args[COL_SKILL] = skill;
            // A skill with no values is shown with the placeholder text; getIsValidUI treats that
            // label as unset.
            args[COL_VALUES] = ((values == null) || (values.length() == 0) ?
                                    SKILL_VALUE_DROPDOWN_OPTION :
                                    values);
            args[COL_SKILL_INFO_ID] = id;

            // Detect whether the skill can be assigned
            // single or multiple values. This is
            // denoted by a "single select" column
            // holding T or F
            boolean isMultiSelect = m_skillInfoStore.isWQSkillInfoMultipleSelectById(skillInfoId);
            // Display the opposite value of multiple select to get single select
            args[COL_SINGLE_SELECT] = isMultiSelect ? "F" : "T";

            // Add the row to the result set
            results.add(args);

            // Increment the single and multiple skills count
            if (isMultiSelect)
            {
                // These counts feed getSingleSelectSkillCount, getMultiSelectSkillCount and the
                // bound in updateModel, and are reset on each rebuild.
                m_multiSelectSkillCount++;
            }
            else
            {
                m_singleSelectSkillCount++;
            }
        }

        // Add the result set to the grid provider, also when empty, so a removed last skill leaves
        // the grid
        grid.getDataProvider().setScrollableResultSet(results);
    }

    /*
     * IControlListener interface function(s)
     */
    public void onControlInitialized(Form context, Control ctrl)
    {
        // See if the control is a single select skill drop down list
        if (ctrl instanceof DropDownList)
        {
            // The ID for this skill is embedded within the control name
            String controlName = ctrl.getName();
            // Find out the actual ID
            String idStr = controlName.substring(SKILL_VALUE_DROPDOWN.length());
            // Every DropDownList in this component is taken to be a skill value list whose name
            // starts with SKILL_VALUE_DROPDOWN; the rest of the name is parsed as the id.
            IDfId skillInfoId = new DfId(idStr);
            try
            {
                // Load values into the single select drop down list
                updateSingleSelectSkillDataGrid(skillInfoId, (DropDownList) ctrl);
            }
            catch (DfException dfe)
            {
                ErrorMessageService.getService()
                                   .setNonFatalError(this, "MSG_ERROR_UPDATING_USERPROFILE_LIST", dfe);
            }
        }
    }

    protected void updateSingleSelectSkillDataGrid(IDfId skillInfoId,
            DropDownList skillValues)
            throws DfException
    {

        List values = m_skillInfoStore.getWQSkillInfoValidValuesById(skillInfoId);
        List displayTexts = m_skillInfoStore.getWQSkillInfoDisplayTextsById(skillInfoId);

        // The list is made mutable and cleared first, so repeated initialization does not add the
        // options twice.
        skillValues.setMutable(true);
        skillValues.setIsRemovable(false);
        skillValues.clearOptions();
        // The placeholder is always the first option, with label and value equal, so a plain
        // string comparison detects "nothing chosen".
        Option option = new Option();
        option.setLabel(SKILL_VALUE_DROPDOWN_OPTION);
        option.setValue(SKILL_VALUE_DROPDOWN_OPTION);
        skillValues.addOption(option);

        for (int index = 0; index < values.size(); index++)
        {
            // Get the display text of the value
            String skillLabel = (String) displayTexts.get(index);

            // Set as drop-down list option
            Option valueOption = new Option();
            valueOption.setLabel(skillLabel);
            // The option value is the display label, not the stored value; updateModel converts it
            // back.
            valueOption.setValue(skillLabel);
            skillValues.addOption(valueOption);
        }
    }

    protected boolean getIsValidUI()
    {
        int skillCount = m_model.getSkillCount();
        for (int i = 0; i < skillCount; i++)
        {
            String id = m_model.getSkillId(i).getId();
            IDfId skillInfoId = DfcUtils.getClientX().getId(id);
            boolean isMultiSelect;
            try
            {
                isMultiSelect = m_skillInfoStore.isWQSkillInfoMultipleSelectById(skillInfoId);
            }
            catch (DfException dfe)
            {
                ErrorMessageService.getService().setNonFatalError(this,
                    "MSG_ERROR_UPDATING_USERPROFILE_LIST", dfe);
                // A lookup failure posts an error and counts the whole UI as invalid.
                return false;
            }
            if (isMultiSelect)
            {
                Link cont = (Link)getControl(SKILL_VALUE_EDIT_LINK + id);
                // Rows whose control is not found are not checked and do not make the UI invalid.
                if (cont != null)
                {
                    if (cont.getLabel().equals(SKILL_VALUE_DROPDOWN_OPTION))
                    {
                        return false;
                    }
                }
            }
            else
            {
                DropDownList cont = (DropDownList)getControl(SKILL_VALUE_DROPDOWN + id);
                if (cont != null)
                {
                    if (cont.getValue().equals(SKILL_VALUE_DROPDOWN_OPTION))
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    public boolean onCancelChanges(Map params)
    {
        return super.onCancelChanges();
    }
}

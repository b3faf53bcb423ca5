/*
 * Shows the skills whose ids arrive in the requiredSkillIds argument as a grid for one processor,
 * and saves the values chosen for them. updateDataGrid adds any listed skill the model lacks, with
 * empty values, then writes one row per skill and counts single-select and multi-select skills. On
 * commit, readUIValues uses those counts to read each skill's dropdown or edit link back into
 * m_model before m_model.saveChanges() runs. So updateDataGrid must have run for the same ids
 * before a commit. The add-skill panel is hidden and IS_REMOVE_LINK_VISIBLE is set to "false".
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This component is used to show the currently chosen skill values for a user.
 */
public class UpdateProcessorSkill extends ProcessorSkill
{

    /**
     * Looks up names, data types, selection mode and stored values of skill infos by id, for
     * building rows and for turning chosen display text back into values.
     */
    private WorkQueueSkillInfoStore m_infoStore = null;

    /**
     * Skill info ids taken from the requiredSkillIds argument; they set both the grid rows and the
     * order in which readUIValues splits them into single- and multi-select lists.
     */
    private String[] m_requiredSkillIds = null;

    /**
     * Extends onInit to retrieve the required skills values.
     */
    public void onInit(ArgumentList args)
    {
        // Both fields are assigned before super.onInit(args) runs.
        m_requiredSkillIds = args.getValues(PARAM_REQUIRED_SKILL_IDS);
        m_infoStore = new WorkQueueSkillInfoStore(this);
        super.onInit(args);
        IS_REMOVE_LINK_VISIBLE = "false";
        Panel panel = (Panel)getControl("__ADD_SKILL_ACTION_PANEL", Panel.class);
        panel.setVisible(false);
    }

    /**
     * Loads the skill type used by this instance of the component and updates the grid for rendering
     */
    protected void updateDataGrid() throws DfException
    {
        // Counts restart at zero on each rebuild, so they match the rows of this grid only.
        m_skillInfoStore = new WorkQueueSkillInfoStore(this);
        m_singleSelectSkillCount = 0;
        m_multiSelectSkillCount = 0;
        Datagrid dataGrid;
        TableResultSet resultSet;
        dataGrid = (Datagrid)getControl("__SKILL_CONTROL_GRID", Datagrid.class);
        resultSet = new TableResultSet(m_colNames);
        int len = m_requiredSkillIds.length;
        for(int i = 0; i < len; i++)
        {
            // A string id that matches no skill in the model gives a negative index from hasSkill.
            IDfId skillId = DfcUtils.getClientX().getId(m_requiredSkillIds[i]);
            int index = m_model.hasSkill(skillId);
            int dataType = 0;
            if(index < 0)
            {
                String infoName = m_infoStore.getWQSkillNameById(skillId);
                dataType = m_infoStore.getWQSkillDataTypeById(skillId);
                // The missing skill is added with empty value and display-text lists, then looked
                // up again so the index below points at the new entry.
                m_model.addOrEditSkill(skillId.getId(), infoName, dataType, new ArrayList(), new ArrayList());
                index = m_model.hasSkill(skillId);
            }
            String name = m_model.getSkillName(index);
            String id = m_model.getSkillId(index).getId();
            // Display texts are joined with commas; readUIValues later splits the link label on
            // commas and trims each part, so "High, Low" comes back as "High" and "Low".
            String values = QueueManagementUtil.buildCommaSeparatedList(m_model.getSkillDisplayTextValues(index));
            boolean isMultipleSelect = m_skillInfoStore.isWQSkillInfoMultipleSelectById(skillId);
            // Row columns follow m_colNames: name, the values text or the placeholder option when
            // it is empty, the id, then "F" for a multi-select skill and "T" for a single-select
            // one.
            resultSet.add(new String[] {
                name, values == null || values.length() == 0 ? SKILL_VALUE_DROPDOWN_OPTION : values, id, isMultipleSelect ? "F" : "T"
            });
            if(isMultipleSelect)
            {
                // Only multi-select skills get their edit link label refreshed here.
                updateMultiSelectSkillDataGrid(values, id);
                m_multiSelectSkillCount++;
            } else
            {
                m_singleSelectSkillCount++;
            }
        }

        // With no rows, the grid's data provider keeps whatever result set it held before.
        if(resultSet.getResultsCount() != 0)
            dataGrid.getDataProvider().setScrollableResultSet(resultSet);
    }
    /**
     * Extends getString to set message label
     */
    public String getString(String var) {
        // For MSG_TITLE the user name is appended after " : " when it is set and not empty; other
        // keys pass through unchanged.
        String msg = super.getString(var);
        if("MSG_TITLE".equals(var)){
            if(m_userName!=null && m_userName.length()>0){
                msg += " : "+m_userName;
            }
        }
        return msg;
    }

    /**
     * Extends getIsValid to check intermidiate state
     */
    public boolean getIsValid()
    {
        // When the superclass check fails, false is returned without setting this component's
        // error message.
        if(!super.getIsValid())
            return false;
        if(!getIsValidUI())
        {
            // getIsValidUI failing means the screen is incomplete; the non-fatal error tells the
            // user no skill value was chosen.
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_NO_SKILL_VALUE_SELECTED", null, null);
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Allows committing only when the entered values are valid.
     */
    public boolean canCommitChanges()
    {
        return getIsValid();
    }

    /**
     * Opens the skill attributes page inside a nested dialog container for the current user and
     * the skill info id taken from the link's skillInfoId argument.
     */
    public void onEditSkill(Link link, ArgumentList args)
        throws DfException
    {
        ArgumentList extraArgs = new ArgumentList();
        extraArgs.add("user_name", m_userName);
        extraArgs.add("skill_info_id", args.get("skillInfoId"));
        extraArgs.add("component", "processorskillattributes");
        setComponentNested("dialogcontainer", extraArgs, getContext(), this);
    }

    private void readUIValues()
        throws DfException
    {
        // Required ids are first split by selection mode in their original order, so index i in
        // each list lines up with the order updateDataGrid counted them.
        int reqSkillLength = m_requiredSkillIds.length;
        List singleSelectSkillInfoIds = new ArrayList();
        List multiSelectSkillInfoIds = new ArrayList();
        for(int i = 0; i < reqSkillLength; i++)
        {
            IDfId skillId = DfcUtils.getClientX().getId(m_requiredSkillIds[i]);
            if(m_infoStore.isWQSkillInfoMultipleSelectById(skillId))
                multiSelectSkillInfoIds.add(m_requiredSkillIds[i]);
            else
                singleSelectSkillInfoIds.add(m_requiredSkillIds[i]);
        }

        if(singleSelectSkillInfoIds.size() != 0)
        {
            // The loop bound is the count from updateDataGrid, not the list size, so it relies on
            // both having classified the same ids the same way.
            for(int i = 0; i < m_singleSelectSkillCount; i++)
            {
                IDfId skillId = DfcUtils.getClientX().getId((String)singleSelectSkillInfoIds.get(i));
                String infoName = m_infoStore.getWQSkillNameById(skillId);
                int dataType = m_infoStore.getWQSkillDataTypeById(skillId);
                // The dropdown control is named by suffixing the skill info id; a skill with no
                // such control is skipped.
                DropDownList dropDownList = (DropDownList)getControl("__SKILL_VALUE_DROPDOWN" + skillId.getId());
                if(dropDownList != null)
                {
                    String displayValue = dropDownList.getValue();
                    // A placeholder selection leaves that skill's entry in the model unchanged.
                    if(!displayValue.equals(SKILL_VALUE_DROPDOWN_OPTION))
                    {
                        List values = new ArrayList();
                        List displayTexts = new ArrayList();
                        // The stored value is looked up from the chosen display text, and the
                        // skill is replaced with just this one value.
                        values.add(m_infoStore.findWQSkillInfoValueById(skillId, displayValue));
                        displayTexts.add(displayValue);
                        m_model.addOrEditSkill((String)singleSelectSkillInfoIds.get(i), infoName, dataType, values, displayTexts);
                    }
                }
            }

        }
        if(multiSelectSkillInfoIds.size() != 0)
        {
            for(int i = 0; i < m_multiSelectSkillCount; i++)
            {
                IDfId skillId = DfcUtils.getClientX().getId((String)multiSelectSkillInfoIds.get(i));
                String infoName = m_infoStore.getWQSkillNameById(skillId);
                int dataType = m_infoStore.getWQSkillDataTypeById(skillId);
                // A multi-select skill's current choice is read from its edit link label rather
                // than from a form field.
                Link multiSelectLink = (Link)getControl("__SKILL_VALUE_EDIT_LINK" + skillId.getId());
                if(multiSelectLink != null)
                {
                    String displayValues = multiSelectLink.getLabel();
                    if(!displayValues.equals(SKILL_VALUE_DROPDOWN_OPTION))
                    {
                        List values = new ArrayList();
                        List displayTexts = new ArrayList();
                        for(StringTokenizer st = new StringTokenizer(displayValues, ","); st.hasMoreTokens();)
                        {
                            String skillValue = st.nextToken();
                            skillValue = skillValue.trim();
                            values.add(m_infoStore.findWQSkillInfoValueById(skillId, skillValue));
                            displayTexts.add(skillValue);
                        }

                        // All tokens from the label replace the skill's previous values in one
                        // call.
                        m_model.addOrEditSkill((String)multiSelectSkillInfoIds.get(i), infoName, dataType, values, displayTexts);
                    }
                }
            }

        }
    }

    /**
     * Shows the comma-separated values as the edit link label, or the placeholder option when
     * there are none; nothing happens when the link control is absent.
     */
    private void updateMultiSelectSkillDataGrid(String skillValues, String skillInfoId)
    {
        Link editLink = (Link)getControl("__SKILL_VALUE_EDIT_LINK" + skillInfoId);
        if(editLink != null)
            if(skillValues != null && skillValues.length() > 0)
                editLink.setLabel(skillValues);
            else
                editLink.setLabel(SKILL_VALUE_DROPDOWN_OPTION);
    }

    public boolean onCommitChanges(){
        // Validation comes before readUIValues, so an invalid screen never changes or saves the
        // model.
        if(!getIsValid())
        {
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_NO_SKILL_VALUE_SELECTED", null, null);
            return false;
        }
        try
        {
            // The UI values must be copied into the model before saveChanges, or the previous
            // values would be saved.
            readUIValues();
            m_model.saveChanges();
        }
        catch(DfException e)
        {
            // DfException is wrapped in an unchecked exception, so callers get no false return for
            // repository errors.
            throw new WrapperRuntimeException(e);
        }
        return true;
    }

    public static final String PARAM_REQUIRED_SKILL_IDS = "requiredSkillIds";

    public static final String PARAM_PROCESSOR_SKILLS = "processor_skills";

    public static final String REMOVE_MULTI_SELECT_SKILL = "remove_multi_select_skill";

    public static final String REMOVE_SINGLE_SELECT_SKILL = "remove_single_select_skill";
}

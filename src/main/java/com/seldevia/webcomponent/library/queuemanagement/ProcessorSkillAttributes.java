/*
 * Runs a modal dialog that lets a work-queue skill and its values be chosen for one user and then
 * returns that choice. onInit reads the user name, an optional skill info id and earlier skill
 * values from its arguments and loads a WorkQueueSkillInfoStore. It then shows either a dropdown
 * of every skill or a read-only skill name, plus a single-select dropdown or a grid of checkboxes
 * holding that skill's valid values, with the earlier values preselected. Changing the skill name
 * rebuilds the value panel. onCommitChanges reads the selection back, pairing valid values with
 * display texts by list position, and returns the id, name, data type, values and display texts.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ProcessorSkillAttributes extends Component
{
    /** the store object to pre-fetch all skill info in memory and provide an efficient accessor */
    private WorkQueueSkillInfoStore m_skillInfoStore = null;

    /** the id of the current skill info name to deal with */
    private String m_skillInfoId;

    /** the list of STRING values of skills for the user */
    private List m_skillValues;

    /**
     * True when no skill info id was passed in; it picks which skill info panel is shown and where
     * getSelectedSkillInfoId reads the id from.
     */
    private boolean m_bSkillInfoEditable;

    /** column names in the table result set */
    static final String[] m_colNames = new String[] { "skill_display_value" };

    /** total number of columns in the table result set */
    static final int TOTAL_COL_COUNT = 1;

    /** COL_SKILL_DISPLAY_VALUE - the display text for skill value of this user. */
    static final int COL_SKILL_DISPLAY_VALUE = 0;

    /**
     * Names of the page controls that getControl looks up; the checkbox name is also used with a
     * row index.
     */
    public static final String USER_LABEL = "__USER_LABEL";
    public static final String SKILL_INFO_PANEL = "__SKILL_INFO_PANEL";
    public static final String SKILL_INFO_EDITABLE_PANEL = "__SKILL_INFO_EDITABLE_PANEL";
    public static final String SKILL_INFO_READONLY_PANEL = "__SKILL_SKILL_INFO_READONLY_PANEL";
    public static final String SKILL_INFO_NAME_DROPDOWN = "__SKILL_INFO_NAME_DROPDOWN";
    public static final String SKILL_INFO_NAME_LABEL = "__SKILL_INFO_NAME_LABEL";
    public static final String MULTISELECT_SKILL_VALUE_PANEL = "__MULTISELECT_SKILL_VALUE_PANEL";
    public static final String SINGLESELECT_SKILL_VALUE_PANEL = "__SINGLESELECT_SKILL_VALUE_PANEL";

    public static final String SKILL_VALUE_DROPDOWN = "__SKILL_VALUE_DROPDOWN";
    public static final String CONTROL_GRID = "__CONTROL_GRID";
    public static final String SKILL_VALUE_CHECKBOX = "__SKILL_VALUE_CHECKBOX";

    /**
     * Argument names read by onInit; PARAM_SKILL_VALUES and PARAM_SKILL_INFO_ID are also used as
     * keys for the values this component returns.
     */
    public static final String PARAM_USER_NAME = "user_name";
    public static final String PARAM_SKILL_INFO_ID = "skill_info_id";
    public static final String PARAM_SKILL_VALUES = "skill_values";

    /**
     * Keys used only for values returned from onCommitChanges.
     */
    public static final String PARAM_SKILL_NAME = "skill_name";
    public static final String PARAM_SKILL_DATA_TYPE = "data_type";

    public static final String PARAM_SKILL_DISPLAY_VALUES = "skill_display_values";

    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);

        String sUserName = arglist.get(PARAM_USER_NAME);
        m_skillInfoId = arglist.get(PARAM_SKILL_INFO_ID);

        String[] arrSkillValues = arglist.getValues(PARAM_SKILL_VALUES);

        // An empty list means that no value is preselected in either value panel.
        m_skillValues = new Vector();

        if (arrSkillValues != null && arrSkillValues.length > 0)
        {
            int nCount = arrSkillValues.length;

            for (int j = 0; j < nCount; j++)
                m_skillValues.add(arrSkillValues[j]);
        }

        Label userLabel = (Label) getControl(USER_LABEL, Label.class);
        userLabel.setLabel(sUserName);

        // DfException is rethrown unchecked because onInit cannot declare it.
        try
        {
            // The store must exist before either panel is built, since both read from it;
            // initSkillInfoPanel must run before initSkillValuePanel because it sets
            // m_bSkillInfoEditable, which getSelectedSkillInfoId reads.
            m_skillInfoStore = new WorkQueueSkillInfoStore(this);
            initSkillInfoPanel();
            initSkillValuePanel();
        }
        catch (DfException ex) {
            throw new WrapperRuntimeException(ex);
        }

        setModal(true);
    }

    private void initSkillInfoPanel()
            throws DfException
    {
        // A null or empty id, for example "", shows the editable panel, so the user can choose any
        // skill; any other id fixes the skill and shows only its name.
        m_bSkillInfoEditable = (this.m_skillInfoId == null) || (this.m_skillInfoId.length() == 0);

        Panel editPanel = (Panel)getControl(SKILL_INFO_EDITABLE_PANEL, Panel.class);
        Panel readOnlyPanel = (Panel)getControl(SKILL_INFO_READONLY_PANEL, Panel.class);

        editPanel.setVisible(m_bSkillInfoEditable);
        readOnlyPanel.setVisible(!m_bSkillInfoEditable);

        if (m_bSkillInfoEditable)
            initSkillInfoEditablePanel();
        else
            initSkillInfoReadOnlyPanel();
    }

    private void initSkillInfoEditablePanel()
            throws DfException
    {
        DropDownList list = (DropDownList)getControl(SKILL_INFO_NAME_DROPDOWN, DropDownList.class);

        // Each option shows the skill name and carries the skill info id string as its value,
        // listed in the order the store keeps them.
        int totalSkillInfoCount = m_skillInfoStore.getWQSkillInfoCount();

        for (int i = 0; i < totalSkillInfoCount; i++)
        {
            String sName = m_skillInfoStore.getSkillName(i);
            IDfId skillId = m_skillInfoStore.getSkillInfoId(i);

            Option option = new Option();
            option.setLabel(sName);
            option.setValue(skillId.getId());

            list.addOption(option);
        }
    }

    private void initSkillInfoReadOnlyPanel()
            throws DfException
    {
        Label nameLabel = (Label)getControl(SKILL_INFO_NAME_LABEL, Label.class);
        // The id string from the arguments is turned into an IDfId before the store lookup by id.
        nameLabel.setLabel(m_skillInfoStore.getWQSkillNameById(DfcUtils.getClientX().getId(m_skillInfoId)));
    }

    /**
     * Returns the id currently chosen in the dropdown when the skill is editable, or else the id
     * passed to onInit, in both cases converted to an IDfId.
     */
    private IDfId getSelectedSkillInfoId()
    {
        String sSkillInfoId = null;

        if (m_bSkillInfoEditable)
        {
            DropDownList list = (DropDownList)getControl(SKILL_INFO_NAME_DROPDOWN, DropDownList.class);
            sSkillInfoId = list.getValue();
        }
        else
        {
            sSkillInfoId = this.m_skillInfoId;
        }

        return DfcUtils.getClientX().getId(sSkillInfoId);
    }

    /**
     * Adds the chosen values and their display texts to the two lists at matching positions;
     * whether the single-select panel is visible, as set by initSkillValuePanel, decides which
     * control is read.
     */
    private void getSelectedSkillValues(IDfId skillInfoId, List selectedSkillValues, List selectedDisplayValues)
            throws DfException
    {
        Panel panel = (Panel)getControl(SINGLESELECT_SKILL_VALUE_PANEL, Panel.class);

        List skillInfoValidValues = m_skillInfoStore.getWQSkillInfoValidValuesById(skillInfoId);
        List skilInfoDisplayValues = m_skillInfoStore.getWQSkillInfoDisplayTextsById(skillInfoId);

        if (panel.isVisible())
        {
            DropDownList list = (DropDownList)getControl(SKILL_VALUE_DROPDOWN, DropDownList.class);
            List options = list.getOptions();

            // With no options there is nothing to choose, so both lists stay empty.
            if (options == null || options.isEmpty())
                return;

            String selectedValue = list.getValue();
            // Maps the value to its display text by position: with valid values [A, B] and display
            // texts [Alpha, Beta], choosing "B" gives index 1 and so "Beta".
            String selectedDisplayValue = (String)skilInfoDisplayValues.get(skillInfoValidValues.indexOf(selectedValue));

            selectedSkillValues.add(selectedValue);
            selectedDisplayValues.add(selectedDisplayValue);
        }
        else
        {
            int totalSkillInfoCount = skillInfoValidValues.size();

            for (int i = 0; i < totalSkillInfoCount; i++)
            {
                // Checkbox i is the same one that initMultipleValuePanel labelled with display
                // text i.
                Checkbox checkbox = (Checkbox)getControl(SKILL_VALUE_CHECKBOX, i, Checkbox.class);

                if (checkbox.getValue())
                {
                    String label = checkbox.getLabel();
                    // The value is found from the checkbox label, so when two display texts are
                    // equal, indexOf returns the value of the first one.
                    String value = (String)skillInfoValidValues.get(skilInfoDisplayValues.indexOf(label));
                    selectedSkillValues.add(value);
                    selectedDisplayValues.add(label);
                }
            }
        }
    }

    private void initSkillValuePanel()
            throws DfException
    {
        IDfId skillInfoId = getSelectedSkillInfoId();

        // With no skill chosen yet, the value panels are left as they are.
        if (skillInfoId == null || skillInfoId.isNull())
            return;

        boolean bMultipleSelect = m_skillInfoStore.isWQSkillInfoMultipleSelectById(skillInfoId);

        Panel singlePanel = (Panel)getControl(SINGLESELECT_SKILL_VALUE_PANEL, Panel.class);
        Panel multiPanel = (Panel)getControl(MULTISELECT_SKILL_VALUE_PANEL, Panel.class);

        singlePanel.setVisible(!bMultipleSelect);
        multiPanel.setVisible(bMultipleSelect);

        if (bMultipleSelect)
            initMultipleValuePanel(skillInfoId);
        else
            initSingleValuePanel(skillInfoId);
    }

    private void initMultipleValuePanel(IDfId skillInfoId) throws DfException
    {
        List skillInfoValidValues = m_skillInfoStore.getWQSkillInfoValidValuesById(skillInfoId);

        if (skillInfoValidValues == null || skillInfoValidValues.isEmpty())
            return;

        List skillInfoDisplayValues = m_skillInfoStore.getWQSkillInfoDisplayTextsById(skillInfoId);

        int totalSkillCount = skillInfoValidValues.size();

        Datagrid datagrid = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);
        // One column of display texts; row i of the grid matches checkbox i.
        TableResultSet resultSet = new TableResultSet(m_colNames);

        for (int i = 0; i < totalSkillCount; i++)
        {
            // String.valueOf turns each valid value into the string form used when it is matched
            // against the earlier values.
            String sSkillValue = String.valueOf(skillInfoValidValues.get(i));
            String sSkillDisplayValue = (String)skillInfoDisplayValues.get(i);

            resultSet.add(new String[] { sSkillDisplayValue });

            Checkbox checkbox = (Checkbox)getControl(SKILL_VALUE_CHECKBOX, i, Checkbox.class);

            checkbox.setLabel(sSkillDisplayValue);

            if (m_skillValues != null)
                checkbox.setValue(m_skillValues.indexOf(sSkillValue) >= 0);
        }

        // Old rows are cleared, and the session is set before the new result set is handed to the
        // grid.
        datagrid.getDataProvider().clearResults();
        datagrid.getDataProvider().setDfSession(getDfSession());
        datagrid.getDataProvider().setResultSet(resultSet, null);
    }

    private void initSingleValuePanel(IDfId skillInfoId) throws DfException
    {
        DropDownList list = (DropDownList)getControl(SKILL_VALUE_DROPDOWN, DropDownList.class);
        // Options are cleared first so that changing to another skill replaces the list instead of
        // adding to it.
        list.setMutable(true);
        list.setIsRemovable(false);
        list.clearOptions();

        List skillInfoValidValues = m_skillInfoStore.getWQSkillInfoValidValuesById(skillInfoId);

        if (skillInfoValidValues == null || skillInfoValidValues.isEmpty())
        {
            return;
        }

        List skillInfoDisplayValues = m_skillInfoStore.getWQSkillInfoDisplayTextsById(skillInfoId);

        int totalSkillCount = skillInfoValidValues.size();

        for (int i = 0; i < totalSkillCount; i++)
        {
            String sSkillValue = String.valueOf(skillInfoValidValues.get(i));
            String sSkillDisplayValue = (String)skillInfoDisplayValues.get(i);

            Option option = new Option();
            option.setLabel(sSkillDisplayValue);
            option.setValue(sSkillValue);

            list.addOption(option);
        }

        // Only the first earlier value is used, since this dropdown holds a single choice.
        if (m_skillValues != null && m_skillValues.size() > 0)
            list.setValue(String.valueOf(m_skillValues.get(0)));
    }

    /**
     * Called when a different skill name is chosen; it rebuilds the value panel for that skill.
     */
    public void onSelectSkillInfoName(DropDownList control, ArgumentList args) throws DfException
    {
        initSkillValuePanel();
    }

    /**
     * Collects the chosen skill and its values, returns them through setReturnValue and then
     * returns true; a DfException from the store is rethrown unchecked.
     */
    public boolean onCommitChanges()
    {
        try
        {
            IDfId skillInfoId = getSelectedSkillInfoId();

            // Filled in parallel by getSelectedSkillValues, so position i of each list refers to
            // the same skill value.
            ArrayList skillValues = new ArrayList();
            ArrayList displayValues = new ArrayList();

            getSelectedSkillValues(skillInfoId, skillValues, displayValues);

            setReturnValue(PARAM_SKILL_INFO_ID, skillInfoId.getId());

            setReturnValue(PARAM_SKILL_NAME, m_skillInfoStore.getWQSkillNameById(skillInfoId));
            setReturnValue(PARAM_SKILL_DATA_TYPE, m_skillInfoStore.getWQSkillDataTypeById(skillInfoId));

            setReturnValue(PARAM_SKILL_VALUES, skillValues);
            setReturnValue(PARAM_SKILL_DISPLAY_VALUES, displayValues);

            return true;
        }
        catch (DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
    }
}

/*
 * Connects a column-list preference to its ColumnList form control. initialize fills the control
 * from config and stored preferences: available columns, current and default selections, editor
 * settings, docbase types and any preference it may inherit from. savePreference reads the
 * selected columns back, encodes them with MultiSelectorUtil and writes them through the
 * environment's preference contract, or writes an "inherits:" marker instead. The inherited
 * preference id that initialize finds is kept in m_mapInheritsPrefIds under the preference key.
 * savePreference therefore relies on initialize having run for that preference on the same handler
 * instance.
 */
package com.seldevia.web.formext.control.preference.preferencehandlers;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.multiselector.MultiSelectorUtil;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.preference.ColumnList;
import com.seldevia.web.formext.control.preference.ColumnListTag;
import com.seldevia.web.formext.control.preference.IPreferenceData;
import com.seldevia.web.formext.control.preference.Preference;
import com.seldevia.web.formext.control.preference.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ColumnListHandler
implements IPreferenceTypeHandler, IPreferenceData
{

    public ColumnListHandler()
    {
        m_mapInheritsPrefIds = new HashMap();
    }

    public void initialize(Preference preference, IConfigElement initialvalue, EnvironmentConfigScope scope)
    {
        // The value element's text names a columns config element, which is looked up below in the
        // component's context.
        IConfigElement valueElement = PreferenceUtil.getValueElement(preference.getPreferenceId(), preference.getComponentId(), preference.getComponentContext(), initialvalue, scope);
        boolean disabled = false;
        // An absent "disabled" attribute leaves the control enabled; this flag can only disable
        // it.
        Boolean tmpValue = initialvalue.getAttributeValueAsBoolean("disabled");
        if(tmpValue != null)
            disabled = tmpValue.booleanValue();
        ColumnList list = (ColumnList)preference.getForm().getControl(Preference.getControlName(preference.getPreferenceId(), "_ctlValue"), com.seldevia.web.formext.control.preference.ColumnList.class);
        list.setNameLabel(preference.getNameLabel().getLabel());
        if(disabled)
            list.setEnabled(false);
        String listName = valueElement.getValue();
        IConfigElement currentSingleList = ConfigService.getConfigLookup().lookupElement(listName, preference.getComponentContext());
        if(currentSingleList != null)
        {
            // Passing false, false takes every column, visible or not, with labels where
            // configured.
            List availableColumns = ColumnListUtil.getColumnsFromColumnsElement(currentSingleList, false, false);
            list.setColumns(availableColumns);
        }
        List assignedColumns = ColumnListUtil.getPreferenceAsList(preference.getPreferenceKey(), scope);
        // A stored non-empty selection wins over the config defaults. When the columns element
        // exists, its labels are refreshed from config, or from the type dictionary as a fallback,
        // before the list is shown.
        if(assignedColumns != null && assignedColumns.size() > 0)
        {
            if(currentSingleList != null)
                ColumnListUtil.setListLabelsFromConfig(currentSingleList, assignedColumns);
            list.setSelectedColumns(assignedColumns);
        }
        else
        if(currentSingleList != null)
        {
            List defaultSelectedColumns = ColumnListUtil.getColumnsFromColumnsElement(currentSingleList, true, false);
            list.setSelectedColumns(defaultSelectedColumns);
        }
        // Set even when a stored selection was applied, so the control keeps the config's visible
        // columns as its default state. With no columns element this is an empty list.
        list.setDefaultSelectedColumns(ColumnListUtil.getColumnsFromColumnsElement(currentSingleList, true, false));
        IConfigElement editComponent = initialvalue.getChildElement("editcomponent");
        if(editComponent != null)
            list.setEditComponent(editComponent.getValue());
        IConfigElement editContainer = initialvalue.getChildElement("editcontainer");
        if(editContainer != null)
            list.setEditContainer(editContainer.getValue());
        list.setDocbaseTypes(ColumnListUtil.getDocbaseTypes(initialvalue));
        list.setShowRepeatingAttributes(ColumnListUtil.isShowRepeatingAttributes(initialvalue));
        IConfigElement displayLabel = initialvalue.getChildElement("columnlabel");
        if(displayLabel != null)
            list.setColumnLabel(displayLabel.getValue());
        else
            list.setColumnLabel(m_resourceBundle.getString("MSG_COLUMNS", LocaleService.getLocale()));
        // When an inherited preference is configured, its id is remembered for savePreference. Its
        // label fills the MSG_INHERIT text, or an empty label when there is no "label" child. Its
        // columns are resolved like the own ones: stored value first, then the visible columns of
        // its config element.
        IConfigElement inheritFromPref = PreferenceUtil.getInheritedPreferenceElement(preference, 1, initialvalue);
        if(inheritFromPref != null)
        {
            String inheritedPrefId = inheritFromPref.getAttributeValue("id");
            m_mapInheritsPrefIds.put(preference.getPreferenceKey(), inheritedPrefId);
            list.setInheritingPreference(inheritedPrefId);
            IConfigElement inheritedPrefLabel = inheritFromPref.getChildElement("label");
            String inheritedLabel = "";
            if(inheritedPrefLabel != null)
                inheritedLabel = inheritedPrefLabel.getValue();
            list.setInheritingLabel(m_resourceBundle.getString("MSG_INHERIT", new String[] {
                inheritedLabel
            }, LocaleService.getLocale()));
            IConfigElement inheritedPrefValueElement = PreferenceUtil.getValueElement(inheritedPrefId, preference.getComponentId(), preference.getComponentContext(), inheritFromPref, scope);
            String inheritedPrefListName = inheritedPrefValueElement.getValue();
            IConfigElement inheritedPrefList = ConfigService.getConfigLookup().lookupElement(inheritedPrefListName, preference.getComponentContext());
            // getPreferenceAsList gives null when nothing or an empty string is stored, and that
            // null triggers the config fallback.
            List inheritedColumns = ColumnListUtil.getPreferenceAsList(preference.getPreferenceKey(inheritedPrefId), scope);
            if(inheritedColumns == null)
                inheritedColumns = ColumnListUtil.getColumnsFromColumnsElement(inheritedPrefList, true, false);
            if(inheritedColumns != null)
                list.setInheritingSelectedColumns(inheritedColumns);
            // The raw stored string is checked here because getPreferenceAsList follows
            // "inherits:" links and cannot tell an inheriting value from a direct one.
            String prefString = ColumnListUtil.getPreferenceString(preference.getPreferenceKey(), scope);
            if(prefString != null && prefString.startsWith("inherits:"))
                list.setInherits(true);
        }
        // Ordering changes only when "enableordering" holds a value readable as a boolean;
        // otherwise the control keeps its own setting.
        IConfigElement ordering = initialvalue.getChildElement("enableordering");
        if(ordering != null && ordering.getValueAsBoolean() != null)
            list.setOrderingEnabled(ordering.getValueAsBoolean().booleanValue());
    }

    public void savePreference(Preference preference, EnvironmentConfigScope scope)
    throws EnvironmentPreferenceException
    {
        IPreference contract = EnvironmentService.getEnvironment().getPreferenceContract();
        // The encoded selection is computed first and is replaced only in inherit mode. Whichever
        // string results is stored under the preference key.
        String preferenceValue = getValueControlStringValue(preference);
        ColumnList list = (ColumnList)preference.getForm().getControl(Preference.getControlName(preference.getPreferenceId(), "_ctlValue"));
        boolean inherits = false;
        if(list != null && list.isInherits())
        {
            String mappedPrefId = (String)m_mapInheritsPrefIds.get(preference.getPreferenceKey());
            // The marker is "inherits:" plus the inherited preference id that initialize recorded
            // for this key.
            preferenceValue = "inherits:" + mappedPrefId;
        }
        contract.writeString(preference.getPreferenceKey(), preferenceValue, scope);
    }

    /**
     * True only when the preference id is non-null and a value string can be produced, which
     * requires a value control. The selected columns themselves are not checked.
     */
    public boolean isSelectionValid(Preference Preference, IConfigElement valuetext)
    {
        boolean finalResult = false;
        String prefId = Preference.getPreferenceId();
        if(prefId != null)
        {
            String prefValue = getValueControlStringValue(Preference);
            if(prefValue != null)
                finalResult = true;
        }
        return finalResult;
    }

    public ControlTag instantiateTag()
    {
        return new ColumnListTag();
    }

    /**
     * This type uses no validators: the list is always empty and instantiateValidatorTag returns
     * null.
     */
    public ArrayList getValidatorControls(Preference preference, IConfigElement configElement)
    {
        return new ArrayList();
    }

    public ControlTag instantiateValidatorTag(BaseValidator control)
    {
        return null;
    }

    /**
     * Returns null when the preference has no value control. A value control that is not a
     * ColumnList raises ClassCastException at the cast.
     */
    private String getValueControlStringValue(Preference pref)
    {
        String defaultValue = null;
        Control ctlValue = pref.getValueControl();
        if(ctlValue != null)
        {
            ColumnList focList = (ColumnList)ctlValue;
            List selectedColumns = focList.getSelectedColumns();
            String prefValue = MultiSelectorUtil.encodeItemList(selectedColumns);
            defaultValue = prefValue;
        }
        return defaultValue;
    }

    /**
     * Maps a preference key to the id of the preference it inherits from; initialize fills it and
     * savePreference reads it.
     */
    private HashMap m_mapInheritsPrefIds;
}

/*
 * Edits one preset item: a list of attributes, each with a list of values, chosen by picking an
 * object type, then one of its writable supported attributes, then values from a dropdown or a
 * text box. onInit reads the configuration and registers for preset package changes, and
 * setPresetPackage loads the stored XML into a working EditableAutoAttributesPresetItem. onRender
 * chains four UI-state methods, each passing an enabled flag to the next, and the add and remove
 * handlers edit the working copy and mark it dirty. apply() strips empty attributes and keeps a
 * clone, which getPresetItemData and the summary read. Type, attribute and value lookups are
 * cached in m_mapCache per docbase until the cache is cleared.
 */
package com.seldevia.webcomponent.library.presets.items;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfValidator;
import com.seldevia.fc.client.IDfValueAssistance;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfValidationException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.internal.xml.XMLUtilsFactory;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.StringInputControl;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.DataListBox;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.IDataboundParams;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.form.control.databound.filter.DataColumnBeginsWith;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.preset.AutoAttributeValue;
import com.seldevia.web.preset.AutoAttributesPresetItem;
import com.seldevia.web.test.TestCaseDriver;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.web.util.StringUtil;
import com.seldevia.webcomponent.library.presets.IPresetEditorContainer;

import java.io.Serializable;
import java.io.StringReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Acts as a preset item editor component and as an Observer, so the hosting container can push a
 * new PresetPackage through update(Observable, Object), which reloads the working item.
 */
public class PresetAutoAttributesItemEditor extends Component implements IPresetItemEditor, Observer
{
    /**
     * Element names of the controls on this component's page; every getControl call below fetches
     * its control by one of these names together with the expected control class.
     */
    public static final String STR_TYPE_STARTSWITH = "autoattr_typeStartsWith";
    public static final String STR_TYPE_DROPDOWN = "autoattr_typeDropDown";
    public static final String STR_DOCBASE_CONTROL_SELECTOR = "autoattr_typeDocbaseSelector";
    public static final String STR_ADDVALUE_DROPDOWN = "autoattr_addvaluedropdn";
    public static final String STR_VALUE_TEXT = "autoattr_valueText";
    public static final String STR_ADDVALUE_BUTTON = "autoattr_addvalueBtn";
    public static final String STR_REMOVEVALUE_BUTTON = "autoattr_rmvalueBtn";
    public static final String STR_ATTR_LISTBOX = "autoattr_attrlistbox";
    public static final String STR_VALUE_LISTBOX = "autoattr_valuelistbox";
    public static final String STR_APPLY_BUTTON = "autoattr_applybtn";
    // validation message panel
    public static final String STR_VALIDATIONMSG_PANEL = "autoattr_validationmsg";

    /**
     * Created in onInit; it supplies the configuration, the binding definitions, the package
     * definition name and the item definition id that getPresetItemData and setPresetPackage use.
     */
    private PresetItemEditorHelper m_editorHelper = null;
    /**
     * Working copy the user edits, replaced by a fresh object every time setPresetPackage runs;
     * onInit makes sure it is never null once initialization is done.
     */
    private EditableAutoAttributesPresetItem m_editableAutoAttributesPresetItem = null;

    // config element names
    private static final String STR_CFG_BASETYPE = "basetype";
    /**
     * Names of the component configuration elements read in processConfig.
     */
    private static final String STR_CFG_EXCLUDETYPES = "excludetypes";

    // application's config settings
    private String[] m_arrExcludedTypes = null;
    /**
     * Root of the type list shown in the type dropdown, the default selection when none is set,
     * and the type getSummary uses when an attribute has no declaring type; a non-empty basetype
     * config value replaces it.
     */
    private String m_strBaseType = "dm_sysobject";

    /**
     * Lookup cache, keyed by method name, current docbase and arguments joined with newlines. For
     * example, the attribute list of type t in docbase d is stored under
     * "getAvailableAttributes\nd\nt". clearCache replaces the whole map.
     */
    private Map m_mapCache = new HashMap();
    /**
     * Localized editor description read once in onInit and returned by getDescription.
     */
    private String m_strEditorDescription;

    // attributes whose value list should not have any additional values added
    private static List g_completeValueMap = Collections.unmodifiableList(Arrays.asList(
            new String[]{"world_permit", "owner_permit", "group_permit"}));

    /**
     * Collects every writable supported attribute seen by getAvailableAttributes across all types,
     * keeping the first label found for each name; clearCache does not reset it, and
     * getAttributeDisplayName falls back to it.
     */
    private DescribedValueResultSet m_resultsetAllAttributes = new DescribedValueResultSet();
    // a resource bundle class to display validation messages
    private static NlsResourceBundle m_nlsValidationMsgResourceClass = new NlsResourceBundle("com.seldevia.web.formext.control.docbase.DocbaseObjectNlsProp");

    /**
     * Element name for an attribute's declaring type in the serialized config data;
     * EditableAutoAttributeValue.toString writes it and loadAutoAttributeValue reads it back.
     */
    private static final String STR_CFG_DECLARING_TYPE = "declaringType";


    public PresetAutoAttributesItemEditor()
    {
        super();
    }

    /**
     * The helper must read its configuration before anything asks it for binding definitions, and
     * the filter wiring must happen before the first render so the type dropdown is filterable
     * from the start.
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        m_editorHelper = new PresetItemEditorHelper(this);
        m_editorHelper.readConfig();

        m_strEditorDescription = getString("MSG_DESCRIPION");

        // Reads the base type and the excluded types before any type list is built, because
        // getAvailableDocbaseTypes and setPresetPackage depend on both.
        processConfig(args);
        DataDropDownList dropdownList = (DataDropDownList)getControl(STR_TYPE_DROPDOWN, DataDropDownList.class);
        DataColumnBeginsWith startsWith = (DataColumnBeginsWith)getControl(STR_TYPE_STARTSWITH, DataColumnBeginsWith.class);
        // Points the starts-with filter at the type dropdown's own data provider, so text typed
        // into the filter narrows the types the dropdown offers.
        startsWith.setDataProvider(dropdownList.getDataProvider());
        // Forces the dropdown to always hold one of its options, which updateObjectTypeUIState
        // relies on when it picks a type.
        dropdownList.setForceSelection(true);

        // register itself as an observer of the PresetPackage
        // the preset package could be null, do not assume it's a preset item form
        IPresetEditorContainer presetEditor = m_editorHelper.getPresetEditorContainer();
        // Without a container no package is loaded, and the null check below leaves an empty
        // working item.
        if (presetEditor != null)
        {
            final PresetPackage presetPack = presetEditor.getPresetPackage();
            if (presetPack != null)
                setPresetPackage(presetPack);

            // Later package changes arrive through update(Observable, Object), which calls
            // setPresetPackage with the new package.
            presetEditor.getPresetPackageObservable().addObserver(this);
        }

        // if preset package is not available or there's no config data
        // then create the editing object
        if (m_editableAutoAttributesPresetItem == null)
            m_editableAutoAttributesPresetItem = new EditableAutoAttributesPresetItem();
    }

    /**
     * Drops every cached type, attribute and value list, so the next lookup queries the session
     * again; m_resultsetAllAttributes is kept.
     */
    protected void clearCache()
    {
        m_mapCache = new HashMap();
    }

    public void onExit()
    {
        clearCache();
        super.onExit();
    }

    public void update()
    {
        // not implemented
    }

    /**
     * The notification argument is cast to PresetPackage and loaded in full, discarding any
     * unapplied edits in the working copy.
     */
    public void update(Observable o, Object arg)
    {
        setPresetPackage((PresetPackage) arg);
    }

    /**
     * Builds the summary from the last applied snapshot, not from unapplied edits. Entries are
     * joined with "; " and each is formatted by getSummary, so two attributes give, for example,
     * "Title - A, B; Subject - C". With nothing applied, the snapshot is empty and the result is
     * "".
     */
    public String getPresetItemDataAsString()
    {
        final List listAttrValue = m_editableAutoAttributesPresetItem.getLastApplied().getAutoAttributeValueList();
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < listAttrValue.size(); i++)
        {
            if (i > 0)
                builder.append("; ");

            // The cast holds because addAutoAttributeValue on the editable item rejects anything
            // other than EditableAutoAttributeValue.
            final EditableAutoAttributeValue auto_attr_value =
                    (EditableAutoAttributeValue)listAttrValue.get(i);
            builder.append(auto_attr_value.getSummary());
        }

        return builder.toString();
    }

    public String getDescription()
    {
        return m_strEditorDescription;
    }

    /**
     * Also reads the last applied snapshot, so Apply has to be clicked before edits show up here.
     */
    public IPresetItemDataProvider.PresetItemData getPresetItemData()
    {
        final EditableAutoAttributesPresetItem presetItem = m_editableAutoAttributesPresetItem.getLastApplied();

        String strConfigData = null;
        // if there's at least one attribute/value then serialize the data
        if (presetItem.getAutoAttributeValueList().size() > 0)
        {
            strConfigData = presetItem.toString();
        }

        // there's only one binding configuration for this item
        final List bindings = new ArrayList(1);
        // Only the first binding definition is used; this method expects the helper to have at
        // least one and does not check for an empty list.
        final PresetItemEditorHelper.ItemDataBindingDefinition bindingDef =
        (PresetItemEditorHelper.ItemDataBindingDefinition) m_editorHelper.getItemDataBindingDefinitions().get(0);

        bindings.add(
            new IPresetItemDataProvider.ItemDataBinding(
                bindingDef.getBindingDefinitionId(),
                bindingDef.getTargetDefinitionIds(),
                3,
                strConfigData));

        return new IPresetItemDataProvider.PresetItemData(
            m_editorHelper.getPackageDefinitionName(),
            m_editorHelper.getPresetItemDefinitionId(), bindings);
    }

    /**
     * Rebuilds the working item from the package's stored config data; any unapplied edits and
     * cached lookups from the previous package are discarded.
     */
    protected void setPresetPackage(PresetPackage presetPackage)
    {
        clearCache();
        // preload all attributes
        getAvailableAttributes(m_strBaseType);

        m_editableAutoAttributesPresetItem = new EditableAutoAttributesPresetItem();

        // there's only one binding definition
        final List binding_defs = m_editorHelper.getItemDataBindingDefinitions();
        // With no binding definitions the new item stays empty, and getLastApplied then returns
        // another fresh empty item because apply() never ran.
        if (binding_defs != null && binding_defs.size() > 0)
        {
            final PresetItemEditorHelper.ItemDataBindingDefinition bindingDef =
                    (PresetItemEditorHelper.ItemDataBindingDefinition) m_editorHelper.getItemDataBindingDefinitions().get(0);
            final String strConfigData = 
                    presetPackage.getConfigData(
                            m_editorHelper.getPackageDefinitionName(),
                            m_editorHelper.getPresetItemDefinitionId(),
                            bindingDef.getBindingDefinitionId());

            if (strConfigData != null && strConfigData.length() > 0)
            {
                // loadFromConfigData ends with apply(), so the loaded state becomes the last
                // applied snapshot and the item starts out not dirty.
                m_editableAutoAttributesPresetItem.loadFromConfigData(strConfigData);
            }
        }
    }

    /**
     * Config values are read with lookupElement; the passed argument list is not consulted.
     */
    protected void processConfig(ArgumentList args)
    {
        IConfigElement cfgElem = lookupElement(STR_CFG_BASETYPE);
        if (cfgElem != null)
        {
            String strTypeValue = cfgElem.getValue();
            // An empty or missing basetype value keeps the default base type.
            if (strTypeValue != null && strTypeValue.length() > 0)
                m_strBaseType = strTypeValue;
        }

        cfgElem = lookupElement(STR_CFG_EXCLUDETYPES);
        if (cfgElem != null)
        {
            String strExcludeTypes = cfgElem.getValue();
            if (strExcludeTypes != null)
            {
                // Splits a comma list, trims each entry and drops blanks, so " a, ,b " gives
                // {"a","b"}; if nothing survives, m_arrExcludedTypes stays null and no type is
                // excluded.
                final String[] arrType = StringUtil.split(strExcludeTypes, ",");

                final ArrayList list = new ArrayList(arrType.length);
                for (int i = 0; i < arrType.length; i++)
                {
                    final String strType = arrType[i].trim();
                    if (strType.length() > 0)
                        list.add(strType);
                }
                if (list.size() > 0)
                {
                    m_arrExcludedTypes = new String[list.size()];
                    list.toArray(m_arrExcludedTypes);
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // methods for UI state handling
    ////////////////////////////////////////////////////////////////////////////
    private boolean updateObjectTypeUIState()
    {
        // get all sub-types
        final DescribedValueResultSet set = getAvailableDocbaseTypes();

        // Refills the type dropdown from the cached type list and keeps its current value if that
        // value is still offered; otherwise it falls back to the first type.
        final DataDropDownList typeDropDown = (DataDropDownList)getControl(STR_TYPE_DROPDOWN, DataDropDownList.class);
        typeDropDown.setMutable(true);

        typeDropDown.clearOptions();
        final DataProvider provider = typeDropDown.getDataProvider();
        provider.setScrollableResultSet(set);

        // With no current selection, the base type is tried first, so a fresh editor opens on
        // m_strBaseType when it is in the list.
        String strValue = typeDropDown.getValue();
        if (strValue == null || strValue.length() < 1)
            strValue = m_strBaseType;
        // initBind positions the provider on the first row, and the loop compares column 1, the
        // value column, row by row. For example, with types [a, b, c] and a wanted value "x",
        // nothing matches and the dropdown is set to "a".
        provider.initBind();
        if (provider.getResultsCount() > 0)
        {
            final String strFirstValue = provider.getDataField(1);
            boolean found = false;
            do
            {
                if (provider.getDataField(1).equals(strValue))
                {
                    found = true;
                    break;
                }
            }
            while (provider.nextRow());
            if (!found)
            {
                strValue = strFirstValue;
                found = true;
            }
            typeDropDown.setValue(strValue);
        }
        else
        {
            // No types at all leaves the dropdown without a value, and the false return below
            // disables every later step in onRender.
            typeDropDown.setValue(null);
        }

        // The result seeds the enabled chain in onRender: true only when at least one type exists.
        return provider.getResultsCount() > 0;
    }

    /**
     * Fills the attribute list box for the selected type; when disabled it gets an empty result
     * set so no stale attributes remain from an earlier render.
     */
    private boolean updateAvailableAttributesUIState(boolean fEnabled)
    {
        final DataListBox attrListbox = (DataListBox)getControl(STR_ATTR_LISTBOX, DataListBox.class);
        attrListbox.setMutable(true);
        attrListbox.clearOptions();
        if (!fEnabled)
        {
            final DataProvider provider = attrListbox.getDataProvider();
            provider.setScrollableResultSet(new DescribedValueResultSet());
        }
        else
        {
            String strValue = attrListbox.getValue();
            final DescribedValueResultSet set = getAvailableAttributes(null);
            // A selection that is missing, or that does not belong to the newly selected type, is
            // replaced by the first attribute of the sorted list, so switching types always leaves
            // some attribute selected.
            if (strValue == null || set.findByValue(strValue) == null)
            {
                strValue = ((IDescribedValue) set.getValues().get(0)).getValue();
                attrListbox.setValue(strValue);
            }
            final DataProvider provider = attrListbox.getDataProvider();
            provider.setScrollableResultSet(set);
        }

        // Returns the incoming flag unchanged, so once types exist the chain stays enabled through
        // this step.
        return fEnabled;
    }

    /**
     * Shows the values already chosen for the selected attribute, toggles the Remove button and
     * the validation panel, and hides both when disabled.
     */
    private boolean updateSelectedAttributeValuesUIState(boolean fEnabled)
    {
        final DataListBox listbox = (DataListBox)getControl(STR_VALUE_LISTBOX, DataListBox.class);
        listbox.setMutable(true);

        listbox.clearOptions();
        if (!fEnabled) // set an empty data provider
        {
            DataProvider provider = listbox.getDataProvider();
            provider.setScrollableResultSet(new DescribedValueResultSet());
            getControl(STR_VALIDATIONMSG_PANEL, Panel.class).setVisible(false);
            getControl(STR_REMOVEVALUE_BUTTON, Button.class).setEnabled(false);
        }
        else
        {
            // getOrCreateAutoAttributeValue returns a detached entry for an attribute not yet in
            // the item, so just viewing an attribute creates its holder without adding it to the
            // item.
            final EditableAutoAttributeValue attribute_value =
                m_editableAutoAttributesPresetItem.getOrCreateAutoAttributeValue(getAttributeSelected());

            final DescribedValueResultSet set = attribute_value.getValueResultSet();
            final DataProvider provider = listbox.getDataProvider();
            provider.setScrollableResultSet(set);

            // Remove is enabled only when the attribute has at least one chosen value.
            getControl(STR_REMOVEVALUE_BUTTON, Button.class).setEnabled(set.getResultsCount() > 0);

            String selected_attr_value = listbox.getValue();
            // Clears a list box selection that no longer matches any chosen value, for example
            // right after that value was removed.
            if (selected_attr_value != null && set.findByValue(selected_attr_value) == null)
                listbox.setValue(null);

            // Shows the panel only while a warning is set; onRenderEnd clears the warning after
            // each render, so a message appears once.
            final String strValidationWarning = attribute_value.getValidationWarning();
            getControl(STR_VALIDATIONMSG_PANEL, Panel.class).setVisible(
                strValidationWarning != null && strValidationWarning.length() > 0);
        }

        return fEnabled;
    }

    /**
     * Chooses the value input: a dropdown when the attribute has value assistance, a text box
     * otherwise. The Add button starts disabled and is enabled only when the chosen control
     * already holds a usable value.
     */
    private boolean updateValueInputUIState(boolean fEnable)
    {
        final Button button = (Button) getControl(STR_ADDVALUE_BUTTON, Button.class);
        button.setEnabled(false);
        if (TestCaseDriver.inService()) // for testing only
            button.setEnabled(true);

        final Text textInput = (Text) getControl(STR_VALUE_TEXT, Text.class);
        final DataDropDownList dropdownList = (DataDropDownList) getControl(STR_ADDVALUE_DROPDOWN, DataDropDownList.class);
        if (!fEnable)
        {
            textInput.setVisible(false);
            dropdownList.setVisible(false);
        }
        else
        {
            // Null arguments make the lookup use the current type and attribute selections.
            final AvailableAttributeValuesResultSet availableValues = getAvailableAttributeValues(null, null);
            // for checking the enable state of add button
            final StringInputControl stringInputCtrl = getValueInputControl();
            boolean fNoGuidance = true;
            if (availableValues.hasValueAssistance())
            {
                textInput.setVisible(false);
                dropdownList.setVisible(true);
                dropdownList.clearOptions();

                // Builds the dropdown options from the assisted values minus those already chosen:
                // assistance [A, B, C] with B chosen offers [A, C].
                final DescribedValueResultSet listOfSet = new DescribedValueResultSet();
                final List values = availableValues.getValues();
                final DescribedValueResultSet selectedValueSet =
                    m_editableAutoAttributesPresetItem.getOrCreateAutoAttributeValue(getAttributeSelected()).getValueResultSet();

                final Iterator iter = values.iterator();
                while (iter.hasNext())
                {
                    final IDescribedValue describedValue = (IDescribedValue) iter.next();
                    // skip values in list of selected values
                    if (selectedValueSet.findByValue(describedValue.getValue()) == null)
                        listOfSet.add(describedValue);
                }

                // A dropdown value that is no longer offered, for example one that was just added,
                // is cleared; the first remaining option is then preselected.
                String selectedDropdownValue = dropdownList.getValue();
                if (selectedDropdownValue != null && listOfSet.findByValue(selectedDropdownValue) == null)
                {
                    dropdownList.setValue(null);
                }

                selectedDropdownValue = dropdownList.getValue();
                if ((selectedDropdownValue == null || selectedDropdownValue.length() == 0) && listOfSet.getResultsCount() > 0)
                {
                    final List listItems = listOfSet.getValues();
                    selectedDropdownValue = ((IDescribedValue) listItems.get(0)).getValue();
                    dropdownList.setValue(selectedDropdownValue);
                }

                final DataProvider provider = dropdownList.getDataProvider();
                provider.setScrollableResultSet(listOfSet);

                // Add is enabled only when a value is selected and options remain; once every
                // assisted value is chosen, it stays disabled.
                if (selectedDropdownValue != null && selectedDropdownValue.length() > 0 && listOfSet.getResultsCount() > 0)
                {
                    dropdownList.setForceSelection(true);
                    button.setEnabled(true);
                }
                // The dropdown is editable only when the assisted list is incomplete, so only then
                // can free text be typed and need client-side checking.
                fNoGuidance = dropdownList.isEditable();
            }
            else
            {
                textInput.setVisible(true);
                dropdownList.setVisible(false);
                // For the text box, Add is enabled at render time only if text is already present;
                // the client event below updates it as the user types.
                if (textInput.getValue() != null && textInput.getValue().length() > 0)
                    button.setEnabled(true);
            }
            if (fNoGuidance)
            {
                // Passes the form name, the Add button name and the input control name to the
                // initCheckAddButtonState client event, so the page can find those elements by
                // name.
                final ArgumentList args = new ArgumentList();
                args.add("strFormName", getTopForm().getElementName());
                args.add("strAddBtnName", button.getElementName());
                args.add("strInpurCtrlName", stringInputCtrl.getElementName());
                setClientEvent("initCheckAddButtonState", args);
            }
        }

        return fEnable;
    }
    ///////////////////////////// End of UI State methods ////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // methods for data fetching based on different selection
    // performance notes:
    // the resultset classes cache the list of known attributes for each
    // object type the first time it's accessed. That means the first time
    // a user brings up the editor can take a good amount of time and then
    // subsequent access will be quicker
    ////////////////////////////////////////////////////////////////////////////

    public void onRender()
    {
        // Each step receives the previous step's result, so an empty type list disables the
        // attribute list, the value list and the value input in turn; Apply is enabled only when
        // the chain stays enabled and the working copy is dirty.
        super.onRender();
        boolean fEnabled = false;
        fEnabled = updateObjectTypeUIState();
        fEnabled = updateAvailableAttributesUIState(fEnabled);
        fEnabled = updateSelectedAttributeValuesUIState(fEnabled);
        fEnabled = updateValueInputUIState(fEnabled);

        final Button applyBtn = (Button) getControl(STR_APPLY_BUTTON, Button.class);
        applyBtn.setEnabled(fEnabled && m_editableAutoAttributesPresetItem.isDirty());
    }

    /**
     * Clears the selected attribute's validation warning after the page has rendered it, so a
     * warning set by an add shows in exactly one render.
     */
    public void onRenderEnd()
    {
        final EditableAutoAttributeValue attribute_value =
            m_editableAutoAttributesPresetItem.getOrCreateAutoAttributeValue(getAttributeSelected());
        attribute_value.clearValidationWarning();

        super.onRenderEnd();
    }

    // list of Object types
    protected DescribedValueResultSet getAvailableDocbaseTypes()
    {
        final StringBuilder strKey = new StringBuilder();
        strKey.append("getAvailableDocbaseTypes\n");
        strKey.append(SessionManagerHttpBinding.getCurrentDocbase());

        DescribedValueResultSet set = (DescribedValueResultSet)m_mapCache.get(strKey.toString());
        if (set == null)
        {
            set = new DescribedValueResultSet();
            try
            {
                for (TypeUtil.TypeItem typeItem : TypeUtil.getTypeList(m_strBaseType, m_arrExcludedTypes))
                {
                    set.add(
                        typeItem.getName(),
                        typeItem.getDescription() + " (" + typeItem.getName() + ")");
                }
                set.doSort();
            } catch (DfException dfe)
            {
                // Lookup errors are rethrown unchecked, so a session failure aborts the render
                // instead of showing an empty list.
                throw new WrapperRuntimeException(dfe);
            }

            m_mapCache.put(strKey.toString(), set);
        }

        return set;
    }

    // get a list of attributes for a particular object type
    protected DescribedValueResultSet getAvailableAttributes(String type)
    {
        final StringBuilder strKey = new StringBuilder();
        strKey.append("getAvailableAttributes");
        strKey.append('\n').append(SessionManagerHttpBinding.getCurrentDocbase());
        if (type == null || type.length() == 0)
            type = getObjectTypeSelected();
        strKey.append('\n').append(type);

        DescribedValueResultSet set = (DescribedValueResultSet)m_mapCache.get(strKey.toString());
        if (set == null)
        {
            set = new DescribedValueResultSet();

            try
            {
                final IDfSession session = getDfSession();
                final IDfType objtype = session.getType(type);
                // A type the session cannot find yields an empty set that is not cached, so the
                // lookup is repeated on every call.
                if (objtype != null)
                {
                    for (int i = 0; i < objtype.getTypeAttrCount(); i++)
                    {
                        final int valuetype = objtype.getTypeAttrDataTypeAt(i);
                        final String strAttribute = objtype.getTypeAttr(i).getName();
                        if (AutoAttributeValue.isSupportedAttribute(strAttribute) &&
                            AutoAttributeValue.isSupportedValueType(valuetype))
                        {
                            final IDfTypedObject attr_info =
                                session.getTypeDescription(type, strAttribute, null, null);

                            final boolean fReadonly = attr_info.getBoolean("read_only");
                            if (!fReadonly)
                            {
                                final String strDescription = attr_info.getString("label_text");
                                set.add(strAttribute, strDescription);

                                // Only the first label seen for an attribute name is kept in the
                                // shared all-attributes set, even if a later subtype has a
                                // different label.
                                if (m_resultsetAllAttributes.findByValue(strAttribute) == null)
                                    m_resultsetAllAttributes.add(strAttribute, strDescription);
                            }
                        }
                    }
                    set.doSort();
                    m_mapCache.put(strKey.toString(), set); // add it to the cache
                }
            } catch (DfException dfe)
            {
                throw new WrapperRuntimeException(dfe);
            }
        }

        return set;
    }

    // get a list of values for a particular object type and its attribute
    protected AvailableAttributeValuesResultSet getAvailableAttributeValues(
        String objectType, String attribute)
    {
        final StringBuilder strKey = new StringBuilder();
        strKey.append("getAvailableAttributeValues");
        strKey.append('\n').append(SessionManagerHttpBinding.getCurrentDocbase());
        if (objectType == null || objectType.length() == 0)
            objectType = getObjectTypeSelected();
        strKey.append('\n').append(objectType);
        if (attribute == null || attribute.length() == 0)
            attribute = getAttributeSelected();
        strKey.append('\n').append(attribute);

        AvailableAttributeValuesResultSet set = (AvailableAttributeValuesResultSet)m_mapCache.get(strKey.toString());
        if (set == null)
        {
            set = new AvailableAttributeValuesResultSet();
            try
            {
                final IDfSession session = getDfSession();
                final IDfType dfType = session.getType(objectType);
                // An unknown type, or an attribute the type lacks, returns an empty uncached set
                // with no value assistance, so the UI shows a plain text box.
                if (dfType == null || dfType.findTypeAttrIndex(attribute) < 0)
                    return set;

                // get value assistance from DFC
                final IDfValueAssistance valueAssistance =
                    dfType.getTypeValidator(null, null).getValueAssistance(attribute, null);
                if (valueAssistance != null)
                {
                    set.setHasValueAssistance(true);
                    set.setIsListComplete(valueAssistance.isListComplete());

                    final IDfList listValues = valueAssistance.getActualValues();
                    for (int i = 0; i < listValues.getCount(); i++)
                    {
                        final String actual_value = listValues.getString(i);
                        // An empty display value falls back to the stored value, so every option
                        // has some visible text.
                        String display_value = valueAssistance.getDisplayValue(actual_value);
                        if (display_value == null || display_value.length() == 0)
                            display_value = actual_value;
                        set.add(actual_value, display_value);
                    }
                }
                if (!set.isListComplete()) // use map_data/map_display information
                {
                    final IDfTypedObject typeDesc = session.getTypeDescription(objectType, attribute, null, null);
                    final int data_count = typeDesc.getValueCount("map_data_string");
                    if (data_count > 0) // great, some values can be found
                    {
                        set.setHasValueAssistance(true);

                        final int display_count = typeDesc.getValueCount("map_display_string");
                        // Data and display entries are paired by index up to the shorter list: 3
                        // data strings and 2 display strings give only 2 options. Values already
                        // supplied by value assistance are skipped.
                        for (int i = 0; i < Math.min(data_count, display_count); i++)
                        {
                            final String strActual = typeDesc.getRepeatingString("map_data_string", i);
                            String strDisplay = typeDesc.getRepeatingString("map_display_string", i);
                            if (strDisplay == null || strDisplay.length() == 0)
                                strDisplay = strActual;
                            if (set.findByValue(strActual) == null)
                                set.add(strActual, strDisplay);
                        }

                        // for Permit attributes, DMCL has a map of accepted values
                        // this list cannot be added to
                        if (g_completeValueMap.contains(attribute))
                            set.setIsListComplete(true);
                    }
                }
            } catch (DfException dfe)
            {
                throw new WrapperRuntimeException(dfe);
            }
            // Sets that went through the lookup are cached even when empty, so later renders reuse
            // the result.
            m_mapCache.put(strKey.toString(), set);
        }

        return set;
    }
    ///////////////////////// End of attribute info retrieval methods ////////////////
    ////////////////////////////////////////////////////////////////////////////
    // Methods to communicate back to the UI
    ////////////////////////////////////////////////////////////////////////////
    // is there a auto-complete box or just a text input?
    public StringInputControl getValueInputControl()
    {
        String strObjectType = getObjectTypeSelected();
        StringInputControl valueInputControl = (Text) getControl(STR_VALUE_TEXT, Text.class);
        if (strObjectType != null && getAttributeSelected() != null)
        {
            final AvailableAttributeValuesResultSet availableValues = getAvailableAttributeValues(null, null);
            if (availableValues.hasValueAssistance())
            {
                final DataDropDownList dropdownList = (DataDropDownList) getControl(STR_ADDVALUE_DROPDOWN, DataDropDownList.class);
                valueInputControl = dropdownList;

                dropdownList.setMutable(true);
                dropdownList.setEditable(!availableValues.isListComplete());
                dropdownList.setAutoCompleteEnabled(false);
            }
        }
        return valueInputControl;
    }

    /**
     * Reads the warning of the selected attribute's holder, creating a detached holder if none
     * exists yet.
     */
    public String getValidationWarning()
    {
        final EditableAutoAttributeValue attr_value = m_editableAutoAttributesPresetItem.
            getOrCreateAutoAttributeValue(getAttributeSelected());
        return attr_value.getValidationWarning();
    }
    ////////////////////////////////////////////////////////////////////////////
    // methods for event handling
    ////////////////////////////////////////////////////////////////////////////    
    public void onValueAdded(Button button, ArgumentList args)
    {
        final StringInputControl  valueInputControl = getValueInputControl();
        final String value = valueInputControl.getValue();
        if (value != null)
        {
            final String trimmedValue = value.trim();
            if (trimmedValue.length() > 0)
            {   // the attributes might have been changed from the time the dropdown
                // is rendered
                final String selected_attr = getAttributeSelected();

                // check if this is a description or a value
                // this check will avoid error from the validator
                final AvailableAttributeValuesResultSet set = getAvailableAttributeValues(null, null);
                // The value lookup runs first, so a string that is both a value and another
                // entry's description is taken as a value.
                IDescribedValue described_value = set.findByValue(trimmedValue);
                if (described_value == null)
                { // try to find the description
                    described_value = set.findByDescription(trimmedValue);
                }
                String attr_value = trimmedValue;

                if (described_value != null)
                    attr_value = described_value.getValue();

                final EditableAutoAttributeValue attr_value_obj =
                    m_editableAutoAttributesPresetItem.getOrCreateAutoAttributeValue(selected_attr);

                // if it's a new attribute we need to add the object to the preset item object
                AutoAttributeValue orig_instance =
                    (AutoAttributeValue) m_editableAutoAttributesPresetItem.getAutoAttributeValue(
                        attr_value_obj.getAttributeName());

                // An attribute that was only detached (new, or emptied and stripped by apply) is
                // attached here, so its values become part of the item.
                if (orig_instance == null)
                    m_editableAutoAttributesPresetItem.addAutoAttributeValue(attr_value_obj);

                // put the dirty flag on for the editable object
                // this flag is checked later to determine if the Apply button
                // should be enabled
                m_editableAutoAttributesPresetItem.setDirty(true);

                DescribedValueResultSet selected_values = attr_value_obj.getValueResultSet();
                if (selected_values.findByValue(attr_value) == null)
                {
                    attr_value_obj.addAttributeValue(attr_value);
                    // clear the input field, let the framework update the UI
                    valueInputControl.setValue(null);
                    // validate the attribute that was just added
                    attr_value_obj.validateAttribute();
                }
            }
        }
    }

    /**
     * Removes the value selected in the value list box from the selected attribute, keeps the
     * attribute attached even if it is now empty, and copies the removed value back into the input
     * control so it can be edited and added again.
     */
    public void onValueRemoved(Button button, ArgumentList args)
    {
        // attribute_selected might have changed since the page is last rendered
        final String attributeSelected = getAttributeSelected();
        final DataListBox dropdown = (DataListBox) getControl(STR_VALUE_LISTBOX, DataListBox.class);
        final String selected_attr_value = dropdown.getValue();
        if (selected_attr_value != null && selected_attr_value.length() > 0)
        {
            final EditableAutoAttributeValue attr_value_obj =
                m_editableAutoAttributesPresetItem.getOrCreateAutoAttributeValue(attributeSelected);

            attr_value_obj.removeAttributeValue(selected_attr_value);
            // if the attribute is not in the preset item, put it back
            final AutoAttributeValue orig_instance =
                (AutoAttributeValue) m_editableAutoAttributesPresetItem.getAutoAttributeValue(
                    attr_value_obj.getAttributeName());
            // An empty attribute stays attached until apply() runs removeEmptyAutoAttributeValue.
            if (orig_instance == null)// add this new instance to the preset item object
                m_editableAutoAttributesPresetItem.addAutoAttributeValue(attr_value_obj);

            // put the dirty flag on for the editable object
            // this flag is checked later to determine if the Apply button
            // should be enabled
            m_editableAutoAttributesPresetItem.setDirty(true);

            getValueInputControl().setValue(selected_attr_value);
        }
    }

    /**
     * Turns the working copy into the snapshot that getPresetItemData and
     * getPresetItemDataAsString read.
     */
    public void onApplyClicked(Button button, ArgumentList args)
    {
        m_editableAutoAttributesPresetItem.apply();
    }

    /**
     * Needs no work because onRender rebuilds the attribute list, the values and the input from
     * the current selections.
     */
    public void onObjectTypeSelected(DataDropDownList dropdownList, ArgumentList args)
    {
        // do nothing for now
    }

    public void onAttributeSelected(DataListBox db, ArgumentList args)
    {
    }

    /**
     * Reads the control's value directly, so it reflects the latest posted selection and can be
     * null before the first render sets one.
     */
    protected String getObjectTypeSelected()
    {
        DataDropDownList dropdownList = (DataDropDownList) getControl(STR_TYPE_DROPDOWN, DataDropDownList.class);
        return dropdownList.getValue();
    }

    protected String getAttributeSelected()
    {
        final DataListBox listbox = (DataListBox) getControl(STR_ATTR_LISTBOX, DataListBox.class);
        return listbox.getValue();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Inner classes
    ////////////////////////////////////////////////////////////////////////////
    protected class EditableAutoAttributesPresetItem extends AutoAttributesPresetItem
    {
        /**
         * Holders for attributes viewed or edited but not part of the item, by name, so values
         * typed for an attribute are kept when the user switches away and back; null in clones.
         */
        private HashMap<String, EditableAutoAttributeValue> m_hashDetachedAutoAttributeValue;
        /**
         * Set by the add and remove handlers and cleared by apply() and clone(); onRender enables
         * Apply only while it is set.
         */
        private boolean m_fDirty;
        /**
         * Clone taken by the most recent apply(); getLastApplied returns a fresh empty item while
         * this is null.
         */
        private EditableAutoAttributesPresetItem m_presetLastApplied = null;

        public EditableAutoAttributesPresetItem()
        {
            super();
            m_hashDetachedAutoAttributeValue = new HashMap<String, EditableAutoAttributeValue>();
            m_fDirty = false;
        }

        /**
         * Only editable holders are accepted, so code reading the item can cast its entries.
         * Attaching a holder removes it from the detached map, so one name is never both attached
         * and detached.
         */
        protected void addAutoAttributeValue(AutoAttributeValue autoAttributeValue)
        {
            if (!(autoAttributeValue instanceof EditableAutoAttributeValue))
            {
                throw new WrapperRuntimeException(" only an EditableAutoAttributeValue " +
                    "can be added to an EditableAutoAttributesPresetItem");
            }
            super.addAutoAttributeValue(autoAttributeValue);
            // The null check covers clones, whose detached map is cleared.
            if (m_hashDetachedAutoAttributeValue != null)
                m_hashDetachedAutoAttributeValue.remove(autoAttributeValue.getAttributeName());
        }

        /**
         * Detaching moves the holder into the detached map with its values, so
         * getOrCreateAutoAttributeValue returns the same object when the attribute is selected
         * again.
         */
        protected void removeAutoAttributeValue(AutoAttributeValue autoAttributeValue)
        {
            super.removeAutoAttributeValue(autoAttributeValue);
            if (m_hashDetachedAutoAttributeValue != null && autoAttributeValue instanceof EditableAutoAttributeValue)
            {
                m_hashDetachedAutoAttributeValue.put(autoAttributeValue.getAttributeName(),
                    (EditableAutoAttributeValue) autoAttributeValue);
            }
        }

        private void removeEmptyAutoAttributeValue()
        {
            // Detaches every attribute that has no values, so only attributes with values reach
            // the snapshot taken by apply().
            final List attrValueList = getAutoAttributeValueList();
            // we have to copy the names to avoid concurrent modification error
            if (attrValueList.size() > 0)
            {
                final String[] attributes = new String[attrValueList.size()];
                for (int i = 0; i < attributes.length; i++)
                {
                    attributes[i] = ((AutoAttributeValue) attrValueList.get(i)).getAttributeName();
                }
                for (int i = 0; i < attributes.length; i++)
                {
                    final AutoAttributeValue auto_attr_value = getAutoAttributeValue(attributes[i]);
                    if (auto_attr_value.getAttributeValues().size() < 1)
                        removeAutoAttributeValue(auto_attr_value);
                }
            }
        }

        /**
         * Parses the stored XML, expected as a root holding an attributes element with attribute
         * elements that each have a name and a values list of value elements, then applies the
         * result. A missing attributes element leaves the item empty; any parse error is rethrown
         * unchecked.
         */
        protected void loadFromConfigData(String strConfigData)
        {
            final XMLUtilsFactory xmlFactory = new XMLUtilsFactory();
            final DocumentBuilder builder = xmlFactory.getParserFactory().getDOMParser();
            if (builder != null)
            {
                // never resolve external entities
                builder.setEntityResolver(new EntityResolver()
                {
                    public InputSource resolveEntity(String publicId, String systemId)
                    {
                        // Any external entity resolves to an empty input, so parsing never reads
                        // anything outside the config string.
                        return new InputSource(new StringReader(""));
                    }
                });
                try
                {
                    final StringReader reader = new StringReader(strConfigData);
                    final Document xmlDoc = builder.parse(new InputSource(reader));

                    final Element elemRoot = xmlDoc.getDocumentElement();
                    final Element elemAttributes = getElementByTagName(elemRoot, "attributes");

                    if (elemAttributes != null)
                    {
                        final NodeList attributeList =
                            elemAttributes.getElementsByTagName("attribute");
                        // getElementsByTagName matches descendants in document order, so attribute
                        // elements nested at any depth inside the first attributes element are
                        // loaded.
                        for (int i = 0; i < attributeList.getLength(); i++)
                        {
                            loadAutoAttributeValue((Element) attributeList.item(i));
                        }
                    }
                } catch (Exception e)
                {
                    throw new WrapperRuntimeException(e);
                }
            }
            else
            {
                throw new IllegalStateException("Fail to retrieve DOM parser");
            }

            // Makes the loaded state the last applied snapshot and resets the dirty flag.
            apply();
        }

        /**
         * Loads one attribute element: the name is lower-cased, empty values are skipped, and the
         * attribute is attached only when at least one value survives; otherwise its holder stays
         * detached.
         */
        protected void loadAutoAttributeValue(Element elemAttrValue)
        {
            final Element elemAttrName = getElementByTagName(elemAttrValue, "name");
            if (elemAttrName != null)
            {
                final String attrName = getNodeValue(elemAttrName);
                if (attrName != null)
                {
                    final String normalized_attr = attrName.toLowerCase();
                    if (normalized_attr.length() > 0)
                    {
                        final EditableAutoAttributeValue attr_value =
                            getOrCreateAutoAttributeValue(normalized_attr);

                        final Element elemAttrValues = getElementByTagName(elemAttrValue, "values");
                        if (elemAttrValues != null)
                        {
                            final NodeList valueList = elemAttrValues.getElementsByTagName("value");
                            if (valueList != null)
                            {
                                for (int i = 0; i < valueList.getLength(); i++)
                                {
                                    final String attrValue =
                                            getNodeValue((Element) valueList.item(i));
                                    if (attrValue != null && attrValue.length() > 0)
                                        attr_value.addAttributeValue(attrValue);
                                }
                            }
                            if (attr_value.getAttributeValues().size() > 0)
                            {
                                addAutoAttributeValue(attr_value);

                                // The declaring type is read only for attached attributes, and it
                                // is stored straight into the holder's field rather than through a
                                // setter.
                                Element elemDeclaringType = getElementByTagName(elemAttrValue, STR_CFG_DECLARING_TYPE);
                                if (elemDeclaringType != null)
                                    attr_value.m_strDeclaringObjectType = getNodeValue(elemDeclaringType);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns the first descendant element with the tag, searching the whole subtree and not
         * only direct children, or null when none exists.
         */
        private Element getElementByTagName(Element elem, String strTagName)
        {
            Element ret = null;

            final NodeList matched = elem.getElementsByTagName(strTagName);
            if (matched != null && matched.getLength() > 0)
            {
                ret = (Element) matched.item(0);
            }

            return ret;
        }

        /**
         * Returns the trimmed text of the first text child only: "<name> title </name>" gives
         * "title", while an element with no text child gives null. CDATA sections have a different
         * node type and are not read.
         */
        private String getNodeValue(Element elem)
        {
            String strValue = null;
            final NodeList childList = elem.getChildNodes();
            if (childList != null)
            {
                for (int i = 0; i < childList.getLength(); i++)
                {
                    Node child = childList.item(i);
                    if (child.getNodeType() == Node.TEXT_NODE)
                    {
                        strValue = child.getNodeValue();
                        if (strValue != null)
                            strValue = strValue.trim();
                        break;
                    }
                }
            }

            return strValue;
        }

        /**
         * Looks the name up among attached attributes, then among detached ones, and otherwise
         * creates a detached holder, so repeated calls with one name return the same object. The
         * new holder joins the item only through addAutoAttributeValue.
         */
        protected EditableAutoAttributeValue getOrCreateAutoAttributeValue(
            String strAttrName)
        {
            EditableAutoAttributeValue ret =
                (EditableAutoAttributeValue) super.getAutoAttributeValue(strAttrName);

            // Clones have no detached map, so this method cannot be used on the snapshot returned
            // by getLastApplied.
            if (m_hashDetachedAutoAttributeValue == null)
                throw new IllegalAccessError("getOrCreateAutoAttributeValue is called on a cloned copy");

            if (ret == null)
            {
                ret = m_hashDetachedAutoAttributeValue.get(strAttrName);
                if (ret == null)
                {
                    ret = new EditableAutoAttributeValue(strAttrName);
                    m_hashDetachedAutoAttributeValue.put(strAttrName, ret);
                }
            }

            return ret;
        }

        /**
         * The clone loses its detached map and its own snapshot, and starts not dirty, so it only
         * serves as a read-only snapshot.
         */
        public Object clone()
        {
            EditableAutoAttributesPresetItem preset = (EditableAutoAttributesPresetItem) super.clone();
            preset.m_hashDetachedAutoAttributeValue = null;
            preset.m_presetLastApplied = null;
            preset.setDirty(false);
            return preset;
        }

        /**
         * Stripping empty attributes before cloning keeps attributes without values out of the
         * serialized config data.
         */
        public void apply()
        {
            removeEmptyAutoAttributeValue();

            m_presetLastApplied = (EditableAutoAttributesPresetItem) clone();
            setDirty(false);
        }

        /**
         * Before any apply(), each call returns a new empty item, so callers see no attributes.
         */
        public EditableAutoAttributesPresetItem getLastApplied()
        {
            return ((m_presetLastApplied != null) ?
                    m_presetLastApplied : new EditableAutoAttributesPresetItem());
        }

        public void setDirty(boolean dirty)
        {
            m_fDirty = dirty;
        }

        public boolean isDirty()
        {
            return m_fDirty;
        }
    }

    protected class EditableAutoAttributeValue extends AutoAttributeValue
    {
        /**
         * Label from the selected type's attribute list, set the first time the value set is
         * built; it takes priority over the guessed label.
         */
        private String m_strAttributeDisplayName = null;
        /**
         * Label found in the shared all-attributes set, kept so later calls skip the lookup.
         */
        private String m_strGuessedAttributeDisplayName = null;
        /**
         * Value and description pairs shown in the value list box, built on demand from the
         * parent's plain value list; clone() resets it to null.
         */
        private DescribedValueResultSet m_valueResultSet = null;
        /**
         * An empty string means no warning; validateAttribute sets it and onRenderEnd clears it.
         */
        private String m_strValidatorMessage = "";
        /**
         * Topmost type in the selected type's supertype chain that still has this attribute; it is
         * written to the config data and used to look up labels and values without a type
         * selection.
         */
        private String m_strDeclaringObjectType = null;

        protected EditableAutoAttributeValue(String strAttributeName)
        {
            super(strAttributeName);
        }

        /**
         * Appends the declaring type element after the parent's serialization, and only when a
         * declaring type is known.
         */
        public String toString()
        {
            StringBuilder strBuilder = new StringBuilder(super.toString());

            if (m_strDeclaringObjectType != null && m_strDeclaringObjectType.length() > 0)
            {
                final String strElem = STR_CFG_DECLARING_TYPE;
                strBuilder.append('<').append(strElem).append('>');
                strBuilder.append(m_strDeclaringObjectType);
                strBuilder.append("</").append(strElem).append('>');
            }

            return strBuilder.toString();
        }

        /**
         * Trims the value and ignores empty input. An existing value is removed first and then
         * appended, so it moves to the end: [a, b] plus " a " gives [b, a]. The UI set, if already
         * built, gets the value with its assisted description.
         */
        protected void addAttributeValue(String strAttributeValue)
        {
            if (strAttributeValue != null)
            {
                // clean up the attribute value before proceeding
                final String normalized_attr = strAttributeValue.trim();
                if (normalized_attr.length() > 0)
                {
                    final List values = super.getAttributeValues();
                    if (values.indexOf(normalized_attr) != -1)
                    {
                        // remove value from internal list
                        removeAttributeValue(normalized_attr);
                    }
                    super.addAttributeValue(normalized_attr);

                    if (m_valueResultSet != null)
                    {
                        String strDescription = normalized_attr;
                        // Null type means the currently selected type; the attribute name is this
                        // holder's own, not the list box selection.
                        final AvailableAttributeValuesResultSet set =
                            getAvailableAttributeValues(null, getAttributeName());
                        final IDescribedValue value = set.findByValue(normalized_attr);
                        if (value != null)
                            strDescription = value.getDescription();
                        m_valueResultSet.add(normalized_attr, strDescription);
                    }
                }
            }
        }

        /**
         * Keeps the parent's value list and the UI set in step; a value absent from the UI set
         * leaves it unchanged.
         */
        protected void removeAttributeValue(String strAttributeValue)
        {
            if (strAttributeValue != null)
            {
                super.removeAttributeValue(strAttributeValue);
                if (m_valueResultSet != null)
                {
                    final IDescribedValue target = m_valueResultSet.findByValue(strAttributeValue);
                    if (target != null)
                        m_valueResultSet.remove(target.getValue());
                }
            }
        }

        /**
         * Builds the UI set once from the parent's values, using descriptions from the selected
         * type's assistance, and validates them. Every build also recomputes the declaring type
         * from the current type selection and fills the display name if it is unset.
         */
        protected DescribedValueResultSet getValueResultSet()
        {
            if (m_valueResultSet == null)
            {
                m_valueResultSet = new DescribedValueResultSet();

                // sync up the list of values first
                // the ones stored by the parent class is for serialization
                // into config_data so it doesn't have the description
                final List values = getAttributeValues();
                if (values.size() > 0)
                {
                    // create the map for better searching
                    final AvailableAttributeValuesResultSet set =
                        getAvailableAttributeValues(null, getAttributeName());
                    // go through parent's list of values and populate the UI list
                    for (Iterator iter = values.iterator(); iter.hasNext();)
                    {
                        final String strAttrValue = (String) iter.next();
                        String strDescription = strAttrValue;
                        final IDescribedValue value = set.findByValue(strAttrValue);
                        if (value != null)
                            strDescription = value.getDescription();

                        m_valueResultSet.add(strAttrValue, strDescription);
                    }

                    validateAttribute();
                }

                m_strDeclaringObjectType = findDeclaringObjectType(getObjectTypeSelected());

                if (m_strAttributeDisplayName == null)
                {
                    final IDescribedValue value = getAvailableAttributes(null).findByValue(getAttributeName());
                    if (value != null)
                    {
                        m_strAttributeDisplayName = value.getDescription();
                    }
                    else
                        m_strAttributeDisplayName = getAttributeName();
                }
            }

            return m_valueResultSet;
        }

        /**
         * Resolves a label in order: the label from the value set build, the guessed label, then a
         * lookup in the shared all-attributes set after loading the declaring type's attributes
         * into it, and finally the raw attribute name.
         */
        protected String getAttributeDisplayName()
        {
            String strDisplayName = m_strAttributeDisplayName;

            if (strDisplayName == null)
            {
                // use the guessed name first
                if (m_strGuessedAttributeDisplayName != null)
                    strDisplayName = m_strGuessedAttributeDisplayName;
                else
                {
                    // populate the attributes NLS resource if needed
                    if (m_strDeclaringObjectType != null && m_strDeclaringObjectType.length() > 0)
                        getAvailableAttributes(m_strDeclaringObjectType);

                    final String strAttribute = getAttributeName();
                    final IDescribedValue value = m_resultsetAllAttributes.findByValue(strAttribute);
                    if (value != null)
                        strDisplayName = m_strGuessedAttributeDisplayName = value.getDescription();
                    else
                    {
                        // ok, just use the attribute name as the display name
                        strDisplayName = getAttributeName();
                    }
                }
            }

            return strDisplayName;
        }

        /**
         * Validates this holder's stored values against the rules of the attribute selected in the
         * list box on the selected type. Returns "" when there are no values or nothing fails;
         * otherwise it returns an HTML message.
         */
        protected String validateAttribute()
        {
            clearValidationWarning();
            // construct an input list 
            // use the values from the parent object instead of UI values 
            final List values = getAttributeValues();
            if (values.size() > 0)
            {
                try
                {
                    final IDfList valuesList = DfcUtils.getClientX().getList();
                    valuesList.setElementType(2); // string elements
                    for (Iterator iter = values.iterator(); iter.hasNext();)
                    {
                        final String value = (String) iter.next();
                        if (value != null && value.length() > 0)
                            valuesList.appendString(value);
                    }
                    // only validate if there is something to check against
                    if (valuesList.getCount() > 0)
                    {
                        final String strObjectType = getObjectTypeSelected();
                        final String strAttribute = getAttributeSelected();

                        IDfSession session = getDfSession();
                        IDfType dfObjectType = session.getType(strObjectType);
                        final IDfValidator typeValidator = dfObjectType.getTypeValidator(null, null);
                        if (typeValidator != null)
                        {
                            typeValidator.validateAttrRules(strAttribute, valuesList, null);
                        }
                    }
                } catch (DfException dfe)
                {
                    // Walks the chain of linked exceptions and puts each message on its own line
                    // separated by <br>. Validation failures are prefixed with the attribute label
                    // and "&nbsp;:&nbsp;", for example "Title&nbsp;:&nbsp;" followed by the
                    // formatted text; other messages are HTML-escaped.
                    final StringBuilder strValidationError = new StringBuilder(512);
                    DfException lastError = dfe;
                    int i = 0;
                    while (lastError != null)
                    {
                        if (i++ > 0)
                            strValidationError.append("<br>");

                        if (lastError instanceof DfValidationException)
                        {
                            strValidationError.append(getAttributeDisplayName());
                            strValidationError.append("&nbsp;:&nbsp;");
                            try
                            {
                                // first try to format it nicely
                                strValidationError.append(
                                    formatValidationErrorMessage(
                                        (DfValidationException)lastError));
                            } catch (DfException dfe1)
                            {
                                // If formatting itself fails, the formatting error's message is
                                // used as is.
                                if (dfe1.getMessage() != null)
                                    strValidationError.append(dfe1.getMessage());
                            }
                        }
                        else
                        {
                            if (lastError.getMessage() != null)
                                strValidationError.append(SafeHTMLString.escapeText(lastError.getMessage()));
                        }
                        lastError = (DfException) lastError.getNextException();
                    } // end while
                    m_strValidatorMessage = strValidationError.toString();
                }
            }
            return m_strValidatorMessage;
        }

        // do some basic formatting of the validation error
        private String formatValidationErrorMessage(
            DfValidationException validationException) throws DfException
        {
            String strLocalizedMessage = "";
            final String messageId = validationException.getMessageId();
            if (messageId.equals("DM_VALIDATION_E_ATTR_RULES_NO_VAL"))
            {
                strLocalizedMessage = m_nlsValidationMsgResourceClass.getString(
                                        "MSG_REQUIRED_FIELD_ERROR", LocaleService.getLocale());
            }
            else if (messageId.equals("DM_VALIDATION_E_EXCESS_LEN"))
            {
                final int maxLen = validationException.getProperties().getInt("maxLength");
                strLocalizedMessage = m_nlsValidationMsgResourceClass.getString(
                                        "MSG_EXCEED_LENGTH_ERROR",
                                        new Object[] { String.valueOf(maxLen) },
                                        LocaleService.getLocale());
            }
            else if (messageId.equals("DM_VALIDATION_E_FORMAT"))
            {
                strLocalizedMessage = m_nlsValidationMsgResourceClass.getString(
                                        "MSG_FORMAT_ERROR", LocaleService.getLocale());
            }
            else if (messageId.equals("DM_VALIDATION_E_DATATYPE"))
            {
                strLocalizedMessage = m_nlsValidationMsgResourceClass.getString(
                                        "MSG_DATATYPE_ERROR", LocaleService.getLocale());
            }
            else
            {
                final String strMessage = validationException.getMessage();
                strLocalizedMessage = strMessage;
                // remove the [] in the error message
                final int iLeftBracket = strMessage.indexOf('[');
                final int iRightBracket = strMessage.indexOf(']');
                if (iLeftBracket >= 0 && iRightBracket > iLeftBracket)
                {
                    strLocalizedMessage = strMessage.substring(iRightBracket + 1);
                }
                // prevent XSS attack
                strLocalizedMessage = SafeHTMLString.escapeText(strLocalizedMessage);
            }

            return strLocalizedMessage;
        }

        public String getValidationWarning()
        {
            return m_strValidatorMessage;
        }

        protected void clearValidationWarning()
        {
            m_strValidatorMessage = "";
        }

        /**
         * Dropping the UI set makes the clone's getSummary rebuild descriptions from its own value
         * list.
         */
        public Object clone()
        {
            EditableAutoAttributeValue attr_value = (EditableAutoAttributeValue) super.clone();
            // make sure we don't keep a reference to value SRS
            attr_value.m_valueResultSet = null;

            return attr_value;
        }

        /**
         * Formats "label - d1, d2" using value descriptions: Title with values a and b described
         * as A and B gives "Title - A, B". The lookup uses the declaring type, or the base type
         * when none is set, because snapshots are summarized without relying on the dropdown.
         */
        protected String getSummary()
        {
            final StringBuilder strBuilder = new StringBuilder(getAttributeDisplayName());
            strBuilder.append(" - ");

            DescribedValueResultSet resultSet = m_valueResultSet;
            if (resultSet == null) // load values directly from the data
            {
                resultSet = new DescribedValueResultSet();
                // sync up the list of values first
                // the ones stored by the parent class is for serialization
                // into config_data
                // go through parent's list of values and populate the summary list
                final List values = getAttributeValues();

                if (values.size() > 0)
                {
                    String strObjectType = m_strDeclaringObjectType;
                    if (strObjectType == null || strObjectType.length() == 0)
                        strObjectType = PresetAutoAttributesItemEditor.this.m_strBaseType;

                    // create the map for better searching
                    AvailableAttributeValuesResultSet set =
                        getAvailableAttributeValues(strObjectType, getAttributeName());
                    for (Iterator iter = values.iterator(); iter.hasNext();)
                    {
                        final String attr_value = (String) iter.next();
                        String describedValue = attr_value;
                        IDescribedValue value = set.findByValue(attr_value);
                        if (value != null)
                            describedValue = value.getDescription();

                        resultSet.add(attr_value, describedValue);
                    }
                }
            }

            int i = 0;
            for (Iterator iter = resultSet.getValues().iterator(); iter.hasNext(); i++)
            {
                if (i > 0)
                    strBuilder.append(", ");
                strBuilder.append(((IDescribedValue) iter.next()).getDescription());
            }

            return strBuilder.toString();
        }

        /**
         * Climbs the supertype chain while each type still has the attribute and returns the last
         * one that does. For example, for sub extends mid extends root with the attribute first
         * defined on mid, the walk visits sub and mid and stops at root, giving mid. A start type
         * without the attribute is returned unchanged.
         */
        private String findDeclaringObjectType(String strObjectType)
        {
            String declaringType = strObjectType;

            try
            {
                IDfType objType = getDfSession().getType(strObjectType);
                while (objType != null && objType.findTypeAttrIndex(getAttributeName()) >= 0)
                {
                    declaringType = objType.getName();
                    objType = objType.getSuperType();
                }
            } catch (DfException de)
            {
                throw new WrapperRuntimeException(de);
            }

            return declaringType;
        }

    }

    /**
     * In-memory table of value and description pairs that data-bound controls read through a
     * cursor, with hash indexes for finding entries by value or by description.
     */
    protected static class DescribedValueResultSet extends ScrollableResultSet
    {
        public static final String STR_DATAFIELD_VALUE = "value";
        public static final String STR_DATAFIELD_DESCRIPTION = "description";

        private static final String[] STR_META_COLUMNS = {
            STR_DATAFIELD_VALUE, STR_DATAFIELD_DESCRIPTION};

        /**
         * Row order shown to the user; doSort reorders this list in place, and the hash indexes do
         * not depend on the order.
         */
        private List<IDescribedValue> m_listValues = new ArrayList<IDescribedValue>();
        private HashMap<String, IDescribedValue> m_hashByValue = new HashMap<String, IDescribedValue>(23);
        private HashMap<String, IDescribedValue> m_hashByDescription = new HashMap<String, IDescribedValue>(23);
        /**
         * -1 sits before the first row, so the first next() moves to row 0.
         */
        private int m_nRow = -1;

        // sorting related
        private transient Collator m_collator = null;
        /**
         * Defaults to ascending order by description with sort mode 1, which sorts at secondary
         * collation strength.
         */
        private String m_strSortColumn = STR_DATAFIELD_DESCRIPTION;
        private int m_iSortDirection = 0;
        private int m_iSortMode = 1;

        public DescribedValueResultSet()
        {
            super(STR_META_COLUMNS);
        }

        // helper methods for maintaining synced up list of descriptions and values
        public void add(String value, String description)
        {
            add(new DescribedValue(value, description));
        }

        public List<IDescribedValue> getValues()
        {
            return Collections.unmodifiableList(m_listValues);
        }

        /**
         * A duplicate value adds a second row, while the value index keeps only the newest entry;
         * most callers check findByValue first to avoid this.
         */
        public void add(IDescribedValue value)
        {
            m_listValues.add(value);

            m_hashByValue.put(value.getValue(), value);
            if (value.getDescription() != null)
                m_hashByDescription.put(value.getDescription(), value);
        }

        public IDescribedValue findByValue(String value)
        {
            return m_hashByValue.get(value);
        }

        public IDescribedValue findByDescription(String description)
        {
            return (description == null)?null:m_hashByDescription.get(description);
        }

        /**
         * Removes the entry found by value from both indexes and from the row list; DescribedValue
         * does not override equals, so List.remove drops that exact object.
         */
        public void remove(String value)
        {
            IDescribedValue target = findByValue(value);
            if (target != null)
            {
                m_hashByValue.remove(value);
                if (target.getDescription() != null)
                    m_hashByDescription.remove(target.getDescription());
                m_listValues.remove(target);
            }
        }
        ////////////////////////////////////////////////////////////////////////
        // data bound methods
        ////////////////////////////////////////////////////////////////////////
        // no-op
        public void close()
        {
        }

        /**
         * Row numbers at or past the end are ignored, leaving the cursor where it was.
         */
        public void setCursor(int rowNumber)
        {
            if (rowNumber < getResultsCount())
                m_nRow = rowNumber;
        }

        public int getResultsCount()
        {
            return m_listValues.size();
        }

        /**
         * Field indexes are 1-based to match the two metadata columns: 1 is the value and 2 is the
         * description.
         */
        public Object getObject(int field_index)
        {
            if (field_index == 1)
            {
                return m_listValues.get(m_nRow).getValue();
            }
            else if (field_index == 2)
            {
                return m_listValues.get(m_nRow).getDescription();
            }
            else
                throw new IllegalStateException("Invalid column index");
        }

        /**
         * Moves forward one row to the next value.
         * @return true if the move was successful
         */
        public boolean next()
        {
            m_nRow++;
            return (m_nRow < getResultsCount());
        }

        /**
         * Sort the filtered data
         * @param sort_column The sort column
         * @param sort_direction The sort direction
         * @param sort_mode The sort mode
         */
        public void sort(String sort_column, int sort_direction, int sort_mode)
        {
            m_strSortColumn = sort_column;
            m_iSortDirection = sort_direction;
            m_iSortMode = sort_mode;

            doSort();
        }

        /**
         * Gets a collator for the current locale before every sort, so a locale change between
         * renders takes effect; with a null sort column the order is left as inserted.
         */
        protected void doSort()
        {
            if (m_strSortColumn != null)
            {
                getCollator();
                if (m_strSortColumn.equals(STR_DATAFIELD_VALUE))
                    Collections.sort(m_listValues, new ValueComparator());
                else
                    Collections.sort(m_listValues, new DescriptionComparator());
            }
        }

        /**
         * Gets the Collator appropriate for the current locale.
         * 
         * @return the Collator appropriate for the current locale.
         */
        private Collator getCollator()
        {
            // Sort mode 0 uses tertiary strength, so case differences order entries; other modes
            // use secondary strength, which ignores case but not accents.
            m_collator = Collator.getInstance(LocaleService.getLocale());

            // For proper sort behaviour on string columns.
            if (m_iSortMode == 0)
                m_collator.setStrength(Collator.TERTIARY);
            else
                m_collator.setStrength(Collator.SECONDARY);

            return m_collator;
        }

        private class ValueComparator implements Comparator,
                IDataboundParams
        {
            public int compare(Object value1, Object value2)
            {
                final int result;

                // Direction 1 sorts descending by negating the collator result; every other
                // direction sorts ascending.
                if (m_iSortDirection != 1)
                    result = m_collator.compare(((IDescribedValue) value1).getValue(),
                            ((IDescribedValue) value2).getValue());
                else
                    result = -(m_collator.compare(((IDescribedValue) value1).getValue(),
                            ((IDescribedValue) value2).getValue()));

                return result;
            }
        }

        private class DescriptionComparator implements Comparator,
                IDataboundParams
        {
            public int compare(Object value1, Object value2)
            {
                final int result;

                if (m_iSortDirection != 1)
                    result = m_collator.compare(((IDescribedValue) value1).getDescription(),
                            ((IDescribedValue) value2).getDescription());
                else
                    result = -(m_collator.compare(((IDescribedValue) value1).getDescription(),
                            ((IDescribedValue) value2).getDescription()));

                return result;
            }
        }

    } // end of DescribedValueResultSet class

    /**
     * Immutable value and description pair; a null description falls back to the value, so the
     * description matches the value whenever no label is known.
     */
    protected static class DescribedValue implements IDescribedValue
    {
        private String m_strValue;
        private String m_strDescription;

        protected DescribedValue(String value, String description)
        {
            m_strValue = value;

            if (description == null)
                m_strDescription = value;
            else
                m_strDescription = description;
        }

        public String getValue()
        {
            return m_strValue;
        }

        public String getDescription()
        {
            return m_strDescription;
        }

    }

    /**
     * Result of a value lookup, with flags that getValueInputControl and updateValueInputUIState
     * use to pick the input control.
     */
    protected static class AvailableAttributeValuesResultSet extends DescribedValueResultSet
    {
        /**
         * When true, only listed values are allowed, so the dropdown is made non-editable and the
         * Add button is not checked on the client side.
         */
        private boolean m_isListComplete; // whether the value list is complete
        /**
         * When true, a dropdown of known values replaces the text box.
         */
        private boolean m_hasValueAssistance;// whether it has valid value assistance

        public AvailableAttributeValuesResultSet()
        {
            m_isListComplete = false;
            m_hasValueAssistance = false;
        }

        protected void setIsListComplete(boolean isComplete)
        {
            m_isListComplete = isComplete;
        }

        protected boolean isListComplete()
        {
            return m_isListComplete;
        }

        protected void setHasValueAssistance(boolean hasValue)
        {
            m_hasValueAssistance = hasValue;
        }

        protected boolean hasValueAssistance()
        {
            return m_hasValueAssistance;
        }
    }

    /**
     * Pairs a stored value with the text shown for it; it extends Serializable.
     */
    public interface IDescribedValue extends Serializable
    {
        public String getValue();

        public String getDescription();
    }
}


// End of autoattribute editor

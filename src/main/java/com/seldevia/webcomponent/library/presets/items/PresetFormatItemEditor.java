/*
 * Edits a preset item that lists content formats: it fills a two-list selector with the dm_format
 * rows (name, description), optionally narrowed by a description prefix the user types, and keeps
 * an allow-no-content checkbox beside it. On init it reads the item definition through
 * PresetItemEditorHelper and loads the available formats. It then copies any selection stored in
 * the container's current preset package, and observes that package for replacement.
 * setPresetPackage turns stored config XML into selected (name, label) pairs. getPresetItemData
 * turns the current selection plus the checkbox back into config data bound to the first binding
 * definition, and descriptions shared by several formats are labelled "description (name)".
 */
package com.seldevia.webcomponent.library.presets.items;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.FormatSelector;
import com.seldevia.webcomponent.library.presets.IPresetEditorContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PresetFormatItemEditor extends Component implements IPresetItemEditor, Observer
{
    public static final String FORMAT_SELECTOR = "formatListselector";
    public static final String FORMAT_PANEL = "formatPanel";
    /**
     * ID of the text control whose value onClickStartsWith uses as a prefix filter on format
     * descriptions.
     */
    public static final String STARTSWITH = "_formatStartsWith";

    private PresetItemEditorHelper m_editorHelper;
    private MultiSelectorControlHelper m_multiSelectorHelper;
    /**
     * Prefix waiting for the next query; buildGetAvailableQuery consumes it and resets it to null,
     * so it narrows one reload only.
     */
    private String m_strStartsWith = null;

    // format query attributes
    private static final String QRY_NAME_ATTR = "name";
    private static final String QRY_DESC_ATTR = "description";
    private static final String QRY_ATTRS = QRY_NAME_ATTR + ", " + QRY_DESC_ATTR;
    /**
     * With the prefix "pdf" the built query is "select name, description from dm_format where
     * UPPER(description) like  'PDF%' escape '\'  order by 1", and order by 1 sorts on name.
     */
    private static final String QRY_BASE = "select " + QRY_ATTRS + " from dm_format ";
    private static final String QRY_STARTS_WITH = "where UPPER(description) like ";
    private static final String QRY_ORDERBY = " order by 1";

    // XML string constants
    private static final String OPEN_BRACKET = "<";
    private static final String OPEN_END_BRACKET = "</";
    private static final String CLOSE_BRACKET = ">";
    /**
     * Element wrapping the checkbox value, giving for example
     * "<allow_nocontent_entry>true</allow_nocontent_entry>".
     */
    private static final String ALLOW_NO_CONTENT_ELEMENT = "allow_nocontent_entry";

    public void onInit(ArgumentList argumentlist)
    {
        super.onInit(argumentlist);

        // The helper must read its configuration before anything below, because the container
        // lookup, definition id and binding ids all come from it; readConfig throws
        // IllegalStateException when required elements are missing.
        m_editorHelper = new PresetItemEditorHelper(this);
        m_editorHelper.readConfig();

        m_multiSelectorHelper = new MultiSelectorControlHelper(this, FORMAT_SELECTOR);
        // Available formats are loaded before a stored package is applied, so the duplicate
        // descriptions marked while loading are already known when setPresetPackage labels the
        // selected entries.
        m_multiSelectorHelper.getControl().setItems(MultiSelectorControlHelper.entryToStringArray(getAllFormatEntries()));
        m_multiSelectorHelper.getControl().setItemsLabel(getString("MSG_AVAILABLE_LABEL"));
        m_multiSelectorHelper.getControl().setSelectedItemsLabel(getString("MSG_SELECTED_LABEL"));

        // The checkbox starts checked; a stored package with config data for this item overrides
        // it.
        setAllowNoContentEntry("true");

        IPresetEditorContainer editorControl = m_editorHelper.getPresetEditorContainer();
        PresetPackage presetpackage = editorControl.getPresetPackage();
        if (presetpackage != null)
        {
            setPresetPackage(presetpackage);
        }
        // Registering as observer routes later package replacements into update(Observable,
        // Object).
        editorControl.getPresetPackageObservable().addObserver(this);
    }

    // IPresetItemEditor interface methods
    public String getPresetItemDataAsString()
    {
        return m_multiSelectorHelper.getSelectionAsString();
    }

    public void update()
    {
        m_multiSelectorHelper.updateSelection();
    }

    public void update(Observable o, Object packageObj)
    {
        // The notification argument is cast to PresetPackage, so any other type raises
        // ClassCastException.
        PresetPackage presetpackage = (PresetPackage) packageObj;
        setPresetPackage(presetpackage);
    }

    public IPresetItemDataProvider.PresetItemData getPresetItemData()
    {               
        List entrylist = MultiSelectorControlHelper.StringArrayToEntry(m_multiSelectorHelper.getSelection());
        String data = null;

        // With nothing selected, data stays null and the binding is built without config data.
        if (!entrylist.isEmpty())
        {
            // The third argument is the allow-no-content XML fragment built from the checkbox
            // state.
            data = FormatSelector.entriesToConfigData(m_editorHelper.getPresetItemDefinitionId(), entrylist, getAllowNoContentEntry());
        }

        // Only the first binding definition is used; readConfig guarantees the list holds at least
        // one.
        PresetItemEditorHelper.ItemDataBindingDefinition bindingdef = (PresetItemEditorHelper.ItemDataBindingDefinition) m_editorHelper.getItemDataBindingDefinitions().get(0);

        IPresetItemDataProvider.ItemDataBinding binding = new IPresetItemDataProvider.ItemDataBinding( bindingdef.getBindingDefinitionId(),bindingdef.getTargetDefinitionIds(),
                3,data);

        IPresetItemDataProvider.PresetItemData presetitemdata = new IPresetItemDataProvider.PresetItemData(m_editorHelper.getPackageDefinitionName(), m_editorHelper.getPresetItemDefinitionId(), binding);

        return presetitemdata;

    }

    // event handler method
    public void onClickStartsWith(Button button, ArgumentList arguments)
    {
        // Stores the typed prefix and reloads the available list at once; the prefix is cleared
        // while the query is built.
        setStartsWith(((Text)getControl(STARTSWITH, Text.class)).getValue());
        m_multiSelectorHelper.getControl().setItems(MultiSelectorControlHelper.entryToStringArray(getAllFormatEntries()));
    }

    public String getDescription()
    {
        return getString("MSG_DESCRIPION");
    }

    protected void setPresetPackage(PresetPackage pp)
    {
        List selectedentries = new ArrayList();

        // The previous selection is cleared first, so a package with no config data for this item
        // leaves nothing selected.
        m_multiSelectorHelper.getControl().setSelectedItems(selectedentries);
        m_multiSelectorHelper.updateSelection();

        // get config data as an xml string
        String configData = pp.getConfigData(m_editorHelper.getPackageDefinitionName(), m_editorHelper.getPresetItemDefinitionId(), ((PresetItemEditorHelper.ItemDataBindingDefinition) m_editorHelper.getItemDataBindingDefinitions().get(0)).getBindingDefinitionId());
        if ((configData != null) && (configData.length() > 0))
        {
            List presetentries = FormatSelector.configDataToEntries(configData);
            // Records the stored descriptions in the helper, so ones repeated among them, or
            // already marked while loading available formats, count as duplicates.
            m_editorHelper.markDuplicateEntryDescriptions(presetentries);
            for (Iterator iterator = presetentries.iterator(); iterator.hasNext();)
            {
                Entry entry = (Entry) iterator.next();
                String name = entry.getName();
                String description = entry.getDescription();
                // Example: ("pdf", "") shows "pdf", and ("pdf", "Acrobat") with "Acrobat" marked
                // duplicate shows "Acrobat (pdf)", the same label the available list uses; a
                // description equal to the name, ignoring case, is never suffixed.
                if ((description == null) || (0 == description.length()))
                {
                    description = name;
                }
                else if (!(name.equalsIgnoreCase(description)) && m_editorHelper.isDuplicateEntryDescription(description))
                {
                    description = description + " (" + name + ")";
                }
                // Selected items are {name, label} string pairs.
                String[] str = new String[2];
                str[0] = name;
                str[1] = description;
                selectedentries.add(str);
            }

        // The checkbox follows the stored setting, and it is only touched when config data exists.
        String allowNoContentVal = FormatSelector.configDataToAllowNoContentSetting(configData);
            setAllowNoContentEntry(allowNoContentVal);

            m_multiSelectorHelper.getControl().setSelectedItems(selectedentries);
            m_multiSelectorHelper.updateSelection();
        }
    }

    // query method
    protected List<Entry> getAllFormatEntries()
    {
        List entries = new ArrayList();
        IDfCollection c = null;
        try
        {
            IDfQuery q = new DfQuery();
            q.setDQL(buildGetAvailableQuery());
            // Runs as a read query on the component's session.
            c = q.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
            while (c.next())
            {
                String name = c.getString(QRY_NAME_ATTR);
                String description = c.getString(QRY_DESC_ATTR);
                Entry entry = new Entry(name, description);
                entries.add(entry);
            }
            // Gives every entry whose description is marked duplicate the label "description
            // (name)".
            m_editorHelper.updateDuplicateDescriptions(entries);
        }
        catch (DfException e)
        {
            // Query failures reach the caller as unchecked exceptions.
            throw new WrapperRuntimeException(e);
        }
        finally
        {
            // Errors while closing are swallowed so they cannot replace the result or an earlier
            // exception.
            try
            {
                if (c != null)
                {
                    c.close();
                }
            }
            catch (DfException e)
            {
                // ignore exception
            }
        }

        return entries;
    }

    private String getAllowNoContentEntry()
    {
        // An unchecked box yields "false".
        String value = "false";
        Checkbox checkbox = (Checkbox) getControl("nocontent", Checkbox.class);
        if (checkbox.getValue())
        {
            value = "true";
        }
        return OPEN_BRACKET + ALLOW_NO_CONTENT_ELEMENT + CLOSE_BRACKET + value + OPEN_END_BRACKET + ALLOW_NO_CONTENT_ELEMENT + CLOSE_BRACKET;
    }

    private void setAllowNoContentEntry(String value)
    {
        Checkbox checkbox = (Checkbox) getControl("nocontent", Checkbox.class);
        // The match is case-insensitive; null or any other text unchecks the box.
        if (value != null && value.equalsIgnoreCase("true")){
            checkbox.setValue(true);
        }
        else{
            checkbox.setValue(false);
        }
    }

    private String getStartsWith()
    {
        return m_strStartsWith;
    }

    private void setStartsWith(String strStartsWith)
    {
        this.m_strStartsWith = strStartsWith;
    }

    private String buildGetAvailableQuery()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(QRY_BASE);
        String strStartsWith = getStartsWith();
        if (strStartsWith != null && strStartsWith.length() > 0)
        {
            buffer.append(QRY_STARTS_WITH);
            // The prefix is upper-cased and trimmed to compare against UPPER(description), then
            // quoted with the LIKE wildcards escaped.
            buffer.append(PresetItemEditorHelper.getEscapedStartsWithQueryValue(strStartsWith.toUpperCase().trim()));
            // Consumes the filter, so the next query lists every format unless a new prefix is
            // set.
            setStartsWith(null);
        }
        buffer.append(QRY_ORDERBY);
        return buffer.toString();
    }

}

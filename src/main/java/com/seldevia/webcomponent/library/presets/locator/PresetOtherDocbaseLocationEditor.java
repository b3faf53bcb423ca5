package com.seldevia.webcomponent.library.presets.locator;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.presets.PresetLocationLocatorHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The component used for the display of the preset entries with invalid paths. <br>
 *
 */
public class PresetOtherDocbaseLocationEditor extends Component
{

    /**
     * The identifier for folder path selector control.
     */
    public static String FOLDER_LIST_SELECTOR = "_folder_list_selector";
    /**
     * The key for argument list.
     */
    public static String INVALID_PRESET_ENTRIES_ARG = "invalidpresetentries";
    /**
     * Invalid preset entries.
     */
    private List<PresetLocationLocatorHelper.LocationEntry> m_entries = Collections.emptyList();
    /**
     * Selector control for folders.
     */
    private MultiSelector m_folderListSelector = null;

    /**
     * Parse the argument list and get the invalid preset entries
     *
     * @param list the <code>ArgumentList</code> passed by the framework.
     */
    public void onInit(ArgumentList list)
    {
        // The argument holds the encoded invalid entries; when it is missing or empty, m_entries
        // stays an empty list.
        String invalidpresetentries = (String) list.get(INVALID_PRESET_ENTRIES_ARG);
        if (invalidpresetentries != null && invalidpresetentries.length() > 0)
        {
            m_entries = PresetLocationLocatorHelper.getEntriesFromString(invalidpresetentries);
        }
        // The entries argument is removed before super.onInit, so the base component never sees
        // the encoded string.
        list.remove(INVALID_PRESET_ENTRIES_ARG);
        super.onInit(list);
        initControl();
    }

    /**
     * Initialize control
     */
    protected void initControl()
    {
        // The up and down buttons are hidden because the order of the entries has no meaning here.
        m_folderListSelector = (MultiSelector) getControl(FOLDER_LIST_SELECTOR, MultiSelector.class);
        m_folderListSelector.getUpButtonControl().setVisible(false);
        m_folderListSelector.getDownButtonControl().setVisible(false);

        List items = new ArrayList();
        for (PresetLocationLocatorHelper.LocationEntry locationEntry : m_entries)
        {
            String id = locationEntry.getId();
            String repositoryName = locationEntry.getDocbaseName();

            String path = locationEntry.getPath();
            // An entry with no path is shown by its id. For example, id X in repository R is shown
            // as "X (R)".
            if (path == null || path.length() == 0)
            {
                path = id;
            }
            if (repositoryName != null && repositoryName.length() > 0)
            {
                path += " (" + repositoryName + ")";
            }
            // Each item pairs the id, which is the key used again in onCommitChanges, with its
            // display label.
            items.add(new String[]{id, path});
        }
        m_folderListSelector.setSelectedItems(items);
    }

    /**
     * Set the selected items in the m_folderListSelector to be component return values.
     * The return value of FOLDER_LIST_SELECTOR is a list of LocationEntries.
     *
     * @return always true
     */
    public boolean onCommitChanges()
    {

        List<PresetLocationLocatorHelper.LocationEntry> selectedEntries = new ArrayList<PresetLocationLocatorHelper.LocationEntry>();
        List<String[]> selectedIds = m_folderListSelector.getSelectedItems();
        for (String[] selectedId : selectedIds)
        {
            for (PresetLocationLocatorHelper.LocationEntry locationEntry : m_entries)
            {
                // Selected ids are matched back to m_entries, and a new entry is built for each
                // match, so an id appearing twice in m_entries adds two entries.
                if (locationEntry.getId().equals(selectedId[0]))
                {
                    selectedEntries.add(new PresetLocationLocatorHelper.LocationEntry(locationEntry.getId(),
                            locationEntry.getName(), locationEntry.getPath(), locationEntry.getDocbaseName()));
                }
            }
        }

        setReturnValue(FOLDER_LIST_SELECTOR, selectedEntries);
        return true;
    }

}

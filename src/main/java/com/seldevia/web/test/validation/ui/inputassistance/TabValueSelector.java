package com.seldevia.web.test.validation.ui.inputassistance;

import java.util.ArrayList;
import java.util.List;

/**
 * TabValueSelector<br>
 * <br>
 * InputAssistance for fields with tabs.
 */
public class TabValueSelector extends InputAssistance
{
    /**
     * Tabs of the TabValueSelector
     */
    private ArrayList m_tabs = new ArrayList();

    /**
     * Add a tab to this TabValueSelector
     * <p>
     *
     * @param tab
     *            new tab
     */
    public void addTab(String tab)
    {
        // Tabs keep insertion order, and duplicates are allowed.
        m_tabs.add(tab);
    }

    /**
     * Get tabs associated with this TabValueSelector
     * <p>
     *
     * @return list of tabs
     */
    public List getTabs()
    {
        // Returns the live list, not a copy, so changes made by the caller change this selector.
        return m_tabs;
    }
}

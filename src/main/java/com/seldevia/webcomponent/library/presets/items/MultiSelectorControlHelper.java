/*
 * Wraps a MultiSelector control taken from a component and caches its selection. The constructor
 * styles the two list labels and hides the reorder buttons. getSelection and getSelectionAsString
 * return the list captured by the most recent updateSelection call, not the live control state, so
 * callers must call updateSelection first. Static helpers convert between Entry lists and {name,
 * description} string arrays, and parse comma-separated text into entries.
 */
package com.seldevia.webcomponent.library.presets.items;

import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.preset.Entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class MultiSelectorControlHelper
{
    private MultiSelector m_multiSelectorControl = null;
    /**
     * Starts as an immutable empty list, so the getters work before the first updateSelection.
     */
    private List<String[]> m_selectedList = Collections.emptyList();

    public MultiSelectorControlHelper(Component component, String controlName)
    {
        m_multiSelectorControl = (MultiSelector)component.getControl(controlName, MultiSelector.class);

        // adjust the label styles and hide the reordering buttons
        m_multiSelectorControl.getItemsLabelControl().setCssClass("shortfieldlabel");
		m_multiSelectorControl.getSelectedItemsLabelControl().setCssClass("shortfieldlabel");
		m_multiSelectorControl.getUpButtonControl().setVisible(false);
		m_multiSelectorControl.getDownButtonControl().setVisible(false);
    }

    public MultiSelector getControl()
    {
        return m_multiSelectorControl;
    }

    public List<String[]> getSelection()
    {
        return m_selectedList;
    }

    public void updateSelection()
    {
        m_selectedList = m_multiSelectorControl.getSelectedItems();
        // A null selection from the control is normalised to an empty list, so iteration never has
        // to handle null.
        if (m_selectedList == null)
        {
            m_selectedList = Collections.emptyList();
        }
    }

    public String getSelectionAsString()
    {
		final StringBuilder sb = new StringBuilder();
        boolean firstEntry = false;
        for (String[] selected : m_selectedList)
        {
            // Writes ", " before every entry except the first.
            if (!firstEntry)
            {
                firstEntry = true;
            }
            else
			{
                sb.append(", ");
            }
            // Prefers the description and falls back to the name for one-element arrays; for
            // example [{"a","Alpha"},{"b"}] gives "Alpha, b".
            if (selected.length > 1)
			{
                sb.append(selected[1]);
            }
            else
			{
                sb.append(selected[0]);
            }
        }
        return sb.toString();
    }

    public static List<String[]> entryToStringArray(List<Entry> entryList)
    {
        List<String[]> l = new ArrayList<String[]>();
        for (Entry entry : entryList)
        {
            // Each Entry becomes {name, description}, which StringArrayToEntry reverses.
            String[] names = new String[2];
            names[0] = entry.getName();
            names[1] = entry.getDescription();
            l.add(names);
        }
        return l;
    }

    public static List<Entry> StringArrayToEntry(List<String[]> list)
    {
        List<Entry> entryList = new ArrayList<Entry>();

        for (String[] pair : list)
        {
            // A one-element array uses its only value as both the name and the description.
            if (pair.length > 1)
            {
                entryList.add(new Entry(pair[0], pair[1]));
            }
            else
            {
                entryList.add(new Entry(pair[0], pair[0]));
            }
        }
        return entryList;
    }

    public static List<Entry> StringToEntry(String allEntriesText)
    {
        List<Entry> entryList = new ArrayList<Entry>();
        if (allEntriesText != null && allEntriesText.length() > 0)
        {
            // StringTokenizer drops empty tokens, and blank tokens are dropped after trimming, so
            // " a, ,b" yields entries "a" and "b", each with its name as its description.
            StringTokenizer st = new StringTokenizer(allEntriesText, ",");
            while(st.hasMoreTokens())
            {
                String entryText = st.nextToken().trim();
                if (entryText != null && entryText.length() > 0)
                {
                    entryList.add(new Entry(entryText, entryText));
                }
            }
        }        
        return entryList;
    }
}

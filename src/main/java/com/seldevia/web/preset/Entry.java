/*
 * Defines the name-and-description pair used for preset selections, with nested interfaces for
 * building entries from config elements and validating entry arrays, a basic factory that uses the
 * element text as the name, and a name comparator.
 */
package com.seldevia.web.preset;

import com.seldevia.web.common.Trace;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Comparator;

public class Entry
{
    public static interface IValidator
    {

        public abstract Entry[] validate(Entry entries[]);
    }


    public static interface IFactory
    {

        public abstract Entry newInstance(IConfigElement element);
    }


    public static class BasicEntryFactory
        implements IFactory
    {
        public Entry newInstance(IConfigElement item)
        {
            String value = item.getValue();
            if (Trace.PRESET)
                Trace.println("BasicItemFactory: entry name: " + item.getName() + "entry value: " + item.getValue());
            // Only the name is set; the description stays null.
            return new Entry(value, null);
        }
    }

    public static class NameComparator
        implements Comparator<Entry>
    {
        /**
         * When entry2's name is null, -1 is returned, ranking entry1 first.
         */
        public int compare(Entry entry1, Entry entry2)
        {
            if (entry2.getName() == null)
                return -1;
            else
                return entry1.getName().compareTo(entry2.getName());
        }
    }


    public Entry()
    {
        m_name = null;
        m_description = null;
    }

    public Entry(String name, String desc)
    {
        m_name = null;
        m_description = null;
        m_name = name;
        m_description = desc;
    }

    public String getName()
    {
        return m_name;
    }

    public String getDescription()
    {
        return m_description;
    }

    private String m_name;
    private String m_description;
}

package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.Control;

/**
 * A list of columns (data fields with their labels and optional aliases) that a CellListTag
 * iterates over, rendering its cell templates once for each column. The arrays are parallel by
 * index.
 */
public class CellList extends Control
{
    /**
     * Never null, so the column count is 0 by default. Labels and aliases may be null or shorter
     * than the fields.
     */
    private String[] m_fields = new String[0];
    private String[] m_labels = null;
    private String[] m_aliases = null;

    public CellList()
    {
    }

    /**
     * Sets the data fields of the columns.
     */
    public void setFields(String[] fields)
    {
        // A null array counts as no columns.
        m_fields = fields != null ? fields : new String[0];
    }

    public String[] getFields()
    {
        return m_fields;
    }

    /**
     * Sets the column labels, parallel to the fields.
     */
    public void setLabels(String[] labels)
    {
        m_labels = labels;
    }

    public String[] getLabels()
    {
        return m_labels;
    }

    /**
     * Sets the column aliases, parallel to the fields; an alias, when given, is the name under
     * which the column's value is read from the data.
     */
    public void setAliases(String[] aliases)
    {
        m_aliases = aliases;
    }

    public String[] getAliases()
    {
        return m_aliases;
    }

    /**
     * Returns the number of columns.
     */
    public int getCount()
    {
        return m_fields.length;
    }

    /**
     * Returns the data field of the column at the index: its alias if it has one, else its field.
     */
    public String getField(int index)
    {
        String strField = null;
        // An index out of range, including -1 outside an iteration, gives null.
        if (index >= 0 && index < m_fields.length)
        {
            // Only a non-empty alias replaces the field. A null, empty or missing alias keeps the
            // field.
            if (m_aliases != null && index < m_aliases.length && m_aliases[index] != null && m_aliases[index].length() > 0)
                strField = m_aliases[index];
            else
                strField = m_fields[index];
        }
        return strField;
    }

    /**
     * Returns the label of the column at the index, or its field when it has no label.
     */
    public String getLabel(int index)
    {
        String strLabel = null;
        if (m_labels != null && index >= 0 && index < m_labels.length)
            strLabel = m_labels[index];
        // Only a null label falls back, so an empty label stays empty. The fallback is the alias
        // when one exists.
        if (strLabel == null)
            strLabel = getField(index);
        return strLabel;
    }

    /**
     * Whether one of the columns is a custom attribute of the enclosing data bound control's
     * data provider (a column whose values are computed, not queried).
     */
    public boolean hasCustomAttr()
    {
        Control container = getContainer();
        // Walks up to the nearest enclosing Datagrid. Without one there are no custom attributes.
        while (container != null && !(container instanceof Datagrid))
            container = container.getContainer();
        if (container == null)
            return false;

        DataProvider provider = ((Datagrid)container).getDataProvider();
        String[] customAttrs = provider != null ? provider.getCustomAttributesInQuery() : null;
        if (customAttrs == null || customAttrs.length == 0)
            return false;
        for (int i = 0; i < m_fields.length; i++)
        {
            for (int j = 0; j < customAttrs.length; j++)
            {
                // Matches the fields themselves, not their aliases.
                if (m_fields[i] != null && m_fields[i].equals(customAttrs[j]))
                    return true;
            }
        }
        return false;
    }
}

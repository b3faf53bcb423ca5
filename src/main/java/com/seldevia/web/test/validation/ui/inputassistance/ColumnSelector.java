package com.seldevia.web.test.validation.ui.inputassistance;

import java.util.ArrayList;
import java.util.List;

/**
 * ColumnSelector<br>
 * <br>
 * InputAssistance for fields that select the order in a list.
 */
public abstract class ColumnSelector extends InputAssistance
{
    /**
     * Array of Columns
     */
    private ArrayList<Column> m_columns = new ArrayList<Column>();

    /**
     * Add a Column to the selector
     * <p>
     * @param label
     *            column label
     * @param value
     *            column value
     */
    public void addColumn(
                          String label,
                          String value)
    {
        // Columns stay in insertion order and duplicates are kept.
        Column column = new Column(label, value);
        m_columns.add(column);
    }

    /**
     * Return the columns in the selector
     * <p>
     * @return list of columns
     */
    public List<Column> getColumns()
    {
        // Returns a shallow copy, so callers can change the list without changing the selector,
        // although the Column objects are shared.
        return (List<Column>) m_columns.clone();
    }

    /**
     * Column<br>
     * <br>
     * A Column is part of a selector
     */
    public static class Column
    {
        /**
         * Column label
         */
        private String m_label = null;

        /**
         * Column value
         */
        private String m_value = null;

        /**
         * Constructor: Column
         * <p>
         * @param label
         *            column label
         * @param value
         *            column value
         */
        private Column(
                       String label,
                       String value)
        {
            // Column is private to construct and has no setters, so only addColumn creates columns
            // and they cannot change afterwards.
            m_label = label;
            m_value = value;
        }

        /**
         * Return the column label
         * <p>
         * @return column label
         */
        public String getLabel()
        {
            return m_label;
        }

        /**
         * Return the column value
         * <p>
         * @return column value
         */
        public String getValue()
        {
            return m_value;
        }
    }
}

/*
 * Base for filters that test one named column, carrying an id, a case flag, an enabled flag and an
 * optional value formatter. A filter counts as enabled only when its flag is set and its column
 * name is non-empty. That rule drives both getReqiredColumnNames and equals. Copies are shallow
 * clones, so the formatter is shared with the original.
 */
package com.seldevia.web.form.control.databound.filter;

import com.seldevia.web.form.control.format.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * This represents a column name and value combination which is used
 * to filter data.
 *
 * If the column name is empty or null, this filter is not enabled.
 */
abstract class DataColumnFilter implements IDataFilterItem
{
    protected DataColumnFilter(String strColumn, String strId)
    {
        m_isCaseSensitive = false;
        m_fEnabled = true;
        m_formatter = null;
        m_strId = strId;
        m_strColumn = strColumn;
    }

    public String getId()
    {
        return m_strId;
    }

    public String getColumnName()
    {
        return m_strColumn;
    }

    public void setColumnName(String strColumn)
    {
        m_strColumn = strColumn;
    }

    public boolean isCaseSensitive()
    {
        return m_isCaseSensitive;
    }

    public void setCaseSensitive(boolean isCaseSensitive)
    {
        m_isCaseSensitive = isCaseSensitive;
    }

    public void setEnabled(boolean fEnabled)
    {
        m_fEnabled = fEnabled;
    }

    /**
     * A null or empty column name disables the filter even when the flag is true.
     */
    public boolean isEnabled()
    {
        return m_fEnabled && getColumnName() != null && getColumnName().length() > 0;
    }

    public Object clone()
    {
        DataColumnFilter newClone = null;
        try
        {
            // Shallow copy: every field, including the formatter, is copied by reference.
            newClone = (DataColumnFilter)super.clone();
        }
        catch(CloneNotSupportedException cnse)
        {
            throw new InternalError(cnse.toString());
        }
        return newClone;
    }

    /**
     * Based only on the column name; with no column name, the identity hash from Object is used.
     */
    public int hashCode()
    {
        int hash = 0;
        if(getColumnName() == null)
            hash = super.hashCode();
        else
        {
            hash = getColumnName().hashCode();
        }
        return hash;
    }

    public void setValueFormatter(IValueFormatter formatter)
    {
        m_formatter = formatter;
    }

    public IValueFormatter getValueFormatter()
    {
        return m_formatter;
    }

    /**
     * Lists the one column this filter reads, or returns an empty list when the filter is
     * disabled.
     */
    public List<String> getReqiredColumnNames()
    {
        ArrayList<String> al = new ArrayList<String>(1);
        if(isEnabled())
            al.add(getColumnName());
        return al;
    }

    public boolean equals(Object obj)
    {
        boolean equal = false;
        if(obj == this)
            equal = true;
        else
        if(obj instanceof DataColumnFilter)
        {
            DataColumnFilter dcf = (DataColumnFilter)obj;
            // Any two disabled filters are equal, whatever their columns, ids or case flags.
            // Enabled filters must match on case flag, column name and id; the formatter is not
            // compared.
            if(!isEnabled() && !dcf.isEnabled())
                equal = true;
            else
            if(isCaseSensitive() == dcf.isCaseSensitive() && isEnabled() == dcf.isEnabled() && isEqual(getColumnName(), dcf.getColumnName()) && isEqual(getId(), dcf.getId()))
                equal = true;
        }
        return equal;
    }

    /**
     * Null-safe equality: two nulls are equal, while a null and a non-null are not.
     */
    protected static boolean isEqual(Object obj1, Object obj2)
    {
        boolean bEquals = false;
        if(obj1 == obj2)
            bEquals = true;
        else
        if(obj1 != null && obj2 != null && obj1.equals(obj2))
            bEquals = true;
        return bEquals;
    }

    private boolean m_isCaseSensitive;
    private boolean m_fEnabled;
    private String m_strId;
    private String m_strColumn;
    private IValueFormatter m_formatter;
}

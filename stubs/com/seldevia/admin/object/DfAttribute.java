// Stand-in for the administration library: an attribute of an editable type, kept in memory until the type is saved.
package com.seldevia.admin.object;

class DfAttribute implements IDfAttribute
{
    String m_name;
    int m_type = 2;
    int m_length;
    boolean m_repeating;
    boolean m_inherited;
    boolean m_ftIndexed;
    /** true for an attribute read from the repository, false for one added here and not yet saved */
    boolean m_stored;

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public int getType()
    {
        return m_type;
    }

    public void setType(int type)
    {
        m_type = type;
    }

    public int getLength()
    {
        return m_length;
    }

    public void setLength(int length)
    {
        m_length = length;
    }

    public boolean isRepeating()
    {
        return m_repeating;
    }

    public void setRepeating(boolean repeating)
    {
        m_repeating = repeating;
    }

    public boolean isInherited()
    {
        return m_inherited;
    }

    public boolean isFTIndexed()
    {
        return m_ftIndexed;
    }

    /** The DQL data type of this attribute, e.g. "string(32)" or "integer". */
    String ddlType()
    {
        switch (m_type)
        {
            case 0:
                return "boolean";
            case 1:
                return "integer";
            case 3:
                return "id";
            case 4:
                return "date";
            case 5:
                return "double";
            default:
                return "string(" + m_length + ")";
        }
    }
}

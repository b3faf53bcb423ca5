// Stand-in for the forms-engine tool library: a data node with its schema facets (type, lengths, pattern, range).
package com.seldevia.tools.datamodel.impl;

import com.seldevia.tools.datamodel.IDataControl;

public class DataItemControl implements IDataControl
{
    private final String m_name;
    private final String m_xpath;
    private String m_dataType;
    private int m_minLength = -1;
    private int m_maxLength = -1;
    private String m_pattern;
    private String m_minInclusive;
    private String m_maxInclusive;

    public DataItemControl(String name, String xpath)
    {
        m_name = name;
        m_xpath = xpath;
    }

    public String getName()
    {
        return m_name;
    }

    public String getXPath()
    {
        return m_xpath;
    }

    public String getDataType()
    {
        return m_dataType;
    }

    public void setDataType(String dataType)
    {
        m_dataType = dataType;
    }

    /** -1 when the type has no minimum length. */
    public int getMinLength()
    {
        return m_minLength;
    }

    public void setMinLength(int minLength)
    {
        m_minLength = minLength;
    }

    /** -1 when the type has no maximum length. */
    public int getMaxLength()
    {
        return m_maxLength;
    }

    public void setMaxLength(int maxLength)
    {
        m_maxLength = maxLength;
    }

    public String getPattern()
    {
        return m_pattern;
    }

    public void setPattern(String pattern)
    {
        m_pattern = pattern;
    }

    public String getMinInclusive()
    {
        return m_minInclusive;
    }

    public void setMinInclusive(String minInclusive)
    {
        m_minInclusive = minInclusive;
    }

    public String getMaxInclusive()
    {
        return m_maxInclusive;
    }

    public void setMaxInclusive(String maxInclusive)
    {
        m_maxInclusive = maxInclusive;
    }
}

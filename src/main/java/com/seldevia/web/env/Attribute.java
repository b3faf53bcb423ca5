/*
 * Mutable holder for one markup attribute's name, value and quote character, rendered back as
 * name=value text. Instances are reused through init and release rather than recreated, as
 * AttributePool does.
 */
package com.seldevia.web.env;

import com.seldevia.web.util.WDKStringBuffer;

public final class Attribute
{
    private String m_strName;
    private String m_strValue;
    /**
     * Quote character held as an int code; release sets it to -1. Only ' and " count as quotes
     * when rendering.
     */
    private int m_chValueDelimChar;
    private WDKStringBuffer m_bufAttribute = new WDKStringBuffer(64);

    public Attribute()
    {

    }

    public void release()
    {
        m_strName = null;
        m_strValue = null;
        m_chValueDelimChar = -1;
        m_bufAttribute.clear();
    }

    public Attribute( String strName, String strValue, int chValueDelimChar )
    {
        init(strName, strValue, chValueDelimChar);
    }

    public void init( String strName, String strValue, int chValueDelimChar )
    {
        m_strName = strName;

        // A value of length two or more wrapped in matching quotes is unwrapped, and its quote
        // overrides the delimiter argument. For example, 'abc' is stored as abc with delimiter '.
        // A single quote character on its own is left unchanged.
        if ( strValue != null && strValue.length() > 1 )
        {
            if ( (strValue.charAt(0) == '\'' && strValue.charAt(strValue.length() - 1) == '\'')
              || (strValue.charAt(0) == '"' && strValue.charAt(strValue.length() - 1) == '"') )
            {
                chValueDelimChar = strValue.charAt(0);
                strValue = strValue.substring(1, strValue.length() - 1);
            }
        }

        m_strValue = strValue;
        m_chValueDelimChar = chValueDelimChar;
    }

    public String getName()
    {
        return m_strName;
    }

    public void setName( String strName )
    {
        m_strName = strName;
    }

    public String getValue()
    {
        return m_strValue;
    }

    public void setValue( String strValue )
    {
        m_strValue = strValue;
    }

    public int getValueDelimChar()
    {
        return m_chValueDelimChar;
    }

    public void setValueDelimChar( int chValueDelimChar )
    {
        m_chValueDelimChar = chValueDelimChar;
    }

    /**
     * Clears and reuses the instance's buffer. With a null value and no quote delimiter it outputs
     * only the name. With a null value and delimiter " it outputs name="".
     */
    public String toString()
    {
        m_bufAttribute.clear();
        m_bufAttribute.append( m_strName );
        if ( m_strValue != null || m_chValueDelimChar == '\'' || m_chValueDelimChar == '"' )
        {
            m_bufAttribute.append("=");
            if ( m_chValueDelimChar == '\'' || m_chValueDelimChar == '"' )
            {
                m_bufAttribute.append((char) m_chValueDelimChar);
            }
            if ( m_strValue != null )
                m_bufAttribute.append(m_strValue);
            if ( m_chValueDelimChar == '\'' || m_chValueDelimChar == '"' )
            {
                m_bufAttribute.append((char) m_chValueDelimChar);
            }
        }

        return m_bufAttribute.toString();
    }
}

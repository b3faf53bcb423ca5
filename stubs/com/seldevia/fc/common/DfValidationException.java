// Stand-in for the repository client library: a failed attribute/object validation (attribute names, message id,
// properties such as maxLength).
package com.seldevia.fc.common;

public class DfValidationException extends DfException
{
    private final IDfList m_attrNames = new DfList(IDfValue.DF_STRING);
    private final IDfProperties m_properties = new DfProperties();

    public DfValidationException(String messageId, String message, String attrName)
    {
        super(messageId, message);
        if (attrName != null)
            ((DfList)m_attrNames).appendString(attrName);
    }

    public String getAttrName()
    {
        return ((DfList)m_attrNames).getCount() > 0 ? (String)((DfList)m_attrNames).toList().get(0) : null;
    }

    public IDfList getAttrsNames()
    {
        return m_attrNames;
    }

    public IDfProperties getProperties()
    {
        return m_properties;
    }
}

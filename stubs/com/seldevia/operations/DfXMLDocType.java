// Stand-in for the repository client library (operations): holds the DTD ids, root element and schema of an XML document.
package com.seldevia.operations;

public class DfXMLDocType implements IDfXMLDocType
{
    private String m_dtdSystemId;
    private String m_dtdPublicId;
    private String m_rootElement;
    private String m_schema;

    public DfXMLDocType()
    {
    }

    public void setDTDSystemId(String systemId)
    {
        m_dtdSystemId = systemId;
    }

    public String getDTDSystemId()
    {
        return m_dtdSystemId;
    }

    public void setDTDPublicId(String publicId)
    {
        m_dtdPublicId = publicId;
    }

    public String getDTDPublicId()
    {
        return m_dtdPublicId;
    }

    public void setRootElement(String rootElement)
    {
        m_rootElement = rootElement;
    }

    public String getRootElement()
    {
        return m_rootElement;
    }

    public void setSchema(String schema)
    {
        m_schema = schema;
    }

    public String getSchema()
    {
        return m_schema;
    }
}

// Stand-in for the repository client library (operations): what identifies the kind of an XML document (DTD ids, root element, schema).
package com.seldevia.operations;

public interface IDfXMLDocType
{
    public void setDTDSystemId(String systemId);

    public void setDTDPublicId(String publicId);

    public void setRootElement(String rootElement);

    public void setSchema(String schema);
}

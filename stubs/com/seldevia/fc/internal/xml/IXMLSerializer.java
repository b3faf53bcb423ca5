// Stand-in for the repository client library: writes a DOM document as XML text.
package com.seldevia.fc.internal.xml;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Document;

public interface IXMLSerializer
{
    public void setOutputWriter(Writer writer);

    public void serialize(Document document) throws IOException;
}

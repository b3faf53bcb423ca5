// Stand-in for the repository client library: XML parsers and serializers on the JDK's XML support.
package com.seldevia.fc.internal.xml;

import java.io.IOException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class XMLUtilsFactory
{
    public XMLUtilsFactory()
    {
    }

    public IXMLParserFactory getParserFactory()
    {
        return new IXMLParserFactory() {
            public DocumentBuilder getDOMParser()
            {
                try
                {
                    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                    f.setNamespaceAware(true);
                    return f.newDocumentBuilder();
                }
                catch (ParserConfigurationException e)
                {
                    return null;
                }
            }
        };
    }

    public IXMLSerializer getXMLSerializer()
    {
        return new IXMLSerializer() {
            private Writer m_writer;

            public void setOutputWriter(Writer writer)
            {
                m_writer = writer;
            }

            public void serialize(Document document) throws IOException
            {
                if (m_writer == null)
                    throw new IOException("No output writer set");
                try
                {
                    Transformer t = TransformerFactory.newInstance().newTransformer();
                    t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                    t.transform(new DOMSource(document), new StreamResult(m_writer));
                    m_writer.flush();
                }
                catch (TransformerException e)
                {
                    IOException io = new IOException("Cannot write the document: " + e.getMessage());
                    io.initCause(e);
                    throw io;
                }
            }
        };
    }
}

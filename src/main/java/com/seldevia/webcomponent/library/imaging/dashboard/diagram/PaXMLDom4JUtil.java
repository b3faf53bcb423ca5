package com.seldevia.webcomponent.library.imaging.dashboard.diagram;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Document;
import org.dom4j.io.DOMReader;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXReader;

/**
 * dom4j helpers of the process diagram: reading and writing XML files, XSL transformation and
 * conversion from W3C DOM.
 */
public final class PaXMLDom4JUtil
{
    private PaXMLDom4JUtil()
    {
    }

    /**
     * Writes the text to the file in UTF-8, replacing it.
     */
    public static void writeUTF8ToFile(File file, String text) throws Exception
    {
        // Always UTF-8, whatever the platform default. An existing file is truncated.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try
        {
            writer.write(text);
        }
        finally
        {
            // This closes the file stream too, even when the write fails.
            writer.close();
        }
    }

    public static Document readDocumentFromXml(File file) throws Exception
    {
        return new SAXReader().read(file);
    }

    /**
     * Transforms the document with the style sheet at the given path, each map entry being a
     * style sheet parameter.
     */
    public static Document transformDOM2DOM(Document document, String xslPath, Map parameters) throws Exception
    {
        // The style sheet is parsed again on every call, from a path resolved against the working
        // directory.
        Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(new File(xslPath)));
        if (parameters != null)
        {
            for (Iterator it = parameters.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry entry = (Map.Entry)it.next();
                // Entries with null values are skipped, since JAXP's setParameter refuses null.
                if (entry.getValue() != null)
                {
                    transformer.setParameter((String)entry.getKey(), entry.getValue());
                }
            }
        }
        DocumentResult result = new DocumentResult();
        transformer.transform(new DocumentSource(document), result);
        return result.getDocument();
    }

    public static Document convertW3cDocumentToDom4jDocument(org.w3c.dom.Document document)
    {
        return new DOMReader().read(document);
    }
}

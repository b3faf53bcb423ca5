package com.seldevia.web.formext.config;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The root element of a configuration file: the <code>&lt;config&gt;</code> element, which knows
 * the file it was read from and the application layer it belongs to.
 */
public class ConfigFile extends ConfigElement
{
    private String m_strPathName;
    private String m_strResourcePath;
    private String m_strAppName;

    /**
     * @param root the document element of the file
     * @param strPathName the file path (the real path when the web application is expanded,
     *        otherwise the resource path)
     * @param strResourcePath the path relative to the web application root, e.g.
     *        "/webcomponent/config/library/x.xml"
     * @param strAppName the application layer (folder) the file belongs to
     */
    public ConfigFile(Element root, String strPathName, String strResourcePath, String strAppName)
    {
        // A file root has no parent; its children are built through createChild.
        super(root, null);
        m_strPathName = strPathName;
        m_strResourcePath = strResourcePath;
        m_strAppName = strAppName;
    }

    /**
     * @return the path name of the file
     */
    public String getPathName()
    {
        return m_strPathName;
    }

    /**
     * @return the path of the file relative to the web application root, starting with '/'
     */
    public String getResourcePath()
    {
        return m_strResourcePath;
    }

    /**
     * @return the application layer of the file
     */
    public String getAppName()
    {
        return m_strAppName;
    }

    /**
     * Reads a configuration file.
     *
     * @param in the file content; closed by this method
     */
    public static ConfigFile read(InputStream in, String strPathName, String strResourcePath, String strAppName)
        throws IOException, SAXException
    {
        try
        {
            // Passing the path as the system id lets the parser resolve relative references and
            // name the file in parse errors.
            Document doc = newDocumentBuilder().parse(in, strPathName);
            return new ConfigFile(doc.getDocumentElement(), strPathName, strResourcePath, strAppName);
        }
        finally
        {
            // The stream is closed whether parsing succeeds or throws.
            in.close();
        }
    }

    /**
     * @return a non-validating parser that does not fetch external DTDs
     */
    static DocumentBuilder newDocumentBuilder() throws IOException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(false);
            // Without namespace awareness, element and attribute names keep any prefix as written.
            factory.setNamespaceAware(false);
            factory.setIgnoringComments(true);
            try
            {
                // This is a Xerces feature; turning it off stops the parser from loading a DTD
                // named in the DOCTYPE, so reading needs neither the DTD file nor the network.
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch (ParserConfigurationException e)
            {
                // parser without this feature; it is then left at its default
            }
            return factory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e)
        {
            // Only the message is kept, so callers handle a single IOException for both a missing
            // parser and unreadable input.
            throw new IOException("No XML parser available: " + e.getMessage());
        }
    }

    public String toString()
    {
        return "ConfigFile[" + m_strPathName + "]";
    }
}

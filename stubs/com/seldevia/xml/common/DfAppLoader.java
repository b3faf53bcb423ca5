// Stand-in for the XML-application library: reads an XML application configuration: the application name
// (<application name=..> or <name>), <allow_wip>true</allow_wip>, and link rules <link element=".." attribute=".."/>
// (or <link><element/><attribute/></link>). The configuration DTD is only used to resolve the DOCTYPE.
package com.seldevia.xml.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DfAppLoader
{
    private byte[] m_dtd;

    public void setDTD(InputStream dtd) throws IOException
    {
        if (dtd == null)
        {
            m_dtd = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = dtd.read(buffer)) > 0)
            out.write(buffer, 0, n);
        m_dtd = out.toByteArray();
    }

    public Object parseApp(InputStream in, boolean validate) throws SAXException, IOException
    {
        Document doc;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(validate && m_dtd != null);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(new EntityResolver()
            {
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new ByteArrayInputStream(m_dtd == null ? new byte[0] : m_dtd));
                }
            });
            doc = builder.parse(in);
        }
        catch (ParserConfigurationException e)
        {
            throw new SAXException(e);
        }
        Element root = doc.getDocumentElement();
        DfApplication.App app = new DfApplication.App();
        app.name = root.hasAttribute("name") ? root.getAttribute("name") : text(root, "name");
        app.wip = new DfApplication.Wip("true".equalsIgnoreCase(text(root, "allow_wip")));
        NodeList links = root.getElementsByTagName("link");
        for (int i = 0; i < links.getLength(); i++)
        {
            Element link = (Element) links.item(i);
            String element = link.hasAttribute("element") ? link.getAttribute("element") : text(link, "element");
            String attribute = link.hasAttribute("attribute") ? link.getAttribute("attribute") : text(link, "attribute");
            if (element != null && element.length() > 0)
                app.addLinkRule(new DfApplication.LinkRule(element, attribute == null ? "" : attribute));
        }
        return app;
    }

    private static String text(Element parent, String name)
    {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}

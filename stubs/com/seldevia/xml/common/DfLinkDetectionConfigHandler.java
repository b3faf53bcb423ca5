// Stand-in for the XML-application library: a SAX handler that reports to a node tree builder the links of an XML
// file (attributes / texts named by the application's link rules) and the external entities it includes.
package com.seldevia.xml.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class DfLinkDetectionConfigHandler extends DfHandlerBase
{
    private final String m_filePath;
    private final DfApplication.App m_app;
    private IDfNodeTreeBuilder m_builder = new DfDummyNodeTreeBuilder();
    private boolean m_remote;
    private String m_systemId;
    private Locator m_locator;
    private final Map<String, String> m_entitySystemIds = new HashMap<String, String>();
    private StringBuffer m_text;
    private String m_textElement;

    public DfLinkDetectionConfigHandler(String filePath, DfApplication.App app)
    {
        m_filePath = filePath;
        m_app = app;
    }

    /** Links are reported as they are written, to be resolved on the client. */
    public void setLinkDetectionModeToRemote()
    {
        m_remote = true;
    }

    public boolean isLinkDetectionModeRemote()
    {
        return m_remote;
    }

    public void setBuilder(IDfNodeTreeBuilder builder)
    {
        m_builder = builder;
    }

    /** The system id of the document's DTD, once known. */
    public String getSystemId()
    {
        return m_systemId;
    }

    public void setDocumentLocator(Locator locator)
    {
        m_locator = locator;
    }

    public void startDTD(String name, String publicId, String systemId) throws SAXException
    {
        m_systemId = systemId;
    }

    public void externalEntityDecl(String name, String publicId, String systemId) throws SAXException
    {
        m_entitySystemIds.put(name, systemId);
    }

    public void startEntity(String name) throws SAXException
    {
        String systemId = m_entitySystemIds.get(name);
        if (systemId == null || name.startsWith("%") || "[dtd]".equals(name))
            return;
        try
        {
            m_builder.StartEntityChunk(name, systemId, false, null, false);
        }
        catch (SAXException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new SAXException(e);
        }
    }

    public void endEntity(String name) throws SAXException
    {
        if (!m_entitySystemIds.containsKey(name))
            return;
        try
        {
            m_builder.EndChunk();
        }
        catch (Exception e)
        {
            throw new SAXException(e);
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {
        if (m_app == null)
            return;
        String name = qName != null && qName.length() > 0 ? qName : localName;
        List<DfApplication.LinkRule> rules = m_app.getLinkRules();
        for (DfApplication.LinkRule rule : rules)
        {
            if (!rule.getElement().equals(name))
                continue;
            if (rule.getAttribute().length() == 0)
            {
                m_text = new StringBuffer();
                m_textElement = name;
                continue;
            }
            String target = atts.getValue(rule.getAttribute());
            if (target != null && target.length() > 0)
                addLeaf(target);
        }
    }

    public void characters(char[] ch, int start, int length)
    {
        if (m_text != null)
            m_text.append(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        String name = qName != null && qName.length() > 0 ? qName : localName;
        if (m_text != null && name.equals(m_textElement))
        {
            String target = m_text.toString().trim();
            m_text = null;
            m_textElement = null;
            if (target.length() > 0)
                addLeaf(target);
        }
    }

    private void addLeaf(String target) throws SAXException
    {
        try
        {
            m_builder.AddLeaf(target, null, null);
        }
        catch (SAXException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new SAXException("Link " + target + " in " + m_filePath + ": " + e.getMessage(), e);
        }
    }
}

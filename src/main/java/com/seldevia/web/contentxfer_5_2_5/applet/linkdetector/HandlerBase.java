/*
 * Reads only the prolog of an XML file and records what is needed to look up a matching XML
 * application: the DOCTYPE name and ids, namespace URIs, the root element name, schema locations
 * and the xml_app value of a "dctm" processing instruction. The caller passes in four of the
 * buffers, which are filled in place, and this class creates the other two. Parsing stops at the
 * first element, which throws EndPrologException, so the caller must catch that exception.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.linkdetector;

import com.seldevia.xml.common.DfHandlerBase;

import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *
 * HandlerBase collects information about the prolog of an XML file so that
 * Documentum can be searched for a matching XML application.
 *
 */
public class HandlerBase extends DfHandlerBase
{
	private StringBuffer m_dtdSystemId;
	private StringBuffer m_dtdPublicId;
	private StringBuffer m_namespace;
	private StringBuffer m_rootElement;
	private StringBuffer m_xmlAppName;
	private StringBuffer m_schema;
    
    HandlerBase(StringBuffer dtdSystemId, StringBuffer dtdPublicId, StringBuffer namespace, StringBuffer rootElement)
    {
        m_dtdSystemId   = dtdSystemId;
        m_dtdPublicId   = dtdPublicId;
        m_namespace 	= namespace;
		m_rootElement	= rootElement;
		m_schema = new StringBuffer();
		m_xmlAppName = new StringBuffer();
    }
    
    public void startDTD(String name, String publicId, String systemId) throws SAXException
    {
        // The DOCTYPE name is recorded first, so startElement adds the element's own name only
        // when there was no DOCTYPE.
        m_rootElement.append(name);
        if (publicId != null)
            m_dtdPublicId.append(publicId);
        if (systemId != null)
            m_dtdSystemId.append(systemId);
    }
    
	public void startElement(String namespaceURI, String localName, String rawName, Attributes atts) throws SAXException, EndPrologException
	{
		if (m_rootElement.length() <= 0)
		    m_rootElement.append(rawName);

		int numAtts = atts.getLength();
		
		for (int i=0; i < numAtts; i++)
		{
		    String attrName  = atts.getQName(i);
		    String value	 = atts.getValue(i);
		    
		    if (attrName.indexOf("noNamespaceSchemaLocation") > -1)
				m_schema.append(value);		//No target namespace, schema location
		    else if ((attrName.indexOf("schemaLocation") > -1) || (attrName.indexOf("SchemaLocation") > -1))
		    {
				// A schemaLocation value holds a namespace and a location, so everything after the
				// first space is kept: "urn:a a.xsd" gives "a.xsd".
				int pos = value.indexOf(" ");
				if (pos > -1)
					m_schema.append(value.substring(pos + 1));	//Target namespace, related schema location
		    }
		}
		// Thrown on the first element, after its attributes are read, so nothing past the root
		// start tag is parsed.
		throw new EndPrologException();
	}
	
	public void processingInstruction(String target, String data) throws SAXException
	{
        if (target.equals("dctm"))
        {
            // The value starts 9 characters after the match, which skips "xml_app=" and its
            // opening quote, and the last character is dropped: data xml_app="book" gives book.
            int pos = data.indexOf("xml_app=");
                        
            if (pos != -1)
                m_xmlAppName.append(data.substring(pos + 9, data.length() - 1));
        }
	}
	
	public void startPrefixMapping(String prefix, String uri) throws SAXException
	{
	    // Several prefix mappings are joined with commas, for example "urn:a,urn:b".
	    if (m_namespace.length() > 0)
			m_namespace.append(",");
			
		m_namespace.append(uri);
	}
	
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
	{
        // Every external entity, including an external DTD, resolves to empty input, so nothing is
        // read from disk or the network.
        StringReader reader = new StringReader("");
	    return new InputSource(reader);
	}

	public StringBuffer getDtdSystemId()
	{
	    return m_dtdSystemId;
	}
	
	public StringBuffer getDtdPublicId()
	{
	    return m_dtdPublicId;
	}
	
	public StringBuffer getNamespace()
	{
	    return m_namespace;
	}
	
	public StringBuffer getRootElement()
	{
	    return m_rootElement;
	}
	
	public StringBuffer getXMLApplicationName()
	{
		return m_xmlAppName;
	}

	public StringBuffer getSchema()
	{
		return m_schema;
	}
}

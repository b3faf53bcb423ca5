package com.seldevia.imaging.processmanager.configuration.data;

import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Contains the Taskspace configuration data.
 * 
 *
 */
public class TaskSpaceConfigData implements Serializable
{
	/**
	 * Unique name that identifies this item
	 */
	private String m_name;
	
	/**
	 * If this is true, then this item is being inherited from a higher
	 * level app. <br>
	 * Scenario: Where this item was previously defined in an ancestral application
	 * and exists here as an inherited item.
	 */
	private boolean m_bInherited;
	
	/**
	 * If this is a true, then the item has been excluded from this application
	 * level.  <br>
	 * Scenario: Where this item was previously defined in an ancestral application
	 * and exists here as an inherited item.  However, an inheriting application
	 * wants to "exclude" this item from their current application and therefore it needs 
	 * to be recorded at this application level
	 */
	private boolean m_isExcluded;
	
	/**
	 * Human readable name of item. NLS needed.
	 */
	private String m_label;
	
	/**
	 * The actual configuration data.
	 */
	protected String m_data;

	/**
	 * Properties for this config data
	 */
	private TaskSpaceConfigDataProperties m_properties;
	
	/**
	 * Built once when the class loads and shared by every getDocument call.
	 */
	protected static DocumentBuilder s_builder;
	static 
	{
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs from the parsed data
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			s_builder = dbf.newDocumentBuilder();
			dbf.setNamespaceAware(true);
			dbf.setValidating(false);
		}
		catch(ParserConfigurationException pce)
		{
			DfLogger.error(null, "Failed to create XML DOM builder", null, pce);
		}
	}
	
	/**
	 * Ctor
	 */
	public TaskSpaceConfigData(String name, String label, boolean inherit,
			boolean exclude, String data) 
	{
		m_name = name;
		m_label = label;
		m_bInherited = inherit;
		m_isExcluded = exclude;
		m_data = data;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public boolean isInherited() {
		return m_bInherited;
	}

	public void setInherited(boolean inherit) {
		m_bInherited = inherit;
	}

	public boolean isExcluded() {
		return m_isExcluded;
	}

	public void setExcluded(boolean exclude) {
		m_isExcluded = exclude;
	}

	public String getLabel() {
		return m_label;
	}

	public void setLabel(String label) {
		m_label = label;
	}

	public String getData() {
		return m_data;
	}

	public void setData(String data) {
		m_data = data;
	}
	
	/** 
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object o)
	{
        if (this == o)
        {
            return true;
        }
        else
        if ((o == null) || !(o instanceof TaskSpaceConfigData))
        {
            return super.equals(o);
        }
        else
        {
        		TaskSpaceConfigData confData = (TaskSpaceConfigData)o;
            return m_name.equals(confData.m_name);
        }
	}

    /**
     * This must stay consistent with equals, so it also uses the name alone. A null name throws
     * here.
     */
    public int hashCode()
    {
        return m_name.hashCode();
    }	
    
    /**
     * The string is encoded to UTF-8 bytes before parsing. An XML declaration naming another
     * charset would therefore misread non-ASCII text. Parse and read errors are wrapped in
     * ConfigServiceException.
     */
    public static Document getDocument(String data) throws ConfigServiceException
	{
		ByteArrayInputStream bais = null;
		Document doc = null;
		try
		{
			
			// Parse the data as UTF-8.
			bais = new ByteArrayInputStream(data.getBytes("UTF-8"));
			synchronized (s_builder)
			{
				doc = s_builder.parse(bais);
			}
		}
		catch(IOException e)
		{
			throw new ConfigServiceException("IOException:", e);
		}
		catch(SAXException e)
		{
			throw new ConfigServiceException("SAXException:", e);
		}
		finally
		{
			try
			{
				if(bais != null)
					bais.close();
			}
			catch(IOException e)
			{
				// The stream only wraps an in-memory array, so a failure while closing can be
				// ignored.
				;
			}
		}
		return doc;
	}

	public TaskSpaceConfigDataProperties getProperties()
	{
		return m_properties;
	}

	public void setProperties(TaskSpaceConfigDataProperties properties)
	{
		m_properties = properties;
	}

	

	
}

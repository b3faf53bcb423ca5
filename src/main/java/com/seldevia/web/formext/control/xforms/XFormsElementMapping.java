/*
 * Holds one configured rule that maps an XForms element name to the control tag class that renders
 * it, read from a config element once in the constructor. The datatype, appearance and istable
 * attributes let a renderer factory choose among several rules sharing one name. The optional
 * property mappings pair XForms property names with property names on a delegation tag.
 */
package com.seldevia.web.formext.control.xforms;

import com.seldevia.web.formext.config.IConfigElement;

import java.util.Hashtable;
import java.util.Iterator;

public class XFormsElementMapping
{

	public XFormsElementMapping(String name, IConfigElement element)
	{
		m_name = null;
		m_datatype = null;
		m_appearance = null;
		m_controlTagClassName = null;
		m_delegationTagClassName = null;
		m_properties = null;
		m_isTable = false;
		m_name = name;
		m_datatype = element.getAttributeValue(DATATYPE);
		m_appearance = element.getAttributeValue(APPEARANCE);
		// Only the exact lowercase string "true" makes this a table mapping; "TRUE", "yes" or a
		// missing attribute all give false.
		m_isTable = "true".equals(element.getAttributeValue(IS_TABLE));
		IConfigElement controlTagElement = element.getChildElement(CONTROLTAGCLASSNAME);
		m_controlTagClassName = controlTagElement.getValue();
		controlTagElement = element.getChildElement(DELEGATIONCLASSNAME);
		if (controlTagElement != null)
			m_delegationTagClassName = controlTagElement.getValue();
		controlTagElement = element.getChildElement(ELEMENTPROPERTYMAPPINGS);
		if (controlTagElement != null)
		{
			for (Iterator iterator = controlTagElement.getChildElements(PROPERTYMAPPING); iterator.hasNext();)
			{
				IConfigElement element1 = (IConfigElement)iterator.next();
				// A PropertyMapping entry is kept only when both name children exist and both have
				// a value; incomplete entries are skipped silently rather than failing the whole
				// mapping.
				if (element1.getChildElement(XFORMSPROPERTYNAME) != null && element1.getChildElement(DELEGATEPROPERTYNAME) != null)
				{
					String propertyName = element1.getChildElement(XFORMSPROPERTYNAME).getValue();
					String delegationPropertyName = element1.getChildElement(DELEGATEPROPERTYNAME).getValue();
					if (propertyName != null && delegationPropertyName != null)
						addPropertyMapping(propertyName, delegationPropertyName);
				}
			}
		}
	}

	public String getName()
	{
		return m_name;
	}

	public String getDatatype()
	{
		return m_datatype;
	}

	public String getAppearance()
	{
		return m_appearance;
	}

	protected boolean isTable()
	{
		return m_isTable;
	}

	/**
	 * Returns a copy so callers cannot alter the mappings; returns an empty table if no mapping
	 * was ever added, since the table is created lazily.
	 */
	public Hashtable getPropertyMappings()
	{
		return m_properties == null ? new Hashtable() : new Hashtable(m_properties);
	}

	public String getControlTagClassName()
	{
		return m_controlTagClassName;
	}

	public String getDelegationTagClassName()
	{
		return m_delegationTagClassName;
	}

	/**
	 * Creates the table on first use, and a second mapping for the same XForms property name
	 * replaces the first. Hashtable rejects null keys and values, so unlike the constructor's
	 * loop, a null argument here throws NullPointerException.
	 */
	public void addPropertyMapping(String xformsPropertyName, String delegationPropertyName)
	{
		if (m_properties == null)
			m_properties = new Hashtable();
		m_properties.put(xformsPropertyName, delegationPropertyName);
	}

	private String m_name;
	private String m_datatype;
	private String m_appearance;
	private String m_controlTagClassName;
	private String m_delegationTagClassName;
	private Hashtable m_properties;
	private boolean m_isTable;
	private static String DATATYPE = "datatype";
	private static String APPEARANCE = "appearance";
	private static String CONTROLTAGCLASSNAME = "XFormsElementControlTagClassName";
	private static String DELEGATIONCLASSNAME = "DelegationTagClassName";
	private static String ELEMENTPROPERTYMAPPINGS = "XFormsElementPropertyMappings";
	private static String PROPERTYMAPPING = "PropertyMapping";
	private static String XFORMSPROPERTYNAME = "XFormsElementPropertyName";
	private static String DELEGATEPROPERTYNAME = "DelegationTagPropertyName";
	private static String IS_TABLE = "istable";

}

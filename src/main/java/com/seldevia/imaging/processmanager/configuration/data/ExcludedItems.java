/*
 * Holds the ids excluded at one config level in four lists (components, tabs, roles, processes),
 * read from and written back to an excluded-items XML fragment. The Element constructor fills each
 * list from the id children of the first matching section; toXML writes the lists back in a fixed
 * order. Setters replace a whole list and raise a flag that isNewData reports, while parsing
 * leaves that flag false.
 */
package com.seldevia.imaging.processmanager.configuration.data;

import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Contains information about items that should be excluded in a particular
 * config level
 * 
 */
public class ExcludedItems implements Serializable
{
	/**
	 * Each list stays null until a non-empty section is parsed or its setter runs; getters then
	 * return null, and toXML writes that section empty.
	 */
	private List<String> m_excludedTabs = null;
	private List<String> m_excludedRoles = null;
	private List<String> m_excludedComponents = null;
	private List<String> m_excludedProcesses = null;	
	private boolean m_newData;

	public static final String TAG_EXCLUDED_ITEMS = "excluded-items";	
	public static final String TAG_COMPONENTS = "components";
	public static final String TAG_ROLES = "roles";
	public static final String TAG_TABS = "tabs";
	public static final String TAG_PROCESSES = "processes";	
	public static final String TAG_ID = "id";
		
	public ExcludedItems()
	{
		m_newData = false;
	}
	
	public ExcludedItems(Element rootElement)
	{
		try
		{
			m_newData = false;
			
			// getElementsByTagName searches all descendants, not just direct children, so the
			// first such element anywhere below the root is used; item(0) gives null when none
			// exists, which the check below covers.
			Element compElem = (Element)rootElement.getElementsByTagName(TAG_COMPONENTS).item(0);
			if(null != compElem && compElem.hasChildNodes())
			{
				if(null == m_excludedComponents)
					m_excludedComponents = new ArrayList<String>();
				getElements(compElem, m_excludedComponents);
			}
			Element tabElem = (Element)rootElement.getElementsByTagName(TAG_TABS).item(0);
			if(null != tabElem && tabElem.hasChildNodes())
			{
				if(null == m_excludedTabs)
					m_excludedTabs = new ArrayList<String>();				
				getElements(tabElem, m_excludedTabs);
			}
			Element roleElem = (Element)rootElement.getElementsByTagName(TAG_ROLES).item(0);
			if(null != roleElem && roleElem.hasChildNodes())
			{
				if(null == m_excludedRoles)
					m_excludedRoles = new ArrayList<String>();				
				getElements(roleElem, m_excludedRoles);
			}
			Element procElem = (Element)rootElement.getElementsByTagName(TAG_PROCESSES).item(0);
			if(null != procElem && procElem.hasChildNodes())
			{
				if(null == m_excludedProcesses)
					m_excludedProcesses = new ArrayList<String>();				
				getElements(procElem, m_excludedProcesses);
			}			
		}
		catch(Exception e)
		{
			// A parse failure is only logged, so the object keeps whatever lists were filled
			// before the failure and the rest stay null.
			DfLogger.error(this, "Failed to initialize excluded items.", null, e);
		}
	}

	/**
	 * Appends the value of each direct child element named "id" to the list; text nodes such as
	 * whitespace and other element names are skipped, and duplicate ids are kept.
	 */
	private void getElements(Element rootElement, List<String> list)
	{
		if(null != rootElement)
		{
			NodeList nl = rootElement.getChildNodes();
			if(nl != null && nl.getLength() > 0)
			{
				for (int i=0; i<nl.getLength(); ++i)
				{
					Node n = nl.item(i);
					if( n == null ) continue;
					if(n.getNodeType() == Node.ELEMENT_NODE)
					{
						Element e = (Element) n;
						String nodeName = e.getNodeName();
						if (nodeName.equals(TAG_ID))
							list.add(TaskSpaceUtil.getValue(e));
					}
				}
			}			
		}
	}
	
	/**
	 * Example: components ["a"] with the other lists null gives
	 * <excluded-items><components><id>a</id></components><tabs></tabs><roles></roles><processes></processes></excluded-items>,
	 * a shape the Element constructor reads back.
	 */
	public String toXML()
	{
		String xml = "<" + TAG_EXCLUDED_ITEMS + ">"+ "<" + TAG_COMPONENTS + ">";
		xml = putElements(xml, m_excludedComponents);
		xml += "</" + TAG_COMPONENTS + ">"+ "<" + TAG_TABS + ">";
		xml = putElements(xml, m_excludedTabs);
		xml += "</" + TAG_TABS + ">"+ "<" + TAG_ROLES + ">";
		xml = putElements(xml, m_excludedRoles);
		xml += "</" + TAG_ROLES + ">"+ "<" + TAG_PROCESSES + ">";		
		xml = putElements(xml, m_excludedProcesses);
		xml += "</" + TAG_PROCESSES + ">"+ "</" + TAG_EXCLUDED_ITEMS + ">";		

		return xml;
	}
	
	private String putElements(String xml, List<String> list)
	{
		if(null != list)
		{
			for(int i=0;i<list.size(); ++i)
			{
				String id = list.get(i);
				xml += "<" + TAG_ID + ">" + id + "</" + TAG_ID + ">";
			}
		}
		return xml;
	}
	
	public List<String> getExcludedTabs() throws ConfigServiceException
	{
		return m_excludedTabs;
	}

	public List<String> getExcludedRoles() throws ConfigServiceException
	{
		return m_excludedRoles;
	}
	
	public List<String> getExcludedComponents() throws ConfigServiceException
	{
		return m_excludedComponents;
	}
	
	public void setExcludedTabs(List<String> excludedTabs)
	{
		// The caller's list is stored by reference, so later changes the caller makes to it show
		// up here.
		m_excludedTabs = excludedTabs;
		m_newData = true;
	}
	
	public void setExcludedRoles(List<String> excludedRoles)
	{
		m_excludedRoles = excludedRoles;
		m_newData = true;
	}
	
	public void setExcludedComponents(List<String> excludedComponents)
	{
		m_excludedComponents = excludedComponents;
		m_newData = true;
	}

	/**
	 * True once any setter has run, even with an unchanged list; nothing in this class resets it.
	 */
	public boolean isNewData()
	{
		return m_newData;
	}

	public List<String> getExcludedProcesses()
	{
		return m_excludedProcesses;
	}
	
	public void setExcludedProcesses(List<String> excludedProcesses)
	{
		m_excludedProcesses = excludedProcesses;
		m_newData = true;
	}

}

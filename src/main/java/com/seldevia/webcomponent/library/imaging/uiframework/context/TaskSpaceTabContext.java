package com.seldevia.webcomponent.library.imaging.uiframework.context;

import com.seldevia.web.common.ArgumentList;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Basic implementation of the ITaskSpaceTabContext. This is primarily used for the general TaskSpace 'tab' object, but
 * may be extended to provide additional context values for more specialty purposes.
 */

public class TaskSpaceTabContext implements ITaskSpaceTabContext, Serializable
{

	protected TabContextType m_tabContextType;
	protected Map<String, String> m_contextValues = null;

	/**
	 * Fills the shared interface list each time this class is initialized.
	 */
	static
	{
		STANDARD_CONTEXT_NAMES.add(CURRENT_APP);
		STANDARD_CONTEXT_NAMES.add(CURRENT_REPO);
		STANDARD_CONTEXT_NAMES.add(CURRENT_USER);
		STANDARD_CONTEXT_NAMES.add(CURRENT_ROLE);
		STANDARD_CONTEXT_NAMES.add(CURRENT_TAB);
	}

	/**
	 * Constructor
	 */
	public TaskSpaceTabContext()
	{
		super();
		m_contextValues = new HashMap<String, String>();
	}

	/**
	 * Constructor
	 * 
	 * @param argValues
	 *            The values to use for this object, normally passed in through an ArgumentList
	 */
	public TaskSpaceTabContext(ArgumentList argValues)
	{
		super();
		m_contextValues = new HashMap<String, String>();
		loadValuesToMap(argValues);
	}

	public void set(String strName, String strValue)
	{
		// Writes are synchronized on the map, but reads are not.
		synchronized (m_contextValues)
		{
			m_contextValues.put(strName, strValue);
		}
	}

	public String get(String strName)
	{
		return m_contextValues.get(strName);
	}

	public boolean exists(String strName)
	{
		return m_contextValues.containsKey(strName);
	}

	public ArgumentList getContextValues()
	{
		return valuesFromMap();
	}

	public TabContextType getTabContextType()
	{
		return m_tabContextType;
	}

	public String getCurrentApplication()
	{
		return m_contextValues.get(CURRENT_APP);
	}

	public String getCurrentRepository()
	{
		return m_contextValues.get(CURRENT_REPO);
	}

	public String getCurrentUser()
	{
		return m_contextValues.get(CURRENT_USER);
	}

	public String getCurrentRole()
	{
		return m_contextValues.get(CURRENT_ROLE);
	}

	public String getCurrentTab()
	{
		return m_contextValues.get(CURRENT_TAB);
	}

	/**
	 * The local ArgumentList here is unused, and the values are copied from the live map.
	 */
	protected ArgumentList valuesFromMap()
	{
		ArgumentList alValues = new ArgumentList();
		return valuesFromMap(m_contextValues);
	}

	protected ArgumentList valuesFromMap(Map<String, String> mapToRead)
	{
		ArgumentList alValues = new ArgumentList();

		if (mapToRead == null)
			return alValues;

		Object objToLoad = null;
		// Copies every entry in map iteration order, including null values.
		for (String strKey : mapToRead.keySet())
		{
			alValues.add(strKey, mapToRead.get(strKey));
		}

		return alValues;
	}

	/**
	 * CURRENT_TAB is not loaded from the arguments, so getCurrentTab returns null unless set() is
	 * called later. Missing arguments are stored as null keys' values, so exists() still reports
	 * true for them.
	 */
	protected void loadValuesToMap(ArgumentList argValues)
	{
		// Set the main values - app, repo, etc.

		set(CURRENT_APP, argValues.get(CURRENT_APP));
		set(CURRENT_REPO, argValues.get(CURRENT_REPO));
		set(CURRENT_USER, argValues.get(CURRENT_USER));
		set(CURRENT_ROLE, argValues.get(CURRENT_ROLE));

		// Set the tab context type
		m_tabContextType = TabContextType.STANDARD_TAB;
	}

}

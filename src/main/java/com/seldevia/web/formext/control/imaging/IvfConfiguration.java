/*
 * Holds two insertion-ordered, synchronized name-keyed registries: one of viewer providers and one
 * of configuration parameters, each kept as a ConfigParam with a value and a description. The
 * constructor fills both maps through init, and reset empties them without replacing them. Adding
 * under an existing name replaces the entry, and parameter lookups return only the stored value.
 */
package com.seldevia.web.formext.control.imaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class IvfConfiguration
{
	/**
	 * Constructor.
	 */
	IvfConfiguration()
	{
		// init must run here because every accessor dereferences the maps directly, and they start
		// out null.
		init();
	}

	/**
	 * Initialize the state.
	 */
	void
	init()
	{
		// LinkedHashMap keeps entries in insertion order, and the synchronized wrapper lets
		// concurrent callers add and read without external locking; 7 is only the initial
		// capacity.
		m_IvfConfigTable = Collections.synchronizedMap(new LinkedHashMap(7));
		m_ViewerProviders = Collections.synchronizedMap(new LinkedHashMap(7));
	}

	/**
	 * Reset the state
	 */
	void
	reset()
	{
		m_IvfConfigTable.clear();
		m_ViewerProviders.clear();
	}

	/**
	 * Get provider
	 * 
	 * @param name the provider name
	 * @return the provider
	 */
	public ViewerProvider
	getProvider(String name)
	{
		return (ViewerProvider) m_ViewerProviders.get(name);
	}

	/**
	 * Add a provider
	 * 
	 * @param name the provider name
	 * @param provider the provider
	 */
	public void
	addProvider(String name, ViewerProvider provider)
	{
		// A LinkedHashMap put on an existing key keeps the key's old position, so removing it
		// first moves a re-added provider to the end of the iteration order.
		if (m_ViewerProviders.get(name) != null)
		{
			m_ViewerProviders.remove(name);
		}

		m_ViewerProviders.put(name, provider);
	}

	/**
	 * Returns the value associated with the IVF config parameter. Returns null if not found in IVF
	 * config.
	 */
	public String
	getIvfConfigParam(String configParamName)
	{
		String paramValue = null;
		ConfigParam cp = (ConfigParam) m_IvfConfigTable.get(configParamName);
		if (cp != null)
		{
			paramValue = cp.getValue();
		}
		return paramValue;
	}

	/**
	 * Adds or updates an IVF config parameter.
	 * 
	 * @param configParamName IVF config parameter name
	 * @param value IVF config parameter value
	 * @param desc the parameter description
	 */
	public void
	addIvfConfigParam(String configParamName, String value, String desc)
	{
		// An existing ConfigParam is reused and updated in place, so the put below re-stores the
		// same object and its insertion position does not change.
		ConfigParam cp = (ConfigParam) m_IvfConfigTable.get(configParamName);
		if (cp == null)
		{
			cp = new ConfigParam(configParamName, value, desc);
		}
		cp.setValue(value);
		cp.setDesc(desc);
		m_IvfConfigTable.put(configParamName, cp);
	}

	// --- MEMBERS --- 
	
	private Map m_IvfConfigTable = null;
	private Map m_ViewerProviders = null;
}

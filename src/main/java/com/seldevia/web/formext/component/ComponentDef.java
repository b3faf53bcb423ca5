/*
 * Describes one component by name and context, checking on construction that its config element
 * `component[id=<name>]` exists. Its values (page paths, implementation class, NLS class, failover
 * flag) are read from config on each call as dotted paths under that base.
 */
package com.seldevia.web.formext.component;

import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;

public class ComponentDef
{

	/**
	 * Name and context are required; a null or empty start page name keeps the default `start`,
	 * and a missing config element raises IllegalStateException.
	 */
	public ComponentDef(String strComponentName, String strStartPageName, Context context)
	{
		m_strStartPageName = "start";
		if(strComponentName == null || strComponentName.length() == 0)
			throw new IllegalArgumentException("Component Name is mandatory");
		if(context == null)
		{
			throw new IllegalArgumentException("Component Context is mandatory");
		} else
		{
			m_strComponentName = strComponentName;
			m_context = context;
			if(strStartPageName != null && strStartPageName.length() > 0)
				m_strStartPageName = strStartPageName;
			if(ConfigService.getConfigLookup().lookupElement(getConfigBase(), getContext()) == null)
				throw new IllegalStateException("Component Definition " + getComponentName() + " '" + getConfigBase() + "' does not exist within context " + context.toString());
			return;
		}
	}

	public String getComponentName()
	{
		return m_strComponentName;
	}

	public String getStartPageName()
	{
		return m_strStartPageName;
	}

	public Context getContext()
	{
		return m_context;
	}

	public String getStartPage()
	{
		return getPage(getStartPageName());
	}

	public String getPage(String strPageName)
	{
		// For component `docview`, `getPage("start")` reads `component[id=docview].pages.start`.
		return lookupValue("pages." + strPageName);
	}

	public String getImplClass()
	{
		return lookupValue("class");
	}

	public String getNlsClass()
	{
		
		// `nlsclass` is used if present, otherwise `nlsbundle`.
		String ret = lookupValue("nlsclass");
		if( ret == null )
		{
			ret = lookupValue("nlsbundle");
		}
		return ret;
	}

	public String getConfigBase()
	{
		return "component[id=" + getComponentName() + "]";
	}

	public String getFailoverEnabled()
	{
		return lookupValue("failoverenabled");
	}

	private String lookupValue(String strConfigPath)
	{
		return ConfigService.getConfigLookup().lookupString(getConfigBase() + "." + strConfigPath, getContext());
	}

	private String m_strComponentName;
	private String m_strStartPageName;
	private Context m_context;
	private static final String COMPONENT_DEF_ELEMENT = "component";
	private static final String PAGES_ELEMENT = "pages";
	private static final String PAGE_IMPL_ELEMENT = "class";
	private static final String PAGE_NLSCLASS_ELEMENT = "nlsclass";
	private static final String PAGE_NLSBUNDLE_ELEMENT = "nlsbundle";
	private static final String PAGE_START_DEFAULT = "start";
	public static final String PAGE_START_ELEMENT_NAME = "Start Page";
	public static final String PAGE_IMPL_ELEMENT_NAME = "Implementation Class";
	public static final String PAGE_NLS_ELEMENT_NAME = "NLS Class";
	public static final String FAILOVER_ENABLED_STRING = "failoverenabled";

	{
		// Instance initializer runs before the constructor body, which assigns the same default
		// again.
		m_strStartPageName = "start";
	}
}

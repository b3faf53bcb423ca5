/*
 * Three NLS bundle categories, each holding the suffix added after an application name to form its
 * properties file or bundle name.
 */
package com.seldevia.imaging.processmanager.nls;

public enum EnumNlsBundleCategory 
{
	APP_BUNDLE("Prop"),
	APP_ACTION_BUNDLE("ActionProp"),
	APP_SELECTOR_BUNDLE("SelectorProp");
	
	private final String m_proptiesExtension;
	
	private EnumNlsBundleCategory(String proptiesExtension) 
	{
		m_proptiesExtension = proptiesExtension;
	}
	
	public String getProptiesExtension()
	{
		return m_proptiesExtension;
	}
}

package com.seldevia.imaging.processmanager.configuration.data.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.config.IConfigElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Scope String Format:
 * 
 * &lt;key1&gt;=&lt;value1&gt; &lt;key2&gt;=&lt;value2&gt; ...
 * <p>
 * Example: application=wdk version=5.3.1 docbase=docbase1 user=user1
 * 
 */
public class ActionScope implements Serializable, Comparable, Cloneable {

	/**
	 * The constructors fill either this string or the name-value pairs and then derive the other
	 * from it.
	 */
	private String m_fullScopeString = null;
	/**
	 * -1 means no application scope has been seen yet; 0-3 come from the *_LEVEL constants.
	 */
	private int m_appLevel = -1;
	private boolean m_isGeneric;
	private List<String> m_scopeNames = null;
	private ArgumentList m_scopeNameValuePairs = null;
	
	// the primary scope elements are all scope elements
	// except appname & version (wdk, taskspace, etc)
	private List<String> m_primaryScopeNames = null;
	private ArgumentList m_primaryScopeNameValuePairs = null;
	private IConfigElement m_configElem = null;
	 
	// tags
	public static final String VERSION = "version";
	public static final String APPLICATION = "application";
	public static final String WDK = "wdk";
	public static final String WEBCOMPONENT = "webcomponent";
	public static final String TASKSPACE = "taskspace";
	public static final String CUSTOM = "custom";
	public static final int WDK_LEVEL = 0;
	public static final int WEBCOMPONENT_LEVEL = 1;
	public static final int TASKSPACE_LEVEL = 2;
	public static final int CUSTOM_LEVEL = 3;
	public static final int PRIMARY_SCOPE_ELEMENTS_EQUAL = 0;
	public static final int PRIMARY_SCOPE_ELEMENTS_NOT_EQUAL = -1;
	
	private static final String TYPE = "type";
	private static final String DM_FOLDER_TYPE = "dm_folder";
	/**
	 * Create a scope object from the FullScopeString
	 * @param scopeString 
	 */
	public ActionScope(String scopeString) {
		m_fullScopeString = scopeString;
		parseFullScopeString();
		getPrimaryElements(); // set primary scopes
	}

	/**
	 * Create a scope from argumentList with name-value pairs
	 * 
	 * @param scopeNameValuePairs
	 */
	public ActionScope(ArgumentList scopeNameValuePairs) {
		m_scopeNameValuePairs = scopeNameValuePairs;
		loadScopeValues();
		getPrimaryElements(); // set primary scopes
	}
	
	/**
	 * Loads the m_scopeNames from the m_scopeNameValuePairs
	 */
	@SuppressWarnings("unchecked")
	private void loadScopeValues()
	{
		StringBuffer sb = new StringBuffer();
		
		m_scopeNames = new ArrayList<String>();
		
		String name = null, value = null;
		
		Iterator itNames = m_scopeNameValuePairs.nameIterator();
		while (itNames.hasNext()) {
			name = (String)itNames.next();
			m_scopeNames.add(name);
			value = m_scopeNameValuePairs.get(name);
			if (APPLICATION.equals(name) && value != null)
				setAppLevel(value);
			// Every pair gets a trailing space, so "a=1 b=2 " parses back to the same pairs.
			sb.append(name + "=" + value + " ");
			
			
		}
		m_fullScopeString = sb.toString();
	}

	/**
	 * Get the complete scope string
	 * @return
	 */
	public String getFullScopeString() {
		return m_fullScopeString;
	}

	

	/**
	 * @return the m_primaryScopeNames
	 */
	public List<String> getPrimaryScopeNames() {
		return m_primaryScopeNames;
	}
    /**
     * returns the number of primary scopes
     * @return
     */
	protected int getPrimaryScopeCount()
	{
		if (m_primaryScopeNames == null)
			return 0;
		else 
			return m_primaryScopeNames.size();
	}
	/**
	 * @return the m_primaryScopeValues
	 */
	public ArgumentList getPrimaryScopeValues() {
		return m_primaryScopeNameValuePairs;
	}
	
	
   /**
    * Compares the primary elements of these two scopes
    * @param scope
    * @return true if both scopes have the same primary elements and values
    */
	public boolean arePrimaryElementsEqual(ActionScope scope)
	{
		
		List scope_primaryScopeNames = scope.getPrimaryScopeNames();
		List primaryScopeNames = getPrimaryScopeNames();
		// Sizes are compared first, so the name loop only has to check containment one way.
		if (scope_primaryScopeNames.size() != primaryScopeNames.size())
			return false;
		for (Iterator it = scope_primaryScopeNames.iterator();it.hasNext();)
		{
			String name = (String)it.next();
			if (!primaryScopeNames.contains(name))
				return false;
			String scopeValue = scope.getScopeNameValuePairs().get(name);
			String primaryValue = getScopeNameValuePairs().get(name);
			// A primary name missing from this scope's pairs makes primaryValue null and throws
			// NullPointerException.
			if (!primaryValue.equals(scopeValue))
				return false;
		}
		return true;
	}
	
	/**
	 * Get all scope names.
	 * @return
	 */
	public List<String> getScopeNames() {
		return m_scopeNames;
	}

	/**
	 * @return the m_scopeValues
	 */
	public ArgumentList getScopeNameValuePairs() {
		return m_scopeNameValuePairs;
	}

	/**
	 * @return the appLevel
	 */
	public int getAppLevel() {
		return m_appLevel;
	}

	/**
	 * Is this scope generic?  A generic scope is a scope with no primary elements.
	 * 
	 * @return
	 */
	public boolean isGeneric() {
		return m_isGeneric;
	}
	
	/**
	 * Return string for use in action definition:
	 * application=&lt;applicationName&gt;;version=&lt;version&gt;[;&lt;additionalScopes&gt;]
	 */
	public String getScopeStringForDefinition()
	{
		StringBuffer sb = new StringBuffer();
		
		String value = null, name = null, separator;
		
		for (int i = 0; i < m_scopeNames.size(); i++) 
		{
			name = (String) m_scopeNames.get(i);
			// Pairs are separated by ';' with no trailing separator, e.g.
			// "application=wdk;version=5.3".
			separator = i == m_scopeNames.size() - 1 ? "" : ";";
			value = (String) m_scopeNameValuePairs.get(name);
			sb.append(name + "=" + value + separator);
		}
		return sb.toString();
	}
	
	/**
	 * Returns the string of primary scopes
	 * This method supports the Scope Test Cases area
	 * @return
	 */
	public String getPrimaryScopesString()
	{
		StringBuffer sb = new StringBuffer();
		String value = null, name = null, separator;
		
		for (int i = 0; i < m_primaryScopeNames.size(); i++) 
		{
			name = (String) m_primaryScopeNames.get(i);
			// Values are single-quoted, e.g. "docbase='d1' user='u1'".
			separator = i == m_primaryScopeNames.size() - 1 ? "'" : "' ";
			value = (String) m_primaryScopeNameValuePairs.get(name);
			sb.append(name + "='" + value + separator);
		}
		return sb.toString();
	}

	/**
	 * Gets the scope string for display (name=value name=value...).
	 * Will display all but the application and version scopes.
	 * @return
	 */
	public String getScopesDisplayString() {
		
		if (m_isGeneric) {
			return "generic";
		}

		StringBuffer sb = new StringBuffer();
		
		String value, name;
			
		for (int i = 0; i < m_primaryScopeNames.size(); i++) {
			
			name = (String) m_primaryScopeNames.get(i);			
			value = (String) m_primaryScopeNameValuePairs.get(name);
			sb.append(name + "=" + value + " ");

		}

		return sb.toString();
	}
	
	/**
	 * Parses out the m_fullScopeString (scopeString) of the form <key1>=<value1> <key2>=<value2> ...
	 */
	@SuppressWarnings("unchecked")
	private void parseFullScopeString() {

		// For a null or empty string the name lists stay empty.
		m_scopeNames = new ArrayList<String>();
		m_scopeNameValuePairs = new ArgumentList();
		if (m_fullScopeString != null && m_fullScopeString.length() > 0) {


			int keyStartIdx = 0, nextEqualsIdx = 0, nameValueSepIdx = 0;
			String key = null, value = null;

			// A key runs from just after the previous space up to the next '='; a value runs to
			// the following space or to the end. In "a=1 b=2" the first key is "a", its value is
			// "1", and the next key starts at index 4.
			nextEqualsIdx = m_fullScopeString.indexOf("=", keyStartIdx);
	
			while (nextEqualsIdx != -1) {
			
				nameValueSepIdx = m_fullScopeString.indexOf(" ", nextEqualsIdx);
				// last name-value pair may not have a " " at the end
				if (nameValueSepIdx == -1)
					nameValueSepIdx = m_fullScopeString.length();
				
				key = m_fullScopeString.substring(keyStartIdx, nextEqualsIdx);
				value = m_fullScopeString.substring(nextEqualsIdx + 1,
						                            nameValueSepIdx);
				// Quotes are stripped so values written by getPrimaryScopesString, such as 'd1',
				// parse back as d1.
				value = value.replaceAll("'", "");	
				
			    if (key.equals(APPLICATION)) {
			    	if (m_appLevel == -1) {
			    		setAppLevel(value);
			    	} else { // appLevel already set -- use the name of that level
			    		// Once the level is set, the application value is rewritten to the level's
			    		// name, so after updateAppLevel the stored level wins over the string.
			    		value = getAppNameFromLevel();
			    	}
			    }
			
				m_scopeNameValuePairs.add(key, value);
				m_scopeNames.add(key);

				keyStartIdx = nameValueSepIdx + 1;

				// The search continues after the last '=', so a value that contains '=' is taken
				// as the start of a new key.
				nextEqualsIdx = m_fullScopeString.indexOf("=", nextEqualsIdx + 1);

			}// end while

		}

	}
	
	/**
	 * Store the primary elements in a new List<String> and new ArgumentList
	 * These are all elements of the scope except for application and version.
	 * These elements are used by many methods below.
	 */
	@SuppressWarnings("unchecked")
	private void getPrimaryElements() {
		
		m_primaryScopeNames = new ArrayList<String>();
		m_primaryScopeNameValuePairs = new ArgumentList();
		
		for (String scope : m_scopeNames) {
			if (scope.equals(APPLICATION) || scope.equals(VERSION)) continue;
			m_primaryScopeNames.add(scope);
			m_primaryScopeNameValuePairs.add(scope, m_scopeNameValuePairs.get(scope));
		}
		
		// no primary scope, so this is generic
		if (m_primaryScopeNames.size() == 0) {
			// m_isGeneric is never reset to false, so a scope that was generic once stays generic
			// after it is re-parsed.
			m_isGeneric = true;
		}
		
	}
	
	@SuppressWarnings("unchecked")
	private void setAppLevel(String scopeAppName) {

		// get the appLevel
		if (scopeAppName.equals(WDK))
			m_appLevel = WDK_LEVEL;
		// An unknown application name leaves the level at -1.
		if (scopeAppName.equals(WEBCOMPONENT))
			m_appLevel = WEBCOMPONENT_LEVEL;
		if (scopeAppName.equals(TASKSPACE))
			m_appLevel = TASKSPACE_LEVEL;
		if (scopeAppName.equals(CUSTOM))
			m_appLevel = CUSTOM_LEVEL;

	}
	
	public void updateAppLevel(int appLevel)
	{
		m_appLevel = appLevel;
		// The level is changed before the name-value pairs are rewritten, so getAppNameFromLevel
		// returns the new name.
		String value = (String)m_scopeNameValuePairs.get(APPLICATION);
		if (value != null)
		{
			// The pairs are added back in their order, so the application entry keeps its place.
			ArgumentList pairs = new ArgumentList(m_scopeNameValuePairs);
			m_scopeNameValuePairs.clear();
			for (Iterator it = pairs.nameIterator(); it.hasNext();)
			{
				String name = (String) it.next();
				if (name.equals(APPLICATION))
					m_scopeNameValuePairs.add(name, getAppNameFromLevel());
				else
					m_scopeNameValuePairs.add(name, pairs.getValues(name));
			}
		}
		else
			m_scopeNameValuePairs.add(APPLICATION,getAppNameFromLevel());
		
		// m_fullScopeString and the scope names are rebuilt from the updated pairs.
		loadScopeValues();
		getPrimaryElements(); // set primary scopes
	}
	private String getAppNameFromLevel()
	{
		// get the app name for the appLevel
		if (m_appLevel == WDK_LEVEL)
			return WDK;
		if (m_appLevel == WEBCOMPONENT_LEVEL)
			return WEBCOMPONENT;
		if (m_appLevel == TASKSPACE_LEVEL)
			return TASKSPACE;
		// Any unrecognised level, including -1, maps to custom.
		return CUSTOM;
	}
	/**
	 * @return the m_configElem
	 */
	public IConfigElement getConfigElem() {
		return m_configElem;
	}

	/**
	 * @param configElem the m_configElem to set
	 */
	public void setConfigElem(IConfigElement configElem) {
		m_configElem = configElem;
	}
	
    private void setScopeString(String scopeString)
    {
    	m_fullScopeString = scopeString;
		parseFullScopeString();
		getPrimaryElements(); // set primary scopes
    }

	/**
	 * Return 0 if similar
	 */
	@SuppressWarnings("unchecked")
	public int compareTo(Object obj) {
		
		ActionScope scopeToCompare = null;
		String scopeString = null;
		if (obj instanceof String) {
			scopeString = (String) obj;
			// A String argument is parsed into a scope; any other type leaves scopeToCompare null
			// and fails on the next line.
			scopeToCompare = new ActionScope(scopeString);
		} else if (obj instanceof ActionScope) {
			scopeToCompare = (ActionScope) obj;
		}	 
        ArgumentList scopeToCompareValues = scopeToCompare.getPrimaryScopeValues();
        // compare # of scopes
        int nPrimaryScopeCount1  = scopeToCompare.getPrimaryScopeCount();
        int nPrimaryScopeCount2 = getPrimaryScopeCount();
		
		// The only ordering returned is equal (0) or not equal (-1), so this is not a total order
		// suitable for sorting.
		if (nPrimaryScopeCount1 != nPrimaryScopeCount2)
			return PRIMARY_SCOPE_ELEMENTS_NOT_EQUAL;
		ArgumentList thisValues = this.getPrimaryScopeValues();
		
		
		String key = null, toValue = null, fromValue = null;
		for (Iterator it = scopeToCompareValues.nameIterator(); it.hasNext();) {
			key = (String) it.next();
			toValue  = scopeToCompareValues.get(key);
			fromValue = thisValues.get(key);
			if (fromValue == null || toValue == null)
				return PRIMARY_SCOPE_ELEMENTS_NOT_EQUAL;
			else if (!fromValue.equals(toValue))
			{
				return PRIMARY_SCOPE_ELEMENTS_NOT_EQUAL;
				
			}
		}

	    return PRIMARY_SCOPE_ELEMENTS_EQUAL;
	}
	
	public ActionScope clone() throws CloneNotSupportedException
	{
		ActionScope newScope = (ActionScope)super.clone();
		
		newScope.m_scopeNames = new ArrayList<String>();
		newScope.m_scopeNameValuePairs = new ArgumentList();
		newScope.m_primaryScopeNames = new ArrayList<String>();
		newScope.m_primaryScopeNameValuePairs = new ArgumentList();
		// The clone re-parses the full scope string, so its pairs are rebuilt from the string
		// rather than copied, and the config element is shared.
		newScope.setScopeString(m_fullScopeString);
		newScope.setConfigElem(m_configElem);
		return newScope;
	}
	
}

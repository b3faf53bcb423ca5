package com.seldevia.webtop.app;

import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.formext.config.IQualifier;
import com.seldevia.web.formext.config.QualifierContext;

/**
 * A custom configuration qualifier.
 * This qualifier accesses the application state and determines the current location value.
 * The location value is returned as the scope value so that any configuration entries with
 * matching scope value will be picked up and applied.
 *
 * <p>From a technical point of view a configuration qualifier is an interface for a
 * provider to determine certain state variables representing it's name (used for
 * different scopes e.g. locale) and the current and parent values in the scope.
 * Configuration qualifier providers are used by the configuration context to read
 * local configuration entries.
 */
public class ApplicationLocationQualifier implements IQualifier
{
	public ApplicationLocationQualifier()
	{
		super();
	}

        /**
	 * Returns the names of this qualifier included in the context. Each qualifier
         * can have multiple context names to support sorting with other qualifiers.
	 */
	public String[] getContextNames()
	{
		return new String[] {
		    "location"
		};
	}

        /**
         * Returns the name of the scope for this qualifier used within configuration
         * entries. By default this name matches the context name, but it can be different
         * to provide better readability of the configuration entries.
         */
	public String getScopeName()
	{
		return "location";
	}

	/**
	 * Returns the current value of this qualifier to be used with the configuration.
	 * @param    context  the parent configuration context.
	 */
	public String getScopeValue(QualifierContext context)
	{
		// May return null when no location is stored in the client session state.
		return (String) ClientSessionState.getAttribute(
		    "location");
	}

	/**
	 * Returns the value of the parent scope providing the inheritance mechanism.
         * @param    strCurrentValue  the current value of the scope.
	 */
	public String getParentScopeValue(String strCurrentValue)
	{
		// Walks one level up the slash-separated location. Example: "a/b/c" gives "a/b", then "a",
		// then null.
		String strParentValue = strCurrentValue;
		if (strParentValue != null)
		{
		    int nIdxSlash = strParentValue.lastIndexOf('/');
		    // A slash at index 0 or no slash means there is no parent, so "/a" and "a" both yield
		    // null and end the inheritance chain.
		    if (nIdxSlash > 0)
		    {
		        strParentValue = strParentValue.substring(0, nIdxSlash);
		    }
		    else
                    {
		        strParentValue = null;
		    }
		}
		return strParentValue;
	}

	/**
	 * Returns scope values that are aliases to the specified scope value.
         * This qualifier defines no aliases.
         *
         * @param    strScopeValue  a scope value.
         *
         * @return   always null
	 */
        public String[] getAliasScopeValues(String strScopeValue)
        {
                return null;
        }
}

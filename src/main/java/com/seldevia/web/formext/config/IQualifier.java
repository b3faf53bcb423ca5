package com.seldevia.web.formext.config;

/**
 * A configuration qualifier: provides the current value of one configuration scope (e.g.
 * "application", "type", "role") and the inheritance between the values of that scope.
 * Configuration entries whose scope names this qualifier apply when their scope value is the
 * current value or one of its parents.
 */
public interface IQualifier
{
    /**
     * @return the context value names this qualifier reads, or null for none
     */
    public String[] getContextNames();

    /**
     * @return the name of the scope attribute used in configuration entries
     */
    public String getScopeName();

    /**
     * @param context access to the values of the lookup context
     * @return the current scope value, or null when the scope does not apply; several values may
     *         be given comma-separated, in order of precedence
     */
    public String getScopeValue(QualifierContext context);

    /**
     * @return the parent value of the given scope value, or null at the top
     */
    public String getParentScopeValue(String strScopeValue);

    /**
     * @return values that are aliases of the given scope value, or null
     */
    public String[] getAliasScopeValues(String strScopeValue);
}

package com.seldevia.web.formext.config;

/**
 * Looks up configuration values by path within a context. A path starts with a primary element
 * (e.g. <code>application</code>, <code>component[id=search]</code>,
 * <code>action[id=delete]</code>) followed by dot-separated child names, e.g.
 * <code>component[id=search].pages.start</code>.
 * <p>
 * The typed value lookups look at the user's preferences first: a preference stored under the
 * path takes precedence over the configured value.
 */
public interface IConfigLookup
{
    /**
     * The value at the path as a string. A preference stored under the path takes precedence over
     * the configured value.
     */
    public String lookupString(String strPath, Context context);

    /**
     * Typed forms of lookupString, with the same preference precedence.
     */
    public Boolean lookupBoolean(String strPath, Context context);

    public Integer lookupInteger(String strPath, Context context);

    /**
     * @return the element at the path, or null
     */
    public IConfigElement lookupElement(String strPath, Context context);
}

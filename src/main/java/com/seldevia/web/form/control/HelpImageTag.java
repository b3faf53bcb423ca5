/*
 * Reports HelpImage as this tag's control class, loading it by name once and caching it
 * statically.
 */
package com.seldevia.web.form.control;

public class HelpImageTag extends ImageTag
{

    public HelpImageTag()
    {
    }

    protected Class getControlClass()
    {
        return helpImageClass == null ? (helpImageClass = loadClass((com.seldevia.web.form.control.HelpImage.class).getName())) : helpImageClass;
    }

    static Class loadClass(String strClassName)
    {
        try
        {
            return Class.forName(strClassName);
        }
        catch(ClassNotFoundException e)
        {
            // Rethrown unchecked, so callers declare nothing.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Null until the first getControlClass call.
     */
    static Class helpImageClass;
}

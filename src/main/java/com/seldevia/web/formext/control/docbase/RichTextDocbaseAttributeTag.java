/*
 * Names RichTextDocbaseAttribute as this tag's control class, loading it by name once and keeping
 * it in a static field for later calls.
 */
package com.seldevia.web.formext.control.docbase;

public class RichTextDocbaseAttributeTag extends DocbaseAttributeTag
{

    public RichTextDocbaseAttributeTag()
    {
    }

    protected Class getControlClass()
    {
        return richTextDocbaseAttributeClass != null ? richTextDocbaseAttributeClass : (richTextDocbaseAttributeClass = loadClass("com.seldevia.web.formext.control.docbase.RichTextDocbaseAttribute"));
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Shared by every instance; null until the first getControlClass call fills it.
     */
    static Class richTextDocbaseAttributeClass;

}

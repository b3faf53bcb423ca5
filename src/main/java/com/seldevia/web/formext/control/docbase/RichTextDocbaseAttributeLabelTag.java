/*
 * Names RichTextDocbaseAttributeLabel as this tag's control class, resolving it by name on the
 * first call and caching it in a static field that later calls reuse.
 */
package com.seldevia.web.formext.control.docbase;

public class RichTextDocbaseAttributeLabelTag extends DocbaseAttributeLabelTag
{

    public RichTextDocbaseAttributeLabelTag()
    {
    }

    protected Class getControlClass()
    {
        return richTextDocbaseAttributeLabelClass != null ? richTextDocbaseAttributeLabelClass : (richTextDocbaseAttributeLabelClass = loadClass("com.seldevia.web.formext.control.docbase.RichTextDocbaseAttributeLabel"));
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // Turns a failed lookup into an unchecked error, so getControlClass declares no
            // checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class richTextDocbaseAttributeLabelClass;
}

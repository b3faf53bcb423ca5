/*
 * A static free list of Attribute objects. getAttribute pops a released instance or creates a new
 * one, and putbackAttribute releases an instance and pushes it back for reuse.
 */
package com.seldevia.web.env;

import java.util.Stack;

public class AttributePool
{

    static Stack s_stack = null;

    static
    {
        s_stack = new Stack();
    }

    public synchronized static Attribute getAttribute()
    {
        Attribute tag = null;
        if( !s_stack.empty() )
            tag = (Attribute)s_stack.pop();

        if( tag == null )
            tag = new Attribute();

        return tag;
    }

    public synchronized static Attribute getAttribute( String strName, String strValue, int chValueDelimChar)
    {
        Attribute attr = getAttribute();
        attr.init( strName, strValue, chValueDelimChar);
        return attr;
    }

    /**
     * After handing an attribute back, the caller must stop using it, because a later getAttribute
     * can reinitialise the same object.
     */
    public synchronized static void putbackAttribute( Attribute tag )
    {
        tag.release();
        s_stack.push(tag);
    }
}

/*
 * Wraps a script string so it can be written into JSON output as one double-quoted string. The
 * nested Stringifier casts the object it is given to this wrapper and writes the escaped script
 * between quotes.
 */
package com.seldevia.web.test;

import com.seldevia.web.util.IStringifier;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.io.Writer;

public class TestClientEventScriptJSONWrapper
{
    private String m_script = null;

    public TestClientEventScriptJSONWrapper(String script)
    {
        m_script = script;
    }

    public String getScript()
    {
        return m_script;
    }
    
    public static class TestClientEventScriptJSONWrapperStringifier implements IStringifier
    {       
        public void stringify(Object wrapper, Writer out) throws IOException
        {
            out.append("\"");
            // The script goes through escapeScriptLiteral twice, the outer call escaping the
            // result of the inner. Any object that is not this wrapper fails the cast with
            // ClassCastException.
            out.append(SafeHTMLString.escapeScriptLiteral(SafeHTMLString.escapeScriptLiteral(((TestClientEventScriptJSONWrapper) wrapper).getScript())));
            out.append("\"");
        }
    }

}

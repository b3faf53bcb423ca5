// Stand-in for the forms-engine tool library: fills the named parameters ($name$) of a DQL text. Inside a quoted
// literal ('$name$') each value (several values joined by "','") gets its quotes doubled; outside quotes only
// numbers, lists of numbers and booleans are accepted. A parameter without value, or an unsafe value, is refused
// with IllegalArgumentException.
package com.seldevia.tools.dql;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DQLUtility
{
    private static final DQLUtility s_instance = new DQLUtility();
    private static final Pattern PARAMETER = Pattern.compile("\\$([A-Za-z_][A-Za-z0-9_.]*)\\$");
    private static final Pattern PLAIN_VALUE = Pattern.compile("(-?[0-9]+(\\.[0-9]+)?)(\\s*,\\s*-?[0-9]+(\\.[0-9]+)?)*|true|false|TRUE|FALSE");
    private static final String VALUE_SEPARATOR = "','";

    public static DQLUtility getInstance()
    {
        return s_instance;
    }

    public String processDQL(String dql, Map parameters)
    {
        Matcher m = PARAMETER.matcher(dql);
        StringBuffer result = new StringBuffer();
        while (m.find())
        {
            String name = m.group(1);
            Object value = parameters == null ? null : parameters.get(name);
            if (value == null)
                throw new IllegalArgumentException("No value for parameter $" + name + "$");
            boolean quoted = m.start() > 0 && dql.charAt(m.start() - 1) == '\'' && m.end() < dql.length() && dql.charAt(m.end()) == '\'';
            String text = value.toString();
            String replacement;
            if (quoted)
            {
                String[] parts = text.split(VALUE_SEPARATOR, -1);
                StringBuffer joined = new StringBuffer();
                for (int i = 0; i < parts.length; i++)
                {
                    if (i > 0)
                        joined.append(VALUE_SEPARATOR);
                    joined.append(parts[i].replace("'", "''"));
                }
                replacement = joined.toString();
            }
            else if (PLAIN_VALUE.matcher(text.trim()).matches())
            {
                replacement = text.trim();
            }
            else
            {
                throw new IllegalArgumentException("Value of parameter $" + name + "$ must be quoted in the query");
            }
            m.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(result);
        return result.toString();
    }
}

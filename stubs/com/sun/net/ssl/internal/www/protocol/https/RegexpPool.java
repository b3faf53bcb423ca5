// Stand-in for the old SSL extension's pattern pool: host patterns with '*' wildcards (as in
// http.nonProxyHosts), each with a value returned when a string matches it.
package com.sun.net.ssl.internal.www.protocol.https;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class RegexpPool
{
    private final Map<String, Object> m_values = new LinkedHashMap<String, Object>();
    private final Map<String, Pattern> m_patterns = new LinkedHashMap<String, Pattern>();

    /**
     * Adds a pattern; '*' matches any run of characters.
     *
     * @throws b6 if the pattern is already in the pool
     */
    public void add(String pattern, Object value) throws b6
    {
        if (m_values.containsKey(pattern))
            throw new b6("Pattern already in the pool: " + pattern);
        StringBuffer regex = new StringBuffer();
        String[] parts = pattern.split("\\*", -1);
        for (int i = 0; i < parts.length; i++)
        {
            if (i > 0)
                regex.append(".*");
            regex.append(Pattern.quote(parts[i]));
        }
        m_values.put(pattern, value);
        m_patterns.put(pattern, Pattern.compile(regex.toString()));
    }

    /** @return the value of the first pattern that matches the whole string, or null */
    public Object match(String text)
    {
        for (Iterator<Map.Entry<String, Pattern>> it = m_patterns.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry<String, Pattern> e = it.next();
            if (e.getValue().matcher(text).matches())
                return m_values.get(e.getKey());
        }
        return null;
    }
}

// Stand-in for the forms layout library: reads and edits a CSS style declaration text ("a: b; c: d").
package com.seldevia.xforms.web.layout.cssstyle;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CssStyle
{
    private CssStyle()
    {
    }

    public static Map<String, String> parse(String style)
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (style == null)
            return map;
        for (String declaration : style.split(";"))
        {
            int colon = declaration.indexOf(':');
            if (colon <= 0)
                continue;
            map.put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
        }
        return map;
    }

    public static String format(Map<String, String> map)
    {
        StringBuffer style = new StringBuffer();
        for (Map.Entry<String, String> e : map.entrySet())
            style.append(e.getKey()).append(':').append(e.getValue()).append(';');
        return style.toString();
    }

    /** The declarations of the style without the named properties. */
    public static String filter(String style, List<String> excluded)
    {
        Map<String, String> map = parse(style);
        if (excluded != null)
        {
            for (String property : excluded)
                map.remove(property);
        }
        return format(map);
    }
}

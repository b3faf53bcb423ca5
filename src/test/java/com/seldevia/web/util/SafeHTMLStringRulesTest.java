package com.seldevia.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The escaping the tags use when they write values into pages: element text, attribute values,
 * script string literals, and the browser escape() form.
 */
public class SafeHTMLStringRulesTest
{
    @Test
    public void htmlEscapingCoversMarkupAndBothQuotes()
    {
        String text = "<a href=\"x\" onclick='y'>&amp;</a>";
        String escaped = "&lt;a href=&quot;x&quot; onclick=&#39;y&#39;&gt;&amp;amp;&lt;/a&gt;";
        assertEquals(escaped, SafeHTMLString.escapeText(text));
        assertEquals(escaped, SafeHTMLString.escapeAttribute(text));
        String plain = "nothing to escape";
        assertSame(plain, SafeHTMLString.escapeText(plain));
        assertNull(SafeHTMLString.escapeText(null));
        assertEquals(text, SafeHTMLString.unescape(escaped));
    }

    @Test
    public void unescapeReadsNamedAndNumericReferencesAndKeepsUnknownOnes()
    {
        assertEquals("a\u00a0b é é 😀 &bogus; & &#xZZ; &lt", SafeHTMLString.unescape(
            "a&nbsp;b &#233; &#xE9; &#x1F600; &bogus; & &#xZZ; &lt"));
    }

    @Test
    public void scriptLiteralsCannotEndTheStringOrTheScript()
    {
        assertEquals("It\\u0027s \\u0022q\\u0022 \\u003c/script\\u003e a\\\\b\\n\\r\\t\\u2028 \\u0026",
            SafeHTMLString.escapeScriptLiteral("It's \"q\" </script> a\\b\n\r\t\u2028 &"));
        assertNull(SafeHTMLString.escapeScriptLiteral(null));
        // the quote escaping of the tags that build script by hand
        assertEquals("O\\'Brien \\\\ x", StringUtil.escape("O'Brien \\ x", '\''));
    }

    @Test
    public void unicodeEscapeRoundTrip()
    {
        String text = "a b/c@d*e_f+g-h.i?&=é€100%";
        String escaped = StringUtil.unicodeEscape(text);
        assertEquals("a b/c@d*e_f+g-h.i?&=%u00E9%u20AC100%", escaped);
        assertEquals(text, StringUtil.unicodeUnescape(escaped));
        // malformed sequences stay as they are
        assertEquals("100% %zz %u12", StringUtil.unicodeUnescape("100% %zz %u12"));
    }
}

package com.seldevia.web.env;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/**
 * A portal's page output: the page processor writes the page's tags out again with their attributes whole.
 */
public class PageOutputRulesTest
{
    @Test
    public void aQuotedValueMayHoldAGreaterThanSign()
    {
        StringWriter out = new StringWriter();
        new HTMLPageProcessor(null, null).process(new StringReader("<a onclick=\"return n > 0\">x</a>"), out);
        assertEquals("<a onclick=\"return n > 0\">x</a>", out.toString());
    }
}

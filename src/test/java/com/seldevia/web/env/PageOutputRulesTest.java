package com.seldevia.web.env;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * A portal's page output: the buffered stream keeps what the page writes, also byte by byte, as text of the
 * response's encoding, and the page processor writes the page's tags out again with their attributes whole.
 */
public class PageOutputRulesTest
{
    @Test
    public void bytesWrittenOneByOneAreDecoded()
    {
        BufferedServletOutputStream out = new BufferedServletOutputStream(null, "UTF-8");
        for (byte b : "Grüße".getBytes(StandardCharsets.UTF_8))
            out.write(b);
        assertEquals("Grüße", out.toString());
    }

    @Test
    public void aQuotedValueMayHoldAGreaterThanSign()
    {
        StringWriter out = new StringWriter();
        new HTMLPageProcessor(null, null).process(new StringReader("<a onclick=\"return n > 0\">x</a>"), out);
        assertEquals("<a onclick=\"return n > 0\">x</a>", out.toString());
    }
}

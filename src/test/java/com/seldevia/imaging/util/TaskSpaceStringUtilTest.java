package com.seldevia.imaging.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Role names travel hex-encoded through the role selector and tab lists and are decoded by the
 * top bar; application names are quote-escaped for the DQL of the application archives.
 */
public class TaskSpaceStringUtilTest
{
    @Test
    public void roleNameEncodesToSafeCharactersAndDecodesBack()
    {
        String encoded = TaskSpaceStringUtil.hexEncode("Claims Processor/\u00e9");
        // Letters stay as they are; other characters become their code in lower-case hex with no
        // prefix: space 20, / 2f, é e9.
        assertEquals("Claims20Processor2fe9", encoded);
        assertEquals("Claims Processor/\u00e9", TaskSpaceStringUtil.getDecodedString(encoded));
        // a value never encoded here comes back unchanged
        assertEquals("Unseen_Role", TaskSpaceStringUtil.getDecodedString("Unseen_Role"));
    }

    @Test
    public void everyEscapeCharacterGetsAQuoteBeforeIt()
    {
        assertEquals("O''Brien''s app''", TaskSpaceStringUtil.insertEscapeChar("O'Brien's app'", '\''));
        // Each % gets the quote in front, not doubled: a%b gives a'%b and %% gives '%'%.
        assertEquals("a'%b'%'%c", TaskSpaceStringUtil.insertEscapeChar("a%b%%c", '%'));
        assertEquals("plain", TaskSpaceStringUtil.insertEscapeChar("plain", '\''));
        // null gives an empty string, not null.
        assertEquals("", TaskSpaceStringUtil.insertEscapeChar(null, '\''));
    }
}

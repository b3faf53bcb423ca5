/*
 * Checks that ArgumentList turns names with one or more values into an ampersand-joined text and
 * back without loss, even when values are nested lists. It also checks that decoding skips empty
 * pairs and accepts null, and how replace and the Map view treat names that hold several values.
 */
package com.seldevia.web.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;

/**
 * The argument lists handed to components, actions and event handlers, and their encoded form
 * (nested argument lists travel as encoded values of other lists).
 */
public class ArgumentListRulesTest
{
    @Test
    public void encodeDecodeKeepsOrderValuesAndSpecialCharacters()
    {
        ArgumentList inner = new ArgumentList();
        inner.add("objectId", "0900000180000101");
        inner.add("path", "/Cabinet/a b&c=d+e%f");

        ArgumentList args = new ArgumentList();
        args.add("component", "import");
        args.add("id", new String[] { "1", "2" });
        args.add("label", "Ærø – 日本");
        args.add("componentArgs", ArgumentList.encode(inner));
        args.add("empty", "");

        String encoded = ArgumentList.encode(args);
        // The prefix is 27 characters long, and each value of id becomes its own pair in the order
        // it was added.
        assertEquals("component=import&id=1&id=2&", encoded.substring(0, 27));

        ArgumentList decoded = ArgumentList.decode(encoded);
        // Re-encoding the decoded list gives back the same text, so decoding keeps every name,
        // value and their order.
        assertEquals(encoded, ArgumentList.encode(decoded));
        assertArrayEquals(new String[] { "1", "2" }, decoded.getValues("id"));
        assertEquals("Ærø – 日本", decoded.get("label"));
        assertEquals("", decoded.get("empty"));
        // The path is encoded twice, so its &, =, + and % must survive both levels.
        ArgumentList innerDecoded = ArgumentList.decode(decoded.get("componentArgs"));
        assertEquals("/Cabinet/a b&c=d+e%f", innerDecoded.get("path"));
        assertEquals("0900000180000101", innerDecoded.get("objectId"));
    }

    @Test
    public void decodeToleratesBareNamesAndEmptyPairs()
    {
        // The empty pairs between ampersands are dropped, the bare name a gets an empty value and
        // %3D decodes to =, which leaves exactly 2 arguments.
        ArgumentList args = ArgumentList.decode("&a&&b=%3D&");
        assertEquals("", args.get("a"));
        assertEquals("=", args.get("b"));
        assertEquals(2, args.size());
        assertEquals(0, ArgumentList.decode(null).size());
    }

    @Test
    public void multipleValuesReplaceAndMapView()
    {
        ArgumentList args = new ArgumentList();
        // add returns the list itself, so calls can be chained.
        args.add("type", "dm_document").add("type", "dm_folder").add("mode", "view");
        assertEquals("dm_document", args.get("type"));

        // replace drops every value and returns the old first one; null removes the argument
        assertEquals("dm_document", args.replace("type", "dm_sysobject"));
        assertArrayEquals(new String[] { "dm_sysobject" }, args.getValues("type"));
        assertEquals("view", args.replace("mode", null));
        assertFalse(args.containsKey("mode"));
        assertNull(args.getValues("mode"));
        assertNull(args.get("mode"));

        // seen as a map each name holds its first value; put replaces all values
        args.add("type", "second");
        Map<String, String> map = args;
        // mode was removed, so type is the first entry, and it shows only the first of its two
        // values.
        assertEquals("dm_sysobject", map.entrySet().iterator().next().getValue());
        map.put("type", "only");
        assertArrayEquals(new String[] { "only" }, args.getValues("type"));
    }
}

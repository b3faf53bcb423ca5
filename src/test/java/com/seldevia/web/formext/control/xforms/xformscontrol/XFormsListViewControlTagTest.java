package com.seldevia.web.formext.control.xforms.xformscontrol;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The list view's basic parameter filling, used when the DQL tool refuses a query: a form value
 * outside quotes goes in as a number or as a quoted literal, inside a quoted literal as it is.
 */
public class XFormsListViewControlTagTest
{
    private static String replace(String dql, Map<String, String> values) throws Exception
    {
        Method m = XFormsListViewControlTag.class.getDeclaredMethod("simpleDQLReplace", String.class, Map.class, String.class);
        m.setAccessible(true);
        return (String)m.invoke(new XFormsListViewControlTag(), dql, values, "$");
    }

    @Test
    public void aNameOutsideQuotesGoesInAsALiteralAndANumberAsItIs() throws Exception
    {
        Map<String, String> values = new HashMap<String, String>();
        values.put("owner", "Jane Doe");
        values.put("name", "Rep");
        values.put("size", "10");
        assertEquals("select r_object_id from dm_document where owner_name = 'Jane Doe' and object_name like 'Rep%' and r_full_content_size > 10",
            replace("select r_object_id from dm_document where owner_name = $owner$ and object_name like '$name$%' and r_full_content_size > $size$", values));
    }
}

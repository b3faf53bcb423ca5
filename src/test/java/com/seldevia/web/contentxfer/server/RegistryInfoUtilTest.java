package com.seldevia.web.contentxfer.server;

import static org.junit.Assert.assertEquals;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.web.contentxfer_5_2_5.applet.CheckinApplet;

import java.lang.reflect.Method;

import org.junit.Test;

public class RegistryInfoUtilTest
{
    private static final String PATH = "C:\\docs\\minutes;v2 100%.txt";

    /** Encodes the registry entry of the document with the given id and PATH, as tuser1. */
    public static final class Encode extends WebAppTestServer.InSession
    {
        public Encode()
        {
            super("tuser1", "password");
        }

        protected Object run(IDfSession session, String id) throws Exception
        {
            return RegistryInfoUtil.encode(session, (IDfSysObject)session.getObject(new DfId(id)), PATH);
        }
    }

    /** A semicolon in the name or the path keeps every field in its place, and the applet decodes each back. */
    @Test
    public void aSemicolonInTheNameOrPathDecodesToTheSameFields() throws Exception
    {
        String name = "minutes;v2 100%-" + System.nanoTime();
        String id = WebAppTestServer.newDocument(name, "crtext", "minutes\n");
        String[] fields = ((String)WebAppTestServer.inApplication(Encode.class, id)).split(";");
        assertEquals(10, fields.length);
        Method unescape = CheckinApplet.class.getDeclaredMethod("unescape", String.class);
        unescape.setAccessible(true);
        assertEquals(PATH, unescape.invoke(null, fields[3]));
        assertEquals(name, unescape.invoke(null, fields[6]));
        assertEquals("dm_document", fields[7]);
    }
}

package com.seldevia.webcomponent.navigation.vdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** A virtual document list of a document checked out by the user shows the lock icon the theme holds. */
public class VdmListLockIconOverHttpTest
{
    @Test
    public void lockIconOfACheckedOutDocumentExists() throws Exception
    {
        String id = WebAppTestServer.newDocument("locked-" + System.nanoTime(), "crtext", "locked\n");
        WebAppTestServer.inApplication(Checkout.class, id);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> list = browser.follow(browser.get("/component/vdmlist?objectId=" + id));
        Matcher icon = Pattern.compile("class=defaultDocbaseLockIconStyle src='([^']*)'").matcher(list.body());
        assertTrue(list.body(), icon.find());
        assertEquals(icon.group(1), 200, browser.get(icon.group(1).startsWith("/") ? icon.group(1) : "/null").statusCode());
    }

    /** Checks the document out as tuser1. */
    public static final class Checkout extends WebAppTestServer.InSession
    {
        public Checkout()
        {
            super("tuser1", "password");
        }

        protected Object run(IDfSession s, String id) throws Exception
        {
            ((IDfSysObject)s.getObject(new DfId(id))).checkout();
            return null;
        }
    }
}

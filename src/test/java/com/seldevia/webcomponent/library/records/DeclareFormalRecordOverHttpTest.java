package com.seldevia.webcomponent.library.records;

import static org.junit.Assert.assertTrue;


import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.WebAppTestServer;

import org.junit.Test;

/**
 * Declare formal record over HTTP: the action opens the declare component through its container (file plan
 * and record type to choose); a checked-out document is refused with its name.
 */
public class DeclareFormalRecordOverHttpTest
{
    @Test
    public void declareOpensThroughItsContainerAndRefusesALockedDocument() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String doc = WebAppTestServer.newDocument("Zebra minutes", "crtext", "minutes");
        String declare = browser.follow(browser.get("/action/declareformalrecord?objectId=" + doc)).body();
        assertTrue(declare, declare.contains("<form name='DeclareFormalRecordContainer_")
            && declare.contains("name='declareformalrecord_contents_recordTypeList_0'") && declare.contains(">Select file plan<"));

        String locked = WebAppTestServer.newDocument("Zebra locked " + System.nanoTime(), "crtext", "locked");
        WebAppTestServer.inApplication(CheckOut.class, locked);
        String refused = browser.follow(browser.get("/action/declareformalrecord?objectId=" + locked)).body();
        assertTrue(refused, refused.contains("These documents cannot be declared as formal records:")
            && refused.contains("Checked out: Zebra locked"));
        assertTrue(refused, !refused.contains("name='declareformalrecord_contents_recordTypeList_0'"));
    }

    /** Runs in the application: tuser1 checks the document out. */
    public static final class CheckOut extends WebAppTestServer.InSession
    {
        public CheckOut()
        {
            super("tuser1", "password");
        }

        protected Object run(IDfSession session, String id) throws Exception
        {
            ((IDfSysObject)session.getObject(new DfId(id))).checkout();
            return id;
        }
    }
}

/*
 * Checks that LaunchComponentWithPermitCheck.execute returns false and records an error in the
 * completion map in two cases: the caller lacks the configured permit on the object, or the object
 * no longer exists. completionError reads back the message.
 */
package com.seldevia.web.formext.action;

import static com.seldevia.web.formext.action.ActionTestSupport.*;
import static org.junit.Assert.*;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class LaunchComponentWithPermitCheckTest
{
    @After
    public void tearDown()
    {
        logout();
    }

    @Test
    public void aUserBelowTheConfiguredPermitIsRefused() throws Exception
    {
        // The document is made in tuser1's session, and that login then ends so tuser2 can log in
        // as the caller.
        String id = newDocument(login("tuser1", "password").getDfSession(), "permit").getObjectId().getId();
        logout();
        Component reader = login("tuser2", "password");
        Map completion = new HashMap();

        assertFalse(new LaunchComponentWithPermitCheck().execute("properties", config("permit", "write_permit", "component", "properties"),
            args("objectId", id), new Context(), reader, completion));
        assertTrue(completionError(completion).contains("cannot be run on"));
    }

    @Test
    public void anObjectThatNoLongerExistsIsRefused() throws Exception
    {
        Component caller = login("tuser1", "password");
        IDfSysObject doc = newDocument(caller.getDfSession(), "gone");
        String id = doc.getObjectId().getId();
        // Destroyed before execute runs, so the id no longer names an object.
        doc.destroy();
        Map completion = new HashMap();

        assertFalse(new LaunchComponentWithPermitCheck().execute("properties", config("permit", "read_permit", "component", "properties"),
            args("objectId", id), new Context(), caller, completion));
        assertTrue(completionError(completion).contains("no longer exists"));
    }
}

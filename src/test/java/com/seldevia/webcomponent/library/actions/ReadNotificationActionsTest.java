/*
 * Tests the actions that register and unregister the caller for an object's read event,
 * dm_getfile. One test runs execute and counts the caller's registry rows with a query after each
 * step. The other checks queryExecute, which gets no object id and decides from the events
 * argument, a comma-separated list of the events already registered, whether each action is
 * offered.
 */
package com.seldevia.webcomponent.library.actions;

import static com.seldevia.web.formext.action.ActionTestSupport.*;
import static org.junit.Assert.*;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.webcomponent.ScreenTestSupport;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

/**
 * Registering for and unregistering from the read event of an object.
 */
public class ReadNotificationActionsTest
{
    @After
    public void tearDown()
    {
        logout();
    }

    /**
     * Counts rows for the read event on this object that belong to the session's own user (USER in
     * the query). A result of 0 means unregistered and 1 means registered once.
     */
    private static int registrations(IDfSession session, String id) throws Exception
    {
        return ScreenTestSupport.rows(session,
            "select event from dmi_registry where registered_id = '" + id + "' and event = 'dm_getfile' and user_name = USER",
            "event").size();
    }

    @Test
    public void registerThenUnregisterTheReadEvent() throws Exception
    {
        Component caller = login("tuser1", "password");
        IDfSession session = caller.getDfSession();
        String id = newDocument(session, "readevent").getObjectId().getId();

        // The events argument is empty, telling the action nothing is registered yet; afterwards
        // exactly one row is expected.
        assertTrue(new RegisterReadEventAction().execute("registerreadevent", config(), args("objectId", id, "events", ""),
            new Context(), caller, new HashMap()));
        assertEquals(1, registrations(session, id));
        // Unregister is told dm_getfile is registered, and the row count must drop back to 0.
        assertTrue(new UnRegisterReadEventAction().execute("unregisterreadevent", config(), args("objectId", id, "events", "dm_getfile"),
            new Context(), caller, new HashMap()));
        assertEquals(0, registrations(session, id));
    }

    @Test
    public void theReadEventIsOfferedByWhetherItIsRegistered() throws Exception
    {
        Component caller = login("tuser1", "password");
        RegisterReadEventAction register = new RegisterReadEventAction();
        UnRegisterReadEventAction unregister = new UnRegisterReadEventAction();

        assertTrue(register.queryExecute("registerreadevent", config(), args("events", "dm_checkin"), new Context(), caller));
        assertFalse(unregister.queryExecute("unregisterreadevent", config(), args("events", "dm_checkin"), new Context(), caller));
        // Once dm_getfile is in the list, register is no longer offered and unregister is;
        // dm_checkin alone does not count.
        assertFalse(register.queryExecute("registerreadevent", config(), args("events", "dm_checkin,dm_getfile"), new Context(), caller));
        assertTrue(unregister.queryExecute("unregisterreadevent", config(), args("events", "dm_checkin,dm_getfile"), new Context(), caller));
    }
}

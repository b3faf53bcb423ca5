/*
 * Checks CancelCheckoutAction.queryExecute on documents created by tuser2. For the one tuser2 has
 * checked out, the lock owner and dmadmin are allowed and tuser1 is refused. No one, not even
 * tuser2, is allowed on the unlocked one. Each check logs out and in again as the user under test,
 * and tearDown logs out at the end.
 */
package com.seldevia.webcomponent.library.actions;

import static com.seldevia.web.formext.action.ActionTestSupport.*;
import static org.junit.Assert.*;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.web.formext.config.Context;

import org.junit.After;
import org.junit.Test;

public class CancelCheckoutActionTest
{
    @After
    public void tearDown()
    {
        logout();
    }

    private static boolean allowed(String user, String password, String id) throws Exception
    {
        // Logging out first makes the next login switch the caller to the given user.
        logout();
        return new CancelCheckoutAction().queryExecute("cancelcheckout", config(), args("objectId", id), new Context(),
            login(user, password));
    }

    @Test
    public void queryExecuteAllowsTheLockOwnerAndSuperusers() throws Exception
    {
        IDfSysObject locked = newDocument(login("tuser2", "password").getDfSession(), "locked");
        locked.checkout();
        String lockedId = locked.getObjectId().getId();
        // The second login is again tuser2, so both documents belong to that user and only the
        // first is locked.
        String unlockedId = newDocument(login("tuser2", "password").getDfSession(), "unlocked").getObjectId().getId();

        assertTrue(allowed("tuser2", "password", lockedId));
        assertFalse(allowed("tuser1", "password", lockedId));
        assertTrue(allowed("dmadmin", "dmadmin", lockedId));
        assertFalse(allowed("tuser2", "password", unlockedId));
    }
}

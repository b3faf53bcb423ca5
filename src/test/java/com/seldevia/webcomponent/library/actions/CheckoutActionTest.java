/*
 * Tests CheckoutAction in three ways: execute locks a new document for the caller, and
 * queryExecute offers checkout only for unlocked documents, not for one locked by another user or
 * for a folder. For a lock-only checkout of a compound document, the action is offered only when
 * the lockOwner argument names the caller. Each test logs in itself, and tearDown logs out.
 */
package com.seldevia.webcomponent.library.actions;

import static com.seldevia.web.formext.action.ActionTestSupport.*;
import static org.junit.Assert.*;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

public class CheckoutActionTest
{
    @After
    public void tearDown()
    {
        logout();
    }

    @Test
    public void executeChecksTheObjectOut() throws Exception
    {
        Component caller = login("tuser1", "password");
        IDfSession session = caller.getDfSession();
        String id = newDocument(session, "checkout").getObjectId().getId();

        // execute returns true with an empty completion map, and the caller tuser1 becomes the
        // lock owner.
        assertTrue(new CheckoutAction().execute("checkout", config(), args("objectId", id), new Context(), caller, new HashMap()));
        assertEquals("tuser1", fetch(session, id).getLockOwner());
    }

    @Test
    public void queryExecuteAllowsUnlockedDocumentsOnly() throws Exception
    {
        IDfSysObject locked = newDocument(login("tuser2", "password").getDfSession(), "locked");
        locked.checkout();
        // Logging out before switching to tuser1 leaves this document locked by a different user.
        logout();
        Component caller = login("tuser1", "password");
        IDfSession session = caller.getDfSession();
        String free = newDocument(session, "free").getObjectId().getId();
        String folder = session.getFolderByPath("/tuser1").getObjectId().getId();
        CheckoutAction action = new CheckoutAction();

        assertTrue(action.queryExecute("checkout", config(), args("objectId", free), new Context(), caller));
        assertFalse(action.queryExecute("checkout", config(), args("objectId", locked.getObjectId().getId()), new Context(), caller));
        // A folder is refused even though it is not locked.
        assertFalse(action.queryExecute("checkout", config(), args("objectId", folder), new Context(), caller));
    }

    @Test
    public void lockOnlyCheckoutOfACompoundDocumentIsLeftToItsLockOwner() throws Exception
    {
        Component caller = login("tuser1", "password");
        String id = newDocument(caller.getDfSession(), "compound").getObjectId().getId();
        CheckoutAction action = new CheckoutAction();

        // The lockOwner, isLockOnly and compoundArchitecture arguments decide here, since the
        // document itself was never checked out; with lockOwner tuser1, the same user as the
        // caller, the action is offered.
        assertTrue(action.queryExecute("checkout", config(), args("objectId", id, "lockOwner", "tuser1", "isLockOnly", "true",
            "compoundArchitecture", "ole"), new Context(), caller));
        // The same lock-only request with another lockOwner, tuser2, is refused.
        assertFalse(action.queryExecute("checkout", config(), args("objectId", id, "lockOwner", "tuser2", "isLockOnly", "true",
            "compoundArchitecture", "ole"), new Context(), caller));
    }
}

/*
 * Checks that the new-object precondition follows the caller's write permit on the folder given as
 * objectId, and that the new-cabinet precondition follows the logged-in user's privileges alone,
 * using fixture users whose rights differ.
 */
package com.seldevia.webcomponent.library.actions;

import static com.seldevia.web.formext.action.ActionTestSupport.*;
import static org.junit.Assert.*;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

import org.junit.After;
import org.junit.Test;

/**
 * Preconditions that read the user's permit or privileges from the repository.
 */
public class PermitPreconditionsTest
{
    @After
    public void tearDown()
    {
        logout();
    }

    @Test
    public void newObjectNeedsWritePermitOnTheFolder() throws Exception
    {
        Component caller = login("tuser1", "password");
        IDfSession session = caller.getDfSession();
        // The folder at /tuser1 must be writable by tuser1 and the one at /tuser2 must not be.
        String own = session.getFolderByPath("/tuser1").getObjectId().getId();
        String others = session.getFolderByPath("/tuser2").getObjectId().getId();
        NewObjectPrecondition precondition = new NewObjectPrecondition();

        assertTrue(precondition.queryExecute("newdocument", config(), args("objectId", own), new Context(), caller));
        assertFalse(precondition.queryExecute("newdocument", config(), args("objectId", others), new Context(), caller));
    }

    @Test
    public void newCabinetNeedsTheCreateCabinetOrAnAdministratorPrivilege() throws Exception
    {
        NewCabinetPrecondition precondition = new NewCabinetPrecondition();

        // No object id is passed, so only the caller decides: tuser1 must lack the privilege and
        // tuser3 hold it. The logout between the two logins keeps the second check on its own
        // session.
        assertFalse(precondition.queryExecute("newcabinet", config(), args(), new Context(), login("tuser1", "password")));
        logout();
        assertTrue(precondition.queryExecute("newcabinet", config(), args(), new Context(), login("tuser3", "password")));
    }
}

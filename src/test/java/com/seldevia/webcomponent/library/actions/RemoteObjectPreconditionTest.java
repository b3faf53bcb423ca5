/*
 * Checks that the remote-object precondition is true for an id from another repository (from
 * archiveObjectId) and for a local object flagged with isReference, and false for a plain local
 * document.
 */
package com.seldevia.webcomponent.library.actions;

import static com.seldevia.web.formext.action.ActionTestSupport.*;
import static org.junit.Assert.*;

import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

import org.junit.After;
import org.junit.Test;

public class RemoteObjectPreconditionTest
{
    @After
    public void tearDown()
    {
        logout();
    }

    @Test
    public void objectsOfAnotherRepositoryAndReferencesAreRemote() throws Exception
    {
        Component caller = login("tuser1", "password");
        String local = newDocument(caller.getDfSession(), "local").getObjectId().getId();
        String remote = archiveObjectId();
        RemoteObjectPrecondition precondition = new RemoteObjectPrecondition();

        assertFalse(precondition.queryExecute("remote", config(), args("objectId", local), new Context(), caller));
        assertTrue(precondition.queryExecute("remote", config(), args("objectId", remote), new Context(), caller));
        // The same local id turns remote once isReference is "true", so the flag alone decides it.
        assertTrue(precondition.queryExecute("remote", config(), args("objectId", local, "isReference", "true"), new Context(), caller));
    }
}

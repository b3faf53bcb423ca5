/*
 * Tests the convert-to-virtual and freeze actions as tuser1 on new documents. Results of execute
 * are checked by fetching the object again through the session. queryExecute of the convert action
 * picks its rule by action name, makevirtual or makesimple, and here follows the isVirtualDoc and
 * linkCount arguments rather than the stored document.
 */
package com.seldevia.webcomponent.library.actions;

import static com.seldevia.web.formext.action.ActionTestSupport.*;
import static org.junit.Assert.*;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

public class VirtualDocumentActionsTest
{
    @After
    public void tearDown()
    {
        logout();
    }

    @Test
    public void makeVirtualConvertsTheDocument() throws Exception
    {
        Component caller = login("tuser1", "password");
        IDfSession session = caller.getDfSession();
        String id = newDocument(session, "makevirtual").getObjectId().getId();

        // The action gets NLS_BUNDLE in its config; fetch then reads the object back to see
        // whether it became virtual.
        assertTrue(new ConvertVirtualDocumentAction().execute("makevirtual", config("nlsbundle", NLS_BUNDLE), args("objectId", id),
            new Context(), caller, new HashMap()));
        assertTrue(fetch(session, id).isVirtualDocument());
    }

    @Test
    public void makeVirtualIsOfferedForSimpleDocumentsAndMakeSimpleForVirtualOnes() throws Exception
    {
        Component caller = login("tuser1", "password");
        String id = newDocument(caller.getDfSession(), "convert").getObjectId().getId();
        ConvertVirtualDocumentAction action = new ConvertVirtualDocumentAction();

        // The stored document is simple in all five calls, yet "0" offers only makevirtual and "1"
        // only makesimple, so the flag comes from the arguments.
        assertTrue(action.queryExecute("makevirtual", config(), args("objectId", id, "isVirtualDoc", "0"), new Context(), caller));
        assertFalse(action.queryExecute("makesimple", config(), args("objectId", id, "isVirtualDoc", "0"), new Context(), caller));
        assertFalse(action.queryExecute("makevirtual", config(), args("objectId", id, "isVirtualDoc", "1"), new Context(), caller));
        assertTrue(action.queryExecute("makesimple", config(), args("objectId", id, "isVirtualDoc", "1"), new Context(), caller));
        // With linkCount 2, makesimple is refused even when isVirtualDoc is "1".
        assertFalse(action.queryExecute("makesimple", config(), args("objectId", id, "isVirtualDoc", "1", "linkCount", "2"), new Context(), caller));
    }

    /** Freeze (New Assembly with Freeze ticked) freezes and saves the assembly, with no failure. */
    @Test
    public void freezeFreezesTheAssembly() throws Exception
    {
        Component caller = login("tuser1", "password");
        String id = newDocument(caller.getDfSession(), "freeze").getObjectId().getId();

        // A plain new document with no components is frozen, and isFrozen must be true when it is
        // read back.
        assertTrue(new FreezeAssemblyAction().execute("freeze", config(), args("objectId", id), new Context(), caller, new HashMap()));
        assertTrue(fetch(caller.getDfSession(), id).isFrozen());
    }
}

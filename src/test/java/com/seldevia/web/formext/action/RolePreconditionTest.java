/*
 * Creates documents with a given owner under a separate login, then checks
 * RolePrecondition.queryExecute for a delete by tuser1 against each object's owner. Owners may be
 * users or groups. The second test shows that an owner name passed in the arguments does not
 * override the one stored in the repository.
 */
package com.seldevia.web.formext.action;

import static com.seldevia.web.formext.action.ActionTestSupport.*;
import static org.junit.Assert.*;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

import org.junit.After;
import org.junit.Test;

/**
 * Without a role of the user in the configuration, RolePrecondition lets the owner of the object
 * (or a member of the owning group) run the action.
 */
public class RolePreconditionTest
{
    @After
    public void tearDown()
    {
        logout();
    }

    /**
     * Each test calls this before the caller's login, since it finishes with logout.
     */
    private static String documentOwnedBy(String owner) throws Exception
    {
        IDfSession session = login("dmadmin", "dmadmin").getDfSession();
        IDfSysObject doc = (IDfSysObject)session.newObject("dm_document");
        doc.setObjectName("owned-" + System.nanoTime());
        doc.link("/Resources");
        // Set after link and before save, so the owner is stored with the new object.
        doc.setOwnerName(owner);
        doc.save();
        logout();
        return doc.getObjectId().getId();
    }

    @Test
    public void theOwnerAndMembersOfTheOwningGroupMayExecute() throws Exception
    {
        String own = documentOwnedBy("tuser1");
        String others = documentOwnedBy("tuser3");
        String group = documentOwnedBy("docu");
        String otherGroup = documentOwnedBy("managers");
        Component caller = login("tuser1", "password");
        RolePrecondition precondition = new RolePrecondition();

        assertTrue(precondition.queryExecute("delete", config(), args("objectId", own), new Context(), caller));
        assertFalse(precondition.queryExecute("delete", config(), args("objectId", others), new Context(), caller));
        // The asserts rely on tuser1 belonging to the group docu but not to managers.
        assertTrue(precondition.queryExecute("delete", config(), args("objectId", group), new Context(), caller));
        assertFalse(precondition.queryExecute("delete", config(), args("objectId", otherGroup), new Context(), caller));
    }

    @Test
    public void aPassedOwnerNameIsCheckedAgainstTheRepository() throws Exception
    {
        String others = documentOwnedBy("tuser3");
        Component caller = login("tuser1", "password");

        // The ownerName argument claims tuser1, but the object's stored owner is tuser3, and the
        // precondition refuses.
        assertFalse(new RolePrecondition().queryExecute("delete", config(), args("objectId", others, "ownerName", "tuser1"),
            new Context(), caller));
    }
}

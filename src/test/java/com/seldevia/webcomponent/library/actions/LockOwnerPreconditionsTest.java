/*
 * Checks two lock-owner preconditions by calling queryExecute directly with a logged-in caller
 * component. The rename precondition gets only an object id, so it must read the lock owner from
 * the repository. The version-label precondition is told the owner through the lockOwner argument.
 * Each test starts with a login, and tearDown logs out afterwards.
 */
package com.seldevia.webcomponent.library.actions;

import static com.seldevia.web.formext.action.ActionTestSupport.*;
import static org.junit.Assert.*;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

import org.junit.After;
import org.junit.Test;

/**
 * Preconditions that let an action run on an object that is unlocked or locked by the user.
 */
public class LockOwnerPreconditionsTest
{
    @After
    public void tearDown()
    {
        // JUnit runs this even when an assertion fails, so the logout still happens.
        logout();
    }

    @Test
    public void renameReadsTheLockOwnerFromTheRepository() throws Exception
    {
        // tuser2 checks out its own document and logs out first, so tuser1 later faces a lock held
        // by another user.
        IDfSysObject others = newDocument(login("tuser2", "password").getDfSession(), "others");
        others.checkout();
        logout();
        Component caller = login("tuser1", "password");
        IDfSysObject own = newDocument(caller.getDfSession(), "own");
        own.checkout();
        RenameDocPrecondition precondition = new RenameDocPrecondition();

        assertTrue(precondition.queryExecute("rename", config(), args("objectId", own.getObjectId().getId()), new Context(), caller));
        assertFalse(precondition.queryExecute("rename", config(), args("objectId", others.getObjectId().getId()), new Context(), caller));
    }

    @Test
    public void versionLabelsMayBeChangedUnlessAnotherUserHoldsTheLock() throws Exception
    {
        Component caller = login("tuser1", "password");
        ModifyVersionLabelPrecondition precondition = new ModifyVersionLabelPrecondition();

        // An empty lock owner counts as unlocked and passes, like the caller's own name.
        assertTrue(precondition.queryExecute("versionlabels", config(), args("lockOwner", ""), new Context(), caller));
        assertTrue(precondition.queryExecute("versionlabels", config(), args("lockOwner", "tuser1"), new Context(), caller));
        assertFalse(precondition.queryExecute("versionlabels", config(), args("lockOwner", "tuser2"), new Context(), caller));
    }
}

/*
 * Checks, as tuser3, that the workload precondition passes for the user name given in objectname
 * and fails both for the group name docu and for a name that matches nothing.
 */
package com.seldevia.webcomponent.library.actions.queuemanagement;

import static com.seldevia.web.formext.action.ActionTestSupport.*;
import static org.junit.Assert.*;

import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

import org.junit.After;
import org.junit.Test;

public class QueueUserWorkloadPreconditionTest
{
    @After
    public void tearDown()
    {
        logout();
    }

    @Test
    public void theWorkloadIsShownForUsersButNotForGroups() throws Exception
    {
        Component caller = login("tuser3", "password");
        QueueUserWorkloadPrecondition precondition = new QueueUserWorkloadPrecondition();

        assertTrue(precondition.queryExecute("workload", config(), args("objectname", "tuser1"), new Context(), caller));
        assertFalse(precondition.queryExecute("workload", config(), args("objectname", "docu"), new Context(), caller));
        assertFalse(precondition.queryExecute("workload", config(), args("objectname", "nobody"), new Context(), caller));
    }
}

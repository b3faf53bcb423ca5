/*
 * Checks ComponentPrecondition.queryExecute for a paste action against the component the caller is
 * in, given as the third login argument. A component listed in the config element passes and an
 * unlisted one fails, and a reverse-precondition child turns both results around.
 */
package com.seldevia.web.formext.action;

import static com.seldevia.web.formext.action.ActionTestSupport.*;
import static org.junit.Assert.*;

import com.seldevia.web.formext.config.ConfigElement;
import com.seldevia.web.formext.config.Context;

import org.junit.After;
import org.junit.Test;

public class ComponentPreconditionTest
{
    @After
    public void tearDown()
    {
        logout();
    }

    @Test
    public void listedComponentsMayExecuteAndReverseTurnsThatAround() throws Exception
    {
        ConfigElement reversed = (ConfigElement)config("component", "doclist", "component", "objectlist");
        reversed.addChildElement(new ConfigElement("reverse-precondition", "true"));
        ComponentPrecondition precondition = new ComponentPrecondition();

        // "ObjectList" passes against the listed "objectlist", so the names are compared without
        // regard to case.
        assertTrue(precondition.queryExecute("paste", config("component", "doclist", "component", "objectlist"), args(), new Context(),
            login("tuser1", "password", "ObjectList")));
        assertFalse(precondition.queryExecute("paste", config("component", "doclist"), args(), new Context(),
            login("tuser1", "password", "objectlist")));
        assertFalse(precondition.queryExecute("paste", reversed, args(), new Context(), login("tuser1", "password", "objectlist")));
        assertTrue(precondition.queryExecute("paste", reversed, args(), new Context(), login("tuser1", "password", "vdmlist")));
    }
}

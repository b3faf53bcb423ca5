/*
 * Checks that an attribute which is removed and then set again in the action's page context is
 * still handed on by deinit, in page scope and in application scope.
 */
package com.seldevia.web.env;

import static org.junit.Assert.assertEquals;

import javax.servlet.jsp.PageContext;

import org.junit.Test;

/**
 * deinit hands the page and application attributes of the action's page context on to the real one.
 */
public class DmPageContextTest
{
    @Test
    public void attributeSetAgainAfterItsRemovalReachesTheTarget()
    {
        // Nulls fill every constructor argument; the test uses only the attribute storage of the
        // two contexts.
        DmPageContext action = new DmPageContext(null, (DmHttpActionRequest)null, (DmHttpActionResponse)null, null);
        DmPageContext target = new DmPageContext(null, (DmHttpActionRequest)null, (DmHttpActionResponse)null, null);
        for (int scope : new int[] {PageContext.PAGE_SCOPE, PageContext.APPLICATION_SCOPE})
        {
            action.setAttribute("x", "first", scope);
            action.removeAttribute("x", scope);
            // The second value comes after a removal of the same name, and it is the value the
            // target must end up with.
            action.setAttribute("x", "second", scope);
        }
        action.deinit(target);
        assertEquals("second", target.getAttribute("x", PageContext.PAGE_SCOPE));
        assertEquals("second", target.getAttribute("x", PageContext.APPLICATION_SCOPE));
    }
}

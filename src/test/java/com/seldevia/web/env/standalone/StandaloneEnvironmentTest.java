package com.seldevia.web.env.standalone;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Preferences of the standalone environment: a setting written with no scope is read back with no scope.
 */
public class StandaloneEnvironmentTest
{
    @Test
    public void settingWithNoScopeIsReadBack()
    {
        StandaloneEnvironment environment = new StandaloneEnvironment();
        environment.writeString("String", "kept", null);
        assertEquals("kept", environment.lookupString("String", null));
    }
}

package com.seldevia.imaging.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.common.HttpSessionState;
import com.seldevia.web.common.SessionState;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

/** Logo files the top bar settings accept: none, or a document right in the application's Logo folder. */
public class TaskSpaceLogoUtilTest
{
    @After
    public void release()
    {
        // Releases the session bound in the test so no later test on this thread sees its
        // attributes.
        HttpSessionState.releaseHttpSession(null);
    }

    @Test
    public void onlyFilesDirectlyInTheApplicationsLogoFolderAreAccepted()
    {
        // A minimal HttpSession: only getAttribute and setAttribute act, backed by this map; every
        // other method returns null.
        final Map<Object, Object> attributes = new HashMap<Object, Object>();
        HttpSessionState.bindHttpSession((HttpSession)Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
            new Class[] {HttpSession.class}, (proxy, m, a) -> {
                if (m.getName().equals("getAttribute"))
                    return attributes.get(a[0]);
                if (m.getName().equals("setAttribute"))
                    attributes.put(a[0], a[1]);
                return null;
            }));
        TaskSpaceLogoUtil util = new TaskSpaceLogoUtil();

        // No logo at all is accepted, as null or as an empty string.
        assertTrue(util.isValidLogoFilePath(null));
        assertTrue(util.isValidLogoFilePath(""));
        // With no current application in the session, even a real Logo path is rejected.
        assertFalse(util.isValidLogoFilePath("/System/Applications/Claims/Logo/logo.gif"));

        SessionState.setAttribute("app", "Claims");
        assertTrue(util.isValidLogoFilePath("/System/Applications/Claims/Logo/logo.gif"));
        // A subfolder, the folder itself and another application's Logo folder are all rejected.
        assertFalse(util.isValidLogoFilePath("/System/Applications/Claims/Logo/old/logo.gif"));
        assertFalse(util.isValidLogoFilePath("/System/Applications/Claims/Logo/"));
        assertFalse(util.isValidLogoFilePath("/System/Applications/Loans/Logo/logo.gif"));
        assertFalse(util.isValidLogoFilePath("/Temp/logo.gif"));
    }
}

package com.seldevia.web.contentxfer.applet.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A checked-out object saved to the client registry and loaded back. */
public class CheckedOutObjectTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Modified attributes cleared before a save are gone from the registry: the next load has only the kept ones. */
    @Test
    public void clearedModifiedAttributesDoNotComeBack() throws Exception
    {
        // the registry file lives in the user's home folder: a temporary one here
        String home = System.getProperty("user.home");
        System.setProperty("user.home", folder.getRoot().getAbsolutePath());
        try
        {
            IRegistry registry = new RegistryXMLFile(null, null);
            CheckedOutObject saved = new CheckedOutObject(registry);
            saved.setObjectId("0900000180000001");
            saved.setModifiedAttr("subject", "old subject");
            saved.setModifiedAttr("keywords", "old");
            saved.updateRegistry();
            saved.clearModifiedAttrs();
            saved.setModifiedAttr("keywords", "new");
            saved.updateRegistry();

            CheckedOutObject loaded = new CheckedOutObject(registry);
            loaded.loadFromRegistry("0900000180000001");
            assertNull(loaded.getModifiedAttr("subject"));
            assertEquals("new", loaded.getModifiedAttr("keywords"));
        }
        finally
        {
            System.setProperty("user.home", home);
        }
    }
}

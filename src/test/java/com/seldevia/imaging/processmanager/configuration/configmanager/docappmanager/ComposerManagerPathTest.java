/*
 * Checks that ComposerManager.getApplicationPath returns the repository path of the folder named
 * after the application. The test first creates a uniquely named folder under
 * /System/Applications, then links a dmc_taskspace_app object of the same name into that folder.
 */
package com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager;

import static org.junit.Assert.assertEquals;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.webcomponent.admin.AdminTestData;

import org.junit.Test;

/** The path of a deployed application: the folders holding it, up to the cabinet. */
public class ComposerManagerPathTest
{
    @Test
    public void theApplicationPathEndsAtTheCabinet() throws Exception
    {
        IDfSession admin = AdminTestData.admin();
        // System.nanoTime gives each run a fresh name, so a folder left by an earlier run cannot
        // clash with this one.
        String name = "app" + System.nanoTime();
        IDfFolder folder = (IDfFolder)admin.newObject("dm_folder");
        folder.setObjectName(name);
        folder.link("/System/Applications");
        folder.save();
        IDfSysObject app = (IDfSysObject)admin.newObject("dmc_taskspace_app");
        app.setObjectName(name);
        app.link("/System/Applications/" + name);
        app.save();

        assertEquals("/System/Applications/" + name, ComposerManager.getInstance().getApplicationPath(admin, name));
    }
}

package com.seldevia.webcomponent.testtool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.http.HttpResponse;

import org.junit.Test;

/** The test recorder launcher's Save and Load of its state file. */
public class TestRecorderLauncherTest
{
    /** A state the launcher saved loads again; a file of other objects is refused before its objects are made. */
    @Test
    public void loadTakesTheSavedStateAndRefusesOtherObjects() throws Exception
    {
        File state = File.createTempFile("recorderstate", ".ser");
        WebAppTestServer.Client user = new WebAppTestServer.Client();
        user.login("dmadmin", "dmadmin");
        HttpResponse<String> page = user.follow(user.get("/component/testrecorderlauncher"));
        page = user.submit(page, "btn_onSave", "onSave", "statepath", state.getPath());
        page = user.submit(page, "btn_onLoad", "onLoad", "statepath", state.getPath());
        assertFalse(page.body(), page.body().contains("Load State Failed"));

        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(state)))
        {
            out.writeObject(new File("notes.txt"));
        }
        page = user.submit(page, "btn_onLoad", "onLoad", "statepath", state.getPath());
        assertTrue(page.body(), page.body().contains("Load State Failed: java.io.InvalidClassException: filter status: REJECTED"));
        state.delete();
    }
}

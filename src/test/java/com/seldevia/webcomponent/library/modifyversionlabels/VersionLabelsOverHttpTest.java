package com.seldevia.webcomponent.library.modifyversionlabels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * Version labels and versions in the running application: a numeric label is refused, an added
 * label is kept, and the versions screen lists the version with it; Remove offers it and takes it off.
 */
public class VersionLabelsOverHttpTest
{
    @Test
    public void anAddedLabelShowsInTheVersionsAndIsRemoved() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String id = WebAppTestServer.newDocument("labelled-" + System.nanoTime(), "crtext", "text\n");

        HttpResponse<String> dialog = browser.follow(browser.get("/action/modifyversionlabels?objectId=" + id));
        // "2.0" is numeric and is refused. The dialog comes back with the message and its form.
        HttpResponse<String> refused = browser.submitFields(dialog, "ok", "onOk", "body_userLabelValue_0", "2.0");
        assertTrue(refused.body(), refused.body().contains("A numeric label is the version number of the server."));
        // This is posted from the refused page, which carries the dialog's form.
        browser.submitFields(refused, "ok", "onOk", "body_userLabelValue_0", "approved");
        // the label is set by a job of the job execution service
        String labels = null;
        // Polls up to 50 times, 200 ms apart (about 10 s), because the label is set
        // asynchronously. The query returns the repeating values joined by commas.
        for (int i = 0; i < 50 && !"1.0,CURRENT,approved".equals(labels); i++, Thread.sleep(200))
            labels = ContentTransferScreens.query("select r_version_label from dm_document where r_object_id = '" + id + "'");
        assertEquals("1.0,CURRENT,approved", labels);

        HttpResponse<String> versions = browser.follow(browser.get("/action/versions?objectId=" + id));
        assertTrue(versions.body(), versions.body().contains("1.0,CURRENT,approved"));

        // Remove offers the label, and removed it is gone from the version
        dialog = browser.follow(browser.get("/action/modifyversionlabels?objectId=" + id));
        assertTrue(dialog.body(), dialog.body().contains(">approved</option>"));
        // The option radio selects removal, and the labels list picks "approved".
        browser.submitFields(dialog, "ok", "onOk", "labeloption", "body_removeLabel_0", "body_labels_0", "approved");
        // `labels` still holds the earlier value, so the loop runs until the label is gone or the
        // tries run out.
        for (int i = 0; i < 50 && !"1.0,CURRENT".equals(labels); i++, Thread.sleep(200))
            labels = ContentTransferScreens.query("select r_version_label from dm_document where r_object_id = '" + id + "'");
        assertEquals("1.0,CURRENT", labels);
    }
}

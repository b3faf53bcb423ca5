/*
 * Drives the rename dialog through an HTTP client logged in as tuser1, on a document made fresh
 * for the run, and then reads the stored name back with a query instead of trusting the page.
 */
package com.seldevia.webcomponent.library.rename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;

import org.junit.Test;

/** Rename in the running application: an empty name is refused, OK saves the new name. */
public class RenameOverHttpTest
{
    @Test
    public void theNewNameIsSaved() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // The nanoTime suffix keeps repeated runs from colliding on the document name.
        String name = "named-" + System.nanoTime();
        String id = WebAppTestServer.newDocument(name, "crtext", "text\n");

        HttpResponse<String> dialog = browser.follow(browser.get("/action/rename?objectId=" + id));
        HttpResponse<String> refused = browser.submitFields(dialog, "ok", "onOk", "body_body_attr_value_object_name_value_0_0", "");
        assertTrue(refused.body(), refused.body().contains("Name is required."));
        // The second submit starts from the refused page, not the first dialog, so it posts the
        // form as the server drew it again after the error.
        browser.submitFields(refused, "ok", "onOk", "body_body_attr_value_object_name_value_0_0", name + "-renamed");

        assertEquals(name + "-renamed", ContentTransferScreens.query("select object_name from dm_document where r_object_id = '" + id + "'"));
    }
}

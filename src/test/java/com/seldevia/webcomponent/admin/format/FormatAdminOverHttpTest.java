/*
 * Drives the format list's admin screens over HTTP, each test with its own client logged in as
 * dmadmin. The first test submits the new-format sheet's OK with an empty name and then, from the
 * refused sheet, with a unique name and extension; it jumps to the new format and looks for its
 * row. The second test follows the first breadcrumb to the administration page.
 */
package com.seldevia.webcomponent.admin.format;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.admin.AdminTestData;

import java.net.http.HttpResponse;

import org.junit.Test;

/** A format made in the format list's property sheet (a name is required), found in the list with its extension. */
public class FormatAdminOverHttpTest
{
    private static final String FIELD = "formatattributes_contents_formatattributes_contents_";

    @Test
    public void formatIsMadeAndListed() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        HttpResponse<String> sheet = admin.clickElement(admin.follow(admin.get("/component/formatlist")), "FormatList_newformat_0");
        // The empty name comes back as the same sheet with a message, and that response is the
        // page the valid OK is submitted from.
        sheet = AdminTestData.ok(admin, sheet, FIELD + "formatnameattr_value_0_0", "");
        assertTrue(sheet.body().contains("Enter the name."));

        // The nanoTime suffix gives each run a new format name.
        String format = "f" + System.nanoTime();
        HttpResponse<String> list = AdminTestData.ok(admin, sheet, FIELD + "formatnameattr_value_0_0", format,
            FIELD + "formatfileextension_value_0_0", "fx");
        // The jump box narrows the list to the new format, so its row is on the returned page.
        list = admin.submit(list, "jumptobutton", "onClickJumpTo", "jumptotextbox", format);

        WebAppTestServer.Client.link(list, format);
        // Checks the extension cell's text anywhere on the narrowed page.
        assertTrue(list.body().contains(">fx<"));
    }

    @Test
    public void breadcrumbsFirstLinkLeadsToAdministration() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        String body = admin.click(admin.follow(admin.get("/component/formatlist")), "Administration", "breadcrumb_hidden", "0").body();
        assertTrue(body, body.contains("/webcomponent/library/administration/administration.jsp"));
    }
}

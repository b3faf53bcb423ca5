/*
 * Makes users through the user list's property sheet over HTTP as dmadmin. newUser starts from a
 * list page, posts the source change to inline password, and submits OK from the sheet that comes
 * back; it returns the page reached, either the list or the refused sheet. The main test gets the
 * empty-name refusal and cancels back to a list, makes two users, logs in as the second in a fresh
 * client, then edits and reopens the first's description. The second test follows the where-used
 * screen's first breadcrumb.
 */
package com.seldevia.webcomponent.admin.user;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.admin.AdminTestData;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * Users made in the user list's property sheet (a new, unsaved user the session answers by id), listed, logging
 * in with their inline password, and an attribute changed and kept.
 */
public class UserAdminOverHttpTest
{
    private static final String SHEET = "AdminPropertyContainer_userattributes_contents_0";
    private static final String FIELD = "userattributes_contents_";

    /** New user from the list: inline password source, then OK with name and password; returns the page reached. */
    public static HttpResponse<String> newUser(WebAppTestServer.Client browser, HttpResponse<String> list, String name, String password)
        throws Exception
    {
        HttpResponse<String> sheet = browser.clickElement(list, "UserList_newuser_0");
        // The source change is its own round trip through onUserSourceChanged, so OK is submitted
        // from the sheet it returns.
        sheet = browser.submitIncluded(sheet, FIELD + "userource_0", SHEET, "onUserSourceChanged",
            FIELD + "userource_0", "inline password");
        // The name field's id carries the FIELD prefix twice and the password fields once; each
        // must match the page's ids exactly, and the same password goes into both password fields.
        return AdminTestData.ok(browser, sheet, FIELD + FIELD + "usernameattribute_value_0_0", name,
            FIELD + "externaluserpassword_0", password, FIELD + "verifypassword_0", password);
    }

    @Test
    public void usersAreMadeListedLogInAndKeepAChangedAttribute() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        HttpResponse<String> list = admin.follow(admin.get("/component/userlist"));

        HttpResponse<String> refused = newUser(admin, list, "", "secret");
        assertTrue(refused.body(), refused.body().contains("Enter the user name."));
        // Cancel returns to a list page, which the next newUser call needs as its start.
        list = admin.submit(refused, "cancel", "onCancel");

        // A unique base name; the second user is the same name with "b" appended.
        String name = "zu" + System.nanoTime();
        list = newUser(admin, list, name, "secret1");
        list = newUser(admin, list, name + "b", "secret2");
        // Switches the list to all users before the second user's link is looked up.
        list = admin.submit(list, "showallusers", "onShowAllUserClick");
        WebAppTestServer.Client.link(list, name + "b");

        // A separate client has its own session, so this login proves the inline password works;
        // it must land on the main page.
        WebAppTestServer.Client user = new WebAppTestServer.Client();
        assertTrue(user.login(name + "b", "secret2").uri().getPath().endsWith("/main/main.jsp"));

        HttpResponse<String> sheet = admin.clickElement(list, WebAppTestServer.Client.link(list, name));
        // The description is changed through the sheet's OK, which returns the list.
        list = AdminTestData.ok(admin, sheet, FIELD + "userdescription_0", "changed by the sheet");
        sheet = admin.clickElement(list, WebAppTestServer.Client.link(list, name));
        // Reopening the sheet shows the saved value in the textarea, so the change was kept.
        assertTrue(sheet.body(), sheet.body().contains(">changed by the sheet</textarea>"));
    }

    @Test
    public void whereUsedBreadcrumbsFirstLinkLeadsToAdministration() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        HttpResponse<String> whereUsed = admin.follow(admin.get("/component/userwhereused?objectname=tuser1"));
        String body = admin.click(whereUsed, "Administration", "breadcrumb_hidden", "0").body();
        assertTrue(body, body.contains("/webcomponent/library/administration/administration.jsp"));
    }
}

package com.seldevia.webcomponent.admin.user;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * From the main screen's tree node of the administration and its nodes to the user list, a user renamed from its row (a new name is required, the
 * name of another user is refused), and the rename request in the user rename log (the refused one is not there).
 */
public class UserRenameOverHttpTest
{
    @Test
    public void renamedUserIsInTheRenameLog() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        String tree = admin.follow(admin.get("/component/browsertree")).body();
        assertTrue(tree, tree.contains("._ROOT.main.administration>"));
        HttpResponse<String> nodes = admin.follow(admin.get("/component/administration"));
        nodes = admin.clickElement(nodes, WebAppTestServer.Client.link(nodes, "User Management"));
        HttpResponse<String> list = admin.clickElement(nodes, WebAppTestServer.Client.link(nodes, "Users"));
        String name = "zren" + System.nanoTime();
        list = admin.clickElement(UserAdminOverHttpTest.newUser(admin, list, name, "secret"), "UserList_showallusers_0");

        Matcher row = Pattern.compile("name='(UserList_rename_\\d+)'").matcher(list.body());
        assertTrue(row.find(list.body().indexOf(">" + name + "<")));
        HttpResponse<String> dialog = admin.clickElement(list, row.group(1));
        String[] options = {"when", "body_renamenow_0", "report", "body_savechanges_0"};
        HttpResponse<String> refused = admin.submitIncluded(dialog, "DialogContainer_ok_0", "DialogContainer_0", "onOk",
            "body_userrenametextbox_0", "", options[0], options[1], options[2], options[3]);
        assertTrue(refused.body().contains("Enter the new name."));
        // the name of another user is refused by the repository, and the refused rename is not logged
        refused = admin.submitIncluded(refused, "DialogContainer_ok_0", "DialogContainer_0", "onOk",
            "body_userrenametextbox_0", "tuser1", options[0], options[1], options[2], options[3]);
        assertTrue(refused.body().contains("name='body_userrenametextbox_0'"));
        admin.submitIncluded(refused, "DialogContainer_ok_0", "DialogContainer_0", "onOk",
            "body_userrenametextbox_0", name + "x", options[0], options[1], options[2], options[3]);

        HttpResponse<String> log = admin.follow(admin.get("/component/usermanagement"));
        log = admin.clickElement(log, WebAppTestServer.Client.link(log, "User rename log"));
        String body = log.body();
        int at = body.indexOf(">" + name + "<");
        assertTrue(body, at > 0 && body.indexOf(">" + name + "x<") > at && body.indexOf(">" + name + "<", at + 1) < 0);
    }

    /** The first breadcrumb link of the user management's logs leads back to the administration. */
    @Test
    public void logsBreadcrumbsFirstLinkLeadsToAdministration() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        for (String log : new String[] {"renameuserlist", "renamejobrequestlist", "userchangehomedblist"})
        {
            String body = admin.click(admin.follow(admin.get("/component/" + log)), "Administration", "breadcrumb_hidden", "0").body();
            assertTrue(log + body, body.contains("/webcomponent/library/administration/administration.jsp"));
        }
    }
}

package com.seldevia.webcomponent.admin.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.admin.user.UserAdminOverHttpTest;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

/**
 * Groups made in the group list's property sheet (a name is required and must be new), two users added through the
 * member locator (the adduserorgroup action, whose selection GroupList.onComplete adds) and one of them removed again
 * (the removeuserorgroup action on the checked member row: the group opened anew lists the other only), and a role
 * made in the role list that only the role list shows. The member locator's name filter narrows its list on Go and
 * finds a user who is in no group, whom it adds. A group renamed from its row of the list is in the group rename log.
 */
public class GroupAdminOverHttpTest
{
    private static final String NAME = "groupattributes_contents_groupattributes_contents_groupnametextbox_value_0_0";
    private static final String LOCATOR = "userorgroupmemberlocator_contents_";

    /** the groups and roles made (dropped after the test: the locators of other tests list groups first) */
    private final List<String> m_made = new ArrayList<String>();

    @After
    public void dropMadeGroups() throws Exception
    {
        for (String group : m_made)
            WebAppTestServer.inApplication(DropGroup.class, group);
    }

    /** Runs in the application: drops the group of the name (as dmadmin). */
    public static final class DropGroup extends WebAppTestServer.InSession
    {
        public DropGroup()
        {
            super("dmadmin", "dmadmin");
        }

        protected Object run(IDfSession session, String name) throws Exception
        {
            if (session.getGroup(name) != null)
                session.getGroup(name).destroy();
            return null;
        }
    }

    /** Runs in the application: the owner of the group of the name. */
    public static final class OwnerOf extends WebAppTestServer.InSession
    {
        public OwnerOf()
        {
            super("dmadmin", "dmadmin");
        }

        protected Object run(IDfSession session, String name) throws Exception
        {
            return session.getGroup(name).getOwnerName();
        }
    }

    private static HttpResponse<String> ok(WebAppTestServer.Client browser, HttpResponse<String> sheet, String field, String name)
        throws Exception
    {
        return browser.submitIncluded(sheet, "GroupPropertyContainer_ok_0", "GroupPropertyContainer_0", "onOk", field, name);
    }

    @Test
    public void groupIsMadeAndGetsTwoUsersAsMembersAndLosesOne() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        HttpResponse<String> sheet = admin.clickElement(admin.follow(admin.get("/component/grouplist")), "GroupList_newgroup_0");

        assertTrue(ok(admin, sheet, NAME, "").body().contains("Enter the name."));
        assertTrue(ok(admin, sheet, NAME, "docu").body().contains("A group or user of this name exists already."));
        String group = "g" + System.nanoTime();
        m_made.add(group);
        HttpResponse<String> list = ok(admin, sheet, NAME, group);

        HttpResponse<String> members = admin.clickElement(list, WebAppTestServer.Client.link(list, group));
        HttpResponse<String> locator = admin.submitIncluded(members, "GroupList_multiselect_0", "GroupList_0", "onaction",
            "__dmfHandlerArgs", "action=adduserorgroup");
        String handler = "LocatorContainer_userorgroupmemberlocator_contents_0";
        locator = admin.clickElement(locator, LOCATOR + LOCATOR + "_name_fiterstring_0_enterbtn_0", LOCATOR + "_name_fiterstring_0",
            "tuser");
        List<String> ids = new ArrayList<String>();
        // a row's name puts its id into the id field and clicks Add (the page's addLocatorItem)
        for (Matcher m = Pattern.compile(">TUSER[12]</a><script[^>]*>function \\w+\\(obj\\)\\{safeCall\\(addLocatorItem,obj,\"([0-9a-f]{16})\"\\)")
            .matcher(locator.body()); m.find();)
            ids.add(m.group(1));
        assertTrue(locator.body(), ids.size() == 2 && locator.body().contains("name='" + LOCATOR + "btn_onClickAdd_0'"));
        for (String id : ids)
            locator = admin.submitIncluded(locator, LOCATOR + "btn_onClickAdd_0", handler, "onClickAdd", LOCATOR + "addobjectids_0", id);
        members = admin.submit(locator, "ok", "onOk");

        String body = members.body();
        assertTrue(body, body.contains(">tuser1<") && body.contains(">tuser2<") && !body.contains(">tuser3<"));

        admin.submitIncluded(members, "GroupList_multiselect_0", "GroupList_0", "onaction",
            "__dmfHandlerArgs", "action=removeuserorgroup&selection=" + (body.indexOf(">tuser1<") < body.indexOf(">tuser2<") ? "01" : "10"));
        HttpResponse<String> again = admin.follow(admin.get("/component/grouplist"));
        body = admin.clickElement(again, WebAppTestServer.Client.link(again, group)).body();
        assertTrue(body, body.contains(">tuser1<") && !body.contains(">tuser2<"));
    }

    /** A system administrator who is no superuser (tuser3) picks the new group's owner among himself and his groups. */
    @Test
    public void ownerIsChosenByNameFromTheDropDownOfAnAdministrator() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("tuser3", "password");
        HttpResponse<String> sheet = admin.clickElement(admin.follow(admin.get("/component/grouplist")), "GroupList_newgroup_0");
        assertTrue(sheet.body(), sheet.body().contains("value='tuser3'>tuser3</option>"));
        String group = "g" + System.nanoTime();
        m_made.add(group);
        admin.submitIncluded(sheet, "GroupPropertyContainer_ok_0", "GroupPropertyContainer_0", "onOk", NAME, group,
            "groupattributes_contents_ownerdropdownlist_0", "managers");
        assertEquals("managers", WebAppTestServer.inApplication(OwnerOf.class, group));
    }

    @Test
    public void memberLocatorFiltersOnGoAndFindsAUserInNoGroup() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        String user = "zm" + System.nanoTime();
        UserAdminOverHttpTest.newUser(admin, admin.follow(admin.get("/component/userlist")), user, "secret");
        String group = "g" + System.nanoTime();
        m_made.add(group);
        HttpResponse<String> list = ok(admin, admin.clickElement(admin.follow(admin.get("/component/grouplist")),
            "GroupList_newgroup_0"), NAME, group);

        HttpResponse<String> members = admin.clickElement(list, WebAppTestServer.Client.link(list, group));
        HttpResponse<String> locator = admin.submitIncluded(members, "GroupList_multiselect_0", "GroupList_0", "onaction",
            "__dmfHandlerArgs", "action=adduserorgroup");
        // the filter box's Go button, as the page writes it, with the new user's name typed in
        locator = admin.clickElement(locator, LOCATOR + LOCATOR + "_name_fiterstring_0_enterbtn_0", LOCATOR + "_name_fiterstring_0",
            user);
        Matcher row = Pattern.compile(">" + user.toUpperCase() + "</a><script[^>]*>function \\w+\\(obj\\)\\{safeCall\\(addLocatorItem,obj,\"([0-9a-f]{16})\"\\)")
            .matcher(locator.body());
        assertTrue(locator.body(), row.find() && !locator.body().contains(">TUSER1</a>"));
        locator = admin.submitIncluded(locator, LOCATOR + "btn_onClickAdd_0", "LocatorContainer_userorgroupmemberlocator_contents_0",
            "onClickAdd", LOCATOR + "addobjectids_0", row.group(1));
        String body = admin.submit(locator, "ok", "onOk").body();
        assertTrue(body, body.contains(">" + user + "<"));
    }

    /** The group list's jump box draws its Go and Clear images (PromptedText), which the theme has (else 0x0 buttons). */
    @Test
    public void jumpBoxImagesAreInTheTheme() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        String list = admin.follow(admin.get("/component/grouplist")).body();
        Matcher image = Pattern.compile("src=[\"']([^\"']*/images/promptedtext/btn_(enter|clear)_on\\.gif)").matcher(list);
        String found = "";
        while (image.find())
            found += image.group(2) + " " + admin.getBytes(image.group(1)).statusCode() + " ";
        assertEquals(list, "enter 200 clear 200 ", found);
    }

    @Test
    public void groupIsRenamedFromItsRowAndTheRenameIsLogged() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        String group = "g" + System.nanoTime();
        m_made.add(group + "x");
        HttpResponse<String> list = ok(admin, admin.clickElement(admin.follow(admin.get("/component/grouplist")),
            "GroupList_newgroup_0"), NAME, group);

        Matcher rename = Pattern.compile("name='(GroupList_rename_\\d+)'").matcher(list.body());
        assertTrue(list.body(), rename.find(list.body().indexOf(">" + group + "<")));
        HttpResponse<String> dialog = admin.clickElement(list, rename.group(1));
        list = admin.submitIncluded(dialog, "DialogContainer_ok_0", "DialogContainer_0", "onOk", "body_grouprenametextbox_0",
            group + "x", "when", "body_renamenow_0", "report", "body_savechanges_0");
        assertTrue(list.body(), list.body().contains(">" + group + "x<"));

        HttpResponse<String> log = admin.follow(admin.get("/component/usermanagement"));
        String body = admin.clickElement(log, WebAppTestServer.Client.link(log, "Group rename log")).body();
        int at = body.indexOf(">" + group + "<");
        assertTrue(body, at > 0 && body.indexOf(">" + group + "x<") > at);
    }

    @Test
    public void roleIsMadeAndListedAsARole() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        HttpResponse<String> sheet = admin.clickElement(admin.follow(admin.get("/component/rolelist")), "RoleList_newgroup_0");
        String role = "r" + System.nanoTime();
        m_made.add(role);
        HttpResponse<String> roles = ok(admin, sheet, NAME.replace("groupattributes", "roleattributes"), role);

        assertTrue(roles.body(), roles.body().contains(">" + role + "</a>"));
        HttpResponse<String> groups = admin.follow(admin.get("/component/grouplist"));
        assertFalse(groups.body().contains(">" + role + "</a>"));
    }

    /** The first breadcrumb link of the group's where-used screen and of the group rename log leads to the administration. */
    @Test
    public void breadcrumbsFirstLinkLeadsToAdministration() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        String id = ContentTransferScreens.query("select r_object_id from dm_group where group_name = 'admingroup'");
        for (String screen : new String[] {"groupwhereused?objectname=admingroup&objectId=" + id, "renamegrouplist"})
        {
            String body = admin.click(admin.follow(admin.get("/component/" + screen)), "Administration", "breadcrumb_hidden", "0").body();
            assertTrue(screen + body, body.contains("/webcomponent/library/administration/administration.jsp"));
        }
    }
}

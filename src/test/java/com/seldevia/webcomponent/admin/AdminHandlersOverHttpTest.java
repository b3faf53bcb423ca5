package com.seldevia.webcomponent.admin;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;
import java.util.regex.Pattern;

import org.junit.Test;

/** The administration sheets' controls raise their handlers, which do their jobs. */
public class AdminHandlersOverHttpTest
{
    /** The input of the page named so (its tag), or "" */
    static String input(HttpResponse<String> page, String name)
    {
        java.util.regex.Matcher m = Pattern.compile("<(input|select)[^>]*name='" + Pattern.quote(name) + "'[^>]*>").matcher(page.body());
        return m.find() ? m.group() : "";
    }

    @Test
    public void userSheetRaisesItsAuthenticationHandler() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        HttpResponse<String> sheet = admin.clickElement(admin.follow(admin.get("/component/userlist")), "UserList_newuser_0");
        String prefix = "userattributes_contents_";
        assertTrue(sheet.body(), sheet.body().contains("\"" + prefix + "userauthenticationcheckbox_0\",\"" + "AdminPropertyContainer_userattributes_contents_0\",\"onAuthenticationChanged\""));
        // the Active/Inactive radios (onUserStateChange) show only for a repository without restricted users; this one
        // offers the state list instead
        assertTrue(sheet.body(), input(sheet, prefix + "userstatelist_0").length() > 0);
    }

    @Test
    public void dynamicGroupMakesUsersMembersByDefault() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        HttpResponse<String> sheet = admin.clickElement(admin.follow(admin.get("/component/grouplist")), "GroupList_newgroup_0");
        String prefix = "groupattributes_contents_";
        sheet = admin.clickElement(sheet, prefix + "isgroupdynamic_0", prefix + "isgroupdynamic_0", "T", prefix + "isgroupdynamic_hidden_0", "true");
        String radio = input(sheet, "membersbydefault' title=\"Select\" value='" + prefix + "usersasmembersbydefault_0");
        assertTrue(sheet.body(), radio.contains("checked") && !radio.contains("disabled"));
    }

    @Test
    public void formatIndexingChoosesFilterOrRendition() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        HttpResponse<String> sheet = admin.clickElement(admin.follow(admin.get("/component/formatlist")), "FormatList_newformat_0");
        String prefix = "formatattributes_contents_";
        sheet = admin.clickElement(sheet, prefix + "canbeindexed_0", prefix + "canbeindexed_0", "T", prefix + "canbeindexed_hidden_0", "true");
        assertTrue(sheet.body(), !input(sheet, prefix + "formatfilterlist_0").contains("disabled"));
        sheet = admin.clickElement(sheet, prefix + "rendition_0");
        assertTrue(sheet.body(), input(sheet, prefix + "formatfilterlist_0").contains("disabled") && !input(sheet, prefix + "formatrenditionlist_0").contains("disabled"));
    }

    @Test
    public void formatListLetterNarrowsTheList() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        HttpResponse<String> list = admin.follow(admin.get("/component/formatlist"));
        list = admin.clickElement(list, "FormatList_formatlinkp_0");
        assertTrue(list.body(), list.body().contains(">pdf<") && !list.body().contains(">crtext<"));
    }

    /** The first breadcrumb link of the administration's node screens leads back to the administration. */
    @Test
    public void nodeScreensBreadcrumbsFirstLinkLeadsToAdministration() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        for (String screen : new String[] {"nodemanagement", "usermanagement"})
        {
            String body = admin.click(admin.follow(admin.get("/component/" + screen)), "Administration", "breadcrumb_hidden", "0").body();
            assertTrue(screen + body, body.contains("/webcomponent/library/administration/administration.jsp"));
        }
    }

    /**
     * The checks the pages draw: the unlisted user sheet refuses an empty OS name with its message. (The
     * global search button text checks act where the role has a search tab, the top bar height check for an
     * application other than the default one; the starting data has neither.)
     */
    @Test
    public void unlistedUserSheetRefusesAnEmptyOsName() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        // a user the operating system authenticates (no inline password: the OS name is required)
        String user = ContentTransferScreens.query("create dm_user object set user_name = 'osuser" + System.nanoTime()
            + "', set user_os_name = 'osuser', set user_source = 'UNIX only'");
        HttpResponse<String> sheet = admin.follow(admin.get("/component/usermanagercontainer?objectId=" + user));
        sheet = admin.click(sheet, "OK", "unlisteduserattributes_contents_unlisteduserattributes_contents_userosname_value_0", "");
        assertTrue(sheet.body(), sheet.body().contains("Enter the user's operating system name."));
    }
}

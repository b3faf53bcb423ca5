package com.seldevia.webcomponent.admin.acl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.admin.AdminTestData;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * A permission set made in the permission set list's property sheet (a name is required): it is listed, and opened
 * again its permissions tab shows the two entries a new permission set starts with (dm_world and dm_owner); a third
 * entry added there (tuser2, chosen in the user locator, with the write permit chosen in the accessor's dialog) is
 * saved with the sheet's OK, shown when the set is opened again, and in force: tuser2 may rename a document of tuser1
 * that carries the set. An accessor's row of the permissions tab, checked, changes its permit (Edit permissions) or
 * leaves the set (Remove), saved with the sheet's OK. A fixed (class 1) set's rows offer neither; the extended
 * permissions column shows the permits' names. An access row enables the actions of its own list only (not Edit
 * restriction).
 */
public class AclAdminOverHttpTest
{
    private static final String LOCATOR = "userorgrouplocator_contents_";
    private static final String NAME = "aclinfo_contents_aclinfo_contents_aclname_value_0_0";

    @Test
    public void permissionSetIsMadeWithItsTwoEntriesAndGetsAThird() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        HttpResponse<String> sheet = admin.clickElement(admin.follow(admin.get("/component/acllist")), "AclList_newacl_0");
        HttpResponse<String> refused = AdminTestData.ok(admin, sheet, NAME, "");
        assertTrue(refused.body().contains("Enter the name."));

        String acl = "acl" + System.nanoTime();
        HttpResponse<String> list = AdminTestData.ok(admin, refused, NAME, acl);
        HttpResponse<String> entries = admin.submit(admin.clickElement(list, WebAppTestServer.Client.link(list, acl)),
            "componentnext", "onNextComponent");

        String body = entries.body();
        assertTrue(body, body.contains(">dm_world<") && body.contains(">dm_owner<"));

        // "Add a user or group": the user found by the name filter, then picked by its row's Add button
        HttpResponse<String> locator = admin.clickElement(entries, "aclacelist_contents_addaccessor_0");
        locator = admin.clickElement(locator, LOCATOR + "clickstartswith_0", LOCATOR + "_name_fiterstring_0", "tuser2");
        HttpResponse<String> accessor = admin.submit(admin.clickElement(locator, LOCATOR + "addobject_0"), "ok", "onOk");
        list = admin.submit(admin.submitFields(accessor, "ok", "onOk", "extendedaddaccessor_0_basicpermission_0", "Write"),
            "ok", "onOk");
        body = admin.submit(admin.clickElement(list, WebAppTestServer.Client.link(list, acl)), "componentnext", "onNextComponent")
            .body();
        assertTrue(body, body.matches("(?s).*>tuser2</span> </td>\\s*<td><span  class='defaultLabelStyle'>Write<.*"));

        String name = "acl-doc-" + System.nanoTime();
        String doc = WebAppTestServer.newDocument(name, "crtext", "text\n");
        WebAppTestServer.inApplication(UseAcl.class, doc + "\n" + acl);
        assertEquals(name + "-by-tuser2", ContentTransferScreens.renameAs("tuser2", doc, name + "-by-tuser2"));
    }

    @Test
    public void accessorIsChangedAndRemovedFromItsRow() throws Exception
    {
        String acl = "acl" + System.nanoTime();
        WebAppTestServer.inApplication(NewAcl.class, acl);
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        HttpResponse<String> list = admin.follow(admin.get("/component/acllist"));
        HttpResponse<String> entries = admin.submit(admin.clickElement(list, WebAppTestServer.Client.link(list, acl)),
            "componentnext", "onNextComponent");

        // tuser3's row checked, Edit permissions: the accessor's permit dialog opens on his Write, Read chosen
        HttpResponse<String> accessor = admin.submitIncluded(entries, "aclacelist_contents_multiselect_0",
            "AdminPropertyContainer_aclacelist_contents_0", "onaction", "__dmfHandlerArgs",
            "action=editaceaction&selection=" + selection(entries.body(), "tuser3"));
        assertTrue(accessor.body(), Pattern.compile("<option [^>]*value='Write'[^>]*selected").matcher(accessor.body()).find());
        entries = admin.submitFields(accessor, "ok", "onOk", "extendedaddaccessor_0_basicpermission_0", "Read");
        // tuser2's row checked, Remove; the sheet's OK saves the set
        entries = admin.submitIncluded(entries, "aclacelist_contents_multiselect_0",
            "AdminPropertyContainer_aclacelist_contents_0", "onaction", "__dmfHandlerArgs",
            "action=rmaccessor&selection=" + selection(entries.body(), "tuser2"));
        assertTrue(entries.body(), !entries.body().contains(">tuser2<") && entries.body().contains(">tuser3<"));
        admin.submit(entries, "ok", "onOk");
        assertEquals("-1 3", WebAppTestServer.inApplication(Permits.class, acl));
    }

    /** The permissions tab of the permission set (name) as dmadmin opens it from the permission set list. */
    private static HttpResponse<String> permissionsTab(String acl) throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        HttpResponse<String> list = admin.follow(admin.get("/component/acllist"));
        return admin.submit(admin.clickElement(list, WebAppTestServer.Client.link(list, acl)), "componentnext", "onNextComponent");
    }

    @Test
    public void fixedPermissionSetRowsAreNotEditable() throws Exception
    {
        String page = permissionsTab("default_acl").body();
        assertFalse(executable(page, "editaceaction"), executable(page, "editaceaction").contains("1"));
        assertFalse(executable(page, "rmaccessor"), executable(page, "rmaccessor").contains("1"));
    }

    @Test
    public void anAccessRowEnablesTheActionsOfItsOwnList() throws Exception
    {
        String acl = "acl" + System.nanoTime();
        WebAppTestServer.inApplication(NewAcl.class, acl);
        String page = permissionsTab(acl).body();
        int row = selection(page, "tuser2").indexOf('1');
        assertEquals("1", executable(page, "editaceaction").substring(row, row + 1));
        assertEquals("2", executable(page, "editrestriction").substring(row, row + 1));
    }

    /** The rows' executability of an action, as the page's multiselect tables hold it (1 executable, 2 not applicable). */
    private static String executable(String page, String action)
    {
        Matcher ids = Pattern.compile("multiselectActionIdTbl=\\[([^\\]]*)\\]").matcher(page);
        Matcher table = Pattern.compile("multiselectActionExecuteTbl=\\[(\\[[^;]*)\\];").matcher(page);
        assertTrue(page, ids.find() && table.find());
        List<String> actions = Arrays.asList(ids.group(1).replace("\"", "").split(","));
        return table.group(1).split("\\],?")[actions.indexOf(action)].replace("[", "").replace(",", "");
    }

    @Test
    public void extendedPermissionsShowTheirNames() throws Exception
    {
        String page = permissionsTab("default_acl").body();
        assertTrue(page, page.contains(">dm_owner</span> </td>") && page.contains(">Change location<br>Execute procedure</span>"));
    }

    @Test
    public void whereUsedBreadcrumbsFirstLinkLeadsToAdministration() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        HttpResponse<String> whereUsed = admin.follow(admin.get("/component/aclwhereused?objectId="
            + WebAppTestServer.inApplication(AclId.class, "default_acl")));
        String body = admin.click(whereUsed, "Administration", "breadcrumb_hidden", "0").body();
        assertTrue(body, body.contains("/webcomponent/library/administration/administration.jsp"));
    }

    /** The multiselect selection of the page that checks the row of the accessor only. */
    public static String selection(String page, String accessor)
    {
        int rows = page.split("actionmultiselectcheckbox_", -1).length - 1;
        int at = page.substring(0, page.indexOf(">" + accessor + "<")).split("actionmultiselectcheckbox_", -1).length - 2;
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < rows; i++)
            selection.append(i == at ? '1' : '0');
        return selection.toString();
    }

    /** Runs in the application: a permission set of the name with tuser2 and tuser3 at Write, as dmadmin. */
    public static final class NewAcl extends WebAppTestServer.InSession
    {
        public NewAcl()
        {
            super("dmadmin", "dmadmin");
        }

        protected Object run(IDfSession session, String name) throws Exception
        {
            IDfACL acl = (IDfACL)session.newObject("dm_acl");
            acl.setObjectName(name);
            acl.setDomain("dm_dbo");
            acl.grant("dm_owner", IDfACL.DF_PERMIT_DELETE, null);
            acl.grant("dm_world", IDfACL.DF_PERMIT_READ, null);
            acl.grant("tuser2", IDfACL.DF_PERMIT_WRITE, null);
            acl.grant("tuser3", IDfACL.DF_PERMIT_WRITE, null);
            acl.save();
            return null;
        }
    }

    /** Runs in the application: the permits of tuser2 and tuser3 in the set (name), -1 for none. */
    public static final class Permits extends WebAppTestServer.InSession
    {
        public Permits()
        {
            super("dmadmin", "dmadmin");
        }

        protected Object run(IDfSession session, String name) throws Exception
        {
            IDfACL acl = (IDfACL)session.getObjectByQualification("dm_acl where object_name = '" + name + "'");
            int[] permits = {-1, -1};
            for (int i = 0; i < acl.getAccessorCount(); i++)
            {
                if (acl.getAccessorName(i).equals("tuser2") || acl.getAccessorName(i).equals("tuser3"))
                    permits[acl.getAccessorName(i).equals("tuser2") ? 0 : 1] = acl.getAccessorPermit(i);
            }
            return permits[0] + " " + permits[1];
        }
    }

    /** Runs in the application: the id of the permission set (name). */
    public static final class AclId extends WebAppTestServer.InSession
    {
        public AclId()
        {
            super("dmadmin", "dmadmin");
        }

        protected Object run(IDfSession session, String name) throws Exception
        {
            return session.getObjectByQualification("dm_acl where object_name = '" + name + "'").getObjectId().getId();
        }
    }

    /** Runs in the application: gives the document (id) the permission set (name), as dmadmin. */
    public static final class UseAcl extends WebAppTestServer.InSession
    {
        public UseAcl()
        {
            super("dmadmin", "dmadmin");
        }

        protected Object run(IDfSession session, String docAndAcl) throws Exception
        {
            String[] parts = docAndAcl.split("\n");
            IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(parts[0]));
            doc.setACL((IDfACL)session.getObjectByQualification("dm_acl where object_name = '" + parts[1] + "'"));
            doc.save();
            return null;
        }
    }
}

package com.seldevia.webcomponent.library.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * Permissions in the running application: the owner grants tuser2 the write permit (the user
 * chosen in the user locator, the permit in the accessor dialog), OK gives the document its own
 * permission set which the reopened screen shows, and tuser2 may now change the document.
 */
public class PermissionsOverHttpTest
{
    private static final String LOCATOR = "userorgrouplocator_contents_";

    @Test
    public void aGrantedPermitShowsAndTheUserMayWrite() throws Exception
    {
        WebAppTestServer.Client owner = new WebAppTestServer.Client();
        owner.login("tuser1", "password");
        String name = "shared-" + System.nanoTime();
        String id = WebAppTestServer.newDocument(name, "crtext", "text\n");

        HttpResponse<String> permissions = owner.follow(owner.get("/action/permissions?objectId=" + id));
        HttpResponse<String> locator = owner.clickElement(permissions, "body_addaccessor_0");
        // the name filter's Go button narrows the list to tuser2; its row's Add button chooses it
        locator = owner.clickElement(locator, LOCATOR + LOCATOR + "_name_fiterstring_0_enterbtn_0", LOCATOR + "_name_fiterstring_0", "tuser2");
        assertTrue(locator.body(), locator.body().contains(">TUSER2<") && !locator.body().contains(">TUSER1<"));
        locator = owner.clickAfter(locator, ">TUSER2<", LOCATOR + "addobject_0");
        HttpResponse<String> accessor = owner.submit(locator, "ok", "onOk");
        // each permit radio of the accessor page is a group of its own: the chosen one is posted, read cleared
        permissions = owner.submitFields(accessor, "ok", "onOk", "write", "addaccessor_0_write_0", "read", "");
        assertTrue(permissions.body(), permissions.body().contains(">tuser2</span>"));
        owner.submit(permissions, "ok", "onOk");

        String acl = ContentTransferScreens.query("select acl_name from dm_document where r_object_id = '" + id + "'");
        assertEquals("6", permitOf(acl, "tuser2"));
        assertTrue(owner.follow(owner.get("/action/permissions?objectId=" + id)).body().contains(">tuser2</span>"));

        assertEquals(name + "-by-tuser2", ContentTransferScreens.renameAs("tuser2", id, name + "-by-tuser2"));
    }

    @Test
    public void aGroupChosenInTheLocatorIsGrantedItsPermit() throws Exception
    {
        WebAppTestServer.Client owner = new WebAppTestServer.Client();
        owner.login("tuser1", "password");
        String id = WebAppTestServer.newDocument("grouped-" + System.nanoTime(), "crtext", "text\n");

        HttpResponse<String> locator = owner.clickElement(owner.follow(owner.get("/action/permissions?objectId=" + id)), "body_addaccessor_0");
        locator = owner.clickElement(locator, LOCATOR + LOCATOR + "_name_fiterstring_0_enterbtn_0", LOCATOR + "_name_fiterstring_0", "docu");
        // the group's row Add button: the chosen list shows the group by its name
        locator = owner.clickAfter(locator, ">DOCU<", LOCATOR + "addobject_0");
        assertTrue(locator.body(), locator.body().contains(">docu</span>"));
        HttpResponse<String> accessor = owner.submit(locator, "ok", "onOk");
        owner.submit(owner.submitFields(accessor, "ok", "onOk", "write", "addaccessor_0_write_0", "read", ""), "ok", "onOk");

        String acl = ContentTransferScreens.query("select acl_name from dm_document where r_object_id = '" + id + "'");
        assertEquals("6", permitOf(acl, "docu"));
    }

    /** The permit of an accessor in a permission set (its entries are parallel repeating values). */
    private static String permitOf(String acl, String accessor) throws Exception
    {
        String[] names = ContentTransferScreens.query("select r_accessor_name from dm_acl where object_name = '" + acl + "'").split(",");
        String[] permits = ContentTransferScreens.query("select r_accessor_permit from dm_acl where object_name = '" + acl + "'").split(",");
        for (int i = 0; i < names.length; i++)
            if (names[i].equals(accessor))
                return permits[i];
        return null;
    }
}

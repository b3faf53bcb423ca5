package com.seldevia.webcomponent.library.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.admin.acl.AclAdminOverHttpTest;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Permissions in the running application: the owner grants tuser2 a permit (the user chosen in the user locator,
 * the permit clicked among the accessor dialog's radios, posted as a browser posts them), OK gives the document its
 * own permission set which the reopened screen shows, and the permit is in force for tuser2: with Write his edit of
 * the properties is kept, with Read the properties sheet offers no field to edit.
 */
public class PermissionsOverHttpTest
{
    private static final String LOCATOR = "userorgrouplocator_contents_";
    /**
     * The title field's input name on the properties sheet.
     */
    private static final String TITLE = "attributes_contents_attributes_contents_attributes_contents_attrlist_general_title_dm_document_0_value_0_0";
    /**
     * Groups: 1 is the radio's name, 2 its value, 3 is non-null when checked. The name must come
     * before the value, both single-quoted.
     */
    private static final Pattern RADIO = Pattern.compile("<input type='radio' name='([^']*)'[^>]*? value='([^']*)'( checked)?");

    @Test
    public void theChosenPermitIsInForceForTheUser() throws Exception
    {
        WebAppTestServer.Client owner = new WebAppTestServer.Client();
        owner.login("tuser1", "password");
        String name = "shared-" + System.nanoTime();
        String writable = WebAppTestServer.newDocument(name, "crtext", "text\n");
        String readable = WebAppTestServer.newDocument(name + "-read", "crtext", "text\n");

        // The write radio must yield permit 6 for tuser2.
        assertEquals("6", grant(owner, writable, "write"));
        // The reopened permissions screen lists tuser2 in the document's own set.
        assertTrue(owner.follow(owner.get("/action/permissions?objectId=" + writable)).body().contains(">tuser2</span>"));
        assertEquals("3", grant(owner, readable, "read"));

        WebAppTestServer.Client user = new WebAppTestServer.Client();
        user.login("tuser2", "password");
        HttpResponse<String> sheet = user.follow(user.get("/action/properties?objectId=" + writable));
        // With write access the sheet offers the title field.
        assertTrue(sheet.body(), sheet.body().contains("name='" + TITLE + "'"));
        user.submitFields(sheet, "ok", "onOk", TITLE, "Edited by tuser2");
        // The edit reaches the repository.
        assertEquals("Edited by tuser2", ContentTransferScreens.attribute("/tuser1/" + name, "title"));
        sheet = user.follow(user.get("/action/properties?objectId=" + readable));
        // With read access the sheet shows the document but no title field.
        assertTrue(sheet.body(), sheet.body().contains(name + "-read") && !sheet.body().contains("name='" + TITLE + "'"));
    }

    /** The owner grants tuser2 the permit on the document in its permissions screen; returns tuser2's permit in force. */
    private static String grant(WebAppTestServer.Client owner, String id, String permit) throws Exception
    {
        HttpResponse<String> permissions = owner.follow(owner.get("/action/permissions?objectId=" + id));
        HttpResponse<String> locator = owner.clickElement(permissions, "body_addaccessor_0");
        // the name filter's Go button narrows the list to tuser2; its row's Add button chooses it
        locator = owner.clickElement(locator, LOCATOR + LOCATOR + "_name_fiterstring_0_enterbtn_0", LOCATOR + "_name_fiterstring_0", "tuser2");
        // The locator shows user names in upper case, and tuser1 is filtered out.
        assertTrue(locator.body(), locator.body().contains(">TUSER2<") && !locator.body().contains(">TUSER1<"));
        locator = owner.clickElement(locator, LOCATOR + "addobject_0");
        HttpResponse<String> accessor = owner.submit(locator, "ok", "onOk");
        permissions = owner.submitFields(accessor, "ok", "onOk", click(accessor.body(), permit));
        assertTrue(permissions.body(), permissions.body().contains(">tuser2</span>"));
        owner.submit(permissions, "ok", "onOk");

        // OK gave the document a new set, so its name is read back from the document.
        String acl = ContentTransferScreens.query("select acl_name from dm_document where r_object_id = '" + id + "'");
        return permitOf(acl, "tuser2");
    }

    /** The radios a browser posts once the permit's radio is clicked: its value under its group, and each other group's checked one. */
    private static String[] click(String html, String permit)
    {
        // A LinkedHashMap keeps the groups in page order. put lets the clicked radio replace a
        // checked one seen earlier, and putIfAbsent stops a later checked one from replacing it.
        // Within a group the first checked radio wins.
        Map<String, String> posted = new LinkedHashMap<String, String>();
        for (Matcher m = RADIO.matcher(html); m.find();)
        {
            // The underscores make the permit match only as a whole segment of the value.
            if (m.group(2).contains("_" + permit + "_"))
                posted.put(m.group(1), m.group(2));
            else if (m.group(3) != null)
                posted.putIfAbsent(m.group(1), m.group(2));
        }
        // Flattened to name, value pairs, as submitFields takes them.
        List<String> fields = new ArrayList<String>();
        for (Map.Entry<String, String> e : posted.entrySet())
        {
            fields.add(e.getKey());
            fields.add(e.getValue());
        }
        return fields.toArray(new String[0]);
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
        owner.submit(owner.submitFields(accessor, "ok", "onOk", click(accessor.body(), "write")), "ok", "onOk");

        String acl = ContentTransferScreens.query("select acl_name from dm_document where r_object_id = '" + id + "'");
        // The group gets permit 6, as a user granted write does.
        assertEquals("6", permitOf(acl, "docu"));
    }

    @Test
    public void eachRowShowsItsAccessorAndPermitByName() throws Exception
    {
        WebAppTestServer.Client owner = new WebAppTestServer.Client();
        owner.login("tuser1", "password");
        String id = WebAppTestServer.newDocument("named-" + System.nanoTime(), "crtext", "text\n");
        // the default permission set: everyone reads, the group admingroup deletes
        String page = owner.follow(owner.get("/action/permissions?objectId=" + id)).body();
        assertTrue(page, page.contains(">admingroup</span>") && page.contains(">Read</span>"));
    }

    @Test
    public void aCheckedAccessorIsRemoved() throws Exception
    {
        WebAppTestServer.Client owner = new WebAppTestServer.Client();
        owner.login("tuser1", "password");
        String id = WebAppTestServer.newDocument("removed-" + System.nanoTime(), "crtext", "text\n");
        assertEquals("6", grant(owner, id, "write"));

        // tuser2's row checked, Remove: the row leaves the list, OK saves the set without him
        HttpResponse<String> permissions = owner.follow(owner.get("/action/permissions?objectId=" + id));
        // The handler arguments name the action and the row selection taken from the page.
        permissions = owner.submitIncluded(permissions, "body_multiselect_0", "DialogContainer_body_0", "onaction",
            "__dmfHandlerArgs", "action=removeaccessor&selection=" + AclAdminOverHttpTest.selection(permissions.body(), "tuser2"));
        assertFalse(permissions.body(), permissions.body().contains(">tuser2<"));
        owner.submit(permissions, "ok", "onOk");
        // null: the saved set has no tuser2 entry.
        assertEquals(null, permitOf(ContentTransferScreens.query("select acl_name from dm_document where r_object_id = '" + id + "'"), "tuser2"));
    }

    /** The permit of an accessor in a permission set (its entries are parallel repeating values). */
    private static String permitOf(String acl, String accessor) throws Exception
    {
        // Both queries return repeating values joined by commas in the same order, so index i
        // pairs an accessor with its permit.
        String[] names = ContentTransferScreens.query("select r_accessor_name from dm_acl where object_name = '" + acl + "'").split(",");
        String[] permits = ContentTransferScreens.query("select r_accessor_permit from dm_acl where object_name = '" + acl + "'").split(",");
        for (int i = 0; i < names.length; i++)
            if (names[i].equals(accessor))
                return permits[i];
        // null when the accessor has no entry.
        return null;
    }
}

package com.seldevia.webcomponent.admin.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * A type made in the type list's property sheet: a malformed name is refused, the type is created, listed among the
 * types made by users and opened. An attribute added on the type's attributes tab (Add attribute, its dialog) is saved
 * with the type, and removed again from its checked row; a system type's attributes are neither added nor removed.
 */
public class TypeAdminOverHttpTest
{
    /**
     * The id of the type name field on the new type's property sheet.
     */
    private static final String NAME = "typeinfo_contents_typename_0";

    @Test
    public void typeIsMadeListedAndOpened() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        HttpResponse<String> sheet = admin.clickElement(admin.follow(admin.get("/component/typelist")), "TypeList_newtype_0");

        // A name with a hyphen is refused and the sheet stays open with its message.
        sheet = admin.submitIncluded(sheet, "TSAdminPropertyContainer_componentnext_0", "TSAdminPropertyContainer_0",
            "onNextComponent", NAME, "bad-name");
        assertTrue(sheet.body().contains("begins with a letter"));
        // The nanoTime suffix keeps names apart between runs, and the leading "t" meets the
        // begins-with-a-letter rule.
        String type = "t" + System.nanoTime();
        sheet = admin.submitIncluded(sheet, "TSAdminPropertyContainer_componentnext_0", "TSAdminPropertyContainer_0",
            "onNextComponent", NAME, type);
        // Mode 2 of the filter shows the types made by users, where the new type must be listed.
        HttpResponse<String> list = admin.submit(admin.submit(sheet, "ok", "onOk"), "controlfilter", "onModeSelect",
            "controlfilter", "2");
        // A failed binding is shown as text in the page, so the body is checked for it.
        assertFalse(list.body(), list.body().contains("Unable to bind field"));

        HttpResponse<String> opened = admin.clickElement(list, WebAppTestServer.Client.link(list, type));
        assertTrue(opened.body(), opened.body().contains("<span  class='defaultLabelStyle'>" + type + "</span>"));
    }

    @Test
    public void attributeIsAddedToATypeAndRemovedAgain() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        HttpResponse<String> sheet = admin.clickElement(admin.follow(admin.get("/component/typelist")), "TypeList_newtype_0");
        String type = "t" + System.nanoTime();
        sheet = admin.submitIncluded(sheet, "TSAdminPropertyContainer_componentnext_0", "TSAdminPropertyContainer_0",
            "onNextComponent", NAME, type);

        // Add attribute: its dialog names a string attribute of 32 characters; the type's OK saves it
        HttpResponse<String> dialog = admin.clickElement(sheet, "typeattributelist_contents_addattribute_0");
        sheet = admin.submitIncluded(dialog, "DialogContainer_ok_0", "DialogContainer_0", "onOk", "body_attributename_0",
            "price_code", "body_attributetype_0", "2", "body_attributesize_0", "32");
        assertTrue(sheet.body(), sheet.body().contains(">price_code<"));
        HttpResponse<String> list = admin.submit(sheet, "ok", "onOk");
        // Checked in the application, not only on the page, so the attribute was really saved with
        // the type.
        assertEquals(Boolean.TRUE, WebAppTestServer.inApplication(HasAttribute.class, type + " price_code"));

        // opened again, the attribute's row checked and removed; the type's OK drops it
        list = admin.submit(list, "controlfilter", "onModeSelect", "controlfilter", "2");
        sheet = admin.submitIncluded(admin.clickElement(list, WebAppTestServer.Client.link(list, type)),
            "TSAdminPropertyContainer_typeattributelist_0", "TSAdminPropertyContainer_0", "onTabSelected",
            "TSAdminPropertyContainer_tabs_hidden_0", "typeattributelist");
        String body = sheet.body();
        // Each row's checkbox comes before its name. With three checkboxes before price_code's
        // name there are four pieces, so its checkbox is number 2 (rows.length - 2), counting from
        // 0.
        String[] rows = body.substring(0, body.indexOf(">price_code<")).split("actionmultiselectcheckbox_", -1);
        // A limit of -1 keeps trailing empty pieces, so the count equals the number of checkboxes
        // on the page.
        int count = body.split("actionmultiselectcheckbox_", -1).length - 1;
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < count; i++)
            selection.append(i == rows.length - 2 ? '1' : '0');
        sheet = admin.submitIncluded(sheet, "typeattributelist_contents_multiselectcontrol_0",
            "TSAdminPropertyContainer_typeattributelist_contents_0", "onaction", "__dmfHandlerArgs",
            "action=removeattribute&selection=" + selection);
        assertFalse(sheet.body(), sheet.body().contains(">price_code<"));
        admin.submit(sheet, "ok", "onOk");
        assertEquals(Boolean.FALSE, WebAppTestServer.inApplication(HasAttribute.class, type + " price_code"));
        // nor has it a data dictionary row left (the Attributes tab lists the type's rows)
        assertEquals("", ContentTransferScreens.query("select attr_name from dmi_dd_attr_info where type_name = '" + type
            + "' and attr_name = 'price_code'"));
    }

    @Test
    public void systemTypeRefusesAddingAndRemovingAttributes() throws Exception
    {
        WebAppTestServer.Client user = new WebAppTestServer.Client();
        user.login("tuser1", "password");
        // opened by a user who is not a superuser (TypeInfo reads the row's owner)
        HttpResponse<String> sheet = attributesTab(user, "dm_acl");
        // dm_acl's own attributes: neither added to nor removed (each row's removeattribute is 0, not 1)
        assertTrue(sheet.body(), sheet.body().contains("name='typeattributelist_contents_addattribute_0' disabled"));
        // (?s) lets .* run across line breaks. The bracketed row flags may hold only 0, 1, 2 and
        // commas, and the second part fails if any of them is 1.
        assertTrue(sheet.body(), sheet.body().contains("multiselectActionExecuteTbl") && !sheet.body().matches(
            "(?s).*multiselectActionExecuteTbl=.*,\\[[0-2,]*1[0-2,]*\\]\\];.*"));
    }

    @Test
    public void attributesTabListsTheTypesOwnAttributesWhenChosen() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        HttpResponse<String> sheet = attributesTab(admin, "dm_cabinet");
        // the list's drop-down chooses the attributes of dm_cabinet only (not those it inherits from dm_folder)
        sheet = admin.clickElement(sheet, "typeattributelist_contents_controlfilter_0", "typeattributelist_contents_controlfilter_0", "1");
        // is_private belongs to dm_cabinet itself, while object_name is inherited, so it must be
        // missing.
        assertTrue(sheet.body(), sheet.body().contains(">is_private<") && !sheet.body().contains(">object_name<"));
    }

    /** Runs in the application: whether the type (first word) has the attribute (second word). */
    public static final class HasAttribute extends WebAppTestServer.InSession
    {
        public HasAttribute()
        {
            super("dmadmin", "dmadmin");
        }

        protected Object run(IDfSession session, String typeAndAttribute) throws Exception
        {
            // The argument is split on single spaces: the type name first, then the attribute
            // name.
            String[] parts = typeAndAttribute.split(" ");
            // findTypeAttrIndex gives a negative index when the type has no such attribute.
            return Boolean.valueOf(session.getType(parts[0]).findTypeAttrIndex(parts[1]) >= 0);
        }
    }

    /** The type list's row of the type, then its Type Attribute List tab. */
    private static HttpResponse<String> attributesTab(WebAppTestServer.Client user, String type) throws Exception
    {
        HttpResponse<String> list = user.follow(user.get("/component/typelist"));
        return user.submitIncluded(user.clickElement(list, WebAppTestServer.Client.link(list, type)),
            "TSAdminPropertyContainer_typeattributelist_0", "TSAdminPropertyContainer_0", "onTabSelected",
            "TSAdminPropertyContainer_tabs_hidden_0", "typeattributelist");
    }
}

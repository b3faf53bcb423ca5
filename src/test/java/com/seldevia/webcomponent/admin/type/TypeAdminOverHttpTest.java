package com.seldevia.webcomponent.admin.type;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * A type made in the type list's property sheet: a malformed name is refused, the type is created, listed among the
 * types made by users and opened.
 */
public class TypeAdminOverHttpTest
{
    private static final String NAME = "typeinfo_contents_typename_0";

    @Test
    public void typeIsMadeListedAndOpened() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        HttpResponse<String> sheet = admin.clickElement(admin.follow(admin.get("/component/typelist")), "TypeList_newtype_0");

        sheet = admin.submitIncluded(sheet, "TSAdminPropertyContainer_componentnext_0", "TSAdminPropertyContainer_0",
            "onNextComponent", NAME, "bad-name");
        assertTrue(sheet.body().contains("begins with a letter"));
        String type = "t" + System.nanoTime();
        sheet = admin.submitIncluded(sheet, "TSAdminPropertyContainer_componentnext_0", "TSAdminPropertyContainer_0",
            "onNextComponent", NAME, type);
        HttpResponse<String> list = admin.submit(admin.submit(sheet, "ok", "onOk"), "controlfilter", "onModeSelect",
            "controlfilter", "2");
        assertFalse(list.body(), list.body().contains("Unable to bind field"));

        HttpResponse<String> opened = admin.clickElement(list, WebAppTestServer.Client.link(list, type));
        assertTrue(opened.body(), opened.body().contains("<span  class='defaultLabelStyle'>" + type + "</span>"));
    }
}

package com.seldevia.webcomponent.admin.acl;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * A permission set made in the permission set list's property sheet (a name is required): it is listed, and opened
 * again its permissions tab shows the two entries a new permission set starts with (dm_world and dm_owner).
 */
public class AclAdminOverHttpTest
{
    private static final String NAME = "aclinfo_contents_aclinfo_contents_aclname_value_0_0";

    @Test
    public void permissionSetIsMadeWithItsTwoEntries() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        HttpResponse<String> sheet = admin.clickElement(admin.follow(admin.get("/component/acllist")), "AclList_newacl_0");
        HttpResponse<String> refused = admin.submitIncluded(sheet, "AdminPropertyContainer_ok_0", "AdminPropertyContainer_0",
            "onOk", NAME, "");
        assertTrue(refused.body().contains("Enter the name."));

        String acl = "acl" + System.nanoTime();
        HttpResponse<String> list = admin.submitIncluded(refused, "AdminPropertyContainer_ok_0", "AdminPropertyContainer_0",
            "onOk", NAME, acl);
        HttpResponse<String> entries = admin.submit(admin.clickElement(list, WebAppTestServer.Client.link(list, acl)),
            "componentnext", "onNextComponent");

        String body = entries.body();
        assertTrue(body, body.contains(">dm_world<") && body.contains(">dm_owner<"));
    }
}

package com.seldevia.webcomponent.admin.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.WebAppTestServer;

import org.junit.Test;

/**
 * The API tester from the administration's repository management: a set command with its data line, executed, saves
 * the value on the object and the results show the command and its answer.
 */
public class ApiTesterOverHttpTest
{
    @Test
    public void setCommandSavesTheValue() throws Exception
    {
        // The document whose title the API tester sets; its id is the third field of the command.
        String doc = WebAppTestServer.newDocument("api-" + System.nanoTime(), "crtext", "text\n");
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        HttpResponse<String> nodes = admin.follow(admin.get("/component/administration"));
        nodes = admin.clickElement(nodes, WebAppTestServer.Client.link(nodes, "Repository Management"));
        HttpResponse<String> tester = admin.clickElement(nodes, WebAppTestServer.Client.link(nodes, "API tester"));

        // The command line names the object and the attribute, and the data line carries the value
        // to set.
        String results = admin.clickElement(tester, "ApiTester_btn_onClickExecute_0", "ApiTester_singlelineTextAPI_0",
            "set,c," + doc + ",title", "ApiTester_singlelineData_0", "Set by the API tester").body();
        // The results echo the command and its OK answer.
        assertTrue(results, results.contains("set,c," + doc + ",title") && results.contains("OK"));
        // The title is read back in the application, as dmadmin.
        assertEquals("Set by the API tester", WebAppTestServer.inApplication(Title.class, doc));
    }

    /** Runs in the application: the title of the object (id). */
    public static final class Title extends WebAppTestServer.InSession
    {
        public Title()
        {
            super("dmadmin", "dmadmin");
        }

        protected Object run(IDfSession session, String id) throws Exception
        {
            // The title is read from the object loaded by its id.
            return session.getObject(new DfId(id)).getString("title");
        }
    }
}

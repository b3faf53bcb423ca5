package com.seldevia.web.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;

import org.junit.Test;

/** The servlets of package web.env in the running application, over HTTP. */
public class EnvServletsOverHttpTest
{
    /** The trace page lists the flags of TraceProp; posting it switches the checked ones on, the others off. */
    @Test
    public void traceServletShowsAndSetsTheTraceFlags() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> page = browser.get("/servlet/TraceServlet");
        String flag = "com.seldevia.web.servlet.Trace.FORMAT_RESOLVER";
        assertTrue(page.body(), page.body().contains(flag));
        // The option's input is the last name="Opt... before the flag's text. Adding 6 skips over
        // name=" to reach the start of the input name.
        int index = page.body().lastIndexOf("name=\"Opt", page.body().indexOf(flag));
        String option = page.body().substring(index + 6, page.body().indexOf('"', index + 6));
        // The flag starts switched off.
        assertFalse(page.body().substring(index, page.body().indexOf(flag)).contains("checked"));

        page = browser.post("/servlet/TraceServlet", option, "true");
        // The reply page lists the flag as checked, so the post took effect.
        index = page.body().lastIndexOf("name=\"" + option + "\"");
        assertTrue(page.body().substring(index, page.body().indexOf(flag)).contains("checked"));

        // A post with no options switches every flag off again.
        page = browser.post("/servlet/TraceServlet");
        assertFalse(page.body().contains("checked"));
    }

    /** A script of the application, rewritten for the page prefix given after its name. */
    @Test
    public void virtualJsServesTheScriptWithThePrefix() throws Exception
    {
        // The prefix portlet1_ follows the script name in the path. Functions such as
        // postServerEvent get the prefix, while postServerEvent2 keeps its plain name.
        HttpResponse<String> script = new WebAppTestServer.Client().get("/servlet/VirtualJS/wdk/include/Events.jsportlet1_.js");
        assertEquals(200, script.statusCode());
        assertTrue(script.body(), script.body().contains("function portlet1_postServerEvent(strFormName"));
        assertTrue(script.body().contains("function postServerEvent2("));
        // No Date header value may repeat the header's own name.
        assertTrue(script.headers().allValues("Date").toString(),
            script.headers().allValues("Date").stream().noneMatch(v -> v.startsWith("Date")));
    }
}

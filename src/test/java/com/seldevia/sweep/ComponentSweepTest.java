package com.seldevia.sweep;

import java.util.ArrayList;
import java.util.List;

import com.seldevia.web.WebAppTestServer;

import org.junit.Test;

/**
 * Every component that renders on its own (src/test/resources/sweep/components.tsv: id, the simple
 * name of its class, the arguments of /component/&lt;id&gt;), requested by a logged-in browser: each must
 * answer 200 with its own form, without an error page or stack trace. All are tried; the failures are
 * named together.
 */
public class ComponentSweepTest
{
    @Test
    public void everyComponentRendersItsPage() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        List<String[]> rows = Sweep.rows("components.tsv");
        List<String> failures = new ArrayList<String>();
        for (String[] row : rows)
        {
            String url = "/component/" + row[0] + (row[2].isEmpty() ? "" : "?" + Sweep.fill(row[2]));
            // A component's form is named after its class and an underscore, so this prefix tells
            // its own page from any other screen reached.
            String problem = Sweep.problem(browser, url, "<form name='" + row[1] + "_");
            if (problem != null)
                failures.add(row[0] + ": " + problem);
        }
        // Fails once after all rows, listing every component that failed.
        Sweep.report("components", rows.size(), failures);
    }
}

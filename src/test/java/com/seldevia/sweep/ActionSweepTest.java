package com.seldevia.sweep;

import java.util.ArrayList;
import java.util.List;

import com.seldevia.web.WebAppTestServer;

import org.junit.Test;

/**
 * Every action that runs from a link (src/test/resources/sweep/actions.tsv: id, the text of its
 * outcome, the arguments of /action/&lt;id&gt;), requested by a logged-in browser: each must end on a
 * page with that text (the dispatcher's message or the launched component's form), without an error
 * page or stack trace. All are tried; the failures are named together.
 */
public class ActionSweepTest
{
    @Test
    public void everyActionReachesItsOutcome() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        List<String[]> rows = Sweep.rows("actions.tsv");
        List<String> failures = new ArrayList<String>();
        for (String[] row : rows)
        {
            // An empty arguments column means no query string; otherwise each ${name} is replaced
            // by a fixture id first.
            String url = "/action/" + row[0] + (row[2].isEmpty() ? "" : "?" + Sweep.fill(row[2]));
            // row[1] is text the final page must contain, after redirects are followed.
            String problem = Sweep.problem(browser, url, row[1]);
            if (problem != null)
                failures.add(row[0] + ": " + problem);
        }
        // Fails once after all rows, so one broken action does not hide the others.
        Sweep.report("actions", rows.size(), failures);
    }
}

package com.seldevia.sweep;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.seldevia.web.WebAppTestServer;

/**
 * What the sweeps share: the rows of their data files, the objects the rows name as ${name}, and
 * the verdict on a page reached.
 */
final class Sweep
{
    /**
     * Fixture ids by name, loaded by the first fill and kept for the rest of the run; only touched
     * inside synchronized fill.
     */
    private static Map<String, String> s_ids;

    private Sweep()
    {
    }

    /** The rows of a data file of src/test/resources/sweep: tab-separated columns; # lines are comments. */
    static List<String[]> rows(String file) throws Exception
    {
        List<String[]> rows = new ArrayList<String[]>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
            Sweep.class.getResourceAsStream("/sweep/" + file), StandardCharsets.UTF_8)))
        {
            for (String line; (line = in.readLine()) != null; )
            {
                // Blank lines are skipped; the limit -1 keeps trailing empty columns, so an empty
                // arguments column still gives row[2].
                if (!line.isEmpty() && !line.startsWith("#"))
                    rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    /**
     * The arguments with each ${name} replaced by the id of that object (made once per run; ${newdoc}:
     * a new document of tuser1 each time).
     */
    static synchronized String fill(String args) throws Exception
    {
        if (s_ids == null)
        {
            s_ids = new HashMap<String, String>();
            // The fixtures run once inside the application and answer name=id lines, split at the
            // first =.
            String lines = (String)WebAppTestServer.inApplication(SweepFixtures.class, "");
            for (String line : lines.split("\n"))
                s_ids.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
        }
        Matcher m = NAME.matcher(args);
        StringBuffer filled = new StringBuffer();
        while (m.find())
        {
            // newdoc is never cached: every occurrence makes a new document, named with nanoTime
            // so the names differ.
            String id = m.group(1).equals("newdoc")
                ? WebAppTestServer.newDocument("sweep-" + System.nanoTime(), "crtext", "sweep") : s_ids.get(m.group(1));
            // An unknown name fails the sweep instead of requesting a URL with the placeholder
            // left in.
            if (id == null)
                throw new AssertionError("no object ${" + m.group(1) + "}");
            m.appendReplacement(filled, id);
        }
        return m.appendTail(filled).toString();
    }

    /** What is wrong with the page a GET of the path ends on (see below), or null. */
    static String problem(WebAppTestServer.Client browser, String path, String expected) throws Exception
    {
        HttpResponse<String> page;
        try
        {
            // Redirects are followed, so the verdict and the path reported are those of the final
            // page.
            page = browser.follow(browser.get(path));
        }
        catch (IOException e)
        {
            // A request that breaks off counts as a failure of this row, not of the whole sweep.
            return "no complete answer: " + e.getMessage();
        }
        return problem(page, expected);
    }

    /**
     * What is wrong with a page that should carry the expected text (e.g. a component's form), or
     * null: a status other than 200, the container's or the framework's error page, a stack trace,
     * a string shown raw instead of its text (a missing key as yyKEYyy, a word made from a key or a
     * handler, an escaped entity), or another screen (e.g. the login).
     */
    static String problem(HttpResponse<String> page, String expected)
    {
        String body = page.body();
        String where = page.uri().getPath();
        // Checks go from the plainest sign to the weakest: status, error page, stack trace, raw
        // string, and the expected text last.
        if (page.statusCode() != 200)
            return "HTTP " + page.statusCode() + " at " + where + cause(body);
        if (body.contains("<form name='ErrorMessage_") || where.contains("/errormessage/"))
            return "error page at " + where + cause(body);
        if (TRACE.matcher(body).find())
            return "stack trace at " + where + cause(body);
        Matcher raw = RAW.matcher(body);
        if (raw.find())
            return "raw string " + raw.group() + " at " + where;
        // The forms found name the screen reached instead, e.g. the login.
        if (!body.contains(expected))
            return "no " + expected + " at " + where + ", forms " + forms(body);
        return null;
    }

    private static String cause(String body)
    {
        Matcher m = CAUSE.matcher(body);
        String cause = null;
        // The last match is kept: in a Java trace the root cause is printed last.
        while (m.find())
            cause = m.group(1);
        // Only these three entities are undone, enough to read a message quoted in HTML.
        return cause == null ? "" : ": " + cause.trim().replace("&apos;", "'").replace("&quot;", "\"").replace("&amp;", "&");
    }

    private static List<String> forms(String body)
    {
        List<String> forms = new ArrayList<String>();
        Matcher m = FORM.matcher(body);
        while (m.find())
            forms.add(m.group(1));
        return forms;
    }

    /** Fails once, naming every failure, if there are any. */
    static void report(String what, int checked, List<String> failures)
    {
        // An empty list passes without a word.
        if (!failures.isEmpty())
            throw new AssertionError(failures.size() + " of " + checked + " " + what + " failed:\n  " + String.join("\n  ", failures));
    }

    /**
     * ${word} with letters, digits and underscore only.
     */
    private static final Pattern NAME = Pattern.compile("\\$\\{(\\w+)\\}");
    private static final Pattern FORM = Pattern.compile("<form name='([^']*)'");
    /**
     * A frame line such as "at pkg.Class.method(File.java:12)" from the project's, java or org
     * packages.
     */
    private static final Pattern TRACE = Pattern.compile("\\bat (com\\.seldevia|java|org)\\.[\\w.$]+\\([\\w$]+\\.java:\\d+\\)");
    /**
     * yyKEYyy markers, a double-escaped &nbsp;, key or handler words shown as text, and snake_case
     * table headers.
     */
    private static final Pattern RAW = Pattern.compile("yy\\w+yy|&amp;nbsp;|>(?:Componentnext|Componentprev|Ok|Prev"
        + "|Component id|Click [a-z][^<]*|Datagrid [^<]*|[A-Za-z ]+ (?:link|button|tip|hdr))<"
        + "|<th>(?:<[^>]+>)*[a-z]+_[a-z_]+(?:</[^>]+>)*\\s*</th>");
    /**
     * Up to 200 characters after Caused by, or after the error page's CAUSED BY or MESSAGE cell.
     */
    private static final Pattern CAUSE = Pattern.compile("(?:Caused by:|CAUSED BY:</th><td>|MESSAGE:</th><td>)\\s*([^<\\n]{1,200})");
}

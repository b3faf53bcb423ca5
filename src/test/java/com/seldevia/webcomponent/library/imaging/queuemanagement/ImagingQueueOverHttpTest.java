/*
 * Exercises the TaskSpace administration tab's queue screens over HTTP, and sets up repository
 * data for them with InSession helpers run inside the application as dmadmin. The tests reach the
 * tab through administrationTab, then either click tree nodes by submitting onclickTree with a
 * node path in __TREE_CONTROL_hidden_sel and follow the component that the fired onNodeSelected
 * event names, or post the tree's inline expand request. Queue and IntoQueue take their arguments
 * as newline-separated text: a category with its queues, or a workflow id with a queue name.
 */
package com.seldevia.webcomponent.library.imaging.queuemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.workflow.WorkflowTestData;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The TaskSpace administration tab's work queue management (tsqueuelist, from the tab's tree into the frame beside
 * it; every node the tree shows answers, and Refresh Tree shows the tree again): the categories, a
 * category's queues (category paths below the categories folder), and a queue's inbox; a queue's
 * processor pulls its next task (getnexttask), which becomes the processor's and opens in the task
 * manager.
 */
public class ImagingQueueOverHttpTest
{
    @Test
    public void categoryListsItsQueueWhichOpensItsInbox() throws Exception
    {
        // Creates the category Scanning with one queue, scans, whose manager falls back to
        // dmadmin.
        WebAppTestServer.inApplication(Queue.class, "Scanning\nscans");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        HttpResponse<String> tab = administrationTab(browser);
        // The tab embeds the tree as an iframe whose src is HTML-escaped, hence the &amp;
        // replacement before requesting it.
        Matcher tree = Pattern.compile("src=\"(/component/queueadmintree[^\"]*)\"").matcher(tab.body());
        assertTrue(tab.body(), tree.find());

        // the administration tree's work queue management node: the tab's onNodeSelected handler shows the node's
        // component in the frame beside the tree (with the frame's arguments): the categories, then the category's queues
        Matcher handler = Pattern.compile("(?s)registerClientEventHandler\\(null, \"onNodeSelected\".*?frames\\[\"queueadmincontent\"\\]"
            + "\\.location\\.href = url \\+ \"([^\"]*)\"").matcher(tab.body());
        assertTrue(tab.body(), handler.find());
        // Selecting the node only fires onNodeSelected on the client; this response does not load
        // the content frame, so the test builds the tsqueuelist URL itself.
        HttpResponse<String> node = browser.submit(browser.follow(browser.get(tree.group(1).replace("&amp;", "&"))), "__TREE_CONTROL",
            "onclickTree", "__TREE_CONTROL_hidden_sel", "__ROOT.tsqueuelist");
        assertTrue(node.body(), node.body().contains("fireClientEvent('onNodeSelected','tsqueuelist')"));
        // Reuses the text the handler appends to its URL, so the list gets the same frame
        // arguments the browser would send.
        HttpResponse<String> list = browser.follow(browser.get("/component/tsqueuelist?" + handler.group(1)));
        HttpResponse<String> category = browser.click(list, "Scanning");
        assertTrue(category.body(), category.body().contains("title=\"scans\""));
        HttpResponse<String> inbox = browser.click(category, "scans");
        assertTrue(inbox.body(), inbox.body().contains("Tasks of the work queue (scans)"));
    }

    @Test
    public void everyNodeOfTheAdministrationTreeAnswers() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> tree = ImagingTestSupport.frame(browser, administrationTab(browser), "queueadmintree");
        // Each node div's id is a __x prefix, a dot, then the node path; the capture takes
        // everything after that first dot up to a quote, space or closing bracket.
        Matcher node = Pattern.compile("<div class=\"treeNodeHeight\" id=\"?__x[0-9a-z]*\\.([^\" >]*)").matcher(tree.body());
        int nodes = 0;
        // Each click submits from the previous response, so the tree's state carries forward,
        // while the node paths all come from the first tree page.
        for (HttpResponse<String> page = tree; node.find(); nodes++)
        {
            page = browser.submit(page, "__TREE_CONTROL", "onclickTree", "__TREE_CONTROL_hidden_sel", node.group(1));
            // The captured name stops at the first dot, leaving just the component name to request
            // under /component/.
            Matcher event = Pattern.compile("fireClientEvent\\('onNodeSelected','([^'.]*)").matcher(page.body());
            assertTrue(page.body(), page.statusCode() == 200 && event.find());
            HttpResponse<String> content = browser.follow(browser.get("/component/" + event.group(1)));
            assertEquals(content.body(), 200, content.statusCode());
        }
        // Without this, a pattern matching no node would let the loop pass with nothing checked.
        assertTrue(tree.body(), nodes > 0);
    }

    @Test
    public void nestedAdministrationNodeShowsItsOwnScreen() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        HttpResponse<String> tab = administrationTab(browser);
        HttpResponse<String> tree = ImagingTestSupport.frame(browser, tab, "queueadmintree");
        // the administration node holds the TaskSpace administration tools, user management its groups, work queue management
        // the categories; a leaf expands to none (each node expanded in place as the tree's script posts it, with the tree's focus on it)
        String groups = "__ROOT.tsadministration.ts_nodemanagement.ts_grouplist", nodes = "";
        // The fourth quoted argument of TreeConfig names the hidden field that takes the node to
        // expand, and the quoted argument after eight more is the URL prefix the expand request
        // posts to.
        Matcher config = Pattern.compile("new TreeConfig\\((?:'[^']*',){3}'(\\w+)',(?:[^,]*,){8}'([^']*)'").matcher(tree.body());
        assertTrue(tree.body(), config.find());
        for (String node : new String[] {"__ROOT.tsadministration", "__ROOT.tsadministration.ts_nodemanagement", groups, "__ROOT.tsqueuelist"})
        {
            List<String> fields = new ArrayList<String>();
            // Every hidden input of the tree page is resent, with an empty value where it has
            // none, except the config's field, which carries the node being expanded.
            for (Matcher hidden = Pattern.compile("<input type='hidden' name='([^']*)'(?: value='([^']*)')?>").matcher(tree.body()); hidden.find();)
                Collections.addAll(fields, hidden.group(1), hidden.group(1).equals(config.group(1)) ? node : hidden.group(2) == null ? "" : hidden.group(2));
            HttpResponse<String> expanded = browser.post(config.group(2) + WebAppTestServer.enc(node) + "&__dmfInlineRequest=true",
                fields.toArray(new String[0]));
            assertEquals(expanded.body(), 200, expanded.statusCode());
            nodes += expanded.body();
        }
        // Groups and Claims must come from the expanded nodes, while Queue management and BAM
        // administration must already show on the initial tree.
        assertTrue(nodes, nodes.contains(">Groups</span>") && nodes.contains(">Claims</span>") && tree.body().contains(">Queue management</span>")
            && tree.body().contains(">BAM administration</span>"));
        tree = browser.submit(tree, "__TREE_CONTROL", "onclickTree", "__TREE_CONTROL_hidden_sel", groups);
        Matcher event = Pattern.compile("fireClientEvent\\('onNodeSelected','([^']*)'").matcher(tree.body());
        assertTrue(tree.body(), event.find());

        // the tab's onNodeSelected handler, run as the browser runs it, shows the group list beside the tree
        Matcher script = Pattern.compile("(?s)<script type=\"text/javascript\">(\\s*registerClientEventHandler.*?)</script>").matcher(tab.body());
        assertTrue(tab.body(), script.find());
        // Runs the tab's handler script in Node with stubs: registerClientEventHandler keeps the
        // last handler, getContextPath returns an empty string, and
        // frames.queueadmincontent.location receives the href, which is printed as a path the
        // client can request. A node executable must be on the PATH.
        Process node = new ProcessBuilder("node", "-e", "var h, frames = {queueadmincontent: {location: {}}};"
            + "function registerClientEventHandler(f, e, fn) { h = fn; } function getContextPath() { return ''; }"
            + "eval(require('fs').readFileSync(0, 'utf8')); h('" + event.group(1) + "');"
            + "process.stdout.write(frames.queueadmincontent.location.href);").start();
        // Closing stdin ends the input, which readFileSync(0) waits for before the script is
        // evaluated.
        try (java.io.OutputStream in = node.getOutputStream())
        {
            in.write(script.group(1).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        // The exit code is not checked, so a failing script shows up only as a wrong URL in the
        // assertion message.
        String url = new String(node.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        HttpResponse<String> content = browser.follow(browser.get(url));
        assertTrue(url + content.body(), content.body().contains("Group List"));
    }

    /** The administration tab (queueadmincomponent) the navigation bar's Administration tab shows. */
    private static HttpResponse<String> administrationTab(WebAppTestServer.Client browser) throws Exception
    {
        Map<String, HttpResponse<String>> frames = ImagingTestSupport.openTaskSpace(browser);
        HttpResponse<String> nav = browser.click(frames.get("navigation"), "Administration");
        // Clicking Administration in the navigation frame fires openItem with the
        // queueadmincomponent URL, escaped as in HTML.
        Matcher admin = Pattern.compile("fireClientEvent\\('openItem','(/component/queueadmincomponent[^']*)'").matcher(nav.body());
        assertTrue(nav.body(), admin.find());
        return browser.follow(browser.get(admin.group(1).replace("&amp;", "&")));
    }

    @Test
    public void processorPullsTheQueuesTask() throws Exception
    {
        // Starts a workflow on a new text document; its waiting task is the dmi_queue_item whose
        // router_id is the workflow id.
        String workflow = WorkflowTestData.startWorkflow("Queued claim", WebAppTestServer.newDocument("claim.txt", "crtext", "claim"));
        WebAppTestServer.inApplication(IntoQueue.class, workflow + "\nclaimscans");
        String item = "select name from dmi_queue_item where router_id = '" + workflow + "' and a_wq_name = 'claimscans'";
        // Before the pull, the queue item's name is the queue's name.
        assertEquals("[claimscans]", WorkflowTestData.rows(item, "name").toString());

        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        ImagingTestSupport.openTaskSpace(browser);
        // After getnexttask as tuser1, a member of the claimscans group, the same item's name
        // becomes tuser1.
        HttpResponse<String> task = browser.follow(browser.get("/action/getnexttask"));
        assertEquals("[tuser1]", WorkflowTestData.rows(item, "name").toString());
        assertTrue(task.body(), task.body().contains("class='tstaskmgrcontainer'") && task.body().contains("Queued claim"));
    }

    /** Puts (as dmadmin) the workflow's waiting task into a work queue whose processor is tuser1. */
    public static final class IntoQueue extends WebAppTestServer.InSession
    {
        public IntoQueue()
        {
            super("dmadmin", "dmadmin");
        }

        /**
         * The group of class queue named after the queue, with tuser1 as member, stands for the
         * queue; the workflow's queue item is then renamed to it and tagged with a_wq_name.
         */
        protected Object run(IDfSession session, String arg) throws Exception
        {
            String[] parts = arg.split("\n");
            IDfGroup group = (IDfGroup)session.newObject("dm_group");
            group.setGroupName(parts[1]);
            group.setGroupClass("queue");
            group.addUser("tuser1");
            group.save();
            IDfPersistentObject task = session.getObjectByQualification("dmi_queue_item where router_id = '" + parts[0] + "'");
            task.setString("name", parts[1]);
            task.setString("a_wq_name", parts[1]);
            task.save();
            return null;
        }
    }

    /**
     * Makes (as dmadmin) a work queue category and queues in it (a line each: the queue's name, then its manager
     * after a space where it is not dmadmin).
     */
    public static final class Queue extends WebAppTestServer.InSession
    {
        public Queue()
        {
            super("dmadmin", "dmadmin");
        }

        /**
         * The first line names the category and each further line a queue; appending " dmadmin"
         * before splitting supplies the manager only when a line has none, so "scans" gives
         * [scans, dmadmin] and "scans tuser1" gives [scans, tuser1, dmadmin], whose third entry is
         * ignored.
         */
        protected Object run(IDfSession session, String arg) throws Exception
        {
            String[] parts = arg.split("\n");
            IDfSysObject category = (IDfSysObject)session.newObject("dmc_workqueue_category");
            category.setObjectName(parts[0]);
            // The category sits in the categories folder and each queue in a folder path named
            // after its category, which the category screen lists.
            category.link("/System/Queue Management/Work Queue Categories");
            category.save();
            for (int i = 1; i < parts.length; i++)
            {
                String[] queueAndManager = (parts[i] + " dmadmin").split(" ");
                IDfSysObject queue = (IDfSysObject)session.newObject("dmc_workqueue");
                queue.setObjectName(queueAndManager[0]);
                queue.setString("wq_name", queueAndManager[0]);
                queue.setString("wq_manager", queueAndManager[1]);
                // Besides the folder link, each queue refers to its category by object id; the
                // category is saved before any queue is made.
                queue.setId("wq_category_id", category.getObjectId());
                queue.link("/System/Queue Management/Work Queue Categories/" + parts[0]);
                queue.save();
            }
            return null;
        }
    }
}

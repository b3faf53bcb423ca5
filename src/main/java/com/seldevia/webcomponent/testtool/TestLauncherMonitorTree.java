/*
 * Builds a tree view of a stored test plan and marks each test's outcome on it as monitor results
 * arrive. onInit reads the plan for the "ticket" argument and builds the nodes through
 * populateSuiteNodeFromTicket, which recurses into nested ad hoc suites and cases. It then expands
 * the tree and tags every leaf id with its position and the ticket. onRender pairs the n-th
 * monitor result with the n-th leaf, totals passed leaves per suite in the suite labels, and
 * scrolls toward the first leaf still waiting. Both methods share m_ticket, so onInit must run
 * before onRender.
 */
package com.seldevia.webcomponent.testtool;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.test.AdHocTestCaseItem;
import com.seldevia.web.test.TestItem;
import com.seldevia.web.test.TestPlanStorageService;
import com.seldevia.webcomponent.testtool.monitor.TestMonitorLogger;
import com.seldevia.webcomponent.testtool.monitor.TestMonitorResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TestLauncherMonitorTree extends TestToolComponent
{
    /**
     * Ticket read from the "ticket" argument in onInit; onRender uses it to fetch monitor results,
     * so it stays empty until onInit has run.
     */
    private String  m_ticket      = "";
    /**
     * Equals the control name literal used to fetch the tree in onInit and onRender.
     */
    public static final String CONTROL_MONITORTREE = "monitortree";

    public TestLauncherMonitorTree()
    {
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        Tree tree = (Tree)getControl("monitortree", com.seldevia.webcomponent.testtool.TestToolTree.class);
        // Every plan item ends up below this root through populateSuiteNodeFromTicket.
        TreeNode rootnode = tree.createRootNode("targetroot", null, "Execution Plan");
        rootnode.setNodeState(2);
        rootnode.setIcon(getIconPath("images/testtool/suite.gif"));
        m_ticket = args.get("ticket");
        TestPlanStorageService.TestPlan testplan = TestPlanStorageService.getService().getTestPlan(m_ticket);
        populateSuiteNodeFromTicket(rootnode, testplan, tree);
        tree.expandAll(rootnode);
        expandableCompoundCaseNodes(tree, false);
        // onRender pairs result n with element n of this same getAllLeaves list, so the index
        // written here is the leaf's place in that pairing; e.g. leaf 2 under ticket T gets the
        // suffix "@2,T".
        List lst = getAllLeaves(tree.getRootNode(), false);
        for(int i = 0; i < lst.size(); i++)
        {
            TreeNode treenode = (TreeNode)lst.get(i);
            treenode.setId(treenode.getId() + "@" + "" + i + "," + m_ticket);
        }

    }

    public void onRender()
    {
        super.onRender();
        Tree tree = (Tree)getControl("monitortree");
        // Disabled nodes use this style, so the one leaf disabled below, the next test without a
        // result, stands out in bold black.
        tree.setDisabledStyle("color:black;font-weight:bold");
        int auxoffset = 0;
        List leaves = getAllLeaves(tree.getRootNode(), false);
        // With no results for the ticket no icons change, auxoffset stays 0 and the first leaf is
        // the one disabled.
        if (com.seldevia.webcomponent.testtool.monitor.TestMonitorLogger.getResultsForTicket(m_ticket) != null)
        {
            for (java.util.Iterator it = com.seldevia.webcomponent.testtool.monitor.TestMonitorLogger.getResultsForTicket(m_ticket).getAllResults().iterator(); it.hasNext();)
            {
                TestMonitorResult monitorresult = (TestMonitorResult)it.next();
                // Results beyond the number of leaves are skipped; auxoffset ends as the count of
                // results applied.
                if (leaves.size() > auxoffset)
                {
                    TreeNode node = (TreeNode)leaves.get(auxoffset++);
                    node.setEnabled(true);
                    // Any mode other than "success" gets the fail icon.
                    if (monitorresult.getMode().equals("success"))
                        node.setIcon(getIconPath("images/testtool/success.gif"));
                    else
                        node.setIcon(getIconPath("images/testtool/fail.gif"));
                }
            }

        }
        // The leaf at auxoffset is the first without a result; when every leaf has one, none is
        // disabled.
        if (auxoffset < leaves.size())
            ((TreeNode)leaves.get(auxoffset)).setEnabled(false);
        List nodes = new ArrayList();
        tree.getRootNode().getAllVisibleChildren(nodes);
        int offset = 0;
        int j = 0;
        TreeNode treenode;
        // j is the index of the current node among the visible nodes, advanced in the loop update.
        for (Iterator it = nodes.iterator(); it.hasNext(); j++)
        {
            treenode = (TreeNode)it.next();
            if (isNodeType(treenode, "testsuite"))
            {
                List lstall = getAllLeaves(treenode, false);
                int totalall = lstall.size();
                int totalok = 0;
                TreeNode tn;
                for (Iterator it1 = lstall.iterator(); it1.hasNext();)
                {
                    tn = (TreeNode)it1.next();
                    // Only leaves given the success icon above count as passed; failed and waiting
                    // leaves still count in the total.
                    if (tn.getIcon().endsWith("images/testtool/success.gif"))
                        totalok++;
                }

                // A label already ending in ")" is cut at the first "|" before the count is added
                // again; e.g. suite "Login" with 3 of 5 leaves passed reads "Login | (3/5)".
                if (treenode.getLabel().endsWith(")"))
                    treenode.setLabel(treenode.getLabel().split("\\|")[0] + " | (" + totalok + "/" + totalall + ")");
                else
                    treenode.setLabel(treenode.getLabel() + " | (" + totalok + "/" + totalall + ")");
            }
            // Keeps the visible index of the first leaf without a result; if there is none, offset
            // stays 0.
            if (auxoffset < leaves.size() && leaves.get(auxoffset) == treenode)
                offset = j;
        }

        // E.g. a waiting leaf at visible index 10 gives (10-3)*16 = "112"; offset 0 gives "-48".
        tree.setYIOffset((offset - 3) * 16 + "");
    }

    /**
     * Builds the children of an ad hoc case in the order setup suite, case class, teardown suite,
     * each taken from its own stored plan; empty setup or teardown plans add no node.
     */
    private void populateCaseNodeFromTicket(TreeNode rootnode, String ticketSetup, String ticketClass, String ticketTeardown, Tree tree)
    {
        TestPlanStorageService.TestPlan testplanSetup = TestPlanStorageService.getService().getTestPlan(ticketSetup);
        TestPlanStorageService.TestPlan testplanClass = TestPlanStorageService.getService().getTestPlan(ticketClass);
        TestPlanStorageService.TestPlan testplanTeardown = TestPlanStorageService.getService().getTestPlan(ticketTeardown);
        if (testplanSetup.getAllTestItems().size() > 0)
        {
            TreeNode treenode = tree.createNode(getUID() + normalizeAdHocNode("adhocsetuptestsuite", ticketSetup), getIconPath("images/testtool/setup.gif"), ticketSetup, rootnode);
            populateSuiteNodeFromTicket(treenode, testplanSetup, tree);
        }
        // The class plan must hold at least one item; the first one's value names the case node.
        TestItem param = (TestItem)testplanClass.getAllTestItems().get(0);
        String caseName = param.getValue();
        TreeNode caseNode = tree.createNode(getUID() + normalizeCaseTestNodeId(caseName), null, caseName, rootnode);
        caseNode.setIcon(getIconPath("images/testtool/caseclass.gif"));
        if (testplanTeardown.getAllTestItems().size() > 0)
        {
            TreeNode treenode = tree.createNode(getUID() + normalizeAdHocNode("adhocteardowntestsuite", ticketTeardown), getIconPath("images/testtool/teardown.gif"), ticketTeardown, rootnode);
            populateSuiteNodeFromTicket(treenode, testplanTeardown, tree);
        }
    }

    /**
     * Adds one child per plan item, chosen by item type; types not matched below add nothing, and
     * the other methods fill in each node's contents.
     */
    private void populateSuiteNodeFromTicket(TreeNode rootnode, TestPlanStorageService.TestPlan testplan, Tree tree)
    {
        String testitemname = "";
        for (int i = 0; i < testplan.getAllTestItems().size(); i++)
        {
            TestItem item = (TestItem)testplan.getAllTestItems().get(i);
            testitemname = item.getValue();
            String nodeType = item.getType();
            if (nodeType.equals("testsuite"))
            {
                TreeNode testnode = tree.createNode(getUID() + normalizeSuiteTestNodeId(testitemname), null, testitemname, rootnode);
                testnode.setNodeState(2);
                addSuiteTreeNode(testitemname, testnode, tree);
            }
            if (nodeType.equals("testcase"))
            {
                TreeNode caseNode = tree.createNode(getUID() + normalizeCaseTestNodeId(testitemname), null, testitemname, rootnode);
                caseNode.setNodeState(2);
                addCompoundCaseTreeNode(testitemname, caseNode, tree);
            }
            if (nodeType.equals("testcaseclass"))
            {
                TreeNode caseNode = tree.createNode(getUID() + normalizeCaseClassTestNodeId(testitemname), null, testitemname, rootnode);
                caseNode.setNodeState(2);
                addCaseClassTreeNode(testitemname, caseNode, tree);
            }
            // For an ad hoc suite the item value is itself a ticket, so its plan is fetched and
            // walked by the same method, nesting as deep as the plans do.
            if (nodeType.equals("adhoctestsuite"))
            {
                TreeNode treenode = tree.createNode(getUID() + normalizeAdHocNode("adhoctestsuite", testitemname), getIconPath("images/testtool/adhocsuite.gif"), "AdHocTestSuite : " + testitemname, rootnode);
                treenode.setNodeState(2);
                populateSuiteNodeFromTicket(treenode, TestPlanStorageService.getService().getTestPlan(testitemname), tree);
            }
            // An "adhoctestcase" item that is not an AdHocTestCaseItem is skipped, since only that
            // class supplies the three tickets.
            if (nodeType.equals("adhoctestcase") && (item instanceof AdHocTestCaseItem))
            {
                AdHocTestCaseItem treenode = (AdHocTestCaseItem)item;
                TreeNode tnode = tree.createNode(getUID() + normalizeAdHocNode("adhoctestcase", testitemname), getIconPath("images/testtool/adhoccompoundcase.gif"), "AdHocTestCase : " + testitemname, rootnode);
                tnode.setNodeState(2);
                populateCaseNodeFromTicket(tnode, treenode.getSetupTicket(), treenode.getClassTicket(), treenode.getTearDownTicket(), tree);
            }
        }

    }
}

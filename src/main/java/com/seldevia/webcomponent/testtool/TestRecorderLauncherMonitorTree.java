/*
 * Builds a monitor tree of a setup plan and a teardown plan, each fetched by ticket from the test
 * plan storage service, and marks which leaf tests have passed or failed. onInit reads the tickets
 * and recording flag, adds nodes for each plan's items under the setup and teardown nodes, then
 * appends a position and ticket to leaf ids. onRender enables the leaves, pairs logged results
 * with leaves in order, sets success or fail icons and updates the record node. onSetRecording
 * only changes the flag that the next render reads.
 */
package com.seldevia.webcomponent.testtool;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.test.TestItem;
import com.seldevia.web.test.TestPlanStorageService;
import com.seldevia.webcomponent.testtool.monitor.TestMonitorLogger;
import com.seldevia.webcomponent.testtool.monitor.TestMonitorResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TestRecorderLauncherMonitorTree extends TestToolComponent
{
  /**
   * Ticket of the setup plan; used to load the plan, to tag setup leaf ids and to fetch logged
   * results.
   */
  private String m_setupTicket;
  /**
   * When true, onRender disables the record node instead of moving it onto the next leaf without a
   * result.
   */
  private boolean m_isRecording;
  private String m_tearDownTicket;
  public static final String CONTROL_MONITORTREE = "monitortree";

  public void onInit(ArgumentList args)
  {
    super.onInit(args);

    this.m_setupTicket = args.get("setupTicket");
    this.m_tearDownTicket = args.get("tearDownTicket");
    // Boolean.valueOf gives false for a missing value or any text other than "true", ignoring
    // case.
    this.m_isRecording = Boolean.valueOf(args.get("isRecording")).booleanValue();

    Tree tree = (Tree)getControl("monitortree", TestToolTree.class);

    TreeNode rootNode = tree.createRootNode("targetroot", null, "Execution Plan");

    resetRecordTree(tree);

    // The id is "-1" plus the normalized setup id; onRender repeats this lookup, so both places
    // must build the id the same way. The code assumes the node exists and does not check for
    // null.
    TreeNode setupNode = tree.getChildNodeWithId("-1" + normalizeSetupTestNodeId(), rootNode);

    TestPlanStorageService.TestPlan setupPlan = TestPlanStorageService.getService().getTestPlan(this.m_setupTicket);

    // Each type test is separate, so an item whose type matches none of the three adds no node.
    // Each node id is getUID() plus the normalized value, and its state is set to 2 before its
    // children are added.
    for (int i = 0; i < setupPlan.getAllTestItems().size(); i++)
    {
      TestItem item = (TestItem)setupPlan.getAllTestItems().get(i);
      String value = item.getValue();

      if (item.getType().equals("testsuite"))
      {
        TreeNode suiteNode = tree.createNode(getUID() + normalizeSuiteTestNodeId(value), null, value, setupNode);

        suiteNode.setNodeState(2);
        addSuiteTreeNode(value, suiteNode, tree);
      }

      if (item.getType().equals("testcase"))
      {
        TreeNode caseNode = tree.createNode(getUID() + normalizeCaseTestNodeId(value), null, value, setupNode);

        caseNode.setNodeState(2);
        addCompoundCaseTreeNode(value, caseNode, tree);
      }

      if (item.getType().equals("testcaseclass"))
      {
        TreeNode caseClassNode = tree.createNode(getUID() + normalizeCaseClassTestNodeId(value), null, value, setupNode);

        caseClassNode.setNodeState(2);
        addCaseClassTreeNode(value, caseClassNode, tree);
      }
    }

    // Same steps as the setup loop, but the nodes go under the teardown node.
    TreeNode tearDownNode = tree.getChildNodeWithId("-1" + normalizeTearDownTestNodeId(), rootNode);

    TestPlanStorageService.TestPlan tearDownPlan = TestPlanStorageService.getService().getTestPlan(this.m_tearDownTicket);

    for (int j = 0; j < tearDownPlan.getAllTestItems().size(); j++)
    {
      TestItem item = (TestItem)tearDownPlan.getAllTestItems().get(j);
      String value = item.getValue();

      if (item.getType().equals("testsuite"))
      {
        TreeNode suiteNode = tree.createNode(getUID() + normalizeSuiteTestNodeId(value), null, value, tearDownNode);

        suiteNode.setNodeState(2);
        addSuiteTreeNode(value, suiteNode, tree);
      }

      if (item.getType().equals("testcase"))
      {
        TreeNode caseNode = tree.createNode(getUID() + normalizeCaseTestNodeId(value), null, value, tearDownNode);

        caseNode.setNodeState(2);
        addCompoundCaseTreeNode(value, caseNode, tree);
      }

      if (item.getType().equals("testcaseclass"))
      {
        TreeNode caseClassNode = tree.createNode(getUID() + normalizeCaseClassTestNodeId(value), null, value, tearDownNode);

        caseClassNode.setNodeState(2);
        addCaseClassTreeNode(value, caseClassNode, tree);
      }
    }

    tree.expandAll(rootNode);
    expandableCompoundCaseNodes(tree, false);

    List leaves = null;
    if (setupNode.getChildrenCount() > 0)
    {
      // Numbering restarts at zero for each section: two setup leaves get "@0," and "@1," plus the
      // setup ticket, and the first teardown leaf gets "@0," plus the teardown ticket.
      leaves = getAllLeaves(setupNode, false);
      for (int k = 0; k < leaves.size(); k++)
      {
        TreeNode leaf = (TreeNode)leaves.get(k);
        leaf.setId(leaf.getId() + "@" + "" + k + "," + this.m_setupTicket);
      }
    }

    if (tearDownNode.getChildrenCount() > 0)
    {
      leaves = getAllLeaves(tearDownNode, false);
      for (int m = 0; m < leaves.size(); m++)
      {
        TreeNode leaf = (TreeNode)leaves.get(m);
        leaf.setId(leaf.getId() + "@" + "" + m + "," + this.m_tearDownTicket);
      }
    }
  }

  public void onRender()
  {
    super.onRender();

    Tree tree = (Tree)getControl("monitortree");

    tree.setDisabledStyle("color:black;font-weight:bold");

    TreeNode recordNode = tree.getChildNodeWithId("-1" + normalizeClassTestNodeId("record"), tree.getRootNode());

    TreeNode setupNode = tree.getChildNodeWithId("-1" + normalizeSetupTestNodeId(), tree.getRootNode());

    TreeNode tearDownNode = tree.getChildNodeWithId("-1" + normalizeTearDownTestNodeId(), tree.getRootNode());

    // Setup leaves come before teardown leaves, giving the single run order that logged results
    // are matched against by position.
    List leaves = new ArrayList();

    if (setupNode.getChildrenCount() > 0)
      leaves.addAll(getAllLeaves(setupNode, false));

    if (tearDownNode.getChildrenCount() > 0)
      leaves.addAll(getAllLeaves(tearDownNode, false));

    Iterator iterator = leaves.iterator();
    TreeNode node;
    while (iterator.hasNext())
    {
      node = (TreeNode)iterator.next();

      node.setEnabled(true);
    }

    List results = new ArrayList();

    // A null lookup means nothing is logged for that ticket, so that plan adds no results.
    if (TestMonitorLogger.getResultsForTicket(this.m_setupTicket) != null)
    {
      results.addAll(TestMonitorLogger.getResultsForTicket(this.m_setupTicket).getAllResults());
    }

    if (TestMonitorLogger.getResultsForTicket(this.m_tearDownTicket) != null)
    {
      results.addAll(TestMonitorLogger.getResultsForTicket(this.m_tearDownTicket).getAllResults());

    }

    // Counts leaves that have been given a result, so afterwards it points at the first leaf
    // without one. Example: three leaves and two results mark leaves 0 and 1, leaving i at 2.
    int i = 0;

    if (results.size() > 0)
    {
      iterator = results.iterator();
      while (iterator.hasNext())
      {
        if (leaves.size() > i)
        {
          node = (TreeNode)leaves.get(i++);

          TestMonitorResult result = (TestMonitorResult)iterator.next();

          node.setEnabled(true);

          // Any mode other than "success" gets the fail icon.
          if (result.getMode().equals("success"))
          {
            node.setIcon(getIconPath("images/testtool/success.gif"));
          }
          else
          {
            node.setIcon(getIconPath("images/testtool/fail.gif"));
          }
        }
        else
        {
          // more results than leaves: nothing left to mark
          break;
        }
      }
    }

    // If every leaf already has a result and no recording is running, the record node's enabled
    // state is left as it was.
    if (this.m_isRecording)
    {
      recordNode.setEnabled(false);
    }
    else if ((i < leaves.size()) && (leaves.get(i) != null))
    {
      // The next leaf without a result is disabled, so it shows in the disabled style set above
      // while the record node is enabled.
      recordNode.setEnabled(true);
      ((TreeNode)leaves.get(i)).setEnabled(false);
    }
  }

  /**
   * Only stores the flag; the tree shows the change on the next render.
   */
  public void onSetRecording(Control control, ArgumentList args)
  {
    this.m_isRecording = Boolean.valueOf(args.get("isRecording")).booleanValue();
  }
}

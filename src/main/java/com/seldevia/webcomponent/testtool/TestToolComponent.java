/*
 * Holds shared helpers for test-tool tree components: node-id encoding and decoding, tree
 * navigation and reordering, icon path lookup, and turning a tree of ad hoc suites and cases into
 * test plans. A node id has the form "<count>;<type>;<value>", and most helpers split it on
 * DELIMIT to read the type or value. A dotted unique id chains node ids from the root down.
 * prepareTicketOfSuiteNode and prepareTicketOfCaseNode call each other recursively. They fill
 * TestPlanStorageService plans with test items built from the node bags of the test bag, and they
 * rewrite ad hoc node ids to carry freshly issued tickets. The s_uID counter is static, so all
 * instances draw from one id sequence.
 */
package com.seldevia.webcomponent.testtool;

import com.seldevia.web.common.BrandingService;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.AdHocTestCaseItem;
import com.seldevia.web.test.Input;
import com.seldevia.web.test.Output;
import com.seldevia.web.test.ParameterizedTestItem;
import com.seldevia.web.test.TestItem;
import com.seldevia.web.test.TestPlanStorageService;
import com.seldevia.web.test.Variable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class TestToolComponent extends Component {
  /**
   * Source of the leading count in new node ids; getUID hands out values and setUID resets it.
   * Being static, the sequence is shared by every instance of every subclass.
   */
  private static int s_uID = 0;
  /**
   * An icon file is named "<base>" + OK or "<base>" + ERROR, so a base such as SUITE gives
   * "suite.gif" and "suite-error.gif".
   */
  private static final String ERROR = "-error.gif";
  private static final String OK = ".gif";
  private static final String IMAGE_PATH = "images/testtool/";
  private static final String RECORD_ICON = "images/testtool/record";
  private static final String TESTSUITE_ICON = "images/testtool/suite";
  private static final String TESTCASE_ICON = "images/testtool/compoundcase";
  private static final String TESTCASECLASS_ICON = "images/testtool/caseclass";
  private static final String TEARDOWN_ICON = "images/testtool/teardown";
  private static final String CLASS_ICON = "images/testtool/class";
  private static final String SETUP_ICON = "images/testtool/setup";
  private static final String ADHOCTESTSUITE_ICON = "images/testtool/adhocsuite";
  private static final String ADHOCTESTCASE_ICON = "images/testtool/adhoccompoundcase";
  private static final String VARIABLE_ICON = "images/testtool/variable";
  private static final String ARROW_ICON = "images/testtool/arrow";
  private static final String SUCCESS_ICON = "images/testtool/success";
  private static final String FAILURE_ICON = "images/testtool/fail";
  /**
   * Full icon paths for the normal state, each made from a base name above plus the OK suffix;
   * pass them through getIconPath before use.
   */
  protected static final String RECORD_ICON_OK = "images/testtool/record.gif";
  protected static final String TESTSUITE_ICON_OK = "images/testtool/suite.gif";
  protected static final String TESTCASE_ICON_OK = "images/testtool/compoundcase.gif";
  protected static final String TESTCASECLASS_ICON_OK = "images/testtool/caseclass.gif";
  protected static final String TEARDOWN_ICON_OK = "images/testtool/teardown.gif";
  protected static final String CLASS_ICON_OK = "images/testtool/class.gif";
  protected static final String SETUP_ICON_OK = "images/testtool/setup.gif";
  protected static final String ADHOCTESTSUITE_ICON_OK = "images/testtool/adhocsuite.gif";
  protected static final String ADHOCTESTCASE_ICON_OK = "images/testtool/adhoccompoundcase.gif";
  protected static final String VARIABLE_ICON_OK = "images/testtool/variable.gif";
  protected static final String ARROW_ICON_OK = "images/testtool/arrow.gif";
  protected static final String SUCCESS_ICON_OK = "images/testtool/success.gif";
  protected static final String FAILURE_ICON_OK = "images/testtool/fail.gif";
  /**
   * Full icon paths for the error state, made from the same base names plus the ERROR suffix.
   */
  protected static final String RECORD_ICON_ERROR = "images/testtool/record-error.gif";
  protected static final String TESTSUITE_ICON_ERROR = "images/testtool/suite-error.gif";
  protected static final String TESTCASE_ICON_ERROR = "images/testtool/compoundcase-error.gif";
  protected static final String TESTCASECLASS_ICON_ERROR = "images/testtool/caseclass-error.gif";
  protected static final String TEARDOWN_ICON_ERROR = "images/testtool/teardown-error.gif";
  protected static final String CLASS_ICON_ERROR = "images/testtool/class-error.gif";
  protected static final String SETUP_ICON_ERROR = "images/testtool/setup-error.gif";
  protected static final String ADHOCTESTSUITE_ICON_ERROR = "images/testtool/adhocsuite-error.gif";
  protected static final String ADHOCTESTCASE_ICON_ERROR = "images/testtool/adhoccompoundcase-error.gif";
  protected static final String VARIABLE_ICON_ERROR = "images/testtool/variable-error.gif";
  protected static final String ARROW_ICON_ERROR = "images/testtool/arrow-error.gif";
  protected static final String SUCCESS_ICON_ERROR = "images/testtool/success-error.gif";
  protected static final String FAILURE_ICON_ERROR = "images/testtool/fail-error.gif";
  /**
   * Node type tokens that fill the middle field of a node id; isNodeType compares the second
   * DELIMIT field against these exactly.
   */
  protected static final String TESTCASE = "testcase";
  protected static final String TESTCASECLASS = "testcaseclass";
  protected static final String CLASS = "class";
  protected static final String TESTSUITE = "testsuite";
  protected static final String SETUP = "setup";
  protected static final String TEARDOWN = "teardown";
  protected static final String LIST = "list";
  protected static final String ITEM = "item";
  protected static final String RECORD = "record";
  protected static final String ADHOCTESTSUITE = "adhoctestsuite";
  protected static final String ADHOCTESTCASE = "adhoctestcase";
  protected static final String ADHOCSETUPTESTSUITE = "adhocsetuptestsuite";
  protected static final String ADHOCTEARDOWNTESTSUITE = "adhocteardowntestsuite";
  /**
   * Separates count, type and value inside one node id; dots are kept for separating node ids
   * inside a unique id.
   */
  protected static final String DELIMIT = ";";
  protected static final String CLASSCOUNT = "classcount";
  /**
   * Suffix appended to an input value to mark it as the name of a variable rather than a literal;
   * the marker includes its leading space.
   */
  protected static final String INPUTFROMVARIABLE = " %%%INPUT FROM VARIABLE%%%";
  /**
   * Input or output value meaning the entry is skipped when test items are built.
   */
  protected static final String DONOTPASS = "%%%DO NOT PASS%%%";
  protected static final String CLASSREQUIRED = "%%%CLASSREQUIRED%%%";
  protected static final String ADDCASECLASSLABEL = "Please add a caseclass to me";

  /**
   * Delegates to the TestToolTree subclass and returns its int result; any other Tree type raises
   * IllegalStateException instead of being silently ignored. The three methods below follow the
   * same pattern.
   */
  protected final int addCompoundCaseTreeNode(String ticket, TreeNode node, Tree treeTestSuites) {
    if(treeTestSuites instanceof TestToolTree)
      return ((TestToolTree)treeTestSuites).addCompoundCaseTreeNode(ticket, node);
    throw new IllegalStateException("adding compond case tree node to non testtool tree");
  }

  protected final int addSuiteTreeNode(String ticket, TreeNode node, Tree treeTestSuites) {
    if(treeTestSuites instanceof TestToolTree)
      return ((TestToolTree)treeTestSuites).addSuiteTreeNode(ticket, node);
    throw new IllegalStateException("adding suite tree node to non testtool tree");
  }

  protected final int addCaseClassTreeNode(String ticket, TreeNode node, Tree treeTestSuites) {
    if(treeTestSuites instanceof TestToolTree)
      return ((TestToolTree)treeTestSuites).addCaseClassTreeNode(ticket, node);
    throw new IllegalStateException("adding case class tree node to non testtool tree");
  }

  protected final int addClassTreeNode(String ticket, TreeNode node, Tree treeTestSuites) {
    if(treeTestSuites instanceof TestToolTree)
      return ((TestToolTree)treeTestSuites).addClassTreeNode(ticket, node);
    throw new IllegalStateException("adding case class tree node to non testtool tree");
  }

  /**
   * Walks the parent's children comparing by identity and returns the child after node. It returns
   * null when node is null or is the last child.
   */
  protected final TreeNode nextSibling(TreeNode node) {
    if (node != null) {
      TreeNode parent = node.getParent();
      Iterator children = parent.getChildren();
      while(children.hasNext()) {
        TreeNode childNode = (TreeNode) children.next();
        if(childNode == node && children.hasNext())
          return (TreeNode)children.next();
      }
    }
    return null;
  }

  /**
   * Remembers the child seen just before node and returns it. It gives null when node is null or
   * is the first child, because previousSibling is still null at the match.
   */
  protected final TreeNode previousSibling(TreeNode node) {
    if (node != null) {
      TreeNode parent = node.getParent();
      TreeNode previousSibling = null;
      Iterator children = parent.getChildren();
      while(children.hasNext()) {
        TreeNode childNode = (TreeNode) children.next();
        if(childNode == node && previousSibling != null)
          return previousSibling;
        previousSibling = childNode;
      }
    }
    return null;
  }

  /**
   * Swaps node with the sibling found by previousSibling; moveTreeNodeDown does the same with
   * nextSibling.
   */
  protected final void moveTreeNodeUp(TreeNode node) {
    if (node != null) {
      TreeNode parent = node.getParent();
      parent.swapChildren(node, previousSibling(node));
    }
  }

  protected final void moveTreeNodeDown(TreeNode node) {
    if (node != null) {
      TreeNode parent = node.getParent();
      parent.swapChildren(node, nextSibling(node));
    }
  }

  protected final void initializeTreeWithAllTestSuites(TestToolTree tree) {
    tree.initializeTreeWithAllTestSuites();
  }

  protected final void initializeTreeWithAllTestCases(TestToolTree tree) {
    tree.initializeTreeWithAllTestCases();
  }

  /**
   * A null node is reported as not matching any type rather than failing.
   */
  protected final boolean isNodeType(TreeNode node, String nodeType) {
    if (node != null)
      return isNodeType(node.getId(), nodeType);
    else
      return false;
  }

  /**
   * Takes the second DELIMIT field of the id. For example "7;testsuite;login" splits to three
   * parts, and "testsuite" is compared. An id with no DELIMIT gives one part and never matches.
   */
  protected final boolean isNodeType(String id, String nodeType) {
    String[] components = id.split(DELIMIT);
    return components.length > 1 && components[1].equals(nodeType);
  }

  protected final boolean isRootNode(TreeNode node) {
    if (node != null)
      return node.getParent() == null;
    else
      return false;
  }

  /**
   * Maps a node to one of the nine suite and case type tokens by exact match. The class and record
   * tokens, any other type and a null node all yield null.
   */
  protected final String nodeType(TreeNode node) {
    if (isNodeType(node, TESTSUITE))
      return TESTSUITE;
    else if (isNodeType(node, TESTCASE))
      return TESTCASE;
    else if (isNodeType(node, TESTCASECLASS))
      return TESTCASECLASS;
    else if (isNodeType(node, SETUP))
      return SETUP;
    else if (isNodeType(node, TEARDOWN))
      return TEARDOWN;
    else if (isNodeType(node, ADHOCTESTSUITE))
      return ADHOCTESTSUITE;
    else if (isNodeType(node, ADHOCTESTCASE))
      return ADHOCTESTCASE;
    else if (isNodeType(node, ADHOCSETUPTESTSUITE))
      return ADHOCSETUPTESTSUITE;
    else if (isNodeType(node, ADHOCTEARDOWNTESTSUITE))
      return ADHOCTEARDOWNTESTSUITE;
    else
      return null;
  }

  /**
   * Copies a selected suite, case class or case node as a new child of targetNode and registers it
   * with the target tree. The new id is a fresh count plus the normalized type and title, for
   * example "12;testcase;login-flow" for a title "login.flow". Any other node type adds nothing
   * and returns null.
   */
  protected final TreeNode addTestNodeToTargetNode(TreeNode selectedNode, Tree targetTestsTree, TreeNode targetNode) {
    if (isNodeType(selectedNode, TESTSUITE)) {
      // A suite's title is taken from the value field of the last dotted segment of its unique id,
      // not from its label as in the branches below.
      String nodeTitle = nodeValue(getMyIdFromUniqueId(selectedNode.getId()));
      TreeNode child = targetTestsTree.createNode(getUID() + normalizeSuiteTestNodeId(nodeTitle), null, nodeTitle, targetNode);
      addSuiteTreeNode(nodeTitle, child, targetTestsTree);
      return child;
    }
    else if (isNodeType(selectedNode, TESTCASECLASS)) {
      String nodeTitle = selectedNode.getLabel();
      TreeNode child = targetTestsTree.createNode(getUID() + normalizeCaseClassTestNodeId(selectedNode.getLabel()), null, nodeTitle, targetNode);
      addCaseClassTreeNode(nodeTitle, child, targetTestsTree);
      return child;
    }
    else if (isNodeType(selectedNode, TESTCASE)) {
      String nodeTitle = selectedNode.getLabel();
      TreeNode child = targetTestsTree.createNode(getUID() + normalizeCaseTestNodeId(selectedNode.getLabel()), null, nodeTitle, targetNode);
      addCompoundCaseTreeNode(nodeTitle, child, targetTestsTree);
      return child;
    }
    else
      return null;
  }

  /**
   * Adjusts only non-root testcase and adhoctestcase nodes. Outside a testcase tree every such
   * node gets state 3. Inside one, only nodes that have children and are in state 3 are moved to
   * state 1.
   */
  protected final void expandableCompoundCaseNodes(Tree tree, boolean is_testcase_tree) {
    Iterator allNodes = tree.getAllNodes();
    TreeNode treeNode;
    while (allNodes.hasNext()) {
      treeNode = (TreeNode) allNodes.next();
      if (!(isNodeType(treeNode, TESTCASE) || isNodeType(treeNode, ADHOCTESTCASE)) || tree.getRootNode() == treeNode)
        continue;
      if (!is_testcase_tree)
        treeNode.setNodeState(3);
      else if (treeNode.getChildrenCount() != 0 && treeNode.getNodeState() == 3)
        treeNode.setNodeState(1);
    }
  }

  /**
   * Collects leaf nodes under node by recursing through suite, setup, teardown and case class
   * children. Children of any other type, including class and record, are skipped. A null or
   * childless node returns a one-element list holding that node itself, which is how recursion
   * ends.
   */
  protected final List getAllLeaves(TreeNode node, boolean include_composit) {
    ArrayList leaves = new ArrayList();
    if (node == null || node.getChildrenCount() == 0)
      leaves.add(node);
    else {
      TreeNode childNode;
      for(Iterator iterator = node.getChildren(); iterator.hasNext(); ) {
        childNode = (TreeNode)iterator.next();
        // Cases are composite. With include_composit they are descended into, so their own leaves
        // are returned. Without it the case node is returned as one leaf.
        if (isNodeType(childNode, TESTCASE))
          if (include_composit)
            leaves.addAll(getAllLeaves(childNode, include_composit));
          else {
            leaves.add(childNode);
          }
        if (isNodeType(childNode, ADHOCTESTCASE))
          if (include_composit)
            leaves.addAll(getAllLeaves(childNode, include_composit));
          else {
            leaves.add(childNode);
          }
        if (isNodeType(childNode, TESTSUITE))
          leaves.addAll(getAllLeaves(childNode, include_composit));
        if (isNodeType(childNode, TESTCASECLASS))
          leaves.addAll(getAllLeaves(childNode, include_composit));
        if (isNodeType(childNode, SETUP))
          leaves.addAll(getAllLeaves(childNode, include_composit));
        if (isNodeType(childNode, TEARDOWN))
          leaves.addAll(getAllLeaves(childNode, include_composit));
        if (isNodeType(childNode, ADHOCTESTSUITE))
          leaves.addAll(getAllLeaves(childNode, include_composit));
        if (isNodeType(childNode, ADHOCSETUPTESTSUITE))
          leaves.addAll(getAllLeaves(childNode, include_composit));
        if (isNodeType(childNode, ADHOCTEARDOWNTESTSUITE))
          leaves.addAll(getAllLeaves(childNode, include_composit));
      }
    }
    return leaves;
  }

  /**
   * Gives the record tree a testcase-labelled root with three children in order: setup, a class
   * node whose value is "record", and teardown. Each child is created in state 3.
   */
  protected final void resetRecordTree(Tree treeRecord) {
    TreeNode rootNode = treeRecord.getRootNode();
    rootNode.setIcon(getIconPath(TESTCASE_ICON_OK));
    rootNode.setLabel(TESTCASE);
    // Fixed count -1 keeps these ids outside the getUID sequence. The setup id "-1;setup;" splits
    // into only two fields because split drops trailing empty strings, so nodeValue returns null
    // for it.
    TreeNode setupNode = treeRecord.createNode(-1 + normalizeSetupTestNodeId(), getIconPath(SETUP_ICON_OK), SETUP, treeRecord.getRootNode());
    setupNode.setNodeState(3);
    TreeNode classNode = treeRecord.createNode(-1 + normalizeClassTestNodeId(RECORD), getIconPath(RECORD_ICON_OK), CLASS, treeRecord.getRootNode());
    classNode.setNodeState(3);
    TreeNode teardownNode = treeRecord.createNode(-1 + normalizeTearDownTestNodeId(), getIconPath(TEARDOWN_ICON_OK), TEARDOWN, treeRecord.getRootNode());
    teardownNode.setNodeState(3);
  }

  /**
   * Post-increments, so the first call returns "0" and the next returns "1".
   */
  protected final String getUID() {
    return "" + s_uID++;
  }

  /**
   * Restores the shared counter; a non-numeric uid throws NumberFormatException and leaves the
   * counter unchanged.
   */
  protected final void setUID(String uid) {
    s_uID = Integer.parseInt(uid);
  }

  /**
   * Dots are replaced because unique ids are split on dots; for example "a.b" becomes "a-b".
   */
  protected final String safeNodeId(String nodeId) {
    return nodeId.replace('.', '-');
  }

  /**
   * Builds ";testsuite;<safe id>". Callers prefix a count, giving ids such as
   * "4;testsuite;my-suite". The next three methods do the same for their type tokens.
   */
  protected final String normalizeSuiteTestNodeId(String nodeId) {
    return (new StringBuilder()).append(DELIMIT).append(TESTSUITE).append(DELIMIT).append(safeNodeId(nodeId)).toString();
  }

  protected final String normalizeCaseTestNodeId(String nodeId) {
    return (new StringBuilder()).append(DELIMIT).append(TESTCASE).append(DELIMIT).append(safeNodeId(nodeId)).toString();
  }

  protected final String normalizeCaseClassTestNodeId(String nodeId) {
    return (new StringBuilder()).append(DELIMIT).append(TESTCASECLASS).append(DELIMIT).append(safeNodeId(nodeId)).toString();
  }

  protected final String normalizeClassTestNodeId(String nodeId) {
    return (new StringBuilder()).append(DELIMIT).append(CLASS).append(DELIMIT).append(safeNodeId(nodeId)).toString();
  }

  /**
   * Setup and teardown ids carry no value field.
   */
  protected final String normalizeSetupTestNodeId() {
    return (new StringBuilder()).append(DELIMIT).append(SETUP).append(DELIMIT).toString();
  }

  protected final String normalizeTearDownTestNodeId() {
    return (new StringBuilder()).append(DELIMIT).append(TEARDOWN).append(DELIMIT).toString();
  }

  /**
   * Unlike the methods above, this applies no dot replacement to nodeId; callers pass tickets or
   * an empty value.
   */
  protected final String normalizeAdHocNode(String nodeType, String nodeId) {
    return (new StringBuilder()).append(DELIMIT).append(nodeType).append(DELIMIT).append(nodeId).toString();
  }

  /**
   * Returns the last dotted segment, for example "c" from "a.b.c". The whole string comes back
   * when there is no dot.
   */
  protected final String getMyIdFromUniqueId(String uniqueId) {
    String[] groups = uniqueId.split("\\.");
    return groups[groups.length - 1];
  }

  /**
   * Returns the leading count field, for example "7" from "7;testsuite;x".
   */
  protected final String getIdCountFromId(String id) {
    String splitString[] = id.split(DELIMIT);
    if (splitString.length > 0)
      return splitString[0];
    else
      return null;
  }

  /**
   * Returns the third field, for example "x" from "7;testsuite;x". It gives null when the id has
   * fewer than three non-trailing fields.
   */
  protected final String nodeValue(String id) {
    String splitString[] = id.split(DELIMIT);
    if (splitString.length > 2)
      return splitString[2];
    else
      return null;
  }

  protected final boolean isInputFromVariable(String inputValue) {
    return inputValue.endsWith(INPUTFROMVARIABLE);
  }

  /**
   * Reverses normalizeInputFromVariable: for example "counter %%%INPUT FROM VARIABLE%%%" splits to
   * "counter". The marker has no regex metacharacters, so split matches it literally.
   */
  protected final String inputVariableName(String inputValue) {
    String groups[] = inputValue.split(INPUTFROMVARIABLE);
    if (groups.length > 0)
      return groups[0];
    else
      return null;
  }

  protected final String normalizeInputFromVariable(String inputValue) {
    return (new StringBuilder()).append(inputValue).append(INPUTFROMVARIABLE).toString();
  }

  // Drops the ticket part from every ad hoc case/suite id along the dotted path
  protected final String stripTicketsFromAdHocNodeIds(String uniqueId) {
    // Keeps each ad hoc segment's count and type but drops its value. For example
    // "3;adhoctestsuite;T1.8;testcase;login" becomes "3;adhoctestsuite;.8;testcase;login". The
    // resulting node-bag key then stays the same after prepareTicketOfSuiteNode writes a new
    // ticket into an ad hoc node's id.
    String nodeIds[] = uniqueId.split("\\.");
    for (int i = 0; i < nodeIds.length; i++)
      if (isNodeType(nodeIds[i], ADHOCTESTCASE))
        nodeIds[i] = (new StringBuilder()).append(getIdCountFromId(nodeIds[i])).append(normalizeAdHocNode(ADHOCTESTCASE, "")).toString();
      else if (isNodeType(nodeIds[i], ADHOCTESTSUITE))
        nodeIds[i] = (new StringBuilder()).append(getIdCountFromId(nodeIds[i])).append(normalizeAdHocNode(ADHOCTESTSUITE, "")).toString();

    // Rejoins the segments with dots, adding none after the last one.
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < nodeIds.length; i++) {
      buffer.append(nodeIds[i]);
      buffer.append(i != nodeIds.length - 1 ? "." : "");
    }

    return buffer.toString();
  }

  /**
   * Fills three plans for an ad hoc compound case. testCaseTicket gets one ParameterizedTestItem
   * per case class child. typeCaseTicket and teardownSuiteTicket get the contents of the ad hoc
   * setup and teardown suite children. The plans are cleared first, so a repeated call replaces
   * items instead of appending to them.
   */
  protected final void prepareTicketOfCaseNode(String testBagId, String typeCaseTicket, String testCaseTicket, String teardownSuiteTicket, TreeNode compoundCaseNode) {
    TestPlanStorageService.getService().getTestPlan(typeCaseTicket).clearAllTestItems();
    TestPlanStorageService.getService().getTestPlan(testCaseTicket).clearAllTestItems();
    TestPlanStorageService.getService().getTestPlan(teardownSuiteTicket).clearAllTestItems();
    Iterator children = compoundCaseNode.getChildren();
    TreeNode childNode;
    String childNodeType;
    String childNodeReference;
    while (children.hasNext()) {
      childNode = (TreeNode) children.next();
      childNodeType = nodeType(childNode);
      childNodeReference = childNode.getLabel();
      if (childNodeType.equals(TESTCASECLASS)) {
        List testcaseset_inputs = new ArrayList();
        List testcaseset_outputs = new ArrayList();
        Map testcaseset_vars = new HashMap();
        // Variables come from the case class's own node bag, looked up by its ticket-free unique
        // id, and are wrapped as Variable objects keyed by name.
        Map temp_vars = TestPlanStorageService
            .getService().getTestBag(testBagId).getNodeBag(stripTicketsFromAdHocNodeIds(childNode.getUniqueId())).getVariables();
        if (temp_vars != null) {
          Map.Entry entry;
          for (Iterator it = temp_vars.entrySet().iterator(); it.hasNext();) {
            entry = (Map.Entry)it.next();
            String key = (String)entry.getKey();
            String value= (String)entry.getValue();
            testcaseset_vars.put(key, new Variable(key, value, true, false));
          }

        }
        // parentNode is always compoundCaseNode, so every case class child receives the inputs and
        // outputs stored for the compound case.
        TreeNode parentNode = childNode.getParent();
        Map temp_inputs = TestPlanStorageService
            .getService().getTestBag(testBagId).getNodeBag(stripTicketsFromAdHocNodeIds(parentNode.getUniqueId())).getInputs();
        if (temp_inputs != null) {
          for (Iterator it = temp_inputs.keySet().iterator(); it.hasNext();) {
            String key= (String)it.next();
            String value = (String) temp_inputs.get(key);
            // Inputs marked DONOTPASS are left out. Literal inputs are passed as they are. A
            // variable reference is resolved only when the compound case itself sits inside an ad
            // hoc setup or teardown suite; otherwise it is dropped.
            if (!value.equals(DONOTPASS)) {
              if (isInputFromVariable(value)) {
                String inputRealValue = inputVariableName(value);
                if (isNodeType(childNode.getParent().getParent(), ADHOCSETUPTESTSUITE) || isNodeType(childNode.getParent().getParent(),
                    ADHOCTEARDOWNTESTSUITE)) {
                  // Three levels up is the enclosing ad hoc case, whose id value is its case
                  // ticket after prepareTicketOfSuiteNode rewrote it. The first item of that plan
                  // is the first case class item built for it, and that item supplies the
                  // variables.
                  String adhocParentTicket = nodeValue(childNode.getParent().getParent().getParent().getId());
                  Map planVariables = ((ParameterizedTestItem)
                      TestPlanStorageService.getService().getTestPlan(adhocParentTicket).getAllTestItems().get(0)).getVariables();
                  testcaseset_inputs.add(new Input(key, (Variable) planVariables.get(inputRealValue)));
                }
              } else {
                testcaseset_inputs.add(new Input(key, value));
              }
            }
          }

        }
        Map temp_outputs = TestPlanStorageService
            .getService().getTestBag(testBagId).getNodeBag(stripTicketsFromAdHocNodeIds(parentNode.getUniqueId())).getOutputs();
        if (temp_outputs != null) {
          Map.Entry entry;
          String key;
          String value;
          for (Iterator it = temp_outputs.entrySet().iterator(); it.hasNext();) {
            entry = (Map.Entry)it.next();
            key = (String)entry.getKey();
            value= (String)entry.getValue();
            if (!value.equals(DONOTPASS)) {
              // Outputs are added only inside an ad hoc setup or teardown suite, and each is bound
              // to the plan variable named by the output's value.
              if (isNodeType(childNode.getParent().getParent(), ADHOCSETUPTESTSUITE) || isNodeType(childNode.getParent().getParent(),
                  ADHOCTEARDOWNTESTSUITE)) {
                String adhocParentTicket = nodeValue(childNode.getParent().getParent().getParent().getId());
                Map planVariables = ((ParameterizedTestItem)
                    TestPlanStorageService.getService().getTestPlan(adhocParentTicket).getAllTestItems().get(0)).getVariables();
                testcaseset_outputs.add(new Output(key, (Variable) planVariables.get(value)));
              }
            }
          }

        }
        ParameterizedTestItem parameterizedTestItem = new
            ParameterizedTestItem(TESTCASECLASS,
            childNodeReference, null, testcaseset_inputs, testcaseset_vars, testcaseset_outputs);
        TestPlanStorageService
            .getService().getTestPlan(testCaseTicket).addTestItem(parameterizedTestItem);
      }
    }

    // Suites are prepared only after every case class item is in testCaseTicket. Cases inside
    // these suites look up variables from that plan's first item through this node's rewritten id.
    children = compoundCaseNode.getChildren();
    do {
      if (!children.hasNext())
        break;
      childNode = (TreeNode) children.next();
      childNodeType = nodeType(childNode);
      if (childNodeType.equals(ADHOCSETUPTESTSUITE))
        prepareTicketOfSuiteNode(testBagId, typeCaseTicket, childNode);
      if (childNodeType.equals(ADHOCTEARDOWNTESTSUITE))
        prepareTicketOfSuiteNode(testBagId, teardownSuiteTicket, childNode);
    } while (true);
  }

  /**
   * Fills the plan for ticket with one test item per child of testSuiteNode and recurses into ad
   * hoc suites and cases. Each of those receives new tickets from TestPlanStorageService. The plan
   * is cleared first, so repeated preparation does not duplicate items.
   */
  protected final void prepareTicketOfSuiteNode(String testBagId, String ticket, TreeNode testSuiteNode) {
    TestPlanStorageService
        .getService().getTestPlan(ticket).clearAllTestItems();
    Iterator children = testSuiteNode.getChildren();
    do {
      if (!children.hasNext())
        break;
      TreeNode childNode = (TreeNode) children.next();
      String childNodeType = nodeType(childNode);
      String childNodeName = childNode.getLabel();
      TestItem testItem = null;
      if (childNodeType.equals(ADHOCTESTSUITE)) {
        String adhocTestSuiteTicket = TestPlanStorageService.getService().getTicket();
        // The id is rewritten to "<count>;adhoctestsuite;<new ticket>" before recursing.
        // Descendants can then find this suite's ticket through nodeValue of their ancestor's id.
        childNode.setId((new StringBuilder()).append(getIdCountFromId(childNode.getId())).append(normalizeAdHocNode(ADHOCTESTSUITE, adhocTestSuiteTicket))
            .toString());
        prepareTicketOfSuiteNode(testBagId, adhocTestSuiteTicket, childNode);
        testItem = new TestItem(childNodeType,
            adhocTestSuiteTicket, null);
      }
      // An ad hoc case needs three tickets: one for its setup suite, one for its case class items
      // and one for its teardown suite. The AdHocTestCaseItem records all three.
      if (childNodeType.equals(ADHOCTESTCASE)) {
        String adhocTestCaseTicket = TestPlanStorageService.getService().getTicket();
        String typeCaseTicket = TestPlanStorageService.getService().getTicket();
        String teardownSuiteTicket = TestPlanStorageService.getService().getTicket();
        // Stamping the case ticket into the id must happen before prepareTicketOfCaseNode. Cases
        // in its setup or teardown suites read this ticket from the id to reach the plan holding
        // the case class variables.
        childNode.setId((new StringBuilder()).append(getIdCountFromId(childNode.getId())).append(normalizeAdHocNode(ADHOCTESTCASE, adhocTestCaseTicket))
            .toString());
        prepareTicketOfCaseNode(testBagId, typeCaseTicket, adhocTestCaseTicket, teardownSuiteTicket, childNode);
        testItem = new AdHocTestCaseItem(typeCaseTicket + "",
            adhocTestCaseTicket + "", teardownSuiteTicket + "");
      }
      // Plain suites are referenced by label only; no inputs, outputs or variables are attached.
      if (childNodeType.equals(TESTSUITE)) {
        testItem = new TestItem(childNodeType, childNodeName,
            null);
      }
      // A plain case gets inputs and outputs from its own node bag. DONOTPASS and variable rules
      // are the same as for case classes in prepareTicketOfCaseNode, but here the parent is
      // checked instead of the grandparent.
      if (childNodeType.equals(TESTCASE)) {
        List testcase_inputs = new ArrayList();
        List testcase_outputs = new ArrayList();
        Map temp_inputs = TestPlanStorageService
            .getService().getTestBag(testBagId).getNodeBag(stripTicketsFromAdHocNodeIds(childNode.getUniqueId())).getInputs();
        if (temp_inputs != null) {
          for (Iterator it = temp_inputs.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String key;
            String value;
            key = (String) entry.getKey();
            value = (String) entry.getValue();
            if (!value.equals(DONOTPASS)) {
              if (isInputFromVariable(value)) {
                String inputRealValue = inputVariableName(value);
                if (isNodeType(childNode.getParent(), ADHOCSETUPTESTSUITE) || isNodeType(childNode.getParent(), ADHOCTEARDOWNTESTSUITE)) {
                  // Two levels up is the ad hoc case that owns this setup or teardown suite. Its
                  // id value names the plan whose first item provides the variables.
                  String adhocParentTicket = nodeValue(childNode.getParent().getParent().getId());
                  Map planVariables = ((ParameterizedTestItem)
                      TestPlanStorageService.getService().getTestPlan(adhocParentTicket).getAllTestItems().get(0)).getVariables();
                  testcase_inputs.add(new Input(key, (Variable) planVariables.get(inputRealValue)));
                }
              } else {
                testcase_inputs.add(new Input(key, value));
              }
            }
          }

        }
        Map temp_outputs = TestPlanStorageService
            .getService().getTestBag(testBagId).getNodeBag(stripTicketsFromAdHocNodeIds(childNode.getUniqueId())).getOutputs();
        if (temp_outputs != null) {
          for (Iterator it = temp_outputs.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String key;
            String value;
            key = (String) entry.getKey();
            value = (String) entry.getValue();
            // Outputs are kept only when not DONOTPASS and only inside an ad hoc setup or teardown
            // suite; elsewhere every output is dropped.
            if (!value.equals(DONOTPASS) && (isNodeType(childNode.getParent(), ADHOCSETUPTESTSUITE) || isNodeType(childNode.getParent(),
                ADHOCTEARDOWNTESTSUITE))) {
              String adhocParentTicket = nodeValue(childNode.getParent().getParent().getId());
              Map planVariables = ((ParameterizedTestItem)
                  TestPlanStorageService.getService().getTestPlan(adhocParentTicket).getAllTestItems().get(0)).getVariables();
              testcase_outputs.add(new Output(key, (Variable) planVariables.get(value)));
            }
          }
        }
        testItem = new ParameterizedTestItem(childNodeType,
            childNodeName, null, testcase_inputs, null, testcase_outputs);
      }
      // A case class in a suite carries only variables from its node bag; inputs and outputs are
      // passed as null.
      if (childNodeType.equals(TESTCASECLASS)) {
        Map testcaseset_vars = new HashMap();
        Map temp_vars = TestPlanStorageService
            .getService().getTestBag(testBagId).getNodeBag(stripTicketsFromAdHocNodeIds(childNode.getUniqueId())).getVariables();
        if (temp_vars != null) {
          for (Iterator it = temp_vars.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            testcaseset_vars.put(key, new Variable(key, value, true, false));
          }

        }
        testItem = new ParameterizedTestItem(childNodeType,
            childNodeName, null, null, testcaseset_vars, null);
      }
      // Items are appended in child order, so the plan follows the order of the tree's children.
      TestPlanStorageService.getService().getTestPlan(ticket).addTestItem(testItem);
    } while (true);
  }

  /**
   * Resolves an icon path through the current theme, using this component's page context.
   */
  protected final String getIconPath(String name) {
    return BrandingService.getThemeResolver().getResourcePath(name,
        getPageContext(), false);
  }

  /**
   * Orders objects by their upper-cased toString values, so "abc" and "ABC" compare equal. It is
   * Serializable so that sorted collections using it can be serialized with the component.
   */
  protected static class CaseInsensitiveComparator implements Comparator,Serializable {
    public int compare(Object o1, Object o2) {
      return o1.toString().toUpperCase().compareTo(o2.toString().toUpperCase());
    }
  }
}

/*
 * Drives a form for assembling and launching a test plan. onInit fills a source tree with
 * available suites or cases and creates an empty target tree under an ad hoc suite root. It also
 * fills the docbase, mode, language, application and network-location dropdowns, and prefills
 * login and path fields from request arguments or a properties file. Button handlers copy source
 * nodes into the target, add items by comma-separated name, delete or reorder children of ad hoc
 * suites, and build ad hoc case skeletons. The ticket field keys the plan and test bag in
 * TestPlanStorageService; onLaunch writes the form values into that bag, then continues editing
 * under a new ticket holding a duplicate. onRender resynchronises tree expandability, auto-login
 * controls and the launch button on every render.
 */
package com.seldevia.webcomponent.testtool;

import com.seldevia.fc.client.IDfNetworkLocationEntry;
import com.seldevia.web.common.AcsService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientNetworkLocationService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Image;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Password;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.form.control.databound.ArrayResultSet;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.repository.VisibleRepositoryService;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.test.TestFrameworkBootstrapService;
import com.seldevia.web.test.TestPlanStorageService;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Registers itself as its own control listener in onInit, so onControlInitialized can set the
 * network location panel's visibility from state computed during init.
 */
public class TestLauncher extends TestToolComponent implements IControlListener {
    /**
     * Flipped by onCompound and applied to the source tree on every render; the target tree is
     * always made expandable regardless of this flag.
     */
    private boolean m_isExpandableCompoundCaseNodes = true;
    /**
     * Becomes true only when the showDetailedTree init argument equals "true"; while set, the
     * source tree is annotated after each rebuild in onInit and onSwitchMode.
     */
    private boolean m_showDetailedTree = false;
    /**
     * Set true by prepareDefaults when user, password and docbase all resolve to non-null values,
     * or changed by the auto-login radios; onLaunch copies login settings into the test bag only
     * while it is true.
     */
    private boolean m_isAutoLogin = false;
    /**
     * Sent to the client on every render and updated from the client through onShowDetail.
     */
    private boolean m_isShowDetails = true;
    /**
     * True only when ACS transfer is enabled and at least one client network location exists; read
     * when the network location panel is initialised.
     */
    private boolean m_bIsDistributedDeployment = false;
    /**
     * Key for the test plan and test bag in TestPlanStorageService; replaced with a fresh ticket
     * in onInit and again after every launch.
     */
    private String m_ticket = "-1";
    public static final String CONTROL_TARGETTREE = "targettree";
    public static final String CONTROL_SOURCETREE = "sourcetree";
    public static final String CONTROL_COMPOUND = "compound";
    public static final String CONTROL_AUTOLOGIN_TRUE = "autologintrue";
    public static final String CONTROL_AUTOLOGIN_FALSE = "autologinfalse";
    public static final String CONTROL_USER = "user";
    public static final String CONTROL_PASSWORD = "password";
    public static final String CONTROL_FOLDERPATH = "folderpath";
    public static final String CONTROL_ABORTRUNONJAVASCRIPTERRORS = "abortrunonjavascripterrors";
    public static final String CONTROL_CLIENTDATAFOLDERPATH = "clientdatafolderpath";
    public static final String CONTROL_SERVERDATAFOLDERPATH = "serverdatafolderpath";
    public static final String CONTROL_RESULTPATH = "resultpath";
    public static final String CONTROL_DOCBASE = "docbase";
    public static final String CONTROL_LANGUAGE = "language";
    public static final String CONTROL_NETWORKLOCATION = "networklocation";
    public static final String CONTROL_NETWORK_LOCATION_PANEL = "networklocationpanel";
    public static final String CONTROL_LAUNCH = "launch";
    public static final String CONTROL_SWITCHMODE = "switchmode";
    public static final String CONTROL_SHOWMORE = "show_more_link";
    public static final String CONTROL_HIDEMORE = "hide_more_link";
    public static final String CONTROL_SHOWMORE_IMAGE = "show_more_image";
    public static final String CONTROL_HIDEMORE_IMAGE = "hide_more_image";
    public static final String CONTROL_ADDBYNAME_TEXTBOX = "addbyname_textbox";
    public static final String CONTROL_ADDTESTSUITEBYNAME_BUTTON = "addtestsuitebyname_button";
    public static final String CONTROL_ADDTESTCASEBYNAME_BUTTON = "addtestsuitebyname_button";
    public static final String CONTROL_APPLICATION = "application";
    public static final String CONTROL_APPLICATION_PANEL = "applicationpanel";
    /**
     * True only when the bootstrap service reports application options; every access to the
     * application dropdown is guarded by it because the application panel is hidden otherwise.
     */
    public boolean m_isApplicationPresent = false;
    /**
     * Field names of the two-column table fed to the network location dropdown; they match the
     * names used in initNetworkLocationDropDown.
     */
    public static final String COLUMN_NETWORK_LOCATION_ID = "networkLocationId";
    public static final String COLUMN_NETWORK_LOCATION_LABEL = "networkLocationLabel";

    /**
     * Order matters here: the trees and dropdowns are filled first, the listener is registered,
     * and prepareDefaults runs last because it writes values into controls populated above.
     */
    public void onInit(ArgumentList node) {
        super.onInit(node);
        if (node.get("showDetailedTree") != null && node.get("showDetailedTree").equals("true")) {
            this.m_showDetailedTree = true;
        }

        // Each component instance starts with its own ticket, so plans edited in different
        // instances do not share storage.
        this.m_ticket = TestPlanStorageService.getService().getTicket();
        Tree target = (Tree) this.getControl("targettree", TestToolTree.class);
        // The root id is built the same way as nested ad hoc suite ids in onAddAdHocNode, but with
        // -1 in place of a generated UID.
        TreeNode rootNode = target.createRootNode(-1 + this.normalizeAdHocNode("adhoctestsuite", ""), (String) null,
                "Test Plan");
        rootNode.setNodeState(2);
        rootNode.setIcon(this.getIconPath("images/testtool/adhocsuite.gif"));
        target.setMultiselect(true);
        TestToolTree source = (TestToolTree) this.getControl("sourcetree", TestToolTree.class);
        this.initializeTreeWithAllTestSuites(source);
        if (this.m_showDetailedTree) {
            source.annotateTree(source.getRootNode());
        }

        source.setMultiselect(true);
        ((Checkbox) this.getControl("compound", Checkbox.class)).setValue(this.m_isExpandableCompoundCaseNodes);
        ((Text) this.getControl("resultpath", Text.class))
                .setValue(this.getPageContext().getServletContext().getRealPath("/webtop/testresult/"));
        String[] docbases = (String[]) ((String[]) VisibleRepositoryService.getInstance().getAvailableDocbases()
                .toArray(new String[0]));
        // Repository names are sorted case-insensitively before being wrapped in a single-column
        // result set named docbase.
        Arrays.sort(docbases, new TestToolComponent.CaseInsensitiveComparator());
        ArrayResultSet ab = new ArrayResultSet(docbases, "docbase");
        ((DataDropDownList) this.getControl("docbase", DataDropDownList.class)).getDataProvider()
                .setScrollableResultSet(ab);
        // These two values are exactly the strings compared in onSwitchMode.
        String[] switchModeList = new String[]{"testsuite", "testcase"};
        ArrayResultSet rs = new ArrayResultSet(switchModeList, "switchmode");
        ((DataDropDownList) this.getControl("switchmode", DataDropDownList.class)).getDataProvider()
                .setScrollableResultSet(rs);
        this.initLanguageDropdown();
        // The list is read twice from the bootstrap service, once for its size and once for its
        // contents, and then converted to a sorted array.
        int numOfAppOptions = TestFrameworkBootstrapService.getApplicationOptions().size();
        String[] appOptions = (String[]) TestFrameworkBootstrapService.getApplicationOptions()
                .toArray(new String[numOfAppOptions]);
        // With no options the panel is hidden and m_isApplicationPresent stays false, which
        // disables every later use of the application dropdown.
        if (appOptions.length != 0) {
            Arrays.sort(appOptions, new TestToolComponent.CaseInsensitiveComparator());
            ArrayResultSet appOptionsResultSet = new ArrayResultSet(appOptions, "application");
            ((DataDropDownList) this.getControl("application", DataDropDownList.class)).getDataProvider()
                    .setScrollableResultSet(appOptionsResultSet);
            this.m_isApplicationPresent = true;
        } else {
            ((Panel) this.getControl("applicationpanel", Panel.class)).setVisible(false);
        }

        this.initNetworkLocationDropDown();
        this.addControlListener(this);
        // Launch starts disabled; onRender enables it once the plan root has children.
        this.getControl("launch", Button.class).setEnabled(false);
        this.prepareDefaults(node);
    }

    public void onRender() {
        super.onRender();
        // Source expandability follows the checkbox flag while the target is always expandable;
        // the checkbox is then reset from the flag, so it cannot drift from the stored state.
        this.expandableCompoundCaseNodes((Tree) this.getControl("sourcetree"), this.m_isExpandableCompoundCaseNodes);
        Tree target = (Tree) this.getControl("targettree");
        this.expandableCompoundCaseNodes(target, true);
        ((Checkbox) this.getControl("compound")).setValue(this.m_isExpandableCompoundCaseNodes);
        // Reapplied on each render so the radios and the enabled state of the login fields always
        // match the flag, including a flag set by prepareDefaults during init.
        this.autoLogin(this.isAutoLogin());
        ArgumentList argumentList = new ArgumentList();
        // The client event carries the selected target node's uniqueID only when a node is
        // selected, plus the showDetails flag as "true" or "false".
        if (target.getSelectedNode() != null) {
            argumentList.add("uniqueID", target.getSelectedNode().getUniqueId());
        }

        argumentList.add("showDetails", String.valueOf(this.m_isShowDetails));
        this.setClientEvent("onClientRender", argumentList);
        // Launch is enabled only when the plan root has at least one child. This runs after every
        // request, so deleting the last item disables it again.
        if (target.getRootNode().getChildrenCount() == 0) {
            this.getControl("launch").setEnabled(false);
        } else {
            this.getControl("launch").setEnabled(true);
        }

    }

    /**
     * Only nodes of type adhoctestsuite accept new children here; a null node returns false before
     * isNodeType is reached.
     */
    protected boolean canNodeTakeNewChildren(TreeNode node) {
        return node != null && this.isNodeType(node, "adhoctestsuite");
    }

    /**
     * Each selected source node is added under the single selected target node. Nothing happens
     * when no target is selected, no source nodes are selected, or the target is not an ad hoc
     * suite.
     */
    public void onAdd(Button button, ArgumentList functionArguments) {
        TreeNode[] nodes = ((Tree) this.getControl("sourcetree")).getSelectedNodes();
        Tree target = (Tree) this.getControl("targettree");
        TreeNode targetNode = target.getSelectedNode();
        if (targetNode != null && nodes != null && this.canNodeTakeNewChildren(targetNode)) {
            for (int i = 0; i < nodes.length; ++i) {
                this.addTestNodeToTargetNode(nodes[i], target, targetNode);
            }
        }

    }

    /**
     * The processor creates a case node under the target first, then lets addCompoundCaseTreeNode
     * fill it. A positive return counts as a failure and the new node is removed again, so a
     * failed name leaves nothing in the tree.
     */
    public void onAddTestCaseByName(Button button, ArgumentList functionArguments) {
        this.addTestItemByName(new TestLauncher.AddTestItemByNameProcessor() {
            public int addTestItemToNode(String caseId, Tree targetTree, TreeNode targetNode) {
                TreeNode caseNode = targetTree.createNode(TestLauncher.this.getUID()
                        + TestLauncher.this.normalizeCaseTestNodeId(caseId), null, caseId, targetNode);
                // The returned count is passed back unchanged; addTestItemByName treats any value
                // above zero as a failed name.
                int ret = TestLauncher.this.addCompoundCaseTreeNode(caseId, caseNode, targetTree);
                if (ret > 0) {
                    TreeNode parent = caseNode.getParent();
                    parent.removeChild(caseNode);
                }

                return ret;
            }

            public String getItemType() {
                return "testcase";
            }
        });
    }

    /**
     * Suite counterpart of onAddTestCaseByName: creates a suite node, fills it through
     * addSuiteTreeNode, and removes the node again when the returned count is positive.
     */
    public void onAddTestSuiteByName(Button button, ArgumentList functionArguments) {
        this.addTestItemByName(new TestLauncher.AddTestItemByNameProcessor() {
            public int addTestItemToNode(String suiteId, Tree targetTree, TreeNode targetNode) {
                TreeNode suiteNode = targetTree.createNode(TestLauncher.this.getUID()
                        + TestLauncher.this.normalizeSuiteTestNodeId(suiteId), null, suiteId, targetNode);
                int ret = TestLauncher.this.addSuiteTreeNode(suiteId, suiteNode, targetTree);
                if (ret > 0) {
                    TreeNode parent = suiteNode.getParent();
                    parent.removeChild(suiteNode);
                }

                return ret;
            }

            public String getItemType() {
                return "testsuite";
            }
        });
    }

    /**
     * Splits the textbox on commas, trims each name, and hands it to the processor with the
     * selected target node. Failures are gathered into one alert. For example, input "a, b" where
     * only b fails gives "The following items have failed to be added:\nb\nThere may be errors in
     * the testcases or they do not exist." for the case processor.
     */
    private void addTestItemByName(TestLauncher.AddTestItemByNameProcessor processor) {
        ArgumentList argumentList = new ArgumentList();
        Tree target = (Tree) this.getControl("targettree");
        TreeNode targetNode = target.getSelectedNode();
        StringBuffer buffer = null;
        // The whole operation is skipped unless the selected target node is an ad hoc suite.
        if (this.canNodeTakeNewChildren(targetNode)) {
            String comboVal = ((Text) this.getControl("addbyname_textbox")).getValue();
            // An empty textbox still yields one empty name, because "".split(",") returns a
            // one-element array; that name goes to the processor like any other.
            String[] names = comboVal.split(",");

            for (int i = 0; i < names.length; ++i) {
                String name = names[i];
                name = name.trim();
                if (processor.addTestItemToNode(name, target, targetNode) > 0) {
                    // The buffer is created only on the first failure, so no alert is sent when
                    // every name succeeds.
                    if (buffer == null) {
                        buffer = new StringBuffer().append("The following items have failed to be added:\n");
                    }

                    buffer.append(name).append("\n");
                }
            }

            if (buffer != null) {
                buffer.append("There may be errors in the ").append(processor.getItemType())
                        .append("s or they do not exist.");
                argumentList.add("message", buffer.toString());
                this.setClientEvent("onAlert", argumentList);
            }
        }

    }

    /**
     * Removes each selected node only when its parent is one of the three ad hoc suite types.
     * Before each removal, selection moves to the previous sibling, else the next sibling, else
     * the parent, so the target tree keeps a selected node.
     */
    public void onDelete(Button button, ArgumentList functionArguments) {
        Tree tree = (Tree) this.getControl("targettree");
        TreeNode[] nodes = tree.getSelectedNodes();

        for (int i = 0; i < nodes.length; ++i) {
            TreeNode n = nodes[i];
            if (n != null && (this.isNodeType(n.getParent(), "adhoctestsuite")
                    || this.isNodeType(n.getParent(), "adhocsetuptestsuite")
                    || this.isNodeType(n.getParent(), "adhocteardowntestsuite"))) {
                // The parent is captured before removal, and the replacement selection is chosen
                // while n is still attached to it.
                TreeNode parent = n.getParent();
                if (this.previousSibling(n) != null) {
                    tree.setSelectedNode(this.previousSibling(n));
                } else if (this.nextSibling(n) != null) {
                    tree.setSelectedNode(this.nextSibling(n));
                } else {
                    tree.setSelectedNode(parent);
                }

                parent.removeChild(n);
            }
        }

    }

    /**
     * Reordering is allowed only for direct children of ad hoc, ad hoc setup or ad hoc teardown
     * suites; any other node, or no selection, is ignored.
     */
    public void onUp(Button button, ArgumentList functionArguments) {
        TreeNode n = ((Tree) this.getControl("targettree")).getSelectedNode();
        if (n != null && (this.isNodeType(n.getParent(), "adhoctestsuite")
                || this.isNodeType(n.getParent(), "adhocsetuptestsuite")
                || this.isNodeType(n.getParent(), "adhocteardowntestsuite"))) {
            this.moveTreeNodeUp(n);
        }

    }

    /**
     * Same parent-type check as onUp, moving the selected node one place down instead.
     */
    public void onDown(Button button, ArgumentList functionArguments) {
        TreeNode n = ((Tree) this.getControl("targettree")).getSelectedNode();
        if (n != null && (this.isNodeType(n.getParent(), "adhoctestsuite")
                || this.isNodeType(n.getParent(), "adhocsetuptestsuite")
                || this.isNodeType(n.getParent(), "adhocteardowntestsuite"))) {
            this.moveTreeNodeDown(n);
        }

    }

    /**
     * Clears the target tree and, under the unchanged ticket, both the stored plan items and the
     * test bag. The launch button is made visible here, and onRender decides whether it is
     * enabled.
     */
    public void onReset(Button button, ArgumentList functionArguments) {
        ((Tree) this.getControl("targettree")).getRootNode().clearChildren();
        TestPlanStorageService.getService().getTestPlan(this.m_ticket).clearAllTestItems();
        TestPlanStorageService.getService().getTestBag(this.m_ticket).clear();
        this.getControl("launch").setVisible(true);
    }

    /**
     * Rebuilds the source tree for the chosen mode; any value other than testcase or testsuite
     * leaves the tree as it was. Annotation still runs when detailed mode is on.
     */
    public void onSwitchMode(DataDropDownList ddl, ArgumentList functionArguments) {
        TestToolTree source = (TestToolTree) this.getControl("sourcetree");
        if (ddl.getValue().equals("testcase")) {
            this.initializeTreeWithAllTestCases(source);
        }

        if (ddl.getValue().equals("testsuite")) {
            this.initializeTreeWithAllTestSuites(source);
        }

        if (this.m_showDetailedTree) {
            source.annotateTree(source.getRootNode());
        }

    }

    /**
     * Picks the client editor from the selected node's type. Test cases and ad hoc cases get the
     * case editor together with a related class node id, case classes get the class editor, setup
     * suites get the suite editor, and any other type sends nothing.
     */
    public void onEditParameters(Button button, ArgumentList functionArguments) {
        TreeNode node = ((Tree) this.getControl("targettree")).getSelectedNode();
        String ticket = this.m_ticket;
        ArgumentList argumentList = new ArgumentList();
        if (!this.isNodeType(node, "testcase") && !this.isNodeType(node, "adhoctestcase")) {
            if (this.isNodeType(node, "testcaseclass")) {
                argumentList.add("ticket", ticket);
                argumentList.add("nodeId", node.getUniqueId());
                this.setClientEvent("onClientEditTestCaseClassParameters", argumentList);
            } else if (this.isNodeType(node, "adhocsetuptestsuite")) {
                argumentList.add("ticket", ticket);
                argumentList.add("nodeId", node.getUniqueId());
                this.setClientEvent("onClientEditTestSuiteParameters", argumentList);
            }
        } else {
            // Target stays empty when the node has no grandparent or the grandparent has no
            // testcaseclass child.
            String target = "";
            if (node.getParent() != null && node.getParent().getParent() != null) {
                Iterator children = node.getParent().getParent().getChildren();

                // The loop does not stop at the first match, so when several testcaseclass
                // children exist, the last one wins.
                while (children.hasNext()) {
                    TreeNode child = (TreeNode) children.next();
                    if (this.isNodeType(child, "testcaseclass")) {
                        target = child.getUniqueId();
                    }
                }
            }

            argumentList.add("ticket", ticket);
            argumentList.add("nodeId", node.getUniqueId());
            argumentList.add("target", target);
            this.setClientEvent("onClientEditTestCaseParameters", argumentList);
        }

    }

    /**
     * Flips the stored flag instead of reading the checkbox, so each checkbox event must
     * correspond to exactly one change; onRender writes the flag back into the checkbox.
     */
    public void onCompound(Checkbox sender, ArgumentList functionArguments) {
        this.m_isExpandableCompoundCaseNodes = !this.m_isExpandableCompoundCaseNodes;
    }

    /**
     * Only works when the selected target node is one of the three ad hoc suite types. The type
     * argument chooses between a nested ad hoc suite and an ad hoc case skeleton; any other type
     * adds nothing.
     */
    public void onAddAdHocNode(Image image, ArgumentList functionArguments) {
        Tree tree = (Tree) this.getControl("targettree");
        TreeNode source = tree.getSelectedNode();
        if (!this.isNodeType(source, "adhoctestsuite") && !this.isNodeType(source, "adhocsetuptestsuite")
                && !this.isNodeType(source, "adhocteardowntestsuite")) {
            return;
        }

        TreeNode parent;
        if (functionArguments.get("type").equals("adhoctestsuite")) {
            // Each created node gets a fresh UID prefix, so repeated additions produce distinct
            // ids even though the normalized part is the same.
            String nid = this.getUID();
            parent = tree.createNode(nid + this.normalizeAdHocNode("adhoctestsuite", ""), (String) null, "AdHocTestSuite",
                    source);
            parent.setIcon(this.getIconPath("images/testtool/adhocsuite.gif"));
        }

        if (functionArguments.get("type").equals("adhoctestcase")) {
            // an ad hoc test case gets a setup suite, a case class placeholder and a teardown suite
            String nid = this.getUID();
            TreeNode caseNode = tree.createNode(nid + this.normalizeAdHocNode("adhoctestcase", ""), (String) null,
                    "AdHocTestCase", source);
            caseNode.setIcon(this.getIconPath("images/testtool/adhoccompoundcase.gif"));
            String setup = this.getUID();
            // Children are created in the order Setup, class placeholder, TearDown, which fixes
            // their display order under the case node.
            TreeNode nodeSetup = tree.createNode(setup + this.normalizeAdHocNode("adhocsetuptestsuite", ""), (String) null,
                    "Setup", caseNode);
            nodeSetup.setIcon(this.getIconPath("images/testtool/setup.gif"));
            nodeSetup.setNodeState(3);
            String caseClass = this.getUID();
            // The class node carries a placeholder id and a label asking for a real case class;
            // onEditParameters finds it later as the testcaseclass child of the case.
            TreeNode classNode = tree.createNode(caseClass + this.normalizeCaseClassTestNodeId("%%%CLASSREQUIRED%%%"),
                    (String) null, "Please add a caseclass to me", caseNode);
            classNode.setIcon(this.getIconPath("images/testtool/class.gif"));
            classNode.setNodeState(3);
            String teardown = this.getUID();
            TreeNode teardownNode = tree.createNode(teardown + this.normalizeAdHocNode("adhocteardowntestsuite", ""),
                    (String) null, "TearDown", caseNode);
            teardownNode.setIcon(this.getIconPath("images/testtool/teardown.gif"));
            teardownNode.setNodeState(3);
        }

    }

    /**
     * Passes the current ticket as both ticket arguments to prepareTicketOfSuiteNode for the whole
     * target tree, then asks the client to open the XML editor for that ticket.
     */
    public void onEdit(Button button, ArgumentList functionArguments) {
        TreeNode node = ((Tree) this.getControl("targettree")).getRootNode();
        String ticket = this.m_ticket;
        this.prepareTicketOfSuiteNode(this.m_ticket, ticket, node);
        ArgumentList argumentList = new ArgumentList();
        argumentList.add("ticket", ticket);
        this.setClientEvent("onEditXml", argumentList);
    }

    /**
     * Works on the source tree's selection and skips its root. Suites send the value derived from
     * the node id, while cases send their label as the id, and only when the configuration holds a
     * matching testcase element.
     */
    public void onInfo(Button button, ArgumentList functionArguments) {
        TreeNode source = ((Tree) this.getControl("sourcetree")).getSelectedNode();
        ArgumentList argumentList = new ArgumentList();
        if (this.isNodeType(source, "testsuite") && !this.isRootNode(source)) {
            argumentList.add("type", "testsuite");
            argumentList.add("value", this.nodeValue(source.getId()));
            this.setClientEvent("onClientInfo", argumentList);
        } else if (this.isNodeType(source, "testcase") && !this.isRootNode(source)) {
            String testCaseId = source.getLabel();
            // Builds a config query of the form testcase[id=<label>]; null or an empty array means
            // no info event is sent.
            IConfigElement[] arrayCases = ConfigService.getPrimaryElements("testcase[id=" + testCaseId + "]");
            if (arrayCases != null && arrayCases.length > 0) {
                argumentList.add("type", "testcase");
                argumentList.add("value", testCaseId);
                this.setClientEvent("onClientInfo", argumentList);
            }
        }

    }

    /**
     * Refreshes the configuration and the data dictionary cache on the server before telling the
     * client to refresh, so the client reloads against updated data.
     */
    public void onRefresh(Button button, ArgumentList functionArguments) {
        ConfigService.refresh();
        DocbaseUtils.refreshDDCacheFlushKeys();
        this.setClientEvent("onClientRefresh", (ArgumentList) null);
    }

    /**
     * For user, password, docbase and application, a non-empty argument wins, else a non-empty
     * default from the properties file, else the argument as given (possibly null or empty). For
     * example, an empty username argument with a DEFAULT_USERNAME of u1 yields u1.
     */
    private void prepareDefaults(ArgumentList functionArguments) {
        Properties defaults = new Properties();
        String dUsername = null;
        String dPassword = null;
        String dDocbase = null;
        String dAppOption = null;
        String dFolderPath = null;
        String dClientDataFolderPath = null;
        String dServerDataFolderPath = null;
        String user_name;
        String password;
        String docbase;
        String workspaceFolderPath;

        try {
            // user_name briefly holds the web application's root path for locating the properties
            // file, and is reused below for the actual username.
            user_name = this.getPageContext().getServletContext().getRealPath("/");
            defaults.load(new FileInputStream(user_name
                    + "/webcomponent/strings/com/seldevia/webcomponent/testtool/TestToolNLSProp.properties"));
            dUsername = defaults.getProperty("DEFAULT_USERNAME");
            dPassword = defaults.getProperty("DEFAULT_PASSWORD");
            dDocbase = defaults.getProperty("DEFAULT_DOCBASE");
            dAppOption = defaults.getProperty("DEFAULT_APPOPTION");
            dFolderPath = defaults.getProperty("DEFAULT_FOLDERPATH");
            dClientDataFolderPath = defaults.getProperty("DEFAULT_CLIENTDATAFOLDERPATH");
        } catch (IOException e) {
            // the defaults file is optional
        }

        user_name = functionArguments.get("username");
        password = functionArguments.get("password");
        docbase = functionArguments.get("docbase");
        workspaceFolderPath = functionArguments.get("appOption");
        if ((user_name == null || user_name.length() == 0) && dUsername != null && dUsername.length() != 0) {
            user_name = dUsername;
        }

        if ((password == null || password.length() == 0) && dPassword != null && dPassword.length() != 0) {
            password = dPassword;
        }

        if ((docbase == null || docbase.length() == 0) && dDocbase != null && dDocbase.length() != 0) {
            docbase = dDocbase;
        }

        if ((workspaceFolderPath == null || workspaceFolderPath.length() == 0) && dAppOption != null
                && dAppOption.length() != 0) {
            workspaceFolderPath = dAppOption;
        }

        // Empty strings count as present here, since only null is tested. This only ever switches
        // auto-login on; it never turns it off.
        if (user_name != null && password != null && docbase != null) {
            this.setAutoLogin(true);
        }

        ((Text) this.getControl("user", Text.class)).setValue(user_name);
        ((Password) this.getControl("password", Password.class)).setValue(password);
        ((DataDropDownList) this.getControl("docbase")).setValue(docbase);
        // The application dropdown is written only when options exist, since the panel is hidden
        // otherwise.
        if (this.m_isApplicationPresent) {
            ((DataDropDownList) this.getControl("application")).setValue(workspaceFolderPath);
        }

        // workspaceFolderPath is reused for the folder path. Unlike the login fields, a non-null
        // but empty argument is kept here, and the default applies only when the argument is
        // absent.
        workspaceFolderPath = functionArguments.get("folderPath");
        if (workspaceFolderPath == null) {
            if (dFolderPath == null) {
                workspaceFolderPath = "";
            } else {
                workspaceFolderPath = dFolderPath;
            }
        }

        ((Text) this.getControl("folderpath", Text.class)).setValue(workspaceFolderPath);
        String clientDataFolderPath = functionArguments.get("clientdatafolderpath");
        if (clientDataFolderPath == null) {
            if (dClientDataFolderPath == null) {
                clientDataFolderPath = "";
            } else {
                clientDataFolderPath = dClientDataFolderPath;
            }
        }

        ((Text) this.getControl("clientdatafolderpath", Text.class)).setValue(clientDataFolderPath);
        String serverDataFolderPath = functionArguments.get("serverdatafolderpath");
        if (serverDataFolderPath == null) {
            if (dServerDataFolderPath == null) {
                serverDataFolderPath = "";
            } else {
                serverDataFolderPath = dServerDataFolderPath;
            }
        }

        ((Text) this.getControl("serverdatafolderpath", Text.class)).setValue(serverDataFolderPath);
    }

    /**
     * Finalises the ticket's suite nodes, records the leaf count, copies form values into the test
     * bag, and then rotates the ticket. Login values are stored only in auto-login mode, while the
     * abort flag and all paths are always stored.
     */
    public void onLaunch(Button button, ArgumentList functionArguments) {
        TreeNode rootNode = ((Tree) this.getControl("targettree")).getRootNode();
        String ticket = this.m_ticket;
        this.prepareTicketOfSuiteNode(this.m_ticket, ticket, rootNode);
        List allLeaves = this.getAllLeaves(rootNode, false);
        // The leaf count is stored as a string, so three leaves give "3".
        TestPlanStorageService.getService().getTestBag(ticket).setClasscount(allLeaves.size() + "");
        ArgumentList argumentList = new ArgumentList();
        // The argument list is built with the ticket before rotation, so the client launches the
        // bag that was just filled.
        argumentList.add("ticket", ticket);
        if (this.isAutoLogin()) {
            TestPlanStorageService.getService().getTestBag(ticket)
                    .setUser(((Text) this.getControl("user")).getValue());
            TestPlanStorageService.getService().getTestBag(ticket)
                    .setPassword(((Password) this.getControl("password")).getValue());
            TestPlanStorageService.getService().getTestBag(ticket)
                    .setDocbase(((DataDropDownList) this.getControl("docbase")).getValue());
            TestPlanStorageService.getService().getTestBag(ticket)
                    .setLocale(((DataDropDownList) this.getControl("language")).getValue());
            TestPlanStorageService.getService().getTestBag(ticket)
                    .setNetworkLocation(((DataDropDownList) this.getControl("networklocation")).getValue());
            if (this.m_isApplicationPresent) {
                TestPlanStorageService.getService().getTestBag(ticket)
                        .setAppOptionSelected(((DataDropDownList) this.getControl("application")).getValue());
            }
        }

        TestPlanStorageService.getService().getTestBag(ticket)
                .setAbortRunOnJavascriptError(((Checkbox) this.getControl("abortrunonjavascripterrors")).getValue());
        TestPlanStorageService.getService().getTestBag(ticket)
                .setFolderpath(((Text) this.getControl("folderpath")).getValue());
        TestPlanStorageService.getService().getTestBag(ticket)
                .setClientDataFolderPath(((Text) this.getControl("clientdatafolderpath")).getValue());
        TestPlanStorageService.getService().getTestBag(ticket)
                .setServerDataFolderPath(((Text) this.getControl("serverdatafolderpath")).getValue());
        String pathValue = ((Text) this.getControl("resultpath")).getValue();
        // A non-empty path gets exactly one trailing slash, so "out" becomes "out/" and "out/" is
        // unchanged; an empty path stays empty.
        if (!pathValue.equals("")) {
            pathValue = pathValue + (pathValue.endsWith("/") ? "" : "/");
        }

        TestPlanStorageService.getService().getTestBag(ticket).setResultpath(pathValue);
        // launched run keeps the old ticket; further editing continues on a copy under a new ticket
        String oldTicket = this.m_ticket;
        // The new ticket becomes the editing key while the launched bag remains stored under the
        // old one.
        this.m_ticket = TestPlanStorageService.getService().getTicket();
        TestPlanStorageService.getService().duplicateTestBag(oldTicket, this.m_ticket);
        this.setClientEvent("onLaunchClient", argumentList);
    }

    /**
     * Builds a two-column table of locale string and the locale's name in its own language, for
     * example fr_FR and français (France). If the dropdown holds a non-empty value not found in
     * the table, it is reset to the first locale, or to empty when none are supported.
     */
    protected final void initLanguageDropdown() {
        try {
            DataDropDownList languageId = (DataDropDownList) this.getControl("language", DataDropDownList.class);
            Locale[] supportedLocales = LocaleService.getSupportedLocales();
            String[][] tableInput = new String[supportedLocales.length][2];
            String[] fieldNames = new String[]{"locale", "language"};

            int i;
            for (i = 0; i < supportedLocales.length; ++i) {
                tableInput[i][0] = supportedLocales[i].toString();
                tableInput[i][1] = supportedLocales[i].getDisplayName(supportedLocales[i]);
            }

            TableResultSet table = new TableResultSet(tableInput, fieldNames);
            languageId.getDataProvider().setScrollableResultSet(table);
            String startLocale = languageId.getValue();
            if (startLocale != null && startLocale.length() > 0) {
                // Linear search that leaves i at the matching row, or at the array length when no
                // row matches.
                for (i = 0; i < supportedLocales.length && !tableInput[i][0].equals(startLocale); ++i) {
                    ;
                }

                // current value is not a supported locale: fall back to the first one
                if (i == supportedLocales.length) {
                    if (supportedLocales.length == 0) {
                        languageId.setValue("");
                    } else {
                        languageId.setValue(tableInput[0][0]);
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, checked or not, is rethrown unchecked as a WrapperRuntimeException.
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Called as the listener registered in onInit; only the network location panel is affected,
     * with visibility taken from the flag set in initNetworkLocationDropDown.
     */
    public void onControlInitialized(Form form, Control control) {
        if ("networklocationpanel".equals(control.getName())) {
            ((Panel) this.getControl("networklocationpanel")).setVisible(this.m_bIsDistributedDeployment);
        }

    }

    /**
     * Does nothing unless ACS read or write transfer is enabled. It then hides the dropdown and
     * panel and shows them only when client network locations exist. The table is filled with id
     * and name pairs, the service's current id is preselected when it is among them, and the value
     * is cleared otherwise.
     */
    protected void initNetworkLocationDropDown() {
        DataDropDownList networkLocationIdDDL = (DataDropDownList) this.getControl("networklocation",
                DataDropDownList.class);
        if (AcsService.getInstance().isAcsReadTransferEnabled() || AcsService.getInstance().isAcsWriteTransferEnabled()) {
            List availableNetworkLocations = ClientNetworkLocationService.getInstance()
                    .getAvailableClientNetworkLocations();
            Control networkLocationPanel = this.getControl("networklocationpanel", Panel.class);
            // The flag is reset before the availability check, so an empty or null location list
            // leaves the deployment marked non-distributed.
            this.m_bIsDistributedDeployment = false;
            networkLocationIdDDL.setVisible(false);
            networkLocationPanel.setVisible(false);
            if (availableNetworkLocations != null && !availableNetworkLocations.isEmpty()) {
                this.m_bIsDistributedDeployment = true;
                networkLocationPanel.setVisible(true);
                networkLocationIdDDL.setVisible(true);
                if (availableNetworkLocations != null) {
                    boolean selectedNetworkLocIDInAvailableNetworkLocs = false;
                    String value = ClientNetworkLocationService.getInstance().getClientNetworkLocationId();
                    String[][] tableInput = new String[availableNetworkLocations.size()][2];
                    String[] fieldNames = new String[]{"networkLocationId", "networkLocationLabel"};
                    int i = 0;
                    Iterator locations = availableNetworkLocations.iterator();

                    while (locations.hasNext()) {
                        IDfNetworkLocationEntry location = (IDfNetworkLocationEntry) locations.next();
                        tableInput[i][0] = location.getId();
                        tableInput[i][1] = location.getName();
                        ++i;
                        // The dropdown value is set inside the loop, before the data provider is
                        // installed; the clear after the loop happens only when no location
                        // matched.
                        if (value != null && value.equals(location.getId())) {
                            networkLocationIdDDL.setValue(value);
                            selectedNetworkLocIDInAvailableNetworkLocs = true;
                        }
                    }

                    TableResultSet table = new TableResultSet(tableInput, fieldNames);
                    networkLocationIdDDL.getDataProvider().setScrollableResultSet(table);
                    if (!selectedNetworkLocIDInAvailableNetworkLocs) {
                        networkLocationIdDDL.setValue("");
                    }
                }
            }
        }

    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any case; a missing or null argument
     * yields false.
     */
    public void onShowDetail(Control ctrl, ArgumentList functionArguments) {
        this.m_isShowDetails = Boolean.parseBoolean(functionArguments.get("showDetails"));
    }

    protected boolean isAutoLogin() {
        return this.m_isAutoLogin;
    }

    protected void setAutoLogin(boolean bAutoLogin) {
        this.m_isAutoLogin = bAutoLogin;
    }

    /**
     * Stores the flag, sets the two radios to opposite values, and enables the login fields only
     * while auto-login is on. The application dropdown is included only when it exists.
     */
    private void autoLogin(boolean bAutoLogin) {
        this.setAutoLogin(bAutoLogin);
        if (bAutoLogin) {
            ((Radio) this.getControl("autologintrue", Radio.class)).setValue(true);
            ((Radio) this.getControl("autologinfalse", Radio.class)).setValue(false);
        } else {
            ((Radio) this.getControl("autologinfalse", Radio.class)).setValue(true);
            ((Radio) this.getControl("autologintrue", Radio.class)).setValue(false);
        }

        this.getControl("user").setEnabled(bAutoLogin);
        this.getControl("password").setEnabled(bAutoLogin);
        this.getControl("docbase").setEnabled(bAutoLogin);
        this.getControl("language").setEnabled(bAutoLogin);
        if (this.m_isApplicationPresent) {
            this.getControl("application").setEnabled(bAutoLogin);
        }

        this.getControl("networklocation").setEnabled(bAutoLogin);
    }

    /**
     * Radio handlers route through autoLogin so the flag and the field states change together.
     */
    public void onSetAutoLoginTrue(Radio ctrl, ArgumentList functionArguments) {
        this.autoLogin(true);
    }

    public void onSetAutoLoginFalse(Radio ctrl, ArgumentList functionArguments) {
        this.autoLogin(false);
    }

    /**
     * Strategy for addTestItemByName: addTestItemToNode returns a positive value on failure, and
     * getItemType supplies the word pluralised with "s" in the failure alert.
     */
    private interface AddTestItemByNameProcessor {
        int addTestItemToNode(String itemId, Tree targetTree, TreeNode targetNode);

        String getItemType();
    }
}

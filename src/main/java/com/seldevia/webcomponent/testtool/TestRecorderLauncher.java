/*
 * Builds a recorded test from a target tree whose root holds setup, recording and teardown
 * branches, filling it from a source tree and turning it into parameterized test items in the test
 * plan storage service. Three tickets tie the work together: they are drawn in onInit, used as
 * keys for test bags and test plans while nodes are edited and recorded, and replaced after each
 * successful onRecord, with the class ticket's bag copied to the new ticket. Save and Load write
 * the tree, the tickets, both storage service instances and the form field values to a file
 * through the nested persistence class, and read them back. Field defaults come from request
 * arguments first, then a properties file, then fixed values.
 */
package com.seldevia.webcomponent.testtool;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Password;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.test.Input;
import com.seldevia.web.test.Output;
import com.seldevia.web.test.ParameterizedTestItem;
import com.seldevia.web.test.TestPlanStorageService;
import com.seldevia.web.test.Variable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Controller for Test Recorder
 */
public class TestRecorderLauncher extends TestLauncher
{
    /**
     * Holds the component mode checkbox state. onComponentMode sets it and reads it back straight
     * away; restoring a state file sets the checkbox but not this field.
     */
    private boolean m_actionOrComponentMode = false;

    /**
     * Tickets stay "-1" until onInit draws real ones. The class ticket's test bag stores per-node
     * inputs, outputs and variables, and onRecord fills the setup and teardown tickets' test plans
     * with the items it builds.
     */
    private String m_setupTicket = "-1";
    private String m_classTicket = "-1";
    private String m_tearDownTicket = "-1";

    /**
     * Control names as the page declares them; every getControl call in this class uses one of
     * these or a literal name.
     */
    public static final String CONTROL_TARGETTREE = "targettree";
    public static final String CONTROL_SOURCETREE = "sourcetree";
    public static final String CONTROL_COMPOUND = "compound";
    public static final String CONTROL_AUTOLOGIN = "autologin";
    public static final String CONTROL_RESULTPATH = "resultpath";
    public static final String CONTROL_LAUNCH = "launch";
    public static final String CONTROL_STATEPATH = "statepath";
    public static final String CONTROL_CASENAME = "casename";
    public static final String CONTROL_CLASSNAME = "classname";
    public static final String CONTROL_PACKAGENAME = "packagename";
    public static final String CONTROL_PATH = "path";
    public static final String CONTROL_CONFIGPATH = "configpath";
    public static final String CONTROL_URL = "url";
    public static final String CONTROL_EDIT_URL = "editurl";
    public static final String CONTROL_CLIENTDATAFOLDERPATH = "cientdatafolderpath";
    public static final String CONTROL_SHOWMORE = "show_more_link";
    public static final String CONTROL_HIDEMORE = "hide_more_link";
    public static final String CONTROL_SHOWMORE_IMAGE = "show_more_image";
    public static final String CONTROL_HIDEMORE_IMAGE = "show_more_image";
    public static final String CONTROL_STATEPATH_LABEL = "statepath_label";
    public static final String CONTROL_CASENAME_LABEL = "casename_label";
    public static final String CONTROL_CLASSNAME_LABEL = "classname_label";
    public static final String CONTROL_PACKAGENAME_LABEL = "packagename_label";
    public static final String CONTROL_CONFIGPATH_LABEL = "configpath_label";
    public static final String CONTROL_COMPONENT_MODE = "componentmode";
    public static final String CONTROL_ERRORMSG = "errormsg";

    /**
     * Initialization
     * @param arguments
     */
    public void onInit(ArgumentList arguments)
    {
        // Base launcher initialization runs before this class draws tickets or touches any
        // controls.
        super.onInit(arguments);
        // Draws three tickets, one each for setup, class parameters and teardown; they stay until
        // onRecord succeeds or a state file is loaded.
        m_setupTicket            = TestPlanStorageService.getService().getTicket();
        m_classTicket            = TestPlanStorageService.getService().getTicket();
        m_tearDownTicket         = TestPlanStorageService.getService().getTicket();

        // set up the [ target ] Tree
        Tree targetTree = (Tree)getControl(CONTROL_TARGETTREE, Tree.class);
        // Gives the target tree the structure that onRender, onAdd and restoreFromStateFile expect
        // under its root.
        resetRecordTree(targetTree);

        // Fills the test case text fields once, when the page is created; onReset does not call
        // this again.
        prepareRecordingDefaults(arguments);

    }
    /**
     * Render the page
     */
    public void onRender()
    {
        super.onRender();
        Tree targetTree = (Tree)getControl(CONTROL_TARGETTREE);
        // The labels are set on every render, so they survive onReset and onLoad rebuilding or
        // changing the tree.
        targetTree.getRootNode().setLabel("[Recorded case will look like this]");
        // Finds the recording branch by the same "-1" prefixed id form that onRecord uses to find
        // the setup and teardown branches.
        TreeNode rootnode = targetTree.getChildNodeWithId("-1" + normalizeClassTestNodeId("record"), targetTree.getRootNode());
        rootnode.setLabel("[Recording will take place here]");
    }

    /**
     * Add a node to the [ target ] Tree (from [ source ] Tree)
     * @param button
     * @param arguments
     */
    public void onAdd(Button button, ArgumentList arguments)
    {
        // The source tree allows several selected nodes, but the target tree uses its single
        // selected node as the drop point.
        Tree sourceTree = (Tree)getControl(CONTROL_SOURCETREE);
        TreeNode sourceTreeNodes[] = sourceTree.getSelectedNodes();
        Tree targetTree = (Tree)getControl(CONTROL_TARGETTREE);

        TreeNode targetTreeNode =  targetTree.getSelectedNode();

        // When the target selection is not a setup or teardown branch directly under the root, the
        // click does nothing and no message is shown.
        if (canNodeTakeNewChildren(targetTreeNode)){
            // add!
            for (int i=0; i < sourceTreeNodes.length; i++){
                // Copies each selected source node under the target node in selection order;
                // restoreFromStateFile uses the same helper.
                addTestNodeToTargetNode(sourceTreeNodes[i], targetTree, targetTreeNode);
            }
        }
    }

    /**
     * Returns true only for a non-null setup or teardown node whose parent is the root. Test cases
     * inside those branches and the recording branch return false, so nothing can be nested more
     * than one level below setup or teardown.
     */
    protected boolean canNodeTakeNewChildren(TreeNode node)
    {
        if (node != null){
            if ((isNodeType(node, "setup") || (isNodeType(node, "teardown"))))
            {
                if (isRootNode(node.getParent()))
                    return true;
            }
        }
        // otherwise return false
        return false;
    }

    /**
     * Remove a node from the [ target ] Tree
     * @param button
     * @param arguments
     */
    public void onDelete(Button button, ArgumentList arguments)
    {
        // Each selected node is handled on its own, so a mixed selection removes the nodes that
        // qualify and leaves the rest in the tree.
        Tree targetTree = (Tree)getControl(CONTROL_TARGETTREE);
        TreeNode nodes[] = targetTree.getSelectedNodes();
        if (nodes.length > 0){
            for (int i=0; i < nodes.length; i++){
                TreeNode nodeParent = nodes[i].getParent();
                // Only direct children of a root-level setup or teardown branch leave the tree;
                // other selected nodes stay visible.
                if ((isNodeType(nodeParent, "setup")) || (isNodeType(nodeParent, "teardown"))){
                    if (isRootNode(nodeParent.getParent())){
                        // remove from tree
                        nodeParent.removeChild(nodes[i]);
                    }
                }

                // remove from TestBag
                TestPlanStorageService tps = TestPlanStorageService.getService();
                // The bag entry is removed for every selected node, even when the node stayed in
                // the tree. The key is the node's unique id with ticket parts stripped, the same
                // key onRecord uses to look the node up.
                String nodeUniqueId = stripTicketsFromAdHocNodeIds(nodes[i].getUniqueId());
                tps.getTestBag(m_classTicket).removeNodeBag(nodeUniqueId);
            }
        }
    }

    /**
     * Move a node [ up ] in the [ target ] Tree
     * @param button
     * @param arguments
     */
    public void onUp(Button button, ArgumentList arguments)
    {
        Tree targetTree = (Tree)getControl(CONTROL_TARGETTREE);
        TreeNode node = targetTree.getSelectedNode();
        // A null parent stands for "nothing selected", so a click with no selection does nothing.
        TreeNode nodeParent = (node != null) ? node.getParent() : null;

        if ((isNodeType(nodeParent, "setup")) || isNodeType(nodeParent, "teardown")){
            if (isRootNode(nodeParent.getParent())){
                // Reordering is limited to the children of the root-level setup and teardown
                // branches. This order decides the order of the test items onRecord builds.
                moveTreeNodeUp(node);
            }
        }
    }

    /**
     * Move a node [ down ] in the [ target ] Tree
     * @param button
     * @param arguments
     */
    public void onDown(Button button, ArgumentList arguments)
    {
        Tree targetTree = (Tree)getControl(CONTROL_TARGETTREE);
        TreeNode node = targetTree.getSelectedNode();
        // Same guard as onUp; only the direction of the move differs.
        TreeNode nodeParent = (node != null) ? node.getParent() : null;

        if ((isNodeType(nodeParent, "setup")) || isNodeType(nodeParent, "teardown")){
            if (isRootNode(nodeParent.getParent())){
                moveTreeNodeDown(node);
            }
        }
    }

    /**
     * @param button
     * @param arguments
     */
    public void onEdit(Button button, ArgumentList arguments)
    {
        // Passes no arguments; the client side decides what to edit.
        setClientEvent("onEdit", null);
    }

    /**
     * Recorder Specific 
     */
    public void onReset(Button button, ArgumentList arguments)
    {
        Tree targetTree = (Tree)getControl(CONTROL_TARGETTREE);
        // Clears every branch, including recording, before rebuilding. The tickets and the data
        // stored under them in the test bags are left as they were.
        targetTree.getRootNode().clearChildren();
        resetRecordTree(targetTree);
    }



    /**
     * Executed when user clicks [ SAVE ] button
     * @param button
     * @param argumentList
     */
    public void onSave(Button button, ArgumentList argumentList)
    {
        try { 
            // The file path comes from the state path field, which prepareRecordingDefaults fills
            // and the user can change.
            saveToStateFile(((Text)getControl(CONTROL_STATEPATH)).getValue());
            Label label = (Label)getControl(CONTROL_STATEPATH_LABEL, Label.class);
            // Resets the label to its normal style, clearing any error style left by an earlier
            // failed save or load.
            label.setCssClass("ok");
        } catch (IOException ioex) {
            Label label = (Label)getControl(CONTROL_STATEPATH_LABEL, Label.class);
            label.setCssClass("validatorMessageStyle");
            ArgumentList al = new ArgumentList();
            // Turns each line break in the message into a backslash followed by n, so the text
            // reaches the client alert as one line.
            al.add("error", "Save State Failed: " + ioex.toString().replaceAll("\n", "\\\\n"));
            setClientEvent("onAlert", al);
        }
    }

    /**
     * Executed when user clicks [ LOAD ] button
     * @param button
     * @param argumentList
     */
    public void onLoad(Button button, ArgumentList argumentList)
    {
        try {
            restoreFromStateFile(((Text)getControl(CONTROL_STATEPATH)).getValue());
            Label label = (Label)getControl(CONTROL_STATEPATH_LABEL, Label.class);
            label.setCssClass("ok");
        } catch (Exception ex) {
            Label label = (Label)getControl(CONTROL_STATEPATH_LABEL, Label.class);
            label.setCssClass("validatorMessageStyle");
            ArgumentList al = new ArgumentList();
            al.add("error", "Load State Failed: " + ex.toString().replaceAll("\n", "\\\\n"));
            setClientEvent("onAlert", al);
        }
    }

    /**
     * saves the state of targetTree
     */
    private void saveToStateFile(String staticStatePath) throws IOException
    {
        Tree targetTree = (Tree)getControl(CONTROL_TARGETTREE);
        // Stays null when the page has no application control; restoreFromStateFile applies the
        // same check, so files and pages with and without it stay consistent.
        String appOption = null;
        if(m_isApplicationPresent) {
            appOption = ((DataDropDownList)getControl("application")).getValue();
        }
        // Captures the live service instances and the tree object itself, along with the current
        // field values. Everything reachable from them must be serializable or the save fails with
        // an IOException.
        RecorderPersistance savObj = new RecorderPersistance(
            RecorderParameterStorageService.getService(),
            TestPlanStorageService.getService(),
            getUID(),
            targetTree,
            m_setupTicket,
            m_classTicket,
            m_tearDownTicket,
            ((Text) getControl(CONTROL_CLASSNAME)).getValue(),
            ((Text) getControl(CONTROL_CASENAME)).getValue(),
            ((Text) getControl(CONTROL_PACKAGENAME)).getValue(),
            ((Text) getControl(CONTROL_PATH)).getValue(),
            ((Text) getControl(CONTROL_CONFIGPATH)).getValue(),
            ((Text) getControl(CONTROL_URL)).getValue(),
            isAutoLogin(),
            ((Text) getControl("user")).getValue(),
            ((Password) getControl("password")).getValue(),
            ((DataDropDownList) getControl("docbase")).getValue(),
            ((Text) getControl("folderpath")).getValue(),
            ((Text) getControl(CONTROL_CLIENTDATAFOLDERPATH)).getValue(),
            appOption
        );

        // Any IOException from here, including a path without a directory part, goes to onSave's
        // alert.
        RecorderPersistance.save(savObj, staticStatePath);
    }

    /**
     * restores state of targetTree from file,
     * clearing the existing setup and teardown children first
     */
    private void restoreFromStateFile(String staticStatePath) throws IOException,
            ClassNotFoundException
    {
        // The file is read before anything on the page changes, so a failed read leaves the tree,
        // services and fields as they were.
        RecorderPersistance loadObj = RecorderPersistance.load(staticStatePath);

        // set up the [ target ] Tree
        Tree targetTree = (Tree)getControl(CONTROL_TARGETTREE, Tree.class);

        //setup
        Iterator trootNodeIt = targetTree.getRootNode().getChildren();
        // Assumes the root's first three children are setup, recording and teardown, in that
        // order. Only setup and teardown are cleared; the recording branch keeps its current
        // children.
        TreeNode tsetupNode = (TreeNode) trootNodeIt.next();
        tsetupNode.clearChildren();
        //recordcases
        trootNodeIt.next();
        //teardown
        TreeNode tteardownNode = (TreeNode) trootNodeIt.next();
        tteardownNode.clearChildren();

        com.seldevia.web.form.control.Tree loadedTree = loadObj.getTargetTree();
        // The root takes the saved root's id so root-based lookups, such as onEditURL's target,
        // match the restored data.
        targetTree.getRootNode().setId(loadedTree.getRootNode().getId());

        //setup
        Iterator rootNodeIt = loadedTree.getRootNode().getChildren();
        // The saved tree is read with the same three-child order assumption as the live one.
        TreeNode setupNode = (TreeNode) rootNodeIt.next();

        Iterator setupIt = setupNode.getChildren();
        while (setupIt.hasNext()) {
            final TreeNode curSetupNode = (TreeNode) setupIt.next();
            // Keeps the saved node's id on the copy in place of whatever id the add helper gave
            // it, so ids match the restored data.
            addTestNodeToTargetNode(curSetupNode, targetTree, tsetupNode)
                    .setId(curSetupNode.getId());
        }

        // Expanded so the restored setup items are visible without clicking.
        tsetupNode.expandNode();

        //recordcases
        rootNodeIt.next();

        //teardown
        TreeNode teardownNode = (TreeNode) rootNodeIt.next();

        Iterator teardownIt = teardownNode.getChildren();
        while (teardownIt.hasNext()) {
            final TreeNode curTeardownNode = (TreeNode) teardownIt.next();
            addTestNodeToTargetNode(curTeardownNode, targetTree, tteardownNode)
                    .setId(curTeardownNode.getId());
        }

        tteardownNode.expandNode();

        // UID is restored before the services so the page identity matches the saved session.
        setUID(loadObj.getUid());

        // Replaces the instances that the static getService accessors return, so every later call
        // anywhere, not just on this page, sees the loaded data.
        RecorderParameterStorageService.setService(loadObj.getRecorderParameterStorageService());
        TestPlanStorageService.setService(loadObj.getTestPlanStorageService());

        // Tickets are switched only after the services, so they point at bags and plans inside the
        // restored storage.
        m_setupTicket            = loadObj.getSetupTicket();
        m_classTicket            = loadObj.getClassTicket();
        m_tearDownTicket         = loadObj.getTearDownTicket();

        // Component Mode checkbox
        boolean componentModeIsOn = !RecorderParameterStorageService.getService().getActionOrComponentMode().equals("");

        ((Checkbox) getControl(CONTROL_COMPONENT_MODE, Checkbox.class)).setValue(componentModeIsOn);
        // Mirrors onComponentMode: the edit-URL button is enabled only in component mode and the
        // URL field only outside it.
        getControl(CONTROL_EDIT_URL, Button.class).setEnabled(componentModeIsOn);
        getControl(CONTROL_URL, Text.class).setEnabled(!componentModeIsOn);

        // Test Case Info
        ((Text) getControl(CONTROL_CLASSNAME, Text.class)).setValue(loadObj.getClassname());
        ((Text) getControl(CONTROL_CASENAME, Text.class)).setValue(loadObj.getTestcaseId());
        ((Text) getControl(CONTROL_PACKAGENAME, Text.class)).setValue(loadObj.getPackagename());
        ((Text) getControl(CONTROL_PATH, Text.class)).setValue(loadObj.getPath());
        ((Text) getControl(CONTROL_CONFIGPATH, Text.class)).setValue(loadObj.getConfigpath());
        ((Text) getControl(CONTROL_URL, Text.class)).setValue(loadObj.getURL());

        // auto-login
        setAutoLogin(loadObj.getAutologin());
        ((Text) getControl("user", Text.class)).setValue(loadObj.getUser());
        ((Password) getControl("password", Password.class)).setValue(loadObj.getPassword());
        ((DataDropDownList) getControl("docbase", DataDropDownList.class)).setValue(loadObj.getDocbase());
        ((Text) getControl("folderpath", Text.class)).setValue(loadObj.getFolderPath());
        ((Text) getControl(CONTROL_CLIENTDATAFOLDERPATH, Text.class)).setValue(loadObj.getClientDataFolderPath());
        // The application choice is restored only when the page has that control, just as
        // saveToStateFile saved it only then.
        if(m_isApplicationPresent) {
            ((DataDropDownList)getControl("application", DataDropDownList.class)).setValue(loadObj.getappOption());
        }
    }

    /**
     * Snapshot of one recorder session, written whole with Java serialization. Each field must be
     * serializable, and load only accepts classes allowed by its filter.
     */
    private static class RecorderPersistance implements Serializable
    {
        /**
         * The service fields hold references to the live service instances, so all of their stored
         * tickets, bags and plans go into the file.
         */
        private RecorderParameterStorageService m_recorderParameterStorageService;
        private TestPlanStorageService m_testPlanStorageService;
        private String m_uid;
        private Tree m_targetTree;
        private String m_setupTicket;
        private String m_classTicket;
        private String m_tearDownTicket;
        private String m_classname;
        private String m_testcaseId;
        private String m_packagename;
        private String m_path;
        private String m_configpath;
        private String m_URL;
        private boolean m_autologin;
        private String m_user;
        private String m_password;
        private String m_docbase;
        private String m_folderPath;
        private String m_clientDataFolderPath;
        private String m_appOption;

        public RecorderPersistance(
                RecorderParameterStorageService recorderParameterStorageService,
                TestPlanStorageService testPlanStorageService,
                String uid, Tree targetTree,
                String setupTicket, String classTicket,
                String tearDownTicket,
                String classname,
                String testcaseId,
                String packagename,
                String path,
                String configpath,
                String URL,
                boolean autologin,
                String user,
                String password,
                String docbase,
                String folderPath,
                String clientDataFolderPath,
                String appOption) {
            m_recorderParameterStorageService = recorderParameterStorageService;
            m_testPlanStorageService = testPlanStorageService;
            m_uid = uid;
            m_targetTree = targetTree;
            m_setupTicket = setupTicket;
            m_classTicket = classTicket;
            m_tearDownTicket = tearDownTicket;
            m_classname = classname;
            m_testcaseId = testcaseId;
            m_packagename = packagename;
            m_path = path;
            m_configpath = configpath;
            m_URL = URL;
            m_autologin = autologin;
            m_user = user;
            m_password = password;
            m_docbase = docbase;
            m_folderPath = folderPath;
            m_clientDataFolderPath = clientDataFolderPath;
            m_appOption = appOption;
        }

        public RecorderParameterStorageService getRecorderParameterStorageService() {
            return m_recorderParameterStorageService;
        }

        public TestPlanStorageService getTestPlanStorageService() {
            return m_testPlanStorageService;
        }

        public String getUid() {
            return m_uid;
        }

        public Tree getTargetTree() {
            return m_targetTree;
        }

        public String getSetupTicket() {
            return m_setupTicket;
        }

        public String getClassTicket() {
            return m_classTicket;
        }

        public String getTearDownTicket() {
            return m_tearDownTicket;
        }

        public String getClassname() {
            return m_classname;
        }

        public String getTestcaseId() {
            return m_testcaseId;
        }

        public String getPackagename() {
            return m_packagename;
        }

        public String getPath() {
            return m_path;
        }

        public String getConfigpath() {
            return m_configpath;
        }

        public String getURL() {
            return m_URL;
        }

        public boolean getAutologin() {
            return m_autologin;
        }

        public String getUser() {
            return m_user;
        }

        public String getPassword() {
            return m_password;
        }

        public String getDocbase() {
            return m_docbase;
        }

        public String getFolderPath() {
            return m_folderPath;
        }

        public String getClientDataFolderPath() {
            return m_clientDataFolderPath;
        }

        public String getappOption() {
            return m_appOption;
        }

        /**
         * Static and synchronized, so saves and loads lock on the class and do not overlap within
         * one JVM.
         */
        public static synchronized void save(RecorderPersistance recorderPersistance,
                                             String staticStatePath)
                throws IOException
        {
            // A path with no directory part, such as "recorder.state", has no parent and is
            // rejected before any file is opened.
            File saveFilePath = new File(staticStatePath).getParentFile();
            if (saveFilePath == null) {
                throw new IOException("path not found");
            }
            // Creates missing directories. If that fails, the FileOutputStream below throws the
            // IOException instead.
            saveFilePath.mkdirs();
            // Try-with-resources closes both streams even when writing fails. An existing file at
            // the path is overwritten.
            try (FileOutputStream fos = new FileOutputStream(staticStatePath);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(recorderPersistance);
            }
        }

        public static synchronized RecorderPersistance load(String staticStatePath)
                throws IOException, ClassNotFoundException
        {
            try (FileInputStream fis = new FileInputStream(staticStatePath);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                // the recorder saves its own classes and the JDK's lang and collection types
                ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.seldevia.**;java.lang.*;java.util.**;!*"));
                // A permitted object of another type makes this cast throw ClassCastException,
                // which onLoad catches.
                return (RecorderPersistance) ois.readObject();
            }
        }

    }

    /**
     * Edit the parameters of the selected node
     * @param button
     * @param arguments
     */
    public void onEditParameters(Button button, ArgumentList arguments)
    {
        Tree targetTree = (Tree)getControl(CONTROL_TARGETTREE);
        TreeNode targetTreeNode = targetTree.getSelectedNode();
        // Assumes a node is selected in the target tree.
        TreeNode targetTreeNodeParent = targetTreeNode.getParent();

        ArgumentList al = new ArgumentList();
        al.add("ticket", m_classTicket);
        // Sends the raw unique id; stripping the ticket parts for the bag key is left to the
        // receiving side.
        al.add("nodeId", targetTreeNode.getUniqueId());

        // test case class parameters
        if (isRootNode(targetTreeNode)){
            setClientEvent("onClientEditRecorderTestCaseVariables", al);
        }
        else if (isNodeType(targetTreeNodeParent, "setup") || isNodeType(targetTreeNodeParent, "teardown")){
            // if targetNodeParent is setup or teardown under the root...
            if (isRootNode(targetTreeNodeParent.getParent())){
                // targetNode is test case
                if (isNodeType(targetTreeNode, "testcase"))
                {
                    // Test cases get the root id as their target, plus an empty ad hoc variable
                    // list, so their parameter editor works against the root's variables.
                    al.add("target", targetTreeNodeParent.getParent().getUniqueId());
                    al.add("adhocvars", "");
                    setClientEvent("onClientEditTestCaseParameters", al);
                }
                // test case class parameters
                else if (isNodeType(targetTreeNode, "testcaseclass")){
                    // A nested test case class edits its own variables, which onRecord places on
                    // that item instead of the class-level map. Selections of any other type or
                    // position fire no event.
                    setClientEvent("onClientEditTestCaseClassParameters", al);
                }
            }
        }
    }

    /**
     * Construct Test Case Class for distribution to client
     * @param button
     * @param arguments
     */
    public void onRecord(Button button, ArgumentList arguments)
    {
        // The recorder parameter service is filled below only when every check passes.
        RecorderParameterStorageService rps = RecorderParameterStorageService.getService();
        boolean valid = true;
        Text classname = (Text)getControl(CONTROL_CLASSNAME);
        Text casename = (Text)getControl(CONTROL_CASENAME);
        Text packagename = (Text)getControl(CONTROL_PACKAGENAME);
        Text path = (Text)getControl(CONTROL_PATH);
        Text configpath = (Text)getControl(CONTROL_CONFIGPATH);
        Text url = (Text)getControl(CONTROL_URL);

        // reset label styles before validation
        getControl(CONTROL_CASENAME_LABEL).setCssClass("ok");
        getControl(CONTROL_CLASSNAME_LABEL).setCssClass("ok");
        getControl(CONTROL_PACKAGENAME_LABEL).setCssClass("ok");
        getControl(CONTROL_CONFIGPATH_LABEL).setCssClass("ok");

        String errMsg = "";
        // Rejects names starting with "default", the prefix of the fixed fallbacks in
        // prepareRecordingDefaults. For example, casename "default_testcase", classname "Foo" and
        // packagename "default_packagename" give "casename, packagename, " followed by the
        // cannot-be-default message.
        if (casename.getValue().startsWith("default")){
            getControl(CONTROL_CASENAME_LABEL).setCssClass("error");
            errMsg += "casename, ";
            valid = false;
        }
        if (classname.getValue().startsWith("default")){
            getControl(CONTROL_CLASSNAME_LABEL).setCssClass("error");
            errMsg += "classname, ";
            valid = false;
        }
        if (packagename.getValue().startsWith("default")){
            getControl(CONTROL_PACKAGENAME_LABEL).setCssClass("error");
            errMsg += "packagename, ";
            valid = false;
        }
        // The shared message is added once after the name checks, however many names failed.
        if(!valid) errMsg += getString("MSG_TESTTOOL_ERROR_CANNOTBEDEFAULT") + "\n";
        // The config path has to name an XML file, as the fallback ".../default_config.xml" does;
        // a bare directory fails.
        if (!configpath.getValue().endsWith(".xml")){
            getControl(CONTROL_CONFIGPATH_LABEL).setCssClass("error");
            errMsg += getString("MSG_TESTTOOL_ERROR_CONFIGPATHHASTOINCLUDEFILENAME") + "\n";
            valid = false;
        }
        ((Label) getControl(TestRecorderLauncher.CONTROL_ERRORMSG)).setLabel(errMsg);

        if (valid){
            rps.setCaseName(casename.getValue());
            rps.setClassName(classname.getValue());
            rps.setPackageName(packagename.getValue());
            rps.setPath(path.getValue());
            rps.setConfigPath(configpath.getValue());
            rps.setURL(url.getValue());

            Tree targetTree = (Tree)getControl(CONTROL_TARGETTREE);
            TreeNode targetTreeRootNode = targetTree.getRootNode();

            // get the parameters so we can add them to the class PTI
            String ticket = m_classTicket;
            // Class variables are read from the root's node bag under the class ticket, using the
            // same stripped-id key as onDelete.
            Map parameters = TestPlanStorageService.getService().getTestBag(ticket).getNodeBag(stripTicketsFromAdHocNodeIds(targetTreeRootNode.getUniqueId())).getVariables();

            // Holds Variable objects by name; inputs and outputs of test cases are resolved
            // against this map, not against the raw strings.
            Map mapOfVariables = new HashMap(); // if params is empty, so is this
            if (parameters != null){
                Iterator paramIt = parameters.entrySet().iterator();
                while (paramIt.hasNext()) {
                    Map.Entry me = (Map.Entry) paramIt.next();
                    String name = (String) me.getKey();
                    String value = (String) me.getValue();
                    Variable thisVar = new Variable(name, value, true, false);
                    mapOfVariables.put(name, thisVar);
                }
            };
            // this will store parameters for test case class

            ParameterizedTestItem ptiCase = new ParameterizedTestItem("testcaseclass",
                                                                      "does not matter, won't fire",
                                                                      null,
                                                                      null,
                                                                      mapOfVariables,
                                                                      null);
            // The class item goes into the class ticket's plan, separate from the setup and
            // teardown plans filled below.
            TestPlanStorageService.getService().getTestPlan(ticket).addTestItem(ptiCase);

            // SETUP NODE
            TreeNode treeNode = targetTree.getChildNodeWithId("-1" + normalizeSetupTestNodeId(), targetTree.getRootNode());

            // extract test items from tree and construct PTIs to represent those test items
            String setupTicket = m_setupTicket;
            // Each direct child of the setup branch becomes one test item, in the order shown in
            // the tree, so onUp and onDown decide execution order.
            Iterator nodeIt = treeNode.getChildren();
            while (nodeIt.hasNext()){
                TreeNode node = (TreeNode)nodeIt.next();

                String nodeType = nodeType(node);
                String nodeLabel = node.getLabel();

                final List inputs = new ArrayList();
                final List outputs = new ArrayList();

                Map ptvVars = new HashMap();
                // Test cases get inputs and outputs and nested test case classes get variables. A
                // node of any other type still becomes an item, with all three empty.
                if (nodeType.equals("testcase")){
                    // nodeType == TestCase
                    // extract INPUTS
                    Map in = TestPlanStorageService.getService().getTestBag(ticket).getNodeBag(stripTicketsFromAdHocNodeIds(node.getUniqueId())).getInputs();

                    if (in != null){
                        Iterator it = in.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry me = (Map.Entry) it.next();
                            String name = (String) me.getKey();
                            String value = (String) me.getValue();
                            // Inputs marked with this value are left out entirely rather than
                            // passed as an empty value.
                            if (value.equals("%%%DO NOT PASS%%%")) continue;
                            // An input either refers to a class variable, whose name
                            // inputVariableName pulls out of the value, or is passed as a literal
                            // string.
                            if (isInputFromVariable(value)){
                                String varName = inputVariableName(value);
                                if (mapOfVariables.get(varName) != null){
                                    inputs.add(new Input(name, (Variable)mapOfVariables.get(varName)));
                                }
                                else{
                                    // An unknown variable stops onRecord here. Items already added
                                    // to the plans stay, no client event fires, and the tickets
                                    // are not renewed.
                                    throw new IllegalStateException(varName + " is not a valid variable.");
                                }
                            }
                            else{
                                inputs.add(new Input(name, value));
                            }
                            
                        }
                    }

                    // extract OUTPUTS
                    ticket = m_classTicket;
                    Map out = TestPlanStorageService.getService().getTestBag(ticket).getNodeBag(stripTicketsFromAdHocNodeIds(node.getUniqueId())).getOutputs();

                    if (out != null){
                        Iterator itt = out.entrySet().iterator();
                        while (itt.hasNext()) {
                            Map.Entry me = (Map.Entry) itt.next();
                            String name = (String) me.getKey();
                            String value = (String) me.getValue();
                            if (value.equals("%%%DO NOT PASS%%%")) {
                                continue;
                            }
                            // Output values are taken directly as class variable names, with no
                            // literal form; any other value throws.
                            if (mapOfVariables.get(value) != null){
                                outputs.add(new Output(name, (Variable)mapOfVariables.get(value)));
                            }
                            else{
                                throw new IllegalStateException(value + " is not a valid variable.");
                            }
                        }
                    }
                }
                else if (nodeType.equals("testcaseclass")){
                    ticket = m_classTicket;
                    // A nested class item takes its own node variables; they are not merged into
                    // the class-level map.
                    Map nodeVariables = TestPlanStorageService.getService().getTestBag(ticket).getNodeBag(stripTicketsFromAdHocNodeIds(node.getUniqueId())).getVariables();
                    if (nodeVariables != null){
                        Iterator nodeIt2 = nodeVariables.entrySet().iterator();
                        while (nodeIt2.hasNext()) {
                            Map.Entry me = (Map.Entry) nodeIt2.next();
                            String name = (String) me.getKey();
                            String value = (String) me.getValue();
                            Variable thisVar = new Variable(name, value, true, false);
                            ptvVars.put(name, thisVar);
                        }
                    }
                }

                // The third argument is passed as null for every item here, like the class item
                // above.
                ParameterizedTestItem pti = new ParameterizedTestItem(nodeType, nodeLabel, null, inputs, ptvVars, outputs);

                // add to the setup test plan
                TestPlanStorageService.getService().getTestPlan(setupTicket).addTestItem(pti);
            }

            // The leaf count under setup is stored as a decimal string, for example 3 leaves gives
            // "3".
            List leaves = getAllLeaves(treeNode, false);
            TestPlanStorageService.getService().getTestBag(setupTicket).setClasscount(leaves.size() + "");

            // TEAR DOWN NODE
            // extract test items from tree and construct PTIs to represent those test items
            TreeNode tdControl = targetTree.getChildNodeWithId("-1" +  normalizeTearDownTestNodeId(), targetTree.getRootNode());

            String teardownTicket = m_tearDownTicket;
            Iterator nodeIt2 = tdControl.getChildren();
            while (nodeIt2.hasNext()){
                TreeNode node = (TreeNode)nodeIt2.next();

                String nodeType = nodeType(node);
                String nodeLabel = node.getLabel();

                final List inputs = new ArrayList();
                final List outputs = new ArrayList();

                Map ptvVars = new HashMap();
                if (nodeType.equals("testcase")){
                    // nodeType == TestCase
                    // extract INPUTS
                    ticket = m_classTicket;
                    Map in = TestPlanStorageService.getService().getTestBag(ticket).getNodeBag(stripTicketsFromAdHocNodeIds(node.getUniqueId())).getInputs();
                    if (in != null){
                        Iterator it = in.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry me = (Map.Entry) it.next();
                            String name = (String) me.getKey();
                            String value = (String) me.getValue();
                            if (value.equals("%%%DO NOT PASS%%%"))
                                continue;
                            if (isInputFromVariable(value)){
                                String varName = inputVariableName(value);
                                if (mapOfVariables.get(varName) != null){
                                    inputs.add(new Input(name, (Variable)mapOfVariables.get(varName)));
                                }
                                else{
                                    throw new IllegalStateException(varName + " is not a valid variable.");
                                }
                            }
                            else{
                                inputs.add(new Input(name, value));
                            }
                            
                        }
                    }
                    // extract OUTPUTS
                    ticket = m_classTicket;
                    Map out = TestPlanStorageService.getService().getTestBag(ticket).getNodeBag(stripTicketsFromAdHocNodeIds(node.getUniqueId())).getOutputs();
                    if (out != null){
                        Iterator itt = out.entrySet().iterator();
                        while (itt.hasNext()) {
                            Map.Entry me = (Map.Entry) itt.next();
                            String name = (String) me.getKey();
                            String value = (String) me.getValue();
                            if (value.equals("%%%DO NOT PASS%%%")) {
                                continue;
                            }
                            // As in setup, output values must name a class variable or onRecord
                            // stops here.
                            if (mapOfVariables.get(value) != null){
                                outputs.add(new Output(name, (Variable)mapOfVariables.get(value)));
                            }
                            else{
                                throw new IllegalStateException(value + " is not a valid variable.");
                            }
                        }
                    }
                }
                else if (nodeType.equals("testcaseclass")){
                    ticket = m_classTicket;
                    Map nodeVariables = TestPlanStorageService.getService().getTestBag(ticket).getNodeBag(stripTicketsFromAdHocNodeIds(node.getUniqueId())).getVariables();
                    if (nodeVariables != null){
                        Iterator nodeIt3 = nodeVariables.entrySet().iterator();
                        while (nodeIt3.hasNext()) {
                            Map.Entry me = (Map.Entry) nodeIt3.next();
                            String name = (String) me.getKey();
                            String value = (String) me.getValue();
                            Variable thisVar = new Variable(name, value, true, false);
                            ptvVars.put(name, thisVar);
                        }
                    }
                }

                // Built with the same argument order as the setup items.
                ParameterizedTestItem pti = new ParameterizedTestItem(nodeType, nodeLabel, null, inputs, ptvVars, outputs);

                // add to the teardown test plan
                TestPlanStorageService.getService().getTestPlan(teardownTicket).addTestItem(pti);
            }

            // Leaf count for teardown, stored in the same string form as for setup.
            List k = getAllLeaves(tdControl, false);
            TestPlanStorageService.getService().getTestBag(teardownTicket).setClasscount(k.size() + "");

            // tickets passed to the client for recording
            ArgumentList al2 = new ArgumentList();
            // The client gets the three tickets that were just filled, before they are replaced
            // below.
            al2.add("setupTicket", m_setupTicket);
            al2.add("classTicket", m_classTicket);
            al2.add("teardownTicket", m_tearDownTicket);

            RecorderParameterStorageService recorderParameterStorageService = RecorderParameterStorageService.getService();
            // The recorder parameter service keeps the same tickets, so server-side readers can
            // find these plans.
            recorderParameterStorageService.setSetupTicket(m_setupTicket);
            recorderParameterStorageService.setTeardownTicket(m_tearDownTicket);
            recorderParameterStorageService.setClassTicket(m_classTicket);

            // *****
            // AUTO LOGIN
            if(this.isAutoLogin()){
                TestPlanStorageService.getService().getTestBag(m_setupTicket).setUser(((Text) getControl("user")).getValue());
                TestPlanStorageService.getService().getTestBag(m_setupTicket).setPassword(((Password) getControl("password")).getValue());
                TestPlanStorageService.getService().getTestBag(m_setupTicket).setDocbase(((DataDropDownList) getControl("docbase")).getValue());
                TestPlanStorageService.getService().getTestBag(m_setupTicket).setLocale(((DataDropDownList) getControl("language")).getValue());
                TestPlanStorageService.getService().getTestBag(m_setupTicket).setNetworkLocation(((DataDropDownList) getControl("networklocation")).getValue());
                // The application choice is copied only when the page has that control.
                if(m_isApplicationPresent)
                    TestPlanStorageService.getService().getTestBag(m_setupTicket).setAppOptionSelected(((DataDropDownList) getControl("application")).getValue());

                TestPlanStorageService.getService().getTestBag(m_tearDownTicket).setUser(((Text) getControl("user")).getValue());
                TestPlanStorageService.getService().getTestBag(m_tearDownTicket).setPassword(((Password) getControl("password")).getValue());
                TestPlanStorageService.getService().getTestBag(m_tearDownTicket).setDocbase(((DataDropDownList) getControl("docbase")).getValue());
                TestPlanStorageService.getService().getTestBag(m_tearDownTicket).setLocale(((DataDropDownList) getControl("language")).getValue());
                TestPlanStorageService.getService().getTestBag(m_tearDownTicket).setNetworkLocation(((DataDropDownList) getControl("networklocation")).getValue());
                if(m_isApplicationPresent)
                    TestPlanStorageService.getService().getTestBag(m_tearDownTicket).setAppOptionSelected(((DataDropDownList) getControl("application")).getValue());

            }
            // Folder paths are copied whether or not auto-login is on.
            TestPlanStorageService.getService().getTestBag(m_setupTicket).setFolderpath(((Text) getControl("folderpath")).getValue());
            TestPlanStorageService.getService().getTestBag(m_tearDownTicket).setFolderpath(((Text) getControl("folderpath")).getValue());

            TestPlanStorageService.getService().getTestBag(m_setupTicket).setClientDataFolderPath(((Text) getControl(CONTROL_CLIENTDATAFOLDERPATH)).getValue());
            TestPlanStorageService.getService().getTestBag(m_tearDownTicket).setClientDataFolderPath(((Text) getControl(CONTROL_CLIENTDATAFOLDERPATH)).getValue());

            // server path for data folder
            TestPlanStorageService.getService().getTestBag(m_setupTicket).setServerDataFolderPath(((Text) getControl("serverdatafolderpath")).getValue());
            TestPlanStorageService.getService().getTestBag(m_tearDownTicket).setServerDataFolderPath(((Text) getControl("serverdatafolderpath")).getValue());

            //*****

            setClientEvent("onRecordClient", al2);

            // Fresh setup and teardown tickets start empty, so the next recording does not add
            // items to this one's plans.
            m_setupTicket            = TestPlanStorageService.getService().getTicket();
            // The old class ticket is kept so its bag can be copied before the field points at the
            // new ticket.
            String copyTicket = m_classTicket;
            m_classTicket            = TestPlanStorageService.getService().getTicket();

            // copy info. from old test plan to new testplan
            TestPlanStorageService.getService().duplicateTestBag(copyTicket, m_classTicket);

            m_tearDownTicket         = TestPlanStorageService.getService().getTicket();
        }
    }

    // ***************************** Component Mode Functionality ********************************
    public void onComponentMode(Checkbox componentCkbx, ArgumentList ags)
    {
        // The checkbox value is both stored and used to switch the URL controls.
        m_actionOrComponentMode = componentCkbx.getValue();
        if (m_actionOrComponentMode) {
            // when in AC mode...
            TestRecorderLauncher.this.getControl(TestRecorderLauncher.CONTROL_URL).setEnabled(false);
            TestRecorderLauncher.this.getControl(TestRecorderLauncher.CONTROL_EDIT_URL).setEnabled(true);
            // "action" is set only when no mode is stored yet, so an existing non-empty mode is
            // kept when the box is checked again.
            if (RecorderParameterStorageService.getService().getActionOrComponentMode().equals("")){
                RecorderParameterStorageService.getService().setActionOrComponentMode("action");
            }
        }
        else {
            // when in Classic mode...
            TestRecorderLauncher.this.getControl(TestRecorderLauncher.CONTROL_URL).setEnabled(true);
            TestRecorderLauncher.this.getControl(TestRecorderLauncher.CONTROL_EDIT_URL).setEnabled(false);
            // Classic mode stores the empty string, which restoreFromStateFile reads as component
            // mode being off, and clears the chosen URL and its scope.
            RecorderParameterStorageService.getService().setActionOrComponentMode("");
            RecorderParameterStorageService.getService().getRecordingComponentURLParameters().setChosen("");
            RecorderParameterStorageService.getService().getRecordingComponentURLParameters().setChosenScope("");
        }
    }

    public void onEditURL(Button button, ArgumentList args)
    {
        Tree targetTree = (Tree)getControl(CONTROL_TARGETTREE);

        ArgumentList al = new ArgumentList();
        // Uses the class ticket and the root id, the same pair the root's variable editor in
        // onEditParameters uses.
        al.add("ticket", m_classTicket);
        al.add("target", targetTree.getRootNode().getUniqueId());

        setClientEvent("onClientEditRecordingURLGenerator", al);
    }

    protected void prepareRecordingDefaults(ArgumentList args) {
        // reads the default values from TestToolNLSProp.properties
        Properties properties = new Properties();
        // Every default stays null when the properties file is missing or a key is absent; the
        // fallbacks below handle null.
        String defClassName   = null;
        String defCasename    = null;
        String defPackageName = null;
        String defPath        = null;
        String defConfigPath  = null;
        String defURL         = null;
        String defClientDataFolderPath = null;
        String defSaveStatePath       = null;
        // property names from TestToolNLSProp.properties
        // Property names are NOT the same as the control names!
        final String defpropClassName   = "DEFAULT_CLASSNAME";
        final String defpropCasename    = "DEFAULT_TESTCASEID";
        final String defpropPackageName = "DEFAULT_PACKAGENAME";
        final String defpropPath        = "DEFAULT_PATH";
        final String defpropConfigPath  = "DEFAULT_CONFIGPATH";
        final String defpropURL         = "DEFAULT_URL";
        final String defpropClientDataFolderPath = "DEFAULT_CLIENTDATAFOLDERPATH";
        final String defpropSaveStatePath       = "DEFAULT_SAVESTATEPATH";
        // The file is found relative to the web application's real root directory.
        String filePath = getPageContext().getServletContext().getRealPath("/");
        try {
            // A missing or unreadable file is ignored, which leaves all property defaults null.
            properties.load(new FileInputStream(filePath + "/webcomponent/strings/com/seldevia/webcomponent/testtool/TestToolNLSProp.properties"));
        
            // getProperty returns null for absent keys, so each value falls back on its own.
            defClassName   = properties.getProperty(defpropClassName);
            defCasename    = properties.getProperty(defpropCasename);
            defPackageName = properties.getProperty(defpropPackageName);
            defPath        = properties.getProperty(defpropPath);
            defConfigPath  = properties.getProperty(defpropConfigPath);
            defURL         = properties.getProperty(defpropURL);
            defClientDataFolderPath = properties.getProperty(defpropClientDataFolderPath);
            defSaveStatePath       = properties.getProperty(defpropSaveStatePath);
        }
        catch (IOException ioex) {
            // that's okay, it will put some default values anyway...
        }

        // values passed in on the Args are used first,
        // then the properties file,
        // and as last resort, hardcoded values
        String classNameSubst   = args.get("classname");
        String casenameSubst    = args.get("testcaseId");
        String packageNameSubst = args.get("packagename");
        String pathSubst        = args.get("path");
        String configPathSubst  = args.get("configpath");
        String urlSubst         = args.get("url");
        String clientDataFolderPathSubst = args.get("clientdatafolderpath");
        String saveStatePathSubst       = args.get("savestatepath");

        if (classNameSubst == null){
            if (defClassName == null) {
                classNameSubst = "default_testcaseclass";
            }
            else {
                classNameSubst = defClassName;
            }
        }
        if (casenameSubst == null){
            if (defCasename == null) {
                casenameSubst = "default_testcase";
            }
            else {
                casenameSubst = defCasename;
            }
        }
        if (packageNameSubst == null){
            if (defPackageName == null){
                packageNameSubst = "default_packagename";
            }
            else {
                packageNameSubst = defPackageName;
            }
        }
        if (pathSubst == null){
            if (defPath == null){
                // Resolved against the web application root; backslashes become forward slashes so
                // the path looks the same on every platform.
                pathSubst = getPageContext().getServletContext().getRealPath("/webtop/src/com/seldevia/webtop/testcase/PACKAGE/").replace('\\','/');
            }
            else{
                pathSubst = defPath;
            }
        }
        if (configPathSubst == null){
            if (defConfigPath == null){
                // This fallback ends in ".xml", so it passes onRecord's config path check.
                configPathSubst = getPageContext().getServletContext().getRealPath("/webtop/config/testcase/default_config.xml").replace('\\','/');
            }
            else{
                configPathSubst = defConfigPath;
            }
        }
        if (urlSubst == null){
            if (defURL == null){
                // The URL falls back to the site root.
                urlSubst = "/";
            }
            else{
                urlSubst = defURL;
            }
        }
        if(clientDataFolderPathSubst == null){
            if(defClientDataFolderPath == null){
                clientDataFolderPathSubst = "default_clientdatafolderpath";
            }
            else{
                clientDataFolderPathSubst = defClientDataFolderPath;
            }
        }
        if(saveStatePathSubst == null){
            if(defSaveStatePath == null){
                // The default state file sits under the web application root, which gives save a
                // parent directory to create.
                saveStatePathSubst = getPageContext().getServletContext().getRealPath("/webcomponent/testtool/recorder.state").replace('\\','/');
            }
            else{
                saveStatePathSubst = defSaveStatePath;
            }
        }

        // Controls are fetched with their class, and each field is set even when its value came
        // from a fixed fallback.
        Text classname  = (Text)getControl(CONTROL_CLASSNAME, Text.class);
        Text casename   = (Text)getControl(CONTROL_CASENAME, Text.class);
        Text packagename = (Text)getControl(CONTROL_PACKAGENAME, Text.class);
        Text path       = (Text)getControl(CONTROL_PATH, Text.class);
        Text configpath = (Text)getControl(CONTROL_CONFIGPATH, Text.class);
        Text url        = (Text)getControl(CONTROL_URL, Text.class);
        Text cientdatafolderpath = (Text)getControl(CONTROL_CLIENTDATAFOLDERPATH, Text.class);
        Text savestatepath      = (Text)getControl(CONTROL_STATEPATH, Text.class);
        classname.setValue(classNameSubst);
        casename.setValue(casenameSubst);
        packagename.setValue(packageNameSubst);
        path.setValue(pathSubst);
        configpath.setValue(configPathSubst);
        url.setValue(urlSubst);
        cientdatafolderpath.setValue(clientDataFolderPathSubst);
        savestatepath.setValue(saveStatePathSubst);
    }
}

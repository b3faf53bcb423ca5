package com.seldevia.webcomponent.testtool;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * TestToolTree is a tree component containing the logic for building a hierarchical tree
 * of test packages and test cases.
 * <p>
 * <br>
 */
public class TestToolTree extends Tree
{
    /**
     * Counter shared by all instances of the class; nothing in this class reads or changes it.
     */
    private static int s_uID = 0;

    private static final String ERROR = "-error.gif";
    private static final String OK = ".gif";
    private static final String IMAGE_PATH = "images/testtool/";

    // used to dynamically find for <iconname>.gif or <iconname>-error.gif
    private static final String RECORD_ICON = IMAGE_PATH + "record";
    private static final String TESTSUITE_ICON = IMAGE_PATH + "suite";
    private static final String TESTCASE_ICON = IMAGE_PATH + "compoundcase";
    private static final String TESTCASECLASS_ICON = IMAGE_PATH + "caseclass";
    private static final String TEARDOWN_ICON = IMAGE_PATH + "teardown";
    private static final String CLASS_ICON = IMAGE_PATH + "class";
    private static final String SETUP_ICON = IMAGE_PATH + "setup";
    private static final String ADHOCTESTSUITE_ICON = IMAGE_PATH + "adhocsuite";
    private static final String ADHOCTESTCASE_ICON = IMAGE_PATH + "adhoccompoundcase";
    private static final String VARIABLE_ICON = IMAGE_PATH + "variable";
    private static final String ARROW_ICON = IMAGE_PATH + "arrow";
    private static final String SUCCESS_ICON = IMAGE_PATH + "success";
    private static final String FAILURE_ICON = IMAGE_PATH + "fail";

    protected static final String RECORD_ICON_OK = RECORD_ICON + OK;
    protected static final String TESTSUITE_ICON_OK = TESTSUITE_ICON + OK;
    protected static final String TESTCASE_ICON_OK = TESTCASE_ICON + OK;
    protected static final String TESTCASECLASS_ICON_OK = TESTCASECLASS_ICON + OK;
    protected static final String TEARDOWN_ICON_OK = TEARDOWN_ICON + OK;
    protected static final String CLASS_ICON_OK = CLASS_ICON + OK;
    protected static final String SETUP_ICON_OK = SETUP_ICON + OK;
    protected static final String ADHOCTESTSUITE_ICON_OK = ADHOCTESTSUITE_ICON + OK;
    protected static final String ADHOCTESTCASE_ICON_OK = ADHOCTESTCASE_ICON + OK;
    protected static final String VARIABLE_ICON_OK = VARIABLE_ICON + OK;
    protected static final String ARROW_ICON_OK = ARROW_ICON + OK;
    protected static final String SUCCESS_ICON_OK = SUCCESS_ICON + OK;
    protected static final String FAILURE_ICON_OK = FAILURE_ICON + OK;

    protected static final String RECORD_ICON_ERROR = RECORD_ICON + ERROR;
    protected static final String TESTSUITE_ICON_ERROR = TESTSUITE_ICON + ERROR;
    protected static final String TESTCASE_ICON_ERROR = TESTCASE_ICON + ERROR;
    protected static final String TESTCASECLASS_ICON_ERROR = TESTCASECLASS_ICON + ERROR;
    protected static final String TEARDOWN_ICON_ERROR = TEARDOWN_ICON + ERROR;
    protected static final String CLASS_ICON_ERROR = CLASS_ICON + ERROR;
    protected static final String SETUP_ICON_ERROR = SETUP_ICON + ERROR;
    protected static final String ADHOCTESTSUITE_ICON_ERROR = ADHOCTESTSUITE_ICON + ERROR;
    protected static final String ADHOCTESTCASE_ICON_ERROR = ADHOCTESTCASE_ICON + ERROR;
    protected static final String VARIABLE_ICON_ERROR = VARIABLE_ICON + ERROR;
    protected static final String ARROW_ICON_ERROR = ARROW_ICON + ERROR;
    protected static final String SUCCESS_ICON_ERROR = SUCCESS_ICON + ERROR;
    protected static final String FAILURE_ICON_ERROR = FAILURE_ICON + ERROR;

    protected static final String TESTCASE          = "testcase";
    protected static final String TESTCASECLASS     = "testcaseclass";
    protected static final String CLASS             = "class";
    protected static final String TESTSUITE	      = "testsuite";
    protected static final String SETUP		      = "setup";
    protected static final String TEARDOWN          = "teardown";
    protected static final String LIST		      = "list";
    protected static final String ITEM		      = "item";
    protected static final String RECORD            = "record";
    protected static final String ADHOCTESTSUITE    = "adhoctestsuite";
    protected static final String ADHOCTESTCASE     = "adhoctestcase";
    protected static final String ADHOCSETUPTESTSUITE =  "adhocsetuptestsuite";
    protected static final String ADHOCTEARDOWNTESTSUITE =  "adhocteardowntestsuite";
    protected static final String DELIMIT = ";";
    protected static final String CLASSCOUNT = "classcount";
    protected static final String INPUTFROMVARIABLE = " %%%INPUT FROM VARIABLE%%%";
    protected static final String DONOTPASS = "%%%DO NOT PASS%%%";
    protected static final String CLASSREQUIRED = "%%%CLASSREQUIRED%%%";
    protected static final String ADDCASECLASSLABEL = "Please add a caseclass to me";

    /**
     * Static fields, built once when the class loads and shared by every tree; suites added to the
     * configuration afterwards are not seen as referenced until the class is loaded again.
     */
    private static SuiteList m_suiteList = new SuiteList(); // List of unreferenced test suites within system
    private static ClassList m_classList = new ClassList();

    /**
     * Tree OnExpand Event Handler
     * This method has been modified so decide between resolving the contents of
     * a tree of showing all of the test packages or test cases.
     *
     *@param tree - tree that recieved the event.
     *@param argList - arguments holding tree event arguments
     */
    public void onExpand(Tree tree, ArgumentList argList) {
        // Children must be added before the superclass handles the expand, so that it has a
        // populated node to open.
        TreeNode treeNode = tree.getNodeWithId(tree.getFocusNode());
        expandTestTreeNode(treeNode);
        super.onExpand(tree, argList);
    }

    /**
     * Will make tree node expanded
     * @param treeNode
     */
    private void expandTestTreeNode(TreeNode treeNode) {
	// Only nodes without children get resolved, so expanding the same node again never adds
	// duplicate children.
	if(treeNode != null && treeNode.getChildrenCount() == 0) {
    	    if(TESTCASECLASS.equals(nodeType(treeNode))) {
		    addCaseClassTreeNode(nodeValue(treeNode.getId()), treeNode);
		    // Case classes have no children, so the node is set to state 3, which is the state
		    // this class gives every node it treats as a leaf.
		    treeNode.setNodeState(3);
            } else if (TESTSUITE.equals(nodeType(treeNode))) {
		    addSuiteTreeNode(treeNode.getLabel(), treeNode);
            } else if (TESTCASE.equals(nodeType(treeNode))){
		    String id = treeNode.getLabel();
		    // Sets the bare base path with no extension; addCompoundCaseTreeNode then replaces it
		    // with the resolved OK or error icon.
		    treeNode.setIcon(TESTCASE_ICON);
		    addCompoundCaseTreeNode(id, treeNode);
		}
	}
    }

    /**
     * Compound cases are the test cases that reference a list of classes, other test suites
     * or other compound test cases.
     * Resolve test plan: setup, class list, tear down
     * Returns the number of errors found, counting each referenced Test Suite, Test Case
     * or class that doesn't exist.
     *
     *@param id - the id of the compound-case to resolve
     */
    protected final int addCompoundCaseTreeNode(String id, TreeNode treeNode)
    {
    	int errorCount = 0;
        // The id is pasted directly into the lookup expression, so an id containing "]" or "="
        // changes the query.
        IConfigElement testCases[] = ConfigService.getPrimaryElements("testcase[id=" + id + "]");
        Iterator setupTest = null;
        Iterator tearDownTest = null;
        Iterator classIDS = null;
        int count = 0;

        // An unknown id, or a test case with no child elements, counts as exactly one error, and
        // the node becomes a leaf.
        if (testCases.length > 0 && testCases[0].getChildElements() != null  && testCases[0].getChildElements().hasNext()) {
            setupTest = testCases[0].getChildElements("setup");
            tearDownTest = testCases[0].getChildElements("teardown");
            classIDS = testCases[0].getChildElements("class");

            // resolve setup test suite from compound case, if exist
            while(setupTest.hasNext()) {
                IConfigElement ice = (IConfigElement) setupTest.next();
                if(ice.getName().equals("setup") && (ice.getChildElement("list") != null)) {
                    // The running count prefix keeps sibling ids unique. Setup and teardown ids
                    // carry no value part, so nodeValue returns null for them.
                    TreeNode newChild = createNode(count++ + normalizeSetupTestNodeId(), null, "setup", treeNode);
        	        newChild.setIcon(SETUP_ICON);
        	        errorCount += addListTreeNode(ice, newChild);
                }
            }

            //resolve class names in the current test case
            while(classIDS.hasNext()){
                IConfigElement ice = (IConfigElement) classIDS.next();
                if (ice.getName().equals(CLASS)) {
                    String value = ice.getValue();
                    TreeNode newChild = createNode(count++ + normalizeClassTestNodeId(value), null, ice.getValue(), treeNode);
                    errorCount += addClassTreeNode(value, newChild);
                    // Class nodes are forced to leaf state after being checked, since a class has
                    // nothing to expand.
                    newChild.setNodeState(3);
                }
            }

            //resolve teardown test suite suite from compound case, if exist
            while(tearDownTest.hasNext()) {
                IConfigElement ice = (IConfigElement) tearDownTest.next();
                // The fixed order of setup, then classes, then teardown decides both the child
                // order and the numbers in the count prefixes.
                if(ice.getName().equals("teardown") && (ice.getChildElement("list") != null)) {
                    TreeNode newChild = createNode(count++ + normalizeTearDownTestNodeId(), null, "teardown", treeNode);
                    newChild.setIcon(TEARDOWN_ICON);
                    errorCount += addListTreeNode(ice, newChild);
                }
            }

        }else {
        	errorCount = 1;
        	treeNode.setNodeState(3);
        }

        // The error total includes errors from every nested list, suite and compound case resolved
        // below this node.
        if(errorCount > 0)
            treeNode.setIcon(getIconPath(TESTCASE_ICON_ERROR));
        else
        	treeNode.setIcon(getIconPath(TESTCASE_ICON_OK));

        return errorCount;
    }

    /**
     * Resolve a list-type element's sublements. In most cases, thier are just classes, but
     * it may also contain other test cases or suites.
     * Returns the number of invalid Test Case Classes, Test Cases, or Test Suites
     * present in the test plan configuration files.
     *
     *@param ice
     *@param treeNode - tree node for the list test case type
     */
    protected final int addListTreeNode(IConfigElement ice, TreeNode treeNode)
    {
    	int errorCount = 0;
        int count = 0;

    	//get child <list> elements
        if (ice.getChildElement(LIST)!= null &&ice.getChildElement(LIST).getChildElements(ITEM) != null) {
            Iterator list = ice.getChildElement(LIST).getChildElements(ITEM);
            while (list.hasNext()) {
                IConfigElement iceItem = (IConfigElement) list.next();
                // getChildValue("type") is dereferenced directly, so an item with no type element
                // will throw.
                if (iceItem.getChildValue("type").equals(TESTCASECLASS)) {
                    //	resolve element into a tree node
                    String classValue = iceItem.getChildValue("value");
                    TreeNode newChild = createNode(count++ + normalizeCaseClassTestNodeId(classValue), null, classValue, treeNode);

                    errorCount += addCaseClassTreeNode(classValue, newChild);

                    // This overwrites the error icon that addCaseClassTreeNode may have just set,
                    // so a missing case class shows as OK here but is still added to errorCount.
                    newChild.setIcon(getIconPath(TESTCASECLASS_ICON_OK));
                    newChild.setNodeState(3);

                    // Testcaseclasses dont have children or grand children, SO
                    // lets just set this to leaf.

                } else if (iceItem.getChildValue("type").equals(TESTSUITE)) {
                    //	resolve element into a tree node
                    String suiteValue = iceItem.getChildValue("value");
                    TreeNode newChild = createNode(count++ + normalizeSuiteTestNodeId(suiteValue), null, suiteValue, treeNode);
                    newChild.setIcon(getIconPath(TESTSUITE_ICON_OK));
                    errorCount += addSuiteTreeNode(suiteValue, newChild);
                } else if (iceItem.getChildValue("type").equals("testcase")) {
                    //	resolve element into a tree node
                    String testCaseValue = iceItem.getChildValue("value");
                    TreeNode newChild = createNode(count++ + normalizeCaseTestNodeId(testCaseValue), null, testCaseValue, treeNode);
                    newChild.setIcon(getIconPath(TESTCASE_ICON_OK));
                    // Resolves the nested compound case right away and recursively. A test case
                    // that references itself, directly or through others, will recurse without
                    // end.
                    errorCount += addCompoundCaseTreeNode(testCaseValue, newChild);
                }
            }
        }

	// If no child was recognized, the list node is made a leaf so it shows no expand control.
	if (count == 0) {
	    treeNode.setNodeState(3);
        }

        // Appends the suffix to the current icon value. This only forms a valid name when the icon
        // is still a bare base path, such as SETUP_ICON or TEARDOWN_ICON.
        if(errorCount > 0)
            treeNode.setIcon(treeNode.getIcon() + ERROR);
        else
        	treeNode.setIcon(treeNode.getIcon() + OK);

        return errorCount;
    }

    /**
     * Resolve a testcase suite cofinguration file. The test case suite contains a list of classes,
     * test cases, and other test suites.
     * Returns the number of classes, test cases or other test suite objects
     * referenced in the test suite that no longer exist.
     *
     *@param id - id of the test suite to resolve
     *@param treeNode - tree node of test case suite
     */
    protected final int addSuiteTreeNode(String id, TreeNode treeNode) {
    	int errorCount = 0;
        IConfigElement testCases[] = ConfigService.getPrimaryElements("testsuite[id=" + id + "]");

        // A missing suite counts as one error and becomes a leaf. Otherwise all of its items are
        // resolved now, recursively, so nested suites are walked in full.
        if (testCases.length > 0 && testCases[0] != null) {
            errorCount += addListTreeNode(testCases[0], treeNode);
        }else {
        	errorCount = 1;
        	treeNode.setNodeState(3);
        }

        if(errorCount > 0)
            treeNode.setIcon(getIconPath(TESTSUITE_ICON_ERROR));
        else
            treeNode.setIcon(getIconPath(TESTSUITE_ICON_OK));
        return errorCount;
    }

    /**
     * The test case configuration defines a test case class to use, but the associated test case class
     * may have been deleted from the system. This method takes cares of resolving the name of the test
     * case class into a loadable Java object.
     * Returns 1 if this is the case, otherwise 0.
     *
     *@param value - value of tree node
     *@param treeNode - tree node of type case class test case
     */
    protected final int addCaseClassTreeNode(String value, TreeNode treeNode) {
        int errorCount = 0;
        // Check to see if this is a valid class
        if (m_classList.exists(value).booleanValue() == true) {
            treeNode.setIcon(getIconPath(TESTCASECLASS_ICON_OK));
        } else {
            treeNode.setIcon(getIconPath(TESTCASECLASS_ICON_ERROR));
            errorCount = 1;
        }
        treeNode.setNodeState(3);
        return errorCount;
    }

    /**
     * The test case configuration defines a class to use, but the associated class
     * may have been deleted from the system. This method takes cares of resolving the name of the class
     * case class into a loadable Java object.
     * Returns 1 if this is the case, otherwise 0.
     *
     *@param value - value of tree node
     *@param treeNode - tree node of type case class test case
     */
    protected final int addClassTreeNode(String value, TreeNode treeNode) {
        int errorCount = 0;
        // Check to see if this is a valid class
        if (m_classList.exists(value).booleanValue() == true) {
            treeNode.setIcon(getIconPath(CLASS_ICON_OK));
        } else {
            treeNode.setIcon(getIconPath(CLASS_ICON_ERROR));
            errorCount = 1;
        }
        treeNode.setNodeState(3);
        return errorCount;
    }

    /**
     *  Build the initial tree of test suites.
     */
    protected final void initializeTreeWithAllTestSuites()
    {
        String allTestSuitIDs[] = ConfigService.getPrimaryElementIds("testsuite");
        // Sorting ignores case, so for example "beta" comes before "Gamma".
        Arrays.sort(allTestSuitIDs, new CaseInsensitiveComparator());
        // Add each test suite ID into the tree
        int count = allTestSuitIDs.length;
        // The label starts with the total number of suites and is corrected to the number actually
        // shown once filtering is done.
        TreeNode root = createRootNode("root", null, TESTSUITE + " : " + count);
        root.setNodeState(2);
        root.setIcon(getIconPath(TESTSUITE_ICON_OK));
        int realCount = 0;
        for (int i = 0; i < count; i++)
            // DO NOT add test suites that are used within other test suites and test cases
            if (m_suiteList.isNotReferenced(allTestSuitIDs[i])) {
                // The prefix is the index in the sorted array, not realCount, so ids stay unique
                // but can skip numbers.
                TreeNode newChild = createNode(i + normalizeSuiteTestNodeId(allTestSuitIDs[i]), null, allTestSuitIDs[i], root);
                newChild.setIcon(getIconPath(TESTSUITE_ICON_OK));
                realCount++;
            }

        root.setLabel(TESTSUITE + " : " + realCount);
    }

    /**
     *  Build the intial tree of test cases.
     */
    protected final void initializeTreeWithAllTestCases()
    {
        String allTestCasesIDs[] = ConfigService.getPrimaryElementIds(TESTCASE);
        Arrays.sort(allTestCasesIDs, new CaseInsensitiveComparator());

        // Add each test case ID into the tree
        int count = allTestCasesIDs.length;
        TreeNode root = createRootNode("root", null, TESTCASE + " : " + count);
        root.setNodeState(2);
        root.setIcon(getIconPath(TESTCASE_ICON_OK));

        for (int i = 0; i < count; i++) {
            TreeNode newChild = createNode(i + normalizeCaseTestNodeId(allTestCasesIDs[i]), null, allTestCasesIDs[i], root);
            newChild.setIcon(getIconPath(TESTCASE_ICON_OK));
        }
    }

    /**
     * Run thru the tree in a recursizve pattern in order to tag labels with testcase/errors
     * summary within the test suite
     * @param item
     */
    public TestCaseCounter annotateTree(TreeNode item) {
    	// Resolves the node first, so annotating also builds the subtree. A node that already has
    	// children is left unchanged.
    	expandTestTreeNode(item);
        TestCaseCounter oTCC = new TestCaseCounter();
        Iterator i = item.getChildren();

        while (i.hasNext()) {
            TreeNode ti = (TreeNode)i.next();

            // Node kind is read from the icon path suffix, so this depends on getIconPath keeping
            // the base name as the end of the path.
            if(ti.getIcon().endsWith(TESTSUITE_ICON_OK) || ti.getIcon().endsWith(TESTSUITE_ICON_ERROR)) {
                TestCaseCounter tcc = annotateTree(ti);
                oTCC.accumulateList(tcc);
                // Counts accumulate upward through the tree; for example, two child suites with
                // 2/1 and 3/0 make this suite report OK:5/Error:1.
                ti.setLabel(ti.getLabel() + " [OK:" + tcc.getOk() + "/Error:" + tcc.getError() + "]");
            } else if(ti.getIcon().endsWith(TESTCASE_ICON_OK)){
            	oTCC.incrementOk();
            } else if(ti.getIcon().endsWith(TESTCASE_ICON_ERROR)){
            	oTCC.incrementError();
            }
        }

        return oTCC;
    }


    // These next methods with treenodes are part of the tree programming.
    //  It doesn't require interaction with the controls or the object
    protected final boolean isNodeType(TreeNode node, String type)
    {
        // The id format is "<n>;<type>;<value>", so split gives the type at index 1 and the value
        // at index 2.
        return (node != null) ? isNodeType(node.getId(), type) : false;
    }

    protected final boolean isNodeType(String id, String type)
    {
        String[] parts = id.split(DELIMIT);
        return (parts.length > 1 && parts[1].equals(type)) ? true : false;
    }

    protected final boolean isRootNode(TreeNode treeNode)
    {
        return (treeNode != null) ? (treeNode.getParent() == null ? true : false) : (false);
    }

    protected final String nodeType(TreeNode treeNode)
    {
        if (isNodeType(treeNode, TESTSUITE)){
        	return TESTSUITE;
        }   else if (isNodeType(treeNode, TESTCASE)) {
            return TESTCASE;
        } else if (isNodeType(treeNode, TESTCASECLASS)) {
            return TESTCASECLASS;
        } else if (isNodeType(treeNode, SETUP)) {
            return SETUP;
        } else if (isNodeType(treeNode, TEARDOWN)) {
            return TEARDOWN;
        } else if (isNodeType(treeNode, ADHOCTESTSUITE)) {
            return ADHOCTESTSUITE;
        } else if (isNodeType(treeNode, ADHOCTESTCASE)) {
            return ADHOCTESTCASE;
        } else if (isNodeType(treeNode, ADHOCSETUPTESTSUITE)){
            return ADHOCSETUPTESTSUITE;
        } else if (isNodeType(treeNode, ADHOCTEARDOWNTESTSUITE)){
           return ADHOCTEARDOWNTESTSUITE;
        }
        return null;
    }

    protected final String safeNodeId(String id){
    	// Dots in ids are replaced with dashes, for example "a.b.C" becomes "a-b-C". nodeValue
    	// then returns the dashed form.
    	return id.replace('.', '-');
    }

    protected final String normalizeSuiteTestNodeId(String id) {
        return DELIMIT + TESTSUITE + DELIMIT + safeNodeId(id);
    }

    protected final String normalizeCaseTestNodeId(String id) {
        return DELIMIT + TESTCASE + DELIMIT + safeNodeId(id);
    }

    protected final String normalizeCaseClassTestNodeId(String id) {
        return DELIMIT + TESTCASECLASS + DELIMIT + safeNodeId(id);
    }

    protected final String normalizeClassTestNodeId(String id) {
        return DELIMIT + CLASS + DELIMIT + safeNodeId(id);
    }

    protected final String normalizeSetupTestNodeId() {
        return DELIMIT + SETUP + DELIMIT;
    }

    protected final String normalizeTearDownTestNodeId() {
        return DELIMIT + TEARDOWN + DELIMIT;
    }

    protected final String nodeValue(String id) {
    	String[] parts = id.split(DELIMIT);
	    // Returns null when the id has no value segment, as with setup and teardown ids ending in
	    // ";setup;".
	    return (parts.length > 2) ? parts[2] : null;
    }

    protected final String getIconPath(String iconName) {
        return BrandingService.getThemeResolver().getResourcePath(iconName, getPageContext(), false);
    }
    
    private class TestCaseCounter {
    	
    	private int m_ok = 0;
    	private int m_error = 0;
    	
    	public int getOk() {
    		return m_ok;
    	}
    	
    	public int getError() {
    		return m_error;
    	}
    	
    	public void incrementOk(){
    		m_ok++;
    	}
    	
    	public void incrementError(){
    		m_error++;
    	}
    	
    	public void accumulateList(TestCaseCounter tcc) {
    		m_ok += tcc.getOk();
    		m_error += tcc.getError();
    	}
    }

    private static class SuiteList implements Serializable {
	/**
	 * Holds the ids of suites listed as items of some other suite. An id that is present means the
	 * suite is nested, so it is left off the root level.
	 */
	private Hashtable s_suitememo = new Hashtable();

	public SuiteList() {
	    String[] allIds = ConfigService.getPrimaryElementIds(TESTSUITE);
	    int allIdsCount = allIds.length;
	    for (int i = 0; i < allIdsCount; i++) {
		IConfigElement testSuite[] = ConfigService.getPrimaryElements("testsuite" + "[id=" + allIds[i] + "]");

		// A suite without a list element references no other suite and is skipped.
		if (testSuite[0].getChildElement(LIST) == null) {
		    continue;
		}
		Iterator suitesIDS = testSuite[0].getChildElement(LIST).getChildElements(ITEM);
		while (suitesIDS.hasNext()) {
		    IConfigElement ice = (IConfigElement) suitesIDS.next();
		    if (ice.getChildValue("type").equals(TESTSUITE)) {
			setIsReferenced(ice.getChildValue("value"));
		    }
		}
	    }
	}

	public boolean isNotReferenced(String id) {
	    return (getSuiteMemo().get(id) == null) ? true : false;
	}

	private Map getSuiteMemo() {
	    return (s_suitememo);
	}

	private void setIsReferenced(String id)	{
	    s_suitememo.put(id, Boolean.TRUE);
	}
    }

        private static class ClassList implements Serializable {

    	private Hashtable s_classmemo = new Hashtable();

    	public Boolean exists(String id) {
    	    if (getClassMemo().containsKey(id)) {
    		return (Boolean) getClassMemo().get(id);
    	    } else {
    		try {
    		    // Loads and initialises the class once; the TRUE or FALSE outcome is cached for
    		    // every later lookup of the same name.
    		    Class.forName(id);
    		    getClassMemo().put(id, Boolean.TRUE);
    		} catch (NoClassDefFoundError ncdee) {
    		    getClassMemo().put(id, Boolean.FALSE);
    		} catch (ClassNotFoundException cnfe) {
    		    getClassMemo().put(id, Boolean.FALSE);
    		}

    		// Both catch paths store a value, so this always returns a non-null Boolean unless
    		// some other error propagated.
    		return ((Boolean) s_classmemo.get(id));
    	    }
    	}

    	public Hashtable getClassMemo() {
    	    return (s_classmemo);
    	}

        }

    protected static class CaseInsensitiveComparator implements Comparator, java.io.Serializable {
        public int compare(Object o1, Object o2) {
            // Both strings are upper-cased before comparing, so strings differing only in case
            // compare as equal.
            String upperCaseString1 = o1.toString().toUpperCase();
            String upperCaseString2 = o2.toString().toUpperCase();
            return upperCaseString1.compareTo(upperCaseString2);

        }
    }

}

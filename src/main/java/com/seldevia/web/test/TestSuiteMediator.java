/*
 * Builds and drives a tree of test suite mediators from configuration: each mediator reads a
 * suite's item list, a compound testcase definition or a stored test plan into TestItems, and its
 * SuiteIterator turns those items one at a time into child TestCaseMediators or TestSuiteMediators
 * that point back to it as parent. Test case lifecycle callbacks walk this tree, setting suites up
 * from the root down before their first test case and tearing them down from the leaf up once
 * every item of a suite is complete. A compound testcase becomes a virtual suite whose setup,
 * testcase class and teardown run as separate items. All mediators below the outermost compound
 * testcase share one Transaction, so an abort skips the remaining setup and test but still lets
 * the teardown run. Static helpers map results from inside virtual suites back to the nearest real
 * suite and build slash-separated result paths from each mediator's partial path.
 */
package com.seldevia.web.test;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.test.validation.ui.UIValidationFailure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * TestSuiteMediator is responsible for:
 *     testSuite related operations,
 *     testCase related operations,
 *     serving IAutonomous's request
 */

class TestSuiteMediator implements IAutonomous
{
    /**
     * Config lookup ids are built as prefix + id + suffix, so id suite1 gives
     * testsuite[id=suite1]; the testcase pair below builds the ids for compound testcase lookups
     * the same way.
     */
    private static final String TESTSUITE_ELEM_1 = "testsuite[id=";
    private static final String TESTSUITE_ELEM_2 = "]";
    private static final String TESTCASE_ELEM_1 = "testcase[id=";
    private static final String TESTCASE_ELEM_2 = "]";
    /**
     * Setup and teardown children are read only from a testcase config element, by
     * initCompoundTestCase; the waitforpending attribute is read only on setup.
     */
    private static final String SETUP_ELEM = "setup";
    private static final String SETUP_WAITFORPENDING_ATTRIBUTE="waitforpending";
    private static final String TEARDOWN_ELEM = "teardown";
    /**
     * Element names inside a testsuite list; an item's type and value are both required, and name
     * and class are read from testsuite and testcase elements.
     */
    private static final String LIST_ELEM = "list";
    private static final String ITEM_ELEM = "item";
    private static final String NAME_ELEM = "name";
    private static final String TYPE_ELEM = "type";
    private static final String VALUE_ELEM = "value";
    private static final String CLASS_ELEM = "class";

    /**
     * A variable needs a non-empty name; its value may be absent, and a missing private or return
     * attribute falls back to the false defaults below.
     */
    private static final String VARIABLES_ELEM = "variables";
    private static final String VARIABLE_ELEM = "variable";
    private static final String VARIABLE_NAME_ATTRIBUTE = "name";
    private static final String VARIABLE_VALUE_ATTRIBUTE = "value";
    private static final String VARIABLE_PRIVATE_ATTRIBUTE = "private";
    private static final boolean VARIABLE_PRIVATE_ATTRIBUTE_DEFAULT = false;
    private static final String VARIABLE_RETURN_ATTRIBUTE = "return";
    private static final boolean VARIABLE_RETURN_ATTRIBUTE_DEFAULT = false;

    /**
     * An input needs a name and exactly one of value or variable; a variable reference is resolved
     * against the parent mediator's variables.
     */
    private static final String INPUTS_ELEM = "inputs";
    private static final String INPUT_ELEM = "input";
    private static final String INPUT_NAME_ATTRIBUTE = "name";
    private static final String INPUT_VALUE_ATTRIBUTE = "value";
    private static final String INPUT_VARIABLE_ATTRIBUTE = "variable";

    /**
     * An output needs both name and variable, and the variable must already exist on the parent
     * mediator.
     */
    private static final String OUTPUTS_ELEM = "outputs";
    private static final String OUTPUT_ELEM = "output";
    private static final String OUTPUT_NAME_ATTRIBUTE = "name";
    private static final String OUTPUT_VARIABLE_ATTRIBUTE = "variable";

    // item types
    private static final String TESTCASECLASS = "testcaseclass";  // a normal class
    // a testcase config element (not a normal class)
    private static final String TESTCASE = "testcase";   
    /**
     * Item type for a nested suite looked up by id; it is the only type that may not carry inputs,
     * variables or outputs.
     */
    private static final String TESTSUITE = "testsuite";

    // following two are virtual item types
    private static final String SETUPTESTSUITE = "setuptestsuite";
    /**
     * addListItems rejects these two types, so they enter the item list only through
     * initCompoundTestCase.
     */
    private static final String TEARDOWNTESTSUITE = "teardowntestsuite";

    // default value
    private static final boolean SETUP_WAIT_FOR_PENDING_DEFAULT = true;
    
    // a dummy mediator for checking bad mediator
    private static final Object BAD_MEDIATOR = new Object();

    // private members
    private TestSuite m_testSuite = null;
	/**
	 * Null only for the root mediator; setup, teardown, transaction lookup, variable lookup and
	 * result paths all walk up this chain.
	 */
	private TestSuiteMediator m_parent = null;
    // with virtual members, the mediator of an item could be
    // either a TestCaseMediator or a TestSuiteMediator
	private List m_itemList = new Vector();
    /**
     * Filled only by initCompoundTestCase; child items resolve input and output variables through
     * getParent().getVariable, and the same map instance is handed to the compound testcase's
     * class item.
     */
    private Map m_variablesMap = new HashMap();
    /**
     * Set before recursing into the parent, so setup runs at most once per mediator although every
     * test case below calls onPreSetUpTestCase.
     */
    private boolean m_bSetUp = false;
    /**
     * Set before tearDown is attempted, so a teardown that throws is not tried again.
     */
    private boolean m_bTearDown = false;

    // this is for compound transaction 
    private Transaction m_transaction = null;
    /**
     * Set for compound testcases, for their setup and teardown suites, and for ad hoc suites
     * created with isVirtual; a virtual mediator's results are mapped to its nearest real
     * ancestor.
     */
    private boolean m_isVirtual = false;
    /**
     * Set only by newCompoundTestCase; together with having no virtual ancestor it makes
     * asTestCase true.
     */
    private boolean m_isCompoundTestCase = false;
    /**
     * Set only on the virtual setup and teardown suites, from the waitforpending value of the item
     * that created them.
     */
    private boolean m_isWaitForPending = false;
    
    // a partial path is one of the following fragments:
    //    /testsuite:id=mysuite1
    //    /testcase:id=compoundtestcase1
    //    /testcase:id=compoundtestcase1(1 of 2)
    //    [setup]
    //    [teardown]
    //    /adhoc testsuite:ticket=123456
    private String m_partialPath = null; // for result path mapping purpose
    /**
     * Created only while Trace.TESTCASE is on, and every increment or decrement sits behind the
     * same check, so it is never touched while null.
     */
    private Counter m_counter = null;

    /**
     * Only stores the suite and parent; the factory methods fill the items, flags and partial path
     * afterwards, and the parent must be set before items are parsed.
     */
    TestSuiteMediator(TestSuite testSuite, TestSuiteMediator parent)
    {
        m_testSuite = testSuite;
        m_parent = parent;

        if (Trace.TESTCASE)
            m_counter = Counter.getInstance();
    }

    /**
     *  Test suite config element
     *  <testSuite id="testsuite1" class="testsuite1 class">
     *      <name>testsuite1</name>
     *      <list>
     *          <item>
     *              <type>testcase</type>
     *              <value>testcaseid</value>
     *              <variables>
     *                  ...
     *              </variables>
     *          </item>
     *          <item>
     *              <type>testcaseclass</type>
     *              <value>testcaseclass name</value>
     *              <inputs>
     *                 ...
     *              </inputs>
     *              <variables>
     *                  ...
     *              </variables>
     *          </item>
     *          <item>
     *              <type>testsuite</type>
     *              <value>testsuite id</value>
     *          </item>
     *               ...
     *      </list>
     *      <setup>
     *          ...
     *      </setup>
     *      <teardown>
     *          ...
     *      </teardown>
     *  </testSuite>
     */
	private void addListItems(IConfigElement testSuiteElem)
    {
		// A missing element leaves the suite with no items.
		if (testSuiteElem == null)
			return;
	
		// Without a list element the suite keeps an empty item list; sameTestList groups only the
		// items found in this one call.
		IConfigElement listElem = testSuiteElem.getChildElement(LIST_ELEM);
		if (listElem != null)
        {
            // a map to group multiple tests of the same type and same id - no inputs/variables involved
            // this is for assembling unique id
            Map sameTestList = new HashMap();

			Iterator itemList = listElem.getChildElements(ITEM_ELEM);
			while (itemList.hasNext())
            {
				IConfigElement item = (IConfigElement) itemList.next();
                
				String type = item.getChildValue(TYPE_ELEM);
				String value = item.getChildValue(VALUE_ELEM);

				// Only testcase, testcaseclass and testsuite are accepted here; the virtual setup
				// and teardown types cannot come from configuration.
				if (type == null || type.length() == 0)
					throw new IllegalArgumentException(TYPE_ELEM + " can't be null or empty in " + testSuiteElem.toString());
                // compound testcases can be configured in a testsuite
				else if (!type.equals(TESTCASE) && !type.equals(TESTCASECLASS) && !type.equals(TESTSUITE))
					throw new IllegalArgumentException(type + " is not a valid value for " + TYPE_ELEM +
									" in " + testSuiteElem.toString());

				// The value is the testcase id, class name or suite id that the iterator later
				// resolves, so it must be non-empty.
				if (value == null || value.length() == 0)
					throw new IllegalArgumentException(VALUE_ELEM + " can't be null or empty in " + testSuiteElem.toString());

                // now work on inputs element
                IConfigElement inputsElem = item.getChildElement(INPUTS_ELEM);
                // Inputs on a testsuite item are rejected before addInputs runs, so variable
                // resolution is never attempted for nested suites.
                List inputs = new ArrayList();
                if (inputsElem != null && type.equals(TESTSUITE))
                    throw new IllegalArgumentException(INPUTS_ELEM + " can't be specified in " + testSuiteElem.toString());
                // An absent inputs element leaves the list empty; a variable reference is looked
                // up on the parent mediator, which must be set before this suite is initialized.
                addInputs(inputsElem, inputs);
                
                // now working on variables element
                IConfigElement variablesElem = item.getChildElement(VARIABLES_ELEM);
                // Each item gets its own map; an absent variables element leaves it empty.
                Map variablesMap = new HashMap();
                if (variablesElem != null && type.equals(TESTSUITE))
                    throw new IllegalArgumentException(VARIABLES_ELEM + " can't be specified in " + testSuiteElem.toString());
                addVariables(variablesElem, variablesMap);
                
                IConfigElement outputsElem = item.getChildElement(OUTPUTS_ELEM);
                List outputs = new ArrayList();
                // Outputs, like inputs and variables, may not be attached to a nested testsuite
                // item.
                if (outputsElem != null && type.equals(TESTSUITE))
                    throw new IllegalArgumentException(OUTPUTS_ELEM + " can't be specified in " + testSuiteElem.toString());
                addOutputs(outputsElem, outputs);

                TestItem testItem;
                // Nested suites need only type and value, while testcase and testcaseclass items
                // also carry the parsed inputs, variables and outputs.
                if (type.equals(TESTSUITE))
                    testItem = new TestItem(type, value, item);
                else
                    testItem = new ParameterizedTestItem(type, value, item, inputs, variablesMap, outputs);

                // every item is grouped with the items of the same type and value;
                // we could have multiple same tests because of the multiple inputs

                m_itemList.add(testItem);
                
                // Items are grouped by type and value concatenated, so two testcaseclass items
                // naming class com.x.A share the key testcaseclasscom.x.A.
                String key = type + value;
                List listForSameTest = (List)sameTestList.get(key);
                if (listForSameTest == null)
                {
                    listForSameTest = new ArrayList();
                    sameTestList.put(key, listForSameTest);
                }
                listForSameTest.add(testItem);
            }

            // Each group is numbered on its own, so the iteration order of the HashMap does not
            // affect the ids.
            for (Iterator tests = sameTestList.values().iterator(); tests.hasNext();)
            {
                List testsOfSameValue = (List)tests.next();
                // A test that appears once keeps no unique id.
                if (testsOfSameValue.size() == 1)  // we have just one test of one type
                    continue;

                // this is for assembling unique id
                int counter = 1;
                for (Iterator testItems = testsOfSameValue.iterator(); testItems.hasNext();)
                {
                    TestItem testItem = (TestItem)testItems.next();
                    // Numbering follows list order: three items for class com.x.A get (1 of 3), (2
                    // of 3) and (3 of 3).
                    testItem.setUniqueId("(" + counter + " of " + testsOfSameValue.size() + ")");

                    counter++;
                }
            }
		}
	}

    /**
     * Add test case variables
     * 
     * @param variablesElem
     * @param variablesMap
     */
    private void addVariables(IConfigElement variablesElem, Map variablesMap)
    {
        // An absent variables element adds nothing and leaves any existing entries untouched.
        if (variablesElem == null)
            return;
        
        for (Iterator variable = variablesElem.getChildElements(VARIABLE_ELEM); variable.hasNext();)
        {
            IConfigElement variableElem = (IConfigElement)variable.next();
            String variableName = variableElem.getAttributeValue(VARIABLE_NAME_ATTRIBUTE);
            // A missing or empty name fails the whole configuration with an
            // IllegalArgumentException.
            if (variableName == null || variableName.length() == 0)
                throw new IllegalArgumentException("Configured variable must have a name!");
            // The value may be null; it can later be replaced by a matching input in
            // initCompoundTestCase.
            String variableValue = variableElem.getAttributeValue(VARIABLE_VALUE_ATTRIBUTE);
            
            boolean returnVar = VARIABLE_RETURN_ATTRIBUTE_DEFAULT;
            String returnAttribute = variableElem.getAttributeValue(VARIABLE_RETURN_ATTRIBUTE);
            // Boolean.valueOf yields true only for true in any letter case, so return="yes" gives
            // false.
            if (returnAttribute != null)
                returnVar = Boolean.valueOf(returnAttribute).booleanValue();
 
            boolean privateVar = VARIABLE_PRIVATE_ATTRIBUTE_DEFAULT;
            String privateAttribute = variableElem.getAttributeValue(VARIABLE_PRIVATE_ATTRIBUTE);
            // The same parsing applies to private: private="TRUE" makes the variable read-only for
            // inputs in initCompoundTestCase.
            if (privateAttribute != null)
                privateVar = Boolean.valueOf(privateAttribute).booleanValue();

            // A repeated name replaces the earlier entry, so the last declaration wins; in
            // initCompoundTestCase this also overrides entries already in the map.
            variablesMap.put(variableName, new Variable(variableName, variableValue, returnVar, privateVar));
        }
    }

    /**
     * Add test case input variables
     * 
     * @param inputsElem
     * @param inputs
     */
    private void addInputs(IConfigElement inputsElem, List inputs)
    {
        // An absent inputs element leaves the caller's list empty.
        if (inputsElem == null)
            return;

        for (Iterator input = inputsElem.getChildElements(INPUT_ELEM); input.hasNext();)
        {
            IConfigElement inputElem = (IConfigElement)input.next();
            
            String inputName = inputElem.getAttributeValue(INPUT_NAME_ATTRIBUTE);
            if (inputName == null || inputName.length() == 0)
                throw new IllegalArgumentException("Input variable must have a name!");
            String inputValue = inputElem.getAttributeValue(INPUT_VALUE_ATTRIBUTE);
            String inputVariable = inputElem.getAttributeValue(INPUT_VARIABLE_ATTRIBUTE);

            // Exactly one source is allowed: value="1" alone makes a literal input, variable="v"
            // alone a reference, and both or neither throw.
            if (inputValue != null && inputVariable != null)
                throw new IllegalArgumentException("The value and variable attributes can not both be specfied on an input element for " + inputElem.toString());
            if (inputValue == null && inputVariable == null)
                throw new IllegalArgumentException("Either the value or variable attribute must be specfied on an input element for " + inputElem.toString());
            
            Input currentInput = null;
            // A literal value is used as given, without any variable lookup.
            if (inputValue != null)
            {
                currentInput = new Input(inputName, inputValue);
            }
            else
            {
                // now obtain variable from parent testsuite ...
                TestSuiteMediator parentTestSuite = getParent();
                // A root suite has no parent to hold variables, so any variable reference fails
                // here.
                if (parentTestSuite == null)
                    throw new IllegalArgumentException("The variable '" + inputVariable + "' is not defined and can not be used as an input value");
                // Only the direct parent's map is searched, not further ancestors; inside a
                // compound testcase's setup suite this resolves to the compound testcase's own
                // variables.
                Variable var = parentTestSuite.getVariable(inputVariable);
                if (var == null)
                    throw new IllegalArgumentException("The variable '" + inputVariable + "' is not defined and can not be used as an input variable");
                
                // The input is built from the parent's Variable object rather than from its name.
                currentInput = new Input(inputName, var);
            }

            inputs.add(currentInput);
        }
    }
    

    /**
     * Add test case outputs
     * 
     * @param outputsElem
     * @param outputs
     */
    private void addOutputs(IConfigElement outputsElem, List outputs)
    {
        // An absent outputs element leaves the caller's list empty.
        if (outputsElem == null)
            return;
        Iterator outputElems = outputsElem.getChildElements(OUTPUT_ELEM);
        // Fetched once, since every output of the item is resolved against the same parent.
        TestSuiteMediator parentTestSuite = getParent();

        while (outputElems.hasNext())
        {
            IConfigElement outputElem = (IConfigElement)outputElems.next();
            
            String outputName = outputElem.getAttributeValue(OUTPUT_NAME_ATTRIBUTE);
            String outputVariable = outputElem.getAttributeValue(OUTPUT_VARIABLE_ATTRIBUTE);
            // Both attributes are required; unlike inputs, there is no literal-value form.
            if (outputName == null || outputVariable == null)
                throw new IllegalArgumentException("Both the name and variable attribues are required in " + outputElem);
            
            Variable var = null;
            // With no parent, var stays null and the next check throws.
            if (parentTestSuite != null)
                var = parentTestSuite.getVariable(outputVariable);
            if (var == null)
                throw new IllegalArgumentException("The output variable '" + outputVariable + "' is not defined.");
            
            // The output is tied to the parent's Variable object.
            Output currentOutput = new Output(outputName, var);

            outputs.add(currentOutput);
        }
    }

	/**
	 * Stores the config element before building items, so the suite sees its own element even when
	 * item parsing later throws.
	 */
	private void initTestSuite(IConfigElement testSuiteElem)
    {
        m_testSuite.setConfigElement(testSuiteElem);
        addListItems(testSuiteElem);
	}

    /**
     * Expands a testcase config element into up to three items in order: virtual setup suite,
     * testcase class, virtual teardown suite. It also builds this mediator's variable map from the
     * element's variables and the caller's inputs.
     */
    private void initCompoundTestCase(String testcaseId, List inputs, List outputs)
    {
        // For testcase id tc1 the lookup id is testcase[id=tc1] in the application context.
        String elemId = TESTCASE_ELEM_1 + testcaseId + TESTCASE_ELEM_2;
        IConfigElement testCaseElem = ConfigService.getConfigLookup().lookupElement(elemId, Context.getApplicationContext());
        if (testCaseElem == null)
            throw new IllegalStateException("Fail to retrieve config element for testcase id = " + testcaseId);

        // Unlike a testsuite, a testcase has no default class, so a missing or empty class element
        // throws.
        String testCaseClass = testCaseElem.getChildValue(CLASS_ELEM);
        if (testCaseClass == null || testCaseClass.length() == 0)
            throw new IllegalArgumentException(CLASS_ELEM + " element for testcase id = " + testcaseId + " can't be null or empty.");

        // with this we can get test case name and its associated whole lifecycle
        m_testSuite.setConfigElement(testCaseElem); 

        // now set up and/or override the local variables
        addVariables(testCaseElem.getChildElement(VARIABLES_ELEM), m_variablesMap);

        // now we need to override the variables with the input args
        if (inputs != null)
        {
            // Inputs override variable defaults: a variable user with value a and an input named
            // user with value b end with value b.
            Iterator inputIt = inputs.iterator();
            while (inputIt.hasNext())
            {
                Input currentInput = (Input)inputIt.next();
                String inputName = currentInput.getName();
                // An input may only name a variable declared on the testcase element; an unknown
                // name throws.
                if (!m_variablesMap.containsKey(inputName))
                    throw new IllegalArgumentException("Invalid input uses nonexistent variable" + inputName);
                Variable var = (Variable)m_variablesMap.get(inputName);
                // Variables marked private can only keep their configured value.
                if (var.isPrivate())
                    throw new IllegalArgumentException("The variable '" + inputName + "' is private and can not be changed");
                var.setValue(currentInput.getValue());
            }
        }

        // now set up element
        IConfigElement setupElem = testCaseElem.getChildElement(SETUP_ELEM);
        // A setup element yields a virtual setup item; waitforpending defaults to true, an empty
        // attribute keeps that default, and false or any other text gives false.
        if (setupElem != null)
        {
            boolean waitForPending = SETUP_WAIT_FOR_PENDING_DEFAULT;
            String waitForPendingStr = setupElem.getAttributeValue(SETUP_WAITFORPENDING_ATTRIBUTE);
            if (waitForPendingStr != null && waitForPendingStr.length() > 0)
                   waitForPending = Boolean.valueOf(waitForPendingStr).booleanValue();
            
            // The setup item must precede the class item, and the teardown item follow it;
            // markSetupCompletion relies on this order to detect a compound testcase without
            // teardown.
            m_itemList.add(new VirtualTestItem(SETUPTESTSUITE,
                                               "virtual setup testsuite for testcase id = " + testcaseId,
                                               setupElem,
                                               waitForPending));
        }

        // add testcase we are going to perform and its corresponding parameter
        m_itemList.add(new ParameterizedTestItem(TESTCASECLASS, testCaseClass, testCaseElem, 
                                                 inputs, m_variablesMap, outputs));

        // now tear down element
        IConfigElement teardownElem = testCaseElem.getChildElement(TEARDOWN_ELEM);
        // The teardown suite never waits for pending steps, whatever its element says.
        if (teardownElem != null)
            m_itemList.add(new VirtualTestItem(TEARDOWNTESTSUITE,
                                               "virtual teardown testsuite for testcase id = " + testcaseId,
                                               teardownElem,
                                               false));
    }

    /*
    * builds the testsuite items from the stored test plan
    */
    private void initAdHocTestSuite(String testPlanId)
    {
        // The test plan supplies ready-made TestItems, so no configuration is parsed or validated
        // here.
        TestPlanStorageService.TestPlan testPlan = TestPlanStorageService.getService().getTestPlan(testPlanId);
        List allTestItems = testPlan.getAllTestItems();
        Map sameTestList = new HashMap();

        // Every plan item is appended in plan order and grouped by type plus value, as in
        // addListItems.
        for (int i = 0; i < allTestItems.size(); i++)
        {
            TestItem currentItem = (TestItem)allTestItems.get(i);
            
            m_itemList.add(currentItem);

            String key = currentItem.getType() + currentItem.getValue();
            List  listForSameTest = (List)sameTestList.get(key);
            if (listForSameTest == null)
            {
                listForSameTest = new ArrayList();
                sameTestList.put(key, listForSameTest);
            }
            listForSameTest.add(currentItem);
        }
        
        // Repeated tests receive (k of n) ids the same way as configured suites, e.g. two equal
        // items become (1 of 2) and (2 of 2).
        for (Iterator tests = sameTestList.values().iterator(); tests.hasNext();)
        {
            List testsOfSameValue = (List)tests.next();
            if (testsOfSameValue.size() == 1)  // we have just one test of one type
                continue;

            // this is for assembling unique id
            int counter = 1;
            for (Iterator testItems = testsOfSameValue.iterator(); testItems.hasNext();)
            {
                TestItem testItem = (TestItem)testItems.next();
                testItem.setUniqueId("(" + counter + " of " + testsOfSameValue.size() + ")");

                counter++;
            }
        }
        
        // ok, content wise the adhoc testsuite is assembled
        // and there is no testsuite config element
        m_testSuite.setConfigElement(null);
    }

	TestSuite getTestSuite()
    {
		return m_testSuite;
	}

	TestSuiteMediator getParent()
    {
		return m_parent;
	}

    /**
     * Sets up this suite and all its ancestors before the given test case runs. Because the parent
     * is called before this suite's own setUp, setup runs from the root down, and later test cases
     * under the same suite return at once.
     */
    void onPreSetUpTestCase(TestCaseMediator testCaseMediator, Lifecycle.Manager manager, TestResult testResult)
    {
        if (m_bSetUp)
            return;

        // Counts active suites for tracing; the matching decrement happens in
        // onPostTearDownTestCase.
        if (Trace.TESTCASE)
            m_counter.increment("active-testsuite");
        
        m_bSetUp = true;

        // hierachically perform setup operation ...
        if (getParent() != null)
            getParent().onPreSetUpTestCase(testCaseMediator, manager, testResult);
        else
        {
            // Only the root suite receives the folder retriever and data folder paths from the
            // bootstrap service.
            TestFrameworkBootstrapService service = TestFrameworkBootstrapService.getService();
            TestFolderRetriever retriever = new TestFolderRetriever(service.getFolderPath());
            getTestSuite().setTestFolderRetriever(retriever);            
            getTestSuite().setTestClientDataFolderPath(service.getClientDataFolderPath());
            getTestSuite().setTestServerDataFolderPath(service.getServerDataFolderPath());
        }

        // Listeners are notified after all ancestors have been set up and before this suite's own
        // setUp runs.
        manager.notifyTestSuiteSetup(this);

        // Without a connected session manager, setUp receives a null session.
        IDfSession session = null;
		try
        {
            if (SessionManagerHttpBinding.isConnected())
                session = SessionManagerHttpBinding.getSessionManager().getSession(SessionManagerHttpBinding.getCurrentDocbase());
            if (Trace.TESTCASE)
                Trace.println("TestSuiteMediator.onPreSetUpTestCase: set up testsuite - " + getTestSuite().getName());
            getTestSuite().setUp(session);
        }
		catch (DfException e)
        {
			// A DfException from setUp is rethrown as a TestCaseError; m_bSetUp stays true, so
			// setup is not retried.
			throw new TestCaseError(e);
		} 
        finally
        {
            // The session is released even when setUp throws.
            if (session != null)
                SessionManagerHttpBinding.getSessionManager().release(session);
		}
    }

    /**
     * Tears this suite down once all its items are finished and then repeats the check on the
     * parent. This order makes teardown run from the leaf up, and a parent stays up while any of
     * its other items is still running.
     */
    void onPostTearDownTestCase(TestCaseMediator testCaseMediator, Lifecycle.Manager manager, TestResult testResult)
    {
        // if the teardown is already done or the setup is not complete yet
        if (m_bTearDown || !m_bSetUp)
            return;
        
        // if the sub testsuite synthesized from the testcase is not done
        if (!isComplete())
            return;
        
        // Balances the increment done in onPreSetUpTestCase.
        if (Trace.TESTCASE)
            m_counter.decrement("active-testsuite");

        // Marked before tearDown runs, so an exception does not leave the suite eligible for a
        // second teardown.
        m_bTearDown = true;

        // As in setup, tearDown gets a null session when no session manager is connected.
        IDfSession session = null;
        try
        {
            if (SessionManagerHttpBinding.isConnected())
                session = SessionManagerHttpBinding.getSessionManager().getSession(SessionManagerHttpBinding.getCurrentDocbase());
            if (Trace.TESTCASE)
                Trace.println("TestSuiteMediator.onPostTearDownTestCase: tear down testsuite - " + getTestSuite().getName());
            getTestSuite().tearDown(session);
        }
        catch (DfException e)
        {
            // The DfException is wrapped in a TestCaseError, which skips the success report and
            // the parent's teardown.
            throw new TestCaseError(e);
        } 
        finally
        {
            if (session != null)
                SessionManagerHttpBinding.getSessionManager().release(session);
            // Listeners hear of the teardown even when tearDown threw.
            manager.notifyTestSuiteTearDown(this);
        }
        
        // Runs only after a successful teardown, so a compound testcase is reported passed only
        // once its own teardown has finished.
        reportCompoundTestCaseSuccess(testResult);

        // RECURSIVE to handle the teardown up to the top of the tree (no parent's mediator)
        if (getParent() != null)
            getParent().onPostTearDownTestCase(testCaseMediator, manager, testResult);
    }

    /**
     * Reports the outcome of an outermost compound testcase through the TestCaseMediator of its
     * testcaseclass item. It runs only when the shared transaction was not aborted.
     */
    private void reportCompoundTestCaseSuccess(TestResult testResult)
    {
        // Nested compound testcases and plain suites report nothing here, and an aborted
        // transaction means a failure has already been reported.
        if (!asTestCase() || isTransactionAborted())
            return;
        
        // this is normal testcase execution
        // however, if it is harvested from the compound testcase,
        // result needs to be mapped back to testcase execution context ...

        // now we have to find the testcase mediator and its
        // corresponding test case for reporting result
        TestCase tc = null;
        TestCaseMediator mediator = null;

        // Only the first testcaseclass item is used; initCompoundTestCase adds exactly one such
        // item.
        for (int index = 0; index < m_itemList.size(); index ++)
        {
            TestItem testItem = (TestItem) m_itemList.get(index);

            // Setup and teardown items are skipped.
            if (!testItem.getType().equals(TESTCASECLASS))
                continue;

            // now this is the real testcase for reporting test result ...
            if (!(testItem.getMediator() instanceof TestCaseMediator))
                break;
            // The mediator's test case is reported as belonging to the nearest real suite, not to
            // this virtual one.
            mediator = (TestCaseMediator)testItem.getMediator();
            tc = mediator.getTestCase();

            // now set testsuite to the appropriate object
            TestSuiteMediator testSuiteMediator = retrieveNextRealAncestor(this);
            if (testSuiteMediator == null)
                tc.setTestSuite(null);
            else
                tc.setTestSuite(testSuiteMediator.getTestSuite());
            break;
        }
        
        // A testcaseclass item whose mediator creation failed holds BAD_MEDIATOR, and casting that
        // to TestCaseMediator would throw a ClassCastException. tc is null when no testcaseclass
        // item was found or its mediator is not a TestCaseMediator.
        if (tc == null || mediator.isBad())
        {
            // Nothing is reported when the class item has no usable mediator.
            Trace.error("Could not find real test case to report success", null);
            return;
        }
        
        // this test suite represents test case 
        // which has nested test suites/cases as items
        // and has pre-set up and/or post tear down phase also

        // so now if some of ui validation failed, then the test case
        // will be considered only failed for ui validation
        
        if (mediator.getTestCase().getUIValidationFailures().size() > 0)
            mediator.reportFailure(testResult, UIValidationFailure.UI_VALIDATION_ONLY_FAILURE);
        else
            mediator.reportSuccess(testResult, false); //there is nothing
        // new to report - we will just change the
        // status
    }

    /**
     * Tells whether every item has run to the end, so that onPostTearDownTestCase may tear this
     * suite down.
     */
    private boolean isComplete()
    {
        // first check for abort ...
        if (!shouldContinue())
            return true;

        boolean complete = true;
        // Items not yet reached by the iterator have no mediator and make the suite incomplete; an
        // item holding BAD_MEDIATOR matches neither mediator type and counts as finished.
        for (int index = 0; index < m_itemList.size(); index ++)
        {
            TestItem testItem = (TestItem) m_itemList.get(index);
            Object itemMediator = testItem != null ? testItem.getMediator() : null;

            if (itemMediator == null)
                complete = false;
            else if (itemMediator instanceof TestCaseMediator)
            {
                TestCaseMediator testCaseMediator = (TestCaseMediator)itemMediator;
                // A test case is finished only when it has no more steps and is not pending; the
                // loop stops at the first unfinished item.
                complete = !testCaseMediator.hasMoreTestStep() && !testCaseMediator.isPending();
            }
            else if (itemMediator instanceof TestSuiteMediator && !((TestSuiteMediator)itemMediator).isComplete())
                complete = false;

            if (!complete)
                break;
        }
        return complete;
    }

    /**
     * Each call starts a fresh pass from the first item and creates new mediators for the items it
     * returns.
     */
    Iterator iterator()
    {
        return new SuiteIterator();
    }

    /**
     * Outside any compound testcase this does nothing; otherwise it aborts the transaction shared
     * by every mediator below the outermost compound testcase.
     */
    void abortTransaction()
    {
        if (getCompoundTransaction() == null)
            return;

        if (Trace.TESTCASE)
            Trace.println("TestSuiteMediator.abortTransaction: abort testsuite '" + getTestSuite().getName()
                          + "' within the compound transaction '" + getCompoundTransaction().getName()
                          + "' (which will be aborted as well)");
        getCompoundTransaction().abort();
    }

    /**
     * Returns this mediator's own transaction if it has one, otherwise the nearest ancestor's;
     * only outermost compound testcases own one.
     */
    private Transaction getCompoundTransaction()
    {
        Transaction transaction = null;
        if (m_transaction != null)
            transaction = m_transaction;
        else if (getParent() != null)
            transaction = getParent().getCompoundTransaction();
        return transaction;
    }

    /**
     * False when no compound transaction exists.
     */
    private boolean isTransactionAborted()
    {
        Transaction transaction = getCompoundTransaction();
        return transaction != null && transaction.isAborted();
    }

    private void setTransaction(Transaction transaction)
    {
        m_transaction = transaction;
    }

    /**
     * Tells the iterator whether to hand out more items after an abort. The owning mediator
     * resumes only to start its teardown, and descendants keep running only while a teardown is
     * under way and has not itself been aborted.
     */
    private boolean shouldContinue()
    {
        boolean shouldContinue = true;
        // Without an aborted transaction every item runs.
        if (isTransactionAborted())
        {
            shouldContinue = false;
            // For the owner, continuing is allowed once setup completed and a teardown exists that
            // has not started, so the next item handed out is the teardown suite.
            if (m_transaction != null)
            {
                // the owner of the failed transaction still runs its teardown portion
                if (m_transaction.isSetupComplete() && m_transaction.shouldStartTearDown())
                {
                    shouldContinue = true;
                    if (Trace.TESTCASE)
                        Trace.println("TestSuiteMediator.shouldContinue: continue with the teardown portion of a failed testsuite: "
                                      + getTestSuite().getName());
                }
            }
            else
            {
                // Here the transaction is surely non-null, since isTransactionAborted returned
                // true.
                Transaction transaction = getCompoundTransaction();
                // Mediators inside the teardown suite may finish their work unless the teardown
                // was aborted too.
                if (transaction.isTearDownStarted() && !transaction.isTearDownAborted())
                    shouldContinue = true;
            }
        }
        return shouldContinue;
    }

    private void setVirtual(boolean isVirtual)
    {
        m_isVirtual = isVirtual;
    }

    private boolean isVirtual()
    {
        return m_isVirtual;
    }

    private void setWaitForPending(boolean isWaitForPending)
    {
        m_isWaitForPending = isWaitForPending;
    }

    boolean isWaitForPending()
    {
        return m_isWaitForPending;
    }

    private void setCompoundTestCase(boolean isCompoundTestCase)
    {
        m_isCompoundTestCase = isCompoundTestCase;
    }

    private boolean isCompoundTestCase()
    {
        return m_isCompoundTestCase;
    }

    /**
     * Returns null for an unknown name; addInputs and addOutputs turn that into a configuration
     * error.
     */
    private Variable getVariable(String variableName)
    {
        return (Variable)m_variablesMap.get(variableName);
    }

    private void setPartialPath(String partialPath)
    {
        m_partialPath = partialPath;
    }

    private String getPartialPath()
    {
        return m_partialPath;
    }

    /**
     * Returns the test case whose success should be reported, or null to suppress it; null is
     * returned exactly when the suite or one of its ancestors is virtual.
     */
    static TestCase normalizeSuccessfulTestCase(TestSuiteMediator testSuiteMediator, TestCase tc)
    {
        if (testSuiteMediator == null)
            return tc;

        // success inside a virtual hierarchy is reported by the compound testcase
        if (!testSuiteMediator.isPartOfVirtualHierarchy())
            return tc;

        // Inside a virtual hierarchy, success is reported once for the whole compound testcase by
        // reportCompoundTestCaseSuccess.
        return null;
    }

    /**
     * True when this mediator or any ancestor is virtual.
     */
    boolean isPartOfVirtualHierarchy()
    {
        boolean partOfVirtualHierarchy = true;
        if (!isVirtual() && !isAncestorVirtual())
            partOfVirtualHierarchy = false;
        return partOfVirtualHierarchy;
    }

    /**
     * Appends the suite's result path to path and returns the test case whose failure should be
     * reported, possibly moved to the nearest real suite, or null to ignore it.
     */
    static TestCase normalizeBadTestCase(TestSuiteMediator testSuiteMediator, TestCase tc, StringBuffer path)
    {
        TestCase normalizedTestCase = tc;
        if (testSuiteMediator == null)
            return normalizedTestCase;

        // Only the suite chain is written to path here; the test case name is not added.
        getAbsolutePath(testSuiteMediator, null, path);

        TestSuiteMediator realAncestor = retrieveNextRealAncestor(testSuiteMediator);
        // With no real ancestor the failure is reported without a suite.
        if (realAncestor == null)
            normalizedTestCase.setTestSuite(null);
        else if (realAncestor != testSuiteMediator)
        {
            // A failure inside the teardown of a suite whose transaction is in teardown, and not
            // aborted by the teardown itself, is dropped, so an earlier failure stays the one
            // reported.
            Transaction transaction = testSuiteMediator.getCompoundTransaction();
            if (transaction != null && transaction.isTearDownStarted()
                && !transaction.isAbortedBecauseOfTearDown())
            {
                if (Trace.TESTCASE)
                {
                    StringBuffer testCasePath = new StringBuffer();
                    getAbsolutePath(testSuiteMediator, normalizedTestCase, testCasePath);
                    Trace.println("TestSuiteMediator.normalizeBadTestCase : ignore the failure of the teardown portion of a failed testsuite.  The teardown testcase: "
                                  + testCasePath.toString());
                }
                normalizedTestCase = null;
            }
            else
                normalizedTestCase.setTestSuite(realAncestor.getTestSuite());
        }
        return normalizedTestCase;
    }

    /**
     * Builds a result path by prepending the partial path of each mediator up to the root, after
     * an optional test case segment. For test case tc1 under /testcase:id=c1(1 of 2) under
     * /testsuite:id=s1 it yields /testsuite:id=s1/testcase:id=c1(1 of 2)/testcase:id=tc1.
     */
    static void getAbsolutePath(TestSuiteMediator testSuiteMediator, TestCase tc, StringBuffer path)
    {
        // A slash is needed only between the test case segment and the nearest partial path;
        // partial paths carry their own leading slash or brackets.
        boolean needsSeparator = false;
        if (tc != null && tc.getName() != null)
        {
            path.append("testcase:id=" + tc.getName());
            needsSeparator = true;
        }

        // With no suite the path holds only the test case segment, or is left unchanged.
        if (testSuiteMediator == null)
            return;

        // prepend the partial paths up to the top of the tree
        TestSuiteMediator current = testSuiteMediator;
        do
        {
            if (needsSeparator)
            {
                needsSeparator = false;
                path.insert(0, "/");
            }
            // Bracketed virtual paths join without a slash, e.g. /testcase:id=c1[setup].
            path.insert(0, current.getPartialPath());
            current = current.getParent();
        }
        while (current != null);
    }

    /**
     * Finds the nearest non-virtual mediator above the topmost virtual one in the chain. For self
     * virtual, then real p1, virtual p2, real p3, real p4, the result is p3: p1 is dropped when p2
     * is reached.
     */
    private static TestSuiteMediator retrieveNextRealAncestor(TestSuiteMediator testSuiteMediator)
    {
        TestSuiteMediator realAncestor = null;
        // A real mediator is its own candidate until a virtual ancestor resets the search.
        if (!testSuiteMediator.isVirtual())
            realAncestor = testSuiteMediator;

        // a virtual ancestor resets the search, so the real ancestor is above the topmost virtual one
        for (TestSuiteMediator parent = testSuiteMediator.getParent(); parent != null; parent = parent.getParent())
        {
            // A virtual ancestor discards any candidate found below it.
            if (parent.isVirtual())
                realAncestor = null;
            else if (realAncestor == null)
                realAncestor = parent;
        }
        return realAncestor;
    }

    /**
     * Searches every ancestor but not this mediator itself.
     */
    private boolean isAncestorVirtual()
    {
        for (TestSuiteMediator parent = getParent(); parent != null; parent = parent.getParent())
        {
            if (parent.isVirtual())
                return true;
        }
        return false;
    }

    /**
     * Lets a mediator learn whether any enclosing virtual setup suite asked to wait for pending
     * steps.
     */
    boolean isAncestorWaitForPending()
    {
        for (TestSuiteMediator parent = getParent(); parent != null; parent = parent.getParent())
        {
            if (parent.isWaitForPending())
                return true;
        }
        return false;
    }

    /**
     * True only for a compound testcase with no virtual ancestor, i.e. one that reports its own
     * result.
     */
    public boolean asTestCase()
    {
        boolean asTestCase = false;
        if (isCompoundTestCase() && !isAncestorVirtual())
            asTestCase = true;
        return asTestCase;
    }

    /**
     * True when neither this mediator nor any ancestor is virtual.
     */
    public boolean asTestSuite()
    {
        boolean asTestSuite = true;
        if (isPartOfVirtualHierarchy())
            asTestSuite = false;
        return asTestSuite;
    }

    /**
     * Creates a mediator for a configured testsuite and parses its item list; throws when no
     * element has the given id.
     */
    static TestSuiteMediator newInstance(String testSuiteId, TestSuiteMediator parent)
    {
        String elemId = TESTSUITE_ELEM_1 + testSuiteId + TESTSUITE_ELEM_2;
        IConfigElement testSuiteElem = ConfigService.getConfigLookup().lookupElement(elemId, Context.getApplicationContext());
        if (testSuiteElem == null)
            throw new IllegalStateException("Fail to retrieve config element for testsuite id = " + testSuiteId);

        // A missing or empty class element falls back to the plain TestSuite class.
        String testSuiteClass = testSuiteElem.getChildValue(CLASS_ELEM);
        if (testSuiteClass == null || testSuiteClass.length() == 0)
            testSuiteClass = TestSuite.class.getName();

        // The suite's parent is the parent mediator's suite, mirroring the mediator tree.
        TestSuite testSuite = TestSuite.newInstance(testSuiteClass);
        if (parent != null)
            testSuite.setParent(parent.getTestSuite());

        // The display name falls back to the id, e.g. suite1 when the name element is absent or
        // empty.
        String testSuiteName = testSuiteElem.getChildValue(NAME_ELEM);
        if (testSuiteName != null && testSuiteName.length() > 0)
            testSuite.setName(testSuiteName);
        else
            testSuite.setName(testSuiteId);

        // The mediator must exist with its parent before initTestSuite, because input and output
        // variables are resolved through that parent.
        TestSuiteMediator testSuiteMediator = new TestSuiteMediator(testSuite, parent);
        testSuiteMediator.initTestSuite(testSuiteElem);
        // For id suite1 the partial path is /testsuite:id=suite1.
        testSuiteMediator.setPartialPath("/testsuite:id=" + testSuiteId);
        return testSuiteMediator;
    }

    /**
     * Creates a virtual mediator that runs a compound testcase's setup, class and teardown as
     * items; inputs override its variables and outputs bind to the parent's variables.
     */
    static TestSuiteMediator newCompoundTestCase(String testcaseId, TestSuiteMediator parent, List inputs, List outputs)
    {
        // A compound testcase always uses the plain TestSuite class.
        TestSuite testSuite = TestSuite.newInstance(TestSuite.class.getName());
        if (parent != null)
            testSuite.setParent(parent.getTestSuite());
        testSuite.setName("compound testcase for '" + testcaseId + "'");

        TestSuiteMediator testSuiteMediator = new TestSuiteMediator(testSuite, parent);
        // Throws when the testcase id is unknown or its class is missing.
        testSuiteMediator.initCompoundTestCase(testcaseId, inputs, outputs);

        // only the outermost compound testcase owns the transaction
        if (parent == null || parent.getCompoundTransaction() == null)
        {
            if (Trace.TESTCASE)
                Trace.println("TestSuiteMediator.newCompoundTestCase: Set up a compound transaction - " + testSuite.getName());
            testSuiteMediator.setTransaction(new Transaction(testSuite.getName()));
        }

        testSuiteMediator.setCompoundTestCase(true);
        // Being virtual makes the results of its items map to the nearest real ancestor.
        testSuiteMediator.setVirtual(true);
        // SuiteIterator may append a (k of n) id to this path when the same testcase occurs more
        // than once.
        testSuiteMediator.setPartialPath("/testcase:id=" + testcaseId);
        return testSuiteMediator;
    }

    /**
     * Creates a suite from a stored test plan; isVirtual decides whether its results are mapped to
     * a real ancestor.
     */
    static TestSuiteMediator newAdHocTestSuite(String testPlanId, TestSuiteMediator parent, boolean isVirtual)
    {
        TestSuite testSuite = TestSuite.newInstance(TestSuite.class.getName());
        if (parent != null)
            testSuite.setParent(parent.getTestSuite());
        testSuite.setName("adhoc testsuite for test plan '" + testPlanId + "'");

        TestSuiteMediator testSuiteMediator = new TestSuiteMediator(testSuite, parent);
        testSuiteMediator.initAdHocTestSuite(testPlanId);
        // The partial path uses the test plan id, e.g. /adhoc testsuite:ticket=p1 for plan p1.
        testSuiteMediator.setPartialPath("/adhoc testsuite:ticket=" + testPlanId);
        if (isVirtual)
            testSuiteMediator.setVirtual(true);
        return testSuiteMediator;
    }

    /**
     * Creates the setup or teardown suite of a compound testcase from its setup or teardown
     * element, which is parsed like a testsuite element; partialPath is the element name, shown in
     * brackets.
     */
    private static TestSuiteMediator newVirtualInstance(String testSuiteName, TestSuiteMediator parent, IConfigElement testSuiteElem,
                                                        String partialPath, boolean waitForPending)
    {
        TestSuite testSuite = TestSuite.newInstance(TestSuite.class.getName());
        if (parent != null)
            testSuite.setParent(parent.getTestSuite());
        testSuite.setName(testSuiteName);

        TestSuiteMediator testSuiteMediator = new TestSuiteMediator(testSuite, parent);
        testSuiteMediator.initTestSuite(testSuiteElem);
        testSuiteMediator.setVirtual(true);
        // For the setup element this gives [setup], so result paths read /testcase:id=c1[setup].
        testSuiteMediator.setPartialPath("[" + partialPath + "]");
        testSuiteMediator.setWaitForPending(waitForPending);
        return testSuiteMediator;
    }

    /**
     * Hands out the owning suite's items one at a time, creating each item's mediator on demand.
     * It also marks the compound transaction's setup-complete and teardown-started points as it
     * passes them.
     */
    private class SuiteIterator implements Iterator
    {
        /**
         * Starts before the first item; next advances it before reading.
         */
        private int m_listIndex = -1;

        public boolean hasNext()
        {
            // After an abort the iterator reports no more items unless shouldContinue allows the
            // teardown portion.
            if (!shouldContinue())
                return false;
            // With three items, hasNext is true while the index is -1, 0 or 1.
            return m_listIndex < m_itemList.size() - 1;
        }

        public Object next()
        {
            // Callers must check hasNext first; there is no bounds check here.
            m_listIndex++;
            TestItem testItem = (TestItem)m_itemList.get(m_listIndex);

            // stays marked as bad if the mediator can't be created
            testItem.setMediator(BAD_MEDIATOR);

            // Reaching the class item means all setup items have been handed out.
            if (TESTCASECLASS.equals(testItem.getType()))
            {
                markSetupCompletion();
                ParameterizedTestItem parameterizedItem = (ParameterizedTestItem)testItem;
                TestCaseMediator mediator = TestCaseMediator.newInstance(parameterizedItem.getValue(), TestSuiteMediator.this,
                                                                         parameterizedItem.getConfigElement(),
                                                                         parameterizedItem.getVariables(),
                                                                         parameterizedItem.getInputs(),
                                                                         parameterizedItem.getOutputs());
                testItem.setMediator(mediator);
                // A repeated test case without its own name is named by its unique id, e.g. (2 of
                // 3).
                if (testItem.getUniqueId() != null && mediator.getTestCase().getName() == null)
                    mediator.getTestCase().setName(testItem.getUniqueId());
                return mediator;
            }

            // Nested suites are created fresh from configuration with this suite as parent.
            if (TESTSUITE.equals(testItem.getType()))
            {
                TestSuiteMediator mediator = TestSuiteMediator.newInstance(testItem.getValue(), TestSuiteMediator.this);
                testItem.setMediator(mediator);
                return mediator;
            }

            // A testcase item becomes a compound testcase mediator; its variables come from its
            // own config element, not from the item.
            if (TESTCASE.equals(testItem.getType()))
            {
                ParameterizedTestItem parameterizedItem = (ParameterizedTestItem)testItem;
                TestSuiteMediator mediator = TestSuiteMediator.newCompoundTestCase(testItem.getValue(), TestSuiteMediator.this,
                                                                                   parameterizedItem.getInputs(),
                                                                                   parameterizedItem.getOutputs());
                testItem.setMediator(mediator);
                // Repeated compound testcases get distinct paths, e.g. /testcase:id=c1(1 of 2).
                if (testItem.getUniqueId() != null)
                    mediator.setPartialPath(mediator.getPartialPath() + testItem.getUniqueId());
                return mediator;
            }

            // The setup suite carries the waitforpending value parsed in initCompoundTestCase.
            if (SETUPTESTSUITE.equals(testItem.getType()))
            {
                VirtualTestItem virtualItem = (VirtualTestItem)testItem;
                TestSuiteMediator mediator = TestSuiteMediator.newVirtualInstance(testItem.getValue(), TestSuiteMediator.this,
                                                                                  testItem.getConfigElement(), SETUP_ELEM,
                                                                                  virtualItem.isWaitForPending());
                testItem.setMediator(mediator);
                return mediator;
            }

            if (TEARDOWNTESTSUITE.equals(testItem.getType()))
            {
                // Teardown starts when its item is handed out, before the teardown suite is
                // created.
                markTearDownBeginning();
                VirtualTestItem virtualItem = (VirtualTestItem)testItem;
                TestSuiteMediator mediator = TestSuiteMediator.newVirtualInstance(testItem.getValue(), TestSuiteMediator.this,
                                                                                  testItem.getConfigElement(), TEARDOWN_ELEM,
                                                                                  virtualItem.isWaitForPending());
                testItem.setMediator(mediator);
                return mediator;
            }

            // Reached only for an item type none of the branches handle, such as one from a test
            // plan.
            throw new IllegalArgumentException(testItem.getType() + " is not a valid " + TYPE_ELEM + ".");
        }

        /**
         * Items cannot be removed through this iterator.
         */
        public void remove()
        {
            throw new UnsupportedOperationException("'remove' is not supported");
        }

        /**
         * Records on this suite's own transaction that setup finished; suites that only share a
         * transaction do nothing.
         */
        private void markSetupCompletion()
        {
            if (m_transaction == null)
                return;

            // When the class item is the last item there is no teardown, so the transaction will
            // never report a teardown to start.
            m_transaction.completeSetup();
            // the testcase is the last item, so there is no teardown
            if (m_listIndex == m_itemList.size() - 1)
                m_transaction.setHasTearDown(false);
            if (Trace.TESTCASE)
                Trace.println("SuiteIterator.next: completed compound testcase setup - " + getTestSuite().getName());
        }

        /**
         * Only the owning suite marks teardown; startTearDown ignores the call when no teardown
         * exists.
         */
        private void markTearDownBeginning()
        {
            if (m_transaction == null)
                return;

            m_transaction.startTearDown();
            if (Trace.TESTCASE)
                Trace.println("SuiteIterator.next: started compound testcase teardown - " + getTestSuite().getName());
        }
    }

    /**
     * Tracks the phase and abort state shared by a compound testcase and everything nested in it.
     * The flags distinguish an abort during setup or test from one during teardown.
     */
    private static class Transaction
    {
        /**
         * Once set, it stays set for the transaction's life.
         */
        private boolean m_abort = false;
        private String m_name = null;
        private boolean m_setupComplete = false;
        private boolean m_tearDownStarted = false;
        /**
         * Cleared by setHasTearDown(false) when the class item is the last item.
         */
        private boolean m_hasTearDown = true;
        private boolean m_abortTearDown = false;
        /**
         * Set only when the first abort happens after teardown started, meaning the failure came
         * from the teardown itself.
         */
        private boolean m_abortedBecauseOfTearDown = false;

        Transaction(String name)
        {
            m_name = name;
        }

        /**
         * Aborting during teardown also marks the teardown aborted; if nothing had failed before,
         * the abort is recorded as caused by the teardown.
         */
        void abort()
        {
            if (m_tearDownStarted)
            {
                if (Trace.TESTCASE)
                {
                    if (!m_abort)
                        Trace.println("TestSuiteMediator.Transaction.abort: abort the teardown portion of a good testsuite");
                    else
                        Trace.println("TestSuiteMediator.Transaction.abort: abort the teardown portion of a bad testsuite");
                }
                m_abortTearDown = true;
                if (!m_abort)
                    m_abortedBecauseOfTearDown = true;
            }
            m_abort = true;
        }

        boolean isAborted()
        {
            return m_abort;
        }

        boolean isAbortedBecauseOfTearDown()
        {
            return m_abortedBecauseOfTearDown;
        }

        boolean isTearDownAborted()
        {
            return m_abortTearDown;
        }

        String getName()
        {
            return m_name;
        }

        void completeSetup()
        {
            m_setupComplete = true;
        }

        /**
         * Has no effect when the compound testcase has no teardown.
         */
        void startTearDown()
        {
            if (m_hasTearDown)
                m_tearDownStarted = true;
        }

        boolean isSetupComplete()
        {
            return m_setupComplete;
        }

        boolean isTearDownStarted()
        {
            return m_tearDownStarted;
        }

        /**
         * True until teardown starts, provided a teardown exists.
         */
        boolean shouldStartTearDown()
        {
            return m_hasTearDown && !m_tearDownStarted;
        }

        void setHasTearDown(boolean hasTearDown)
        {
            m_hasTearDown = hasTearDown;
        }
    }

    /**
     * Resolves the test folder for the root suite, either from the configured path or from the
     * current user's default folder. A failed lookup is remembered so later calls fail at once.
     */
    static class TestFolderRetriever
    {
        String m_folderPath = null;
        TestCaseError m_error = null;

        TestFolderRetriever(String folderPath)
        {
            m_folderPath = folderPath;
        }

        /**
         * With an empty path and a connected session, the user's default folder is returned;
         * otherwise the configured value, possibly null or empty, comes back.
         */
        String getPath()
        {
            // without a configured path, fall back to the user's default folder
            if (m_folderPath == null || m_folderPath.length() == 0)
            {
                IDfSession session = null;
                try
                {
                    // Without a connected session manager there is no fallback.
                    if (SessionManagerHttpBinding.isConnected())
                    {
                        session = SessionManagerHttpBinding.getSessionManager().getSession(SessionManagerHttpBinding.getCurrentDocbase());
                        if (session != null)
                            return session.getUser(null).getDefaultFolder();
                    }
                }
                catch (DfException e)
                {
                    throw new TestCaseError(e);
                }
                finally
                {
                    if (session != null)
                        SessionManagerHttpBinding.getSessionManager().release(session);
                }
            }
            // The configured path, or the empty or null value when no default folder could be
            // obtained.
            return m_folderPath;
        }

        /**
         * Returns the object id of the folder at getPath, or throws a TestCaseError.
         */
        String getId()
        {
            // A failure remembered from an earlier call is rethrown without touching the
            // repository.
            if (m_error != null)
                throw m_error;

            String path = getPath();
            if (path != null && path.length() != 0)
            {
                IDfSession session = null;
                try
                {
                    if (SessionManagerHttpBinding.isConnected())
                        session = SessionManagerHttpBinding.getSessionManager().getSession(SessionManagerHttpBinding.getCurrentDocbase());
                    if (Trace.TESTCASE)
                        Trace.println("TestSuiteMediator.TestFolderRetriever: Try to retrieve folder id from path - " + path);

                    IDfSysObject folder = null;
                    // With no session the folder stays null and the lookup counts as failed.
                    if (session != null)
                        folder = session.getFolderByPath(path);
                    if (folder == null)
                    {
                        // A path that names no folder is remembered as an error for later calls.
                        m_error = new TestCaseError("Failed to retrieve folder id from path = " + path);
                        throw m_error;
                    }
                    return folder.getObjectId().getId();
                }
                catch (DfException e)
                {
                    // A DfException is wrapped but not remembered, so the next call tries again.
                    throw new TestCaseError(e);
                }
                finally
                {
                    if (session != null)
                        SessionManagerHttpBinding.getSessionManager().release(session);
                }
            }

            // Reached when neither a configured path nor a default folder is available; this error
            // is also remembered.
            m_error = new TestCaseError("Folder path or id cannot be resolved from the testsuite");
            throw m_error;
        }
    }

    /**
     * Holds the client data folder path as given, with no fallback or validation.
     */
    static class TestClientDataFolderRetriever
    {
        String m_clientDataFolderPath = null;

        TestClientDataFolderRetriever(String clientDataFolderPath)
        {
            m_clientDataFolderPath = clientDataFolderPath;
        }

        String getPath()
        {
            return m_clientDataFolderPath;
        }
    }
}

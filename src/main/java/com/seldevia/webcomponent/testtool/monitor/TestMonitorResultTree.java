package com.seldevia.webcomponent.testtool.monitor;

import com.seldevia.web.test.TestSuite;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the results for a test suite, that is the TestMonitorResultTree
 * is used for a test suite run, be it ad hoc or test plan driven way.
 * This represents the root of the test suite, therefore, it contains
 * no test name.
 */
public class TestMonitorResultTree
{
    public TestMonitorResultTree()
    {
        super();
    }
    /**
     * Display the tree on console, for debugging purpose
     */
    public void dump()
    {
        m_root.dump(0);
    }

    /**
     * This method goes through the whole tree and retrieves a list
     * of just test case results (TestMonitorResult) so that it becomes
     * easy to go through each test case result separately.
     * @return A list of TestMonitorResult representing all of the results
     * in the test suite
     */
    public List getAllResults()
    {
        return m_root.getAllResults();
    }

    /**
     * Get the root of this result tree
     * @return The root suite of this tree
     */
    public TestMonitorResultTreeSuite getRoot()
    {
        return m_root;
    }

    /**
     * The root of the test suite run
     */
    private TestMonitorResultTreeSuite m_root = new TestMonitorResultTreeSuite(null, null);

    /**
     * When a new test case result comes in, it is inserted into the
     * result tree under the path of its test suites, creating missing suites
     * @param result - The new test case result to insert into the tree
     */
    public void addChild(TestMonitorResult result)
    {
        // The suites are collected leaf first, then walked from the outermost down so the tree
        // path mirrors the suite hierarchy.
        ArrayList testSuites = new ArrayList();
        TestSuite suite = result.getSuite();
        // A result without a suite is dropped and never appears in the tree.
        if (suite != null)
        {
            while (suite != null)
            {
                testSuites.add(suite);
                suite = suite.getParent();
            }
    
            TestMonitorResultTreeSuite parentSuite = m_root;
            for (int count = testSuites.size() - 1; count >= 0; count --)
            {
                TestSuite aSuite = (TestSuite)testSuites.get(count);
                // Suites are matched by their toString value as id, so two suites with equal
                // toString share one node.
                if (parentSuite.retrieveSuiteIfExists(aSuite.toString()) != null)
                {
                    parentSuite = parentSuite.retrieveSuiteIfExists(aSuite.toString());
                }
                else
                {
                    parentSuite.newTestSuite(aSuite.getName(), aSuite.toString());
                    parentSuite = parentSuite.retrieveSuiteIfExists(aSuite.toString());
                }
            }
            parentSuite.addChild(result);
        }
    }
}

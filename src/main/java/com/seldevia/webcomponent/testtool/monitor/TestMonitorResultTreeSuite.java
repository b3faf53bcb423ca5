package com.seldevia.webcomponent.testtool.monitor;

import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.webcomponent.testtool.TestPlanXMLGeneratingUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This represents a node of a tree on results, representing a test suite.
 * A test suite may have some child suites, and some child test cases.
 * Each is added this way: a test case is a node whereas a suite is a subtree
 */
public class TestMonitorResultTreeSuite
{
    /**
     * Represent this subtree suite in XML form
     * @param depth - The depth to indent
     */
    public String getXML(int depth)
    {
        // Results are indented one level deeper than suite tags at the same depth, and no newline
        // follows a closing suite tag.
        StringBuffer xml = new StringBuffer();
        Iterator it = m_children.iterator();
        while (it.hasNext())
        {
            Object child = it.next();
            if (child instanceof TestMonitorResult)
            {
                TestMonitorResult result = (TestMonitorResult)child;
                xml.append(result.getItemXML(depth + 1));
            }
            else if (child instanceof TestMonitorResultTreeSuite)
            {
                TestMonitorResultTreeSuite suite = (TestMonitorResultTreeSuite)child;
                xml.append(TestPlanXMLGeneratingUtils.indent(depth));
                xml.append("<suite id=\"").append(SafeHTMLString.escapeAttribute(suite.getId())).append("\"");
                xml.append(" name=\"").append(SafeHTMLString.escapeAttribute(suite.getName())).append("\">\n");
                xml.append(suite.getXML(depth + 1));
                xml.append(TestPlanXMLGeneratingUtils.indent(depth));
                xml.append("</suite>");
            }
        }
        return xml.toString();
    }

    /**
     * Initialize the test suite with the test suite name and ID
     * @param name - the test suite name
     * @param id - the test suite ID
     */
    public TestMonitorResultTreeSuite(String name, String id)
    {
        m_name = name;
        m_id = id;
    }

    /**
     * The name of the test suite
     */
    private String m_name = null;

    /**
     * The ID of the test suite
     */
    private String m_id = null;

    /**
     * The children are test suites and test cases.
     */
    private ArrayList m_children = new ArrayList();

    /**
     * Accessor the test children of this class
     * @return The list of all children of this test suite
     */
    public List getChildren()
    {
        return m_children;
    }

    /**
     * Retrieve all the results
     * @return A list of TestMonitorResults representing just test
     * results (the test suites are taken out)
     */
    public List getAllResults()
    {
        // Children are flattened depth-first in insertion order; ShowTestCaseResult indexes
        // results by this order.
        ArrayList results = new ArrayList();
        Iterator it = m_children.iterator();
        while (it.hasNext())
        {
            Object child = it.next();
            if (child instanceof TestMonitorResultTreeSuite)
            {
                TestMonitorResultTreeSuite suite = (TestMonitorResultTreeSuite)child;
                results.addAll(suite.getAllResults());
            }
            else
            {
                // Any child that is not a suite is treated as a result.
                results.add(child);
            }
        }
        return results;
    }

    /**
     * Adds a child to this test suite, representing a test case, therefore,
     * It simply adds a node to the children list
     * @param result - The result to add
     */
    public void addChild(TestMonitorResult result)
    {
        m_children.add(result);
    }

    /**
     * Adds a new test suite to the tree
     * @param name - the name of the test suite
     * @param id - the ID of the test suite
     * @return The created test suite for further addition to this subtree
     */
    public TestMonitorResultTreeSuite newTestSuite(String name, String id)
    {
        TestMonitorResultTreeSuite newSuite = new TestMonitorResultTreeSuite(name,id);
        addTestSuite(newSuite);
        return newSuite;
    }

    /**
     * Adds an existing test suite to the tree
     * @param suite - An existing test suite TestMonitorResultTreeSuite
     */
    public void addTestSuite(TestMonitorResultTreeSuite suite)
    {
        m_children.add(suite);
    }

    /**
     * Retrieves the child test suite with this ID or null
     * @param id - the ID of the suite to retrieve
     * @return The test suite, or null if it does not find it
     */
    public TestMonitorResultTreeSuite retrieveSuiteIfExists(String id)
    {
        TestMonitorResultTreeSuite suite;
        Iterator it = m_children.iterator();
        while (it.hasNext())
        {
            Object child = it.next();
            if (child instanceof TestMonitorResultTreeSuite)
            {
                suite = (TestMonitorResultTreeSuite)child;
                // A child suite with a null id throws NullPointerException here.
                if (suite.getId().equals(id))
                    return suite;
            }
        }
        // No child suite with this ID
        return null;
    }

    /**
     * For testing, display this subtree in a pre-order manner
     * @param depth - The depth to indent
     */
    public void dump(int depth)
    {
        Iterator it = m_children.iterator();
        while (it.hasNext())
        {
            Object child = it.next();
            if (child instanceof TestMonitorResultTreeSuite)
            {
                // Suites print their name and then their subtree one level deeper; results print
                // their full test case name.
                System.out.println(TestPlanXMLGeneratingUtils.indent(depth) + (
                    (TestMonitorResultTreeSuite)child).getName());
                ((TestMonitorResultTreeSuite)child).dump(depth + 1);
            }
            else
            {
                System.out.println(TestPlanXMLGeneratingUtils.indent(depth) + (
                    (TestMonitorResult)child).getFullTestCaseName());
            }
        }
    }
    /**
     * Retrieve the Name
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Retrieve the ID
     * @return The ID
     */
    public String getId()
    {
        return m_id;
    }

    /**
     * Set the Name
     */
    public void setName(String name)
    {
        m_name = name;
    }

    /**
     * Set the ID
     * @param id - ID to set to
     */
    public void setId(String id)
    {
        m_id = id;
    }
}

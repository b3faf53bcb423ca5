package com.seldevia.web.test;

/**
 * Defines interface for a single test step - a single test step is the
 * smallest unit test code which can be composed of multiple program
 * statements. TestStep subclass should be defined as inner classes
 * of a test case subclass.
 */
abstract class TestStep
{
    private TestCase m_testCase = null;
    private boolean m_isAlive = false;

    /**
     * Creates a test step instance which belongs to a test case.
     */
    TestStep(TestCase tc)
    {
        m_testCase = tc;
    }

    /**
     * Creates a test step instance which doesn't belong to any test case.
     */
    TestStep()
    {
    }

    /**
     * Gets invoked when current test step is completed.
     */
    public void complete()
    {
    }

    final void setTestCase(TestCase tc)
    {
        m_testCase = tc;
    }

    final TestCase getTestCase()
    {
        return m_testCase;
    }

    /**
     * One-way: nothing resets the flag once it is set.
     */
    final void setAlive()
    {
        m_isAlive = true;
    }

    final boolean isAlive()
    {
        return m_isAlive;
    }

    /**
     * Extracts class simple name as test step name, i.e. removes package name.
     */
    String getName()
    {
        String className = getClass().getName();
        int dotIdx = className.lastIndexOf(".");
        int dollarIdx = className.lastIndexOf("$");
        // Whichever separator comes last wins, so both "com.a.LoginCase$OpenStep" and
        // "com.a.OpenStep" give "OpenStep".
        int idx = (dotIdx > dollarIdx) ? dotIdx : dollarIdx;
        return (idx != -1) ? className.substring(idx + 1, className.length())
            : className;
    }

    /**
     * Without a test case the variable accessors do nothing: getters return null or false, and
     * setters are ignored.
     */
    public String getVariable(String name)
    {
        TestCase tc = getTestCase();
        return (tc != null) ? tc.getVariable(name) : null;
    }

    public void setVariable(String name, String value)
    {
        TestCase tc = getTestCase();
        if(tc != null) tc.setVariable(name, value);
    }

    public void setVariables(String name, int var_index,
        String[] values)
    {
        TestCase tc = getTestCase();
        if(tc != null) tc.setVariables(name, var_index, values);
    }

    public String[] getVariables(String name, int var_index)
    {
        TestCase tc = getTestCase();
        return (tc != null) ? tc.getVariables(name, var_index) : null;
    }

    public boolean isVariableDeclared(String name)
    {
        TestCase tc = getTestCase();
        return (tc != null) ? tc.isVariableDeclared(name) : false;
    }
}

/*
 * Base class for a runnable test case that carries assertion helpers from TestCaseAssert. It holds
 * its name, owning suite and configuration element, and passes variable access through to a
 * TestCaseVariableManager. It also keeps a queue of pending test steps, where the first entry is
 * the current one, and a list of UI validation failures. The step and failure methods synchronize
 * on the instance.
 */
package com.seldevia.web.test;

import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.util.ClassInstantiator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.servlet.ServletRequest;

public abstract class TestCase extends TestCaseAssert {

    /**
     * Collects failures recorded by addUIValidationFailure; the list is created empty and never
     * replaced.
     */
    private List<Error> m_uiValidationFailures = new ArrayList<>();
    private String m_name = null;
    private IConfigElement m_configElement = null;
    private TestSuite m_testSuite = null;
    private List<TestStep> m_testSteps = new ArrayList<>();
    private TestCaseVariableManager m_variableManager = new TestCaseVariableManager();
    /**
     * Taken once, when the object is built, as milliseconds since the epoch.
     */
    private long m_startTimeStamp = Calendar.getInstance().getTimeInMillis();

    TestCase() {
    }

    /**
     * Returns null by default; subclasses may override it to supply a URL.
     */
    public String getTestURL(ServletRequest request) {
        return null;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public TestSuite getTestSuite() {
        return m_testSuite;
    }

    public IConfigElement getConfigElement() {
        return m_configElement;
    }

    public final boolean isVariableDeclared(String name) {
        return m_variableManager.isVariableDeclared(name);
    }

    public final String getVariable(String name) {
        return m_variableManager.getVariable(name);
    }

    public final void setVariable(String name, String value) {
        m_variableManager.setVariable(name, value);
    }

    public final String[] getVariables(String name, int index) {
        return m_variableManager.getVariables(name, index);
    }

    public final void setVariables(String name, int index, String[] values) {
        m_variableManager.setVariables(name, index, values);
    }

    public final synchronized long getStartTimeStamp() {
    	return m_startTimeStamp;
    }


    void setTestSuite(TestSuite container) {
        m_testSuite = container;
    }
    
    void setConfigElement(IConfigElement config) {
        m_configElement = config;
    }
    
    Variable retrieveVariable(String name) {
    	return m_variableManager.retrieveVariable(name);
    }
    
    void declareVariable(Variable variable) {
        m_variableManager.declareVariable(variable);
    }

    /**
     * Builds a test case from a class name through ClassInstantiator, checked against TestCase,
     * and casts the result.
     */
    static TestCase newInstance(String testcase) {
        return (TestCase)new ClassInstantiator(testcase, TestCase.class).instantiate();
    }

    /**
     * A step that already belongs to another test case keeps that owner; only a step with no owner
     * is claimed by this one.
     */
    final synchronized void addTestStep(TestStep step) {
        m_testSteps.add(step);
        if (step.getTestCase() == null) {
            step.setTestCase(this);
        }
    }

    /**
     * The head of the list is the current step, so removing it with removeTestStep moves on to the
     * next one; the result is null when the list is empty.
     */
    final synchronized TestStep getCurrentTestStep() {
        if (m_testSteps.size() > 0)
            return m_testSteps.get(0);
        return null;
    }

    final synchronized void removeTestStep(TestStep step) {
        m_testSteps.remove(step);
    }

    final synchronized void removeAllTestSteps() {
        m_testSteps.clear();
    }

    final synchronized boolean hasMoreTestStep() {
        return m_testSteps.size() != 0;
    }

    /**
     * The live list is returned, not a copy, so later additions show up to the caller.
     */
    final synchronized List<Error> getUIValidationFailures() {
        return m_uiValidationFailures;
    }

    final synchronized void addUIValidationFailure(TestCaseFailure e) {
        m_uiValidationFailures.add(e);
    }
}

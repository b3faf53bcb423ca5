/*
 * Runs an IAction inside a try block and turns whatever it throws into a report. When a test case
 * mediator is set, failures, errors and other exceptions each go to their own mediator report
 * method. Without one, everything is wrapped as a TestCaseError and reported as a system error
 * against the result and the suite mediator.
 */
package com.seldevia.web.test;

class TestCaseActionInvoker {

    TestCaseActionInvoker(TestCaseMediator mediator, TestResult result) {
        m_testCaseMediator = mediator;
        m_testResult = result;
    }

    /**
     * Until this is called the container is null and is passed as null to reportSystemError.
     */
    void setContainer(TestSuiteMediator container) {
        m_container = container;
    }
    
    /**
     * The more specific catch clauses come before Exception, so each kind reaches its own report
     * method. Any caught exception leaves the result false, and otherwise the result is whatever
     * the action returned.
     */
    boolean invoke(IAction action) {
        boolean success = false;
        try {
            success = action.execute(m_testCaseMediator, m_testResult);
        } catch (TestCaseFailure e) {
            if (m_testCaseMediator != null) {
                m_testCaseMediator.reportFailure(m_testResult, e);
            } else {
                reportSystemError(e);
            }
        } catch (TestCaseError e) {
            if (m_testCaseMediator != null) {
                m_testCaseMediator.reportError(m_testResult, e);
            } else {
                reportSystemError(e);
            }
        } catch (Exception e) {
            if (m_testCaseMediator != null) {
                m_testCaseMediator.reportThrowable(m_testResult, e);
            } else {
                reportSystemError(e);
            }
        }
        return success;
    }
    
    /**
     * A TestCaseError is reported as it is; any other throwable is wrapped in a new TestCaseError
     * first.
     */
    private void reportSystemError(Throwable e) {
        TestCaseError error;
        if (e instanceof TestCaseError) {
            error = (TestCaseError)e;
        } else {
            error = new TestCaseError(e);
        }
        TestCaseMediator.reportSystemError(m_testResult, m_container, error);
    }
    
    // abstract run-time of action inside try block
    interface IAction {
        boolean execute(TestCaseMediator tcm, TestResult tr);
    }

    // mediators
    private TestCaseMediator        m_testCaseMediator = null;
    private TestSuiteMediator       m_container = null;
    
    // test result
    private TestResult              m_testResult = null;
}

package com.seldevia.web.test;

import java.util.ArrayList;
import java.util.List;

/**
 * A common lifecycle for the listeners of testcases and testsuites.<br>
 * The listeners are notified whenever a testcase or testsuite is set up or torn down.
 *
 */
final class Lifecycle
{	
	interface ITestCaseListener
	{
		/** 
		 * be called when the target testcase is set up. 
		 */
		void onSetUp(TestCaseMediator mediator);
		
		/**
		 * be called when the target testcase is torn down.
		 */
		void onTearDown(TestCaseMediator mediator);
	}
	
	interface ITestSuiteListener
	{
		/** 
		 * be called when the target testsuite is set up. 
		 */
		void onSetUp(TestSuiteMediator mediator);
		
		/**
		 * be called when the target testsuite is torn down.
		 */
		void onTearDown(TestSuiteMediator mediator);
	}
		
	/**
	 * The lifecycle manager keeps the registered testcase and testsuite listeners, 
	 * and whenever a testcase or testsuite is set up or torn down, 
	 * the manager notifies its respective listeners.
	 */
	static class Manager
	{		
		/**
		 * Listeners are kept in registration order and notified in that order; registering the
		 * same listener twice notifies it twice, and one unregister removes only one entry.
		 */
		private List<ITestCaseListener> m_testCaseListeners = 
			new ArrayList<ITestCaseListener>();
		
		private List<ITestSuiteListener> m_testSuiteListeners = 
			new ArrayList<ITestSuiteListener>();
		
		/**
		 * Never read or written by the shown code.
		 */
		private boolean m_notifying = false;
		
		synchronized void registerTestCaseListener(ITestCaseListener listener)
		{
			m_testCaseListeners.add(listener);
		}
		
		synchronized void unRegisterTestCaseListener(ITestCaseListener listener)
		{
			m_testCaseListeners.remove(listener);
		}
		
		synchronized void registerTestSuiteListener(ITestSuiteListener listener)
		{
			m_testSuiteListeners.add(listener);
		}
		
		synchronized void unRegisterTestSuiteListener(ITestSuiteListener listener)
		{
			m_testSuiteListeners.remove(listener);
		}
		
		/**
		 * Runs under the manager's lock, so listener callbacks hold it too; a listener exception
		 * stops the remaining listeners from being notified.
		 */
		synchronized void notifyTestCaseSetup(TestCaseMediator testcase)
		{
			if(Trace.TESTCASE)
			{
				Trace.println("notifyTestCaseSetup: " + testcase.traceTestCase());
			}
            
			// Iterating over a copy lets a listener register or unregister listeners during
			// notification without a ConcurrentModificationException; such changes take effect
			// from the next notification.
			for(ITestCaseListener listener : getTestCaseListenersCopy())
			{				
				listener.onSetUp(testcase); 
			}
		}
		
		synchronized void notifyTestCaseTearDown(TestCaseMediator testcase)
		{
			if(Trace.TESTCASE)
			{
				Trace.println("notifyTestCaseTearDown: " + testcase.traceTestCase());
			}
					
            // Same copy-then-iterate rule as setup, so teardown callbacks may unregister
            // themselves.
            for(ITestCaseListener listener : getTestCaseListenersCopy())
			{				
                listener.onTearDown(testcase);
			}           
		}
		
		synchronized void notifyTestSuiteSetup(TestSuiteMediator testsuite)
		{
			if(Trace.TESTCASE)
			{
				Trace.println("notifyTestSuiteSetup: " + testsuite.getTestSuite().getName());
			}
            
			for(ITestSuiteListener listener : getTestSuiteListenersCopy())
			{				
				listener.onSetUp(testsuite); 
			}
		}
		
		synchronized void notifyTestSuiteTearDown(TestSuiteMediator testsuite)
		{
			if(Trace.TESTCASE)
			{
				Trace.println("notifyTestSuiteTearDown: " + testsuite.getTestSuite().getName());
			}
					
			for(ITestSuiteListener listener : getTestSuiteListenersCopy())
			{				
				listener.onTearDown(testsuite);
			}
		}
		
		/**
		 * Snapshot taken under the caller's lock; mutating the live list while iterating it would
		 * fail.
		 */
		private List<ITestCaseListener> getTestCaseListenersCopy()
		{
			List<ITestCaseListener> copy = new ArrayList<ITestCaseListener>();
			copy.addAll(m_testCaseListeners);
			return copy;
		}
		
		private List<ITestSuiteListener> getTestSuiteListenersCopy()
		{
			List<ITestSuiteListener> copy = new ArrayList<ITestSuiteListener>();
			copy.addAll(m_testSuiteListeners);
			return copy;
		}
	}
}

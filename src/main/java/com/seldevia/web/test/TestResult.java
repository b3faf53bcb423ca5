/*
 * Collects test case outcomes and tells registered listeners about each one. The package-private
 * add and remove methods need a non-null TestCaseMediator.Friend. Each one stores a Result,
 * Failure or Error in its category vector and, except for pending entries, in the combined vector,
 * then calls each IListener in the order it was added. UI validation events are not stored; they
 * are only passed to the separate IUIValidationListener list. All mutators synchronize on the
 * instance, and listeners run while that lock is held.
 */
package com.seldevia.web.test;

import com.seldevia.web.form.Control;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Test case testResult.
 */
public final class TestResult {
    /**
     * Each category vector keeps insertion order, which the iterator methods expose.
     */
    private Vector m_failures;
    private Vector m_errors;
    private Vector m_successes;
    private Vector m_pendings;
    /**
     * Holds successes, failures and errors but never pending entries.
     */
    private Vector m_allResults;            // vector of Result objects
    private List m_listeners = new Vector();
    private List m_UIValidationListeners = new Vector();

    /**
     * Creates a new test testResult container.
     */
    TestResult() {
        m_failures = new Vector();
        m_errors = new Vector();
        m_successes = new Vector();
        m_pendings = new Vector();
        m_allResults = new Vector();
    }

    /**
     * Get the errors in the order they were recorded.
     */
    public Iterator errors() {
        // The returned iterator walks the live vector. If a result is recorded during iteration,
        // the next call to next throws ConcurrentModificationException.
        return new ReadOnlyIterator(m_errors.iterator());
    }

    /**
     * Get the failures in the order they were recorded.
     */
    public Iterator failures() {
        return new ReadOnlyIterator(m_failures.iterator());
    }

    /**
     * Get the successes in the order they were recorded.
     */
    public Iterator successes() {
        return new ReadOnlyIterator(m_successes.iterator());
    }

    /**
     * Get the pending test cases in the order they were recorded.
     */
    public Iterator pendings() {
        return new ReadOnlyIterator(m_pendings.iterator());
    }

    /**
     * Get all test testResult in the order they were recorded.
     */
    public Iterator results() {
        // Pending entries are absent here because addPending stores them only in the pending
        // vector.
        return new ReadOnlyIterator(m_allResults.iterator());
    }

    /**
     * Adds given listener to listener list.
     */
    public synchronized void addListener(IListener listener) {
        // Ignores a listener that is already registered (compared by equals), so no listener is
        // called twice per event.
        if (m_listeners.contains(listener) == false) {
            m_listeners.add(listener);
        }
    }

    /**
     * Removes given listener from listener list.
     */
    public synchronized void removeListener(IListener listener) {
        // Removes the first equal listener and does nothing when it is absent.
        m_listeners.remove(listener);
    }

    synchronized void addError(TestCase tc, TestCaseError error,
                               TestCaseMediator.Friend friend) {
        // Any non-null Friend passes the check. A null one is rejected before anything is stored
        // or any listener is called.
        if (friend == null) {
            throw new IllegalArgumentException("TestResult.addError can be invoked by TestCaseMediator.Friend only");
        }

        // The same Error object goes into both the error vector and the combined vector.
        Error errorResult = new Error(tc, error);
        m_errors.addElement(errorResult);
        m_allResults.addElement(errorResult);
        // Listeners are called in registration order inside the lock. If one throws, the loop
        // stops and the rest are not told, though the result is already stored.
        for (int i = 0; i < m_listeners.size(); i++) {
            IListener listener = (IListener)m_listeners.get(i);
            listener.onAddError(tc, error);
        }
    }

    synchronized void addFailure(TestCase tc, TestCaseFailure failure,
                                 TestCaseMediator.Friend friend) {
        if (friend == null) {
            throw new IllegalArgumentException("TestResult.addFailure can be invoked by TestCaseMediator.Friend only");
        }

        Failure failureResult = new Failure(tc, failure);
        m_failures.addElement(failureResult);
        m_allResults.addElement(failureResult);
        for (int i = 0; i < m_listeners.size(); i++) {
            IListener listener = (IListener)m_listeners.get(i);
            listener.onAddFailure(tc, failure);
        }
    }

    synchronized void addSuccess(TestCase tc, TestCaseMediator.Friend friend) {
        if (friend == null) {
            throw new IllegalArgumentException("TestResult.addSuccess can be invoked by TestCaseMediator.Friend only");
        }

        Result successResult = new Result(tc);
        m_successes.addElement(successResult);
        m_allResults.addElement(successResult);
        for (int i = 0; i < m_listeners.size(); i++) {
            IListener listener = (IListener)m_listeners.get(i);
            listener.onAddSuccess(tc);
        }
    }

    synchronized void addPending(TestCase tc, TestCaseMediator.Friend friend) {
        if (friend == null) {
            throw new IllegalArgumentException("TestResult.addPending can be invoked by TestCaseMediator.Friend only");
        }

        // Kept only in the pending vector, not in the combined results.
        Result pendingResult = new Result(tc);
        m_pendings.addElement(pendingResult);
        for (int i = 0; i < m_listeners.size(); i++) {
            IListener listener = (IListener)m_listeners.get(i);
            listener.onAddPending(tc);
        }
    }

    synchronized void removePending(TestCase tc,
                                    TestCaseMediator.Friend friend) {
        if (friend == null) {
            throw new IllegalArgumentException("TestResult.removePending can be invoked by TestCaseMediator.Friend only");
        }

        // Matches by reference, not equals, and removes only the first match. Example: a test case
        // added as pending twice needs two calls to disappear, and each call sends one
        // onRemovePending. No listener hears anything when nothing matched.
        boolean matched = false;
        Iterator results = m_pendings.iterator();
        while (results.hasNext()) {
            Result result = (Result)results.next();
            if (tc == result.getTestCase()) {
                matched = true;
                results.remove();
                break;
            }
        }
        if (matched) {
            for (int i = 0; i < m_listeners.size(); i++) {
                IListener listener = (IListener)m_listeners.get(i);
                listener.onRemovePending(tc);
            }
        }
    }

    /**
     * Only forwards the event to UI validation listeners. Nothing is stored, so results and the
     * iterators do not reflect it.
     */
    synchronized void notifyUIValidationSuccess(TestCase tc, Control sw,
                                                IConfigElement expConfigE) {
        for (int i = 0; i < m_UIValidationListeners.size(); i++) {
            IUIValidationListener listener =
                (IUIValidationListener)m_UIValidationListeners.get(i);
            listener.onUIValidationSuccess(tc, sw, expConfigE);
        }
    }

    synchronized void notifyUIValidationFailure(TestCase tc, Control sw,
                                                IConfigElement expConfigE) {
        for (int i = 0; i < m_UIValidationListeners.size(); i++) {
            IUIValidationListener listener =
                (IUIValidationListener)m_UIValidationListeners.get(i);
            listener.onUIValidationFailure(tc, sw, expConfigE);
        }
    }


    /**
     * Clears all results and notifies the listeners.
     */
    synchronized void clearAll() {
        // All five vectors are emptied before listeners run, so a listener that reads results from
        // onClearAll finds them empty.
        m_successes.clear();
        m_errors.clear();
        m_failures.clear();
        m_pendings.clear();
        m_allResults.clear();
        for (int i = 0; i < m_listeners.size(); i++) {
            IListener listener = (IListener)m_listeners.get(i);
            listener.onClearAll();
        }
    }

    /**
     * Clears all listeners.
     */
    synchronized void removeAllListeners() {
        // UI validation listeners stay registered.
        m_listeners.clear();
    }

    public synchronized void addUIValidationListener(IUIValidationListener listener) {
        // Duplicate registrations are ignored, as for result listeners.
        if (m_UIValidationListeners.contains(listener) == false) {
            m_UIValidationListeners.add(listener);
        }
    }

    public synchronized void removeUIValidationListener(IUIValidationListener listener) {
        m_UIValidationListeners.remove(listener);
    }


    public interface IListener {
        /**
         * A test case has added info about itself to test testResult.
         */
        void onAddError(TestCase tc, TestCaseError error);

        /**
         * A test case has added info about itself as a failure to test testResult.
         */
        void onAddFailure(TestCase tc, TestCaseFailure failure);

        /**
         * A test case has added info about itself as a success to test testResult.
         */
        void onAddSuccess(TestCase tc);

        /**
         * A test case has added info about itself as a pending test case.
         */
        void onAddPending(TestCase tc);

        /**
         * A test case has removed info about itself from pending test case list.
         */
        void onRemovePending(TestCase tc);

        /**
         * All test testResult are cleared.
         */
        void onClearAll();
    }

    public static interface IUIValidationListener {
        void onUIValidationSuccess(TestCase tc, Control sw,
                                   IConfigElement expectedE);

        void onUIValidationFailure(TestCase tc, Control sw,
                                   IConfigElement expectedE);
    }

    /**
     * The time stamp is the moment the result was stored, in epoch milliseconds from Calendar. The
     * start time comes from the test case instead.
     */
    public static class Result {
        private long m_timeStamp;
        private TestCase m_testCase;

        /**
         * Constructors here and in Failure and Error are private, so only TestResult creates
         * results.
         */
        private Result(TestCase testCase) {
            m_timeStamp = Calendar.getInstance().getTimeInMillis();
            m_testCase = testCase;
        }

        public TestCase getTestCase() {
            return m_testCase;
        }

        public long getTimeStamp() {
            return m_timeStamp;
        }

        /**
         * Delegates to the test case, so a result stored with a null test case throws
         * NullPointerException here.
         */
        public long getStartTimeStamp() {
            return m_testCase.getStartTimeStamp();
        }
    }

    public static class Failure extends Result {
        private TestCaseFailure m_failure;

        private Failure(TestCase testCase, TestCaseFailure failure) {
            super(testCase);
            m_failure = failure;
        }

        public TestCaseFailure getFailure() {
            return m_failure;
        }
    }

    public static class Error extends Result {
        private TestCaseError m_error;

        private Error(TestCase testCase, TestCaseError error) {
            super(testCase);
            m_error = error;
        }

        public TestCaseError getError() {
            return m_error;
        }
    }

    /**
     * Wraps an iterator and refuses remove, so callers cannot take entries out of the stored
     * vectors.
     */
    private static class ReadOnlyIterator implements Iterator {
        Iterator m_iterator;

        ReadOnlyIterator(Iterator it) {
            m_iterator = it;
        }

        public void remove() {
            throw new UnsupportedOperationException("'remove' is not supported");
        }

        public boolean hasNext() {
            return m_iterator.hasNext();
        }

        public Object next() {
            return m_iterator.next();
        }
    }
}

/*
 * Drives one TestCase through the forms the test driver renders, and keeps the records the driver
 * needs about it. For each form, doGetClientEvents retires the step that handled the previous form
 * and moves to the next step. It then records the form and its embedded forms, resolves the
 * controls configured for UI validation and runs the validators. Finally it returns the step's
 * client events, adding a TimeoutEvent to them. The current step is also handed out as an action,
 * action-complete or async-job listener, and two synchronized pending lists delay a step's
 * completion until its callbacks have come back. The report methods record one outcome per test
 * case in a TestResult, guarded by m_isBad, while the static factory newInstance picks a subclass
 * by test case type and the ignorable forms and UI validators are read once from bootstrap
 * configuration into static tables.
 */
package com.seldevia.web.test;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.job.Job;
import com.seldevia.job.async.IAsyncEventHandler;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.action.IActionListener;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.clientevent.LastStepClientEvent;
import com.seldevia.web.test.clientevent.NoOpClientEvent;
import com.seldevia.web.test.clientevent.TimeoutEvent;
import com.seldevia.web.test.util.ClassInstantiator;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.validation.ui.ITestStepUIValidator;
import com.seldevia.web.test.validation.ui.UIValidationFailure;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * TestCaseMediator acts as a mediator between a TestCase and its mediation owners. It
 * allows multiple testcases to be mediated by the same mediation owners and simplify the
 * code that maintain bookkeeping information and perform miscellaneous tasks on behalf of
 * the owners.
 * 
 * @see TestSuiteMediator
 * @see TestCaseDriver
 */
abstract class TestCaseMediator implements IAutonomous {
    //
    // Constructor
    //

    /**
     * Constructor
     */
    TestCaseMediator(TestCase testCase) {
        // Fills the shared ignorable-form set on first construction, so it is ready before
        // doGetClientEvents reads it.
        initializeIgnoredForms();

        m_testCase = testCase;

        if (Trace.TESTCASE) {
            // The counter is fetched only when test-case tracing is on, and every later use is
            // guarded by the same flag.
            m_counter = Counter.getInstance();
        }

    }

    //
    // Package Scope Methods
    //

    /**
     * Accessor
     */
    TestCase getTestCase() {
        return m_testCase;
    }

    /**
     * For trace purpose, return the absolute path of the items in the holding container of
     * this test case.
     */
    String traceTestCase() {
        // The suite path is written into the buffer first and the class name is inserted in front,
        // giving text of the form "com.x.MyTest; path=<path>".
        StringBuffer buf = new StringBuffer();

        TestSuiteMediator.getAbsolutePath(m_container, m_testCase, buf);

        buf.insert(0, m_testCase.getClass().getName() + "; path=");

        return buf.toString();
    }

    //
    // Subclass Implementation
    //

    abstract void setUp();

    abstract void tearDown();

    abstract void onPreGetClientEventFromStep(Form form);

    abstract void onPostGetClientEventFromStep(Form form);

    /**
     * Decides whether the current step handles this form; when it returns false the form gets
     * no-op events and the step stays current for the next form.
     */
    abstract boolean isStepApplicable(TestStep teststep, Form form);

    /**
     * A null result here is reported as a test case error by doGetClientEventsFromStep.
     */
    abstract ClientEvent[] getClientEventsFromStep(TestStep teststep, Form form);

    abstract void verifyInitialRendering(TestStep teststep, Form form);

    /**
     * These declared parameter types are what findMethod matches verifier methods against.
     */
    abstract Class[] getServerEventVerifierParamTypes();

    /**
     * May return null once no step remains; the callers check for that.
     */
    abstract TestStep getCurrentTestStep();

    //
    // Clients calling implementation methods
    //

    /**
     * Perform all the book keeping work for TestCase after calling the setup method
     */
    final void doSetUp(TestResult result) {
        // The subclass setUp runs before initializeCollectionData, and collection data must exist
        // before the first form reaches collectControls.
        setUp();
        if (Trace.TESTCASE) {
            m_counter.increment(TEST_GROUP);
        }

        initializeCollectionData();
    }

    /**
     * Perform all the book keeping work for TestCase before calling the teardown method
     */
    final void doTearDown(TestResult result) {
        // The counter is decremented and the torn-down flag set before the subclass tearDown runs,
        // so hasTornDown reports true even if tearDown throws.
        if (Trace.TESTCASE) {
            m_counter.decrement(TEST_GROUP);
        }

        m_tornDown = true;

        tearDown();
    }

    final ClientEvent[] doGetClientEvents(Form form) {
        ClientEvent[] clientEvents = null;

        // A step that is already alive handled an earlier form, so it is retired here and the next
        // step becomes current. For example, with steps A and B and A alive, A is removed and B,
        // not yet alive, is used for this form.
        TestStep current = getCurrentTestStep();
        if (current != null && current.isAlive()) {
            // removeStep completes the step at once unless it is still listed as pending for an
            // action or async job.
            removeStep(current);

            if (Trace.TESTSTEP) {
                if (!hasMoreTestStep())
                    Trace.println("TestCaseMediator.doGetClientEvents: test case: " + traceTestCase() + " has no more test step");

                Trace.println("");
            }

            // get next step, if any
            if (!hasMoreTestStep())
                current = null;
            else
                current = getCurrentTestStep();
        }

        // Both hooks run on every call, even when no step remains and null is returned.
        onPreGetClientEventFromStep(form);

        if (current != null) {
            String formName = form.getClass().getName();
            // Forms are matched by fully qualified class name; an ignorable form is neither
            // collected nor validated, and gets no timeout event.
            if (!g_ignorableForms.contains(formName)) {
                clientEvents = doGetClientEventsFromStep(form, current);
            }
            else {
                //
                // Ignorable forms are handed a noop event
                //
                if (Trace.TESTSTEP) {
                    Trace.println("TestCaseMediator.doGetClientEvents: ignoring form:  " + form.getId() + " return noop event = "
                            + current.getClass().getName());
                    Trace.println("");
                }

                clientEvents = NoOpClientEvent.getEvents();
            }
        }

        onPostGetClientEventFromStep(form);

        // Null here means the test case has no step left for this form.
        return clientEvents;
    }

    /**
     * Records the form, checks whether the step applies, runs its validations and collects its
     * events, then appends a TimeoutEvent unless the single event is a LastStepClientEvent.
     */
    private ClientEvent[] doGetClientEventsFromStep(Form form, TestStep current) {
        // Collect forms
        String fid = form.getId();
        // Forms without an id are not recorded, so UI validation for them falls back to the root
        // form.
        if (fid != null) {
            // Weak references let recorded forms be garbage collected; a cleared reference reads
            // as null in invokeUIValidators.
            m_collectedForms.put(fid, new WeakReference(form));
            collectControls(form);
        }

        // Search for embedded forms
        Control[] nForms = ControlHelper.getControlsWithType(form, Form.class);
        for (int i = 0, size = nForms.length; i < size; i++) {
            Form nForm = (Form) nForms[i];
            String id = nForm.getId();
            if (id != null) {
                m_collectedForms.put(id, new WeakReference(nForm));
                collectControls(nForm);
            }
        }

        ClientEvent[] clientEvents = null;
        if (isStepApplicable(current, form)) {
            if (Trace.TESTSTEP) {
                Trace.println("TestCaseMediator.doGetClientEvents: applicable test step = " + current.getClass().getName()
                        + " for form " + form.getId());
            }

            // Marking the step alive makes the next doGetClientEvents call retire it. The initial
            // rendering check and the UI validators run before events are requested, and a
            // TestCaseFailure thrown by a validator leaves this method before any events are
            // produced.
            current.setAlive();
            verifyInitialRendering(current, form);
            invokeUIValidators(current, form);
            clientEvents = getClientEventsFromStep(current, form);

            // A step that returns null counts as an error: reportError removes all steps, and null
            // is returned with no timeout event added.
            if (clientEvents == null) {
                TestCaseError unexpectedError = new TestCaseError("test case failed to return any user event");

                TestResult result = TestCaseDriver.getInstance().getTestResult();
                reportError(result, unexpectedError);

                if (Trace.TESTSTEP) {
                    Trace.println("TestCaseMediator.doGetClientEvents: test step failed to return any user event = "
                            + current.getClass().getName());
                    Trace.println("");
                }
            }

        }
        else {
            if (Trace.TESTSTEP) {
                Trace.println("TestCaseMediator.doGetClientEvents: not applicable test step; return noop event = "
                        + current.getClass().getName() + " for form " + form.getId());

                Trace.println("");
            }

            // The step is not marked alive, so it stays current and is checked again against the
            // next form.
            clientEvents = NoOpClientEvent.getEvents();
        }

        //
        // If the client events are a single 'LastStepClientEvent', then DONT fire a
        // timeout event after this step.
        //
        if (clientEvents != null && !(clientEvents.length == 1 && clientEvents[0] instanceof LastStepClientEvent)) {
            // For example, two step events become a three-element array with a TimeoutEvent, built
            // from this form's request, at index 2; no-op events are extended the same way.
            ClientEvent[] moreClientEvents = new ClientEvent[clientEvents.length + 1];
            System.arraycopy(clientEvents, 0, moreClientEvents, 0, clientEvents.length);
            moreClientEvents[clientEvents.length] = new TimeoutEvent(form.getPageContext().getRequest());
            clientEvents = moreClientEvents;
        }

        return clientEvents;
    }

    /**
     * If the current test step implements IAsyncEventHandler, return it here. Otherwise,
     * return null.
     */
    final IAsyncEventHandler getAsyncEventHandler() {
        IAsyncEventHandler handler = null;

        TestStep current = getCurrentTestStep();
        // Handing out the handler registers the step as pending. Each call adds another list entry
        // and another pending count in the result, and each removal takes away only one.
        if (current instanceof IAsyncEventHandler && current.isAlive()) {
            TestResult result = TestCaseDriver.getInstance().getTestResult();
            addPendingAsyncStep(result, current);

            handler = (IAsyncEventHandler) current;
        }

        return handler;
    }

    /**
     * If the current test step implements IActionListener, return it here. Otherwise,
     * return null.
     */
    final IActionListener getActionListener() {
        IActionListener listener = null;

        TestStep current = getCurrentTestStep();
        // Unlike the async and action-complete getters, this one registers nothing as pending.
        if (current instanceof IActionListener && current.isAlive()) {
            listener = (IActionListener) current;
        }

        return listener;
    }

    /**
     * If the current test step implements IActionCompleteListener, return it here.
     * Otherwise, return null.
     */
    final IActionCompleteListener getActionCompleteListener() {
        IActionCompleteListener listener = null;

        TestStep current = getCurrentTestStep();
        if (current instanceof IActionCompleteListener && current.isAlive()) {
            TestResult result = TestCaseDriver.getInstance().getTestResult();
            // The step stays pending until onActionComplete removes it, which keeps it from being
            // completed earlier.
            addPendingActionStep(result, current);

            listener = (IActionCompleteListener) current;
        }

        return listener;
    }

    /**
     * Get the server event verifier method if the current test step implements matching
     * verifier method. Return null, otherwise
     */
    final Method getServerEventVerifierMethod(String name, Object[] args) {
        Method verifierMethod = null;

        // A class is returned only while the current step is alive, so current is non-null
        // whenever the lookup below runs.
        Class verifierClass = getServerEventVerifierClass();

        if (verifierClass != null) {
            Class[] paramTypes = getServerEventVerifierParamTypes();
            TestStep current = getCurrentTestStep();
            // Only public methods of the step's class, inherited ones included, are searched.
            verifierMethod = findMethod(current.getClass(), name, paramTypes, args);

            if (verifierMethod != null && Trace.TESTSTEP) {
                Trace.println("TestCaseMediator.getServerEventVerifierMethod: found " + name + " in test step = "
                        + current.getClass().getName());
            }
        }

        return verifierMethod;
    }

    /**
     * Let test step verify the server event when the notification is given
     */
    final void verifyServerEvent(Method verifierMethod, Object[] args) throws IllegalAccessException, InvocationTargetException {

        TestStep current = getCurrentTestStep();
        if (Trace.TESTSTEP) {
            Trace.println("TestCaseMediator.verifyServerEvent: test step = " + current.getClass().getName());
        }

        // Exceptions thrown by the verifier reach the caller wrapped in InvocationTargetException.
        verifierMethod.invoke(current, args);
    }

    /**
     * Let test step handle the action-triggered asynchonous part of the code
     */
    final void onActionComplete(IActionCompleteListener listener, String status,
            boolean shouldCommit, Map params, TestResult result) {
        // The listener must be a TestStep because its pending entry is removed by step identity
        // afterwards.
        if (!(listener instanceof TestStep))
            throw new IllegalArgumentException(
                    "TestCaseMediator.onActionComplete() expects a TestStep implementing IActionCompleteListener as the first argument");

        if (Trace.TESTSTEP) {
            Trace.println("TestCaseMediator.onActionComplete: listener = " + listener.getClass().getName());
        }

        // The step's handler runs before its pending entry is removed, so the step can complete
        // only after the handler has returned.
        listener.onComplete(status, shouldCommit, params);

        removePendingActionStep(result, (TestStep) listener);
    }

    /**
     * Let test step handle the job-start-triggered part of the code
     */
    final void onAsyncJobStart(IAsyncEventHandler handler, Job job, IDfSessionManager sessMgr, String jobId) {
        if (Trace.TESTSTEP) {
            Trace.println("TestCaseMediator.onAsyncJobStart: handler = " + handler.getClass().getName());
        }

        // Job start leaves the pending lists alone; only onAsyncJobFinish removes the step's
        // entry.
        handler.onJobStart(job, sessMgr, jobId);
    }

    /**
     * Let test step handle the job-finish-triggered part of the code
     */
    final void onAsyncJobFinish(IAsyncEventHandler handler, Job job, IDfSessionManager sessMgr, String jobId,
            TestResult result) {
        if (!(handler instanceof TestStep))
            throw new IllegalArgumentException(
                    "TestCaseMediator.onAsyncJobFinish() expects a TestStep implementing IAsyncEventHandler as the first argument");

        if (Trace.TESTSTEP) {
            Trace.println("TestCaseMediator.onAsyncJobFinish: handler = " + handler.getClass().getName());
        }

        handler.onJobFinish(job, sessMgr, jobId);

        removePendingAsyncStep(result, (TestStep) handler);
    }

    /**
     * The test case failed to set up correctly
     */
    static final void reportSystemError(TestResult result, TestSuiteMediator container,
            TestCaseError error) {
        // Has no mediator of its own, so a dummy test case with a fixed name stands in for the
        // test case that failed to set up.
        TestCase dummyTestCase = new DummyTestCase();

        if (container != null) {
            dummyTestCase.setTestSuite(container.getTestSuite());
            StringBuffer buf = new StringBuffer();
            // Normalization may replace the dummy or return null; with null, nothing is recorded.
            // The error path is overwritten with the computed path, while without a container the
            // dummy is recorded with no path.
            dummyTestCase = TestSuiteMediator.normalizeBadTestCase(container, dummyTestCase, buf);
            error.setErrorPath(buf.toString());
        }

        if (dummyTestCase != null) {
            result.addError(dummyTestCase, error, g_testResultFriend);
        }
    }

    /**
     * The test case failed
     */
    final void reportError(TestResult result, TestCaseError error) {
        // Only do the following if not already in error
        if (!m_isBad) {
            // The flag makes reporting happen once: the first error or failure wins, and later
            // error, failure or success reports on this mediator are ignored.
            m_isBad = true;

            // Remove all test steps
            m_testCase.removeAllTestSteps();

            // The test case's steps are dropped and the container transaction is aborted before
            // the outcome is recorded, so no further step runs.
            abortContainerTransaction();

            // Clearing drops the pending counts in the result without completing the cleared
            // steps.
            clearPendingActionSteps(result);
            clearPendingAsyncSteps(result);

            StringBuffer strBuffer = new StringBuffer();
            TestCase badTestCase = TestSuiteMediator.normalizeBadTestCase(m_container, m_testCase, strBuffer);

            // badTestCase may be null
            if (badTestCase != null) {
                // A path already set on the error is kept; the computed path is only a default.
                if (error.getErrorPath() == null) {
                    error.setErrorPath(strBuffer.toString());
                }

                result.addError(badTestCase, error, g_testResultFriend);
            }
        }
    }

    /**
     * The test case failed some assertions
     */
    final void reportFailure(TestResult result, TestCaseFailure failure) {
        // Only do the following if not already in failure
        if (!m_isBad) {
            m_isBad = true;

            // Remove all test steps
            m_testCase.removeAllTestSteps();

            // The cleanup here is the same as in reportError: steps removed, container transaction
            // aborted and both pending lists cleared.
            abortContainerTransaction();

            clearPendingActionSteps(result);
            clearPendingAsyncSteps(result);

            StringBuffer strBuffer = new StringBuffer();
            TestCase badTestCase = TestSuiteMediator.normalizeBadTestCase(m_container, m_testCase, strBuffer);

            // badTestCase may be null
            if (badTestCase != null) {
                if (failure.getFailurePath() == null) {
                    failure.setFailurePath(strBuffer.toString());
                }

                // check whether there are UI Validation Failures
                List failures = m_testCase.getUIValidationFailures();

                // Collected UI validation failures are folded into the one reported failure. With
                // the validation-only failure and 2 collected failures the message is " There are
                // 2 validation failures ". With a failure message "X" it is "X Plus there are 2
                // validation failures ", and the list gains the original failure at index 0, for 3
                // entries.
                if (failures.size() > 0) {
                    // Create a list of UI Validation Failures
                    if (failure.equals(UIValidationFailure.UI_VALIDATION_ONLY_FAILURE)) {
                        StringBuilder msg = new StringBuilder();
                        msg.append(" There are ");
                        msg.append(failures.size());
                        msg.append(" validation failures ");
                        TestCaseFaultList list = new TestCaseFaultList("UI Validation failures", failures);

                        failure = new TestCaseFailure(msg.toString(), list);
                    }
                    else {
                        StringBuilder msg = new StringBuilder(failure.getMessage());
                        msg.append(" Plus there are ");
                        msg.append(failures.size());
                        msg.append(" validation failures ");
                        failures.add(0, failure);
                        TestCaseFaultList list = new TestCaseFaultList("UI Validation failures", failures);

                        failure = new TestCaseFailure(msg.toString(), list);
                    }

                }

                result.addFailure(badTestCase, failure, g_testResultFriend);
            }
        }
    }

    /**
     * The test case has some unexpected exception
     */
    final void reportThrowable(TestResult result, Throwable throwable) {
        // TestCaseFailure and TestCaseError are reported as they are; any other throwable is
        // wrapped in a TestCaseError that keeps its message and cause.
        if (throwable instanceof TestCaseFailure) {
            reportFailure(result, (TestCaseFailure) throwable);
        }
        else if (throwable instanceof TestCaseError) {
            reportError(result, (TestCaseError) throwable);
        }
        else {
            TestCaseError unexpectedError = new TestCaseError(throwable.getMessage(), throwable);
            reportError(result, unexpectedError);
        }
    }

    /**
     * The test case succeeded
     */
    final void reportSuccess(TestResult result, boolean countSuccess) {
        // Only do the following if not already in error
        if (!m_isBad) {
            // When countSuccess is false the raw test case is recorded without normalization; when
            // normalization returns null, nothing is recorded.
            TestCase testCaseToReport = m_testCase;

            if (countSuccess) {
                // Only normalize if really being recorded as success
                testCaseToReport = TestSuiteMediator.normalizeSuccessfulTestCase(m_container,
                        m_testCase);
            }

            if (testCaseToReport != null) {
                result.addSuccess(testCaseToReport, g_testResultFriend);
            }
        }
    }

    private Class getServerEventVerifierClass() {
        Class verifierClass = null;

        TestStep current = getCurrentTestStep();
        if (current != null && current.isAlive())
            verifierClass = current.getClass();

        return verifierClass;
    }

    private void abortContainerTransaction() {
        if (m_container != null) {
            m_container.abortTransaction();
        }
    }

    /**
     * Runs the validators configured for this step's controls, using collected forms and controls
     * where they exist and resolving the rest against the root form. The config path is
     * "validationdata.teststep[name=<step>].controls"; for a step named "login" it is
     * "validationdata.teststep[name=login].controls". Without a config element, no validation
     * runs.
     */
    private void invokeUIValidators(TestStep step, Form rootform) {
        TestCase testCase = step.getTestCase();

        IConfigElement config = testCase.getConfigElement();
        if (config == null) {
            return;
        }

        String stepName = step.getName();
        StringBuffer buf = new StringBuffer();
        buf.append(VALIDATIONDATA_TAG);
        buf.append(".");
        buf.append(TEST_STEP_TAG);
        buf.append("[");
        buf.append(NAME_ATTRIBUTE);
        buf.append("=");
        buf.append(stepName);
        buf.append("].");
        buf.append(CONTROLS_TAG);

        IConfigElement controlsElement = config.getDescendantElement(buf.toString());
        if (controlsElement != null) {
            for (Iterator ci = controlsElement.getChildElements(CONTROL_TAG); ci.hasNext();) {
                IConfigElement controlElement = (IConfigElement) ci.next();

                String controlClass = controlElement.getChildValue(CLASS_TAG);
                // A control entry without a class is rejected before any lookup.
                TestCaseAssert.assertNotNull("Control validation configured with null control class", controlClass);

                String fid = controlElement.getChildValue(FORM_ID_TAG);

                Form form = null;
                Control control = null;
                // Find the form and control if collected
                if (fid != null) {
                    // The collected control map is keyed by the config element itself, so a
                    // control is found only for the same element collectControls stored.
                    WeakReference fRef = (WeakReference) m_collectedForms.get(fid);
                    if (fRef != null) {
                        form = (Form) fRef.get();
                    }

                    Map cMap = (Map) m_collectedControls.get(fid);
                    if (cMap != null) {
                        control = (Control) cMap.get(controlElement);
                    }
                }

                // With no form id, or a form that was never recorded or has been collected,
                // validation uses the form being rendered.
                if (form == null) {
                    form = rootform;
                }

                // Falls back to the validator registered under "*" when none is registered for
                // this exact class.
                ITestStepUIValidator validator = getUIValidator(controlClass);
                IConfigElement idElement = controlElement.getChildElement(IDENTITY_TAG);

                // Controls not collected earlier are resolved now, which needs an identity
                // element, and the final argument is true here as opposed to false in
                // collectControls.
                if (control == null) {
                    // Try to resolve the control
                    TestCaseAssert.assertNotNull("Control validation configured without control identity information!", idElement);
                    control = validator.resolveControl(form, controlClass, idElement, true);
                }

                //
                // A validation failure may be collected instead of failing
                // immediately, depending on configuration.
                //
                try {
                    validator.verifyInitialRendering(testCase, form, control, controlElement);

                    //
                    // Notify the Test Result that a UI validation success has occurred
                    //
                    TestResult result = TestCaseDriver.getInstance().getTestResult();
                    result.notifyUIValidationSuccess(testCase, control, controlElement);
                }
                catch (UIValidationFailure ex) {
                    //
                    // Notify the Test Result that a UI validation failure has occurred
                    //
                    TestResult result = TestCaseDriver.getInstance().getTestResult();
                    result.notifyUIValidationFailure(testCase, control, controlElement);

                    //
                    // Fail immediately unless the test is configured to complete on
                    // UI validation failures.
                    //
                    boolean finish = TestFrameworkBootstrapService.getService().completeTestOnUIValidationFailure();

                    if (!finish) {
                        throw new TestCaseFailure(ex.getMessage());
                    }
                    else {
                        testCase.addUIValidationFailure(ex);
                    }
                }

                // Once validated, a collected control entry is consumed, and the form's map is
                // dropped when it has no entries left.
                if (fid != null) {
                    Map cMap = (Map) m_collectedControls.get(fid);

                    if (cMap != null) {
                        cMap.remove(controlElement);
                        if (cMap.isEmpty()) {
                            m_collectedControls.remove(fid);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds m_collectionData as step name, then form id, then the control config elements. For
     * example, step "s1" with two controls on form "f1" and one with no formid gives {"s1": {"f1":
     * [c1, c2], null: [c3]}}. Steps without a controls child are skipped, and a repeated step name
     * replaces the earlier entry.
     */
    private void initializeCollectionData() {
        IConfigElement config = m_testCase.getConfigElement();

        if (config == null) {
            return;
        }

        IConfigElement dataRootElement = config.getChildElement(VALIDATIONDATA_TAG);
        if (dataRootElement == null) {
            return;
        }

        for (Iterator ti = dataRootElement.getChildElements(TEST_STEP_TAG); ti.hasNext();) {
            IConfigElement ce = (IConfigElement) ti.next();
            IConfigElement controlsElement = ce.getChildElement(CONTROLS_TAG);

            if (controlsElement != null) {
                String stepName = ce.getAttributeValue(NAME_ATTRIBUTE);

                Map formData = new HashMap();

                for (Iterator ci = controlsElement.getChildElements(CONTROL_TAG); ci.hasNext();) {
                    IConfigElement controlElement = (IConfigElement) ci.next();

                    String fid = controlElement.getChildValue(FORM_ID_TAG);

                    List cl = (List) formData.get(fid);
                    if (cl == null) {
                        cl = new ArrayList();
                        formData.put(fid, cl);
                    }

                    cl.add(controlElement);
                }

                m_collectionData.put(stepName, formData);
            }
        }
    }

    /**
     * For a newly seen form, resolves the controls configured for its id under every remaining
     * step, not only the current one, and stores them keyed by their config element.
     */
    private void collectControls(Form newForm) {
        String fid = newForm.getId();

        if (fid == null) {
            return;
        }

        Collection dataOfSteps = m_collectionData.values();
        for (Iterator si = dataOfSteps.iterator(); si.hasNext();) {
            Map formData = (Map) si.next();

            List cl = (List) formData.get(fid);
            // One Form may contain many Controls
            if (cl != null) {
                for (Iterator ci = cl.iterator(); ci.hasNext();) {
                    IConfigElement controlElement = (IConfigElement) ci.next();

                    String controlClass = controlElement.getChildValue(CLASS_TAG);

                    IConfigElement idElement = controlElement.getChildElement(IDENTITY_TAG);

                    ITestStepUIValidator validator = getUIValidator(controlClass);

                    // The resolved control may be null; that null is stored too, and
                    // invokeUIValidators then resolves it again.
                    Control control = validator.resolveControl(newForm, controlClass, idElement, false);

                    Map cMap = (Map) m_collectedControls.get(fid);

                    if (control != null) {
                        // Each resolved control and every container above it is told to keep its
                        // container reference, passing the driver's friend token.
                        control.keepContainerReference(TestCaseDriver.getFriend());

                        Control nestedControl = control.getContainer();
                        while (nestedControl != null) {
                            nestedControl.keepContainerReference(TestCaseDriver.getFriend());
                            nestedControl = nestedControl.getContainer();
                        }
                    }

                    if (cMap == null) {
                        cMap = new HashMap();
                        m_collectedControls.put(fid, cMap);
                    }

                    cMap.put(controlElement, control);
                }
            }
        }
    }

    //
    // To help test driver's book keeping tasks
    //

    final boolean hasTornDown() {
        return m_tornDown;
    }

    final boolean isBad() {
        return m_isBad;
    }

    //
    // To help implementation's tasks
    //

    final boolean hasMoreTestStep() {
        return (m_testCase.hasMoreTestStep());
    }

    /**
     * The pending lists are read and changed only inside synchronized methods, since job and
     * action callbacks can run on other threads.
     */
    final synchronized boolean isPending() {
        return (m_pendingActionSteps.size() != 0 || m_pendingAsyncSteps.size() != 0);
    }

    final synchronized boolean isActionPending() {
        return (m_pendingActionSteps.size() != 0);
    }

    /**
     * Drops every pending action entry and its pending count without completing those steps.
     */
    final synchronized void stopActionPending(TestResult result) {
        clearPendingActionSteps(result);
    }

    final synchronized boolean isAsyncPending() {
        return (m_pendingAsyncSteps.size() != 0);
    }

    private synchronized void addPendingActionStep(TestResult result, TestStep cs) {
        m_pendingActionSteps.add(cs);
        if (Trace.TESTSTEP) {
            Trace.println("addPendingActionStep: add test step = " + cs.getClass().getName() + " of " + traceTestCase());
        }

        // Every list entry is matched by one addPending call in the result, and removePendingStep
        // or clearPendingSteps undoes it with one removePending call.
        result.addPending(m_testCase, g_testResultFriend);
    }

    private synchronized void addPendingAsyncStep(TestResult result, TestStep cs) {
        m_pendingAsyncSteps.add(cs);
        if (Trace.TESTSTEP) {
            Trace.println("addPendingAsyncStep: add test step = " + cs.getClass().getName() + " of " + traceTestCase());
        }

        result.addPending(m_testCase, g_testResultFriend);
    }

    private synchronized void removePendingActionStep(TestResult result, TestStep cs) {
        removePendingStep(m_pendingActionSteps, result, cs);
    }

    private synchronized void clearPendingActionSteps(TestResult result) {
        clearPendingSteps(m_pendingActionSteps, result);
    }

    private synchronized void removePendingAsyncStep(TestResult result, TestStep cs) {
        removePendingStep(m_pendingAsyncSteps, result, cs);
    }

    private synchronized void clearPendingAsyncSteps(TestResult result) {
        clearPendingSteps(m_pendingAsyncSteps, result);
    }

    /**
     * Removes one occurrence and completes the step only when it is in neither pending list and is
     * no longer the current step. For example, a step pending for both an action and a job
     * completes only at the second removal, and only if it is no longer current. A step not in the
     * list leaves the result unchanged.
     */
    private void removePendingStep(List pendingList, TestResult result, TestStep cs) {
        if (pendingList.remove(cs)) {
            boolean mayComplete = false;

            // May only complete if the following conditions are all met:
            // - not in pending state
            // - not current step (to honor sequential ordering)
            if (!m_pendingActionSteps.contains(cs)
            		&& !m_pendingAsyncSteps.contains(cs)
            		&& cs != m_testCase.getCurrentTestStep())
            {
                cs.complete();
                mayComplete = true;
            }

            if (Trace.TESTSTEP) {
                String prefix = (pendingList == m_pendingAsyncSteps) ? "[PendingAsyncSteps]" : "[PendingActionSteps]";
                String suffix = (mayComplete) ? "complete" : "remove";

                Trace.println("removePendingStep" + prefix + ": " + suffix + " test step = " + cs.getClass().getName() + " of "
                        + traceTestCase());
            }

            result.removePending(m_testCase, g_testResultFriend);
        }
    }

    /**
     * Every entry, duplicates included, takes back one pending count before the list is emptied;
     * the steps are not completed.
     */
    private void clearPendingSteps(List pendingList, TestResult result) {
        for (Iterator csi = pendingList.iterator(); csi.hasNext();) {
            TestStep cs = (TestStep) csi.next();

            if (Trace.TESTSTEP) {
                String prefix = (pendingList == m_pendingAsyncSteps) ? "[PendingAsyncSteps]" : "[PendingActionSteps]";

                Trace.println("clearPendingSteps" + prefix + ": clear test step = " + cs.getClass().getName() + " of "
                        + traceTestCase());
            }

            result.removePending(m_testCase, g_testResultFriend);
        }

        pendingList.clear();
    }

    /**
     * A URL that does not start with the context path is made absolute with Form.makeUrl, and the
     * trim parameter is appended with "?" or "&". For example, "/app/page?x=1" becomes
     * "/app/page?x=1&__dmfTrimFormHistory=true". A null URL is returned as null, and the request
     * must be an HttpServletRequest.
     */
    final String getTestURL(ServletRequest request) {
        String url = m_testCase.getTestURL(request);
        String ctxpath = ((HttpServletRequest) request).getContextPath();

        if (url != null) {
            if (!url.startsWith(ctxpath))
                url = Form.makeUrl(request, url);

            String divider = "?";
            if (url.indexOf('?') != -1)
                divider = "&";

            url += divider + "__dmfTrimFormHistory" + "=true";
        }

        return url;
    }

    //
    // Private Methods
    //

    private void setContainer(TestSuiteMediator container) {
        // Set only by newInstance, and left null when no container is given.
        m_container = container;
    }

    private void setOutputs(List outputVars) {
        m_outputs = outputVars;
    }

    //
    // Self Sustained
    //

    void updateOutputValues() {
        // Copies each output's test case variable value into the variable held by the output;
        // newInstance has already checked that every output names a return variable.
        if (m_outputs != null) {
            for (Iterator oi = m_outputs.iterator(); oi.hasNext();) {
                Output output = (Output) oi.next();
                String name = output.getName();

                Variable tcv = m_testCase.retrieveVariable(name);
                Variable mev = output.getVariable();

                mev.setValue(tcv.getValue());
            }
        }
    }

    /**
     * The type checks run in order and the first match chooses the subclass; any other test case
     * type throws IllegalStateException.
     */
    static TestCaseMediator newInstance(String classname, TestSuiteMediator container, IConfigElement config, Map declarations,
            List inputs, List outputs) {
        TestCase testCase = TestCase.newInstance(classname);
        TestCaseMediator mediator = null;

        if (testCase instanceof ComponentTestCase) {
            mediator = new ComponentTestCaseMediator((ComponentTestCase) testCase);
        }
        else if (testCase instanceof ComponentUnitTestCase) {
            mediator = new ComponentUnitTestCaseMediator((ComponentUnitTestCase) testCase);
        }
        else if (testCase instanceof FormTestCase) {
            mediator = new FormTestCaseMediator((FormTestCase) testCase);
        }
        else {
            throw new IllegalStateException("Fail to create instance of TestCaseMediator for classpath = " + classname);
        }

        // The config element is set before setUp, which initializeCollectionData needs.
        mediator.getTestCase().setConfigElement(config);

        if (container != null) {
            mediator.getTestCase().setTestSuite(container.getTestSuite());
            mediator.setContainer(container);
        }

        // Declarations are copied first so the inputs and outputs below can look up their
        // variables.
        if (declarations != null) {
            // Copy all test case declarations
            for (Iterator dvi = declarations.entrySet().iterator(); dvi.hasNext();) {
                Map.Entry dvp = (Map.Entry) dvi.next();
                Variable dv = (Variable) dvp.getValue();

                mediator.getTestCase().declareVariable(dv);
            }
        }

        if (inputs != null) {
            // Copy inputs to testcase variables
            for (Iterator ii = inputs.iterator(); ii.hasNext();) {
                Input input = (Input) ii.next();
                String name = input.getName();
                Variable iov;

                // A lookup error for an unknown name becomes an IllegalArgumentException that
                // names the input as invalid.
                try {
                    iov = mediator.getTestCase().retrieveVariable(name);
                }
                catch (TestCaseError e) {
                    // This indicates a 'system' test suite error
                    throw new IllegalArgumentException("Invalid input!  " + e.getMessage());
                }

                // Inputs may not set private variables.
                if (iov.isPrivate()) {
                    throw new IllegalArgumentException("The variable '" + name + "' is private and can not be changed");
                }

                iov.setValue(input.getValue());
            }
        }

        if (outputs != null) {
            // Validate outputs
            for (Iterator oi = outputs.iterator(); oi.hasNext();) {
                Output output = (Output) oi.next();
                String name = output.getName();
                Variable tcv;

                try {
                    tcv = mediator.getTestCase().retrieveVariable(name);
                }
                catch (TestCaseError e) {
                    // This indicates a 'system' test suite error
                    throw new IllegalArgumentException("Invalid output!  " + e.getMessage());
                }

                // Outputs must name return variables, and updateOutputValues copies them back
                // later.
                if (!tcv.isReturn()) {
                    throw new IllegalArgumentException("The variable '" + name + "' is not a return value!");
                }
            }
        }

        // Stored even when null, in which case updateOutputValues does nothing.
        mediator.setOutputs(outputs);

        return mediator;
    }

    /**
     * Dropping the step's collection data keeps its controls from being collected on later forms.
     * A step still pending is not completed here; removePendingStep completes it when its last
     * pending entry goes.
     */
    private synchronized void removeStep(TestStep cs) {
        m_testCase.removeTestStep(cs);

        String stepName = cs.getName();
        m_collectionData.remove(stepName);

        if (!(m_pendingActionSteps.contains(cs)) && !(m_pendingAsyncSteps.contains(cs))) {
            if (Trace.TESTSTEP) {
                Trace.println("TestCaseMediator.removeStep: complete test step = " + cs.getClass().getName());
            }

            cs.complete();
        }
    }

    //
    // Private static classes
    //

    private static class DummyTestCase extends TestCase {
        DummyTestCase() {
            // The fixed name lets reports from reportSystemError be told apart from real test
            // cases.
            setName(DUMMY_TEST_NAME);
        }
    }

    //
    // Private static methods
    //

    static Method findMethod(Class<?> clazz, String methodName, Class<?>[] paramTypes, Object[] args) {
        // Returns the first public method whose name matches and whose parameters each either
        // accept the declared type or, when the argument is null, are a subtype of it. For
        // example, a declared String matches an Object parameter, while a declared Object matches
        // a String parameter only for a null argument. Because getMethods returns methods in no
        // set order, which overload is found among several matches is not fixed.
        Method targetMethod = null;

        if (clazz != null) {

            Method[] methods = clazz.getMethods();

            // The loop stops at the first method whose unmatched-parameter count reaches zero.
            for (int i = 0; i < methods.length && targetMethod == null; i++) {
                Method suspectMethod = methods[i];
                String suspectMethodName = suspectMethod.getName();

                if (!suspectMethodName.equals(methodName)) {
                    continue;
                }

                int matches;

                Class<?>[] suspectParamTypes = suspectMethod.getParameterTypes();
                matches = suspectParamTypes.length;

                // When the declared types are null, only a method with no parameters can match. If
                // the lengths differ, the count is set below zero, meaning no match.
                if (matches == (paramTypes == null ? 0 : paramTypes.length)) {
                    for (int p = 0; p < suspectParamTypes.length; p++) {
                        if (suspectParamTypes[p].isAssignableFrom(paramTypes[p])) {
                            matches--;
                        }
                        else if ((args[p] == null) && (paramTypes[p].isAssignableFrom(suspectParamTypes[p]))) {
                            matches--;
                        }
                    }
                }
                else {
                    matches = -1;
                }

                if (matches == 0) {
                    targetMethod = suspectMethod;
                }
            }
        }

        return targetMethod;
    }

    /**
     * The set is built only once per class and shared by all mediators; without configuration it
     * stays empty and no form is ignored.
     */
    private static synchronized void initializeIgnoredForms() {
        if (g_ignorableForms != null) {
            return;
        }

        HashSet ignorableForms = new HashSet();

        IConfigElement root = TestFrameworkBootstrapService.getService().getConfigChildElement(IGNORABLE_FORMS_TAG);

        if (root != null) {
            for (Iterator ci = root.getChildElements(CLASS_TAG); ci.hasNext();) {
                IConfigElement ce = (IConfigElement) ci.next();
                ignorableForms.add(ce.getValue());
            }
        }

        g_ignorableForms = ignorableForms;
    }

    //
    // Implementation of IAutonomous:
    //

    public boolean asTestCase() {
        //
        // TC will not be counted if its container is part of a virtual hierarchy
        //
        boolean result = true;

        if (m_container != null && m_container.isPartOfVirtualHierarchy()) {
            result = false;
        }

        return result;
    }

    /**
     * A test case mediator never counts as a test suite.
     */
    public boolean asTestSuite() {
        boolean result = false;

        return result;
    }

    //
    // UI Validation Rules Case
    //

    /**
     * Returns the validator configured for the supplied control class, or the default
     * validator if none is configured for it. Returns null if neither is configured.
     */
    private static synchronized ITestStepUIValidator getUIValidator(String controlClass) {
        // Validators are loaded lazily on first use, under the same class lock as this method.
        initializeUIValidators();

        ITestStepUIValidator validator = g_uiValidatorInstantiators.get(controlClass);
        if (validator == null) {
            validator = g_uiValidatorInstantiators.get(DEFAULT_UI_VALIDATOR_CLASS);
        }

        return validator;
    }

    /**
     * Builds one validator instance per configured control class, shared by every mediator.
     * Entries with a missing or empty validator are skipped, and a repeated class replaces the
     * earlier validator.
     */
    private static synchronized void initializeUIValidators() {
        if (g_uiValidatorInstantiators != null) {
            return;
        }

        g_uiValidatorInstantiators = new HashMap<>();

        IConfigElement root = TestFrameworkBootstrapService.getService().getConfigChildElement(UI_VALIDATION_TAG);

        if (root != null) {
            IConfigElement controlsElement = root.getChildElement(CONTROLS_TAG);

            for (Iterator ci = controlsElement.getChildElements(CONTROL_TAG); ci.hasNext();) {
                IConfigElement ce = (IConfigElement) ci.next();

                String validatorClass = ce.getChildValue(VALIDATOR_TAG);
                if (validatorClass != null && validatorClass.length() > 0) {
                    ClassInstantiator instantiator = new ClassInstantiator(validatorClass, ITestStepUIValidator.class);
                    String controlClass = ce.getChildValue(CLASS_TAG);
                    ITestStepUIValidator validator = (ITestStepUIValidator) instantiator.instantiate();
                    g_uiValidatorInstantiators.put(controlClass, validator);
                }
            }
        }
    }

    private TestCase m_testCase = null;
    private List<Output> m_outputs = null;
    private TestSuiteMediator m_container = null;

    /**
     * Latched true by the first reportError or reportFailure and never reset.
     */
    private boolean m_isBad = false;
    /**
     * Set by doTearDown before the subclass tearDown runs.
     */
    private boolean m_tornDown = false;

    /**
     * A step may appear more than once in a list; each entry stands for one pending count in the
     * TestResult.
     */
    private List<TestStep> m_pendingAsyncSteps = new ArrayList<>();
    private List<TestStep> m_pendingActionSteps = new ArrayList<>();

    // Used to help check whether a control instance that in previous form now dispose. If
    // it is true, the control can not continue to use.

    private Map<String, WeakReference<Form>> m_collectedForms = new HashMap<>();
    /**
     * Form id, then control config element, then the resolved control, which may be null; entries
     * are removed as invokeUIValidators consumes them.
     */
    private Map<String, Map<IConfigElement, Control>> m_collectedControls = new HashMap<>();

    /**
     * Step name, then form id, then control config elements; a step's entry is removed when
     * removeStep retires the step.
     */
    private Map<String, Map<String, List<IConfigElement>>> m_collectionData = new HashMap<>();

    /**
     * Stays null unless Trace.TESTCASE is on.
     */
    private Counter m_counter = null;

    private final static String DUMMY_TEST_NAME = "dummy testcase for error reporting";

    private static final String TEST_GROUP = "active-testcase";
    /**
     * The key under which a catch-all validator is looked up when a control class has none of its
     * own.
     */
    private static final String DEFAULT_UI_VALIDATOR_CLASS = "*";
    private static final String CONTROL_TAG = "control";
    private static final String CLASS_TAG = "class";
    private static final String IDENTITY_TAG = "identity";
    private static final String FORM_ID_TAG = "formid";
    private static final String VALIDATIONDATA_TAG = "validationdata";
    private static final String TEST_STEP_TAG = "teststep";
    private static final String CONTROLS_TAG = "controls";
    private static final String NAME_ATTRIBUTE = "name";
    private static final String IGNORABLE_FORMS_TAG = "ignorableforms";
    private static final String UI_VALIDATION_TAG = "uivalidation";
    private static final String VALIDATOR_TAG = "validator";

    /**
     * The single Friend passed to every TestResult call made here.
     */
    private static TestCaseMediator.Friend g_testResultFriend = new Friend();
    /**
     * Filled once by initializeIgnoredForms with form class names, and read by doGetClientEvents.
     */
    private static HashSet g_ignorableForms = null;
    /**
     * Holds validator instances keyed by control class name, filled once by
     * initializeUIValidators.
     */
    private static Map<String, ITestStepUIValidator> g_uiValidatorInstantiators = null;

    /**
     * The private constructor means instances can be created only inside TestCaseMediator.
     */
    public static class Friend {
        private Friend() {
        }
    }
}

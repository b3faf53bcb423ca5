/*
 * Checks how the evaluator decides whether a work queue gets a task list form of its own. setUp
 * installs a role configuration and then logs in; each test puts the selected role into the
 * session state before calling evaluate, which passes only the queue name. tearDown undoes setUp
 * in reverse order: it logs out and then drops the configuration.
 */
package com.seldevia.webcomponent.library.imaging.queuemanagement;

import static org.junit.Assert.assertEquals;

import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.config.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The work-queue inbox of the queue management screens opens the task list form that the
 * selected role configures for the queue, and the full default inbox otherwise.
 */
public class WQInboxUseTaskListFormsEvaluatorTest
{
    /**
     * The clerk role maps claims to ClaimsTaskList and refunds to the default inbox form, while
     * the manager role's list is empty, so each false case below has a different cause.
     */
    private static final String ROLE_CONFIG = "<config>"
        + "<scope taskspacerole='clerk'><appconfig id='taskspace_role'><components><workqueuetasklists>"
        + "<workqueue-tasklist><queuename>claims</queuename><workqueuetasklist>ClaimsTaskList</workqueuetasklist></workqueue-tasklist>"
        + "<workqueue-tasklist><queuename>refunds</queuename><workqueuetasklist>DefaultProcessorWorkQueueInbox</workqueuetasklist></workqueue-tasklist>"
        + "</workqueuetasklists></components></appconfig></scope>"
        + "<scope taskspacerole='manager'><appconfig id='taskspace_role'><components><workqueuetasklists/></components></appconfig></scope>"
        + "</config>";

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own evaluator.
     */
    private final WQInboxUseTaskListFormsEvaluator m_evaluator = new WQInboxUseTaskListFormsEvaluator();

    @Before
    public void setUp() throws Exception
    {
        ImagingTestSupport.useApplicationConfig("config/taskspace_role.xml", ROLE_CONFIG);
        ImagingTestSupport.login("tuser1", "password", ImagingTestSupport.unique("T6Queue"));
    }

    @After
    public void tearDown()
    {
        ImagingTestSupport.logout();
        ImagingTestSupport.dropApplicationConfig();
    }

    /**
     * The argument list carries only the queue name, under the key the manage-queue inbox uses;
     * every other argument is null or a fresh Context, and the result is the string "true" or
     * "false".
     */
    private String evaluate(String criterion, String queue)
    {
        ArgumentList args = new ArgumentList();
        args.add(XFormsManageQueueInbox.PARAM_QUEUE_NAME, queue);
        return m_evaluator.evaluate(criterion, null, null, args, new Context(), null);
    }

    @Test
    public void taskListFormOfTheSelectedRoleDecides() throws Exception
    {
        // The evaluator picks the role's scope from this session attribute, so it must be set
        // before evaluate is called.
        SessionState.setAttribute("selectedrole", "clerk");
        assertEquals("true", evaluate("isTaskListFormDefined", "claims"));
        // The upper-case criterion gives the same answer, so the criterion is matched regardless
        // of case.
        assertEquals("true", evaluate("ISTASKLISTFORMDEFINED", "claims"));
        assertEquals("ClaimsTaskList", WQInboxUseTaskListFormsEvaluator.getWQFormTemplateName("claims", new Context()));
        // the queue names the default inbox, or is not configured for the role
        assertEquals("false", evaluate("isTaskListFormDefined", "refunds"));
        // The archive queue has no entry for the clerk, so the answer is false rather than an
        // error.
        assertEquals("false", evaluate("isTaskListFormDefined", "archive"));
        // An unknown criterion answers false even for a queue that has a form configured.
        assertEquals("false", evaluate("otherCriterion", "claims"));

        SessionState.setAttribute("selectedrole", "manager");
        // The manager's empty list leaves claims unconfigured, so the same queue now answers
        // false.
        assertEquals("false", evaluate("isTaskListFormDefined", "claims"));
    }
}

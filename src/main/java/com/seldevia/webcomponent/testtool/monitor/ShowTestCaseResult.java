/*
 * Fills the labels of a result page with one test case result, chosen by its zero-based position
 * in a result tree. The tree holds a ticket's in-memory results when a "ticket" argument is given;
 * otherwise it comes from a results file named by "file". Without either argument the tree is
 * empty. An index past the last result switches the component to its "noresult" page instead.
 */
package com.seldevia.webcomponent.testtool.monitor;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;

import java.util.Iterator;

/**
 * This is the index page for showing the test case result
 */
public class ShowTestCaseResult extends Component {
    /**
     * Display the test mode - success, failure or error
     */
    public static final String CONTROL_MODE = "mode";

    /**
     * Display the test name - fully qualified name of test case
     */
    public static final String CONTROL_NAME = "name";

    /**
     * Display a short test result message
     */
    public static final String CONTROL_MESSAGE = "message";

    /**
     * Display the reason for error or failure
     */
    public static final String CONTROL_REASON = "reason";

    /**
     * Display the starting timestamp
     */
    public static final String CONTROL_START = "start";

    /**
     * Display the end timestamp
     */
    public static final String CONTROL_END = "end";

    /**
     * Display the elapsed time
     */
    public static final String CONTROL_ELAPSED = "elapsed";

    /**
     * Display the path where the test case error / failure occur
     */
    public static final String CONTROL_PATH = "failurePath";

    /**
     * Display the stack trace
     */
    public static final String CONTROL_STACKTRACE = "stacktrace";

    /**
     * Init the form
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        String ticket = args.get("ticket");
        String file = args.get("file");
        // The "index" argument must be present and a decimal integer, or parseInt throws
        // NumberFormatException before any control is set.
        int index = Integer.parseInt(args.get("index"));
        // The empty default gives an empty result list when neither argument is given, so the size
        // check falls through to the noresult page.
        TestMonitorResultTree tree = new TestMonitorResultTree();
        // A ticket wins over a file when both are given; getResultsForTicket creates an empty tree
        // for an unknown ticket.
        if (ticket != null)
            tree = TestMonitorLogger.getResultsForTicket(ticket);
        else if (file != null)
            tree = TestResultsFileService.getService().getResults(file);

        // With 3 results, index 3 fails this check (3 > 3 is false) and shows noresult, while
        // index 2 passes.
        if (tree.getAllResults().size() > index)
        {
            TestMonitorResult result = new TestMonitorResult();
            int count = 0;
            // Results come in depth-first order of the suite tree; the loop stops when count
            // equals index, so index 2 picks the third result.
            Iterator it = tree.getAllResults().iterator();
            while (it.hasNext())
            {
                result = (TestMonitorResult)it.next();
                if (count == index)
                {
                    break;
                }
                else
                    count++;
            }
    
            Label controlLabel = (Label) getControl(CONTROL_MODE, Label.class);
            controlLabel.setLabel(result.getMode());
            // Only the exact "success" mode gets modeSuccess; error and failure both get
            // modeError.
            if (result.getMode().equals(TestMonitorResult.SUCCESS))
            controlLabel.setCssClass("modeSuccess");
            else
            controlLabel.setCssClass("modeError");
            controlLabel = (Label) getControl(CONTROL_NAME, Label.class);
            controlLabel.setLabel(result.getFullTestCaseName());
            controlLabel = (Label) getControl(CONTROL_MESSAGE, Label.class);
            controlLabel.setLabel(result.getMessage());
            controlLabel = (Label) getControl(CONTROL_REASON, Label.class);
            controlLabel.setLabel(result.getReason());
            controlLabel = (Label) getControl(CONTROL_PATH, Label.class);
            controlLabel.setLabel(result.getFailurePath());
            controlLabel = (Label) getControl(CONTROL_START, Label.class);
            controlLabel.setLabel(result.getStartTimeStamp());
            controlLabel = (Label) getControl(CONTROL_END, Label.class);
            controlLabel.setLabel(result.getEndTimeStamp());
            controlLabel = (Label) getControl(CONTROL_ELAPSED, Label.class);
            // Formatted as h:m:s.ms without zero padding, for example 3723004 ms gives "1:2:3.4".
            controlLabel.setLabel(result.getElapsedTime());
            controlLabel = (Label) getControl(CONTROL_STACKTRACE, Label.class);
            String stackTrace = result.getStackTraceElement();
            // The literal text "null", which getItemXML writes for a missing trace, is treated
            // like a missing trace.
            if (stackTrace != null && !stackTrace.equals("null"))
                controlLabel.setLabel(stackTrace);
            else
            controlLabel.setLabel(getString("MSG_TESTTOOL_ERROR_NOSTACKTRACE"));
        }
        else
        setComponentPage("noresult");
    }
}

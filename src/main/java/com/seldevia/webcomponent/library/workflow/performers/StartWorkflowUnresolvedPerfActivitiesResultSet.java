package com.seldevia.webcomponent.library.workflow.performers;

import com.seldevia.fc.common.DfUtil;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState;

import java.sql.SQLException;

/**
 * Activities result set that keeps only the activities with dynamic performers, skipping all
 * others inside next().
 */
public class StartWorkflowUnresolvedPerfActivitiesResultSet
        extends StartWorkflowActivitiesResultSet {

    public StartWorkflowUnresolvedPerfActivitiesResultSet(
            Component component, NlsResourceClass nrc,
            StartWorkflowState state, String wfActName, String[] columns)
            throws SQLException {

        super(component, nrc, state, wfActName, columns);
    }

    /**
     * Moves the cursor to the next row in this <code>ResultSet</code> object.
     * Since this result set is filtered, it moves the cursor to the next row
     * that has dynamic performers.
     * 
     * @return true if the new current row is valid; false if there are no more
     *         rows
     */
    public boolean next() {
        boolean isActivityAvail;
        // super.next() runs first, so hasDynamicPerformers is only read on a valid row. The loop
        // stops at the first row whose value converts to true, or at the end of the rows. The cast
        // assumes that column holds a String.
        while ((isActivityAvail = super.next())
                && !DfUtil.toBoolean((String) getObject("hasDynamicPerformers"))) {
            // Empty Loop
        }
        return isActivityAvail;
    }
}

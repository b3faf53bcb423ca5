// Stand-in for the workflow service library: a notification in an inbox.
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.common.DfException;

public interface INotificationTask extends ITask
{
    String getMessage() throws DfException;
}

// Stand-in for the workflow service library: an object queued to a user's inbox.
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;

public interface IQueuedTask extends ITask
{
    IDfTypedObject getQueuedObject(String attributes) throws DfException;
}

// Stand-in for the work queue service library: the inbox and profile of one work queue processor.
package com.seldevia.services.workqueue;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.workflow.inbox.IInbox;

public interface IUserQueue extends IInbox, IWorkQueueUserProfile
{
    IUserSkillSet getSkillSet() throws DfException;
}

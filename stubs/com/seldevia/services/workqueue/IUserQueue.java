// Stand-in for the work queue service library: the inbox and profile of one work queue processor.
package com.seldevia.services.workqueue;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.workflow.inbox.IInbox;

public interface IUserQueue extends IInbox, IWorkQueueUserProfile
{
    IUserSkillSet getSkillSet() throws DfException;

    int getNonSuspendedTaskCount() throws DfException;

    /**
     * Takes the next waiting task of the processor's queues (of the given document profile, any when null).
     * @return the task's work item (whose queue item now names the processor), null when there is none
     */
    IDfId pullNextTaskEx(String docProfileName) throws DfException;
}

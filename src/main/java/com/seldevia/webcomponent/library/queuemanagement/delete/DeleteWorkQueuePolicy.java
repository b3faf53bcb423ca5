/*
 * Deletes a work queue policy by answering the reason-code and delete hooks of
 * DeleteWorkQueueObject, each through the policy object that m_objectId points to.
 */
package com.seldevia.webcomponent.library.queuemanagement.delete;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workqueue.IWorkQueuePolicy;

/**
 * This class implements DeleteWorkQueueObject.
 *
 */
public class DeleteWorkQueuePolicy extends DeleteWorkQueueObject
{

  protected IDfList getCanDeleteReasonCodes() throws DfException
  {
    return this.getWorkQueuePolicyObject().canDestroy();
  }

  protected void deleteWorkQueueObject() throws DfException
  {
    getWorkQueuePolicyObject().destroy();
  }

  protected IWorkQueuePolicy getWorkQueuePolicyObject()
      throws DfException
  {
    // The object is fetched again from the session on every call, so checking and destroying each
    // work on a freshly loaded policy.
    return (IWorkQueuePolicy)getDfSession().getObject(new DfId(m_objectId));
  }
  
}

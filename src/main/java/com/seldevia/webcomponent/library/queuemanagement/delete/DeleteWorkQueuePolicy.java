package com.seldevia.webcomponent.library.queuemanagement.delete;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workqueue.IWorkQueuePolicy;
import com.seldevia.webcomponent.common.WebComponentErrorService;

/**
 * This class implements DeleteWorkQueueObject.
 *
 */
public class DeleteWorkQueuePolicy extends DeleteWorkQueueObject
{

  protected IDfList getCanDeleteReasonCodes()
  {
    IDfList list = null;
    try
    {
      list = this.getWorkQueuePolicyObject().canDestroy();
    }
    catch(DfException e)
	{
      // a failed check must not count as deletable: an empty reason list shows the no-delete page
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_DELETE_ERROR", e);
      list = new DfList();
    }
    return list;
  }

  protected void deleteWorkQueueObject() throws DfException
  {
    getWorkQueuePolicyObject().destroy();
  }

  protected IWorkQueuePolicy getWorkQueuePolicyObject()
      throws DfException
  {
    return (IWorkQueuePolicy)getDfSession().getObject(new DfId(m_objectId));
  }
  
}

package com.seldevia.webcomponent.library.queuemanagement.delete;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workqueue.IWorkQueueDocProfile;
import com.seldevia.webcomponent.common.WebComponentErrorService;

/**
 * 文書プロファイルの削除
 */
public class DeleteWorkQueueDocProfile extends DeleteWorkQueueObject
{

  // 削除できない理由の取得（削除可能ならnull）
  protected IDfList getCanDeleteReasonCodes()
  {
    IDfList list = null;
    try
    {
      list = this.getWorkQueueDocProfileObject().canDestroy();
    }
    catch(DfException e)
    {
      // a failed check must not count as deletable: an empty reason list shows the no-delete page
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_DELETE_ERROR", e);
      list = new DfList();
    }
    return list;
  }

  // ワークキューの文書プロファイル削除
  protected void deleteWorkQueueObject() throws DfException
  {
    this.getWorkQueueDocProfileObject().destroy();
  }
  // IDで文書プロファイルオブジェクト取得
  protected IWorkQueueDocProfile getWorkQueueDocProfileObject()
      throws DfException
  {
    return (IWorkQueueDocProfile)getDfSession().getObject(new DfId(m_objectId));
  }
}

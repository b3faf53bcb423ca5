/*
 * Deletes a work queue: canDestroy supplies the reasons the base component shows when deletion is
 * blocked, and destroy runs on commit.
 */
package com.seldevia.webcomponent.library.queuemanagement.delete;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workqueue.IWorkQueue;

/**
 * ワークキューの削除
 */
public class DeleteWorkQueue extends DeleteWorkQueueObject
{

  // 削除できない理由の取得（削除可能ならnull）
  protected IDfList getCanDeleteReasonCodes() throws DfException
  {
    return this.getWorkQueueObject().canDestroy();
  }

  // ワークキュー削除
  protected void deleteWorkQueueObject() throws DfException
  {
    getWorkQueueObject().destroy();
  }
  // IDでワークキューオブジェクト取得
  protected IWorkQueue getWorkQueueObject() throws DfException
  {
    // Looks the queue up anew, once per call, by the ID that the base onInit stored.
    return (IWorkQueue)getDfSession().getObject(new DfId(m_objectId));
  }

}

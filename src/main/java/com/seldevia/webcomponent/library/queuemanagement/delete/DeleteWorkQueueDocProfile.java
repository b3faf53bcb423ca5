/*
 * Deletes a work queue document profile: canDestroy decides the page shown at init, and destroy
 * runs when the base component commits.
 */
package com.seldevia.webcomponent.library.queuemanagement.delete;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workqueue.IWorkQueueDocProfile;

/**
 * 文書プロファイルの削除
 */
public class DeleteWorkQueueDocProfile extends DeleteWorkQueueObject
{

  // 削除できない理由の取得（削除可能ならnull）
  protected IDfList getCanDeleteReasonCodes() throws DfException
  {
    return this.getWorkQueueDocProfileObject().canDestroy();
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
    // Fetches the profile by the ID set in the base onInit, and the cast expects that ID to name a
    // document profile.
    return (IWorkQueueDocProfile)getDfSession().getObject(new DfId(m_objectId));
  }
}

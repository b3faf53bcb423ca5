/*
 * Deletes a work queue category: the base component uses canDestroy to pick the start or no-delete
 * page and calls destroy only on commit.
 */
package com.seldevia.webcomponent.library.queuemanagement.delete;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workqueue.IWorkQueueCategory;

/**
 * ワークキュー・カテゴリの削除
 */
public class DeleteWorkQueueCategory extends DeleteWorkQueueObject
{

  // 削除できない理由の取得
  protected IDfList getCanDeleteReasonCodes() throws DfException
  {//canDestroyメソッド、reasonCodes復帰
    // list : reason codes, null for can
    return this.getWorkQueueCategoryObject().canDestroy();
  }


  // ワークキュー・カテゴリ削除
  protected void deleteWorkQueueObject() throws DfException
  {
    getWorkQueueCategoryObject().destroy();
  }

  /**
   * Each call resolves m_objectId through the current session, so the check and the delete use
   * separate lookups of the same object.
   */
  protected IWorkQueueCategory getWorkQueueCategoryObject()throws DfException
  {
   //IDでワークキュー・カテゴリ取得
    return (IWorkQueueCategory)getDfSession().getObject(new DfId(m_objectId));
  }

}

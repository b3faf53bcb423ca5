package com.seldevia.webcomponent.library.queuemanagement.delete;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workqueue.IWorkQueueCategory;
import com.seldevia.webcomponent.common.WebComponentErrorService;

/**
 * ワークキュー・カテゴリの削除
 */
public class DeleteWorkQueueCategory extends DeleteWorkQueueObject
{

  // 削除できない理由の取得
  protected IDfList getCanDeleteReasonCodes()
  {
    IDfList list = null;
    try
    {//canDestroyメソッド、reasonCodes復帰
      list = this.getWorkQueueCategoryObject().canDestroy();
      // list : reason codes, null for can
    }
    catch(DfException e)
    {
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_DELETE_ERROR", e);
      list = new DfList();
    }
    return list;
  }


  // ワークキュー・カテゴリ削除
  protected void deleteWorkQueueObject() throws DfException
  {
    getWorkQueueCategoryObject().destroy();
  }

  protected IWorkQueueCategory getWorkQueueCategoryObject()throws DfException
  {
   //IDでワークキュー・カテゴリ取得
    return (IWorkQueueCategory)getDfSession().getObject(new DfId(m_objectId));
  }

}

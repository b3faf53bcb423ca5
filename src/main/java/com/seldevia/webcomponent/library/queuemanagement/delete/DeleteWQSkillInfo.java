package com.seldevia.webcomponent.library.queuemanagement.delete;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workqueue.IWorkQueueSkillInfo;
import com.seldevia.webcomponent.common.WebComponentErrorService;

/**
 * This class implements DeleteWorkQueueObject.
 */
public class DeleteWQSkillInfo extends DeleteWorkQueueObject
{

  // canDestroyを呼び、削除できない理由を取得（削除可能ならnull）
  protected IDfList getCanDeleteReasonCodes()
  {
    IDfList list = null;
      try
      {
        list = this.getWQSkillInfoObject().canDestroy();//reasonCode
      }
      catch(DfException e)
      {
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_DELETE_ERROR", e);
        list = new DfList();
      }
      return list;
  }

  // スキル情報の削除
  protected void deleteWorkQueueObject() throws DfException
  {
    getWQSkillInfoObject().destroy();
  }

  // IDでスキル情報オブジェクト取得
  protected IWorkQueueSkillInfo getWQSkillInfoObject()throws DfException
  {
    return (IWorkQueueSkillInfo)getDfSession().getObject(new DfId(m_objectId));
  }

}

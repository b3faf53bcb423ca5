/*
 * Deletes a work queue skill info object: the base component asks canDestroy for blocking reasons,
 * and destroy runs on commit. Both steps look the object up again by m_objectId through the
 * current session.
 */
package com.seldevia.webcomponent.library.queuemanagement.delete;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workqueue.IWorkQueueSkillInfo;

/**
 * This class implements DeleteWorkQueueObject.
 */
public class DeleteWQSkillInfo extends DeleteWorkQueueObject
{

  // canDestroyを呼び、削除できない理由を取得（削除可能ならnull）
  protected IDfList getCanDeleteReasonCodes() throws DfException
  {
    return this.getWQSkillInfoObject().canDestroy();//reasonCode
  }

  // スキル情報の削除
  protected void deleteWorkQueueObject() throws DfException
  {
    getWQSkillInfoObject().destroy();
  }

  // IDでスキル情報オブジェクト取得
  protected IWorkQueueSkillInfo getWQSkillInfoObject()throws DfException
  {
    // m_objectId comes from the base onInit arguments, and a fresh lookup is made on each call.
    return (IWorkQueueSkillInfo)getDfSession().getObject(new DfId(m_objectId));
  }

}

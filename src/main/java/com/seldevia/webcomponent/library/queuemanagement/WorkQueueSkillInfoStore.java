/*
 * Caches work queue skill info objects for one component page, fetched either one at a time by ID
 * or all at once through the work queue service. A list keeps the order in which objects were
 * cached, for index access, and a map gives each object by its ID. Both are filled only through
 * cacheSkillInfo. The ID getters fetch and cache an object on a miss. The index getters first
 * force the full load through getWQSkillInfoCount, so index order is the order in which objects
 * entered the cache.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.debug.Trace;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.services.workqueue.IWorkQueueSkillInfo;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkQueueSkillInfoStore
{
private Component m_component = null;//今ページのコンポーネント
/**
 * Created on first need by getWorkQueueMgmt and reused afterwards.
 */
private IWorkQueueMgmt m_wqMgr = null;
/**
 * Set once the full skill list has been loaded, so getWQSkillInfoCount queries the service at most
 * once per store.
 */
private boolean m_hasQueryAllSkillInfo = false;
List m_skillInfoIds = new ArrayList();//SkillInfoIdのリスト
//IDでWQSkillInfoオブジェクト取得
Map m_skillInfoIdToObj = new HashMap();

WorkQueueSkillInfoStore(Component component)
{
  m_component = component;
}

private IWorkQueueMgmt getWorkQueueMgmt()throws DfException
{
  if (m_wqMgr == null)
  {
    m_wqMgr = QueueManagementUtil.createWorkQueueService(SessionManagerHttpBinding.getSessionManager(), 
     m_component.getCurrentDocbase());//現在のDocbase
  }
  return m_wqMgr;
}

/**
 * Adds to both the ID list and the map; callers check the map first, since nothing here stops a
 * second list entry for the same ID.
 */
private WQSkillInfo cacheSkillInfo(IWorkQueueSkillInfo skillInfo)throws DfException
{
  WQSkillInfo wqSkillInfo = new WQSkillInfo(skillInfo);
  m_skillInfoIds.add(wqSkillInfo.r_object_id);//SkillInfoIdリストの追加
  m_skillInfoIdToObj.put(wqSkillInfo.r_object_id, wqSkillInfo);
  return wqSkillInfo;
}
//ワークキューのスキル情報取得
private WQSkillInfo retrieveSkillInfo(IDfId skillInfoId)throws DfException
{
  // A null or null-valued ID yields null, which each public getter turns into its default: null, 0
  // or false.
  if (skillInfoId == null ||  skillInfoId.isNull())
  {
    return null;
  }
  WQSkillInfo info = (WQSkillInfo)m_skillInfoIdToObj.get(skillInfoId);
  if(info == null)//nullの場合、新規処理
  {//セッションとid使用オブジェクト取得し、キャッシュへ
    // On a miss the object is fetched from the component's session and cached.
    info = cacheSkillInfo((IWorkQueueSkillInfo)m_component.getDfSession().
                          getObject(skillInfoId));
  }
  return info;
}
//IDでワークキューのスキル名前取得
public String getWQSkillNameById(IDfId skillInfoId)throws DfException
{
  String result = null;
  WQSkillInfo info = retrieveSkillInfo(skillInfoId);
  if(info != null){
    result = info.skill_name;
  }
  return result;
}

//IDでワークキューのスキル説明取得
public String getWQSkillDescriptionById(IDfId skillInfoId)throws DfException
{
  String result = null;
  WQSkillInfo info = retrieveSkillInfo(skillInfoId);
  if(info != null){
    result = info.description;
  }
  return result;
}

//IDでワークキューのデータ型取得
public int getWQSkillDataTypeById(IDfId skillInfoId)throws DfException
{
  int result = 0;
  WQSkillInfo info = retrieveSkillInfo(skillInfoId);
  if(info != null){
    result = info.data_type;
  }
  return result;
}

//IDでワークキューのスキル情報の複数選択取得
public boolean isWQSkillInfoMultipleSelectById(IDfId skillInfoId)throws DfException
{
  boolean result = false;
  WQSkillInfo info = retrieveSkillInfo(skillInfoId);
  if(info != null)
  {
    result = info.multiple_select;//複数選択
  }
  return result;
}
//IDでワークキューのスキル有効値取得
public List getWQSkillInfoValidValuesById(IDfId skillInfoId)throws DfException
{
  List result = null;
  WQSkillInfo info = retrieveSkillInfo(skillInfoId);
  if(info != null){
    result = info.valid_values;
  }
  return result;
}
//IDでワークキューのスキル表示情報取得
public List getWQSkillInfoDisplayTextsById(IDfId skillInfoId)throws DfException
{
  List result = null;
  WQSkillInfo info = retrieveSkillInfo(skillInfoId);
  if(info != null){
    result = info.display_text;
  }
  return result;
}
//IDでワークキューのスキル情報値の検索
public String findWQSkillInfoValueById(IDfId skillInfoId, String skillDisplayValue)
                             throws DfException
{
  //nullチェック
  WQSkillInfo info = retrieveSkillInfo(skillInfoId);
  if(info == null){
    return null;
  }
  //表示テキストのリストから位置を検索
  int indexOfDisplay = info.display_text.indexOf(skillDisplayValue);
  if(indexOfDisplay < 0){
    return null;
  }
  return (String)info.valid_values.get(indexOfDisplay);//Skill_Value返す
}

//ワークキューのスキル情報数取得
public int getWQSkillInfoCount()throws DfException
{//未取得の場合、すべてのスキルを取得
  if(!m_hasQueryAllSkillInfo)
  {
    // The flag is set before the query runs, so a query that throws is not retried by later calls.
    m_hasQueryAllSkillInfo = true;
    IDfCollection skillInfos = getWorkQueueMgmt().getWorkQueueSkillInfos();
    IDfSession session = m_component.getDfSession();
    try
    {
      while(skillInfos.next())
      {
        IDfId id = null;
        id = skillInfos.getId("r_object_id");
        // Objects already cached by an ID lookup are skipped so they are not listed twice, and
        // they keep their earlier position.
        if(m_skillInfoIdToObj.containsKey(id))
        {
          continue;
        }
        // An object that can't be read is logged and left out, and the loop goes on with the rest.
        try{
          IWorkQueueSkillInfo skillInfo = (IWorkQueueSkillInfo)session.getObject(id);
          cacheSkillInfo(skillInfo);
        }catch(DfException dfe){
          Trace.error(null, "Error in retrieving skill info: " + id.getId(), dfe);
        }
      }
    }finally{
      // The collection is closed even if next or getId throws.
      WorkflowUtil.closeCollection(skillInfos);
    }
  }
  // The count also includes objects cached by ID lookups that the query did not return.
  return m_skillInfoIds.size(); //SkillInfoIdリストサイズ
}

/**
 * Valid indexes run from 0 to count minus 1, so with three cached skills index 3 throws a
 * DfException. Asking for the count first also forces the full load, so the list is complete
 * before it is read.
 */
private WQSkillInfo getSkillInfoByIndex(int skillInfoIndex)throws DfException
{//ワークキューのスキル情報の数と条件が正しい場合
//indexポジションスキル情報IDの取得、idを使ってwqスキル情報の取得
  if(skillInfoIndex < 0 ||
     skillInfoIndex >= getWQSkillInfoCount())
  {
    throw new DfException("Bad index");
  }
  IDfId id = (IDfId)m_skillInfoIds.get(skillInfoIndex);
  return (WQSkillInfo)m_skillInfoIdToObj.get(id);
}

//indexポジションskill_nameの取得
public String getSkillName(int skillInfoIndex)throws DfException
{
  return getSkillInfoByIndex(skillInfoIndex).skill_name;
}
//indexポジションr_object_idの取得
public IDfId getSkillInfoId(int skillInfoIndex)throws DfException
{
  return getSkillInfoByIndex(skillInfoIndex).r_object_id;
}

}

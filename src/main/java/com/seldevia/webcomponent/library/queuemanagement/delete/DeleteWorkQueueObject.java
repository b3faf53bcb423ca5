/*
 * Drives a delete dialog for one work queue object. onInit reads the object's name and ID, asks
 * the subclass why it can't be deleted, and picks the start page or the no-delete page. On the
 * no-delete page each reason shows a matching panel, and most reasons also fill that panel's
 * one-column grid with their details. On commit, the subclass's delete runs only if the init check
 * passed, and the outcome is reported through the message and error services.
 */
package com.seldevia.webcomponent.library.queuemanagement.delete;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workqueue.IReason;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

/**
 *  This class is designed to be the abstract superclass
 *  in a family of classes that delete workqueue objects
 *  through the Workqueue Management API call destroy(). 
 *
 *  When using this class, initialization asks the object
 *  whether it can be deleted. That is done by the
 *  canDestroy() API. It returns either null,
 *  or a list of reason objects. Each object contains
 *  both a reason code describing a reason for not being
 *  able to delete and a list of details
 *  that cause the object to be non-deletable.
 */
public abstract class DeleteWorkQueueObject extends Component
{

  // ================================
  // 変数
  // ================================

  protected static final String NO_DELETE_PAGE = "nodelete";
  protected static final String START_PAGE = "start";

  /**
   * Set from the objectId argument; when it is null, initCanDelete marks the object as not
   * deletable and deleteItem does nothing.
   */
  protected String m_objectId = null;
  /**
   * getString may fill this later when the init argument was missing.
   */
  protected String m_objectName = null;
  /**
   * Set only by initCanDelete and read by canCommitChanges, so it gates deletion for the whole
   * dialog.
   */
  protected boolean m_bCanDelete = false;

  /**
   * Panel IDs that hideAllReasonPanels hides and the reason handlers show one by one.
   */
  public static final String PANEL_NO_PERMISSION = "__PANEL_NO_PERMISSION";
  public static final String PANEL_QUEUE_PROCESSOR = "__PANEL_QUEUE_PROCESSOR";
  public static final String PANEL_REFERENCE_BY_WQ_CATEGORY = "__PANEL_REFERENCE_BY_WQ_CATEGORY";
  public static final String PANEL_REFERENCE_BY_WQ = "__PANEL_REFERENCE_BY_WQ";
  public static final String PANEL_REFERENCE_BY_WQ_DOCPROFILE = "__PANEL_REFERENCE_BY_WQ_DOCPROFILE";
  public static final String PANEL_REFERENCE_BY_WORKITEM = "__PANEL_REFERENCE_BY_WORKITEM";
  public static final String PANEL_REFERENCE_BY_USER_SKILL = "__PANEL_REFERENCE_BY_USER_SKILL";

  /**
   * Grid IDs that hold the detail rows of the matching reference panels.
   */
  public static final String DATAGRID_WQ_CATEGORY = "__DATAGRID_WQ_CATEGORY";
  public static final String DATAGRID_WQ = "__DATAGRID_WQ";
  public static final String DATAGRID_WQ_DOCPROFILE = "__DATAGRID_WQ_DOCPROFILE";
	public static final String DATAGRID_WORKITEM = "__DATAGRID_WORKITEM";
	public static final String DATAGRID_USER_SKILL = "__DATAGRID_USER_SKILL";

	/**
	 * The single column name used for each grid's detail rows.
	 */
	public static final String DATAGRID_DATAFIELD = "value";

  public void onInit(ArgumentList args)
  {
    super.onInit(args);

    m_objectName = args.get("objectname");
    m_objectId = args.get("objectId");


    // Panels are hidden first so that only the ones switched on by the returned reasons end up
    // visible.
    hideAllReasonPanels();
    initCanDelete(); // figure out whether we can delete. If not, init no-delete page.

    // A null ID and a failed check also lead to the no-delete page, and in those cases no reason
    // panel is shown.
    if (m_bCanDelete)
      setComponentPage(START_PAGE);
    else
      setComponentPage(NO_DELETE_PAGE);
  }
	//理由パネルをすべて非表示
  protected void hideAllReasonPanels()
  {
    setPanelVisible(PANEL_NO_PERMISSION, false);
    setPanelVisible(PANEL_QUEUE_PROCESSOR, false);
    setPanelVisible(PANEL_REFERENCE_BY_WORKITEM, false);
    setPanelVisible(PANEL_REFERENCE_BY_WQ, false);
    setPanelVisible(PANEL_REFERENCE_BY_WQ_CATEGORY, false);
    setPanelVisible(PANEL_REFERENCE_BY_WQ_DOCPROFILE, false);
		setPanelVisible(PANEL_REFERENCE_BY_USER_SKILL, false);
  }
  //削除可否の判定
  protected void initCanDelete()
  {
    if (m_objectId == null)
      m_bCanDelete = false;
    else
    {
      IDfList reasonCodes;
      try
      {
        reasonCodes = getCanDeleteReasonCodes();
      }
      catch(DfException e)
      {
        // a failed check must not count as deletable: the no-delete page shows the error
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_DELETE_ERROR", e);
        m_bCanDelete = false;
        return;
      }
      // A null list means the object can be deleted; any list, even one with no entries, means it
      // can't.
      if ( reasonCodes == null)
        m_bCanDelete = true;
      else
      {
        m_bCanDelete = false;
        initNoDeletePage(reasonCodes);
      }
    }
  }

  protected abstract IDfList getCanDeleteReasonCodes() throws DfException;

  protected abstract void deleteWorkQueueObject() throws DfException;

 // reason codesに応じてパネルを表示
  protected void initNoDeletePage(IDfList reasonCodes)
  {
    // Entries are handled in turn, so several reasons can show several panels at once.
    int count = reasonCodes.getCount();
    for(int idx = 0; idx < count; idx++) //idx=インデックス
    {
      IReason reason = null;
      try
      {
        reason = (IReason)reasonCodes.get(idx);
      }
      catch(DfException dfe)
      {
        // An entry that can't be read is skipped, and the remaining entries are still handled.
        continue;
      }
      // Codes 1 and 2 only show a panel, while codes 4 to 8 also list the reason's details in a
      // grid. Code 3 and codes not listed fall to default, so nothing is shown for them.
      switch(reason.getCode())
      {
      case 1:
        this.initNoDeletePanelNoPermission();
        break;

      case 2:
        this.initNoDeletePanelProcessor();
        break;

      case 4:
        this.initNoDeletePanelWQ(reason);
        break;

      case 5:
        this.initNoDeletePanelWQCategory(reason);
        break;

      case 6:
        this.initNoDeletePanelWorkitem(reason);
        break;

      case 7:
        this.initNoDeletePanelWQDocProfile(reason);
        break;

      case 8:
        this.initNoDeletePanelUserSkill(reason);
        break;

      default: ;//その他のreasonコードは無視
      }
    }
  }

  public boolean onCommitChanges()
  {
    // Deletion runs only when the init check allowed it and the form is valid.
    if(canCommitChanges() && getIsValid())
      return deleteItem();

    // With no delete attempt the method returns true, so only a failed deleteItem returns false.
    return true;
  }

  public boolean canCommitChanges()
  {
    return m_bCanDelete;
  }

  protected boolean deleteItem()
  {
    // Stays false when m_objectId is null or the delete throws.
    boolean bOK = false;
    try
    {
      if (m_objectId != null)
      {
        deleteWorkQueueObject();
        // The success message is added only after the delete returns, with the object name as its
        // argument.
        MessageService.addMessage(this, "MSG_DELETE_SUCCESS", new Object[] {m_objectName});
        bOK = true;
      }
    }
    catch(DfException dfe)
    {
      // The error is recorded both as the return error and as a non-fatal error on this component.
      setReturnError("MSG_DELETE_ERROR", null, dfe);
      WebComponentErrorService.getService().setNonFatalError(this,"MSG_DELETE_ERROR", dfe);
    }
    return bOK;
  }

  public String getString(String id)
  {
    String str = null;
    // Only MSG_OBJECT gets special handling; every other ID goes straight to the resource lookup
    // below.
    if(id.equals("MSG_OBJECT"))
    {
      // A missing name is taken from the contained component's arguments when the top form is a
      // Container, and is otherwise set to an empty string. This lookup repeats only while the
      // stored name is still null.
      if (m_objectName == null)
      {
        Form form = this.getTopForm();
        if (form instanceof Container)
          m_objectName = ((Container)form).getContainedComponentArgs().get("objectname");
        else
          m_objectName = "";
      }
      // An empty name falls back to the resource text for MSG_OBJECT.
      if (m_objectName != null && m_objectName.length() > 0)
        str = m_objectName;
      else
        str = super.getString("MSG_OBJECT");
    }
    // A null or empty result from any branch is replaced by the resource string for the ID.
    if (str == null || str.length() == 0)
      str = super.getString(id);

      return str;
  }

  protected void setPanelVisible(String panelId, boolean bVisible)
  {
    Panel panel = (Panel)getControl(panelId, Panel.class);
    panel.setVisible(bVisible);
  }

  protected void initNoDeletePanelNoPermission()
  {
    setPanelVisible(PANEL_NO_PERMISSION, true);

  }

  protected void initNoDeletePanelProcessor()
  {
    setPanelVisible(PANEL_QUEUE_PROCESSOR, true);
  }

  protected void initNoDeletePanelDataGrid(String grid_name, IReason reason)
  {
    // A null reason leaves the grid unchanged.
    if (reason == null)
      return;
    String [] columns = {DATAGRID_DATAFIELD};
    int count;
    Datagrid grid = null;

    grid = (Datagrid)getControl(grid_name, Datagrid.class);
    // Builds a one-column result set with one row per detail, each detail cast to String, so a
    // reason with three details yields three rows under the value column.
    TableResultSet results = new TableResultSet(columns);
    count = reason.getDetailsCount();
    for(int idx = 0; idx < count; idx ++)
    {
      String [] row = {(String)reason.getDetails(idx)};
      results.add(row);
    }
    //初期化
    grid.getDataProvider().clearResults();
    // After the old results are cleared, the provider is given the session and then the new rows.
    grid.getDataProvider().setDfSession(getDfSession());
    grid.getDataProvider().setResultSet(results, null);
  }

  protected void initNoDeletePanelWQCategory(IReason reason)
  {
    setPanelVisible(PANEL_REFERENCE_BY_WQ_CATEGORY, true);
    initNoDeletePanelDataGrid(DATAGRID_WQ_CATEGORY, reason);
  }

  protected void initNoDeletePanelWQ(IReason reason)
  {
    setPanelVisible(PANEL_REFERENCE_BY_WQ, true);
    initNoDeletePanelDataGrid(DATAGRID_WQ, reason);
  }

  protected void initNoDeletePanelWQDocProfile(IReason reason)
  {
    setPanelVisible(PANEL_REFERENCE_BY_WQ_DOCPROFILE, true);
    initNoDeletePanelDataGrid(DATAGRID_WQ_DOCPROFILE, reason);
  }

  protected void initNoDeletePanelWorkitem(IReason reason)
  {
    setPanelVisible(PANEL_REFERENCE_BY_WORKITEM, true);
    initNoDeletePanelDataGrid(DATAGRID_WORKITEM, reason);
  }

  protected void initNoDeletePanelUserSkill(IReason reason)
  {
    setPanelVisible(PANEL_REFERENCE_BY_USER_SKILL, true);
    initNoDeletePanelDataGrid(DATAGRID_USER_SKILL, reason);
  }

}

/*
 * Base for components that show one comment block per workflow package. Subclasses fill the
 * parallel lists m_commentList, m_attachmentList and m_docIdsList, plus m_docInfo and
 * m_iAttachmentNum. The page loops with nextComment, and for each index updateGridControlGroup and
 * adjustCommentButtons set up the controls whose names end in iterationId(). onRender resets the
 * cursor, while refreshData drops the lists so a subclass rebuilds them. queryDocInformation
 * fetches display attributes for documents, keyed by object id.
 */
package com.seldevia.webcomponent.library.workflow.comments;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfList;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Comments extends Component
{
  protected String m_objectId;
  protected ArrayList m_commentList;
  protected ArrayList m_attachmentList;
  protected ArrayList m_docIdsList;
  /**
   * Maps an r_object_id to that document's attribute map, or holds only ATTACHMENT_ERROR when the
   * query failed.
   */
  protected Map m_docInfo;
  /**
   * Configuration element deciding whether headings show when there is a single package.
   */
  private static final String TAG_NAME_SHOW_HEADER = "showheaderforsinglepackage";
  protected boolean m_bShowHeaderSinglePackage;
  /**
   * Number of packages in the lists; commentCount returns it.
   */
  protected int m_iAttachmentNum = 0;
  /**
   * Cursor into the lists; -1 means before the first block, so the first nextComment moves it to
   * 0.
   */
  protected int m_iNoteIndex = -1;
  public static final String COMMENTS_GRID_CONTROL_NAME = "__COMMENTS_GRID_CONTROL_NAME";
  public static final String ADD_LINK_CONTROL_NAME = "__ADD_LINK_CONTROL_NAME";
  public static final String EDIT_LINK_CONTROL_NAME = "__EDIT_LINK_CONTROL_NAME";
  public static final String REMOVE_LINK_CONTROL_NAME = "__REMOVE_LINK_CONTROL_NAME";
  public static final String ADD_PANEL_CONTROL_NAME = "__ADD_PANEL_CONTROL_NAME";
  public static final String EDIT_PANEL_CONTROL_NAME = "__EDIT_PANEL_CONTROL_NAME";
  public static final String REMOVE_PANEL_CONTROL_NAME = "__REMOVE_PANEL_CONTROL_NAME";
  public static final String COMMENT_NAME_LABEL_CONTROL_NAME = "__COMMENT_NAME_LABEL_CONTROL_NAME";
  public static final String COMMENTS_ICON_CONTROL_NAME = "__COMMENTS_ICON_CONTROL_NAME";
  public static final String ARG_CONTROL_NAME = "__ARG_CONTROL_NAME";
  public static final String COMMENT_DIVIDER_PANEL_CONTROL_NAME = "__COMMENT_DIVIDER_PANEL_CONTROL_NAME";
  public static final String SORT_HEADINGS_PANEL_CONTROL_NAME = "__SORT_HEADINGS_PANEL_CONTROL_NAME";
  public static final String COMMENT_HEADING_PANEL_CONTROL_NAME = "__COMMENT_HEADING_PANEL_CONTROL_NAME";
  public static final String ATTACHMENT_ERROR = "_attachment_error";

  public void onInit(ArgumentList argumentlist)
  {
    super.onInit(argumentlist);
    m_objectId = argumentlist.get("objectId");
    readConfig();
  }

  public boolean nextComment()
  {
    boolean hasNext = false;
    // The index advances even past the end; onRender or refreshData puts it back to -1.
    m_iNoteIndex = m_iNoteIndex + 1;
    if(m_commentList != null && m_commentList.size() > m_iNoteIndex)
      hasNext = true;
    return hasNext;
  }

  public int commentCount()
  {
    return m_iAttachmentNum;
  }

  public String iterationId()
  {
    // Used as a name suffix so each block has its own controls, e.g. the grid for block 2 is
    // COMMENTS_GRID_CONTROL_NAME + "2".
    return Integer.toString(m_iNoteIndex);
  }

  public void onRender()
  {
    super.onRender();
    // Reset after the parent render so the next run of nextComment starts again at index 0.
    m_iNoteIndex = -1;
  }

  public void onRefreshData()
  {
    super.onRefreshData();
    refreshData();
  }

  public void onaction(ActionControl actioncontrol, ArgumentList argumentlist)
  {
    super.onaction(actioncontrol, argumentlist);
    // The note dialog changes the package's notes: the lists are rebuilt when this component next renders.
    setRefreshDataRequired(true, true);
  }

  protected void updateGridControlGroup()
  {
    String suffix = iterationId();
    // Call only after nextComment returned true, because the cursor indexes the lists directly.
    ScrollableResultSet scrollableresultset = (ScrollableResultSet)m_commentList.get(m_iNoteIndex);
    Datagrid datagrid = (Datagrid)getControl(COMMENTS_GRID_CONTROL_NAME + suffix, com.seldevia.web.form.control.databound.Datagrid.class);
    datagrid.getDataProvider().setScrollableResultSet(scrollableresultset);
    Panel sortHeadingsPanel = (Panel)getControl(SORT_HEADINGS_PANEL_CONTROL_NAME + suffix, com.seldevia.web.form.control.Panel.class);
    // Sort headings appear only when the package's result set has rows; a null set hides them.
    if(scrollableresultset != null && scrollableresultset.getResultsCount() > 0)
    {
      sortHeadingsPanel.setVisible(true);
      sortHeadingsPanel.setEnabled(true);
    } else
    {
      sortHeadingsPanel.setVisible(false);
      sortHeadingsPanel.setEnabled(false);
    }
    Panel dividerPanel = (Panel)getControl(COMMENT_DIVIDER_PANEL_CONTROL_NAME + suffix, com.seldevia.web.form.control.Panel.class);
    // Dividers go only between blocks: with 3 packages, indexes 0 and 1 get one and index 2 does
    // not.
    if(m_iAttachmentNum > 1 && m_iNoteIndex < m_iAttachmentNum - 1)
    {
      dividerPanel.setVisible(true);
      dividerPanel.setEnabled(true);
    } else
    {
      dividerPanel.setVisible(false);
      dividerPanel.setEnabled(false);
    }
    Panel headingPanel = (Panel)getControl(COMMENT_HEADING_PANEL_CONTROL_NAME + suffix, com.seldevia.web.form.control.Panel.class);
    // The heading is hidden only for one package (or none) when the configuration turned off
    // headers for single packages.
    if(!m_bShowHeaderSinglePackage && m_iAttachmentNum <= 1)
    {
      headingPanel.setVisible(false);
      headingPanel.setEnabled(false);
    } else
    {
      headingPanel.setVisible(true);
      headingPanel.setEnabled(true);
    }
  }

  protected void readConfig()
  {
    Boolean showHeader = lookupBoolean(TAG_NAME_SHOW_HEADER);
    // If the setting is absent, headers are shown for a single package too.
    if(showHeader != null)
      m_bShowHeaderSinglePackage = showHeader.booleanValue();
    else
      m_bShowHeaderSinglePackage = true;
  }

  protected void refreshData()
  {
    // Dropping the lists makes a subclass's lazy load rebuild them from current state.
    m_commentList = null;
    m_attachmentList = null;
    m_docIdsList = null;
    m_docInfo = null;
    m_iNoteIndex = -1;
  }

  protected void adjustCommentButtons(boolean hasNote)
  {
    // A package with a note offers edit and remove, one without offers add, each in the controls
    // of the current block.
    String suffix = iterationId();
    Panel addPanel = (Panel)getControl(ADD_PANEL_CONTROL_NAME + suffix, com.seldevia.web.form.control.Panel.class);
    addPanel.setVisible(!hasNote);
    addPanel.setEnabled(!hasNote);
    Panel editPanel = (Panel)getControl(EDIT_PANEL_CONTROL_NAME + suffix, com.seldevia.web.form.control.Panel.class);
    editPanel.setVisible(hasNote);
    editPanel.setEnabled(hasNote);
    Panel removePanel = (Panel)getControl(REMOVE_PANEL_CONTROL_NAME + suffix, com.seldevia.web.form.control.Panel.class);
    removePanel.setVisible(hasNote);
    removePanel.setEnabled(hasNote);
  }

  protected Map queryDocInformation(List docIds)
  {
    int idCount = docIds.size();
    // Sized so the default 0.75 load factor needs no resize: 3 ids give (3 + 1) / 0.75 = 5.33,
    // cast to 5.
    int capacity = (int)((float)(idCount + 1) / 0.75F);
    HashMap docInfo = new HashMap(capacity);
    try
    {
      String attrNames = "r_object_id, object_name, a_content_type, r_object_type, r_link_cnt, r_is_virtual_doc, r_assembled_from_id, r_has_frzn_assembly, i_is_reference, i_is_replica, r_policy_id";
      IDfList idflist = WorkflowUtil.queryDocumentInfo(docIds, attrNames);
      int rowCount = idflist.getCount();
      for(int rowIndex = 0; rowIndex < rowCount; rowIndex++)
      {
        IDfTypedObject idftypedobject = (IDfTypedObject)idflist.get(rowIndex);
        Map map = readResultSetRow(idftypedobject);
        // Keys are the string value of r_object_id, since readResultSetRow stores every attribute
        // through getString.
        docInfo.put(map.get("r_object_id"), map);
      }
    }
    catch(DfException dfexception)
    {
      // On failure the map keeps the exception under ATTACHMENT_ERROR, so lookups by document id
      // then find nothing.
      docInfo.put(ATTACHMENT_ERROR, dfexception);
    }
    return docInfo;
  }

  private Map readResultSetRow(IDfTypedObject idftypedobject)
  {
    Object obj = null;
    try
    {
      int attrCount = idftypedobject.getAttrCount();
      // Same sizing rule as in queryDocInformation, based on the attribute count.
      int capacity = (int)((float)(attrCount + 1) / 0.75F);
      HashMap row = new HashMap(capacity);
      for(int k = 0; k < attrCount; k++)
      {
        IDfAttr idfattr = idftypedobject.getAttr(k);
        String attrName = idfattr.getName();
        row.put(attrName, idftypedobject.getString(attrName));
      }

      return row;
    }
    catch(DfException dfexception)
    {
      throw new WrapperRuntimeException(dfexception);
    }
  }
}

/*
 * Comment blocks for the packages of a workflow that is still being started, built from the
 * StartWorkflowState of the top form, which must be an IStartWorkflowContainer. initData lazily
 * reads the attachments, queries the first document of each, sorts packages by display name and
 * fills the parallel lists. nextComment then sets up each block's grid, icon, label, buttons and
 * context. Notes are removed from the state directly; after each action the state is stored in the
 * session under the process id, which onExit removes.
 */
package com.seldevia.webcomponent.library.workflow.comments;

import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;
import com.seldevia.webcomponent.library.workflow.startworkflow.IStartWorkflowContainer;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState.AttachmentState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StartComments extends Comments
{
  private String m_processId;
  public static final String REMOVE_BUTTON_CONTROL_NAME = "__REMOVE_BUTTON_CONTROL_NAME";

  public void onInit(ArgumentList argumentlist)
  {
    super.onInit(argumentlist);
    // The objectId argument is taken as the process id, and it also keys the session attribute.
    m_processId = argumentlist.get("objectId");
    initData();
  }

  public void onExit()
  {
    super.onExit();
    if(m_processId != null)
      SessionState.removeAttribute(m_processId);
  }

  public boolean nextComment()
  {
    // Runs on each call but does nothing once the lists exist, until refreshData clears them.
    initData();
    boolean hasNext = super.nextComment();
    if(hasNext)
    {
      updateGridControlGroup();
      updateContext();
    }
    return hasNext;
  }

  public void onRemoveNote(Control control, ArgumentList argumentlist)
  {
    // The package is matched by exact name; the first match wins, and an unknown name does
    // nothing.
    String packageName = argumentlist.get("packageName");
    if(packageName == null || packageName.length() <= 0)
      return;
    List list = getStartWorkflowState().getAttachments();
    AttachmentState attachmentstate = null;
    for(Iterator iterator = list.iterator(); iterator.hasNext();)
    {
      AttachmentState candidate = (AttachmentState)iterator.next();
      if(candidate.getPackageName().equals(packageName))
      {
        attachmentstate = candidate;
        break;
      }
    }

    if(attachmentstate == null)
      return;
    int noteCount = attachmentstate.getNoteCount();
    int lastNoteIndex = noteCount - 1;
    // Only the last note is removed; with no notes lastNoteIndex is -1 and nothing changes.
    if(lastNoteIndex >= 0)
    {
      attachmentstate.removeNote(lastNoteIndex);
      // Flags a rebuild so the blocks are rebuilt from the state without the removed note.
      setRefreshDataRequired(true, true);
    }
  }

  protected void updateGridControlGroup()
  {
    super.updateGridControlGroup();
    String suffix = iterationId();
    // The three lists share one sorted order, so the same index gives the package, its comment
    // rows and its first document id.
    AttachmentState attachmentstate = (AttachmentState)m_attachmentList.get(m_iNoteIndex);
    Map docRow = null;
    Object docId = m_docIdsList.get(m_iNoteIndex);
    // docRow stays null when the package has no documents, no query ran or the query failed, which
    // leads to the package fallback below.
    if(docId != null && m_docInfo != null)
      docRow = (Map)m_docInfo.get(docId);
    DocbaseIcon docbaseicon = (DocbaseIcon)getControl(COMMENTS_ICON_CONTROL_NAME + suffix, com.seldevia.web.formext.control.docbase.DocbaseIcon.class);
    if(docbaseicon != null)
      if(!m_bShowHeaderSinglePackage && m_iAttachmentNum <= 1)
      {
        docbaseicon.setEnabled(false);
        docbaseicon.setVisible(false);
      } else
      if(docRow != null)
      {
        docbaseicon.setFormat((String)docRow.get("a_content_type"));
        docbaseicon.setType((String)docRow.get("r_object_type"));
        docbaseicon.setIsVirtualDocument(DfUtil.toBoolean((String)docRow.get("r_is_virtual_doc")));
        boolean isAssembly = false;
        IDfId assembledFromId = new DfId((String)docRow.get("r_assembled_from_id"));
        // A document counts as an assembly when its assembled-from id is a valid non-null id, or
        // when it has a frozen assembly.
        if(assembledFromId.isObjectId() && !assembledFromId.isNull())
          isAssembly = true;
        if(DfUtil.toBoolean((String)docRow.get("r_has_frzn_assembly")))
        {
          docbaseicon.setIsFrozenAssembly(true);
          isAssembly = true;
        }
        docbaseicon.setIsAssembly(isAssembly);
        String attrValue = (String)docRow.get("i_is_reference");
        // A value with a dot after its first character is cut to that first character before
        // conversion, e.g. "1.0" becomes "1".
        if(attrValue.indexOf(".") > 0)
          attrValue = attrValue.substring(0, 1);
        docbaseicon.setIsReference(DfUtil.toBoolean(attrValue));
        attrValue = (String)docRow.get("i_is_replica");
        if(attrValue.indexOf(".") > 0)
          attrValue = attrValue.substring(0, 1);
        docbaseicon.setIsReplica(DfUtil.toBoolean(attrValue));
      } else
      {
        // Without document data the icon shows the generic package type.
        docbaseicon.setType("dm_package");
        docbaseicon.setIsVirtualDocument(false);
        docbaseicon.setIsAssembly(false);
        docbaseicon.setIsFrozenAssembly(false);
      }
    Label label = (Label)getControl(COMMENT_NAME_LABEL_CONTROL_NAME + suffix, com.seldevia.web.form.control.Label.class);
    if(label != null)
      if(!m_bShowHeaderSinglePackage && m_iAttachmentNum <= 1)
      {
        label.setEnabled(false);
        label.setVisible(false);
      } else
      if(docRow != null)
        label.setLabel((String)docRow.get("object_name"));
      else
        label.setLabel(attachmentstate.getPackageName());
    adjustCommentButtons(attachmentstate.getNoteCount() > 0);
  }

  protected void initData()
  {
    if(m_commentList == null)
    {
      StartWorkflowState startworkflowstate = getStartWorkflowState();
      m_iNoteIndex = -1;
      List list = startworkflowstate.getAttachments();
      // The count is fixed here and drives every loop and commentCount until the next reload.
      m_iAttachmentNum = list.size();
      ArrayList sortKeys = new ArrayList(m_iAttachmentNum);
      List firstDocIds = new LinkedList();
      for(int i = 0; i < m_iAttachmentNum; i++)
      {
        AttachmentState attachmentstate = (AttachmentState)list.get(i);
        sortKeys.add(attachmentstate);
        List docIds = attachmentstate.getDocumentIds();
        // Documents are queried only when headers can show, matching the hide rule in
        // updateGridControlGroup.
        if((m_bShowHeaderSinglePackage || m_iAttachmentNum > 1) && docIds.size() > 0)
          firstDocIds.add(docIds.get(0));
      }

      // With no ids to query, m_docInfo stays as refreshData left it, and the sort keys then use
      // package names.
      if(firstDocIds.size() > 0)
        m_docInfo = queryDocInformation(firstDocIds);
      for(int j = 0; j < m_iAttachmentNum; j++)
      {
        AttachmentState attachmentstate = (AttachmentState)sortKeys.get(j);
        // Keys are built after the query so they can use document names.
        AttachmentCollationKey attachmentcollationkey = new AttachmentCollationKey(attachmentstate, m_docInfo);
        sortKeys.set(j, attachmentcollationkey);
      }

      // Keys are sorted rather than states, so each package keeps its own state object while the
      // order comes from display names.
      Collections.sort(sortKeys);
      m_commentList = new ArrayList(m_iAttachmentNum);
      m_attachmentList = new ArrayList(m_iAttachmentNum);
      m_docIdsList = new ArrayList(m_iAttachmentNum);
      for(int k = 0; k < m_iAttachmentNum; k++)
      {
        AttachmentCollationKey attachmentcollationkey = (AttachmentCollationKey)sortKeys.get(k);
        AttachmentState attachmentstate = attachmentcollationkey.m_attachment;
        m_attachmentList.add(attachmentstate);
        m_commentList.add(new ScrollableResultSetAdapter(getResultSet(attachmentstate)));
        // Null marks a package without documents.
        m_docIdsList.add(attachmentstate.getDocumentCount() > 0 ? attachmentstate.getDocumentIds().get(0) : null);
      }

    }
  }

  protected StartCommentsResultSet getResultSet(AttachmentState attachmentstate)
  {
    return new StartCommentsResultSet(attachmentstate);
  }

  protected void updateContext()
  {
    Context context = getContext();
    context.set("processId", getStartWorkflowState().getProcessId());
    if(m_attachmentList != null)
      context.set("packageName", ((AttachmentState)m_attachmentList.get(m_iNoteIndex)).getPackageName());
  }

  protected StartWorkflowState getStartWorkflowState()
  {
    return ((IStartWorkflowContainer)getTopForm()).getStartWorkflowState();
  }

  public void onaction(ActionControl actioncontrol, ArgumentList argumentlist)
  {
    super.onaction(actioncontrol, argumentlist);
    // Stores the state after every action under the process id; onExit removes it.
    SessionState.setAttribute(m_processId, getStartWorkflowState());
  }

  /**
   * Orders packages by the first document's object_name, or by package name when that is
   * unavailable.
   */
  private class AttachmentCollationKey
    implements Comparable
  {
    final AttachmentState m_attachment;
    final String m_value;
    private Map m_docLookup;

    private String getStringValue(AttachmentState attachmentstate)
    {
      String name = null;
      int status = attachmentstate.getStatus();
      // Document names are used only for status 1 or 2 with at least one document and with
      // document data present.
      if((status == 1 || status == 2) && attachmentstate.getDocumentCount() > 0 && m_docLookup != null)
      {
        String docId = (String)attachmentstate.getDocumentIds().get(0);
        Map docRow = (Map)m_docLookup.get(docId);
        if(docRow != null)
          name = (String)docRow.get("object_name");
      }
      if(name == null)
        name = attachmentstate.getPackageName();
      return name;
    }

    public AttachmentCollationKey(AttachmentState attachmentstate, Map docLookup)
    {
      m_docLookup = docLookup;
      m_attachment = attachmentstate;
      m_value = getStringValue(attachmentstate);
    }

    public int compareTo(Object other)
    {
      AttachmentCollationKey otherKey = (AttachmentCollationKey)other;
      // Case-insensitive, so "b" sorts after "A".
      return String.CASE_INSENSITIVE_ORDER.compare(m_value, otherKey.m_value);
    }
  }
}

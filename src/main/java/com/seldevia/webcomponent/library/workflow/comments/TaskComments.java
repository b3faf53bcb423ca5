/*
 * Shows the comments of a workflow task one package at a time, building on Comments with data from
 * the inbox task held by the top form. initData fills three parallel lists: the package
 * attachments, a scrollable comment result set per package, and each package's first document id.
 * It does this only while m_commentList is null, and the lists are sorted by the package's
 * displayed name so that m_iNoteIndex addresses all three alike. When nextComment moves to another
 * group, updateGridControlGroup sets that row's icon, name label and remove button, and
 * updateContext publishes the task and package. Any DfException is rethrown as
 * WrapperRuntimeException.
 */
package com.seldevia.webcomponent.library.workflow.comments;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;
import com.seldevia.webcomponent.library.workflow.taskmanager.ITaskStateContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TaskComments extends Comments
{
	/**
	 * Prefix of the remove button's control name; each row's iteration id is appended to it.
	 */
	public static final String REMOVE_BUTTON_CONTROL_NAME = "__REMOVE_BUTTON_CONTROL_NAME";

	public void onInit(ArgumentList arglist)
	{
		super.onInit(arglist);
		// nextComment calls initData again, but that call does nothing once m_commentList exists.
		initData();
	}

	public boolean nextComment()
	{
		initData();
		boolean retVal;
		// Row controls and context are refreshed only when the base class reports another comment
		// group.
		if (retVal = super.nextComment())
		{
			updateGridControlGroup();
			updateContext();
		}
		return retVal;
	}

	public void onRemoveNote(Control control, ArgumentList arglist)
	{
		String packageName = arglist.get("packageName");
		// A missing or empty package name leaves the notes untouched.
		if (packageName != null && packageName.length() > 0)
		{
			try
			{
				IWorkflowTask task = (IWorkflowTask) getInboxTask();
				IWorkflowTaskAttachment attachment = task
						.getAttachment(packageName);
				// Only the last note may go, and only if it is new; with 3 notes n is 2, and with
				// none n is -1 and nothing is removed.
				int n = attachment.getNoteCount() - 1;
				if ((n >= 0) && attachment.isNoteNew(n))
				{
					attachment.removeNote(n);
					setRefreshDataRequired(true, true);
				}
			}
			catch (DfException dfe)
			{
				throw new WrapperRuntimeException(dfe);
			}
		}
	}

	protected void updateGridControlGroup()
	{
		super.updateGridControlGroup();
		try
		{
			String iterationId = iterationId();
			// The current row is found at m_iNoteIndex, which relies on the sorted, parallel order
			// that initData built.
			IWorkflowTaskAttachment attachment = (IWorkflowTaskAttachment) m_attachmentList
					.get(m_iNoteIndex);
			Map docInfo = null;
			Object docId = m_docIdsList.get(m_iNoteIndex);
			if (docId != null)
			{
				// docInfo stays null when the package has no document or the lookup holds no entry
				// for its id.
				docInfo = (Map) m_docInfo.get(docId);
			}

			DocbaseIcon ctrlIcon = (DocbaseIcon) getControl(COMMENTS_ICON_CONTROL_NAME
					+ iterationId, DocbaseIcon.class);
			if (ctrlIcon != null)
			{
				// With the header off and at most one package, initData queried no document data,
				// so the icon is hidden instead.
				if ((!m_bShowHeaderSinglePackage) && (m_iAttachmentNum <= 1))
				{
					ctrlIcon.setEnabled(false);
					ctrlIcon.setVisible(false);
				}
				else if (docInfo != null)
				{
					ctrlIcon.setFormat((String) docInfo.get("a_content_type"));
					ctrlIcon.setType((String) docInfo.get("r_object_type"));
					ctrlIcon.setIsVirtualDocument(DfUtil
							.toBoolean((String) docInfo
									.get("r_is_virtual_doc")));
					// A document counts as an assembly if r_assembled_from_id is a valid, non-null
					// id or if it has a frozen assembly.
					boolean isAssembly = false;
					if (new DfId((String) docInfo.get("r_assembled_from_id"))
							.isObjectId())
					{
						if (!new DfId((String) docInfo
								.get("r_assembled_from_id")).isNull())
							isAssembly = true;
					}
					if (DfUtil.toBoolean((String) docInfo
							.get("r_has_frzn_assembly")))
					{
						ctrlIcon.setIsFrozenAssembly(true);
						isAssembly = true;
					}
					ctrlIcon.setIsAssembly(isAssembly);
					// values like "1.0" are cut down to their first character
					String isReference = (String) docInfo.get("i_is_reference");
					if (isReference.indexOf(".") > 0)
					{
						isReference = isReference.substring(0, 1);
					}
					ctrlIcon.setIsReference(DfUtil.toBoolean(isReference));
					String replInfo = (String) docInfo.get("i_is_replica");
					if (replInfo.indexOf(".") > 0)
					{
						replInfo = replInfo.substring(0, 1);
					}
					ctrlIcon.setIsReplica(DfUtil.toBoolean(replInfo));
				}
				else
				{
					// Without document data, the row shows a plain package icon.
					ctrlIcon.setType("dm_package");
					ctrlIcon.setIsVirtualDocument(false);
					ctrlIcon.setIsAssembly(false);
					ctrlIcon.setIsFrozenAssembly(false);
				}
			}
			Label ctrlPkgName = (Label) getControl(COMMENT_NAME_LABEL_CONTROL_NAME
					+ iterationId, Label.class);
			if (ctrlPkgName != null)
			{
				if ((!m_bShowHeaderSinglePackage) && (m_iAttachmentNum <= 1))
				{
					ctrlPkgName.setEnabled(false);
					ctrlPkgName.setVisible(false);
				}
				else if (docInfo != null)
				{
					ctrlPkgName.setLabel((String) docInfo.get("object_name"));
				}
				else if (docId == null)
				{
					ctrlPkgName.setLabel(attachment.getPackageName());
				}
				else
				{
					ctrlPkgName.setLabel(getString("MSG_ERROR_ATTACHED_DOCUMENT", 
						new String[] { attachment.getPackageName() }));
				}
			}
			// Removing a note is allowed only while the task state is "acquired", ignoring case.
			String taskState = getInboxTask().getString("task_state");
			((Button) getControl(REMOVE_BUTTON_CONTROL_NAME
					+ iterationId, Button.class)).setEnabled(taskState != null
					&& taskState.equalsIgnoreCase("acquired"));
			// Passes the same test that onRemoveNote uses: whether the last note is new.
			adjustCommentButtons(attachment.getNoteCount() > 0
					&& attachment.isNoteNew(attachment.getNoteCount() - 1));
		}
		catch (DfException dfe)
		{
			throw new WrapperRuntimeException(dfe);
		}
	}

	protected void initData()
	{
		try
		{
			if (m_commentList == null)
			{
				ITask task = getInboxTask();
				// Tasks of any other type leave m_commentList null, so every later initData call
				// tries again.
				if (task.getType() == 4)
				{
					m_iNoteIndex = -1;
					IDfList attachments = ((IWorkflowTask) task)
							.getAttachments(3);
					int iAttachmentNum = m_iAttachmentNum = attachments
							.getCount();
					List lstRet = new ArrayList(iAttachmentNum);
					List lstDocIds = new LinkedList();
					for (int i = 0; i < iAttachmentNum; i++)
					{
						IWorkflowTaskAttachment attachment = (IWorkflowTaskAttachment) attachments
								.get(i);
						lstRet.add(attachment);
						// Document ids are gathered only when headers will be shown, since only
						// those rows display document data.
						if ((m_bShowHeaderSinglePackage || iAttachmentNum > 1)
								&& attachment.getDocumentCount() > 0)
							lstDocIds.add(attachment.getDocumentId(0).getId());
					}

					// If no ids were gathered, no query runs and m_docInfo keeps whatever it held
					// before.
					if (lstDocIds.size() > 0)
						m_docInfo = queryDocInformation(lstDocIds);
					for (int i = 0; i < iAttachmentNum; i++)
					{
						IWorkflowTaskAttachment attachment = (IWorkflowTaskAttachment) lstRet
								.get(i);
						// Each attachment is wrapped in a key that carries its display name, so
						// the sort below orders packages by that name.
						lstRet.set(i, new AttachmentCollationKey(attachment,
								m_docInfo));
					}

					// The three lists are filled after sorting so one index selects matching
					// entries in each.
					Collections.sort(lstRet);
					m_commentList = new ArrayList(iAttachmentNum);
					m_attachmentList = new ArrayList(iAttachmentNum);
					m_docIdsList = new ArrayList(iAttachmentNum);
					for (int i = 0; i < iAttachmentNum; i++)
					{
						IWorkflowTaskAttachment attachment = ((AttachmentCollationKey) lstRet
								.get(i)).m_attachment;
						m_attachmentList.add(attachment);
						m_commentList.add(new ScrollableResultSetAdapter(
								getResultSet(attachment)));
						// This list records every package's first document id, or null when the
						// package has none, even when m_docInfo was never queried.
						m_docIdsList
								.add(attachment.getDocumentCount() > 0 ? attachment
										.getDocumentId(0).getId()
										: null);
					}
				}
			}
		}
		catch (DfException dfe)
		{
			throw new WrapperRuntimeException(dfe);
		}
	}

	protected TaskCommentsResultSet getResultSet(
			IWorkflowTaskAttachment attachment)
	{
		return new TaskCommentsResultSet(attachment);
	}

	protected void updateContext()
	{
		try
		{
			Context context = getContext();
			ITask task = getInboxTask();
			context.set("queueItemId", task.getStamp().getId());
			context.set("queueItemState", task.getString("task_state"));
			// m_iNoteIndex must point at a valid entry here; -1 would make get throw.
			if (m_attachmentList != null)
				context.set("packageName",
						((IWorkflowTaskAttachment) m_attachmentList
								.get(m_iNoteIndex)).getPackageName());
		}
		catch (DfException dfe)
		{
			throw new WrapperRuntimeException(dfe);
		}
	}

	protected ITask getInboxTask()
	{
		// The top form must implement ITaskStateContainer, or the cast fails.
		return ((ITaskStateContainer) getTopForm()).getTaskState();
	}

	/**
	 * Sort key for a package: the displayed name, which is either the document's object_name, the
	 * error message or the package name.
	 */
	private class AttachmentCollationKey
			implements Comparable
	{

		final IWorkflowTaskAttachment m_attachment;
		final String m_value;
		private Map m_docLookup;

		public AttachmentCollationKey(IWorkflowTaskAttachment attachment,
				Map docLookup)
		{
			try
			{
				m_docLookup = docLookup;
				m_attachment = attachment;
				m_value = getStringValue(attachment);
			}
			catch (DfException dfe)
			{
				throw new WrapperRuntimeException(dfe);
			}
		}

		public int compareTo(Object other)
		{
			AttachmentCollationKey otherKey = (AttachmentCollationKey) other;
			// Case-insensitive order, so "beta" sorts before "Gamma" even though 'G' comes before
			// 'b' in raw character order.
			return String.CASE_INSENSITIVE_ORDER.compare(m_value, otherKey.m_value);
		}

		private String getStringValue(IWorkflowTaskAttachment attachment) throws DfException
		{
			int nStatus = attachment.getStatus();
			String value = null;
			// Only statuses 1 and 2 with a document and a lookup map try the document's name.
			if ((nStatus == 1 || nStatus == 2)
					&& attachment.getDocumentCount() > 0 && m_docLookup != null)
			{
				String key = attachment.getDocumentId(0).toString();
				Map docInfo = (Map) m_docLookup.get(key);
				if (docInfo != null)
					value = (String) docInfo.get("object_name");
				else
					value = TaskComments.this.getString("MSG_ERROR_ATTACHED_DOCUMENT", 
						new String[] { attachment.getPackageName() });
			}
			// In every other case the package name is the sort value.
			if (value == null)
				value = attachment.getPackageName();
			return value;
		}
	}
}

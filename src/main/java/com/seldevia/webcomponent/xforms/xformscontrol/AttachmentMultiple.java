/*
 * Multi-attachment control that keeps an ordered list of repository object ids and a list of
 * attribute names shown as columns. Ids arrive as a comma string through setAttachmentIds, as
 * locator selections in onReturn and as imported objects in onComplete, and onremove drops those
 * named in a companion hidden control. getAttachments builds a fresh in-memory
 * AttachmentsResultSet on each call, which queries the ids grouped by docbase and fetches the
 * chosen attributes plus fixed system columns. Changes to the list fire attachment_on_return so
 * the form can react.
 */
package com.seldevia.webcomponent.xforms.xformscontrol;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class AttachmentMultiple extends Attachment
	implements IReturnListener, IActionCompleteListener
{
	/**
	 * Result set held in memory: each row is a Vector of String values in m_columnNames order,
	 * loaded once in the constructor, and sort and close do nothing.
	 */
	private class AttachmentsResultSet extends ScrollableResultSet
	{

		/**
		 * Keeps columns in order and appends each additional name not already there, e.g.
		 * {object_name, title} gives {object_name, title, r_object_id, a_content_type, ...}
		 * without a second object_name.
		 */
		private String[] mergeColumns(String columns[], String additionalColumns[])
		{
			Vector uniqueColumns = new Vector();
			for(int i = 0; i < columns.length; i++)
				uniqueColumns.add(columns[i]);

			for(int i = 0; i < additionalColumns.length; i++)
			{
				String newColumn = additionalColumns[i];
				boolean isNewColumn = true;
				for(int j = 0; j < columns.length && isNewColumn; j++)
					if(newColumn.equals(columns[j]))
						isNewColumn = false;

				if(isNewColumn)
					uniqueColumns.add(newColumn);
			}

			String result[] = new String[uniqueColumns.size()];
			for(int i = 0; i < uniqueColumns.size(); i++)
				result[i] = (String)uniqueColumns.get(i);

			return result;
		}

		public int getResultsCount()
		{
			int nCount = 0;
			if(m_data != null)
				nCount = m_data.size();
			return nCount;
		}

		public boolean next()
		{
			boolean bMovedToNextRecord = false;
			// The cursor starts at -1, so the first call moves to row 0; at the last row it
			// returns false and stays put.
			if(m_data != null && m_currentRow < m_data.size() - 1)
			{
				m_currentRow++;
				bMovedToNextRecord = true;
			}
			return bMovedToNextRecord;
		}

		public void close()
		{
		}

		/**
		 * Column indexes are 1-based, as in findColumn, and next or setCursor must have put the
		 * cursor on a row first.
		 */
		public Object getObject(int nColumnIndex)
		{
			String sValue = "";
			Vector row = (Vector)m_data.get(m_currentRow);
			sValue = (String)row.get(nColumnIndex - 1);
			return sValue;
		}

		public void setCursor(int nRowIndex)
		{
			if(m_data != null && nRowIndex < m_data.size())
				m_currentRow = nRowIndex;
		}

		public int findColumn(String sColumnName)
		{
			int nIndex = 0;
			// Returns the 1-based position of the last column whose name matches, or 0 when none
			// does.
			for(int i = 0; i < m_columnNames.length && nIndex != -1; i++)
			{
				String columnName = m_columnNames[i];
				if(columnName.equals(sColumnName))
					nIndex = i + 1;
			}

			return nIndex;
		}

		public void sort(String sortAttribute, int nStartIndex, int nEndIndex)
		{
		}

		/**
		 * For each docbase group, it uses the current session manager, switches the current
		 * docbase when already connected to the other one, or else builds a new manager. It runs
		 * the DQL, copies each row as strings, then closes, releases and restores. A DfException
		 * is rethrown wrapped in WrapperRuntimeException.
		 */
		private void setupCollection(Vector v_strAttachmentIds, String sObjectType)
		{
			boolean bSessionSwitched = false;
			boolean bSessionCreated = false;
			String userDocbase = "";
			IDfSession execSession = null;
			IDfSessionManager sMgr = null;
			IDfCollection idfCollection = null;
			try
			{
				m_data = new ArrayList();
				HashMap docBaseList = groupObjectIdsByDocbase(v_strAttachmentIds);
				for(Iterator iter = docBaseList.entrySet().iterator(); iter.hasNext();)
				{
					java.util.Map.Entry entry = (java.util.Map.Entry)iter.next();
					String execDocbase = (String)entry.getKey();
					String objectIds = (String)entry.getValue();
					bSessionCreated = false;
					sMgr = SessionManagerHttpBinding.getSessionManager();
					userDocbase = SessionManagerHttpBinding.getCurrentDocbase();
					bSessionSwitched = !userDocbase.equals(execDocbase);
					// objects of another docbase are queried through that docbase's session manager
					if(bSessionSwitched)
						if(SessionManagerHttpBinding.isConnectedToDocbase(execDocbase))
						{
							SessionManagerHttpBinding.setCurrentDocbase(execDocbase);
							sMgr = SessionManagerHttpBinding.getSessionManager();
						} else
						{
							bSessionCreated = true;
							IDfSessionManager userDocbaseSessionManager = SessionManagerHttpBinding.getSessionManager();
							sMgr = DfcUtils.getClientX().getLocalClient().newSessionManager();
							// The new manager is given, for the other docbase, the identity the
							// user holds for the current docbase.
							sMgr.setIdentity(execDocbase, userDocbaseSessionManager.getIdentity(userDocbase));
						}
					IDfQuery query = DfcUtils.getClientX().getQuery();
					query.setDQL(constructQuery(objectIds, sObjectType));
					execSession = sMgr.getSession(execDocbase);
					idfCollection = query.execute(execSession, IDfQuery.DF_READ_QUERY);
					while(idfCollection.next())
					{
						Vector row = new Vector();
						for(int i = 0; i < m_columnNames.length; i++)
						{
							String columnValue = idfCollection.getString(m_columnNames[i]);
							row.add(columnValue);
						}
						m_data.add(row);
					}

					idfCollection.close();
					if(execSession != null)
					{
						sMgr.release(execSession);
						// Cleared so that the finally block does not release the same session a
						// second time.
						execSession = null;
					}
					if(bSessionSwitched && !bSessionCreated)
						SessionManagerHttpBinding.setCurrentDocbase(userDocbase);
					// After a normal pass the flag is reset, so finally restores the docbase only
					// when an exception breaks in between the switch and the restore.
					bSessionSwitched = false;
				}

			}
			catch(DfException e)
			{
				throw new WrapperRuntimeException(e);
			}
			finally
			{
				if(bSessionSwitched && !bSessionCreated)
					SessionManagerHttpBinding.setCurrentDocbase(userDocbase);
				if(idfCollection != null && idfCollection.getState() != 2)
					try
					{
						idfCollection.close();
					}
					catch(DfException e) { }
				if(execSession != null && sMgr != null)
					sMgr.release(execSession);
			}
		}

		private String constructQuery(String objectIds, String objectType)
		{
			String dql = null;
			String sColumns = "";
			for(int i = 0; i < m_columnNames.length; i++)
				if(sColumns.length() == 0)
					sColumns = m_columnNames[i];
				else
					sColumns = sColumns + " , " + m_columnNames[i];

			// E.g. columns {object_name, r_object_id}, type dm_document and ids "id1,id2" give
			// "select object_name , r_object_id from dm_document (ALL) WHERE r_object_id IN
			// ('id1', 'id2')".
			dql = "select " + sColumns + " from " + objectType + " (ALL) WHERE r_object_id IN (" + addQoute(objectIds) + ")";
			return dql;
		}

		private HashMap groupObjectIdsByDocbase(Vector v_strAttachmentIds)
		{
			// Keys come from a HashMap, so docbases are queried in no set order and row order does
			// not follow the id list.
			HashMap docBaseList = new HashMap();
			try
			{
				for(int i = 0; i < v_strAttachmentIds.size(); i++)
				{
					String objectId = (String)v_strAttachmentIds.elementAt(i);
					DfId tempId = new DfId(objectId);
					String docbaseName = DocbaseUtils.getDocbaseNameFromId(tempId);
					String ids = (String)docBaseList.get(docbaseName);
					if(ids != null && ids.length() > 0)
						ids = ids + "," + objectId;
					else
						ids = objectId;
					docBaseList.put(docbaseName, ids);
				}

			}
			catch(DfException dfe) { }
			return docBaseList;
		}

		/**
		 * Wraps each comma-separated token in single quotes and joins them with ", ", e.g. "x,y"
		 * gives "'x', 'y'"; empty tokens are skipped.
		 */
		private String addQoute(String sValues)
		{
			String convertedValues = "";
			StringTokenizer tokens = new StringTokenizer(sValues, ",");
			while(tokens.hasMoreTokens()) 
			{
				String token = tokens.nextToken();
				if(convertedValues.length() == 0)
					convertedValues = "'" + token + "'";
				else
					convertedValues = convertedValues + ", '" + token + "'";
			}
			return convertedValues;
		}

		private ArrayList m_data;
		private int m_currentRow;
		private final String ADDITIONAL_COLUMN_NAMES[] = {
			"r_object_id", "object_name", "a_content_type", "r_object_type", "r_link_cnt", "r_is_virtual_doc", "r_assembled_from_id", "r_has_frzn_assembly", "i_is_reference", "i_is_replica",
			"r_policy_id"
		};

		public AttachmentsResultSet(String resultDescription[], Vector attachmentIds, String objectType)
		{
			super(resultDescription);
			m_data = null;
			m_currentRow = -1;
			// The merged list replaces the column names given to super, so extra system columns
			// are fetched and the requested ones come first.
			m_columnNames = mergeColumns(resultDescription, ADDITIONAL_COLUMN_NAMES);
			m_currentRow = -1;
			setupCollection(attachmentIds, objectType);
		}
	}


	public AttachmentMultiple()
	{
		m_attributes = null;
		m_attachmentIds = new Vector();
	}

	/**
	 * Replaces the list: null or empty input leaves it empty, only 16-character tokens that DfId
	 * accepts as object ids are kept, and duplicates stay.
	 */
	public void setAttachmentIds(String sAttachmentIds)
	{
		if(m_attachmentIds.size() > 0)
			m_attachmentIds.clear();
		if(sAttachmentIds != null && sAttachmentIds.length() > 0)
		{
			StringTokenizer tokens = new StringTokenizer(sAttachmentIds, ",");
			do
			{
				if(!tokens.hasMoreTokens())
					break;
				String strId = tokens.nextToken();
				DfId id = new DfId(strId);
				if(strId != null && strId.length() == 16 && id != null && id.isObjectId())
					m_attachmentIds.add(strId);
			} while(true);
		}
	}

	/**
	 * Returns null, not "", when no ids are held.
	 */
	public String getAttachmentIds()
	{
		String sRet = null;
		if(m_attachmentIds != null)
		{
			int iCount = m_attachmentIds.size();
			for(int i = 0; i < iCount; i++)
				if(sRet == null)
					sRet = (String)m_attachmentIds.get(i);
				else
					sRet = sRet + "," + (String)m_attachmentIds.get(i);

		}
		return sRet;
	}

	/**
	 * Unlike setAttachmentIds, null or empty input leaves the current attributes as they were.
	 */
	public void setAttributes(String sAttributes)
	{
		if(sAttributes != null && sAttributes.length() > 0)
		{
			if(m_attributes == null)
				m_attributes = new Vector();
			if(m_attributes.size() > 0)
				m_attributes.clear();
			for(StringTokenizer tokens = new StringTokenizer(sAttributes, ","); tokens.hasMoreTokens(); m_attributes.add(tokens.nextToken()));
		}
	}

	public String getAttributes()
	{
		String sRet = null;
		if(m_attributes != null)
		{
			int iCount = m_attributes.size();
			for(int i = 0; i < iCount; i++)
				if(sRet == null)
					sRet = (String)m_attributes.get(i);
				else
					sRet = sRet + "," + (String)m_attributes.get(i);

		}
		return sRet;
	}

	public int getAttributesCount()
	{
		int iAttrCount = 0;
		if(m_attributes != null)
			iAttrCount = m_attributes.size();
		return iAttrCount;
	}

	public String getAttributeAt(int iIndex)
	{
		// Returns "" for an index out of range.
		String sAttribute = "";
		if(m_attributes != null && iIndex >= 0 && iIndex < m_attributes.size())
			sAttribute = (String)m_attributes.get(iIndex);
		return sAttribute;
	}

	/**
	 * Queries the repository again on every call and returns null when no ids are held.
	 */
	public ScrollableResultSet getAttachments()
	{
		ScrollableResultSet retVal = createAttachmentResultSet();
		return retVal;
	}

	public void onadd(AttachmentMultiple source, ArgumentList args)
	{
		// The control passes itself as both listeners, so results come back through onReturn or
		// onComplete.
		selectAttachment(this, this);
	}

	public void onremove(AttachmentMultiple source, ArgumentList args)
	{
		// The hidden control is named after this control plus "_selectedObjIds" and holds ids
		// separated by semicolons, not commas.
		Hidden hidden = (Hidden)getForm().getControl((new StringBuilder()).append(getName()).append("_selectedObjIds").toString());
		if(hidden != null)
		{
			String objectIdList = hidden.getValue();
			if(objectIdList != null)
			{
				StringTokenizer tokens = new StringTokenizer(objectIdList, ";");
				do
				{
					if(!tokens.hasMoreTokens())
						break;
					String objectId = tokens.nextToken();
					if(m_attachmentIds != null)
						m_attachmentIds.remove(objectId);
				} while(true);
				hidden.setValue("");
				// The first XForms sibling in the container is asked to render this element inline
				// again, and focus returns to the source.
				java.util.Iterator child_iter = (getContainer()).getContainedControls();
				do
				{
					if(!child_iter.hasNext())
						break;
					com.seldevia.web.form.Control child = (com.seldevia.web.form.Control)child_iter.next();
					if(child instanceof XForms)
					{
						((XForms)child).addInlineRenderControlTagList(m_xformsElementId);
						source.setFocus();
						break;
					}
				} while(true);
				// Fired whenever the hidden value was non-null, even if no listed id was held.
				fireEvent("attachment_on_return");
			}
		}
	}

	public void onclickattachment(AttachmentMultiple source, ArgumentList args)
	{
		String attachmentId = args.get("attachmentId");
		invokeViewAction(attachmentId);
	}

	/**
	 * Appends the r_object_id of each selected row not already held and fires the event once, only
	 * when at least one id was added.
	 */
	public void onReturn(com.seldevia.web.form.Form newForm, Map returnParams)
	{
		boolean bAttachmentAdded = false;
		LocatorItemResultSet selection = (LocatorItemResultSet)returnParams.get("_locator_sel");
		if(selection != null && selection.first())
		{
			do
			{
				boolean bNew = true;
				String attachmentId = selection.getObject("r_object_id").toString();
				if(m_attachmentIds != null)
				{
					for(int i = 0; i < m_attachmentIds.size(); i++)
						if(attachmentId.equals(m_attachmentIds.get(i)))
						{
							bNew = false;
							break;
						}

				} else
				{
					m_attachmentIds = new Vector();
				}
				if(bNew)
				{
					m_attachmentIds.add(attachmentId);
					bAttachmentAdded = true;
				}
			} while(selection.next());
			if(bAttachmentAdded)
				fireEvent("attachment_on_return");
		}
	}

	/**
	 * Appends each non-empty id from newObjectIds without a duplicate check and fires the event
	 * once per id; action and bComplete are not read.
	 */
	public void onComplete(String action, boolean bComplete, Map arguments)
	{
		ArrayList objectIds = null;
		Object newObjectIds = arguments.get("newObjectIds");
		if(newObjectIds != null)
			objectIds = (ArrayList)newObjectIds;
		if(objectIds != null && objectIds.size() > 0)
		{
			for(int i = 0; i < objectIds.size(); i++)
			{
				String attachmentId = (String)objectIds.get(i);
				if(attachmentId != null && attachmentId.length() > 0)
				{
					m_attachmentIds.add(attachmentId);
					fireEvent("attachment_on_return");
				}
			}

		}
	}

	public String[] getEventNames()
	{
		return (String[])Util.concatarray(super.getEventNames(), s_strEventNames);
	}

	/**
	 * When no attributes are set, object_name is added to m_attributes itself, so getAttributes
	 * afterwards returns "object_name".
	 */
	private ScrollableResultSet createAttachmentResultSet()
	{
		AttachmentsResultSet result = null;
		if(m_attributes == null)
			m_attributes = new Vector();
		if(m_attributes.size() == 0)
			m_attributes.add("object_name");
		if(m_attachmentIds != null && m_attachmentIds.size() > 0)
		{
			String resultDescription[] = new String[m_attributes.size()];
			for(int i = 0; i < m_attributes.size(); i++)
				resultDescription[i] = (String)m_attributes.get(i);

			result = new AttachmentsResultSet(resultDescription, m_attachmentIds, m_objectType);
		}
		return result;
	}

	public static final String EVENT_ONADD = "onadd";
	public static final String EVENT_ONREMOVE = "onremove";
	public static final String EVENT_ONCLICKATTACHMENT = "onclickattachment";
	public static final String EVENT_ARG_ATTACHMENT_ID = "attachmentId";
	/**
	 * Added to the base event names by getEventNames.
	 */
	protected static final String s_strEventNames[] = {
		"onadd", "onremove", "onclickattachment"
	};
	private Vector m_attributes;
	private Vector m_attachmentIds;
	protected static final String DEFAULT_ATTRIBUTES = "object_name";
	protected static final String ATTACHMENTS_DELIMITER = ",";
	protected static final String ATTRIBUTES_DELIMITER = ",";
	public static final String CONTROL_SELECTED_OBJECTIDS = "_selectedObjIds";

}

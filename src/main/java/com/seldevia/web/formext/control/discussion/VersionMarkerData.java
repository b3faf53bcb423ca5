/*
 * Holds, as a list of string rows in creation order, the versions of an object that are linked to
 * a discussion topic. The constructor runs a DQL query over all versions that share the object's
 * chronicle id and whose ids appear as a parent_id in dm_relation with the topic as child_id. It
 * appends one seven-value row per result. Values are located by a column-name-to-index map.
 * Callers read the first row, compare a comment's creation time with it, and remove it with
 * getNextVersionLabel to step through the versions in order.
 */
package com.seldevia.web.formext.control.discussion;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class VersionMarkerData extends LinkedList {

	/**
	 * 
	 * @param sysId
	 *            id of the versioned object
	 * @param topicId
	 *            id of the discussion topic
	 */
	public VersionMarkerData(IDfId sysId, IDfId topicId) {
		// The created object is discarded, because its constructor only runs the query that fills
		// this list. A DfException from the query is rethrown as WrapperRuntimeException.
		new VersionMarkerList(sysId, topicId);
	}

	class VersionMarkerList {
		public VersionMarkerList(IDfId sysId, IDfId topicId) {
			try {
				versionMarkerQuery(sysId, topicId);
			} catch (DfException de) {
				throw new WrapperRuntimeException(
						"Failed to get version labels for discussion.");
			}
		}
	}

	/**
	 * 
	 * @param sysId
	 *            id of the versioned object
	 * @param topicId
	 *            id of the discussion topic
	 * @throws DfException
	 */
	private void versionMarkerQuery(IDfId sysId, IDfId topicId)
			throws DfException {

		// Null or null-valued ids leave the list empty and the column map unset, so later reads
		// return null or false.
		if (sysId == null || topicId == null
				|| sysId.isNull() || topicId.isNull())
			return;

		IDfCollection versionColl = null;
		IDfSessionManager manager = null;
		IDfSession session = null;
		try {

			manager = SessionManagerHttpBinding.getSessionManager();
			session = manager.getSession(SessionManagerHttpBinding
					.getCurrentDocbase());

			IDfSysObject sysObj = (IDfSysObject) session.getObject(sysId);
			String chronId = sysObj.getChronicleId().toString();

			String ownerName = "owner_name";
			String versionLabel = "r_version_label";
			String modDate = "r_modify_date";
			String objName = "object_name";
			String objId = "r_object_id";
			String createDate = "r_creation_date";
			String isSelected = "is_selected_version";

			// The map names seven columns but the query selects only six. The seventh value,
			// is_selected_version, is computed for each row instead of being read from the
			// repository.
			m_columnNames = new String[] { ownerName, versionLabel, modDate,
					objName, objId, createDate, isSelected };
			String[] columnNames = new String[] { ownerName, versionLabel,
					modDate, objName, objId, createDate };
			StringBuffer strColNames = new StringBuffer(30);

			for (int i = 0; i < columnNames.length; i++) {
				if (i > 0)
					strColNames.append(",");
				strColNames.append(columnNames[i]);
			}

			// This call must come after m_columnNames is set, because it maps each name to its
			// position, for example r_creation_date to 5.
			setColumnsMap();
			IDfTime time = null;
			ArrayList data = new ArrayList();

			StringBuffer strQueryBuf = new StringBuffer(256);
			strQueryBuf
					.append("SELECT ")
					.append(strColNames.toString())
					.append(" FROM dm_sysobject (all) WHERE i_chronicle_id_i ='")
					.append(chronId).append("' and r_object_id in ").append(
							"(select DISTINCT dm_relation.parent_id from dm_relation, ")
					.append("dmc_topic")
					.append(" where dm_relation.child_id = '")
					.append(topicId.getId()).append(
							"') ORDER BY r_creation_date ");

			IDfQuery q = DfcUtils.getClientX().getQuery();
			q.setDQL(strQueryBuf.toString());
			versionColl = q.execute(sysObj.getSession(), IDfQuery.DF_READ_QUERY);
			while (versionColl.next()) {
				time = versionColl.getTime(createDate);
				// One buffer is reused for every result, so copies are appended below to give each
				// stored row its own values.
				data.clear();
				data.add(versionColl.getString(ownerName));
				data.add(getVersionNumber(versionColl
						.getAllRepeatingStrings(versionLabel, "; ")));
				data.add(versionColl.getTime(modDate).toString());
				data.add(versionColl.getString(objName));
				data.add(versionColl.getString(objId));
				// The creation time is kept as epoch milliseconds in text, so
				// canRenderVersionLabel can parse it back with Long.
				data.add((new Long(time.getDate().getTime())).toString());
				// Only the row whose id equals the passed sysId gets "true"; every other version
				// gets an empty string.
				if (versionColl.getString(objId).equals(sysId.toString())) {
					data.add("true");
				} else {
					data.add("");
				}

				if (data != null) {
					m_versionList.addLast(new ArrayList(data));
					this.addLast(new ArrayList(data));
				}
			}
		} finally {
			// The collection is closed and the session is released even when a DfException escapes
			// the query loop.
			if (versionColl != null) {
				versionColl.close();
			}
			if (session != null) {
				manager.release(session);
			}
		}
	}

	private void setColumnsMap() {
		for (int i = 0; i < m_columnNames.length; i++) {
			m_hashColumns.put(m_columnNames[i], new Integer(i));
		}
	}
	
	/**
	 * Returns the part of the label list after the last ';' (59).
	 */
	private String getVersionNumber(String verlabel) {
        String verNumber = "";
        if(verlabel != null && verlabel.length() > 0)
	    {
	        // For the label list "1.0; 1.1", the text after the last ';' is " 1.1", keeping the
	        // space from the separator. A list with no ';' is returned whole.
	        int i = verlabel.lastIndexOf(59);
	        if(i > 0)
	            verNumber = verlabel.substring(i + 1, verlabel.length());
	        else
	            verNumber = verlabel;
	    } else
	    {
	        verNumber = verlabel;
	    }
	   return verNumber;
	}

	/**
	 * Find column by column name
	 * 
	 * @param strColumn
	 *            column name
	 */
	public int findColumn(String strColumn) {
		int nColumn = -1;

		Object col = m_hashColumns.get(strColumn);
		if (col != null) {
			nColumn = ((Integer) col).intValue();
		}
		// Any unknown name throws IllegalArgumentException, and so does any lookup made while the
		// map is still empty because no query ran.
		if (nColumn == -1) {
			throw new IllegalArgumentException("Column: " + strColumn
					+ " not found");
		}
		return nColumn;
	}

	public String getValueFromDataField(String dataField) {
		if (this.isEmpty())
			return null;
		else {
			// Only the first remaining row is read, so the value moves on to the next version
			// after getNextVersionLabel removes the head.
			int i = findColumn(dataField);
			ArrayList data = (ArrayList) this.getFirst();
			if (data != null && i < data.size()) {
				return (String) data.get(i);
			}
		}
		return "";
	}

	/**
	 * Gets the column names.
	 * 
	 * @return an array of Strings containing the column names.
	 */
	public String[] getColumnNames() {
		return m_columnNames;
	}

	/**
	 * Checks whether the comment was created at or after the next version
	 * 
	 */
	public boolean canRenderVersionLabel(String commentCreateDate) {
		boolean bDateCheck = false;

		if (this.isEmpty())
			return bDateCheck;
		ArrayList columns = (ArrayList) this.getFirst();
		// Index 5 holds the creation date in epoch milliseconds, stored by the query loop.
		String time = (String) columns.get(5);

		// A missing comment date lets the label render. A non-numeric date makes new Long throw
		// NumberFormatException.
		if (commentCreateDate == null || commentCreateDate.length() == 0)
			return true;
		Long lCurrentVersionDate = new Long(time);
		Long lCurrentCommentDate = new Long(commentCreateDate);

		Date vDate = new Date(lCurrentVersionDate.longValue());
		Date dCurrentCommentDate = new Date(lCurrentCommentDate.longValue());
		IDfTime versionedTime = new DfTime(vDate);
		IDfTime commentTime = new DfTime(dCurrentCommentDate);

		// For example, with a version created at 60000 ms, a comment at 120000 ms gives true and a
		// comment at 30000 ms gives false.
		if (commentTime.compareTo(versionedTime) >= 0)
			bDateCheck = true;

		return bDateCheck;
	}

	/**
	 * This function removes next version and return it for data rendering
	 * 
	 */
	public ArrayList getNextVersionLabel() {
		// Removing the head makes the next version the row that getValueFromDataField and
		// canRenderVersionLabel see.
		if (this.isEmpty())
			return null;
		else
			return (ArrayList) this.removeFirst();
	}
	
	// to make the version listings
	private HashMap m_hashColumns = new HashMap();

	private LinkedList m_versionList = new LinkedList();

	/**
	 * This stays null until a query runs, so getColumnNames returns null when the ids were null.
	 */
	private String[] m_columnNames = null;

}

/*
 * Exposes the attachments of an inbox task as a forward-only, read-only JDBC ResultSet whose rows
 * are maps keyed by a list of column names. The constructor picks an AttachmentResultSetImpl
 * subclass by task type, and next, close and getObject(int) delegate to it; nearly every other
 * ResultSet method throws. Each impl fills the row map m_rowMap for the current row, and getObject
 * turns a 1-based index into a name through m_columnNames to read that map. The impl constructors
 * for queued, router and workflow tasks put three custom columns in front and shift the outer
 * offsets PKG_ATTR_START and TOBJ_ATTR_START, which split each row into custom, package and
 * object-attribute ranges. Workflow tasks yield one row per document of each attachment that
 * passes a bit-mask filter, or one package-only row per other attachment; queued and router tasks
 * yield at most one row, and notification tasks none.
 */
package com.seldevia.webcomponent.library.workflow.attachment;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.inbox.IQueuedTask;
import com.seldevia.services.workflow.inbox.IRouterTask;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.databound.DFCQueryDataHandler;
import com.seldevia.web.form.control.databound.ICustomAttributeDataHandler;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TaskAttachmentResultSet implements ResultSet, Serializable {
	/**
	 * Bit flags combined in m_iAttachmentType and tested by isFilterValueComponent;
	 * filterAttachments maps 1 and 2 to attachments of status 1 and 2 that hold documents, 4 to
	 * status 4, and 8 and 16 to status 1 and 2 with no documents.
	 */
	public static final int ATTACHMENT_FULL = 1;
	public static final int ATTACHMENT_ADDED = 2;
	public static final int ATTACHMENT_EMPTY = 4;
	public static final int ATTACHMENT_FULL_NO_COMPONENT = 8;
	public static final int ATTACHMENT_ADDED_NO_COMPONENT = 16;
	/**
	 * Column names in row order; getObject, findColumn and the metadata all index into it. The
	 * constructor builds it from the standard names plus the caller's attributes, and
	 * appendCustomAttrs then replaces it once with the three custom names in front.
	 */
	protected String[] m_columnNames;
	/**
	 * Filter mask from the constructor; the three-argument constructor passes 7, which is
	 * ATTACHMENT_FULL | ATTACHMENT_ADDED | ATTACHMENT_EMPTY.
	 */
	private int m_iAttachmentType;
	/**
	 * First package column. It is 0 until appendCustomAttrs adds the three custom columns, which
	 * makes it 3; columns below it are custom.
	 */
	private int PKG_ATTR_START = 0;
	/**
	 * First object-attribute column; 11 is the number of package names at the head of
	 * s_columnNames (isFolder through useFormForProperties). appendCustomAttrs adds PKG_ATTR_START
	 * to it, which gives 14. Every column from here to the end goes into the attribute list that
	 * the impls pass when fetching objects.
	 */
	private int TOBJ_ATTR_START = 11;
	/**
	 * 28 standard names: indices 0 to 10 are package columns filled from a workflow attachment,
	 * and 11 to 27 are object attributes read by readObjectAttrs.
	 */
	private static final String s_columnNames[] = { "isFolder", "packageName", "packageType", "packageLabel", "isPackageManufactured", "isOptional", "optionalLabel", "formTemplateId",
			"isFormUsed", "useFormName", "useFormForProperties", "a_content_type", "r_content_size", "object_name", "owner_name", "r_is_virtual_doc", "r_link_cnt", "r_lock_owner",
			"r_modify_date", "r_object_id", "r_object_type", "r_version_label", "i_is_reference", "r_assembled_from_id", "r_has_frzn_assembly", "a_compound_architecture", "i_is_replica",
			"r_policy_id" };
	/**
	 * Custom columns put ahead of all others by appendCustomAttrs and set to "" by
	 * fillInCustomInfo before the custom attribute handlers run.
	 */
	private static final String s_columnNamesCustom[] = { "events", "notification_status", "topic_status" };
	private static final String s_bundleName = "com.seldevia.webcomponent.library.workflow.attachment.AttachmentResultSetNlsProp";
	private NlsResourceClass m_nlsclass;
	/**
	 * Locale taken at construction and used for every message lookup in
	 * WorkflowTaskResultSetImpl.readRow.
	 */
	private Locale m_locale;
	/**
	 * Per-task-type strategy, set once in the constructor and never replaced.
	 */
	private AttachmentResultSetImpl m_resultSetImpl = null;

	/**
	 * Uses attachment type 7, so attachments of status 1 or 2 that hold documents are listed, and
	 * so are all attachments of status 4.
	 */
	public TaskAttachmentResultSet(IDfSession session, ITask task, String attributes[]) {
		this(session, task, attributes, 7);
	}

	public TaskAttachmentResultSet(IDfSession session, ITask task, String attributes[], int attachment_type) {
		m_iAttachmentType = attachment_type;
		// m_iAttachmentType and m_locale are assigned before the null check, and m_columnNames
		// must be set before the impl is created, because each impl constructor reads it and all
		// but the notification impl rewrite it.
		m_locale = LocaleService.getLocale();
		// Checked before task.getType() runs, so a missing task surfaces as a wrapped
		// NullPointerException.
		if (task == null)
			throw new WrapperRuntimeException(new NullPointerException());
		// Extra attributes go after the standard names, so they fall in the object range and
		// readObjectAttrs reads them like r_object_id. Example: attributes {"title"} gives 29
		// names, and after the custom prefix "title" is 1-based column 32.
		if (attributes == null || attributes.length == 0)
			m_columnNames = s_columnNames;
		else
			m_columnNames = Util.concatarray(s_columnNames, attributes);
		try {
			// Task types 1, 2, 4 and 8 each select an impl, and any other value throws. A
			// DfException from reading the type or from building the workflow impl is wrapped in
			// WrapperRuntimeException.
			switch (task.getType()) {
			case 1:
				// This impl yields no rows for a notification task.
				m_resultSetImpl = new NotificationTaskResultSetImpl();
				break;

			case 2:
				m_resultSetImpl = new QueuedTaskResultSetImpl((IQueuedTask) task);
				break;

			case 4:
				m_resultSetImpl = new WorkflowTaskResultSetImpl((IWorkflowTask) task);
				break;

			case 8:
				m_resultSetImpl = new RouterTaskResultSetImpl((IRouterTask) task);
				break;

			default:
				throw new WrapperRuntimeException("Unknown task type: " + task.getType());
			}
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		}
	}

	/**
	 * Forward only: as in JDBC, the first call moves to the first row, and false means there are
	 * no more rows.
	 */
	public boolean next() {
		return m_resultSetImpl.next();
	}

	public void close() {
		m_resultSetImpl.close();
	}

	/**
	 * Returns the value stored for that column in the current row map. A column missing from the
	 * row, such as an object attribute on a package-only workflow row, returns null, and an index
	 * outside 1..column count throws ArrayIndexOutOfBoundsException from the array lookup.
	 */
	public Object getObject(int columnIndex) {
		return m_resultSetImpl.getObject(columnIndex);
	}

	/**
	 * Builds a new metadata object on each call, and it reads m_columnNames live, so it shows the
	 * custom prefix once the impl constructor has added it.
	 */
	public ResultSetMetaData getMetaData() {
		return new StringArrayResultSetMetaData();
	}

	protected NlsResourceClass getNlsResourceClass() {
		// Created on the first message lookup and reused after that.
		if (m_nlsclass == null)
			m_nlsclass = new NlsResourceBundle(s_bundleName);
		return m_nlsclass;
	}

	public boolean isFilterValueComponent(int componentFilterValue) {
		// True only when every bit of componentFilterValue is set in the mask. Example: with mask
		// 7, value 4 gives 7 & 4 = 4, so true; value 8 gives 0, so false.
		return (m_iAttachmentType & componentFilterValue) == componentFilterValue;
	}

	public boolean absolute(int row) {
		// Positioning, updates and the typed getters are not supported here: they throw
		// WrapperRuntimeException around NotImplementedError, so column values can be read only
		// through getObject(int).
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void afterLast() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void beforeFirst() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void cancelRowUpdates() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void clearWarnings() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void deleteRow() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public int findColumn(String columnName) {
		// Linear search that returns the 1-based index of the first match, so a caller attribute
		// that repeats a standard name resolves to the earlier column. An unknown name returns 0
		// instead of throwing, and a null name throws NullPointerException from equals.
		int columnIndex = 0;
		for (int i = 0; i < m_columnNames.length; i++)
			if (columnName.equals(m_columnNames[i])) {
				// The +1 converts the array position to the 1-based column numbering that
				// getObject expects.
				columnIndex = i + 1;
				break;
			}

		return columnIndex;
	}

	public boolean first() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Array getArray(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Array getArray(String colName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public InputStream getAsciiStream(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public InputStream getAsciiStream(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public BigDecimal getBigDecimal(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public BigDecimal getBigDecimal(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public BigDecimal getBigDecimal(int columnIndex, int scale) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public BigDecimal getBigDecimal(String columnName, int scale) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public InputStream getBinaryStream(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public InputStream getBinaryStream(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Blob getBlob(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Blob getBlob(String colName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean getBoolean(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean getBoolean(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public byte getByte(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public byte getByte(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public byte[] getBytes(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public byte[] getBytes(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Reader getCharacterStream(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Reader getCharacterStream(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Clob getClob(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Clob getClob(String colName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public int getConcurrency() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public String getCursorName() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Date getDate(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Date getDate(int columnIndex, Calendar cal) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Date getDate(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Date getDate(String columnName, Calendar cal) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public double getDouble(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public double getDouble(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public int getFetchDirection() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public int getFetchSize() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public float getFloat(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public float getFloat(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public int getInt(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public int getInt(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public long getLong(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public long getLong(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Object getObject(int columnIndex, Map map) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Object getObject(String columnName) {
		// Lookup by name is not supported; callers combine findColumn with getObject(int).
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Object getObject(String colName, Map map) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Ref getRef(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Ref getRef(String colName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public int getRow() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public short getShort(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public short getShort(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Statement getStatement() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public String getString(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public String getString(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Time getTime(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Time getTime(int columnIndex, Calendar cal) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Time getTime(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Time getTime(String columnName, Calendar cal) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Timestamp getTimestamp(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Timestamp getTimestamp(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Timestamp getTimestamp(String columnName, Calendar cal) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public int getType() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public InputStream getUnicodeStream(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public InputStream getUnicodeStream(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public URL getURL(int columnIndex) {
		// Unlike the methods above, these few throw NotImplementedError directly, without the
		// wrapper; it extends AbstractMethodError, so it is an Error and passes through handlers
		// that catch only Exception.
		throw new NotImplementedError();
	}

	public URL getURL(String columnName) {
		throw new NotImplementedError();
	}

	public void updateRef(int columnIndex, Ref x) {
		throw new NotImplementedError();
	}

	public void updateRef(String columnName, Ref x) {
		throw new NotImplementedError();
	}

	public void updateBlob(int columnIndex, Blob x) {
		throw new NotImplementedError();
	}

	public void updateBlob(String columnName, Blob x) {
		throw new NotImplementedError();
	}

	public void updateClob(int columnIndex, Clob x) {
		throw new NotImplementedError();
	}

	public void updateClob(String columnName, Clob x) {
		throw new NotImplementedError();
	}

	public void updateArray(int columnIndex, Array x) {
		throw new NotImplementedError();
	}

	public void updateArray(String columnName, Array x) {
		throw new NotImplementedError();
	}

	public SQLWarning getWarnings() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void insertRow() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean isAfterLast() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean isBeforeFirst() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean isFirst() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean isLast() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean last() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void moveToCurrentRow() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void moveToInsertRow() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean previous() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void refreshRow() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean relative(int rows) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean rowDeleted() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean rowInserted() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean rowUpdated() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void setFetchDirection(int direction) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void setFetchSize(int rows) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateAsciiStream(String columnName, InputStream x, int length) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateBigDecimal(String columnName, BigDecimal x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateBinaryStream(String columnName, InputStream x, int length) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateBoolean(int columnIndex, boolean x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateBoolean(String columnName, boolean x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateByte(int columnIndex, byte x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateByte(String columnName, byte x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateBytes(int columnIndex, byte x[]) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateBytes(String columnName, byte x[]) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateCharacterStream(String columnName, Reader reader, int length) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateDate(int columnIndex, Date x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateDate(String columnName, Date x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateDouble(int columnIndex, double x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateDouble(String columnName, double x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateFloat(int columnIndex, float x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateFloat(String columnName, float x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateInt(int columnIndex, int x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateInt(String columnName, int x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateLong(int columnIndex, long x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateLong(String columnName, long x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateNull(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateNull(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateObject(int columnIndex, Object x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateObject(int columnIndex, Object x, int scale) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateObject(String columnName, Object x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateObject(String columnName, Object x, int scale) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateRow() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateShort(int columnIndex, short x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateShort(String columnName, short x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateString(int columnIndex, String x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateString(String columnName, String x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateTime(int columnIndex, Time x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateTime(String columnName, Time x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateTimestamp(int columnIndex, Timestamp x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateTimestamp(String columnName, Timestamp x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean wasNull() {
		// Not supported, so callers test the result of getObject for null themselves.
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	private String listToStr(IDfList list, String sep) throws DfException {
		// Joins the list's string values with sep, and an empty list gives "". Example: values
		// "a", "b", "c" with "," give "a,b,c"; writing the first value before the loop puts sep
		// only between values.
		StringBuffer retval = new StringBuffer();
		int max = list.getCount();
		if (max > 0)
			retval.append(list.getString(0));
		for (int i = 1; i < max; i++)
			retval.append(sep).append(list.getString(i));

		return retval.toString();
	}

	/**
	 * Always empty: next returns false and getObject returns null. It never calls
	 * appendCustomAttrs, so for notification tasks m_columnNames and the two offsets keep their
	 * values without the custom prefix.
	 */
	private class NotificationTaskResultSetImpl extends AttachmentResultSetImpl {
		boolean next() {
			return false;
		}

		void close() {
		}

		Object getObject(int columnIndex) {
			return null;
		}

		private NotificationTaskResultSetImpl() {
		}

		void initMap() {
			// Overrides the initMap that the base constructor calls, so no row map is allocated
			// for a result set that never has a row.
			m_rowMap = null;
		}
	}

	/**
	 * One-row impl for a queued task: the constructor fetches the queued object once, and next
	 * returns true only on its first call, and only if that object existed.
	 */
	private class QueuedTaskResultSetImpl extends AttachmentResultSetImpl {
		boolean next() {
			if (m_bHasNextAttachment) {
				// Clearing the flag makes the second call to next return false, which ends the
				// one-row set.
				m_bHasNextAttachment = false;
				return true;
			} else {
				return false;
			}
		}

		void close() {
		}

		QueuedTaskResultSetImpl(IQueuedTask task) {
			super();
			// Must run before the attribute list is built, because it moves TOBJ_ATTR_START from
			// 11 to 14; building the list first would start it inside the package columns.
			appendCustomAttrs();
			try {
				// Object-attribute names only, from TOBJ_ATTR_START to the end, in whatever format
				// Util.buildAttrList produces, passed to getQueuedObject.
				String attrs = Util.buildAttrList(m_columnNames, TOBJ_ATTR_START, m_columnNames.length, new StringBuffer())
						.toString();
				IDfTypedObject dataobj = task.getQueuedObject(attrs);
				// A null queued object leaves the set empty.
				if (dataobj != null) {
					readRow(dataobj);
					m_bHasNextAttachment = true;
				} else {
					m_bHasNextAttachment = false;
				}
			} catch (DfException dfe) {
				throw new WrapperRuntimeException(dfe);
			}
		}

		private void readRow(IDfTypedObject dataobj) throws DfException {
			// Fills the row in order: object attributes first, then package columns set to "",
			// then custom columns set to "" and passed to the handlers, whose required-attribute
			// check reads the object values already in the map.
			readObjectAttrs(dataobj);
			fillInPackageInfo();
			fillInCustomAttrInfo(dataobj);
		}

		/**
		 * One-shot flag, set by the constructor when a row was read.
		 */
		private boolean m_bHasNextAttachment;
	}

	/**
	 * Same one-row pattern as the queued impl, but the object comes from the router task's
	 * getAttachment.
	 */
	private class RouterTaskResultSetImpl extends AttachmentResultSetImpl {
		boolean next() {
			if (m_bHasNextAttachment) {
				m_bHasNextAttachment = false;
				return true;
			} else {
				return false;
			}
		}

		void close() {
		}

		RouterTaskResultSetImpl(IRouterTask task) {
			super();
			appendCustomAttrs();
			try {
				String attrs = Util.buildAttrList(m_columnNames, TOBJ_ATTR_START, m_columnNames.length, new StringBuffer())
						.toString();
				IDfTypedObject dataobj = task.getAttachment(attrs);
				// A null attachment gives an empty result set.
				if (dataobj != null) {
					readRow(dataobj);
					m_bHasNextAttachment = true;
				} else {
					m_bHasNextAttachment = false;
				}
			} catch (DfException dfe) {
				throw new WrapperRuntimeException(dfe);
			}
		}

		private void readRow(IDfTypedObject dataobj) throws DfException {
			// Same fill order as the queued impl, with every package column set to "".
			readObjectAttrs(dataobj);
			fillInPackageInfo();
			fillInCustomAttrInfo(dataobj);
		}

		private boolean m_bHasNextAttachment;
	}

	/**
	 * Two-level cursor over the filtered attachments (m_iAttachIndex) and, for an attachment that
	 * loads a document list, over its documents (m_docIndex). Both start at -1 so that the first
	 * advance lands on element 0.
	 */
	private class WorkflowTaskResultSetImpl extends AttachmentResultSetImpl {
		boolean next() {
			boolean retval = false;
			try {
				// With no open document list, moves to the next attachment. If its status is not 4
				// and it has documents, this opens its document list and recurses to return the
				// first document; any other attachment gives one package-only row. With an open
				// list, moves within it and recurses to the next attachment when the list runs
				// out. Example: A (2 documents) and B (status 4) give rows A/doc0, A/doc1, B, then
				// false.
				if (m_docList == null) {
					retval = m_attachList.size() > m_iAttachIndex + 1;
					if (retval) {
						m_iAttachIndex++;
						IWorkflowTaskAttachment attach = (IWorkflowTaskAttachment) m_attachList.get(m_iAttachIndex);
						// An attachment of status 4 gives one package row even when its document
						// count is above zero.
						if (attach.getStatus() != 4 && attach.getDocumentCount() > 0) {
							m_docList = attach.getDocumentsEx(m_smgr, m_attrs);
							// Set to -1 so that the pre-increment in the recursive call reads
							// document 0; if the loaded list is empty, that call closes it and
							// moves on.
							m_docIndex = -1;
							retval = next();
						} else {
							readRow();
						}
					}
				} else {
					retval = ++m_docIndex < m_docList.getCount();
					if (!retval) {
						closeDocCollection();
						retval = next();
					} else {
						readRow();
					}
				}
			} catch (DfException dfe) {
				// On a repository error this drops the current document list, records a non-fatal
				// message and recurses. The rest of the failing attachment's documents are
				// skipped, and because m_iAttachIndex has already moved, that attachment is not
				// tried again.
				closeDocCollection();
				ErrorMessageService.getService().setNonFatalError(getNlsResourceClass(), "MSG_ERROR_READING_PACKAGE", null, null, dfe);
				retval = next();
			}
			return retval;
		}

		void close() {
			// Drops the document list and the attachment list; next reads m_attachList, so next
			// must not be called after close.
			closeDocCollection();
			m_attachList = null;
		}

		ArrayList filterAttachments(IWorkflowTask task, int filter_type) throws DfException {
			// Builds the list that next walks, in task order. Each attachment is tested against
			// the mask bits through isFilterValueComponent and is added at most once because of
			// the else-if chain. Example with mask 7: status 1 with 3 documents matches bit 1 and
			// is kept; status 1 with 0 documents needs bit 8, which 7 lacks, so it is dropped.
			IDfList list = task.getAttachments();
			int max = list.getCount();
			ArrayList retval = new ArrayList(max);
			for (int ii = 0; ii < max; ii++) {
				IWorkflowTaskAttachment attach = (IWorkflowTaskAttachment) list.get(ii);
				int status = attach.getStatus();
				if (isFilterValueComponent(1) && status == 1 && attach.getDocumentCount() > 0)
					retval.add(attach);
				else if (isFilterValueComponent(2) && status == 2 && attach.getDocumentCount() > 0)
					retval.add(attach);
				else if (isFilterValueComponent(4) && status == 4)
					retval.add(attach);
				else if (isFilterValueComponent(8) && status == 1 && attach.getDocumentCount() == 0)
					retval.add(attach);
				else if (isFilterValueComponent(16) && status == 2 && attach.getDocumentCount() == 0)
					retval.add(attach);
			}

			return retval;
		}

		private void closeDocCollection() {
			// Setting m_docList to null marks that no list is open, and next tests that state to
			// decide whether to move to the next attachment.
			if (m_docList != null) {
				m_docIndex = -1;
				m_docList = null;
			}
		}

		private void readRow() throws DfException {
			// Rebuilds the row from scratch. Clearing it first keeps the previous document's
			// values out of a package-only row. Document columns are filled only when a document
			// is current; package columns are filled on every row.
			m_rowMap.clear();
			IWorkflowTaskAttachment pkg = (IWorkflowTaskAttachment) m_attachList.get(m_iAttachIndex);
			// A package-only row (no list, or an index outside it) skips this block, so its
			// object, custom and isFolder columns are missing from the map and read as null.
			if (m_docList != null && m_docIndex >= 0 && m_docIndex < m_docList.getCount()) {
				IDfTypedObject dataobj = (IDfTypedObject) m_docList.get(m_docIndex);
				readObjectAttrs(dataobj);
				fillInCustomAttrInfo(dataobj);
				// Pairs the loaded document at m_docIndex with the attachment's document id at the
				// same index to decide isFolder, so both sequences are taken to be in the same
				// order.
				m_rowMap.put("isFolder", FolderUtil.isFolderType(pkg.getDocumentId(m_docIndex).getId()));
			}
			m_rowMap.put("packageName", pkg.getPackageName());
			m_rowMap.put("packageType", pkg.getRequiredType());
			m_rowMap.put("packageLabel", listToStr(pkg.getRequiredLabel(), ","));
			int pkgStatus = pkg.getStatus();
			// Status 2 or 4 counts as manufactured; status 1 does not.
			boolean isPkgManufactured = pkgStatus == 2 || pkgStatus == 4;
			m_rowMap.put("isPackageManufactured", String.valueOf(isPkgManufactured));
			boolean isPkgOptional = pkg.isOptional();
			m_rowMap.put("isOptional", String.valueOf(isPkgOptional));
			String optionLabel;
			// The empty label wins: an attachment of status 1 with no documents is labelled empty
			// even when it is optional. Otherwise the label is optional or mandatory, depending on
			// isOptional.
			if (pkgStatus == 1 && pkg.getDocumentCount() == 0)
				optionLabel = getNlsResourceClass().getString("MSG_LABEL_EMPTY_PACKAGE", m_locale);
			else if (isPkgOptional)
				optionLabel = getNlsResourceClass().getString("MSG_LABEL_OPTIONAL_PACKAGE", m_locale);
			else
				optionLabel = getNlsResourceClass().getString("MSG_LABEL_MANDATORY_PACKAGE", m_locale);
			m_rowMap.put("optionalLabel", optionLabel);
			IDfId templateId = pkg.getFormTemplateId();
			// A form template counts only when its id exists and is not the null id. The localized
			// MSG_NEW_FORM_ATTACHMENT pattern then takes the template name as {0}. Otherwise the
			// form columns get "" or "false", so every package column has a value.
			if (templateId != null && !templateId.isNull()) {
				String templateName = pkg.getFormTemplateName();
				String formLabel = MessageFormat.format(getNlsResourceClass().getString("MSG_NEW_FORM_ATTACHMENT", m_locale),
						new String[] { templateName });
				m_rowMap.put("formTemplateId", templateId.toString());
				m_rowMap.put("isFormUsed", String.valueOf(true));
				m_rowMap.put("useFormName", formLabel);
				m_rowMap.put("useFormForProperties", String.valueOf(pkg.isFormForProperties()));
			} else {
				m_rowMap.put("formTemplateId", "");
				m_rowMap.put("isFormUsed", String.valueOf(false));
				m_rowMap.put("useFormName", "");
				m_rowMap.put("useFormForProperties", String.valueOf(false));
			}
		}

		/**
		 * Filtered attachments from filterAttachments, in task order.
		 */
		private ArrayList m_attachList;
		private int m_iAttachIndex;
		/**
		 * Documents of the current attachment, or null when none is open.
		 */
		private IDfList m_docList;
		private int m_docIndex;
		/**
		 * Object attribute list passed to getDocumentsEx for every attachment.
		 */
		String m_attrs;
		private IDfSessionManager m_smgr;

		WorkflowTaskResultSetImpl(IWorkflowTask task) throws DfException {
			super();
			m_iAttachIndex = -1;
			m_docIndex = -1;
			// The session manager is taken once and reused for each getDocumentsEx call.
			m_smgr = SessionManagerHttpBinding.getSessionManager();
			// Must run before m_attrs is built, because it moves TOBJ_ATTR_START from 11 to 14. A
			// DfException from filterAttachments propagates to the outer constructor, which wraps
			// it.
			appendCustomAttrs();
			m_attachList = filterAttachments(task, m_iAttachmentType);
			m_attrs = Util.buildAttrList(m_columnNames, TOBJ_ATTR_START, m_columnNames.length, new StringBuffer()).toString();
		}
	}

	/**
	 * Holds the row map that the subclasses share, plus helpers that fill the custom, package and
	 * object column ranges of m_columnNames.
	 */
	private abstract class AttachmentResultSetImpl {
		abstract boolean next();

		abstract void close();

		Object getObject(int columnIndex) {
			// Turns the 1-based index into a column name and looks it up in the current row.
			String key_name = m_columnNames[columnIndex - 1];
			return m_rowMap.get(key_name);
		}

		void initMap() {
			// With 28 standard columns this gives (28 + 1) / 0.75 = 38.67, truncated to 38. It
			// runs from the base constructor, before appendCustomAttrs, so the three custom
			// columns are not counted.
			int capacity = (int) ((m_columnNames.length + 1) / 0.75F);
			m_rowMap = new HashMap(capacity);
		}

		void readObjectAttrs(IDfTypedObject dataobj) throws DfException {
			// Reads each object-attribute column by its repository data type code: 0 becomes a
			// Boolean, 1 and 5 become their decimal strings, 2 and 3 are read with getString, and
			// 4 becomes the Date from getTime(...).getDate(). Any other code throws and aborts the
			// row. Example: an int attribute of 42 is stored as the string "42", not as an
			// Integer.
			for (int i = TOBJ_ATTR_START; i < m_columnNames.length; i++) {
				int type = dataobj.getAttrDataType(m_columnNames[i]);
				Object func = null;
				switch (type) {
				case 0:
					func = Boolean.valueOf(dataobj.getBoolean(m_columnNames[i]));
					break;

				case 1:
					func = Integer.toString(dataobj.getInt(m_columnNames[i]));
					break;

				case 5:
					func = Double.toString(dataobj.getDouble(m_columnNames[i]));
					break;

				case 2:
					func = dataobj.getString(m_columnNames[i]);
					break;

				case 4:
					func = dataobj.getTime(m_columnNames[i]).getDate();
					break;

				case 3:
					func = dataobj.getString(m_columnNames[i]);
					break;

				default:
					throw new WrapperRuntimeException("Invalid attribute type: " + type);
				}
				m_rowMap.put(m_columnNames[i], func);
			}

		}

		// Prepends the custom attribute columns and shifts the column offsets accordingly.
		void appendCustomAttrs() {
			// Each result-set impl except the notification one calls this once from its
			// constructor. Because it updates outer-class fields, a second call would add the
			// names again and move both offsets a further 3; one call takes PKG_ATTR_START from 0
			// to 3 and TOBJ_ATTR_START from 11 to 14.
			m_columnNames = Util.concatarray(s_columnNamesCustom, m_columnNames);
			PKG_ATTR_START += s_columnNamesCustom.length;
			TOBJ_ATTR_START += PKG_ATTR_START;
		}

		void fillInCustomAttrInfo(IDfTypedObject dataobj) {
			// Sets the custom columns to "", then offers the row to each system custom attribute
			// handler whose required attributes are all keys in the row map; a handler with a null
			// list always runs. Presence is tested with containsKey, so a key mapped to null still
			// counts. Each handler gets the session of dataobj and a record set built over this
			// row map.
			List cadatahandlers = DFCQueryDataHandler.getSystemCustomAttrDataHandlers();
			fillInCustomInfo();
			for (Iterator iter = cadatahandlers.iterator(); iter.hasNext();) {
				ICustomAttributeDataHandler cadatahandler = (ICustomAttributeDataHandler) iter.next();
				boolean isValid = true;
				String requiredATTRs[] = cadatahandler.getRequiredAttributes();
				if (requiredATTRs != null) {
					int max = requiredATTRs.length;
					for (int i = 0; i < max; i++)
						if (!m_rowMap.containsKey(requiredATTRs[i])) {
							isValid = false;
							break;
						}

				}
				if (isValid) {
					// The record set gets the static s_columnNames and s_columnNamesCustom rather
					// than m_columnNames, so caller-supplied attributes are not in those name
					// arrays.
					AttachmentCustomAttributeRecordSet whereRecordSet = new AttachmentCustomAttributeRecordSet(m_rowMap, s_columnNames, s_columnNamesCustom);
					cadatahandler.getData(dataobj.getSession(), whereRecordSet);
				}
			}

		}

		void fillInObjectInfo() {
			// Sets every object-attribute column, from TOBJ_ATTR_START to the end, to "".
			for (int i = TOBJ_ATTR_START; i < m_columnNames.length; i++)
				m_rowMap.put(m_columnNames[i], "");

		}

		void fillInPackageInfo() {
			// Sets the package columns, indices 3 to 13 once the prefix is in place, to "".
			for (int i = PKG_ATTR_START; i < TOBJ_ATTR_START; i++)
				m_rowMap.put(m_columnNames[i], "");

		}

		void fillInCustomInfo() {
			// Sets columns 0 to PKG_ATTR_START - 1, which are the three custom columns once the
			// prefix is in place, to "".
			for (int i = 0; i < PKG_ATTR_START; i++) {
				m_rowMap.put(m_columnNames[i], "");
			}

		}

		/**
		 * Current row, from column name to value; null in the notification impl.
		 */
		HashMap m_rowMap;

		AttachmentResultSetImpl() {
			// initMap is overridable and runs before the subclass constructor body, so an override
			// may touch only base-class state.
			initMap();
		}
	}

	/**
	 * Error subtype used for every unsupported method in this class except the newer JDBC members
	 * below.
	 */
	private static class NotImplementedError extends AbstractMethodError {
		public NotImplementedError() {
			super("Method not implemented");
		}
	}

	/**
	 * Metadata over m_columnNames only: the column count and column names work, and the other
	 * members throw.
	 */
	private class StringArrayResultSetMetaData implements ResultSetMetaData {
		public int getColumnCount() {
			return m_columnNames.length;
		}

		public String getColumnName(int index) {
			String retval = null;
			// Returns null for an index outside 1..count instead of throwing, unlike getObject.
			if (index > 0 && index <= m_columnNames.length)
				retval = m_columnNames[index - 1];
			return retval;
		}

		public int isNullable(int column) {
			// Not supported: type, nullability and size are not tracked for any column.
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public int getColumnDisplaySize(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public int getPrecision(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public int getScale(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isAutoIncrement(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isCaseSensitive(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isCurrency(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isDefinitelyWritable(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isReadOnly(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isSearchable(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isSigned(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isWritable(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getCatalogName(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getColumnClassName(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getColumnLabel(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public int getColumnType(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getColumnTypeName(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getSchemaName(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getTableName(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public StringArrayResultSetMetaData() {
		}

	  /**
	   * Members that later versions of java.sql.ResultSetMetaData added; this class does not support them.
	   */
	  public <T> T unwrap(Class<T> iface)
	  {
	    // Returns this metadata when the requested interface is one it implements, such as
	    // ResultSetMetaData; any other interface throws UnsupportedOperationException.
	    if (iface.isInstance(this))
	      return iface.cast(this);
	    throw new UnsupportedOperationException();
	  }

	  public boolean isWrapperFor(Class<?> iface)
	  {
	    return iface.isInstance(this);
	  }
	}

  /**
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */
  public <T> T getObject(String columnLabel, Class<T> type)
  {
    // These JDBC members throw a plain UnsupportedOperationException rather than the wrapped
    // NotImplementedError used above.
    throw new UnsupportedOperationException();
  }

  public <T> T getObject(int columnIndex, Class<T> type)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(int columnIndex, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(String columnLabel, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(String columnLabel, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(int columnIndex, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(String columnLabel, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(String columnLabel, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(int columnIndex, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(int columnIndex, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.RowId getRowId(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.RowId getRowId(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public void updateRowId(int columnIndex, java.sql.RowId x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateRowId(String columnLabel, java.sql.RowId x)
  {
    throw new UnsupportedOperationException();
  }

  public int getHoldability()
  {
    throw new UnsupportedOperationException();
  }

  public boolean isClosed()
  {
    // Throws, so callers cannot ask whether close has already run.
    throw new UnsupportedOperationException();
  }

  public void updateNString(String columnLabel, String x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNString(int columnIndex, String x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(int columnIndex, java.sql.NClob x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(String columnLabel, java.sql.NClob x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.NClob getNClob(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.NClob getNClob(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.SQLXML getSQLXML(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.SQLXML getSQLXML(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public void updateSQLXML(String columnLabel, java.sql.SQLXML x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateSQLXML(int columnIndex, java.sql.SQLXML x)
  {
    throw new UnsupportedOperationException();
  }

  public String getNString(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public String getNString(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public java.io.Reader getNCharacterStream(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public java.io.Reader getNCharacterStream(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public <T> T unwrap(Class<T> iface)
  {
    // Same rule as the metadata unwrap: returns this cast for ResultSet, Serializable or Object,
    // and throws for anything else.
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    // True exactly when unwrap would succeed for the same interface.
    return iface.isInstance(this);
  }
}

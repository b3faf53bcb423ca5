/*
 * Presents the notes of a workflow task attachment as a forward-only, read-only
 * java.sql.ResultSet, so that code which consumes result sets can list a task's comments. The
 * constructor reads the note count once. Each call to next() moves a zero-based note index and has
 * readRow copy that note's six values into one shared map keyed by column name. getObject(int)
 * turns a 1-based column index into a name and reads it from that map, and getMetaData exposes the
 * same column names through an inner class. Nearly every other member throws, so callers are
 * limited to next, getObject(int), getMetaData, close, unwrap and isWrapperFor.
 */
package com.seldevia.webcomponent.library.workflow.comments;

import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;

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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The JDBC column index comes from the position of a name in the column array: index 1 is "text",
 * 3 is "date" and 6 is "flag".
 */
public class TaskCommentsResultSet implements ResultSet, Serializable {
	/**
	 * Column names of the result set, in column index order
	 */
	protected String m_columnNames[];
	/**
	 * Holds the values of the current row only, keyed by column name. readRow overwrites the same
	 * six keys on each advance, so values must be read before the next call to next(). Before the
	 * first next() the map is empty, and getObject then returns null.
	 */
	private HashMap m_rowMap;
	/**
	 * Source of every note value. It is set once in the constructor and is not null after
	 * construction.
	 */
	private IWorkflowTaskAttachment m_attachment;
	/**
	 * Captured once in the constructor, so notes added to the attachment later are not seen by
	 * this result set.
	 */
	private int m_iNoteCount;
	/**
	 * Zero-based index of the current note. -1 means before the first row, and any value equal to
	 * or above m_iNoteCount means past the end.
	 */
	private int m_iNoteIndex;
	/**
	 * Created lazily by getNlsClass, only when a note field fails to read and a localized fallback
	 * message is needed.
	 */
	private NlsResourceClass m_nlsclass;
	/**
	 * The order sets the column indices. readRow stores values under these exact strings, so
	 * renaming an entry here without changing readRow makes getObject return null for that column.
	 */
	private static final String s_columnNames[] = { "text","author","date","persistence","index","flag"};

	public TaskCommentsResultSet(IWorkflowTaskAttachment attachment) {
		// Starting at -1 lets the first next() land on note 0, as the JDBC contract expects the
		// cursor to begin before the first row.
		this.m_iNoteIndex = -1;
		// A null attachment is rejected at once and wrapped like the other failures, instead of
		// failing later on the first read.
		if (attachment == null)	throw new WrapperRuntimeException(new NullPointerException());
		this.m_attachment = attachment;
		this.m_columnNames = s_columnNames;
		// The capacity is sized so the six entries fit without a rehash at HashMap's default load
		// factor of 0.75. (6+1)/0.75 is 9.33 and is cast to 9; HashMap rounds this up to a table
		// of 16 with a resize threshold of 12, well above 6.
		m_rowMap = new HashMap((int)((m_columnNames.length+1)/.75F));
		try {
			// DfException is checked and the constructor declares none, so a failure to get the
			// count is rethrown as WrapperRuntimeException and no instance is created.
			this.m_iNoteCount = attachment.getNoteCount();
		} catch (DfException dfex) {
			throw new WrapperRuntimeException(dfex);
		}
	}

	/**
	 * Increments first and then compares against the cached count. With a count of 2, successive
	 * calls give index 0 → true, 1 → true, 2 → false. With a count of 0 the first call returns
	 * false and the map stays empty. After a false result no row is read, so the map still holds
	 * the last row's values, and each further call keeps raising the index.
	 */
	public boolean next() {
		this.m_iNoteIndex++;
		boolean hasMore = this.m_iNoteIndex < this.m_iNoteCount;
		if (hasMore)
			try {
				// Only runs while a note exists at the new index, so the attachment is never asked
				// for an index at or above the count.
				readRow();
			} catch (DfException dfex) {
				// next() declares no checked exception, so any DfException escaping readRow
				// reaches the caller wrapped.
				throw new WrapperRuntimeException(dfex);
			}
		return hasMore;
	}

	/**
	 * Does nothing: the attachment is not released and next() and getObject keep working after
	 * close. isClosed cannot report the state because it throws.
	 */
	public void close() {
	}

	/**
	 * The subtraction maps the 1-based JDBC index to the array. getObject(3) looks up "date". An
	 * index of 0 or above 6 fails with ArrayIndexOutOfBoundsException instead of SQLException. The
	 * values are mostly strings, but "date" holds whatever getDate() returned, or "" after a read
	 * failure.
	 */
	public Object getObject(int columnIndex) {
		String columnName = m_columnNames[columnIndex - 1];
		return m_rowMap.get(columnName);
	}

	/**
	 * A new metadata object is built on every call. It reads m_columnNames of this instance
	 * directly, so it always shows the same columns as getObject.
	 */
	public ResultSetMetaData getMetaData() {
		return new StringArrayResultSetMetaData();
	}

	/**
	 * Each field is read in its own try block, so one failing attachment call does not prevent the
	 * remaining columns of the row from being filled. Fallbacks: text and author get localized
	 * error messages, date gets "", persistence gets "true" and flag gets "0".
	 */
	private void readRow() throws DfException {
		try {
			m_rowMap.put("text", m_attachment.getNoteText(m_iNoteIndex));
		}
		catch (DfException dfex) {
			// The message text comes from the bundle in the locale that LocaleService currently
			// reports, so the row shows readable text in place of the missing note body.
			m_rowMap.put("text", getNlsClass().getString("ERR_READING_NOTE_TEXT", LocaleService.getLocale()));
		}
		try {
			m_rowMap.put("author", m_attachment.getNoteWriter(m_iNoteIndex));
		}
		catch (DfException dfex) {
			// Same localized fallback as the text column, with a separate key for the author.
			m_rowMap.put("author", getNlsClass().getString("ERR_READING_NOTE_WRITER", LocaleService.getLocale()));
		}
		try {
			// The value stored is the result of getDate() on the returned creation date, not the
			// date object itself, so the column's type follows that method's return type.
			m_rowMap.put("date", m_attachment.getNoteCreationDate(m_iNoteIndex).getDate());
		}
		catch (DfException dfex) {
			// An empty string is stored, not null, so a failed date still has a key in the map and
			// getObject does not mix up "failed" with "no row read yet".
			m_rowMap.put("date", "");
		}
		try {
			// Stored as its String.valueOf text, so this column always holds a string, like its
			// "true" fallback.
			m_rowMap.put("persistence", String.valueOf(m_attachment.getNotePersistence(m_iNoteIndex)));
		}
		catch (DfException dfex) {
			// After a failed read the column reads as "true", which a consumer cannot tell apart
			// from a note that really reports true.
			m_rowMap.put("persistence", "true");
		}
		try {
			// Converted to text like persistence; a failed read gives "0".
			m_rowMap.put("flag", String.valueOf(m_attachment.getNoteFlag(m_iNoteIndex)));
		}
		catch (DfException dfex) {
			m_rowMap.put("flag", "0");
		}
		// Computed locally, so it cannot fail. It is the zero-based note index as text: the first
		// row reads "0" and the third reads "2". Because getRow() throws, this is the way to learn
		// a row's position.
		m_rowMap.put("index", String.valueOf(m_iNoteIndex));
	}

	/**
	 * Builds the bundle on first use and reuses it afterwards. The bundle name is this class's
	 * fully qualified name with "NlsProp" appended.
	 */
	private NlsResourceClass getNlsClass() {
		if (m_nlsclass == null)
			m_nlsclass = new NlsResourceBundle(TaskCommentsResultSet.class.getName() +"NlsProp");
		return m_nlsclass;
	}

	/**
	 * The cursor moves forward only. The positioning methods throw, so the way to step through
	 * rows is repeated calls to next().
	 */
	public boolean absolute(int row) {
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

	/**
	 * Warnings are neither stored nor cleared; both clearWarnings and getWarnings throw.
	 */
	public void clearWarnings() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void deleteRow() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/**
	 * Name-based column lookup is not available, so callers must use getObject(int) with the index
	 * order of s_columnNames.
	 */
	public int findColumn(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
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

	/**
	 * The typed getters such as getBoolean, getInt and getString throw even though the stored
	 * values are mostly strings, so callers read everything through getObject(int) and convert it
	 * themselves.
	 */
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

	/**
	 * getObject with a type map throws, so the plain getObject(int) overload is the one getter
	 * that returns data.
	 */
	public Object getObject(int columnIndex, Map map) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/**
	 * The name-keyed getObject throws even though m_rowMap is keyed by name; values are reached by
	 * index.
	 */
	public Object getObject(String colName) {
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

	/**
	 * Row position is not tracked for callers; the "index" column gives the same zero-based value
	 * as text.
	 */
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

	/**
	 * Callers needing a String must cast the result of getObject(int), since the string getters
	 * throw.
	 */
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

	/**
	 * Unlike most stubs, this group throws NotImplementedError without wrapping it, so it
	 * propagates as an AbstractMethodError subclass instead of a WrapperRuntimeException cause.
	 */
	public URL getURL(int columnIndex) {
		throw new NotImplementedError();
	}

	public URL getURL(String columnName) {
		throw new NotImplementedError();
	}

	/**
	 * These update stubs also throw the error unwrapped, like getURL.
	 */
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

	/**
	 * The end of data can only be detected by next() returning false, since the cursor-state
	 * queries throw.
	 */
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

	/**
	 * The update methods in this class throw, because the rows are read from the attachment and
	 * nothing is written back.
	 */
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

	public void updateBytes(int columnIndex, byte[] x) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateBytes(String columnName, byte[] x) {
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

	/**
	 * Because updateRow, insertRow and deleteRow throw, changes to notes cannot be made through
	 * this result set.
	 */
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

	/**
	 * wasNull throws, so callers must test the object returned by getObject(int) for null
	 * themselves.
	 */
	public boolean wasNull() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/**
	 * Extends AbstractMethodError, which is an Error, so a plain catch of Exception does not stop
	 * it when a stub throws it unwrapped. The other stubs pass it as the cause of a
	 * WrapperRuntimeException.
	 */
	private static class NotImplementedError extends AbstractMethodError {

		public NotImplementedError() {
			// A fixed message, so the failing method can only be identified from the stack trace.
			super("Method not implemented");
		}

	}

	/**
	 * A non-static inner class, so it reads m_columnNames of the enclosing result set and needs no
	 * copy of the names.
	 */
	private class StringArrayResultSetMetaData implements ResultSetMetaData {

		public StringArrayResultSetMetaData() {
		}

		public int getColumnCount() {
			// Six for this class, matching the length of s_columnNames.
			return m_columnNames.length;
		}

		/**
		 * Uses the same 1-based mapping as getObject but checks bounds first: getColumnName(6)
		 * returns "flag", while 0 or 7 return null instead of throwing.
		 */
		public String getColumnName(int column) {
			String columnName = null;
			if (column > 0 && column <= m_columnNames.length)
				columnName = m_columnNames[column - 1];
			return columnName;
		}

		/**
		 * Only the column count and names are available; types, labels, sizes and the other
		 * properties throw.
		 */
		public String getCatalogName(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getColumnClassName(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public int getColumnDisplaySize(int column) {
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

		public int getPrecision(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public int getScale(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getSchemaName(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getTableName(int column) {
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

		public int isNullable(int column) {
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


	  /**
	   * Members that later versions of java.sql.ResultSetMetaData added; this class does not support them.
	   */
	  public <T> T unwrap(Class<T> iface)
	  {
	    // Returns this object when it is an instance of iface, for example ResultSetMetaData or
	    // Object; any other interface throws UnsupportedOperationException instead of
	    // SQLException.
	    if (iface.isInstance(this))
	      return iface.cast(this);
	    throw new UnsupportedOperationException();
	  }

	  public boolean isWrapperFor(Class<?> iface)
	  {
	    // True exactly when unwrap would return this object instead of throwing.
	    return iface.isInstance(this);
	  }
	}

  /**
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */
  public <T> T getObject(String columnLabel, Class<T> type)
  {
    // The typed getObject overloads throw UnsupportedOperationException, an unchecked exception,
    // unlike the NotImplementedError stubs above.
    throw new UnsupportedOperationException();
  }

  public <T> T getObject(int columnIndex, Class<T> type)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * From here on the added update overloads throw UnsupportedOperationException directly, without
   * a WrapperRuntimeException.
   */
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

  /**
   * Row identifiers are not provided; the "index" column is the only row identity.
   */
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

  /**
   * Holdability is not reported, even though close() does nothing.
   */
  public int getHoldability()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Throws even after close(), so callers cannot ask whether the set has been closed.
   */
  public boolean isClosed()
  {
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

  /**
   * The national-character getters throw like the other typed getters, so note text is read
   * through getObject(int).
   */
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
    // Returns this object when iface matches, for example ResultSet, Serializable or Object;
    // otherwise it throws UnsupportedOperationException.
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    // Reports true exactly when unwrap above would return this object.
    return iface.isInstance(this);
  }
}

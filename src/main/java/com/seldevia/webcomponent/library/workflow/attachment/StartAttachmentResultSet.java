/*
 * Presents the attachments held by a workflow start state as a forward-only java.sql.ResultSet.
 * next() walks the attachment list and fetches each attachment's documents only when it reaches
 * that attachment. It yields one row per document, or a single document-less row for an attachment
 * whose status is 4. readRow fills the shared m_rowMap keyed by column name, and getObject(int)
 * reads the current row back by 1-based column position. Columns before TOBJ_ATTR_START describe
 * the package and come from the attachment state; the rest are document attribute names read from
 * each document. next, close, getObject(int), getMetaData, findColumn and the wrapper checks do
 * work; every other ResultSet member throws.
 */
package com.seldevia.webcomponent.library.workflow.attachment;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Util;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState;

import java.io.InputStream;
import java.io.Reader;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StartAttachmentResultSet implements ResultSet {
    /**
     * Column list for this result set: the fixed s_columnNames, combined with any caller-supplied
     * names by Util.concatarray. getObject, findColumn and the metadata all index into it with
     * 1-based positions.
     */
    protected String[] m_columnNames;

    /**
     * Values of the current row, keyed by column name; readRow clears and refills it for every
     * row, so a column not set for the current row reads back as null.
     */
    private HashMap m_rowMap;

    /**
     * Passed to StartWorkflowState.getAttachments in the constructor to choose which attachment
     * list this result set walks.
     */
    private int m_iAttachmentType;

    /**
     * Documents of the attachment currently being walked; null means the next call to next() must
     * move on to the following attachment.
     */
    private IDfList m_docList = null;

    /**
     * Position in m_docList; -1 before the first document and pre-incremented by next(), so the
     * first document read is index 0.
     */
    private int m_docIndex = -1;

    /**
     * Attachment states from the workflow start state, cast to StartWorkflowState.AttachmentState
     * on use; close() sets this to null.
     */
    private List m_attachList;

    /**
     * Index of the current attachment in m_attachList; starts at -1 so the first advance in next()
     * selects index 0.
     */
    private int m_iAttachIndex = -1;

    /**
     * Comma-style attribute list built once from the columns at TOBJ_ATTR_START onward; handed to
     * getDocumentsEx so each fetched document carries the attributes that readObjectAttrs reads.
     */
    private String m_attrs;

    private IDfSession m_session;

    /**
     * Boundary between the ten package columns (positions 0 to 9, filled from the attachment
     * state) and the document attribute columns (position 10 onward, filled by readObjectAttrs).
     */
    private static final int TOBJ_ATTR_START = 10;

    /**
     * 27 names in all: the ten numbered package columns, then 17 document attribute names that are
     * read from every fetched document.
     */
    private static final String[] s_columnNames =
    { "packageName", // 0
            "packageType", // 1
            "packageLabel", // 2
            "isPackageManufactured", // 3
            "isOptional", // 4
            "optionalLabel", // 5
            "formTemplateId", // 6
            "isFormUsed", // 7
            "useFormName", // 8
            "useFormForProperties", // 9
            "a_content_type",
            "r_content_size",
            "object_name",
            "owner_name",
            "r_is_virtual_doc",
            "r_link_cnt",
            "r_lock_owner",
            "r_modify_date",
            "r_object_id",
            "r_object_type",
            "r_version_label",
            "i_is_reference",
            "r_assembled_from_id",
            "r_has_frzn_assembly",
            "a_compound_architecture",
            "i_is_replica",
            "r_policy_id"

    };

    /**
     * Resource bundle holding the localized optional/mandatory labels and the new-form message
     * used by readRow.
     */
    private static final String s_bundleName = "com.seldevia.webcomponent.library.workflow.attachment.AttachmentResultSetNlsProp";

    /**
     * Created on first use by getNlsResourceClass and reused for every later row.
     */
    private NlsResourceClass m_nlsclass;

    /**
     * Captured once at construction, so every label in the result set uses the locale current when
     * it was built.
     */
    private Locale m_locale;

    /**
     * A null state is rejected with a wrapped NullPointerException; a null session is stored as is
     * and is only used when an attachment's documents are fetched.
     */
    public StartAttachmentResultSet(IDfSession session, StartWorkflowState state, String[] columnNames,
            int iAttachmentType) {
        m_iAttachmentType = iAttachmentType;
        if (state == null)
            throw new WrapperRuntimeException(new NullPointerException());
        m_session = session;
        m_locale = LocaleService.getLocale();
        // Null or empty extra columns leave just the 27 fixed columns; otherwise the extras are
        // merged in and also become attribute columns when they fall at position 10 or later.
        if (columnNames == null || columnNames.length == 0)
            m_columnNames = s_columnNames;
        else
            m_columnNames = Util.concatarray(s_columnNames, columnNames);
        // Sizes the map so one entry per column fits under the default 0.75 load factor without a
        // rehash; with the 27 fixed columns, (27 + 1) / 0.75 = 37.33, truncated to 37.
        m_rowMap = new HashMap((int) ((m_columnNames.length + 1) / 0.75F));
        // Only positions TOBJ_ATTR_START to the end go into the list, so the package columns,
        // which are not document attributes, are never requested from the repository.
        m_attrs = Util.buildAttrList(m_columnNames, TOBJ_ATTR_START, m_columnNames.length, new StringBuffer()).toString();
        // The attachment list is fetched here once; next() and readRow work from this reference
        // and never query the state again.
        m_attachList = state.getAttachments(m_iAttachmentType);
    }

    /**
     * Advances to the next row and returns false when no attachments remain. Example with
     * attachments A (status 1, two documents) and B (status 4): the first call selects A, fetches
     * its list and recurses to read document 0; the second reads document 1; the third runs past
     * A's list, closes it and recurses to B, giving a package-only row; the fourth finds no
     * attachment left and returns false. An attachment whose document list is empty yields no row
     * at all.
     */
    public boolean next() {
        try {
            boolean nextResult;

            // if no document is in the list
            // or the document index exceeded document list extent
            if (m_docList == null) {
                // Another attachment exists when the list size exceeds the next index; e.g. size 2
                // with m_iAttachIndex 1 gives 2 > 2, false, so iteration ends.
                if ((m_attachList.size() > (m_iAttachIndex + 1))) {
                    m_iAttachIndex++;

                    StartWorkflowState.AttachmentState attachment = (StartWorkflowState.AttachmentState) m_attachList
                            .get(m_iAttachIndex);

                    // Attachments with status 4 are not asked for documents; they produce exactly
                    // one row, and since m_docList stays null the following next() moves straight
                    // on to the next attachment.
                    if (attachment.getStatus() != 4) {
                        m_docList = attachment.getDocumentsEx(m_session, m_attrs);
                        // Reset so that the recursive call's pre-increment lands on document 0.
                        m_docIndex = -1;

                        // recursive call because we do not return any row
                        nextResult = next();
                    } else {
                        nextResult = true;

                        // create the record based on the
                        // attachment only
                        readRow();
                    }
                } else {
                    nextResult = false;
                }
            }

            else if (!((++m_docIndex) < m_docList.getCount())) {
                // Dropping the finished list sends the recursive call into the first branch, which
                // advances to the next attachment.
                closeDocResultSet();

                // recursive call because we don't return any row
                nextResult = next();
            }

            else {
                nextResult = true;
                readRow();
            }

            return nextResult;
        } catch (DfException de) {
            // Drops the current document list before rethrowing, so a later next() continues with
            // the following attachment rather than the failed one, whose index has already been
            // advanced.
            closeDocResultSet();

            throw new WrapperRuntimeException(de);
        }
    }

    /*
     * @see java.sql.ResultSet#close()
     */
    public void close() {
        // After close, m_attachList is null, so next() and readRow must not be called again on
        // this instance.
        closeDocResultSet();

        m_attachList = null;
    }

    /*
     * @see java.sql.ResultSet#getObject(int)
     */
    public Object getObject(int columnIndex) {
        // Column positions are 1-based as in JDBC; 0 or a value above the column count throws
        // ArrayIndexOutOfBoundsException. Before the first next(), the map is empty and every
        // column reads as null; on a status 4 row, the document attribute columns read as null
        // too.
        String columnName = m_columnNames[columnIndex - 1];

        return m_rowMap.get(columnName);
    }

    /*
     * @see java.sql.ResultSet#getMetaData()
     */
    public ResultSetMetaData getMetaData() {
        // Returns a fresh inner metadata object each call; it reads m_columnNames directly, so it
        // reports the same columns as getObject.
        return new StringArrayResultSetMetaData();
    }

    /**
     * Loads the bundle lazily on first call and caches it in m_nlsclass; subclasses may override
     * this to supply other label text.
     */
    protected NlsResourceClass getNlsResourceClass() {
        if (m_nlsclass == null)
            m_nlsclass = new NlsResourceBundle(s_bundleName);

        return m_nlsclass;
    }

    /**
     * Builds the current row from the document at m_docIndex, when one is in range, and from the
     * attachment at m_iAttachIndex. The attachment index must already be valid, which next()
     * ensures before calling here.
     */
    private void readRow() throws DfException {
        // Clearing first keeps document attributes of the previous row out of a package-only row.
        m_rowMap.clear();
        // document attributes are only read when a current document exists

        if ((m_docList != null) && (m_docIndex >= 0) && (m_docIndex < m_docList.getCount())) {
            readObjectAttrs((IDfTypedObject) m_docList.get(m_docIndex));
        }

        // Package columns are written after the document attributes, so for any shared column name
        // the attachment value wins.
        StartWorkflowState.AttachmentState attachment = (StartWorkflowState.AttachmentState) m_attachList.get(m_iAttachIndex);

        m_rowMap.put("packageName", attachment.getPackageName());
        m_rowMap.put("packageType", attachment.getRequiredType());
        // The required labels are joined with commas, e.g. labels "approved" and "draft" become
        // "approved,draft"; an empty label list gives "".
        m_rowMap.put("packageLabel", listToStr(attachment.getRequiredLabel(), ","));

        int status = attachment.getStatus();
        // Status 2 or 4 marks the package as manufactured; this is the same status 4 that next()
        // uses to emit a row without documents.
        boolean isManufactured = ((status == 2)
                || (status == 4));

        // Boolean columns are stored as the strings "true" or "false", not as Boolean objects.
        m_rowMap.put("isPackageManufactured", String.valueOf(isManufactured));

        boolean isOptional = attachment.isOptional();
        m_rowMap.put("isOptional", String.valueOf(isOptional));

        // The label text depends only on isOptional and comes from the bundle in m_locale.
        String sOptionalLabel = "";
        if (isOptional)
            sOptionalLabel = getNlsResourceClass().getString("MSG_LABEL_OPTIONAL_PACKAGE", m_locale);
        else
            sOptionalLabel = getNlsResourceClass().getString("MSG_LABEL_MANDATORY_PACKAGE", m_locale);

        m_rowMap.put("optionalLabel", sOptionalLabel);

        IDfId formTemplateId = attachment.getFormTemplateId();
        // Both a null id and an id whose isNull() is true count as no form template; the four form
        // columns then get empty strings and "false".
        if ((formTemplateId == null) || formTemplateId.isNull()) {
            m_rowMap.put("formTemplateId", "");
            m_rowMap.put("isFormUsed", String.valueOf(false));
            m_rowMap.put("useFormName", "");
            m_rowMap.put("useFormForProperties", String.valueOf(false));
        } else {
            String formName = attachment.getFormTemplateName();
            // The form template name is substituted for placeholder {0} in the localized
            // MSG_NEW_FORM_ATTACHMENT pattern.
            String message = MessageFormat.format(getNlsResourceClass().getString("MSG_NEW_FORM_ATTACHMENT", m_locale), new Object[]
            { formName });

            // The template id is stored in its string form so that every package column holds a
            // String.
            m_rowMap.put("formTemplateId", formTemplateId.toString());
            m_rowMap.put("isFormUsed", String.valueOf(true));
            m_rowMap.put("useFormName", message);

            boolean isFormForProperties = attachment.isFormForProperties();
            m_rowMap.put("useFormForProperties", String.valueOf(isFormForProperties));
        }
    }

    /**
     * Resets the document cursor only; m_iAttachIndex is left alone, so iteration resumes at the
     * next attachment.
     */
    private void closeDocResultSet() {
        if (m_docList != null) {
            m_docIndex = -1;
            m_docList = null;
        }
    }

    /**
     * Delegates to the IDfTypedObject overload by casting, so collections and typed objects are
     * read the same way.
     */
    void readObjectAttrs(IDfCollection collection) throws DfException {
        readObjectAttrs((IDfTypedObject) collection);
    }

    /**
     * Copies one value per attribute column, starting at TOBJ_ATTR_START, from the typed object
     * into m_rowMap under the column's own name.
     */
    void readObjectAttrs(IDfTypedObject typedObject) throws DfException {
        Object val;
        String column;
        int index;

        for (index = TOBJ_ATTR_START; index < m_columnNames.length; index++) {
            column = m_columnNames[index];

            // data type 4 is a time attribute
            if (typedObject.getAttrDataType(column) == IDfAttr.DM_TIME) {
                // Time attributes are stored as the value returned by getDate() on the attribute's
                // time; any other type is read as its string form.
                val = typedObject.getTime(column).getDate();
            } else
                val = typedObject.getString(column);

            m_rowMap.put(column, val);
        }
    }

    /**
     * Joins the list with the delimiter between elements, e.g. ["a","b","c"] and "," give "a,b,c",
     * and a single element gives just that element. Every element is cast to String, so a
     * non-String element throws ClassCastException.
     */
    private String listToStr(List values, String delimiter) {
        StringBuffer buf = new StringBuffer();
        int size = values.size();
        int index;

        // Appending the first element outside the loop means the delimiter appears only between
        // elements, never in front.
        if (size > 0)
            buf.append((String) values.get(0));

        for (index = 1; index < size; index++) {
            buf.append(delimiter).append((String) values.get(index));
        }

        return buf.toString();
    }

    /**
     * Metadata view over m_columnNames; only the column count, the column names and the wrapper
     * checks are answered, and every other call throws.
     */
    private class StringArrayResultSetMetaData implements ResultSetMetaData {
        public StringArrayResultSetMetaData() {
        }

        public int getColumnCount() {
            return m_columnNames.length;
        }

        /**
         * Positions are 1-based; out-of-range positions return null here, whereas getObject throws
         * for the same positions.
         */
        public String getColumnName(int pos) {
            String cn = null;
            if (pos > 0 && pos <= m_columnNames.length)
                cn = m_columnNames[pos - 1];

            return cn;
        }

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
        // Answers with this object when it implements the requested interface, e.g.
        // ResultSetMetaData.class; for any other interface it throws
        // UnsupportedOperationException.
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
     * Returns the same list the cursor walks, not a copy; it is null after close().
     */
    protected List getAttachmentList() {
        return m_attachList;
    }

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

    public void clearWarnings() {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public void deleteRow() {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Linear search that returns the 1-based position of the first exact, case-sensitive name
     * match, e.g. "object_name" at array index 12 gives 13. An unknown name returns 0 instead of
     * throwing; passing that 0 to getObject throws ArrayIndexOutOfBoundsException.
     */
    public int findColumn(String columnLabel) {
        int ret = 0;
        int idx;
        for (idx = 0; idx < m_columnNames.length; idx++) {
            if (columnLabel.equals(m_columnNames[idx])) {
                ret = idx + 1;
                break;
            }
        }
        return ret;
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

    /**
     * Lookup by name throws; callers translate names with findColumn and use getObject(int).
     */
    public Object getObject(String columnName) {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    public Object getObject(String columnName, Map map) {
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
        // Unlike most stubs, this one and the update stubs for Ref, Blob, Clob and Array throw
        // NotImplementedError directly, without wrapping it in WrapperRuntimeException.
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
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     * Subclass of AbstractMethodError, so it is an Error and is not caught by handlers that catch
     * only Exception unless it is wrapped first.
     */
    private static class NotImplementedError extends AbstractMethodError {
        public NotImplementedError() {
            super("Method not implemented");
        }

    }

  /**
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */
  public <T> T getObject(String columnLabel, Class<T> type)
  {
    // These later members throw UnsupportedOperationException rather than the NotImplementedError
    // used by the other stubs.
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

  /**
   * Throws even after close() has been called; the closed state is not tracked anywhere in this
   * class.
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

  /**
   * Returns this result set when it implements the requested interface, e.g. ResultSet.class; any
   * other interface gets UnsupportedOperationException.
   */
  public <T> T unwrap(Class<T> iface)
  {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    // True exactly when this object implements the interface, which is the case that unwrap can
    // satisfy.
    return iface.isInstance(this);
  }
}

/*
 * Lists the repository objects tied to one user as a forward-only java.sql.ResultSet of seven
 * String columns. The objects are groups whose users_names hold the user, ACLs naming the user as
 * accessor, alias sets with the user as an alias value, anything of those three kinds the user
 * owns, documents the user owns, and workflows the user supervises. The constructor runs one DQL
 * query per kind chosen by the filter mode and keeps each IDfCollection open. next drains the
 * collections in a fixed order, group first and workflow last. getObject(int) maps columns onto
 * the current collection; getMetaData names them.
 */
package com.seldevia.webcomponent.admin.user;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.util.DfcUtils;

import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Calendar;
import java.util.Map;

/**
 * This is the UserResultSet class.
 * This class is responsible for determining all of the objects that are affected or associated
 * to any changes that are made to any given user.
 */
public class UserResultSet implements ResultSet, Serializable
{

  // Collections.
  private IDfCollection m_groupCollection      = null;
  /**
   * Each stays null unless the filter mode passed to the constructor selects that object kind;
   * next and closeCollections skip the null ones.
   */
  private IDfCollection m_aclCollection        = null;
  private IDfCollection m_aliasSetCollection   = null;
  private IDfCollection m_documentCollection   = null;
  private IDfCollection m_workflowCollection   = null;
  /**
   * Points at the collection that next last advanced. Columns 2, 6 and 7 read from it, so it
   * stays null until next has returned a row.
   */
  private IDfCollection m_currentCollection    = null;

  // row in the jdbc.
  private int m_nRow;
  /**
   * Which collection supplied the current row, as one of the *_COLLECTION constants below; next
   * sets it and getObject columns 1, 3, 4 and 5 switch on it. Because it starts at 0, those
   * columns read the group collection if getObject is called before next.
   */
  private int m_collectionBeingProcessed;
  /**
   * Column names in getObject index order, so the name for column i sits at array slot i-1; the
   * inner metadata class reads this array directly.
   */
  private String[] m_columnNames;

  /**
   * Quoted into the where clause of every query after passing through DfUtil.escapeQuotedString.
   */
  private String m_userName;
  private String m_objectId;

  /**
   * Passed to every query's execute call; the queries run inside the constructor, so the session
   * must already be usable when the object is built.
   */
  private IDfSession m_dfcSession;

  /**
   * 0 requests all five collections and 1 to 5 request a single one; each single-kind value is one
   * more than the matching *_COLLECTION constant, so filter mode 4 yields rows with
   * m_collectionBeingProcessed 3. Any other value sets up nothing, and next returns false on its
   * first call.
   */
  private int m_filterMode;

  // Identify which collection is currently being processed.
  public static final int GROUP_COLLECTION = 0;
  public static final int ACL_COLLECTION = 1;
  public static final int ALIAS_SET_COLLECTION = 2;
  public static final int DOCUMENT_COLLECTION = 3;
  public static final int WORKFLOW_COLLECTION = 4;

  /**
   * Constructor.
   * @param userName The name of the user we are checking dependencies for
   *
   * @param session DfcSession to use
   *
   * @param filterMode What kind of objects to retrieve
   */
  public UserResultSet(String userName, IDfSession session, int filterMode)
  {
    // Fields are cleared, then the arguments stored, and only then are the queries run, because
    // setUpCollection reads the user name, session and filter mode.
    m_userName = null;
    m_objectId = null;
    m_dfcSession = null;
    m_groupCollection = null;
    m_aclCollection = null;
    m_aliasSetCollection = null;
    m_documentCollection = null;
    m_workflowCollection = null;
    m_currentCollection = null;

    m_nRow = -1;
    m_collectionBeingProcessed = 0;

    m_userName = userName;
    m_dfcSession = session;

    m_filterMode = filterMode;

    // Seven names for getObject columns 1 to 7; "type" is computed in getObject rather than read
    // from any query.
    m_columnNames = new String[] {"name", "r_object_id", "type", "owner", "description", "i_folder_id", "r_runtime_state"};

    // The queries execute here, so a DfException surfaces from the constructor as a
    // WrapperRuntimeException and no instance is returned.
    setUpCollection();
  }

  /**
   * Close.
   */
  public void close()
  {
    // Delegates to closeCollections; the fields keep their references afterwards, and isClosed
    // cannot report the state because it throws.
    closeCollections();
  }

  /**
   * Gets the Object at a particular column within a row.
   * @param columnIndex The index of the column (1-based)
   *
   * @return Object at columnIndex within the current row,
   *         null if columnIndex is invalid
   */
  public Object getObject(int columnIndex)
  {
    // Stays null for any index outside 1 to 7 and for column 5 of a workflow row. Every non-null
    // value is a String, so callers can cast the returned Object.
    String value = null;

    // Column 6 carries a real folder id only for document rows and column 7 a real runtime state
    // only for workflow rows; the other queries select constant literals under those attribute
    // names. Columns 2, 6 and 7 read m_currentCollection, which next sets, so next must have
    // returned true before any column is read.
    try {
      if (columnIndex == 1) {
        // Reading column 1 selects the collection used by columns 2, 6 and 7.
        switch (m_collectionBeingProcessed) {
          case GROUP_COLLECTION:
            value = m_groupCollection.getString("group_name");
            m_currentCollection = m_groupCollection;
            break;

          case ACL_COLLECTION:
            value = m_aclCollection.getString("object_name");
            m_currentCollection = m_aclCollection;
            break;

          case ALIAS_SET_COLLECTION:
            value = m_aliasSetCollection.getString("object_name");
            m_currentCollection = m_aliasSetCollection;
            break;

          case DOCUMENT_COLLECTION:
            value = m_documentCollection.getString("object_name");
            m_currentCollection = m_documentCollection;
            break;

          case WORKFLOW_COLLECTION:
            value = m_workflowCollection.getString("object_name");
            m_currentCollection = m_workflowCollection;
            break;

          default:
            value = null;
            break;
        }
      }
      else if (columnIndex == 2) {
        // Every query selects r_object_id, so this read works for whichever collection next
        // selected.
        value = m_currentCollection.getId("r_object_id").getId();
      }
      else if (columnIndex == 3) {
        // The type column is a constant per collection, not a queried attribute: a row from the
        // ACL collection yields "dm_acl".
        switch (m_collectionBeingProcessed) {
          case GROUP_COLLECTION:
            value = "dm_group";
            break;

          case ACL_COLLECTION:
            value = "dm_acl";
            break;

          case ALIAS_SET_COLLECTION:
            value = "dm_alias_set";
            break;

          case DOCUMENT_COLLECTION:
            value = "dm_document";
            break;

          case WORKFLOW_COLLECTION:
            value = "dm_workflow";
            break;

          default:
            value = null;
            break;
        }
      }
      else if (columnIndex == 4) {
        // Owner column; every query selects owner_name except the workflow query, which supplies
        // supervisor_name in this slot.
        switch (m_collectionBeingProcessed) {
          case GROUP_COLLECTION:
            value = m_groupCollection.getString("owner_name");
            break;

          case ACL_COLLECTION:
            value = m_aclCollection.getString("owner_name");
            break;

          case ALIAS_SET_COLLECTION:
            value = m_aliasSetCollection.getString("owner_name");
            break;

          case DOCUMENT_COLLECTION:
            value = m_documentCollection.getString("owner_name");
            break;

          case WORKFLOW_COLLECTION:
            value = m_workflowCollection.getString("supervisor_name");
            break;

          default:
            value = null;
            break;
        }
      }
      else if (columnIndex == 5) {
        // Reads whichever attribute each query selected for a description: description for groups
        // and ACLs, object_description for alias sets, subject for documents.
        switch (m_collectionBeingProcessed) {
          case GROUP_COLLECTION:
             value = m_groupCollection.getString("description");
             break;

          case ACL_COLLECTION:
             value = m_aclCollection.getString("description");
             break;

          case ALIAS_SET_COLLECTION:
             value = m_aliasSetCollection.getString("object_description");
             break;

          case DOCUMENT_COLLECTION:
             value = m_documentCollection.getString("subject");
             break;

          case WORKFLOW_COLLECTION:
             // The workflow query selects no description attribute, so this column is null for
             // every workflow row.
             value = null;
             break;

          default:
             value = null;
             break;
        }
      }
      else if(columnIndex == 6)
         value = m_currentCollection.getId("i_folder_id").getId();
      else if (columnIndex == 7)
        value = m_currentCollection.getValue("r_runtime_state").asString();
    }
    catch(DfException e) {
      // This class declares no SQLException, so a checked DfException is rethrown unchecked and
      // callers see a WrapperRuntimeException instead.
      throw new WrapperRuntimeException(e);
    }
    return value;
  }

  /**
   * Advances the first collection that still yields a row, trying group, ACL, alias set, document
   * and workflow in that order, and records it in both m_collectionBeingProcessed and
   * m_currentCollection. Rows therefore arrive grouped by kind: with two groups and one ACL,
   * successive calls return true for collections 0, 0 and 1, then false.
   */
  public boolean next()
  {
    m_nRow++;

    int nSize = 0;

    // Stays false when every collection is null or has no further row, which ends the iteration.
    boolean bHasNext = false;
    try {

      // The null check comes first because filter modes 1 to 5 leave four of the five collections
      // unset.
      if (m_groupCollection != null && m_groupCollection.next()) {
        // The literals 0 to 4 assigned in these branches equal the *_COLLECTION constants that
        // getObject switches on.
        m_collectionBeingProcessed = 0;
        m_currentCollection = m_groupCollection;
        bHasNext = true;
      }
      else if (m_aclCollection != null && m_aclCollection.next()) {
        m_collectionBeingProcessed = 1;
        m_currentCollection = m_aclCollection;
        bHasNext = true;
      }
      else if (m_aliasSetCollection != null && m_aliasSetCollection.next()) {
        m_collectionBeingProcessed = 2;
        m_currentCollection = m_aliasSetCollection;
        bHasNext = true;
      }
      else if (m_documentCollection != null && m_documentCollection.next()) {
        m_collectionBeingProcessed = 3;
        m_currentCollection = m_documentCollection;
        bHasNext = true;
      }
      else if (m_workflowCollection != null && m_workflowCollection.next()) {
        m_collectionBeingProcessed = 4;
        m_currentCollection = m_workflowCollection;
        bHasNext = true;
      }
    }
    catch(DfException e) {
      // Wrapped as in getObject; if the call fails, m_collectionBeingProcessed and
      // m_currentCollection keep the values from the last successful row.
      throw new WrapperRuntimeException(e);
    }

    return bHasNext;
  }

  /**
   * Sets up the group collection.
   */
  private void setUpGroupCollection()
  {
    try {
      // Each setUp method follows the same steps: build a fresh IDfQuery from the client, set its
      // DQL, and execute it on the stored session.
      IDfQuery query = DfcUtils.getClientX().getQuery();
      // Matches groups whose repeating users_names holds the user, through DQL any, or that the
      // user owns. A constant i_folder_id and 0 as r_runtime_state are selected so that columns 6
      // and 7 read the same attribute names from this collection as from the others.
      query.setDQL("select r_object_id,group_name,owner_name,description,'0000000000000000' as i_folder_id,0 as r_runtime_state FROM dm_group where any users_names = '" + DfUtil.escapeQuotedString(m_userName) + "' OR owner_name = '" + DfUtil.escapeQuotedString(m_userName) + "'");

      // The returned collection stays open until closeCollections, and only next advances its
      // cursor.
      m_groupCollection = query.execute(m_dfcSession, 0);
    }
    catch(DfException e) {
      throw new WrapperRuntimeException(e);
    }

  }

  /**
   * Sets up the ACL collection.
   */
  private void setUpACLCollection()
  {
    try {
      IDfQuery query = DfcUtils.getClientX().getQuery();

      // ACLs where any repeating r_accessor_name equals the user or the user is the owner; the
      // selected columns follow the group query except that object_name supplies the name.
      query.setDQL("select r_object_id,object_name,owner_name,description,'0000000000000000' as i_folder_id,0 as r_runtime_state FROM dm_acl where any r_accessor_name = '" + DfUtil.escapeQuotedString(m_userName) + "' OR owner_name = '" + DfUtil.escapeQuotedString(m_userName) + "'");
      m_aclCollection = query.execute(m_dfcSession, 0);
    }
    catch(DfException e) {
      throw new WrapperRuntimeException(e);
    }
  }

  /**
   * Sets up the alias set collection.
   */
  private void setUpAliasSetCollection()
  {
    try {
      IDfQuery query = DfcUtils.getClientX().getQuery();

      // Alias sets where any alias_value equals the user name or the user is the owner;
      // object_description is what getObject column 5 reads for this kind.
      query.setDQL("select r_object_id,object_name,owner_name,object_description,'0000000000000000' as i_folder_id,0 as r_runtime_state FROM dm_alias_set where any alias_value = '" + DfUtil.escapeQuotedString(m_userName) + "' OR owner_name = '" + DfUtil.escapeQuotedString(m_userName) + "'");
      m_aliasSetCollection = query.execute(m_dfcSession, 0);
    }
    catch(DfException e) {
      throw new WrapperRuntimeException(e);
    }
  }

  /**
   * Sets up the document collection.
   */
  private void setUpDocumentCollection()
  {
    try {
      IDfQuery query = DfcUtils.getClientX().getQuery();

      // Matches ownership only, and this is the only query that selects the stored i_folder_id;
      // subject is what getObject column 5 reads for documents.
      query.setDQL("select r_object_id,object_name,owner_name,subject,i_folder_id,0 as r_runtime_state FROM dm_document where owner_name = '" + DfUtil.escapeQuotedString(m_userName) + "'");

      m_documentCollection = query.execute(m_dfcSession, 0);
    }
    catch(DfException e) {
      throw new WrapperRuntimeException(e);
    }
  }

  /**
   * Sets up the workflow collection.
   */
  private void setUpWorkflowCollection()
  {
    try {
      IDfQuery query = DfcUtils.getClientX().getQuery();

      // Workflows the user supervises; supervisor_name feeds column 4 and the stored
      // r_runtime_state feeds column 7, and no description attribute is selected.
      query.setDQL("select r_object_id,object_name,supervisor_name,'0000000000000000' as i_folder_id,r_runtime_state FROM dm_workflow where supervisor_name = '" + DfUtil.escapeQuotedString(m_userName) + "'");

      m_workflowCollection = query.execute(m_dfcSession, 0);
    }
    catch(DfException e) {
      throw new WrapperRuntimeException(e);
    }

  }

  /**
   * Sets up the collections selected by the filter mode.
   */
  private void setUpCollection()
  {
    // Called once, from the constructor; no case matches a mode outside 0 to 5, so such a mode
    // leaves every collection null and the result set empty.
    switch (m_filterMode) {
      // Mode 0 builds all five collections in the same order in which next later drains them.
      case 0: // '\0'
        setUpGroupCollection();
        setUpACLCollection();
        setUpAliasSetCollection();
        setUpDocumentCollection();
        setUpWorkflowCollection();
        break;

      case 1: // '\001'
        setUpGroupCollection();
        break;

      case 2: // '\002'
        setUpACLCollection();
        break;

      case 3: // '\003'
        setUpAliasSetCollection();
        break;

      case 4: // '\004'
        setUpDocumentCollection();
        break;

      case 5: // '\005'
        setUpWorkflowCollection();
        break;
    }
  }

  /**
   * Closes all of the collections.
   */
  public void closeCollections()
  {
    // Each non-null collection is closed in turn; a DfException from any close is rethrown wrapped
    // and stops the sequence at that point.
    try {
      if (m_groupCollection != null)
        m_groupCollection.close();
      if (m_aclCollection != null)
        m_aclCollection.close();
      if (m_aliasSetCollection != null)
        m_aliasSetCollection.close();
      if (m_documentCollection != null)
        m_documentCollection.close();
      if (m_workflowCollection != null)
        m_workflowCollection.close();
    }
    catch(DfException e) {
      throw new WrapperRuntimeException(e);
    }
  }

  /**
   * Returns a new metadata object on each call; it shares this instance's m_columnNames, so it
   * reports the same seven names every time.
   */
  public final ResultSetMetaData getMetaData()
  {
    return new StringArrayResultSetMetaData();
  }

  /**
   * Only next moves the cursor: positioning members such as absolute, first, last, previous and
   * relative throw NotImplementedError.
   */
  public boolean absolute(int row)
  { throw new NotImplementedError();
  }

  public void afterLast()
  { throw new NotImplementedError();
  }

  public void beforeFirst()
  { throw new NotImplementedError();
  }

  public void cancelRowUpdates()
  { throw new NotImplementedError();
  }

  public void clearWarnings()
  { throw new NotImplementedError();
  }

  public void deleteRow()
  { throw new NotImplementedError();
  }

  /**
   * Lookup by label is unavailable here and in every getter that takes a label; map names to
   * indexes with getMetaData().getColumnName instead.
   */
  public int findColumn(String columnLabel)
  { throw new NotImplementedError();
  }

  public boolean first()
  { throw new NotImplementedError();
  }

  public java.sql.Array getArray(int columnIndex)
  { throw new NotImplementedError();
  }

  public java.sql.Array getArray(String columnLabel)
  { throw new NotImplementedError();
  }

  public java.io.InputStream getAsciiStream(int columnIndex)
  { throw new NotImplementedError();
  }

  public java.io.InputStream getAsciiStream(String columnLabel)
  { throw new NotImplementedError();
  }

  public BigDecimal getBigDecimal(int columnIndex)
  { throw new NotImplementedError();
  }

  public BigDecimal getBigDecimal(String columnLabel)
  { throw new NotImplementedError();
  }

  public BigDecimal getBigDecimal(int columnIndex, int scale)
  { throw new NotImplementedError();
  }

  public BigDecimal getBigDecimal(String columnLabel, int scale)
  { throw new NotImplementedError();
  }

  public java.io.InputStream getBinaryStream(int columnIndex)
  { throw new NotImplementedError();
  }

  public java.io.InputStream getBinaryStream(String columnLabel)
  { throw new NotImplementedError();
  }

  public java.sql.Blob getBlob(int columnIndex)
  { throw new NotImplementedError();
  }

  public java.sql.Blob getBlob(String columnLabel)
  { throw new NotImplementedError();
  }

  public boolean getBoolean(int columnIndex)
  { throw new NotImplementedError();
  }

  public boolean getBoolean(String columnLabel)
  { throw new NotImplementedError();
  }

  public byte getByte(int columnIndex)
  { throw new NotImplementedError();
  }

  public byte getByte(String columnLabel)
  { throw new NotImplementedError();
  }

  public byte[] getBytes(int columnIndex)
  { throw new NotImplementedError();
  }

  public byte[] getBytes(String columnLabel)
  { throw new NotImplementedError();
  }

  public Reader getCharacterStream(int columnIndex)
  { throw new NotImplementedError();
  }

  public Reader getCharacterStream(String columnLabel)
  { throw new NotImplementedError();
  }

  public java.sql.Clob getClob(int columnIndex)
  { throw new NotImplementedError();
  }

  public java.sql.Clob getClob(String columnLabel)
  { throw new NotImplementedError();
  }

  public int getConcurrency()
  { throw new NotImplementedError();
  }

  public String getCursorName()
  { throw new NotImplementedError();
  }

  public java.sql.Date getDate(int columnIndex)
  { throw new NotImplementedError();
  }

  public java.sql.Date getDate(int columnIndex, Calendar cal)
  { throw new NotImplementedError();
  }

  public java.sql.Date getDate(String columnLabel)
  { throw new NotImplementedError();
  }

  public java.sql.Date getDate(String columnLabel, Calendar cal)
  { throw new NotImplementedError();
  }

  public double getDouble(int columnIndex)
  { throw new NotImplementedError();
  }

  public double getDouble(String columnLabel)
  { throw new NotImplementedError();
  }

  public int getFetchDirection()
  { throw new NotImplementedError();
  }

  public int getFetchSize()
  { throw new NotImplementedError();
  }

  public float getFloat(int columnIndex)
  { throw new NotImplementedError();
  }

  public float getFloat(String columnLabel)
  { throw new NotImplementedError();
  }

  public int getInt(int columnIndex)
  { throw new NotImplementedError();
  }

  public int getInt(String columnLabel)
  { throw new NotImplementedError();
  }

  public long getLong(int columnIndex)
  { throw new NotImplementedError();
  }

  public long getLong(String columnLabel)
  { throw new NotImplementedError();
  }

  public Object getObject(int columnIndex, Map map)
  { throw new NotImplementedError();
  }

  public Object getObject(String columnLabel)
  { throw new NotImplementedError();
  }

  public Object getObject(String columnLabel, Map map)
  { throw new NotImplementedError();
  }

  public java.sql.Ref getRef(int columnIndex)
  { throw new NotImplementedError();
  }

  public java.sql.Ref getRef(String columnLabel)
  { throw new NotImplementedError();
  }

  /**
   * getRow throws, so a caller that needs a row position must count successful next calls itself.
   */
  public int getRow()
  { throw new NotImplementedError();
  }

  public short getShort(int columnIndex)
  { throw new NotImplementedError();
  }

  public short getShort(String columnLabel)
  { throw new NotImplementedError();
  }

  public java.sql.Statement getStatement()
  { throw new NotImplementedError();
  }

  /**
   * The typed getters, getString included, throw; read values with getObject(int) and cast them,
   * since it yields only Strings or null.
   */
  public String getString(int columnIndex)
  { throw new NotImplementedError();
  }

  public String getString(String columnLabel)
  { throw new NotImplementedError();
  }

  public java.sql.Time getTime(int columnIndex)
  { throw new NotImplementedError();
  }

  public java.sql.Time getTime(int columnIndex, Calendar cal)
  { throw new NotImplementedError();
  }

  public java.sql.Time getTime(String columnLabel)
  { throw new NotImplementedError();
  }

  public java.sql.Time getTime(String columnLabel, Calendar cal)
  { throw new NotImplementedError();
  }

  public java.sql.Timestamp getTimestamp(int columnIndex)
  { throw new NotImplementedError();
  }

  public java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal)
  { throw new NotImplementedError();
  }

  public java.sql.Timestamp getTimestamp(String columnLabel)
  { throw new NotImplementedError();
  }

  public java.sql.Timestamp getTimestamp(String columnLabel, Calendar cal)
  { throw new NotImplementedError();
  }

  public int getType()
  { throw new NotImplementedError();
  }

  public java.io.InputStream getUnicodeStream(int columnIndex)
  { throw new NotImplementedError();
  }

  public java.io.InputStream getUnicodeStream(String columnLabel)
  { throw new NotImplementedError();
  }

  public java.net.URL getURL(int columnIndex)
  { throw new NotImplementedError();
  }

  public java.net.URL getURL(String columnLabel)
  { throw new NotImplementedError();
  }

  public void updateRef(int columnIndex, java.sql.Ref x)
  { throw new NotImplementedError();
  }

  public void updateRef(String columnLabel, java.sql.Ref x)
  { throw new NotImplementedError();
  }

  public void updateBlob(int columnIndex, java.sql.Blob x)
  { throw new NotImplementedError();
  }

  public void updateBlob(String columnLabel, java.sql.Blob x)
  { throw new NotImplementedError();
  }

  public void updateClob(int columnIndex, java.sql.Clob x)
  { throw new NotImplementedError();
  }

  public void updateClob(String columnLabel, java.sql.Clob x)
  { throw new NotImplementedError();
  }

  public void updateArray(int columnIndex, java.sql.Array x)
  { throw new NotImplementedError();
  }

  public void updateArray(String columnLabel, java.sql.Array x)
  { throw new NotImplementedError();
  }

  /**
   * getWarnings and clearWarnings both throw, so there is no warning chain to inspect.
   */
  public java.sql.SQLWarning getWarnings()
  { throw new NotImplementedError();
  }

  /**
   * The result set is read-only: the insert, delete, refresh and update members throw.
   */
  public void insertRow()
  { throw new NotImplementedError();
  }

  public boolean isAfterLast()
  { throw new NotImplementedError();
  }

  public boolean isBeforeFirst()
  { throw new NotImplementedError();
  }

  public boolean isFirst()
  { throw new NotImplementedError();
  }

  public boolean isLast()
  { throw new NotImplementedError();
  }

  public boolean last()
  { throw new NotImplementedError();
  }

  public void moveToCurrentRow()
  { throw new NotImplementedError();
  }

  public void moveToInsertRow()
  { throw new NotImplementedError();
  }

  public boolean previous()
  { throw new NotImplementedError();
  }

  public void refreshRow()
  { throw new NotImplementedError();
  }

  public boolean relative(int rows)
  { throw new NotImplementedError();
  }

  public boolean rowDeleted()
  { throw new NotImplementedError();
  }

  public boolean rowInserted()
  { throw new NotImplementedError();
  }

  public boolean rowUpdated()
  { throw new NotImplementedError();
  }

  public void setFetchDirection(int direction)
  { throw new NotImplementedError();
  }

  public void setFetchSize(int rows)
  { throw new NotImplementedError();
  }

  public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length)
  { throw new NotImplementedError();
  }

  public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length)
  { throw new NotImplementedError();
  }

  public void updateBigDecimal(int columnIndex, BigDecimal x)
  { throw new NotImplementedError();
  }

  public void updateBigDecimal(String columnLabel, BigDecimal x)
  { throw new NotImplementedError();
  }

  public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length)
  { throw new NotImplementedError();
  }

  public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length)
  { throw new NotImplementedError();
  }

  public void updateBoolean(int columnIndex, boolean x)
  { throw new NotImplementedError();
  }

  public void updateBoolean(String columnLabel, boolean x)
  { throw new NotImplementedError();
  }

  public void updateByte(int columnIndex, byte x)
  { throw new NotImplementedError();
  }

  public void updateByte(String columnLabel, byte x)
  { throw new NotImplementedError();
  }

  public void updateBytes(int columnIndex, byte[] x)
  { throw new NotImplementedError();
  }

  public void updateBytes(String columnLabel, byte[] x)
  { throw new NotImplementedError();
  }

  public void updateCharacterStream(int columnIndex, Reader x, int length)
  { throw new NotImplementedError();
  }

  public void updateCharacterStream(String columnLabel, Reader x, int length)
  { throw new NotImplementedError();
  }

  public void updateDate(int columnIndex, java.sql.Date x)
  { throw new NotImplementedError();
  }

  public void updateDate(String columnLabel, java.sql.Date x)
  { throw new NotImplementedError();
  }

  public void updateDouble(int columnIndex, double x)
  { throw new NotImplementedError();
  }

  public void updateDouble(String columnLabel, double x)
  { throw new NotImplementedError();
  }

  public void updateFloat(int columnIndex, float x)
  { throw new NotImplementedError();
  }

  public void updateFloat(String columnLabel, float x)
  { throw new NotImplementedError();
  }

  public void updateInt(int columnIndex, int x)
  { throw new NotImplementedError();
  }

  public void updateInt(String columnLabel, int x)
  { throw new NotImplementedError();
  }

  public void updateLong(int columnIndex, long x)
  { throw new NotImplementedError();
  }

  public void updateLong(String columnLabel, long x)
  { throw new NotImplementedError();
  }

  public void updateNull(int columnIndex)
  { throw new NotImplementedError();
  }

  public void updateNull(String columnLabel)
  { throw new NotImplementedError();
  }

  public void updateObject(int columnIndex, Object x)
  { throw new NotImplementedError();
  }

  public void updateObject(int columnIndex, Object x, int scaleOrLength)
  { throw new NotImplementedError();
  }

  public void updateObject(String columnLabel, Object x)
  { throw new NotImplementedError();
  }

  public void updateObject(String columnLabel, Object x, int scaleOrLength)
  { throw new NotImplementedError();
  }

  public void updateRow()
  { throw new NotImplementedError();
  }

  public void updateShort(int columnIndex, short x)
  { throw new NotImplementedError();
  }

  public void updateShort(String columnLabel, short x)
  { throw new NotImplementedError();
  }

  public void updateString(int columnIndex, String x)
  { throw new NotImplementedError();
  }

  public void updateString(String columnLabel, String x)
  { throw new NotImplementedError();
  }

  public void updateTime(int columnIndex, java.sql.Time x)
  { throw new NotImplementedError();
  }

  public void updateTime(String columnLabel, java.sql.Time x)
  { throw new NotImplementedError();
  }

  public void updateTimestamp(int columnIndex, java.sql.Timestamp x)
  { throw new NotImplementedError();
  }

  public void updateTimestamp(String columnLabel, java.sql.Timestamp x)
  { throw new NotImplementedError();
  }

  /**
   * wasNull throws, so a null value has to be tested on the object that getObject returns.
   */
  public boolean wasNull()
  { throw new NotImplementedError();
  }

  /**
   * Subclasses AbstractMethodError, so it is an Error: catch (Exception) blocks do not catch it,
   * unlike the UnsupportedOperationException thrown by the newer members further down.
   */
  public static class NotImplementedError extends java.lang.AbstractMethodError
  {

    public NotImplementedError()
    {
      // Every throw site in the class shares this fixed message.
      super("Method not implemented");
    }
  }

  /**
   * As a non-static inner class it reads the enclosing result set's m_columnNames, so the column
   * count and names always follow that array.
   */
  private class StringArrayResultSetMetaData
      implements ResultSetMetaData
  {

    /**
     * Seven, the length of the array built in the outer constructor.
     */
    public int getColumnCount()
    {
      return m_columnNames.length;
    }

    /**
     * Counts from 1 like getObject: column 1 gives "name" and column 7 gives "r_runtime_state",
     * while 0, negative values and 8 or more give null rather than an exception.
     */
    public String getColumnName(int nColumn)
    {
      String columnName = null;
      if (nColumn > 0 && nColumn <= m_columnNames.length)
        columnName = m_columnNames[nColumn - 1];
      return columnName;
    }

    /**
     * Only getColumnCount and getColumnName return values; the catalog, type, size and flag
     * queries below all throw NotImplementedError.
     */
    public String getCatalogName(int column)
    { throw new NotImplementedError();
    }

    public String getColumnClassName(int column)
    { throw new NotImplementedError();
    }

    public int getColumnDisplaySize(int column)
    { throw new NotImplementedError();
    }

    public String getColumnLabel(int column)
    { throw new NotImplementedError();
    }

    public int getColumnType(int column)
    { throw new NotImplementedError();
    }

    public String getColumnTypeName(int column)
    { throw new NotImplementedError();
    }

    public int getPrecision(int column)
    { throw new NotImplementedError();
    }

    public int getScale(int column)
    { throw new NotImplementedError();
    }

    public String getSchemaName(int column)
    { throw new NotImplementedError();
    }

    public String getTableName(int column)
    { throw new NotImplementedError();
    }

    public boolean isAutoIncrement(int column)
    { throw new NotImplementedError();
    }

    public boolean isCaseSensitive(int column)
    { throw new NotImplementedError();
    }

    public boolean isCurrency(int column)
    { throw new NotImplementedError();
    }

    public boolean isDefinitelyWritable(int column)
    { throw new NotImplementedError();
    }

    public int isNullable(int column)
    { throw new NotImplementedError();
    }

    public boolean isReadOnly(int column)
    { throw new NotImplementedError();
    }

    public boolean isSearchable(int column)
    { throw new NotImplementedError();
    }

    public boolean isSigned(int column)
    { throw new NotImplementedError();
    }

    public boolean isWritable(int column)
    { throw new NotImplementedError();
    }

    public StringArrayResultSetMetaData()
    {
    }


    /**
     * Members that later versions of java.sql.ResultSetMetaData added; this class does not support them.
     */
    public <T> T unwrap(Class<T> iface)
    {
      // Returns this metadata object cast to iface when it already implements that type, for
      // example ResultSetMetaData; any other type throws UnsupportedOperationException.
      if (iface.isInstance(this))
        return iface.cast(this);
      throw new UnsupportedOperationException();
    }

    /**
     * True exactly when unwrap would return rather than throw.
     */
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
    throw new UnsupportedOperationException();
  }

  /**
   * Even the typed getObject overload for column indexes throws, so getObject(int) is the only way
   * to read data.
   */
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

  /**
   * Holdability is not reported, just as type and concurrency are not.
   */
  public int getHoldability()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Throws even after close has run, so the caller must keep track of whether it has closed the
   * result set.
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

  /**
   * NClob, SQLXML and RowId access throw UnsupportedOperationException as well.
   */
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
   * Unwraps only to types this object already is, such as ResultSet or Serializable; any other
   * type throws.
   */
  public <T> T unwrap(Class<T> iface)
  {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  /**
   * True exactly when unwrap would return instead of throwing.
   */
  public boolean isWrapperFor(Class<?> iface)
  {
    return iface.isInstance(this);
  }
}

package com.seldevia.webcomponent.library.workflow.reportdetails;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.workflow.report.IWorkflowReport;
import com.seldevia.services.workflow.report.IWorkflowReportBuilder;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.component.Component;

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
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public abstract class ReportDetailsResultSet implements ResultSet
{

  /**
   * The component that is the parent of this dataset.
   */
  protected Component m_parentComp = null;

  /**
   * The resource class  for this data set.
   */
  protected NlsResourceClass m_nlsclass = null;

  /**
   * The locale to use for message translation for this data set.
   */
  protected Locale m_locale = null;

  /**
   * The session to use when accessing the Docbase.
   */
  protected IDfSession m_session = null;

  /**
   * The report builder used to generate report data.
   */
  protected IWorkflowReportBuilder m_reportBuilder = null;

  /**
   * The report object containing the workflow audit trail.
   */
  protected IWorkflowReport m_wfReport = null;

  /**
   * Load the column names for the result set.
   * @return The names of the columns in the result set.
   */
  protected abstract String[] getColumnNames();

  /**
   * Return the resource class that will be used to localize
   * string values in the result set.
   * @return The resource class to localize string values in the result set.
   */
  protected abstract NlsResourceClass getNlsResourceClass();

  /**
   * Constructor. Initializes the result set.
   * @param parentComp The component which is the parent of this data set.
   * @param reportBuilder The report builder used to generate the report data
   * object that will populate this result set.
   * @param workflowId The workflow id for which the audit history is being
   * generated.
   * @throws DfException Workflow audit history could not be generated.
   */
  public ReportDetailsResultSet(Component parentComp,
      IWorkflowReportBuilder reportBuilder,
      NlsResourceClass nlsClass,
      String workflowId) throws DfException
  {
    this(parentComp, reportBuilder, nlsClass, workflowId, false);
  }

  /**
   * Constructor. Initializes the result set.
   * @param parentComp The component which is the parent of this data set.
   * @param reportBuilder The report builder used to generate the report data
   * object that will populate this result set.
   * @param workflowId The workflow id for which the audit history is being
   * generated.
   * @param runtimeReport Flag indicating if runtime statistics should be
   * included in the report.
   * @throws DfException Workflow audit history could not be generated.
   */
  public ReportDetailsResultSet(Component parentComp,
      IWorkflowReportBuilder reportBuilder,
      NlsResourceClass nlsClass,
      String workflowId,
      boolean runtimeReport) throws DfException
  {
    // Check for null input.
    if (reportBuilder == null)
    {
      // The NullPointerException is wrapped so callers see the same unchecked type that the other
      // failures in this class use.
      throw new WrapperRuntimeException(new NullPointerException());
    }

    // Set member vars.
    m_parentComp = parentComp;
    // parentComp must be non-null. It is read here, after the reportBuilder check, so a null value
    // fails with a plain NullPointerException instead of the wrapped one.
    m_session = parentComp.getDfSession();
    m_nlsclass = nlsClass;
    // The locale is taken from LocaleService when the set is built. Later locale changes do not
    // affect this instance's translated strings.
    m_locale = LocaleService.getLocale();
    m_reportBuilder = reportBuilder;

    // Generate the report data.
    DfId id = new DfId(workflowId);
    // The runtime variant adds runtime statistics to the report. Both builder calls take the same
    // id, so workflowId must parse as a DfId.
    if (runtimeReport)
    {
      m_wfReport = m_reportBuilder.getWFRuntimeReport(id);
    }
    else
    {
      m_wfReport = m_reportBuilder.getWFReport(id);
    }
    // A builder may return null when no history exists. Failing here guarantees m_wfReport is
    // non-null for every fully constructed instance.
    if (m_wfReport == null)
    {
      throw new WrapperRuntimeException("Workflow history does not exist for "
        + "workflow id: " + workflowId);
    }
  }

  /**
   * Getter. Accessor for workflow name.
   * @return The name of the workflow being analyzed.
   */
  public String getWorkflowName()
  {
    // The report is set and non-null after construction, so this guard matters only if a subclass
    // clears m_wfReport. In that case the getter returns null instead of throwing.
    if (m_wfReport == null) return null;
    String rval = null;
    try
    {
      rval = m_wfReport.getWorkflowName();
    }
    catch (DfException dfe)
    {
      // DfException is checked, and the public getters do not declare it, so it is rethrown
      // unchecked.
      throw new WrapperRuntimeException(dfe);
    }
    return rval;
  }

  /**
   * Getter. Accessor for workflow supervisor.
   * @return The supervisor for the workflow being analyzed.
   */
  public String getWorkflowSupervisor()
  {
    if (m_wfReport == null) return null;
    String rval = null;
    try
    {
      rval = m_wfReport.getSupervisorName();
    }
    catch (DfException dfe)
    {
      throw new WrapperRuntimeException(dfe);
    }
    return rval;
  }

  /**
   * Getter. Accessor for workflow runtime state.
   * @return a String representing the current state of the workflow.
   */
  public String getWorkflowStatus()
  {
    if (m_wfReport == null) return null;
    String rval = null;
    try
    {
      // The numeric state from the report is translated here, so this getter returns localized
      // text, not a state id.
      rval = getWorkflowRuntimeState(m_wfReport.getRuntimeState());
    }
    catch (DfException dfe)
    {
      throw new WrapperRuntimeException(dfe);
    }
    return rval;
  }

  /**
   * Map the runtime state id to a string indicating runtime state.
   * @param state The runtime state id.
   * @return a String representation of the runtime state.
   */
  protected String getWorkflowRuntimeState(int state)
  {
    // Any id outside 0 to 4 keeps this default key. For example, state 3 gives
    // MSG_WORKFLOW_STATE_HALTED, and state 7 gives MSG_WORKFLOW_STATE_UNKNOWN.
    String stateKey = "MSG_WORKFLOW_STATE_UNKNOWN";
    switch(state)
    {
    case 0:
      stateKey = "MSG_WORKFLOW_STATE_DORMANT";
      break;
    case 2:
      stateKey = "MSG_WORKFLOW_STATE_FINISHED";
      break;
    case 3:
      stateKey = "MSG_WORKFLOW_STATE_HALTED";
      break;
    case 1:
      stateKey = "MSG_WORKFLOW_STATE_RUNNING";
      break;
    case 4:
      stateKey = "MSG_WORKFLOW_STATE_TERMINATED";
      break;
    default:
      break;
    }
    // The lookup uses getNlsResourceClass(), not m_nlsclass, so the subclass's resource class must
    // define every key above.
    return getNlsResourceClass().getString(stateKey, m_locale);
  }

  /**
   * Getter. Accessor for workflow start date.
   * @return the start date of the workflow.
   */
  public IDfTime getWorkflowStartDate()
  {
    if (m_wfReport == null) return null;
    IDfTime rval = null;
    try
    {
      rval = m_wfReport.getStartDate();
    }
    catch (DfException dfe)
    {
      throw new WrapperRuntimeException(dfe);
    }
    return rval;
  }

  /**
   * A simple metadata class that is wired to the list of column names.
   * Only the column count and column names are available.
   */
  protected class StringArrayResultSetMetaData implements ResultSetMetaData
  {
    /**
     * Constructor.
     */
    public StringArrayResultSetMetaData()
    {
    }

    /**
     * Return the number of columns in the result set.
     * @see java.sql.ResultSetMetaData#getColumnCount
     */
    public int getColumnCount()
    {
      // The names are fetched on each call, so the metadata always reflects whatever
      // getColumnNames() currently returns.
      return getColumnNames().length;
    }

    /**
     * Return the column name at a specified index.
     * @see java.sql.ResultSetMetaData#getColumnName
     */
    public String getColumnName(int column)
    {
      String name = null;
      String[] columnNames = getColumnNames();
      // Column indexes start at 1, as in JDBC. An out-of-range index returns null instead of
      // throwing. With three columns, index 1 gives columnNames[0], and index 0 or 4 gives null.
      if (column > 0 && column <= columnNames.length)
      {
        name = columnNames[column - 1];
      }
      return name;
    }

    public String getCatalogName(int column)
    {
      // Only the column count and column names are supported. Every other metadata call throws,
      // and the error closes the owning result set.
      throw new WrapperRuntimeException(new NotImplementedError());
    }

    public String getColumnClassName(int column)
    {
      throw new WrapperRuntimeException(new NotImplementedError());
    }

    public int getColumnDisplaySize(int column)
    {
      throw new WrapperRuntimeException(new NotImplementedError());
    }

    public String getColumnLabel(int column)
    {
      throw new WrapperRuntimeException(new NotImplementedError());
    }

    public int getColumnType(int column)
    {
      throw new WrapperRuntimeException(new NotImplementedError());
    }

    public String getColumnTypeName(int column)
    {
      throw new WrapperRuntimeException(new NotImplementedError());
    }

    public int getPrecision(int column)
    {
      throw new WrapperRuntimeException(new NotImplementedError());
    }

    public int getScale(int column)
    {
      throw new WrapperRuntimeException(new NotImplementedError());
    }

    public String getSchemaName(int column)
    {
      throw new WrapperRuntimeException(new NotImplementedError());
    }

    public String getTableName(int column)
    {
      throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean isAutoIncrement(int column)
    {
      throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean isCaseSensitive(int column)
    {
      throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean isCurrency(int column)
    {
      throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean isDefinitelyWritable(int column)
    {
      throw new WrapperRuntimeException(new NotImplementedError());
    }

    public int isNullable(int column)
    {
      throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean isReadOnly(int column)
    {
      throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean isSearchable(int column)
    {
      throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean isSigned(int column)
    {
      throw new WrapperRuntimeException(new NotImplementedError());
    }

    public boolean isWritable(int column)
    {
      throw new WrapperRuntimeException(new NotImplementedError());
    }


    /**
     * Members that later versions of java.sql.ResultSetMetaData added; this class does not support them.
     */
    public <T> T unwrap(Class<T> iface)
    {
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
   * Given a column name, return the column position. Columns are numbered
   * starting with 1.
   * @param columnName The name of the column for which the position should
   * be determined.
   * @return The position of the column in the result set where the position
   * of the first column is 1. If the column does not exist in the result set,
   * an exception is thrown.
   */
  public int findColumn(String columnName)
  {
    // -1 marks "not found", because valid positions start at 1.
    int index = -1;
    String[] columnNames = getColumnNames();
    int length = columnNames.length;
    for (int i = 0; i < length; i++)
    {
      // columnName must be non-null, or equals() throws NullPointerException. With duplicate names
      // the first match wins. For example, with columns ["A","B","B"], the name "B" returns 2.
      if (columnName.equals(columnNames[i]))
      {
        index = i + 1;
        break;
      }
    }
    // An unknown name throws instead of returning a sentinel, so a caller never receives an
    // invalid index.
    if (index == -1)
    {
      throw new WrapperRuntimeException("Specified column does not exist: "
          + columnName);
    }
    return index;
  }

  /**
   * Return an instance of the metadata class specific to this result set.
   */
  public ResultSetMetaData getMetaData()
  {
    // A new metadata object is returned on every call. It reads column names from this result set,
    // not from a copy.
    return new StringArrayResultSetMetaData();
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#absolute
   */
  final public boolean absolute(int row)
  {
    // Only forward reading through the subclass's own methods is possible. Cursor positioning and
    // all typed getters and updaters below throw, and the error closes this result set.
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#afterLast
   */
  final public void afterLast()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#beforeFirst
   */
  final public void beforeFirst()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#cancelRowUpdates
   */
  final public void cancelRowUpdates()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#clearWarnings
   */
  final public void clearWarnings()
  {
    // Even warning housekeeping is unsupported, so generic JDBC code that calls clearWarnings() or
    // getWarnings() will fail and close this set.
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#deleteRow
   */
  final public void deleteRow()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#first
   */
  final public boolean first()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getArray(int)
   */
  final public Array getArray(int columnIndex)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getArray(java.lang.String)
   */
  final public Array getArray(String columnName)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getAsciiStream(int)
   */
  final public InputStream getAsciiStream(int columnIndex)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getAsciiStream(java.lang.String)
   */
  final public InputStream getAsciiStream(String columnName)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getBigDecimal(int)
   */
  final public BigDecimal getBigDecimal(int columnIndex)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getBigDecimal(java.lang.String)
   */
  final public BigDecimal getBigDecimal(String columnName)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getBigDecimal
   */
  final public BigDecimal getBigDecimal(int columnIndex, int scale)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getBigDecimal
   */
  final public BigDecimal getBigDecimal(String columnName, int scale)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getBinaryStream
   */
  final public InputStream getBinaryStream(int columnIndex)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getBinaryStream
   */
  final public InputStream getBinaryStream(String columnName)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getBlob(int)
   */
  final public Blob getBlob(int columnIndex)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getBlob(java.lang.String)
   */
  final public Blob getBlob(String columnName)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getBoolean(int)
   */
  final public boolean getBoolean(int columnIndex)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getBoolean(java.lang.String)
   */
  final public boolean getBoolean(String columnName)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getByte(int)
   */
  final public byte getByte(int columnIndex)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getByte(java.lang.String)
   */
  final public byte getByte(String columnName)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getBytes(int)
   */
  final public byte[] getBytes(int columnIndex)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getBytes(java.lang.String)
   */
  final public byte[] getBytes(String columnName)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getCharacterStream(int)
   */
  final public Reader getCharacterStream(int columnIndex)
  {
    throw new WrapperRuntimeException(new NotImplementedError());				 
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getCharacterStream(java.lang.String)
   */
  final public Reader getCharacterStream(String columnName)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getClob(int)
   */
  final public Clob getClob(int columnIndex)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getClob(java.lang.String)
   */
  final public Clob getClob(String columnName)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getConcurrency
   */
  final public int getConcurrency()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getCursorName
   */
  final public String getCursorName()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getDate(int)
   */
  final public Date getDate(int columnIndex)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getDate(int, java.util.Calendar)
   */
  final public Date getDate(int columnIndex, Calendar cal)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getDate(java.lang.String)
   */
  final public Date getDate(String columnName)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getDate(java.lang.String, java.util.Calendar)
   */
  final public Date getDate(String columnName, Calendar cal)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getDouble(int)
   */
  final public double getDouble(int columnIndex)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getDouble(java.lang.String)
   */
  final public double getDouble(String columnName)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getFetchDirection
   */
  final public int getFetchDirection()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getFetchSize
   */
  final public int getFetchSize()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getFloat(int)
   */
  final public float getFloat(int columnIndex)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getFloat(java.lang.String)
   */
  final public float getFloat(String columnName)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getInt(int)
   */
  final public int getInt(int columnIndex)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getInt(java.lang.String)
   */
  final public int getInt(String columnName)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getLong(int)
   */
  final public long getLong(int columnIndex)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getLong(java.lang.String)
   */
  final public long getLong(String columnName)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getObject(int, java.util.Map)
   */
  final public Object getObject(int columnIndex, Map typeMap)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getObject(java.lang.String, java.util.Map)
   */
  final public Object getObject(String columnName, Map typeMap)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getRef(int)
   */
  final public Ref getRef(int columnIndex)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getRef(java.lang.String)
   */
  final public Ref getRef(String columnName)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getRow
   */
  final public int getRow()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getShort(int)
   */
  final public short getShort(int columnIndex)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getShort(java.lang.String)
   */
 public short getShort(String columnName)
 {
    // Unlike the other getters here, this method is not final, so a subclass may override it.
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getStatement
   */
  final public Statement getStatement()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getString(int)
   */
  final public String getString(int columnIndex)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getString(java.lang.String)
   */
  final public String getString(String columnName)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getTime(int)
   */
  final public Time getTime(int columnIndex)
  {    
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getTime(int, java.util.Calendar)
   */
  final public Time getTime(int columnIndex, Calendar cal)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getTime(java.lang.String)
   */
  final public Time getTime(String columnName)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getTime(java.lang.String, java.util.Calendar)
   */
  final public Time getTime(String columnName, Calendar cal)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getTimestamp(int)
   */
  final public Timestamp getTimestamp(int columnIndex)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getTimestamp(int, java.util.Calendar)
   */
  final public Timestamp getTimestamp(int columnIndex, Calendar cal)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getTimestamp(java.lang.String)
   */
  final public Timestamp getTimestamp(String columnName)
  {    
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getTimestamp(java.lang.String, java.util.Calendar)
   */
  final public Timestamp getTimestamp(String columnName, Calendar cal)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getType
   */
  final public int getType()
  {    
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getUnicodeStream(int)
   */
  final public InputStream getUnicodeStream(int columnIndex)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getUnicodeStream(java.lang.String)
   */
  final public InputStream getUnicodeStream(String columnName)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getURL
   */
  public URL getURL(int columnIndex) {
    // This one and the getURL, updateRef, updateBlob, updateClob and updateArray methods below
    // throw the error directly instead of wrapping it in WrapperRuntimeException. Callers that
    // catch WrapperRuntimeException will not see these. They are also not final, so a subclass may
    // override them.
    throw new NotImplementedError();
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getURL
   */
  public URL getURL(String columnName) {
    throw new NotImplementedError();
  } 

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateRef
   */  
  public void updateRef(int columnIndex, Ref x) {
    throw new NotImplementedError();
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateRef
   */
  public void updateRef(String columnName, Ref x) {
    throw new NotImplementedError();
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateBlob
   */
  public void updateBlob(int columnIndex, Blob x) {
    throw new NotImplementedError();
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateBlob
   */
  public void updateBlob(String columnName, Blob x) {
    throw new NotImplementedError();
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateClob
   */
  public void updateClob(int columnIndex, Clob x){
    throw new NotImplementedError();    
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateClob
   */
  public void updateClob(String columnName, Clob x) {
    throw new NotImplementedError();
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateArray
   */
  public void updateArray(int columnIndex, Array x) {
    throw new NotImplementedError();
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateArray
   */
  public void updateArray(String columnName, Array x) {
    throw new NotImplementedError();
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#getWarnings
   */
  final public SQLWarning getWarnings()
  {
    throw new WrapperRuntimeException(new NotImplementedError());	
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#insertRow
   */
  final public void insertRow()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#isAfterLast
   */
  final public boolean isAfterLast()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#isBeforeFirst
   */
  final public boolean isBeforeFirst()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#isFirst
   */
  final public boolean isFirst()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#isLast
   */
  final public boolean isLast()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#last
   */
  final public boolean last()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#moveToCurrentRow
   */
  final public void moveToCurrentRow()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#moveToInsertRow
   */
  final public void moveToInsertRow()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#previous
   */
  final public boolean previous()
  {  
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#refreshRow
   */
  final public void refreshRow()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#relative
   */
  final public boolean relative(int row)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#rowDeleted
   */
  final public boolean rowDeleted()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#rowInserted
   */
  final public boolean rowInserted()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#rowUpdated
   */
  final public boolean rowUpdated()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#setFetchDirection
   */
  final public void setFetchDirection(int direction)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#setFetchSize
   */
  final public void setFetchSize(int rows)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream, int)
   */
  final public void updateAsciiStream(int columnIndex, InputStream x, int length)
  {
    throw new WrapperRuntimeException(new NotImplementedError());				 
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateAsciiStream(java.lang.String,
   * java.io.InputStream, int)
   */
  final public void updateAsciiStream(String columnName, InputStream x, int length)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateBigDecimal(int, java.math.BigDecimal)
   */
  final public void updateBigDecimal(int columnIndex, BigDecimal x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateBigDecimal(java.lang.String,
   * java.math.BigDecimal)
   */
  final public void updateBigDecimal(String columnName, BigDecimal x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());				  
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateBinaryStream(int, java.io.InputStream, int)
   */
  final public void updateBinaryStream(int columnIndex, InputStream x, int length)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateBinaryStream(java.lang.String,
   * java.io.InputStream, int)
   */
  final public void updateBinaryStream(String columnName, InputStream x, int length)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateBoolean(int, boolean)
   */
  final public void updateBoolean(int columnIndex, boolean x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateBoolean(java.lang.String, boolean)
   */
  final public void updateBoolean(String columnName, boolean x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateByte(int, byte)
   */
  final public void updateByte(int columnIndex, byte x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateByte(java.lang.String, byte)
   */
  final public void updateByte(String columnName, byte x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateBytes(int, byte[])
   */
  final public void updateBytes(int columnIndex, byte[] x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateBytes(java.lang.String, byte[])
   */
  final public void updateBytes(String columnName, byte[] x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateCharacterStream(int, java.io.Reader, int)
   */
  final public void updateCharacterStream(int columnIndex, Reader x, int length)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateCharacterStream(java.lang.String,
   * java.io.Reader, int)
   */
  final public void updateCharacterStream(String columnName, Reader reader, int length)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }


  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateDate(int, java.sql.Date)
   */
  final public void updateDate(int columnIndex, Date x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateDate(java.lang.String, java.sql.Date)
   */
  final public void updateDate(String columnName, Date x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateDouble(int, double)
   */
  final public void updateDouble(int columnIndex, double x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateDouble(java.lang.String, double)
   */
  final public void updateDouble(String columnName, double x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateFloat(int, float)
   */
  final public void updateFloat(int columnIndex, float x)
  {    
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateFloat(java.lang.String, float)
   */
  final public void updateFloat(String columnName, float x)
  {
     throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateInt(int, int)
   */
  final public void updateInt(int columnIndex, int x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateInt(java.lang.String, int)
   */
  final public void updateInt(String columnName, int x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateLong(int, long)
   */
  public void updateLong(int columnIndex, long x) {
    // Not final, like updateLong(String, long), so a subclass may override it. Any other update
    // method it calls would still throw.
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateLong(java.lang.String, long)
   */
  public void updateLong(String columnName, long x) {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateNull(int)
   */
  final public void updateNull(int columnIndex)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateNull(java.lang.String)
   */
  final public void updateNull(String columnName)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateObject(int, java.lang.Object)
   */
  final public void updateObject(int columnIndex, Object x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateObject(int, java.lang.Object, int)
   */
  final public void updateObject(int columnIndex, Object x, int scaleOrLength)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateObject(java.lang.String, java.lang.Object)
   */
  final public void updateObject(String columnName, Object x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateObject(java.lang.String, java.lang.Object, int)
   */
  final public void updateObject(String columnName, Object x, int scaleOrLength)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateRow
   */
  final public void updateRow()
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateShort(int, short)
   */
  final public void updateShort(int columnIndex, short x)
  {
      throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateShort(java.lang.String, short)
   */
  final public void updateShort(String columnName, short x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateString(int, java.lang.String)
   */
  final public void updateString(int columnIndex, String x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateString(java.lang.String, java.lang.String)
   */
  final public void updateString(String columnName, String x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateTime(int, java.sql.Time)
   */
  final public void updateTime(int columnIndex, Time x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateTime(java.lang.String, java.sql.Time)
   */
  final public void updateTime(String columnName, Time x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateTimestamp(int, java.sql.Timestamp)
   */
  final public void updateTimestamp(int columnIndex, Timestamp x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#updateTimestamp(java.lang.String, java.sql.Timestamp)
   */
  final public void updateTimestamp(String columnName, Timestamp x)
  {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Not implemented.
   * @see java.sql.ResultSet#wasNull
   */
  final public boolean wasNull()
  {
    // wasNull() also throws, so callers cannot use the usual JDBC check after reading a value.
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Constructing this error closes the owning result set as a side effect, so after any
   * unimplemented method is called the result set is closed and cannot be used again. A
   * SQLException from close() is ignored so that the caller still gets this error rather than a
   * close failure. Because it extends AbstractMethodError, it is an Error and not an Exception, so
   * a handler that catches only Exception will not stop it.
   */
  protected class NotImplementedError extends AbstractMethodError
  {
    public NotImplementedError()
    {
      super("Method not implemented");

      // When this error is constructed, close
      // the result set object.
      try { close(); } catch (SQLException se) {}
    }
  }

  /**
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */


  public Object getObject(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public Object getObject(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public <T> T getObject(String columnLabel, Class<T> type)
  {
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
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    return iface.isInstance(this);
  }
}

/*
 * Runs one DQL query against dm_audittrail for a single object id and exposes the matching
 * workflow audit events as a forward-only, read-only java.sql.ResultSet with four columns: event
 * label, target name, performer name and date. The constructor chooses which event names to fetch,
 * either all known events or the ones whose visibility flag is set, then builds the query and
 * keeps the returned collection open. Each next() advances that collection, and readRow copies the
 * current entry into a per-instance map, localizing the event label and picking the target field
 * by event kind; getObject(int) reads from that map. Apart from the static helpers, the ResultSet
 * members that do real work are next, close, getObject(int), getMetaData and the wrapper methods.
 * Most of the others throw a NotImplementedError, whose construction also closes the collection.
 * Callers must call next() before reading a row and close() when done.
 */
package com.seldevia.webcomponent.library.workflow.taskhistory;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;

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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TaskAuditHistoryResultSet implements ResultSet
{
  /**
   * Event ids, one per audit event name. The static block maps names to these ids and readRow
   * switches on them. Each id is also an index into a caller's visibility array, so the ids must
   * stay distinct and cover 0 through EVENT_COUNT - 1.
   */
  private static final int DM_STARTEDWORKITEM = 0;
  private static final int DM_SELECTEDWORKITEM = 1;
  private static final int DM_COMPLETEDWORKITEM = 2;
  private static final int DM_DELEGATEDWORKITEM = 3;
  private static final int DM_WAITINGONEVENT = 4;
  private static final int DM_STARTWORKFLOW = 5;
  private static final int DM_FINISHWORKFLOW = 6;
  private static final int DM_ABORTWORKFLOW = 7;
  private static final int DM_CHANGESTATEWORKFLOW = 8;
  private static final int DM_AUTOTRANSACTIVITY = 9;
  private static final int DM_CHANGEDACTIVITYINSTANCESTATE = 10;
  private static final int DM_CHANGESTATEACTIVITY = 11;
  private static final int DM_CHANGESTATEPROCESS = 12;
  private static final int DM_WF_RESOLVE_FAILURE = 13;
  private static final int DM_WF_AUTODELEGATE_FAILURE = 14;
  private static final int DM_ADDNOTE = 15;
  private static final int DM_REMOVENOTE = 16;
  private static final int DM_ADDPACKAGE = 17;
  private static final int DM_REMOVEPACKAGE = 18;
  private static final int DM_PORTSELECT = 19;
  private static final int DM_SIGNOFF = 20;
  /**
   * Shared map from audit event name to its DM_* id, filled once in the static block. Its
   * declaration comes before that block, so static initialization has created the map by the time
   * the block runs its puts. Instances that show every event read this map directly, so it must
   * not change after class setup.
   */
  private static final HashMap s_events = new HashMap();

  /**
   * Number of distinct event names in s_events, 21 with the entries below. A visibility array
   * passed to the constructor is honoured only when its length equals this value.
   */
  public static final int EVENT_COUNT;
  /**
   * EVENT_COUNT flags, all set to true in the static block.
   */
  private static final boolean[] s_visibilityAll;
  /**
   * Attribute list for the SELECT. time_stamp is its third entry, which is what ORDER BY 3 in the
   * constructor's query sorts on, so reordering this list changes the row order.
   */
  private static final String s_attributes = "event_name, user_name, time_stamp, string_1, string_2, string_3, string_4, string_5,id_1, id_2, id_5";
  /**
   * Resource bundle class name, used only when getNlsResourceClass finds no resource class set.
   */
  private static final String s_bundleName = "com.seldevia.webcomponent.library.workflow.taskhistory.TaskHistoryResultSetNlsProp";
  /**
   * Values of the current row, keyed by column name. readRow overwrites the same four keys on
   * every row, so getObject sees the latest row read. Before the first successful next() the map
   * is empty and getObject returns null.
   */
  private HashMap m_rowMap;
  /**
   * Column order used by getObject and the metadata. It refers to the same array object as
   * s_columnNames, so changing an element would affect every instance.
   */
  protected String[] m_columnNames;
  /**
   * Open audit-trail query result. It stays null when no event is selected, which makes next()
   * return false at once.
   */
  private IDfCollection m_collection = null;
  /**
   * Either the shared s_events or a filtered copy holding only the visible events. It decides both
   * the IN list of the query and the id lookup in readRow.
   */
  private HashMap m_events;
  private NlsResourceClass m_nlsclass;
  private Locale m_locale;
  private IDfSession m_session;
  private static final String[] s_columnNames;

  /**
   * Builds a result set covering every known event, since a null visibility array selects
   * s_events.
   */
  public TaskAuditHistoryResultSet(IDfSession session, NlsResourceClass nlsclass, String objId)
  {
    this(session, nlsclass, null, objId);
  }

  public TaskAuditHistoryResultSet(IDfSession session, NlsResourceClass nlsclass, boolean[] vis, String objId)
  {
    // All three arguments are required. A missing one is reported as a NullPointerException
    // wrapped in WrapperRuntimeException before any query runs.
    if ((session == null) || (nlsclass == null) || (objId == null))
      throw new WrapperRuntimeException(new NullPointerException());

    m_session = session;
    m_nlsclass = nlsclass;
    // The locale is captured once here and used for every message lookup of this instance.
    m_locale = LocaleService.getLocale();
    m_columnNames = s_columnNames;
    // Sizes the map so the four column entries fit without a rehash: (4 + 1) / 0.75 gives 6.67,
    // cast to 6, which HashMap rounds up to a table of 8 with a threshold of 6.
    m_rowMap = new HashMap((int)((m_columnNames.length + 1) / 0.75F));

    // A visibility array of the wrong length, or none, falls back to all events. With length
    // EVENT_COUNT, each event is kept only when vis[id] is true; for example, a true only at index
    // 20 keeps just dm_signoff.
    if ((vis != null) && (vis.length == EVENT_COUNT)) {
      m_events = new HashMap();
      for (String event : (Set<String>)s_events.keySet()) {
        Integer index = (Integer)s_events.get(event);
        if (vis[index.intValue()]) {
          m_events.put(event, index);
        }
      }
    }
    else {
      // Shares the static map instead of copying it; readRow only reads from it.
      m_events = s_events;
    }

    try
    {
      // If every flag was false, the map is empty, no query runs, and the result set has no rows.
      if (m_events.size() > 0) {
        // Produces SELECT followed by s_attributes, FROM dm_audittrail WHERE id_1 equals the
        // quoted object id AND event_name IN the selected names, ORDER BY 3, so rows come sorted
        // by time_stamp.
        StringBuffer sb = new StringBuffer("SELECT ");

        sb.append(s_attributes);
        // quotes in the id are doubled so the DQL literal stays intact
        sb.append(" FROM dm_audittrail WHERE id_1='").append(objId.replace("'", "''")).append("' AND event_name IN (");

        // The event-name keys of m_events are passed with the buffer to
        // WorkflowUtil.buildValueList. The closing parenthesis and the ordering clause are
        // appended to what it returns.
        WorkflowUtil.buildValueList(m_events.keySet().iterator(), sb).append(") ORDER BY 3");

        IDfQuery qry = DfcUtils.getClientX().getQuery();
        qry.setDQL(sb.toString());
        // Runs as a read query. The returned collection is held in m_collection until close()
        // runs, whether called by the caller, by a failing next(), or by an unsupported member.
        m_collection = qry.execute(m_session, IDfQuery.DF_READ_QUERY);
      }
    } catch (DfException e) {
      // Closes before wrapping and rethrowing the DfException. close() checks for null, so this
      // also works when the query never produced a collection.
      close();
      throw new WrapperRuntimeException(e);
    }
  }

  /**
   * Advances the underlying collection and, on success, copies that entry into m_rowMap so
   * getObject can read it. Returns false when there is no collection or no further row.
   */
  public boolean next()
  {
    boolean next = false;
    try
    {
      // The null check makes a result set without a query behave as an empty one instead of
      // failing.
      next = (m_collection != null) && (m_collection.next());

      if (next)
        readRow();
    }
    catch (DfException e) {
      // A failure while advancing or reading closes the collection first, so the caller only
      // handles the wrapped exception. If closing itself fails, close's own
      // WrapperRuntimeException leaves this method instead.
      close();
      throw new WrapperRuntimeException(e);
    }

    return next;
  }

  /**
   * Closes the query collection if one was opened; a DfException from closing is rethrown wrapped
   * in WrapperRuntimeException.
   */
  public void close()
  {
    if (m_collection != null)
      try {
        m_collection.close();
      } catch (DfException e) {
        throw new WrapperRuntimeException(e);
      }
  }

  /**
   * Columns are 1-based in s_columnNames order: 1 eventName, 2 targetName, 3 performerName, 4
   * date. An index outside 1 to 4 raises ArrayIndexOutOfBoundsException.
   */
  public Object getObject(int columnIndex)
  {
    return m_rowMap.get(m_columnNames[(columnIndex - 1)]);
  }

  /**
   * Enumerates every event name in the shared s_events map, regardless of any instance's
   * visibility flags. HashMap gives no fixed order.
   */
  public static Enumeration eventNames()
  {
    return new Enumeration() {
      Iterator iterator = TaskAuditHistoryResultSet.s_events.keySet().iterator();

      public boolean hasMoreElements() {
        return iterator.hasNext();
      }

      public Object nextElement() { return iterator.next(); } 
    };
  }

  /**
   * Returns a shallow copy of the name-to-id map. Callers can learn which index of a visibility
   * array controls which event without being able to alter the shared map; for example, dm_signoff
   * maps to 20, so vis[20] controls it.
   */
  public static Map eventVisibilityIndexMap()
  {
    return (Map)s_events.clone();
  }

  /**
   * Builds a new metadata object on each call. It reports only the column count and names, taken
   * from this instance's m_columnNames.
   */
  public ResultSetMetaData getMetaData() {
    return new StringArrayResultSetMetaData();
  }

  /**
   * Turns the current collection entry into the four column values. The date comes from time_stamp
   * and the performer from user_name for every event. The event label and the target depend on the
   * event id, as chosen in the switch below.
   */
  private void readRow()
    throws DfException
  {
    String event = m_collection.getString("event_name");
    // The target starts empty, so event kinds that carry no target, such as the note events, store
    // an empty targetName rather than a value from the previous row.
    String target = "";
    String performer = "";

    m_rowMap.put("date", m_collection.getTime("time_stamp").getDate());
    m_rowMap.put("performerName", m_collection.getString("user_name"));

    // The query selects only event names that are keys of m_events, so this lookup is expected to
    // succeed. The case labels are the DM_* event ids that the static block maps the event
    // names to.
    switch (((Integer)m_events.get(event)).intValue())
    {
    // Workflow-level events need only a localized label; no target is read.
    case DM_FINISHWORKFLOW:
    case DM_STARTWORKFLOW:
    case DM_ABORTWORKFLOW:
    case DM_WAITINGONEVENT:
    case DM_CHANGESTATEWORKFLOW:
      event = nlsEventName(event);
      break;
    // These activity and failure events take their target from string_2 of the audit entry.
    case DM_AUTOTRANSACTIVITY:
    case DM_CHANGEDACTIVITYINSTANCESTATE:
    case DM_WF_RESOLVE_FAILURE:
    case DM_CHANGESTATEPROCESS:
    case DM_WF_AUTODELEGATE_FAILURE:
      target = m_collection.getString("string_2");
      event = nlsEventName(event);
      break;
    // Work item events likewise use string_2 as the target.
    case DM_STARTEDWORKITEM:
    case DM_SELECTEDWORKITEM:
    case DM_COMPLETEDWORKITEM:
    case DM_DELEGATEDWORKITEM:
      target = m_collection.getString("string_2");
      event = nlsEventName(event);
      break;
    // The new state in string_4 is localized and substituted into the event's message. For
    // example, when string_4 is paused, the label carries the MSG_STATE_PAUSED text, or the raw
    // word if that key has no message.
    case DM_CHANGESTATEACTIVITY:
      String state = nlsState(m_collection.getString("string_4"));
      event = nlsEventName(event, new Object[] { state });
      target = m_collection.getString("string_2");

      break;
    // Port selection uses string_2 as its target.
    case DM_PORTSELECT:
      target = m_collection.getString("string_2");
      event = nlsEventName(event);

      break;
    // Package events name the target by loading the object in id_5 through the session and reading
    // its object name, which costs one object fetch per row. A null or null-valued id leaves the
    // target empty. The cast requires that object to be an IDfSysObject, otherwise a
    // ClassCastException ends the read.
    case DM_ADDPACKAGE:
    case DM_REMOVEPACKAGE:
      IDfId id = m_collection.getId("id_5");
      target = ((id == null) || (id.isNull())) ? "" : 
        ((IDfSysObject)m_session.getObject(id)).getObjectName();

      event = nlsEventName(event);
      break;
    // Sign-off events read their target from string_3 instead of string_2.
    case DM_SIGNOFF:
      target = m_collection.getString("string_3");
      event = nlsEventName(event);

      break;
    // Note events get only a localized label, then fall through to the empty default, leaving the
    // target empty.
    case DM_ADDNOTE:
    case DM_REMOVENOTE:
      event = nlsEventName(event);
    default:
    }

    // Both values are stored after the switch, so every row replaces the previous row's target and
    // label.
    m_rowMap.put("targetName", target);
    m_rowMap.put("eventName", event);
  }

  /**
   * Maps the six known workflow state strings to their message keys and localizes them. An
   * unrecognized state, or a key without a message, is returned as given.
   */
  private String nlsState(String state)
  {
    String nlsState = null;

    // Matching is exact and case-sensitive, so Paused with a capital letter would not match
    // paused.
    if (state.equals("dormant"))
      nlsState = getNlsResourceClass().getString("MSG_STATE_DORMANT", m_locale);
    else if (state.equals("active"))
      nlsState = getNlsResourceClass().getString("MSG_STATE_ACTIVE", m_locale);
    else if (state.equals("finished"))
      nlsState = getNlsResourceClass().getString("MSG_STATE_FINISHED", m_locale);
    else if (state.equals("paused"))
      nlsState = getNlsResourceClass().getString("MSG_STATE_PAUSED", m_locale);
    else if (state.equals("halted"))
      nlsState = getNlsResourceClass().getString("MSG_STATE_HALTED", m_locale);
    else if (state.equals("running")) {
      nlsState = getNlsResourceClass().getString("MSG_STATE_RUNNING", m_locale);
    }

    return (nlsState != null) ? nlsState : state;
  }

  /**
   * The raw audit event name is itself the resource key. When the bundle has no entry, the
   * untranslated name is shown instead.
   */
  private String nlsEventName(String event)
  {
    String nlsEvent = getNlsResourceClass().getString(event, m_locale);
    return (nlsEvent != null) ? nlsEvent : event;
  }

  /**
   * Same lookup, but passes substitution values into the message. Used where the label must
   * include the localized state.
   */
  private String nlsEventName(String event, Object[] substitutionValues)
  {
    String nlsEvent = getNlsResourceClass().getString(event, substitutionValues, m_locale);
    return (nlsEvent != null) ? nlsEvent : event;
  }

  /**
   * Returns the resource class supplied to the constructor, creating one from s_bundleName only
   * when the field is null. Being protected and non-final, it can be overridden to supply messages
   * from elsewhere.
   */
  protected NlsResourceClass getNlsResourceClass()
  {
    if (m_nlsclass == null)
      m_nlsclass = new NlsResourceBundle(s_bundleName);

    return m_nlsclass;
  }

  /**
   * This and the following ResultSet members, up to getUnicodeStream, are not supported. They
   * throw a WrapperRuntimeException around a NotImplementedError. Building that error calls
   * close(), so calling any of them also closes the query collection.
   */
  public boolean absolute(int row)
  {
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
   * Column lookup by name is not supported, so callers must use getObject with the 1-based index.
   */
  public int findColumn(String columnLabel) {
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
   * Only the index form of getObject reads row data; this name-based form throws like the other
   * unsupported members.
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
   * No row counter is kept; rows exist only as the collection's current entry.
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
   * These URL, Ref, Blob, Clob and Array members throw the NotImplementedError itself rather than
   * a WrapperRuntimeException. As an AbstractMethodError subclass it is an Error, not an
   * exception, yet creating it still closes the collection.
   */
  public URL getURL(int columnIndex) {
    throw new NotImplementedError();
  }

  public URL getURL(String columnLabel) {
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

  /**
   * Warnings are neither collected nor cleared; reading them throws and closes the collection like
   * the other unsupported members.
   */
  public SQLWarning getWarnings()
  {
   throw new WrapperRuntimeException(new NotImplementedError()); }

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

  /**
   * Reading is forward-only: previous, absolute, relative, first and last all throw, so rows can
   * be visited once, in time_stamp order.
   */
  public boolean previous() {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  public void refreshRow() {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  public boolean relative(int row) {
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

  /**
   * Null checks go through the value itself: callers test the object returned by getObject for
   * null instead.
   */
  public boolean wasNull() {
    throw new WrapperRuntimeException(new NotImplementedError());
  }

  /**
   * Runs once when the class loads, after s_events has been created. It fills the name-to-id map,
   * derives EVENT_COUNT and the all-true flag array from it, and sets the column list every
   * instance uses.
   */
  static
  {
    s_events.put("dm_startedworkitem", new Integer(DM_STARTEDWORKITEM));
    s_events.put("dm_selectedworkitem", new Integer(DM_SELECTEDWORKITEM));
    s_events.put("dm_completedworkitem", new Integer(DM_COMPLETEDWORKITEM));
    s_events.put("dm_delegatedworkitem", new Integer(DM_DELEGATEDWORKITEM));
    s_events.put("dm_changedactivityinstancestate", new Integer(DM_CHANGEDACTIVITYINSTANCESTATE));
    s_events.put("dm_startworkflow", new Integer(DM_STARTWORKFLOW));
    s_events.put("dm_finishworkflow", new Integer(DM_FINISHWORKFLOW));
    s_events.put("dm_abortworkflow", new Integer(DM_ABORTWORKFLOW));
    s_events.put("dm_changestateworkflow", new Integer(DM_CHANGESTATEWORKFLOW));
    s_events.put("dm_autotransactivity", new Integer(DM_AUTOTRANSACTIVITY));
    s_events.put("dm_portselect", new Integer(DM_PORTSELECT));
    s_events.put("dm_changestateactivity", new Integer(DM_CHANGESTATEACTIVITY));
    s_events.put("dm_changestateprocess", new Integer(DM_CHANGESTATEPROCESS));
    s_events.put("dm_wf_resolve_failure", new Integer(DM_WF_RESOLVE_FAILURE));
    s_events.put("dm_wf_autodelegate_failure", new Integer(DM_WF_AUTODELEGATE_FAILURE));
    s_events.put("dm_addpackage", new Integer(DM_ADDPACKAGE));
    s_events.put("dm_removepackage", new Integer(DM_REMOVEPACKAGE));
    s_events.put("dm_addnote", new Integer(DM_ADDNOTE));
    s_events.put("dm_removenote", new Integer(DM_REMOVENOTE));
    s_events.put("dm_waitingonevent", new Integer(DM_WAITINGONEVENT));
    s_events.put("dm_signoff", new Integer(DM_SIGNOFF));

    // Counted from the map, so adding an event name here changes the length a visibility array
    // must have. Each new id must equal the next free index for vis[id] to stay in range.
    EVENT_COUNT = s_events.size();

    s_visibilityAll = new boolean[EVENT_COUNT];
    Arrays.fill(s_visibilityAll, true);

    // Column order that getObject and the metadata both follow. readRow stores values under these
    // same names.
    s_columnNames = new String[] { "eventName", "targetName", "performerName", "date" };
  }

  /**
   * Error type thrown by the unsupported members. As an inner class it is bound to the result set
   * that creates it, and its constructor closes that result set's collection.
   */
  private class NotImplementedError extends AbstractMethodError
  {
    public NotImplementedError()
    {
      super("Method not implemented");
      // Any unsupported call therefore releases the query collection, even if the caller catches
      // and ignores the thrown error. If close fails, its WrapperRuntimeException is thrown from
      // this constructor instead.
      close();
    }
  }

  /**
   * Minimal metadata view over the outer instance's column names. Only getColumnCount,
   * getColumnName and the wrapper methods return values.
   */
  private class StringArrayResultSetMetaData
    implements ResultSetMetaData
  {
    public StringArrayResultSetMetaData()
    {
    }

    /**
     * Gives 4 with the column list set in the static block.
     */
    public int getColumnCount()
    {
      return TaskAuditHistoryResultSet.this.m_columnNames.length;
    }

    /**
     * Returns null instead of throwing for a column outside 1 to the column count. For example,
     * column 2 gives targetName, while 0 or 5 give null.
     */
    public String getColumnName(int column)
    {
      String name = null;

      if ((column > 0) && (column <= TaskAuditHistoryResultSet.this.m_columnNames.length))
      {
        name = TaskAuditHistoryResultSet.this.m_columnNames[(column - 1)];
      }

      return name; } 
    /**
     * The remaining metadata members throw through the outer class's NotImplementedError, so they
     * too close the outer result set's collection.
     */
    public String getCatalogName(int column) { throw new WrapperRuntimeException(new TaskAuditHistoryResultSet.NotImplementedError());
    }

    public String getColumnClassName(int column) {
      throw new WrapperRuntimeException(new TaskAuditHistoryResultSet.NotImplementedError());
    }

    public int getColumnDisplaySize(int column) {
      throw new WrapperRuntimeException(new TaskAuditHistoryResultSet.NotImplementedError());
    }

    public String getColumnLabel(int column) {
      throw new WrapperRuntimeException(new TaskAuditHistoryResultSet.NotImplementedError());
    }

    public int getColumnType(int column) {
      throw new WrapperRuntimeException(new TaskAuditHistoryResultSet.NotImplementedError());
    }

    public String getColumnTypeName(int column) {
      throw new WrapperRuntimeException(new TaskAuditHistoryResultSet.NotImplementedError());
    }

    public int getPrecision(int column) {
      throw new WrapperRuntimeException(new TaskAuditHistoryResultSet.NotImplementedError());
    }

    public int getScale(int column) {
      throw new WrapperRuntimeException(new TaskAuditHistoryResultSet.NotImplementedError());
    }

    public String getSchemaName(int column) {
      throw new WrapperRuntimeException(new TaskAuditHistoryResultSet.NotImplementedError());
    }

    public String getTableName(int column) {
      throw new WrapperRuntimeException(new TaskAuditHistoryResultSet.NotImplementedError());
    }

    public boolean isAutoIncrement(int column) {
      throw new WrapperRuntimeException(new TaskAuditHistoryResultSet.NotImplementedError());
    }

    public boolean isCaseSensitive(int column) {
      throw new WrapperRuntimeException(new TaskAuditHistoryResultSet.NotImplementedError());
    }

    public boolean isCurrency(int column) {
      throw new WrapperRuntimeException(new TaskAuditHistoryResultSet.NotImplementedError());
    }

    public boolean isDefinitelyWritable(int column) {
      throw new WrapperRuntimeException(new TaskAuditHistoryResultSet.NotImplementedError());
    }

    public int isNullable(int column) {
      throw new WrapperRuntimeException(new TaskAuditHistoryResultSet.NotImplementedError());
    }

    public boolean isReadOnly(int column) {
      throw new WrapperRuntimeException(new TaskAuditHistoryResultSet.NotImplementedError());
    }

    public boolean isSearchable(int column) {
      throw new WrapperRuntimeException(new TaskAuditHistoryResultSet.NotImplementedError());
    }

    public boolean isSigned(int column) {
      throw new WrapperRuntimeException(new TaskAuditHistoryResultSet.NotImplementedError());
    }

    public boolean isWritable(int column) {
      throw new WrapperRuntimeException(new TaskAuditHistoryResultSet.NotImplementedError());
    }

    /**
     * Members that later versions of java.sql.ResultSetMetaData added; this class does not support them.
     */
    public <T> T unwrap(Class<T> iface)
    {
      // Unwraps only to a type this metadata object already implements; any other type is rejected
      // with UnsupportedOperationException.
      if (iface.isInstance(this))
        return iface.cast(this);
      throw new UnsupportedOperationException();
    }

    public boolean isWrapperFor(Class<?> iface)
    {
      // True exactly when unwrap would succeed for the same type.
      return iface.isInstance(this);
    }
  }

  /**
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */
  public <T> T getObject(String columnLabel, Class<T> type)
  {
    // These members throw UnsupportedOperationException without creating a NotImplementedError, so
    // unlike the unsupported members above they leave the collection open.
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
   * No closed flag is kept, so whether close() has run cannot be queried here; callers must track
   * it themselves.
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

  /**
   * String reads go only through getObject(int); getString and getNString both throw.
   */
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
   * Returns this result set when it implements the requested type, for example ResultSet itself;
   * other types throw UnsupportedOperationException.
   */
  public <T> T unwrap(Class<T> iface)
  {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  /**
   * Agrees with unwrap: true only for types this object implements.
   */
  public boolean isWrapperFor(Class<?> iface)
  {
    return iface.isInstance(this);
  }
}

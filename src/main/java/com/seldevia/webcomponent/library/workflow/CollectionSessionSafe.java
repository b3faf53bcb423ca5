/*
 * Wraps a query result so the session it was read from stays held until the caller closes it. The
 * constructor runs the DQL on a session taken from the given session manager inside a
 * client-control block. close() closes the collection, releases that session and ends the block.
 * Every other method except getSession passes straight through to the wrapped collection, so
 * callers read rows with next() and the getters as they would on a plain collection. Callers must
 * call close() once they are done, or the session and the client-control block stay open.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.fc.common.IDfValue;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.util.DfcUtils;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;

final class CollectionSessionSafe implements IDfCollection
{
  /**
   * Result of the query run in the constructor; every pass-through method reads or writes this
   * object.
   */
  private IDfCollection m_collection;
  /**
   * Manager that lent m_dfsession; close() hands the session back to it and ends client control on
   * it.
   */
  private IDfSessionManager m_smgr;
  /**
   * Session the query ran on, kept so it can be released in close() rather than as soon as the
   * constructor returns.
   */
  private IDfSession m_dfsession;

  //Public CTOR
  public CollectionSessionSafe(IDfSessionManager _manager, String _docbase, String _dql, int _type) throws DfException,
  RuntimeException
  {
    // Set only after beginClientControl succeeds, so the catch blocks end client control only when
    // it was begun. For example, if getClientX() throws, no control block exists and none is
    // ended.
    boolean controlBegun = false;
    try
    {
      m_smgr = _manager;

      // The query object is built before client control begins, so a failure here leaves the
      // session manager untouched.
      IDfQuery query = DfcUtils.getClientX().getQuery();
      query.setDQL(_dql);

      // Client control is begun before the session is fetched, and it stays open until close() or
      // a failed construction ends it.
      m_smgr.beginClientControl();
      controlBegun = true;
      m_dfsession = m_smgr.getSession(_docbase);
      // _type is passed through unchanged as the execution mode of the query.
      m_collection = query.execute(m_dfsession, _type);
    }
    catch(RuntimeException e)
    {
      // A session is released only if getSession returned one; if the failure came from getSession
      // itself, m_dfsession is still null and only client control is ended.
      if (null != m_smgr && null != m_dfsession)
      {
        m_smgr.release(m_dfsession);
      }
      if (controlBegun)
      {
        m_smgr.endClientControl();
      }

      if (Trace.COMPONENT)
      {
        Trace.println("CollectionSessionSafe Class: Exception in CollectionSessionSafe(): " + e.getMessage());
      }
      // The same runtime exception is rethrown after cleanup, so the caller never gets a
      // half-built wrapper holding a session.
      throw e;
    }
    catch(DfException exception)
    {
      // Same cleanup as the runtime case, but without tracing before the DfException is rethrown.
      if (null != m_smgr && null != m_dfsession)
      {
        m_smgr.release(m_dfsession);
      }
      if (controlBegun)
      {
        m_smgr.endClientControl();
      }
      throw exception;
    }
  }

  public void close() throws DfException
  {
    // The finally block returns the session even when closing the collection throws, so a failed
    // close still frees the session.
    try
    {
      m_collection.close();
    }
    finally
    {
      // Release and endClientControl both depend on a session having been obtained, which is
      // always the case once the constructor returns normally.
      if (null != m_smgr && null != m_dfsession)
      {
        m_smgr.release(m_dfsession);
        m_smgr.endClientControl();
      }
    }
  }

  /**
   * From here on, each method except getSession forwards its arguments to m_collection and returns
   * its result unchanged.
   */
  public ByteArrayInputStream getBytesBuffer(String api, String bufferAttr, String lengthAttr, int index) throws DfException
  {
    return m_collection.getBytesBuffer(api, bufferAttr, lengthAttr, index);
  }

  public int getState()
  {
    return m_collection.getState();
  }

  public int getStateEx()
  {
    return m_collection.getStateEx();
  }

  public IDfTypedObject getTypedObject() throws DfException
  {
    return m_collection.getTypedObject();
  }

  /**
   * Advances the wrapped collection's cursor; the per-row getters below read whichever row it
   * currently points at.
   */
  public boolean next() throws DfException
  {
    return m_collection.next();
  }

  public void setRepeatingInt(String attrName, int index, int value) throws DfException
  {
    m_collection.setRepeatingInt(attrName, index, value);
  }

  public IDfId getId(String attrName) throws DfException
  {
    return m_collection.getId(attrName);
  }

  public int getAttrCount() throws DfException
  {
    return m_collection.getAttrCount();
  }

  /**
   * Unlike the other methods, this one does not consult m_collection or m_dfsession.
   */
  public IDfSession getSession()
  {
    return null;
  }

  public void setRepeatingDouble(String attrName, int index, double value) throws DfException
  {
    m_collection.setRepeatingDouble(attrName, index, value);
  }

  public void insertDouble(String attrName, int index, double value) throws DfException
  {
    m_collection.insertDouble(attrName, index, value);
  }

  public String getString(String attrName) throws DfException
  {
    return m_collection.getString(attrName);
  }

  public IDfId getObjectId() throws DfException
  {
    return m_collection.getObjectId();
  }

  public int getValueCount(String attrName) throws DfException
  {
    return m_collection.getValueCount(attrName);
  }

  public void setId(String attrName, IDfId value) throws DfException
  {
    m_collection.setId(attrName, value);
  }

  public void appendBoolean(String attrName, boolean value) throws DfException
  {
    m_collection.appendBoolean(attrName, value);
  }

  public IDfTime getRepeatingTime(String attrName, int index) throws DfException
  {
    return m_collection.getRepeatingTime(attrName, index);
  }

  public void setRepeatingString(String attrName, int index, String value) throws DfException
  {
    m_collection.setRepeatingString(attrName, index, value);
  }

  public void appendDouble(String attrName, double value) throws DfException
  {
    m_collection.appendDouble(attrName, value);
  }

  public int findId(String attrName, IDfId value) throws DfException
  {
    return m_collection.findId(attrName, value);
  }

  public void setNull(String attrName) throws DfException
  {
    m_collection.setNull(attrName);
  }

  public int getInt(String attrName) throws DfException
  {
    return m_collection.getInt(attrName);
  }

  public double getRepeatingDouble(String attrName, int index) throws DfException
  {
    return m_collection.getRepeatingDouble(attrName, index);
  }

  public int getRepeatingInt(String attrName, int index) throws DfException
  {
    return m_collection.getRepeatingInt(attrName, index);
  }

  public void setDouble(String attrName, double value) throws DfException
  {
    m_collection.setDouble(attrName, value);
  }

  public Enumeration enumAttrs() throws DfException
  {
    return m_collection.enumAttrs();
  }

  public void appendInt(String attrName, int value) throws DfException
  {
    m_collection.appendInt(attrName, value);
  }

  public void truncate(String attrName, int index) throws DfException
  {
    m_collection.truncate(attrName, index);
  }

  public void insertInt(String attrName, int index, int value) throws DfException
  {
    m_collection.insertInt(attrName, index, value);
  }

  public boolean getBoolean(String attrName) throws DfException
  {
    return m_collection.getBoolean(attrName);
  }

  public void insertBoolean(String attrName, int index, boolean value) throws DfException
  {
    m_collection.insertBoolean(attrName, index, value);
  }

  public IDfValue getValue(String attrName) throws DfException
  {
    return m_collection.getValue(attrName);
  }

  public double getDouble(String attrName) throws DfException
  {
    return m_collection.getDouble(attrName);
  }

  public IDfValue getValueAt(int index) throws DfException
  {
    return m_collection.getValueAt(index);
  }

  public boolean isNull(String attrName) throws DfException
  {
    return m_collection.isNull(attrName);
  }

  public IDfValue getRepeatingValue(String attrName, int index) throws DfException
  {
    return m_collection.getRepeatingValue(attrName, index);
  }

  public int findInt(String attrName, int value) throws DfException
  {
    return m_collection.findInt(attrName, value);
  }

  public void setValue(String attrName, IDfValue value) throws DfException
  {
    m_collection.setValue(attrName, value);
  }

  public int getAttrDataType(String attrName) throws DfException
  {
    return m_collection.getAttrDataType(attrName);
  }

  public void setTime(String attrName, IDfTime value) throws DfException
  {
    m_collection.setTime(attrName, value);
  }

  public void removeAll(String attrName) throws DfException
  {
    m_collection.removeAll(attrName);
  }

  public int findTime(String attrName, IDfTime value) throws DfException
  {
    return m_collection.findTime(attrName, value);
  }

  public void setInt(String attrName, int value) throws DfException
  {
    m_collection.setInt(attrName, value);
  }

  public void appendString(String attrName, String value) throws DfException
  {
    m_collection.appendString(attrName, value);
  }

  public int findBoolean(String attrName, boolean value) throws DfException
  {
    return m_collection.findBoolean(attrName, value);
  }

  public boolean hasAttr(String attrName) throws DfException
  {
    return m_collection.hasAttr(attrName);
  }

  public void setRepeatingId(String attrName, int index, IDfId value) throws DfException
  {
    m_collection.setRepeatingId(attrName, index, value);
  }

  public String dump() throws DfException
  {
    return m_collection.dump();
  }

  public IDfId getRepeatingId(String attrName, int index) throws DfException
  {
    return m_collection.getRepeatingId(attrName, index);
  }

  public int findDouble(String attrName, double value) throws DfException
  {
    return m_collection.findDouble(attrName, value);
  }

  public void setString(String attrName, String value) throws DfException
  {
    m_collection.setString(attrName, value);
  }

  public void insertValue(String attrName, int index, IDfValue value) throws DfException
  {
    m_collection.insertValue(attrName, index, value);
  }

  public void insertString(String attrName, int index, String value) throws DfException
  {
    m_collection.insertString(attrName, index, value);
  }

  public String getAllRepeatingStrings(String attrName, String separator) throws DfException
  {
    return m_collection.getAllRepeatingStrings(attrName, separator);
  }

  public int findAttrIndex(String attrName) throws DfException
  {
    return m_collection.findAttrIndex(attrName);
  }

  public void setRepeatingBoolean(String attrName, int index, boolean value) throws DfException
  {
    m_collection.setRepeatingBoolean(attrName, index, value);
  }

  public int findValue(String attrName, IDfValue value) throws DfException
  {
    return m_collection.findValue(attrName, value);
  }

  public IDfTime getTime(String attrName) throws DfException
  {
    return m_collection.getTime(attrName);
  }

  public void setRepeatingTime(String attrName, int index, IDfTime value) throws DfException
  {
    m_collection.setRepeatingTime(attrName, index, value);
  }

  public void appendTime(String attrName, IDfTime value) throws DfException
  {
    m_collection.appendTime(attrName, value);
  }

  public void appendId(String attrName, IDfId value) throws DfException
  {
    m_collection.appendId(attrName, value);
  }

  public void setBoolean(String attrName, boolean value) throws DfException
  {
    m_collection.setBoolean(attrName, value);
  }

  public void remove(String attrName, int index) throws DfException
  {
    m_collection.remove(attrName, index);
  }

  public void insertTime(String attrName, int index, IDfTime value) throws DfException
  {
    m_collection.insertTime(attrName, index, value);
  }

  public boolean getRepeatingBoolean(String attrName, int index) throws DfException
  {
    return m_collection.getRepeatingBoolean(attrName, index);
  }

  public IDfAttr getAttr(int index) throws DfException
  {
    return m_collection.getAttr(index);
  }

  public void insertId(String attrName, int index, IDfId value) throws DfException
  {
    m_collection.insertId(attrName, index, value);
  }

  public void appendValue(String attrName, IDfValue value) throws DfException
  {
    m_collection.appendValue(attrName, value);
  }

  public String getRepeatingString(String attrName, int index) throws DfException
  {
    return m_collection.getRepeatingString(attrName, index);
  }

  public void setRepeatingValue(String attrName, int index, IDfValue value) throws DfException
  {
    m_collection.setRepeatingValue(attrName, index, value);
  }

  public boolean isAttrRepeating(String attrName) throws DfException
  {
    return m_collection.isAttrRepeating(attrName);
  }

  public int findString(String attrName, String value) throws DfException
  {
    return m_collection.findString(attrName, value);
  }

  /**
   * Returns the collection's own session manager, not the m_smgr this wrapper releases its session
   * to.
   */
  public IDfSessionManager getSessionManager()
  {
    return m_collection.getSessionManager();
  }

  public void setSessionManager(IDfSessionManager sessionManager) throws DfException
  {
    m_collection.setSessionManager(sessionManager);
  }

  public long getLong(String attrName) throws DfException
  {
    return m_collection.getLong(attrName);
  }

  public long getRepeatingLong(String attrName, int index) throws DfException
  {
    return m_collection.getRepeatingLong(attrName, index);
  }

  /**
   * Both session getters below ask the wrapped collection, so they report its sessions rather than
   * m_dfsession.
   */
  public IDfSession getObjectSession()
  {
    return m_collection.getObjectSession();
  }

  public IDfSession getOriginalSession()
  {
    return m_collection.getOriginalSession();
  }
}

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

/**
 * Wraps a query result so that the session it was run on is released when the collection is
 * closed. The caller owns the instance and must call close exactly once.
 */
final class CollectionSessionSafe implements IDfCollection
{
  private IDfCollection m_collection;
  private IDfSessionManager m_smgr;
  private IDfSession m_dfsession;

  //Public CTOR
  public CollectionSessionSafe(IDfSessionManager _manager, String _docbase, String _dql, int _type) throws DfException,
  RuntimeException
  {
    boolean controlBegun = false;
    try
    {
      m_smgr = _manager;

      IDfQuery query = DfcUtils.getClientX().getQuery();
      query.setDQL(_dql);

      // Client control is begun before taking the session, so the manager does not release it on
      // its own while the collection is still open. close() is what ends it.
      m_smgr.beginClientControl();
      controlBegun = true;
      m_dfsession = m_smgr.getSession(_docbase);
      m_collection = query.execute(m_dfsession, _type);
    }
    catch(RuntimeException e)
    {
      // The session is only non-null if getSession succeeded. On a failed construction it is
      // released here because the caller never gets an object to close.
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
      throw e;
    }
    catch(DfException exception)
    {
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
    // The collection is closed before the session is released, since its rows come from that
    // session. The finally block frees the session even if closing the collection throws.
    try
    {
      m_collection.close();
    }
    finally
    {
      if (null != m_smgr && null != m_dfsession)
      {
        m_smgr.release(m_dfsession);
        // Control ends only together with the release. If either field is null, the control begun
        // in the constructor is left active.
        m_smgr.endClientControl();
      }
    }
  }

  /**
   * Every method below simply delegates to the wrapped collection. They need the constructor to
   * have succeeded, because m_collection is null otherwise.
   */
  public ByteArrayInputStream getBytesBuffer(String s, String s1, String s2, int i) throws DfException
  {
    return m_collection.getBytesBuffer(s, s1, s2, i);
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

  public boolean next() throws DfException
  {
    return m_collection.next();
  }

  public void setRepeatingInt(String s, int i, int j) throws DfException
  {
    m_collection.setRepeatingInt(s, i, j);
  }

  public IDfId getId(String s) throws DfException
  {
    return m_collection.getId(s);
  }

  public int getAttrCount() throws DfException
  {
    return m_collection.getAttrCount();
  }

  /**
   * This always returns null instead of exposing the wrapped collection's session. Callers cannot
   * reach the session through this method, and so cannot release it outside close().
   */
  public IDfSession getSession()
  {
    return null;
  }

  public void setRepeatingDouble(String s, int i, double d) throws DfException
  {
    m_collection.setRepeatingDouble(s, i, d);
  }

  public void insertDouble(String s, int i, double d) throws DfException
  {
    m_collection.insertDouble(s, i, d);
  }

  public String getString(String s) throws DfException
  {
    return m_collection.getString(s);
  }

  public IDfId getObjectId() throws DfException
  {
    return m_collection.getObjectId();
  }

  public int getValueCount(String s) throws DfException
  {
    return m_collection.getValueCount(s);
  }

  public void setId(String s, IDfId idfid) throws DfException
  {
    m_collection.setId(s, idfid);
  }

  public void appendBoolean(String s, boolean flag) throws DfException
  {
    m_collection.appendBoolean(s, flag);
  }

  public IDfTime getRepeatingTime(String s, int i) throws DfException
  {
    return m_collection.getRepeatingTime(s, i);
  }

  public void setRepeatingString(String s, int i, String s1) throws DfException
  {
    m_collection.setRepeatingString(s, i, s1);
  }

  public void appendDouble(String s, double d) throws DfException
  {
    m_collection.appendDouble(s, d);
  }

  public int findId(String s, IDfId idfid) throws DfException
  {
    return m_collection.findId(s, idfid);
  }

  public void setNull(String s) throws DfException
  {
    m_collection.setNull(s);
  }

  public int getInt(String s) throws DfException
  {
    return m_collection.getInt(s);
  }

  public double getRepeatingDouble(String s, int i) throws DfException
  {
    return m_collection.getRepeatingDouble(s, i);
  }

  public int getRepeatingInt(String s, int i) throws DfException
  {
    return m_collection.getRepeatingInt(s, i);
  }

  public void setDouble(String s, double d) throws DfException
  {
    m_collection.setDouble(s, d);
  }

  public Enumeration enumAttrs() throws DfException
  {
    return m_collection.enumAttrs();
  }

  public void appendInt(String s, int i) throws DfException
  {
    m_collection.appendInt(s, i);
  }

  public void truncate(String s, int i) throws DfException
  {
    m_collection.truncate(s, i);
  }

  public void insertInt(String s, int i, int j) throws DfException
  {
    m_collection.insertInt(s, i, j);
  }

  public boolean getBoolean(String s) throws DfException
  {
    return m_collection.getBoolean(s);
  }

  public void insertBoolean(String s, int i, boolean flag) throws DfException
  {
    m_collection.insertBoolean(s, i, flag);
  }

  public IDfValue getValue(String s) throws DfException
  {
    return m_collection.getValue(s);
  }

  public double getDouble(String s) throws DfException
  {
    return m_collection.getDouble(s);
  }

  public IDfValue getValueAt(int i) throws DfException
  {
    return m_collection.getValueAt(i);
  }

  public boolean isNull(String s) throws DfException
  {
    return m_collection.isNull(s);
  }

  public IDfValue getRepeatingValue(String s, int i) throws DfException
  {
    return m_collection.getRepeatingValue(s, i);
  }

  public int findInt(String s, int i) throws DfException
  {
    return m_collection.findInt(s, i);
  }

  public void setValue(String s, IDfValue idfvalue) throws DfException
  {
    m_collection.setValue(s, idfvalue);
  }

  public int getAttrDataType(String s) throws DfException
  {
    return m_collection.getAttrDataType(s);
  }

  public void setTime(String s, IDfTime idftime) throws DfException
  {
    m_collection.setTime(s, idftime);
  }

  public void removeAll(String s) throws DfException
  {
    m_collection.removeAll(s);
  }

  public int findTime(String s, IDfTime idftime) throws DfException
  {
    return m_collection.findTime(s, idftime);
  }

  public void setInt(String s, int i) throws DfException
  {
    m_collection.setInt(s, i);
  }

  public void appendString(String s, String s1) throws DfException
  {
    m_collection.appendString(s, s1);
  }

  public int findBoolean(String s, boolean flag) throws DfException
  {
    return m_collection.findBoolean(s, flag);
  }

  public boolean hasAttr(String s) throws DfException
  {
    return m_collection.hasAttr(s);
  }

  public void setRepeatingId(String s, int i, IDfId idfid) throws DfException
  {
    m_collection.setRepeatingId(s, i, idfid);
  }

  public String dump() throws DfException
  {
    return m_collection.dump();
  }

  public IDfId getRepeatingId(String s, int i) throws DfException
  {
    return m_collection.getRepeatingId(s, i);
  }

  public int findDouble(String s, double d) throws DfException
  {
    return m_collection.findDouble(s, d);
  }

  public void setString(String s, String s1) throws DfException
  {
    m_collection.setString(s, s1);
  }

  public void insertValue(String s, int i, IDfValue idfvalue) throws DfException
  {
    m_collection.insertValue(s, i, idfvalue);
  }

  public void insertString(String s, int i, String s1) throws DfException
  {
    m_collection.insertString(s, i, s1);
  }

  public String getAllRepeatingStrings(String s, String s1) throws DfException
  {
    return m_collection.getAllRepeatingStrings(s, s1);
  }

  public int findAttrIndex(String s) throws DfException
  {
    return m_collection.findAttrIndex(s);
  }

  public void setRepeatingBoolean(String s, int i, boolean flag) throws DfException
  {
    m_collection.setRepeatingBoolean(s, i, flag);
  }

  public int findValue(String s, IDfValue idfvalue) throws DfException
  {
    return m_collection.findValue(s, idfvalue);
  }

  public IDfTime getTime(String s) throws DfException
  {
    return m_collection.getTime(s);
  }

  public void setRepeatingTime(String s, int i, IDfTime idftime) throws DfException
  {
    m_collection.setRepeatingTime(s, i, idftime);
  }

  public void appendTime(String s, IDfTime idftime) throws DfException
  {
    m_collection.appendTime(s, idftime);
  }

  public void appendId(String s, IDfId idfid) throws DfException
  {
    m_collection.appendId(s, idfid);
  }

  public void setBoolean(String s, boolean flag) throws DfException
  {
    m_collection.setBoolean(s, flag);
  }

  public void remove(String s, int i) throws DfException
  {
    m_collection.remove(s, i);
  }

  public void insertTime(String s, int i, IDfTime idftime) throws DfException
  {
    m_collection.insertTime(s, i, idftime);
  }

  public boolean getRepeatingBoolean(String s, int i) throws DfException
  {
    return m_collection.getRepeatingBoolean(s, i);
  }

  public IDfAttr getAttr(int i) throws DfException
  {
    return m_collection.getAttr(i);
  }

  public void insertId(String s, int i, IDfId idfid) throws DfException
  {
    m_collection.insertId(s, i, idfid);
  }

  public void appendValue(String s, IDfValue idfvalue) throws DfException
  {
    m_collection.appendValue(s, idfvalue);
  }

  public String getRepeatingString(String s, int i) throws DfException
  {
    return m_collection.getRepeatingString(s, i);
  }

  public void setRepeatingValue(String s, int i, IDfValue idfvalue) throws DfException
  {
    m_collection.setRepeatingValue(s, i, idfvalue);
  }

  public boolean isAttrRepeating(String s) throws DfException
  {
    return m_collection.isAttrRepeating(s);
  }

  public int findString(String s, String s1) throws DfException
  {
    return m_collection.findString(s, s1);
  }

  /**
   * This and the two session getters below go straight to the wrapped collection. Unlike
   * getSession(), they can return a live session object.
   */
  public IDfSessionManager getSessionManager()
  {
    return m_collection.getSessionManager();
  }

  public void setSessionManager(IDfSessionManager idfsessionmanager) throws DfException
  {
    m_collection.setSessionManager(idfsessionmanager);
  }

  public long getLong(String s) throws DfException
  {
    return m_collection.getLong(s);
  }

  public long getRepeatingLong(String s, int i) throws DfException
  {
    return m_collection.getRepeatingLong(s, i);
  }

  public IDfSession getObjectSession()
  {
    return m_collection.getObjectSession();
  }

  public IDfSession getOriginalSession()
  {
    return m_collection.getOriginalSession();
  }
}

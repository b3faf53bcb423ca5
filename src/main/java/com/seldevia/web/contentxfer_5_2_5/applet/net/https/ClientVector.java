package com.seldevia.web.contentxfer_5_2_5.applet.net.https;

import java.util.Stack;

/**
 * Idle clients for one key sit on the stack; clients handed out are tracked in m_inUse and counted
 * by m_num. The run loop closes idle clients after each sleep.
 */
class ClientVector extends Stack implements Runnable 
{

    // A reference to the cache that created us
    private KeepAliveCache m_cache;

    // The number of currently live instances.
    private int m_num = 0;

    // The key
    private KeepAliveKey m_key;

    // The sleep period
    private int m_sleepTime;
    
    /* 
     * Clients currently handed out. Slots may be null, so that
     * clients can be returned in any order; the array can grow.
     */
    HttpsClient [] m_inUse;

  ClientVector(KeepAliveCache cache, KeepAliveKey key, int time) 
  {
      m_cache = cache;
      m_key = key;
      m_sleepTime = time;
      m_inUse = new HttpsClient[KeepAliveCache.getMaxConnections()]; 
  }

  public void run() 
  {
      while (true) 
      {
	  // wait out the keep-alive period
	  try 
          {
	      // An interrupt only cuts the sleep short; the sweep still runs.
	      Thread.sleep(m_sleepTime);
	  }
          catch (InterruptedException e) 
          {
              // Eat it
          }
	  
	  // The cache is locked before this vector; any code that takes both should take them in the
	  // same order.
	  synchronized (m_cache) 
          {
	      synchronized (this) 
              {
		  // close the idle connections
		  for (int i = 0; i < size(); i++) 
                  {
                      HttpsClient hc = (HttpsClient) elementAt(i);
                      hc.closeServer(); // Plunk the old socket
		  }
		  // Every idle client is closed on each pass, so a client survives at most one sleep
		  // period on the stack.
		  removeAllElements();
		  if (m_num == 0) 
                  {
                      // no connections in use, so drop this vector
		      m_cache.remove(m_key);
		      return; // i.e thread dies
		  }
	      }
	  }
	  // Hurry in-use streams whose content is all available, so
	  // their clients can go back on the idle stack.
	  for (int i = 0; i < m_inUse.length; i++) 
          {
	      // the array can grow!
	      HttpsClient hc;
	      if ((hc = m_inUse[i]) != null) 
              {
		  // A hurried client goes back onto the idle stack, where a get can reuse it until the
		  // next pass closes it.
		  if (hc.m_kas.hurry())
		      put(hc);
	      }
	  }
	  int tot;
	  synchronized (this) 
          {
	      tot = m_num + size();
	  }
	  // Stop once nothing is in use and nothing is idle, and drop this vector from the cache.
	  if (tot <= 0) 
          {
	      m_cache.remove(m_key);
	      break;
	  }
      }
  }
  
  /** Pop one from stack or return null if empty (no exception) */
  synchronized HttpsClient get() 
  {
      if (empty())
	  return null;
      HttpsClient hc = (HttpsClient) pop();
      if (m_inUse.length == m_num) 
      {
	  // When all slots are counted as in use, the array doubles, for example from 4 to 8.
	  HttpsClient [] hc1 = new HttpsClient[2 * m_inUse.length];
	  System.arraycopy(m_inUse, 0, hc1, 0, m_inUse.length);
	  m_inUse = hc1;
      }
      m_inUse[m_num++] = hc;
      return hc;
  }
  
  synchronized void put(HttpsClient hc) 
  {
      // remove it from the m_inUse array
      if (m_num > 0)
	  m_num--;
      for (int i = 0; i < m_inUse.length; i++) {
	  if (m_inUse[i] == hc)
	  {
	     m_inUse[i] = null;
	     break;
	  }
      }
      // The client becomes the top of the stack, so the most recently returned client is handed
      // out next.
      push(hc);
      // notify waiting threads we can get streams back
      notifyAll();
  }
}

/*
 * Caches, per group and docbase pair, whether each user belongs to that group. getCache hands out
 * one shared instance per pair from a static map, and isUserInGroup answers from that instance's
 * own map or, on a miss, asks the docbase once and stores the answer. A daemon thread started in
 * the static initializer empties the static map every 600000 ms, and clearGroupEntry drops one
 * pair. Callers still holding an instance keep seeing its stored answers.
 */
package com.seldevia.web.formext.docbase;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.HashMap;
import java.util.Map;

public final class GroupMembershipCache
{
	/**
	 * Synchronized on the class so two threads asking for the same pair never get two instances.
	 */
	public static synchronized GroupMembershipCache getCache(String strGroupName,String strDocbase)
	{
		CacheKey key = new CacheKey(strGroupName,strDocbase);

		GroupMembershipCache cache = (GroupMembershipCache)mg_caches.get(key);
		if(cache == null)
		{
			cache = new GroupMembershipCache(strGroupName,strDocbase);
			mg_caches.put(key,cache);
		}

		return cache;
	}

	/**
	 * Later calls to getCache for this pair build a fresh instance with an empty membership map.
	 */
	public static synchronized void clearGroupEntry(String strGroupName,String strDocbase)
	{
		CacheKey key = new CacheKey(strGroupName,strDocbase);
		mg_caches.remove(key); 
	}

	public synchronized boolean isUserInGroup(String strUserName)
	{
		Boolean bIsMember = (Boolean)m_Membership.get(strUserName);
		// A miss goes to the docbase; under the instance lock, other users of the same group wait.
		if(bIsMember == null)
		{
			IDfSession session = null;
			IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
			try
			{
				session = sessionMgr.getSession(m_DocbaseName);

				IDfGroup theGroup = session.getGroup(m_GroupName);
				if(theGroup != null)
				{
					theGroup.fetch(null);
					// Fetching first refreshes the group before the membership check.
					bIsMember = theGroup.isUserInGroup(strUserName) ? Boolean.TRUE : Boolean.FALSE;
				}
				else
				{
					bIsMember = Boolean.FALSE;
				}
			}
			catch(DfException e)
			{
				// A failed lookup is stored as false and keeps answering false until the cache is
				// cleared.
				bIsMember = Boolean.FALSE;
			}
			finally
			{
				if(session != null)
				{
					// The session is released on success and on failure alike.
					sessionMgr.release(session);
				}
			}

			m_Membership.put(strUserName,bIsMember);
		}

		return bIsMember.booleanValue();
	}

	private GroupMembershipCache(String strGroupName,String strDocbase)
	{
		m_GroupName = strGroupName;
		m_DocbaseName = strDocbase;
	}

	private static synchronized void clearCache()
	{
		mg_caches.clear();
	}

	private static class CacheKey
	{
		CacheKey(String strGroupName,String strDocbase)
		{
			// Group "g" and docbase "d" give key "g/d".
			m_strKey = (new StringBuffer()).append(strGroupName).append("/").append(strDocbase).toString();
		}

		public int hashCode()
		{
			return m_strKey.hashCode();
		}

		public boolean equals(Object obj)
		{
			if(obj instanceof CacheKey)
			{
				return m_strKey.equals(((CacheKey)obj).m_strKey);
			}
			return false;
		}

		private String m_strKey;
	}

	private String m_GroupName;
	private String m_DocbaseName;
	private Map m_Membership = new HashMap(100);
	private static Map mg_caches;

	static
	{
		Runnable runnable = new Runnable() {
			public void run()
			{
				while (true)
				{
					try {
						// An interrupted sleep still falls through to clearCache, so the map is
						// emptied early.
						Thread.sleep(600000);
					} catch (InterruptedException ie) {};

					clearCache();
				}
			}
		};
		Thread refreshCache = new Thread(runnable);
		refreshCache.setDaemon(true);
		refreshCache.start();
		mg_caches = new HashMap(1001);
	}
}

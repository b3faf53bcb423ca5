/*
 * Returns docbase objects through a PersistentObjectCache held per thread in ThreadLocalCache
 * under a fixed key, so each thread gets its own cache, created on its first call. The nested
 * ObjectFactory gives that cache a key built from the session id and object id, and builds an
 * object by fetching it from the session.
 */
package com.seldevia.web.formext.docbase;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ThreadLocalCache;

public class ObjectCacheUtil
{
	public static IDfPersistentObject getObject(IDfSession dfSession,
	                                  String strObjectId)
	    throws DfException
	{
		PersistentObjectCache objStore = (PersistentObjectCache)
			ThreadLocalCache.get(OBJECT_STORE_MAP_KEY);

		// The first call on a thread creates the cache and stores it for the rest of that thread's
		// calls.
		if (objStore == null)
		{
			objStore = new PersistentObjectCache(new ObjectFactory());
			ThreadLocalCache.put(OBJECT_STORE_MAP_KEY, objStore);
		}

		return (IDfPersistentObject)objStore.get(dfSession, strObjectId);
	}

	private static final String OBJECT_STORE_MAP_KEY =
		"ObjectCacheUtil.OBJECT_STORE";

	private static class ObjectFactory implements PersistentObjectCache.IFactory
	{
		/**
		 * @param dfSession IDfSession object pointing to a docbase session
		 * @param strObjectId objectId as String passed in
		 * @return cache key string for the object
		 * @throws DfException
		 */
		public String generateKey(IDfSession dfSession, String strObjectId)
		    throws DfException
		{
			StringBuffer strBuf = new StringBuffer();
			String strSessionId = dfSession.getSessionId();
			// Session id "s1" and object id "abc" give "s1-abc-Object", so one object id seen
			// through two sessions gets two keys.
			strBuf.append(strSessionId).append("-").append(strObjectId).
			    append("-Object");
			return strBuf.toString();
		}

		public Object create(IDfSession dfSession, String strObjectId)
		    throws DfException
		{
			IDfPersistentObject sysObj = null;
			// A null session or id returns null without any docbase call.
			if(dfSession == null || strObjectId == null)
			{
				return sysObj;
			}

			DfId dfId = new DfId(strObjectId);
			// A string that DfId does not take as an object id returns null rather than being
			// fetched.
			if(dfId.isObjectId())
			{
				sysObj = dfSession.getObject(dfId);
			}
			return sysObj;
		}
	}
}

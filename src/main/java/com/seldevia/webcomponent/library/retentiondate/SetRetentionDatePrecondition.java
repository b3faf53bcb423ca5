package com.seldevia.webcomponent.library.retentiondate;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.util.DfcUtils;

import java.util.Hashtable;

/**
 * SetRetentionDatePrecondition class implements the interface for
 * IActionPrecondition; this class queries the server to determine
 * whether the docbase has a retention enabled store and returns the result
 */

public class SetRetentionDatePrecondition implements IActionPrecondition
{
	/**
	 * Cache of docbase id to whether retention is available; a missing entry means the server must
	 * be queried.
	 */
	private static Hashtable m_docbaseCache = new Hashtable();

	static
	{
		// 30 * 60 * 1000 ms is 30 minutes, so a new retention store can take up to that long to be
		// noticed.
		final long millisBeforeCacheExpires = 30 * 60 * 1000;

		// periodically discards the cached docbase status
		Runnable resetCacheRunnable = new Runnable()
		{
			public void run()
			{
				while (true)
				{
					try
					{
						Thread.sleep(millisBeforeCacheExpires);
					}
					catch (InterruptedException e)
					{
						//reset the cache anyway
					}
					// A fresh table is swapped in rather than clearing the old one, so readers
					// holding the previous table are not disturbed. This runs even after an
					// interrupt.
					m_docbaseCache = new Hashtable();
				}
			}
		};
		Thread resetCacheThread = new Thread(resetCacheRunnable);
		// A daemon thread, so the endless loop does not keep the JVM alive.
		resetCacheThread.setDaemon(true);
		resetCacheThread.start();
	}

	private static final String CASTORE_LIST_QUERY =
		"SELECT " + "name, a_retention_attr_name, a_retention_attr_required, a_default_retention_date"
		+ " FROM dm_ca_store ";

	/**
	 * To get the required parameters, does nothing
	 * @return String always returns null
	 */
	public String[] getRequiredParams()
	{
		// No parameters are required.
		return null;
	}

	/**
	 * Queries the server and, based on the results,
	 * returns true if retention enabled, false in all other cases
	 * @param strItemId is not used
	 * @param config is not used
	 * @param args the action arguments, checked for a lock owner
	 * @return boolean true if retention enabled store, false other wise
	 */
	public boolean queryExecute(String strItemId, IConfigElement config,
								ArgumentList args, Context context,
								Component customizedComponent)
	{
		return getObjectAndStorageStatus(customizedComponent, args);
	}

	/**
	 * Internal method to make a call to server to get status of the retention
	 * enabled store.
	 * @param c the component hosting this action
	 * @param args the arguments to the action
	 */
	private boolean getObjectAndStorageStatus(Component c, ArgumentList args)
	{
		boolean out = false;
		try
		{
			IDfSession session = c.getDfSession();
			String strLockOwner = args.get("lockOwner");
			// A locked object (any non-blank lockOwner) always gets false, and its result is not
			// cached.
			if(strLockOwner == null || strLockOwner.trim().length() == 0)
			{
				String strDocbaseId = session.getDocbaseId();
				Boolean b = (Boolean)m_docbaseCache.get(strDocbaseId);
				// Only the first request per docbase, or the first after a reset, runs the server
				// queries.
				if (b == null)
				{
					b = getDocbaseStatus(session, c);
					m_docbaseCache.put(strDocbaseId, b);
				}
				out = b.booleanValue();
			}
		}
		catch (DfException e)
		{
			throw new WrapperRuntimeException(e);
		}
		return out;
	}


	/**
	 * private method that returns whether this docbase has a retention enabled store
	 * @param session IDfSession the session
	 * @param c component
	 * @return Boolean true if content addressed storage is enabled and a retention store exists
	 */
	private Boolean getDocbaseStatus(IDfSession session, Component c) throws DfException
	{
		IDfTypedObject serverConfig = session.getServerConfig();
		Boolean out = Boolean.FALSE;
		// Content addressed storage must exist on the docbase and be enabled on the server (value
		// 1) before stores are queried at all.
		if (serverConfig != null &&
			session.getDocbaseConfig().hasAttr("r_storage_mode") &&
			serverConfig.hasAttr("r_castore_enabled") &&
			serverConfig.getInt("r_castore_enabled") == 1)
		{
			Boolean atLeastOneRetentionStore = doesDocbaseHaveRetentionStore(session);
			out = atLeastOneRetentionStore;
		}
		return out;
	}
	/**
	 * Internal method to determine whether a CA store has a retention
	 * policy
	 *
	 * @param session IDfSession
	 * @return boolean
	 */
	private boolean doesDocbaseHaveRetentionStore(IDfSession session)
	 throws DfException
	{
		boolean out = false;
		IDfQuery castStoreQuery = (IDfQuery)DfcUtils.getClientX().getQuery();
		// creating DQL query to fetch the castores for this docbase
		castStoreQuery.setDQL(CASTORE_LIST_QUERY);
		IDfCollection colCaStore = castStoreQuery.execute(session, IDfQuery.DF_READ_QUERY);
		try
		{
			while (colCaStore.next())
			{
				boolean bRetentionSet = colCaStore.getBoolean("a_retention_attr_required");
				IDfTime dateDefaultRetentionDate = colCaStore.getTime("a_default_retention_date");
				String strCAStoreAttr = colCaStore.getString("a_retention_attr_name");
				String strCAStoreName = colCaStore.getString("name");
				// Same selection rule as the store list in SetRetentionDate, so the action shows
				// only when that list will have an entry.
				if ((strCAStoreAttr != null) && (strCAStoreAttr.trim().length() > 0)
					&& (strCAStoreName != null) && (strCAStoreName.trim().length() > 0))
				{
					if (bRetentionSet
						|| ((dateDefaultRetentionDate != null) && (!dateDefaultRetentionDate.isNullDate())))
					{
						//just one in the list will be enough
						out = true;
						// One qualifying store is enough, so the scan stops early.
						break;
					}
				}
			}
		}
		finally
		{
			// The collection is closed whether or not the scan completes.
			colCaStore.close();
		}
		return out;
	}
}

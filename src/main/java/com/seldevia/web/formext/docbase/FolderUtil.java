package com.seldevia.web.formext.docbase;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfObjectPath;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.web.common.TimerService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimerTask;

/**
 * Utility class with static methods to assist in basic navigation and folder objects.
 */
public final class FolderUtil {
	/**
	 * Maps "docbase/user" keys to FolderCache instances.
	 */
	private static Map s_folderCache;

	static {
		// set the cache lifetime in seconds (use this to phase out the FolderCache
		// used in FolderUtil)
		long cacheLifetime = 600;

		// get the bundle used in this class to load any possible properties
		ResourceBundle bundle = null;
		try {
			// The bundle is named after this class, and its "cacheLifetime" value is in seconds. A
			// value that is not a number keeps the 600-second default.
			bundle = ResourceBundle.getBundle(FolderUtil.class.getName());

			if (bundle != null)
				cacheLifetime = Long.parseLong(bundle.getString("cacheLifetime"));
		} catch (NumberFormatException nfe) {
			// ignore, use default
		}

		// if the cacheLifetime is not a positive value, it will not be used
		if (cacheLifetime > 0) {
			// 600 seconds gives a 600000 ms interval. The first clear happens one full interval
			// after class load and then repeats.
			long interval = cacheLifetime * 1000;
			TimerService.getTimer().schedule(new TimerTask() {
				public void run() {
					// The timer drops the caches of every user and Docbase, not just one.
					FolderCache.clearFolderCache();
				}
			}, interval, interval);
		}

		// pre-size the cache to a relatively large number
		s_folderCache = new HashMap(1001);
	}

	/**
	 * Utility class to cache folder paths, their name in the form /cabinet/folder/...,
	 * counts of folders in accessible hierarchy of a folder path, and ObjectIds of
	 * folder objects.
	 */
	private static class FolderCache {
		private String m_strDocbase;
		private String m_strUser;
		private Map m_primaryFolderPathCache;
		private Map m_accessibleFolderCountCache;
		private Map m_folderObjectIdCache;
		/**
		 * Stored in place of null so that containsKey can tell a cached "no result" apart from
		 * "not looked up yet".
		 */
		private static final String NULL_VALUE = "null-value";

		public FolderCache(String strUser, String strDocbase) {
			m_primaryFolderPathCache = new HashMap(93);
			m_accessibleFolderCountCache = new HashMap(93);
			m_folderObjectIdCache = new HashMap(93);
			m_strDocbase = strDocbase;
			m_strUser = strUser;
		}

		/**
		 * Gets the FolderCache for the specific user and Docbase. If no cache exists for
		 * the pair, the cache is created, stored and returned.
		 * 
		 * @param strUser
		 * @param strDocbase
		 */
		public synchronized static FolderCache getFolderCache(String strUser,
				String strDocbase) {
			// Synchronized on the class, as are both clear methods, because they all read or
			// replace s_folderCache.
			String cacheKey = constructCacheKey(strUser, strDocbase);
			FolderCache cahce = (FolderCache) s_folderCache.get(cacheKey);

			// create a new cache for the user/docbase combination if one doesn't exist
			if (cahce == null) {
				cahce = new FolderCache(strUser, strDocbase);
				s_folderCache.put(cacheKey, cahce);
			}

			return cahce;
		}

		/**
		 * Clears all FolderCache instances for the given Docbase, discarding all user
		 * caches.
		 * 
		 * @param strDocbase
		 */
		public synchronized static void clearFolderCache(String strDocbase) {
			String cacheKey;
			for (Iterator i = s_folderCache.keySet().iterator(); i.hasNext();) {
				cacheKey = (String) i.next();
				// Keys have the form "docbase/user", so the trailing slash keeps one Docbase name
				// from matching another that merely starts with it.
				if (cacheKey.startsWith(strDocbase + '/'))
					i.remove();
			}

			if (Trace.FOLDERUTIL)
				Trace.println("FolderUtil - folder caches cleared for Docbase: "
						+ strDocbase);
		}

		/** Clears all FolderCache instances for all Docbase. */
		public synchronized static void clearFolderCache() {
			// Replaces the map rather than emptying it. FolderCache instances already handed out
			// keep working but are no longer reachable through the map.
			s_folderCache = new HashMap(1001);

			if (Trace.FOLDERUTIL)
				Trace.println("FolderUtil - folder caches cleared for all Docbases");
		}

		/** Returns true if an accessible folder count exists for a given folder path. */
		public synchronized boolean containsAccessibleFolderCount(String folderPath) {
			return m_accessibleFolderCountCache.containsKey(folderPath);
		}

		/** Returns the accessible folder count for a given folder path. */
		public synchronized int getAccesibleFolderCount(String folderPath) {
			int accessibleCount = ((Integer) m_accessibleFolderCountCache
					.get(folderPath)).intValue();

			if (Trace.FOLDERUTIL) {
				StringBuffer logBuffer = new StringBuffer(128);
				logBuffer.append("FolderUtil - cached accessible folder count used: ")
						.append(folderPath).append(" -> ").append(accessibleCount)
						.append(" for user: ").append(m_strUser).append(", Docbase: ")
						.append(m_strDocbase);
				Trace.println(logBuffer.toString());
			}

			return accessibleCount;
		}

		/** Sets the accessible folder count for a given folder path. */
		public synchronized void setAccessibleFolderCount(String folderPath, int count) {
			// Walks up the path storing one less at each parent level, never going below zero. For
			// "/C/A/B/doc" with count 3 this stores 3, then "/C/A/B" 2, "/C/A" 1 and "/C" 0. The
			// walk stops after the entry whose only slash is at index 0, or when no slash is left.
			String strPath = folderPath;
			int countValue = count;

			do {
				// message here if not updating an existing cache entry
				if (Trace.FOLDERUTIL) {
					Integer iCacheValue = (Integer) m_accessibleFolderCountCache
							.get(strPath);
					if ((iCacheValue == null) || (iCacheValue.intValue() != countValue)) {
						StringBuffer logBuffer = new StringBuffer(128);
						logBuffer
								.append("FolderUtil - new accessible folder count cache entry: ")
								.append(strPath).append(" -> ").append(countValue)
								.append(" for user: ").append(m_strUser).append(
										", Docbase: ").append(m_strDocbase);
						Trace.println(logBuffer.toString());
					}
				}

				m_accessibleFolderCountCache.put(strPath,
						new Integer(new Integer(countValue)));

				// go to the next entry and decrement the count
				int cut = strPath.lastIndexOf('/');
				if (cut <= 0)
					break;

				strPath = strPath.substring(0, cut);
				if (countValue > 0)
					countValue--;
			} while (true);
		}

		/** Returns true if a primary folder path exists for a given object. */
		public synchronized boolean containsPrimaryFolderPathAndName(String objectId) {
			return m_primaryFolderPathCache.containsKey(objectId);
		}

		/**
		 * Returns true if a folder object has been loaded previously based on the path
		 * passed.
		 */
		public synchronized boolean containsFolderObjectId(String folderPath) {
			return m_folderObjectIdCache.containsKey(folderPath);
		}

		/** Returns the primary folder path for a given object. */
		public synchronized String getPrimaryFolderPathAndName(String objectId) {
			String path = (String) m_primaryFolderPathCache.get(objectId);

			if (Trace.FOLDERUTIL) {
				StringBuffer logBuffer = new StringBuffer(128);
				logBuffer.append("FolderUtil - cached primary folder path used: ")
						.append(objectId).append(" -> ").append(
								NULL_VALUE.equals(path) ? "none" : path).append(
								" for user: ").append(m_strUser).append(", Docbase: ")
						.append(m_strDocbase);
				Trace.println(logBuffer.toString());
			}

			// return path or null if "null-value"
			return (NULL_VALUE.equals(path)) ? null : (String) path;
		}

		/** Returns the object Id for a folder based on a given path. */
		public synchronized String getFolderObjectId(String path) {
			String objectId = (String) m_folderObjectIdCache.get(path);

			if (Trace.FOLDERUTIL) {
				StringBuffer logBuffer = new StringBuffer(128);
				logBuffer
						.append("----- FolderUtil - cached folder object id used: ")
						.append(path).append(" -> ").append(
								NULL_VALUE.equals(objectId) ? "none" : objectId).append(
								" for user: ").append(m_strUser).append(", Docbase: ")
						.append(m_strDocbase);
				Trace.println(logBuffer.toString());
			}

			// return path or null if "null-value"
			return (NULL_VALUE.equals(objectId)) ? null : (String) objectId;
		}

		/** Sets the primary folder path for a given object. */
		public synchronized void setPrimaryFolderPathAndName(String objectId,
				String folderPath) {
			String path = folderPath;

			// null path value would never replace existing cache entry, so use NULL_VALUE
			// to set null path value
			if (path == null)
				path = NULL_VALUE;

			// message here if not updating an existing cache entry
			if (Trace.FOLDERUTIL) {
				String strCacheValue = (String) m_primaryFolderPathCache.get(objectId);
				if ((strCacheValue == null) || (!strCacheValue.equals(path))) {
					StringBuffer logBuffer = new StringBuffer(128);
					logBuffer
							.append("FolderUtil - new primary folder path and name cache entry: ")
							.append(objectId).append(" -> ").append(
									(path == NULL_VALUE) ? "none" : path).append(
									" for user: ").append(m_strUser).append(
									", Docbase: ").append(m_strDocbase);
					Trace.println(logBuffer.toString());
				}
			}

			m_primaryFolderPathCache.put(objectId, path);
		}

		/** Sets the object Id for a folder based on a given path. */
		public synchronized void setFolderObjectId(String path, String folderObjectId) {
			String objectId = folderObjectId;

			// null object value would never replace existing cache entry, so use
			// NULL_VALUE to set null object value
			if (objectId == null)
				objectId = NULL_VALUE;

			// message here if not updating an existing cache entry
			if (Trace.FOLDERUTIL) {
				String strCacheValue = (String) m_folderObjectIdCache.get(path);
				if ((strCacheValue == null) || (!strCacheValue.equals(objectId))) {
					StringBuffer logBuffer = new StringBuffer(128);
					logBuffer
							.append("FolderUtil - new folder object id cache entry: ")
							.append(path).append(" -> ").append(
									(objectId == NULL_VALUE) ? "none" : objectId).append(
									" for user: ").append(m_strUser).append(
									", Docbase: ").append(m_strDocbase);
					Trace.println(logBuffer.toString());
				}
			}

			m_folderObjectIdCache.put(path, objectId);
		}

		/**
		 * Constructs a cache key based on the user and Docbase name using the format
		 * "docbase/username".
		 * 
		 * @param strUser
		 * @param strDocbase
		 */
		private static String constructCacheKey(String strUser, String strDocbase) {
			StringBuffer cacheKey = new StringBuffer(64);
			cacheKey.append(strDocbase);
			cacheKey.append('/');
			cacheKey.append(strUser);

			return cacheKey.toString();
		}
	}

	/**
	 * Retrieves the primary folder path for an object along with the object's name. This
	 * is suitable for instances where an object or its owning folders have been moved
	 * recursively in a folder. It may also be able to locate a folder path when an
	 * object's symbolic link in an otherwise suitable primary folder has been removed,
	 * or the object has been copied into a new folder making its primary folder not a
	 * logical extension of its source.
	 */
	public static String getPrimaryFolderPath(String objectId, boolean includeName) {
		String folderPath = null;

		DfId id = new DfId(objectId);
		// An id that does not parse as an object id returns null before any session is taken.
		if (!id.isObjectId())
			return null;

		// establish a session to the appropriate Docbase
		IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
		IDfSession session = null;

		try {
			// get the session from the SessionManager
			String strDocbase = DocbaseUtils.getDocbaseNameFromId(id);
			String strUser = SessionManagerHttpBinding.getUsername();
			session = sessionManager.getSession(strDocbase);

			// check cache for previously retrieved results
			FolderCache folderCache = FolderCache.getFolderCache(strUser, strDocbase);
			// Known-absent results are cached as the sentinel too, so an object with no path is
			// not queried again until the cache is cleared.
			if (folderCache.containsPrimaryFolderPathAndName(objectId))
				folderPath = folderCache.getPrimaryFolderPathAndName(objectId);
			else {
				// not cached, retrieve path and cache it
				folderPath = queryPrimaryFolderPath(session, objectId, folderCache);

				folderCache.setPrimaryFolderPathAndName(objectId, folderPath);
			}

			if (folderPath != null) {
				// return value should be of format cabinet/folder/folder
				if (!includeName) {
					String strName = getObjectNameFromId(session, objectId);

					String strParse = "/";
					if (strName != null && strName.length() > 0)
						strParse += strName;

					// Strips the trailing "/name" to leave only the folders. For "/Cab/F1/doc.txt"
					// with name "doc.txt" this gives "/Cab/F1". With an empty name, only the last
					// segment is cut.
					int index = folderPath.lastIndexOf(strParse);
					if (index > -1) {
						folderPath = folderPath.substring(0, index);
					} else {
						// the cached path does not contain the object name, so query the
						// path again and refresh the cache entry
						String newPath = queryPrimaryFolderPath(session, objectId,
								folderCache);
						folderCache.setPrimaryFolderPathAndName(objectId, newPath);

						int parseIndex = newPath.lastIndexOf(strParse);
						folderPath = newPath.substring(0, parseIndex);
					}
				}
			}
		} catch (DfException dfe) {
			// don't care of exception, value will still be null; ignore
			folderPath = null;
		} finally {
			// release the session
			if (session != null)
				sessionManager.release(session);
		}

		return folderPath;
	}

	/*--------------------------------< Private Helper Methods >--------------------------------*/

	/* retrieves the primary folder path for an object using IDfSession.getObjectPaths */
	private static String queryPrimaryFolderPath(IDfSession session, String objectId,
			FolderCache folderCache) throws DfException {
		String folderPath = null;
		IDfObjectPath fullPath = null;
		IDfObjectPath partialPath = null;
		String strName = null;

		IDfId id = new DfId(objectId);
		IDfEnumeration objectPaths = session.getObjectPaths(id);

		if (objectPaths.hasMoreElements()) {
			IDfObjectPath objectPath;
			while (objectPaths.hasMoreElements()) {
				objectPath = (IDfObjectPath) objectPaths.nextElement();

				// The first non-partial path wins. If every path is partial, the first path seen
				// is used instead.
				if ((fullPath == null) && (!objectPath.isPartial()))
					fullPath = objectPath;

				if (partialPath == null)
					partialPath = objectPath;

				// retrieve object name from id -- need only make this once
				if (strName == null)
					strName = getObjectNameFromId(session, id.getId());

				// accessible folder count is objectPathCount + 1 (for an object's
				// folder(s)
				// and then its name)
				folderCache.setAccessibleFolderCount(objectPath.getFullPath() + "/"
						+ strName, objectPath.getAccessibleFolderIds().getCount() + 1);
			}

			if (fullPath == null)
				fullPath = partialPath;

			if (fullPath != null) {
				// default return value, and working variable
				String strTempPath = fullPath.getFullPath();
				folderPath = strTempPath + "/" + strName;

				// save each path level value for immediate use (if needed later)
				IDfList folderIds = fullPath.getAccessibleFolderIds();
				// Pairs folder ids with path segments from the end, deepest first. For "/C/A/B"
				// with ids [C, A, B], B maps to "/C/A/B", A to "/C/A" and C to "/C". Each folder
				// id is thus cached with a path that ends in its own name.
				for (int i = folderIds.getCount() - 1; i >= 0; i--) {
					IDfId folderId = folderIds.getId(i);

					// store cache value and remove last path segment for next iteration
					folderCache.setPrimaryFolderPathAndName(folderId.getId(), strTempPath);
					strTempPath = strTempPath.substring(0, strTempPath.lastIndexOf("/"));
				}
			}
		} else if (isFolderType(objectId)) {
			// for a folder type, just get the first folder path stored in the object
			IDfFolder folder = (IDfFolder) ObjectCacheUtil.getObject(session,
					id.getId());

			if ((folder != null) && (folder.getFolderPathCount() > 0)) {
				folderPath = folder.getFolderPath(0);

				if ((folderPath != null) && (folderPath.length() > 0))
					folderCache.setAccessibleFolderCount(folderPath, 1); // added these
																			// results to
																			// path cache
			}
		}

		return folderPath;
	}

	/**
	 * Retrieves a primary folder path for an object without its object name. This method
	 * is suitable for instances where an object or its owning folders have been moved
	 * recursively in a folder. It will also be able to locate a folder path when an
	 * object's symbolic link in its otherwise suitable primary folder has been removed.
	 * If an object has been copied into a new folder, other the original primary,
	 * unpredictable results will occur.
	 */
	public static String getPrimaryFolderPath(String objectId) {
		return getPrimaryFolderPath(objectId, false);
	}

	/**
	 * Returns the number of accessible folders at the head of a folder path. This method
	 * assumes that the code parsing the folder path string is of the format
	 * cabinet/folder/.../object (or with any folder length) with cabinet containing
	 * folders as a child.
	 */
	private static int getAccessibleFolderCount(String strPath) {
		// Counts how many trailing segments of the path resolve to folders, walking upward from
		// the full path. It stops at the first level that does not resolve or throws, or at the
		// first cached level, whose count is added. For "/C/A/B" with only "/C" unreachable the
		// result is 2.
		int iFolderCount = 0;

		String strWorkingPath = normalizePath(strPath);

		if (strWorkingPath.length() > 0) {
			IDfSessionManager sessionManager = SessionManagerHttpBinding
					.getSessionManager();
			IDfSession session = null;

			try {
				String strDocbase = SessionManagerHttpBinding.getCurrentDocbase();
				String strUser = SessionManagerHttpBinding.getUsername();
				session = sessionManager.getSession(strDocbase);

				FolderCache folderCache = FolderCache.getFolderCache(strUser, strDocbase);

				// determine if this is first level path -- cached value not set at first
				// level
				boolean bFirstLevel = false;

				// iterate through the folders until one is found accessible
				int levels = getPathDepth(strWorkingPath);
				for (int i = 0; i < levels; i++) {
					// see if an accessible folder count exists for the path
					if (folderCache.containsAccessibleFolderCount(strWorkingPath)) {
						iFolderCount += folderCache
								.getAccesibleFolderCount(strWorkingPath);
						// A hit on the very first, full path means the count came straight from
						// the cache, so it is not stored again.
						bFirstLevel = (i == 0);
						break;
					}

					// not cached? validate the path with Docbase connection
					try {
						String strId = getFolderIdByPath(session, strWorkingPath);
						if (strId == null) {
							break;
						}
					} catch (DfException dfe) {
						if (Trace.FOLDERUTIL)
							Trace.println("FolderUtil.getAccessibleFolderCount: "
									+ dfe.getMessage());
						break;
					}

					// iterate to the next one
					iFolderCount++;
					// The path is normalized, so every level keeps its leading slash. The loop
					// runs only once per slash, so the final cut to "" is never cut again.
					strWorkingPath = strWorkingPath.substring(0, strWorkingPath
							.lastIndexOf('/'));
				}

				// cache the count unless the full path was already found in the cache
				if ((bFirstLevel == false))
					folderCache.setAccessibleFolderCount(strPath, iFolderCount);
			} catch (DfException dfe) {
				Trace.println("FolderUtil.getAccessibleFolderCount: " + dfe.getMessage());
			} finally {
				// always release the session
				if (session != null)
					sessionManager.release(session);
			}
		}

		return iFolderCount;
	}

	/**
	 * Formats a folder path for presentation to clients -- e.g., on titlebars,
	 * navigators, etc. Leading inaccessible folders are replaced by an ellipsis.
	 * 
	 * @param strPath
	 *            , Docbase path (e.g., cabinet/folder/...)
	 * @return String, formatted folder path
	 */
	public static String formatFolderPath(String strPath) {
		String formattedPath = "";
		String strWorkingPath = normalizePath(strPath);

		// determine the depth of the path and the accessible folder count
		int folderCount = getPathDepth(strWorkingPath);
		int accessibleFolderCount = getAccessibleFolderCount(strWorkingPath);

		// if the counts match, this path is accessible
		if (accessibleFolderCount == folderCount) {
			formattedPath = strWorkingPath;
		} else {
			if (accessibleFolderCount < folderCount) {
				// if none of the folders are accessible, do nothing but return an empty
				// folder path
				if (accessibleFolderCount != 0) {
					// if any path segments are accessible, but not all, determine
					// insertion point for elipses in String

					// first, iterate from the end to the the nth slash (n =
					// accessibleFolderCount)
					int index = strWorkingPath.length();
					// Finds the slash that starts the last accessibleFolderCount segments. For
					// "/C/A/B" with count 2, index lands on the slash before "A", giving
					// "/.../A/B". A count of 0 returns "".
					for (int i = 0; i < accessibleFolderCount; i++) {
						index = strWorkingPath.lastIndexOf('/', index - 1);
					}

					// now, build the formatted path
					formattedPath = "/..." + strWorkingPath.substring(index);
				}
			}
		}

		return formattedPath;
	}

	/**
	 * initBreadcrumb - initialise the specified breadcrumb.<br>
	 * Set the value to strHomeCabinet + strPath + strTrailer<br>
	 * Set the ellipses (if required!)
	 */
	public static void initBreadcrumb(Breadcrumb bc, String strHomeCabinet,
			String strPath, String strTrailer) {
		initBreadcrumb(bc, strHomeCabinet, null, strPath, strTrailer);
	}

	/**
	 * initBreadcrumb - initialise the specified breadcrumb.<br>
	 * Set the value to strHomeCabinet + strPath + strTrailer<br>
	 * Set the ellipses (if required!)
	 */
	public static void initBreadcrumb(Breadcrumb bc, String strHomeCabinet,
			String strAppRoot, String strPath, String strTrailer) {
		// The app root is counted when checking accessibility but is not part of the breadcrumb
		// text.
		StringBuffer sbFullPath = new StringBuffer(); // sbFullPath is used to calculate
														// the accessible folder count
		String strRoot = normalizePath(strAppRoot);
		sbFullPath.append(strRoot);

		String strWorkingPath = normalizePath(strPath);
		sbFullPath.append(strWorkingPath);
		strPath = sbFullPath.toString();

		// set value of breadcrumb
		StringBuffer sbBreadcrumb = new StringBuffer(256);
		if (strHomeCabinet != null)
			sbBreadcrumb.append(strHomeCabinet);

		sbBreadcrumb.append(strWorkingPath);
		if (strTrailer != null)
			sbBreadcrumb.append(strTrailer);

		bc.setValue(sbBreadcrumb.toString());

		// calculate ellipses
		int nPathCount = getPathDepth(strPath);
		int nAccessiblePathCount = FolderUtil.getAccessibleFolderCount(strPath);
		int nHead = -1, nTail = -1;

		// verify basepath folders are accessible
		if (nAccessiblePathCount < nPathCount) {
			int nShown = getPathDepth(strRoot);

			// path length for which to show ellipses
			int nEllipsePos = (nPathCount - nShown);
			int nFolderCount = nPathCount - nShown;

			if (strHomeCabinet != null)
				nEllipsePos += getPathDepth(strHomeCabinet);

			// Always works out to the home cabinet's depth, or 0 without one.
			nHead = nEllipsePos - nFolderCount;
			// The accessible count is measured from the end of the path, so it sets where the
			// ellipsis stops.
			nTail = nEllipsePos - nAccessiblePathCount - 1;
		}

		bc.setShowEllipses(nHead, nTail);
	}

	/*------------------------------< IDfId Helper Methods >------------------------------*/

	/**
	 * Retrieves the folder path from a concatenated list of folder ids (<code>x</code>+
	 * where <code>x</code> is one or more folder ids separated by the period
	 * character). This does not return the object name for the folder.
	 */
	public static String getFolderPathFromIds(String strIds) {
		return getFolderPathFromIds(strIds, false);
	}

	/**
	 * Retrieves the folder path from a concatenated list of folder ids (<code>x</code>+
	 * where <code>x</code> is one or more folder ids separated by the period
	 * character).<br>
	 * If the first id in the list is not a cabinet id, its primary folder path and
	 * object name are used as the start of the returned path.
	 */
	public static String getFullFolderPathFromIds(String strIds) {
		return getFolderPathFromIds(strIds, true);
	}

	/**
	 * Retrieves the folder id from a given path. If the path is valid the folder id will
	 * be returned, otherwise a null will be returned.
	 */
	public static String getFolderId(String strPath) {
		String strResultId = null;
		IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
		IDfSession session = null;

		try {
			String strWorkingPath = normalizePath(strPath);

			if (strWorkingPath != null) {
				// get the id using the current Docbase name
				session = sessionManager.getSession(SessionManagerHttpBinding
						.getCurrentDocbase());
				strResultId = getFolderIdByPath(session, strWorkingPath);
			}
		} catch (DfException dfe) {
			if (Trace.FOLDERUTIL)
				Trace.println("FolderUtil.getFolderId: " + dfe.getMessage());
		} finally {
			// always release the session
			if (session != null)
				sessionManager.release(session);
		}

		return strResultId;
	}

	/**
	 * Returns a string of folder ids (separated by '.'), from a given path.
	 * 
	 * @param strPath
	 */
	public static String getFolderIdsFromPath(String strPath) {
		String strResultId = null;

		if ((strPath != null) && (strPath.length() != 0)) {
			String strWorkingPath = normalizePath(strPath);

			// get the current folder id
			strResultId = getFolderId(strWorkingPath);

			if (strResultId != null) {
				// get the last forward slash
				int iCut = strWorkingPath.lastIndexOf('/');

				// A cut at index 0 means this is the top level, which ends the recursion.
				if (iCut > 0) {
					// parse the path to the last forward slash, call recursively
					String strNextId = getFolderIdsFromPath(strWorkingPath.substring(0,
							iCut));

					// if there was a result, append it to the existing strResultId
					if (strNextId != null)
						strResultId = strNextId + '.' + strResultId;
				}
			}
		}

		return strResultId;
	}

	/**
	 * Returns the closest path that is a valid one. <br>
	 * For contrived (but generic!) example, say you don't have access to
	 * '/123/123/456/789', but '/123/123/456' is valid. This method will return
	 * '/123/123/456' - the closest path to the given path that is still valid.
	 * <p>
	 * Zero-length return string indicates that nothing on the path is available
	 * (including root).
	 * </p>
	 */
	public static String getClosestPath(String strPath) {
		String strFolderPath = strPath;
		if (strFolderPath == null)
			strFolderPath = "";

		// check path first
		String strResultId = getFolderId(strFolderPath);

		// continue while there is still some branch, and no id yet
		while ((strFolderPath.length() != 0) && (strResultId == null)) {
			// Trims one segment per pass. "/C/A/X" with only "/C/A" resolving returns "/C/A", and
			// the result is not normalized.
			int iCut = strFolderPath.lastIndexOf('/');
			// a path without a slash is cut down to nothing
			strFolderPath = strFolderPath.substring(0, Math.max(iCut, 0));
			strResultId = getFolderId(strFolderPath);
		}

		return strFolderPath;
	}

	/**
	 * Verifies if the object id is of type cabinet or folder.
	 * 
	 * @param strId
	 *            , the object id to check; cannot be <code>null</code>.
	 * @returns <code>true</code>, if the object id is of folder type, otherwise
	 *          <code>false</code>.
	 */
	public static boolean isFolderType(String strId) {
		boolean bIsFolder = false;

		if (strId != null) {
			// Only 16-character ids starting with "0b" or "0c" count as folders. A null id throws
			// instead of returning false.
			if (strId.length() == 16 && strId.charAt(0) == '0'
					&& (strId.charAt(1) == 'b' || strId.charAt(1) == 'c')) {
				bIsFolder = true;
			}
		} else
			throw new IllegalArgumentException("Object Id cannot be null!");

		return bIsFolder;
	}

	/**
	 * Verifies if the object id is of type cabinet.
	 * 
	 * @param strId
	 *            , the object id to check; cannot be <code>null</code>.
	 * @returns <code>true</code>, if the object id is of cabinet type, otherwise
	 *          <code>false</code>.
	 */
	public static boolean isCabinetType(String strId) {
		boolean bIsCabinet = false;

		if (strId != null) {
			// Only the "0c" prefix counts as a cabinet here.
			if (strId.length() == 16 && strId.charAt(0) == '0' && strId.charAt(1) == 'c') {
				bIsCabinet = true;
			}
		} else
			throw new IllegalArgumentException("Object Id cannot be null!");

		return bIsCabinet;
	}

	/**
	 * Tests if the given object is a 'navigable' folder (ie, a folder that can be used
	 * to navigate around a repository). This method querys the repository for an object
	 * corresponding to the objectId and returns success if a folder is found, failure (or
	 * exception) otherwise.
	 */
	public static boolean isNavigable(IDfSession session, String objectId) {
		boolean bOK = false;

		// intentionally swollow any DfException thrown, and just return bOK false
		try {
			IDfFolder folder = (IDfFolder) ObjectCacheUtil.getObject(session, objectId);

			if (folder != null)
				bOK = true;
		} catch (DfException dfe) {
			bOK = false;
		}

		return bOK;
	}

	/**
	 * Returns the depth of the given path, i.e. the number of slashes after the path
	 * has been normalized (leading slash added, one trailing slash removed).
	 * <p>
	 * <li>null path returns length of 0</li><br>
	 * <li>root slash returns length of 0</li><br>
	 * <li>/files returns length of 1</li><br>
	 * <li>/files/reports returns length of 2</li><br>
	 * <li>/files/ returns length of 1</li><br>
	 * </p>
	 */
	public static int getPathDepth(String strPath) {
		int depth = 0;
		String strWorkingPath = normalizePath(strPath);

		for (int i = 0; i < strWorkingPath.length(); i++) {
			if (strWorkingPath.charAt(i) == '/')
				depth++;
		}

		return depth;
	}

	/**
	 * Returns the path of the given folder, at the specified index. The folder path
	 * string is returned sans object name.
	 */
	public static String getFolderPath(String strFolderId, int index) {
		String strPath = null;
		if ((strFolderId != null) && (strFolderId.length() != 0)) {
			IDfSessionManager sessionManager = SessionManagerHttpBinding
					.getSessionManager();
			IDfSession session = null;

			try {
				session = sessionManager.getSession(SessionManagerHttpBinding
						.getCurrentDocbase());

				IDfFolder folder = (IDfFolder) ObjectCacheUtil.getObject(session,
						strFolderId);

				// An index past the folder's path count, or any DfException, gives null.
				if ((folder != null) && (index < folder.getFolderPathCount()))
					strPath = folder.getFolderPath(index);
			} catch (DfException dfe) {
			} finally {
				if (session != null)
					sessionManager.release(session);
			}
		}

		return strPath;
	}

	/**
	 * Encodes a folder path, replacing the names of inaccessible folders. This method
	 * will check for an accessible folder going down the folder path hierarchy (the path
	 * is tokenized on the '/' character). If the folder is accessible, the folder name is
	 * added to the return String, otherwise the character '.' is added three times
	 * (/...).
	 * <p>
	 * The map passed will be populated with any path added here for later processing by
	 * the caller. The key will be the return String value of this method and the second
	 * String value of the map will be the complete path (completePath) that the method
	 * will try to encode).
	 * </p>
	 */
	public static String encodInaccessiblePath(String strInitialPath, HashMap pathMap) {
		IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
		IDfSession session = null;

		// strInitialPath must not be null.
		StringBuffer resultBuffer = new StringBuffer(strInitialPath.length());

		try {
			session = sessionManager.getSession(SessionManagerHttpBinding
					.getCurrentDocbase());

			StringBuffer tempBuffer = new StringBuffer(strInitialPath.length());
			String strHome = "";

			// determine if a '/' exists in path
			int iSlashIndex = strInitialPath.indexOf('/');
			// The part before the first slash is kept verbatim and is never checked. A path that
			// starts with a slash has no such part.
			if (iSlashIndex > 0) {
				// strip off the beginning string for now, to be added later
				strHome = strInitialPath.substring(0, iSlashIndex);
				strInitialPath = strInitialPath.substring(iSlashIndex);
				resultBuffer.append(strHome);
			}

			// tokenize the new path on '/' and begin processing on each token
			StringTokenizer st = new StringTokenizer(strInitialPath, "/");
			while (st.hasMoreTokens()) {
				String strCurrentPathPart = st.nextToken();
				// tempBuffer always holds the real names. Each deeper level is therefore checked
				// against its true path even after a parent was shown as "/...".
				tempBuffer.append("/").append(strCurrentPathPart);
				String strFolderId = null;

				// get the id of the current folder -- a null folderId signifies an
				// inaccessible location
				try {
					strFolderId = getFolderIdByPath(session, tempBuffer.toString());
				} catch (DfException dfe) {
					if (Trace.FOLDERUTIL)
						Trace.println("FolderUtil.encodInaccessiblePath: "
								+ dfe.getMessage());
				}

				if (strFolderId == null)
					resultBuffer.append("/...");
				else {
					resultBuffer.append('/');
					resultBuffer.append(strCurrentPathPart);
				}

				// for each token processed, update the map if present
				if (pathMap != null) {
					// add '/' to the front to simulate 'normal' path
					pathMap.put("/" + resultBuffer.toString(), "/" + strHome
							+ tempBuffer.toString());

					// add the key without the preceding '/' too
					pathMap.put(resultBuffer.toString(), strHome + tempBuffer.toString());
				}
			}
		} catch (DfException dfe) {
			throw new WrapperRuntimeException(dfe);
		} finally {
			// always release the session
			if (session != null)
				sessionManager.release(session);
		}

		return resultBuffer.toString();
	}

	/*--------------------------------< Private Helper Methods >--------------------------------*/

	/*
	 * Private method to retrieve the path to a Documentum repository folder; the full
	 * path of an object, ie, the path and name, can be queried as well.
	 */
	private static String getFolderPathFromIds(String strIds, boolean bReturnFullPath) {
		String strPath = null;

		// allocate default size
		StringBuffer sbPath = new StringBuffer(128);

		IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
		IDfSession session = null;

		try {
			String strDocbase = SessionManagerHttpBinding.getCurrentDocbase();
			session = sessionManager.getSession(strDocbase);
			if (strIds != null && strIds.length() != 0) {
				// strings will be of the format ID.ID.ID.ID+
				String strId = null;
				StringTokenizer st = new StringTokenizer(strIds, ".");

				// attempt to get a full object path
				if (bReturnFullPath && st.hasMoreTokens()) {
					strId = st.nextToken();

					IDfFolder folder;

					// a cabinet is resolved directly, any other object through its
					// primary folder path
					if (isCabinetType(strId)) {
						folder = (IDfFolder) ObjectCacheUtil.getObject(session, strId);

						if (folder != null) {
							// first path bit is folder--append the path
							sbPath.append('/');
							sbPath.append(folder.getObjectName());
							strPath = sbPath.toString();
						}
					} else {
						// object is not a cabinet -- use its primary folder path
						// including the name

						strPath = getPrimaryFolderPath(strId, true);
						if (strPath != null) {
							sbPath.append(strPath);
							strPath = sbPath.toString();
						}
					}
				}

				// Stops at the first token that is not an object id or not found, returning the
				// path built so far. The result is null if nothing was appended.
				while (st.hasMoreTokens()) {
					strId = st.nextToken();

					// verify the id string is an object Id
					DfId id = new DfId(strId);
					if (!id.isObjectId())
						break;

					// for every subsequent segment in the path, the object passed
					// *must*
					// be of folder type
					IDfFolder folder = (IDfFolder) ObjectCacheUtil.getObject(session,
							strId);

					if (folder != null) {
						// append the folder path onto the return value
						sbPath.append('/');
						sbPath.append(folder.getObjectName());
						strPath = sbPath.toString();
					} else
						break;
				}
			}
		} catch (DfException e) {
		} finally {
			// release the member session
			if (session != null)
				sessionManager.release(session);
		}

		return strPath;
	}

	/*
	 * Private method to make sure that a path starts with a slash and does not end with
	 * one. Makes code easier for path substitutions, etc.
	 */
	private static String normalizePath(String strPath) {
		// "a/b/" becomes "/a/b". "/" and null both become "", and only one trailing slash is
		// removed.
		String strWorkingPath = strPath;
		if (strWorkingPath == null)
			strWorkingPath = "";

		if (strWorkingPath.length() > 0) {
			// add a leading slash, drop a trailing one
			if (strWorkingPath.charAt(0) != '/')
				strWorkingPath = '/' + strWorkingPath;

			if (strWorkingPath.charAt(strWorkingPath.length() - 1) == '/')
				strWorkingPath = strWorkingPath
						.substring(0, strWorkingPath.length() - 1);
		}

		return strWorkingPath;
	}

	/**
	 * Manually clears the folder caches of all users for the current Docbase. The
	 * lifetime of the FolderCache will eventually clear it as well.
	 */
	public static void clearFolderCache() {
		FolderCache.clearFolderCache(SessionManagerHttpBinding.getCurrentDocbase());
	}

	/*-------------------------------< ObjectId Helper Methods >-------------------------------*/

	/*
	 * Retrieves folder objectId based on a given path.
	 */
	private static String getFolderIdByPath(IDfSession session, String strPath)
			throws DfException {
		String strResultId = null;

		if ((session != null) && (strPath != null)) {
			// This cache is keyed by the session's own login name and Docbase.
			FolderCache folderCache = FolderCache.getFolderCache(session.getLoginUserName(),
					session.getDocbaseName());

			// Only found ids are cached, so a path that does not resolve is looked up again on
			// every call.
			if (folderCache.containsFolderObjectId(strPath))
				strResultId = folderCache.getFolderObjectId(strPath);
			else {
				// not cached, so retrieve the folder and then cache its objectId
				IDfFolder folder = session.getFolderByPath(strPath);
				if (folder != null) {
					strResultId = folder.getObjectId().getId();
					folderCache.setFolderObjectId(strPath, strResultId);
				}
			}
		}

		return strResultId;
	}

	/*
	 * Returns the object name for an object Id. THROWS DFEXCEPTION
	 */
	private static String getObjectNameFromId(IDfSession session, String strId)
			throws DfException {
		String strName = null;

		IDfSysObject sysObject = (IDfSysObject) ObjectCacheUtil
				.getObject(session, strId);
		// The object must exist, and lookup errors propagate as DfException.
		strName = sysObject.getObjectName();

		return strName;
	}
}

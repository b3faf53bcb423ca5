package com.seldevia.webcomponent.library.imaging.uiframework;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

/**
 * Static helpers that resolve repository paths and names to object ids, using a session on the
 * current docbase from the HTTP binding.
 */
public class ObjectResolver
{

	private static final String DQL_STATEMENT = "select r_object_id from dm_sysobject where object_name='%s' AND r_object_type='%s'";

	/**
	 * Get a folder object id from its absolute repo path
	 * 
	 * @param objectPath
	 *            The absolute repository path
	 * @return The object id for the folder at the specified path
	 */
	public static String getFolderIdFromObjectPath(String objectPath) throws DfException
	{
		IDfFolder folderObject = null;
		IDfSessionManager sessionMgr = null;
		IDfSession session = null;
		String folderId = null;

		try
		{
			sessionMgr = SessionManagerHttpBinding.getSessionManager();
			// The session is released in finally, including when the folder is not found and an
			// exception is thrown.
			session = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());

			folderObject = session.getFolderByPath(objectPath);
			if (folderObject == null)
			{
				// A missing path is an error here, whereas getObjectIdFromObjectNameType returns
				// null when nothing matches.
				throw new DfException("Folder object not found at path: " + objectPath);
			}
			folderId = folderObject.getObjectId().getId();
		}
		finally
		{
			if (sessionMgr != null && session != null)
			{
				sessionMgr.release(session);
			}
		}

		return folderId;

	}

	/**
	 * Get an object id from its name and type
	 * 
	 * @throws DfException
	 */
	public static String getObjectIdFromObjectNameType(String objectName, String objectType) throws DfException
	{
		IDfQuery query = null;
		IDfCollection collection = null;
		String queryStatement = null;
		String objlId = null;
		IDfSessionManager sessionMgr = null;
		IDfSession session = null;

		// Both values are escaped so that embedded quotes stay inside the literal, e.g. O'Brien
		// becomes O''Brien.
		queryStatement = String.format(DQL_STATEMENT, escapeDqlLiteral(objectName), escapeDqlLiteral(objectType));
		query = new DfQuery();
		query.setDQL(queryStatement);
		try
		{
			sessionMgr = SessionManagerHttpBinding.getSessionManager();
			session = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			collection = query.execute(session, IDfQuery.DF_READ_QUERY);

			// Only the first row is used. When several objects share the name and type, which one
			// comes first is not fixed by the query.
			if (collection.next())
			{
				objlId = collection.getString("r_object_id");
			}
		}
		catch (DfException ex)
		{
			// A failure is logged and passed on to the caller; null is returned only when nothing
			// matches.
			DfLogger.error(ObjectResolver.class, "Exception raised: " + ex.getMessage(), null, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (collection != null)
				{
					collection.close();
				}
			}
			catch (Exception e)
			{
				DfLogger.error(ObjectResolver.class, "Failed to close collection", null, e);
			}
			if (sessionMgr != null && session != null)
			{
				sessionMgr.release(session);
			}
		}

		DfLogger.debug(null, "Object id: " + objlId, null, null);
		return objlId;
	}

	// doubles single quotes so the value stays inside a DQL string literal
	private static String escapeDqlLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Resolves a folder path: when the given value is not recognized as a folder type, the object id of the folder at
	 * that path is looked up.
	 * 
	 * @param path
	 *            path of the underlying object
	 * @return The object id for the folder at the specified path
	 */
	public static String resolveFolderPath(String path) throws DfException
	{
		String result = path;
		if (path != null && path.length() > 0)
		{
			// Values that FolderUtil recognizes as folder types are returned unchanged; null or
			// empty input is returned as given.
			if (!FolderUtil.isFolderType(path))
			{
				// path contains a folder path: get the objectId from path
				result = getFolderIdFromObjectPath(path);
			}
		}
		return result;
	}
}

/*
 * Reads an application's configuration data objects from its repository. It can list them by type,
 * load one object's content as UTF-8 text, resolve its object id and read its localized label.
 * Every repository method borrows a session for the application's docbase from the shared session
 * manager and releases it in a finally block, so no session outlives a call. Lookups by name go
 * through getDataObject, which tries the object name first and the object id second. The three
 * list variants share query, which turns each result row into an ApplicationComponent. Repository
 * failures are logged and rethrown as ConfigServiceException, with a localized message text in
 * front.
 */
package com.seldevia.imaging.processmanager.configuration.configmanager;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.ArchiveFactory;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.imaging.processmanager.nls.EnumNlsBundleCategory;
import com.seldevia.imaging.processmanager.nls.TaskSpaceConfigureableNlsResources;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * This is the service for reading Task Space data objects (importers, selectors, dashboards ...);
 * the counterpart of TaskSpaceDataObjectWriter.
 */
public class TaskSpaceDataObjectReader {

	/**
	 * Supplies the texts of the error messages below. ResourceBundle.getString throws when a key
	 * is missing, so every message key used here must exist in this bundle.
	 */
	private ResourceBundle m_nlsResources;

	/**
	 * Each call takes a session from this manager and hands it back before returning. The reader
	 * never keeps a session between calls.
	 */
	private IDfSessionManager m_sessionMgr;

	/**
	 * Supplies the docbase that every session is opened on, and the application name used for
	 * listings and label bundles.
	 */
	private ITaskSpaceApplication m_application;

	/**
	 * Appended to a component name to form its label key; for example, invoiceSearch becomes
	 * invoiceSearch.label.
	 */
	private final static String DOT_LABEL = ".label";

	// message keys
	private final static String MSG_ERROR_RETRIEVE_COMPONENTS = "MSG_ERROR_RETRIEVE_COMPONENTS";
	/**
	 * This text is used as a MessageFormat pattern with the component name as argument 0. The
	 * other keys are instead prefixed to the exception message.
	 */
	private final static String MSG_ERROR_LOAD_COMPONENT = "MSG_ERROR_LOAD_COMPONENT";
	private final static String MSG_ERROR_RETRIEVE_COMPONENT_OBJECTID = "MSG_ERROR_RETRIEVE_COMPONENT_OBJECTID";
	private final static String MSG_ERROR_RETRIEVE_COMPONENT_LABEL = "MSG_ERROR_RETRIEVE_COMPONENT_LABEL";

	/**
	 * Creates a new TaskSpaceDataObjectReader.
	 * 
	 * @param sessionMgr
	 * @param application
	 * @param nlsResources
	 */
	public TaskSpaceDataObjectReader(IDfSessionManager sessionMgr,
			ITaskSpaceApplication application, ResourceBundle nlsResources) {

		this.m_sessionMgr = sessionMgr;
		this.m_application = application;
		this.m_nlsResources = nlsResources;
	}

	/**
	 * Returns the data objects of the given type that belong to the application or to one of its
	 * parents.
	 */
	public List<ApplicationComponent> getTSDataObjects(String componentType)
			throws ConfigServiceException {

		IDfSession session = null;
		try {
			// The archive mechanism is chosen from the session, and it receives the application
			// name to decide which objects belong to the listing.
			session = m_sessionMgr.getSession(m_application.getDocbase());
			return ArchiveFactory.getArchiveMechanism(session).getTSDataObjects(
					componentType, session, m_application.getName());
		} catch (DfException e) {
			String message = m_nlsResources.getString(MSG_ERROR_RETRIEVE_COMPONENTS) + e.getMessage();
			DfLogger.error(this, message, null, e);
			throw new ConfigServiceException(message, e);
		} finally {
			// The session is null only when getSession itself failed, and then there is nothing to
			// release.
			if (session != null)
				m_sessionMgr.release(session);
		}
	}

	/**
	 * Returns the content (configuration XML) of the named data object, or null if there is no
	 * such object.
	 */
	public String loadTSDataObject(String componentType, String componentName)
			throws ConfigServiceException {

		IDfSession session = null;
		InputStream in = null;
		try {
			session = m_sessionMgr.getSession(m_application.getDocbase());
			IDfSysObject dataObject = getDataObject(session, componentType, componentName);
			// A missing object and an object without content both yield null rather than an
			// exception.
			if (dataObject == null)
				return null;
			in = dataObject.getContent();
			if (in == null)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Copies the content in 4096-byte chunks until read reports no more bytes, so the
			// whole content is buffered in memory before it is decoded.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			// The bytes are always decoded as UTF-8.
			return out.toString("UTF-8");
		} catch (Exception e) {
			String message = MessageFormat.format(
					m_nlsResources.getString(MSG_ERROR_LOAD_COMPONENT), componentName);
			DfLogger.error(this, message, null, e);
			throw new ConfigServiceException(message, e);
		} finally {
			// The stream is closed before the session is released. A close failure is only logged
			// at debug level, so it never replaces the result or the exception already thrown.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					DfLogger.debug(this, "Failed to close Inputstream.", null, e);
				}
			}
			if (session != null)
				m_sessionMgr.release(session);
		}
	}

	/**
	 * Checks whether the specified data object exists in the docbase or not.
	 */
	public boolean tsDataObjectExists(String componentType, String componentName)
			throws ConfigServiceException {

		// Existence uses the same name-then-id lookup, so passing the object id of an existing
		// object also gives true.
		return getTSDataObjectId(componentType, componentName) != null;
	}

	/**
	 * Returns the object id of the named data object (the name may also be an object id), or
	 * null if there is none.
	 */
	public String getTSDataObjectId(String componentType, String componentName)
			throws ConfigServiceException {

		IDfSession session = null;
		try {
			session = m_sessionMgr.getSession(m_application.getDocbase());
			IDfSysObject dataObject = getDataObject(session, componentType, componentName);
			// The object id is returned in its string form.
			return (dataObject == null) ? null : dataObject.getObjectId().getId();
		} catch (DfException e) {
			String message = m_nlsResources.getString(MSG_ERROR_RETRIEVE_COMPONENT_OBJECTID)
					+ e.getMessage();
			DfLogger.error(this, message, null, e);
			throw new ConfigServiceException(message, e);
		} finally {
			if (session != null)
				m_sessionMgr.release(session);
		}
	}

	/**
	 * Returns all data objects of the given type in the repository.
	 */
	public List<ApplicationComponent> getTSDataObjectsFromRepository(String componentType)
			throws ConfigServiceException {

		return query("SELECT r_object_id, object_name FROM " + componentType);
	}

	/**
	 * Returns the data objects of the given type kept below the named application's folder
	 * (/System/Applications/<application>, where TaskSpaceDataObjectWriter files them).
	 */
	public List<ApplicationComponent> getTSDataObjectsFromRepository(String componentType,
			String appName) throws ConfigServiceException {

		// With DESCEND the folder condition also matches objects in every subfolder below the
		// application folder.
		return query("SELECT r_object_id, object_name FROM " + componentType
				+ " WHERE FOLDER(" + DfUtil.toQuotedString("/System/Applications/" + appName) + ", DESCEND)");
	}

	/**
	 * Returns all objects in the given folder.
	 */
	public List<ApplicationComponent> getTSDataObjectsFromPath(String path)
			throws ConfigServiceException {

		// Without DESCEND, only objects filed directly in the folder match, and querying
		// dm_sysobject returns objects of any subtype.
		return query("SELECT r_object_id, object_name FROM dm_sysobject WHERE FOLDER("
				+ DfUtil.toQuotedString(path) + ")");
	}

	/**
	 * Returns the localized label of a data object, "" when none is stored.
	 */
	public String getTSDataObjectLabel(String componentType, String componentName, String locale)
			throws ConfigServiceException {

		try {
			TaskSpaceConfigureableNlsResources resources = TaskSpaceConfigureableNlsResources
					.getInstance(locale, m_application.getName(), m_application.getDocbase());
			// Only the application bundle is searched for the label key.
			String label = resources.getProperty(componentName + DOT_LABEL, true,
					EnumNlsBundleCategory.APP_BUNDLE);
			// A value starting with the missing-resource marker means the key was not found, so it
			// is treated the same as null.
			if (label == null
					|| label.startsWith(TaskSpaceConfigureableNlsResources.s_missingResourceMaker_start))
				label = "";
			return label;
		} catch (Exception e) {
			throw new ConfigServiceException(
					m_nlsResources.getString(MSG_ERROR_RETRIEVE_COMPONENT_LABEL), e);
		}
	}

	private IDfSysObject getDataObject(IDfSession session, String componentType,
			String componentName) throws DfException {

		// Searches by exact object name first. If the name is really an object id, the second
		// qualification below finds the object instead.
		IDfSysObject dataObject = (IDfSysObject) session.getObjectByQualification(componentType
				+ " WHERE object_name=" + DfUtil.toQuotedString(componentName));
		if (dataObject == null) {
			// The name may be an r_object_id as well.
			dataObject = (IDfSysObject) session.getObjectByQualification(componentType
					+ " WHERE r_object_id=" + DfUtil.toQuotedString(componentName));
		}
		return dataObject;
	}

	private List<ApplicationComponent> query(String dql) throws ConfigServiceException {

		IDfSession session = null;
		IDfCollection collection = null;
		// An empty result gives an empty list, never null.
		List<ApplicationComponent> list = new ArrayList<ApplicationComponent>();
		try {
			session = m_sessionMgr.getSession(m_application.getDocbase());
			IDfQuery query = new DfQuery();
			query.setDQL(dql);
			// Rows are read until next returns false; only r_object_id and object_name are used.
			collection = query.execute(session, IDfQuery.DF_READ_QUERY);
			while (collection.next()) {
				String objectId = collection.getString("r_object_id");
				String name = collection.getString("object_name");
				// The object name fills both the first and second constructor values and the id
				// comes from r_object_id. The remaining values are fixed for every row.
				list.add(new ApplicationComponent(name, name, true, false, -2, objectId, ""));
			}
		} catch (DfException e) {
			String message = m_nlsResources.getString(MSG_ERROR_RETRIEVE_COMPONENTS) + e.getMessage();
			DfLogger.error(this, message, null, e);
			throw new ConfigServiceException(message, e);
		} finally {
			// The collection is closed before the session is released. A close failure is logged
			// but not thrown, so the list already built is still returned.
			if (collection != null) {
				try {
					collection.close();
				} catch (DfException e) {
					DfLogger.error(this, "Failed to close collection.", null, e);
				}
			}
			if (session != null)
				m_sessionMgr.release(session);
		}
		return list;
	}
}

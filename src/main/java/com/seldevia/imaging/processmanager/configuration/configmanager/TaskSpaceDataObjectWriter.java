package com.seldevia.imaging.processmanager.configuration.configmanager;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.imaging.processmanager.configuration.ComponentExistException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.utils.ArchiveUtil;
import com.seldevia.imaging.processmanager.nls.EnumNlsBundleCategory;
import com.seldevia.imaging.processmanager.nls.TaskSpaceConfigureableNlsResources;

import java.io.ByteArrayOutputStream;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * This is the service for creating, updating and deleting Task Space data
 * objects.
 */
public class TaskSpaceDataObjectWriter {

	private ResourceBundle m_nlsResources;

	private IDfSessionManager m_sessionMgr;

	private ITaskSpaceApplication m_application;

	private final static String DM_FOLDER = "dm_folder";
	private final static String DOT_NAME = ".name";
	private final static String DOT_LABEL = ".label";

	// message keys
	private final static String MSG_NO_APP_FOLDER = "MSG_NO_APP_FOLDER";
	private final static String MSG_ERROR_SET_APP_TITLE = "MSG_ERROR_SET_APP_TITLE";
	private final static String MSG_ERROR_SAVE_NLS = "MSG_ERROR_SAVE_NLS";
	private final static String MSG_ERROR_DELETE_NLS = "MSG_ERROR_DELETE_NLS";
	private final static String MSG_ERROR_RETRIEVE_COMPONENTS = "MSG_ERROR_RETRIEVE_COMPONENTS";
	private final static String MSG_ERROR_COMPONENT_EXISTS = "MSG_ERROR_COMPONENT_EXISTS";
	private final static String MSG_ERROR_COMPONENT_NOT_EXISTS = "MSG_ERROR_COMPONENT_NOT_EXISTS";
	private final static String MSG_ERROR_CREATE_COMPONENT = "MSG_ERROR_CREATE_COMPONENT";
	private final static String MSG_ERROR_SAVE_COMPONENT = "MSG_ERROR_SAVE_COMPONENT";
	private final static String MSG_ERROR_RETRIEVE_COMPONENT = "MSG_ERROR_RETRIEVE_COMPONENT";
	private final static String MSG_ERROR_LOAD_COMPONENT_CONFIG = "MSG_ERROR_LOAD_COMPONENT_CONFIG";
	private final static String MSG_ERROR_RETRIEVE_COMPONENT_OBJECTID = "MSG_ERROR_RETRIEVE_COMPONENT_OBJECTID";
	private final static String MSG_ERROR_LOAD_COMPONENT = "MSG_ERROR_LOAD_COMPONENT";
	private final static String MSG_ERROR_ADD_COMPONENTS = "MSG_ERROR_ADD_COMPONENTS";
	private final static String MSG_ERROR_COMPONENT_NAME_MISSING = "MSG_ERROR_COMPONENT_NAME_MISSING";
	private final static String MSG_ERROR_COMPONENT_CONFIGXML_MISSING = "MSG_ERROR_COMPONENT_CONFIGXML_MISSING";
	private final static String MSG_ERROR_RETRIEVE_COMPONENT_LABEL = "MSG_ERROR_RETRIEVE_COMPONENT_LABEL";

	/**
	 * Creates a new TaskSpaceDataObjectWriter.
	 * 
	 * @param sessionMgr
	 * @param application
	 * @param nlsResources
	 */
	public TaskSpaceDataObjectWriter(IDfSessionManager sessionMgr,
			ITaskSpaceApplication application, ResourceBundle nlsResources) {

		this.m_sessionMgr = sessionMgr;
		this.m_application = application;
		this.m_nlsResources = nlsResources;
	}

	/**
	 * Create a new component data object.
	 * 
	 * @param componentType
	 * @param componentName
	 * @param label
	 * @param configXml
	 * @param locale
	 * @return the object id of the new component
	 * @throws ConfigServiceException
	 */
	public String newTSDataObject(String componentType, String componentName,
			String label, String configXml, String locale)
			throws ConfigServiceException {

		// A missing name is reported as ComponentExistException even though nothing exists yet;
		// callers catching that type will see this case too.
		if (componentName == null || componentName.length() == 0)
			throw new ComponentExistException(
					m_nlsResources.getString(MSG_ERROR_COMPONENT_NAME_MISSING));

		// Step 1: Ensure objects of the same component type and same component
		// name does NOT exists in the docbase before proceeding.
		if (tsDataObjectExists(componentType, componentName))
			throw new ComponentExistException(MessageFormat.format(
					m_nlsResources
							.getString(TaskSpaceDataObjectWriter.MSG_ERROR_COMPONENT_EXISTS),
					componentName));

		// Checked after the existence query, so a null configXml costs one docbase lookup before
		// it is rejected.
		if (configXml == null)
			throw new ComponentExistException(
					m_nlsResources
							.getString(MSG_ERROR_COMPONENT_CONFIGXML_MISSING));

		// Step 2: Instantiate a new component object.
		// Set all object attributes with the specified values.
		ByteArrayOutputStream outputstream = null;
		IDfSession session = null;
		try {
			session = m_sessionMgr.getSession(this.m_application.getDocbase());
			IDfSysObject component = (IDfSysObject) session
					.newObject(componentType);
			component.setObjectName(componentName);
			outputstream = new ByteArrayOutputStream();
			outputstream.write(configXml.getBytes("UTF-8"));
			component.setContentType("xml");
			component.setContent(outputstream);

			// An empty label is written to the nls bundle so that every created component has both
			// a .name and a .label entry.
			if (label == null)
				label = "";

			// Save nls strings for this component.
			saveTSComponentNlsStrings(componentName, label, locale);

			// Ensure "Importer", "Selector" and "Dashboard" folders exists for
			// the Task Space application.
			String appFolderPath = this.m_application.getApplicationPath();
			IDfFolder folder = (IDfFolder) session
					.getObjectByPath(appFolderPath);
			// The application folder must already exist; only the per-type component folder below
			// it is created on demand.
			if (folder == null) {
				String message = MessageFormat
						.format(m_nlsResources
								.getString(TaskSpaceDataObjectWriter.MSG_NO_APP_FOLDER),
								this.m_application.getName());
				// Task space application is NOT found.
				// Illegal state for newTSDataObject method.
				throw new IllegalStateException(message);
			}
			// Types other than dmc_ts_importer, dmc_ts_selector and dmc_dashboard give a null path
			// here.
			String componentFolderPath = getTSComponentFolderPath(componentType);
			folder = (IDfFolder) session.getObjectByPath(componentFolderPath);
			if (folder == null) {

				// Folder does not exists; create new folder.
				folder = (IDfFolder) session
						.newObject(TaskSpaceDataObjectWriter.DM_FOLDER);
				folder.setObjectName(getTSComponentFolderName(componentType));
				folder.link(appFolderPath);
				folder.save();

				// If the application object is found, relate it to the
				// importer, selector or dashboard folder
				if (ArchiveUtil.findFromApplicationName(session,
						m_application.getName()) != null) {
					// Relation
					IDfRelation relation = null;
					String relationName = null;
					// Matching here ignores case, while the folder path and name helpers match
					// exactly; any type other than importer or selector gets the dashboard
					// relation.
					if ("dmc_ts_importer".equalsIgnoreCase(componentType))
						relationName = "ts_importfolder_rel";
					else if ("dmc_ts_selector".equalsIgnoreCase(componentType))
						relationName = "ts_selectfolder_rel";
					else // dashboard
						relationName = "ts_dashboardfolder_rel";
					relation = (IDfRelation) session.newObject("dm_relation");
					relation.setParentId(new DfId(m_application.getId()));
					relation.setChildId(folder.getObjectId());
					relation.setRelationName(relationName);
					relation.setDescription("This is a relationship between taskspace applications and component folder");
					relation.save();
				}
			}

			// Link the newly created component to Importer/Selector/Dashboard
			// folder.
			component.link(componentFolderPath);

			// Save the component
			component.save();
			// Return the ObjectId
			return component.getObjectId().toString();
		} catch (Exception e) {
			// Every failure, including the IllegalStateException for a missing application folder,
			// is wrapped with the component name and the cause's message.
			throw new ConfigServiceException(MessageFormat.format(m_nlsResources
					.getString(MSG_ERROR_CREATE_COMPONENT), componentName, e
					.getLocalizedMessage()));
		} finally {
			// Clean up the resources.
			if (session != null)
				m_sessionMgr.release(session);

			if (outputstream != null) {
				try {
					outputstream.close();
				} catch (Exception e) {
					DfLogger.debug(this, "Failed to close outputstream.", null,
							e);
				}
			}
		}
	}

	/**
	 * Save the Task Space data object
	 * 
	 * @param componentType
	 * @param componentName
	 * @param label
	 * @param configXml
	 * @param locale
	 * @return whether the component was saved
	 * @throws ConfigServiceException
	 */
	public boolean saveTSDataObject(String componentType,
			String componentName, String label, String configXml, String locale)
			throws ConfigServiceException {

		// Stays false unless the try block completes and the save in the finally block succeeds,
		// so callers get false, not an exception, when only the final save fails.
		boolean success = false;
		// Create the component if it does not exist in the docbase yet.
		if (!tsDataObjectExists(componentType, componentName))
			return (newTSDataObject(componentType, componentName, label,
					configXml, locale) != null);

		IDfSysObject component = null;
		IDfSession session = null;
		ByteArrayOutputStream outputstream = null;
		try {
			session = m_sessionMgr.getSession(this.m_application.getDocbase());
			component = (IDfSysObject) session
					.getObjectByQualification(componentType
							+ " WHERE object_name="
							+ DfUtil.toQuotedString(componentName));
			// The lookup is by object_name only, while tsDataObjectExists also matches
			// r_object_id, so a component passed by id passes the existence check but can land
			// here with null.
			if (component == null)
				throw new ConfigServiceException(MessageFormat
						.format(
								m_nlsResources
										.getString(TaskSpaceDataObjectWriter.MSG_ERROR_RETRIEVE_COMPONENT_OBJECTID),
								componentName));

			// Check the component out unless it is already checked out.
			if (!component.isCheckedOut())
				component.checkout();

			// Update the object configXml with the specified value.
			outputstream = new ByteArrayOutputStream();
			outputstream.write(configXml.getBytes("UTF-8"));
			component.setContent(outputstream);

			// An empty or null label leaves the existing nls strings untouched, unlike
			// newTSDataObject, which stores an empty label.
			if (label != null && label.length() > 0)
				saveTSComponentNlsStrings(componentName, label, locale);

			// Mark success so the object is saved during clean-up.
			success = true;
		} catch (Exception e) {
			throw new ConfigServiceException(MessageFormat
					.format(
							m_nlsResources
									.getString(TaskSpaceDataObjectWriter.MSG_ERROR_SAVE_COMPONENT),
							componentName, e.getLocalizedMessage()));
		} finally {
			// Clean up the resources.
			try {
				// A null user name means the session user, so a lock held by someone else is
				// neither saved over nor cancelled.
				if (component != null
						&& component.isCheckedOutBy(null)) {
					if (success)
						component.save();
					else
						component.cancelCheckout();
				} else
					success = false;
			} catch (Exception e) {
				// A failed save or cancel is logged at debug level only; success is reset so the
				// method returns false.
				success = false;
				DfLogger.debug(this, "Failed to cancel checkout outputstream.",
						null, e);
			}
			if (session != null)
				m_sessionMgr.release(session);

			if (outputstream != null) {
				try {
					outputstream.close();
				} catch (Exception e) {
					DfLogger.debug(this, "Failed to close outputstream.", null,
							e);
				}
			}
		}
		return success;
	}

	/**
	 * Delete components from the docbase
	 * 
	 * @param componentType
	 * @param componentNames
	 * @return boolean
	 * @throws ConfigServiceException
	 */
	public boolean deleteTSDataObjects(String componentType,
			String[] componentNames) throws ConfigServiceException {

		IDfSession session = null;
		int numDeleted = 0;
		// Each name gets its own session and try block, so one failure is logged and the loop goes
		// on with the rest.
		for (String componentName : componentNames) {
			session = null;
			try {
				// Ensure that the specified objects of the same component type
				// and same component name exists in the docbase before
				// proceeding.
				if (!tsDataObjectExists(componentType, componentName))
					throw new ConfigServiceException(MessageFormat.format(
							m_nlsResources
							.getString(TaskSpaceDataObjectWriter.MSG_ERROR_COMPONENT_NOT_EXISTS),
							componentName));

				session = m_sessionMgr.getSession(this.m_application
						.getDocbase());
				// After the existence check, the entry is looked up by object_name first and
				// then used as an object id.
				IDfSysObject component = (IDfSysObject) session
						.getObjectByQualification(componentType
								+ " WHERE object_name="
								+ DfUtil.toQuotedString(componentName));
				if (component == null)
					component = (IDfSysObject) session
							.getObject(new DfId(componentName));
				if (component == null)
					throw new ConfigServiceException(MessageFormat
							.format(
									m_nlsResources
									.getString(TaskSpaceDataObjectWriter.MSG_ERROR_RETRIEVE_COMPONENT_OBJECTID),
									componentName));

				// A checkout held by the current user is cancelled before destroy; a lock held by
				// another user is left in place.
				if (component.isCheckedOutBy(session.getUser(null).getUserName()))
					component.cancelCheckout();

				component.destroy();
				numDeleted++;
				// Runs after destroy and numDeleted++, so a failure removing the nls strings is
				// logged but still counts the component as deleted.
				deleteDataObjectNlsStrings(componentName);
			} catch (Exception e) {
				DfLogger
				.error(
						this,
						MessageFormat
								.format(
										m_nlsResources
												.getString(TaskSpaceDataObjectWriter.MSG_ERROR_SAVE_COMPONENT),
												componentName, e
												.getLocalizedMessage()),
												null, e);
			} finally {
				// Clean up the resources.
				if (session != null)
					m_sessionMgr.release(session);
			}
		}
		// True only if every entry was deleted; an empty array gives true.
		return (numDeleted == componentNames.length);
	}

	/**
	 * Checks whether the specified component exists in the docbase or not.
	 * 
	 * @param componentType
	 * @param componentName
	 * @return whether the component exists
	 * @throws ConfigServiceException
	 */
	private boolean tsDataObjectExists(String componentType,
			String componentName) throws ConfigServiceException {

		IDfSession session = null;
		try {
			session = m_sessionMgr.getSession(this.m_application.getDocbase());
			// Check if data object exists
			IDfSysObject existingObj = (IDfSysObject) session
					.getObjectByQualification(componentType
							+ " WHERE object_name="
							+ DfUtil.toQuotedString(componentName));
			// Falls back to matching r_object_id so callers may pass either a name or an object
			// id.
			if (existingObj == null) {
				// If it's not found, componentName may be an r_object_id,
				// check for that as well.
				existingObj = (IDfSysObject) session
						.getObjectByQualification(componentType
								+ " WHERE r_object_id="
								+ DfUtil.toQuotedString(componentName));
			}

			return (existingObj != null);
		} catch (DfException e) {
			// Any DfException from either query is logged and rethrown; a missing object is not an
			// error and gives false.
			String message = m_nlsResources
					.getString(TaskSpaceDataObjectWriter.MSG_ERROR_SET_APP_TITLE)
					+ e.getMessage();
			DfLogger.error(this, message, null, e);
			throw new ConfigServiceException(message, e);
		} finally {
			if (session != null)
				m_sessionMgr.release(session);
		}
	}

	/**
	 * Save the nls strings of the specified component.
	 * 
	 * @param componentName
	 * @param label
	 * @param locale
	 * @throws ConfigServiceException
	 */
	private void saveTSComponentNlsStrings(String componentName, String label,
			String locale) throws ConfigServiceException {

		IDfSession session = null;
		try {
			session = m_sessionMgr.getSession(this.m_application.getDocbase());
			TaskSpaceConfigureableNlsResources nlsResources = TaskSpaceConfigureableNlsResources
					.getInstance(locale, this.m_application.getName(),
							this.m_application.getDocbase());

			Properties properties = nlsResources.getNlsResourcesAsProperties(
					session, this.m_application.getName(), locale,
					EnumNlsBundleCategory.APP_BUNDLE);

			// Save both the name and label into nls string file.
			properties.setProperty(componentName
					+ TaskSpaceDataObjectWriter.DOT_NAME, componentName);
			properties.setProperty(componentName
					+ TaskSpaceDataObjectWriter.DOT_LABEL, label);
			nlsResources.savePropertiesToNlsResources(session, properties,
					this.m_application.getName(), locale,
					EnumNlsBundleCategory.APP_BUNDLE);

		} catch (Exception e) {
			// The cause is not attached, so the original exception is lost here.
			throw new ConfigServiceException(
					m_nlsResources
							.getString(TaskSpaceDataObjectWriter.MSG_ERROR_SAVE_NLS));
		} finally {
			// Clean up the resources.
			if (session != null)
				m_sessionMgr.release(session);
		}
	}

	/**
	 * Delete nls strings of the specified component.
	 * 
	 * @param componentName
	 * @throws ConfigServiceException
	 */
	private void deleteDataObjectNlsStrings(String componentName)
			throws ConfigServiceException {

		IDfSession session = null;
		try {
			session = m_sessionMgr.getSession(this.m_application.getDocbase());

			String[] propKeys = new String[2];
			propKeys[0] = componentName + TaskSpaceDataObjectWriter.DOT_NAME;
			propKeys[1] = componentName + TaskSpaceDataObjectWriter.DOT_LABEL;

			// Removal always goes through an en_US instance, whatever locale the strings were
			// saved under.
			TaskSpaceConfigureableNlsResources nlsResources = TaskSpaceConfigureableNlsResources
					.getInstance("en_US", this.m_application.getName(),
							this.m_application.getDocbase());
			nlsResources.removeNlsEntries(session, this.m_application
					.getName(), propKeys, EnumNlsBundleCategory.APP_BUNDLE);
		} catch (Exception e) {
			throw new ConfigServiceException(
					m_nlsResources
							.getString(TaskSpaceDataObjectWriter.MSG_ERROR_DELETE_NLS));
		} finally {
			// Clean up the resources.
			if (session != null)
				m_sessionMgr.release(session);
		}
	}

	/**
	 * Returns the docbase folder path for the Task Space component
	 * 
	 * @param componentType
	 * @return the folder path, or null for an unknown component type
	 */
	private String getTSComponentFolderPath(String componentType) {

		// Paths follow /System/Applications/<app name>/<folder>, e.g.
		// "/System/Applications/Claims/Importers" for an application named Claims.
		String componentFolderPath = null;
		if (componentType.equals("dmc_ts_importer"))
			componentFolderPath = String
					.format("/System/Applications/%s/Importers", m_application
							.getName());
		else if (componentType.equals("dmc_ts_selector"))
			componentFolderPath = String.format(
					"/System/Applications/%s/Selectors", m_application.getName());
		else if (componentType.equals("dmc_dashboard"))
			componentFolderPath = String.format(
					"/System/Applications/%s/Dashboards", m_application.getName());

		return componentFolderPath;
	}

	/**
	 * Returns the docbase folder name for the Task Space component
	 * 
	 * @param componentType
	 * @return the folder name, or null for an unknown component type
	 */
	private String getTSComponentFolderName(String componentType) {

		// These names must match the last segment of getTSComponentFolderPath, because a folder
		// created under this name is later found by that path.
		String componentFolderName = null;
		if (componentType.equals("dmc_ts_importer"))
			componentFolderName = "Importers";
		else if (componentType.equals("dmc_ts_selector"))
			componentFolderName = "Selectors";
		else if (componentType.equals("dmc_dashboard"))
			componentFolderName = "Dashboards";

		return componentFolderName;
	}

}

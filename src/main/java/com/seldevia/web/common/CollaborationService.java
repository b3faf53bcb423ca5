package com.seldevia.web.common;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.collaboration.ICommentManager;
import com.seldevia.services.richtext.IRichTextManager;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.formext.config.IEntitlementService;
import com.seldevia.web.formext.docbase.ServerUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * The <code>CollaborationService</code> is a per docbase singleton that controls the display of the comment thread,
 * rich text, note page and room features based on the mode of the Collaboration module in the docbase
 * configuration and on the types and services installed.
 * <ul><li>
 * mode 0 = no collaboration features
 * </li><li>
 * mode greater than 0 = comment thread, note pages and extended folders
 * </li><li>
 * mode 3 = rooms as well
 * </li></ul>
 */
public class CollaborationService
{

	/**
	 * Collaboration License and Package detection services.
	 * Allows to determine what level of collaboration services is installed.
	 */
	private boolean m_isCommentTheadEnabled = false;
	private boolean m_isRoomEnabled = false;
	private boolean m_isNotePageEnabled = false;
	private boolean m_isRichTextEnabled = false;
	private boolean m_isExtendedFolderEnabled = false;
	private boolean m_isEntitled = false;
	private boolean m_isD6RoomsAvailable = false;

	/**
	 * The topic status column used by the component list service as
	 * a customized list column.
	 */
	public final static String TOPIC_STATUS_COLUMN = "topic_status";

	/**
	 * A cache of multiple per docbase collaboration entitlement services.
	 */
	private static Map<String, CollaborationService> mg_docbaseMap = new HashMap<>(4);

	/**
	 * Entitlement names.
	 */
	private static final String ENTITLEMENT = "collaboration";
	private static final String D6_ENTITLEMENT = "collaboration6";

	/**
	 * Constructor prohibits instantiation.
	 */
	private CollaborationService()
	{
		// All feature flags are fixed here once per docbase. On repositories older than 5.3 no
		// check runs and every flag stays false.
		doLicenseCheck();
	}

	/**
	 * Returns the instance of this class for the current docbase.
	 */
	public static synchronized CollaborationService getInstance()
	{
		// The session binding's current docbase decides which cached instance is returned or
		// built.
		String docbase = SessionManagerHttpBinding.getCurrentDocbase();
		CollaborationService service = mg_docbaseMap.get(docbase);
		if (service == null)
		{
			service = new CollaborationService();
			mg_docbaseMap.put(docbase, service);
		}
		return service;
	}

	/**
	 * Returns true if the objectId is of type
	 * dmc_notepage. Returns false otherwise.
	 * @param objectId The object id.
	 * @return boolean
	 */
	public static boolean isNotePageType(String objectId)
	{
		boolean ret = false;
		String currentDocbase = null;
		try
		{
			// The caller's docbase is saved and restored in finally, so the switch to the object's
			// own docbase never leaks, even on failure.
			currentDocbase = SessionManagerHttpBinding.getCurrentDocbase();
			SessionManagerHttpBinding.setCurrentDocbase(DocbaseUtils.getDocbaseNameFromId(new DfId(objectId)));
			if (TypeUtil.isSubtypeOf(TypeUtil.getObjectType(objectId), "dmc_notepage"))
				ret = true;
		}
		catch(DfException dfe)
		{
			//ignore, just return false
		}
		finally
		{
			SessionManagerHttpBinding.setCurrentDocbase(currentDocbase);
		}
		return ret;
	}

	/**
	 * Returns true if the argument list given contains a collaboration action such as
	 * "topicStatus" or "governing". Returns false otherwise.
	 * @param args The argument list.
	 * @return boolean
	 */
	public static boolean isCollaborationAction(ArgumentList args)
	{
		boolean ret = false;
		// Either argument being non-empty is enough; empty strings count as absent.
		String topicStatus = args.get("topicStatus");
		String governing = args.get("governing");
		if (((topicStatus != null) && (topicStatus.length() > 0)) || ((governing != null) && (governing.length() > 0)))
			ret = true;
		return ret;
	}

	/**
	 * Indicates whether collaborative notes are enabled on the
	 * client.
	 * @return boolean.
	 */
	public boolean isCommentThreadEnabled()
	{
		return m_isCommentTheadEnabled;
	}

	/**
	 * Indicates whether collaborative rooms are enabled on the
	 * client.
	 * @return boolean.
	 */
	public boolean isRoomEnabled()
	{
		return m_isRoomEnabled;
	}

	/**
	 * Indiciates whether rich text mode editing of comments is
	 * enabled.
	 * @return boolean.
	 */
	public boolean isRichTextEnabled()
	{
		return m_isRichTextEnabled;
	}

	/**
	 * Indicates whether extended folders are enable on the client.
	 * This feature is only available if rich text is enabled too.
	 * @return boolean.
	 */
	public boolean isExtendedFoldersEnabled()
	{
		return m_isExtendedFolderEnabled;
	}

	/**
	 * Indicates whether note pages are enabled on the client.
	 * This feature is only available if rich text is enabled too.
	 * @return boolean.
	 */
	public boolean isNotePageEnabled()
	{
		return m_isNotePageEnabled;
	}

	/**
	 * Indicates whether there is a D6 room aspect in the current
	 * docbase.
	 * @return boolean
	 */
	public boolean isD6RoomsAvailable()
	{
		return m_isD6RoomsAvailable;
	}

	/**
	 * Returns null if the entitlement for this class is not found.
	 * otherwise the entitlement is returned.
	 * @return entitlement.
	 */
	public String getEntitlement()
	{
		String ent = null;
		// Non-null only when the docbase mode was above 0 at the license check.
		if (m_isEntitled)
			ent = ENTITLEMENT;
		return ent;
	}

	/**
	 * Removes the topic_status and room_status column if its not enabled.
	 * @param list
	 */
	public void updateVisibleColumns(ComponentColumnDescriptorList list)
	{
		if ((list.indexOf(TOPIC_STATUS_COLUMN) >= 0) && (!isCommentThreadEnabled()))
			list.remove(TOPIC_STATUS_COLUMN);
		if ((list.indexOf("room_status") >= 0) && (!isRoomEnabled()))
			list.remove("room_status");
	}

	/**
	 * Initializes this service object.
	 */
	private void doLicenseCheck()
	{
		//check for it by mode and availability of services + types if 5.3
		if (ServerUtil.compareDocbaseVersion(5, 3))
			checkModulesAndTypes(getCollaborationMode());
	}

	/**
	 * Returns the current docbase mode. If the DCE Collaboration module is not found,
	 * then we return 0.
	 * @return The mode of this 5.3 or greater repository.
	 */
	private static int getCollaborationMode()
	{
		int mode = 0;
		IDfSession session = null;
		IDfSessionManager sm = SessionManagerHttpBinding.getSessionManager();
		try
		{
			session = sm.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			IDfTypedObject serverConfig = session.getDocbaseConfig();
			// r_module_name and r_module_mode are parallel repeating attributes: the index found
			// here selects the mode. -1 means the module is absent, giving mode 0.
			int ret = serverConfig.findString("r_module_name", "Collaboration");
			if (ret == -1)
				mode = 0;
			else
				mode = serverConfig.getRepeatingInt("r_module_mode", ret);
		}
		catch(DfException dfe)
		{
			//set mode = 0
			mode = 0;
		}
		finally
		{
			if (session != null)
				sm.release(session);
		}

		return mode;
	}

	/**
	 * Sets up this entitlement service by checking the services and types available
	 * based on the mode.
	 * @param mode
	 */
	private void checkModulesAndTypes(int mode)
	{
		IDfSession session = null;
		IDfSessionManager sm = SessionManagerHttpBinding.getSessionManager();
		try
		{
			session = sm.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			IDfType addRichTextType = session.getType("dmc_richtext");
			// Rich text needs both the dmc_richtext type and a registered IRichTextManager
			// service.
			m_isRichTextEnabled = ((addRichTextType != null) && (isServiceAvailable(IRichTextManager.class.getName())));
			if (mode > 0)
			{
				IDfType addNotePageType = null;
				IDfType addTopicType = null;
				IDfType addCommentMailType = null;
				IDfType roomType = null;
				// Entitlement follows the mode alone, even if none of the types below exist.
				m_isEntitled = true;
				m_isExtendedFolderEnabled = m_isRichTextEnabled;
				if (m_isRichTextEnabled)
					addNotePageType = session.getType("dmc_notepage");
				m_isNotePageEnabled = (m_isRichTextEnabled && (addNotePageType != null));

				addTopicType = session.getType("dmc_topic");
				if (addTopicType != null)
					addCommentMailType = session.getType("dmc_comment");
				// Comment threads need dmc_topic, dmc_comment and the ICommentManager service
				// together.
				m_isCommentTheadEnabled = (addTopicType != null) && (addCommentMailType != null) && (isServiceAvailable(ICommentManager.class.getName()));

				// Rooms are considered only in mode 3; other modes leave room support false.
				if (mode == 3)
				{
					roomType = session.getType("dmc_room");
					m_isRoomEnabled = (roomType != null);
				}
				// The D6 aspect query runs only when rooms are enabled, so D6 rooms never show
				// without rooms.
				if (m_isRoomEnabled)
				{
					IDfQuery query = new DfQuery();
					StringBuilder queryString = new StringBuilder(512);
					// Counts dmc_room_aspect aspect types whose attribute type defines
					// a_gov_room_id; any count above zero marks D6 rooms as available.
					queryString.append("select count(*) as \"num_of_aspects\" from dm_type t, dmc_aspect_type m ");
					queryString.append("where any t.attr_name='a_gov_room_id' ");
					queryString.append("and t.name=m.i_attr_def and m.object_name='dmc_room_aspect'");
					query.setDQL(queryString.toString());
					IDfCollection col = query.execute(session, 0);
					try
					{
						if (col.next())
						{
							if (col.getInt("num_of_aspects") > 0)
								m_isD6RoomsAvailable = true;
						}
					}
					finally
					{
						// Closed in finally so the collection is released before the session is.
						col.close();
					}
				}
			}
		}
		catch(Exception dfe)
		{
			// Any failure is only traced; flags already set stay set and the rest stay false.
			if (Trace.COLLABORATIONSERVICE)
				Trace.error("Could not determine collaboration services " + "installation.", dfe);
		}
		finally
		{
			if (session != null)
				sm.release(session);
		}
	}

	/**
	 * Returns true of the named service exists in the DCE module
	 * registry. Returns false otherwise.
	 * @param serviceName The fully qualified name of the service class.
	 * @return boolean
	 */
	private boolean isServiceAvailable(String serviceName)
	{
		try
		{
			// A missing service is signalled by DfException rather than by a return value.
			DfcUtils.getClientX().getLocalClient().getModuleRegistry().getServiceDescriptor(serviceName);
			return true;
		}
		catch(DfException dfe)
		{
			if (Trace.COLLABORATIONSERVICE)
				Trace.error("Missing DCE service: " + serviceName, dfe);
			return false;
		}
	}

	/**
	 * Entitlement class to be used by the system to check enablement of rooms.
	 * The system will refer to the CollaborationService to determine enablement.
	 * The CollaborationService class will return the correct enabled values for this particular
	 * entitlement.
	 */
	public static class Entitlement
	implements IEntitlementService
	{

		public boolean isAvailable()
		{
			// Checked first so getInstance, which keys on the current docbase and may open a
			// session to build an instance, is not reached without a connection.
			if (!SessionManagerHttpBinding.isConnected())
				return false;
			return CollaborationService.getInstance().isRoomEnabled();
		}

		public String getEntitlement()
		{
			return ENTITLEMENT;
		}
	}

	/**
	 * Entitlement class to be used by the system to check availability of D6 rooms.
	 * The system will refer to the CollaborationService to determine enablement of D6 rooms only.
	 * The CollaborationService class will return the correct enabled values for this particular
	 * entitlement.
	 */
	public static class D6Entitlement
	implements IEntitlementService
	{

		public boolean isAvailable()
		{
			// Checked first so getInstance, which keys on the current docbase and may open a
			// session to build an instance, is not reached without a connection.
			if (!SessionManagerHttpBinding.isConnected())
				return false;
			return CollaborationService.getInstance().isD6RoomsAvailable();
		}

		public String getEntitlement()
		{
			return D6_ENTITLEMENT;
		}
	}
}

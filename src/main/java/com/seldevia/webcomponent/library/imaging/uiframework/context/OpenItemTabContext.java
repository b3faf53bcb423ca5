package com.seldevia.webcomponent.library.imaging.uiframework.context;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

/**
 * Basic implementation of the ITaskSpaceTabContext, to be launched when needed for the 'Open Item' behavior.
 */

public class OpenItemTabContext extends TaskSpaceTabContext
{

	private String m_currentObjectId;
	private boolean m_bHasAttachments;

	/**
	 * OpenItemTabContext constructor
	 * 
	 * @param argValues
	 *            The values to use for this object, normally passed in through an ArgumentList
	 */
	public OpenItemTabContext(ArgumentList argValues)
	{
		super();
		// This runs after the super() constructor has created the value map, which set() needs.
		// Loading from the superclass's ArgumentList constructor would instead dispatch to this
		// override.
		loadValuesToMap(argValues);
	}

	public String getObjectId()
	{
		return m_currentObjectId;
	}

	public void setObjectId(String currentObjectId)
	{
		this.m_currentObjectId = currentObjectId;
	}

	public boolean hasAttachments()
	{
		return m_bHasAttachments;
	}

	protected void loadValuesToMap(ArgumentList argValues)
	{
		super.loadValuesToMap(argValues);

		// currentObjectId (objectId in arglist):
		m_currentObjectId = argValues.get(OBJ_ID);
		// A missing object id only logs a warning. The null id is still stored, and it is then
		// used for the type lookup.
		if (m_currentObjectId == null || m_currentObjectId.length() == 0)
		{
			DfLogger.warn(this, "Current object id not found when loading OpenItemTabContext object.", null, null);
		}
		set(CURRENT_OBJECT_ID, m_currentObjectId);

		// type object type
		String oitemType = argValues.get(TYPE);

		// if type is not in the arglist, get it from DB
		if (oitemType == null || oitemType.length() == 0)
			oitemType = TypeUtil.getObjectType(m_currentObjectId);

		// set type
		setType(oitemType, m_currentObjectId);

		// supplementary info for documents and folders
		Object objToLoad = null;
		Object objExisting = null;
		// Only documents and folders get extra values. Document format falls back to the
		// repository, while topicStatus is stored only when it is non-empty.
		switch (getTabContextType())
		{
		case OPEN_ITEM_DOCUMENT:
		{
			String format = argValues.get(FORMAT);
			if (format == null || format.length() == 0)
			{
				format = getObjectAttribute(FORMAT);
			}
			set(FORMAT, format);

			String topicStatus = argValues.get(TOPIC_STATUS);
			if (topicStatus != null && topicStatus.length() > 0)
				set(TOPIC_STATUS, topicStatus);
		}
			break;
		case OPEN_ITEM_FOLDER:
		{
			String topicStatus = argValues.get(TOPIC_STATUS);
			if (topicStatus != null && topicStatus.length() > 0)
				set(TOPIC_STATUS, topicStatus);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Get the specified attribute's string value as stored in the current object.
	 * 
	 * @param paramAttribute
	 *            The attribute string value to return.
	 * @return the attribute value, or null if it cannot be retrieved
	 */
	private String getObjectAttribute(String paramAttribute)
	{

		String value = null;

		IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
		IDfSession idfDocbaseSession = null;
		try
		{
			idfDocbaseSession = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			IDfSysObject dfDOOpenItem = (IDfSysObject)ObjectCacheUtil.getObject(idfDocbaseSession, getObjectId());

			if (ITaskSpaceTabContext.TYPE.equals(paramAttribute))
				value = dfDOOpenItem.getTypeName();
			else if (ITaskSpaceTabContext.FORMAT.equals(paramAttribute))
				value = dfDOOpenItem.getFormat().getName();
			else
				value = dfDOOpenItem.getString(paramAttribute);

		}
		catch (DfException dfe)
		{
			// return null if the value
			// cannot be retrieved for some reason
		}
		finally
		{
			// The session is released only if it was obtained, so a failure inside getSession
			// leaves nothing to release.
			if (idfDocbaseSession != null)
				sessionManager.release(idfDocbaseSession);
		}

		return value;
	}

	/**
	 * Set the tab context type according to the object type, and store the type.
	 * 
	 * @param inputType
	 *            The object type
	 * @param objectId
	 *            The object id
	 */
	protected void setType(String inputType, String objectId)
	{

		if (ITaskSpaceTabContext.DM_DOCUMENT.equals(inputType)
			|| TypeUtil.isSubtypeOf(inputType, ITaskSpaceTabContext.DM_DOCUMENT))
		{
			m_tabContextType = TabContextType.OPEN_ITEM_DOCUMENT;

		}
		else if (FolderUtil.isFolderType(objectId))
		{
			m_tabContextType = TabContextType.OPEN_ITEM_FOLDER;

		}
		else if (ITaskSpaceTabContext.DM_FORM.equals(inputType)
			|| TypeUtil.isSubtypeOf(inputType, ITaskSpaceTabContext.DM_FORM))
		{
			m_tabContextType = TabContextType.OPEN_ITEM_FORM;

		}
		else if (ITaskSpaceTabContext.DM_TASK.equals(inputType)
			|| TypeUtil.isSubtypeOf(inputType, ITaskSpaceTabContext.DM_TASK))
		{
			m_tabContextType = TabContextType.OPEN_ITEM_TASK;

		}
		else if (ITaskSpaceTabContext.DM_PROC.equals(inputType)
			|| TypeUtil.isSubtypeOf(inputType, ITaskSpaceTabContext.DM_PROC))
		{
			m_tabContextType = TabContextType.OPEN_ITEM_START_PROC;

		}

		// store the type in the values map
		set(TYPE, inputType);
	}

}

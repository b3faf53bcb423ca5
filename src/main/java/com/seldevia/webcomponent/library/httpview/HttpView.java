package com.seldevia.webcomponent.library.httpview;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.formext.component.Component;

public class HttpView extends Component
{
	/**
	 * onInit may replace this with the object id of the current version.
	 */
	private String m_strObjectId = null;
	private String m_strContentType = null;

	/**
	 * Initializes the component.
	 *
	 * @param ol the arguments
	 */
	public void onInit(ArgumentList ol)
	{
		super.onInit(ol);

		m_strObjectId = ol.get("objectId");
		m_strContentType = ol.get("contentType");
		
		String strShowCurrentVersion = ol.get("showCurrentVersion");

		boolean showCurrentVersion = false;
		// Only a non-empty argument is parsed. Boolean.valueOf is true only for "true", ignoring
		// case.
		if(strShowCurrentVersion != null && strShowCurrentVersion.length() > 0)
			showCurrentVersion = Boolean.valueOf(strShowCurrentVersion).booleanValue();
		
		// check to see if the object still exists or not	
		if(doesObjectExist(this, m_strObjectId) && hasContent(this, m_strObjectId)) {
			if(showCurrentVersion)
	    		m_strObjectId = getCurrentVersion(this, m_strObjectId);		// set to the object id of the current version
		}
		else
			setComponentReturn();  // exit out of the component
	}

	/**
	 * Handles the event when Exit is clicked.
	 * @param link the link triggered the event
	 * @param ol the arguments
	 */
	public void onClickExit(Link link, ArgumentList ol)
	{
		setComponentReturn();
	}

	public String getContentType()
	{
		return m_strContentType;
	}

	public String getObjectId()
	{
		return m_strObjectId;
	}

	/**
	 * Checks to see if the sysobject with the objectId exists or not.
	 *
	 * @param comp Component in which the session can be found
	 * @param objectId String that is the object ID of the sysobject in the docbase.
	 * @return Boolean indicating whether the object exists or not
	 */
	private boolean doesObjectExist(Component comp, String objectId)
	{
		// Any DfException counts as "does not exist", not only a missing object.
		boolean doesObjectExist = true;

		// get the session
		IDfSession session = comp.getDfSession();

		try
		{
			// try to get the object
			session.getObject(new DfId(objectId));
		}
		catch (DfException ex)
		{
			// there was an error hence the object does not exist
			doesObjectExist = false;
		}

		return doesObjectExist;
	}

	/**
	 * Checks to see if the sysobject with the objectId has content in it.
	 *
	 * @param comp Component in which the session can be found
	 * @param objectId String that is the object ID of the sysobject in the docbase.
	 * @return Boolean indicating whether the object has content or not
	 */
	private boolean hasContent(Component comp, String objectId)
	{
		// The object counts as having content only when its page count is above zero.
		boolean hasContent = false;

		// get the session
		IDfSession session = comp.getDfSession();

		try
		{
			// try to get the object
			IDfSysObject sysObject = (IDfSysObject) session.getObject(new DfId(objectId));
			
			// check to see if the object has content
			if (sysObject.getPageCount() > 0)
				hasContent = true;
		}
		catch (DfException ex)
		{
			// there was an error hence the object does not exist
			hasContent = false;
		}

		return hasContent;
	}		

	/**
	 * Gets the current version object Id of the document with the associated objectId.
	 * 
	 * @param comp Component in which the session can be found
	 * @param objectId String that is the object ID of the sysobject in the docbase.
	 * @return the object Id of the current version
	 */
	private String getCurrentVersion(Component comp, String objectId)
	{
		// by default the passed object id is returned
		String currentVersion = objectId;

		// get the session
		IDfSession session = comp.getDfSession();

		// The passed id is returned when the object is linked to a folder or any DfException
		// occurs.
		try
		{
			// get the object from the session/docbase
			IDfSysObject sysobj = (IDfSysObject) session.getObject(new DfId(objectId));
	
			// only look up another version when this one is not linked to a folder
			if (sysobj.getHasFolder() == false)
			{
				// get the chronicle id of the sysobj
				IDfId chronicleId = sysobj.getChronicleId();
		
				// get a sysobject of the same version tree
				StringBuffer queryBuf = new StringBuffer("dm_sysobject ");
				// The qualification filters only on the chronicle id of the version tree.
				queryBuf.append("where i_chronicle_id='");
				queryBuf.append(chronicleId.toString());
				queryBuf.append("'");
				IDfSysObject newSysobj = (IDfSysObject) session.getObjectByQualification(queryBuf.toString());

				// return the objectId of the version found
				currentVersion = newSysobj.getObjectId().toString();
			}
		}
		catch (DfException ex)
		{
		}

		return currentVersion;
	}	
}

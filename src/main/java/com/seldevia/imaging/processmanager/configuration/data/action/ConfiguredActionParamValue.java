package com.seldevia.imaging.processmanager.configuration.data.action;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueSelectionMapDefinition;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

/**
 * Represents param value pairs that are defined with the action definition XML after
 *  making selections from the param selection map servlet
 *
 */
public class ConfiguredActionParamValue {
     
	/**
	 * m_value is an object id or a $path$-prefixed folder path, as produced by
	 * getSearchMapParamValue.
	 */
	private String m_value = null;
	private String m_paramName = null;
	private String m_mapName = null;
	private boolean m_isFolderType = false;
	private IParameterValueSelectionMapDefinition m_mapDefinition = null;
	private static final String PATH_VALUE = "$path$";
	
	/**
	 * Construct with the specified parameter value, parameter name, and
	 * selection map definition
	 */
	public ConfiguredActionParamValue(String value, String paramName, IParameterValueSelectionMapDefinition mapDefinition)
	{
		m_value = value;
		m_paramName = paramName;
		// mapDefinition must be non-null; its name is read here.
		m_mapName = mapDefinition.getName();
		m_mapDefinition = mapDefinition;

	}

	/**
	 * @return the m_value
	 */
	public String getValue() {
		return m_value;
	}

	/**
	 * @return the m_paramName
	 */
	public String getParamName() {
		return m_paramName;
	}

	/**
	 * @return the m_mapName
	 */
	public String getMapName() {
		return m_mapName;
	}

	/**
	 * @return the m_mapDefinition
	 */
	public IParameterValueSelectionMapDefinition getMapDefinition() {
		return m_mapDefinition;
	}
	
	/**
	 * Return an XML representation of this param value / 'mapping'
	 * @return
	 */
	public String toXml()
	{
		StringBuffer xmlbuf = new StringBuffer();
		xmlbuf.append("<param-value>");
		// Value and map name are written without XML escaping.
		xmlbuf.append("<value>"+m_value+"</value>");
		xmlbuf.append("<map>"+m_mapName+"</map>");
		xmlbuf.append("</param-value>");
		return xmlbuf.toString();
	}
	/**
	 * Returns the object name, or the $path$-prefixed folder path for folders
	 * @param value
	 */
	public static String getSearchMapParamValue(String value) throws TaskSpaceActionException {
		
		String m_value = "";
		IDfSysObject map = null;
		IDfSession session = null;
		IDfSessionManager sessMgr = null;
		
	//if it is a folder or cabinet, the value will be prefaced with the '$path$' tag
    if (FolderUtil.isFolderType(value))
    {
	    // Folders and cabinets are stored as a path with the $path$ marker instead of an object
	    // name.
	    m_value = PATH_VALUE + FolderUtil.getFullFolderPathFromIds(value);	    
    } 
	else
	{
		try
		{
			sessMgr = SessionManagerHttpBinding.getSessionManager();
			session = sessMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			map = (IDfSysObject)session.getObject(new DfId(value));
			m_value = map.getObjectName();
		}
		catch (DfException dfe)
		{
			// A lookup failure yields an empty string rather than an exception.
			m_value = "";
		}
		finally
		{
			// The session is released in all cases so it is returned to the session manager even
			// when the lookup throws.
			if (sessMgr != null && session != null)
				sessMgr.release(session);
		}
	}
	return m_value;	
	
	}
	
	/**
	 * Checks to see if the value represents a folder path
	 * If it begins with $path$ then it is consider folder path
	 */
	public static boolean doesValueRepresentFolder(String value)
	{
		// value must be non-null.
		return value.startsWith(PATH_VALUE);
	}

	/**
	 * Just removes the $path$ tag
	 */
	public static String getTruePathFromValue(String value)
	{
		// Every occurrence of the marker is removed, not only the leading one.
		return value.replace(PATH_VALUE, "");
	}
}

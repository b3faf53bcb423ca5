package com.seldevia.web.formext.control.imaging;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds one viewer's configuration: named parameters and a mapping from docbase plugin types to
 * viewer plugin types, both keyed by exact name.
 */
public class ViewerProvider
{
    private String m_name = "";
    private Map m_params = null;
    private Map m_ParamMappings = null;

    ViewerProvider(String name)
    {
        m_name = name;
        // Hashtable rejects null keys and values, so addParam and addParamMapping throw on a null
        // name, and getValue or getParamMappingValue throw on a null lookup key.
        m_params = new Hashtable();

        // m_ParamMappings stores per viewer mappings between docbase
        // plugin types and viewer plugins.
        // Key:      Documentum plugin type
        // Value:    Viewer plugin types
        m_ParamMappings = new Hashtable();
    }

    public String getName()
    {
        return m_name;
    }

    public String getValue(String iName)
    {
        String value = null;
        ConfigParam param = (ConfigParam) m_params.get(iName);
        if (param != null)
        {
            value = param.getValue();
        }
        return value;
    }

    public void addParam(String iName, String iValue, String iDesc)
    {
        // An existing entry is updated in place rather than replaced, so callers holding that
        // ConfigParam see the new value and description.
        ConfigParam param = (ConfigParam) m_params.get(iName);
        if (param == null)
        {
            param = new ConfigParam(iName, iValue, iDesc);
        }
        param.setValue(iValue);
        param.setDesc(iDesc);
        m_params.put(iName, param);
    }

    public void addParamMapping(String iName, String iValue, String iDesc)
    {
        // Adding the same docbase type again overwrites its viewer type; each docbase type maps to
        // exactly one viewer type.
        ConfigParam param = (ConfigParam) m_ParamMappings.get(iName);
        if (param == null)
        {
            param = new ConfigParam(iName, iValue, iDesc);
        }
        param.setValue(iValue);
        param.setDesc(iDesc);
        m_ParamMappings.put(iName, param);
    }

    /**
     * Returns the mapped viewer plugin type.
     * @param iDocbaseType The docbase plugin type of image object
     * @return The viewer plugin type mapped to docbase plugin type, null if not found.
     */
    public String getParamMappingValue(String iDocbaseType)
    {
        String value = null;
        ConfigParam param = (ConfigParam) m_ParamMappings.get(iDocbaseType);
        if (param != null)
        {
            value = param.getValue();
        }
        return value;
    }

    public ViewerParameterHandler getViewerHandler()
    {
        return ViewerHandlerFactory.getViewerParameterHandler(m_name);
    }

    public Enumeration<String> getParamMappingNames()
    {
        // The cast relies on the constructor always creating a Hashtable for the mappings.
        return ((Hashtable) m_ParamMappings).keys();
    }

	public Map getParamMapping()
	{
		// This returns the live map, so changes made by the caller alter this provider's mappings.
		return m_ParamMappings;
	}

    /**
     * Returns the docbase image type name for a given viewer plugin name.
     * @param iViewerType The viewer plugin type name.
     * @return The docbase image type name.
     */
    public String getParamName(String iViewerType)
    {
        String name = null;
        // Reverse lookup is a linear scan, ignoring case; if several docbase types map to the same
        // viewer type, whichever Hashtable iteration reaches first is returned.
        Iterator iter = m_ParamMappings.values().iterator();
        ConfigParam param = null;
        while (iter.hasNext())
        {
            param = (ConfigParam) iter.next();
            if (param != null && param.getValue() != null)
            {
                if (param.getValue().equalsIgnoreCase(iViewerType))
                {
                    name = param.getName();
                    break;
                }
            }
        }
        return name;
    }
}

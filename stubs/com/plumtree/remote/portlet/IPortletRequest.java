// Stand-in for the portal server's remote portlet API: the portal request view (supplied by the portal at run time).
package com.plumtree.remote.portlet;

/**
 * The portal's view of a request: reads the settings the portal keeps for the portlet.
 */
public interface IPortletRequest
{
    /**
     * @return the value of the setting of the given type and name, or null
     */
    public String getSettingValue(SettingType type, String strName);
}

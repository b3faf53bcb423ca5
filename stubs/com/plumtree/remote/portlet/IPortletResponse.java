// Stand-in for the portal server's remote portlet API: the portal response view (supplied by the portal at run time).
package com.plumtree.remote.portlet;

/**
 * The portal's view of a response: writes the settings the portal keeps for the portlet.
 */
public interface IPortletResponse
{
    public void setSettingValue(SettingType type, String strName, String strValue);
}

/*
 * Holds the viewer-applet settings for a content download control: two client viewed locations, a
 * housekeeping interval and a launch-viewer flag. The constructor fills the locations and interval
 * from the config lookup with a new Context, falls back to a default interval and turns
 * subdirectory creation off. The tag later reads the getters when it renders applet parameters.
 */
package com.seldevia.web.contentxfer.control;

import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;

/**
 * <p>Applet control used for viewing content. It carries the client viewed locations, the housekeeping
 * interval and whether the viewer application is launched.</p>
 */
public class ViewApplet extends DownloadContentApplet
{
    /**
     * Interval used when the config key is absent or its value throws NumberFormatException.
     */
    private static final int DEFAULT_HOUSEKEEPING_INTERVAL = 7;

    public ViewApplet()
    {
        IConfigLookup configLookup = ConfigService.getConfigLookup();
        Context context = new Context();
        // Locations are stored exactly as looked up, so they may be null, and the tag then leaves
        // their parameters out.
        this.setViewedLocationUNIX(configLookup.lookupString("application.contentxfer.client.viewedlocationunix", context));
        this.setViewedLocationWindows(configLookup.lookupString("application.contentxfer.client.viewedlocationwindows", context));
        try
        {
            Integer houseKeepingInterval = configLookup.lookupInteger("application.contentxfer.client.housekeepinginterval", context);
            // A missing key gives null, which is mapped to 7 instead of being unboxed into a
            // NullPointerException.
            this.setHouseKeepingInterval((houseKeepingInterval == null) ? DEFAULT_HOUSEKEEPING_INTERVAL : houseKeepingInterval.intValue());
        }
        catch (NumberFormatException e)
        {
            // A malformed configured value ends up here and also gets the default of 7.
            this.setHouseKeepingInterval(DEFAULT_HOUSEKEEPING_INTERVAL);
        }

        // subdirectory creation is disabled for this applet
        this.setEnableSubDirCreation("false");
    }

    public String getViewedLocationUNIX() {
        return m_strViewedLocationUNIX;
    }

    public void setViewedLocationUNIX(String viewedLocationUNIX) {
        m_strViewedLocationUNIX = viewedLocationUNIX;
    }

    public String getViewedLocationWindows() {
        return m_strViewedLocationWindows;
    }

    public void setViewedLocationWindows(String viewedLocationWindows) {
        m_strViewedLocationWindows = viewedLocationWindows;
    }

    public int getHouseKeepingInterval() {
        return m_iHouseKeepingInterval;
    }

    public void setHouseKeepingInterval(int houseKeepingInterval) {
        m_iHouseKeepingInterval = houseKeepingInterval;
    }

    public boolean isLaunchViewer() {
        return m_bLaunchViewer;
    }

    public void setLaunchViewer(boolean launch) {
        m_bLaunchViewer = launch;
    }

    private String m_strViewedLocationUNIX;
    private String m_strViewedLocationWindows;
    private int m_iHouseKeepingInterval;
    /**
     * Starts as true, and the constructor leaves it alone, so only setLaunchViewer can turn
     * launching off.
     */
    private boolean m_bLaunchViewer = true;
}

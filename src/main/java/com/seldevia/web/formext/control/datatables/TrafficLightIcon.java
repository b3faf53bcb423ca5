/*
 * Image control for one traffic light level; setting the level chooses the icon file and a
 * localized message for that level.
 */
package com.seldevia.web.formext.control.datatables;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.services.collaboration.TrafficLight;
import com.seldevia.tools.common.LocaleService;
import com.seldevia.web.form.control.Image;

/**
 * Traffic Light Icon.
 * 
 */
public class TrafficLightIcon extends Image
{
    /**
     * Sets the TrafficLight level.
     * @param value the traffic light level as a string.
     */
	public void setValue(String value)
	{
	    // The string must be an integer that TrafficLight.valueOf accepts, because
	    // Integer.parseInt throws NumberFormatException for anything else, including null.
	    setValue(TrafficLight.valueOf(Integer.parseInt(value)));
	}

	/**
	 * Returns the TrafficLight level.
	 * @return the traffic light level as an enum.
	 */
	public TrafficLight getValue()
	{
		return m_value;
	}

	/**
	 * Sets the TrafficLight level.
     * @param value the traffic light level as an enum.
	 */
	public void setValue(TrafficLight value)
	{
        // These are the defaults when no case matches: the blank icon and an empty key. NONE keeps
        // the blank icon but gets its own message.
        String img_src = "icons/indicator/traffic_blank.gif";
        String label_key = "";

        m_value = value;
        // value must not be null, since switching on a null enum throws NullPointerException.
        switch(m_value)
        {
            case RED:
                img_src = "icons/indicator/traffic_red.gif";
                label_key = RESID_TRAFFIC_LIGHT_RED;
                break;
            case YELLOW:
                img_src = "icons/indicator/traffic_yellow.gif";
                label_key = RESID_TRAFFIC_LIGHT_YELOW;
                break;
            case GREEN:
                img_src = "icons/indicator/traffic_green.gif";
                label_key = RESID_TRAFFIC_LIGHT_GREEN;
                break;
            case NONE:
                label_key = RESID_TRAFFIC_LIGHT_NONE;
                break;
        }
        // The message is looked up for LocaleService's current locale, and the same text becomes
        // both the alt text and the tooltip.
        String tltTip = m_nlsResourceClass.getString(label_key, LocaleService.getLocale());
		setAlttext(tltTip);
        setToolTip(tltTip);
        setSrc(img_src);
	}
    
    private TrafficLight m_value = null;
    private NlsResourceBundle m_nlsResourceClass = new NlsResourceBundle("com.seldevia.web.formext.control.datatables.TrafficLightIconNlsProp");
    
    private static final String RESID_TRAFFIC_LIGHT_RED = "MSG_TRAFFICLIGHT_RED";
    private static final String RESID_TRAFFIC_LIGHT_YELOW = "MSG_TRAFFICLIGHT_YELOW";
    private static final String RESID_TRAFFIC_LIGHT_GREEN = "MSG_TRAFFICLIGHT_GREEN";
    private static final String RESID_TRAFFIC_LIGHT_NONE = "MSG_TRAFFICLIGHT_BLANK";
}

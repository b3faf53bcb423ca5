/*
 * Server-side control for a traffic-light attribute that keeps a set of per-light radio buttons
 * and a "vavalue" drop-down in step. Radio names are derived from the attribute name, and the
 * radio change handler copies the first checked light into the drop-down. Values pass through
 * getActualValue unchanged.
 */
package com.seldevia.web.formext.control.docbase.datatables;

import com.seldevia.services.collaboration.TrafficLight;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;

public class TrafficLightFieldValue extends DocbaseAttributeValue
{
    private final static String TRAFFIC_LIGHT_RADIO_BTN_NAME_PREFIX = "trafficlight_";
	private final static String TRAFFIC_LIGHT_RADIO_BTN_GROUP_NAME_PREFIX = "trafficlightgrp_";
    
	public void onChangeTrafficLightRadioValue(Radio radioBtn)
	{
		TrafficLight selectedTrafficLight = TrafficLight.NONE;

        // Lights are scanned in enum order and the first checked radio wins; with none checked,
        // the drop-down keeps its value.
        for(TrafficLight trafficLight : TrafficLight.values())
        {
        	Radio radio = (Radio)getForm().getControl(getTrafficLightRadioBtnName(trafficLight.toString()));
        	if (radio != null && radio.getValue())
            {
        		selectedTrafficLight = trafficLight;

                DropDownList dropDownList = (DropDownList)getForm().getControl(getElementName("vavalue"));

                if (dropDownList != null)
                    dropDownList.setValue(selectedTrafficLight.toString());
        		break;
            }
        }
	}
	
    @Override
    public String getActualValue(String strValue)
    {
        return strValue;
    }

	public String getTrafficLightRadioBtnName(String radioTrafficLight)
	{
		// For attribute a and light L this gives trafficlight_a_L; the tag uses this same method
		// to name the radios.
		return TRAFFIC_LIGHT_RADIO_BTN_NAME_PREFIX + getAttribute() + "_" + radioTrafficLight;
	}

	public String getTrafficLightRadioBtnGrpName()
	{
		return TRAFFIC_LIGHT_RADIO_BTN_GROUP_NAME_PREFIX + getAttribute();
	}
}

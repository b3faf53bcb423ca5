/*
 * Keeps, for each parameter name, the dependants to tell when that parameter changes.
 * notifyDependants passes the new value, with each dependant's own key, to the object set on that
 * dependant.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Container for mapping of parameters that this object depends on.
 */
public class ActionDependancyMap {
	Map<String, List<ParameterDependant>> m_dependancies =null;
	
	public ActionDependancyMap(){	
		m_dependancies = new HashMap<String, List<ParameterDependant>>();
	}
	
	public boolean hasDependancies(){
		boolean bHas = true;
		
		if(m_dependancies.isEmpty()){
			bHas = false;
		}
		
		return bHas;
	}
	
	/**
	 * A second call with the same name replaces the earlier list instead of merging with it.
	 */
	public void addDependancy(String parameterName, List<ParameterDependant> dependants){
		m_dependancies.put(parameterName,dependants);
	}
	
	public boolean paramHasDependancies(String parameterName){
		boolean bHas = true;
		
		if(!m_dependancies.containsKey(parameterName)){
			bHas = false;
		}
		
		return bHas;
		
	}
	
	public List<ParameterDependant> getDependancies(String parameterName){
		return m_dependancies.get(parameterName);
	}
	
	/**
	 * The name must map to a non-null list, or the loop throws NullPointerException.
	 */
	public void notifyDependants(String parameterName,String value){
		List<ParameterDependant> dependants = m_dependancies.get(parameterName);
		
		for(ParameterDependant dependant: dependants){
			String key = dependant.getKey();
			dependant.getDepenadant().updateDependant(key, value);
		}
	}

}

package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceConfigurableActionDefinitionService;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.action.RequiredArgumentException;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Description: This class is used as the precondition for configured
 * actions. It is just a wrapper for the precondition classes configured
 * in the <sub-preconditions> element of the configured action; all of
 * them must pass for the action to be enabled.
 */
public class ConfiguredActionPrecondition implements IActionPrecondition
{

    /*-----------------------------------------------------------------------*/
    
    /**
     * @see com.seldevia.web.formext.action.IActionPrecondition#getRequiredParams()
     */
    public String[] getRequiredParams() {
        // Returning null means the outer action forces no parameters of its own; each
        // sub-precondition declares and checks its own required parameters below.
        return null;
    }

    /*-----------------------------------------------------------------------*/
    
    /**
     * @see com.seldevia.web.formext.action.IActionPrecondition#queryExecute(String, IConfigElement, ArgumentList, Context, Component)
     */
    public boolean queryExecute(String                  strActionName,
                                IConfigElement          elem,
                                ArgumentList            setParams,
                                Context                 context,
                                Component               component) 
    {
        // walk up to the enclosing <action> element of the configured action
        IConfigElement defElem = elem.getParent();
        String parentActionName = (defElem != null) ? defElem.getName() : null;
        // Climbs until an element named "action" is found; if none exists defElem ends as null,
        // which verifyRequiredParamsExist later dereferences.
        while(defElem != null && !parentActionName.equals("action")) {
            defElem = defElem.getParent();
            parentActionName = defElem.getName();
        }

        // With no sub-preconditions listed the loop never runs and the action is enabled.
        boolean verified = true;
        
        // A missing sub-preconditions element is not handled; the next line needs it to be
        // present.
        IConfigElement subPreConElem = elem.getChildElement("sub-preconditions");
        Iterator subConfigIter = subPreConElem.getChildElements();
        
        IActionPrecondition precondition = null;
        String className = null;
        String[] arrParamNames = null;
        IConfigElement subConfigElem = null;
        
        while (subConfigIter.hasNext()) {
            subConfigElem = (IConfigElement)subConfigIter.next();
            className = subConfigElem.getAttributeValue("class");

            try {
                // Each sub-precondition is created anew on every query, so no state carries over
                // between calls.
                precondition = getClassInstance(className);
            }
            catch (ClassNotFoundException ex) {
                // A misconfigured class name aborts the whole query rather than just disabling the
                // action.
                throw new WrapperRuntimeException(ex.getMessage());
            }
            catch (IllegalAccessException ex) {
                throw new WrapperRuntimeException(ex.getMessage());
            }
            catch (InstantiationException ex) {
                throw new WrapperRuntimeException(ex.getMessage());
            }


            arrParamNames = precondition.getRequiredParams();
            try {
                if (arrParamNames != null && arrParamNames.length > 0) {
                    // This can add or replace entries in setParams, so later sub-preconditions and
                    // the action itself see the resolved values.
                    verifyRequiredParamsExist(arrParamNames, setParams, defElem, className);
                }
            }
            catch (RequiredArgumentException ex) {
                // if the required args are not supplied, don't verify
                DfLogger.warn(this, ex.getMessage(), null, ex);
                // A missing required argument disables the action instead of failing, and the
                // remaining sub-preconditions are skipped.
                verified = false;
                break;
            }
            catch (TaskSpaceActionException ex) {
                throw new WrapperRuntimeException(ex.getMessage());
            }

            // If a supplied precondition fails the class test, then simply quit checking
            if (!precondition.queryExecute(strActionName, subConfigElem, setParams, context, component))
            {
                // if a pre-condition fails, just stop processing and return false.
                verified = false;
                // Short-circuits: sub-preconditions after the first failing one are never
                // evaluated.
                break;
            }
        }
        
        return verified;
    }

    /*---------------------------------------------------------------------------*/
    
    protected IActionPrecondition getClassInstance(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        // Needs a public no-argument constructor; the cast fails at runtime if the class does not
        // implement IActionPrecondition.
        IActionPrecondition precondition = (IActionPrecondition)Class.forName(className).newInstance();
        
        return precondition;
    }
    
    /*---------------------------------------------------------------------------*/
    
    protected void verifyRequiredParamsExist(String []              arrArgNames,
                                             ArgumentList           setAllArgs,
                                             IConfigElement         defElem,
                                             String className)
                                             throws TaskSpaceActionException,
                                                    RequiredArgumentException
    {
        MapValue mapValue = null;
        String argValue = null;
        // Parameter mappings come from the param-values element of the enclosing action; with
        // none, every argument is read from the lists below.
        Map mapParamMappings = getParamValueMappings(defElem.getChildElement("param-values"));
        // This can return null when the config service fails, and both the mapped branch and the
        // final call then dereference it.
        ITaskSpaceConfigurableActionDefinitionService actionDefService = getActionServiceInstance();
        
        String configuredArgName = null;
        for (int i=0; i < arrArgNames.length; i++)
        {
            configuredArgName = arrArgNames[i];
            
            // if the argument has no mapped value definition in the configured
            // action, get it from the setAllArgs argument list
            if (!mapParamMappings.containsKey(configuredArgName)) {
                // If the argument is not defined in the definition list, then
                // get it from the set of all arguments
                argValue = setAllArgs.get(configuredArgName);
                // An empty string counts as absent, so the tab context is tried next.
                if ((argValue == null) || (argValue.length() == 0)) {
                    // otherwise get it from the tab context values
                	argValue = TaskSpaceUtil.getTaskSpaceTabContext().getContextValues().get(configuredArgName);
                	if (argValue == null || argValue.length() == 0) {
                        // Raised only when neither the argument list nor the tab context supplies
                        // a non-empty value.
                        throw new RequiredArgumentException("ConfiguredActionPrecondition: The precondition class '" + className
                                + "' cannot be used because the action definition does not enforce the use of the required paramater '"
                                + configuredArgName + "'");
                	}
                }
            } else {
                // if the argument is defined in the definition list, then
                // get it from the mapping method; the value from the
                // list is the name of the map to use
                mapValue = (MapValue)mapParamMappings.get(configuredArgName);
                // For example, a param-value with map "m1" and value "k" asks the selection method
                // named m1 to resolve key k.
                String mapName = mapValue.getMapName();
                String key = mapValue.getMapValue();
                argValue = actionDefService.lookupMappedParamValue(setAllArgs,
                        actionDefService.getSelectionMethodDefinitionByName(mapName), key, configuredArgName);
            }

            // finally make sure the argument is in the list of arguments we
            // are building for this action; if the argument is already
            // supplied in the Arguments List, overwrite the value
            if (setAllArgs.get(configuredArgName) != null) {
                // Resolved values always overwrite what the caller passed, so a mapped value beats
                // a supplied one.
                setAllArgs.replace(configuredArgName, argValue);
            } else {
                setAllArgs.add(configuredArgName, argValue);
            }
        }
        
        // Set the specified tabContext values in the arguments array
        actionDefService.setTabContextValuesInArguments(setAllArgs);        
    }
    
    /*---------------------------------------------------------------------------*/
    
    private Map<String, MapValue> getParamValueMappings(IConfigElement elem) {
        // Keyed by the name attribute; a repeated name keeps only the last param-value element.
        Map<String, MapValue> mapValues = new HashMap<String, MapValue>();
        // A null element yields an empty map, meaning no arguments are mapped.
        if ( elem != null )
        {
            String paramName = null;
            String mapName = null;
            String paramValue = null;
            Iterator configElems = elem.getChildElements("param-value");
            while (configElems.hasNext()) {
                IConfigElement currentElem = (IConfigElement)configElems.next();
                paramName = currentElem.getAttributeValue("name");
                mapName = currentElem.getAttributeValue("map");
                paramValue = currentElem.getAttributeValue("value");
                mapValues.put(paramName, new MapValue(mapName, paramValue));
            }
        }
        
        return mapValues;
    }
    
    /*---------------------------------------------------------------------------*/

    /**
     * Get instance of the configurable action definition service
     * @return instance of the configurable action definition service, or null if it cannot be obtained
     */
    protected ITaskSpaceConfigurableActionDefinitionService getActionServiceInstance() {
        // The service is looked up per application name held in the session.
        String appName = (String)SessionState.getAttribute("app");
        ITaskSpaceConfigService confService = TaskSpaceConfigService.getInstance(appName);
        ITaskSpaceConfigurableActionDefinitionService actionDefService = null;
        try {
            actionDefService = confService.getConfigurableActionDefinitionService();
        } catch (ConfigServiceException e) {
            // The error is only traced; callers get null back.
            Trace.error(e.getMessage(), e);
        }
        return actionDefService;
    }

    /*---------------------------------------------------------------------------*/
    
    class MapValue { 
        /**
         * Pairs the map attribute (selection method name) with the value attribute (lookup key) of
         * one param-value element.
         */
        private String m_mapName;
        private String m_mapValue;
        
        public MapValue(String mapName, String mapValue) 
        {
            setMapName(mapName);
            setMapValue(mapValue);
        }

        public String getMapName() {
            return m_mapName;
        }

        public void setMapName(String name) {
            m_mapName = name;
        }

        public String getMapValue() {
            return m_mapValue;
        }

        public void setMapValue(String value) {
            m_mapValue = value;
        }
    }

}

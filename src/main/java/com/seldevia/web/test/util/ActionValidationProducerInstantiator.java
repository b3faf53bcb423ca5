/*
 * Creates validation producers for recorded actions from a table that maps each action name to a
 * ClassInstantiator. The table is a shared static field, built once on the first lookup from the
 * "entry" children of the "teststepactionvalidationproducers" configuration element, and then
 * reused. instantiateRecorder looks up the action, falls back to the "*" entry, and has the
 * instantiator make a new object on each call. All of this runs under the class lock, because
 * instantiateRecorder is the only path that reaches the table.
 */
package com.seldevia.web.test.util;

import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.TestFrameworkBootstrapService;
import com.seldevia.web.test.validation.ITestStepActionValidationProducer;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * ActionValidationProducerInstantiator will create an instance of a class that implements the ITestStepActionValidationProducer
 * interface based on the value specified in a file with the following format:
 *
 * <teststepactionvalidationproducers>
 *  <entry> <action>recordActionName</action> <class>validationproducerpath</class> </entry>
 *  <entry> <action>recordActionName2</action> <class>validationproducerpath2</class> </entry>
 * </teststepactionvalidationproducers>
 *
 * An entry with the action "*" is used for actions that have no entry of their own.
 */
public class ActionValidationProducerInstantiator
{

    /**
     * Null until the first lookup; after that the same map is kept, so configuration read later is
     * not seen.
     */
    private static Map g_testStepActionValidationProducerMap = null;
    public static String DEFAULT_VALIDATION_PRODUCER_ID = "*";
    
    /**
     * @param action action to instantiate
     * @exception IllegalStateException caused by underlying instantiate
     */
    public static synchronized ITestStepActionValidationProducer instantiateRecorder(String action)
    {
        // Stays null when neither the action nor "*" has an entry, or when the created object is
        // not a producer.
        ITestStepActionValidationProducer validationProducer = null;
        Object validationProducerClassInstance;
        
        ClassInstantiator classInstantiator = getClassInstantiator(action);
        
        if (classInstantiator != null)
        {
	        // Loads and constructs the class anew on every call. A class that cannot be found, is
	        // not assignable to the producer type or cannot be constructed ends in
	        // IllegalStateException.
	        validationProducerClassInstance = classInstantiator.instantiate();
	
	        if (validationProducerClassInstance instanceof ITestStepActionValidationProducer)
	        {
	            validationProducer = (ITestStepActionValidationProducer)validationProducerClassInstance;
	        }
        }

        return validationProducer;
    }
    

    private static ClassInstantiator getClassInstantiator(String action)
    {
        initialize();
        
        // The map is a Hashtable, so a null action throws NullPointerException here.
        ClassInstantiator classInstantiatorFromMap = (ClassInstantiator) g_testStepActionValidationProducerMap.get(action);
        
        // Look up w/default action
        if (classInstantiatorFromMap == null)
        {
            // Example: with entries for "save" and "*", action "delete" gets the "*" instantiator;
            // with no "*" entry the result is null.
            classInstantiatorFromMap = (ClassInstantiator) g_testStepActionValidationProducerMap.get(DEFAULT_VALIDATION_PRODUCER_ID);
        }
        
        return classInstantiatorFromMap;
    }
    
    private static void initialize()
    {
        if (g_testStepActionValidationProducerMap == null)
        {
		    IConfigElement config;
		    IConfigElement testStepActionValidationProducerMapConfig;
		    Iterator testStepActionValidationProducerElementIterator;
		    
		    // Assigned before the entries are read, so if an entry throws, the partly filled map
		    // stays and later calls do not read the configuration again.
		    g_testStepActionValidationProducerMap = new Hashtable();		    
		    
		    config = TestFrameworkBootstrapService.getService().getConfigChildElement("teststepactionvalidationproducers");
		    // Without this element the map stays empty and every lookup yields null.
		    if (config != null)
		    {
		        for (testStepActionValidationProducerElementIterator = config.getChildElements("entry"); testStepActionValidationProducerElementIterator.hasNext();)
		        {
		            testStepActionValidationProducerMapConfig = (IConfigElement) testStepActionValidationProducerElementIterator.next();
		
		            String key = testStepActionValidationProducerMapConfig.getChildValue("action");
		            String className = testStepActionValidationProducerMapConfig.getChildValue("class");

					// Only missing children are rejected here; an empty string passes and is used
					// as the key or class name.
					if (key == null || className == null)
					{
					    throw new Error("TestStepClassProducer:initializeTestCaseActionStepValidationProducers - action or class are null or empty");
					}				    
	
				    // Only the name is stored; the class is not loaded until the first
				    // instantiate, so a bad name shows up at that point.
				    ClassInstantiator classInstantiator = new ClassInstantiator(className, ITestStepActionValidationProducer.class);
				    
				    // A later entry with the same action replaces the earlier one.
				    g_testStepActionValidationProducerMap.put(key, classInstantiator);
		            
		        }
		    }
		    
        }
    }
}

package com.seldevia.web.test.util;

import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.TestFrameworkBootstrapService;
import com.seldevia.web.test.validation.ITestStepActionValidator;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * ActionValidatorInstantiator will create an instance of a class that implements the ITestStepActionValidator
 * interface based on the value specified in a file with the following format:
 *
 * <teststepactionvalidators>
 *  <entry> <action>recordActionName</action> <class>validatorpath</class> </entry>
 * </teststepactionvalidators>
 *
 * An entry with the action "*" is used for actions that have no entry of their own.
 */
public class ActionValidatorInstantiator
{

    /**
     * Maps an action name to its ClassInstantiator. It is built once, on the first lookup, and
     * never reloaded. All access goes through the synchronized instantiateValidator.
     */
    private static Map g_testStepActionValidatorMap = null;
    public static String DEFAULT_VALIDATOR_ID = "*";
    
    /**
     * @param action action to instantiate
     * @exception IllegalStateException caused by underlying instantiate
     */
    public static synchronized ITestStepActionValidator instantiateValidator(String action)
    {
        // Stays null when neither the action nor the "*" entry is configured.
        ITestStepActionValidator validator = null;
        Object validatorClassInstance;
        
        ClassInstantiator classInstantiator = getClassInstantiator(action);
        
        if (classInstantiator != null)
        {
        	validatorClassInstance = classInstantiator.instantiate();
	
        	// The cast cannot fail, because instantiate already checked assignability to
        	// ITestStepActionValidator.
        	validator = (ITestStepActionValidator)validatorClassInstance;
        }

        return validator;
    }
    

    private static ClassInstantiator getClassInstantiator(String action)
    {
        initialize();
        
        ClassInstantiator classInstantiatorFromMap = (ClassInstantiator) g_testStepActionValidatorMap.get(action);
        
        // Look up w/default action
        if (classInstantiatorFromMap == null)
        {
            // Fall back to the "*" entry; this is still null if that entry is absent too.
            classInstantiatorFromMap = (ClassInstantiator) g_testStepActionValidatorMap.get(DEFAULT_VALIDATOR_ID);
        }
        
        return classInstantiatorFromMap;
    }
    
    private static void initialize()
    {
        // This check-then-create is safe only because the caller holds the class lock.
        if (g_testStepActionValidatorMap == null)
        {
		    IConfigElement config;
		    IConfigElement testStepActionValidatorMapConfig;
		    Iterator testStepActionValidatorElementIterator;
		    
		    // The map is assigned before it is filled. If an entry throws the Error below, the
		    // partly filled map stays and is not loaded again.
		    g_testStepActionValidatorMap = new Hashtable();		    
		    
		    config = TestFrameworkBootstrapService.getService().getConfigChildElement("teststepactionvalidators");
		    if (config != null)
		    {
		        for (testStepActionValidatorElementIterator = config.getChildElements("entry"); testStepActionValidatorElementIterator.hasNext();)
		        {
		            testStepActionValidatorMapConfig = (IConfigElement) testStepActionValidatorElementIterator.next();
		
		            String key = testStepActionValidatorMapConfig.getChildValue("action");
		            String className = testStepActionValidatorMapConfig.getChildValue("class");

					// A missing action or class stops the whole load. A duplicate action replaces
					// the earlier entry.
					if (key == null || className == null)
					{
					    throw new Error("TestStepClassProducer:initializeTestCaseActionStepValidationProducers - action or class are null or empty");
					}				    
	
				    ClassInstantiator classInstantiator = new ClassInstantiator(className, ITestStepActionValidator.class);
				    
				    g_testStepActionValidatorMap.put(key, classInstantiator);
		            
		        }
		    }
		    
        }
    }
}

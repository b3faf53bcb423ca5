package com.seldevia.web.test;

import com.seldevia.web.formext.component.Component;

/**
 * SharableStepComponentTestCase is a testcase that can provide a step with its remote
 * component.
 * 
 * 
 */
public abstract class SharableStepComponentTestCase extends
		ComponentTestCase
{
	/**
	 * Each testcase instance has its own collector, created with the testcase.
	 */
	private ComponentCollector m_collector = new ComponentCollector();
	
	/**
	 * Get the component with the specified name from the component collector.
	 * 
	 * @return
	 *      remote component
	 * @throws TestCaseError
	 *      when component not found
	 */
	protected Component getRemoteComponent(String name)
	{
	    Component c = getComponentCollector().getComponent(name);
        if (c == null)
        {
            throw new TestCaseError("Fail to retrieve remote component " + name);
        }
        
        return c;
	}
	
	/**
	 * Get the component collector which is keeping track of the registered remote components.
	 * @return
	 *      componentCollector
	 */
	protected ComponentCollector getComponentCollector()
	{
	    return m_collector;
	}
}

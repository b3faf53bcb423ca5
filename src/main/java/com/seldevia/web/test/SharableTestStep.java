package com.seldevia.web.test;

import com.seldevia.web.formext.component.Component;

/**
 * 
 * SharableTestStep is a step that can ask its own testcase to provide a remote component 
 * for testing.
 * 
 *
 */
public abstract class SharableTestStep extends ComponentTestStep
{
    
    /**
     * Retrieve a component from the "sharable" testcase of this step.
     * 
     * For example:
     * <li>if a step wants a tree stored with "myTree", it should do the following,
     * <li><code>Tree t = (Tree)getRemoteComponent("myTree")</code>
     * 
     * @param remoteComponentName
     *      name of the remote component
     * @return
     *      the remote component, or null when the testcase is not a SharableStepComponentTestCase
     * @see ComponentCollector
     * 
     */
    public Component getRemoteComponent(String remoteComponentName)
    {
        TestCase parent = getTestCase();
        // Returns null both when the step has no testcase and when the testcase cannot share
        // components. When it can, a missing component throws TestCaseError instead.
        if (parent != null && parent instanceof SharableStepComponentTestCase)
        {       
            return ((SharableStepComponentTestCase)parent).getRemoteComponent(remoteComponentName);
        }
        
        return null;
    }
}

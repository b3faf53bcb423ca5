/*
 * Test form whose public static flags switch on runtime exceptions in its callbacks:
 * COMPONENT_CONTRACT makes onInit throw, COMPONENT_EVENTHANDLERS makes the event-handler button
 * throw, and the refresh button and onExit only print. The flags are static, so setting one
 * affects every instance until it is reset.
 */
package com.seldevia.web.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Button;

public class TestErrorReporting extends Form
{

    /**
     * Only COMPONENT_CONTRACT and COMPONENT_EVENTHANDLERS are read in this class, and all flags
     * start false, so nothing throws by default.
     */
    public static boolean CONTROL_RENDER = false;
    public static boolean CONTROL_VALIDATE = false;
    public static boolean CONTROL_EVENTHANDLERS = false;
    public static boolean CONTROL_CONTRACT = false;

    public static boolean COMPONENT_RENDER = false;
    public static boolean COMPONENT_EVENTHANDLERS = false;
    public static boolean COMPONENT_CONTRACT = false;

   
        public TestErrorReporting()
    {
        super();
    }
  
        public void onInit(ArgumentList argList)
    {
        System.out.println("...called TestErrorReporting.onInit");
        if (COMPONENT_CONTRACT)
            throw new java.lang.RuntimeException("Exception in component onInit");
    }



        public void onClickRefresh(Button sender, ArgumentList args)
    {
        System.out.println("...called TestErrorReporting.onClickRefresh");
    }

        public void onClickEventHandler(Button sender, ArgumentList args)
    {
        System.out.println("...called TestErrorReporting.onClickEventHandler");
        if (COMPONENT_EVENTHANDLERS)
            throw new java.lang.RuntimeException("Exception in component event handler");
    }

        public void onExit()
    {
        System.out.println("...called TestErrorReporting.onExit");
    }
}

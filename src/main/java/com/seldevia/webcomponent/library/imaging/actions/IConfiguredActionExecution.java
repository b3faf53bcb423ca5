package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

/**
 * Extended execution contract for configured actions, adding localisation, navigation and argument
 * setup.
 */
public interface IConfiguredActionExecution extends IActionExecution {

    /**
     * Load the NLS resource class for this action
     */
    public abstract void loadNlsResourceClass();
    
    /**
      * Get the NLS Resource Class 
      * @return the NLS Resource Class
      */
    public abstract NlsResourceClass getNlsResourceClass();
    /**
     * Set the user/s landing tab to the specified tab.
     * @param appName the name of the active application
     * @param context instance of Context
     * @param component the user interface component in which to constrain the action action
     */
    public abstract void jumpToLandingTab(String appName, Context context, Component component);
    
    /**
     * Display a completion message on the user interface
     * @param msgStr the message string to display
     * @param xForm instance of iform
     */
    public abstract void displayCompletionMessage(String msgStr, Form xForm);
    
    /**
     * Set the arguments supplied by the configuration for the target action
     * @param preConfigElem the configuration element holding the supplied arguments
     * @param setPreEvalArguments the argument list to fill
     */
    public abstract void setSuppliedArgumentsForTargetAction(IConfigElement preConfigElem, ArgumentList setPreEvalArguments) throws TaskSpaceActionException;
    
}

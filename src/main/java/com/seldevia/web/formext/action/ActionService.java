package com.seldevia.web.formext.action;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.ModalPopupService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormTag;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.BoundedContextCache;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigContext;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.config.IConfigRefreshListener;
import com.seldevia.web.preset.PresetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.jsp.PageContext;

public class ActionService
{
    private static final HashMap        s_actionDefs                       = new HashMap(127);

    private static ArrayList            s_arrGlobalActionListeners         = new ArrayList();

    private static Boolean              s_hideinvalidactions               = null;

    private static ThreadLocal          s_skipPresetCheck                  = new ThreadLocal();

    private static ConfigRefreshListener s_configRefreshListener           = null;

    private static final String         CLASS                              = "class";
    private static final String         NAME                               = "name";
    private static final String         ALIAS                              = "alias";
    private static final String         PARAMS                             = "params";
    private static final String         PARAM                              = "param";
    private static final String         PRECONDITION                       = "precondition";
    private static final String         PRECONDITIONS                      = "preconditions";
    private static final String         EXECUTION                          = "execution";
    private static final String         REQUIRED                           = "required";
    private static final String         FAILOVER_ENABLED                   = "failoverenabled";
    private static final String         INVOCATION                         = "invocation";
    private static final String         ACTION                             = "action";
    private static final String         ACTION_INVOCATION_POST_PROC        = "application.modalpopup.actioninvocationpostprocessors";
    
    public static final String          COMPLETE_LISTENER                  = "__dmfCompleteListener";
    private static final String         ACTION_LISTENERS_SESSION_VAR       = "__dmfActionListeners";

    public static final String          INLINE_ACTION_DATA                 = "RESPONSE_DATA";
    public static final String          INLINE_CLIENT_EVENTS               = "CLIENT_EVENTS";
    private static final String         PRESET_EXCLUDED_ACTIONS_ARG        = "presetExcludedActions";
    private static final String         PRESET_ALLOWS_ALL_ACTIONS_ARG      = "presetAllowsAllActions";
    private static final String         NAVIGATION                         = "navigation";
    public static final String          CONTEXT_INITIALIZED                = "contextInitialized";

    public static final int             GLOBAL_SCOPE                       = 0;
    public static final int             SESSION_SCOPE                      = 1;
    public static final String          INLINE_EXCEPTION                   = "EXCEPTION";
    private static final String         SHOW_IF_INVALID                    = "application.display.hideinvalidactions";

    
    /*****************************************************************
    * Methods to Generate an Action on the Java Side 
    *****************************************************************/
    /**
    * Checks if an action is enabled 
    * @param strAction  name of the action - must match action element/id attribute in config.xml
    *                   e.g. Delete
    * @param args provides access to inline arguments
    * @param context provides access to external context arguments
    * @param component the Component object requesting the query
    * @return boolean returns true if the action is enabled,  otherwise false
    * @throws IllegalArgumentException if the action name is null or empty
    * @link {@link Context}      {@link ArgumentList}    {@link Component}
    */
    public static boolean queryExecute( String strAction, ArgumentList args
                                      , Context context, Component component)
    {
        ActionDef definition = getActionDef( strAction, args, context);
        if (definition != null)
        {
            return (queryExecute( definition, args, context, component));
        }
        else
        {
            return (false);
        }
    }


    /**
    * Executes a pre-defined action
    * @param strAction  name of the action - must match action element/id attribute in config.xml
    *                   e.g. Delete
    * @param args provides access to inline arguments
    * @param context provides access to external context arguments
    * @param component the Component object requesting the query
    * @return boolean false if error
    * @throws IllegalArgumentException if the action name is null or empty
    * @link {@link Context}      {@link ArgumentList}    {@link Component}
    */
    public static boolean execute( String strAction, ArgumentList args
                                 , Context context, Component component, IActionCompleteListener listener)
	{
        ActionDef definition = getActionDef( strAction, args, context);
        if (definition != null)
        {
          return (execute( definition, args, context, component, listener));
        }
        else
        {
          return (false);
        }    	    	
    }

    /**
    * Gives access to the action definition - for efficiency normally only need 
    * to invoke by name
    * @param strAction  name of the action - must match action element/id attribute in config.xml
    *                   e.g. Delete
    * @param args provides access to inline arguments
    * @param context provides access to external context arguments
    * @return the Action definition object
    */
    public static ActionDef getActionDef(String strAction, ArgumentList args, Context context)
    {
        if ((strAction == null) || (strAction.length() == 0))
        {
            throw new IllegalArgumentException("ActionService:getActionDef(...) 'strAction' argument required");
        }

        ArgumentList internalArgList;

        if (args == null)
        {
            internalArgList = new ArgumentList();
        }
        else
        {
            internalArgList = args;
        }

        // A caller sets CONTEXT_INITIALIZED in the args to say the context already holds the
        // context values from the args. Only the presence of the argument matters, not its value.
        boolean fHasInitializedContext = false;
        if(internalArgList.get(CONTEXT_INITIALIZED) != null)
        {
            fHasInitializedContext = true;
        }
        Context internalContext;

        if (context != null)
        {
            // Without the flag the context is copied, so merging argument values below changes
            // only the copy and never the caller's context. With the flag the caller's context is
            // used as is.
            if(!fHasInitializedContext)
            {
                internalContext = new Context(context);
            }
            else
            {
                internalContext = context;
            }
        }
        else
        {
            // With no context passed, the flag is ignored: a new empty context is built and the
            // context-named args are always merged into it.
            fHasInitializedContext = false;
            internalContext = new Context();
        }

        if (Trace.ACTIONSERVICE)
        {
            Trace.println("ActionService: getActionDef(action='" + strAction + "', args=" + internalArgList.toString() + ", context=" + internalContext.toString() + ")");
        }

        //
        // Add any context values from the args to the context
        //
        if(!fHasInitializedContext)
        {
            IConfigContext configCtx = ConfigService.getConfigContext();
            Iterator it = internalArgList.nameIterator();
            while (it.hasNext())
            {
                String strName = (String) it.next();
                if (configCtx.isContextName(strName))
                {
                    internalContext.set(strName, internalArgList.get(strName));
                }
            }
        }

        boolean fStarted = false;
        try
        {
            //
            // Start the BoundedContextCache
            //
            fStarted = BoundedContextCache.conditionalStart();

            // The preset check is skipped only when this thread is already running the
            // preconditions of the same action id, which queryExecute records in
            // s_skipPresetCheck. A nested lookup of that action from inside one of its own
            // preconditions does not repeat the check. Lookups of any other action id are still
            // checked.
            if(!strAction.equals(s_skipPresetCheck.get())
                    && !actionAllowedByPreset(strAction, internalArgList, internalContext))
            {
                // A preset-excluded action resolves to no definition, so the name-based
                // queryExecute and execute report it as disabled or not run, returning false.
                return null;
            }

            //
            // Lookup the action in the configuration file
            //
            IConfigLookup lookup = ConfigService.getConfigLookup();
            // The capacity is the length of the action name plus 11: "action[id=" is 10 characters
            // and "]" is 1. For "Delete" the path is "action[id=Delete]", 17 characters.
            StringBuilder strActionPath = new StringBuilder(strAction.length() + 11);
            strActionPath.append("action[id=");
            strActionPath.append(strAction);
            strActionPath.append(']');
            IConfigElement actionElement = lookup.lookupElement(strActionPath.toString(), internalContext);
            if (actionElement == null)
            {
                return (null);
            }

            //
            // Synchronize on the HashMap of the cached results
            //
            synchronized (s_actionDefs)
            {
                //
                // Add a listener to refresh the cache of this map if the configuration 
                // service refreshes its config tree.
                //
                if (s_configRefreshListener == null)
                {
                    s_configRefreshListener = new ConfigRefreshListener();
                    ConfigService.addRefreshListener(s_configRefreshListener);
                }

                //
                // Check if the action is already in the cache map.  If not create and 
                // add it.
                //
                ActionDef definition = (ActionDef) s_actionDefs.get(actionElement);
                if (definition == null)
                {
                    definition = new ActionDef(strAction, internalContext);
                    s_actionDefs.put(actionElement, definition);
                }
                
                return (definition);
            }
        }
        finally
        {
            //
            // Stop the BoundedContextCache if it was started.
            //
            if (fStarted)
            {
                BoundedContextCache.end();
            }
        }
    }

    /**
    * Checks if an action is enabled
    * @param definition definition for the action to query
    * @param args provides access to inline arguments
    * @param context provides access to external context arguments
    * @param component the Component object requesting the query
    * @return boolean true if the action is enabled,  otherwise false
    * @throws IllegalArgumentException if the definition is null
    */
    public static boolean queryExecute( ActionDef definition, ArgumentList args
                                      , Context context, Component component)
    {
        if (definition == null)
        {
            throw new IllegalArgumentException("ActionService:queryExecute(...) 'actionDef' argument required");
        }

        if (context == null)
        {
            context = new Context();
        }

        if (args == null)
        {
            args = new ArgumentList();
        }

        boolean fResult = true;

        String strActionId = definition.getActionId();

        if (Trace.ACTIONSERVICE)
        {
            Trace.println("ActionService: queryExecute(action='" + strActionId + "', args=" + args.toString() + ", context=" + context.toString() + ")");
        }

        //
        // Filter the arguments so that only the arguments defined by the action's 
        // config element are passed on to preconditions and the execution
        //
        ArgumentList filteredArgs = definition.filterArgs(args, strActionId);

        //
        // Invoke all preconditions
        //
        ActionPrecondition[] aPreconditions = definition.getPreconditions();
        // Preconditions run in configured order and evaluation stops at the first one that returns
        // false.
        for (int i = 0; (fResult == true) && (i < aPreconditions.length); i++)
        {
            ActionPrecondition actionPrecondition = aPreconditions[i];

            // Preconditions marked onexecutiononly are skipped only while the form is rendering.
            // Without a page context they still run. The private execute never consults this flag,
            // so every precondition runs at execution time.
            if(actionPrecondition.onExecutionOnly())
            {
                PageContext pageContext;
                if((pageContext = component.getPageContext()) != null)
                    if(FormTag.isFormRendering(pageContext))
                        continue;
            }
            
            IActionPrecondition implementation = actionPrecondition.getImplementation();
            IConfigElement configElement = actionPrecondition.getConfig();

            if (Trace.ACTIONSERVICE)
            {
                Trace.println("\t" + implementation.toString() + ".queryExecute(...)");
            }
            // Save the id of any outer action being queried on this thread, so that nested
            // queryExecute calls can put it back when they finish.
            String prevSkipPresetCheck = (String)s_skipPresetCheck.get();
            try
            {
                //to prevent preset check during queryExecute method execution
                //it's necessary to prevent nested queryExecute methods from performing the same check
                //in action definition retrieval methods
                s_skipPresetCheck.set(strActionId);
                
                fResult = implementation.queryExecute( strActionId, configElement, filteredArgs
                                                     , context, component);
            }
            finally
            {
                // Restore the outer action id, or clear the value when there was none, so the
                // thread holds no action id once the outermost call returns, even after an
                // exception.
                if (prevSkipPresetCheck != null)
                    s_skipPresetCheck.set(prevSkipPresetCheck);
                else
                    s_skipPresetCheck.remove();
            }
            if (Trace.ACTIONSERVICE)
            {
                Trace.println("\t\treturned " + fResult);
            }
        }

        return (fResult);
    }

    /**
    * Gives access to the action definition - This method should be invoked with 
    * care as it will bypass all preconditions associated with the action.
    * @param definition definition for the action to invoke
    * @param args provides access to inline arguments
    * @param context provides access to external context arguments
    * @param component the Component object requesting the query
    * @return boolean true if there are no errors on the execution
    * @throws IllegalArgumentException with invalid arguments
    */
    public static boolean unconditionalExecute(ActionDef definition, ArgumentList args, Context context, Component component, IActionCompleteListener listener)
    {
        return execute(definition, args, context, component, listener, false);
    }

    /**
    * Gives access to the action definition - for efficiency normally only need 
    * to invoke by name
    * @param definition definition for the action to invoke
    * @param args provides access to inline arguments
    * @param context provides access to external context arguments
    * @param component the Component object requesting the query
    * @return boolean true if there are no errors on the execution
    * @throws IllegalArgumentException with invalid arguments
    */
    public static boolean execute(ActionDef definition, ArgumentList args, Context context, Component component, IActionCompleteListener listener)
    {
        /* This method considers the executability of the action in its invocation or execution and finally performs the the action */
    	return execute(definition, args, context, component, listener, true);
    }

    /**
     * Any scope other than SESSION_SCOPE, including an unknown value, registers the listener
     * globally.
     */
    public static synchronized void addActionListener(IActionListener listener, int iScope)
    {
        if(iScope == SESSION_SCOPE)
            getActionListenersFromSession().add(listener);
        else
            s_arrGlobalActionListeners.add(listener);
    }
    
    /**
     * The scope must match the one used when the listener was added, since each scope keeps its
     * own list.
     */
    public static synchronized void removeActionListener(IActionListener listener, int iScope)
    {
        if(iScope == SESSION_SCOPE)
            getActionListenersFromSession().remove(listener);
        else
            s_arrGlobalActionListeners.remove(listener);
    }

    /**
    * Make a context from an argument list - removing any unwanted arguments
    * @param args provides access to inline arguments
    * @return a new context containing arguments from args which have names present in the context definition
    */
    public static Context makeContext(ArgumentList args)
    {
        //
        // Create a new context.
        //
        Context context = new Context();

        //
        // Iterate through the arguments and add any arguments with names that
        // are present in the configured context definitions to the new context
        //
        if ((args != null) && !args.isEmpty())
        {
            IConfigContext configCtx = ConfigService.getConfigContext();

            Iterator it = args.nameIterator();
            while (it.hasNext())
            {
                String strName = (String) it.next();
                if (configCtx.isContextName(strName))
                {
                    context.set(strName, args.get(strName));
                }
            }
        }

        return (context);
    }


    /**
    * Given a class name create the instance or throw appropriate exception
    */
    private static Object newInstance(String strClassName)
    {
        Object instance = null;

        try
        {
            return (Class.forName(strClassName).newInstance());
        }
        catch (ClassNotFoundException e)
        {
            throw new WrapperRuntimeException("Action Service - class not found: " + strClassName, e);
        }
        catch (IllegalAccessException e)
        {
            throw new WrapperRuntimeException("Action Service - unable to access qualifier class: " + strClassName, e);
        }
        catch (InstantiationException e)
        {
            throw new WrapperRuntimeException("Action Service - unable to instantiate qualifier class: " + strClassName, e);
        }
    }

    private static boolean actionAllowedByPreset(String strActionId,
            ArgumentList args, Context context)
    {
        boolean fActionAllowed = true;
        boolean fArgsAllowAll = true;
        if (args != null)
        {
            // The presence of presetAllowsAllActions, with any value, allows every action without
            // consulting the preset configuration.
            if(args.get(PRESET_ALLOWS_ALL_ACTIONS_ARG) != null)
                return fActionAllowed;
                
            String excludedActionsFromArgs[] = args.getValues(PRESET_EXCLUDED_ACTIONS_ARG);
            // When presetExcludedActions is present, only that list is consulted and PresetUtils
            // is not called. An empty array therefore allows every action.
            if(excludedActionsFromArgs != null)
            {
                fArgsAllowAll = false;
                for (String strExcludedActionId : excludedActionsFromArgs)
                {
                    if (!strActionId.equals(strExcludedActionId))
                        continue;
                    fActionAllowed = false;
                    break;
                }

            }
        }
        // With neither caching argument present, the excluded list is looked up from the context
        // on every call.
        if (fArgsAllowAll)
        {
            List excludedActions = PresetUtils.getExcludedActionList(context);
            fActionAllowed = !excludedActions.contains(strActionId);
        }
        return fActionAllowed;
    }

    /**
     * Stores the preset result in the args so that later checks on the same args avoid the
     * PresetUtils lookup. An empty exclusion list is stored as the allow-all marker rather than as
     * an empty array. Undo with deinitPresetCachingArg.
     */
    public static void initPresetCachingArg(Context context, ArgumentList args)
    {
        List excludedActions = PresetUtils.getExcludedActionList(context);
        if(excludedActions.isEmpty())
            args.add(PRESET_ALLOWS_ALL_ACTIONS_ARG, "true");
        else
            args.add(PRESET_EXCLUDED_ACTIONS_ARG, 
                    (String[])excludedActions.toArray(new String[0]));
    }
    
    /**
     * Removes both caching arguments, so the next preset check goes back to consulting PresetUtils
     * with the context.
     */
    public static void deinitPresetCachingArg(ArgumentList args)
    {
        args.remove(PRESET_ALLOWS_ALL_ACTIONS_ARG);
        args.remove(PRESET_EXCLUDED_ACTIONS_ARG);
    }

    /**
     * Global listeners run before session listeners, each list in registration order.
     */
    private static synchronized void invokePreActionListeners(String strActionId,
            ArgumentList args, Context context, Form form)
    {
        for(Iterator it = s_arrGlobalActionListeners.iterator(); it.hasNext();)
        {
            IActionListener actionListener = (IActionListener)it.next();
            actionListener.onPreAction(strActionId, args, context, form);
        }
        
        for(Iterator it = getActionListenersFromSession().iterator(); it.hasNext();)
        {
            IActionListener actionListener = (IActionListener)it.next();
            actionListener.onPreAction(strActionId, args, context, form);
        }
    }

    private static synchronized void invokePostActionListeners(String strActionId,
            ArgumentList args, Context context, Form form)
    {
        for(Iterator it = s_arrGlobalActionListeners.iterator(); it.hasNext();)
        {
            IActionListener actionListener = (IActionListener)it.next();
            actionListener.onPostAction(strActionId, args, context, form);
        }
        
        for(Iterator it = getActionListenersFromSession().iterator(); it.hasNext();)
        {
            IActionListener actionListener = (IActionListener)it.next();
            actionListener.onPostAction(strActionId, args, context, form);
        }
    }

    
    /**
     * Creates the session's listener list on first use and stores it in the session, so later
     * calls for that session share one list.
     */
    private static ArrayList getActionListenersFromSession()
    {
	    {
	        ArrayList alActionListeners = (ArrayList)SessionState.getAttribute(ACTION_LISTENERS_SESSION_VAR);
	        if(alActionListeners == null)
	        {
	            alActionListeners = new ArrayList();
	            SessionState.setAttribute(ACTION_LISTENERS_SESSION_VAR, alActionListeners);
	        }
	        
	        return alActionListeners;
	    }
    }

    /**
    * Gives access to the action definition - for efficiency normally only need 
    * to invoke by name.
    * @param definition definition for the action to invoke
    * @param args provides access to inline arguments
    * @param context provides access to external context arguments
    * @param fQueryExecuteCheck if true queryExecute results are evaluated
    * @return boolean true if there are no errors on the execution
    * @throws IllegalArgumentException with invalid arguments
    */
    private static boolean execute(ActionDef definition, ArgumentList args, Context context, Component component, IActionCompleteListener listener, boolean fQueryExecuteCheck)
    {
        if (definition == null)
        {
            throw new IllegalArgumentException("ActionService:execute(...) 'actionDef' argument required");
        }

        if (context == null)
        {
            context = new Context();
        }

        if (args == null)
        {
            args = new ArgumentList();
        }

        boolean fResult = false;

        String strActionId = definition.getActionId();

        if (Trace.ACTIONSERVICE)
        {
           /* In full DEBUG mode, we see the execution involved through this line */ 
            Trace.println("ActionService: execute(action='" + strActionId + "', args=" + args.toString() + ", context=" + context.toString() + ", ...)");
        }

        //
        // Filter the arguments so that only the arguments defined by the action's 
        // config element are passed on to preconditions and the execution
        //
        ArgumentList filteredArgs = definition.filterArgs(args, strActionId);

        //
        // If the request was recovered from a failover, only failover enabled actions may run.
        //
        boolean fCanExecute = true;
                
        // A request recovered from a failover may run only failover-enabled actions. A blocked
        // action records a non-fatal error and a request attribute, skips preconditions and
        // execution, and execute returns false.
        if (component.getFormRequest().isRecovered())
        {
            fCanExecute = definition.isFailoverEnabled();
            if (!fCanExecute)
            {
                //
                // If we are not in a failover enabled action. Set flag to modify the error message that will be prompted.
                //
                ErrorMessageService.getService().setNonFatalError(new NlsResourceBundle("com.seldevia.web.form.FormProcessorNlsProp"), "MSG_RECOVERY_ACTION_FAILED_MESSAGE", null, null, null);
                component.getPageContext().setAttribute("recoveryActionFailed", "true", PageContext.REQUEST_SCOPE);
                // Write a trace
                if (Trace.FAILOVER)
                {
                    Trace.println("Request recovered from a failover, but requested action does not support failover, action name: " + definition.getActionId() + ", context: " + context);
                }
            }
        }
        
        //
        // If this is an inline request we need to ensure the action is capable of
        // generating output to complete the inline processing. If it does not implement IInlineCapableAction, this
        // is an error.
        //
        if (component.getFormRequest().isInlineRequest())
        {
            //
            // Inline request for processing. We should check that the action implements the IInlineCapableAction interface.
            // Given that the execution is performed by the IActionExecution implementation, we retrieve it from the definition.
            //
            boolean fInlineCapable = false;
            if (Trace.ACTIONSERVICE)
            {
                Trace.println("\tChecking if the action is inline capable since this is an inline request.");
            }
            IActionExecution actionExecution = definition.getExecution().getImplementation();
            if (actionExecution instanceof IInlineCapableAction)
            {
                fInlineCapable = true;
            }
            if (!fInlineCapable)
            {
                throw new IllegalStateException("Action Service: The " + definition.getActionId() + " action does not implement" + 
                        " IInlineCapableAction, which is mandatory if the action is to be invoked by an inline request.");
            }
            else
            {
                if (Trace.ACTIONSERVICE)
                {
                    Trace.println("\t\t The action " + definition.getActionId() + (fInlineCapable ? " is": " is not") + " capable of inline execution.");
                }
            }
        }

        //
        // Invoke all preconditions
        //
        if(fQueryExecuteCheck)
        {
            ActionPrecondition[] aPreconditions = definition.getPreconditions();
            for (int i = 0; (fCanExecute == true) && (i < aPreconditions.length); i++)
            {
                ActionPrecondition actionPrecondition = aPreconditions[i];
    
                IActionPrecondition implementation = actionPrecondition.getImplementation();
                IConfigElement configElement = actionPrecondition.getConfig();
    
                if (Trace.ACTIONSERVICE)
                {
                    Trace.println("\t" + implementation.toString() + ".queryExecute(...)");
                }
                fCanExecute = implementation.queryExecute( strActionId, configElement
                                                         , filteredArgs, context, component);
                if (Trace.ACTIONSERVICE)
                {
                    Trace.println("\t\treturned " + fCanExecute);
                }
            }
        }

        if (fCanExecute == true)
        {
            //
            // All preconditions evaluated.  Execute the action.
            //
            ActionExecution actionExecution = definition.getExecution();
            IActionExecution implementation = actionExecution.getImplementation();
            IConfigElement configElement = actionExecution.getConfig();

            // The complete listener reaches the execution inside this map, under
            // COMPLETE_LISTENER.
            Map mapArguments = new HashMap(7);
            if (listener != null)
            {
                mapArguments.put(COMPLETE_LISTENER, listener);
            }
            if (Trace.ACTIONSERVICE)
            {
                Trace.println("\t" + implementation.toString() + ".execute(...)");
            }
            // Action listeners receive the unfiltered args, while the execution receives only the
            // filtered ones. If the execution throws, the post-action listeners and the complete
            // listener are not called.
            invokePreActionListeners(strActionId, args, context, component);
            // Execute the actual business process
            fResult = implementation.execute( strActionId, configElement, filteredArgs
                                            , context, component, mapArguments);
            invokePostActionListeners(strActionId, args, context, component);
            if (Trace.ACTIONSERVICE)
            {
                Trace.println("\t\treturned " + fResult);
            }
            
            // The listener is called here only if the entry is still in the map after execution.
            // If the implementation removed it, this method does not call it.
            IActionCompleteListener completelistener = (IActionCompleteListener) mapArguments.remove(COMPLETE_LISTENER);
            if (completelistener != null)
            {
                // An implementation may put its own "success" value in the map. Otherwise it is
                // set to "true" or "false" from the result.
                if(mapArguments.get("success") == null)
                {
                    mapArguments.put("success", fResult ? "true" : "false");
                }
                completelistener.onComplete(strActionId, fResult, mapArguments);
            }

            // Only a successful execution marks the top form for a data refresh.
            if (fResult == true)
            {
                component.getTopForm().setRefreshDataRequired(true, true);
            }
        }

        return (fResult);
    }

    /**
     * The setting is read from config on the first call and kept for the life of the class. A
     * missing value counts as false. ConfigRefreshListener does not clear this cached value.
     */
    public synchronized static boolean hideInvalidActions()
    {
        if(s_hideinvalidactions == null)
        {
                s_hideinvalidactions = ConfigService.getConfigLookup().lookupBoolean(SHOW_IF_INVALID, Context.getApplicationContext());
            if(s_hideinvalidactions == null)
                s_hideinvalidactions = Boolean.FALSE;
        }
        
        return s_hideinvalidactions.booleanValue();
    }


    /*****************************************************************
    * Inner Classes (private) 
    *****************************************************************/
    /**
    * Class which is instantiated and registered with the configuration 
    * service as a refresh listener.  If the configuration service 
    * refreshes its config tree this class will be called.
    */
    private static class ConfigRefreshListener implements IConfigRefreshListener
    {
        public void onPostRefresh()
        {
            synchronized (s_actionDefs)
            {
                s_actionDefs.clear();
            }
        }
    }

    /**
    * Class used to encapsulate the action invocation configuration elements
    */
    private static class ActionInvocation
    {
        private boolean m_bUseModalPopup = false;
        private String m_strModalPopupWindowSize = "medium";
        private String m_strRefreshParentWindow = "always";

        private static final String MODAL_POPUP = "modalpopup";
        private static final String WINDOW_SIZE = "windowsize";
        private static final String REFRESH_PARENT_WINDOW = "refreshparentwindow";

        /**
         * The defaults of "medium" and "always" apply unless a modalpopup child overrides them.
         * Without a modalpopup child, no modal popup is used.
         */
        ActionInvocation(IConfigElement configElement)
        {
            IConfigElement modalPopup = configElement.getChildElement(MODAL_POPUP);
            if (modalPopup != null)
            {
                m_bUseModalPopup = true;
                //
                // Validate if a correct Window Size has been provided by Configuration
                //
                String strTemp = modalPopup.getChildValue(WINDOW_SIZE);
                if (strTemp != null)
                {
                    // An unknown window size is only traced. It is still stored and used as
                    // configured.
                    if (!ModalPopupService.getModalPopupWindowSizeList().contains(strTemp))
                    {
                        Trace.println("the popup window size named " + strTemp + " doesn't exist");
                    }
                    m_strModalPopupWindowSize = strTemp;
                }
                //
                // Retrieve optional refresh parent window behavior definition
                //
                strTemp = modalPopup.getChildValue(REFRESH_PARENT_WINDOW);
                if (strTemp != null)
                {
                    m_strRefreshParentWindow = strTemp;
                }
            }
        }
        
        boolean getUseModalPopup()
        {
            return (m_bUseModalPopup);
        }

        String getModalPopupWindowSize()
        {
            return (m_strModalPopupWindowSize);
        }

        String getRefreshParentWindow()
        {
            return (m_strRefreshParentWindow);
        }
    }

    /**
    * Class used to encapsulate the execution definition
    */
    private static class ActionExecution
    {
        private IActionExecution           m_implementation;
        private IConfigElement          m_configElement;

        ActionExecution(IActionExecution instance, IConfigElement element)
        {
            m_implementation = instance;
            m_configElement = element;
        }

        IActionExecution getImplementation()
        {
            return (m_implementation);
        }

        IConfigElement getConfig()
        {
            return (m_configElement);
        }
    }


    /**
    * Class used to encapsulate the precondition definition
    */
    private static class ActionPrecondition
    {
        private IActionPrecondition        m_implementation;
        private IConfigElement          m_configElement;
        private boolean                 m_bOnExecutionOnly;
        private static final String ON_EXECUTION_ONLY    = "onexecutiononly";

        /**
         * Only an explicit true onexecutiononly attribute sets the flag. A missing or false
         * attribute leaves it off.
         */
        ActionPrecondition(IActionPrecondition instance, IConfigElement element)
        {
            m_implementation = instance;
            m_configElement = element;
            m_bOnExecutionOnly = false;
            Boolean onExecOnly = element.getAttributeValueAsBoolean(ON_EXECUTION_ONLY);
            if(onExecOnly != null && ((Boolean)onExecOnly).booleanValue() == true)
                m_bOnExecutionOnly = true;
        }

        IActionPrecondition getImplementation()
        {
            return (m_implementation);
        }

        IConfigElement getConfig()
        {
            return (m_configElement);
        }

        boolean onExecutionOnly()
        {
            return m_bOnExecutionOnly;
        }

    }

    /**
    * Class representing a definition of a action as configured in the configuration file
    */
    public static class ActionDef
    {
        private ActionPrecondition[]       m_preconditions = new ActionPrecondition[0];
        private ActionExecution            m_execution = null;
        private HashMap                 m_params = new HashMap(7);
        private HashMap                 m_paramAliases = null;
        private String                     m_strActionId;
        private boolean                 m_bFailoverEnabled = false;
        private ActionInvocation        m_invocation = null;
        private List<IActionInvocationPostProcessor>  m_postProcessors = null;

        /**
         * @return the unique name for the action.
         */
        public String getActionId()
        {
            return (m_strActionId);
        }

        /**
         * @return true if an action should support failover, false otherwise.
         */
        public boolean isFailoverEnabled()
        {
            return (m_bFailoverEnabled);
        }

        /**
         * @return true if execution of action results in a modal dialog
         */
        public boolean getUseModalPopup()
        {
            boolean bResult = false;
            if (m_invocation != null)
            {
                bResult = m_invocation.getUseModalPopup();
            }
            return (bResult);
        }

        /**
         * @return the identifier of the modal dialog size if execution of action results in a modal dialog
         */
        public String getModalPopupWindowSize()
        {
            // Without an invocation element the window size is an empty string, and the refresh
            // behaviour defaults to "always".
            String strResult = "";
            if (m_invocation != null)
            {
                strResult = m_invocation.getModalPopupWindowSize();
            }
            return (strResult);
        }

        /**
         * @return the identifier of the timing to refresh the parent window
         */
        public String getRefreshParentWindow()
        {
            String strResult = "always";
            if (m_invocation != null)
            {
                strResult = m_invocation.getRefreshParentWindow();
            }
            return (strResult);
        }
        
        /**
         * @return the action invocation post processors, or null if none are configured
         */
        public List<IActionInvocationPostProcessor> getActionInvocationPostProcessors()
        {
            return (m_postProcessors);
        }
        
        /**
         * Constructs an ActionDef based on a configuration element
         */
        ActionDef(String strActionId, Context context)
        {
            IConfigLookup lookup = ConfigService.getConfigLookup();
            String strBasePath = "action[id=" + strActionId + "].";

            IConfigElement element;

            m_strActionId = strActionId;

            //
            // Lookup the parameter definitions on the action element
            //
            element = lookup.lookupElement(strBasePath + PARAMS, context);
            if (element != null)
            {
                Iterator paramIterator = element.getChildElements(PARAM);
                while (paramIterator.hasNext())
                {
                    element = (IConfigElement) paramIterator.next();

                    String strName = element.getAttributeValue(NAME);
                    if ((strName == null) || (strName.length() == 0))
                    {
                        throw new IllegalStateException("Action Service: <param> element missing 'name' attribute");
                    }
    
                    String strAlias = element.getAttributeValue(ALIAS);
                    if ((strAlias != null) && (strAlias.length() > 0))
                    {
                        if (m_paramAliases == null)
                        {
                            m_paramAliases = new HashMap(7);
                        }
                        // The alias is a second argument name that the param can be read from.
                        // filterArgs still stores the value under the param's own name.
                        m_paramAliases.put(strName, strAlias);
                    }

                    // A missing or non-true required attribute makes the param optional, stored as
                    // FALSE. Every declared param gets an entry, which filterArgs relies on.
                    Boolean fRequired = element.getAttributeValueAsBoolean(REQUIRED);
                    if ((fRequired != null) && fRequired.booleanValue())
                    {
                        m_params.put(strName, Boolean.TRUE);
                    }
                    else
                    {
                        m_params.put(strName, Boolean.FALSE);
                    }
                }
            }

            //
            // Lookup the preconditions defined for the action element
            //
            element = lookup.lookupElement(strBasePath + PRECONDITIONS, context);
            if (element != null)
            {
                Iterator preconditionIterator = element.getChildElements(PRECONDITION);
                // With no precondition children the array stays at length 0, not null, so callers
                // can loop over it without a null check.
                if (preconditionIterator != null)
                {
                    Vector vPreconditions = new Vector();

                    while (preconditionIterator.hasNext())
                    {
                        element = (IConfigElement) preconditionIterator.next();

                        String strClassName = element.getAttributeValue(CLASS);
                        if ((strClassName == null) || (strClassName.length() == 0) )
                        {
                            throw new IllegalStateException("Action service - Class attribute not defined on precondition element");
                        }

                        Object instance = ActionService.newInstance(strClassName);
                        if (!(instance instanceof IActionPrecondition))
                        {
                            throw new IllegalStateException("Action service - Class does not implement IActionPrecondition: " + strClassName);
                        }
                        IActionPrecondition implementation = (IActionPrecondition) instance;
                        IConfigElement configElement = element;

                        // Each parameter that an implementation declares it needs must be declared
                        // as required on the action. Otherwise the definition is rejected, so the
                        // implementation never runs without that argument.
                        String[] aRequiredParams = implementation.getRequiredParams();
                        if (aRequiredParams != null)
                        {
                            for (int i = 0; i < aRequiredParams.length; i++)
                            {
                                String strRequiredParam = aRequiredParams[i];

                                Boolean fRequired = (Boolean) m_params.get(strRequiredParam);
                                if ((fRequired == null) || !fRequired)
                                {
                                    throw new IllegalStateException("Action Service: The precondition class '" + strClassName + "' cannot be used because the action definition does not enforce the use of the required paramater '" + strRequiredParam + "'");
                                }
                            }
                        }
                        vPreconditions.addElement(new ActionPrecondition(implementation, configElement));
                    }

                    m_preconditions = new ActionPrecondition[vPreconditions.size()];
                    vPreconditions.copyInto(m_preconditions);
                }
            }

            //
            // Lookup the execution definition for the action element
            //
            element = lookup.lookupElement(strBasePath + EXECUTION, context);
            // Every action must have an execution element. Preconditions and params are optional.
            if (element == null)
            {
                throw new IllegalStateException("Action Service: The execution tag is mandatory on an action definition :" + strActionId);
            }

            String strClassName = element.getAttributeValue(CLASS);
            if ((strClassName == null) || (strClassName.length() == 0) )
            {
                throw new IllegalStateException("Action service - Class attribute not defined on execution element");
            }

            Object instance = ActionService.newInstance(strClassName);
            if (!(instance instanceof IActionExecution))
            {
                throw new IllegalStateException("Action service - Class does not implement IActionExecution: " + strClassName);
            }
            IActionExecution implementation = (IActionExecution) instance;
            IConfigElement configElement = element;

            String[] aRequiredParams = implementation.getRequiredParams();
            if (aRequiredParams != null)
            {
                for (int i = 0; i < aRequiredParams.length; i++)
                {
                    String strRequiredParam = aRequiredParams[i];

                    Boolean fRequired = (Boolean) m_params.get(strRequiredParam);
                    if ((fRequired == null) || !fRequired)
                    {
                        throw new IllegalStateException("Action Service: The execution class '" + strClassName + "' cannot be used because the action definition does not enforce the use of the required paramater '" + strRequiredParam + "'");
                    }
                }
            }

            m_execution = new ActionExecution(implementation, configElement);

            //
            // Lookup the failover enabled flag for the action element.
            //
            element = lookup.lookupElement(strBasePath + FAILOVER_ENABLED, context);
            if (element != null)
            {
                // A failoverenabled element with no boolean value leaves failover disabled.
                Boolean value = element.getValueAsBoolean();
                if (value != null)
                {
                    m_bFailoverEnabled = value.booleanValue();
                }
            }
            //
            // Lookup the invocation definition for the action element
            //
            element = lookup.lookupElement(strBasePath + INVOCATION, context);
            if (element != null)
            {
                m_invocation = new ActionInvocation(element);
            }
            
            //
            // Lookup the action invocation post processor definitions
            //
            element = lookup.lookupElement(ACTION_INVOCATION_POST_PROC, context);
            // Post-processors come from one application-wide list. An entry with no action
            // attribute applies to every action, and an entry with an action attribute applies
            // only to that action.
            if (element != null)
            {
                Iterator postIterator = element.getChildElements();
                while (postIterator.hasNext())
                {
                    element = (IConfigElement) postIterator.next();

                    String strTemp = element.getAttributeValue(ACTION);
                    if (strTemp != null && !m_strActionId.equals(strTemp))
                    {
                        continue;
                    }
                    strClassName = element.getAttributeValue(CLASS);
                    // Entries without a class attribute are skipped silently. An entry whose class
                    // is of the wrong type throws.
                    if (strClassName == null)
                    {
                        continue;
                    }
                    instance = ActionService.newInstance(strClassName);
                    if (!(instance instanceof IActionInvocationPostProcessor))
                    {
                        throw new IllegalStateException("Action service - Class does not implement IActionInvocationPostProcessor: " + strClassName);
                    }
                    // The list stays null when no entry applies, as
                    // getActionInvocationPostProcessors documents.
                    if (m_postProcessors == null)
                    {
                        m_postProcessors = new ArrayList<IActionInvocationPostProcessor>();
                    }
                    IActionInvocationPostProcessor implementation2 = (IActionInvocationPostProcessor) instance;
                    m_postProcessors.add(implementation2);
                }
            }
        }


        /**
         * @return the action execution definition
         */
        ActionExecution getExecution()
        {
            return (m_execution);
        }

        /**
         * @return the action preconditions
         */
        ActionPrecondition[] getPreconditions()
        {
            return (m_preconditions);
        }

        /**
         * @return an argument list filtered to only allow defined parameters
         */
        ArgumentList filterArgs(ArgumentList args, String strActionId)
        {
            ArgumentList filteredArgs = new ArgumentList();

            //
            // Iterate through the parameters.
            //
            Iterator it = m_params.keySet().iterator();
            while (it.hasNext())
            {
                String strName = (String) it.next();

                //
                // See if the parameter(or its alias) appeared in the arguments.
                //
                String[] arrValues = null;
                // The param's own name takes precedence. The alias is read only when no value
                // exists under the name.
                arrValues = args.getValues(strName);
                if (arrValues == null)
                {
                    if (m_paramAliases != null)
                    {
                        String strAlias = (String) m_paramAliases.get(strName);
                        if (strAlias != null)
                        {
                            arrValues = args.getValues(strAlias);
                        }
                    }
                }

                //
                // If the parameter was found copy its value(s) to the filtered 
                // argument list. If it was not found, throw an exception if 
                // the parameter was marked as required.
                //
                if (arrValues != null)
                {
                    filteredArgs.add(strName, arrValues);
                }
                else
                {
                    // A missing required param throws RequiredArgumentException, so neither
                    // preconditions nor the execution run with incomplete args.
                    Boolean fRequired = (Boolean) m_params.get(strName);
                    if ((fRequired != null) && fRequired.booleanValue())
                    {
                        throw new RequiredArgumentException("Action service: Not all required args are provided for action '" + strActionId + "'. " + "Expected '" + strName + "' argument is missing");
                    }
                }
            }

            //
            // Iterate through the arguments and copy any parameters who are 
            // context definite names to the filtered argument list.
            //
            IConfigContext configCtx = ConfigService.getConfigContext();
            it = args.nameIterator();
            while (it.hasNext())
            {
                String strName = (String) it.next();
                // Declared params are copied first, so a context-named arg with the same name
                // never overwrites a param value.
                if (filteredArgs.get(strName) == null)
                {
                    if (configCtx.isContextName(strName))
                    {
                        filteredArgs.add(strName, args.get(strName));
                    }
                }
            }
            
            String strNav = args.get(NAVIGATION);
            // Navigation is passed on only when it is non-empty, whether or not the action
            // declares it.
            if (strNav != null && strNav.length() > 0)
                filteredArgs.add(NAVIGATION, strNav);

            return (filteredArgs);
        }
    }
}

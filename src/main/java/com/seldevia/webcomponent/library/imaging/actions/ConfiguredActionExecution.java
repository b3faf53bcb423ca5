/*
 * Runs a configured action. It reads from the parent of the target config element the target
 * action name, an optional scope, supplied parameter values, a landing tab, open-item settings and
 * a completion message, and then starts the target action through ActionService. execute stores
 * the whole call in fields so that onComplete can act after the target finishes: it opens the new
 * item or jumps to the landing tab, shows the completion message, and forwards the result to the
 * caller's own listener. onComplete also handles the "getactioninput" action, merging the values
 * the user entered into the stored arguments and running the action again. Each execute overwrites
 * this state, so an instance follows one call at a time. Failures become detailed messages on the
 * component's form and are traced.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.data.action.ActionScope;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceConfigurableActionDefinitionService;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.utils.TaskSpaceActionUtil;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.action.RequiredArgumentException;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.imaging.navigation.NavigationbarComponent;
import com.seldevia.webcomponent.library.imaging.uiframework.TaskSpaceContentComponent;
import com.seldevia.webcomponent.library.imaging.uiframework.data.IContainedComponentData;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ConfiguredActionExecution
  implements IConfiguredActionExecution, IActionCompleteListener
{

  /**
   * Set when the "_ignoreLandingTab" argument is "true". It suppresses both the landing-tab jump
   * and the opening of an item after completion.
   */
  protected boolean m_bIgnoreLanding;
  /**
   * True only when the "landing" element has a non-empty value.
   */
  protected boolean m_bHasLanding;
  protected boolean m_bOverrideValues;
  protected String m_actionId;
  protected String m_targetAction;
  protected IConfigElement m_configElem;
  protected ArgumentList m_actionArgs;
  protected Context m_actionContext;
  protected Component m_actionComponent;
  protected Map m_actionCompletionArgs;
  /**
   * The caller's own listener, taken out of the completion map by execute and called at the end of
   * onComplete.
   */
  protected IActionCompleteListener m_actionCompleteListener;
  protected ArgumentList m_requiredInputs;
  /**
   * Holds the result of the latest attempt to start the target action, and is also set false when
   * configuration or required arguments fail.
   */
  protected boolean m_bSuccess;
  /**
   * A resource key rather than display text; it is resolved for the current application and
   * docbase before it is shown.
   */
  protected String m_completionMsg;
  protected String m_landingTab;
  protected boolean m_bHasActionCompleteListener;
  protected boolean m_bOpenItem;
  /**
   * Set once launchOpenItem has sent the "openItem" client event.
   */
  protected boolean m_launchedOpenItem;
  /**
   * The component and container to open after success, read from the "open" element's children.
   */
  protected String m_componentId;
  protected String m_containerId;
  protected String m_contextType;
  protected ArgumentList m_contextValues;
  /**
   * Loaded lazily by loadNlsResourceClass. jumpToLandingTab and the user-input error path read
   * this field directly, so it relies on an earlier load.
   */
  private NlsResourceClass m_nlsResourceClass;
  protected static final String NLS_RESOURCE_BUNDLE = "com.seldevia.webcomponent.library.imaging.configuration.ConfiguredActionsExecutionNlsProps";
  protected static final String TARGET_ACTION_TAG = "target-action";
  protected static final String ACTION_SCOPE_TAG = "action-scope";
  protected static final String PARAMS_TAG = "params";
  protected static final String PARAM_VALUES_TAG = "param-values";
  protected static final String NAME_ATT_TAG = "name";
  protected static final String REQUIRED_ATT_TAG = "required";
  protected static final String VALUE_ATT_TAG = "value";
  protected static final String TYPE = "type";
  protected static final String ARG_VALUE = "ARGS.";
  protected static final String CONTEXT_VALUE = "CONTEXT.";
  /**
   * When onComplete receives this action id, it treats the parameters as user input to merge into
   * the stored arguments.
   */
  public static final String USER_INPUT_ACTION = "getactioninput";
  public static final String RETURN_VALUES_ARGUMENT = "returnValues";
  /**
   * Key in the caller's completion map whose value, if non-empty, is added to the failure detail
   * as the reason.
   */
  public static final String ERR_MSG_COMPLETION_KEY = "errMsgKey";

  /**
   * Declares no required arguments, so the framework can call execute without first resolving any.
   */
  public String[] getRequiredParams()
  {
    String requiredParams[] = new String[0];
    return requiredParams;
  }

  public ConfiguredActionExecution()
  {
    m_bIgnoreLanding = false;
    m_bHasLanding = false;
    m_completionMsg = null;
    m_landingTab = null;
    m_bHasActionCompleteListener = false;
    m_bOpenItem = false;
    m_launchedOpenItem = false;
    m_componentId = null;
    m_containerId = null;
    m_contextType = null;
    m_nlsResourceClass = null;
  }

  /**
   * Saves every argument in fields before running, so that onComplete, and the rerun after user
   * input, can reuse the same call.
   */
  public boolean execute(String action, IConfigElement targetConfig, ArgumentList args, Context context, Component component, Map completionArguments)
  {
    // The caller's listener is taken out of the completion map so the framework does not call it
    // directly; this class calls it in onComplete.
    m_actionCompleteListener = (IActionCompleteListener)completionArguments.remove("__dmfCompleteListener");
    m_actionId = action;
    m_configElem = targetConfig;
    m_actionArgs = args;
    m_actionContext = context;
    m_actionComponent = component;
    m_actionCompletionArgs = completionArguments;
    boolean success = executeWithoutInput(action, targetConfig, args, context, component, completionArguments);
    return success;
  }

  /**
   * Reads the action's configuration from the parent of targetConfig. It expects "target-action",
   * "landing" and "message" children to exist, because their values are read without a null check.
   * Returns whether the target action started successfully.
   */
  protected boolean executeWithoutInput(String action, IConfigElement targetConfig, ArgumentList args, Context context, Component component, Map completionArguments)
  {
    IConfigElement _actionElem = targetConfig.getParent();
    try
    {
        // Loaded first so the error paths below can build their messages.
        loadNlsResourceClass();
        m_targetAction = _actionElem.getChildElement("target-action").getValue();
        IConfigElement actionScopeElem = _actionElem.getChildElement("action-scope");
        if (actionScopeElem != null)
        {
            // The scope's primary values are put into the context before the target action runs,
            // so the target can see them.
            TaskSpaceActionUtil.addPrimaryScopeValuesToContext(new ActionScope(actionScopeElem.getValue()), context);
        }
        
        // Applies the configured param-values to args. A TaskSpaceActionException from this step
        // is caught below and reported as a failure.
        setSuppliedArgumentsForTargetAction(_actionElem, args);
        
        // Only the exact string "true" turns off the landing tab and item opening.
        String ignoreLandingTab = args.get("_ignoreLandingTab");
        if( ignoreLandingTab!=null && ignoreLandingTab.equals("true") ){
            m_bIgnoreLanding = true;
        }
        
        if ( !m_bIgnoreLanding ){
            IConfigElement _landingElem = _actionElem.getChildElement("landing");
            m_landingTab = _landingElem.getValue();
            if( m_landingTab!=null && m_landingTab.length()>0 ){
                m_bHasLanding = true;
            }
        }
        
        IConfigElement _openElem = _actionElem.getChildElement("open");
        // An "open" element is ignored when landing is suppressed. When it applies, opening the
        // item takes priority over the landing tab in onComplete.
        if( _openElem!=null && !m_bIgnoreLanding ){
            m_componentId = _openElem.getChildValue("component");
            m_containerId = _openElem.getChildValue("container");
            m_bOpenItem = true;
            
            // put the argument to false so that if we are opening an item we don't 
            // want to immediately open that document in edit mode
            args.add("editAfterCreate", "false");
        }
        
        IConfigElement _messageElem = _actionElem.getChildElement("message");
        m_completionMsg = _messageElem.getValue();
    
        if(m_actionCompleteListener!=null){
            m_bHasActionCompleteListener = true;
        }
        
        // This object is registered as the completion listener only when something has to happen
        // after completion; either way a failure is reported here at once.
        if( m_bOpenItem || 
            (m_bHasLanding && !m_bIgnoreLanding) ||
            m_bHasActionCompleteListener ||
            (m_completionMsg!=null && m_completionMsg.length()>0) ){
            
            // Passing this object makes the framework call onComplete here when the target action
            // finishes.
            m_bSuccess = ActionService.execute(m_targetAction, args, context, component, this);
        } else {
            m_bSuccess = ActionService.execute(m_targetAction, args, context, component, null);
        }
        // Reports a failure to start. For example, if the completion map holds errMsgKey "X", the
        // detail text carries both the action id and "X"; otherwise it carries only the action id.
        if( !m_bSuccess ){
            String details = null;

            String errMsgKey = (String)completionArguments.get(ERR_MSG_COMPLETION_KEY);
            if( errMsgKey!=null && errMsgKey.length()>0 ){
                details = getNlsResourceClass().getString("MSG_ERR_DETAIL_EXECUTE_FAILED_REASON",
                               new Object[]{m_actionId,
                                            errMsgKey},
                               LocaleService.getLocale());
            } else {
                details = getNlsResourceClass().getString("MSG_ERR_DETAIL_EXECUTE_FAILED",
                               new Object[]{m_actionId},
                               LocaleService.getLocale());
            }

            MessageService.addDetailedMessage(getNlsResourceClass(),
                                          "MSG_ERR_EXECUTE_ACTION_FAILED",
                                          component.getForm(),
                                          null,
                                          details,
                                          true);
            Trace.error(this, details, null);
        }
    } catch( RequiredArgumentException e ){
        MessageService.addDetailedMessage(getNlsResourceClass(),
                                    "MSG_ERR_EXECUTE_ACTION_FAILED",
                                    component.getForm(),
                                    null,
                                    e.getMessage(),
                                    true);
        Trace.error(this, e.getMessage(), null);
        m_bSuccess = false;
    } catch( TaskSpaceActionException e ){
        MessageService.addDetailedMessage(getNlsResourceClass(),
                                    "MSG_ERR_EXECUTE_ACTION_FAILED",
                                    component.getForm(),
                                    null,
                                    e.getMessage(),
                                    true);
        Trace.error(this, e.getMessage(), null);
        m_bSuccess = false;
    }

    return m_bSuccess;
  }

  /**
   * Loads the resource class only once per instance; later calls keep the cached one.
   */
  public void loadNlsResourceClass()
  {
    if(m_nlsResourceClass==null){
        m_nlsResourceClass = NlsResourceClass.getResource("com.seldevia.webcomponent.library.imaging.configuration.ConfiguredActionsExecutionNlsProps");
    }
  }

  /**
   * Ensures the resource class is loaded before it is returned, so callers never see it unset.
   */
  public NlsResourceClass getNlsResourceClass()
  {
    loadNlsResourceClass();
    return m_nlsResourceClass;
  }

  /**
   * Switches the UI to the given tab, but only if the navigation bar for the session's "app" and
   * "selectedrole" contains that tab. Otherwise it shows MSG_ERR_TAB_NOT_FOUND and returns without
   * switching. It uses m_nlsResourceClass directly, so a prior load is needed.
   * ConfigServiceException is rethrown unchecked with only its message.
   */
  public void jumpToLandingTab(String landingTab, Context context, Component component)
  {
    String details = null;
    try
    {
        NavigationbarComponent nc = TaskSpaceUtil.getNavigationbarComponent(component.getPageContext().getSession());
        TaskSpaceContentComponent tsc = TaskSpaceUtil.getTaskSpaceContentComponent(component.getPageContext().getSession());
        
        String application = (String)SessionState.getAttribute("app");
        String role = (String)SessionState.getAttribute("selectedrole");
        if( !TaskSpaceConfigService.getInstance(application).getNavigationBar(role, context).containsTabId(landingTab) ){
            details = m_nlsResourceClass.getString("MSG_ERR_TAB_NOT_ASSIGNED", 
                                                    new Object[]{landingTab, role},
                                                    LocaleService.getLocale());
            MessageService.addDetailedMessage(m_nlsResourceClass,
                                              "MSG_ERR_TAB_NOT_FOUND",
                                              component.getForm(),
                                              null,
                                              details,
                                              true);
            Trace.error(this, details, null);
            return;
        }
        
        ArgumentList args = new ArgumentList();
        args.add("componentKey", landingTab);
        args.add("openItem", "false");
        // "openItem" is set to "false" so that the tab click only selects the tab and does not
        // open an item.
        nc.onTabClicked(component, args);
        
        IContainedComponentData increment_cmp = tsc.getContainedComponentData(landingTab);
        String contextPath = ((HttpServletRequest)component.getPageContext().getRequest()).getContextPath(); 
        // The tab's frame source is prefixed with the web context path before it is sent to the
        // client.
        String frameSrc = contextPath + increment_cmp.getFrameSource();
        
        ArgumentList evtArgs = new ArgumentList();
        evtArgs.add("src", frameSrc);
        component.setClientEvent("openItem", evtArgs);
    } catch (ConfigServiceException ex){
        throw new WrapperRuntimeException(ex.getMessage());
    }
  }

  /**
   * Opens the item described by args in the navigation bar and the content component, then sends
   * the client an "openItem" event with the context-path-prefixed frame source. It also marks this
   * instance as having launched an item.
   */
  public void launchOpenItem(Component component, ArgumentList args)
  {
    NavigationbarComponent nc = TaskSpaceUtil.getNavigationbarComponent(component.getPageContext().getSession());
    TaskSpaceContentComponent tsc = TaskSpaceUtil.getTaskSpaceContentComponent(component.getPageContext().getSession());
    
    // Set to "false" before the navigation bar opens the item.
    args.add("launchUcf", "false");
    nc.onOpenItem(component, args);
    
    String cmp_frame_src = tsc.onUpdateItem( component, args);        
    String contextPath = ((HttpServletRequest)component.getPageContext().getRequest()).getContextPath(); 
    String frameSrc = contextPath + cmp_frame_src;    
    ArgumentList evtArgs = new ArgumentList();
    evtArgs.add("src", frameSrc);
    component.setClientEvent("openItem", evtArgs);
    m_launchedOpenItem = true;
  }

  /**
   * A null or empty message shows nothing. Otherwise the key is resolved through
   * TaskSpaceActionUtil for the session's application and the current docbase, and the result
   * fills the placeholder of MSG_ACTION_COMPLETE.
   */
  public void displayCompletionMessage(String message, Form form)
  {
    if(message!=null && message.length()>0){
        String resourceString = TaskSpaceActionUtil.getNlsResource(message, 
                                      (String)SessionState.getAttribute("app"), 
                                      SessionManagerHttpBinding.getCurrentDocbase());
            
        MessageService.addMessage(getNlsResourceClass(),
                                  "MSG_ACTION_COMPLETE",
                                  form,
                                  new Object[]{resourceString});
    }
  }

  /**
   * Delegates to the configurable action definition service, passing the "param-values" element as
   * it is, even when it is absent.
   */
  public void setSuppliedArgumentsForTargetAction(IConfigElement actionElement, ArgumentList args)
    throws TaskSpaceActionException
  {
    IConfigElement paramValuesElem = actionElement.getChildElement("param-values");
    ITaskSpaceConfigurableActionDefinitionService tsacds = getActionServiceInstance();
    tsacds.setSuppliedArgumentsForTargetAction(paramValuesElem, args);
  }

  /**
   * Looks up the service for the session's "app" attribute. On ConfigServiceException it traces
   * the error and returns null.
   */
  protected ITaskSpaceConfigurableActionDefinitionService getActionServiceInstance()
  {
    String application = (String)SessionState.getAttribute("app");
    ITaskSpaceConfigService ts = TaskSpaceConfigService.getInstance(application);
    ITaskSpaceConfigurableActionDefinitionService tsacds = null;
    try
    {
        tsacds = ts.getConfigurableActionDefinitionService();
    } catch (ConfigServiceException ee){
        Trace.error(ee.getMessage(), ee);
    }
    return tsacds;
  }

  /**
   * Dispatches on the id of the finished action: user input leads to a rerun, and the target
   * action leads to the follow-up steps. Any other id is ignored.
   */
  public void onComplete(String actionId, boolean success, Map parameters)
  {
    Map returnMap = null;

    if ( actionId.equals(USER_INPUT_ACTION) )
    {
        // Success needs both the framework flag and a "success" entry of any value. For example,
        // success=true with no "success" key gives false, and nothing is rerun.
        success = (success && ((parameters.get("success") != null) ? true : false));
        if ( success )
        {
            // retrieve the hash map of input parameters from user
            returnMap = (Map)parameters.get(RETURN_VALUES_ARGUMENT);
            try
            {
                // add them as the input params for the action we want to execute
               setInputValuesAsArguments(returnMap);
            }
            catch( RequiredArgumentException e )
            {
                // A missing required input is reported, but the rerun below still happens with
                // whatever arguments were merged.
                MessageService.addDetailedMessage(
                                                   m_nlsResourceClass,
                                                   "MSG_ERR_REQ_USER_INPUT",
                                                   m_actionComponent.getForm(),
                                                   null,
                                                   e.getMessage(),
                                                   true);
            }
            // Runs again with the stored arguments, which now include the user's values.
            executeWithoutInput(m_actionId,
                        m_configElem,
                        m_actionArgs,
                        m_actionContext,
                        m_actionComponent,
                        m_actionCompletionArgs);
        }
    }
    else if(actionId.equals(m_targetAction))
    {
        // Uses the same rule as above: without a "success" entry the outcome is treated as a
        // failure, and the caller's listener is told so.
        success = (success && ((parameters.get("success") != null) ? true : false));
        if( success )
        {
            // At most one navigation happens: opening an item wins over the landing tab, and
            // neither happens when landing is ignored.
            if ( !m_bIgnoreLanding ){
                if(m_bOpenItem){
                    ArgumentList openItemArgs = new ArgumentList();
                    // The object id returned by the target action, for example a newly created
                    // object, is passed on only when it is non-empty.
                    if( parameters.get("objectId")!=null ){
                        String objectId = (String)parameters.get("objectId");
                        if( objectId!=null && objectId.length()>0 ){
                            openItemArgs.add("objectId", (String)parameters.get("objectId"));
                        }
                    }
                    openItemArgs.add("componentId", m_componentId);
                    openItemArgs.add("container", m_containerId);
                    launchOpenItem(m_actionComponent, openItemArgs);
                } else if(m_bHasLanding && m_landingTab!=null && m_landingTab.length()>0){
                    jumpToLandingTab(m_landingTab, m_actionContext, m_actionComponent);
                }
            }
            
            // The completion message is shown after any success, even when landing is ignored.
            displayCompletionMessage(m_completionMsg, m_actionComponent.getForm());
        }

        // The caller's listener hears about failures as well as successes, with the success value
        // computed above.
        if( m_bHasActionCompleteListener )
        {
            if(m_actionCompleteListener!=null)
            {
                // The caller's listener is told about success and failure alike.
                m_actionCompleteListener.onComplete(actionId, success, parameters);
            }
        }
    }
  }

  /**
   * Copies every entry of the user-input map into the stored arguments. Non-null values replace an
   * existing value, and null values are added. For example, {"name": "A"} replaces any earlier
   * "name".
   */
  protected void setInputValuesAsArguments(Map map)
    throws RequiredArgumentException
  {
    String value = null;
    String key = null;

    for( Iterator iter=map.keySet().iterator(); iter.hasNext(); )
     {
        key = (String)iter.next();
        value = (String)map.get(key);
        if( value==null ){
            m_actionArgs.add(key, value);
        } else {
            m_actionArgs.replace(key, value);
        }
     }
  }
}

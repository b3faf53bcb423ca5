package com.seldevia.web.formext.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Map;

/**
 * Used to compute at runtime the actual action execution to use.
 * It runs a dynamicfilter listed in the action realization config, and
 * then calls an action execution from the result of the filter. This action
 * execution is called with the context of the action computed here.
 * 
 */
public class RedirectActionExecution implements IActionExecution
{

  public boolean execute(String actionName, IConfigElement config, ArgumentList argumentList, Context context,
      Component component, Map properties)
  {
    // The trace text is only built when action service tracing is on.
    if ( Trace.ACTIONSERVICE )
    {
      Trace.println("RedirectActionExecution.execute('"
          + actionName + "'" + "..." + "'" + context.toString() + "' called");
    }

    // Get the class of the dynamic filter from the config
    IConfigElement dynFltConfig = config.getChildElement("dynamicfilter");
    if (dynFltConfig != null)
    {
      // Create  the dynamic filter class
      ILaunchComponentFilter dynamicFilter = (ILaunchComponentFilter) RedirectActionExecution.newInstance(dynFltConfig.getAttributeValue("class"));
      if (dynamicFilter != null)
      {
        // Run the dynamic filter 
        IConfigElement computedConfig = dynamicFilter.filter(actionName, dynFltConfig, argumentList, context, component);
        // A null config from the filter, or one without an execution element, silently skips
        // execution while the method still returns true.
        if (computedConfig != null)
        {
          // based on the result, get the action execution for the runtime computed action.
          IConfigElement execConfig = computedConfig.getChildElement("execution");
          if (execConfig != null)
          {
            // Instantiate the execution component
            IActionExecution actionExec = (IActionExecution) RedirectActionExecution.newInstance(execConfig.getAttributeValue("class"));
            // The redirected execution's own return value is passed back to the caller.
            return actionExec.execute(actionName, execConfig, argumentList, context, component, properties);
          }
        }
      }
    }
    else
    {
      // no dynamicfilter config element present
      throw new WrapperRuntimeException("RedirectActionExecution - Cannot find dynamicfilter element for RedirectActionExecution of action " + actionName);
    }
    
    return true;
  }

  /**
   * No parameters are required here, because the redirected execution is picked only at runtime.
   */
  public String[] getRequiredParams()
  {
    return new String[0];
  }

  /**
   * Any reflection failure is rethrown unchecked, so a misnamed class in the config surfaces as a
   * runtime error.
   */
  private static Object newInstance(String klass)
  {
    Object instance = null;
    try
    {
      // Instantiate the named class
      instance = Class.forName(klass).newInstance();
    } catch(ClassNotFoundException e)
    {
      throw new WrapperRuntimeException("RedirectActionExecution - dynamic filter class not found: " + klass, e);
    }
    catch (IllegalAccessException e)
    {
      throw new WrapperRuntimeException("RedirectActionExecution - unable to access dynamic filter class: " + klass, e);
    } 
    catch (InstantiationException e)
    {
      throw new WrapperRuntimeException("RedirectActionExecution - unable to instantiate dynamic filter class: " + klass, e);
    }   
    
    return instance;

  }  
}

package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.ILaunchComponentFilter;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.actions.queuemanagement.GetWorkAction;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;
import com.seldevia.webcomponent.xforms.inbox.XFormsTaskListUtil;

import java.util.Map;

public class GetNextTaskActionExecution implements IActionExecution
{
    /**
     * @return zero length array
     */
    public String[] getRequiredParams()
    {
        return new String[0];
    }

    /**
     * Perform the task - the action definition act as the action container,
     * but the dynamic filter & final execution will do the work
     * @param actionName the name of the action being executed
     * @param element the configuration element for this action
     * @param arguments list of arguments (for example. "objectId")
     * @param context instance of Context
     * @param component the component in which to constrain the action
     */
    public boolean execute(String actionName,
                           IConfigElement element,
                           ArgumentList arguments,
                           Context context,
                           Component component,
                           Map map)
    {
    	boolean result = true;
    	// A null id means no task is available, and the action reports false without launching
    	// anything.
    	IDfId taskId = GetWorkAction.getNextTask(component, component.getCurrentLoginUsername());
    	String taskType = null;
    	if(taskId != null){
    		try{
    			taskType = WorkflowUtil.getTaskTypeHelper(WorkflowUtil.getInboxService(component.getCurrentDocbase())
    					.getTask(taskId, true).getType());
    		} catch (DfException ex) {
    		    Trace.error(ex.getMessage(), ex);
    		    throw new WrapperRuntimeException(ex.getMessage());
    		}
    		// Arguments are added to the caller's list, so the filter and execution below see the
    		// task details.
    		arguments.add("objectId", taskId.getId());
    		arguments.add("type", taskType);
    		// Fixed value identifying the task manager component to the launched action.
    		arguments.add("taskmanagerId", "taskmanager");
    	
    		arguments.add("hasForm", Boolean.toString(XFormsTaskListUtil.doesActivityHaveForm(taskId.getId(), component.getDfSession())));

    	
    		//
    		// launch the actual action with the collected arguments from above
    		//
    		if(com.seldevia.web.formext.Trace.ACTIONSERVICE) {
    			com.seldevia.web.formext.Trace.println("GetNextTaskActionExecution.execute('" + actionName  + "'...'" + context.toString()+ "' called");
    		}
    		// invoke the dynamic filter - it should handle pop-ups,
    		// arguments, etc
    		IConfigElement launchElem = element.getChildElement("dynamicfilter");
    		// A dynamicfilter element is required; without it the action throws rather than
    		// silently doing nothing.
    		if (launchElem != null) 
    		{
    			// execute the filter implementation; allow the explosion to propagate
    			// because this is a critical error
    			ILaunchComponentFilter filterImpl = (ILaunchComponentFilter) GetNextTaskActionExecution.newInstance(launchElem.getAttributeValue("class"));

    			if (filterImpl != null) 
    			{
    				// A null element returned by the filter ends execution without error.
    				IConfigElement execElem = filterImpl.filter(actionName, launchElem, arguments,
    						context, component);

    				//filter the post execution piece
    				if (execElem != null) 
    				{
    					// retrieve the actual execution implementation for the post execution filter
    					execElem = execElem.getChildElement("execution");
    					if (execElem != null) 
    					{
    						// The execution class comes from the element returned by the filter,
    						// not from the original configuration.
    						IActionExecution executionImpl = (IActionExecution) GetNextTaskActionExecution.newInstance(execElem.getAttributeValue("class"));
    						// execute; allow the explosion to propagate
    						executionImpl.execute(actionName, execElem, arguments, context, component, map);
    					}
    				}
    			}
    			// Returns true even when the filter or execution step was skipped.
    			return result;
    		}
    		else 
    		{
    			throw new WrapperRuntimeException("GetNextTaskActionExecution - Cannot find dynamicfilter element for GetNextTaskActionExecution of action " + actionName);
    		}
    	}
    	else 
    	{
    		result=false;
    	}
    	return result;
    }

    /**
     * Invoke the <code>newInstance</code> operation and descend the possible
     * exception tree - by all means, let ClassNotFound no longer sit around
     * and bug the programmer!
     *
     * @param className the name of the class for which to return an instance
     * @return the instance mentioned by the name
     * @throws WrapperRuntimeException if the referenced class is not loadable by
     * this thread
     */
    private static Object newInstance(String className)
    {
        Object retVal = null;

        try
        {
            // Every loading failure is rethrown unchecked with the class name, so a bad
            // configuration stops the action.
            Class implClass = Class.forName(className);
            retVal = implClass.newInstance();
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new WrapperRuntimeException("GetNextTaskActionExecution - dynamic filter class not found: " +
                    className, cnfe);
        }
        catch(IllegalAccessException iae)
        {
            throw new WrapperRuntimeException("GetNextTaskActionExecution - unable to access dynamic filter class: " +
                    className, iae);
        }
        catch(InstantiationException ndfe)
        {
            throw new WrapperRuntimeException("GetNextTaskActionExecution - unable to instantiate dynamic filter class: " +
                    className, ndfe);
        }

        return retVal;
    }
}

package com.seldevia.web.formext.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Iterator;

/**
 * A precondition class that checks preconditions based on the component that invoked the
 * action.
 */
public class ComponentPrecondition implements IActionPrecondition
{

    /**
     * an optional element containing a boolean value indicating if the result of the
     * precondition check should be reversed
     */
    private static final String REVERSE_TAG = "reverse-precondition";

    /**
     * a child element of the precondition config containing the name of a component which
     * should be allowed to execute this action
     */
    private static final String COMPONENT_TAG = "component";


    public ComponentPrecondition()
    {
    }

    /**
     * Gets the list of parameter names which, at a minimum, must be present in the
     * ArgumentList arguments to queryExecute
     */
    public String[] getRequiredParams()
    {
        return new String[0];
    }

    /**
     * With a null component the action is always disabled, even when reversed. Otherwise the
     * result is true when the component is listed, false if not; a "reverse-precondition" value of
     * true inverts both outcomes.
     */
    public boolean queryExecute(String strAction, IConfigElement precondition, ArgumentList argumentList, Context context, Component component)
    {
        boolean enableAction = false;
        if(component != null)
        {
            IConfigElement reverseCfg = precondition.getChildElement("reverse-precondition");
            boolean bReverse = false;
            if(reverseCfg != null)
            {
                Boolean rcb = reverseCfg.getValueAsBoolean();
                // A reverse value that does not parse as a boolean is a configuration error and
                // fails the check with an exception rather than defaulting.
                if(rcb == null)
                    throw new WrapperRuntimeException((new StringBuilder("ComponentPrecondition - '")).append(reverseCfg.getValue()).append("' ").append("is an invalid value for the element ").append("reverse-precondition").append(" for the action: ").append(strAction).toString());
                bReverse = reverseCfg.getValueAsBoolean().booleanValue();
            }
            enableAction = bReverse;
            if(Trace.ACTIONSERVICE)
                Trace.println((new StringBuilder("ComponentPrecondition.queryExecute('")).append(strAction).append("'...'").append(context.toString()).append(" - REVERSE TAG set to: ").append(bReverse).toString());
            Iterator iCompConfigs = precondition.getChildElements("component");
            boolean bFound = false;
            while(iCompConfigs != null && iCompConfigs.hasNext() && !bFound)
            {
                IConfigElement compCfg = (IConfigElement)iCompConfigs.next();
                // Component ids are compared ignoring case; the scan stops at the first match, so
                // duplicate entries change nothing.
                if(component.getComponentId().equalsIgnoreCase(compCfg.getValue()))
                {
                    bFound = true;
                    enableAction = !bReverse;
                    if(Trace.ACTIONSERVICE)
                        Trace.println((new StringBuilder("ComponentPrecondition.queryExecute('")).append(strAction).append("'...'").append(context.toString()).append(" found the component named '").append(compCfg.getValue()).append("' in the config.").toString());
                }
            }

        }
        if(Trace.ACTIONSERVICE)
            Trace.println((new StringBuilder("ComponentPrecondition.queryExecute('")).append(strAction).append("'...'").append(context.toString()).append(" - returns: ").append(Boolean.toString(enableAction)).toString());
        return enableAction;
    }
}

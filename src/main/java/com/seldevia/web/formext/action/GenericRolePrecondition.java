package com.seldevia.web.formext.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.role.RoleService;

import java.util.Iterator;

/**
 * A simple role-based action precondition class. Certain actions may assume that they are
 * always in a particular role, since the navigation scheme is unique to that role. The way
 * the navigation scheme is specified, these actions will only be invoked in that context.
 * Very often, however, this is not true; the action may always exist in the component's
 * DOM, but its use will only be expected for certain specific roles. To insure that actions
 * fulfill this role-based requirement, we offer a generically useful role based action
 * precondition class.
 *
 * This precondition is specified in the action's config as follows:
 * <code><pre>

    <precondition>
      <!-- check the generic role precondition -->
      <class>com.seldevia.web.formext.action.GenericRolePrecondition</class>

      <role>role1</role>
      <!-- reference to a RoleDef.name which must be present for action to proceed -->
                                  ... may have other role elements.
    </precondition>

 * </pre></code>
 * This says "run my action only if the user is assigned one of the listed roles".
 *
 */
public class GenericRolePrecondition implements IActionPrecondition
{
    ///////////////////////////
    // Members
    ///////////////////////////

    /**
     * An empty String array for use when returning an empty list of required parameters.
     */
    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    ///////////////////////////
    // Constructors
    ///////////////////////////

    /**
     * Default constructor.
     */
    public GenericRolePrecondition()
    {
    }

    ///////////////////////////
    // Component Logic
    ///////////////////////////

    /* =============== implements IActionPrecondition ================== */
    /**
     * Returns an array of Strings corresponding to parameters that are required for the
     * particular precondition implementation to operate.
     * Here an empty list is returned.
     * @return an array of Strings corresponding to required parameter names
     */
    public String[] getRequiredParams()
    {
        return EMPTY_STRING_ARRAY;
    }


    /**
     * Decides whether the precondition's action should be enabled.
     * Returns true if the user is assigned any of the roles listed as "role" children of
     * the IConfigElement "precondition" param; otherwise the action is not enabled.
     * @param strAction the action's name
     * @param precondition the IConfigElement specifying preconditions
     * @param argumentList the ArgumentList containing parameter name/value pairs for use in
     *        determining if precondition allows an action to proceed
     * @param context the action's Context
     * @return true if all preconditions are met -> action proceeds, or false otherwise
     */
    public boolean queryExecute(String strAction, IConfigElement precondition, ArgumentList argumentList, Context context, Component component)
    {
        // A null precondition disables the action. Roles are checked in config order and the first
        // one the user holds enables it; with no role children the action stays disabled.
        boolean bToEnable = false;
        if(precondition != null)
        {
            // Assumes getChildElements returns a non-null iterator here, unlike the null check in
            // ComponentPrecondition.
            for(Iterator iRoles = precondition.getChildElements("role"); iRoles.hasNext();)
            {
                String role = ((IConfigElement)iRoles.next()).getValue();
                if(role != null && RoleService.isUserAssignedRole(null, role, argumentList, context))
                {
                    bToEnable = true;
                    break;
                }
            }

        }
        if(Trace.ROLEPRECONDITION)
            Trace.println((new StringBuilder("RolePrecondition.queryExecute('")).append(strAction).append("'...'").append(context.toString()).append(" - returns: ").append(Boolean.toString(bToEnable)).toString());
        return bToEnable;
    }
}

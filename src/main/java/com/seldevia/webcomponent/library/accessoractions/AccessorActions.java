package com.seldevia.webcomponent.library.accessoractions;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionLinkList;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Component that lists the actions available for an accessor and runs the selected one.
 */
public class AccessorActions extends Component implements IActionCompleteListener
{
    public static final String OBJECT_NAME = "objectName";

    public static final String ACCESSOR_NAME = "accessorName";
    public static final String ACE_ACTION_LIST_NAME = "aceavailableactions";
    public static final String ACCESSOR_ACTIONS = "accessoractions";
    public static final String RESTRICTION_ACTIONS = "restrictionactions";
    public static final String REQUIRED_GROUP_ACTIONS = "requiredgroupactions";
    public static final String REQUIRED_GROUPSET_ACTIONS = "requiredgroupsetactions";

    /**
     * Sets the default values of the controls.
     * @see com.seldevia.web.formext.component.Component#onInit(com.seldevia.web.common.ArgumentList)
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        Label lblAccessorName = (Label)getControl(ACCESSOR_NAME, Label.class);
        // The accessor name comes straight from the arguments and may be null; the label is
        // disabled so it is shown as read-only text.
        lblAccessorName.setLabel(args.get(ACCESSOR_NAME));
        lblAccessorName.setEnabled(false);

        String listId = args.get(ACE_ACTION_LIST_NAME);
        ActionLinkList actionLinkList = (ActionLinkList)getControl(ACE_ACTION_LIST_NAME, ActionLinkList.class);
        // The list id picks which set of actions the link list shows, and getString later uses the
        // same argument to choose the title.
        actionLinkList.setListId(listId);

    }

     /**
     * This event is fired by the dynamic action controls of the form
     * each time an action is clicked.
     *
     * @param ctl action control instance
     * @param args list of arguments which are attached to the current control instance
     * @see com.seldevia.web.formext.component.Component#onaction(com.seldevia.web.formext.control.action.ActionControl, com.seldevia.web.common.ArgumentList)
     */
    public void onaction(ActionControl ctl, ArgumentList args)
    {
        String actionId = args.get("action");
        // Without an action id there is nothing to execute, so this fails at once instead of
        // passing null to the action service.
        if(actionId == null)
            throw new IllegalArgumentException("Component.onaction(...) Action id is a required argument.");

        Context ctx = new Context(); // empty event context
        // This component is passed both as the calling component and as the completion listener,
        // so onComplete runs when the action finishes.
        ActionService.execute(actionId, args, ctx, this, this);
    }

    /**
     * Called after the action execution is complete.
     *
     * @param actionId action id
     * @param async true, if action had been executed asynchronously; otherwise false
     * @param actionReturnValues map of action return values
     * @see com.seldevia.web.formext.action.IActionCompleteListener#onComplete(String, boolean, java.util.Map)
     */
    public void onComplete(String actionId, boolean async, Map actionReturnValues)
    {
        // The temporary session attributes are removed before the return values are set and the
        // form returns, so they do not leak into the next request.
        removeSessionAttributes();
        setReturnValues(actionId, actionReturnValues);

        // set component to form return
        Form form = getTopForm();
        // The return is set on the top form, not on this component, so the whole container dialog
        // closes.
        form.setFormReturn();
    }

     /**
     * Removes temporary session attributes.
     */
    private void removeSessionAttributes()
    {
        HttpSession session = getPageContext().getSession();
        session.removeAttribute("accessibilityArgs");
        session.removeAttribute("__dynamic_action__");
    }

     /**
     * Copies the action id and the action return values into the component return values.
     */
    private void setReturnValues(String actionId, Map actionReturnValues)
    {
        setReturnValue("actionId", actionId);
        // A null map still returns the action id, just with no extra values; each key is turned
        // into a String with toString.
        if (actionReturnValues != null)
        {
            for (Iterator items = actionReturnValues.entrySet().iterator(); items.hasNext();)
            {
                Map.Entry entry = (Map.Entry)items.next();
                setReturnValue(entry.getKey().toString(), entry.getValue());
            }
        }
    }

    /**
     * This method has been implemented to provide a customized page message.
     *
     * @param strName string which defines the required resource
     * @return the page message / title
     * @see com.seldevia.web.formext.component.Component#getString(String)
     */
    public String getString(String strName)
    {
        String message = null;
        // The object name is preferred; an empty or missing name falls back to the accessor name.
        if ("MSG_OBJECT".equals(strName))
        {
            Form topForm = getTopForm();
            if (topForm instanceof Container){
                 message = ((Container)topForm).getContainedComponentArgs().get(OBJECT_NAME);
                 if (message == null || message.length() == 0){
                     //if objectName not found, using accessorName instead.
                     message = ((Container)topForm).getContainedComponentArgs().get(ACCESSOR_NAME);
                 }
            }
        }
        else if("MSG_TITLE".equals(strName))
        {
            Form topForm = getTopForm();
            if (topForm instanceof Container)
            {
                Container container = (Container)topForm;

                String listId = container.getContainedComponentArgs().get(ACE_ACTION_LIST_NAME);
                if ((listId != null) && (listId.length() > 0))
                {
                    // Only permission lists are matched with endsWith, so any list id ending in
                    // "accessoractions" counts; the other list ids must match exactly.
                    if (listId.endsWith(ACCESSOR_ACTIONS))
                    {
                        message = getString("MSG_TITLE_PERMISSIONS");
                        // The accessor name is added to the title only when accessibility is fully
                        // enabled, giving for example "Permissions :jsmith".
                        if (AccessibilityService.isAllAccessibilitiesEnabled()){
                            String acessorName = container.getContainedComponentArgs().get(ACCESSOR_NAME);
                            if (acessorName != null)
                                message = message + " :" + acessorName;
                        }
                    }
                    else if (listId.equals(RESTRICTION_ACTIONS))
                    {
                        message = getString("MSG_TITLE_RESTRICTIONS");
                    }
                    else if (listId.equals(REQUIRED_GROUP_ACTIONS))
                    {
                        message = getString("MSG_TITLE_GROUP");
                    }
                    else if (listId.equals(REQUIRED_GROUPSET_ACTIONS))
                    {
                        message = getString("MSG_TITLE_GROUP_SET");

                    }
                }
            }
        }

        // Any key not handled above, or one that ended up empty, falls back to the default
        // resource lookup.
        if ((message == null) || (message.length() == 0))
            message = super.getString(strName);

        return message;
    }

}

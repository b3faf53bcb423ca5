package com.seldevia.webcomponent.environment.actions;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.clipboard.IClipboard;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Map;

/**
 * Pastes every clipboard item as a copy through the component's paste handler; subclasses choose
 * the destination by overriding getClipboardPasteHandler.
 */
public class CopyAction implements IActionPrecondition, IActionExecution
{
    /**
     * Returns a list of parameters (String[]) that must be included in the action definition at runtime
     * @return String[]
     */
    public String[] getRequiredParams()
    {
        // No arguments are required because the destination comes from the component itself.
        return null;
    }

    /**
     * Determines whether the action should be enabled
     * @param actionName String Name used to reference the action. This is the name as defined in an XML configuration file.
     * @param actionDef IConfigElement This configuration element describes the action.
     * @param args ArgumentList A list of paramaters associated with this action invocation.
     * @param context Context The context from which this action is called.
     * @param component Component The component that calls this action.
     * @return boolean
     */
    public boolean queryExecute(String actionName, IConfigElement actionDef, ArgumentList args, Context context, Component component)
    {
        boolean retval = false;
        if(component.getClipboard().hasItems())
            retval = true;

            // Returning early skips the component id lookup when the clipboard is empty.
            if (retval == false) return retval;

            String componentID = component.getComponentId(AccessibilityService.isAllAccessibilitiesEnabled());

            // Pasting is never offered inside virtual document or assembly lists, whichever
            // streamline or accessible variant is showing.
            if(componentID.equals("vdmlist") || componentID.equals("vdmliststreamline") || componentID.equals("assemblylist") || componentID.equals("assemblyliststreamline"))
               retval=false;
        return retval;

    }


    /**
     * Executes the action. This is the implementation of the action.
     * @param actionName String Name used to reference the action. This is the name as defined in an XML configuration file.
     * @param actionDef IConfigElement This configuration element describes the action.
     * @param args ArgumentList A list of parameters associated with this action invocation.
     * @param context Context The context from which this action is called.
     * @param component Component The component that calls this action.
     * @param statusMap Map This is used to set return values.
     */
    public boolean execute(final String actionName,
                                 IConfigElement actionDef,
                                 ArgumentList args,
                                 Context context,
                                 Component component,
                                 Map statusMap)
    {
        boolean retval = false;
        IClipboard clip = component.getClipboard();

        IClipboardPasteHandler handler = getClipboardPasteHandler(args, component);

        // A component without a paste handler is a configuration error, so it throws instead of
        // returning false.
        if(handler != null)
        {
            if(clip.hasItems())
            {
                // Ids are read again here, so whatever is on the clipboard at paste time is
                // copied.
                clip.pasteAsCopy(clip.getItemIds(), handler);
                // False is returned only for an empty clipboard; the outcome of the paste itself
                // is not reflected.
                retval = true;
            }
        }
        else
            throw new IllegalArgumentException("Component must implement IClipboardPasteHandler!");

        return retval;
    }

    /**
     * Package-private hook; the "Here" subclasses override it to paste into the folder named by
     * objectId.
     */
    IClipboardPasteHandler getClipboardPasteHandler(ArgumentList args, Component component)
    {
        return component.getClipboardPasteHandler();
    }

}

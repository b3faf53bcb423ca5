/*
 * Chooses which component opens a virtual document and launches it through the action service. The
 * object's content size decides whether the stored click preference is consulted. An object with
 * no content goes straight to the structure view. Otherwise the preference picks the structure
 * view, the content viewer or a prompt. Subclasses change only the default structure component, by
 * overriding getDefaultStructureComponent.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;

import java.util.Map;

public class OpenVirtualDocumentAction
    implements IActionExecution
{

    public OpenVirtualDocumentAction()
    {
    }

    public boolean execute(String actionName, IConfigElement config, ArgumentList args, Context context, Component component, Map otherArgs)
    {
        IActionCompleteListener cl = null;
        IActionPrecondition pc = null;
        String objectId = args.get("objectId");
        String actualComponent = null;
        long size = 0L;
        try
        {
            // A failed lookup is swallowed and size stays 0, so the document opens its structure
            // instead of reporting an error.
            IDfSysObject object = (IDfSysObject)ObjectCacheUtil.getObject(component.getDfSession(), objectId);
            size = object.getContentSize();
        }
        catch(DfException dfex) { }
        // A virtual document without content always opens its structure
        String clickAction = "Structure";
        if(size != 0L)
        {
            // A missing preference falls back to Structure; any value other than Structure or
            // Content leads to the vdmclickactionprompt component.
            clickAction = PreferenceService.getPreferenceStore().readString("vdm.click.action");
            if(clickAction == null)
                clickAction = "Structure";
        }
        if(clickAction.equals("Structure"))
        {
            actualComponent = args.get(STRUCTURE_COMPONENT_ARGUMENT);
            if(actualComponent == null)
            {
                actualComponent = getDefaultStructureComponent();
                // Writing the default back into args lets the launched component see the chosen
                // structure component as if the caller had passed it.
                args.add(STRUCTURE_COMPONENT_ARGUMENT, actualComponent);
            }
        } else
        if(clickAction.equals("Content"))
            actualComponent = "viewcontent";
        else
            actualComponent = "vdmclickactionprompt";
        // The completion listener is read, not removed, from otherArgs and handed to the launched
        // component, whose result becomes this action's result.
        return ActionService.execute(actualComponent, args, context, component, (IActionCompleteListener)otherArgs.get("__dmfCompleteListener"));
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId"
        });
    }

    protected String getDefaultStructureComponent()
    {
        return DEFAULT_VDM_STRUCTURE_COMPONENT;
    }

    /**
     * Used only when the request has no structureComponent argument; subclasses supply their own
     * default through the overridable getter.
     */
    private static String DEFAULT_VDM_STRUCTURE_COMPONENT = "vdmliststreamline";
    private static String STRUCTURE_COMPONENT_ARGUMENT = "structureComponent";

}

package com.seldevia.webcomponent.environment.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.ActionExecutionUtil;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.clipboard.IClipboard;
import com.seldevia.web.formext.clipboard.IClipboardCutHandler;
import com.seldevia.web.formext.common.InfoMessageService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.session.DocbaseUtils;

import java.util.Map;

/**
 * Action that puts one repository object on the clipboard through the component's cut handler; it
 * is disabled for cabinets.
 */
public class AddToClipboardAction implements IActionPrecondition, IActionExecution
{
    private static final String NLS_BUNDLE = "com.seldevia.web.formext.clipboard.ClipboardErrorsNlsProp";

    /**
     * Returns a list of parameters (String[]) that must be included in the action definition at runtime
     */
    public String[] getRequiredParams()
    {
        return new String[] {"objectId"};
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
        boolean bIsEnable = false;
        // Only cabinets are refused; any other id, including one that no longer exists, enables
        // the action, and existence is checked later in execute.
        if (!FolderUtil.isCabinetType(args.get("objectId")))
           bIsEnable = true;
    return bIsEnable;
    }

    /**
     * Executes the action. This is the implementation of the action.
     * @param actionName String Name used to reference the action. This is the name as defined in an XML configuration file.
     * @param actionDef IConfigElement This configuration element describes the action.
     * @param args ArgumentList A list of paramaters associated with this action invocation.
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
        boolean bIsAdded = false;
        String docbaseId = args.get("objectId");
        // A stale id produces a non-fatal error both in the status map and in the message service,
        // and the action returns false without touching the clipboard.
        if (!DocbaseUtils.doesDocbaseObjectExist(docbaseId))
        {
            NlsResourceClass resourceErrorDoesNotExist = NlsResourceClass.getResource(NLS_BUNDLE);
            ActionExecutionUtil.setCompletionError(statusMap,
                                                   resourceErrorDoesNotExist,
                                                   "MSG_OBJECT_DOES_NOT_EXIST",
                                                   component,
                                                   new String[] {docbaseId}, null);
            ErrorMessageService errsvc = ErrorMessageService.getService();
            errsvc.setNonFatalError(resourceErrorDoesNotExist, "MSG_OBJECT_DOES_NOT_EXIST", component, new String[] {docbaseId}, null);
        }
        else
        {
            IDfSession session = component.getDfSession();
            try
            {
                // The object is fetched before the handler check so its name is ready for the
                // success message; a DfException here or later is rethrown unchecked.
                IDfSysObject dfSysCurObject = (IDfSysObject)ObjectCacheUtil.getObject(session, docbaseId);
                IClipboard clipboard = component.getClipboard();
                IClipboardCutHandler cutHandler = component.getClipboardCutHandler(docbaseId);
                // With no cut handler for this id nothing is added and no message is shown, so the
                // caller sees only a false return.
                if (cutHandler != null)
                {
            // add the item to the clipboard
                    clipboard.add(docbaseId, cutHandler);
                    NlsResourceBundle nlsBundle = new NlsResourceBundle(NLS_BUNDLE);
                    InfoMessageService infoMsg = InfoMessageService.getService();
                    infoMsg.addMessage(nlsBundle, "MSG_CLIPBOARD_ADDITION_EVENT_SUCCESS",
                                        component, new Object[] { dfSysCurObject.getObjectName() });
                    bIsAdded = true;
                }

            }
            catch(DfException exp)
            {
                throw new WrapperRuntimeException(exp);
            }
        }
        // True only when the item was actually handed to the clipboard.
        return bIsAdded;
    }

}

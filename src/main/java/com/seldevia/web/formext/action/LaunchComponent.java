/*
 * Launches the component configured for an action after confirming that the target object still
 * exists, and reports any failure in both the completion map and ErrorMessageService. execute
 * takes the component, container and navigation either from a dynamic filter's result or from the
 * action config. It copies and extends the incoming arguments, picks the component that performs
 * the launch, and asks that component to nest, jump or return-jump. When the top form already
 * carries a redirect URL, the arguments are appended to the pending container launch instead, and
 * the completion listener must match the one the first call registered. A completion listener
 * stored under "__dmfCompleteListener" is moved into a ReturnListener, which reports success when
 * the nested component returns.
 */
package com.seldevia.web.formext.action;

import com.seldevia.fc.client.DfObjectNotFoundException;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormResponse;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.ExceptionUtils;

import java.util.Iterator;
import java.util.Map;

public class LaunchComponent implements IActionExecution {

    /**
     * Returns false only when the object is missing or the existence lookup fails; every other
     * path that finishes returns true. A failing dynamic filter class or a mismatched listener
     * leaves as an exception instead.
     */
    public boolean execute(String strAction, IConfigElement argActionConfig, ArgumentList argArguments, Context argContext, Component argComponent, Map argCompletionInfo) {
        boolean bOK = false;
        String strObjectId;
        String strComponent;
        String strContainer;
        String strContinuation;
        ArgumentList argNestArgs;
        Component caller;
        String strLocation;
        IConfigElement argArgs;
        Iterator iter;
        ArgumentList argParams;
        String strContainerArgs;
        boolean bNestedCall;
        IReturnListener returnListener;
        boolean bExistingListener;
        IActionCompleteListener completeListener;
        IConfigElement configContainer;
        if(Trace.COMPONENT)
            Trace.println((new StringBuilder()).append("LaunchComponent.execute('").append(strAction).append("'...'").append(argContext.toString()).append("' called").toString());
        strObjectId = argArguments.get("objectId");
        try
        {
            // doesObjectExistInDocbase wraps any DfException other than not-found in a
            // WrapperRuntimeException; the catch below reports it as an unexpected error carrying
            // the exception's message.
            if(!doesObjectExistInDocbase(argComponent, strObjectId))
            {
                NlsResourceClass nlsClass = NlsResourceClass.getResource(NLS_BUNDLE);
                // The error is recorded twice: in argCompletionInfo for whoever invoked the
                // action, and as a non-fatal error with ErrorMessageService.
                ActionExecutionUtil.setCompletionError(argCompletionInfo, nlsClass, "MSG_OBJECT_NO_LONGER_EXIST", argComponent, null, null);
                ErrorMessageService.getService().setNonFatalError(nlsClass, "MSG_OBJECT_NO_LONGER_EXIST", argComponent, null, null);
                return false;
            }
        }
        catch(WrapperRuntimeException e)
        {
            ExceptionUtils.getTailCause(e);
            NlsResourceClass nlsClass = NlsResourceClass.getResource(NLS_BUNDLE);
            Object aobjCheckArgs[] = {
                e.getLocalizedMessage()
            };
            ActionExecutionUtil.setCompletionError(argCompletionInfo, nlsClass, "MSG_UNEXPECTED_ERROR", argComponent, aobjCheckArgs, null);
            ErrorMessageService.getService().setNonFatalError(nlsClass, "MSG_UNEXPECTED_ERROR", argComponent, aobjCheckArgs, null);
            return false;
        }
        strComponent = null;
        strContainer = null;
        // A navigation request argument takes precedence over any navigation value in config;
        // config is consulted only when the argument is null or empty.
        strContinuation = argArguments.get("navigation");
        IConfigElement configDynamicFilter = argActionConfig.getChildElement("dynamicfilter");
        Object objDymFilter = null;
        if(configDynamicFilter != null)
        {
            String strFilterClass = configDynamicFilter.getAttributeValue("class");
            // newInstance throws WrapperRuntimeException for a class that cannot be loaded or
            // created, and this lies outside the try above, so it propagates out of execute. The
            // instance must implement ILaunchComponentFilter or the cast fails.
            objDymFilter = newInstance(strFilterClass);
            if(objDymFilter != null)
            {
                ILaunchComponentFilter launchFilter = (ILaunchComponentFilter)objDymFilter;
                IConfigElement configResult = launchFilter.filter(strAction, configDynamicFilter, argArguments, argContext, argComponent);
                // A null filter result leaves component and container null, so the action name
                // becomes the component and no container is used.
                if(configResult != null)
                {
                    strComponent = configResult.getChildValue("component");
                    strContainer = configResult.getChildValue("container");
                    if(strContinuation == null || strContinuation.length() <= 0)
                        strContinuation = configResult.getChildValue("navigation");
                }
            }
        } else
        {
            strComponent = argActionConfig.getChildValue("component");
            strContainer = argActionConfig.getChildValue("container");
            if(strContinuation == null || strContinuation.length() <= 0)
                strContinuation = argActionConfig.getChildValue("navigation");
        }
        // Example: action "checkin" with no component child and no filter result launches the
        // component named "checkin".
        if(strComponent == null || strComponent.length() == 0)
            strComponent = strAction;
        // The nested arguments start as a copy of every incoming argument, and configured
        // arguments are added on top of them below.
        argNestArgs = new ArgumentList();
        argNestArgs.add(argArguments);
        // Navigation "jump" or "returnjump", in any case, makes the launch replace the current
        // component; any other value, including null, nests it and arranges a return.
        bNestedCall = true;
        if(strContinuation != null)
            if(strContinuation.equalsIgnoreCase("jump"))
                bNestedCall = false;
            else
            if(strContinuation.equalsIgnoreCase("returnjump"))
                bNestedCall = false;
        // The launching component is chosen in this order: argComponent's container when location
        // is parentcomponent and that container is a Component, then the top form if it is a
        // Component, then argComponent itself.
        caller = null;
        strLocation = argActionConfig.getChildValue("location");
        if(strLocation != null && strLocation.equalsIgnoreCase("parentcomponent"))
        {
            Control parentComponent = argComponent.getContainer();
            if(parentComponent != null && (parentComponent instanceof Component))
                caller = (Component)parentComponent;
        }
        if(caller == null)
        {
            Form xForm = argComponent.getTopForm();
            if(xForm != null && (xForm instanceof Component))
                caller = (Component)xForm;
        }
        if(caller == null)
            caller = argComponent;
        argArgs = argActionConfig.getChildElement("arguments");
        if(argArgs != null)
            for(iter = argArgs.getChildElements("argument"); iter != null && iter.hasNext();)
            {
                // Each argument element can copy an incoming argument under a new name through
                // alias, set a literal through value, or do both. For example, name=folderId
                // alias=objectId adds folderId carrying the incoming objectId value. Elements
                // without a name are ignored.
                IConfigElement arg = (IConfigElement)iter.next();
                String strName = arg.getAttributeValue("name");
                String strValue = arg.getAttributeValue("value");
                String strAlias = arg.getAttributeValue("alias");
                if(strName != null && strAlias != null)
                    argNestArgs.add(strName, argArguments.get(strAlias));
                if(strName != null && strValue != null)
                    argNestArgs.add(strName, strValue);
            }

        // In a container launch, the target component's name travels inside the container's
        // arguments as "component".
        if(strContainer != null && strContainer.length() > 0)
        {
            argNestArgs.add("component", strComponent);
            FormResponse nestForm = argComponent.getTopForm().getFormResponse();
            String strTopFormRedirectURL = nestForm.getRedirectUrl();
            // No redirect yet means the container is set directly on the caller. Otherwise a
            // launch is already pending, so only listener consistency is checked before more
            // arguments are appended.
            if(strTopFormRedirectURL == null)
            {
                if(bNestedCall)
                    caller.setComponentNested(strContainer, argNestArgs, argContext, constructReturnListener(strAction, argCompletionInfo));
                else
                    caller.setComponentJump(strContainer, argNestArgs, argContext);
            } else
            {
                returnListener = nestForm.getReturnListener();
                bExistingListener = true;
                completeListener = null;
                // With an earlier ReturnListener, the same action with an equal listener is
                // accepted and the listener is taken out of the map. A different non-null listener
                // raises IllegalArgumentException, while a null one is let through.
                if(returnListener != null && (returnListener instanceof ReturnListener))
                {
                    completeListener = (IActionCompleteListener)argCompletionInfo.get("__dmfCompleteListener");
                    if(!((ReturnListener)returnListener).isEquivalentListener(strAction, completeListener))
                    {
                        if(completeListener != null)
                            throw new IllegalArgumentException("The action and action complete listener do not match that from previous calls.");
                    } else
                    {
                        argCompletionInfo.remove("__dmfCompleteListener");
                    }
                } else
                if(returnListener == null)
                {
                    // With no earlier return listener, supplying a listener now is rejected,
                    // because this branch attaches no listener to the pending launch; a null
                    // listener passes.
                    completeListener = (IActionCompleteListener)argCompletionInfo.get("__dmfCompleteListener");
                    if(completeListener != null)
                        bExistingListener = false;
                }
                if(!bExistingListener)
                    throw new IllegalArgumentException("The action complete listener must be specified during the first call to ActionService.execute()!");
            }
            // The full nested argument list is encoded into one componentArgs value and added to
            // the caller, both on the first call and on later ones.
            strContainerArgs = ArgumentList.encode(argNestArgs);
            ArgumentList argContainerArgs = new ArgumentList();
            Boolean bStoreArgsInMemory = Boolean.valueOf(false);
            configContainer = argActionConfig.getChildElement("container");
            if(configContainer != null)
            {
                // Only a storeargsinmemory attribute that is explicitly true on the container
                // element adds the flag; a missing or false attribute leaves it out.
                Boolean bStoreArgsInMemoryAttr = configContainer.getAttributeValueAsBoolean("storeargsinmemory");
                if(bStoreArgsInMemoryAttr != null && bStoreArgsInMemoryAttr.booleanValue())
                    bStoreArgsInMemory = Boolean.valueOf(true);
            }
            if(bStoreArgsInMemory.booleanValue())
                argContainerArgs.add("storeargsinmemory", "true");
            argContainerArgs.add("componentArgs", strContainerArgs);
            caller.addComponentNestedArgs(argContainerArgs);
        } else
        {
            if(bNestedCall)
                caller.setComponentNested(strComponent, argNestArgs, argContext, constructReturnListener(strAction, argCompletionInfo));
            else
            {
                Form callerForm = argComponent.getCallerForm();
                // returnjump is honoured only when a caller form exists and differs from the top
                // form; otherwise it becomes a plain jump.
                if(strContinuation != null && strContinuation.equalsIgnoreCase("returnjump") && callerForm != null && argComponent.getTopForm() != callerForm)
                    caller.setComponentReturnJump(strComponent, argNestArgs, argContext);
                else
                    caller.setComponentJump(strComponent, argNestArgs, argContext);
            }
        }
        bOK = true;
        return bOK;
    }

    public String[] getRequiredParams()
    {
        return new String[0];
    }

    /**
     * Returns null when no completion listener was supplied, so the nested launch gets no return
     * listener. Otherwise the listener is removed from the map and ReturnListener becomes its only
     * holder, so a later call with the same map finds no listener to wrap again.
     */
    protected IReturnListener constructReturnListener(String strAction, Map argCompletionInfo)
    {
        ReturnListener returnListener = null;
        IActionCompleteListener completeListener = (IActionCompleteListener)argCompletionInfo.get("__dmfCompleteListener");
        if(completeListener != null)
        {
            returnListener = new ReturnListener(strAction, completeListener);
            argCompletionInfo.remove("__dmfCompleteListener");
        }
        return returnListener;
    }

    protected boolean doesObjectExistInDocbase(Component argComponent, String strObjectId)
    {
        IDfSessionManager sessionManager = null;
        IDfSession dfSession = null;
        try
        {
            // Null or empty ids, the all-zero id literal and "newobject" count as existing without
            // any lookup.
            if(strObjectId != null && strObjectId.length() > 0 && !strObjectId.equals("0000000000000000") && !strObjectId.equals("newobject"))
            {
                DfId dfID = new DfId(strObjectId);
                // The docbase name is derived from the id itself, and the session is opened for
                // that docbase.
                String strDocbase = DocbaseUtils.getDocbaseNameFromId(dfID);
                sessionManager = SessionManagerHttpBinding.getSessionManager();
                try
                {
                    dfSession = sessionManager.getSession(strDocbase);
                    // The fetched object is ignored; all that matters is whether the fetch throws
                    // DfObjectNotFoundException.
                    ObjectCacheUtil.getObject(dfSession, strObjectId);
                }
                finally
                {
                    // The session is released only when getSession returned one, and this also
                    // happens when the fetch throws.
                    if(dfSession != null)
                        sessionManager.release(dfSession);
                }
            } else
            {
                return true;
            }
        }
        catch(DfObjectNotFoundException e)
        {
            return false;
        }
        catch(DfException e)
        {
            // Any other repository error is wrapped, so callers see it as an unchecked
            // WrapperRuntimeException.
            throw new WrapperRuntimeException(e);
        }
        return true;
    }

    /**
     * Creates an instance through the public no-argument constructor and turns each reflective
     * failure into a WrapperRuntimeException that names the class.
     */
    private static Object newInstance(String className)
    {
        Object obj = null;
        try
        {
            Class componentClass = Class.forName(className);
            return componentClass.newInstance();
        }
        catch(ClassNotFoundException cnf)
        {
            throw new WrapperRuntimeException("LaunchComponent - dynamic filter class not found: " + className, cnf);
        }
        catch(IllegalAccessException iae)
        {
            throw new WrapperRuntimeException("LaunchComponent - unable to access dynamic filter class: " + className, iae);
        }
        catch(InstantiationException ie)
        {
            throw new WrapperRuntimeException("LaunchComponent - unable to instantiate dynamic filter class: " + className, ie);
        }
    }

    private static final String NLS_BUNDLE = "com.seldevia.web.formext.action.LaunchComponentNLSProp";
    /**
     * Connects the form framework's return callback to an action completion listener, keeping the
     * action name so that completion is reported under it.
     */
    private class ReturnListener
      implements IReturnListener
    {

        /**
         * Success is assumed unless the returned map has "success" equal to "false" in any case.
         * For example, "FALSE" reports failure, while "no", a missing key or a null map all report
         * success.
         */
        public void onReturn(Form xform, Map argCompletionInfo)
        {
            boolean bSuccess = true;
            if(argCompletionInfo != null)
            {
                String strSuccess = (String)argCompletionInfo.get("success");
                if(strSuccess != null && strSuccess.equalsIgnoreCase("false"))
                    bSuccess = false;
            }
            m_completeListener.onComplete(m_strAction, bSuccess, argCompletionInfo);
        }

        /**
         * True only for the same action name together with a non-null listener equal to the stored
         * one; execute uses it to check repeat calls made while a redirect is pending.
         */
        public boolean isEquivalentListener(String strAction, IActionCompleteListener completeListener)
        {
            boolean bResult = false;
            if(strAction.equals(m_strAction) && completeListener != null && completeListener.equals(m_completeListener))
                bResult = true;
            return bResult;
        }

        private String m_strAction;
        private IActionCompleteListener m_completeListener;

        public ReturnListener(String action, IActionCompleteListener completeListener)
        {
            m_completeListener = null;
            m_strAction = action;
            m_completeListener = completeListener;
        }
    }

}

/*
 * Static helpers for configuring and running task-space actions. They map selection-method strings
 * to input types, turn search-map object ids into display values (folders as a "$path$"-prefixed
 * path, other objects by name) and read such values back. They also parse request-style context
 * text into argument lists and merge it into action arguments or primary scope values, parse XML
 * parameter overrides, and resolve action scopes, localized texts and plain action definitions.
 * The only shared state is the string constants; each method works on its arguments and the
 * config, session and locale services it calls.
 */
package com.seldevia.imaging.processmanager.configuration.utils;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.data.action.ActionScope;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueInputSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpacePlainActionDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParamInputType;
import com.seldevia.imaging.processmanager.configuration.data.action.service.impl.TaskSpaceConfigurableActionDefinitionService;
import com.seldevia.imaging.processmanager.nls.EnumNlsBundleCategory;
import com.seldevia.imaging.processmanager.nls.TaskSpaceConfigureableNlsResources;
import com.seldevia.tools.util.DOMUtility;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.imaging.uiframework.context.ITaskSpaceTabContext;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaskSpaceActionUtil {
    /**
     * Prefix that getSearchMapParamValue puts on folder values; doesValueRepresentFolder tests for
     * it and getTruePathFromValue strips it.
     */
    public static final String PATH_VALUE = "$path$";

    public static final String IGNORE_LANDING_PARAM = "_ignoreLandingTab";
    public static final String OVERRIDE_VALUES_PARAM = "_overrideValues";
    public static final String INLINE_PARAM = "inline";
    /**
     * These two sentinels make setParamInputSelectionMethodValues choose the REQUEST or IGNORE
     * input type instead of storing them as supplied text.
     */
    public static final String REQUEST_INPUT_PARAM = "$REQUEST$";
    public static final String IGNORE_INPUT_PARAM = "$IGNORE$";
    public static final String CONTROL_PREFIX = "text_";
    public static final String DQL_LIST_VAL_CHANGED_EVENT_HANDLER = "onDependancyListValueChanged";
    
    //test of selection method input type
    public static boolean isSelectionMethodInputMethod(ITaskSpaceSelectionMethodDefinition method){
        // True only for methods that take a parameter value, which
        // setParamInputSelectionMethodValues needs before its cast.
        if (method instanceof IParameterValueInputSelectionMethod){
            return true;
        }
        return false;
    }

    //set selection value into definition object
    public static void setParamInputSelectionMethodValues(ITaskSpaceSelectionMethodDefinition method, String value){
        // Any other method type throws ClassCastException here, so check
        // isSelectionMethodInputMethod first; value must be non-null because equals is called on
        // it.
        IParameterValueInputSelectionMethod paramMethod = (IParameterValueInputSelectionMethod) method;
        if (value.equals(IGNORE_INPUT_PARAM)){
            paramMethod.setInputType(ParamInputType.IGNORE);
        }else if (value.equals(REQUEST_INPUT_PARAM)){
            paramMethod.setInputType(ParamInputType.REQUEST);
        }else{
            // Every other string, empty included, is stored as a literal: "42" gives SUPPLIED with
            // supplied value "42".
            paramMethod.setInputType(ParamInputType.SUPPLIED);
            paramMethod.setSuppliedInputValue(value);
        }
    }

    //transform config file object id value to a display value
    public static String getSearchMapParamValue(String objectId) throws TaskSpaceActionException
    {
        // Anything DfId does not accept as an object id is rejected before the folder test or the
        // repository lookup.
        if (!DfId.isObjectId(objectId)){
            throw new TaskSpaceActionException("The value passed in for the search map: " + objectId + " is not a valid object id.");
        }
        String val = "";
        if (FolderUtil.isFolderType(objectId)){
            // A folder becomes the prefix plus its full path, for example "$path$/Cabinet/Sub", so
            // it can be told apart from a plain object name.
            val = PATH_VALUE + FolderUtil.getFullFolderPathFromIds(objectId);
        }else{
            IDfSessionManager sessionManager = null;
            IDfSession supersession = null;
            try
            {
                // Uses the session manager bound to the current HTTP request and its current
                // docbase; finally releases the session whether or not the lookup succeeds.
                sessionManager  = SessionManagerHttpBinding.getSessionManager();
                supersession = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
                IDfSysObject obj = (IDfSysObject) supersession.getObject(new DfId(objectId));
                val = obj.getObjectName();
            }
            catch (DfException e)
            {
                val = "";
                // The repository error is rethrown carrying only its message.
                throw new TaskSpaceActionException(e.getMessage());
            }finally {
                if (sessionManager != null && supersession != null){
                    sessionManager.release(supersession);
                }
            }
        }
        return val;
    }

    public static boolean doesValueRepresentFolder(String value){
        return value.startsWith(PATH_VALUE);
    }

    public static String getTruePathFromValue(String value){
        // Drops the prefix length of characters whether or not the prefix is present, so
        // "$path$/A/B" gives "/A/B"; check doesValueRepresentFolder first.
        return value.substring(PATH_VALUE.length(), value.length());
    }

    /**
     * Get arguments from Context
     * @param ctx the Context
     * @return the arguments list if Context is not empty
     */
    public static ArgumentList getContextValues(Context ctx){
        ArgumentList oParams = new ArgumentList();
        String ctxStr = ctx.toString();
        if (ctxStr != null && ctxStr.length() > 0){
            // Takes the text from the length of "REQUEST(" up to the first ")", so the context
            // string must start with that prefix: "REQUEST(a=1,b=)" gives "a=1,b=".
            String strParams = ctxStr.substring("REQUEST(".length(), ctxStr.indexOf(")"));
            String[] sParams = strParams.split(",");
            if (sParams[0].length() > 0 && sParams != null && sParams.length > 0){
                for (String sParam : sParams) {
                    // The -1 limit keeps a trailing empty piece, so "b=" yields name "b" with
                    // value "".
                    String[] sParam2 = sParam.split("=", -1);
                    oParams.add(sParam2[0], sParam2[1]);
                }
            }
        }
        return oParams;
    }

    /**
     * Get primary scope names and values from the action scope and add these values to context
     * when they are not already set there.
     * @param actionScope the appropriate ActionScope
     * @param ctx the Context
     */
    public static void addPrimaryScopeValuesToContext(ActionScope actionScope, Context ctx) {
        // The context is read once here; values that ctx.set adds in the loop do not show up in
        // ctxArgs.
        ArgumentList ctxArgs = getContextValues (ctx);
        //if an scope primary exists
        List primaryScopeNames = actionScope.getPrimaryScopeNames();
        if(primaryScopeNames != null && primaryScopeNames.size() > 0){
            ArgumentList nameValuePairs = actionScope.getScopeNameValuePairs();
            String value = null;
            Iterator itName = primaryScopeNames.iterator();
            while(itName.hasNext()){
                String name = (String) itName.next();
                // to optimize, check to see if value was already set in ctx
                // if so, no need to add it, and just skip
                if(ctxArgs.get(name)!= null && ctxArgs.get(name).length() != 0){
                    continue;
                }else{//add to context
                    value = nameValuePairs.get(name);
                    // The value is taken from the scope's name/value pairs and set as that list
                    // returns it.
                    ctx.set(name, value);
                }
            }
        }
    }

    /**
     * Add values from Context into the arguments, replacing existing ones
     * @param args the arguments
     * @param ctx the Context
     */
    public static void addContextValuesToArgs(ArgumentList args, Context ctx)
    {
        ArgumentList ctxArgs = getContextValues(ctx);
        String name = null;
        String value = null;
        for (Iterator it = ctxArgs.nameIterator(); it.hasNext();)
        {
            name = (String)it.next();
            value = ctxArgs.get(name);
            // context level parameters override the default names/params in args
            if(args.get(name) == null)
            {
                args.add(name, value);
            }else{
                args.replace(name, value);
            }
        }
    }


    /**
     * Unlike the two-argument form, this never replaces: names in filteredNames are skipped, and
     * other context values are added only where args has no value.
     */
    public static void addContextValuesToArgs(ArgumentList args, Context ctx, List<String> filteredNames)
    {
        ArgumentList ctxArgs = getContextValues(ctx);
        String name = null;
        String value = null;
        for (Iterator it = ctxArgs.nameIterator(); it.hasNext();)
        {
            name = (String)it.next();
            value = ctxArgs.get(name);

            //call arguments of selection method overide the context parameters
            if (filteredNames.contains(name)){
                continue;
            }else if(args.get(name) == null){
                args.add(name, value);
            }
        }
    }

    /**
     * Parse parameter names and override values from an XML string and return them in a Map
     */
    public static Map<String, String> getParamValueOverrides(String xmlString) throws Exception {
        String key = null, value = null;
        Map<String, String>  parameterValueMap = new HashMap<String, String>();
        // Expects a root element whose parameter children each hold a name child and a value
        // child; each name's text maps to its value's text.
        Document d = DOMUtility.loadDocument(new StringReader(xmlString));
        Element root = d.getDocumentElement();
        List parameters = DOMUtility.getChildren(root, "parameter");
        for (Iterator it = parameters.iterator(); it.hasNext();) {
            Element param = (Element)it.next();

            key = DOMUtility.getContent(DOMUtility.getChild(param, "name"));

            value = DOMUtility.getContent(DOMUtility.getChild(param, "value"));

            // Parameters with a missing or empty name are dropped, and a repeated name keeps its
            // last value because put overwrites.
            if (key != null && key.length() > 0) {
                parameterValueMap.put(key, value);
            }
        }
        return parameterValueMap;
    }

    // get scope values for a scope method
    public static String[] getScopeValuesForAction(String actionId) {
        String[] scopeValues = null;
        List<String> scopeList = new ArrayList<String>();
        String xpath = null;
        IConfigElement[] actions = null;
        // Selects primary config elements whose id equals actionId, inserted into the path without
        // quotes.
        xpath = "action[id=" +
                    actionId +
                    "]";
        actions = ConfigService.getPrimaryElements(xpath);
        for (IConfigElement action : actions) {
            // Yields one scope string per matching element, in the order ConfigService returns
            // them; no match gives an empty array.
            String scope = ConfigService.getPrimaryElementScopeEx(action);
            scopeList.add(scope);
        }

        scopeValues = new String[scopeList.size()];
        scopeList.toArray(scopeValues);

        return scopeValues;
    }
    private static TaskSpaceConfigureableNlsResources loadNlsResources(String appName, String repos)
    {
        // Resources are looked up for the LocaleService default locale and the given application
        // and repository.
        TaskSpaceConfigureableNlsResources res =
                TaskSpaceConfigureableNlsResources.getInstance(
                        LocaleService.getDefaultLocale().toString(), appName, repos);
        return res;
    }

    public static String getNlsResource(
            String nlsId,
            String appName,
            String repos)
    {
        if(nlsId == null || nlsId.length() == 0)
        {
            // A null or empty id returns this marker text without loading any resources.
            return "MSG_NLS_ERR";
        }

        String strText;

        strText =
            loadNlsResources(appName, repos).getProperty(nlsId,
                    LocaleService.fallbackToEnglishLocale(), EnumNlsBundleCategory.APP_ACTION_BUNDLE);

        return strText;
    }

    public static String getNlsResource(String nlsId)
    {
        // Application and repository come from the current task-space tab context and are read
        // before the nlsId check.
        ITaskSpaceTabContext context = TaskSpaceUtil.getTaskSpaceTabContext();
        String appName = context.getCurrentApplication();
        String repos = context.getCurrentRepository();

        if(nlsId == null || nlsId.length() == 0)
        {
            return "MSG_NLS_ERR";
        }

        String strText;

        strText =
            loadNlsResources(appName, repos).getProperty(nlsId,
                    LocaleService.fallbackToEnglishLocale(), EnumNlsBundleCategory.APP_ACTION_BUNDLE);

        return strText;
    }

    public static String getElementString(IConfigElement prescriptor, String appName, String repos)
    {
        // Returns the nlsid child's value when there is one, else the element's own value; no
        // resource lookup happens here.
        IConfigElement nlsIdElement = prescriptor.getChildElement("nlsid");
        if (nlsIdElement != null)
        {
            return nlsIdElement.getValue();
        }
        return prescriptor.getValue();
    }

    /**
     * Tells if an action is configured.
     */
    public static boolean isConfigurableAction(String actionId, String repos) throws ConfigServiceException
    {
        // The application name comes from the session state attribute "app", not from a parameter.
        String appName = (String)SessionState.getAttribute("app");
        TaskSpaceAction action = TaskSpaceUtil.getApplicationManager(appName, repos).getActionById(actionId);
        // An action id the application manager does not know counts as not configured.
        if (action == null)
        {
            return false;
        }
        return action.isConfiguredAction();
    }

    /**
     * Get definition.
     */
    public static ITaskSpacePlainActionDefinition getPlainActionDefinition (String repos, String actionId)
            throws TaskSpaceActionException {
        // Delegates to the definition service instance for this repository.
        return TaskSpaceConfigurableActionDefinitionService.getInstance(repos).getPlainActionDefinition(actionId);
    }

    public static String getPlainActionDefinitionCallback (String repos, String actionId)
        throws TaskSpaceActionException {

        String retValue = null;
        ITaskSpacePlainActionDefinition action = getPlainActionDefinition(repos, actionId);
        // Stays null when there is no definition or it has no callback method.
        if (action!=null && action.hasCallbackMethod()){
            retValue = action.getCallbackMethod();
        }
        return retValue;
    }
}

/*
 * Drives an advanced-search form by loading a search definition at init and binding it to the
 * repository search control once that control is initialized. At init it takes a saved or revised
 * smart list from a non-empty objectId, or a live search from a queryId, or the previous input
 * kept in session state. The current SearchInfo is the shared state, and setSearchInfo also
 * records its query id so onRecover can resolve it again. Clicking search validates the control's
 * query, wraps it in a smart-list definition on a cloned SearchInfo, and jumps to or nests the
 * search component. If the object type resolves to a different config element, shouldJump switches
 * the top form to that definition.
 */
package com.seldevia.webcomponent.library.advsearch;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.search.DfQueryFormatException;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfQueryDefinition;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.docbase.search.ISearchScopeListener;
import com.seldevia.web.formext.control.docbase.search.RepositorySearch;
import com.seldevia.web.formext.control.docbase.search.SearchFullText;
import com.seldevia.web.formext.control.docbase.search.SearchObjectTypeDropDownList;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.search.SearchInfo;

public class AdvSearchExBase extends Component implements ISearchScopeListener, IControlListener {
    /**
     * Suffix of the config key that getBindingErrorPropagateValue builds per component id.
     */
    private static String BINDING_ERROR_PROPAGATE = "binding_error_propagate";
    /**
     * Cached config answer. It stays null until looked up, so the lookup repeats on each call
     * while the config yields null.
     */
    private Boolean m_bindingErrorPropagate = null;

    /**
     * Set only when the RepositorySearch control reports initialization. buildQuery,
     * onSearchScopesUpdated and onRenderEnd read it through getRepositorySearch and need that to
     * have happened first.
     */
    private RepositorySearch m_docbasesearch = null;
    private boolean m_fDrillDown = true;

    private boolean m_fShowWaitPage = true;

    /**
     * Not serialized. m_searchInfoQueryId keeps its id so onRecover can rebuild it with
     * SearchInfo.getInstance.
     */
    private transient SearchInfo m_searchInfo = null;
    private String m_searchInfoQueryId;
    /**
     * Set by onRender and cleared by onCancelChanges. onExit stores the input as the previous
     * search only while it is true.
     */
    private boolean m_fRendered = false;

    public static String PARAM_SAVEDSEARCH_OBJECT_ID = "objectId";

    public static String PARAM_QUERY_ID = "queryId";


    /**
     * Starts true and becomes false only after a binding query is applied, so onRenderEnd checks
     * the control for a binding exception once per binding.
     */
    private boolean m_fBindingErrorHandled = true;

    private static final String USE_PRESET_ELEMENT = "usedocumentpresetfilter";
    private static final String INCLUDE_TYPES_ARG = "includetypes";
    private static final String INCLUDE_TYPES_ELEMENT = "includetypes";

    public void onInit(ArgumentList args) {
        super.onInit(args);

        addControlListener(this);

        // check if the component associated with an (un)saved search
        try {
            // A saved search or query id takes precedence. usepreviousinput is read only when
            // processRevisedSavedSearch returns false, which covers both the plain new-search case
            // and the unsupported-type case.
            if (processRevisedSavedSearch(args)) {
                IDfQueryBuilder queryBuilder = getSearchInfo().getQueryBuilder();
                if (queryBuilder != null) {
                    // The copied init args carry the loaded query's object type. shouldJump can
                    // then register a jump on the top form to the config definition for that type;
                    // its result is not needed here.
                    ArgumentList argsNew = new ArgumentList(args);
                    argsNew.replace("type", queryBuilder.getObjectType());
                    shouldJump(argsNew);
                }
            }
            else {
                String strUsePreviousInput = args.get("usepreviousinput");
                if (strUsePreviousInput != null && strUsePreviousInput.equalsIgnoreCase("true")) {
                    initFromPreviousSearch();
                }
            }
        }
        catch (Exception e) {
            // Loading failures are rethrown unchecked because onInit declares no checked
            // exceptions.
            throw new WrapperRuntimeException(e);
        }

        String strDrillDown = args.get("drilldown");
        // Only the text "false", in any case, turns drill-down off. A missing or different value
        // keeps the default of true.
        if (strDrillDown != null && strDrillDown.equalsIgnoreCase("false")) {
            setDrillDownView(false);
        }
    }

    /**
     * Returns true when the search info now holds a loaded definition. That happens for an
     * objectId whose smart list has no query or a query-builder query, and for a queryId that
     * resolves. An unsupported query format or a non-builder query sets a non-fatal error and
     * returns false. With neither argument, a fresh SearchInfo is set and false is returned.
     */
    protected boolean processRevisedSavedSearch(ArgumentList args) throws Exception {
        boolean completed = false;

        // check if the component associated with an (un)saved search
        String strObjectId = args.get(PARAM_SAVEDSEARCH_OBJECT_ID);
        if (strObjectId != null && strObjectId.length() > 0) {
            completed = true;
            if (getSearchInfo() == null) {
                setSearchInfo(new SearchInfo());
            }
                // get the revised/saved smartlist definition if any
                IDfSmartListDefinition smartListDef = null;
            try {
                // Uses the search service of m_searchInfo, which is why an empty SearchInfo is
                // created first when none exists.
                smartListDef = SearchUtil.loadSmartListDefinition(strObjectId, m_searchInfo.getSearchService());
            } catch (DfQueryFormatException dfe) {
                setReturnError("MSG_UNSUPPORTED_SEARCH_TYPE", null, dfe);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_UNSUPPORTED_SEARCH_TYPE", null);
                return false;
            }
            IDfQueryDefinition queryDef = smartListDef.getQueryDefinition();
            // A missing query definition is accepted as well as a query-builder one. Any other
            // query kind falls to the unsupported branch.
            if ((queryDef == null) || (queryDef.isQueryBuilder())) {
                // set this AdvSearch with the smartList definition
                getSearchInfo().setSmartListDefinition(smartListDef);

                // get the caption for the search
                getSearchInfo().setObjectId(strObjectId);

                // The repository name is derived from the object id, so the session is opened on
                // the repository that holds the smart list.
                DfId idObject = new DfId(strObjectId);
                String strContentDocbase = DocbaseUtils.getDocbaseNameFromId(idObject);

                // acquire a session
                IDfSession session = null;
                try {
                    session = SessionManagerHttpBinding.getSessionManager().getSession(strContentDocbase);

                    IDfSysObject smartList = (IDfSysObject) session.getObject(idObject);
                    // The smart list's title attribute becomes the caption of the search.
                    getSearchInfo().setQueryDescription(smartList.getString("title"));

                } finally {
                    // release the session
                    if (session != null) {
                        // Released in finally so the session goes back to the manager even when
                        // getObject or getString throws.
                        SessionManagerHttpBinding.getSessionManager().release(session);
                    }

                }
            } else {
                completed = false;
                setReturnError("MSG_UNSUPPORTED_SEARCH_TYPE", null, null);
                WebComponentErrorService.getService().setNonFatalError(this,
                        "MSG_UNSUPPORTED_SEARCH_TYPE", null);
            }
        }
        else if (args.get(PARAM_QUERY_ID) != null) {
            // getInstance yields null for an unknown id. That is turned into an
            // IllegalArgumentException, which onInit wraps.
            setSearchInfo(SearchInfo.getInstance(args.get(PARAM_QUERY_ID)));
            if (getSearchInfo() == null) {
                throw new IllegalArgumentException("the query id is invalid");
            }
            completed = true;
        }
        else {
            setSearchInfo(new SearchInfo());
        }
        return completed;
    }

    protected IDfSmartListDefinition getRevisedOrSavedSearch() {
        if (getSearchInfo() == null) {
            return null;
        }
        return getSearchInfo().getSmartListDefinition();
    }

    /**
     * Each control reports its own initialization. Only the three search control types are
     * handled, and all others are ignored.
     */
    public void onControlInitialized(Form form, Control control) {
        if(control instanceof RepositorySearch){
            onRepositorySearchIntialized((RepositorySearch)control);
        }
        else if(control instanceof SearchObjectTypeDropDownList){
            onSearchTypeDropdownListIntialized((SearchObjectTypeDropDownList)control);
        }
        else if(control instanceof SearchFullText){
            onSearchFullTextInitialized((SearchFullText)control);
        }
    }


    protected void onRepositorySearchIntialized(RepositorySearch control) {
        m_docbasesearch = control;

        String type = getInitArgs().get("type");
        // Falls back to dm_document when the type argument is missing or empty. The type is
        // overridden below if a saved definition is bound.
        if (type == null || type.length() < 1) {
            type = "dm_document";
        }
        control.setObjectType(type);

        // Registers for onSearchScopesUpdated, which may trigger a jump when the type changes the
        // config definition.
        control.addSearchScopeListener(this);

        // check if we are coming in with a revised/saved search
        IDfSmartListDefinition smartListDef = getRevisedOrSavedSearch();
        if (smartListDef != null) {
            IDfQueryDefinition queryDef = smartListDef.getQueryDefinition();
            if (queryDef != null && queryDef.isQueryBuilder()) {
                IDfQueryBuilder builder = (IDfQueryBuilder) queryDef;
                // set object type
                control.setObjectType(builder.getObjectType());
                try {
                	// The two calls differ only in the second argument: 600 when the search info
                	// has no object id and 500 when it has one. The catch below rethrows only in
                	// the object-id case.
                	if(getSearchInfo().getObjectId() == null)
                        m_docbasesearch.setBindingQuery(builder, 600);
                	else
                		m_docbasesearch.setBindingQuery(builder, 500);
                    // Reached only when setBindingQuery returned normally. This makes onRenderEnd
                    // ask the control for a binding exception.
                    m_fBindingErrorHandled = false;
                    m_docbasesearch.setBindingErrorPropagate(getBindingErrorPropagateValue());
                }
                catch(Exception e) {
                    // mask this exception if it is soft binding.
                    if(getSearchInfo().getObjectId() != null) {
                        throw new WrapperRuntimeException(e);
                    }
                }
            }
        }
    }

    protected void onSearchTypeDropdownListIntialized(SearchObjectTypeDropDownList control) {
        // Picks the source of the type list in order: the preset-filter config flag, then the
        // includetypes init argument, then the includetypes config element.
        Boolean UsePreset = lookupBoolean(USE_PRESET_ELEMENT);
        if (UsePreset != null && UsePreset.booleanValue()) {
            control.setUsePresets(true);
        }
        else {
            // Look for the includetypes argument.
            String includeTypes = getInitArgs().get(INCLUDE_TYPES_ARG);
            if (includeTypes != null && includeTypes.length() > 0) {
                control.setIncludeTypes(includeTypes);
            }
            else {
                // Also look for a config element 'includeTypes'
                // This helps for scenarios where the Advanced Search component
                // is invoked directly via a URL.
                IConfigElement elem = lookupElement(INCLUDE_TYPES_ELEMENT);
                if (elem != null) {
                    String strIncludeTypes = elem.getValue();
                    if (strIncludeTypes != null && strIncludeTypes.length() > 0) {
                        control.setIncludeTypes(strIncludeTypes);
                    }
                    // The descend attribute is applied even when the element's value is empty.
                    Boolean descend = elem.getAttributeValueAsBoolean("descend");
                    if (descend != null) {
                        control.setIncludeTypesDescend(descend.booleanValue());
                    }
                }
            }
        }
    }

    private String getPreviousInstanceLookupKey() {
        // The key is the component id and the primary scope of its config element joined by a
        // newline. Each component and definition pair therefore keeps its own previous-search
        // entry.
        StringBuffer buf = new StringBuffer(256);
        buf.append(getComponentId());
        buf.append('\n');
        buf.append(ConfigService.getPrimaryElementScopeEx(getConfigElement()));
        return buf.toString();
    }

    private void onSearchFullTextInitialized(SearchFullText control) {
        String query = getInitArgs().get("query");
        // Only a null query is skipped, so an empty string still clears the full-text field.
        if (query != null) {
            control.setValue(query);
        }
    }

    private void initFromPreviousSearch() {
        String strKey = getPreviousInstanceLookupKey();
        // Reads the query id that onExit stored under the same key.
        String strQueryId = (String)SessionState.getAttribute(strKey);
        if (strQueryId != null && strQueryId.length() > 0) {
            SearchInfo prevSearchInfo = SearchInfo.getInstance(strQueryId);
            SearchInfo searchInfo = new SearchInfo();
            // When the stored id no longer resolves, nothing is set and the SearchInfo from
            // processRevisedSavedSearch stays.
            if (prevSearchInfo != null) {
                IDfSmartListDefinition smartListDef = prevSearchInfo.getSmartListDefinition();
                if (smartListDef != null) {
                    try {
                        // The new SearchInfo gets the result of copy() rather than the stored
                        // definition object.
                        searchInfo.setSmartListDefinition((IDfSmartListDefinition) smartListDef.copy());
                    } catch (DfException e) {
                        // Removes the stale key before failing, so later inits do not try the same
                        // entry again.
                        SessionState.removeAttribute(strKey);
                        throw new WrapperRuntimeException(e);
                    }
                }
                setSearchInfo(searchInfo);
            }
        }
    }

    public void onExit() {
        try {
            // Builds the current control query into a new smart-list definition on a clone. Only
            // the clone's query id is stored, so the component's own search info is left
            // unchanged.
            if (m_fRendered && getSearchInfo() != null) {
                SearchInfo tmpSearchInfo = (SearchInfo)getSearchInfo().clone();
                IDfSmartListDefinition smartListDef = tmpSearchInfo.getSearchService().newQueryMgr().newSmartListDefinition();
                smartListDef.setQueryDefinition(buildQuery());
                // clear the old query description
                tmpSearchInfo.setSmartListDefinition(smartListDef);
                tmpSearchInfo.setQueryDescription(null);
                SessionState.setAttribute(getPreviousInstanceLookupKey(), tmpSearchInfo.getQueryId());
            }
        }
        catch (CloneNotSupportedException e) {
            throw new WrapperRuntimeException(e);
        }
        catch (DfException de) {
            throw new WrapperRuntimeException(de);
        }
        catch(Exception exp) {
            throw new WrapperRuntimeException(exp);
        }
        // Runs only after saving succeeded. Any failure above is rethrown wrapped before this
        // line.
        super.onExit();
    }

    protected RepositorySearch getRepositorySearch() {
        return m_docbasesearch;
    }

    protected IConfigElement getConfigElement() {
        String strPath = getConfigBasePath();
        // Resolves against the initial context. shouldJump compares this with the element found
        // under the type-changed context.
        return ConfigService.getConfigLookup().lookupElement(strPath, getInitialContext());
    }

    public boolean onSearchScopesUpdated() {
        ArgumentList args = new ArgumentList();
        args.replace("type", getRepositorySearch().getObjectType());
        // Returns false when a jump was scheduled and true otherwise.
        return !shouldJump(args);
    }

    /**
     * If the search needs to jump to a different definition based on the repository context
     */
    protected boolean shouldJump(ArgumentList args) {
        boolean bJumped = false;
        // Both the context and the argument copy get the new type and lose r_object_id, so the
        // element lookup depends on the type and not on an object.
        Context context = new Context(getContext());
        ArgumentList argsNew = new ArgumentList(getInitArgs());
        String type = args.get("type");
        context.set("type", type);
        argsNew.replace("type", type);
        context.remove("r_object_id");
        argsNew.remove("r_object_id");

        // see if we need a new definition
        String strPath = getConfigBasePath();
        IConfigElement element = ConfigService.getConfigLookup().lookupElement(strPath, context);
        IConfigElement currentElement = getConfigElement();
        // Reference comparison: a jump is set only when the new type resolves to a different
        // element instance than the current definition.
        if (element != currentElement) {
            // jump to the correct definition
            Component form = (Component)getTopForm();
            // The component argument makes the top form re-enter this component id under the new
            // context.
            argsNew.replace("component", getComponentId());
            form.setComponentJump(form.getComponentId(), argsNew, context);
            bJumped = true;
        }
        return bJumped;
    }

    public void onRender() {
        super.onRender();
        initHelpButton();
        // Marks the form as shown, which enables the save in onExit.
        m_fRendered = true;
    }

    public void onRenderEnd() {
        if (!m_fBindingErrorHandled) {
            // if there is any error, give the derived class a chance
            // to do any processing.
            m_fBindingErrorHandled = true;
            // The flag is reset before the check, so a binding exception reaches
            // onQueryBindingException only once.
            Exception error = getRepositorySearch().getQueryBindingException();
            if  (error != null) {
                onQueryBindingException(error);
            }
        }
        super.onRenderEnd();
    }

    /**
     * Hook with an empty body that runs when the bound query failed to bind.
     */
    protected void onQueryBindingException(Exception error) {

    }

    private void initHelpButton() {
        Button helpButton = (Button)getControl("help", Button.class);
        if (helpButton != null) {
            // Hidden in a portal environment and shown otherwise. Nothing happens when the form
            // has no help control.
            if (EnvironmentService.getEnvironment().isPortalEnvironment()) {
                helpButton.setVisible(false);
            }
            else {
                helpButton.setVisible(true);
            }
        }
    }

    public boolean onCancelChanges() {
        // Clearing the flag keeps onExit from storing cancelled input as the previous search.
        m_fRendered = false;
        return true;
    }

    public void onRecover() {
        super.onRecover();
        // Rebuilds the transient search info from the query id kept by setSearchInfo.
        m_searchInfo = SearchInfo.getInstance(m_searchInfoQueryId);
    }

    // button event handlers
    // close button handler

    public void onCloseSearch(Control control, ArgumentList args) {
        Form form = getTopForm();
        // Returns through the component mechanism when the top form is a Component, and through
        // the plain form return otherwise.
        if (form instanceof Component) {
            ((Component)form).setComponentReturn();
        }
        else {
            form.setFormReturn();
        }
    }

    protected IDfQueryBuilder buildQuery() throws Exception {
        // Delegates to the control, which throws when its input does not form a valid query.
        return getRepositorySearch().buildQuery();
    }



    // search button handler
    public void onClickSearch(Button control, ArgumentList args) {
        // An invalid form does nothing, so no search info is replaced and no navigation happens.
        if (getIsValid()) {
            try {
                // call buildquery to force validation
                IDfQueryBuilder queryBuilder = buildQuery();
                if (getSearchInfo() == null) {
                    setSearchInfo(new SearchInfo());
                }

                // Works on a clone so the current search info is replaced only once the definition
                // is complete. An existing definition is copied and keeps its description, while a
                // new one starts with the description cleared.
                SearchInfo tmpSearchInfo = (SearchInfo)getSearchInfo().clone();
                IDfSmartListDefinition smartListDef = getSearchInfo().getSmartListDefinition();
                if (smartListDef != null) {
                    smartListDef = (IDfSmartListDefinition)smartListDef.copy();
                }
                else {
                    // clear the query description
                    smartListDef = tmpSearchInfo.getSearchService().newQueryMgr().newSmartListDefinition();
                    tmpSearchInfo.setQueryDescription(null);
                }
                smartListDef.setQueryDefinition(queryBuilder);
                tmpSearchInfo.setSmartListDefinition(smartListDef);
                // set this as the new search info
                setSearchInfo(tmpSearchInfo);
            }
            catch (DfException e) {
                throw new WrapperRuntimeException(e);
            }
            catch(CloneNotSupportedException e) {
                throw new WrapperRuntimeException(e);
            }
            catch(Exception e) {
                throw new WrapperRuntimeException(e);
            }
            // Runs after setSearchInfo, so the navigation arguments carry the new query id.
            doSearch();
        }
    }

    public Boolean getBindingErrorPropagateValue() {
        if (m_bindingErrorPropagate == null) {
            // For a component id of advsearch, the key read is
            // component[id=advsearch].binding_error_propagate.
            m_bindingErrorPropagate = ConfigService.getConfigLookup().lookupBoolean("component[id=" + getComponentId() + "]." + BINDING_ERROR_PROPAGATE, getContext());
        }
        return m_bindingErrorPropagate;
    }


    // execute the search
    protected void doSearch() {
        Context oldContext = new Context(getContext());
        ArgumentList args = new ArgumentList();
        String component = "search";

        // clear out objectId and queryId from the context
        oldContext.remove("objectId");
        oldContext.remove("queryId");

        String type= getSearchInfo().getQueryBuilder().getObjectType();
        oldContext.set("type", type);

        // construct the args
        args.replace("type", type);
        args.replace(PARAM_QUERY_ID, getSearchInfo().getQueryId());
        args.replace("drilldown", String.valueOf(isDrillDownView()));
        args.replace("showwait", String.valueOf(isShowWaitPage()));
        // The query argument also holds the query id, and queryType names that kind of value.
        args.replace("query", getSearchInfo().getQueryId());
        args.replace("queryType", "queryId");

        boolean modal = false;

        // In a portal, the target becomes searchcontainer, with search passed as its component
        // argument, and the call is opened nested.
        if (EnvironmentService.getEnvironment() != null && EnvironmentService.getEnvironment().isPortalEnvironment()) {
            modal = true;
            args.replace("component", component);
            component = "searchcontainer";
        }


        Form form = getTopForm();
        if (form instanceof Component) {
            Form parent = getCallerForm();
            // With a caller other than this form, the call nests only when modal and the caller is
            // a top-level Component; otherwise it return-jumps. Without such a caller, it nests
            // when modal and jumps otherwise. Nothing happens when the top form is not a
            // Component.
            if (parent != null && parent != this) {
                if (modal && (parent.getCallerForm() == null) && (parent instanceof Component)) {
                    ((Component)form).setComponentNested(component, args, oldContext, null);
                }
                else {
                    ((Component)form).setComponentReturnJump(component, args, oldContext);
                }
            }
            else {
                if (modal) {
                    ((Component)form).setComponentNested(component, args, oldContext, null);
                }
                else {
                    ((Component)form).setComponentJump(component, args, oldContext);
                }
            }
        }

    }

    protected SearchInfo getSearchInfo() {
        return m_searchInfo;
    }
    protected void setSearchInfo(SearchInfo info) {
        m_searchInfo = info;
        // Keeps the query id in step for onRecover, and a null info clears it.
        m_searchInfoQueryId = m_searchInfo != null ? m_searchInfo.getQueryId() : null;
    }

    protected boolean isDrillDownView() {
        return m_fDrillDown;
    }
    protected void setDrillDownView(boolean fDrillDown) {
        m_fDrillDown = fDrillDown;
    }

    protected void setShowWaitPage(boolean val) {
        m_fShowWaitPage = val;
    }
    protected boolean isShowWaitPage() {
        return m_fShowWaitPage;
    }

}

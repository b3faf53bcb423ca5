/*
 * Shows search results in a paged datagrid, runs or resumes the search that produces them, and
 * handles what the user does with each result row. onInit turns the arguments into a SearchInfo,
 * then either jumps to a context-specific search component or sets up controls, cluster
 * breadcrumbs and source authentication. When authentication completes, the attributes manager,
 * data provider and execution manager are built in that order. Each render then refreshes the
 * provider and status controls, and onRenderEnd restores any docbase switched for an action and
 * unlocks the SearchInfo. The SearchInfo, result set, data provider and execution manager are
 * shared fields that most handlers read, and the transient ones are rebuilt by onRecover after a
 * failover.
 */
package com.seldevia.webcomponent.library.search;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfObjectPath;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.search.DfUnreachableLocationException;
import com.seldevia.fc.client.search.IDfLocationQueryScope;
import com.seldevia.fc.client.search.IDfQueryEvent;
import com.seldevia.fc.client.search.IDfQueryScope;
import com.seldevia.fc.client.search.IDfQueryStatus;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.client.search.IDfSearchTypeAssistant;
import com.seldevia.fc.client.search.IDfSmartList;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.client.search.IDfSourceStatus;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.dragdrop.IDragSource;
import com.seldevia.web.dragdrop.IDragSourceAction;
import com.seldevia.web.dragdrop.IDropTarget;
import com.seldevia.web.dragdrop.IDropTargetAction;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IContentTransfer;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.common.BreadcrumbService;
import com.seldevia.web.form.control.Image;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.DataPaging;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.format.DateValueFormatter;
import com.seldevia.web.form.control.format.StringLengthFormatter;
import com.seldevia.web.form.control.multiselector.MultiSelectorUtil;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.clipboard.ClipboardCutHandler;
import com.seldevia.web.formext.clipboard.IClipboardCutHandler;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.web.formext.control.cluster.ClusterTreeDefinition;
import com.seldevia.web.formext.control.cluster.SmartNavigationService;
import com.seldevia.web.formext.control.dragdrop.DragDropSupportBuilder;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.web.util.Trace;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.environment.preferences.display.ColumnSelector;
import com.seldevia.webcomponent.library.contenttransfer.checkin.CheckinContainer;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.search.result.ClusterResultSet;
import com.seldevia.webcomponent.library.search.result.SearchResultSet;
import com.seldevia.webcomponent.navigation.ClipboardPasteHandler;
import com.seldevia.webcomponent.navigation.NavigationObservable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Web component that is also the listener for its own controls, navigation preference changes,
 * dialog returns and source authentication, and that answers drag and drop and clipboard requests
 * for the result rows.
 */
public class Search60
    extends com.seldevia.web.formext.component.Component
    implements IControlListener, Observer, IReturnListener, IDragDropDataProvider, IDragSource, IDropTarget, IAuthenticationListener
{
	/**
	 * User-scope preference key for term highlighting; a missing value is read as true, and it
	 * only counts when the highlight configuration tag is enabled.
	 */
	public static final String IS_HIGHLIGHTING_VISIBLE = "ishighlightingvisible";

    /**
     * Icon set on the toggle button by setHighlightingControls when isHighlightActive returns
     * true; the next constant is used when it returns false.
     */
    private static final String ICON_HIGHLIGHT_ON = "icons/termshighlight/highlight_on.gif";
    private static final String ICON_HIGHLIGHT_OFF = "icons/termshighlight/highlight_off.gif";

    // PANELLIST
    public static final String CONTROL_RESULT_COUNT = "resultcount";
    /**
     * Image control whose source and alt text refreshControls switches between the restart icon
     * (search finished) and the stop icon (search running).
     */
    public static final String CONTROL_START_STOP_SEARCH = "startstopsearch";
 
    /**
     * Image control that refreshControls sets to the loading icon while execution runs and to the
     * stopped icon otherwise.
     */
    public static final String CONTROL_PROCESSING_SEARCH = "processingsearch";
    // Column customization elements
    public static final String CONTROL_COLUMNS_CELLLIST = "columnscelllist";
    public static final String ICON_COLUMNS_PREF = "iconcolumnpref";
    /**
     * Shown only while this component executed the query, is not in a cluster view and the
     * execution manager reports it as not completed.
     */
    public static final String ICON_SEARCH_PROCESSING = "icons/search/load.gif";
    public static final String ICON_SEARCH_DONE = "icons/search/load_stop.gif";
    public static final String ICON_EDIT_SEARCH = "icons/search/editsearch.gif";
    public static final String ICON_SAVE_SEARCH = "icons/search/save.gif";
    public static final String ICON_SAVE_SEARCH_TEMPLATE = "icons/search/saveastemplate.gif";
    public static final String ICON_START_SEARCH = "icons/search/restartsearch.gif";
    public static final String ICON_STOP_SEARCH = "icons/search/stopsearch.gif";
	/**
	 * Preference id for the visible result columns, returned by getColumnsPreferenceId; a subclass
	 * overriding that method uses another id.
	 */
	private static final String PREF_CLASSIC_SEARCH = "application.display.classic_search_columns";

    // Component Arguments
    public static final String ARG_QUERY = "query";
    /**
     * Argument whose value selects the title (savedResults) and triggers a docbase restore
     * (lastQuery); onClickAllResults forces it to lastQuery before jumping.
     */
    public static final String ARG_QUERY_TYPE = "queryType";
    /**
     * Dotted cluster id, for example "1.4.2"; onClickClusterLink drops the part after the last dot
     * to reach the parent, "1.4".
     */
    public static final String ARG_CLUSTER_ID = "clusterId";

    // Argument query types
    public static final String DQL_QUERY = "dql";
    public static final String QUERY_DEF = "querydef";
    public static final String QUERY_ID = "queryId";
    /**
     * A query type of this value makes setSearchContext switch the session back to the docbase
     * saved in the SearchInfo properties.
     */
    public static final String LAST_QUERY_TYPE = "lastQuery";
    public static final String SAVED_RESULTS_TYPE = "savedResults";
    // Constants
    public static final String OBJECT_ID = "objectId";
    public static final String STRING_TYPE = "string";
    
    // Controls
    public static final String CONTROL_GRID = "doclistgrid";
    public static final String CONTROL_PAGER = "docpager";
    public static final String CONTROL_DATAPAGESIZE = "sizer";  	//PAGELIST Page Size
    public static final String CONTROL_QUERY_DESCRIPTION = "querydescription";
    public static final String CONTROL_QUERY_TITLE = "querytitle";
    // Labels
    public static final String LABEL_MAXLEN = "80";
    /**
     * Label that refreshNoDataMessage fills with a wait, stopped, no-results, failure,
     * missing-type or no-sources text.
     */
    public static final String CONTROL_NODATA = "searchnodata";
    
    // Highlighting
   	public static final String CONTROL_HIGHLIGHT = "termhithighlightingpanel";
   	/**
   	 * Image inside the highlight panel; it is looked up only when the highlight configuration is
   	 * active.
   	 */
   	public static final String CONTROL_HIGHLIGHT_BUTTON = "togglehighlight";
    // Actions
    public static final String CONTROL_EDIT_SEARCH_ACTION = "editSearchAction";
    public static final String CONTROL_EDIT_TEMPLATE_ACTION = "editTemplateActionControl";
    public static final String CONTROL_SAVE_SEARCH_ACTION = "saveSearchAction";
    public static final String CONTROL_SAVE_SEARCH_TEMPLATE_ACTION = "saveSearchTemplateAction";

    // Category component ids
    private static final String COMPID_CATEGORY_CLASSIC = "categoryclassic";
    /**
     * Used by navigateToCategory in drill-down view; the classic id above is used otherwise.
     */
    private static final String COMPID_CATEGORY_STREAMLINE = "categorydrilldown";

    /**
     * Keys of values stored in the SearchInfo properties map; the sort values are kept as strings
     * and setDataProviderSorting parses mode and direction to int.
     */
    protected static final String SORT_COLUMN = "sort_column_name";
    /**
     * Sort direction string, parsed with Integer.parseInt when sorting is requested.
     */
    protected static final String SORT_DIRECTION = "sort_direction";
    /**
     * Sort mode string, parsed with Integer.parseInt when sorting is requested.
     */
    protected static final String SORT_MODE = "sort_mode";
    /**
     * Holds the docbase that was current before setDocbaseContext switched it, so a later
     * lastQuery reopening can go back to it.
     */
    protected static final String CURRENT_DOCBASE = "current_docbase";

    /**
     * Object ids collected by storeObjectIds for the running action; onActionComplete uses them to
     * refresh rows and then always resets the list to null.
     */
    private transient List<String> m_selectedObjectIds = null;
    /**
     * True unless the init argument drilldown is "false"; it picks drilldown versus doclist, and
     * the streamline versus classic VDM, assembly and category components.
     */
    private boolean m_fDrillDown = true;
    /**
     * When false (init argument showwait="false"), executeQuery blocks until the search has
     * completed.
     */
    private boolean m_fShowWaitPage = true;
    /**
     * Gates setDataProviderSorting; while false the provider is reset to natural document order.
     */
    private boolean m_fSortRequested = false;
    /**
     * True when this component runs the query itself, as reported by SearchInitManager;
     * initResults clears it when the type is unknown or no source is selected, and onRestartSearch
     * sets it again.
     */
    private boolean m_isExecutedSearch;
    //added for handling drag/drop
    private DragDropSupportBuilder m_dragDropSupportBuilder = new DragDropSupportBuilder();

    /**
     * Configuration key for term highlighting; a missing or empty value counts as enabled.
     */
    private static final String HIGHLIGHT_TAG_CONFIGURATION = "highlight_matching_terms";
    // Pointer on previous repository used
    private String m_original_repository = null; 
    /**
     * Set at the end of onInit so a repeated onInit runs only the superclass part.
     */
    private boolean m_isInitDone = false;
    
    //	Non-persistent members
    private transient SearchInfo m_searchInfo;
    private String m_searchInfoQueryId;
    /**
     * Set by initResultsSet to a SearchResultSet or a ClusterResultSet; null until the data
     * provider is first built.
     */
    private transient SearchResultSet m_searchResultSet;
    /**
     * Found in initControls; initDataProvider binds the provider to it, so initControls has to run
     * first.
     */
    private Datagrid m_datagrid;
    private transient SearchResultsProvider m_dataProvider;
    /**
     * Created only when source authentication completes, so getAttributesManager returns null
     * before that.
     */
    private AttributesManager m_attrMgr;
    /**
     * Created only by executeQuery; it stays null when results are shown without running the query
     * here.
     */
    private transient SearchExecutionManager m_searchExecMgr;
    /**
     * Set by initClustering when a cluster id is present; in that case results come from the
     * selected cluster and no query is executed.
     */
    private boolean m_isClusterCall = false;
    /**
     * Created lazily by getClusterContext from the clusterId init argument.
     */
    private transient ClusterContext m_clusterContext;
    /**
     * Set by the preference observer and cleared by onReturn, which uses it to reload all results
     * after a change made in a cluster view.
     */
    private boolean m_isPreferencesChange = false;
    
    // Cluster Links  	
    private static final String BREAD_CRUMB_SEPARATOR = ">";
    /**
     * Names of the breadcrumb controls that initializeClusterLinks fills and shows or hides.
     */
    public static final String CONTROL_LINK_ALLRESULTS = "allresultslink";
    public static final String CLUSTER_BREADCRUMB_PANEL = "clusterLinkPanel";  	
    public static final String SUB_LINK_PANEL = "subClusterLinkPanel";  	
    public static final String FST_SEPARATOR_LABEL = "fstSeparatorLabel";  	
    public static final String CONTROL_LINK_CLUSTER = "clusterLink";  	
    public static final String SND_SEPARATOR_LABEL = "sndSeparatorLabel";  	
    public static final String CLUSTER_LABEL = "clusterLabel";

    // Used to know that result page has been displayed
    private transient boolean m_isResultPageDisplayed;  
    // Keys for JSON format
    public static final String JSON_SHOW_RESULTS = "show_results";
    public static final String JSON_IS_COMPLETED = "is_completed";
    public static final String JSON_RESULTS = "results";
    public static final String JSON_DESCRIPTION = "description";
    // Search Actions
    public static final String EDIT_SEARCH_ACTION = "editsearch";
    public static final String EDIT_TEMPLATE_ACTION = "revisesearchtemplate";
    public static final String SAVE_SEARCH_ACTION = "savesearch";

    /*********************************************************************************/
    // INIT methods
    @Override
    public void onInit(ArgumentList arglist)
    {
        // The superclass init runs on every call; only the search setup below is guarded.
        super.onInit(arglist);

       	// A second onInit keeps the existing SearchInfo, provider and execution instead of
       	// starting the search again.
       	if (m_isInitDone)
       		return;

        // Has to come first, because every later step reads getSearchInfo.
        initSearch(arglist);
        // When the current context maps to another config element, the jump is scheduled and the
        // controls, clustering and authentication are skipped; drag and drop and the observer are
        // still registered.
        if (!processContextSensitiveJump(arglist)) {
            initControls(arglist);
            initClustering(arglist);
            authenticateSources();
        }

        IConfigElement configChunk = lookupElement("dragdrop");
        m_dragDropSupportBuilder.initialize(configChunk);
        // Registers for column preference changes, which arrive in update; onExit removes the
        // registration.
        NavigationObservable.getObservable(this).addObserver(this);

        // Wraps the existing navigation hook rather than replacing it, so the earlier hook stays
        // in the chain.
        setNavigationHook(new SearchNavigationHookWrapper(getNavigationHook()));
        m_isInitDone = true;
    }

    private void newAttributesManager() {
        // Needs the SearchInfo, so it can only run after initSearch; it is called when
        // authentication completes.
        m_attrMgr = new AttributesManager(this, m_searchInfo, getColumnConfigElementName(), getColumnsPreferenceId());
    }

    protected void initAttributes() {
    	// Cluster strategy attributes are added to the mandatory list before the manager's init,
    	// so it starts with the full list.
    	initClusteringAttributes();
        getAttributesManager().init();
    }

	protected AttributesManager getAttributesManager() {
		return m_attrMgr;
	}

    /**
     * Finds the cluster id in one of two places: when the query is not executed here it comes from
     * the stored SearchInfo properties and is pushed into the init args, the cluster context and
     * the client panel; when it is executed here the argument list is copied into the properties.
     * The breadcrumb is then built either way.
     */
    private void initClustering(ArgumentList arglist) {
        // Read and existing clusterId from the argument list
    	m_isClusterCall = false;
    	if (!m_isExecutedSearch) {
    		String cId = (String) getSearchInfo().getProperties().get(ARG_CLUSTER_ID);
    		if (cId != null) {
            	m_isClusterCall = true;
    			getInitArgs().replace(ARG_CLUSTER_ID, cId);
    			getClusterContext().setClusterId(cId);
            	// Tells the client to open the smart navigation panel, because the reopened search
            	// already has a cluster selected.
            	setClientEvent("showSmartNavigationPanel", null);
    		}
    	}
    	else {
    		String cId = arglist.get(ARG_CLUSTER_ID);
    		if (cId != null) {
    			m_isClusterCall = true;
    			// Stored in the SearchInfo so a later reopening of this search restores the same
    			// cluster.
    			getSearchInfo().getProperties().put(ARG_CLUSTER_ID, cId);
    		}
    	}
    	
 		// Runs after m_isClusterCall is decided, because that flag chooses whether the breadcrumb
 		// panel is shown at all.
 		initializeClusterLinks();
	}

	/**
	 * Only when the clustering service is available, adds the attributes of the primary and
	 * secondary strategy of every cluster tree definition to the mandatory list without
	 * duplicates, so the results carry what the clustering needs.
	 */
	private void initClusteringAttributes() {
		List<String> newAttributes;
    	/* INITIALIZE CLUSTERING ATTRIBUTES */
    	if (SmartNavigationService.isContentClusteringServiceAvailable()) {
    		newAttributes = getAttributesManager().getMandatory();    			

    		SmartNavigationService clusterSvc = new SmartNavigationService(getContext());
    		clusterSvc.load();

    		Iterator<ClusterTreeDefinition> itClusterTreeDefinition = clusterSvc.getClusterTreeDefinition();
            while (itClusterTreeDefinition.hasNext()) {
            	ClusterTreeDefinition ctd = itClusterTreeDefinition.next();

    			List attributStrategy1 = ctd.getPrimaryStrategy().getAttributesList();
                addOnceAttributeList(newAttributes, attributStrategy1);

     			List attributStrategy2 = ctd.getSecondaryStrategy().getAttributesList();
                addOnceAttributeList(newAttributes, attributStrategy2);
            }
            getAttributesManager().setMandatory(newAttributes);
    	}
	}

	/**
	 * Appends each strategy attribute that is not already present and keeps the first order; for
	 * example mandatory [a, b] with strategy [b, c] gives [a, b, c].
	 */
	private void addOnceAttributeList(List<String> newAttributes, List<String> attrStrategy) {
		for (String currAttr: attrStrategy) {
			if (!newAttributes.contains(currAttr)) {
				newAttributes.add(currAttr);
			}
		}
	}

    /**
     * Built once from the clusterId init argument; later changes to that argument reach it only
     * through setClusterId, as initClustering does.
     */
    private ClusterContext getClusterContext() {
    	if (m_clusterContext == null) {
    		m_clusterContext = new ClusterContext(getInitArgs().get(ARG_CLUSTER_ID));
    	}
    	return m_clusterContext;
    }
    
	/*****************************************************/
	/* MANAGE CLUSTERS HERE                              */
	/*****************************************************/
    public void launchClusteringPref(Control control, ArgumentList control_arglist) {
        // Opens search preferences nested with this component as return listener, so closing it
        // calls onReturn.
        control_arglist.add("component", "search_preferences" );
        Context context = new Context(getContext());
        setComponentNested("preferences", control_arglist, context, this );
    }
    
	/**
	 * Builds the breadcrumb "All results (N) > [parent cluster link >] cluster label" when showing
	 * a cluster, and hides the whole panel otherwise.
	 */
	private void initializeClusterLinks() {
		if (m_isClusterCall) {
			Link linkAllResults = (Link)getControl(CONTROL_LINK_ALLRESULTS, Link.class);
			Panel panelCluster = (Panel)getControl(CLUSTER_BREADCRUMB_PANEL, Panel.class);//clusterLinkPanel
			Panel panelSubCluster = (Panel)getControl(SUB_LINK_PANEL, Panel.class);// subLinkPanel
			Label sep1 =(Label)getControl(FST_SEPARATOR_LABEL, Label.class);//fstSeparatorLabel
			Link clusterLink =(Link)getControl(CONTROL_LINK_CLUSTER, Link.class);// clusterLink
			Label sep2 = (Label)getControl(SND_SEPARATOR_LABEL, Label.class);//sndSeparatorLabel
			Label clusterLabel = (Label)getControl(CLUSTER_LABEL, Label.class);//clusterLabel

			// Counts the whole search, not the cluster, so the link shows how many results the
			// unfiltered view has.
			int totalResults = getTotalSearchResultsNb();
			// For 42 results the link reads the localized MSG_ALL_RESULTS text followed by "
			// (42)".
			linkAllResults.setLabel(getNlsClass().getString("MSG_ALL_RESULTS", LocaleService.getLocale()) + " (" + totalResults + ")");	
			linkAllResults.setToolTip(getNlsClass().getString("MSG_SHOW_ALL_RESULTS", LocaleService.getLocale()) );

			String clusterInformationVisual = ClusterContext.createClusterLabel(getClusterContext().getSelectedCluster());
			
			// manage visibility of the panels
			panelCluster.setVisible(true);
			// A top-level cluster shows one separator and its label; a subcluster also shows its
			// parent as a clickable link and a second separator.
			if (!getClusterContext().isSubcluster()) {
				sep1.setLabel(BREAD_CRUMB_SEPARATOR);
				sep1.setVisible(true);
				panelSubCluster.setVisible(false);
				clusterLabel.setLabel(clusterInformationVisual);
				clusterLabel.setVisible(true);
			}
			else {
				String clusterInformationVisualMaster = ClusterContext.createClusterLabel(getClusterContext().getParentCluster());
				sep1.setLabel(BREAD_CRUMB_SEPARATOR);
				sep1.setVisible(true);
				panelSubCluster.setVisible(true);				
				clusterLink.setLabel(clusterInformationVisualMaster);
				clusterLink.setVisible(true);
				sep2.setLabel(BREAD_CRUMB_SEPARATOR);
				sep2.setVisible(true);
				clusterLabel.setLabel(clusterInformationVisual);
				clusterLabel.setVisible(true);				
			}
		}
		else {
			Panel clusterPanel = (Panel)getControl(CLUSTER_BREADCRUMB_PANEL, Panel.class);
			clusterPanel.setVisible(false);				
		}
		
	}
	
	/**
	 * With no query processor (results not executed here) the size of the stored results set is
	 * used; otherwise the processor's current result count.
	 */
	private int getTotalSearchResultsNb() {
		int iTotalSearchResultsNb;
		if(getSearchInfo().getQueryProcessor() == null) {
			iTotalSearchResultsNb = getSearchInfo().getResultsSet().size();
		}
		else {
			iTotalSearchResultsNb = getSearchInfo().getQueryProcessor().getResultsSize();
		}
		return iTotalSearchResultsNb;
	}
	
	/**
	 * Moves up one cluster level by cutting the id at its last dot, for example "1.4.2" becomes
	 * "1.4". The id is updated in the init args, the SearchInfo and the client tree before jumping
	 * back to the search component.
	 */
	public void onClickClusterLink(Control control, ArgumentList arglist) {
		ArgumentList parameters = getInitArgs();
		String strCurrentClusterId = (String)parameters.get(ARG_CLUSTER_ID);
		// Relies on the current id containing at least one dot.
		String strMasterClusterId = strCurrentClusterId.substring(0, strCurrentClusterId.lastIndexOf("."));
    	parameters.replace(ARG_CLUSTER_ID, strMasterClusterId);
		getSearchInfo().getProperties().put(ARG_CLUSTER_ID, strMasterClusterId);
		ArgumentList parameterForClient = new ArgumentList();
		parameterForClient.add(ARG_CLUSTER_ID, strMasterClusterId);
		setClientEvent("refreshClusterTreeGroupSelection", parameterForClient);
      setComponentJump("search", parameters, getContext());
	}
	
	/**
	 * Leaves the cluster view and reopens the same search as lastQuery, so the stored results and
	 * docbase are reused; the empty client id clears the tree selection. onReturn calls it with
	 * null arguments, which it does not read.
	 */
	public void onClickAllResults(Control control, ArgumentList arglist) {
		ArgumentList parameters = getInitArgs();
		parameters.remove(ARG_CLUSTER_ID);
    	parameters.replace(ARG_QUERY_TYPE, LAST_QUERY_TYPE);		
		getSearchInfo().getProperties().remove(ARG_CLUSTER_ID);
		ArgumentList parameterForClient = new ArgumentList();
		parameterForClient.add(ARG_CLUSTER_ID, "");
		setClientEvent("refreshClusterTreeGroupSelection", parameterForClient);

		setComponentJump("search", parameters, getContext());
	}

    /** **************************************************************************** */
    /** SEARCH OBJECT MANAGEMENT */
    // Kind of convert invocation arguments (sends by context sensitives on the bus config) in an internal searchinfo object
    protected void initSearch(ArgumentList inputArgs)
    {
        // SearchInitManager turns the invocation arguments into a SearchInfo and decides whether
        // the query must be executed here.
        SearchInitManager SearchInitMgr = new SearchInitManager(this, inputArgs);
        m_searchInfo = SearchInitMgr.getSearchInfo();
        // Kept in a non-transient field so onRecover can find the SearchInfo again after a
        // failover.
        m_searchInfoQueryId = m_searchInfo.getQueryId();
        m_isExecutedSearch = SearchInitMgr.isExecutedSearch();
        // Runs after m_searchInfo is set, because restoring the docbase reads the SearchInfo
        // properties.
        setSearchContext(inputArgs);
    }

	private void initSearchExecution() {
        // initResults may start execution, so the data provider must already exist for
        // executeQuery to attach the manager to it.
        initResults();
        SearchInfo.setLastSearchId(getSearchInfo().getQueryId());
	}

	/**
	 * Reads display options from either the init args or, on restart, the control's arguments; an
	 * option that is missing keeps the current value.
	 */
	protected void initControls(ArgumentList newArgsList) {
        // INIT SHOW DRILLDOWN LISTING
        String drilldown = newArgsList.get("drilldown");
        if (drilldown != null && drilldown.equalsIgnoreCase("false"))
            setDrillDownView(false);
        // INIT SHOW WAIT PAGE
        String waitpage = newArgsList.get("showwait");
        if (waitpage != null && waitpage.equalsIgnoreCase("false"))
            m_fShowWaitPage = false;
        String queryType = newArgsList.get(ARG_QUERY_TYPE);
        String title = "MSG_RESULTS";
        // Saved results get their own title; every other query type shows MSG_RESULTS.
        if (queryType != null && queryType.equals(SAVED_RESULTS_TYPE))
            title = "MSG_SAVED_RESULTS";

        Label titleControl = (Label)getControl(CONTROL_QUERY_TITLE, Label.class);
        titleControl.setLabel(getString(title));

        setHighlightingControls();
        // INIT DATA
        m_datagrid = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);
        DataPaging pager = (DataPaging)getControl(CONTROL_PAGER, DataPaging.class);
        // These handlers wait for enough results from a running search before moving the page.
        pager.setEventHandler("onnextpage", "onNextPageClicked", this);
        pager.setEventHandler("onlastpage", "onLastPageClicked", this);

        // Makes onControlInitialized run for each control, which sets the completion callback of
        // action controls.
        addControlListener(this);
    }

    // Returns false if the query's object type is unknown to the metadata docbase
    private boolean checkQueryTypeExists() {
        // Asks the query definition's metadata manager for a type assistant of the query type; a
        // null assistant means the type is unknown there, and a DfException is rethrown unchecked.
        boolean ret = true;
        String type = getType();
        SearchInfo info = getSearchInfo();
        try {
            if (info.getSmartListDefinition().getQueryDefinition().getMetadataMgr().getTypeAssistant(type) == null) {
                ret = false;
            }

        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
        return ret;
    }

    /**
     * After a failover the transient fields are null; the SearchInfo is looked up again by id, and
     * the provider and execution are rebuilt, which can run the query again.
     */
    public void onRecover() {
    	// refresh searchinfo, it may have been restarted
        super.onRecover();
    	m_searchInfo = SearchInfo.getInstance(m_searchInfoQueryId);
        if (m_searchInfo != null) {
            // restart the datagrid
            initDataProvider();
            // restart search execution, useful for subquery search
            initSearchExecution();
        } else {
            // Without the SearchInfo nothing can be shown, so recovery fails with an unchecked
            // error.
            throw new WrapperRuntimeException("Could not retrieve searchinfo by its Id after a failover");
        }
    }

    /** **************************************************************************** */
    /** CONTEXT SENSITIVE SEARCH MANAGEMENT Used to manage context sensitive search, computes target location for current
     * entry point and store it in initargs map */
    protected boolean processContextSensitiveJump(ArgumentList arglist)
    {
        // Computes the config element for a context carrying the query type and container id; when
        // it differs from this component's own element, a jump to the same component id is
        // scheduled on the top form and true tells onInit to skip control setup.
        boolean ret = false;
        Context searchContext = new Context(getContext());
        ArgumentList initArgs = new ArgumentList(getInitArgs());
        // Compute destination component options
        setComponentNavigationParams(searchContext, initArgs);
        // Here we compute destination component for this search
        // Get a data structure to check context and values
        // Get Config file
        String basePath = getConfigBasePath();
        // Gets config for a specific context
        IConfigElement configElement = ConfigService.getConfigLookup().lookupElement(basePath, searchContext);
        // Check if config come from current element
        if (configElement != getConfigElement())
        {
            // Simulate navigational compoenent jump by creating a new component of the appropriate type on the stack
            initArgs.replace("component", getComponentId());
            // Compares element references, so any lookup that resolves to another element object
            // causes the jump.
            setComponentJump(
                ((com.seldevia.web.formext.component.Component)getTopForm()).getComponentId(), initArgs, searchContext);
            ret = true;
        }
        return ret;
    }

    /**
     * Puts the query type and the container object id into both the context and the init args; the
     * old r_object_id is removed first so a stale id is never carried over when the SearchInfo has
     * none.
     */
    private void setComponentNavigationParams(Context context, ArgumentList initArgs)
    {
        String docType = getType();
        initArgs.replace("type", docType);
        context.set("type", docType);

        // Search context
        initArgs.remove("r_object_id");
        context.remove("r_object_id");
        String containerId = getSearchInfo().getObjectId();
        if (containerId != null && containerId.length() > 0)
        {
            initArgs.replace("r_object_id", containerId);
            context.set("r_object_id", containerId);
        }
    }

    /** **************************************************************************** */
    /** RENDER METHODS */
    public void onRender()
    {
        // refreshDisplay calls onRecover when the provider or result set is missing, so rendering
        // also recovers from a failover.
        super.onRender();
        refreshDisplay();
        // Keeps the query id in the context so datagrid action buttons get the same id when the
        // component is moved.
        setSearchActionsContext();
        // Turns the execution manager's pending status events into user messages once.
        displayMessage();
    }

    /*
     * set the queryId in the context in order to have the same queryId in datagrid action button even in case of
     * portability
     */
    private void setSearchActionsContext() {
        if (getSearchInfo().getQueryId() != null) {
            getContext().set("queryId", getSearchInfo().getQueryId());
        }
    }

    /**
     * Switches back the docbase changed for a clicked object before the superclass finishes
     * rendering, then unlocks the SearchInfo for this request.
     */
    public void onRenderEnd()
    {
        //reinit docbase setting
        restoreCurrentDocbase();
        // Set super behaviour
        super.onRenderEnd();
        if (getSearchInfo() != null)
            getSearchInfo().unlock();
    }

    public void onExit()
    {
    	// remove registration to observer pattern
        Observable observable = NavigationObservable.getObservable(this);
        if (observable != null) {
            observable.deleteObserver(this);
        }
        // Outside a portal, execution stops only when the caller is a form other than the top form
        // and this one, so an inner subsearch popping back does not stop the outer search.
        if (EnvironmentService.getEnvironment() == null || !EnvironmentService.getEnvironment().isPortalEnvironment()) {
        	Form callerForm = getCallerForm();
        	// checking if the search component is this one avoids stopping execution if pop transparent is performed on an inner subsearch component
        	if (m_searchExecMgr != null && callerForm != null && callerForm != getTopForm() && callerForm != this) {
        		m_searchExecMgr.stopExecution();
        	}
        }
        // unlock searchinfo
        if (getSearchInfo() != null)
            getSearchInfo().unlock();
        super.onExit();
    }

    /** manage the highlighted app method */
    public boolean isHighlightActive()
    {
    	// Priority to tag setting
    	boolean isHighlightActive = isHighlightConfigurationActive();
    	// Priority to preference value
    	if (isHighlightActive) {
    		isHighlightActive = getHighlightPreference();
    	}
		return isHighlightActive;
    }

	/** Returns true if the configuration state is active */
	private boolean isHighlightConfigurationActive() {
		// Boolean.valueOf gives true only for "true" in any case, so a value such as "yes"
		// disables highlighting.
		String configHighlightState = this.lookupString(HIGHLIGHT_TAG_CONFIGURATION);
		boolean tagConfigurationState;
		if (configHighlightState != null && configHighlightState.length() != 0)  {
			tagConfigurationState = Boolean.valueOf(configHighlightState);
		}
		else {
			tagConfigurationState = true;
		}
		return tagConfigurationState;
	}
    
    private boolean getHighlightPreference() {
        // Reads the user-scope preference; a missing value counts as true and a preference error
        // is rethrown unchecked.
        IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
        try {
            Boolean value = pref.lookupBoolean(IS_HIGHLIGHTING_VISIBLE, EnvironmentConfigScope.USER);
            if (value == null) {
            	value = true;
            }
            return value;
        }
        catch (EnvironmentPreferenceException e) {
            throw new WrapperRuntimeException(e);
        }

	}

    private void setHighlightPreference(boolean isHighlightActive) {
        IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
        try {
            // Written in user scope, so the choice applies to this user's later searches as well.
            pref.writeBoolean(IS_HIGHLIGHTING_VISIBLE, isHighlightActive, EnvironmentConfigScope.USER);
        }
        catch (EnvironmentPreferenceException e) {
            throw new WrapperRuntimeException(e);
        }
    }
    
    /**
     * Flips the stored preference and updates the icon; the panel stays hidden if the
     * configuration disables highlighting.
     */
    public void onToggleHighlight(Control control, ArgumentList arglist)
    {
        if (getHighlightPreference()) {
            setHighlightPreference(false);
        } else {
            setHighlightPreference(true);
        }
        setHighlightingControls();
    }

	/**
	 * The panel is optional in the layout; its visibility follows the configuration tag and the
	 * button icon follows the combined configuration and preference state.
	 */
	private void setHighlightingControls() {
		Panel highlightPanel = (Panel)getControl(CONTROL_HIGHLIGHT, Panel.class);
		if (highlightPanel != null) {//configurable
			highlightPanel.setVisible(isHighlightConfigurationActive());
			// Then set the icon on the button
			if (isHighlightConfigurationActive()) {
		        Image toggleButton = (Image)getControl(CONTROL_HIGHLIGHT_BUTTON, Image.class);	
		        if (toggleButton != null) {
		            if (isHighlightActive()) {
		                toggleButton.setSrc(ICON_HIGHLIGHT_ON);
		            } else {
		                toggleButton.setSrc(ICON_HIGHLIGHT_OFF);
		            }
		        }
			}
		}
	}

    /**
     * Only acts when setDocbaseContext recorded a switch; if the session is no longer connected to
     * that docbase it throws, otherwise it switches back and clears the record so a second call
     * does nothing.
     */
    protected void restoreCurrentDocbase() 
    {
        if (m_original_repository != null && m_original_repository.length() > 0)
        {
            if (SessionManagerHttpBinding.isConnectedToDocbase(m_original_repository))
            {
                SessionManagerHttpBinding.setClientDocbase(m_original_repository);
                m_original_repository = null;
            } else
            {
                throw new WrapperRuntimeException("Impossible to restore connection to the current docbase "
                    + m_original_repository);
            }
        }
    }

//  Try to change current web docbase context according to the one each object belongs to
    protected void setDocbaseContext(String objectId)
    {
        // Only the first switch records the original, so after several switches the restore still
        // goes back to the docbase that was current before any of them; it is also saved in the
        // SearchInfo for a lastQuery reopening.
        if (m_original_repository == null) {
            m_original_repository = SessionManagerHttpBinding.getCurrentDocbase();
            getSearchInfo().getProperties().put(CURRENT_DOCBASE, m_original_repository);
        }

        try {
            // The docbase comes from the object id; a null or empty name leaves the current
            // docbase unchanged.
            String reponame = DocbaseUtils.getDocbaseNameFromId(new DfId(objectId));
            if (reponame != null && reponame.length() > 0) {
                SessionManagerHttpBinding.setClientDocbase(reponame);
            }
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
    }

    private void setSearchContext(ArgumentList newArgsList) {

        String savedQueryType=newArgsList.get(ARG_QUERY_TYPE);

        // Only a lastQuery reopening restores the docbase; other query types keep the session's
        // current docbase.
        if (LAST_QUERY_TYPE.equals(savedQueryType)) {

            restoreDocbaseContext();

        }
    }

    /**
     * Switches the session to the docbase saved with the search only when both names are known and
     * differ.
     */
    private void restoreDocbaseContext() {

        String sessionCurrentDocbase = SessionManagerHttpBinding.getCurrentDocbase();

        SearchInfo searchInfo = m_searchInfo;

        String searchCurrentDocbase = (String) searchInfo.getProperties().get(CURRENT_DOCBASE);

        if (searchCurrentDocbase != null && sessionCurrentDocbase != null

        &&
        !sessionCurrentDocbase.equals(searchCurrentDocbase)) {

            SessionManagerHttpBinding.setClientDocbase(searchCurrentDocbase);

        }

    }

    private String getResultsPage()
    {
        // Every navigation in this component returns to the "start" page.
        return "start";
    }

    /************************************************************************/
    /************************************************************************/
    /*************** Dialog switch methods **********************************/

    private boolean shouldShowQueryDefinition(ActionControl actionControl, ArgumentList arglist)
    {
        // Only the edit-search action control with shift, ctrl or alt reported as "true" shows the
        // query definition instead of running the action; for example ctrlKeyPressed=true does so.
        boolean ret = false;
        if (actionControl != null && CONTROL_EDIT_SEARCH_ACTION.equals(actionControl.getName())) {
            String modifiers[] = {"shiftKeyPressed","ctrlKeyPressed", "altKeyPressed"};
            for (int i = 0; i < modifiers.length && !ret; i++) {
                String val = arglist.get(modifiers[i]);
                if (val != null && val.equals("true")) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    private void showQueryDefinition()
    {
        // Sends the query id to the client, which shows the definition itself.
        ArgumentList argsList = new ArgumentList();
        argsList.add(SearchInfo.QUERYID_PARAM, getSearchInfo().getQueryId());
        setClientEvent("showQuery", argsList);
    }

    /*************************************************************************/
    /*************************************************************************/
    /* COLUMN CUSTOMIZATION */
    public void onClickColumnsPrefs(Control control, ArgumentList controlArgs)
    {
        // The current columns are the default selection; with a component id of "search" the
        // config root would be "component[id=search].columns_list".
        List defaultSelection = getAttributesManager().getColumnsAsList();
        String root = "component[id=" + getComponentId() + "]." + getColumnConfigElementName();
        ColumnSelector.launchColumnPreferenceComponent(this, this, getContext(), controlArgs, root, getColumnsPreferenceId(), defaultSelection);
    }

    public void onReturn(Form activeForm, Map returnArgs)
    {
        // Column selection comes back as an encoded list; without it the column settings are left
        // unchanged.
        String columnslist = (String)returnArgs.get("selectedColumns");
        if (columnslist != null)
        {
            List selectedColumns = MultiSelectorUtil.decodeItemList(columnslist);
            getAttributesManager().update(selectedColumns);
            updateDataProviderCustomAttr();
        }
        // Refresh full list of results
        boolean refreshData = (m_isClusterCall && m_isPreferencesChange);
        m_isPreferencesChange = false;
        if (refreshData) {
        	onClickAllResults(null, null);
        }
    }

    /*************************************************************************/
    /*************************************************************************/
    /*************** Status click methods **********************************/
    public void onClickStatus(Control control, ArgumentList arglist)
    {
        // Opens the monitoring or status container for this query, depending on whether the
        // extended search option is enabled, with the same type and container context as the
        // search.
        Context context = new Context(getContext());

        ArgumentList initArgs = new ArgumentList(getInitArgs());
        setComponentNavigationParams(context, initArgs);
        initArgs.replace(SearchInfo.QUERYID_PARAM, getSearchInfo().getQueryId());

        if (SearchUtil.isExtendedSearchOptionEnabled()) {
            initArgs.replace("component", "searchmonitoring");
            setComponentNested("searchmonitoringcontainer", initArgs, context, null);
        } else {
            initArgs.replace("component", "searchstatus");
            setComponentNested("searchstatuscontainer", initArgs, context, null);
        }
    }

    // LISTENER METHODS
    public void onLastPageClicked(Control control, ArgumentList arglist)
    {
        // Last page selected, sync with execution manager
        if (m_isExecutedSearch && null != m_searchExecMgr)
            m_searchExecMgr.waitForCompletion();
        // The wait above is needed because the last page index depends on the final result count.
        m_dataProvider.lastPage();
        setComponentPage(getResultsPage());
    }

    /**
     * Waits until the next page can be filled: with getCurrentPage() 2 and a page size of 10 it
     * waits for 30 results before moving.
     */
    public void onNextPageClicked(Control control, ArgumentList arglist)
    {
        // Next page selected, sync with execution manager
        int nbExpectedArrivingResultsCinceLastPage = (m_dataProvider.getCurrentPage()+1) * m_dataProvider.getPageSize();
        if (m_isExecutedSearch && null != m_searchExecMgr)
            m_searchExecMgr.waitForEnoughResults(nbExpectedArrivingResultsCinceLastPage);
        m_dataProvider.nextPage();
        setComponentPage(getResultsPage());
    }

    /**
     * Sends onExecuteQuery and records that the result page has been shown, so status polling
     * stops asking the client to show it.
     */
    public void onShowResults(Control control, ArgumentList arglist)
    {
        setOnExecuteQueryEvent();
        setComponentPage(getResultsPage());
        m_isResultPageDisplayed = true;
    }

    public final boolean isResultPageDisplayed() {
        return m_isResultPageDisplayed;
    }

    /**
     * Client event carrying the query id; it makes the client display this query's results.
     */
    private void setOnExecuteQueryEvent() {
    	ArgumentList onExecuteQueryArgs = new ArgumentList();
        onExecuteQueryArgs.add(SearchInfo.QUERYID_PARAM, getSearchInfo().getQueryId());
        setClientEvent("onExecuteQuery", onExecuteQueryArgs);
    }

    // Stop the search
    public void onStopSearch(Control control, ArgumentList arglist)
    {
        // Stops only an execution started here that is neither in status 8 (stopped) nor
        // completed; if results were not yet shown, the client is told to show them first.
        if (m_isExecutedSearch && getSearchInfo().getQueryStatus().getStatus()!= 8 && !m_searchExecMgr.isExecutionCompleted()) {
            if (!m_isResultPageDisplayed) {
                setOnExecuteQueryEvent();
            }
            m_searchExecMgr.stopExecution();
        }
        setComponentPage(getResultsPage());
    }

    // restart the search
    public void onRestartSearch(Control control, ArgumentList arglist)
    {
        // Repeats the init sequence without source authentication; the provider is rebuilt before
        // execution so the new manager is attached to the new provider.
        m_isResultPageDisplayed = false;
        m_isExecutedSearch = true;
        initControls(arglist);
        initClustering(arglist);
        initDataProvider();
        initSearchExecution();
    }

    public void onUpdateSearchStatus(Control control, ArgumentList arglist)
    {
        // Number of results the current page needs, for example page 0 with size 10 gives 10.
        int nbMaxDisplayedResults = (m_dataProvider.getCurrentPage()+1) * m_dataProvider.getPageSize();
        Label resultDescription = (Label)getControl(CONTROL_QUERY_DESCRIPTION,Label.class);
        Map columnValues = new HashMap();
        // The JSON for the client polling has three cases: no live execution or a cluster view, a
        // stopped query (status 8), or a running one; only the running case can ask for the
        // results page.
        if (!m_isExecutedSearch || m_isClusterCall) {
            columnValues.put(JSON_SHOW_RESULTS, false);
            columnValues.put(JSON_IS_COMPLETED, true);
            columnValues.put(JSON_DESCRIPTION, formatValue(resultDescription.getLabel(), Integer.valueOf(LABEL_MAXLEN)));
            columnValues.put(JSON_RESULTS, Integer.valueOf(getResultSet().getResultsCount() ));
        } else {
            if (m_searchInfo.getQueryProcessor().getQueryStatus().getStatus()==8) { //after stopQuery
                columnValues.put(JSON_SHOW_RESULTS, false);
                columnValues.put(JSON_IS_COMPLETED, true);
                columnValues.put(JSON_RESULTS, Integer.valueOf(m_searchInfo.getQueryProcessor().getResultsSize()));
                columnValues.put(JSON_DESCRIPTION, formatValue(resultDescription.getLabel(), Integer.valueOf(LABEL_MAXLEN)));
            }
            else if ((m_searchExecMgr.isEnoughResults(nbMaxDisplayedResults) && !m_isResultPageDisplayed)) {
                // Sent once, the first time enough results have arrived for the current page; the
                // flag stops later polls from sending it again.
                columnValues.put(JSON_SHOW_RESULTS, true);
                m_isResultPageDisplayed = true;
            } else {
                columnValues.put(JSON_SHOW_RESULTS, false);
                // While still running, the client gets the completion state, the count loaded so
                // far and a description cut to LABEL_MAXLEN characters.
                columnValues.put(JSON_IS_COMPLETED, m_searchExecMgr.isExecutionCompleted());
                columnValues.put(JSON_RESULTS, Integer.valueOf(getResultSet().getResultsCount() ));
                columnValues.put(JSON_DESCRIPTION, formatValue(getResultsDescription(), Integer.valueOf(LABEL_MAXLEN)));
            }
        }
        // Replies to the polling request with the map as JSON instead of rendering the page.
        setRedirectJsonRendererUrl(columnValues);
    }
    /**************************************************************************************/
    /** ACTIONS **************************************************************************/
    public void onaction(final ActionControl actionControl, final ArgumentList arglist)
    {
        // A modified click on the edit-search control only shows the query; every other action
        // goes through object authentication first.
        if (shouldShowQueryDefinition(actionControl, arglist)) {
            showQueryDefinition();
        } else {
            // The ids are collected before authentication so the launcher knows which objects, and
            // their docbases, need credentials.
            storeObjectIds(arglist, actionControl);
            ActionAuthenticateLauncher actAuthLauncher = new ActionAuthenticateLauncher
            		(this, m_selectedObjectIds, new IAuthenticationListener() {
				
				public void onAuthenticationCompleted(boolean succeeded) {
					if (succeeded) {
			            // The superclass runs the action only when authentication succeeded; on
			            // failure nothing is done.
			            Search60.super.onaction(actionControl, arglist);
					}
				}
			});
            
            actAuthLauncher.authenticate();
        }
    }

    /**
     * Records the objects an action works on, or null for dialog actions without an "action"
     * argument, so onActionComplete only refreshes rows for object actions.
     */
    private void storeObjectIds(ArgumentList arglist, ActionControl actionControl) {
        m_selectedObjectIds = null;

        // don't store objects ids for dialog actions
        if (arglist.get("action") == null) {
            return;
        }

        m_selectedObjectIds = new ArrayList(10);

        if (actionControl instanceof ActionMultiselect) {
            // if a multiselect action then action is made on all selections
            ActionMultiselect multiselect = (ActionMultiselect)actionControl;

            // One character per row, '1' meaning selected; for example "0110" takes the object ids
            // of rows 1 and 2, skipping rows whose id is empty.
            String selection = arglist.get("selection");
            if (selection != null) {
                ArgumentList[] objectItemArgs = multiselect.getMultiselectItemArgs();

                for (int i = 0; i < selection.length(); i++) {
                    if (selection.charAt(i) == '1') {
                        if (objectItemArgs[i].get(OBJECT_ID) != null && objectItemArgs[i].get(OBJECT_ID).length() > 0) {
                            m_selectedObjectIds.add(objectItemArgs[i].get(OBJECT_ID));
                        }
                    }
                }
            } else {
                // generic menu case
                ArgumentList genericItemArguments = multiselect.getGenericItemArgs();

                // The generic menu works on a single item, taken only when its object id is
                // non-empty.
                if (genericItemArguments != null) {
                    if (genericItemArguments.get(OBJECT_ID) != null && genericItemArguments.get(OBJECT_ID).length() > 0) {
                        String objectId = genericItemArguments.get(OBJECT_ID);
                        m_selectedObjectIds.add(objectId);
                    }
                }
            }
        } else {
            // else the action is made on the object itself
            if (arglist.get(OBJECT_ID) != null && arglist.get(OBJECT_ID).length() > 0) {
                m_selectedObjectIds.add(arglist.get(OBJECT_ID));
            }
        }

        // keep the context docbase for the object concerned by the action
        if (m_selectedObjectIds != null && !m_selectedObjectIds.isEmpty()) {
            // The first selected object decides the docbase for the action; onRenderEnd switches
            // back.
            setDocbaseContext(m_selectedObjectIds.get(0));
        }
    }

    // Try to navigate into given path in the given docbase
    // By default, set component page to the end of the current page and selects the tab assigned to the doclist
    // navigation component
    protected void navigateToFolder(String repositoryName, String path)
    {
        // An empty path navigates to the default folder view without a folderPath argument.
        if (path == null || path.length() == 0) {

            navigateToFolderPath(null);

        } else {
            IDfSession session = null;
            try
            {
                // A session for the named repository is taken and always released in the finally
                // block.
                session = SessionManagerHttpBinding.getSessionManager().getSession(repositoryName);
                // A path that matches no object falls back to the default folder view.
                IDfSysObject sysObject = (IDfSysObject)session.getObjectByPath(path);
                if (sysObject == null)
                {
                    navigateToFolderPath(null);
                } else
                {
                    String type = sysObject.getTypeName();
                    // Categories and taxonomies open the category component by object id; any
                    // other type is treated as a folder path.
                    if (type.equals("dm_category") || type.equals("dm_taxonomy"))
                    {
                        navigateToCategory(sysObject.getObjectId().getId());
                    } else
                    {
                        // it is a folder
                        navigateToFolderPath(path);
                    }
                }
            } catch (DfException e)
            {
                // Fetch errors are reported as non-fatal, so the search page stays usable.
                setCannotFetchError(e);
            } finally
            {
                if (session != null)
                {
                    SessionManagerHttpBinding.getSessionManager().release(session);
                }
            }
        }
    }

    private void setCannotFetchError(DfException e)
    {
        // Sets both the return error and a non-fatal page error; the exception may be null when
        // the cause is a missing docbase.
        setReturnError("MSG_CANNOT_FETCH_OBJECT", null, e);
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_FETCH_OBJECT", e);
    }

    public void onClickContainer(Control control, final ArgumentList arglist) {
        // A container click authenticates against the one object before navigating.
        String objectId = arglist.get(OBJECT_ID);

        List<String> objectIds = new ArrayList<String>(1);
        objectIds.add(objectId);
        // Final copy so the anonymous listener can pass the id on.
        final String strObjectId = objectId;
        
        ActionAuthenticateLauncher actAuthLauncher = new ActionAuthenticateLauncher
        		(this, objectIds, new IAuthenticationListener() {
			
			public void onAuthenticationCompleted(boolean succeeded) {
				if (succeeded) {
					onClickContainerComplete(strObjectId, arglist);				}
			}
		});
        
        actAuthLauncher.authenticate();

    }
    
    /**
     * Opens the clicked object's primary folder; navigateToFolder then decides between folder and
     * category view.
     */
    private void onClickContainerComplete(String objectId, ArgumentList arglist) {
        try {
            setDocbaseContext(objectId);
            // Force absolute mode
            BreadcrumbService.getBreadcrumbService().setModeToAbsolute();
            // put the navigation to folder, it will determine if we are in a category case or not
            String fullpath = FolderUtil.getPrimaryFolderPath(objectId);
            // The repository is taken from the object id, so objects from other docbases open in
            // their own repository.
            navigateToFolder(DocbaseUtils.getDocbaseNameFromId(new DfId(objectId)), fullpath);
        } catch (DfException e) {
            setCannotFetchError(e);
        }
    }

    public void onClickDocbaseObject(Link link, ArgumentList arglist) {
        // The clicked object is authenticated alone before it is opened.
        String objectId = arglist.get(OBJECT_ID);

        List<String> objectIds = new ArrayList<String>(1);
        objectIds.add(objectId);
        final String strObjectId = objectId;
        
        ActionAuthenticateLauncher actnPwd = new ActionAuthenticateLauncher(this, objectIds, 
                new IAuthenticationListener() {
    			
                 public void onAuthenticationCompleted(boolean succeeded) {
    				if (succeeded) {
    					onClickDocbaseObjectComplete(strObjectId, arglist);
    				}
    			}
    		});
            
        actnPwd.authenticate();
    }

	/**
	 * Folders are navigated to; other objects must exist and have a type known to the metadata
	 * docbase, then open with this priority: virtual document, assembly, empty content (view if
	 * allowed, else an error), checked out with a non-http transfer (editfile), otherwise view.
	 */
	private void onClickDocbaseObjectComplete(String objectId, ArgumentList arglist) {
		if (FolderUtil.isFolderType(objectId)) {
            setDocbaseContext(objectId);
            // Full folder path built from the id, used as the navigation target.
            String path = FolderUtil.getFullFolderPathFromIds(objectId);
            //Force absolute mode
            BreadcrumbService.getBreadcrumbService().setModeToAbsolute();
            try {
            	navigateToFolder(DocbaseUtils.getDocbaseNameFromId(new DfId(objectId)), path);
            } catch (DfException e) {
            	setCannotFetchError(e);
            }
        } else {
        	// Each check reports its own error before returning.
        	if (!checkObjectExists(objectId))
        		return;
        	
        	if (!isObjectTypeSupported(objectId))
        		return;
            setDocbaseContext(objectId);
            try {
                IDfSysObject sysObject = (IDfSysObject)ObjectCacheUtil.getObject(getDfSession(), objectId);
                // A non-null assembled-from id marks the object as an assembly.
                boolean bAssembly = (! sysObject.getAssembledFromId().isNull());
                // Vdms management has higher order of priority
                if (sysObject.isVirtualDocument()) {
                    arglist.add("structureComponent", getVDMComponent());
                    updatePortalEnvArguments(arglist);
                    ActionService.execute("openvirtualdocument", arglist, getContext(), this, null);
                } else if (bAssembly) {
                    arglist.add("structureComponent", getAssemblyComponent());
                    updatePortalEnvArguments(arglist);
                    ActionService.execute("openassembly", arglist, getContext(), this, null);
                } 
                // finally put non structured documents
                else {
                    // With no content the view action runs only if it is available for these
                    // arguments; otherwise a non-fatal "no content" error is shown.
                    if (sysObject.getContentSize() == 0) {
                        if (ActionService.queryExecute("view", arglist, getContext(), this)) {
                            ActionService.execute("view", arglist, getContext(), this, null);
                        } else {
                            Exception e = new Exception();
                            setReturnError("MSG_OBJECT_HAS_NO_CONTENT", null, e);
                            WebComponentErrorService.getService().setNonFatalError(this, "MSG_OBJECT_HAS_NO_CONTENT", e);
                        }
                    } else {
                        IContentTransfer contentTransferSvc = EnvironmentService.getEnvironment().getContentTransferContract();
                        boolean httpEnabled = true;
                        // The http content transfer turns off direct editing, so a checked-out
                        // object then opens in view.
                        if (contentTransferSvc != null && contentTransferSvc.getContentTransferMechanism().equals("http"))
                            httpEnabled = false;
                        if (sysObject.isCheckedOutBy(null) && httpEnabled)
                        {
                            ActionService.execute("editfile", arglist, getContext(), this, null);
                        } else {
                            ActionService.execute("view", arglist, getContext(), this, null);
                        }
                    }
                }
            } catch (DfException e) {
                //reinit docbase setting
                restoreCurrentDocbase();
                // The docbase switched above is restored before the error is rethrown.
                throw new WrapperRuntimeException("onClickDocument()", e);
            }
        }
	}

    // Return true if the object exists
    private boolean checkObjectExists(String objectId) {
        // Fetches the object through its own docbase, switching the current docbase only for the
        // fetch and switching back in the finally block; a missing docbase name, a lost connection
        // or a fetch error all give false.
        boolean bExist = false;
        String currentDocbase = null;
        try
        {
            String repositoryname = DocbaseUtils.getDocbaseNameFromId(new DfId(objectId));
            if (repositoryname == null) {
            	// No exception exists here, so the error is reported with a null cause.
            	setCannotFetchError(null);
            	return false;
            }
            // Check that we are still connected to this docbase
            if (SessionManagerHttpBinding.isConnectedToDocbase(repositoryname)) {
            	
            	// temporary change the current docbase in order to get the session of the object
            	// in case the favorites/circulations docbases differ from the current docbase
            	currentDocbase = SessionManagerHttpBinding.getCurrentDocbase();
                // Uses setCurrentDocbase, while the action paths use setClientDocbase.
                SessionManagerHttpBinding.setCurrentDocbase(repositoryname);//set browser docbase with repositoryname value
                ObjectCacheUtil.getObject(getDfSession(), objectId);
                
            	bExist = true;
            }
            else {
            	//Not connected to the object's docbase
           		setCannotFetchError(null);
            }
        }
        catch (DfException e)
        {
            setCannotFetchError(e);
        }
        finally {
        	// Only a switch that was actually made is undone.
        	if(currentDocbase != null) {
    	        SessionManagerHttpBinding.setCurrentDocbase(currentDocbase);
            }
        }

        return bExist;
    }

    // Return true if the type of the object is supported by the metadata docbase
    private boolean isObjectTypeSupported(String objectId) {
        // Objects in the metadata docbase are always accepted; objects from other docbases are
        // accepted only when their type name is among the metadata docbase's available types,
        // otherwise a non-fatal error names the type and the docbase.
        boolean bExist = false;
        try
        {
        	String metadataRepositoryName = getSearchInfo().getSearchMetadataMgr().getMetadataDocbase();
        	String objectRepositoryName = DocbaseUtils.getDocbaseNameFromId(new DfId(objectId));
            if (!metadataRepositoryName.equals(objectRepositoryName)) {
            	String ObjectType = ObjectCacheUtil.getObject(getDfSession(), objectId).getType().getName();
            	
            	// A null type name gives false without an error message.
            	if (ObjectType != null) {
            		//get the available types for the metadata docbase
				    IDfEnumeration types = getSearchInfo().getSearchMetadataMgr().getAvailableTypes();
				    IDfSearchTypeAssistant currentType = null;
				    while (types.hasMoreElements()) {
				        currentType = (IDfSearchTypeAssistant)types.nextElement();
				        
				        if (ObjectType.equals(currentType.getTypeName())) {
				        	bExist = true;
				        	break;
				        }
				    }
				    
				    if (!bExist) {
				    	WebComponentErrorService.getService().setNonFatalError(this, "MSG_TYPE_NOT_SUPPORTED_BY_METADATADOCBASE", new String[] {ObjectType, metadataRepositoryName}, null);
				    }
            	}
            }
            else {
            	// The metadata repository is equal to the object repository
            	bExist = true;
            }
        }
        catch (DfException e)
        {
            setCannotFetchError(e);
        }

        return bExist;
    }

    private void updatePortalEnvArguments(ArgumentList arglistClone) {
        // Only in a portal, the target gets this component's id and encoded init args so it can
        // come back to these results.
        if (EnvironmentService.getEnvironment().isPortalEnvironment()) {
            arglistClone.replace("home_component", getComponentId());
            arglistClone.replace("home_component_args", ArgumentList.encode(getInitArgs()));
        }
    }

    /**
     * Streamline list in drill-down view, classic list otherwise.
     */
    private String getVDMComponent() {
        String ret = "vdmliststreamline";
        if (!isDrillDownView()) {
            ret = "vdmlist";
        }
        return ret;
    }

    private String getAssemblyComponent() {
        String ret = "assemblyliststreamline";
        if (!isDrillDownView()) {
            ret = "assemblylist";
        }
        return ret;
    }

    /**
     * Opens the drilldown or doclist component; a null path is left out of the arguments.
     */
    protected void navigateToFolderPath(String folderPath) {
        ArgumentList argsList = new ArgumentList();
        if (folderPath != null)
            argsList.replace("folderPath", folderPath);
        updatePortalEnvArguments(argsList);
        if (isDrillDownView()) {
            setComponentJump("drilldown", argsList, getContext());
        } else {
            setComponentJump("doclist", argsList, getContext());
        }
    }

    /**
     * In drill-down view the streamline category tab is also selected on the client; the arguments
     * are rebuilt before the jump so only folderId (and portal return data) is passed.
     */
    private void navigateToCategory(String folderId) {
        ArgumentList argsList = new ArgumentList();
        String compId = COMPID_CATEGORY_CLASSIC;

        if (isDrillDownView()) {
            compId = COMPID_CATEGORY_STREAMLINE;
            argsList.replace("compid", COMPID_CATEGORY_STREAMLINE);
            setClientEvent("selectComponentTab", argsList);
        }
        // no more context sensitive behaviour, should start with objectId and type
        Context context = new Context(getContext());
        // Type and objectId are removed so the category component is not chosen by context.
        context.remove("type");
        context.remove("objectId");
        argsList = new ArgumentList();
        argsList.replace("folderId", folderId);
        updatePortalEnvArguments(argsList);
        setComponentJump(compId, argsList, context);

    }

    /* Observer method */
    public void update(Observable o, Object arg) {
        // Called when column preferences change: the columns are reread from the preference and
        // the provider's custom attributes updated.
        getAttributesManager().update(getColumnsPreferenceId());
        // refresh Data Provider
        updateDataProviderCustomAttr();
        m_isPreferencesChange = true;
        // Force client to refresh, datagrid rendering will only be performed at the client level for customcolumns
        // (datagrid level does not see preference changes)ClientEvents is the only medium for telling the client to
        // refresh
        // For a component
   		setClientEvent("onPrefChange", new ArgumentList());
    }

    /**
     * Requires m_dataProvider, which exists only after initDataProvider.
     */
    private void updateDataProviderCustomAttr() {
        m_dataProvider.setCustomAttributesInQuery(getAttributesManager().getCustomAttributes());
    }
    
    // attributes management
    protected String getColumnConfigElementName()    { return "columns_list"; }	// Element in the xml config pointing to list of attributes

    /**
     * Overridable preference id for the column list; the default is PREF_CLASSIC_SEARCH.
     */
    protected String getColumnsPreferenceId()
    {
        return PREF_CLASSIC_SEARCH;
    }

    protected int getPageSizePreferences()
    {
    	// Looked up with an empty context; when the key is missing the page size is 10.
    	Integer iconConfig = getConfigLookup().lookupInteger("application.display.classic", new Context());
    	int iPageSize = 10;
    	if (iconConfig != null) {
    		iPageSize = iconConfig;
    	}
    	
        return iPageSize;
    }

    public void onControlInitialized(Form form, Control control)
    {
        if (control instanceof ActionControl) {
            ActionControl actionControl = (ActionControl)control;
            // Every action control reports back to onActionComplete, which refreshes the affected
            // rows.
            actionControl.setOnComplete("onActionComplete");
        }
    }

    /**
     * Refreshes the rows of the objects the action worked on, using the ids the checkin container
     * returns; the list is cleared in finally even when the update fails.
     */
    public void onActionComplete(String action, boolean success, Map map)
    {
        // we only update the results if an action which change an object has been made()
        try {
            if (m_selectedObjectIds != null && m_selectedObjectIds.size() > 0 ) {
                // Maps returned ids from the action's result map, so rows whose objects changed
                // identity can be updated.
                Map succesfullyReturnedObjects = CheckinContainer.retrieveReturnObjectIds(map);
                assert(succesfullyReturnedObjects != null): "The map returned by the checkin container should not be null";
				// With no results loaded there are no rows to update.
				if (getResultSet().getResultsCount() > 0) {
					getResultSet().updateObjectRows(m_selectedObjectIds, succesfullyReturnedObjects);
				}
            }
        } finally {
            m_selectedObjectIds = null;
        }
    }

    public boolean canCancelChanges() {
    	// The component holds no pending changes, so cancel and commit are refused.
    	return false;
    }

    public boolean canCommitChanges() {
    	return false;
    }
    /******************************************************************/
    /******************************************************************/
    /*** MISC METHODS *********************/

    private String getResultsDescription() {
        // Chooses one of four messages by full-text versus property search and by whether sources
        // are known; for example description "  contract " with sources "Repo A" gives
        // MSG_FULLTEXT_RESULT_DESCRIPTION with {"Repo A", "contract"}.
        String description = getSearchInfo().getQueryDescription();
        String selectedSources = getSelectedSources();
        Date executionDate = getExecutionDate();

        StringBuffer desc = new StringBuffer(50);

        if (description != null && description.trim().length() >= 1) {
            description = description.trim();
            if (selectedSources.length() == 0) {
                desc.append(getString("MSG_FULLTEXT_NORESULT_DESCRIPTION", new String[] {description}));
            } else {
                desc.append(getString("MSG_FULLTEXT_RESULT_DESCRIPTION", new String[] { selectedSources, description }));
            }
        } else {
            if (selectedSources.length() == 0) {
                desc.append(getString("MSG_PROPERTY_NORESULT_DESCRIPTION"));
            } else {
                desc.append(getString("MSG_PROPERTY_RESULT_DESCRIPTION", new String[] {selectedSources}));
            }
        }
        if (executionDate != null) {
            // The formatter takes the time in milliseconds as a string.
            String strExecutionDate = new DateValueFormatter().format(Long.toString(executionDate.getTime()));
            desc.append(" - ");
            // The execution date is appended after " - " only when a query event gave a time.
            desc.append(getString("MSG_EXECUTION_DATE", new Object[] {strExecutionDate}));
        }
        return desc.toString();
    }

    private String formatValue(String value, int labelMaxLen	) {    	
    	// Cuts the text to at most labelMaxLen characters (80 for the status JSON).
    	StringLengthFormatter sFormatter = new StringLengthFormatter();
    	sFormatter.setMaxlen(labelMaxLen);
    	return sFormatter.format(value);
    }
    
    private Date getExecutionDate() {
            // Takes the time of the first event that has one, from the first source only; null
            // when there is no status or no such event.
            Date execTime = null;
            if (getSearchInfo().getQueryStatus() != null) {
                IDfQueryStatus status = getSearchInfo().getQueryStatus();
                IDfEnumeration sources = status.getSources();
                if (sources.hasMoreElements()) {
                    String key = (String)sources.nextElement();
                    IDfSourceStatus sourceStatus = status.getSourceStatus(key) ;
                    IDfEnumeration events = sourceStatus.getEvents();

                    while (events.hasMoreElements() && (execTime == null)) {
                            execTime = ((IDfQueryEvent)events.nextElement()).getTime();
                    }
                }
            }

        return execTime;
    }

    // Compute description
    private String getSelectedSources()
    {
        // Lists scope locations first and then the display names of the selected sources; when the
        // definition has no source enumeration and the query is not executed here, the names come
        // from the saved smart list's selected_sources values.
        StringBuffer selectedSources = new StringBuffer(256);
        IDfSmartListDefinition smartList = getSearchInfo().getSmartListDefinition();
        if (null != smartList && null != smartList.getQueryDefinition()) {
            // Extract locations from query
            String locations = extractScopeLocations();

            selectedSources.append(locations);

            IDfEnumeration enumsrc = getSearchInfo().getSmartListDefinition().getQueryDefinition().getSelectedSources();
            if (null != enumsrc) {
                while (enumsrc.hasMoreElements())  {
                    IDfSearchSource src = (IDfSearchSource)enumsrc.nextElement();
    				String name = src.getName();

    				// Each name is added through formatSourceDesc, which skips duplicates.
    				selectedSources = formatSourceDesc(name, selectedSources);
                }
            } else if (!m_isExecutedSearch) { // restarting search
                IDfSmartList saveresult = SearchUtil.getSmartListObject(getSearchInfo().getObjectId());

                if (null != saveresult) {
                    try {
                        int nbselectedSources = saveresult.getValueCount("selected_sources");
                        for (int i=0; i<nbselectedSources; i++) {
                            String srcname = saveresult.getRepeatingString("selected_sources", i);
    						selectedSources = formatSourceDesc(srcname, selectedSources);
                        }
                    } catch (DfException e) {
                        throw new WrapperRuntimeException(e);
                    }
                }
            }
        }
        return selectedSources.toString();
    }

    private static StringBuffer formatSourceDesc(String name, StringBuffer selectedSources) {
    	// Falls back to the raw source name when its display name cannot be read; the name is
    	// appended only when its display text does not already occur anywhere in the buffer.
    	String disp = null;
	    try {
	        disp = SearchUtil.getDisplaySourceName(name);
	    } catch (DfException e) {
	    	disp = name;
	    }
        if (selectedSources.toString().indexOf(disp) == -1) {
            if (0 < selectedSources.length())
            	selectedSources.append(", ");
            selectedSources.append(disp);
        }
        return selectedSources;
    }

    // Extract locations from query builder
    private String extractScopeLocations() {
        // Builds a list such as "repo1:/Cabinet/Folder, repo2" from the location scopes (scope
        // type 1); the path is left out when it is unreachable or cannot be read.
        StringBuilder locations = new StringBuilder(20);
        if (getSearchInfo().getQueryBuilder() != null)
        {
            IDfEnumeration queryScopes = getSearchInfo().getQueryBuilder().getScopes();
            while (queryScopes.hasMoreElements())
            {
                IDfQueryScope queryScope = (IDfQueryScope)queryScopes.nextElement();
                // We must extract location scopes
                // Check if it is a location (scope type 1)
                if (queryScope.getScopeType() == 1)
                {
                    IDfLocationQueryScope locationScope = (IDfLocationQueryScope)queryScope;
                    if (locations.length() > 0)
                        locations.append(", ");
                    locations.append(locationScope.getSource());
                    IDfObjectPath locationPath = null;
                    try
                    {
                        locationPath = locationScope.getLocationPath();
                    } catch (DfUnreachableLocationException dfue)
                    {
                        // Don't add the path
                    } catch (DfException dfe)
                    {
                        // Just ignore the path in any other case
                    }
                    if (locationPath != null)
                    {
                        String locationPathStr = locationPath.getFullPath();
                        locations.append(":");
                        locations.append(locationPathStr);
                    }
                }
            }
        }
        locations.trimToSize();
        return locations.toString();
    }

    private String getType() {
        // We must check if the query has been initialized
        SearchInfo searchInfo = getSearchInfo();
        // The configured "type" is only a fallback; the query builder's object type wins when a
        // query exists.
        String docTypeName = lookupString("type");
        if (searchInfo != null && searchInfo.getQueryBuilder() != null)
            docTypeName = searchInfo.getQueryBuilder().getObjectType();
        return docTypeName;
    }

    // Display invocation authentication dialog box for sources having a  different docbase for searching
    // and content retrieval
    protected void authenticateSources() {
        (new SearchAuthenticateLauncher(getSearchInfo(), this, this)).authenticate();
    }

    /**
     * Called once sources are authenticated; the argument is not read. Attributes come first
     * because the provider reads its custom attributes, and the provider must exist before
     * execution starts.
     */
    public void onAuthenticationCompleted(boolean succedeed) {
        newAttributesManager();
        initAttributes();
    	initDataProvider();
        initSearchExecution();
    }

    
    // Launch the search operation, update visualization controls so as to enable refresh programs to pick up the
    // current state
    protected void initResults() {
        // First give the execution manager the possibility to perform a search in case we have a query,
        // give him also visibility on how many results we need and what are the controls to display them
        if (m_isExecutedSearch && !m_isClusterCall) {
        	// No type exists for this query, forward the message to the user
        	if (!checkQueryTypeExists()) {
        		// Unknown type or no selected sources clears the executed flag, so the page shows
        		// the matching message instead of a running search.
        		buildQueryTypeErrorMessage();
            	// Turn off search flag to have correct display
        		m_isExecutedSearch = false;
        	}
        	else if (getSearchInfo().getSmartListDefinition().getQueryDefinition().getSelectedSourceCount() > 0) {
                // Runs the query only when at least one source is selected.
                executeQuery();
            }
            else {
            	// Turn off search flag to have correct display
            	m_isExecutedSearch = false;
            }
        } else {
            // Stored or cluster results are complete already, so the client is told once to show
            // them.
            if (!m_isExecutedSearch && !m_isResultPageDisplayed) {
                setOnExecuteQueryEvent();
                m_isResultPageDisplayed = true;
            }
        }
        // Go to the expected page
        setComponentPage(getResultsPage());
    }

    private void buildQueryTypeErrorMessage() {
        // Non-fatal page error naming the query type and the metadata docbase.
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_TYPE_FOR_QUERY_DOESNT_EXIST", new String[] {getType(), getMetadataDocbase()}, null);
	}
	
	private String buildQueryTypeMessage() {
        // Same text as the page error, used as the no-data label.
        return getString("MSG_TYPE_FOR_QUERY_DOESNT_EXIST", new String[] {getType(), getMetadataDocbase()});
	}

    /**
     * Returns null when the metadata docbase cannot be read.
     */
    private String getMetadataDocbase() {
        String repositoryName = null;
        try
        {
            IDfSmartListDefinition smartList = getSearchInfo().getSmartListDefinition();
            repositoryName = smartList.getQueryDefinition().getMetadataMgr().getMetadataDocbase();
        } catch (DfException e) {
            e.printStackTrace();
        }
        return repositoryName;
	}
    
    // Running full text execution manager for the first time. It parses an index based smartlist definition and
    // provides a full text search context so as to be able to perform another full text related operation
    private void executeQuery() {
        // The provider gets the manager before execution starts, so its page fetches can wait on
        // arriving results.
        m_searchExecMgr = new SearchExecutionManager(getSearchInfo());
        m_dataProvider.setExecutionManager(m_searchExecMgr);
        m_searchExecMgr.execute();
        // Initiate execution
        if (!m_fShowWaitPage) {
            // Do not display wait screen, block until the search execution has completed
            m_searchExecMgr.waitForCompletion();
        }
    }

    // Connect the data provider to the execution manager so as to have an on demand loading behaviour
    private void initDataProvider()
    {
        // Results set provides a caching mechanism: used cached values in case a record seems to be already loaded
    	initResultsSet();            
	    // The result set is created first and serves as the cached scrollable set; the provider
	    // then gets paging, sorting and custom attributes before the grid is bound to it.
	    m_dataProvider = new SearchResultsProvider(this, m_datagrid, getResultSet(), m_searchExecMgr, getSearchInfo());
        m_dataProvider.setScrollableResultSet(getResultSet());
        int size = getPageSizePreferences();
        m_dataProvider.setPaged(true);
        m_dataProvider.setPageSize(size);
        m_dataProvider.initBind();
        setDataProviderSorting();
        // Prepare for data binding
        m_datagrid.setDataProvider(m_dataProvider);
        updateDataProviderCustomAttr();
    }

	protected void initResultsSet() {
		// Provide a caching mechanism based on a simple array structure (scrollable resultset)
		if (m_isClusterCall) {
		    setResultSet(new ClusterResultSet(getClusterContext().getSelectedCluster(), getSearchInfo(), getAttributesManager(), this));
		}
		else {
		    setResultSet(new SearchResultSet(getSearchInfo(), this));
	    }
		
	    // Folder paths are fetched unless the displayresultspath setting is false.
	    getResultSet().setFetchFolderInformation(getFetchFolderInformation());
	}

    private void setDataProviderSorting() {
        // Sort settings come from the SearchInfo properties as strings and are parsed to int.
        if (m_fSortRequested) {
            int mode = Integer.parseInt((String)getSearchInfo().getProperties().get(SORT_MODE));
            int dir = Integer.parseInt((String)getSearchInfo().getProperties().get(SORT_DIRECTION));
            String col = (String)getSearchInfo().getProperties().get(SORT_COLUMN);
            // Provide basic sort mode on the data source
            m_dataProvider.sort(col, dir, mode);
            m_fSortRequested = true;
        } else {
            // Reset to document natural order (optimal)
            m_dataProvider.clearSort();
        }
    }

    // Refreshes the data grid if we need to get a new window on the data and refresh information provided by the
    // execution manager
	private void refreshDisplay() {
        // The provider is refreshed before the controls, which read its result counts.
        refreshDataProvider();       	
        refreshControls();
	}

    // Force updating the search results view
    private void refreshDataProvider() {
        // Both arguments force the data to be fetched again on this render.
        setRefreshDataRequired(true, true);
        if (null != m_dataProvider && null != getResultSet()) {
            m_dataProvider.refresh(getResultSet());
        } else {
            if (Trace.SEARCH)
                Trace.println(this, "Call onRecover after a failover on a search action.");
            // A null provider or result set here means the transient state was lost, so it is
            // rebuilt.
            onRecover();
        }
    }

    // Adjust controls
    private void refreshControls()
    {
        // Defaults describe a finished search; the branch below changes them while an execution
        // started here is still running.
        String imgSrc = ICON_SEARCH_DONE;	// image displayed to user, shows that the search execution has completed
        String altImgSrc = ICON_START_SEARCH;	// image displayed to user when he clicks on the icon
        String resultCount = String.valueOf(getResultSet().getResultsCount());
        String imgAltToolTip = getString("MSG_RESTART_SEARCH_TIP");
        // Handle execution completed event sequence
    	if (!m_isExecutedSearch || m_isClusterCall || m_searchExecMgr.isExecutionCompleted()) {
        }
        else {
            imgSrc = ICON_SEARCH_PROCESSING;
            // Icon which the user may click to cancel the search
            altImgSrc = ICON_STOP_SEARCH;
        	// While running, the count comes from the query processor, which can be ahead of the
        	// loaded result set.
        	resultCount = String.valueOf(m_searchInfo.getQueryProcessor().getResultsSize());
        	imgAltToolTip = getString("MSG_STOP_SEARCH_TIP");
        }
        Image processingImg = (Image)getControl(CONTROL_PROCESSING_SEARCH, Image.class);
        processingImg.setSrc(imgSrc);
        Image altImg= (Image)getControl(CONTROL_START_STOP_SEARCH, Image.class);       
        altImg.setSrc(altImgSrc);
        altImg.setAlttext(imgAltToolTip);
        // Adjust text
        Label label = (Label)getControl(CONTROL_RESULT_COUNT, Label.class);
        label.setLabel(resultCount);
        // Adjust query description
        label = (Label)getControl(CONTROL_QUERY_DESCRIPTION, Label.class);
        label.setLabel(getResultsDescription());

        // Hide data pager in case no results created and ready to be displayed
        if (getResultSet().getResultsCount() == 0)
            getControl(CONTROL_PAGER, DataPaging.class).setVisible(false);
        else
            getControl(CONTROL_PAGER, DataPaging.class).setVisible(true);
        // Update no data message if necessary
        refreshNoDataMessage();
    }
    
    private void displayMessage() {
    	// Each status message is added once, then the list is cleared so later renders do not
    	// repeat it.
    	if (m_searchExecMgr != null) {
	        List<SearchEventMessage> listMessages = m_searchExecMgr.getStatusEventMsg();
	        for (SearchEventMessage currMessage: listMessages) {    		
	        	MessageService.addMessage(this, currMessage.getMessagePropId(), currMessage.getParams());        	
	        }
	        m_searchExecMgr.clearStatusEventMsg();
    	}
    }
    
    private void refreshNoDataMessage() {
        assert(getResultSet() != null);
        // Kept in the page even when empty, so its text can change on later renders.
        Label noDataLabel = (Label)getControl(CONTROL_NODATA, Label.class);
        noDataLabel.setIsRemovable(false);
        noDataLabel.setLabel(getString("MSG_WAIT"));
        // Status texts apply only outside a cluster view and with sources selected; otherwise the
        // label explains a missing type or missing sources, the latter winning when both apply.
        if (!m_isClusterCall && getSearchInfo().getSmartListDefinition().getQueryDefinition().getSelectedSourceCount() > 0) {

	        IDfQueryStatus status = getSearchInfo().getQueryStatus();
	        if (status != null) {
	            int queryStatus = status.getStatus();
	            // 8: stopped, 5: completed, 6: error
	            if (queryStatus == 8){
	            	noDataLabel.setLabel(getString("MSG_STOPPED"));
	            } else if (queryStatus == 5 && getResultSet().getResultsCount() == 0) {
	            	noDataLabel.setLabel(getString("MSG_NO_RESULTS"));
	            }
	            else if (queryStatus == 6) {

	                StringBuffer buffer = new StringBuffer();
	                buffer.append(getString("MSG_FAILED"));
	                // An error counts as the result page being shown, so polling does not ask the
	                // client to switch to it.
	                m_isResultPageDisplayed=true;
	                NlsResourceBundle nlsClass = new NlsResourceBundle("com.seldevia.webcomponent.library.search.SearchStatusNlsProp");
	                // Add every error message for every source in error
	                IDfEnumeration enumsources = status.getSources();
	                while (enumsources.hasMoreElements())
	                {
	                    String source = (String)enumsources.nextElement();
	                    IDfSourceStatus sourceStatus = status.getSourceStatus(source);
	                    if (sourceStatus.getStatus() == 6) {
	                        buffer.append("\n - ");
	                        String sourceName = null;
	                        try {
	                        	sourceName = SearchUtil.getDisplaySourceName(source);
	                        }
	                        catch (DfException e) {
	                        	sourceName = source;
	                        }
	                        buffer.append(sourceName);
	                        buffer.append(" : ");		
	                        
	                        int statusInfo = sourceStatus.getStatusInfo();                        
	                        // Each failing source adds a line with its display name and a text
	                        // keyed by its status info, for example 3 gives
	                        // "MSG_QUERY_STATUS_ERROR_3".
	                        buffer.append(nlsClass.getString(MessageFormat.format("MSG_QUERY_STATUS_ERROR_{0}", statusInfo), LocaleService.getLocale()));
	                    }
	                }
	               	noDataLabel.setLabel(buffer.toString());
	            }
	        }
	        else {
	        	// No status at all is shown as no results.
	        	noDataLabel.setLabel(getString("MSG_NO_RESULTS"));
	        }
        }
        else {
        	if (!checkQueryTypeExists()) {
        		noDataLabel.setLabel(buildQueryTypeMessage());
        	}
			if (getSearchInfo().getSmartListDefinition().getQueryDefinition().getSelectedSourceCount() == 0) {
				noDataLabel.setLabel(getString("MSG_NO_SOURCES"));
			}
        	
        }
    }

    // Try to get local element description for this compoenent using config folder with appropriate context params
    protected IConfigElement getConfigElement() {
        // Uses the initial context, while processContextSensitiveJump uses one adjusted for the
        // query; a difference between the two lookups causes the jump.
        String basePath = getConfigBasePath();
        // Gets config for a specific context
        return ConfigService.getConfigLookup().lookupElement(basePath, getInitialContext());
    }
    
	/** Methods for drag-n-drop **/
	
	public IDragDropData getDragDropData(Class clazz, String format) 
	{
		// This method and the drag and drop methods below forward to the builder configured in
		// onInit.
		return m_dragDropSupportBuilder.getDragDropData(clazz, format);
	}
	
	public SupportOptions isFormatSupportedForItem(Class clazz, String format)
	{
		return m_dragDropSupportBuilder.isFormatSupportedForItem(clazz, format);
	}
	
	public Class[] getFormats()
	{
		return m_dragDropSupportBuilder.getFormats();
	}
	
	public boolean isDragEnabled()
	{
		return m_dragDropSupportBuilder.isDragEnabled();
	}
	
	public IDragSourceAction[] getDragSourceActions()
	{
		return m_dragDropSupportBuilder.getDragSourceActions();
	}
	
	public boolean executeDragSourceAction(
			com.seldevia.web.form.Form currentForm,
			java.lang.String targetComponentId, 
			java.lang.String actionId,
			com.seldevia.web.dragdrop.IDragDropDataProvider[] items,
			com.seldevia.web.dragdrop.IDragDropDataProvider dragTarget,
			java.lang.String[] formats, 
			java.lang.String targetModalityId
			)
	{
		return m_dragDropSupportBuilder.executeDragSourceAction (
				currentForm, targetComponentId, actionId,
				items, dragTarget, formats, targetModalityId );
	}
	
	public boolean isDropEnabled()
	{
		return m_dragDropSupportBuilder.isDropEnabled();
	}
	
	public IDropTargetAction[] getDropTargetActions()
	{
		return m_dragDropSupportBuilder.getDropTargetActions();
	}
	
	public boolean executeDropTargetAction(
			com.seldevia.web.form.Form currentForm,
			java.lang.String targetComponentId, 
			java.lang.String actionId,
			com.seldevia.web.dragdrop.IDragDropDataProvider[] items,
			com.seldevia.web.dragdrop.IDragDropDataProvider dragTarget,
			java.lang.String[] formats, 
			java.lang.String targetModalityId)
	{
		return m_dragDropSupportBuilder.executeDropTargetAction (
				currentForm, targetComponentId, actionId,
				items, dragTarget, formats, targetModalityId );
	}
	
	/************************************************************************/
	/************************************************************************/
	/************************************************************************/
	/******************** Getters and setters ********************/
	
	public IClipboardPasteHandler getClipboardPasteHandler(String parentId)
	{
		// Paste goes into the given parent folder.
		return new ClipboardPasteHandler( this, parentId );
	}
	
	public IClipboardCutHandler getClipboardCutHandler(String objectId, String parentId)
	{
		return new ClipboardCutHandler( this, parentId );
	}
	
	/**
	 * Return a cut handler on the parent folder of the object referenced by the objectId 
	 */
	public IClipboardCutHandler getClipboardCutHandler(String objectId)
	{
		if (getResultSet() != null) {
	    	// The parent folder comes from the loaded results; null is returned when there is no
	    	// result set or the object's parent is unknown.
	    	String parentFolderId = getResultSet().geParentFolderId(objectId);
	    	if (parentFolderId != null) {
    			ClipboardCutHandler hdler = new ClipboardCutHandler(this, parentFolderId);
    	        return hdler;
    		}
		}

		return null;
	}
	
	protected boolean isDrillDownView() {
		return m_fDrillDown;
	}
	
	protected void setDrillDownView(boolean drillDown) {
		m_fDrillDown = drillDown;
	}
	
	public SearchInfo getSearchInfo() {
		return m_searchInfo;
	}
	
	private boolean getFetchFolderInformation() {
		// Missing setting means folder information is fetched.
		Boolean folderInformation = lookupBoolean("displayresultspath");
		if (folderInformation == null)
			return true;
		return folderInformation;
	}
	
	protected SearchResultSet getResultSet() {
		return m_searchResultSet;
	}
	
	protected void setResultSet(SearchResultSet rset) {
		m_searchResultSet = rset;
	}
}

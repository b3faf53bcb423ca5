/*
 * Runs a repository search for a web component and shows its results page by page in a datagrid
 * while the search is still running. onInit reads the arguments into a SearchInfo, builds or loads
 * the query, may jump to a component configured for the query's type, logs into unconnected
 * sources, and then calls executeQuery. executeQuery starts a query processor with this object as
 * its listener. The processor's callbacks set volatile flags under m_objLockWaitForResults and
 * queue status messages under m_listErrorStatus, and request methods such as waitForSearchResults
 * and refreshResultsDisplay wait on that lock and copy results into the SearchResultsProvider. Row
 * actions and links switch the current repository to the clicked object's repository, and
 * restoreCurrentDocbase switches back at render end or when the action completes.
 */
package com.seldevia.webcomponent.library.search;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.search.IDfFullTextExpression;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfQueryDefinition;
import com.seldevia.fc.client.search.IDfQueryEvent;
import com.seldevia.fc.client.search.IDfQueryListener;
import com.seldevia.fc.client.search.IDfQueryManager;
import com.seldevia.fc.client.search.IDfQueryProcessor;
import com.seldevia.fc.client.search.IDfResultsManipulator;
import com.seldevia.fc.client.search.IDfSearchMetadataManager;
import com.seldevia.fc.client.search.IDfSearchService;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.CollaborationService;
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
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.ColumnDescriptor;
import com.seldevia.web.form.control.databound.DataPaging;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.multiselector.MultiSelectorUtil;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.clipboard.ClipboardCutHandler;
import com.seldevia.web.formext.clipboard.IClipboardCutHandler;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.web.formext.control.docbase.search.RepositorySearch;
import com.seldevia.web.formext.control.dragdrop.DragDropSupportBuilder;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.repository.Repository;
import com.seldevia.web.formext.repository.RepositoryPath;
import com.seldevia.web.formext.repository.VisibleRepositoryService;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.environment.preferences.display.ColumnSelector;
import com.seldevia.webcomponent.environment.preferences.searchsources.SearchSourceService;
import com.seldevia.webcomponent.library.contenttransfer.checkin.CheckinContainer;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.navigation.ClipboardPasteHandler;
import com.seldevia.webcomponent.navigation.NavigationObservable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as IDfQueryListener so the processor started in executeQuery reports progress to this
 * instance, and as Observer so navigation notifications rebuild the columns; every drag-and-drop
 * method is forwarded to m_dragDropSupportBuilder.
 */
public class SearchEx extends Component implements IControlListener, IDfQueryListener, Observer, IReturnListener, IDragDropDataProvider, IDragSource, IDropTarget {

  /**
   * User-scope preference key read by getHighlightPreference and written by
   * setHighlightPreference; a missing value counts as true.
   */
  public static final String IS_HIGHLIGHTING_VISIBLE = "ishighlightingvisible";
  private static final String ICON_HIGHLIGHT_ON = "icons/termshighlight/highlight_on.gif";
  private static final String ICON_HIGHLIGHT_OFF = "icons/termshighlight/highlight_off.gif";

  /**
   * Set by initDisplayAttributes when the smart list definition already carries display
   * attributes; it makes getColumnsPreferenceId return PREF_SAVED_SEARCH, and onClickColumnsPrefs
   * then stores the visible columns under that key.
   */
  private boolean m_fSavedSearch = false;
  /**
   * getColumnsPreferenceId picks one of these three column preference ids: saved search first,
   * then streamline for drill-down, otherwise classic.
   */
  private static final String PREF_STREAMLINE_SEARCH = "application.display.streamline_search_columns";
  private static final String PREF_CLASSIC_SEARCH = "application.display.classic_search_columns";
  private static final String PREF_SAVED_SEARCH = "application.display.saved_search_columns";

  public static final String CONTROL_GRID = "doclistgrid";
  public static final String CONTROL_PAGER = "docpager";
  public static final String CONTROL_QUERY_DESCRIPTION = "querydescription";
  public static final String CONTROL_REVISE = "revise";
  public static final String CONTROL_SAVE = "save";
  public static final String CONTROL_PROCESSING = "processing";
  public static final String CONTROL_HIGHLIGHT = "termhithighlightingpanel";
  public static final String CONTROL_HIGHLIGHT_BUTTON = "togglehighlight";

  /**
   * Category component ids used by navigateToCategory; the streamline id is also sent as the tab
   * to select on the client.
   */
  protected static final String COMPID_CATEGORY_CLASSIC = "categoryclassic";
  protected static final String COMPID_CATEGORY_STREAMLINE = "categorydrilldown";

  private ComponentColumnDescriptorList m_columns = null;

  /**
   * initQueryResultAttributes requests these on every query before any column attribute, but only
   * those the query's type actually has.
   */
  private static final String[] INTERNAL_ATTRIBUTES =
      new String[] { "r_object_id", "object_name", "r_object_type", "r_lock_owner", "owner_name", "r_link_cnt", "r_is_virtual_doc", "r_content_size", "a_content_type", "i_is_reference", "r_assembled_from_id", "r_has_frzn_assembly", "a_compound_architecture", "i_is_replica", "r_policy_id" };

  /**
   * Shared by all instances and seeded with the current time in milliseconds, so ids differ across
   * restarts; getNewWaitRequestId increments it under the class lock.
   */
  private static long s_waitRequestId = System.currentTimeMillis();

  /**
   * Maps old object ids to new ones after a successful checkin; it only lives between onaction and
   * onActionComplete and is cleared in both.
   */
  private transient Map m_hashOld2NewObjectId = null;
  /**
   * Object ids collected by onaction for the running action; onActionComplete refreshes those
   * result rows and then clears the list.
   */
  private transient List m_selectedObjectIds = null;

  /**
   * True unless the init argument drilldown is "false"; it selects streamline or classic pages,
   * column config, page size and target components.
   */
  private boolean m_fDrillDown = true;

  /**
   * Holds the query definition, processor, description and a properties map that carries column
   * and custom-attribute state into a revised search.
   */
  private SearchInfo m_searchInfo = null;
  private transient SearchResultSet m_searchResultSet = null;
  /**
   * Monitor shared by the query-processor callbacks and the request thread; it is transient, so
   * onRecover creates a new one before anything can wait on it.
   */
  private transient Object m_objLockWaitForResults = new Object();
  /**
   * Set by onQueryCompleted; waitForSearchResults loops on it, and onExit stops the processor only
   * while it is false.
   */
  private transient volatile boolean m_fSearchCompleted = false;
  /**
   * Set once a completed search has been fully copied to the display; afterwards
   * refreshResultsDisplay returns at once and the provider reports the record count as known.
   */
  private transient volatile boolean m_fAllDataRefreshed = false;
  /**
   * Set by onResultChange whenever the processor has more rows, and cleared by
   * refreshResultsDisplay after it copies them.
   */
  private transient volatile boolean m_fHasNewData = false;

  /**
   * False when showwait is "false"; waitForSearchResults then blocks until the search completes
   * instead of showing the start page.
   */
  private boolean m_fShowWaitPage = true;
  /**
   * True while the start (wait) page is shown; onRender skips refreshing meanwhile and
   * setComponentPage clears it on any other page.
   */
  private boolean m_fShowingWaitPage = false;

  /**
   * Set by SearchResultsProvider.sort so the render after a sort skips refreshResultsDisplay;
   * onRender resets it.
   */
  private boolean m_fSortRequested = false;
  private Datagrid m_datagrid;
  private transient SearchResultsProvider m_dataProvider;
  /**
   * Entries are Object[3] holding message key, message arguments and exception, added by
   * onStatusChange from the processor and drained into MessageService by refreshResultsDisplay;
   * both lock the list itself.
   */
  private List m_listErrorStatus = new ArrayList(10);
  private DragDropSupportBuilder m_dragDropSupportBuilder = new DragDropSupportBuilder();

  // keys to locate custom attrs in properties hash map
  private String REVISINGSEARCH_CUSTOM_ATTR_PROP = "SearchEx.customAttribute";
  private String REVISINGSEARCH_CUSTOM_PYSEUDOATTR_PROP = "SearchEx.customFakeAttribute";
  /**
   * Key of the column list stored in the SearchInfo properties by update and
   * setDisplayAttributesFromQuery, and read back when a search is reopened.
   */
  private String REVISINGSEARCH_COLUMNS_DESCRIPTORS = "SearchEx.CoulmnsDescriptorList";

  private static final String HIGHLIGHT_TAG_CONFIGURATION = "highlight_matching_terms";

  private String[] strFakeSearchAttributes = new String[] { "Location", "Source" };
  /**
   * Column attributes that are never sent to the query as display or result attributes and never
   * count as custom attributes.
   */
  List arrFakeSearchAttributes = Arrays.asList(strFakeSearchAttributes);

  // attributes that don't belong to any type, computed by the full-text engine
  private static String []s_strComputedSearchAttributes = new String[]{"score", "summary", "r_full_score"};
  static List s_arrComputedSearchAttributes = Arrays.asList(s_strComputedSearchAttributes);

  /**
   * Set by setCustomAttributes; once true, doSetCustomAttributes keeps the grid's current custom
   * attributes instead of deriving them from the configured columns.
   */
  private boolean m_fCustomAttributeSet = false;
  /**
   * Pseudo-attribute values handed to SearchResultSet next to the custom attributes and stored in
   * the SearchInfo properties for a revised search.
   */
  private String[] m_strCustomPseudoAttributes = null;

  /**
   * Repository that was current before the first setDocbaseContext call, or null when no switch is
   * pending; restoreCurrentDocbase uses it and clears it.
   */
  private String m_original_repository = null;

  /**
   * Set by onRecover so that the first pager next-page event after recovery does not move on a
   * page.
   */
  private boolean m_isRecovered = false;

  /**
   * True only during onInit; setComponentPage still records the wait-page state but does not show
   * the start page while it is set.
   */
  private boolean m_initializing = false;

  // / EVENT HANDLING

  public void onInit(ArgumentList arglist)
  {
    // Set before super.onInit so any start-page request made during initialization, including the
    // one from the first executeQuery, is suppressed.
    m_initializing = true;
    super.onInit(arglist);

    // Any queryType other than string, objectId, querydef or queryId is rejected here; a missing
    // queryType is allowed.
    if (this.delegateDqlSearch(arglist))
    {
      throw new WrapperRuntimeException("The search component should be called with an appropriate queryType");
    }

    // initSearch may already run the query, so the drag-and-drop setup and observer registration
    // below come after it.
    initSearch(arglist);

    IConfigElement elem = lookupElement("dragdrop");
    m_dragDropSupportBuilder.initialize(elem);

    // Navigation notifications then reach update(), which rebuilds the columns; onExit removes
    // this observer again.
    Observable observable = NavigationObservable.getObservable(this);
    observable.addObserver(this);

    m_initializing = false;
  }

  /**
   * Only queryType=queryId with a non-empty query reuses an existing SearchInfo looked up by that
   * id, and it must have a smart list definition; every other case gets a fresh SearchInfo.
   */
  private void initSearchInfo(ArgumentList arglist)
  {
    String sQueryType = arglist.get("queryType");
    if (sQueryType != null && sQueryType.equals("queryId"))
    {
      String sQueryId = arglist.get("query");
      if ((sQueryId != null) && (sQueryId.length() > 0))
      {
        setSearchInfo(SearchInfo.getInstance(sQueryId));
        if (getSearchInfo() == null)
        {
          throw new IllegalArgumentException("the query id is invalid");
        }
        else if (getSearchInfo().getSmartListDefinition() == null)
        {
          throw new IllegalArgumentException("the query definition is not specified");
        }
      }
    }

    if (getSearchInfo() == null)
    {
      setSearchInfo(new SearchInfo());
    }
  }

  /**
   * Order matters: SearchInfo first, then view flags and controls, then buildQuery, and only then
   * the jump check and the query, since both read the built query.
   */
  protected void initSearch(ArgumentList arglist)
  {
    initSearchInfo(arglist);

    String strDrillDown = arglist.get("drilldown");
    // Only the literal "false", in any case, switches to the classic view; any other value or none
    // keeps drill-down.
    if ((strDrillDown != null) && strDrillDown.equalsIgnoreCase("false"))
    {
      setDrillDownView(false);
    }
    String strShowWait = arglist.get("showwait");
    if ((strShowWait != null) && strShowWait.equalsIgnoreCase("false"))
    {
      m_fShowWaitPage = false;
    }

    // create a unique number for each new search results with wait page
    ((Hidden) getControl("waitRequestId", Hidden.class)).setValue(String.valueOf(getNewWaitRequestId()));

    getControl(CONTROL_PROCESSING, Link.class);

    Link reviseLink = (Link) getControl(CONTROL_REVISE, Link.class);
    reviseLink.setVisible(true);

    m_datagrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
    DataPaging pager = (DataPaging) getControl(CONTROL_PAGER, DataPaging.class);
    // The pager's next and last events go through this class so paging can wait for results that
    // have not arrived yet.
    pager.setEventHandler("onnextpage", "onNextPageClicked", this);
    pager.setEventHandler("onlastpage", "onLastPageClicked", this);

    // onControlInitialized then gives every ActionControl on this form the onActionComplete
    // callback.
    addControlListener(this);

    // buildQuery must run before processContextSensitiveJump, which reads the query's object type
    // from the builder.
    buildQuery(arglist);

    // jump to the component configured for the query's type, if it is a different one
    if (!processContextSensitiveJump(arglist) && authenticateSources())
    {
      // Reached only when no jump happened and authenticateSources launched no login; when logins
      // were launched, AuthenticateLauncher calls executeQuery itself after the last one. An
      // unknown query type shows an empty result page instead.
      if (checkQueryTypeExists())
      {
        executeQuery();
      }
    }
  }

  /**
   * Releases the SearchInfo's results with argument true, unlike SearchResultsProvider.onExit,
   * which passes false.
   */
  private void releaseCurrentResults()
  {
    SearchInfo info = getSearchInfo();
    if (info != null)
    {
      info.release(true);
    }
  }

  /**
   * The type exists when the query's metadata manager returns a type assistant for the builder's
   * object type; otherwise a non-fatal error names the type and the metadata repository, an empty
   * result page is shown and false is returned.
   */
  protected boolean checkQueryTypeExists()
  {
    SearchInfo info = getSearchInfo();
    String sType = info.getQueryBuilder().getObjectType();

    try
    {
      if (info.getSmartListDefinition().getQueryDefinition().getMetadataMgr().getTypeAssistant(sType) != null)
      {
        return true;
      }

      // query type does not exist in the metadata db
      String sDocbase = info.getSmartListDefinition().getQueryDefinition().getMetadataMgr().getMetadataDocbase();
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_TYPE_FOR_QUERY_DOESNT_EXIST", new String[]{sType, sDocbase}, null);
      setEmptyResultPage();
      return false;
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
  }

  /**
   * Returns true only when queryType is present and is none of string, objectId, querydef or
   * queryId; for example "dql" gives true and null gives false.
   */
  private boolean delegateDqlSearch(ArgumentList arglist)
  {
    boolean dlgte = false;
    String queryType = arglist.get("queryType");
    if (((queryType != null) && !queryType.equals("string")) && (!queryType.equals("objectId") && (!queryType.equals("querydef")) && (!queryType.equals("queryId"))))
    {
      return true;
    }

    return dlgte;
  }

  /**
   * Runs after the component is restored from serialized state: the lock is recreated first, then
   * the SearchInfo is recovered and the query runs again if no login has to be launched.
   */
  public void onRecover()
  {
    // reset wait object, which is not serialized
    m_objLockWaitForResults = new Object();

    super.onRecover();
    SearchInfo searchInfo = getSearchInfo();
    if (searchInfo != null)
    {
      searchInfo.onRecover();

      // executeQuery passes a null control to onNextPageClicked, so this flag survives until the
      // first real pager click and swallows that page advance.
      m_isRecovered = true;
      if (authenticateSources())
      {
        executeQuery();
      }
    }
  }

  /**
   * Resolves the config element again with a context that also carries the query's type and folder
   * id; if a different element comes back, the top form's component jumps with component set to
   * this id and that context, and true is returned.
   */
  protected boolean processContextSensitiveJump(ArgumentList strArgs)
  {
    boolean hasJumped = false;
    Context context2 = new Context(getContext());
    ArgumentList arglist = new ArgumentList(getInitArgs());
    setComponentNavigationParams(context2, arglist);

    IConfigLookup lookup = ConfigService.getConfigLookup();
    String path = getConfigBasePath();
    IConfigElement element = lookup.lookupElement(path, context2);
    IConfigElement searchElement = getConfigElement();
    // Reference comparison: the same element object means the type-specific lookup resolved to
    // this component's own configuration.
    if (element != searchElement)
    {
      arglist.replace("component", getComponentId());
      Component top = (Component) getTopForm();
      setComponentJump(top.getComponentId(), arglist, context2);
      hasJumped = true;
    }

    return hasJumped;
  }

  /**
   * Writes the query's object type into both the arguments and the context, and sets r_object_id
   * only when the SearchInfo has an object id.
   */
  private void setComponentNavigationParams(Context context, ArgumentList args)
  {
    SearchInfo searchInfo = getSearchInfo();

    String sType = searchInfo.getQueryBuilder().getObjectType();
    args.replace("type", sType);
    context.set("type", sType);

    String sFolderId = "r_object_id";
    String sFolderValue = null;

    // Removed first so an r_object_id from the init arguments or context does not survive when the
    // SearchInfo has none.
    args.remove(sFolderId);
    context.remove(sFolderId);
    sFolderValue = getSearchInfo().getObjectId();
    if (sFolderValue != null && sFolderValue.length()>0)
    {
      args.replace(sFolderId, sFolderValue);
      context.set(sFolderId, sFolderValue);
    }
  }

  /**
   * The page size is read from configuration on every render, so a changed setting applies without
   * rerunning the search.
   */
  public void onRender()
  {
    super.onRender();
    // override the context page size
    int pageSize = getPageSizePreferences();
    Datagrid datagrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
    datagrid.getDataProvider().setPaged(true);
    datagrid.getDataProvider().setPageSize(pageSize);

    Label label = (Label) getControl(CONTROL_QUERY_DESCRIPTION, Label.class);
    label.setLabel(getResultsDescription());

    // The refresh is skipped while the wait page is shown and in the render that follows a sort;
    // the sort flag is then reset for the next render.
    if (!m_fShowingWaitPage && !m_fSortRequested)
    {
      refreshResultsDisplay();
    }
    m_fSortRequested = false;

    initHighlighting();
  }

  /**
   * Switches back to the repository saved by setDocbaseContext once rendering is done, so a
   * row-level switch lasts only for this request.
   */
  public void onRenderEnd()
  {
    restoreCurrentDocbase();
    super.onRenderEnd();
  }

  /**
   * Outside a portal environment, a still-running processor is stopped and the results are
   * released; the completion check holds the lock so onQueryCompleted cannot change the flag
   * mid-check.
   */
  public void onExit()
  {
    Observable observable = NavigationObservable.getObservable(this);
    if (observable != null)
    {
      observable.deleteObserver(this);
    }

    if ((EnvironmentService.getEnvironment() == null) || (!EnvironmentService.getEnvironment().isPortalEnvironment()))
    {
      SearchInfo info = getSearchInfo();
      if (info != null)
      {
        // Any Throwable from stop() is swallowed below, so exit continues to
        // releaseCurrentResults.
        synchronized (m_objLockWaitForResults)
        {
          if (!m_fSearchCompleted)
          {
            try
            {
              info.getQueryProcessor().stop();
            }
            catch (Throwable t)
            {
            }
          }
        }
      }
      releaseCurrentResults();
    }

    super.onExit();
  }

  /**
   * Both the configuration and the user preference must be on; for example, a configured "false"
   * gives false whatever the preference says.
   */
  public boolean isHighlightActive() {
    boolean bHighligtActive = isHighlightConfigurationActive();
    if (bHighligtActive)
      bHighligtActive = getHighlightPreference();
    return bHighligtActive;
  }

  /**
   * A missing or empty value counts as "true"; Boolean.valueOf treats anything other than "true",
   * ignoring case, as false, so "yes" gives false.
   */
  private boolean isHighlightConfigurationActive() {
    String lookupString = lookupString(HIGHLIGHT_TAG_CONFIGURATION);

    // if value not filled
    if (lookupString == null || lookupString.length()==0)
      // by default is activated
      lookupString = "true";

    return Boolean.valueOf(lookupString);
  }

  /**
   * Reads the user-scope preference; null means never set and gives true, and preference errors
   * are rethrown wrapped in WrapperRuntimeException.
   */
  private boolean getHighlightPreference() {
    boolean bContentCentral;
    IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
    try {
      Boolean preference = pref.lookupBoolean(IS_HIGHLIGHTING_VISIBLE, EnvironmentConfigScope.USER);

      // if preference not set, is set to the default value
      if (preference == null)
        bContentCentral = true;
      else
        bContentCentral = preference.booleanValue();
    }
    catch (EnvironmentPreferenceException e)
    {
      throw new WrapperRuntimeException(e);
    }

    return bContentCentral;
  }

  private void setHighlightPreference(boolean bActive) {
    IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
    try {
      pref.writeBoolean(IS_HIGHLIGHTING_VISIBLE, bActive, EnvironmentConfigScope.USER);
    }
    catch (EnvironmentPreferenceException e)
    {
      throw new WrapperRuntimeException(e);
    }
  }

  // this method is triggered by the togglehighlight control
  public void onToggleHighlight(Control cont, ArgumentList arglist) {
    // Only the stored preference flips here; initHighlighting shows the new icon on the next
    // render.
    boolean bHighlight = getHighlightPreference();
    if (bHighlight)
      setHighlightPreference(false);
    else
      setHighlightPreference(true);
  }

  /**
   * The highlight panel is visible only when configuration enables it, and the toggle button shows
   * the on icon only when the preference is also on; a missing panel or button is skipped.
   */
  private void initHighlighting() {
    Panel panelTermsHighlighting= (Panel) getControl(CONTROL_HIGHLIGHT, Panel.class);
    if (panelTermsHighlighting != null)
    {
      panelTermsHighlighting.setVisible(isHighlightConfigurationActive());

      if(isHighlightConfigurationActive()) {

        Button toggleButton= (Button) getControl(CONTROL_HIGHLIGHT_BUTTON, Button.class);
        if (toggleButton != null)
        {
          if (isHighlightActive())
            toggleButton.setSrc(ICON_HIGHLIGHT_ON);
          else
            toggleButton.setSrc(ICON_HIGHLIGHT_OFF);
        }

      }
    }
  }

  /**
   * Does nothing unless setDocbaseContext saved a repository; throws when that repository is no
   * longer connected, otherwise clears the component's repository, makes the saved one current and
   * clears the field so the next switch saves afresh.
   */
  protected void restoreCurrentDocbase()
  {
    if (m_original_repository != null && m_original_repository.length() > 0)
    {
      boolean isConnectedToDocbase = SessionManagerHttpBinding.isConnectedToDocbase(m_original_repository);
      if (!isConnectedToDocbase)
      {
        throw new WrapperRuntimeException("Impossible to restore connection to the current docbase " + m_original_repository);
      }

      setRepositoryForComponent(null);
      SessionManagerHttpBinding.setCurrentDocbase(m_original_repository);
      m_original_repository = null;
    }
  }

  /**
   * Derives the repository name from the object id; when isClientDocbase is true only the client
   * repository changes, otherwise both the component's repository and the current repository
   * change.
   */
  protected void setDocbaseContext(String objectId, boolean isClientDocbase)
  {
    // Saved only on the first switch, so several switches before a restore still return to the
    // repository that was current at the start.
    if (m_original_repository == null)
    {
      m_original_repository = SessionManagerHttpBinding.getCurrentDocbase();
    }

    try
    {
      DfId id = new DfId(objectId);
      String docbase = DocbaseUtils.getDocbaseNameFromId(id);

      // An id whose repository name cannot be found leaves everything as it is, though the
      // original repository has already been saved.
      if ((docbase == null) || (docbase.length() <= 0))
      {
        return;
      }

      // onaction passes true for collaboration actions and onClickDocbaseObject for note pages;
      // folder and container clicks pass true too.
      if (isClientDocbase)
      {
        SessionManagerHttpBinding.setClientDocbase(docbase);
      }
      else
      {
        setRepositoryForComponent(docbase);
        SessionManagerHttpBinding.setCurrentDocbase(docbase);
      }
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
  }

  /**
   * Copies new rows from the result set into the data provider, binds the grid, applies the page
   * size and updates the processing label, then moves queued status messages into MessageService.
   */
  private void refreshResultsDisplay()
  {
    // Returns when a completed search is already fully shown, or when there is nothing new and the
    // search is still running; after completion it runs once more to show the total.
    if (m_fAllDataRefreshed || ((!m_fHasNewData) && (!m_fSearchCompleted)))
    {
      return;
    }

    DataProvider dataProvider = m_dataProvider;
    synchronized (m_objLockWaitForResults)
    {
      Link processingLink = (Link) getControl(CONTROL_PROCESSING, Link.class);
      processingLink.setVisible(true);
      if (!m_fSortRequested)
      {
        dataProvider.clearSort();
      }

      setRefreshDataRequired(true, true);
      boolean fResetPage = false;
      dataProvider.refresh(m_searchResultSet);
      // On the first refresh the provider has no data handler yet, so it is bound here to create
      // one and the page is reset to 0 after the second bind.
      if (dataProvider.getDataHandler() == null)
      {
        fResetPage = true;
        dataProvider.initBind();
      }

      // The page size from configuration is applied to the provider, its data handler and the
      // grid's provider so all three agree before binding.
      int intPageSize = getPageSizePreferences();
      dataProvider.setPageSize(intPageSize);
      dataProvider.getDataHandler().setPageSize(intPageSize);
      m_datagrid.getDataProvider().setPageSize(intPageSize);

      dataProvider.initBind();

      if (fResetPage)
      {
        dataProvider.setCurrentPage(0);
      }

      if (!m_fSearchCompleted)
      {
        processingLink.setLabel(getString("MSG_PROCESSING"));
      }
      else
      {
        // After completion the label shows the final count, for example MSG_TOTAL_RESULTS with
        // "42", and m_fAllDataRefreshed stops further refreshes.
        int resultsCount = m_searchResultSet.getResultsCount();
        processingLink.setLabel(getString("MSG_TOTAL_RESULTS", new String[] { Integer.toString(resultsCount) }));
        m_fAllDataRefreshed = true;
      }
      m_fHasNewData = false;
    }

    // Uses the list's own lock, the one onStatusChange takes, so messages added by the processor
    // during the drain are neither lost nor shown twice.
    synchronized (m_listErrorStatus)
    {
      Iterator iterator = m_listErrorStatus.iterator();
      for (; iterator.hasNext(); )
      {
        Object messageInfo[] = (Object[]) iterator.next();
        MessageService.addMessage(this, (String) messageInfo[0], (String[]) (String[]) messageInfo[1]);
      }
      m_listErrorStatus.clear();

    }
  }

  /**
   * Synchronized on the component, as are the page handlers that call it, so one request at a time
   * waits for results.
   */
  private synchronized void waitForSearchResults()
  {
    String pageClassicOrStreamline = "streamline";
    if (!isDrillDownView())
    {
      pageClassicOrStreamline = "classic";
    }

    // Without a wait page the request blocks until onQueryCompleted; the loop guards against
    // spurious wakeups and an interrupt only resumes the wait.
    if (!m_fShowWaitPage)
    {
      Object objLock = m_objLockWaitForResults;
      synchronized (objLock)
      {
        for (; !m_fSearchCompleted;)
        {
          try
          {
            objLock.wait();
          }
          catch (InterruptedException e)
          {
          }
        }
      }
      setComponentPage(pageClassicOrStreamline);
    }
    else
    {
      // With a wait page, results are shown at once when the search is done or a page beyond the
      // current one is ready; otherwise the first call shows the start page and returns, and a
      // later call while it is shown blocks below.
      refreshResultsDisplay();
      if (m_fSearchCompleted || m_dataProvider.hasReallyNextPage())
      {
        setComponentPage(pageClassicOrStreamline);
      }
      else if (!m_fShowingWaitPage)
      {
        setComponentPage("start");
      }
      else
      {
        Object objLock = m_objLockWaitForResults;
        synchronized (objLock)
        {
          // wait for first page of results or search completion
          for (; !m_fSearchCompleted;)
          {
            try
            {
              objLock.wait();
            }
            catch (InterruptedException e)
            {
            }
            // show the results received so far
            refreshResultsDisplay();
            // After each wakeup the rows received so far are shown, and waiting ends as soon as
            // another page exists or the search completes, so the first page appears before the
            // whole search is done.
            if (m_dataProvider.hasReallyNextPage() || m_fSearchCompleted)
            {
              break;
            }
          }
        }
        setComponentPage(pageClassicOrStreamline);
      }
    }
  }

  /**
   * A click with shift, ctrl or alt pressed only sends the query to the client; otherwise
   * advsearch opens nested in advsearchcontainer for this query id.
   */
  public void onClickRevise(Control control, ArgumentList arglist)
  {
    if(outQueryDefinition(arglist)){
      return;
    }
    Context context = new Context(getContext());
    ArgumentList args = new ArgumentList(getInitArgs());
    setComponentNavigationParams(context, args);

    // queryType and query are dropped so advsearch works from the queryId rather than from the
    // original search arguments.
    args.remove("queryType");
    args.remove("query");

    args.replace("queryId", getSearchInfo().getQueryId());
    args.replace("component", "advsearch");
    setComponentNested("advsearchcontainer", args, context, null);
  }

  /**
   * Opens savesearch nested in savesearchcontainer with the current query id and the query's type
   * and folder in the context.
   */
  public void onClickSave(Control control, ArgumentList arglist)
  {
    Context context = new Context(getContext());
    ArgumentList args = new ArgumentList(getInitArgs());
    setComponentNavigationParams(context, args);

    args.replace("queryId", getSearchInfo().getQueryId());
    args.replace("component", "savesearch");
    setComponentNested("savesearchcontainer", args, context, null);
  }

  /**
   * Returns true when any of the three key flags equals "true" exactly, after firing the showQuery
   * client event with the query id.
   */
  private boolean outQueryDefinition(ArgumentList arglist){
    String [] keys = new String []{"shiftKeyPressed", "ctrlKeyPressed", "altKeyPressed"};
    boolean isPressed = false;
    for(int i=0; i<keys.length; i++){
      String key = keys[i];
      String value = arglist.get(key);
      if(value!= null && value.equals("true")){
        isPressed = true;
        break;
      }
    }
    if(isPressed){
      ArgumentList client_args = new ArgumentList();

      client_args.add("queryId", getSearchInfo().getQueryId());
      setClientEvent("showQuery", client_args);
    }
    return isPressed;

  }


  /**
   * For a saved search, first stores the visible columns as attribute and label pairs in
   * PREF_SAVED_SEARCH so the selector starts from the current layout; a failed write is ignored.
   */
  public void onClickColumnsPrefs(Control control, ArgumentList arglist)
  {
    if (isSavedSearch())
    {
      List columnsDescriptors = getColumns().getColumnDescriptors();
      ArrayList arrayList = new ArrayList();
      for (int x = 0; x < columnsDescriptors.size(); x++)
      {
        ColumnDescriptor column = (ColumnDescriptor) columnsDescriptors.get(x);
        if (column.isVisible())
        {
          arrayList.add(new String[]{ column.getAttribute(), column.getLabel()});
        }
      }

      IPreference preference = EnvironmentService.getEnvironment().getPreferenceContract();
      try
      {
        preference.writeString(PREF_SAVED_SEARCH, MultiSelectorUtil.encodeItemList(arrayList), EnvironmentConfigScope.USER);
      }
      catch (EnvironmentPreferenceException ex)
      {

      }
    }

    // For component id search in drill-down view this gives
    // "component[id=search].columns_drilldown".
    String configElement = "component[id=" + getComponentId() + "]." + getColumnConfigElementName();
    ColumnSelector.launchColumnPreferenceComponent(this, this, getContext(), arglist, configElement, getColumnsPreferenceId());
  }

  /**
   * Applies the column selector's result to the same preference id that onClickColumnsPrefs opened
   * it with.
   */
  public void onReturn(Form callerForm, Map returnState)
  {
    ColumnSelector.updateColumnPreference(returnState, getColumnsPreferenceId(), this);
  }

  /**
   * Opens searchstatus nested in searchstatuscontainer for the current query id.
   */
  public void onClickStatus(Control control, ArgumentList arglist)
  {
    Context context = new Context(getContext());
    ArgumentList args = new ArgumentList(getInitArgs());
    setComponentNavigationParams(context, args);

    args.replace("queryId", getSearchInfo().getQueryId());
    args.replace("component", "searchstatus");
    setComponentNested("searchstatuscontainer", args, context, null);
  }

  /**
   * While the total is unknown a last-page click behaves like a next-page click, which waits for
   * more results first.
   */
  public synchronized void onLastPageClicked(Control control, ArgumentList arglist)
  {
    if (!m_fAllDataRefreshed)
    {
      // the total number of records is not known yet
      onNextPageClicked(control, arglist);
    }
    else
    {
      m_dataProvider.lastPage();
    }
  }

  /**
   * Waits for more results unless all are shown, then moves a page only for a real pager event;
   * executeQuery calls this with null to wait for and show the first page.
   */
  public synchronized void onNextPageClicked(Control control, ArgumentList arglist)
  {
    if (!m_fAllDataRefreshed)
    {
      waitForSearchResults();
    }

    // The instanceof test alone already excludes null; the recovery flag swallows one advance
    // after onRecover.
    if (control != null && control instanceof DataPaging)
    {
      if (m_isRecovered)
      {
        // after recovery the first next page request is skipped
          m_isRecovered = false;
      }
      else
      {
        m_dataProvider.nextPage();
      }
    }
  }

  public void onCloseSearchResults(Control control, ArgumentList arglist)
  {
    setComponentReturn();
  }

  /**
   * Collects the object ids the action applies to, switches to the first one's repository and then
   * lets the base class run the action; onActionComplete undoes the switch.
   */
  public void onaction(ActionControl control, ArgumentList arglist)
  {
    m_hashOld2NewObjectId = null;
    m_selectedObjectIds = null;

    final String strActionName = arglist.get("action");
    if (strActionName != null)
    {
      m_selectedObjectIds = new ArrayList<String>(10);
      // checkbox or no checkbox context menu
      if (control instanceof ActionMultiselect)
      {
        ActionMultiselect multiselect = (ActionMultiselect) control;
        // for the case of Multiselect, this arglist will contain the control id, and the value for each checkbox

        // if Multiselect is actually checkbox, "selection" will be set and "objectId" from ItemArgs is valid
        String strSelection = arglist.get("selection");
        // The selection string has one character per row, and '1' selects the row with the same
        // index in the item arguments, so "0101" picks rows 1 and 3; each position needs a
        // matching item argument, and rows with an empty objectId are skipped.
        if (strSelection != null)
        {
          ArgumentList listObjectArgs[] = multiselect.getMultiselectItemArgs();
          for (int c = 0; c < strSelection.length(); c++)
          {
            if (strSelection.charAt(c) == '1')
            {
              if ((listObjectArgs[c].get("objectId") != null) && (listObjectArgs[c].get("objectId").length() > 0))
              {
                // add k-th info into the array
                m_selectedObjectIds.add(listObjectArgs[c].get("objectId"));
              }
            }
          }
        }
        else
        {
          ArgumentList selectedItemArgs = multiselect.getGenericItemArgs();
          if ((selectedItemArgs != null) && (selectedItemArgs.get("objectId") != null) && (selectedItemArgs.get("objectId").length() > 0))
          {
            // if Multiselect is context menu, objectId is retrieved from GenericItemArgs
            String objectId = selectedItemArgs.get("objectId");
            m_selectedObjectIds.add(objectId);
          }
        }
      }
      else
      {
        if ((arglist.get("objectId") != null) && (arglist.get("objectId").length() > 0))
        {
          m_selectedObjectIds.add(arglist.get("objectId"));
        }
      }

      // switch to the repository of the selected objects
      if (m_selectedObjectIds != null && !m_selectedObjectIds.isEmpty())
      {
        // the docbase of first selected object will be affected by this action
        String objectId = (String) m_selectedObjectIds.get(0);
        // Collaboration actions only switch the client repository; all other actions switch the
        // current repository as well.
        if (CollaborationService.isCollaborationAction(arglist))
        {
          setDocbaseContext(objectId, true);
        }
        else
        {
          setDocbaseContext(objectId, false);
        }
      }
    }

    super.onaction(control, arglist);
  }

  /**
   * to navigate to the folder path
   */
  protected void navigateToFolder(String sDocbase, String sFolderPath)
  {
    // An empty path opens the folder view without a path; otherwise the object at that path
    // decides: none falls back to the same, a dm_category or dm_taxonomy opens the category
    // component, anything else the folder path. The session is released in finally and fetch
    // errors become non-fatal errors.
    if ((sFolderPath == null) || (sFolderPath.length() == 0))
    {
      navigateToFolderPath(null);
      return;
    }
    else
    {
      IDfSession session = null;
      try
      {
        session = SessionManagerHttpBinding.getSessionManager().getSession(sDocbase);
        IDfSysObject sysObject = (IDfSysObject) session.getObjectByPath(sFolderPath);
        if (sysObject == null)
        {
          navigateToFolderPath(null);
          return;
        }
        else
        {
          String strType = sysObject.getTypeName();
          if (strType.equals("dm_category") || strType.equals("dm_taxonomy"))
          {
            navigateToCategory(sysObject.getObjectId().getId());
          }
          else
          {
            navigateToFolderPath(sFolderPath);
          }
        }
      }
      catch (DfException e)
      {
        setReturnError("MSG_CANNOT_FETCH_OBJECT", null, e);
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_FETCH_OBJECT", e);
      }
      finally
      {
        if (session != null)
        {
          SessionManagerHttpBinding.getSessionManager().release(session);
        }
      }
    }
  }

  /**
   * Switches the client repository to the object's, finds its primary folder path and opens that
   * folder in the object's repository.
   */
  public void onClickContainer(Control control, ArgumentList args)
  {
   try
    {
      String objectId = args.get("objectId");
      setDocbaseContext(objectId, true);
      String folderPath = FolderUtil.getPrimaryFolderPath(objectId);

      navigateToFolder(DocbaseUtils.getDocbaseNameFromId(new DfId(objectId)), folderPath);
   }
   catch (DfException e)
    {
      setReturnError("MSG_CANNOT_FETCH_OBJECT", null, e);
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_FETCH_OBJECT", e);
   }
  }

  /**
   * Folders open in the folder view; other objects open by kind: virtual documents and assemblies
   * in their structure components, content-less objects give an error, the rest are edited or
   * viewed. The repository is restored in finally on every path past the folder branch.
   */
  public void onClickDocbaseObject(Link control, ArgumentList arglist)
  {
    String objectId = arglist.get("objectId");
    if (FolderUtil.isFolderType(objectId))
    {
      setDocbaseContext(objectId, true);
      String sFolderPath = FolderUtil.getFullFolderPathFromIds(objectId);
      try
      {
        navigateToFolder(DocbaseUtils.getDocbaseNameFromId(new DfId(objectId)), sFolderPath);
      }
      catch (DfException e)
      {
        setReturnError("MSG_CANNOT_FETCH_OBJECT", null, e);
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_FETCH_OBJECT", e);
      }
      return;
    }

    // Note pages switch only the client repository; other objects switch the current repository,
    // which the finally block below restores.
    if(CollaborationService.isNotePageType(objectId)){
        // pick the docbase name context
        setDocbaseContext(objectId, true);
    }
    else{
        // pick the docbase name context
        setDocbaseContext(objectId, false);
    }

    try
    {
      IDfSysObject sysObj = null;
      boolean isAssembly;
      try
      {
        // A failed fetch reports MSG_CANNOT_FETCH_OBJECT and returns; the outer finally still
        // restores the repository.
        sysObj = (IDfSysObject) ObjectCacheUtil.getObject(getDfSession(), objectId);
        isAssembly = !sysObj.getAssembledFromId().isNull();
      }
      catch (DfException e)
      {
        // the object cannot be fetched, so it cannot be opened
        setReturnError("MSG_CANNOT_FETCH_OBJECT", null, e);
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_FETCH_OBJECT", e);
        return;
      }

      // The checks run in a fixed order: virtual document, then assembly, then zero content size,
      // so a virtual document with no content still opens as a virtual document.
      String action = null;
      if (sysObj.isVirtualDocument())
      {
        arglist.add("structureComponent", getVDMComponent());
        ActionService.execute("openvirtualdocument", arglist, getContext(), this, null);
        return;
      }
      else if (isAssembly)
      {
        arglist.add("structureComponent", getAssemblyComponent());
        ActionService.execute("openassembly", arglist, getContext(), this, null);
        return;
      }
      else if (sysObj.getContentSize() == 0)
      {
        Exception noContent = new Exception();
        setReturnError("MSG_OBJECT_HAS_NO_CONTENT", null, noContent);
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_OBJECT_HAS_NO_CONTENT", noContent);
        return;
      }

      IContentTransfer contentTransferContract = EnvironmentService.getEnvironment().getContentTransferContract();
      boolean isLocalFileTransfer = true;
      // Only the mechanism "http" counts as non-local; with no content transfer contract the
      // transfer is treated as local.
      if ((contentTransferContract != null) && (contentTransferContract.getContentTransferMechanism().equals("http")))
      {
        isLocalFileTransfer = false;
      }

      // edit if checked out by the current user and local file transfer is used
      if ((sysObj.isCheckedOutBy(null)) && (isLocalFileTransfer == true))
      {
        action = "editfile";
      }
      else
      //  just view the file in all other cases
      {
        action = "view";
      }

      ActionService.execute(action, arglist, getContext(), this, null);
    }
    catch (DfException ex)
    {
      throw new WrapperRuntimeException("onClickDocument()", ex);
    }
    finally
    {
      // restore original docbase
      restoreCurrentDocbase();
    }
  }

  /**
   * Any page other than start clears the wait-page flag; the first switch to start sets it and
   * assigns a new wait request id, while a repeated start keeps the id. During onInit the start
   * page is recorded but not shown, so the first render already treats it as shown.
   */
  public void setComponentPage(String pageName)
  {
    boolean isStart = pageName.equals("start");
    // when next page is requested, use the same wait request id
    if (!isStart)
    {
      m_fShowingWaitPage = false;
    }
    else if (!m_fShowingWaitPage && isStart)
    {
      // new wait request id for the wait page
      ((Hidden) getControl("waitRequestId", Hidden.class)).setValue(String.valueOf(getNewWaitRequestId()));
      m_fShowingWaitPage = true;
    }

    // don't display the start page during initialization
    if (m_initializing && isStart)
    {
      return;
    }

    super.setComponentPage(pageName);
  }

  /**
   * Component used to open a virtual document: the streamline list in drill-down view, the classic
   * list otherwise.
   */
  protected String getVDMComponent()
  {
    String vdmComponent = "vdmliststreamline";
    if (!isDrillDownView())
    {
      vdmComponent = "vdmlist";
    }
    return vdmComponent;
  }

  /**
   * Component used to open an assembly: the streamline list in drill-down view, the classic list
   * otherwise.
   */
  protected String getAssemblyComponent()
  {
    String assemblyComponent = "assemblyliststreamline";
    if (!isDrillDownView())
    {
      assemblyComponent = "assemblylist";
    }
    return assemblyComponent;
  }

  /**
   * A null path jumps without a folderPath argument; the target is drilldown or doclist depending
   * on the view.
   */
  protected void navigateToFolderPath(String folderPath)
  {
    ArgumentList args = new ArgumentList();
    if (folderPath != null)
    {
      args.replace("folderPath", folderPath);
    }
    if (isDrillDownView())
    {
      setComponentJump("drilldown", args, getContext());
    }
    else
    {
      setComponentJump("doclist", args, getContext());
    }
  }

  /**
   * In drill-down view a selectComponentTab client event names the streamline category tab before
   * the jump; the jump uses a copy of the context without type and objectId.
   */
  private void navigateToCategory(String folderId)
  {
    String strComponent = COMPID_CATEGORY_CLASSIC;
    ArgumentList args = new ArgumentList();
    if (isDrillDownView())
    {
      strComponent = COMPID_CATEGORY_STREAMLINE;
      args.replace("compid", COMPID_CATEGORY_STREAMLINE);
      setClientEvent("selectComponentTab", args);
    }
    Context cont = new Context(getContext());
    cont.remove("type");
    cont.remove("objectId");

    args = new ArgumentList();
    args.replace("folderId", folderId);
    setComponentJump(strComponent, args, cont);
  }

  /**
   * Navigation callback: rebuilds columns from preferences, rewrites the query's display
   * attributes, marks data for refresh and stores the columns in the SearchInfo so a revised
   * search keeps them.
   */
  public void update(Observable o, Object arg)
  {
    setDisplayAttributesFromPreferences();
    updateQueryDisplayAttributes();

    setRefreshDataRequired(true, true);

    getSearchInfo().getProperties().put(REVISINGSEARCH_COLUMNS_DESCRIPTORS, getColumns());
  }

  /**
   * Replaces the column list with one built from the view's config element and preference; the old
   * list stops listening first.
   */
  protected void setDisplayAttributesFromPreferences()
  {
    if (getColumns() != null)
    {
      removeControlListener(getColumns());
    }

    String name = getColumnConfigElementName();
    String pref = getColumnsPreferenceId();

    setColumns(new ComponentColumnDescriptorList(this, name, pref));

    // For a full-text query that shows object_name but not score, score is inserted directly after
    // object_name by removing every later column, adding score and adding them back, so
    // [object_name, title, owner] becomes [object_name, score, title, owner].
    boolean isFullText = RepositorySearch.findExpression(getSearchInfo().getQueryBuilder(), IDfFullTextExpression.class).hasNext();
    int nameColIndex = getColumns().indexOf("object_name");
    // Nothing to insert when the query has no full-text expression, has no object_name column, or
    // already shows score.
    if (!isFullText || (nameColIndex <= -1) || (getColumns().indexOf("score") >= 0))
    {
      return;
    }

    // A copy is taken before removing, since removing from the list changes what
    // getColumnDescriptors returns.
    List columnDescriptors = getColumns().getColumnDescriptors();
    int nColSize = columnDescriptors.size();
    List tempList = new ArrayList(nColSize);
    tempList.addAll(columnDescriptors);
    int i;
    for (i = nColSize - 1; i > nameColIndex; i--)
    {
      ColumnDescriptor columndescriptor = (ColumnDescriptor) tempList.get(i);
      getColumns().remove(columndescriptor.getAttribute());
    }

    getColumns().add(new ColumnDescriptor("score", "score", getString("MSG_ATTR_SCORE"), true));

    for (i = nameColIndex + 1; i < nColSize; i++)
    {
      getColumns().add((ColumnDescriptor) tempList.get(i));
    }
  }

  /**
   * Config element holding the column definitions: columns_drilldown in drill-down view,
   * columns_list otherwise.
   */
  protected String getColumnConfigElementName()
  {
    String name = "columns_drilldown";
    if (!isDrillDownView())
    {
      name = "columns_list";
    }

    return name;
  }

  /**
   * A saved search uses its own preference whatever the view, so its columns do not change the
   * streamline or classic layouts.
   */
  protected String getColumnsPreferenceId()
  {
    if (isSavedSearch())
    {
      return PREF_SAVED_SEARCH;
    }
    else if (isDrillDownView())
    {
      return PREF_STREAMLINE_SEARCH;
    }
    else
    {
      return PREF_CLASSIC_SEARCH;
    }
  }

  /**
   * Reads application.display.classic or application.display.streamline_files with an empty
   * context; 10 is used when the value is missing.
   */
  protected int getPageSizePreferences()
  {
    IConfigLookup lookup = getConfigLookup();
    Integer paging = null;
    if (!isDrillDownView())
    {
      paging = lookup.lookupInteger("application.display.classic", new Context());
    }
    else
    {
      paging = lookup.lookupInteger("application.display.streamline_files", new Context());
    }

    int pageSize = 10;
    if (paging != null)
    {
      pageSize = paging.intValue();
    }

    return pageSize;
  }

  /**
   * Every ActionControl on this form reports completion to onActionComplete, which refreshes the
   * affected rows.
   */
  public void onControlInitialized(Form f, Control c)
  {
    if (c instanceof ActionControl)
    {
      ((ActionControl) c).setOnComplete("onActionComplete");
    }
  }

  // called after the action command completes
  public void onActionComplete(String actionName, boolean fSuccess, Map returnArgs)
  {
    try
    {
      // Only runs when onaction recorded selected ids; a successful checkin maps old ids to new
      // ones, and otherwise an empty map refreshes the rows under their current ids.
      if (m_selectedObjectIds != null && m_selectedObjectIds.size() > 0)
      {
        // update tables with result of checkin, i.e. new object id. Or update those with the same object id
        if (actionName.equals("checkin"))
        {
          String sSuccess = (String) returnArgs.get("success");
          if ((sSuccess != null) && (sSuccess.equals("true")))
          {
            m_hashOld2NewObjectId = CheckinContainer.retrieveReturnObjectIds(returnArgs);
          }
        }

        // The finally block below clears the selection and restores the repository even when
        // updating the rows throws.
        if (m_hashOld2NewObjectId == null)
          m_hashOld2NewObjectId = new Hashtable();

        m_searchResultSet.updateObjectRows(m_selectedObjectIds, m_hashOld2NewObjectId);
      }
    }
    finally
    {
      // reset the hashtable
      m_hashOld2NewObjectId = null;
      m_selectedObjectIds = null;
      // restore original docbase
      restoreCurrentDocbase();
    }
  }

  public boolean canCancelChanges()
  {
    return false;
  }

  public boolean canCommitChanges()
  {
    return false;
  }

  /**
   * A missing or blank description is generated by the SearchInfo before it is returned.
   */
  protected String getQueryDescription()
  {
    if ((getSearchInfo().getQueryDescription() == null) || (getSearchInfo().getQueryDescription().trim().length() == 0))
    {
      getSearchInfo().generateQueryDescription();
    }

    return getSearchInfo().getQueryDescription();
  }

  /**
   * Joins the display names of the selected sources with ", ", using the raw name when a display
   * name cannot be found; for sources A and B with description " budget " the result is
   * MSG_FULLTEXT_RESULT_DESCRIPTION with "A, B" and "budget".
   */
  protected String getResultsDescription()
  {
    StringBuffer docbases = new StringBuffer(256);

    IDfEnumeration enumSources = getSearchInfo().getSmartListDefinition().getQueryDefinition().getSelectedSources();
    String strResult = null;
    int cnt = 0;
    while (enumSources.hasMoreElements())
    {
      if (cnt > 0)
      {
        docbases.append(", ");
      }

      ++cnt;
      IDfSearchSource source = (IDfSearchSource) enumSources.nextElement();
      String origName = source.getName();
      String strNameVal;
      try
      {
        strNameVal = SearchUtil.getDisplaySourceName(origName);
      }
      catch(DfException e)
      {
        strNameVal = origName;
      }
      docbases.append(strNameVal);
    }

    // The description picks the property or full-text message keys, and the source list picks the
    // keys with or without sources.
    String queryDescription = getQueryDescription();
    // a description of spaces only is treated as a property search
    if ((queryDescription == null) || (queryDescription.trim().length() < 1))
    {
      if (docbases.length() == 0)
      {
        strResult = getString("MSG_PROPERTY_NORESULT_DESCRIPTION");
      }
      else
      {
        strResult = getString("MSG_PROPERTY_RESULT_DESCRIPTION", new String[]{ docbases.toString() });
      }

    }
    else
    {
      String strRawText = queryDescription.trim();
      if (docbases.length() == 0)
      {
        strResult = getString("MSG_FULLTEXT_NORESULT_DESCRIPTION", new String[]{ strRawText });
      }
      else
      {
        strResult = getString("MSG_FULLTEXT_RESULT_DESCRIPTION", new String[]{ docbases.toString(), strRawText});
      }
    }

    return strResult;
  }

  /**
   * Builds the query by queryType: objectId loads a stored definition, querydef builds one from
   * the query argument, queryId keeps the definition from initSearchInfo, and anything else,
   * including null, runs a keyword full-text search. Every exception is rethrown wrapped, and the
   * session is released in finally.
   */
  protected void buildQuery(ArgumentList arglist)
  {
    IDfSession session = null;
    try
    {
      String queryType = arglist.get("queryType");
      String query = arglist.get("query");

      // For objectId a fresh SearchInfo replaces the one from initSearchInfo, and the stored
      // object's title becomes the description.
      if ((queryType != null) && queryType.equals("objectId"))
      {
          // query is defined by objectId
          setSearchInfo(new SearchInfo());
          IDfSmartListDefinition smartListDefinition = SearchUtil.loadSmartListDefinition(query, getSearchInfo().getSearchService());
          getSearchInfo().setSmartListDefinition(smartListDefinition);
          getSearchInfo().setObjectId(query);

          DfId id = new DfId(query);
          String docbaseName = DocbaseUtils.getDocbaseNameFromId(id);
          session = SessionManagerHttpBinding.getSessionManager().getSession(docbaseName);
          IDfSysObject sysObject = (IDfSysObject) session.getObject(id);
          String desc = sysObject.getString("title");
          getSearchInfo().setQueryDescription(desc);
      }
      else
      {
        if ((queryType != null) && queryType.equals("querydef"))
        {
          IDfSmartListDefinition smartListDefinition = SearchUtil.getSmartListDefinition(query);
          getSearchInfo().setSmartListDefinition(smartListDefinition);

          // The description is generated when either the description or the object id is missing.
          if ((getSearchInfo().getQueryDescription() == null) || (getSearchInfo().getObjectId() == null))
          {
            String queryDescription = getQueryDescription();
            getSearchInfo().setQueryDescription(queryDescription);
          }
        }
        else
        {
          // The queryId definition is already set by initSearchInfo; only the description may
          // still need generating.
          if ((queryType != null) && queryType.equals("queryId"))
          {
            if ((getSearchInfo().getQueryDescription() == null) || (getSearchInfo().getObjectId() == null))
            {
              String strQueryDescription = getQueryDescription();
              getSearchInfo().setQueryDescription(strQueryDescription);
            }
          }
          else
          {
            // build a new search query from keywords
            buildQueryFromKeywords(query);
          }
        }
      }
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
    catch (Exception e)
    {
      throw new WrapperRuntimeException(e);
    }
    finally
    {
      if ((session != null))
      {
        SessionManagerHttpBinding.getSessionManager().release(session);
      }
    }
  }

  /**
   * Returns the grid provider's custom attributes, or an empty list when it has none; the list
   * from Arrays.asList cannot grow or shrink.
   */
  protected List getCustomAttributes()
  {
    List listCustomAttributes = new ArrayList();
    Datagrid datagrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
    DataProvider dataProvider = datagrid.getDataProvider();
    String strQueryResultAttributes[] = dataProvider.getCustomAttributesInQuery();
    if (strQueryResultAttributes != null)
    {
      listCustomAttributes = Arrays.asList(strQueryResultAttributes);
    }

    return listCustomAttributes;
  }

  /**
   * Marks custom attributes as set so doSetCustomAttributes keeps these instead of deriving them
   * from the configured columns.
   */
  protected void setCustomAttributes(String[] strAttributesOfColumns, String[] strAttributesOfColumnsSignificance)
  {
    m_strCustomPseudoAttributes = strAttributesOfColumnsSignificance;
    m_fCustomAttributeSet = true;
    Datagrid datagrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
    DataProvider dataProvider = datagrid.getDataProvider();
    dataProvider.setCustomAttributesInQuery(strAttributesOfColumns);
  }

  /**
   * Chooses the grid's custom attributes by precedence: ones stored in the SearchInfo by an
   * earlier executeQuery, filtered against the query type; otherwise the grid's current ones; or,
   * when never set, the visible configured columns the query type lacks.
   */
  private void doSetCustomAttributes()
  {
    SearchInfo info = getSearchInfo();
    IDfType type = getQueryType(info);

    String[] customAttributes = (String[]) info.getProperties().get(REVISINGSEARCH_CUSTOM_ATTR_PROP);
    String[] customPseudoAttributes = (String[]) info.getProperties().get(REVISINGSEARCH_CUSTOM_PYSEUDOATTR_PROP);
    String[] customAttributeAllColumns = null;
    if (customAttributes != null)
    {
      m_strCustomPseudoAttributes = customPseudoAttributes;
      customAttributeAllColumns = filterAttributesAgainstType(customAttributes, type);
    }
    else
    {
      Datagrid datagrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
      DataProvider dataProvider = datagrid.getDataProvider();
      String[] strQueryResultAttributes = dataProvider.getCustomAttributesInQuery();
      if (!m_fCustomAttributeSet && (strQueryResultAttributes == null))
      {
        // get columns from config for the classic or drill down view
        ComponentColumnDescriptorList columns = null;
        if (isDrillDownView())
        {
          columns = new ComponentColumnDescriptorList(this, getColumnConfigElementName(), PREF_STREAMLINE_SEARCH);
        }
        else
        {
          columns = new ComponentColumnDescriptorList(this, getColumnConfigElementName(), PREF_CLASSIC_SEARCH);
        }
        // This list is built only to read the configured columns, so it is taken off the control
        // listeners at once.
        removeControlListener(columns);

        customAttributeAllColumns = filterColumnsAgainstType(columns, type);
      }
      else
      {
        customAttributeAllColumns = strQueryResultAttributes;
      }
    }

    Datagrid datagrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
    DataProvider dataProvider = datagrid.getDataProvider();
    dataProvider.setCustomAttributesInQuery(customAttributeAllColumns);
  }

  /**
   * Looks up the query builder's object type through the SearchInfo's metadata manager; lookup
   * errors are rethrown wrapped.
   */
  private IDfType getQueryType(SearchInfo info)
  {
    try
    {
      String type = info.getQueryBuilder().getObjectType();
      IDfType dftype = info.getSearchMetadataMgr().getTypeAssistant(type).getType();
      return dftype;
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
  }

  /**
   * Keeps, in their original order, the names isACustomAttribute accepts for the query type.
   */
  private String[] filterAttributesAgainstType(String[] customAttributes, IDfType type)
  {
    List arrayListCustomAttributesFiltered = new ArrayList();
    for (int itmIdx = 0; itmIdx < customAttributes.length; itmIdx++)
    {
      String attrName = customAttributes[itmIdx];
      if (isACustomAttribute(attrName, type))
      {
        arrayListCustomAttributesFiltered.add(attrName);
      }
    }

    String[] customAttributeAllColumns = convertToStringArray(arrayListCustomAttributesFiltered);
    return customAttributeAllColumns;
  }

  /**
   * Only visible columns are considered, in configuration order.
   */
  private String[] filterColumnsAgainstType(ComponentColumnDescriptorList columns, IDfType type)
  {
    List arrayListCustomAttributesFiltered = new ArrayList();
    List listColumns = columns.getColumnDescriptors();
    for (Iterator itmCol = listColumns.iterator(); itmCol.hasNext(); )
    {
      ColumnDescriptor descriptor = (ColumnDescriptor) itmCol.next();
      String attrName = descriptor.getAttribute();
      if (descriptor.isVisible())
      {
        if (isACustomAttribute(attrName, type))
        {
          arrayListCustomAttributesFiltered.add(attrName);
        }
      }
    }

    String[] customAttributeAllColumns = convertToStringArray(arrayListCustomAttributesFiltered);
    return customAttributeAllColumns;
  }

  /**
   * An empty list gives a zero-length array, never null.
   */
  private String[] convertToStringArray(List arrayListCustomAttributesFiltered)
  {
    String[] customAttributeAllColumns;
    if (arrayListCustomAttributesFiltered.size() == 0)
    {
      customAttributeAllColumns = new String[0];
    }
    else
    {
      customAttributeAllColumns = new String[arrayListCustomAttributesFiltered.size()];
      arrayListCustomAttributesFiltered.toArray(customAttributeAllColumns);
    }
    return customAttributeAllColumns;
  }

  /**
   * True for a non-empty name that is neither fake nor computed and that the type does not have;
   * "Location" and "score" give false, as does object_name on a type that has it.
   */
  private boolean isACustomAttribute(String attrName, IDfType type)
  {
    boolean isCustomAttribute = false;
    if ((attrName != null) && (attrName.length() > 0) && !arrFakeSearchAttributes.contains(attrName)
        && !s_arrComputedSearchAttributes.contains(attrName))
    {
      if (!isSupportedByType(attrName, type))
      {
        isCustomAttribute = true;
      }
    }
    return isCustomAttribute;
  }

  /**
   * With no display attributes in the definition, columns come from preferences and are copied
   * into the query; with some, the search counts as saved and the columns follow the query.
   */
  private void initDisplayAttributes()
  {
    SearchInfo info = getSearchInfo();
    IDfSmartListDefinition smartListDefinition = info.getSmartListDefinition();
    IDfEnumeration enumDisplayAttrs = smartListDefinition.getDisplayAttributes();
    if (!enumDisplayAttrs.hasMoreElements())
    {
      setDisplayAttributesFromPreferences();
      updateQueryDisplayAttributes();
    }
    else
    {
      setSavedSearch(true);
      setDisplayAttributesFromQuery();
    }
  }

  /**
   * Rewrites the definition's display attributes from the visible columns in column order, leaving
   * out fake and custom attributes, which the query cannot return.
   */
  private void updateQueryDisplayAttributes()
  {
    List listCustomAttributes = getCustomAttributes();
    IDfSmartListDefinition smartListDefinition = getSearchInfo().getSmartListDefinition();
    smartListDefinition.clearDisplayAttributes();
    List columnDescriptors = getColumns().getColumnDescriptors();
    for (int i = 0; i < columnDescriptors.size(); i++)
    {
      ColumnDescriptor columnDescriptor = (ColumnDescriptor) columnDescriptors.get(i);
      if (columnDescriptor.isVisible())
      {
        String attribute = columnDescriptor.getAttribute();
        if (!arrFakeSearchAttributes.contains(attribute) && !listCustomAttributes.contains(attribute))// no fake attributes
        {
          smartListDefinition.addDisplayAttribute(attribute);
        }
      }
    }
  }

  /**
   * Reuses a column list stored by an earlier pass, emptying the current list and adding those
   * descriptors; without one the columns are built from the query. Either way the result is stored
   * back in the SearchInfo.
   */
  private void setDisplayAttributesFromQuery()
  {
    ComponentColumnDescriptorList savedList = (ComponentColumnDescriptorList) getSearchInfo().getProperties().get(REVISINGSEARCH_COLUMNS_DESCRIPTORS);
    if (savedList != null)
    {
      if (getColumns() == null)
      {
        initDisplayAttributesFromQuery();
      }
      // Removes the first descriptor by attribute until none are left, since the list is changed
      // while it is emptied.
      while (getColumns().getColumnDescriptors().size() > 0)
      {
        ColumnDescriptor descriptor = (ColumnDescriptor) getColumns().getColumnDescriptors().get(0);
        getColumns().remove(descriptor.getAttribute());
      }
      List descriptors = savedList.getColumnDescriptors();
      for (int i = 0; i < descriptors.size(); i++)
      {
        getColumns().add((ColumnDescriptor) descriptors.get(i));
      }
    }
    else
    {
      initDisplayAttributesFromQuery();
    }

    getSearchInfo().getProperties().put(REVISINGSEARCH_COLUMNS_DESCRIPTORS, getColumns());
  }

  /**
   * Builds the configured columns with no preference id, empties the list, then adds the
   * definition's display attributes in order, reusing configured descriptors made visible or new
   * ones labelled from type metadata.
   */
  private void initDisplayAttributesFromQuery()
  {
    if (getColumns() != null)
    {
      removeControlListener(getColumns());
    }

    String name = getColumnConfigElementName();

    // A null preference id keeps user preferences from changing the configured columns of a saved
    // search.
    setColumns(new ComponentColumnDescriptorList(this, name, null));

    Hashtable hash = new Hashtable();
    List listAttributes = new ArrayList();
    List columnDescriptors = getColumns().getColumnDescriptors();
    for (int i = 0; i < columnDescriptors.size(); i++)
    {
      ColumnDescriptor columnDescriptor = (ColumnDescriptor) columnDescriptors.get(i);
      String attribute = columnDescriptor.getAttribute();
      listAttributes.add(attribute);
      hash.put(attribute, columnDescriptor);
    }

    for (int i = 0; i < listAttributes.size(); i++)
    {
      getColumns().remove((String) listAttributes.get(i));
    }

    List listCustomAttributes = getCustomAttributes();
    try
    {
      final SearchInfo searchInfo = getSearchInfo();
      IDfSmartListDefinition smartListDefinition = searchInfo.getSmartListDefinition();
      IDfEnumeration enumDisplayAttrs = smartListDefinition.getDisplayAttributes();
      for (; enumDisplayAttrs.hasMoreElements();)
      {
        String displayAttributeName = (String) enumDisplayAttrs.nextElement();
        ColumnDescriptor columnDescriptor = (ColumnDescriptor) hash.get(displayAttributeName);
        // Before a configured attribute is added, each visible custom column earlier in
        // configuration order is added, so config [a, c1 custom, b] with display attributes [b]
        // gives [c1, b].
        if (columnDescriptor != null)
        {
          columnDescriptor.setVisible(true);
          int curAttrIndex = listAttributes.indexOf(displayAttributeName);
          for (int i = 0; i < curAttrIndex; i++)
          {
            String attr = (String) listAttributes.get(i);
            ColumnDescriptor descriptor = (ColumnDescriptor) hash.get(attr);
            if (descriptor.isVisible() && listCustomAttributes.contains(attr))
            {
              if (getColumns().indexOf(attr) < 0)
              {
                getColumns().add(descriptor);
              }
            }
          }
        }
        else
        {
          // Attributes missing from the configuration get a visible column labelled from the
          // type's metadata, or by the attribute name when no label exists.
          String objectType = searchInfo.getQueryBuilder().getObjectType();
          String label = searchInfo.getSearchMetadataMgr().getTypeAssistant(objectType).getAttributeLabel(displayAttributeName);
          if (label == null || label.length() == 0)
          {
            label = displayAttributeName;
          }
          columnDescriptor = new ColumnDescriptor(displayAttributeName, label, true);
        }
        getColumns().add(columnDescriptor);
      }

      // Visible custom columns not placed yet are appended at the end.
      for (int i = 0; i < listAttributes.size(); i++)
      {
        String attr = (String) listAttributes.get(i);
        ColumnDescriptor descriptor = (ColumnDescriptor) hash.get(attr);
        if (descriptor.isVisible() && listCustomAttributes.contains(attr))
        {
          if (getColumns().indexOf(attr) < 0)
          {
            getColumns().add(descriptor);
          }
        }
      }

    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
  }

  // /// QUERy REFINEMENT

  protected void initQueryResultAttributes()
  {
    // Collects the internal attributes, then every visible column attribute not yet listed that is
    // not fake or custom and, unless the query is full-text, not computed.
    ArrayList listQueryAttrs = new ArrayList(32);

    listQueryAttrs.addAll(Arrays.asList(INTERNAL_ATTRIBUTES));

    List listCustomAttributes = getCustomAttributes();
    final SearchInfo searchInfo = getSearchInfo();
    IDfSmartListDefinition smartListDefinition = searchInfo.getSmartListDefinition();
    IDfQueryBuilder queryDefinition = (IDfQueryBuilder) smartListDefinition.getQueryDefinition();
    boolean isFullText = RepositorySearch.findExpression(queryDefinition, IDfFullTextExpression.class).hasNext();

    List columnDescriptors = getColumns().getColumnDescriptors();
    for (int i = 0; i < columnDescriptors.size(); i++)
    {
      ColumnDescriptor columnDescriptor = (ColumnDescriptor) columnDescriptors.get(i);
      String attr = columnDescriptor.getAttribute();
      if (!columnDescriptor.isVisible())
      {
        continue;
      }

      // fake and custom attributes are not queried, computed ones only for full-text searches
      if ((attr != null) && (attr.length() > 0) && !listQueryAttrs.contains(attr) && (isFullText || !s_arrComputedSearchAttributes.contains(attr)) && !arrFakeSearchAttributes.contains(attr)
          && !listCustomAttributes.contains(attr))
      {
        listQueryAttrs.add(attr);
      }
    }

    // Attributes the definition already returns are skipped below so none is added twice.
    HashSet alreadyreturned = new HashSet();
    IDfEnumeration enumResultAttrs = queryDefinition.getResultAttributes();
    for (; enumResultAttrs.hasMoreElements();)
    {
      String attrName = (String) enumResultAttrs.nextElement();
      alreadyreturned.add(attrName);
    }
    // A collected name is added only when the query type has it or it is computed, since computed
    // attributes belong to no type.
    IDfType type = getQueryType(searchInfo);
    for (Iterator iter = listQueryAttrs.iterator(); iter.hasNext(); )
    {
      String attrName = (String) iter.next();
      if (!alreadyreturned.contains(attrName))
      {
        if (isSupportedByType(attrName, type) || s_arrComputedSearchAttributes.contains(attrName))
        {
          queryDefinition.addResultAttribute(attrName);
        }
      }
    }
  }

  /**
   * findTypeAttrIndex returns a non-negative index for an attribute of the type; a DfException
   * also counts as not supported.
   */
  private boolean isSupportedByType(String attrName, IDfType type)
  {
    boolean supportedByType = false;
    try
    {
      int attrindex = type.findTypeAttrIndex(attrName);
      if (attrindex >= 0)
      {
        supportedByType = true;
      }
    }
    catch (DfException e)
    {
      // type doesn't support attribute
      supportedByType = false;
    }
    return supportedByType;
  }

  /**
   * Returns {source name, path or null} pairs chosen by the defaultsources setting:
   * preferred_sources, visible_docbases or all_sources. An empty result, including a missing or
   * unknown setting, falls back to the current repository alone.
   */
  protected List getKeywordsSearchLocations()
  {
    List listLocations = new ArrayList();
    try
    {
      String strDefaultSources = lookupString("defaultsources");
      if ((strDefaultSources != null) && strDefaultSources.equalsIgnoreCase("preferred_sources"))
      {
        List listRepPaths = SearchSourceService.getInstance().getApplicableSearchSources();
        for (Iterator iterator = listRepPaths.iterator(); iterator.hasNext();)
        {
          RepositoryPath repositoryPath = (RepositoryPath) iterator.next();
          listLocations.add(new String[]{repositoryPath.getRepositoryName(), repositoryPath.getPath()});
        }

        int searchSourceOption = SearchSourceService.getInstance().getSearchSourceOption();
        // Favorite external sources are added only when the search source option equals 3, each
        // without a path.
        if (searchSourceOption == 3)
        {
          List externalSearchSources = SearchSourceService.getInstance().getFavoriteExternalSearchSources();
          for (Iterator iterator = externalSearchSources.iterator(); iterator.hasNext();)
          {
            String aStr[] = (String[]) (String[]) iterator.next();
            listLocations.add(new String[]{ aStr[0], null});
          }
        }
      }
      else if ((strDefaultSources != null) && (strDefaultSources.equalsIgnoreCase("visible_docbases") || strDefaultSources.equalsIgnoreCase("all_sources")))
      {
        VisibleRepositoryService repsrv = VisibleRepositoryService.getInstance();
        List listRepositories = repsrv.getVisibleRepositories(false);
        for (Iterator iterator = listRepositories.iterator(); iterator.hasNext();)
        {
          Repository repository = (Repository) iterator.next();
          listLocations.add(new String[]{repository.getRepositoryName(), null});
        }

        // all_sources adds every available source whose type is not 1 after the visible
        // repositories.
        if (strDefaultSources.equalsIgnoreCase("all_sources"))
        {
          IDfEnumeration listSources = getSearchInfo().getSearchService().getSourceMap().getAvailableSources();
          for (; listSources.hasMoreElements();)
          {
            IDfSearchSource source = (IDfSearchSource) listSources.nextElement();
            if (source.getType() != 1)
            {
              listLocations.add(new String[]{source.getName(), null});
            }
          }

        }
      }
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }

    // With nothing configured or found, the search runs on the current repository only.
    if (listLocations.size() == 0)
    {
      String sCurRepository = SessionManagerHttpBinding.getCurrentDocbase();
      listLocations.add(new String[]{sCurRepository, null});
    }

    return listLocations;
  }

  /**
   * Builds a full-text query over the type from configuration, or dm_sysobject when none, adds the
   * keyword locations as sources, puts the query text on the root expression set and wraps it in a
   * new smart list definition with a generated description.
   */
  protected void buildQueryFromKeywords(String query)
  {
    try
    {
      String type = lookupString("type");
      if (type == null || type.length() == 0)
      {
        type = "dm_sysobject";
      }

      IDfQueryManager queryManager = getSearchInfo().getSearchService().newQueryMgr();
      IDfQueryBuilder queryDefinition = queryManager.newQueryBuilder(type);

      IDfSearchMetadataManager metadataManager = queryDefinition.getMetadataMgr();
      List listLocations = getKeywordsSearchLocations();

      // Every location is registered with the metadata manager before the query's sources and
      // scopes are added in a second pass.
      for (Iterator iter = listLocations.iterator(); iter.hasNext();)
      {
        String arrLocation[] = (String[]) iter.next();
        metadataManager.addSelectedSource(arrLocation[0]);
      }

      for (Iterator iter = listLocations.iterator(); iter.hasNext();)
      {
        String aStr[] = (String[]) iter.next();
        queryDefinition.addSelectedSource(aStr[0]);

        // a location scope is added for repository sources with a path
        int sourceType;

        // A source the source map does not know stays selected but gets no location scope; only
        // type-1 sources with a non-empty path get one.
        IDfSearchSource searchSource = metadataManager.getSourceMap().getSource(aStr[0]);
        if(searchSource != null)
        {
          sourceType = searchSource.getType();

          if ((aStr.length > 1) && (aStr[1] != null) && (aStr[1].length() > 0) && (sourceType == 1))
          {
            queryDefinition.addLocationScope(aStr[0], aStr[1], true);
          }
        }
      }

      queryDefinition.getRootExpressionSet().addFullTextExpression(query);
      IDfSmartListDefinition smartListDefinition = queryManager.newSmartListDefinition();
      smartListDefinition.setQueryDefinition(queryDefinition);
      getSearchInfo().setSmartListDefinition(smartListDefinition);

      String queryDescription = getQueryDescription();
      getSearchInfo().setQueryDescription(queryDescription);
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
  }

  /**
   * @return true if no new authentications are to be launched, false otherwise
   */
  protected boolean authenticateSources()
  {
    // Collects type-1 sources that are not connected and type-100 sources with login_support but
    // no identity; if either list is non-empty, AuthenticateLauncher logs into them one by one and
    // runs the query afterwards, and false tells the caller not to run it now.
    List listAuthenticateDocbases = new ArrayList(10);
    List listAuthenticateExternal = new ArrayList(10);

    IDfEnumeration enumSources = getSearchInfo().getSmartListDefinition().getQueryDefinition().getSelectedSources();
    for (; enumSources.hasMoreElements();)
    {
      IDfSearchSource source = (IDfSearchSource) enumSources.nextElement();
      String sSource = source.getName();
      int nSourceType = source.getType();
      if ((nSourceType == 1) && !SessionManagerHttpBinding.isConnectedToDocbase(sSource))
      {
        listAuthenticateDocbases.add(sSource);
      }
      else if (nSourceType == 100)
      {
        if (source.hasCapability("login_support"))
        {
          if (!SessionManagerHttpBinding.getSessionManager().hasIdentity(sSource))
          {
            listAuthenticateExternal.add(sSource);
          }
        }
      }
    }

    boolean fSkipAuthentications = true;
    if ((listAuthenticateDocbases.size() > 0) || (listAuthenticateExternal.size() > 0))
    {
      fSkipAuthentications = false;
      AuthenticateLauncher authenticateLauncher = new AuthenticateLauncher(listAuthenticateDocbases, listAuthenticateExternal);
      authenticateLauncher.authenticate();
    }

    return fSkipAuthentications;
  }

  /**
   * True as soon as one usable source is found: a connected type-1 source, or a type-100 source
   * that has an identity or needs no login; other types never count, and no sources gives false.
   */
  private boolean hasConnectedSources()
  {
    boolean fHasConnectedSources = false;

    IDfEnumeration enumSources = getSearchInfo().getSmartListDefinition().getQueryDefinition().getSelectedSources();
    for (; enumSources.hasMoreElements();)
    {
      IDfSearchSource source = (IDfSearchSource) enumSources.nextElement();
      String sSource = source.getName();
      int nSourceType = source.getType();
      if ((nSourceType == 1) && SessionManagerHttpBinding.isConnectedToDocbase(sSource))
      {
        fHasConnectedSources = true;
        break;
      }
      else if (nSourceType == 100)
      {
        if (source.hasCapability("login_support"))
        {
            if (SessionManagerHttpBinding.getSessionManager().hasIdentity(sSource))
            {
                fHasConnectedSources = true;
                break;
            }
        }
        else
        {
            fHasConnectedSources = true;
            break;
        }
      }
    }

    return fHasConnectedSources;
  }

  /**
   * Static and synchronized so ids stay unique across instances; an increment past Long.MAX_VALUE
   * turns negative and is reset to 0.
   */
  private static synchronized long getNewWaitRequestId()
  {
    ++s_waitRequestId;
    // wrap around on overflow
    if (s_waitRequestId < 0)
    {
      s_waitRequestId = 0;
    }

    return s_waitRequestId;
  }

  /**
   * Resets the result flags, then either shows an empty page when no source is usable or prepares
   * columns and attributes, starts the processor, binds a new result set and provider to the grid
   * and waits for the first page.
   */
  protected void executeQuery()
  {
    m_fSearchCompleted = false;
    m_fAllDataRefreshed = false;
    m_fHasNewData = false;
    m_fSortRequested = false;

    // With no usable source every selected source gets an MSG_INVALIDSOURCE message and the empty
    // result page is shown.
    boolean fValidSources = hasConnectedSources();
    if (!fValidSources)
    {
      IDfEnumeration enumSources = getSearchInfo().getSmartListDefinition().getQueryDefinition().getSelectedSources();
      for (; enumSources.hasMoreElements();)
      {
        IDfSearchSource source = (IDfSearchSource) enumSources.nextElement();
        String sSource = source.getName();
        MessageService.addMessage(this, "MSG_INVALIDSOURCE", new String[]{ sSource });
      }
      setEmptyResultPage();
      return;
    }

    // Custom attributes, columns and result attributes are set on the definition before the
    // processor is created from it.
    doSetCustomAttributes();
    initDisplayAttributes();
    initQueryResultAttributes();

    getContext().set("queryId", getSearchInfo().getQueryId());

    IDfSearchService searchService = getSearchInfo().getSearchService();

    IDfQueryDefinition queryDefinition = getSearchInfo().getSmartListDefinition().getQueryDefinition();
    IDfQueryProcessor queryProcessor = searchService.newQueryProcessor(queryDefinition, true);
    getSearchInfo().setQueryProcessor(queryProcessor);
    IDfResultsManipulator manipulator = searchService.newResultsManipulator(queryDefinition);
    getSearchInfo().setResultsManipulator(manipulator);

    // The listener is registered before search() starts, so progress and completion callbacks from
    // the start reach this instance.
    queryProcessor.addListener(this);

    queryProcessor.search();

    // The result set and provider are created after search() starts; callbacks that come earlier
    // only set flags that refreshResultsDisplay reads later.
    m_searchResultSet = new SearchResultSet(getSearchInfo());
    m_searchResultSet.setFetchFolderInformation(getFetchFolderInformation());
    m_dataProvider = new SearchResultsProvider();
    String[] strAttributesOfColumns = ((Datagrid) getControl(CONTROL_GRID, Datagrid.class)).getDataProvider().getCustomAttributesInQuery();
    if (strAttributesOfColumns == null)
      strAttributesOfColumns = new String[0]; // cannot be null - used with != null

    m_dataProvider.setCustomAttributesInQuery(strAttributesOfColumns);

    m_searchResultSet.setCustomResultAttributes(this, strAttributesOfColumns, m_strCustomPseudoAttributes);

    // Stored so doSetCustomAttributes can reuse them when this search is revised or run again.
    getSearchInfo().getProperties().put(REVISINGSEARCH_CUSTOM_ATTR_PROP, strAttributesOfColumns);
    getSearchInfo().getProperties().put(REVISINGSEARCH_CUSTOM_PYSEUDOATTR_PROP, m_strCustomPseudoAttributes);

    m_datagrid.setDataProvider(m_dataProvider);
    m_dataProvider.setScrollableResultSet(m_searchResultSet);
    // A null control only waits for and shows the first page without advancing.
    onNextPageClicked(null, null);
  }

  /**
   * Marks the search as completed and fully shown so no refresh or wait happens, shows the results
   * page for the current view, sets up the columns and labels the result as 0.
   */
  private void setEmptyResultPage()
  {
    m_fSearchCompleted = true;
    m_fAllDataRefreshed = true;

    String pageClassicOrStreamline = "streamline";
    if (!isDrillDownView())
    {
      pageClassicOrStreamline = "classic";
    }
    setComponentPage(pageClassicOrStreamline);

    initDisplayAttributes();

    Link processingLink = (Link) getControl(CONTROL_PROCESSING, Link.class);
    processingLink.setVisible(true);
    processingLink.setLabel(getString("MSG_TOTAL_RESULTS", new String[] { Integer.toString(0)}));
  }

  // /*
  // * Listener for the search results status change
  // */
  public void onQueryCompleted(IDfQueryProcessor qp)
  {
    // Called by the query processor, possibly on another thread; sets the completion flag and
    // wakes every request waiting in waitForSearchResults.
    synchronized (m_objLockWaitForResults)
    {
      m_fSearchCompleted = true;
      m_objLockWaitForResults.notifyAll();
    }
  }

  /**
   * Queues only events with id 7; the key depends on whether the event names a source, and
   * refreshResultsDisplay shows the key and arguments later on the request thread.
   */
  public void onStatusChange(IDfQueryProcessor p, IDfQueryEvent qe)
  {
    synchronized (m_listErrorStatus)
    {
      int nMessageId = qe.getId();
      String strExecutingSourceName = qe.getSource();

      if (7 == nMessageId)
      {
        Object messageInfo[] = new Object[3];
        messageInfo[0] = (strExecutingSourceName == null) ? "MSG_QUERY_EXEC_NOSOURCE_STATUS" : "MSG_QUERY_EXEC_SOURCE_STATUS";
        messageInfo[1] = new String[]{strExecutingSourceName, qe.getMessage()};
        messageInfo[2] = qe.getException();

        m_listErrorStatus.add(messageInfo);
      }
    }
  }

  /**
   * Index and count are not used; the flag alone makes the next refresh copy all new rows, and
   * waiting requests are woken.
   */
  public void onResultChange(IDfQueryProcessor p, int nIndex, int nCount)
  {
    synchronized (m_objLockWaitForResults)
    {
      m_fHasNewData = true;
      m_objLockWaitForResults.notifyAll();
    }
  }

  /**
   * Resolves this component's config element with its initial context; processContextSensitiveJump
   * compares it with a type-specific lookup.
   */
  protected IConfigElement getConfigElement()
  {
    String path = getConfigBasePath();
    IConfigLookup lookup = ConfigService.getConfigLookup();
    IConfigElement configElement = lookup.lookupElement(path, getInitialContext());
    return configElement;
  }

  // DRAG and DROP
  public IDragDropData getDragDropData(final Class requiredDataFormat, final String actionCode)
  {
    // This and the drag-and-drop methods below answer from the builder set up from the dragdrop
    // config element in onInit.
    return m_dragDropSupportBuilder.getDragDropData(requiredDataFormat, actionCode);
  }

  public SupportOptions isFormatSupportedForItem(Class requiredDataFormat, String sItemId)
  {
    return m_dragDropSupportBuilder.isFormatSupportedForItem(requiredDataFormat, sItemId);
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

  public boolean executeDragSourceAction(Form caller, String targetControlId, String strTargetItemId, IDragDropDataProvider sourceProviders[], IDragDropDataProvider targetProvider, String sourceItemIds[],
    String actionId)
  {
    return m_dragDropSupportBuilder.executeDragSourceAction(caller, targetControlId, strTargetItemId, sourceProviders, targetProvider, sourceItemIds, actionId);
  }

  public boolean isDropEnabled()
  {
    return m_dragDropSupportBuilder.isDropEnabled();
  }

  public IDropTargetAction[] getDropTargetActions()
  {
    return m_dragDropSupportBuilder.getDropTargetActions();
  }

  public boolean executeDropTargetAction(Form caller, String targetControlId, String strTargetItemId, IDragDropDataProvider sourceProviders[], IDragDropDataProvider targetProvider, String sourceItemIds[],
    String actionId)
  {
    return m_dragDropSupportBuilder.executeDropTargetAction(caller, targetControlId, strTargetItemId, sourceProviders, targetProvider, sourceItemIds, actionId);
  }

  public IClipboardPasteHandler getClipboardPasteHandler(String dfObjectId)
  {
    // Paste targets the given object id through the navigation paste handler.
    return new ClipboardPasteHandler(this, dfObjectId);
  }

  public IClipboardCutHandler getClipboardCutHandler(String srcSelectedItemId, String srcParentId)
  {
    // The selected item id is not used; the cut handler works from the parent id given by the
    // caller.
    return new ClipboardCutHandler(this, srcParentId);
  }

  /**
   * Finds the parent folder through the current result set and returns null when there are no
   * results or the parent is unknown.
   */
  public IClipboardCutHandler getClipboardCutHandler(String srcSelectedItemId)
  {
    // determine the parent folder by table lookup within searchresultset
    if (m_searchResultSet != null)
    {
      String srcParentId = m_searchResultSet.geParentFolderId(srcSelectedItemId);
      if (srcParentId != null)
      {
        return new ClipboardCutHandler(this, srcParentId);
      }
    }

    return null;
  }

  protected boolean isSavedSearch()
  {
    return m_fSavedSearch;
  }

  protected void setSavedSearch(boolean savedSearch)
  {
    m_fSavedSearch = savedSearch;
  }

  protected ComponentColumnDescriptorList getColumns()
  {
    return m_columns;
  }

  protected void setColumns(ComponentColumnDescriptorList columnDescriptorList)
  {
    m_columns = columnDescriptorList;
  }

  protected boolean isDrillDownView()
  {
    return m_fDrillDown;
  }

  protected void setDrillDownView(boolean fDrillDown)
  {
    m_fDrillDown = fDrillDown;
  }

  protected SearchInfo getSearchInfo()
  {
    return m_searchInfo;
  }

  protected void setSearchInfo(SearchInfo searchInfo)
  {
    m_searchInfo = searchInfo;
  }

  /**
   * Reads displayresultspath; a missing value turns folder information on.
   */
  private boolean getFetchFolderInformation()
  {
    Boolean lookupBoolean = lookupBoolean("displayresultspath");
    if (lookupBoolean == null)
    {
      return true;
    }

    return lookupBoolean.booleanValue();
  }

  // /// INNER CLASSES
  class AuthenticateLauncher implements IActionCompleteListener
  {
    /**
     * Both lists are consumed from the front one entry per authenticate call; m_strDocbase or
     * m_strExternalSource names the source whose login is in progress so onComplete can check it.
     */
    private List m_listAuthenticateDocbases;
    private List m_listAuthenticateExternal;
    private String m_strExternalSource = null;
    private String m_strDocbase = null;

    AuthenticateLauncher(List docbases, List externalSources)
    {
      m_listAuthenticateDocbases = docbases;
      m_listAuthenticateExternal = externalSources;
    }

    /**
     * Launches the next login, repositories before external sources, with this as completion
     * listener; once both lists are empty it runs executeQuery, so the query starts only after
     * every login has finished or been cancelled.
     */
    void authenticate()
    {
      m_strExternalSource = null;
      m_strDocbase = null;

      if ((m_listAuthenticateDocbases.size() == 0) && (m_listAuthenticateExternal.size() == 0))
      {
        executeQuery();
      }
      else if (m_listAuthenticateDocbases.size() > 0)
      {
        m_strDocbase = (String) m_listAuthenticateDocbases.get(0);
        m_listAuthenticateDocbases.remove(0);
        ArgumentList args = new ArgumentList();
        args.add("docbase", m_strDocbase);
        args.add("suppressLoginEvent", "1");
        ActionService.execute("launchauthenticate", args, new Context(Context.getSessionContext()), SearchEx.this, this);
      }
      else if (m_listAuthenticateExternal.size() > 0)
      {
        m_strExternalSource = (String) m_listAuthenticateExternal.get(0);
        m_listAuthenticateExternal.remove(0);
        ArgumentList args = new ArgumentList();
        args.add("externalSource", m_strExternalSource);
        ActionService.execute("launchauthenticateexternalsource", args, new Context(Context.getSessionContext()), SearchEx.this, this);
      }
    }

    /**
     * Checks the source just logged into; if it is still not connected or has no identity, it is
     * removed from the query's selected sources and the search runs without it. Then the next
     * login starts; for repositories A and B with A cancelled, A is dropped, B is tried, then the
     * query runs.
     */
    public void onComplete(String actionName, boolean isFinished, Map results)
    {
      if (m_strExternalSource != null)
      {
        boolean hasIdentity = SessionManagerHttpBinding.getSessionManager().hasIdentity(m_strExternalSource);
        if (!hasIdentity)
        {
          // user has cancelled authentication, remove from selected source
          IDfQueryDefinition qdef = getSearchInfo().getSmartListDefinition().getQueryDefinition();
          try
          {
            qdef.removeSelectedSource(m_strExternalSource);
          }
          catch (DfException e)
          {
            throw new WrapperRuntimeException(e);
          }
          finally
          {
            m_strExternalSource = null;
          }
        }
        m_strExternalSource = null;
      }

      // user has cancelled authentication to repository, remove from selected source
      else if (m_strDocbase != null)
      {
        if (!SessionManagerHttpBinding.isConnectedToDocbase(m_strDocbase))
        {
          IDfQueryDefinition qdef = getSearchInfo().getSmartListDefinition().getQueryDefinition();
          try
          {
            qdef.removeSelectedSource(m_strDocbase);
          }
          catch (DfException e)
          {
            throw new WrapperRuntimeException(e);
          }
          finally
          {
            m_strDocbase = null;
          }
        }
      }

      authenticate();
    }
  }

  /**
   * Data provider for the grid that reads rows and column types from the outer m_searchResultSet
   * and uses the outer flags to report paging while results still arrive.
   */
  protected class SearchResultsProvider extends DataProvider
  {
    public SearchResultsProvider()
    {
      // A result set that already exists gets this provider's page size at construction.
      super(m_datagrid);

      if (m_searchResultSet != null)
      {
        m_searchResultSet.setPageSize(getPageSize());
      }
    }

    /**
     * The record count is known only once the completed search is fully shown.
     */
    public boolean isRecordCountKnown()
    {
      return m_fAllDataRefreshed;
    }

    /**
     * While results are still arriving there is always a next page, so the pager keeps next
     * enabled; hasReallyNextPage gives the base answer used by waitForSearchResults.
     */
    public boolean hasNextPage()
    {
      boolean hasNextPage = super.hasNextPage();
      if (!m_fAllDataRefreshed)
      {
        hasNextPage = true;
      }
      return hasNextPage;
    }

    /**
     * The base provider's answer from the rows loaded so far, ignoring whether the search is still
     * running.
     */
    protected boolean hasReallyNextPage()
    {
      return super.hasNextPage();
    }

    /**
     * Get the data type of the field.
     */
    public int getColumnType(String fldName)
    {
      return m_searchResultSet.getColumnType(fldName);
    }

    /**
     * Get the data type of the field.
     */
    public int getColumnType(int fieldNo)
    {
      return m_searchResultSet.getColumnType(fieldNo);
    }

    /**
     * To get the value of the field given by attribute.
     */
    public String getDataField(String attribute)
    {
      return m_searchResultSet.getDataField(attribute);
    }

    /**
     * To get the value of the field at index.
     */
    public String getDataField(int fieldNo)
    {
      return m_searchResultSet.getDataField(fieldNo);
    }

    /**
     * After sorting, the display is refreshed and the flag set so the following onRender skips its
     * own refresh.
     */
    public void sort(String strSortingKey, int nSortingOrder, int nSortingType)
    {
      super.sort(strSortingKey, nSortingOrder, nSortingType);

      refreshResultsDisplay();
      m_fSortRequested = true;
    }

    /**
     * releases the search results when returning to a caller form other than this component
     */
    public void onExit()
    {
      // Outside a portal environment, results are released with false only when the SearchInfo
      // still exists and the caller is neither this component nor its top form; the result set is
      // told to exit too.
      super.onExit();

      if ((EnvironmentService.getEnvironment() == null) || (!EnvironmentService.getEnvironment().isPortalEnvironment()))
      {
        Form caller = SearchEx.this.getCallerForm();

        SearchInfo info = getSearchInfo();
        // if info is null, it was already released
        if ((info != null) && (caller != null) && caller != SearchEx.this.getTopForm() && caller != SearchEx.this)
        {
          info.release(false);
          if (m_searchResultSet != null)
            m_searchResultSet.onExit();
        }
      }

    }

    /**
     * to affect the search result set when custom attributes are set
     */
    public void setCustomAttributesInQuery(String astrCustomAttributes[])
    {
      // Custom attributes set on the provider also reach the result set, with null pseudo
      // attributes.
      super.setCustomAttributesInQuery(astrCustomAttributes);
      // when custom attributes are set this info must be passed into search result set
      if (m_searchResultSet != null)
      {
        m_searchResultSet.setCustomResultAttributes(SearchEx.this, super.getCustomAttributesInQuery(), null);
      }
    }

    /**
     * Keeps the result set's page size equal to the provider's, since it pages through the same
     * rows.
     */
    public void setPageSize(int nSize)
    {
      super.setPageSize(nSize);
      // when page size is set, also search result set must be refreshed
      if (m_searchResultSet != null)
      {
        m_searchResultSet.setPageSize(getPageSize());
      }
    }
  }
}

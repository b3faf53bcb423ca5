/*
 * Drives the location part of an advanced search form through two radios: one for the current
 * location, built from the current repository and the folderpath init argument, and one for a
 * specific location, held as semicolon-separated repo or repo:path entries.
 * updateLocationsControlState copies the selected radio's value into the search location control,
 * enables browsing only for the specific choice, and refreshes the repository search when the
 * locations change. The location chooser, saved-search criteria events and authentication
 * callbacks all feed new values back through that method, while a pending authentication holds
 * refreshes back.
 */
package com.seldevia.webcomponent.library.advsearch;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.search.IDfSearchMetadataManager;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.control.docbase.search.ISearchControl;
import com.seldevia.web.formext.control.docbase.search.ISearchCriteriaListener;
import com.seldevia.web.formext.control.docbase.search.RepositorySearch;
import com.seldevia.web.formext.control.docbase.search.SearchLocation;
import com.seldevia.web.formext.repository.RepositoryPath;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.JavascriptUtil;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.webcomponent.environment.preferences.searchsources.SearchSourceService;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdvSearchEx extends AdvSearchExBase
  implements ISearchCriteriaListener, IReturnListener, IAuthenticationListener
{
  /**
   * Location string applied when the specific radio is selected; it can hold preferred sources, a
   * chooser result or authenticated scopes.
   */
  private String m_radioSpecificLocationValue;
  /**
   * The current repository with the folderpath init argument, fixed in initLocations.
   */
  private String m_radioCurrentLocationValue;
  private Link m_controlBrowseLocation;
  /**
   * Cached in initLocations and dereferenced by updateLocationsControlState, so initLocations has
   * to run first.
   */
  private SearchLocation m_searchLocation = null;
  /**
   * Preferred sources from the last getPreferredLocation call, reused when a saved search matches
   * the current location.
   */
  private String m_strPreferredLocations = null;
  /**
   * True while an authentication launch is pending; it blocks new launches and search refreshes.
   */
  private boolean m_authenticationRequired;
  private final String radioCtrl = "specificlocationradio";
  public static final String DATABASE_SEARCH_SCOPECHECKBOX_CONTROL = "databasesearchcheck";

  public void onInit(ArgumentList oArgs)
  {
    super.onInit(oArgs);

    // Only an explicit showwait value of false, in any letter case, turns the wait page off.
    String strNoWait = (String)oArgs.get("showwait");
    if ((strNoWait != null) && (strNoWait.equalsIgnoreCase("false"))) {
      setShowWaitPage(false);
    }
    // The order matters: initLocations fills the cached controls that updateLocationsControlState
    // uses.
    initLocations();
    updateLocationsControlState();
  }

  public void setSearchButtonsVisible(boolean bSearchVisible)
  {
    Panel oPanel = (Panel)getControl("searchbtnpanel", Panel.class);
    oPanel.setVisible(bSearchVisible);
  }

  public void onRenderEnd()
  {
    // The criteria listener added for a revised or saved search is dropped after the first render,
    // so later criteria changes no longer reset the radios.
    if (getSearchLocationControl() != null)
    {
      getSearchLocationControl().removeSearchCriteriaListener(this);
    }
    super.onRenderEnd();
  }

  public boolean onSearchScopesUpdated()
  {
    boolean bRebuild = super.onSearchScopesUpdated();

    // The panels are adjusted only when the base class reports a rebuild.
    if (bRebuild)
    {
      RepositorySearch oSearch = getRepositorySearch();
      Panel oScopePanel = (Panel)getControl("additionalpanel", Panel.class);
      if (!(oSearch.hasDocbaseLocations()))
      {
        oScopePanel.setVisible(false);
      }
      else
      {
        oScopePanel.setVisible(true);
      }

      Panel oFindVersionPanel = (Panel)getControl("findversionpanel", Panel.class);
      Panel oContentSizePanel = (Panel)getControl("contentsizepanel", Panel.class);
      try
      {
        IDfSearchMetadataManager oSearchMetadataMgr = oSearch.getSearchMetadataMgr();

        // Version and content-size criteria are hidden for dm_folder and its subtypes, checked
        // against the type hierarchy in the metadata repository.
        if (isSubTypeOf(oSearch.getObjectType(), "dm_folder", oSearchMetadataMgr))
        {
          oFindVersionPanel.setVisible(false);
          oContentSizePanel.setVisible(false);
        }
        else
        {
          oFindVersionPanel.setVisible(true);
          oContentSizePanel.setVisible(true);
        }
      }
      catch (DfException dfex)
      {
        // Repository errors surface as unchecked exceptions because this callback declares no
        // DfException.
        throw new WrapperRuntimeException(dfex);
      }
    }
    return bRebuild;
  }

  public void onBrowseLocations(Control oCtrl, ArgumentList oArgs)
  {
    ArgumentList locArgs = new ArgumentList();
    locArgs.replace("component", "changesearchsources");
    // The current locations are split into repository and path pairs, and each is passed to the
    // chooser as repo or repo:path; for example, A with /Cabinet becomes A:/Cabinet.
    String[][] strSearchLocation = SearchLocation.parseLocations(getRepositorySearch().getLocations(getSearchLocationControl()));
    for (int i = 0; i < strSearchLocation.length; ++i)
    {
      if (strSearchLocation[i][1] == null)
        locArgs.add("searchsources", strSearchLocation[i][0]);
      else
        locArgs.add("searchsources", new StringBuffer().append(strSearchLocation[i][0]).append(":").append(strSearchLocation[i][1]).toString());
    }
    // Passing this as the return listener routes the chooser's result to onReturn.
    setComponentNested("dialogcontainer", locArgs, getContext(), this);
  }

  public void onReturn(Form form, Map oArgs)
  {
    onReturnFromLocationsChooser(form, oArgs);
  }

  /**
   * Rebuilds the specific location string from the chooser's result: repository paths first, then
   * external sources by the first element of each array, all joined by semicolons. For example, A
   * with path /x, B with no path and external E give A:/x;B;E. A null map returns false without
   * touching focus, while an empty result keeps the previous value but still focuses the specific
   * radio. Returns true only when a non-empty string was applied.
   */
  protected boolean onReturnFromLocationsChooser(Form form, Map oArgs)
  {
    boolean bResult = false;
    String strLocations;
    if (oArgs == null) return bResult;

    StringBuffer buf = new StringBuffer(512);

    List oRepoPath = (List)oArgs.get("rtnsearchsources");

    if (oRepoPath != null)
    {
      int i = 0;

      Iterator iter = oRepoPath.iterator();
      while (iter.hasNext())
      {
        if (i > 0) {
          buf.append(";");
        }
        RepositoryPath oPath = (RepositoryPath)iter.next();
        buf.append(oPath.getRepositoryName());
        strLocations = oPath.getPath();
        if ((strLocations != null) && (strLocations.length() > 0))
        {
          buf.append(":");
          buf.append(strLocations);
        }
        ++i;
      }

    }

    List oExternalRepoPath = (List)oArgs.get("rtnexternalsearchsources");
    if (oExternalRepoPath != null)
    {
      Iterator iter = oExternalRepoPath.iterator();
      while (iter.hasNext())
      {
        // The buffer length, not a counter, decides the separator, so a result made only of
        // external sources starts without one.
        if (buf.length() > 0)
          buf.append(";");
        buf.append(((String[])iter.next())[0]);
      }
    }

    strLocations = buf.toString();
    if ((strLocations != null) && (strLocations.length() > 0))
    {
      bResult = true;
      setRadioSpecificLocationValue(strLocations);

      // The label shows display names for the repositories, while the stored value keeps the raw
      // names.
      getRadioSpecificLocation().setLabel(getLocationsDisplayName(getRadioSpecificLocationValue()));

      updateLocationsControlState();
    }

    getControl("specificlocationradio").setFocus();

    return bResult;
  }

  public void onSearchCriteriaUpdated(ISearchControl search)
  {
    // Only events from this form's location control are handled.
    if (search == getSearchLocationControl())
    {
      boolean bIsCurrentLocation = false;
      String locations = getSearchLocationControl().getLocations();
      String[][] searchLocations = SearchLocation.parseLocations(locations);
      // Only a single location in the current repository can match the current-location choice.
      if (searchLocations.length == 1)
      {
        if (searchLocations[0][0].equals(SessionManagerHttpBinding.getCurrentDocbase()))
        {
          String strFolderPath = (String)getInitArgs().get("folderpath");
          String locPath = searchLocations[0][1];
          // The paths match when both are missing or empty, or when both are present and equal;
          // folderpath /Cabinet with location path /Cabinet matches, but an empty folderpath with
          // /Cabinet does not.
          if (((strFolderPath == null) || (strFolderPath.length() == 0)) && ((locPath == null) || (locPath.length() == 0)))
          {
            bIsCurrentLocation = true;
          }
          else if ((strFolderPath != null) && (locPath != null))
          {
            bIsCurrentLocation = strFolderPath.equals(locPath);
          }
        }
      }

      if (bIsCurrentLocation)
      {
        getRadioSpecificLocation().setValue(false);
        getRadioCurrentLocation().setValue(true);
        // When the location matches the current one, the specific radio falls back to the
        // preferred sources rather than keeping the search's own location.
        getRadioSpecificLocation().setLabel(getLocationsDisplayName(m_strPreferredLocations));
        setRadioSpecificLocationValue(m_strPreferredLocations);
      }
      else
      {
        getRadioSpecificLocation().setValue(true);
        getRadioCurrentLocation().setValue(false);
        setRadioSpecificLocationValue(locations);
        getRadioSpecificLocation().setLabel(getLocationsDisplayName(locations));
      }

      updateLocationsControlState();
    }
  }

  /**
   * Joins the applicable search sources as repo or repo:path entries with semicolons, adds
   * favourite external sources when the source option equals 3, and falls back to the current
   * repository name when the buffer stays empty.
   */
  private static String getPreferredLocation()
  {
    StringBuffer buf = new StringBuffer(512);

    List searchSources = SearchSourceService.getInstance().getApplicableSearchSources();

    int i = 0;
    Iterator iter = searchSources.iterator();
    while (iter.hasNext())
    {
      if (i > 0) {
        buf.append(";");
      }
      RepositoryPath oPath = (RepositoryPath)iter.next();
      buf.append(oPath.getRepositoryName());

      String strLocations = oPath.getPath();
      if ((strLocations != null) && (strLocations.length() > 0))
      {
        buf.append(":");
        buf.append(strLocations);
      }
      ++i;
    }

    int iOption = SearchSourceService.getInstance().getSearchSourceOption();
    if (iOption == 3)
    {
      List oFavoriteExternalSources = SearchSourceService.getInstance().getFavoriteExternalSearchSources();
      Iterator iterExternals = oFavoriteExternalSources.iterator();
      while (iterExternals.hasNext())
      {
        if (buf.length() > 0)
          buf.append(";");
        buf.append(((String[])iterExternals.next())[0]);
      }

    }

    if (buf.length() == 0) {
      buf.append(SessionManagerHttpBinding.getCurrentDocbase());
    }
    return buf.toString();
  }

  protected void updateLocationsControlState()
  {
    // The locations are read before they are replaced, so a change can be detected further down.
    String locations = getSearchLocationControl().getLocations();
    if (getRadioSpecificLocation().getValue())
    {
      getSearchLocationControl().setLocations(getRadioSpecificLocationValue());
      this.m_controlBrowseLocation.setEnabled(true);
    }
    else
    {
      getSearchLocationControl().setLocations(getRadioCurrentLocationValue());
      this.m_controlBrowseLocation.setEnabled(false);
    }

    // An authentication is launched only for the specific choice and only when none is already
    // pending.
    if ((!(isAuthenticationRequired())) && (getRadioSpecificLocation().getValue()))
    {
      authenticateToRefDocbase(getRadioSpecificLocationValue());
    }

    // The search is refreshed only when no authentication is pending and the locations actually
    // changed; a launch just above sets the flag, so the refresh waits until
    // onAuthenticationComplete calls this method again.
    if ((!(isAuthenticationRequired())) && (locations != null) && (!(locations.equals(getSearchLocationControl().getLocations()))))
    {
      RepositorySearch oSearch = (RepositorySearch)getControl("repossearchctrl", RepositorySearch.class);

      // The refresh is skipped until the repository search control reports that it is initialised.
      if ((oSearch != null) && (oSearch.isInitialized()))
      {
        oSearch.updateSearchScopes();
        oSearch.updateSearchCriteria();
      }
    }
  }

  protected void initLocations()
  {
    Radio oCurrentLocation = getRadioCurrentLocation();
    Radio oSpecificLocation = getRadioSpecificLocation();
    this.m_searchLocation = ((SearchLocation)getControl("searchlocationctrl", SearchLocation.class));

    this.m_controlBrowseLocation = ((Link)getControl("locationlink", Link.class));

    // The current location is a single entry made of the current repository and the folderpath
    // init argument.
    setRadioCurrentLocationValue(SearchLocation.toLocationString(new String[][] { { SessionManagerHttpBinding.getCurrentDocbase(), (String)getInitArgs().get("folderpath") } }));

    oCurrentLocation.setLabel(getString("MSG_CURRENT_LOCATION_VALUE", new String[] { getRadioCurrentLocationValue() }));

    // The specific radio starts selected even when a saved search is loaded.
    oSpecificLocation.setValue(true);
    oCurrentLocation.setValue(false);

    this.m_strPreferredLocations = getPreferredLocation();

    // Without a revised or saved search, the specific radio gets the preferred sources; otherwise
    // its value is left for the criteria listener and the authentication callbacks to fill.
    if (getRevisedOrSavedSearch() == null)
    {
      oSpecificLocation.setLabel(getLocationsDisplayName(this.m_strPreferredLocations));

      setRadioSpecificLocationValue(this.m_strPreferredLocations);
    }
    else
    {
      getSearchLocationControl().addSearchCriteriaListener(this);

      authenticateToRefDocbase(getRevisedOrSavedSearch());
    }
  }

  /**
   * Replaces each repository name with its display source name and rejoins the entries, keeping
   * the paths; in A:/x;B, only A and B are swapped for their display names.
   */
  protected static String getLocationsDisplayName(String strLocations)
  {
    String[][] locs = SearchLocation.parseLocations(strLocations);
    for (int i = 0; i < locs.length; ++i)
    {
      String docbaseName = locs[i][0];
      String displayName;
      try
      {
        displayName = SearchUtil.getDisplaySourceName(docbaseName);
      }
      catch (DfException e)
      {
        throw new WrapperRuntimeException(e);
      }
      locs[i][0] = displayName;
    }
    return SearchLocation.toLocationString(locs);
  }

  public void onLocationRadioClicked(Radio ctrl, ArgumentList args)
  {
    updateLocationsControlState();
    ctrl.setFocus();
  }

  /**
   * Clearing recomputes the preferred sources and returns to the specific radio before the
   * location control is updated.
   */
  public void onClickClear(Button ctrl, ArgumentList click)
  {
    getRepositorySearch().clear();

    getRadioSpecificLocation().setValue(true);
    getRadioCurrentLocation().setValue(false);

    this.m_strPreferredLocations = getPreferredLocation();
    getRadioSpecificLocation().setLabel(getLocationsDisplayName(this.m_strPreferredLocations));
    setRadioSpecificLocationValue(this.m_strPreferredLocations);

    updateLocationsControlState();
  }

  protected void onQueryBindingException(Exception e)
  {
    super.onQueryBindingException(e);

    // After the base handling, the user is told the edits were ignored, and a client event is
    // queued that calls executeSavedSearch, which runs the search.
    MessageService.addMessage(this, "MSG_EDITING_IGNORED", new String[] { e.getMessage() });

    setClientEvent(JavascriptUtil.namespaceScriptlet(this, "executeSavedSearch"), new ArgumentList());
  }

  /**
   * Returns false and starts authentication when the launcher reports that the given location
   * string needs it; a null string, or no need, returns true.
   */
  protected boolean authenticateToRefDocbase(String strPreferredLocations)
  {
    if (strPreferredLocations != null)
    {
      AuthenticateLauncher oLauncher = new SourceStringAuthenticateLauncher(strPreferredLocations, this, this, false);

      if (oLauncher.isAuthenticationRequired())
      {
        // The flag is set before authenticating, so updateLocationsControlState skips launches and
        // refreshes in the meantime.
        setAuthenticationRequired(true);
        oLauncher.authenticate();
        return false;
      }
    }
    return true;
  }

  protected boolean authenticateToRefDocbase(IDfSmartListDefinition oAdvSearch)
  {
    AuthenticateLauncher oLauncher = new SmartListAuthenticateLauncher(oAdvSearch, this, this, false);

    if (oLauncher.isAuthenticationRequired())
    {
      setAuthenticationRequired(true);
      oLauncher.authenticate();
      return false;
    }
    return true;
  }

  /**
   * The returned scopes replace the specific value whether or not authentication succeeded, and
   * updateLocationsControlState then runs with the flag cleared, which lets the deferred refresh
   * happen.
   */
  public void onAuthenticationComplete(boolean bSucceeded, String strPreFix, String strSearchScopes)
  {
    setAuthenticationRequired(false);

    setRadioSpecificLocationValue(strSearchScopes);
    getRadioSpecificLocation().setLabel(getLocationsDisplayName(strSearchScopes));
    updateLocationsControlState();
  }

  /**
   * For smart-list authentication, only the pending flag is cleared; the locations are not
   * reapplied.
   */
  public void onAuthenticationComplete(boolean bSucceeded, IDfSmartListDefinition oDef)
  {
    setAuthenticationRequired(false);
  }

  public void executeSavedSearch(Control control, ArgumentList argumentList)
  {
    doSearch();
  }

  protected void setAuthenticationRequired(boolean bRequired)
  {
    this.m_authenticationRequired = bRequired;
  }

  protected boolean isAuthenticationRequired()
  {
    return this.m_authenticationRequired;
  }

  protected String getRadioSpecificLocationValue()
  {
    return this.m_radioSpecificLocationValue;
  }

  protected void setRadioSpecificLocationValue(String strSpecific)
  {
    this.m_radioSpecificLocationValue = strSpecific;
  }

  protected String getRadioCurrentLocationValue()
  {
    return this.m_radioCurrentLocationValue;
  }

  protected void setRadioCurrentLocationValue(String strCurrent)
  {
    this.m_radioCurrentLocationValue = strCurrent;
  }

  protected Radio getRadioSpecificLocation()
  {
    return (Radio)getControl("specificlocationradio", Radio.class);
  }

  protected Radio getRadioCurrentLocation()
  {
    return (Radio)getControl("currentlocationradio", Radio.class);
  }

  protected SearchLocation getSearchLocationControl()
  {
    return this.m_searchLocation;
  }

  /**
   * Walks the type and its supertypes in the metadata repository until the target name matches or
   * the chain ends; the session taken from the session manager is released in the finally block
   * even when a lookup throws.
   */
  private static boolean isSubTypeOf(String strTypeName, String strTargetTypeName, IDfSearchMetadataManager oSearchMetaDataMgr)
    throws DfException
  {
    boolean bResult = false;

    String strDocbase = oSearchMetaDataMgr.getMetadataDocbase();
    IDfSession oSession = SessionManagerHttpBinding.getSessionManager().getSession(strDocbase);
    try
    {
      IDfType oType = oSession.getType(strTypeName);
      while (oType != null)
      {
        if (oType.getName().equals(strTargetTypeName))
        {
          bResult = true;
          break;
        }
        oType = oType.getSuperType();
      }
    }
    finally
    {
      if (oSession != null) {
        SessionManagerHttpBinding.getSessionManager().release(oSession);
      }
    }
    return bResult;
  }
}

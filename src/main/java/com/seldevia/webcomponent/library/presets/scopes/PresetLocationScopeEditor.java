/*
 * Lets a user pick folder locations for a preset package's location scopes and reports the choices
 * to the enclosing preset editor. On init it loads the configured scope definitions through
 * PresetScopeEditorHelper. It splits the package's stored folder ids into three lists: resolved
 * ones, invalid ones from the current repository and unresolved ones from other repositories.
 * These are shown in a two-column grid. Picking runs the locator action with this component as its
 * completion listener, so onComplete rebuilds the lists, refreshes the grid and pushes the new
 * scopes to the container; a save observer, registered only when preset info is available, writes
 * the location scope through the preset service.
 */
package com.seldevia.webcomponent.library.presets.scopes;

import com.seldevia.debug.Trace;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.preset.instance.Scope;
import com.seldevia.services.preset.instance.ScopeSet;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.preset.PresetUtils;
import com.seldevia.web.preset.WDKPresetServiceFactory;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.presets.IPresetEditorContainer;
import com.seldevia.webcomponent.library.presets.PresetLocationLocatorHelper;
import com.seldevia.webcomponent.library.presets.PresetLocationLocatorHelper.LocationEntry;
import com.seldevia.webcomponent.library.presets.locator.PresetOtherDocbaseLocationEditor;
import com.seldevia.webcomponent.library.presets.scopes.IPresetScopeProvider.PresetScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class PresetLocationScopeEditor extends Component implements IPresetScopeEditor, Observer,IActionCompleteListener
{

  /**
   * Same value as the action name passed to ActionService.execute in onSelectLocator.
   */
  public static final String ACTION_NAME = "presetlocationlocator";
  public static final String PRESET_VALID_LOCATION_LABEL = "validpresetlocationlabel";
  public static final String PRESET_INVALID_LOCATION_LABEL = "invalidpresetlocationlabel";
  public static final String SELECT_LOCATION = "selectLocation";
  public static final String PRESET_LOCATION_NOTE_LABEL = "locationNote";
  public static final String PRESET_LOCATION_DISABLED_LABEL = "locationDisabled";

  public static final String GRID_NAME = "location_grid";
  public static final String NONE_SELECTED_PANEL = "none_selected_panel";
  public static final String SHOW_HIDE_PANEL = "show_hide_panel";
  public static final String TABLE_PANEL = "table_panel";
  public static final String LINK_IMAGE = "link_image";
  public static final String LINK = "link";

  private PresetScopeEditorHelper m_editorHelper;
  private Datagrid                m_datagrid                = null;

  /**
   * Folders found in the current repository, with name and path taken from the live folder object.
   * The field starts as an immutable empty list, so setPresetPackage and updateSelectionFromMap
   * assign a fresh list before adding to it.
   */
  private List<PresetLocationLocatorHelper.LocationEntry> m_resolvedEntries                = Collections.emptyList();
  /**
   * Ids that failed validation and belong to another repository, or the other-repository list
   * returned by the locator; their repository and path come from the stored value descriptor.
   */
  private List<PresetLocationLocatorHelper.LocationEntry> m_unresolvedEntries              = Collections.emptyList();
  /**
   * Ids from the current repository that failed validation. They appear in the grid but are left
   * out of getAllEntries, so getScopeList does not include them and setPanelVisibility does not
   * count them.
   */
  private List<PresetLocationLocatorHelper.LocationEntry> m_currentDocbaseInvalidEntries   = Collections.emptyList();

  /**
   * Holds the state the next call to onExpandOrCollapseSelections will apply, not the state on
   * screen: that method shows or hides the table by this flag and then flips it.
   */
  private boolean                                         m_showAllSelectionsPanel  = false;

  public static final String LINK_SELECTIONS       = "link_selections";
  private static final String SHOW_MORE_TRIANGLE_STYLE  = "disclosureTriangleClosed";
  private static final String HIDE_MORE_TRIANGLE_STYLE = "disclosureTriangleOpen";

  private Link                    m_expandCollapseLink      = null;
  private static final String     SHOW_SELECTIONS_ELEMENT   = "show_selections";

  public PresetLocationScopeEditor()
  {
  }

  /**
   * Order matters: readConfig must run before setPresetPackage, which matches scopes against the
   * loaded definitions. The grid and the link must be fetched before the grid is filled and the
   * toggle is applied.
   */
  public void onInit(ArgumentList argumentlist)
  {
    super.onInit(argumentlist);
    m_editorHelper = new PresetScopeEditorHelper(this);
    m_editorHelper.readConfig();
    m_datagrid = (Datagrid)getControl(GRID_NAME, Datagrid.class);

    m_showAllSelectionsPanel = getShowSelectionsDefault();
    m_expandCollapseLink = (Link) getControl(LINK, Link.class);

    // Get preset package info.
    PresetPackage presetPackage = m_editorHelper.getPresetScopeContainer().getPresetPackage();
    if(null != presetPackage)
    {
      setPresetPackage(presetPackage);
    }
    setPanelVisibility();
    // Applies the configured default once. For example, a show_selections value of true makes the
    // table visible with the collapse label and leaves the flag false, so the first click hides
    // it.
    onExpandOrCollapseSelections(null,null);
    validatePresetInfoType();
  }

  public void update(Observable o, Object arg)
  {
  }

  public List<PresetScope> getPresetScopes()
  {
    return getScopeList();
  }

  /**
   * Opens the multi-select locator preselected with the resolved folder ids (filtered again as
   * dm_folder ids). The unresolved entries are passed as a string so they can be shown there too;
   * the result arrives in onComplete.
   */
  public void onSelectLocator(Button button, ArgumentList argumentlist)
  {
        ArgumentList locatorArgs = new ArgumentList();
        locatorArgs.add("multiselect", "true");
        locatorArgs.add("selectedobjectids", PresetUtils.validateIdAsString("dm_folder", getValidIdsAsList()));
        locatorArgs.add("invalidpresetentries",PresetLocationLocatorHelper.getEntriesAsString(m_unresolvedEntries));

        ActionService.execute("presetlocationlocator", locatorArgs, getContext(), this, this);

  }

  /**
   * Rebuilds both selection lists from the result map and refreshes the grid. It then sends the
   * container a read-only view of the new scopes and updates the panels.
   */
  public void onComplete(String actionName, boolean completionState, Map resultMap)
  {
    updateSelectionFromMap(resultMap);
    updateScopeValueTableWithSelection();
    List<PresetScope> scopes = getScopeList();
    // Signal the Preset Editor Container of changes.
    m_editorHelper.getPresetScopeContainer().getScopeObservable().changeScope(Collections.unmodifiableList(scopes));
    setPanelVisibility();
  }

  /**
   * Called with null arguments from onInit; neither argument is used.
   */
  public void onExpandOrCollapseSelections(Link link, ArgumentList argumentlist)
  {
    Link linkImage = (Link) getControl(LINK_IMAGE, Link.class);

    if (m_showAllSelectionsPanel)
    {
      m_expandCollapseLink.setLabel(getString("MSG_COLLAPSE_SELECTIONS_TIP"));
      m_expandCollapseLink.setToolTip(getString("MSG_COLLAPSE_SELECTIONS_TIP"));
      linkImage.setCssClass(HIDE_MORE_TRIANGLE_STYLE);
      linkImage.setToolTip(getString("MSG_COLLAPSE_SELECTIONS_TIP"));
    }
    else
    {
      m_expandCollapseLink.setLabel(getString("MSG_SHOW_SELECTIONS_TIP"));
      m_expandCollapseLink.setToolTip(getString("MSG_SHOW_SELECTIONS_TIP"));
      linkImage.setCssClass(SHOW_MORE_TRIANGLE_STYLE);
      linkImage.setToolTip(getString("MSG_SHOW_SELECTIONS_TIP"));
    }

    Panel tablePanel = (Panel) getControl(TABLE_PANEL, Panel.class);
    tablePanel.setVisible(m_showAllSelectionsPanel);
    // Flipped after applying, so the next click inverts what was just shown.
    m_showAllSelectionsPanel = !m_showAllSelectionsPanel;
  }



  ///////////////////////////////////////////////
  // Private and protected methods
  ///////////////////////////////////////////////

  /**
   * Gets preset scope info from the preset package and pre-populates
   * the UI with the values.
   */
  protected void setPresetPackage(PresetPackage pp)
  {

    // Fresh mutable lists replace the immutable empty defaults so the loops below can add to them.
    m_resolvedEntries = new ArrayList<LocationEntry>();
    m_unresolvedEntries = new ArrayList<LocationEntry>();
    m_currentDocbaseInvalidEntries = new ArrayList<LocationEntry>();

    String currentDocbaseId = "";
		try
		{
			// Read as a decimal number below and compared with the repository part of each invalid
			// id.
			currentDocbaseId = getDfSession().getDocbaseId();
		}
		catch (DfException e)
		{
			Trace.error(this, "", e);
		}

    ScopeSet scopeSet = pp.getConfigScope();
    if(null != scopeSet)
    {
      List<Scope> scopes = scopeSet.getScopes();
      for(Scope scope : scopes)
      {
        String scopeName = scope.getScopeDefinition().getName();
        // Does this scope definition belong to one of the ones being handled (by this editor) ?
        List<PresetScopeEditorHelper.ScopeDefinition> scopeDefs = m_editorHelper.getScopeDefinitions();
        for(PresetScopeEditorHelper.ScopeDefinition scopeDef : scopeDefs)
        {
          // Only scopes whose name matches a configured definition are read. The break stops at
          // the first match, so a scope's values are added once even if its name is configured
          // twice.
          if(scopeName.equals(scopeDef.getName()))
          {
            // Create Entries for this scope
            Map descriptor = scope.getValueDescriptor();
            List<String> valueList = scope.getValues();
            if(valueList != null)
            {
              // After removeAll, valueList holds only the ids that failed validation.
              List<String> validIds = PresetUtils.validateId("dm_folder", valueList);
              valueList.removeAll(validIds);
              // Get the invalid ids.
              for(String unvalidatedId : valueList)
              {
                String docbaseId = new DfId(unvalidatedId).getDocbaseId();
                // The id's repository part is parsed as hexadecimal and the session's id as
                // decimal. For example, a part "000003e8" gives 1000 and matches a session id of
                // "1000", so the entry goes to the current-repository invalid list.
                if (Integer.parseInt(currentDocbaseId) == Integer.parseInt(docbaseId, 16))
                {
                    m_currentDocbaseInvalidEntries.add(createEntry(unvalidatedId, descriptor, false));
                }
                else
                {
                    m_unresolvedEntries.add(createEntry(unvalidatedId, descriptor, false));
                }
              }
              // Get the valid ids.
              for(String objectId : validIds)
              {
                m_resolvedEntries.add(createEntry(objectId, descriptor, true));
              }
            }
            break;
          }
        }
      }
    }

    // Populate the UI.
    updateScopeValueTableWithSelection();
  }

  /**
   * Shows the none-selected panel when getAllEntries is empty, otherwise the show/hide panel.
   * Entries invalid in the current repository don't count, so a package holding only those shows
   * as having no selection.
   */
  private void setPanelVisibility()
  {
      if (this.getAllEntries().isEmpty())
      {
        Panel noneSelPanel = (Panel) getControl(NONE_SELECTED_PANEL, Panel.class);
        noneSelPanel.setVisible(true);
        Panel showHidePanel = (Panel) getControl(SHOW_HIDE_PANEL, Panel.class);
        showHidePanel.setVisible(false);
      }
      else
      {
        Panel noneSelPanel = (Panel) getControl(NONE_SELECTED_PANEL, Panel.class);
        noneSelPanel.setVisible(false);
        Panel showHidePanel = (Panel) getControl(SHOW_HIDE_PANEL, Panel.class);
        showHidePanel.setVisible(true);
      }

  }
  /**
   * Reads show_selections from the component config; the result is false when the element is
   * absent.
   */
  private boolean getShowSelectionsDefault()
  {
    boolean showSelections = false;
    IConfigElement config = lookupElement(SHOW_SELECTIONS_ELEMENT);
    if (null != config)
    {
        showSelections = config.getValueAsBoolean();
    }
    return showSelections;
  }

  /**
   * Returns no scopes when nothing is selected; otherwise one PresetScope per configured
   * definition, each given the same id list and descriptor map. With two definitions and three
   * selected folders, the result is two scopes, each carrying all three ids.
   */
  private List<PresetScope> getScopeList()
  {
    List<PresetScope> scope = new ArrayList<PresetScope>();
    List<String> allIds = getAllIdsAslist();

    Map<String, List<String>>  map = getScopeValueDescriptor();
    if (!allIds.isEmpty())
    {
      List<PresetScopeEditorHelper.ScopeDefinition> scopeDefs = m_editorHelper.getScopeDefinitions();
      for (PresetScopeEditorHelper.ScopeDefinition scopeDef : scopeDefs)
      {
          scope.add( new PresetScope(scopeDef.getName(), scopeDef.getPackageDefinitionName(), allIds, map ));
      }
    }
    return scope;
  }

  /**
   * Maps each selected id to [repository name, path], the two-element form that createEntry reads
   * back for ids it cannot look up. The LinkedHashMap keeps selection order; a duplicate id keeps
   * its first position and its last value.
   */
  private Map<String, List<String>> getScopeValueDescriptor()
  {
    Map<String, List<String>>       descriptorMap   = new LinkedHashMap<String, List<String>>();
    List<PresetLocationLocatorHelper.LocationEntry> allEntries        = getAllEntries();

    for (PresetLocationLocatorHelper.LocationEntry entry:allEntries)
    {
      List<String> descriptor = new ArrayList<String>(2);
      descriptor.add(entry.getDocbaseName());
      descriptor.add(entry.getPath());
      descriptorMap.put(entry.getId(),descriptor);
    }

    return descriptorMap;
  }

    /**
     * Creates a location entry for the given object id. Valid ids are looked up
     * in the current repository; otherwise docbase and path come from the value descriptor.
     *
     * @return the entry.
     */
    private LocationEntry createEntry(String objectId, Map<String, List<String>> valueDescriptor, boolean bValidId)
    {
        // folderName stays null for invalid ids, since only the value descriptor is consulted for
        // them.
        String path = null;
        String docbase = null;
        String folderName = null;
        try
        {
            if(bValidId)
            {
                IDfSession dfSession = getDfSession();
                docbase = dfSession.getDocbaseName();
                // Looked up in the session's repository. If no folder matches, name and path stay
                // null and the grid later shows the id instead.
                IDfFolder folder = (IDfFolder) dfSession.getObjectByQualification("dm_folder where r_object_id='" + objectId + "'");
                if(folder != null)
                {
                    folderName = folder.getObjectName();
                    path = folder.getFolderPath(0);
                }
            }
            else
            {
              if(valueDescriptor != null)
              {
                List<String> descriptor = valueDescriptor.get(objectId);
                // A descriptor that does not have exactly two elements is ignored, leaving
                // repository and path null.
                if(null != descriptor && descriptor.size() == 2)
                {
                    docbase = descriptor.get(0);
                    path = descriptor.get(1);
                }
              }
            }
        }
        catch(DfException e)
        {
            // Repository errors are rethrown unchecked.
            throw new WrapperRuntimeException(e);
        }

        LocationEntry entry = new LocationEntry(objectId, folderName, path, docbase);
        return entry;
    }
  /**
   * Enables the Link or Button controls based on the preset information availability.
   */
  private void validatePresetInfoType()
  {
      // When the preset info type is missing, the locator button is disabled and the disabled note
      // replaces the normal one. Observers are registered only in the other branch, so the save
      // observer exists only when preset info is present.
      Button locBtn = (Button) getControl(SELECT_LOCATION, Button.class);
      Label noteLabel = (Label) getControl(PRESET_LOCATION_NOTE_LABEL, Label.class);
      Label disabledLabel = (Label) getControl(PRESET_LOCATION_DISABLED_LABEL, Label.class);
      if (PresetUtils.presetInfoTypeExist(getDfSession()) == false)
      {
          locBtn.setEnabled(false);
          noteLabel.setVisible(false);
          disabledLabel.setVisible(true);
      }
      else
      {
          locBtn.setEnabled(true);
          noteLabel.setVisible(true);
          disabledLabel.setVisible(false);
          addObserver();
      }
  }
  private void addObserver()
  {
      // The package observer ignores its notifications; the save observer is what writes the
      // location scope.
      IPresetEditorContainer container = m_editorHelper.getPresetScopeContainer();
      // Register for changes to the preset package.
      container.getPresetPackageObservable().addObserver(new PresetPackageObserver());
      // Register observer to be notified when an "Update" is requested.
      container.getSaveObservable().addObserver(new SaveObserver());
  }
  /**
   * Updates the selected entries from the locator action's result map.
   */
  private void updateSelectionFromMap(Map resultMap)
  {
        // _locator_sel carries the folders picked in the current repository. When the
        // other-repository list is present it replaces the unresolved entries wholesale; when it
        // is absent, the previous unresolved entries are kept.
        LocatorItemResultSet liresset = (LocatorItemResultSet)resultMap.get("_locator_sel");
        List list = (List)resultMap.get(PresetOtherDocbaseLocationEditor.FOLDER_LIST_SELECTOR);
        if(list != null)
        {
            m_unresolvedEntries = list;
        }
        if(liresset != null)
        {
        // Resolved entries are rebuilt only when a locator selection is present, and each one is
        // tagged with the current repository name.
        m_resolvedEntries = new ArrayList<LocationEntry>();
        String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
          if(liresset.first())
          {
              do
              {
                  IDfSysObject dfSysObject = (IDfSysObject)liresset.getPersistentObject();
                  try
                  {
                      String objectId = dfSysObject.getObjectId().getId();
                      String objectName = dfSysObject.getObjectName();
                      String presetPath = null;
                      // Non-folder objects get a null path, which the grid replaces with the id.
                      if(dfSysObject instanceof IDfFolder)
                      {
                          IDfFolder dfFolder = (IDfFolder)dfSysObject;
                          presetPath = dfFolder.getFolderPath(0);
                      }
                    LocationEntry entry = new LocationEntry(objectId, objectName, presetPath,docbaseName);
                    m_resolvedEntries.add(entry);
                  }
                  catch(DfException dfe)
                  {
                      throw new WrapperRuntimeException(dfe);
                  }
              } while(liresset.next());
          }

        }

  }

  /**
   * Populates the location grid with the paths and repository names of the selected entries.
   */
  private void updateScopeValueTableWithSelection()
  {
    // Grid order is resolved entries, then current-repository invalid entries, then unresolved
    // entries.
    List<LocationEntry> allEntriesWithCDBInvalid = new ArrayList<LocationEntry>(m_resolvedEntries);
    allEntriesWithCDBInvalid.addAll(m_currentDocbaseInvalidEntries);
    allEntriesWithCDBInvalid.addAll(m_unresolvedEntries);

    TableResultSet tresset = new TableResultSet(new String[] {"location_path", "repository_name"});
    for(LocationEntry entry : allEntriesWithCDBInvalid)
    {
        //show objectId if path is empty (possibly wrong docbase)
        String col1 = entry.getPath();
        if (col1 == null || col1.length() == 0)
            col1 = entry.getId();
        String[] row = new String[] {col1, entry.getDocbaseName()};
        tresset.add(row);
    }

    // Replaces the grid's rows with the new result set.
    m_datagrid.getDataProvider().setScrollableResultSet(tresset);
  }

    /**
     * Gets a list of all selected entries.
     * @return list of entries.
     */
    private List<LocationEntry> getAllEntries()
    {
        // Resolved entries come first, then unresolved; current-repository invalid entries are
        // left out.
        List<LocationEntry> entries = new ArrayList<LocationEntry>();
        entries.addAll(m_resolvedEntries);
        entries.addAll(m_unresolvedEntries);
        return entries;
    }

    /**
     * Gets a list of the object ids of all selected entries.
     * @return list of ids.
     */
    private List<String> getAllIdsAslist()
    {
      List<String> ids = new ArrayList<String>();
      List<LocationEntry> entries = getAllEntries();
      for(LocationEntry entry : entries)
      {
        ids.add(entry.getId());
      }
      return ids;
    }

    /**
     * Gets a list of the object ids of the resolved entries.
     * @return list of valid ids.
     */
    private List<String> getValidIdsAsList()
    {
      List<String> ids = new ArrayList<String>();
      for(LocationEntry entry : m_resolvedEntries)
      {
        ids.add(entry.getId());
      }
      return ids;
    }


    /**
     * Sets all selected entries lists to empty.
     */
    private void clearSelection()
    {
        // Installs immutable empty lists, so any later add needs setPresetPackage or
        // updateSelectionFromMap to install fresh lists first. The current-repository invalid
        // entries are left untouched.
        m_resolvedEntries = Collections.emptyList();
        m_unresolvedEntries = Collections.emptyList();
    }

    private class SaveObserver implements Observer
    {
        public void update(Observable o, Object arg)
        {
            // The save observable is expected to pass the package being saved as the argument.
            PresetPackage pp = (PresetPackage) arg;
            try
            {
                PresetService ps = WDKPresetServiceFactory.getPresetService();
                ps.updatePresetPackageLocationScope(pp);
            }
            catch(DfException dfe)
            {
                // Failures are logged and shown as non-fatal errors on this component instead of
                // propagating to the observable.
                Trace.println("Error updating preset info for preset package : " + pp.getName() +
                    " with error: " + dfe.getMessage());
                ErrorMessageService ams = ErrorMessageService.getService();
                ams.setNonFatalError(PresetLocationScopeEditor.this, dfe.getLocalizedMessage(), dfe);
            }
            catch(PresetServiceException pse)
            {
                Trace.println("Error updating preset info for preset package : " + pp.getName() +
                    " with error: " + pse.getMessage());
                ErrorMessageService ams = ErrorMessageService.getService();
                ams.setNonFatalError(PresetLocationScopeEditor.this, pse.getLocalizedMessage(), pse);
            }
        }
    }
    private class PresetPackageObserver implements Observer
    {
        /**
         * Package change notifications are ignored.
         */
        public void update(Observable o, Object arg)
        {
        }
    }

}

package com.seldevia.webcomponent.navigation.doclist;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IContentTransfer;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.common.BreadcrumbService;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.ColumnDescriptor;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.DatagridColumnWidthPreferenceHelper;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.richtext.RichTextDisplay;
import com.seldevia.web.formext.control.rooms.RoomBanner;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.LightWeightSysObjectUtil;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.test.TestCaseDriver;
import com.seldevia.web.util.RichTextService;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.navigation.AbstractNavigation;
import com.seldevia.webcomponent.xforms.XFormsUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

public class DocList extends AbstractNavigation implements BreadcrumbService.IDocList
{
  // controls
  /** Bookmark control. */
  public static final String CONTROL_BOOKMARK = "bookmark";
  /** Main datagrid control id. */
  public static final String CONTROL_GRID = "doclist_grid";
  /** Title of this page . */
  public static final String CONTROL_TITLE = "doclist_title";
  /** Breadcrumb. */
  public static final String CONTROL_BREADCRUMB = "doclist_breadcrumb";
  /** Folder description */
  public static final String FOLDER_DESCRIPTION = "folder_description";
  /** Datagrid header panel.*/
  public static final String CONTROL_HEADER_PANEL = "doclist_header_panel";
  /** Room banner background.*/
  public static final String BANNER_BACKGROUND_CONTROL = "banner_background";
  /** Room banner. */
  public static final String BANNER_CONTROL = "banner";

  // preferences
  /** Datagrid columns of cabinet view */
  private static final String PREF_CLASSIC_CABINETS    = "application.display.classic_cabinets_columns";
  // context keys
  /** Key of filter value. */
  private static final String FILTER_VALUE_KEY = "_doclist_filter";
  private DatagridColumnWidthPreferenceHelper m_widthsHelper;

  /** Indicates that query update is required. */
  private boolean m_bQueryUpdateRequired = false;

  public void onInit(ArgumentList arglist)
  {
    readConfig((Datagrid)getControl(CONTROL_GRID, Datagrid.class));
    super.onInit(arglist);
    // restore last selected filter
    int iFilterIndex = 0;
    FilterDescriptor descriptorFromContext = readFilterState(FILTER_VALUE_KEY);

    // cannot get the filter from the last session context if there is a test context set
    if(!TestCaseDriver.inService() && descriptorFromContext != null)
    {
      for (int i = 0; i < m_filters.size(); i++)
      {
        FilterDescriptor descriptor = (FilterDescriptor)m_filters.get(i);
        // Filters are matched by reference, not by label or type, so only a descriptor object held
        // in the current filter list is found. One left over from before readConfig rebuilt the
        // list matches nothing, and index 0 stays selected.
        if (descriptorFromContext == descriptor)
        {
          iFilterIndex = i;
          break;
        }
      }
    }

    updateFromTypeFilter(iFilterIndex);

    // Initialise the column width preference helper
    initColumnWidths();
  }

  /**
   * Initialise the stored column width preferences.
   */
  protected void initColumnWidths()
  {
    m_widthsHelper = new DatagridColumnWidthPreferenceHelper(this, getColumnWidthsPrefId(), CONTROL_GRID);
  }

  public void onRender()
  {
    super.onRender();

    Datagrid grid = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);
    // The session is set on every render, before the query or refresh below runs against the
    // provider.
    grid.getDataProvider().setDfSession(getDfSession());

    readPreferences(grid);

    FilterDescriptor descriptor = null;
    if (m_bShowAllVersionsParam)
    {
      descriptor = getAllVersionsFilter();
    }
    else
    {
      descriptor = readFilterState(FILTER_VALUE_KEY);
    }

    DropDownList types = (DropDownList)getControl("nav_filter", DropDownList.class);
    // Only runs when the stored filter differs from the drop-down's value. Each option's value is
    // its list index as a string, so this compares positions in the filter list.
    if (descriptor != null && !descriptor.option.getValue().equals(types.getValue()))
    {
      for (int i = 0; i < m_filters.size(); i++)
      {
        FilterDescriptor descriptor2 = (FilterDescriptor)m_filters.get(i);
        // Reference comparison as in onInit. There is no break, but since each descriptor is in
        // the list once, updateFromTypeFilter runs at most once.
        if (descriptor == descriptor2)
        {
          // select the correct type
          types.setValue(descriptor2.option.getValue());
          updateFromTypeFilter(i);
        }
      }
    }

    // update page if query needs changing
    if (m_bQueryUpdateRequired)
    {
      updateControlsFromPath(getFolderPath());
      m_bQueryUpdateRequired = false;
    }

    updateBanner();
  }

  /**
   * onRefreshData - Handles the refresh data action.
   */
  public void onRefreshData()
  {
    super.onRefreshData();

    Datagrid grid = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);
    if ((grid != null) && (grid.getDataProvider() != null))
    {
      String strQuery = grid.getDataProvider().getQuery();
      if ((strQuery != null) && (strQuery.length() > 0))
      {
        grid.getDataProvider().refresh();
      }
    }
  }

  /**
   * onReturn is called after a back action
   * @param form the currently active form
   * @param hArgs - the arguments sent back
   */
  public void onReturn(Form form, Map hArgs)
  {
    super.onReturn(form, hArgs);
    Datagrid grid = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);
    if ((grid != null) && (grid.getDataProvider() != null))
    {
      String strQuery = grid.getDataProvider().getQuery();
      if ((strQuery != null) && (strQuery.length() > 0))
      {
        grid.getDataProvider().refresh();
      }
    }

  }

  /**
   * onClickObject, dispatches the proper action for the given object.
   * <p>
   * Should only be called from Datagrid or Presentation control.
   * Callback arguments:
   * <ul>
   *    <li> objectId=%{r_object_id}
   *    <li> type=%{r_object_type}
   *    <li> isFolder=%{dmc_sysobject_icon_isfolder}
   * </ul>
   * These objectid, type and isfolder attributes must be present.
   */
  public void onClickObject(Control element, ArgumentList arglist)
  {

    String objectId = arglist.get("objectId");
    String type = arglist.get("type");
    boolean isFolder = false;
    String isFolderParam = arglist.get("isFolder");
    // Only a first character of '1' marks a folder. An empty, non-null value would make charAt(0)
    // throw StringIndexOutOfBoundsException.
    if (isFolderParam != null && isFolderParam.charAt(0)=='1')
    {
      isFolder = true;
    }
    // A click with no type does nothing, not even the folder check.
    if (type == null || type.length() == 0)
      return;

    try
    {
      // The isFolder flag from the callback skips the folder-type lookup. Otherwise the object id
      // alone decides.
      if (isFolder || FolderUtil.isFolderType(objectId))
      {
        onClickFolder(element, arglist);
        return;
      }

      IDfSysObject clickedObject=null;
      try
      {
        clickedObject = (IDfSysObject)ObjectCacheUtil.getObject(getDfSession(), objectId);
      }
      catch (DfException e)
      {
        setReturnError("MSG_CANNOT_FETCH_OBJECT", null, e);
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_FETCH_OBJECT", e);
        return;
      }

      if (type.equals("dm_process"))
        arglist.add("setError", "true");

      // Virtual documents are checked before assemblies, so an object that is both opens with the
      // virtual document action.
      boolean isAssembly = !clickedObject.getAssembledFromId().isNull();

      if (clickedObject.isVirtualDocument())
      {
        arglist.add("structureComponent", "vdmlist");
        ActionService.execute("openvirtualdocument", arglist, getContext(), this, null);
      }
      else if (isAssembly)
      {
        arglist.add("structureComponent", "assemblylist");
        ActionService.execute("openassembly", arglist, getContext(), this, null);
      }
      else if (clickedObject.getContentSize() == 0)
      {
        onClickEmptyContent(element, arglist);
      }
      else
      {
        IContentTransfer contentTransfer = EnvironmentService.getEnvironment().getContentTransferContract();
        boolean noContentPlugin = false;
        if(contentTransfer != null)
        {
          String mechanism = contentTransfer.getContentTransferMechanism();
          // When the content transfer mechanism is "http", the object is always opened with view,
          // even when it is checked out.
          noContentPlugin = mechanism.equals("http");
        }

        // isCheckedOutBy is called with null. The edit path is taken only when the object counts
        // as checked out and a non-http transfer mechanism is in use.
        if (!clickedObject.isCheckedOutBy(null) || noContentPlugin)
          ActionService.execute("view", arglist, getContext(), this, null);
        else
          ActionService.execute("editfile", arglist, getContext(), this, null);
      }
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException("onClickObject()", e);
    }
  }

  /**
   * onClickEmptyContent, is called if the object clicked has an empty content file
   * Should be overwritten to reflect different application needs.
   * <p>
   * Default behaviour: <br>
   * <ul>
   *    <li>processes and web forms: open with editfile command if checked out, otherwise with view command
   *    <li>otherwise, if the view action is available: open with view command
   *    <li>otherwise: report that the object has no content
   * </ul>
   * @param element The control that called this method.
   * @param arglist The arguments sent with the action which leads to this method.
   * Callback arguments:
   * <ul>
   *    <li> objectId=%{r_object_id}
   *    <li> type=%{r_object_type}
   *    <li> isFolder=%{dmc_sysobject_icon_isfolder}
   * </ul>
   * These objectid, type and isfolder attributes must be present.
   */
  protected void onClickEmptyContent(Control element, ArgumentList arglist)
  {
    String objectId = arglist.get("objectId");
    String type = arglist.get("type");
    IDfSysObject clickedObject=null;
    try
    {
      clickedObject = (IDfSysObject)ObjectCacheUtil.getObject(getDfSession(), objectId);
    }
    catch (DfException e)
    {
      setReturnError("MSG_CANNOT_FETCH_OBJECT", null, e);
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_FETCH_OBJECT", e);
      return;
    }
    try
    {
      // For processes and web forms an editfile or view action runs here, and nothing else is
      // started for the same click.
      if (type.equals("dm_process") || XFormsUtil.isWebFormFeatureApplicable(getDfSession(), clickedObject.getObjectId().getId(), arglist, getContext()))
      {
        if (clickedObject.isCheckedOutBy(null))
          ActionService.execute("editfile", arglist, getContext(), this, null);
        else
          ActionService.execute("view", arglist, getContext(), this, null);
        return;
      }
      // If no view action is available, a non-fatal "no content" error is reported. A new, empty
      // Exception is used only as the argument the error services take.
      if (ActionService.queryExecute("view", arglist, getContext(),this))
        ActionService.execute("view", arglist, getContext(),this,null);
      else
      {
        Exception e = new Exception();
        setReturnError("MSG_OBJECT_HAS_NO_CONTENT", null, e);
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_OBJECT_HAS_NO_CONTENT", e);
      }  
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException("onClickEmptyContent()", e);
    }
  }

  /**
   * onClickFolder opens the clicked folder, can be overwritten by other applications
   * @param element The currently active Control element
   * @param arglist The arguments sent with the action
   */
  protected void onClickFolder(Control element, ArgumentList arglist)
  {
    String objectId = arglist.get("objectId");
    String folderPath = FolderUtil.getPrimaryFolderPath(objectId, true);
    if (folderPath != null)
    {
      // sLastName keeps the leading '/'. For "/Cab/A/B" it is "/B", so it can be added straight
      // onto the current path.
      int nLastPos = folderPath.lastIndexOf('/');
      String sLastName = folderPath.substring(nLastPos);
      // construct the folder path (keep folder path history in mind
      if (getFolderPath() != null)
      {
        // Appends to the path the user came through, not the primary path, so the breadcrumb
        // follows navigation through linked folders. For current "/X/Y" and primary "/Cab/B" the
        // result is "/X/Y/B".
        StringBuffer pathbuf = new StringBuffer(getFolderPath().length()+sLastName.length());
        pathbuf.append(getFolderPath());
        pathbuf.append(sLastName);
        folderPath = pathbuf.toString();

        // test if this folder path is valid
        if (FolderUtil.getFolderId(folderPath) == null)
        {
          // use oldfolderpath
          Hidden oldPathHidden = (Hidden)getControl("oldfolderpath", Hidden.class);
          // Fallback when current path plus name is not a valid folder: the hidden oldfolderpath
          // is used, or just "/name" if that value is null.
          if (oldPathHidden.getValue() != null)
            folderPath = oldPathHidden.getValue() + sLastName;
          else
            folderPath = sLastName;
        }
      }
    }

    // Foreign or reference folders are opened at their target location
    String strId = FolderUtil.getFolderId(folderPath);
    // strId may be null here when the path could not be resolved. The non-foreign branch handles a
    // null id by re-resolving it.
    if(DocbaseUtils.isForeign(strId) || DocbaseUtils.isReference(strId))
    {
      ArgumentList arguments = new ArgumentList();
      arguments.add("objectId", strId);
      arguments.add("openFolder", "true");
      arguments.add("isReference", "true");
      ActionService.execute("findtarget", arguments, getContext(), this, null);
    }
    else
    {
      boolean bTypeChanged = false;
      String sId = FolderUtil.getFolderId(folderPath);
      if (sId == null)
      {
        // folder location cannot be found.
        // reset breadcrumb to the original location of the view.
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_FOLDER_LOCATION_NOT_AVAILABLE", null);
        // A missing folder resets the component, but the path updates below still run.
        // updateControlsFromPath then falls back to the closest valid path.
        setComponentJump(getComponentId(), getContext());
      }
      else
      {
        // The type-change check needs m_strFolderId from before updateControlsFromPath replaces
        // it, so it must run first.
        bTypeChanged = isTypeDifferent(m_strFolderId, sId);
      }


      updateControlsFromPath(folderPath);
      updateContextFromPath(folderPath);

      if (bTypeChanged)
      {
          onTypeChanged(folderPath);
      }
    }
  }

  /**
   * Navigates to the folder selected in the breadcrumb.
   *
   * @param control
   * @param arglist
   */
  public void onClickFolderPath(Breadcrumb control, ArgumentList arglist)
  {
    String sLabel = control.getValue();
    // construct the folder path (keep folder path history in mind)
    int nPos = sLabel.indexOf('/', 1);
    String folderPath = "";
    if (nPos != -1)
    {
      folderPath = sLabel.substring(nPos);
    }
    // Computed before updateControlsFromPath changes m_strFolderId.
    boolean bTypeChanged = isTypeDifferent(m_strFolderId, FolderUtil.getFolderId(folderPath));
    updateControlsFromPath(folderPath);
    updateContextFromPath(folderPath);
    if(bTypeChanged)
    {
        onTypeChanged(folderPath);
    }
  }

  /**
   * This method sets what to display.
   * AT LEAST ONE type must be set to true.
   *
   * @param bShowFiles     controls visibility of files
   * @param bShowFolders   controls visibility of folders
   */
  public void setDisplayTypes(boolean bShowFiles, boolean bShowFolders)
  {
    // At least one of files or folders must stay visible. updateFromTypeFilter relies on this: a
    // filter with no type and showFolders false would throw here.
    if (!bShowFiles && !bShowFolders)
      throw new IllegalArgumentException("Cannot hide both files and folders!");
    m_bShowFiles = bShowFiles;
    m_bShowFolders = bShowFolders;
  }

  /**
   * This method is used to listen to preferences page and get updated configuration from administration module.
   */
  public void update(Observable arg0, Object arg1)
  {
    // Called as an Observer when preferences change. The column and filter lists are rebuilt now,
    // and the query waits for the next onRender.
    readConfig((Datagrid)getControl(CONTROL_GRID, Datagrid.class));
    setRefreshDataRequired(true, true);
    m_bQueryUpdateRequired = true;
  }

  //////////////////////////////////////////////////////
  /// protected methods
  //////////////////////////////////////////////////////

  /**
   * updateControlsFromPath - Updates the datagrid query when a new folder path is made the current
   * folder.
   */
  protected void updateControlsFromPath(String folderPath)
  {
    String query=null;
    String findByIDQuery = null;
    // Called first with the requested path. It is called again below with the corrected path if
    // that path turns out invalid.
    super.updateControlsFromPath(folderPath);

    boolean isInRoot = isRootFolderPath(folderPath);
    boolean filterEnabled;
    // if new path is root,
    if (isInRoot)
    {
      //update folder id, buttons state
      m_strFolderId = null;
      setFolderPath(folderPath);
      m_strOldFolderPath = folderPath;
      String[] propertyList = buildVisibleAttributeList();
      query = DocbaseQueryService.buildCabinetListQuery(propertyList);
      findByIDQuery = DocbaseQueryService.buildCabinetListFindByIDQuery(propertyList);
      filterEnabled = false;
    }
    else
    {
      m_strFolderId = FolderUtil.getFolderId(folderPath);
      if (m_strFolderId == null)
      {
        // current path is not a valid folder path, reset back to last valid value
        // or go to root.
        folderPath = FolderUtil.getClosestPath(folderPath);
        if (isRootFolderPath(folderPath))
        {
          // back to root
          folderPath = null;
          String[] propertyList = buildVisibleAttributeList();
          query = DocbaseQueryService.buildCabinetListQuery(propertyList);
          findByIDQuery = DocbaseQueryService.buildCabinetListFindByIDQuery(propertyList);
        }
        else
        {
          m_strFolderId = FolderUtil.getFolderId(folderPath);
        }
        super.updateControlsFromPath(folderPath);

      }

      //update folder id, buttons state
      setFolderPath(folderPath);
      m_strOldFolderPath = folderPath;

      // construct query used by datagrid
      if (query == null)
      {
        String[] propertyList = buildVisibleAttributeList();
        query = DocbaseQueryService.buildObjectListQuery(m_strFolderId, propertyList, m_bShowFolders, m_bShowFiles, m_strObjectType, m_bShowAllVersions);
        findByIDQuery = DocbaseQueryService.buildObjectListFindByIDQuery(m_strFolderId,propertyList,m_bShowFolders,m_bShowFiles,m_strObjectType,m_bShowAllVersions);
      }
      filterEnabled=m_bShowFilters;
    }
    // the filter control is hidden at the cabinet root
    ((DropDownList)getControl("nav_filter", DropDownList.class)).setVisible(filterEnabled);

    updateBreadcrumbPath(folderPath);

    // filter the objects under shared parent folder.
    Datagrid grid = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);

   // Both the list query and the find-by-id query get the same hint so that paging and lookup by
   // id agree.
   String qualifiedQuery = LightWeightSysObjectUtil.addHideSharedParentHintToQuery(query);
   String qualifiedFindQuery = LightWeightSysObjectUtil.addHideSharedParentHintToQuery(findByIDQuery);

    grid.getDataProvider().setQuery(qualifiedQuery,qualifiedFindQuery);

    setCustomAttributesToDataGrid(isInRoot, CONTROL_GRID);

    setDestinationId(m_strFolderId);
  }


  protected void updateBanner()
  {
    boolean showBackground = false;
    if (CollaborationService.getInstance().isExtendedFoldersEnabled())
    {
      RichTextDisplay richText = (RichTextDisplay)getControl(FOLDER_DESCRIPTION, RichTextDisplay.class);
      // The description is shown only when it has non-empty text. A room banner makes the panel
      // visible regardless of the description.
      IRichText rtContent = RichTextService.getInstance().getRichText(FOLDER_DESCRIPTION, m_strFolderId);
      if (rtContent != null)
      {
        richText.setValue(rtContent);
        showBackground = richText.getValue().length() > 0;
      }
    }
    Panel panel = (Panel)getControl(BANNER_BACKGROUND_CONTROL, Panel.class);
    // only show the banner background if there is a description
    panel.setVisible(showBackground);
    if (RoomBanner.getHasBanner(this, m_strFolderId))
    {
      RoomBanner banner = (RoomBanner)getControl(BANNER_CONTROL, RoomBanner.class);
      banner.setObjectId(m_strFolderId);
      panel.setVisible(true);
    }

  }

  /**
   * updateContextFromPath - Updates the context when a new path is made the current folder.
   */
  protected void updateContextFromPath(String currentFolderPath)
  {
    if (m_strOldFolderPath != null && !m_strOldFolderPath.equals(currentFolderPath))
    {
      // If an earlier step already moved the view to a corrected path, the context follows
      // m_strOldFolderPath instead of the requested one. "/" maps to null, the root.
      currentFolderPath = m_strOldFolderPath.equals("/") ? null : m_strOldFolderPath;
    }
    Context context = getContext();
    String folderId = null;

    if (!isRootFolderPath(currentFolderPath))
    {
      folderId = FolderUtil.getFolderId(currentFolderPath);
    }

    if ( (folderId == null) || (folderId.length() == 0))
    {
      // The root, or an unresolved folder, is published as the docbase itself with an all-zero
      // object id, so actions scoped to the docbase apply.
      context.set("objectId", "0000000000000000");
      context.set("type", "dm_docbase");
    }
    else
    {
      String strType = TypeUtil.getObjectType(folderId);
      context.set("objectId", folderId);
      context.set("type", strType);
    }

    context.set("folderPath", currentFolderPath);
    super.updateContextFromPath(currentFolderPath);
  }

  protected void updateBreadcrumbPath(String folderPath)
  {
    Breadcrumb breadcrumb = (Breadcrumb)getControl(CONTROL_BREADCRUMB, Breadcrumb.class);
    Label label = (Label)getControl(CONTROL_TITLE, Label.class);

    String sCabinetRootLabel = getString("MSG_CABINETS");
    if (folderPath != null)
    {
      // A null path means the cabinet root. The breadcrumb and the title then show only the
      // localised cabinets label.
      FolderUtil.initBreadcrumb(breadcrumb, sCabinetRootLabel, folderPath, null);
      label.setLabel(getFolderName(folderPath));
    }
    else
    {
        breadcrumb.setValue(sCabinetRootLabel);
        label.setLabel(sCabinetRootLabel);
    }
  }

  /**
   * updateFromTypeFilter - Applies the selected filter and updates the version column and the query.
   */
  protected void updateFromTypeFilter(int nIndex)
  {
    // store selected filter
    storeFilterState(FILTER_VALUE_KEY, nIndex);

    // An out-of-range index keeps the current type and display settings, but the version column
    // and the query are still rebuilt. The index is stored before this check, unvalidated.
    if (nIndex >= 0 && nIndex < m_filters.size())
    {
      FilterDescriptor descriptor = (FilterDescriptor)m_filters.get(nIndex);
      // A filter with no type hides files and shows only folders. With showFolders false that
      // throws IllegalArgumentException from setDisplayTypes.
      if (descriptor.type != null && descriptor.type.length() != 0)
      {
        m_strObjectType = descriptor.type;
        m_bShowAllVersions = descriptor.showallversions;
        setDisplayTypes(true, descriptor.showFolders);
      }
      else
      {
        setDisplayTypes(false, descriptor.showFolders);
      }
    }
    // The version column is shown when a filter asks for all versions or the configured column was
    // visible. Otherwise it is removed, even when it came from the column preferences.
    if (m_bShowAllVersions || m_bVersionColumnVisible)
    {
      ColumnDescriptor column = new ColumnDescriptor("r_version_label", getString("MSG_VERSION_LABEL"),true);
      // if r_version_label is already in the list
      boolean columnfound = m_columns.indexOf("r_version_label")>=0?true:false;
      if (columnfound)
      {
        m_columns.replace("r_version_label",column);
      }
      else
      {
        m_columns.add(column);
      }
    }
    else
    {
      m_columns.remove("r_version_label");
    }

    // The query is rebuilt for the current folder so the new type or versions setting takes
    // effect.
    updateControlsFromPath(getFolderPath());

  }

  /**
   * getFolderName - Extracts the last portion of a path to use as the folder name
   */
  protected String getFolderName(String folderPath)
  {
    String strFolderName = "";
    // For "/Cab/A" this gives "A". A trailing '/' gives "", and a path with no '/' is returned as
    // is. folderPath must not be null.
    int nLastPos = folderPath.lastIndexOf('/');
    if (nLastPos != -1)
    {
      strFolderName = folderPath.substring(nLastPos+1);
    }
    else
    {
      strFolderName = folderPath;
    }
    return strFolderName;
  }

  /**
   * readConfig - update the UI with the desired behaviour from the application.xml.<br>
   * Essentially the columns and filters
   */
  protected void readConfig(Datagrid grid)
  {
    //Remove this control as listener to the column descriptor list.
    if (m_columns!=null)
      removeControlListener(m_columns);

    m_columns = new ComponentColumnDescriptorList(this, "columns", getColumnsPreferenceId());

    // update collaboration columns.
    CollaborationService.getInstance().updateVisibleColumns(m_columns);

    //add the hidden thumbnail column
    //"false" is visible parameter.
    ColumnDescriptor column = new ColumnDescriptor("thumbnail_url", null, false);
    m_columns.add(column);

    m_bVersionColumnPresent = m_columns.indexOf("r_version_label")>=0?true:false;
    if (!m_bVersionColumnPresent)
    {
      if (m_bShowAllVersions == true)
      {
        column = new ColumnDescriptor("r_version_label", getString("MSG_VERSION_LABEL"), true);
        m_columns.add(column);
      }
    }
    else
    {
      m_bVersionColumnVisible = m_columns.get("r_version_label").isVisible();
    }

    // create a list of filter options
    IConfigElement filtersElement = lookupElement("objectfilters");
    if (filtersElement != null)
    {
      Iterator itr = filtersElement.getChildElements("objectfilter");
      int nIndex = 0;
      // The filter list is cleared only when an objectfilters element exists. Without one, earlier
      // filters remain.
      m_filters.clear();

      while (itr.hasNext())
      {
        IConfigElement element = (IConfigElement)itr.next();
        String sLabel = element.getChildValue("label");
        String sObjectType = element.getChildValue("type");
        boolean showFolders = true;
        Boolean showFolderFlag = element.getChildValueAsBoolean("showfolders");
        if (showFolderFlag != null)
          showFolders = showFolderFlag.booleanValue();

        boolean showAllVersions = false;
        Boolean showAllVersionsFlag = element.getChildValueAsBoolean("showallversions");
        if (showAllVersionsFlag  != null)
          showAllVersions = showAllVersionsFlag.booleanValue();

        // A label is required. The type may be empty, which makes a folders-only filter.
        if (sLabel == null || sLabel.length() == 0)
        {
          throw new IllegalArgumentException("A label must be specified for custom object filter!");
        }

        FilterDescriptor descriptor = new FilterDescriptor();
        descriptor.label = sLabel;
        descriptor.type = sObjectType;
        descriptor.showFolders = showFolders;
        descriptor.showallversions = showAllVersions;
        Option option = (Option) createControl(null, 0, Option.class);
        option.setLabel(sLabel);
        // The option value is the filter's index in m_filters. onRender and onInit rely on this
        // position.
        option.setValue(Integer.toString(nIndex++));
        descriptor.option = option;
        m_filters.add(descriptor);
      }
    }

    Boolean bShowFilters = lookupBoolean("showfilters");
    if (bShowFilters != null)
      m_bShowFilters = bShowFilters.booleanValue();

  }

  /**
   * readPreferences
   */
  protected void readPreferences(Datagrid grid)
  {
    // read the items-per-page preference
    Integer itemsPerPage = getConfigLookup().lookupInteger("application.display.classic", new Context());

    if (itemsPerPage != null)
      grid.getDataProvider().setPageSize(itemsPerPage);
  }

  /**
   * This method returns all columns visible to UI from current visible attributes + hidden attributes; For example Thumbnail
   *
   * @return String[]
   */
  protected String[] buildVisibleAttributeList()
  {
    String[] propertyList = null;

    if (m_strFolderId != null)
    {
      // the custom attributes (columns that are no attributes, e.g. the notification status) are
      // left out of the query inside a folder as at the cabinet root: their handlers fill them
      propertyList = buildAttributeListInQuery(true, true);
    }
    else
    {
        propertyList = buildAttributeListInQuery(true, true);
    }

    return propertyList;
  }

  protected void setShowThumbnails(boolean isThumbnailEnabled)
  {
    ColumnDescriptor column = new ColumnDescriptor("thumbnail_url", null, isThumbnailEnabled);
    m_columns.replace("thumbnail_url", column);
    if (isThumbnailEnabled)
      setComponentPage("thumbnail");
    else
      setComponentPage("start");
  }

  /**
   * Get the columns preference id.
   */
  protected String getColumnsPreferenceId()
  {
    // Without a configured columnpreferenceid the classic cabinet columns preference is used. That
    // makes the widths id below always non-null in this class.
    String columnPrefId = lookupString("columnpreferenceid", false);
    if(columnPrefId == null || columnPrefId.length() == 0)
      columnPrefId = PREF_CLASSIC_CABINETS;

    return columnPrefId;
  }

  /**
   * Get the column widths preference id.
   * Based on the columns preference id, append a suffix onto it.
   */
  protected String getColumnWidthsPrefId()
  {
    String columnPrefId = getColumnsPreferenceId();

    String strWidthsId = null;
    if((columnPrefId != null) && (columnPrefId.length() > 0))
    {
      // Example: "application.display.classic_cabinets_columns.dmf_columnWidths".
      strWidthsId = columnPrefId + ".dmf_columnWidths";
    }

    return strWidthsId;
  }

  /**
   * onTypeChange
   */
  protected void onTypeChanged(String folderPath)
  {
    // delegate to the overload taking the folder path as argument
    ArgumentList arguments = new ArgumentList();
    arguments.add("folderPath", folderPath);
    onTypeChanged(folderPath, arguments);
  }


    protected void clearDataColumnFilters() {
        // clear the data column filters of the main datagrid
        Control control = getControl(DocList.CONTROL_GRID);
        if (control instanceof Datagrid)
        {
            Datagrid grid = (Datagrid) control;
            grid.getDataProvider().getDataFilterSpec().clearDataFilterItems();
        }
    }
}

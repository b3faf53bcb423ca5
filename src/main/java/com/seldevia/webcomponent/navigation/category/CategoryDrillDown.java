package com.seldevia.webcomponent.navigation.category;

import com.seldevia.fc.common.DfUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.webcomponent.navigation.drilldown.DrillDown;

/**
 * Class to support drill-down component - Category scenario
 * 
 * @see DrillDown
 */
public class CategoryDrillDown extends DrillDown
{
  /** Component Ids */
  public static final String FOLDER_ACTION_PANEL = "folderActionsPanel";

  /** Holds paths for ROOT folder */
  private String m_strRootCategoryFolder = null;

  /** Holds category status on docbase */
  private boolean m_fIsDocbaseCatEnabled = false;

  /** private strings for query generation methods. **/
  private final static String QUERY_FOLDER_SELECT="select upper(object_name),title,r_object_id,r_object_type," + "i_is_replica,i_is_reference,object_name,owner_name from ";
  /**
   * Query fragments are concatenated in this order: select, type, where, optional online filter,
   * folder clause, order by.
   */
  private final static String QUERY_WHERE_JOIN=" where ";
  private final static String QUERY_STATUS_ONLINE="a_status='online' and ";
  private final static String QUERY_FOLDER_CLAUSE="folder('";
  private final static String QUERY_FOLDER_ORDERBY="') order by 1";
  
  private static final String PREF_STREAMLINE_CATEGORIES = "application.display.streamline_categories_columns";

  /**
   * Refreshes only when the folder grid already has a non-empty query, which
   * updateControlsFromPath leaves null for empty paths or disabled categories.
   */
  public void onRefreshData()
  {
	  // Don't even try to refresh if there are no columns defined to query against.
	  Datagrid folderGrid = (Datagrid) getControl("foldergrid", Datagrid.class);
	  if(folderGrid != null && folderGrid.getDataProvider() != null)
      {
		  String folderQuery = folderGrid.getDataProvider().getQuery();
          if (folderQuery != null && folderQuery.length() > 0) 
          {
			  super.onRefreshData();
          }
      }
  }
  
  
  /**
   * Component initialization.
   * 
   * @param args argument list containing all information for the
   * component to initialize itself
   */
  public void onInit(ArgumentList args)
  {
    // Without categories the component jumps to categoriesnotenabled and skips the rest of
    // initialization.
    m_fIsDocbaseCatEnabled = CategoryService.isCategoryEnabled(getCurrentDocbase());

    if (m_fIsDocbaseCatEnabled == false)
    {
      setComponentJump("categoriesnotenabled", args, getContext());
    }
    else
    {
      // Check to obtain Category root folder
      if (m_strRootCategoryFolder == null)
      {
        m_strRootCategoryFolder = CategoryService.getRootCategoryFolder(getCurrentDocbase());
      }

      String strFolderPath = null;

      // Obtain the folderId of folder selected in the navigation panel
      if (args.get("folderPath") != null)
      {
        strFolderPath = args.get("folderPath");
      }
      else if (args.get("folderId") != null)
      {
        String strFolderId = args.get("folderId");
        strFolderPath = (String) FolderUtil.getPrimaryFolderPath(strFolderId, true);
        // folderId is removed so only the resolved folderPath is passed on to the superclass.
        args.remove("folderId");
      }
      else
      {
        strFolderPath = m_strRootCategoryFolder;
      }

      // Enable/disable folder action menu explicitly  
      Panel pnlFolderActions = (Panel) getControl(FOLDER_ACTION_PANEL, Panel.class);
      // A path that does not resolve to a folder is turned into an empty path, which leaves both
      // grid queries null and hides folder actions.
      if ((strFolderPath == null) || (FolderUtil.getFolderId(strFolderPath) == null))
      {
        strFolderPath = "";
        pnlFolderActions.setVisible(false);
      }
      else
      {
        pnlFolderActions.setVisible(true);
      }

      // Replace folderPath
      args.replace("folderPath", strFolderPath);

      // setFolderPath runs after super.onInit so the superclass initialization does not override
      // it.
      super.onInit(args);

      setFolderPath(strFolderPath);
    }
  }

  /**
   * Handles the "onClickFolder" event.  The context is updated with the
   * new folder property and the "currentFolderPath" is updated so the
   * Queries will work correctly.
   * 
   * @param w clicked folder link
   * @param args argument list containing all information for the
   *             component to refresh its data
   */
  public void onClickFolder(Link w, ArgumentList args)
  {
    Breadcrumb bcFolder = (Breadcrumb) getControl("drilldown_breadcrumb", Breadcrumb.class);
    String strCurrentSelectedPath = bcFolder.getValue();
    String strBreadcrumbPath;
    // The breadcrumb's first segment is dropped and replaced by the root category folder; e.g.
    // "/Root/a" gives "/a", then root + "/a/" + label.
    if (strCurrentSelectedPath.indexOf('/', 1) != -1)
    {
      strBreadcrumbPath = strCurrentSelectedPath.substring(strCurrentSelectedPath.indexOf('/', 1));
    }
    else
    {
      strBreadcrumbPath = ""; //empty folder
    }

    StringBuffer sbFullPath = new StringBuffer(128);

    sbFullPath.append(m_strRootCategoryFolder).append(strBreadcrumbPath).append('/').append(w.getLabel());
    String currentPath = sbFullPath.toString();

    updateControlsFromPath(currentPath);
    updateContextFromPath(currentPath);

    args.replace("folderPath", currentPath);
  }

  /**
    * Handles the "onClick" event for the breadcrumb.
    * 
    * @param breadcrumb breadcrumb items
    * @param args argument list from the breadcrumb
    */
  public void onClickBreadcrumb(Breadcrumb breadcrumb, ArgumentList args)
  {
    String currentPath;
    String strCurrentSelectedPath = breadcrumb.getValue();
    String strBreadcrumbPath;

    // Same rebuilding as onClickFolder but without appending a clicked label.
    if (strCurrentSelectedPath.indexOf('/', 1) != -1)
    {
      strBreadcrumbPath = strCurrentSelectedPath.substring(strCurrentSelectedPath.indexOf('/', 1));
    }
    else
    {
      strBreadcrumbPath = ""; //empty folder
    }

    StringBuffer sbFullPath = new StringBuffer(128);

    // Append directly with root category folder
    sbFullPath.append(m_strRootCategoryFolder).append(strBreadcrumbPath);
    currentPath = sbFullPath.toString();

    updateControlsFromPath(currentPath);
    updateContextFromPath(currentPath);
  }

  /**
   * Changes the current path of the component and updates the queries
   * of the folder and document Datagrid controls.
   * 
   */
  protected void updateControlsFromPath(String currentPath)
  {
    super.updateControlsFromPath(currentPath);
    String strQuery = null;
    boolean fTaxonomy = false;
    StringBuffer sb = null;

    // The path is escaped because it is embedded between single quotes in the DQL folder() clause.
    String escapedPath = DfUtil.escapeQuotedString(currentPath);
    
    if (m_fIsDocbaseCatEnabled && currentPath != null && currentPath.length() > 0)
    {
      m_strFolderId = FolderUtil.getFolderId(currentPath);
      // A path at the depth of the root category folder holds taxonomies
      fTaxonomy = FolderUtil.getPathDepth(currentPath) == FolderUtil.getPathDepth(m_strRootCategoryFolder);
      sb = new StringBuffer(512);
      sb.append(QUERY_FOLDER_SELECT);
    	if (fTaxonomy) {
        	sb.append("dm_taxonomy");
    	}
    	else{
        	sb.append("dm_category");
    	}
      sb.append(QUERY_WHERE_JOIN);
      if (fTaxonomy) sb.append("a_status='online' and ");
      sb.append(QUERY_FOLDER_CLAUSE);
      sb.append(escapedPath);
      sb.append(QUERY_FOLDER_ORDERBY);
      strQuery = sb.toString();
    }
    Datagrid grid = (Datagrid) getControl("foldergrid", Datagrid.class);
    grid.getDataProvider().setQuery(strQuery);

    if (m_fIsDocbaseCatEnabled && currentPath != null && currentPath.length() > 0)
    {
    	// Taxonomy levels show no documents, so the document grid's query is cleared.
    	if (fTaxonomy) strQuery = null;
    	else {
    		sb.setLength(0);
    		sb.append("select upper(object_name),");
    		sb.append(buildQueryAttributes());
        	sb.append(" from ");
        	sb.append(m_strObjectType);
          sb.append(" where a_is_hidden=false and folder('");
        sb.append(escapedPath);
          // For folder types, subfolders are excluded from the document grid because the folder
          // grid already lists them.
          if (m_strObjectType.equals("dm_folder") || TypeUtil.isSubtypeOf("dm_folder", m_strObjectType))
          {
            sb.append("') and not type(");
            sb.append("dm_folder");
            sb.append(") order by 2,3");
          }
          else
          {
            sb.append("') order by 2,3");
          }
        strQuery = sb.toString();
    	}
      }
    grid = (Datagrid) getControl("docgrid", Datagrid.class);
    grid.getDataProvider().setQuery(strQuery);

    if (currentPath != null)
    {
      // Update title
      Label lblCurrentFolder = (Label) getControl("drilldown_title", Label.class);
      lblCurrentFolder.setLabel(getFolderName(currentPath));

      // Update breadcrumb components
      Breadcrumb bcFolderPath = (Breadcrumb) getControl("drilldown_breadcrumb", Breadcrumb.class);
      FolderUtil.initBreadcrumb(bcFolderPath, null, currentPath, null);
    }
  }

  protected String getColumnsPreferenceId()
  {
    return PREF_STREAMLINE_CATEGORIES;
  }
}

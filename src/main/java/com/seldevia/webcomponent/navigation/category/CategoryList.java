package com.seldevia.webcomponent.navigation.category;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.webcomponent.navigation.doclist.DocList;
import com.seldevia.webcomponent.navigation.doclist.DocbaseQueryService;

import java.util.StringTokenizer;

/**
 * Class to support document list component - Category scenario
 *
 * @see DocList
 */
public class CategoryList extends DocList
{
	/**
	 * Preference id for the classic categories column set.
	 */
	private static final String PREF_CLASSIC_CATEGORIES = "application.display.classic_categories_columns";

	/** Content Type static constants */
	private static final String CATEGORY_TYPE = "dm_category";
	private static final String TAXONOMY_TYPE = "dm_taxonomy";

	/** Holds paths for target data objects */
	protected String m_strFolderPath = null;

	/** Holds paths for ROOT folder */
	protected String m_strRootCategoryFolder = null;

	/** Node Id separator */
	private static String m_kstrNodeIdSeparator = ".";

	/** private strings for query generation methods. */ 
	private static String m_kstrWhereClauseIndicator=" where ";
	private static String m_kstrRestrictToOnlineClause="a_status='online' and ";

	private String m_strFilterValue = null;


	/* Holds category status on docbase */
	private boolean m_fIsDocbaseCatEnabled = false;

	/**
	 * This is the initialization method for the CategoryList component.  The
	 * controls are set with the appropriate values for whether the data
	 * returned is going to be for Categories or Taxonomies.
	 *
	 * @see com.seldevia.webcomponent.navigation.doclist.DocList#onInit
	 * @param args argument list containing all information for the
	 *             component to initialize itself
	 */
	public void onInit(ArgumentList args)
	{
		String strDocbaseName = getCurrentDocbase();
		m_fIsDocbaseCatEnabled = CategoryService.isCategoryEnabled(strDocbaseName);

		if (m_fIsDocbaseCatEnabled == false)
		{
			setComponentJump("categoriesnotenabled", args, getContext());
		}
		else
		{
			// Check to obtain Category root folder
			if (m_strRootCategoryFolder == null)
			{
				m_strRootCategoryFolder = CategoryService.getRootCategoryFolder(strDocbaseName);
			}
			// With neither folderPath nor folderId, browsing starts at the root category folder.
			if (args.get("folderPath") == null && args.get("folderId") == null)
			{
				args.replace("folderPath", m_strRootCategoryFolder);
			}

			// Hide document type filter panel
			m_bShowFilters = false;

			// Set title to category name
			Label lbl = (Label)getControl("doclist_title", Label.class);
			lbl.setLabel(getString("MSG_HEADER"));
			super.onInit(args);
		}
	}

	/**
	 * Handles the "onClickFolderPath" event. Varies from superclass by trimming off
	 * the rootCategoryFolder from the breadcrumb-click path.
	 *
	 * @param breadcrumb breadcrumb items
	 * @param args argument list containing all information for the
	 *             component to refresh its data
	 */
	public void onClickFolderPath(Breadcrumb breadcrumb, ArgumentList args) 
	{
		String breadcrumbPath;
		String selectedPath = breadcrumb.getValue();

		// The first breadcrumb segment is replaced by the root category folder; e.g. "/Root/a/b"
		// becomes root + "/a/b".
		if (selectedPath.indexOf('/', 1) != -1) 
			breadcrumbPath = selectedPath.substring(selectedPath.indexOf('/', 1));
		else 
			breadcrumbPath = ""; // it's the root folder

		updateControlsFromPath(m_strRootCategoryFolder + breadcrumbPath);        
	}

	/**
	 * Handles the document type filter box by storing the value
	 * the user selected.
	 *
	 * @param list selected filter list
	 * @param args argument list containing all information for the
	 * component to refresh its data
	 */
	public void onSelectTypeFilter(DropDownList list, ArgumentList args)
	{
		m_strFilterValue = list.getValue();
	}

	/**
	 * Changes the current path of the component and updates the
	 * query of the Datagrid control.
	 *
	 */
	protected void updateControlsFromPath(String currentPath)
	{
		String strQuery = null;

		// If we're moving to a new folder, clear the column filters.
		String previousPath = getFolderPath();
		// The reference check first catches identical or both-null paths cheaply; equals handles
		// equal strings that are different objects.
		if (previousPath != currentPath && (previousPath == null || currentPath == null || !previousPath.equals(currentPath)))
		{
			clearDataColumnFilters();
		}

		// Update folder properties,  this will change the path of the
		// query build routine and generate the correct query.
		if (m_fIsDocbaseCatEnabled)
		{
			m_strFolderPath = currentPath;
			setFolderPath(m_strFolderPath);

			m_strFolderId = FolderUtil.getFolderId(currentPath);
			if (m_strFolderId != null)
			{
				// At the depth of the root category folder the list shows online taxonomies;
				// deeper levels show objects filed in categories.
				if (FolderUtil.getPathDepth(currentPath) == 
					FolderUtil.getPathDepth(m_strRootCategoryFolder))
				{
					strQuery = buildTaxonomyQuery(m_strFolderId, buildAttributeListInQuery(true, false), 
                                    m_bShowFolders, false, null, TAXONOMY_TYPE);
					setCustomAttributesToDataGrid(true, "doclist_grid");
				}
				else
				{
					//  Target is any object in folder
					strQuery = DocbaseQueryService.buildObjectListQuery(m_strFolderId,
						buildAttributeListInQuery(true, false), m_bShowFolders, m_bShowFiles, "dm_document", CATEGORY_TYPE);
					setCustomAttributesToDataGrid(true, "doclist_grid");
				}
				getControl("nav_filter").setVisible(m_bShowFilters);
			}
		}

		Breadcrumb breadcrumb = (Breadcrumb)getControl("doclist_breadcrumb", Breadcrumb.class);
		// currentPath must not be null here; with categories disabled it is still dereferenced.
		if (!currentPath.startsWith("/"))
		{
			currentPath = "/" + currentPath;
		}
		Label lbl = (Label)getControl("doclist_title", Label.class);
		lbl.setLabel(getFolderName(currentPath));
		FolderUtil.initBreadcrumb(breadcrumb, null, currentPath, null);
		updateBrowserTree(currentPath, new ArgumentList());
		Datagrid grid = (Datagrid)getControl("doclist_grid", Datagrid.class);
		// strQuery stays null when categories are disabled or the path does not resolve, which
		// clears the grid query.
		grid.getDataProvider().setQuery(strQuery);
	}

	/**
	  * Sends the node ids of the selected path to the client-side
	  * browser tree.
	  *
	  * @param absPath path of the selected folder
	  * @param args arguments for the client event
	  */
	protected void updateBrowserTree(String absPath, ArgumentList args)
	{
		// absPath = Path of the selected folder
		// will be something like rootCategoryName/tag1/tag2/tag3
		// need to strip off rootCategoryName or it will mess
		// up the ids generated.
		if (absPath.startsWith(m_strRootCategoryFolder))
		{
			// Only the part below the root is converted, since convertPathToIds itself starts from
			// the root folder.
			absPath = absPath.substring(m_strRootCategoryFolder.length());
		}

		args.add("ids", convertPathToIds(absPath));

		args.add("componentid", getComponentId());

		setClientEvent("onClickAbsolutePath", args);
	}

	protected String getColumnsPreferenceId()
	{
		return PREF_CLASSIC_CATEGORIES;
	}

	/**
	 * Determines if two objects should be treated as different types.
	 * Taxonomies and categories are never treated as different.
	 * @return  Returns a boolean value to determine if two objects are really
	 *          the same type.
	 *
	 */
	protected boolean isTypeDifferent(String type, String oTypeId)
	{
		boolean b = super.isTypeDifferent(type, oTypeId);
		if(type != null && oTypeId != null 
			&& type.length() > 0 && oTypeId.length() > 0)
		{
			// The second argument is resolved from an object id to a type name before comparing it
			// with the taxonomy and category types.
			oTypeId = TypeUtil.getObjectType(oTypeId);
			if (oTypeId.equalsIgnoreCase(TAXONOMY_TYPE))
				b = false;
			if (oTypeId.equalsIgnoreCase(CATEGORY_TYPE))
				b = false;
		}
		return b;
	}

	/** Private method to convert a path below the root category folder
	 * to the separated list of folder ids along that path.
	 */
	private String convertPathToIds(String relativePath)
	{
		// Declare the return type
		StringBuffer sbPathIds = new StringBuffer();

		// check if relativePath is null, if so just return;
		// this logic accounts for the root category
		if (relativePath != null && !relativePath.equals("")) 
		{
			// Cache locally
			StringTokenizer toker = null;
			// Initialize with root category folder
			StringBuffer currentFolder = new StringBuffer(m_strRootCategoryFolder);

			// Each token extends the path one level and adds that folder's id; e.g. "/a/b" yields
			// id(root/a) + "." + id(root/a/b). An unresolved folder may append "null".
			toker = new StringTokenizer(relativePath, "/");
			while(toker.hasMoreTokens())
			{
				currentFolder.append('/').append(toker.nextToken());
				if (sbPathIds.length() != 0)
				{
					sbPathIds.append(m_kstrNodeIdSeparator);
				}
				sbPathIds.append(FolderUtil.getFolderId(currentFolder.toString()));
			}
		}
		return sbPathIds.toString();
	}

	/* builds the object list query restricted to online objects */
	private String buildTaxonomyQuery(String folderId,
	                                  String[] attributes,
	                                  boolean getFolders,
	                                  boolean getFiles,
	                                  String ignoreType,
	                                  String parentType)
	{
		String query=DocbaseQueryService.buildObjectListQuery(folderId, attributes, getFolders, getFiles, ignoreType, parentType);
		// Inserts the online filter right after the first " where "; the base query must contain
		// one, or indexOf returns -1 and the filter is put after the first 6 characters.
		int wherelen=query.indexOf(m_kstrWhereClauseIndicator)+ m_kstrWhereClauseIndicator.length();
		StringBuffer querySb=new StringBuffer(query.length()+m_kstrRestrictToOnlineClause.length());
      	querySb.append(query.substring(0, wherelen));
      	querySb.append(m_kstrRestrictToOnlineClause);
      	querySb.append(query.substring(wherelen));
		return querySb.toString();
	}
}

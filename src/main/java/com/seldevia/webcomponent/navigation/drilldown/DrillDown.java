/*
 * Drives a two-pane repository browser: a folder grid and a document grid, both fed by DQL queries
 * that are rebuilt whenever the current folder path, the type filter or the hidden-object
 * preference changes. Clicks on folders and breadcrumbs go through updateControlsFromPath, which
 * rebuilds the queries and breadcrumb, and then updateContextFromPath, which copies the resulting
 * folder into the component Context; that order matters because the second reads
 * m_strOldFolderPath, which the first sets. Document clicks are dispatched to framework actions
 * chosen by object kind and content state. Column and filter configuration is read in readConfig
 * before super.onInit, and page sizes, filter state and the banner are applied on each render.
 */
package com.seldevia.webcomponent.navigation.drilldown;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IContentTransfer;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.ColumnDescriptor;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.control.richtext.RichTextDisplay;
import com.seldevia.web.formext.control.rooms.RoomBanner;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.HiddenObjectUtil;
import com.seldevia.web.formext.docbase.LightWeightSysObjectUtil;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.util.RichTextService;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.navigation.AbstractNavigation;
import com.seldevia.webcomponent.xforms.XFormsUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

/**
 * This class provides the implementation for the DrillDown component.
 */

public class DrillDown extends AbstractNavigation
{
	//The original location of the folder.
	private String m_strFolderPath=null;

	//Whether the breadcrumb above the original folder is disabled.
	private boolean m_fIsolateComponent=false;

	//Control names.
	public static final String CONTROL_BOOKMARK = "drilldown_bookmark";
	/**
	 * Names of the controls this component looks up with getControl; the layout must declare
	 * controls with these names.
	 */
	public static final String CONTROL_FOLDERGRID = "foldergrid";
	public static final String CONTROL_DOCGRID = "docgrid";
	public static final String CONTROL_BREADCRUMB = "drilldown_breadcrumb";
    public static final String CONTROL_TITLE = "drilldown_title";
	public static final String CONTROL_FOLDERHEADER = "drilldown_folders";
	public static final String CONTROL_ACTIONLIST = "actionlst";

	public static final String BANNER_BACKGROUND_CONTROL = "banner_background";
	public static final String BANNER_CONTROL = "banner";

	/**
	 * Column names the document grid shows; readConfig hands this set to the document grid and
	 * setShowThumbnails adds or removes "thumbnail_url" in it.
	 */
	protected Set m_visibleColumns = new HashSet(1, 1.0f);


	/**
	 * Attributes always selected by the document query, in this order; the position of object_name
	 * and r_object_id makes them columns 2 and 3 of the select list, which the "order by 2,3"
	 * suffixes rely on.
	 */
	protected static final String[] s_strInternalAttributes =
			new String[]{
					"object_name",
					"r_object_id",
					"a_content_type",
					"r_content_size",
					"owner_name",
					"r_object_type",
					"r_lock_owner",
					"r_link_cnt",
					"r_is_virtual_doc",
					"i_is_reference",
					"r_assembled_from_id",
					"r_has_frzn_assembly",
					"a_compound_architecture",
					"i_is_replica",
					"r_policy_id"
				};

	/**
	 * Lookup set holding the same names as s_strInternalAttributes, filled by the static block, so
	 * buildQueryAttributes can skip configured columns that are already selected.
	 */
	protected static final HashSet s_hashInternalAttrs =
			new HashSet(17, 1.0f);


	// This query is only for folder, not for cabinet
	protected static final String FIND_BY_ID_QUERY_FOLDER_1 =
					"select upper(object_name),r_object_id,r_object_type," +
					"object_name,owner_name,i_is_replica,i_is_reference from " +
					"dm_folder where FIND_BY_ID_QUERY_TOKEN";

	// This one is only for folder, not for cabinet
	protected static final String QUERY_FOLDER_1 =
					"select upper(object_name),r_object_id,r_object_type," +
					"object_name,owner_name,i_is_replica,i_is_reference from " +
					"dm_folder where folder('";
	/**
	 * Closes the folder('...') clause opened by QUERY_FOLDER_1 and leaves out hidden folders; the
	 * _SHOW_HIDDEN_OBJECT_ variant drops that restriction, and both sort by upper(object_name).
	 */
	protected static final String QUERY_FOLDER_2 =
					"') and a_is_hidden=false order by 1";
	/**
	 * Used instead of QUERY_FOLDER_2 when HiddenObjectUtil reports that hidden objects are to be
	 * shown.
	 */
	protected static final String QUERY_FOLDER_SHOW_HIDDEN_OBJECT_2 =
					"') order by 1";
	// This query is only for documents, not for folders
	protected static final String QUERY_DOC_1 =
					"select upper(object_name),";
	/**
	 * The document query is assembled as QUERY_DOC_1 + attribute list + QUERY_DOC_2 + type [+
	 * "(all)"] + QUERY_DOC_3 or its show-hidden variant + escaped path, then QUERY_DOC_4 +
	 * EXCLUDEDTYPE + QUERY_DOC_5, or QUERY_DOC_6 alone.
	 */
	protected static final String QUERY_DOC_2 =
					" from ";
	protected static final String QUERY_DOC_3 =
					" where a_is_hidden=false and folder('";
	protected static final String QUERY_DOC_SHOW_HIDDEN_OBJECT_3 =
					" where folder('";
	protected static final String QUERY_DOC_4 =
					"') and not type(";
	// Exclude sub-type of dm_folder from query result when exclude dm_folder,
	// because sub-folder types should not show in document pane.
	protected static final String QUERY_DOC_5 =
					") order by 2,3";
	/**
	 * Closes the folder('...') clause directly when no type exclusion is appended; sorts by
	 * object_name then r_object_id.
	 */
	protected static final String QUERY_DOC_6 =
					"') order by 2,3";
	protected static final String EXCLUDEDTYPE =
					"dm_folder"; // type to exclude in document pane

	/**
	 * Shared select list for the cabinet queries; unlike the folder query it puts object_name
	 * before r_object_type.
	 */
	private static final String SELECT_COLUMNS =
					"upper(object_name),r_object_id,object_name,r_object_type," +
					"owner_name,i_is_replica,i_is_reference ";
	private static final String FIND_BY_ID_QUERY_ROOT =
					"select " + SELECT_COLUMNS + " from dm_cabinet where FIND_BY_ID_QUERY_TOKEN";
	/**
	 * Root listing: public cabinets (is_private=0) united with cabinets whose owner is the session
	 * user, both without hidden cabinets, sorted by upper-cased name.
	 */
	private static final String QUERY_ROOT =
					"select " + SELECT_COLUMNS + " from dm_cabinet where (is_private=0) and a_is_hidden=false Union select " + SELECT_COLUMNS + " from dm_cabinet where (owner_name=USER) and a_is_hidden=false order by 1";
	private static final String QUERY_ROOT_SHOW_HIDDEN_OBJECT =
					"select " + SELECT_COLUMNS + " from dm_cabinet where (is_private=0) Union select " + SELECT_COLUMNS + " from dm_cabinet where (owner_name=USER) order by 1";

	/**
	 * Key under which updateFromTypeFilter stores the chosen filter index and onRender reads it
	 * back through readFilterState.
	 */
	private static final String FILTER_VALUE_KEY = "_drilldown_filter";

    /**
     * Init arguments naming the component the breadcrumb's home entry jumps to and its encoded
     * arguments; onTypeChanged forwards both.
     */
    public static final String HOME_COMPONENT = "home_component";
	public static final String HOME_COMPONENT_ARGS = "home_component_args";

	// Preferences
	private static final String PREF_STREAMLINE_CABINETS =
					"application.display.streamline_cabinets_columns";

	/**
	 * Control names published for the layout; no code here reads them.
	 */
	public static final String CONTROL_HEADER_PANEL = "drilldown_header_panel";
	public static final String CONTROL_FOLDER_HEADER_PANEL = "drilldown_folder_header_panel";

	/**
	 * Set by update() when configuration changes and consumed by onRender, which rebuilds the grid
	 * queries once and clears it.
	 */
	private boolean m_bQueryUpdateRequired = false;

	/**
	 * Copies the attribute array into the lookup set once at class load, so both always hold the
	 * same names.
	 */
	static
	{
		for (int i=0; i<s_strInternalAttributes.length; i++)
		{
			s_hashInternalAttrs.add(s_strInternalAttributes[i]);
		}

	}

	/**
	 * This method is called as this object is registered in a
	 * container.  The typical purpose of overriding this method
	 * is to grab the arguments passed to this component for
	 * initialization.
	 */
	public void onInit(ArgumentList args)
	{
		//Must initialize the columns prior to calling super.

	   	Datagrid dattable = (Datagrid)getControl("docgrid",Datagrid.class);
		// Builds m_columns and m_filters; super.onInit and updateFromTypeFilter below read them.
		readConfig(dattable);

		super.onInit(args);
		// Sets m_strFolderPath and the isolation flag from arguments and configuration; the path
		// updates below then use that path.
		initPrefs(args);
		updateControlsFromPath(m_strFolderPath);
		updateContextFromPath(m_strFolderPath);
        if(!m_bShowFilters)
        {
          getControl("nav_filter").setVisible(false);
        }
		// Applies the first configured filter; if none is configured the index is out of range, so
		// the type and all-versions flag stay as they are and only the version column and queries
		// are refreshed.
		updateFromTypeFilter(0);

		// A home_component argument makes the breadcrumb's first entry a link back to that
		// component, which onClickBreadcrumb handles.
		String home = args.get(HOME_COMPONENT);
		if (home != null && home.length() > 0)
		{
			Breadcrumb breadcrumb = (Breadcrumb)getControl(CONTROL_BREADCRUMB,
					Breadcrumb.class);
			if (breadcrumb != null)
			{
				breadcrumb.setHomeComponent(home);
			}
		}
	}

	/**
	 * This method is called before this object is rendered to the client.
	 * The purpose of this method is to perform additional onRender logic.
	 */

	public void onRender()
	{
		super.onRender();
		// Page sizes are re-read each render, so configuration changes take effect without
		// re-initialising.
		readPreferences();

		//Set the session on the data providers explicitly.
		((Datagrid)getControl(CONTROL_FOLDERGRID, Datagrid.class)).getDataProvider().setDfSession(getDfSession());
		((Datagrid)getControl(CONTROL_DOCGRID, Datagrid.class)).getDataProvider().setDfSession(getDfSession());

		// Chooses the filter to apply: the "all versions" filter when that parameter is set,
		// otherwise the filter index remembered under FILTER_VALUE_KEY.
		FilterDescriptor descAllVersions = null;

		// Try to get "all versions" checkbox filter first, if it is checked, use it
		if(m_bShowAllVersionsParam)
		{
			descAllVersions=getAllVersionsFilter();
		}
		else
		{
			descAllVersions = readFilterState(FILTER_VALUE_KEY);
		}

		DropDownList ddlFilters = (DropDownList)getControl("nav_filter", DropDownList.class);

		// Only acts when the chosen filter differs from the dropdown; the dropdown value is the
		// filter's index as a string (set in readConfig), so comparing option values tells whether
		// the grid already shows that filter.
		if(descAllVersions!=null && !descAllVersions.option.getValue().equals(ddlFilters.getValue()))
		{
			// Find out the true object type to use
			for(int i=0;i<m_filters.size();i++)
			{
				// Matches by object identity to recover the index i that updateFromTypeFilter
				// needs; a descriptor not held in m_filters changes nothing.
				FilterDescriptor desc = (FilterDescriptor)m_filters.get(i);
				if(descAllVersions == desc)
				{
					ddlFilters.setValue(desc.option.getValue());
					updateFromTypeFilter(i);
				}
			}
		}

		// If the current folder was deleted or moved since the last request, falls back to the
		// nearest existing ancestor and rebuilds the grids and context for it.
		String folderPath = FolderUtil.getClosestPath(getFolderPath());
		if(!folderPath.equals(getFolderPath()))
		{
			updateControlsFromPath(folderPath);
			updateContextFromPath(folderPath);
		}
		
		// Deferred query rebuild requested by update(); done here so that several update events
		// before a render cost only one rebuild.
		if (m_bQueryUpdateRequired)
		{
			updateControlsFromPath(getFolderPath());
			m_bQueryUpdateRequired = false;
		}
		
		updateBanner();

	}

	/**
	 * This method is called by the framework if the refresh()
	 * method is called.  The purpose of this method is to reread
	 * data from the docbase.
	 */
	public void onRefreshData()
	{
		// Works on a copy of the init arguments with folderPath replaced by the current folder, so
		// initPrefs resolves the folder being shown rather than the launch folder.
		ArgumentList args = new ArgumentList(getInitArgs());
		args.replace("folderPath", getFolderPath());
		// The original folder is kept, so isolation still applies to it.
		String strOriginalPath = m_strFolderPath;
		initPrefs(args);
		String strPath = m_strFolderPath;
		m_strFolderPath = strOriginalPath;
		updateControlsFromPath(strPath);
		updateContextFromPath(strPath);
		super.onRefreshData();

        Datagrid dgrid = (Datagrid)getControl(CONTROL_FOLDERGRID, Datagrid.class);
		dgrid.getDataProvider().refresh();

        dgrid = (Datagrid)getControl(CONTROL_DOCGRID, Datagrid.class);
        // At the root level the document query is set to "", so the document grid is refreshed
        // only when a folder query is in place.
        String query = dgrid.getDataProvider().getQuery();

        if (query != null && query.length() > 0) {
        	dgrid.getDataProvider().refresh();
        }
	}

	/*this method is called through reflection when user clicks on folder/cabinet
	 */
	public void onClickFolder(Link lnk, ArgumentList args)
	{
		// The hidden field holds the folder shown before the click; the clicked label is appended
		// to it, e.g. "/Cab" and label "Sub" give "/Cab/Sub", and with no previous value the label
		// "Cab" gives "/Cab".
		Hidden oldpath = (Hidden)getControl("oldfolderpath", Hidden.class);

		String folderPath;
		if (oldpath.getValue() != null)
		{
			StringBuffer buf = new StringBuffer(oldpath.getValue().length() + lnk.getLabel().length() + 1);
			buf.append(oldpath.getValue()).append('/').append(lnk.getLabel());
			folderPath = buf.toString();
		}
		else
		{
			StringBuffer buf = new StringBuffer(lnk.getLabel().length() + 1);
			buf.append('/').append(lnk.getLabel());
			folderPath = buf.toString();
		}


		//Check to see if the linked object is foreign or a reference.
		String strId = FolderUtil.getFolderId(folderPath);
		// Foreign or reference folders are not browsed in place; the findtarget action is asked to
		// locate and open the target folder instead.
		if (DocbaseUtils.isForeign(strId) || DocbaseUtils.isReference(strId))
		{
			ArgumentList fArgs = new ArgumentList();

			//Let the findtarget action open the target folder.
			fArgs.add("objectId", strId);
			fArgs.add("openFolder", "true");
			fArgs.add("isReference", "true");
			ActionService.execute("findtarget", fArgs, getContext(), this, null);
		}
		else
		{
			// The type comparison must run before updateControlsFromPath, which overwrites
			// m_strFolderId with the new folder's id.
			boolean fDiffType = isTypeDifferent(m_strFolderId, FolderUtil.getFolderId(folderPath));
			updateControlsFromPath(folderPath);
			updateContextFromPath(folderPath);
			if (fDiffType)
			{
				// A folder of a different type is handed to onTypeChanged with the new path, so
				// that path can be opened again under the type-specific setup.
				onTypeChanged(folderPath);
			}
		}
	}

	/**
	 * Opens a clicked document by kind: virtual documents and assemblies go to their structure
	 * actions, empty content goes to onClickEmptyContent, and other content is edited when
	 * isCheckedOutBy(null) is true and the transfer is not plain http, otherwise viewed.
	 */
	public void onClickDocument(Link lnk, ArgumentList args)
	{
		String objectId = args.get("objectId");
		String type = args.get("type");
		IDfSysObject sysObj = null;

		try
		{
			// A failed fetch is reported as a non-fatal error and the click is ignored; the object
			// is fetched through ObjectCacheUtil.
			sysObj=(IDfSysObject)ObjectCacheUtil.getObject(getDfSession(), objectId);
		}
		catch(DfException de)
		{
			setReturnError("MSG_CANNOT_FETCH_OBJECT", null, de);
			WebComponentErrorService.getService().setNonFatalError(this,
					"MSG_CANNOT_FETCH_OBJECT", de);
			return;
		}

		try
		{
			// Flag dm_process objects for the view action.
			if ( "dm_process".equals(type) )
			{
				args.add("setError", "true");
			}

			// An object with a non-null assembled-from id is treated as an assembly, but only when
			// it is not also a virtual document, which is checked first.
			boolean bAssembled = !sysObj.getAssembledFromId().isNull();

			if (sysObj.isVirtualDocument())
			{
				String structureComponent = "vdmliststreamline";
				args.add("structureComponent", structureComponent);
				ActionService.execute("openvirtualdocument",
						args, getContext(), this, null);
			}
			else if (bAssembled)
			{
				String structureComponent = "assemblyliststreamline";
				args.add("structureComponent", structureComponent);

				ActionService.execute("openassembly",
						args, getContext(), this, null);
			}
			else
			{
				if ( sysObj.getContentSize() == 0 )
				{
					onClickEmptyContent(lnk, args);
				}
				else
				{
					IContentTransfer contentTransfer = EnvironmentService.getEnvironment().getContentTransferContract();
					// Editing a checked-out file is only chosen when the content transfer
					// mechanism is not "http"; with "http" the file is always viewed.
					boolean bApplet = true;
					if (contentTransfer != null && contentTransfer.getContentTransferMechanism().equals("http"))
						bApplet = false;

					if (sysObj.isCheckedOutBy(null) && bApplet)
					{
						ActionService.execute("editfile", args, getContext(), this, null);
					}
					else
					{
					   ActionService.execute("view",
								args, getContext(), this, null);
					}
				}
			}
		}
		catch(DfException de)
		{
			throw new WrapperRuntimeException("onClickDocument()", de);
		}
	}

	/**
	 * Handles documents whose content size is zero: only dm_process objects and objects for which
	 * the web form feature applies are opened (edit if isCheckedOutBy(null) is true, else view);
	 * any other object gives MSG_OBJECT_HAS_NO_CONTENT.
	 */
	protected void onClickEmptyContent(Link lnk, ArgumentList args)
	{
		String objectId = args.get("objectId");
		String type = args.get("type");
		IDfSysObject sysObj = null;
		try
		{
			// Fetches the object again from the id in args, because it is called with only the
			// link and arguments.
			sysObj=(IDfSysObject)ObjectCacheUtil.getObject(getDfSession(), objectId);
		}
		catch (DfException de)
		{
			setReturnError("MSG_CANNOT_FETCH_OBJECT", null, de);
			WebComponentErrorService.getService().setNonFatalError(this,
					"MSG_CANNOT_FETCH_OBJECT", de);
			return;
		}

		try
		{
			boolean allowReferenceLinks = false;
			// Objects without content may still be opened if they are
			// dm_process objects or web forms.
			if ( "dm_process".equals(type) ||
				 XFormsUtil.isWebFormFeatureApplicable(getDfSession(),
					   sysObj.getObjectId().getId(), args, getContext()) )
			{
				allowReferenceLinks = true;
			}
			if (allowReferenceLinks)
			{
				if (sysObj.isCheckedOutBy(null))
				{
					ActionService.execute("editfile", args, getContext(), this, null);
				}
				else
				{
					ActionService.execute("view", args, getContext(), this, null);
				}
			}
			else
			{
				String strMsg = "MSG_OBJECT_HAS_NO_CONTENT";
				// The return error gets a new empty Exception while the non-fatal error gets null;
				// both carry the same message key.
				setReturnError(strMsg, null, new Exception() );
				WebComponentErrorService.getService().setNonFatalError(this,
						strMsg, null );
			}
		}
		catch(DfException de)
		{
			throw new WrapperRuntimeException("onClickEmptyContent()", de);
		}
	}

	/**
	 * Breadcrumb values have the form "<home>/<folder path>" when a home component is set and
	 * "<docbase> : <user>/<folder path>" otherwise; the prefix is stripped before the path is
	 * used.
	 */
	public void onClickBreadcrumb(Breadcrumb crumb, ArgumentList args)
	{

		boolean fDone = false;
		String strPath = crumb.getValue();

		//If the component's path is included in the breadcrumb control.
    	//Calculate what part of the breadcrumb value is actually the
    	//folder path.
		if (crumb.hasComponentHome())
		{
			// Example: "/Home/Cab/Sub" becomes "/Cab/Sub", while "/Home" alone becomes "", meaning
			// the home entry itself was clicked.
			strPath = stripComponentHome(strPath);
			//If the path is the component, then component jump back.
			if (strPath.length() == 0)
			{
				// With a caller form the component simply returns to it; otherwise it jumps to the
				// configured home component with its decoded arguments, or with none.
				if (getCallerForm() != null)
				{
					setComponentReturn();
				}
				else
				{
					ArgumentList aList = null;

                    String encodedArgs = getInitArgs().get(HOME_COMPONENT_ARGS);
                    if (encodedArgs != null)
                    {
						aList = ArgumentList.decode(encodedArgs);
					}
                    else
                    {
						aList = new ArgumentList();
					}

					setComponentJump(crumb.getHomeComponent(), aList, getContext());
				}
				fDone = true;
			}
		}

		if (!fDone)
		{
			// Example: "repo : user/Cab/Sub" becomes "/Cab/Sub"; a value with no '/' after its
			// first character becomes "", as for the root entry.
			strPath = stripDocbaseRoot(strPath);
			// As in onClickFolder, the type is compared before m_strFolderId is replaced.
			boolean fDiffType = isTypeDifferent(m_strFolderId, FolderUtil.getFolderId(strPath));
			updateControlsFromPath(strPath);
			updateContextFromPath(strPath);
			if (fDiffType)
			{
				onTypeChanged(strPath);
			}
		}
	}

	/**
	 * After a called form returns, both grids are re-queried so changes it made show up; the
	 * document grid is skipped while its query is empty at root level.
	 */
	public void onReturn(Form form, Map args)
	{
		super.onReturn(form, args);

		Datagrid dgrid = (Datagrid)getControl(CONTROL_FOLDERGRID, Datagrid.class);
		dgrid.getDataProvider().refresh();

        dgrid = (Datagrid)getControl(CONTROL_DOCGRID, Datagrid.class);
        String query = dgrid.getDataProvider().getQuery();

        if (query != null && query.length() > 0) {
        	dgrid.getDataProvider().refresh();
        }
	}

    //
    // IObserver methods, in response to subject events
    //

	public void update(Observable source, Object event)
	{
		// Called when an observed subject changes: columns and filters are re-read now, and the
		// query rebuild is deferred to onRender through m_bQueryUpdateRequired.
		Datagrid docgrid = (Datagrid)getControl(CONTROL_DOCGRID, Datagrid.class);
		readConfig(docgrid);
		setRefreshDataRequired(true, true);
		m_bQueryUpdateRequired = true;
	}

	/**
	 * Applies the selected type filter and updates the queries.
	 */
	protected void updateFromTypeFilter(int iFilter)
	{
		// The index is stored even when out of range, so onRender later reads back whatever was
		// last requested.
		storeFilterState(FILTER_VALUE_KEY, iFilter);

		if(iFilter >= 0 && iFilter<m_filters.size())
		{
			FilterDescriptor currentFilter = (FilterDescriptor)m_filters.get(iFilter);
			m_strObjectType = currentFilter.type;
			m_bShowAllVersions = currentFilter.showallversions;
		}

		//We need remove/add version column according to 'All Versions'
		if((m_bShowAllVersions != true) && (m_bVersionColumnVisible != true))
		{
			// The version column is dropped only when neither all versions are shown nor the
			// configured version column is visible; otherwise a visible version column replaces or
			// joins the list.
			m_columns.remove("r_version_label");
		}
		else
		{
			ColumnDescriptor colVersionLable = new ColumnDescriptor("r_version_label", getString("MSG_VERSION_LABEL"), true);
			if (m_columns.indexOf("r_version_label") >= 0)
				m_columns.replace("r_version_label", colVersionLable);
			else
				m_columns.add(colVersionLable);
		}

		// Rebuilds the queries so the new type, version setting and columns reach both grids.
		updateControlsFromPath(getFolderPath());
	}

	/**
	 * Rebuilds breadcrumb, titles and both grid queries for a path and updates m_strFolderId, the
	 * folder path and m_strOldFolderPath; at root level it lists cabinets and leaves the document
	 * grid empty.
	 */
	protected void updateControlsFromPath(String path)
	{
		super.updateControlsFromPath(path);

        // Stays true unless the requested folder does not resolve; a false value forces the grids
        // to re-query below.
        boolean found = true;

		boolean rootFolderPath = isRootFolderPath(path);
		boolean showHiddenObject = HiddenObjectUtil.getShowHiddenObjectPreference();

		if (!rootFolderPath)
		{
		    m_strFolderId = FolderUtil.getFolderId(path);

        	//If the folder is not found, fall back to the closest existing path.
        	if (m_strFolderId == null)
        	{
        		// Example: a deleted "/Cab/Sub" falls back to "/Cab" if that exists; the
        		// superclass is updated again with the new path so its state matches.
        		found = false;
        		path = FolderUtil.getClosestPath(path);
        		super.updateControlsFromPath(path);
        		if (!isRootFolderPath(path))
        		{
					m_strFolderId = FolderUtil.getFolderId(path);
        		}
        	}
		}

		// Found the real root dir of the user
		if (isRootFolderPath(path))
		{
			// Use the docbase and user name as the root breadcrumb value
			String docbase = getCurrentDocbase() + " : " + getCurrentLoginUsername();

        	Breadcrumb breadcrumb = (Breadcrumb)getControl(CONTROL_BREADCRUMB, Breadcrumb.class);
        	breadcrumb.setValue(docbase);
        	Label lblTitle = (Label)getControl(CONTROL_TITLE, Label.class);
			lblTitle.setLabel(docbase);
        	lblTitle = (Label)getControl(CONTROL_FOLDERHEADER, Label.class);
        	lblTitle.setLabel(getString("MSG_CABINETS"));

            //Set the datagrid to use the proper query.
            DataProvider provider = ((Datagrid)getControl(CONTROL_FOLDERGRID,
					Datagrid.class)).getDataProvider();
            if(showHiddenObject)
            {
              // The second query passed to setQuery is the lookup by id for the same object class;
              // both pass through addHideSharedParentHintToQuery.
              provider.setQuery(LightWeightSysObjectUtil.addHideSharedParentHintToQuery(QUERY_ROOT_SHOW_HIDDEN_OBJECT),
									LightWeightSysObjectUtil.addHideSharedParentHintToQuery(FIND_BY_ID_QUERY_ROOT));
            }
            else
            {
              provider.setQuery(LightWeightSysObjectUtil.addHideSharedParentHintToQuery(QUERY_ROOT),
									LightWeightSysObjectUtil.addHideSharedParentHintToQuery(FIND_BY_ID_QUERY_ROOT));
            }

            // Do not search for child documents outside of folders
            ((Datagrid)getControl(CONTROL_DOCGRID,
					Datagrid.class)).getDataProvider().setQuery("");

            // Clearing the path, old path and folder id marks the root level;
            // updateContextFromPath then treats a null old path as the docbase context.
            setFolderPath(null);
    		m_strOldFolderPath = null;
            m_strFolderId = null;
		}
		else
		{
			Breadcrumb breadcrumb = (Breadcrumb)getControl(CONTROL_BREADCRUMB, Breadcrumb.class);
			//Used to append the component home to the breadcrumb path.
			StringBuffer strbRootBuf = new StringBuffer(128);
			strbRootBuf.append(getCurrentDocbase());
			strbRootBuf.append(" : ");
			strbRootBuf.append(getCurrentLoginUsername());
			String folderRoot = strbRootBuf.toString();

        	FolderUtil.initBreadcrumb(breadcrumb, folderRoot, path, null);
			// With isolation on, everything above the parent of the launch folder is disabled;
			// e.g. launch folder "/Cab/Sub" disables "repo : user/Cab".
			if (m_fIsolateComponent)
			{
				//When isolated, disable the breadcrumb above the original folder.
				if (m_strFolderPath != null && m_strFolderPath.length() > 0)
				{
					String parentPath = m_strFolderPath.substring(0, m_strFolderPath.lastIndexOf("/"));
					// For a launch folder such as "/Cab" the parent is "" and charAt(0) throws, so
					// the parent becomes "/"; a path with no '/' makes substring throw and also
					// ends as "/".
					try
					{
						if (!(parentPath.charAt(0) == '/'))
						{
							parentPath = "/" + parentPath;
						}
					}
					catch (IndexOutOfBoundsException ibe)
					{
						parentPath = "/";
					}
					breadcrumb.setDisablePath(folderRoot + parentPath);
				}
			}
			Label lblTitle;

        	lblTitle = (Label)getControl(CONTROL_TITLE, Label.class);
        	lblTitle.setLabel(getFolderName(path));

        	lblTitle = (Label)getControl(CONTROL_FOLDERHEADER, Label.class);
        	lblTitle.setLabel(getString("MSG_FOLDERS"));

        	// The path is escaped for the single-quoted folder('...') argument before being
        	// spliced into both queries.
        	String strFolderEscaped = DfUtil.escapeQuotedString(path);

        	StringBuffer strbQuery1 = new StringBuffer(512);
        	//Add the query for folders
        	if(showHiddenObject)
        	{
              strbQuery1.append(QUERY_FOLDER_1).append(strFolderEscaped).append(QUERY_FOLDER_SHOW_HIDDEN_OBJECT_2);
            }
            else
            {
              strbQuery1.append(QUERY_FOLDER_1).append(strFolderEscaped).append(QUERY_FOLDER_2);
            }

            //Set the datagrid to use the proper query.
            DataProvider provider = ((Datagrid)getControl(CONTROL_FOLDERGRID, Datagrid.class)).getDataProvider();
            provider.setQuery(LightWeightSysObjectUtil.addHideSharedParentHintToQuery(strbQuery1.toString()),
			   					LightWeightSysObjectUtil.addHideSharedParentHintToQuery(FIND_BY_ID_QUERY_FOLDER_1));

            //Add the query for documents
            strbQuery1.setLength(0);
            strbQuery1.append(QUERY_DOC_1);
            // Computed once and reused for the listing query and the lookup-by-id query so both
            // select the same columns.
            String strProperties = buildQueryAttributes();
            strbQuery1.append(strProperties);
            strbQuery1.append(QUERY_DOC_2).append(m_strObjectType);
        	// "(all)" after the type name makes the query include all versions, not only current
        	// ones.
        	if (m_bShowAllVersions)
        	{
        		strbQuery1.append("(all)");
        	}
        	if(showHiddenObject)
        	{
			  strbQuery1.append(QUERY_DOC_SHOW_HIDDEN_OBJECT_3).append(strFolderEscaped);
			}
			else
			{
			  strbQuery1.append(QUERY_DOC_3).append(strFolderEscaped);
			}
        	// When the filter type is dm_folder or TypeUtil.isSubtypeOf(EXCLUDEDTYPE, type) holds,
        	// folders are excluded with "not type(dm_folder)" so they do not also appear in the
        	// document pane.
        	if (m_strObjectType.equals(EXCLUDEDTYPE) ||
        		TypeUtil.isSubtypeOf(EXCLUDEDTYPE, m_strObjectType))
        	{
			  // Exclude sub-type of dm_folder when exclude dm_folder
			  strbQuery1.append(QUERY_DOC_4).append(EXCLUDEDTYPE).append(QUERY_DOC_5);
        	}
        	else
        	{
			  strbQuery1.append(QUERY_DOC_6);
			}
        	String strQuery = strbQuery1.toString();

            // The lookup-by-id document query keeps the type and version choice but has no folder
            // or hidden-object restriction.
            String strQueryFindById = null;
            strbQuery1.setLength(0);
            //Add the query for documents
            strbQuery1.append(QUERY_DOC_1);
            strbQuery1.append(strProperties);
            strbQuery1.append(QUERY_DOC_2).append(m_strObjectType);
        	if (m_bShowAllVersions)
        		strbQuery1.append("(all)");
        	strbQuery1.append(" where ").append("FIND_BY_ID_QUERY_TOKEN");
            strQueryFindById = strbQuery1.toString();

            provider = ((Datagrid)getControl(CONTROL_DOCGRID,
					Datagrid.class)).getDataProvider();
            provider.setQuery(LightWeightSysObjectUtil.addHideSharedParentHintToQuery(strQuery),
            									LightWeightSysObjectUtil.addHideSharedParentHintToQuery(strQueryFindById));

			// When falling back to an ancestor, the grids are re-queried at once so they do not
			// keep rows of the missing folder.
			if ( !found )
			{
				((Datagrid)getControl(CONTROL_FOLDERGRID,
						Datagrid.class)).getDataProvider().refresh();
				((Datagrid)getControl(CONTROL_DOCGRID,
						Datagrid.class)).getDataProvider().refresh();
			}


            // Adds the custom (non-attribute) columns to the document grid.
            setCustomAttributesToDataGrid(false, CONTROL_DOCGRID);
            setFolderPath(path);
    		// m_strOldFolderPath is what updateContextFromPath reads, so it must be called after
    		// this method.
    		m_strOldFolderPath = path;

		}

		//Causes the destination list to be set properly when a
		//component launches us.
		setDestinationId(m_strFolderId);
	}

	/**
	 * Shows the banner panel when the folder has a non-empty folder_description rich text (only
	 * with extended folders enabled) or a room banner; otherwise the panel is hidden.
	 */
	protected void updateBanner()
	{
		boolean hasBanner = false;
		if (CollaborationService.getInstance().isExtendedFoldersEnabled())
		{
			RichTextDisplay bannerTextControl = (RichTextDisplay)getControl("folder_description", RichTextDisplay.class);
			IRichText bannerText = RichTextService.getInstance().getRichText("folder_description", m_strFolderId);
			if ( bannerText != null )
			{
				bannerTextControl.setValue(bannerText);
				hasBanner = bannerTextControl.getValue().length() > 0;
			}
		}

		Panel panel = (Panel)getControl(BANNER_BACKGROUND_CONTROL, Panel.class);
		panel.setVisible(hasBanner);

		// A room banner makes the panel visible even when the rich-text check hid it.
		if (RoomBanner.getHasBanner(this, m_strFolderId))
		{
			RoomBanner roomBanner = (RoomBanner)getControl(BANNER_CONTROL, RoomBanner.class);
			roomBanner.setObjectId(m_strFolderId);
			panel.setVisible(true);
		}
	}


	/**
	 * Updates the enumerated type context for the object in selection and/or
	 * the folder in context of click.  This method is called after the path
	 * has been updated.
	 */
	protected void updateContextFromPath(String path)
	{
		//A previous path of "/" is cleared when moving to another path
		String oldPath = m_strOldFolderPath;
    	// Example: moving from "/" to "/Cab" clears the old path, so the context falls back to the
    	// docbase entries below.
    	if(oldPath != null && !oldPath.equals(path) && oldPath.equals("/"))
    		oldPath =  null;

		Context ctx = getContext();
		IDfSession sess = getDfSession();
		String type = null;
		String folderId = null;
		String parentFolderId = null;
		try
		{
			if (!isRootFolderPath(oldPath))
			{
				folderId = FolderUtil.getFolderId( oldPath );
				if ( folderId != null )
				{
					type = TypeUtil.getObjectType(folderId);

					// Parent id: for "/Cab" the last '/' is at 0, so the parent is the docbase id;
					// for "/Cab/Sub" it is the id of "/Cab".
					int pos = oldPath.lastIndexOf('/');
					if ((pos == -1) || (pos <= 0))
						parentFolderId = sess.getDocbaseId();
					else
						parentFolderId = FolderUtil.getFolderId(oldPath.substring(0,
								pos));
				}
			}

			// Without a resolvable folder and type, the context is given the docbase type and a
			// fixed object id instead.
			if ( folderId != null && folderId.length() > 0 &&
				 type != null && type.length() > 0)
			{
				ctx.set("objectId", folderId);
				ctx.set("type", type);
			}
			else
			{
				ctx.set("objectId", "0000000000000000");
				ctx.set("type", "dm_docbase");
			}
			if ( parentFolderId != null )
			{
				ctx.set("parentId", parentFolderId);
			}
			else
			{
				// Removing parentId keeps a previous folder's parent from staying in the context.
				ctx.remove("parentId");
			}
			ctx.set("folderPath",oldPath);

			//Also set parent path to ctx for quick lookup
			String parentFolderPath = null;
			// Example: "/Cab/Sub" gives parent path "/Cab", and "/Cab" gives ""; a null old path
			// leaves it null.
			if(oldPath != null)
			{
				int nIndex = oldPath.lastIndexOf('/');
				if(nIndex != -1)
				{
					parentFolderPath = oldPath.substring(0, nIndex);
				}
			}
			ctx.set("parentFolderPath",parentFolderPath);
		}
		catch( DfException de )
		{
			throw new WrapperRuntimeException("Failed to update context", de);
		}
		//Notify any listeners (i.e. Context Display) of the update.
		super.updateContextFromPath(oldPath);
	}

	/**
	 * Drops the first path segment: "/Home/Cab" gives "/Cab"; strings of length 0 or 1, null, or
	 * with no '/' after index 0 give "".
	 */
	protected String stripComponentHome(String strFullPath)
	{
		String strRet = "";

		if (strFullPath != null && strFullPath.length() > 1)
		{
			if (strFullPath.indexOf('/', 1) != -1)
			{
				strRet = strFullPath.substring(strFullPath.indexOf('/', 1));
			}
		}
		return strRet;
	}

	/**
	 * Same rule as stripComponentHome, applied to a "<docbase> : <user>/..." value so that only
	 * the folder path remains.
	 */
	protected String stripDocbaseRoot(String strFullPath)
	{
		String strRet = "";

		if (strFullPath != null && strFullPath.length() > 1)
		{
			if (strFullPath.indexOf('/', 1) != -1)
				strRet = strFullPath.substring(strFullPath.indexOf('/', 1));
		}
		return strRet;
	}

	/**
	 * Returns the text after the last '/', e.g. "/Cab/Sub" gives "Sub"; a path without '/' is
	 * returned unchanged.
	 */
	protected String getFolderName(String path)
	{
		String ret = "";
		int index = path.lastIndexOf('/');
		if (index != -1)
		{
			ret = path.substring(index + 1);
		}
		else
		{
			ret = path;
		}
		return ret;
	}

	/**
	 * These are the attribute names to retrieve in the object query.
	 */
	protected String buildQueryAttributes()
	{
		StringBuffer buf = new StringBuffer(128);
		String[] astrAttrs;
		// Joins the fixed attributes with commas, e.g. "object_name,r_object_id,...,r_policy_id".
		for (int i=0; i<s_strInternalAttributes.length; i++)
		{
			if (buf.length() != 0)
			{
				buf.append(',');
			}
			buf.append(s_strInternalAttributes[i]);
		}

		/*
		 * Append the configured attributes, without the custom ones (columns that are no
		 * attributes, e.g. the notification status): their handlers fill them.
		 */
		String attrName;
		// Configured columns are appended after the fixed ones unless empty or already in
		// s_hashInternalAttrs, so no attribute is selected twice by that set; e.g. a configured
		// "owner_name" is skipped, "title" is appended.
		astrAttrs = buildAttributeListInQuery(true, true);
		for (int i=0; i<astrAttrs.length; i++)
		{
			attrName = astrAttrs[i];
			if (attrName != null && attrName.length() != 0)
			{
				if (!s_hashInternalAttrs.contains(attrName))
				{
					buf.append(',');
					buf.append(attrName);
				}
			}
		}
		return buf.toString();
	}


	/**
	 * Rebuilds m_columns and m_filters from configuration; the old column list is detached from
	 * listener duty first so only the new list stays registered.
	 */
	protected void readConfig(Datagrid docgrid)
	{
		if (m_columns != null)
		{
			removeControlListener(m_columns);
		}
		m_columns=new ComponentColumnDescriptorList(this, "columns", getColumnsPreferenceId());

		CollaborationService.getInstance().updateVisibleColumns(m_columns);

		// Make sure the thumbnail_url column is in the list
		m_columns.add(new ColumnDescriptor("thumbnail_url", null, false));
		// Records whether the version column is configured; if not, it is added only when all
		// versions are shown, and if so its configured visibility is kept for
		// updateFromTypeFilter.
		m_bVersionColumnPresent = (m_columns.indexOf("r_version_label") >= 0);
		if (!m_bVersionColumnPresent)
		{
			if(m_bShowAllVersions)
			{
				ColumnDescriptor colVersionLable = new ColumnDescriptor("r_version_label", getString("MSG_VERSION_LABEL"), true);
				m_columns.add(colVersionLable);
			}
		}
		else
		{
			ColumnDescriptor descColVersionLabel = (ColumnDescriptor)m_columns.get("r_version_label");
			m_bVersionColumnVisible = 	descColVersionLabel.isVisible();
		}

		docgrid.setVisibleColumns(m_visibleColumns);

		// Pick up filters
		IConfigElement elem=lookupElement("objectfilters");
		if(elem!=null)
		{
			String strLabel, strValue;
			IConfigElement elemCur;
			Iterator it=elem.getChildElements("objectfilter");
			int iFilter=0;
			// Configured filters replace any earlier ones, so a re-read by update() does not
			// duplicate them.
			m_filters.clear();

			while(it.hasNext())
		 	{
		 		elemCur = (IConfigElement)it.next();

        		strLabel = (String)elemCur.getChildValue("label");
        		strValue = (String)elemCur.getChildValue("type");

				boolean config_showallversions = false;
				Boolean val = elemCur.getChildValueAsBoolean("showallversions");
				if(val!=null)
				{
				  config_showallversions = val.booleanValue();
				}

				// Each objectfilter entry must have a non-empty label and type; a missing one
				// aborts the whole configuration read with IllegalArgumentException.
				if(strLabel == null || strLabel.length() == 0 ||
					strValue == null || strValue.length() == 0)
	 			{
	 				throw new IllegalArgumentException("Type and label must be specified for custom object filter!");
	 			}

	 			FilterDescriptor descFilter = new FilterDescriptor();
	 			descFilter.label=strLabel;
	 			descFilter.type=strValue;
				descFilter.showallversions=config_showallversions;
	 			Option optControl = (Option)createControl(null, 0, Option.class);
	 			optControl.setLabel(strLabel);
	 			// The option value is the filter's position in m_filters, e.g. the third filter
	 			// gets "2"; onRender relies on this when comparing with the dropdown value.
	 			optControl.setValue(Integer.toString(iFilter++));
	 			descFilter.option=optControl;

	 			m_filters.add(descFilter);
	 		}
      	}

        // Filters stay visible unless configuration sets showfilters, which onInit uses to hide
        // the dropdown.
        Boolean showFilters = lookupBoolean("showfilters");
        if(showFilters!=null)
        {
          m_bShowFilters=showFilters.booleanValue();
        }

	}

	protected void readPreferences()
	{
		IConfigLookup lookup = getConfigLookup();
		Context ctx = new Context();
		// Page sizes come from separate folder and file settings; a missing setting leaves the
		// grid's current page size.
		Integer value = lookup.lookupInteger( "application.display.streamline_folders",
				ctx);
		if ( value != null )
		{
			((Datagrid)getControl(CONTROL_FOLDERGRID, Datagrid.class)).getDataProvider().setPageSize(value.intValue());
		}

		value = lookup.lookupInteger("application.display.streamline_files", new Context());
		if ( value != null )
		{
			((Datagrid)getControl(CONTROL_DOCGRID, Datagrid.class)).getDataProvider().setPageSize(value.intValue());
		}
	}


	/**
	 * Keeps the column descriptor and m_visibleColumns in step so the document grid's
	 * visible-column set matches the descriptor.
	 */
	protected void setShowThumbnails( boolean bShow )
	{
		ColumnDescriptor colDesc = new ColumnDescriptor("thumbnail_url", null, bShow);
		m_columns.replace("thumbnail_url", colDesc);
		if (bShow)
		{
			m_visibleColumns.add("thumbnail_url");
		}
		else
		{
			m_visibleColumns.remove("thumbnail_url");
		}

	}

	/**
	 * Key under which readConfig's column list is stored as a preference.
	 */
	protected String getColumnsPreferenceId()
	{
    	return PREF_STREAMLINE_CABINETS;
	}


	/**
	 * Builds arguments for the switch to another type's setup: the new folder path plus the home
	 * component and its arguments, when present, so the breadcrumb home link survives.
	 */
	protected void onTypeChanged(String alternatePath)
	{
		ArgumentList args = new ArgumentList();
		args.add("folderPath", alternatePath);

		//Propagate the home_component
		ArgumentList argsInit = getInitArgs();

		String strHome = argsInit.get(DrillDown.HOME_COMPONENT);
		if (strHome != null)
		{
			args.add(DrillDown.HOME_COMPONENT, strHome);
		}

		strHome = argsInit.get(DrillDown.HOME_COMPONENT_ARGS);
		if (strHome != null)
		{
			args.add(DrillDown.HOME_COMPONENT_ARGS, strHome);
		}
		onTypeChanged(alternatePath, args);
	}

	/**
	 * The folder comes from the folderPath argument, else from the folder_path configuration
	 * value; it becomes m_strFolderPath only if it resolves to a folder id, otherwise the current
	 * folder path is used.
	 */
	private void initPrefs(ArgumentList args)
	{
		String folderPath = args.get("folderPath");
		if (folderPath == null || folderPath.length() == 0)
		{
			folderPath = lookupString("folder_path");
		}

		// Isolation is first taken from configuration; an "isolate" argument of "true" (any case)
		// can only switch it on, never off.
		Boolean isolate = lookupBoolean("isolate");
		String strIsolate = args.get("isolate");

		if (FolderUtil.getFolderId(folderPath) != null)
		{
			args.replace("folderPath", folderPath);

			if ((m_strFolderPath == null) || (!m_strFolderPath.equals(folderPath)))
			{
				m_strFolderPath = folderPath;
			}
		}
		else
		{
			m_strFolderPath = getFolderPath();
		}

		if (isolate != null)
		{
			m_fIsolateComponent = isolate.booleanValue();
		}

		if (strIsolate != null && strIsolate.equalsIgnoreCase("true"))
		{
			m_fIsolateComponent = true;
		}
	}

}

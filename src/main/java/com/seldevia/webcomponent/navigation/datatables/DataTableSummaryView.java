/*
 * Shows the rows of a data table folder in a datagrid, with title, breadcrumb, bookmark and banner
 * controls. onInit resolves the folder path, defaulting to the home cabinet or the closest valid
 * path. It then builds column descriptors from the table's summary settings and installs a
 * DataTableViewDataProvider on the grid. When columns change, update or onUpdateTableSchema sets
 * m_bColumnChange, and the next getAttributeListFromColumnDescriptor call reloads the list from
 * the table. The column selector launched by onClickColumnsPrefs returns through onReturn, which
 * saves the choice and refreshes the grid.
 */
package com.seldevia.webcomponent.navigation.datatables;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.collaboration.IDataTable;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.common.reporting.ITableDataProvider;
import com.seldevia.web.common.reporting.MetaData;
import com.seldevia.web.common.reporting.Row;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.BookmarkLink;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.web.formext.control.datatables.DataTableViewDataProvider;
import com.seldevia.web.formext.control.richtext.RichTextDisplay;
import com.seldevia.web.formext.control.rooms.RoomBanner;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.drl.DRLComponent;
import com.seldevia.web.formext.reporting.TableDataProviderUtil;
import com.seldevia.web.util.RichTextService;
import com.seldevia.webcomponent.library.datatables.DataTableColumnSelector;
import com.seldevia.webcomponent.navigation.AbstractNavigation;
import com.seldevia.webcomponent.navigation.homecabinet.HomeCabinetService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.StringTokenizer;

public class DataTableSummaryView extends AbstractNavigation implements
		ITableDataProvider {
	public static final String CONTROL_BOOKMARK = "bookmark";

	/**
	 * Control names looked up with getControl in the methods below.
	 */
	public static final String CONTROL_GRID = "doclist_grid";
	public static final String CONTROL_TITLE = "doclist_title";
	public static final String CONTROL_BREADCRUMB = "doclist_breadcrumb";
	public static final String FOLDER_DESCRIPTION = "folder_description";
	public static final String CONTROL_HEADER_PANEL = "doclist_header_panel";

	// room banner controls
	public static final String BANNER_BACKGROUND_CONTROL = "banner_background";
	public static final String BANNER_CONTROL = "banner";
	public static final String MULTI_SELECT_CONTROL = "multi";
	/**
	 * Prefix of the per-folder column preference key; getColumnsPreferenceId uses the same text.
	 */
	private static final String PREF_DATATABLE_SUMMARY_VIEW_CLASSIC = "application.display.datatable_summaryview_classic_columns.";

	/**
	 * Computed once in onInit, and set back to null when it does not resolve to a folder.
	 */
	protected String m_strHomeCabinetPath = null;

	/**
	 * Number of leading folder ids dropped by onChangeFolderPath.
	 */
	protected int m_nHomeCabinetPathDepth = 0;
	/**
	 * Set by column or schema changes so that getAttributeListFromColumnDescriptor reloads the
	 * columns from the table.
	 */
	private boolean m_bColumnChange;

	public DataTableSummaryView() {
		m_bColumnChange = false;
	}

	/**
	 * Fixes the folderPath argument before super.onInit. setupColumns and updateSummaryControl run
	 * afterwards because they read m_strFolderId, which updateControlsFromPath sets.
	 */
	public void onInit(ArgumentList args) {
		if (m_strHomeCabinetPath == null) {
			m_strHomeCabinetPath = HomeCabinetService.getHomeCabinetPath();
			m_nHomeCabinetPathDepth = FolderUtil
					.getPathDepth(m_strHomeCabinetPath);
		}
		if (args.get("folderPath") == null) {
			String folderId = FolderUtil.getFolderId(m_strHomeCabinetPath);
			// If the home cabinet is not a folder, an empty path is passed and the home path is
			// cleared, so later title code shows MSG_NO_HOME_CABINET.
			if (folderId == null) {
				m_strHomeCabinetPath = null;
				args.replace("folderPath", "");
			} else {
				args.replace("folderPath", m_strHomeCabinetPath);
			}
		}
		String strFolderPath = args.get("folderPath");
		String id = FolderUtil.getFolderId(strFolderPath);
		// An unresolvable path is replaced by the closest valid one, and the component jumps to
		// itself with folderIds, type, objectId and folderPath removed.
		if (id == null) {
			String strFolderPathValid = FolderUtil
					.getClosestPath(strFolderPath);
			args.replace("folderPath", strFolderPathValid);
			args.remove("folderIds");
			Context context = new Context(getContext());
			context.remove("type");
			context.remove("objectId");
			context.remove("folderPath");
			setComponentJump(getComponentId(), args, context);
		}
		super.onInit(args);
		Datagrid grid = (Datagrid) getControl("doclist_grid",
				com.seldevia.web.form.control.databound.Datagrid.class);
		setupColumns(grid);
		updateSummaryControl();

	}

	/**
	 * Replaces m_columns, removing the old list's listener first. Descriptors are filled only when
	 * the folder is an IDataTable, and that table's row type becomes the object type. Folders and
	 * filters are then turned off for this view.
	 */
	protected void setupColumns(Datagrid grid) {
		if (m_columns != null) {
			removeControlListener(m_columns);
		}
		m_columns = new ComponentColumnDescriptorList(this, "columns",
				getColumnsPreferenceId());
		try {
			IDfPersistentObject folderObject = getDfSession().getObject(
					new DfId(m_strFolderId));
			if (folderObject instanceof IDataTable) {
				IDataTable dfTable = (IDataTable) folderObject;
				List cols = DataTableColumnListUtil.getColumnList(dfTable,
						getDfSession());
				m_columns.setColumnDescriptors(cols);
				m_strObjectType = dfTable.getSchema().getRowTypeName();
			}
		} catch (DfException dfe) {
			throw new WrapperRuntimeException(dfe);
		}

		m_bShowFolders = false;
		m_filters.clear();
		m_bShowFilters = false;
	}

	public void onRender() {
		super.onRender();
		updateBanner();
	}

	/**
	 * Any failure while refreshing is rethrown wrapped as a runtime exception.
	 */
	public void onRefreshData() {
		try {
			Datagrid grid = (Datagrid) getControl("doclist_grid",
					com.seldevia.web.form.control.databound.Datagrid.class);
			grid.getDataProvider().refresh();
		} catch (Exception dfe) {
			throw new WrapperRuntimeException(dfe);
		}
	}

	protected void updateControlsFromPath(String strFolderPath) {
		super.updateControlsFromPath(strFolderPath);

		m_strFolderId = FolderUtil.getFolderId(strFolderPath);
		if (m_strHomeCabinetPath != null) {
			if (strFolderPath != null) {
				String strTitle = strFolderPath;
				Label titleLabel = (Label) getControl("doclist_title",
						com.seldevia.web.form.control.Label.class);
				Breadcrumb breadcrumbControl = (Breadcrumb) getControl(
						"doclist_breadcrumb",
						com.seldevia.web.form.control.Breadcrumb.class);
				// The title is the part of the path after the home cabinet path, so with home
				// "/Home/u" a path of "/Home/u" gives "" and shows the login name.
				// "/Home/u/Reports" gives "/Reports", and then the full path is shown. A path
				// shorter than the home path keeps its full text.
				if (m_strHomeCabinetPath.length() <= strFolderPath.length())
					strTitle = strFolderPath.substring(m_strHomeCabinetPath
							.length());
				if (strTitle.length() == 0) {
					titleLabel.setLabel(getCurrentLoginUsername());
					breadcrumbControl.setValue(getCurrentLoginUsername());
				} else {
					titleLabel.setLabel(strFolderPath);
					FolderUtil.initBreadcrumb(breadcrumbControl, null,
							strFolderPath, null);
				}
			}
		} else {
			Label titleLabel = (Label) getControl("doclist_title",
					com.seldevia.web.form.control.Label.class);
			titleLabel.setLabel(getString("MSG_NO_HOME_CABINET"));
		}
		String href = "";
		String strId = getDestinationId();
		// The bookmark links to the destination only when its id is non-empty, otherwise it gets
		// an empty href.
		if (strId != null && strId.length() != 0)
			href = DRLComponent.constructDRL(strId, null, null, this);
		BookmarkLink bookmark = (BookmarkLink) getControl("bookmark",
				com.seldevia.web.form.control.BookmarkLink.class);
		bookmark.setHREF(href);
		// A DfException while naming the bookmark leaves its desktop name unset and is not
		// rethrown.
		try {
			if (strId != null) {
				IDfFolder folder = (IDfFolder) ObjectCacheUtil.getObject(
						getDfSession(), strId);
				bookmark.setDesktopName(folder.getObjectName());
			}
		} catch (DfException dfe) {
		}
	}

	/**
	 * Installs a DataTableViewDataProvider only when the folder is an IDataTable. Its column names
	 * come from the current descriptors, and the grid's provider is left alone otherwise.
	 */
	protected void updateSummaryControl() {
		m_bShowFolders = false;
		Datagrid grid = (Datagrid) getControl("doclist_grid",
				com.seldevia.web.form.control.databound.Datagrid.class);
		try {
			IDfPersistentObject folderObject = getDfSession().getObject(
					new DfId(m_strFolderId));
			if (folderObject instanceof IDataTable) {
				IDataTable dfTable = (IDataTable) folderObject;
				DataTableViewDataProvider dtViewDataProvider = new DataTableViewDataProvider(
						grid, dfTable);
				dtViewDataProvider
						.setColumnNames(getAttributeListFromColumnDescriptor());
				dtViewDataProvider.setDfSession(getDfSession());
				dtViewDataProvider.getDataHandler().setDfSession(getDfSession());
				grid.setDataProvider(dtViewDataProvider);
			}
		} catch (DfException dfe) {
			throw new WrapperRuntimeException(dfe);
		}

	}

	/**
	 * Reloads the descriptors from the table only when they are missing or m_bColumnChange is set,
	 * and clears the flag after a reload. In every case the names come from the superclass.
	 */
	protected String[] getAttributeListFromColumnDescriptor() {
		if (m_columns != null && !m_bColumnChange)
			return super.getAttributeListFromColumnDescriptor();

		try {
			IDfPersistentObject folderObject = getDfSession().getObject(
					new DfId(m_strFolderId));
			if (folderObject instanceof IDataTable) {
				IDataTable dfTable = (IDataTable) folderObject;
				List cols = DataTableColumnListUtil.getColumnList(dfTable,
						getDfSession());
				m_columns.setColumnDescriptors(cols);
				m_strObjectType = dfTable.getSchema().getRowTypeName();
				m_bColumnChange = false;
			} else {
				return super.getAttributeListFromColumnDescriptor();
			}
		} catch (DfException dfe) {
			throw new WrapperRuntimeException(dfe);
		}
		return super.getAttributeListFromColumnDescriptor();
	}

	/**
	 * The type change is tested against the folder id held before updateControlsFromPath replaces
	 * it.
	 */
	public void onClickFolderPath(Breadcrumb crumb, ArgumentList args) {
		String strPath = getBreadcrumbPath(crumb);
		boolean bFolderTypeChanged = isTypeDifferent(m_strFolderId,
				FolderUtil.getFolderId(strPath));
		updateControlsFromPath(strPath);
		updateContextFromPath(strPath);

		if (bFolderTypeChanged)
			onTypeChanged(strPath);
		onChangeFolderPath();
	}

	/**
	 * Sends the client the ids of the current path below the home cabinet. With ids "a.b.c.d" and
	 * depth 2, "a" and "b" are skipped and "c.d" is sent.
	 */
	protected void onChangeFolderPath() {
		ArgumentList args = new ArgumentList();
		String strFolderIds = FolderUtil
				.getFolderIdsFromPath(getFolderPath());
		StringTokenizer st = new StringTokenizer(strFolderIds, ".");
		for (int i = 0; i < m_nHomeCabinetPathDepth && st.hasMoreTokens(); i++)
			st.nextToken();

		StringBuffer buffer = new StringBuffer(72);
		// A dot is added before each token except the first, so no leading or trailing dot
		// appears.
		for (; st.hasMoreTokens(); buffer.append(st.nextToken())) {
			if (buffer.length() != 0)
				buffer.append('.');
		}

		args.add("ids", buffer.toString());
		args.add("componentId", getComponentId());
		setClientEvent("onClickAbsolutePath", args);
	}

	/**
	 * Marks the columns as changed and pushes freshly loaded names to the grid. This happens only
	 * when the grid already holds a DataTableViewDataProvider.
	 */
	public void update(Observable observable, Object arg) {
		m_bColumnChange = true;
		Datagrid grid = (Datagrid) getControl("doclist_grid",
				com.seldevia.web.form.control.databound.Datagrid.class);
		if (grid.getDataProvider() != null) {
			if (grid.getDataProvider() instanceof DataTableViewDataProvider) {
				DataTableViewDataProvider dtViewDataProvider = (DataTableViewDataProvider) grid
						.getDataProvider();
				dtViewDataProvider
						.setColumnNames(getAttributeListFromColumnDescriptor());

			}
		}
	}

	public void onUpdateTableSchema(String name,
			boolean isPseudoEventTypeObserverNotification, Map args) {
		// Only a schema update that reports success as the string "true" reloads the columns.
		if (args != null && args.get("success") != null
				&& args.get("success").equals("true")) {
			m_bColumnChange = true;
			Datagrid grid = (Datagrid) getControl("doclist_grid",
					com.seldevia.web.form.control.databound.Datagrid.class);
			DataTableViewDataProvider dtViewDataProvider = (DataTableViewDataProvider) grid
					.getDataProvider();
			dtViewDataProvider
					.setColumnNames(getAttributeListFromColumnDescriptor());
		}
	}

	/**
	 * Drops the first segment of the crumb value and appends the rest to the home path.
	 * "/u/Reports/2" gives the home path plus "/Reports/2", and a value without a second slash
	 * gives the home path alone.
	 */
	protected String getBreadcrumbPath(Breadcrumb crumb) {
		String strValue = crumb.getValue();
		String strPath = "";
		if (strValue.indexOf('/', 1) != -1)
			strPath = strValue.substring(strValue.indexOf('/', 1));
		return m_strHomeCabinetPath + strPath;
	}

	/**
	 * Type filter changes have no effect in this view.
	 */
	protected void updateFromTypeFilter(int typeFilter) {
	}

	/**
	 * Thumbnail requests are ignored in this view.
	 */
	protected void setShowThumbnails(boolean bShow) {
	}

	/**
	 * The banner background shows when extended folders are enabled and the folder has a non-empty
	 * rich text description. It is also forced visible whenever the folder has a room banner.
	 */
	protected void updateBanner() {
		boolean bHasDescription = false;
		if (CollaborationService.getInstance().isExtendedFoldersEnabled()) {
			RichTextDisplay descDisplay = (RichTextDisplay) getControl(
					"folder_description",
					com.seldevia.web.formext.control.richtext.RichTextDisplay.class);
			IRichText rtxt = RichTextService.getInstance().getRichText(
					"folder_description", m_strFolderId);
			if (rtxt != null) {
				descDisplay.setValue(rtxt);
				if (descDisplay.getValue().length() > 0)
					bHasDescription = true;
			}
		}
		Panel panel = (Panel) getControl("banner_background",
				com.seldevia.web.form.control.Panel.class);
		panel.setVisible(bHasDescription);
		if (RoomBanner.getHasBanner(this, m_strFolderId)) {
			RoomBanner banner = (RoomBanner) getControl("banner",
					com.seldevia.web.formext.control.rooms.RoomBanner.class);
			banner.setObjectId(m_strFolderId);
			panel.setVisible(true);
		}
	}

	/**
	 * One preference key per table folder, or null when no folder is selected.
	 */
	protected String getColumnsPreferenceId() {
		return m_strFolderId == null ? null
				: "application.display.datatable_summaryview_classic_columns."
						+ m_strFolderId;
	}

	/**
	 * Opens the column selector for this table with this component as the return target, so the
	 * result comes back through onReturn.
	 */
	public void onClickColumnsPrefs(Control control, ArgumentList args) {
		IDataTable dfTable = null;
		try {
			dfTable = (IDataTable) getDfSession()
					.getObject(new DfId(m_strFolderId));
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		}
		DataTableColumnSelector.launchColumnPreferenceComponent(this, this,
				args, dfTable, getDfSession());
	}

	/**
	 * Saves the selected summary columns through DataTableColumnListUtil, then refreshes the grid
	 * data.
	 */
	public void onReturn(Form form, Map args) {
		try {
			IDataTable dfTable = (IDataTable) getDfSession().getObject(
					new DfId(m_strFolderId));
			DataTableColumnListUtil.onReturn(dfTable, args, form,
					getDfSession());
			onRefreshData();
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		}
	}

	public boolean isDataAvailable() {
		return true;
	}

	/**
	 * Builds its descriptors from the preference key rather than reading m_columns.
	 */
	public MetaData getMetaData() {
		ComponentColumnDescriptorList columns = new ComponentColumnDescriptorList(this,
				"columns", getColumnsPreferenceId());
		return TableDataProviderUtil.getMetaData(columns.getColumnDescriptors());
	}

	public Iterator<Row> rowIterator(List<String> checkedRows) {
		Datagrid grid = (Datagrid) getControl("doclist_grid");
		return TableDataProviderUtil.getRows(grid.getDataProvider(), checkedRows);
	}

	/**
	 * The row index selects the matching multiselect item, and that item's objectId is run through
	 * the "view" action with type removed from the context. A missing or non-numeric rowIndex
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	public void onRowDblClick(Control control, ArgumentList args) {
		String strRowIndex = args.get("rowIndex");
		ActionMultiselect selector = (ActionMultiselect) getControl("multi");
		ArgumentList rowArgs = selector.getMultiselectItemArgs()[Integer
				.valueOf(strRowIndex).intValue()];
		args.replace("objectId", rowArgs.get("objectId"));
		Context actionContext = new Context(getContext());
		actionContext.remove("type");
		ActionService.execute("view", args, actionContext, this, null);
	}
}

/*
 * Lists saved search templates in a paged datagrid and lets the user switch between their own
 * templates and all templates through a two-entry drop-down. onInit fills the drop-down, restores
 * the remembered view, loads the grid and sets up column widths, but only when the search template
 * service is enabled for the current docbase; otherwise the panel is hidden. Loading runs from
 * updateDataGrid through getColumnAttrs and filterEntry, which reads each template's attributes
 * from the service's collection into SearchTemplateEntry rows. The m_isNew flag, shared by the
 * event handlers and onRender, marks that the grid must be reloaded at the next render.
 */
package com.seldevia.webcomponent.library.searchtemplate;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.services.searchtemplates.ISearchTemplateService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.common.reporting.ITableDataProvider;
import com.seldevia.web.common.reporting.MetaData;
import com.seldevia.web.common.reporting.Row;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.ColumnDescriptor;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.DatagridColumnWidthPreferenceHelper;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.reporting.TableDataProviderUtil;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.Selector;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.webcomponent.Trace;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SearchStoreTemplate extends Component implements ITableDataProvider
{
    public static final String CONTROL_SEARCH_TEMPLATES_GRID = "searchtemplates_grid";

    public static final String CONTROL_USERS_TEMPLATES = "searchtemplatesusersselection";

    public static final String CONTROL_USER_SEARCH_TEMPLATES = "usersearchtemplates";

    public static final String CONTROL_USER_SEARCH_TEMPLATES_NLS = "usersearchtemplatesNls";

    public static final String MY_SAVED_SEARCHES = "MSG_MY_SEARCH_TEMPLATES";

    public static final String ALL_SAVED_SEARCHES = "MSG_ALL_SEARCH_TEMPLATES";

    public static final String LAST_SEARCH_STORE_TEMPLATE_VIEW = "lastsearchstoretemplateview";

    public static final String CONTROL_PANEL_STORE_TEMPLATES = "storetemplatespanel";

    public static final String TITLE_CONTROL = "searchstoretemplate_title_control";

    public static final String SEARCH_STORE_LINK = "searchstore_title_control";

    public static final String SEARCH_TEMPLATE_ICON = "search_template_icon_control";

    /**
     * Overwritten with "my" or "all" by initUserSelection; the checks elsewhere compare it only
     * with "my", so any other value selects the all-templates profile.
     */
    private String m_currentDisplay = "columns_my_search_templates";

    /**
     * Set when the grid must be reloaded at the next onRender; onRender clears it after reloading,
     * and initDataGrid clears it because it has just loaded the grid.
     */
    private boolean m_isNew = false;

    private static final String MY_SEARCHES = "my";

    private static final String ALL_SEARCHES = "all";

    private static final String DEFAULT_VIEW = "defaultview";

    private static final String COLUMN_REF_MY_SEARCHES = "columns_my_search_templates";

    private static final String COLUMN_REF_ALL_SEARCHES = "columns_all_search_templates";

    private static final String SEARCH_ID = "r_object_id";

    /**
     * Appended by getColumnAttrs to whatever the column profile asks for, so every row carries
     * these values; r_modify_date is also the fallback sort column in loadData.
     */
    private static final String[] mandatoryAttributes = { "r_object_id",
                                                         "r_lock_owner",
                                                         "owner_name",
                                                         "r_modify_date",
                                                         "description",
                                                         "r_object_type" };

    private static final String SEARCH_TEMPLATES_PRESET_ID = "search_templates_filter";

    /**
     * Fallback column preference id, used when the component config has no columnpreferenceid.
     */
    private static final String PREF_CLASSIC_SEARCHSTORETEMPLATE =
        "application.display.searchstoretemplate_classic_columns";

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        getContext().remove("type");
        Panel panel = (Panel)getControl(CONTROL_PANEL_STORE_TEMPLATES, Panel.class);
        // The drop-down and grid are only set up when the service is enabled; with it disabled the
        // panel stays hidden and onRender skips the grid entirely.
        if (SearchUtil.isSearchTemplateServiceEnabled(getCurrentDocbase()))
        {
            panel.setVisible(true);
            initUserSelection();
            initDataGrid();
            initColumnWidths();
        }
        else
        {
            panel.setVisible(false);
        }
    }

    public void onRender()
    {
        super.onRender();
        Panel panel = (Panel)getControl(CONTROL_PANEL_STORE_TEMPLATES, Panel.class);
        if (panel.isVisible())
        {
            Datagrid dtgrid = (Datagrid)getControl(CONTROL_SEARCH_TEMPLATES_GRID, Datagrid.class);
            // The reload picks both the column profile and the my/all data source from
            // m_currentDisplay, then clears the flag so later renders keep the loaded rows.
            if (m_isNew)
            {
                if (this.m_currentDisplay.equals(MY_SEARCHES))
                    updateDataGrid(dtgrid, COLUMN_REF_MY_SEARCHES, true);
                else
                    updateDataGrid(dtgrid, COLUMN_REF_ALL_SEARCHES, false);
                m_isNew = false;
            }
        }
    }

    public void onaction(ActionControl control, ArgumentList args)
    {
        super.onaction(control, args);
        // Any action on this component marks the grid stale, so its rows are re-read from the
        // service at the next render.
        m_isNew = true;
    }

    public void onUserSelection(DataDropDownList list, ArgumentList args)
    {
        String value = list.getValue();
        // Null or any value other than "my" and "all" is ignored and leaves the current view
        // unchanged.
        if (value != null && (MY_SEARCHES.equals(value) || ALL_SEARCHES.equals(value)))
        {
            // Only a real change triggers work; picking the view already shown leaves the flag
            // false and skips the preference write and the jump.
            m_isNew = !m_currentDisplay.equals(value);
            m_currentDisplay = value;
            if (m_isNew)
            {
                setViewPreferences(m_currentDisplay);
                // Jumps to this component's own id with the current context, after the new view
                // has been saved as the user preference.
                setComponentJump(getComponentId(), getContext());
            }
        }
    }

    public void onClickSearchStore(Control control, ArgumentList args)
    {
        // Builds the target arguments from this component's init args with compselection set to
        // "searchstoreclassic", then jumps to the searchitems component with a new Context built
        // from the current one.
        Context ctx = new Context(getContext());
        ArgumentList arglist = new ArgumentList(getInitArgs());
        arglist.replace("compselection", "searchstoreclassic");
        setComponentJump("searchitems", arglist, ctx);
    }

    /*
    To determine whether data is available.
    */
    public boolean isDataAvailable()
    {
        // Only checks that the grid control exists; the number of loaded rows is not looked at.
        Datagrid grid = (Datagrid)getControl(CONTROL_SEARCH_TEMPLATES_GRID);
        return grid != null;
    }

    /*
    The table's metadata.
    */
    public MetaData getMetaData()
    {
        // Uses the same view-to-profile choice as onRender and initDataGrid, so the metadata is
        // built from the descriptors the grid was loaded with.
        String columnProfile = this.m_currentDisplay.equals(MY_SEARCHES)
                               ? COLUMN_REF_MY_SEARCHES
                               : COLUMN_REF_ALL_SEARCHES;
        ComponentColumnDescriptorList clist = new ComponentColumnDescriptorList(this, columnProfile, null);
        List colList = clist.getColumnDescriptors();
        return TableDataProviderUtil.getMetaData(colList);
    }

    /*
    Iterator for the objects in the table.
    */
    public Iterator<Row> rowIterator(List<String> attributes)
    {
        Datagrid grid = (Datagrid)getControl(CONTROL_SEARCH_TEMPLATES_GRID);
        // Rows come from the grid's data provider, so they follow the result set and sort that
        // loadData bound to it.
        return TableDataProviderUtil.getRows(grid.getDataProvider(), attributes);
    }

    protected void initColumnWidths()
    {
        new DatagridColumnWidthPreferenceHelper(this, getColumnWidthsPrefId(),
                                                CONTROL_SEARCH_TEMPLATES_GRID);
    }

    protected String getColumnWidthsPrefId()
    {
        String columnDescriptorPreferenceID = getColumnsPreferenceId();
        // Example: with no columnpreferenceid configured, the id becomes
        // application.display.searchstoretemplate_classic_columns.dmf_columnWidths.
        if (columnDescriptorPreferenceID != null && columnDescriptorPreferenceID.length() > 0)
            return columnDescriptorPreferenceID + ".dmf_columnWidths";
        else return null;
    }

    private String getColumnsPreferenceId()
    {
        String prefId = lookupString("columnpreferenceid");
        // A null or empty configured value falls back to the classic preference id, so the result
        // is never null or empty.
        if (prefId == null || prefId.length() == 0) prefId = PREF_CLASSIC_SEARCHSTORETEMPLATE;
        return prefId;
    }

    private void initUserSelection()
    {
        DataDropDownList dg_usersList = (DataDropDownList)getControl(CONTROL_USERS_TEMPLATES, DataDropDownList.class);
        // The drop-down's result set has a value column and a label column; each row pairs the
        // internal "my"/"all" key with its localized text.
        TableResultSet rst = new TableResultSet(new String[] { CONTROL_USER_SEARCH_TEMPLATES,
                                                               CONTROL_USER_SEARCH_TEMPLATES_NLS });
        rst.add(new String[] { MY_SEARCHES,getString(MY_SAVED_SEARCHES) });
        rst.add(new String[] { ALL_SEARCHES, getString(ALL_SAVED_SEARCHES) });
        dg_usersList.getDataProvider().setScrollableResultSet(rst);
        // Must run before initDataGrid, which takes both the column profile and the data source
        // from m_currentDisplay.
        m_currentDisplay = getViewPreferences();
        dg_usersList.setValue(m_currentDisplay);
    }

    private String getViewPreferences()
    {
        String lastUsed = null;
        IPreference p = EnvironmentService.getEnvironment().getPreferenceContract();
        try
        {
            // The user-scope preference wins; a lookup failure is swallowed and treated like no
            // stored value.
            lastUsed = p.lookupString(LAST_SEARCH_STORE_TEMPLATE_VIEW, EnvironmentConfigScope.USER);
        }
        catch (EnvironmentPreferenceException epx)
        {
        }
        // Falls back to the component's defaultview config entry.
        if (lastUsed == null) lastUsed = lookupString(DEFAULT_VIEW);
        // Case-insensitive, and anything but "my" means all: "MY" gives "my", while null, "All" or
        // an unknown value gives "all".
        return MY_SEARCHES.equalsIgnoreCase(lastUsed) ? MY_SEARCHES : ALL_SEARCHES;
    }

    private void setViewPreferences(String value)
    {
        if (value != null)
        {
            IPreference p = EnvironmentService.getEnvironment().getPreferenceContract();
            try
            {
                // Saves the chosen view for this user so getViewPreferences restores it later; a
                // write failure is rethrown unchecked.
                p.writeString(LAST_SEARCH_STORE_TEMPLATE_VIEW, value, EnvironmentConfigScope.USER);
            }
            catch (EnvironmentPreferenceException epx)
            {
                throw new WrapperRuntimeException(epx);
            }
        }
    }

    private int getPageSizePreferences()
    {
        // Default of 10 rows per page, replaced by the integer config value
        // application.display.classic when one is found.
        int pageSize = 10;
        Integer val = getConfigLookup().lookupInteger("application.display.classic", new Context());
        if (val != null) pageSize = val.intValue();
        return pageSize;
    }

    private void initDataGrid()
    {
        Datagrid dtgrid = (Datagrid)getControl(CONTROL_SEARCH_TEMPLATES_GRID, Datagrid.class);
        // Cleared because the grid is loaded right here, so the next onRender does not load it a
        // second time.
        m_isNew = false;
        updateDataGrid(dtgrid, m_currentDisplay.equals(MY_SEARCHES)
                               ? COLUMN_REF_MY_SEARCHES
                               : COLUMN_REF_ALL_SEARCHES, m_currentDisplay.equals(MY_SEARCHES));
    }

    /*
    build the expression by analyzing the configuration files and load
    the data into the data grid.
    */
    private void updateDataGrid(Datagrid dtgrid, String id, boolean myFlag)
    {
        // id names the column profile in config; myFlag picks the current user's templates instead
        // of all of them.
        ComponentColumnDescriptorList columnDescriptors = new ComponentColumnDescriptorList(this, id, null);
        // Create the visible column set.
        Set visibleCols = getVisibleCol(columnDescriptors);
        // Hidden descriptors are left out of this set but still loaded as attributes below, so
        // their values exist in the rows without being displayed.
        dtgrid.setVisibleColumns(visibleCols);
        // Load the data grid from the SearchTemplate objects.
        String[] attributes = getColumnAttrs(columnDescriptors);
        loadData(dtgrid, myFlag, attributes);
    }

    private void loadData(Datagrid dtgrid, boolean myFlag, String[] attributes)
    {
        // Create the result set.
        TableResultSet rst = new TableResultSet(attributes);

        try
        {
            // If filterEntry throws, no row is added and the grid is bound below to an empty
            // result set alongside the reported error.
            List entries = filterEntry(attributes, new ArrayList<Entry>(10), myFlag);
            Iterator iter = entries.iterator();
            while (iter.hasNext())
            {
                Entry  entry = (Entry)iter.next();
                 // Each entry's values are in the same order as attributes, so they line up with
                 // the result set's columns.
                 rst.add(((SearchTemplateEntry)entry).getAttrValueList());

            }
        }
        catch (DfException dfx)
        {
            // The failure is reported both as this component's return error and as a non-fatal
            // error, then loading carries on so the grid is still bound.
            this.setReturnError("MSG_SEARCH_TEMPLATES_NODATA", null, dfx);

            WebComponentErrorService.getService().setNonFatalError(this, "MSG_SEARCH_TEMPLATES_NODATA", dfx);
        }

        // Setup a sort on the results
        if (dtgrid.getDataProvider().getSortColumnName() != null)
        {
            // A sort column the data provider already holds is reapplied to the fresh rows before
            // they are bound.
            rst.sort(dtgrid.getDataProvider().getSortColumnName(), dtgrid.getDataProvider().getSortDirection(),
                     dtgrid.getDataProvider().getSortMode());
        }

        dtgrid.getDataProvider().setScrollableResultSet(rst);
        // With no sort column yet, the grid sorts by r_modify_date, which getColumnAttrs always
        // includes as a mandatory attribute.
        if (dtgrid.getDataProvider().getSortColumnName() == null)
            dtgrid.getDataProvider().sort("r_modify_date", 1, 2);
        // Setup paging
        int pageSize = getPageSizePreferences();
        // Paging is configured after rows and sort are in place, and initBind comes last so the
        // provider binds with all these settings.
        dtgrid.getDataProvider().setPaged(true);
        dtgrid.getDataProvider().setPageSize(pageSize);
        dtgrid.getDataProvider().initBind();
    }

    /*
    Get all the SearchTemplates and filter by restriction list or user.
    */
    private List<Entry> filterEntry(String[] attributes, List<Entry> entries, boolean bMine)
        throws DfException
    {
        // get template objects
        ISearchTemplateService service = SearchUtil.getSearchTemplateService();
        // bMine chooses between the current user's templates and every template from the service.
        IDfCollection c_searchTemplates = bMine
                                          ? service.getCurrentUserTemplates()
                                          : service.getAllTemplates();
        try
        {
            // extract attribute value, and create entries
            List<Serializable> values;
            // Each collection row becomes one entry with one value per requested attribute, in
            // attribute order.
            while (c_searchTemplates.next())
            {
                values = new ArrayList<Serializable>(10);
                for (int i = 0; i < attributes.length; i++)
                    insertValue(attributes[i], c_searchTemplates, values);
                // A row is dropped only when no attribute added a value, for example when
                // attributes is empty.
                if (!values.isEmpty())
                {
                    // The entry name is the template's object_name, read whether or not
                    // object_name is among the columns.
                    String name = c_searchTemplates.getString("object_name");
                    entries.add(new SearchTemplateEntry(name, values));
                }
            }
        }
        finally
        {
            // Closed in finally so the collection is released even when reading a row throws.
            c_searchTemplates.close();
        }

        // Only the all-templates view goes through the search_templates_filter preset: the
        // Selector gets every entry as its default list, and its selection replaces the list that
        // is returned.
        if (!bMine)
        {
            // all templates, or all templates defined in a restriction list
            Selector selector =
                new Selector(getConfigBasePath(), null, SEARCH_TEMPLATES_PRESET_ID, getContext());
            selector.setDefaultList(entries);
            entries = selector.getSelection();
        }
        return entries;
    }

    /*
    extract the value of the given attribute.
    */
    private void insertValue(String attrName, IDfCollection c_searchTemplates, List<Serializable> values)
    {
        try
        {
            // Repeating attributes are flattened into one string so each attribute still fills
            // exactly one column.
            if (c_searchTemplates.isAttrRepeating(attrName))
            {
                String value;
                // selected_sources values are turned into display names and joined with ", ";
                // other repeating attributes are joined with a bare comma by
                // getAllRepeatingStrings.
                if ("selected_sources".equals(attrName))
                {
                    // sources are represented by the display_name
                    StringBuffer sources = new StringBuffer(20);
                    for (int i = 0, n = c_searchTemplates.getValueCount(attrName); i < n; i++)
                    {
                        if (i > 0) sources.append(", ");
                        sources.append(SearchUtil.getDisplaySourceName(c_searchTemplates.getRepeatingValue(attrName,
                                                                                                          i).asString()));

                    }
                    value = sources.toString();
                }
                else value = c_searchTemplates.getAllRepeatingStrings(attrName, ",");
                values.add(value);
            }
            else
                insertTypedAttrValue(c_searchTemplates.getAttrDataType(attrName), attrName, values, c_searchTemplates);
        }
        catch (DfException dfx)
        {
            // A null placeholder on failure keeps this row's values aligned with the attribute
            // columns.
            values.add(null);
        }
    }

    private void insertTypedAttrValue(int type, String attrName, List<Serializable> values,
                                      IDfCollection c_searchTemplates)
        throws DfException
    {
        // Integers and doubles are stored as Double, times as epoch milliseconds in a Long,
        // booleans as Boolean, and string, id and undefined types as strings; any other type adds
        // nothing.
        if (type == IDfAttr.DM_STRING || type == IDfAttr.DM_ID)
            values.add(c_searchTemplates.getString(attrName));
        else if (type == IDfAttr.DM_INTEGER)
            values.add(new Double(c_searchTemplates.getInt(attrName)));
        else if (type == IDfAttr.DM_BOOLEAN)
            values.add(c_searchTemplates.getBoolean(attrName) ? Boolean.TRUE : Boolean.FALSE);
        else if (type == IDfAttr.DM_TIME)
            values.add(new Long(c_searchTemplates.getTime(attrName).getDate().getTime()));
        else if (type == IDfAttr.DM_DOUBLE)
            values.add(new Double(c_searchTemplates.getDouble(attrName)));
        else if (type == IDfAttr.DM_UNDEFINED) values.add(c_searchTemplates.getString(attrName));
    }

    private String[] getColumnAttrs(ComponentColumnDescriptorList columnDescriptors)
    {
        List colList = columnDescriptors.getColumnDescriptors();
        ArrayList<String> ret = new ArrayList<String>(colList.size());
        for (Iterator iter = colList.iterator(); iter.hasNext();)
        {
            ColumnDescriptor colDes = (ColumnDescriptor)iter.next();
            ret.add(colDes.getAttribute());
            if (Trace.SEARCH)
                Trace.println(this, "Search Store Template - colDes = " + colDes.getAttribute() + " - visibility = " +
                              colDes.isVisible());
        }
        // Keeps the profile's column order, then appends each mandatory attribute not already
        // present; for columns object_name and description the result is object_name, description,
        // r_object_id, r_lock_owner, owner_name, r_modify_date, r_object_type.
        for (int i = 0; i < mandatoryAttributes.length; i++)
        {
            if (!ret.contains(mandatoryAttributes[i]))
            {
                ret.add(mandatoryAttributes[i]);
                if (Trace.SEARCH)
                    Trace.println(this, "Search store template - Mandatory Attributes ADDED = " + mandatoryAttributes[i]);
            }
        }
        return arrayToString(ret);
    }

    private Set<ColumnDescriptor> getVisibleCol(ComponentColumnDescriptorList columnDescriptors)
    {
        List colList = columnDescriptors.getColumnDescriptors();
        HashSet<ColumnDescriptor> ret = new HashSet<ColumnDescriptor>(colList.size());

        for (Iterator iter = colList.iterator(); iter.hasNext();)
        {
            ColumnDescriptor colDes = (ColumnDescriptor)iter.next();
            // Only visible descriptors enter the set, while getColumnAttrs still loads every
            // descriptor's attribute.
            if (colDes.isVisible()) ret.add(colDes);
        }
        return ret;
    }

    /**
     * Returns null for a null list, otherwise an array in list order.
     */
    private String[] arrayToString(ArrayList<String> colList)
    {
        String[] ret = null;
        if (colList != null)
        {
            colList.trimToSize();
            ret = new String[colList.size()];
            for (int i = 0; i < colList.size(); i++)
                ret[i] = colList.get(i);

        }
        return ret;
    }

    /**
     * Preset entry for one template: its object_name plus its attribute values in column order,
     * which loadData adds to the grid's result set as one row.
     */
    static class SearchTemplateEntry extends Entry
    {
        private String m_name;

        private List<Serializable> m_attrValueList;

        SearchTemplateEntry(String name, List<Serializable> attrValueList)
        {
            m_name = name;
            // Keeps the caller's list itself; filterEntry creates a fresh list for each row.
            m_attrValueList = attrValueList;
        }

        public String getName()
        {
            return m_name;
        }

        public List<Serializable> getAttrValueList()
        {
            return m_attrValueList;
        }

    }

}

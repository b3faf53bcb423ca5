/*
 * Lists the task space components of the current application in a data grid, filterable by profile
 * type and by whether inherited components are shown. onInit builds the profile-name-to-index map,
 * ticks the show-inherited checkbox, runs base initialization and fills the filter dropdown; the
 * map must exist before updateFilterOptions or getComponentNlsString use it. setUpGrid calls
 * getComponents, which reads the checkbox and the dropdown's numeric value to choose one of four
 * fetches. It then turns each component into a row of seven strings for the grid's data provider.
 * removeItems passes the selected object ids to the application manager.
 */
package com.seldevia.webcomponent.library.imaging.configuration.listview;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.component.TaskSpaceComponent;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.Trace;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * This component lists component objects
 */
public class TaskSpaceComponentList extends TaskSpaceListViewComponent
{

    /**
     * Control names looked up through getControl; the filter dropdown and the show-inherited
     * checkbox drive which components getComponents returns.
     */
    public static final String  CONTROL_FILTER             = "_filter";
    public static final String  CONTROL_SHOW_INHERITED     = "showinherited";

    /**
     * Profile type strings as returned by the application manager and compared against each
     * component's template type.
     */
    private final String        STR_ALL_PROFILE            = "all_profiles";
    private final String        STR_DOC_VIEW_PROFILE       = "document_view_profile";
    private final String        STR_GENERAL_PROFILE        = "general_profile";
    private final String        STR_SEARCH_VIEW_PROFILE    = "search_view_profile";
    private final String        STR_PROCESS_INSTANCE_SEARCH_PROFILE = "process_instance_list_profile";
    private final String        STR_TASK_LIST_PROFILE      = "task_list_profile";
    private final String        STR_TASK_MANAGER_PROFILE   = "task_manager_profile";
    private final String        STR_FOLDER_CONTENTLIST_PROFILE = "foldercontent_list_profile";
    private final String        STR_FOLDER_METADATA_VIEW_PROFILE = "folder_metadata_view_profile";

    /**
     * These indices double as positions in the three parallel arrays below and as the option
     * values written to the filter dropdown, so TYPE_ALL_PROFILE is both index 0 and dropdown
     * value "0".
     */
    private final int			TYPE_ALL_PROFILE           = 0;
    private final int           TYPE_DOC_VIEW_PROFILE      = 1;
    private final int           TYPE_GENERAL_PROFILE      = 2;
    private final int           TYPE_SEARCH_VIEW_PROFILE    = 3;
    private final int           TYPE_PROCESS_INSTANCE_SEARCH_PROFILE = 4;
    private final int           TYPE_TASK_LIST_PROFILE      = 5;
    private final int           TYPE_TASK_MANAGER_PROFILE   = 6;
    private final int           TYPE_FOLDER_CONTENTLIST_PROFILE = 7;
    private final int           TYPE_FOLDER_METADATA_VIEW_PROFILE = 8;

    /**
     * m_profiles, m_profileValues and m_componentNlsStrings are parallel: entry i of each
     * describes the same profile, so a new profile must be added at the same position in all
     * three.
     */
    private final String[]      m_profiles                  = { STR_ALL_PROFILE, STR_DOC_VIEW_PROFILE, STR_GENERAL_PROFILE,
        STR_SEARCH_VIEW_PROFILE, STR_PROCESS_INSTANCE_SEARCH_PROFILE, STR_TASK_LIST_PROFILE,
        STR_TASK_MANAGER_PROFILE,STR_FOLDER_CONTENTLIST_PROFILE,STR_FOLDER_METADATA_VIEW_PROFILE };

    private final Integer[]     m_profileValues             = { TYPE_ALL_PROFILE, TYPE_DOC_VIEW_PROFILE,
        TYPE_GENERAL_PROFILE, TYPE_SEARCH_VIEW_PROFILE, TYPE_PROCESS_INSTANCE_SEARCH_PROFILE,
        TYPE_TASK_LIST_PROFILE, TYPE_TASK_MANAGER_PROFILE,TYPE_FOLDER_CONTENTLIST_PROFILE,
        TYPE_FOLDER_METADATA_VIEW_PROFILE};

    /**
     * Message keys resolved through getString; the entry at a profile's index supplies its display
     * label.
     */
    private final String[]      m_componentNlsStrings       = { "MSG_ALL_PROFILE", "MSG_DOCUMENT_VIEW_PROFILE", "MSG_GENERAL_PROFILE",
        "MSG_SEARCH_VIEW_PROFILE", "MSG_PROCESS_INSTANCE_SEARCH_PROFILE", "MSG_TASK_LIST_PROFILE",
        "MSG_TASK_MANAGER_PROFILE","MSG_FOLDER_CONTENT_LIST_PROFILE","MSG_FOLDER_MATADATA_VIEW_PROFILE" };
    /**
     * Built once in onInit from m_profiles and m_profileValues; stays null until then, and the
     * lookups in getComponentNlsString and updateFilterOptions depend on it.
     */
    private HashMap<String, Integer> m_profileValueMap   = null;
    /**
     * Preference key copied into m_showPromptPreference at the end of onInit.
     */
    public static final String  SHOWPROMPT_PREF_VALUE   = "confirmremovecomponents.showprompt";
    /**
     * Object type strings written into the last column of each grid row, chosen by the component's
     * inherited and excluded flags.
     */
    private static final String TASKSPACE_COMPONENT     = "dmc_taskspace_component";
    private static final String TASKSPACE_INHERITEDCOMPONENT = "dmc_taskspace_inheritedcomponent";
    private static final String TASKSPACE_INHERITEDTAB_EXCLUDED  = "dmc_taskspace_inheritedcomponent_excluded";
    private static final String MSG_CONFIGURATION_ERROR        = "MSG_CONFIGURATION_ERROR";
    private static final String MSG_DELETE_FAILED   = "MSG_DELETE_FAILED";
    private static final String MSG_EXCLUSION_FAILED   = "MSG_EXCLUSION_FAILED";
    private static final String MSG_INCLUSION_FAILED   = "MSG_INCLUSION_FAILED";
    private static final String MSG_EXCLUDED_COMPONENT   = "MSG_EXCLUDED_COMPONENT";
    private static final String MSG_ADDED_COMPONENT        = "MSG_ADDED_COMPONENT";
    private static final String MSG_INHERITED_COMPONENT     = "MSG_INHERITED_COMPONENT";

    /**
     * This method is called in case the component is initalized.
     *
     * @param args
     *            current ArgumentList
     */
    public void onInit(ArgumentList args)
    {
        // The null check keeps a repeated onInit from rebuilding the map.
        if (m_profileValueMap == null)
        {
            m_profileValueMap = new HashMap<String, Integer>();
            for (int i = 0; i < m_profiles.length; i++)
            {
                // Pairs name with index, e.g. "task_list_profile" maps to 5.
                m_profileValueMap.put(m_profiles[i], m_profileValues[i]);
            }
        }

        try
        {
            // The checkbox is ticked before super.onInit, so inherited components are listed by
            // default.
            Checkbox checkBox = (Checkbox) getControl(CONTROL_SHOW_INHERITED, Checkbox.class);
            checkBox.setValue(true);

            super.onInit(args);
            // Runs after base initialization; a ConfigServiceException here lands in the catch
            // below, leaving the dropdown without options.
            updateFilterOptions();
        }
        catch (Exception e)
        {
            // Any exception from the checkbox, base initialization or filter setup is reported
            // both as a return error and as a non-fatal error rather than propagated.
            setReturnError(getNlsClass(), MSG_CONFIGURATION_ERROR, null, null);
            WebComponentErrorService.getService().setNonFatalError(this, MSG_CONFIGURATION_ERROR, null,
                    null);
        }

        // Assigned outside the try, so the preference key is set even when initialization failed.
        m_showPromptPreference = SHOWPROMPT_PREF_VALUE;
    }

    /**
     * Method to retrieve the string which includes the configuration values.
     *
     * @return The string which includes the configuration parameters.
     */
    protected String getPreferenceString()
    {
        return m_showPromptPreference;
    }


    /**
     * Event-handler called if the type filter changes.
     *
     * @param control
     *            source component of the event
     * @param args
     *            current ArgumentList
     */
    public void onSelectComponentTypeFilter(Control control, ArgumentList args)
    {
        // Any change of the profile dropdown just rebuilds the listing, since getComponents reads
        // the current dropdown value each time.
        refreshDataGrid();
    }

    /**
     * Method used to setting up DataGrid.
     *
     * @throws ConfigServiceException
     *             ,if unable to get a list of TaskSpaceComponents
     */
    protected void setUpGrid() throws ConfigServiceException
    {
        // Each row holds seven values: the name twice, the localized profile label, the status
        // text, the defining application, the object id and the object type.
        Datagrid datagrid = (Datagrid) getControl("datagrid", Datagrid.class);
        // setup the result set
        Vector<Vector<String>> componentVector = new Vector<Vector<String>>();
        // Step 1: Get a list of components from the config service
        List<TaskSpaceComponent> components = getComponents();

        //Step 2: Iterate through the list and add to the result set of the grid
        for (TaskSpaceComponent component : components)
        {
            // Defaults describe a component defined in this application; only inherited components
            // override them.
            String nlsString = MSG_ADDED_COMPONENT;
            String objectType = TASKSPACE_COMPONENT;
            Vector<String> v = new Vector<String>();
            v.add(component.getName());
            v.add(component.getName());
            // A template type missing from the profile map is shown as its raw string; a null type
            // yields a null cell.
            v.add(getComponentNlsString(component.getTemplateType()));

            // Inherited and excluded gives the excluded type and message; inherited but not
            // excluded gives the inherited ones.
            if (component.isInherited())
            {
                if (component.isExcluded())
                {
                    objectType = TASKSPACE_INHERITEDTAB_EXCLUDED;
                    nlsString = MSG_EXCLUDED_COMPONENT;
                }
                else
                {
                    objectType = TASKSPACE_INHERITEDCOMPONENT;
                    nlsString = MSG_INHERITED_COMPONENT;
                }
            }
            v.add(getString(nlsString));

            v.add(component.getProperties().m_definingApp);
            // The object id and type come last so they line up with the two column names appended
            // after the visible ones.
            v.add(component.getObjectId());
            v.add(objectType);

            componentVector.add(v);
        }

        // Column names pair with row values by position; for example five visible columns plus
        // r_object_id and component_type give seven names for the seven values in each row.
        String[] columnIds = m_visibleColumns.toArray(new String[0]);
        String[] appendedColumns = new String[columnIds.length + 2];

        System.arraycopy(columnIds, 0, appendedColumns, 0, columnIds.length);
        appendedColumns[columnIds.length] = "r_object_id";
        appendedColumns[columnIds.length + 1] = "component_type";
        // create the table result set object
        TableResultSet tableResultSet = new TableResultSet(componentVector, appendedColumns);
        DataProvider dp = datagrid.getDataProvider();
        // With a data handler already attached, the current sort column, direction and mode are
        // reapplied before refreshing with the new rows; otherwise the result set is simply
        // installed.
        if (dp.getDataHandler() != null)
        {
            if (dp.getSortColumnName() != null)
            {
                dp.sort(dp.getSortColumnName(), dp.getSortDirection(), dp.getSortMode());
            }
            dp.refresh(tableResultSet);
        }
        else
        {
            dp.setScrollableResultSet(tableResultSet);
        }
        // Both branches end with the new result set installed on the provider.
        dp.setScrollableResultSet(tableResultSet);

        return;
    }

    /**
     * Method to update the search filter
     *
     * @throws ConfigServiceException
     */
    private void updateFilterOptions() throws ConfigServiceException
    {
        // Options are rebuilt from the types the application manager reports, so the dropdown
        // offers only profiles that components actually use.
        List<String> profileTypes = null;
        // Step 1: Get the profile types of available components
        profileTypes = TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase()).getComponentTypes();
        // Step 2: Get the filter dropdownlist
        DropDownList filterList = (DropDownList) getControl(CONTROL_FILTER, DropDownList.class);
        // Marked mutable so its option list can be cleared and refilled.
        filterList.setMutable(true);
        // Clear any existing values
        filterList.clearOptions();
        // Step 3: Setup the options with the profile types
        Option option = new Option();
        // The all-profiles option is always first, with value "0", which getFilter also uses as
        // its default.
        option.setLabel(getString(m_componentNlsStrings[TYPE_ALL_PROFILE]));
        option.setValue(Integer.toString(TYPE_ALL_PROFILE));
        filterList.addOption(option);

        for (String profileType : profileTypes)
        {
            // Types absent from the profile map get no option; the option value is the profile's
            // index as text, which getFilter parses back and getComponents maps to a profile name.
            if (m_profileValueMap.containsKey(profileType))
            {
                Integer i = m_profileValueMap.get(profileType);
                option = new Option();
                option.setLabel(getComponentNlsString(profileType));
                option.setValue(i.toString());
                filterList.addOption(option);
            }

        }

    }

    /**
     * Method to get the nls string to display the type of profile
     *
     * @param profileType
     *            String
     * @return nlsString String
     */
    private String getComponentNlsString(String profileType)
    {
        // Null input returns null; a known type returns its localized label by index, e.g.
        // "general_profile" gives index 2 and the MSG_GENERAL_PROFILE text; an unknown type
        // returns itself.
        String nlsString = null;
        if (profileType != null)
        {
            Integer i = m_profileValueMap.get(profileType);
            if (i != null)
                nlsString = getString(m_componentNlsStrings[i]);
            else
                nlsString = profileType;
        }
        return nlsString;
    }

    /**
     * Chooses among four fetches: current-application components only or all components, each
     * either unfiltered or restricted to one profile type.
     */
    private List<TaskSpaceComponent> getComponents() throws ConfigServiceException
    {

        TaskSpaceApplicationManager manager = null;
        List<TaskSpaceComponent> componentList = null;
        manager = TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
        Checkbox checkBox = (Checkbox) getControl(CONTROL_SHOW_INHERITED, Checkbox.class);
        int filterValue = getFilter();
        String filter = null;
        // Values outside the array fall back to all profiles; e.g. a dropdown value of "12" or
        // "-1" lists every type.
        if (filterValue >= 0 && filterValue < m_profiles.length)
        {
            filter = m_profiles[filterValue];
        }else{
            filter = STR_ALL_PROFILE;
        }
        // An unticked checkbox restricts the list to components defined in this application,
        // filtered locally; a ticked one lets the manager do the fetching and type filtering.
        if (!checkBox.getValue())
        { // filter -- show components defined in the current app
          // -- inherited components/component from base app should not be
          // listed
            if (filter.equals(STR_ALL_PROFILE))
            {
                componentList = getCurrentAppComponents();
            }
            else
            {
                componentList = getCurrentAppComponentsByType(filter);
            }
        }
        else
        {
            if (filter.equals(STR_ALL_PROFILE))
            {
                componentList = manager.getTaskSpaceComponentsFromApplication();
            }
            else
            {
                componentList = manager.getTaskSpaceComponentsByType(filter);
            }
        }
        return componentList;
    }

    /**
     * Get the components that are defined in the current application, not
     * inherited from other applications.
     *
     * @return list of the components of the current application
     */
    private List<TaskSpaceComponent> getCurrentAppComponents()
    {
        // On a config service failure the error is logged and an empty list is returned, so the
        // grid shows no rows instead of the exception reaching setUpGrid.
        List<TaskSpaceComponent> currentAppComponents = new ArrayList<TaskSpaceComponent>();
        try
        {
            TaskSpaceApplicationManager manager = TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
            List<TaskSpaceComponent> components = manager
                    .getTaskSpaceComponentsFromApplication();
            for (TaskSpaceComponent component : components)
            {
                // Inherited components are skipped, leaving only those defined in the current
                // application.
                if (component.isInherited())
                {
                    continue;
                }
                currentAppComponents.add(component);
            }
        }
        catch (ConfigServiceException cse)
        {
            Trace.error("Failed to retrive inherited components.", cse);
        }
        return currentAppComponents;
    }

    /**
     * Method to return a list of components after filtering the type
     *
     * @param filter
     *            a String indicating the profile type to filter
     * @return list of all TaskSpaceComponent of a paricular profile type
     */
    private List<TaskSpaceComponent> getCurrentAppComponentsByType(String filter)
    {
        // Builds on getCurrentAppComponents, so it also returns an empty list when that fetch
        // fails.
        List<TaskSpaceComponent> profileByType = new ArrayList<TaskSpaceComponent>();
        List<TaskSpaceComponent> components = getCurrentAppComponents();
        for (TaskSpaceComponent component : components)
        {
            // Exact string match of the template type against a profile name from m_profiles.
            if (component.getTemplateType().equals(filter))
            {
                profileByType.add(component);
                continue;
            }

        }
        return profileByType;
    }

    /**
     * Method to get the profile type to filter
     *
     * @return filter int - the profile type to filter.
     */
    private int getFilter()
    {
        // A null, empty or non-numeric dropdown value gives 0, meaning all profiles; range
        // checking is left to getComponents.
        int filter = 0;
        DropDownList dropDownList = (DropDownList) getControl(CONTROL_FILTER, DropDownList.class);
        String filterValue = dropDownList.getValue();
        if (filterValue != null && filterValue.length() > 0)
        {
            try
            {
                filter = Integer.parseInt(filterValue);
            }
            catch (NumberFormatException nfe)
            {
                filter = 0;
            }
        }
        return filter;
    }

    /**
     * Event-handler called if a row is selected.
     *
     * @param control
     *            source component of the event
     * @param args
     *            current ArgumentList
     */
    public void onSelectComponent(Control control, ArgumentList args)
    {
        // do nothing
    }

    /**
     * Method to remove multiple components from application.
     *
     * @param args
     *            an ArgumentList containing IDs of the selected items.
     */
    protected void removeItems(ArgumentList args)
    {
        // All selected ids, read from the "objectId" argument values, are removed in one manager
        // call; a failure is logged and shown as a non-fatal error carrying the exception message.
        try
        {
            TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase())
                    .removeComponents(args.getValues("objectId"));
        }
        catch (ConfigServiceException cfe)
        {
            Trace.error("Failed to remove component.", cfe);
            WebComponentErrorService.getService().setNonFatalError(this, MSG_DELETE_FAILED,
                    new String[] { cfe.getMessage() }, cfe);
        }
    }

}

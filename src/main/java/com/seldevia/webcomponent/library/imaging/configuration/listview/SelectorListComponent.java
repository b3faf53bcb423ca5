/*
 * Shows the selector configuration objects of a task space application in a datagrid and lets the
 * user remove or delete them. onInit checks the show-inherited box and records the session's app
 * name. setUpGrid asks getSelectors for the list, which consults that box, turns each entry into a
 * five-value row and hands the rows to the grid's data provider. removeItems and deleteItems act
 * on the object ids posted with the request, and deleteItems also prunes the matching label
 * entries from the application's selector text bundle. The application name, visible columns and
 * prompt preference are inherited fields of the parent list view.
 */
package com.seldevia.webcomponent.library.imaging.configuration.listview;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.imaging.processmanager.nls.EnumNlsBundleCategory;
import com.seldevia.imaging.processmanager.nls.TaskSpaceConfigureableNlsResources;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class SelectorListComponent extends TaskSpaceListViewComponent
{
    /**
     * Resource keys for the three status texts a row can show; setUpGrid looks them up by the same
     * literal strings.
     */
    private static final String MSG_ADDED_OBJECT = "MSG_ADDED_OBJECT";
    private static final String MSG_INHERITED_OBJECT = "MSG_INHERITED_OBJECT";
    private static final String MSG_EXCLUDED_OBJECT = "MSG_EXCLUDED_OBJECT";

    /**
     * Preference name that onInit stores in the inherited prompt-preference field.
     */
    public static final String SHOWPROMPT_PREF_VALUE = "confirmdeleteselectors.showprompt";

    /**
     * Message keys reported as non-fatal errors when deleteItems or removeItems catch a
     * ConfigServiceException.
     */
    public static final String MSG_ERROR_DELETE_ITEM = "MSG_ERROR_DELETE_ITEM";

    public static final String MSG_ERROR_REMOVE_ITEM = "MSG_ERROR_REMOVE_ITEM";

    public void onInit(ArgumentList argumentlist)
    {
        // The checkbox starts checked, so the grid built through getSelectors includes inherited
        // selectors until the user clears it.
        Checkbox checkbox = (Checkbox) getControl("showinherited", com.seldevia.web.form.control.Checkbox.class);
        checkbox.setValue(true);
        super.onInit(argumentlist);
        String appName = (String) SessionState.getAttribute("app");
        getContext().set("appname", appName);
        m_showPromptPreference = SHOWPROMPT_PREF_VALUE;
    }

    protected void setUpGrid()
        throws ConfigServiceException
    {
        // Already narrowed by the show-inherited checkbox; see getSelectors.
        List list = getSelectors();
        Datagrid datagrid = (Datagrid) getControl("datagrid", com.seldevia.web.form.control.databound.Datagrid.class);
        Vector vector = new Vector();
        Vector row = null;
        ApplicationComponent applicationcomponent;
        // The row is appended in the loop's update clause, which runs only after a body pass, so
        // each row is added once its five values are set and an empty selector list yields an
        // empty grid.
        for(Iterator iterator = list.iterator(); iterator.hasNext(); vector.add(row))
        {
            applicationcomponent = (ApplicationComponent)iterator.next();
            String name = applicationcomponent.getName();
            String objectId = applicationcomponent.getObjectId();
            // Status defaults to added and only inherited entries change it: inherited and
            // excluded gives the excluded text, inherited but not excluded gives the inherited
            // text, and a non-inherited entry stays added even if its excluded flag is set.
            String status = getString("MSG_ADDED_OBJECT");
            row = new Vector();
            row.add(name);
            if(applicationcomponent.isInherited())
                if(applicationcomponent.isExcluded())
                    status = getString("MSG_EXCLUDED_OBJECT");
                else
                    status = getString("MSG_INHERITED_OBJECT");
            row.add(status);
            // Row order is name, status, defining application, object id, then the selector type
            // name; the column names below come from the inherited visible-column list in its own
            // order.
            row.add(applicationcomponent.getProperties().m_definingApp);
            row.add(objectId);
            row.add("dmc_ts_selector");
        }

        // Unlike the action and menu lists, no extra origin column name is appended here, so the
        // array has exactly as many names as there are visible columns.
        String columns[] = (String[])m_visibleColumns.toArray(new String[0]);
        String columnNames[] = new String[columns.length];
        System.arraycopy(columns, 0, columnNames, 0, columns.length);
        TableResultSet tableresultset = new TableResultSet(vector, columnNames);
        DataProvider dataprovider = datagrid.getDataProvider();
        // When a data handler is attached, any current sort column is reapplied with its direction
        // and mode and the provider is refreshed with the new rows; otherwise the rows become the
        // provider's scrollable result set.
        if(dataprovider.getDataHandler() != null)
        {
            if(dataprovider.getSortColumnName() != null)
                dataprovider.sort(dataprovider.getSortColumnName(), dataprovider.getSortDirection(), dataprovider.getSortMode());
            dataprovider.refresh(tableresultset);
        } else
        {
            dataprovider.setScrollableResultSet(tableresultset);
        }
        dataprovider.setScrollableResultSet(tableresultset);
    }

    @Override
    protected void removeItems(ArgumentList argumentlist)
    {
        try
        {
            // Selectors are resolved against the inherited application name and the current
            // docbase, and all ids posted as objectId go to the manager in one call.
            TaskSpaceApplicationManager taskspaceapplicationmanager = TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
            String objectIds[] = argumentlist.getValues("objectId");
            taskspaceapplicationmanager.removeTSDataObjects("dmc_ts_selector", objectIds);
        }
        catch(ConfigServiceException _cse)
        {
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_REMOVE_ITEM", _cse);
        }
    }

    @Override
    protected void deleteItems(ArgumentList argumentlist)
    {
        try
        {
            TaskSpaceApplicationManager taskspaceapplicationmanager = TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
            String objectIds[] = argumentlist.getValues("objectId");
            String objectNames[] = argumentlist.getValues("object_name");
            // Objects are deleted first; if that throws, the catch below reports the error and the
            // text bundle is left unchanged.
            taskspaceapplicationmanager.deleteTSDataObjects("dmc_ts_selector", objectIds);
            // The bundle is addressed by the session's app attribute and the current locale
            // string, not by the inherited application name used for the manager.
            String appName = (String) com.seldevia.web.common.SessionState.getAttribute("app");
            String locale = TaskSpaceUtil.getLocaleString();
            IDfSession idfsession = getDfSession();
            TaskSpaceConfigureableNlsResources taskspaceconfigureablenlsresources = TaskSpaceConfigureableNlsResources.getInstance(locale, appName, getCurrentDocbase());
            Properties properties = taskspaceconfigureablenlsresources.getNlsResourcesAsProperties(idfsession, appName, locale, EnumNlsBundleCategory.APP_SELECTOR_BUNDLE);
            // A null bundle skips both the cleanup and the save.
            if(properties != null)
            {
                // drop the numbered label entries of every deleted selector
                for(int k = 0; k < objectNames.length; k++)
                {
                    // Label keys are numbered from zero: for a selector named s the loop removes
                    // s.0.label, s.1.label and so on and stops at the first missing index, so with
                    // s.0 and s.2 present but s.1 absent, s.2.label stays.
                    int index = 0;
                    do
                    {
                        String key = new String(objectNames[k] + "." + index + ".label");
                        if(properties.containsKey(key))
                        {
                            properties.remove(key);
                            index++;
                        } else
                        {
                            break;
                        }
                    } while(true);
                }

                // The pruned properties are written back once for all deleted selectors, even when
                // no key was removed.
                taskspaceconfigureablenlsresources.savePropertiesToNlsResources(idfsession, properties, appName, locale, EnumNlsBundleCategory.APP_SELECTOR_BUNDLE);
            }
        }
        catch(ConfigServiceException _cse)
        {
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DELETE_ITEM", _cse);
        }
    }

    private List<ApplicationComponent> getSelectors()
        throws ConfigServiceException
    {
        TaskSpaceApplicationManager taskspaceapplicationmanager = TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
        List<ApplicationComponent> list = taskspaceapplicationmanager.getTSDataObjects("dmc_ts_selector");
        Checkbox checkbox = (Checkbox)getControl("showinherited", com.seldevia.web.form.control.Checkbox.class);
        // An unchecked box narrows the list to selectors configured in this application; a checked
        // box returns the manager's list as is.
        return! checkbox.getValue() ? getCurrentAppConfiguredSelectors(list) : list;
    }

    /**
     * Keeps, in their original order, only the entries that are not inherited, which also drops
     * inherited excluded ones; a null input gives an empty list.
     */
    private List<ApplicationComponent> getCurrentAppConfiguredSelectors(List<ApplicationComponent> list)
    {
        Object localList = new ArrayList();
        if(list != null)
        {
            Iterator iterator = list.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                ApplicationComponent applicationcomponent = (ApplicationComponent)iterator.next();
                if(!applicationcomponent.isInherited())
                    ((List) (localList)).add(applicationcomponent);
            } while(true);
        }
        return ((List) (localList));
    }
}

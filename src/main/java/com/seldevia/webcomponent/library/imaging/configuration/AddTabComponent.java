/*
 * Wizard page that offers the active application's configurable tab types in a drop-down.
 * initTabTypes builds a two-column result set holding each type's name and its localized label,
 * sorts it by label, and binds it to the "tab_types" control. getSelectedTabType returns the
 * chosen type name. Commit and cancel always succeed without side effects, and the page reports a
 * next page but no previous one.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.tabtype.TabType;
import com.seldevia.imaging.processmanager.nls.EnumNlsBundleCategory;
import com.seldevia.imaging.processmanager.nls.TaskSpaceConfigureableNlsResources;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddTabComponent
    extends Component
    implements IReturnListener
{

    public AddTabComponent()
    {
    }


    public void onInit(ArgumentList arguments)
    {
        try
        {
            super.onInit(arguments);
            initControls(arguments);
        } catch (ConfigServiceException ex)
        {
            // Only ConfigServiceException is wrapped here; other exceptions pass through
            // unchanged.
            throw new WrapperRuntimeException("Failed to initialize tab types", ex);
        }
    }


    public void initControls(ArgumentList arguments)
        throws ConfigServiceException
    {
        initTabTypes();
    }


    public void initTabTypes()
        throws ConfigServiceException
    {
        DataDropDownList ddlTabTypes = (DataDropDownList) getControl("tab_types", DataDropDownList.class);
        // The "object_id" column holds the tab type name, not a repository id; "object_name" holds
        // the display label.
        TableResultSet rsDataProvider = new TableResultSet(new String[]
                                                                {
                                                                    "object_id", "object_name"
                                                                });

        String activeApp = (String) SessionState.getAttribute("app");
        TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(activeApp, getCurrentDocbase());

        List lstTabTypes = appManager.getTabTypes();
        getDfSession().getSessionManager();
        String localeString = TaskSpaceUtil.getLocaleString();
        TaskSpaceConfigureableNlsResources nls_resources = TaskSpaceConfigureableNlsResources.getInstance(localeString, activeApp,
                                                                                                          getCurrentDocbase());

        for (Iterator iter = lstTabTypes.iterator(); iter.hasNext();)
        {
            TabType currentTabType = (TabType) iter.next();

            // Tab types that are not configurable are left out of the list.
            if (currentTabType.isConfigurable())
            {
                String tabTypeLabel = currentTabType.getLabel();
                // The type's label is used as a key into the application's NLS bundle for the
                // current locale.
                String label = nls_resources.getProperty(tabTypeLabel, true, EnumNlsBundleCategory.APP_BUNDLE);
                rsDataProvider.add(new String[]
                                                {
                                                    currentTabType.getName(), label
                                                });
            }
        }

        // Rows are sorted on the label column, so the drop-down order follows the translated text.
        rsDataProvider.sort("object_name", 0, 1);

        ddlTabTypes.getDataProvider().setScrollableResultSet(rsDataProvider);
        // The data provider also receives the component's session along with the result set.
        ddlTabTypes.getDataProvider().setDfSession(getDfSession());
    }


    /**
     * Nothing is done when a called form returns.
     */
    public void onReturn(Form tab, Map status)
    {
    }


    /**
     * Returns the drop-down value, which is the tab type name from the "object_id" column.
     */
    public String getSelectedTabType()
    {
        DataDropDownList ddlTabTypes = (DataDropDownList) getControl("tab_types", DataDropDownList.class);
        return ddlTabTypes.getValue();
    }


    public boolean onCancelChanges()
    {
        return true;
    }


    /**
     * Validates the page's controls and reports the result.
     */
    public boolean canCommitChanges()
    {
        this.validate();
        return getIsValid();
    }


    public boolean onCommitChanges()
    {
        return true;
    }


    /**
     * This page has no previous page, so back navigation is not offered from it.
     */
    public boolean hasPrevPage()
    {
        return false;
    }


    public boolean hasNextPage()
    {
        return true;
    }
}

/*
 * Lets the user add dashboards, objects of type "dmc_dashboard", to the application named by the
 * session attribute "app". On init it lists every dashboard in the repository and the ones the
 * application already has, and keeps the difference as id/label pairs. onRender hands those pairs
 * to the multi-selector named by CONTROL_MULTISELECT. On commit a fresh manager is fetched, the
 * selected pairs are reduced to ids and passed to addTSDataObjects for the same type. A
 * ConfigServiceException is logged and shown in the error panel, and the commit returns false.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.List;

public class AddDashboard extends com.seldevia.web.formext.component.Component {
    /**
     * Filled once in initControls and read in onRender, so onInit must run first; each entry is
     * {objectId, label}.
     */
    private List<String[]> m_arrAvailableDashboards = null;
    /**
     * Control names used by displayError and by the selector lookups in onRender and
     * onCommitChanges.
     */
    public static final String CONTROL_PANEL_ERROR = "adddashboarderror";
    public static final String CONTROL_LABLE_ERROR = "adddashboarderrorlbl";
    public static final String CONTROL_MULTISELECT = "dashboardselector";

    public AddDashboard() {
    }

    /**
     * Any failure while loading is rethrown wrapped in WrapperRuntimeException, leaving the
     * available list unset.
     */
    @Override
    public void onInit(ArgumentList args) {
        try {
            super.onInit(args);
            initControls(args);
        } catch (Exception e) {
            throw new WrapperRuntimeException(e.getMessage(), e);
        }
    }

    private void initControls(ArgumentList args) throws ConfigServiceException {

        String application = (String) SessionState.getAttribute("app");
        TaskSpaceApplicationManager manager = TaskSpaceUtil
                .getApplicationManager(application, getCurrentDocbase());
        // The same type string is used for the repository list, the assigned list and the later
        // add, so all three refer to one kind of object.
        List<ApplicationComponent> all = manager
                .getTSDataObjectsFromRepository("dmc_dashboard");
        List<ApplicationComponent> assigned = manager
                .getTSDataObjects("dmc_dashboard");

        List<ApplicationComponent> availableList = new ArrayList<>();
        // A null assigned list skips the loop, so no dashboard is offered; contains relies on
        // ApplicationComponent equality.
        if (assigned != null) {
            for (ApplicationComponent component : all) {
                if (!assigned.contains(component)) {
                    availableList.add(component);
                }
            }
        }

        // Index 0 is the object id that commit reads back, index 1 the label the selector shows.
        m_arrAvailableDashboards = new ArrayList<>(availableList.size());
        for (ApplicationComponent component : availableList) {
            String[] values = new String[2];
            values[0] = component.getObjectId();
            values[1] = component.getLabel();
            m_arrAvailableDashboards.add(values);
        }

    }

    @Override
    public void onRender() {
        super.onRender();

        // controls for dashboard selection.
        MultiSelector select = (MultiSelector) getControl(CONTROL_MULTISELECT,
                MultiSelector.class);
        // If the control is absent nothing is configured and no items are set.
        if (select != null) {

            select.setItemsLabel(getString("MSG_SELECT_DASHBOARDS_TO_ADD"));
            select.setSelectedItemsLabel(getString("MSG_SELECTED_DASHBOARDS"));

            select.getItemsListBoxControl().setToolTip(getString("MSG_SELECT_DASHBOARDS_TO_ADD"));
            select.getSelectedItemsListBoxControl().setToolTip(
                    getString("MSG_SELECTED_DASHBOARDS"));

            // Set on every render from the list computed once in onInit.
            select.setItems(m_arrAvailableDashboards);
        }
    }

    @Override
    public boolean onCommitChanges() {
        boolean success = false;
        try {
            String application = (String) SessionState.getAttribute("app");
            TaskSpaceApplicationManager manager = TaskSpaceUtil
                    .getApplicationManager(application, getCurrentDocbase());

            MultiSelector select = (MultiSelector) getControl(CONTROL_MULTISELECT,
                    MultiSelector.class);

            // Despite its field-style name this is a local holding the selected {objectId, label}
            // pairs.
            List<String[]> m_arrAssignedDashboards = select.getSelectedItems();

            // With three dashboards selected this is a three-element id array; with none selected
            // an empty array is still passed on.
            String[] componentIds = new String[m_arrAssignedDashboards.size()];
            int i = 0;

            for (String[] values : m_arrAssignedDashboards) {
                componentIds[i++] = values[0];
            }

            manager.addTSDataObjects("dmc_dashboard",
                    componentIds);

            // Reached only if addTSDataObjects did not throw; runtime exceptions propagate
            // uncaught.
            success = true;
        } catch (ConfigServiceException ex) {
            Trace.error("Failed to add dashboards", ex);

            // Shows the exception's localized message while success stays false.
            displayError(ex.getLocalizedMessage());
        }
        return success;
    }

    /**
     * Makes the error panel visible and puts the message in its label.
     */
    private void displayError(String message) {
        Panel panelError = (Panel) getControl(CONTROL_PANEL_ERROR, Panel.class);
        Label lblError = (Label) getControl(CONTROL_LABLE_ERROR, Label.class);

        panelError.setVisible(true);

        lblError.setLabel(message);
    }
}

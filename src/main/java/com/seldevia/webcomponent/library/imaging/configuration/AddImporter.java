/*
 * Lets the user add importers, objects of type "dmc_ts_importer", to the application named by the
 * session attribute "app". On init it lists the importers the repository returns for that
 * application and the ones already subscribed, and keeps the difference as id/label pairs.
 * onRender hands those pairs to the multi-selector named by CONTROL_MULTISELECT. On commit a fresh
 * manager is fetched, the selected ids are passed to addTSDataObjects for the same type. A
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

public class AddImporter extends com.seldevia.web.formext.component.Component {
    /**
     * Filled once in initControls and read in onRender, so onInit must run first; each entry is
     * {objectId, label}.
     */
    private List<String[]> m_arrAvailableComponents = null;
    /**
     * Control names used by displayError and by the selector lookups.
     */
    public static final String CONTROL_PANEL_ERROR = "addimporter_error";
    public static final String CONTROL_LABLE_ERROR = "addimporter_errorlbl";
    public static final String CONTROL_MULTISELECT = "importer_multiselect";

    public AddImporter() {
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

        String applicationName = (String) SessionState.getAttribute("app");
        TaskSpaceApplicationManager applicationManager = TaskSpaceUtil.getApplicationManager(
                applicationName, getCurrentDocbase());
        // Unlike the subscribed list, the repository lookup also takes the application name.
        List<ApplicationComponent> existingImporters = applicationManager.getTSDataObjectsFromRepository(
                "dmc_ts_importer", applicationName);
        List<ApplicationComponent> subscribedImporters = applicationManager
                .getTSDataObjects("dmc_ts_importer");

        List<ApplicationComponent> availableList = new ArrayList<>();
        // If either list is null nothing is offered; otherwise an importer is offered only when it
        // is not already subscribed, by ApplicationComponent equality.
        if (subscribedImporters != null && existingImporters != null) {
            for (ApplicationComponent component : existingImporters) {
                if (!subscribedImporters.contains(component)) {
                    availableList.add(component);
                }
            }
        }

        // Index 0 is the object id that commit reads back, index 1 the label the selector shows.
        m_arrAvailableComponents = new ArrayList<>(availableList.size());
        for (ApplicationComponent component : availableList) {
            String[] values = new String[2];
            values[0] = component.getObjectId();
            values[1] = component.getLabel();
            m_arrAvailableComponents.add(values);
        }

    }

    @Override
    public void onRender() {
        super.onRender();

        // controls for importer selection.
        MultiSelector select = (MultiSelector) getControl(CONTROL_MULTISELECT, MultiSelector.class);
        // If the control is absent nothing is configured and no items are set.
        if (select != null) {

            select.setItemsLabel(getString("MSG_SELECT_TO_ADD"));
            select.setSelectedItemsLabel(getString("MSG_SELECTED"));

            select.getItemsListBoxControl().setToolTip(getString("MSG_SELECT_TO_ADD"));
            select.getSelectedItemsListBoxControl().setToolTip(getString("MSG_SELECTED"));

            // Set on every render from the list computed once in onInit.
            select.setItems(m_arrAvailableComponents);
        }
    }

    @Override
    public boolean onCommitChanges() {
        boolean success = false;
        try {
            String applicationName = (String) SessionState.getAttribute("app");
            TaskSpaceApplicationManager applicationManager = TaskSpaceUtil
                    .getApplicationManager(applicationName, getCurrentDocbase());

            MultiSelector select = (MultiSelector) getControl(CONTROL_MULTISELECT, MultiSelector.class);

            // Despite its name this holds the selected {objectId, label} pairs, not the available
            // ones.
            List<String[]> availableImporters = select.getSelectedItems();

            // With two importers selected this is a two-element id array; with none selected an
            // empty array is still passed on.
            String[] componentIds = new String[availableImporters.size()];
            int i = 0;

            for (String[] values : availableImporters) {
                componentIds[i++] = values[0];
            }

            applicationManager.addTSDataObjects("dmc_ts_importer",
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
        Panel errorPanel = (Panel) getControl(CONTROL_PANEL_ERROR, Panel.class);
        Label errorLabel = (Label) getControl(CONTROL_LABLE_ERROR, Label.class);

        errorPanel.setVisible(true);

        errorLabel.setLabel(message);
    }
}

/*
 * Lets the user add processes to the application named by the session attribute "app". On init it
 * fetches every process the repository offers and the ones the application already has, and keeps
 * the difference as id/label pairs. onRender hands those pairs to the "procselector"
 * multi-selector. On commit a fresh manager is fetched, the selected ids are passed to
 * addProcesses. A ConfigServiceException is logged and shown in the error panel together with the
 * MSG_CHECK_PERMISSION text, and the commit returns false.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.process.ProcessInfo;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.List;

public class AddProcess extends com.seldevia.web.formext.component.Component {
    /**
     * Filled once in initControls and read in onRender, so onInit must run first; each entry is
     * {objectId, label}.
     */
    private List<String[]> m_arrAvailableprocesses = null;
    private List<String[]> m_arrAssignedprocesses = null;
    public static final String CONTROL_PANEL_ERROR = "addprocesserror";
    public static final String CONTROL_LABLE_ERROR = "addprocesserrorlbl";

    /**
     * Resource key whose text displayError receives after the exception message when adding fails.
     */
    private static final String MSG_CHECK_PERMISSION = "MSG_CHECK_PERMISSION";

    public AddProcess() {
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
        List<ProcessInfo> all = manager.getTaskSpaceProcessesFromRepository();
        List<ProcessInfo> assigned = manager.getProcesses();

        // only processes not yet assigned to the application are offered
         List<ProcessInfo> availableList = new ArrayList<>();
         // When assigned is null the loop is skipped and no process is offered; contains relies on
         // ProcessInfo equality.
         if (assigned != null) {
             for (ProcessInfo component : all) {
                 if (!assigned.contains(component)) {
                     availableList.add(component);
                 }
             }
         }

        // Index 0 is the object id that commit reads back, index 1 the label the selector shows.
        m_arrAvailableprocesses = new ArrayList<>(availableList.size());
        for (ProcessInfo component : availableList) {
            String[] values = new String[2];
            values[0] = component.getObjectId();
            values[1] = component.getLabel();
            m_arrAvailableprocesses.add(values);
        }

    }

    @Override
    public void onRender() {
        super.onRender();

        // controls for process selection.
        MultiSelector select = (MultiSelector) getControl("procselector", MultiSelector.class);
        // If the control is absent nothing is configured and no items are set.
        if (select != null) {

            select.setItemsLabel(getString("MSG_SELECT_PROCESSES_TO_ADD"));
            select.setSelectedItemsLabel(getString("MSG_SELECTED_PROCESSES"));

            select.getItemsListBoxControl().setToolTip(getString("MSG_SELECT_PROCESSES_TO_ADD"));
            select.getSelectedItemsListBoxControl().setToolTip(
                    getString("MSG_SELECTED_PROCESSES"));

            // Set on every render from the list computed once in onInit.
            select.setItems(m_arrAvailableprocesses);
        }
    }

    @Override
    public boolean onCommitChanges() {
        boolean success = false;
        try {
            String application = (String) SessionState.getAttribute("app");
            TaskSpaceApplicationManager manager = TaskSpaceUtil
                    .getApplicationManager(application, getCurrentDocbase());

            MultiSelector select = (MultiSelector) getControl("procselector", MultiSelector.class);

            // Each selected item is one of the {objectId, label} pairs given to setItems, so
            // values[0] is the object id.
            m_arrAssignedprocesses = select.getSelectedItems();

            // With two processes selected this is a two-element id array; with none selected an
            // empty array is still passed to addProcesses.
            String[] componentIds = new String[m_arrAssignedprocesses.size()];
            int i = 0;

            for (String[] values : m_arrAssignedprocesses) {
                componentIds[i++] = values[0];
            }

            manager.addProcesses(componentIds);

            // Reached only if addProcesses did not throw; runtime exceptions propagate uncaught.
            success = true;
        } catch (ConfigServiceException ex) {

            Trace.error("Failed to add process.", ex);
            // The shown text is the exception's localized message, one space, then the localized
            // MSG_CHECK_PERMISSION string, while success stays false.
            displayError(ex.getLocalizedMessage() + " " + getString(MSG_CHECK_PERMISSION));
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

/*
 * Lets the user add repository components to the application named by the session attribute "app".
 * On init it fetches every repository component and the ones already assigned to the application,
 * and keeps the difference as id/label pairs. onRender hands those pairs to the "compselector"
 * multi-selector. On commit a fresh manager is fetched, the selected pairs are reduced to their
 * ids and passed to addComponents. A ConfigServiceException there is logged and shown in the error
 * panel, and the commit returns false.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.component.TaskSpaceComponent;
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

public class AddComponent extends com.seldevia.web.formext.component.Component {
    /**
     * Filled once in initControls and read in onRender, so onInit must run first; each entry is
     * {objectId, label}.
     */
    private List<String[]> m_arrAvailablecomponents = null;
    private List<String[]> m_arrAssignedcomponents = null;
    /**
     * Control names of the error panel and label that displayError makes visible and fills.
     */
    public static final String CONTROL_PANEL_ERROR = "addcomopnenterror";
    public static final String CONTROL_LABLE_ERROR = "addcomopnenterrorlbl";

    private static final String MSG_CHECK_PERMISSION = "MSG_CHECK_PERMISSION";

    public AddComponent() {
    }

    /**
     * Any failure while loading, checked or not, is rethrown wrapped in WrapperRuntimeException,
     * so init stops there and the available list stays unset.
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

        // The application comes from session state; the args passed in are not read here.
        String application = (String) SessionState.getAttribute("app");
        TaskSpaceApplicationManager manager = TaskSpaceUtil
                .getApplicationManager(application, getCurrentDocbase());
        List<TaskSpaceComponent> all = manager.getTaskSpaceComponentsFromRepository();
        List<TaskSpaceComponent> assigned = manager.getTaskSpaceComponentsFromApplication();

        // only components not yet assigned to the application are offered
         List<TaskSpaceComponent> availableList = new ArrayList<>();
         // When assigned is null the loop is skipped and nothing is offered; the contains check
         // depends on how TaskSpaceComponent defines equality.
         if (assigned != null) {
             for (TaskSpaceComponent component : all) {
                 if (!assigned.contains(component)) {
                     availableList.add(component);
                 }
             }
         }

        // Index 0 holds the object id that onCommitChanges reads back; index 1 holds the label the
        // selector shows.
        m_arrAvailablecomponents = new ArrayList<String[]>(availableList.size());
        for (TaskSpaceComponent component : availableList) {
            String[] values = new String[2];
            values[0] = component.getObjectId();
            values[1] = component.getLabel();
            m_arrAvailablecomponents.add(values);
        }

    }

    @Override
    public void onRender() {
        super.onRender();

        // controls for components selection.
        MultiSelector select = (MultiSelector) getControl("compselector", MultiSelector.class);
        // If the control is absent nothing is configured and no items are set.
        if (select != null) {

            select.setItemsLabel(getString("MSG_SELECT_COMPONENTS_TO_ADD"));
            select.setSelectedItemsLabel(getString("MSG_SELECTED_COMPONENTS"));

            select.getItemsListBoxControl().setToolTip(getString("MSG_SELECT_COMPONENTS_TO_ADD"));
            select.getSelectedItemsListBoxControl().setToolTip(
                    getString("MSG_SELECTED_COMPONENTSv"));

            // Set on every render from the list computed once in onInit.
            select.setItems(m_arrAvailablecomponents);
        }
    }

    @Override
    public boolean onCommitChanges() {
        boolean success = false;
        try {
            String application = (String) SessionState.getAttribute("app");
            TaskSpaceApplicationManager manager = TaskSpaceUtil
                    .getApplicationManager(application, getCurrentDocbase());

            MultiSelector select = (MultiSelector) getControl("compselector", MultiSelector.class);

            // Each selected item is one of the {objectId, label} pairs given to setItems, so
            // values[0] is the object id.
            m_arrAssignedcomponents = select.getSelectedItems();

            // With two components selected this is a two-element id array; with none selected an
            // empty array is still passed to addComponents.
            String[] componentIds = new String[m_arrAssignedcomponents.size()];
            int i = 0;

            for (String[] values : m_arrAssignedcomponents) {
                componentIds[i++] = values[0];
            }

            manager.addComponents(componentIds);

            // Reached only if addComponents did not throw; runtime exceptions are not caught here
            // and propagate to the caller.
            success = true;
        } catch (ConfigServiceException ex) {

            Trace.error("Failed to add component", ex);
            // Shows the exception's localized message while success stays false.
            displayError(ex.getLocalizedMessage());
        }
        return success;
    }

    /**
     * Makes the error panel visible and puts the message in its label, both looked up by the
     * constants above.
     */
    private void displayError(String message) {
        Panel panelError = (Panel) getControl(CONTROL_PANEL_ERROR, Panel.class);
        Label lblError = (Label) getControl(CONTROL_LABLE_ERROR, Label.class);

        panelError.setVisible(true);

        lblError.setLabel(message);
    }
}

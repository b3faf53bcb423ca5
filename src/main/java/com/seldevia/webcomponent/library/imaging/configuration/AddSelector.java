/*
 * Offers the repository's selectors that the active application does not yet have, and adds the
 * chosen ones to the application on commit. onInit builds the offer once as a list of {object id,
 * label} pairs. onRender gives that list to the multiselector along with its captions and
 * tooltips. onCommitChanges reads the ids of the selected pairs back and passes them to the
 * application manager under the "dmc_ts_selector" type. A failed commit shows its message in an
 * error panel.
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
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
*    Displays the selector data in a multiselector control.
*
*/
public class AddSelector
    extends Component
{

    public AddSelector()
    {
        // Stays null until onInit fills it; onRender passes whatever it holds to setItems.
        m_arrAvailableComponents = null;
    }


    public void onInit(ArgumentList arguments)
    {
        try
        {
            super.onInit(arguments);
            this.initControls(arguments);
        } catch (Exception e)
        {
            throw new WrapperRuntimeException(e.getMessage(), e);
        }
    }


    private void initControls(ArgumentList args)
        throws ConfigServiceException
    {       
        String activeApp = (String) SessionState.getAttribute("app");
        TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(activeApp, getCurrentDocbase());
        // The repository's selectors for the app are compared with those already configured;
        // List.contains uses equals on ApplicationComponent to find the difference.
        List availableSelectors = appManager.getTSDataObjectsFromRepository("dmc_ts_selector", activeApp);
        List selectedSelectors = appManager.getTSDataObjects("dmc_ts_selector");
        List availableSelectorList = new ArrayList();

        // If either list is null, nothing is offered and the multiselector gets an empty list.
        if (selectedSelectors != null && availableSelectors != null)
        {
            ApplicationComponent componentSelector;

            for (Iterator currentSelectorIterator = availableSelectors.iterator(); currentSelectorIterator.hasNext(); componentSelector = null)
            {
                componentSelector = (com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent) currentSelectorIterator
                    .next();
                if (!selectedSelectors.contains(componentSelector))
                {
                    availableSelectorList.add(componentSelector);
                }
            }

        }

        ApplicationComponent appSelector;
        // Each entry is a two-element String array, object id first and label second.
        // onCommitChanges reads index 0 back as the id, so {"0b01", "Inbox"} contributes "0b01".
        m_arrAvailableComponents = new ArrayList(availableSelectorList.size());
        for (Iterator iterator = availableSelectorList.iterator(); iterator.hasNext();)
        {
        	appSelector = (ApplicationComponent) iterator.next();
            String appComponent[] =
            {
                appSelector.getObjectId(), appSelector.getLabel()
            };
            m_arrAvailableComponents.add(appComponent);
        }

    }


    public void onRender()
    {
        super.onRender();

        // Rendering of the selector is skipped when the control is absent.
        MultiSelector dashboardMultiselect = (MultiSelector) this.getControl(CONTROL_MULTISELECT, MultiSelector.class);
        if (dashboardMultiselect != null)
        {
            dashboardMultiselect.setItemsLabel(this.getString("MSG_SELECT_TO_ADD"));
            dashboardMultiselect.setSelectedItemsLabel(this.getString("MSG_SELECTED"));

            ListBox availableItems = (ListBox) dashboardMultiselect.getItemsListBoxControl();
            availableItems.setToolTip(this.getString("MSG_SELECT_TO_ADD"));

            ListBox selectedItems = (ListBox) dashboardMultiselect.getSelectedItemsListBoxControl();
            selectedItems.setToolTip(this.getString("MSG_SELECTED"));

            dashboardMultiselect.setItems(m_arrAvailableComponents);
        }
    }


    /**
     * Returns true only once addTSDataObjects returns. A ConfigServiceException is traced, shown,
     * and gives false. With nothing selected, a zero-length id array is still passed.
     */
    public boolean onCommitChanges()
    {
        boolean bResult = false;
        try
        {
            String activeApp = (String) SessionState.getAttribute("app");
            TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(activeApp, getCurrentDocbase());

            MultiSelector dashboardMultiselect = (MultiSelector) this.getControl(CONTROL_MULTISELECT, MultiSelector.class);
            List selectedDashboards = dashboardMultiselect.getSelectedItems();
            // The array is sized to the selection and filled in the order getSelectedItems
            // returns.
            String dashboardsToAdd[] = new String[selectedDashboards.size()];

            int i = 0;
            for (Iterator iterator = selectedDashboards.iterator(); iterator.hasNext();)
            {
                String dashboard[] = (String[]) iterator.next();
                dashboardsToAdd[i] = dashboard[0];
                i++;
            }

            appManager.addTSDataObjects("dmc_ts_selector", dashboardsToAdd);
            bResult = true;
        } catch (ConfigServiceException e)
        {
            Trace.error("Failed to add dashboards", e);
            displayError(e.getLocalizedMessage());
            bResult = false;
        }

        return bResult;
    }


    /**
     * Makes the error panel visible; nothing in this class hides it again.
     */
    private void displayError(String pstErrorMessage)
    {
        Panel panelError = (Panel) this.getControl(CONTROL_PANEL_ERROR, Panel.class);
        Label lblError = (Label) this.getControl(CONTROL_LABLE_ERROR, Label.class);
        panelError.setVisible(true);
        lblError.setLabel(pstErrorMessage);
    }

    /**
     * Holds String[]{object id, label} pairs built in initControls.
     */
    private List m_arrAvailableComponents;
    public static final String CONTROL_PANEL_ERROR = "addselector_error";
    public static final String CONTROL_LABLE_ERROR = "addselector_errorlbl";
    public static final String CONTROL_MULTISELECT = "selector_multiselect";
}

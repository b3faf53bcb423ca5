/*
 * Edits an "importedobject" locator: its label, its target folder and an importer chosen from a
 * drop-down. onInit resolves the application name, fills the importer list from the application's
 * "dmc_ts_importer" data objects and, when editing, fills the fields from the parsed locator_data
 * and keeps the locator id. The target folder is picked through a nested folderlocatorcontainer,
 * and the result is written back by onReturnFromFolderSelection. onCommitChanges validates, then
 * returns a LocatorConfigDataImportedObject under "locator_object".
 */
package com.seldevia.webcomponent.library.imaging.selector;

import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.imaging.processmanager.configuration.data.selector.LocatorConfigDataImportedObject;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocatorImportedObject extends Component
{
    /**
     * Parsed with Boolean.valueOf, so only "true" in any case gives true. A missing isNew argument
     * means edit mode.
     */
    private boolean m_isNew;

    private String m_appName = null;

    /**
     * Stays "0" for a new locator. In edit mode it is replaced by the parsed id, and
     * onCommitChanges uses it.
     */
    private String m_locatorId = "0";

    public static final String CONTROL_LOCATOR_LABEL = "locator_label";

    public static final String CONTROL_TARGET_FOLDER = "target_folder";

    public static final String IMPORTER_DROP_DOWN = "importerDropDown";

    public static final String IMPORTER_NAME = "importer_name";

    public static final String IMPORTER_NAME_LABEL = "importer_name_label";

    public static final String ACTION_FOLDER_LOCATOR = "launchFolderSelection";

    public void onInit(ArgumentList args)
    {
        m_isNew = Boolean.valueOf(args.get("isNew")).booleanValue();
        m_appName = args.get("type");
        // A null or empty "type" argument falls back to the session's "app" attribute. The name is
        // resolved before initControls needs it for the importer lookup.
        if (m_appName == null || m_appName.length() == 0)
        {
            m_appName = (String) SessionState.getAttribute("app");
        }
        super.onInit(args);
        try
        {
            initControls(args);
        }
        catch (ConfigServiceException cfex)
        {
            // Configuration and DfException failures are reported as non-fatal, so the page still
            // shows with whatever controls were filled before the error.
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_INITIALISE", null, cfex);
        }
        catch (DfException dfex)
        {
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_INITIALISE", null, dfex);
        }
    }

    private void initControls(ArgumentList args) throws ConfigServiceException, DfException
    {
        // The importer list is filled first, and then the edit branch selects the stored importer.
        populateImporterDropDownList(args);

        if (!m_isNew)
        {
            LocatorConfigDataImportedObject importedObject = new LocatorConfigDataImportedObject(args
                    .get("locator_id"), args.get("locator_type"));
            importedObject.parseLocatorData(args.get("locator_data"));
            // The parsed id is kept, so commit writes back the same locator instead of id "0".
            m_locatorId = importedObject.getLocatorId();

            ((Text) getControl(CONTROL_LOCATOR_LABEL, Text.class)).setValue(args.get("locator_label"));
            ((Text) getControl(CONTROL_TARGET_FOLDER, Text.class)).setValue(importedObject.getTargetFolder());
            ((DataDropDownList) getControl(IMPORTER_DROP_DOWN, DataDropDownList.class))
                    .setValue(importedObject.getImporterName());

        }
    }

    private void populateImporterDropDownList(ArgumentList args) throws ConfigServiceException, DfException
    {
        DataDropDownList ddList = (DataDropDownList) getControl(IMPORTER_DROP_DOWN, DataDropDownList.class);
        TableResultSet resultSet = new TableResultSet(new String[] { IMPORTER_NAME, IMPORTER_NAME_LABEL });
        // Looks up importers for m_appName in the current docbase. A null or empty result leaves
        // the drop-down with no entries.
        List ibcImportList = TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase())
                .getTSDataObjects("dmc_ts_importer");
        if (ibcImportList != null && ibcImportList.size() > 0)
        {
            for (Iterator iter = ibcImportList.iterator(); iter.hasNext();)
            {
                ApplicationComponent enumItem = (ApplicationComponent) iter.next();
                // Each row's first column holds the importer name, which is the stored value, and
                // the second holds its display label.
                resultSet.add(new String[] { enumItem.getName(), enumItem.getLabel() });
            }

        }

        ddList.getDataProvider().setScrollableResultSet(resultSet);
        ddList.getDataProvider().setDfSession(getDfSession());
    }

    public boolean onCommitChanges()
    {
        // validate() runs before getIsValid so the fields are checked as they are now. Nothing is
        // returned when they fail.
        validate();
        boolean valid = getIsValid();
        if (valid)
        {
            String locatorLabel = ((Text) getControl(CONTROL_LOCATOR_LABEL, Text.class)).getValue();
            String targetFolder = ((Text) getControl(CONTROL_TARGET_FOLDER, Text.class)).getValue();
            String importerName = ((DataDropDownList) getControl(IMPORTER_DROP_DOWN, DataDropDownList.class))
                    .getValue();

            // Built from m_locatorId with the fixed type "importedobject". For a new locator, the
            // id is "0".
            LocatorConfigDataImportedObject locatorObj = new LocatorConfigDataImportedObject(m_locatorId,
                    "importedobject");
            locatorObj.setLocatorLabel(locatorLabel);
            locatorObj.setTargetFolder(targetFolder);
            locatorObj.setImporterName(importerName);
            setReturnValue("locator_object", locatorObj);

            // The final result is the superclass's commit result, so it can still be false after
            // the return value is set.
            valid = super.onCommitChanges();
        }

        return valid;
    }

    public void launchFolderSelection(Control ctrl, ArgumentList args)
    {
        // Opens the folder picker nested. When it closes, the listener calls
        // onReturnFromFolderSelection on this component.
        setComponentNested("folderlocatorcontainer", args, getContext(), new FormActionReturnListener(this,
                "onReturnFromFolderSelection"));
    }

    public void onReturnFromFolderSelection(Form form, Map values)
    {
        // Null values leave every control unchanged, and validate() is not run.
        if (values == null)
            return;

        LocatorItemResultSet resultSet = (LocatorItemResultSet) values.get("_locator_sel");

        // first() positions on the first row, and only that row is used even if several folders
        // were selected.
        if (resultSet != null && resultSet.first())
        {
            String folderPath = resultSet.getObject("r_folder_path").toString();
            String folderLabel = resultSet.getObject("object_name").toString();
            ((Text) getControl(CONTROL_TARGET_FOLDER, Text.class)).setValue(folderPath);
            Text locatorLabelText = (Text) getControl(CONTROL_LOCATOR_LABEL, Text.class);
            // The label is filled only when empty, so a label the user typed is kept. A blank
            // label with a chosen folder named "Invoices" becomes "Invoices".
            if (locatorLabelText != null
                    && (locatorLabelText.getValue() == null || locatorLabelText.getValue().length() == 0))
                locatorLabelText.setValue(folderLabel);
        }
        // Revalidates after the fields change, so errors reflect the new folder value.
        validate();
    }

}

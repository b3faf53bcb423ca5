/*
 * Opens a selection dialog for imported objects and picks which component it nests from a selector
 * configuration. onInit resolves the targetFolder argument, loads the selector data object named
 * by configId into m_selector and then edits the arguments. With exactly one locator it nests the
 * multi-import component directly, with several it switches to the "selectionimportedobject"
 * component, and if the folder cannot be resolved it switches to "targetfolderhandler". The nested
 * component's results come back through onReturn, which republishes them both as a plain id list
 * and as a locator result set before returning.
 */
package com.seldevia.webcomponent.library.imaging.selector;

import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.selector.ITaskSpaceLocatorConfigData;
import com.seldevia.imaging.processmanager.configuration.data.selector.LocatorConfigDataImportedObject;
import com.seldevia.imaging.processmanager.configuration.data.selector.SelectionDialogData;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.imaging.uiframework.ObjectResolver;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectionImportedObjectContainer extends DialogContainer
        implements IReturnListener {

    ///////////////////////////////////////////////////////////////////////
    // member
    ///////////////////////////////////////////////////////////////////////

    private SelectionDialogData m_selector;
    /**
     * Holds the resolved folder path, or the raw argument value when resolution failed, because
     * the raw value is stored before resolving.
     */
    private String m_targetFolder;

    ///////////////////////////////////////////////////////////////////////
    // constants
    ///////////////////////////////////////////////////////////////////////
    public static final String MSG_ERROR_LOAD_DATA_OBJECT = "MSG_ERROR_LOAD_DATA_OBJECT";
    public static final String MSG_ERROR_LOCATOR_ID = "MSG_ERROR_LOCATOR_ID";
    /**
     * Component and container ids used when the single imported-object locator is nested directly
     * by setContainedLocator.
     */
    public static final String TS_MULTI_IMPORT_COMPONENT = "taskspacemultiimport";
    public static final String TS_MULTI_IMPORT_CONTAINER = "taskspacemultiimportcontainer";

    ///////////////////////////////////////////////////////////////////////
    // override/implement
    ///////////////////////////////////////////////////////////////////////

    public void onInit(ArgumentList args) {
        // Stored before resolving, so a failed resolution leaves the raw argument here.
        m_targetFolder = args.get("targetFolder");
        try {
            m_targetFolder = ObjectResolver.resolveFolderPath(m_targetFolder);
            // Created only after the folder resolves, so when resolution throws, m_selector stays
            // null and getSelector returns null.
            m_selector = new SelectionDialogData();
            // A load failure is only recorded as a non-fatal error, so the locator decision below
            // runs on an unparsed SelectionDialogData.
            readSelectorProfile(args.get("configId"));
            if (m_selector.isOnlyOneLocator())
            {
                // directly create the locator component
                setContainedLocator(args);
            }
            else
            {
                // create the IO Two-View-Component
                args.replace("component",
                        "selectionimportedobject");
            }
        } catch (DfException ex) {
            // A folder that cannot be resolved routes to TargetFolderHandler, which adds nothing
            // to the base component.
            args.replace("component", "targetfolderhandler");
        }
        // Called after every argument edit above, so the base class receives the replaced
        // component name and arguments.
        super.onInit(args);
    }


    /**
     * loads the data object and parses the selection dialog data
     *
     * @param dataObjectName name of the selector data object
     */
    private void readSelectorProfile(String dataObjectName)
    {
        String config = null;
        // The application id from the session and the current docbase together select the
        // application manager that serves the data object.
        String appid = (String) SessionState.getAttribute("app");
        try
        {
            // Loads the data object of type "dmc_ts_selector" by name as text, which is then
            // parsed into the m_selector created by onInit.
            config = TaskSpaceUtil.getApplicationManager(appid, getCurrentDocbase())
                    .loadTSDataObject("dmc_ts_selector", dataObjectName);
            m_selector.parseSelectionDialogData(config);
        }
        catch (ConfigServiceException e)
        {
            // The exception is absorbed here, so onInit continues after a failed load.
            WebComponentErrorService.getService().setNonFatalError(this,
                    MSG_ERROR_LOAD_DATA_OBJECT, e);
        }
    }

    /**
     * sets the locator component directly as nested component
     * @param args to pass to the component
     */
    private void setContainedLocator(ArgumentList args)
    {
        // Only the first locator is read; onInit calls this only when the selector reports a
        // single locator.
        ITaskSpaceLocatorConfigData locatorData = m_selector.getLocator(0);
        if (locatorData == null)
        {
            // Without a locator an error is recorded and nothing is nested, leaving the component
            // argument as the caller passed it.
            WebComponentErrorService.getService().setNonFatalError(this,
                    MSG_ERROR_LOCATOR_ID, null);
            return;
        }
        String locatortype = locatorData.getLocatorType();
        // Only the "importedobject" type is supported; any other type records an error and nests
        // nothing.
        if (locatortype.equals("importedobject"))
        {
            LocatorConfigDataImportedObject ioLocatorData = (LocatorConfigDataImportedObject) locatorData;

            // configId is replaced by the importer name, so the nested component is configured by
            // the importer rather than by the selector profile.
            args.replace("configId",
                    ioLocatorData.getImporterName());
            args.add("multiselect",
                    ioLocatorData.getLocatorMultiSelect().toString());

            String compId = TS_MULTI_IMPORT_COMPONENT;
            String containerId = TS_MULTI_IMPORT_CONTAINER;
            args.replace("component",
                    compId);
            // prefer the target folder passed in the arguments, if set
            String targetFolder = ioLocatorData.getTargetFolder();
            // A non-empty argument folder overrides the one in the locator config; an empty or
            // null argument keeps the config value.
            if ((m_targetFolder != null) &&
                (m_targetFolder.length() > 0))
            {
                targetFolder = m_targetFolder;
            }
            try {
                // On failure the error is recorded, but the unresolved value is still passed on
                // below.
                targetFolder = ObjectResolver.resolveFolderPath(targetFolder);
            } catch (DfException ex) {
                WebComponentErrorService.getService().setNonFatalError(this,
                        "Invalid targetFolder", ex);
            }
            args.replace("objectId", targetFolder);
            StringBuffer compArgs = new StringBuffer();
            compArgs.append("objectId~").append(targetFolder);
            compArgs.append("|configId~").append(ioLocatorData.getImporterName());
            compArgs.append("|component~").append(compId);
            args.replace("componentArgs", compArgs.toString());


            // Registers this object as return listener, so the nested container's results arrive
            // in onReturn.
            setComponentNested(containerId, args,  getContext(), this);
        }
        else
        {
            WebComponentErrorService.getService().setNonFatalError(this,
                    "Not supported locator type=" + locatortype, null);
        }
    }

    /**
     * implementation of IReturn Listener
     *
     * @see com.seldevia.web.form.IReturnListener#onReturn(com.seldevia.web.form.Form, java.util.Map)
     */
    public void onReturn(Form containedComponentForm, Map returnArgs) {

        String selectionArg = "SELECTED_OBJECTS";
        // Expected to be a list of object id strings; a null list is passed through unchanged.
        List selectedObjects = (List) returnArgs.get(selectionArg);
        setReturnValue(selectionArg, selectedObjects);
        // also provide a result set for compatibility with other locators
        LocatorItemResultSet resultSet = new LocatorItemResultSet("dm_sysobject");
        if (selectedObjects != null && selectedObjects.size() > 0)
        {
            Iterator it = selectedObjects.iterator();
            while (it.hasNext())
            {
                String objectid = (String) it.next();
                if (objectid != null && objectid.length() > 0)
                {
                    resultSet.add(objectid);
                }
            }
        }
        // Set even when empty, so callers reading "_locator_sel" always get a result set.
        setReturnValue("_locator_sel", resultSet);
        // end compatibility code

        setComponentReturn();
    }

    ///////////////////////////////////////////////////////////////////////
    // getters
    ///////////////////////////////////////////////////////////////////////
    public SelectionDialogData getSelector()
    {
        // Null when the target folder could not be resolved in onInit.
        return  m_selector;
    }

    public String getTargetFolder()
    {
        return  m_targetFolder;
    }
}

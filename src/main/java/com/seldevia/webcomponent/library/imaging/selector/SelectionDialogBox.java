/*
 * Shows a selector profile's locators as a list of links and, when one is clicked, opens the
 * multi-import container nested inside this component, then hands the chosen object ids back.
 * onInit copies the target folder and profile from the enclosing SelectionDialogBoxContainer. The
 * click handler looks the locator up in that shared profile and builds the import arguments from
 * it. onReturn turns the nested component's result into return values and asks the container to
 * return as well.
 */
package com.seldevia.webcomponent.library.imaging.selector;

import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.data.selector.ITaskSpaceLocatorConfigData;
import com.seldevia.imaging.processmanager.configuration.data.selector.LocatorConfigDataImportedObject;
import com.seldevia.imaging.processmanager.configuration.data.selector.SelectionDialogData;
import com.seldevia.imaging.processmanager.control.SelectionLinksControl;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.imaging.uiframework.ObjectResolver;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.List;
import java.util.Map;

/**
 * get container for the component, read locator profiles from the container
 * store profile values
 */
public class SelectionDialogBox extends Component
        implements IReturnListener
{
    /**
     * Profile shared with the container; it stays null when there is no container, and then the
     * link list is not filled.
     */
    private SelectionDialogData         m_selector;
    /**
     * Folder taken from the container; when non-empty it overrides each locator's own target
     * folder.
     */
    private String                      m_targetFolder;

    public static final String          CONTROL_LOCATORLINK = "locatorlink";
    public static final String          MSG_ERROR_LOCATOR_ID = "MSG_ERROR_LOCATOR_ID";
    
    public void onInit(ArgumentList args)
    {
        // The cast throws ClassCastException if this component is hosted by any other container
        // type.
        SelectionDialogBoxContainer container = (SelectionDialogBoxContainer) getContainer();

        if (container != null)
        {
            m_targetFolder = container.getTargetFolder();

            // get profile data
            m_selector = container.getSelector();

            // A null profile leaves the link control empty instead of failing during init.
            if (m_selector != null)
            {
                // get the link list control and popuplate profile data
                SelectionLinksControl linksControl = 
                    (SelectionLinksControl) getControl(CONTROL_LOCATORLINK,
                                              SelectionLinksControl.class);

                // populate from data
                linksControl.setLinksData(m_selector.getLocators());
            }
        }

        super.onInit(args);
    }
    
    public void onClickSelectionLink(Control control, ArgumentList args)
    {
        // The link sends its locator as a numeric string; a missing or non-numeric value makes
        // parseInt throw NumberFormatException before any lookup is made.
        int locatorId = Integer.parseInt(args.get("locatorId")); 
        loadLocatorComponent(locatorId);
    }

    private void loadLocatorComponent(int locatorId)
    {
        ITaskSpaceLocatorConfigData locatorData = m_selector.getLocator(locatorId);
        // An unknown id only produces a non-fatal message, and nothing is opened.
        if (locatorData == null)
        {
            WebComponentErrorService.getService().setNonFatalError(this,
                    MSG_ERROR_LOCATOR_ID, null);
            return;
        }
        
        // Only imported-object locators can be opened here; any other type ends in a non-fatal
        // "Not supported" message naming that type.
        if (locatorData.getLocatorType().equals("importedobject"))
        {
            LocatorConfigDataImportedObject locatorImportData = (LocatorConfigDataImportedObject) locatorData;
            ArgumentList compArgs = new ArgumentList();
            
            // set params to taskspacemultiimport
            compArgs.add("configId", locatorImportData.getImporterName());
            compArgs.add("multiselect", locatorImportData.getLocatorMultiSelect().toString());
            compArgs.add("component", "taskspacemultiimport");

            // if the m_targetFolder has been set by the target folder handler, use it for further processing
            String targetdir = locatorImportData.getTargetFolder();
            // The container's folder wins only when it is non-empty: with container folder
            // "/Scans" and locator folder "/Default", "/Scans" is used; with null or "" the
            // locator's own folder stays.
            if((this.m_targetFolder != null) && 0 < this.m_targetFolder.length())
            {
                targetdir = this.m_targetFolder;
            }

            // resolve the target folder path
            try
            {
                // If resolution throws, the error is shown as non-fatal, but targetdir keeps its
                // unresolved value and the import is still opened with it.
                targetdir = ObjectResolver.resolveFolderPath(targetdir);
            }
            catch(DfException ex)
            {
                WebComponentErrorService.getService().setNonFatalError(this,
                    "Invalid targetFolder", ex);
            }
            // objectId is set only after resolution, so it carries the final folder value.
            compArgs.replace("objectId", targetdir);

            StringBuffer sb = new StringBuffer();
            sb.append("objectId").append('~').append(targetdir);	
            sb.append('|').append("configId").append('~').append(locatorImportData.getImporterName());
            sb.append('|').append("component").append('~').append("taskspacemultiimport");
            compArgs.add("componentArgs", sb.toString());				
            
            // Passing this as the listener makes the nested container's return arrive in onReturn
            // below.
            setComponentNested("taskspacemultiimportcontainer", compArgs, getContext(),
                           this);
        }
        else
        {
            WebComponentErrorService.getService().setNonFatalError(this,
                    "Not supported locator type="+locatorData.getLocatorType(), null);
        }
    }

    /**
     * Component return for the nested component - handle the options.
     * 
     * @param form
     * @param options
     */
    public void onReturn(Form form, Map options)
    {
        // The nested component is expected to return a List of id strings under SELECTED_OBJECTS;
        // a missing key yields null, which is passed on unchanged.
        List<String> selobjs = (List<String>) (options
                .get("SELECTED_OBJECTS"));
        setReturnValue("SELECTED_OBJECTS", selobjs);
        
        // construct the internal arg name for the locator framework
        LocatorItemResultSet dsSel = new LocatorItemResultSet(
        		                                    "dm_sysobject");
        // Check if there was a selection of objects to pass back
        if (selobjs != null && selobjs.size() > 0)
        {
            // Blank and null ids are dropped from the result set only: for ["a", "", null, "b"],
            // SELECTED_OBJECTS keeps all four entries while _locator_sel holds a and b.
            for (String objId : selobjs)
            {
                if (objId != null && objId.length() > 0)
                    dsSel.add(objId);
            }
        }
        // The result set is always returned, and it is empty when the list was null or held no
        // usable ids.
        setReturnValue("_locator_sel", dsSel);

        // Asks the enclosing container to return to its own caller too; without a container, only
        // this component's return values are set.
        if (getContainer() != null)
            ((com.seldevia.web.formext.component.Component) this.getContainer()).setComponentReturn();
    }

}

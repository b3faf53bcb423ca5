package com.seldevia.webcomponent.library.imaging.selector;

import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.component.TaskSpaceComponent;
import com.seldevia.imaging.processmanager.configuration.data.selector.ITaskSpaceLocatorConfigData;
import com.seldevia.imaging.processmanager.configuration.data.selector.LocatorConfigDataImportedObject;
import com.seldevia.imaging.processmanager.configuration.data.selector.LocatorConfigDataSearchView;
import com.seldevia.imaging.processmanager.configuration.data.selector.SelectionDialogData;
import com.seldevia.imaging.processmanager.control.ImportActionsMenuGroupControl;
import com.seldevia.imaging.processmanager.nls.TaskSpaceConfigureableNlsResources;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.imaging.uiframework.ObjectResolver;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectionDialogBoxContainer extends 
                                        DialogContainer 
                                        implements
                                        IReturnListener,
                                        IActionCompleteListener
{
    private SelectionDialogData m_selector;
    private String              m_targetFolder;
    /**
     * Lets loadLocatorComponent skip work when the same locator is chosen again.
     */
    private String              m_selectedLocatorId; // keep track of current selected locator
    private List<TaskSpaceComponent> m_searchForms;
    
    /**
     * Starts as "body" and becomes body_0, body_1, ... each time the search view is rebuilt, so
     * each rebuild has a fresh name.
     */
    private String              m_compName = "body";    // component name for the search view
    private int                 m_compIdx = 0;

    //Controls
    public static final String LOCATOR_DROP_DOWN      = "locatorDropDown";
    public static final String LOCATOR_NAME           = "locator_name";
    public static final String LOCATOR_NAME_LABEL     = "locator_name_label";
    public static final String ACTION_MENU_GROUP      = "actionmenugroup";
    public static final String IMPORT_ACTION_MENU     = "importactionmenu";
    public static final String CONTROL_TEXT_SELOBJID  = "hiddenSelObjId";

    //Messages
    public static final String MSG_ERROR_LOAD_DATA_OBJECT = "MSG_ERROR_LOAD_DATA_OBJECT";
    public static final String MSG_ERROR_LOCATOR_ID = "MSG_ERROR_LOCATOR_ID";

    /**
     * readSelectorProfile must run before the counts are read; the counts decide whether the
     * dialog only has links or also a menu and dropdown.
     */
    public void onInit(ArgumentList args)
    {
        // Get the target folder
        m_targetFolder = args.get("targetFolder");
        
        // read the selector data object into memory
        m_selector = new SelectionDialogData();
        readSelectorProfile(args.get("configId"));
        
        // Get the number of each type of locator   
        int nImportedLocators = m_selector.getLocatorImportedObjectCount();
        // When both counts are equal, including when both are zero, the whole dialog is handed to
        // the imported object container.
        int nLocators = m_selector.getLocatorCount();
        
        // If dialog only has imported objects locators configured..ie all locators are importedobjects.
        if(nLocators == nImportedLocators)
        {
            // delegate to the imported object container
            setComponentNested("selectionimportedobjectcontainer", args, getContext(), this);
        }
        else
        {
            // The target folder is resolved only when some locators are imported objects, because
            // only those use it.
            try
            {
                // If there are any imported objects configured in the locator, then
                // resolve the target folder.   
                if(nImportedLocators > 0)
                    m_targetFolder = ObjectResolver.resolveFolderPath(m_targetFolder);
                
                //populate the menu group
                populateMenuGroup(args, nImportedLocators);
                
                // populate the dropdown list with the locators that are not imported objects
                populateSelectByDropdownList(args, nLocators - nImportedLocators);
            }
            catch(ConfigServiceException cfgEx)
            {
                // Configuration errors are reported as non-fatal, so the dialog still opens,
                // possibly only partly filled.
                WebComponentErrorService.getService().setNonFatalError(this,
                        "MSG_ERROR_INITIALISE", null, cfgEx);
            }
            catch(DfException resolvePathEx)
            {
                // unable to resolve destination folder.. get the target folder
                args.replace("component", "targetfolderhandler");
            }
        }
        
        super.onInit(args);
        return;
    }
    
    /**
     * Read the specified profile content
     * @param profileobjectid
     */
    private void readSelectorProfile(String profileobjectid)
    {
        // The application name is stored in the session and picks which application's data objects
        // and NLS strings are used.
        String app = (String) SessionState.getAttribute("app");
        
        try
        {
            String sContent = TaskSpaceUtil.getApplicationManager(app, getCurrentDocbase())
                    .loadTSDataObject("dmc_ts_selector", profileobjectid);
            // If loading fails, the error is recorded and m_selector keeps whatever state the new,
            // unparsed object has.
            m_selector.parseSelectionDialogData(sContent);
            
            // resolve label or tooltip with NLS strings
            TaskSpaceConfigureableNlsResources res = TaskSpaceConfigureableNlsResources.getInstance(
                                     TaskSpaceUtil.getLocaleString(),
                                     (String) app,
                                     getCurrentDocbase());
            // Labels are resolved after parsing so the links, menu and dropdown show localized
            // text.
            m_selector.resolveLocatorsNlsString(res);
        }
        catch(ConfigServiceException cfgEx)
        {
            WebComponentErrorService.getService().setNonFatalError(
            		                    this,
            		                    SelectionDialogBoxContainer.MSG_ERROR_LOAD_DATA_OBJECT, 
            		                    cfgEx);

        }
        
    }
    
    /**
     * set up dropdown field with settings specified in data profile
     * @throws ConfigServiceException 
     */
    private void populateSelectByDropdownList(ArgumentList args, int nSelectable) throws ConfigServiceException 
    {
        // load the search templates 
        m_searchForms = TaskSpaceUtil.getApplicationManager(
                (String) SessionState.getAttribute("app"),
                (String) getCurrentDocbase()).getSearchForms();
        
        DataDropDownList dropdownList = (DataDropDownList) getControl(LOCATOR_DROP_DOWN,
                DataDropDownList.class);
        // Each row is the locator id as the value and its label as the text shown.
        TableResultSet results = new TableResultSet(new String[] { LOCATOR_NAME,  LOCATOR_NAME_LABEL});

        // populate drop down from profile data
        List<ITaskSpaceLocatorConfigData> locatorsData = m_selector.getLocators();
        String value = null;
        // value stays null when there are no non-imported locators; that null then reaches
        // setValue and loadLocatorComponent.
        if (locatorsData != null)
        {
            Iterator<ITaskSpaceLocatorConfigData> itor = locatorsData.iterator();
            while (itor.hasNext())
            {
                ITaskSpaceLocatorConfigData locator = itor.next();
                
                // importedobject locators are only included in the menugroup.
                if (locator.getLocatorType().equals("importedobject"))
                    continue;
                
                results.add(new String[] { locator.getLocatorId(), locator.getLocatorLabel() });
                
                // init value to 1st value in the dropdown
                if(value == null)
                    value = locator.getLocatorId();
            }
        }

        // The session must be set on the data provider before the dropdown value is selected.
        dropdownList.getDataProvider().setScrollableResultSet(results);

        // set the current dfc session in the search view
        dropdownList.getDataProvider().setDfSession(getDfSession());
        
        // set the drop down to the 1st value
        dropdownList.setValue(value);
        
        // gray out the dropdown when there's only 1 selection item for locator type
        if(nSelectable == 1)
            dropdownList.setEnabled(false);
    
        // load up the search view with selected component data
        loadLocatorComponent(args, value);
    }
    
    /**
     * Populate the actionmenugroup with importedobjects defined in the selector.
     * @param args
     */
    private void populateMenuGroup(ArgumentList args, int nLocatorImportedObjectSelectable)
    {
        //Get all importedobjects from the selector
        List<ITaskSpaceLocatorConfigData> LocatorsImportedObject = m_selector.getLocatorsImportedObject();
        // Each locator's target folder is overwritten in place, so later reads from m_selector see
        // the folder passed in by the caller.
        Iterator<ITaskSpaceLocatorConfigData> itor = LocatorsImportedObject.iterator();
        
        while (itor.hasNext())
        {
	        LocatorConfigDataImportedObject locator = (LocatorConfigDataImportedObject) itor.next();
	        
	        //Update targetFolder
            String targetfolder = locator.getTargetFolder();

            // The folder passed in, already resolved in onInit, replaces each locator's own folder
            // only when it is non-empty.
            if((m_targetFolder != null) && (0 < m_targetFolder.length()))
            {
                targetfolder = m_targetFolder;
            }
            
            //Update targetFolder in importedobject locator
            locator.setTargetFolder(targetfolder);
        }
        
        ImportActionsMenuGroupControl actionMenuGroupControl = 
        	(ImportActionsMenuGroupControl) getControl(ACTION_MENU_GROUP, ImportActionsMenuGroupControl.class);
        
        // populate
        actionMenuGroupControl.setLocatorsData(LocatorsImportedObject);
    }
    
    
    /**
     * Gets the search template object id for the given search template name
     * By looking at all the search forms configured in the application.
     * 
     * @param searchTemplate The search template name used in the object locator
     * @return The object id for the search template.
     */
    private String getSearchTemplateObjectId(String searchTemplate)
    {
        String searchTemplateObjectId = null;
        
        // Returns null for a null name or when no search form has a matching label; the first
        // match wins.
        if(searchTemplate != null)
        {
            // look for the matching search form
            Iterator<TaskSpaceComponent> itor = m_searchForms.iterator();
            
            while (itor.hasNext() == true)
            {
                TaskSpaceComponent template = (TaskSpaceComponent) itor.next();
    
                // Search forms are matched by label, not by id.
                if(searchTemplate.equals(template.getLabel()))
                {
                    searchTemplateObjectId = template.getObjectId();
                    break;
                }
            }
            
        }

        return searchTemplateObjectId;
    }
    
    /**
     * Set up the arguments for the component of the selected locator
     */
    private void loadLocatorComponent(ArgumentList args, String locatorId)
    {
        // no action if the locatorId remain the same
        if(m_selectedLocatorId != null && m_selectedLocatorId.equals(locatorId))
            return;
        
        ITaskSpaceLocatorConfigData locatorData = m_selector.getLocator(locatorId);
        if (locatorData == null)
        {
            WebComponentErrorService.getService().setNonFatalError(this,
                    MSG_ERROR_LOCATOR_ID, null);
            return;
        }
        
        if (locatorData.getLocatorType().equals("searchview"))
        {
            LocatorConfigDataSearchView locatorSearchView = (LocatorConfigDataSearchView) locatorData;
            
            // get the object id of the selected search template
            String selectedSearchTemplateId = getSearchTemplateObjectId(locatorSearchView.getSearchTemplate());
            
            // reset the arg to match that of selection search view
            args.replace("component", "selectionsearchview");
            // A template with no match puts a null searchtemplateId into args.
            args.replace("searchtemplateId", selectedSearchTemplateId);
        }
        else
        {
            // The locator is still stored as selected even for a type that is not supported, so
            // choosing it again gives no new error.
            WebComponentErrorService.getService().setNonFatalError(this,
                    "Not supported locator type="+locatorData.getLocatorType(), null );
        }
        
        // set the id to the current selected id
        m_selectedLocatorId = locatorId;
    }

    
    /**
     * Recreates the nested search view component
     * 
     */
    public void refreshSearchViewComponent(ArgumentList args)
    {
        // Remove existing component
        List comps = getContainedControlsList();
        // The list is changed while it is being walked by index; with unique names at most one
        // entry matches, so no item is skipped.
        for(int i = 0; i < comps.size(); ++i)
        {
            Control ctl = (Control) comps.get(i);
            if(ctl instanceof SelectionSearchView 
                    && ctl.getName().equals(m_compName))
            {
                // The old view's onExit runs before it is removed, so it can release its state.
                ctl.onExit();
                comps.remove(ctl);
            }
        }
        
        // A new name for each rebuild keeps the new component from colliding with the one just
        // removed.
        m_compName = "body_" + m_compIdx++;

        // create the new search view component
        Component component = createComponent(
                 m_compName,
                "selectionsearchview", 
                "start",
                args);
        setContainedComponentName(component.getName());
        setContainedComponentId(component.getComponentId());
        setContainedComponentArgs(args);
        setContainedComponentPage("start");
    }

    
    /**
     * Returns the value of the hidden selected object id field
     */
    public String getHiddenTextValue()
    {
        return ((Hidden) getControl(SelectionDialogBoxContainer.CONTROL_TEXT_SELOBJID, Hidden.class)).getValue();
    }
    
    public void handleContainedComponentCommit()
    {
        // return to the caller once the changes are committed
        if (canCommitChanges() && onCommitChanges())
        {
            // The dialog returns only when it was opened by a caller form.
            if (this.getTopForm().getCallerForm() != null)
                setComponentReturn();
        }
    }
    
    public SelectionDialogData getSelector()
    {
        return m_selector;
    }
    
    public String getTargetFolder()
    {
        return m_targetFolder;
    }
    
	/**
	 * Has no behavior beyond the superclass.
	 */
	public void onOk(Control control, ArgumentList args)
	{
		// allow super to handle other things
		super.onOk(control, args);
    }

    /**
     * Completion of the import action - handle the options.
     * 
     * @param action
     * @param success
     * @param completionArgs
     */
    public void onComplete(String action, boolean success, Map completionArgs)
    {
        setReturnValueForSelectedObjects((List<String>) (completionArgs
                .get("SELECTED_OBJECTS")));
        
        // The import action finishing closes the dialog with the chosen objects.
        setComponentReturn();
    }

    /**
     * Component return for the nested component - handle the options.
     * 
     * @param form
     * @param options
     */
    public void onReturn(Form form, Map options)
    {
        setReturnValueForSelectedObjects((List<String>) (options
                .get("SELECTED_OBJECTS")));
        
        setComponentReturn();
    }
    
    /**
     * In single-select mode only the first non-empty id is kept; multi-select keeps all non-empty
     * ids, duplicates included.
     */
    public void setReturnValueForSelectedObjects(List<String> selobjs)
    {
        LocatorItemResultSet dsSel = new LocatorItemResultSet(
                                                              "dm_sysobject");
        if (selobjs != null && selobjs.size() > 0)
        {
            for (String objId : selobjs)
            {
                if (objId != null && objId.length() > 0)
                {
                  dsSel.add(objId);
                  
                  //Just update one return obj when in single select mode.
                  if(!m_selector.isMultiSelection())
                	  break;
                }
            }
        }
        // The value is set even when nothing was picked, so the caller always gets a result set,
        // possibly empty.
        setReturnValue("_locator_sel",
                       dsSel);
    	return;
    }


    public void onSelectLocator(Control control, ArgumentList args)
    {
        // get selected locator
        String locatorId = ((DataDropDownList) getControl(LOCATOR_DROP_DOWN,
                DataDropDownList.class)).getValue();
        
        // set selected locator to page component search view
        loadLocatorComponent(args, locatorId);
        
        //refresh search view contained component
        refreshSearchViewComponent(args);
    }
    
    public void onaction(ActionControl control, ArgumentList args)
    {
        String action = args.get("action");
        if(action != null && action.equals("taskspaceimportdialog"))
        {
            //Get the imported object locator
            String locatorid = control.getId();
            // Each menu item's control id is the locator id; a non-imported locator here fails the
            // cast.
            LocatorConfigDataImportedObject locatorImportData = (LocatorConfigDataImportedObject) m_selector.getLocator(locatorid);
            
            // if the m_targetFolder has been set by the target folder handler, use it for further processing
            String targetdir = locatorImportData.getTargetFolder();
            // A non-empty container folder takes precedence over the locator's own folder.
            if((this.m_targetFolder != null) && 0 < this.m_targetFolder.length())
            {
                targetdir = this.m_targetFolder;
            }
        	
    	    try
    	    {
               targetdir = ObjectResolver.resolveFolderPath(targetdir);
    	    }
            catch(DfException ex)
            {
                // After the error is recorded, the unresolved path is still used in the arguments.
                WebComponentErrorService.getService().setNonFatalError(this,
                    "Invalid targetFolder", ex);
            }
            
    	    // Construct arguments
    	    args.add("configId", locatorImportData.getImporterName());
    	    args.add("multiselect", locatorImportData.getLocatorMultiSelect().toString());
    	    args.add("objectId", targetdir);
    	    args.add("component", "taskspacemultiimport");
    	    
            StringBuffer sb = new StringBuffer();
            sb.append("objectId").append('~').append(targetdir);	
            sb.append('|').append("configId").append('~').append(locatorImportData.getImporterName());
            sb.append('|').append("component").append('~').append("taskspacemultiimport");
            // The same three values, packed as name~value pairs joined by '|', for the nested
            // import container.
            args.add("componentArgs", sb.toString());				
    	    
            // call back onComplete when the action finishes
            control.setOnComplete("onComplete");
            
        }
        
        // The superclass action runs for every action, not only the import dialog.
        super.onaction(control, args);
    }
    
    public boolean isMultiSelect()
    {
        //Default value is true.. nothing is set by user
        boolean isMultiSelection = true;
        // Without a loaded selector the default is multi-select.
        if(m_selector != null)
        {
            isMultiSelection = m_selector.isMultiSelection();
        }
        
        return isMultiSelection;
    
    }    
    
}

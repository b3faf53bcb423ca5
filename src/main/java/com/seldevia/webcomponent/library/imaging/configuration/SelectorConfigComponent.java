/*
 * Backs a dialog form that creates or edits a named selector profile, which is a list of locators
 * plus a multi-selection flag stored in the repository as a "dmc_ts_selector" data object. onInit
 * loads an existing profile by name into the shared m_selector, and the datagrid is then built
 * from its locators. Add, update and delete requests from the container or the datagrid change
 * m_selector first and then rebuild the grid. canCommitChanges runs form validation, a
 * case-insensitive name-clash check for new profiles and the locator rules. onCommitChanges then
 * writes the profile XML and rewrites the profile's NLS label properties for the current locale.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.imaging.processmanager.configuration.data.selector.ITaskSpaceLocatorConfigData;
import com.seldevia.imaging.processmanager.configuration.data.selector.SelectionDialogData;
import com.seldevia.imaging.processmanager.nls.EnumNlsBundleCategory;
import com.seldevia.imaging.processmanager.nls.TaskSpaceConfigureableNlsResources;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class SelectorConfigComponent extends Component implements IActionCompleteListener 
{
    /**
     * Chooses between create and save in onCommitChanges, and turns on the duplicate-name check in
     * canCommitChanges only for new profiles.
     */
    private boolean                    m_isNew            = false;  //edit or new
    private String                     m_objectName          ;  //profile name    
    
    /**
     * In-memory profile that every handler reads and changes; the datagrid is only a view rebuilt
     * from it, so a change must reach this object before refreshDataGrid is called.
     */
    private SelectionDialogData        m_selector         = new SelectionDialogData();
    
    //controls
    public static final String         PARAM_LOCATORID    = "locator_id";
    public static final String         CONTROL_DATAGRID   = "datagrid";

    public static final String         CONTROL_TEXT_NAME  = "profilename";
    public static final String         CONTROL_MULTI_SELECT = "multiselect";
    
    public static final String         CONTROL_PANEL_ERROR  = "errorpanel";
    
    public static final String         ERROR_FIELD          = "fieldErrorLabel";
    public static final String         ERROR_FIELD2          = "fieldErrorLabel2";
    
    public static final String         MSG_ERROR_LOAD_DATA_OBJECT = "MSG_ERROR_LOAD_DATA_OBJECT";
  
    // datagrid events and their handlers
    public static final String         EVENT_ONDELETEITEM    = "ondeleteitem";
    /**
     * getEventHandlerMethod returns these handler names for the matching event strings, and
     * getEventHandler routes both events to this component.
     */
    public static final String         HANDLER_ONDELETEITEM  = "onDeleteItem";
    public static final String         EVENT_ONREMOVEITEM    = "onremoveitem";
    public static final String         HANDLER_ONREMOVEITEM  = "onRemoveItem";
    
    public SelectorConfigComponent()
    {
        super();
    }

    /**
     * A non-empty object_name argument means edit: the name field is filled and locked, and the
     * profile is loaded before the checkbox reads its flag. A missing or empty name means a new
     * profile. super.onInit runs after this, and then the grid is filled from m_selector, which is
     * empty for a new profile. Any exception is reported as a non-fatal error instead of being
     * thrown.
     */
    public void onInit(ArgumentList args)
    {
        try
        {
            m_objectName = args.get("object_name");            
            if(m_objectName != null && m_objectName.length()>0)
            {
                Text txtName = (Text) getControl(CONTROL_TEXT_NAME, Text.class);
                if (null != txtName)
                {
                    txtName.setValue(m_objectName);
                    // The name is locked in edit mode because it is the key under which both the
                    // profile and its NLS labels are saved in onCommitChanges.
                    txtName.setEnabled(false);
                    m_isNew = false;
                    //load
                    readSelectorProfile(m_objectName);
                }
                // Read after readSelectorProfile, so the checkbox shows the loaded flag and not
                // the default.
                Checkbox chk = (Checkbox) getControl(CONTROL_MULTI_SELECT, Checkbox.class);
                chk.setValue(m_selector.isMultiSelection());
            }
            else
            {
                m_isNew = true;
            }

            super.onInit(args);
            setupDataGrid();
        }
        catch (Exception e)
        {
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_INITIALISE", null, e);
        }
    }
    
    /**
     * Turns each locator of m_selector, in iteration order, into one row through getLocatorRecord
     * and replaces the datagrid's result set; when there are no locators, the grid gets an empty
     * set.
     */
    private void setupDataGrid()
    {
        Datagrid dg = (Datagrid) getControl(CONTROL_DATAGRID, Datagrid.class);
        Vector vcRecords = new Vector();
        
        if (null != m_selector && (m_selector.getLocatorCount() > 0))
        {
            java.util.Iterator itLocators = m_selector.getLocators().iterator();
            while (itLocators.hasNext())
            {
                ITaskSpaceLocatorConfigData loc = (ITaskSpaceLocatorConfigData) itLocators.next();
                vcRecords.add(getLocatorRecord(loc));
            }
        }
        
        dg.getDataProvider().setScrollableResultSet(getLocatorResultSet(vcRecords));
    }

    /**
     * Called after each locator change, so that both the grid rows and the ERROR_FIELD2 message
     * reflect m_selector.
     */
    protected void refreshDataGrid()
    {
        setupDataGrid();
        validateLocators();
    }
    
    /**
     * Row values must stay in the same order as the column names in getLocatorResultSet: id,
     * label, profile name, display type, raw type and XML. The display type is a localized message
     * for the four known type strings and the unknown-type message for anything else. For example,
     * "folderview" gives the MSG_LOCATOR_TYPE_FOLDERVIEW text, while the raw type column keeps
     * "folderview".
     */
    private Vector getLocatorRecord(ITaskSpaceLocatorConfigData loc)
    {
        Vector vcRecord = new Vector();
        vcRecord.add(loc.getLocatorId());
        vcRecord.add(loc.getLocatorLabel());
        vcRecord.add(loc.getLocatorProfileName());
        String  type = loc.getLocatorType();
        if( type.equals("importedobject"))
        {
            vcRecord.add(getString("MSG_LOCATOR_TYPE_IMPORTEDOBJECT"));
        }
        else if( type.equals("searchview") )
            vcRecord.add(getString("MSG_LOCATOR_TYPE_SEARCHVIEW"));
        else if( type.equals("folderview") )
            vcRecord.add(getString("MSG_LOCATOR_TYPE_FOLDERVIEW"));
        else if( type.equals("openitem") )
            vcRecord.add(getString("MSG_LOCATOR_TYPE_OPENITEM"));
        else
            vcRecord.add(getString("MSG_LOCATOR_TYPE_UNKNOWN"));
        
        vcRecord.add(loc.getLocatorType());
        vcRecord.add(loc.toXML());
        return vcRecord;
    }

    /**
     * Binds each row position to a column name; the first column shares its name with the
     * locator_id argument that onDeleteItem reads.
     */
    private ScrollableResultSet getLocatorResultSet(Vector vcRecords)
    {
        String columnNames[] = { PARAM_LOCATORID, 
                        "locator_label",
                        "locator_name",
                        "locator_type_display",
                        "locator_type",
                        "locator_data"
        };
        String aColumnNames[] = new String[ columnNames.length ];
        System.arraycopy(columnNames, 0, aColumnNames, 0, columnNames.length );
        TableResultSet trsLocator = new TableResultSet( vcRecords, aColumnNames );
        return trsLocator;
    }
    
    /**
     * Reads the selector profile from the repository
     * @param profileName
     */
    private void readSelectorProfile(String profileName)
    {
        //reading app name 
        String appName = (String)SessionState.getAttribute("app");
        String locatorXML = null;
        
        try
        {
            // The application name comes from the session attribute "app". The XML is parsed into
            // m_selector, and then the locator labels are resolved through the NLS resources for
            // the current locale. A ConfigServiceException is reported as non-fatal, and
            // m_selector keeps whatever it already held.
            locatorXML = TaskSpaceUtil.getApplicationManager(appName, this.getCurrentDocbase()).loadTSDataObject("dmc_ts_selector", profileName);
            TaskSpaceConfigureableNlsResources  manager = TaskSpaceConfigureableNlsResources.getInstance(TaskSpaceUtil.getLocaleString(), appName, this.getCurrentDocbase());
            m_selector.parseSelectionDialogData(locatorXML);
            m_selector.resolveLocatorsNlsString(manager);
        }
        catch (ConfigServiceException e) 
        {
            WebComponentErrorService.getService().setNonFatalError(this, MSG_ERROR_LOAD_DATA_OBJECT, e);
        }
    }
    
    /**
     * Cancel is always allowed, since nothing is written to the repository until onCommitChanges.
     */
    public boolean canCancelChanges()
    {
        return true;
    }
    
    /**
     * Runs up to three checks in order, each only if the previous one passed: framework
     * validation, then for a new profile a case-insensitive match against the existing selector
     * names, then validateLocators. For example, "Invoices" clashes with an existing "invoices". A
     * clash or a failed lookup puts its message in ERROR_FIELD and returns false.
     */
    public boolean canCommitChanges()
    {
        validate();
        boolean result = getIsValid();
        
        if(result && m_isNew)
        {
            //check dup
            Text txt = (Text) getControl(CONTROL_TEXT_NAME, Text.class);
            String profileName = txt.getValue();
            List apps = null;    
            
            String appName = (String)SessionState.getAttribute("app");
            try
            {
                apps = TaskSpaceUtil.getApplicationManager(appName, this.getCurrentDocbase()).getTSDataObjects("dmc_ts_selector");          
                if(apps!=null)
                {
                    java.util.Iterator it = apps.iterator();
                    while(it.hasNext())
                    {
                        ApplicationComponent app = (ApplicationComponent)it.next();
                        String name = app.getName();
                        
                        if(profileName.equalsIgnoreCase(name))
                        {
                            // Thrown inside the try, so a name clash takes the same catch path as
                            // a failed lookup and ends up as the label text.
                            throw new ConfigServiceException(getString("MSG_ERROR_NAME_CONFLICT"));
                        }
                    }    
                }
            }
            catch (ConfigServiceException e) 
            {
                Label errorLabel = (Label) getControl(ERROR_FIELD, Label.class);
                errorLabel.setLabel(e.getMessage());
                result = false;
            } 
        }
        //validate the locator
        if(result)
        {
            result = validateLocators();
        }

        return result;
    }
    
    /**
     * Zero locators fail with the "required" message, two or more fail only if
     * hasDuplicatedLabels, and exactly one always passes. Whenever the result is true, the
     * ERROR_FIELD2 text is cleared.
     */
    public boolean validateLocators()
    {
        //should have at least one locator and no duplicated labels
        boolean result = true;
        Label errorLabel = (Label) getControl(ERROR_FIELD2, Label.class);
        
        if( m_selector.getLocatorCount() > 1 )
        {
            if( m_selector.hasDuplicatedLabels() )
            {
                //error
                errorLabel.setLabel(getString("MSG_ERROR_LOCATOR_DUP_LABELS") );
                result = false;
            }
            else
            {
                //valid
                errorLabel.setLabel("");
            }
        }
        else if( m_selector.getLocatorCount() < 1 )
        {
            errorLabel.setLabel(getString("MSG_ERROR_LOCATOR_REQUIRED"));
            result = false;
        }
        else
        {
            //= 1, valid
            errorLabel.setLabel("");
        }
        
        return result;
        
    }
    
    /**
     * Does nothing and returns true unless the component is valid, as set by the validate call in
     * canCommitChanges. When valid, it writes the profile first and then replaces the profile's
     * NLS labels.
     */
    public boolean onCommitChanges()
    {
        Text txtName = (Text) getControl(CONTROL_TEXT_NAME, Text.class);
        
        String name = txtName.getValue();
        boolean result = true;
        if(getIsValid())
        {
            //commit changes
            try 
            {
                //ready for saving back
                String appName = (String)SessionState.getAttribute("app");
                TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(appName, this.getCurrentDocbase());
                IDfSession session = this.getDfSession();
                String locale = TaskSpaceUtil.getLocaleString();
                
                // Called before toXML, so the serialized profile reflects what
                // setLocatorsNlsString changes for this profile name.
                m_selector.setLocatorsNlsString(name);
                String xml = m_selector.toXML();                
                if(m_isNew)
                {
                    //new, not empty
                    if( m_selector.getLocatorCount() > 0 )
                    {
                        appManager.newTSDataObject("dmc_ts_selector", name, null, xml, locale);
                    }
                }
                else
                {
                    //edit
                    result = appManager.saveTSDataObject("dmc_ts_selector", name, null, xml, locale);
                }
                
                // Loads the current locale's selector bundle so that this profile's label keys can
                // be replaced.
                TaskSpaceConfigureableNlsResources  manager = TaskSpaceConfigureableNlsResources.getInstance(locale, appName,this.getCurrentDocbase());
                Properties property = manager.getNlsResourcesAsProperties(session, appName, locale, EnumNlsBundleCategory.APP_SELECTOR_BUNDLE);
                // Old keys follow the pattern name.N.label counting up from 0, and they are
                // removed until the first missing index. For example, with "p.0.label" and
                // "p.1.label" present, both are removed and the loop stops at "p.2.label"; any
                // keys after a gap stay.
                if (property != null)
                {
                    //remove the old NLS property
                    int i = 0;
                    boolean bFound = true;
                    while (bFound)
                    {
                        String key = name + "." + String.valueOf(i) + ".label";
                        if (property.containsKey(key))
                        {
                            property.remove(key);
                            i ++;
                        }
                        else
                        {
                            bFound = false;
                            break;
                        }
                    }
                }
                else
                    property = new Properties();
                // updateNlsProperties adds the current labels to the cleaned or new Properties,
                // and the whole bundle is then saved back.
                property = m_selector.updateNlsProperties(property);
                manager.savePropertiesToNlsResources(session, property, appName, locale, EnumNlsBundleCategory.APP_SELECTOR_BUNDLE);
            } 
            catch (ConfigServiceException e) 
            {
                // Returns false at once, so the NLS bundle is left untouched for this attempt.
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_SAVE", e);
                return false;
            }  
            
            // A false result from saveTSDataObject is reported as a save error and also returned,
            // so the commit fails.
            if( !result )
            {
                ///saving failed
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_SAVE", null);
            }  
        }
        
        return result;
    }
    
    /**
     * The id is the current locator count; with 3 locators, the new one gets "3". It is set on the
     * object before insertion and is also the position passed to addLocator.
     */
    public void addLocator(ITaskSpaceLocatorConfigData loc)
    {
        //need set id before add,
        int id = m_selector.getLocatorCount();
        loc.setLocatorId(String.valueOf(id));
        
        m_selector.addLocator(id, loc);
    }
    
    public void updateLocator(ITaskSpaceLocatorConfigData loc)
    {
        // Passes the edited locator to m_selector; the grid is not refreshed here, so callers
        // follow this with refreshDataGrid.
        m_selector.updateLocator(loc);
    }
    
    //event
    public void onClickedMultiSelect(Control control, ArgumentList args)
    {
        // Copies the checkbox state into m_selector on each click, so the flag goes into the XML
        // on commit.
        Checkbox chk = (Checkbox) getControl(CONTROL_MULTI_SELECT, Checkbox.class);
        m_selector.setMultiSelection(chk.getValue());
    }
    
    /**
     * Handles the end of a locator action. If the map holds a locator_object entry, that locator
     * is updated and the grid is rebuilt; a missing entry changes nothing.
     */
    public void onComplete(String action, boolean bSucceed, Map map)
    {
        ITaskSpaceLocatorConfigData loc = (ITaskSpaceLocatorConfigData) map.get(SelectorConfigContainer.KEY_LOCATOR_OBJECT);
        if (loc != null)
        {
            this.updateLocator(loc);
            refreshDataGrid();
        }
    }
    
    /**
     * Called from datagrid onDeleteItem
     * @param args
     */
    public void onDeleteItem(Control control, ArgumentList args)
    {
        // Reads every locator_id value, so several selected rows can be deleted in one event; the
        // grid is then rebuilt and revalidated.
        String[] ids = args.getValues(SelectorConfigComponent.PARAM_LOCATORID);
        m_selector.deleteLocator(ids);
        
        refreshDataGrid();
    }
    
    /**
     * Adds the two datagrid events to the inherited event names, so they are handled by this
     * component.
     */
    public String[] getEventNames()
    {
        String[] parent = super.getEventNames();
        return Util.concatarray(parent, new String[] { EVENT_ONREMOVEITEM, EVENT_ONDELETEITEM });
    }
    
    /**
     * The two datagrid events map to this class's handler names; any other event uses the
     * inherited mapping.
     */
    public String getEventHandlerMethod(String event)
    {
        String handler = null;
        if(event.equals(EVENT_ONDELETEITEM))
            handler = HANDLER_ONDELETEITEM;
        else if(event.equals(EVENT_ONREMOVEITEM))
            handler = HANDLER_ONREMOVEITEM;
        else
            handler = super.getEventHandlerMethod(event);
        return handler;
    }
    
    /**
     * Makes this component the target for both datagrid events; the parent class resolves all
     * other events.
     */
    public Control getEventHandler(String event)
    {
        Control handler = null;
        if (event.equals(EVENT_ONREMOVEITEM) || event.equals(EVENT_ONDELETEITEM))
            handler = this;
        else
            handler = super.getEventHandler(event);
        return handler;
    }
}

package com.seldevia.webcomponent.library.subscription;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.subscriptions.ISubscriptions;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.dragdrop.IDragSource;
import com.seldevia.web.dragdrop.IDragSourceAction;
import com.seldevia.web.dragdrop.IDropTarget;
import com.seldevia.web.dragdrop.IDropTargetAction;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.databound.ColumnDescriptor;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.DatagridColumnWidthPreferenceHelper;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.clipboard.IClipboardCutHandler;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.dragdrop.DragDropSupportBuilder;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.environment.preferences.display.ColumnSelector;
import com.seldevia.webcomponent.navigation.ClipboardPasteHandler;
import com.seldevia.webcomponent.navigation.NavigationObservable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * This component shows various subscription-related views.
 */
public class Subscriptions extends Component
        implements IClipboardCutHandler, Observer, IReturnListener, IDragDropDataProvider, IDragSource, IDropTarget
{
    /** Show only files and folders
     */
    public static final int DISPLAY_FILES_FOLDERS = 0;

    /** Show only files
     */
    public static final int DISPLAY_FILES = 1;

    /** Show only folders
     */
    public static final int DISPLAY_FOLDERS = 2;

    /** Show all objects
     */
    public static final int DISPLAY_ALL_OBJECTS = 3;

    public static final String SUBSCRIPTIONS_GRID = "_web_subscriptions";
    public static final String SUBSCRIPTIONS_FILTER = "_web_filter";
    public static final String SUBSCRIPTIONS_HEADER = "_header";
    public static final String SUBSCRIPTIONS_ACTIONLIST = "_actionslist";

    /////////////////////////
    //  DQL Column Descriptor List
    /////////////////////////
    //   Column Descriptor List
    protected ComponentColumnDescriptorList m_columns = null;

    // The sysobject type / subtype to include in the query
    private String m_strQueryObjectType = "dm_sysobject";

    // If this is set to true, it forces all folders to be returned with the result.
    private boolean m_fIncludedFolders = true;

    // Determines whether to show filters in the UI 
    private boolean m_bShowFilters = true;

    // Subscriber name
    private String  m_strSubscriber = null;

    // If this is set to true, Navigation will navigate in an isolated manner when jumping to a folder.
    private boolean m_fIsolateComponent = false;

    // Internal attributes that need to be queried for subscription list
    private static final String[] s_strInternalAttributes = {
            "object_name", "owner_name", "r_object_id",
            "a_content_type", "r_content_size", "r_object_type",
            "r_lock_owner", "r_link_cnt", "r_is_virtual_doc", "r_modify_date",
            "i_is_reference", "r_assembled_from_id", "r_has_frzn_assembly", "a_compound_architecture",
            "i_is_replica", "r_policy_id" };

    // Preference Id for Subscriptions
    private String   m_strPreferenceId = null;

    // Controls whether the query needs to be updated (aka re-built) on the next
    // render.
    private boolean m_bQueryUpdateRequired = false;

    private DragDropSupportBuilder m_dragDropSupportBuilder = new DragDropSupportBuilder();

    private DatagridColumnWidthPreferenceHelper m_widthsHelper;

    /////////////////////
    //  Standard Component Stuff
    /////////////////////

    /**
     * Initialize the Subscriptions component
     * @param initArgs a list of arguments
     */
    public void onInit(ArgumentList initArgs)
    {
        // Preferences are read before super.onInit so m_strSubscriber and the isolate flag are set
        // before any base-class initialisation runs.
        initPrefs(initArgs);
        super.onInit(initArgs);

        // Clear cache on init, so that newly added/removed
        // subscriptions get reflected during on-Refresh.
        ISubscriptions ss = new SubscriptionsHttpBinding().getSubscriptionsService();
        if (ss == null)
            throw new WrapperRuntimeException("Failed to get subscription service.");
        // The cache is cleared for this docbase so subscriptions added or removed since the last
        // visit show up on refresh.
        ss.clearCache(getCurrentDocbase());

        IConfigElement configEl = lookupElement("dragdrop");
        m_dragDropSupportBuilder.initialize(configEl);

        // Read configuration
        readConfig();

        // Get data grid
        getControl(SUBSCRIPTIONS_GRID, Datagrid.class);

        // Hide the filter if showFilters property is set to false
        if (!m_bShowFilters)
            ((DropDownList) getControl(SUBSCRIPTIONS_FILTER, DropDownList.class)).setVisible(false);

        // objectId, type and folderId are dropped from the context so actions launched from this
        // list don't inherit a previous object's context.
        updateRootContext();

        // Rebuild the query
        updateControl();

        // This runs after readConfig because the width preference id is derived from the columns
        // preference id.
        initColumnWidths();

        // Registration here is paired with deleteObserver in onExit, so one instance stays
        // registered only between init and exit.
        NavigationObservable.getObservable(this).addObserver(this);
    }

    protected void initColumnWidths() {
        m_widthsHelper = new DatagridColumnWidthPreferenceHelper(this, getColumnWidthsPrefId(), SUBSCRIPTIONS_GRID);
    }

    /**
     * With no columns preference id this returns null rather than a bare ".dmf_columnWidths"
     * suffix; for example "a.b" gives "a.b.dmf_columnWidths".
     */
    protected String getColumnWidthsPrefId() {
        String colsPrefId = getColumnsPreferenceId();
        return colsPrefId != null && colsPrefId.length() > 0? colsPrefId + ".dmf_columnWidths" : null;
    }

    /**
     * Call onRender form Component and the read form preferencs for datagrid.
     * If m_bQueryUpdateRequired is true(something changed in the subscription), 
     * it would call updateControl to rebuild the query.
     */
    public void onRender()
    {
        super.onRender();

        Datagrid datagrid = (Datagrid) getControl(SUBSCRIPTIONS_GRID);

        // Read preferences for data grid.
        readPreferences(datagrid);
        // The session is set on every render, not just at init, so the data provider always uses
        // the current session.
        datagrid.getDataProvider().setDfSession(getDfSession());

        // Rebuild the query if an observer update requested it
        if (m_bQueryUpdateRequired)
        {
            // The flag is cleared only after the rebuild, so any number of observer updates
            // between renders causes a single rebuild.
            updateControl();
            m_bQueryUpdateRequired =false;
        }
    }

    /**
     * Called before switching to another view
     */
    public void onExit()
    {
        super.onExit();
        Observable observable = NavigationObservable.getObservable(this);
        if (observable != null)
            observable.deleteObserver(this);
    }

    /**
     * Apply immediate changes on the fly in preferences and refresh the control.
     */
    public void onRefreshData()
    {
        // Preferences are read again first so a changed subscriber is in place before the base
        // refresh runs.
        initPrefs();
        super.onRefreshData();
        Datagrid datagrid = (Datagrid) getControl(SUBSCRIPTIONS_GRID, Datagrid.class);
        datagrid.getDataProvider().refresh();
    }


    /**
     * Handler for a selection in the type filter drop down list.
     * @param ddl the filter drop down list
     * @param initArgs the event arguments
     */
    public void onSelectTypeFilter(DropDownList ddl, ArgumentList initArgs)
    {
        // Build the filter
        String strDisplayMode = ddl.getValue();
        // -1 matches no case, so an empty or non-numeric value leaves the current filter
        // unchanged.
        int nDisplayMode = -1;
        if ((strDisplayMode != null) && (strDisplayMode.length() != 0))
        {
            try
            {
                nDisplayMode = Integer.parseInt(strDisplayMode);
            }
            catch (NumberFormatException e)
            {
                // Don't do anything.  We'll fall through.
                //
            }
        }

        if (Trace.COMPONENT)
            Trace.println("Subscriptions: Using display mode: " + nDisplayMode);

        // Pick up the configured object type
        String strObjectType = lookupString("objecttype");
        // With no configured object type, the file modes fall back to dm_document, while the
        // folder and all-objects modes always use fixed types.
        if (strObjectType == null || strObjectType.length() == 0)
            strObjectType = "dm_document";


        switch (nDisplayMode)
        {
        case DISPLAY_FILES_FOLDERS:
            setObjectTypeFilter(strObjectType, true);
            break;
        case DISPLAY_FILES:
            setObjectTypeFilter(strObjectType, false);
            break;
        case DISPLAY_FOLDERS:
            setObjectTypeFilter("dm_folder", true);
            break;
        case DISPLAY_ALL_OBJECTS:
            setObjectTypeFilter("dm_sysobject", true);
            break;
        default:
        }
    }

    /**
     * Set the filter for object types
     * @param strSysObjectSubType  - The sub type of sysobject
     * @param fIncludesFolders     - Whether to include folders in the result.
     */
    public void setObjectTypeFilter(String strSysObjectSubType, boolean fIncludesFolders)
    {
        // Update inner state
        m_fIncludedFolders = fIncludesFolders;

        // Make it default to dm_sysobject.
        if (strSysObjectSubType != null && strSysObjectSubType.length() > 0)
            m_strQueryObjectType = strSysObjectSubType;
        else
            m_strQueryObjectType = "dm_sysobject";

        // Update the control.
        updateControl();
    }


    /**
     * When a user clicks on a subscribed child object in the list.  This will
     * check what kind fo object it is and select the appropriate navigation technique.
     *
     * If a user clicks on a folder, it opens the drilldown component with the
     * folder destination.  If a user clicks on a file, it will launch the
     * editfile action if the file is checked out, otherwise the view action.
     *
     * If a user clicks on an assembly, assemblyliststreamline will appear with the
     * assembly
     *
     * If a user clicks on a VDM document, vdmliststreamline will appear with the.
     * VDM document.
     *
     * @param  ctl The control that triggered this method
     * @param  ai  The arguments that are in the event that triggered this method.
     */
    public void onClickSubscribedObject(Control ctl, ArgumentList ai)
    {
        String strObjId = ai.get("objectId");
        String strObjType = ai.get("type");
        String sF = ai.get("isFolder");
        int nFlag = 0; //0 for doc and 1 for folder
        // Only the first character is checked, so "1" and "10" both count as a folder; an empty
        // string would throw here.
        if (sF != null && sF.charAt(0) == '1')
            nFlag = 1;

        if (strObjId != null && strObjType != null)
        {
            //If it is a folder, jump to drill down
            if (nFlag == 1 || FolderUtil.isFolderType(strObjId))
            {
                navigateToSubscribedFolder(strObjId);
            }
            else // It is some kind of document
            {
                try
                {
                    IDfSysObject sysObject =
                        (IDfSysObject)ObjectCacheUtil.getObject(getDfSession(), strObjId);
                    // A non-null assembled-from id marks the object as an assembly; virtual
                    // documents are tested before this flag.
                    boolean ifAssembly = !sysObject.getAssembledFromId().isNull();

                    if (sysObject.isVirtualDocument())
                    {
                        ai.add(
                            "structureComponent",
                            getVDMComponent());
                        ActionService.execute(
                            "openvirtualdocument",
                            ai,
                            getContext(),
                            this,
                            null);
                    }
                    else if (ifAssembly)
                    {
                        ai.add(
                            "structureComponent",
                            getAssemblyComponent());
                        ActionService.execute(
                            "openassembly",
                            ai,
                            getContext(),
                            this,
                            null);
                    }
                    else
                    {
                        // Passing null checks whether the current session user holds the checkout,
                        // which opens editfile instead of view.
                        if (sysObject.isCheckedOutBy(null))
                            ActionService.execute(
                                "editfile",
                                ai,
                                getContext(),
                                this,
                                null);

                        else
                        {
                            ActionService.execute(
                                "view",
                                ai,
                                getContext(),
                                this,
                                null);
                        }
                    }
                }
                catch (DfException e)
                {
                    throw
                        new WrapperRuntimeException(
                            "Error viewing VDM document.", e);
                }
            }
        }
        else // Something went wrong
        {
            // With the object id or type missing, nothing is opened and the query is rebuilt
            // instead.
            updateControl();
        }
        ((Datagrid) getControl(SUBSCRIPTIONS_GRID, Datagrid.class)).getDataProvider().refresh();
    }

    /**
     * Handler for onClick event of the "Select Columns" button.
     * @param ctl the control that triggered this method
     * @param ai the event arguments
     */
    public void onClickColumnsPrefs(Control ctl, ArgumentList ai)
    {
        String strContainer = "component[id=" + getComponentId() + "].columns";
        ColumnSelector.launchColumnPreferenceComponent(
           this,
           this,
           getContext(),
           ai,
           strContainer,
           getColumnsPreferenceId());
    }

    /**
     * OnReturn call back for ColumnSelector component.
     */
    public void onReturn(Form rform, Map returnArgs)
    {
        ColumnSelector.updateColumnPreference(returnArgs, getColumnsPreferenceId(), this);
    }

    /**
     * This is an update call from the observer.  Listens to refresh and update
     * the control.
     * @param observable  Observable about to fire refresh event
     * @param arg   The arguments for the update calls.
     */
    public void update(Observable observable, Object arg)
    {
        // Read configuration and rebuild list
        readConfig();
        // The query is rebuilt on the next render
        setRefreshDataRequired(true, true);
        m_bQueryUpdateRequired = true;
    }

    /**
     * Returns the component to use to expand a Virtual Document.
     * This can be overridden by subclasses to change expansion components
     * @return  Name of component that can expand VDMs.
     */
    protected String getVDMComponent()
    {
        return "vdmliststreamline";
    }

    /**
     * Returns the component to use to expand an Assembly document.
     * This can be overridden by subclasses to change expansion components
     * @return  Name of component that can expand assembly document.
     */
    protected String getAssemblyComponent()
    {
        return "assemblyliststreamline";
    }

    /**
     * Jumps to the drilldown component at the given folder path.
     * @param strFolderPath  folder path of the location to be jumped to.
     */
    protected void navigateToFolderPath(String strFolderPath)
    {
        ArgumentList al = new ArgumentList();
        al.add("folderPath", strFolderPath);
        if (EnvironmentService.getEnvironment().isPortalEnvironment())
        {
            al.add("home_component", getComponentId());
            // The current init arguments are encoded so drilldown can rebuild this component when
            // it returns home in a portal.
            al.add("home_component_args", ArgumentList.encode(getInitArgs()));

            if (m_fIsolateComponent)
                al.add("isolate", "true");
        }

        setComponentJump("drilldown", al, getContext());
    }

    /**
     * Jumps to the drilldown component for the folder with the given id,
     * causing current control to be hidden and drill down to be shown.
     *
     * @param strFolderId id of the folder to be jumped to.
     */
    protected void navigateToFolder(String strFolderId)
    {
        ArgumentList al = new ArgumentList();
        al.add("folderId", strFolderId);
        if (EnvironmentService.getEnvironment().isPortalEnvironment())
        {
            al.add("home_component", getComponentId());
            al.add("home_component_args", ArgumentList.encode(getInitArgs()));

            if (m_fIsolateComponent)
                al.add("isolate", "true");
        }

        setComponentJump("drilldown", al, getContext());
    }

    /**
     * Navigate to a subscribed folder.
     * @param strObjectId the subscribed folder
     */
    private void navigateToSubscribedFolder(String strObjectId)
    {
        String docbase = SessionManagerHttpBinding.getCurrentDocbase();
        ISubscriptions ss = new SubscriptionsHttpBinding().getSubscriptionsService();
        // The returned location may be a dot-separated chain of folder ids, which
        // getFolderPathAndName walks from its last segment.
        String strFolderId = ss.getSubscribedLocation(docbase,
                                                           strObjectId);
        String strFolderPath = getFolderPathAndName(strObjectId, strFolderId);
        if (strFolderPath != null)
            navigateToFolderPath(strFolderPath);
    }

    /**
     * Get the full path of the folder
     */
    private String getFolderPathAndName(String objectId, String strFolderId)
    {
        String          strFolderPath = null;
        IDfFolder       folder;

        try
        {
            folder = (IDfFolder)ObjectCacheUtil.getObject(getDfSession(), objectId);
            if (folder != null)
            {
                String parentPath = null;

                // For the chain "A.B", B is searched among this folder's parents, then the method
                // recurses with B and "A". An empty chain falls back to the primary folder path.
                if (strFolderId != null && strFolderId.length() > 0)
                {
                    String searchObjId = null;
                    String nextFolderId = null;

                    // Parse it to isolate the top-most object.
                    int nDot = strFolderId.lastIndexOf('.');
                    if (nDot != -1)
                    {
                        searchObjId = strFolderId.substring(nDot+1);
                        nextFolderId = strFolderId.substring(0, nDot);
                    }
                    else
                    {
                        searchObjId = strFolderId;
                    }

                    int count = folder.getFolderIdCount();
                    for (int i = 0; i < count; i++)
                    {
                        String id = folder.getFolderId(i).getId();
                        // A parent is followed only if it is one of this folder's direct parents;
                        // otherwise the primary folder path is used.
                        if (searchObjId.equals(id))
                        {
                            parentPath = getFolderPathAndName(searchObjId, nextFolderId);
                            break;
                        }
                    }
                }

                if (parentPath != null && parentPath.length() > 0)
                {
                    strFolderPath = parentPath + "/" + folder.getObjectName();
                }
                else
                {
                    strFolderPath = FolderUtil.getPrimaryFolderPath(objectId, true);
                }
            }
        }
        catch (DfException e)
        {
            // Repository errors give a null path, and the caller then skips navigation instead of
            // failing.
            strFolderPath = null;
        }
        return strFolderPath;
    }

    /**
     * Update the datagrid query, control and header label, so the datagrid can dynamically change when user selects a different cabinet in the repository panel or when user changes the preference.
     */
    protected void updateControl()
    {
        String strAttrs[] = null;

        // Custom attributes are left out here because they aren't columns of the query;
        // setCustomAttributesToDataGrid supplies them separately.
        strAttrs = buildVisibleAttributeListInQuery();

        // Get subscriptions service.
        ISubscriptions ss = new SubscriptionsHttpBinding().getSubscriptionsService();

        // The subscriber is passed only when one is configured, so an empty value leaves the
        // service's own subscriber in place.
        if (m_strSubscriber != null && m_strSubscriber.length() > 0 )
            ss.setSubscriber (m_strSubscriber );

        String docbase = SessionManagerHttpBinding.getCurrentDocbase();
        if  (!m_fIncludedFolders)
        {
            String query = ss.getSubscribedObjectsQuery(m_strQueryObjectType, strAttrs );
            ((Datagrid)getControl(SUBSCRIPTIONS_GRID, Datagrid.class)).getDataProvider().setQuery(query);
        }
        else
        {
            // The service is told whether the queried type is a folder type when it builds the
            // folder-inclusive query.
            boolean folderSubtype = TypeUtil.isSubtypeOf("dm_folder", m_strQueryObjectType);
            String query =  ss.getFolderIncludedSubscribedObjectsQuery(
                                                        m_strQueryObjectType,
                                                        strAttrs,
                                                        folderSubtype
                                                        );
            ((Datagrid)getControl(SUBSCRIPTIONS_GRID, Datagrid.class)).getDataProvider().setQuery(query);
        }

        setCustomAttributesToDataGrid(SUBSCRIPTIONS_GRID);

        // Update the header
        Label label = (Label) getControl(SUBSCRIPTIONS_HEADER, Label.class);
        label.setLabel(buildHeaderlabel());

        // Show warning about subscription service not installed.
        if (!ss.isInstalled(docbase))
        {
            // A missing installation is reported as a non-fatal error, so the grid still renders
            // with the query already set.
            setReturnError("MSG_SUBSCRIPTIONS_NOT_INSTALLED_ERROR", null, null);
            WebComponentErrorService.getService()
                .setNonFatalError(this, "MSG_SUBSCRIPTIONS_NOT_INSTALLED_ERROR", null);
        }
    }

    protected void setCustomAttributesToDataGrid(String datagridName) {
        Set attributes = buildVisibleCustomAttributes(getAttributeListFromColumnDescriptor());
        String[] resultAttributes = new String[attributes.size()];
        int i = 0;
        for(Iterator itr = attributes.iterator(); itr.hasNext(); ) {
            String element = (String)itr.next();
            resultAttributes[i++] = element;
        }
        ((Datagrid)getControl(datagridName, Datagrid.class)).getDataProvider().setCustomAttributesInQuery(resultAttributes);
    }

    /**
     * Builds the header label to be displayed above the data grid.
     *
     * @return the label for the data grid header.
     */
    protected String buildHeaderlabel()
    {
        return getCurrentDocbase();
    }

    /**
     * Read in the last saved preferences for the datagrid
     */
    protected void readPreferences(Datagrid datagrid)
    {
        // re-read the preferences
        Integer pageSize = getConfigLookup().lookupInteger("application.display.streamline_files", new Context());
        if (pageSize != null)
            datagrid.getDataProvider().setPageSize(pageSize);
    }

    /**
     * merges the internal attribute list with the user selected attribute list and removes the duplicates for internal processing
     *
     * @return the list of selected attributes to render in columns
     */
    private String[] buildVisibleAttributeListInQuery()
    {
        String  strColumns[] = getAttributeListFromColumnDescriptor();

        // 11 is only a starting capacity; the list grows as needed.
        List<String> innerAttributeList = new ArrayList<String> (11);

        Set  customAttributes = buildVisibleCustomAttributes(strColumns);

        // strip off any custom attributes from the attribute list to query in dql query.
        for (int i = 0; i < strColumns.length; i++)
        {
            String  strColumn = strColumns[i];

            if (!customAttributes.contains(strColumn))
                innerAttributeList.add(strColumn);
        }

        // Add other attributes (that are not user-selected, but required for internal operations)
        for (int i = 0; i < s_strInternalAttributes.length; i++)
        {
            String strCol = s_strInternalAttributes[i];
            // Internal attributes are added after the user's columns, skipping duplicates, so user
            // column order is kept and no attribute is queried twice.
            if (!innerAttributeList.contains(strCol))
                innerAttributeList.add(strCol);
        }

        String[] strInnerAttributes = new String[innerAttributeList.size()];
        for (int i=0; i < innerAttributeList.size(); i++)
        {
            strInnerAttributes[i] = (String)innerAttributeList.get(i);
        }

        return strInnerAttributes;
    }

    /**
     * builds a set of the custom attributes from the list of displayable ones.
     * @param strColumns the displayable attribute names
     * @return A Set of Custom Attributes extracted from String[] parameter
     */
    protected Set buildVisibleCustomAttributes(String[] strColumns)
    {
        Set customAttributes = new HashSet(11);

        String objectType = m_strQueryObjectType;
        if (objectType == null || objectType.length() == 0)
            objectType = "dm_sysobject";

        // Get system attribute collections.
        Set objectAttributes       = TypeUtil.getAllAttributes(objectType);
        Set userAttributes         = TypeUtil.getAllAttributes("dm_user");
        Set relationAttributes     = TypeUtil.getAllAttributes("dm_relation");

        Set cabinetAttributes      = new HashSet(1);
        Set folderAttributes       = new HashSet(1);

        // Cabinet and folder attributes are loaded only when folders can appear; otherwise those
        // sets stay empty.
        if (m_fIncludedFolders)
        {
            cabinetAttributes  = TypeUtil.getAllAttributes("dm_cabinet");
            folderAttributes   = TypeUtil.getAllAttributes("dm_folder");
        }

        // go through all the user selected attributes and add only the custom attributes to custom attribute set
        for (int i = 0; i < strColumns.length; i++)
        {
            String name = strColumns[i];
            if (name == null || name.length() == 0)
                continue;

            if  (!m_fIncludedFolders)
            {
                if (!objectAttributes.contains(name) && !userAttributes.contains(name) && !relationAttributes.contains(name))
                    customAttributes.add(name);
            }
            else
            {
                // With folders included, a name missing from any one of the object, cabinet or
                // folder types counts as custom, unless it belongs to dm_user or dm_relation.
                if ((!objectAttributes.contains(name) || !cabinetAttributes.contains(name) || !folderAttributes.contains(name)) && !userAttributes.contains(name) && !relationAttributes.contains(name))
                    customAttributes.add(name);
            }
        }
        return customAttributes;
    }

    //////////////////////////////////////////////
    // Column Description Customization
    //////////////////////////////////////////////

    protected void setColumnsPreferenceId(String columnsPrefId)
    {
        m_strPreferenceId = columnsPrefId;
    }

    protected String getColumnsPreferenceId()
    {
        return m_strPreferenceId != null ? m_strPreferenceId : lookupString("columnpreferenceid", false);
    }

    /**
     * Read the configuration file, refresh the parameters
     */
    private void readConfig()
    {
        // Remove column descriptor list from control listeners. It will be
        // added as a control listener in the constructor.
        // Need to remove before setting m_columns to the new tree;
        if (m_columns != null)
        {
            // The old list must be removed before it is replaced, because the new one registers
            // itself as a listener and the old one would otherwise stay registered.
            removeControlListener(m_columns);
        }

        // ComponentColumnDescriptorList will register itself as a
        // control listener in its constructor
        m_columns = new ComponentColumnDescriptorList(this, "columns", getColumnsPreferenceId());

        CollaborationService.getInstance().updateVisibleColumns(m_columns);

        // Read in configuration, set filter menu selection
        String objectType = lookupString("objecttype");
        // Configured values override anything set through the filter each time readConfig runs,
        // including after observer updates.
        if (objectType != null && objectType.length() != 0)
            m_strQueryObjectType = objectType;

        // Read whether folders should be included.
        Boolean showFolders = lookupBoolean("showfolders");
        if (showFolders != null)
            m_fIncludedFolders = showFolders.booleanValue();
    }

    /**
     * extract the names from the column descriptor list
     *
     * @return the list of user selected attributes to render in columns
     */
    private String[] getAttributeListFromColumnDescriptor()
    {
        List descriptors = m_columns.getColumnDescriptors();
        int nDescriptors = descriptors.size();

        String strColumns[] = new String[nDescriptors];

        // Construct the column list
        for (int i = 0; i < nDescriptors; i++)
        {
            ColumnDescriptor columnDescriptor = (ColumnDescriptor) descriptors.get(i);
            strColumns[i] = columnDescriptor.getAttribute();
        }
        return strColumns;
    }

    // Change the root context
    private void updateRootContext()
    {
        Context context = getContext();
        context.remove("objectId");
        context.remove("type");
        context.remove("folderId");
    }

    // Initialize preferences
    private void initPrefs()
    {
        ArgumentList initArgs= getInitArgs();
        initPrefs(initArgs);

    }

    // Initialize preferences
    private void initPrefs(ArgumentList initArgs)
    {
        m_strSubscriber = lookupString("subscriber");

        // The configured value is read, but the assignment that follows always leaves the
        // component isolated.
        Boolean isolate = lookupBoolean("isolate");
        if (isolate != null)
            m_fIsolateComponent = isolate.booleanValue();

        // Component is always isolated, regardless of the configured value
        m_fIsolateComponent = true;
    }
    /**
    * DragDrop related code. Delegates to the drag & drop support builder.
    */

    public IDragDropData getDragDropData(Class flavor, String id)
    {
        return m_dragDropSupportBuilder.getDragDropData(flavor, id);
    }

    /**
     * Determines whether this drag & drop provider can produce data in the flavor requested.
     * @param flavor The class of object to be produced.  Typically DfId.class.
     * @param id The flavor id (See the MIME flavor) requested.
     * @return An enumeration indicating the level of support by this class.
     */
    public IDragDropDataProvider.SupportOptions isFormatSupportedForItem(Class flavor, String id)
    {
        return m_dragDropSupportBuilder.isFormatSupportedForItem(flavor, id);
    }


    /**
     * Ask the DragDropProvider what formats are available.
     * @return An array of class types indicating those formats available.
     */
    public Class[] getFormats()
    {
        return m_dragDropSupportBuilder.getFormats();
    }

    /**
     * Determines whether drag is enabled.
     * @return true if active drag elements are available, false otherwise.
     */
    public boolean isDragEnabled()
    {
        return m_dragDropSupportBuilder.isDragEnabled();
    }

    /**
     * Gets the drag source actions for this handler.
     * @return IDragSourceAction[] An array of drag source actions that are configured for drag.
     */
    public IDragSourceAction[] getDragSourceActions()
    {
        return m_dragDropSupportBuilder.getDragSourceActions();
    }

    /**
     * Executes the requested drag source action.
     * @param action The name of the active action to be executed.
     * @param targetId The controlId of the target that requested to execute the action
     * @return true if the action was performed, false otherwise.
     */
    public boolean executeDragSourceAction(Form form, String action, String targetId, IDragDropDataProvider[] data, IDragDropDataProvider target, String[] algrpKeys, String keymapId)
    {
        return m_dragDropSupportBuilder.executeDragSourceAction(form, action, targetId, data,  target, algrpKeys, keymapId);
    }

    /**
     * Determines whether drop is enabled.
     * @return true if drop is enabled on the current context, false otherwise.
     */
    public boolean isDropEnabled()
    {
        return m_dragDropSupportBuilder.isDropEnabled();
    }

    /**
     * Gets the drop target actions for this handler.
     * @return IDropTargetAction[] An array of drop target actions that are configured for drop.
     */
    public IDropTargetAction[] getDropTargetActions()
    {
        return m_dragDropSupportBuilder.getDropTargetActions();
    }

    /**
     * Executes the requested drop target action.
     * @param action The name of the active action to be executed.
     * @param sourceId The controlId of the source that requested to execute the action
     * @return true if the action was performed, false otherwise.
     */
    public boolean executeDropTargetAction(Form form, String action, String sourceId, IDragDropDataProvider[] data, IDragDropDataProvider source, String[] algrpKeys, String keymapId)
    {
        return m_dragDropSupportBuilder.executeDropTargetAction(form, action, sourceId, data,  source, algrpKeys, keymapId);
    }

    ////////////////////////////////////////////////////
    //  IClipboardPasteHandler Interface
    ////////////////////////////////////////////////////
    public IClipboardPasteHandler getClipboardPasteHandler(String strClipboardType)
    {
        return new ClipboardPasteHandler(this, strClipboardType);
    }

}

package com.seldevia.webcomponent.navigation;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.ThumbnailService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.dragdrop.IDragSource;
import com.seldevia.web.dragdrop.IDragSourceAction;
import com.seldevia.web.dragdrop.IDropTarget;
import com.seldevia.web.dragdrop.IDropTargetAction;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.databound.ColumnDescriptor;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.clipboard.ClipboardCutHandler;
import com.seldevia.web.formext.clipboard.IClipboardCutHandler;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.formext.control.dragdrop.DragDropSupportBuilder;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.test.TestCaseDriver;
import com.seldevia.webcomponent.environment.preferences.display.ColumnSelector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Base class for navigation components. It provides the shared drag-drop,
 * clipboard, filter, thumbnail and column preference support of navigation
 * views. When context-sensitive navigation is enabled (the default), a change
 * of the folder path jumps to the component configured for the new context.
 */
public abstract class AbstractNavigation extends Component implements
        IClipboardPasteHandler, IReturnListener, Observer,
        IDragDropDataProvider, IDragSource, IDropTarget {
    public class FilterDescriptor implements Serializable {
        public boolean showFolders;

        public boolean showallversions;
        public Option option;
        public String label;
        /**
         * the object type to filter by
         */
        public String type;
    }

    public static final String THUMBNAIL_COLUMN = "thumbnail_url";
    public static final String CONTROL_THUMBNAILS = "chkthumbs";
    public static final String CONTROL_BUTTON_THUMBNAILS = "btnthumbs";
    public static final String CONTROL_BUTTON_DETAILS = "btndetail";
    public static final String CONTROL_FILTER = "nav_filter";

    protected static final String CONTEXT_LOCATION = "location";

    public static final String PARAM_FOLDERPATH = "folderPath";
    public static final String PARAM_FOLDERID = "folderId";
    public static final String CONTROL_FOLDERPATH = "oldfolderpath";

    public static final String OBJECT_NAME_COLUMN = "object_name";
    public static final String VERSION_COLUMN = "r_version_label";
    public static final String PARAM_SHOW_ALL_VERSIONS = "showAllVersions";

    protected static final String TYPE_DM_DOCUMENT = "dm_document";
    protected static final String TYPE_DM_SYSOBJECT = "dm_sysobject";

    protected String m_strObjectType = TYPE_DM_DOCUMENT; // the root query
                                                         // object type
    protected ComponentColumnDescriptorList m_columns = null;

    protected boolean m_bShowFiles = true;
    protected boolean m_bShowFolders = true;

    protected boolean m_bShowAllVersions = false;

    protected boolean m_bShowFilters = true; // flag to show the filters
    protected String m_strOldFolderPath = null; // cached folder path
    protected String m_strFolderId = null;
    protected List m_filters = new ArrayList(); // of filter descriptors
    protected boolean m_bVersionColumnPresent = false;
    protected boolean m_bVersionColumnVisible = false;
    protected boolean m_bShowAllVersionsParam = false;

    private DragDropSupportBuilder m_dragDropSupportBuilder = new DragDropSupportBuilder();

    private transient IConfigElement m_compConfigElement = null;

    /* the arguments passed into this component */
    private ArgumentList m_initialArgument = null;

    private boolean m_fContextSensitiveNavigation = true;

    private ClipboardPasteHandler m_clipboardPasteHandler = null;

    public void onInit(ArgumentList arguments) {
        super.onInit(arguments);

        // initialize DragDropSupportBuilder
        IConfigElement dragDropElement = lookupElement("dragdrop");
        m_dragDropSupportBuilder.initialize(dragDropElement);

        String folderPath = arguments.get(PARAM_FOLDERPATH);

        // if no folderPath was specified, see if there is a folderId argument
        if (folderPath == null || folderPath.length() == 0) {
            String folderId = arguments.get(PARAM_FOLDERID);
            // If neither folderPath nor folderId is given, folderPath stays null and the view
            // starts with no folder path.
            if (folderId != null && folderId.length() != 0) {
                // convert this folderID to a folderPath
                folderPath = FolderUtil.getPrimaryFolderPath(folderId, true);
            }
        }

        String showAllVersionsParam = (String) arguments
                .get(PARAM_SHOW_ALL_VERSIONS);
        // Only the first character is checked: "1", "true" or "t..." enable all versions; anything
        // else, including "yes", leaves the flag false.
        if (showAllVersionsParam != null
                && showAllVersionsParam.length() > 0
                && (showAllVersionsParam.charAt(0) == '1' || showAllVersionsParam
                        .charAt(0) == 't')) {
            m_bShowAllVersionsParam = true;
        }

        boolean bThumbnailAvailable = ThumbnailService
                .isMediaServerAvailable(getCurrentDocbase());
        // The "showthumbnail" config can only turn thumbnails off here; it is not read when the
        // media server is unavailable.
        if (bThumbnailAvailable) {
            IConfigElement itemElement = lookupElement("showthumbnail");
            if (itemElement != null) {
                bThumbnailAvailable = itemElement.getValueAsBoolean();
            }
        }

        Checkbox chkthumbs;

        chkthumbs = (Checkbox) getControl(CONTROL_THUMBNAILS, Checkbox.class);
        if (chkthumbs != null) {
            chkthumbs.setVisible(bThumbnailAvailable);
        }

        Button button_thumbnails = (Button) getControl(
                CONTROL_BUTTON_THUMBNAILS, Button.class);

        Button button_details = (Button) getControl(CONTROL_BUTTON_DETAILS,
                Button.class);

        // Both buttons must exist before either is shown or hidden, so a form with only one of
        // them leaves it at its default visibility.
        if (button_thumbnails != null && button_details != null) {
            button_thumbnails.setVisible(bThumbnailAvailable);

            button_details.setVisible(bThumbnailAvailable);
        }

        // With no stored preference, the view defaults to details rather than thumbnails.
        boolean bThumbnailValue = false;
        Boolean bThumbnailPref = (Boolean) getConfigLookup().lookupBoolean(
                "application.display.thumbnails", new Context());
        if (bThumbnailPref != null) {
            bThumbnailValue = bThumbnailPref.booleanValue();
        }
        if (chkthumbs != null) {
            chkthumbs.setValue(bThumbnailValue);
        }

        if (button_thumbnails != null && button_details != null) {
            // The button for the mode already in use is disabled, so exactly one of the two
            // buttons is clickable.
            if (bThumbnailValue) {
                button_thumbnails.setEnabled(false);
                button_details.setEnabled(true);
            } else {
                button_thumbnails.setEnabled(true);
                button_details.setEnabled(false);
            }
        }

        // thumbnails are shown only if they are available
        if (bThumbnailAvailable && bThumbnailValue) {
            setShowThumbnails(true);
        } else {
            setShowThumbnails(false);
        }

        // empty the filter dropdown and populate it from the filter
        // descriptors
        DropDownList filterList = (DropDownList) getControl(CONTROL_FILTER,
                DropDownList.class);
        // The list is made mutable before its options are cleared and rebuilt; option order
        // follows m_filters, so option i belongs to descriptor i.
        filterList.setMutable(true);
        filterList.clearOptions();
        for (int i = 0; i < m_filters.size(); i++) {
            filterList
                    .addOption(((FilterDescriptor) m_filters.get(i)).option);
        }

        Hidden hidden = (Hidden) getControl(CONTROL_FOLDERPATH, Hidden.class);
        // handle changes of the hidden folder path field
        hidden.setEventHandler("onchange", "onFolderPathChanged",
                this);

        // The folder path control must hold the new path before updateContextFromPath runs,
        // because that method reads the control, not its argument.
        updateControlsFromPath(folderPath);

        // context sensitive navigation: remember the config element of the
        // current context
        m_compConfigElement = (IConfigElement) getConfigLookup().lookupElement(
                getConfigBasePath(), getContext());
        m_initialArgument = arguments;

        updateContextFromPath(folderPath);

        // The matching deleteObserver in onExit removes this view again; without it the observable
        // would keep notifying an exited component.
        NavigationObservable.getObservable(this).addObserver(this);
    }

    public void onExit() {
        super.onExit();

        Observable observable = NavigationObservable.getObservable(this);
        // The observable may already be gone at exit, so a null result is skipped.
        if (observable != null) {
            observable.deleteObserver(this);
        }
    }

    public void onFolderPathChanged(Hidden hidden) {
        // The controls are updated first so that updateContextFromPath sees the path already
        // stored in the hidden field.
        updateControlsFromPath(getFolderPath());
        updateContextFromPath(getFolderPath());
    }

    public void onClickThumbnails(Checkbox thumbs, ArgumentList arguments) {
        boolean bShowThumbnails = thumbs.getValue();
        // The choice is written to the preference store so onInit restores it the next time a
        // navigation view opens.
        PreferenceService.getPreferenceStore().writeBoolean(
                "application.display.thumbnails", bShowThumbnails);
        setShowThumbnails(bShowThumbnails);
        // The current path is passed unchanged, so column filters are kept and only the hidden
        // field is rewritten.
        updateControlsFromPath(getFolderPath());
    }

    public void onClickThumbnails(Button button_thumb, ArgumentList arguments) {
        PreferenceService.getPreferenceStore().writeBoolean(
                "application.display.thumbnails", true);

        Button button_thumbnails = (Button) getControl(
                CONTROL_BUTTON_THUMBNAILS, Button.class);

        Button button_details = (Button) getControl(CONTROL_BUTTON_DETAILS,
                Button.class);

        button_thumbnails.setEnabled(false);
        button_details.setEnabled(true);

        setShowThumbnails(true);
        updateControlsFromPath(getFolderPath());
    }

    public void onClickDetails(Button button_detail, ArgumentList arguments) {
        PreferenceService.getPreferenceStore().writeBoolean(
                "application.display.thumbnails", false);

        Button button_thumbnails = (Button) getControl(
                CONTROL_BUTTON_THUMBNAILS, Button.class);

        Button button_details = (Button) getControl(CONTROL_BUTTON_DETAILS,
                Button.class);

        button_thumbnails.setEnabled(true);
        button_details.setEnabled(false);

        setShowThumbnails(false);
        updateControlsFromPath(getFolderPath());
    }

    public void onSelectTypeFilter(DropDownList nav_filter,
            ArgumentList arguments) {
        int idx = -1; // var to hold the index of the text of dropdownlist
        // Choosing a filter from the dropdown overrides the showAllVersions argument from onInit.
        m_bShowAllVersionsParam = false;
        // find the option selected
        String strSelected = nav_filter.getValue();
        if ((strSelected != null) && (strSelected.length() != 0)) {
            try {
                // The option value is taken as the index of the filter in m_filters; a non-numeric
                // value is ignored and no filter is applied.
                idx = Integer.parseInt(strSelected);
                updateFromTypeFilter(idx);
            } catch (NumberFormatException nfe) {
            }
        }
    }

    public void onClickColumnsPrefs(Control control, ArgumentList arguments) {
        // For a component id "doclist", the preference id becomes "component[id=doclist].columns".
        String prefid = "component[id=" + this.getComponentId() + "].columns";
        ColumnSelector.launchColumnPreferenceComponent(this, this, this
                .getContext(), arguments, prefid, getColumnsPreferenceId());
    }

    public void onReturn(Form source, Map params) {
        ColumnSelector.updateColumnPreference(params,
                getColumnsPreferenceId(), this);
    }

    /**
     * Implements IDragDropDataProvider.getDragDropData by delegating to the
     * drag-drop support configured from the dragdrop element.
     *
     * @param format
     *            the requested data format
     * @param name
     *            the name of the item
     * @return IDragDropData for the item
     */
    public IDragDropData getDragDropData(Class format, String name) {
        return m_dragDropSupportBuilder.getDragDropData(format, name);
    }

    /**
     * Implements IDragDropDataProvider.isFormatSupportedForItem by delegating
     * to the drag-drop support configured from the dragdrop element.
     *
     * @param formatClass
     *            the data format
     * @param itemId
     *            the item to check
     * @return the support options for the format and item
     */
    public IDragDropDataProvider.SupportOptions isFormatSupportedForItem(
            Class formatClass, String itemId) {
        return m_dragDropSupportBuilder.isFormatSupportedForItem(formatClass,
                itemId);
    }

    /**
     * Implements IDragDropDataProvider.getFormats by delegating to the
     * drag-drop support configured from the dragdrop element.
     *
     * @return the formats supported by this drag-drop data provider
     */
    public Class[] getFormats() {
        return m_dragDropSupportBuilder.getFormats();
    }

    /**
     * Implements IDragSource.isDragEnabled by delegating to the drag-drop
     * support configured from the dragdrop element.
     */
    public boolean isDragEnabled() {
        return m_dragDropSupportBuilder.isDragEnabled();
    }

    /**
     * Implements IDragSource.getDragSourceActions by delegating to the
     * drag-drop support configured from the dragdrop element.
     *
     * @return array of IDragSourceAction supported by this drag source
     */
    public IDragSourceAction[] getDragSourceActions() {
        return m_dragDropSupportBuilder.getDragSourceActions();
    }

    /**
     * Implements IDragSource.executeDragSourceAction by delegating to the
     * drag-drop support configured from the dragdrop element.
     *
     * @return true if the drag-drop action succeeds. Otherwise returns false.
     */
    public boolean executeDragSourceAction(Form form, String option,
            String primaryObjectId, IDragDropDataProvider[] dataProviders,
            IDragDropDataProvider choice, String[] objectIds, String target) {
        return m_dragDropSupportBuilder.executeDragSourceAction(form, option,
                primaryObjectId, dataProviders, choice, objectIds, target);
    }

    /**
     * Implements IDropTarget.isDropEnabled by delegating to the drag-drop
     * support configured from the dragdrop element.
     */
    public boolean isDropEnabled() {
        return m_dragDropSupportBuilder.isDropEnabled();
    }

    /**
     * Implements IDropTarget.getDropTargetActions by delegating to the
     * drag-drop support configured from the dragdrop element.
     *
     * @return IDropTargetAction array holding options
     */
    public IDropTargetAction[] getDropTargetActions() {
        return m_dragDropSupportBuilder.getDropTargetActions();
    }

    /**
     * Implements IDropTarget.executeDropTargetAction by delegating to the
     * drag-drop support configured from the dragdrop element.
     *
     * @return true if the drop-target action succeeds. Otherwise returns false.
     */
    public boolean executeDropTargetAction(Form form, String option,
            String primaryObjectId, IDragDropDataProvider[] dataProviders,
            IDragDropDataProvider choice, String[] objectIds, String target) {
        return m_dragDropSupportBuilder.executeDropTargetAction(form, option,
                primaryObjectId, dataProviders, choice, objectIds, target);
    }

    /**
     * Returns a cut handler for the given object. The source folder is the
     * current folder, or its parent when the object is the current folder
     * itself.
     *
     * @param objectId
     *            for which cut handler is to be determined
     */
    public IClipboardCutHandler getClipboardCutHandler(String objectId) {
        // A non-folder is cut from the current folder, m_strFolderId.
        if (!FolderUtil.isFolderType(objectId)) {
            return new ClipboardCutHandler(this, m_strFolderId);
        }

        String parentIdPath = getFolderPath();
        String parentId = FolderUtil.getFolderId(parentIdPath);

        // When the cut object is the folder being shown, its source is the folder one level up;
        // for "/Cabinet/Sub" that is "/Cabinet".
        if (parentId.equals(objectId)) {
            // If the parent folder ID is the same as the cut ID, navigate the
            // tree one folder level up to look for a containing folder.
            parentId = FolderUtil.getFolderId(parentIdPath.substring(0,
                    getFolderPath().lastIndexOf('/')));
        }

        return new ClipboardCutHandler(this, parentId);
    }

    /**
     * Returns a cut handler for the given source folder.
     */
    public IClipboardCutHandler getClipboardCutHandler(String objectId,
            String sourceFolderId) {
        return new ClipboardCutHandler(this, sourceFolderId);
    }

    /**
     * Calls ClipboardPasteHandler.getDestinationId.
     *
     * @return String representing the current drop target folder ID
     */
    public String getDestinationId() {
        return getClipboardPasteHandlerForView().getDestinationId();
    }

    /**
     * Implements IClipboardPasteHandler.setDestinationId.
     */
    public void setDestinationId(String sourceFolderId) {
        getClipboardPasteHandlerForView().setDestinationId(sourceFolderId);
    }

    /**
     * Implements IClipboardPasteHandler.onPasteAsCopy.
     *
     */
    public void onPasteAsCopy(String onlyOneAllowed) {
        getClipboardPasteHandlerForView().onPasteAsCopy(onlyOneAllowed);
    }

    /**
     * Implements IClipboardPasteHandler.onPasteAsLink.
     *
     */
    public void onPasteAsLink(String onlyOneAllowed) {
        getClipboardPasteHandlerForView().onPasteAsLink(onlyOneAllowed);
    }

    /**
     * Returns the ClipboardPasteHandler associated with this view.
     *
     * @param folderId
     *            for which paste handling object is requested
     */
    public IClipboardPasteHandler getClipboardPasteHandler(String folderId) {
        IClipboardPasteHandler pasteHandler = null;

        // Only the current folder shares the cached view handler; any other folder id, or null,
        // gets a new handler each call.
        if (folderId != null && folderId.equals(m_strFolderId))
            pasteHandler = getClipboardPasteHandlerForView();
        else
            pasteHandler = new ClipboardPasteHandler(this, folderId);

        return pasteHandler;
    }

    /**
     * Copies the specified object into the drop target, or into the current
     * folder if there is no drop target.
     *
     * @param objectId
     *            The ID of the object to be copied.
     * @param sourceFolderId
     *            The folder ID of the folder from which the object
     *            is being copied.
     * @throws DfException
     */
    protected void copyObject(String objectId, String sourceFolderId, int state)
            throws DfException {
        String dropId = getDropTargetId();

        // With no drop target the object is copied into the folder being shown.
        if (dropId == null) {
            dropId = m_strFolderId;
        }

        ClipboardPasteHandler pasteHandler = (ClipboardPasteHandler)getClipboardPasteHandler(dropId);

        pasteHandler.copyObject(objectId, sourceFolderId, state);
    }

    /**
     * Reads the last filter state from the session and does a bit of sanity
     * checking before returning the descriptor.
     *
     * @param key
     *            the session key
     * @return the FilterDescriptor that was persisted (or null if none)
     */
    protected FilterDescriptor readFilterState(String key) {
        FilterDescriptor descriptor = null;
        Integer filterState = (Integer) SessionState
                .getAttribute(getLocationFilterStateKey(key));
        // bTest stays true when the location key already held a value, so a value found there is
        // not written back.
        boolean bTest = true;

        // Falls back to the plain key, shared by all folders and components, when no value is
        // stored for this location.
        if (filterState == null) {
            bTest = TestCaseDriver.inService();
            filterState = (Integer) SessionState.getAttribute(key);
        }

        if (filterState != null) {
            int nFilter = filterState.intValue();

            // A stored index outside the current filter list is ignored and null is returned,
            // which guards against a filter list that changed size.
            if (nFilter >= 0 && nFilter < m_filters.size()) {
                descriptor = (FilterDescriptor) m_filters.get(nFilter);
                // store the value read from the plain key under the location
                // key as well, except when running in a test case
                if (!bTest)
                    storeFilterState(key, nFilter);
            }
        }

        return descriptor;
    }

    /**
     * Getter for the filter
     *
     * @return the filter descriptor configured to show all versions, or the
     *         last descriptor if there is none
     */
    protected FilterDescriptor getAllVersionsFilter() {
        // Since m_filters is initialised to a list this is only null if a subclass reassigns it.
        if (m_filters == null) {
            return null;
        }

        int sz = m_filters.size();
        FilterDescriptor versions_filter = null;
        boolean hit = false;
        int last_index = 0;
        // The loop stops at the first filter with showallversions set; if none has it, the last
        // filter is returned, and null for an empty list.
        for (last_index = 0; last_index < sz
                && hit == false; last_index++) {
            versions_filter = (FilterDescriptor) m_filters
                    .get(last_index);
            if (versions_filter.showallversions) {
                hit = true;
            }
        }
        return versions_filter;
    }

    /**
     * Persists the state of the last filter in the session.
     *
     * @param key
     *            the session key
     * @param nFilter
     *            the index in the dropdown whose corresponding
     *            FilterDescriptor is to be persisted.
     */
    protected void storeFilterState(String key, int nFilter) {
        // The index is stored under both the plain key and the location key, so readFilterState
        // finds it either way.
        Integer stateValue = nFilter;

        SessionState.setAttribute(key, stateValue);
        SessionState.setAttribute(getLocationFilterStateKey(key), stateValue);
    }

    /**
     * Clears the column filters when the path changes and stores the new path
     * in the folder path control.
     *
     * @param folderPath
     *            the path that was just navigated to
     */
    protected void updateControlsFromPath(String folderPath) {
        String oldfolderPath = getFolderPath();

        // Column filters are cleared only when the path really changes; both null counts as no
        // change, and one null as a change.
        if (oldfolderPath != folderPath && (oldfolderPath == null
            || folderPath == null || !oldfolderPath.equals(folderPath))) {
            clearDataColumnFilters();
        }

        ((Hidden)getControl(CONTROL_FOLDERPATH, Hidden.class)).setValue(folderPath);
    }

    protected boolean isTypeDifferent(String strOldObject, String strNewObject) {
        boolean bDifferent = true;
        // A missing or empty id on either side counts as a different type.
        if ((strOldObject == null) || (strNewObject == null)
                || (strOldObject.length() <= 0)
                || (strNewObject.length() <= 0))
            return true;
        try {
            String strOldType = TypeUtil.getObjectType(strOldObject);
            String strNewType = TypeUtil.getObjectType(strNewObject);

            if ((strOldType == null) || (strNewType == null))
                bDifferent = true;
            else
                bDifferent = !strOldType.equalsIgnoreCase(strNewType);
        } catch (WrapperRuntimeException iex) {
            bDifferent = true;
        }
        return bDifferent;
    }

    /**
     * Jumps to this component with a context for the selected folder.
     *
     * @param strSelected
     *            the path of the selected folder
     */
    protected void onTypeChanged(String strSelected) {
        onTypeChanged(strSelected, new ArgumentList());
    }

    /**
     * Jumps to this component with a context for the selected folder,
     * passing in the given arguments.
     *
     * @param strSelected
     *            the path of the selected folder
     * @param arguments
     *            the arguments for the jump.
     */
    protected void onTypeChanged(String strSelected, ArgumentList arguments) {
        String strNewFolderId = FolderUtil.getFolderId(strSelected);
        String cmpid = this.getComponentId();
        Context context = new Context(getContext());
        // The type is removed so the lookup for the jump resolves by objectId alone, and the path
        // keys are removed so they cannot disagree with it.
        context.remove("type");
        context.set("objectId", strNewFolderId);
        context.remove(PARAM_FOLDERID); // delete the folderId if its there
        context.remove(PARAM_FOLDERPATH); // ditto above
        setComponentJump(cmpid, arguments, context);
    }

    protected void updateContextFromPath(String folderPath) {
        // Runs only for a top-level component (no enclosing form) and only while context-sensitive
        // navigation is enabled.
        if (m_fContextSensitiveNavigation && getForm() == null) {
            Context context = new Context(getContext());
            ArgumentList arguments = new ArgumentList(m_initialArgument);

            context.remove(CONTEXT_LOCATION);
            context.remove(PARAM_FOLDERPATH);
            // Without a folder path the context defaults to the docbase itself as the object.
            context.set("objectId", "0000000000000000");
            context.set("type", "dm_docbase");
            context.remove(PARAM_FOLDERID);
            context.remove("folderIds");

            // Location keys from the initial arguments are removed so stale values are not carried
            // into the jump.
            arguments.remove(CONTEXT_LOCATION);
            arguments.remove(PARAM_FOLDERPATH);
            arguments.remove("type");
            arguments.remove("objectId");
            arguments.remove(PARAM_FOLDERID);
            arguments.remove("folderIds");

            // Use the folder path control, not the folderPath argument
            String strFolderPath = getFolderPath();

            // Path, id and type are set in both context and arguments so the target component
            // receives the same location it was chosen for.
            if (strFolderPath != null && strFolderPath.length() > 0) {
                context.set(CONTEXT_LOCATION, strFolderPath);
                context.set(PARAM_FOLDERPATH, strFolderPath);
                arguments.replace(CONTEXT_LOCATION, strFolderPath);
                arguments.replace(PARAM_FOLDERPATH, strFolderPath);

                String strFolderId = FolderUtil.getFolderId(strFolderPath);

                String strType = TypeUtil.getObjectType(strFolderId);

                context.set("objectId", strFolderId);
                context.set("type", strType);

                arguments.replace("objectId", strFolderId);
                arguments.replace("type", strType);
            }

            // look up the component for the context
            IConfigElement newCompConfigElement = (IConfigElement) getConfigLookup()
                    .lookupElement(getConfigBasePath(), context);

            // Elements are compared by reference: the jump happens only when the lookup returns
            // another config element than the one saved in onInit.
            if (newCompConfigElement != m_compConfigElement) { // here we
                // jump to a new
                // component
                // since the
                // config is
                // different

                // replace the component property with the current component
                // id; this helps set the correct return info
                arguments.replace("component", this.getComponentId());
                // The jump targets the top form's component, so the whole view is replaced, not
                // only this one.
                String cmpid = ((Component) getTopForm()).getComponentId();
                setComponentJump(cmpid, arguments, context);
            }
        }
    }

    /**
     * Method to allow datagrid subclasses to update their state based on the
     * selected type filter
     *
     * @param filterIndex
     *            the index of the type in the dropdownlist
     */
    protected abstract void updateFromTypeFilter(int filterIndex);

    /**
     * Whether to show thumbnails
     *
     * @param bThumbnails
     *            true to show thumbnails, false to show details instead
     */
    protected abstract void setShowThumbnails(boolean bThumbnails);

    /**
     * Checks whether the path is empty or the root path
     *
     * @param folderPath
     *            the path to check
     */
    protected boolean isRootFolderPath(String folderPath) {
        // Null, empty and "/" all count as the root.
        return (folderPath == null) || (folderPath.length() == 0)
                || (folderPath.equals("/"));
    }

    /**
     * Load the Datagrid attribute list from Column Descriptor
     *
     * @return attributeList
     */
    protected String[] getAttributeListFromColumnDescriptor() {
        List attributes = m_columns.getColumnDescriptors();
        int sz = attributes.size();
        String[] attributeList = new String[sz];
        for (int i = 0; i < sz; i++) {
            ColumnDescriptor descr = (ColumnDescriptor) attributes.get(i);
            attributeList[i] = descr.getAttribute();
        }
        return attributeList;
    }

    /**
     * Build Custom Attribute List
     *
     * @param folderPortion
     *            true to also treat the dm_folder attributes as non-custom
     * @param attributes
     *            stringlist
     * @return the attributes that are not attributes of the object type (nor
     *         of dm_folder when folderPortion is set)
     */
    protected Set buildCustomAttributes(boolean folderPortion,
            String[] attributes) {
        Set objAttrs = TypeUtil.getAllAttributes(m_strObjectType);
        // When folderPortion is false this stays an empty set and is never consulted.
        Set folderAttrs = new HashSet(1);
        if (folderPortion)
            folderAttrs = TypeUtil.getAllAttributes("dm_folder");

        boolean bThumbnailAvailable = ThumbnailService
                .isMediaServerAvailable(getCurrentDocbase());
        Set customAttributes = new HashSet(11);
        for (int i = 0; i < attributes.length; i++) {
            String attribute = attributes[i];
            if ((attribute != null) && (attribute.length() != 0)) {
                // With a media server the thumbnail column is served by it and is never treated as
                // a custom attribute.
                if (bThumbnailAvailable
                        && attribute.equals(THUMBNAIL_COLUMN)) {
                    continue;
                }
                if (!folderPortion) {
                    if (!objAttrs.contains(attribute))
                        customAttributes.add(attribute);
                } else {
                    // With folderPortion, an attribute of either the object type or dm_folder is
                    // not custom.
                    if (objAttrs.contains(attribute)
                            || folderAttrs.contains(attribute))
                        continue;
                    else
                        customAttributes.add(attribute);
                }
            }
        }
        return customAttributes;
    }

    /**
     * Get the non custom Attribute
     *
     * @param setCustomAttributes
     *            boolean whether to leave out the custom attributes
     * @return nonCustomAttributes String[]
     */
    protected String[] buildAttributeListInQuery(boolean folderPortion,
            boolean setCustomAttributes) {
        String[] attributes = getAttributeListFromColumnDescriptor();
        // Keeps column order, dropping only the custom attributes.
        if (setCustomAttributes) {
            List objAttrs = new ArrayList(11);
            Set customAttributes = buildCustomAttributes(folderPortion,
                    attributes);
            for (int i = 0; i < attributes.length; i++) {
                String attribute = attributes[i];
                if (!customAttributes.contains(attribute))
                    objAttrs.add(attribute);
            }
            String[] nonCustomAttributes = new String[objAttrs.size()];
            for (int i = 0; i < objAttrs.size(); i++) {
                nonCustomAttributes[i] = (String) objAttrs.get(i);
            }
            attributes = nonCustomAttributes;
        }
        return attributes;
    }

    /**
     * Set the Custom Attribute to the required Datagrid
     *
     * @param folderPortion
     *            boolean
     * @param strGridName
     *            String the name of the datagrid
     */
    protected void setCustomAttributesToDataGrid(boolean folderPortion,
            String strGridName) {
        // The full column list is taken, custom attributes included, so they can be
        // computed below.
        String[] attributes = buildAttributeListInQuery(folderPortion, false);
        Set customAttributes = buildCustomAttributes(folderPortion, attributes);
        String[] customAttributesAsArray = new String[customAttributes.size()];
        // The array order follows the HashSet iteration order, not the column order.
        Iterator iterator = customAttributes.iterator();
        int i = 0;
        while (iterator.hasNext())
            customAttributesAsArray[i++] = (String) iterator.next();

        Datagrid grid = (Datagrid) getControl(strGridName, Datagrid.class);
        grid.getDataProvider().setCustomAttributesInQuery(customAttributesAsArray);
    }

    /**
     * Hook for subclasses to clear the column filters; does nothing by default
     */
    protected void clearDataColumnFilters() {
    }

    /**
     * Sets the folder path for the form
     *
     * @param folderPath
     *            the new path to set
     */
    protected final void setFolderPath(String folderPath) {
        ((Hidden)getControl(CONTROL_FOLDERPATH, Hidden.class)).setValue(folderPath);
    }

    /**
     * Returns the folder path held in the folder path control
     *
     * @return String of the current folder path
     */
    public final String getFolderPath() {
        // Returns null when the hidden field holds no value; callers such as updateContextFromPath
        // check for that.
        Hidden foldercontrol = (Hidden) getControl(CONTROL_FOLDERPATH,
                Hidden.class);
        return foldercontrol.getValue();
    }

    protected void setContextSensitiveNavigationEnabled(boolean bEnabled) {
        m_fContextSensitiveNavigation = bEnabled;
    }

    private ClipboardPasteHandler getClipboardPasteHandlerForView() {
        // Created lazily with the folder id at first use; later changes of m_strFolderId do not
        // reach the cached handler.
        if (m_clipboardPasteHandler == null) {
            m_clipboardPasteHandler = new ClipboardPasteHandler(this, m_strFolderId);
        }

        return m_clipboardPasteHandler;
    }

    /**
     * Returns a key that can be used to store filter settings for the current
     * session.
     *
     * @param key
     *            the key passed by the developer
     * @return [passed key]\n[Component ID]\n[Folder path]
     */
    private String getLocationFilterStateKey(String key) {
        // During test runs the plain key is returned, so location and plain keys coincide.
        if (TestCaseDriver.inService())
            return key;

        StringBuilder sb = new StringBuilder(64);

        sb.append(key);
        sb.append('\n');
        sb.append(getComponentId());
        sb.append('\n');

        String location = getFolderPath();

        // A null path adds nothing, giving "key\ncomponentId\n".
        if (location != null)
            sb.append(location);

        return sb.toString();
    }

    protected abstract String getColumnsPreferenceId();

    public abstract void update(Observable observable, Object arg);

    public class CutHandler implements IClipboardCutHandler {
        private ClipboardCutHandler cutHandler;

        public CutHandler(String sourceFolderId) {
            cutHandler = new ClipboardCutHandler(AbstractNavigation.this,
                                                 sourceFolderId);
        }

        public void onCut(String onlyOneAllowed, boolean bool) {
            cutHandler.onCut(onlyOneAllowed, bool);
        }

        public String getSourceFolderId() {
            return cutHandler.getSourceFolderId();
        }
    }
}

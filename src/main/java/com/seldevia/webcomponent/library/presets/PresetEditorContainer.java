package com.seldevia.webcomponent.library.presets;

import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.definition.ScopeDefinition;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.preset.instance.Scope;
import com.seldevia.services.preset.instance.ScopeSet;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.preset.AclObjectSelector;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.PresetListener;
import com.seldevia.web.preset.PresetUtils;
import com.seldevia.web.preset.WDKPresetContext;
import com.seldevia.web.preset.WDKPresetServiceFactory;
import com.seldevia.web.util.StringUtil;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.presets.items.IPresetItemDataProvider;
import com.seldevia.webcomponent.library.presets.items.IPresetItemDataProvider.ItemDataBinding;
import com.seldevia.webcomponent.library.presets.items.IPresetItemDataProvider.PresetItemData;
import com.seldevia.webcomponent.library.presets.items.PresetItemEditorHelper;
import com.seldevia.webcomponent.library.presets.scopes.IPresetScopeProvider;
import com.seldevia.webcomponent.library.presets.scopes.IPresetScopeProvider.PresetScope;
import com.seldevia.webcomponent.library.propertysheetwizardcontainer.PropertySheetWizardContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class PresetEditorContainer extends PropertySheetWizardContainer implements IPresetEditorContainer, Observer, IActionCompleteListener {
    // ~ Instance Fields
    // ////////////////////////////////////////////////

    private PresetService                 m_presetService            = null;
    private PresetPackage                 m_presetPackage            = null;
    private IPresetItemDataProvider       m_presetItemDataProvider       = null;
    private IPresetScopeProvider          m_presetScopeProvider          = null;
    private boolean                       m_migrationRequired        = false;
    private PresetPackageObservable       m_presetPackageObservable  = new PresetPackageObservable();
    private FocusObservable               m_focusObservable          = new FocusObservable();
    private SaveObservable                m_saveObservable           = new SaveObservable();
    private PresetScopeObservable         m_scopeObservable          = new PresetScopeObservable();
    private boolean                       m_bInEditMode              = false;
    private int m_vStamp = 0;
    private static final String CONTINUE                       = "continue";
    private static final String EMPTY_VALUE = "*";

    // ~ Static Fields/initializers
    // /////////////////////////////////////////////
    private static final String PRESET_PERMISSION_COMPONENT_ID         = "component[id=presetpermissionitem]";

    //
    // Overriding composite methods
    //

    /**
     * Calls the base class onInit, then initializes the presets service and,
     * in edit mode, the preset package to edit.
     *
     * @param args ArgumentList passed into the component
     * @see PresetService
     */
    public void onInit(ArgumentList args) {
        super.onInit(args);

        // try to obtain the presets service
        initPresetService();

        // in edit mode, check which preset package to edit
        initPresetPackage(args.get("objectName"));

        // Migration is checked only for an existing package loaded from objectName.
        // m_migrationRequired stays true for the whole session and disables commit.
        if (isInEditMode() && isAclMigrationRequired()) {
            m_migrationRequired = true;
            promptForMigration();
        }

        updateTitleControl();

        // update the package
        m_presetPackageObservable.addObserver(this);
        // The package observable listener is registered only after the package is loaded. In
        // create mode, update() takes the package published by a child component.
        this.validate(false);
    }

    /**
     * Listens to any updates sent by the preset package observable
     * @param observable
     * @param obj
     */
    public void update(Observable observable, Object arg) {

        // In edit mode, the package loaded in onInit is kept and notifications are ignored.
        if (!m_bInEditMode) {
            m_presetPackage = (PresetPackage) arg;
        }
    }

    public void onExit() {
        // Observers are dropped on exit so contained components are not notified after the
        // container ends.
        m_presetPackageObservable.deleteObservers();
        m_focusObservable.deleteObservers();
        m_scopeObservable.deleteObservers();
        super.onExit();
    }

    public void onTabSelected(Tab tab, ArgumentList list) {
        Component comp = getContainedComponent();
        // Switching tabs requires the current tab to validate. Otherwise the tab bar is restored
        // to the current component.
        comp.validate();
        if (comp.getIsValid()) {
            super.onTabSelected(tab, list);
            updateTitleControl();
            changeFocus();
        } else {
            cancelTabSelection();
        }
    }

    protected void cancelTabSelection() {
        Tabbar tabBar = (Tabbar) getControl("tabs");
        if (tabBar != null) {
            String oldComponentName = getContainedComponentId();
            setCurrentComponent(oldComponentName);
            tabBar.setValue(oldComponentName);
        }
    }

    public boolean onNextComponent(Control ctl, ArgumentList args) {
        boolean result = false;
        Component comp = getContainedComponent();
        comp.validate();
        if (comp.getIsValid()) {
            result = super.onNextComponent(ctl, args);
            updateTitleControl();
            changeFocus();
        }
        return result;
    }

    public boolean onPrevComponent(Control ctl, ArgumentList args) {
        // Going back skips validation, so the user can leave a tab that holds invalid data.
        super.onPrevComponent(ctl, args);
        updateTitleControl();
        changeFocus();
        return true;
    }

    public void onOk(Control ctl, ArgumentList args) {
        Component comp = getContainedComponent();
        comp.validate();
        if (comp.getIsValid()) {
            List nonApplicableItems = getNonApplicableItems();

            // canCommitChanges blocks every save while an ACL migration is pending.
            if (canCommitChanges() && onCommitChanges()) {
                changeFocus();
                HashMap hashMap = new HashMap();
                // The scope clash check comes first. A clash blocks saving outright, with only a
                // cancel button, and moves to the scope tab so it can be changed.
                String name = getConflictingPackageName(hashMap);
                if (name != null) {
                    StringBuilder sb = new StringBuilder();
                    boolean needComma = false;
                    // Entries are joined as "name=value" separated by ", ". The order follows the
                    // HashMap.
                    for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                        if (needComma) {
                            sb.append(", ");
                        }

                        sb.append(entry.getKey()).append("=").append(entry.getValue());
                        needComma = true;
                    }

                    moveToTab(getPresetScopeProvider().getComponentId());
                    ArgumentList iargs = new ArgumentList();
                    iargs.add("title", getString("MSG_SCOPE_TITLE"));
                    iargs.add("message", getString("MSG_CONFLICTING_SCOPE_INFO", new String[] {sb.toString(), name}));
                    iargs.add("icon", "warning");
                    iargs.add("button", new String[] {"cancel"});
                    iargs.add("dontshowagain", "false");
                    IReturnListener emptyListener = new IReturnListener() {
                        public void onReturn(Form form, Map map) {
                            // pop up dialog but we aren't actually doing
                            // anything in onReturn
                        }
                    };

                    setComponentNested("prompt", iargs, getContext(), emptyListener);
                    return;
                } else if (nonApplicableItems.size() > 0) {
                    // there are items that aren't applicable given the scope, ask to continue
                    StringBuffer text = new StringBuffer(128);
                    Iterator iter = nonApplicableItems.iterator();
                    while (iter.hasNext()) {
                        PresetItemData item = (PresetItemData) iter.next();
                        text.append("\n");
                        List nonApplicableScopes = getNonApplicableScopes(item);
                        List scopeNames = new ArrayList(nonApplicableScopes.size());
                        Iterator iter2 = nonApplicableScopes.iterator();
                        while (iter2.hasNext()) {
                            PresetScope scope = (PresetScope) iter2.next();
                            scopeNames.add(scope.getSourceLabel());
                        }

                        text.append(getString("MSG_ITEM_NOT_APPLICABLE_TO_SCOPE", new String[] {item.getSourceLabel(), StringUtil.join(scopeNames, ",")}));
                    }
                    text.append("\n\n");
                    text.append(getString("MSG_NOT_APPLICABLE_NOT_SAVED"));

                    ArgumentList iargs = new ArgumentList();
                    iargs.add("title", getString("MSG_INVALID_SCOPE_WARNING_TITLE"));
                    iargs.add("message", text.toString());
                    iargs.add("icon", "warning");
                    iargs.add("button", new String[] {CONTINUE, "cancel"});
                    iargs.add("dontshowagain", "false");
                    IReturnListener listener = new IReturnListener() {
                        public void onReturn(Form form, Map map) {
                            String btn = (String) map.get("button");
                            // Only the continue button leads to the save, so cancel simply returns
                            // to the editor.
                            if (btn.equalsIgnoreCase(CONTINUE)) {
                                completeOnOk();
                            }
                        }
                    };
                    setComponentNested("prompt", iargs, getContext(), listener);
                    return;
                } else {
                    completeOnOk();
                }
            }
        }
    }

    @Override
    public boolean canCommitChanges() {
        return !m_migrationRequired && super.canCommitChanges();
    }
    /************************************************************************
     * IPresetEditorContainer methods
     ************************************************************************/

    /**
     * Gets the Preset service object
     * @return
     */
    public PresetService getPresetService() {
        return m_presetService;
    }

    /**
     * Gets the Preset package object
     * @return
     */
    public PresetPackage getPresetPackage() {
        return m_presetPackage;
    }

    /**
     * Returns whether the component is in edit mode or create mode
     * @return
     */
    public boolean isInEditMode() {
        return m_bInEditMode;
    }

    /**
     * Obtains the package events.
     * @return
     */
    public PresetPackageObservable getPresetPackageObservable() {
        return m_presetPackageObservable;
    }

    /**
     * Obtains the focus events.
     * @return
     */
    public Observable getFocusObservable() {
        return m_focusObservable;
    }

    /**
     * Obtains the save events.
     * @return
     */
    public Observable getSaveObservable() {
        return m_saveObservable;
    }

    /**
     * Obtains the scope observable
     * @return
     */
    public PresetScopeObservable getScopeObservable() {
        return m_scopeObservable;
    }

    /**
     * Whether the given preset item is applicable to the scopes that are currently active
     * @param itemData
     * @return
     */
    public boolean isPresetItemApplicable(PresetItemData itemData) {
        // using the definition data determine whether the item is applicable
        List notApplicable = getNonApplicableScopes(itemData);
        return notApplicable.size() == 0;
    }

    /**
     * Iterates thru the property mappings as defined for this preset item, and if any mapping refers to
     * a scope that is not applicable, then it's added to the list.
     *
     * @param itemData - the item to analyze
     * @return - a sequence containing the scopes that are not applicable (may be empty)
     */
    public List<PresetScope> getNonApplicableScopes(PresetItemData itemData) {
            PresetScope[] activeScopes = getPresetScopeProvider().getPresetScopes();

            // With no active scopes, every item is applicable.
            if (activeScopes == null || activeScopes.length == 0) { // empty is ok, but no scopes defined or added at all so there can't be any problem
                return Collections.emptyList();
            }

            List<PresetScope> notApplicable = new ArrayList<PresetScope>();

            List<ScopeDefinition> invalidScopes = PresetUtils.getInvalidScopeDefinitions(getPresetService(), itemData.getPackageDefinitionName(), itemData.getPresetItemDefinitionId());
            // Returns every active scope whose name matches an invalid definition. Duplicates in
            // either list produce repeated entries.
            for(ScopeDefinition invalid: invalidScopes) {
                for(PresetScope active: activeScopes) {
                    if (invalid.getName().equals(active.getScopeName())) {
                        notApplicable.add(active);
                    }
                }
            }
            return notApplicable;
    }

    //
    // IActionCompleteListener
    //
    public void onComplete(String action, boolean success, Map args) {
        setComponentReturn();
    }

    //
    // Instance methods
    //

    /**
     * Constructs a new scope. This will take care of adding the values to the scope
     * and setting the descriptor values.
     *
     * @param scopeName
     * @param packageDefinition
     * @param scopeValues
     * @param valueDescriptors
     * @return
     */
    protected Scope newScope(String scopeName, String packageDefinition, List<String> scopeValues, Map<String, List<String>> valueDescriptors) {
        ScopeDefinition def = m_presetService.getScopeDefinition(packageDefinition, scopeName);
        Scope scope = m_presetService.newScope(def);

        scope.addAll(scopeValues);

        if (valueDescriptors != null) {
            scope.getValueDescriptor().putAll(valueDescriptors);
        }

        return scope;
    }

    /**
     * Makes a lazy retrieval of the IPresetItemDataProvider
     * @return
     */
    protected IPresetItemDataProvider getPresetItemDataProvider() {
        // The first contained component that implements the interface is cached. If none does, an
        // exception is thrown on every call until one exists.
        if (m_presetItemDataProvider == null) {
            for (Object element : getAllContainedComponents()) {
                if (element instanceof IPresetItemDataProvider) {
                    m_presetItemDataProvider = (IPresetItemDataProvider) element;
                    break;
                }
            }

            if (m_presetItemDataProvider == null) {
                throw new IllegalStateException("fail to retrieve IPresetItemDataProvider");
            }
        }

        return m_presetItemDataProvider;
    }

    /**
     * Makes a lazy retrieval of the IPresetScopeProvider
     * @return
     */
    protected IPresetScopeProvider getPresetScopeProvider() {
        if (m_presetScopeProvider == null) {
            for (Object element : getAllContainedComponents()) {
                if (element instanceof IPresetScopeProvider) {
                    m_presetScopeProvider = (IPresetScopeProvider) element;
                    break;
                }
            }

            if (m_presetScopeProvider == null) {
                throw new IllegalStateException("fail to retrieve IPresetScopeProvider");
            }
        }

        return m_presetScopeProvider;
    }

    private void completeOnOk() {
        // make sure the scopes are valid
        IPresetScopeProvider provider = getPresetScopeProvider();
        // Invalid scope data sends the user back to the scope tab instead of saving.
        if (!provider.isDataValid()) {
            moveToTab(provider.getComponentId());
            return;
        }

        if (m_bInEditMode) {
            updatePresetPackageAndReturn();
        } else {
            createPresetPackageAndReturn();
        }
    }

    /**
     * Tries to obtain a reference to the presets service.
     */
    private void initPresetService() {
        m_presetService = WDKPresetServiceFactory.getPresetService();

        // A missing service records an error and returns, and initPresetPackage then skips
        // the package lookup.
        if (m_presetService == null) {
            ErrorMessageService.getService().setNonFatalError(this, "PRESETS_NOT_AVAILABLE", null);
            setComponentReturn();
        }
    }

    /**
     * If the specified name is not null, then the matching preset package is retrieved.
     * @param presetPackageName
     */
    private void initPresetPackage(String presetPackageName) {
        // Edit mode is entered only when objectName is non-empty and the lookup succeeds.
        if (m_presetService != null && presetPackageName != null && presetPackageName.length() > 0) {
            try {
                m_presetPackage = m_presetService.getPresetPackageByName(presetPackageName);
                m_bInEditMode = true;
                // The stamp read here is the baseline for the overwrite check in
                // updatePresetPackageAndReturn.
                m_vStamp = m_presetService.getPresetPackageVStamp(m_presetPackage);
            } catch (PresetServiceException pe) {
                ErrorMessageService.getService().setNonFatalError(this, "UNABLE_TO_OPEN_PRESET_PACKAGE", pe);
                setComponentReturn();
            }
        }
    }

    /**
     * We do an O( n ) scan of all preset packages, comparing their scope sets. The changes are
     * *EITHER*:
     *   (a) to insert a new preset package
     *   (b) to change the scope in an edited preset package
     *
     * We need to detect when the user has specified a scope set that clashes with that of an
     * existing preset package, as lookups would become ambiguous.
     * So:
     *     For each Preset Package (other than the one we are editing!)
     *
     *       Do:
     *         - quick check first on list of scope definition names: they have to match! (common case)
     *         - go through the pre-prepared map of [ scope name -> List<scope value> ]'s ('keys'),
     *           and dump them out in pre-prepared List<> of [ key_index -> key value ]'s. Keys
     *           need to be in the same order for both sides, and '*' is used for a field
     *           with no value in a scope set. This is a kind of cross product.
     *
     *  Then, if any key under test matches a key under evaluation, return the package name.
     *
     * The method deliberately leaves the map filled with information about the conflicting scopes
     * in the event of a conflict, so that this can be conveyed to the user in nice terms.
     *
     * @param sbOut if a conflicting package is found, the map is filled with the conflicting data
     * @return the name of the package that causes that clash, or <code>null</code> if no conflict.
     */
    private String getConflictingPackageName(final Map<String, String> sbOut) {
        Map<String, List<String>> myscopes = getNewScopeSetMap(getPresetScopeProvider());
        Set<String> myscopeDefs = myscopes.keySet();
        // With no populated scopes, a clash is never reported. Empty value lists are dropped in
        // populateScopeSetMap, so this also covers scopes that have no values.
        if ( myscopeDefs.isEmpty()) {
            return null;
        }

        List<String[]> myKeys = null;

        // locate the ID of the preset package we are editing
        IDfId packageIdBeingEdited = (null==m_presetPackage)? null: m_presetPackage.getObjectId();

        try {
            for ( PresetPackage xpackage: m_presetService.getAllPresetPackages()) {
                // skip out if its the same package
                IDfId xid = xpackage.getObjectId();
                String packageName = xpackage.getName();
                // Packages without an id or name are skipped, and so is the package being edited,
                // so it does not clash with its own stored scopes. In create mode
                // packageIdBeingEdited is null, and equals(null) fails for every id.
                if ( xid==null  ||  packageName==null  ||  xid.equals(packageIdBeingEdited))  {
                    continue;
                }

                // get the scope for the pp
                final Map<String, List<String>> xpackageScopes = getOldScopeSetMap(xpackage);
                Set<String> xpackageScopeDefs = xpackageScopes.keySet();

                // quick common case.. same number of elements and one side has everything the other has
                if ( myscopeDefs.size() != xpackageScopeDefs.size()) {
                    continue; // common case
                }

                boolean commonSetOK = true;
                for ( String scopeName: myscopeDefs ) {
                    if ( !xpackageScopeDefs.contains( scopeName)) {
                        commonSetOK = false;
                        break;
                    }
                }

                if ( !commonSetOK ) {
                    continue;
                }

                // OK, we have the same set of scope definitions, so the keys must be compared.
                if ( myKeys == null ) {
                    myKeys = getScopeSetKeys(myscopeDefs, myscopes);
                }



                // Passing myscopeDefs, not xpackageScopeDefs, gives the other package's keys the
                // same field order as myKeys. The per-index comparison below relies on that.
                List<String[]> xpackageKeys = getScopeSetKeys(myscopeDefs, xpackageScopes);

                // lets do cross product.. this will take a while.
                boolean foundClash = false;
                for ( String[] myKey: myKeys) {
                    for ( String[] xpackageKey: xpackageKeys) {
                        // test the keys
                        foundClash = true;
                        // quick evaluation. note that this takes into account immediate *
                        for ( int fieldIndex = 0; fieldIndex < myscopeDefs.size(); fieldIndex++ ) {
                            String myVal = myKey[fieldIndex];
                            String xppVal = xpackageKey[fieldIndex];
                            // Exact string match. '*' equals only '*', so an unset field matches
                            // another unset field but not a concrete value.
                            if ( !myVal.equals( xppVal)) {
                                foundClash = false;
                                break;
                            }
                        }

                        // stop evaluating keys again if we have found a clash, after filling out model of clash expected elsewhere
                        if ( foundClash ) {
                            // feed back details in big string bag
                            int myKeyIndex = 0;
                            for ( String myScopeDefinitionName: myscopeDefs ) {
                                String myVal = myKey[myKeyIndex++];
                                sbOut.put( myScopeDefinitionName, myVal);
                            }
                            return packageName;
                        }
                    }
                }
            }
        } catch (PresetServiceException pse ) {
            // A service failure while listing packages becomes unchecked and leaves onOk without a
            // prompt.
            throw new IllegalStateException( pse);
        }

        return null;
    }


    private void createPresetPackageAndReturn() {
        IPresetScopeProvider provider = getPresetScopeProvider();

        String ppName = provider.getPresetPackageName();
        String ppDescription = provider.getPresetPackageDescription();

        // try to create a new package
        try {
            m_presetPackage = m_presetService.newPresetPackage();
        }
        catch (PresetServiceException pe) {
            ErrorMessageService.getService().setNonFatalError(this, "PRESETS_PACKAGE_NOT_AVAILABLE", pe);
            return;
        }

        // now fill in the data
        m_presetPackage.setName(ppName);
        m_presetPackage.setDescription(ppDescription);

        updateScopes();
        updatePresetItems();

        // now let's try to save the newly created package
        try {
            // preset events are held while saving and released in finally
            PresetListener.startHoldPresetEvent();

            m_presetService.savePresetPackage(m_presetPackage, true);
            m_saveObservable.save(m_presetPackage);
            displaySuccessMessage(true);
            setComponentReturn();
        } catch (PresetServiceException pe) {
            Object[] args = new Object[] {WDKPresetContext.getInstance().getPresetRepositoryUserName(),
                WDKPresetContext.getInstance().getPresetRepositoryPath(),
                WDKPresetContext.getInstance().getPresetRepository()};

            ErrorMessageService.getService().setNonFatalError(this, "UNABLE_TO_SAVE_PRESET_PACKAGE", args, pe);
            return;
        } finally {
            PresetListener.endHoldPresetEvent();
        }
    }

    private void updatePresetPackageAndReturn() {
        try {
            // Compares the stored version stamp with the one read in initPresetPackage. Any
            // difference means the package changed since opening, so the user must confirm before
            // overwriting.
            int vStamp = m_presetService.getPresetPackageVStamp( m_presetPackage);
            if ( vStamp == m_vStamp ) {
                // virgin. go ahead and save.
                doUpdatePresetPackageAndReturn();
            } else {
                ArgumentList argList = new ArgumentList();
                argList.add( "title", getString( "MSG_OVERWRITE_TITLE"));
                argList.add( "message", getString( "MSG_OVERWRITE_WARNING"));
                argList.add( "icon", "warning");
                argList.add( "button", new String[] { CONTINUE, "cancel"});
                argList.add( "dontshowagain", "false");

                // pop up dialog giving the user the chance to save or cancel
                IReturnListener listener = new IReturnListener() {
                    public void onReturn(Form form, Map map) {
                        final String btn = (String) map.get( "button");
                        if (btn.equalsIgnoreCase( CONTINUE)) {
                            doUpdatePresetPackageAndReturn();
                        }
                        else
                        {
                            // Cancelling the overwrite prompt closes the component without saving.
                            setComponentReturn();
                        }
                    }
                };
                setComponentNested( "prompt", argList, getContext(), listener);
            }
        }
        catch(PresetServiceException pe) {
            ErrorMessageService.getService().setNonFatalError(this, "UNABLE_TO_OPEN_PRESET_PACKAGE", pe);
            setComponentReturn();
        }
    }

    /**
     * Common to both the direct update and the update after the overwrite prompt. Applies the
     * changes to the package and saves it.
     */
    private void doUpdatePresetPackageAndReturn()
    {
        IPresetScopeProvider provider = getPresetScopeProvider();
        m_presetPackage.setName(provider.getPresetPackageName());
        m_presetPackage.setDescription(provider.getPresetPackageDescription());

        updateScopes();
        updatePresetItems();

        try
        {
            // The same hold and release as on create, so updates notify listeners only after the
            // save attempt.
            PresetListener.startHoldPresetEvent();

            // Observers get the save event only when the save succeeded and the lock was released.
            if (saveExistingPresetPackage()) {
                m_saveObservable.save(m_presetPackage);
                setComponentReturn();
            }
        } finally {
            PresetListener.endHoldPresetEvent();
        }
    }


    private boolean saveExistingPresetPackage() {
        boolean bSaved = false, bLocked = false, bError = false;
            try
            {
                // The package must be locked before saving. If it cannot be locked, nothing is
                // saved and a "locked" error is shown.
                if (m_presetService.lockPresetPackage(m_presetPackage))
                {
                    bLocked = true;
                    m_presetService.savePresetPackage(m_presetPackage, true);
                    bSaved = true;
                    displaySuccessMessage(false);
                }
                else
                {
                    ErrorMessageService.getService().setNonFatalError(this, "PRESETS_PACKAGE_LOCKED", null);
                }
            }
            catch (PresetServiceException pe)
            {
                bError = true;
                ErrorMessageService.getService().setNonFatalError(this, pe.getLocalizedMessage(), pe);
            }
            finally
            {
                // Unlocking is attempted whenever a lock was taken, even after a failed save. A
                // failed unlock reports its error only if no earlier error was reported, so the
                // first error is the one shown.
                if (bLocked)
                {
                    try
                    {
                        m_presetService.unlockPresetPackage(m_presetPackage);
                        bLocked = false;
                    }
                    catch (PresetServiceException pe)
                    {
                        if (!bError)
                        {
                            bError = true;
                            ErrorMessageService.getService().setNonFatalError(this, pe.getLocalizedMessage(), pe);
                        }
                    }
                }
            }

        // Success requires both a completed save and a successful unlock. A saved package that
        // stays locked counts as failure, so the component stays open.
        if (bSaved && !bLocked) {
            return true;
        }

        return false;
    }

    /**
     * Iterates through all the property mappings for all preset items
     * and updates the config data in the new package.
     */
    private void updatePresetItems() {
        try {
            List<PresetItemData> list = java.util.Arrays.asList(getPresetItemDataProvider().getPresetItemData());
            for (PresetItemData itemData : list) {
                boolean bApplicable = isPresetItemApplicable(itemData);
                for ( ItemDataBinding binding: itemData.getItemDataBindings()) {
                    // Bindings of items that are not applicable to the active scopes are removed
                    // even if they carry data. This is the "not saved" result the continue prompt
                    // warns about.
                    if (binding.getConfigData() != null && bApplicable) {
                        m_presetPackage.setConfigData(itemData.getPackageDefinitionName(),
                                itemData.getPresetItemDefinitionId(), binding.getBindingDefinitionId(),
                                binding.getTargetDefinitionIds(), binding.getModifyOperation(), binding.getConfigData());
                    } else {
                        m_presetPackage.removeConfigData(itemData.getPackageDefinitionName(), itemData.getPresetItemDefinitionId(),
                                binding.getBindingDefinitionId());
                    }
                }
            }
        } catch (PresetServiceException pe) {
            // Checked service errors are rethrown unchecked, so a failure partway leaves the
            // earlier bindings already applied to the in-memory package.
            throw new WrapperRuntimeException(pe);
        }
    }

    /**
     * Iterates through all the scope mappings in the scope provider and
     * adds them.
     */
    private void updateScopes() {
        IPresetScopeProvider provider = getPresetScopeProvider();

        ScopeSet scopeSet = m_presetService.newScopeSet();
        boolean bEmptyScopeSet = true;
        for (PresetScope scope : provider.getPresetScopes()) {
            scopeSet.add(newScope(scope.getScopeName(), scope.getPackageDefinitionName(), scope.getScopeValues(), scope
                    .getScopeValueDescriptor()));
            bEmptyScopeSet = false;
        }

        // If there were no scopes set to the ScopeSet then there is no default
        if (!bEmptyScopeSet) {
            m_presetPackage.setConfigScope(scopeSet);
        } else {
            m_presetPackage.setConfigScope(null);
        }
    }

    private void moveToTab(final String tabId) {
        Tabbar tabBar = (Tabbar) getControl("tabs");
        if (tabBar != null) {
            setCurrentComponent(tabId);
            tabBar.setValue(tabId);
            updateTitleControl();
        }
    }

    /**
     * Sends some warning bell like to each registered listener.
     */
    private void changeFocus() {
        m_focusObservable.changeFocus();
    }

    private void updateTitleControl() {
        Label lblTitle = (Label) getControl("title", Label.class);
        Component currentTabComponent = getContainedComponent();

        lblTitle.setLabel(getString("MSG_TITLE") + ": " + currentTabComponent.getString("MSG_TITLE"));
    }

    private void displaySuccessMessage(boolean bNewPackage) {
        String packageName = getPresetScopeProvider().getPresetPackageName();

        if (bNewPackage) {
            MessageService.addMessage(this, "MSG_CREATE_SUCCESS", new Object[] {packageName});
        } else {
            MessageService.addMessage(this, "MSG_UPDATE_SUCCESS", new Object[] {packageName});
        }
    }

    //
    // Static Methods
    //

    /**
     * Returns a map of [scope definition name -> list of values] pairs, taken
     * from the underlying pp.
     *
     * @param apackage
     * @return map of stuff, possibly empty, never null.
     */
    private static Map<String, List<String>> getOldScopeSetMap( PresetPackage apackage) {
        HashMap map = new HashMap();

        ScopeSet scopeSet = apackage.getConfigScope();
        if ( scopeSet == null ) {
            return map;
        }

        for ( Scope ooi: (List<Scope>) (List) scopeSet.getScopes()) {
            populateScopeSetMap(ooi.getScopeDefinition().getName(), ooi.getValues(), map);
        }
        return map;
    }

    /**
     * Returns a map of [scope definition name -> list of values] pairs. This information is
     * gotten from the actual array of scopes the wizard is actually carrying, and does not
     * commit transaction.
     *
     * @param provider scope information
     * @return map of stuff, possibly empty, never null.
     */
    private static Map<String, List<String>> getNewScopeSetMap( IPresetScopeProvider provider) {
        HashMap map = new HashMap();
            for (PresetScope scope : provider.getPresetScopes()) {
                populateScopeSetMap(scope.getScopeName(), scope.getScopeValues(), map);
            }
            return map;
    }

    private static void populateScopeSetMap(String scopeDefName, final List<String> scopeDefValues, final Map<String, List<String>> map) {
        // ! Note important  step: if the pp data access layer is lazy, it will lazy load a parent scope
        // conceptually with zero values. In the editing pp case we would overwrite this and be compared.
        if ( scopeDefValues == null || scopeDefValues.size() <= 0 ) {
            return;
        }

        // The scope name is replaced by its mapped name from WDKPresetContext when that mapping is
        // non-empty. Otherwise the definition name is kept as is, so both sides compare under the
        // same key.
        String oldScopeName = WDKPresetContext.getScopeNameMapping( scopeDefName);
        if ( oldScopeName != null && oldScopeName.length() > 0 ) {
            scopeDefName = oldScopeName;
        }

        List<String> values = map.get( scopeDefName);
        if ( values == null ) {
            values = new ArrayList<String>();
            map.put( scopeDefName, values);
        }

        // The same mapped name can appear more than once, so values are appended rather than
        // replaced.
        values.addAll( scopeDefValues);
    }


    /**
     * Returns the array of keys for a scope set.. This does the cross product of all legal values of
     * scopeSetKeysNames
     * @param scopeSetKeysNames
     * @param sourceScopeMap
     * @return
     */
    private static List<String[]> getScopeSetKeys( Set<String> scopeSetKeysNames, Map<String, List<String>> sourceScopeMap) {
        // fill an array of vectors of values, and then split them out to do the cross product
        List<String[]> scopeKeys = new ArrayList<String[]>();

        int fieldIndex = 0;
        for ( String scopeKeyName: scopeSetKeysNames) {
            List<String> values = sourceScopeMap.get( scopeKeyName);

            // populate the field values.
            populateScopeKeys( scopeKeys, values, scopeSetKeysNames.size(), fieldIndex);
            fieldIndex++;
        }

        return scopeKeys;
    }

    /**
     * Grows the key list by one scope field at a time. When the list is empty, each value becomes
     * a new key with '*' in every other field. Otherwise the first value is written into the
     * existing keys in place, and every later value adds a copy of each existing key with that
     * field changed. Example: for fields [a,b], a=[x,y] gives [x,*],[y,*]. Adding b=[1,2] then
     * yields [x,1],[y,1],[x,2],[y,2].
     */
    private static void populateScopeKeys(List<String[]> scopeKeys, List<String> keyValues, int keyLength, int widthIndex) {
        // A scope with no values adds nothing. The field stays '*' in keys made earlier. If no key
        // exists yet, the next populated field creates the keys.
        if (keyValues == null || keyValues.size() == 0) {
            return;
        }

        if ( widthIndex < 0 || widthIndex >= keyLength ) {
            throw new IllegalArgumentException( "widthIndex is not valid for a key width of "+keyLength);
        }

        List<String[]> newKeys = new ArrayList<String[]>();
        // Only the field with the first non-empty values reaches this branch. It seeds one key per
        // value, so the number of keys equals that value count.
        if ( scopeKeys.size() == 0 ) {
            // we know the scope is empty. Just pop out each key as the first element
            for ( String value: keyValues ) {
                String[] keyNew = new String[ keyLength];
                for ( int keyIndex = 0; keyIndex < keyLength; keyIndex++ ) {
                    if ( keyIndex == widthIndex ) {
                        keyNew[ keyIndex ] = value;
                    } else {
                        keyNew[ keyIndex ] = EMPTY_VALUE;
                    }
                }
                newKeys.add( keyNew);
            }
            // work done
        } else {
            // This is the screwy case, where the source scope values are appended to each newly known values
            boolean first = true;
            for ( String value: keyValues ) {
                // Iterates the keys as they were before this field. New keys go to newKeys and are
                // merged only after the loop, which avoids concurrent modification and keeps the
                // copies from being multiplied again.
                for ( String[] key: scopeKeys ) {
                    // for the first pass, we don't need to realloc.
                    if ( first ) {
                        // Overwriting in place is fine because each pre-existing key still holds
                        // '*' at this index. It replaces the placeholder rather than duplicating
                        // the key.
                        key[ widthIndex ] = value;
                    } else {
                        // create a new key based on copying the pre-existing key, and setting the new field value
                        String[] newKey = new String[keyLength];
                        for ( int keyIndex = 0; keyIndex < keyLength; keyIndex++ ) {
                            if ( keyIndex == widthIndex ) {
                                newKey[keyIndex] = value;
                            } else {
                                newKey[keyIndex] = key[keyIndex];
                            }
                        }
                        newKeys.add( newKey);
                    }
                }
                first = false;
            }
        }

        // update source list
        scopeKeys.addAll( newKeys);
    }

    private void promptForMigration() {
        ArgumentList args = new ArgumentList();
        args.add("title", getString("MSG_MIGRATION_WARNING_TITLE"));
        args.add("message", getString("MSG_PERFORM_MIGRATION"));
        args.add("icon", "warning");
        args.add("button", new String[] {CONTINUE, "cancel"});
        args.add("dontshowagain", "false");

        // pop up dialog giving the user the chance to migrate or cancel
        IReturnListener listener = new IReturnListener() {
            public void onReturn(Form form, Map map) {
                String btn = (String) map.get("button");
                if (btn.equalsIgnoreCase(CONTINUE)) {
                    performMigration();
                }
            }
        };
        setComponentNested("prompt", args, getContext(), listener);
    }

    private void performMigration() {
        ArgumentList args = new ArgumentList();
        args.add("objectName", m_presetPackage.getName());
        args.add("componentArgs", m_presetPackage.getName());
        args.add("type", "dmc_preset_package");
        // This component is the completion listener, and onComplete closes the editor whatever the
        // result.
        ActionService.execute("migratepresets", args, getContext(), this, this);
    }

    private boolean isAclMigrationRequired() {
        boolean bRequired = false;
        PresetItemEditorHelper helper = new PresetItemEditorHelper(null);
        helper.readConfig(PRESET_PERMISSION_COMPONENT_ID);

        // The check runs only when the package has a last-authentication repository. It then looks
        // at the first binding of the permission item's configuration.
        if (m_presetPackage.getLastAuthenticationRepository() != null) {
            // only check for migration if we're switching back to the repository
            String configData = m_presetPackage.getConfigData(helper.getPackageDefinitionName(), helper.getPresetItemDefinitionId(), ((PresetItemEditorHelper.ItemDataBindingDefinition) helper.getItemDataBindingDefinitions().get(0)).getBindingDefinitionId());

            if (configData != null && configData.length() > 0) {
                List entries = AclObjectSelector.configDataToEntries(configData);
                Iterator iter = entries.iterator();
                while (iter.hasNext()) {
                    Entry entry = (Entry) iter.next();
                    // Any entry whose name is an object id marks the package as needing migration.
                    if (DfId.isObjectId(entry.getName())) {
                        bRequired = true;
                        break;
                    }
                }
            }
        }

        return bRequired;
    }

    private List<PresetItemData> getNonApplicableItems() {
        List<PresetItemData> list = new ArrayList<PresetItemData>(0);
        for (PresetItemData presetItem : getPresetItemDataProvider().getPresetItemData()) {
            if (!isPresetItemApplicable(presetItem)) {
                boolean bFound = false;
                for (final ItemDataBinding idb : presetItem.getItemDataBindings()) {
                    // Items that are not applicable and have no config data are not listed, since
                    // there is nothing to drop.
                    if (idb.getConfigData() != null) {
                        bFound = true;
                        break;
                    }
                }
                if (bFound) {
                    list.add(presetItem);
                }
            }
        }
        return list;
    }

    /**
     * Used to notify interested parties that presets have successfully been saved,
     * so they can apply these as appropriate.
     */
    private static class SaveObservable extends Observable {
        void save(final PresetPackage pack) {
            // setChanged is required, otherwise notifyObservers sends nothing.
            setChanged();
            notifyObservers(pack);
        }
    }

    private static class FocusObservable extends Observable {
        void changeFocus() {
            setChanged();
            notifyObservers();
        }
    }
}

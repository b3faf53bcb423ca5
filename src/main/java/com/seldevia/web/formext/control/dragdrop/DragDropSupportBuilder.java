/*
 * Combines a drop target, a drag source and a per-format data provider registry in one object that
 * implements all three drag-drop interfaces. Actions and providers are added directly, or from a
 * config element whose sourceactions, targetactions and dataproviders children name classes that
 * are instantiated reflectively. Registering a provider also records its format in a shared set.
 * The inner DropTarget and DragSource read that set, so they only list actions that have at least
 * one format some provider covers. Adding an action turns the matching enabled flag on. The outer
 * methods check that flag before delegating, and return null or false when it is off. Drag is
 * further gated by the client platform, the browser and the accessibility settings.
 */
package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.dragdrop.IDragSource;
import com.seldevia.web.dragdrop.IDragSourceAction;
import com.seldevia.web.dragdrop.IDropTarget;
import com.seldevia.web.dragdrop.IDropTargetAction;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormProcessor;
import com.seldevia.web.formext.component.Cache;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Implements the DragDrop-Contract for use in an utility object for both
 * IDragSource and IDropTarget. Supports providing different implementations for
 * the IDragDropDataProvider data formats.
 * 
 */
public class DragDropSupportBuilder implements IDragDropDataProvider, IDropTarget, IDragSource {

    /**
     * Maps each format class to the single provider that serves it. The map is created lazily on
     * the first add, so every reader treats a null map as having no providers.
     */
    private class DragDropDataProviderAggregator implements IDragDropDataProvider {

        private HashMap m_dragDropDataProviders;

        public DragDropDataProviderAggregator() {
            m_dragDropDataProviders = null;
        }

        /**
         * @see com.seldevia.web.dragdrop.IDragDropDataProvider#getDragDropData(Class,
         *      java.lang.String)
         */
        public IDragDropData getDragDropData(Class format, String name) {
            // Rejects a format class that is not an IDragDropData subtype before any lookup, so a
            // wrong format throws instead of returning null the way an unregistered format does.
            if (IDragDropData.class.isAssignableFrom(format) == false)
                throw new WrapperRuntimeException("Format class must implement " + IDragDropData.class.getName());

            IDragDropData ddData = null;
            if (m_dragDropDataProviders != null) {
                // Lookup uses the exact format class as the key, so a provider registered for a
                // supertype is not found for a subtype.
                IDragDropDataProvider ddDataProvider = (IDragDropDataProvider) m_dragDropDataProviders.get(format);
                if (ddDataProvider != null) {
                    ddData = ddDataProvider.getDragDropData(format, name);
                }
            }
            // Null when no map exists yet or no provider is registered for this format.
            return ddData;
        }

        public void addDragDropDataProvider(Class format, IDragDropDataProvider provider) {
            if (IDragDropData.class.isAssignableFrom(format) == false)
                throw new WrapperRuntimeException("Format class must implement " + IDragDropData.class.getName());

            if (null == m_dragDropDataProviders)
                m_dragDropDataProviders = new HashMap();
            // Registering a second provider for the same format replaces the first one.
            m_dragDropDataProviders.put(format, provider);
        }

        /**
         * @see com.seldevia.web.dragdrop.IDragDropDataProvider#isFormatSupportedForItem(java.lang.Class,
         *      java.lang.String)
         */
        public SupportOptions isFormatSupportedForItem(Class format, String name) {
            if (IDragDropData.class.isAssignableFrom(format) == false)
                throw new WrapperRuntimeException("Format class must implement " + IDragDropData.class.getName());

            // Returned unchanged when no provider is registered for the format.
            SupportOptions supportOptions = new SupportOptions(false, false);
            if (m_dragDropDataProviders != null) {
                IDragDropDataProvider ddDataProvider = (IDragDropDataProvider) m_dragDropDataProviders.get(format);
                if (ddDataProvider != null) {
                    supportOptions = ddDataProvider.isFormatSupportedForItem(format, name);
                }
            }
            return supportOptions;
        }

        /**
         * @see com.seldevia.web.dragdrop.IDragDropDataProvider#getFormats()
         */
        public Class[] getFormats() {
            // Stays null rather than becoming an empty array when there are no providers, so
            // callers must check for null.
            Class[] classes = null;
            if (m_dragDropDataProviders != null) {
                int iSize = m_dragDropDataProviders.size();
                if (iSize > 0) {
                    classes = new Class[iSize];
                    Iterator iterator = m_dragDropDataProviders.keySet().iterator();
                    // The index advances in step with the key iterator; the array was sized from
                    // the same map, so each key gets exactly one slot, in the HashMap's
                    // unspecified order.
                    for (int i = 0; iterator.hasNext(); i++) {
                        classes[i] = (Class) iterator.next();
                    }
                }
            }

            return classes;
        }

        /**
         * returns an Iterator over all DataProviders
         */
        public Iterator getDragDropDataProviders() {
            Iterator dataProvidersIterator = null;
            if (m_dragDropDataProviders != null) {
                dataProvidersIterator = m_dragDropDataProviders.values().iterator();
            }
            else {
                // Returns an empty iterator instead of null, so callers can loop without checking.
                dataProvidersIterator = Collections.EMPTY_LIST.iterator();
            }
            return dataProvidersIterator;
        }
    }

    /**
     * Encapsulates the DragDrop-Target functionality
     */
    private class DropTarget implements IDropTarget {
        /**
         * Actions are keyed by their name. Hashtable rejects null keys and values, so adding an
         * action whose name is null throws NullPointerException.
         */
        private Hashtable m_actions;

        DropTarget() {
            m_actions = new Hashtable();
        }

        /**
         * @see com.seldevia.web.dragdrop.IDropTarget#isDropEnabled()
         */
        public boolean isDropEnabled() {
            // Reads the outer builder's flag, so setDropTargetEnabled takes effect here without
            // replacing this object.
            return m_dropTargetEnabled;
        }

        /**
         * Returns drop target actions which returns supported formats that are
         * supported by the data providers
         * 
         * @see com.seldevia.web.dragdrop.IDropTarget#getDropTargetActions()
         */
        public IDropTargetAction[] getDropTargetActions() {
            Vector actions = new Vector();
            Enumeration enumerator = m_actions.elements();
            for (; enumerator.hasMoreElements();) {
                IDropTargetAction action = (IDropTargetAction) enumerator.nextElement();

                // check if action supports format
                Class[] formats = action.getTargetFormats();
                // An action is listed when at least one of its target formats has a registered
                // provider. For example, an action with formats {A, B} is listed when only B is
                // registered. An action with an empty format array is never listed.
                boolean bSupported = false;
                for (int iDataFormat = 0; iDataFormat < formats.length; iDataFormat++) {
                    if (m_dataProviderSupportedFormats.contains(formats[iDataFormat])) {
                        bSupported = true;
                        break;
                    }
                }
                if (bSupported)
                    actions.add(action);
            }

            // Yields an empty array, never null, when no action qualifies.
            return (IDropTargetAction[]) actions.toArray(new IDropTargetAction[0]);
        }

        /**
         * @see com.seldevia.web.dragdrop.IDropTarget#executeDropTargetAction(com.seldevia.web.form.Form,
         *      java.lang.String, java.lang.String,
         *      com.seldevia.web.dragdrop.IDragDropDataProvider[],
         *      com.seldevia.web.dragdrop.IDragDropDataProvider,
         *      java.lang.String[], java.lang.String)
         */
        public boolean executeDropTargetAction(Form form, String actionName, String target, IDragDropDataProvider[] dataProviders, IDragDropDataProvider destinationProvider, String[] targetNames,
                String userInfo)

        {
            boolean bRet = false;
            // An unknown action name leaves the result false.
            IDropTargetAction action = (IDropTargetAction) m_actions.get(actionName);
            if (action != null) {
                bRet = action.execute(form, target, dataProviders, destinationProvider, targetNames, userInfo);
            }
            // refresh action source and target data and return success result
            if (bRet && form != null) {
                // Only a successful action with a non-null form marks the top form for a data
                // refresh. In a portal environment, the session's cache is also invalidated and
                // every form in the session is refreshed.
                form.getTopForm().setRefreshDataRequired(true, true);
                if (EnvironmentService.getEnvironment().isPortalEnvironment()) {
                    Cache.invalidate(form.getPageContext().getSession());
                    FormProcessor.refreshFormsInSession(form.getPageContext().getSession());
                }
            }
            return bRet;
        }

        public void addAction(IDropTargetAction action) {
            // An action with the same name replaces the earlier one.
            m_actions.put(action.getName(), action);
        }

    }

    /**
     * Encapsulates the DragDrop-Source functionality
     */
    private class DragSource implements IDragSource {
        private Hashtable m_actions;

        DragSource() {
            m_actions = new Hashtable();
        }

        /**
         * Returns true if m_dragSourceEnabled value is true, i.e. if the drag is
         * enabled.
         */
        public boolean isDragEnabled() {
            // Returns the raw flag, without the client and accessibility checks that the outer
            // isDragEnabled applies.
            return m_dragSourceEnabled;
        }

        /**
         * Returns drag source actions which returns supported formats that are
         * supported by the data providers
         */
        public IDragSourceAction[] getDragSourceActions() {
            Vector actions = new Vector();
            Enumeration enumerator = m_actions.elements();
            for (; enumerator.hasMoreElements();) {
                IDragSourceAction action = (IDragSourceAction) enumerator.nextElement();

                // check if action supports format
                Class[] formats = action.getSourceFormats();

                // Uses the same filtering rule as the drop target, but checks the action's source
                // formats.
                boolean bSupported = false;
                for (int iDataFormat = 0; iDataFormat < formats.length; iDataFormat++) {
                    if (m_dataProviderSupportedFormats.contains(formats[iDataFormat])) {
                        bSupported = true;
                        break;
                    }
                }
                if (bSupported)
                    actions.add(action);
            }

            return (IDragSourceAction[]) actions.toArray(new IDragSourceAction[0]);
        }

        /**
         * @see com.seldevia.web.dragdrop.IDragSource#executeDragSourceAction(com.seldevia.web.form.Form,
         *      java.lang.String, java.lang.String,
         *      com.seldevia.web.dragdrop.IDragDropDataProvider[],
         *      com.seldevia.web.dragdrop.IDragDropDataProvider,
         *      java.lang.String[], java.lang.String)
         */
        public boolean executeDragSourceAction(Form form, String actionName, String source, IDragDropDataProvider[] dataProviders, IDragDropDataProvider destinationProvider, String[] sourceNames,
                String userInfo)

        {
            // Starts true, so an unknown action name makes the call report success even though
            // nothing runs, while the drop side reports false in that case.
            boolean bRet = true;
            IDragSourceAction action = (IDragSourceAction) m_actions.get(actionName);
            if (action != null) {
                bRet = action.execute(form, source, dataProviders, destinationProvider, sourceNames, userInfo);
            }
            return bRet;
        }

        public void addAction(IDragSourceAction action) {
            m_actions.put(action.getName(), action);
        }
    }

    /**
     * DragDropDataProviderAggregator for different data formats
     */
    private DragDropDataProviderAggregator m_dragDropDataProvider = new DragDropDataProviderAggregator();

    /**
     * Set of supported formats by the DragDropDataProviderAggregator
     */
    private HashSet m_dataProviderSupportedFormats = new HashSet();

    /**
     * The DragDropTarget
     */
    private DropTarget m_dropTarget = new DropTarget();

    /**
     * Determines if the "Drop" is enabled, i.e. users can drop on your page.
     */
    private boolean m_dropTargetEnabled = false;

    /**
     * The DragDropSource
     */
    private DragSource m_dragSource = new DragSource();

    /**
     * Determines if the "Drag" is enabled, i.e. users can drag on your page.
     * Drag is only reported as enabled for Internet Explorer on Windows.
     */
    private boolean m_dragSourceEnabled = false;

    /**
     * Creates an empty builder; actions and data providers are added
     * afterwards.
     */
    public DragDropSupportBuilder() {
    }

    public DragDropSupportBuilder(IConfigElement constructorParams) {
        // A null element leaves the builder empty, because initialize skips everything when given
        // null.
        initialize(constructorParams);
    }

    /**
     * Returns DragDropData
     */
    public IDragDropData getDragDropData(Class format, String name) {
        // Delegates to whichever aggregator is current; after clearDragDropDataProviders this is a
        // fresh, empty one.
        return m_dragDropDataProvider.getDragDropData(format, name);
    }

    /**
     * Returns support format options
     */
    public SupportOptions isFormatSupportedForItem(Class format, String name) {
        return m_dragDropDataProvider.isFormatSupportedForItem(format, name);
    }

    /**
     * Returns Supported Formats
     */
    public Class[] getFormats() {
        return m_dragDropDataProvider.getFormats();
    }

    /**
     * Returns true if target is enabled
     */
    public boolean isDropEnabled() {
        return m_dropTargetEnabled;
    }

    /**
     * Returns drop target actions for data formats supported by the
     * data-providers
     */
    public IDropTargetAction[] getDropTargetActions() {
        // Distinguishes null (drop disabled) from an empty array (drop enabled but no action has a
        // provided format).
        if (isDropEnabled())
            return m_dropTarget.getDropTargetActions();
        else
            return null;
    }

    /**
     * Execute the target action
     */
    public boolean executeDropTargetAction(Form form, String actionName, String target, IDragDropDataProvider[] dataProviders, IDragDropDataProvider destinationProvider, String[] targetNames,
            String userInfo)

    {
        // When drop is disabled, returns false without looking up the action, so neither the
        // action nor the form refresh runs.
        if (isDropEnabled())
            return m_dropTarget.executeDropTargetAction(form, actionName, target, dataProviders, destinationProvider, targetNames, userInfo);
        else
            return false;
    }

    /**
     * Returns true if the Drag is enabled
     */
    public boolean isDragEnabled() {
        boolean ret = true;
        
        ClientInfo info = ClientInfoService.getInfo();
        // Drag is reported off when all accessibility options are on, the platform is not Windows,
        // or the browser is not MSIE. For example, MSIE on Windows with accessibility off returns
        // the stored flag, while the same browser on another platform returns false even if the
        // flag is true.
        if (AccessibilityService.isAllAccessibilitiesEnabled() || (info.isPlatform(ClientInfo.WIN) == false) || (info.isBrowser(ClientInfo.MSIE) == false)) {
            ret = false;
        }
        else {
        
            return m_dragSourceEnabled;
        }

        return ret;
    }

    /**
     * Returns drag source actions for data formats supported by the
     * data-providers
     */
    public IDragSourceAction[] getDragSourceActions() {
        // Goes through the client checks, so the same builder can return actions for one client
        // and null for another.
        if (isDragEnabled())
            return m_dragSource.getDragSourceActions();
        else
            return null;
    }

    /**
     * Executes drag source actions
     */
    public boolean executeDragSourceAction(Form form, String actionName, String source, IDragDropDataProvider[] dataProviders, IDragDropDataProvider destinationProvider, String[] sourceNames,
            String userInfo)

    {
        // Returns false without running anything when drag is off for this client or by flag.
        if (isDragEnabled())
            return m_dragSource.executeDragSourceAction(form, actionName, source, dataProviders, destinationProvider, sourceNames, userInfo);
        else
            return false;
    }

    /**
     * Initializes the elements of DragDropSupportBuilder
     */
    public void initialize(IConfigElement constructorParams) {
        // Reads source actions, then target actions, then data providers; a missing child element
        // is skipped.
        if (constructorParams != null) {
            IConfigElement ce = null;
            ce = constructorParams.getChildElement("sourceactions");
            if (ce != null)
                setupSourceActions(ce);
            ce = constructorParams.getChildElement("targetactions");
            if (ce != null)
                setupTargetActions(ce);
            ce = constructorParams.getChildElement("dataproviders");
            if (ce != null)
                setupDataProviders(ce);
        }
    }

    /**
     * adds a custom drag action and enables dragging
     * 
     * @param action
     *            IDragSourceAction to add
     */
    public void addDragSourceAction(IDragSourceAction action) {
        // Adding any source action switches drag on; nothing later in this class switches it off
        // except setDragSourceEnabled(false).
        setDragSourceEnabled(true);
        m_dragSource.addAction(action);
    }

    /**
     * adds a custom drop action and enables dropping
     * 
     * @param action
     *            IDropTargetAction to add
     */
    public void addDropTargetAction(IDropTargetAction action) {
        setDropTargetEnabled(true);
        m_dropTarget.addAction(action);
    }

    /**
     * adds a custom data provider for the given format
     * 
     * @param format
     *            data format
     * @param provider
     *            IDragDropDataProvider to add
     */
    public void addDragDropDataProvider(Class format, IDragDropDataProvider provider) {
        m_dragDropDataProvider.addDragDropDataProvider(format, provider);
        // The format is recorded only after the aggregator accepts it. If the aggregator throws
        // for a format that is not IDragDropData, the shared set stays unchanged.
        m_dataProviderSupportedFormats.add(format);
    }

    /**
     * Returns an iterator over all dragdropdataproviders
     */
    public Iterator getDragDropDataProviders() {
        return m_dragDropDataProvider.getDragDropDataProviders();
    }

    /**
     * setter method for m_dropTargetEnabled
     * 
     * @param enabled
     *            true or false
     */

    public void setDropTargetEnabled(boolean enabled) {
        m_dropTargetEnabled = enabled;
    }

    /**
     * setter method for m_dragSourceEnabled
     * 
     * @param enabled
     *            true or false
     */

    public void setDragSourceEnabled(boolean enabled) {
        m_dragSourceEnabled = enabled;
    }

    /**
     * Clean-up existing IDragSourceActions
     */
    public void clearDragSourceActions() {
        // Replaces the holder, dropping all its actions. The enabled flag is kept, so
        // getDragSourceActions then returns an empty array rather than null.
        m_dragSource = new DragSource();
    }

    /**
     * Clean-up existing IDropTargetActions
     */
    public void clearDropTargetActions() {
        // Drops every target action while leaving the drop flag as it was.
        m_dropTarget = new DropTarget();
    }

    /**
     * Clean-up existing DragDropDataProviders
     */
    public void clearDragDropDataProviders() {
        // Resets the aggregator and the format set together. A stale set would keep listing
        // actions whose formats no longer have a provider.
        m_dragDropDataProvider = new DragDropDataProviderAggregator();
        m_dataProviderSupportedFormats.clear();
    }

    private void setupDataProviders(IConfigElement ce) {
        Iterator it = ce.getChildElements("dataprovider");
        while (it.hasNext()) {
            IConfigElement child = (IConfigElement) it.next();
            // Both child values are fully qualified class names. The provider class must have an
            // accessible no-argument constructor for newInstance.
            String format = child.getChildValue("format");
            String provider = child.getChildValue("provider");
            try {
                // A failure stops the loop and leaves providers added earlier in place. A provider
                // class of the wrong type fails the cast with ClassCastException, which is not
                // wrapped.
                addDragDropDataProvider(Class.forName(format), (IDragDropDataProvider) Class.forName(provider).newInstance());
            }
            catch (ClassNotFoundException e) {
                throw new WrapperRuntimeException("Could not create object instance", e);
            }
            catch (InstantiationException e) {
                throw new WrapperRuntimeException("Could not create object instance", e);
            }
            catch (IllegalAccessException e) {
                throw new WrapperRuntimeException("Could not create object instance", e);
            }
        }
    }

    private void setupSourceActions(IConfigElement ce) {
        // Enables drag even when the element has no sourceaction children. The target side enables
        // drop only through addDropTargetAction, once per child.
        setDragSourceEnabled(true);
        Iterator it = ce.getChildElements("sourceaction");
        while (it.hasNext()) {
            // Each child's text is a class name, instantiated through its no-argument constructor.
            String sourceClass = ((IConfigElement) it.next()).getValue();
            try {
                addDragSourceAction((IDragSourceAction) Class.forName(sourceClass).newInstance());
            }
            catch (ClassNotFoundException e) {
                throw new WrapperRuntimeException("Could not create object instance", e);
            }
            catch (InstantiationException e) {
                throw new WrapperRuntimeException("Could not create object instance", e);
            }
            catch (IllegalAccessException e) {
                throw new WrapperRuntimeException("Could not create object instance", e);
            }
        }
    }

    private void setupTargetActions(IConfigElement ce) {
        // With no targetaction children, the drop flag keeps its current value.
        Iterator it = ce.getChildElements("targetaction");
        while (it.hasNext()) {
            String targetClass = ((IConfigElement) it.next()).getValue();
            try {
                // Each added action also enables drop. The cast fails unwrapped if the class is
                // not an IDropTargetAction.
                addDropTargetAction((IDropTargetAction) Class.forName(targetClass).newInstance());
            }
            catch (ClassNotFoundException e) {
                throw new WrapperRuntimeException("Could not create object instance", e);
            }
            catch (InstantiationException e) {
                throw new WrapperRuntimeException("Could not create object instance", e);
            }
            catch (IllegalAccessException e) {
                throw new WrapperRuntimeException("Could not create object instance", e);
            }
        }
    }
}

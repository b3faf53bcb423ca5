/*
 * Keeps the web configuration in step with preset packages from the preset services. At
 * application start and after each configuration refresh, it starts the sync service, registers
 * itself for preset events, and turns every package into a config element added through
 * ConfigService. A turned-off preset switch undoes both registrations. Incoming events either add
 * new packages or, when any event carries an old package, drop all modifications. A static handle
 * to the registered instance lets callers hold events and release them later on a timer thread.
 * Each package becomes a scope XML string that is parsed back into a DOM-backed ConfigElement.
 */
package com.seldevia.web.preset;

import com.seldevia.fc.internal.xml.XMLUtilsFactory;
import com.seldevia.services.preset.PresetEvent;
import com.seldevia.services.preset.PresetEventListener;
import com.seldevia.services.preset.PresetEventNotificationService;
import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.PresetSyncService;
import com.seldevia.services.preset.definition.ConfigTargetDefinition;
import com.seldevia.services.preset.definition.ScopeDefinition;
import com.seldevia.services.preset.instance.ItemData;
import com.seldevia.services.preset.instance.PresetItem;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.preset.instance.Scope;
import com.seldevia.services.preset.instance.ScopeSet;
import com.seldevia.web.env.IApplicationListener;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.ConfigElement;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigRefreshListener;
import com.seldevia.web.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PresetListener implements PresetEventListener, IConfigRefreshListener, IApplicationListener {
    /**
     * Set once this instance is added to the event notification service, so enable and disable
     * each register or unregister it at most once.
     */
    private boolean m_bPresetListenerAdded;
    /**
     * True only after startSync succeeded and until stopSync succeeds; a failed start leaves it
     * false, so the next enable tries again.
     */
    private boolean m_bSyncServiceStarted;
    /**
     * Raised by onPostRefresh while it enables and applies presets; notify returns at once while
     * it is set.
     */
    private volatile boolean m_bRefreshing;
    private static final String REPLACE = "replace";
    private static final String INSERT_AFTER = "insertafter";
    private static final String INSERT_BEFORE = "insertbefore";
    private static final String INSERT = "insert";
    private static final String REMOVE = "remove";
    private static final String MODIFIES = "modifies";
    private static final String PATH = "path";
    /**
     * While true, notify queues incoming events in m_heldEvents instead of applying them; both
     * fields are guarded by this instance's lock.
     */
    private boolean m_bHoldEvent;
    private List<PresetEvent> m_heldEvents;
    /**
     * Created lazily as a daemon timer by the first endHoldEvent that has events to release, then
     * reused.
     */
    private Timer m_timer;
    /**
     * The instance currently registered with the event service, or null; read by the static hold
     * methods under the class lock.
     */
    private static PresetListener g_registeredListener = null;

    public PresetListener() {
        m_bPresetListenerAdded = false;
        m_bSyncServiceStarted = false;
        m_bRefreshing = false;
        m_bHoldEvent = false;
        m_heldEvents = new ArrayList<>();
        m_timer = null;
    }

    /**
     * Any event carrying an old package ends the call after removeAllModifications, so packages
     * collected from earlier events in the same array are not added. Otherwise every new package
     * is gathered and added in one config element. Example: events [new A, new B] add one config
     * with two scope children, while [new A, old B] adds nothing.
     */
    public synchronized void notify(PresetEvent revent[]) {
        // Both this method and onPostRefresh lock this instance, so the flag only catches notify
        // calls made on the refreshing thread itself during enablePresets or applyPresets; those
        // events are dropped, not held.
        if (m_bRefreshing) {
            return;
        }
        if (m_bHoldEvent) {
            for (PresetEvent event : revent) {
                m_heldEvents.add(event);
            }

            return;
        }
        // The service itself is not used below; a null result just stops processing before any
        // config change.
        PresetService presetService = WDKPresetServiceFactory.getPresetService();
        if (presetService == null) {
            if (Trace.PRESET) {
                Trace.println("PresetListener::notify() : Unable to create the PresetService. Presets will not be applied.");
            }
            return;
        }
        List list = new ArrayList();
        for (PresetEvent event : revent) {
            PresetPackage oldPkg = event.getOldPresetPackage();
            PresetPackage newPkg = event.getNewPresetPackage();
            if (oldPkg != null) {
                if (Trace.PRESET) {
                    Trace.println("PresetListener::notify(). Calling ConfigService.refresh() to reload presets...");
                }
                ConfigService.removeAllModifications();
                return;
            }
            if (newPkg != null) {
                list.add(newPkg);
            }
        }

        // Failures are traced, not thrown, so the notifying service never sees them.
        if (list.size() > 0) {
            if (Trace.PRESET) {
                Trace.println("PresetListener::notify(). Calling ConfigService.addConfigDOMObject() to add new presets...");
            }
            try {
                ConfigService.addConfigDOMObject(makePresetPackageConfigElement((PresetPackage[]) list.toArray(new PresetPackage[list.size()])));
            } catch (PresetServiceException e) {
                Trace.error("PresetListener::notify() failed.", e);
            } catch (IllegalStateException e) {
                Trace.error("PresetListener::notify() failed", e);
            }
        }
    }

    /**
     * Called by ConfigService after a refresh, because notifyApplicationStart registers this
     * object as a refresh listener. The finally block clears the refreshing flag even when
     * applying throws.
     */
    public synchronized void onPostRefresh() {
        if (!PresetUtils.isPresetsTurnedOn()) {
            disablePresets();
            return;
        }
        try {
            m_bRefreshing = true;
            enablePresets();
            applyPresets();
        } finally {
            m_bRefreshing = false;
        }
    }

    /**
     * Registering for refreshes comes first and happens even with presets off, so a later refresh
     * can still turn presets on through onPostRefresh.
     */
    public void notifyApplicationStart(ServletContext ctx) {
        ConfigService.addRefreshListener(this);
        if (PresetUtils.isPresetsTurnedOn()) {
            enablePresets();
            applyPresets();
        }
    }

    public void notifyApplicationFinish(ServletContext ctx) {
        disablePresets();
    }

    /**
     * Packages whose scope element comes back null (no parser, or no config scope) are skipped, so
     * the result may be an empty config element; a parse failure in any one package aborts the
     * whole call.
     */
    public static IConfigElement makePresetPackageConfigElement(PresetPackage pps[])
            throws PresetServiceException {
        IConfigElement configElement = new ConfigElement("config", "");
        for (PresetPackage presetPackage : pps) {
            IConfigElement localRootElement = makePresetPackageScopeElement(presetPackage);
            if (localRootElement != null) {
                configElement.addChildElement(localRootElement);
            }
        }
        return configElement;
    }

    private void enablePresets() {
        // Sync start is retried on every enable until it succeeds, while listener registration is
        // marked done even when no notification service exists, so that is not retried.
        if (!isPresetSyncServiceStarted()) {
            startPresetSyncService();
        }
        if (!m_bPresetListenerAdded) {
            PresetEventNotificationService eventNotificationService = WDKPresetServiceFactory.getPresetEventNotificationService();
            if (eventNotificationService != null) {
                eventNotificationService.addListener(this, true);
                setSystemListener(this);
            }
            m_bPresetListenerAdded = true;
        }
    }

    private void disablePresets() {
        // m_bPresetListenerAdded is cleared even if the notification service is now null.
        if (isPresetSyncServiceStarted()) {
            stopPresetSyncService();
        }
        if (m_bPresetListenerAdded) {
            PresetEventNotificationService npsi = WDKPresetServiceFactory.getPresetEventNotificationService();
            if (npsi != null) {
                npsi.removeListener(this);
                setSystemListener(null);
            }
            m_bPresetListenerAdded = false;
        }
    }

    /**
     * Static synchronized methods lock the class, not the instance; startHoldPresetEvent keeps
     * that lock while the instance method takes the instance lock.
     */
    private synchronized static void setSystemListener(PresetListener listener) {
        g_registeredListener = listener;
    }

    /**
     * Does nothing when no listener is registered, so events are only held while presets are
     * enabled; held events queue until endHoldPresetEvent.
     */
    public synchronized static void startHoldPresetEvent() {
        if (g_registeredListener != null) {
            g_registeredListener.startHoldEvent();
        }
    }

    /**
     * Releases held events through endHoldEvent, which delivers them about one second later on the
     * timer thread.
     */
    public synchronized static void endHoldPresetEvent() {
        if (g_registeredListener != null) {
            g_registeredListener.endHoldEvent();
        }
    }

    /**
     * Sync runs before loading so getAllPresetPackages sees the synced packages; a sync failure is
     * traced and loading continues with what the service has.
     */
    private void applyPresets() {
        PresetService presetService = WDKPresetServiceFactory.getPresetService();
        if (presetService == null) {
            if (Trace.PRESET) {
                Trace.println("PresetListener::notifyApplicationStart() : Unable to create the PresetService. Presets will not be applied.");
            }
            return;
        }
        try {
            if (isPresetSyncServiceStarted()) {
                PresetSyncService presetSyncService = WDKPresetServiceFactory.getPresetSyncService();
                if (presetSyncService != null) {
                    presetSyncService.sync();
                }
            }
        } catch (PresetServiceException e) {
            Trace.error("Unable to access the PresetSyncService", e);
        }
        try {
            if (Trace.PRESET) {
                Trace.println("PresetListener::applyPresets(). Loading and applying presets ...");
            }
            // Every package the service holds is added again as one config element on each call,
            // at start and after each refresh.
            ConfigService.addConfigDOMObject(makePresetPackageConfigElement(presetService.getAllPresetPackages()));
        } catch (PresetServiceException e) {
            Trace.error("PresetListener::applyPresets failed.", e);
        } catch (IllegalStateException e) {
            Trace.error("PresetListener::applyPresets failed", e);
        }
    }

    private void stopPresetSyncService() {
        // The started flag stays set if stopSync throws or no sync service exists, so a later
        // disable tries again.
        if (!isPresetSyncServiceStarted()) {
            return;
        }
        if (Trace.PRESET) {
            Trace.println("PresetListener::stopPresetSyncService(). Stopping the PresetSyncService...");
        }
        PresetSyncService presetSyncService = WDKPresetServiceFactory.getPresetSyncService();
        if (presetSyncService != null) {
            try {
                presetSyncService.stopSync();
                m_bSyncServiceStarted = false;
            } catch (PresetServiceException e) {
                Trace.error("PresetListener: stopPresetSyncService failed.", e);
            }
        }
    }

    private void startPresetSyncService() {
        if (Trace.PRESET) {
            Trace.println("PresetListener::startPresetSyncService(). Starting the PresetSyncService...");
        }
        PresetSyncService presetSyncService = WDKPresetServiceFactory.getPresetSyncService();
        if (presetSyncService != null) {
            try {
                presetSyncService.startSync();
                m_bSyncServiceStarted = true;
            } catch (PresetServiceException e) {
                Trace.error("PresetListener: startPresetSyncService failed.", e);
            } catch (Exception e) {
                Trace.error("PresetListener: startPresetSyncService failed.", e);
            }
        } else {
            Trace.error(
                    "PresetListener: Unable to create the PresetSyncService. The presets repository may be unavailable or incorrectly configured.",
                    null);
        }
    }

    private boolean isPresetSyncServiceStarted() {
        return m_bSyncServiceStarted;
    }

    /**
     * Returns null when no DOM parser is available or the package has no config scope. Malformed
     * generated XML becomes a PresetServiceException naming the package. The parsed document's
     * root, the scope element, backs the returned ConfigElement.
     */
    private static IConfigElement makePresetPackageScopeElement(PresetPackage pp)
            throws PresetServiceException {
        DocumentBuilder parser = (new XMLUtilsFactory()).getParserFactory().getDOMParser();
        if (parser == null) {
            return null;
        }
        String xmlString = makePresetScopeElementXmlString(pp);
        if (xmlString == null || xmlString.length() <= 0) {
            return null;
        }
        InputSource is = new InputSource(new StringReader(xmlString));
        Document configDoc;
        try {
            configDoc = parser.parse(is);
        } catch (SAXException e) {
            throw new PresetServiceException("Preset parser error processing preset '" + pp
                    .getName() + "'", e);
        } catch (IOException e) {
            throw new PresetServiceException(e.getMessage(), e);
        }
        return new ConfigElement(configDoc.getDocumentElement(), null);
    }

    private static String makePresetScopeElementXmlString(PresetPackage pp) {
        ScopeSet scopeSet = pp.getConfigScope();
        if (scopeSet == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        sb.append("<");
        sb.append("scope");
        sb.append(" ");
        List mapped = scopeSet.getScopes();
        // Keyed by the mapped scope name, so two scopes mapping to the same name merge their
        // values into one attribute.
        Map scopeValues = new HashMap(mapped.size());
        for (Object aMapped : mapped) {
            Scope scope = (Scope) aMapped;
            ScopeDefinition scopeDefinition = scope.getScopeDefinition();
            if (scopeDefinition != null) {
                String scopeName = scopeDefinition.getName();
                // A non-empty mapping replaces the definition name as the attribute name; the
                // location test below still uses the unmapped name.
                String mappedName = WDKPresetContext.getScopeNameMapping(scopeName);
                if (mappedName != null && mappedName.length() > 0) {
                    scopeName = mappedName;
                }

                // a location is compared by its folder path, which the value descriptor holds beside the folder id
                List values = "location".equals(scopeDefinition.getName())
                        ? Collections.singletonList(getLocationScopeValues(scope)) : scope.getValues();
                List scopeValueList = (List) scopeValues.get(scopeName);
                if (scopeValueList == null) {
                    scopeValueList = new ArrayList(values);
                    scopeValues.put(scopeName, scopeValueList);
                } else {
                    scopeValueList.addAll(values);
                }
            }
        }

        // Attribute order follows HashMap iteration and is not fixed; the loop's update step
        // appends a space after every attribute.
        Iterator scopeValueIterator = scopeValues.entrySet().iterator();
        Map.Entry scopeValueEntry;
        for (; scopeValueIterator.hasNext(); sb
                .append(" "))
        {
            scopeValueEntry = (Map.Entry) scopeValueIterator.next();
            String scopeName = (String) scopeValueEntry.getKey();
            // Values are joined with commas and written between single quotes as they are, without
            // escaping.
            String scopeValue = StringUtil.join((List) scopeValueEntry.getValue(), ",");
            sb.append(scopeName);
            sb.append("='");
            sb.append(scopeValue);
            sb.append("'");
        }

        sb.append(">");
        for (Iterator iterator = pp.getItems().iterator(); iterator.hasNext(); ) {
            PresetItem presetItem = (PresetItem) iterator.next();
            List itemData = presetItem.getItemData();
            Iterator itemDataIterator = itemData.iterator();
            while (itemDataIterator.hasNext()) {
                ItemData item = (ItemData) itemDataIterator.next();
                String opName = getModificationOperation(item.getModifyOperation());
                List targets = item.getConfigTargetDefinitions();
                Iterator targetIterator = targets.iterator();
                while (targetIterator.hasNext()) {
                    ConfigTargetDefinition target = (ConfigTargetDefinition) targetIterator.next();
                    String elementName = target.getName();
                    String modifies = target.getInputSource();
                    String path = target.getPathExpression();
                    // An unknown operation code gives null, and all of that item's targets are
                    // left out.
                    if (opName != null) {
                        sb.append("<");
                        sb.append(elementName);
                        sb.append(" ");
                        sb.append("modifies");
                        sb.append("='");
                        sb.append(modifies);
                        sb.append("'>");
                        sb.append("<");
                        sb.append(opName);
                        sb.append(" ");
                        sb.append("path");
                        sb.append("='");
                        sb.append(path);
                        sb.append("'>");
                        // Config data is written as raw markup, so it must itself be well-formed
                        // XML for the parse in makePresetPackageScopeElement to succeed.
                        sb.append(item.getConfigData());
                        sb.append("<");
                        sb.append("/");
                        sb.append(opName);
                        sb.append(">");
                        sb.append("<");
                        sb.append("/");
                        sb.append(elementName);
                        sb.append(">");
                    }
                }
            }
        }

        sb.append("</");
        sb.append("scope");
        sb.append(">");
        if (Trace.PRESET) {
            Trace.println("makePresetScopeElementXmlString for preset package : " + pp.getName());
            Trace.println(sb.toString());
        }
        return sb.toString();
    }

    /**
     * Returns each value followed by the descriptor entries filed under it, joined by commas.
     * Example: values [f1, f2] with descriptor f1 -> [x] gives "f1,x,f2". Returns "" when the
     * scope has no values.
     */
    private static String getLocationScopeValues(Scope aScope) {
        String strRet = "";
        List values = aScope.getValues();
        List locValues = new ArrayList();
        for (Object value : values) {
            String strValue = (String) value;
            locValues.add(strValue);
            // A value with no descriptor entry contributes only itself.
            List vdValue = (List) aScope.getValueDescriptor().get(strValue);
            if (vdValue != null) {
                locValues.addAll(vdValue);
            }
        }

        if (locValues.size() > 0) {
            strRet = StringUtil.join(locValues, ",");
        }
        return strRet;
    }

    /**
     * Maps the item's operation code to the element name used in the scope XML: 0 insert, 1
     * insertbefore, 2 insertafter, 3 replace, 4 remove. Any other code returns null.
     */
    private static String getModificationOperation(int operation) {
        String ret = null;
        switch (operation) {
            case 0:
                ret = "insert";
                break;

            case 1:
                ret = "insertbefore";
                break;

            case 2:
                ret = "insertafter";
                break;

            case 3:
                ret = "replace";
                break;

            case 4:
                ret = "remove";
                break;
            default:
                break;
        }

        return ret;
    }

    private synchronized void startHoldEvent() {
        m_bHoldEvent = true;
    }

    /**
     * Copies and clears the queue under the lock, then schedules delivery 1000 ms later on the
     * timer thread instead of calling notify inline. If a refresh is running when the task fires,
     * notify drops those events.
     */
    private synchronized void endHoldEvent() {
        m_bHoldEvent = false;
        if (m_heldEvents.isEmpty()) {
            return;
        }
        PresetEvent events[] = m_heldEvents.toArray(new PresetEvent[0]);
        m_heldEvents.clear();
        NotifyTask task = new NotifyTask(this, events);
        if (m_timer == null) {
            // A daemon timer thread does not keep the JVM alive.
            m_timer = new Timer(true);
        }
        m_timer.schedule(task, 1000L);
    }

    /**
     * Runs on the timer thread and passes the stored events to notify, which applies the usual
     * refreshing and holding checks; events held again by then are queued anew.
     */
    private static class NotifyTask extends TimerTask {
        PresetEventListener m_listener;
        PresetEvent m_events[];

        NotifyTask(PresetEventListener listener, PresetEvent events[]) {
            m_listener = listener;
            m_events = events;
        }

        public void run() {
            m_listener.notify(m_events);
        }
    }
}

/*
 * Runs an XForms processor inside a page control. It builds the processor lazily from either a
 * repository object id or an in-memory instance document, wiring in a configured factory, a
 * session-wide adaptor context, the user's roles and trigger listeners. Page events such as button
 * clicks, attachment changes and input changes are routed into that processor, and trigger results
 * come back out as fired events. Configuration is read under the prefix xformsconfig[id=...] in
 * the top form's context, and the factory, listener classes and trigger ids are cached after their
 * first lookup. Changing the object id, template id or instance destroys the current processor so
 * the next getXFormsProcessor call rebuilds it. Sub-controls and their tags are tracked in sorted
 * maps, and inline requests copy selected tags into an ordered map for partial re-rendering.
 */
package com.seldevia.web.formext.control.xforms;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.services.xforms.IWebFormTemplateService;
import com.seldevia.tools.adaptor.configuration.IAdaptorConfigurationService;
import com.seldevia.tools.context.ExternalContext;
import com.seldevia.tools.datamodel.IDataModel;
import com.seldevia.tools.docbase.IXFormsRoleService;
import com.seldevia.tools.docbase.XFormsRoleService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.ResourceFileUtil;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormRequest;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.Util;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControl;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControlTag;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsImageViewerControl;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsInnerFormControl;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.xforms.docbase.DocbaseAdaptorConfigurationService;
import com.seldevia.xforms.engine.XFormsContext;
import com.seldevia.xforms.engine.XFormsProcessor;
import com.seldevia.xforms.engine.XFormsProcessorException;
import com.seldevia.xforms.engine.XFormsProcessorFactory;
import com.seldevia.xforms.engine.adaptor.AdaptorContext;
import com.seldevia.xforms.engine.chiba.ChibaProcessor;
import com.seldevia.xforms.engine.chiba.XFormsDependencyGraph;
import com.seldevia.xforms.engine.docbase.DocbaseXFormsContext;
import com.seldevia.xforms.engine.docbase.DocumentXFormsContext;
import com.seldevia.xforms.engine.event.XFormsTriggerEvent;
import com.seldevia.xforms.engine.event.XFormsTriggerEventListener;
import com.seldevia.xforms.engine.schema.Schema;
import com.seldevia.xforms.engine.util.XFormsUtility;
import com.seldevia.xforms.ui.ContextAwareFilterset;
import com.seldevia.xforms.ui.ContextAwareSwitch;
import com.seldevia.xforms.ui.ContextAwareTrigger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.chiba.xml.xforms.XFormsElement;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.chiba.xml.xforms.ui.Trigger;
import org.w3c.dom.Document;

public class XForms extends Control {
    private int m_tabIndexOffset = 0;
    /**
     * Built on demand by getXFormsProcessor; destroyed and reset to null when the object id,
     * template id or instance changes to a different value.
     */
    private XFormsProcessor m_processor = null;
    /**
     * Created once by getProcessorFactory and reused for every processor this control builds
     * afterwards.
     */
    private XFormsProcessorFactory m_processorFactory = null;
    private TriggerListener m_triggerListener = null;
    /**
     * Trigger ids from the triggers.triggerlistener config; stays null until setupTriggerEvents
     * runs, and TriggerListener treats null as an empty set.
     */
    private Set m_triggersListeners = null;
    /**
     * Listener classes read once from triggers.listeners; entries that fail to load or have the
     * wrong type are never added.
     */
    private List m_listenersClasses = null;
    /**
     * The object id takes priority over m_instance when getXFormsProcessor picks the context type;
     * at least one of them must be set for a processor to be built.
     */
    private IDfId m_objectId = null;
    private Document m_instance = null;
    /**
     * May stay null until getAdaptorContext derives it from the object id through the form
     * template service.
     */
    private IDfId m_templateId = null;
    private String m_xformsConfigId = null;
    /**
     * Read-only forms get no trigger listeners and no configured trigger events.
     */
    private boolean m_readonly = false;
    private boolean m_isNew = false;
    private boolean m_showDocking = false;
    private boolean m_isCompleteHtml = false;
    private boolean m_isAutoResize = false;
    private String m_offsetRights = "0";
    private String m_offsetBottoms = "0";
    /**
     * Filled once by getEventNames; setupTriggerEvents adds one on<id> entry per configured
     * trigger before the fixed names.
     */
    private ArrayList m_eventNames = new ArrayList();
    /**
     * Sub-controls by key; being a TreeMap, saves, unlocks and state updates visit them in
     * ascending key order.
     */
    private TreeMap<String, XFormsControl> m_includedFormsControl = new TreeMap();
    private TreeMap<String, XFormsControlTag> m_xformsElementId2ctrlTagMap = new TreeMap();
    /**
     * Fresh tag copies to re-render on an inline request; LinkedHashMap keeps the order in which
     * ids were collected.
     */
    private Map<String, XFormsControlTag> m_inlineRenderingControlTags = new LinkedHashMap();
    private NlsResourceBundle m_nlsResourceClass = null;
    /**
     * -1 means not yet decided, 1 means a popup is wanted, 0 means it is not, and -2 means the
     * viewer was already opened; only -1 lets setImageViewerPopup change it.
     */
    private int m_invokeImageViewer = -1;
    private boolean m_isEmbedded = false;
    /**
     * Shared with every XFormsContext this control creates; setupRoleContext stores the user's
     * roles here under role.
     */
    private ExternalContext m_externalContext = new ExternalContext();
    private ITaskManagerQueryAction m_taskManagerForm = null;
    private IWDKUIGenerator m_wdkUIGenerator = null;
    private boolean lockInnerForm = true;
    /**
     * Both delimiters stay empty until getProcessorFactory reads the string attributes
     * ctrl-ctrl-delimiter and id-ctrl-delimiter.
     */
    private String m_controlsDelimiter = "";
    private String m_idCcontrolDelimiter = "";
    /**
     * Distinct, non-empty root ids kept in first-seen order.
     */
    private Vector<String> m_rootXFormsElementIds = new Vector();
    private boolean m_outputIdAndDelimiter = true;
    /**
     * Cached after the first successful read of the processor's schema.
     */
    private IDataModel m_dataModel;
    private boolean m_isReadOnlyTask = false;
    /**
     * Config and session key names; the methods below spell the same strings out as literals, with
     * the later keys appended to the xformsconfig prefix.
     */
    private static final String ADAPTOR_SERVICE_KEY = "application.xforms.adaptorService";
    private static final String CONTEXT_KEY = "application.xforms.context";
    private static final String RETRIVAL_HANDLER_KEY = "retrivalhandler";
    private static final String SUBMISSION_HANDLER_KEY = "submissionhandler";
    private static final String ADAPTOR_CONTEXT_SESSION_KEY = "adaptorContext";
    private static final String OBJECT_ID_KEY = "object_id";
    private static final String INSTNACE_KEY = "instance";
    private static final String PROCESSOR_FACTORY_CLASS_KEY = "processorFactory.class";
    private static final String PROCESSOR_FACTORY_ATTRIBUTES_KEY = "processorFactory.attributes";
    private static final String ATTRIBUTE_KEY = "attribute";
    private static final String TRIGGERS_LISTENER_KEY = "triggers.triggerlistener";
    private static final String TRIGGER_KEY = "trigger";
    private static final String LISTENERS_KEY = "triggers.listeners";
    private static final String LISTENER_KEY = "listener";
    /**
     * Event names this control fires or handles; getEventNames advertises several of them so the
     * page routes them here.
     */
    public static String ON_CHANGE_ATTACHMENT = "onChangeAttachment";
    public static String ON_CLICK_BUTTON = "onClickButton";
    public static String ON_CLICK_SUBMIT = "onClickSubmit";
    public static String ON_CLICK_SAVE = "onClickSave";
    public static String ON_CLICK_RESET = "onClickReset";
    public static String ON_CLICK_CANCEL = "onClickCancel";
    public static String ON_CLICK_CALCULATE = "onClickCalculate";
    public static final String ON_CLICK_FINISH = "onClickFinish";
    public static final String ON_CLICK_FORWARD = "onClickForward";
    public static final String ON_CLICK_REJECT = "onClickReject";
    public static final String ON_CLICK_ACCEPT = "onClickAccept";
    public static final String ON_CLICK_DELGATE = "onClickDelegate";
    public static final String ON_CLICK_REPEAT = "onClickRepeat";
    public static final String ON_CLICK_SUSPEND = "onClickSuspend";
    public static final String ON_CLICK_UNSUSPEND = "onClickUnsuspend";
    public static final String ON_CLICK_REASSIGN = "onClickReassign";
    public static final String ON_CLICK_UNASSIGN = "onClickUnassign";
    public static final String ON_CLICK_NEXTTASK = "onClickNextTask";
    public static final String ON_CLICK_RESCAN = "onClickRescan";
    public static final String ON_CLICK_PRINT = "onClickPrint";
    public static String EVENT_BUTTON_CLICK = "xformsButtonClick";
    public static final String ON_UPDATE_RESULTSET = "onUpdateResultset";
    /**
     * Attribute names under which the page context and this control are handed to the processor
     * factory before each processor is created.
     */
    public static final String PARAM_XFORMS = "__PARAM_XFORMS";
    public static final String PARAM_PAGECONTEXT = "__PARAM_PAGECONTEXT";
    public static final String PARAM_ROLE = "role";
    public static final String PARAM_CTRL_CTRL_DELIMETER = "ctrl-ctrl-delimiter";
    public static final String PARAM_ID_CTRL_DELIMETER = "id-ctrl-delimiter";
    public static final String PARAM_RENDER_ROOT = "render-root";
    public static final String PARAM_SELECTED_CASE_ID = "__SELECTED_CASE_ID";
    /**
     * Request argument that onInputChange reads to learn which XForms element changed.
     */
    public static final String PARAM_XFORMSELEMENT_ID = "__XFORMS_ELEMENT_ID";
    public static final String XFORMS_POST_INLINE_SERVER_EVENT = "xformsPostInlineServerEvent";
    public static final String INLINE_REQUEST_PARAM_FORM_ID = "strFormId";
    public static final String INLINE_REQUEST_PARAM_SOURCE_CTRL = "strSrcCtrl";
    public static final String INLINE_REQUEST_PARAM_HANDLER_CTRL = "strHandlerCtrl";
    public static final String INLINE_REQUEST_PARAM_HANLDER_METHOD = "strHandlerMethod";
    public static final String EVENT_XFORMS_INPUT_CHANGE = "xformsInputChange";
    public static final String XFORMS_ALERT_SHOWN_MAP = "xformsAlertShownMap";
    protected static final String ROLE_SERVICE_KEY = "application.xforms.roleService";

    /**
     * Registers the click route at init; getEventNames appends onclick to every list it returns so
     * the page accepts that event.
     */
    public void onInit(ArgumentList arg)
    {
        // route client-side onclick events to the button handler
        setEventHandler("onclick", "onClickButton", this);
    }

    /**
     * Returns the cached processor, building it first only when none exists and an object id or
     * instance is set; otherwise the result may be null. The ctrlTag argument is not read, and
     * checked failures surface as WrapperRuntimeException.
     */
    protected XFormsProcessor getXFormsProcessor(ControlTag ctrlTag) {
        XFormsProcessor processor = null;
        IDfSession session = null;
        IDfSessionManager sessMgr = SessionManagerHttpBinding.getSessionManager();
        // Saved so the finally block can put back, or clear, the JVM-wide parser factory property
        // after the override below.
        String oldDocBuilderFac = System.getProperty("javax.xml.parsers.DocumentBuilderFactory");
        try
        {
            if (m_processor == null && (m_objectId != null || m_instance != null))
            {
                XFormsProcessorFactory factory = getProcessorFactory();
                // The factory receives the page context and this control under the __PARAM keys
                // before it creates the processor.
                factory.setAttribute("__PARAM_PAGECONTEXT", getPageContext());
                factory.setAttribute("__PARAM_XFORMS", this);
                // Must run before the context constructors: it fills m_templateId from the object
                // id when it is missing, and both constructors read m_templateId.
                AdaptorContext adaptorContext = getAdaptorContext();
                // Puts the user's roles into m_externalContext, which is attached to the new
                // context a few lines below.
                setupRoleContext();
                String docBase = SessionManagerHttpBinding.getCurrentDocbase();
                // The session is acquired here and released in finally whether or not creation
                // succeeds.
                session = sessMgr.getSession(docBase);
                XFormsContext xformsContext = null;
                if (m_objectId != null)
                {
                    // Handler class names come from configuration keyed by the context type,
                    // object_id here and instance in the other branch.
                    xformsContext = new DocbaseXFormsContext(m_objectId, m_templateId, sessMgr, docBase, adaptorContext, isReadOnly(), m_isNew, LocaleService.getLocale(), LocaleService.fallbackToEnglishLocale(), getSubmissionHandlerClassName("object_id"), getRetrivalHandlerClassName("object_id"));
                }
                else
                    if (m_instance != null)
                        xformsContext = new DocumentXFormsContext(m_instance, m_templateId, sessMgr, docBase, adaptorContext, isReadOnly(), m_isNew, LocaleService.getLocale(), LocaleService.fallbackToEnglishLocale(), getSubmissionHandlerClassName("instance"), getRetrivalHandlerClassName("instance"));
                xformsContext.setExternalContext(m_externalContext);
                // Forces the bundled Xerces JAXP factory while the processor parses the form
                // definition.
                System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.seldevia.xerces_2_8_0.xerces.jaxp.DocumentBuilderFactoryImpl");
                m_processor = factory.newInstance(xformsContext);
                // Listeners are attached only for editable forms, so a read-only form never fires
                // trigger events.
                if (!isReadOnly())
                    setupListeners();
            }
            processor = m_processor;
        } catch (XFormsProcessorException e)
        {
            // Each checked failure is rethrown unchecked, so callers only see
            // WrapperRuntimeException.
            throw new WrapperRuntimeException(e);
        } catch (IllegalAccessException e)
        {
            throw new WrapperRuntimeException(e);
        } catch (InstantiationException e)
        {
            throw new WrapperRuntimeException(e);
        } catch (ClassNotFoundException e)
        {
            throw new WrapperRuntimeException(e);
        } catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        finally
        {
            if (session != null)
                sessMgr.release(session);
            // Restores the previous property value, or clears it when none existed, so the
            // override does not outlast this call.
            if (oldDocBuilderFac != null)
                System.setProperty("javax.xml.parsers.DocumentBuilderFactory", oldDocBuilderFac);
            else
                System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
        }
        return processor;
    }

    /**
     * Forgets all registered sub-controls, their tags and any pending inline re-render copies.
     */
    protected void clearCache()
    {
        m_includedFormsControl.clear();
        m_xformsElementId2ctrlTagMap.clear();
        resetInlineRenderState();
    }

    /**
     * Empties the re-render map and turns id and delimiter output back on.
     */
    protected void resetInlineRenderState()
    {
        m_inlineRenderingControlTags.clear();
        setOutputIdAndDelimiter(true);
    }

    public void setRootXFormsElementId(String rootXFormsElementId)
    {
        // Null, empty and already-present ids are ignored, keeping the list free of duplicates.
        if (rootXFormsElementId != null && rootXFormsElementId.length() != 0 && !m_rootXFormsElementIds.contains(rootXFormsElementId))
            m_rootXFormsElementIds.add(rootXFormsElementId);
    }

    public List<String> getRootXFormsElementIds()
    {
        // Returns the live vector, so changes made by callers affect this control.
        return m_rootXFormsElementIds;
    }

    public boolean outputIdAndDelimiter()
    {
        return m_outputIdAndDelimiter;
    }

    public void setOutputIdAndDelimiter(boolean output)
    {
        m_outputIdAndDelimiter = output;
    }

    public void setIsFullHtml(boolean isCompleteHtml) {
        m_isCompleteHtml = isCompleteHtml;
    }

    public boolean isFullHtml() {
        return m_isCompleteHtml;
    }

    public void setAutoResize(boolean isAutoResize) {
        m_isAutoResize = isAutoResize;
    }

    public boolean isAutoResize() {
        return m_isAutoResize;
    }

    public void setOffsetBottoms(String offsetBottoms) {
        m_offsetBottoms = offsetBottoms;
    }

    public String getOffsetBottoms() {
        return m_offsetBottoms;
    }

    public void setOffsetRights(String offsetRights) {
        m_offsetRights = offsetRights;
    }

    public String getOffsetRights() {
        return m_offsetRights;
    }

    /**
     * Builds the factory once from the class named at processorFactory.class, then applies each
     * configured attribute by its type. Synchronized on this control, so concurrent first calls
     * share one factory.
     */
    private synchronized XFormsProcessorFactory getProcessorFactory()
            throws InstantiationException, IllegalAccessException, ClassNotFoundException
    {
        if (m_processorFactory == null)
        {
            String classname = lookupString("processorFactory.class");
            // A missing class name is reported as a NullPointerException carrying a message.
            if (classname == null)
                throw new NullPointerException("no processorFactory.class specified");
            String oldDocBuilderFac = System.getProperty("javax.xml.parsers.DocumentBuilderFactory");
            try
            {
                System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.seldevia.xerces_2_8_0.xerces.jaxp.DocumentBuilderFactoryImpl");
                // Instantiated through its no-argument constructor while the parser override is in
                // place.
                XFormsProcessorFactory factory = (XFormsProcessorFactory)Class.forName(classname).newInstance();
                IConfigElement config = lookupElement("processorFactory.attributes");
                if (config != null) {
                    Iterator iter = config.getChildElements("attribute");
                    while (iter.hasNext())
                    {
                        IConfigElement attrConfig = (IConfigElement)iter.next();
                        String attrname = attrConfig.getAttributeValue("name");
                        String attrtype = attrConfig.getAttributeValue("type");
                        String value = attrConfig.getValue();
                        Object objValue;
                        // An absent type counts as string; the value is passed through unchanged.
                        if (attrtype == null || attrtype.equals("string"))
                        {
                            objValue = value;
                            // The two delimiter attributes are also kept on this control for
                            // getControlsDelimiter and getInternalDelimiterForCtrl.
                            if ("ctrl-ctrl-delimiter".equals(attrname))
                                m_controlsDelimiter = ((String)objValue);
                            else if ("id-ctrl-delimiter".equals(attrname))
                                m_idCcontrolDelimiter = ((String)objValue);
                        }
                        else if (attrtype.equals("file")) {
                            // Uses a File when the servlet container maps the path to disk;
                            // otherwise falls back to a resource stream, so the attribute may be
                            // either kind of object.
                            if (getPageContext().getServletContext().getRealPath(value) != null) {
                                objValue = new File(getPageContext().getServletContext().getRealPath(value));
                            } else {
                                objValue = ResourceFileUtil.getResourceAsStream(value, null);
                            }
                        }
                        else if (attrtype.equals("uri")) {
                            HttpServletRequest req = (HttpServletRequest)getPageContext().getRequest();
                            // Prefixes the context path and ensures a trailing slash, so context
                            // path /app and value /xf give /app/xf/.
                            String uri = req.getContextPath() + value;
                            if (!uri.endsWith("/")) uri = uri + "/";
                            objValue = uri;
                        } else {
                            // Any other type stops the whole factory build; m_processorFactory
                            // then stays null, and the next call retries from scratch.
                            throw new IllegalArgumentException("unsupported property type " + attrtype + " on " + factory.getClass().getName());
                        }
                        factory.setAttribute(attrname, objValue);
                    }
                }
                // Cached only after every attribute has applied successfully.
                m_processorFactory = factory;
            }
            finally
            {
                if (oldDocBuilderFac != null)
                    System.setProperty("javax.xml.parsers.DocumentBuilderFactory", oldDocBuilderFac);
                else
                    System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
            }
        }
        return m_processorFactory;
    }

    /**
     * Registers the inner TriggerListener first, then one new instance of each configured listener
     * class in config order; an instantiation failure propagates to getXFormsProcessor.
     */
    private void setupListeners()
            throws InstantiationException, IllegalAccessException
    {
        m_triggerListener = new TriggerListener();
        m_processor.addTriggerListener(m_triggerListener);
        List<Class> listenerClasses = getListenerClasses();
        for (Class klass : listenerClasses) {
            XFormsTriggerEventListener listener = (XFormsTriggerEventListener)klass.newInstance();
            m_processor.addTriggerListener(listener);
        }
    }

    private synchronized List getListenerClasses()
    {
        // Built on the first call even when no config exists, so an empty list is cached and
        // config is never read again.
        if (m_listenersClasses == null) {
            m_listenersClasses = new ArrayList();
            IConfigElement config = lookupElement("triggers.listeners");
            if (config != null) {
                Iterator iter = config.getChildElements("listener");
                if (iter != null) {
                    while (iter.hasNext()) {
                        String cname = ((IConfigElement)iter.next()).getValue();
                        try {
                            Class klass = Class.forName(cname);
                            // Only classes that implement XFormsTriggerEventListener are kept;
                            // others and unloadable names are traced and skipped.
                            if (XFormsTriggerEventListener.class.isAssignableFrom(klass)) {
                                m_listenersClasses.add(klass);
                            } else {
                                Trace.println(cname + " not a XFormsTriggerEventListener - ignoring");
                            }
                        } catch (ClassNotFoundException e) {
                            Trace.println(cname + " not found - ignoring");
                        }
                    }
                }
            }
        }
        return m_listenersClasses;
    }

    /**
     * Reads trigger ids once. Each id goes into m_triggersListeners for TriggerListener and into
     * m_eventNames as on plus the id, so id approve becomes the event onapprove.
     */
    private synchronized void setupTriggerEvents() {
        if (m_triggersListeners == null) {
            m_triggersListeners = new HashSet();
            IConfigElement config = lookupElement("triggers.triggerlistener");
            if (config != null) {
                Iterator iter = config.getChildElements("trigger");
                while (iter.hasNext()) {
                    IConfigElement triggerConfig = (IConfigElement)iter.next();
                    String id = triggerConfig.getAttributeValue("id");
                    m_triggersListeners.add(id);
                    m_eventNames.add("on" + id);
                }
            }
        }
    }

    /**
     * Keeps one AdaptorContext per HTTP session under adaptorContext and refreshes it with this
     * request's session manager, repository and template id.
     */
    private AdaptorContext getAdaptorContext()
            throws XFormsProcessorException
    {
        AdaptorContextSessionAttribute sess = (AdaptorContextSessionAttribute)SessionState.getAttribute("adaptorContext");
        IDfSessionManager sessMgr = SessionManagerHttpBinding.getSessionManager();
        String docBase = SessionManagerHttpBinding.getCurrentDocbase();
        try {
            IDfClient client = DfClient.getLocalClient();
            // Derives the template id from the object's instance when none was set explicitly.
            if (m_templateId == null)
            {
                IWebFormTemplateService templateService = (IWebFormTemplateService)client.newService(IWebFormTemplateService.class.getName(), sessMgr);
                m_templateId = templateService.getFormTemplateIdFromInstance(m_objectId, docBase);
            }
        } catch (DfException e)
        {
            throw new XFormsProcessorException(e);
        }
        // First use in the session: creates the configuration service and stores a new context for
        // later requests.
        if (sess == null)
        {
            IAdaptorConfigurationService service = createAdaptorConfigurationService();
            if (service == null)
                throw new XFormsProcessorException("can not create Adaptor Configuration Service.");
            AdaptorContext adaptorContext = new AdaptorContext(service, sessMgr, docBase);
            adaptorContext.setFormTemplateId(m_templateId.getId());
            sess = new AdaptorContextSessionAttribute(adaptorContext);
            SessionState.setAttribute("adaptorContext", sess);
        }
        else {
            // Reuse path: updates the shared context in place, so later processors in the same
            // session see the current template and repository.
            AdaptorContext context = sess.getContext();
            if (m_templateId != null) {
                context.setFormTemplateId(m_templateId.getId());
            }
            context.setSessionManager(sessMgr);
            context.setDocbaseName(docBase);
        }
        return sess.getContext();
    }

    /**
     * Looks up the current user's roles in the current repository through the configured role
     * service.
     */
    protected void setupRoleContext() throws XFormsProcessorException {
        IXFormsRoleService roleService = getRoleService(getContext());
        String docBase = SessionManagerHttpBinding.getCurrentDocbase();
        String[] roles = roleService.getRolesOfUser(SessionManagerHttpBinding.getSessionManager(), docBase, SessionManagerHttpBinding.getUsername());

        m_externalContext.set("role", roles);
    }

    /**
     * Uses the class named at application.xforms.roleService, or the default XFormsRoleService
     * when none is configured; a new instance is created on every call.
     */
    public static IXFormsRoleService getRoleService(Context context)
            throws XFormsProcessorException
    {
        IXFormsRoleService service = null;
        try
        {
            String classname = ConfigService.getConfigLookup().lookupString("application.xforms.roleService", context);
            if (classname == null)
                service = new XFormsRoleService();
            else
                service = (IXFormsRoleService)Class.forName(classname).newInstance();
        }
        catch (ClassNotFoundException e)
        {
            throw new XFormsProcessorException("Error creating XFormsRoleService", e);
        } catch (IllegalAccessException e)
        {
            throw new XFormsProcessorException("Error creating XFormsRoleService", e);
        } catch (InstantiationException e)
        {
            throw new XFormsProcessorException("Error creating XFormsRoleService", e);
        }
        return service;
    }

    private String getRetrivalHandlerClassName(String type)
    {
        // For type object_id this looks up
        // application.xforms.context[type=object_id].retrivalhandler.
        String key = "application.xforms.context" + "[type=" + type + "]." + "retrivalhandler";
        return ConfigService.getConfigLookup().lookupString(key, getContext());
    }

    private String getSubmissionHandlerClassName(String type) {
        // For type instance this looks up
        // application.xforms.context[type=instance].submissionhandler.
        String key = "application.xforms.context" + "[type=" + type + "]." + "submissionhandler";
        return ConfigService.getConfigLookup().lookupString(key, getContext());
    }

    /**
     * Uses the configured class when one is named; otherwise builds a repository-backed service
     * for the current session manager and repository.
     */
    private IAdaptorConfigurationService createAdaptorConfigurationService()
            throws XFormsProcessorException
    {
        IAdaptorConfigurationService service = null;
        try
        {
            String classname = ConfigService.getConfigLookup().lookupString("application.xforms.adaptorService", getContext());
            if (classname == null)
            {
                IDfSessionManager sessMgr = SessionManagerHttpBinding.getSessionManager();
                service = new DocbaseAdaptorConfigurationService(sessMgr, SessionManagerHttpBinding.getCurrentDocbase());
            }
            else
                service = (IAdaptorConfigurationService)Class.forName(classname).newInstance();
        }
        catch (ClassNotFoundException e)
        {
            throw new XFormsProcessorException("Error creating AdaptorConfigurationService", e);
        } catch (IllegalAccessException e)
        {
            throw new XFormsProcessorException("Error creating AdaptorConfigurationService", e);
        } catch (InstantiationException e)
        {
            throw new XFormsProcessorException("Error creating AdaptorConfigurationService", e);
        }
        return service;
    }

    /**
     * Prefixes the property with the config id, so id main and processorFactory.class give
     * xformsconfig[id=main].processorFactory.class; with no id set, the prefix reads
     * xformsconfig[id=null].
     */
    protected final String lookupString(String prop) {
        Context context = getContext();
        StringBuffer propBuf = new StringBuffer(128);
        propBuf.append(getLookupKey()).append(".").append(prop);
        return ConfigService.getConfigLookup().lookupString(propBuf.toString(), context);
    }

    protected final IConfigElement lookupElement(String prop) {
        Context context = getContext();
        StringBuffer propBuf = new StringBuffer(128);
        propBuf.append(getLookupKey()).append(".").append(prop);
        return ConfigService.getConfigLookup().lookupElement(propBuf.toString(), context);
    }

    /**
     * Uses the top form's context when that form is a Component that has one; otherwise falls back
     * to an empty Context, so lookups always get a non-null context.
     */
    protected Context getContext() {
        Context context = null;
        Form form = getForm().getTopForm();
        if ((form instanceof Component))
        {
            context = ((Component)form).getContext();
        }
        if (context == null)
        {
            context = new Context();
        }
        return context;
    }

    private String getLookupKey() {
        StringBuffer buf = new StringBuffer(128);
        buf.append("xformsconfig[id=").append(getXFormsConfigId()).append("]");
        return buf.toString();
    }

    private String getXFormsConfigId() {
        return m_xformsConfigId;
    }

    public void setXFormsConfigId(String value) {
        m_xformsConfigId = value;
    }

    public IDfId getObjectId()
    {
        return m_objectId;
    }

    public void setObjectId(IDfId id)
    {
        // Only a change from one non-null id to a different id destroys the processor; the first
        // assignment, or setting the same id again, keeps it.
        if (m_objectId != null && !m_objectId.equals(id))
        {
            if (m_processor != null)
                m_processor.destroy();
            m_processor = null;
        }
        m_objectId = id;
    }

    public IDfId getTemplateId() {
        return m_templateId;
    }

    public void setTemplateId(IDfId id)
    {
        // Same rule as setObjectId: switching to a different template forces the next
        // getXFormsProcessor call to rebuild.
        if (m_templateId != null && !m_templateId.equals(id))
        {
            if (m_processor != null)
                m_processor.destroy();
            m_processor = null;
        }
        m_templateId = id;
    }

    public boolean isReadOnly() {
        return m_readonly;
    }

    public void setReadOnly(boolean readonly)
    {
        m_readonly = readonly;
    }

    public boolean isShowDocking() {
        return m_showDocking;
    }

    /**
     * Docking is shown only when requested and the control is not embedded in another form.
     */
    public boolean evaluateShowDocking()
    {
        return (!m_isEmbedded) && (m_showDocking);
    }

    public void setShowDocking(boolean showDocking)
    {
        m_showDocking = showDocking;
    }

    /**
     * Fills the stored list on the first call only: configured trigger events (editable forms
     * only), then four fixed event names. If the control is read-only on that call, trigger events
     * are never added later.
     */
    public String[] getEventNames()
    {
        if (m_eventNames.size() == 0) {
            if (!isReadOnly()) {
                setupTriggerEvents();
            }
            m_eventNames.add(ON_CHANGE_ATTACHMENT);
            m_eventNames.add(EVENT_BUTTON_CLICK);
            m_eventNames.add("onUpdateResultset");
            m_eventNames.add("xformsInputChange");
        }
        int eventNamesSizze = m_eventNames.size();
        // One extra slot holds onclick, which is returned but not stored; four stored names give a
        // five-entry array, appended after the inherited names.
        String[] events = new String[eventNamesSizze + 1];
        for (int i = 0; i < eventNamesSizze; i++) {
            events[i] = ((String)m_eventNames.get(i));
        }
        events[eventNamesSizze] = "onclick";
        return Util.concatarray(super.getEventNames(), events);
    }

    public boolean isDirty()
    {
        boolean dirty = false;
        // Reports clean until a processor exists.
        if (m_processor != null) {
            dirty = m_processor.isDirty();
        }
        return dirty;
    }

    public boolean saveForm()
            throws Exception
    {
        // Clears the folder cache when the object is a folder, then runs the trigger with id
        // save-trigger.
        if ((getObjectId() != null) && (FolderUtil.isFolderType(getObjectId().toString()))) {
            FolderUtil.clearFolderCache();
        }
        return pressTrigger("save-trigger");
    }

    /**
     * Returns true when no processor exists. Otherwise runs the trigger with the current servlet
     * request and reports the processor's validity afterwards; exceptions from process propagate
     * after the parser property is restored.
     */
    public boolean pressTrigger(String id)
            throws Exception
    {
        boolean valid = true;
        if (m_processor != null)
        {
            HttpServletRequest request = (HttpServletRequest)getPageContext().getRequest();
            String oldDocBuilderFac = System.getProperty("javax.xml.parsers.DocumentBuilderFactory");
            try
            {
                System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.seldevia.xerces_2_8_0.xerces.jaxp.DocumentBuilderFactoryImpl");
                m_processor.process(id, new ServletXFormsRequest(request));
            }
            finally
            {
                if (oldDocBuilderFac != null)
                    System.setProperty("javax.xml.parsers.DocumentBuilderFactory", oldDocBuilderFac);
                else
                    System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
            }
            if (!m_processor.isValid()) {
                valid = false;
            }
        }
        return valid;
    }

    public AbstractFormControl getXFormsElementById(String elementId)
    {
        // Yields null when the element is missing or is not a form control.
        AbstractFormControl ctrl = null;
        try
        {
            Object element = getXFormsElement(elementId);
            if ((element instanceof AbstractFormControl)) {
                ctrl = (AbstractFormControl)element;
            }
            return ctrl;
        } catch (Exception e) {
            throw new WrapperRuntimeException(e);
        }
    }

    public XFormsElement getXFormsElement(String elementId) {
        XFormsElement xFormsElement = null;
        try
        {
            // Any exception from the lookup is rethrown wrapped in WrapperRuntimeException.
            xFormsElement = m_processor.getChibaBean().lookup(elementId);
        }
        catch (Exception e)
        {
            throw new WrapperRuntimeException(e);
        }
        return xFormsElement;
    }

    /**
     * Handles a button click from the page. On Save or Submit it saves any embedded inner forms
     * first and stops if they fail. It then runs the clicked element's trigger, and for inline
     * requests it collects the controls to re-render and focuses the clicked control.
     * XFormsProcessorException is swallowed, so a failed trigger leaves the page as it was.
     */
    public void onClickButton(Control control, ArgumentList arg)
    {
        try {
            // xformselementid names the trigger to run; eventName decides whether inner forms are
            // saved first.
            String elementId = arg.get("xformselementid");
            String eventName = arg.get("eventName");

            // Inner forms are saved under the clicked trigger's validation rule, and a failed
            // inner save returns before the outer trigger runs.
            if ((eventName != null) && ((eventName.equals("onClickSave")) || (eventName.equals("onClickSubmit"))) && (!saveEmbeddedForm(elementId, null)))
            {
                return;
            }

            HttpServletRequest request = (HttpServletRequest)getPageContext().getRequest();
            String oldDocBuilderFac = System.getProperty("javax.xml.parsers.DocumentBuilderFactory");
            try
            {
                System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.seldevia.xerces_2_8_0.xerces.jaxp.DocumentBuilderFactoryImpl");
                m_processor.process(elementId, new ServletXFormsRequest(request));
            }
            finally
            {
                if (oldDocBuilderFac != null)
                    System.setProperty("javax.xml.parsers.DocumentBuilderFactory", oldDocBuilderFac);
                else
                    System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
            }

            ArgumentList eventArgs = new ArgumentList();
            eventArgs.add("eventName", eventName);

            // Partial re-render only applies to inline requests; the form request is read from
            // request scope under __dmfFormRequest.
            if (((FormRequest)getPageContext().getAttribute("__dmfFormRequest", 2)).isInlineRequest())
            {
                addInlineRenderControlTagList(elementId);
                control.setFocus();
            }
        } catch (XFormsProcessorException e) {
        } catch (Exception e) {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Saves inner forms under the fixed rule Required rather than a trigger's rule.
     */
    public boolean saveEmbeddedForm()
    {
        return saveEmbeddedForm(null, "Required");
    }

    /**
     * Returns true when there are no sub-controls or none of them is an inner form. With a
     * non-empty elementId, that element's trigger rule replaces validationRule, and becomes null
     * if the element is not a Trigger.
     */
    public boolean saveEmbeddedForm(String elementId, String validationRule)
    {
        boolean success = true;
        if (m_includedFormsControl.size() > 0) {
            String updatedValidationRule = validationRule;

            if ((elementId != null) && (elementId.length() > 0)) {
                updatedValidationRule = getValidationRule(elementId);
            }

            for (XFormsControl formControl : m_includedFormsControl.values()) {
                if ((formControl == null) || (!(formControl instanceof XFormsInnerFormControl)))
                {
                    continue;
                }
                // Reaches the inner form's own XForms control through the element name value and
                // takes its processor.
                XFormsProcessor processor = ((XForms)((XFormsInnerFormControl)formControl).getForm().getControl(formControl.getElementName("value"))).getXFormsProcessor();

                Map context = null;
                if ((processor instanceof ChibaProcessor)) {
                    context = ((ChibaProcessor)processor).getChibaBean().getContext();
                    // The rule is visible to that processor only for the duration of its save,
                    // under globalValidationRule.
                    context.put("globalValidationRule", updatedValidationRule);
                }

                // Short-circuits: after the first failure later inner forms are not saved, though
                // their rule is still put and removed.
                success = (success) && (((XFormsInnerFormControl)formControl).saveForm());

                if (context != null)
                    context.remove("globalValidationRule");
            }
        }

        return success;
    }

    /**
     * Asks the clicked Trigger for the rule stored on its DOM element; any other element yields
     * null.
     */
    private String getValidationRule(String elementId) {
        String validationRule = null;
        AbstractFormControl abstractFormControl = getXFormsElementById(elementId);
        if ((abstractFormControl instanceof Trigger)) {
            validationRule = ((Trigger)abstractFormControl).getValidationRule(abstractFormControl.getElement());
        }

        return validationRule;
    }

    public XFormsProcessor getXFormsProcessor() {
        return m_processor;
    }

    public void setIsNew(boolean isNew) {
        m_isNew = isNew;
    }

    /**
     * Does nothing until a processor exists. Otherwise walks a copy of the sub-control map, so
     * changes to the map during updates do not disturb the walk. The processor is cast to
     * ChibaProcessor to reach its dependency graph.
     */
    public void updateStateFromRequest() {
        if (m_processor == null)
        {
            return;
        }

        TreeMap<String, XFormsControl> formsControls = (TreeMap)m_includedFormsControl.clone();
        XFormsDependencyGraph graph = ((ChibaProcessor)m_processor).getInstance().getXFormsDependencyGraph();
        List updatedFormControlElementIds = new ArrayList();
        List pendingFormControlElementsIds = new ArrayList();
        updateXFormsControlsStates(formsControls.values(), updatedFormControlElementIds, pendingFormControlElementsIds, graph);
    }

    /**
     * Does nothing without a graph. For each visible control not yet updated, it updates each id
     * its element depends on, in depth-first order; only a control with no dependencies is updated
     * directly. A control with dependencies [b, c] leads to b and then c being updated, and the
     * control is recorded as pending for each.
     */
    private void updateXFormsControlsStates(Collection<XFormsControl> formControls, List<String> updatedFormControlElementIds, List<String> pendingFormControlElementsIds, XFormsDependencyGraph graph)
    {
        if (graph == null) {
            return;
        }
        for (XFormsControl ifc : formControls) {
            if ((ifc == null) || (!ifc.isVisible())) {
                continue;
            }
            String formControlElementId = ifc.getXFormsElementId();
            if (updatedFormControlElementIds.contains(formControlElementId)) {
                continue;
            }
            List modelItemIds = graph.getDependencyByDepthFirst(formControlElementId);
            if (modelItemIds.isEmpty()) {
                pendingFormControlElementsIds.add(formControlElementId);
                updateXFormsControlState(formControlElementId, updatedFormControlElementIds, pendingFormControlElementsIds, graph);
                continue;
            }
            else
            {
                for (String modelItemId : (List<String>)modelItemIds)
                {
                    pendingFormControlElementsIds.add(formControlElementId);
                    updateXFormsControlState(modelItemId, updatedFormControlElementIds, pendingFormControlElementsIds, graph);
                }
            }
        }
    }

    /**
     * Each id is processed at most once, tracked by updatedFormControlElementIds. Contained
     * sub-controls are updated first unless they are already pending, which stops a container from
     * being re-entered through its own children.
     */
    private void updateXFormsControlState(String formControlElementId, List<String> updatedFormControlElementIds, List<String> pendingFormControlElementsIds, XFormsDependencyGraph graph)
    {
        if (updatedFormControlElementIds.contains(formControlElementId))
        {
            return;
        }

        XFormsElement xfe = getXFormsElement(formControlElementId);
        // Sub-controls are looked up with non-alphanumeric characters replaced, so group.1/name
        // becomes group_1_name.
        XFormsControl ifc = getIncludedFormsControl(formControlElementId.replaceAll("[^a-zA-Z0-9_]", "_"));

        if (xfe != null) {
            List internalFormControls = XFormsUtility.getContainedFormControlIds(xfe.getElement());
            Collection internalFormControlsList = new LinkedList();
            for (String formControlId : (List<String>)internalFormControls) {
                XFormsControl internalIfc = getIncludedFormsControl(formControlId.replaceAll("[^a-zA-Z0-9_]", "_"));
                if ((internalIfc == null) || (pendingFormControlElementsIds.contains(internalIfc.getXFormsElementId())))
                {
                    continue;
                }
                internalFormControlsList.add(internalIfc);
            }
            if (!internalFormControlsList.isEmpty()) {
                updateXFormsControlsStates(internalFormControlsList, updatedFormControlElementIds, pendingFormControlElementsIds, graph);
            }
        }

        if ((ifc != null) && (ifc.isVisible())) {
            ifc.updateXFormsElement();
        }

        // Recorded even when no visible sub-control was found, so the id is not looked up again
        // during this walk.
        updatedFormControlElementIds.add(formControlElementId);
    }

    /**
     * Lookups in this class pass ids with non-alphanumeric characters replaced by underscores, so
     * keys must use that same form to be found.
     */
    protected void addIncludedFormsControl(String key, XFormsControl ctrl) {
        m_includedFormsControl.put(key, ctrl);
    }

    protected void addIncludedFormsControlTag(String key, XFormsControlTag ctrlTag) {
        m_xformsElementId2ctrlTagMap.put(key, ctrlTag);
    }

    public XFormsControl getIncludedFormsControl(String xformsElementId) {
        return (XFormsControl)m_includedFormsControl.get(xformsElementId);
    }

    public XFormsControlTag getIncludedFormsControlTag(String xformsElementId) {
        return (XFormsControlTag)m_xformsElementId2ctrlTagMap.get(xformsElementId);
    }

    /**
     * Rejects null or empty ids, loads the bundle on first use and resolves each id against the
     * current locale.
     */
    public String getString(String msgId) {
        if ((msgId == null) || (msgId.length() == 0)) {
            throw new IllegalArgumentException("Null or empty NLS id specified!");
        }
        if (m_nlsResourceClass == null) {
            m_nlsResourceClass = new NlsResourceBundle("com.seldevia.web.formext.control.xforms.XFormsNlsProp");
        }
        return m_nlsResourceClass.getString(msgId, LocaleService.getLocale());
    }

    public void onChangeAttachment(Control control, ArgumentList arg)
    {
        // Passes the source control's name as changedControlId and refires the event as
        // onChangeAttachment.
        arg.add("changedControlId", control.getName());
        fireEvent(ON_CHANGE_ATTACHMENT, arg);
    }

    public void setImageViewerPopup(boolean value) {
        // Only the first call takes effect, moving -1 to 1 or 0; later calls are ignored.
        if (m_invokeImageViewer == -1)
        {
            if (value)
                m_invokeImageViewer = 1;
            else
                m_invokeImageViewer = 0;
        }
    }

    /**
     * Opens the viewer only when a popup was requested and the element is an image viewer control;
     * it adds the current object id, so that id must be set. Setting -2 afterwards means it opens
     * at most once.
     */
    public void invokeImageViewerWindow(Control control, ArgumentList arg)
    {
        if (m_invokeImageViewer == 1)
        {
            XFormsControl ifc = getIncludedFormsControl((String)arg.get("elementId"));
            if ((ifc instanceof XFormsImageViewerControl))
            {
                arg.add("objectId", m_objectId.getId());
                ((XFormsImageViewerControl)ifc).invokeImageViewerWindow(control, arg);
                m_invokeImageViewer = -2;
            }
        }
    }

    public void setEmbedded(boolean isEmbedded) {
        m_isEmbedded = isEmbedded;
    }

    public boolean isEmbedded() {
        return m_isEmbedded;
    }

    public void setInstance(Document instance) {
        // Same replacement rule as setObjectId, comparing documents with equals.
        if ((m_instance != null) && (!m_instance.equals(instance)))
        {
            if (m_processor != null)
                m_processor.destroy();
            m_processor = null;
        }
        m_instance = instance;
    }

    /**
     * Null when no processor exists; otherwise the processor's current instance document, with
     * failures wrapped.
     */
    public Document getResultInstance() {
        Document doc = null;
        try
        {
            if (m_processor == null)
                return null;
            doc = m_processor.getInstanceDocument();
        }
        catch (Exception e) {
            throw new WrapperRuntimeException(e);
        }
        return doc;
    }

    public ExternalContext getExternalContext() {
        return m_externalContext;
    }

    public void setTaskManagerQueryActionClass(ITaskManagerQueryAction taskManagerForm) {
        m_taskManagerForm = taskManagerForm;
    }

    ITaskManagerQueryAction getTaskManagerQueryActionClass() {
        return m_taskManagerForm;
    }

    public Map<String, XFormsControl> getIncludedFormsControls() {
        // Returns the live map, not a copy.
        return m_includedFormsControl;
    }

    public void onUpdateResultset(Control control, ArgumentList arg)
    {
        // Refires the event unchanged to this control's listeners.
        fireEvent("onUpdateResultset", arg);
    }

    public Map<String, XFormsControlTag> getIncludedFormsControlTags()
    {
        return m_xformsElementId2ctrlTagMap;
    }

    public Map<String, XFormsControlTag> getInlineRenderControlTags()
    {
        return m_inlineRenderingControlTags;
    }

    /**
     * Replaces the re-render map with fresh tag copies for controls that depend on srcCtrl, plus
     * extra controls chosen by the type of the source element.
     */
    public void addInlineRenderControlTagList(String srcCtrl) {
        XFormsControlTag ctrlTag = null;
        XFormsControlTag copyCtrlTag = null;
        XFormsElement sourceElement = null;
        XFormsElement caseElement = null;
        AbstractFormControl sourceControl = null;
        try
        {
            if (m_processor == null)
                throw new WrapperRuntimeException("Processor is null");
            // Cleared first so only controls collected for this request are rendered.
            m_inlineRenderingControlTags.clear();
            // The processor's list is extended below with the extra ids.
            List ctrlIdList = m_processor.getDependentControlIds(srcCtrl);
            sourceElement = getXFormsElement(srcCtrl);

            if (sourceElement != null) {
                if (((sourceElement instanceof ContextAwareTrigger)) && (((ContextAwareTrigger)sourceElement).isToggleTrigger()))
                {
                    // a toggle re-renders the switch that owns the target case
                    String caseId = ((ContextAwareTrigger)sourceElement).getToggleCase();
                    // Only a case whose direct parent is a ContextAwareSwitch adds an id.
                    if (caseId != null) {
                        caseElement = getXFormsElement(caseId);
                        if (caseElement != null) {
                            XFormsElement parent = caseElement.getParentObject();
                            if (parent != null) {
                                if ((parent instanceof ContextAwareSwitch)) {
                                    ctrlIdList.add(parent.getId());
                                }
                            }
                        }
                    }
                }
                else if ((((sourceElement instanceof ContextAwareTrigger)) && ((((ContextAwareTrigger)sourceElement).isSearchTrigger()) || (((ContextAwareTrigger)sourceElement).isGoTrigger()))) || ((sourceElement instanceof ContextAwareFilterset)))
                {
                    // also re-render every bound control that is currently invalid
                    Map<String, XFormsControlTag> map = getIncludedFormsControlTags();
                    for (XFormsControlTag tag : map.values()) {
                        String elementId = tag.getXFormsElementId();
                        sourceControl = getXFormsElementById(elementId);
                        // Skips missing, unbound, valid or already-listed controls, so each id is
                        // added once.
                        if ((sourceControl == null) || (!sourceControl.isBound()) || (sourceControl.isValid()) || (ctrlIdList.contains(elementId)))
                            continue;
                        ctrlIdList.add(elementId);
                    }
                }
            }

            for (String id : (List<String>)ctrlIdList) {
                String xfElementId = null;
                // Tags are registered under sanitized ids, so group.name is found as group_name.
                xfElementId = id.replaceAll("[^a-zA-Z0-9_]", "_");
                ctrlTag = getIncludedFormsControlTag(xfElementId);
                // Ids with no registered tag are skipped, and the source control is re-rendered
                // only when its tag allows it.
                if ((ctrlTag == null) ||
                        (id.equals(srcCtrl)) && (!ctrlTag.canReRenderAsEventSource()))
                    continue;
                // A new tag of the same runtime class is built through its no-argument constructor
                // and given the original's parent, ids, widget, mapping and control name; the map
                // holds these copies rather than the registered tags.
                copyCtrlTag = (XFormsControlTag)Class.forName(ctrlTag.getClass().getName()).newInstance();
                copyCtrlTag.setParent(ctrlTag.getParent());

                copyCtrlTag.setXFormsId(ctrlTag.getXFormsId());
                copyCtrlTag.setXFormsElementId(ctrlTag.getXFormsElementId());
                copyCtrlTag.setWidgetElement(ctrlTag.getWidgetElement());
                copyCtrlTag.setXformsElementMapping(ctrlTag.getXFormsElementMapping());
                copyCtrlTag.setName(ctrlTag.getControl().getName());

                // Keyed by the raw id from the list, not the sanitized one.
                m_inlineRenderingControlTags.put(id, copyCtrlTag);
            }
        }
        catch (InstantiationException e)
        {
            throw new WrapperRuntimeException(e);
        } catch (IllegalAccessException e)
        {
            throw new WrapperRuntimeException(e);
        } catch (ClassNotFoundException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Copies a caller-supplied tag list the same way; null entries are skipped, and each copy is
     * keyed by its tag's element id.
     */
    public void addInlineRenderControlTagList(List<XFormsControlTag> parentCtrlTagList)
    {
        XFormsControlTag copyCtrlTag = null;
        try
        {
            if (m_processor == null)
                throw new WrapperRuntimeException("Processor is null");
            m_inlineRenderingControlTags.clear();
            for (XFormsControlTag ctrlTag : parentCtrlTagList) {
                if (ctrlTag == null) continue;
                copyCtrlTag = (XFormsControlTag)Class.forName(ctrlTag.getClass().getName()).newInstance();
                copyCtrlTag.setParent(ctrlTag.getParent());

                copyCtrlTag.setXFormsId(ctrlTag.getXFormsId());
                copyCtrlTag.setXFormsElementId(ctrlTag.getXFormsElementId());
                copyCtrlTag.setXformsElementMapping(ctrlTag.getXFormsElementMapping());
                copyCtrlTag.setWidgetElement(ctrlTag.getWidgetElement());
                copyCtrlTag.setName(ctrlTag.getControl().getName());
                m_inlineRenderingControlTags.put(ctrlTag.getXFormsElementId(), copyCtrlTag);
            }
        }
        catch (InstantiationException e)
        {
            throw new WrapperRuntimeException(e);
        } catch (IllegalAccessException e)
        {
            throw new WrapperRuntimeException(e);
        } catch (ClassNotFoundException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    public IWDKUIGenerator getUIGenerator() {
        return m_wdkUIGenerator;
    }

    public void setUIGenerator(IWDKUIGenerator uiGenerator) {
        m_wdkUIGenerator = uiGenerator;
    }

    protected String getInternalDelimiterForCtrl()
    {
        return m_idCcontrolDelimiter;
    }

    protected String getControlsDelimiter() {
        return m_controlsDelimiter;
    }

    public int getTabIndex() {
        return m_tabIndexOffset;
    }

    public void setTabIndex(int tabIndexOffset) {
        m_tabIndexOffset = tabIndexOffset;
    }

    /**
     * Calls unlockForm on each inner form sub-control; other sub-controls are ignored.
     */
    public void unlockInnerForm()
    {
        for (XFormsControl formControl : m_includedFormsControl.values())
        {
            if ((formControl == null) || (!(formControl instanceof XFormsInnerFormControl)))
            {
                continue;
            }

            ((XFormsInnerFormControl)formControl).unlockForm();
        }
    }

    public void setLockInnerForm(boolean lock)
    {
        lockInnerForm = lock;
    }

    public boolean isLockInnerForm()
    {
        return lockInnerForm;
    }

    public void onInputChange(Control control, ArgumentList arg)
    {
        // Takes the changed element from __XFORMS_ELEMENT_ID and refires the event as
        // xformsInputChange.
        arg.add("changedControlId", arg.get("__XFORMS_ELEMENT_ID"));
        fireEvent("xformsInputChange", arg);
    }

    public IDataModel getDataModel()
    {
        // Computed once from the processor's schema; any exception, a missing processor included,
        // is swallowed, and the result stays null and is retried on the next call.
        if (m_dataModel == null)
        {
            try
            {
                Schema schema = getXFormsProcessor().getXFormsDocument().getSchema();
                if (schema != null)
                    m_dataModel = schema.getDataModel();
            }
            catch (Exception localException)
            {
            }
        }
        return m_dataModel;
    }

    /**
     * Returns false as soon as one registered tag resolves to an invalid form control; unresolved
     * elements count as valid, so an empty map yields true.
     */
    public boolean isFormValid()
    {
        Map<String, XFormsControlTag> controlTags = null;

        controlTags = getIncludedFormsControlTags();
        Collection entries = controlTags.values();
        Iterator i = entries.iterator();
        while (i.hasNext()) {
            XFormsControlTag ctrlTag = (XFormsControlTag)i.next();
            AbstractFormControl elem = getXFormsElementById(ctrlTag.getXFormsElementId());
            if ((elem != null) && (!elem.isValid())) {
                return false;
            }
        }
        return true;
    }

    public void setReadOnlyTask(boolean isReadOnlyTask)
    {
        m_isReadOnlyTask = isReadOnlyTask;
    }

    public boolean isReadOnlyTask()
    {
        return m_isReadOnlyTask;
    }

    /**
     * Converts processor triggers into page events. Ids listed in triggers.triggerlistener fire on
     * plus the id with no arguments, so id approve fires onapprove; every other trigger fires
     * xformsButtonClick with eventName and controlId. onTrigger always returns true.
     */
    private class TriggerListener
            implements XFormsTriggerEventListener
    {
        private TriggerListener()
        {
        }

        public boolean onTrigger(XFormsTriggerEvent triggerEvent)
        {
            if ((m_triggersListeners != null) && (m_triggersListeners.contains(triggerEvent.getTriggerId()))) {
                String eventName = "on" + triggerEvent.getTriggerId();
                fireEvent(eventName);
            }
            else {
                ArgumentList arg = new ArgumentList();
                arg.add("eventName", triggerEvent.getEventName());
                arg.add("controlId", triggerEvent.getTriggerId());
                fireEvent(EVENT_BUTTON_CLICK, arg);
            }
            return true;
        }
    }
}

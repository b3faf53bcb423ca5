package com.seldevia.web.formext.component;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.ThreadLocalCache;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.common.job.JobExecutionService;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormClientEvents;
import com.seldevia.web.form.FormProcessor;
import com.seldevia.web.form.FormRequest;
import com.seldevia.web.form.FormResponse;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.common.BreadcrumbService;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.CallbackDoneListener;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.action.IActionListener;
import com.seldevia.web.formext.clipboard.Clipboard;
import com.seldevia.web.formext.clipboard.IClipboard;
import com.seldevia.web.formext.clipboard.IClipboardCutHandler;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.common.InfoMessageService;
import com.seldevia.web.formext.config.ConfigFile;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigContext;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.web.formext.control.preference.PreferenceUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.test.TestCaseProcessor;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

/** <div class="tag-line">A base implementation of a Component.</div>
 * <pre>
 * A Component is a Form whose configuration (pages, params, preferences,
 * startup actions, failover support) is looked up from its component
 * definition in the configuration. It provides navigation between
 * components (jump, nest, return, return-jump, page), per-request and
 * per-component caching of DFC sessions, clipboard and drag &amp; drop
 * support, and the execution of actions.
 * </pre>
 */
public class Component
   extends Form
   implements ComponentConstants, IClipboardCutHandler
{
    private Context m_context = null;
    private Context m_initialContext = null;
    private String m_strConfigBase = null;
    private String m_strPageName = null;
    private String m_strPageUrl = null;
    private IClipboard m_clipboard = null;
    private String m_dropTargetObjectId = null;
    public static final int REQUEST_LIFETIME = 0;
    private String m_strRepositoryForComponent = null;
    public static final int COMPONENT_LIFETIME = 1;
    private transient Map m_cachedSessionMap = null;
    private transient boolean m_bAllSessionsAreOfRequestScope = true;
    private transient IComponentNavigationHook m_navHook = null;
    private transient boolean m_isCallingHook = false;
    private transient ThreadLocalCache.IResource m_cleanupCallback = new CleanupCallback();
    private String m_primaryElementScope = null;
    private String m_strServletPath = null;
    private boolean m_bFailoverEnabled = false;
    private boolean m_bIsInitDocbaseForComponentDone = false;
    private static final String ENV_PROPERTY_FILE = "com.seldevia.web.formext.Environment";
    private static final String SERVLET_PATH_PROP = "ComponentServletPath";
    public static final String TARGET_COMPONENT = "__dmfTargetComponent";
    public static final String PAGE = "__dmfPage";
    private static final String PAGE_START_DEFAULT = "start";
    private static final String CLIPBOARD = "__dmfClipboard";
    private static final String HELP_URL_PROP = "HelpUrl";
    private static final String HELP_PROPERTY_FILE = "com.seldevia.web.common.HelpService";
    private static ResourceBundle s_helpBundle = null;
    private static final String LAUNCH_COMPONENT_NLS_BUNDLE = "com.seldevia.web.formext.action.LaunchComponentNLSProp";
    private static final String REQUIRES_VISIT_BEFORE_COMMIT = "requiresVisitBeforeCommit";
    public static final String ARG_SESSION_STATE_PROCESS_ACTION = "__startupActionArgs";
    public static final String ARG_STARTUP_ACTION = "startupAction";
    public static final String ARG_PROCESS_STARTUP_ACTION = "processStartupAction";
    public static final String ACCESSIBILITY_ARGS_PARAM = "accessibilityArgs";
    public static final String CONTEXT_PREPEND = "Context_";
    public static final String COMPONENTID_PREPEND = "ComponentId_";
    private static final String ARG_OBJECTID = "objectId";
    private static final String ARG_SETDOCBASEFROMOBJECT = "setrepositoryfromobjectid";
    public static String ARG_DOCBASE = "docbase";
    public static final String ARG_CALLER_REPOSITORY = "callerRepository";
    private static Friend g_friend = new Friend();

    /** initialize this component
     * @param args a list of argument values delivered to this component
     */
    public void onInit( ArgumentList args ) {
        super.onInit( args );

        // Check the given args; throws if a required arg is missing
        validateArguments( args );

        // Initializes the context
        initContext();
        // Initializes the config base
        initConfigBase();
        // Initializes the id of this component with the one assigned in dispatch
        initId();
        // Initializes the current page name and URL
        initPageURL();

        // Initialize the docbase to be used for this component.
        // Note that this must be done after initContext() and initConfigBase() are called
        initDocbaseForComponent();

        // Initializes the startup action, if any
        getStartupAction(args);

        // If a startup action has been requested, process it
        processStartupAction();

        // Failover is only changed when the "failoverenabled" config value is present. When it is
        // absent, the flag the base class set is kept.
        String failoverAttr = "failoverenabled";
        Boolean failoverEnabled = lookupBoolean( failoverAttr, false );
        if ( failoverEnabled != null ) {
          boolean bFailover = failoverEnabled.booleanValue();
          if ( bFailover ) {
            Form callerForm = getCallerForm();
            if ( callerForm != null ) {
              boolean bCallerFormFailover = callerForm.isFailoverEnabled();
              // The trace only fires when this component's setting is actually disabled because of
              // the caller. The cast to Component assumes the caller form is a Component.
              if ( Trace.FAILOVER && !bCallerFormFailover ) {
                Trace.println( "Current form " + getComponentId()
                             + " supports failover, but caller form "
                             + ((Component)callerForm).getComponentId()
                             + " does not support failover. So disabling failover support"
                             + " for the current form" );
              }
              // A component can only keep failover enabled if the form that called it supports
              // failover too. Its own "true" is downgraded to match the caller.
              bFailover = bCallerFormFailover;
            }
          }
          setFailoverEnabled( bFailover );
        }
    }



    /**
     * Method that is called when this Form is bound to the request
     */
    public final synchronized void bind(FormRequest request, FormResponse response) {
      super.bind( request, response );

      // Set the current docbase for this component
      bindDocbaseForComponent();
    }

    /** performs the onRender handling during jsp render phase
     */
    public void onRender() {
        super.onRender();

        // Let the client know the URL of the page designated for help information for this form
        fireSetHelpURL();

        // Save the component's configuration context and its ID in the session scope, keyed by
        // the "id" request parameter.
        String id = getPageContext().getRequest().getParameter( "id" );
        if( id != null
            && m_initialContext != null ) {
          // Save this component's initial configuration context, which is cached at initContext()
          String strContextKey = CONTEXT_PREPEND + id;
          // The initial context is stored, not m_context. It is the copy taken in initContext(),
          // so later changes to the live context are not saved under this key.
          getPageContext().getSession().setAttribute( strContextKey, m_initialContext );
          // Save the ID of this component
          String strComponentIdKey = COMPONENTID_PREPEND + id;
          getPageContext().getSession().setAttribute( strComponentIdKey, this.getComponentId() );
        }
    }

    public void onRenderEnd() {
        super.onRenderEnd();

        // Release all DFC sessions for the request lifetime
        _releaseConnections( REQUEST_LIFETIME );
    }

    public void onExit() {
        super.onExit();

        // Release all DFC sessions
        _releaseConnections( COMPONENT_LIFETIME );
    }

    /** <div class="tag-line">handler for onDrop Event</div>
     * Executes the drop target action for the dropped data. If it completes and
     * no component was nested meanwhile, the drag source actions are executed
     * right away; otherwise they are executed when the nested component returns.
     *
     * @param control the Control generating the event
     * @param args the ArgumentList that is to be acted upon
     */
    public void onDrop( Control control, ArgumentList args ) {
        // The drop helper is captured before the hook is swapped in, because the dnd hook's
        // constructor records the current hook as its delegate.
        OnDropHelper dropHelper = new OnDropHelper( control, args );
        // Replace the current navigation hook with this drag drop action navigation hook
        DragDropActionNavigationHook dndHook = new DragDropActionNavigationHook( dropHelper );
        IComponentNavigationHook currentHook = getNavigationHook();

        try{
            // While the drop target action runs, any nest it triggers goes through the dnd hook.
            // That way the drag source actions can be postponed until the nested component
            // returns.
            setNavigationHook( dndHook );

            // Invokes the designated drop target action method to process this request of drag & drop
            String dropAction     = dropHelper.getDragDropAction();
            String dropPosition   = dropHelper.getDragDropPosition();
            String dropTargetDataID  = dropHelper.getDropTargetDataId();
            String[] dragSourceDataIDs             = dropHelper.getDragSourceDataIds();
            IDragDropDataProvider  dropTargetDataProvider         = dropHelper.getDropTargetDataProvider();
            IDragDropDataProvider[]  dragSourceDataProviders   = dropHelper.getDragSourceDataProviders();
            boolean bCompleted = dropHelper.getDropTarget().executeDropTargetAction( this,
              dropAction, dropPosition, dragSourceDataProviders, dropTargetDataProvider, dragSourceDataIDs, dropTargetDataID );
            // The flag is set after execution, so the hook's later onReturn only runs the source
            // actions if the target action reported completion.
            dndHook.setExecuteOnDropTargetActionCompleted( bCompleted );

            // Source actions run immediately only when nothing was nested. If a nest happened, the
            // hook's onReturn runs them instead, so they never run twice.
            if( bCompleted
                && !dndHook.getComponentNestExecuted() ) {
                onDropTargetActionCompleted( dropHelper );
            }

        } finally {
            // The previous hook is always restored, even if the drop target action throws.
            // Otherwise the dnd hook would intercept later, unrelated navigation.
            setNavigationHook( currentHook );
        }
    }

    /**
      * Invoked when the drop target action is completed successfully.
      * Executes the drag source actions and notifies the client.
      *
      * @param dropHelper The OnDropHelper being used to keep track of the current drag&drop action
      * */
    private void onDropTargetActionCompleted( OnDropHelper dropHelper ){

         // Gets all known properties of the current drag and drop event
         String dropAction = dropHelper.getDragDropAction();
         String dropPosition = dropHelper.getDragDropPosition();
         String dropTargetDataID= dropHelper.getDropTargetDataId();
         String[] dragSourceDataIDs = dropHelper.getDragSourceDataIds();
         IDragDropDataProvider  dropTargetDataProvider = dropHelper.getDropTargetDataProvider();
         IDragDropDataProvider[] dragSourceDataProviders = dropHelper.getDragSourceDataProviders();

         // Iterate through the drag sources
         for( int i = 0; i < dropHelper.getDragSources().length; i++ ){
           IDragDropDataProvider[] sourceDataProvider = new IDragDropDataProvider[] { dragSourceDataProviders[i] };
           String[] sourceDataIDs = new String[] { dragSourceDataIDs[i] };

           // Invoke the drag source action for each of the data that was dropped
           dropHelper.getDragSources()[i].executeDragSourceAction( this,
             dropAction, dropPosition, sourceDataProvider, dropTargetDataProvider, sourceDataIDs, dropTargetDataID );
         }

        String sourceTopWindowName = dropHelper.getSourceTopWindowName();
        String sourceWindowName = dropHelper.getSourceWindowName();

        // The completion event is only sent when the drag came from a named top window. With a
        // null or empty name, no client notification is made.
        if( sourceTopWindowName != null
            && sourceTopWindowName.length() > 0 ) {
          // Fire client event to let the client know that this drop action is completed.
          ArgumentList eventArgs = new ArgumentList();
          eventArgs.add( "sourceTopWindowName", sourceTopWindowName );
          eventArgs.add( "sourceWindowName", sourceWindowName );

          setClientEvent( "targetDropCompleted", eventArgs );
        }
    }

    /**
     * initializes the docbase for this component when
     * 'setrepositoryfromobjectid' is set true and "objectId" request parameter is specified
     * or "callerRepository" request parameter is set.
     */
    private void initDocbaseForComponent()
    {
      // If the 'setrepositoryfromobjectid' property is true and 'objectId' request
      // parameter is set in request, then infer the docbase name from
      // the passed in objectId.
      String requestObjectId = lookupString( ARG_SETDOCBASEFROMOBJECT, false);
      String strParamObjectId = getRequestParameter( ARG_OBJECTID );

      String callerRepository = getRequestParameter( ARG_CALLER_REPOSITORY );

      // Only the first character of the config value is checked. Any value starting with '1' or
      // 't', such as "true" or "1", enables it; an empty string would throw at charAt(0).
      if (requestObjectId != null
        && ((requestObjectId.charAt(0) == '1')
            || (requestObjectId.charAt(0) == 't'))) {
          try {
            if (strParamObjectId != null && strParamObjectId.length() > 0) {
              // This requires that an objectId parameter to this Component is set
              DfId dfId = new DfId (strParamObjectId);
              // If resolving the docbase from the id throws a DfException, it is only traced. The
              // component then keeps no fixed repository.
              String strDocbaseName = DocbaseUtils.getDocbaseNameFromId (dfId);
              if (strDocbaseName != null && strDocbaseName.length() > 0) {
                setRepositoryForComponent( strDocbaseName );

                if( Trace.COMPONENT ) {
                  Trace.println("Component: " + ARG_SETDOCBASEFROMOBJECT + " is true and docbase " +
                                strDocbaseName + " for object " + strParamObjectId +
                                " is set for component.");
                }
               }
              else
              {
                  if( Trace.COMPONENT ) {
                    Trace.println("Component: " + ARG_SETDOCBASEFROMOBJECT + " is true but docbase for object cannot be determined using object id" +
                                  strParamObjectId + ".");
                  }
              }
            } else {
                if( Trace.COMPONENT ) {
                  Trace.println("Component: " + ARG_SETDOCBASEFROMOBJECT + " is true but an " +
                                ARG_OBJECTID + " parameter was not passed to the component." +
                                " Ignoring " + ARG_SETDOCBASEFROMOBJECT + ".");
                }
            }
          }
          catch (DfException ex) {
            if( Trace.COMPONENT ) {
              Trace.println("Component: DocbaseUtils.getDocbaseNameFromId() failed with error: " +
                            ex.getMessage());
            }
          }
      }
      else if( callerRepository != null && callerRepository.length() > 0 )
      {
        setRepositoryForComponent( callerRepository );

        if( Trace.COMPONENT ) {
          Trace.println("Component: the caller component docbase " + callerRepository + " is set for component.");
        }
      }

      // This flag must be set before the bind call below. bind() runs before onInit, and
      // bindDocbaseForComponent ignores calls until initialization has set it.
      m_bIsInitDocbaseForComponentDone = true;
      // Set the current docbase for this component
      bindDocbaseForComponent();
    }

    /**
     * Sets the current docbase based on the docbase for component
     * configured earlier, the container's docbase or the client docbase.
     */
    private void bindDocbaseForComponent()
    {
      // Before initDocbaseForComponent has run, the repository for the component is not known yet,
      // so binding is skipped.
      if( !m_bIsInitDocbaseForComponentDone )
        return;

      if( getRequestParameter( "currentDocbase" ) != null )
      {
        throw new WrapperRuntimeException( "The Component class cannot handle requests in which the '" +
                                           "currentDocbase" + "' parameter is set on the request." );
      }

      // If a component container exists and the docbase for component is set, then throw an exception
      // if the docbase for component is different than the current docbase.
      Component compContainer = (Component)getContainer();
      String strRepos = getRepositoryForComponent();
      // A contained component must share its container's docbase. A fixed repository that differs
      // from the current one is rejected, and otherwise the container's docbase is adopted.
      if( compContainer != null ) {
        if( strRepos != null ) {
          String strContDocbase = SessionManagerHttpBinding.getCurrentDocbase();
          // A null current docbase also counts as different and throws when a fixed repository is
          // set.
          if( strContDocbase != null && strContDocbase.equals( strRepos ) ) {
            // Already the current docbase, leave it as is.
            return;
          } else {
            throw new WrapperRuntimeException( "The docbase for component is fixed to '" + getRepositoryForComponent()
                + "', which is different for the one in container '" + strContDocbase + "'");
          }
        } else {
          // Use the docbase of the container component
          String strContDocbase = compContainer.getCurrentDocbase();
          SessionManagerHttpBinding.setCurrentDocbase( strContDocbase );
        }
      } else {
        if( strRepos != null ) {
          // Set the current docbase to the requested one
          SessionManagerHttpBinding.setCurrentDocbase( strRepos );
        }
        else
        {
          // Set the current docbase to the one passed from client, if any
          String strCurrRepos = SessionManagerHttpBinding.getClientDocbase( g_friend );
          if( strCurrRepos != null ) {
            SessionManagerHttpBinding.setCurrentDocbase( strCurrRepos );
            if( Trace.COMPONENT ) {
              Trace.println("Component: the client docbase " + strCurrRepos + " is set for component.");
            }
          }
        }
      }
    }

    /**
     * Set the docbase that this component should use.
     */
    protected void setRepositoryForComponent( String strRepos )
    {
      m_strRepositoryForComponent = strRepos;
    }

    /**
     * Get the docbase that this component should use.
     */
    protected String getRepositoryForComponent()
    {
      return m_strRepositoryForComponent;
    }

    /** releases all sessions held in this component's DfSession cache.
     */
    protected void releaseConnections() {
        _releaseConnections( COMPONENT_LIFETIME );
    }

    private void _releaseConnections( int nLifetime ) {
      // Release any sessions obtained from getDfSession(), if the cached ones exist
      if( m_cachedSessionMap != null ) {
        // A partial release is only needed when some session has component lifetime. Otherwise
        // every cached session is request-scoped and all can be released at once.
        if( nLifetime != COMPONENT_LIFETIME
            && !m_bAllSessionsAreOfRequestScope ) {
          // Only release the sessions that match the lifetime requested
          Set setKeysToRemove = new HashSet( 3 );
          for( Iterator i = m_cachedSessionMap.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry me = (Map.Entry)i.next();
            if( ((DfSessionCache)me.getValue()).m_nLifetime
                == nLifetime ) {
              setKeysToRemove.add( me.getKey() );
            }
          }
          // Remove released sessions from map
          for( Iterator i = setKeysToRemove.iterator(); i.hasNext(); ) {
            String strSessId = (String)i.next();
            IDfSession ses = ((DfSessionCache)m_cachedSessionMap.get( strSessId )).m_dfSession;
            try {
              ses.getSessionManager().release( ses );
            } catch( Throwable t ) {
              Trace.error( this + " failed releasing " + ses, t );
            }
            m_cachedSessionMap.remove( strSessId );
          }
          setKeysToRemove.clear();
        } else {
          // Release all sessions
          for( Iterator i = m_cachedSessionMap.values().iterator(); i.hasNext(); ) {
            IDfSession ses = ((DfSessionCache)i.next()).m_dfSession;
            try {
              ses.getSessionManager().release( ses );
            } catch( Throwable t ) {
              Trace.error( this + " failed releasing " + ses, t );
            }
          }
          // Clear the map
          m_cachedSessionMap.clear();
          // The map is now empty, so it is again true that all sessions are request-scoped.
          m_bAllSessionsAreOfRequestScope = true;
        }
      }
    }

    // ----------------------------------
    //
    // Helpers for operation control
    //
    // ----------------------------------
    /** <div class="tag-line">defines whether this component requires visiting before commiting changes or not</div>
     * @return true if visiting is required, false otherwise
     */
    public boolean requiresVisitBeforeCommit() {
        Boolean bRequiresVisitBeforeCommit = lookupBoolean( REQUIRES_VISIT_BEFORE_COMMIT );
        return bRequiresVisitBeforeCommit != null ? bRequiresVisitBeforeCommit.booleanValue() : false;
    }

    /** <div class="tag-line">defines whether or not a commit can be made</div>
     * @return true if allow, false if deny
     */
    public boolean canCommitChanges() {
        return( true );
    }

    /** <div class="tag-line">defines the preferred method for committing changes</div>
     * @return true success, false failure
     */
    public boolean onCommitChanges() {
        return( true );
    }

    /** <div class="tag-line">defines whether or not a cancel can be made</div>
     * @return true if allow, false if deny
     */
    public boolean canCancelChanges() {
        return( true );
    }

    /** <div class="tag-line">defines the preferred method for cancelling changes</div>
     * @return true success, false failure
     */
    public boolean onCancelChanges() {
        return( true );
    }

    /** <div class="tag-line">defines whether or not a reset can be made</div>
     * @return true if allow, false if deny
     */
    public boolean canRevertChanges() {
        return( true );
    }

    /** <div class="tag-line">defines the preferred method for reseting changes</div>
     * @return true success, false failure
     */
    public boolean onRevertChanges() {
        return( true );
    }

    // ----------------------------------
    //
    // Helpers for operation control
    //
    // ----------------------------------
    /** <div class="tag-line">defines whether or not there are more pages available</div>
     * @return true if allow, false if deny
     */
    public boolean hasNextPage() {
        return( false );
    }

    /** <div class="tag-line">defines whether or not there are pages are more previous pages available</div>
     * @return true if allow, false if deny
     */
    public boolean hasPrevPage() {
        return( false );
    }

    /** <div class="tag-line">defines the preferred method when moving to the next page</div>
     * @return true success, false failure
     */
    public boolean onNextPage() {
        return( false );
    }

    /** <div class="tag-line">defines the preferred method when moving to the previous page</div>
     * @return true success, false failure
     */
    public boolean onPrevPage() {
        return( false );
    }

    /** <div class="tag-line">Refresh data models by calling onRefreshData(), if the component defines it.</div>
     */
    public void onRefreshDataModel( Control control, ArgumentList args ) {
        try {
            Class c = getClass();

            Class[] onRefreshDataArgTypes = new Class[ 0 ];
            // getMethod throws NoSuchMethodException when no public no-argument onRefreshData
            // exists; it never returns null. Components without that method are logged as errors
            // here.
            Method method = c.getMethod( "onRefreshData", onRefreshDataArgTypes);
            if( method != null ) {
                // Call it if there's onRefreshData()
                Object[] oArgsList = new Object[ 0 ];
                method.invoke( this, oArgsList );
            }
        } catch( IllegalAccessException e ){
            com.seldevia.web.form.Trace.error("Error in Form.onRefreshDataModel", e);
        } catch( NoSuchMethodException e ){
            com.seldevia.web.form.Trace.error("Error in Form.onRefreshDataModel", e);
        } catch( InvocationTargetException e ){
            com.seldevia.web.form.Trace.error("Error in Form.onRefreshDataModel", e);
        }
    }

    public void setComponentPage( String strPageName, ArgumentList args, ArgumentList params ) {
        // The m_isCallingHook guard stops recursion. When a hook calls back into setComponentPage,
        // the default handling runs instead of re-entering the hook.
        if( !m_isCallingHook
            && m_navHook != null ) {
          try{
            m_isCallingHook = true;
            if( m_navHook.onSetComponentPage( this, strPageName ) ) {
              return;
            }
          } finally {
            m_isCallingHook = false;
          }
        }
        // Switching to the page that is already current does nothing: no lookup and no setFormPage
        // call.
        if( !strPageName.equals( m_strPageName ) ) {
          String pathFormRef = "pages." + strPageName;
          String strPageURL = lookupString( pathFormRef, false );
          // The page URL comes from "pages.<name>" in this component's config, ignoring
          // preferences. An undefined or empty page is an error.
          if( strPageURL == null
              || strPageURL.length() == 0 ) {
              throw new IllegalArgumentException( "This Component: \"" + getComponentId() + "\" does not define the page: \"" + strPageName + "\"" );
          }

          m_strPageName = strPageName;
          m_strPageUrl = strPageURL;
          setFormPage( m_strPageUrl, args, params );
        }
    }

    public void setComponentPage( String strPageName, ArgumentList args ) {
      setComponentPage( strPageName, args, null );
    }

    public void setComponentPage( String strPageName ) {
      setComponentPage( strPageName, null, null );
    }

    public String getComponentPage() {
        return m_strPageName;
    }

    /**
     * Returns null, not an empty list.
     */
    public List getComponentPages()
    {
      return null;
    }

    public Component createComponent( String componentName,
                                      String componentId,
                                      String pageName,
                                      ArgumentList args ) {

        Component component = null;
        if( componentName == null || componentName.length() == 0 ) {
            throw new IllegalArgumentException( "Component.createComponentControl(...) strComponentName argument is mandatory" );
        }
        // The control name must not clash with an existing child control of this form.
        if( getControl( componentName ) != null ) {
            throw new IllegalArgumentException( "Component.createComponentControl(...) control already exists: " + componentName );
        }
        if( componentId == null || componentId.length() == 0 ) {
            throw new IllegalArgumentException( "Component.createComponentControl(...) strComponentId argument is mandatory" );
        }
        if( pageName == null ) {
            pageName = PAGE_START_DEFAULT;
        }
        if( args == null ) {
            args = new ArgumentList();
        }

        // The child gets a copy of this component's context, overlaid with any arguments whose
        // names are config context names. Other arguments do not affect config resolution.
        Context ctx = new Context( getContext() );
        IConfigContext cfgCtx = ConfigService.getConfigContext();
        Iterator iter = args.nameIterator();
        while( iter.hasNext() ){
          String strParam = (String)iter.next();
          if( cfgCtx.isContextName( strParam )) {
            ctx.set( strParam, args.get( strParam ));
          }
        }

        ComponentDef compDef = new ComponentDef( componentId, pageName, ctx );

        String strImplClass = compDef.getImplClass();
        try {
            // The implementation class comes from the component definition. It must be a Component
            // subclass, otherwise the cast throws a ClassCastException.
            component = (Component)createControl( componentName, (Class.forName( strImplClass )) );
        } catch( ClassNotFoundException e ) {
            throw new RuntimeException( "Component.createComponent(...) Component class not found: " + strImplClass );
        }

        component.setContainer( this );
        component.setId( componentId );
        // The config base, context and initial context are set directly because the child is not
        // created through the dispatcher. The request-scope attributes that
        // initContext/initConfigBase read are not used here.
        component.m_strConfigBase = compDef.getConfigBase();
        component.m_context = ctx;
        // The live and initial contexts are the same object here. Unlike initContext(), no
        // separate copy is made.
        component.m_initialContext = ctx;

        String nlsClass = compDef.getNlsClass();
        if( nlsClass != null ){
          component.setNlsClass( createNlsClass( nlsClass ));
        }

        // The page is set after the config base, because setComponentPage looks up "pages.<name>"
        // relative to it. A missing page throws.
        component.setComponentPage( pageName );

        String strFailoverAttr = compDef.getFailoverEnabled();
        if( strFailoverAttr != null ) {
          component.setFailoverEnabled( Boolean.valueOf( strFailoverAttr ).booleanValue() );
        }

        return component;
    }

    /**
     * Returns the run-time context of this Component.
     *
     * @return context of this form
     */
    public final Context getContext() {
        // The context is resolved lazily, so getContext() is usable even before onInit. Once the
        // form is initialized, m_context must already be set.
        initContext();
        return( m_context );
    }

    /**
     * <p class="doc-notes">Extends the base class implementation with the component id,
     * the config file, the context and the current page of this Component</p>
     * @return list of string info lines
     *
     */
    public List getInfo() {
        List info = super.getInfo();

        StringBuffer buf = new StringBuffer( 256 );

        buf.append( "Component: " ).append( getComponentId() );
        info.add( 0, buf.toString() );

        buf.setLength( 0 );
        String strPathName = "<not found>";

        buf.append( "component[id=" ).append( getComponentId() ).append( ']' );
        // This assumes the component element exists. A null lookup result would throw when walking
        // up to the root config file.
        IConfigElement elem = getConfigLookup().lookupElement( buf.toString(), getContext() );
        IConfigElement pathFileElement = elem;
        // Find the config.xml file
        while( pathFileElement.getParent() != null ){
          pathFileElement = pathFileElement.getParent();
        }

        if( pathFileElement instanceof ConfigFile ){
          strPathName = ((ConfigFile)pathFileElement).getPathName();
        }
        buf.setLength( 0 );
        buf.append( "Config file: " ).append( strPathName );
        info.add( 1, buf.toString() );

        buf.setLength( 0 );
        buf.append( "Context: " ).append( getContext() );
        info.add( 2, buf.toString() );

        buf.setLength( 0 );
        buf.append( "Page: " ).append( getComponentPage() );
        info.add( 3, buf.toString() );

        return( info );
    }

    /** <div class="tag-line">determines if this Control supports Failover processing.</div>
     * @return true if the Control supports Failover, false otherwise
     *
     */
    public synchronized boolean isFailoverEnabled() {
        return( m_bFailoverEnabled );
    }

    /** <div class="tag-line">sets the failover supported flag.</div>
     * @param bFailover true if this Control supports Failover, false otherwise
     */
    protected synchronized void setFailoverEnabled( boolean bFailover ) {
        m_bFailoverEnabled = bFailover;
    }

    public String[] getParameterNames() {
        String[] strsParam = null;
        IConfigElement elemParams = lookupElement( "params" );
        if( elemParams != null ) {
            ArrayList list = new ArrayList( 7 );
            Iterator iElemParam = elemParams.getChildElements();
            while( iElemParam.hasNext() ){
                IConfigElement param = (IConfigElement)iElemParam.next();
                String strParam = param.getAttributeValue( "name" );
                if( strParam != null ){
                    list.add( strParam );
                } else {
                    // Every <param> must have a name. One missing name fails the whole call
                    // instead of being skipped.
                    throw new NoSuchElementException( "Parameter name is missing" );
                }
            }
            // Add startupAction and processStartupAction as valid parameters
            list.add( ARG_STARTUP_ACTION );
            list.add( ARG_PROCESS_STARTUP_ACTION );

            strsParam = new String[list.size()];
            for( int i = 0; i < list.size(); ++i ) {
                strsParam[i] = (String)list.get( i );
            }
        }

        // Returns null, not an empty array, when the component has no "params" element.
        return( strsParam );
    }

    public String[] getComponentPreferences( String strComponentName ) {
        String[] strsPrefs = null;

        IConfigLookup lookup = getConfigLookup();
        IConfigElement elem = lookup.lookupElement( "component[id=" + strComponentName + "].preferences",
                                                    getContext() );

        // Returns null when the named component has no preferences element. Otherwise it returns
        // the tag names of its children.
        if( elem != null ) {
          ArrayList list = new ArrayList( 7 );
          Iterator iterElem = elem.getChildElements();
          while( iterElem.hasNext() ) {
              IConfigElement preferenceElem = (IConfigElement)iterElem.next();
              list.add( preferenceElem.getName() );
          }

          strsPrefs = new String[list.size()];
          for( int i = 0; i < list.size(); ++i ) {
              strsPrefs[i] = (String)list.get( i );
          }
        }

        return strsPrefs;
    }

    /** extracts the action information from the arguments, if any, and stores it in session scope
     * for later processing
     * @param argsList the ArgumentList passed to this component from the client
     * */
    private void getStartupAction( ArgumentList argsList )
    {
      // The action id comes from the component arguments. The action's own parameters are read
      // from the raw request below. A component included in the page gets the including form's
      // arguments too (FormIncludeTag) but not its request: the action is the top form's.
      String action = argsList.get( ARG_STARTUP_ACTION );

      if( action != null && getTopForm() == this ) {
        ServletRequest req = this.getPageContext().getRequest();

        // Create an ArgumentList for the startup action parameters
        ArgumentList actionArgsList = new ArgumentList();

        // Add the action-id to this list
        actionArgsList.add( ARG_STARTUP_ACTION, action );

        // Determine the parameters to this action using the configuration file
        String[] actionParamNames = getActionParameterNames();

        for( int i = 0; i < actionParamNames.length; i++ ){
          // A parameter absent from the request is added with a null value.
          actionArgsList.add( actionParamNames[i], req.getParameter( actionParamNames[i] ));
        }

        // Store the action and associated parameters in session scope for later processing
        SessionState.setAttribute( ARG_SESSION_STATE_PROCESS_ACTION, actionArgsList );
      }
    }

    /** executes an action in response to a processStartupAction, if required
     * */
    private void processStartupAction()
    {
      HttpServletRequest req = (HttpServletRequest)this.getPageContext().getRequest();
      String processAction = req.getParameter( ARG_PROCESS_STARTUP_ACTION );

      // Only the exact lowercase string "true" triggers execution.
      if( processAction != null
          && processAction.equals( "true" )) {

        ArgumentList actionArgs = (ArgumentList)SessionState.getAttribute( ARG_SESSION_STATE_PROCESS_ACTION );
        if( actionArgs != null ) {

          // Remove the action arguments from session scope
          SessionState.removeAttribute( ARG_SESSION_STATE_PROCESS_ACTION );

          String actionId = actionArgs.get( ARG_STARTUP_ACTION );

          // Execute the action
          if( actionId != null
              && !ActionService.execute( actionId, actionArgs, getContext(), this, null) ) {
            throw new IllegalArgumentException( "This startupAction: " + actionId + " is not properly defined.  Can not execute." );
          }
        }
      }
    }

    private void validateArguments(ArgumentList args) {
        // validate arguments of component
        IConfigElement compParams = lookupElement("params");
        // Make sure the arguments exist
        if( compParams != null ){
            // Only argument names matter. A required parameter counts as present even if its value
            // is empty.
            Set argsSet = new HashSet (7, 1f);
            Iterator iter = args.nameIterator();

            while (iter.hasNext()) {
                argsSet.add(iter.next());
            }

            List missingArguments = new ArrayList (5);
            Iterator i = compParams.getChildElements();
            while (i.hasNext()) {
                IConfigElement paramDef = (IConfigElement)i.next();
                String paramName = paramDef.getAttributeValue("name");
                if (paramName == null) {
                    throw new NoSuchElementException("Parameter name is missing");
                }
                // Boolean.valueOf treats a missing or non-"true" attribute as false, so parameters
                // are optional unless marked required="true".
                boolean bRequired = Boolean.valueOf(paramDef.getAttributeValue("required")).booleanValue();
                if (bRequired && !argsSet.contains(paramName)) {
                    missingArguments.add(paramName);
                }
            }
            //report
            if (missingArguments.size() > 0) {
                StringBuffer buffer = new StringBuffer(64);
                buffer.append("Component: ").append(getComponentId()).append(", called with missing required arguments: ");
                for (int j = 0; j < missingArguments.size(); j++) {
                    if (j > 0) {
                        buffer.append( ", " );
                    }
                    buffer.append(missingArguments.get(j));
                }
                throw new IllegalStateException(buffer.toString());
            }
        }
    }

    public IClipboard getClipboard() {
        if( m_clipboard == null ) {
          // One clipboard is shared by every component in the HTTP session. The field only caches
          // it for this instance.
          m_clipboard = (IClipboard)getPageContext().getSession().getAttribute( CLIPBOARD );
          if( m_clipboard == null ) {
            m_clipboard = new Clipboard();
            getPageContext().getSession().setAttribute( CLIPBOARD, m_clipboard );
          }
        }
        return m_clipboard;
    }

    /** get the IClipboardCutHandler for the specified node of this component.
     *  By default, this component itself is the cut handler.
     *
     * @param strNodeId id of the node
     */
    public IClipboardCutHandler getClipboardCutHandler( String strNodeId ) {
        return this;
    }

    /** get the IClipboardCutHandler for a sub-object in the specified node
     * @param strNodeId id of the node
     * @param strSubObjectId id of the sub-object
     */
    public IClipboardCutHandler getClipboardCutHandler( String strNodeId, String strSubObjectId ) {
      // no clipboard handler by default
      return null;
    }

    /** get the IClipboardPasteHandler of this component: the component itself if it
     *  implements IClipboardPasteHandler, null otherwise.
     */
    public IClipboardPasteHandler getClipboardPasteHandler() {
        IClipboardPasteHandler pasteHandler = null;
        if( this instanceof IClipboardPasteHandler) {
            pasteHandler = (IClipboardPasteHandler)this;
        }
        return pasteHandler;
    }


    /** get the IClipboardPasteHandler for the specified node of this form.
     *  Returns null by default.
     *
     * @param strNodeId id of the node where the cut objects will be pasted
     */
    public IClipboardPasteHandler getClipboardPasteHandler( String strNodeId ) {
        return null;
    }

    public void onCut( String strNodeId, boolean bWaitForAnotherCut ) {
    }

    /** This default implementation returns null; subclasses can override
     *  it to return the source folder of this Form.
     */
    public String getSourceFolderId() {
        return null;
    }

    /** set the current drop target id for dnd purpose.
     *  If not null, the drop will happen at the drop target specified by this id.
     * @param strDropTargetId drop target id, or null
     */
    public void setDropTargetId( String strDropTargetId ) {
        m_dropTargetObjectId = strDropTargetId;
    }

    /**
     * @return current drop target id, or null
     */
    public String getDropTargetId() {
        return m_dropTargetObjectId;
    }

    /**
     * @return true if current send event is within a drag&drop operation,
     * false otherwise
     */
    public boolean inDragDropOperation() {
        return m_dropTargetObjectId != null;
    }

    /** Convienience method for accessing the ConfigLookup.
     *
     * @return IConfigLookup the config lookup for configuration this form
     */
    final protected IConfigLookup getConfigLookup() {
        return ConfigService.getConfigLookup();
    }

    /**
     * @return the full config path to the Element this Component is related to
     */
    public final String getConfigBasePath() {
        initConfigBase();
        return( m_strConfigBase );
    }

    /** returns this component element related configuration key/value
     * @param strKey the relative config key
     * @return String the full config key
     */
    final protected String buildConfigPath( String strKey ) {
        return getConfigBasePath() + "." + strKey;
    }

    final protected String buildConfigAsPreferencePath( String strKey ) {
      // The primary element scope is computed once per instance and reused for all later
      // preference keys.
      if( m_primaryElementScope == null ) {
        m_primaryElementScope = ConfigService.getPrimaryElementScopeEx( ConfigService.getConfigLookup().lookupElement( getConfigBasePath(), getContext() ) );
      }

      return PreferenceUtil.getComponentConfigAsPreferenceKey( strKey, getComponentId(), m_primaryElementScope );
    }

    /** returns a component property matching the given key
     * @param strKey the config lookup key
     * @return String the string matching the key
     */
    final public String lookupString( String strKey ) {
        return lookupString( strKey, true );
    }

    /** returns a component property matching the given key
     * @param strKey the config lookup key
     * @param lookuppreference true if the preference should have priority
     * @return String the string matching the key
     */
    final protected String lookupString( String strKey, boolean lookuppreference ) {
        String strReturn = null;
        IConfigLookup lookup = getConfigLookup();

        // Lookup order is: the config-as-preference key, then the user preference key, then the
        // plain config path. The first non-null value wins.
        if( lookuppreference ) {
          strReturn = lookup.lookupString( buildConfigAsPreferencePath( strKey ), getContext() );
        }

        if( strReturn == null ){
          if( lookuppreference ) {
            // This relies on m_primaryElementScope having been set by the
            // buildConfigAsPreferencePath call just above.
            strReturn = lookup.lookupString( PreferenceUtil.getComponentPreferenceKey( strKey, getComponentId(), m_primaryElementScope ), getContext() );
          }
          if( strReturn == null ){
            strReturn = lookup.lookupString( buildConfigPath( strKey ), getContext() );
          }
        }
        return( strReturn );
    }

    /** returns a Component property matching the given key
     * @param strKey the config lookup key
     * @return Integer the Integer matching the key
     */
    final public Integer lookupInteger( String strKey ) {
        return lookupInteger( strKey, true );
    }

    /** returns a Component property matching the given key
     * @param strKey the config lookup key
     * @param lookuppreference true if the preference should be looked up too
     * @return Integer the Integer matching the key
     */
    final protected Integer lookupInteger( String strKey, boolean lookuppreference ) {
        Integer iReturn = null;
        IConfigLookup lookup = getConfigLookup();

        if( lookuppreference ) {
          iReturn = lookup.lookupInteger( buildConfigAsPreferencePath( strKey ), getContext() );
        }

        if( iReturn == null ) {
            if( lookuppreference ) {
              iReturn = lookup.lookupInteger( PreferenceUtil.getComponentPreferenceKey( strKey, getComponentId(), m_primaryElementScope ), getContext() );
            }
            if( iReturn == null ){
              iReturn = lookup.lookupInteger( buildConfigPath( strKey ), getContext() );
            }
        }
        return( iReturn );
    }

    /** returns a Component property matching the given key
     * @param strKey the config lookup key
     * @return Boolean the Boolean matching the key
     */
    final public Boolean lookupBoolean( String strKey ) {
        return lookupBoolean( strKey, true );
    }

    /** returns a Component property matching the given key
     * @param strKey the config lookup key
     * @param lookuppreference true if the preference should be looked up
     * @return Boolean the Boolean matching the key
     */
    final protected Boolean lookupBoolean( String strKey, boolean lookuppreference ) {
        Boolean boolReturn = null;
        IConfigLookup lookup = getConfigLookup();

        if( lookuppreference ) {
          boolReturn = lookup.lookupBoolean( buildConfigAsPreferencePath( strKey ), getContext() );
        }

        if( boolReturn == null ) {
            if( lookuppreference ) {
              boolReturn = lookup.lookupBoolean( PreferenceUtil.getComponentPreferenceKey( strKey, getComponentId(), m_primaryElementScope ), getContext() );
            }
            if( boolReturn == null ){
              boolReturn = lookup.lookupBoolean( buildConfigPath( strKey ), getContext() );
            }
        }
        return( boolReturn );
    }

    /** lookup the component element related configuration element
     * @param strKey the relative config key
     * @return IConfigElement the element matching the key
     */
    final public IConfigElement lookupElement( String strKey ) {
      IConfigLookup lookup = getConfigLookup();
      return lookup.lookupElement( buildConfigPath( strKey ), getContext() );
    }

    /** returns this component element related configuration version
     * @return String the version assigned for this component
     */
    final public String getVersion() {
        IConfigLookup lookup = ConfigService.getConfigLookup();
        // Get the Component specific Element and determine
        // the version number assigned.
        IConfigElement compElem = lookup.lookupElement( getConfigBasePath(), getContext() );
        return( ConfigService.getPrimaryElementVersion( compElem ) );
    }

    /** handles an onaction event
     * @param actionControl the actionControl.
     * @param args the arguments passed from the server object
     */
    public void onaction(ActionControl actionControl, ArgumentList args) {
        // get the action id
        String actionId = args.get("action");
        // Null is rejected, but an empty action id is not checked here.
        if (actionId == null) {
            throw new IllegalArgumentException("Component.onaction(...) Action id is a required argument.");
        }

        // create a completion listener
        IActionCompleteListener onCompleteListener = null;
        if (actionControl != null && actionControl.getOnComplete() != null) {
            onCompleteListener = new CallbackDoneListener(this, actionControl.getOnComplete());
        }

        // For inline requests, the wrapper captures the callback's return arguments so they can be
        // sent back in the JSON response.
        if (getFormRequest().isInlineRequest()) {
            // Wrap the listener to capture the callback return args
            onCompleteListener = new CallbackDoneListenerWrapper(onCompleteListener);
        }

        IActionListener actionListener = null;
        IActionCompleteListener recordedListener = null;

        // if test service wants to listen to action complete, create an action complete listener
        if (TestCaseProcessor.inService()) {
            TestCaseProcessor tcp = TestCaseProcessor.getInstance();
            // recordedListener keeps the listener from before the test wrapper was applied. Only
            // that one can be a CallbackDoneListenerWrapper whose return args are read later.
            recordedListener = onCompleteListener;
            onCompleteListener = tcp.getActionCompleteListener(onCompleteListener);
            actionListener = tcp.getActionListener();
        }
        // If test recorder wants to listen to action complete, create an action complete listener
        else if (TestStepRecorder.isRecording()) {
            TestStepRecorder recorder = TestStepRecorder.getInstance();
            recorder.onExecuteAction(actionId, false);
            if( TestStepRecorder.isRecordingConfig())
            {
              actionListener = recorder.getActionListener();
              recordedListener = onCompleteListener;
              onCompleteListener = recorder.getActionCompleteListener(onCompleteListener);
            }
        }

        // if a test is running, add an action listener
        if (actionListener != null) {
            ActionService.addActionListener( actionListener, 1 );
        }

        ActionItem actionItems[] = null;

        // If a multiselect, deconstruct multiselect selection into individual action items
        if (actionControl instanceof ActionMultiselect) {
            ActionMultiselect amc = (ActionMultiselect)actionControl;
            String strSelection = args.get( ActionMultiselect.ARGUMENT_SELECTION );
            // The selection is a string with one character per multiselect item, where '1' marks a
            // selected item. Example: "101" selects items 0 and 2 and creates two action items.
            if( strSelection != null )
            {
              // Get the selected items from the the selection bits
              int nNumSelected = 0;
              for( int i = 0; i < strSelection.length(); i++ ){
                if( strSelection.charAt( i ) == '1' ) {
                  nNumSelected++;
                }
              }
              actionItems = new ActionItem[nNumSelected];

              // Clear the selection of the action control and then select the selected items
              amc.clearMultiselectSelection();
              int nActionItem = 0;
              ArgumentList[] zArgList = amc.getMultiselectItemArgs();
              for( int i = 0; i < strSelection.length(); i++ ){
                if( strSelection.charAt( i ) == '1' ) {
                  ArgumentList itemArgs = new ArgumentList();
                  // Item-specific arguments are added before the request arguments, so when both
                  // share a name the item's value comes first.
                  itemArgs.add( zArgList[i] ); // first add the info of the multi-select item
                  itemArgs.add( args );
                  actionItems[nActionItem++] = new ActionItem( actionId, onCompleteListener,
                                                      itemArgs, getContext(), this );
                  amc.selectMultiselectItem( zArgList[i] );
                }
              }
              // Autofocus is turned off once any items are selected, which keeps the selection in
              // view.
              if( amc.getSelectedMultiselectItemSize() > 0 ) {
                setAutoFocus( false );
              }
            }
            else
            {
              ArgumentList itemArgs = new ArgumentList( );
              itemArgs.add( amc.getGenericItemArgs() ); // first add the generic item args
              itemArgs.add( args  );
              actionItems = new ActionItem[] { new ActionItem( actionId, onCompleteListener, itemArgs, getContext(), this ) };
            }
        }

        // Single action item
        else {
            // This is a single control-level operation.  Create an action item and set it to fire.
            actionItems = new ActionItem[] { new ActionItem( actionId, onCompleteListener, args, getContext(), this ) };
        }

        // If the request is inline, an InlineActionNavigationHook is in place during the
        // entire action execution processing.
        IComponentNavigationHook currentHook = null;

        try {
            if (getFormRequest().isInlineRequest()) {
                currentHook = getNavigationHook();
                setNavigationHook(new InlineActionNavigationHook());
            }
            // Check if action is still available
            boolean actionOK = true;
            // Every item must still be executable before any of them runs. If one has become
            // invalid, none execute and a "no longer valid" message is shown.
            for (int i = 0; i < actionItems.length; i++) {
                if (!actionItems[i].queryExecute()) {
                    actionOK = false;
                    break;
                }
            }

            if (actionOK) {
                // Keep track of the action execution status
                JobExecutionService.MultiJobExecutionHoldingArea jobArea =
                            JobExecutionService.getInstance().getMultiJobExecutionHoldingArea( this, actionItems.length );
                // Execute
                for (int i = 0; i < actionItems.length; i++) {
                    jobArea.beginActionExecution( i );
                    actionItems[i].execute();
                    jobArea.endActionExecution( i );

                }

                // If this is an inline request, update the client side with any new messages
                // and the inline return arguments
                List inlineReturnArgs = null;
                if (getFormRequest().isInlineRequest()) {
                    ErrorMessageService.getService().showNewMessages(this);
                    InfoMessageService.getService().showNewMessages(this);

                    // Under test or recording, the onCompleteListener has been replaced by a test
                    // wrapper. In that case the return args are read from the listener saved
                    // before wrapping.
                    if (TestStepRecorder.isRecordingConfig() || TestCaseProcessor.inService()) {
                        if (recordedListener instanceof CallbackDoneListenerWrapper) {
                            inlineReturnArgs = ((CallbackDoneListenerWrapper)recordedListener).getReturnArgs();
                        }
                    } else {
                        if (onCompleteListener instanceof CallbackDoneListenerWrapper) {
                            inlineReturnArgs = ((CallbackDoneListenerWrapper)onCompleteListener).getReturnArgs();
                        }
                    }

                    processInlineActionResponseData( inlineReturnArgs );
                }
            } else {

                NlsResourceClass nlsClass = NlsResourceClass.getResource( LAUNCH_COMPONENT_NLS_BUNDLE );
                ErrorMessageService.getService().setNonFatalError(nlsClass, "MSG_ACTION_NO_LONGER_VALID", this, null, null);

                // If this is an inline request, update the client side with the error message
                if (getFormRequest().isInlineRequest()) {
                    ErrorMessageService.getService().showNewMessages(this);
                    InfoMessageService.getService().showNewMessages(this);

                    // Inline requests always get a JSON response, even on failure, with null
                    // response data.
                    processInlineActionResponseData(null);
                }
            }
        }
        finally {
            // if a test is running, remove the action listener
            if (actionListener != null) {
                ActionService.removeActionListener( actionListener, 1 );
            }

            // The hook is only restored for inline requests, matching the only case where it was
            // replaced.
            if (getFormRequest().isInlineRequest()) {
                // remove the inline hook
                setNavigationHook(currentHook);
            }
        }
    }

    /**
     * <div class="tag-line">handles an onclosemodalpopup event.</div>
     * Triggers a setComponentReturn if the top form has a caller form,
     * otherwise does nothing.
     *
     * @param control The Control
     * @param args The ArgumentList that was sent to the server
     */
    public void onCloseModalPopup( Control control, ArgumentList args ) {
      // Only do anything if there is a form caller.
      Form topForm = getTopForm();
      // The check is on the top form's caller, not this component's. A popup with no caller is
      // left open.
      if( topForm.getCallerForm() != null ) {
        setComponentReturn();
      }
    }

    private void processInlineActionResponseData( List inlineReturnArgs )
    {
      Map mData = new HashMap();
      mData.put( "RESPONSE_DATA", inlineReturnArgs );
      setRedirectJsonRendererUrl( mData );
    }

    /**
     * Set the redirect action to be the json renderer along with data that needs to be delivered to
     * the client
     * @param mJsonData
     */
    public final void setRedirectJsonRendererUrl( Map mJsonData )
    {
      if (TestCaseProcessor.inService()) {
        String strStepClientEvents = TestCaseProcessor.getInstance().getClientEventJavaScript(this);
        if (strStepClientEvents != null && strStepClientEvents.length() > 0) {
          ArgumentList evalStepEventArgs = new ArgumentList();
          evalStepEventArgs.add("stepScript", strStepClientEvents);
          setClientEvent("onEvalStepClientEvents", evalStepEventArgs);
        }
      }

      // Get the events that this component fired during this request and add them to the json data map
      List jsonEvents = FormClientEvents.getJsonClientEvents( getFormRequest() );

      if( jsonEvents != null
          && jsonEvents.size() > 0 ) {
        // Client events are only included when this request fired any.
        mJsonData.put( "CLIENT_EVENTS", jsonEvents );
      }

      ServletRequest request = getPageContext().getRequest();
      request.setAttribute( "JSON_DATA", mJsonData );
      // The JSON data travels to /JsonRenderer as a request attribute, so the redirect must stay
      // within the same request.
      setRedirectUrl( "/JsonRenderer" );
    }

    /**
     * If there is a repository name for this component, put it in the passed argument list
     * under the key "callerRepository"; otherwise remove that key from the list.
     *
     * @param args argument list
     */
    private void addCallerRepository(ArgumentList args)
    {
      if( args != null )
      {
         String strRepositoryForComponent = getRepositoryForComponent();
         // A stale callerRepository is removed, so the target does not inherit a docbase when this
         // component has no fixed repository.
         if( strRepositoryForComponent != null )
           args.replace( ARG_CALLER_REPOSITORY, strRepositoryForComponent );
         else
         {
           // remove the possibly previously set argument
           args.remove( ARG_CALLER_REPOSITORY );
         }
      }
    }

    // ++++++++++++++++++++++++++++++++++++++++++++
    //
    // Setup a navigation event:
    //  - jump
    //  - nest
    //  - return
    //  - page
    //
    // ++++++++++++++++++++++++++++++++++++++++++++

    protected final void setComponentJump( String strComponentId, String strPageName, ArgumentList sharedArgs, Context context ) {
        // On a setComponentJump, enforce component binding and set caller repository if any
        Container.enforceComponentBinding( strComponentId, sharedArgs, context );
        // Binding and the caller repository are applied to the arguments before the hook runs, so
        // a hook receives the already adjusted arguments.
        addCallerRepository(sharedArgs);

        // If the navigation hook is set, then give it a chance to replace this functionality
        if( !m_isCallingHook
            && m_navHook != null ) {
          try{
            m_isCallingHook = true;
            if( m_navHook.onSetComponentJump( this, strComponentId, strPageName, sharedArgs, context ) ) {
              return;
            }
          } finally {
            m_isCallingHook = false;
          }
        }

        // Generate the dispatcher url (including page name and shared arguments)
        String strDispatcher = genDispatcherURL( strComponentId, strPageName, sharedArgs );

        // Clean up the post target lookup entries for the current form
        String currentFormId = (String)this.getPageContext().getAttribute("com.seldevia.web.env.component_uri");

        // Post-target lookup entries whose keys start with this form's URI are dropped from the
        // session. Keys are collected first because removing while enumerating the Hashtable is
        // not safe.
        if ( currentFormId != null ) {
           Hashtable postLookup = (Hashtable)getPageContext().getSession().getAttribute( "__dmfPostTargetLookup");
            if (postLookup != null) {
              Vector vec = new Vector();
              Enumeration keys = postLookup.keys();

             while ( keys.hasMoreElements() ) {
                String key = (String)keys.nextElement();
                if ( key.startsWith(currentFormId)) {
                  vec.add( key );
                }
             }
             Enumeration theKeys = vec.elements();
              while ( theKeys.hasMoreElements()) {
               postLookup.remove((String)theKeys.nextElement());
              }
          }
        }

        // The breadcrumb is updated before the jump is registered.
        BreadcrumbService.getBreadcrumbService().updateOnSetComponentJump(this);

        // Set the context on the request for the dispatcher
        setDispatcherContext( context );

        // Setup the jump
        setFormJump( strDispatcher );

        if( Trace.COMPONENT ) {
          Trace.println( "Component: Jumping to Dispatcher Url = " + strDispatcher );
        }
    }

    public final void setComponentJump( String strComponentId, String strPageName, Context context ) {
      setComponentJump( strComponentId, strPageName, null, context );
    }

    public final void setComponentJump( String strComponentId, ArgumentList sharedArgs, Context context ) {
      setComponentJump( strComponentId, (String)null, sharedArgs, context );
    }

    public final void setComponentJump( String strComponentId, Context context ) {
      setComponentJump( strComponentId, null, null, context );
    }

    public final void addComponentJumpArgs( ArgumentList jumpArgs ) {
        addFormJumpArgs( jumpArgs );
    }

    public final void setComponentNested( String strComponentId, String strPageName, ArgumentList sharedArgs, Context context, IReturnListener returnListener ) {
        // On a setComponentNested, enforce component binding and set caller repository if any
        Container.enforceComponentBinding( strComponentId, sharedArgs, context );
        addCallerRepository(sharedArgs);

        // If the navigation hook is set, then give it a chance to replace this functionality
        if( !m_isCallingHook
            && m_navHook != null ) {
          try{
            m_isCallingHook = true;
            if( m_navHook.onSetComponentNested( this, strComponentId, strPageName, sharedArgs, context, returnListener ) ) {
              return;
            }
          } finally {
            m_isCallingHook = false;
          }
        }

        // Generate the dispatcher url (including page name and sharedArgs)
        String strDispatcher = genDispatcherURL( strComponentId, strPageName, sharedArgs );

        // Set the context on the request for the dispatcher
        setDispatcherContext( new Context(context) );

        // Setup the nest
        setFormNested( strDispatcher, returnListener );

        if( Trace.COMPONENT ) {
          Trace.println( "Component: Nesting Dispatcher Url = " + strDispatcher );
        }
    }

    public final void setComponentNested( String strComponentId, String strPageName, Context context, IReturnListener returnListener ) {
      setComponentNested( strComponentId, strPageName, null, context, returnListener );
    }

    public final void setComponentNested( String strComponentId, ArgumentList sharedArgs, Context context, IReturnListener returnListener ) {
      setComponentNested( strComponentId, (String)null, sharedArgs, context, returnListener );
    }

    public final void setComponentNested( String strComponentId, Context context, IReturnListener returnListener ) {
      setComponentNested( strComponentId, null, null, context, returnListener );
    }

    public final void addComponentNestedArgs( ArgumentList nestArgs ) {
        addFormNestedArgs( nestArgs );
    }

    /**
     * Sets the return from the component.
     */
    public void setComponentReturn() {
        // Check the navigation hook
        if( !m_isCallingHook
            && m_navHook != null ) {
          try{
            m_isCallingHook = true;
            if( m_navHook.onSetComponentReturn( this ) ) {
              return;
            }
          } finally {
            m_isCallingHook = false;
          }
        }

        // Set up the return
        setFormReturn();
    }

    protected final void setComponentReturnJump( String strComponentId, String strPageName, ArgumentList sharedArgs, Context context ) {
        // On a setComponentReturnJump, enforce component binding and set caller repository if any
        Container.enforceComponentBinding( strComponentId, sharedArgs, context );
        addCallerRepository(sharedArgs);

        // If the navigation hook is set, then give it a chance to replace this functionality
        if( !m_isCallingHook
            && m_navHook != null ) {
          try{
            m_isCallingHook = true;
            if( m_navHook.onSetComponentReturnJump( this, strComponentId, strPageName, sharedArgs, context ) ) {
              return;
            }
          } finally {
            m_isCallingHook = false;
          }
        }

        // Generate the dispatcher url (including page name and shared arguments)
        String strDispatcher = genDispatcherURL( strComponentId, strPageName, sharedArgs );

        // Set the context on the request for the dispatcher
        setDispatcherContext( context );

        // Setup the return-jump
        setFormReturnJump( strDispatcher );

        if( Trace.COMPONENT ) {
          Trace.println( "Component: Return and jump to Dispatcher Url = " + strDispatcher );
        }
    }


    public final void setComponentReturnJump( String strComponentId, String strPageName, Context context ) {
      setComponentReturnJump( strComponentId, strPageName, null, context );
    }


    public final void setComponentReturnJump( String strComponentId, ArgumentList sharedArgs, Context context ) {
      setComponentReturnJump( strComponentId, (String)null, sharedArgs, context );
    }


    public final void setComponentReturnJump( String strComponentId, Context context ) {
      setComponentReturnJump( strComponentId, null, null, context );
    }

    /** Jumps to the first component id of the dot-separated "nodeIds" argument,
     * passing the remaining ids on in that argument.
     *
     * @param args argument list delivered to jump to the target component
     */
    protected void jumpToTargetComponent( ArgumentList args ) {
      String compIds = args.get( "nodeIds" );
      if( compIds == null
          || compIds.length() == 0 ) {
        return;
      }

      // "nodeIds" is consumed one id at a time. Example: "a.b.c" jumps to "a" and passes on "b.c";
      // the last id leaves an empty string, marking the end of the path.
      int index = compIds.indexOf( '.' );
      String strCurrComponentId = null;
      if( index == -1 ) {
        // no dot is found, the rest is a single component ID
        strCurrComponentId = compIds;
        args.replace( "nodeIds", "" ); // empty as indicator that the jump is at the end of path
      } else {
        strCurrComponentId = compIds.substring( 0, index );
        args.replace( "nodeIds", compIds.substring( index + 1 ) ); // remove the current component id from the node ids
      }

      // avoid jumping to this component itself
      if( !strCurrComponentId.equals( getComponentId() ) ) {
        String strCurrComponentId0 = strCurrComponentId;
        Context ctx = getContext();
        setComponentJump( strCurrComponentId0, args, ctx );
      }
    }

    /**
     * Called to handle an accessibility action
     * @param control
     * @param args
     */
    public final void onAccessibilityAction(Control control, ArgumentList args) {
        if (args != null) {
            // The arguments are placed in the HTTP session, presumably for the accessibility
            // action to read.
            this.getPageContext().getSession().setAttribute(ACCESSIBILITY_ARGS_PARAM, args);
        }
      // The action runs with an empty context, not this component's context.
      ActionService.execute( "accessibilityaction", args, new Context(), this, new CallbackDoneListener( this, "onAccessibilityActionDone"));
    }

    /**
     * @see CallbackDoneListener
     * @param actionId The name of the action.
     * @param autoInfo
     * @param autoTraceInfo
     */
    public void onAccessibilityActionDone(String actionId, boolean autoInfo, Map autoTraceInfo) {
    }


    public void onComponentPage(Control control, ArgumentList args) {
      String targetPageName = args.get( "__dmfPage" );
      if ( targetPageName == null ) {
           String targetFormPath = args.get("__dmfTargetComponent");
           // With no page argument, the page follows the first '/' in the target path, for example
           // "comp/edit" gives "edit". Without a slash, the start page is used. A missing target
           // throws a NullPointerException.
           int slashIndex = targetFormPath.indexOf('/');
           if (slashIndex != -1) {
                targetPageName = targetFormPath.substring(slashIndex + 1);
           }
           else {
                targetPageName = PAGE_START_DEFAULT;
           }
      }
      setComponentPage( targetPageName );
    }

    public void onComponentJump( Control control, ArgumentList args ) {
      String targetFormPath = args.get( "__dmfTargetComponent" );
      String targetPageName = args.get( "__dmfPage" );
    // The routing arguments are removed so they are not forwarded as shared arguments in the
    // dispatcher URL.
    args.remove( "__dmfTargetComponent" );
    args.remove("__dmfPage");
    setComponentJump( targetFormPath, targetPageName, args, getContext() );
  }

    public void onComponentNested( Control control, ArgumentList args ) {
      String targetFormPath = args.get( "__dmfTargetComponent" );
      args.remove( "__dmfTargetComponent" );
      String targetPageName = args.get( "__dmfPage" );
      args.remove("__dmfPage");
      setComponentNested(targetFormPath, targetPageName, args, getContext(), null);
    }
    /**
     * <pre>
     * onComponentReturn() to return from this component
     * </pre>
     *
     * @param control The Control
     * @param args The ArgumentList that was sent to the server
     */
    public void onComponentReturn( Control control, ArgumentList args ) {
      setComponentReturn();
    }

    /** returns the URL of the last page generated for this component
     * @return the URL of the last page generated for this component
     * */
    public final String getPageURL() {
        return( m_strPageUrl );
    }

    /** returns the component id given for this component
     * @return the component id
     */
    public String getComponentId() {
        // extract the comp id from component config base path
        String base = getConfigBasePath();
        String compTag = "component[id=";
        // This assumes the config base has the exact form "component[id=<id>]". The id is taken
        // between the prefix and the final character.
        String compId = base.substring(compTag.length(), base.length() - 1);
        return compId;
    }

    public String getComponentId( boolean isLocal ) {
      // Always return the same compId, relative or not. Subclasses can override this behavior.
      return getComponentId();
    }

    /**
     * Returns an IDfSession object with request lifetime scope and caching capability. The
     * session object obtained this way is released by the Component when rendering of the
     * current request is done.
     *
     * @see #getDfSession(int)
     *
     * @return the session
     */
    public IDfSession getDfSession() {
      return getDfSession( REQUEST_LIFETIME );
    }

    public IDfSession getDfSession( int nLifetime ) {
        Component form = (Component)getForm();

        if( form != null ) {
            // Sessions are cached on the top form, so every nested control shares one cache.
            return form.getDfSession( nLifetime );
        } else {
          // If cache lifetime is not REQUEST_LIFETIME or COMPONENT_LIFETIME, throw exception
          if( nLifetime != REQUEST_LIFETIME
              && nLifetime != COMPONENT_LIFETIME ) {
            throw new IllegalArgumentException( "Set nLifetime to REQUEST_LIFETIME (0) or COMPONENT_LIFETIME (1)" );
          }

          IDfSessionManager mgr = SessionManagerHttpBinding.getSessionManager();
          DfSessionCache dfSesCache = null;
          try {
            // Each call asks the manager for a session, which adds a reference. If that session is
            // already cached, the extra reference is released below so only one reference is held
            // per cached session.
            IDfSession cachedSes = mgr.getSession( SessionManagerHttpBinding.getCurrentDocbase() );
            String strCurrSesId = cachedSes.getSessionId();

            // Look in cache for an existing session, using the session ID as the key
            if( m_cachedSessionMap == null ) {
              // no session has been cached, create the map
              m_cachedSessionMap = new HashMap( 3 );
            } else {
              dfSesCache = (DfSessionCache)m_cachedSessionMap.get( strCurrSesId );
            }
            if( dfSesCache == null ) {
              // none has been cached, cache it
              dfSesCache = new DfSessionCache( cachedSes, nLifetime );
              m_cachedSessionMap.put( strCurrSesId, dfSesCache );
              // Registers a per-thread cleanup, so request-lifetime sessions are released at the
              // end of the thread's request even if onRenderEnd is never reached.
              ThreadLocalCache.put( "component-cleanup:" + getFormUniqueId(), m_cleanupCallback);

            } else {
              // already cached, release it so that the ref counting is preserved
              mgr.release( cachedSes );

              // Asking again with COMPONENT_LIFETIME promotes an existing request-lifetime entry.
              // A lifetime is never demoted.
              if( nLifetime == COMPONENT_LIFETIME
                  && dfSesCache.m_nLifetime != COMPONENT_LIFETIME ) {
                // upgrade the life time of the cached one to component lifetime
                dfSesCache.m_nLifetime = COMPONENT_LIFETIME;
              }
            }
            if( nLifetime == COMPONENT_LIFETIME ) {
              // At least one session lives longer than the request
              m_bAllSessionsAreOfRequestScope = false;
            }
          } catch( DfException e ) {
            throw new WrapperRuntimeException( "Failed to get DFC session", e );
          }
          return( dfSesCache.m_dfSession );
        }
    }

   public String getCurrentDocbase()
   {
     return SessionManagerHttpBinding.getCurrentDocbase();
   }

   public String getCurrentLoginUsername()
   {
      try
      {
        return getDfSession().getLoginUserName();
      }
      catch( DfException e )
      {
        throw new WrapperRuntimeException("Failed to get user name", e);
      }
    }

    final public static class Friend
    {
      /**
       * The private constructor means only Component can create the token passed to
       * getClientDocbase.
       */
      private Friend(){}
    }

    /** Using the set IComponentNavigationHook for the current component
     * @return the current IComponentNavigationHook if set, or null if NOT set
     * */
    public IComponentNavigationHook getNavigationHook()
    {
      return m_navHook;
    }

    /** Sets the navigation hook (can be null)
     * @param navHook the new IComponentNavigationHook
     * */
    public void setNavigationHook( IComponentNavigationHook navHook )
    {
      m_navHook = navHook;
    }

    /**
     * <p class="tag-line">Called to let the client know that this form wants to
     * display the specified help URL.</p>
     *
     * <p>The help URL is fetched from the HelpService properties and appended to the base URL.
     * With a "helpcontextid" configured, the id and the default locale are appended;
     * otherwise the query part is removed.</p>
     */
    private void fireSetHelpURL() {
        String helpContextId = lookupString( "helpcontextid", false );
        String helpUrl = null;

        StringBuffer verifiedHelpURL = new StringBuffer(255);

        //
        // Get the mapped help URL from "HelpService.properties"
        //
        try {
            // The bundle is loaded once and shared by all components through a static field.
            if (s_helpBundle == null) {
                s_helpBundle = ResourceBundle.getBundle(HELP_PROPERTY_FILE);
            }
            helpUrl = s_helpBundle.getString(HELP_URL_PROP);
        } catch (MissingResourceException e) {
            Trace.println("Component: " + HELP_PROPERTY_FILE + ".properties file not found");
            throw new WrapperRuntimeException(e);
        }

        // Example result with a context id: base + helpUrl + id + "&locale=en_US_". This assumes
        // helpUrl ends at the point where the id belongs.
        if( helpContextId != null
            && helpContextId.length() > 0 ) {

          Locale defLoc = LocaleService.getDefaultLocale();

          verifiedHelpURL.append( getBaseUrl() ).append( helpUrl )
          .append( helpContextId )
          .append( "&locale=" )
          .append( defLoc.getLanguage() )
          .append( '_' )
          .append( defLoc.getCountry() )
          .append( '_' )
          .append( defLoc.getVariant() );
          helpUrl = verifiedHelpURL.toString();
        } else {

          verifiedHelpURL.append( getBaseUrl() ).append( helpUrl );
          // If the help URL has no '?', indexOf returns -1 and the delete throws.
          int index = verifiedHelpURL.indexOf("?");

          // Remove the query part, since the current component doesn't have a help context id
          verifiedHelpURL.delete( index, verifiedHelpURL.length() );
          helpUrl = verifiedHelpURL.toString();
        }

        ArgumentList eventArgs = new ArgumentList();
        eventArgs.add("url", helpUrl);
        setClientEvent( "SetHelpURL", eventArgs );
    }

    /** returns the Action parameter names
     * @return the Action parameter names
     * */
    private String[] getActionParameterNames()
    {

      String[] params = null;
      ArrayList list = new ArrayList( 5 );

      ServletRequest req = this.getPageContext().getRequest();
      String actionId = req.getParameter( ARG_STARTUP_ACTION );

      if( actionId != null ) {
        IConfigContext cfgCtx = ConfigService.getConfigContext();
        IConfigLookup lookup = ConfigService.getConfigLookup();
        Context ctx = new Context();

        // Create a Context object from the request
        Enumeration iter = req.getParameterNames();
        while( iter.hasMoreElements() ){
          String strParam = (String)iter.nextElement();
          // Only request parameters that are config context names build the context used to
          // resolve the action's params.
          if( cfgCtx.isContextName( strParam )) {
            String strParamValue = req.getParameter( strParam );
            if( strParamValue != null ) {
              ctx.set( strParam, strParamValue );
            }
          }
        }

        // Find the action definition based on the id and the context
        IConfigElement elem = lookup.lookupElement( "action[id=" + actionId + "].params", ctx );

        if( elem != null ) {
          Iterator iterElem = elem.getChildElements();

          while( iterElem.hasNext() ) {
            IConfigElement localElem = (IConfigElement)iterElem.next();

            String strParam = localElem.getAttributeValue( "name" );
            if( strParam != null
                && strParam.length() > 0){
              list.add( strParam );
            }
            // Both the name and the alias of each action param are collected, so either can be
            // read from the request.
            strParam = localElem.getAttributeValue( "alias" );
            if( strParam != null
                && strParam.length() > 0){
              list.add( strParam );
            }
          }

        }
      }

      // Convert array list to string array to be returned
      params = new String[list.size()];

      for( int i = 0; i < list.size(); ++i ) {
        params[i] = (String)list.get( i );
      }

      return params;
    }
    /** returns the servlet path used for this application, defined in Environment.properties
     * @return the servlet path used for this application, defined in Environment.properties
     * */
    final private String getServletPath(){
      // The servlet path is cached per instance after the first successful read.
      if( m_strServletPath == null ) {
        try{
          ResourceBundle rb = ResourceBundle.getBundle( ENV_PROPERTY_FILE );
          m_strServletPath = rb.getString( SERVLET_PATH_PROP );
        } catch( MissingResourceException e ) {
          Trace.println( "Component: "+ ENV_PROPERTY_FILE + ".properties file not found" );
          throw new WrapperRuntimeException( e );
        }
      }
      return( m_strServletPath );
    }

    /** generates the dispatcher uri
     * @param strComponentName component name
     * @param strPageName page name
     * @param sharedArgs shared args to add to the URI
     * @return String the dispatcher uri
     * */
    final private String genDispatcherURL( String strComponentName, String strPageName, ArgumentList sharedArgs ) {
        if( strComponentName == null
            || strComponentName.length() == 0 ) {
          throw new IllegalArgumentException( "Component name must be specified" );
        }

        StringBuffer url = new StringBuffer(256);

        url.append(getServletPath()).append("/").append(strComponentName);

        if( strPageName != null
            && strPageName.length() > 0 ) {
          url.append("/");
          url.append(strPageName);
        }

        if( sharedArgs != null
            && !sharedArgs.isEmpty() ) {
          int iCount = 0;
          for( Iterator iShare = sharedArgs.nameIterator(); iShare.hasNext(); ) {
            String strName = (String)iShare.next();
            // System-generated parameters are never put into the dispatcher URL.
            if( FormProcessor.isSystemGeneratedParam(strName))
            {
               continue;
            }
            String[] strsParam = sharedArgs.getValues( strName );
            if( strsParam != null ) {
              for( int i = 0; i < strsParam.length; ++i ) {
                String strValue = (String)strsParam[i];
                if( iCount++ == 0 ) {
                    url.append('?');
                } else {
                    url.append('&');
                }
                url.append(strName).append('=');
                // Values are unicode-escaped and then UTF-8 URL-encoded. A null or empty value is
                // sent as "name=" with nothing after it. Names are appended without encoding.
                if( strValue != null && strValue.length() > 0 ){
                  try {
                    url.append(URLEncoder.encode(StringUtil.unicodeEscape(strValue), "UTF-8"));
                  } catch (UnsupportedEncodingException e) {
                    throw new WrapperRuntimeException( e );
                  }
                }
              }
            }
          }
        }
        return url.toString();
    }

    /** sets the context into the dispatcher context request attribute
     * @param context to be set
     * */
    private final void setDispatcherContext( Context context ) {
      if( context == null ) {
        throw new IllegalArgumentException( "Dispatch Context is mandatory" );
      }
      this.getPageContext().setAttribute( "com.seldevia.web.formext.COMPONENT_CONTEXT", context,
                                          PageContext.REQUEST_SCOPE );
    }

    /** initializes the context
     * */
    private final void initContext() {
      // The context is only read from the request before initialization. After that, m_context is
      // used as is, even if it is null.
      if( !this.isInitialized()
          && m_context == null ) {
        Context ctx = (Context)getPageContext().getAttribute( "com.seldevia.web.formext.COMPONENT_CONTEXT",
                                                              PageContext.REQUEST_SCOPE );
        if( ctx == null ) {
          throw new IllegalStateException( "Component Context has not been established" );
        }
        m_context = ctx;
        // The initial context is a copy, so later changes to m_context do not alter what onRender
        // stores.
        m_initialContext = new Context( ctx );
      }
    }

    /** initializes the config base
     * */
    private final synchronized void initConfigBase() {
       if( !this.isInitialized()
           && m_strConfigBase == null ) {
        String strBase = (String)getPageContext().getAttribute( "com.seldevia.web.formext.CONFIG_BASE", PageContext.REQUEST_SCOPE );
        if( strBase == null ) {
          throw new IllegalStateException( "Component Configuration Base has not been established" );
        }
        m_strConfigBase = strBase;
       }
    }

    /** initializes the Id
     * */
    private final synchronized void initId() {
      if( !this.isInitialized()
          && this.getId() == null) {
        String strId = (String)getPageContext().getAttribute( "com.seldevia.web.formext.COMPONENT_NAME", PageContext.REQUEST_SCOPE );
        if( strId != null ) {
          this.setId( strId );
        }
      }
    }

    /** initializes the page name and URL
     * */
    private final synchronized void initPageURL() {
      // Get the start page name
      if( m_strPageName == null ) {
        HttpServletRequest req = (HttpServletRequest)getPageContext().getRequest();
        // The start page comes from the "__dmfStartPage" request attribute, falling back to
        // "start".
        m_strPageName = (String)req.getAttribute("__dmfStartPage");
      }
      if( m_strPageName == null ) {
        m_strPageName = PAGE_START_DEFAULT;
      }

      // Get the start page URL
      if( m_strPageUrl == null ) {
        // The URL may stay null if the page is undefined. Unlike setComponentPage, no error is
        // raised here.
        m_strPageUrl = lookupString( "pages." + m_strPageName, false );
      }
    }

    /** returns this component's initial context
     * */
    public final Context getInitialContext() {
      initContext();
      return( m_initialContext );
    }

    /** Cleanup callback registered in the ThreadLocalCache; releases the
     * request-lifetime sessions of this Component.
     */
    private class CleanupCallback implements ThreadLocalCache.IResource {
      public void cleanup() {
        // Runs from the ThreadLocalCache at the end of the thread's work and releases only
        // request-lifetime sessions.
        _releaseConnections( REQUEST_LIFETIME );
      }
    }

    private static class DfSessionCache {
      private IDfSession m_dfSession;
      /**
       * Lifetime is mutable, so getDfSession can promote an entry to component lifetime.
       */
      private int m_nLifetime;

      DfSessionCache( IDfSession dfSes, int nLife ) {
        m_dfSession = dfSes;
        m_nLifetime = nLife;
      }
    }

    public class ComponentPageItem{
      private String m_strName = null;
      private String m_strLabel = null;
      public ComponentPageItem( String strName, String strLabel ){
        m_strName = strName;
        m_strLabel = strLabel;
      }
      public String getName(){
        return( m_strName );
      }
      public String getLabel(){
        // A null label is returned as an empty string.
        return( m_strLabel == null ? "" : m_strLabel );
      }
    }

    /**
     * Navigation hook used during a drag &amp; drop action; it intercepts component nesting
     * so that the drag source actions run when the nested component returns.
     *
     */
    class DragDropActionNavigationHook implements IComponentNavigationHook, IReturnListener {
        /** The Form.OnDropHelper being used to keep track of the current drag&drop action */
        private Form.OnDropHelper m_onDropHelper = null;
        /** The original IComponentNavigationHook; this may be null */
        private IComponentNavigationHook m_originalNavigationHook = null;
        /** The original IReturnListener; this may be null */
        private IReturnListener m_originalReturnListener = null;
        /** Determines if a Component Nested occurred during executing of this drag & drop action */
        private boolean m_componentNestExecuted = false;
        /** Determines if this return listener should execute an 'onDropTargetActionCompleted' event **/
        private boolean m_execute = true;

        /**
         * <pre>constructor for this IComponentNavigationHook</pre>
         * @param onDropHelper the Form.OnDropHelper being used to keep track of the current drag&drop action
         */
        public DragDropActionNavigationHook( Form.OnDropHelper onDropHelper ){

            // Save the current IComponentNavigationHook, this may be null
            m_originalNavigationHook = getNavigationHook();

            // Save the Form.OnDropHelper being used to keep track of the current drag&drop action
            m_onDropHelper = onDropHelper;
        }

        /*
         * @see IComponentNavigationHook#onSetComponentJump(Component, String, String, ArgumentList, Context)
         */
        public boolean onSetComponentJump(Component form, String strComponentId, String strPageName, ArgumentList sharedArgs, Context context) {

            // Delegate to the original hook, if any
            if( m_originalNavigationHook != null ){
                return m_originalNavigationHook.onSetComponentJump(form, strComponentId, strPageName, sharedArgs, context);
            }
            return false;
        }

        /*
         * @see IComponentNavigationHook#onSetComponentNested(Component, String, String, ArgumentList, Context, IReturnListener)
         */
        public boolean onSetComponentNested(Component form, String strComponentId, String strPageName, ArgumentList sharedArgs,
                                            Context context, IReturnListener returnListener) {

            // Save the IReturnListener just incase it existed
            m_originalReturnListener = returnListener;

            // Determine that the setComponentNested was called in this current action
            m_componentNestExecuted = true;

            // Set the IComponentNavigationHook back to the original value
            form.setNavigationHook( m_originalNavigationHook );

            // Nest to the intended Component, and use this class as the IReturnListener
            form.setComponentNested(strComponentId, strPageName, sharedArgs, context, this);

            // Dont let the Component perform its default processing
            return true;
        }

        /*
         * @see IComponentNavigationHook#onSetComponentPage(Component, String)
         */
        public boolean onSetComponentPage(Component form, String pageName) {

            if( m_originalNavigationHook != null ){
                return m_originalNavigationHook.onSetComponentPage(form, pageName);
            }
            return false;
        }

        /*
         * @see IComponentNavigationHook#onSetComponentReturn(Component)
         */
        public boolean onSetComponentReturn(Component form) {

            if( m_originalNavigationHook != null ){
                return m_originalNavigationHook.onSetComponentReturn(form);
            }
            return false;
        }

        /*
         * @see IComponentNavigationHook#onSetComponentReturnJump(Component,String,String,ArgumentList,Context)
         */
        public boolean onSetComponentReturnJump(Component form, String strComponentId, String strPageName, ArgumentList sharedArgs, Context context) {

            if( m_originalNavigationHook != null ){
                return m_originalNavigationHook.onSetComponentReturnJump(form, strComponentId, strPageName, sharedArgs, context);
            }
            return false;
        }

        /*
         * @see IReturnListener#onReturn(com.seldevia.web.form.Form,java.util.Map)
         */
        public void onReturn(Form form, Map returnData) {

            // The original IReturnListener still executes
            if(m_originalReturnListener != null){
                // The caller's own return listener always runs first, even when the drop actions
                // are skipped.
                m_originalReturnListener.onReturn(form, returnData);
            }

            // m_execute is false when the drop target action did not complete. In that case a
            // nested return does not trigger the drag source actions.
            if( m_execute ){

                // Execute any code specified for after the drag&drop operation
                onDropTargetActionCompleted( m_onDropHelper );
            }
        }

        /**
         * <b>accessor</b>
         * @return Determines if a Component Nested occurred during executing of this drag & drop action
         */
        public boolean getComponentNestExecuted(){
            return m_componentNestExecuted;
        }

        /**
         * <b>mutator</b>
         * @param bExecute Determines if this return listener should execute an 'onDropTargetActionCompleted' event if the
         * Component nests to another Component
         */
        public void setExecuteOnDropTargetActionCompleted( boolean bExecute ){

            m_execute = bExecute;
        }
    }

    class ActionItem {
        private Context m_context;
        private Component m_component;
        private ArgumentList m_args;
        private ActionService.ActionDef m_actionDef;
        private IActionCompleteListener m_completeListener;

        public ActionItem(String actionId, IActionCompleteListener completeListener, ArgumentList args,
                          Context context, Component component )
        {
          m_args = args;
          m_context = context;
          m_component = component;
          m_actionDef = ActionService.getActionDef( actionId, args, context );
          m_completeListener = completeListener;
        }

        public boolean queryExecute()
        {
          // An action id that does not resolve to a definition counts as not executable.
          return  m_actionDef != null
              && ActionService.queryExecute( m_actionDef, m_args, m_context, m_component );
        }

        public boolean execute()
        {
          boolean bActionExecuted = m_actionDef != null
              && ActionService.unconditionalExecute( m_actionDef, m_args, m_context, m_component, m_completeListener );
          HttpSession session = Component.this.getPageContext().getSession();
          // After each action, the forms in the session are refreshed and the cache is
          // invalidated, whether or not the action ran.
          FormProcessor.refreshFormsInSession( session );
          Cache.invalidate( session );
          return bActionExecuted;
        }
    }

    /**
     * Factory class for dispatch bridge.
     *
     */
    static public class ComponentBridgeFactory extends URLDispatchBridgeFactory {
        public String getBridgeClassName() {
            return ComponentDispatchBridge.class.getName();
        }
    }
}

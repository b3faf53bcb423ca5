/*
 * Implements the form control that owns a page's controls. It indexes them by name and index,
 * creates them on demand, resolves NLS strings, runs validation, handles drops and builds the
 * redirect URLs for page, jump, nested, return and return-jump navigation. Most shared state lives
 * on the top form, the one whose getForm() is null: return values, redirect, focus, validity,
 * enctype, caller form and return listener, and methods on nested forms delegate there through
 * getTopForm(). bind must run for each request before anything that reads m_request, m_response or
 * the page context, including onInit. cleanupResources later drops those request references, and
 * readResolve reconnects the caller after deserialization.
 */
package com.seldevia.web.form;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.AutoCompleteService;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.URLEncoderCache;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.common.requestvalidation.IRequestParameterValidator;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.dragdrop.IDragSource;
import com.seldevia.web.dragdrop.IDragSourceAction;
import com.seldevia.web.dragdrop.IDropTarget;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IFormOperationListener;
import com.seldevia.web.form.control.IAutoCompleteEnabledControl;
import com.seldevia.web.form.control.validator.IValidator;
import com.seldevia.web.formext.common.ControlUtil;
import com.seldevia.web.formext.component.ComboContainer;
import com.seldevia.web.formext.control.dragdrop.FileDropDataProvider;
import com.seldevia.web.servlet.ResponseHeaderControlFilter;
import com.seldevia.web.util.HostUtil;
import com.seldevia.web.util.StringUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * A form holds the controls of a page, keeps their index by name, handles NLS strings, validation,
 * navigation between forms (page, jump, nested, return) and return values.
 */
public class Form
 extends Control
{

  /**
   * Serialization hook run after a form is deserialized; it returns this same instance, so only
   * the caller link is touched.
   */
  public Object readResolve()
  {
    // The caller is looked up again only when setCallerForm recorded its unique id and the
    // reference itself is missing; if the global cache no longer holds that id, m_caller stays
    // null and getCallerForm returns null.
    if(null!=m_callerFormUniqueId && null==m_caller)
      m_caller = FormHistory.getFormInGlobalCache(m_callerFormUniqueId);
    return this;
  }

  /**
   * This should be invoked at the very start of each form's lifecycle. If you override this, you
   * <b>must </b> call this method on the base object.<br>
   * 
   * This method stores the init arguments and sets the refresh parent window value.
   * 
   * @param initArgs
   *            The init arguments of the form.
   */
  public void onInit(ArgumentList initArgs)
  {
    // Control's own initialisation runs first, so form state set below can rely on it.
    super.onInit(initArgs);

    // Init Arguments for the form.
    this.m_initArgs = initArgs;

    // Marks the base init handler as run; assertBaseMethodCalled later traces the form's element
    // name when an override skipped this call.
    setBaseMethodCalled(INIT_EVENT_HANDLER);

    // Reads from m_request, so bind must already have run for this request; because
    // setRefreshParentWindow only accepts its first value, a value from a later request is
    // ignored.
    setRefreshParentWindow(getFormRequest().refreshParentWindow());
  }

  /**
   * Returns the arguments the form was initialized with.
   * 
   * @return The init arguments of the form
   */
  public ArgumentList getInitArgs()
  {
    return m_initArgs;
  }

  /**
   * This binds the form and, for a top form, all contained forms to the request and response.
   */
  public synchronized void bind(FormRequest request, FormResponse response)
  {
    // Request and response are replaced on every bind; both fields are transient, so after
    // deserialization they stay null until the next bind.
    m_request = request;
    m_response = response;
    // The page class is only replaced when the page context holds a page object; otherwise the
    // value from an earlier bind is kept.
    if (request.getPageContext().getPage() != null)
      m_pageClass = request.getPageContext().getPage().getClass();

    // Applies the preference only if setManageBrowserHistory was called; null leaves the request's
    // own setting untouched.
    if (m_bManageBrowserHistory != null)
      request.setManageBrowserHistory(m_bManageBrowserHistory.booleanValue());

    // Resets the per-name counters so getNextIndex starts again at 0 (or at a setFirstIndex value)
    // for each request; the name-to-control index itself is not cleared here.
    clearIndexes();
    // Only the top form walks its forms; each of them has a parent form, so their own bind calls
    // skip this block and the walk does not repeat.
    if (getForm() == null)
    {
      Control[] controls = ControlUtil.getControlsWithType(this, Form.class);
      for (Control c : controls)
        ((Form) c).bind(request, response);
    }
  }

  void onControlInitialized(Control control)
  {
    if (m_controlListeners != null)
    {
      // Listeners are copied into an array first, so a listener that adds or removes listeners
      // during its callback does not disturb the HashSet being iterated.
      IControlListener[] listeners = new IControlListener[m_controlListeners.size()];
      m_controlListeners.toArray(listeners);
      for (int i = 0; i < listeners.length; i++)
      {
        listeners[i].onControlInitialized(this, control);
      }
    }
  }

  /**
   * Adds a control listener to this form
   * 
   * @param listener
   *            The listener to add
   */
  public void addControlListener(IControlListener listener)
  {
    // Created lazily with room for one listener; being a HashSet, adding the same listener twice
    // keeps one entry and the notification order is not defined.
    if (m_controlListeners == null)
      m_controlListeners = new HashSet(1);

    m_controlListeners.add(listener);
  }

  /**
   * Removes a control listener from this form
   * 
   * @param listener
   *            The listener to be removed
   */
  public void removeControlListener(IControlListener listener)
  {
    if (m_controlListeners != null)
      m_controlListeners.remove(listener);
  }

  /**
   * This method sets the current NLS class.
   * 
   * @param resourceClass
   *            The NLS class to use.
   */
  public void setNlsClass(NlsResourceClass resourceClass)
  {
    m_nlsResourceClass = resourceClass;
  }

  /**
   * Get the NLS class the form is currently using.
   * 
   * @return The NLS class
   */
  public NlsResourceClass getNlsClass()
  {
    return m_nlsResourceClass;
  }

  /**
   * obtain the Nls bundle name or, if there is no Nls bundle, the Nls resource class name
   */
  public String getNlsClassString()
  {
    // Example: a plain NlsResourceBundle yields its bundle name, any other NlsResourceClass
    // subclass yields its class name, and no NLS class yields null.
    String strNlsResourceClass = null;
    NlsResourceClass nls = getNlsClass();
    if (nls != null)
    {
      strNlsResourceClass = nls.getClass().getName();
      if (strNlsResourceClass.equals(NlsResourceBundle.class.getName()))
        strNlsResourceClass = nls.getBundleName();
    }
    return strNlsResourceClass;
  }

  void setTempReturnListner(IReturnListener returnListener)
  {
    m_tempReturnListener = returnListener;
  }

  IReturnListener getTempReturnListner()
  {
    return m_tempReturnListener;
  }

  void setRecoveryNeeded(boolean bNeedRecovery)
  {
    m_bRecoveryNeeded = bNeedRecovery;
  }

  boolean getRecoveryNeeded()
  {
    return m_bRecoveryNeeded;
  }

  /**
   * Returns the refresh parent window
   */
  public String getRefreshParentWindow()
  {
    return m_strRefreshParentWindow;
  }

  /*
   * Sets the refresh parent window. If the value is non-empty then set the value. Else the default
   * value will be set.<br> This method is called internally from onInit method.
   */
  public void setRefreshParentWindow(String strRefreshParentWindow)
  {
    // Only the first call has any effect. Example: a first call with "" stores
    // DEFAULT_REFRESH_PARENT_WINDOW ("always"), and a later call with "never" is ignored because
    // the field is no longer null.
    if (m_strRefreshParentWindow == null)
    {
      if (strRefreshParentWindow != null && strRefreshParentWindow.length() > 0)
      {
        m_strRefreshParentWindow = strRefreshParentWindow;
      }
      else
      {
        m_strRefreshParentWindow = DEFAULT_REFRESH_PARENT_WINDOW;
      }
    }
  }

  public boolean isAutoFocusNeeded()
  {
    return m_autoFocusNeeded;
  }

  public void setAutofocusneeded(boolean autofocusneeded)
  {
    m_autoFocusNeeded = autofocusneeded;
  }

  /**
   * Default handler for a drop received on the form. It runs the drop target action and, if that
   * succeeds, the drag source actions.
   */
  public void onDrop(Control drag, ArgumentList dragArgs)
  {
    // The helper resolves, from the drag arguments, the drop target, every drag source, and the
    // data providers that pair each source with its form.
    OnDropHelper helper = new OnDropHelper(drag, dragArgs);
    // Get the Drop Action and the position (above, below) of the drop
    String dragDropAction = helper.getDragDropAction();
    String dragDropPosition = helper.getDragDropPosition();
    String strTargetDataId = helper.getDropTargetDataId();
    String[] arrSourceDataId = helper.getDragSourceDataIds();
    IDragDropDataProvider targetDataProvider = helper.getDropTargetDataProvider();
    IDragDropDataProvider[] arrSourceDataProvider = helper.getDragSourceDataProviders();

    // execute the drop target action
    if (helper.getDropTarget().executeDropTargetAction(this, dragDropAction, dragDropPosition,
        arrSourceDataProvider, targetDataProvider, arrSourceDataId, strTargetDataId))
    {
      // execute the drag source action
      for (int i = 0; i < helper.getDragSources().length; i++)
      {
        // Each source is called with one-element arrays holding its own provider and data id,
        // pairing sources, providers and ids by position i; with sources "a,b" and data ids "1,2",
        // source a gets id "1" and source b gets id "2".
        IDragDropDataProvider[] arrSrcDataProv = new IDragDropDataProvider[1];
        arrSrcDataProv[0] = arrSourceDataProvider[i];
        String[] arrSrcDataId = new String[1];
        arrSrcDataId[0] = arrSourceDataId[i];

        helper.getDragSources()[i].executeDragSourceAction(this, dragDropAction, dragDropPosition,
            arrSrcDataProv, targetDataProvider, arrSrcDataId, strTargetDataId);
      }

      // fire client event to refresh the top window if source of drag-drop
      // comes from a different top window
      String sourceTopWindowName = helper.getSourceTopWindowName();
      // A drag from the desktop never sets a source top window name, so this client event is fired
      // only for drags from a form.
      if (sourceTopWindowName != null && sourceTopWindowName.length() > 0)
      {
        String sourceWindowName = helper.getSourceWindowName();
        ArgumentList args = new ArgumentList();
        args.add(OnDropHelper.DRAG_DROP_EVENT_ARG_SOURCE_TOP_WINDOW_NAME, sourceTopWindowName);
        args.add(OnDropHelper.DRAG_DROP_EVENT_ARG_SOURCE_WINDOW_NAME, sourceWindowName);
        setClientEvent("targetDropCompleted", args);
      }
    }
  }

  /**
   * Inner (non-static) class: it reads Form.this as the drop host and uses the enclosing form's
   * page context to find the source form in the session.
   */
  protected class OnDropHelper
  {
    /**
     * Drag arguments sent with the drop event; every getter below reads from this list.
     */
    private ArgumentList m_args = null;

    /**
     * The action requested by the source to occur on a drop to a drop target
     */
    public static final String DRAG_DROP_EVENT_ARG_ACTION = "action";

    /**
     * The position of the target drop in relation to a target data object
     */
    public static final String DRAG_DROP_EVENT_ARG_POSITION = "position";

    /**
     * The form unique id of the form containing the source of the drag
     */
    public static final String DRAG_DROP_EVENT_ARG_SOURCE_FORM_UNIQUE_ID = "sourceFormUniqueId";

    /**
     * The id of the control that is the source of the drag
     */
    public static final String DRAG_DROP_EVENT_ARG_SOURCE_CONTROL_ID = "sourceControlId";

    /**
     * The data id of the item that is the source of the drag
     */
    public static final String DRAG_DROP_EVENT_ARG_SOURCE_DATA_ID = "sourceDataId";

    /**
     * The data id of the item that is located at the target of the drop
     */
    public static final String DRAG_DROP_EVENT_ARG_TARGET_DATA_ID = "targetDataId";

    /**
     * The top window of the source of the drag and drop operation
     */
    public static final String DRAG_DROP_EVENT_ARG_SOURCE_TOP_WINDOW_NAME = "sourceTopWindowName";

    /**
     * The window of the source of the drag and drop operation
     */
    public static final String DRAG_DROP_EVENT_ARG_SOURCE_WINDOW_NAME = "sourceWindowName";

    /**
     * Value of the source form unique id argument that marks a drag coming from the desktop
     * instead of from a form.
     */
    public static final String DRAG_DROP_DESKTOP_FORM_UNIQUE_ID = "DESKTOP_SOURCE_FORM_ID";

    /**
     * Parallel arrays: index i of m_dragSource and m_sourceProvider belongs to the i-th source
     * control id.
     */
    private IDragSource[] m_dragSource = null;
    private IDropTarget m_dropTarget = null;
    private IDragDropDataProvider[] m_sourceProvider = null;
    private IDragDropDataProvider m_targetProvider = null;
    /**
     * Set only for drags from a form; stay null for desktop drags.
     */
    private String m_sourceTopWindowName = null;
    private String m_sourceWindowName = null;

    private OnDropHelper()
    {
    }

    /**
     * The target control wins over the host form as drop target; when neither implements
     * IDropTarget, m_dropTarget stays null.
     */
    public OnDropHelper(Control target, ArgumentList args)
    {

      m_args = args;

      // First take the target; if it implements the IDropTarget interface, use it
      Form host = Form.this;
      if (target instanceof IDropTarget)
      {
        m_dropTarget = (IDropTarget) target;
      }

      // Otherwise use the host form if it implements the IDropTarget interface
      if (m_dropTarget == null && host instanceof IDropTarget)
      {
        m_dropTarget = (IDropTarget) host;
      }

      // Create a IDragDropDataProvider that first looks on the target that
      // was dropped, then looks at the host of the target
      m_targetProvider = new DragDropDataProvider(host, target);

      // Determine whether the drag comes from the desktop or from a form
      String sourceFormUniqueId = m_args.get(DRAG_DROP_EVENT_ARG_SOURCE_FORM_UNIQUE_ID);

      // A desktop drag gets exactly one source: a file data provider and a drag source whose
      // action does nothing and reports success.
      if (sourceFormUniqueId.equals(DRAG_DROP_DESKTOP_FORM_UNIQUE_ID))
      {
        m_dragSource = new IDragSource[1];
        m_sourceProvider = new IDragDropDataProvider[1];
        m_sourceProvider[0] = new FileDropDataProvider();
        m_dragSource[0] = new DesktopDragSource();
      }
      else
      {
        // Source control ids arrive comma separated, so "a,b" yields two sources, each looked up
        // in the source form.
        String[] sourceId = m_args.get(DRAG_DROP_EVENT_ARG_SOURCE_CONTROL_ID).split(",");
        m_sourceTopWindowName = m_args.get(DRAG_DROP_EVENT_ARG_SOURCE_TOP_WINDOW_NAME);
        m_sourceWindowName = m_args.get(DRAG_DROP_EVENT_ARG_SOURCE_WINDOW_NAME);

        // Get the source components
        Form sourceForm = FormProcessor.getFormInSession(getPageContext().getSession(),
            sourceFormUniqueId);

        if (sourceForm == null)
          throw new WrapperRuntimeException(
              "The form could not be located in the session using the form unique id ["
                  + sourceFormUniqueId + "]");

        m_dragSource = new IDragSource[sourceId.length];
        m_sourceProvider = new IDragDropDataProvider[sourceId.length];
        for (int i = 0; i < sourceId.length; i++)
        {
          // The lookup uses the source form's current snapshot by element name, not the name index
          // of this form.
          Control source = sourceForm.getControlByElement(sourceId[i]);
          if (source instanceof IDragSource)
          {
            m_dragSource[i] = (IDragSource) source;
          }

          // First find the IDragSource interface on the source dropped,
          // then find the interface on the host of the source dropped
          if (m_dragSource[i] == null && sourceForm instanceof IDragSource)
          {
            m_dragSource[i] = (IDragSource) sourceForm;
          }

          // get provider, first from source, then sourceForm
          m_sourceProvider[i] = new DragDropDataProvider(sourceForm, source);
        }
      }
    }

    public IDragDropDataProvider getDragSourceDataProvider()
    {
      return m_sourceProvider[0];
    }

    public IDragDropDataProvider[] getDragSourceDataProviders()
    {
      return m_sourceProvider;
    }

    public IDragDropDataProvider getDropTargetDataProvider()
    {
      return m_targetProvider;
    }

    public String getDragDropAction()
    {
      return m_args.get(DRAG_DROP_EVENT_ARG_ACTION);
    }

    public String getDragDropPosition()
    {
      return m_args.get(DRAG_DROP_EVENT_ARG_POSITION);
    }

    /**
     * Example: "x,y" returns "x"; a value without commas is returned whole.
     */
    public String getDragSourceDataId()
    {
      // The source data ids are comma separated; take the first one
      String[] ids = m_args.get(DRAG_DROP_EVENT_ARG_SOURCE_DATA_ID).split(",");
      return ids[0];
    }

    /**
     * Example: "x,y" returns {"x","y"}; these ids line up by position with getDragSources().
     */
    public String[] getDragSourceDataIds()
    {
      // The source data ids are comma separated
      String[] ids = m_args.get(DRAG_DROP_EVENT_ARG_SOURCE_DATA_ID).split(",");
      return ids;
    }

    /**
     * The one-argument URLDecoder.decode uses the platform default encoding to turn escapes such
     * as %2F back into characters.
     */
    public String getDropTargetDataId()
    {
      // decode the target data Id, because it may be URL-encoded
      return URLDecoder.decode((String) m_args.get(DRAG_DROP_EVENT_ARG_TARGET_DATA_ID));
    }

    public IDragSource getDragSource()
    {
      return m_dragSource[0];
    }

    public IDragSource[] getDragSources()
    {
      return m_dragSource;
    }

    public IDropTarget getDropTarget()
    {
      return m_dropTarget;
    }

    public String getSourceTopWindowName()
    {
      return m_sourceTopWindowName;
    }

    public String getSourceWindowName()
    {
      return m_sourceWindowName;
    }

    /**
     * Combines two optional providers, asking the control first and falling back to the form;
     * either or both may be absent.
     */
    private class DragDropDataProvider
      implements
        IDragDropDataProvider
    {

      private IDragDropDataProvider m_formProvider = null;
      private IDragDropDataProvider m_controlProvider = null;

      private DragDropDataProvider(Form form, Control control)
      {
        if (form instanceof IDragDropDataProvider)
        {
          m_formProvider = (IDragDropDataProvider) form;
        }
        if (control instanceof IDragDropDataProvider)
        {
          m_controlProvider = (IDragDropDataProvider) control;
        }
      }

      /**
       * The form is asked only when the control gave no data; with no providers at all the result
       * is null.
       */
      public IDragDropData getDragDropData(Class formatClass, String dataId)
      {
        IDragDropData data = null;

        // We get the data first from the control; if that is not provided,
        // get it from the form associated with the control
        if (m_controlProvider != null)
          data = m_controlProvider.getDragDropData(formatClass, dataId);

        if (data == null && m_formProvider != null)
          data = m_formProvider.getDragDropData(formatClass, dataId);

        return data;
      }

      /**
       * Starts from "no support" so that a missing control provider still gives a non-null answer.
       * The form's options replace the control's whenever the control's options do not allow a
       * drop, even if the form also refuses.
       */
      public SupportOptions isFormatSupportedForItem(Class formatClass, String dataId)
      {
        // Obtain the options for the control if available
        SupportOptions options = new SupportOptions(false, false);
        if (m_controlProvider != null)
          options = m_controlProvider.isFormatSupportedForItem(formatClass, dataId);

        // If the control does not support drops, obtain support options from the form
        if (!options.canDrop() && m_formProvider != null)
          options = m_formProvider.isFormatSupportedForItem(formatClass, dataId);

        return options;
      }

      /**
       * The control's formats win unless it returned null; null is returned when neither provider
       * supplies any.
       */
      public Class[] getFormats()
      {
        Class[] formats = null;

        if (m_controlProvider != null)
          formats = m_controlProvider.getFormats();

        if (formats == null && m_formProvider != null)
          formats = m_formProvider.getFormats();

        return formats;
      }
    }

    private class DesktopDragSource
      implements
        IDragSource
    {

      public boolean isDragEnabled()
      {
        return true;
      }

      public IDragSourceAction[] getDragSourceActions()
      {
        return null;
      }

      public boolean executeDragSourceAction(Form sourceForm, String action, String position,
          IDragDropDataProvider[] sourceProvider, IDragDropDataProvider targetProvider,
          String[] dataIds, String targetDataId)
      {
        // Nothing to do on the desktop side of the drop
        return true;
      }
    }

  }

  /**
   * Called on forms for full refresh of data. Use setRefreshDataRequired
   */
  public void onRefreshData()
  {

  }

  /**
   * Used internally for drop
   */
  public void onDropCompleted(Control target, ArgumentList dragArgs)
  {
    // Refresh this form and the contained forms
    setRefreshDataRequired(true, true);
  }

  /**
   * Marks the form as needing a data refresh, passing the flag down to contained forms when
   * bRecurse is true and the state changes.
   * 
   * @param bRefreshData
   * @param bRecurse
   */
  public void setRefreshDataRequired(boolean bRefreshData, boolean bRecurse)
  {
    // The walk over contained forms happens only when recursion is asked for and either flag
    // differs from the last call. Example: calling (true, true) twice walks only once; calling
    // (true, false) in between records recurse as false, so the next (true, true) walks again.
    if (bRecurse && ((m_bRefreshData != bRefreshData) || (m_bLastRefreshRecurse != bRecurse)))
    {
      Form form = this;
      // Each contained form applies the same rule itself, so a form whose flags already match does
      // not walk its own children.
      Iterator iter = form.getContainedControls();
      while (iter.hasNext())
      {
        Control next = (Control) iter.next();
        if (next instanceof Form)
          ((Form) next).setRefreshDataRequired(bRefreshData, bRecurse);
      }
    }
    // The flags are stored after the walk, so the comparison above always sees the previous call's
    // values.
    m_bRefreshData = bRefreshData;
    m_bLastRefreshRecurse = bRecurse;
  }

  public boolean isRefreshDataRequired()
  {
    return m_bRefreshData;
  }

  /**
   * This method is invoked just before rendering starts. If you override this method, <b>you must
   * call this method on the base class.</b>
   */
  public void onRender()
  {
    // Records the base render handler as run for assertBaseMethodCalled.
    setBaseMethodCalled(RENDER_EVENT_HANDLER);
  }

  /**
   * This is called when rendering ends. If you override this method, <b>you must call this method
   * on the base object. </b>
   */
  public void onRenderEnd()
  {
    // Records the base render-end handler as run for assertBaseMethodCalled.
    setBaseMethodCalled(RENDER_END_EVENT_HANDLER);
  }

  /**
   * This method is called when the form exits. If you override this method, <b>you must call this
   * method on the base object</b>.
   */
  public void onExit()
  {
    // Control's exit handling runs before the flag is recorded.
    super.onExit();

    setBaseMethodCalled(EXIT_EVENT_HANDLER);
  }

  /**
   * Override this method to implement form specific recovery method. The developer should re-create
   * any objects that were set on the form before the form was processed.
   */
  public void onRecover()
  {
    super.onRecover();

    // Recovery is marked done, so getRecoveryNeeded reports false until setRecoveryNeeded(true) is
    // called again.
    setRecoveryNeeded(false);

    setBaseMethodCalled(RECOVER_EVENT_HANDLER);
  }

  /**
   * For the top form, updates every control of the current snapshot from the request, records
   * auto-complete entries and reads the hidden x and y offsets.<br>
   * 
   * You should <b>always</b> call this method on the base object.
   */
  public void updateStateFromRequest()
  {
    // Only the top form does this work, once for every control in the current snapshot; calls on
    // nested forms do nothing.
    if (getForm() == null)
    {
      Iterator iter = m_request.getFormHistory().getCurrentSnapshot().getControlsByElement();
      AutoCompleteService service = AutoCompleteService.getInstance();
      while (iter.hasNext())
      {
        Control control = (Control) iter.next();
        control.updateStateFromRequest();
        // A control that reports auto-complete as enabled is cast to IAutoCompleteEnabledControl;
        // its null input values are not recorded.
        if (control.isAutoCompleteEnabled())
        {
          String value = ((IAutoCompleteEnabledControl) control).getInputValue();
          if (value != null)
            service.addAutoCompleteEntry(control.getAutoCompleteId(), value);
        }
      }

      // Get hidden x and y offsets
      ServletRequest servletrequest = getPageContext().getRequest();
      // Offsets change only when the hidden parameter is present and non-empty; otherwise the
      // earlier value, "0" by default, is kept.
      String x = servletrequest.getParameter(PROPERTY_HIDDEN_X);
      String y = servletrequest.getParameter(PROPERTY_HIDDEN_Y);
      if (x != null && x.length() > 0)
        setXOffset(x);
      if (y != null && y.length() > 0)
        setYOffset(y);
    }
  }

  /**
   * Sets whether this form is to be displayed modally.
   * 
   * @param isModal
   *            True if this form is to be modal, false otherwise.
   */
  public void setModal(boolean isModal)
  {
    m_bModal = isModal;
  }

  /**
   * If this form is to be displayed modally, then this value returns true. This value must be set
   * using setModal.
   * 
   * @return True if this form is to be modal, false otherwise.
   */
  public boolean isModal()
  {
    return m_bModal;
  }

  /**
   * Sets whether the modal flag of this form is to be ignored.
   */
  public void setIgnoreModal(boolean bIgnore)
  {
    m_bIgnoreModal = bIgnore;
  }

  /**
   * Returns whether the modal flag of this form is to be ignored.
   */
  public boolean getIgnoreModal()
  {
    return m_bIgnoreModal;
  }

  /**
   * This method sets the redirect to another page with the "page" jump type and makes it the URL
   * of this form. It only has effect on the top form.
   * 
   * @param strUrl
   *            The URL of the page to jump to, on the local system.
   */
  public void setFormPage(String strUrl, ArgumentList inputArgs, ArgumentList returnArgs)
  {
    // Only the top form acts; unlike setFormJump, a call on a nested form is not delegated and has
    // no effect.
    if (getForm() == null)
    {
      if (Trace.FORM)
        Trace.println("set form page: " + strUrl);
      // Builds the redirect with the "page" jump type and no return listener.
      setRedirectUrl(strUrl, "page", inputArgs, returnArgs, null);
      // The form's URL becomes the context path plus the given URL. Example: context "/app" and
      // "/x.jsp" give "/app/x.jsp", which getUrl then returns and setFormReturn later uses.
      m_strUrl = strUrl;
      m_strUrl = ((HttpServletRequest) getPageContext().getRequest()).getContextPath() + m_strUrl;
      // Drops the servlet URL attribute from the request; getUrl consults it only while m_strUrl
      // is null, which it no longer is.
      getPageContext().getRequest().removeAttribute("__dmfServletUrl");
    }
  }

  public void setFormPage(String strUrl, ArgumentList inputArgs)
  {
    setFormPage(strUrl, inputArgs, null);
  }

  public void setFormPage(String strUrl)
  {
    setFormPage(strUrl, null, null);
  }

  /**
   * This method jumps to another page on this site. It is delegated to the top form, and clears the
   * return values.
   * 
   * @param strUrl
   *            The URL of the page to jump to, on the local system.
   */
  public void setFormJump(String strUrl, ArgumentList inputArgs, ArgumentList returnArgs)
  {
    // A nested form hands the jump to the top form, since the redirect and return values live
    // there.
    if (getForm() == null)
    {
      if (Trace.FORM)
        Trace.println("set form jump: " + strUrl);
      setRedirectUrl(strUrl, "jump", inputArgs, returnArgs, null);

      // Return values are dropped so the jump target starts without results left from this form.
      clearReturnValues();
    }
    else
      getTopForm().setFormJump(strUrl, inputArgs, returnArgs);
  }

  public void setFormJump(String strUrl, ArgumentList inputArgs)
  {
    setFormJump(strUrl, inputArgs, null);
  }

  public void setFormJump(String strUrl)
  {
    setFormJump(strUrl, null, null);
  }

  public void addFormJumpArgs(ArgumentList additionalArgs)
  {
    // Appends to the redirect already on the response, so it must follow a setFormJump call; with
    // no redirect it does nothing.
    addRedirectUrlArgs(additionalArgs);
  }

  /**
   * This method is used to allow one form to load another as a nested form. The call is delegated
   * to the top form; it notifies the form operation listener, if any, sets the redirect and clears
   * the return values.
   * 
   * @param strUrl
   *            The URL for the page of the nested form.
   * @param inputArgs
   *            The arguments passed to the nested form.
   * @param returnArgs
   *            Additional arguments appended to the redirect URL.
   * @param returnListener
   *            The return listener object, which will be passed any data returned by the called
   *            form. The general form provides two return value keys ("success" and "exception").
   */
  public void setFormNested(String strUrl, ArgumentList inputArgs, ArgumentList returnArgs,
                                      IReturnListener returnListener)
  {
    if (getForm() == null)
    {

      if (Trace.FORM)
        Trace.println("set form nested: " + strUrl);

      // The environment's operation listener, if any, is told about the nested call before the
      // redirect is built.
      IFormOperationListener listener = EnvironmentService.getEnvironment()
          .getFormOperationListenerContract();
      if (listener != null)
      {
        listener.operationCalled(NestOperation.class.getName(), getFormRequest(), getFormResponse());
      }

      // The return listener is stored on the response together with the redirect.
      setRedirectUrl(strUrl, "nested", inputArgs, returnArgs, returnListener);

      // Clears the top form's return values so the nested form starts with an empty result map.
      clearReturnValues();
    }
    else
      getTopForm().setFormNested(strUrl, inputArgs, returnArgs, returnListener);
  }

  public void setFormNested(String strUrl, ArgumentList inputArgs, IReturnListener returnListener)
  {
    setFormNested(strUrl, inputArgs, null, returnListener);
  }

  public void setFormNested(String strUrl, IReturnListener returnListener)
  {
    setFormNested(strUrl, null, null, returnListener);
  }

  /**
   * This method is used to add arguments to the current redirect URL.
   * 
   * @param additionalArgs
   *            The arguments to be added to the redirect request.
   */
  public void addFormNestedArgs(ArgumentList additionalArgs)
  {
    // Same mechanics as addFormJumpArgs; it must follow setFormNested.
    addRedirectUrlArgs(additionalArgs);
  }

  /**
   * If this form is a nested form, then the form that called it will be accessible using this call.
   * Otherwise this call returns null.
   * 
   * @return The caller form, or null
   */
  public Form getCallerForm()
  {
    // The caller is stored only on the top form; a nested form reads it from there.
    if (getForm() == null)
      return m_caller;
    else
      return getTopForm().getCallerForm();
  }

  /**
   * Returns the IReturnListener, if any, associated with this nested form.
   * 
   * @return the return listener of the top form, or null
   */
  public IReturnListener getReturnListener()
  {
    // Like the caller, the listener is kept only on the top form.
    if (getForm() == null)
      return m_returnListener;
    else
      return getTopForm().getReturnListener();
  }

  /**
   * This internal method is used to associate a caller form with this nested form.
   * 
   * @param source
   *            the caller form
   * @param returnListener
   *            the listener that will process the return.
   */
  void setCallerForm(Form source, IReturnListener returnListener)
  {
    // The listener is replaced even when source is null; the unique id is stored so readResolve
    // can find the caller in the global cache after deserialization.
    m_caller = source;
    m_returnListener = returnListener;
    if (null != source)
    {
      // The caller's unique id is created on demand by getFormUniqueId if it did not exist yet.
      m_callerFormUniqueId = source.getFormUniqueId();
    }
  }

  /**
   * This is the method that gets invoked to cause the return of a nested form to its caller. It is
   * only allowed on the top form; on an included form it reports a non-fatal error.
   */
  public void setFormReturn()
  {
    if (getForm() == null)
    {
      // The operation listener hears about the return before the redirect is built, as in
      // setFormNested.
      IFormOperationListener listener = EnvironmentService.getEnvironment()
          .getFormOperationListenerContract();
      if (listener != null)
      {
        listener.operationCalled(ReturnOperation.class.getName(), getFormRequest(),
            getFormResponse());
      }

      // m_strUrl holds the URL with the context path, as set by getUrl or setFormPage.
      String strNestedFormReturnUrl = m_strUrl; // This will be the servlet URL

      // Strips the context prefix so the redirect is built from an application-relative path.
      // Example: "/app/f.jsp" with context "/app" becomes "/f.jsp".
      HttpServletRequest servletRequest = (HttpServletRequest) m_request.getPageContext()
          .getRequest();
      if (servletRequest.getContextPath() != null)
      {
        // Strip off the webapp context
        strNestedFormReturnUrl = strNestedFormReturnUrl
            .substring(servletRequest.getContextPath().length());
      }
      if (Trace.FORM)
        Trace.println("set form return: " + strNestedFormReturnUrl);
      // A return redirect carries no arguments and no listener.
      setRedirectUrl(strNestedFormReturnUrl, "return", null, null, null);

      // Now set up the default success return value, if none was set before this
      if (getReturnValue(SUCCESS_ON_RETURN) == null)
      {
        setReturnValue(SUCCESS_ON_RETURN, "true");
      }
    }
    else
    {
      // A nested form may not return; the error is non-fatal and is also traced in the current
      // locale, and no redirect is set.
      NlsResourceClass nrc = new NlsResourceBundle("com.seldevia.web.form.FormNlsProp");
      ErrorMessageService.getService().setNonFatalError(nrc, "MSG_ILLEGAL_INCLUDE_RETURN", this,
          new Object[] {this.getElementName()}, null);
      Trace.println(nrc.getString("MSG_ILLEGAL_INCLUDE_RETURN", new Object[] {this
          .getElementName()}, LocaleService.getLocale()));
    }
  }

  /**
   * This method jumps to another page on this site with the "returnJump" jump type. If there is no
   * caller form, it reports a non-fatal error and simply functions as a setFormJump.
   * 
   * @param strUrl
   *            The URL of the page to jump to, on the local system.
   */
  public void setFormReturnJump(String strUrl, ArgumentList inputArgs, ArgumentList returnArgs)
  {
    if (getForm() == null)
    {
      // Without a caller, the call reports a non-fatal error and falls back to a plain jump with
      // the same arguments.
      if (getCallerForm() == null)
      {
        NlsResourceClass nrc = new NlsResourceBundle("com.seldevia.web.form.FormNlsProp");
        ErrorMessageService.getService().setNonFatalError(nrc, "MSG_ILLEGAL_RETURNJUMP", this,
            new Object[] {this.getElementName(), strUrl}, null);
        Trace.println(nrc.getString("MSG_ILLEGAL_RETURNJUMP", new Object[] {this.getElementName(),
            strUrl}, LocaleService.getLocale()));
        setFormJump(strUrl, inputArgs, returnArgs);
      }
      else
      {
        if (Trace.FORM)
          Trace.println("set form return jump: " + strUrl);
        // Uses the "returnJump" type and, like a jump, clears the return values.
        setRedirectUrl(strUrl, "returnJump", inputArgs, returnArgs, null);
        clearReturnValues();
      }
    }
    else
      getTopForm().setFormReturnJump(strUrl, inputArgs, returnArgs);
  }

  public void setFormReturnJump(String strUrl, ArgumentList inputArgs)
  {
    setFormReturnJump(strUrl, inputArgs, null);
  }

  public void setFormReturnJump(String strUrl)
  {
    setFormReturnJump(strUrl, null, null);
  }

  /**
   * This call returns true if this form has a caller form or was reached by a nested jump.
   * 
   * @return true if this call believes it can return to its caller
   */
  public boolean isReturnAllowed()
  {
    // Needs a bound request; true when a caller is known or the current request arrived with the
    // "nested" jump type.
    String jumpType = m_request.getJumpType();
    if ((getCallerForm() != null) || jumpType.equals("nested"))
      return true;
    else
      return false;
  }

  /**
   * This call associates the value with the supplied key in the return value structure of the top
   * form.
   */
  public void setReturnValue(String key, Object value)
  {
    // With create set to true the top form's map always exists, so the value is always stored.
    Map ret = getReturnValues(true);
    if (ret != null)
      ret.put(key, value);
  }

  /**
   * This call returns any value associated to the supplied key from the return value structure of
   * the top form.
   */
  public Object getReturnValue(String key)
  {
    Object value = null;
    // Asks with create set to true, so even a lookup makes the top form allocate its map.
    Map ret = getReturnValues(true);
    if (ret != null)
      value = ret.get(key);
    return value;
  }

  /**
   * This call removes any value associated with the supplied key from the return value structure
   * of the top form.
   */
  public void removeReturnValue(String key)
  {
    Map ret = getReturnValues(true);
    if (ret != null)
      ret.remove(key);
  }

  /**
   * This call removes all of the values from the return value structure for this form. Use it with
   * caution!
   */
  public void clearReturnValues()
  {
    // Clears only this form's own field; on a nested form the top form's map, which
    // getReturnValues uses, stays as it was.
    m_mapReturnValues = null;
  }

  /**
   * This internal call peels back to the top form and gets the return values from it.
   */
  Map getReturnValues(boolean create)
  {
    Object ret = null;
    if (getForm() == null)
    {
      // Lazily created on the top form only; capacity 17 with load factor 1 means no resize up to
      // 17 entries. With create false and no map, null is returned.
      if ((m_mapReturnValues == null) && create)
        m_mapReturnValues = new HashMap(17, 1);
      ret = m_mapReturnValues;
    }
    else
      ret = getTopForm().getReturnValues(create);
    return (Map) ret;
  }

  /**
   * Sets the redirect URL on the top form.
   * 
   * @param url
   *            The URL to jump to.
   */
  protected void setRedirectUrl(String url)
  {
    // Protected entry point that subclasses may override; internal callers use __setRedirectUrl so
    // an override cannot intercept them.
    if (getForm() == null)
      __setRedirectUrl(url);
    else
      getTopForm().setRedirectUrl(url);
  }

  /**
   * This method actually does the work, and isn't overridable.
   */
  private void __setRedirectUrl(String url)
  {
    m_response.setRedirectUrl(url);
  }

  /**
   * This method does the actual work necessary to set up the redirect URL.
   * 
   * @param url
   *            The URL to jump to
   */
  private void setRedirectUrl(String url, String jumpType, ArgumentList inputArgs,
                                        ArgumentList returnArgs, IReturnListener returnListener)
  {
    // Example: "/x.jsp?a=1" with request id 7 and type "jump" becomes
    // "/x.jsp?a=1&__dmfRequestId=7&__dmfJumpType=jump", followed by "&key=value" for each input
    // and then each return argument.
    StringBuffer ret = new StringBuffer(256);
    ret.append(url);
    // Check if the url has query string
    ret.append(url.indexOf('?') == -1 ? '?' : '&').append(
        "__dmfRequestId" + '=' + m_request.getRequestId()).append('&').append(
        "__dmfJumpType" + '=' + jumpType);
    if (inputArgs != null)
    {
      String key;
      // The key is read in the loop body and the pair is appended in the update clause, so every
      // pair is appended right after its key is read; values are unicode-escaped before URL
      // encoding.
      for (Iterator iter = inputArgs.nameIterator(); iter.hasNext(); ret.append('&').append(
          URLEncoderCache.getEncodedString(key)).append('=').append(
          URLEncoderCache.getEncodedString(StringUtil.unicodeEscape((String) inputArgs.get(key)))))
        key = (String) iter.next();
    }
    if (returnArgs != null)
    {
      String key;
      // Return arguments go after the input arguments, using the same escaping and encoding.
      for (Iterator itr = returnArgs.nameIterator(); itr.hasNext(); ret.append('&').append(
          URLEncoderCache.getEncodedString(key)).append('=').append(
          URLEncoderCache.getEncodedString(StringUtil.unicodeEscape((String) returnArgs.get(key)))))
        key = (String) itr.next();
    }
    __setRedirectUrl(ret.toString());
    // The listener is set on every redirect, so a jump or return stores null and replaces any
    // listener from an earlier nested call in the same request.
    m_response.setReturnListener(returnListener);
  }

  private void addRedirectUrlArgs(ArgumentList additionalArgs)
  {
    String url = m_response.getRedirectUrl();
    // With no redirect on the response, the arguments are ignored.
    if (url != null && url.length() > 0)
    {
      boolean appendArgs = true;
      boolean encodeArgs = true;
      // Only an argument equal to "true" turns on in-memory storage of the "componentArgs" value.
      boolean storeArgsInMemory = "true".equals(additionalArgs.get("storeargsinmemory"));
      if (storeArgsInMemory)
      {
        // The request attribute key is built from this form's identity hash, so the stored
        // reference is kept per form and only for this request.
        String contextId = "storageArs" + this.hashCode();
        String memoryStoredArgs = (String) getFormRequest().getPageContext().getRequest()
            .getAttribute(contextId);
        // First call in this request: the component arguments are stored, the URL gets a reference
        // in their place, and that reference is appended unencoded.
        if (memoryStoredArgs == null || memoryStoredArgs.length() == 0)
        {
          // We need to append the arguments and store them in memory
          String argsReference = ComboContainer.storeComponentArgs(new String[] {additionalArgs
              .get("componentArgs")});
          additionalArgs.replace("componentArgs", argsReference);
          getFormRequest().getPageContext().getRequest().setAttribute(contextId, argsReference);
          encodeArgs = false;
        }
        else
        {
          // arguments have been stored in memory and they stored there already
          appendArgs = false;
          // Later calls in the same request add their component arguments to the stored set and
          // leave the URL unchanged.
          ComboContainer.appendComponentArgs(memoryStoredArgs, new String[] {additionalArgs
              .get("componentArgs")});
        }
        // Remove the argument from the list since it won't be needed anymore
        additionalArgs.remove("storeargsinmemory");
      }
      if (appendArgs)
      {
        StringBuffer ret = new StringBuffer(128);
        ret.append(url);
        String key;
        // Same loop pattern as setRedirectUrl; encoding is skipped only for the stored-reference
        // case, while values are always unicode-escaped.
        for (Iterator iter = additionalArgs.nameIterator(); iter.hasNext(); ret.append('&').append(
            encodeArgs ? URLEncoderCache.getEncodedString(key) : key).append('=').append(
            encodeArgs ? URLEncoderCache.getEncodedString(StringUtil
                .unicodeEscape((String) additionalArgs.get(key))) : StringUtil
                .unicodeEscape((String) additionalArgs.get(key))))
          key = (String) iter.next();

        __setRedirectUrl(ret.toString());
      }
    }
  }

  public final void onFormPage(Control control, ArgumentList args)
  {
    // The target URL comes from the "__dmfUrl" argument, which is removed so it is not sent on as
    // an input argument.
    String strUrl = args.get("__dmfUrl");
    args.remove("__dmfUrl");
    setFormPage(strUrl, args);
  }

  public final void onFormJump(Control control, ArgumentList args)
  {
    // Same handling as onFormPage, but for a jump.
    String strUrl = args.get("__dmfUrl");
    args.remove("__dmfUrl");
    setFormJump(strUrl, args);
  }

  public final void onFormNested(Control control, ArgumentList args)
  {
    // Same handling, but for a nested call with no return listener.
    String strUrl = args.get("__dmfUrl");
    args.remove("__dmfUrl");
    setFormNested(strUrl, args, null);
  }
  public List getInfo()
  {
    // Three lines for diagnostics: form class, NLS resource as given by getNlsClassString, and the
    // URL from getUrl.
    List ret = new ArrayList(16);
    StringBuffer buf = new StringBuffer(256);
    buf.append("Form class: ").append(getClass().getName());
    ret.add(buf.toString());
    buf.setLength(0);
    buf.append("Nls resource: ").append(getNlsClassString());
    ret.add(buf.toString());
    buf.setLength(0);
    buf.append("URL: ").append(getUrl());
    ret.add(buf.toString());
    return ret;
  }

  protected boolean isCreateControlAllowed()
  {
    // getControl(name, index, clazz) consults this before creating a missing control.
    return m_bCreateControlAllowed;
  }

  void setCreateControlAllowed(boolean bCreateControlAllowed)
  {
    m_bCreateControlAllowed = bCreateControlAllowed;
  }

  public void setXOffset(String xoff)
  {
    m_strXOffset = xoff;
  }

  public String getXOffset()
  {
    return m_strXOffset;
  }

  public void setYOffset(String yoff)
  {
    m_strYOffset = yoff;
  }

  public String getYOffset()
  {
    return m_strYOffset;
  }

  public String getUrl()
  {
    // Computed once and cached: the "__dmfServletUrl" request attribute wins over the servlet
    // path, and the context path is prefixed. Example: context "/app" and servlet path "/f" give
    // "/app/f".
    if (m_strUrl == null)
    {
      HttpServletRequest req = (HttpServletRequest) getPageContext().getRequest();
      m_strUrl = (String) req.getAttribute("__dmfServletUrl");
      if (m_strUrl == null)
        m_strUrl = req.getServletPath();
      m_strUrl = req.getContextPath() + m_strUrl;
    }
    return m_strUrl;
  }

  public FormRequest getFormRequest()
  {
    return m_request;
  }

  public FormResponse getFormResponse()
  {
    return m_response;
  }

  public PageContext getPageContext()
  {
    // Always read from the top form's request, so a nested form needs the top form to be bound.
    return getTopForm().getFormRequest().getPageContext();
  }

  public Class getPageClass()
  {
    return m_pageClass;
  }

  public Iterator getControlsByElement()
  {
    // Reads the current snapshot of the form history, not this form's name index.
    return m_request.getFormHistory().getCurrentSnapshot().getControlsByElement();
  }

  public Control getControlByElement(String elementName)
  {
    return m_request.getFormHistory().getCurrentSnapshot().getControlByElement(elementName);
  }

  public String getBaseUrl()
  {
    // Cached after the first call; the context path is "" for the root context.
    if (m_strBaseUrl == null)
      m_strBaseUrl = ((HttpServletRequest) getPageContext().getRequest()).getContextPath();
    return m_strBaseUrl;
  }

  public static String makeUrl(ServletRequest request, String target)
  {
    // Example: context "/app" and "x.jsp" give "/app/x.jsp", while "/x.jsp" gives the same result
    // without a second slash; target must be non-empty because charAt(0) is read.
    StringBuffer sb = new StringBuffer(target.length() + 10);
    sb.append(((HttpServletRequest) request).getContextPath());
    if (target.charAt(0) != '/')
      sb.append('/');
    sb.append(target);
    return ResponseHeaderControlFilter.makeUrl(sb.toString(), request, false);
  }

  public static String makeFullUrl(ServletRequest request, String target)
  {
    String ret = null;
    try
    {
      URL url = null;

      if (isPortRequired(request))
        url = new URL(request.getScheme(), request.getServerName(), request.getServerPort(), target);
      else
        url = new URL(request.getScheme(), request.getServerName(), target);

      ret = url.toExternalForm();
    }
    catch (MalformedURLException e)
    {
      // If the URL cannot be built, an https request gets the URL assembled by hand, while any
      // other scheme gets the target returned unchanged.
      if (Trace.FORM)
        Trace.println("Exception in makeFullUrl: " + e);

      // For https, build the URL by hand when the URL constructor fails
      if (request.getScheme().equals("https"))
      {
        // Do not append the server port if not required.
        if (isPortRequired(request))
          target = "https://" + request.getServerName() + ":" + request.getServerPort() + target;
        else
          target = "https://" + request.getServerName() + target;
      }

      ret = target;
    }

    return ret;
  }

  public static int getContentSize(String path)
  {
    int ret = -1;

    try
    {
      // A MalformedURLException is an IOException, so a bad path also yields -1, as does a length
      // the connection does not know.
      URL url = new URL(path);
      ret = url.openConnection().getContentLength();
    }
    catch (IOException ioe)
    {
      // the size is unknown; -1 is returned
    }

    return ret;
  }

  private static boolean isPortRequired(ServletRequest request)
  {
    // The port is required only if the Host header (or the server name) carries one
    boolean bRetValue = false;

    // Falls back to the server name when the Host header is missing; a non-empty port part from
    // HostUtil means the port is required.
    String host = ((HttpServletRequest) request).getHeader("Host");
    if (host == null)
      host = request.getServerName();

    if (HostUtil.getPortNumber(host).length() > 0)
    {
      bRetValue = true;
    }

    return bRetValue;
  }

  /**
   * This call will return the top level form in the current hierarchy. <b>It can be called at any
   * time during the lifetime of a form. </b>
   * 
   * @return The top level {@link com.seldevia.web.form.Form }
   */
  public Form getTopForm()
  {
    Form current = this;
    // Walks the parent chain until a form without a parent is found; a top form returns itself.
    while (current.getForm() != null)
      current = current.getForm();
    return current;
  }

  /**
   * This method gets a control the simple way, by name, at index 0.<br>
   * 
   * @param name
   *            Any name valid as per the HTML identifier guidelines.
   */
  public Control getControl(String name)
  {
    return getControl(name, 0);
  }

  /**
   * This method gets a control by name, at index 0, creating it with the specified type if it does
   * not exist. If an existing control does not match the type, a trace message is written and the
   * existing control is returned.
   * 
   * @param name
   *            Any name valid as per the HTML identifier guidelines.
   * @param clazz
   *            the type of control that should be retrieved.
   */
  public Control getControl(String name, Class clazz)
  {
    return getControl(name, 0, clazz);
  }

  /**
   * This method gets a control the simple way by name and index.<br>
   * 
   * @param name
   *            Any name valid as per the HTML identifier guidelines.
   */
  public Control getControl(String name, int index)
  {
    Control control = null;

    // A null name, an unknown name or an index past the end of the list returns null, as does a
    // slot cleared by removeFromNameIndex.
    if (name != null)
    {
      ArrayList indexes = (ArrayList) m_idxControlsByName.get(name);
      if (indexes != null && indexes.size() > index)
        control = (Control) indexes.get(index);
    }

    return control;
  }

  /**
   * This method gets a control by name and index, creating it with the specified type if it does
   * not exist. If an existing control does not match the type, a trace message is written and the
   * existing control is returned.
   * 
   * @param name
   *            Any name valid as per the HTML identifier guidelines.
   * @param index
   *            the index-th control with this name.
   * @param clazz
   *            the type of control that should be retrieved.
   */
  public Control getControl(String name, int index, Class clazz)
  {
    // Look for the control in the currently active registry
    Control control = getControl(name, index);

    // If the control was not found, and if creating controls is still allowed,
    // create the control
    if (control == null)
    {
      // A missing control may only be created while creation is allowed; a null name skips this
      // check and goes on to createControl.
      if (!isCreateControlAllowed() && name != null)
        throw new IllegalStateException("Cannot create control: " + name + " in this state");

      control = createControl(name, index, clazz);
    }
    else
    {
      // Otherwise, make sure that the control matches the type passed in
      if (!clazz.isAssignableFrom(control.getClass()))
        Trace.println("A duplicate control found: " + name + ", with class: "
            + control.getClass().getName() + " in " + this.getName());
    }
    return control;
  }

  /**
   * Takes the name and class for a control and creates it within the control hierarchy. If a
   * control with the specified name and index already exists then an IllegalStateException will be
   * thrown. This assures that a control is created only once.
   * 
   * @param name
   *            the name of the control to be created
   * @param index
   *            the index of the control to be created
   * @param clazz
   *            the class of the control you want created.
   * 
   * @return the newly created control
   * @throws IllegalStateException
   *             if a control with the specified name and index already exists
   */
  public Control createControl(String name, int index, Class<? extends Control> clazz)
  {
    Object o = null;

    // If the control was not found, then create it
    if (getControl(name, index) != null)
      throw new IllegalStateException("Control is already created: " + name + ":" + index);

    // Instantiate
    try
    {
      // newInstance needs an accessible no-argument constructor; its failures come back wrapped in
      // WrapperRuntimeException.
      Control control = clazz.newInstance();
      // The control gets its form before its name and index are assigned.
      control.setForm(this);
      control.setName(name, index);
      
      if (Trace.CONTROL)
        Trace.println("Form.createControl(...) - " + "control: " + control.getElementName()
            + ", control id: " + control.getId() + ", control name: " + name + ", control idx: "
            + index + ", control class: " + clazz + ", form: " + this.getElementName()
            + ", form id: " + this.getId() + ", form name: " + this.getName() + ", form idx: "
            + this.getIndex() + ", form class: " + this.getClass());

      // Allow new Forms to pick up their NLS class from the current Form
      if (control instanceof Form)
        ((Form) control).setNlsClass(getNlsClass());
      
      return control;
    }
    catch (IllegalAccessException e)
    {
      throw new WrapperRuntimeException(e);
    }
    catch (InstantiationException e)
    {
      throw new WrapperRuntimeException(e);
    }
  }

  /**
   * Takes the name and class for a control and creates it within the control hierarchy. If a
   * control with the specified name and index already exists then an IllegalStateException will be
   * thrown. This assures that a control is created only once.
   * 
   * @param name
   *            the name of the control to be created
   * @param clazz
   *            the class of the control you want created.
   * 
   * @return the newly created control
   * @throws IllegalStateException
   *             if a control with the specified name and index 0 already exists
   */
  public Control createControl(String name, Class clazz)
  {
    return createControl(name, 0, clazz);
  }

  /**
   * Maintains the indexes of controls in their position in the hierarchy.
   */
  protected void addToNameIndex(Control control)
  {
    String name = control.getName();
    int index = control.getIndex();
    // A control without a name is not indexed.
    if (name != null)
    {
      ArrayList indexes = (ArrayList) m_idxControlsByName.get(name);
      if (indexes == null)
      {
        indexes = new ArrayList(1);
        m_idxControlsByName.put(name, indexes);
      }

      // Expand the capacity if appropriate
      indexes.ensureCapacity(index + 1);
      while (indexes.size() <= index)
        indexes.add(null);
      indexes.set(index, control);
    }
  }

  /**
   * Removes a control from the array of controls.
   * 
   * @param control
   *            The control to be removed.
   */
  protected void removeFromNameIndex(Control control)
  {
    String name = control.getName();
    int index = control.getIndex();
    if (name != null)
    {
      ArrayList indexes = (ArrayList) m_idxControlsByName.get(name);
      // The slot is set to null and the list keeps its size, so other controls keep their
      // positions.
      if (indexes != null && indexes.size() > index)
        indexes.set(index, null);
    }
  }

  /**
   * This method is to allow the controls to get their index by name.
   */
  public int getNextIndex(String name)
  {
    int index = 0;

    if (name != null)
    {
      // Hands out 0, 1, 2 … per name, starting from setFirstIndex if it was called; a null name
      // always gets 0 and is not counted. The counters restart with each bind.
      Integer num = (Integer) m_idxNextIndexByName.get(name);
      if (num != null)
        index = num.intValue();
      m_idxNextIndexByName.put(name, index + 1);
    }

    return index;
  }

  /**
   * Clears all the previously stored indexes for controls.
   */
  private void clearIndexes()
  {
    m_idxNextIndexByName.clear();
  }

  /**
   * This method is to allow an outside source to set the index of a controls name, so that the form
   * does not start counting at zero for controls. For example, consider your form contains one
   * datetime control with a name of myDateTime. The next name given to a new control of that name
   * would be 0. That is, the next control created with a name of mydateTime would have the index of
   * zero. If you wanted your next control with the name myDateTime to have the index of one, you
   * might set the first index to one using this method.
   */
  public void setFirstIndex(String name, int index)
  {
    if (name != null)
      m_idxNextIndexByName.put(name, index);
  }

  public void setAutoFocus(boolean bAutoFocus)
  {
    m_bAutoFocus = bAutoFocus;
  }

  public boolean getAutoFocus()
  {
    return m_bAutoFocus;
  }

  /**
   * This sets the control to be the one that we focus on when rendering is complete.
   * 
   * @param control
   *            the reference to the control we want to focus on.
   */
  void setFocus(Control control)
  {
    // The requested focus control is kept only on the top form.
    if (getForm() == null)
      m_controlFocus = control;
    else
      getTopForm().setFocus(control);
  }

  /**
   * This gets the control that is to be focused on when rendering is complete.
   */
  protected Control getFocus()
  {
    Object control = null;
    if (getForm() == null)
    {
      // Visitor used by the depth-first walk to pick the control that gets focus.
      class VisitFocus
        implements
          IVisitor
      {

        private boolean m_bStart = false;
        private Control m_controlFocusStart = null;
        private Control m_controlFocus = null;

        public VisitFocus(Control controlFocusStart)
        {
          m_controlFocusStart = controlFocusStart;
        }

        public boolean visit(Control control)
        {
          boolean bContinueVisit = true;
          // With no requested control, every visited control is a candidate; otherwise candidates
          // start at the requested control itself.
          if (m_controlFocusStart == null || m_controlFocusStart.equals(control))
            m_bStart = true;
          // Picks the first candidate that can accept focus. Without a requested control it must
          // also belong to a form that needs auto focus; returning false then ends the walk.
          if (m_controlFocus == null && m_bStart && control.canAcceptFocus()
              && (m_controlFocusStart != null || control.getForm().isAutoFocusNeeded()))
          {
            m_controlFocus = control;
            bContinueVisit = false;
          }
          return bContinueVisit;
        }

        public Control getFocus()
        {
          return m_controlFocus;
        }
      }
      // The walk starts from the top form, so controls of all nested forms are considered in
      // depth-first order.
      VisitFocus visitor = new VisitFocus(m_controlFocus);
      visitDepthFirst(visitor);
      control = visitor.getFocus();
    }
    else
      control = getTopForm().getFocus();
    return (Control) control;
  }

  /**
   * @return Returns the m_bTabIndexResolvingEnabled.
   */
  public boolean isTabIndexResolvingEnabled()
  {
    return m_bIsTabIndexResolvingEnabled;
  }

  /**
   * @param enabled
   *            The m_bTabIndexResolvingEnabled to set.
   */
  public void setTabIndexResolvingEnabled(boolean enabled)
  {
    m_bIsTabIndexResolvingEnabled = enabled;
  }

  void setEnctype(String enctype)
  {
    // Delegates to the parent, which delegates again, until the top form stores the value.
    Form parentForm = getForm();
    if (parentForm == null)
    {
      m_strEncType = enctype;
    }
    else
    {
      parentForm.setEnctype(enctype);
    }
  }

  String getEnctype()
  {
    // Read from the top form through the parent chain, the same way setEnctype stores it.
    Form parentForm = getForm();
    if (parentForm == null)
    {
      return m_strEncType;
    }
    else
    {
      return parentForm.getEnctype();
    }
  }

  /**
   * This method sets the do validation flag on this form.
   * 
   * @param bDoValidation
   *            true if validation is to be performed.
   */
  public void setDoValidation(boolean bDoValidation)
  {
    if (Trace.FORM)
      Trace.println("set do validation return: " + bDoValidation);
    m_bDoValidation = bDoValidation;
  }

  /**
   * This method can be used to access the do validate flag on this form.
   */
  public boolean getDoValidation()
  {
    return m_bDoValidation;
  }

  /**
   * This method will return an iterator over the controls on this form implementing the
   * {@link IValidator} interface.
   */
  public Iterator getValidators()
  {
    // Ignores the forms' doValidation flags, so every validator is returned.
    return getValidators(true);
  }

  protected Iterator getValidators(final boolean bIgnoreDoValidateFlag)
  {
    class VisitValidators
      implements
        IVisitor
    {

      private ArrayList m_list = new ArrayList(20);
      private boolean m_bIgnoreDoValidateFlag;

      public VisitValidators(boolean bIgnoreDoValidateFlag)
      {
        m_bIgnoreDoValidateFlag = bIgnoreDoValidateFlag;
      }

      public boolean visit(Control control)
      {
        // When the flag is honoured, a validator is kept only if its own form has doValidation
        // set.
        if (m_bIgnoreDoValidateFlag)
        {
          if (control instanceof IValidator)
            m_list.add(control);
        }
        else
        {
          if (control instanceof IValidator && control.getForm().getDoValidation())
            m_list.add(control);
        }
        // Always returns true, so the walk visits every control.
        return true;
      }

      public Iterator getValidators()
      {
        return m_list.iterator();
      }
    }
    VisitValidators visitor = new VisitValidators(bIgnoreDoValidateFlag);
    visitDepthFirst(visitor);
    return visitor.getValidators();
  }
  

  /**
   * This method is used to clean up form's references to other objects and memory resources, for
   * this form and, for a top form, all contained forms.
   */
  void cleanupResources()
  {
    // The top form first cleans every form ControlUtil finds under it; those have a parent form
    // and so do not recurse again.
    if (this.getForm() == null)
    {
      Control[] controls = ControlUtil.getControlsWithType(this, Form.class);
      for (Control c : controls)
        ((Form) c).cleanupResources();
    }

    // Clean out any object references forms hold on to
    m_pageClass = null;
    m_response = null;
    if (null != m_request)
    {
      // Only the page context is cleared from the request; the request object itself stays
      // referenced.
      m_request.setPageContext(null);
    }
  }

  /**
   * This method can be invoked at any time to force the validation of this form and any
   * validator child objects.
   * 
   * @return no explicit return value, but the {@link Form#getIsValid} call will return true if all
   *         data is valid, or false otherwise.
   * @see IValidator
   * @see #getDoValidation
   * @see #getIsValid
   */
  public void validate()
  {
    validate(true);
  }

  protected void validate(boolean bIgnoreDoValidateFlag)
  {
    boolean bIsValid = true;
    // Every validator runs, even after one has failed, because validate() is called before the
    // result is combined. Example: A valid and B invalid gives false with both validated; no
    // validators give true.
    for (Iterator i = getValidators(bIgnoreDoValidateFlag); i.hasNext();)
    {
      IValidator val = (IValidator) i.next();
      val.validate();
      bIsValid = bIsValid && val.getIsValid();
    }
    // The result is stored on the top form, which getIsValid reads.
    getTopForm().m_bValid = bIsValid;
  }

  public void validateOnReturn()
  {
    // Unlike validate(), this honours each form's doValidation flag.
    validate(false);
  }

  /**
   * This method can be used to return the result of the last call to {@link #validate}
   * 
   * @return The results of the last call to compound validation.
   * @see IValidator
   * @see #getDoValidation
   * @see #validate
   */
  public boolean getIsValid()
  {
    // Always read from the top form, so every form in the hierarchy reports the same result.
    return getTopForm().m_bValid;
  }

  protected void setInvalid()
  {
    // Marks the whole hierarchy invalid until the next validate call.
    getTopForm().m_bValid = false;
  }

  /**
   * This method allows to find out if some string exists in the NLS resource class of the form.
   */
  public boolean stringExists(String strNlsId)
  {
    // Both a null or empty id and a missing NLS class throw IllegalArgumentException instead of
    // returning false.
    if (strNlsId != null && strNlsId.length() != 0)
    {
      if (m_nlsResourceClass == null)
      {
        throw new IllegalArgumentException(
            "Null Resource class! The Form context may not be established correctly");
      }

      return m_nlsResourceClass.stringExists(strNlsId, LocaleService.getLocale());
    }
    else
    {
      throw new IllegalArgumentException("Null or empty NLS id specified!");
    }
  }

  /**
   * This method fetches a string from the current class
   * 
   * @param strNlsId
   *            The ID of the NLS string to get
   * @return The value of the string given
   */
  final String getNlsString(String strNlsId)
  {
    Object ret = null;
    // Same argument checks as stringExists; the lookup uses the current locale from LocaleService.
    if (strNlsId != null && strNlsId.length() != 0)
    {
      if (m_nlsResourceClass == null)
        throw new IllegalArgumentException(
            "Null Resource class! The Form context may not be established correctly");

      ret = m_nlsResourceClass.getString(strNlsId, LocaleService.getLocale());
    }
    else
      throw new IllegalArgumentException("Null or empty NLS id specified!");
    return (String) ret;
  }

  /**
   * This method loads the string associated with the id supplied from the current NLS resource
   * class associated with the form.
   * 
   * @param strNlsId
   *            the ID of the NLS string to get
   * @return The value of the string given in the current locale.
   */
  public String getString(String strNlsId)
  {
    return getNlsString(strNlsId);
  }

  /**
   * This method fetches a string from the current class, using the given parameters to format the
   * resulting string.
   * 
   * @param strNlsId
   *            The ID of the NLS string to get
   * @param oParams
   *            The parameters to pass to format the resulting string
   * @return The value of the string given
   */
  public String getString(String strNlsId, Object oParams[])
  {
    Object ret = null;
    // A null parameter array falls back to the plain lookup, while an empty array still goes
    // through the formatting lookup.
    if (oParams == null)
      ret = getString(strNlsId);
    else if (strNlsId != null && strNlsId.length() != 0)
    {
      if (m_nlsResourceClass == null)
        throw new IllegalArgumentException(
            "Null Resource class! The Form context may not be established correctly");

      ret = m_nlsResourceClass.getString(strNlsId, oParams, LocaleService.getLocale());
    }
    else
      throw new IllegalArgumentException("Null or empty NLS id specified!");
    return (String) ret;
  }

  /**
   * This method obtains the requested NLS resource class
   * 
   * @param strNlsClass
   *            The full NLS class name including the package to be used
   * @return The NLS class with the name strNlsClass
   */
  protected NlsResourceClass createNlsClass(String strNlsClass)
  {
    return NlsResourceClass.getResource(strNlsClass);
  }

  /**
   * Adds a client event to the current request.
   * 
   * @param strClientEvent
   *            the client event
   * @param arguments
   *            the arguments of the client event
   */
  public void setClientEvent(String strClientEvent, ArgumentList arguments)
  {
    setClientEvent(strClientEvent, arguments, false);
  }

  /**
   * Adds a client event to the current request.
   * 
   * @param strClientEvent
   *            the client event
   * @param arguments
   *            the arguments of the client event
   * @param blnCancelBubble
   *            the cancel bubble flag passed with the client event
   */
  public void setClientEvent(String strClientEvent, ArgumentList arguments, boolean blnCancelBubble)
  {
    // The event is recorded on this form's request, so the form must be bound.
    FormClientEvents.addClientEvent(m_request, strClientEvent, arguments, blnCancelBubble);
  }

  public void setPreSubmitClientEvent(String strClientEvent, ArgumentList arguments)
  {
    setPreSubmitClientEvent(strClientEvent, arguments, false, null);
  }

  public void setPreSubmitClientEvent(String strClientEvent, ArgumentList arguments,
                                                boolean blnCancelBubble, String strClientEventData)
  {
    // Records an event for the pre-submit phase, with optional event data, on this form's request.
    FormClientEvents.addPreSubmitClientEvent(m_request, strClientEvent, arguments,
        blnCancelBubble, strClientEventData);
  }

  private String getUserAgentHeader(HttpServletRequest req)
  {
    // Header names are case-insensitive for getHeader; when the header is missing, the request
    // stored in the "javax.servlet.request" attribute is asked instead.
    String userAgentHeader = req.getHeader(USER_AGENT_HTTP_HEADER);
    // Fall back to the original request stored as a request attribute
    if (userAgentHeader == null && req.getAttribute("javax.servlet.request") != null)
    {
      ServletRequest servRequest = (ServletRequest) req.getAttribute("javax.servlet.request");
      HttpServletRequest httpServRequest = (HttpServletRequest) servRequest;
      userAgentHeader = httpServRequest.getHeader(USER_AGENT_HTTP_HEADER);
    }
    return userAgentHeader;
  }

  /**
   * Checks if the request came from Netscape.
   * 
   * @return true if the user agent is Mozilla and neither MSIE nor "compatible"
   */
  public boolean isBrowserNetscape()
  {
    boolean bNetscape = false;
    String userAgentHeader = getUserAgentHeader((HttpServletRequest) getPageContext().getRequest());
    // A missing or empty header gives false. A header with the first checked token gives false;
    // otherwise the result is true only when the second token is present and "compatible" is
    // absent.
    if (userAgentHeader != null && userAgentHeader.length() != 0)
    {
      // From the header, check whether the browser is IE or Netscape
      int iPos1 = 0;
      iPos1 = userAgentHeader.indexOf("MSIE");
      if (iPos1 >= 0)
        bNetscape = false;
      else
      {
        int iPos2 = 0;
        iPos2 = userAgentHeader.indexOf("Mozilla");
        if (iPos2 >= 0)
        {
          int iNewPos = 0;
          iNewPos = userAgentHeader.indexOf("compatible");
          // Include as typical Netscape browser when "compatible" not found
          bNetscape = (iNewPos < 0);
        }
      }
    }
    return bNetscape;
  }

  public boolean isBrowserIE()
  {
    // The plain negation, so a missing user agent header counts as true here.
    return !isBrowserNetscape();
  }

  public boolean isWindowsBrowser()
  {
    boolean bRetValue = false;
    PageContext pageContext = getPageContext();
    HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
    // Reads "User-Agent" straight from the page request, without the attribute fallback, and
    // matches "windows" without regard to case.
    String strUserAgent = req.getHeader("User-Agent");
    if (strUserAgent != null && strUserAgent.toLowerCase().indexOf("windows") != -1)
    {
      bRetValue = true;
    }
    return bRetValue;
  }

  void resetBaseMethodCalled(int method)
  {
    // method is one of the *_EVENT_HANDLER constants, 0 to 4, matching the five-slot array.
    m_arrBaseMethodCalled[method] = false;
  }

  private void setBaseMethodCalled(int method)
  {
    m_arrBaseMethodCalled[method] = true;
  }

  void assertBaseMethodCalled(int method, String methodName)
  {
    // A skipped base call is only traced with the method name and element name; nothing is thrown.
    if (!m_arrBaseMethodCalled[method])
      Trace.println(methodName + ", form: " + getElementName());
  }

  public synchronized void setManageBrowserHistory(boolean bManage)
  {
    if (Trace.FORM)
      Trace.println("set manage browser history: " + bManage);
    // Kept boxed so that null can mean "not set"; the value reaches the request on the next bind.
    m_bManageBrowserHistory = new Boolean(bManage);
  }

  public boolean isDefaultOnEnter()
  {
    // A nested form reports the top form's flag, not its own.
    boolean bDefaultOnEnter = m_bDefaultOnEnter;
    if (getForm() != null)
      bDefaultOnEnter = getTopForm().isDefaultOnEnter();
    return bDefaultOnEnter;
  }

  public void setDefaultOnEnter()
  {
    // Sets the flag both here and on the top form, so isDefaultOnEnter is true from any form in
    // the hierarchy.
    m_bDefaultOnEnter = true;
    if (getForm() != null)
      getTopForm().setDefaultOnEnter();
  }

  public boolean isDefaultControl()
  {
    boolean bDefaultControl = m_bDefaultControl;
    if (getForm() != null)
      bDefaultControl = getTopForm().isDefaultControl();
    return bDefaultControl;
  }

  public void setDefaultControl()
  {
    // Same pattern as setDefaultOnEnter: both this form and the top form are marked.
    m_bDefaultControl = true;
    if (getForm() != null)
      getTopForm().setDefaultControl();
  }

  /**
   * This call can be made by descendant forms to set a returnValue.exception = exception, unless
   * one is already set. If an NLS id is given, the exception will be a WrapperRuntimeException
   * with the formatted message wrapping the given exception. The success return value is set to
   * "false". <br>
   * 
   * @param strMsg
   *            The nls string id locating the error message
   * @param oParams
   *            The parameters to format the error message with
   * @param e
   *            The Exception object to wrap and associate with the returnValue.exception argument
   */
  public void setReturnError(String strMsg, Object oParams[], Exception e)
  {
    // The first exception stored wins. A later call keeps it but still sets success to "false".
    if (getReturnValue(EXCEPTION_ON_RETURN) == null)
    {
      if (strMsg != null)
      {
        // Formats with this form's NLS class; a null strMsg stores e unwrapped, which may itself
        // be null.
        String nlsString = getString(strMsg, oParams);
        e = new WrapperRuntimeException(nlsString, e);
      }
      setReturnValue(EXCEPTION_ON_RETURN, e);
    }
    // Be sure to set the returnValue.success = "false"
    setReturnValue(SUCCESS_ON_RETURN, "false");
  }

  /**
   * This call can be made by descendant forms to set a returnValue.exception = exception, unless
   * one is already set. If an NLS id is given, the exception will be a WrapperRuntimeException
   * with the formatted message wrapping the given exception. The success return value is set to
   * "false".
   * 
   * @param nrc
   *            The {@link NlsResourceClass} Resource Class that the strMsg nls ID string should be
   *            taken from
   * @param strMsg
   *            The nls string id locating the error message
   * @param oParams
   *            The parameters to format the error message with
   * @param e
   *            The Exception object to wrap and associate with the returnValue.exception argument
   */
  public void setReturnError(NlsResourceClass nrc, String strMsg, Object oParams[], Exception e)
  {
    if (getReturnValue(EXCEPTION_ON_RETURN) == null)
    {
      if (strMsg != null)
      {
        String nlsString = nrc.getString(strMsg, LocaleService.getLocale());
        // MessageFormat is applied only when parameters are given, so a message without parameters
        // keeps its text, including single quotes, as stored.
        if (oParams != null && oParams.length > 0)
          nlsString = MessageFormat.format(nlsString, oParams);
        e = new WrapperRuntimeException(nlsString, e);
      }
      setReturnValue(EXCEPTION_ON_RETURN, e);
    }
    // Be sure to set the returnValue.success = "false"
    setReturnValue(SUCCESS_ON_RETURN, "false");
  }

  /*
   * @see com.seldevia.web.form.Control#isDisposable()
   */
  @Override
  boolean isDisposable()
  {
    // Forms are never disposable.
    return false;
  }

  public void onError(Throwable e)
  {
    // Never returns normally: a WrapperRuntimeException is rethrown as is, anything else is
    // wrapped first.
    if (e instanceof WrapperRuntimeException)
      throw (WrapperRuntimeException) e;
    else
      throw new WrapperRuntimeException(e);

  }

  public boolean isFailoverEnabled()
  {
    // Every form reports failover as enabled.
    return true;
  }


  ///////////////////////////////////////////////////////////////////////////////////////////////////
  // Methods and variables associated with creating a unique id for each
  // form (used by the drag and drop capability to uniquely identify a form)

  private static long g_previousFormUniqueId = -1L;
  /**
   * Shared lock for the id counter; as a string literal it is the same interned object wherever
   * that literal is used.
   */
  private static final String g_formUniqueIdLock = "__formUniqueIdLock";

  // Stores the form unique id, created once per form instance on first request
  private String m_formUniqueId = null;

  /**
   * Returns a unique id for this form, based on the current time in milliseconds. This is
   * utilized as part of the drag and drop capability.
   * 
   * @return a unique identifier for this form
   */
  public String getFormUniqueId()
  {
    // The id is created once per instance and cached; the lock guards both the instance field and
    // the shared last-issued value.
    synchronized (g_formUniqueIdLock)
    {
      if (m_formUniqueId == null)
      {
        long now = 0L;
        // Spins until the clock differs from the last issued id. Example: if the last id was 1000
        // and the clock still reads 1000, the loop waits for 1001, so two ids issued one after the
        // other never match.
        do
        {
          now = System.currentTimeMillis();
        }
        while (now == g_previousFormUniqueId);
        g_previousFormUniqueId = now;
        m_formUniqueId = now + "";
      }
    }
    return m_formUniqueId;
  }

  /**
   * @see com.seldevia.web.form.Control#formatElementName(java.lang.String)}.
   */
  protected String formatElementName(String elementName)
  {
    String retValue = null;

    // In a portal environment, append a value derived from the session id so that element
    // names stay unique when several portlets are on the same page.
    if (EnvironmentService.getEnvironment().isPortalEnvironment())
    {
      String formName = super.formatElementName(elementName);
      String sid = getPageContext().getSession().getId();
      int hash = sid.hashCode();
      // Example: "f" with session hash -5 gives "f_5"; the mask clears the sign bit, so the suffix
      // is never negative, even when Math.abs returns Integer.MIN_VALUE.
      hash = Math.abs(hash);
      elementName = formName + "_" + Integer.toString((hash & 0x7fffffff));
      retValue = elementName;
    }
    else
    {
      retValue = super.formatElementName(elementName);
    }
    return retValue;
  }

  /**
   * Shared cache of names that passed validation; Vector synchronizes its calls, and names that
   * failed are never stored, so they are looked up again each time.
   */
  private static List g_validFormClasses = new Vector();

  /**
   * This validates a class name used in the form class request parameter. It ensures that the
   * form class actually exists in the current JVM. Valid names are cached.
   */
  public static final class FormClassValidator
    implements
      IRequestParameterValidator
  {

    public FormClassValidator()
    {
    }
    public boolean validate(String parameterName, String formClassName)
    {
      boolean isValid = false;

      // A cached name is accepted without loading anything.
      if (g_validFormClasses.contains(formClassName))
      {
        isValid = true;
      }
      else
      {
        // Attempt to locate a class with that name
        try
        {
          // The only test is whether Class.forName can find and load the name, which also
          // initialises that class.
          Class.forName(formClassName);
          isValid = true;
          g_validFormClasses.add(formClassName);
        }
        catch (ClassNotFoundException e)
        {
          Trace.error("Invalid form class name: " + formClassName, e);
          isValid = false;
        }
      }
      return isValid;
    }
  }

  /**
   * Slots of m_arrBaseMethodCalled, one per lifecycle handler that an override must call on the
   * base class.
   */
  static final int INIT_EVENT_HANDLER = 0;
  static final int RENDER_EVENT_HANDLER = 1;
  static final int RENDER_END_EVENT_HANDLER = 2;
  static final int EXIT_EVENT_HANDLER = 3;
  static final int RECOVER_EVENT_HANDLER = 4;

  // Defaults
  public static final String DEFAULT_MODAL_POPUP_WINDOW_SIZE = "medium";

  /**
   * Same value as REFRESH_PARENT_WINDOW_ALWAYS; setRefreshParentWindow uses it for a null or empty
   * request value.
   */
  public static final String DEFAULT_REFRESH_PARENT_WINDOW = "always";

  // Refresh parent window properties
  public static final String REFRESH_PARENT_WINDOW_ALWAYS = "always";

  public static final String REFRESH_PARENT_WINDOW_ON_OK = "onok";

  public static final String REFRESH_PARENT_WINDOW_NEVER = "never";

  // Properties associated with the request
  public static final String PROPERTY_HIDDEN_X = "__dmfHiddenX";

  public static final String PROPERTY_HIDDEN_Y = "__dmfHiddenY";

  public static final String PROPERTY_FORMCLASS = "__dmfFormclass";

  public static final String PROPERTY_NLSCLASS = "__dmfNlsclass";

  public static final String PROPERTY_SERIALNR = "__dmfSerialNumber";

  public static final String PROPERTY_STATE = "__dmfState";

  // Key for return values
  public static final String SUCCESS_ON_RETURN = "success";

  public static final String EXCEPTION_ON_RETURN = "exception";

  // Context for renderers
  public static final String JSON_RENDERER_URL = "/JsonRenderer";
  
  /**
   * Lower-case name read by getUserAgentHeader; isWindowsBrowser reads the header under its usual
   * capitalisation instead.
   */
  private static final String USER_AGENT_HTTP_HEADER = "user-agent";

  ////////////////////////////////////////////////////////////////////
  // Instance Variables
  private boolean m_autoFocusNeeded = false;

  /**
   * Request-scoped and transient: bind sets it on each request, and cleanupResources clears the
   * page context it holds.
   */
  private transient FormRequest m_request = null;

  /**
   * Transient and set by bind; cleanupResources sets it back to null.
   */
  private transient FormResponse m_response = null;

  /**
   * Transient; set by bind from the page object and cleared by cleanupResources.
   */
  private transient Class m_pageClass = null;

  /* flag that indicate whether do validation */
  private boolean m_bDoValidation = true;

  /**
   * Set by setNlsClass or inherited in createControl; the NLS lookups throw
   * IllegalArgumentException while it is null.
   */
  private NlsResourceClass m_nlsResourceClass = null;

  private ArgumentList m_initArgs = null;

  /**
   * Meaningful only on the top form; readResolve restores it from m_callerFormUniqueId when it is
   * missing.
   */
  private Form m_caller = null;

  /**
   * Unique id of the caller, kept so readResolve can look the caller up in the global cache.
   */
  private String m_callerFormUniqueId = null;

  /** the return processor object */
  private IReturnListener m_returnListener = null;

  /**
   * Lives on the top form, created lazily by getReturnValues.
   */
  private Map m_mapReturnValues = null;

  /**
   * For each name, a list indexed by control index; slots may be null after padding or removal.
   */
  private HashMap m_idxControlsByName = new HashMap(29, 1); // Name -> ArrayList of controls

  /**
   * Counters for getNextIndex, cleared by every bind.
   */
  private HashMap m_idxNextIndexByName = new HashMap(29, 1); // Name -> Next index

  private boolean m_bAutoFocus = true;

  /**
   * Requested focus start on the top form; getFocus picks the first focusable control from here
   * on.
   */
  private Control m_controlFocus = null;

  private boolean m_bIsTabIndexResolvingEnabled = true;

  // Whether the form is the default on pressing the Enter key
  private boolean m_bDefaultOnEnter = false;

  // Whether the form has a default control
  private boolean m_bDefaultControl = false;

  // The URL of the form
  private String m_strUrl = null;

  /**
   * Cached context path for getBaseUrl.
   */
  private String m_strBaseUrl = null;

  /**
   * Offsets start as "0" and change only through non-empty hidden request parameters or the
   * setters.
   */
  private String m_strXOffset = "0";

  private String m_strYOffset = "0";

  /**
   * Volatile, so a change is seen at once by any thread calling getControl.
   */
  private volatile boolean m_bCreateControlAllowed = true;

  /**
   * Read and written on the top form only, through getTopForm.
   */
  private boolean m_bValid = true;

  // whether the form should be displayed modally
  private boolean m_bModal = false;

  // whether the modal flag of this form is to be ignored
  private boolean m_bIgnoreModal = false;

  /**
   * Created on the first addControlListener call; null means there are no listeners.
   */
  private HashSet m_controlListeners = null;

  /**
   * Stored and read only through the package-private accessors; this class itself does nothing
   * else with it.
   */
  private IReturnListener m_tempReturnListener = null;

  /**
   * Together with m_bLastRefreshRecurse, decides whether setRefreshDataRequired must walk the
   * contained forms again.
   */
  private boolean m_bRefreshData = false;

  private boolean m_bLastRefreshRecurse = false;

  /**
   * Cleared by onRecover; set through setRecoveryNeeded.
   */
  private boolean m_bRecoveryNeeded = false;

  /**
   * One slot per *_EVENT_HANDLER constant, so the size must follow the number of those constants.
   */
  private boolean[] m_arrBaseMethodCalled = new boolean[5];

  /**
   * Applied to the request in bind only when not null.
   */
  private Boolean m_bManageBrowserHistory = null;// null means not set

  /**
   * Stored only on the top form, through setEnctype.
   */
  private String m_strEncType;

  // Variable to refresh the parent window on client side
  private String m_strRefreshParentWindow = null;
}

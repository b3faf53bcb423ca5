/*
 * Ties a form control to a named action. updateState looks the action up through ActionService and
 * sets the control's enabled and visible flags from three inputs: whether the lookup succeeded,
 * the query result, and the show-if-disabled and show-if-invalid flags. Three methods each resolve
 * one modal popup property, let every registered post-processor rewrite it in turn, and cache the
 * result in a field: getUseModalPopup, getModalPopupWindowSize and getRefreshParentWindow. They
 * share the action definition cached by getActionDef. Every lookup needs an enclosing Component,
 * found by walking up the container chain.
 */
package com.seldevia.web.formext.control.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ModalPopupService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.IInlineRequestPreferences;
import com.seldevia.web.form.control.InlineControlPreferences;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionInvocationPostProcessor;
import com.seldevia.web.formext.action.RequiredArgumentException;
import com.seldevia.web.formext.component.Component;

import java.util.List;

/**
 * A common base class for all action controls. The ActionControl
 * connects the control to the action service.
 * <p>
 * The action name specifies the action that will be fired.
 * <p>
 * Visibility of the control when it is disabled or when its action is
 * invalid is configurable. By default the control is visible when it is
 * disabled and hidden when its action is invalid.
 * <p>
 * The ActionControl refreshes its enabled and visible state in
 * updateState.
 */
public abstract class ActionControl extends Control
{
	/**
	 * EVENT_ONACTION is registered in onInit and used by the tag for the submit code;
	 * EVENT_ACTIONARG is the event argument key under which the tag passes the action name.
	 */
	public static final String EVENT_ONACTION = "onaction";
    public static final String EVENT_ACTIONARG = "action";
	
	/**
	 * Dynamic modes set by the tag from its dynamic attribute; only DYNAMIC_NONE makes isDynamic
	 * false, and only then does renderStart evaluate state at render time.
	 */
	public static final int DYNAMIC_NONE = -1;
	public static final int DYNAMIC_GENERIC = 0;
	public static final int DYNAMIC_SINGLESELECT = 1;
	public static final int DYNAMIC_MULTISELECT = 2;
	public static final int DYNAMIC_GENERICNOSELECT = 3;

	  /**
	   * Shared by all instances, so getEventNames hands out a clone rather than this array.
	   */
	  protected static final String[] s_strEventNames =
	      { EVENT_ONACTION 
	      };
	
	/**
	 * Holds whatever int setDynamic received; it is not checked against the DYNAMIC_ constants.
	 */
	private int m_eDynamic;
	private boolean m_bShowIfDisabled;
	private boolean m_bShowIfInvalid;
	private String m_strAction;
	private String m_strOnComplete;
	private String m_strOnCompleteClient;
    /**
     * When true, updateState skips queryExecute and forces the control disabled; set only through
     * setAlwaysDisabled.
     */
    private boolean m_alwaysDisabled;
	/**
	 * Null means not yet resolved; getUseModalPopup fills it on its first call and reuses it
	 * afterwards.
	 */
	private Boolean m_bUseModalPopup;
    /**
     * Null means not yet resolved; a resolved null size leaves it null, so the next call resolves
     * it again.
     */
    private String m_strModalPopupWindowSize;
    /**
     * Null means not yet resolved; getRefreshParentWindow fills it on first call.
     */
    private String m_refreshParentWindow;

    /**
     * Cache for getActionDef; being transient, it is null again after deserialization and is
     * looked up anew.
     */
    private transient ActionService.ActionDef m_actionDef;

	public ActionControl()
	{
		m_eDynamic = DYNAMIC_NONE;
		m_bShowIfDisabled = true;
		m_bShowIfInvalid = false;
		m_strAction = null;
		m_strOnComplete = null;
		m_strOnCompleteClient = null;
		m_alwaysDisabled = false;
		m_bUseModalPopup = null;
        m_strModalPopupWindowSize = null;
        m_refreshParentWindow = null;
        m_actionDef = null;
	}

	public void onInit(ArgumentList args)
	{
	    // Binds the onaction event to the enclosing form, passing the event name as both of the
	    // first two arguments.
	    setEventHandler(EVENT_ONACTION, EVENT_ONACTION, getForm());
	}

	/**
	 * Decision table: no action definition gives disabled and visible only if showIfInvalid;
	 * always-disabled gives disabled and visible only if showIfDisabled; otherwise enabled is the
	 * query result. Example: with query false and the defaults (showIfDisabled true), the control
	 * ends disabled but visible.
	 */
	public void updateState(ArgumentList args)
	{
	    Component component = getComponent();
        if (component == null)
        {
            throw new IllegalStateException("Action control must be placed in a component");
        }
          
        // Looks the definition up on every call and neither reads nor fills the m_actionDef cache.
        ActionService.ActionDef actionDef = ActionService.getActionDef(getAction(), args, component.getContext());
        if (actionDef != null) {
            if (m_alwaysDisabled)
            {
                setEnabled(false);
                setVisible(showIfDisabled());
            } 
            else
            {
                try {
                    boolean isEnabled = ActionService.queryExecute(actionDef, args, component.getContext(), component);
                    setEnabled(isEnabled);
                    // An enabled control is always shown; a disabled one only when showIfDisabled
                    // is set.
                    setVisible(isEnabled || showIfDisabled());
                } catch (RequiredArgumentException ex)
                {
                    // A missing required argument counts as invalid rather than merely disabled,
                    // so showIfInvalid decides visibility here.
                    setEnabled(false);
                    setVisible(showIfInvalid());
                }
            }
        }
        else
        {
            // An unknown action is treated as invalid, which with the default flags hides the
            // control.
            setEnabled(false);
            setVisible(showIfInvalid());
        }
	}

	public String getAction()
	{
		return m_strAction;
	}

	public void setAction(String strAction)
	{
		m_strAction = strAction;
	}

	public String getOnComplete()
	{
		return m_strOnComplete; 	
	}
	
	public void setOnComplete(String strOnComplete)
	{
		m_strOnComplete = strOnComplete; 	
	}

	public int getDynamic()
	{
		return m_eDynamic;
	}

	/**
	 * Any value other than -1 counts as dynamic, including ints outside the defined constants.
	 */
	public boolean isDynamic()
	{
	    return (m_eDynamic != DYNAMIC_NONE);
	}
	
	public void setDynamic(int eDynamic)
	{
		m_eDynamic = eDynamic;
	}

	public boolean showIfDisabled()
	{
		return m_bShowIfDisabled;
	}
	
	public void setShowIfDisabled(boolean bShowIfDisabled)
	{
		m_bShowIfDisabled = bShowIfDisabled;
	}
	
	public boolean showIfInvalid()
	{
	    return m_bShowIfInvalid;
	}

	public void setShowIfInvalid(boolean bShowIfInvalid)
	{
	    m_bShowIfInvalid = bShowIfInvalid;
	}
	
	public void setOnCompleteClient(String strOnCompleteClient)
	{
		m_strOnCompleteClient = strOnCompleteClient;
	}
	
	public String getOnCompleteClient()
	{
		return m_strOnCompleteClient;
	}
	
	/**
	 * Returns null when no client callback is set. Otherwise it returns preferences asking for a
	 * JSON response, with the callback named by onCompleteClient. The name is read through
	 * ActionControl.this on each call, so a later setOnCompleteClient shows through.
	 */
	public final IInlineRequestPreferences getInlineRequestPrefs()
	{
	    if (getOnCompleteClient() != null)
	    {
    	    final InlineControlPreferences prefs = new InlineControlPreferences()
    	    {
    	        public IInlineRequestPreferences.RequestType getType()
    	        {
    	            return IInlineRequestPreferences.RequestType.JSON;
    	        }
    
    	        public String getCallbackName()
    	        {
    	            return ActionControl.this.getOnCompleteClient();
    	        }
    	    };
    	    
    	    return prefs;
	    }

	    return null;
	}

	/**
	 * Returns whether this action should be rendered into a modal popup window.
	 */
	public boolean getUseModalPopup(ArgumentList args)
	{
	    // First, get the modal popup properties
	    if (m_bUseModalPopup == null)
	    {
	        // Resolved once. The seed is the action's own flag, and each post-processor receives
	        // the previous processor's result, so the last one in the list wins.
	        ActionService.ActionDef action = getActionDef(args);  
	        if (action != null) {

	            m_bUseModalPopup = action.getUseModalPopup();
	            
	            // Allow any post-processors to affect the modal popup properties
	            List postProcessorList = action.getActionInvocationPostProcessors();
	            if (postProcessorList != null) {
	              
                    // Seeded from the raw action definition values for all three properties, not
                    // from the cached fields.
                    IActionInvocationPostProcessor.ModalPopupProperties mpProps = new IActionInvocationPostProcessor.ModalPopupProperties(
                           action.getUseModalPopup(), action.getModalPopupWindowSize(), action.getRefreshParentWindow());
	                 
	                for (Object aPostProcessorList : postProcessorList) {
	                    IActionInvocationPostProcessor actionPostProcessor = (IActionInvocationPostProcessor) aPostProcessorList;
	                    mpProps = actionPostProcessor.getModalPopupProperties(mpProps, action, args);   
	                }
	    
	                m_bUseModalPopup = mpProps.getUseModalPopup();
	            }
	        } else {
	            // No action definition means no popup, and false is cached so the lookup is not
	            // repeated.
	            m_bUseModalPopup = false;
	        }
	    }
	    
		// The global popup permission is checked on every call, outside the cache, so disallowing
		// popups overrides a cached true.
		return ModalPopupService.isModalPopupAllowed() && m_bUseModalPopup.booleanValue();
	}

	/**
	 * Returns the size of the popup window in which this action is to be rendered
	 * if the action is rendered into a modal popup window 
	 */
    public String getModalPopupWindowSize(ArgumentList args)
    {
        // First, get the modal popup properties
        if (m_strModalPopupWindowSize == null)
        {
            // Same resolution chain as getUseModalPopup, but only the window size is kept from the
            // post-processors' result.
            ActionService.ActionDef action = getActionDef(args);  
            if (action != null) {

                m_strModalPopupWindowSize = action.getModalPopupWindowSize();
                
                // Allow any post-processors to affect the modal popup properties
                List postProcessorList = action.getActionInvocationPostProcessors();
                if (postProcessorList != null) {
                  
                    IActionInvocationPostProcessor.ModalPopupProperties mpProps = new IActionInvocationPostProcessor.ModalPopupProperties(
                               action.getUseModalPopup(), action.getModalPopupWindowSize(), action.getRefreshParentWindow());
                     
                    for (Object aPostProcessorList : postProcessorList) {
                        IActionInvocationPostProcessor actionPostProcessor = (IActionInvocationPostProcessor) aPostProcessorList;
                        mpProps = actionPostProcessor.getModalPopupProperties(mpProps, action, args);   
                    }
                    
                    m_strModalPopupWindowSize = mpProps.getModalPopupWindowSize();
                }
            } else {
                // With no action definition the size falls back to "medium".
                m_strModalPopupWindowSize = "medium";
            }
        }
        
		return m_strModalPopupWindowSize;
	}
	
    /**
     * Unlike getUseModalPopup, this checks popup permission at resolution time. If popups are not
     * allowed on the first call, "always" is cached and kept even if permission changes later.
     */
    public String getRefreshParentWindow(ArgumentList args) {
    	if (m_refreshParentWindow == null) {
    		ActionService.ActionDef action = getActionDef(args);
    		if (action != null && ModalPopupService.isModalPopupAllowed()) {
    			
    			m_refreshParentWindow = action.getRefreshParentWindow();
                List postProcessorList = action.getActionInvocationPostProcessors();
                if (postProcessorList != null) {
                  
                    IActionInvocationPostProcessor.ModalPopupProperties mpProps = new IActionInvocationPostProcessor.ModalPopupProperties(
                            action.getUseModalPopup(), action.getModalPopupWindowSize(), action.getRefreshParentWindow());
                     
                    for (Object aPostProcessorList : postProcessorList) {
                        IActionInvocationPostProcessor actionPostProcessor = (IActionInvocationPostProcessor) aPostProcessorList;
                        mpProps = actionPostProcessor.getModalPopupProperties(mpProps, action, args);   
                    }
                    
                    m_refreshParentWindow = mpProps.getRefreshParentWindow();
                }
    		} else {
                m_refreshParentWindow = "always";    			
    		}
    	}
    	return m_refreshParentWindow;
    }
	
    /**
     * Throws when the control has no enclosing Component. A null or empty action name returns null
     * without a lookup. A null lookup result is not cached, so later calls retry the lookup.
     */
    private ActionService.ActionDef getActionDef(ArgumentList args) {
    	Component component = getComponent();
    	if (component == null)
    	{
    		throw new IllegalStateException("Action control must be placed in a component");
    	}
    	
    	if (m_actionDef == null && getAction() != null && getAction().length() > 0 ) {
    		m_actionDef = ActionService.getActionDef(getAction(), args, component.getContext());
    	}

    	return m_actionDef;
    }
    
	/**
	 * Returns the list of supported events for this control.
	 */
	public String [] getEventNames()
	{
	    return (String [])s_strEventNames.clone();
	}

	/**
	 * Starts at the container, not at this control, and returns the nearest enclosing Component,
	 * or null if the chain ends without one.
	 */
	protected Component getComponent()
	{
	    Control c = getContainer();
	   
	    while ((c != null) && !(c instanceof Component))
	    {
	        c = c.getContainer();
	    }
	
	    return (Component)c;
	}
	
	/**
	 * Package-private; ActionControlHelper.setEnabled exposes it by passing the negation of the
	 * wanted enabled state.
	 */
	void setAlwaysDisabled(boolean alwaysDisabled)
	{
	    m_alwaysDisabled = alwaysDisabled;
	}

}

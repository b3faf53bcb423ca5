package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Util;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

/**
 * A DragDropRegion defines a valid drop target or generates a valid drop source for the region
 * it surrounds. A dnd component acts as a drop target and/or a drop source, depending on which
 * drop target actions and drag attributes the component controller implements.
 * <br/> 
 * The DragDropRegionTag class provides the logic to render a component as a dnd source and/or target given
 * the component controller implements interface IDragDropDataProvider and/or IDropTarget, respectively.
 * A component acts as a drop target when implementing {@link com.seldevia.web.dragdrop.IDropTarget IDropTarget}
 * and acts as a dnd source when implementing {@link com.seldevia.web.dragdrop.IDragDropDataProvider IDragDropDataProvider}.
 */
public class DragDropRegion extends Control
{
  /**
   * To register for the ondrop event.
   */
	public static final String EVENT_ONDROP = "ondrop";

	private static final String[] s_strEventNames = new String[] { EVENT_ONDROP };
    /**
     * Defaults to false
     */
    private boolean m_bDropAboveEnabled         = false;
    /**
     * Defaults to false
     */
    private boolean m_bDropOverEnabled          = false;
    /**
     * Defaults to false
     */
    private boolean m_bDropBelowEnabled         = false;
    /**
     * Defaults to false
     */
    private boolean m_bDragEnabled              = false;
    /**
     * Defaults to false
     */
    private boolean m_bIsBackground             = false;
    
    /*
     * Dnd can only be configured on IE/Windows. Thus any DragDropRegion rendered
     *  on non-IE/Windows is not a dnd-source nor a dnd-target.
     * This flag caches this information.
     */
    private boolean m_bDragDropConfigured       = false;
    
    private static final String DRAGDROP_CONFIG_PATH = "application.dragdrop";
    private static final String DRAG_DROP_CONFIG_FLAG = "dndConfigFlag";
    private static final String ENABLED_ELEM = "enabled";

	public DragDropRegion()
	{
	    // The result is cached for the setters below. isVisible evaluates it again on every call.
	    m_bDragDropConfigured = isDragConfigured();
	}

	public String[] getEventNames()
	{
		return Util.concatarray(super.getEventNames(), s_strEventNames);
	}

	/**
	 * Is any drop position or dragging enabled?
	 * 
	 * @return True if at least one drop position or dragging is enabled for this item
	 */
	public boolean hasAnyDropEnabled()
	{
		// Drag counts as well, so a region that can only be dragged still returns true.
		return m_bDropAboveEnabled || m_bDropOverEnabled || m_bDropBelowEnabled || m_bDragEnabled;
	}


	/**
	 * Set to true for item can be dropped in above position
	 */
	public void setDropAboveEnabled(boolean baEnableDropAbove)
	{
	    // Each setter ANDs with the cached flag. Where dnd is unavailable, every position and drag
	    // stay false whatever the tag attribute says.
	    m_bDropAboveEnabled = m_bDragDropConfigured && baEnableDropAbove;
	}

	/**
	 * Can dragged item be dropped in above position?
	 */	
	public boolean getDropAboveEnabled()
	{
		return m_bDropAboveEnabled;
	}

	/**
	 * Set to true for item can be dropped onto current position
	 */
	public void setDropOverEnabled(boolean baEnableDropOver)
	{
	    m_bDropOverEnabled = m_bDragDropConfigured && baEnableDropOver;
	}

	/**
	 * Can dragged item be dropped onto current position?
	 */		
	public boolean getDropOverEnabled()
	{
		return m_bDropOverEnabled;
	}
	
	/**
	 * Set to true for item can be dropped in below position
	 */
	public void setDropBelowEnabled(boolean baEnableDropBelow)
	{
	    m_bDropBelowEnabled = m_bDragDropConfigured && baEnableDropBelow;
	}

	/**
	 * Can dragged item be dropped in below position?
	 */		
	public boolean getDropBelowEnabled()
	{
		return m_bDropBelowEnabled;
	}
	
	/**
	 * If true, enable the draging of this item
	 */
	public void setDragEnabled(boolean baEnableDrag)
	{
	    m_bDragEnabled = m_bDragDropConfigured && baEnableDrag;
	}

	/**
	 * Is draging this item enabled?
	 */	
	public boolean getDragEnabled()
	{
		return m_bDragEnabled;
	}
	
  /**
   * Indicates the DragDropRegion background around the component should be clear.  If this attribute is not set
   * or set to false, then a DragDropRegion drop-target style will be used. Drop-target style provides visual 
   * feedback indicating a compatible item is being dragged over the current target
   * 
   * @param isBackground
   */
  public void setIsBackground(boolean isBackground)
  {
      this.m_bIsBackground = isBackground;
  }

  /**
   * Returns the isbackground attribute value
   */    
  public boolean getIsBackground()
  {
      return m_bIsBackground;
  }
  
  /**
   * Looks up config value to determine whether or not drag
   * and drop is supported.  Currently, dnd is only supported
   * in IE/Windows.
   */
	private static boolean isDragConfigured()
	{
	  // first check session-state to see if it has been stored there
	  Boolean configFlag = (Boolean)SessionState.getAttribute(DRAG_DROP_CONFIG_FLAG);
	  // The session caches only the client and config result. The accessibility check below runs
	  // on every call, so changing accessibility takes effect within the same session.
	  if (configFlag == null)
	  {
	    // configured not stored in session, look up via ConfigService
      configFlag = Boolean.FALSE;
      
	    ClientInfo info = ClientInfoService.getInfo();
	    // Any client other than MSIE on Windows caches false without reading the configuration.
	    if (info.isPlatform(ClientInfo.WIN) && info.isBrowser(ClientInfo.MSIE))
	    {
	      // look up flag in configuration
	      IConfigElement dndConfig = ConfigService.getConfigLookup().lookupElement(DRAGDROP_CONFIG_PATH, 
	          Context.getApplicationContext());
	      if (dndConfig != null)
	      {
	        String enabledStr = dndConfig.getChildValue(ENABLED_ELEM);
	        // The match is exact and case-sensitive, so "TRUE" or " true" leaves dnd disabled.
	        if (enabledStr != null && enabledStr.equals("true"))
	        {
	          configFlag = Boolean.TRUE;
	        }
	      }
	    }
	    SessionState.setAttribute(DRAG_DROP_CONFIG_FLAG, configFlag);
	  }

	  boolean isDragSupported = configFlag.booleanValue();
	  // if drag/drop is supported and accessibility is not, then enable drag-drop
	  return (!AccessibilityService.isAllAccessibilitiesEnabled() && isDragSupported);
	}

  @Override
  public boolean isVisible()
  {
      // A region is hidden whenever dnd is unavailable, so the tag renders neither wrapper nor
      // overlay for it.
      if (!isDragConfigured())
      {
         return false;
      }
      return super.isVisible();
  }
}

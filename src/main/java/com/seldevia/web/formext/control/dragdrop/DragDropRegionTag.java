package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.dragdrop.IDropTarget;
import com.seldevia.web.dragdrop.IDropTargetAction;
import com.seldevia.web.dragdrop.IModalDropTargetAction;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.web.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * 
 * DragDropRegionTag Class will register a controller with JavaScript Drag and Drop code.
 * It renders the region as a dnd source when the form implements IDragDropDataProvider
 * and as a drop target when the form implements IDropTarget.
 */

public class DragDropRegionTag extends ControlTag
{

    /**
     * Entries are keyed by the raw string and shared by all tag instances. Access goes only
     * through the synchronized getDoubleEscapedString. Nothing is ever removed, so the map grows
     * with each distinct label or name.
     */
    private static final Map<String,String> s_doubleEscapeString = new HashMap<String,String>(); // optimization, rather than doing double escaping every time
	private final static String EVENT_ONDROP = "ondrop";
	/**
	 * These are the two-character sequences backslash-t and backslash-n, not real tab and newline
	 * characters. They become tab and newline only inside the quoted JavaScript literal.
	 */
	private final static String DELIM_ACTION = "\\t";
	private final static String DELIM_ACTIONS = "\\n";
	private final static String MODAL_FALSE = "false";
	private final static String MODAL_TRUE = "true";

	private String  m_strOnDrop = null;
	private String  m_strOnDropDatafield = null;
	private String  m_strEnabledDropPositions = null;
	private String  m_strEnabledDropPositionsDatafield = null;
	private Boolean m_bDragEnabled = null;
	private String  m_strDragEnabledDatafield = null;
	private String  m_isBackground = null; // true or false, default is false

	/**
	 * Set once the tag is configured to render as a dnd source.
	 */
	private Class[] m_SourceFormats = null;
	/**
	 * Set once the tag is configured to render as a drop target. The array is empty when there are no actions for the
	 * drop target.
	 */
	private IDropTargetAction[] m_TargetActions = null;

	/**
	 * Every field is reset so a reused handler carries no attribute values and no computed formats
	 * or actions into its next use.
	 */
	@Override
	public void release()
	{
		super.release();
		m_strOnDrop = null;
		m_strOnDropDatafield = null;
		m_strEnabledDropPositions = null;
		m_strEnabledDropPositionsDatafield = null;
		m_bDragEnabled = null;
		m_strDragEnabledDatafield = null;
		m_isBackground = null;
		m_SourceFormats = null;
		m_TargetActions = null;
	}

	/**
     * Accepts the label tag attribute; the value is not used.
     *
     * @param strLabel
     *            the label attribute
	 */
	public void setLabel(String strLabel)
	{
	}

	/**
     * Set the ondrop attribute.
	 */
	public void setOndrop(String strOnDrop)
	{
		m_strOnDrop = strOnDrop;
	}

	public void setOndropdatafield(String strOnDropDatafield)
	{
		m_strOnDropDatafield = strOnDropDatafield;
	}

	/**
     * Set the enableddroppositions attribute, a comma-separated list of "above", "over" and "below".
     */
	public void setEnableddroppositions(String strEnabledDropPositions)
	{
		m_strEnabledDropPositions = strEnabledDropPositions;
	}

	public void setEnableddroppositionsdatafield(String strEnabledDropPositionsDatafield)
	{
		m_strEnabledDropPositionsDatafield = strEnabledDropPositionsDatafield;
	}

	/**
     * Determines whether to enable DND for this item.
     * 
	 * @param strEnable The enable data
	 */
	public void setDragenabled(String strEnable)
	{
		// Boolean.valueOf is true only for "true" in any case. Any other value, null included,
		// disables drag.
		m_bDragEnabled = Boolean.valueOf(strEnable);
	}

	public void setDragEnabledDatafield(String strDragEnabledDatafield)
	{
		m_strDragEnabledDatafield = strDragEnabledDatafield;
	}
	
  /**
   * Indicates the DragDropRegion background around the component should be clear.  If this attribute is not set or set to false, then a DragDropRegion drop-target style will be used.   Drop-target style provides visual feedback indicating a compatible item is being dragged over the current target  
   * @param isBackground "true" or "false", defaults to false
   */	
  public void setIsbackground(String isBackground)
  {
      this.m_isBackground = isBackground;
  }

	/**
	 * Inherits documentation from super class.
	 */
	@Override
	protected Class getControlClass()
	{
		return DragDropRegion.class;
	}

	/**
     * Inherits documentation from super class.
	 */

	@Override
	protected void renderStart(JspWriter out) throws IOException
	{
		DragDropRegion rdd = (DragDropRegion)getControl();
		// renderEnd applies the same visibility check, so the opening and closing markup are
		// always emitted together or not at all.
		if ( rdd.isVisible() )
		{
			StringBuffer outText = new StringBuffer(512);
      // output plain html tags
      renderOverlayStart(outText, rdd.getForm());
      out.println(outText);
		}
	}

    public void renderOverlayStart(StringBuffer out, Control ctrlCurrent) 
    {
       try
       {
          renderOverlayStart((Appendable)out, ctrlCurrent);
       }
       catch(IOException ex)
       {
          throw new WrapperRuntimeException(ex);
       }
    }      
      
    /**
     * This must run before renderOverlayEnd, which reads m_SourceFormats and m_TargetActions
     * without null checks and depends on the branch chosen here.
     */
    public void renderOverlayStart(Appendable out, Control ctrlCurrent) throws IOException
    {
        DragDropRegion rdd = (DragDropRegion)getControl();
        // see if an Id has already been set, if there is no Id, then we set.
        if ( rdd.getId() == null ) {
            // The id is needed both by renderAttributes and by the registration data built in
            // renderOverlayEnd.
            rdd.setId(rdd.getElementName());
        }
        /*
         * For drop source (draggable item), the controller needs to implement IDragDropDataProvider.
         */
        if ( rdd.getDragEnabled() && ( ctrlCurrent instanceof IDragDropDataProvider) ) {
            m_SourceFormats = ((IDragDropDataProvider)ctrlCurrent).getFormats();			
        }
        if ( m_SourceFormats == null ) {
            // There gotta be a valid empty array for rendering to work.
            m_SourceFormats = new Class[0];
        }
        /*
         * For drop target, the controller needs to implement IDropTarget.
         */
        if ( rdd.hasAnyDropEnabled() && ( ctrlCurrent instanceof IDropTarget) ) {
            m_TargetActions = ((IDropTarget)ctrlCurrent).getDropTargetActions();			
        }
        if ( m_TargetActions == null ) {
            // There gotta be a valid empty array for rendering to work.
            m_TargetActions = new IDropTargetAction[0];
        }
        // Anything to render? Add the opening tag only when there is
        // something to render.
        // 
        if ( m_SourceFormats.length > 0 )
        {
            // drag source: not supported in background mode
            out.append("<span class=\"dndContainer\">");
        }
        else if ( m_TargetActions.length > 0 ) {
            // the renderEnd() will take care the rest
            if (rdd.getIsBackground())
            {
                // A drag source takes precedence, so the background div is used only for pure drop
                // targets. renderOverlayEnd closes this div with a padding div and renders no
                // overlay image.
                out.append("<div");
                renderAttributes(out, "Tdnd", rdd);
                out.append(">");
            }
            else
            {
                out.append("<span class=\"dndContainer\">");
            }
        }
    }

	/* 
	 * All of the elements that need to be initialized should be added to the list here.
	 * This is used by the InitDragDrop function in the OVERLAY Javascript.
	 * The string formats must be in the format of "'xxxx'" in order to be properly read
	 * by the InitDragDrop javascript function. 
	 */
	/**
     * Inherits documentation from super class.
	 */
	@Override
	protected void renderEnd(JspWriter out) throws IOException
	{
		DragDropRegion rdd = (DragDropRegion)getControl();
		if ( rdd.isVisible() )
		{
			String strEventArgs = "";
			ArgumentList argList = getEventArgs();
			
			if (argList != null) {
				strEventArgs = ArgumentList.encode(argList);
			}
			// Create the dynamic javascript HTML.
			StringBuffer outText = new StringBuffer(512);

	      // output plain html tags
			renderOverlayEnd(outText, strEventArgs, rdd, EVENT_ONDROP, rdd.getForm());
			out.println(outText);
		}
	}

    public void renderOverlayEnd(StringBuffer out, String strEventArgs, Control ctrlCurrent, String evtName, Control ctrlDataSrc) 
    {
       try
       {
          renderOverlayEnd((Appendable)out, strEventArgs, ctrlCurrent, evtName, ctrlDataSrc);
       }
       catch(IOException ex)
       {
          throw new WrapperRuntimeException(ex);
       }
    }
	
    public void renderOverlayEnd(Appendable out, String strEventArgs, Control ctrlCurrent, String evtName, Control ctrlDataSrc) throws IOException
	{
		boolean bInitDnd = false;
		String strCtrlId = ((DragDropRegion)getControl()).getId();
		// These branches must mirror renderOverlayStart so each opened span or div is closed. A
		// region with neither formats nor actions emits nothing and is not registered.
		if ( m_SourceFormats.length > 0 ) {
			// the renderStart() will take care of the left side half
			out.append("</span>");
			renderDragDropOverlay(out, ctrlDataSrc);
			bInitDnd = true;
        }
		else if ( m_TargetActions.length > 0 ) {
		    // the renderStart() will take care the rest
		    if (((DragDropRegion)getControl()).getIsBackground())
		    {
		        out.append("<div class=\"Tpaddnd\"></div>");
		        out.append("</div>");		        
		    }
		    else
		    {
		        out.append("</span>");
		        renderDragDropOverlay(out, ctrlDataSrc);
		    }
		    bInitDnd = true;
		}
		
		if (bInitDnd)
		{
          // The handler method name for the drop event is sent to the client. If it is null, the
          // literal 'null' is emitted.
          String strDragEnabledEventHandler = ctrlCurrent.getEventHandlerMethod(evtName);
          renderDragDropInitialization(out, strCtrlId, strEventArgs, ctrlDataSrc, m_SourceFormats, m_TargetActions, strDragEnabledEventHandler);
		}
	}
	
	/**
	 * Generates javascript code to register the control with the drag and drop library.
	 */
	protected void renderDragDropInitialization(StringBuffer sb, String strCtrlId, String strEventArgs, Control ctrlDataSrc, 
	  Class[] aformatsSource, IDropTargetAction[] aActionsTarget, String strDragEnabledEventHandler)
	{
	    try
	    {
	        renderDragDropInitialization((Appendable)sb, strCtrlId, strEventArgs, ctrlDataSrc, aformatsSource, aActionsTarget, strDragEnabledEventHandler);
	    }
	    catch(IOException ex)
	    {
	        throw new WrapperRuntimeException(ex);
	    }
	}	  
	  
	protected void renderDragDropInitialization(Appendable sb, String strCtrlId, String strEventArgs, Control ctrlDataSrc, 
	  Class[] aformatsSource, IDropTargetAction[] aActionsTarget, String strDragEnabledEventHandler) throws IOException
	{
		IDragDropDataProvider dndprovider = null;
		if (ctrlDataSrc instanceof IDragDropDataProvider)
		{
			dndprovider = (IDragDropDataProvider)ctrlDataSrc;
		}
		
		// add the drag drop parameters to the list of values that will be read by initDragDrop(); 
		PageContext pageContext = getForm().getPageContext();
		List dndInitInfoList = (List)pageContext.getAttribute(DragDropManager.DRAG_DROP_DATA, PageContext.REQUEST_SCOPE);
		if (dndInitInfoList == null)
		{
			dndInitInfoList = new ArrayList();
			pageContext.setAttribute(DragDropManager.DRAG_DROP_DATA, dndInitInfoList, PageContext.REQUEST_SCOPE);
		}
		// Order is positional, because DragDropManager writes these elements in sequence as
		// initDragDrop arguments. Only the action labels and names inside the encoded actions are
		// escaped. The other quoted values are wrapped as they are.
		dndInitInfoList.add(new Object[] {
			// these values must be escaped with quotes (') as appropriate for the DragDropManager.initDragDrop() method
			"'"+getForm().getTopForm().getElementName()+"'",
			"'"+getForm().getFormUniqueId()+"'", 
			"'"+ctrlDataSrc.getElementName()+"'", 
			"'"+strCtrlId+"'", 
			"'"+strEventArgs+"'", 
			// no quotes on the following
			(aformatsSource.length > 0), 
			(aActionsTarget.length > 0),
			"'"+encodeDragDropFormats(filterSourceFormats(dndprovider, strEventArgs, aformatsSource))+"'",
			"'"+encodeDropActions(getForm(), dndprovider, strEventArgs, aActionsTarget)+"'",
			"'"+strDragEnabledEventHandler+"'"			
		});
	}

	/**
	 * Renders the placeholder image of the overlay for the given control.
	 */
	protected void renderDragDropOverlay(StringBuffer out, Control ctrlCurrent)
	{
		try
		{
			renderDragDropOverlay((Appendable)out, ctrlCurrent);
		}
		catch(IOException ex)
		{
			throw new WrapperRuntimeException(ex);
		}
	}
	
	protected void renderDragDropOverlay(Appendable out, Control ctrlCurrent) throws IOException
	{
		DragDropRegion poTagAsCtrl = (DragDropRegion)getControl();

		// this field is a dummy img. It is the placeholder for the selection box
		String strImgPath = BrandingService.getThemeResolver().getResourcePath("images/space.gif", 
				getForm().getPageContext(), false);
		out.append("<img alt='' src='").append(strImgPath).append("'");
		
		renderAttributes(out, "Odnd", poTagAsCtrl);
		out.append(" name='dnd:").append(ctrlCurrent.getElementName()).append("'");
		String strTooltip = poTagAsCtrl.getToolTip();
		if ( strTooltip != null ) {
			out.append(" title=\"").append(SafeHTMLString.escapeAttribute(strTooltip)).append("\"");		
		}
		// The transparent placeholder registers itself with the client overlay list when it loads.
		// clearOverlayItems empties that list at the start of each render.
		out.append(" onload='addOverlayItems(this);'>\n");
	}

	/**
	 * Helper method to output the class and id attributes.
	 */
	protected void renderAttributes(StringBuffer sb, String strClassPrefix,
			DragDropRegion poTagAsCtrl)
	{
	  try
	  {
		renderAttributes((Appendable)sb, strClassPrefix, poTagAsCtrl);
	  }
	  catch(IOException ex)
	  {
	  	throw new WrapperRuntimeException(ex);
	  }
	}

	/**
	 * Helper method to output the class and id attributes.
	 */
	protected void renderAttributes(Appendable sb, String strClassPrefix,
			DragDropRegion poTagAsCtrl) throws IOException
	{
		// Build up all of the style names to appear in the class attribute.
		//
		sb.append(" class=\"").append(strClassPrefix);
		// Classes name the disabled positions. A region with only over enabled and prefix Odnd
		// gets class="Odnd NoDndAbove NoDndBelow".
		if ( !poTagAsCtrl.getDropAboveEnabled() ) {
			sb.append(" NoDndAbove");
		}
		if ( !poTagAsCtrl.getDropBelowEnabled() ) {
			sb.append(" NoDndBelow");
		}
		if ( !poTagAsCtrl.getDropOverEnabled() ) {
			sb.append(" NoDndOver");
		}
		sb.append('"');
		// Ids are prefixed with "dnd:", so a region with id r1 gets id="dnd:r1".
		sb.append(" id=\"dnd:").append(poTagAsCtrl.getId()).append('"');
	}



  /**
   * Inherits documentation from super class.
   */  
  @Override
  protected boolean isDatafieldHandlerClass(Class poControlClass)
  {
    // This matches only this exact class, not subclasses, unlike the isAssignableFrom checks used
    // for the other datafields.
    return poControlClass.equals(DragDropRegionTag.class);
  }

	/**
	 * Set control properties that are specific to this control type.
	 */
	@Override
	protected void setControlProperties(Control poCtrl)
	{
		super.setControlProperties(poCtrl);
		DragDropRegion rdd = (DragDropRegion)poCtrl;

		// Tooltip from the datafield or the nlsid
		if (getDatafield() != null && isDatafieldHandlerClass(DragDropRegionTag.class))
		{
			String strToolTip = resolveDatafield(getDatafield());
			if (strToolTip != null) {
				rdd.setToolTip(strToolTip);
			}
			else {
				// An unresolvable datafield gives a visible warning tooltip instead of none.
				rdd.setToolTip("WARNING: Unable to bind field: " + getDatafield());
			}
		}
		else if (getNlsid() != null && isNlsidHandlerClass(DragDropRegion.class)) {
			// The NLS tooltip is used only when no datafield is given.
			rdd.setToolTip(getForm().getString(getNlsid()));
		}

		// Event handler for dropping the item
		if (m_strOnDropDatafield != null &&
				isOnDropDatafieldHandlerClass(DragDropRegion.class))
		{
			String strOnDrop = resolveDatafield(m_strOnDropDatafield);
			// An empty resolved handler is ignored and does not fall back to the ondrop attribute.
			if (strOnDrop != null && strOnDrop.length() > 0) {
				rdd.setEventHandler(EVENT_ONDROP, strOnDrop, null);
			}
		}
		else if (m_strOnDrop != null) {
			rdd.setEventHandler(EVENT_ONDROP, m_strOnDrop, null);
		}

		// Where a dragged item is enabled to be dropped
		String strDropPositions = null;
		if (m_strEnabledDropPositionsDatafield != null &&
				isEnabledDropPositionsDatafieldHandlerClass(DragDropRegion.class))
		{
			strDropPositions = resolveDatafield(m_strEnabledDropPositionsDatafield);
		}
		else if (m_strEnabledDropPositions != null) {
			strDropPositions = m_strEnabledDropPositions;
		}

		// A datafield takes priority over the plain attribute. A non-empty list first turns off
		// over, then enables only the listed names, and unknown names are ignored. So "above,
		// below" enables above and below but not over. Above and below are never switched off
		// here.
		if ( strDropPositions != null ) {
			String [] dropPos = strDropPositions.split(",");
			if ( dropPos.length > 0 ) {
				rdd.setDropOverEnabled(false);
			}
			for (int i=0; i<dropPos.length; i++) {
				String val = dropPos[i].trim();
				if ( val.equals("above") ) {
					rdd.setDropAboveEnabled(true);
				}
				else if ( val.equals("over") ) {
					rdd.setDropOverEnabled(true);
				}
				else if ( val.equals("below") ) {
					rdd.setDropBelowEnabled(true);
				}
			}
		}
		//
		// Enable or disable the ability to drag this item.
		//		
		if (m_strDragEnabledDatafield != null && 
				isDragEnabledDatafieldHandlerClass(DragDropRegion.class))
		{
			// The datafield takes priority over the attribute. A null or non-"true" resolved value
			// disables drag.
			Boolean baEnableDrag = Boolean.valueOf(resolveDatafield(m_strDragEnabledDatafield));
			rdd.setDragEnabled(baEnableDrag);
		}
		else if ( m_bDragEnabled != null ) {
			rdd.setDragEnabled(m_bDragEnabled);
		}
		
		if (m_isBackground != null)
		{
		    // The attribute is parsed as in setDragenabled, so anything but "true" gives false.
		    rdd.setIsBackground(Boolean.valueOf(m_isBackground));  
		}
	}

	/**
     * Determine whether we can handle dropping the item.
	 */
	protected boolean isOnDropDatafieldHandlerClass(Class poControlClass)
	{
		return DragDropRegion.class.isAssignableFrom(poControlClass);
	}

	/**
     * Determine whether we can handle where an item can be dropped.
	 */
	protected boolean isEnabledDropPositionsDatafieldHandlerClass(Class poControlClass)
	{
		return DragDropRegion.class.isAssignableFrom(poControlClass);
	}
	
	/**
     * Determine whether we can handle whether the item should be draggable.
	 */
	protected boolean isDragEnabledDatafieldHandlerClass(Class poControlClass)
	{
		return DragDropRegion.class.isAssignableFrom(poControlClass);
	}
	
	/**
	 * Return all item's drop source formats as a comma-delimited string.
	 */
	private static String encodeDragDropFormats(Class[] aFormats)
	{
		// Class names are joined with commas and no trailing comma, so {String.class,
		// Integer.class} gives "java.lang.String,java.lang.Integer". An empty array gives "".
		StringBuilder formats_list = new StringBuilder();

		if (aFormats.length > 0)
			formats_list.append(aFormats[0].getName());
		formats_list.toString();

		for (int i = 1; i < aFormats.length; i++)
		{
			formats_list.append(",");
			formats_list.append(aFormats[i].getName());
		} // end for

		return formats_list.toString();
	} // end method encodeDragDropFormats

	/**
	 * This keeps, in their original order, only the formats the provider reports as draggable.
	 */
	private static Class[] filterSourceFormats(IDragDropDataProvider dndDropSrc, String strDropTargetId, Class[] aSourceFormats)
	{
		List<Class> sourceFormats = new ArrayList<Class>();
		for (int i = 0; i < aSourceFormats.length; i++)
		{
			IDragDropDataProvider.SupportOptions supportOptions = dndDropSrc.isFormatSupportedForItem(aSourceFormats[i], strDropTargetId);
			if ( supportOptions.canDrag() ) {
				sourceFormats.add(aSourceFormats[i]);
			}
		}
		return sourceFormats.toArray(new Class[0]);
	}
	
	/**
	 * Encode all supported drop action labels and names as a string.
	 */
	private static String encodeDropActions(Form controlForm, IDragDropDataProvider dndDropSrc, String strDropTargetId, IDropTargetAction[] aActions)
	{
		StringBuilder actions = new StringBuilder();

		boolean firstPass = true;
		for (int i = 0; i < aActions.length; i++)
		{
			// Check whether the drop source supports one or more of the acceptable formats for this action.
			IDropTargetAction ccAction = aActions[i];
			Class[] aTargetFormats = ccAction.getTargetFormats();
			
			// The action starts as not droppable. The loop stops at the first target format the
			// source can drop, and a null format list or a missing provider leaves the action out.
			IDragDropDataProvider.SupportOptions supportOptions = new IDragDropDataProvider.SupportOptions(false, false);
			if ( aTargetFormats != null && dndDropSrc != null ) {
				for ( int j=0; 
				j < aTargetFormats.length && !supportOptions.canDrop(); 
				j++ ) {
					supportOptions = dndDropSrc.isFormatSupportedForItem(aTargetFormats[j], strDropTargetId);
				} // end for
			}
			if ( supportOptions.canDrop() ) {
				IDropTargetAction.DropOptions dropOptions = ccAction.getDropOptionsForItem(controlForm, dndDropSrc, strDropTargetId);
				// Has a drop position been enabled for this action?
				if ( dropOptions.canDropAbove() || dropOptions.canDropBelow() || dropOptions.canDropOver() ) {
					// Actions with no drop position are skipped entirely. The record delimiter is
					// written only between emitted records.
					if ( !firstPass ) {
						actions.append(DELIM_ACTIONS);
					}
					// Record fields are label, name, above, over, below (each empty when not
					// allowed), source formats, default flag, then modal flag. When modal, popup
					// size and refresh window follow. A non-modal action allowing only over reads
					// L\tN\t\tover\t\tF\tfalse\tfalse.
					actions.append(getDoubleEscapedString(ccAction.getLabel()));
					actions.append(DELIM_ACTION);
					actions.append(getDoubleEscapedString(ccAction.getName()));
					actions.append(DELIM_ACTION);

					if ( dropOptions.canDropAbove() ) {
						actions.append("above");
					}
					actions.append(DELIM_ACTION);
					if ( dropOptions.canDropOver() ) {
						actions.append("over");
					}
					actions.append(DELIM_ACTION);
					if ( dropOptions.canDropBelow() ) {
						actions.append("below");
					}
					// append the list of drop formats.
					actions.append(DELIM_ACTION);
					actions.append(encodeDragDropFormats(ccAction.getSourceFormats()));
					actions.append(DELIM_ACTION);
					actions.append(Boolean.toString(dropOptions.isDefaultAction()));
					actions.append(DELIM_ACTION);
					if (ccAction instanceof IModalDropTargetAction) {
						IModalDropTargetAction.ActionInvocationData actionInvocationData = ((IModalDropTargetAction) ccAction).getActionInvocationData(controlForm, dndDropSrc, strDropTargetId);
						if (actionInvocationData.isModal()) {
							// writing the following to the client
							// modal - true or false (required)
							// modal_size - popup window size
							// refresh_window - name(s) of a window to refresh
							actions.append(MODAL_TRUE);
							actions.append(DELIM_ACTION);
							actions.append(actionInvocationData.getPopupWindowSize());
							actions.append(DELIM_ACTION);
							actions.append(actionInvocationData.getRefreshParentWindow());
						} else {
							actions.append(MODAL_FALSE);
						}
					} else {
						actions.append(MODAL_FALSE);
					}
					firstPass = false;
				} // end if
			} // end if
		} // end for
		return actions.toString();
	} // end method encodeDropActions
	
	/**
	 * This is synchronized because the static HashMap cache is shared by all requests.
	 */
	private static synchronized String getDoubleEscapedString(String str) {
	  // Null and empty values are returned as they are and are never cached.
	  if ( str == null || str.length() == 0 ) {
	    return str;
	  }
      /*
       * Since the string is passed into JavaScript as a String thru JSP, we need to re-escape the \ and ' characters
       * in order to successfully preserve the original string
       */
        
      String strLocalized = s_doubleEscapeString.get(str);
      if ( strLocalized == null )
      {
          // Backslashes are escaped before quotes so the first pass does not act on backslashes
          // added by the second.
          strLocalized = StringUtil.escape(str, '\\');
          strLocalized = StringUtil.escape(strLocalized, '\''); //escapes are cumulative
          s_doubleEscapeString.put(str, strLocalized);
      }      
      return strLocalized;
	}	  
}

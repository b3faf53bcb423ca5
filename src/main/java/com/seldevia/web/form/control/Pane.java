package com.seldevia.web.form.control;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;

import javax.servlet.ServletRequest;

/**
 * Pane class.
 *
 * A pane is the primary unit of UI in the component framework. A number of
 * panes are grouped within a paneset. A paneset houses a list of panes. A pane may
 * contain another paneset or any document controls.
 *</p>
 * A <code>Pane</code> control is a container that can host any other
 * controls. Such rendition acts much like a pane object in terms of GUI
 * objects. In addition to maintaining appearance in HTML it also managers
 * state of its children and provides hook for retrieving datafield values.
 * Every pane should be contained within the paneset.</p>
 * 
 * For modeless pane dialog, the html template text file that lists out the definition
 * for the dialog will be specified in the 'src' attribute.
 *
 * A basic <code>Pane</code> usage is as follows:
 * <p>
 * <pre>
 *
 *	<!-- Component definition  -->
 * 	&lt;dmf:pane view="pane1" name="pane1" src="pane1.jspx"/&gt;
 * 	&lt;dmf:pane view="pane2" name="pane2" src="pane2.jspx"/&gt;
 *	<!-- Paneset definition -->
 * 	&lt;dmf:paneset name="pane_set" view="pane_set" top="20" bottom="20" left="0" right="0"&gt;
 * 		&lt;dmf:panelayout layout="vertical"&gt;
 * 			&lt;dmf:childpane name="pane1"/&gt;
 * 		&lt;/dmf:panelayout&gt;
 * 		&lt;dmf:panelayout layout="vertical"&gt;
 * 			&lt;dmf:childpane name="pane2"/&gt;
 * 		&lt;/dmf:panelayout&gt;
 * 	&lt;/dmf:paneset&gt;
 *
 * </pre>
 * </p>
 * */
public class Pane extends Control
{
	/**
	 * Request parameter names are made per pane by appending "_" and the pane name, for example
	 * "__pane_dmfHiddenX_pane1".
	 */
	protected static final String PROPERTY_HIDDEN_X = "__pane_dmfHiddenX";
	protected static final String PROPERTY_HIDDEN_Y = "__pane_dmfHiddenY";
	protected static final String PARAMETER_NAME_SEP = "_";

	// constants
	protected static final String DEFAULT_TOP = "0";
	protected static final String DEFAULT_BOTTOM = "0";
	protected static final String DEFAULT_LEFT = "0";
	protected static final String DEFAULT_RIGHT = "0";
	protected static final String DEFAULT_WIDTH = "100%";
	protected static final String DEFAULT_HEIGHT = "100%";
	protected static final int DEFAULT_MIN_HEIGHT = 300;
	protected static final int DEFAULT_MIN_WIDTH = 300;
	protected static final int DEFAULT_MIN_PADDING = 0;
	protected static final String PIXEL = "px";

	/**
	 * Cached by getPaneset after the first successful lookup.
	 */
	private Paneset m_panesetParent = null;
	// position related information
	private String m_strWidth = null;
	private String m_strLeft = null;
	private String m_strRight = null;
	private String m_strHeight = null;
	private String m_strTop = null;
	private String m_strBottom = null;
	// overflow mode of the pane
	private String m_strOverflow = null;
	// Whether this pane is printable or not.
	private boolean m_bPrintable = true;
	// attribute for storing the refernece count of a pane
	private static final String PANE_REFERENCE_COUNT = "pane_reference_count";
	// attribute for the horizontal offset
	private String m_strPaneXOffset = "-1";
	//attribute for the vertical offset
	private String m_strPaneYOffset = "0";

	/**
	 * Gets the overflow property of this pane
	 * @return The overflow mode
	 */
	public String getOverflow()
	{
		return m_strOverflow;
	}

	/**
	 * Sets the overflow property of this pane
	 * @param overflow The overflow mode
	 */
	public void setOverflow(String overflow)
	{
		if (overflow != null)
			m_strOverflow = overflow.trim();
		else
			m_strOverflow = overflow;
	}

	/**
	 * Sets the printable property of this pane
	 * @param bPrintable Whether the pane is printable
	 */
	public void setPrintable (boolean bPrintable)
	{
		m_bPrintable = bPrintable;
	}

	/**
	 * return whether this pane is printable or not
	 * @return whether this pane is printable or not
	 */
	public boolean isPrintable ()
	{
		return m_bPrintable;
	}

	/**
	 * Returns the width of this pane element
	 * @return The width of this pane element
	 */
	public String getWidth()
	{
		// Position values are fetched once from the paneset by pane name and then cached. Without
		// a paneset the result stays null and the lookup is retried on the next call. getLeft,
		// getRight, getHeight, getTop and getBottom follow the same rule.
		if(m_strWidth == null)
		{
			Paneset paneset = getPaneset();
			if(paneset != null)
			{
				m_strWidth = paneset.getWidth(getName());
			}
		}
		return m_strWidth;
	}

	/**
	 * Returns the X offset of this pane element
	 * @return The X offset of this pane element
	 */
	public String getLeft()
	{
		if(m_strLeft == null)
		{
			Paneset paneset = getPaneset();
			if(paneset != null)
			{
				m_strLeft = paneset.getLeft(getName());
			}
		}
		return m_strLeft;
	}

	/**
	 * Returns the X offset from the right of this pane element
	 * @return The X  offset from the right of this pane element
	 */
	public String getRight()
	{
		if(m_strRight == null)
		{
			Paneset paneset = getPaneset();
			if(paneset != null)
			{
				m_strRight = paneset.getRight(getName());
			}
		}
		return m_strRight;
	}

	/**
	 * Returns the height of this pane element
	 * @return The height of this pane element
	 */
	public String getHeight()
	{
		if(m_strHeight == null)
		{
			Paneset paneset = getPaneset();
			if(paneset != null)
			{
				m_strHeight = paneset.getHeight(getName());
			}
		}
		return m_strHeight;
	}

	/**
	 * Returns the Y offset of this pane element
	 * @return The Y offset of this pane element
	 */
	public String getTop()
	{
		if(m_strTop == null)
		{
			Paneset paneset = getPaneset();
			if(paneset != null)
			{
				m_strTop = paneset.getTop(getName());
			}
		}
		return m_strTop;
	}

	/**
	 * Returns the Y offset from the bottom of this pane element
	 * @return The Y offset from the bottom of this pane element
	 */
	public String getBottom()
	{
		if(m_strBottom == null)
		{
			Paneset paneset = getPaneset();
			if(paneset != null)
			{
				m_strBottom = paneset.getBottom(getName());
			}
		}
		return m_strBottom;
	}

	/**
	 * For obtaining the pane X offset from the hidden field
	 * @return The pane X offset
	 */
	public String getPaneXOffset()
	{
		return m_strPaneXOffset;
	}

	/**
	 * For setting the pane X offset
	 * @param paneXOffset The pane X offset
	 */
	public void setPaneXOffset(String paneXOffset)
	{
		m_strPaneXOffset = paneXOffset;
	}

	/**
	 * For obtaining the pane Y offset from the hidden field
	 * @return The pane Y offset
	 */
	public String getPaneYOffset()
	{
		return m_strPaneYOffset;
	}

	/**
	 * For setting the pane Y offset
	 * @param paneYOffset The pane Y offset
	 */
	public void setPaneYOffset(String paneYOffset)
	{
		m_strPaneYOffset = paneYOffset;
	}
	/**
	 * For obtaining the pane X offset parameter name of the hidden field
	 * @return The pane X offset parameter name
	 */
	public String getPaneXOffsetParameterName()
	{
		return PROPERTY_HIDDEN_X + PARAMETER_NAME_SEP + getName();
	}

	/**
	 * For obtaining the pane Y offset parameter name of the hidden field
	 * @return The pane Y offset parameter name
	 */
	public String getPaneYOffsetParameterName()
	{
		return PROPERTY_HIDDEN_Y + PARAMETER_NAME_SEP + getName();
	}

	/**
	 * A missing or empty offset parameter keeps the current value. In right-to-left locales the X
	 * offset is never taken from the request, so it keeps its current value ("-1" unless set
	 * otherwise).
	 */
	protected void updateStateFromRequest()
	{
		super.updateStateFromRequest();
		final ServletRequest request = getPageContext().getRequest();
		String paneXOffset = request.getParameter(getPaneXOffsetParameterName());
		String paneYOffset = request.getParameter(getPaneYOffsetParameterName());
		// the X offset is not taken from the request in right-to-left locales
		if((paneXOffset != null) && (paneXOffset.length() > 0) && !LocaleService.isRightToLeftLocale())
		{
			setPaneXOffset(paneXOffset);
		}
		if((paneYOffset != null) && (paneYOffset.length() > 0))
		{			
			setPaneYOffset(paneYOffset);
		}
	}

	/**
	 * For obtaining the parent PaneSet containing this Pane.
	 * @return The parent PaneSet containing this Pane.
	 */
	protected Paneset getPaneset()
	{
		// Returns the first Paneset among the containers. When none is found, null is not cached
		// and the search repeats on every call.
		if(m_panesetParent == null)
		{
			Control parent = this.getContainer();
			// traverse the parents to look for the Paneset instance
			while((parent != null) && (!(parent instanceof Paneset)))
				parent = parent.getContainer();

			if(parent != null)
				m_panesetParent = (Paneset)parent;
		}
		return m_panesetParent;
	}

	/**
	 * For obtaining the unit.
	 * @return The unit.
	 */
    protected String getUnit()
    {
        // Offsets are in pixels. Subclasses can override the unit.
        return PIXEL;
    }

	/**
	 * For storing the pane reference count in the page context.
	 * @param count The reference count.
	 */
    void setReferenceCount(int count)
    {
        // The page context holds the count under a single key, so all panes on a page share one
        // counter.
        getPageContext().setAttribute(PANE_REFERENCE_COUNT, Integer.valueOf(count));
	}

	/**
	 * For getting the pane reference count from the page context; it is initialized to 0 if absent.
	 * @return The reference count.
	 */
    int getReferenceCount()
    {
        // Reading an absent count also stores 0 in the page context.
        int count = 0;
        Integer in = (Integer)getPageContext().getAttribute(PANE_REFERENCE_COUNT);
        if(in == null)
        	setReferenceCount(count);
        else
        	count = in.intValue();

		return count;
	}

	/**
	 * Increment the reference count of the pane
	 */
    void incrementReferenceCount()
    {
        int count = getReferenceCount();
        setReferenceCount(count + 1);
	}

	/**
	 * Decrement the reference count of the pane
	 */
    void decrementReferenceCount()
    {
		int count = getReferenceCount();
		// The count never goes below zero: decrementing at 0 stores 0.
		if(count > 0)
			count--;
		setReferenceCount(count);
    }
}

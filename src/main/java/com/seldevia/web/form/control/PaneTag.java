package com.seldevia.web.form.control;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.BodyControlTag;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.TagException;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;

/**
 * A BodyControlTag handler for the Pane class.
 * 
 */
public class PaneTag extends BodyControlTag
{
    private static final String INPUT_TYPE_HIDDEN = "<input type='hidden' name='";
    private static final String INPUT_TYPE_END = "'>";

    private static final String PANE_ONSCROLL_FUNCTION = "storePaneScrollPosition";
    private static final String PANE_SETSCROLL_FUNCTION = "setPaneScrollPosition";

    private static final String JAVASCRIPT_START_TAG = "<script>";
    private static final String JAVASCRIPT_END_TAG = "</script>";

    private static final String REGISTER_PRESUBMIT_CLIENT_EVENT_HANDLER = "registerPreSubmitClientEventHandler(null, '";
    private static final String REGISTER_CLIENT_EVENT_HANDLER = "registerClientEventHandler(null, '";

    private static final String JAVASCRIPT_FUNCITON_ARG_END = "', ";
    private static final String JAVASCRIPT_FUCTION_CALL_END = ");";

    private static final String NAME_SEP = "_";

    private String m_strOverflow = null;
    private String m_strPrintable = null;

    private static final int RIGHT_PADDING = 8;

    /**
     * Overrides the method from the super class to do some additional
     * cleanup.
     */
    public void release()
    {
        super.release();

        m_strOverflow = null;
        m_strPrintable = null;
    }

    /**
     * Sets the overflow control behavior.
     * @param strOverflow contains the overflow mode ("hidden", "scroll", or "auto")
     * @see com.seldevia.web.form.control.Pane#setOverflow(String)
     */
    public void setOverflow(String strOverflow)
    {
        m_strOverflow = strOverflow;
    }

    /**
     * Sets whether the control is printable or not.
     * @param strPrintable contains the printable mode
     * @see com.seldevia.web.form.control.Pane#setPrintable(boolean)
     */
    public void setPrintable(String strPrintable)
    {
        m_strPrintable = strPrintable;
    }

    /**
     * @return the return value of doStartTag()
     * @exception JspTagException may occur if the tag is nested inside 
     * 					an improper parent tag.
     */
    public int doStartTag() throws JspTagException
    {
        // Pane tags are only valid inside a Paneset tag; the search walks every ancestor, so
        // intermediate non-Paneset tags between the two are allowed.
        Pane pane = (Pane) getControl();
        Tag parentTag = getParent();

        // Make sure the tag is enclosed in Paneset tag
        while (parentTag != null && !(parentTag instanceof PanesetTag))
            parentTag = parentTag.getParent();

        Paneset parent;
        if (parentTag != null) 
        {
            // Register with our parent
            pane.incrementReferenceCount();
            parent = (Paneset) ((BodyControlTag)parentTag).getControl();
            parent.addPane(pane);
        } 
        else
        {
            // Thrown before anything is printed, so a misplaced Pane writes no partial markup.
            throw new IllegalStateException("Pane tag must be enclosed inside appropriate Paneset tag!");
        }

        // Render the start tags
        try
        {
            // Portal environments get table-based layout instead of positioned divs, and doEndTag
            // must take the same branch to close the matching element.
            if (EnvironmentService.getEnvironment().isPortalEnvironment())
            {
                StringBuffer htmlBuffer = new StringBuffer(256);
                renderTableStartTag(htmlBuffer, parent);
                renderTableStyleAttributes(htmlBuffer, parent);
                renderTableStartEndTag(htmlBuffer);
                pageContext.getOut().print(htmlBuffer.toString());
            }
            else
            {
                StringBuffer htmlBuffer = new StringBuffer(256);
                // The hidden scroll fields are written before the div opens, so they sit outside
                // the pane's scrolling area.
                renderScrollHiddenField(htmlBuffer);
                renderDivStartTag(htmlBuffer);
                renderStyleAttributes(htmlBuffer, parent);
                renderDivStartEndTag(htmlBuffer);
                pageContext.getOut().print(htmlBuffer.toString());
            }

            // The body is included directly, with no buffering, so child output lands between the
            // start and end markup written here.
            return EVAL_BODY_INCLUDE;
        }
        catch (IOException e)
        {
            throw new TagException(e);
        }
    }

    /**
     * @return the return value of doEndTag()
     * @exception JspTagException may occur if the tag is nested inside 
     * 							an improper parent tag.
     */
    public int doEndTag() throws JspTagException
    {
        Pane pane = (Pane) getControl();
        // Balances the increment in doStartTag; it runs before rendering, so it still happens if
        // writing the end markup fails.
        pane.decrementReferenceCount();

        // Render the end tags
        try
        {
            if (EnvironmentService.getEnvironment().isPortalEnvironment())
            {
                // The Paneset ancestor is found again because doStartTag keeps it only in a local
                // variable.
                Tag parentTag = getParent();

                // Make sure the tag is enclosed in Paneset tag
                while (parentTag != null && !(parentTag instanceof PanesetTag))
                    parentTag = parentTag.getParent();

                if (parentTag != null)
                {
                    // Register with our parent
                    Paneset parent = (Paneset) ((BodyControlTag)parentTag).getControl();
                    // The pane is added to the parent a second time in the portal branch; any
                    // change to addPane's handling of duplicates affects this path.
                    parent.addPane(pane);
                    
                    StringBuffer theHtmlBuffer = new StringBuffer();
                    renderTableEndTag(theHtmlBuffer, parent);

                    pageContext.getOut().print(theHtmlBuffer.toString());
                }
                else
                {
                    throw new IllegalStateException("Pane tag must be enclosed inside appropriate Paneset tag!");
                }
            }
            else
            {
                StringBuffer htmlBuffer = new StringBuffer();
                renderDivEndTag(htmlBuffer);
                // The store handler runs before submit and the set handler restores the position,
                // so both must come after the closing div they refer to.
                renderStorePaneScrollPositionEvent(htmlBuffer);
                renderSetPaneScrollPositionEvent(htmlBuffer);

                pageContext.getOut().print(htmlBuffer.toString());
            }

            String strName = pane.getName();
            // Only named, scrollable panes are registered by element, which matches the condition
            // under which the hidden offset fields were written.
            if (isScrollable() && strName != null && strName.length() > 0)
                addControlByElement(pane);                              
            
            return EVAL_PAGE;
        }
        catch (IOException e)
        {
            throw new TagException(e);
        }
    }

    /**
     * @return the Pane class
     * @see com.seldevia.web.form.BodyControlTag#getControlClass()
     */
    protected Class getControlClass()
    {
        return Pane.class;
    }

    /**
     * Sets the properties on the control.  This method is called after the
     * control instance is created in createControl(), and after properties
     * on the base Control class are set.
     * @param doc the control to set properties on
     */
    protected void setControlProperties(Control doc)
    {
        super.setControlProperties(doc);

        Pane pane = (Pane) doc;
        // Overflow is left unset when the attribute is absent, so isScrollable and
        // renderDivStartTag apply their own defaults.
        if (m_strOverflow != null)
            pane.setOverflow(m_strOverflow);

        // Only the exact lowercase string "false" turns printing off; any other value, including
        // "False", leaves the default.
        if ("false".equals(m_strPrintable))
            pane.setPrintable(false);
    }

    /**
     * Outputs the default horizontal layout attributes.
     * @param buff the StringBuffer for output
     */
    protected void renderDefaultHorzontalAttributes(StringBuffer buff)
    {
        // Default horizontal layout attributes (100% width and left/0
        // position) w/o any dependency on the pane's own left, width, etc.
        Pane pane = (Pane) getControl();

        // Set left attribute
        buff.append("left:").append("0").append(pane.getUnit()).append(";");

        // Set width attribute
        buff.append("width:").append("100%").append(";");
    }

    /**
     * Outputs the default vertical layout attributes.
     * @param buff the StringBuffer for output
     */
    protected void renderDefaultVerticalAttributes(StringBuffer buff)
    {
        // Default vertical layout attributes (100% height and top/0
        // position) w/o any dependency on the pane's own top, height, etc.
        Pane pane = (Pane) getControl();

        // Set top attribute
        buff.append("top:").append("0").append(pane.getUnit()).append(";");

        // Set height attribute
        buff.append("height:").append("100%").append(";");
    }

    /**
     * Render the closing div tag
     * @param buff the StringBuffer for output
     */
    protected void renderDivEndTag(StringBuffer buff)
    {
		buff.append("</div>");
    }

    /**
     * Renders the hidden input fields in the page.
     * @param buff the StringBuffer for output
     */
    protected void renderScrollHiddenField(StringBuffer buff)
    {
        // Hidden fields hold the scroll offsets of named, scrollable panes
        Pane pane = (Pane) getControl();

        // Field names pass through the top form's encodeElementName so they match the names used
        // when the offsets are read back on submit.
        if ( isScrollable()
             && pane.getName() != null
             && pane.getName().length() != 0)
        {
            Form form = getForm().getTopForm();

            // append pane x position
            buff.append(INPUT_TYPE_HIDDEN)
                .append(form.encodeElementName(pane.getPaneXOffsetParameterName()))
                .append(INPUT_TYPE_END);

            // append pane y position
            buff.append(INPUT_TYPE_HIDDEN)
                .append(form.encodeElementName(pane.getPaneYOffsetParameterName()))
                .append(INPUT_TYPE_END);
        }
                
        // With all accessibility features enabled, no auto-focus override is written, so focus
        // behaves as usual even for a scrolled pane.
        if (!AccessibilityService.isAllAccessibilitiesEnabled())
        {
            if ( isScrollable()
                 && pane.getName() != null
                 && pane.getName().length() != 0)
            {
                int nXScrollValue = 0;
                int nYScrollValue = 0;
                try
                {
                    // A missing or non-numeric offset throws here and both values stay 0, so auto
                    // focus stays on; a bad Y value after a good X also resets nothing already
                    // parsed.
                    nXScrollValue = Integer.parseInt(pane.getPaneXOffset());
                    nYScrollValue = Integer.parseInt(pane.getPaneYOffset());
                }
                catch(NumberFormatException nfe)
                {
                }
                            
                // Turn off auto focus when the pane is already scrolled
                if (nXScrollValue > 0 || nYScrollValue > 0)
                    buff.append("<script>var bAutoFocus = false;</script>");
            }
        }
    } 

    /**
     * Render the closing table tag
     * @param buff the StringBuffer for output
     */
    protected void renderTableEndTag(StringBuffer buff, Paneset parent)
    {
        // Closes the inner table opened in renderTableStartTag and renderTableStartEndTag.
        buff.append("</td></tr></table>");

        Pane pane = (Pane) getControl();
        String strControlName = pane.getName();

        // The cell and row closed here must match what renderTableStartTag opened; for example
        // pane index 0 of 3 rows gets no leading tr/td but does get a trailing one.
        if ( parent != null && parent.isHeightDefined()) 
        {
            // Throws NullPointerException if the pane's name has no entry in the parent's position
            // lookup.
            if (((PanePositionItem)parent.getPanePositionItemLookup().get(strControlName)).
                    getPaneIndex() < parent.getRowsList().size() - 1)
                buff.append("</td></tr>");               
        } 
        else 
        {
            // With a parent whose height is not defined, panes lie in columns; the last column
            // writes no extra closing cell.
            if (parent != null && ((PanePositionItem)parent.getPanePositionItemLookup().get(strControlName)).
                    getPaneIndex() < parent.getColsList().size() - 1)
                buff.append("</td>");               
        }
    }

    /**
     * Render the opening div tag
     * @param buff the StringBuffer for output
     */
    protected void renderDivStartTag(StringBuffer buff)
    {
        Pane pane = (Pane) getControl();
        String controlName = pane.getName(); 

        // 1. Open pane positioning div
        buff.append("<div id='").append(controlName).append("' ");
        {
            String overflow = pane.getOverflow();
            // An empty or missing overflow defaults to "auto" here, matching the default
            // isScrollable uses for a plain Pane.
            if (overflow == null || overflow.length() == 0)
                overflow = "auto";
            String styleClass;

            // The class name combines printability and overflow, for example
            // "unprintablePane-scroll-Positioning".
            if (pane.isPrintable())
                styleClass = "pane-" + overflow + "-Positioning";
            else
                styleClass = "unprintablePane-" + overflow + "-Positioning";
                
            // The tag is left open; renderStyleAttributes opens the style attribute and
            // renderDivStartEndTag closes both the attribute quote and the tag.
            buff.append("class='").append(styleClass).append("' ");
        }
    }
    
    /**
     * Renders the Function for storing the Pane positions in hidden fields
     * @param buff the StringBuffer for output
     */
    protected void renderStorePaneScrollPositionEvent(StringBuffer buff)
    {
        // Only named, scrollable panes register the handler; without a
        // name there is no position to store.
        Pane pane = (Pane) getControl();
        String controlName = pane.getName();

        Form form = getForm().getTopForm();

        // generate presubmit event handler StorePaneScrollPosition
        if ( isScrollable()
             && pane.getName() != null
             && pane.getName().length() != 0)
        {
            // The pane name is part of the event name, so each named pane registers its own
            // handler, for example "storePaneScrollPosition_main".
            String eventName = PANE_ONSCROLL_FUNCTION + NAME_SEP + controlName;
        
            buff.append(JAVASCRIPT_START_TAG);
            buff.append(REGISTER_PRESUBMIT_CLIENT_EVENT_HANDLER)
                .append(eventName)
                .append(JAVASCRIPT_FUNCITON_ARG_END)
                .append(PANE_ONSCROLL_FUNCTION)
                .append(JAVASCRIPT_FUCTION_CALL_END);
            buff.append(JAVASCRIPT_END_TAG);

            ArgumentList argList = new ArgumentList();
            argList.add("paneId", controlName);
            argList.add("formId", form.getElementName());
            argList.add("propertyXId", pane.getPaneXOffsetParameterName());
            argList.add("propertyYId", pane.getPaneYOffsetParameterName());
            // The arguments tell the client function which pane to read and which hidden fields to
            // fill on the top form.
            form.setPreSubmitClientEvent(eventName, argList);
        }
    }
    
    /**
     * Renders the Function for scrolling the Pane
     * @param buff the StringBuffer for output
     */
    protected void renderSetPaneScrollPositionEvent(StringBuffer buff)
    {
        Pane pane = (Pane) getControl();
        String controlName = pane.getName();

        Form form = getForm().getTopForm();
                
        // generate client event handler SetPaneScrollPosition
        if (!AccessibilityService.isAllAccessibilitiesEnabled())
        {
            if ( isScrollable()
                 && pane.getName() != null
                 && pane.getName().length() != 0)
            {
                // This handler is registered as a client event handler, and its arguments are
                // given through setClientEvent.
                String eventName = PANE_SETSCROLL_FUNCTION + NAME_SEP + controlName;
        
                buff.append(JAVASCRIPT_START_TAG);
                buff.append(REGISTER_CLIENT_EVENT_HANDLER)
                    .append(eventName)
                    .append(JAVASCRIPT_FUNCITON_ARG_END)
                    .append(PANE_SETSCROLL_FUNCTION)
                    .append(JAVASCRIPT_FUCTION_CALL_END);
                buff.append(JAVASCRIPT_END_TAG);

                ArgumentList argList = new ArgumentList();
                argList.add("paneId", controlName);
                argList.add("nXoffset", pane.getPaneXOffset());
                argList.add("nYoffset", pane.getPaneYOffset());
                form.setClientEvent(eventName, argList);
            }
        }
    }
    
    /**
     * Render the opening table tag
     * @param buff the StringBuffer for output
     */
    protected void renderTableStartTag(StringBuffer buff, Paneset parent)
    {
        Pane pane = (Pane) getControl();
        String controlName = pane.getName();
        
        // 2. Open td tag
        if (parent != null && parent.isHeightDefined()) 
        {
            // Index 0 writes no leading row or cell, so the first pane reuses the one the
            // enclosing Paneset already opened.
            if (((PanePositionItem)parent.getPanePositionItemLookup().
                 get(controlName)).getPaneIndex() != 0)
            {
                buff.append("<tr><td style=\"");
                renderWidthStyleAttribute(buff, parent);
                renderHeightStyleAttribute(buff, parent);
                buff.append("\">");
            } 
        } 
        else 
        {
            // Throws NullPointerException if the pane's name has no entry in the parent's position
            // lookup.
            if (parent != null && ((PanePositionItem)parent.getPanePositionItemLookup().
                get(controlName)).getPaneIndex() != 0)
            {
                buff.append("<td style=\"");
                renderWidthStyleAttribute(buff, parent);
                renderHeightStyleAttribute(buff, parent);
                buff.append("\">");
            }                
        }

        // 3. Open table with css attributes
        {
            // The table tag is left open for renderTableStyleAttributes and renderTableStartEndTag
            // to finish.
            buff.append("<table cellspacing='0' cellpadding='0' id=\"").append(controlName).append("\" ");
        }
    }

    /**
     * Render the contents of the opening tag
     * @param buff the StringBuffer for output
     */
    protected void renderDivStartEndTag(StringBuffer buff)
    {
        // Closes the style attribute opened in renderStyleAttributes and then the div tag itself.
        buff.append("\">");
    }

    /**
     * Render the contents of the opening tag
     * @param buff the StringBuffer for output
     */
    protected void renderTableStartEndTag(StringBuffer buff)
    {
        // Closes the table tag and opens the single cell that holds the pane body;
        // renderTableEndTag closes it.
        buff.append("><tr><td>");
    }

    /**
     * Outputs the layout horizontal attributes.
     * @param buff the StringBuffer for output
     */
    protected void renderHorzontalAttributes(StringBuffer buff)
    {
        Pane pane = (Pane) getControl();
        String strLeft = pane.getLeft();

        // Set left attribute
        if (strLeft != null && strLeft.length() > 0)
            buff.append("left:").append(strLeft).append(pane.getUnit()).append(";");

        // Set right attribute
        String strRight = pane.getRight();
        // The right offset is adjusted only for a top-level Paneset floating at left 0 and right 0
        // in a right-to-left locale.
        if (strRight != null && strRight.length() > 0)
        {
            // Adjust the right offset when floating Panesets in RTL locale
            // such that their content is padded from the right so that
            // the floating Panesets remain pressed to the right edge of
            // the screen                            
            if (LocaleService.isRightToLeftLocale()
                    && strRight.equals("0")     // floating Paneset
                    && strRight.equals(strLeft) // floating Paneset
                    && pane instanceof Paneset
                    && ((Paneset)pane).isTopPaneset()) // don't adjust nested Panesets
            {
                // For example, a right value of "0" becomes "8", so the right edge gains 8 units
                // of padding.
                int padding = RIGHT_PADDING;
                try
                {
                    int paddingOffset = Integer.parseInt(strRight);
                    padding += paddingOffset;
                    strRight = String.valueOf(padding);
                }
                catch(NumberFormatException e)
                {
                }
            }
                    
            // If the right value cannot be parsed it is written unchanged.
            buff.append("right:").append(strRight).append(pane.getUnit()).append(";");
        }

        // Set width attribute
        String strWidth = pane.getWidth();
        // A "*" width is left out so the browser sizes the element; "100%" is written without the
        // pane unit.
        if (strWidth != null && !strWidth.equals("*"))
        {
            buff.append("width:").append(strWidth);

            if (!strWidth.equalsIgnoreCase("100%"))
                buff.append(pane.getUnit());

            buff.append(";");
        }
    }

    /**
     * Outputs the style attributes.
     * @param buff the StringBuffer for output
     */
    protected void renderStyleAttributes(StringBuffer buff, Paneset parent)
    {
        buff.append("style=\"");

        // Inside a Paneset only one axis follows the pane's own values: vertical when the parent
        // defines heights, horizontal otherwise.
        if (parent != null)
        {
            if (parent.isHeightDefined())
            {
                renderVerticalAttributes(buff);
                renderDefaultHorzontalAttributes(buff);
            } 
            else
            {
                renderDefaultVerticalAttributes(buff);
                renderHorzontalAttributes(buff);
            }
        }
        else
        {
            // Renders position of root Paneset
            renderVerticalAttributes(buff);
            // Without a parent both axes come from the pane's own values.
            renderHorzontalAttributes(buff);
        }
    }

    /**
     * Outputs the style attributes.
     * @param buff the StringBuffer for output
     */
    protected void renderTableStyleAttributes(StringBuffer buff, Paneset parent)
    {
        // The attribute quote opened here is always closed at the end, even when no properties are
        // written.
        buff.append("style=\"");

        if (parent != null) 
        {
            if (parent.isHeightDefined()) 
            {
                Pane pane = (Pane) getControl();
                String height = pane.getHeight();
                // Set height attribute
                if (height != null && !height.equals("*"))
                {
                    buff.append("height:").append(height);
        
                    if (!height.equalsIgnoreCase("100%"))
                        buff.append(pane.getUnit());
        
                    buff.append(";");

                    // In row layout width is written only together with height, so a "*" height
                    // leaves the table unstyled on both axes.
                    buff.append("width:").append("100%").append(";");
                }
            } 
            else 
            {
                // In column layout every pane fills the full height and only the width varies.
                buff.append("height:").append("100%").append(";");
                
                Pane pane = (Pane) getControl();
                String strWidth = pane.getWidth();
                // Set width attribute
                if (strWidth != null)
                {
                    if (!strWidth.equals("*"))
                    {
                        buff.append("width:").append(strWidth);
            
                        if (!strWidth.equalsIgnoreCase("100%"))
                            buff.append(pane.getUnit());
                    }
                    else
                    {
                        // * means full width
                        buff.append("width:100%");
                    }
    
                    buff.append(";");
                }
            }
        } 
        else 
        {
            // Specifies width and height of root Paneset
            Pane pane = (Pane) getControl();
            String height = pane.getHeight();
            // Set height attribute
            if (height != null && !height.equals("*"))
            {
                // For the root Paneset width is written only when height is also set.
                buff.append("height:").append(height);
    
                if (!height.equalsIgnoreCase("100%"))
                    buff.append(pane.getUnit());
    
                buff.append(";");

                String strWidth = pane.getWidth();
                // Set width attribute
                if (strWidth != null && !strWidth.equals("*"))
                {
                    buff.append("width:").append(strWidth);
        
                    if (!strWidth.equalsIgnoreCase("100%"))
                        buff.append(pane.getUnit());
        
                    buff.append(";");
                }
            }
        }
        
        buff.append("\"");
    }

    /**
     * Outputs the width style attribute.
     * @param buff the StringBuffer for output
     */
    protected void renderWidthStyleAttribute(StringBuffer buff, Paneset parent)
    {   
        // The parent argument is not used; the width comes only from this pane.
        Pane pane = (Pane) getControl();
        String strWidth = pane.getWidth();

        // Set width attribute; a missing width is treated as *
        if (strWidth == null)
            strWidth = "*";

        if (strWidth != null)
        {
            if (!strWidth.equals("*"))
            {
                buff.append("width:").append(strWidth);
        
                if (!strWidth.equalsIgnoreCase("100%"))
                    buff.append(pane.getUnit());
            }
            else
            {
                // * means full width
                buff.append("width:100%");
            }    
            buff.append(";");
        }
    }
    
    /**
     * Renders the height of a pane cell; a missing or "*" height becomes 100%, otherwise the unit
     * follows unless the value is "100%".
     */
    protected void renderHeightStyleAttribute(StringBuffer buff, Paneset parent)
    {
        Pane pane = (Pane) getControl();
        String height = pane.getHeight();

        // Set height attribute; a missing height is treated as *
        if (height == null)
            height = "*";

        if (height != null)
        {
            if (!height.equals("*"))
            {
                buff.append("height:").append(height);
    
                if (!height.equalsIgnoreCase("100%"))
                    buff.append(pane.getUnit());
            }
            else
            {
                // * means full height
                buff.append("height:100%");
            }
    
            buff.append(";");
        }
    }

    /**
     * Renders top, bottom and height from the pane's own values; empty top or bottom and "*"
     * height are left out.
     */
    protected void renderVerticalAttributes(StringBuffer buff)
    {
        Pane pane = (Pane) getControl();
        String strTop = pane.getTop();

        // Set top attribute
        if (strTop != null && strTop.length() > 0)
            buff.append("top:").append(strTop).append(pane.getUnit()).append(";");

        // Set bottom attribute
        String strBottom = pane.getBottom();
        if (strBottom != null && strBottom.length() > 0)
            buff.append("bottom:").append(strBottom).append(pane.getUnit()).append(";");

        // Set height attribute
        String strHeight = pane.getHeight();
        if (strHeight != null && !strHeight.equals("*"))
        {
            buff.append("height:").append(strHeight);

            if (!strHeight.equalsIgnoreCase("100%"))
                buff.append(pane.getUnit());

            buff.append(";");
        }
    }


    /**
     * Returns <code>true</code> if the pane requires scrollbar.
     */
    private boolean isScrollable()
    {
        Pane pane = (Pane) getControl();
        String strOverflow = pane.getOverflow();
        // A missing overflow means "auto" for a plain Pane and "hidden" for a Paneset, so Panesets
        // are not scrollable unless asked.
        if (strOverflow == null || strOverflow.length() == 0)
        {
            // Panesets default to no scroll bar
            if (!(pane instanceof Paneset))
                strOverflow = "auto";
            else
                strOverflow = "hidden";
        }
        
        // Any value other than hidden or visible, including an unknown one, counts as scrollable.
        if (strOverflow.equalsIgnoreCase("hidden") || 
                strOverflow.equalsIgnoreCase("visible"))
        {
            return false;
        }
        else
        {
            return true;
        }
    }
}

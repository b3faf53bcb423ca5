/*
 * Renders a paneset control as the opening and closing markup around the tag body and emits the
 * client script that resizes panesets in the browser. Each tag finds the nearest enclosing
 * PanesetTag, registers its control with that parent's control, and writes a positioned div or, in
 * a portal environment, a table. Tag attributes are stored as strings and copied to the control in
 * setControlProperties. The top paneset of each group writes a script whose handler runs its own
 * fix-up function and then every function name collected in a request-scoped list by nested
 * included panesets.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.BodyControlTag;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.TagException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class PanesetTag extends PaneTag
{

  /**
   * Clears every attribute and both cached client function names, so a reused tag instance neither
   * applies stale attributes nor reuses function names built for an earlier control.
   */
  @Override
    public void release() {
		super.release();

		m_strCols = null;
		m_strRows = null;
		m_strTopPadding = null;
		m_strRightPadding = null;
		m_strBottomPadding = null;
		m_strLeftPadding = null;
		m_strMinHeight = null;
		m_strMinWidth = null;
        m_strUniqueClientEvent = null;
        m_strUniqueClientEventHandler = null;
    }

	public void setCols(String value) {
        this.m_strCols = value;
    }

    public void setRows(String value) {
        this.m_strRows = value;
    }

    public void setToppadding(String value) {
        this.m_strTopPadding = value;
    }

    public void setRightpadding(String value) {
        this.m_strRightPadding = value;
    }

    public void setBottompadding(String value) {
        this.m_strBottomPadding = value;
    }

    public void setLeftpadding(String value) {
        this.m_strLeftPadding = value;
    }

    public void setMinheight(String value) {
        this.m_strMinHeight = value;
    }

    public void setMinwidth(String value) {
        this.m_strMinWidth = value;
    }

    @Override
    public int doStartTag() throws JspTagException
    {
        // The reference count is raised here and lowered again in doEndTag, so it stays positive
        // only while this tag's body is being processed.
        Paneset paneset = (Paneset)getControl();

		// increment the reference count of the paneset
		paneset.incrementReferenceCount();

		// capture the container tag
		Tag containerTag = this.getParent();

		// walk up until the enclosing paneset tag is found
		while (containerTag != null && !(containerTag instanceof PanesetTag))
	    	containerTag = containerTag.getParent();

		// Stays null for an outermost paneset; the render methods receive null in that case.
		Paneset container = null;

		// tell the container paneset that this is a child
		if (containerTag != null) {

	    	// save the container instance
	    	container = (Paneset)((BodyControlTag)containerTag).getControl();
			container.addPane(paneset);
		}

		// build the output for the paneset
        try {
            // Outside a portal the paneset is a div; inside a portal it is a table, and doEndTag
            // must pick the same branch to close the matching element.
            if(!EnvironmentService.getEnvironment().isPortalEnvironment())
            {
                StringBuffer sBuffer = new StringBuffer(1024);
                // The order matters: the start call leaves the tag open with a trailing space, the
                // style call adds attributes, and only the last call closes the opening tag.
                renderDivStartTag(sBuffer);
                renderStyleAttributes(sBuffer, container);
                renderDivStartEndTag(sBuffer);

                JspWriter writer = pageContext.getOut();
                writer.print(sBuffer.toString());
            }
            else
            {
                StringBuffer sBuffer = new StringBuffer(1024);
                renderTableStartTag(sBuffer, container);
                renderTableStyleAttributes(sBuffer, container);
                renderTableStartEndTag(sBuffer);
        
                JspWriter writer = pageContext.getOut();
                writer.print(sBuffer.toString());
            }
            // The body is written straight to the page output, so nested pane tags render inside
            // the element just opened.
            return EVAL_BODY_INCLUDE;
        }
        catch (IOException ex)
        {
            throw new TagException(ex);
        } 
    }

    @Override
    public int doEndTag()
      throws JspTagException
    {
        Paneset ctrl = (Paneset)getControl();
        // Balances the increment made in doStartTag.
        ctrl.decrementReferenceCount();
		try
        {
            JspWriter jspWriter;
		    StringBuffer sBuffer;
       if(!EnvironmentService.getEnvironment().isPortalEnvironment())
       {
			sBuffer = new StringBuffer(1024);
			renderDivEndTag(sBuffer);
            // The script follows the closing div, so the element it resizes already exists in the
            // page when the script runs.
            renderedJavacript(sBuffer);	

            jspWriter = pageContext.getOut();
            jspWriter.print(sBuffer.toString());
        }
       else
       {
            
            // capture the container tag
            Tag panesetTag = getParent();

            // walk up until the enclosing paneset tag is found
            while (panesetTag != null && !(panesetTag instanceof PanesetTag))
            	panesetTag = panesetTag.getParent();

		    Paneset paneset = null;

		    // tell the container paneset that this is a child
		    if (panesetTag != null) {

			    // save the container instance
			    paneset = (Paneset)((BodyControlTag)panesetTag).getControl();
			    paneset.addPane(ctrl);
		    }
            
            
            sBuffer = new StringBuffer(1024);
			// The enclosing paneset control, or null at the top level, is passed so the table
			// close can match how the table was opened.
			renderTableEndTag(sBuffer, paneset);
            jspWriter = pageContext.getOut();
            jspWriter.print(sBuffer.toString());
       }
            
        }
	      catch (IOException ex)
        {
            throw new TagException(ex);
        }

      // Always continues with the rest of the page.
      return EVAL_PAGE;
    }

    protected Class getControlClass()
    {
        return Paneset.class;
    }

    protected void setControlProperties(Control ctrl)
    {
        super.setControlProperties(ctrl);

        Paneset paneset = (Paneset)ctrl;

		// Read once, because it decides below which side the left and right padding attributes
		// reach.
		boolean rightToLeftLocale = LocaleService.isRightToLeftLocale();

		// Only attributes that were set are copied, so the control keeps its own defaults for the
		// rest.
		if (m_strCols != null) {
			paneset.setCols(m_strCols);
		}

		if (m_strRows != null) {
			paneset.setRows(m_strRows);
		}

		if (m_strTopPadding != null) {
			// Padding and minimum sizes must be whole numbers; a non-numeric attribute makes
			// Integer.parseInt throw NumberFormatException.
			paneset.setTopPadding(Integer.parseInt(m_strTopPadding));
		}

		if (m_strRightPadding != null) {
			// In a right-to-left locale the sides swap: rightpadding="10" sets a left padding of
			// 10 and leftpadding sets the right padding.
			if (rightToLeftLocale) {
		    	paneset.setLeftPadding(Integer.parseInt(m_strRightPadding));
			} else {
		    	paneset.setRightPadding(Integer.parseInt(m_strRightPadding));
			}
		}

		if (m_strBottomPadding != null) {
			paneset.setBottomPadding(Integer.parseInt(m_strBottomPadding));
		}

		if (m_strLeftPadding != null) {
			if (rightToLeftLocale) {
		    	paneset.setRightPadding(Integer.parseInt(m_strLeftPadding));
			} else {
		    	paneset.setLeftPadding(Integer.parseInt(m_strLeftPadding));
			}
		}

		if (m_strMinHeight != null) {
			paneset.setMinHeight(Integer.parseInt(m_strMinHeight));
		}

		if (m_strMinWidth != null) {
			paneset.setMinWidth(Integer.parseInt(m_strMinWidth));
		}
    }

	protected void renderDivStartTag(StringBuffer sBuffer) {

      Paneset ctrl = (Paneset)getControl();
      String strControlName = ctrl.getName();

      // With name p1 and CSS class x this yields "<div id='p1' class='panesetPositioning x' ",
      // left open for the style attributes.
      sBuffer.append("<div id='").append(strControlName).append("' ");
	  sBuffer.append("class='panesetPositioning");
	  String cssClass = ((Paneset)getControl()).getCssClass();
      if (cssClass != null) {
		  sBuffer.append(" ").append(cssClass);
      }	
	  sBuffer.append("' ");
    }
    protected void renderTableStartTag(StringBuffer sBuffer, Paneset container) {

        // The parent writes the table start; the class attribute is added only when the control
        // has a CSS class.
        super.renderTableStartTag(sBuffer, container);
		String cssClass = ((Paneset)getControl()).getCssClass();
        if (cssClass != null) {
            sBuffer.append("class='").append(cssClass).append("' ");
        }
    }


    protected void renderTableStyleAttributes(StringBuffer sBuffer, Paneset container)
    {
        // The portal table always fills its container, whatever the container is.
        sBuffer.append(" style=\"width:100%; height:100%\" ");
    }

    protected void renderHorzontalAttributes(StringBuffer sBuffer)
    {
        super.renderHorzontalAttributes(sBuffer);
        Paneset paneSet = (Paneset)getControl();
        // A minimum width is written only when no explicit width is set; with a minimum width of
        // 200 and a unit of px this adds "min-width:200px;".
        if(paneSet.getWidth() == null)
            sBuffer.append("min-width:").append(Integer.toString(paneSet.getMinWidth())).append(paneSet.getUnit()).append(";");
    }

    protected void renderVerticalAttributes(StringBuffer sBuffer)
    {
        super.renderVerticalAttributes(sBuffer);
        Paneset paneSet = (Paneset)getControl();
        // Same rule for height: min-height is written only when the control has no height.
        if(paneSet.getHeight() == null)
            sBuffer.append("min-height:").append(Integer.toString(paneSet.getMinHeight())).append(paneSet.getUnit()).append(";");
    }


   @SuppressWarnings("unchecked")
   private void renderedJavacript(StringBuffer sBuffer)
   {
    Paneset paneSet = (Paneset)getControl();
    // Only a top paneset writes script; nested panesets are resized by the script of the top one.
    if(paneSet.isTopPaneset())
    {
        sBuffer.append("\n<script src='")
                  .append(Form.makeUrl(getForm().getPageContext().getRequest(), "wdk/include/paneset.js"))
                     .append("' language='javascript'></script>");
        // The internal function name is the handler name plus "Internal()", and it holds the
        // position fix-up calls for this paneset.
        StringBuffer appendingStr = new StringBuffer(getUniqueClientEventHandler());
        appendingStr.append("Internal()");
        sBuffer.append("<script>")
                  .append("function ")
                  .append(appendingStr.toString())
                  .append(" { ");
        paneSet.appendFixAbsPosScript(sBuffer, paneSet.getName());
        paneSet.appendFixAbsPosScript(sBuffer);
        sBuffer.append("}");
        // The list is shared by every PanesetTag in the request, so included panesets can hand
        // their functions to the top paneset that renders later.
        List js = getFuncNamesStore();
        // A paneset that is not contained by an inclusion registers and defines the handler
        // itself; an included one only queues its internal call.
        if(!paneSet.isContainedByInclusion())
        {
            sBuffer.append("registerClientEventHandler(null, \"")    
                      .append(getUniqueClientEvent())
                        .append("\",")
                        .append(getUniqueClientEventHandler())
                            .append(");")
                        .append("function ")
                        .append(getUniqueClientEventHandler())
                        .append("() { ")
                        .append(appendingStr.toString())
                        .append(";")
                            .append(appendingStr.toString())
                                .append(";");
            // The queued calls run in reverse order of registration, so the most recently queued
            // function runs first.
            for(int i = js.size() - 1; i >= 0; i--)
                sBuffer.append((String)js.get(i));

            // For MSIE the event is fired once at once and the handler is also tied to window
            // resizing.
            sBuffer.append("}\n")
                      .append("if (g_clientInfo.isBrowser(ClientInfo.MSIE)) { ")
                        .append("fireClientEvent(\"")
                            .append(getUniqueClientEvent())
                                .append("\");")
                                    .append(" window.onresize = ")
                                        .append(getUniqueClientEventHandler())
                                            .append(";}\n");
            } else
            {
            // The queued text is a complete call with its semicolon, ready to be appended into
            // another paneset's handler body.
            js.add(appendingStr.toString() + ";");
            }
            sBuffer.append("</script>");
    } 
  }
    
    private String getUniqueClientEvent()
    {
        // Computed once from the control and cached in the tag until release, so every use in one
        // rendering gets the same name.
        if(m_strUniqueClientEvent == null)
            m_strUniqueClientEvent = ((Paneset)getControl()).getFunctionName("fixDimensionsHelper");
        return m_strUniqueClientEvent;
    }

    private String getUniqueClientEventHandler()
    {
        if(m_strUniqueClientEventHandler == null)
            m_strUniqueClientEventHandler = ((Paneset)getControl()).getFunctionName("fixPanesetDimensions");
        return m_strUniqueClientEventHandler;
    }

    private List getFuncNamesStore()
    {
        PageContext pageContext = getForm().getPageContext();
        // Kept in request scope under a fixed key, so every paneset rendered during the same
        // request reads and writes the same list.
        List funcNames = (List)pageContext.getAttribute("InternalFixDimensionsNames", PageContext.REQUEST_SCOPE);
        if(funcNames == null)
        {
            funcNames = new ArrayList(3);
            pageContext.setAttribute("InternalFixDimensionsNames", funcNames, PageContext.REQUEST_SCOPE);
        }
        return funcNames;
    }

 	private String	m_strCols = null;
	private String	m_strRows = null;
	private String	m_strTopPadding = null;
	private String	m_strRightPadding = null;
	private String	m_strBottomPadding = null;
	private String	m_strLeftPadding = null;
	private String	m_strMinHeight = null;
	private String	m_strMinWidth = null;
	private String m_strUniqueClientEvent = null;
	private String m_strUniqueClientEventHandler = null;

    private static final String DEFAULT_CLIENT_EVENT_HANDLER = "fixPanesetDimensions";
    private static final String DEFAULT_CLIENT_EVENT = "fixDimensionsHelper";
    private static final String INTERNAL_FIX_PANESETDIMENSIONS_NAMES = "InternalFixDimensionsNames";

}

package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.xforms.ui.ContextAwareCase;
import com.seldevia.xforms.ui.ContextAwareSwitch;
import com.seldevia.xforms.ui.ContextAwareTrigger;
import com.seldevia.xforms.web.layout.WIDGET;
import com.seldevia.xforms.web.layout.WidgetElement;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.chiba.xml.xforms.exception.XFormsException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Generator for switches or tab controls.  This control is a top level control and 
 * finds the switched subcases and the switch toggle controls.
 * 
 * All cases are rendered; cases that are not selected are hidden.
 */
public class XFormsSwitchTag extends XFormsControlTag {

	/**
	 * List of Tab Control Commands
	 */
	List<ContextAwareTrigger> m_toggles = new LinkedList<ContextAwareTrigger>();
	
	/**
	 * List of Tab Cases
	 */
	List<ContextAwareCase> m_cases = new LinkedList<ContextAwareCase>();
	
	/**
	 * List of Case Widgets
	 */
	List<WidgetElement> m_caseWidgets = new LinkedList<WidgetElement>();
	
	/**
	 * List of Trigger Widgets
	 */
	List<WidgetElement> m_triggerWidgets = new LinkedList<WidgetElement>();
	
	/**
	 * Default Tab Position is top
	 */
    int m_tabOrientation = TAB_ORIENTATION_TOP;

    /**
     * top of the tab control
     */
    protected final static int TAB_ORIENTATION_TOP = 0;
    
    /**
     * Bottom of the tab control 
     */
    protected final static int TAB_ORIENTATION_BOTTOM = 1;
    
    /**
     * Left of the tab control 
     */
    protected final static int TAB_ORIENTATION_LEFT = 2; // for vertical tab layout
    
    /**
     * Right of the tab control 
     */
    protected final static int TAB_ORIENTATION_RIGHT = 3; // for vertical tab layout
    
    public XFormsSwitchTag() {}

    /**
     * Releases the state of this tag and its parents
     */
    @Override
	public void release() {
        super.release();
        // Per-use state is cleared so that a pooled tag instance starts with empty lists and top
        // orientation. preStartTag replaces the trigger and case lists, and it empties and refills
        // the widget lists.
        m_xforms = null;
        m_toggles.clear();
        m_cases.clear();
        m_caseWidgets.clear();
        m_triggerWidgets.clear();
        m_tabOrientation = TAB_ORIENTATION_TOP;
    }
    
    /**
     * @return Returns the associated Java Bean Class
     */
    @Override
	protected Class getControlClass() {
        return XFormsSwitch.class;
    }
  
    /**
     * Renders the non-layout start tag
     * Skip this start tag by default
     * 
     * @throws IOException
     * @throws XFormsException
     */
    @Override
	protected void renderNonLayoutStartTag(JspWriter out)throws IOException, JspTagException, XFormsException {
    	//rendered in renderEnd
    }
    
    /**
     * Renders the relative start tag. 
     * Skip this start tag by default
     */
    @Override
	protected void renderRelativeLayoutStartTag(JspWriter out) throws IOException, JspTagException {
    	//rendered in renderEnd
    }
    
    /**
     * Renders the absolute start tag. 
     * Skip this start tag by default
     */
    @Override
	protected void renderAbsoluteLayoutStart(JspWriter out) throws IOException, JspTagException {
    	//rendered in renderEnd
    }

    /**
     * Renders any end tags
     * @param out
     * @throws IOException
     * @throws JspTagException
     */
    @Override
	protected void renderEnd(JspWriter out) throws IOException,  JspTagException {
    	// The whole switch is written here, after the superclass end handling, because every
    	// start-tag renderer writes nothing. A control that is not visible therefore produces no
    	// HTML at all.
    	super.renderEnd(out);
		if (!getControl().isVisible()) {
			return;
		}
        try {
	    	// Layout type 1 renders nothing because the absolute renderer is empty. Type 2 is
	    	// relative layout, and any other value falls back to the non-layout rendering.
	    	if(m_layoutType == 1){
	    		renderAbsoluteLayoutControl(out);
	    	}else if(m_layoutType == 2){
	    		renderRelativeLayoutControl(out);
	    	}else{
	    		renderNonLayoutControl(out);
	    	}
        } catch (XFormsException e) {
        	// renderEnd can only throw IO and JSP exceptions, so XForms failures are rethrown
        	// unchecked.
        	throw new WrapperRuntimeException(e);
        }
    }
    
    /**
     * Absolute layout is not rendered for the switch
     * @throws XFormsException 
     */
	private void renderAbsoluteLayoutControl(JspWriter out) throws IOException, XFormsException {
		
	}

	/**
	 * Renders the control relative layout
	 * @throws XFormsException 
	 */
	private void renderRelativeLayoutControl(JspWriter out) throws IOException, XFormsException {
		// In relative layout the tab strip and the content are placed by m_tabOrientation, which
		// comes from the widget constraints. Top and bottom stack them in two rows; left and right
		// place them side by side in one row. Any other orientation value leaves an empty table.
		out.print(renderHtmlElementStartTag("table", getControl().getName(), 
				getWidgetCssStyle(), getWidgetCssClass(), getHtmlTableDefaultProperties()));		
		if(m_tabOrientation == TAB_ORIENTATION_TOP){
			out.print("<tr>");
			out.print(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), null));
			renderRelativeLayoutTabs(out, false);
			out.print("</td>");
			out.print("</tr>");
			out.print("<tr>");
			out.print("<td>");
			renderRelativeLayoutTabContents(out);
			out.print("</td>");
			out.print("</tr>");
		}else if(m_tabOrientation == TAB_ORIENTATION_BOTTOM){
			out.print("<tr>");
			out.print("<td>");
			renderRelativeLayoutTabContents(out);
			out.print("</td>");
			out.print("</tr>");
			out.print("<tr>");
			out.print(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), null));
			renderRelativeLayoutTabs(out, false);
			out.print("</td>");
			out.print("</tr>");
		}else if(m_tabOrientation == TAB_ORIENTATION_LEFT){
			out.print("<tr>");
			out.print(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), null));
			renderRelativeLayoutTabs(out, true);
			out.print("</td>");
			out.print("<td height=\"100%\" valign=\"top\">");
			renderRelativeLayoutTabContents(out);
			out.print("</td>");
			out.print("</tr>");
		}else if(m_tabOrientation == TAB_ORIENTATION_RIGHT){
			out.print("<tr>");
			out.print("<td height=\"100%\" valign=\"top\">");
			renderRelativeLayoutTabContents(out);
			out.print("</td>");
			out.print(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), null));
			renderRelativeLayoutTabs(out, true);
			out.print("</td>");
			out.print("</tr>");				
		}
		out.print("</table>");
	}

	/**
	 * Renders the control non layout
	 * @throws XFormsException 
	 */
	private void renderNonLayoutControl(JspWriter out) throws IOException, XFormsException {
		// In non-layout mode placement comes from the appearance string instead. An appearance
		// other than the four "tab-*" values produces an empty table.
		out.print(renderHtmlElementStartTag("table", getControl().getName(), getWidgetCssStyle(), 
				getWidgetCssClass(), getHtmlTableDefaultProperties()));		
		if("tab-top".equals(m_appearance)){
			out.print("<tr>");
			out.print(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), null));
			renderNonLayoutTabs(out, false);
			out.print("</td>");
			out.print("</tr>");
			out.print("<tr>");
			renderNonLayoutTabContents(out);
			out.print("</tr>");
		}else if("tab-bottom".equals(m_appearance)){
			out.print("<tr>");
			renderNonLayoutTabContents(out);
			out.print("</tr>");
			out.print("<tr>");
			out.print(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), null));
			renderNonLayoutTabs(out, false);
			out.print("</td>");
			out.print("</tr>");	
		}else if("tab-left".equals(m_appearance)){
			out.print("<tr>");
			out.print(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), null));
			renderNonLayoutTabs(out, true);
			out.print("</td>");
			renderNonLayoutTabContents(out);
			out.print("</tr>");			
		}else if("tab-right".equals(m_appearance)){
			out.print("<tr>");
			renderNonLayoutTabContents(out);
			out.print(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), null));
			renderNonLayoutTabs(out, true);
			out.print("</td>");
			out.print("</tr>");			
		}
		out.print("</table>");		
	}

	/**
	 * Renders the tab contents in relative layout
	 * @throws XFormsException 
	 */
	private void renderRelativeLayoutTabContents(JspWriter out) throws IOException, XFormsException {
		//use the control css properties
		out.print(renderHtmlElementStartTag("table", null, getControlCssStyle(), getControlCssClass(), 
				getHtmlTableDefaultProperties()+" height=\"100%\""));
		out.print("<tr>");											
		// iterate through the cases
		for(WidgetElement element : m_caseWidgets){
			String controlName = element.getControlName();
			String cssStyle = null;
			String cssClass = null;
			// Case widgets without a control name are skipped entirely and get no cell.
			if(controlName != null){
				//get the case      
				ContextAwareCase contextAwareCase = (ContextAwareCase) m_chibaBean.lookup(controlName);
				// hide cases that are not selected or not visible
				if(contextAwareCase != null ){
					// A case that is unselected or not visible is still generated, only hidden
					// with display:none, so toggling a tab needs no re-render. A name that cannot
					// be looked up renders as shown.
					if((!contextAwareCase.isSelected()) || (!contextAwareCase.isVisible()) ){
						cssStyle="display:none;";
					}
				}
				out.print(renderHtmlElementStartTag("td", null, cssStyle, cssClass, null));				
				m_uiGenerator.generate(element);
				out.print("</td>");
			}
		}
		out.print("</tr>");			
		out.print("</table>");
		
	}
	
	/**
	 * Renders the tab contents in non relative layout
	 * @throws XFormsException 
	 */
	private void renderNonLayoutTabContents(JspWriter out)throws IOException, XFormsException {
		//pick the content css class from the tab appearance
		String controlContentCssClass = "";
		if("tab-left".equals(m_appearance)){
			controlContentCssClass = "verticalLeftContent";
		}else if("tab-right".equals(m_appearance)){
			controlContentCssClass = "verticalRightContent";
		}else if("tab-top".equals(m_appearance)){
			controlContentCssClass = "verticalTopContent";
		}else if("tab-bottom".equals(m_appearance)){
			controlContentCssClass = "verticalBottomContent";
		}
		
		for(ContextAwareCase contextAwareCase : m_cases){
			// Each case cell takes the "default" child style. An unselected case has display:none
			// prepended, so it stays hidden even if the default style sets display. Visibility is
			// not checked here, because preStartTag already deselected every hidden case.
			String cssStyle = (String) getChildCssStyles().get("default");
			String cssClass = (String) getChildCssClasses().get("default");						
			// Example: with a default style "color:red;", an unselected case is written as
			// "display:none;color:red;".
			if(!contextAwareCase.isSelected()){
				cssStyle = "display:none;" +(cssStyle != null ? cssStyle : "");
			}
			out.print(renderHtmlElementStartTag("td", null, cssStyle, controlContentCssClass, " height=\"100%\""));				
			//generate the WidgetElement for the Case
			m_uiGenerator.generate(contextAwareCase.getElement());
			out.print("</td>");
		}
	}

	/**
	 * Renders the tabs in relative layout
	 * @throws XFormsException 
	 */
	private void renderRelativeLayoutTabs(JspWriter out, boolean vertical) throws IOException, XFormsException {
		out.print(renderHtmlElementStartTag("table", null, null, "ctrl-wrapper", getHtmlTableDefaultProperties()));
		if(!vertical) {
			out.print("<tr>");
		}
		for(WidgetElement element : m_triggerWidgets){
			if(vertical){
				out.print("<tr>");
			}
			String cssStyle = null;
			String cssClass = null;
			if(vertical){
				if(m_tabOrientation == TAB_ORIENTATION_LEFT){
					cssClass = "verticalLeftTab";
				}else if(m_tabOrientation == TAB_ORIENTATION_RIGHT){
					cssClass = "verticalRightTab";
				}
			}
			String controlName = element.getControlName();
			// A trigger widget without a control name still gets an empty cell so that the tab
			// positions stay aligned.
			if (controlName != null) {
				ContextAwareTrigger contextAwareTrigger = (ContextAwareTrigger) m_chibaBean.lookup(controlName);
				if (contextAwareTrigger != null && !contextAwareTrigger.isVisible()){
					// cssStyle is always null at this point, so this yields just "display:none;".
					cssStyle="display:none;"+ (cssStyle != null ? cssStyle: "");
				}
				out.print(renderHtmlElementStartTag("td", null, cssStyle, cssClass, null));
				m_uiGenerator.generate(element);	
				out.print("</td>");
			} else {
				// selection tab trigger does not exist
				out.print("<td></td>");
			}
			if(vertical) out.print("</tr>");
		}
		if(!vertical) out.print("</tr>");
		out.print("</table>");
	}

	/**
	 * Renders the tabs in non relative layout
	 * @throws XFormsException 
	 */
	private void renderNonLayoutTabs(JspWriter out, boolean vertical)	throws IOException, XFormsException {
		out.print(renderHtmlElementStartTag("table", null, null, "ctrl-wrapper", getHtmlTableDefaultProperties()));
		if(!vertical) {
			out.print("<tr>");
		}
		// Vertical tabs replace the default child class with the class for their side. Visible
		// tabs get an empty style, so the default style only follows display:none on hidden tabs.
		String cssStyle = (String) getChildCssStyles().get("default");
		String cssClass = (String) getChildCssClasses().get("default");
		// iterate through all the tab commands
		for(ContextAwareTrigger contextAwareTrigger : m_toggles){
			if(vertical){
				if("tab-left".equals(m_appearance)){
					cssClass = "verticalLeftTab";
				}else if("tab-right".equals(m_appearance)){
					cssClass = "verticalRightTab";
				}
			}
			String tabCssStyle = "";
			if(vertical){
				out.print("<tr>");
			}
			if (!contextAwareTrigger.isVisible()){
				tabCssStyle = "display:none;" + (cssStyle != null ? cssStyle : "");
			}
			out.print(renderHtmlElementStartTag("td", null, tabCssStyle, cssClass, null));
			//generate the WidgetElement for the Command
			m_uiGenerator.generate(contextAwareTrigger.getElement());
			out.print("</td>");
			if(vertical){
				out.print("</tr>");
			}
		}
		if(!vertical) out.print("</tr>");
		out.print("</table>");
	}

	/**
	 * No processing after the end tag
	 */
    @Override
	public void postEndTag() throws IOException, JspTagException {}
    
    /**
     * Called before the start tag is processed.
     * The control model and Widget Model  are populated.
     */
    @Override
	protected void preStartTag() {
    	// The superclass setup must run first, because m_xformsElement and m_widgetElement are
    	// used below.
    	super.preStartTag();
    	
        // Cache the pageContext object in the uigenerator
        m_uiGenerator.setParameter("__PARAM_PAGECONTEXT", pageContext);

        //Populate the List of Triggers
		m_toggles = ((ContextAwareSwitch) m_xformsElement).getTriggers();
        //Populate the List of Cases
        m_cases = ((ContextAwareSwitch) m_xformsElement).getCases();
        // Get the selected visible case if there is one,
        // otherwise pick the first visible one and select it
        int newSelected = -1;
        //iterate through the cases
        for(int i = 0; i < m_cases.size(); i++){
    		// Selection pass: the first visible case is the fallback, but a visible case that is
    		// already selected wins and stops the scan. A hidden case that is selected is
    		// deselected so that a hidden tab never stays active. Example: cases [hidden+selected,
    		// visible, visible+selected] deselect case 0, fall back to index 1, then settle on
    		// index 2.
    		ContextAwareCase testCase = (ContextAwareCase) m_cases.get(i);
			// check if visible
			if (!testCase.isVisible()) {
				// not visible yet selected, so deselect
				if (testCase.isSelected()) {
					testCase.deselect();
					// if we know the replacement is already found, break
					if (newSelected != -1) {
						// Stop early only when a hidden selected case has been deselected and a
						// fallback is already known. Cases after this one are not examined, so a
						// later visible selected case would not override the fallback.
						break;
					}
				}
			} else {
				// visible, check if this is the first
				if (newSelected == -1) {
					// we need a visible one to select, for the rest of the
					// cases, try to find a selected one to preserve selection
					newSelected = i;
				}
				if (testCase.isSelected()) {
					// this visible one is selected, use this one and
					// do not process further.
					newSelected = i;
					// A visible selected case is final; later cases keep whatever selection state
					// they already had.
					break;
				}
			}
		}
        //if a newSelected is found, select it
        if (newSelected != -1) {
        	try {
        		//select a new case explicitly
                m_cases.get(newSelected).select();
                // The chosen case id is passed to the UI generator; when no case is visible, an
                // empty id is passed instead.
                m_uiGenerator.setParameter("__SELECTED_CASE_ID", m_cases.get(newSelected).getId());
            } catch (XFormsException e) {
            	throw new WrapperRuntimeException(e);
            }            
        }else{
        	m_uiGenerator.setParameter("__SELECTED_CASE_ID", "");
        }
        
        m_triggerWidgets.clear();
        m_caseWidgets.clear();
        // Save switch or tab Widget Element
        if(m_widgetElement != null){
    		// determine placement of tab
	        if("left".equals(m_widgetElement.getConstraints())){
	        	//vertical layout if constrained left
	        	m_tabOrientation = TAB_ORIENTATION_LEFT;
	        }else if("right".equals(m_widgetElement.getConstraints())){
	        	//vertical layout if constrained right
	        	m_tabOrientation = TAB_ORIENTATION_RIGHT;
	        }else if("top".equals(m_widgetElement.getConstraints())){
	        	//horizontal layout if constrained top
	        	m_tabOrientation = TAB_ORIENTATION_TOP;
	        }else if("bottom".equals(m_widgetElement.getConstraints())){
	        	//horizontal layout if constrained bottom
	        	m_tabOrientation = TAB_ORIENTATION_BOTTOM;
	        }

	        // Children of the switch widget are split by widget type: BUTTON widgets become tab
	        // triggers and every other widget element becomes a case. Non-element nodes such as
	        // text are skipped.
	        for ( Node child = m_widgetElement.getFirstChild(); child != null; child = child.getNextSibling() )
	        {
	            if (child instanceof WidgetElement ){
	            	//check if the widgetType is a button
	            	if(((WidgetElement)child).getWidget().equals(WIDGET .BUTTON)) {
	            		m_triggerWidgets.add((WidgetElement)child);	            		
	            	}else {
	            		m_caseWidgets.add((WidgetElement)child);
	            	}
	            }
	        }
	        // no trigger widgets given:
	        // create them from the model
	        if(m_triggerWidgets.isEmpty()) {	
	        	// When the layout gives no button widgets, one button widget is made for each
	        	// model trigger, bound through its "control" attribute. It is appended to the
	        	// switch widget so that it also exists in the layout document. The cast relies on
	        	// the owner document creating WidgetElement instances.
	        	for(ContextAwareTrigger trigger : m_toggles){
					Element ele = m_widgetElement.getOwnerDocument().createElementNS("http://www.seldevia.com/schemas/xforms", "widget");
					ele.setAttribute("widget-type", WIDGET.BUTTON.getWidgetType());
					ele.setAttribute("control", trigger.getId());
					m_widgetElement.appendChild(ele);
					// These generated buttons keep the same order as the model triggers.
					m_triggerWidgets.add((WidgetElement) ele);
	        	}
	        }
        }
        
    }

    /**
     * Overrides the default control and case Css Styles/Class values for rendering.
     */
    @Override
	protected void initDefaultCssProperties() {
		// The superclass defaults are overridden after they are set. The control class and child
		// classes are dropped, and a grey top-aligned style is applied only when no control style
		// was given.
		super.initDefaultCssProperties();
    	//user defined css classes are not supported for the switch
		m_controlCssClass = null;
    	m_childCssClasses.clear();
    	if (m_controlCssStyle == null || m_controlCssStyle.length() == 0)
	    	m_controlCssStyle = "vertical-align:top;background-color:#C6C6C6;";
    }
}

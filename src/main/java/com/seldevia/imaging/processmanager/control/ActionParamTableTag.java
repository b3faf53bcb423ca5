/*
 * Renders the ActionParamTable control as HTML, with one fieldset per configured action parameter.
 * Each fieldset holds a localized label and description, an input control, and a link for each
 * selection method that has a component. The input is a textbox when any selection method is
 * free-form, otherwise a drop-down of the non-context list values, otherwise a disabled textbox.
 * Each input is named "text_<param>" so the control can read it back, and drop-down options carry
 * "value=<v>~mapName=<m>", the format ActionParamTable parses. Child tags are started, ended and
 * released inline, so pending buffered markup is printed before each one to keep the output in
 * order.
 */
package com.seldevia.imaging.processmanager.control;

import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceActionParamValue;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceActionParams;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueListSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueSearchSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceActionParameterDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParamValueSelectionMethodType;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParameterValueListType;
import com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ListValue;
import com.seldevia.imaging.processmanager.configuration.utils.TaskSpaceActionUtil;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.DropDownListTag;
import com.seldevia.web.form.control.LinkTag;
import com.seldevia.web.form.control.OptionTag;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class ActionParamTableTag extends ControlTag
{
    private String m_style = null;
    private String m_cssClass = null;
    private String m_keyColumnId = null;
    private String m_infoColumnId = null;
    private String m_valueColumnId = null;

    /**
     * Loaded by name in createAndInitLink to create each link tag.
     */
    private static final String LINK_TAG_CLASS = "com.seldevia.web.form.control.LinkTag";

    private static final String PARAM_NOT_FOUND_ERR = "KeyValueTableTag - Could not locate parameter: %s";

    /**
     * Tooltip format for a link whose search form stays invalid; %s is the search form name.
     */
    private static final String INVALID_SEARCH_FORM_ERR = "Search form: %s is invalid";

    /**
     * Clears the tag attributes so a reused tag instance doesn't carry them into its next use.
     */
    @Override
    public void release()
    {
        super.release();
        m_style = null;
        m_cssClass = null;
        m_keyColumnId = null;
        m_infoColumnId = null;
        m_valueColumnId = null;
    }

    @Override
    protected void setControlProperties(Control ctrl)
    {
        super.setControlProperties(ctrl);

        // Only style and CSS class are passed on, and each only when given as an attribute;
        // otherwise the control keeps its current value.
        ActionParamTable table = (com.seldevia.imaging.processmanager.control.ActionParamTable) ctrl;

        if (m_style != null)
        {
            table.setStyle(m_style);
        }
        if (m_cssClass != null)
        {
            table.setCssClass(m_cssClass);
        }
        
    }

    @Override
    protected void renderEnd(JspWriter writer) throws IOException
    {
    	// Relies on the control's action definition and params having been set before rendering.
    	ActionParamTable tag = (ActionParamTable) getControl();
    	List params = tag.getConfiguredActionDefinition().getConfiguredActionParameters();
    	TaskSpaceActionParams paramValues = tag.getActionParams();

        Object value = null;
        String textName = null;

        StringBuffer buff = new StringBuffer(2048);
        
        // With no parameters an empty hidden div is written, so an element with this name and id
        // still exists in the page.
        if(params != null && !params.isEmpty())
        {
        	
			// The opening div stays in the buffer and is printed together with the first fieldset.
			buff.append("<div name='" + getName() + "' id='" + getId()
					+ "' style='" + m_style + "'>");

			// loop over parameters 
			for (Iterator it = params.iterator(); it.hasNext();) {
				// get the parameter definition (to get labels etc)
				 ITaskSpaceActionParameterDefinition param = (ITaskSpaceActionParameterDefinition) it.next();
				
				 String paramName = param.getParamName();
				 String label = getNlsResource(param.getParamLabel());
				 String description = getNlsResource(param.getParamDesc());
				 
				 // get the parameter value from the wrapper (to get all selections for the parameter)
				 textName = "text_" + paramName;
				 
				 // A parameter that can't be found ends rendering, unlike the input and link
				 // errors below, which are only logged.
				 TaskSpaceActionParamValue paramValue = null;
				 try {
					paramValue = paramValues.getActionParam(paramName).getActionParamValue();
				} catch (TaskSpaceActionException e) {
					Trace.error(e.getMessage(),e);
					throw new WrapperRuntimeException(e.getMessage());
				}
				
				buff.append("<fieldset>")
					.append("<legend>" + label  + "</legend>")
					.append("<span>" + description + "</span><br />");
				// The buffer is flushed before the input tag writes its own output, so the
				// fieldset opening comes before the control. On later passes the buffer also
				// carries the previous "</fieldset>".
				writer.print(buff);
				try {
					if (paramValue != null) {
						// The stored display value preselects a matching list option or fills the
						// textbox; with no value yet, the input starts empty.
						createAndInitInputControl(param,textName,paramValue.getConfiguredActionDisplayValue());
					} else {
						createAndInitInputControl(param,textName,"");
					}
				} catch(JspTagException e) {
					Trace.error("Error creating inputcontrol in ActionParamTable control",e);
				}
				
				buff.delete(0,buff.length());
				
				try
				{
					if(param.hasParamMapDefinitions())
		 			{
		 				List<String> mapNames = param.getParameterMapDefintionNames();
		 				for(String mapName : mapNames)
		 				{
		 					ITaskSpaceSelectionMethodDefinition selectionMethodDef = param.getParameterSelectionMethodDefinition(mapName);
		 					// Only selection methods with an associated component get a link; the
		 					// others only shape the input control.
		 					if(selectionMethodDef.hasSelectionMethodComponent())
		 					{
		 						writer.print(buff.toString());
		 						createAndInitLink(this,param,selectionMethodDef);
		 						buff.delete(0,buff.length());
		 					}		 						
		 				}
		 			}				
				} catch (ClassNotFoundException e) {
					Trace.error("Error creating link in ActionParamTable control",e);
				} catch (IllegalAccessException e) {
					Trace.error("Error creating link in ActionParamTable control",e);
				} catch (InstantiationException e) {
					Trace.error("Error creating link in ActionParamTable control",e);
				} catch (JspTagException e ) {
					Trace.error("Error creating link in ActionParamTable control",e);
				}
				// The closing tag is buffered and printed at the next fieldset or at the end.
				buff.append("</fieldset>");
			} 
			
            buff.append("</div>");
        }
        else
        {
        	buff.append("<div name='" + getName() + "' id='" + getId()
					+ "' style='display:none;'>");
			buff.append("</div>");
        }
        
        
            // Writes what is left in the buffer: the last "</fieldset>" and "</div>", or the
            // hidden empty div.
            writer.print(buff.toString());

    }

    /**
     * Chooses the input from the parameter's selection methods. Any FREEFORM method wins;
     * otherwise the non-context lists found become one drop-down; with neither, a disabled textbox
     * is drawn. CONTEXT lists never add options.
     */
    protected void createAndInitInputControl(ITaskSpaceActionParameterDefinition templateParam, String name, String confdisplayValue) 
    	throws JspTagException
    {
    	boolean freeform = false;
    	boolean list = false;
    	// Names of LIST selection methods whose list type isn't CONTEXT, in definition order.
    	List listMapNames = new ArrayList();
    	
    	List<ITaskSpaceSelectionMethodDefinition> selectionMethods =  templateParam.getParamMapDefinitions();
    	for(ITaskSpaceSelectionMethodDefinition selectionMethodDef : selectionMethods)
    	{
    		if(selectionMethodDef.getSelectionMethod() == ParamValueSelectionMethodType.FREEFORM)
    			freeform = true;
    		if(selectionMethodDef.getSelectionMethod() == ParamValueSelectionMethodType.LIST)
    		{
    			IParameterValueListSelectionMethod ms = (IParameterValueListSelectionMethod)selectionMethodDef;
    			// list type can't be provided context it just lists values of context variables
    			if(ms.getListType() != ParameterValueListType.CONTEXT)
    			{
	    			list = true;
	    			listMapNames.add(ms.getName());	    			
    			} else {
    				// A CONTEXT list leaves the flag as the usable lists met before or after it
    				// set it, so the order of the definitions doesn't change which control is drawn.
    				list = !listMapNames.isEmpty();
    			}
    			    			
    		}
    	}
    	
    	// create a textbox control
    	if(freeform)
    	{
    		
            // Free-form takes precedence even when lists are also defined, so the user types the
            // value and no list options are shown.
            TextTag txtTag = new TextTag();
            txtTag.setPageContext(this.pageContext);
            txtTag.setParent(this);
           	txtTag.setRunatclient("false");
           	txtTag.setName(name);
	        txtTag.setId(name);
            txtTag.setValue(confdisplayValue);
            txtTag.setEnabled("true");
            txtTag.setStyle("width:200px");
            
            // force instantiation of the text control so its value can be set
            Text txtCtrl = ((Text) txtTag.getControl());
            txtCtrl.setValue(confdisplayValue);

            txtTag.doStartTag();
            txtTag.doEndTag();
            txtTag.release();
    	}
    	// create a list control
    	else if(list)
    	{
    		DropDownListTag selTag = new DropDownListTag();
    		selTag.setPageContext(this.pageContext);
    		selTag.setParent(this);
    		selTag.setName(name);
	        selTag.setId(name);
    		
	        selTag.setEnabled("true");
	        selTag.setCssclass("defaultDropdownList");
	        
	        // For a parameter with dependants, choosing an entry fires
	        // onDependancyListValueChanged with the parameter name as an event argument.
	        if(templateParam.hasDependants())
	        {
	        	selTag.addEventArg("paramName",templateParam.getParamName());
	        	selTag.setRunatclient("false"); 
	        	selTag.setOnselect("onDependancyListValueChanged");
	        }
    		
	        String value = "";
	        boolean optionItemAdded = false;
	        int optionItems = 0;
	        String selection = null;
	        
	        // iterate over the different list methods
    		for(Iterator it = listMapNames.iterator(); it.hasNext();)
    		{
    			String listMapName = (String)it.next();    			
    			
    			IParameterValueListSelectionMethod listSelectionMethodDef = (IParameterValueListSelectionMethod)templateParam.getParameterSelectionMethodDefinition(listMapName);    			
    			List<ListValue> listValues = listSelectionMethodDef.getListValues();
    			boolean plainnls = (listSelectionMethodDef.getListType() == ParameterValueListType.PLAIN);
    			    			
    			// then each listValue
    			for(ListValue listValue : listValues)
    			{
    				// add to list
    				value = listValue.getValue();
    				// The raw value goes into the option value even for plain lists, while the
    				// label below gets the localized text.
    				String optValue = "value=" + value + "~mapName=" + listMapName;
    				OptionTag optTag = new OptionTag();
	    			optTag.setPageContext(this.pageContext);
	    			optTag.setParent(selTag);
	    			if(plainnls)
	    				value = getNlsResource(value);    			
	    			optTag.setLabel(value);
	    			optTag.setValue(optValue);
	    			
	    			// The label, localized for plain lists, is compared with the stored display
	    			// value. If no option matches, selection stays null and nothing is
	    			// preselected.
	    			if(value.equals(confdisplayValue))
	    				selection = optValue;
	    			
	    			optTag.doStartTag();
		            optTag.doEndTag();
		            optTag.release();
		            optionItemAdded = true;
		            optionItems++;
    			}    			
    		}
    		
    		// A drop-down with zero or one option is disabled; for example, a single list holding
    		// one value gives optionItems 1 and a disabled drop-down.
    		if(!optionItemAdded || optionItems <2)
    		{
    			selTag.setEnabled("false");
    		}
    		
    		selTag.setValue(selection);
    		// The selection is set on the instantiated control as well as on the tag before the
    		// tag runs.
    		DropDownList selCtrl = ((DropDownList)selTag.getControl());
    		selCtrl.setValue(selection);
    		selTag.doStartTag();
            selTag.doEndTag();
            selTag.release();
    	}
    	else if(freeform && list)
    	{
    		TextTag txtTag = new TextTag();
            txtTag.setPageContext(this.pageContext);
            txtTag.setParent(this);
           	txtTag.setRunatclient("false");
           	txtTag.setName(name);
	        txtTag.setId(name);
            txtTag.setValue(confdisplayValue);
            txtTag.setEnabled("false");
            txtTag.setStyle("width:200px");
            
            // force instantiation of the text control so its value can be set
            Text txtCtrl = ((Text) txtTag.getControl());
            txtCtrl.setValue(confdisplayValue);

            txtTag.doStartTag();
            txtTag.doEndTag();
            txtTag.release();
    	} else {
    		// no usable selection method: show a disabled textbox
    		TextTag txtTag = new TextTag();
            txtTag.setPageContext(this.pageContext);
            txtTag.setParent(this);
           	txtTag.setRunatclient("false");
           	txtTag.setName(name);
	        txtTag.setId(name);
            txtTag.setValue(confdisplayValue);
            txtTag.setEnabled("false");
            txtTag.setStyle("width:200px");
            
            // force instantiation of the text control so its value can be set
            Text txtCtrl = ((Text) txtTag.getControl());
            txtCtrl.setValue(confdisplayValue);

            txtTag.doStartTag();
            txtTag.doEndTag();
            txtTag.release();
    	}
    	
    	
    }
    
    /**
     * Renders a link that opens the selection method's component in a large modal popup and
     * refreshes this window on OK. The component id, parameter name, map name and localized label
     * are passed as event arguments. The link's name and id join parameter and method names, e.g.
     * "amount_lookup" for parameter "amount" and method "lookup".
     */
    protected void createAndInitLink(ControlTag parent,ITaskSpaceActionParameterDefinition templateParam, ITaskSpaceSelectionMethodDefinition selectionMethodDef) 
    	throws ClassNotFoundException, IllegalAccessException, InstantiationException, JspTagException
    {
    	// create new LinkTag programatically
    	LinkTag linkTag = (LinkTag) Class.forName(LINK_TAG_CLASS).newInstance();
    	
    	String paramName = templateParam.getParamName();
    	String paramLabel = getNlsResource(templateParam.getParamLabel());
    	
    	linkTag.setPageContext(this.pageContext);
    	linkTag.setParent(parent);
    	linkTag.setRunatclient("false");
    	linkTag.setName(paramName + "_" +selectionMethodDef.getName());
    	linkTag.setId(paramName + "_" +selectionMethodDef.getName());
    	linkTag.setLabel(getNlsResource(selectionMethodDef.getLabel()));
    	linkTag.setTooltip(getNlsResource(selectionMethodDef.getTooltip()));
    	linkTag.setOnclick("onParamMappingLinkClicked");
    	
    	linkTag.addEventArg("usemodalpopup", "true");
    	linkTag.addEventArg("modalpopupwindowsize", "large");
    	linkTag.addEventArg("refreshparentwindow", "onok");
		linkTag.addEventArg("componentId",selectionMethodDef.getAssociatedComponentId());
		linkTag.addEventArg("paramName",paramName);
		linkTag.addEventArg("mapName",selectionMethodDef.getName());
		linkTag.addEventArg("paramLabel",paramLabel);
		
		if(selectionMethodDef.getSelectionMethod() == ParamValueSelectionMethodType.SEARCH)
		{
			// check if the search form is valid or not
			IParameterValueSearchSelectionMethod searchMethod =	(IParameterValueSearchSelectionMethod)selectionMethodDef;
			
			// A search form that isn't yet valid is validated once here. Failures are only logged
			// as warnings, and isValidSearchForm decides the outcome afterwards.
			try {
				if(!searchMethod.isValidSearchForm())
					searchMethod.validateSearchForm();
			} catch(Exception e)
			{
				DfLogger.warn(this,e.getMessage(),null,e);
			} 
			
			if(searchMethod.isValidSearchForm())
			{
	    		// add mapping search form item ids to the link
	    		linkTag.addEventArg("searchtemplateId", searchMethod.getSearchFormId());
	    		// Each type mapping becomes one event argument named after the mapping.
	    		List<String> typeMappingNames = searchMethod.getTypeMappingNames();
				for(String name : typeMappingNames)
					linkTag.addEventArg(name, searchMethod.getTypeMapping(name));
			} else {
				// An invalid form replaces the tooltip with the error text and disables the link,
				// but the link is still rendered.
				linkTag.setTooltip(String.format(INVALID_SEARCH_FORM_ERR,searchMethod.getSearchFormName()));
				linkTag.setEnabled("false");
			}
		}
    	
    	// The link is rendered and released at once, like the other child tags.
    	linkTag.doStartTag();
    	linkTag.doEndTag();
    	linkTag.release();
    }

    /**
     * Ties this tag to ActionParamTable; setControlProperties and renderEnd cast the control to
     * that class.
     */
    @Override
    protected Class getControlClass()
    {
        return com.seldevia.imaging.processmanager.control.ActionParamTable.class;
    }
    
    // Tag attribute setters
    
    public void setStyle(String style)
    {
        m_style = style;
    
    }

    public void setCssclass(String cssClass)
    {
        m_cssClass = cssClass;
    }

    public void setKeycolumnid(String keyColId)
    {
        m_keyColumnId = keyColId;
    }

    public void setInfocolumnid(String errColId)
    {
        m_infoColumnId = errColId;
    }

    public void setValuecolumnid(String valColId)
    {
        m_valueColumnId = valColId;
    }
    
    /**
     * Resolves an NLS key through TaskSpaceActionUtil. It is used for labels, descriptions,
     * tooltips and plain-list option labels.
     */
    public String getNlsResource(String nlsKey)
    {
    	return TaskSpaceActionUtil.getNlsResource(nlsKey);
    }


}

/*
 * Produces a client event that sets a DataPageSize selector to a given value and fires its change
 * event. An instance comes from the direct constructor, from the component-and-name constructor,
 * or from generateEvent for any DataPageSize. getJavaScript builds a script that finds the element
 * by id and selects each option whose value attribute equals the target. It then raises change in
 * the way the current browser supports.
 */
package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.DataPageSize;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.IControlVar;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

/**
 * set a DataPageSize control to a specified value.
 */
public class DataPageSizeSetValueEvent extends ClientEvent implements ISetValueEventGenerator
{
    
    
	/**
	 * Set by the constructors, and null after the default one, which getJavaScript does not allow
	 * for.
	 */
	private DataPageSize m_dataPageSize = null;
	private String m_value=null;
	
	
	/**
	 * constructor
	 */
	public DataPageSizeSetValueEvent()
	{
	}
	
	
	/**
	 * constructor
	 * @param dataPageSize the DataPageSize
	 * @param value the DataPageSize value
	 */
	public DataPageSizeSetValueEvent(DataPageSize dataPageSize,String value)
	{
		m_dataPageSize = dataPageSize;
		m_value=value;
	}
	
	
	/**
	 * constructor
	 * @param component the component containing the DataPageSize
	 * @param name the elementName/name of the DataPageSize
	 * @param value the value of DataPageSize
	 */
	 public DataPageSizeSetValueEvent(Component component, String name, String value)
	 {
		// An unknown name yields null and the error below; a control of another type fails at the
		// cast.
		m_dataPageSize = (DataPageSize)ControlHelper.getControl(component, name);
		if (m_dataPageSize == null)
		throw new TestCaseError("fail to retrieve DataPageSize " + name + 
								" from " + ComponentHelper.getTraceIdentity(component));
	
       m_value=value;
	 }
	 
	 
	 /**
      * From ISetValueEventGenerator
      */
	 public boolean isApplicable(Control control)
	 {
		if (control instanceof DataPageSize)
		    return true;
		else
			return false;
	 }
	
	 
	 /**
	  * From ISetValueEventGenerator
	  */
	 public ClientEvent generateEvent(Control control, String value) {
		return new DataPageSizeSetValueEvent((DataPageSize)control,value);
	 }
	 
	 
	 public String getJavaScript()
	 {
	     // The element is looked up by the control's id; the declare script defines the variable
	     // whose name the rest of the script reuses.
	     IControlVar ctrlVarCbo = new ControlById(m_dataPageSize.getId());
	     StringBuffer sb = new StringBuffer();
	     sb.append(ctrlVarCbo.getDeclareScript());

         //walk the OPTIONS to find the appropriate one and select
         sb.append("var optionsList = ").append(ctrlVarCbo.getName()).append(".getElementsByTagName('OPTION');\n");
         // The loop checks every option; if none matches, no option is changed, but the change
         // event below still fires.
         sb.append("for (i=0; i<optionsList.length;i++)\n");
         sb.append("{\n");
         sb.append("\tvar currentOption=optionsList[i];\n");
         sb.append("\tvar currentOptionValue=currentOption.getAttribute('value');\n");
         // The value is placed between single quotes, so a value of 50 gives if
         // (currentOptionValue == '50').
         sb.append("\tif (currentOptionValue == '").append(m_value).append("')\n");
         sb.append("\t{\n");
         sb.append("\t\tcurrentOption.selected = true;\n");
         sb.append("\t}\n");
         sb.append("}\n");
         // Internet Explorer, as reported by ClientInfoService, gets fireEvent('onchange'); any
         // other browser gets an HTMLEvents change event, created without bubbling or cancelling,
         // dispatched on the element.
         if (ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE))
         {
             sb.append(ctrlVarCbo.getName()).append(".fireEvent('onchange');\n");
         }
         else
         {
             sb.append("var eventChange = document.createEvent(\"HTMLEvents\");");
             sb.append("eventChange.initEvent(\"change\",false,false);");
             sb.append(ctrlVarCbo.getName()).append(".dispatchEvent(eventChange);");
         }
	     return sb.toString();
	 }      // end getJavaScript
	
}

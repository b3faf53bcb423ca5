package com.seldevia.imaging.processmanager.control;

import com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ListValue;
import com.seldevia.imaging.processmanager.configuration.utils.TaskSpaceActionUtil;
import com.seldevia.web.common.Trace;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.RadioTag;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * Class that implements the KeyValueTable tag control.
 * It is used to display a list of values.
 * Each value is rendered as a radio button with its label,
 * followed by the description of the value.
 *
 */
public class KeyValueTableTag extends ControlTag
{
    // style specified in the JSP along with the tag declaration
    private String m_style = null;  
    // css specified in the JSP along with the tag declaration
    private String m_cssClass = null;
    // column id to be used to identify the radio button/key value
    private String m_keyColumnId = null;
    // column id to be used to identify the text/description value
    private String m_valueColumnId = null;
    
    protected static final String RADIO_TAG_CLASS = "com.seldevia.web.form.control.RadioTag";

    public KeyValueTableTag()
    {
    }

    public void release()
    {
        super.release();
        m_style = null;
        m_cssClass = null;
        m_keyColumnId = null;
        m_valueColumnId = null;
    }

    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        
        // This cast assumes the control is a KeyValueTable, which getControlClass guarantees.
        KeyValueTable keyValueTableControl = (KeyValueTable)control;
        if(m_style != null)
            keyValueTableControl.setStyle(m_style);
        if(m_cssClass != null)
            keyValueTableControl.setCssClass(m_cssClass);
        if(m_keyColumnId != null)
            keyValueTableControl.setKeyColumnId(m_keyColumnId);
        if(m_valueColumnId != null)
            keyValueTableControl.setValueColumnId(m_valueColumnId);
    }

    /**
     * This writes a div with one paragraph per value: a radio, its label and a description. With
     * no values, an empty hidden div is written instead.
     */
    protected void renderEnd(JspWriter jspwriter)
        throws IOException
    {    	
    	KeyValueTable keyValueTableControl = (KeyValueTable) getControl();
    	List<ListValue> values = keyValueTableControl.getValues(); 
    	String selectedLabel = keyValueTableControl.getValue();
		boolean isSelectedLabel = false;
        // A null or empty selected value means no radio is checked.
        if(selectedLabel != null && selectedLabel.length() > 0 )
        	isSelectedLabel = true;
        // StringBuffer used to hold the generated html elements
    	StringBuffer generatedHTML = new StringBuffer(2048);        
        // values exists under the control?
        if((values != null) && !values.isEmpty()) 
        {
        	// outer container elements
        	generatedHTML.append("<div name='" + getName() + "' id='" + getId() + "' style='" + 
        			m_style + "'>");
        	            
        	// variables
    		String label = null;
    		String labelId = null;
    		String description = null;
    		String radioName = null;
    		String labelText = null;
    		String descriptionText = null;
            
            for (ListValue dataRow : values)
            {
            	// label
            	String valueKey = null;
            	// The label resource key is the row's label when it has one, and otherwise its
            	// value.
            	if (dataRow.hasLabel())
            	{
            		valueKey = dataRow.getLabel();
            		label = getNlsResource(valueKey);
            	}
            	else
            	{
            		valueKey = dataRow.getValue();
            		label = getNlsResource(valueKey);
            	}
            	// labelId
            	labelId = dataRow.getValue();
            	// description
            	description = dataRow.getDesc();
            	// The description is looked up as a resource key before the empty check below.
            	description = getNlsResource(description);
            	// id of the radio button
            	String labelTootip = "btnRadio_" + labelId;
            	
            	// labelText
            	labelText = label;
            	// descriptionText 
            	descriptionText = description;
            	
            	// An empty or missing description is replaced with fixed text.
            	if((descriptionText == null) || (descriptionText.length() == 0))
            		descriptionText = "No description available for the value.";          
            	// Start tag for the <p> element
            	generatedHTML.append("<p>");
                // The buffered HTML is flushed before the radio tag renders, because the radio
                // writes straight to the page output. The opening markup must come first.
                jspwriter.print(generatedHTML);
              	// creates the control
            	try
            	{
	        		// create radio control
	        		if(isSelectedLabel && labelId.equals(selectedLabel))
	        		{
	        	    	createAndInitRadioControl(labelTootip, label, labelId, true);
	        		}
	        		else
	        		{
	            		createAndInitRadioControl(labelTootip, label, labelId, false);
	        		}
            	}
            	catch(ClassNotFoundException cnfe)
            	{
            		// A radio that fails to create is only logged. Its label and description are
            		// still written.
            		Trace.error("Error creating link in KeyValueTableTag control", cnfe);
            	}
            	catch(IllegalAccessException ilaex)
            	{
            		Trace.error("Error creating link in KeyValueTableTag control", ilaex);
            	}
            	catch(InstantiationException iex)
            	{
            		Trace.error("Error creating link in KeyValueTableTag control", iex);
            	}
            	catch(JspTagException jtex)
            	{
            		Trace.error("Error creating link in KeyValueTableTag control", jtex);
            	}
        	    // The buffer is cleared after flushing so that the same markup is not printed
        	    // twice. The closing markup of the last row is printed in the final write.
        	    generatedHTML.delete(0, generatedHTML.length());
            	generatedHTML.append("<label for=\"" + labelTootip + "\" class=\"label\">"+labelText+"</label>");
	            generatedHTML.append("<br /><span>"+descriptionText+"</span></p>");
            }

            // end tag for the outer div element
            generatedHTML.append("</div>");
        }
        else
        {
        	generatedHTML.append("<div name='" + getName() + "' id='" + getId() + "' style='display:none;'>");
        	// end tag for the outer div element
            generatedHTML.append("</div>");
        }
        // finally write all the generated elements
        jspwriter.print(generatedHTML.toString());
    }
    
    /**
     * This renders one radio in the "valueListGroup" group. Its name is the row value and its id
     * is "btnRadio_" plus that value. That group name must stay equal to KeyValueTable.LIST_GROUP.
     */
    protected void createAndInitRadioControl(String tooltip, String labelText, String valueElementId, boolean selected) throws ClassNotFoundException, 
    	IllegalAccessException, InstantiationException, JspTagException
    {
    	RadioTag radio = (RadioTag)Class.forName("com.seldevia.web.form.control.RadioTag").newInstance();
    	radio.setPageContext(pageContext);
    	radio.setParent(this);
    	radio.setRunatclient("false");
    	radio.setName(valueElementId);
    	radio.setGroup("valueListGroup");
    	radio.setId(tooltip);
    	radio.setTooltip(labelText);
    	radio.setEnabled("true");
    	// The radio value is the string "true" or "false", which marks whether it is checked.
    	radio.setValue((selected)?"true":"false");
    	radio.doStartTag();
    	radio.doEndTag();
    	radio.release();

    }
    
	protected Class getControlClass() 
	{
		return KeyValueTable.class;
	}

	public void setStyle(String style) {
        m_style = style;
	}

	public void setCssclass(String cssClass) {
        m_cssClass = cssClass;
	}

	public void setKeycolumnid(String keyColumnId) {
        m_keyColumnId = keyColumnId;
	}

	public void setValuecolumnid(String valueColumnId) {
        m_valueColumnId = valueColumnId;
	}

    //wraps call to the static function of the TaskSpaceActionUtil
	public String getNlsResource(String key)
    {
		return TaskSpaceActionUtil.getNlsResource(key);
    }
	
}

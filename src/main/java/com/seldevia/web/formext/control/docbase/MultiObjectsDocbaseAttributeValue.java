package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfValueAssistance;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.BooleanInputControl;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DateInput;
import com.seldevia.web.form.control.DateTime;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.StringInputControl;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.form.control.validator.IValidator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.InputMaskUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <p>
 * <code>MultiObjectsDocbaseAttributeValue</code> wraps the attribute value for multi objects
 * </p>
 */
public class MultiObjectsDocbaseAttributeValue extends StringInputControl implements IReturnListener
{
    public static final String SPACE = " ";
	public static final String ATTR_VALUES_SEPARATOR = ",";
	public static final String PROPERTY_VALUE = "value";
	public static final String PROPERTY_EDIT_LINK = "edit_link";
	public static final String ONCLICK_EDIT = "onClickEdit";
	public static final String CHECKBOX_MIXED = "checkbox_mixed"; 
	public static final String CHECKBOX_UNCHECKED = "checkbox_unchecked"; 
	public static final String CHECKBOX_CHECKED = "checkbox_checked";
	
	/** DEFAULT NLS FILE PATH & NAME. */
    private static final String DEFAULT_NLS_BUNDLE = "com.seldevia.web.formext.control.docbase.MultiObjectsDocbaseAttributeValueNlsProp";

	private String m_attributeName = null; 
	private String m_lines = null; 
	private String m_attributeLabel = null; 
		
	private String m_mask = null;
	private String m_formatPattern = null;
	private Boolean m_readOnly = null;
	private Boolean m_required = null;	
	private Boolean m_hidden = null;
	private Boolean m_hasValueAssistance = null; 
	private List<IDfProperties> m_valueAssistanceDep = null;
	private boolean m_validate = true;     
	private Boolean m_repeating = null;
	private boolean m_dirty = false;
	
	private int m_dataType = -1; // -1 means the data type is not loaded yet
	private List<String> m_repAttrValues = null;
	
	private boolean m_modifiedByEdit = false;
	private String m_strDisplayValue = null;
	private transient IDfList m_suggestedDisplayValues = null;
	private IMultiObjectsDocbaseAttributeValueFormatter m_valFormatter = null;	
	private String m_objects=null;
    private NlsResourceBundle m_nlsResourceClass = null;
    private Map<String, String> m_valueMapTable = null;

    /**
     * Object is a property that must be set to specify the DocbaseMultiObjects control that
     * this MultiObjectsDocbaseAttributeValue control is bound to.
     */
	public void setObjects(String objects) {
		m_objects = objects;
	}
	
	public String getObjects() {
		return m_objects;
	}
    
    /**
     * The Attribute property specifies which repository attribute will be displayed and/or
     * edited.
     */
	public void setAttribute(String attr) {
		m_attributeName = attr;
	}
	
	public String getAttribute() {
		return m_attributeName;
	}
	
    /**
     * The Lines property specifies how many lines the attribute should display.
     */    
	public void setLines(String lines) {
		m_lines = lines;
	}
	
	public String getLines() {
		return m_lines;
	}
	
    /**
     * The Readonly property determines whether the attribute is only display-only. If not set,
     * it is taken from the DocbaseMultiObjects control.
     */		
	public void setReadOnly(boolean readOnly) {
		m_readOnly = Boolean.valueOf(readOnly);
	}
	
	public boolean getReadOnly() {
		if(m_readOnly == null)
			m_readOnly = getDocbaseMultiObjects().isAttrReadonly(getAttribute());
		return m_readOnly.booleanValue();			
	}
	
    /**
     * The Required property indicates that the attribute is a required attribute.
     * If not set, it is taken from the DocbaseMultiObjects control.
     */		
	public void setRequired(boolean required) {		
		m_required = Boolean.valueOf(required);
	}
	
	public boolean getRequired() {
		if(m_required == null)
			m_required = getDocbaseMultiObjects().isAttrRequired(getAttribute());
		return m_required.booleanValue();
	}

	public void setHidden(boolean hidden) {		
		m_hidden = Boolean.valueOf(hidden);
	}	
	
	public boolean getHidden() {
		if(m_hidden == null)
			m_hidden = getDocbaseMultiObjects().isAttrHidden(getAttribute());
		return m_hidden.booleanValue();
	}	
    
	/**
     * The validate property determines whether the value needs to be validated. Default value is
     * true.
     */		
	public void setValidate(boolean validate) {		
		m_validate = validate;
	}
	
	public boolean getValidate() {
		return m_validate;
	}

	public void setDirty() {
		m_dirty = true;
	}

	public boolean isDirty() {
		return m_dirty;
	}		
	
	public String getMask() 
	{
		if(m_mask == null) 
		{
			// The mask is worked out from the format pattern only once; "" marks an attribute with
			// no mask, so the lookup is not repeated.
			String mask = getFormatPattern();			
			if (mask != null && mask.length() > 0) 
			{
				m_mask = InputMaskUtil.parseMaskString(mask);			
			} 
			else 
				m_mask = "";
		}		
		return m_mask;
	}	
    
	public String getFormatPattern() 
	{
		if(m_formatPattern == null) 
			m_formatPattern = getDocbaseMultiObjects().getAttrInputMask(getAttribute());			
		
		return m_formatPattern;
	}
	
    /**
     * Gets the Label of the attribute.
     * If there is no Label configured for the property, it returns the name of the property
     *
     * @return The Label of the property
     */		
	public String getAttributeLabel()
	{
		if(m_attributeLabel == null) {
			m_attributeLabel = getDocbaseMultiObjects().getAttrLabel(getAttribute());
			if ((m_attributeLabel == null) || (m_attributeLabel.length() ==0)) 
                m_attributeLabel = getAttribute();
		}			
        return m_attributeLabel;
    }	
	
    /**
     * Gets the representation of repeating attribute values, e.g. the multiple-value string in the --Multiple Values--
     * format, or the single-value string or the user entered string.
     *
     * @return the attribute value to be displayed. Null, if no value set.
     */	
	@Override
	public String getValue()
    {
		// The dependent control is the child named by getElementName("value"); the order of the
		// instanceof tests matters, since subclasses such as DropDownList or DateInput would
		// otherwise fall into the StringInputControl branch.
		Control dependent = getForm().getControl(getElementName(PROPERTY_VALUE));
		String value = null;
		if( dependent instanceof Label )
		{
			value = ((Label) dependent).getLabel();
		} else if( dependent instanceof Checkbox )
		{   //boolean atribute
            Checkbox cb = (Checkbox) dependent;
            // A mixed checkbox means the selected objects disagree, so CHECKBOX_MIXED is reported
            // ahead of the checked state.
            if(cb.getMixed())
            	value = CHECKBOX_MIXED;  // mixed
            else if(cb.getValue())
            	value = CHECKBOX_CHECKED;  // checked
            else
            	value = CHECKBOX_UNCHECKED;  // not checked
        } else if( dependent instanceof DropDownList )
        {   //dropdownlist attribute
            value = ((DropDownList) dependent).getValue();
        } else if(dependent instanceof DateInput)
        { // Date attribute
        	value = DateTime.toValue(((DateInput)dependent).toDate());
        	// An empty date turns into "" here so that callers get an empty string rather than
        	// null for a DateInput.
        	value = (value == null) ? "" : value;
		} else if( dependent instanceof StringInputControl )
		{   //single-value attribute
			value = ((StringInputControl) dependent).getValue();
		}
		return value;			
    }
    
    /**
     * Gets the Repeating Attribute value(s) that exists in the repository
     *
     * @return the actual repeating attribute value(s) in the repository. Null, if no value set.
     */	
	public List getActualValuesFromDocbase()  
    {
		List values = getDocbaseMultiObjects().getAttrValues(getAttribute());
        return values;
    }

    /**
     * Gets the value(s) of the repeating or non-repeating attribute
     *
     * @return a list of attribute value(s). Empty, if no value set.
     */		
	public List getActualValuesFromControl()  
    {
		Control dependent = getForm().getControl(getElementName(PROPERTY_VALUE));		
		List valueList = new ArrayList();
		// A Label means the value is edited on a separate page; for repeating attributes the real
		// values come from m_repAttrValues, not the label text.
		if(dependent instanceof Label) {
		    Object objValue = null;
		    String value = ((Label)dependent).getLabel();
		    // If m_repAttrValues was never filled, a repeating attribute yields an empty list.
		    if(isRepeating()) {
		       if(m_repAttrValues != null) {
		    	   int dataType = getDataType();
		    	   for(int i=0; i < m_repAttrValues.size(); i++) {
		    		  String tmpValue = (String) m_repAttrValues.get(i);
		    		  // tmpValue might be the multiple-values string. Only add single value into the value list.
		    		  if(!getMultipleValuesString().equals(tmpValue))
		    		  {
		    			  if(dataType == IDfType.DF_TIME) {
			    				  if(tmpValue != null && tmpValue.length() >0)
			    					  objValue = new DfTime(DateTime.toDate(tmpValue)); 
			    				  else 
			    					  objValue = new DfTime("");
			    			  } else if(dataType == IDfType.DF_BOOLEAN)
			    				  objValue = ("T".equalsIgnoreCase(getActualValue(tmpValue)))? Boolean.TRUE : Boolean.FALSE;
		    			  else
		    				  objValue = getActualValue(tmpValue);
		    			  valueList.add(objValue);
		    		  }    		     
		    	   }   		    	   
		       }		      
		    }else{ 
		    	// A non-repeating Label passes its text through getActualValue, so a mapped
		    	// display string goes back to its stored value.
		    	valueList.add(getActualValue(value));
		    }     
		} else if(dependent instanceof Checkbox)
		 {   
			//boolean atribute
            if(((Checkbox)dependent).getValue()) 
            	valueList.add(Boolean.TRUE); 
            else 
            	valueList.add(Boolean.FALSE);            
        } else if(dependent instanceof DropDownList)
        {   
        	//dropdownlist attribute
        	valueList.add(getActualValue(((DropDownList)dependent).getValue()));        	
        } else if(dependent instanceof DateInput)
         {
        	// Date attribute
        	Object objValue = null;        	
        	Date date = ((DateInput)dependent).toDate();
            // A null date gives an empty DfTime rather than no entry, so the list always holds
            // exactly one value.
            if(date != null) 
            	objValue = new DfTime(date);   
        	else 
        		objValue = new DfTime("");
        	valueList.add(objValue);
         } else if(dependent instanceof StringInputControl)
		{   
			//single-value attribute
			valueList.add(getActualValue(((StringInputControl)dependent).getValue()));
		}
        //return the actual values of this attribute
		return valueList;
    }
	
    /**
     * Gets the boolean type of value indicating whether the attribute is repeating or not
     *
     * @return true if the value of attribute is repeating; otherwise false.
     */	
	public boolean isRepeating()
    {
		if(m_repeating == null)
			m_repeating = getDocbaseMultiObjects().isAttrRepeating(getAttribute());
		return m_repeating.booleanValue();		
    }
	
    /**
     * Gets the datatype of the attribute.
     *
     * @return datatypes
     */		
	public int getDataType() 
	{
		// The sentinel -1 means the type is not loaded yet; the first call fetches it from
		// DocbaseMultiObjects and caches it.
		if(m_dataType == -1)  // not loaded yet
			m_dataType = getDocbaseMultiObjects().getAttrType(getAttribute());
		return m_dataType;
	}
    
    /**
     * Gets the maximum length of a value of the attribute.
     *
     * @return the length as a string, or null when the attribute has no length limit
     */
	public String getMaxLength()
	{
		int nLength = getDocbaseMultiObjects().getAttrMaxLength(getAttribute());
		return nLength > 0 ? String.valueOf(nLength) : null;
	}

    /**
     * Determines whether there is value assistance for a given attribute.
     *
     * @return True if the given attribute has value assistance, otherwise false.
     */    
	public boolean hasValueAssistance() 
	{
		if (m_hasValueAssistance == null)  
			m_hasValueAssistance = getDocbaseMultiObjects().hasAttrValueAssistance(getAttribute());
		return m_hasValueAssistance.booleanValue();
	}
	
    /**
     * Determines whether there is multi-value assistance for a given attribute.
     *
     * @return True if the given attribute has multi-value assistance, otherwise false.
     */    
	public boolean hasMultiValueAssistance() 
	{
		return getDocbaseMultiObjects().hasMultiAttrValueAssistance(getAttribute());
	}	
    
    /**
     * Determines whether the value assistance list is a complete list or not
     *
     * @return True if it is a complete list, otherwise false.
     */	
	public boolean isValueAssistanceComplete() 
	{
		return getDocbaseMultiObjects().isAttrValueAssistanceComplete(getAttribute());
	}
    
    /**
     * Gets the value assistance list for this property
     *
     * @return List of value assistance objects
     */	
	public List<IDfValueAssistance> getValueAssistance()
	{
		return getDocbaseMultiObjects().getAttrValueAsssistance(getAttribute());
    }		
    
    /**
     * Gets the value assistance dependencies list for this attribute
     *
     * @return List of value assistance dependency objects
     */	    
	public List<IDfProperties> getValueAssistanceDependencies() {
		if(m_valueAssistanceDep == null) 
			m_valueAssistanceDep = getDocbaseMultiObjects().getAttrValueAssistanceDependencies(getAttribute());		
		return m_valueAssistanceDep;
	}
	
    /**
     * Gets the value formatter for this property
     *
     * @return The value formatter
     */	    	
	IMultiObjectsDocbaseAttributeValueFormatter getValueformatter() {
		if(m_valFormatter == null) 
			m_valFormatter = getDocbaseMultiObjects().getAttrValueFormatter(getAttribute());	
		return m_valFormatter; 
    }
	
    /**
     * Gets the value mapping table for this property
     *
     * @return The value mapping table
     */	 
	private Map<String, String> getValueMapTable() 
	{
		if(m_valueMapTable == null)  
			m_valueMapTable = getDocbaseMultiObjects().getAttrValueMappingTable(getAttribute());
		return m_valueMapTable;
	}
	
	/**
     * Gets display value from the specified value. Display value is the attribute 
	 * value after value mapping and input mask formatting.
     *
     * @param   value Object of actual value
	 * @return  value after value mapping 
     */ 	
	public String getDisplayValue (String value) 
	{ 
        // Boolean values are first normalized to "1"/"0", the keys the value map uses; for example
        // "TRUE" and "t" both look up "1".
        String displayValue = value;
        
        Map valueMapTable = getValueMapTable(); 
        //convert boolean value
        String ivalue = value; 
        if(getDataType() == IDfType.DF_BOOLEAN) 
        {
        	// value must not be null here, because equalsIgnoreCase is called on it.
        	if(value.equalsIgnoreCase("T") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("TRUE"))
        		ivalue = "1";
        	else if(value.equalsIgnoreCase("F") || value.equalsIgnoreCase("0") || value.equalsIgnoreCase("FALSE"))
        		ivalue = "0";
        }
        // The mapping table must not be null; a key missing from it leaves the value as it is
        // before the mask is applied.
        if(valueMapTable.containsKey(ivalue)) 
        { 
        	displayValue = (String)valueMapTable.get(ivalue); 
        }
        
        // getMask never returns null, so evaluateMask always runs; it does nothing when the mask
        // is "".
        if (getMask() != null) 
        {
        	displayValue = evaluateMask(displayValue);
        }
         	
        return displayValue;
    }

	/**
     * Gets actual value from the specified display value. It is the reverse of getDisplayValue(). 
		 
     * @param value Object of display value
	 * @return  actual value before value mapping 
     */	
	public String getActualValue (String value) {		
        String actualValue = value;
        // Time values and null are returned unchanged, so no reverse mapping, boolean conversion
        // or mask stripping is done on them.
        if (value == null || getDataType() == IDfType.DF_TIME) {
			return actualValue;
        }

		Map valueMapTable = getValueMapTable();
        // This is a reverse lookup by display value; if two keys map to the same display string,
        // whichever comes first in the map's iteration order wins.
        Iterator iter = valueMapTable.entrySet().iterator(); 
        while (iter.hasNext()) { 
            Map.Entry mapEntry = (Map.Entry) iter.next(); 
            String tmpValue = (String)mapEntry.getValue(); 
			if(tmpValue.equals(value)) { 
                actualValue = (String)mapEntry.getKey(); 
                break;
            } 
        }
        //convert boolean value
        if(getDataType() == IDfType.DF_BOOLEAN) {
        	// This is the opposite of getDisplayValue: the map key "1"/"0" goes back to the stored
        	// "T"/"F".
        	if(actualValue.equals("1"))
        		actualValue = "T";
        	else if(actualValue.equals("0"))
        		actualValue = "F";
        }
        if (getMask() != null) {
        	actualValue = stripOffLiteralChar(actualValue);
        }

        return actualValue;
    }
    
    /**
     * <p>
     * Returns true if  the attribute has a changed value; otherwise returns false.
     * </p><p>
     * Note: This method is used to verify if a save to the repository is needed.
     * </p>
     * @return true if the property has changed; otherwise false.
     */
    @Override
    public boolean hasChanged()
    {
    	boolean changed = false;
    	// Repeating, open value-assistance and custom-editor attributes are edited on a nested
    	// page, so only an edit that came back from onReturn counts as a change.
    	if(isRepeating() ||
    			(hasValueAssistance() && !isValueAssistanceComplete()) ||
    			getConfiguredEditComponent() != null)
    	{
			changed = m_modifiedByEdit;
    	} else {
    		Control control = getForm().getControl(getElementName("value"));
    		if(control != null)
    			changed = control.hasChanged() ||
    			super.hasChanged();
    		else
    		    changed = super.hasChanged();
    	}
			
		// Every changed control marks itself dirty and pushes its values into the shared cache, so
		// dependent value assistance sees the new values.
		if(changed)
		{
			setDirty(); // mark this control dirty
			cacheAttrValues(getActualValuesFromControl());
		}
		return changed;
	}
    
    /**
     * Caches the new value of this attribute within the cached attribute-values map using IDocbaseMultiObjects.
     * Time values are converted to client time strings.
     *
     * @param values a list of new attribute values
     */	
    public void cacheAttrValues(List values) 
	{
        IDfList oldValues = DfcUtils.getClientX().getList();     
        // Element type 2 is set before any append, because the list is filled only with strings.
        oldValues.setElementType(2); // string elements
		try {
			for(int i=0; i<values.size(); i++) {				
				Object tmpValue = values.get(i);
				if(tmpValue instanceof IDfTime)
				{
					// Times are stored as client time strings so that the cached values match the
					// string form used elsewhere.
					oldValues.appendString(DocbaseAttributeValueUtility.convertToClientTime(((IDfTime)tmpValue).getDate()));
				} else
					oldValues.appendString(values.get(i).toString());
			}
		} catch (DfException e) {
			throw new WrapperRuntimeException("Cannot convert the values of " + getAttribute() + " to an IDfList.", e);
		}        

		getDocbaseMultiObjects().updateDepAttrValuesCache(getAttribute(), oldValues);
	}		
    
    /**
     * Validates whether the specified attribute values meet the validation rule for this attribute
     *
     * @throws DfException
     */	
	public void validateValue(List<String> inputValues) throws DfException 
	{
		getDocbaseMultiObjects().validateAttrRules(getAttribute(), inputValues);
	}	
	
	/** 
     * Gets the DocbaseMultiObjects control defined on the form.
     *
     * @return control object of DocbaseMultiObjects
    */		
	public DocbaseMultiObjects getDocbaseMultiObjects()
	{
		Form form = getForm();
		DocbaseMultiObjects docbaseMultiObjects  = null;
		if(form != null) 
		{
			// When the form is absent this returns null, and the lazy getters that call it would
			// then throw a NullPointerException.
			docbaseMultiObjects = (DocbaseMultiObjects)form.getControl(getObjects(),DocbaseMultiObjects.class);
		}		
		return docbaseMultiObjects;
	}
	
	/** 
     * Gets "--Multiple Values--" string
     *
     * @return The "--Multiple Values--" string
    */	
	public String getMultipleValuesString()
	{
        String multipleValuesStr = getNlsResourceBundle().getString("MSG_MULTIPLE_VALUES",LocaleService.getLocale());
        return multipleValuesStr;
    }	

    public void onHandleChangedValues(Checkbox source, ArgumentList args)
    {
        // Selection changes update the dependency cache right away, so dependent value assistance
        // can be refreshed.
        handleChangedValues();
    }	
    
    public void onHandleChangedValues(DropDownList source, ArgumentList args)
    {
        handleChangedValues();
    }
	
    /**
     * The onClickEdit action event handler for opening an edit page generated for
     * this attribute. The event handler performs the following actions:
     *
     * <ul>
     *   <li> Store the right data into pageContext for the new opening window scope:
     *        display value and suggested display value
     *   <li> Store the control element name (between attribute value control and
     *        preview attribute value control) for the new opening window scope:
     *   <li> Jump to the edit page for editing this attribute value
     * </ul>
     */
	public void onClickEdit(Link source, ArgumentList args)
    {   
        Form form = getForm();
        if (form instanceof Component)
        {
        	// store the data into pageContext for the new opening window
        	setupPageContextAttributes(getDisplayValue(), getSuggestedDisplayValues());
            // jump to edit page
            Component component = (Component) form;
            // Form control="control" value=<preview control element name> to new workpage
            ArgumentList list = getEditComponentArgs();
            String jpName = getConfiguredEditComponent();
            // With no configured edit component, a built-in page is chosen according to whether
            // the attribute is repeating.
            if (null == jpName)
            {           	
            	if(isRepeating())
            		jpName = "multiobjectsdocbaserepeatingattribute";
            	else
            		jpName = "multiobjectsdocbasesingleattribute";
            }
            // This control is registered as the return listener, so onReturn receives the values
            // from the edit page.
            component.setComponentNested(jpName, list, component.getContext(), this);
        }
    }

	/** 
     * Sets the display value of the attribute.
     *
     * @param newValue Value to set the display value to.
    */
	void setDisplayValue(String newValue)
	{
		m_strDisplayValue = newValue;
	}

    /**
     * Gets the display value of the attribute. The value returned from this method
     * should be the displayable string of the attribute.
     *
     * @return Display value of the attribute.
     */
	String getDisplayValue()
	{
		return m_strDisplayValue;
	}

	/** 
     * Set the suggested display values for the current value assistance attribute.
     *
     * @param newValue the IDfStringList list of suggested display values to set
    */
	void setSuggestedDisplayValues(IDfList newValue)
	{
		m_suggestedDisplayValues = newValue;
	}

	/** 
     * Gets the suggested display values for the current value assistance attribute.
     *
     * @return the IDfStringList list of suggested display values
    */
	IDfList getSuggestedDisplayValues()
	{
		return m_suggestedDisplayValues;
	}

	/** 
     * Gets arguments passed to the nested edit component for this attribute value
     *
     * @return Arguments to pass to ArgumentList
    */
    protected ArgumentList getEditComponentArgs()
    {
        ArgumentList dlgArgs = new ArgumentList();
        dlgArgs.add("control", getElementName(PROPERTY_VALUE));
        return dlgArgs;
    }
    
    //restore the values from onReturn
	public void onReturn(Form source, Map rgValues)
	{
		if(rgValues != null){
			List attrValues = null;
			String strValue = null;
			if(isRepeating()) {
		            // Repeating edits come back as a list under "updateAttributeValues"; single
		            // edits come back as a string under "updateAttributeValue".
		            attrValues = (List)rgValues.get("updateAttributeValues");
				if (attrValues!= null) {
					strValue = convertListToString(attrValues);
					updateRepeatingAttrValues(attrValues);
				}
			} else {
		            strValue = (String)rgValues.get("updateAttributeValue");
				if (strValue!= null){
					attrValues = new ArrayList();
					attrValues.add(strValue);
				}	                          
			}		
			if(strValue != null)
			{ //there are changes so update the display value
				Control dependent = getForm().getControl(getElementName(PROPERTY_VALUE));
				if (dependent instanceof Label){
					Label label = (Label) dependent;
					String labelVal = label.getLabel();
					// A change is recorded only when the text differs from the current label, so
					// reopening and cancelling the editor does not mark it modified.
					if (!strValue.equals(labelVal)){
						label.setLabel(strValue);
						m_modifiedByEdit = true;
					}                		
				}
				cacheAttrValues(attrValues);
			}
			// Validators are reset after the edit page returns, so errors from before the edit are
			// no longer shown.
			Iterator itr = getForm().getValidators();
			while(itr.hasNext()){
				IValidator courValidator = (IValidator)itr.next();
				if(courValidator instanceof BaseValidator) 
					((BaseValidator)courValidator).reset();
			}
		}
	}

	protected String convertListToString(List attrValues) {
		String strVal = "";
		StringBuffer strBuffer = new StringBuffer(128);
		if(attrValues != null){			
			for (int i=0; i< attrValues.size(); i++){
				// Values are joined with ", "; for example [a, b, c] gives "a, b, c", and null
				// gives "".
				if(i == 0 ){//first element, not append by delimiter
					strBuffer.append(attrValues.get(i).toString());                        
				}else{
					strBuffer.append(ATTR_VALUES_SEPARATOR).append(SPACE).append(attrValues.get(i).toString());                        
				}
			}				
			strVal = strBuffer.toString();            
		}   
		return strVal;
	}
	
	protected NlsResourceBundle getNlsResourceBundle() {
        if (m_nlsResourceClass== null) 
        {
			// load default NLS properities and cache it locally
        	m_nlsResourceClass = new NlsResourceBundle(DEFAULT_NLS_BUNDLE);
        } 
		return m_nlsResourceClass;
    }

    //records attribute values in the repeating attribute.
    protected void addRepeatingAttrValue(String value) {
        if (m_repAttrValues == null){
            m_repAttrValues = new ArrayList();
        }
        m_repAttrValues.add(value);
    }
      
    protected List<String> getRepeatingAttrValues() {
          return m_repAttrValues;
    }
  
    protected void updateRepeatingAttrValues(List<String> attrList) {
        if (m_repAttrValues != null)
            m_repAttrValues.clear();        
        // If attrList is null this throws; an empty list leaves the stored values empty.
        for (int i = 0; i < attrList.size(); i ++ ){
            addRepeatingAttrValue(attrList.get(i));
        }
    }
    
    protected String evaluateMask(String value) {
    	String displayValue = value;
    	String mask = getMask();
        if (mask != null && mask.length() > 0)  {        	
        	if (getDataType() == IDfType.DF_DOUBLE) {
        		displayValue = InputMaskUtil.evaluateMaskAsDouble(mask, value);
        	} else {
        		displayValue = InputMaskUtil.evaluateMaskAsNonDouble(mask, value);
        	}
        }
        return displayValue;
    }
    
    protected String stripOffLiteralChar(String value) {
    	String actualValue = value;
    	String mask = getMask();
        if (mask != null && mask.length() > 0)  
        {        
        	if (getDataType() == IDfType.DF_DOUBLE) 
        	{
        		actualValue = InputMaskUtil.stripOffLiteralCharAsDouble(mask,value);                  
        	} 
        	else 
        	{ 
        		actualValue = InputMaskUtil.stripOffLiteralCharAsNonDouble(mask,value);                  
        	}            
        }
    	return actualValue;         	
    }
    
    protected String getConfiguredEditComponent() 
    {   	
        return getDocbaseMultiObjects().getAttrEditComponentName(getAttribute());
    }
    
    protected String getUseModalPopup() {
        return getDocbaseMultiObjects().getUseModalPopup(getAttribute());
    }
    
    protected String getModalPopupWindowSize() {
        return getDocbaseMultiObjects().getModalPopupWindowSize(getAttribute());
    }
    
    protected String getRefreshParentWindow() {
        return getDocbaseMultiObjects().getRefreshParentWindow(getAttribute());
    }	
    protected void setModifiedByEdit(boolean value) {
    	m_modifiedByEdit = value;    	
    }
    public static MultiObjectsDocbaseAttributeValue findControlByElementName(Control comp, String elementName)
    {
    	Control control = DocbaseAttributeValueUtility.findControlByElementName(comp, elementName);
    	MultiObjectsDocbaseAttributeValue docbaseAttributeValueControl = null;
    	if(control instanceof MultiObjectsDocbaseAttributeValue)
    		docbaseAttributeValueControl = (MultiObjectsDocbaseAttributeValue)control;

    	return docbaseAttributeValueControl;
    }    
    
    private void handleChangedValues()
    {
        List <String> values = new ArrayList<String>();  
        Control dependent = getForm().getControl(getElementName(PROPERTY_VALUE));
        if(dependent instanceof BooleanInputControl)
		 {   
			//boolean atribute
            if(((BooleanInputControl)dependent).getValue()) 
            	values.add("T");
            else
            	values.add("F");
        }
        else if(dependent instanceof DropDownList)
        { 
        	values.add(getActualValue(((DropDownList)dependent).getValue()));
        }
        cacheAttrValues(values);    	
    }
    
    private void setupPageContextAttributes(String strDisplayValue, IDfList suggestedDisplayValues)
    {
		// Store the right data into pageContext for the new opening window
		String strTarget = getElementName(PROPERTY_VALUE);
        String strParent = getElementName(); 	  
        // The "string_" and "va_" prefixes build the page-context keys under which the edit page
        // looks up the current value and the suggested values.
        String strValue = "string_" + getElementName(PROPERTY_VALUE);
        Object attrValue = null;
        if(isRepeating())
        {
            List repAttrValList = getRepeatingAttrValues();
            // When there are no repeating values, attrValue stays null, so the edit page opens
            // empty.
            if(repAttrValList != null && repAttrValList.size() > 0 )
            {
                Vector vector = new Vector();
                 for(int i=0; i<repAttrValList.size(); i++){
                     vector.addElement(repAttrValList.get(i));
                 }
                 attrValue = vector;
            }
        }
        else
        {
        	// strDisplayValue might be the multiple-values string. Only pass a single value on.
        	if(!getMultipleValuesString().equals(strDisplayValue)) attrValue = strDisplayValue;
        }
        String targetDisplayValueList = "va_" + getElementName(PROPERTY_VALUE);
        // The vector is cloned so that the page context does not share the list with later
        // conversions.
        Vector suggestedValues = (Vector)convertIDfStringListToVector(suggestedDisplayValues).clone();   
        DocbaseAttributeValueUtility.setupPageContextAttribute(getPageContext(), strTarget, strParent, strValue, attrValue, targetDisplayValueList, suggestedValues);
    }
    
    private Vector convertIDfStringListToVector(IDfList list) {
		return DocbaseAttributeValueUtility.convertIDfListToVector(list);
	}
}

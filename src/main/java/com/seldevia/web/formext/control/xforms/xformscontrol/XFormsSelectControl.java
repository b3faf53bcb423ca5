/*
 * Server-side model of an XForms select control. It holds the choice items (id, label, value,
 * selected flag), the open-selection and required flags, and a delimiter. updateXFormsElement
 * reads the values posted under the control's non-render name, replaces the default-selection
 * placeholders with their separately posted values, joins the result with the delimiter and stores
 * it as the control value. isValueSelected, isCloseSelectionSelected and getOpenSelectionValue
 * split that stored value by the same delimiter and compare the tokens with the item values.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.form.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;

public class XFormsSelectControl extends XFormsControl
{
	/**
	 * A placeholder posted in place of a real choice; updateXFormsElement swaps it for the request
	 * parameter named with the matching suffix.
	 */
	public static final String OPEN_SELECTION_DEFAULT_VALUE = "__OPEN_SELECTION_DEFAULT_VALUE";
	public static final String NON_OPEN_SELECTION_DEFAULT_VALUE = "__NON_OPEN_SELECTION_DEFAULT_VALUE";
	public static final String OPEN_SELECTION_DEFAULT_SUFFIX = "__OPEN_SELECTION_DEFAULT_SUFFIX";
	public static final String NON_OPEN_SELECTION_DEFAULT_SUFFIX = "__NON_OPEN_SELECTION_DEFAULT_SUFFIX";

	private static final String RESOURCE_BUNDLE =
        "com.seldevia.web.formext.control.xforms.xformscontrol.XFormsSelectControlNlsProp";

    /**
     * Created lazily by getNlsResourceBundle.
     */
    private NlsResourceBundle m_nlsResourceBundle;

	private static final String DEFAULT_DELIMITER = "";
	
	class XFormsItem{
		private String m_strId = null;
		private String m_strLabel = null;
		private String m_strValue = null;
		private boolean m_bSelected = false;
		public XFormsItem(String id,
				String label,
				String value,
				String selected)
		{
			setId(id);
			setLabel(label);
			setValue(value);
			setSelected(selected);
		}

		public String getId(){
			return m_strId;
		}
		public void setId(String id){
			m_strId = id;
		}
		
		public String getLabel(){
			return m_strLabel;
		}
		
		public void setLabel(String label){
			m_strLabel = label;
		}
		
		public String getValue(){
			return m_strValue;
		}
		public void setValue(String value){
			m_strValue = value;
		}
		
		public boolean isSelected(){
			return m_bSelected;
		}
	
		/**
		 * Null or empty means not selected. Otherwise Boolean.valueOf applies, so only "true" (any
		 * case) selects; "yes" gives false.
		 */
		public void setSelected(String value){
			if(value==null || value.length()==0)
				m_bSelected = false;
			else
				m_bSelected = Boolean.valueOf(value);
		}
	}


	public static final String EVENT_ONVALUECHANGE = "onvaluechange";
	
    /**
     * Adds onvaluechange to the inherited event names.
     */
    public String[] getEventNames()
    {
        return Util.concatarray(super.getEventNames(), new String[] {
            EVENT_ONVALUECHANGE
        });
    }	
	
	private String m_strDelimiter = null;
	private boolean m_bIsOpenSelection = false;
	private boolean m_bRequired = false;
	/**
	 * Insertion order is kept, and getValueListFromItems reports the values in that order.
	 */
	private List m_items = new ArrayList();
	
	public List getItems(){
		return m_items;
	}

    public void clearItems(){
        m_items.clear();
    }

	public void addItem(String id, String label, String value, String selected)
	{
		m_items.add(new XFormsItem(id, label, value, selected));
	}

	public boolean isOpenSelection()
	{
		return m_bIsOpenSelection;
	}
	
	public void setIsOpenSelection(boolean openSel){
		m_bIsOpenSelection = openSel;
	}
	
	
	public boolean isRequired(){
		return m_bRequired;
	}
	
	public void setRequired(boolean required){
		m_bRequired = required;
	}
	
	/**
	 * Collects each item's value in order, keeping duplicates and null values.
	 */
	protected List getValueListFromItems(){
		ArrayList list = new ArrayList();
		if(m_items != null){
			int count = m_items.size();
			for(int i=0; i<count; i++){
				list.add(((XFormsItem)m_items.get(i)).getValue());
			}
		}
		return list;
	}
	
	
	/**
	 * A null or empty delimiter falls back to DEFAULT_DELIMITER.
	 */
	public String getDelimiter(){
		if(m_strDelimiter != null && m_strDelimiter.length() != 0)
			return m_strDelimiter;
		return DEFAULT_DELIMITER;
	}
	

	public void setDelimiter(String delimiter){
		m_strDelimiter = delimiter;
	}
	 
	/*@override
	 * @summary
	 * Rebuilds the value from the posted nonrender element values, joined by the
	 * delimiter; the default selection placeholders are replaced by the values
	 * posted under their suffixed names.
	 */
	public void updateXFormsElement(){ 
		super.updateXFormsElement();		
		String delimiter = getDelimiter();
		StringBuffer buffer = new StringBuffer(16);
		ServletRequest request = getPageContext().getRequest();
		// Several parameters with the same name arrive here as separate entries, as from a
		// multiple select.
		String[] values = request.getParameterValues(getNonRenderElementName());	
		if(values!=null){
			// A single value containing line breaks is split on CR and LF. StringTokenizer drops
			// empty lines, so "a\r\n\r\nb" becomes "a", the delimiter, then "b". Placeholders are
			// not replaced in this branch.
			if((values.length == 1) && (values[0].indexOf("\n")!=-1))// a single value holding several lines
			{
				if(values[0] != null && values[0].length() > 0)
				{
					StringTokenizer stk = new StringTokenizer(values[0], "\r\n");
					boolean firstLine = true;
					while(stk.hasMoreTokens())
					{
						if(firstLine)
							firstLine = false;
						else 
							buffer.append(delimiter);
						String tempValue = stk.nextToken();						
						buffer.append(tempValue);
					}
				}
			}
			else
			{
				// Example: posted ["x", OPEN_SELECTION_DEFAULT_VALUE], a suffixed parameter "y"
				// and delimiter ";" give "x;y". If the suffixed parameter is missing, the result
				// is "x;".
				for(int index=0; index<values.length; index++){
					if(index != 0) buffer.append(delimiter);
					if (OPEN_SELECTION_DEFAULT_VALUE.equals(values[index])){
						String temp = request.getParameter(getNonRenderElementName(OPEN_SELECTION_DEFAULT_SUFFIX));
						values[index] = (temp==null) ? "" : temp;
					}else if (NON_OPEN_SELECTION_DEFAULT_VALUE.equals(values[index]))
					{
						String temp = request.getParameter(getNonRenderElementName(NON_OPEN_SELECTION_DEFAULT_SUFFIX));
						values[index] = (temp==null) ? "" : temp;
					}
					buffer.append(values[index] == null ? "" : values[index]);
				}
			}
			// When nothing was posted under the name, the value stays unchanged.
			setValue(convertToUTF8(buffer.toString()));	
		}
		
	}
	
	/**
	 * Matches only when a token, trimmed, equals the item exactly. For example, value "a; b" with
	 * delimiter ";" selects item "b". A null or empty value or item always gives false.
	 */
	protected boolean isValueSelected(String item){
		boolean isSelected = false;
		String value = getValue();
		if(value == null || value.length() == 0 || item==null || item.length() == 0)
			return isSelected;
		String delimiter = getDelimiter();
		StringTokenizer strToken = new StringTokenizer(value, delimiter);
		while(strToken.hasMoreTokens())
		{
			String temp = strToken.nextToken(delimiter).trim();
			if(item.equals(temp))
			{
				isSelected = true;
				break;
			}
		}
		return isSelected;		
	}
	
	
	/**
	 * True when any token of the value equals some item's value, meaning at least one closed
	 * choice is chosen.
	 */
	protected boolean isCloseSelectionSelected(){
		boolean isSelected = false;
		String value = getValue();
		if(value == null || value.length() == 0 )
			return isSelected;
		String delimiter = getDelimiter();
		StringTokenizer strToken = new StringTokenizer(value, delimiter);	
		List list = getValueListFromItems();
		while(strToken.hasMoreTokens())
		{
			String temp = strToken.nextToken(delimiter).trim();
			if(list.contains(temp))
			{
				isSelected = true;
				break;
			}
		}
		return isSelected;		
	}
	
	
	/**
	 * With no items, the whole value (possibly null) is returned as the single element. Otherwise
	 * it returns the non-empty tokens that match no item value; for example, value "a;custom" with
	 * items a and b gives ["custom"].
	 */
	public List getOpenSelectionValue(){
		ArrayList list = new ArrayList();
		String value = getValue();
		if(null == m_items || m_items.size() ==0){
			list.add(value);
			return list;
		}
		else
		{
			List valueList = getValueAsList(value, getDelimiter());
			List closureValues = getValueListFromItems();
			for(int i=0; i<valueList.size(); i++){
				String strTemp = (String)valueList.get(i);
				if(strTemp != null && strTemp.length()>0)
				{
					if(!closureValues.contains(strTemp.trim()))
						list.add(strTemp);
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns trimmed tokens, or an empty list for a null or empty value or delimiter. A value
	 * made only of delimiters, such as ";;", also gives an empty list.
	 */
	private List getValueAsList(String value, String delimiter)
	{
		ArrayList list = new ArrayList();
		if(value == null || value.length() == 0 ||
                delimiter==null || delimiter.length() == 0)
			return list;
		
		StringTokenizer strToken = new StringTokenizer(value, delimiter);		
		int tokenCount = strToken.countTokens();		
		if(tokenCount==0)
			return list;
		while(strToken.hasMoreTokens())
		{
			list.add(strToken.nextToken().trim());
		}
		return list;
	}

    /**
     * Synchronized, so concurrent first calls create only one bundle.
     */
    protected synchronized NlsResourceBundle getNlsResourceBundle() {
        if(m_nlsResourceBundle == null) {
            m_nlsResourceBundle = new NlsResourceBundle(RESOURCE_BUNDLE);
        }
        return m_nlsResourceBundle;
    }
}

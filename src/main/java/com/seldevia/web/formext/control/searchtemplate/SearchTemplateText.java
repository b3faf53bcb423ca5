/*
 * A text form control for search templates: it reports its value trimmed, with blank input treated
 * as absent, and it can clear itself together with its contained validators.
 */
package com.seldevia.web.formext.control.searchtemplate;

import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.validator.BaseValidator;

public class SearchTemplateText extends Text 
								implements ISearchTemplateControl
{
	//resetValue
	private static final String EMPTY_VALUE = "";
	
	public String getTemplateValue()
	{
		String strValue = super.getValue();
		
		if( strValue != null )
		{
			strValue = strValue.trim();
			// Whitespace-only input such as "  " trims to empty and is returned as null.
			if( strValue.length() == 0 )
				strValue = null;
			
		}
		return strValue;
	}
	
	public void resetValue()
	{
		setValue( EMPTY_VALUE );
		
        // Only contained controls that are BaseValidator instances are reset; any other contained
        // control is left unchanged.
        for( Object ctrl : getContainedControlsList() )
        {
        	if( ctrl instanceof BaseValidator )
        	{
        		BaseValidator validator = (BaseValidator)ctrl;
        		validator.reset();
        	}
        }
	}
}

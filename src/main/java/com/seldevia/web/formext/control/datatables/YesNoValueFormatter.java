package com.seldevia.web.formext.control.datatables;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.services.collaboration.YesNo;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.format.ValueFormatter;

/**
 * Formats a Yes/No value, given as its integer form, as a localized string.
 */
public class YesNoValueFormatter extends ValueFormatter
{
    
    
    /**
     * Returns the localized Yes/No string for the given value.
     * @param value Yes/No value as an integer string
     * @return Localized Yes/No value, or "&amp;nbsp;" if the value is empty or not a number
     */
	public String format(String value)
	{
		// "&nbsp;" is returned for null, empty or non-numeric input and for values that are
		// neither YES nor NO, so the cell is never blank.
		String tardate = "&nbsp;";
		if ((value != null) && (value.length() > 0))
		{
			
			try 
			{
				// A number that YesNo.valueOf does not accept falls through to the default
				// "&nbsp;" unless valueOf itself throws.
				YesNo yesno = YesNo.valueOf(Integer.parseInt(value));
				String msgkey;
				switch (yesno) {
					case YES:
						msgkey = "MSG_YES";
						tardate = m_nlsResourceClass.getString(msgkey, LocaleService.getLocale());
						// even if the resource string does not exist, return some value
						if (tardate == null || tardate.length() == 0)
						{
							// Used when the resource bundle gives null or an empty string, so YES
							// still shows as text.
							tardate = STR_YES;
						}
						break;
					case NO:
						msgkey = "MSG_NO";
						tardate = m_nlsResourceClass.getString(msgkey, LocaleService.getLocale());
						// even if the resource string does not exist, return some value
						if (tardate == null || tardate.length() == 0)
						{
							tardate = STR_NO;
						}
						break;
				}
			} catch (NumberFormatException e)
			{
				tardate = "&nbsp;";
			}
			
		}
		return tardate;
	} 
	
	private NlsResourceBundle m_nlsResourceClass = new NlsResourceBundle("com.seldevia.web.formext.control.datatables.YesNoValueFormatterNlsProp");
    
	private static final String STR_YES = "Yes";
	private static final String STR_NO = "No";	

}

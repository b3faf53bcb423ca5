package com.seldevia.web.form.control.format;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formatter for numbers with support for floats, integers, and percentage.
 * Overridden format is also supported.
 * The format used is either the default number format of the current locale
 * (if getFormat() returns null) or the DecimalFormat pattern returned by getFormat().
 * See the DecimalFormat javadoc for the pattern syntax.<br>
 * The currency type is not implemented yet.
 *
 * @see com.seldevia.web.form.control.format.NumberFormatterTag
 */
public class NumberFormatter extends ValueFormatter
{
    public static final String FLOAT = "float";
    public static final String INTEGER = "integer";
    public static final String POSITIVE_INTEGER = "positive_integer";
    public static final String PERCENT = "percent";
    public static final String CURRENCY = "currency";

    private String m_strType = null;
    private String m_strFormat = null;
    /**Displays a blank instead of a formatted zero value */
    private Boolean m_fBlankIfZero = null;

    /**
     * Get the formatter type.
     *
     * @return the formatter type.
     */
    public String getType()
    {
        return m_strType;
    }

    /**
     * Set the formatter type - type may contain one of the following values:
     * NumberFormatter.CURRENCY, NumberFormatter.FLOAT, NumberFormatter.INTEGER,
     * NumberFormatter.POSITIVE_INTEGER, NumberFormatter.PERCENT
     *
     * @param strType the formatter type.
     */
    public void setType(String strType)
    {
        /* Employ checking to verify that the type is valid */
        if(strType.equals(CURRENCY) ||
           strType.equals(FLOAT) ||
           strType.equals(INTEGER) ||
           strType.equals(POSITIVE_INTEGER) ||
           strType.equals(PERCENT))
        { /* Yes, all is well */  }
        else
            throw new WrapperRuntimeException("Invalid format \"" + strType + "\" passed to NumberFormatter");

        m_strType = strType;
    }

    /**
     * Get the current format used by this formatter
     * @return the format used on the numbers
     */
    public String getFormat()
    {
        return m_strFormat;
    }

    /**
     * Set the format used for all number outputs from this
     * control.  The format only has impact if the number
     * displayed is a float or an integer.
     * See the javadoc for the java DecimalFormat class for the
     * Syntax of the string format.
     * @param strFormat - valid DecimalFormat pattern string.
     * @see com.seldevia.web.form.control.format.NumberFormatterTag
     */
    public void setFormat(String strFormat)
    {
        m_strFormat = strFormat;
    }

    /**
     * Getter for the Blank If Zero property. 
     * @return Boolean
     */
    public Boolean getBlankIfZero()
    {
        return m_fBlankIfZero;
    }
    
    /**
     * The blankIfZero property will cause the value to be blank
     * if it formats to "0" for integers or "0.0" for floats;
     * otherwise the formatted value is displayed.
     * @param fBlankIfZero - 
     * true if float zero is to return blank instead
     * of 0.0 and if int is to return blank instead of 0.
     */
    public void setBlankIfZero(Boolean fBlankIfZero)
    {
        m_fBlankIfZero = fBlankIfZero;
    }
    
    
    /**
     * Formats a number based on its type.
     *
     * @param rawValue the raw value.
     * @return the formatted value.
     */
    public String format(String rawValue)
    {
        String result = "&nbsp;";
        if (rawValue == null || rawValue.length() == 0)
        {
            return result;
        }

        Locale locale = LocaleService.getLocale();
        NumberFormat nf = null;
        // A custom pattern is built with the symbols of the LocaleService locale.
        if (getFormat() == null)
        {
        	nf = NumberFormat.getInstance(locale);
        }
        else
        {
        	nf = new DecimalFormat(getFormat(), new DecimalFormatSymbols(locale));
        }
        
        // m_strType must already be set. A control with no type throws NullPointerException at
        // this point.
        if (m_strType.equals(CURRENCY))
        {
            throw new WrapperRuntimeException("Currency format not yet implemented");
        }
        else
            if (m_strType.equals(FLOAT))
            {
            	// Minimum fraction digits of 1 and an always-shown separator make a whole number
            	// render with a decimal part, so zero becomes "0.0" in a '.' locale.
            	if(nf instanceof DecimalFormat)
            	{
            	    ((DecimalFormat)nf).setDecimalSeparatorAlwaysShown(true);
            	    ((DecimalFormat)nf).setMinimumFractionDigits(1);
            	}
            	// new Double(rawValue) throws NumberFormatException on text that is not a number,
            	// and this method does not catch it.
            	String strTemp = nf.format(new Double(rawValue));
            	// m_fBlankIfZero is unboxed here and must not be null. A locale that writes zero
            	// as "0,0" does not match and is shown.
            	if(m_fBlankIfZero && strTemp.equals("0.0"))
            	{
                	/* Do nothing as result already contains &nbsp; */
            	}
            	else
            	{
                	result = strTemp;
            	}
            }
            else
                if (m_strType.equals(INTEGER) || m_strType.equals(POSITIVE_INTEGER))
                {
                	// setParseIntegerOnly affects parsing only. Formatting keeps the default
                	// fraction digits, so "3.5" may render as "3.5".
                	nf.setParseIntegerOnly(true);
                	Double dValue = new Double(rawValue);
                	String strTemp = nf.format(dValue);
                	if(m_strType.equals(POSITIVE_INTEGER))
                	{
                		// The sign is taken from the parsed value, so grouped text such as
                		// "1,234" or a fraction is checked as well.
                		strTemp = dValue.doubleValue() >= 0 ? strTemp : "";
                	}
                	// The check compares against "0", which only matches a value that formats to
                	// exactly "0".
                	if(m_fBlankIfZero && strTemp.equals("0"))
                	{
                    	/* Do nothing as result already contains &nbsp; */
                	}
                	else
                	{
                    	result = strTemp;
                	}
                }
                else
                if(m_strType.equals(PERCENT))
                {
                // The percent type ignores both the custom pattern and blankIfZero. For example,
                // "0.25" renders as "25%".
                result = NumberFormat.getPercentInstance(locale).format(new
                        Double(rawValue));
                }
            return result;
    }
}

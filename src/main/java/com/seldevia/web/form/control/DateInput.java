package com.seldevia.web.form.control;

import com.seldevia.web.common.DatePropertyService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Util;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * DateInput control displays three entry fields corresponding the month, 
 * day, and year elements. The format in which the day, month, and year are 
 * entered is based on the current user's locale. The following examples show 
 * US English and German locales. <PRE>
 * | MM   / dd   / yyyy | US English locale 
 * |&lt;-------------------> |</PRE>
 * <PRE>
 *  | dd   . MM  . yyyy  | German Locale 
 * |&lt;-------------------> |
 * </PRE>
 * It also can display calander widget that
 * is used to select a specific day in a month of a year. To use calendar 
 * widget, its DS_CALANDAR property needs to be specified.
 * <p> Example: default date input. User can select month,day and year.
 * <PRE>          
 *  
 *          | MM   / dd   / yyyy | 
 * | &lt;-------------------> |
 * </PRE>
 * <p> Example: date input with show calendar on the right side, 
 * the beginning year is 2003 and ending year is 2005.
 * <PRE>
 *  
 *  | MM   / dd   / yyyy | 
 * | &lt;-------------------> |
 *       |-------------------------------- 
 *         July 2003
 *      Mo Tu We Th Fr Sa Su  
 *          1  2  3  4  5  6     
 *       7  8  9 10 11 12 13 
 *      14 15 16 17 18 19 20 
 *      21 22 23 24 25 26 27 
 *      28 29 30 31  
 *  </PRE>
 */
public class DateInput extends StringInputControl
{
    /**
     *  Event is fired when the date/time value changes.
     */
    public static final String EVENT_ONSELECT = "onselect";

    /**
     * Property used in the expression TMO definition--specifies the "Day" 
     * portion of the date value.
     */
    public static final String PROPERTY_DAY = "day";
    /**
     * Property used in the expression TMO definition--specifies the "Month" 
     * portion of a date value.
     */
    public static final String PROPERTY_MONTH = "month";
    /**
     * Property used in the expression TMO definition--specifies the "Year" 
     * portion of a date value.
     */
    public static final String PROPERTY_YEAR = "year";
    /**
     * Property used in the expression TMO definition--specifies the full 
     * date value.
     */
    public static final String PROPERTY_DATE = "date";
    
    
    /**
     * The recognised values of the default-date-type config entry, mapped by getDefaultDateType.
     */
    private static final String MEDIUM = "medium";
    private static final String LONG = "long";
    private static final String FULL = "full";

    /** 
     * Specifies that the enabled and disabled tags will be used to specify 
     * whether an individual field is enabled, (showing in black text), or whether 
     * an individual field is disabled (showing in grey text).
     * @see #setDateSelector
     */
    public static final int DS_FIELDS = 0;
    
    /** 
     * Specifies that calendar input will be enabled in the bound DateInput.
     * @see #setDateSelector
     */
    public static final int DS_CALENDAR = 1;
    


    /**
     * Specifies that a date value will be formated using a short format. A short
     * format numerically represents the order of day, month, and year values, as defined
     * by the current locale. The presentation of time values is defined by the 
     * current locale as having hours, minutes, and a period designation (AM/PM).
     * <p><pre> 
     * | MM   / dd   / yy   10 : 34 AM | US English Locale 
     * 
     * |   12/01/92 10:34AM  |&lt;----- Field Values----> |=== View Size =====> |
     * 
     * | dd   .MM   .yy     10 : 34   | German Locale 
     * 
     * |   01.12.92 10:34    |&lt;----- Field Values----> |=== View Size =====> |
     * </pre></p>
     */
    public static final int DF_SHORT = 3;
    /**
     * Specifies that a date value will be formated using a medium format. A medium
     * format formats the date similarly to the short format, but the year value is
     * presented using four digits. The presentation of a time values is defined by
     * the current locale as having hours, minutes, and a period designation (AM/PM).
     * <p><pre> 
     * | MM   / dd   / yyyy 10 : 34 AM | US English Locale 
     * 
     * |   12/01/1992 10:34AM|&lt;----- Field Values----> |=== View Size =====> |
     * 
     * | dd   .MM   .yyyy   10 : 34   | German Locale 
     * 
     * |   01.12.1992  10:34 |&lt;----- Field Values----> |=== View Size =====> |
     * </pre></p>
     */
    public static final int DF_MEDIUM = 2;
    /**
     * Specifies that a date value will be formated using a long format. A long
     * format formats the date with the month name. The name of the month is
     * presented using its full (long) name. The presentation of the time value is defined by
     * the current locale as having hours, minutes, and a period designation (AM/PM).
     * <pre> 
     * | MM   / dd   / yyyy 10 : 34 AM | US English Locale 
     * 
     * | December  01,  1992  10:34AM | &lt;------- Field Values -------> |=== View Size=========> |
     * 
     * | dd MMMM   yyyy     10 : 34   | German Locale 
     * 
     * |   01 Dezember 1992  10:34    | &lt;------- Field Values -------> |=== View Size=========> |
     * </pre>
     */
    public static final int DF_LONG = 1;
    /**
     * Specifies that a date value will be formated using the full format. A full
     * format formats the date by displaying the month name and the day of the week.
     * The month name and the day of the week are displayed using their full (long) names.
     * The presentation of the time value is defined by the current locale as having 
     * hours, minutes, and a period designation (AM/PM).
     * <pre>
     *                      | MM /dd /yyyy 10:34 AM | US English Locale 
     * 
     * |Monday, December 01, 1992 10:34 AM             |&lt;-------- Field Values--------> |=== View Size=============> |
     * 
     *                    | dd MM yyyy   10:34      | German Locale 
     * 
     * |Montag, 01 Dezember 1992 10:34                  |&lt;-------- Field Values--------> |=== View Size=============> |
     *  </pre>
     */
    public static final int DF_FULL = 0;
    
    /**
     * -1 means the day, month or year is unset.
     */
    private int m_day = -1;
    private int m_month = -1;
    private int m_year = -1;
    /**
     * 0 means no width was specified.
     */
    private int m_width = 0;
    /**
     * The year range defaults are read from DatePropertyService each time an instance is created.
     */
    private int m_fromYear = DatePropertyService.getSource().getDefaultFromYear();
    private int m_toYear = DatePropertyService.getSource().getDefaultToYear();
    private int m_dateSelector = DS_CALENDAR;
    private int m_dateFormat = DF_MEDIUM;
    private boolean m_fIsValidDateString = true;

    private static final String DEFALUT_DATE_TYPE_CONFIG = "datetimecontrolconfig.dateinput.default_type";
    
    /**
     * Value shown when the entered date is invalid.
     */
    protected final String m_strInValidValue = "Invalid";
    

    /**
     * Returns a day portion of a date.
     * @return 	An integer representing the day portion of the DateInput--or -1,
     * 			if the day is not specified.
     */
    public int getDay()
    {
        return m_day;
    }

    /**
     * Sets the day portion of a date.
     * @param day An integer defines the day of a month for the date
     */
    public void setDay(int day)
    {
        if (day < 0 || day > 31)
        {
            throw new IllegalArgumentException("argument must be in the range 1..31");
        }
        m_day = day;
    }

    /**
     * Returns a year portion of a date.
     * @return 	An integer representing the 4-digit year portion of the DateInput--or -1,
     * 			if the year is not specified.
     */
    public int getYear()
    {
        return m_year;
    }

    /**
     * Sets the year portion of a date.
     * @param year An integer represents the year.
     */
    public void setYear(int year)
    {
        // Any int is accepted, with no check against the from/to year range.
        m_year = year;
    }

    /**
     * Returns a month portion of a date.
     * @return 	An integer representing the month portion of the DateInput--or -1,
     * 			if the month is not specified.
     */
    public int getMonth()
    {
        return m_month;
    }

    /**
     * Sets the month portion of a date value.
     * @param month An integer represents the month. Its value is ranged 
     * from 1-12 to represents from January to December
     */
    public void setMonth(int month)
    {
        // Months are 1-based here and converted to Calendar's 0-based month by subtracting 1.
        if (month < 1 || month > 12)
        {
            throw new IllegalArgumentException("argument must be in the range 1..12");
        }
        m_month = month;
    }

    /**
     * Returns the beginning value for the range of possible year values.
     * @return An integer specifies the lower range value limit for the year.
     */
    public int getFromYear()
    {
        return m_fromYear;
    }

    /**
     * Specifies the beginning value for the range of possible year values.
     * @param fromYear An integer represents the beginning year.
     */
    public void setFromYear(int fromYear)
    {
        m_fromYear = fromYear;
    }

    /**
     * Returns the ending  value for the range of possible year values.
     * @return An integer specifies the upper range value limit for the year.
     */
    public int getToYear()
    {
        return m_toYear;
    }

    /**
     * Specifies the ending value for the range of possible year values.
     * @param year	An integer specifies the ending year.
     */
    public void setToYear(int year)
    {
        m_toYear = year;
    }

	/**
	 * Returns width of the input field displayed in the browser. In case 
	 * the value is unspecified, default width will be calcuated automaitically
	 * by judging the format of this DateInput.
	 * @return int The width of the DataInput.
	 */
	public int getWidth()
	{
		return m_width;
	}

	/**
	 * Specifies the text field width within an HTML browser. In case
	 * the value is unspecified, default width will be calcuated automaitically
	 * by judging the format of this DateInput.
	 * @param width An integer represents the char number in the field
	 */
	public void setWidth(int width)
	{
		m_width = width;
	}
	
	/**
	 * Returns a selector type indicator, which current date input field uses.
	 */
	public int getDateSelectorType()
	{
		return m_dateSelector;
	}
	/**
	 * Specifies the type of selector the date input field uses.
	 * @param selectorType The type of date selector the field uses.
	 */
	public void setDateSelector(int selectorType)
	{
		if (selectorType != DS_FIELDS && selectorType != DS_CALENDAR)
		{
			throw new IllegalArgumentException("'dateSelector' argument value must be DS_FIELDS or DS_CALANDAR");
		}
		m_dateSelector = selectorType;
	}

	/**
	 * Returns the date format of this field specified by 
	 * <i>dateFormat</i>.
	 */
	public int getDateFormat()
	{
		return m_dateFormat;
	}
	
	/**
	 * Sets the date format that this control will use.
	 * @param dateFormat Value can be DF_LONG, DF_MEDIUM or DF_SHORT.
	 */
	public void setDateFormat(int dateFormat)
	{
		// Only DF_SHORT, DF_MEDIUM and DF_LONG are accepted. DF_FULL (0) throws.
		if (dateFormat != DF_SHORT && dateFormat != DF_MEDIUM && dateFormat != DF_LONG)
		{
			throw new IllegalArgumentException("'dateFormat' argument value must be DF_SHORT, " +
			                                    "DF_MEDIUM or DF_LONG");
		}
		m_dateFormat = dateFormat;
	}
    
	/**
	 * Clears the year, month, and day values. The value of DateInput will be not specified.
	 */
    public void clear()
    {
        // The validity flag is also reset, so a previously unparsable string no longer blocks
        // isValidDate.
        m_day = -1;
        m_month = -1;
        m_year = -1;
        m_fIsValidDateString = true;
        setValue((String) null);
    }

    /** 
     * Programmatically sets this DateInput's value.
     * @param d The date of type <code>java.util.Date</code> used to set the DateInput 
     * month, day, and year fields.
     */
    public void setValue(Date d)
    {
		// Calendar months are zero-based, so December (11) is stored as 12. A null date throws
		// NullPointerException.
		Calendar cal = DateUtil.getCalendar();
		cal.setTime(d);
		setYear(cal.get(Calendar.YEAR));
		setMonth(cal.get(Calendar.MONTH) + 1);
		setDay(cal.get(Calendar.DATE));
		// The stored value is the short format. A programmatic date is always a valid date string.
		m_fIsValidDateString = true;
		setValue(toDateString(DF_SHORT));
    }

    /**
     * Programmatically sets this DateInput's value width. This method converts 
     * the input value width into an integer to then use the setWidth(int) method. 
     * This implementation is required for backward compatibility.
     * @param width A string specifies the width of the DateInput.
     */
    public void setWidth(String width)
    {
		// A non-numeric string throws NumberFormatException. The same holds for the other String
		// setters below.
		setWidth(Integer.parseInt(width));
    }

    /**
     * Programmatically sets this DateInput's value day. This method converts 
     * the input value day into an integer to then use the setDay(int) method. 
     * This implementation is required for backward compatibility.
     * @param day A string specifies the day of the DateInput.

     */
    public void setDay(String day)
    {
        setDay(Integer.parseInt(day));
    }

    /**
     * Programmatically sets this DateInput's value year. This method converts 
     * the input value year into an integer to then use the setYear(int) method. 
     * This implementation is required for backward compatibility.
     * @param year A string specifies the year of the DateInput.
     */
    public void setYear(String year)
    {
        setYear(Integer.parseInt(year));
    }

    /**
     * Programmatically sets this DateInput's value month. This method converts 
     * the input value month into an integer to then use the setMonth(int) method. 
     * This implementation is required for backward compatibility.
     * @param month A string specifies the month of the DateInput.
     */
    public void setMonth(String month)
    {
        setMonth(Integer.parseInt(month));
    }

    /**
     * Programmatically sets this DateInput's value fromYear. This method converts 
     * the input value fromYear into an integer to then use the setFromYear(int) method. 
     * This implementation is required for backward compatibility.
     * @param fromYear A string specifies the beginning year of the DateInput.
     */
    public void setFromYear(String fromYear)
    {
        setFromYear(Integer.parseInt(fromYear));
    }

    /**
     * Programmatically sets this DateInput's value toYear. This method converts 
     * the input value year into an integer to then use the setToYear(int) method. 
     * This implementation is required for backward compatibility.
     * @param toYear A string specifies the ending year of the DateInput.
     */
    public void setToYear(String toYear)
    {
        setToYear(Integer.parseInt(toYear));
    }

    /**
     * Returns a string value containing the names of the events and the methods 
     * that handle them. The rendering engine uses this list to associate events 
     * with event handlers. This method should only be called by the rendering 
     * engine.
     * @return A string array containing the names of the events that this control 
	 * can listen to.
     * @exclude
     */
    public String[] getEventNames()
    {
        return Util.concatarray(super.getEventNames(), new String[]{EVENT_ONSELECT});
    }

	/**
	 *  Updates this control's runtime state from the request. Typically,
	 * this is only called  by the"update model" phase of the rendering engine.
	 * It can be  called, however, anytime that an application wants to update
	 * a control's state from an HTTP request.
	 */
	public void updateStateFromRequest()
	{	       
		String dateString = getRequestParameter((getElementName(PROPERTY_DATE)));
		String dayString =  getRequestParameter((getElementName(PROPERTY_DAY)));
		String monthString = getRequestParameter((getElementName(PROPERTY_MONTH)));
        String yearString = getRequestParameter((getElementName(PROPERTY_YEAR)));
		if(dateString == null && dayString == null && monthString == null && 
			yearString == null)
		{			
			// When none of the four parameters was posted, the state is left untouched.
			return;
		}
		// When the posted date equals the MSG_DATE prompt text, the user entered nothing, so the
		// state stays unchanged.
		if (dateString != null && dateString.equals(DateInputTag.getString("MSG_DATE")))
		{
			return;
		}
		super.updateStateFromRequest();
		// Reset before reparsing so a previous invalid string does not keep this request's date
		// invalid.
		m_fIsValidDateString = true;
		
		// either use a complete date string as passed
		// or reconstruct the date string from individual elements
		String strDate = null;
		// A non-empty full date string takes precedence, and the separate day, month and year
		// parameters are then ignored.
		if (dateString != null && dateString.length() > 0)
		{
			Calendar cal = DateInputTag.parseDate(dateString);
			if (cal != null)
			{
				setDay(cal.get(Calendar.DATE));
				setMonth(cal.get(Calendar.MONTH) + 1);
				setYear(cal.get(Calendar.YEAR));
			}
			else
			{
				//invalid date
				m_fIsValidDateString = false;
				// The unparsable text is kept as the value so it is shown back.
				// m_fIsValidDateString stays false until the next update or clear.
				strDate = dateString;
			}	
		}	
		else
		{
			if (dayString != null && dayString.length() > 0)
			{
				// Parse failures and numbers outside setDay's range leave the day unset.
				try
				{
					setDay(Integer.parseInt(dayString));
				}
				catch (IllegalArgumentException ex)
				{
					m_day = -1;
				}
			}
			else
			{
				m_day = -1;
			}
				
			
			if (monthString != null && monthString.length() > 0)
			{
				try
				{
					setMonth(Integer.parseInt(monthString));
				}
				catch (IllegalArgumentException ex)
				{
					m_month = -1;
				}
			}
			else
			{
				m_month = -1;
			}	
				
			if (yearString != null && yearString.length() > 0)
			{
				try
				{
					setYear(Integer.parseInt(yearString));
				}
				catch (NumberFormatException ex)
				{
					m_year = -1;
				}

			}
			else
			{
				m_year = -1;
			}	
		}
		//If the year, month and day values are defined but inconsistent then
		//reset the day to the unset state
		if (!(getYear() == -1 || getMonth() == -1 || getDay() == -1))
		{
			// An impossible combination such as 30 February unsets only the day. The date then
			// formats to null, and the value becomes m_strInValidValue because a day string was
			// posted.
			if (!isValidDate())
			{
				m_day = -1;
			}
		}
		
		//Format the date using the configured default date type
		if (strDate == null)
		{
			strDate = toDateString(getDefaultDateType());
		}
		// Null here means no valid date. Input that was posted but unusable shows "Invalid"; empty
		// input shows the MSG_DATE prompt.
		if (strDate == null)
		{
			if ((dateString != null && dateString.length() > 0) ||
				(dayString != null && dayString.length() > 0)   ||
				(monthString != null && monthString.length() > 0) ||
				(yearString != null && yearString.length() > 0))
			{
				strDate = m_strInValidValue;
			}
			else
			{
				strDate = DateInputTag.getString("MSG_DATE");
			}
		}
		setValue(strDate);
	}


	/**
	 * Formats the date value of this DateInput using the specified format.
	 * @return String The formated date value--or null if a valid value is not set.
	 * @param dateFormat Date format definition--the value should be either 
	 * DF_SHORT, DF_MEDIUM, or DF_LONG.
	 * @exclude
	 */
    public String toDateString(int dateFormat)
    {
        // DF_FULL (0) is accepted here, unlike in setDateFormat.
        if (dateFormat != DF_SHORT && dateFormat != DF_MEDIUM && dateFormat != DF_LONG && dateFormat != DF_FULL)
			throw new IllegalArgumentException("dateFormat argument should be either DF_SHORT, DF_MEDIUM," + " DF_LONG or DF_FULL");
		if (!isValidDate())
		{
			return null;
		}
		return DateUtil.getDateFormat(dateFormat).format(toDate());
    }

	/**
	 * Returns this DateInput date value as a java.util.Date. If the date or time
	 * values are not set (to valid values), this method returns null.
	 * @return Date The date value of this DateInput expressed as a java.util.Date;
	 * or null of month, day, and/or year values are not set.
	 * @exclude
	 */
	public java.util.Date toDate()
	{
		if (isValidDate())
		{
 			// Only year, month and day are set. The returned Date keeps the current time of day,
 			// including milliseconds.
 			Calendar cal = Calendar.getInstance(LocaleService.getLocale());
 			cal.set(getYear(), getMonth() - 1, getDay());
			return cal.getTime();
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * This method is used to find out if current input is a valid date.
	 * @return boolean true is valid. 
	 * @exclude
	 */
	public boolean isValidDate()
	{
		boolean isValidDate = true;
		if (!m_fIsValidDateString || getYear() == -1 || getMonth() == -1 ||
					 getDay() == -1)
		{
			isValidDate = false;
		}
		else
		{
			// Calendar is lenient, so out-of-range fields roll over. Reading the fields back
			// detects that. For example, 2023, month 2, day 30 becomes March 2, the day no longer
			// matches, and the date is rejected.
			Calendar cal = Calendar.getInstance(LocaleService.getLocale());
 			cal.set(getYear(), getMonth() - 1, getDay());
			// Setting the time forces the fields to be recomputed from the rolled-over instant
			// before they are compared.
			cal.setTime(cal.getTime());
			if (cal.get(Calendar.DATE) != getDay() ||
				(cal.get(Calendar.MONTH) + 1) != getMonth() ||
				cal.get(Calendar.YEAR) != getYear())
			{
				isValidDate = false;
			}
		}
		return isValidDate;
	}

	/**
	 * Tries to parse input string as a long value and creates a date from it.
	 * Returns null if a long date could not be recognized in the date string.
	 * @param dateString The input string. 
	 * @exclude
	 */
	static Date tryParseDateAsLong(String dateString)
	{		
		//check dateString is a long value, if yes, set the date
		int length = dateString.length();
		// A '-' is accepted only as the first character. The digits are taken as milliseconds
		// since the epoch.
		boolean isLong = true;
		char c;
		for (int i = 0; i<length; i++)
		{
			c = dateString.charAt(i);
			if (!(Character.isDigit(c) || (i == 0 && (c == '-'))))
			{
				isLong = false;
				break;
			}
		}
		Date dateLong = null;
		if (isLong)
		{
			try
			{
				// An empty string, a lone "-", or a value beyond long range throws
				// NumberFormatException here, and the method then returns null.
				long date = Long.parseLong(dateString);
				dateLong = new Date(date);
			}
			catch (NumberFormatException nfe)
			{
 				 	
			}
		}
		return dateLong;
	}

	/**
	 * This method is used to find out if current input dat is set by user.
	 * This method could be useful for validation.
	 * @return boolean True means not set, false means has been set. 
	 * @exclude
	 */
	public boolean isUndefinedDate()
	{
		boolean isUndefined = true;
		String dateString = getValue();
		// "Invalid" and any other text except the MSG_DATE prompt count as defined.
		if (dateString != null && dateString.length() > 0 && 
			!dateString.equals(DateInputTag.getString("MSG_DATE")))
		{
			isUndefined = false;
		}
		return isUndefined;
	}

	/**
	 * Returns whether this control can accept focus.
	 * @return <code>true</code> if the control is enabled and visible.
	 * @exclude 
	 */
	public boolean canAcceptFocus()
	{
		return isEnabled() && isVisible();
	}

	/**
	 * Returns default date type.
	 * @see DateInput#DF_FULL
	 * @see DateInput#DF_LONG
	 * @see DateInput#DF_MEDIUM
	 * @see DateInput#DF_SHORT
	 */
	private int getDefaultDateType()
	{
		// The lookup uses an empty Context. A missing or unrecognised value gives DF_SHORT.
		int defaultType = DF_SHORT;
		String type = ConfigService.getConfigLookup().lookupString(
						DEFALUT_DATE_TYPE_CONFIG, new Context());
		if (MEDIUM.equals(type))
		{
			defaultType = DF_MEDIUM;
		}
		else if (LONG.equals(type))
		{
			defaultType = DF_LONG;
		}
		else if (FULL.equals(type))
		{
			defaultType = DF_FULL;
		}
		return defaultType;
	}
}

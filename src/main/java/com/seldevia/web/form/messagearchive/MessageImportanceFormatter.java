package com.seldevia.web.form.messagearchive;

import com.seldevia.web.form.control.format.ValueFormatter;

/**
 * A "friendly value" formatter for Message Archive objects. Importance value is
 * converted to a friendly 'label' between High/Normal/Low. Semantics associated
 * with those labels are to be determined by the application being displayed to.
 * The Normal/Low/Hi labels can also be replaced through the setters.
 * 
 * 
 */
public class MessageImportanceFormatter extends ValueFormatter
{
	private String m_strNormalNlsId = null;
	private String m_strLowNlsId = null;
	private String m_strHiNlsId = null;
	private static final String STR_NORMAL = "Normal";
	private static final String STR_LOW = "Low";
	private static final String STR_HI = "High";

	/**
	 * format incoming value.
	 */
	public String format(String strToFormat)
	{
		String strOut = "";
		if (strToFormat != null)
		{
			// Only "1", "2" and "3" are mapped, to Low, Normal and High. Any other value, or null,
			// formats to an empty string.
			if (strToFormat.equals("1"))
				strOut = getLowNlsValue();
			else if (strToFormat.equals("2"))
				strOut = getNormalNlsValue();
			else if (strToFormat.equals("3"))
				strOut = getHiNlsValue();
		}
		return (strOut);
	}
	/**
	 * Set label identifying the correct nls string.
	 * @param strLowNlsId Low importance string
	 */
	public void setLowNlsValue(String strLowNlsId)
	{
		// Despite the parameter name, the stored value is shown as given, so it should be display
		// text rather than an id.
		m_strLowNlsId = strLowNlsId;
	}
	/**
	 * Set label identifying the correct nls string.
	 * @param strNormalNlsId Normal Importance string
	 */
	public void setNormalNlsValue(String strNormalNlsId)
	{
		m_strNormalNlsId = strNormalNlsId;
	}
	/**
	 * Set label identifying the correct nls string.
	 * @param strHiNlsId Hi Importance string
	 */
	public void setHiNlsValue(String strHiNlsId)
	{
		m_strHiNlsId = strHiNlsId;
	}
	/**
	 * Return string associated with Low Importance value.
	 * 
	 * @return String Low importance string
	 */
	public String getLowNlsValue()
	{
		// Falls back to the built-in English label when no replacement has been set.
		String strLow = STR_LOW;
		if (m_strLowNlsId != null)
			strLow = m_strLowNlsId;
		return strLow;
	}

	/**
	 * Return string associated with Normal Importance value.
	 * 
	 * @return String Normal Importance string
	 */
	public String getNormalNlsValue()
	{
		// Falls back to "Normal" when no replacement has been set.
		String strNormal = STR_NORMAL;
		if (m_strNormalNlsId != null)
			strNormal = m_strNormalNlsId;
		return strNormal;
	}
	/**
	 * Return string associated with Hi Importance value.
	 * @return String Hi Importance string
	 */
	public String getHiNlsValue()
	{
		// Falls back to "High" when no replacement has been set.
		String strHi = STR_HI;
		if (m_strHiNlsId != null)
			strHi = m_strHiNlsId;
		return strHi;
	}
}

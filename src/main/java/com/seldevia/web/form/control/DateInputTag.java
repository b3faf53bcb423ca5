package com.seldevia.web.form.control;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.jsp.JspWriter;

/**
 * This tag represents a DateInput control. The date is rendered either as a text field
 * (date selector "calendar") or as day, month and year drop down lists in the order of the
 * current locale (date selector "fields").
 */
public class DateInputTag extends StringInputControlTag
{
    /**
     * The text field is never narrower than this once a width is given. Each drop down list is
     * never narrower than MIN_DATE_FIELD_WIDTH.
     */
    static protected final int MIN_DATE_TEXT_WIDTH = 95;
    static protected final int MIN_DATE_FIELD_WIDTH = 45;

    private static NlsResourceBundle s_resourceBundle = new NlsResourceBundle("com.seldevia.web.form.control.DateTimeNlsProp");
    /**
     * Cache of locale to (key to string) maps.
     */
    private static Map s_stringCache = new HashMap(7);

    private String m_strWidth = null;
    private String m_strDay = null;
    private String m_strMonth = null;
    private String m_strYear = null;
    private String m_strFromYear = null;
    private String m_strToYear = null;
    private String m_strDateSelector = null;
    private String m_strDateFormat = null;

    /**
     * Creates a new DateInput tag.
     */
    public DateInputTag()
    {
        super();
    }

    /**
     * Clears the tag specific properties.
     */
    public void release()
    {
        // Tag instances can be reused by the container, so every attribute goes back to unset.
        super.release();
        m_strWidth = null;
        m_strDay = null;
        m_strMonth = null;
        m_strYear = null;
        m_strFromYear = null;
        m_strToYear = null;
        m_strDateSelector = null;
        m_strDateFormat = null;
    }

    /**
     * Sets the width (in pixels) of the date input.
     */
    public void setWidth(String width)
    {
        m_strWidth = width;
    }

    /**
     * Sets the initial day (1..31).
     */
    public void setDay(String day)
    {
        m_strDay = day;
    }

    /**
     * Sets the initial month (1..12).
     */
    public void setMonth(String month)
    {
        m_strMonth = month;
    }

    /**
     * Sets the initial year.
     */
    public void setYear(String year)
    {
        m_strYear = year;
    }

    /**
     * Sets the first year of the year list.
     */
    public void setFromyear(String fromYear)
    {
        m_strFromYear = fromYear;
    }

    /**
     * Sets the last year of the year list.
     */
    public void setToyear(String toYear)
    {
        m_strToYear = toYear;
    }

    /**
     * Sets the date selector: 'fields' or 'calendar'.
     */
    public void setDateselector(String dateSelector)
    {
        m_strDateSelector = dateSelector;
    }

    /**
     * Sets the date format: 'short', 'medium' or 'long'.
     */
    public void setDateformat(String dateFormat)
    {
        m_strDateFormat = dateFormat;
    }

    /**
     * Gets control class (DateInput)
     */
    protected Class getControlClass()
    {
        return DateInput.class;
    }

    /**
     * The date input handles its data field itself, as a time in milliseconds.
     */
    protected boolean isDatafieldHandlerClass(Class clazz)
    {
        // Called with DateInputTag.class, so it is true here. An override that returns false there
        // keeps the data field away from this class.
        return clazz.equals(DateInputTag.class);
    }

    /**
     * Registers the values of the date attributes set on the tag.
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);

        DateInput dateInput = (DateInput)control;

        if (m_strWidth != null && m_strWidth.length() > 0)
        {
            dateInput.setWidth(m_strWidth);
        }
        if (m_strFromYear != null && m_strFromYear.length() > 0)
        {
            dateInput.setFromYear(m_strFromYear);
        }
        if (m_strToYear != null && m_strToYear.length() > 0)
        {
            dateInput.setToYear(m_strToYear);
        }

        // A missing attribute keeps the control's default. Matching ignores case, and an unknown
        // value fails at once.
        if (m_strDateSelector != null)
        {
            if (m_strDateSelector.equalsIgnoreCase("fields"))
            {
                dateInput.setDateSelector(DateInput.DS_FIELDS);
            }
            else if (m_strDateSelector.equalsIgnoreCase("calendar"))
            {
                dateInput.setDateSelector(DateInput.DS_CALENDAR);
            }
            else
            {
                throw new WrapperRuntimeException("dateinput tag 'dateselector' attribute value must be 'fields' or 'calendar'");
            }
        }

        if (m_strDateFormat != null)
        {
            if (m_strDateFormat.equalsIgnoreCase("short"))
            {
                dateInput.setDateFormat(DateInput.DF_SHORT);
            }
            else if (m_strDateFormat.equalsIgnoreCase("medium"))
            {
                dateInput.setDateFormat(DateInput.DF_MEDIUM);
            }
            else if (m_strDateFormat.equalsIgnoreCase("long"))
            {
                dateInput.setDateFormat(DateInput.DF_LONG);
            }
            else
            {
                throw new WrapperRuntimeException("dateinput tag 'dateformat' attribute value must be 'short', 'medium' or 'long'");
            }
        }

        // Initial day, month and year
        boolean bDateSet = false;
        if (m_strYear != null && m_strYear.length() > 0)
        {
            dateInput.setYear(m_strYear);
            bDateSet = true;
        }
        if (m_strMonth != null && m_strMonth.length() > 0)
        {
            dateInput.setMonth(m_strMonth);
            bDateSet = true;
        }
        if (m_strDay != null && m_strDay.length() > 0)
        {
            dateInput.setDay(m_strDay);
            bDateSet = true;
        }

        // The data field value is a time in milliseconds or a date string.
        if (getDatafield() != null && isDatafieldHandlerClass(DateInputTag.class))
        {
            String strDate = resolveDatafield(getDatafield());
            if (strDate != null && strDate.length() > 0)
            {
                // A time in milliseconds is tried first, then the formats of the current locale.
                Date date = DateInput.tryParseDateAsLong(strDate);
                if (date == null)
                {
                    Calendar cal = parseDate(strDate);
                    if (cal != null)
                        date = cal.getTime();
                }
                if (date != null)
                {
                    dateInput.setValue(date);
                    // The data field value wins, so the attribute parts are not turned into a
                    // value string.
                    bDateSet = false;
                }
            }
        }

        if (bDateSet)
        {
            // The value becomes the parts in the short format. If toDateString returns null, the
            // value is left as it was.
            String value = dateInput.toDateString(DateInput.DF_SHORT);
            if (value != null)
                dateInput.setValue(value);
        }
    }

    /**
     * Renders the date input.
     */
    protected void renderEnd(JspWriter writer) throws IOException
    {
        DateInput dateInput = (DateInput)getControl();
        // An invisible control renders nothing, not even the span.
        if (!dateInput.isVisible())
        {
            return;
        }

        writer.print("<span class=\"dateInput\"");
        String toolTip = dateInput.getToolTip();
        if (toolTip != null)
        {
            writer.print(" title=\"");
            writer.print(SafeHTMLString.escapeAttribute(toolTip));
            writer.print("\"");
        }
        writer.print(">");
        renderDate(writer, dateInput, dateInput.getWidth());
        writer.print("</span>");
    }

    /**
     * Renders the date part, as fields or as a text field depending on the date selector.
     * @param writer the jsp writer
     * @param ctrl the date input
     * @param width the width in pixels (0 for the default)
     */
    protected void renderDate(JspWriter writer, DateInput ctrl, int width) throws IOException
    {
        if (ctrl.getDateSelectorType() == DateInput.DS_FIELDS)
        {
            renderFields(writer, ctrl, width);
        }
        else
        {
            renderCalendar(writer, ctrl, width);
        }
    }

    /**
     * Renders the date as a text field holding the formatted date; the value posted back is parsed
     * with the formats of the current locale.
     * @param writer the jsp writer
     * @param ctrl the date input
     * @param width the width in pixels (0 for the default)
     */
    protected void renderCalendar(JspWriter writer, DateInput ctrl, int width) throws IOException
    {
        StringBuffer buffer = new StringBuffer(256);
        String cssClass = ctrl.getCssClass();
        String cssStyle = ctrl.getCssStyle();

        buffer.append("<input type='text' ").append(renderNameAndId(ctrl, DateInput.PROPERTY_DATE));

        String strToolTip = ctrl.getToolTip();
        if (strToolTip == null)
        {
            // With no tool tip, the expected pattern is shown, for example "M/d/yy".
            strToolTip = getDatePattern(ctrl.getDateFormat());
        }
        buffer.append(" title=\"").append(SafeHTMLString.escapeAttribute(strToolTip)).append("\"");

        if (cssClass != null)
        {
            buffer.append(" class='").append(cssClass).append("'");
        }
        if (cssStyle != null)
        {
            buffer.append(" style='").append(cssStyle).append("'");
        }

        renderTabIndex(buffer);

        String strDate = ctrl.toDateString(ctrl.getDateFormat());
        if (strDate == null)
        {
            strDate = ctrl.getValue();
        }
        if (strDate == null || strDate.length() == 0)
        {
            // An empty date shows the MSG_DATE resource text as the field value.
            strDate = getString("MSG_DATE");
        }
        buffer.append(" value='").append(formatAttribute(strDate)).append("'");

        if (width > 0)
        {
            // A width of 60 is raised to 95. A width of 0 adds no width style.
            buffer.append(" style='width:").append(Math.max(width, MIN_DATE_TEXT_WIDTH)).append("px'");
        }

        if (!ctrl.isEnabled())
        {
            buffer.append(" disabled='true'");
        }

        renderEventArg(buffer, "onchange", DateInput.EVENT_ONSELECT);

        buffer.append("/>");
        writer.print(buffer.toString());
    }

    /**
     * Renders day, month and year drop down lists in the order of the short date pattern of the
     * current locale.
     * @param writer the jsp writer
     * @param ctrl the date input
     * @param width the width in pixels (0 for the default)
     */
    protected void renderFields(JspWriter writer, DateInput ctrl, int width) throws IOException
    {
        StringBuffer buffer = new StringBuffer(1024);
        Locale locale = LocaleService.getLocale();
        // The width is shared by three lists. For width 120 each list gets 40, which is raised to
        // 45.
        int nFieldWidth = width > 0 ? Math.max(width / 3, MIN_DATE_FIELD_WIDTH) : 0;

        // The list order follows the short pattern. "dd.MM.yy" gives day, month and year,
        // separated by ".".
        DateFormatTokenizer tokenizer = new DateFormatTokenizer(getDatePattern(DateInput.DF_SHORT));
        boolean bFieldRendered = false;
        String separator = "";
        while (tokenizer.hasMoreTokens())
        {
            String strToken = tokenizer.nextToken();
            // Tokens are never empty, so charAt(0) always exists.
            char c = strToken.charAt(0);
            // Other pattern letters, such as an era, are skipped.
            if (c == 'd' || c == 'M' || c == 'y')
            {
                buffer.append(separator);
                // A separator is only written before a following field, so separators before the
                // first field and after the last are dropped.
                separator = "";
                if (c == 'd')
                {
                    // Always 31 days, whatever month is selected.
                    String[] labels = new String[31];
                    for (int i = 0; i < 31; i++)
                        labels[i] = String.valueOf(i + 1);
                    renderDateField(buffer, ctrl, DateInput.PROPERTY_DAY, 1, labels, "MSG_DAY", nFieldWidth, ctrl.getDay());
                }
                else if (c == 'M')
                {
                    // getShortMonths can return a thirteenth entry, so only the first twelve are
                    // used. The option values run from 1 to 12.
                    String[] months = new DateFormatSymbols(locale).getShortMonths();
                    String[] labels = new String[12];
                    for (int i = 0; i < 12; i++)
                        labels[i] = months[i];
                    renderDateField(buffer, ctrl, DateInput.PROPERTY_MONTH, 1, labels, "MSG_MONTH", nFieldWidth, ctrl.getMonth());
                }
                else
                {
                    int fromYear = ctrl.getFromYear();
                    // A last year before the first year gives one option, the first year. This
                    // also keeps the array size positive.
                    int toYear = Math.max(fromYear, ctrl.getToYear());
                    String[] labels = new String[toYear - fromYear + 1];
                    for (int i = 0; i < labels.length; i++)
                        labels[i] = String.valueOf(fromYear + i);
                    // nStart is the first year, so each option value is the year itself.
                    renderDateField(buffer, ctrl, DateInput.PROPERTY_YEAR, fromYear, labels, "MSG_YEAR", nFieldWidth, ctrl.getYear());
                }
                bFieldRendered = true;
            }
            else if (bFieldRendered && !Character.isLetter(c))
            {
                // Separators are only reproduced between fields
                separator += strToken;
            }
        }
        writer.print(buffer.toString());
    }

    /**
     * Renders one date field as a drop down list whose option values run from nStart on.
     */
    private void renderDateField(StringBuffer buffer, DateInput ctrl, String strFieldType, int nStart,
                                 String[] labels, String strTitleResKey, int fieldWidth, int nSelected)
    {
        String cssClass = ctrl.getCssClass();
        String cssStyle = ctrl.getCssStyle();

        buffer.append("<select ").append(renderNameAndId(ctrl, strFieldType));

        String strToolTip = ctrl.getToolTip();
        if (strToolTip == null)
        {
            strToolTip = getString(strTitleResKey);
        }
        else
        {
            // An own tool tip is kept and the field name is added to it, for example "Start Day".
            strToolTip = strToolTip + " " + getString(strTitleResKey);
        }
        buffer.append(" title=\"").append(SafeHTMLString.escapeAttribute(strToolTip)).append("\"");

        if (cssClass != null)
        {
            buffer.append(" class='").append(convertCssClass(cssClass)).append("'");
        }
        if (cssStyle != null)
        {
            buffer.append(" style='").append(cssStyle).append("'");
        }

        renderTabIndex(buffer);
        // Explicit size 0, written unconditionally before the optional width style.
        buffer.append(" size=0");

        if (!ctrl.isEnabled())
        {
            buffer.append(" disabled='true'");
        }
        if (fieldWidth > 0)
        {
            buffer.append(" style='width:").append(fieldWidth).append("px'");
        }

        renderEventArg(buffer, "onchange", DateInput.EVENT_ONSELECT);

        buffer.append(">");

        // The leading empty option leaves the field unset.
        buffer.append("<option value=''>").append(SafeHTMLString.escapeText(getString(strTitleResKey))).append("</option>");
        for (int i = 0; i < labels.length; i++)
        {
            int nValue = nStart + i;
            buffer.append("<option value='").append(nValue).append("'");
            if (nValue == nSelected)
            {
                buffer.append(" SELECTED");
            }
            buffer.append(">").append(SafeHTMLString.escapeText(labels[i])).append("</option>");
        }
        buffer.append("</select>");
    }

    /**
     * Returns the date pattern of the given date format in the current locale, e.g. "M/d/yy".
     */
    protected static String getDatePattern(int nDateFormat)
    {
        DateFormat format = DateFormat.getDateInstance(nDateFormat, LocaleService.getLocale());
        if (format instanceof SimpleDateFormat)
            return ((SimpleDateFormat)format).toPattern();
        return "M/d/yy";
    }

    /**
     * Returns the string of the given key from the date and time resources, in the current locale.
     */
    public static String getString(String key)
    {
        Locale locale = LocaleService.getLocale();
        String val;
        // Lookup and load happen under one lock, so each key is loaded once per locale.
        synchronized (s_stringCache)
        {
            Map map = (Map)s_stringCache.get(locale);
            if (map == null)
            {
                map = new HashMap(17);
                s_stringCache.put(locale, map);
            }
            val = (String)map.get(key);
            if (val == null)
            {
                val = s_resourceBundle.getString(key, locale);
                map.put(key, val);
            }
        }
        return val;
    }

    /**
     * Parses a date string: a time in milliseconds, or a date in the short, medium, long or full
     * format of the current locale.
     * @return the calendar set to the date, or null if the string is no valid date
     */
    public static Calendar parseDate(String dateString)
    {
        if (dateString == null)
            return null;
        String strDate = dateString.trim();
        if (strDate.length() == 0)
            return null;

        Locale locale = LocaleService.getLocale();
        // Tried before any format, so a string of digits is first read as milliseconds.
        Date date = DateInput.tryParseDateAsLong(strDate);
        if (date == null)
        {
            // The shortest style is tried first, and the first style that reads the whole string
            // wins.
            int[] styles = new int[] {DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL};
            for (int i = 0; i < styles.length && date == null; i++)
            {
                DateFormat format = DateFormat.getDateInstance(styles[i], locale);
                // Non-lenient parsing rejects values out of range, such as a month of 13, instead
                // of rolling them over.
                format.setLenient(false);
                ParsePosition pos = new ParsePosition(0);
                // With a ParsePosition, a failed parse returns null instead of throwing.
                Date parsed = format.parse(strDate, pos);
                // The whole string must be a date.
                if (parsed != null && pos.getIndex() == strDate.length())
                    date = parsed;
            }
        }
        if (date == null)
            return null;

        // Calendar in the current locale and the default time zone.
        Calendar cal = Calendar.getInstance(locale);
        cal.setTime(date);
        return cal;
    }

    /**
     * Returns the index of the first digit in str at or after nPos, or -1 if there is none.
     */
    protected static int indexOfDigit(String str, int nPos)
    {
        if (str == null)
            return -1;
        // A negative start counts as 0. A start past the end gives -1.
        for (int i = Math.max(0, nPos); i < str.length(); i++)
        {
            if (Character.isDigit(str.charAt(i)))
                return i;
        }
        return -1;
    }

    /**
     * Parses the digits of str that start at nPos.
     * @return the number, or -1 if there is no digit at nPos
     */
    protected static int parseInt(String str, int nPos)
    {
        // str must not be null. For "x12/5" at 1 the result is 12, and a start past the end gives
        // -1.
        int nEnd = nPos;
        while (nEnd < str.length() && Character.isDigit(str.charAt(nEnd)))
            nEnd++;
        if (nEnd == nPos)
            return -1;
        try
        {
            return Integer.parseInt(str.substring(nPos, nEnd));
        }
        catch (NumberFormatException e)
        {
            // A run of digits too long for an int also gives -1.
            return -1;
        }
    }

    /**
     * Splits a date or time format (a pattern such as "dd.MM.yyyy" or a sample such as
     * "XX:YY:ZZ PM") into tokens: each token is a run of one repeated character, so "XX", "MM"
     * and "yyyy" are tokens and so is each separator.
     */
    public static class DateFormatTokenizer
    {
        private final String m_strFormat;
        private int m_nPos = 0;

        public DateFormatTokenizer(String strFormat)
        {
            // A null format has no tokens.
            m_strFormat = strFormat != null ? strFormat : "";
        }

        public boolean hasMoreTokens()
        {
            return m_nPos < m_strFormat.length();
        }

        public String nextToken()
        {
            // Reading past the last token throws instead of returning an empty string.
            if (!hasMoreTokens())
                throw new java.util.NoSuchElementException();
            int nStart = m_nPos;
            char c = m_strFormat.charAt(m_nPos);
            while (m_nPos < m_strFormat.length() && m_strFormat.charAt(m_nPos) == c)
                m_nPos++;
            return m_strFormat.substring(nStart, m_nPos);
        }
    }
}

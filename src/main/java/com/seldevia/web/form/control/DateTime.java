package com.seldevia.web.form.control;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.util.DateUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletRequest;

/**
 * A compound control that provides a user interface to capture a date and time value.
 */
public class DateTime extends DateInput {
    /**
     * These values equal the java.text.DateFormat style constants (FULL 0, LONG 1, MEDIUM 2, SHORT
     * 3), since toTimeString passes them straight to DateFormat.getTimeInstance; renumbering them
     * changes the formatting.
     */
    public static final int TF_SHORT = 3;
    public static final int TF_MEDIUM = 2;
    public static final int TF_LONG = 1;
    public static final int TF_FULL = 0;

    public static final int TS_FIELDS = 1;
    public static final int TS_LIST = 0;
    public static final int TS_TEXT = 2;

    public static final String PROPERTY_TIME = "time"; //$NON-NLS-1$
    public static final String PROPERTY_HOUR = "hour"; //$NON-NLS-1$
    public static final String PROPERTY_MINUTE = "minute"; //$NON-NLS-1$
    public static final String PROPERTY_SECOND = "second"; //$NON-NLS-1$

    /**
     * A value of -1 marks a time part as not set; isValidTime, toDate and toTimeString all rely on
     * this sentinel.
     */
    private int m_hour = -1;
    private int m_minute = -1;
    private int m_second = -1;
    /**
     * Runs during construction, so every new control does a configuration lookup.
     */
    private int m_timeFormat = getDefaultDateFormat();
    private int m_timeSelector = TS_FIELDS;
    private int m_timeStep = 0;
    private String m_strFromTime = "8:00"; //$NON-NLS-1$
    private String m_strToTime = "18:00"; //$NON-NLS-1$
    private static final String DEFALUT_DATE_TYPE_CONFIG = "datetimecontrolconfig.datetime.default_type";
    private static final String SHORT = "short";
    private static final String LONG = "long";
    private static final String FULL = "full";

    /**
     * Returns the hour value.
     *
     * @return the hour value
     */
    public int getHour() {
        return m_hour;
    }

    /**
     * Sets the hour value.
     *
     * @param hour the hour value
     */
    public void setHour(int hour) {
        if (hour >= 0 && hour <= 23)
            m_hour = hour;
        else
            throw new IllegalArgumentException("argument must be in the range 0..23"); //$NON-NLS-1$
    }

    /**
     * Returns the minute value.
     *
     * @return the minute value
     */
    public int getMinute() {
        return m_minute;
    }

    /**
     * Sets the minute value.
     *
     * @param minute the minute value
     */
    public void setMinute(int minute) {
        if (minute >= 0 && minute <= 59)
            m_minute = minute;
        else
            throw new IllegalArgumentException("argument must be in the range 0..59"); //$NON-NLS-1$
    }

    /**
     * Returns the second value.
     *
     * @return the second value
     */
    public int getSecond() {
        return m_second;
    }

    /**
     * Sets the second value.
     *
     * @param second the second value
     */
    public void setSecond(int second) {
        if (second >= 0 && second <= 59)
            m_second = second;
        else
            throw new IllegalArgumentException("argument must be in the range 0..59"); //$NON-NLS-1$
    }

    /**
     * Returns the time selection method used by the control.
     *
     * @return the time selection method used by the control.
     */
    public int getTimeSelector() {
        return m_timeSelector;
    }

    /**
     * Sets the time selection method used by the control.
     *
     * @param timeSelector the time selection method used by the control
     */
    public void setTimeSelector(int timeSelector) {
        if (timeSelector == TS_TEXT || timeSelector == TS_LIST || timeSelector == TS_FIELDS)
            m_timeSelector = timeSelector;
        else
            throw new IllegalArgumentException("'timeSelector' argument value must be TS_TEXT, TS_LIST or TS_FIELDS"); //$NON-NLS-1$
    }

    /**
     * Returns the time format that should be used by the control.
     *
     * @return the time format that should be used by the control
     */
    public int getTimeFormat() {
        return m_timeFormat;
    }

    /**
     * Sets the time format that should be used by the control.
     *
     * @param timeFormat the time format that should be used by the control
     */
    public void setTimeFormat(int timeFormat) {
        if (timeFormat == TF_SHORT || timeFormat == TF_MEDIUM ||
            timeFormat == TF_LONG || timeFormat == TF_FULL)
            m_timeFormat = timeFormat;
        else
            throw new IllegalArgumentException("'timeFormat' argument value must be TF_SHORT, TF_MEDIUM or TF_LONG"); //$NON-NLS-1$
    }

    /**
     * Returns the increment between available time values to use in the list.
     *
     * @return the increment between available time values to use in the list
     */
    public int getTimeStep() {
        return m_timeStep;
    }

    /**
     * Sets the step between time entries in the time list
     *
     * @param timeStep the step to use between time entries in the time list
     */
    public void setTimeStep(int timeStep) {
        // Zero is accepted here as well as positive steps.
        if (timeStep >= 0)
            m_timeStep = timeStep;
        else
            throw new IllegalArgumentException("argument must be 1 or more"); //$NON-NLS-1$
    }

    /**
     * Returns the start time of the list.
     *
     * @return the start time of the list
     */
    public String getFromTime() {
        return m_strFromTime;
    }

    /**
     * Sets the start time of the list
     *
     * @param fromTime the start time of the list
     */
    public void setFromTime(String fromTime) {
        // The time is validated with DateTimeTag.parseTime, but the original string is what gets
        // stored.
        if (DateTimeTag.parseTime(fromTime) != null)
            m_strFromTime = fromTime;
        else
            throw new IllegalArgumentException("'strFromTime' argument is not a valid time"); //$NON-NLS-1$
    }

    /**
     * Returns the end time for the time list.
     *
     * @return the end time for the time list
     */
    public String getToTime() {
        return m_strToTime;
    }

    /**
     * Sets the end time for the time list
     *
     * @param toTime the end time for the time list
     */
    public void setToTime(String toTime) {
        if (DateTimeTag.parseTime(toTime) != null)
            m_strToTime = toTime;
        else
            throw new IllegalArgumentException("'strToTime' argument is not a valid time"); //$NON-NLS-1$
    }

    /**
     * The date must not be null, because Calendar.setTime dereferences it. The stored value is
     * rebuilt from the parts just set.
     */
    public void setValue(Date date) {
        Calendar calendar = DateUtil.getCalendar();
        calendar.setTime(date);
        setYear(calendar.get(Calendar.YEAR));
        // Calendar months are 0-based and this control's are 1-based, so March arrives as 2 and is
        // stored as 3.
        setMonth(calendar.get(Calendar.MONTH) + 1);
        setDay(calendar.get(Calendar.DAY_OF_MONTH));
        setHour(calendar.get(Calendar.HOUR_OF_DAY));
        setMinute(calendar.get(Calendar.MINUTE));
        setSecond(calendar.get(Calendar.SECOND));
        setValue(toDateTimeString(TF_SHORT, TF_MEDIUM));
    }

    /**
     * Clears the date and time value.
     */
    public void clear() {
        // The parent clears the date; the time parts are then reset to the unset sentinel.
        super.clear();
        m_hour = -1;
        m_minute = -1;
        m_second = -1;
    }

    /**
     * Sets the hour value.
     *
     * @param strHour the hour value as string
     */
    public void setHour(String strHour) {
        // Integer.parseInt throws NumberFormatException for null or non-numeric text; a number
        // outside 0..23 is then rejected by setHour(int).
        setHour(Integer.parseInt(strHour));
    }

    /**
     * Sets the minute value.
     *
     * @param strMinute the minute value as string
     */
    public void setMinute(String strMinute) {
        setMinute(Integer.parseInt(strMinute));
    }

    /**
     * Sets the second value.
     *
     * @param strSecond the second value as string
     */
    public void setSecond(String strSecond) {
        setSecond(Integer.parseInt(strSecond));
    }

    /**
     * This method is called to update the state of the control with the values from the
     * current request.
     */
    public void updateStateFromRequest() {
        ServletRequest request = getPageContext().getRequest();
        String strTime = request.getParameter(getNonRenderElementName(PROPERTY_TIME));
        String strHH = request.getParameter(getNonRenderElementName(PROPERTY_HOUR));
        String strMM = request.getParameter(getNonRenderElementName(PROPERTY_MINUTE));
        String strSS = request.getParameter(getNonRenderElementName(PROPERTY_SECOND));
        // Only acts when the request carries at least one time parameter; otherwise both the date
        // and the time keep their previous state.
        if (strTime != null || strHH != null || strMM != null || strSS != null) {
            super.updateStateFromRequest();
            // A non-empty combined time field takes precedence, and the separate hour, minute and
            // second fields are then ignored. An unparseable time string leaves the previous time
            // parts unchanged.
            if (strTime != null && strTime.length() > 0) {
                Calendar c = DateTimeTag.parseTime(strTime);
                if (c != null) {
                    setHour(c.get(Calendar.HOUR_OF_DAY));
                    setMinute(c.get(Calendar.MINUTE));
                    setSecond(c.get(Calendar.SECOND));
                }
            } else {
                if (strHH != null && strHH.length() > 0) {
                    try {
                        setHour(Integer.parseInt(strHH));
                    } catch (IllegalArgumentException ex) {
                        // A non-numeric hour also clears minute and second, so no gapped
                        // combination that isValidTime would reject is left behind.
                        m_hour = -1;
                        m_minute = -1;
                        m_second = -1;
                    }
                } else
                    m_hour = -1;
                if (strMM != null && strMM.length() > 0) {
                    try {
                        setMinute(Integer.parseInt(strMM));
                    } catch (IllegalArgumentException ex) {
                        // A non-numeric minute clears the second for the same reason.
                        m_minute = -1;
                        m_second = -1;
                    }
                } else
                    m_minute = -1;
                if (strSS != null && strSS.length() > 0) {
                    try {
                        setSecond(Integer.parseInt(strSS));
                    } catch (IllegalArgumentException ex) {
                        m_second = -1;
                    }
                } else
                    m_second = -1;
            }
            // Returns null while the date part is invalid, in which case the value string kept by
            // the parent is stored again unchanged.
            String dateTimeString = toDateTimeString(TF_SHORT, TF_MEDIUM);
            if (dateTimeString == null)
                dateTimeString = super.getValue();
            setValue(dateTimeString);
        }
    }

    /**
     * Returns the date object corresponding to the current date and time value.
     *
     * @return the date object corresponding to the current date and time value
     */
    public Date toDate() {
        if (isValidDate()) {
            Calendar calendar = DateUtil.getCalendar();
            // Unset parts become 0, so hour 14 alone gives 14:00:00. An invalid time combination
            // falls back to midnight rather than making the whole date null.
            if (isValidTime())
                calendar.set(getYear(), getMonth() - 1, getDay(),
                    Math.max(0, getHour()), Math.max(0, getMinute()),
                    Math.max(0, getSecond()));
            else
                calendar.set(getYear(), getMonth() - 1, getDay(), 0, 0, 0);
            return calendar.getTime();
        } else {
            return null;
        }
    }

    /**
     * Returns the date and time string using the given date and time format.
     *
     * @param iDateFormat the date format that should be used
     * @param iTimeFormat the time format that should be used
     * @return the date and time string using the given date and time format
     * @see DateTime#toValue(Date)
     */
    public String toDateTimeString(int iDateFormat, int iTimeFormat) {
        if (iDateFormat != TF_SHORT && iDateFormat != TF_MEDIUM &&
            iDateFormat != TF_LONG && iDateFormat != TF_FULL)
            throw new IllegalArgumentException("dateFormat argument should be either DF_SHORT, DF_MEDIUM, or DF_LONG");
        if (iTimeFormat != TF_SHORT && iTimeFormat != TF_MEDIUM &&
            iTimeFormat != TF_LONG && iTimeFormat != TF_FULL)
            throw new IllegalArgumentException("timeFormat argument should be either TF_SHORT, TF_MEDIUM, or TF_LONG");
        // The returned string comes from toValue, which is the same MEDIUM/MEDIUM form that
        // toDate(String) parses back.
        if (isValidDate()) {
            return toValue(toDate());
        } else {
            return null;
        }
    }

    /**
     * Returns the formatted time string using the specific time format given.
     *
     * @param iTimeFormat the time format that should be used
     * @return the formatted time string using the specific time format given
     */
    public String toTimeString(int iTimeFormat) {
        if (iTimeFormat != TF_SHORT && iTimeFormat != TF_MEDIUM &&
            iTimeFormat != TF_LONG && iTimeFormat != TF_FULL)
            throw new IllegalArgumentException("timeFormat argument should be either TF_SHORT, TF_MEDIUM, or TF_LONG");
        if (isValidTime()) {
            Calendar calendar = Calendar.getInstance(LocaleService.getLocale());
            // Only the time of day is formatted, so today's date serves as a carrier for the hour,
            // minute and second.
            calendar.setTime(new Date());
            calendar.set(Calendar.HOUR_OF_DAY, Math.max(0, getHour()));
            calendar.set(Calendar.MINUTE, Math.max(0, getMinute()));
            calendar.set(Calendar.SECOND, Math.max(0, getSecond()));
            return DateFormat.getTimeInstance(iTimeFormat, LocaleService.getLocale()).
                format(calendar.getTime());
        } else {
            return null;
        }
    }

    /**
     * The time counts as valid only when the parts that are set run on from the hour without a
     * gap: hour, minute and second; hour and minute; hour alone; or none at all. A minute or
     * second without an hour, or a second without a minute, is invalid.
     */
    public boolean isValidTime() {
        return getHour() != -1 && getMinute() != -1 && getSecond() != -1 ||
            getHour() != -1 && getMinute() != -1 && getSecond() == -1 ||
            getHour() != -1 && getMinute() == -1 && getSecond() == -1 ||
            getHour() == -1 && getMinute() == -1 && getSecond() == -1;
    }

    /**
     * Converts the given date to a value string.
     *
     * @param date the date to be converted to the value string
     * @return value string representing the given date
     * @see #toDate(String)
     */
    public static String toValue(Date date) {
        // A null date yields null, which matches toDate(String) turning null back into null.
        if (date == null) {
            return null;
        } else {
            return DateUtil.getDateTimeFormat(DateFormat.MEDIUM, DateFormat.MEDIUM).format(date);
        }
    }

    /**
     * Parses a date from the given string value.
     *
     * @param strValue the string in the internal value format
     * @return the date object corresponding to the internal value string
     * @see #toValue(Date)
     */
    public static Date toDate(String strValue) {
        Date dtVal = null;
        if (strValue != null && strValue.length() > 0) {
            // The long form is tried first; the MEDIUM/MEDIUM date-time format is only the
            // fallback.
            dtVal = tryParseDateAsLong(strValue);
            if (dtVal == null)
                try {
                    dtVal = DateUtil.getDateTimeFormat(DateFormat.MEDIUM, DateFormat.MEDIUM).parse(strValue);
                } catch (ParseException err2) {
                    // A non-empty string that matches neither form raises an unchecked exception.
                    // Null or empty input returns null instead.
                    throw new WrapperRuntimeException(err2);
                }
        }
        return dtVal;
    }

    private int getDefaultDateFormat() {
        int defaultDatetimeFormat = TF_MEDIUM;
        Context context = new Context();
        // A missing or unrecognised configuration value keeps TF_MEDIUM. The comparison is
        // case-sensitive, so "Short" is not matched.
        String datetimeType = ConfigService.getConfigLookup().lookupString(DEFALUT_DATE_TYPE_CONFIG, context);
        if (SHORT.equals(datetimeType)) {
            defaultDatetimeFormat = TF_SHORT;
        } else if (LONG.equals(datetimeType)) {
            defaultDatetimeFormat = TF_LONG;
        } else if (FULL.equals(datetimeType)) {
            defaultDatetimeFormat = TF_FULL;
        }
        return defaultDatetimeFormat;
    }
}

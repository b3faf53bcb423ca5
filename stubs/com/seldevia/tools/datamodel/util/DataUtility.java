// Stand-in for the forms-engine tool library: conversion of form data values to GMT (the form instance keeps
// dates and times in GMT).
package com.seldevia.tools.datamodel.util;

import com.seldevia.tools.util.DateUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DataUtility
{
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /** A date formatted with the pattern in GMT. */
    public static String formatToGMTTimeZone(Date date, String pattern)
    {
        if (date == null)
            return null;
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    /** An XML schema date or dateTime text converted to GMT (dates stay dates); text that is no date is kept. */
    public static String formatToGMTTimeZone(String value)
    {
        if (value == null || value.trim().length() == 0)
            return value;
        Date date = DateUtility.getDate(value);
        if (date == null)
            return value;
        return formatToGMTTimeZone(date, value.indexOf('T') > 0 ? DATE_TIME_PATTERN : DATE_PATTERN);
    }
}

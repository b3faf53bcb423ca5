/*
 * Dates of XForms fields in the browser (XFormsValidator's date and dateTime checks). The page sets
 * the locale's names (XFormsTag.renderValidationJavaScript): MONTH_NAMES, the twelve full names
 * followed by the twelve short ones, and AMPM_STRINGS.
 *
 * parseDate reads a date written as year-month-day (2024-03-31), with the month as a number before
 * the day (3/31/2024; with dots the day comes first: 31.3.2024) or as a name (Mar 31, 2024;
 * 31 March 2024); parseDateTime reads such a date followed by a time (14:05, 2:05:30 PM; or
 * 2024-03-31T14:05:30). Both answer a Date, or null for a value that is no date.
 */

var XFormsDateHelper = {
    MONTH_NAMES: ["January", "February", "March", "April", "May", "June", "July", "August", "September",
        "October", "November", "December", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
        "Nov", "Dec"],
    AMPM_STRINGS: ["AM", "PM"],

    /** The month (0-11) of a name or short name, or -1. */
    monthOf: function(name)
    {
        var lower = name.toLowerCase();
        for (var i = 0; i < XFormsDateHelper.MONTH_NAMES.length; i++)
        {
            if (XFormsDateHelper.MONTH_NAMES[i].toLowerCase().replace(/\.$/, "") == lower.replace(/\.$/, ""))
                return i % 12;
        }
        return -1;
    },

    /** A date of year, month (0-11) and day, or null where the day is not in the month. */
    makeDate: function(year, month, day)
    {
        if (year < 100)
            year += 2000;
        var date = new Date(year, month, day);
        if (month < 0 || date.getFullYear() != year || date.getMonth() != month || date.getDate() != day)
            return null;
        return date;
    },

    parseDate: function(value)
    {
        var text = value.replace(/^\s+|\s+$/g, "");
        var m = /^(\d{4})-(\d{1,2})-(\d{1,2})$/.exec(text);
        if (m)
            return XFormsDateHelper.makeDate(parseInt(m[1], 10), parseInt(m[2], 10) - 1, parseInt(m[3], 10));
        m = /^(\d{1,2})\/(\d{1,2})\/(\d{2}|\d{4})$/.exec(text);
        if (m)
            return XFormsDateHelper.makeDate(parseInt(m[3], 10), parseInt(m[1], 10) - 1, parseInt(m[2], 10));
        m = /^(\d{1,2})\.(\d{1,2})\.(\d{2}|\d{4})$/.exec(text);
        if (m)
            return XFormsDateHelper.makeDate(parseInt(m[3], 10), parseInt(m[2], 10) - 1, parseInt(m[1], 10));
        m = /^([^\d\s,]+)\s+(\d{1,2}),?\s+(\d{2}|\d{4})$/.exec(text);
        if (m)
            return XFormsDateHelper.makeDate(parseInt(m[3], 10), XFormsDateHelper.monthOf(m[1]), parseInt(m[2], 10));
        m = /^(\d{1,2})\.?\s+([^\d\s,]+),?\s+(\d{2}|\d{4})$/.exec(text);
        if (m)
            return XFormsDateHelper.makeDate(parseInt(m[3], 10), XFormsDateHelper.monthOf(m[2]), parseInt(m[1], 10));
        return null;
    },

    parseDateTime: function(value)
    {
        var text = value.replace(/^\s+|\s+$/g, "");
        var m = /^(.*?)[T\s]+(\d{1,2}):(\d{2})(?::(\d{2}))?(?:\s*(\S+))?$/.exec(text);
        if (!m)
            return null;
        var date = XFormsDateHelper.parseDate(m[1]);
        var hours = parseInt(m[2], 10);
        var minutes = parseInt(m[3], 10);
        var seconds = m[4] ? parseInt(m[4], 10) : 0;
        if (date == null || minutes > 59 || seconds > 59)
            return null;
        if (m[5])
        {
            var ampm = -1;
            for (var i = 0; i < XFormsDateHelper.AMPM_STRINGS.length; i++)
            {
                if (XFormsDateHelper.AMPM_STRINGS[i].toLowerCase() == m[5].toLowerCase())
                    ampm = i;
            }
            if (ampm == -1 || hours < 1 || hours > 12)
                return null;
            hours = hours % 12 + (ampm == 1 ? 12 : 0);
        }
        if (hours > 23)
            return null;
        date.setHours(hours, minutes, seconds, 0);
        return date;
    }
};

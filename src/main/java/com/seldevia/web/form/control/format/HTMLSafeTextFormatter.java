package com.seldevia.web.form.control.format;

import com.seldevia.web.util.SafeHTMLString;

/**
 * The HTMLSafeTextFormatter class is used to escape user input text, limiting the form's
 * exposure to cross site scripting attacks.<br><br>
 *
 *      <b>JSP Tag Format:</b>
 *      &lt;dmf:htmlsafetextformatter parent="parentname" delimiter="delim" action="logfunction"/&gt;
 */
public class HTMLSafeTextFormatter extends ValueFormatter
{

    /**
     * Return the passed in string escaped for HTML output, or "&amp;nbsp;" if the
     * string is empty or this formatter has a child formatter.
     */
    public String format(String rawValue)
    {
        String result = "&nbsp;";
        if ((rawValue == null) || (rawValue.length() == 0))
        {
            return result;
        }
        
        // When a child formatter is present, this formatter returns "&nbsp;" for non-empty input
        // instead of escaped text.
        if(!this.hasChildFormatter())
        {
           result = SafeHTMLString.escapeText(rawValue);
        }
        return result;
    }
}

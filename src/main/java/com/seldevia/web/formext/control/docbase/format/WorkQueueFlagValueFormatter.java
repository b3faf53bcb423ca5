/*
 * Maps a numeric work-queue flag to localized text: 0 and 1 get messages from this formatter's
 * bundle, and other numbers show as typed. Null or empty input gives a non-breaking space, and
 * non-numeric input is returned unchanged.
 */
package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.format.ValueFormatter;

public class WorkQueueFlagValueFormatter extends ValueFormatter {

    public synchronized String format(String inputValue) {
        String returnValue = "&nbsp;";
        if ((inputValue != null) && (inputValue.length() != 0)) {
            Integer inputValueInt = null;
            try {
                // Parsing through Double and then truncating means '1.7' counts as 1 (pushed) and
                // '0.9' as 0 (pulled).
                Double valueDouble = new Double(inputValue);
                Integer value = new Integer(valueDouble.intValue());
                inputValueInt = value;
            } catch (NumberFormatException nfe) {
                return inputValue;
            }

            // Always non-null here, because a failed parse already returned.
            if (inputValueInt != null) {
                switch (inputValueInt.intValue()) {
                case WQ_FLAG_PULLED: {
                    returnValue = m_nlsResourceClass.getString("MSG_WQ_FLAG_PULLED", LocaleService.getLocale());
                    break;
                }
                case WQ_FLAG_PUSHED: {
                    returnValue = m_nlsResourceClass.getString("MSG_WQ_FLAG_PUSHED", LocaleService.getLocale());
                    break;
                }
                default: {
                    // Unlisted codes return the original text, not the truncated number, so '2.5'
                    // stays '2.5'.
                    returnValue = inputValue;
                    break;
                }
                }
            }
        }
        return returnValue;
    }

    /**
     * Created once per instance; each lookup passes the locale current at that call.
     */
    private NlsResourceBundle m_nlsResourceClass = new NlsResourceBundle(NLS_BUNDLE);

    private static final String NLS_BUNDLE = "com.seldevia.web.formext.control.docbase.format.WorkQueueFlagValueFormatterNlsProp";

    // values of the wq_flag field
    private static final int WQ_FLAG_PULLED = 0;

    private static final int WQ_FLAG_PUSHED = 1;

}

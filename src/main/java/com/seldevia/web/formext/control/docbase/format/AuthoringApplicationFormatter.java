/*
 * Turns an encoded authoring-application value into display text. The value is decoded, then
 * compared in order against three system-defined applications, each mapped to a localized message
 * from this formatter's resource bundle. Any other application is shown by its own label.
 */
package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.format.ValueFormatter;
import com.seldevia.web.formext.preferredrenditions.AuthoringApplication;

public class AuthoringApplicationFormatter extends ValueFormatter {
    public String format(String value) {
        String displayValue = value;
        // A new bundle object is made on each call, and each lookup passes the locale
        // LocaleService returns at that moment.
        NlsResourceBundle b = new NlsResourceBundle(NLS_BUNDLE);
        AuthoringApplication app = AuthoringApplication.decode(value);
        if (app.equals(AuthoringApplication.SYSTEM_INLINE_APPLICATION)) {
            displayValue = b.getString("MSG_INLINE_APP", LocaleService.getLocale());
        } else if (app.equals(AuthoringApplication.SYSTEM_DEFAULT_APPLICATION)) {
            displayValue = b.getString("MSG_DEFAULT_APP", LocaleService.getLocale());
        } else if (app.equals(AuthoringApplication.SYSTEM_DEFINED_COMMENT_ACTION_APPLICATION)) {
            displayValue = b.getString("MSG_SYSTEM_DEFINED_COMMENT_ACTION", LocaleService.getLocale());
        } else {
            // Only reached when none of the three system constants matched.
            displayValue = app.getLabel();
        }
        return displayValue;
    }

    private static final String NLS_BUNDLE = "com.seldevia.web.formext.control.docbase.format.AuthoringApplicationFormatterNlsProp";
}

/*
 * Renders a byte count as a localized kilobyte or megabyte size. For dm_folder subtypes it renders
 * a non-breaking space instead. The tag sets the object type, and format reloads the unit labels
 * on each call before deciding whether to convert.
 */
package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.format.ValueFormatter;
import com.seldevia.web.formext.docbase.TypeUtil;

import java.math.BigDecimal;

public class DocsizeValueFormatter extends ValueFormatter {
    /**
     * A null or empty type means the size is always formatted.
     */
    private String  m_strType = null;
    private String  m_strKB   = null;
    private String  m_strMB   = null;

    public String  getType() {
        return m_strType;
    }

    public void  setType(String strType) {
        m_strType = strType;
    }

    public String  format(String strBytes) {
        StringBuffer buf = new StringBuffer(10);
        initNls();

        boolean bFormat = true;
        if ((m_strType != null) && (m_strType.length() != 0)) {
            if (TypeUtil.isSubtypeOf(m_strType, "dm_folder")) {
                bFormat = false;
            }
        }

        if (bFormat == true) {
            try {
                // Kilobytes are floored to two decimals and then shown as whole KB with one added.
                // For example, 1500 bytes gives 1.46, shown as 2 KB; 0 bytes gives 0, shown as 1
                // KB.
                float kb = (float)(new Float(strBytes).floatValue() / 1024.0f);
                kb = new BigDecimal(kb).setScale(2, BigDecimal.ROUND_FLOOR).floatValue();
                // Above 1023.9 KB the value switches to megabytes. For example, 2,097,152 bytes is
                // 2048 KB and is shown as 2.0 MB.
                if (kb <= 1023.9f) {
                    buf.append((int)(kb + 1));
                    buf.append(' ').append(m_strKB);
                } else {
                    float mb = (float)(kb / 1024.0);
                    mb = new BigDecimal(mb).setScale(2, BigDecimal.ROUND_FLOOR).floatValue();
                    buf.append(mb);
                    buf.append(' ').append(m_strMB);
                }
            } catch (NumberFormatException ex) {
                // Non-numeric input is echoed unchanged.
                buf.append(strBytes);
            }
        } else {
            buf.append("&nbsp;");
        }

        return buf.toString();
    }

    /**
     * Runs at the start of every format call, so the unit labels match the locale current at that
     * call.
     */
    private void  initNls() {
        NlsResourceBundle b = new NlsResourceBundle(NLS_BUNDLE);

        m_strKB = b.getString("MSG_KILOBYTES", LocaleService.getLocale());
        m_strMB = b.getString("MSG_MEGABYTES", LocaleService.getLocale());
    }

    private static final String NLS_BUNDLE = "com.seldevia.web.formext.control.docbase.format.DocsizeValueFormatterNlsProp";
}

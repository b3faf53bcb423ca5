/*
 * Shows the raw value only when a type is set and is not a dm_folder subtype. Folders, and an
 * unset or empty type, render as a non-breaking space. The tag supplies the type.
 */
package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.web.form.control.format.ValueFormatter;
import com.seldevia.web.formext.docbase.TypeUtil;

public class FolderExclusionFormatter extends ValueFormatter {
    private String  m_strType = null;

    public String  getType() {
        return m_strType;
    }

    public void  setType(String strType) {
        m_strType = strType;
    }

    public String  format(String strRawData) {
        String strResult = "&nbsp;";

        if ((m_strType != null) && (m_strType.length() != 0)) {
            if (!TypeUtil.isSubtypeOf(m_strType, "dm_folder")) {
                strResult = strRawData;
            }
        }

        return strResult;
    }
}

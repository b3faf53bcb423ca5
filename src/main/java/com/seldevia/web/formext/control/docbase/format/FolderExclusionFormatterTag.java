/*
 * Passes an object type to the FolderExclusionFormatter it configures. The type comes from a
 * datafield resolved against the current row or, when no datafield is given, from a literal type
 * attribute. With neither, the formatter keeps a null type and shows a blank.
 */
package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.format.ValueFormatterTag;

public final class FolderExclusionFormatterTag extends ValueFormatterTag {
    private String  m_strType = null;

    /**
     * Clearing the literal type keeps a reused tag instance from carrying it into its next use.
     */
    public void  release() {
        super.release();
        m_strType = null;
    }

    public void  setType(String strType) {
        m_strType = strType;
    }

    protected Class  getControlClass() {
        return FolderExclusionFormatter.class;
    }

    protected boolean  isDatafieldHandlerClass(Class c) {
        return c.equals(FolderExclusionFormatterTag.class);
    }

    protected void  setControlProperties(Control control) {
        super.setControlProperties(control);
        FolderExclusionFormatter fef = (FolderExclusionFormatter)control;

        if ((getDatafield() != null) && isDatafieldHandlerClass(FolderExclusionFormatterTag.class) == true) {
            String strType = resolveDatafield(getDatafield());
            // A datafield that resolves to null leaves the type unset, and the literal type is not
            // used as a fallback.
            if (strType != null) {
                fef.setType(strType);
            }
        } else if (m_strType != null) {
            fef.setType(m_strType);
        }
    }
}

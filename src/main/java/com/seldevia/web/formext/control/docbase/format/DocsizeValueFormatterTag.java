/*
 * Passes an object type to the DocsizeValueFormatter it configures. The type comes either from a
 * datafield resolved against the current row or from a literal type attribute. The datafield wins
 * whenever it is set; the literal is used only when no datafield is given.
 */
package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.format.ValueFormatterTag;

public final class DocsizeValueFormatterTag extends ValueFormatterTag {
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
        return DocsizeValueFormatter.class;
    }

    /**
     * True only for this exact class, which is the argument passed in setControlProperties.
     */
    protected boolean  isDatafieldHandlerClass(Class c) {
        return c.equals(DocsizeValueFormatterTag.class);
    }

    protected void  setControlProperties(Control control) {
        super.setControlProperties(control);
        DocsizeValueFormatter dvf = (DocsizeValueFormatter)control;

        if ((getDatafield() != null) && isDatafieldHandlerClass(DocsizeValueFormatterTag.class) == true) {
            String strType = resolveDatafield(getDatafield());
            // If the datafield resolves to null, no type is set and the literal type is not
            // consulted either.
            if (strType != null) {
                dvf.setType(strType);
            }
        } else if (m_strType != null) {
            dvf.setType(m_strType);
        }
    }
}

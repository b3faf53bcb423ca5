/*
 * Carries the vdmtreegridname attribute into the VdmBindingRuleFormatter. release clears it so a
 * reused tag instance starts without a grid name. When the attribute is null, the formatter's own
 * grid name is left untouched.
 */
package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.format.ValueFormatterTag;

public final class VdmBindingRuleFormatterTag extends ValueFormatterTag {
    private String  m_strVdmTreeGridName = null;

    public void  release() {
        super.release();
        m_strVdmTreeGridName = null;
    }

    public void  setVdmtreegridname(String strName) {
        m_strVdmTreeGridName = strName;
    }

    protected Class  getControlClass() {
        return VdmBindingRuleFormatter.class;
    }

    protected void  setControlProperties(Control control) {
        super.setControlProperties(control);
        VdmBindingRuleFormatter vbrf = (VdmBindingRuleFormatter)control;

        if (m_strVdmTreeGridName != null) {
            vbrf.setVdmTreeGridName(m_strVdmTreeGridName);
        }
    }
}

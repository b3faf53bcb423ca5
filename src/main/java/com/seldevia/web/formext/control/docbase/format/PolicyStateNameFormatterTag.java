/*
 * Resolves the tag's datafield against the current row to get a policy id and hands it to the
 * PolicyStateNameFormatter. With no datafield, or one that resolves to null, the formatter keeps
 * whatever policy id it already had.
 */
package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.format.ValueFormatterTag;

public class PolicyStateNameFormatterTag extends ValueFormatterTag {
    protected Class  getControlClass() {
        return PolicyStateNameFormatter.class;
    }

    protected boolean  isDatafieldHandlerClass(Class c) {
        return c.equals(PolicyStateNameFormatterTag.class);
    }

    protected void  setControlProperties(Control control) {
        super.setControlProperties(control);
        PolicyStateNameFormatter psnf = (PolicyStateNameFormatter)control;

        if ((getDatafield() != null) && isDatafieldHandlerClass(PolicyStateNameFormatterTag.class) == true) {
            String strPolicyId = resolveDatafield(getDatafield());
            if (strPolicyId != null) {
                psnf.setPolicyid(strPolicyId);
            }
        }
    }
}

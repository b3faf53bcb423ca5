/*
 * Shows the binding rule of one row of a named VDMTreeGrid on the same form. When that node's
 * binding is broken, the rule is followed by a '!' marker whose title is a localized description.
 * The grid name comes from the tag, and a missing grid or a missing node for the row id gives an
 * empty string.
 */
package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.format.ValueFormatter;
import com.seldevia.web.formext.control.docbase.VDMTreeGrid;

public class VdmBindingRuleFormatter extends ValueFormatter {
    private String  m_strVdmTreeGridName = null;

    public String  getVdmTreeGridName() {
        return m_strVdmTreeGridName;
    }

    public void  setVdmTreeGridName(String strVdmTreeGridName) {
        m_strVdmTreeGridName = strVdmTreeGridName;
    }

    public synchronized String  format(String strRowId) {
        String        strResult   = "";
        // The grid is looked up by name and class on every call, so it must already be on the form
        // when rows are formatted.
        VDMTreeGrid   vdmTreeGrid = (VDMTreeGrid)getForm().getControl(m_strVdmTreeGridName, VDMTreeGrid.class);

        if (vdmTreeGrid != null) {
            VDMTreeGrid.VDMNode vdmNode  = vdmTreeGrid.getNode(strRowId);

            if (vdmNode != null) {
                boolean bBindingBroken  = vdmNode.isBindingBroken();
                String  strBindingRule  = vdmNode.getBindingRule();

                // strResult starts empty, so a null binding rule produces the text 'null'.
                strResult += strBindingRule;

                if (bBindingBroken) {
                    // The bundle is opened only for broken bindings, at the locale current for
                    // this call.
                    NlsResourceBundle b            = new NlsResourceBundle(RESOURCE_BUNDLE);
                    String            strBrokenDes = b.getString("MSG_BROKEN_BINDING_DESCRIPTION", LocaleService.getLocale());

                    strResult += " <span class='brokenBinding' title='";
                    strResult += strBrokenDes;
                    strResult += "'>!</span>";
                }
            }
        }

        return strResult;
    }
    private static final String RESOURCE_BUNDLE = "com.seldevia.web.formext.control.docbase.format.VdmBindingRuleFormatterProp";
}

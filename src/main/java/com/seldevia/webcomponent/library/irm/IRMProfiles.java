/*
 * Reuses IRMProfileList but sets the header label to the list header text followed by the current
 * docbase in parentheses.
 */
package com.seldevia.webcomponent.library.irm;

import com.seldevia.web.form.control.Label;
import com.seldevia.webcomponent.admin.irm.IRMProfileList;

public class IRMProfiles extends IRMProfileList
{

    public IRMProfiles()
    {
    }

    protected void buildHeaderlabel()
    {
        StringBuffer strbuf = new StringBuffer(64);
        strbuf.append(getString("MSG_OBJECTLIST_HEADER")).append(" (").append(getCurrentDocbase()).append(')');
        Label label = (Label)getControl("irmheader", com.seldevia.web.form.control.Label.class);
        label.setLabel(strbuf.toString());
    }

    /**
     * Empty override, so the breadcrumb update from IRMProfileList is not run for this list.
     */
    protected void updateBreadCrumb()
    {
    }
}

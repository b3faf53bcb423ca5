/*
 * Turns a state id into its state name under the policy id the tag set, through PolicyCacheUtil.
 * The policy id stays null if the tag never resolved one.
 */
package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.web.form.control.format.ValueFormatter;
import com.seldevia.web.formext.docbase.PolicyCacheUtil;

public class PolicyStateNameFormatter extends ValueFormatter {
    private String  m_strPolicyId = null;

    public String  getPolicyid() {
        return m_strPolicyId;
    }

    public void  setPolicyid(String strPolicyId) {
        m_strPolicyId = strPolicyId;
    }

    public String  format(String strStateId) {
        // return the state name
        return PolicyCacheUtil.getStateName(m_strPolicyId, strStateId);
    }
}

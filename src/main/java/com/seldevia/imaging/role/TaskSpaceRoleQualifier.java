/*
 * Supplies the role scope used to qualify configuration. The role is read from the context's
 * taskspacerole entry, and if that is missing or empty it falls back to the session's selectedrole
 * attribute. Roles have no parent or alias values, so both of those lookups return null.
 */
package com.seldevia.imaging.role;

import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.config.IQualifier;
import com.seldevia.web.formext.config.QualifierContext;

public class TaskSpaceRoleQualifier implements IQualifier {

    public static final String ROLE = "taskspacerole";
    public String[] getContextNames() {
        return new String[] {ROLE};
    }

    public String getScopeName() {
        return ROLE;
    }

    public String getScopeValue(QualifierContext context) {
        String role = context.get(ROLE);
        if(role == null || role.length()==0){
            role = (String)SessionState.getAttribute("selectedrole");
        }
        return role;
    }

    public String getParentScopeValue(String strScopeValue) {
        return null;
    }

    public String[] getAliasScopeValues(String strScopeValue) {
        return null;
    }
}

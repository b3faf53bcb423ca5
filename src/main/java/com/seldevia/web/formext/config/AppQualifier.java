/*
 * Qualifies configuration by application: the scope value comes from the context's application
 * entry, otherwise from the configured application name, and parent values come from
 * ConfigService.
 */
package com.seldevia.web.formext.config;

public class AppQualifier implements IQualifier {
    private static final String APPLICATION = "application";

    public AppQualifier() {
    }

    public String[] getContextNames() {
        return null;
    }

    public String getScopeName() {
        return APPLICATION;
    }

    public String getScopeValue(QualifierContext context) {
        String ret = context.get(APPLICATION);
        // A null or empty context value falls back to ConfigService.getAppName.
        if ((ret == null) || (ret.length() == 0)) {
            ret = ConfigService.getAppName();
        }
        return ret;
    }

    public String getParentScopeValue(String strScopeItemValue) {
        return ConfigService.getParentAppName(strScopeItemValue);
    }

    public String[] getAliasScopeValues(String strScopeValue) {
        return null;
    }
}

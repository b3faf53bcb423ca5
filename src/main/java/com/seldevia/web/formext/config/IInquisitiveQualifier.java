package com.seldevia.web.formext.config;

import java.util.List;

/**
 * A qualifier that wants to know which values of its scope the configuration uses. After the
 * configuration is loaded (and after every refresh) it is told all configured values.
 */
public interface IInquisitiveQualifier
{
    /**
     * @param scopeValues the scope values (String) found in the configuration
     */
    public void onAddScopeValues(List scopeValues);
}

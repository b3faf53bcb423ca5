// Stand-in for the preset service library: the scopes a preset package applies to.
package com.seldevia.services.preset.instance;

import java.util.ArrayList;
import java.util.List;

public class ScopeSet
{
    private final List<Scope> m_scopes = new ArrayList<Scope>();

    public void add(Scope scope)
    {
        m_scopes.add(scope);
    }

    public List<Scope> getScopes()
    {
        return m_scopes;
    }
}

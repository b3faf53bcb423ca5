// Stand-in for the forms engine: gives each control a random alias (so posted names do not show control ids).
package com.seldevia.xforms.engine.chiba;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class RandomAliasGenerator implements AliasGenerator
{
    private final SecureRandom m_random = new SecureRandom();
    private final Map<String, String> m_aliases = new HashMap<String, String>();
    private final Map<String, String> m_ids = new HashMap<String, String>();

    public synchronized String getAlias(String id)
    {
        String alias = m_aliases.get(id);
        if (alias == null)
        {
            do
            {
                alias = "a" + Long.toString(m_random.nextLong() & Long.MAX_VALUE, 36);
            }
            while (m_ids.containsKey(alias));
            m_aliases.put(id, alias);
            m_ids.put(alias, id);
        }
        return alias;
    }

    public synchronized String getId(String alias)
    {
        return m_ids.get(alias);
    }
}

package com.seldevia.web.formext.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The scope values that select configuration for one lookup: for every qualifier the current
 * value(s) followed by their aliases and parents, in order of precedence. Values are computed
 * only when a configuration entry needs them.
 */
final class ScopeValues
{
    /**
     * Upper bound on one chain, so parent lookups that never reach null cannot grow it without
     * limit.
     */
    private static final int MAX_CHAIN = 64;

    private final IQualifier[] m_qualifiers;
    private final Context m_context;
    private final Map m_virtualValues;
    private final List[] m_chains;

    /**
     * Scope values read through the qualifiers from a lookup context.
     */
    ScopeValues(IQualifier[] qualifiers, Context context)
    {
        m_qualifiers = qualifiers;
        // A null context is replaced, as in QualifierContext.
        m_context = (context == null) ? new Context() : context;
        m_virtualValues = null;
        // Filled lazily, one chain per qualifier, by getChain.
        m_chains = new List[qualifiers.length];
    }

    /**
     * Scope values given directly by scope name (for previews); the qualifiers only supply the
     * parents and aliases.
     */
    ScopeValues(IQualifier[] qualifiers, Map virtualValues)
    {
        m_qualifiers = qualifiers;
        m_context = null;
        m_virtualValues = virtualValues;
        m_chains = new List[qualifiers.length];
    }

    Context getContext()
    {
        return m_context;
    }

    IQualifier[] getQualifiers()
    {
        return m_qualifiers;
    }

    /**
     * @return the index of the qualifier of the scope, -1 if there is none
     */
    int indexOfScope(String strScopeName)
    {
        for (int i = 0; i < m_qualifiers.length; i++)
        {
            if (strScopeName.equals(m_qualifiers[i].getScopeName()))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the value chain of the qualifier at the index, most specific first
     */
    synchronized List getChain(int nQualifier)
    {
        // Synchronized so that lookups sharing one instance build and store each chain only once.
        List chain = m_chains[nQualifier];
        if (chain == null)
        {
            chain = buildChain(m_qualifiers[nQualifier]);
            m_chains[nQualifier] = chain;
        }
        return chain;
    }

    private List buildChain(IQualifier qualifier)
    {
        String value;
        if (m_virtualValues != null)
        {
            value = (String)m_virtualValues.get(qualifier.getScopeName());
        }
        else
        {
            value = qualifier.getScopeValue(new QualifierContext(m_context));
        }
        List chain = new ArrayList(4);
        // Comma-separated values are expanded in order. Example: "b,a" where a is the parent of b
        // gives [b, a]; the second value a is then skipped because it is already present.
        for (Iterator it = ConfigPath.splitValues(value).iterator(); it.hasNext();)
        {
            String current = (String)it.next();
            // Stops at the top (null parent), at the cap, or at a value already in the chain,
            // which ends parent cycles.
            while (current != null && chain.size() < MAX_CHAIN && !chain.contains(current))
            {
                chain.add(current);
                // Aliases go right after their value and before its parent. Their own parents and
                // aliases are not followed.
                String[] aliases = qualifier.getAliasScopeValues(current);
                if (aliases != null)
                {
                    for (int i = 0; i < aliases.length; i++)
                    {
                        if (aliases[i] != null && !chain.contains(aliases[i]))
                        {
                            chain.add(aliases[i]);
                        }
                    }
                }
                current = qualifier.getParentScopeValue(current);
            }
        }
        return chain;
    }

    /**
     * @param strScopeName a scope name used in the configuration
     * @param values the values the configuration entry is scoped to
     * @return the position of the best match in the value chain (0 is best), -1 if none of the
     *         values applies or the scope has no qualifier
     */
    int match(String strScopeName, List values)
    {
        int nQualifier = indexOfScope(strScopeName);
        // A scope with no qualifier never matches, so a filter naming it excludes its element.
        if (nQualifier == -1)
        {
            return -1;
        }
        return match(nQualifier, values);
    }

    int match(int nQualifier, List values)
    {
        List chain = getChain(nQualifier);
        int best = -1;
        for (Iterator it = values.iterator(); it.hasNext();)
        {
            // The lowest chain position wins. Example: chain [x, y, z] and values [z, y] give 1.
            int idx = chain.indexOf(it.next());
            if (idx != -1 && (best == -1 || idx < best))
            {
                best = idx;
            }
        }
        return best;
    }

    /**
     * @return true if every scope attribute of a filter element applies
     */
    boolean matchesFilter(IConfigElement filter)
    {
        for (Iterator it = filter.getAttributeNames(); it.hasNext();)
        {
            String name = (String)it.next();
            // Every attribute of a filter is read as a scope name, and all of them must match.
            if (match(name, ConfigPath.splitValues(filter.getAttributeValue(name))) == -1)
            {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof ScopeValues))
        {
            return false;
        }
        ScopeValues other = (ScopeValues)obj;
        // An instance built from a context equals only one with an equal context. A virtual one
        // equals only another virtual one with equal values.
        if (m_context != null)
        {
            return m_context.equals(other.m_context);
        }
        return other.m_context == null && m_virtualValues.equals(other.m_virtualValues);
    }

    public int hashCode()
    {
        return (m_context != null) ? m_context.hashCode() : m_virtualValues.hashCode();
    }
}

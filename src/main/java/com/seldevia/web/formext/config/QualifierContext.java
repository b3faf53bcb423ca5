package com.seldevia.web.formext.config;

/**
 * Gives qualifiers read access to the values of the context a configuration lookup is made
 * with.
 */
public class QualifierContext
{
    /**
     * Token passed with every context read; only this class holds it.
     */
    private static final Object s_friend = new Object();

    private final Context m_context;

    /**
     * @param context the lookup context; null reads from the session and application contexts
     */
    public QualifierContext(Context context)
    {
        // A null context is replaced by a new Context, so get never dereferences null.
        m_context = (context == null) ? new Context() : context;
    }

    /**
     * @return the context value of the given name, or null
     */
    public String get(String strName)
    {
        return m_context.get(strName, s_friend);
    }

    public String toString()
    {
        return m_context.toString();
    }
}

/*
 * A value type naming an authoring application, tagged with one of five Type constants. toString
 * encodes it to a string and decode reads it back. Reserved prefixes mark the inline, user, action
 * and default kinds, "*~*" separates name from label, and strings with no prefix are
 * system-defined. Equality and hashing use type and name but not label, Types are compared by
 * identity, and readResolve keeps that identity after deserialization.
 */
package com.seldevia.web.formext.preferredrenditions;

import java.io.Serializable;

public class AuthoringApplication implements Serializable
{

    public static final Type SYSTEM_INLINE;

    public static final Type SYSTEM_DEFAULT;

    public static final Type SYSTEM_DEFINED_ACTION;

    public static final Type SYSTEM_DEFINED;

    public static final Type USER_DEFINED;

    public static final AuthoringApplication SYSTEM_INLINE_APPLICATION;

    public static final AuthoringApplication SYSTEM_DEFAULT_APPLICATION;

    public static final AuthoringApplication SYSTEM_DEFINED_COMMENT_ACTION_APPLICATION;

    private Type m_type;

    private String m_name;

    private String m_label;

    /**
     * The same prefixes and delimiter are also written as literals in the constructor, decode and
     * toString, so any change must be made in all of them.
     */
    private static final String DEFAULT = "__DEFAULT__";

    private static final String USER = "__USER__";

    private static final String INLINE = "__INLINE__";

    private static final String ACTION = "__ACTION__";

    private static final String LABEL_DELIMITER = "*~*";

    public AuthoringApplication(Type type, String name, String label)
    {
        m_type = null;
        m_name = null;
        m_label = null;
        if(type == null)
            throw new IllegalArgumentException("The 'type' argument can't be null.");
        // A name starting with a reserved prefix is refused, since its encoding would decode as
        // another type; a null name is allowed.
        if(name != null && (name.startsWith("__INLINE__") || name.startsWith("__USER__") || name.startsWith("__ACTION__") || name.startsWith("__DEFAULT__")))
        {
            throw new IllegalArgumentException(new StringBuffer("The 'appName' argument is not valid: ").append(name).append(" if type is ").append(type).toString());
        } else
        {
            m_type = type;
            m_name = name;
            m_label = label;
            return;
        }
    }

    /**
     * Prefix tests run in order and pick the type. Inline and default keep name and label null and
     * ignore the rest of the string. A null argument throws NullPointerException at startsWith.
     */
    public static AuthoringApplication decode(String encodedAuthoringApp)
    {
        Type type = null;
        String name = null;
        String label = null;
        String nameAndLabel = null;
        if(encodedAuthoringApp.startsWith("__INLINE__"))
            type = SYSTEM_INLINE;
        else
        if(encodedAuthoringApp.startsWith("__USER__"))
        {
            type = USER_DEFINED;
            nameAndLabel = encodedAuthoringApp.substring("__USER__".length());
        } else
        if(encodedAuthoringApp.startsWith("__ACTION__"))
        {
            type = SYSTEM_DEFINED_ACTION;
            nameAndLabel = encodedAuthoringApp.substring("__ACTION__".length());
        } else
        if(encodedAuthoringApp.startsWith("__DEFAULT__"))
        {
            type = SYSTEM_DEFAULT;
        } else
        {
            // Text with no known prefix is system-defined, and the whole string holds the name and
            // label.
            type = SYSTEM_DEFINED;
            nameAndLabel = encodedAuthoringApp;
        }
        if(nameAndLabel != null)
        {
            // The string is split at the first delimiter only. For example, "__USER__word*~*Word
            // Pad" gives name "word" and label "Word Pad". Without a delimiter, the whole rest
            // becomes the name and the label stays null; so does a label written as the text null.
            int pos = nameAndLabel.indexOf("*~*");
            if(pos != -1)
            {
                name = nameAndLabel.substring(0, pos);
                label = nameAndLabel.substring(pos + "*~*".length());
                if(label.equals("null"))
                    label = null;
            } else
            {
                name = nameAndLabel;
            }
        }
        return new AuthoringApplication(type, name, label);
    }

    public Type getType()
    {
        return m_type;
    }

    public String getName()
    {
        return m_name;
    }

    public String getLabel()
    {
        String result = null;
        // Falls back to the name when there is no label; the shared inline and default instances
        // return null.
        result = m_label != null ? m_label : m_name;
        return result;
    }

    public String toString()
    {
        String result = null;
        // A null label is written as the text "null", which decode turns back into null. For
        // example, user-defined "word" with no label round-trips through "__USER__word*~*null".
        // SYSTEM_DEFAULT takes the final else branch.
        if(m_type == SYSTEM_INLINE)
            result = "__INLINE__";
        else
        if(m_type == USER_DEFINED)
            result = new StringBuffer("__USER__").append(m_name).append("*~*").append(m_label).toString();
        else
        if(m_type == SYSTEM_DEFINED_ACTION)
            result = new StringBuffer("__ACTION__").append(m_name).append("*~*").append(m_label).toString();
        else
        if(m_type == SYSTEM_DEFINED)
            result = new StringBuffer().append(m_name).append("*~*").append(m_label).toString();
        else
            result = "__DEFAULT__";
        return result;
    }

    public boolean equals(Object o)
    {
        boolean result = false;
        if(o != null && (o instanceof AuthoringApplication))
        {
            AuthoringApplication otherApp = (AuthoringApplication)o;
            // Types are compared by reference. The label is ignored, so "word" labelled "Word Pad"
            // equals "word" with no label.
            if(m_type == otherApp.getType())
                if(m_name == null && otherApp.getName() == null)
                    result = true;
                else
                if(m_name != null)
                    result = m_name.equals(otherApp.getName());
                else
                    result = otherApp.getName().equals(m_name);
        }
        return result;
    }

    public int hashCode()
    {
        // Sums the name and type hashes, leaving out the label just as equals does.
        int hashCode = 0;
        if(m_name != null)
            hashCode += m_name.hashCode();
        if(m_type != null)
            hashCode += m_type.hashCode();
        return hashCode;
    }

    boolean isSystemDefined()
    {
        return m_type == SYSTEM_DEFINED || m_type == SYSTEM_DEFINED_ACTION || m_type == SYSTEM_INLINE || m_type == SYSTEM_DEFAULT;
    }

    /**
     * The Types must exist before the shared applications are built, because the constructor
     * rejects a null type.
     */
    static 
    {
        SYSTEM_INLINE = new Type("inline");
        USER_DEFINED = new Type("user-defined application");
        SYSTEM_DEFINED_ACTION = new Type("system-defined action");
        SYSTEM_DEFINED = new Type("system-defined application");
        SYSTEM_DEFAULT = new Type("system default");
        SYSTEM_INLINE_APPLICATION = new AuthoringApplication(SYSTEM_INLINE, null, null);
        SYSTEM_DEFAULT_APPLICATION = new AuthoringApplication(SYSTEM_DEFAULT, null, null);
        SYSTEM_DEFINED_COMMENT_ACTION_APPLICATION = new AuthoringApplication(SYSTEM_DEFINED_ACTION, "comment", null);
    }

    public static class Type
        implements Serializable
    {

        private String m_strType;

        private Type(String strType)
        {
            m_strType = null;
            m_strType = strType;
        }

        public String toString()
        {
            return m_strType;
        }

        /**
         * Deserialization creates a new Type, which the == checks in equals, toString and
         * isSystemDefined would not match. This swaps it for the constant with the same text, or
         * keeps the new instance when none matches.
         */
        private Object readResolve()
        {
            Type[] types = {SYSTEM_INLINE, USER_DEFINED, SYSTEM_DEFINED_ACTION, SYSTEM_DEFINED, SYSTEM_DEFAULT};
            for(int i = 0; i < types.length; i++)
                if(types[i].m_strType.equals(m_strType))
                    return types[i];
            return this;
        }
    }

}

/*
 * Represents a DQL type(name) condition, negated with a leading not when the type is excluded, and
 * lazily answers whether that type is a folder type.
 */
package com.seldevia.web.formext.docbase;

import com.seldevia.web.form.query.Expression;

public class TypeExpression extends Expression {
    private String m_strTypeName = null;
    private boolean m_fInclude;
    private boolean m_fIsFolder;
    private boolean m_fIsFolderTested = false;

    public TypeExpression(String typeName, boolean fInclude) {
        m_strTypeName = typeName;
        m_fInclude = fInclude;
    }

    public String getTypeName() {
        return m_strTypeName;
    }

    public boolean isForIncluding() {
        return m_fInclude;
    }

    public boolean isFolderType() {
        // Computed on the first call and cached in the two flags; dm_folder and dm_cabinet answer
        // true without calling FolderUtil.
        if (m_fIsFolderTested == false) {
            if (m_strTypeName.equals("dm_folder") || m_strTypeName.equals("dm_cabinet")) {
                m_fIsFolder = true;
            }
            else {
                m_fIsFolder = FolderUtil.isFolderType(m_strTypeName);
            }
            m_fIsFolderTested = true;
        }
        return m_fIsFolder;
    }

    public String getExpression() {
        StringBuffer buf = new StringBuffer(24);
        // For example, dm_document excluded gives not type(dm_document).
        if (!m_fInclude) {
            buf.append("not ");
        }
        buf.append("type(").append(m_strTypeName).append(')');
        return buf.toString();
    }
}

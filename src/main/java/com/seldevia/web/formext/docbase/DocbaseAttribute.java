/*
 * Describes one attribute of a repository type for the form query layer: whether it is repeating,
 * its data type code and an optional alias. The attribute name is held by the superclass. The
 * constructor that takes a type name reads the repeating flag and data type from the current
 * repository's type definition. The other constructors take the flag from their arguments and keep
 * the default data type.
 */
package com.seldevia.web.formext.docbase;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.query.Attribute;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

public class DocbaseAttribute extends Attribute
{
    private boolean m_bIsRepeating = false;
    /**
     * Data type code; it stays 6 unless the type-lookup constructor reads a different value.
     */
    private int m_nAttribDataType;
    private String m_strAlias;

    public DocbaseAttribute(String attr)
    {
        this(attr, false);
        m_nAttribDataType = 6;
        m_strAlias = null;
    }

    public DocbaseAttribute(String attr, boolean isRepeating)
    {
        super(attr);
        m_nAttribDataType = 6;
        m_strAlias = null;
        m_bIsRepeating = isRepeating;
    }

    public DocbaseAttribute(String attr, String docbaseType)
    {
        super(attr);
        m_nAttribDataType = 6;
        m_strAlias = null;
        // The session comes from the manager bound to the current HTTP context and must be
        // released in the finally block; if getSession throws, session is still null and nothing
        // is released.
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfType type = session.getType(docbaseType);
            m_bIsRepeating = type.isTypeAttrRepeating(attr);
            m_nAttribDataType = type.getTypeAttrDataType(attr);
        }
        catch(DfException dfe)
        {
            // Repository errors are rethrown unchecked, so callers of this constructor need not
            // catch DfException.
            throw new WrapperRuntimeException("Failed to get type", dfe);
        }
        finally
        {
            if(session != null)
                sessionManager.release(session);
        }
    }

    public boolean isRepeating()
    {
        return m_bIsRepeating;
    }

    public boolean isEqual(DocbaseAttribute attribute)
    {
        // Only the name and the repeating flag are compared; alias and data type are ignored.
        return getAttribute().equals(attribute.getAttribute()) & isRepeating() == attribute.isRepeating();
    }

    public int getAttrDataType()
    {
        return m_nAttribDataType;
    }

    public String getAlias()
    {
        return m_strAlias;
    }

    public void setAlias(String alias)
    {
        m_strAlias = alias;
    }
}

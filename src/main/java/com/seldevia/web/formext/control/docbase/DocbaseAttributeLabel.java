/*
 * Holds the object and attribute a label refers to and computes the label text from the
 * attribute's definition.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.form.control.StringInputControl;

public class DocbaseAttributeLabel extends StringInputControl
{

    public DocbaseAttributeLabel()
    {
        m_strObject = null;
        m_strAttribute = null;
        m_strAttribLabel = null;
    }

    public String getObject()
    {
        return m_strObject;
    }

    public void setObject(String strObject)
    {
        m_strObject = strObject;
    }

    public String getAttribute()
    {
        return m_strAttribute;
    }

    public void setAttribute(String strAttribute)
    {
        m_strAttribute = strAttribute;
    }

    protected String getAttributeLabel()
        throws DfException
    {
        // The first computed label is cached for the life of the control, and later setObject or
        // setAttribute calls do not clear it. The object name must name a DocbaseObject control on
        // the form.
        if(m_strAttribLabel == null)
        {
            DocbaseObject docbaseObject = (DocbaseObject)getForm().getControl(getObject());
            IDfTypedObject attrDefInfo = DocbaseAttributeCache.getDfTypedObject(getAttribute(), docbaseObject);
            m_strAttribLabel = attrDefInfo.getString("label_text");
            // Falls back to the attribute name when the definition has no label_text; for
            // attribute title with a blank label, the label is title.
            if(m_strAttribLabel == null || m_strAttribLabel.length() == 0)
                m_strAttribLabel = getAttribute();
        }
        return m_strAttribLabel;
    }

    private String m_strObject;
    private String m_strAttribute;
    private String m_strAttribLabel;
}

/*
 * Holds an object and attribute name pair and accepts any non-empty string value.
 */
package com.seldevia.web.form.control.validator;

public class DocbaseObjectAttributeValidator extends BaseValueValidator
{

    private String m_strObject;
    private String m_strAttribute;

    public DocbaseObjectAttributeValidator() {
        m_strObject = null;
        m_strAttribute = null;
    }

    public final String getObject() {
        return m_strObject;
    }

    public final void setObject(String strObject) {
        m_strObject = strObject;
    }

    public final String getAttribute() {
        return m_strAttribute;
    }

    public final void setAttribute(String strAttribute) {
        m_strAttribute = strAttribute;
    }

    protected boolean doValidateValue(String value) {
        // Returns true for any non-empty value and false otherwise; through doValidate, empty
        // input is already accepted before this method runs.
        boolean isValid = false;
        String strValue = value;
        if(strValue != null && strValue.length() > 0)
            isValid = true;
        return isValid;
    }
}

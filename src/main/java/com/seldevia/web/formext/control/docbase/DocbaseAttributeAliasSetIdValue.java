/*
 * Value control that keeps its own copy of the last value set and returns that copy from getValue,
 * after still calling the superclass getter.
 */
package com.seldevia.web.formext.control.docbase;

public class DocbaseAttributeAliasSetIdValue extends DocbaseAttributeValue {

	private String m_strValue = null;

    public DocbaseAttributeAliasSetIdValue() {
    }

    public void setValue(String value) {
    	m_strValue = value;
    	super.setValue(value);
    }

    public String getValue() {
    	super.getValue();
    	return m_strValue;
    }

}

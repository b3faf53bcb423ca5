/*
 * Holds one named configuration parameter with a value and a description, each starting as an
 * empty string rather than null. Only classes in this package can create one, since the
 * constructors are package-private, while the getters and setters are public.
 */
package com.seldevia.web.formext.control.imaging;

public class ConfigParam {
    private String m_name = "";
    private String m_value = "";
    private String m_desc = "";

    /**
     * Value and description stay empty.
     */
    ConfigParam(String name) {
        m_name = name;
        m_value = "";
        m_desc = "";
    }

    ConfigParam(String name, String value) {
        m_name = name;
        m_value = value;
        m_desc = "";
    }

    ConfigParam(String name, String value, String desc) {
        m_name = name;
        m_value = value;
        m_desc = desc;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        m_value = value;
    }

    public String getDesc() {
        return m_desc;
    }

    public void setDesc(String desc) {
        m_desc = desc;
    }


}

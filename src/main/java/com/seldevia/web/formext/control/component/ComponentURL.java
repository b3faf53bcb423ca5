package com.seldevia.web.formext.control.component;

import com.seldevia.web.form.control.FormURL;

/**
 * Control implementation for component url.&nbsp;Extension of the FormURL class.
 */
public class ComponentURL extends FormURL
{
    // == Fields
    /**
     * m_strComponent component path/id
     */
    private String m_strComponent = null;
    /**
     * m_strPage Start page name
     */
    private String m_strPage = null;

    /**
     * Sets the component id/path.
     * @param strComponent Component id or path
     */
    public void setComponent(String strComponent)
    {
        // Setting null leaves the URL with the text "null" in the component segment.
        m_strComponent = strComponent;
    }

    /**
     * Returns the component part of the URL.
     * @return Component id or path
     */
    public String getComponent()
    {
        return m_strComponent;
    }

    /**
     * Sets the name of the start page.
     * @param strPage Start page
     */
    public void setPage(String strPage)
    {
        // A null or empty page makes the URL end at the component segment.
        m_strPage = strPage;
    }

    /**
     * Returns the name of the start page, which will be included 
     * in the url.
     * @return Start page
     */
    public String getPage()
    {
        return m_strPage;
    }
}

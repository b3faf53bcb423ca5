package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;

/**
 * Open another location in the browser.
 *  
 */
public class FormURL extends Control {

    /**
    * URL to open.
    */
    private String m_strUrl = null;

    /**
    * Label of the link.
    */
    private String m_strLabel = null;

    /**
     * Frame or window target where url should be opened.
     */
    private String m_strTarget = null;


    /**
     * Set URL.
     * 
     * @param strUrl URL
     */
    public void setUrl(String strUrl) {
        m_strUrl = strUrl;
    }

    /**
     * Returns URL.
     * 
     * @return URL
     */
    public String getUrl() {
        return (m_strUrl);
    }

    /**
     * Set label.
     * 
     * @param strLabel Label
     */
    public void setLabel(String strLabel) {
        m_strLabel = strLabel;
    }

    /**
     * Return label.
     * 
     * @return Label
     */
    public String getLabel() {
        return (m_strLabel);
    }

    /**
     * Set target.
     * 
     * @param strTarget A frame or window identifier
     */
    public void setTarget(String strTarget) {
        // A null or empty target makes the tag append __dmfRequestId and open in the same window.
        m_strTarget = strTarget;
    }

    /**
     * Returns target.
     * 
     * @return A frame or window identifier
     */
    public String getTarget() {
        return (m_strTarget);
    }
}

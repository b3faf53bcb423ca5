/*
 * Holds the export-specific settings of a download applet control on top of the inherited ticket
 * and retrieval settings; each property is a plain getter and setter pair over a string field that
 * stays null until set.
 */
package com.seldevia.web.contentxfer.control;

/**
 * Export applet
 */

public class ExportApplet extends DownloadContentApplet {

    public String getExportLocation() {
        return m_strExportLocation;
    }

    public void setExportLocation(String strLocation) {
        m_strExportLocation = strLocation;
    }

    public String getExportPath() {
        return m_strExportPath;
    }

    public void setExportPath(String strPath) {
        m_strExportPath = strPath;
    }

    public String getObjectId() {
        return m_strObjectId;
    }

    public void setObjectId(String strObjectId) {
        m_strObjectId = strObjectId;
    }

    public String getExportConfirmReplacement() {
        return m_strExportConfirmReplacement;
    }

    /**
     * The confirmation setting is kept as a string rather than a boolean, like every other value
     * this control holds.
     */
    public void setExportConfirmReplacement(String confirm) {
        m_strExportConfirmReplacement = confirm;
    }

    private String m_strExportLocation = null;
    private String m_strExportPath = null;
    private String m_strExportConfirmReplacement = null;
    private String m_strObjectId = null;
}

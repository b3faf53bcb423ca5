package com.seldevia.web.contentxfer.control;

/**
 * DM Content Transfer download applet control
 */
public class DownloadContentApplet extends ContentXferApplet {
    /**
     * Return the content ticket.
     * @return string representing ticket
     */
    public String getContentTicket() {
        // DownloadContentAppletTag passes this unchanged to the applet as the contentTicket param.
        return m_strContentTicket;
    }

    /**
     * Set the content ticket.
     * @param strContentTicket the ticket
     */
    public void setContentTicket(String strContentTicket) {
        m_strContentTicket = strContentTicket;
    }

    /**
     * Return the ids to retrieve.
     * @return string representing the ids
     */
    public String getIdsToRetrieve() {
        // Passed unchanged as the idsToRetrieve param. The string is not parsed here.
        return m_strIdsToRetrieve;
    }

    /**
     * Set the ids to retrieve.
     * @param strIdsToRetrieve set of ids
     */
    public void setIdsToRetrieve(String strIdsToRetrieve) {
        m_strIdsToRetrieve = strIdsToRetrieve;
    }

    /**
     * Return the expand setting passed to the applet.
     */
    public String getExpand() {
        return m_strExpand;
    }

    /**
     * see getExpand
     */
    public void setExpand(String strExpand) {
        m_strExpand = strExpand;
    }

    /**
     * Return the unique directory creation setting passed to the applet.
     */
    public String getEnableUniqueDirCreation() {
        return m_strEnableUniqueDirCreation;
    }

    /**
     * see getEnableUniqueDirCreation
     */
    public void setEnableUniqueDirCreation(String strEnableUniqueDirCreation) {
        m_strEnableUniqueDirCreation = strEnableUniqueDirCreation;
    }

    /**
     * Return the subdirectory creation setting passed to the applet.
     */
    public String getEnableSubDirCreation() {
        return m_strEnableSubDirCreation;
    }

    /**
     * see getEnableSubDirCreation
     */
    public void setEnableSubDirCreation(String strEnableSubDirCreation) {
        m_strEnableSubDirCreation = strEnableSubDirCreation;
    }

    /**
     * All values stay null until set. A null value means the matching param is left out of the
     * page.
     */
    private String m_strContentTicket = null;
    private String m_strIdsToRetrieve = null;
    private String m_strExpand = null;
    private String m_strEnableUniqueDirCreation = null;
    private String m_strEnableSubDirCreation = null;
}

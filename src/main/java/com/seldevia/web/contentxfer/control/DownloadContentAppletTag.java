package com.seldevia.web.contentxfer.control;

import com.seldevia.web.form.Control;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * Download applet tag
 */
public class DownloadContentAppletTag extends ContentXferAppletTag {

    /**
     * Clean up member variables.
     */
    public void release() {
        // Clears the download attributes so a reused tag instance starts empty.
        super.release();
        m_strContentTicket = null;
        m_strIdsToRetrieve = null;
        m_strExpand = null;
        m_strEnableUniqueDirCreation = null;
        m_strEnableSubDirCreation = null;
    }


    /**
     * The lower-case setters hold the assignments. The camel-case ones forward to them, so either
     * attribute spelling sets the same field.
     */
    public void setContentticket(String strContentTicket) {
        m_strContentTicket = strContentTicket;
    }

    public void setIdstoretrieve(String strIdsToRetrieve) {
        m_strIdsToRetrieve = strIdsToRetrieve;
    }

    public void setContentTicket(String strContentTicket) {
        setContentticket(strContentTicket);
    }

    public void setIdsToRetrieve(String strIdsToRetrieve) {
        setIdstoretrieve(strIdsToRetrieve);
    }

    /**
     * Only one spelling exists for expand, since the name has no inner capital.
     */
    public void setExpand(String strExpand) {
        m_strExpand = strExpand;
    }

    public void setEnableuniquedircreation(String strEnableUniqueDirCreation) {
        m_strEnableUniqueDirCreation = strEnableUniqueDirCreation;
    }

    public void setEnablesubdircreation(String strEnableSubDirCreation) {
        m_strEnableSubDirCreation = strEnableSubDirCreation;
    }

    public void setEnableUniqueDirCreation(String strEnableUniqueDirCreation) {
        setEnableuniquedircreation(strEnableUniqueDirCreation);
    }

    public void setEnableSubDirCreation(String strEnableSubDirCreation) {
        setEnablesubdircreation(strEnableSubDirCreation);
    }


    // Render the download parameters, then the applet end
    protected void renderEnd(JspWriter out) throws IOException {
        // Set applet parameters
        DownloadContentApplet downloadApplet = (DownloadContentApplet) getControl();

        // Download params are written before super.renderEnd, because that call prints the closing
        // applet tag. Null values produce no param.
        if (downloadApplet.getContentTicket() != null)
            renderParameter("contentTicket", downloadApplet.getContentTicket(), out);
        if (downloadApplet.getEnableSubDirCreation() != null)
            renderParameter("enableSubDirCreation", downloadApplet.getEnableSubDirCreation(), out);
        if (downloadApplet.getEnableUniqueDirCreation() != null)
            renderParameter("enableUniqueDirCreation", downloadApplet.getEnableUniqueDirCreation(), out);
        if (downloadApplet.getExpand() != null)
            renderParameter("expand", downloadApplet.getExpand(), out);
        if (downloadApplet.getIdsToRetrieve() != null)
            renderParameter("idsToRetrieve", downloadApplet.getIdsToRetrieve(), out);

        super.renderEnd(out);
    }


    /**
     * Return the control class.
     */
    protected Class getControlClass() {
        return downloadContentAppletClass == null ? (downloadContentAppletClass = classForName("com.seldevia.web.contentxfer.control.DownloadContentApplet")) : downloadContentAppletClass;
    }
    /** Get whether this class is the class used to handle NLS id rendering.
     *  @param cl the desired class
     *  @return true if the specified class equals the NLS id handler class
     */
    protected boolean isNlsidHandlerClass(Class cl) {
        return cl.equals(downloadContentAppletTagClass == null ? (downloadContentAppletTagClass = classForName("com.seldevia.web.contentxfer.control.DownloadContentAppletTag")) : downloadContentAppletTagClass);
    }

    /** Get whether this class is the class used to handle datafield property.
     *  @param cl the desired class
     *  @return true if the specified class equals the handler class of this property
     */
    protected boolean isDatafieldHandlerClass(Class cl) {
        return false;
    }

    /**
     * Set the control props from the tag properties.
     * @param control - the Applet.
     */
    protected void setControlProperties(Control control) {
        // The base properties are applied first. Only attributes the page actually set replace the
        // control's values.
        super.setControlProperties(control);
        DownloadContentApplet dcApplet = (DownloadContentApplet) control;

        // Set applet parameters
        if (m_strContentTicket != null)
            dcApplet.setContentTicket(m_strContentTicket);
        if (m_strIdsToRetrieve != null)
            dcApplet.setIdsToRetrieve(m_strIdsToRetrieve);
        if (m_strExpand != null)
            dcApplet.setExpand(m_strExpand);
        if (m_strEnableUniqueDirCreation != null)
            dcApplet.setEnableUniqueDirCreation(m_strEnableUniqueDirCreation);
        if (m_strEnableSubDirCreation != null)
            dcApplet.setEnableSubDirCreation(m_strEnableSubDirCreation);
    }


    private String m_strContentTicket = null;
    private String m_strIdsToRetrieve = null;
    private String m_strExpand = null;
    private String m_strEnableUniqueDirCreation = null;
    private String m_strEnableSubDirCreation = null;
    static Class downloadContentAppletClass;
    static Class downloadContentAppletTagClass;

    /**
     * This copy hides the static helper in DmAppletTag, so this class resolves its own class
     * names.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}

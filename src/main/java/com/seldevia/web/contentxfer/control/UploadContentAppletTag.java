/*
 * JSP tag for the upload applet. Its attribute setters store link instructions and property
 * settings on the tag, and setControlProperties copies the non-null ones onto the
 * UploadContentApplet control. renderEnd then writes the link instructions and the three
 * per-platform chunk sizes as applet parameters before handing over to the superclass chain. The
 * control class is resolved once by name and cached in a static field.
 */
package com.seldevia.web.contentxfer.control;

import com.seldevia.web.form.Control;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class UploadContentAppletTag
    extends ContentXferAppletTag {

    /**
     * Releases any resources allocated by this tag.
     * 
     */
    public void release() {
        // The superclass clears its own state first; the two attribute fields are then set back to
        // null, so setControlProperties skips them until new attributes are set.
        super.release();
        m_strLinkInstructions = null;
        m_strPropertySettings = null;
    }

    public void setLinkinstructions(String strLinkInstructions)
    {
        m_strLinkInstructions = strLinkInstructions;
    }

    public void setPropertysettings(String strPropertySettings)
    {
        m_strPropertySettings = strPropertySettings;
    }

    /**
     * Sets the value of the link instructions attribute of the
     * corresponding control.
     * 
     */
    public void setLinkInstructions(String strLinkInstructions)  {
    	// Both spellings of the attribute setter write the same field, so either attribute name
    	// works.
    	setLinkinstructions(strLinkInstructions);
    }

    /**
     * Sets the value of the property settings attribute of the
     * corresponding control.
     * 
     */
    public void setPropertySettings(String strPropertySettings)  {
    	setPropertysettings(strPropertySettings);
    }

    /**
     * Adds the upload parameters within the OBJECT tag.
     * 
     */
    protected void renderEnd(JspWriter out)
        throws IOException {

        UploadContentApplet uploadContentApplet = (UploadContentApplet)getControl();

        if (uploadContentApplet.getLinkInstructions() != null) {
            renderParameter("linkInstructions", uploadContentApplet.getLinkInstructions(), out);
        }

        // Chunk sizes are always written, even when not configured; the control's setters raise
        // any value below 65536 to 65536, so a configured 4096 renders as "65536".
        renderParameter("windowsChunkSize", String.valueOf(uploadContentApplet.getChunkSizeWindows()), out);
        renderParameter("macOSXChunkSize", String.valueOf(uploadContentApplet.getChunkSizeMacOSX()), out);
        renderParameter("macOS9ChunkSize", String.valueOf(uploadContentApplet.getChunkSizeMacOS9()), out);

        // Called last, so these parameters are written ahead of those the superclass chain emits.
        super.renderEnd(out);
    }

    protected Class getControlClass() {
    	return cachedUploadContentAppletClass == null ? (cachedUploadContentAppletClass = loadClass("com.seldevia.web.contentxfer.control.UploadContentApplet")) : cachedUploadContentAppletClass;
    }

    protected boolean isNlsidHandlerClass(Class cl) {
    	// Matches only this exact class through equals, not its subclasses.
    	return cl.equals(cachedUploadContentAppletTagClass == null ? (cachedUploadContentAppletTagClass = loadClass("com.seldevia.web.contentxfer.control.UploadContentAppletTag")) : cachedUploadContentAppletTagClass);
    }

    protected boolean isDatafieldHandlerClass(Class cl)  {
        return false;
    }

	protected void setControlProperties(Control control) {
	    super.setControlProperties(control);

	    UploadContentApplet uploadContentApplet = (UploadContentApplet)control;

	    // Null means the attribute was not given, so the control keeps its current value.
	    if (m_strLinkInstructions != null) {
	        uploadContentApplet.setLinkInstructions(m_strLinkInstructions);
	    }
	    if (m_strPropertySettings != null) {
	        uploadContentApplet.setPropertySettings(m_strPropertySettings);
	    }
	}

    // variables
    private String  m_strPropertySettings;
    private String  m_strLinkInstructions;

    static Class cachedUploadContentAppletClass, cachedUploadContentAppletTagClass;
    static Class loadClass(String className){
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException cnfe){
            // Turns the checked exception into an Error, so the cached getters need no throws
            // clause.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }	
}

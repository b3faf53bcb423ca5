package com.seldevia.web.contentxfer.control;

import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;

/**
 * Applet control whose chunk-size defaults are read from application configuration when it is
 * constructed.
 */
public class UploadContentApplet extends ContentXferApplet {

    public UploadContentApplet() {
        IConfigLookup lookup = ConfigService.getConfigLookup();
        Context context = new Context();

        // Get default number of bytes to send in a chunk when uploading to a Windows client.
        Integer chunkSize = lookup.lookupInteger("application.contentxfer.client.uploadchunksizewindows", context);
        // A missing configuration key leaves the field at 0. That value is then rendered as is,
        // because the 64 KB floor applies only through the setter.
        if (chunkSize != null) {
            setChunkSizeWindows(chunkSize.intValue());
        }

        // Get default number of bytes to send in a chunk when uploading to a Mac OS X client.
        chunkSize = lookup.lookupInteger("application.contentxfer.client.uploadchunksizemacosx", context);
        if (chunkSize != null) {
            setChunkSizeMacOSX(chunkSize.intValue());
        }

        // Get default number of bytes to send in a chunk when uploading to a Mac OS 9 client.
        chunkSize = lookup.lookupInteger("application.contentxfer.client.uploadchunksizemacos9", context);
        if (chunkSize != null) {
            setChunkSizeMacOS9(chunkSize.intValue());
        }
    }

    /**
     * Returns a string of instructions that the user will need
     * to complete the process of linking a file with an object
     * in Content Server.
     * <br><br>
     * <B><I>property:</I></B>&nbsp;&nbsp;&nbsp;&nbsp;
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
     * linkInstructions
     * <div align=right><b>[read/write]</b></div>
     * <br>
     * <br>---------------------------------------------
     * 
     * @return a string of instructions for associating a file in localfiles
     *         area on client machine with a piece of content within Content Server.
     */
     public String getLinkInstructions() {
        return m_strLinkInstructions;
    }

    /**
     * Sets the string of instructions used for associating a file in localfiles
     * on client machine with a piece of content within Content Server.
     */

    public void setLinkInstructions(String strLinkInstructions) {
        m_strLinkInstructions = strLinkInstructions;
    }

    /**
     * Returns the property settings for a document being uploaded.
     * <br><br>
     * <B><I>property:</I></B>&nbsp;&nbsp;&nbsp;&nbsp;
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
     * propertySettings
     * <div align=right><b>[read/write]</b></div>
     * <br>
     * <br>---------------------------------------------
     * 
     * @return a string for property settings of the document being uploaded
     */
     public String getPropertySettings() {
        return m_strPropertySettings;
    }

    /**
     * Sets the property settings for a document being uploaded.
     */
    public void setPropertySettings(String strPropertySettings) {
        m_strPropertySettings = strPropertySettings;
    }

    /**
    * Returns the number of bytes to send during upload chunk transfer to a Windows client.
    * <br><br>
    * <B><I>property:</I></B>&nbsp;&nbsp;&nbsp;&nbsp;
    * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
    * chunkSizeWindows
    * <div align=right><b>[read/write]</b></div>
    * <br>
    * <br>---------------------------------------------
    * 
    * @return number of bytes to send in a chunk when uploading to a Windows client
    */
    public int getChunkSizeWindows() {
        return m_iChunkSizeWindows;
    }

    /**
     * Sets the number of bytes to send during upload chunk transfer to a Windows client.
     */
    public void setChunkSizeWindows(int chunkSizeWindows) {
        // The floor is 64 KB. For example, 1000 becomes 65536, while 131072 is kept.
        m_iChunkSizeWindows = Math.max(64*1024, chunkSizeWindows);
    }

    /**
     * Returns the number of bytes to send during upload chunk transfer to a Mac OS X client.
     * <br><br>
     * <B><I>property:</I></B>&nbsp;&nbsp;&nbsp;&nbsp;
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
     * chunkSizeMacOSX
     * <div align=right><b>[read/write]</b></div>
     * <br>
     * <br>---------------------------------------------
     * 
     * @return number of bytes to send in a chunk when uploading to a Mac OS X client
     */
    public int getChunkSizeMacOSX() {
        return m_iChunkSizeMacOSX;
    }

    /**
     * Sets the number of bytes to send during upload chunk transfer to a Mac OS X client.
     */
    public void setChunkSizeMacOSX(int chunkSizeMacOSX) {
        m_iChunkSizeMacOSX = Math.max(64*1024, chunkSizeMacOSX);
    }

    /**
     * Returns the number of bytes to send during upload chunk transfer to a Mac OS 9 client.
     * <br><br>
     * <B><I>property:</I></B>&nbsp;&nbsp;&nbsp;&nbsp;
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
     * chunkSizeMacOS9
     * <div align=right><b>[read/write]</b></div>
     * <br>
     * <br>---------------------------------------------
     * 
     * @return number of bytes to send in a chunk when uploading to a Mac OS 9 client
     */
    public int getChunkSizeMacOS9() {
        return m_iChunkSizeMacOS9;
    }

    /**
     * Sets the number of bytes to send during upload chunk transfer to a Mac OS 9 client.
     */
    public void setChunkSizeMacOS9(int chunkSizeMacOS9) {
        m_iChunkSizeMacOS9 = Math.max(64*1024, chunkSizeMacOS9);
    }

    // variables
    private String  m_strPropertySettings;
    private String  m_strLinkInstructions;
    private int 	m_iChunkSizeWindows;
    private int 	m_iChunkSizeMacOSX;
    private int 	m_iChunkSizeMacOS9;
}

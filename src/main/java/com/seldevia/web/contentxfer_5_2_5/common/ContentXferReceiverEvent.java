package com.seldevia.web.contentxfer_5_2_5.common;

import java.io.File;
import java.util.EventObject;

/**
 * Carries information related to a ContentXfer Retrieve or RetrieveAll
 * operation.
 */
public class ContentXferReceiverEvent extends EventObject {
    /**
     * Constructs a ContentXferReceiverEvent relating to the iReceiver, that
     * retrieved the file (transferred the file content) into the target
     * location specified by strTarget.
     * 
     * @param iReceiver the IContentXferReceiver performing the retrieve
     * @param strTarget the location in which the file was stored. Target should 
     * <b>always</b> be full targets (i.e. be filename included for operations 
     * with a single file and a directory name for operations with multiple files)
     * @param file the File that was retrieved
     * @exception IllegalArgumentException if any argument is null or strTarget 
     * has zero length
     */
    public ContentXferReceiverEvent(IContentXferReceiver iReceiver, 
                                    String strTarget,
                                    File file){
        // super must be the first statement. EventObject throws IllegalArgumentException for a
        // null source itself, so a null receiver fails here without the localized message.
        super(iReceiver);
    
        // The lookup is created before the checks because each check needs it for its message.
        m_lookup = new NLSContentXfer();
    
        if (iReceiver == null){
            throw new IllegalArgumentException(
                m_lookup.getString("MSG_EXCEPTION_RECEIVER_PARAM_MANDATORY"));
        }
        
        // An empty target is rejected the same way as a null one.
        if (strTarget == null || strTarget.length() == 0){
            throw new IllegalArgumentException(
                m_lookup.getString("MSG_EXCEPTION_TARGET_PARAM_MANDATORY"));        
        }
    
        if (file == null){
            throw new IllegalArgumentException(
                    m_lookup.getString("MSG_EXCEPTION_FILE_PARAM_MANDATORY"));
        }
    
        // Fields are assigned only after every argument has passed its check.
        m_strTarget = strTarget;
        m_file = file;
    }
    
    /**
     * Returns the target in which the file was stored. Target should <b>always</b>
     * be full targets (i.e. filename included for operations 
     * with a single file and a directory name for operations with multiple files)
     */
    public String getRetrievedTarget(){
        return m_strTarget;
    }
    
    /**
     * Returns the File that was retrieved
     */
    public File getRetrievedFile(){
        return m_file;    
    }

    private NLSContentXfer m_lookup = null;

    /**
     * The target in which the file was stored.
     */
    private String m_strTarget = null;
    
    /**
     * The file that was retrieved
     */
    private File m_file = null;
}

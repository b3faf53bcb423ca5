package com.seldevia.web.contentxfer_5_2_5.common;

import java.io.File;
import java.util.EventObject;

/**
 * Carries information related to a ContentXfer send operation.
 */
public class ContentXferSenderEvent extends EventObject {
    /**
     * Constructs a ContentXferSenderEvent relating to the iSender, that
     * is about to transfer a file.
     * 
     * @param iSender the IContentXferSender performing the transfer
     * @param strTarget the target in which the file will be stored. For a 
     * single file operation, the target includes the filename. For a multiple
     * file transfer, this is a directory.
     * @param file the File that describes the file on this machine
     * @param transferProperties the ContentXferProperties representing 
     * any properties associated with the transfer as a whole.
     * @param fileProperties the ContentXferProperties representing the
     * properties associated with the file
     * @exception IllegalArgumentException if any arguments are null or if strTarget 
     * has zero length
     */
    public ContentXferSenderEvent(IContentXferSender iSender,
                               String strTarget,
                               File file,
                               ContentXferProperties transferProperties,
                               ContentXferProperties fileProperties){
        // super must be the first statement. EventObject throws IllegalArgumentException for a
        // null source itself, so a null sender fails here without the localized message.
        super(iSender);
    
        // The lookup is created before the checks because each check needs it for its message.
        m_lookup = new NLSContentXfer();
    
        if (iSender == null){
            throw new IllegalArgumentException(
                m_lookup.getString("MSG_EXCEPTION_SENDER_PARAM_MANDATORY"));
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
        
        // Both property sets are mandatory, so getTransferProperties and getFileProperties never
        // return null.
        if (transferProperties == null){
            throw new IllegalArgumentException(
                    m_lookup.getString("MSG_EXCEPTION_TRANSFERPROPS_PARAM_MANDATORY"));
        }
        
        if (fileProperties == null){
            throw new IllegalArgumentException(
                    m_lookup.getString("MSG_EXCEPTION_FILEPROPS_PARAM_MANDATORY"));
        }
    
        // Fields are assigned only after all five arguments have passed their checks.
        m_strTarget = strTarget;
        m_file = file;
        // Both property objects are kept by reference, not copied. Changes made through the
        // getters reach the objects the caller passed in.
        m_transferProperties = transferProperties;
        m_fileProperties = fileProperties;
    }
    
    /**
     * Returns the File that will be transferred (sent).
     */
    public File getFile(){
        return m_file;    
    }

    /**
     * Returns the target location that will be specified when transferring 
     * the specified file.
     * For a single file operation, the target includes the filename. For a multiple
     * file transfer, this is a directory.
     */
    public String getTarget(){
        return m_strTarget;
    }
    
    /**
     * Returns a ContentXferProperties representing any ContentXfer 
     * properties associated with the transfer.
     */
    public ContentXferProperties getTransferProperties(){
        return m_transferProperties;
    }
    
    /**
     * Returns a ContentXferProperties representing the properties associated
     * with the file.
     */
    public ContentXferProperties getFileProperties(){
        return m_fileProperties;
    }
    
    private NLSContentXfer m_lookup = null;

    /**
     * The target in which the file will be stored.
     */
    private String m_strTarget = null;
    
    /**
     * The file on this machine from which the file content will be transferred
     */
    private File m_file = null;
    
    /**
     * Properties associated with the operation as a whole.
     */
    private ContentXferProperties m_transferProperties = null;

    /**
     * Properties associated with the file.
     */
    private ContentXferProperties m_fileProperties = null;
}

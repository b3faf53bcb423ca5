/*
 * Control holding the operation code and optional object id that the utility applet tag renders as
 * parameters; the operation is kept as a string, so the int setter stores its decimal form.
 */
package com.seldevia.web.contentxfer.control;

public class UtilApplet extends SecureApplet {

    /**
     * Operation codes 0 to 8, passed through setOperation(int); for example IS_OBJECT_CHECKED_OUT
     * becomes the string "2".
     */
    public static final int GET_CHECKOUT_FILE_PATH = 0; 
    public static final int GET_INLINE_DESCENDANT_ROOT_ID = 1; 
    public static final int IS_OBJECT_CHECKED_OUT = 2; 
    public static final int GET_USER_DIRECTORY = 3; 
    public static final int DELETE_CHECKEDOUT_ENTRY = 4; 
    public static final int GET_CHECKOUT_PATHS_IF_FILES_EXIST = 5; 
    public static final int GET_CLIENT_CHECKOUT_STATE_FOR_CANCEL = 6; 
    public static final int GET_CLIENT_CHECKOUT_STATE_FOR_CHECKIN = 7;
    public static final int GET_CHECKOUT_PATHS_IF_FILES_EXIST_EX = 8;

    /**
     * Returns the operation.
     * <br><br>
     * <B><I>property:</I></B>&nbsp;&nbsp;&nbsp;&nbsp;
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
     * operation
     * <div align=right><b>[read/write]</b></div>
     * <br>
     * <br>---------------------------------------------
     * 
     * @return the operation
     */
    public String getOperation() {
        return m_strOperation;
    }

    /**
     * Sets the operation
     * 
     */
    public void setOperation(String strOperation) {
        // Stored as given, with no check against the code constants, so any string is accepted;
        // null makes the tag omit the operation parameter.
        m_strOperation = strOperation;
    }

    /**
     * Sets the operation
     * 
     */
    public void setOperation(int nOperation) {
        // Overwrites any string operation set earlier; only the last call of either overload
        // counts.
        m_strOperation = Integer.toString(nOperation);
    }

    /**
     * Returns the objectId.
     * <br><br>
     * <B><I>property:</I></B>&nbsp;&nbsp;&nbsp;&nbsp;
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
     * objectId
     * <div align=right><b>[read/write]</b></div>
     * <br>
     * <br>---------------------------------------------
     * 
     * @return the objectId
     */
    public String getObjectId() {
        return m_strObjectId;
    }

    /**
     * Sets the OBJECTID
     * 
     */
    public void setObjectId(String strObjectId) {
        // A null object id leaves the objectid parameter out when the tag renders.
        m_strObjectId = strObjectId;
    }

    public static final String XML_VDMS_CHECKOUT_STATE_KEY = "xmlVdmsCheckedOutWithDesc";
    public static final String XML_CONTEXT_CHECKOUT_STATE_KEY = "xmlDocsCheckedAsInlineDesc";
    public static final String CHECKOUT_FILE_PATHS_KEY = "checkoutFilePaths";

        // variables
        private String  m_strOperation;
        private String  m_strObjectId;
}

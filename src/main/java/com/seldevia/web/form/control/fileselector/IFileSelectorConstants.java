package com.seldevia.web.form.control.fileselector;

/**
 * Definition of constants used by the FileSelector implementation
 * 
 */
public interface IFileSelectorConstants
{
    /**
     * The url where the applet and all resource files are.
     */
    public static final String CODEBASE_URL = "/wdk/fileselector";

    /**
     * The applet parameter name assigned to the file filter to use for
     * displaying files in the file list.
     * Filter Format: *.xyz,*.pdf
     */
    public static final String PARAM_BROWSER_FILTER = "BRWS_FILT";

    /**
     * The applet parameter name assigned to any browse directory pointing
     * to the directory contents that will be presented in the FileBrowser.
     * URL Format: C:/Program Files/Documentum
     */
    public static final String PARAM_BROWSE_DIR = "BRWS_DIR";
    /**
     * The applet parameter name assigned to the form result key.
     * This is used when the POST result is performed.
     */
    public static final String PARAM_RESULT_KEY = "RSLT_KEY";

    /**
     * The applet parameter name assigned to the URL address of the servlet
     * that will process a POST operation.
     */
    public static final String PARAM_RESULT_SERVLET_URL = "RSLT_SRVLT";

    /**
     * The applet parameter name assigned to the URL address of the servlet
     * that will return the icon related to a particular file format.
     */
    public static final String PARAM_FILEFORMAT_SERVLET_URL = "FILEFORMAT_SRVLT";

    /**
     * The applet parameter name assigned to the session id.
     */
    public static final String PARAM_SESSION_ID = "JSESSN_ID";

    /**
     * The applet parameter name assigned to a url that points to the
     * style info needed to construct the FileSelector view.
     */
    public static final String PARAM_STYLE_INFO_URL = "STYLE_INFO";

    /**
     * The applet parameter name assigned to the FileSelector value.
     */
    public static final String PARAM_VALUE = "APPLT_VAL";

    /**
     * The applet parameter name for the on file select server event handler.
     */
    public static final String PARAM_ON_SELECT_HANDLER_NAME = "ON_SLCT_HNDLR_NM";

    ////////////////////////////////////////////////////////////////////////
    //              Persistent preference setting names
    ////////////////////////////////////////////////////////////////////////
    /**
     * The preference for storing the last directory browsed to.
     */
    public static final String PREFERENCE_LAST_DIRECTORY = "fileselectorLastDirectory";

    ////////////////////////////////////////////////////////////
    //              Configurable Constants
    ////////////////////////////////////////////////////////////
    /**
     * The configuration parameter name used to turn on (true) or off (false)
     * the adding of folders to the selection/pick lists.
     */
    public static final String CONFIG_ADD_FOLDERS_ENABLED = "CFG_ADD_FLDRS_ON";
    /**
     * The configuration parameter name used to turn on (true) or off (false)
     * the adding of files to the selection/pick lists. By default, this is
     * turned on.
     */
    public static final String CONFIG_ADD_FILES_ENABLED = "CFG_ADD_FILES_ON";
    /**
     * The configuration parameter name used to turn on (true) or off (false)
     * the selection of multiple items.
     */
    public static final String CONFIG_MULTISELECT_ENABLED = "CFG_MLTSLCT_ON";
    /**
     * The configuration parameter name used to set the folder selection
     * mode. There are three options; "root" which allows selection of just
     * the root folder being viewed or "tree" which also allows traversal down
     * and selection of the hierarchical contents, or "contents" which traverses
     * and allows selection of the root folder and contents of selected
     * folder (flattening the contents).
     */
    public static final String CONFIG_ADD_FOLDER_MODE = "CFG_ADD_FLDR_MODE";
    
    /**
     * The configuration parameter name used to initially launch the FileSelector
     * selecting either files or folders.
     */
    public static final String CONFIG_LAUNCH_ON_START = "CFG_LAUNCH_ON_START";
    
    ////////////////////////////////////////////////////////////
    //              Configuration Values and Settings
    ////////////////////////////////////////////////////////////
    /**
     * Use this in conjunction with passing in a value into the
     * applet using CONFIG_LAUNCH_ON_START;
     */
    public static final String SELECT_FOLDERS = "selectFolders";
    /**
     * Use this in conjunction with passing in a value into the
     * applet using CONFIG_LAUNCH_ON_START;
     */
    public static final String SELECT_FILES = "selectFiles";
    
    /**
     * Use this in conjunction with passing in a value into the
     * applet using CONFIG_ADD_FOLDER_MODE;
     */
    public static final String FOLDER_ONLY = "root";
    /**
     * Use this in conjunction with passing in a value into the
     * applet using CONFIG_ADD_FOLDER_MODE.
     */
    public static final String FOLDER_TREE = "tree";
    /**
     * Use this in conjunction with passing in a value into the
     * applet using CONFIG_ADD_FOLDER_MODE.
     */
    public static final String FOLDER_CONTENTS = "contents";
    
    /**
     * The configuration parameter name used to display (true) or hide (false)
     * the OK and Cancel button panel.
     */
    public static final String CONFIG_BUTTON_PANEL_ENABLED = "CFG_BUTTIN_PNL_ON";
    
    ////////////////////////////////////////////////////////////
    //      Values passed to the onFileSelect handler under the
    //      ON_FILE_SELECT_ARG_NAME argument name.
    ////////////////////////////////////////////////////////////
    /**
     * The argument name used to look-up the file selection option.
     */
    public static final String ON_FILE_SELECT_ARG_NAME = "selectOption";
    /**
     * This indicates that the OK button was pressed.
     */
    public static final String FILE_SELECT_OK = "option_ok";
    /**
     * This indicates that the Cancel button was pressed.
     */
    public static final String FILE_SELECT_CANCEL = "option_cancel";
    /**
     * This indicates that an error was received.
     */
    public static final String FILE_SELECT_ERROR = "option_error";

    /**
     * A preference setting, a (String,String) pair of name and value.
     * FileSelector stores settings found in its value in the preference store.
     */
    public interface PreferenceSetting
    {
        /**
         * Used as the preference key. FileSelector writes the setting only when both name and
         * value are non-null and non-empty. A setting named PREFERENCE_LAST_DIRECTORY is read back
         * by getLastBrowseDirectory.
         */
        public String getName();
        /**
         * FileSelector stores this Base64-encoded and decodes it when reading. An empty or null
         * value is never written, so the previously stored value is kept.
         */
        public String getValue();
    }
}

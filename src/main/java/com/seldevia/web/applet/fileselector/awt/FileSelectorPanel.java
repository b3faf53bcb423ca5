package com.seldevia.web.applet.fileselector.awt;

import com.seldevia.web.applet.control.BrandedGraphicalButton;
import com.seldevia.web.applet.control.GraphicalList;
import com.seldevia.web.applet.control.GraphicalListScrollPanel;
import com.seldevia.web.applet.control.IListSelectionModel;
import com.seldevia.web.applet.control.TransparentPanel;
import com.seldevia.web.applet.fileselector.FileListRowRenderer;
import com.seldevia.web.applet.fileselector.FileSystem;
import com.seldevia.web.applet.fileselector.FilesSelectedModel;
import com.seldevia.web.applet.fileselector.awt.dialog.FileChooser;
import com.seldevia.web.applet.fileselector.resource.ConfigManager;
import com.seldevia.web.applet.fileselector.resource.ImageManager;
import com.seldevia.web.applet.fileselector.resource.NlsManager;
import com.seldevia.web.applet.fileselector.resource.PreferenceManager;
import com.seldevia.web.applet.fileselector.resource.StyleManager;
import com.seldevia.web.applet.fileselector.util.Sort;
import com.seldevia.web.applet.util.BrowserWindow;
import com.seldevia.web.util.StringUtil;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * AWT-specific implementation of the panel that holds the buttons
 * and file list for the file selector control.
 */
public class FileSelectorPanel extends Panel
{
    /**
     * This is the name of the page function called to record events, and EVENT_NAME is the first
     * argument passed to it.
     */
    protected static final  String RECORDING_METHOD      = "recordClientEvent";
    protected static final  String EVENT_NAME            = "__ClientSideControlEvent";
    protected static final  String LANG_LTR              = "ltr";
    protected static final  String LANG_RTL              = "rtl";
    
    /**
     * Holds array of IFileSelectorListeners that will receive the file list
     * selection changed events.
     */
    private Vector m_selectionListeners;

    /**
     * Holds array of IFileChooserListeners that will receive the file
     * chooser events.
     */
    private Vector m_chooserListeners;
    
    /**
     * Controls.
     */
    private BrandedGraphicalButton m_addFilesButton;
    private BrandedGraphicalButton m_addFoldersButton;
    private BrandedGraphicalButton m_removeFilesButton;
    private GraphicalList m_fileList;
    private GraphicalListScrollPanel m_fileListPanel;
    private FileChooser m_fileDialog;
    
    /**
     * The last directory that the user selected in the file chooser.
     */
    private File m_browseDir;

    /**
     * Direction of language.
     */
    private String m_sLanguageDirection;

    /**
     * The size of the file chooser.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(500, 350);

    /**
     * The delay in milliseconds recorded along with the file chooser
     * selection events.
     */
    private static final int APPLET_EVENT_DELAY = 7500;
    
    /**
     * Creates a new FileSelectorPanel instance.
     */
    public FileSelectorPanel()
    {
        // Defaults to left-to-right.
        this(LANG_LTR);
    }

    /**
     * Create a new FileSelectorPanel instance.
     * @param sLanguageDirection the language direction, "ltr" or "rtl"
     */
    public FileSelectorPanel(String sLanguageDirection)
    {
        // The direction must be stored before initComponents runs, because isRTL decides the
        // button order there.
        super();

        m_sLanguageDirection = sLanguageDirection;

        setLayout(new BorderLayout());
        
        // Components must exist before the handlers are wired, since the init...EventHandlers
        // methods use the button getters. Buttons are created and wired even when they are hidden
        // or the button panel is left out.
        initComponents();
        initEventHandlers();
    }

    /**
     * @param files an array of files that will be the only thing
     * in the selected files list.
     */
    public void setSelectedFiles( File[] files )
    {
        // The list is replaced, but the config filters in addFiles still apply, so fewer files
        // than given may end up listed.
        GraphicalList listControl = getListControl();
        FilesSelectedModel dataModel = (FilesSelectedModel) listControl.getDataModel();

        int size = dataModel.getSize();

        // Rows are removed from the last index down so that the indices still to be removed stay
        // valid. An empty model skips the loop.
        for( int i=size-1; i>=0; i-- )
        {
            dataModel.removeFileAt( i );
        }
        
        // Listeners are notified once here, by addFiles, not for each removal.
        addFiles( files );
    }
    
    /**
     * @param browseDirectory the initial directory the file chooser
     * dialog shows when it is opened
     */
    public void setBrowseDirectory( File browseDirectory )
    {
        // The field is set even when the directory is null or missing, so null makes
        // getBrowseDirectory fall back again. Only an existing directory is saved as the
        // preference for later sessions.
        m_browseDir = browseDirectory;

        if( browseDirectory != null && browseDirectory.exists() )
        {
            m_browseDir = browseDirectory;

            PreferenceManager prefs = PreferenceManager.getDefaultManager();

            prefs.setPreference( "fileselectorLastDirectory", browseDirectory );
        }
    }

    /**
     * @return the directory the user initially sees in the file
     * chooser when it is opened
     */
    public File getBrowseDirectory()
    {
        // The result is cached in m_browseDir. The stored preference is used only while it still
        // names an existing directory; otherwise the file system default is used.
        if( m_browseDir == null )
        {
            File lastDir = (File) PreferenceManager.getDefaultManager().getPreference( "fileselectorLastDirectory" );

            if( lastDir != null && lastDir.exists() && lastDir.isDirectory() )
            {
                m_browseDir = lastDir;
            }
            else
            {
                m_browseDir = getDefaultBrowseDirectory();
            }
        }

        return m_browseDir;
    }

    /**
     * @return the default directory that the file chooser should initially
     * show the user.
     */
    protected File getDefaultBrowseDirectory()
    {
        return FileSystem.getFileSystem().getDefaultDirectory();
    }

    /**
     * @param l selection listener that will be notified when the
     * files list is changed
     */
    public void addSelectionListener( IFileSelectorListener l )
    {
        // The vector is created on first use. Adding the same listener twice notifies it twice,
        // and one remove drops only one copy.
        if( m_selectionListeners == null )
        {
            m_selectionListeners = new Vector(3);
        }
        
        m_selectionListeners.addElement( l );
    }

    /**
     * @param l previously registered selection listener to remove
     */
    public void removeSelectionListener( IFileSelectorListener l )
    {
        if( m_selectionListeners != null  &&  l != null )
        {
            m_selectionListeners.removeElement( l );
        }
    }

    /**
     * Fires a SelectionChanged event for listeners added via the addSelectionListener method.
     * @param evt the event
     */
    protected void fireSelectionChangedEvent( FileSelectionEvent evt )
    {
        if( m_selectionListeners != null  &&  evt != null )
        {
            // The count is read once and the lock is held while the listeners run, so other
            // threads cannot change the list during a fire.
            synchronized( m_selectionListeners )
            {
                int count = m_selectionListeners.size();
                
                for( int i=0; i<count; i++ )
                {
                    IFileSelectorListener l = 
                        (IFileSelectorListener) m_selectionListeners.elementAt(i);

                    l.selectionChanged( evt );
                }
            }
        }
    }
    
    /**
     * @param l chooser listener that will be notified when the
     * file chooser is accepted or canceled
     */
    public void addFileChooserListener( IFileChooserListener l )
    {
        if( m_chooserListeners == null )
        {
            m_chooserListeners = new Vector( 3 );
        }
        
        m_chooserListeners.addElement( l );
    }

    /**
     * @param l previously registered chooser listener to remove
     */
    public void removeFileChooserListener( IFileChooserListener l )
    {
        if( m_chooserListeners != null  &&  l != null )
        {
            m_chooserListeners.removeElement( l );
        }
    }
    
    /**
     * Fires an event for listeners added via the addFileChooserListener method.
     * @param evt the event
     */
    protected void fireFileChooserEvent( FileChooserEvent evt )
    {
        if( m_chooserListeners != null  &&  evt != null )
        {
            synchronized( m_chooserListeners )
            {
                int count = m_chooserListeners.size();
                
                for( int i=0; i<count; i++ )
                {
                    ((IFileChooserListener) m_chooserListeners.elementAt( i )).actionPerformed( evt );
                }
            }
        }
    }

    /**
     * Creates the list control and buttons and initializes them.
     */
    protected void initComponents()
    {
        GraphicalListScrollPanel panel = createListControl();
        m_fileListPanel = panel;
        GraphicalList list = panel.getGraphicalList();
        m_fileList = list;
        list.setLayoutOrientation( 1 );
        list.setDataModel( new FilesSelectedModel() );
        list.setRowRenderer( new FileListRowRenderer() );
        list.getSelectionModel().setSelectionMode( 2 );
        list.setBackground( Color.white );
        list.setForeground( Color.black );
        add( panel, BorderLayout.CENTER );

        BrandedGraphicalButton btnBrowse = createAddFilesButtonControl();
        m_addFilesButton = btnBrowse;

        BrandedGraphicalButton btnBrowseFolder = createAddFoldersButtonControl();
        m_addFoldersButton = btnBrowseFolder;

        ConfigManager config = ConfigManager.getDefaultManager();
        Boolean bFolderButtonOn = config.getValueAsBoolean( "CFG_ADD_FLDRS_ON" );
        // A missing setting counts as on. Only an explicit false hides the button.
        btnBrowseFolder.setVisible( (bFolderButtonOn == null || bFolderButtonOn.booleanValue()) );

        Boolean bFileButtonOn = config.getValueAsBoolean( "CFG_ADD_FILES_ON" );
        btnBrowse.setVisible( (bFileButtonOn == null || bFileButtonOn.booleanValue()) );

        BrandedGraphicalButton btnRemove = createRemoveButtonControl();
        m_removeFilesButton = btnRemove;

        Boolean bButtonPanelOn = config.getValueAsBoolean( "CFG_BUTTIN_PNL_ON" );

        if( bButtonPanelOn == null || bButtonPanelOn.booleanValue() )
        {
            TransparentPanel buttonPnl = new TransparentPanel( new FlowLayout( FlowLayout.LEFT, 5, 0) );

            // For right-to-left, the same buttons are added in reverse order while the layout
            // stays left-aligned.
            if( isRTL() == false )
            {
                buttonPnl.add( btnBrowse );
                buttonPnl.add( btnBrowseFolder );
                buttonPnl.add( btnRemove  );
            }
            else
            {
                buttonPnl.add( btnRemove  );
                buttonPnl.add( btnBrowseFolder );
                buttonPnl.add( btnBrowse );
            }

            add( buttonPnl, BorderLayout.SOUTH );
        }

        Color bg = StyleManager.getDefaultManager().getColor( "STYLE_DIALOG_BG_COLOR" );

        if( bg != null )
        {
            setBackground( bg );
        }
    }

    /**
     * Returns a new instance of a control to use as the list
     * box in the center of the control.
     */
    protected GraphicalListScrollPanel createListControl()
    {
        return new GraphicalListScrollPanel();
    }

    /**
     * @return the control that is used as the list
     * that contains the currently selected files in the center
     * of the panel.
     */
    protected GraphicalList getListControl()
    {
        return m_fileList;
    }

    /**
     * @return the scroll panel that contains the main list box
     * in the center of the panel.
     */
    protected GraphicalListScrollPanel getListControlPanel()
    {
        return m_fileListPanel;
    }
    
    /**
     * @return a new instance of a control to use as the
     * select files button control in the panel.
     */
    protected BrandedGraphicalButton createAddFilesButtonControl()
    {
        NlsManager mgr = NlsManager.getDefaultManager();

        return createBrandedButton( mgr.getString( "MSG_PNL_ADD_FILES_BUTTON" ) );
    }
    
    /**
     * @return the control used as the add files button.
     */
    protected BrandedGraphicalButton getAddFilesButtonControl()
    {
        return m_addFilesButton;
    }

    /**
     * @return a new instance of a control to use as the
     * select folders button control in the panel.
     */
    protected BrandedGraphicalButton createAddFoldersButtonControl()
    {
        NlsManager mgr = NlsManager.getDefaultManager();

        return createBrandedButton( mgr.getString( "MSG_PNL_ADD_FOLDERS_BUTTON" ) );
    }
    
    /**
     * @return the control used as the add folders button.
     */
    protected BrandedGraphicalButton getAddFoldersButtonControl()
    {
        return m_addFoldersButton;
    }

    /**
     * @return a new instance of a control to use as the
     * remove selected button control in the panel.
     */
    protected BrandedGraphicalButton createRemoveButtonControl()
    {
        NlsManager mgr = NlsManager.getDefaultManager();
        
        return createBrandedButton( mgr.getString( "MSG_PNL_REMOVE_FILES_BUTTON" ) );
    }
    
    /**
     * @return the control used as remove selected button.
     */
    protected BrandedGraphicalButton getRemoveButtonControl()
    {
        return m_removeFilesButton;
    }
    
    /**
     * Initializes event handlers for the various components
     * displayed in this panel.
     */
    protected void initEventHandlers()
    {
        initAddFilesButtonEventHandlers();
        initAddFoldersButtonEventHandlers();
        initRemoveFilesButtonEventHandlers();
    }

    /**
     * Initialize event handlers and SSCEs for the add files button.
     */
    protected void initAddFilesButtonEventHandlers()
    {
        getAddFilesButtonControl().addActionListener(
            new ActionListener()
            {
                public void actionPerformed( ActionEvent evt )
                {
                    sendTestRecordingClientEvent( "FileSelectorAppletEvent.ADD_FILES_METHOD", null, 0 );
                    openAddFiles();
                }
            }
        );
    }
    
    /**
     * Initialize event handlers and SSCEs for the add folders button.
     */
    protected void initAddFoldersButtonEventHandlers()
    {
        getAddFoldersButtonControl().addActionListener(
            new ActionListener()
            {
                public void actionPerformed( ActionEvent evt )
                {
                    sendTestRecordingClientEvent( "FileSelectorAppletEvent.ADD_FOLDERS_METHOD", null, 0 );
                    openAddFolders();
                }
            }
        );
    }

    /**
     * Sends an SSCE if applet is in test record mode.
     * 
     * @param method the method name to use in the SSCE
     * @param extra extra args for the SSCE if any
     * @param iDelayTime the delay time in milliseconds. If zero or less,
     * the event is recorded as is; otherwise it is wrapped in a
     * DelayClientEvent with the given delay.
     */
    protected void sendTestRecordingClientEvent( String method, String extra, int iDelayTime )
    {
        // Nothing is recorded unless this panel's direct parent is an Applet.
        if( getParent() instanceof Applet == false )
        {
            return;
        }

        Applet applet = (Applet) getParent();

        String mode = applet.getParameter( "inTestRecordingMode" );

        // Boolean.valueOf yields true only for "true", ignoring case. Any other value, or no
        // parameter, turns recording off.
        boolean testRecordingMode = ( mode != null  &&  Boolean.valueOf( mode ).booleanValue() );

        if( testRecordingMode == true )
        {
            JSObject window = BrowserWindow.getWindow( applet );

            StringBuffer callStack;

            // Worked example with method M, no extra and delay 0: new
            // FileSelectorAppletEvent(component,"<appletTestName>",M). With delay 7500 it becomes
            // new DelayClientEvent(new
            // FileSelectorAppletEvent(component,"<appletTestName>",M),7500). The method and extra
            // are appended unquoted, so callers must pass them as script expressions.
            if( iDelayTime <= 0 )
            {
                callStack = new StringBuffer( "new FileSelectorAppletEvent(component,\"" );

            }
            else
            {
                callStack = new StringBuffer( "new DelayClientEvent(new FileSelectorAppletEvent(component,\"" );

            }

            callStack.append( applet.getParameter( "appletTestName" ) );
            callStack.append( "\"," );
            callStack.append( method );

            if( extra != null )
            {
                callStack.append( "," );
                callStack.append( extra );
            }
            callStack.append(")");
            if( iDelayTime>0 )
            {
                callStack.append( "," ).append( iDelayTime ).append(")");
            }

            // record call into applet
            window.call( RECORDING_METHOD, null, EVENT_NAME, callStack.toString() );
        }
    }

    /**
     * Sends an SSCE if applet is in test record mode.
     * This version is specifically for storing the selection when the chooser
     * is opened.
     * 
     * @param filesToRecord the files to store in the SSCE
     */
    protected void sendTestRecordingFileSelectionEvent( File[] filesToRecord )
    {
        if( getParent() instanceof Applet == false )
        {
            return;
        }

        Applet applet = (Applet) getParent();

        String mode = applet.getParameter( "inTestRecordingMode" );

        boolean testRecordingMode = ( mode != null  &&  Boolean.valueOf( mode ).booleanValue() );

        // filesToRecord must not be null. An empty array records nothing.
        if( testRecordingMode == true && filesToRecord.length > 0 )
        {
            String record = applet.getParameter( "inTestConfigRecordingMode" );

            boolean testConfigRecordingMode = ( record != null  &&  Boolean.valueOf( record ).booleanValue() );

            StringBuffer filesBuffer;

	        if( testConfigRecordingMode )
	        {
	          filesBuffer = new StringBuffer(); // No quotes if we're in config recording mode.
	        }
	        else
	        {
    	        //we should generate a string looking like this: "\"c:\\temp.txt\" \"d:\\temp.txt\""
                filesBuffer = new StringBuffer("\"");
	        }

            for( int i=0, c=filesToRecord.length; i<c; ++i )
            {
                if( i != 0 )
               {
                   filesBuffer.append( " " );
               }

                //escape all '\'s
                String path = filesToRecord[i].toString();
                path = StringUtil.replace( path, "\\", "\\\\" );

                // escape all quotes
                filesBuffer.append( "\\\"" ).append( path ).append( "\\\"" );
            }

	        if( !testConfigRecordingMode )
	        {
	          filesBuffer.append( "\"" );
	        }

	        if( testConfigRecordingMode )
	        {
        		filesBuffer.insert( 0, "<substitutable://>" );
        		filesBuffer.append( "<//:substitutable>" );
                sendTestRecordingClientEvent( "FileSelectorAppletEvent.SET_FILE_CHOOSER_PATH_METHOD",
                    filesBuffer.toString(), APPLET_EVENT_DELAY  );
	        }
	        else
	        {
               sendTestRecordingClientEvent( "FileSelectorAppletEvent.SET_FILE_CHOOSER_PATH_METHOD",
                    filesBuffer.toString(), APPLET_EVENT_DELAY  );
	        }
        }
    }

    /**
     * Open the file chooser to allow user to select files,
     */
    public void openAddFiles()
    {
        File[] files = showSelectFilesDialog();
        
        if( files != null  )
        {
            addFiles( files );
        }
    }

    /**
     * Shows the dialog that asks the user to select files
     * either singularly or mulitiply depending on the setting
     * in the configuration parameters.
     * 
     * @return the files the user selected, or null if the selection
     * was canceled.
     */
    protected File[] showSelectFilesDialog()
    {
        Boolean bMlt = ConfigManager.getDefaultManager().getValueAsBoolean( "CFG_MLTSLCT_ON" );

        String msg;

        if( bMlt != null && bMlt.booleanValue() == true )
        {
            msg = NlsManager.getDefaultManager().getString( "MSG_DLG_FILES_TITLE" );
        }
        else
        {
            msg = NlsManager.getDefaultManager().getString( "MSG_DLG_FILE_TITLE" );
        }

        return showDialog( msg, false );
    }

    /**
     * Open the file chooser to allow user to select folders,
     */
    public void openAddFolders()
    {
        File[] files = showSelectFoldersDialog();
        
        if( files != null  )
        {
            addFiles( files );
        }
    }

    /**
     * Shows the dialog that asks the user to select folders
     * either singularly or mulitiply depending on the setting
     * in the configuration parameters.
     *
     * @return the folder the user selected, or null if the selection
     * was canceled.
     */
    protected File[] showSelectFoldersDialog()
    {
        Boolean bMlt = ConfigManager.getDefaultManager().getValueAsBoolean( "CFG_MLTSLCT_ON" );

        String msg;

        if( bMlt != null && bMlt.booleanValue() == true )
        {
            msg = NlsManager.getDefaultManager().getString( "MSG_DLG_FOLDERS_TITLE" );
        }
        else
        {
            msg = NlsManager.getDefaultManager().getString( "MSG_DLG_FOLDER_TITLE" );
        }

        return showDialog( msg, true );
    }

    /**
     * Shows the dialog that asks the user to select files or folders
     *
     * @param msg the message to display to the user depending on what is being
     * selected
     *
     * @param folders a boolean representing whether or not the user is selecting
     * folders or files
     *
     * @return the files or folders the user selected, or null if the selection
     * was canceled.
     */
    protected File[] showDialog( String msg, boolean folders )
    {
        //assume success for the first run
        int iOption = 0;

        // The dialog is reopened for as long as the user accepts a selection that isValidSelection
        // rejects. Cancel ends the loop with null. Each pass records an ACCEPT or REMOVE_SELECTED
        // event, but the file list is only recorded for a valid selection.
        File[] selectedFiles = null;

        //code will:
        //always run at least once
        //run for as long as the user clicks ok && an invalid selection is made
        do
        {
            // The option 0 is treated as acceptance; any other value is handled as cancel.
            iOption = showFileDialog( msg, folders );

            if( iOption == 0 )
            {
                selectedFiles = m_fileDialog.getSelectedFiles();

                if( isValidSelection( selectedFiles, m_fileDialog.getFileSelectionMode() ) )
                {
                    sendTestRecordingFileSelectionEvent( selectedFiles );
                }

                // This is recorded on every accept, whether or not the selection is valid.
                sendTestRecordingClientEvent( "FileSelectorAppletEvent.ACCEPT_FILE_CHOOSER_METHOD", null, 0 );
            }
            else
            {
                selectedFiles = null;
                sendTestRecordingClientEvent( "FileSelectorAppletEvent.REMOVE_SELECTED_METHOD", null, 0 );
            }
        } //always run once, and continue if the user clicks ok, and made an invalid selection
        while( iOption == 0  &&
               isValidSelection( selectedFiles, m_fileDialog.getFileSelectionMode() ) == false );

        //run on both acc and cancel buttons, but not if the selection is invalid
        fireFileChooserEvent( new FileChooserEvent( m_fileDialog, iOption ) );

        // The chooser's directory is kept after both accept and cancel. It is saved as a
        // preference only if it exists.
        setBrowseDirectory( m_fileDialog.getDirectory() );

        return selectedFiles;
    }

    /**
     * Creates and shows the file dialog
     *
     * @param msg the gui msg to display to the user on what the dialog
     * is being used for
     *
     * @param folders a boolean to determine whether or not we are
     * selecting a folder or multiple folders or files
     *
     * @return the 'return option'
     */
    private int showFileDialog( String msg, boolean folders )
    {
        // One dialog is created lazily and reused. Its directory, title and mode are reset before
        // every show.
        if( m_fileDialog == null )
        {
            m_fileDialog = createFileDialog();
        }

        m_fileDialog.setDirectory( getBrowseDirectory() );
        m_fileDialog.setTitle( msg );

        if( folders == true )
        {
            // directories only
            m_fileDialog.setFileSelectionMode( 1 );
        }
        else
        {
            // files only
            m_fileDialog.setFileSelectionMode( 0 );
        }

        int iOption = m_fileDialog.showDialog();

        return iOption;
    }

    /**
     * Checks whether or not the current selection made is valid
     *
     * @param files an array of files (or dirs) to check
     * @param iMode the file selection mode for the dialog
     */
    protected boolean isValidSelection( File[] files, int iMode )
    {
        // A null or empty array is invalid, and so is any entry that does not exist. Mode 0
        // rejects directories and mode 1 rejects files; any other mode accepts both. One bad entry
        // rejects the whole selection.
        if( files != null  &&  files.length != 0 )
        {
            //loop through the selected items and make sure they are valid
            for( int c=0, length=files.length; c<length; ++c )
            {
                File file = files[c];

                if( file.exists() == true )
                {
                    boolean isFolder = file.isDirectory();

                    /**
                     * Invalid when the file mode is:
                     * 1) files only, and they selected a directory
                     * 2) directories only, and they selected files
                     */
                    if( (isFolder == true  &&  iMode == 0)  ||
                        (isFolder == false  &&  iMode == 1) )
                    {
                        return false;
                    }
                }
                else
                {
                    //invalid file selection
                    return false;
                }
            }
        }
        else
        {
            return false;
        }

        return true;
    }   
    
    /**
     * @return the current file chooser dialog to use.
     */
    protected FileChooser createFileDialog()
    {
        // Worked example: a new owner frame is made, and on a 1280x1024 screen the 500x350 dialog
        // is placed at (390, 337), centered.
        Frame frame = new Frame();
        
        FileChooser dlg = new FileChooser( frame, null );

        dlg.setSize( DIALOG_SIZE );

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        int x = (screenSize.width - dlg.getSize().width) / 2;
        int y = (screenSize.height - dlg.getSize().height) / 2;
        dlg.setLocation(x, y);
        
        return dlg;
    }

    /**
     * Adds the given files to the list box.
     *
     * @param files an array of files to add
     */
    protected void addFiles( File[] files )
    {
        // The wait cursor is restored before the listeners run.
        Cursor existingCursor = getCursor();
        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

        GraphicalList listControl = getListControl();
        FilesSelectedModel dataModel = (FilesSelectedModel) listControl.getDataModel();

        File[] filteredFiles = files;

        ConfigManager config = ConfigManager.getDefaultManager();

        // Filtering applies only when a setting is explicitly false. If both are false, an empty
        // array is passed to the model.
        Boolean bAddFolders = config.getValueAsBoolean( "CFG_ADD_FLDRS_ON" );

        if( bAddFolders != null && bAddFolders.booleanValue() == false )
        {
            filteredFiles = filterOutDirs( filteredFiles );
        }

        Boolean bAddFiles = config.getValueAsBoolean( "CFG_ADD_FILES_ON" );

        if( bAddFiles != null && bAddFiles.booleanValue() == false )
        {
            filteredFiles = filterOutFiles( filteredFiles );
        }

        // A missing or unrecognised mode gets the same handling as no mode.
        String mode = config.getValueAsString( "CFG_ADD_FLDR_MODE" );

        if( mode != null )
        {
            if( mode.equals( "root" ) )
            {
                dataModel.addFiles( filteredFiles, 4 );
            }
            else if( mode.equals( "tree" ) )
            {
                dataModel.addFiles( filteredFiles, 6 );
            }
            else
            {
                dataModel.addFiles( filteredFiles, 2 );
            }
        }
        else
        {
            dataModel.addFiles( filteredFiles, 2 );
        }

        // Selection is cleared after every add, and the model is set again on the list.
        listControl.getSelectionModel().clearAllSelected();
        listControl.setDataModel( dataModel );

        setCursor( existingCursor );
        fireSelectionChangedEvent( new FileSelectionEvent( dataModel ) );

        // Only in accessibility mode does the page get the updated list plus an alert: the
        // MSG_FILES_ADDED text, then one added name per line.
        if((null != filteredFiles) && (config.getValueAsBoolean("AccessibilityMode") == Boolean.TRUE)){
            String[] msgs = new String[1];
            msgs[0] = NlsManager.getDefaultManager().getString("MSG_FILES_ADDED") + "\n";
            for( int i=0; i<filteredFiles.length; i++){
                msgs[0] += filteredFiles[i].getName() + "\n";
            }
            // The cast requires the parent to be an Applet here, unlike the recording methods,
            // which return quietly instead.
            JSObject window = BrowserWindow.getWindow( (Applet) getParent() );
            window.call("updateListbox", getFileNamesAsString(dataModel));
            window.call("displayAlert", msgs);
        }
    }

    /**
     * @return the names of the listed entries, each prefixed with its
     * folder or file label
     */
    private String[] getFileNamesAsString(FilesSelectedModel listObject){
        // Each entry gets the folder or file label in front of its name.
        String[] nameList = new String[listObject.getSize()];
        for( int q = 0; q < listObject.getSize(); q++ ){
            if(listObject.getFileAt(q).isDirectory()){
                nameList[q] = NlsManager.getDefaultManager().getString("MSG_FOLDER_COLON");
            }
            else if(listObject.getFileAt(q).isFile()){
                nameList[q] = NlsManager.getDefaultManager().getString("MSG_FILE_COLON") ;
            }
            nameList[q] += listObject.getFileAt(q).getName();
        }
        return nameList;
    }

    /**
     * Takes an array of files and returns an array with all
     * directories removed
     *
     * @param files an array of files
     *
     * @return an array of files with all directories removed
     */
    private File[] filterOutDirs( File[] files )
    {
        Vector vtFiles = new Vector();

        separateFilesDirs( files, vtFiles, null );

        File[] filesOnly = new File[vtFiles.size()];

        vtFiles.copyInto( filesOnly );

        return filesOnly;
    }

    /**
     * Takes an array of files and returns an array with all
     * files removed
     *
     * @param files an array of files
     *
     * @return an array of files with all files removed
     */
    private File[] filterOutFiles( File[] files )
    {
        Vector vtDirs = new Vector();

        separateFilesDirs( files, null, vtDirs );

        File[] dirs = new File[vtDirs.size()];

        vtDirs.copyInto( dirs );

        return dirs;
    }

    /**
     * Takes an array of files, puts actual files in a vector and dirs in a vector
     *
     * @param files an array of files to process
     * @param vtFiles an optional vector of files
     * @param vtFldrs an optional vector of folders
     */
    private void separateFilesDirs( File[] files, Vector vtFiles, Vector vtFldrs )
    {
        // files must not be null. Input order is kept in each vector.
        for( int i=0; i<files.length; ++i )
        {
            if( files[i].isDirectory() )
            {
                if( vtFldrs != null )
                {
                    vtFldrs.addElement( files[i] );
                }
            }
            else
            {
                if( vtFiles != null )
                {
                    vtFiles.addElement( files[i] );
                }
            }
        }
    }
    
    /**
     * Initialize event handlers for the remove button
     */
    protected void initRemoveFilesButtonEventHandlers()
    {
        getRemoveButtonControl().addActionListener(
            new ActionListener()
            {
                public void actionPerformed( ActionEvent evt )
                {
                    sendTestRecordingClientEvent( "FileSelectorAppletEvent.REMOVE_SELECTED_METHOD", null, 0 );
                    removeSelected();
                }
            }
        );
    }

    /**
     * Removes the list selections from the list box.
     */
    public void removeSelected()
    {
        GraphicalList listControl = getListControl();
        int[] selectedIndices = listControl.getSelectionModel().getAllSelected();

        if( selectedIndices != null  &&  selectedIndices.length > 0 )
        {
            //since multiple selections are in the array of ints,
            //sort them, then process them from the end of the
            //array to the beginning to ensure that we will
            //be processing them in descending order.
            Sort.sort( selectedIndices );

            FilesSelectedModel dataModel = (FilesSelectedModel) listControl.getDataModel();

            for( int i=selectedIndices.length-1; i>=0; i-- )
            {
                dataModel.removeFileAt( selectedIndices[i] );
            }

            // The removed indices no longer apply, so the selection is cleared before the model is
            // set again and listeners are told.
            listControl.getSelectionModel().clearAllSelected();
            listControl.setDataModel( dataModel );

            fireSelectionChangedEvent( new FileSelectionEvent( dataModel ) );
        }
    }

    /**
     * Selects and removes the entries at the given comma-separated
     * indices, if any are given.
     */
    public void removeSelected(String indices){

        // Example: "0,2" selects rows 0 and 2, adds their names to the alert text, then removes
        // every selected row. Rows that were already selected before the call are removed too. An
        // empty string does nothing.
        if(indices.length() > 0){
            GraphicalList listControl = getListControl();
            IListSelectionModel selModel = listControl.getSelectionModel();

            FilesSelectedModel dataModel = (FilesSelectedModel) listControl.getDataModel();

            String[] msgs = new String[1];
            msgs[0] = NlsManager.getDefaultManager().getString("MSG_FILES_REMOVED") + "\n";

            int iIndex = 0;
            StringTokenizer strTok = new StringTokenizer(indices,",");
            System.out.println(",");
            while(strTok.hasMoreTokens()) {
                // Tokens are split on commas only, so "0, 2" yields " 2", which parseInt rejects
                // with a NumberFormatException. Each index must also be a valid row, because
                // getFileAt is called on it.
                iIndex = Integer.parseInt(strTok.nextToken());
                selModel.setSelected(iIndex);
                msgs[0] += dataModel.getFileAt(iIndex).getName() + "\n";
            }
            this.removeSelected();
            JSObject window = BrowserWindow.getWindow( (Applet) getParent() );
            window.call("displayAlert", msgs);
        }
    }

    /**
     * Creates a branded button.
     *
     * @param title the label text
     *
     * @return the branded button with the corect look and feel
     */
    private BrandedGraphicalButton createBrandedButton( String title )
    {
        ImageManager imm = ImageManager.getDefaultManager();

        Image bg = imm.getImage( "IMG_BRANDED_BUTTON_BG" );
        Image lt = imm.getImage( "IMG_BRANDED_BUTTON_LT" );
        Image rt = imm.getImage( "IMG_BRANDED_BUTTON_RT" );

        BrandedGraphicalButton btn = new BrandedGraphicalButton( title, bg, lt, rt );

        StyleManager sm = StyleManager.getDefaultManager();
        int fontStyle = sm.getFontStyle( "STYLE_DIALOG_BUTTON_FONT_STYLE" );
        int fontSize = sm.getFontSize( "STYLE_DIALOG_BUTTON_FONT_SIZE" );

        // The font is set only when both style and size are configured; -1 means a value is
        // missing.
        if( fontStyle != -1 && fontSize != -1 )
        {
            btn.setFont( new Font( "Default", fontStyle, fontSize ) );
        }

        Color color = sm.getColor( "STYLE_DIALOG_BUTTON_FONT_COLOR" );
        if( color != null )
        {
            btn.setForeground( color );
        }

        return btn;
    }

    /**
     * Not supported.
     */
    public void clickFileChooserCancelButton()
    {
        // Always throws; this AWT panel offers no way to press the chooser buttons from code.
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported.
     */
    public void clickFileChooserOkButton()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported.
     *
     * @param files the files to pass into the file name text field
     */
    public void setFileChooserFileName( File[] files )
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * @return whether the layout is right-to-left 
     */
    protected boolean isRTL()
    {
        // Only the exact, case-sensitive "rtl" is right-to-left. null or any other value is
        // treated as left-to-right.
        return( LANG_RTL.equals(m_sLanguageDirection));

    }
}

/*
 * Presents the panel's file-picking dialog as a Swing JFileChooser and lets files be dropped from
 * the desktop onto the list control. showDialog reopens the chooser until the user cancels or
 * picks a valid selection, and only then fires a FileChooserEvent and remembers the folder that
 * was browsed. One chooser instance is created lazily and kept in m_fileDialog, so its size and
 * browsed folder carry over between calls. Until the first dialog has been shown, the button-click
 * and file-name methods do nothing.
 */
package com.seldevia.web.applet.fileselector.swing;

import com.seldevia.web.applet.fileselector.FileSelectorApplet;
import com.seldevia.web.applet.fileselector.awt.FileChooserEvent;
import com.seldevia.web.applet.fileselector.resource.ConfigManager;
import com.seldevia.web.applet.fileselector.resource.NlsManager;
import com.seldevia.web.applet.fileselector.swing.dialog.FileChooser;

import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Swing implementation of the AWT FileSelectorPanel using the JFileChooser dialog.
 * Supports Drag and Drop of files from the local computer onto the file list.
 */
public class FileSelectorPanel extends com.seldevia.web.applet.fileselector.awt.FileSelectorPanel implements DropTargetListener {
    /**
    * Default constructor. Calls the superclass default constructor.
    */
    public FileSelectorPanel() {
        super();
    }

   /**
    * Constructor which accepts an NLS prefix.
    */
    public FileSelectorPanel(String nlsPrefix) {
        super(nlsPrefix);
    }

    /**
     * Returns null on cancel, and an empty array when approved in single-selection mode with
     * nothing selected. An invalid approved selection shows a warning and reopens the chooser, so
     * this returns only after a cancel or a valid choice.
     */
    protected File[] showDialog(String title, boolean selectFolder) {
        File[] file = null;

        while(true) {
            int status = showDialog0(title, selectFolder);

            // If success, get the chosen file, save off the directory
            if(status == JFileChooser.APPROVE_OPTION) {
                if(m_fileDialog.isMultiSelectionEnabled()) {
                    file = m_fileDialog.getSelectedFiles();
                } else {
                    File tempFile = m_fileDialog.getSelectedFile();
                    file = (tempFile != null) ? new File[] {tempFile} : new File[] {};
                }
                // A selection event is sent only for valid files, but the accept event is sent on
                // every approval, even one that will be rejected and reshown.
                boolean validSelection = isValidSelection(file, m_fileDialog.getFileSelectionMode());

                if(validSelection) {
                    sendTestRecordingFileSelectionEvent(file);
                }

                sendTestRecordingClientEvent("FileSelectorAppletEvent.ACCEPT_FILE_CHOOSER_METHOD", null, 0);
            } else {
                sendTestRecordingClientEvent("FileSelectorAppletEvent.CANCEL_FILE_CHOOSER_METHOD", null, 0);
                file = null;
            }

            // Validity is checked again because the cancel and approve paths meet here; a cancel
            // always leaves the loop with file still null.
            if((status != JFileChooser.APPROVE_OPTION) || isValidSelection(file, m_fileDialog.getFileSelectionMode())) {
                // fire an event (file may be null if user cancel)
                FileChooserEvent event = new FileChooserEvent(m_fileDialog, status);
                fireFileChooserEvent(event);

                // Set the current directory in which to browse.
                File curDir = m_fileDialog.getCurrentDirectory();
                // Saving the chooser's current folder lets the next showDialog0 call open in the
                // same place.
                setBrowseDirectory(curDir);
                break;
            }

            // display an error
            showInvalidSelectionDialog(title, selectFolder);
        }
        return file;
    }

    private void showInvalidSelectionDialog(String title, boolean selectFolder) {
        NlsManager nls = NlsManager.getDefaultManager();

        if(selectFolder) {
            JOptionPane.showMessageDialog(this, nls.getString("MSG_FOLDER_SELECTION_ERROR"), title, JOptionPane.WARNING_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(this, nls.getString("MSG_FILE_SELECTION_ERROR"), title, JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * The chooser is reused, so the title and selection mode are reset on every call. Otherwise a
     * folder request after a file request would keep FILES_ONLY.
     */
    private int showDialog0(String title, boolean selectFolder) {
        // Create if necessary (this will happen only once)
        if(m_fileDialog == null) {
            m_fileDialog = createFileChooser();
        }

        if(getBrowseDirectory() != null) {
            m_fileDialog.setCurrentDirectory(getBrowseDirectory());
        }

        m_fileDialog.setDialogTitle(title);

        if(selectFolder) {
            m_fileDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        } else {
            m_fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }
        return m_fileDialog.showOpenDialog(this);
    }

    /**
     * Returns null, so no starting folder is given from here.
     */
    protected File getDefaultBrowseDirectory() {
        return null;
    }

    protected JFileChooser createFileChooser() {
        JFileChooser fc = new FileChooser();
        // Sets the 550 x 350 preferred size from DIALOG_SIZE.
        fc.setPreferredSize(DIALOG_SIZE);
        return fc;
    }

    /**
     * The DropTarget constructor binds itself to the list control, so drops keep working even
     * though the local variable is not used again.
     */
    protected void initComponents() {
        super.initComponents();
    
        // make this portion of the GUI a drop target for files from local machine
        DropTarget dt = new DropTarget(getListControl(), this);
    }

    public void clickFileChooserCancelButton() {
        if(m_fileDialog != null) {
            m_fileDialog.cancelSelection();
        }
    }

    public void clickFileChooserOkButton() {
        if(m_fileDialog != null) {
            m_fileDialog.approveSelection();
        }
    }

    /**
     * The parent must be a FileSelectorApplet, or the cast throws. When the "inTestPlaybackMode"
     * parameter parses as true and CFG_LAUNCH_ON_START has no value, the open chooser is cancelled
     * and the files are added directly. Otherwise they are only preselected in the chooser.
     */
    public void setFileChooserFileName(File[] files) {
        if(m_fileDialog != null) {
            String inPlaybackMode = ((FileSelectorApplet) this.getParent()).getParameter("inTestPlaybackMode");
            String launchMode = ConfigManager.getDefaultManager().getValueAsString("CFG_LAUNCH_ON_START");

            // Add files manually pass in test-execution mode
            if((inPlaybackMode != null) && (Boolean.valueOf(inPlaybackMode).booleanValue()) && (launchMode == null)) {
                clickFileChooserCancelButton();
                addFiles(files);
            } else {
                // When not executing a test script, set Java file chooser file names
                m_fileDialog.setSelectedFiles(files);
            }
        }
    }

    // From DropTargetListener
    public void dragEnter(DropTargetDragEvent dtde) {
    }

    // From DropTargetListener
    public void dragExit(DropTargetEvent dte) {
    }

    // From DropTargetListener
    public void dragOver(DropTargetDragEvent dtde) {
    }

    // From DropTargetListener
    public void drop(DropTargetDropEvent dtde) {
        // Only drops that offer javaFileListFlavor are taken; any other drop is rejected.
        Transferable tr = dtde.getTransferable();
        
        if(tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            try {
                // The drop must be accepted before its data is read.
                dtde.acceptDrop(DnDConstants.ACTION_COPY);

                List fileList = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);

                // The raw List is copied into a File array of the same size, the form addFiles
                // takes.
                File[] files = new File[fileList.size()];
                fileList.toArray(files);

                addFiles(files);
                dtde.dropComplete(true);
            } catch(IOException e) {
                // A failed read prints its stack trace, and the drop is then rejected.
                e.printStackTrace();
                dtde.rejectDrop();
            } catch(UnsupportedFlavorException e) {    
                dtde.rejectDrop();
            }
        } else {
            dtde.rejectDrop();
        }
    }

    // From DropTargetListener
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    /**
     * Null until showDialog0 first runs.
     */
    private JFileChooser m_fileDialog;

    private static final Dimension DIALOG_SIZE = new Dimension(550, 350);
}

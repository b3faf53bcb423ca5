/*
 * Shows a Swing file chooser from an applet and returns the chosen path as a string. showDialog0
 * runs the work with privileges on the Swing event thread. showDialog builds the chooser from a
 * selection mode, an optional comma-separated extension list and a multi-select flag. The last
 * approved directory is kept in a static field and reused to open the next dialog. Dialog texts
 * come from NlsManager, which init sets up once with a ServerNlsSource for this applet.
 */
package com.seldevia.web.applet.fileselector;

import com.seldevia.web.applet.fileselector.resource.NlsManager;

import java.applet.Applet;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public class FileChooserApplet extends Applet
{
    /**
     * Written on the event thread inside invokeAndWait and read once that call returns.
     */
    private String result;
    /**
     * Static, so every instance of this applet shares it; while null, the chooser opens in its
     * default directory.
     */
    private static File m_current_directory = null;

	public void init()
	{
		super.init();
        initManagers();
    }
    
    /**
     * Initializes manager classes.
     */
    private void initManagers()
    {
    	NlsManager nlsManager = NlsManager.getDefaultManager();
    	if(!nlsManager.isInitialized())
    	{
    		// Initialization is skipped when another instance has already set up the shared
    		// default manager.
    		nlsManager.initManager(new ServerNlsSource(this));
    	}
    }
    
    /**
     * shows a JFileChooser suitably customized for our purposes
     */
    public final String showDialog0(final int mode, final String fileFilter, final boolean allowMultiple)
    {
        // invokeAndWait blocks the caller until setLF and showDialog have finished on the event
        // thread.
        AccessController.doPrivileged(new PrivilegedAction()
        {
            public Object run()
            {
                try
                {
                    SwingUtilities.invokeAndWait(new Runnable()
                    {
                        public void run()
                        {
                            setLF();
                            result = showDialog(mode, fileFilter, allowMultiple);
                        }
                    });
                }
                catch (InterruptedException iex)
                {
                    iex.printStackTrace();
                }
                catch (InvocationTargetException itex)
                {
                    itex.printStackTrace();
                }
                return null;
            }
        });
        return result;
    }
    
    public String showDialog(int mode, String fileFilter, boolean allowMultiple)
    {
        String dlgTitle = "";
        // A mode other than these three leaves the title empty.
        switch (mode)
        {
          case JFileChooser.FILES_ONLY:
            // single file selection...
            dlgTitle = NlsManager.getDefaultManager().getString("MSG_DLG_FILE_TITLE");
            break;

          case JFileChooser.FILES_AND_DIRECTORIES:
            dlgTitle = NlsManager.getDefaultManager().getString("MSG_DLG_FOLDERS_TITLE");
            break;

          case JFileChooser.DIRECTORIES_ONLY:
            dlgTitle = NlsManager.getDefaultManager().getString("MSG_DLG_FOLDERS_TITLE");
        break;
        }
        String okButtonTxt = NlsManager.getDefaultManager().getString("MSG_DLG_OK_BUTTON");

        JFrame frame = new JFrame(dlgTitle);
        frame.setAlwaysOnTop(true);
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(dlgTitle);
        chooser.setFileSelectionMode(mode); 
        chooser.setMultiSelectionEnabled(allowMultiple);
        chooser.setApproveButtonText(okButtonTxt);
        
        if ( (fileFilter!=null) && (fileFilter.length()!=0) )
        {
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.setFileFilter(createFileFilterVal(fileFilter));
        }
        else
            chooser.setAcceptAllFileFilterUsed(true);
        
        chooser.setCurrentDirectory(m_current_directory);        
        // Passing null as the button text keeps the text set by setApproveButtonText above.
        int returnValue = chooser.showDialog(frame, null);
        
        String selected="";
        switch (returnValue)
        {
        case JFileChooser.APPROVE_OPTION:
            // With multi-select on, an approved choice still returns an empty string, the same as
            // cancel or error.
            if (allowMultiple)
            {
                // multiple selections are not returned
                selected="";

            }
            else
                selected = chooser.getSelectedFile().getAbsolutePath();

            // Updated only on approve, so cancelling keeps the folder from the last approved
            // dialog.
            m_current_directory = chooser.getCurrentDirectory();

             break;
        case JFileChooser.CANCEL_OPTION:
            break;
        case JFileChooser.ERROR_OPTION:
            break;
        }
        return selected;
    }

    private void setLF()
    {
        try
        {
            // Any failure is ignored and the current look and feel stays in place.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Throwable t)
        {
        }
    }

    private FileFilter createFileFilterVal(String fileFilter)
    {
        CustomFilter filter = null;
        if  (fileFilter != null)
            filter = new CustomFilter(fileFilter, fileFilter);
        return filter;
       
    }
   

    /**
     * Directories are always accepted so the user can still browse into them.
     */
    private class CustomFilter extends FileFilter
    {
        private String[] accept_ext;
        private String sDescription;
        
        CustomFilter(String someText, String desc)
        {
            // The pattern text is split on commas with no trimming, and the whole unsplit text
            // becomes the description.
            accept_ext = someText.split(",");
            sDescription = desc;

        }

        public boolean accept(File f)
        {
            if (f.isDirectory()){
                return true;
            }
            String ext = null;
            String fileName = f.getName();
            // Only the part from the last dot is compared, so "a.tar.gz" gives ".gz".
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex != -1){
                ext = (f.getName().substring(dotIndex));
                for (int j=0; j< accept_ext.length ; j++)
                {
                    // Each entry is cut at its own last dot: for "*.pdf,*.txt" this gives ".pdf"
                    // and ".txt".
                    String accept_ext_str = accept_ext[j].substring(accept_ext[j].lastIndexOf("."));
                    // String.matches treats the entry as a regular expression over the whole
                    // extension and is case-sensitive, so ".PDF" does not match ".pdf".
                    if (ext.matches(accept_ext_str)) {
                        return true;
                    }
                }
            }
            return false;
        }
        
        public String getDescription()
        {
            return sDescription;
        }
    }
}

package com.seldevia.web.form.control.fileselector;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.form.control.Applet;
import com.seldevia.web.form.control.clientdetect.MacClientDetector;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.servlet.ResponseHeaderControlFilter;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.Base64;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Form control for the file selector applet; the stored value is always an IFile array (or null),
 * while getValue and setValue expose it as a Collection of paths.
 */
public class FileSelector extends Applet
{
    public static final String ARCHIVE_JAVA2 = "fileSelector.jar";
    public static final String ARCHIVE_MSVM = "fileSelector.cab";
    public static final String ARCHIVE_JAVA1 = "fileSelector1_1.jar";
        private boolean m_bFolderselect = true;
        private boolean m_bFileSelect = true;
        private boolean m_bMultiSelect = true;
        private boolean m_bShowButtonPanel = true;
        private String onFileSelect;
        private String folderSelectMode = "contents";
        private String launchOnStart = null;

	public boolean isMayScript()
	{
		// Page script access is forced on while test steps are being recorded or accessibility is
		// fully enabled, since in those modes the page talks to the applet; otherwise the parent
		// setting decides.
		return TestStepRecorder.isRecording() ||
			AccessibilityService.isAllAccessibilitiesEnabled() ||
			super.isMayScript();
	}

    public FileSelector()
    {
    }

        /**
         * Gets whether choosing of folders is enabled
         *
         */
        public boolean isFolderSelect()
        {
                return m_bFolderselect;
        }

        /**
         * Sets whether choosing of folders is enabled
         *
         * @param val   if true, user can browse to a directory and select it
         */
        public void setFolderSelect(boolean val)
        {
                m_bFolderselect = val;
        }

        /**
         * Gets whether choosing of files is enabled
         *
         */
        public boolean isFileSelect()
        {                        
                return m_bFileSelect;
        }

        /**
         * Sets whether choosing of files is enabled
         *
         * @param val   if true, user can browse to a file and select it
         */
        public void setFileSelect(boolean val)
        {
                m_bFileSelect = val;
        }


        /**
         * Gets whether choosing of multiple files at a time is enabled
         */
        public boolean isMultiSelect()
        {
                return m_bMultiSelect;
        }

        /**
         * Sets whether choosing of multiple files at a time is enabled
         *
         * @param val   if true, user can select multiple files at a time;
         *              otherwise, user must select one file at a time
         */
        public void setMultiSelect(boolean val)
        {
                m_bMultiSelect = val;
        }

        /**
         * Gets whether to show buttons for removing or adding files.
         */
        public boolean isShowButtonPanel()
        {
                return m_bShowButtonPanel;
        }

        /**
         * Control whether to show buttons for removing or adding files.
         *
         * @param val   if true, user can add or remove files using buttons
         *
         */
        public void setShowButtonPanel(boolean val)
        {
                m_bShowButtonPanel = val;
        }

        /**
         * Override parent archive properties. Archive is caculated by getArchive()
         * based on the OS. So archive property is no need to set externally.
         *
         * @param val   Dummy value; will not be used
         */
        public void setArchive(String val)
        {
                //no-op
        }

        /**
         * Override parent code properties. Code is hard-coding to the code base of
         * the file selector applet.
         *
         * @param val   Dummy value; will not be used
         */
        public void setCode(String val)
        {
                //no-op
        }

        /**
         * Override parent codebase properties. It is pointed to fileselector
         * archive location, not the code base.
         */
        public String getCodebase()
        {
            // The URL is built for the full archive path and the archive name is then cut off, so
            // makeUrl sees a real resource path while the applet receives only the directory.
            String baseUrl ="/wdk/fileselector";
            HttpServletRequest request = (HttpServletRequest) getPageContext().getRequest();
            String appletZipFile= "/" + getArchive();
            String url = ResponseHeaderControlFilter.makeUrl(baseUrl + appletZipFile, request, true);
            // Remove appletZipFile name from URL
            return url.substring(0, url.length() - appletZipFile.length());
        }

        /**
         * Override parent codebase properties. It is pointed to fileselector
         * archive location, not the code base.
         *
         * @param val   Dummy value; will not be used
         */
        public void setCodebase(String val)
        {
                //no-op
        }

        /**
         * Gets the archive based on client OS.
         */
        public String getArchive()
        {
            // The archive is chosen once and cached in the parent property; setArchive is a no-op
            // here, so nothing outside resets it.
            if (super.getArchive() == null)
            {
                boolean isMacOSnine = false;
                String macOsName = MacClientDetector.getMacOsName();
                // getMacOsName may return null for non-Mac clients, which falls through to the
                // Java 2 archive.
                if(macOsName!=null)
                    isMacOSnine = macOsName.equals("MacOsNine");
                if (isMacOSnine)
                    super.setArchive(ARCHIVE_JAVA1);
                else
                    super.setArchive(ARCHIVE_JAVA2);
            }
            return super.getArchive();
        }

    public String getCode()
    {
    	// Fixed applet class; setCode is ignored so tag attributes cannot replace it.
    	return "com.seldevia.web.applet.fileselector.FileSelectorApplet.class";
    }

    public String[] getFiles()
    {
        // Maps each selected file to its path, keeping order; null stays null.
        IFile value[] = getSelectedFiles();

        if(value != null)
        {
            String v[] = new String[value.length];
            for(int i = 0; i < value.length; i++)
                v[i] = value[i].getPath();

            return v;
        }
        else
        {
            return null;
        }
    }
    
    public IFile[] getSelectedFiles()
    {
        // Returns a copy so callers cannot change the stored array in place; the IFile elements
        // themselves are shared.
        IFile value[] = (IFile[])super.getValue();
        if(value != null)
        {
            IFile v[] = new IFile[value.length];
            System.arraycopy(value, 0, v, 0, value.length);
            return v;
        }
        else
        {
            return null;
        }
    }

    public void setSelectedFiles(IFile value[])
    {
        if(value != null)
        {
            // Copies the caller's array so later changes to it do not reach the stored value.
            IFile v[] = new IFile[value.length];
            System.arraycopy(value, 0, v, 0, value.length);
            super.setValue(v);
        }
        else
        {
            super.setValue(null);
        }
    }

    public void setFiles(String value[])
    {
        if(value != null)
        {
            IFile v[] = new IFile[value.length];
            for(int i = 0; i < value.length; i++)
                v[i] = new File(value[i]);
            super.setValue(v);
        }
        else
        {
            super.setValue(null);
        }
    }

    public void setValue(Object value)
    {//inherited doc
        // Stores a Collection as an IFile array; any other non-null type throws
        // IllegalArgumentException.
        if(value == null)
        {
            super.setValue(null);
        }
        else if(value instanceof Collection)
        {
            Collection files = (Collection)value;
            if(files.isEmpty())
            {
                // An empty collection is stored as an empty array, not null, so getValue then
                // returns an empty Vector.
                super.setValue(new IFile[0]);
            }
            else
            {
                ArrayList ifiles = new ArrayList();
                for(Iterator it = files.iterator(); it.hasNext();)
                {
                    Object file = it.next();
                    // Elements that are neither IFile nor String, such as preference settings, are
                    // left out of the stored files.
                    if(file instanceof IFile)
                    {
                        ifiles.add(file);
                    }
                    else if(file instanceof String)
                    {
                        ifiles.add(new File((String)file));
                    }
                }
                IFile ifiles_arr[] = new IFile[ifiles.size()];
                ifiles.toArray(ifiles_arr);
                super.setValue(ifiles_arr);

                // The same collection may carry PreferenceSetting entries returned by the applet;
                // they are saved as preferences here.
                updatePreferecesFromReturnedValue(files);
            }
        }
        else
        {//value must be either null or type Collection
            throw new IllegalArgumentException("Illegal value type '" + value.getClass().getName() + "'. Value must be of type java.util.Collection.");
        }
    }

    public Object getValue()
    {//inherited doc
        // Converts the stored IFile array to a Vector of path strings, the form callers read back.
        Object v = super.getValue();
        if(v != null)
        {
            IFile files[] = (IFile[])v;
            Vector result = new Vector(files.length);
            for(int i = 0; i < files.length; i++)
                result.addElement(files[i].getPath());

            v = result;
        }
        return v;
    }

    public String getOnFileSelect()
    {
        return onFileSelect;
    }

    public void setOnFileSelect(String onFileSelect)
    {
        this.onFileSelect = onFileSelect;
    }

    public String getFolderSelectMode()
    {
        return folderSelectMode;
    }

    public void setFolderSelectMode(String folderSelectMode)
    {
        // Only "root" and "tree" are kept, in lower case, matched without regard to case; any
        // other non-null value becomes "contents", and null leaves the current mode unchanged.
        if(folderSelectMode != null)
            if(folderSelectMode.equalsIgnoreCase("root"))
                this.folderSelectMode = "root";
            else
            if(folderSelectMode.equalsIgnoreCase("tree"))
                this.folderSelectMode = "tree";
            else
            this.folderSelectMode = "contents";
    }

    public String getLaunchOnStart()
    {
        return launchOnStart;
    }

    public void setLaunchOnStart(String launchOnStart)
    {
        // Unlike the folder mode, null or any unrecognised value clears the launch setting to
        // null.
        if(launchOnStart != null)
            if(launchOnStart.equalsIgnoreCase("selectFiles"))
                this.launchOnStart = "selectFiles";
            else
            if(launchOnStart.equalsIgnoreCase("selectFolders"))
                this.launchOnStart = "selectFolders";
            else
            this.launchOnStart = null;
        else
            this.launchOnStart = null;
    }

    protected String getLastBrowseDirectory()
    {
        // Directories are stored Base64-encoded by updatePreferecesFromReturnedValue, so the value
        // is decoded on read.
        return Base64.decode(PreferenceService.getPreferenceStore().readString("fileselectorLastDirectory"));
    }

    private void updatePreferecesFromReturnedValue(Collection files)
    {
for(Iterator it = files.iterator(); it.hasNext();)
        {
            Object file = it.next();
            if((file instanceof IFileSelectorConstants.PreferenceSetting))
            {
                IFileSelectorConstants.PreferenceSetting setting = (IFileSelectorConstants.PreferenceSetting)file;
                String prefName = setting.getName();
                String prefValue = setting.getValue();
                // Settings with an empty or null name or value are skipped, so an earlier stored
                // value is never cleared from here.
                if(prefName != null && prefName.length() > 0 && prefValue != null && prefValue.length() > 0)
                {
                    // Values are Base64-encoded before storing; getLastBrowseDirectory decodes
                    // them.
                    String encodedValue = Base64.encode(prefValue);
                    PreferenceService.getPreferenceStore().writeString(prefName, encodedValue);
                }
            }
        }

    }

    /**
     * Serializable IFile built from a path string; it is kept in the control value, which may be
     * serialized.
     */
    private class File
        implements IFile, Serializable
    {

        public String getName()
        {
            return this.name;
        }

        public String getPath()
        {
            return this.path;
        }

        public boolean isDirectory()
        {
            return this.directory;
        }

        public IFile[] listFiles()
        {
            // Returns a copy of the children; null means no child list was given, not an empty
            // directory.
            if(this.children != null)
            {
                IFile ret[] = new IFile[this.children.length];
                System.arraycopy(this.children, 0, ret, 0, this.children.length);
                return ret;
            }
            else
            {
                return null;
            }
        }

        public File(String path, String name, boolean directory, IFile files[])
        {
            this.path = path;
            this.name = name;
            this.directory = directory;
            // Children are copied so the caller's array cannot change this file afterwards.
            if(files != null)
            {
                this.children = new IFile[files.length];
                System.arraycopy(files, 0, this.children, 0, files.length);
            }
        }

        public File(String path)
        {
            this(path, path, (path != null) && (path.endsWith("/") || path.endsWith("\\")), null);
        }

        private String path;
        private String name;
        private boolean directory;
        private IFile children[];

    }

}

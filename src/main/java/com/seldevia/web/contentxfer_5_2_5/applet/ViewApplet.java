package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferMgr;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferConstants;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferReceiver;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Loads the transferred files into a separate sub-directory of the Receive
 * directory, then opens each viewable file in the appropriate viewer
 * application.  See FMWK file ContentXferReceiver for how transferred
 * files are loaded.  This applet class called a viewer class that delegates the
 * actual view operation to the appropriate viewer application
 * (e.g. Microsoft Word) based on the file type and information
 * in the Registry.
 */
public class ViewApplet extends DownloadContentApplet
{
    //===================================================================
    // Protected and Private Methods
    //===================================================================

    /**
     * Main method. This method overrides the executeImpl() method in the
     * super-class.
     * @return java.lang.String - must be a URL or null.
     */
    protected String executeImpl()
        throws Exception
    {
        // The registry export directory is preferred; it is replaced only when missing or not
        // writable, and the fallback throws if the platform's viewedLocation parameter is absent.
        String exportLocation = ContentXferRegistryHelper.getExportDirectory();

        if ((exportLocation == null) || (!canWriteDir(exportLocation)))   {
            exportLocation = getDefaultViewedLocation();
        }

        // The receive location must be set before super.executeImpl() runs, because the download
        // writes files there.
        setReceiverContentLocation(exportLocation);

        // Now we're ready to do the download.
        super.executeImpl();

        // Fourth, a list of registry keys/values is returned from the
        // server as part of the download results.  One of the PROPFILE
        // entries should have the name REGKEYSETFILENAME and will have
        // the name of the file that was downloaded.  All the file
        // properties will be appended to the existing ones in
        // the xferObject.props file.
        processRegistryInstructionsXml();

        // Fifth, clear out the file with the contentXfer properties
        // because the applet uses those In certain registry parsing
        // operations.
        cleanupXferPropertiesFile();

        // Sixth, the applet is now ready to process the transferred files.
        // The first thing is to move the XML files to their
        // correct locations.
        //
        IContentXferReceiver iReceiver = getContentXferReceiver();
        // Used as a set: key and value are the same object id, so duplicates in filesToView
        // collapse and lookup by id is constant time.
        Hashtable hashFilesToView = new Hashtable();
        Enumeration enumIds = iReceiver.getRepeatingTransferProperty("filesToView");
        String strObjectId =  null;

        while (enumIds.hasMoreElements())  {
            strObjectId = (String)enumIds.nextElement();
            hashFilesToView.put(strObjectId, strObjectId);
        }

        // Every received file is visited, not only those to view; XML files are moved even when
        // their object is not in filesToView.
        Enumeration enumFiles = iReceiver.getFilePaths();
        while (enumFiles.hasMoreElements())  {
            String strFile = (String)enumFiles.nextElement();
            String strXmlAppName = iReceiver.getFileProperty("xmlAppName", strFile);

            if ((strXmlAppName != null) && (strXmlAppName.length() > 0))  {
                File file = iReceiver.getFileAs(strFile,
                                        getActualFileName(strFile));
                String strIdealName = iReceiver.getFileProperty("idealFileName", strFile);
                moveXmlFileWithFileName (file, strXmlAppName, iReceiver, strIdealName);
            }

            // A file with no objectId property is never viewed.
            strObjectId = iReceiver.getFileProperty("objectId", strFile);
            if (strObjectId != null)  {
                if (hashFilesToView.containsKey(strObjectId))  {
                    String strFileToView = null;
                    String strCheckedOut = iReceiver.getFileProperty("checkedOutByCurrentUser", strFile);
                    // Boolean.valueOf is true only for a case-insensitive "true", so a missing or
                    // malformed property counts as not checked out.
                    if (Boolean.valueOf(strCheckedOut).booleanValue())  {
                        // Check to see if the registry has a location for a checked out version
                        // of the file.  If so, that copy is viewed instead of the exported one.
                        String checkedOutFileFormat = ContentXferRegistryHelper.getCheckedOutFileFormat(strObjectId);
                        String exportFileFormat = iReceiver.getFileProperty("format", strFile);
                        // The checked out copy is only used if its format matches
                        // the format of the exported file.
                        if (checkedOutFileFormat != null && checkedOutFileFormat.equalsIgnoreCase(exportFileFormat))  {
                            strFileToView = ContentXferRegistryHelper.getCheckedOutFileLocation(strObjectId);
                        }
                    }

                    // Falls back to the exported copy when no checked-out copy qualifies, its path
                    // is empty, or the file no longer exists on disk.
                    if((strFileToView == null) || (strFileToView.length() == 0) || (!(new File(strFileToView)).exists())) {
                        strFileToView = iReceiver.getFileAs(strFile, getActualFileName(strFile)).getAbsolutePath();
                    }

                    // The final thing is to launch the viewer application.
                    if (isLaunchViewerApp())  {
                        viewFile(strFileToView);
                    }
                }
            }
        }

        // Cleanup runs only after every file has been handed to its viewer; an exception earlier
        // in this method skips both cleanup and housekeeping.
        iReceiver.cleanup(1);
        maybeDoHouseKeeping();
        return null;
    }

    /**
     * This ensures the applet can access the registry and allow
     * file downloads to happen.
     */
    protected void initPermissions() {

        super.initPermissions();
        // Launching viewer programs needs this privilege in addition to those of the download
        // applet.
        addPrivilege("ExecuteApplications");
    }

    /**
     * @see DownloadContentApplet#initContentXfer()
     */
    public void initContentXfer() {
        super.initContentXfer();
        // Replaces the parent's error message so a failure reports as a view failure.
        setErrorMessage(s_lookup.getString("MSG_VIEW_FAILED"));
    }

    /**
     * Returns the default location to which files should be received.
     * This is needed because the applet requires that some location is
     * specified, whether it is needed or not.
     * The value returned by this method is used in case the registry
     * doesn't have a usable location.  It gets the location from
     * the input parameters viewedLocationWindows (Windows) or
     * viewedLocationUNIX (all other clients); the matching parameter
     * is required.
     * See the NLS properties file for the exact text of these error messages.
     * @return String
     */
    private String getDefaultViewedLocation()  {

        String exportLocation = null;

        // Non-Windows clients, Mac included, read the UNIX parameter.
        if (ContentXferMgr.IS_WINDOWS_CLIENT)  {
            exportLocation = getParameter("viewedLocationWindows");
            if (exportLocation == null || exportLocation.length() == 0)  {
                throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_APPLET_EXPORTLOCATIONWINDOWS_MANDATORY"));
            }
        } else   { // assume unix for all others, although this is incorrect
                        // for MAC, but there is nothing better now.
            exportLocation = getParameter("viewedLocationUNIX");
            if (exportLocation == null || exportLocation.length() == 0)  {
                throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_APPLET_EXPORTLOCATIONUNIX_MANDATORY"));
            }
        }

        // Path variables are resolved only after the mandatory check, so a parameter holding only
        // a variable still passes that check.
        exportLocation = resolvePathVariables(exportLocation);
        return exportLocation;
    }

    /**
     * Performs housekeeping when the last housekeeping is older than N days,
     * where N is the housekeeping interval specified in the registry or
     * input parameters.  Skipped in debug mode.
     */
    private void maybeDoHouseKeeping()
        throws RegKeyException  {

        // Debug mode keeps old files for inspection, so housekeeping is skipped.
        if (!isDebugEnabled())  {
            Date lastHousekeeping =
                    ContentXferRegistryHelper.getLastHousekeepingDate();
            Date now = null;
            Calendar cal = Calendar.getInstance();
            now = new Date();
            cal.setTime(now);

            // Now back up this amount off 'now':
            cal.add(Calendar.DATE, (getHouseKeepingInterval()*-1));

            // If the time has passed, do the housekeeping.
            Date whenHousekeepingDue = cal.getTime();
            // Date.after is strict, so a last run exactly at the due instant does not trigger
            // housekeeping.
            if (whenHousekeepingDue.after(lastHousekeeping))  {
                ContentXferRegistryHelper.performHouseKeeping(
                        whenHousekeepingDue);
            }
        }
    }

    /**
     * Determines how many days should be used as the housekeeping
     * interval.  Returns the value from the registry's housekeeping interval
     * if it is a valid number.  Otherwise it looks in the input parameters
     * for housekeepingInterval.  If that is not specified or not valid,
     * the default value is 7 days.
     */
    private int getHouseKeepingInterval()  {
        // Registry value wins over the applet parameter; a zero or negative number is accepted as
        // it stands.
        String interval = ContentXferRegistryHelper.getHousekeepingInterval();
        if (interval != null && interval.length() > 0)  {
            try  {
                return Integer.parseInt(interval);
            } catch (NumberFormatException ignore)  {
                // Fall back to the input parameter below.
            }
        }

        interval = getParameter("housekeepingInterval");
        if (interval != null && interval.length() > 0)  {
            try  {
                return Integer.parseInt(interval);
            } catch (NumberFormatException ignore)  {
                // An unparsable parameter falls back to 7 days rather than failing the view.
                return 7;
            }
        }

        return 7;
    }

    /**
     * In the root Receive directory, the view applet creates a child
     * directory for each view operation.  This method checks the
     * root receive directory and removes every entry that isn't the
     * current directory.
     */
    protected void removePreviouslyViewedFiles()  {

        /** Check to see if we're in debug mode.  If so, skip all this.
         */
        if (!isDebugEnabled())  {
            IContentXferReceiver iReceiver = getContentXferReceiver();
            String strCurrentDirectory = iReceiver.getContentLocation();
            // Drops the last character, which is assumed to be a trailing separator, so getName()
            // yields the current folder rather than an empty name.
            strCurrentDirectory = strCurrentDirectory.substring(0,
                                                    strCurrentDirectory.length() - 1);
            File currentDirectory = new File(strCurrentDirectory);
            String strCurrentDirectoryName = currentDirectory.getName();
            String strReceiveDirectory = currentDirectory.getParent();
            File receiveDirectory = new File(strReceiveDirectory);

            String[] files = receiveDirectory.list();
            if (files != null)  {
                int n;
                File f = null;
                for (n = 0; n < files.length; ++n)  {
                    f = new File(strReceiveDirectory, files[n]);
                    // Everything in the receive root except the current view folder is deleted,
                    // plain files included.
                    if (!strCurrentDirectoryName.equals(f.getName()))  {
                        iReceiver.deleteDirectory(
                         new StringBuffer().append(f.getAbsolutePath())
                         .append(IContentXferConstants.FILE_SEPARATOR)
                         .toString(), true);
                    }
                }
            }
        }
    }

    /**
     * Opens a viewer application for the specified file.
     * @param strFilePath String
     */
    private void viewFile(String strFilePath)   {

        if (strFilePath == null || strFilePath.length() == 0)  {
            throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_STRFILEPATH_MANDATORY"));
        }

        // Windows viewer is the default for every client that is not Mac; the class is loaded by
        // name so platform-specific viewers are only loaded where used.
        String strFileViewerClass = "com.seldevia.web." +
                    "contentxfer_5_2_5.applet.WindowsFileViewer";

        if (ContentXferMgr.IS_MAC_OSX_CLIENT)  {
            strFileViewerClass = "com.seldevia.web." +
                    "contentxfer_5_2_5.applet.MacOsXFileViewer";
        } else if (ContentXferMgr.IS_MAC_CLIENT)  {
            strFileViewerClass = "com.seldevia.web." +
                    "contentxfer_5_2_5.applet.MacOs9FileViewer";
        }

        // Any failure to load or run the viewer is printed and swallowed, so one failed viewer
        // does not stop the remaining files.
        try  {
           Class viewerClass = Class.forName(strFileViewerClass);
           IFileViewer fileViewer = (IFileViewer)viewerClass.newInstance();
           fileViewer.setDebugEnabled(isDebugEnabled());
           fileViewer.viewFile(strFilePath);
        } catch (ClassNotFoundException e)  {
           System.out.println("Can't find viewer class for the local system. ClassNotFoundException: "+e);
           e.printStackTrace();
        } catch (InstantiationException e)  {
           System.out.println("Can't find viewer class for the local system. InstantiationException: "+e);
           e.printStackTrace();
        } catch (IllegalAccessException e)  {
           System.out.println("Can't find viewer class for the local system. IllegalAccessException: "+e);
           e.printStackTrace();
        } catch (Exception e)  {
           System.out.println("Can't find viewer class for the local system. Exception: "+e);
           e.printStackTrace();
        }
    }

    /**
     * Either open the viewer applications for each file, or save the file
     * to disk and allow the user to open it?
     * Defaults to true when the launchViewerApp parameter is not set.
     * @return boolean
     */
    private boolean isLaunchViewerApp()   {
        // Only a case-insensitive "true" keeps launching on when the parameter is set; any other
        // non-empty value disables it.
        boolean bLaunchApp = true;
        String openApp = getParameter("launchViewerApp");
        if (openApp != null && openApp.length() > 0)  {
            bLaunchApp = Boolean.valueOf(openApp).booleanValue();
        }
        return bLaunchApp;
    }

    //==============================================
    // Private Class Members
    //==============================================
    /* Lookup table for strings obtained from NLS properties files. */
    private static NLSContentXfer s_lookup = new NLSContentXfer();
}

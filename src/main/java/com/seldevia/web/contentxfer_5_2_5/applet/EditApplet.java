/*
 * Checks out content and then opens each requested file for editing with a platform-specific
 * viewer. executeImpl registers the transferred objects, cleans up the receiver, opens the files
 * named by the repeating "filesToView" transfer property, and finally deletes the receiver's
 * content location directory. Each id is replaced by its inline-descendant root when it has one.
 * The file's checked-out path is then read from the registry, and a viewer class chosen from the
 * os.name property is loaded by name.
 */
package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.web.contentxfer_5_2_5.common.ContentXferException;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferReceiver;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;

import java.util.Enumeration;

/**
 * Class: Editapplet
 * This class will handle checked out and viewing
 * It opens each checked out file for editing with the file viewer
 * matching the local operating system.
 */

public class EditApplet
  extends CheckoutApplet
{
    protected String executeImpl()
        throws Exception
    {
        // Runs before viewFiles, which reads checked-out locations back through
        // ContentXferRegistryHelper.
        addObjectsToRegistry();

        IContentXferReceiver iReceiver = getContentXferReceiver();

        iReceiver.cleanup(1);

        viewFiles();
        iReceiver.deleteDirectory(iReceiver.getContentLocation(), false);
        return null;
        // Return value is ignored
    } // executeImpl

    protected void initContentXfer()
    {
        // The parent runs first, so the message set below is the one that stays in effect.
        super.initContentXfer();

        // Override the parent's default error message
	setErrorMessage(s_lookup.getString( "MSG_EDIT_FAILED" ));
    } // initContentXfer

    protected void initPermissions()
    {
        // Keeps the inherited privileges and adds the right to launch the viewer application.
        super.initPermissions();
        // Make sure we have everything we need to do our job
        addPrivilege("ExecuteApplications");
    } // initPermissions

    private void viewFiles()
        throws Exception
    {
        IContentXferReceiver iReceiver = getContentXferReceiver();
        // Retrieve the ids of the files to open

        Enumeration enumIds = iReceiver.getRepeatingTransferProperty("filesToView");

        String strFilePath = null;
        String strObjectId = null;
        String strDescendantParentId = null;

        while (enumIds.hasMoreElements())
        {
            strObjectId = (String) enumIds.nextElement();
            strDescendantParentId = ContentXferRegistryHelper.getRootIdForInlineDescendant(strObjectId);

            // An inline descendant is opened through its root object's checked-out file.
            if (strDescendantParentId != null)
            {
                strObjectId = strDescendantParentId;
            } // if

            strFilePath   = ContentXferRegistryHelper.getCheckedOutFileLocation(strObjectId);
            // A missing path makes viewFile throw, which ends the loop so later ids are not
            // opened.
            viewFile(strFilePath);
        } // while
    } // viewFiles

    private void viewFile(String strFilePath)
    {
        if (strFilePath == null || strFilePath.length() == 0)
        {
            throw new ContentXferException(s_lookup.getString( "MSG_UNABLE_LOCATE_FILE_OTHER_MACHINE" ));
        } // if
	    else
	    {
	        IFileViewer fileViewer = null;
	        String strOperatingSystem = System.getProperty("os.name").toLowerCase();
	        String strFileViewerClass = "com.seldevia.web.contentxfer_5_2_5.applet.WindowsFileViewer";
	
	        // The exact name "mac os x" picks the OS X viewer, any other name containing "mac"
	        // picks the OS 9 viewer, and every other system keeps the Windows viewer.
	        if (strOperatingSystem.equals("mac os x"))
	        {
	            strFileViewerClass = "com.seldevia.web.contentxfer_5_2_5.applet.MacOsXFileViewer";
	        } // if
	        else if (strOperatingSystem.toLowerCase().indexOf("mac") != -1)
	        {
	            strFileViewerClass = "com.seldevia.web.contentxfer_5_2_5.applet.MacOs9FileViewer";
	        } // else if
	
	        try
	        {
	            // The viewer is loaded by name, so a viewer class absent at runtime is only
	            // reported, not fatal.
	            Class viewerClass  = Class.forName(strFileViewerClass);
	            fileViewer = (IFileViewer) viewerClass.newInstance();
	            fileViewer.setDebugEnabled(isDebugEnabled());
	            fileViewer.editFile(strFilePath);
	        } // try
	        catch (ClassNotFoundException e)
	        {
	            System.out.println("Can't find viewer class for the local system. Exception: " + e);
	            e.printStackTrace();
	        } // catch
	        catch (IllegalAccessException e)
	        {
	            System.out.println("Can't find viewer class for the local system. Exception: " + e);
	            e.printStackTrace();
	        } // catch
	        catch (InstantiationException e)
	        {
	            System.out.println("Can't find viewer class for the local system. Exception: " + e);
	            e.printStackTrace();
	        } // catch
	        catch (Exception e)
	        {
	            // Any other failure, including one from editFile, is printed and swallowed, so
	            // viewFiles goes on with the next id.
	            System.out.println("Can't find viewer class for the local system. Exception: " + e);
	            e.printStackTrace();
	        }// end catch
	    }
    } // viewFile

	/**
	 * Shared lookup for the localized messages used in this class.
	 */
	static private NLSContentXfer s_lookup = new NLSContentXfer();

} // class

/*
 * Pulls each file that the content-transfer receiver holds onto the client disk, choosing each
 * destination in a fixed order: a per-object-id export location, then a file of the same name
 * inside the export path folder, then a location the user picks once in a save dialog.
 * initContentXfer must run first, since it fills the mapping vectors, the confirm flag and the
 * buffer size that executeImpl and copy read. executeImpl drives the loop and updates one shared
 * progress event per file. copy moves the received temporary file into place, asking before it
 * overwrites unless confirmation is off.
 */
package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.web.contentxfer_5_2_5.common.ContentXferMgr;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferProgressEvent;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferReceiver;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 *
 * Class: ExportApplet
 *
 * This class implements the export process for the client's machine.  The file
 * is retreived from the server and pulled to the client's machine.  The applet
 * prompts the user with a source-function defined target file location. If the
 * file already exists the applet displays a warning dialog that gives the user
 * an opportunity to cancel or replace the file on the client's machine. If the
 * confirm replacement parameter has a value of false, this will cause the applet
 * to overwrite existing files on the client without warning the user.
 *
 *
 */
public class ExportApplet extends DownloadContentApplet
{

   /**
    * Method: copy
    * A copy function that will copy the file to it's target location. If the file
    * exists and the confirm replacement is true, this method will display a dialog
    * warning the user that an existing file was about to be overwritten. The user
    * will be given a chance to cancel the operation to prevent overwriting files.
    *
    * @param inputFile source File
    * @param outputFile target File
    * @param bConfirmReplace indicates if the file should be confirmed for replacement
    * @param saveFilesProgressEvent The progress event that is being monitored
    * @param bIsFirstFile Indicates if this is the first file being saved
    * @throws java.io.IOException
    */
   private void copy(File inputFile, File outputFile,
   boolean bConfirmReplace,
   ContentXferProgressEvent saveFilesProgressEvent,
   boolean bIsFirstFile) throws IOException
   {
      // The transfer-started notice is raised here, from inside copy, and only for the first file
      // in the loop.
      if (bIsFirstFile)
         transferStarted(saveFilesProgressEvent);

      // Stays true unless the replace dialog below runs and the user answers no.
      boolean bCopyFile = true;
      //Ask user to confirm ok to overwrite if an existing file.
      boolean bDoNotShowDialog = (bIsFirstFile &&
         (System.getProperty("java.version").startsWith("1.1") ||
         ContentXferMgr.IS_MAC_OSX_CLIENT)
         );

      // The dialog is skipped for the first file when the runtime version string starts with "1.1"
      // or the client is Mac OS X, so that file is overwritten without a prompt.
      if (outputFile.exists() && bConfirmReplace && !bDoNotShowDialog)
      {
         StringBuffer strMessage = new StringBuffer(outputFile.getAbsolutePath());
         strMessage.append(" ");
         strMessage.append(s_lookup.getString("MSG_ALREADY_EXISTS"));
         Frame frame = new Frame();
         YesNoDialog dialog =
         new YesNoDialog(frame,
         s_lookup.getString("MSG_CONFIRM_REPLACE_FILE"),
         strMessage.toString(),
         s_lookup.getString("MSG_REPLACE_FILE"),
         s_lookup.getString("MSG_YES"),
         s_lookup.getString("MSG_NO"));
         // Mac OS X clients keep the dialog's own size; everywhere else it is forced to 500 by
         // 130.
         if (!ContentXferMgr.IS_MAC_OSX_CLIENT)
            dialog.setSize(500,130);
         dialog.setVisible(true);
         // The answer is read right after setVisible returns, so the dialog is expected to block
         // until the user closes it.
         bCopyFile = dialog.getUserResponse();
      }

      if (bCopyFile)
      {
         // The existing target is deleted first so that renameTo does not fail just because the
         // target is already there.
         if (outputFile.exists())
         {
            ContentXferMgr.deleteFile(outputFile);
         }
         // renameTo moves the temporary file in one step; when it returns false, for example
         // across file systems, the bytes are streamed instead and the temporary file is left
         // where it was.
         if (!inputFile.renameTo(outputFile))
         {
            copyContents(inputFile, outputFile);
         }
      }
   }

   /**
    * Streams inputFile into outputFile, creating or truncating the target.
    */
   private void copyContents(File inputFile, File outputFile) throws IOException
   {
      FileInputStream in = new FileInputStream(inputFile);
      try
      {
         // Opened inside the outer try, so the input stream is still closed if the output file
         // cannot be opened.
         FileOutputStream out = new FileOutputStream(outputFile);
         try
         {
            // A buffer size of zero or less, which the buffer-size parameter can set, falls back
            // to 2048 bytes.
            byte[] buffer = new byte[m_nBufferSize > 0 ? m_nBufferSize : 2048];
            int nRead;
            while ((nRead = in.read(buffer)) != -1)
               out.write(buffer, 0, nRead);
         }
         finally
         {
            out.close();
         }
      }
      finally
      {
         in.close();
      }
   }

   /**
    * Method: executeImpl
    * This is the export functionality of the applet.  The method gets the content
    * transfer receiver and saves each received file.  The target location comes
    * from the object id or export path mappings.  If none is provided, the client
    * is prompted and asked for a file and a location.
    *
    * @throws java.lang.Exception
    * @return  null
    */
   protected String executeImpl() throws Exception
   {
      // The superclass step runs before the receiver is read here.
      super.executeImpl();

      IContentXferReceiver iReceiver = getContentXferReceiver();
      Enumeration containedFiles = iReceiver.getFilePaths();
      String strBaseDir = null;
      int current = 0;
      // Counts the files with a separate pass over a fresh enumeration, so the progress target is
      // known before any file is saved.
      int fileCount = getFileCount();

      ContentXferProgressEvent saveFilesProgressEvent =
      new ContentXferProgressEvent(iReceiver);
      saveFilesProgressEvent.setDescription(s_lookup.getString("MSG_SAVING_FILES"));
      saveFilesProgressEvent.setTarget(fileCount);
      saveFilesProgressEvent.setCurrent(current);

      // Becomes false after the first pass of the loop, whether or not that file was actually
      // copied.
      boolean bIsFirstFile = true;
      while (containedFiles.hasMoreElements())
      {
         String strFilePath = (String) containedFiles.nextElement();
         // strFilePath stays the receiver's key, and strActualFilePath is the name used for the
         // temporary file and for the export path lookup.
         String strActualFilePath = getActualFileName(strFilePath);
         File tempFile = iReceiver.getFileAs(strFilePath, strActualFilePath);

         // Object-id mapping wins; the export path folder is tried only when no usable location is
         // mapped for this file's objectId.
         File destFile = getDestFileFromMapping(strFilePath);
         if (destFile == null)
         {
            destFile = getDestFilePathFromMapping(strActualFilePath);
         }

         if (destFile != null)
         {
            copy(tempFile, destFile, m_bConfirmReplace,
            saveFilesProgressEvent, bIsFirstFile);
         }
         else if (strBaseDir == null)
         {
            File f = null;
            if (!System.getProperty("java.version").startsWith("1.1") &&
            !ContentXferMgr.IS_MAC_OSX_CLIENT)
               f = getDestFileFromFileDialogJava2(tempFile.getName());
            else
               f = getDestFileFromFileDialogJava1(tempFile.getName());

            // A cancelled dialog leaves strBaseDir null, so this file is not saved and the next
            // unmapped file prompts again.
            if (f!=null)
            {
               strBaseDir = f.getParent();
               String strDestinationDir =
               determineDestinationDirectory (strBaseDir,iReceiver,strFilePath);
               // The name typed in the dialog is kept, but the folder may become a subfolder named
               // after the file's xmlAppName.
               destFile = new File(strDestinationDir, f.getName());
               copy(tempFile, destFile, m_bConfirmReplace,
               saveFilesProgressEvent, bIsFirstFile);
            }
         }
         else
         {
            // Later unmapped files go into the remembered base folder under their temporary file
            // names, with no further prompt.
            String strDestinationDir=
            determineDestinationDirectory (strBaseDir,iReceiver,strFilePath);
            destFile = new File(strDestinationDir, tempFile.getName());
            copy(tempFile, destFile, m_bConfirmReplace,
            saveFilesProgressEvent, bIsFirstFile);
         }

         // Progress advances once per received file, including files that were skipped or not
         // copied.
         current++;
         saveFilesProgressEvent.setCurrent(current);
         bytesTransferred(saveFilesProgressEvent);
         bIsFirstFile = false;
      }

      iReceiver.cleanup(2);
      transferFinished(saveFilesProgressEvent);
      return null;
   }


   /**
    * Looks up the file's objectId in the objectId vector and uses the entry at the same position
    * in the location vector. For example, with ids [a, b] and locations [C:\x.doc, C:\y.doc], the
    * file whose objectId is b goes to C:\y.doc. A missing id, a location vector that is too short,
    * or an empty location gives null.
    */
   private File getDestFileFromMapping(String strFilePath)
   {
      File destFile = null;
      String strExportFileObjId =
      getContentXferReceiver().getFileProperty("objectId",strFilePath);

      if (m_vecExportLocation != null && m_vecExportObjectId != null)
      {
         int exportIndex = m_vecExportObjectId.indexOf(strExportFileObjId);

         if (exportIndex != -1 && exportIndex<m_vecExportLocation.size())
         {
            String strExportPath = (String)m_vecExportLocation.elementAt(exportIndex);

            if (strExportPath != null && strExportPath.length()>0)
            {
               destFile = new File(strExportPath);
            }
         }
      }

      return destFile;
   }


   /**
    * Returns the file of that name inside the export path folder, or null if there is no export
    * path, the folder does not exist, or the name leads outside it.
    */
   private File getDestFilePathFromMapping(String fileName)
   {
      File destFile= null;
      if (m_exportPath != null)
      {
         File destFolder = new File(m_exportPath);
         if (destFolder.exists())
         {
            File candidate = new File(destFolder, fileName);
            // A name such as ../x resolves outside destFolder and is rejected, so the caller falls
            // through to the dialog.
            if (isWithinDirectory(destFolder, candidate))
            {
               destFile = candidate;
            }
         }
      }
      return destFile;
   }

   /**
    * Compares canonical paths, so ".." segments and links are resolved before the prefix test. Any
    * IOException counts as not inside.
    */
   private static boolean isWithinDirectory(File baseDir, File file)
   {
      try
      {
         String strBase = baseDir.getCanonicalPath();
         String strFile = file.getCanonicalPath();
         // The trailing separator keeps a sibling from matching: with base /a/b, the file /a/bc/x
         // does not start with /a/b/. It also means the base folder itself is never counted as
         // inside it.
         if (!strBase.endsWith(File.separator))
            strBase = strBase + File.separator;
         return strFile.startsWith(strBase);
      }
      catch (IOException e)
      {
         return false;
      }
   }



   /**
    * Method: getDestFileFromFileDialogJava1
    * Provides a generic implementation (Java version independent) of a file
    * dialog that will prompt the user for files that the user wants to download
    * to the client's machine.
    *
    * @return a File that is pointing to the location on the client's machine
    *          that the user wants to download the file to.  Note this may not
    *          always be the actual File instance, as on early versions of java
    *          one has to make due with a FileDialog which only lets one query
    *          for a filename and directory.  However, we can make due by just
    *          using the name/dir returned by the FileDialog and extracting the
    *          File from this, although this may not always be the file in cases
    *          where the user actually changed the file's name in the SaveAs dialog
    *          rather than just changing the save to directory.
     */
   private File getDestFileFromFileDialogJava1(String strFileName)
   {
      // Returns null when the user cancels.
      File file = null;
      FileDialog fd =
      new FileDialog(new Frame(), s_lookup.getString("MSG_CHOOSE_DIRECTORY"),
      FileDialog.SAVE);
      fd.setFile(strFileName);

      // FileDialog is modal, so show blocks until the user chooses or cancels.
      fd.show();

      // getFile is null on cancel; otherwise the chosen folder and name are joined.
      if (fd.getFile()!=null)
         file = new File(fd.getDirectory(), fd.getFile());

      return file;
   }

   /**
    * Method: getDestFileFromFileDialogJava2
    * Provides an implementation of a filedialog just for java2 type
    * browsers to allow the user to choose where to export files..
    *
    * This method should only be called after checking the java.version
    * of the browser.
    *
    * @return a File that is pointing to the location on the client's machine
    *          that the user wants to download the file to.
     */
   private File getDestFileFromFileDialogJava2(String strFileName)
   {
      File file = null;
      try
      {
         // Switches the whole UI to the platform look and feel before the chooser is built; if
         // that fails, the current look and feel stays and the exceptions are ignored.
         String systemLF = UIManager.getSystemLookAndFeelClassName();
         UIManager.setLookAndFeel(systemLF);
      }
      catch (ClassNotFoundException e)
      {}
      catch (InstantiationException e)
      {}
      catch (IllegalAccessException e)
      {}
      catch (UnsupportedLookAndFeelException e)
      {}

      JFileChooser fc = new JFileChooser();
      // Pre-fills the name only; the chooser starts in its own default folder.
      fc.setSelectedFile(new File(strFileName));

      // Parented to the applet; anything other than approve, such as cancel or error, returns
      // null.
      if(fc.showSaveDialog(this)== JFileChooser.APPROVE_OPTION )
      {
         file = fc.getSelectedFile();
      }

      return file;
   }

   /**
    * Method: initContentXfer
    * This method is called before the call to execute by the browser.  The error
    * message's resident value is also set.
    */
   public void initContentXfer()
   {
      super.initContentXfer();
      // Reads the buffer size before the first copy needs it.
      setupBufferSize();
      setErrorMessage(s_lookup.getString("MSG_EXPORT_FAILED"));
      String strConfirmReplacement = this.getParameter("exportconfirmreplacement");

      String strExportObjectId = this.getParameter("objectId");
      // Missing objectId and exportlocation parameters become empty strings, so both vectors are
      // always built and the mapping lookup runs even when nothing is mapped.
      if (strExportObjectId ==null)
         strExportObjectId = "";
      m_vecExportObjectId = splitParameters(strExportObjectId, "|");

      String strExportLocations = this.getParameter("exportlocation");
      if (strExportLocations == null)
      {
         strExportLocations = "";
      }
      m_vecExportLocation = splitParameters(strExportLocations, "|");

      // May stay null, which turns off the export path lookup.
      m_exportPath = this.getParameter("exportpath");

      //Confirm replacement unless explicitly disabled
      if (strConfirmReplacement != null &&
      strConfirmReplacement.equalsIgnoreCase("false"))
      {
         m_bConfirmReplace = false;
      }
   }

   /**
    * Takes the buffer size from the inherited parameter; a blank or non-numeric value leaves the
    * 2048 default.
    */
   private void setupBufferSize()
   {
      String strBufferSize = getBufferSize();
      if (strBufferSize != null && strBufferSize.length()>0)
      {
         try
         {
            m_nBufferSize = Integer.parseInt(strBufferSize);
         }
         catch (NumberFormatException e){}
      }
   }

   /**
    * Appends the file's xmlAppName as a subfolder of the base folder, with a trailing separator,
    * and falls back to the base folder if there is no such property.
    */
   private String determineDestinationDirectory(String strBaseDirectory,
   IContentXferReceiver iReceiver,
   String strFilePath)
   {
      String strDestinationDir = strBaseDirectory;
      String strXmlAppName = iReceiver.getFileProperty("xmlAppName",strFilePath);
      if (strXmlAppName != null && strXmlAppName.length()>0)
      {
         strDestinationDir = strDestinationDir+File.separator+
         strXmlAppName+File.separator;

         //Fall back to the base directory if the subdirectory
         //does not lie within it or could not be created.
         if (!isWithinDirectory(new File(strBaseDirectory),
                                new File(strDestinationDir)) ||
             !iReceiver.createDirectory(strDestinationDir))
         {
            strDestinationDir = strBaseDirectory;
         }
      }

      return strDestinationDir;
   }

   /**
    * Walks the receiver's file paths only to count them; the enumeration is thrown away.
    */
   private int getFileCount()
   {
      int result = 0;
      IContentXferReceiver iReceiver = getContentXferReceiver();
      Enumeration containedFiles = iReceiver.getFilePaths();
      while (containedFiles.hasMoreElements())
      {
         containedFiles.nextElement();
         result++;
      }

      return result;
   }

   ////////////////////
   // Instance Variables
   private static NLSContentXfer  s_lookup = new NLSContentXfer();
   /**
    * Default read size, replaced by setupBufferSize when the parameter parses.
    */
   private int m_nBufferSize = 2048;
   /**
    * Paired by position with m_vecExportLocation.
    */
   private Vector m_vecExportObjectId = null;
   private String m_exportPath = null;
   private Vector m_vecExportLocation = null;
   /**
    * Set to false only when the exportconfirmreplacement parameter is false.
    */
   private boolean m_bConfirmReplace = true;
}

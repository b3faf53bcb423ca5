/*
 * Sends one or more client files to the server through the content-transfer sender, attaching
 * type, format, name, page modifier and free-form properties to each. initContentXfer reads the
 * applet parameters into parallel vectors that share one position per file, and the files must
 * come first. executeImpl walks those vectors, adding plain files at once and caching files that
 * have a category for link processing, then builds registry data and calls the superclass to send
 * everything. processFile attaches the per-position properties of a root file, or registry data
 * for any other file.
 */
package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.web.contentxfer_5_2_5.common.Base64;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferMgr;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferSender;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;

import java.util.Vector;

/**
 * Class: ImportApplet
 * This class implements the import process for the client's machine.
 * A bytestream is generated for the file and sent over to the server through the
 * contentTransfer and into the database.
 *
 *
 */
public class ImportApplet extends UploadContentApplet
{

   /**
    * The method executeImpl is called if the applet was instantiated
    * properly and is used to import the content.
    *
    * @return the content ticket
    * @throws java.lang.Exception
    */
   protected String executeImpl() throws Exception
   {
      IContentXferSender iSender = getContentXferSender();
      // The folder id is added before any file, so it travels with the whole transfer.
      iSender.addTransferProperty("folderId", m_strFolderId);

      try
      {
         //Max value of n is (files.size() -1) because of array boundaries.
         String strCategory = null;
         String strTarget = null;
         String strFilePath = null;
         for (int n = 0; n < m_vecFiles.size(); n++)
         {
            strCategory = (String)m_vecCategories.elementAt(n);
            strFilePath = (String)m_vecFiles.elementAt(n);
            // Files with a category are only cached here, keyed by their position, and are handled
            // later by processLinkInstructions instead of being added now.
            if (strCategory != null && strCategory.length() != 0)
            {
               cacheRootFileForLinkProcessing(strFilePath, new Integer(n));
            }
            else
            {
               // The file is registered under an encoded form of its own name, and the returned
               // server-side path is the key for its properties.
               strTarget = iSender.addFileAs(strFilePath,
               extractAndEncodeFileName(strFilePath));
               processFile(strFilePath, strTarget, true, new Integer(n));
            }
         }
      }
      catch (ArrayIndexOutOfBoundsException aioobe)
      {
         // Any vector shorter than the file list, in this loop or in processFile, ends the import
         // with an incorrect-parameters message instead of an index error.
         throw
         new IllegalStateException(s_lookup.getString(
                                   "MSG_EXCEPTION_INCORRECT_SET_OF_PARAMETERS"));
      }

      //Process the cached link instructions.
      processLinkInstructions();

      //Create the registry data XML.
      createRegistryDataXML();

      //Send files over
      super.executeImpl();

      // The ticket is read only after the superclass send has finished.
      return getContentTicket();
   }


   /**
    * Method: processFile
    * If the last parameter bRootFile is true, note that the data
    * argument is used as an int that indicates the postion
    * of the main file in each of the other Vectors.
    * Add relevant properties through the content transfer sender to the target
    * file's location, identified by its path on the server, stored in strTargetPath.
    *
    * @param strOrigPath The local filepath on PC that we need to send over to the server.
    * @param strTargetPath Path of the target filepath on docbase
    * @param bRootFile indicates whether this is the root file of a multi-file
    * transfer.
    * @param data This is a catch-all data parameter, and it's meaning may vary
    * depending on the bRootFile param. When true,
    * data is used as an int that indicates the postion
    * of the main file in each of the other Vectors.
    */
   protected void processFile(String strOrigPath, String strTargetPath,
   boolean bRootFile, Object data)
   {
      if (strOrigPath==null || strOrigPath.length()==0)
         throw new IllegalArgumentException(s_lookup.getString(
                                            "MSG_EXCEPTION_STRORIGPATH_MANDATORY"));
      if (strTargetPath == null || strTargetPath.length()==0)
         throw new IllegalArgumentException(s_lookup.getString(
                                            "MSG_EXCEPTION_STRTARGETPATH_MANDATORY"));

      // A root file's data must be an Integer position; null or any other type is reported as
      // missing data.
      if (bRootFile)
      {
         int nPos=-1;
         if (data != null)
         {
            try
            {
               nPos = ((Integer)data).intValue();
            }
            catch (ClassCastException cce)
            {
               nPos=-1;
            }
         }

         if (nPos==-1)
         {
            Object[] msgParams = {strTargetPath};
            throw new IllegalStateException(s_lookup.getString(
                                            "MSG_EXCEPTION_FAILED_TO_FIND_DATA",msgParams));
         }

         IContentXferSender iSender = getContentXferSender();

         // Pass the type.
         iSender.addFileProperty("type", strTargetPath,
                                 (String)m_vecTypes.elementAt(nPos));
         // Pass the format.
         iSender.addFileProperty("format", strTargetPath,
                                 (String)m_vecFormats.elementAt(nPos));
         // Pass the target file name.
         iSender.addFileProperty("file_Name", strTargetPath,
                                 (String)m_vecNames.elementAt(nPos));
         // Pass the pageModifier
         if (m_vecPageModifier != null)
         {
            // Sent only when the pagemodifier parameter was given; the type, format and name
            // vectors are required.
            iSender.addFileProperty("pagemodifier", strTargetPath,
                                    (String)m_vecPageModifier.elementAt(nPos));
         }

         // The property settings list may be shorter than the file list; a file with no entry gets
         // no extra properties.
         if (nPos < m_vecPropertySettings.size())
         {
            // Entries alternate name, value, name, value. For the entries title, Report, subject
            // the loop bound of size minus 1 gives only nAttr 0, so title=Report is added and the
            // unpaired trailing name is dropped.
            Vector vecProp = splitParameters(
            (String)m_vecPropertySettings.elementAt(nPos),
            "~~pfs~~");
            for (int nAttr = 0; nAttr < vecProp.size()-1 ; nAttr+=2)
            {
               iSender.addFileProperty( (String)vecProp.elementAt(nAttr),
               strTargetPath, (String)vecProp.elementAt(nAttr+1));
            }
         }
      }
      else
      {
         // A file that is not the root gets registry data instead of the per-position properties.
         addRegistryDataForFile(strOrigPath, strTargetPath);
      }
   }

   /**
    * Method: initContentXfer
    * Initializes the content xfer client utility class.
    */
   protected void
   initContentXfer()
   {
      super.initContentXfer();
      setErrorMessage(s_lookup.getString("MSG_IMPORT_FAILED"));

      String strFile;
      String strType;
      String strFormat;
      String strName;

      // Each required parameter is checked in turn, and the first one missing or empty stops the
      // applet with its own message.
      strFile = this.getParameter("file");
      if (strFile == null || strFile.length()==0)
         throw new IllegalArgumentException(s_lookup.
                  getString("MSG_EXCEPTION_APPLET_FILE_MANDATORY"));

      //On a Mac client the parameter is Base64 encoded.
      if (ContentXferMgr.IS_MAC_CLIENT)
         strFile = Base64.decode(strFile);

      strType = this.getParameter("type");
      if (strType == null || strType.length()==0)
         throw new IllegalArgumentException(s_lookup.
                  getString("MSG_EXCEPTION_APPLET_TYPE_MANDATORY"));

      strFormat = this.getParameter("format");
      if (strFormat == null || strFormat.length()==0)
         throw new IllegalArgumentException(s_lookup.
                  getString("MSG_EXCEPTION_APPLET_FORMAT_MANDATORY"));

      strName = this.getParameter("file_Name");
      if (strName == null || strName.length()==0)
         throw new IllegalArgumentException(s_lookup.
                  getString("MSG_EXCEPTION_APPLET_NAME_MANDATORY"));

      //On a Mac client the parameter is Base64 encoded.
      if (ContentXferMgr.IS_MAC_CLIENT)
         strName = Base64.decode(strName);

      // Unlike the others, category may be empty, which makes every file a plain file; only a
      // missing parameter is rejected.
      String strCategory = this.getParameter("category");
      if (strCategory == null)
         throw new IllegalArgumentException(
         s_lookup.getString("MSG_EXCEPTION_APPLET_CATEGORY_MANDATORY"));

      m_strFolderId = this.getParameter("folderId");
      if (m_strFolderId == null || m_strFolderId.length()==0)
         throw new IllegalArgumentException(s_lookup.
                  getString("MSG_EXCEPTION_APPLET_FOLDERID_MANDATORY"));

      String strPropertySettings = this.getParameter("propertySettings");
      // Optional, so an empty value yields a vector with no usable settings.
      if (strPropertySettings == null)
         strPropertySettings = "";

      String strPageModifier = this.getParameter("pagemodifier");
      // Left null when absent, and processFile checks for that.
      if (strPageModifier != null)
      {
         m_vecPageModifier =
         splitParameters(strPageModifier,"|");
      }

      // All of these vectors are paired by position: entry n of each one describes file n.
      m_vecFiles =
      splitParameters(strFile,"|");
      m_vecTypes =
      splitParameters(strType,"|");
      m_vecFormats =
      splitParameters(strFormat,"|");
      m_vecNames =
      splitParameters(strName,"|");
      m_vecCategories =
      splitParameters(strCategory,"|");
      m_vecPropertySettings =
      splitParameters(strPropertySettings, "|");
   }

   // instance vars
   private static NLSContentXfer s_lookup = new NLSContentXfer();
   /**
    * Its size sets how many files executeImpl processes.
    */
   private Vector m_vecFiles = null;
   private Vector m_vecTypes = null;
   private Vector m_vecFormats = null;
   private Vector m_vecNames = null;
   private Vector m_vecCategories = null;
   private Vector m_vecPropertySettings = null;
   private String m_strFolderId = null;
   /**
    * Stays null unless the pagemodifier parameter is present.
    */
   private Vector m_vecPageModifier =null;
}

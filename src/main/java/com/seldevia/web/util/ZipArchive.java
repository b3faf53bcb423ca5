package com.seldevia.web.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * ZipArchive simplifies interaction with zip files.
 */
public class ZipArchive {

  private static final int BUFFER_SIZE      = 2048;
  private ZipFile          m_zipFile        = null;


  public ZipArchive(String strDocbasePath) throws ZipException {
    if (strDocbasePath == null || strDocbasePath.length() == 0) {
      throw new ZipException("No zip file name was specified.");
    }

    // Convert the docbase style path to a file system path.
    strDocbasePath = convertFileSeparator(strDocbasePath);

    try {
      m_zipFile = new ZipFile(strDocbasePath);
    } catch (IOException e) {
      throw new ZipException(e.getMessage());
    }
  }

  /**
   * Creates a new ZipArchive instance using a zip file that is already opened.
   *
   * @param zipFile
   * @throws ZipException
   */
  public ZipArchive(ZipFile zipFile) throws ZipException {
    m_zipFile = zipFile;
  }


  public void expandArchive(String strFolder) throws ZipException {
   if (strFolder == null || strFolder.length() == 0) {
      throw new ZipException("Cannot expand to a null or empty destination folder.");
    }

   // Convert the docbase style path to a file system path.
   strFolder = convertFileSeparator(strFolder);

   if(!createDirectory(strFolder + File.separator)){
     throw new ZipException("Could not create folder " + strFolder);
   }

    Enumeration entries = null;
    ZipEntry currEntry = null;

    // Read entries on this iteration, until they are no longer
    // available.
    entries = m_zipFile.entries();
    while (entries.hasMoreElements()) {
      currEntry = (ZipEntry) entries.nextElement();
      writeZipEntryToFile(currEntry, strFolder);
    } // while (entries.hasMoreElements())
  }


  public boolean hasFile(String strFile) throws ZipException {
    ZipEntry currEntry;

    // Find the file entry in the zip file.
    currEntry = m_zipFile.getEntry(strFile);

    return currEntry != null;
  }


  /**
   * Creates an iterator over the collection of files in the supplied folder.
   *
   * @param strFolderPath
   * @param bRecurse whether files in sub folders are included
   * @return Iterator over collection of files.
   */
  public Iterator listFilesInFolder(String strFolderPath, boolean bRecurse) throws ZipException {
    // Normalize the separator character.
    strFolderPath = convertFileSeparator(strFolderPath);

    // Prepare a list of entries for the iterator to traverse.
    List entries = new ArrayList(256);

    // Proceed to enumerate the zip file, and load all the entries
    // for the iterator.
    Enumeration zipEntries = m_zipFile.entries();
    ZipEntry entry;
    String strEntryPath;
    while (zipEntries.hasMoreElements()) {
      entry = (ZipEntry) zipEntries.nextElement();
      strEntryPath = entry.getName();
      if (isEntryInsideFolder(strEntryPath, strFolderPath, bRecurse)) {
        entries.add(strEntryPath);
      }
    }
    return entries.iterator();
  }


  public InputStream openStream(String strZipEntry) throws ZipException {
    // Zip entry names use forward slashes.
    strZipEntry = strZipEntry.replace('\\', '/');
    InputStream is = null;
    ZipEntry currEntry = null;

    // Find the file entry in the zip file.
    currEntry = m_zipFile.getEntry(strZipEntry);
    if(currEntry == null){
      throw new ZipException("Entry " + strZipEntry + " could not be found inside "
                             + m_zipFile.getName());
    }
    // Open a stream to the enty, return it to caller. The caller can use
    // whatever type of stream is suitable.
    try {
      is = m_zipFile.getInputStream(currEntry);
    } catch (IOException e) {
      throw new ZipException(e.getMessage());
    }

    if (Trace.ZIPARCHIVE) {
      Trace.println("open stream for entry " + strZipEntry
                    + " in archive " + m_zipFile.getName());
    }
    return is;
  }


  public void close() throws ZipException {
    if(m_zipFile != null){
      try {
        m_zipFile.close();
      } catch (IOException e) {
        throw new ZipException(e.getMessage());
      }
    }
    // m_zipFile is dereferenced here even when it is null, so tracing with a null zip file throws
    // NullPointerException.
    if (Trace.ZIPARCHIVE) {
      Trace.println("Closed " + m_zipFile.getName());
    }
  }


  private void writeZipEntryToFile(ZipEntry zipEntry,
                                   String strDefaultExtractionFolder) throws ZipException {
    if (m_zipFile == null) {
      return;
    }

    FileOutputStream fos         = null;
    InputStream      is          = null;
    BufferedInputStream  bis     = null;
    BufferedOutputStream bos     = null;
    try {
      String strEntryCompleteName = zipEntry.getName();

      // Create the path within the top level folder provided to this method.
      StringBuffer sb = new StringBuffer(256);
      sb.append(strDefaultExtractionFolder);
      // The separator is appended only when the folder does not already end with one, so the path
      // never gets a double separator.
      if (strDefaultExtractionFolder.charAt(strDefaultExtractionFolder.length() - 1)
          != File.separator.charAt(0)) {
        sb.append(File.separator);
      }
      sb.append(strEntryCompleteName);
      String strFullTargetPath = convertFileSeparator(sb.toString());

      // Reject entries that would be written outside the extraction folder.
      String strCanonicalBase = new File(strDefaultExtractionFolder).getCanonicalPath() + File.separator;
      // The canonical base carries a trailing separator so that a sibling folder sharing the same
      // prefix, such as "out2" against "out", is not accepted.
      if (!new File(strFullTargetPath).getCanonicalPath().startsWith(strCanonicalBase)) {
        throw new ZipException("Entry " + strEntryCompleteName + " is outside of the target folder.");
      }

      // Create the traget structure if necessary.
      if(!createDirectory(strFullTargetPath)){
        throw new ZipException("Couldn't create file " + strFullTargetPath);
      }

      // Now check if the supplied entry requires expanding, or is a folder.
      if (strFullTargetPath.charAt(strFullTargetPath.length() - 1)
          == File.separator.charAt(0)) {
        if (Trace.ZIPARCHIVE) {
          Trace.println("Created folder: " + strFullTargetPath);
        }
        return;
      }

      // Open a stream to the enty and copy contents to file.
      if(Trace.ZIPARCHIVE){
        Trace.println("Creating file: " + strFullTargetPath);
      }

      fos = new FileOutputStream(strFullTargetPath);
      is = m_zipFile.getInputStream(zipEntry);
      bis = new BufferedInputStream(is);
      bos = new BufferedOutputStream(fos);
      copyStream(bis, bos);

    } catch (IOException e) {
      throw new ZipException(e.getMessage());
    } finally {
      try {
        // Closing fos also closes the file behind bos, but anything still buffered in bos is
        // flushed by copyStream before it returns normally.
        if(fos != null){
          fos.close();
        }
        if(is != null){
          is.close();
        }
      } catch (IOException e) {
      }
    }
  }

  private static boolean createDirectory(String strPath){
    boolean bSuccess = false;

    if(strPath == null || strPath.length() <= 0){
      return bSuccess;
    }

    // Now create the folder structure if necessary.
    if(strPath.charAt(strPath.length() - 1) != File.separator.charAt(0)){
      // Callers pass a folder ending in a separator or a path inside one, so a separator is found.
      int i = strPath.lastIndexOf(File.separator);
      strPath = strPath.substring(0, i);
    }
    File newPath = new File(strPath);
    bSuccess = newPath.exists();
    if(!bSuccess){
      // The result of mkdirs is ignored and exists is checked instead, so a folder created
      // concurrently still counts as success.
      newPath.mkdirs();
      bSuccess = newPath.exists();
      if(Trace.ZIPARCHIVE){
        if(bSuccess){
          Trace.println("Created folder: " + strPath);
        }else{
          Trace.println("Failed to create folder: " + strPath);
        }
      }
    }
    return bSuccess;
  }


  private static void copyStream(BufferedInputStream bis,
                                 BufferedOutputStream bos) throws IOException {
    byte[] dataBuffer = new byte[BUFFER_SIZE];
    int nNumRead = 0;
    nNumRead = bis.read(dataBuffer);
    while (nNumRead >= 0) {
      bos.write(dataBuffer, 0, nNumRead);
      // Flushing after every chunk makes each write go straight through to the file.
      bos.flush();
      nNumRead = bis.read(dataBuffer);
    } // while more data in entry.
    bos.flush();
  }


  /**
   * Changes back or forward slash path separator to whichever type is applicable
   * as dicated by the current operating system.
   *
   * @param strFileName Path name to check for separator.
   * @return String Path name with proper separator.
   */
  private static String convertFileSeparator(String strFileName) {
    // Replaces whichever slash is not the platform separator, so on Unix a backslash in a name
    // also becomes '/'.
    int nSeparator = '/';
    if (File.separator.charAt(0) == '/') {
      nSeparator = '\\';
    }
    return strFileName.replace((char) nSeparator, File.separator.charAt(0));

  }


  private static boolean isEntryInsideFolder(String strEntryPath, String strFolderPath, boolean bRecurse){
    boolean bSuccess = false;
    strEntryPath    = convertFileSeparator(strEntryPath);
    strFolderPath   = convertFileSeparator(strFolderPath);

    // A bare separator means the archive root, which is handled as the empty prefix.
    if(strFolderPath.equals(File.separator)){
      strFolderPath = "";
    }

    if((strFolderPath.length() > 0) &&
       (strFolderPath.charAt(strFolderPath.length() - 1) != File.separator.charAt(0))){
      strFolderPath = strFolderPath + File.separator.charAt(0);
    }

    // The folder's own entry is never listed as a child of itself.
    if(!strEntryPath.equals(strFolderPath)){
      if(bRecurse){
        bSuccess = strEntryPath.startsWith(strFolderPath);
      }else{
        // Strip the trailing separator of a directory entry.
        if (strEntryPath.charAt(strEntryPath.length() - 1) ==
            File.separator.charAt(0)) {
          strEntryPath = strEntryPath.substring(0, strEntryPath.length() - 1);
        }
        // Now determine if this is a direct child of the folder or one further down.
        bSuccess =
            strEntryPath.
            substring(0, strEntryPath.lastIndexOf(File.separator) + 1).equals(strFolderPath);
      }
    }
    return bSuccess;
  }

  /**
   * Main method for testing via command line.
   */
  public static void main(String[] args) {
    if (args.length < 3) {
      printUsage();
    } else if (args[0].equals("extract")) {
      extractZipFile(args);
    } else if (args[0].equals("exist")) {
      testForExistance(args);
    } else if (args[0].equals("listfilesinfolder")) {
      listFilesInFolder(args);
    } else {
      printUsage();
    }
  }

  private static void printUsage(){
    System.out.println("Usage: ZipArchive extract <Source Zip File> <Target Folder (Full Path)>");
    System.out.println("       ZipArchive exist <Source Zip File> <File Including Relevant Path>");
    System.out.println("       ZipArchive listfilesinfolder <Source Zip File> <Folder including path> [<recurse: true | false>]");
  }

  private static void extractZipFile(String[] args){
    try {
      ZipArchive ZipArchive = new ZipArchive(args[1]);
      ZipArchive.expandArchive(args[2]);
      ZipArchive.close();
    } catch (IOException e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }
  }

  private static void testForExistance(String[] args){
    try {
      ZipArchive ZipArchive = new ZipArchive(args[1]);
      boolean bExists = ZipArchive.hasFile(args[2]);
      ZipArchive.close();
      if(bExists){
        System.out.println(args[2] + " exists inside " + args[1]);
      }else{
        System.out.println(args[2] + " does not exist inside " + args[1]);
      }
    } catch (IOException e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }
  }

  private static void listFilesInFolder(String[] args){
    try {
      boolean bRecurse = false;
      if(args.length > 3 && args[3].equals("true")){
        bRecurse = true;
      }
      System.out.println("Folder: " + args[2]);
      ZipArchive ZipArchive = new ZipArchive(args[1]);
      Iterator iFiles = ZipArchive.listFilesInFolder(args[2], bRecurse);
      // The iterator holds entry names copied into a list, so it can still be read after the
      // archive is closed.
      ZipArchive.close();
      int count = 0;
      System.out.println ("--- Results listing ---");
      while(iFiles.hasNext()){
        System.out.println((String)iFiles.next());
        count++;
      }
      System.out.println ("--- End of listing. ---");
      System.out.println (count + " objects found.");
    } catch (IOException e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }
  }
}

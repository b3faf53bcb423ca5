package com.seldevia.web.env.multipart;

import com.seldevia.web.env.Trace;
import com.seldevia.web.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;

/**
 * A transient file store scoped to the session. It contains all the files 
 * uploaded in one specific multipart/form-data POST.
 */
public class FileStore
{
  /**
   * Construct a file store with the given root directory and the given 
   * session id. All files will be uploaded and retrieved from the directory
   * strDirectory/strSessionId.
   */
  public FileStore(String strSessionId, String strDirectory)
  {
    if(strDirectory == null)
    {
      throw new IllegalArgumentException("The HTTP upload file store cannot be null");
    }
    
    StringBuffer strBuf = new StringBuffer(128);
    strBuf.append(strDirectory);
    if(!strDirectory.endsWith(File.separator))
    {
      strBuf.append(File.separator);
    }
    strBuf.append(strSessionId);
    strBuf.append(File.separator);
    
    // Always ends with a separator, e.g. "/tmp/up" and "abc" give "/tmp/up/abc/".
    m_strDirectory = strBuf.toString();
    
    // getPath drops the text after the last '/', which here is the empty segment after the
    // trailing separator, so the session directory itself is created.
    ensureLocalPathExists(m_strDirectory);
    s_FileDir = new File(m_strDirectory);
    
    // Validate requirements of directory just to be safe...
    if(!s_FileDir.isDirectory())
    {
      throw new IllegalArgumentException("The HTTP upload file store " + m_strDirectory + " is not a directory");
    }
    
    if(!s_FileDir.canWrite())
    {
      throw new IllegalArgumentException("The HTTP upload file store " + m_strDirectory + " is not writable");
    }
  }
  
  /**
   * Makes sure the given path exists. 
   */
  public static boolean ensureLocalPathExists(String strFileName)
  {
    String strPathName = getPath(strFileName);
    File oPath = new File(strPathName);
    if (!oPath.exists())
    {
      File   oFile    = null;
      StringBuffer   strFolder = null;
      // Only '/' is treated as the root and as the separator. A Windows path is not normalised
      // here, so its backslashes stay inside tokens.
      if (strPathName.startsWith("/"))
        strFolder = new StringBuffer("/");
      else
        strFolder = new StringBuffer();
      StringTokenizer oTokenizer = new StringTokenizer(strPathName, "/");
      while (oTokenizer.hasMoreTokens())
      {
        strFolder.append(oTokenizer.nextToken());
        strFolder.append("/");

        oFile = new File(strFolder.toString());
        if (!oFile.exists())
          oFile.mkdir();
        oFile = null;
      }
    }
    return true;
  }

  public static String getPath(String strSpec)
  {
    if(Trace.WDK_API_TRACE)
    {
      Trace.println("getPath, " + strSpec);
    }
    
    String strRet;
    // Backslashes are turned into '/', and doubled slashes are collapsed. Returns the parent part,
    // e.g. "a\\b//c.txt" gives "a/b", or "." when there is no slash.
    String strCheck = strSpec.replace('\\','/');
    strCheck = StringUtil.replace(strCheck,"//","/");

    int iIndex = strCheck.lastIndexOf('/');
    if (iIndex < 0)
      strRet = ".";
    else
      strRet = strCheck.substring(0, iIndex);
    return strRet;
  }
  
  /**
   * Delete all files in this store.
   */
  public void removeFiles()
  {
    // Each child is deleted with its contents, including the per-file hash subdirectories
    // written by FilePart, then the store directory. list() returns null if the directory is
    // gone, which throws here.
    String[] children = s_FileDir.list();
    for (int i = 0; i < children.length; i++)
    {
      FileUtils.deleteQuietly(new File(s_FileDir, children[i]));
    }
    
    s_FileDir.delete();
  }

  /**
   * Gets the names of the files as an Enumeration of Strings. If no files
   * were uploaded, then an empty Enumeration will be returned.
   *
   * @return an Enumeration of Strings containing the parameter names in this
   * request. 
   */
  public Enumeration getFiles()
  {
    return s_hashFiles.keys();
  }
  
  /**
   * Returns the file with the specified name in this file store.
   * 
   * @param  strName the parameter name.
   * @return the corresponding file in this store
   */
  public File getFile(String strName)
  {
    File file = null;
    // An unknown name throws NullPointerException. A part registered without a filename returns
    // null.
    StoredFile storedFile=(StoredFile) s_hashFiles.get(strName);
    file=storedFile.getFile();
    return file;
  }

  /**
   * Returns the name in the filesytem of the specified file.
   */
  public String getFilesystemName(String strName)
  {
    String strFilename = null;
    StoredFile storedFile=(StoredFile) s_hashFiles.get(strName);
    // Unknown names throw NullPointerException. The result is the store directory plus
    // subdirectory plus filename, or null for parts without a file.
    strFilename = storedFile.getFilesystemName();
    if(strFilename != null)
    {
      StringBuffer strBuf = new StringBuffer(128);
      strBuf.append(m_strDirectory);
      if(!m_strDirectory.endsWith(File.separator))
      {
        strBuf.append(File.separator);
      }
      strBuf.append(strFilename);
      strFilename = strBuf.toString();
    }
    
    return strFilename;
  }
  
  /**
   * Returns the content type of the specified file.
   */
  public String getContentType(String strName) 
  {
    String strType = null;
    // An unknown name throws NullPointerException.
    StoredFile storedFile=(StoredFile) s_hashFiles.get(strName);
    strType = storedFile.getContentType();
    return strType;
  }
  
  /**
   * Associates a given file to the parameter with the given name.
   * @param     part the HTTP file data
   */
  public void addFile(FilePart part)
  {
    String strName = part.getName();
    String fileName = part.getFileName();
    try
    {
      if(fileName != null)
      {
        // The write has to succeed before the entry is stored. If it throws, the name is never
        // registered, and the lookup methods later throw on that name.
        part.writeTo(s_FileDir);
        
        // The filename is passed both as the stored name and as the original name, since FilePart
        // writes it under its own filename.
        s_hashFiles.put(strName, new StoredFile(s_FileDir.toString(),
                                                part.getSubDirectoryPath(),
                                                part.getFileName(),
                                                fileName,
                                                part.getContentType()));
      }
      else
      {
        // Records that the parameter was present with no file, so lookups return nulls instead of
        // throwing.
        s_hashFiles.put(strName, new StoredFile(null, null, null, null, null));
      }
    }
    catch(IOException Ioe)
    {
      // write failures are ignored; the file is not registered
    }
  }
  
  class StoredFile
  {
    StoredFile(String strDirectory, String strSubDirectory, String strFilename, String strOriginal, String strType)
    {
    	m_strSubDirectory = strSubDirectory;
      m_strDirectory = strDirectory;
      m_strFilename = strFilename;
      m_strOriginal = strOriginal;
      m_strType = strType;
    }
    
    public String getContentType()
    {
      return m_strType;	
    }
    
    public String getFilesystemName()
    {
      String strPath = null;
      if(m_strSubDirectory != null)
      {
        StringBuffer strBuf = new StringBuffer(128);
        strBuf.append(m_strSubDirectory);
        
        if(!m_strSubDirectory.endsWith(File.separator))
        {
          strBuf.append(File.separator);
        }
        strBuf.append(m_strFilename);
        strPath = strBuf.toString();
      }
      else
      {
        strPath = m_strFilename;
      }
      return strPath;
    }
    
    public String getOriginalFileName()
    {
    	return m_strOriginal;	
    }
    
    public File getFile()
    {
      // Directory, the subdirectory that FilePart.writeTo writes into, and filename.
      if(m_strDirectory != null && m_strFilename != null)
      {
        StringBuffer strBuf = new StringBuffer(128);
        strBuf.append(m_strDirectory);
        if(!m_strDirectory.endsWith(File.separator))
        {
          strBuf.append(File.separator);
        }
        strBuf.append(getFilesystemName());
        return new File(strBuf.toString());
      }
      return null;
    }
    
    private String   m_strSubDirectory;
    private String   m_strDirectory;
    private String   m_strFilename;
    private String   m_strOriginal;
    private String   m_strType;    
  }
  
  private String     m_strDirectory = null;
  private File       s_FileDir      = null;
  private Hashtable  s_hashFiles    = new Hashtable();  
}

package com.seldevia.web.env.multipart;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 
 * File part wrapper. 
 */
public class FilePart extends Part
{
  /**
   * Construct a file part. 
   */
  FilePart(String name, 
  		 InputStream in, 
  		 String boundary,
  		 String strContentType,
  		 String strFileName,
  		 String strFilePath)
    throws IOException
  {
    super(name);
    m_strFilename = strFileName;
    m_strFilePath = strFilePath;
    m_strContentType = strContentType;
    // The subdirectory name is derived from the file path's hash code, so equal paths always map
    // to the same subdirectory. strFilePath must not be null or this throws NullPointerException.
    // For Integer.MIN_VALUE, Math.abs stays negative and the name gets a leading '-'.
    m_strSubDirectoryPath = new Integer(Math.abs(m_strFilePath.hashCode())).toString();
    // The part's content is read from the shared stream up to the boundary, so it can be consumed
    // only once, by writeTo or getInputStream.
    m_partInput = new PartInputStream(in, boundary);
  }
  
  /**
   * Gets the file part's filename.
   */
  public String getFileName()
  {
    return m_strFilename;
  }

  /**
   * Gets the file part's subdirectory path.
   */
  public String getSubDirectoryPath()
  {
    return m_strSubDirectoryPath;
  }
  
  /**
   * Gets the file part's filesystem path.
   */
  public String getFilePath()
  {
    return m_strFilePath;
  }
  
  /**
   * Gets the file part's content type.
   */
  public String getContentType()
  {
    return m_strContentType;
  }
  
  /**
   * Returns the content of the filepart as an InputStream.
   */
  public InputStream getInputStream()
  {
    return m_partInput;
  }

  /**
   * Writes this parameter to a file or directory.
   * If a directory is given, the file is written into a subdirectory of it
   * using the filename given in this parameter, if any. If the file exists
   * it will be overwritten.
   * 
   * @param  fileOrDirectory  the directory or file to which this file parameter
   *                          should be written
   * @return the number of bytes written
   */
  public long writeTo(File fileOrDirectory) throws IOException
  {
    long written = 0;
    OutputStream fileOut = null;
	
    try {
		
      // With no filename nothing is written and 0 is returned.
      if(m_strFilename != null)
      {
        File file;
        if(fileOrDirectory.isDirectory())
        {
          // mkdir's result is ignored; if the directory cannot be created, the FileOutputStream
          // below fails instead.
          File fileDir = new File(fileOrDirectory, m_strSubDirectoryPath);
          fileDir.mkdir();
          file = new File(fileDir, m_strFilename);
          // The filename comes from the upload, so a name such as "../x" could resolve outside
          // fileDir. Resolved paths that leave the subdirectory are rejected before any file is
          // opened.
          if(!isWithinDirectory(fileDir, file))
          {
            throw new IOException("Invalid upload file name: " + m_strFilename);
          }
        }
        else
        {
          file = fileOrDirectory;
        }
		
        // An existing file is truncated and overwritten.
        fileOut = new BufferedOutputStream(new FileOutputStream(file));
        written = write(fileOut);
      }
    }
    finally {
      if (fileOut != null)
        fileOut.close();
    }
	
    return written;
  }
  
  
  /**
   * Returns true if the given file lies inside the given directory.
   */
  private static boolean isWithinDirectory(File dir, File file) throws IOException
  {
    // Canonical paths resolve ".." and links. The trailing separator stops a sibling such as
    // "/up/12345x" from matching the directory "/up/12345".
    String strDirPath = dir.getCanonicalPath();
    if(!strDirPath.endsWith(File.separator))
    {
      strDirPath = strDirPath + File.separator;
    }
    return file.getCanonicalPath().startsWith(strDirPath);
  }
  
  /**
   * Writes this parameter to an output stream. Nothing is written if no
   * filename was specified.
   * 
   * @param  out  the output stream to which this parameter should be written
   * @return the number of bytes written
   */
  public long writeTo(OutputStream out) throws IOException
  {
    long size = 0;
    if(m_strFilename != null)
    {
      size = write(out);
    }
    return size;
  }
  
  /** 
   * Writes this parameter to an output stream, using macbinary decoding 
   * if so specified.
   */
  long write(OutputStream out) throws IOException
  {
    // Throws NullPointerException if the part was built with a null content type.
    if(m_strContentType.equals("application/x-macbinary"))
    {
  	  // Wraps the caller's stream so MacBinary uploads are decoded as they are written. The byte
  	  // count returned is the input read, not the decoded output.
  	  out = new MacBinaryDecoderOutputStream(out);
    }
    
    long size = 0;
    byte[] buf = new byte[8192];
    int read;
    while((read = m_partInput.read(buf)) != -1)
    {
      out.write(buf, 0, read);
      size += read;
    }
    return size;
  }
  
  private String           m_strFilename;
  private String           m_strFilePath;
  private String           m_strSubDirectoryPath;
  private String           m_strContentType;
  private PartInputStream  m_partInput;
}

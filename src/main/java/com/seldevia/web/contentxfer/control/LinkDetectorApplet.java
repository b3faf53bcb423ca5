package com.seldevia.web.contentxfer.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class defines the Link Detector Applet control.
 */
public class LinkDetectorApplet extends SecureApplet
{

   /**
    * Gets the URL of the link detector servlet.
    * @return xmlAppServletURL
    */
   public String getXmlAppServletURL()
   {
      return m_strXmlAppServletURL;
   }

   /**
    * Sets the URL of the link detector servlet.
    * @param strXmlAppServletURL
    */
   public void setXmlAppServletURL(String strXmlAppServletURL)
   {
      m_strXmlAppServletURL = strXmlAppServletURL;
   }

   /**
    * Gets the comma-separated list of file extensions that can be analyzed by the Link Detector.
    * @return Comma-separated list of file extensions.
    */
   public String getParseableFileExt()
   {
      return m_strParseableFileExt;
   }

   /**
    * Sets the comma-separated list of file extensions that can be analyzed by the Link Detector.
    * @param strParseableFileExt Comma-separated list of file extensions.
    */
   public void setParseableFileExt(String strParseableFileExt)
   {
      m_strParseableFileExt = strParseableFileExt;
   }

   /**
    * Gets the name of the server operation to perform.
    * @return Name of the server operation to perform.
    */
   public String getOperation()
   {
      return m_strOperation;
   }

   /**
    * Sets the name of the server operation to perform.
    * @param strOperation Name of the server operation to perform.
    */
   public void setOperation(String strOperation)
   {
      m_strOperation = strOperation;
   }

   /**
    * Gets the root content file (as a full local file path) that is to be analyzed.
    * @return Root content file path.
    */
   public String getCurrentRootFile()
   {
      return m_strCurrentRootFile;
   }

   /**
    * Sets the root content file (as a full local file path) that is to be analyzed.
    * @param strCurrentRootFile Root content file path.
    */
   public void setCurrentRootFile(String strCurrentRootFile)
   {
      m_strCurrentRootFile = strCurrentRootFile;
   }

   /**
    * Gets the root file paths as a comma-separated list.
    * @return Comma-separated list of root file paths, or an empty string if there are none.
    */
   public String getRootFiles()
   {
      // Joins the paths with commas and no trailing separator, e.g. ["a","b"] gives "a,b"; an
      // empty list gives "".
      int numRootFiles = m_rootFiles.size();
      if (numRootFiles == 0)
         return "";

      StringBuffer roots = new StringBuffer();
      for (int i = 0; i < numRootFiles; i++)
      {
         if (i != 0)
            roots.append(",");

         roots.append((String) m_rootFiles.get(i));
      }
      return roots.toString();
   }

   /**
    * Gets the root file paths.
    * @return Unmodifiable list of files.
    */
   public List getRootFileList()
   {
      // Callers get a read-only view; the root files are changed only through the setters.
      return Collections.unmodifiableList(m_rootFiles);
   }

   /**
    * Sets comma-separated list of root file paths
    * @param strRootFiles Comma-separated list of root file paths
    */
   public void setRootFiles(String strRootFiles)
   {
      // Null or empty input leaves an empty list, never null, so the getters need no null check.
      if (strRootFiles == null || strRootFiles.length() == 0)
      {
         m_rootFiles = Collections.emptyList();
      }
      else
      {
         // StringTokenizer drops empty tokens, so "a,,b" yields two files; paths containing commas
         // get split.
         StringTokenizer stok = new StringTokenizer(strRootFiles, ",");
         m_rootFiles = new ArrayList(stok.countTokens());
         while (stok.hasMoreTokens())
            m_rootFiles.add(stok.nextToken());
      }
   }

   /**
    * Sets the list of root file paths
    * @param rootFiles List of root file paths
    */
   public void setRootFiles(List rootFiles)
   {
      if (rootFiles == null || rootFiles.size() == 0)
      {
         m_rootFiles = Collections.emptyList();
      }
      else
      {
         // The list is copied, so later changes to the caller's list do not affect this control.
         m_rootFiles = new ArrayList(rootFiles);
      }
   }

   public String getCategories()
   {
      return m_strCategories;
   }

   /**
    * Sets the categories.
    * @param strCategories Categories
    */
   public void setCategories(String strCategories)
   {
      m_strCategories = strCategories;
   }

   // url of the link detector servlet
   private String m_strXmlAppServletURL = null;

   // comma-separated list of file extensions that are analyzable
   private String m_strParseableFileExt = null;

   // server operation
   private String m_strOperation = null;

   // current root file to be analyzed
   private String m_strCurrentRootFile = null;

   // list of root files
   private List m_rootFiles = Collections.emptyList();

   // categories
   private String m_strCategories = null;
}

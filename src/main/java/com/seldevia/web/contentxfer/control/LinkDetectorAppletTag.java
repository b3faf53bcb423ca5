package com.seldevia.web.contentxfer.control;

import com.seldevia.web.contentxfer_5_2_5.common.SafeXMLString;
import com.seldevia.web.form.Control;
import com.seldevia.web.util.Base64;

import java.io.IOException;
import java.util.List;
import java.util.ListIterator;

import javax.servlet.jsp.JspWriter;

/**
 *
 * The Tag library class that updates the Link Detector applet class.
 */
public class LinkDetectorAppletTag extends SecureAppletTag
{
   private static final String LINK_DETECTOR_APPLET_CLASS
      = "com.seldevia.web.contentxfer_5_2_5.applet"+".linkdetector.LinkDetectorApplet";

   /**
    * Constructor.
    */
   public LinkDetectorAppletTag()
   {
      super();
   }



   /**
    * Resets member variables of this tag.
    */
   public void release()
   {
      // Clears every link detector field so reused tag instances start empty.
      super.release();
      m_strXmlAppServletURL = null;
      m_strParseableFileExt = null;
      m_strOperation = null;
      m_strCurrentRootFile = null;
      m_strCategories = null;
      m_strRootFiles = null;
   }

   /**
    * Sets the URL of the link detector servlet.
    * @param strXmlAppServletURL
    */
   public void setXmlappservleturl(String strXmlAppServletURL)
   {
      m_strXmlAppServletURL = strXmlAppServletURL;
   }

   /**
    * Sets a comma-separated list of file extensions that can be analyzed by the Link Detector.
    * @param strParseableFileExt File Extension.
    */
   public void setParseablefileext(String strParseableFileExt)
   {
      m_strParseableFileExt = strParseableFileExt;
   }

   /**
    * Sets the name of the server operation to perform.
    * @param strOperation
    */
   public void setOperation(String strOperation)
   {
      m_strOperation = strOperation;
   }

   /**
    * Sets the root content file (as a full local file path) that is to be analyzed.
    * @param strCurrentRootFile
    */
   public void setCurrentrootfile(String strCurrentRootFile)
   {
      m_strCurrentRootFile = strCurrentRootFile;
   }

   /**
    * Sets comma-separated list of root file paths.
    * @param strRootFiles
    */
   public void setRootfiles(String strRootFiles)
   {
      m_strRootFiles = strRootFiles;
   }

   /**
    * Sets the categories for the operation.
    * @param strCategories
    */
   public void setCategories(String strCategories)
   {
      m_strCategories = strCategories;
   }

   /**
    * Renders the end tag.
    * @param out
    * @throws IOException
    */
   protected void renderEnd(JspWriter out) throws IOException
   {
      LinkDetectorApplet linkDetectorApplet = (LinkDetectorApplet) getControl();

      if (linkDetectorApplet.getXmlAppServletURL() != null)
         renderParameter("xmlAppServletURL", linkDetectorApplet.getXmlAppServletURL(), out);

      if (linkDetectorApplet.getParseableFileExt() != null)
         renderParameter("parseableFileExt", linkDetectorApplet.getParseableFileExt(), out);

      if (linkDetectorApplet.getOperation() != null)
         renderParameter("operation", linkDetectorApplet.getOperation(), out);

      // The current root file is XML-escaped because a local path may hold characters that would
      // break the param markup.
      if (linkDetectorApplet.getCurrentRootFile() != null)
         renderParameter("currentRootFile",
                         SafeXMLString.encode(linkDetectorApplet.getCurrentRootFile()), out);

      if (linkDetectorApplet.getCategories() != null)
         renderParameter("categories", linkDetectorApplet.getCategories(), out);

      // root files are passed as a comma-separated list of Base64 encoded paths
      List fileList = linkDetectorApplet.getRootFileList();
      // The parameter is omitted when there are no root files rather than sent empty.
      if (fileList != null && !fileList.isEmpty())
      {
         StringBuffer param = new StringBuffer();
         for (ListIterator iter = fileList.listIterator(); iter.hasNext(); )
         {
            // hasPrevious is true after the first next(), so the comma goes before every element
            // but the first.
            if (iter.hasPrevious())
                param.append(",");
            String fileName = (String) iter.next();
            fileName = Base64.encode(fileName);
            param.append(fileName);
         }
         renderParameter("rootFiles", SafeXMLString.encode(param.toString()), out);
      }

      super.renderEnd(out);
   }

   /**
    * Gets a control class.
    * @return Class.
    */
   protected Class getControlClass()
   {
      // Caches the control class on first use; a repeated lookup only returns the same class.
      return linkDetectorAppletClass == null ? (linkDetectorAppletClass = classForName("com.seldevia.web.contentxfer.control.LinkDetectorApplet")) : linkDetectorAppletClass;
   }

   /**
    * Sets some of the properties in applet from tag parameters.
    * @param control
    */
   protected void setControlProperties(Control control)
   {
      super.setControlProperties(control);
      LinkDetectorApplet linkDetectorApplet = (LinkDetectorApplet) control;
      linkDetectorApplet.setCode("com.seldevia.web.contentxfer_5_2_5.applet.linkdetector.LinkDetectorApplet");
      setCode("com.seldevia.web.contentxfer_5_2_5.applet.linkdetector.LinkDetectorApplet");

      if (m_strXmlAppServletURL != null)
         linkDetectorApplet.setXmlAppServletURL(m_strXmlAppServletURL);

      if (m_strParseableFileExt != null)
         linkDetectorApplet.setParseableFileExt(m_strParseableFileExt);

      if (m_strOperation != null)
         linkDetectorApplet.setOperation(m_strOperation);

      if (m_strCurrentRootFile != null)
         linkDetectorApplet.setCurrentRootFile(m_strCurrentRootFile);

      if (m_strCategories != null)
         linkDetectorApplet.setCategories(m_strCategories);

      // Tag root files arrive as one comma-separated string and are split by the control's setter.
      if (m_strRootFiles != null)
         linkDetectorApplet.setRootFiles(m_strRootFiles);
   }


   private String m_strXmlAppServletURL = null;

   private String m_strParseableFileExt = null;

   private String m_strOperation = null;

   private String m_strCurrentRootFile = null;

   private String m_strRootFiles = null;

   private String m_strCategories = null;

   /**
    * A missing class is raised as NoClassDefFoundError.
    */
   static Class classForName(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch(ClassNotFoundException e)
      {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   static Class linkDetectorAppletClass;
}

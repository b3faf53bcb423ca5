package com.seldevia.web.contentxfer.control;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.Control;
import com.seldevia.web.util.Base64;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

/**
 * Import applet tag that represents the base applet tag class used for importing content files.
 */
public class ImportAppletTag extends UploadContentAppletTag
{

   /**
    * Constructs ImportApplet tag object
    */
   public ImportAppletTag()
   {

   }

   /**
    * Resets the member variable of this object to null.
    */
   public void release()
   {
      // Clears every import field so a pooled tag instance does not carry values into its next
      // use.
      super.release();
      m_strFile = null;
      m_strType = null;
      m_strFormat = null;
      m_strFilename = null;
      m_strCategory = null;
      m_strFolderId = null;
   }

   /**
    * Sets the file.
    * @param strFile Full path to the local file being imported
    */
   public void setFile(String strFile)
   {
      m_strFile = strFile;
   }

   /**
    * Sets the type
    * @param strType - name of the type for the document
    */
   public void setType(String strType)
   {
      m_strType = strType;
   }

   /**
    * Sets the format.
    * @param strFormat - name of the format of the document.
    */
   public void setFormat(String strFormat)
   {
      m_strFormat = strFormat;
   }

   /**
    * Sets the filename
    * @param strFilename Name of the file after the import operation
    */
   public void setFilename(String strFilename)
   {
      m_strFilename = strFilename;
   }

   /**
    * Sets the category
    * @param strCategory the category
    */
   public void setCategory(String strCategory)
   {
      m_strCategory = strCategory;
   }

   /**
    * Sets the folder ID
    * @param strFolderId ID of the folder into which the object is imported
    */
   public void setFolderId(String strFolderId)
   {
      m_strFolderId = strFolderId;
   }

   /**
    * Renders the end tag.
    * @param out JspWriter
    * @throws IOException
    */
   protected void renderEnd(JspWriter out) throws IOException
   {
      ImportApplet importApplet = (ImportApplet) getControl();
      // This request is fetched but not read in the rest of this method.
      HttpServletRequest request = (HttpServletRequest) getForm().getPageContext().getRequest();
      ClientInfo clientInfo = ClientInfoService.getInfo();
      String strFile = importApplet.getFile();
      if (strFile != null)
      {
          // Mac OS clients receive file paths Base64 encoded
          if (clientInfo.isPlatform(ClientInfo.MACOS))
              strFile = Base64.encode(strFile);

          renderParameter("file", strFile, out);
      }

      if (importApplet.getType() != null)
         renderParameter("type", importApplet.getType(), out);

      if (importApplet.getFormat() != null)
         renderParameter("format", importApplet.getFormat(), out);

      String strFilename = importApplet.getFilename();
      if (strFilename != null)
      {
          if (clientInfo.isPlatform(ClientInfo.MACOS))
              strFilename = Base64.encode(strFilename);

          renderParameter("file_Name", strFilename, out);
      }

      if (importApplet.getCategory() != null)
         renderParameter("category", importApplet.getCategory(), out);

      if (importApplet.getFolderId() != null)
         renderParameter("folderId", importApplet.getFolderId(), out);

      // The property settings come from the superclass control and are rendered here, not by that
      // superclass.
      if (importApplet.getPropertySettings() != null)
         renderParameter("propertySettings", importApplet.getPropertySettings(), out);

      // Page modifier has no tag setter here, so it appears only when set directly on the control.
      if (importApplet.getPageModifier() != null)
         renderParameter("pagemodifier", importApplet.getPageModifier(), out);

      super.renderEnd(out);
   }

   /**
    * Gets the control class
    * @return ImportApplet
    */
   protected Class getControlClass()
   {
      // Lazily caches the control class in a static field; a repeated first lookup does no harm.
      return importAppletClass == null ? (importAppletClass = classForName("com.seldevia.web.contentxfer.control.ImportApplet")) : importAppletClass;
   }

   /**
    * NLSID
    * @param cl
    * @return true if the class is this tag class.
    */
   protected boolean isNlsidHandlerClass(Class cl)
   {
      return cl.equals(importAppletTagClass == null ? (importAppletTagClass = classForName("com.seldevia.web.contentxfer.control.ImportAppletTag")) : importAppletTagClass);
   }

   /**
    * NLSID
    * @param cl
    * @return always false.
    */
   protected boolean isDatafieldHandlerClass(Class cl)
   {
      return false;
   }

   /**
    * Sets simple properties in applet
    * @param control
    */
   protected void setControlProperties(Control control)
   {
      super.setControlProperties(control);
      ImportApplet importApplet = (ImportApplet) control;
      importApplet.setCode("com.seldevia.web.contentxfer_5_2_5.applet.ImportApplet");
      setCode("com.seldevia.web.contentxfer_5_2_5.applet.ImportApplet");

      // Each value is copied only when the tag set it, leaving existing control values unchanged
      // otherwise.
      if (m_strFile != null)
         importApplet.setFile(m_strFile);

      if (m_strType != null)
         importApplet.setType(m_strType);

      if (m_strFormat != null)
         importApplet.setFormat(m_strFormat);

      if (m_strFilename != null)
         importApplet.setFilename(m_strFilename);

      if (m_strCategory != null)
         importApplet.setCategory(m_strCategory);

      if (m_strFolderId != null)
         importApplet.setFolderId(m_strFolderId);

   }

   // the full path to the file being imported
   private String m_strFile = null;
   // the type
   private String m_strType = null;
   // the format
   private String m_strFormat = null;
   // the filename to store doc under.
   private String m_strFilename = null;
   // the category
   private String m_strCategory = null;
   // the folder id
   private String m_strFolderId = null;

   /**
    * A missing class surfaces as NoClassDefFoundError rather than a null class.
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

   private static final String IMPORT_APPLET_CLASS = "com.seldevia.web.contentxfer_5_2_5.applet.ImportApplet";

   static Class importAppletClass;
   static Class importAppletTagClass;
}

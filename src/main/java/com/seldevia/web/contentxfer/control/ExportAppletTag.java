package com.seldevia.web.contentxfer.control;

import com.seldevia.web.form.Control;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 *
 * The Tag library class that updates ExportApplet class.
 */
public class ExportAppletTag extends DownloadContentAppletTag
{
   private static final String EXPORT_APPLET_CLASS
      = "com.seldevia.web.contentxfer_5_2_5.applet.ExportApplet";

   /**
    * Default constructor.
    */
   public ExportAppletTag()
   {
   }

   /**
    * Base release method that is called to reset variables.
    */
   public void release()
   {
      // Tags may be pooled and reused; the tag fields must be cleared so they do not leak
      // into the next use.
      super.release();
      m_strExportLocation = null;
      m_strExportPath = null;
      m_strExportConfirmReplacement = null;
      m_strObjectId = null;
   }

   /**
    * Sets the export location tag param.
    * @param strLocation An absolute URL for that points to the export servlet.
    */
   public void setExportLocation(String strLocation)
   {
      // The mixed-case setters delegate to the lower-case ones, so both attribute spellings update
      // the same field.
      setExportlocation(strLocation);
   }

   /**
    * Gets the export location tag param.
    */
   public String getExportLocation()
   {
      return getExportlocation();
   }

   /**
    * Sets the objectId tag param.
    * @param strObjectId Identifies the object to be exported.
    */
   public void setObjectId(String strObjectId)
   {
      setObjectid(strObjectId);
   }

   public String getObjectId()
   {
      return getObjectid();
   }

   /**
    * Sets the exportconfirmreplacement tag param.
    * @param confirm Specifies whether to confirm replacement for an existing file.
    */
   public void setExportConfirmReplacement(String confirm)
   {
      setExportconfirmreplacement(confirm);
   }

   public String getExportConfirmReplacement()
   {
      return getExportconfirmreplacement();
   }

   /**
    * Gets the export location.
    */
   public String getExportlocation()
   {
      return m_strExportLocation;
   }

   /**
    * Sets the export location.
    */
   public void setExportlocation(String strLocation)
   {
      m_strExportLocation = strLocation;
   }

   /**
    * Gets the local directory path to which the files were exported.
    * @return String - Local directory path to which the files were exported.
    */
   public String getExportpath()
   {
      return m_strExportPath;
   }

   /**
    * Sets the local directory path to which the files were exported.
    * @param strPath
    */
   public void setExportpath(String strPath)
   {
      m_strExportPath = strPath;
   }

   /**
    * Gets the objectid of the object to be exported.
    * @return String - objectid of the object to be exported.
    */
   public String getObjectid()
   {
      return m_strObjectId;
   }

   /**
    * Sets the objectid of the object to be exported.
    * @param strObjectId
    */
   public void setObjectid(String strObjectId)
   {
      m_strObjectId = strObjectId;
   }

   public String getExportconfirmreplacement()
   {
      return m_strExportConfirmReplacement;
   }

   public void setExportconfirmreplacement(String confirm)
   {
      m_strExportConfirmReplacement = confirm;
   }

   /**
    * Renders the end of the applet tag.
    * @param out
    * @throws IOException
    */
   protected void renderEnd(JspWriter out) throws IOException
   {
      // Parameters come from the control, not the tag fields, so only values copied in by
      // setControlProperties or set on the control are rendered.
      ExportApplet exportApplet = (ExportApplet)getControl();

      // Each parameter is emitted only when non-null, so an unset attribute produces no param
      // element at all rather than an empty value.
      if (exportApplet.getExportLocation() != null)
         renderParameter("exportlocation", exportApplet.getExportLocation(), out);

      if (exportApplet.getExportPath() != null)
         renderParameter("exportpath", exportApplet.getExportPath(), out);

      if (exportApplet.getExportConfirmReplacement() != null)
         renderParameter("exportconfirmreplacement",
                         exportApplet.getExportConfirmReplacement(), out);

      if (exportApplet.getObjectId() != null)
         renderParameter("objectId", exportApplet.getObjectId(), out);

      // The subclass params are written before the superclass finishes the element, so they stay
      // inside the applet tag.
      super.renderEnd(out);
   }

   /**
    * Gets the ExportApplet class.
    * @return Class
    */
   protected Class getControlClass()
   {
      // The class is resolved once and cached in a static field; concurrent first calls may each
      // resolve it, which only repeats the same lookup.
      return exportAppletClass == null ? (exportAppletClass = classForName("com.seldevia.web.contentxfer.control.ExportApplet")) : exportAppletClass;
   }

   /**
    * Checks whether the given class is this tag class.
    * @param cl The Class.
    * @return boolean
    */
   protected boolean isNlsidHandlerClass(Class cl)
   {
      // Only this exact class matches; subclasses do not.
      return cl.equals(exportAppletTagClass == null ? (exportAppletTagClass = classForName("com.seldevia.web.contentxfer.control.ExportAppletTag")) : exportAppletTagClass);
   }

   /**
    * Not implemented.
    *
    * @param cl The Class.
    * @return boolean
    */
   protected boolean isDatafieldHandlerClass(Class cl)
   {
      // Returns false, so this tag never handles a data field.
      return false;
   }

   /**
    * Sets simple properties in applet
    * @param control The Control.
    */
   protected void setControlProperties(Control control)
   {
      super.setControlProperties(control);
      ExportApplet exportApplet = (ExportApplet) control;
      // The applet code is set on both the control and the tag so the rendered code attribute
      // matches the control.
      exportApplet.setCode("com.seldevia.web.contentxfer_5_2_5.applet.ExportApplet");
      setCode("com.seldevia.web.contentxfer_5_2_5.applet.ExportApplet");
      // Null tag values are skipped so they never overwrite a value already on the control.
      if (m_strExportLocation != null)
         exportApplet.setExportLocation(m_strExportLocation);

      if (m_strExportPath != null)
         exportApplet.setExportPath(m_strExportPath);

      if (m_strExportConfirmReplacement != null)
         exportApplet.setExportConfirmReplacement(m_strExportConfirmReplacement);

      if (m_strObjectId != null)
         exportApplet.setObjectId(m_strObjectId);
   }

   private String m_strExportLocation = null;

   private String m_strExportPath = null;

   private String m_strExportConfirmReplacement = null;

   private String m_strObjectId = null;

   /**
    * Turns a checked ClassNotFoundException into an Error, so a missing class fails the tag rather
    * than returning null.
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

   static Class exportAppletClass;
   static Class exportAppletTagClass;
}

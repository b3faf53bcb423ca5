package com.seldevia.web.contentxfer.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * Tag class for an applet param
 */
public class ParamTag extends ControlTag
{

   /**
    * Default Constructor
    */
   public ParamTag()
   {
   }

   /**
    * Base release method that is called to reset variables.
    */
   public void release()
   {
      // Clears the value so a pooled tag does not reuse it.
      super.release();
      m_strValue = null;
   }

   /**
    * Sets the value of the param.
    * @param strValue
    */
   public void setValue(String strValue)
   {
      m_strValue = strValue;
   }


   /**
    * Renders the end of the tag.
    *
    * @param out
    * @throws IOException
    */
   protected void renderEnd(JspWriter out) throws IOException
   {
      // Only the param element is written; the superclass end rendering is not called.
      Param param = (Param) getControl();
      renderParam(param, out);
   }

   /**
    * Renders the param.
    *
    * @param param
    * @param out
    * @throws IOException
    */
   private void renderParam(Param param, JspWriter out)
      throws IOException
   {
      StringBuffer buf = new StringBuffer(40);
      buf.append
      (
         "   <param"
      );
      // name attr
      if (param.getName() != null)
         buf.append("" + " name=\"" + SafeHTMLString.escapeAttribute(param.getName()) + "\"");
      if (param.getValue() != null)
         buf.append("" + " value=\"" + SafeHTMLString.escapeAttribute(param.getValue()) + "\"");
      // The element is left unclosed with a plain '>'; no closing tag is written.
      buf.append(">");
      out.print("" + buf.toString());
   }

   /**
    * Gets control class
    * @return Class
    */
   protected Class getControlClass()
   {
      return paramClass == null ? (paramClass = classForName("com.seldevia.web.contentxfer.control.Param")) : paramClass;
   }

   /**
    * Checks whether the given class is this tag class.
    * @param cl
    * @return true if the class is ParamTag
    */
   protected boolean isNlsidHandlerClass(Class cl)
   {
      return cl.equals(paramTagClass == null ? (paramTagClass = classForName("com.seldevia.web.contentxfer.control.ParamTag")) : paramTagClass);
   }

   /**
    * Not implemented.
    * @param cl
    * @return false
    */
   protected boolean isDatafieldHandlerClass(Class cl)
   {
      return false;
   }

   /**
    * Sets appropriate properties in the control from tag parameters.
    *
    * @param control
    */
   protected void setControlProperties(Control control)
   {
      super.setControlProperties(control);
      Param param = (Param) control;

      if (m_strValue != null)
         param.setValue(m_strValue);

      // An NLS id wins over the value attribute, since it is applied after and overwrites it.
      if (getNlsid() != null && isNlsidHandlerClass(paramTagClass == null ? (paramTagClass = classForName("com.seldevia.web.contentxfer.control.ParamTag")) : paramTagClass))
         param.setValue(getForm().getString(getNlsid()));
   }


   // the param value from the tag
   private String m_strValue = null;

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

   static Class paramClass;
   static Class paramTagClass;
}

package com.seldevia.web.contentxfer.control;

import com.seldevia.web.form.Control;

/**
 * Control holding an applet param value
 */
public class Param extends Control
{


   /**
    * Default constructor
    */
   public Param()
   {

   }

   /**
    * Sets the value of the param.
    * @param strValue
    */
   public void setValue(String strValue)
   {
      // The value may be replaced by an NLS string during setControlProperties.
      m_strValue = strValue;
   }

   /**
    * Gets the value of the param.
    * @return param value
    */
   public String getValue()
   {
      return m_strValue;
   }


   // the param value
   private String m_strValue = null;
}

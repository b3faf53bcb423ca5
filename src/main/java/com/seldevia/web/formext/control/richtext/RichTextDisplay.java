package com.seldevia.web.formext.control.richtext;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.util.RichTextService;

public class RichTextDisplay extends Control {
   String m_strValue = null;
   
   /**
    * get current html content of the display
    */
   public String getValue() {
      // Callers always get a string; an unset value reads as empty.
      if (m_strValue == null) {
         return "";
      }
      return m_strValue;
   }

   /**
    Set the contents of the display to the formatted contents of an IRichText
    interface
    */
   public void setValue(IRichText rich)
   {
      // A null rich text leaves the current value untouched instead of clearing it.
      if (rich == null) {
         return;
      }
      try
      {
         RichTextService rts = RichTextService.getInstance();
         m_strValue = rich.getContent(rts.getOutputFilter());
      }
      catch (DfException e)
      {
         // Content read errors are rethrown unchecked so callers need not handle DfException.
         throw new WrapperRuntimeException("Failed to get Rich Text attribute", e);
      }
   }

   /**
    set current html content for the display
    */
   public void setValue(String value){
      m_strValue = value;
   }
}

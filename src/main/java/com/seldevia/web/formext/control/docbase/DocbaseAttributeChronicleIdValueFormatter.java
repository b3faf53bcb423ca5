/*
 * Supplies the display value for the i_chronicle_id attribute, which is the chronicle id string of
 * the object when that object is a sysobject. Any other attribute name, or a non-sysobject, yields
 * null, and a DfException is rethrown unchecked.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;

public class DocbaseAttributeChronicleIdValueFormatter implements IDocbaseAttributeValueFormatter
{
   private static final String CHRONICLE_ID_ATTRIBUTE = "i_chronicle_id";

   public String getAttributeDisplayValue(String p_strAttributeName, DocbaseObject p_doObject)
   {
      String strValue = null;
      if (p_strAttributeName.equals(CHRONICLE_ID_ATTRIBUTE))
      {
         try
         {
            IDfPersistentObject po = p_doObject.getDfObject();
            if (po instanceof IDfSysObject)
               strValue = ((IDfSysObject)po).getChronicleId().getId();
         }
         catch (DfException dfx)
         {
            throw new WrapperRuntimeException("Could not determine chronicle id", dfx);
         }
      }
      
      return strValue;
   }
}

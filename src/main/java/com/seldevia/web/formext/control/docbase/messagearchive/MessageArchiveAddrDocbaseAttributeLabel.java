/*
 * Supplies the caption for a message address attribute. Pseudo attributes take their label from
 * the owning docbase object, and other attributes take it from the base label lookup.
 */
package com.seldevia.web.formext.control.docbase.messagearchive;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeLabel;
import com.seldevia.web.formext.control.docbase.DocbaseObject;

public class MessageArchiveAddrDocbaseAttributeLabel
    extends DocbaseAttributeLabel
{

  public MessageArchiveAddrDocbaseAttributeLabel()
  {
    super();
  }

  protected String getAttributeLabel()
                              throws DfException
  {
      // The form control named by getObject must be a DocbaseObject, or this cast fails.
      DocbaseObject objDocbase = (DocbaseObject) getForm().getControl( getObject() );
      String strLabel = null;
      if ( objDocbase.isPseudoAttribute(getAttribute()) )
      {
        // pseudo attributes do not have associated attribute object
        strLabel = objDocbase.getPseudoAttributeLabel( getAttribute() );
      }
      else
      {
        strLabel = super.getAttributeLabel();
      }

      // Falls back to the raw attribute name so the label is never null; for example, "to_addr" is
      // shown as is.
      if ( strLabel == null )
        strLabel = getAttribute();

      return strLabel;
  }
}

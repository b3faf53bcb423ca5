/*
 * Attribute set-value handler for archived messages that writes nothing and reports every
 * attribute it is asked about as read-only.
 */
package com.seldevia.web.formext.control.docbase.messagearchive;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.control.docbase.IDocbaseAttributeSetValueHandler;

public class DocbaseAttributeMessageArchiveReadonlyValueHandler
    implements IDocbaseAttributeSetValueHandler
{

  public DocbaseAttributeMessageArchiveReadonlyValueHandler()
  {
  }

  /**
   * Archived message attributes are read-only, so nothing is set.
   */
  public void setAttributeValue(String attribute, 
                                IValue value, 
                                DocbaseObject docbaseObject)
                         throws DfException 
  {

  }

  public boolean isAttributeReadOnly(String attribute, 
                                 DocbaseObject docbaseObject)
  {
    // Returns true for any attribute and object, so a field served by this handler is treated as
    // non-editable.
    return true;
  }
}

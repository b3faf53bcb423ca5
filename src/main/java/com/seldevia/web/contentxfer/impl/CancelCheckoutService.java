/*
 * Supplies the base content transfer service with a cancel-checkout operation and an empty
 * cancel-checkout package, and lets callers read back which object ids the package holds. A
 * DfException raised while creating the operation is wrapped in a ContentTransferException.
 */
package com.seldevia.web.contentxfer.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.contentpackage.IDfCancelCheckoutPackage;
import com.seldevia.operations.contentpackage.IDfCancelCheckoutPackageItem;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.ContentTransferService;
import com.seldevia.web.contentxfer.DFCOperationSupport;
import com.seldevia.web.contentxfer.IServiceOperation;
import com.seldevia.web.util.DfcUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CancelCheckoutService extends ContentTransferService
{
  @Override
  protected IServiceOperation createOperation() throws ContentTransferException
  {
    try
    {
      // The client operation is wrapped in DFCOperationSupport so the base service can drive it as
      // an IServiceOperation.
      return new DFCOperationSupport(DfcUtils.getClientX().getCancelCheckoutOperation());
    }
    catch (DfException dfe)
    {
      throw new ContentTransferException(dfe);
    }
  }

  @Override
  protected IDfContentPackage createPackage() throws ContentTransferException
  {
    return DfcUtils.getClientX().getContentPackageFactory().newCancelCheckoutPackage();
  }

  /**
   * Gets all the object ids that are currently in the package
   */
  public Map getObjectIds() throws ContentTransferException
  {
    // This shared immutable empty map is returned when there is no package, it is not a
    // cancel-checkout package, or it has no items, so callers must not add to the result.
    Map result = Collections.EMPTY_MAP;
    IDfContentPackage pkg = getPackage();
    if (pkg != null && pkg instanceof IDfCancelCheckoutPackage
        && ((IDfCancelCheckoutPackage)pkg).getItemCount() > 0)
    {
      result = new HashMap();
      for (IDfEnumeration enumeration = pkg.getItems(); enumeration.hasMoreElements();)
      {
        IDfCancelCheckoutPackageItem item = (IDfCancelCheckoutPackageItem)enumeration
                .nextElement();
        IDfId id = item.getObjectId();
        if (id != null)
        {
          // Key and value are both the id string, so the map works as a set: duplicate ids
          // collapse and items without an id are skipped.
          result.put(id.toString(), id.toString());
        }
      }
    }

    return result;
  }
}

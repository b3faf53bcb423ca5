package com.seldevia.webcomponent.library.subscription;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.services.subscriptions.ISubscriptions;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.ICustomAttributeDataHandler;
import com.seldevia.web.form.control.databound.ICustomAttributeRecordSet;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

/**
 * A custom attribute data handler for the "subscribed_by" attribute.
 */
public class SubscribedByAttributeHandler implements ICustomAttributeDataHandler
{
   /**
    * The name of this custom attribute.
    */
   protected static String s_attributeName = "subscribed_by";

   /**
    * Returns a list of attributes required to correctly compute each custom
    * attribute in this handler. At a minimum, the id is included, so whatever
    * the handler implementation, at least the id is available.
    * 
    * @return the list of attributes.
    */
   public String[] getRequiredAttributes()
   {
      // r_object_id comes first because getData reads the ids from it and setCustomAttributeValue
      // finds each row by it.
      return new String[] { "r_object_id", s_attributeName };
   }

   /**
    * Sets the custom attribute data for the row set to the user name of the
    * subscribed_by attribute.
    * 
    * @param session
    *           the current session
    * @param rs
    *           the row set to populate
    */
   public void getData(
      IDfSession session,
      ICustomAttributeRecordSet rs)
   {
      // One lookup is made per id, so a row set of N rows costs N calls to the subscription
      // service.
      String[] ids = rs.getAttributeValues("r_object_id");
      ISubscriptions ss = new SubscriptionsHttpBinding().getSubscriptionsService();
      if (ss == null)
         throw new WrapperRuntimeException("Failed to get subscription service.");

      // The docbase is read once before the loop, so every row is resolved against the same
      // repository.
      String docbase = SessionManagerHttpBinding.getCurrentDocbase();
      for (int i = 0; i < ids.length; i++)
      {
         String val = ss.getSubscriptionCreatorName(docbase, ids[i]);
         setCustomAttributeValue(rs, ids[i], val);
      }
   }

   /**
    * Sets the custom attribute value for the given row set and item id.
    * 
    * @param rs
    *           the row set to populate
    * @param id
    *           the item id
    * @param val
    *           the value to set
    */
   private void setCustomAttributeValue(
      ICustomAttributeRecordSet rs,
      String id,
      String val)
   {
      // Null or empty ids are skipped, so those rows keep whatever value the custom attribute
      // already had.
      if (id != null && id.length() > 0)
      {
         int row = rs.getRow("r_object_id", id);
         rs.setCustomAttributeValue(row, s_attributeName, val);
      }
   }
}

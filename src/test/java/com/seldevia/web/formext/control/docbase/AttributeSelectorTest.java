/*
 * Logs in as a test user and builds an attribute selector on the page returned by the login. It
 * then picks the type dm_document as the page would and expects the attribute list to offer
 * r_object_id labelled Object ID. The page's NLS bundle is set first, so the label of the option
 * can be checked.
 */
package com.seldevia.web.formext.control.docbase;

import static org.junit.Assert.assertTrue;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.action.ActionTestSupport;
import com.seldevia.web.formext.component.Component;

import java.util.Iterator;

import org.junit.After;
import org.junit.Test;

/**
 * The attribute selector of the column selector pages, filtered by a repository type.
 */
public class AttributeSelectorTest
{
   /**
    * Ends the test's login even when an assertion has failed.
    */
   @After
   public void logout()
   {
      ActionTestSupport.logout();
   }

   @Test
   public void aSysobjectTypeListsTheObjectIdOnAFormWithItsLabel() throws Exception
   {
      Component page = ActionTestSupport.login("tuser1", "password");
      page.setNlsClass(new NlsResourceBundle("com.seldevia.web.formext.control.docbase.AttributeSelectorNlsProp"));
      AttributeSelector selector = (AttributeSelector)page.createControl("attrsel", AttributeSelector.class);
      DropDownList types = selector.getDocbaseTypesDropDownControl();
      types.setValue("dm_document");
      // Calls the change handler directly, as a change of the drop-down would, so that the items
      // list is filled for dm_document.
      selector.onSelectDocbaseType(types, new ArgumentList());
      boolean found = false;
      for (Iterator it = selector.getItemsListBoxControl().getOptions().iterator(); it.hasNext();)
      {
         Option option = (Option)it.next();
         // The |= keeps found true once any option matches both the value and the label.
         found |= "r_object_id".equals(option.getValue()) && "Object ID".equals(option.getLabel());
      }
      assertTrue(found);
   }
}

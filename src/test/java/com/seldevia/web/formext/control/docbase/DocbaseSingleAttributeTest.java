/*
 * Checks that value-assistance entries added to one DocbaseSingleAttribute stay out of another
 * instance's vaRecords iterator.
 */
package com.seldevia.web.formext.control.docbase;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The dialog that edits one attribute value.
 */
public class DocbaseSingleAttributeTest
{
   @Test
   public void theValueAssistanceOfOneDialogIsNotListedInAnother()
   {
      DocbaseSingleAttribute first = new DocbaseSingleAttribute();
      DocbaseSingleAttribute second = new DocbaseSingleAttribute();
      first.getArrVaData().add("High");
      assertFalse(second.vaRecords().hasNext());
   }
}

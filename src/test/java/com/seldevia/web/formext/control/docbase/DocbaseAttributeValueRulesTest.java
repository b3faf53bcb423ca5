/*
 * Calls the value helpers of the docbase property controls directly and checks their results. Each
 * test builds its own calendar, list or mask, so the tests share no state and can run in any
 * order.
 */
package com.seldevia.web.formext.control.docbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.util.InputMaskUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;

/**
 * Date values of the property screens (client value format and repository format) and the
 * "multiple values" rule of the multi-object property screens; a double's mask shows its literals in their places
 * and they are taken off again.
 */
public class DocbaseAttributeValueRulesTest
{
   @Test
   public void aClientDateGoesToTheRepositoryFormatAndAnEmptyOneToNulldate()
   {
      // clear() zeroes every field, milliseconds included, which set() leaves untouched, so both
      // the instant and its millisecond form below are fixed.
      Calendar calendar = Calendar.getInstance();
      calendar.clear();
      // Calendar.MARCH is month index 2, which the repository form shows as 03.
      calendar.set(2024, Calendar.MARCH, 5, 14, 7, 9);
      // Only the round trip is checked, so the test holds whatever layout convertToClientTime
      // uses.
      String client = DocbaseAttributeValue.convertToClientTime(calendar.getTime());
      assertEquals("2024/03/05 14:07:09", DocbaseAttributeValue.convertToServerTime(client));
      // a value kept as milliseconds (the lists' form) is taken too
      assertEquals("2024/03/05 14:07:09", DocbaseAttributeValue.convertToServerTime(Long.toString(calendar.getTimeInMillis())));

      // Both null and the empty string must give the nulldate marker.
      assertEquals("nulldate", DocbaseAttributeValue.convertToServerTime(null));
      assertEquals("nulldate", DocbaseAttributeValue.convertToServerTime(""));
      // The result is compared ignoring case, so this passes whatever case the returned marker
      // has.
      assertTrue("nulldate".equalsIgnoreCase(DocbaseAttributeValue.convertToServerTime("NullDate")));
      assertEquals("", DocbaseAttributeValue.convertToClientTime(null));
   }

   @Test
   public void objectsHaveMultipleValuesOnlyWhenTwoOfThemDiffer()
   {
      assertFalse(DocbaseAttributeValueUtility.hasMultipleValues(Arrays.asList("a", "a", "a")));
      assertTrue(DocbaseAttributeValueUtility.hasMultipleValues(Arrays.asList("a", "a", "b")));
      // A null next to a value counts as a difference, in either order.
      assertTrue(DocbaseAttributeValueUtility.hasMultipleValues(Arrays.asList("a", null)));
      assertTrue(DocbaseAttributeValueUtility.hasMultipleValues(Arrays.asList(null, "a")));
      // Two nulls count as equal, as do one element and a null list below.
      assertFalse(DocbaseAttributeValueUtility.hasMultipleValues(Arrays.asList(null, null)));
      assertFalse(DocbaseAttributeValueUtility.hasMultipleValues(Collections.singletonList("a")));
      assertFalse(DocbaseAttributeValueUtility.hasMultipleValues(null));
   }

   @Test
   public void anAttributeLeftOutOnceIsListedAgainWithoutTheIgnoreList()
   {
      AttributeList list = new AttributeList(AttributeList.USE_CONFIG);
      list.addAttribute(new Attribute("title", null, "general", false, false));
      list.addAttribute(new Attribute("subject", null, "general", false, false));
      // The ignore list hides title, leaving 1 of 2; the next call without it counts both, so the
      // list is not kept between calls.
      assertEquals(1, list.getSizeOfVisibleAttributes(Collections.singletonList("title")));
      assertEquals(2, list.getSizeOfVisibleAttributes());
   }

   @Test
   public void aDoubleMaskShowsItsLiteralsBetweenTheDigits()
   {
      String mask = InputMaskUtil.parseMaskString("#-##.##");
      // The mask has three integer places, so 12 becomes 012 with the dash after the first digit
      // (0-12), and the fraction pads to .50.
      String shown = InputMaskUtil.evaluateMaskAsDouble(mask, "12.5");
      assertEquals("0-12.50", shown);
      // Only the dash is taken off; the decimal point stays.
      assertEquals("012.50", InputMaskUtil.stripOffLiteralCharAsDouble(mask, shown));
   }
}

/*
 * Serializes a Holder through printObjectSizes and expects a single printed path, .inner.data,
 * which is the route down to the deepest member over 1000 serialized bytes.
 */
package com.seldevia.web.failover;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import org.junit.Test;

public class ObjectSizeAnalyzerTest
{
   static class Inner implements Serializable
   {
      byte[] data = new byte[5000];
      String small = "s";
   }

   static class Holder implements Serializable
   {
      /**
       * Two ints serialize far below 1000 bytes, so this member is not followed.
       */
      int[] few = new int[2];
      /**
       * Being transient, this array is left out of serialization, so no .skipped path appears
       * despite its 9000 bytes.
       */
      transient byte[] skipped = new byte[9000];
      Inner inner = new Inner();
   }

   /** main is empty; printObjectSizes follows the members over 1000 serialized bytes down to the deepest. */
   @Test
   public void printsThePathOfTheBiggestNestedMember()
   {
      PrintStream out = System.out;
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      System.setOut(new PrintStream(buf, true));
      try
      {
         new ObjectSizeAnalyzer().printObjectSizes(new Holder());
      }
      finally
      {
         System.setOut(out);
      }
      assertEquals(".inner.data", buf.toString().trim());
   }
}

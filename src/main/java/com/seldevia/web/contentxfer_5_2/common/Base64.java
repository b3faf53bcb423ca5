/*
 * Static pass-throughs that hand each string and byte-array encode or decode call to the Base64
 * class in the contentxfer_5_2_5 package, so both packages share one implementation.
 */
package com.seldevia.web.contentxfer_5_2.common;

/**
 * Class used for encoding/decoding input
 *
 * @see com.seldevia.web.contentxfer_5_2_5.common.Base64
 */
public class Base64 {
   public static String decode(String data) {
      return com.seldevia.web.contentxfer_5_2_5.common.Base64.decode(data);
   }

   public static String encode(String data) {
      return com.seldevia.web.contentxfer_5_2_5.common.Base64.encode(data);
   }

   public static String encodeBytes(byte[] data) {
      return com.seldevia.web.contentxfer_5_2_5.common.Base64.encodeBytes(data);
   }

   /**
    * The result, and any failure on malformed text, comes straight from the 5_2_5 class, since
    * nothing here checks or catches.
    */
   public static byte[] decodeBytes(String encoded) {
      return com.seldevia.web.contentxfer_5_2_5.common.Base64.decodeBytes(encoded);
   }
}

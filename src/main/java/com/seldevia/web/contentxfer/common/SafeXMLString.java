package com.seldevia.web.contentxfer.common;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Encodes and decodes text for XML; encode escapes only '&', '<' and '>', while decode also
 * resolves apos and quot entities and numeric character references.
 */
public class SafeXMLString {
  public SafeXMLString() {
  }

  /**
   * Encodes a string into a format for sending within XML.
   * @param strText Input string that may contain bad characters.
   * @return Encoded, safe string
   */
  public static synchronized String encode(String strText) {
    String strString = strText;
    if( (strText != null) && (strText.length() != 0)) {
      // Sixteen spare characters leave room for a few escapes before the buffer has to grow.
      StringBuffer strEncoded = new StringBuffer( strText.length() + 16 );
      byte[] charAsBytes = null;

      for( int i=0; i<strText.length(); i++ ) {
        char c = strText.charAt(i);
        switch( c ) {
          case '&':
          case '<':
          case '>':
            try {
              // The shared static writer and buffer are guarded by the class lock held by encode,
              // so two threads never write into the same byte buffer at once.
              s_byteWriter.write( c );
              s_byteWriter.flush();
            }
            catch( java.io.IOException ioEx ) {
              // on a write error the character is dropped
              s_byteBuffer.reset();
              continue;
            }

            char hexChar;
            // Each byte written by the platform default charset becomes one hex reference; for '<'
            // that is the single byte 0x3C, giving "&#x3C;".
            charAsBytes = s_byteBuffer.toByteArray();
            for( int n=0; n<charAsBytes.length; n++ ) {
              strEncoded.append( "&#x" );
              // Masking with 0xF after the shift keeps the high nibble in 0 to 15 even when the
              // byte is negative.
              hexChar = Character.forDigit( (charAsBytes[n] >> 4) & 0xF, 16 );
              // forDigit returns lowercase letters, so subtracting the case difference gives
              // uppercase hex, for example 'c' becomes 'C'.
              if( Character.isLetter( hexChar ) )
                hexChar -= caseDiff;
              strEncoded.append( hexChar );

              hexChar = Character.forDigit( (charAsBytes[n]) & 0xF, 16 );
              if( Character.isLetter( hexChar ) )
                hexChar -= caseDiff;
              strEncoded.append( hexChar );

              strEncoded.append( ';' );
            }

            // The buffer must be cleared before the next escaped character, or its bytes would be
            // emitted again.
            s_byteBuffer.reset();
            break;

          default:
            strEncoded.append( c );
        }
      }

      // Null or empty input skips this block and is returned unchanged.
      strString = strEncoded.toString();
    }

    return strString;
  }


  /**
   * Decodes a string to remove the formatting required to send it within XML
   * @param strText Input string that may be encoded.
   * @return Decoded string
   */
  public static String decode( String strText ) {
    String result = strText;
    String strEncoded = null;
    String strDecoded = null;
    String strDecodedToken = null;
    String strAmp = "&";

    // A null input throws a NullPointerException here, unlike encode, which returns null.
    if( strText.indexOf( '&' ) >= 0 ) {
      StringBuffer resultBuffer = new StringBuffer( strText.length() );
      // The tokenizer drops empty tokens, so "&&" collapses and each token after the first is
      // taken to follow one '&'.
      StringTokenizer st = new StringTokenizer( strText, strAmp );
      // text ahead of the first '&' is not an entity and is kept as is
      boolean bLeadingText = !strText.startsWith( strAmp );

      while( st.hasMoreTokens() ) {
        // get the next substring and then determine if there is a 'code'
        // at the beginning that starts at char 0 and that we should decode.
        String  strToken = st.nextToken();
        if( bLeadingText ) {
          bLeadingText = false;
          resultBuffer.append( strToken );
          continue;
        }
        // A ';' at position 0 gives an empty code, and the token is kept with its '&' restored.
        int     pos = strToken.indexOf( ';' );

        // Is there an entity-style code in the string?
        if( pos > 0 ) {
          // yes.
          strEncoded = strToken.substring( 0, pos );
          strDecoded = (String)stringsToDecode.get( strEncoded );
          // is it in the table?
          if( strDecoded == null ) {
            // no. is it an encoded unicode character?
            try {
              // Numeric codes need at least '#' and one digit after the marker; only the character
              // at index 1 is tested for 'x', so the leading '#' itself is never checked.
              if( strEncoded.length() > 2 ) {
                char c = strEncoded.charAt(1);
                if( c == 'x' ) {
                  // character encoded as hex
                  c = (char)Integer.parseInt( strEncoded.substring(2), 16 );
                } else {
                  // character encoded as decimal string
                  c = (char)Integer.parseInt( strEncoded.substring(1) );
                }
                  strDecoded = String.valueOf((char)c);
                // parseInt may throw; if so, strDecoded is unaffected
              }
            } catch (NumberFormatException ex) {
            } catch( java.lang.StringIndexOutOfBoundsException se ) {
            }
          }

          // do we need to decode this token?
          if( strDecoded != null ) {
            // yes.
            // add the entity-decoded string and the rest of the token
            strDecodedToken = strDecoded + strToken.substring( pos + 1 );
          } else {
            // An unrecognised code is left as it was, with its '&' put back.
            strDecodedToken = strAmp + strToken;
          }
        } else {
          // no.
          strDecodedToken = strAmp + strToken;
        }

        resultBuffer.append(strDecodedToken);
      }

      result = resultBuffer.toString();
    }

    return result;
  }


  //-------------------------------------------------------
  //  Private Variables
  //-------------------------------------------------------
  private static ByteArrayOutputStream  s_byteBuffer = new ByteArrayOutputStream( 10 );
  /**
   * OutputStreamWriter uses the platform default charset, so the bytes escaped by encode depend on
   * the JVM setting.
   */
  private static OutputStreamWriter     s_byteWriter = new OutputStreamWriter( s_byteBuffer );

  private static Hashtable stringsToDecode = null;
  static {
    // The keys are entity names without the '&' and ';', because decode looks up the text between
    // them.
    stringsToDecode = new Hashtable();
    stringsToDecode.put( SafeXMLString.s_s_amp, SafeXMLString.s_amp );
    stringsToDecode.put( SafeXMLString.s_s_apos, SafeXMLString.s_apos );
    stringsToDecode.put( SafeXMLString.s_s_gt, SafeXMLString.s_gt );
    stringsToDecode.put( SafeXMLString.s_s_lt, SafeXMLString.s_lt );
    stringsToDecode.put( SafeXMLString.s_s_quot, SafeXMLString.s_quot );
  }

  /**
   * This equals 32, the distance between a lowercase ASCII letter and its uppercase form.
   */
  private final static int    caseDiff = ('a' - 'A');
  private final static String s_s_amp   = "amp";
  private final static String s_s_apos  = "apos";
  private final static String s_s_gt    = "gt";
  private final static String s_s_lt    = "lt";
  private final static String s_s_quot  = "quot";

  private final static String s_amp  = "&";
  private final static String s_apos = "'";
  private final static String s_gt   = ">";
  private final static String s_lt   = "<";
  private final static String s_quot = "\"";
}

/*
 * Escapes and unescapes XML character references in strings. encode turns only &, < and > into
 * hexadecimal character references built from the bytes of the platform's default encoding,
 * sharing one static writer and buffer under the class lock. decode splits the input on '&'. It
 * resolves each piece up to its first ';' as a named entity (amp, apos, gt, lt, quot) or a numeric
 * reference, and puts back the '&' of any piece it cannot resolve.
 */
package com.seldevia.web.contentxfer_5_2.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SafeXMLString
{
  /**
   * Only '&', '<' and '>' are replaced, each byte of the character's encoding becoming "&#xHH;";
   * for example '<' gives "&#x3C;". A null or empty input is returned as given.
   */
  public static synchronized String encode(String strText)
  {
    String strString = strText;
    if ((strText == null) || (strText.length() == 0))
    {
      return strString;
    }
    
    // Sized a little above the input, since each escaped byte grows to a six-character reference.
    StringBuffer strEncoded = new StringBuffer(strText.length() + 16);
    byte [] charAsBytes = null;

    for (int i = 0; i < strText.length(); ++i)
    {
      char c = strText.charAt(i);
      if (c == '&' || c == '<' || c == '>')
      {
        try
        {
          // The shared static writer and buffer are used only while holding the class lock, so
          // calls on different threads do not mix their bytes.
          s_byteWriter.write(c);
          s_byteWriter.flush();                    
        }
        catch (IOException e)
        {
          // On a write failure the partial bytes are discarded so they do not leak into the next
          // character, and this character is left out of the result.
          s_byteBuffer.reset();
          continue;
        }
        // The buffer holds exactly the bytes of this one character, because it is reset after each
        // use.
        charAsBytes = s_byteBuffer.toByteArray();

        for (int n = 0; n < charAsBytes.length; ++n)
        {
          strEncoded.append("&#x");
          
          // The mask after the shift keeps only four bits, so a negative byte such as 0xC3 still
          // gives high digit c rather than a sign-extended value.
          char hexChar = Character.forDigit((charAsBytes[n] >> 4) & 0xF, 16);
          
          // forDigit gives lowercase a-f; subtracting caseDiff turns them into A-F, while the
          // digits 0-9 are not letters and stay as they are.
          if (Character.isLetter(hexChar))
          {
            hexChar -= caseDiff;
          }

          strEncoded.append(hexChar);

          // For '>' (0x3E) the high digit is '3' and this low digit is 'e', which becomes 'E',
          // giving "&#x3E;".
          hexChar = Character.forDigit(charAsBytes[n] & 0x0F, 16);
          
          if (Character.isLetter(hexChar))
          {
            hexChar -= caseDiff;
          }

          strEncoded.append(hexChar).append(";");
        }

        // Reset so the next escaped character starts from an empty buffer.
        s_byteBuffer.reset();
      }
      else
      {
        strEncoded.append(c);
      }
    }
    
    strString = strEncoded.toString();
    return strString;
  }

  /**
   * Requires a non-null input, since indexOf is called on it at once, and input without '&' is
   * returned as given. For example "a&lt;b&#x3E;" splits into "a", "lt;b" and "#x3E;" and rebuilds
   * as "a<b>".
   */
  public static String decode(String strInput)
  {
    String result = strInput;
    String strEncoded = null;
    String strDecoded = null;
    String strDecodedToken = null;
    String strAmp = s_amp;
    int nAmpIndex = strInput.indexOf('&');
    int nToken = 0;
    
    if (nAmpIndex >= 0)
    {
      StringBuffer resultBuffer = new StringBuffer(strInput.length());
      // StringTokenizer drops the '&' delimiters and returns no empty tokens, so the '&'s are
      // restored below by position.
      StringTokenizer st = new StringTokenizer(strInput, strAmp);
      while (st.hasMoreTokens())
      {
        String strToken = st.nextToken();
        int pos = strToken.indexOf(';');
        // pos > 0 needs at least one character before ';'; a token starting with ';' or lacking
        // one is copied through with its '&' restored.
        if (pos > 0)
        {
          strEncoded = strToken.substring(0, pos);
          strDecoded = (String) stringsToDecode.get(strEncoded);
          if (strDecoded == null)
          {
            try
            {
              // Index 1 decides the base, so "#x3C" parses "3C" as hex and "#60" parses "60" as
              // decimal, both yielding '<'.
              if (strEncoded.length() > 2)
              {
                char c = strEncoded.charAt(1);
                if (c == 'x')
                {
                  strDecoded = new StringBuffer().append("")
                      .append((char) Integer.parseInt(strEncoded.substring(2), 16))
                      .toString();
                }
                else
                {
                  strDecoded = new StringBuffer().append("")
                      .append((char) Integer.parseInt(strEncoded.substring(1)))
                      .toString();
                }
              }
            }
            catch (NumberFormatException nfe)
            {
            }
            catch (StringIndexOutOfBoundsException se)
            {
            }
          }
          // A failed parse leaves strDecoded null, so the token falls to the branch that keeps it
          // as text.
          if (strDecoded != null)
          {
            // Only the text up to the first ';' is replaced; the rest of the token, including any
            // further ';', is appended unchanged.
            strDecodedToken = new StringBuffer().append(strDecoded)
                .append(strToken.substring(pos + 1))
                .toString();
          }
          else
          {
            if (precededByAmpersand(nAmpIndex, nToken))
            {
              strDecodedToken = new StringBuffer().append(strAmp).append(strToken).toString();
            }
            else
            {
              strDecodedToken = strToken;
            }
          }
        }
        else
        {
          if (precededByAmpersand(nAmpIndex, nToken))
          {
            strDecodedToken = new StringBuffer().append(strAmp).append(strToken).toString();
          }
          else
          {
            strDecodedToken = strToken;
          }
        }
        resultBuffer.append(strDecodedToken);
        // Counts tokens so precededByAmpersand can tell the first one from the rest.
        ++nToken;
      }

      result = resultBuffer.toString();
    }
    
    return result;
  }

  /**
   * Every token after the first followed a '&'; the first did only when the input begins with '&'.
   * For "x&y", token "x" gets none and "y" gets one back.
   */
  private static boolean precededByAmpersand(int nAmpIndex, int nToken)
  {
    boolean precededByAmpersand = false;
    if ((nAmpIndex == 0 && nToken == 0) || (nToken > 0))
    {
      precededByAmpersand = true;
    }
    
    return precededByAmpersand;
  }

  /**
   * Distance from 'a' to 'A' in character codes, used to uppercase hex letters.
   */
  private static final int caseDiff = 32;
  /**
   * Shared by every encode call; the synchronized method keeps callers from interleaving their
   * bytes in it.
   */
  private static ByteArrayOutputStream s_byteBuffer =
      new ByteArrayOutputStream(10);
  private static OutputStreamWriter s_byteWriter =
      new OutputStreamWriter(s_byteBuffer);
  /**
   * Maps entity names without '&' and ';' to their characters; filled once in the static block
   * below.
   */
  private static Hashtable stringsToDecode = null;

  private static final String s_amp = "&";
  private static final String s_apos = "'";
  private static final String s_gt = ">";
  private static final String s_lt = "<";
  private static final String s_quot = "\"";
  private static final String se_s_amp = "amp";
  private static final String se_s_apos = "apos";
  private static final String se_s_gt = "gt";
  private static final String se_s_lt = "lt";
  private static final String se_s_quot = "quot";

  static
  {
    stringsToDecode = new Hashtable();
    stringsToDecode.put(se_s_amp, s_amp);
    stringsToDecode.put(se_s_apos, s_apos);
    stringsToDecode.put(se_s_gt, s_gt);
    stringsToDecode.put(se_s_lt, s_lt);
    stringsToDecode.put(se_s_quot, s_quot);
  }
}

/*
 * Adapts a servlet request to the XForms engine's request interface. Parameter names are returned
 * as aliases. Each parameter value is rebuilt by taking every character's low byte and decoding
 * the resulting bytes as UTF-8.
 */
package com.seldevia.web.formext.control.xforms;

import com.seldevia.debug.Trace;
import com.seldevia.xforms.engine.XFormsRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ServletXFormsRequest implements XFormsRequest
{
  private HttpServletRequest request = null;

  public ServletXFormsRequest(HttpServletRequest request)
  {
    this.request = request;
  }

  /**
   * Copies the parameter names into a list so callers get an Iterator; a request with no
   * parameters yields an empty iterator.
   */
  public Iterator getAliases()
  {
    List aliases = new ArrayList();
    for (Enumeration names = request.getParameterNames(); names.hasMoreElements();)
    {
      aliases.add(names.nextElement());
    }
    return aliases.iterator();
  }

  public String[] getValues(String name)
  {
    String[] values = null;

    // Returns null when the parameter is absent. Otherwise the values are copied into a new array
    // first, because decoding overwrites its array in place.
    String[] tmpValues = request.getParameterValues(name);

    if (tmpValues != null)
    {
      String[] tokens = new String[tmpValues.length];
      for (int i = 0; i < tmpValues.length; i++)
      {
        tokens[i] = tmpValues[i];
      }
      values = clientDecodeStrArray(tokens, "UTF8");
    }

    return values;
  }

  private static String decode(String wdkValue, String strEncoding)
  {
    String str = "";

    // Null values, and encodings other than the three UTF-8 spellings, pass through untouched;
    // getValues always passes "UTF8".
    if ((wdkValue == null) || ((!strEncoding.equalsIgnoreCase("UTF-8")) && (!strEncoding.equalsIgnoreCase("UTF8")) && (!strEncoding.equalsIgnoreCase("UTF_8"))))
    {
      return wdkValue;
    }

    try
    {
      // Example: the two characters U+00C3 U+00A9 become the bytes C3 A9, which decode as "é".
      byte[] bytesArray = getBytesArray(wdkValue);
      str = new String(bytesArray, "UTF8");
    }
    catch (UnsupportedEncodingException e)
    {
      Trace.println("DwFixEncoding, decode, Logging the otherwise unhandled exception: " + e.toString());
      str = wdkValue;
    }

    return str;
  }

  private static String[] clientDecodeStrArray(String[] values, String strEncoding)
  {
    int size = values.length;

    for (int i = 0; i < size; i++)
    {
      values[i] = decode(values[i], strEncoding);
    }

    return values;
  }

  private static byte[] getBytesArray(String str)
  {
    char[] chars = str.toCharArray();

    byte[] bytes = new byte[chars.length];

    for (int i = 0; i < chars.length; i++)
    {
      // Only the low eight bits survive, so characters above U+00FF lose their high byte.
      bytes[i] = (byte) (chars[i] & 0xff);
    }

    return bytes;
  }
}

/*
 * Forwards encode calls unchanged to the common URLEncoder of the contentxfer_5_2_5 package.
 */
package com.seldevia.web.contentxfer_5_2.common;

public class URLEncoder
{
  private URLEncoder()
  {
  }

  public static String encode(String value)
  {
    return com.seldevia.web.contentxfer_5_2_5.common.URLEncoder.encode(value);
  }
}

/*
 * Names the resource bundle that supplies the databound sample's localized strings, with MSG_TITLE
 * as its single message identifier.
 */
package com.seldevia.web.samples;

import com.seldevia.nls.NlsResourceClass;

public class DataboundExampleNls extends NlsResourceClass
{

  public static final int MSG_TITLE = 1;

  // Resource bundle name
  private static final String BUNDLE_NAME = "com.seldevia.web.samples.DataboundExampleNlsProp";

  public DataboundExampleNls()
  {
  }

  public String getBundleName()
  {
    return BUNDLE_NAME;
  }
}

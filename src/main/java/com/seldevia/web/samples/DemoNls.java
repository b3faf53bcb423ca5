package com.seldevia.web.samples;

import com.seldevia.nls.NlsResourceClass;

/**
 * This file defines the class holding the message strings utilized by
 * the demo forms.
 */
public class DemoNls extends NlsResourceClass {

  // Message identifiers
  public static final int MSG_TITLE = 1;
  /**
   * Ids run from 1 (MSG_TITLE) to 12, and each names one string in the DemoNlsProp bundle. Give a
   * new message the next unused number.
   */
  public static final int MSG_HEADING = 2;
  public static final int MSG_NAME = 3;
  public static final int MSG_TYPE = 4;
  public static final int MSG_TEMPLATE = 5;
  public static final int MSG_EDIT = 6;
  public static final int MSG_PROPSHEET = 7;
  public static final int MSG_CREATE = 8;
  public static final int MSG_CREATEWIZ = 9;
  public static final int MSG_TIMINGON = 10;
  public static final int MSG_TIMINGOFF = 11;
  public static final int MSG_EXAMPLE = 12;

  // Resource bundle name
  private static final String BUNDLE_NAME = "com.seldevia.web.samples.DemoNlsProp";

  /**
   * Constructor.
   */
  public DemoNls() {
  }

  /**
   * Overrides NlsResourceClass.getBundleName
   */
  public String getBundleName() {
    // This fully qualified name is the bundle the NLS lookup loads messages from.
    return BUNDLE_NAME;
  }
}

/*
 * All constructors lead to the two-argument form. The cause-only one passes a null message, so
 * getMessage returns null rather than the cause's text.
 */
package com.seldevia.imaging.processmanager.configuration;

public class TabConfigException extends ConfigServiceException {

  public TabConfigException(String message) {
    this(message, null);

  }

  public TabConfigException(String message, Throwable cause) {
    super(message, cause);

  }

  public TabConfigException(Throwable cause) {
    this(null, cause);
  }
}

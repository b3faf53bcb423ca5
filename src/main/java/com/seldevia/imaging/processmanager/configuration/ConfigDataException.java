/*
 * Checked exception outside the ConfigServiceException hierarchy that offers message,
 * message-with-cause and cause-only constructors.
 */
package com.seldevia.imaging.processmanager.configuration;

public class ConfigDataException extends Exception {

  public ConfigDataException(String message) {
    super(message);
  }

  public ConfigDataException(String message, Throwable cause) {
    super(message, cause);
  }

  public ConfigDataException(Throwable cause) {
    super(cause);
  }
}

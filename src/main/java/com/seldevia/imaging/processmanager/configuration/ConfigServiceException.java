/*
 * Checked base type for the configuration-service exceptions here. Its cause-only constructor
 * takes its message from the cause.
 */
package com.seldevia.imaging.processmanager.configuration;

public class ConfigServiceException extends Exception {

  public ConfigServiceException(String message) {
    super(message);
  }

  public ConfigServiceException(String message, Throwable cause) {
    super(message, cause);
  }

  public ConfigServiceException(Throwable cause) {
    super(cause);
  }
}

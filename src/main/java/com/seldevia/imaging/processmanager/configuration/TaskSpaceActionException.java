/*
 * Checked exception that carries only a message and is separate from ConfigServiceException.
 */
package com.seldevia.imaging.processmanager.configuration;

public class TaskSpaceActionException extends Exception {

  public TaskSpaceActionException(String message) {
    super(message);
  }
}

/*
 * Configuration-service exception that carries only a message and can be caught as
 * ConfigServiceException.
 */
package com.seldevia.imaging.processmanager.configuration;

public class ComponentExistException extends ConfigServiceException {

  public ComponentExistException(String message) {
    super(message);
  }

}

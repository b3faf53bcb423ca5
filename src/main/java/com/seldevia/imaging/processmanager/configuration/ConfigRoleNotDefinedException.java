/*
 * Configuration-service exception that carries only a message and can be caught as
 * ConfigServiceException.
 */
package com.seldevia.imaging.processmanager.configuration;

public class ConfigRoleNotDefinedException extends ConfigServiceException {

  public ConfigRoleNotDefinedException(String message) {
    super(message);

  }

}

package com.seldevia.webcomponent.library.imaging.uiframework.data;

/**
 * Thrown when a <code>ContainedComponentData</code> is not found.
 */
public class ComponentNotFoundException extends Exception 
{
  /**
   * @param message Error message to display
   */
  public ComponentNotFoundException(String message) 
  {
    // This is a checked exception, so every lookup caller must handle or declare it.
    super(message);
  }
}

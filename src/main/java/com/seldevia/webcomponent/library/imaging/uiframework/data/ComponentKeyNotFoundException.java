package com.seldevia.webcomponent.library.imaging.uiframework.data;

/**
 * Thrown when the key to a <code>ContainedComponentData</code> is not found.
 */
public class ComponentKeyNotFoundException extends com.seldevia.webcomponent.library.imaging.uiframework.data.ComponentNotFoundException 
{
  /**
   * @param message Error message to display
   */
  public ComponentKeyNotFoundException(String message) 
  {
    // Because this extends ComponentNotFoundException, callers catching the parent also catch
    // this.
    super(message);
  }
}

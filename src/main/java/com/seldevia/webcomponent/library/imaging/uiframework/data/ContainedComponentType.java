/*
 * Marks a contained component as either a tab item or an open item.
 */
package com.seldevia.webcomponent.library.imaging.uiframework.data;

public enum ContainedComponentType 
{
  TabItem,OpenItem
}

package com.seldevia.webcomponent.library.imaging.uiframework.data;

import com.seldevia.web.common.ArgumentList;

/**
 * Creates a concrete data instance that implements IContainedComponentData.
 * @see com.seldevia.webcomponent.library.imaging.uiframework.data.IContainedComponentData
 */
public class ContainedComponentDataFactory 
{  
  /**
   * Retrieves the appropriate NavigationData instance to reference a container.
   * @param type The type of IContainedComponentData to build
   * @param componentName Name of the contained component
   * @param componentId The actual component path to load into the frame
   * @param objectId An associated documentum object that will be hosted in this container
   * @param currentPage The page to display for the contained component
   * @param compArgs ArgumentList if contained component have extra.
   * @return A single ContainedComponentData instance for the containment of an DCT component.
   */
  public static IContainedComponentData buildNavigationItem(ContainedComponentType type, String componentName, String componentId, String objectId, String currentPage, ArgumentList compArgs)
  {
    IContainedComponentData navData = null;
    
    // Any type other than TabItem, including null, yields an OpenItemData. The TabItem path
    // ignores objectId. The OpenItem path ignores componentName and derives its name from
    // componentId and objectId.
    if (type == ContainedComponentType.TabItem)
     navData = new TabItemData(componentName, componentId, currentPage, compArgs);
    else
      navData = new OpenItemData(componentId, objectId, currentPage, compArgs);
    
    return navData;
  }
}

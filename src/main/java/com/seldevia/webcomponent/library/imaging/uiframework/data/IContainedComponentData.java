package com.seldevia.webcomponent.library.imaging.uiframework.data;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.imaging.uiframework.context.ITaskSpaceTabContext;

/**
 * Interface which encapsulates <code>ContainedComponent</code> data that defines the navigation element used to contain the DCT component.
 * @see com.seldevia.webcomponent.library.imaging.uiframework.data.TabItemData for implementation
 */

public interface IContainedComponentData
{
  /**
   * Page used by both implementations when the constructor receives a null or empty currentPage.
   * Component names must be unique within a ContainedComponentList, which keys entries by
   * getComponentName(). Open items use componentId_objectId as that name.
   */
  static final String DEFAULT_PAGE = "start";
  
  /**
   * @return component managedBean localName
   */
  String getComponentName();
  /**
   * @return Component Frame ID
   */
  String getFrameId();
  /**
   * @return Component Frame Src
   */
  String getFrameSource();
  /**
   * sets the intialized state of the collection
   * @param isInitialized
   */
  void setIsInitialized(boolean isInitialized);
  /**
   * @return true is initialize, false otherwise
   */
  boolean isInitialized();
  /**
   * sets the current flag on the navigation data
   * @param isCurrentComp True or False
   */
  void setIsCurrentComponent(boolean isCurrentComp);
  /**
   * @return True or False if this is the current active DCT Component
   */
  boolean isCurrentComponent();
  /**
   * @return ContainedComponentType TabItem or OpenItem
   */
  ContainedComponentType getType();
  /**
   * @return component Id
   */
  String getComponentId();
  /**
   * @return associated object id
   */
  String getAssociatedObjectId();
  /**
   * @return true if it is a tab item. 
   */
  boolean isTabItem();
  /**
   * @return true if it is an open item.
   */
  boolean isOpenItem();
  /**
   * @return the current page that the containedcomponent is at.
   */
  String getComponentPage();
  /**
   * Call this method to encode the url with additional arguments for this component.
   * @param compArgs ArgumentList with the arguments to set and reload the component.
   * @return the url encoded with the given arguments.
   */
  String getUrlWithAdditionalComponentArgs(ArgumentList compArgs);
  /**
   * 
   * @param isRegistered True or False
   */
  void setIsRegistered(boolean isRegistered);
  /**
   * @return true if it is already registered or false if not.
   */
  boolean isRegistered();
  /**
   * @return a collection of the frame ids that are contained within this frame.
   */
   String[] getContainedComponentsFrameIds() ;
  /**
   * Sets the collections of frame ids that are contained within this frame. 
   * @param containedComponentsFrameIds
   */
   void setContainedComponentsFrameIds(String[] containedComponentsFrameIds);

  /**
   *
   * @param compId param name
   * @param compArgs param value
   */
  void setCompArgs(String compId,String compArgs);

  /**
   * @param compId param name
   * @return param  value
   */
  String getCompArgs(String compId);

  /**
   * @return tab context of the component
   */
  ITaskSpaceTabContext getTabItemContext();
}

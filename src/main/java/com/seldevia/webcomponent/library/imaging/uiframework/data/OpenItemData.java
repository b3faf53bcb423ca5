/*
 * Holds the state of one open item, a contained component bound to a specific object. The
 * constructor derives everything fixed: the key from the component id and object id, then a frame
 * id from that key, then the frame URL from the passed arguments, then a tab context. After that,
 * callers only toggle the initialized, current and registered flags and store extra arguments or
 * child frame ids. Instances are usually made by ContainedComponentDataFactory and kept in
 * ContainedComponentList under getComponentName().
 */
package com.seldevia.webcomponent.library.imaging.uiframework.data;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.imaging.uiframework.context.ITaskSpaceTabContext;
import com.seldevia.webcomponent.library.imaging.uiframework.context.TaskSpaceTabContextFactory;

import java.util.Hashtable;

/**
 * An Open Item is used to contain a DCT ContainedComponent that is used by an OpenItem interface
 * in the TaskSpaceNavigationComponent. 
 */
public class OpenItemData implements IContainedComponentData
{
  /**
   * Key of the form componentId_objectId, e.g. "viewer" and "doc1" give "viewer_doc1", so one
   * component can be open for several objects at once in ContainedComponentList.
   */
  protected String m_compName = null;
  /**
   * Role-prefixed frame name plus "_" and the creation time in milliseconds, so each open item
   * gets its own frame.
   */
  protected String m_frameId = null;
  protected String m_frameSource = null;
  protected boolean m_isInit = false;
  protected boolean m_isCurrent = false;
  protected ContainedComponentType m_type = ContainedComponentType.OpenItem;
  protected String m_componentId = null;
  protected String m_objectId = null;
  protected String m_currentPage=DEFAULT_PAGE;
  protected boolean m_isRegistered = false;
  /**
   * Stays null until setContainedComponentsFrameIds is called.
   */
  protected String[] m_containedComponentsFrameIds;
  /**
   * Filled only through setCompArgs and kept apart from the ArgumentList given to the constructor;
   * initialized here so it is never null.
   */
  protected Hashtable<String,String> compArgs = new Hashtable<>();
  private ITaskSpaceTabContext m_tabItemContext;

  /**
   * Creates an OpenItemData object with the frameId and the frameSource
   * @param componentId DCT component id
   * @param objectId associated object id
   * @param currentPage page to display, the default page if empty
   * @param compArgs ArgumentList associated with this component
   */
  public OpenItemData(String componentId, String objectId, String currentPage, ArgumentList compArgs)
  {
    this.m_compName = ContainedComponentDataHelper.buildComponentKey(componentId, objectId);
    this.m_componentId = componentId;
    this.m_objectId = objectId;
    // A null or empty page keeps the default "start".
    if(currentPage !=null && currentPage.length()>0){
      this.m_currentPage = currentPage;
    }
    // Must follow the key assignment, because the frame id is built from getComponentName().
    m_frameId = ContainedComponentDataHelper.buildFrameId(getComponentName(), m_type);
    // Because isOpenItem() is true, the URL comes from the "componentId" and "container" entries
    // of compArgs, with other non-empty arguments appended; compArgs must not be null here.
    m_frameSource = ContainedComponentDataHelper.buildFrameSource(getComponentName(), getFrameId(), isOpenItem(), compArgs);
    // The true flag requests an open-item context from the factory.
    m_tabItemContext = TaskSpaceTabContextFactory.getTaskSpaceTabContext(true,compArgs);
  }
  
  /**
   * @see com.seldevia.webcomponent.library.imaging.uiframework.data.IContainedComponentData#getComponentName()
   */
  public String getComponentName()
  {
    return m_compName;
  }

  @Override
  public void setCompArgs(String key, String args) {
    // Hashtable throws NullPointerException on a null key or value.
    compArgs.put(key,args);
  }

  @Override
  public String getCompArgs(String key) {
    return  compArgs.get(key);
  }

  /**
   * @see com.seldevia.webcomponent.library.imaging.uiframework.data.IContainedComponentData#getFrameId()
   */
  public String getFrameId()
  {
    return m_frameId;
  }

  /**
   * @see com.seldevia.webcomponent.library.imaging.uiframework.data.IContainedComponentData#getFrameSource()
   */
  public String getFrameSource()
  {
    return m_frameSource;
  }

  /**
   * @see com.seldevia.webcomponent.library.imaging.uiframework.data.IContainedComponentData#setIsInitialized(boolean)
   */
  public void setIsInitialized(boolean isInitialized)
  {
    this.m_isInit = isInitialized;
  }

  /**
   * @see com.seldevia.webcomponent.library.imaging.uiframework.data.IContainedComponentData#isInitialized()
   */
  public boolean isInitialized()
  {
    return m_isInit;
  }

  /**
   * @see com.seldevia.webcomponent.library.imaging.uiframework.data.IContainedComponentData#setIsCurrentComponent(boolean)
   */
  public void setIsCurrentComponent(boolean isCurrent)
  {
    this.m_isCurrent = isCurrent;
  }

  /**
   * @see com.seldevia.webcomponent.library.imaging.uiframework.data.IContainedComponentData#isCurrentComponent()
   */
  public boolean isCurrentComponent()
  {
    return m_isCurrent;
  }
  
  public ContainedComponentType getType()
  {
    return m_type;
  }
  
  public String getComponentId()
  {
    return m_componentId;
  }

  public String getAssociatedObjectId()
  {
    return m_objectId;
  }

  public boolean isTabItem()
  {
    return false;
  }
  
  public boolean isOpenItem()
  {
    return true;
  }

  public String getComponentPage(){
    return this.m_currentPage;
  }

  /**
   * When compArgs is not empty, the helper adds __dmfFrameId and __dmfRefreshFrame to that same
   * list before encoding it.
   */
  public String getUrlWithAdditionalComponentArgs(ArgumentList compArgs){
    return ContainedComponentDataHelper.buildAdditionalArgumentsUrl(this,compArgs);
  }
  public void setIsRegistered(boolean isRegistered){
    this.m_isRegistered = isRegistered;
  }

  public boolean isRegistered(){
    return  this.m_isRegistered;
  }

  /**
   * Returns the stored array itself, so changes to it affect this item.
   */
  public String[] getContainedComponentsFrameIds(){
    return this.m_containedComponentsFrameIds;
  }

  public void setContainedComponentsFrameIds(String[] containedComponentsFrameIds){
    this.m_containedComponentsFrameIds = containedComponentsFrameIds;
  }

  @Override
  public ITaskSpaceTabContext getTabItemContext() {
    return m_tabItemContext;
  }

}

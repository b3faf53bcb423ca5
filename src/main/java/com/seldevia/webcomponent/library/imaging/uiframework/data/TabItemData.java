package com.seldevia.webcomponent.library.imaging.uiframework.data;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.imaging.uiframework.context.ITaskSpaceTabContext;
import com.seldevia.webcomponent.library.imaging.uiframework.context.TaskSpaceTabContextFactory;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * A Tab Item is used to contain a DCT ContainedComponent that is used by an TabItem interface
 * in the TaskSpaceNavigationComponent. 
 */
public class TabItemData implements Serializable, IContainedComponentData
{
  protected String m_compName = null;
  protected String m_frameId = null;
  protected String m_frameSource = null;
  protected boolean m_isInit = false;
  protected boolean m_isCurrent = false;
  protected ContainedComponentType m_type = ContainedComponentType.TabItem;
  protected String m_componentId = null;
  protected String m_objectId = null;
  protected String m_currentPage=DEFAULT_PAGE;
  protected boolean m_isRegistered = false;
  /**
   * Created in the constructor, so never null afterwards. It holds values set through setCompArgs,
   * including the queueName read by getFrameSource.
   */
  protected  Hashtable<String,String> compArgs ;
  private ITaskSpaceTabContext m_tabItemContext;

  /**
   * accessor to set component arguments
   * @param compId param name
   * @param compArgs param values
   */
  public void setCompArgs(String compId, String compArgs) {
    this.compArgs.put(compId,compArgs);
  }

  /**
   * accessor to get component arguments
   * @param compId param name
   * @return param values
   */
  public String getCompArgs(String compId){
    return this.compArgs.get(compId);
  }

  /**
   * accessor to get tab context
   * @return context of the tab item
   */
  @Override
  public ITaskSpaceTabContext getTabItemContext() {
    return m_tabItemContext;
  }

  /**
   * Protected so that instances are created through the factory
   * @param componentName DCT componentName
   * @param componentId DCT component id
   * @param currentPage page to display, the default page if empty
   * @param compArgs ArgumentList associated with this component
   */
  protected TabItemData(String componentName, String componentId, String currentPage, ArgumentList compArgs)
  {
    // The name is the given componentName as is, unlike open items, which combine componentId and
    // objectId. m_objectId stays null.
    this.m_compName = componentName;
    this.m_componentId=  componentId;
    if(currentPage !=null && currentPage.length()>0){
      this.m_currentPage = currentPage;
    }
    // The frame id uses componentName, but the source uses componentId; the two may differ.
    m_frameId = ContainedComponentDataHelper.buildFrameId(componentName, m_type);
    // Null arguments are accepted because tab item sources never read them. This source is fixed
    // at construction.
    m_frameSource = ContainedComponentDataHelper.buildFrameSource(this.m_componentId, getFrameId(), isOpenItem(), null);
    // Starts empty; the ArgumentList parameter is not copied into this table.
    this.compArgs = new Hashtable<String, String>();
    // compArgs here is the ArgumentList parameter, not the field.
    m_tabItemContext = TaskSpaceTabContextFactory.getTaskSpaceTabContext(false,compArgs);
  }
  
  /**
   * @see com.seldevia.webcomponent.library.imaging.uiframework.data.IContainedComponentData#getComponentName()
   */
  public String getComponentName()
  {
    return m_compName;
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
    // Checked on every call, so setting queueName after construction switches the source. Example:
    // queue "Claims A" gives "/component/tsmanagequeueinbox?queuename=Claims+A&__dmfFrameId=<frame
    // id>".
    String queueName = this.compArgs.get("queueName");
    // a set queue name opens the queue inbox component for that queue
    if(queueName != null && queueName.length()>0){
      return "/component/tsmanagequeueinbox?queuename="+encodeUrlParameter(queueName)+"&__dmfFrameId="+getFrameId();
    }
      return m_frameSource;
  }

  private static String encodeUrlParameter(String value)
  {
    try
    {
      return URLEncoder.encode(value, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalStateException(e);
    }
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

  public String getComponentPage(){
    return this.m_currentPage;
  }

  public boolean isTabItem()
  {
    return true;
  }
  
  public boolean isOpenItem()
  {
    return false;
  }

  public String getUrlWithAdditionalComponentArgs(ArgumentList compArgs){
    return ContainedComponentDataHelper.buildAdditionalArgumentsUrl(this,compArgs);
  }
  public void setIsRegistered(boolean isRegistered){
    this.m_isRegistered =isRegistered;
  }

  public boolean isRegistered(){
    return this.m_isRegistered;
  }

  /**
   * Tab items hold no nested frames: this always returns null, and the setter ignores its
   * argument.
   */
  public String[] getContainedComponentsFrameIds(){
    return null;
  }

  public void setContainedComponentsFrameIds(String[] containedComponentsFrameIds){

  }
}
